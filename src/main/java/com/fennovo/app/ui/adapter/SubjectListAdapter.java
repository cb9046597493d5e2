/*
 * Shows a list of Subject objects as rows of the area_item layout, one name per row, reading the
 * list it was given by reference on every call.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.Subject;

import java.util.List;

/**
 * One row per subject, showing its name.
 */
public class SubjectListAdapter extends BaseAdapter {
	Context mContext;
	List<Subject> subjects;

	public SubjectListAdapter(Context context, List<Subject> subjects) {
		mContext = context;
		this.subjects = subjects;
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; only the name text is reset each time.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.area_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(subjects.get(position).getName());
		return convertView;
	}
}
