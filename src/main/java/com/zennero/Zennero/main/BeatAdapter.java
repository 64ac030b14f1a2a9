/*
 * Shows a list of Beat items as cards, each card filling the parent's width with a height equal to
 * the screen width. Binding loads the user photo with Picasso and fills in the owner name, mood
 * label and message. Tapping a card opens BeatDetailActivity with the beat, its position, the
 * cover's current bitmap and the cover's on-screen location. Recycling a card releases its cover
 * drawable.
 */
package com.zennero.Zennero.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.helper.Utils;
import com.zennero.Zennero.main.views.MoodLabelView;
import com.zennero.Zennero.unit.Beat;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BeatAdapter extends RecyclerView.Adapter<BeatAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, so later changes to it need the adapter's notify calls
     * to show up.
     */
    List<Beat> items;
    private final Context context;

    public BeatAdapter(List<Beat> objects, Context context) {
        items = objects;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_beat, null, false);

        // Inflating with a null parent drops the layout params from the XML, so they are set here
        // instead.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.getInstance().getScreenWidth());
        v.setLayoutParams(param);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Beat beat = items.get(position);
        if (beat != null) {
            // skipMemoryCache keeps these photos out of Picasso's memory cache.
            Picasso.with(holder.itemView.getContext())
                    .load(beat.getUserGeneratedPhotoUrl())
                    .skipMemoryCache()
                    .into(holder.cover);
            holder.username.setText(beat.getOwner().getDisplayUsername());
            // A null or empty mood hides the label; INVISIBLE keeps its space so the card layout
            // does not shift.
            if(beat.getMood()!=null && !beat.getMood().equals("")){
                holder.moodLabelView.setLabel(beat.getMood(), beat.getMoodColor());
                holder.moodLabelView.setVisibility(View.VISIBLE);
            }else {
                // Reused holders may still show the previous beat's label, so its text is cleared.
                holder.moodLabelView.setText("");
                holder.moodLabelView.setVisibility(View.INVISIBLE);
            }
            if (beat.getMessage() != null)
                holder.message.setText(beat.getMessage());
            else
                holder.message.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView message;
        TextView username;
        MoodLabelView moodLabelView;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            message = (TextView) itemView.findViewById(R.id.message);
            username = (TextView) itemView.findViewById(R.id.username);
            moodLabelView = (MoodLabelView) itemView.findViewById(R.id.moodLabel);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                Point position = new Point();
                int[] temp = new int[2];
                cover.getLocationOnScreen(temp);
                position.set(temp[0], temp[1]);
                // The context is cast to Activity, so an adapter built with any other Context
                // fails here with a ClassCastException.
                BeatDetailActivity.startMeWithoutAnimation((Activity) context, getPosition(), items.get(getPosition()), Utils.getBitmapFromImageView(cover), position);
            }
        }
    }

    @Override
    public void onViewRecycled(BeatAdapter.ViewHolder holder) {
        // Clearing the callback stops the old drawable from keeping a reference to this view, and
        // the image is emptied before the holder is reused.
        if (holder.cover.getDrawable() != null)
            holder.cover.getDrawable().setCallback(null);
        holder.cover.setImageDrawable(null);
        super.onViewRecycled(holder);
    }
}
