/*
 * Feeds a RecyclerView with a beat's detail screen. Position 0 is a square header with the beat's
 * cover photo and track name, position 1 shows the beat's owner, message, mood and post time in
 * the row layout, and later positions show echoes from the items list. getItemViewType picks the
 * header type only for position 0, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder shifts the position down by one before choosing between the beat and an echo.
 * Tapping a row opens the profile of the echo's user.
 */
package com.zennero.Zennero.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.main.views.MoodLabelView;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.Echo;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BeatDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Echo list held by reference and indexed with a one-position offset for the header in both
     * binding and click handling.
     */
    ArrayList<Echo> items;
    private final Beat beat;
    /**
     * Distinct view-type markers; onCreateViewHolder treats anything other than TYPE_ROW as the
     * header.
     */
    static int TYPE_HEADER = 99;
    static int TYPE_ROW = 88;


    public BeatDetailAdapter(ArrayList<Echo> items, Beat beat) {
        this.items = items;
        this.beat = beat;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ROW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_echo, parent, false);
            // Makes the row take touches so the ViewHolder's click listener fires.
            v.setClickable(true);
            viewHolder = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_echo_header, parent, false);
            // Width and height both set to the screen width, so the header is square whatever the
            // layout file declares.
            v.setLayoutParams(new ViewGroup.LayoutParams(AppController.getInstance().getScreenWidth(), AppController.getInstance().getScreenWidth()));
            viewHolder = new HeaderViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Shifts the adapter position by one. For example, adapter position 1 becomes 0 and binds
        // the beat, and adapter position 3 becomes 2 and binds items.get(2). The header at adapter
        // position 0 becomes -1, but it takes the HeaderViewHolder branch below.
        position = position - 1;

        if (holder instanceof ViewHolder) {
            // Only shifted positions of 1 or more read from items, so the echo row at a position p
            // reads items.get(p - 1).
            if (position >= 1) {
                //Echo
                final Echo echo = items.get(position);

                if (echo.getUser() != null) {
                    ((ViewHolder) holder).username.setText(echo.getUser().getUsername());
                    // fit().centerCrop() scales the profile picture to the ImageView's measured
                    // size.
                    Picasso.with(holder.itemView.getContext())
                            .load(echo.getUser().getProfilePicUrl())
                            .fit().centerCrop()
                            .into(((ViewHolder) holder).image);

                    String comment = echo.getMessage();
                    if (comment != null) {
                        ((ViewHolder) holder).comment.setText(comment);
                    } else {
                        ((ViewHolder) holder).comment.setText("");
                    }
                } else {
                    ((ViewHolder) holder).username.setText("");
                    // With no user, the pending image load is cancelled and the fields are
                    // cleared, so a recycled row does not show or later receive an earlier user's
                    // data.
                    Picasso.with(holder.itemView.getContext()).cancelRequest(((ViewHolder) holder).image);
                    ((ViewHolder) holder).image.setImageDrawable(null);
                    ((ViewHolder) holder).comment.setText("");
                }
                // A null or empty mood name hides the label and clears its text, so a recycled row
                // does not keep an old mood.
                if (echo.getMoodName() != null && !echo.getMoodName().equals("")) {
                    ((ViewHolder) holder).moodLabelView.setLabel(echo.getMoodName(), echo.getMoodColor());
                    ((ViewHolder) holder).moodLabelView.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).moodLabelView.setText("");
                    ((ViewHolder) holder).moodLabelView.setVisibility(View.GONE);
                }
                TextView t = ((ViewHolder) holder).timeLabel;
                // Hides the time label when the echo has no post time, instead of leaving stale
                // text.
                if (echo.getPostTime() != null) {
                    t.setVisibility(View.VISIBLE);
                    t.setText(CommonUtils.datetimeToString(echo.getPostTime()));
                } else {
                    t.setVisibility(View.GONE);
                }
            } else {
                //Beat
                if (beat != null) {
                    // Without an owner, the username and image are not reset here.
                    if (beat.getOwner() != null) {
                        // A non-empty location name is appended to the owner's name through the
                        // at_location format string.
                        if(beat.getLocationName() != null && !beat.getLocationName().isEmpty()) {
                            String t = beat.getOwner().getUsername();
                            String mood = String.format(AppController.getInstance().getString(R.string.at_location), beat.getLocationName());
                            t += mood;
                            ((ViewHolder) holder).username.setText(t);
                        } else {
                            ((ViewHolder) holder).username.setText(beat.getOwner().getUsername());
                        }

                        Picasso.with(holder.itemView.getContext())
                                .load(beat.getOwner().getProfilePicUrl())
                                .fit().centerCrop()
                                .into(((ViewHolder) holder).image);
                    }
                    String comment = beat.getMessage();
                    if (comment != null) {
                        ((ViewHolder) holder).comment.setText(comment);
                    } else {
                        ((ViewHolder) holder).comment.setText("");
                    }
                    if (beat.getMood() != null && !beat.getMood().equals("")) {
                        ((ViewHolder) holder).moodLabelView.setLabel(beat.getMood(), beat.getMoodColor());
                        ((ViewHolder) holder).moodLabelView.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder) holder).moodLabelView.setText("");
                        ((ViewHolder) holder).moodLabelView.setVisibility(View.GONE);
                    }
                    TextView t = ((ViewHolder) holder).timeLabel;
                    // The time is shown only when the shifted position is 0 and the beat has a
                    // post time.
                    if (position == 0 && beat.getPostTime() != null) {
                        t.setVisibility(View.VISIBLE);
                        t.setText(CommonUtils.datetimeToString(beat.getPostTime()));
                    } else {
                        t.setVisibility(View.GONE);
                    }
                }
            }
        } else if (holder instanceof HeaderViewHolder) {
            // The cover image is loaded without fit or crop. The track name falls back to empty
            // text when the beat has no music.
            Picasso.with(holder.itemView.getContext())
                    .load(beat.getUserGeneratedPhotoUrl())
                    .into(((HeaderViewHolder) holder).userGeneratedCover);
            ((HeaderViewHolder) holder).trackName.setText(beat.getBeatMusic() != null ? beat.getBeatMusic().getTrackName() : "");
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header. For example, 3 echoes give 4 positions: the header at 0,
        // then positions 1 to 3.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, and every other position uses the row layout.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ROW;
    }

    /**
     * Holds the header's cover image and track name views, looked up once when the holder is
     * created.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView userGeneratedCover;
        TextView trackName;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            trackName = (TextView) itemView.findViewById(R.id.track_name);
            userGeneratedCover = (ImageView) itemView.findViewById(R.id.userGeneratedCover);
        }

    }

    protected class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the row's views and acts as the row's own click listener.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView username;
        ImageView image;
        TextView comment;
        MoodLabelView moodLabelView;
        TextView timeLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            username = (TextView) itemView.findViewById(R.id.username);
            image = (ImageView) itemView.findViewById(R.id.profile_image);
            comment = (TextView) itemView.findViewById(R.id.comment);
            moodLabelView = (MoodLabelView) itemView.findViewById(R.id.moodLabel);
            timeLabel = (TextView) itemView.findViewById(R.id.timeLabel);
            // One listener is set per created holder, so recycled rows reuse it and read the
            // current position at click time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Maps the clicked adapter position back to items with the same minus-one offset. For
            // example, tapping position 3 opens the user of items.get(2). The analytics event name
            // depends on whether a current user exists. Echoes without a user do nothing.
            Echo item = items.get(getPosition() - 1);
            if (item != null) {
                if (item.getUser() != null) {
                    if (SBUser.currentUser() != null) {
                        GoogleAnalyzer.createEvent("Auth Beat Detail", "Press Profile Icon");
                    } else {
                        GoogleAnalyzer.createEvent("Unauth Beat Detail", "Press Profile Icon");
                    }
                    AuthProfileActivity.startMeWithUserId(itemView.getContext(), item.getUser().getUserId());
                }
            }

        }
    }
}
