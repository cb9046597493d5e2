/*
 * Hosts a settings page in a WebView and exposes a JavaScript bridge named "contact" through which
 * page scripts drive native actions: dialogs, logout, navigation, subject choice, push on/off,
 * update checks, sharing and social account binding. Picking a share target records a share type,
 * and a later "GET_SHAREJF" broadcast starts a background request that reports that type to award
 * points and shows the result as a toast. Binding results and back-key presses are passed back to
 * the page by loading javascript: URLs. Read-news ids persist in preferences as a comma-separated
 * list that survives logout and is sent with the page URL.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.baidu.android.pushservice.PushManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.SNSLogin;
import com.fennovo.app.util.Shared;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak" })
public class WmSettingActivity extends WmBaseActivity implements View.OnClickListener {
    // The settings page; created in init() and destroyed in onDestroy().
    private WebView webviewsz;
    // Set by onSelected when a share target is chosen and read by the broadcast receiver to report
    // which share earned points; stays null until a target is picked.
    private String sharetype;
    // Shared instance used only for Weibo binding through the handler; the WeChat and QQ paths
    // build their own SNSLogin.
    private SNSLogin snsLogin = new SNSLogin(true);
    private String newsid = "";
    private BroadcastReceiver mBroadcastReceiver;
    private Context context;
    private Handler handler;
    // Kept so onNewIntent can hand Weibo share responses to the bridge's Weibo API.
    private ContactPlugin contact;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        createNavMenu();
        init();
        Constants.ERRORFLAG = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_SHAREJF");
        mBroadcastReceiver = new MyBroadcastReceiver();
        // Only senders holding Constants.BROADCAST_PERMISSION can deliver GET_SHAREJF here; the
        // receiver is unregistered in onDestroy().
        registerReceiver(mBroadcastReceiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
        context=this;
        // Created on the main thread, so message 1, posted by isBind(1), runs the Weibo login on
        // the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        snsLogin.SNSWBLogin(WmSettingActivity.this);
                        break;

                    default:
                        break;
                }
            }

        };
    }

    private void init() {
        // Sets up the WebView and bridge before loading, so the page can call "contact" as soon as
        // it runs.
        webviewsz = (WebView) this.findViewById(R.id.webviewsz);
        webviewsz.setHorizontalScrollBarEnabled(false);
        webviewsz.setVerticalScrollBarEnabled(false);
        webviewsz.getSettings().setDefaultTextEncodingName("utf-8");
        webviewsz.getSettings().setJavaScriptEnabled(true);
        webviewsz.setSaveEnabled(false);
        webviewsz.addJavascriptInterface(contact = new ContactPlugin(), "contact");
        webviewsz.setWebViewClient(new WmWebViewClient());
        String url = Constants.API_SETTING;
        String news = PreferenceUtils.getString(this, "READ_NEWSID", "");
        // Neither value is URL-encoded; with ID "5" and a stored list "12,15" the request is
        // API_SETTING?userId=5&newsId=12,15.
        url += "?" + "userId=" + Constants.ID + "&newsId=" + news;
        webviewsz.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    // The back key is always consumed, on both down and up, so the activity never closes by itself
    // here; only the first down event (repeat count 0) calls the page's setInfoUrl(), and the page
    // decides whether to leave through goBack() or exitPage().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                webviewsz.loadUrl("javascript:setInfoUrl()");
            }

            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // A Weibo share result comes back as a new intent; api is set only once the Sina share path
    // has called setIWeiboShareAPI, hence the null check.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (contact.api != null) {
            contact.api.handleWeiboResponse(intent, contact);
        }
    }

    // Bridge object registered as "contact"; it also receives share-dialog choices, Weibo share
    // callbacks, SNS binding results, update-check results and update-dialog clicks.
    private final class ContactPlugin implements SharedDialog.OnSelectedListener,
            IWeiboShareCallback, SNSLogin.SNSBindingCompleteListener, UmengUpdateListener,
            TwoDialog.OnBtnClickListener {
        private IWeiboShareAPI api;
        TwoDialog updateDialog;
        /**
         * Saved by onUpdateReturned so onYesClick can start the download for the same response.
         */
        UpdateResponse updateInfo;

        @JavascriptInterface
        public void closeDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Replaces any showing dialog so only one is on screen; it is not cancelable, so only
         * closeDialog() or another openDialog() removes it.
         */
        @JavascriptInterface
        public void openDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = new AnimDialog(WmSettingActivity.this, R.style.Dialog);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }

        /**
         * Appends to the stored list without checking for duplicates: empty plus "15" gives "15",
         * while "12" plus "15" gives "12,15".
         */
        @JavascriptInterface
        public void alreadyRead(String str) {
            newsid = PreferenceUtils.getString(context, "READ_NEWSID", "");
            if (newsid.equals("")) {
                newsid += str;
            } else {
                newsid += "," + str;
            }
            PreferenceUtils.putString(context, "READ_NEWSID", newsid);
        }

        /**
         * Logout: the read-news list is read before clearing all preferences and then written
         * back, so it is the only stored value kept; the login screen is then started.
         */
        @JavascriptInterface
        public void finish() {
            WmSettingActivity.this.finish();
            newsid = PreferenceUtils.getString(context, "READ_NEWSID", "");
            PreferenceUtils.clear(context);
            PreferenceUtils.putString(context, "READ_NEWSID", newsid);
            WmSettingActivity.this.startActivity(new Intent(context,
                    LoginActivity.class));
            YJFApp.am.exitActivity((Activity) context);
            logoutLog();
        }

        @JavascriptInterface
        public void goBack() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webviewsz.goBack();
                }
            });
        }

        @JavascriptInterface
        public void exitPage() {
            WmSettingActivity.this.finish();
        }

        @JavascriptInterface
        public void goMainPage() {
            Intent intent = new Intent();
            intent.setClass(WmSettingActivity.this, WmMainPageActivity.class);
            WmSettingActivity.this.startActivity(intent);
            WmSettingActivity.this.finish();
        }

        /**
         * "1" stores the first subject flag with SUBJECTID "28"; any other value stores the second
         * flag with "27". The nav label is changed only when the base class's subject views exist.
         */
        @JavascriptInterface
        public void changeSubFlag(String flag) {
            if (flag.equals("1")) {
                PreferenceUtils.putString(context, "SUBJECT_FLAG", "文");
                Constants.SUBFLAG = "文";
                Constants.SUBJECTID = "28";
                if (btn_sub != null && txt_subject != null &&iv_lightsub!=null) {
                    txt_subject.setText("数学");
                }
            } else {
                PreferenceUtils.putString(context, "SUBJECT_FLAG", "理");
                Constants.SUBFLAG = "理";
                Constants.SUBJECTID = "27";
                if (btn_sub != null && txt_subject != null &&iv_lightsub!=null) {
                    txt_subject.setText("数学");
                }
            }
        }

        /**
         * Limits checks to Wi-Fi and turns off the agent's own popup, so every result arrives at
         * onUpdateReturned, which builds its own dialog.
         */
        @JavascriptInterface
        public void checkUpdate() {
            UmengUpdateAgent.setUpdateOnlyWifi(true);
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(this);
            UmengUpdateAgent.update(context);
        }

        /**
         * "0" stops push and "1" starts it with the manifest "api_key" meta-data; other numbers do
         * nothing, and a non-numeric string makes Integer.valueOf throw NumberFormatException.
         */
        @JavascriptInterface
        public void onOff(String type) {
            switch (Integer.valueOf(type)) {
                case 0://off
                    PushManager.stopWork(context);
                    break;
                case 1://on
                    PushManager.startWork(getApplicationContext(),
                            0,
                            PreferenceUtils.getMetaValue(WmSettingActivity.this, "api_key"));
                default:
                    break;
            }
        }

        /**
         * Shows the share-target dialog on the UI thread; the user's choice comes back through
         * onSelected.
         */
        @JavascriptInterface
        public void share() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedDialog dialog = new SharedDialog(context, R.style.Dialog);
                    dialog.show();
                    dialog.setSelectedListener(ContactPlugin.this);
                }
            });
        }

        /**
         * 1 binds Weibo through the handler and the shared snsLogin; 2 binds WeChat and 3 binds
         * QQ, each with a fresh SNSLogin. Every path reports to onSNSBindingComplete.
         */
        @JavascriptInterface
        public void isBind(int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 1:
                            snsLogin.setSNSBindingCompleteListener(ContactPlugin.this);
                            handler.sendEmptyMessage(1);
                            break;
                        case 2:
                            UMSocialService mController =
                                    UMServiceFactory.getUMSocialService("com.umeng.login");
                            SNSLogin snsLogin = new SNSLogin(true);
                            snsLogin.SNSWXLogin(context, mController);
                            snsLogin.setSNSBindingCompleteListener(ContactPlugin.this);
                            break;
                        case 3:
                            SNSLogin snsLogin1 = new SNSLogin(true);
                            snsLogin1.SNSQQLogin(context);
                            snsLogin1.setSNSBindingCompleteListener(ContactPlugin.this);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Indexes 0 to 3 map to "friendcircle", "qq", "qzone" and "sina"; other indexes share
         * nothing and leave sharetype unchanged. The Sina path passes this bridge as the Weibo
         * callback, which lets it receive the API used by onNewIntent.
         */
        @Override
        public void onSelected(int index) {
            Shared shared = new Shared(context,
                    UMServiceFactory.getUMSocialService("com.umeng.share"));
            String shareContent = getRandomShareContent().toString();
            switch (index) {
                case 0:
                    sharetype = "friendcircle";
                    shared.shareWXFriends(shareContent, "高考易加分",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                            new UMImage(context, R.drawable.ic_launcher_bg)
                    );
                    break;
                case 1:
                    sharetype = "qq";
                    shared.shareQQ(shareContent, "高考易加分",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                            new UMImage(context, R.drawable.ic_launcher_bg));
                    break;
                case 2:
                    sharetype = "qzone";
                    shared.shareQZone(shareContent, "高考易加分",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                            new UMImage(context, R.drawable.ic_launcher_bg));
                    break;
                case 3:
                    sharetype = "sina";
                    shared.shareSinaWeibo(shareContent, "高考易加分",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                            new UMImage(context, R.drawable.ic_launcher_bg), this, null);
                    break;
                default:
                    break;
            }
        }

        /**
         * Tells the page the result as binding(type, flag), with the binding type as its string
         * form and flag '1' on success or '0' on failure.
         */
        @Override
        public void onSNSBindingComplete(Context context,
                                         SNSLogin.SNSBinding bindingType, String OpenId,
                                         boolean bindSucceed) {
            if (bindSucceed) {
                webviewsz.loadUrl("javascript:binding('" + bindingType + "','1')");
            } else {
                webviewsz.loadUrl("javascript:binding('" + bindingType + "','0')");
            }
        }

        @Override
        public void onResponse(BaseResponse baseResp) {
            Common.handleWeiboResponse(WmSettingActivity.this.context, baseResp);
        }

        @Override
        public IWeiboShareAPI getIWeiboShareAPI() {
            return api;
        }

        @Override
        public void setIWeiboShareAPI(IWeiboShareAPI api) {
            this.api = api;
        }

        /**
         * Only UpdateStatus.Yes builds the two-button dialog; No, NoneWifi and Timeout show a
         * toast, and any other status is ignored.
         */
        @Override
        public void onUpdateReturned(int updateStatus,
                                     UpdateResponse response) {
            updateInfo = response;
            switch (updateStatus) {
                case UpdateStatus.Yes: // has update
                    updateDialog = TwoDialog.createUmengUpdateDialog(context, this, updateInfo);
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
            }
        }

        /**
         * Ignores clicks from dialogs other than the update dialog; on yes it downloads the saved
         * updateInfo before closing the dialog.
         */
        @Override
        public void onYesClick(TwoDialog.Identifier id) {
            if (id == TwoDialog.Identifier.UMENG_UPDATE) {
                UmengUpdateAgent.startDownload(context, updateInfo);
                updateDialog.dismiss();
            }
        }

        @Override
        public void onNoClick(TwoDialog.Identifier id) {
            if (id == TwoDialog.Identifier.UMENG_UPDATE) {
                updateDialog.dismiss();
            }
        }
    }

    // Unregisters the receiver and destroys the WebView so neither outlives the activity.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (webviewsz != null) {
            webviewsz.removeAllViews();
            webviewsz.destroy();
        }
    }



    // The index is round(random × (n−1)), which stays in 0..n−1; with five entries random × 4 lies
    // in [0, 4) and rounds to 0 through 4.
    private CharSequence getRandomShareContent() {
        CharSequence[] shareTextArray = getResources().getTextArray(
                R.array.first_exit);
        return shareTextArray[(int) Math.round(Math.random()
                * (shareTextArray.length - 1))];
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    // Takes params[0] as UID and params[1] as bind type, then sends both with the current user id
    // as a GET request.
    class BindAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("UID", params[0]);
            map.put("type", params[1]);
            map.put("userId", Constants.ID);
            return HttpRequest.doGet(Constants.API_ISBIND, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An HTTP 200 status or the app codes 1 and 2 each show a toast; any other status
            // shows nothing, and a JSON parse error is only printed.
            if (result == null || "".equals(result)) {
                makeToast("返回结果为空");
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = HttpRequest.popoutOnlineError(context, jo);

                    if (status == HttpURLConnection.HTTP_OK) {
                        makeToast("其实成功了");
                    } else if (status == 1) {
                        makeToast("信息有误");
                    } else if (status == 2) {
                        makeToast("绑定失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getViewId() {
        return R.layout.wm_shezhi;
    }

    @Override
    public String getPageTitle() {
        return "设置";
    }

    // Closes the drawer first, then sets the label and SUBJECTID for positions 0 to 2; other
    // positions only close the drawer.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        slidingDrawer.animateClose();
        switch (position) {
            case 0:
                txt_subject.setText("数学");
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
    // Reports a share for points: params[0] is the share type, integralType is always "1", and the
    // user id is added.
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
            if (result == null || "".equals(result)) {
                makeToast("返回结果为空找王小明");
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = HttpRequest.popoutOnlineError(context, jo);

                    // On HTTP 200 the awarded amount is read from data.integral; a JSON parse
                    // error shows an error toast instead.
                    if (status == HttpURLConnection.HTTP_OK) {
                        String integral = jo.optJSONObject("data")
                                .getString("integral");
                        makeToast("辛苦了，先奖励" + integral + "积分！");
                    } else if (status == 1) {
                        makeToast("信息有误");
                    } else if (status == 2) {
                        makeToast("积分保存失败");
                    }
                } catch (JSONException e) {
                    makeToast("返回结果异常找王小明");
                    e.printStackTrace();
                }
            }
        }
    }

    // Runs on the main thread and starts the points request with the last chosen share type.
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("GET_SHAREJF")) {
                JifenAsyncTask jfTask = new JifenAsyncTask();
                jfTask.execute(sharetype);
            }
        }
    }
}
