/*
 * Renders one list row per map in lists, showing a 1-based row number, the map's name and
 * exercisedCount, a percentage, and a bar whose width scales with the status fraction. Every row
 * reports itself as disabled, so taps act only through the listener on ll_kp, which opens
 * QuestionActivity with the row's id passed as keypoint_id. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.common.Common;
import com.fennovo.app.ui.QuestionActivity;

import java.util.List;
import java.util.Map;

public class ContreMasterDetailAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * getView reads name, exercisedCount, status and id from each map and calls toString on name
	 * and exercisedCount; the adapter never changes the list.
	 */
	private List<Map<String, String>> lists;
	
	public ContreMasterDetailAdapter(Context context,
			List<Map<String, String>> lists) {
		super();
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false keeps the list from treating rows as selectable. Click handling lives on
		// the inner ll_kp layout instead.
		return false;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(context).inflate(
					R.layout.contre_master_details_item, parent,false);
			holder.ll_kp = (LinearLayout) convertview.findViewById(R.id.ll_kp);
			holder.tv_num = (TextView) convertview.findViewById(R.id.tv_num);
			holder.tv_kp_name = (TextView) convertview.findViewById(R.id.tv_kp_name);
			holder.tv_do = (TextView) convertview.findViewById(R.id.tv_do);
			holder.tv_bfb = (TextView) convertview.findViewById(R.id.tv_bfb);
			holder.progress = convertview.findViewById(R.id.progress);
			convertview.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertview.getTag();
		}
		
		// A new listener is set on every bind, because a recycled row must open the key point of
		// its current position, not the one it was first built for.
		holder.ll_kp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QuestionActivity.class);
				intent.putExtra("keypoint_id", lists.get(position).get("id"));
				context.startActivity(intent);
			}
		});
		
		holder.tv_num.setText(String.valueOf(position + 1));
		holder.tv_kp_name.setText(lists.get(position).get("name").toString());
		holder.tv_do.setText(lists.get(position).get("exercisedCount").toString());
		String status = lists.get(position).get("status");
		
		// status is a fraction, and an empty string is treated as 0: "0.35" shows as 35.0% and ""
		// shows as 0.0%.
		holder.tv_bfb.setText(
				String.format("%.1f", Float.valueOf("".equals(status) ? 0 + "" : status)*100)
				+ "%");
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        // The full-bar width is the display width in pixels minus Common.dp2px(context, 30).
        float width = wm.getDefaultDisplay().getWidth() - Common.dp2px(context, 30);
        
        // The bar takes that width times the same fraction, truncated to int. With 1000 px
        // available and status 0.35, the bar is 350 px wide; an empty status gives 0 px.
        int pwidth = (int) (width*Float.valueOf("".equals(status) ? 0 + "" : status)) ;
        
        holder.progress.setLayoutParams(new FrameLayout.LayoutParams(pwidth,
				FrameLayout.LayoutParams.MATCH_PARENT));
        
		return convertview;
	}

	class ViewHolder {
		LinearLayout ll_kp;
		TextView tv_num;
		TextView tv_kp_name;
		TextView tv_do;
		TextView tv_bfb;
		View progress;
	}
	
}
