/*
 * Shows one formula's detail: a title, a praise count and an HTML body in a WebView. The
 * formula_id and subject_id come from the launching intent. In onCreate, findView reads the
 * extras, then getData starts a DataAsyncTask, whose result fills tddlist and calls init to fill
 * the views from its first entry. The prev and next buttons start this same activity with the
 * neighbouring formula id and finish the current one, using a sliding transition. When praise is
 * "true", the praise button sends the id through ZanAsyncTask and shows the new count on success.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.TestGsDetail;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公式专练详情页
 */
public class TestDelActivity extends BaseActivity implements View.OnClickListener {
	WebView webviewkdzl;
    Button btn_back,btn_bottom_prev,btn_bottom_next;
    ImageView btn_bottom_check_parser;
    TextView textzan,kdzltitle;
    Toast lastToast;
    /**
     * The server's praise flag, kept as "true" or "false". While it is "true", tapping the praise
     * button sends a request.
     */
    String praise="false";
    /**
     * id and subject_id are filled from the intent extras in findView and stay "" when there are
     * no extras.
     */
    String id="";
    String subject_id="";
    /**
     * Neighbour ids from the detail. A prev of "0" or "" means there is no previous entry, and a
     * next of "-1" or "" means there is no next entry.
     */
    String prev="";
    String  next="";
    /**
     * msg and num hold the message and the new count from the last praise response.
     */
    String msg="";
    String num="";

