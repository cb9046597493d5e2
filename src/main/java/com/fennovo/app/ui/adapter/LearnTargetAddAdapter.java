/*
 * Lists targets that can be added, after a 12dp spacer row at position 0, so every target index is
 * the list position minus one. Targets whose getDisable() is 1 are reported as disabled and show
 * the ll_close view; all other targets are enabled and hide it. Target rows are recycled through a
 * ViewHolder in the tag, while spacers carry no tag.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.LearnTarget;
import com.fennovo.app.common.Common;

import java.util.List;

public class LearnTargetAddAdapter extends BaseAdapter {

	private Context context;
	private List<LearnTarget> lists;
	/**
	 * Holds the spacer view created most recently. Each spacer call replaces it.
	 */
	View header_footer;
	public LinearLayout ll;

	public LearnTargetAddAdapter(Context context, List<LearnTarget> lists) {
		super();
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// One extra slot for the spacer, so 3 targets give 4 rows.
		return lists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 1 returns the first target, because position 0 is the spacer.
		return lists.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// position 0 is the spacer header
		if (position == 0 || lists.get(position - 1).getDisable() == 1) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// The spacer is a new plain View on every call and is never recycled. Its height is
		// Common.dp2px(context, 12). A recycled view without a holder is a spacer, so a row inflates
		// its own.
		if (position == 0 || position == lists.size() + 1) {
			header_footer = new View(context);
			AbsListView.LayoutParams alp  = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
			alp.height = Common.dp2px(context, 12);
			header_footer.setLayoutParams(alp);
			return header_footer;
		}else {
			ViewHolder holder;
			if (convertview == null || convertview.getTag() == null) {
				holder = new ViewHolder();
				convertview = LayoutInflater.from(context).inflate(
						R.layout.add_target_item, null);
				holder.point = (TextView) convertview.findViewById(R.id.tv_score);
				holder.instruction = (TextView) convertview.findViewById(R.id.tv_instruction);
				holder.ll_close = (LinearLayout) convertview.findViewById(R.id.ll_close);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			
			// Each target row reads lists at position - 1, so position 1 shows target 0.
			holder.point.setText(String.valueOf(lists.get(position-1).getTargetScore()));
			holder.instruction.setText(lists.get(position-1).getDesc().toString());
			// The close view is shown only for disabled targets, the same test isEnabled uses, so
			// a row that shows it cannot be selected.
			holder.ll_close.setVisibility(lists.get(position-1).getDisable() == 1 ? View.VISIBLE
					: View.GONE);
			
			return convertview;
		}
		
		
	}

	class ViewHolder {
		TextView point;
		TextView instruction;
		LinearLayout ll_close;
	}
}
