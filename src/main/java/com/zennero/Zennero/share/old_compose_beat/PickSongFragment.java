/*
 * Lets the user pick a song. Opening the view requests 20 suggested songs; pressing Enter in the
 * search field, or the message view's button, searches for the last entered query. Both results
 * refill the shared items list, shown by an AbstractSongAdapter whose delegate is this fragment,
 * so picks arrive in didSongPick and play taps in didPlayButtonClick. An empty or failed result
 * hides the list and shows the message view. onResult is empty here so a subclass can override it
 * to take the picked song.
 */
package com.zennero.Zennero.share.old_compose_beat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.SongService;
import com.zennero.Zennero.openmxplayer.ZenneroOpenMxPlayer;
import com.zennero.Zennero.share.AbstractSongAdapter;
import com.zennero.Zennero.unit.AbstractMusic;
import com.zennero.Zennero.unit.ZenneroError;

import java.util.ArrayList;

public class PickSongFragment extends PickBeatElementFragment implements View.OnKeyListener, AbstractSongAdapter.AbstractSongAdapterDelegate {

    /**
     * Backing list shared by both callbacks and the adapter. Each response clears and refills it
     * in place, so an adapter already wrapping it sees the new rows.
     */
    ArrayList<AbstractMusic> items = new ArrayList<>();
    @InjectView(R.id.listView) SuperRecyclerView listView;
    @InjectView(R.id.search_bar) EditText searchView;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.singleMessageButtonView)
    SingleMessageButtonView singleMessageButtonView;
    private LinearLayoutManager lm;
    private AbstractSongAdapter mAdapter;
    /**
     * Last query entered with Enter, which the message view's button searches again; it is the
     * empty string until then.
     */
    private String query = "";
    ApiServiceDelegate<ArrayList<AbstractMusic>> loadSuggestSong = new ApiServiceDelegate<ArrayList<AbstractMusic>>() {
        @Override
        public void success(ArrayList<AbstractMusic> object) {
            items.clear();
            items.addAll(object);
            // The list is refilled even when the view is gone, since the reply may arrive after
            // onDestroyView has set the bound fields to null.
            if (listView == null) return;
            mAdapter = new AbstractSongAdapter(items);
            listView.setAdapter(mAdapter);
            mAdapter.setDelegate(PickSongFragment.this);
            if(items.size()==0) showNoSong();
        }

        @Override
        public void error(ZenneroError error) {
            showNoSong();
            AppController.getInstance().handleError(error);
        }
    };

    public void onBackPressed() {
    }

    public void onResult(AbstractMusic beatCreator) {
    }

    /**
     * Search results reuse an existing adapter and only notify it, since it already wraps items; a
     * new one is built only if none exists yet.
     */
    ApiServiceDelegate<ArrayList<AbstractMusic>> searchSong  = new ApiServiceDelegate<ArrayList<AbstractMusic>>() {
        @Override
        public void success(ArrayList<AbstractMusic> object) {
            items.clear();
            items.addAll(object);
            if (listView == null) return;

            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }else{
                mAdapter = new AbstractSongAdapter(items);
                listView.setAdapter(mAdapter);
                mAdapter.setDelegate(PickSongFragment.this);
            }
            if(items.size()==0) showNoSong();
        }

        @Override
        public void error(ZenneroError error) {
            showNoSong();
            AppController.getInstance().handleError(error);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pick_song, container, false);
        ButterKnife.inject(this, rootView);

        // The reply is handled by loadSuggestSong, which may run after this view has been
        // destroyed.
        SongService.with().suggestSong(20, loadSuggestSong);

        setupListView();
        searchView.setOnKeyListener(this);
        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(query);
            }
        });


        return rootView;
    }

    private void setupListView() {
        lm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(lm);
    }

    /**
     * Shows the list again before searching, so a previous empty result does not hide the new one;
     * 0 is passed as the second search argument.
     */
    private void performSearch(String query) {
        GoogleAnalyzer.createEvent("Auth Share", "Search Song");
        singleMessageButtonView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        SongService.with().search(query, 0, searchSong);

    }

    private void showNoSong() {
        // Returns early once reset in onDestroyView has set the views to null.
        if (singleMessageButtonView == null || listView == null) return;
        singleMessageButtonView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Stores the query before searching, so the message view's button repeats the same text.
        if (v == searchView && keyCode == KeyEvent.KEYCODE_ENTER) {
            query = searchView.getText().toString();
            performSearch(searchView.getText().toString());
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }

    @Override
    public void didSongPick(AbstractMusic item) {
        GoogleAnalyzer.createEvent("Auth Share", "Select Song");
        onResult(item);
    }

    @Override
    public void didPlayButtonClick(AbstractMusic item) {
        // Sets the player's occupied flag before starting the tapped song.
        ZenneroOpenMxPlayer.occupied = true;
        AppController.getInstance().getMusicPlayer().play(getActivity(), item, false);
    }

    @Override
    public String getScreenName() {
        return "Auth Pick Song";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields so that late network callbacks find them null and skip the
        // view updates.
        ButterKnife.reset(this);
    }

}
