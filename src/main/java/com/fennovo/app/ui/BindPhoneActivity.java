/*
 * Takes a phone number, checks its shape locally, runs CheckBindingStateTask for the PHONE binding
 * and, in its ifNotBinded callback, runs BindPhoneAsyncTask for the number. The send button is
 * tied to the shared BIND_PHONE_VERIFY countdown from CountDown.getExistingInstance. While one is
 * running, the button stays disabled and this activity registers as a callback, so onCountdown and
 * onCountdownComplete drive its label. After a 200 reply it opens EnterSecurityCodeActivity with
 * the number, starts the countdown and closes itself, and the next screen joins that same
 * countdown.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.task.BindPhoneAsyncTask;
import com.fennovo.app.task.CheckBindingStateTask;
import com.fennovo.app.task.CountDown;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.SNSLogin;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class BindPhoneActivity extends ActivityWithCountDownListener implements View.OnClickListener, CountdownCallback {
    Button btn_back;
    EditText et_phone;
    Button btn_rec_sms;

    AnimDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_phone);

        findView();
    }

    private void findView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_rec_sms = (Button) findViewById(R.id.btn_rec_sms);

        btn_back.setOnClickListener(this);
        btn_rec_sms.setOnClickListener(this);

        // A null result means no countdown is running, and onCreateWithCountingDown then leaves
        // the button as the layout defines it.
        onCreateWithCountingDown(CountDown.getExistingInstance(CountDown.TaskID.BIND_PHONE_VERIFY));
    }


    /**
     * Shows the remaining seconds at once instead of waiting for the next tick, then registers for
     * later ticks.
     */
    @Override
    protected void onCreateWithCountingDown(CountDown task) {
        if (task != null) {
            btn_rec_sms.setEnabled(false);
            btn_rec_sms.setClickable(false);
            onCountdown(task, CountDown.TaskID.BIND_PHONE_VERIFY);
            task.addOnCountDownCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                YJFApp.am.exitActivity(this);
                break;
            case R.id.btn_rec_sms:
                String phone = et_phone.getText().toString();
                Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                // Checks run in order and stop at the first failure: empty input, a first
                // character other than 1, then a length other than 11. For example, "1234567890"
                // passes the prefix check but fails on its 10 characters.
                if (phone == null || "".equals(phone)) {
                    toast.setText(R.string.input_phone);
                    toast.show();
                } else if (!phone.startsWith("1")) {
                    toast.setText(R.string.not_phone);
                    toast.show();
                } else if (phone.length() != 11) {
                    toast.setText(R.string.phone_digit_not_enough);
                    toast.show();
                } else {
                    CountDown task = CountDown.getExistingInstance(CountDown.TaskID.BIND_PHONE_VERIFY);
                    // A running countdown blocks a new request, and the toast gives the whole
                    // seconds left: 12500 remaining gives 12.
                    if (task != null) {
                        Toast.makeText(this, getString(R.string.send_sms_period, task.getCountDown() / 1000), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Locks the button while both tasks are in flight so repeated taps cannot
                    // start parallel requests; the ifBinded branch and the failed-request branch
                    // unlock it again.
                    btn_rec_sms.setClickable(false);
                    btn_rec_sms.setEnabled(false);
                    btn_rec_sms.setText(R.string.submitting);
                    (new CheckBindingStateTask(this, SNSLogin.SNSBinding.PHONE) {
                        protected void ifBinded(SNSLogin.SNSBinding state) {
                            btn_rec_sms.setClickable(true);
                            btn_rec_sms.setEnabled(true);
                            btn_rec_sms.setText(R.string.ok);
                        }

                        protected void ifNotBinded(SNSLogin.SNSBinding state) {
                            (new BindPhoneAsyncTask(context) {
                                @Override
                                protected void onPostExecute(String result) {
                                    Log.e("result retured", result);
                                    // Starts at 404 so that a reply which is not valid JSON never
                                    // reaches popoutOnlineError and falls into the failure branch.
                                    int resultCode = HttpURLConnection.HTTP_NOT_FOUND;
                                    try {
                                        resultCode = HttpRequest.popoutOnlineError(BindPhoneActivity.this, new JSONObject(result));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (HttpURLConnection.HTTP_OK == resultCode) {
                                        // The phone extra is read by EnterSecurityCodeActivity.
                                        // The task's context is cast to CountdownCallback, so it
                                        // must implement that interface.
                                        startActivity(new Intent(BindPhoneActivity.this, EnterSecurityCodeActivity.class).putExtra("phone", this.phone));
                                        CountDown.createCountdown(30000, 1000, 1000, 0, (CountdownCallback) context,
                                                CountDown.TaskID.BIND_PHONE_VERIFY);
                                        YJFApp.am.exitActivity(BindPhoneActivity.this);
                                    } else {

                                        // Only an empty reply gets the network toast here; any
                                        // reply restores the button for another try.
                                        if (result == null || "".equals(result)) {
                                            Toast.makeText(BindPhoneActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                                        }
                                        btn_rec_sms.setEnabled(true);
                                        btn_rec_sms.setClickable(true);
                                        btn_rec_sms.setText(R.string.ok);
                                    }
                                }

                            }).execute(this.phone);
                        }
                    }).execute(phone);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Runs on each tick; integer division by 1000 turns the remaining count into whole seconds for
     * the label.
     */
    @Override
    public void onCountdown(CountDown countDown, CountDown.TaskID taskId) {
        Log.e("CountDown", "BindPhoneActivity:" + countDown.getCountDown());
        btn_rec_sms.setText(getString(R.string.wait_seconds, countDown.getCountDown() / 1000));

    }

    /**
     * Re-enables sending once the wait has run out.
     */
    @Override
    public void onCountdownComplete(CountDown countDown, CountDown.TaskID taskId) {
        Log.e("CountDown", "BindPhoneActivity: CountdownComplete");
        btn_rec_sms.setText(R.string.ok);
        btn_rec_sms.setClickable(true);
        btn_rec_sms.setEnabled(true);
    }


    @Override
    public CallbackID getCallbackID() {
        return CallbackID.BINDING_PHONE;
    }

}
