package com.zennero.Zennero.helper;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

/**
 * How far the rows of a RecyclerView moved since the last call: negative when they moved up (the
 * list scrolled down), positive when they moved down, 0 when no row shown before is shown now.
 */
public class RecyclerViewScrollTracker {

    private RecyclerView mRecyclerView;
    private SparseIntArray mPositions;

    public RecyclerViewScrollTracker(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public int calculateIncrementalOffset(RecyclerView.LayoutManager layoutManager) {
        SparseIntArray previous = mPositions;
        mPositions = new SparseIntArray();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            mPositions.put(mRecyclerView.getChildAdapterPosition(child), child.getTop());
        }
        if (previous != null) {
            for (int i = 0; i < previous.size(); i++) {
                int position = previous.keyAt(i);
                if (mPositions.indexOfKey(position) >= 0) {
                    return mPositions.get(position) - previous.valueAt(i);
                }
            }
        }
        return 0;
    }
}
