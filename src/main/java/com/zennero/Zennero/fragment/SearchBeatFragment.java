/*
 * Reuses the home feed fragment to show beat search results that the caller pushes in through
 * updateList. loadData only redraws and onLoadMore is empty, so the list changes only when
 * updateList is called.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennero.Zennero.unit.Beat;

import java.util.List;

public class SearchBeatFragment extends HomeFragment {

    @Deprecated()
    public static SearchBeatFragment newInstance(String initQuery) {
        SearchBeatFragment f = new SearchBeatFragment();
        Bundle bdl = new Bundle();
        bdl.putString("initQuery", initQuery);
        f.setArguments(bdl);
        return f;
    }

    public static SearchBeatFragment newInstance() {
        return new SearchBeatFragment();
    }

    /**
     * Replaces the displayed beats with the given list.
     */
    public void updateList(List<Beat> beats) {
        // Clearing first makes the new list replace the old results rather than add to them. An
        // empty list leaves the view empty.
        getModel().clearData();
        getModel().insertObjects(beats, true);
        this.notifyDataSetChanged();

    }


    @Override
    protected void loadData() {
        // Fetches nothing; it only redraws what the model already holds.
        this.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // clear the background set up by the parent fragment
        rootView.setBackground(null);
        return rootView;
    }

    /**
     * Left empty so that reaching the end of the list does not load more results.
     */
    @Override
    protected void onLoadMore() {

    }

}
