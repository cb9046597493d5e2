/*
 * Lets the signed-in user change their password. When confirm is tapped, onClick reads the three
 * fields, checks them in a fixed order, and stops at the first failure with a toast. Only when
 * every check passes does it start UpdatePassAsyncTask. The task posts the token and the three
 * values to the update endpoint. When popoutOnlineError yields HTTP_OK and data is "ok", it closes
 * the screen, and it then toasts the data text.
 */
package com.fennovo.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePassActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back, btn_confirm_update;
    private EditText tv_cur_pass, tv_new_pass, tv_confirm_new_pass;
    /**
     * Shared between onClick, which sets them, and the background task, which sends them.
     */
    private String mCurPass, mNewPass, mConfirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass);

        findView();
    }

    private void findView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_cur_pass = (EditText) findViewById(R.id.tv_cur_pass);
        tv_new_pass = (EditText) findViewById(R.id.tv_new_pass);
        tv_confirm_new_pass = (EditText) findViewById(R.id.tv_confirm_new_pass);
        btn_confirm_update = (Button) findViewById(R.id.btn_confirm_update);

        btn_back.setOnClickListener(this);
        btn_confirm_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                YJFApp.am.exitActivity(this);
                break;
            case R.id.btn_confirm_update:
                mCurPass = tv_cur_pass.getText().toString();
                mNewPass = tv_new_pass.getText().toString();
                mConfirmPass = tv_confirm_new_pass.getText().toString();

                // A single toast is reused, and each failed check sets its text, so only one
                // message shows per tap.
                Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

                // 当前密码验证
                if (mCurPass == null || "".equals(mCurPass)) {
                    // 当前密码不能为空
                    toast.setText(R.string.password_null);
                    toast.show();
                    return;
                }
                // The length is checked only after the empty check. For example, 5 characters is
                // rejected, 21 characters is rejected, and 6 to 20 inclusive pass.
                if (mCurPass.length() < 6 || mCurPass.length() > 20) {
                    // 长度应在6-20位之间
                    toast.setText(R.string.password_too_short);
                    toast.show();
                    return;
                }

                // 新密码验证
                if (mNewPass == null || "".equals(mNewPass)) {
                    // 新密码不能为空
                    toast.setText(R.string.new_password_too_short);
                    toast.show();
                    return;
                }
                if (mNewPass.length() < 6 || mNewPass.length() > 20) {
                    // 长度应在6-20位之间
                    toast.setText(R.string.password_confirm_too_short);
                    toast.show();
                    return;
                }

                if (mConfirmPass == null || "".equals(mConfirmPass)) {
                    // 确认密码不能为空
                    toast.setText(R.string.password_confirm_null);
                    toast.show();
                    return;
                }
                if (mConfirmPass.length() < 6 || mConfirmPass.length() > 20) {
                    // 长度应在6-20位之间
                    toast.setText(R.string.password_confirm_too_short);
                    toast.show();
                    return;
                }

                // The exact strings are compared, case-sensitively. This runs only after both new
                // values have passed their length checks.
                if (!mNewPass.equals(mConfirmPass)) {
                    // 两次新密码不一致
                    toast.setText(R.string.inconsistent);
                    toast.show();
                    return;
                }

                UpdatePassAsyncTask updatePassAsyncTask = new UpdatePassAsyncTask();
                // doInBackground reads mCurPass, mNewPass and mConfirmPass, so they must be set
                // before execute.
                updatePassAsyncTask.execute();

                break;
        }
    }

    /**
     * Takes no parameters and reads the values stored on the activity, and shows a dialog the user
     * cannot cancel until the response arrives.
     */
    class UpdatePassAsyncTask extends AsyncTask<Void, Integer, String> {
        AnimDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new AnimDialog(UpdatePassActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            // The saved login token goes with the form, or "" if none is stored.
            map.put("token", PreferenceUtils.getString(UpdatePassActivity.this, "TOKEN", ""));
            map.put("oldPassword", mCurPass);
            map.put("newPassword", mNewPass);
            map.put("passwordConfirm", mConfirmPass);
            return HttpRequest.doPost(Constants.API_UPDATE_PASS, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                JSONObject jo = new JSONObject(result);
                // The code from popoutOnlineError is compared with HTTP_OK (200), and the screen
                // closes only when data also equals "ok".
                if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(UpdatePassActivity.this, jo)) {
                    String status = jo.getString("data");
                    if ("ok".equals(status)) {
                        YJFApp.am.exitActivity(UpdatePassActivity.this);
                    }
                }
                // Shows the server's data text whether or not the change succeeded, once the
                // response parses as JSON with a data field.
                Toast.makeText(UpdatePassActivity.this, jo.getString("data"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
