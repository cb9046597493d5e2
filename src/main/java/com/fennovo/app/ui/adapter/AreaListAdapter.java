/*
 * Adapter over a list of Area that the caller owns. getCount and getItem read that list directly,
 * so changes to it show once the adapter is notified. Item ids are the row positions.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.Area;

import java.util.List;

/**
 * One row per area, showing its name.
 */
public class AreaListAdapter extends BaseAdapter {
	Context mContext;
	List<Area> areas;

	public AreaListAdapter(Context context, List<Area> areas) {
		mContext = context;
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in. With attachToRoot false,
			// the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.area_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(areas.get(position).getName());
		return convertView;
	}
}
