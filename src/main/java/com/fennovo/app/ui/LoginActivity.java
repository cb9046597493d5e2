/*
 * Takes an email or phone number and a password, checks the account against three patterns and
 * hands valid input to LoginAsyncTask. Three buttons start social logins through SNSLogin, and two
 * links open the forgot-password and registration pages. A remembered LOGIN_EMAIL fills in the
 * account and moves focus to the password. Social sign-in results come back through
 * onActivityResult to the SSO handler for that request code. Back on this screen finishes the
 * tracked activities and ends the process.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.listener.AutoClearHint;
import com.fennovo.app.task.LoginAsyncTask;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.SNSLogin;

@SuppressLint("ResourceAsColor")
public class LoginActivity extends OldBaseActivity implements View.OnClickListener {

	private EditText et_email;
	private EditText et_password;
	private Button bt_login;
	private LinearLayout ll_input_area;
	private ImageButton ib_login_qq;
	private ImageButton ib_login_sina;
	private ImageButton ib_login_wechat;
	private TextView tv_password_forgotten;
	private TextView tv_quick_sign_in;
	/**
	 * Obtained under the "com.umeng.login" descriptor and shared by the WeChat login and the SSO
	 * callback in onActivityResult.
	 */
	UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		ll_input_area = (LinearLayout) findViewById(R.id.login_input_area);
		tv_password_forgotten = (TextView) findViewById(R.id.tv_password_forgotten);
		tv_password_forgotten.setOnClickListener(this);
		tv_quick_sign_in = (TextView) findViewById(R.id.tv_quick_sign_in);

		ib_login_qq = (ImageButton) findViewById(R.id.ib_login_qq);
		ib_login_sina = (ImageButton) findViewById(R.id.ib_login_sina);
		ib_login_wechat = (ImageButton) findViewById(R.id.ib_login_wechat);
		ib_login_qq.setOnClickListener(this);
		ib_login_sina.setOnClickListener(this);
		ib_login_wechat.setOnClickListener(this);
		tv_quick_sign_in.setOnClickListener(this);

		String account = PreferenceUtils.getString(this,
				"LOGIN_EMAIL", ""); // 初始化自动输入帐号

		if (account != null && !account.equals("")) {
			et_email.setText(account); // 不为空则设置到文本框
		}
		// One AutoClearHint instance serves as the focus listener for both input fields.
		AutoClearHint ach = new AutoClearHint();
		et_email.setOnFocusChangeListener(ach); // 帐号输入框

		// When an account is already filled in, the cursor starts in the password field.
		if (account != null && !"".equals(account)) {
			et_password.requestFocus();
		}
		et_password.setOnFocusChangeListener(ach); // 密码输入框

		bt_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SNSLogin snsLogin = new SNSLogin(false);
		switch (v.getId()) {
		case R.id.bt_login: // 登录
			// imm is the static field shared through OldBaseActivity and is created on first need.
			if (imm == null) {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);

			// The toast starts with placeholder text that each failed check replaces, and it is
			// anchored at the top of the input area's position on screen.
			Toast toast = Toast.makeText(this, R.string.server_failed,
					Toast.LENGTH_SHORT);
			String email = et_email.getText().toString();
			int[] location = new int[2];
			ll_input_area.getLocationOnScreen(location);
			toast.setGravity(Gravity.TOP, location[0], location[1]);
			if (email != null && !"".equals(email)) {
				email = email.trim();
				if (email.matches("^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")
						|| email.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$")
						|| email
								.matches("^((13[0-9])|(15[^4,\\D])|(18[0,3-9]))\\d{8}$")) {
					String password = et_password.getText().toString();
					if (password != null && !"".equals(password)) {
							// The login task starts only with a non-empty password, and the
							// password is sent untrimmed.
							LoginAsyncTask loginAsyncTask = new LoginAsyncTask(
									this, email, password);
							loginAsyncTask.execute();
					} else {
						toast.setText(R.string.password_error);
						toast.show();
					}
				} else {
					toast.setText(R.string.mail_error);
					toast.show();
				}
			} else {
				toast.setText(R.string.mail_null);
				toast.show();
			}
			break;
		case R.id.ib_login_qq: // QQ登录
			snsLogin.SNSQQLogin(LoginActivity.this);
			break;
		case R.id.ib_login_sina: // 微博登录
			snsLogin.SNSWBLogin(LoginActivity.this);
			break;
		case R.id.ib_login_wechat: // 微信登录
			snsLogin.SNSWXLogin(LoginActivity.this, mController);
			break;
		case R.id.tv_password_forgotten: // 忘记密码
			Intent forget_psw = new Intent(LoginActivity.this,
					WmFindPassActivity.class);
			startActivity(forget_psw);
			break;
		case R.id.tv_quick_sign_in: // 快速注册
			Intent quickIntent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(quickIntent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the SSO handler registered for this request code; other request
		// codes give null and are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Back is always consumed, and only the first key-down (repeat count 0) starts the exit,
		// so key repeats and the key-up do nothing further.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			ret = true; // 不继续执行父类方法
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void exitApp() {
		// Finishes every activity in Constants.activityList, then lets the activity manager exit
		// the app before the process ends.
		if (Constants.activityList != null) {
			for (int i = 0; i < Constants.activityList.size(); i++) {
				Constants.activityList.get(i).finish();
			}
		}
		YJFApp.am.exitApp();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