	List<TestGsDetail> tddlist=new ArrayList<TestGsDetail>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kdzldel);
		findView();
		getData();
	}
	 @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	    /**
	     * 数据刷新
	     */
	    void getData(){
	    	DataAsyncTask asyncTask = new DataAsyncTask();
			// Must run after findView, since it sends subject_id and id, which findView reads from
			// the extras.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subject_id,id);
		}
	private void findView() {
		Bundle bd=this.getIntent().getExtras();
		if(bd!=null){
		 id=bd.getString("formula_id");
		 subject_id=bd.getString("subject_id");
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_bottom_prev=(Button)findViewById(R.id.btn_bottom_prev);
		btn_bottom_next=(Button)findViewById(R.id.btn_bottom_next);
		btn_bottom_check_parser=(ImageView)findViewById(R.id.btn_bottom_check_parser);
		webviewkdzl=(WebView)findViewById(R.id.webviewkdzl);
		webviewkdzl.setHorizontalScrollBarEnabled(false);//水平不显示 
		webviewkdzl.setVerticalScrollBarEnabled(false); //垂直不显示  
		webviewkdzl.getSettings().setDefaultTextEncodingName("utf-8");
		kdzltitle=(TextView)findViewById(R.id.kdzltitle);
		textzan=(TextView)findViewById(R.id.textzan);
		btn_back.setOnClickListener(this);
		btn_bottom_prev.setOnClickListener(this);
		btn_bottom_next.setOnClickListener(this);
		btn_bottom_check_parser.setOnClickListener(this); 
	}
	@SuppressLint("ResourceAsColor")
	void init(){
		  // Only the first detail entry is used to fill the title, the count, the neighbour ids
		  // and the body.
		  if(tddlist!=null&&tddlist.size()>0){
				kdzltitle.setText(tddlist.get(0).getName());
				textzan.setText(tddlist.get(0).getPraise_num());
				praise=tddlist.get(0).getPraise();
				prev=tddlist.get(0).getPre_formula_id();
				next=tddlist.get(0).getNext_formula_id();
				// Normalises the flag: any value other than exactly "true" becomes "false".
				if(praise.equals("true")){
					praise="true";
				}else{
					praise="false";
				}	
				 String html=tddlist.get(0).getHtml();
				 if(html!=null&&!html.equals("")){
					 String strDefaultEncode=""; 
					try {
						// Encodes with the platform default charset and decodes as UTF-8. Where
						// the default is UTF-8, as on Android, the text comes back unchanged.
						strDefaultEncode = new String(html.getBytes(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					 // The charset is declared inside the MIME type, so the encoding argument is
					 // left null.
					 webviewkdzl.loadData(strDefaultEncode,"text/html; charset=utf-8",null);
			   }	
		  }
	}
	/**
	 * Reads an asset line by line and joins the lines with no separator, so line breaks are
	 * dropped ("a\nb" becomes "ab"). Returns "" if the asset cannot be opened or read.
	 */
	public String showAssetFile(Context context, String filename) {
		try {
			InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(filename));

			BufferedReader br = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			String str = null;

			while((str = br.readLine()) != null) {
				sb.append(str);
			}

			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	@Override
	public void onClick(View v) {
		// Built before the switch but used only by the prev and next branches.
		Intent dialogIntent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_bottom_prev:
			if(prev.equals("0")||prev.equals("")){
				// Disables the button and gives it the disabled background, so it stays off for
				// the life of this screen.
				setViewStatus(btn_bottom_prev, false);
				makeToast("没有上一条了！");
			}else{
				dialogIntent.putExtra("formula_id", prev);
				dialogIntent.putExtra("subject_id", subject_id);
				dialogIntent.setClass(TestDelActivity.this, TestDelActivity.class);
				startActivityForResult(dialogIntent, 0);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				// Finishing after starting the neighbour keeps a single detail screen on the back
				// stack, however many steps are taken.
				finish();
			}
			break;
		case R.id.btn_bottom_next:
			if(next.equals("-1")||next.equals("")){
				setViewStatus(btn_bottom_next, false);
				makeToast("已经是最后一个考点！");
			}else{
				dialogIntent.putExtra("formula_id",next);
				dialogIntent.putExtra("subject_id", subject_id);
				dialogIntent.setClass(TestDelActivity.this, TestDelActivity.class);
				startActivityForResult(dialogIntent, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
			}
			break;
		case R.id.btn_bottom_check_parser:
			if(praise.equals("true")){
				ZanAsyncTask asyncTask = new ZanAsyncTask();
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
			}else{
				// Reached whenever the flag is not "true".
				makeToast("您已经赞过了！");
			}
			break;
 	   }
	}
	private void setData(JSONArray ja) {
		if (ja != null || ja.length() > 0) {
				   tddlist.addAll(TestGsDetail.fromJSONArray(ja));
				   Log.e("VolumeExercise", TestGsDetail.fromJSONArray(ja).toString());
					  init();
			}
	}
	@Override
	public void makeToast(String msg) {
		if (lastToast != null) {
			lastToast.cancel();
		}
		lastToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		lastToast.show();
	}
	/**
	 * Sets enabled and clickable from status and always applies the disabled background colour;
	 * every call in this class passes false.
	 */
	protected void setViewStatus(View v, boolean status) {
		v.setEnabled(status);
		v.setClickable(status);
		v.setBackgroundResource(R.color.choose_background_color_disabled);
	  }
	class DataAsyncTask extends AsyncTask<String, String, String> {

		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(TestDelActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The saved login token is sent with the request, or "" if none is stored.
			map.put("token", PreferenceUtils.getString(TestDelActivity.this, "TOKEN", ""));
			map.put("subject_id",String.valueOf(params[0]));
			map.put("formula_id",String.valueOf(params[1]));
			return HttpRequest.doGet(Constants.API_GSDEL, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null && !"".equals(result)) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					JSONArray data = jo.getJSONArray("data");
					// The data array goes straight to setData, which appends it to tddlist and
					// calls init to fill the views.
					setData(data);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty response is treated as no network connection.
				makeToast("未连接网络，请检查连接状态！");
			}
		}
	}

	/**
	 * Sends the formula id with the token to the praise endpoint and reports the result from the
	 * first element of the returned data array.
	 */
	class ZanAsyncTask extends AsyncTask<String, String, String> {

		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(TestDelActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtils.getString(TestDelActivity.this, "TOKEN", ""));
			map.put("id",String.valueOf(params[0]));
			return HttpRequest.doGet(Constants.API_ZANTSSTDATADEL, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null && !"".equals(result)) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					JSONArray data = jo.getJSONArray("data");
					JSONObject  jo2=(JSONObject) data.get(0);
					 msg=jo2.getString("msg");
					 num=jo2.getString("num_praised");
					// The count is updated only when the message is exactly the praise-success
					// text and num is not empty. The message is shown as a toast either way.
					if(msg!=null && msg.equals("点赞成功")){
						if(num!=null && !num.equals("")){
							textzan.setText(num);
						}
						makeToast(msg);
					}else{
						makeToast(msg);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				makeToast("未连接网络，请检查连接状态！");
			}
		}
	}
	
}
