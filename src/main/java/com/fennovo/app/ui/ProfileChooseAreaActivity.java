/*
 * Fetches an area tree from the server and lets the user drill down through it one level at a
 * time. Tapping an area that has children replaces the list with those children. Tapping a leaf
 * returns its "id", "prvid" and "name" with result code 100 and closes the screen. The current
 * level is kept in a static list, so it outlives this activity instance.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Area;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.adapter.AreaListAdapter;
import com.fennovo.app.ui.view.AnimDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileChooseAreaActivity extends OldBaseActivity implements View.OnClickListener {
	/**
	 * Tap positions are looked up in this list, so it must match what the list view shows; it is
	 * replaced by each fetch and each drill-down.
	 */
	private static List<Area>	areas	= new ArrayList<Area>();

	private Button				btn_back;
	private ListView			lv_area_list;

	private AreaListAdapter		areaListAdapter	= null;
	AnimDialog					dialog			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_choose_area);

		dialog = new AnimDialog(this, R.style.Dialog);
		// Until the fetch finishes, this adapter shows whatever level the static list kept from a
		// previous visit.
		areaListAdapter = new AreaListAdapter(ProfileChooseAreaActivity.this, areas);
		findView();
		AreaListTask areaListTask = new AreaListTask();
		areaListTask.execute();

	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		lv_area_list = (ListView) findViewById(R.id.lv_area_List);
		lv_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.show();
				// If the tapped area has children, they become the shown level and also the level
				// that later taps index into.
				List<Area> areaList = areas.get(position).getChildrens();
				if (null != areaList && areaList.size() > 0) {
					setAdapter(areaList);
					lv_area_list.smoothScrollToPosition(0);
					// Assigned after the adapter is set, so the next tap resolves against the
					// child level.
					areas = areaList;
				} else {
					Intent intent = new Intent();
					String prvid = areas.get(position).getPrvid();
					intent.putExtra("id", areas.get(position).getId());
					intent.putExtra("prvid", prvid);
					intent.putExtra("name", areas.get(position).getName());
					// 100 is the result code ProfileActivity uses to read the area extras.
					setResult(100, intent);
					YJFApp.am.exitActivity(ProfileChooseAreaActivity.this);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a fresh adapter for each level; the parameter hides the static field of the same
	 * name.
	 */
	private void setAdapter(List<Area> areas) {
		areaListAdapter = new AreaListAdapter(ProfileChooseAreaActivity.this, areas);
		areaListAdapter.notifyDataSetChanged();
		lv_area_list.setAdapter(areaListAdapter);
		Common.setListViewHeightBasedOnChildren(lv_area_list);
	}

	@Override
	public void onClick(View v) {
		// Leaves without setting a result, so the caller's area fields stay as they were.
		YJFApp.am.exitActivity(ProfileChooseAreaActivity.this);
	}

	private class AreaListTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.doGet(Constants.API_STUDY_INFO_AREA, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// On a JSONException the error is only logged and the list keeps its previous
				// contents.
				JSONArray data = new JSONObject(result).optJSONArray("data");
				areas = Area.fromJson(data);
				setAdapter(areas);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
