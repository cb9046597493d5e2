/*
 * Drives the account screens under Robolectric against the Backend rule's server. Each test seeds
 * users through backend, builds an activity, types into fields and clicks, then waits for the
 * answer as a toast or a started activity. The helpers share one pattern: clear or capture state,
 * act, then poll with Backend.waitFor, since requests finish off the main thread. Asserts read
 * back both the app's saved preferences and the server's Store.User records, so each test checks
 * that screen and server agree.
 */
package com.fennovo.app;

import static com.fennovo.app.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.BindPhoneActivity;
import com.fennovo.app.ui.EnterSecurityCodeActivity;
import com.fennovo.app.ui.FindPassActivity;
import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.ProfileActivity;
import com.fennovo.app.ui.ProfileChooseActivity;
import com.fennovo.app.ui.ProfileChooseAreaActivity;
import com.fennovo.app.ui.ProfileChooseSubjectActivity;
import com.fennovo.app.ui.UpdatePassActivity;
import com.fennovo.app.ui.WmFindPassActivity;
import com.fennovo.app.ui.WmMainPageActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Forgot password, profile and area, change password, bind a phone. */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {
    /**
     * JUnit creates a new test instance, and so a new Backend, for each test.
     */
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitForToast() throws InterruptedException {
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static String click(Activity a, int id) throws InterruptedException {
        // Clearing earlier toasts first keeps an old message from ending the wait, so every click
        // passed here must show a toast.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitForToast();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the row of that name in a chooser's list once it has loaded. */
    private static void pick(Activity chooser, int listId, String name) throws InterruptedException {
        ListView list = (ListView) chooser.findViewById(listId);
        // Rows load asynchronously, so this waits for a non-empty adapter before scanning.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh, with no recycled view, just to read its name.
            // performItemClick then gets that row, with its index as both position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments come in key, value pairs: form("phone", "138") gives {phone=138}, and an odd
        // count leaves the last key without a value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void forgotPasswordPageResetsByPhoneCodeAndBackLeavesIt() throws Exception {
        Store.User u = backend.user("13812345678", "secret1");
        WmFindPassActivity screen = Robolectric.buildActivity(WmFindPassActivity.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.wvwjmm);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is loaded with Constants.MAC appended as phoneCode.
        assertEquals(Constants.API_FORGETPWD + "?phoneCode=" + Constants.MAC, url);
        assertTrue(HttpRequest.doGet(url, null).contains("function setInfoUrl() { contact.exitPage(); }"));

        // what the page's script posts
        HttpRequest.doPost(Constants.API_HOST + "/api/password/forget/code", form("phone", "13812345678"));
        String code = backend.server.accounts.sms.lastCode.get("13812345678");
        // Appending "9" yields a code that can never equal the real one, so the server must answer
        // 440.
        assertEquals(440, new JSONObject(HttpRequest.doPost(Constants.API_HOST + "/api/password/forget",
                form("phone", "13812345678", "code", code + "9", "password", "newpass1"))).getInt("status"));
        assertEquals(200, new JSONObject(HttpRequest.doPost(Constants.API_HOST + "/api/password/forget",
                form("phone", "13812345678", "code", code, "password", "newpass1"))).getInt("status"));
        assertEquals("newpass1", u.password);

        // Back does not close the screen at once; it asks the page to run setInfoUrl, which the
        // page defines as a call to contact.exitPage.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:setInfoUrl()", shadowOf(web).getLastLoadedUrl());
        // The page's calls into the screen go through Backend: openDialog must show the screen's
        // dialog, and exitPage must finish the screen.
        Backend.bridgeThread(web, "openDialog");
        assertTrue(screen.dialog.isShowing());
        Backend.bridge(web, "exitPage");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void findPassByEmailSendsTheMailOrSaysTheEmailIsUnknown() throws Exception {
        backend.user("13812345678", "secret1").email = "ming@example.cn";
        FindPassActivity screen = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        type(screen, R.id.et_reg_email, "nobody@example.cn");
        assertEquals("该邮箱未注册", click(screen, R.id.btn_find));
        type(screen, R.id.et_reg_email, "ming@example.cn");
        assertEquals(app.getString(R.string.download_mail_sent), click(screen, R.id.btn_find));
        // After a sent mail the closing part of the screen is shown, and the button still answers:
        // a malformed address then gets the format error.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_find_pass_end).getVisibility());
        type(screen, R.id.et_reg_email, "ming@");
        assertEquals(app.getString(R.string.mail_format_error), click(screen, R.id.btn_find));
    }

    @Test
    public void profileTakesNicknameAreaAndStreamThenOpensHome() throws Exception {
        Store.User u = backend.signIn(app);
        // Both the server record and the saved USERINFO_IS_FULL flag start at "0", which the end
        // of the test expects to become "1".
        u.userInfoIsFull = "0";
        PreferenceUtils.putString(app, "USERINFO_IS_FULL", "0");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.ll_select_area).performClick();
        // The chooser is started for a result, so the test builds it from that same intent and
        // later feeds its result back by hand, since Robolectric does not connect the two
        // activities.
        Intent chooseArea = shadowOf(profile).getNextStartedActivityForResult().intent;
        ProfileChooseAreaActivity chooser = Robolectric.buildActivity(ProfileChooseAreaActivity.class, chooseArea).setup().get();
        // A province row, then a city row from the reloaded list; the city pick ends the chooser
        // with result code 100.
        pick(chooser, R.id.lv_area_List, "广东");
        pick(chooser, R.id.lv_area_List, "深圳");
        assertEquals(100, shadowOf(chooser).getResultCode());
        shadowOf(profile).receiveResult(chooseArea, 100, shadowOf(chooser).getResultIntent());
        // Clearing started activities leaves only the home screen to be found at the end.
        shadowOf(app).clearNextStartedActivities();
        assertEquals("深圳", ((TextView) profile.findViewById(R.id.tv_select_area)).getText().toString());

        type(profile, R.id.et_nick, "abc");
        // Nickname length is checked on the device: 3 characters is too short and 7 too long,
        // while the 4-character nickname used later passes.
        assertEquals(app.getString(R.string.nickname_short), click(profile, R.id.btn_ok));
        type(profile, R.id.et_nick, "同学小明同学小");
        assertEquals(app.getString(R.string.nickname_long), click(profile, R.id.btn_ok));
        type(profile, R.id.et_nick, "    ");
        // Four spaces pass the local length check, but the server refuses them, so nothing is
        // opened and the flag stays "0".
        assertEquals("the server's refusal is shown", "请填写昵称", click(profile, R.id.btn_ok));
        assertNull("and the screen stays", shadowOf(app).getNextStartedActivity());
        assertEquals("0", PreferenceUtils.getString(app, "USERINFO_IS_FULL", ""));
        type(profile, R.id.et_nick, "小明同学");
        // After this button the saved subject flag is 文, and Constants.SUBJECTID is "28".
        profile.findViewById(R.id.imagesub).performClick();
        profile.findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WmMainPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("28", Constants.SUBJECTID);
        assertEquals("1", PreferenceUtils.getString(app, "USERINFO_IS_FULL", ""));
        // City 4403 and province 44 come from the two picks above.
        assertEquals("4403/44/文/小明同学", u.cityId + "/" + u.provinceId + "/" + u.subjectFlag + "/" + u.nickName);
    }

    @Test
    public void profileBackReturnsToLoginWithoutTheSession() {
        backend.signIn(app);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The default "x" proves the token was set to an empty string rather than merely missing.
        assertEquals("", PreferenceUtils.getString(app, "TOKEN", "x"));
    }

    @Test
    public void subjectAndFixedListChoosersWorkWhenStarted() throws Exception {
        ProfileChooseSubjectActivity subject = Robolectric.buildActivity(ProfileChooseSubjectActivity.class).setup().get();
        pick(subject, R.id.lv_subject_List, "数学");
        // The first pick reloads the list; the second ends the chooser with result 101 and id
        // "28", the same id the profile test expects.
        pick(subject, R.id.lv_subject_List, "数学文");
        assertEquals(101, shadowOf(subject).getResultCode());
        assertEquals("28", shadowOf(subject).getResultIntent().getStringExtra("id"));

        // With extra k = 2 the chooser shows a fixed list of 7 rows whose row 2 is 数学, and a tap
        // returns that name and finishes.
        Intent fixed = new Intent(app, ProfileChooseActivity.class).putExtra("k", 2);
        ProfileChooseActivity choose = Robolectric.buildActivity(ProfileChooseActivity.class, fixed).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lv_choose_list);
        assertEquals(7, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(choose.isFinishing());
        assertEquals("数学", shadowOf(choose).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        Store.User u = backend.signIn(app);
        UpdatePassActivity screen = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
        type(screen, R.id.tv_cur_pass, "wrongpw");
        type(screen, R.id.tv_new_pass, "newpass1");
        type(screen, R.id.tv_confirm_new_pass, "newpass2");
        // The confirm mismatch is reported even though the old password is also wrong, so that
        // check comes first.
        assertEquals(app.getString(R.string.inconsistent), click(screen, R.id.btn_confirm_update));
        type(screen, R.id.tv_confirm_new_pass, "newpass1");
        // With matching new fields the wrong old password is refused; with the right one, the
        // server stores newpass1 and the screen finishes.
        assertEquals("原密码错误", click(screen, R.id.btn_confirm_update));
        type(screen, R.id.tv_cur_pass, "secret1");
        assertEquals("ok", click(screen, R.id.btn_confirm_update));
        assertEquals("newpass1", u.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindPhoneSendsACodeAndBindsWithIt() throws Exception {
        Store.User u = backend.signIn(app);
        backend.user("13912340000", "other11");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.et_phone, "13912340000");
        // A number already bound to another user is refused with already_binded, formatted with
        // the number label.
        assertEquals(app.getString(R.string.already_binded, app.getString(R.string.number)), click(bind, R.id.btn_rec_sms));
        type(bind, R.id.et_phone, "13912345678");
        bind.findViewById(R.id.btn_rec_sms).performClick();
        Intent[] next = new Intent[1];
        // A free number opens the code screen, with the phone passed as extra "phone".
        Backend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("13912345678", next[0].getStringExtra("phone"));

        EnterSecurityCodeActivity enter = Robolectric.buildActivity(EnterSecurityCodeActivity.class, next[0]).setup().get();
        type(enter, R.id.et_code, "1");
        assertEquals("验证码错误", click(enter, R.id.btn_ok));
        // The right code binds the phone on the server and saves it under "phone" in the
        // preferences.
        type(enter, R.id.et_code, backend.server.accounts.sms.lastCode.get("13912345678"));
        assertEquals(app.getString(R.string.binding_sns_success), click(enter, R.id.btn_ok));
        assertEquals("13912345678", u.bindings.get("phone"));
        assertEquals("13912345678", PreferenceUtils.getString(app, "phone", ""));
    }
}
