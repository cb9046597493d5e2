/*
 * Tests daily missions, the notice and update services, and the crash handler against the Backend
 * rule's server, with a user signed in before each test. setUp clears the DAO singletons and the
 * receiver's static loop flag, and tearDown cancels the shared timers, so no test sees state from
 * an earlier one. Helpers write answers straight into the server store, read the NEW_MISSION
 * broadcast, and boot the app with the mission notice nearly due. Since services and timers run on
 * their own threads, most steps poll a condition with Backend.waitFor before asserting.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.db.RoutineWorkDAO;
import com.fennovo.app.handler.CrashCatcher;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.service.BackgroundNewsService;
import com.fennovo.app.service.CheckUpdateService;
import com.fennovo.app.service.StaticReceiver;
import com.fennovo.app.ui.LoadActivity;
import com.fennovo.app.ui.NoticeDetailsActivity;
import com.fennovo.app.ui.RoutineWorkActivity;
import com.fennovo.app.ui.RoutineWorkInfoActivity;
import com.fennovo.app.ui.WrongTopicPracticeActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Reply;
import com.fennovo.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Daily missions from the static receiver, the notice and update services, and crash reports. */
@RunWith(AppTestRunner.class)
public class MissionsAndServicesTest {
    /**
     * The rule owns the server whose store the helpers fill, and signIn returns the user whose id
     * and token the tests use.
     */
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // The DAO singletons would otherwise keep the context of the first test that built them.
        OfflinePracticeTest.resetSingletons();
        // The login test waits for this static flag to turn true, so a true value left over from
        // an earlier test would end that wait at once.
        StaticReceiver.looping = false;
        user = backend.signIn(app);
    }

    @After
    public void tearDown() {
        // Cancels the receiver's loop and timers so they cannot fire into the next test.
        OfflinePracticeTest.stopTimers();
    }

    /**
     * Returns null until the broadcast has been sent, which is why callers poll this method
     * through waitFor.
     */
    private ArrayList<RoutineWork> newMission() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("NEW_MISSION".equals(i.getAction())) return i.getParcelableArrayListExtra("notify_today");
        }
        return null;
    }

    /**
     * Adds one stored answer per flag, all for question "q". For example, answer("102", true,
     * false, false) gives three answers, two of them wrong.
     */
    private void answer(String keyPointId, boolean... right) {
        for (boolean r : right) {
            Store.Answer a = new Store.Answer();
            a.userId = user.id;
            a.keyPointId = keyPointId;
            a.questionId = "q";
            a.correct = r;
            a.source = "web";
            backend.server.store.addAnswer(a);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Boots with the mission notice due in three seconds: the fetch runs at once, then the notice. */
    private Notification boot() throws Exception {
        // Placing the notice three seconds ahead makes it fire soon after boot rather than at its
        // usual scheduled time.
        PreferenceUtils.putLong(app, "next_notify", System.currentTimeMillis() + 3000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The fetch has finished once the DAO holds at least one mission.
        Backend.waitFor(() -> RoutineWorkDAO.getInstance(app).getRoutineWorkCount() > 0);
        // The notice runs on the receiver's timer: its end is seen in the prefs, not in the DAO,
        // whose one connection field two threads can't share.
        long due = System.currentTimeMillis() + 60_000;
        // The wait ends only after next_notify has moved more than a minute past this point, and
        // the comment above ties that change to the end of the notice.
        Backend.waitFor(() -> PreferenceUtils.getLong(app, "next_notify", 0) > due);
        // Id 1 is the mission notice's id in this test.
        return shadowOf(notifications()).getNotification(1);
    }

    @Test
    public void bootFetchesTheWeakestKeyPointsMissionNotifiesAndBroadcastsIt() throws Exception {
        // Key point 101 has one wrong answer out of four, and 102 has two out of three. The
        // mission must be 102, with a total of 3 and 2 failed.
        answer("101", true, true, true, false);
        answer("102", true, false, false);
        // Boot must post the offline notice again as id 9, which is checked at the end of the
        // test.
        PreferenceUtils.putLong(app, "offline_schedule", System.currentTimeMillis());
        PreferenceUtils.putInt(app, "pending_click", 1);
        Notification notice = boot();
        // Boot also starts the news service.
        assertEquals(BackgroundNewsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<RoutineWork> stored = RoutineWorkDAO.getInstance(app).queryRoutineWorks(true);
        // Only one mission is stored, although both key points have wrong answers.
        assertEquals(1, stored.size());
        assertEquals("函数的单调性", stored.get(0).getKeyPointName());
        assertEquals(3, stored.get(0).getKeyPointExerciseTotalCount());
        assertEquals(2, stored.get(0).getKeyPointExerciseFailedCount());
        // getSavedIntent gives the Intent wrapped in the notice's PendingIntent.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(RoutineWorkActivity.class.getName(), open.getComponent().getClassName());
        // The broadcast can arrive after the notice, so the test polls for it.
        Backend.waitFor(() -> newMission() != null);
        ArrayList<RoutineWork> today = newMission();
        assertEquals(stored.get(0).getExamAnswerId(), today.get(0).getExamAnswerId());
        assertEquals(1, PreferenceUtils.getInt(app, "pending_mission", 0));
        Backend.waitFor(() -> shadowOf(notifications()).getNotification(9) != null);
        assertNotNull("the offline notice is put back after boot", shadowOf(notifications()).getNotification(9));
    }

    @Test
    public void theNotifiedMissionOpensItsInfoThenTheCorrectionPractice() throws Exception {
        // One wrong answer on key point 120 makes it the only possible mission.
        answer("120", false);
        Intent fromNotice = shadowOf(boot().contentIntent).getSavedIntent();
        // An activity built from the notice's own intent reports that it was started from the
        // notification.
        RoutineWorkActivity noticed = Robolectric.buildActivity(RoutineWorkActivity.class, fromNotice).setup().visible().get();
        assertTrue(noticed.isStartFromNotification());
        ListView list = (ListView) noticed.findViewById(R.id.lv_routine_work);
        shadowOf(list).performItemClick(0);
        // When started from the notice, a tap opens a dialog and starts no activity.
        assertTrue("a start from the notice asks first", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(noticed).getNextStartedActivity());

        // A plain start, without the notice intent, moves straight to the info screen on a tap.
        RoutineWorkActivity missions = Robolectric.buildActivity(RoutineWorkActivity.class).setup().visible().get();
        assertFalse(missions.isStartFromNotification());
        shadowOf((ListView) missions.findViewById(R.id.lv_routine_work)).performItemClick(0);
        Intent infoIntent = shadowOf(missions).getNextStartedActivity();
        assertEquals(RoutineWorkInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        RoutineWorkInfoActivity info = Robolectric.buildActivity(RoutineWorkInfoActivity.class, infoIntent).setup().get();
        assertTrue(((TextView) info.findViewById(R.id.tv_work_info_title)).getText().toString().contains("电磁感应"));
        info.findViewById(R.id.btn_exercise).performClick();
        // Robolectric does not chain activities, so the info screen's result is handed back by
        // hand. The mission list then starts the correction practice.
        shadowOf(missions).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        Intent practice = shadowOf(missions).getNextStartedActivity();
        assertEquals(WrongTopicPracticeActivity.class.getName(), practice.getComponent().getClassName());
        int id = RoutineWorkDAO.getInstance(app).queryRoutineWorks(true).get(0).getExamAnswerId();
        assertEquals(String.valueOf(id), practice.getStringExtra("examAnswerId"));
        assertEquals("RoutineWorkActivity", practice.getStringExtra("fromActivity"));
    }

    @Test
    public void theServerPicksTheWeakestKeyPointOnceAndNothingWithoutWrongAnswers() throws Exception {
        // A mutable map carries the token as a request header.
        HashMap<String, String> token = new HashMap<>(Collections.singletonMap("token", user.token));
        String url = Constants.API_ROUTINE_WORK + "/0";
        answer("101", true, true);
        // With only right answers there is no weak key point, and the server answers with
        // examAnswerId 0.
        assertEquals(0, new JSONObject(HttpRequest.doGet(url, token)).getJSONObject("data").getInt("examAnswerId"));
        // Key point 103 gets one right out of two (0.5), and 105 gets one right out of three
        // (1/3). 105 is the weaker one and is picked, with capacity 1/3.
        answer("103", true, false);
        answer("105", false, false, true);
        JSONObject mission = new JSONObject(HttpRequest.doGet(url, token)).getJSONObject("data");
        assertEquals("数列求和", mission.getString("keyPointName"));
        assertEquals(1 / 3.0, mission.getDouble("keyPointCapacity"), 1e-9);
        assertEquals(5, mission.getInt("questionCount"));
        // A second request returns the same examAnswerId, so the mission is created only once.
        assertEquals(mission.getInt("examAnswerId"), new JSONObject(HttpRequest.doGet(url, token)).getJSONObject("data").getInt("examAnswerId"));
        // A request without a token gets status 440 rather than a mission.
        assertEquals(440, new JSONObject(HttpRequest.doGet(url, new HashMap<String, String>())).getInt("status"));
    }

    @Test
    public void loginSchedulesTheFetchBeforeNoonAndTheNoticeAtQuarterToOneNetworkPausesLogoutStops() throws Exception {
        // now is taken before login, so both bounds checked below hold.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent("LOGIN"));
        Backend.waitFor(() -> StaticReceiver.looping);
        // This is the next noon: today's noon, or tomorrow's if it has passed. For example, at
        // 13:00 it is tomorrow at 12:00.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        if (noon.getTimeInMillis() <= now) noon.add(Calendar.DATE, 1);
        long fetch = PreferenceUtils.getLong(app, "schedule_time", 0);
        // The fetch time falls between login and that noon.
        assertTrue(fetch >= now && fetch < noon.getTimeInMillis());
        // The notice is due exactly 45 minutes after that noon, for example at 12:45.
        assertEquals(noon.getTimeInMillis() + 45 * 60 * 1000, PreferenceUtils.getLong(app, "next_notify", 0));
        // Turning the network off does nothing until the connectivity broadcast is sent.
        OfflinePracticeTest.network(app, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> !StaticReceiver.looping);
        assertFalse("paused without network", StaticReceiver.looping);
        OfflinePracticeTest.network(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> StaticReceiver.looping);
        assertTrue("restarted with it", StaticReceiver.looping);
        // After the restart the loop keeps the fetch time it already stored and does not pick a
        // new one.
        assertEquals(fetch, PreferenceUtils.getLong(app, "schedule_time", 0));
        app.sendBroadcast(new Intent("LOGOUT"));
        Backend.waitFor(() -> !StaticReceiver.looping);
        assertFalse(StaticReceiver.looping);
    }

    @Test
    public void newsServiceStoresTheNewestNoticeAndNotifies() throws Exception {
        // A stopped service ends its thread, which would otherwise wake at 18:15 and notify.
        ServiceController<BackgroundNewsService> stopped = Robolectric.buildService(BackgroundNewsService.class).create().startCommand(0, 1);
        // The worker thread is held in a private field, so it is read by reflection to join it.
        java.lang.reflect.Field worker = BackgroundNewsService.class.getDeclaredField("mNotifiThread");
        worker.setAccessible(true);
        Thread thread = (Thread) worker.get(stopped.get());
        stopped.destroy();
        // The join waits at most 2 seconds. The assertion then proves that destroy ended the
        // thread.
        thread.join(2000);
        assertFalse(thread.isAlive());

        backend.server.route("GET", "/api/news", r -> {
            List<JsonElement> all = new ArrayList<>();
            backend.server.store.seedArray("notices").forEach(all::add);
            // Notices are sorted newest first by comparing their date strings, so the order is
            // lexicographic.
            all.sort((a, b) -> b.getAsJsonObject().get("date").getAsString().compareTo(a.getAsJsonObject().get("date").getAsString()));
            JsonArray data = new JsonArray();
            all.forEach(data::add);
            return Reply.ok(data);
        });
        // The service fetches at 18:15 local time: the device's zone is set so that it is 18:14:58.
        TimeZone zone = TimeZone.getDefault();
        // The offset equals 18:14:58 minus the milliseconds already past UTC midnight, so local
        // time becomes 18:14:58 now. For example, at 03:00:00 UTC the offset is 65698000 −
        // 10800000 = 54898000 ms, and 18:15 arrives two seconds later.
        TimeZone.setDefault(new SimpleTimeZone((int) ((18 * 3600 + 14 * 60 + 58) * 1000L - System.currentTimeMillis() % 86400000L), "evening"));
        try {
            Robolectric.buildService(BackgroundNewsService.class).create().startCommand(0, 1);
            Backend.waitFor(() -> shadowOf(notifications()).getNotification(0) != null);
        } finally {
            // The real zone is restored even if the wait fails, so later tests see normal time.
            TimeZone.setDefault(zone);
        }
        Intent open = shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(NoticeDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The new notice is counted as unread.
        assertEquals(1, NoticeDAO.getInstance(app).getNewsNotCheckCount());
        assertEquals(open.getIntExtra("id", -1), NoticeDAO.getInstance(app).findNotices().get(0).getNewId());
    }

    @Test
    public void updateCheckSendsNothingForTheInstalledVersion() throws Exception {
        Backend.wifi(app);
        // The release's versionCode of 1 is treated as the installed version, so no update is
        // offered.
        backend.server.store.release.addProperty("versionCode", 1);
        ServiceController<CheckUpdateService> controller = Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1);
        // stopSelf marks the end of the check, and only then is the absence of a broadcast
        // meaningful.
        Backend.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue("the check ended", shadowOf(controller.get()).isStoppedBySelf());
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertFalse("NEW_VERSION".equals(i.getAction()));
    }

    @Test
    public void aCrashIsDumpedShownAndUploadedAtTheNextStart() throws Exception {
        // The app installs CrashCatcher as the default handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashCatcher);
        try {
            // The handler is called directly rather than by throwing, so the test thread survives.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        } catch (RuntimeException forwarded) {
            // the previous handler's own reaction, if any
        }
        // Every crash writes a single .dump file into the app's "exception" directory.
        File dir = app.getDir("exception", Context.MODE_PRIVATE);
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].endsWith(".dump"));
        // CrashCatcher is also the activity that shows the crash. Its content is a ScrollView
        // whose first child holds the trace text.
        CrashCatcher screen = Robolectric.buildActivity(CrashCatcher.class).setup().get();
        TextView trace = (TextView) ((ScrollView) shadowOf(screen).getContentView()).getChildAt(0);
        assertTrue(trace.getText().toString().contains("boom in test"));

        // Starting LoadActivity uploads the dump and then deletes it, so the test waits for an
        // empty directory.
        Robolectric.buildActivity(LoadActivity.class).setup();
        Backend.waitFor(() -> dir.list().length == 0);
        assertEquals(0, dir.list().length);
    }
}
