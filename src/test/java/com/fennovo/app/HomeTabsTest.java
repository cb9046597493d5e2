/*
 * Exercises the four home-tab screens against the local server. Each test gets a fresh server and
 * a signed-in account from the Backend rule. It builds the screens with Robolectric, reads the
 * URLs their WebViews load, calls their bridge methods by reflection and checks which screen each
 * action starts. Page bodies are fetched with HttpRequest, because the WebView shadow records URLs
 * without rendering them. Static Constants flags carry state between the screens and the tests, so
 * they are reset before every test and set directly to pick a branch.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fennovo.app.bean.WmOfflineKeyPointListBean;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.WmDataActivity;
import com.fennovo.app.ui.WmDoQuestionActivity;
import com.fennovo.app.ui.WmHelpActivity;
import com.fennovo.app.ui.WmMainPageActivity;
import com.fennovo.app.ui.WmSecondActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.WmReadWriteList;
import com.fennovo.server.HomeApi;
import com.fennovo.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The four home tabs: their pages, bridges, subject drawer, news dot and usage log, and the server rules behind them. */
@RunWith(AppTestRunner.class)
public class HomeTabsTest {
    @Rule
    public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;

    @Before
    public void signIn() {
        // Constants fields are static and outlive a test, so each test starts from 理, subject 27,
        // and the location, error and background flags cleared.
        Constants.SUBFLAG = "理";
        Constants.SUBJECTID = "27";
        Constants.LOCATION = false;
        Constants.ERRORFLAG = false;
        Constants.RUNINBACKGROUND = false;
        user = backend.signIn(app);
    }

    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Removes the next recorded started intent from the queue and checks its target class; if
     * nothing was started, next is null and the test fails there.
     */
    private Intent started(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeTabLoadsTheUsersPageAndItsBridgeOpensScreens() throws Exception {
        // One wrong answer to question 1001 gives the page data: 正确率 0% and a link to key point
        // 101, where the key point page then reports 做了 1 题.
        backend.answer(user, false, 0, "1001");
        WmMainPageActivity main = Robolectric.buildActivity(WmMainPageActivity.class).setup().get();
        WebView web = main.findViewById(R.id.webviewzy);
        String url = loaded(web);
        assertEquals(Constants.API_MAIN_PAGE + "?user_id=" + user.id + "&subject_id=27", url);
        String page = HttpRequest.doGet(url, null);
        assertTrue(page, page.contains("你好，小明") && page.contains("正确率 0%") && page.contains("/page/data/keypoint/101"));
        Backend.bridge(web, "goSecond", Constants.API_HOST + "/page/data/keypoint/101?userId=" + user.id);
        assertEquals(Constants.API_HOST + "/page/data/keypoint/101?userId=" + user.id, started(WmSecondActivity.class).getStringExtra("url"));
        assertTrue(HttpRequest.doGet(Constants.API_HOST + "/page/data/keypoint/101", Collections.singletonMap("userId", user.id)).contains("做了 1 题"));
        // openDialog goes through a separate thread because it posts to the UI thread; the dialog
        // shows only after the looper idles.
        Backend.bridgeThread(web, "openDialog");
        assertTrue(main.dialog.isShowing());
        Backend.bridge(web, "closeDialog");
        assertFalse(main.dialog.isShowing());
        Constants.ERRORFLAG = false;
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP. With ERRORFLAG false the screen loads the
        // local network page in place; with it true the screen starts itself again with an "error"
        // extra and finishes.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", url);
        assertEquals("file:///android_asset/network.html", loaded(web));
        Constants.ERRORFLAG = true;
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", url);
        Intent again = started(WmMainPageActivity.class);
        assertEquals("error", again.getStringExtra("error"));
        assertTrue(main.isFinishing());
        // A screen built from the intent that carries the "error" extra goes straight to the local
        // network page, and goMainPage starts a fresh home screen and finishes this one.
        WmMainPageActivity offline = Robolectric.buildActivity(WmMainPageActivity.class, again).setup().get();
        web = offline.findViewById(R.id.webviewzy);
        assertEquals("file:///android_asset/network.html", loaded(web));
        Backend.bridge(web, "goMainPage");
        started(WmMainPageActivity.class);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void tabBarSwitchesTabsAndEachLoadsItsPage() throws Exception {
        WmMainPageActivity main = Robolectric.buildActivity(WmMainPageActivity.class).setup().get();
        // Clicking the tab already shown starts nothing, while any other tab starts its screen and
        // finishes the current one.
        main.findViewById(R.id.bottom_zhuye_ly).performClick();
        assertEquals("the current tab opens nothing", null, shadowOf(app).getNextStartedActivity());
        main.findViewById(R.id.bottom_ziliao_ly).performClick();
        Intent next = started(WmDataActivity.class);
        assertTrue(main.isFinishing());

        WmDataActivity data = Robolectric.buildActivity(WmDataActivity.class, next).setup().get();
        WebView web = data.findViewById(R.id.webviewzl);
        // The data and help tabs send camelCase userId/subjectId, while home and do-question send
        // user_id/subject_id.
        assertEquals(Constants.API_DATA + "?userId=" + user.id + "&subjectId=27", loaded(web));
        assertTrue(HttpRequest.doGet(loaded(web), null).contains("集合与常用逻辑用语"));
        // goSecond passes its URL through unchanged, so any string such as "u1" comes back as the
        // "url" extra.
        Backend.bridge(web, "goSecond", "u1");
        assertEquals("u1", started(WmSecondActivity.class).getStringExtra("url"));
        Backend.bridgeThread(web, "openDialog");
        assertTrue(data.dialog.isShowing());
        data.findViewById(R.id.bottom_qiuzhu_ly).performClick();
        next = started(WmHelpActivity.class);

        WmHelpActivity help = Robolectric.buildActivity(WmHelpActivity.class, next).setup().get();
        web = help.findViewById(R.id.webviewqz);
        assertEquals(Constants.API_HELP + "?userId=" + user.id + "&subjectId=27", loaded(web));
        assertTrue(HttpRequest.doGet(loaded(web), null).contains("contact.goList()"));
        Backend.bridge(web, "goList");
        assertEquals(Constants.API_HELP_LIST + "?userId=" + user.id, started(WmSecondActivity.class).getStringExtra("url"));
        // With a ticket id, goDelSecond builds the delete URL with that id and index=1; with an
        // empty id it starts no screen at all.
        Backend.bridge(web, "goDelSecond", "9");
        assertEquals(Constants.API_HELP_DEL + "?userId=" + user.id + "&ticketId=9&index=1", started(WmSecondActivity.class).getStringExtra("url"));
        Backend.bridge(web, "goDelSecond", "");
        assertEquals("no ticket, no screen", null, shadowOf(app).getNextStartedActivity());
        // goSecond with no arguments opens the local ask page with subflag=2, not a server URL.
        Backend.bridge(web, "goSecond");
        assertEquals("file:///android_asset/help_ask.html?subflag=2", started(WmSecondActivity.class).getStringExtra("url"));
        Backend.bridgeThread(web, "openDialog");
        assertTrue(help.dialog.isShowing());
        help.findViewById(R.id.bottom_zuoti_ly).performClick();
        next = started(WmDoQuestionActivity.class);

        // External storage reads as mounted from here on, before the do-question screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WmDoQuestionActivity doq = Robolectric.buildActivity(WmDoQuestionActivity.class, next).setup().get();
        web = doq.findViewById(R.id.webviewzt);
        assertEquals(Constants.API_DOQUESTION + "?user_id=" + user.id + "&subject_id=27", loaded(web));
        assertTrue(HttpRequest.doGet(loaded(web), null).contains("function addNum"));
        // On page finish the screen pushes the count of downloaded key points into the page; with
        // nothing written the count is an empty string, and after two key points in state "1" are
        // written it is '2'.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
        assertEquals("nothing downloaded", "javascript:addNum('')", loaded(web));
        List<WmOfflineKeyPointListBean> downloaded = new ArrayList<>();
        for (String id : new String[] {"101", "102"}) {
            WmOfflineKeyPointListBean kp = new WmOfflineKeyPointListBean();
            kp.setKeypointid(id);
            kp.setState("1");
            downloaded.add(kp);
        }
        assertTrue(new WmReadWriteList(doq).writeToFileKeyPoint(downloaded));
        shadowOf(web).getWebViewClient().onPageFinished(web, "any");
        assertEquals("javascript:addNum('2')", loaded(web));
        // The bridge takes an int here: 2 opens the local offline index with the "offlist" extra,
        // and 4 opens the wrong-question page.
        Backend.bridge(web, "goSecond", 2);
        next = started(WmSecondActivity.class);
        assertEquals("file:///android_asset/offline_index.html?user_id=" + user.id + "&subject_id=27", next.getStringExtra("url"));
        assertEquals("offlist", next.getStringExtra("offlist"));
        Backend.bridge(web, "goSecond", 4);
        assertEquals(Constants.API_DO_WRONG + "?user_id=" + user.id + "&subject_id=27", started(WmSecondActivity.class).getStringExtra("url"));
        Backend.bridgeThread(web, "openDialog");
        assertTrue(doq.dialog.isShowing());
        // With no active network and the "error" extra, the count is pushed when the screen is
        // created instead of waiting for a page to finish.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        doq = Robolectric.buildActivity(WmDoQuestionActivity.class, new Intent(app, WmDoQuestionActivity.class).putExtra("error", "error")).setup().get();
        assertEquals("offline, the count goes to the page at once", "javascript:addNum('2')", loaded(doq.findViewById(R.id.webviewzt)));
    }

    @Test
    public void subjectDrawerSetsTheSubjectAndReloadsTheTab() throws Exception {
        WmHelpActivity help = Robolectric.buildActivity(WmHelpActivity.class).setup().get();
        WebView web = help.findViewById(R.id.webviewqz);
        ListView subjects = help.findViewById(R.id.lv_subject);
        TextView name = help.findViewById(R.id.txt_subject);
        // Under 理 the drawer lists three subjects; position 1 sets 31 (物理) and position 2 sets 30,
        // and each choice reloads the tab with the new id.
        help.findViewById(R.id.btn_sub).performClick();
        assertEquals(3, subjects.getAdapter().getCount());
        subjects.performItemClick(null, 1, 1);
        assertEquals("31", Constants.SUBJECTID);
        assertEquals("物理", name.getText().toString());
        assertEquals(Constants.API_HELP + "?userId=" + user.id + "&subjectId=31", loaded(web));
        subjects.performItemClick(null, 2, 2);
        assertEquals("30", Constants.SUBJECTID);
        // Loading another URL first shows that refresh rebuilds the URL from the chosen subject,
        // not from the last URL loaded.
        web.loadUrl("elsewhere");
        Backend.bridgeThread(web, "refresh");
        assertEquals("refresh reloads the chosen subject", Constants.API_HELP + "?userId=" + user.id + "&subjectId=30", loaded(web));

        // Under 文 the drawer holds only one subject, whose id is 28.
        Constants.SUBFLAG = "文";
        WmMainPageActivity main = Robolectric.buildActivity(WmMainPageActivity.class).setup().get();
        subjects = main.findViewById(R.id.lv_subject);
        assertEquals("文 has only 数学", 1, subjects.getAdapter().getCount());
        subjects.performItemClick(null, 0, 0);
        assertEquals("28", Constants.SUBJECTID);
        assertEquals(Constants.API_MAIN_PAGE + "?user_id=" + user.id + "&subject_id=28", loaded(main.findViewById(R.id.webviewzy)));
    }

    @Test
    public void newsDotShowsWhileANoticeIsUnread() throws Exception {
        // READ_NEWSID lists the notice ids already read; with "1,3" the server reports count "1"
        // and the dot shows, and after 2 is added the count is "0" and the dot hides.
        PreferenceUtils.putString(app, "READ_NEWSID", "1,3");
        ActivityController<WmMainPageActivity> controller = Robolectric.buildActivity(WmMainPageActivity.class).setup();
        WmMainPageActivity main = controller.get();
        ImageView dot = main.findViewById(R.id.iv_light);
        Backend.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("1", main.count);
        assertFalse("the news result ends the loading dialog", main.dialog.isShowing());
        assertTrue(Constants.ERRORFLAG);

        PreferenceUtils.putString(app, "READ_NEWSID", "1,3,2");
        // Pausing and resuming repeats the news check, so the new list of read ids is used.
        controller.pause().resume();
        Backend.waitFor(() -> dot.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertEquals("0", main.count);
        main.findViewById(R.id.btn_back).performClick();
        // The settings screen receives the latest news count as its "count" extra.
        assertEquals("0", started(com.fennovo.app.ui.WmSettingActivity.class).getStringExtra("count"));
    }

    @Test
    public void usageIsLoggedOnLoginAndAroundTheBackground() throws Exception {
        // LOCATION true makes the screen locate once and clear the flag; setting it again lets the
        // fix below add a second log with the coordinates and store LATITUDE.
        Constants.LOCATION = true;
        List<HomeApi.LogEntry> logs = backend.server.home.logs;
        ActivityController<WmMainPageActivity> controller = Robolectric.buildActivity(WmMainPageActivity.class).setup();
        Backend.waitFor(() -> logs.size() == 1);
        HomeApi.LogEntry login = logs.get(0);
        assertEquals(user.id + " login 1.0 android", login.userId + " " + login.operation + " " + login.version + " " + login.devType);
        assertFalse("located once", Constants.LOCATION);
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(39.9);
        fix.setLongitude(116.3);
        Constants.LOCATION = true;
        controller.get().onLocationChanged(fix);
        Backend.waitFor(() -> logs.size() == 2);
        assertEquals("39.9 116.3", logs.get(1).latitude + " " + logs.get(1).longitude);
        assertEquals("39.9", PreferenceUtils.getString(app, "LATITUDE", ""));

        // Marking the app's own process as cached makes it count as in the background, so stopping
        // the screen logs "logout" and sets RUNINBACKGROUND; restarting logs "login" again and
        // clears it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        Backend.waitFor(() -> logs.size() == 3);
        assertEquals("logout", logs.get(2).operation);
        assertTrue(Constants.RUNINBACKGROUND);
        controller.restart().resume();
        Backend.waitFor(() -> logs.size() == 4);
        assertEquals("login", logs.get(3).operation);
        assertFalse(Constants.RUNINBACKGROUND);
    }

    @Test
    public void serverChecksWhatTheTabsSend() throws Exception {
        Map<String, String> q = new HashMap<>();
        // The read-ids list is accepted with spaces and in any order: " 2,1 ,3" gives count "0",
        // and an empty list gives "1".
        q.put("newsId", " 2,1 ,3");
        assertEquals("0", new JSONObject(HttpRequest.doPost(Constants.API_HAVENEWS, q)).getString("count"));
        q.put("newsId", "");
        assertEquals("1", new JSONObject(HttpRequest.doPost(Constants.API_HAVENEWS, q)).getString("count"));

        q.clear();
        q.put("userId", "999");
        q.put("operation", "login");
        // Both an unknown user and an unknown operation ("start") are answered with status 440,
        // and neither adds a log entry.
        assertEquals(440, new JSONObject(HttpRequest.doGet(Constants.API_LOGIN_LOG, q)).getInt("status"));
        q.put("userId", user.id);
        q.put("operation", "start");
        assertEquals(440, new JSONObject(HttpRequest.doGet(Constants.API_LOGIN_LOG, q)).getInt("status"));
        assertTrue(backend.server.home.logs.isEmpty());

        // Four answers: 1001 right, 1002 wrong then right, 1003 wrong. The data page counts 4 done
        // and 2 right, which is 50%. The wrong-question list looks only at each question's last
        // answer, so it holds 1003 alone.
        backend.answer(user, true, 0, "1001");
        backend.answer(user, false, 0, "1002");
        backend.answer(user, true, 0, "1002");
        backend.answer(user, false, 0, "1003");
        String data = HttpRequest.doGet(Constants.API_DATA + "?userId=" + user.id + "&subjectId=27", null);
        assertTrue(data, data.contains("集合与常用逻辑用语</a>：做了 4 题，答对 2 题，正确率 50%"));
        String doq = HttpRequest.doGet(Constants.API_DOQUESTION + "?user_id=" + user.id + "&subject_id=27", null);
        assertTrue("only 1003's last answer is wrong", doq.contains("错题练习</a>（1 道）"));
        // An unknown subject and an unknown user each get an error page, not a failure status.
        assertTrue(HttpRequest.doGet(Constants.API_DOQUESTION + "?user_id=" + user.id + "&subject_id=99", null).contains("没有这个科目"));
        assertTrue(HttpRequest.doGet(Constants.API_MAIN_PAGE + "?user_id=999&subject_id=27", null).contains("未找到该用户"));
    }
}
