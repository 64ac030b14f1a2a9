/*
 * Binds a list of activity entries to rows of a list view, one row per entry, and reuses inflated
 * rows through a holder of child views kept in each row's tag. getView takes the entry's type and
 * from it picks the row's message, type icon, artwork and whether an accept/decline strip shows.
 * It then gives the row a click handler that opens a user profile, a beat screen or the store
 * page, again chosen by type. Accept and decline clicks send the answer to a follow request
 * through the application's user manager. On success they write the new status onto the user and
 * redraw the list, which hides the strip because the status no longer matches the requested key.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.BeatActivity;
import com.zennero.Zennero.activity.ViewUserProfileActivity;
import com.zennero.Zennero.analyzer.Slog;
import com.zennero.Zennero.helper.ActivityObjectHolder;
import com.zennero.Zennero.model.CurrentUserModel.FollowStatusChangeListener;
import com.zennero.Zennero.unit.FollowStatus;
import com.zennero.Zennero.unit.ZenneroActivity;
import com.zennero.Zennero.unit.ZenneroActivity.ZenneroActivityType;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ActivityListAdapter extends ArrayAdapter<ZenneroActivity> {
	/**
	 * The same list object handed to the superclass, so its size drives getCount. It is indexed by
	 * position both while binding and again when a row is clicked, so a click reads whatever entry
	 * sits at that index at click time.
	 */
	protected List<ZenneroActivity> mNotifications;
	protected Context mContext;

	public ActivityListAdapter(Context context, List<ZenneroActivity> notifications) {
		// getView below inflates this layout itself instead of using the superclass's row
		// building.
		super(context, R.layout.item_list_activity, notifications);
		mContext = context;
		mNotifications = notifications;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Throws if position is outside the list. Positions come from the superclass count over
		// this same list.
		final ZenneroActivity activity = mNotifications.get(position);
		final ViewHolder holder;

		// A fresh row is inflated and its children are looked up once. A recycled row still shows
		// its previous entry's content, so every field that varies by type must be set again
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_activity, null);
			holder = new ViewHolder();
			holder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
			holder.artwork = (ImageView) convertView.findViewById(R.id.artwork);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.activityLayout = (RelativeLayout) convertView.findViewById(R.id.activityLayout1);
			holder.acceptLayout = (RelativeLayout) convertView.findViewById(R.id.activityLayout2);
			holder.accept = (TextView) convertView.findViewById(R.id.accept);
			holder.decline = (TextView) convertView.findViewById(R.id.decline);

			// Storing the holder as the tag lets later binds of this row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For a null entry the recycled row keeps its earlier content and click listener
		// unchanged.
		if (null != activity) {
			if (activity.getUser() != null) {
				ImageLoader.getInstance().displayImage(activity.getUser().getProfilePicUrl(), holder.user_icon, 
						CommonUtils.getDefaultDisplayImageOptions());
			} else {
				// Fall back to the app icon when the activity has no user.
				holder.user_icon.setImageResource(R.drawable.ic_launcher);
			}
			holder.user_icon.setBorderWidth(1);
			holder.user_icon.setBorderColor(Color.WHITE);

			holder.time.setText(CommonUtils.datetimeToString(activity.getPostTime()));

			// When the entry has no user, the name view keeps whatever text it had before.
			if (activity.getUser() != null) {
				holder.username.setText(activity.getUser().getUsername());
			}
			// A null type becomes UNKNOWN, which falls to the default branch. Nothing
			// type-specific is set there, and the row's click handler matches none of its cases,
			// so a click does nothing.
			ZenneroActivityType type = ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_UNKNOWN;
			if (activity.getType() != null) {
				type = activity.getType();
			}
			// Recycled rows may have had the icon hidden by an update row.
			holder.type_icon.setVisibility(View.VISIBLE);
			// Each non-default branch sets the strip's visibility explicitly. Without that, a
			// recycled row that last showed a pending request would keep its accept and decline
			// buttons.
			switch (type) {
			case ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER_REQUEST:
				// The strip shows only while the follower status equals the requested key,
				// ignoring case. Once accept or decline succeeds the status changes, and the
				// rebind from notifyDataSetChanged takes the else branch. New listeners are built
				// on each bind, so they always carry this row's user and holder.
				if (FollowStatus.FOLLOW_STATUS_REQUESTED_KEY.equalsIgnoreCase(activity.getUser().getFollowerStatus())) {
					holder.acceptLayout.setVisibility(View.VISIBLE);
					holder.accept.setOnClickListener(new OnAcceptClickListener(activity.getUser(), holder));
					holder.decline.setOnClickListener(new OnDeclineClickListener(activity.getUser(), holder));
				} else {
					holder.acceptLayout.setVisibility(View.GONE);
				}
				holder.artwork.setImageResource(R.drawable.activity_arr);
				holder.message.setText(getContext().getString(R.string.user_activity_request_follow));
				holder.type_icon.setImageResource(R.drawable.activity_type_friend_icon);
				break;
			case ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER:
				holder.acceptLayout.setVisibility(View.GONE);
				holder.artwork.setImageResource(R.drawable.activity_arr);
				holder.message.setText(getContext().getString(R.string.user_activity_following));
				holder.type_icon.setImageResource(R.drawable.activity_type_friend_icon);
				break;
			// This branch and the five beat-related ones after it share one pattern. The 200-size
			// photo loads into the artwork only when both the beat and its URL exist. Otherwise a
			// warning with the activity id is logged and the artwork keeps its previous image.
			case ZENNERO_ACTIVITY_TYPE_LIKE:
				holder.acceptLayout.setVisibility(View.GONE);
				if (activity.getBeat() == null) {
					Slog.w(getClass(), "activity.beat: null " + activity.getActivityId());
				} else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
					Slog.w(getClass(), "activity.details.beat.getUserGeneratedPhotoUrl200(): null " + activity.getActivityId());
				} else {
					ImageLoader.getInstance().displayImage(activity.getBeat().getUserGeneratedPhotoUrl200(), holder.artwork, CommonUtils.getDefaultDisplayImageOptions());
				}
				holder.message.setText(getContext().getString(R.string.user_activity_like));
				holder.type_icon.setImageResource(R.drawable.activity_type_like_icon);
				break;
			case ZENNERO_ACTIVITY_TYPE_COMMENT:
				holder.acceptLayout.setVisibility(View.GONE);
				if (activity.getBeat() == null) {
					Slog.w(getClass(), "activity.beat: null " + activity.getActivityId());
				} else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
					Slog.w(getClass(), "activity.details.beat.getUserGeneratedPhotoUrl200(): null " + activity.getActivityId());
				} else {
					ImageLoader.getInstance().displayImage(activity.getBeat().getUserGeneratedPhotoUrl200(), holder.artwork, CommonUtils.getDefaultDisplayImageOptions());
				}
				holder.message.setText(getContext().getString(R.string.user_activity_comment));
				holder.type_icon.setImageResource(R.drawable.activity_type_comment_icon);
				break;
			case ZENNERO_ACTIVITY_TYPE_ECHO:
				holder.acceptLayout.setVisibility(View.GONE);
				if (activity.getBeat() == null) {
					Slog.w(getClass(), "activity.beat: null " + activity.getActivityId());
				} else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
					Slog.w(getClass(), "activity.details.beat.getUserGeneratedPhotoUrl200(): null " + activity.getActivityId());
				} else {
					ImageLoader.getInstance().displayImage(activity.getBeat().getUserGeneratedPhotoUrl200(), holder.artwork, CommonUtils.getDefaultDisplayImageOptions());
				}
				holder.message.setText(getContext().getString(R.string.user_activity_echo));
				holder.type_icon.setImageResource(R.drawable.activity_type_echo_icon);
				break;
			case ZENNERO_ACTIVITY_TYPE_MENTION:
				holder.acceptLayout.setVisibility(View.GONE);
				if (activity.getBeat() == null) {
					Slog.w(getClass(), "activity.beat: null " + activity.getActivityId());
				} else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
					Slog.w(getClass(), "activity.details.beat.getUserGeneratedPhotoUrl200(): null " + activity.getActivityId());
				} else {
					ImageLoader.getInstance().displayImage(activity.getBeat().getUserGeneratedPhotoUrl200(), holder.artwork, CommonUtils.getDefaultDisplayImageOptions());
				}
				holder.message.setText(getContext().getString(R.string.user_activity_mention));
				holder.type_icon.setImageResource(R.drawable.activity_type_mention_icon);
				break;
			case ZENNERO_ACTIVITY_TYPE_MENTION_IN_COMMENT:
				holder.acceptLayout.setVisibility(View.GONE);
				if (activity.getBeat() == null) {
					Slog.w(getClass(), "activity.beat: null " + activity.getActivityId());
				} else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
					Slog.w(getClass(), "activity.details.beat.getUserGeneratedPhotoUrl200(): null " + activity.getActivityId());
				} else {
					ImageLoader.getInstance().displayImage(activity.getBeat().getUserGeneratedPhotoUrl200(), holder.artwork, CommonUtils.getDefaultDisplayImageOptions());
				}
				holder.message.setText(getContext().getString(R.string.user_activity_mention_comment));
				holder.type_icon.setImageResource(R.drawable.activity_type_mention_icon);
				break;
			case ZENNERO_ACTIVITY_TYPE_MENTION_IN_ECHO:
				holder.acceptLayout.setVisibility(View.GONE);
				if (activity.getBeat() == null) {
					Slog.w(getClass(), "activity.beat: null " + activity.getActivityId());
				} else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
					Slog.w(getClass(), "activity.details.beat.getUserGeneratedPhotoUrl200(): null " + activity.getActivityId());
				} else {
					ImageLoader.getInstance().displayImage(activity.getBeat().getUserGeneratedPhotoUrl200(), holder.artwork, CommonUtils.getDefaultDisplayImageOptions());
				}
				holder.message.setText(getContext().getString(R.string.user_activity_mention_echo));
				holder.type_icon.setImageResource(R.drawable.activity_type_mention_icon);
				break;
			// The name view set above is replaced with a fixed label. The message fills the string
			// resource's two placeholders with the Facebook name first and the app username
			// second.
			case ZENNERO_ACTIVITY_TYPE_NEW_FRIEND_FROM_FACEBOOK:
				holder.acceptLayout.setVisibility(View.GONE);
				holder.username.setText(R.string.user_activity_new_fb_fd_joined);
				holder.artwork.setImageResource(R.drawable.activity_arr);
				holder.message.setText(String.format(mContext.getString(R.string.user_activity_fb_fd_joined_as),
						activity.getFacebookUsername(), activity.getUser().getUsername()));
				holder.type_icon.setImageResource(R.drawable.activity_type_friend_icon);
				break;
			// INVISIBLE hides the type icon but keeps its space, so the row's layout does not
			// shift. The VISIBLE call before the switch undoes this when the row is reused.
			case ZENNERO_ACTIVITY_TYPE_NEW_UPDATE_AVAILABLE:
				holder.acceptLayout.setVisibility(View.GONE);
				holder.username.setText(R.string.zennero);
				holder.artwork.setImageResource(R.drawable.activity_arr);
				holder.message.setText(R.string.user_activity_new_update);
				holder.type_icon.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			// An anonymous subclass whose onClick reads the inherited type and position fields.
			// They are filled from the constructor arguments, which hold the bound values at bind
			// time.
			holder.activityLayout.setOnClickListener(new OnActivityClickListener(type, position) {
				@Override
				public void onClick(View view) {
					if (type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER ||
							type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER_REQUEST ||
							type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FRIEND_FROM_FACEBOOK) {
						Intent intent = new Intent(mContext, ViewUserProfileActivity.class);
						// The profile screen gets the user id as an extra keyed "user_id". The
						// entry is read again from the list at click time.
						intent.putExtra("user_id",mNotifications.get(position).getUser().getUserId());
						mContext.startActivity(intent);
					} else if (type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_LIKE || type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_COMMENT
							|| type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_ECHO
							|| type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION
							|| type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION_IN_COMMENT
							|| type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION_IN_ECHO) {
						Intent intent = new Intent(mContext, BeatActivity.class);
						// The beat reaches BeatActivity through a static holder field rather than
						// through an intent extra. That is why it has to be assigned before
						// startActivity is called.
						ActivityObjectHolder.aBeat = mNotifications.get(position).getBeat();
						mContext.startActivity(intent);
					} else if (type == ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_UPDATE_AVAILABLE) {
						// The market scheme is tried first. If no installed app handles it,
						// startActivity throws ActivityNotFoundException and the catch opens the
						// web store page for the same package name instead.
						Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							mContext.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Answers a follow request with acceptance for the user bound to one row. onClick hides that
	 * row's strip at its end, whether or not the listener has reported. On success the user's
	 * follower status takes the new key and the whole list rebinds. onFailure does nothing, so the
	 * status stays requested and the next rebind of that row shows the strip again.
	 */
	private class OnAcceptClickListener implements OnClickListener {
		public User user;
		public ViewHolder holder;

		private OnAcceptClickListener(User user, ViewHolder holder) {
			this.user = user;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			BaseApplication.getInstance().getUserManager().acceptFollowRequest(user, new FollowStatusChangeListener() {
				@Override
				public void onSuccess(FollowStatus newStatus) {
					// The status changes on the shared user object, so every row showing this user
					// sees the new value after the rebind.
					user.setFollowerStatus(newStatus.getKey());
					notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, String error, String message) {
				}
			});
			holder.acceptLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Works the same way as the accept listener but calls rejectFollowRequest. Success writes the
	 * returned key and rebinds, and failure leaves the status unchanged.
	 */
	private class OnDeclineClickListener implements OnClickListener {
		public User user;
		public ViewHolder holder;

		private OnDeclineClickListener(User user, ViewHolder holder) {
			this.user = user;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			BaseApplication.getInstance().getUserManager().rejectFollowRequest(user, new FollowStatusChangeListener() {
				@Override
				public void onSuccess(FollowStatus newStatus) {
					user.setFollowerStatus(newStatus.getKey());
					notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, String error, String message) {
				}
			});
			holder.acceptLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only carries a type and a position. Its own onClick is empty, and the behaviour comes from
	 * the anonymous subclass created in getView.
	 */
	private class OnActivityClickListener implements OnClickListener {
		public int position;
		public ZenneroActivityType type;

		private OnActivityClickListener(ZenneroActivityType type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) { }
	}

	/**
	 * Child views of one inflated row, stored as that row's tag. activityLayout receives the row
	 * click, acceptLayout is the accept/decline strip, and accept and decline are its two buttons.
	 */
	class ViewHolder {
		CircleImageView user_icon;
		ImageView artwork;
		TextView username;
		ImageView type_icon;
		TextView message;
		TextView time;
		RelativeLayout activityLayout;
		RelativeLayout acceptLayout;
		TextView accept;
		TextView decline;
	}
}
