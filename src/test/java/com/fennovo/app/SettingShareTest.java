/*
 * Drives the settings screen end to end. Each test signs a user in, taps the main page's back
 * button to reach the settings activity, and then works the settings WebView through Backend
 * bridge calls. The tests check what the app shows, such as loaded URLs, toasts, dialogs and
 * started activities, against what the server stored: points, bindings and logs. Setup writes
 * fixed values to the static Constants fields and to the read-notice list, so every test starts
 * from the same page URL and the same flag, even after a test that changed them.
 */
package com.fennovo.app;

import static com.fennovo.app.HomeTabsTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.WmMainPageActivity;
import com.fennovo.app.ui.WmSettingActivity;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The settings screen opened from the tab bar: its page and bridge, logout, binding, and sharing for points. */
@RunWith(AppTestRunner.class)
public class SettingShareTest {
    /**
     * JUnit 4 builds a new test instance for each test, so each test gets its own Backend rule and
     * its own server state.
     */
    @Rule
    public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;
    private ActivityController<WmSettingActivity> controller;
    private WmSettingActivity setting;
    private WebView web;

    @Before
    public void openSettings() {
        // These fields are static and settingsPageAndBridge rewrites them to 文 and 28, so they are
        // reset before every test.
        Constants.SUBFLAG = "理";
        Constants.SUBJECTID = "27";
        Constants.LOCATION = false;
        user = backend.signIn(app);
        // Notice 1 is marked read before the page loads, so the URL carries newsId=1 and only
        // notices 2 and 3 get the new marker.
        PreferenceUtils.putString(app, "READ_NEWSID", "1");
        WmMainPageActivity main = Robolectric.buildActivity(WmMainPageActivity.class).setup().get();
        // Settings is reached through the real launch path: the intent started by the back button
        // is taken and then built, not a hand-made intent.
        main.findViewById(R.id.btn_back).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WmSettingActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so a test can deliver a later intent to the same activity, as the
        // Weibo share test does.
        controller = Robolectric.buildActivity(WmSettingActivity.class, next).setup();
        setting = controller.get();
        web = setting.findViewById(R.id.webviewsz);
    }

    @Test
    public void settingsPageAndBridge() throws Exception {
        assertEquals(Constants.API_SETTING + "?userId=" + user.id + "&newsId=1", loaded(web));
        String page = HttpRequest.doGet(loaded(web), null);
        assertTrue(page, page.contains("小明") && page.contains("readNews('2')") && page.contains("contact.finish()"));
        // Splitting on the marker gives one more piece than there are markers, so a length of 3
        // means exactly two new notices.
        assertTrue("notices 2 and 3 are new", page.split("<b>新</b>").length == 3);
        // alreadyRead appends the id to the comma-separated list, so "1" becomes "1,3".
        Backend.bridge(web, "alreadyRead", "3");
        assertEquals("1,3", PreferenceUtils.getString(app, "READ_NEWSID", ""));

        assertTrue(page.contains("<span id=\"flag\">理科</span>") && page.contains("setFlag('1')")
                && page.contains("post('/api/studyinfo/flag', {userId: \"" + user.id + "\", subject_flag: f == '1' ? '文' : '理'}") && page.contains("contact.changeSubFlag(f)"));
        // The server records the flag first; the bridge call that follows updates only the app's
        // own copies.
        assertTrue(switchFlag("文").contains("\"status\":200"));
        Backend.bridge(web, "changeSubFlag", "1");
        // changeSubFlag with "1" sets three things at once: the flag 文, the subject id 28 and the
        // stored SUBJECT_FLAG.
        assertEquals("文 28 文", Constants.SUBFLAG + " " + Constants.SUBJECTID + " " + PreferenceUtils.getString(app, "SUBJECT_FLAG", ""));
        assertTrue("the page shows the stored flag", HttpRequest.doGet(loaded(web), null).contains("<span id=\"flag\">文科</span>"));
        // A flag other than 文 or 理 gets the prompt message back, and the user's stored flag stays
        // 文.
        assertTrue(switchFlag("x").contains("请选择文理"));
        assertEquals("文", user.subjectFlag);


        Backend.bridgeThread(web, "openDialog");
        assertTrue(setting.dialog.isShowing());
        // Binding finishes asynchronously and ends by loading a javascript:binding URL, so the
        // test polls for that URL. Type 2 answers for WECHAT with "1".
        Backend.bridgeThread(web, "isBind", 2);
        Backend.waitFor(() -> loaded(web).startsWith("javascript:binding"));
        assertEquals("javascript:binding('WECHAT','1')", loaded(web));
        Backend.bridge(web, "isBind", 1);
        Backend.waitFor(() -> loaded(web).contains("WEIBO"));
        assertEquals("javascript:binding('WEIBO','1')", loaded(web));
        // The QQ account is first given to another user, so the current user's QQ bind (type 3) is
        // answered "0".
        backend.user("13900000000", "x").bindings.put("qq", "qq-uid-1");
        Backend.bridgeThread(web, "isBind", 3);
        Backend.waitFor(() -> loaded(web).contains("QQ"));
        assertEquals("a QQ account of another user is refused", "javascript:binding('QQ','0')", loaded(web));
        // Types 1 and 2 end up stored under the keys weibo and weixin, and the refused QQ bind
        // leaves qq unset.
        assertEquals("weibo-uid-1 weixin-uid-1 null", user.bindings.get("weibo") + " " + user.bindings.get("weixin") + " " + user.bindings.get("qq"));
        // A fresh page render shows the stored Weibo binding as bound.
        assertTrue(HttpRequest.doGet(Constants.API_SETTING + "?userId=" + user.id, null).contains("<span id=\"WEIBO\">已绑定</span>"));

        Backend.bridge(web, "exitPage");
        assertTrue(setting.isFinishing());
    }

