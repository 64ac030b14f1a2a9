/*
 * Feeds a RecyclerView with one profile header row followed by one row per beat, so adapter
 * position 0 is the header and position n shows beats[n-1]. The header view is built from the user
 * given to setProfileHeaderUser and is kept on bind so the red-dot methods can reach it later. It
 * also reports tab taps back to this adapter, which logs a screen view or opens the activity feed.
 * Beat rows are as tall as the screen is wide and load their cover with Picasso. Tapping a beat
 * row opens the beat detail screen with the cover bitmap and its on-screen location.
 */
package com.zennero.Zennero.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.helper.Utils;
import com.zennero.Zennero.main.BeatDetailActivity;
import com.zennero.Zennero.main.views.MoodLabelView;
import com.zennero.Zennero.profile.views.ProfileHeader;
import com.zennero.Zennero.unit.Beat;
import com.zennero.Zennero.unit.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import timber.log.Timber;

public class AuthProfileAdapter extends RecyclerView.Adapter<AuthProfileAdapter.ViewHolder>  implements
        ProfileHeader.ProfileHeaderDelegate{
    /**
     * View-type codes; getItemViewType yields TYPE_HEADER for position 0 and TYPE_BEAT for every
     * other position.
     */
    public static int TYPE_HEADER = 99;
    public static int TYPE_BEAT = 88;
    public static int TYPE_ACTIVITY = 77;

    public enum State {
        Beats,
        Activities,
    }

    /**
     * Held by reference, not copied: getItemCount and binding read the caller's list directly, so
     * changes show once the caller notifies the adapter.
     */
    ArrayList<Beat> beats;
    /**
     * May be null until setProfileHeaderUser runs; the header is created with it and given it
     * again on every bind.
     */
    User user;
    Context context;
    /**
     * Last header view that was bound, kept so the red-dot methods can reach it outside of
     * binding.
     */
    private ProfileHeader profileHeader;

    public AuthProfileAdapter(ArrayList<Beat> _beats, Context _context) {
        beats = _beats;
        context = _context;
    }

    /**
     * notifyDataSetChanged rebinds every row, including the header, whose setUser call then picks
     * up this user.
     */
    public void setProfileHeaderUser(User _user) {
        user = _user;
        notifyDataSetChanged();
    }

    public void showRedDotNextToActivityTab() {
        // profileHeader stays null until the header row has been bound once, so these calls do
        // nothing before that. The dot is set while the profile is hidden too (e.g. under the
        // activity feed), so it is right when the profile shows again.
        if (profileHeader != null) {
            profileHeader.showRedDot();
        }
    }

    public void hideRedDotNextToActivityTab() {
        if (profileHeader != null) {
            profileHeader.hideRedDot();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any viewType other than header or beat would leave this null, but getItemViewType never
        // produces one.
        ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            ProfileHeader v = new ProfileHeader(viewGroup.getContext(), user);
            viewHolder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_BEAT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_beat, viewGroup, false);
            // Replaces the inflated layout params so each beat row fills the width and has a
            // height equal to the screen width.
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.getInstance().getScreenWidth());
            v.setLayoutParams(param);
            viewHolder = new BeatViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (viewHolder instanceof HeaderViewHolder) {
            // Captured here because ProfileHeader instances are created by the RecyclerView, not
            // by this adapter's callers.
            profileHeader = ((HeaderViewHolder)viewHolder).headerView;
            ((HeaderViewHolder) viewHolder).headerView.setUser(this.user);
        } else if (viewHolder instanceof BeatViewHolder) {
     
            BeatViewHolder beatViewHolder = (BeatViewHolder)viewHolder;
            // Shifts past the header row: position 1 reads beats[0], and the last position,
            // beats.size(), reads the final beat.
            Beat b = beats.get(i - 1);
            if (b != null) {
                // Skip the memory cache when loading the cover
                Picasso.with(beatViewHolder.itemView.getContext()).load(b.getUserGeneratedPhotoUrl()).skipMemoryCache().into(beatViewHolder.cover);

         
                beatViewHolder.username.setText(b.getOwner().getDisplayUsername());

                // A null or empty mood clears the label and makes it INVISIBLE, which keeps its
                // space in the layout and stops a recycled row from showing an earlier beat's
                // mood.
                if (b.getMood() != null && !b.getMood().equals("")) {
                    beatViewHolder.moodLabelView.setLabel(b.getMood(),b.getMoodColor());
                    beatViewHolder.moodLabelView.setVisibility(View.VISIBLE);
                } else {
                    beatViewHolder.moodLabelView.setText("");
                    beatViewHolder.moodLabelView.setVisibility(View.INVISIBLE);
                }

                // A null message is cleared to an empty string so a reused row never keeps the
                // previous beat's text.
                if (b.getMessage() != null) {
                    beatViewHolder.message.setText(b.getMessage());
                } else {
                    beatViewHolder.message.setText("");
                }
            } else {
                Timber.d("Beat should not be null");
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder instanceof BeatViewHolder) {
       
            // Detaches the old cover drawable's callback and clears the image, so a recycled row
            // neither holds on to nor shows the previous cover before the next load.
            if (((BeatViewHolder) holder).cover.getDrawable() != null)
                ((BeatViewHolder) holder).cover.getDrawable().setCallback(null);
            ((BeatViewHolder) holder).cover.setImageDrawable(null);
    
        }
        super.onViewRecycled(holder);
    }
    
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_BEAT;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty beat list still yields a count of 1 and shows
        // only the header.
        return beats.size() + 1;
    }

    //delegate
    @Override
    public void didSelectBeatsTab() {
        //analytics time

        GoogleAnalyzer.measureScreen("Auth Profile");
    }

    @Override
    public void didSelectActivityTab() {
        // Starts the activity feed screen through the stored context.
        context.startActivity(new Intent(context, ZenneroActivityActivity.class));
    }



    public class BeatViewHolder extends ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView message;
        TextView username;
        MoodLabelView moodLabelView;
  

        public BeatViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView)itemView.findViewById(R.id.cover);
            message = (TextView)itemView.findViewById(R.id.message);
            username = (TextView)itemView.findViewById(R.id.username);
 
            moodLabelView = (MoodLabelView)itemView.findViewById(R.id.moodLabel);
         
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {

                // Records the cover's top-left screen coordinates, for example (0, 240), to pass
                // to the detail screen with a bitmap of the cover.
                Point position = new Point();
                int[] temp = new int[2];
                cover.getLocationOnScreen(temp);
                position.set(temp[0], temp[1]);
       
                // getPosition() - 1 undoes the header offset to get the beat index; the cast
                // requires the adapter's context to be an Activity.
                BeatDetailActivity.startMeWithoutAnimation((Activity)context, getPosition() - 1, beats.get(getPosition() - 1), Utils.getBitmapFromImageView(cover), position);

            }
        }

    }

    class HeaderViewHolder extends ViewHolder {
        ProfileHeader headerView;
        public HeaderViewHolder(ProfileHeader itemView) {
            super(itemView);
            headerView = itemView;
            // Makes this adapter the header's delegate, so tab taps reach didSelectBeatsTab and
            // didSelectActivityTab.
            headerView.setDelegate(AuthProfileAdapter.this);
        }
    }

    /**
     * Common base type so the adapter can create and bind both header and beat holders under one
     * generic parameter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
