/*
 * Feeds a list widget with subject-name rows from one of two fixed arrays. It uses the one-entry
 * array when the shared Constants.SUBFLAG equals "文" and the three-entry array otherwise.
 * getCount, getItem and getView read the flag again on every call, so a changed flag shows only
 * once the widget queries the adapter again.
 */
package com.fennovo.app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.common.Constants;

public class WmSubjectAdapter extends BaseAdapter {
	Context mContext;
	Activity act;
	String[] sublist = { "数学", "物理", "化学" };
	String[] wsublist = { "数学" };

	public WmSubjectAdapter(Activity act, Context context) {
		mContext = context;
		this.act = act;
	}

	@Override
	public int getCount() {
		// With the flag set this returns 1, otherwise 3; the widget asks getView only for
		// positions below this count.
		return Constants.SUBFLAG.equals("文") ? wsublist.length : sublist.length;
	}

	@Override
	public Object getItem(int position) {
		return Constants.SUBFLAG.equals("文") ? wsublist[position] : sublist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Inflation and view lookups run only for a fresh row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wm_adapter_subject, parent, false);
			viewholder.txtsub = (TextView) convertView.findViewById(R.id.txtsub);
			viewholder.imagelight = (ImageView) convertView.findViewById(R.id.imagelight);
			viewholder.ll_content = (RelativeLayout) convertView.findViewById(R.id.ll_content);
			// The highlight image is hidden when the row is created, and nothing here shows it
			// again.
			viewholder.imagelight.setVisibility(View.GONE);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		if (Constants.SUBFLAG.equals("文")) {
			if (position < wsublist.length) {
				viewholder.txtsub.setText(wsublist[position]);
			}
		} else {
			viewholder.txtsub.setText(sublist[position]);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imagelight;
		TextView txtsub;
		RelativeLayout ll_content;
	}

}
