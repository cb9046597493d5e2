/*
 * Builds a sectioned list from one JSON object: a title row, the desc text, a second title row,
 * then one numbered row per entry of keyPointList. The constructor parses the JSON and creates the
 * inflater. getView maps positions 0 to 2 to the fixed rows and shifts later positions down by
 * three into the key point list. Each returned view is tagged with the position it was built for
 * under tag_convert_index, and with the holder. Both tags are read back when the view is reused,
 * to decide whether its layout can be kept.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.KeyPoint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyPointAdapter extends BaseAdapter {

	private List<KeyPoint> list;
	Context context;
	private KeyPoint keyPoint;
	/**
	 * The position the recycled view was last bound to, or -1 until a recycled view arrives.
	 * Positions 0 and 2 use the title layout, 1 uses the instruction layout, and 3 or more use the
	 * list-item layout.
	 */
	int convertIndex = -1;
	/**
	 * Kept as a field: getView takes it from a recycled view's tag, or creates one when none
	 * exists yet, and looks up the child views it needs on every call.
	 */
	ViewHolder holder;
	LayoutInflater inflater;
	private String instruction;

	public KeyPointAdapter(Context context, JSONObject jo) {
		this.context = context;
		// If keyPointList or desc is missing, the JSONException is only printed. list, instruction
		// or inflater then stay unset, depending on which call threw.
		try {
			list = KeyPoint.fromJson(jo.getJSONArray("keyPointList"));
			instruction = jo.getString("desc");
			inflater = LayoutInflater.from(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// Three fixed rows come before the key points, so 5 key points give 8 rows.
		return list.size() + 3;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			convertIndex = (Integer) convertView.getTag(R.id.tag_convert_index);
		}
		
		if (holder == null) {
			holder = new ViewHolder();
		}
		
		switch (position) {
		case 0:
			if (convertView == null || convertIndex != 0 || convertIndex != 2) {
				convertView = inflater.inflate(R.layout.key_point_title_item, parent,false);
			}
			
			// Both title rows share one layout. The top divider is hidden on this first title and
			// shown on the second.
			convertView.findViewById(R.id.top_line).setVisibility(View.GONE);
			
			holder.title = (TextView) convertView.findViewById(R.id.tv_key_point_title);
			holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.about_target_title_icon_gray, 0, 0, 0);
			
			holder.title.setPadding((int) context.getResources().getDimension(R.dimen.content_padding), 0, 0, 0);
			holder.title.setTextColor(context.getResources().getColor(R.color.font_color));
			holder.title.setText(R.string.instruction);
			
			break;
			
		case 1:
			if (convertView == null || convertIndex != 1) {
				convertView = inflater.inflate(R.layout.key_point_instruction_item,
						 parent,false);
			}
			
			holder.desc = (TextView) convertView.findViewById(R.id.tv_point_list_instruction);
			
			// The description gets content_padding on the left, right and bottom, while the title
			// rows get it only on the left.
			final int padd = (int) context.getResources().getDimension(R.dimen.content_padding);
			holder.desc.setPadding(padd, 0, padd, padd);
			holder.desc.setTextColor(context.getResources().getColor(R.color.font_color));
			holder.desc.setText(instruction);
			
			break;
			
		case 2:
			if (convertView == null || convertIndex != 0 || convertIndex != 2) {
				convertView = inflater.inflate(R.layout.key_point_title_item, parent,false);
			}
			
			convertView.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			
			holder.title = (TextView) convertView.findViewById(R.id.tv_key_point_title);
			holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.about_target_list_icon, 0, 0, 0);
			holder.title.setPadding((int) context.getResources().getDimension(R.dimen.content_padding), 0, 0, 0);
			holder.title.setTextColor(context.getResources().getColor(R.color.font_color));
			holder.title.setText(R.string.point_list);
			
			break;

		case 3:
			// A recycled view last bound at position 3 or more already has the list-item layout
			// and is kept. Views from the three fixed rows are replaced.
			if (convertView == null || convertIndex < 3) {
				convertView = inflater.inflate(R.layout.key_point_list_item, parent,false);
			}

			// Only the first key point row also stores ll_point_item in the holder; later rows set
			// num and content alone.
			holder.ll_point_item = (LinearLayout) convertView
					.findViewById(R.id.ll_point_item);
			holder.num = (TextView) convertView
					.findViewById(R.id.tv_point_list_num);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_point_list_content);

			// The key point index is position - 3 and the shown number is position - 2, so
			// position 3 shows key point 0 numbered 1.
			keyPoint = list.get(position - 3);
			holder.num.setText(String.valueOf(position - 2));
			holder.content.setText(keyPoint.getKeyPointName());
			
			break;

		default:
			if (convertView == null || convertIndex < 3) {
				convertView = inflater.inflate(R.layout.key_point_list_item, parent,false);
			}

			holder.num = (TextView) convertView
					.findViewById(R.id.tv_point_list_num);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_point_list_content);

			keyPoint = list.get(position - 3);
			holder.num.setText(String.valueOf(position - 2));
			holder.content.setText(keyPoint.getKeyPointName());
			
			break;
		}

		// The next reuse of this view reads this position tag to choose whether to inflate again.
		convertView.setTag(R.id.tag_convert_index, position);

		convertView.setTag(holder);

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_point_item;
		TextView title;
		TextView desc;
		TextView num;
		TextView content;
	}

}
