package com.zennero.Zennero.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.unit.User;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Users that can be tagged in a beat: picture and username per row. The items are the User
 * objects, so a clicked row gives its User back through getItem.
 */
public class UserTagAdapter extends ArrayAdapter<User> {

    /**
     * The list is kept by reference, so users added to it later show after notifyDataSetChanged.
     */
    public UserTagAdapter(Context context, List<User> users) {
        super(context, R.layout.item_list_user_tag, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_user_tag, parent, false);
            holder = new ViewHolder();
            holder.profilePic = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        holder.username.setText(user.getUsername());
        // A user without a picture shows the default one.
        if (!TextUtils.isEmpty(user.getProfilePicUrl())) {
            Picasso.with(getContext())
                    .load(user.getProfilePicUrl())
                    .placeholder(R.drawable.default_profile)
                    .fit()
                    .centerCrop()
                    .into(holder.profilePic);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.profilePic);
            holder.profilePic.setImageResource(R.drawable.default_profile);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView profilePic;
        TextView username;
    }
}
