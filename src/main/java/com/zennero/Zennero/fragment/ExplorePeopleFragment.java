/*
 * Shows one suggested-user card built from a JSON string argument. The JSON is parsed into an
 * ExploreUser, which supplies a dimmed, rounded cover image, the profile picture, the username, an
 * optional description and a mutual-connection reason. Tapping the card opens that user's profile.
 * Without the "models" argument the views stay as inflated and taps do nothing, because cell stays
 * null.
 */
package com.zennero.Zennero.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.makeramen.RoundedTransformationBuilder;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.ViewUserProfileActivity;
import com.zennero.Zennero.ui.MoodTransformation;
import com.zennero.Zennero.ui.ProfilePicView;
import com.zennero.Zennero.ui.RoundedTransformation;
import com.zennero.Zennero.unit.ExploreUser;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ExplorePeopleFragment extends Fragment implements View.OnClickListener {

	private ProfilePicView profilepic;
	private ImageView coverpic;
	private TextView username;
	private TextView userDescription;
	private TextView reason;
	private ExploreUser cell;

	/**
	 * Stores only "position", which onCreateView never reads, so a card made here shows no user
	 * data.
	 */
	@Deprecated
	public static ExplorePeopleFragment newInstance(int position) {
		ExplorePeopleFragment fragment = new ExplorePeopleFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The JSON text is kept in the arguments and parsed in onCreateView.
	 */
	public static ExplorePeopleFragment newInstance(String model) {
		ExplorePeopleFragment fragment = new ExplorePeopleFragment();
		Bundle args = new Bundle();
		args.putString("models", model);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_list_explorepeople,
				container, false);
		this.profilepic = (ProfilePicView) rootView
				.findViewById(R.id.profile_pic);
		this.coverpic = (ImageView) rootView.findViewById(R.id.cover_pic);
		this.username = (TextView) rootView.findViewById(R.id.username);
		this.userDescription = (TextView) rootView
				.findViewById(R.id.user_description);
		this.reason = (TextView) rootView.findViewById(R.id.reason);
		if (getArguments() != null && getArguments().containsKey("models")) {
			JsonParser parser = new JsonParser();
			cell = ExploreUser.newExploreUser(parser.parse(getArguments()
					.getString("models")));
			Transformation profileTransformation = new RoundedTransformationBuilder()
					.borderColor(Color.WHITE).borderWidthDp(1).cornerRadiusDp(30).oval(false)
					.build();
			RoundedTransformation transform = new RoundedTransformation(
					CommonUtils.DpToPx(getActivity().getApplicationContext(),
							2), 0);
			int profile_pic_pixel = CommonUtils.DpToPx(getActivity()
					.getApplicationContext(),
					(int) getResources().getDimension(
							R.dimen.default_profilepic_small));
			// The cover skips the memory cache and is dimmed, resized to fit the view with a
			// center crop, and given rounded corners. Picasso applies custom transformations in
			// the order they are added, so the dim runs before the rounding.
			Picasso.with(getActivity().getApplicationContext())
					.load(cell.getUser().getProfileCoverBeatUrl())
					.skipMemoryCache()
					.transform(new Transformation() {

						@Override
						public Bitmap transform(Bitmap source) {
							// An alpha of 130 out of 255 lays black over the image at about half
							// strength.
							final int degree = 130;
							Paint paint = new Paint();
							paint.setColor(Color.BLACK);
							paint.setAlpha(degree);
							// Draws on a mutable ARGB_8888 copy because a Canvas needs a mutable
							// bitmap. Picasso expects a transformation that returns a new bitmap
							// to recycle its input, hence the recycle.
							Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
							Canvas canvas = new Canvas(output);
							canvas.drawRect(0, 0, source.getWidth(),
									source.getHeight(), paint);
							if (output != source) {
								source.recycle();
							}
							return output;
						}

						@Override
						public String key() {
							// Picasso uses this key to tell transformed results apart, so it must
							// change if the dim strength changes.
							return "dimmed(degree=130)";
						}

					}).fit()
					.centerCrop()
					.transform(new RoundedTransformation((int)MoodTransformation.RADIUS,0))
					.into(coverpic);
			profilepic.setProfilePic(cell.getUser().getProfilePicUrl(), cell
					.getUser().isVerified());
			this.username.setText(cell.getUser().getUsername());
			// A null or empty description is hidden with GONE so it takes no space; otherwise it
			// is capped at two lines.
			if (cell.getUser().getUserDescription() != null
					&& !cell.getUser().getUserDescription().isEmpty()) {
				this.userDescription.setText(cell.getUser()
						.getUserDescription());
				this.userDescription.setVisibility(View.VISIBLE);
				this.userDescription.setMaxLines(2);
			} else {
				this.userDescription.setVisibility(View.GONE);
			}
			this.reason.setText(getReason(cell.getValue()));
		}
		rootView.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Returns an empty string when there is no value or no username. A count above zero uses the
	 * format with the name and the count; otherwise the format with the name only.
	 */
	private String getReason(ExploreUser.Value value) {
		String result = "";
		if (value != null && value.getUsername() != null && !value.getUsername().isEmpty()) {
			if (value.getCount() > 0) {
				result = String.format(
						getString(R.string.explore_user_many_mutual),
						value.getUsername(), value.getCount());
			} else {
				result = String.format(
						getString(R.string.explore_user_single_mutual),
						value.getUsername());
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// cell is null when no model was given, so the tap is ignored; otherwise the profile
		// screen gets the user's id under "user_id".
		if (cell != null) {
			Intent intent = new Intent(getActivity(),
					ViewUserProfileActivity.class);
			intent.putExtra("user_id", cell
					.getUser().getUserId());
			startActivity(intent);
		}
	}

}
