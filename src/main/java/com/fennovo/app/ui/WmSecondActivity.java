/*
 * Hosts a WebView page and exposes a JavaScript bridge named "contact" that lets the page pick
 * photos, post notes and help requests, share the app, and download and work through offline exam
 * questions. The page calls ContactPlugin methods, which start other activities, launch the
 * AsyncTasks below or fill shared fields such as images, delete, imageid and didkeypointid that
 * the later steps read. Results come back through onActivityResult, keyed by request code, and
 * through broadcasts, and are handed back to the page with javascript: URLs. Offline data is
 * stored per Constants.SUBJECTID through WmReadWriteList, so the subject chosen in the side drawer
 * decides which files every later step reads and writes.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.bean.WmOfflineAnswers;
import com.fennovo.app.bean.WmOfflineBean;
import com.fennovo.app.bean.WmOfflineKeyPointListBean;
import com.fennovo.app.bean.WmOfflinePostAnswers;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.util.SNSLogin;
import com.fennovo.app.util.Shared;
import com.fennovo.app.util.WmReadWriteList;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级页面
 * 
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak",
		"SimpleDateFormat" })
public class WmSecondActivity extends WmBaseActivity {
	// Page address from the "url" extra; loaded in init only when it is non-empty.
	private String url = "";

	// Question the note belongs to, taken from the extras on a note page and sent by
	// addNotesAsyncTask as question_id.
	private String questionid = "";
	// Picture paths from the page, filled by sendNotes or sendHelp on the UI thread and read by
	// the upload tasks in the background.
	private List<String> images = null;
	// Server image entries to remove when a note is edited; sendNotes sets it and
	// addNotesAsyncTask sends each one as "delete[]".
	private String[] delete = null;
	// Set before the camera starts so onActivityResult can check the captured file, and kept
	// across recreation by onSaveInstanceState.
	private String fileFullName;// 拍照图片路径
	private Context context;
	private SNSLogin snsLogin = new SNSLogin(true);
	private Handler handler;
	// Page-side image slot that a picked photo belongs to, echoed back to setphoto together with
	// the path.
	private String imageid = "";
	// Channel picked in the share dialog; MyBroadcastReceiver later sends it to the points
	// request.
	private String sharetype;
	private BroadcastReceiver mBroadcastReceiver;
	// Key point whose answers offReportAsyncTask is posting; its files are deleted after a
	// successful upload, and then it is reset to "".
	private String didkeypointid = "";
	// Kept as a field so onNewIntent can reach the Weibo share API that the share flow stores on
	// it.
	private ContactPlugin contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		createNavMenu();
		init();
		context = this;
		if (savedInstanceState != null) {// 拍照时页面被重建，取回图片路径
			fileFullName = savedInstanceState.getString("fileFullName");
			imageid = savedInstanceState.getString("imageid");
		}
		// Message 1 starts the Weibo SNS login on the main thread; other message codes are
		// ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					snsLogin.SNSWBLogin(WmSecondActivity.this);
					break;
				}
			}
		};
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// Scrollbars hidden, UTF-8 default encoding and JavaScript on, because the page drives
		// everything through the "contact" bridge.
		secondweb = (WebView) findViewById(R.id.secondweb);
		secondweb.setHorizontalScrollBarEnabled(false);// 水平
		secondweb.setVerticalScrollBarEnabled(false);// 垂直
		secondweb.getSettings().setDefaultTextEncodingName("utf-8");
		secondweb.getSettings().setJavaScriptEnabled(true);
		secondweb.setSaveEnabled(false);
		secondweb.addJavascriptInterface(contact = new ContactPlugin(), "contact");
		secondweb.setWebViewClient(new WmWebViewClient());

		Bundle bd = this.getIntent().getExtras();
		if (null != bd) {
			url = bd.getString("url");
			// The "offlist" extra marks the offline key point list page, the only one that also
			// listens for GET_REPORTJF.
			off = bd.getString("offlist");
			// Shares send GET_SHAREJF: listened for on every page, GET_REPORTJF on the offline list.
			IntentFilter intentFilter = new IntentFilter("GET_SHAREJF");
			if (off != null && off.equals("offlist")) {
				intentFilter.addAction("GET_REPORTJF");
			}
			mBroadcastReceiver = new MyBroadcastReceiver();
			// The receiver is registered only when the intent carries extras, which is why
			// onDestroy checks it for null; senders must hold Constants.BROADCAST_PERMISSION.
			registerReceiver(mBroadcastReceiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
			// 笔记页面
			String noteflag = bd.getString("noteflag");
			// A non-empty noteflag makes this a note page: "change" means edit with the passed
			// text and images, any other value means a new note.
			if (null != noteflag && !noteflag.equals("")) {
				questionid = bd.getString("questionid");
				neirong = bd.getString("context");
				imagepath = bd.getString("imagepath");
				if (noteflag.equals("change")) {
					edit = true;
				} else {
					edit = false;
				}
			}

		}
		if (null != url && !url.equals(""))
			secondweb.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may cause this activity to be recreated; without these two values the
		// result in onActivityResult would have no path to check.
		outState.putString("fileFullName", fileFullName);
		outState.putString("imageid", imageid);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// api is set only after a Weibo share has begun, so other intents arriving here are
		// ignored.
		if (contact.api != null) {
			contact.api.handleWeiboResponse(intent, contact);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照返回
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The camera writes to the EXTRA_OUTPUT path set in takePhoto, so RESULT_OK with no
			// file there means no picture was taken.
			File file = new File(fileFullName);
			if (!file.exists()) {
				makeToast("您还没有拍照！");
				return;
			}
			secondweb.loadUrl("javascript:setphoto('" + fileFullName + "','"
					+ imageid + "')");
		}

		// 相册返回
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// Cleared first so a failed lookup cannot fall back to an earlier camera path.
			fileFullName = "";
			Uri originalUri = data.getData(); // 获得图片的uri
			String[] proj = { MediaStore.Images.Media.DATA };
			// 查询图片的文件路径
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			if (cursor != null) {
				// 获得图片路径列的索引值
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				fileFullName = cursor.getString(column_index);
				// When the DATA column is empty, the Uri path is used; when the query returns no
				// cursor, the whole Uri string is used.
				if (fileFullName == null || fileFullName.equals("")) {
					fileFullName = originalUri.getPath();
				}
			} else {
				fileFullName = String.valueOf(originalUri);
			}
			if (fileFullName == null || fileFullName.equals("")) {
				makeToast("图片无效请从新选择！");
				return;
			}
			secondweb.loadUrl("javascript:setphoto('" + fileFullName + "','"
					+ imageid + "')");
			// Reset after handing the path to the page, so a later result cannot reuse it.
			fileFullName = "";
		}

		// 添加笔记、编辑笔记
		if (requestCode == 10 && resultCode == 11) {
			// 11 is the result addNotesAsyncTask sets after a note is saved, so the list page
			// reloads to show it.
			secondweb.loadUrl("javascript:reLoad()");
		}

		// 离线做题
		if (requestCode == 13 && resultCode == 200) {
			if(dialog != null){
				dialog.dismiss();
			}
		    // Result 200 from the time picker opens a blocking dialog and hands the chosen time to
		    // the page's setOfflineTime.
		    dialog = new AnimDialog(this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
			String time = data.getExtras().getString("time");
			secondweb.loadUrl("javascript:setOfflineTime('" + time + "')");
		}
	}

	/**
	 * 随机生成分享内容
	 * 
	 * @return
	 */
	private CharSequence getRandomShareContent() {
		CharSequence[] contents = getResources().getTextArray(
				R.array.first_exit);
		// Rounds random*(n-1): with 5 entries, random*4 lies in [0,4) and rounds to 0..4, so the
		// first and last entries get half the chance of the middle ones.
		int pos = (int) Math.round(Math.random() * (contents.length - 1));
		return contents[pos];
	}

	/**
	 * 照相功能
	 */
	public void takePhoto(String filename) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(Intent.EXTRA_TITLE, "TakePhoto");
		String imagePathDir = "";
		// Uses the root of external storage when it is mounted, otherwise the system root
		// directory, each with a "webview_camera" folder under it.
		boolean isSDcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDcardExist) {
			// 如果外部储存可用
			imagePathDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			// 否则使用Rom
			imagePathDir = Environment.getRootDirectory().getAbsolutePath();
		}
		// 定义目录
		imagePathDir += "/" + "webview_camera";
		// 定义pic的文件对象
		File pic = new File(imagePathDir);
		// 如果用于存储的目录不存在，先创建目录
		if (!pic.exists()) {
			pic.mkdirs();
		}

		// 图片文件完整路径
		fileFullName = imagePathDir + "/" + filename;
		i.putExtra("mime_type", "image/jpeg");
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFullName)));
		// Request code 1 is the camera branch in onActivityResult.
		startActivityForResult(i, 1);
	}

	// 打开相册
	public void takeAlbum(String filename) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The filename argument is not used; the chosen image's path is resolved from the returned
		// Uri under request code 2.
		startActivityForResult(intent, 2);
	}

	// Builds one multipart form from params and posts it with 10-second connect and read timeouts.
	// It returns the response body for any status code, or "" when the client throws a protocol or
	// I/O error.
	public String sendHelpPost(List<NameValuePair> params, String uri)
			throws Exception {
		String result = "";
		HttpPost httpPost = new HttpPost(uri);
		try {
			MultipartEntity entity = new MultipartEntity();
			for (int index = 0; index < params.size(); index++) {
				String value = params.get(index).getValue();
				String pname = params.get(index).getName();
				// An "images" value of "1" sends an empty images[] part instead of a file;
				// addNotesAsyncTask uses it when there are no pictures.
				if (pname.equals("images")) {
					if(value.equals("1")){
						entity.addPart("images[]", new StringBody(""));
					}else{
					FileBody fileBody = new FileBody(new File(value));
					entity.addPart("images[]", fileBody);
					}
				} else if(pname.equals("delete")){
						// "none" likewise sends an empty delete[] part when nothing is to be
						// removed.
						if(value.equals("none")){
							entity.addPart("delete[]", new StringBody(""));
						}else{
							entity.addPart("delete[]", new StringBody(value));
						}
				}else{
					// Other fields with a null value are left out, so a null help description
					// sends no description part.
					if (value != null) {
						// Only description is given an explicit UTF-8 charset, so non-ASCII note
						// text is encoded correctly.
						if (pname.equals("description")) {
							entity.addPart("description", new StringBody(value,
									Charset.forName("utf-8")));
						} else {
							entity.addPart(pname, new StringBody(value));
						}
					}
				}
			}
			httpPost.setEntity(entity);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("上传多张图片result:" + result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// Turns the downloaded key point JSON into the toast text. With status "200" it builds a
	// WmOfflineBean for each question, stores them through saveData and, on success, reports the
	// download with keyUpAsyncTask. Any other status returns the server's data string, and a reply
	// with no status gives a fixed error message.
	private String analysisOfflineData(String res) throws Exception {
		List<WmOfflineBean> offlist = new ArrayList<WmOfflineBean>();
		String did = "0";
		JSONObject job = new JSONObject(res);
		String msg;
		String status = "";
		if (job.has("status")) {
			status = job.getString("status");
			if (!status.equals("200")) {
				msg = job.getString("data");
			} else {
				msg = job.getString("data");
				JSONObject jobject = new JSONObject(msg);
				String keypointid = jobject.getString("key_point_id");
				String keypointname = jobject.getString("key_point_name");
				String answerid = jobject.getString("exam_answer_id");
				String subjectid = jobject.getString("subject_id");
				String count = jobject.getString("count");

				JSONArray jarrayData = jobject.getJSONArray("question_data");
				if (null != jarrayData) {
					for (int i = 0; i < jarrayData.length(); i++) {
						JSONObject object = (JSONObject) jarrayData.get(i);
						String questionid = object.getString("question_id");
						String questiontype = object.getString("question_type");
						String rightanswer = object.getString("correct_answer");
						String content = object.getString("data");
						// The bean index is the question's position in the array as a string ("0",
						// "1", ...), and the trailing field is always "0".
						WmOfflineBean amb = new WmOfflineBean(String.valueOf(i),
								Constants.ID, subjectid, keypointid,
								questiontype, questionid, rightanswer, count,
								answerid, keypointname, content, did);
						offlist.add(amb);
					}
				}
				// An empty question_data array makes saveData return false, so it ends in the
				// generic failure message rather than a key point name.
				if (!saveData(offlist)) {
					if (null != offlist && offlist.size() > 0) {
						msg = "考点：'" + offlist.get(0).getKeypointname()
								+ "'存储失败!";
					} else {
						msg = "数据存储失败";
					}
				} else {
					msg = "考点：'" + offlist.get(0).getKeypointname()
							+ "'下载成功！";
					keyUpAsyncTask kat = new keyUpAsyncTask();
					kat.execute(offlist.get(0).getAnswerid(), offlist.get(0)
							.getKeypointid());
				}

			}
		} else {
			msg = "数据返回错误";
		}

		return msg;
	}

	// Writes the question list, then adds a key point entry to the subject's list file. It returns
	// true only when every write and delete succeeds; an empty or null list returns false with
	// nothing written.
	public boolean saveData(List<WmOfflineBean> offlist) {
		boolean success = false;
		if (null != offlist && offlist.size() > 0) {
			WmReadWriteList rw = new WmReadWriteList(context);
			if (!rw.writeToFile(offlist)) {
				success = false;
			} else {
				success = true;
				String keyname = offlist.get(0).getKeypointname();
				String keyid = offlist.get(0).getKeypointid();
				List<WmOfflineKeyPointListBean> offkeypoints = null;
				offkeypoints = new ArrayList<WmOfflineKeyPointListBean>();
				// Passing empty key point and type reads the subject's key point list rather than
				// a question file.
				offkeypoints = (List<WmOfflineKeyPointListBean>) rw
						.getDataFromSD(Constants.SUBJECTID, "", "");

				WmOfflineKeyPointListBean kpl = new WmOfflineKeyPointListBean();

				if (null != offkeypoints && offkeypoints.size() > 0) {
					// The new entry's index is one past the current count; with 3 stored entries
					// it becomes "4". Its position starts at 0 and its state is "1".
					kpl.setIndex(String.valueOf(offkeypoints.size() + 1));
					kpl.setKeypointid(keyid);
					kpl.setKeypointname(keyname);
					kpl.setPosition(0);
					kpl.setState("1");
					offkeypoints.add(kpl);
					// The old list file is deleted before the longer list is written in its place.
					if (!rw.deleteFile(Constants.SUBJECTID, "", "")) {
						success = false;
						return success;
					}
					if (!rw.writeToFileKeyPoint(offkeypoints)) {
						success = false;
						return success;
					}
					success = true;
				} else {
					List<WmOfflineKeyPointListBean> newkeypoints = new ArrayList<WmOfflineKeyPointListBean>();
					kpl.setIndex("1");
					kpl.setKeypointid(keyid);
					kpl.setKeypointname(keyname);
					kpl.setPosition(0);
					kpl.setState("1");
					newkeypoints.add(kpl);
					if (!rw.writeToFileKeyPoint(newkeypoints)) {
						success = false;
						return success;
					}
					success = true;
				}

			}
		}
		return success;
	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key event is consumed, so the activity never closes by itself here; only the
		// first ACTION_DOWN asks the page through setInfoUrl.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				secondweb.loadUrl("javascript:setInfoUrl()");
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 监听左侧点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		slidingDrawer.animateClose();// 关闭抽屉
		switch (position) {
		case 0:
			txt_subject.setText("数学");
			// Sets the app-wide subject id that all offline files and server requests are keyed
			// on.
			Constants.SUBJECTID = "27";
			break;
		case 1:
			txt_subject.setText("物理");
			Constants.SUBJECTID = "31";
			break;
		case 2:
			txt_subject.setText("化学");
			Constants.SUBJECTID = "30";
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only non-null when init found extras and registered it.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (secondweb != null) {
			// Child views are removed before destroy() so that the WebView is fully torn down.
			secondweb.removeAllViews();
			secondweb.destroy();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public int getViewId() {
		return R.layout.wm_second;
	}

	@Override
	public String getPageTitle() {
		return "";
	}

	// Posts a help request. The params are subject, type and description, the pictures come from
	// the images field, and a progress dialog stays up until onPostExecute.
	public class HelpAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(WmSecondActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
			makeToast("正在发送请求，请稍后！");
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("userId", Constants.ID));
			par.add(new BasicNameValuePair("subjectId", params[0]));
			par.add(new BasicNameValuePair("type", params[1]));
			par.add(new BasicNameValuePair("description", params[2]));

			if (null != images && images.size() > 0) {
				for (int i = 0; i < images.size(); i++) {
					// The first seven characters of each picture entry are dropped before it is
					// used as a file path.
					String path = images.get(i).substring(7);
					par.add(new BasicNameValuePair("images", path));
				}
			}

			String s = "";
			try {
				s = sendHelpPost(par, Constants.API_HELP_SEND);
				if (null != images && images.size() > 0) {
					WmReadWriteList rw = new WmReadWriteList(context);
					String pth = images.get(0).substring(7);
					int length = pth.length();
					// Removes the last 28 characters of the first path to get the folder to delete
					// after upload; a 40-character path leaves its first 12.
					pth = pth.substring(0, length - 28);
					rw.delFolder(pth);
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = "";
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}

			try {
				JSONObject jo = new JSONObject(result);
				// popoutOnlineError gives the status: HTTP 200 opens the help list for this user
				// and 3 shows a payment failure. An empty result throws JSONException, which is
				// caught, so no toast is shown.
				int status = HttpRequest.popoutOnlineError(context, jo);
				if (status == HttpURLConnection.HTTP_OK) {
					makeToast("发送成功！");
					secondweb.loadUrl(Constants.API_HELP_LIST + "?"
							+ "userId=" + Constants.ID);
				} else if (status == 3) {
					makeToast("支付失败！");
				} else {
					makeToast("发送失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * WebView调用的JS接口
	 */
	private final class ContactPlugin implements SharedDialog.OnSelectedListener,IWeiboShareCallback{
	    /**
	     * Set by the share flow through setIWeiboShareAPI and used by onNewIntent to deliver Weibo
	     * replies.
	     */
	    private IWeiboShareAPI api;
		
		@JavascriptInterface
		public void closeDialog() {
			if(dialog != null){
				dialog.dismiss();
			}
		}
		@JavascriptInterface
		public void openDialog() {
			// Bridge methods run off the UI thread, so work on the dialog is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(dialog != null){
						dialog.dismiss();
					}
				    dialog = new AnimDialog(WmSecondActivity.this, R.style.Dialog);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}
		
		@JavascriptInterface
		public void goBack() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					secondweb.goBack();
				}
			});
		}
		
		@JavascriptInterface
		public void goMainPage() {
			Intent intent = new Intent();
			intent.setClass(WmSecondActivity.this, WmMainPageActivity.class);
			startActivity(intent);
			finish();
		}
		
		@JavascriptInterface
		public void goHelpPage() {
			Intent intent = new Intent();
			intent.setClass(WmSecondActivity.this, WmHelpActivity.class);
			startActivity(intent);
			finish();
		}
		
		
		@JavascriptInterface
		public void goDataPage() {
			Intent intent = new Intent();
			intent.setClass(WmSecondActivity.this, WmDataActivity.class);
			startActivity(intent);
			finish();
		}
		
		@JavascriptInterface
		public void exitPage() {
			if(dialog != null){
				dialog.dismiss();
			}
			Intent resultData = new Intent();
			resultData.setAction("GET_REPORTJF");
			resultData.putExtra("do_question", "1");
			// Tells receivers registered for GET_REPORTJF, which are the offline list pages, to
			// reload their key point list before this page closes.
			context.sendBroadcast(resultData, Constants.BROADCAST_PERMISSION);
			finish();
		}
		
		@JavascriptInterface
		public void clickAndroidPhotograph(String imgid) {
			if(imgid != null && !imgid.equals("")){
				imageid = imgid;
			}else{
				imageid = "";
			}
			// The "1" is appended as text, not added: a random value of 123.4 gives
			// "yjfimg123.41", then the dot is removed, giving "yjfimg12341.jpg".
			String name = "yjfimg"+(Math.random()*1000)+1+"";
			name = name.replace(".", "");
			name = name+".jpg";
			takePhoto(name);
		}
		
		@JavascriptInterface
		public void clickAndroidAlbum(String imgid) {
			if(imgid != null && !imgid.equals("")){
				imageid = imgid;
			}else{
				imageid = "";
			}
			String name = "yjfimg"+(Math.random()*1000)+1+"";
			name = name.replace(".", "");
			name = name+".jpg";
			takeAlbum(name);
		}

		
		
		// 数据页
		
		@JavascriptInterface
		public void keyPointList(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The download needs the network; without it the dialog is closed and the page
					// is not opened.
					if(!Constants.isNetworkAvailable(context)){
						if(dialog != null){
							dialog.dismiss();
						}
						makeToast("网络中断，无法下载离线试题！");
						return;
					}
					String url = Constants.API_DO_OFFLINE_SET 
							+"?"+"user_id="+Constants.ID+"&subject_id="+Constants.SUBJECTID+"&mac="+Constants.MAC;
					Intent intent = new Intent();  
		            intent.putExtra("url", url);  
		            intent.setClass(WmSecondActivity.this, WmSecondActivity.class);  
		            // Opens the download page in a new instance of this activity with request code
		            // 12.
		            startActivityForResult(intent,12);
            
				}
			});
		}
		
		//下载装订版笔记
		@JavascriptInterface
		public void downloadPrint(String mb_type){
			Intent intent = new Intent(context , DownloadPrintActivity.class);
			intent.putExtra("note_type", mb_type);
			startActivity(intent);
		}
		
		
		//跳转做题
				@JavascriptInterface
				public void getkeyPointQuestion(String keypointid,String questionflag){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							List<WmOfflineBean> offlist;
							if(dialog != null){
								dialog.dismiss();
							}
							dialog = new AnimDialog(context, R.style.Dialog);
							dialog.setCancelable(false);
							dialog.show();
							WmReadWriteList rw = new WmReadWriteList(context);
							if(Constants.CUROFFLIST != null && Constants.CUROFFLIST.size() > 0){
								Constants.CUROFFLIST.clear();
							}
					
							// questionflag must be "1", "2" or "3"; a non-numeric value throws
							// NumberFormatException on the UI thread, and other numbers only leave
							// the dialog showing.
							switch (Integer.valueOf(questionflag)) {
							case 1: //从头做
						
								// Starting from scratch resets the shared question cursor to 0
								// before the stored questions are handed to the next activity
								// through the static CUROFFLIST.
								Constants.ORDER = 0;
								offlist = (List<WmOfflineBean>)rw.getDataFromSD(Constants.SUBJECTID, keypointid, "");
								Intent intent = new Intent();  
								Constants.CUROFFLIST = offlist;
					      intent.setClass(WmSecondActivity.this, WmThirdActivity.class);
					      startActivityForResult(intent,14);
			      
			      
					      if(dialog != null){
									dialog.dismiss();
								}
								break;
							case 2://接着做
						
								List<WmOfflineKeyPointListBean> styleslist = (List<WmOfflineKeyPointListBean>)rw.getDataFromSD(Constants.SUBJECTID, "", "");
								if(styleslist != null){
									for (int i = 0; i < styleslist.size(); i++) {
										String id = styleslist.get(i).getKeypointid();
										if(keypointid.equals(id)){
											// Continuing resumes from the position saved for this
											// key point; if no entry matches, ORDER keeps whatever
											// value it had.
											Constants.ORDER = styleslist.get(i).getPosition();
										}
									}
								}
						
								offlist = (List<WmOfflineBean>)rw.getDataFromSD(Constants.SUBJECTID, keypointid, "");
								Intent intent1 = new Intent();  
								Constants.CUROFFLIST = offlist;
						    intent1.setClass(WmSecondActivity.this, WmThirdActivity.class);
				    
						    startActivityForResult(intent1,14);
						    if(dialog != null){
										dialog.dismiss();
									}
							break;
							case 3://报告
						
								if(!Constants.isNetworkAvailable(context)){
									if(dialog != null){
										dialog.dismiss();
									}
									makeToast("网络中断，请在网络通畅时查看报告！");
									return;
								}
								// Reads the stored answers and maps them to post beans; the whole
								// list goes up as one JSON string under the first answer's exam
								// answer id.
								List<WmOfflineAnswers> answerlist = (List<WmOfflineAnswers>)rw.getDataFromSD(Constants.SUBJECTID, keypointid, "answer");
								List<WmOfflinePostAnswers> palist = new ArrayList<WmOfflinePostAnswers>();
								WmOfflinePostAnswers pa = new WmOfflinePostAnswers();
								if(null != answerlist && answerlist.size() > 0){
									for(int i = 0;i < answerlist.size();i++){
										pa = new WmOfflinePostAnswers();
										pa.setEnd_time(answerlist.get(i).getEndtime());
										pa.setIs_correct(answerlist.get(i).getIscorrect());
										pa.setQuestion_id(answerlist.get(i).getQuestionid());
										pa.setRaw_answer(answerlist.get(i).getUseranswer());
										pa.setStart_time(answerlist.get(i).getBegintime());
										palist.add(pa); 
									}
									String data = rw.createJSONObjectPostAnswer(palist);
									// Saved so that offReportAsyncTask knows which key point's
									// files to delete once the server accepts the answers.
									didkeypointid = answerlist.get(0).getKeypointid(); 
									offReportAsyncTask reporttask = new offReportAsyncTask();
									reporttask.execute(answerlist.get(0).getAnswerid(),data);
								}else if(dialog != null){
									dialog.dismiss();
								}
								break;
							default:
								break;
							}
						}
					});
				}
		
		@JavascriptInterface
		public void saveOfflineData(String res){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg;
					try {
						// Parsing and file writes run on the UI thread, and any failure is shown
						// as a generic storage error.
						msg = analysisOfflineData(res);
					} catch (Exception e) {
						msg = "数据存储失败！";
						e.printStackTrace();
					}
					makeToast(msg);
			
				}
			});
		}
		
		@JavascriptInterface
		public void goNext(){
			Intent intent = new Intent(WmSecondActivity.this,
					OfflineTimePickerActivity.class);
			// Request code 13 leads to the branch that sends the chosen time back to the page.
			startActivityForResult(intent,13);
		}
		
		// 笔记功能
		
		/**
		 * 添加笔记
		 * 
		 * @param qId
		 */
		@JavascriptInterface
		public void addNotes(String qId) {
			String url = "file:///android_asset/add_notes.html";
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("questionid", qId);
			intent.putExtra("noteflag", "add");
			intent.setClass(WmSecondActivity.this, WmSecondActivity.class);
			// Opens the note editor as another instance of this activity; result 11 with request
			// 10 makes this page reload.
			startActivityForResult(intent, 10);
		}

		/**
		 * 修改笔记
		 * 
		 * @param context
		 * @param qId
		 */
		@JavascriptInterface
		public void changeNotes(String context, String qId) {
			String url = "file:///android_asset/add_notes.html";
			// An empty or null JSON string does nothing, and a JSON object without description or
			// images returns without opening the editor.
			if (null != context && !context.equals("")) {
				String description, img;
				try {
					JSONObject jo = new JSONObject(context);
					description = jo.getString("description");
					img = jo.getString("images");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				String imagepath = "";
				// Turns a JSON-style list into comma-joined absolute URLs: ["/a.jpg","/b.jpg"]
				// becomes "/a.jpg,/b.jpg" and then API_HOST + "/a.jpg," + API_HOST + "/b.jpg".
				// "[]" has length 2 and gives "".
				if (img.length() > 2) {
					img = img.substring(1);
					img = img.substring(0, img.length() - 1);
					img = img.replace("\"", "");
					String[] split = img.split(",");
					for (int i = 0; i < split.length; i++) {
						if (i == split.length - 1) {
							imagepath = imagepath + Constants.API_HOST
									+ split[i];
						} else {
							imagepath = imagepath + Constants.API_HOST
									+ split[i] + ",";
						}
					}

				}
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("context", description);
				intent.putExtra("questionid", qId);
				intent.putExtra("noteflag", "change");
				intent.putExtra("imagepath", imagepath);
				intent.setClass(WmSecondActivity.this, WmSecondActivity.class);
				startActivityForResult(intent, 10);
			}
		}

		/**
		 * 提交新增笔记和编辑笔记
		 * 
		 * @param text
		 * @param pictures
		 * @param del
		 */
		@JavascriptInterface
		public void sendNotes(String text, String[] pictures, String[] del) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String content = text;
					// A note needs text or at least one picture; a null text is sent as "".
					if ((null != content && !content.equals(""))
							|| (null != pictures && pictures.length > 0)) {
						if (null == content) {
							content = "";
						}
						images = new ArrayList<String>();
						if (null != pictures) {
							for (int i = 0; i < pictures.length; i++) {
								images.add(pictures[i]);
							}
						}
						// The picture list and delete list go into fields because
						// addNotesAsyncTask reads them rather than taking them as arguments.
						delete = del;
						addNotesAsyncTask hat = new addNotesAsyncTask();
						hat.execute(questionid, content);
					} else {
						makeToast("请填写笔记！");
					}
				}
			});
		}

		/**
		 * 发送求助
		 * 
		 * @param subject
		 * @param type
		 * @param content
		 * @param pictures
		 */
		@JavascriptInterface
		public void sendHelp(String subject, String type, String content,
				String[] pictures) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Subject, type and at least one picture are required, checked in that order;
					// content may be null.
					if (null != subject && !subject.equals("")) {
						if (null != type && !type.equals("")) {
							if (null != pictures && pictures.length > 0) {
								images = new ArrayList<String>();
								for (int i = 0; i < pictures.length; i++) {
									images.add(pictures[i]);
								}
								HelpAsyncTask hat = new HelpAsyncTask();
								hat.execute(subject, type, content);
							} else {
								makeToast("请选择图片！");
							}
						} else {
							makeToast("请选择类型！");
						}
					} else {
						makeToast("请选择科目！");
					}
				}
			});
		}

		// 打开分享页面
		@JavascriptInterface
		public void share() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SharedDialog sharedDialog = new SharedDialog(context,
							R.style.Dialog);
					sharedDialog.show();
					// The listener is set after show(); onSelected on this plugin handles the
					// chosen channel.
					sharedDialog.setSelectedListener(ContactPlugin.this);
				}
			});
		}

		/**
		 * 弹出对话框选择事件
		 */
		@Override
		public void onSelected(int position) {
			Shared shared = new Shared(context,
					UMServiceFactory.getUMSocialService("com.umeng.share"));
			String content = getRandomShareContent().toString();
			// Positions 0 to 3 are WeChat friends circle, QQ, QZone and Sina Weibo; sharetype
			// records the choice for the later points request.
			switch (position) {
			case 0:
				sharetype = "friendcircle";
				shared.shareWXFriends(content, "高考易加分",
						"http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
						new UMImage(context, R.drawable.ic_launcher_bg));
				break;
			case 1:
				sharetype = "qq";
				shared.shareQQ(content, "高考易加分",
						"http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
						new UMImage(context, R.drawable.ic_launcher_bg));
				break;
			case 2:
				sharetype = "qzone";
				shared.shareQZone(content, "高考易加分",
						"http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
						new UMImage(context, R.drawable.ic_launcher_bg));
				break;
			case 3:
				sharetype = "sina";
				shared.shareSinaWeibo(
						content,
						"高考易加分",
						"http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
						new UMImage(context, R.drawable.ic_launcher_bg),this,null);
				break;
			}
		}
		
        /**
         * 新浪微博分享返回
         */
	  	@Override
	  	  public void onResponse(BaseResponse baseResp) {
	  	    Common.handleWeiboResponse(context,baseResp);
	  	  }
		
		@Override
		public IWeiboShareAPI getIWeiboShareAPI() {
			return api;
		}
		@Override
		public void setIWeiboShareAPI(IWeiboShareAPI api) {
			this.api = api;
		}
	}

	// Asks the server for share points with integral type "1", the channel in params[0] and the
	// user id, and shows the points awarded when the status is HTTP 200.
	class JifenAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("integralType", "1");
			map.put("shareType", params[0]);
			map.put("userId", Constants.ID);
			return HttpRequest.doGet(Constants.API_GETJF, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					int status = HttpRequest.popoutOnlineError(context, jo);
					if (status == HttpURLConnection.HTTP_OK) {
						String integral = jo.optJSONObject("data").getString(
								"integral");
						makeToast("辛苦了，先奖励" + integral + "积分！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 接收做题完成与分享积分的广播
	 * 
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A do_question of "1" comes from exitPage and refreshes the key point list; any other
			// broadcast is taken as a finished share and claims points for the current sharetype.
			if (intent.getAction().equals("GET_REPORTJF") || intent.getAction().equals("GET_SHAREJF")) {
				String do_question = intent.getStringExtra("do_question");
				if (do_question != null && do_question.equals("1")) {
					getOfflinekeyPointList();
				} else {
					JifenAsyncTask jfTask = new JifenAsyncTask();
					jfTask.execute(sharetype);
				}
			}
		}
	}

	// Saves a new or edited note from questionid, the description and the images and delete
	// fields, and sends the same multipart form as the help request to the notes endpoint.
	public class addNotesAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(WmSecondActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
			makeToast("正在发送请求，请稍后！");
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("user_id", Constants.ID));
			par.add(new BasicNameValuePair("subject_id", Constants.SUBJECTID));
			par.add(new BasicNameValuePair("question_id", params[0]));
			par.add(new BasicNameValuePair("description", params[1]));
			if (null != images && images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				String path = images.get(i).substring(7);
				par.add(new BasicNameValuePair("images", path));

			}}else{
				// "1" tells sendHelpPost to send an empty images[] part when there are no
				// pictures.
				par.add(new BasicNameValuePair("images", "1"));
			}
			if(null != delete && delete.length > 0){
				for (int i = 0; i < delete.length; i++) {
					par.add(new BasicNameValuePair("delete",delete[i]));
				}
			}else{
				// "none" becomes an empty delete[] part in sendHelpPost.
				par.add(new BasicNameValuePair("delete", "none"));
			}
			
			String s = "";
			try {
				s = sendHelpPost(par, Constants.API_ADD_NOTES);
				if (null != images && images.size() > 0) {
					WmReadWriteList rw = new WmReadWriteList(context);
					String pth = images.get(0).substring(7);
					int length = pth.length();
					pth = pth.substring(0, length - 28);
					rw.delFolder(pth);
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = "";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPreExecute always creates the dialog, so it is dismissed here without a null
			// check.
			dialog.dismiss();
			try {
				JSONObject jo = new JSONObject(result);
				int status = HttpRequest.popoutOnlineError(context, jo);
				if (status == HttpURLConnection.HTTP_OK) {
					makeToast("添加成功！");
					Intent intent = new Intent();
					// Result 11 makes the page that opened this one reload through its request 10
					// branch.
					setResult(11, intent);
					finish();
				} else {
					makeToast("发送失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 通知服务器离线考点下载成功
	 */

	class keyUpAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Records the download time in the device's default time zone, formatted like
			// 2000-01-31 08:05:00.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = sDateFormat.format(new Date());

			map.put("user_id", Constants.ID);
			map.put("subject_id", Constants.SUBJECTID);
			map.put("exam_answer_id", params[0]);
			map.put("key_point_id", params[1]);
			map.put("begin_at", time);
			map.put("mac", Constants.MAC);
			return HttpRequest.doPost(Constants.API_DO_OFFLINE_KEY_SUCCESS,
					map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && !"".equals(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					String data = jo.getString("data");
					if (data != null &&(data.equals("OK")) ){
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The dialog is dismissed whatever the reply, including an empty or unparsable one.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	// Posts the stored answers for one key point. On HTTP 200 it deletes that key point's question
	// and answer files, removes it from the subject's list and opens the returned report page; any
	// other status toasts the data object.
	class offReportAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();

			map.put("user_id", Constants.ID);
			map.put("subject_id", Constants.SUBJECTID);
			map.put("exam_answer_id", params[0]);
			map.put("data", params[1]);

			return HttpRequest.doPost(Constants.API_DO_OFFLINE_POST, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && !"".equals(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					int status = HttpRequest.popoutOnlineError(context, jo);
					if (status == HttpURLConnection.HTTP_OK) {
						String url = jo.getString("url");
						// The server returns a relative url, which is made absolute with API_HOST.
						url = Constants.API_HOST + url;

						// 删除该自考点做题记录
						WmReadWriteList rw = new WmReadWriteList(context);
						// Each delete or rewrite step that fails shows its own toast and stops
						// before the report page is opened.
						if(!rw.deleteFile(Constants.SUBJECTID, didkeypointid, "")){
							makeToast("删除考点离线习题失败！");
							return;
						}
						if(!rw.deleteFile(Constants.SUBJECTID, didkeypointid, "answer")){
							makeToast("删除考点答案失败！");
							return;
						}
					  List<WmOfflineKeyPointListBean> olkplist = (List<WmOfflineKeyPointListBean>)rw.getDataFromSD(Constants.SUBJECTID, "", "");
					  if(olkplist != null && olkplist.size() >0){
						   List<WmOfflineKeyPointListBean> newlist = new ArrayList<WmOfflineKeyPointListBean>(); 
						   for (int i = 0; i < olkplist.size(); i++) {
							 // Keeps every key point except the one just reported, then rewrites
							 // the list file with the rest.
							 if(!didkeypointid.equals(olkplist.get(i).getKeypointid())){
							 	newlist.add(olkplist.get(i));
							    }
							}
						  if(!rw.writeToFileKeyPoint(newlist)){
							  makeToast("更新离线考点列表失败！");
							  return;
						  }
					  }
						
					  didkeypointid = "";
			      Intent intent = new Intent();  
				      intent.putExtra("url", url);  
				      intent.setClass(WmSecondActivity.this, WmSecondActivity.class);   
				      startActivityForResult(intent,15);
				      if (dialog != null) {
							dialog.dismiss();
						}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					JSONObject data = jo.optJSONObject("data");
					// Shows the data object's text, or "null" when data is missing or not an
					// object.
					makeToast(""+data);
				}
				} catch (JSONException e) {
					if (dialog != null) {
						dialog.dismiss();
					}
					e.printStackTrace();
				}
			
		
			
			} else {

				if (dialog != null) {
					dialog.dismiss();
				}

			}
			// Covers the paths that fall through, so the dialog does not stay open after a normal
			// finish.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}
}
