/*
 * Binds a list of Echo objects to rows of item_list_echo, reusing recycled rows through a
 * ViewHolder kept in each row's tag. getView fills each row from the echo at its position. It
 * hides the mood and time labels when the echo lacks them. Profile pictures load asynchronously
 * through Picasso into the row's image view.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennero.Zennero.R;
import com.zennero.Zennero.main.views.MoodLabelView;
import com.zennero.Zennero.unit.Echo;
import com.zennero.Zennero.util.CommonUtils;

import java.util.List;

/**
 * Echo rows: the user's picture and name, the echo's mood, message and time.
 */
public class EchoListAdapter extends ArrayAdapter<Echo> {

    public EchoListAdapter(Context context, List<Echo> echoes) {
        super(context, R.layout.item_list_echo, echoes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its children looked up once; a recycled row already carries
        // that holder in its tag, so findViewById runs only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_echo, parent, false);
            holder = new ViewHolder();
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.moodLabelView = (MoodLabelView) convertView.findViewById(R.id.moodLabel);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Echo echo = getItem(position);
        // With no user, the name and image views are not written here.
        if (echo.getUser() != null) {
            holder.username.setText(echo.getUser().getUsername());
            Picasso.with(getContext()).load(echo.getUser().getProfilePicUrl()).fit().centerCrop().into(holder.image);
        }
        // A null message becomes an empty string, so a reused row shows no earlier text.
        holder.comment.setText(echo.getMessage() != null ? echo.getMessage() : "");
        // Each branch sets the visibility explicitly, because a recycled row may come with the
        // label either shown or hidden; a null or empty mood name gives GONE, so the label takes
        // no space.
        if (echo.getMoodName() != null && !echo.getMoodName().isEmpty()) {
            holder.moodLabelView.setLabel(echo.getMoodName(), echo.getMoodColor());
            holder.moodLabelView.setVisibility(View.VISIBLE);
        } else {
            holder.moodLabelView.setVisibility(View.GONE);
        }
        // Same rule for the time: shown and formatted by CommonUtils.datetimeToString when
        // present, GONE when null.
        if (echo.getPostTime() != null) {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.timeLabel.setText(CommonUtils.datetimeToString(echo.getPostTime()));
        } else {
            holder.timeLabel.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView username;
        ImageView image;
        TextView comment;
        MoodLabelView moodLabelView;
        TextView timeLabel;
    }
}
