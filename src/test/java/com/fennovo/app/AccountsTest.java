/*
 * Exercises login, registration and social sign-in against the Backend rule's server. Each test
 * builds LoginActivity or the screen it opens, fills fields with type and clicks, then waits for a
 * toast or the next started activity. opened and toastAfter are the two waits. Both consume what
 * they return, so each call sees only the newest activity or toast.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.ProfileActivity;
import com.fennovo.app.ui.RegisterActivity;
import com.fennovo.app.ui.WmMainPageActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accounts: password login, register with an SMS code, QQ/Weibo/WeChat sign-in. */
@RunWith(AppTestRunner.class)
public class AccountsTest {
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shared with AccountScreensTest; it sets the field's text directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Intent opened() throws InterruptedException {
        // A one-slot array carries the result out of the lambda, which can only read effectively
        // final locals.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private String toastAfter(Runnable click) throws InterruptedException {
        ShadowToast.reset();
        click.run();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each call builds a new LoginActivity and fills it without clicking, so callers choose how to
     * click.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, account);
        type(login, R.id.et_password, password);
        return login;
    }

    @Test
    public void passwordLoginSavesTheSessionAndTheAccountIsFilledInNextTime() throws Exception {
        Store.User u = backend.user("13812345678", "secret1");
        login("13812345678", "secret1").findViewById(R.id.bt_login).performClick();

        assertEquals(WmMainPageActivity.class.getName(), opened().getComponent().getClassName());
        assertEquals(u.token, PreferenceUtils.getString(app, "TOKEN", ""));
        assertEquals(u.id, PreferenceUtils.getString(app, "USER_ID", ""));
        assertEquals("2014-05-01 08:00:00", PreferenceUtils.getString(app, "REGISTER_TIME", ""));
        // A LOGIN broadcast must be among all broadcasts sent so far.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "LOGIN".equals(i.getAction())));
        // A new login screen fills in the account that last signed in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13812345678", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void loginRefusesBadInputAndTellsWrongPasswordFromUnknownAccount() throws Exception {
        backend.user("13812345678", "secret1");
        // A wrong password and an unknown account get different messages. 15412345678 gets
        // mail_error, unlike 13900000000, which is accepted as input but matches no account.
        assertEquals("密码错误！", toastAfter(login("13812345678", "wrong00").findViewById(R.id.bt_login)::performClick));
        assertEquals("账号有误请从新输入！", toastAfter(login("13900000000", "secret1").findViewById(R.id.bt_login)::performClick));
        assertEquals(app.getString(R.string.mail_error), toastAfter(login("15412345678", "secret1").findViewById(R.id.bt_login)::performClick));
        assertEquals(app.getString(R.string.mail_null), toastAfter(login("", "secret1").findViewById(R.id.bt_login)::performClick));
        assertEquals(app.getString(R.string.password_error), toastAfter(login("a@b.cn", "").findViewById(R.id.bt_login)::performClick));
        // None of these attempts stores a token.
        assertEquals("", PreferenceUtils.getString(app, "TOKEN", ""));
    }

    private RegisterActivity registerWithCode(String phone) throws Exception {
        // Registration starts from the login screen's quick sign-in link, so RegisterActivity is
        // built from the intent that click started.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_quick_sign_in).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, opened()).setup().get();
        type(reg, R.id.et_reg_email, phone);
        String before = com.fennovo.app.common.Constants.SESSIONID;
        reg.findViewById(R.id.btn_getyzm).performClick();
        // The code is kept before the answer arrives: wait for this request's session, not an earlier one.
        Backend.waitFor(() -> backend.server.accounts.sms.lastCode.containsKey(phone) && !before.equals(com.fennovo.app.common.Constants.SESSIONID));
        type(reg, R.id.et_reg_pass, "secret1");
        return reg;
    }

    @Test
    public void registerWithTheSmsCodeThenLogsInToTheProfile() throws Exception {
        RegisterActivity reg = registerWithCode("13812345678");
        type(reg, R.id.et_reg_yzm, backend.server.accounts.sms.lastCode.get("13812345678"));
        reg.findViewById(R.id.btn_reg).performClick();

        assertEquals(ProfileActivity.class.getName(), opened().getComponent().getClassName());
        // A new registration lands on the profile screen, with USERINFO_IS_FULL saved as "0".
        assertEquals("0", PreferenceUtils.getString(app, "USERINFO_IS_FULL", ""));
        // The new user is the store's first, holding the typed password.
        assertEquals("secret1", backend.server.store.users.get(0).password);
    }

    @Test
    public void registerTellsAWrongCodeAndATakenPhone() throws Exception {
        RegisterActivity reg = registerWithCode("13812345678");
        // Picks a code sure to differ from the real one: "111111" when the real code happens to be
        // "000000", otherwise "000000".
        type(reg, R.id.et_reg_yzm, "000000".equals(backend.server.accounts.sms.lastCode.get("13812345678")) ? "111111" : "000000");
        assertEquals("验证码不正确", toastAfter(reg.findViewById(R.id.btn_reg)::performClick));

        // A user already holding this phone makes registration fail as taken, even with a valid
        // code.
        backend.user("13812345679", "other11");
        RegisterActivity taken = registerWithCode("13812345679");
        type(taken, R.id.et_reg_yzm, backend.server.accounts.sms.lastCode.get("13812345679"));
        assertEquals("手机号已存在", toastAfter(taken.findViewById(R.id.btn_reg)::performClick));
        assertEquals("您输入的手机号不正确", toastAfter(() -> {
            // A 7-digit number is refused as not a phone number.
            type(taken, R.id.et_reg_email, "1381234");
            taken.findViewById(R.id.btn_reg).performClick();
        }));
    }

    @Test
    public void qqWeiboAndWechatSignInMakeOneBoundAccountEach() throws Exception {
        // buttons[i] and types[i] pair up, and each sign-in creates store user i, so the arrays'
        // order must match the creation order.
        int[] buttons = {R.id.ib_login_qq, R.id.ib_login_sina, R.id.ib_login_wechat};
        String[] types = {"qq", "weibo", "weixin"};
        for (int i = 0; i < buttons.length; i++) {
            Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(buttons[i]).performClick();
            assertEquals(ProfileActivity.class.getName(), opened().getComponent().getClassName());
            Store.User u = backend.server.store.users.get(i);
            assertNotNull(u.bindings.get(types[i]));
            assertEquals(u.token, PreferenceUtils.getString(app, "TOKEN", ""));
        }
        // signing in again with the same platform finds the same account
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ib_login_qq).performClick();
        opened();
        assertEquals(3, backend.server.store.users.size());
        assertNull(backend.server.store.users.get(0).password);
    }
}
