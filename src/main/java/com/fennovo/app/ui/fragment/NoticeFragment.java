/*
 * Builds the notice screen: onCreateView inflates the layout and wires the list, then every
 * onResume shows the notices NoticeDAO holds and, when a network is available, starts NewsTask.
 * NewsTask fetches the server's list in the background with the saved token, hands it to NoticeDAO
 * and shows the list again. mNotices is the one state shared by the fragment, the task and
 * NoticeAdapter. The adapter reads that field directly, so each reload replaces the field and then
 * notifies the adapter.
 */
package com.fennovo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.Notice;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.NoticeDetailsActivity;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知：lists the notices stored by NoticeDAO, newest first, after adding those the server lists
 * (API_NEWS) when online. A tap opens NoticeDetailsActivity with the notice id, which marks it read.
 */
public class NoticeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_notice;
	private List<Notice> mNotices = new ArrayList<Notice>();
	private NoticeAdapter mAdapter;
	/**
	 * Set to the hosting activity in onCreateView; NewsTask and the adapter both use it, so
	 * neither works before that.
	 */
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Constants.PAGE_NUM is a shared global, set to "4" each time this view is created.
		Constants.PAGE_NUM = "4";
		context = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_notice, container, false);
		findView(rootView);
		return rootView;
	}

	private void findView(View view) {
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		lv_notice = (ListView) view.findViewById(R.id.lv_notice);
		btn_left_menu.setOnClickListener(this);
		mAdapter = new NoticeAdapter();
		lv_notice.setAdapter(mAdapter);
		lv_notice.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so the list follows what the notification service stored.
		showNotices();
		if (Common.isNetworkConnected(context)) {
			new NewsTask().execute();
		}
	}

	private void showNotices() {
		// The field is replaced, not filled in place, which is why the adapter reads mNotices
		// itself rather than keeping its own copy.
		mNotices = NoticeDAO.getInstance(context).findNotices();
		mAdapter.notifyDataSetChanged();
	}

	/** Stores the notices the server lists (already stored ids are skipped) and shows the list again. */
	class NewsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The token is read under "TOKEN"; when none is saved, an empty token is sent.
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
			return HttpRequest.doGet(Constants.API_NEWS, map);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jo = new JSONObject(result);
				// Only a 200 from popoutOnlineError with the fragment still attached stores the
				// list. popoutOnlineError is evaluated first, so it runs even after detaching. A
				// JSON error only prints a trace and leaves the shown list as it is.
				if (200 == HttpRequest.popoutOnlineError(context, jo) && isAdded()) {
					JSONArray data = jo.getJSONArray("data");
					List<Notice> list = new ArrayList<Notice>();
					for (int i = 0; i < data.length(); i++) {
						list.add(new Notice(data.getJSONObject(i)));
					}
					NoticeDAO.getInstance(context).addNews(list);
					showNotices();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_menu:
			mShow.showContent(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, NoticeDetailsActivity.class);
		// position indexes mNotices directly, which matches the rows as long as the list gets no
		// header views.
		intent.putExtra("id", mNotices.get(position).getNewId());
		startActivity(intent);
	}

	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNotices.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.notice_item, parent, false);
			}
			Notice notice = mNotices.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(notice.getTitle());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(notice.getDate());
			return convertView;
		}
	}
}
