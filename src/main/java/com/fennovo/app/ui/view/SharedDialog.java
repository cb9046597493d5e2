/*
 * Builds a title-less dialog that lists one row per share target from two parallel resource
 * arrays. After dismissing itself, it reports the tapped row's index to a listener.
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fennovo.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick where to share: 0 WeChat moments, 1 QQ, 2 QZone, 3 Sina Weibo. A pick closes
 * the dialog and is passed to the listener. Views are bound in onCreate, which first runs in
 * show().
 */
public class SharedDialog extends Dialog implements AdapterView.OnItemClickListener {
	Context context;
	OnSelectedListener listener;

	/**
	 * ICONS and NAMES are parallel: index i of each makes row i, and row i is the position passed
	 * to onSelected. Reordering one array without the other mixes up icons, names and targets.
	 */
	private static final int[] ICONS = { R.drawable.wm_share_wechat_ring, R.drawable.wm_share_qq,
			R.drawable.wm_share_tencent_talk, R.drawable.wm_share_sina_microblog };
	private static final int[] NAMES = { R.string.friend_circle, R.string.QQ, R.string.qzone,
			R.string.weibo };

	public interface OnSelectedListener {
		void onSelected(int position);
	}

	public SharedDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SharedDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.wm_dialog_shared, null);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The loop is bounded by ICONS, so NAMES must be at least as long.
		for (int i = 0; i < ICONS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("name", context.getString(NAMES[i]));
			items.add(item);
		}
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// SimpleAdapter puts the integer under "icon" into R.id.icon as an image resource and the
		// string under "name" into R.id.name.
		listView.setAdapter(new SimpleAdapter(context, items, R.layout.shared_item,
				new String[] { "icon", "name" }, new int[] { R.id.icon, R.id.name }));
		listView.setOnItemClickListener(this);
		setContentView(view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing first means the listener runs with this dialog already closed.
		dismiss();
		if (listener != null) {
			listener.onSelected(position);
		}
	}
}
