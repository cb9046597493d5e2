/*
 * Shows the logged-in user's profile and account settings and handles their actions. When the view
 * is created, a background task fetches user info over HTTP and parses nickname, email, province,
 * phone and social bindings, and setData fills the views with them. onClick sends each row to its
 * flow: binding email, phone or a social account, changing the password, the about page, an update
 * check, or logout. Results come back through onUpdateReturned, onSNSBindingComplete and the email
 * task's callback, and each marks its row. The update dialog's buttons use the updateInfo and
 * updateDialog saved earlier.
 */
package com.fennovo.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.db.PersonalDAO;
import com.fennovo.app.db.StudyReportDAO;
import com.fennovo.app.db.VolumeExerciseDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.task.SNSLoginAsyncTask;
import com.fennovo.app.ui.AboutActivity;
import com.fennovo.app.ui.BindPhoneActivity;
import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.UpdatePassActivity;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.EmailDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.SNSLogin;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SettingFragment
 * @Description: 1、获取用户信息；2、设置；3、查看版本；4、关于页；5、获取省份；
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,
																								UmengUpdateListener,TwoDialog.OnBtnClickListener,SNSLogin.SNSBindingCompleteListener,EmailDialog.OnButtonClickListener{

	/**
	 * Maps each bound platform to its UID. It is built only when the user-info response carries an
	 * SNSBinding array and is read by setData; it stays null otherwise, which setData tolerates.
	 */
	Map<SNSLogin.SNSBinding,String> bindings;
	private Button btn_exit_login;
	private TextView tv_uname,tv_uemail,tv_phone,tv_province,tv_uppass,tv_about;
	private TextView tv_bind_sina,tv_bind_wechat,tv_bind_QQ,tv_check_update;
	/**
	 * Saved by onUpdateReturned so that onYesClick can later pass it to startDownload.
	 */
	UpdateResponse updateInfo;
	/**
	 * Assigned only when an update is available; onYesClick and onNoClick dismiss it.
	 */
	TwoDialog updateDialog;
	EmailDialog emailDialog;
	private Context context; 
	/**
	 * Holds the last email entered in the dialog, so the binding callback can store and show the
	 * same value.
	 */
	String mEmail = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Writes "6" to a shared static page field every time the view is built.
		Constants.PAGE_NUM = "6";
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);		
		// Must be set before findView, which uses it to read the version name for the update
		// label.
		context = getActivity();
		findView(rootView); 
		// User info is reloaded on every view creation, behind a non-cancelable progress dialog.
		LoadUserInfoAsyncTask userInfoAsyncTask = new LoadUserInfoAsyncTask();
		userInfoAsyncTask.execute();
		return rootView;
	}
	
	private void findView(View view) {
		// iv_light, btn_left_menu and mShow are not declared here, so they are inherited from
		// BaseFragment.
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		btn_left_menu.setOnClickListener(this);
		tv_uname = (TextView) view.findViewById(R.id.tv_uname);
		tv_uemail = (TextView) view.findViewById(R.id.tv_uemail);
		tv_uemail.setOnClickListener(this);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(this);
		tv_province = (TextView) view.findViewById(R.id.tv_province);
		tv_uppass = (TextView) view.findViewById(R.id.tv_uppass);
		tv_bind_sina = (TextView) view.findViewById(R.id.tv_bind_sina);
		tv_bind_wechat = (TextView) view.findViewById(R.id.tv_bind_wechat);
		tv_bind_QQ = (TextView) view.findViewById(R.id.tv_bind_QQ);
		tv_about = (TextView) view.findViewById(R.id.tv_about);
		tv_check_update = (TextView) view.findViewById(R.id.tv_check_update);
		// Any exception while building the version label is printed, and the label keeps its
		// layout text.
		try {
			tv_check_update.setText(getString(R.string.check_update)+getString(R.string.current_ver,Common.getVersionName(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		btn_exit_login = (Button) view.findViewById(R.id.btn_exit_login);
		
		// set listener
		tv_uppass.setOnClickListener(this);
		tv_bind_sina.setOnClickListener(this);
		tv_bind_wechat.setOnClickListener(this);
		tv_bind_QQ.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_check_update.setOnClickListener(this);
		btn_exit_login.setOnClickListener(this);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a toast still on screen so it does not outlive the fragment.
		if(lastToast != null){
			lastToast.cancel();
			lastToast = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_left_menu:
			mShow.showContent(3);
			break;
		case R.id.tv_uemail:
			// Each tap builds a new EmailDialog with this fragment as its listener, so onOK and
			// onCancel dismiss that instance.
			emailDialog = new EmailDialog(context, R.style.Dialog);
			emailDialog.setOnButtonClickListener(this);
			emailDialog.show();
			break;
		case R.id.tv_phone:
			startActivity(new Intent(context, BindPhoneActivity.class));
			break;
		case R.id.tv_uppass:
			startActivity(new Intent(context, UpdatePassActivity.class));
			break;
		case R.id.tv_bind_sina:
			// Each social row creates a fresh SNSLogin and registers this fragment as its
			// listener, so the result lands in onSNSBindingComplete.
			SNSLogin snsLogin0 = new SNSLogin(true);
			snsLogin0.SNSWBLogin(context);
			snsLogin0.setSNSBindingCompleteListener(this);
			break;	
		case R.id.tv_bind_wechat:
			UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
			SNSLogin snsLogin = new SNSLogin(true);
			snsLogin.SNSWXLogin(context, mController);
			snsLogin.setSNSBindingCompleteListener(this);
			break;	
		case R.id.tv_bind_QQ:
			SNSLogin snsLogin2 = new SNSLogin(true);
			snsLogin2.SNSQQLogin(context);
			snsLogin2.setSNSBindingCompleteListener(this);
			break;
		case R.id.tv_about:
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.tv_check_update:
			// Checks only over Wi-Fi, with the SDK's own popup off, so onUpdateReturned decides
			// what the user sees.
			UmengUpdateAgent.setUpdateOnlyWifi(true);
			// disable auto pop up update status
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(this);
			UmengUpdateAgent.update(context);
			break;
		case R.id.btn_exit_login:
			// Logout clears preferences, opens the login screen, empties the local offline,
			// report, notice, personal and volume-exercise tables, closes the current activity and
			// broadcasts "LOGOUT". context is the host activity, which makes the cast valid.
			PreferenceUtils.clear(context);
			startActivity(new Intent(context, LoginActivity.class));
			OfflineDAO.getInstance(context).deleteAll();
			StudyReportDAO.getInstance(context).deleteAll();
			NoticeDAO.getInstance(context).deleteAll();
			PersonalDAO.getInstance(context).clear();
			VolumeExerciseDAO.getInstance(context).deleteAll();
			YJFApp.am.exitActivity((Activity) context);
			context.sendBroadcast(new Intent("LOGOUT"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新用户信息界面
	 * @param nickName
	 * @param email
	 * @param phone
	 * @param province
	 */
	private void setData(String nickName , String email , String phone , String province){
		tv_uname.setText(nickName);
		if("".equals(email)){
			tv_uemail.setText(R.string.bind);
			tv_uemail.setTextColor(context.getResources().getColor(R.color.blue_text_color));
			tv_uemail.setClickable(true);
		}else{
			tv_uemail.setText(email);
			tv_uemail.setClickable(false);
		}
		if("".equals(phone)){
			tv_phone.setText(R.string.bind);
			tv_phone.setTextColor(context.getResources().getColor(R.color.blue_text_color));
			tv_phone.setClickable(true);
		}else{
			tv_phone.setText(phone);
			tv_phone.setClickable(false);
		}
		tv_province.setText(province);
		
		// Only platforms present in the map are relabeled and disabled; unbound rows keep their
		// layout text. The phone is handled through the phone argument instead.
		if(bindings != null && bindings.size() != 0){
    		if(bindings.containsKey(SNSLogin.SNSBinding.QQ)){
    			tv_bind_QQ.setText(getString(R.string.binded, getString(R.string.QQ)));
    			tv_bind_QQ.setClickable(false);
    		}
    		if(bindings.containsKey(SNSLogin.SNSBinding.WECHAT)){
    			tv_bind_wechat.setText(getString(R.string.binded, getString(R.string.wechat)));
    			tv_bind_wechat.setClickable(false);
    		}
    		if(bindings.containsKey(SNSLogin.SNSBinding.WEIBO)){
    			tv_bind_sina.setText(getString(R.string.binded, getString(R.string.weibo)));
    			tv_bind_sina.setClickable(false);
    		}
    		if(bindings.containsKey(SNSLogin.SNSBinding.PHONE)){
    		}
    	}   
	}
	
	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		// Stored whatever the status is; only the Yes branch depends on it later.
		this.updateInfo = updateInfo;
		
		switch (updateStatus) {
		// Yes builds the update dialog with this fragment as its button listener; No, NoneWifi and
		// Timeout each show one toast through makeToast; any other status is ignored.
		case UpdateStatus.Yes: // has update
			updateDialog = TwoDialog.createUmengUpdateDialog(context,this, updateInfo);
			break;
		case UpdateStatus.No: // has no update
			makeToast(getString(R.string.no_update));
			break;
		case UpdateStatus.NoneWifi: // none wifi
			makeToast(getString(R.string.no_wifi));
			break;
		case UpdateStatus.Timeout: // time out
			makeToast(getString(R.string.timeout));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		// Only the update dialog's identifier is acted on: the saved updateInfo is downloaded and
		// the dialog closes.
		if (id == TwoDialog.Identifier.UMENG_UPDATE) {
			UmengUpdateAgent.startDownload(context, updateInfo);
			updateDialog.dismiss();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A non-empty "phone" preference turns the row gray and makes it unclickable; an empty
		// value leaves the row as setData set it.
		String phone = PreferenceUtils.getString(context, "phone","");
		if(!"".equals(phone)){
			tv_phone.setText(phone);
			tv_phone.setTextColor(context.getResources().getColor(R.color.gray));
			tv_phone.setClickable(false);
		}
	}
	
	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		if (id == TwoDialog.Identifier.UMENG_UPDATE) {
			updateDialog.dismiss();
		}
	}
	
	@Override
	public void onSNSBindingComplete(Context context,SNSLogin.SNSBinding bindingType,String uid,boolean isSucceed) {
		
		// A failed binding does nothing. A success shows the binding type's name, marks the
		// matching row bound and unclickable, and then shows the success message.
		if(isSucceed){
			Toast.makeText(getActivity(), bindingType.toString(), Toast.LENGTH_LONG).show();
			switch (bindingType) {
	    	case WEIBO://微博
	    		tv_bind_sina.setText(getString(R.string.binded, getString(R.string.weibo)));
	    		tv_bind_sina.setClickable(false);
	    		break;
	    	case WECHAT:
	    		tv_bind_wechat.setText(getString(R.string.binded, getString(R.string.wechat)));
	    		tv_bind_wechat.setClickable(false);
	    		break;
	    	case QQ:
	    		tv_bind_QQ.setText(getString(R.string.binded, getString(R.string.QQ)));
	    		tv_bind_QQ.setClickable(false);
	    		break;
	    	case PHONE:                    
	    		break;
	    	default:
	    		break;
	    	}
			Toast.makeText(context, isSucceed?R.string.binding_sns_success:R.string.binding_sns_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onOK(View v, Editable email) {
		// Input made only of spaces, such as "   ", fails the trim check and leaves the dialog
		// open with a prompt. Any other input starts an "email" binding task and closes the dialog
		// at once, without waiting for its result.
		mEmail = email.toString();
		if(mEmail != null && !"".equals(mEmail.trim())){
			SNSLoginAsyncTask loginTask = new SNSLoginAsyncTask(context, mEmail, "email", true);
		  	loginTask.setBindingBack(new SNSLoginAsyncTask.OnSNSBinding() {
		  		
		  		@Override
		  		public void isBinding(boolean isBinding, String msg) {
		  			if(isBinding){
		  				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		  				// Only a successful binding stores LOGIN_EMAIL and locks the row; a
		  				// failure only shows the server message.
		  				PreferenceUtils.putString(context, "LOGIN_EMAIL", mEmail);
		  				tv_uemail.setText(mEmail);
		  				tv_uemail.setClickable(false);
		  			}else{
		  				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		  			}
		  		}
		  	});
		  	// Each submission runs on a new fixed pool of two threads.
		  	loginTask.executeOnExecutor(Executors.newFixedThreadPool(2));
			emailDialog.dismiss();
		}else{
			Toast.makeText(context,R.string.please_enter_email,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancel(View v, Editable email) {
		emailDialog.dismiss();
	}
	

	/**
	 * The only toast tracked, shared by makeToast and onDestroy.
	 */
	Toast lastToast ;

	/**
	 * Cancels the previous toast first, so repeated update checks replace the message instead of
	 * queuing behind it.
	 */
	private void makeToast(String msg){
		if(lastToast != null){
			lastToast.cancel();
		}
		lastToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		lastToast.show();
	}
	
	/**
	 * Shows a non-cancelable AnimDialog, sends a GET to the user-info API with the saved token,
	 * then parses the result on the UI thread and passes it to setData.
	 */
	class LoadUserInfoAsyncTask extends AsyncTask<Void, Integer, String> {

		AnimDialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new AnimDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Sends an empty token if none is saved.
			map.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
			return HttpRequest.doGet(Constants.API_USERINFO, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so a JSON error cannot leave it on screen.
			progressDialog.dismiss();
			
			try {
				JSONObject jo = new JSONObject(result);
				// The UI is filled only when the check returns 200 and the fragment is still shown.
				// A missing nickName, email or province throws JSONException, and the screen is left
				// unfilled.
				if (HttpRequest.popoutOnlineError(context, jo) == HttpURLConnection.HTTP_OK && isAdded()) {
					JSONObject data = jo.getJSONObject("data");
					
					String nickName = data.getString("nickName");
					String email = data.getString("email");
					// LOGIN_EMAIL is written before province is read, so a response that lacks
					// province still updates the stored email while the screen stays unfilled.
					PreferenceUtils.putString(context, "LOGIN_EMAIL", email);
					String province = data.getString("province");
					String phone = "";
					Log.e("data", data.toString());
					// Without an SNSBinding array, bindings keeps its previous value. Type "weibo"
					// maps to WEIBO, "weixin" to WECHAT, "qq" to QQ and "phone" to PHONE; other
					// types are skipped, and a repeated type keeps the later UID.
					JSONArray binding = data.optJSONArray("SNSBinding");
					JSONObject bindingItem ;
					String bindingType ;
					if(binding != null){
						bindings = new HashMap<SNSLogin.SNSBinding, String>();
						for(int i = 0 ; i < binding.length() ; i++){
							bindingItem = binding.optJSONObject(i);
							if(bindingItem != null){
								bindingType = bindingItem.optString("type");
								if(bindingType != null){
									if("weibo".equals(bindingType)){
										bindings.put(SNSLogin.SNSBinding.WEIBO, bindingItem.optString("UID"));
									}else if("weixin".equals(bindingType)){
										bindings.put(SNSLogin.SNSBinding.WECHAT, bindingItem.optString("UID"));
									}else if("qq".equals(bindingType)){
										bindings.put(SNSLogin.SNSBinding.QQ, bindingItem.optString("UID"));
									}else if("phone".equals(bindingType)){
										// The phone entry's UID also becomes the phone shown; with
										// no such entry, phone stays "" and setData shows the bind
										// prompt.
										bindings.put(SNSLogin.SNSBinding.PHONE, phone=bindingItem.optString("UID"));
									}
								}
							}
						}
					}
					setData(nickName, email, phone, province);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
