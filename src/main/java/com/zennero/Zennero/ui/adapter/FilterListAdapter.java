/*
 * Shows one row per image filter option, with the filter's name and, when there is one, a
 * thumbnail bitmap. Row views are reused, and their child views are kept in a tagged ViewHolder so
 * they are looked up only once.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.activity.ImageFilterActivity.FilterOption;

import java.util.List;

public class FilterListAdapter extends ArrayAdapter<FilterOption> {
  protected Context mContext;
  protected List<FilterOption> mFilters;

  public FilterListAdapter(Context context, List<FilterOption> filters) {
    super(context, R.layout.item_list_filter, filters);
    this.mContext = context;
    this.mFilters = filters;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // get the filter option for this row
    FilterOption filter = mFilters.get(position);
    ViewHolder holder;
    // The layout is inflated and its views looked up only for a new row.
    if(convertView == null){
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_filter, null);
      holder = new ViewHolder();
      holder.mFilterNameTextView = (TextView) convertView.findViewById(R.id.filterNameTextView);
      holder.mFilterThumbnail    = (ImageView) convertView.findViewById(R.id.filterThumbnail);

      convertView.setTag(holder);
    } else {
      // reuse the cached holder
      holder = (ViewHolder) convertView.getTag();
    }

    // A null entry leaves the row as it last was.
    if (filter != null) {
      // Init Filter Item
      String filterName = filter.getFilter().getName();
      holder.mFilterNameTextView.setText(filterName);
      // With no thumbnail the image view keeps whatever bitmap it showed before, which on a reused
      // row is the previous filter's.
      if (filter.getThumbnail() != null) {
        holder.mFilterThumbnail.setImageBitmap(filter.getThumbnail());
      }
    }
    return convertView;
  }

  class ViewHolder {
    TextView mFilterNameTextView;
    ImageView mFilterThumbnail;
  }
}
