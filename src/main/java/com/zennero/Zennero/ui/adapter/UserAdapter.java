/*
 * Binds users to rows with a round profile picture, a username and a follow control. Tapping the
 * picture, the name or the row itself opens the profile screen, passing that user's id as the
 * "user_id" extra. The follow control is hidden on the row that matches the signed-in user and
 * otherwise points at the row's user. Rows are recycled through a ViewHolder that caches the three
 * child views.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennero.Zennero.BaseApplication;
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.ViewUserProfileActivity;
import com.zennero.Zennero.ui.RectFollow;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {
    protected Context mContext;
    protected List<User> mFollowers;

    public UserAdapter(Context context, List<User> followers) {
        super(context, R.layout.item_list_follow, followers);
        mContext = context;
        mFollowers = followers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_follow, null);
            holder = new ViewHolder();
            holder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
            holder.username = (TextView)convertView.findViewById(R.id.username);
            holder.rectFollow = (RectFollow)convertView.findViewById(R.id.rectFollow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image loads with the shared default display options from CommonUtils.
        ImageLoader.getInstance().displayImage(mFollowers.get(position).getProfilePicUrl(), holder.user_icon,
                CommonUtils.getDefaultDisplayImageOptions());
        holder.user_icon.setBorderWidth(1);
        holder.user_icon.setBorderColor(Color.WHITE);
        // A new listener is built on every bind with this position's user id, so a recycled row
        // never opens the previous user's profile.
        holder.user_icon.setOnClickListener(new OnIconClickListener(mFollowers.get(position).getUserId()) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ViewUserProfileActivity.class);
                intent.putExtra("user_id", user_id);
                getContext().startActivity(intent);
            }
        });
        holder.username.setOnClickListener(new OnIconClickListener(mFollowers.get(position).getUserId()) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ViewUserProfileActivity.class);
                intent.putExtra("user_id", user_id);
                getContext().startActivity(intent);
            }
        });
        // Ids are plain ints compared with ==. This needs a signed-in user, because
        // getCurrentUser() is dereferenced directly.
        if (mFollowers.get(position).getUserId() == BaseApplication.getInstance().getUserManager().getCurrentUser().getUserId()) {
            // INVISIBLE keeps the control's space in the layout. setTargetUser is skipped here, so
            // a recycled control keeps its old target but stays hidden.
            holder.rectFollow.setVisibility(View.INVISIBLE);
        } else {
            holder.rectFollow.setVisibility(View.VISIBLE);
            holder.rectFollow.setTargetUser(mFollowers.get(position));
        }
        holder.username.setText(mFollowers.get(position).getUsername());
        convertView.setOnClickListener(new OnIconClickListener(mFollowers.get(position).getUserId()) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ViewUserProfileActivity.class);
                intent.putExtra("user_id", user_id);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Holds only the user id and has an empty onClick. Each use overrides onClick and reads
     * user_id, and getContext() there resolves to the enclosing adapter's context.
     */
    private class OnIconClickListener implements View.OnClickListener {
        public int user_id;

        private OnIconClickListener(int user_id) {
            this.user_id = user_id;
        }

        @Override
        public void onClick(View view) {}
    }

    private static class ViewHolder {
        CircleImageView user_icon;
        TextView username;
        RectFollow rectFollow;
    }
}
