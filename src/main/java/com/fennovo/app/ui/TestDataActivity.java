/*
 * Shows a paged list of formula entries for the current subject, fetched from a list endpoint and
 * rendered through TestDataAdapter. Each load runs a DataAsyncTask that sends the subject id, the
 * selected type, the page and the page size. The returned entries are appended to tdlist and
 * mCurPage moves forward. onResume and the two type buttons go back to page 1 and empty the list
 * before fetching, while stopping at the bottom of the list fetches the next page. Tapping an
 * entry opens TestDelActivity with that entry's formula and subject ids.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.TestGsList;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.ui.adapter.TestDataAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.MoveBg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公式专练页面
 */
public class TestDataActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	ListView kdzllist;
	ArrayList<TestGsList> tdlist=null;
	TestDataAdapter tdAdapter=null;
	Button btn_back;
	/**
	 * The page the next request will ask for. setData raises it after each successful load, so
	 * once page 1 has arrived it reads 2.
	 */
	int mCurPage=1;// 当前页码
	int mPageSize=10;//每页显示条数
	int mPageTotal; //总页数
	private Button btngs,btnyl;
    private TextView txtkdzl,bgImage;
    /**
     * Screen height and width in pixels, cached in init and used by findView to size the toggle
     * area and its buttons.
     */
    private int h,w;
    private RelativeLayout rel_ly;
    /**
     * Sent as formula_type_id. button_1 sets it to "1" and button_2 sets it to "2".
     */
    private String type="1";
    /**
     * Current left offset of the sliding highlight and the start point of the next MoveBg
     * animation: 0 under button_1, bgImage width under button_2.
     */
    private int startLeft=0;
    /**
     * 初始化数据
     */
    void init(){
    	h=Constants.getScreenHeight(this);
        w=Constants.getScreenWidth(this);
    	tdlist=new ArrayList<TestGsList>();
    }
    /**
     * 数据刷新
     */
    void getData(){
    	// mCurPage and mPageSize become params[0] and params[1] in doInBackground, sent as page
    	// and pageSize.
    	DataAsyncTask asyncTask = new DataAsyncTask();
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurPage,mPageSize);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Every resume starts again from page 1 with an empty list, so coming back from the detail
    	// screen reloads the list instead of appending the same entries again.
    	mCurPage=1;
    	tdlist.clear();
    	getData();
    	// Runs at once, while the task is still fetching, so the emptied list shows until setData
    	// fills it.
    	tdAdapter.notifyDataSetChanged();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kdzl);
		// init must run before findView, because findView hands tdlist to the adapter and sizes
		// views from w and h.
		init();
		findView();
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		kdzllist=(ListView)findViewById(R.id.lv_kdzl);
		txtkdzl=(TextView)findViewById(R.id.txtkdzl);
		btngs=(Button)findViewById(R.id.button_1);
		btnyl=(Button)findViewById(R.id.button_2);
		bgImage=(TextView)findViewById(R.id.bg_img);
		rel_ly=(RelativeLayout)findViewById(R.id.rel_ly);
		// The two-button toggle (rel_ly) is shown only for subject "30"; every other subject shows
		// the plain title txtkdzl.
		if (Constants.SUBJECTID.equals("30")) {
			rel_ly.setVisibility(View.VISIBLE);
			txtkdzl.setVisibility(View.GONE);
		}else {
			rel_ly.setVisibility(View.GONE);
			txtkdzl.setVisibility(View.VISIBLE);
		}
		// Example on a 720x1280 screen: rel_ly is 360 wide and 71 high (1280/18 with integer
		// division), and its top margin is 3*720/320 = 6.
		RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(w/2, h/18);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp2.topMargin=3*w/320;
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rel_ly.setLayoutParams(lp2);
		// bgImage is a quarter of the screen width, the same as each button, so it covers exactly
		// one of the two buttons.
		LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(w/4,h/18);
		bgImage.setLayoutParams(lp3);
		btngs.setWidth(w/4);
		btngs.setHeight(h/16);
		btnyl.setWidth(w/4);
		btnyl.setHeight(h/16);

		btngs.setOnClickListener(this);
		btnyl.setOnClickListener(this);
		kdzllist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent dialogIntent = new Intent();
				// position indexes tdlist directly, which works because the adapter is built on
				// this same list.
				dialogIntent.putExtra("formula_id", tdlist.get(position).getFormula_id());
				dialogIntent.putExtra("subject_id", tdlist.get(position).getSubject_id());
				dialogIntent.setClass(TestDataActivity.this, TestDelActivity.class);
				startActivityForResult(dialogIntent, 0);
			}
		});
		tdAdapter = new TestDataAdapter(this, this, tdlist);
		kdzllist.setAdapter(tdAdapter);
		kdzllist.setOnScrollListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.button_1:
			type="1";
			mCurPage=1;
        	tdlist.clear();
        	getData();
        	tdAdapter.notifyDataSetChanged();
			// Slides the highlight from wherever it is back to 0, under button_1.
			MoveBg.moveFrontBg(bgImage, startLeft, 0, 0, 0);
			bgImage.setBackgroundResource(R.drawable.yjf_zlhuanganniu);
			startLeft = 0;
			break;
		case R.id.button_2:
			type="2";
			mCurPage=1;
        	tdlist.clear();
        	getData();
        	tdAdapter.notifyDataSetChanged();
        	// Slides the highlight to one bgImage width, under button_2. startLeft records that
        	// point so the next move starts from there.
        	MoveBg.moveFrontBg(bgImage,startLeft,bgImage.getWidth(),0,0);
			bgImage.setBackgroundResource(R.drawable.yjf_zlhuanganniuzhuan);
			startLeft = bgImage.getWidth();
			break;
		}
	}
	private void setData(JSONArray ja) {
		if (ja != null || ja.length() > 0) {
				    // Appends the new page after the entries already shown, then raises mCurPage
				    // so the next bottom-of-list fetch asks for the following page.
				    tdlist.addAll(TestGsList.fromJSONArray(ja));
					int count = tdlist.size();
					Log.e("VolumeExercise", TestGsList.fromJSONArray(ja)
							.toString());
					Log.e("查询结果条数：", String.valueOf(count));
					mCurPage++;
			}
			tdAdapter.tdlist=tdlist;
			tdAdapter.notifyDataSetChanged();
	}
	/**
	 * Shows a loading dialog the user cannot cancel while the request runs, and dismisses it in
	 * onPostExecute on the UI thread before parsing.
	 */
	class DataAsyncTask extends AsyncTask<Integer, Integer, String> {

		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(TestDataActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("subject_id", Constants.SUBJECTID);
			map.put("formula_type_id",type);
			map.put("page",String.valueOf(params[0]));
			map.put("pageSize",String.valueOf(params[1]));
			return HttpRequest.doGet(Constants.API_GSLIST, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null && !"".equals(result)) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					String status = jo.getString("status");
					JSONArray data = jo.getJSONArray("data");
					// Status "200" passes data to setData. Any other status takes the msg of the
					// first data element, swaps the no-data text for a friendlier one, and shows
					// it.
					if (status.equals("200")) {
						setData(data);
					} else{
						String str = ((JSONObject)data.get(0)).getString("msg");
						if(str.equals("无数据"))str = "没有数据啦！";
						makeToast(str);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty response only shows a toast; the list stays as it was.
				makeToast("没有满足条件的数据！");
			}
		}
	}

	/**
	 * ListView滚动到底部自动加载更多数据，设置此方法
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped with the last row visible. For example, with 10
		// rows loaded, the last visible position must be 9.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// 当前页等于总页数的不允许加载
				if (mPageTotal !=mCurPage)
					{                           
					DataAsyncTask asyncTask = new DataAsyncTask();
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mCurPage,mPageSize);
					}
				}
		}
	}
	/**
	 * Left empty, because loading more depends only on the scroll state.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
