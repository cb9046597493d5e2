/*
 * Drives MainActivity's learn center under Robolectric against the in-process backend rule. Each
 * test signs a user in and pins the shown subject through the static Constants fields. It then
 * builds the activity and waits for the target list's adapter before reading the first target
 * card. The tests cover the sliding menu, the back-press sequence (content swap, share prompt,
 * exit toast), update broadcasts, promotion to the next target once answers meet a goal, the
 * subject footer and buttons, and the loading dialogs of both learn-center fragments.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.bean.LearnTarget;
import com.fennovo.app.bean.Notice;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.service.CheckUpdateService;
import com.fennovo.app.ui.AddTargetActivity;
import com.fennovo.app.ui.LearnTargetExerciseActivity;
import com.fennovo.app.ui.MainActivity;
import com.fennovo.app.ui.ProfileChooseActivity;
import com.fennovo.app.ui.adapter.LearnCenterTargetAdapter;
import com.fennovo.app.ui.fragment.FeedbackFragment;
import com.fennovo.app.ui.fragment.LearnCenterFragment;
import com.fennovo.app.ui.fragment.NewLearnCenterFragment;
import com.fennovo.app.ui.view.ChewingGumBar;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;
import com.umeng.update.UpdateResponse;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The older main screen: sliding menu over the learn center, its target card and its buttons. */
@RunWith(AppTestRunner.class)
public class LearnCenterTest {
    /**
     * A JUnit rule, so its server is set up fresh around every test; assertions also read its
     * store directly, as with the release log below.
     */
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;

    @Before
    public void signIn() {
        // These subject fields are static and the footer clicks change them, so every test starts
        // again on subject 27 before signing in.
        Constants.SUBJECTID = "27";
        Constants.SUBFLAG = "理";
        // Kept so tests can record answers for this user and reuse its token when posting to the
        // API directly.
        user = backend.signIn(app);
    }

