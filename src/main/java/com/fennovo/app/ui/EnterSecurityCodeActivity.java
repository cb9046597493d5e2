/*
 * Takes the code sent for the phone number handed over by BindPhoneActivity, verifies it with the
 * server and, on an "OK" reply, runs SNSLoginAsyncTask to bind the number. The resend button
 * follows the shared BIND_PHONE_VERIFY countdown. onCreate joins a running countdown or starts a
 * new one, and each resend starts another once its request returns. VerifySecurityCodeTask reads
 * the phone field, so the intent extra must be present. The binding outcome arrives in isBinding,
 * which saves the phone on success.
 */
package com.fennovo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fennovo.app.log.Log;
import com.fennovo.app.task.BindPhoneAsyncTask;
import com.fennovo.app.task.CountDown;
import com.fennovo.app.task.SNSLoginAsyncTask;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterSecurityCodeActivity extends ActivityWithCountDownListener
        implements CountdownCallback, View.OnClickListener, SNSLoginAsyncTask.OnSNSBinding {

    EditText et_code;
    Button btn_ok;
    Button resend;
    Button btn_back;

    String phone;

    /**
     * Kept as a field so onDestroy can reach the task's dialog.
     */
    SNSLoginAsyncTask snsTask;

    Timer timer;
    TimerTask task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_security_code);
        initView();
        // Starts a countdown only when none is running, so arriving from BindPhoneActivity joins
        // the one that screen already created.
        onCreateWithCountingDown(CountDown.getExistingInstance(CountDown.TaskID.BIND_PHONE_VERIFY));

        phone = getIntent().getStringExtra("phone");
    }

    protected void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        resend = (Button) findViewById(R.id.btn_resend);
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        resend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                YJFApp.am.exitActivity(this);
                break;
            case R.id.btn_resend:
                // Locks resend until a new countdown ends; onCountdownComplete is what unlocks it.
                v.setEnabled(false);
                v.setClickable(false);
                resend.setText("请求中...");
                new BindPhoneAsyncTask(this) {
                    @Override
                    protected void onPostExecute(String result) {
                        // A countdown is started whatever the request returned, including an empty
                        // result.
                        CountDown.createCountdown(30000, 1000, 1000, 0, (CountdownCallback) context,
                                CountDown.TaskID.BIND_PHONE_VERIFY);
                    };
                }.execute(phone);
                break;
            case R.id.btn_ok:
                String security = et_code.getText().toString();
                // An empty code is rejected locally. Otherwise the task gets the phone and the
                // code in that order, and doInBackground reads the code at index 1.
                if (security == null || "".equals(security)) {
                    Toast.makeText(this, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
                } else {
                    VerifySecurityCodeTask task = new VerifySecurityCodeTask(this);
                    task.execute(phone, security);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onCountdown(CountDown self, CountDown.TaskID taskId) {
        Log.e("CountDown", "EnterSecurityCodeActivity:" + self.getCountDown());
        resend.setText(getString(R.string.send_after_seconds, self.getCountDown() / 1000));

    }

    @Override
    public void onCountdownComplete(CountDown self, CountDown.TaskID taskId) {
        Log.e("CountDown", "EnterSecurityCodeActivity: CountdownComplete");
        resend.setClickable(true);
        resend.setEnabled(true);
        resend.setText(R.string.resend);
    }

    @Override
    public CallbackID getCallbackID() {
        return CallbackID.ENTER_VERIFY_CODE;
    }

    private class VerifySecurityCodeTask extends AsyncTask<String, String, String> {

        Context context;

        public VerifySecurityCodeTask(Context ctx) {
            context = ctx;
        }

        /**
         * The URL path ends with the activity's phone field, not strs[0]; the code and the stored
         * token go in the parameter map.
         */
        protected String doInBackground(String... strs) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("code", strs[1]);
            map.put("token", PreferenceUtils.getString(EnterSecurityCodeActivity.this, "TOKEN", ""));

            return HttpRequest.doGet(Constants.API_SMS_VERIFY.concat("/").concat(phone), map);
        }

        protected void onPostExecute(String result) {
            // This starting value counts only when the body is not valid JSON; otherwise
            // popoutOnlineError's result replaces it.
            int resultCode = HttpRequest.getResponseCode();

            try {
                resultCode = HttpRequest.popoutOnlineError(context, new JSONObject(result));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (HttpURLConnection.HTTP_OK == resultCode) {

                Log.e("result", result);
                try {

                    String data = new JSONObject(result).optString("data");
                    // Compared case-insensitively. "OK" moves on to binding, and "Error" shows the
                    // already_binded message and returns the user to BindPhoneActivity. Any other
                    // value does nothing.
                    if ("OK".equalsIgnoreCase(data)) {

                        {
                            // Registering this activity through setBindingBack routes the binding
                            // outcome to isBinding.
                            snsTask = new SNSLoginAsyncTask(context, phone, "phone", true);
                            snsTask.setBindingBack(EnterSecurityCodeActivity.this);
                            snsTask.execute();
                        }

                    } else if ("Error".equalsIgnoreCase(data)) {

                        btn_ok.setClickable(true);
                        btn_ok.setEnabled(true);
                        btn_ok.setText(R.string.ok);

                        Toast.makeText(context,
                                getString(R.string.already_binded, getString(R.string.number)),
                                Toast.LENGTH_LONG).show();

                        startActivity(new Intent(context, BindPhoneActivity.class));
                        YJFApp.am.exitActivity((Activity) context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                // Only an empty body gets the network toast; the OK button is restored for another
                // attempt either way.
                if (result == null || "".equals(result)) {
                    Toast.makeText(EnterSecurityCodeActivity.this, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
                btn_ok.setClickable(true);
                btn_ok.setEnabled(true);
                btn_ok.setText(R.string.ok);
            }

        }
    }

    /**
     * Unlike BindPhoneActivity, this screen creates a missing countdown, with itself as the
     * callback. It joins an existing one by disabling resend, showing the current value and
     * registering for ticks.
     */
    @Override
    protected void onCreateWithCountingDown(CountDown task) {
        if (task == null) {
            CountDown.createCountdown(30000, 1000, 1000, 0, EnterSecurityCodeActivity.this,
                    CountDown.TaskID.BIND_PHONE_VERIFY);
        } else {
            resend.setClickable(false);
            resend.setEnabled(false);
            onCountdown(task, task.getId());
            task.addOnCountDownCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // snsTask stays null unless a code was accepted. If the task's dialog is still showing
        // when this screen is destroyed, it is closed here.
        if (snsTask != null && snsTask.getAnimDialog().isShowing()) {
            snsTask.getAnimDialog().dismiss();
        }
    }

    /**
     * On success, the number is stored under the "phone" preference before the screen exits. On
     * failure, the given message is shown and the OK button is re-enabled.
     */
    @Override
    public void isBinding(boolean succeed, String msg) {
        if (succeed) {
            Toast.makeText(this, R.string.binding_sns_success, Toast.LENGTH_SHORT).show();

            Log.e("", "Preference Put Phone");
            PreferenceUtils.putString(this, "phone", phone);
            YJFApp.am.exitActivity(this);
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            btn_ok.setClickable(true);
            btn_ok.setEnabled(true);
            btn_ok.setText(R.string.ok);
        }
    }

}
