/*
 * Tests the older offline practice: choosing key points up to a limit, picking a time, downloading
 * exams and their pictures, practising online or offline, and showing reports. The static helpers
 * for clearing DAO singletons, switching the network and stopping timers are shared with
 * MissionsAndServicesTest. Download intents are built from key point JSON and passed to the
 * download service, whose end is seen through a preference flag. The tests hand activity results
 * between screens by hand and poll for work done on other threads.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennovo.app.bean.Offline;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.db.StudyReportDAO;
import com.fennovo.app.service.BackgroundDownloadService;
import com.fennovo.app.service.BackgroundStudyReportService;
import com.fennovo.app.service.StaticReceiver;
import com.fennovo.app.ui.OfflineExerciseActivity;
import com.fennovo.app.ui.OfflineQuestionActivity;
import com.fennovo.app.ui.OfflineSettingActivity;
import com.fennovo.app.ui.OfflineStudyReportActivity;
import com.fennovo.app.ui.OfflineTimePickerActivity;
import com.fennovo.app.ui.adapter.OfflineExerciseAdapter;
import com.fennovo.app.ui.view.CircleProgressView;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.TimerPool;
import com.fennovo.server.Store;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** Offline practice of the older version: choose key points, download them, practise, report. */
@RunWith(AppTestRunner.class)
public class OfflinePracticeTest {
    /**
     * The rule's server serves the key points, questions and pictures, and records the answers
     * sent to it.
     */
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;

