/*
 * Shows one user's description text. newInstance stores the text in the fragment's arguments under
 * "userDescription". onCreateView inflates the layout, binds the text view and copies that
 * argument into it. onDestroyView unbinds, so the view reference isn't kept after the view is
 * gone.
 */
package com.zennero.Zennero.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;

public class UserDescriptionFragment extends Fragment {

    @InjectView(R.id.userDescription)
    TextView userDescription;

    public static UserDescriptionFragment newInstance(String userDescription) {

        Bundle args = new Bundle();
        args.putString("userDescription", userDescription);

        UserDescriptionFragment fragment = new UserDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_description, container, false);
        ButterKnife.inject(this, rootView);
        // A fragment created without newInstance has no such argument and keeps the layout's
        // default text; a stored null description is shown as "", because getString returns the
        // default for null.
        if (getArguments() != null && getArguments().containsKey("userDescription")) {
            String description = getArguments().getString("userDescription", "");
            userDescription.setText(description);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears userDescription after the superclass has torn down the view.
        ButterKnife.reset(this);
    }
}
