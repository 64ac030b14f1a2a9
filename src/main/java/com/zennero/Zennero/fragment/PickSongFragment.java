/*
 * Lets the user pick a song from a list that combines keyword search results with suggested songs.
 * Creating the view builds two music models, one for suggestions and one for searches, and each
 * reports through its own listener. Suggestions load at once, and a search runs when Enter is
 * pressed in the search view. Each response rebuilds the shared list the adapter shows, with
 * search hits first, and swaps the spinner back for the list. Tapping a row passes the song to
 * onResult, and destroying the view detaches both listeners and cancels their pending requests.
 */
package com.zennero.Zennero.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.core.ServerRequestManager;
import com.zennero.Zennero.model.MusicModel;
import com.zennero.Zennero.model.listener.ModelDataChangeListener;
import com.zennero.Zennero.ui.adapter.SongAdapter;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.android.uikit.app.input.UISearchView;

import java.util.ArrayList;
import java.util.List;

public class PickSongFragment extends PickBeatElementFragment {

    private ListView listView;
    private SongAdapter mAdapter;
    private MusicModel suggestMusicModel;
    private MusicModel searchMusicModel;
    private UISearchView searchView;
    private ProgressBar loading;

    /**
     * The adapter is given this list by reference. dataMerging refills this same instance, so
     * notifyDataSetChanged shows the new rows without creating a new adapter.
     */
    private List<AbstractMusic> mergedItems = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picksong, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);
        mAdapter = new SongAdapter(getActivity(), mergedItems);
        listView.setAdapter(mAdapter);

        loading = (ProgressBar) rootView.findViewById(R.id.loading);

        // Two separate models keep suggestions and search hits apart, so dataMerging can put
        // search hits ahead of suggestions.
        suggestMusicModel = new MusicModel(suggestModelDataChangeListener);
        searchMusicModel = new MusicModel(searchModelDataChangeListener);

        searchView = (UISearchView) rootView.findViewById(R.id.searchView);
        searchView.setHint(getString(R.string.search_hint_song));
        searchView.setActive(true);
        searchView.setOnActionListener(new UISearchView.OnActionListener() {
            @Override
            public void onInActiveClick() {
            }

            @Override
            public void onEnterPressed(String keyword) {
                hideKeyboard();
                loadSongsByKeyword(keyword);
            }
        });


        // Focuses the input and fires its click handler, so the search field is ready for typing
        // as soon as the view appears.
        searchView.findViewById(R.id.input).requestFocus();
        searchView.findViewById(R.id.input).callOnClick();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the adapter at the tapped position, which follows
                // mergedItems order: search hits, then suggestions.
                AbstractMusic song =(AbstractMusic)adapterView.getItemAtPosition(position);
                onResult(song);
            }
        });

        loadSuggestSong();

        return rootView;
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView.findViewById(R.id.input), InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Does nothing here; a subclass can override it to act on the tapped song.
     */
    public void onResult(AbstractMusic pickedSong){

    }

    /**
     * Shows the spinner before requesting suggestions. The suggest listener hides it again whether
     * the request succeeds or fails.
     */
    private void loadSuggestSong(){
        onLoading();
        suggestMusicModel.suggestedSong();
    }

    private void loadSongsByKeyword (String keyword){
        // Null or empty keywords are ignored, so pressing Enter on a blank field leaves the
        // current list and spinner as they are. The keyword is lowercased first, so "Rock" and
        // "rock" send the same query.
        if (keyword != null && !keyword.isEmpty()){
            searchMusicModel.searchSong(keyword.toLowerCase());
            onLoading();
        }
    }

    private ModelDataChangeListener suggestModelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object object) {
            // Only a List result is inserted and any other object is dropped. The list is still
            // rebuilt and shown either way, so the spinner does not stay up.
            if (object != null && object instanceof List) {
                suggestMusicModel.insertObjects((List<AbstractMusic>) object, true);
            }
            dataMerging();
            mAdapter.notifyDataSetChanged();
            onFinishLoading();
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request,
                                  int errorCode, String errorName, String errorMessage) {
            // On failure the list is rebuilt from what both models already hold, so earlier
            // results stay visible and the spinner is replaced by the list.
            dataMerging();
            mAdapter.notifyDataSetChanged();
            onFinishLoading();
        }

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }
    };

    private ModelDataChangeListener searchModelDataChangeListener = new ModelDataChangeListener() {
        @Override
        public void onRequestReceived(ServerRequestManager.ServerRequest request, Object object) {
            if (object != null && object instanceof List) {
                searchMusicModel.insertObjects((List<AbstractMusic>)object, true);
            }
            dataMerging();
            mAdapter.notifyDataSetChanged();
            onFinishLoading();
        }

        @Override
        public void onRequestFail(ServerRequestManager.ServerRequest request,
                                  int errorCode, String errorName, String errorMessage) {
            dataMerging();
            mAdapter.notifyDataSetChanged();
            onFinishLoading();
        }

        @Override
        public void onDataWillReset() {

        }

        @Override
        public void onDataDidReset() {

        }
    };

    /**
     * Rebuilds the shown list from scratch. For example, 3 search hits and 10 suggestions give 13
     * rows, with the search hits at positions 0 to 2. Clearing first keeps a repeated merge from
     * duplicating rows.
     */
    private void dataMerging(){
        mergedItems.clear();
        mergedItems.addAll(searchMusicModel.getList());
        mergedItems.addAll(suggestMusicModel.getList());
    }

    private void onLoading(){
        loading.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
    private void onFinishLoading(){
        loading.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the shared music player when back is pressed. Any exception from it is logged rather
     * than thrown, so back handling carries on.
     */
    @Override
    public void onBackPressed() {
        try {
            BaseApplication.getInstance().getMusicPlayer()
                    .pause();
        } catch (Exception e) {
            Slog.exception(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the listeners before cancelling means a response arriving after this point no
        // longer reaches the callbacks, which touch the views being torn down.
        if (searchMusicModel != null) {
            searchMusicModel.setModelDataChangeListener(null);
            searchMusicModel.cancelAllRequest();
        }

        if (suggestMusicModel != null){
            suggestMusicModel.setModelDataChangeListener(null);
            suggestMusicModel.cancelAllRequest();
        }
        super.onDestroyView();
    }
}
