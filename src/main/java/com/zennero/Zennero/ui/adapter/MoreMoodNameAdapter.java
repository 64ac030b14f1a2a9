/*
 * Lists mood names, coloring each one by its mood type. Row views are reused through a tagged
 * ViewHolder.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.ui.MoodNameView.MoodName;

import java.util.ArrayList;

public class MoreMoodNameAdapter extends BaseAdapter {
private Context               context;
private ArrayList<MoodName> list;

public MoreMoodNameAdapter(final Context context, final ArrayList<MoodName> list) {
  this.context = context;
  this.list = list;
}

@Override
public int getCount() {
  return list.size();
}

@Override
public MoodName getItem(int position) {
  return list.get(position);
}

@Override
public long getItemId(int position) {
  // The position doubles as the id, so ids follow list order and are not stable if the list
  // changes.
  return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
  ViewHolder holder;
  if (convertView == null) {
    holder = new ViewHolder();
    convertView = LayoutInflater.from(context).inflate(R.layout.item_list_moormoodname, null);
    holder.moodname = (TextView) convertView.findViewById(R.id.moodname);

    convertView.setTag(holder);
  } else {
    holder = (ViewHolder) convertView.getTag();
  }

  MoodName mood = getItem(position);

  // A null entry leaves the reused row showing its previous text.
  if (mood != null) {
    holder.moodname.setText(mood.getName());

    // Six known types map to color resources; any other type sets no color, so a reused row keeps
    // the color of the mood it showed before.
    if (mood.getType().equals("happy")) {
      holder.moodname.setTextColor(context.getResources().getColor(R.color.mood_10));
    } else if (mood.getType().equals("anxious")) {
      holder.moodname.setTextColor(context.getResources().getColor(R.color.mood_11));
    } else if (mood.getType().equals("romantic")) {
      holder.moodname.setTextColor(context.getResources().getColor(R.color.mood_5));
    } else if (mood.getType().equals("calm")) {
      holder.moodname.setTextColor(context.getResources().getColor(R.color.mood_3));
    } else if (mood.getType().equals("angry")) {
      holder.moodname.setTextColor(context.getResources().getColor(R.color.mood_7));
    } else if (mood.getType().equals("sad")) {
      holder.moodname.setTextColor(context.getResources().getColor(R.color.mood_1));
    }
  }

  return convertView;
}

class ViewHolder {
  TextView moodname;
}
}
