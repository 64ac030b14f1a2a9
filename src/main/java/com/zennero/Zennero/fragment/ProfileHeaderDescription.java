/*
 * Fragment that shows the description text of a user set through setDisplayingUser. The user
 * should be set before the view is created, because onCreateView fills the text once; a later
 * updateView call refreshes it.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.unit.User;

public class ProfileHeaderDescription extends Fragment {
    private TextView mDescriptionTextView;

    private User displayingUser;

    public void setDisplayingUser(User user) {
        displayingUser = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_list_header_fragment_description,
                container, false);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.user_description);

        updateView();

        return rootView;
    }

    /**
     * Needs the view already created, since it writes to the text view found in onCreateView. With
     * no user set it leaves the text unchanged.
     */
    public void updateView() {
        if (displayingUser != null) {
                mDescriptionTextView.setText(displayingUser.getUserDescription());
        }
    }

}
