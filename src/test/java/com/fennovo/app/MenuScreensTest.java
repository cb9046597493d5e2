/*
 * Exercises each screen on MainActivity's menu (notes 1, ability 2, notices 3, feedback 4,
 * settings 5) and the formula lists against the backend rule. It also provides the static helpers
 * MenuRulesTest imports: resetDaos, select, until and text. Each test seeds the backend's store or
 * answers, opens a screen through menu(position), and waits with until for the asynchronous load.
 * It then asserts on views, on intents read back through started(), and on what the backend
 * recorded. The main field holds the activity from the last menu() call so logout can check that
 * it finishes.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.db.PersonalDAO;
import com.fennovo.app.ui.AbilityTimeActivity;
import com.fennovo.app.ui.AboutActivity;
import com.fennovo.app.ui.BindPhoneActivity;
import com.fennovo.app.ui.ContreMasterDetailActivity;
import com.fennovo.app.ui.DownloadPrintActivity;
import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.MainActivity;
import com.fennovo.app.ui.NoticeDetailsActivity;
import com.fennovo.app.ui.QuestionActivity;
import com.fennovo.app.ui.QuestionInfoActivity;
import com.fennovo.app.ui.TestActivity;
import com.fennovo.app.ui.TestDataActivity;
import com.fennovo.app.ui.TestDelActivity;
import com.fennovo.app.ui.UpdatePassActivity;
import com.fennovo.app.ui.fragment.ExerciseNoteFragment;
import com.fennovo.app.ui.fragment.PersonalAbilityFragment;
import com.fennovo.app.ui.view.BigPictureDialog;
import com.fennovo.app.ui.view.EmailDialog;
import com.fennovo.app.ui.view.ProgressRing;
import com.fennovo.app.ui.view.ScoreBoardView;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The older menu's screens (MainActivity positions 1-5) and the formula drill, against the backend. */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {
    @Rule public Backend backend = new Backend();

    final Application app = RuntimeEnvironment.getApplication();
    Store.User user;
    /**
     * Set by menu(); null until a test calls it.
     */
    MainActivity main;

    /** The DAOs are singletons holding the first context: each test starts them on its own application. */
    static void resetDaos() throws Exception {
        // The field names must match the static fields in the two DAO classes; a rename throws
        // NoSuchFieldException and fails every setUp.
        for (String[] f : new String[][] {{"com.fennovo.app.db.PersonalDAO", "dao"}, {"com.fennovo.app.db.NoticeDAO", "noticeDAO"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Nulling the static instance makes the next getInstance build a DAO on the current
            // application.
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before sign-in so nothing is stored through a DAO bound to an earlier test's
        // application.
        resetDaos();
        user = backend.signIn(app);
        Constants.SUBJECTID = "27";
        Constants.SUBFLAG = "理";
        ExerciseNoteFragment.MB_TYPE = "all";
    }

    /** MainActivity by an explicit intent, then its menu row. */
    <T extends Fragment> T menu(int position) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return select(main, position);
    }

    /** The screen's menu row, and the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T select(MainActivity main, int position) {
        // Idling commits the fragment transaction; without it findFragmentById would still return
        // the previous screen. The unchecked cast fails at the call site if T is the wrong
        // fragment type.
        main.selectItem(position, "");
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The next activity started of that class (others started on the way are skipped). */
    Intent started(Class<? extends Activity> type) {
        // Non-matching intents are consumed as the queue is drained, so a later call cannot find
        // them. An empty queue ends in the AssertionError.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Waits for the condition (AsyncTasks run on real threads) and fails if it never holds. */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        Backend.waitFor(condition);
        // The condition is checked again after waiting, so one that never held fails with "timed
        // out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void personalAbilityShowsWhatTheServerComputesKeepsItAndShares() throws Exception {
        // kp 101: three of five right (passed); twice the standard time on each
        backend.answer(user, true, 240, "1001");
        backend.answer(user, true, 360, "1002");
        backend.answer(user, true, 480, "1003");
        // The one wrong answer leaves key point 101 at three of five: 0.6 of six key points, which
        // gives the 10.0% ring and a 15.0 score.
        backend.answer(user, false, 600, "1004");
        PersonalAbilityFragment f = menu(2);
        View v = f.getView();
        LinearLayout badges = v.findViewById(R.id.ll_badge_list);
        // Both the two badge views and the progress preference the screen writes after loading are
        // awaited, so every later assertion sees the finished load.
        until(() -> badges.getChildCount() == 2 && PreferenceUtils.getInt(app, "personal_ability_progress", 0) == 10);

        assertEquals("15.0", ((ScoreBoardView) v.findViewById(R.id.sbv_score)).getScore());
        assertEquals("10.0%", ((ProgressRing) v.findViewById(R.id.pr_keypoint_grasp)).getPercentText().toString());
        assertEquals("考点掌握度距离90分目标要求还差23.3%", text(v, R.id.tv_kdzw_desc));
        assertEquals("做题用时比高考标准多" + Common.Sec2MinSec(7200), text(v, R.id.tv_ztys_time));
        assertEquals(15.0, PersonalDAO.getInstance(app).read().getScore(), 0);
        assertEquals(2, PersonalDAO.getInstance(app).read().getBadges().size());

        badges.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BigPictureDialog);
        v.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharedDialog);
        // Two share callbacks follow; at least one of them must broadcast GET_SHAREJF.
        f.onSelected(3);
        f.onSelected(1);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "GET_SHAREJF".equals(i.getAction())));
    }

    @Test
    public void abilityTimeAndChapterMasteryOpenFromTheAbilityScreen() throws Exception {
        backend.answer(user, true, 60, "1001");
        backend.answer(user, false, 360, "1002");
        PersonalAbilityFragment f = menu(2);
        View v = f.getView();
        // The detail button is only enabled once answers exist, so its state marks a loaded
        // screen.
        until(() -> v.findViewById(R.id.btn_check_detail).isEnabled());

        v.findViewById(R.id.btn_ztys_time).performClick();
        AbilityTimeActivity time = Robolectric.buildActivity(AbilityTimeActivity.class, started(AbilityTimeActivity.class)).setup().get();
        TableLayout table = time.findViewById(R.id.tl_ability_time_table);
        // The table holds a header row and five rows; row 1 is the single-choice row, with its two
        // times shown in minutes and seconds.
        until(() -> table.getChildCount() == 6);
        TableRow single = (TableRow) table.getChildAt(1);
        assertEquals("单选题", ((TextView) single.getChildAt(0)).getText().toString());
        assertEquals(Common.Sec2MinSec(120), ((TextView) single.getChildAt(1)).getText().toString());
        assertEquals(Common.Sec2MinSec(60), ((TextView) single.getChildAt(2)).getText().toString());
        assertTrue(text(time.getWindow().getDecorView(), R.id.tv_comment).contains("多选题"));

        v.findViewById(R.id.btn_check_detail).performClick();
        ContreMasterDetailActivity detail = Robolectric.buildActivity(ContreMasterDetailActivity.class, started(ContreMasterDetailActivity.class)).setup().get();
        ListView chapters = detail.findViewById(R.id.lv_zw_list);
        until(() -> chapters.getAdapter() != null);
        // Six chapters are listed. The first has two questions done and one right of its five,
        // hence 20.0%.
        assertEquals(6, chapters.getAdapter().getCount());
        View first = chapters.getAdapter().getView(0, null, chapters);
        assertEquals("集合与常用逻辑用语", text(first, R.id.tv_kp_name));
        assertEquals("2", text(first, R.id.tv_do));
        assertEquals("20.0%", text(first, R.id.tv_bfb));
        first.findViewById(R.id.ll_kp).performClick();
        assertEquals("101", started(QuestionActivity.class).getStringExtra("keypoint_id"));
    }

    @Test
    public void exerciseNotesPageTheUsersQuestionsAndOpenThem() throws Exception {
        // Every question except 1002 is answered right; 1009 becomes a favourite straight in the
        // store, without being answered.
        for (int i = 1; i <= 7; i++) backend.answer(user, i != 2, 30, "100" + i);
        backend.server.store.favorites.put(user.id, new java.util.HashMap<>(java.util.Map.of("1009", System.currentTimeMillis())));
        ExerciseNoteFragment f = menu(1);
        View v = f.getView();
        ListView list = v.findViewById(R.id.lv_EN_list);
        until(() -> list.getAdapter().getCount() == 5);
        // The count reads one wrong (1002) and one favourite (1009).
        assertEquals("错题1道，收藏1道", text(v, R.id.tv_note_count));

        shadowOf(Looper.getMainLooper()).idle();
        f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings all seven answers plus the favourite. The newest answer comes
        // first and the favourite last.
        until(() -> f.mAllQuestions.size() == 8);
        assertEquals("1007", f.mAllQuestions.get(0).getId());
        assertEquals("1009", f.mAllQuestions.get(7).getId());

        // Clicking row 1 passes the whole loaded list of eight with position 1, so the detail
        // screen can page through all of them.
        list.getAdapter().getView(1, null, list).findViewById(R.id.qv_title).performClick();
        Intent info = started(QuestionInfoActivity.class);
        ArrayList<Question> questions = info.getParcelableArrayListExtra("questions");
        assertEquals(8, questions.size());
        assertEquals(1, info.getIntExtra("position", -1));
        v.findViewById(R.id.btn_download_print).performClick();
        assertEquals("all", started(DownloadPrintActivity.class).getStringExtra("note_type"));

        // The error filter reloads with only 1002, marked is_error, and the adapter shrinks to one
        // row.
        v.findViewById(R.id.err).performClick();
        until(() -> f.mErrQuestions.size() == 1);
        assertEquals("1002", f.mErrQuestions.get(0).getId());
        assertEquals("is_error", f.mErrQuestions.get(0).getNote_type());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void settingsShowTheUserBindEmailQQAndWeChatAndOpenTheirScreens() throws Exception {
        // The province id is shown as a name, and an existing Weibo binding shows as bound; with
        // no email the field reads as a bind button.
        user.provinceId = "11";
        user.bindings.put("weibo", "weibo-7");
        Fragment f = menu(5);
        View v = f.getView();
        until(() -> "小明".equals(text(v, R.id.tv_uname)));
        assertEquals(user.phone, text(v, R.id.tv_phone));
        assertEquals("北京", text(v, R.id.tv_province));
        assertEquals("已绑定新浪微博", text(v, R.id.tv_bind_sina));
        assertEquals("绑定", text(v, R.id.tv_uemail));

        v.findViewById(R.id.tv_uemail).performClick();
        EmailDialog email = (EmailDialog) ShadowDialog.getLatestDialog();
        email.getMail().setText("ming@example.com");
        // Confirming updates both the server's user and the LOGIN_EMAIL preference, and the field
        // then shows the address.
        email.findViewById(R.id.btn_yes).performClick();
        until(() -> "ming@example.com".equals(text(v, R.id.tv_uemail)));
        assertEquals("ming@example.com", user.email);
        assertEquals("ming@example.com", PreferenceUtils.getString(app, "LOGIN_EMAIL", ""));

        v.findViewById(R.id.tv_bind_QQ).performClick();
        until(() -> "已绑定QQ".equals(text(v, R.id.tv_bind_QQ)));
        assertEquals("qq-uid-1", user.bindings.get("qq"));
        v.findViewById(R.id.tv_bind_wechat).performClick();
        until(() -> "已绑定微信".equals(text(v, R.id.tv_bind_wechat)));
        assertEquals("weixin-uid-1", user.bindings.get("weixin"));

        v.findViewById(R.id.tv_phone).performClick();
        started(BindPhoneActivity.class);
        v.findViewById(R.id.tv_uppass).performClick();
        started(UpdatePassActivity.class);
        v.findViewById(R.id.tv_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        assertTrue(text(about.getWindow().getDecorView(), R.id.tv_version).startsWith(app.getString(R.string.app_name)));
        v.findViewById(R.id.tv_check_update).performClick();
        // With no Wi-Fi, checking for updates only toasts no_wifi.
        Backend.waitFor(() -> app.getString(R.string.no_wifi).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsPrefsAndDatabaseAndOpensLogin() throws Exception {
        Fragment f = menu(5);
        // The notice is stored after the screen opens, so it is logout itself that must empty the
        // notice table.
        NoticeDAO.getInstance(app).addNews(Arrays.asList(new com.fennovo.app.bean.Notice(new org.json.JSONObject("{\"id\":9,\"title\":\"t\",\"content\":\"c\",\"date\":\"2014-06-01 09:00:00\"}"))));
        f.getView().findViewById(R.id.btn_exit_login).performClick();
        assertEquals("", PreferenceUtils.getString(app, "TOKEN", ""));
        assertEquals(0, NoticeDAO.getInstance(app).findNotices().size());
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "LOGOUT".equals(i.getAction())));
    }

    @Test
    public void feedbackIsStoredAndAnEmptyMessageShowsTheReason() throws Exception {
        Fragment f = menu(4);
        View v = f.getView();
        ((TextView) v.findViewById(R.id.et_content)).setText("第3题答案有误");
        ((TextView) v.findViewById(R.id.et_phonen)).setText("13800001111");
        // The message and contact are both stored by the backend.
        v.findViewById(R.id.btn_send).performClick();
        until(() -> app.getString(R.string.sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("第3题答案有误", backend.server.menu.feedback.get(0).msg);
        assertEquals("13800001111", backend.server.menu.feedback.get(0).contact);

        ((TextView) v.findViewById(R.id.et_content)).setText("  ");
        v.findViewById(R.id.btn_send).performClick();
        until(() -> "请填写反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.server.menu.feedback.size());
    }

    @Test
    public void noticesListTheServersNoticesAndOpenOneMarkingItRead() throws Exception {
        Fragment f = menu(3);
        ListView list = f.getView().findViewById(R.id.lv_notice);
        until(() -> list.getAdapter().getCount() == 3);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("每日任务", text(newest, R.id.tv_title));
        // The newest notice is id 3. Opening it marks only that notice read; id 2 stays unread.
        list.performItemClick(newest, 0, 0);
        Intent open = started(NoticeDetailsActivity.class);
        assertEquals(3, open.getIntExtra("id", 0));
        Activity details = Robolectric.buildActivity(NoticeDetailsActivity.class, open).setup().get();
        View d = details.getWindow().getDecorView();
        assertEquals("每日任务", text(d, R.id.tv_title));
        assertEquals("2014-05-20", text(d, R.id.tv_time));
        assertEquals("每天完成一个任务，薄弱知识点逐个击破。", text(d, R.id.tv_content));
        assertTrue(NoticeDAO.getInstance(app).findNewsById(3).isCheck());
        assertFalse(NoticeDAO.getInstance(app).findNewsById(2).isCheck());
    }

    @Test
    public void formulaDrillListsTwoKindsPagesShowsOneAndLikesIt() throws Exception {
        // Chemistry (30) shows the two-kind toggle; button_2 switches to the other kind, still two
        // entries long.
        Constants.SUBJECTID = "30";
        TestDataActivity data = Robolectric.buildActivity(TestDataActivity.class).setup().get();
        ListView list = data.findViewById(R.id.lv_kdzl);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, data.findViewById(R.id.rel_ly).getVisibility());
        data.findViewById(R.id.button_2).performClick();
        until(() -> list.getAdapter().getCount() == 2 && "勒夏特列原理".equals(text(list.getAdapter().getView(0, null, list), R.id.title)));

        Constants.SUBJECTID = "27";
        data = Robolectric.buildActivity(TestDataActivity.class).setup().get();
        ListView maths = data.findViewById(R.id.lv_kdzl);
        until(() -> maths.getAdapter().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        data.onScrollStateChanged(maths, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> maths.getAdapter().getCount() == 12);

        // Row 1 is formula 2. Its detail loads the title, a like count of 0, and WebView data
        // holding the formula.
        maths.performItemClick(maths.getAdapter().getView(1, null, maths), 1, 1);
        Intent open = started(TestDelActivity.class);
        assertEquals("2", open.getStringExtra("formula_id"));
        TestDelActivity del = Robolectric.buildActivity(TestDelActivity.class, open).setup().get();
        View d = del.getWindow().getDecorView();
        until(() -> "等差数列求和".equals(text(d, R.id.kdzltitle)));
        assertEquals("0", text(d, R.id.textzan));
        assertTrue(shadowOf((android.webkit.WebView) del.findViewById(R.id.webviewkdzl)).getLastLoadData().data.contains("Sn=n(a1+an)/2"));
        del.findViewById(R.id.btn_bottom_check_parser).performClick();
        until(() -> "1".equals(text(d, R.id.textzan)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // Next opens formula 7, the following entry in the list, since the ids are not
        // consecutive.
        del.findViewById(R.id.btn_bottom_next).performClick();
        assertEquals("7", started(TestDelActivity.class).getStringExtra("formula_id"));

        TestDataActivity again = Robolectric.buildActivity(TestDataActivity.class).setup().get();
        ListView relisted = again.findViewById(R.id.lv_kdzl);
        until(() -> relisted.getAdapter().getCount() == 10);
        // A freshly loaded list shows the like on row 1.
        assertEquals("1", text(relisted.getAdapter().getView(1, null, relisted), R.id.texttimes));

        // The first child of TestActivity's content view holds a text that starts with the
        // android.os.Build class name.
        ViewGroup build = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(TestActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) build.getChildAt(0)).getText().toString().startsWith("android.os.Build"));
    }
}
