/*
 * Shows the list of users from a search, passed in through updateList. onCreateView creates a
 * fresh UserModel and binds a UserAdapter to the model's list. Before the view exists both are
 * null, so updateList does nothing. When the view is destroyed, the model's change listener is
 * removed and its pending requests are cancelled.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.model.UserModel;
import com.zennero.Zennero.ui.adapter.UserAdapter;
import com.zennero.Zennero.unit.User;

import java.util.List;

public class SearchUserFragment extends Fragment {

    private ListView listView;
    private UserAdapter mAdapter;
    protected UserModel userModel;

    @Deprecated()
    public static SearchUserFragment newInstance(String initQuery) {
        SearchUserFragment f = new SearchUserFragment();
        Bundle bdl = new Bundle();
        bdl.putString("initQuery", initQuery);
        f.setArguments(bdl);
        return f;
    }

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }


    /**
     * Replaces the model's contents with the given users, then asks the adapter to redraw. Each
     * step is skipped when its object has not been created yet.
     */
    public void updateList(List<User> users) {
        if (userModel != null) {
            userModel.clearData();
            userModel.insertObjects(users, true);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_user, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // A new model is made each time the view is created, so results held by an earlier view
        // are not carried over.
        userModel = new UserModel(null);
        mAdapter = new UserAdapter(getActivity(), userModel.getList());
        listView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener and cancels requests before the view is torn down, so no model
        // callback or request outlives the view.
        if (userModel != null) {
            userModel.setModelDataChangeListener(null);
            userModel.cancelAllRequest();
        }
        super.onDestroyView();
    }

}
