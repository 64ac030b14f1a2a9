package com.zennero.Zennero.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.profile.views.ProfilePicView;
import com.zennero.Zennero.search.views.FollowButton;
import com.zennero.Zennero.unit.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per user: picture, username and a follow button. Tapping a row opens that user's
 * profile.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    ArrayList<User> users;

    /**
     * The list is kept by reference, so users added to it later show after a notify call.
     */
    public UserListAdapter(ArrayList<User> users) {
        this.users = users;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_user, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        User user = getUserOrNull(position);

        if (null != user) {
            // pic
            Picasso.with(holder.itemView.getContext())
                    .load(TextUtils.isEmpty(user.getProfilePicUrl()) ? null : user.getProfilePicUrl())
                    .fit()
                    .centerCrop()
                    .into(holder.profilePicView);

            // name
            holder.username.setText(user.getUsername());

            // friendship
            holder.followButton.setTargetUser(user);
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    /**
     * Returns null for any index outside the list, so callers check for null instead of bounds.
     */
    private User getUserOrNull(int position) {
        User user = null;
        try {
            user = users.get(position);
        } catch (Exception ignore) {
        }
        return user;
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.user_icon)
        ProfilePicView profilePicView;

        @InjectView(R.id.username)
        TextView username;

        @InjectView(R.id.rectFollow)
        FollowButton followButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while a layout is pending; the lookup then yields null and
            // the tap is ignored.
            User user = getUserOrNull(getAdapterPosition());
            if (user != null) {
                AuthProfileActivity.startMeWithUserId(v.getContext(), user.getUserId());
            }
        }
    }
}
