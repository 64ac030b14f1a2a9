/*
 * Turns a list of ZenneroActivity items into RecyclerView rows. Each row shows the actor's avatar
 * and name, a timestamp, and a message, icon and artwork chosen by the activity type. Pending
 * follow requests also show accept and decline buttons, which call FollowService, update the
 * user's follower status on success and refresh the list. Tapping a row opens the actor's profile,
 * the related beat's detail screen or the store page, depending on the type.
 */
package com.zennero.Zennero.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.main.BeatDetailActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.FollowService;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.ZenneroActivity;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import timber.log.Timber;

public class ZenneroActivityAdapter extends RecyclerView.Adapter<ZenneroActivityAdapter.ActivityViewHolder> {
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly, so a caller that changes it must notify the adapter.
     */
    ArrayList<ZenneroActivity> activities;

    public ZenneroActivityAdapter(ArrayList<ZenneroActivity> activities) {
        this.activities = activities;
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row doesn't search the
     * view tree again.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView user_icon;
        ImageView artwork;
        TextView username, message;
        ImageView type_icon;
        TextView time;
        RelativeLayout activityLayout;
        RelativeLayout acceptLayout;

        TextView accept, decline;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            user_icon = (ImageView) itemView.findViewById(R.id.user_icon);
            artwork = (ImageView) itemView.findViewById(R.id.artwork);
            username = (TextView) itemView.findViewById(R.id.username);
            message = (TextView) itemView.findViewById(R.id.message);
            type_icon = (ImageView) itemView.findViewById(R.id.type_icon);
            time = (TextView) itemView.findViewById(R.id.time);
            // activityLayout1 is the tappable row area; activityLayout2 holds the accept and
            // decline buttons, which only follow requests make visible.
            activityLayout = (RelativeLayout) itemView.findViewById(R.id.activityLayout1);
            acceptLayout = (RelativeLayout) itemView.findViewById(R.id.activityLayout2);
            accept = (TextView) itemView.findViewById(R.id.accept);
            decline = (TextView) itemView.findViewById(R.id.decline);
        }
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_activity, parent, false);
        return new ActivityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ActivityViewHolder holder, final int position) {
        if (holder instanceof ActivityViewHolder) {
            final Context context = holder.itemView.getContext();
            // Rows are recycled, so a holder may still show another item's state; for that reason
            // every branch below sets acceptLayout's visibility.
            final ZenneroActivity activity = activities.get(position);
            if (activity != null) {
                //Profile image
                if (activity.getUser() != null) {
                    Picasso.with(holder.itemView.getContext())
                            .load(activity.getUser()
                                    .getProfilePicUrl())
                            .into(holder.user_icon);

                } else {
                    holder.user_icon.setImageResource(R.drawable.ic_launcher);
                }

                if (activity.getUser() != null) {
                    //Username
                    holder.username.setText(activity.getUser().getUsername());
                }
                holder.time.setText(CommonUtils.datetimeToString(activity.getPostTime()));

                // A null type becomes UNKNOWN, because a switch on a null enum throws a
                // NullPointerException; UNKNOWN then falls to the default case.
                ZenneroActivity.ZenneroActivityType temp = ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_UNKNOWN;
                if (activity.getType() != null) {
                    temp = activity.getType();
                }
                // Copied into a final local so the anonymous click listener below can capture it.
                final ZenneroActivity.ZenneroActivityType type = temp;

                switch (type) {

                    case ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER_REQUEST:

                        // The buttons show only for a status of "requested", compared ignoring
                        // case. After accept or decline changes the status, the next bind hides
                        // them.
                        if(activity.getUser().getFollowerStatus().equalsIgnoreCase("requested")) {
                            holder.acceptLayout.setVisibility(View.VISIBLE);
                            // New listeners are created on each bind, replacing those from the
                            // row's previous item, so they always act on this item's user and
                            // holder.
                            holder.accept.setOnClickListener(new OnAcceptClickListener(activity.getUser(), holder));
                            holder.decline.setOnClickListener(new OnDeclineClickListener(activity.getUser(), holder));
                        }else {
                            holder.acceptLayout.setVisibility(View.GONE);
                        }

                        holder.artwork.setImageResource(R.drawable.activity_arr);

                        //Message
                        holder.message.setText(holder.itemView.getContext().getString(R.string.user_activity_request_follow));
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_friend_icon);

                        break;

                    case ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER:

                        holder.acceptLayout.setVisibility(View.GONE);
                        holder.artwork.setImageResource(R.drawable.activity_arr);

                        //Message
                        holder.message.setText(holder.itemView.getContext().getString(R.string.user_activity_following));
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_friend_icon);

                        break;

                    // Like, echo, mention and mention-in-echo differ only in message and icon.
                    // Each loads the beat's 200 image into artwork when both the beat and the URL
                    // exist; otherwise it logs the activity id and leaves the artwork the row
                    // already had.
                    case ZENNERO_ACTIVITY_TYPE_LIKE:

                        holder.acceptLayout.setVisibility(View.GONE);
                        if (activity.getBeat() == null) {
                            Timber.d("activity.beat: null"+activity.getActivityId());
                        } else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
                            Timber.d("activity.details.beat.getUserGeneratedPhotoUrl200(): null"+activity.getActivityId());
                        } else {
                            Picasso.with(holder.itemView.getContext()).load(activity.getBeat().getUserGeneratedPhotoUrl200()).into(holder.artwork);
                        }

                        //Message
                        holder.message.setText(holder.itemView.getContext().getString(R.string.user_activity_like));
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_like_icon);

                        break;

                    case ZENNERO_ACTIVITY_TYPE_ECHO:

                        holder.acceptLayout.setVisibility(View.GONE);
                        if (activity.getBeat() == null) {
                            Timber.d("activity.beat: null"+activity.getActivityId());
                        } else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
                            Timber.d("activity.details.beat.getUserGeneratedPhotoUrl200(): null"+activity.getActivityId());
                        } else {
                            Picasso.with(holder.itemView.getContext()).load(activity.getBeat().getUserGeneratedPhotoUrl200()).into(holder.artwork);
                        }

                        //Message
                        holder.message.setText(holder.itemView.getContext().getString(R.string.user_activity_echo));
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_echo_icon);

                        break;

                    case ZENNERO_ACTIVITY_TYPE_MENTION:

                        holder.acceptLayout.setVisibility(View.GONE);
                        if (activity.getBeat() == null) {
                            Timber.d("activity.beat: null "+activity.getActivityId());
                        } else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
                            Timber.d("activity.details.beat.getUserGeneratedPhotoUrl200(): null "+activity.getActivityId());
                        } else {
                            Picasso.with(holder.itemView.getContext()).load(activity.getBeat().getUserGeneratedPhotoUrl200()).into(holder.artwork);
                        }

                        //Message
                        holder.message.setText(holder.itemView.getContext().getString(R.string.user_activity_mention));
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_mention_icon);

                        break;

                    case ZENNERO_ACTIVITY_TYPE_MENTION_IN_ECHO:

                        holder.acceptLayout.setVisibility(View.GONE);
                        if (activity.getBeat() == null) {
                            Timber.d("activity.beat: null "+activity.getActivityId());
                        } else if (activity.getBeat().getUserGeneratedPhotoUrl200() == null) {
                            Timber.d("activity.details.beat.getUserGeneratedPhotoUrl200(): null "+activity.getActivityId());
                        } else {
                            Picasso.with(holder.itemView.getContext()).load(activity.getBeat().getUserGeneratedPhotoUrl200()).into(holder.artwork);
                        }

                        //Message
                        holder.message.setText(holder.itemView.getContext().getString(R.string.user_activity_mention_echo));
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_mention_icon);

                        break;

                    // The username slot gets a fixed heading here, and the format string receives
                    // the Facebook name and then the app username as its two arguments.
                    case ZENNERO_ACTIVITY_TYPE_NEW_FRIEND_FROM_FACEBOOK:
                        holder.acceptLayout.setVisibility(View.GONE);
                        holder.username.setText(R.string.user_activity_new_fb_fd_joined);
                        holder.artwork.setImageResource(R.drawable.activity_arr);
                        //Message
                        holder.message.setText(String.format(context.getString(R.string.user_activity_fb_fd_joined_as),
                                activity.getFacebookUsername(),
                                activity.getUser().getUsername())
                        );
                        //Message type icon
                        holder.type_icon.setImageResource(R.drawable.activity_type_friend_icon);
                        break;

                    // The app itself is shown as the actor, and the type icon is hidden.
                    case ZENNERO_ACTIVITY_TYPE_NEW_UPDATE_AVAILABLE:
                        holder.acceptLayout.setVisibility(View.GONE);
                        holder.username.setText(R.string.zennero);
                        holder.artwork.setImageResource(R.drawable.activity_arr);
                        //Message
                        holder.message.setText(R.string.user_activity_new_update);
                        holder.type_icon.setVisibility(View.INVISIBLE);
                        break;

                    // Covers UNKNOWN and types with no case here, including COMMENT and
                    // MENTION_IN_COMMENT; only the buttons and the message are reset.
                    default:
                        holder.acceptLayout.setVisibility(View.GONE);
                        holder.message.setText("");
                        break;
                }

                // onClick is overridden inline. The type and position given to the constructor are
                // stored in fields, but the body reads the captured locals.
                holder.activityLayout.setOnClickListener(new OnActivityClickListener(type, position) {
                    @Override
                    public void onClick(View v) {
                        // Follow, follow-request and Facebook-friend rows open the actor's profile
                        // by user id.
                        if (type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FOLLOWER_REQUEST ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_FRIEND_FROM_FACEBOOK) {

                            //Open profile
                            if (activity != null && activity.getUser() != null) {
                                AuthProfileActivity.startMeWithUserId(holder.itemView.getContext(), activity.getUser().getUserId());
                            }
                        } else if (type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_LIKE ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_COMMENT ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_ECHO ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION_IN_COMMENT ||
                                type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_MENTION_IN_ECHO) {
                            //Open beat details
                            BeatDetailActivity.startMeWithoutAnimation((Activity) context, 0, activity.getBeat(), null, null);

                        } else if (type == ZenneroActivity.ZenneroActivityType.ZENNERO_ACTIVITY_TYPE_NEW_UPDATE_AVAILABLE) {
                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                context.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                        }
                    }
                });
            } else {
                Timber.d("activity should not be null");
            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts every element, including null entries, which onBindViewHolder logs and leaves
        // unfilled.
        return activities.size();
    }

    /**
     * Carries a type and a position for subclasses; its own onClick does nothing, so each use must
     * override it, as onBindViewHolder does.
     */
    private class OnActivityClickListener implements View.OnClickListener {
        public ZenneroActivity.ZenneroActivityType type;
        public int position;

        private OnActivityClickListener(ZenneroActivity.ZenneroActivityType type, int position) {
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Accepts the given user's follow request. On success the status becomes "accepted" and the
     * whole list rebinds; on error nothing is changed, so the status stays "requested" and the
     * buttons reappear on the next bind.
     */
    private class OnAcceptClickListener implements View.OnClickListener {
        public User user;
        public ActivityViewHolder holder;

        private OnAcceptClickListener(User user, ActivityViewHolder holder) {
            this.user = user;
            this.holder=holder;
        }

        public void onClick(View v) {
            // The numeric user id is sent as a string.
            FollowService.with().followAccept(String.valueOf(user.getUserId()), new ApiServiceDelegate<StandardEndPoint>() {
                @Override
                public void success(StandardEndPoint object) {
                    user.setFollowerStatus("accepted");
                    // notifyDataSetChanged rebinds every visible row, not only the one that was
                    // tapped.
                    ZenneroActivityAdapter.this.notifyDataSetChanged();

                }

                @Override
                public void error(ZenneroError errorMessage) {

                }
            });
            // The buttons are hidden right away, without waiting for the server's answer.
            holder.acceptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors OnAcceptClickListener but calls followReject; on success the status becomes "none",
     * which keeps the buttons hidden in later binds.
     */
    private class OnDeclineClickListener implements View.OnClickListener {
        public User user;
        public ActivityViewHolder holder;

        private OnDeclineClickListener(User user, ActivityViewHolder holder) {
            this.user = user;
            this.holder=holder;
        }

        public void onClick(View v) {
            FollowService.with().followReject(String.valueOf(user.getUserId()), new ApiServiceDelegate<StandardEndPoint>() {
                @Override
                public void success(StandardEndPoint object) {
                    user.setFollowerStatus("none");
                    ZenneroActivityAdapter.this.notifyDataSetChanged();

                }

                @Override
                public void error(ZenneroError errorMessage) {

                }
            });
            // As with accept, the buttons are hidden right away; after a failed request they come
            // back on the next bind, because the status is still "requested".
            holder.acceptLayout.setVisibility(View.GONE);
        }
    }

}