    /**
     * setup() runs the activity through create, start and resume. The list's adapter is only set
     * once the background load replies, so waiting for it means the first card is ready to read.
     */
    private MainActivity main() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> ((ListView) main.findViewById(R.id.lv_learn_target)).getAdapter() != null);
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row view (convertView null) instead of reading a ListView
     * child, so it works whether or not the list has been laid out.
     */
    private static String card(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_learn_target);
        return text(list.getAdapter().getView(0, null, list), R.id.tv_target_nick);
    }

    /**
     * Reads from whichever dialog was shown last, so it must follow the action that shows the
     * expected dialog.
     */
    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /**
     * Both halves of the key press are sent, then the main looper is idled so any fragment
     * transaction, dialog or toast the press posted has run before the caller asserts.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void menuSwapsContentBackReturnsAndAsksToShareAndNewVersionShowsUpdate() throws Exception {
        // The pending_click preference appears as the learn-center row's count, and the single
        // unread notice stored here appears as the notices row's count (row 3).
        PreferenceUtils.putInt(app, "pending_click", 2);
        Notice n = new Notice();
        n.setNewId(5);
        n.setTitle("通知");
        n.setDate("2014-05-01 08:00");
        NoticeDAO.getInstance(app).addNews(Collections.singletonList(n));
        MainActivity main = main();
        // The menu header title carries two leading spaces, and the comparison includes them.
        assertEquals("  小明", text(main.findViewById(R.id.left_menu), R.id.tv_title));
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        assertEquals("学习中心", text(menu.getChildAt(0), R.id.tv_menuname));
        assertEquals("2", text(menu.getChildAt(0), R.id.tv_count));
        assertEquals("1", text(menu.getChildAt(3), R.id.tv_count));
        // A row with nothing pending hides its count view instead of showing zero.
        assertEquals(View.GONE, menu.getChildAt(1).findViewById(R.id.tv_count).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_light).getVisibility());

        // The menu is opened first so that the item click below can be seen to close it again.
        main.findViewById(R.id.btn_left_menu).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // Row 4 is feedback; idling lets the fragment replacement commit before the content
        // fragment is read.
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FeedbackFragment);
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // Back from any other screen returns to NewLearnCenterFragment instead of leaving. That
        // fragment reloads, so its adapter is awaited again before the next press.
        back(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewLearnCenterFragment);
        Backend.waitFor(() -> ((ListView) main.findViewById(R.id.lv_learn_target)).getAdapter() != null);
        // On the learn center, the first press shows the first-launch share dialog and sets
        // don't_want_share. Once that dialog is dismissed, the following press goes on to the exit
        // toast.
        back(main);
        assertEquals(app.getString(R.string.first_launch_share_title), dialogText(R.id.tv_title));
        assertTrue(PreferenceUtils.getBoolean(app, "don't_want_share", false));
        ShadowDialog.getLatestDialog().dismiss();
        back(main);
        assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());

        // Compared by identity: an update broadcast sent without the app's permission must leave
        // the latest dialog the same object.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Backend.otherApp(app).sendBroadcast(new Intent("NEW_VERSION").putExtra("updateResponse", new UpdateResponse()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame("a broadcast from another app opens no update dialog", before, ShadowDialog.getLatestDialog());
        // Robolectric records started services without running them. The loop drains the queue up
        // to the CheckUpdateService intent, which is then created and started by hand.
        Backend.wifi(app);
        Intent check = shadowOf(app).getNextStartedService();
        while (!CheckUpdateService.class.getName().equals(check.getComponent().getClassName())) check = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1);
        // The expected message puts version 1.1 and the store's release log into the
        // update_content string, so it follows whatever log the backend holds.
        String offered = app.getString(R.string.update_content, "1.1", backend.server.store.release.get("updateLog").getAsString());
        // Both parts are checked because the latest dialog may still be an earlier one that has no
        // tv_msg view.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null && offered.equals(dialogText(R.id.tv_msg)));
        assertEquals(offered, dialogText(R.id.tv_msg));
        // The private response field is read by reflection to prove that the update button would
        // download the same response the dialog showed.
        java.lang.reflect.Field kept = MainActivity.class.getDeclaredField("response");
        kept.setAccessible(true);
        assertEquals("更新 downloads the response shown", "1.1", ((UpdateResponse) kept.get(main)).version);

        // The second back press exits: before the process ends, every open screen is finished.
        LearnTargetExerciseActivity above = Robolectric.buildActivity(LearnTargetExerciseActivity.class,
                new Intent(app, LearnTargetExerciseActivity.class).putExtra("targetScore", "90")).setup().get();
        // exitApp finishes every activity it tracks, including one started later above main.
        YJFApp.am.exitApp();
        assertTrue(above.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewVersionOnTheOtherScreensOffersTheReleaseAndKeepsItForTheDownload() throws Exception {
        UpdateResponse release = new UpdateResponse();
        release.version = "1.1";
        release.updateLog = "修复";
        for (Class<? extends Activity> screen : Arrays.asList(AddTargetActivity.class, ProfileChooseActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("k", 1)).setup();
            app.sendBroadcast(new Intent("NEW_VERSION").putExtra("updateResponse", release), Constants.BROADCAST_PERMISSION);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.update_content, "1.1", "修复"), dialogText(R.id.tv_msg));
            java.lang.reflect.Field kept = screen.getSuperclass().getDeclaredField("response");
            kept.setAccessible(true);
            assertEquals("更新 downloads the release shown", "1.1", ((UpdateResponse) kept.get(c.get())).version);
            c.pause();
        }
    }

    @Test
    public void learnCenterShowsTheComputedTargetAndMovesOnWhenItIsMet() throws Exception {
        MainActivity main = main();
        assertEquals("数学理 90分目标", card(main));
        ListView list = (ListView) main.findViewById(R.id.lv_learn_target);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_target_bg).performClick();
        // Clicking the card's background opens the exercise screen with the target score passed as
        // a string extra.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnTargetExerciseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("90", open.getStringExtra("targetScore"));

        // 90 asks 60% of 集合 (101) and 单调性 (102): three of five right each
        backend.answer(user, true, 0, "1001", "1002", "1003");
        backend.answer(user, true, 0, "1006", "1007");
        // With 1008 wrong, key point 102 stands at two of five, short of 60%, so the card stays at
        // 90.
        backend.answer(user, false, 0, "1008");
        NewLearnCenterFragment center = (NewLearnCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Calling onResume directly triggers the reload, and waiting for its loading dialog to
        // close means the reply has been applied.
        center.onResume();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("数学理 90分目标", card(main));
        // Answering 1008 again, this time right, replaces the wrong answer because only a
        // question's last answer counts. This lifts 102 to three of five, meets 90, and promotes
        // the card to 120 with a congratulation built from both scores.
        backend.answer(user, true, 0, "1008");
        center.onResume();
        Backend.waitFor(() -> card(main).contains("120"));
        assertEquals("数学理 120分目标", card(main));
        assertEquals(app.getString(R.string.new_target_congrat, 90, 120), dialogText(R.id.tv_msg));
        // 120 asks 80% of all six: 101 and 102 are 3/4 of the way, so 120 * 1.5 / 6
        assertEquals("30", ((com.fennovo.app.bean.LearnTarget) list.getAdapter().getItem(0)).getCurrentScore());
    }

    /**
     * A ChewingGumBar takes its click on its first child, so the click goes there for those
     * buttons. The method returns null when the click starts no activity.
     */
    private static String opened(MainActivity main, int button) {
        View v = main.findViewById(button);
        (v instanceof ChewingGumBar ? ((ViewGroup) v).getChildAt(0) : v).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void subjectFooterReloadsAndButtonsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        // The physics footer switches SUBJECTID to 31 and reloads. The physics card has no flag
        // after the subject name, unlike 数学理.
        main.findViewById(R.id.bottom_wuli_ly).performClick();
        assertEquals("31", Constants.SUBJECTID);
        Backend.waitFor(() -> card(main).startsWith("物理"));
        assertEquals("物理 60分目标", card(main));
        main.findViewById(R.id.bottom_huaxue_ly).performClick();
        Backend.waitFor(() -> card(main).startsWith("化学"));
        main.findViewById(R.id.bottom_shuxue_ly).performClick();
        Backend.waitFor(() -> card(main).startsWith("数学理"));
        assertEquals("27", Constants.SUBJECTID);

        assertEquals(".ui.AddTargetActivity", opened(main, R.id.btn_add_target));
        // Offline practice stays shut and shows a toast until the OFFLINEDOWNOVER preference reads
        // "over".
        assertEquals(null, opened(main, R.id.cgb_offline));
        assertEquals("试题下载中，请稍后...", ShadowToast.getTextOfLatestToast());
        PreferenceUtils.putString(app, "OFFLINEDOWNOVER", "over");
        assertEquals(".ui.OfflineExerciseActivity", opened(main, R.id.cgb_offline));
        assertEquals(".ui.RoutineWorkActivity", opened(main, R.id.cgb_mission));
        assertEquals(".ui.VolumeExerciseActivity", opened(main, R.id.btn_zjlx));
        assertEquals(".ui.TestDataActivity", opened(main, R.id.btn_kdzl));
    }

    /**
     * Works on either learn-center fragment: onResume reloads behind a loading dialog. The helper
     * passes once that dialog is closed, whether the reply succeeded or was refused.
     */
    private static void closesItsLoadingDialog(android.support.v4.app.Fragment center) throws InterruptedException {
        center.onResume();
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bothLearnCentersCloseTheirLoadingDialogWhenTheTopTargetIsMetOrTheLoadIsRefused() throws Exception {
        // A 140 target is added straight through the API and questions 1001 to 1030 are all
        // answered right, so the top target is already met when the screen loads.
        Map<String, String> add = new HashMap<>();
        add.put("token", user.token);
        add.put("targetScore", "140");
        add.put("subject_id", "27");
        HttpRequest.doPost(Constants.API_ADD_KEY_POINT, add);
        for (int i = 1001; i <= 1030; i++) backend.answer(user, true, 0, String.valueOf(i));
        MainActivity main = main();
        closesItsLoadingDialog(main.getSupportFragmentManager().findFragmentById(R.id.content));
        assertEquals("数学理 140分目标", card(main));
        // A stale token makes the server refuse the load; the dialog must close anyway. The token
        // is restored before the older fragment is swapped in, so its first load succeeds.
        PreferenceUtils.putString(app, "TOKEN", "stale");
        closesItsLoadingDialog(main.getSupportFragmentManager().findFragmentById(R.id.content));

        PreferenceUtils.putString(app, "TOKEN", user.token);
        LearnCenterFragment older = new LearnCenterFragment();
        // commitNow attaches the fragment synchronously, so its list view exists before its
        // adapter is awaited.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, older).commitNow();
        Backend.waitFor(() -> ((ListView) main.findViewById(R.id.lv_learn_target)).getAdapter() != null);
        closesItsLoadingDialog(older);
        PreferenceUtils.putString(app, "TOKEN", "stale");
        closesItsLoadingDialog(older);
        assertEquals("数学理 140分目标", card(main));
    }

    @Test
    public void aTargetWithoutAScoreStillShowsItsCard() throws Exception {
        // The JSON has no target score field. The card still renders, with an empty slot where the
        // score would be.
        LearnTarget blank = new LearnTarget(app, new JSONObject("{\"subjectName\":\"数学理\",\"currentScore\":\"0\"}"));
        View card = new LearnCenterTargetAdapter(app, Collections.singletonList(blank)).getView(0, null, new ListView(app));
        assertEquals("数学理 分目标", text(card, R.id.tv_target_nick));
    }

    @Test
    public void olderLearnCenterShowsAMetTargetFirstThenMovesOn() throws Exception {
        // Both key points are met before the screen opens, so the first load already holds a met
        // 90 target. The older fragment shows 90 first and moves to 120 only on the next resume.
        backend.answer(user, true, 0, "1001", "1002", "1003");
        backend.answer(user, true, 0, "1006", "1007", "1008");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LearnCenterFragment older = new LearnCenterFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, older).commitNow();
        ListView list = (ListView) main.findViewById(R.id.lv_learn_target);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("数学理 90分目标", card(main));
        older.onResume();
        Backend.waitFor(() -> card(main).contains("120"));
        assertEquals(app.getString(R.string.new_target_congrat, 90, 120), dialogText(R.id.tv_msg));
    }
}
