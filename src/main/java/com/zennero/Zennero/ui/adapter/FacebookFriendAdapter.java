/*
 * Lists users in rows, each with a round profile picture, a username and a RectFollow control
 * bound to that user. Tapping the picture opens ViewUserProfileActivity for that user's id. Rows
 * are reused through a tagged ViewHolder, so every call rebinds all fields.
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
import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.ViewUserProfileActivity;
import com.zennero.Zennero.ui.RectFollow;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FacebookFriendAdapter extends ArrayAdapter<User> {
  protected Context mContext;
  protected List<User> mFbFriends;

  public FacebookFriendAdapter(Context context, List<User> followers) {
    super(context, R.layout.item_list_follow, followers);
    this.mContext = context;
    this.mFbFriends = followers;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A new row is inflated and its child views looked up once; reused rows get them back from the
    // tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_follow, null);
      holder = new ViewHolder();
      holder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
      holder.username = (TextView) convertView.findViewById(R.id.username);
      holder.rectFollow = (RectFollow) convertView.findViewById(R.id.rectFollow);
      holder.separtor = convertView.findViewById(R.id.separator);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Loaded asynchronously with the shared default display options.
    ImageLoader.getInstance().displayImage(mFbFriends.get(position).getProfilePicUrl(), holder.user_icon, CommonUtils.getDefaultDisplayImageOptions());

    holder.user_icon.setBorderWidth(1);
    holder.user_icon.setBorderColor(Color.WHITE);
    // A fresh listener is set on each bind, replacing the one from the row's previous user, so the
    // id it carries always matches the shown user.
    holder.user_icon.setOnClickListener(new OnIconClickListener(this.mFbFriends.get(position).getUserId()) {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getContext(), ViewUserProfileActivity.class);
        // Passed under the key "user_id" to the profile screen.
        intent.putExtra("user_id", this.user_id);
        getContext().startActivity(intent);
      }
    });
    holder.rectFollow.setTargetUser(mFbFriends.get(position));
    holder.username.setText(mFbFriends.get(position).getUsername());
    return convertView;
  }

  private static class ViewHolder {
    CircleImageView user_icon;
    TextView username;
    RectFollow rectFollow;
    View separtor;
  }

  /**
   * Holds the user id for a click; the anonymous subclass above supplies the actual click
   * behavior.
   */
  private class OnIconClickListener implements View.OnClickListener {
    public int user_id;
    private OnIconClickListener(int user_id) {
      this.user_id = user_id;
    }

    @Override
    public void onClick(View view) {

    }
  }
}
