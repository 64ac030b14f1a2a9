/*
 * Lists a user's friends during onboarding so they can be picked to follow later. Picks are kept
 * as user ids in a list supplied by the caller, which this adapter changes in place. Each row's
 * WillFollowButton is given that list to show its state, and a tap adds or removes the user's id
 * and redraws all rows.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennero.Zennero.R;
import com.zennero.Zennero.ui.WillFollowButton;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OnboardingFbAdapter extends ArrayAdapter<User> {
  protected Context mContext;
  protected List<User> mFbFriends;
  /**
   * Shared with the caller, so the ids chosen here are read straight from it afterwards.
   */
  protected List<Integer> mWillFollowFriends;

  public OnboardingFbAdapter(Context context, List<User> followers, List<Integer> willFollowFriends) {
    super(context, R.layout.item_list_onboarding_fb, followers);
    this.mContext = context;
    this.mFbFriends = followers;
    this.mWillFollowFriends = willFollowFriends;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_onboarding_fb, null);
      holder = new ViewHolder();
      holder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
      holder.username = (TextView) convertView.findViewById(R.id.username);
      holder.willFollowButton = (WillFollowButton) convertView.findViewById(R.id.willFollowButton);
      holder.separtor = convertView.findViewById(R.id.separator);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    ImageLoader.getInstance().displayImage(mFbFriends.get(position).getProfilePicUrl(), holder.user_icon, CommonUtils.getDefaultDisplayImageOptions());

    holder.user_icon.setBorderWidth(1);
    holder.user_icon.setBorderColor(Color.WHITE);
    // The button works out its own state from the target user and the current pick list.
    holder.willFollowButton.setTargetUserWillFollowStatus(mFbFriends.get(position), this.mWillFollowFriends);
    holder.willFollowButton.setAddRemoveListener(new WillFollowButton.AddRemoveListener() {
      @Override
      public void addRemoveUser(User targetUser) {
        // Toggles the user's id: with picks [5, 9], tapping user 9 finds index 1 and leaves [5];
        // tapping user 7 finds nothing and gives [5, 9, 7].
        int foundIndex = -1;
        for (int i = 0; i < mWillFollowFriends.size(); i++) {
          if (targetUser.getUserId() == mWillFollowFriends.get(i)) {
            foundIndex = i;
            break;
          }
        }
        if (foundIndex == -1) {
          mWillFollowFriends.add(targetUser.getUserId());
        } else {
          // foundIndex is an int, so this removes by index, not by value.
          mWillFollowFriends.remove(foundIndex);
        }
        // Redraws every row so all buttons match the updated list.
        notifyDataSetChanged();
      }
    });
    holder.username.setText(mFbFriends.get(position).getUsername());
    // Hide the separator in onboarding
    holder.separtor.setVisibility(View.GONE);
    return convertView;
  }

  private static class ViewHolder {
    CircleImageView user_icon;
    TextView username;
    WillFollowButton willFollowButton;
    View separtor;
  }
}
