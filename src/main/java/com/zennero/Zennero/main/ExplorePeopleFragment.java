/*
 * Shows one suggested-user card in the discover pager, built from the user JSON passed under
 * "models". The card has cover and profile pictures, a verified badge, the name, up to two lines
 * of description and a mutual-connection reason. Tapping anywhere on the card logs an event and
 * opens that user's profile. Without the "models" argument the card stays as inflated and taps do
 * nothing, since cell is never set.
 */
package com.zennero.Zennero.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.profile.views.ProfilePicView;
import com.zennero.Zennero.unit.ExploreUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ExplorePeopleFragment extends Fragment implements View.OnClickListener {

    /**
     * Parsed user for this card; null unless the "models" argument was given, which onClick checks
     * for.
     */
    private ExploreUser cell;

    private ProfilePicView profilepic;
    private ImageView coverpic;
    private ImageView badge;
    private TextView username;
    private TextView userDescription;
    private TextView reason;

    /**
     * Stores only a "position" argument, which onCreateView does not read, so such a card shows no
     * user data.
     */
    @Deprecated
    public static ExplorePeopleFragment newInstance(int position) {
        ExplorePeopleFragment fragment = new ExplorePeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static ExplorePeopleFragment newInstance(String model) {
        ExplorePeopleFragment fragment = new ExplorePeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("models", model);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, which is why the user
     * data travels in the arguments Bundle.
     */
    public ExplorePeopleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_list_explorepeople, container, false);

        profilepic = (ProfilePicView) rootView.findViewById(R.id.profile_pic);
        coverpic = (ImageView) rootView.findViewById(R.id.cover_pic);
        badge = (ImageView) rootView.findViewById(R.id.badge);
        username = (TextView) rootView.findViewById(R.id.username);
        userDescription = (TextView) rootView.findViewById(R.id.user_description);
        reason = (TextView) rootView.findViewById(R.id.reason);

        // Both checks are needed: a fragment from the position factory has arguments but no
        // "models" key.
        if (getArguments() != null && getArguments().containsKey("models")) {
            JsonParser parser = new JsonParser();
            cell = ExploreUser.newExploreUser(parser.parse(getArguments().getString("models")));

            // Rounds the cover's corners by 4 dp without making it oval.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(4)
                    .oval(false)
                    .build();

            Picasso.with(getActivity()).load(cell.getUser().getProfileCoverBeatUrl()).fit().centerCrop()
                    .transform(transformation).into(coverpic);

            Picasso.with(getActivity()).load(cell.getUser().getProfilePicUrl()).into(profilepic);

            // Only ever made visible here; an unverified user keeps whatever visibility the layout
            // gives the badge.
            if (cell.getUser().isVerified()){
                badge.setVisibility(View.VISIBLE);
            }

            username.setText(cell.getUser().getUsername());
            // A null or empty description removes the view so it takes no space; otherwise the
            // text is capped at two lines.
            if (cell.getUser().getUserDescription() == null || cell.getUser().getUserDescription().isEmpty()){
                userDescription.setVisibility(View.GONE);
            }else{
                userDescription.setText(cell.getUser().getUserDescription());
                userDescription.setVisibility(View.VISIBLE);
                userDescription.setMaxLines(2);
            }
            reason.setText(getReason(cell.getValue()));
        }

        rootView.setOnClickListener(this);

        return rootView;
    }

    /**
     * Returns an empty string when there is no value or no mutual username. A positive count uses
     * the "many" format with the name and count; otherwise the single-name format is used.
     */
    private String getReason(ExploreUser.Value value) {
        String result = "";
        if (value != null && value.getUsername() != null && !value.getUsername().isEmpty()) {
            // E.g. a username U with count 3 formats both U and 3 into the many-mutual string; a
            // count of 0 or less uses the single-name string with U alone.
            if (value.getCount() > 0)
                result = String.format(getString(R.string.explore_user_many_mutual), value.getUsername(), value.getCount());
            else
                result = String.format(getString(R.string.explore_user_single_mutual), value.getUsername());
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Guards against a card that never got user data.
        if (cell != null && cell.getUser() != null) {
            GoogleAnalyzer.createEvent("Auth Explore", "Press Explore Profile");
            AuthProfileActivity.startMeWithUserId(getActivity(), cell.getUser().getUserId());
        }
    }

}
