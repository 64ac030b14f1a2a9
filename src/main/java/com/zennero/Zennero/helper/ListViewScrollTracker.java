package com.zennero.Zennero.helper;

import android.util.SparseIntArray;
import android.widget.ListView;

/**
 * How far the rows of a ListView moved since the last call: negative when they moved up (the
 * list scrolled down), positive when they moved down, 0 when no row shown before is shown now.
 */
public class ListViewScrollTracker {

    private ListView mListView;
    private SparseIntArray mPositions;

    public ListViewScrollTracker(ListView listView) {
        mListView = listView;
    }

    public int calculateIncrementalOffset(int firstVisiblePosition, int visibleItemCount) {
        SparseIntArray previous = mPositions;
        mPositions = new SparseIntArray();
        for (int i = 0; i < visibleItemCount && i < mListView.getChildCount(); i++) {
            mPositions.put(firstVisiblePosition + i, mListView.getChildAt(i).getTop());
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
