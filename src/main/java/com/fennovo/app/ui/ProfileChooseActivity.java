/*
 * Shows a fixed list of strings chosen by the "k" extra: 1 gives region names, and 2 gives subject
 * names plus a changed title. The list is framed by a 30-pixel spacer row at the top and one at
 * the bottom, and when k is 2 the commercial layout replaces the bottom spacer. Rows are styled as
 * the top, middle or bottom of one grouped block, with a pressed look for the selected row.
 * Tapping an item returns its text under "name" with RESULT_OK and closes through the same path as
 * the back button.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;

public class ProfileChooseActivity extends OldBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button						btn_back;
	ListView					lv_profileChoose;
	LinearLayout				commercial;
	BaseAdapter					adapter;
	View						header_footer;
	Context						context;
	String[]					items;
	int							type;
	/**
	 * Holds an adapter position (item index + 1); -65535 matches no row, so every row starts with
	 * its normal background.
	 */
	int							selectedPosition	= -65535;
	Drawable					top, rectangle_n, rectangle_p, bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEvent(context, "zhuce", "zhucejieshu", 1);
		setContentView(R.layout.activity_profile_choose);
		adapter = new BaseAdapter() {
			ViewHolder	vh;

			@Override
			public int getCount() {
				// The two extra rows are the spacers. With 5 subjects, positions 0 and 6 are
				// spacers and positions 1 to 5 are items 0 to 4.
				return items.length + 2;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = null;
				if (position == 0) {
					v = header_footer;
				} else if (position == items.length + 1) {
					if (type == 2) {
						v = commercial;
					} else {
						v = header_footer;
					}
				} else {
					// Reuses convertView only when it is an inflated item row carrying a holder;
					// the plain spacer View and the commercial layout, which get no tag here,
					// force a fresh inflate.
					if (convertView == null || !(convertView instanceof LinearLayout) || (vh = (ViewHolder) convertView.getTag()) == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.listview_profile_choose, null);
						vh = new ViewHolder((LinearLayout) convertView, (TextView) convertView.findViewById(R.id.tv_profile_item));
						convertView.setTag(vh);
					}
					v = convertView;
					// position - 1 turns the adapter position into an index in items.
					setViewContent(position - 1, vh.tv, vh.ll);
					vh.tv.setText(items[position - 1]);
				}
				return v;
			}
		};
		btn_back = (Button) findViewById(R.id.btn_back);
		// The application context is used for inflating rows and building the spacer.
		context = getApplicationContext();
		lv_profileChoose = (ListView) findViewById(R.id.lv_choose_list);
		commercial = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_item_commercial, null);

		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_n);
		rectangle_n = new BitmapDrawable(getResources(), bm);
		rectangle_n.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_p);
		rectangle_p = new BitmapDrawable(getResources(), bm);
		rectangle_p.setBounds(0, 0, bm.getWidth(), bm.getHeight());

		// The extras must be present with "k"; items is only assigned for 1 or 2, and getCount
		// needs it.
		type = getIntent().getExtras().getInt("k");
		switch (type) {
			case 1:
				items = new String[] { "北京", "河北", "山西", "陕西", "河南", "吉林", "内蒙古", "辽宁", "黑龙江", "安徽", "江苏", "湖北", "湖南", "广东", "广西", "重庆", "四川", "天津" };
				break;
			case 2:
				items = new String[] { "语文", "数学", "英语", "地理", "政治" };
				((TextView) findViewById(R.id.tv_title)).setText(R.string.select_subject);
				break;
			default:
				break;

		}
		header_footer = new View(context);
		AbsListView.LayoutParams alp = new AbsListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.FILL_PARENT);
		// The height is set in raw pixels, so the spacer's size on screen depends on display
		// density.
		alp.height = 30;
		header_footer.setLayoutParams(alp);

		lv_profileChoose.setAdapter(adapter);
		lv_profileChoose.setOnItemClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same exit as the button and returns true so the system does
			// not also handle it.
			onClick(btn_back);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_back:
				overridePendingTransition(R.anim.trans_in_l2r, R.anim.trans_out_l2r);
				YJFApp.am.exitActivity(this);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Recorded even for spacer taps, which then return without changing any row.
		selectedPosition = position;
		// header and footer rows are spacers, not items
		if (position == 0 || position == items.length + 1) {
			return;
		} else {
			// Restyles only the tapped row right away; other visible rows keep their look until
			// the adapter rebinds them.
			setViewContent(position - 1, (TextView) view.findViewById(R.id.tv_profile_item), (LinearLayout) view);
			// The chosen item goes back to the caller under "name", as the other choosers return it.
			setResult(RESULT_OK, new Intent().putExtra("name", items[position - 1]));
			onClick(btn_back);
		}

	}

	/**
	 * position is an item index. The first item gets the top background and the last gets the
	 * bottom background with its divider hidden. For a tap at adapter position 3, selectedPosition
	 * is 3, so item 2 is drawn pressed. With a single item, index 0 takes the top branch and keeps
	 * its divider.
	 */
	private void setViewContent(int position, TextView tv, LinearLayout ll) {
		ll.findViewById(R.id.v_devider).setVisibility(View.VISIBLE);
		if (position == 0) {
			ll.setBackgroundResource(position == selectedPosition - 1 ? R.drawable.login_index_area_top_p : R.drawable.login_index_area_top_n);
		} else if (position == items.length - 1) {
			ll.setBackgroundResource(position == selectedPosition - 1 ? R.drawable.login_index_area_bottom_p : R.drawable.login_index_area_bottom_n);
			ll.findViewById(R.id.v_devider).setVisibility(View.INVISIBLE);
		} else {
			ll.setBackgroundResource(position == selectedPosition - 1 ? R.drawable.login_index_area_middle_p : R.drawable.login_index_area_middle_n);
		}

	}

	/**
	 * Caches a row's text view and its root layout in the row's tag, so getView need not look them
	 * up again.
	 */
	class ViewHolder {
		public TextView			tv;
		public LinearLayout		ll;

		public ViewHolder(LinearLayout ll, TextView tv) {
			this.tv = tv;
			this.ll = ll;
		}
	}

}
