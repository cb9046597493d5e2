/*
 * Shows a paged list of whole-exam exercises fetched from the server, and requests the next page
 * when the user stops scrolling with the last row visible. onResume resets the page counter and
 * empties the list, then starts DataAsyncTask. That task sends the token, subject id, page and
 * page size, reads data.list and data.pageCount from the reply, and hands the rows to setData.
 * setData appends them to the list the adapter shows and advances mCurPage. findView must have
 * built the adapter before onResume calls notifyDataSetChanged on it.
 */
package com.fennovo.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.VolumeExercise;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.ui.adapter.VolumeExerciseAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolumeExerciseActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {

    Button btn_back;
    /**
     * Rows from every loaded page accumulate here. The adapter is built over this list and pointed
     * at it again after each page; onResume empties it.
     */
    ArrayList<VolumeExercise> mVolumeExercises = null;
    ListView volumes;
    VolumeExerciseAdapter volumeAdapter = null;
    /**
     * Zero-based index of the next page to request. setData increments it only when a page brings
     * at least one row.
     */
    int mCurPage = 0;
    int mPageSize = 10;
    /**
     * Page count from data.pageCount in the latest reply. It stays 0 until the first reply is
     * parsed.
     */
    int mPageTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zjlx);
        // init must run before findView so the adapter receives a non-null list.
        init();
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from page 0, so rows never appear twice after returning to this
        // screen.
        this.mCurPage = 0;
        this.mVolumeExercises.clear();
        getData();
        // Notifying here makes the emptied list show at once, before the request returns.
        volumeAdapter.notifyDataSetChanged();
    }

    void init() {
        mVolumeExercises = new ArrayList<VolumeExercise>();
    }

    void getData() {
        DataAsyncTask asyncTask = new DataAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[] { mCurPage, mPageSize });
    }

    private void findView() {
        this.btn_back = (Button) this.findViewById(R.id.btn_back);
        this.volumes = (ListView) this.findViewById(R.id.lv_zjlx);
        this.btn_back.setOnClickListener(this);
        this.volumeAdapter = new VolumeExerciseAdapter(this, mVolumeExercises,
                VolumeExerciseActivity.this);
        this.volumes.setAdapter(volumeAdapter);
        this.volumes.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        YJFApp.am.exitActivity(this);
    }

    private void setData(JSONArray ja) {
        if (ja != null && ja.length() > 0) {
            mVolumeExercises.addAll(VolumeExercise.fromJSONArray(ja));
            Log.e("VolumeExercise", VolumeExercise.fromJSONArray(ja).toString());
            // Example: with page size 10, page 0 returning 10 rows moves mCurPage to 1. An empty
            // page leaves it unchanged, so the next scroll asks for the same page again.
            mCurPage++;
        } 
        volumeAdapter.mList = mVolumeExercises;
        volumeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Loading is triggered only once scrolling has stopped and the final row is on screen,
            // not on every scroll step.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 下拉到空闲是，且最后一个item等于数据加载
                if (mPageTotal != mCurPage) {
                    // Example: with pageCount 3, pages 1 and 2 are fetched after page 0. mCurPage
                    // then reaches 3, equals the total, and no further request is made.
                    DataAsyncTask asyncTask = new DataAsyncTask();
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[] { mCurPage, mPageSize });
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    class DataAsyncTask extends AsyncTask<Integer, Integer, String> {

        AnimDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input while each page loads, including
            // scroll-triggered ones.
            dialog = new AnimDialog(VolumeExerciseActivity.this, R.style.Dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", PreferenceUtils.getString(
                    VolumeExerciseActivity.this, "TOKEN", ""));
            map.put("subjectId", Constants.SUBJECTID);
            // params[0] is the page index and params[1] the page size, in the order getData and
            // onScrollStateChanged pass them.
            map.put("page", String.valueOf(params[0]));
            map.put("pageSize", String.valueOf(params[1]));
            return HttpRequest.doGet(Constants.API_FULL_EXAMEXERCISE, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            JSONArray ja;
            // A null or empty reply counts as a network failure and shows a toast. Unparsable JSON
            // is only printed, so the list stays as it was.
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject data = new JSONObject(result)
                            .getJSONObject("data");
                    ja = data.getJSONArray("list");                    
                    mPageTotal = data.optInt("pageCount");                
                    setData(ja);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.network_error,
                        Toast.LENGTH_LONG).show();
            }

        }
    }

}