    /** The DAOs are singletons holding the first test's context: each test starts them anew. */
    static void resetSingletons() throws Exception {
        // For each DAO class, every field whose type is the class itself is cleared. Because the
        // target object is null, only static fields can be cleared this way, so the next
        // getInstance call starts over with the current application.
        for (Class<?> c : new Class<?>[] {OfflineDAO.class, StudyReportDAO.class, com.fennovo.app.db.RoutineWorkDAO.class, com.fennovo.app.db.NoticeDAO.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * "On" means a connected Wi-Fi network and "off" means no active network at all. Callers send
     * CONNECTIVITY_ACTION themselves when the app must react to the change.
     */
    static void network(Context context, boolean on) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared before signIn, so nothing the sign-in touches reaches an old DAO.
        resetSingletons();
        user = backend.signIn(app);
    }

    /** The receiver's loop and the offline notice keep timers of their own across tests. */
    static void stopTimers() {
        // Both timers are static and survive between tests, so tests in either class cancel them
        // in tearDown.
        StaticReceiver.looping = false;
        TimerPool.cancelTimer(TimerPool.Identifier.ROUTINE_WORKS_TIMER);
        TimerPool.cancelTimer(TimerPool.Identifier.OFFLINE_NOTIFY_TIMER);
    }

    @After
    public void tearDown() {
        stopTimers();
    }

    /**
     * Each argument is an id, optionally followed by ":type"; the type defaults to "new". For
     * example, keyPoints("101", "102:locked") gives two objects, the second with type locked.
     */
    private static String keyPoints(String... ids) {
        StringBuilder sb = new StringBuilder("[");
        for (String id : ids) {
            String[] p = id.split(":");
            // The length check puts a comma before every object except the first, because the
            // builder holds only "[" until one is appended.
            sb.append(sb.length() > 1 ? "," : "").append("{\"keyPointId\":\"").append(p[0]).append("\",\"keyPointName\":\"知识点")
                    .append(p[0]).append("\",\"type\":\"").append(p.length > 1 ? p[1] : "new").append("\"}");
        }
        return sb.append("]").toString();
    }

    private Intent downloadIntent(String... ids) throws Exception {
        Bundle bundle = new Bundle();
        // The parsed list travels under "download" inside a bundle, which is itself the "download"
        // extra.
        bundle.putParcelableArrayList("download", new ArrayList<>(Offline.fromJSONArray(new JSONArray(keyPoints(ids)))));
        return new Intent(app, BackgroundDownloadService.class).putExtra("download", bundle);
    }

    /** Runs the download service as the system would and waits for its end. */
    private void download(Intent intent) throws Exception {
        // The flag is reset first so that an "over" left by an earlier download cannot end the
        // wait early.
        PreferenceUtils.putString(app, "OFFLINEDOWNOVER", "no");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as the system
        // would.
        Robolectric.buildService(BackgroundDownloadService.class, intent).create().startCommand(0, 1);
        Backend.waitFor(() -> "over".equals(PreferenceUtils.getString(app, "OFFLINEDOWNOVER", "")));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void chooseUpToTheLimitPickTheTimeAndStartTheDownload() throws Exception {
        // With three offline sets already counted, only two new picks are accepted.
        PreferenceUtils.putInt(app, "offline_count", 3);
        OfflineSettingActivity setting = Robolectric.buildActivity(OfflineSettingActivity.class,
                new Intent(app, OfflineSettingActivity.class).putExtra("json", keyPoints("101", "102:locked", "103", "104"))).setup().visible().get();
        ListView list = (ListView) setting.findViewById(R.id.lv_offline);
        // The list shows only 101, 103 and 104, because the locked key point 102 is dropped.
        assertEquals("locked key points are left out", 3, list.getAdapter().getCount());
        Button next = (Button) setting.findViewById(R.id.btn_bottom_next);
        // Next stays disabled until at least one key point is chosen.
        assertFalse(next.isEnabled());
        // The clicks pick 101 and 103, and the third click, on 104, is refused with the limit
        // toast that names 2.
        for (int i = 0; i < 3; i++) shadowOf(list).performItemClick(i);
        assertTrue(next.isEnabled());
        assertEquals(setting.getString(R.string.max_limit_reached, 2), ShadowToast.getTextOfLatestToast());
        next.performClick();
        Intent pick = shadowOf(setting).getNextStartedActivity();
        assertEquals(OfflineTimePickerActivity.class.getName(), pick.getComponent().getClassName());

        OfflineTimePickerActivity picker = Robolectric.buildActivity(OfflineTimePickerActivity.class, pick).setup().get();
        // Holding + repeats it until the gesture ends, also when a parent takes it (cancel).
        TextView hour = (TextView) picker.findViewById(R.id.tv_time_hour);
        View plus = picker.findViewById(R.id.btn_time_hour_plus);
        // A press starts the repeat, so the hour has usually already changed before the value is
        // read here.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String held = hour.getText().toString();
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The test waits in real time and then runs the main looper. Any repeat still pending
        // would have changed the hour by then, so an unchanged value shows that the cancel stopped
        // it.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, hour.getText().toString());
        picker.findViewById(R.id.bt_ok).performClick();
        // The picker returns code 200 rather than RESULT_OK, along with the chosen time as a
        // string.
        assertEquals(200, shadowOf(picker).getResultCode());
        String time = shadowOf(picker).getResultIntent().getStringExtra("time");
        // The result is handed to the setting screen by hand, which then stores the schedule and
        // starts the download.
        shadowOf(setting).receiveResult(pick, 200, shadowOf(picker).getResultIntent());

        // The stored schedule is the picked time string parsed in the local zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime(), PreferenceUtils.getLong(app, "offline_schedule", 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundDownloadService.class.getName(), service.getComponent().getClassName());
        ArrayList<Offline> chosen = service.getBundleExtra("download").getParcelableArrayList("download");
        assertEquals(2, chosen.size());
        assertEquals("101", chosen.get(0).getKeyPointId());
        assertEquals("103", chosen.get(1).getKeyPointId());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void downloadStoresTheExamAndItsPicturesAndNotifiesAtTheChosenTime() throws Exception {
        // A schedule set to now makes the offline notice due as soon as the download ends.
        PreferenceUtils.putLong(app, "offline_schedule", System.currentTimeMillis());
        download(downloadIntent("106"));
        OfflineDAO dao = OfflineDAO.getInstance(app);
        Offline stored = dao.queryOfflines().get(0);
        assertEquals(1, stored.getDownloadStatus());
        // The downloaded exam for key point 106 has five questions.
        assertEquals(5, stored.getTotalCount());
        assertTrue(dao.getQuestionList(106).contains("\"questionList\""));
        // Pictures are cached under a directory named after the key point id.
        assertTrue("the question's picture is cached", new File(app.getCacheDir(), "106/1026.png").length() > 0);
        assertEquals(1, PreferenceUtils.getInt(app, "offline_count", 0));
        // The first broadcast reports the key point and its new status to whatever shows the
        // pending list.
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("UPDATE_PENDING_MESSAGE", update.getAction());
        assertEquals(106, update.getIntExtra("keypoint_id", 0));
        assertEquals(1, update.getIntExtra("download_status", 0));
        // The notice is posted on a timer, so the test polls for id 9.
        Backend.waitFor(() -> shadowOf(notifications()).getNotification(9) != null);
        Intent open = shadowOf(shadowOf(notifications()).getNotification(9).contentIntent).getSavedIntent();
        assertEquals(OfflineExerciseActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void downloadWithoutNetworkOrOfAnUnknownKeyPointFails() throws Exception {
        network(app, false);
        // Without a network the service shows the error toast and stores nothing. The helper's
        // wait is not used here, and the assertions run right after the start.
        Robolectric.buildService(BackgroundDownloadService.class, downloadIntent("101")).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineDAO.getInstance(app).queryOfflines().isEmpty());

        network(app, true);
        // Key point 999 is unknown to the server. The download still finishes, but it stores
        // nothing, leaves the count at 0, posts notice 404 and creates no cache directory.
        download(downloadIntent("999"));
        assertTrue(OfflineDAO.getInstance(app).queryOfflines().isEmpty());
        assertEquals(0, PreferenceUtils.getInt(app, "offline_count", -1));
        assertNotNull(shadowOf(notifications()).getNotification(404));
        assertFalse(new File(app.getCacheDir(), "999").exists());

        // A start without the list, or the system's restart of the sticky service, fetches nothing.
        BackgroundDownloadService idle = Robolectric.buildService(BackgroundDownloadService.class).create().startCommand(0, 1).get();
        // A null intent with start id 2 is what the system passes when it restarts the sticky
        // service.
        idle.onStartCommand(null, 0, 2);
        assertTrue(OfflineDAO.getInstance(app).queryOfflines().isEmpty());
    }

    private Activity answerAll(Intent exercise) throws Exception {
        OfflineQuestionActivity question = Robolectric.buildActivity(OfflineQuestionActivity.class, exercise).setup().get();
        Button next = (Button) question.findViewById(R.id.btn_bottom_next);
        // Five taps on next answer the five downloaded questions; the last one ends the exercise.
        for (int i = 0; i < 5; i++) next.performClick();
        return question;
    }

    @Test
    public void practiseOnlineSendsTheAnswersAndShowsTheReport() throws Exception {
        download(downloadIntent("101"));
        ActivityController<OfflineExerciseActivity> ec = Robolectric.buildActivity(OfflineExerciseActivity.class).setup().visible();
        OfflineExerciseActivity exercises = ec.get();
        ListView list = (ListView) exercises.findViewById(R.id.lv_offline_exercise);
        assertEquals(1, list.getAdapter().getCount());
        // The subject id is cleared first, so the later check proves that the click set it.
        Constants.OFFSUBJECTID = "";
        list.getChildAt(0).findViewById(R.id.btn_type).performClick();
        // The exercise starts only after work off the main thread, so the test polls for it.
        Backend.waitFor(() -> shadowOf(exercises).peekNextStartedActivity() != null);
        Intent exercise = shadowOf(exercises).getNextStartedActivity();
        assertEquals(OfflineQuestionActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("27", Constants.OFFSUBJECTID);

        Activity question = answerAll(exercise);
        Backend.waitFor(() -> shadowOf(question).peekNextStartedActivity() != null);
        Intent report = shadowOf(question).getNextStartedActivity();
        assertEquals(OfflineStudyReportActivity.class.getName(), report.getComponent().getClassName());
        // An online finish returns RESULT_FIRST_USER, after the five answers have reached the
        // server.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(question).getResultCode());
        assertEquals(5, backend.server.store.answersOf(user.id).size());
        // The result is delivered between restart and resume, as for an activity that is
        // returning, and the resumed list then drops the practised row.
        ec.pause().stop().restart();
        shadowOf(exercises).receiveResult(exercise, shadowOf(question).getResultCode(), null);
        ec.resume();
        assertEquals("the practised row goes on return", 0, list.getAdapter().getCount());

        OfflineStudyReportActivity shown = Robolectric.buildActivity(OfflineStudyReportActivity.class, report).setup().get();
        TableLayout grid = (TableLayout) shown.findViewById(R.id.tl_study_report_test_list);
        // The report grid fills in after its data has loaded.
        Backend.waitFor(() -> grid.getChildCount() > 0);
        assertTrue(grid.getChildCount() > 0);
        assertNull("the practised key point is cleared", OfflineDAO.getInstance(app).queryOffline(101));
    }

    @Test
    public void aRecycledReportRowLeavesNeitherItsButtonNorItsProgressToAnother() throws Exception {
        download(downloadIntent("101", "106"));
        // Key point 101 is marked complete, so its row shows the report button.
        OfflineDAO.getInstance(app).setCompleteness("101");
        ListView list = (ListView) Robolectric.buildActivity(OfflineExerciseActivity.class).setup().visible().get().findViewById(R.id.lv_offline_exercise);
        OfflineExerciseAdapter adapter = (OfflineExerciseAdapter) list.getAdapter();
        View report = adapter.getView(adapter.getMatchPosition(101), null, list);
        assertEquals(app.getString(R.string.report), ((Button) report.findViewById(R.id.btn_type)).getText().toString());
        // The 101 view is recycled for 106, which must get back the plain target background.
        // Drawables are compared by their shared constant state, because each call returns a new
        // Drawable.
        View plain = adapter.getView(adapter.getMatchPosition(106), report, list);
        assertSame(app.getDrawable(R.drawable.learn_center_target_in).getConstantState(),
                plain.findViewById(R.id.btn_type).getBackground().getConstantState());
        // When the view is recycled back to 101, progress returns to 100.
        View again = adapter.getView(adapter.getMatchPosition(101), plain, list);
        assertEquals(100, ((CircleProgressView) again.findViewById(R.id.cpv_type)).getCurProgress());
    }

    @Test
    public void practiseOfflineHoldsTheAnswersUntilTheNetworkReturns() throws Exception {
        download(downloadIntent("106"));
        network(app, false);
        // The intent is built from the stored question list, with the key point id given as a
        // string.
        Intent exercise = new Intent(app, OfflineQuestionActivity.class)
                .putExtra("questionList", OfflineDAO.getInstance(app).queryOffline(106).getQuestionList()).putExtra("keypoint_id", "106");
        Activity question = answerAll(exercise);
        // Finishing offline returns RETURN_REPORT_PENDING and starts the report service to hold
        // the answers.
        assertEquals(OfflineQuestionActivity.RETURN_REPORT_PENDING, shadowOf(question).getResultCode());
        Intent held = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundStudyReportService.class.getName(), held.getComponent().getClassName());

        // The service keeps a holder for key point 106 and sends nothing while there is no
        // network.
        Robolectric.buildService(BackgroundStudyReportService.class, held).create().startCommand(0, 1);
        assertNotNull(StudyReportDAO.getInstance(app).getStudyReportHolder(106));
        assertTrue(backend.server.store.answersOf(user.id).isEmpty());
        network(app, true);
        // When the network returns, the broadcast makes the held answers go out. Notice 4444444
        // marks the end of that step.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> shadowOf(notifications()).getNotification(4444444) != null);
        assertNotNull(shadowOf(notifications()).getNotification(4444444));
        assertEquals(5, backend.server.store.answersOf(user.id).size());
        assertNotNull(OfflineDAO.getInstance(app).getOfflineReport(106));
        // The holder stays stored but is now marked achieved.
        assertTrue(StudyReportDAO.getInstance(app).getStudyReportHolder(106).isAchived());

        OfflineExerciseActivity exercises = Robolectric.buildActivity(OfflineExerciseActivity.class).setup().visible().get();
        ((ListView) exercises.findViewById(R.id.lv_offline_exercise)).getChildAt(0).findViewById(R.id.btn_type).performClick();
        Intent report = shadowOf(exercises).getNextStartedActivity();
        assertEquals(OfflineStudyReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(106, report.getIntExtra("keyPointId", 0));
    }
}