    /** The settings page's call that records the 文/理 switch, as its script makes it. */
    private String switchFlag(String flag) {
        // The form carries the same two fields the page script posts, userId and subject_flag.
        Map<String, String> form = new HashMap<>();
        form.put("userId", user.id);
        form.put("subject_flag", flag);
        return HttpRequest.doPost(Constants.API_HOST + "/api/studyinfo/flag", form);
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheReadNotices() throws Exception {
        // The bridge's finish acts as logout: it closes settings, opens login and clears TOKEN,
        // but it leaves READ_NEWSID alone.
        Backend.bridge(web, "finish");
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString(app, "TOKEN", ""));
        assertEquals("1", PreferenceUtils.getString(app, "READ_NEWSID", ""));
        // The logout entry reaches the server log asynchronously, so the test waits for it before
        // reading entry 0.
        Backend.waitFor(() -> !backend.server.home.logs.isEmpty());
        assertEquals("logout", backend.server.home.logs.get(0).operation);
        assertEquals(user.id, backend.server.home.logs.get(0).userId);
    }

    @Test
    public void aCompletedShareEarnsPointsOnce() throws Exception {
        Backend.bridgeThread(web, "share");
        SharedDialog dialog = (SharedDialog) ShadowDialog.getLatestDialog();
        ListView targets = dialog.findViewById(R.id.listView);
        // The share dialog lists four targets, and position 1 is picked next.
        assertEquals(4, targets.getAdapter().getCount());
        targets.performItemClick(null, 1, 1);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("积分"));
        assertEquals("辛苦了，先奖励5积分！", ShadowToast.getTextOfLatestToast());
        // Waiting 300 ms after the toast gives a second reward time to arrive, so a total of 5
        // shows the share was rewarded exactly once.
        long shown = System.currentTimeMillis();
        Backend.waitFor(() -> System.currentTimeMillis() - shown > 300);
        assertEquals("one share, one reward", 5, user.points);
        assertTrue(!dialog.isShowing());
        // The broadcast comes from another app's context. Idling the main looper lets any
        // registered receiver run before the points are checked.
        Backend.otherApp(app).sendBroadcast(new Intent("GET_SHAREJF"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long sent = System.currentTimeMillis();
        Backend.waitFor(() -> System.currentTimeMillis() - sent > 300);
        assertEquals("a broadcast from another app earns nothing", 5, user.points);
    }

    @Test
    public void checkUpdateOffersANewerReleaseOnWifiOnly() throws Exception {
        Backend.bridge(web, "checkUpdate");
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without wifi the check stops at the no_wifi toast and never asks the server.
        assertEquals(setting.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        // On wifi the server's release counts as newer, so the dialog shows version 1.1 and the
        // release's updateLog.
        Backend.wifi(app);
        Backend.bridge(web, "checkUpdate");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        assertEquals(setting.getString(R.string.update_content, "1.1", backend.server.store.release.get("updateLog").getAsString()),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Once the release's versionCode is lowered to 1, the same check answers no_update.
        backend.server.store.release.addProperty("versionCode", 1);
        Backend.bridge(web, "checkUpdate");
        Backend.waitFor(() -> setting.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(setting.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeiboShareEarnsPointsWhenWeiboReplies() throws Exception {
        Backend.bridge(web, "share");
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        targets.performItemClick(null, 3, 3);
        // Choosing position 3 awards nothing by itself; points come only once Weibo's reply
        // arrives.
        assertEquals("no points before Weibo replies", 0, user.points);
        // The reply arrives as a new intent to the settings activity, and the reward follows it
        // asynchronously.
        controller.newIntent(new Intent());
        Backend.waitFor(() -> user.points > 0);
        assertEquals(5, user.points);
    }

    @Test
    public void serverChecksSharesAndBindings() throws Exception {
        Map<String, String> q = new HashMap<>();
        q.put("integralType", "1");
        q.put("shareType", "qq");
        q.put("userId", "999");
        // An unknown user id gets status 1.
        assertEquals(1, new JSONObject(HttpRequest.doGet(Constants.API_GETJF, q)).getInt("status"));
        q.put("userId", user.id);
        q.put("shareType", "");
        // An empty shareType also gets status 1.
        assertEquals(1, new JSONObject(HttpRequest.doGet(Constants.API_GETJF, q)).getInt("status"));
        q.put("shareType", "sina");
        JSONObject r = new JSONObject(HttpRequest.doGet(Constants.API_GETJF, q));
        // For this new user, a sina share awards 5, which is also the total.
        assertEquals("5 5", r.getJSONObject("data").getInt("integral") + " " + r.getJSONObject("data").getInt("total"));

        q.clear();
        q.put("UID", "wb-7");
        q.put("type", "weibo");
        q.put("userId", user.id);
        // Binding UID wb-7 as weibo succeeds and is stored on the user.
        assertEquals(200, new JSONObject(HttpRequest.doGet(Constants.API_ISBIND, q)).getInt("status"));
        assertEquals("wb-7", user.bindings.get("weibo"));
        q.put("userId", backend.user("13900000001", "x").id);
        // Another user asking for the same UID gets status 2, and an unknown type such as email
        // gets status 1.
        assertEquals("bound to another user", 2, new JSONObject(HttpRequest.doGet(Constants.API_ISBIND, q)).getInt("status"));
        q.put("type", "email");
        assertEquals(1, new JSONObject(HttpRequest.doGet(Constants.API_ISBIND, q)).getInt("status"));
    }
}
