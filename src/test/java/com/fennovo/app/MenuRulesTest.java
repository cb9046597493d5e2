/*
 * Checks the rules the menu screens rest on, reusing MenuScreensTest's helpers: menu(position)
 * builds a fresh MainActivity and selects a row, and until() waits for the background loads. Tests
 * seed answers through the backend, then read the ability score, key-point ring, badges, note
 * pages and formula lists. Failure paths are driven by clearing the active network or storing a
 * stale token. setUp resets the DAO singletons and the static subject and note-type fields, so one
 * test's subject switch or kept record cannot leak into the next.
 */
package com.fennovo.app;

import static com.fennovo.app.MenuScreensTest.text;
import static com.fennovo.app.MenuScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennovo.app.bean.Badge;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.PersonalDAO;
import com.fennovo.app.ui.ContreMasterDetailActivity;
import com.fennovo.app.ui.MainActivity;
import com.fennovo.app.ui.TestDataActivity;
import com.fennovo.app.ui.TestDelActivity;
import com.fennovo.app.ui.fragment.ExerciseNoteFragment;
import com.fennovo.app.ui.fragment.PersonalAbilityFragment;
import com.fennovo.app.ui.view.EmailDialog;
import com.fennovo.app.ui.view.ProgressRing;
import com.fennovo.app.ui.view.ScoreBoardView;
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

import java.util.List;

/** The rules the menu screens rest on: what counts in the ability, offline use, paging, and the error paths. */
@RunWith(AppTestRunner.class)
public class MenuRulesTest {
    @Rule public Backend backend = new Backend();

    final Application app = RuntimeEnvironment.getApplication();
    Store.User user;

    @Before
    public void setUp() throws Exception {
        // Runs before sign-in so the DAOs are rebuilt on this test's application.
        MenuScreensTest.resetDaos();
        user = backend.signIn(app);
        Constants.SUBJECTID = "27";
        Constants.SUBFLAG = "理";
        // MB_TYPE is static; "all" lists every answered and favourite question, not just the wrong
        // ones.
        ExerciseNoteFragment.MB_TYPE = "all";
    }

    <T extends Fragment> T menu(int position) {
        return MenuScreensTest.select(Robolectric.buildActivity(MainActivity.class).setup().get(), position);
    }

    String score(View v) {
        return ((ScoreBoardView) v.findViewById(R.id.sbv_score)).getScore();
    }

    @Test
    public void withoutAnswersTheTimeAndMasteryTextsHideAndTheirButtonsAreOff() throws Exception {
        PersonalAbilityFragment f = menu(2);
        View v = f.getView();
        // Even with no answers the load is asynchronous, so the 0.0 score is awaited before the
        // hidden views are checked.
        until(() -> "0.0".equals(score(v)));
        assertEquals(View.GONE, v.findViewById(R.id.tv_ztys_time).getVisibility());
        assertFalse(v.findViewById(R.id.btn_ztys_time).isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.tv_kdzw_desc).getVisibility());
        assertFalse(v.findViewById(R.id.btn_check_detail).isEnabled());
        assertEquals(0, ((LinearLayout) v.findViewById(R.id.ll_badge_list)).getChildCount());
    }

    @Test
    public void onlyEachQuestionsLastAnswerInTheShownSubjectOfThisUserCounts() throws Exception {
        // 1001 ends right and 1002 ends wrong, so only their last answers count. 1061 belongs to
        // another subject, and 1003 is answered by a second user, so neither counts here.
        backend.answer(user, false, 30, "1001");
        backend.answer(user, true, 30, "1001");
        backend.answer(user, true, 30, "1002");
        backend.answer(user, false, 30, "1002");
        backend.answer(user, true, 30, "1061");
        backend.answer(backend.user("13900000000", "x"), true, 30, "1003");
        PersonalAbilityFragment f = menu(2);
        View v = f.getView();
        // kp 101: 1 of 5 → 0.2 / 6 key points
        until(() -> "5.0".equals(score(v)));
        // 0.2 of six key points is 3.3%, and the 5.0 score is that same share of 150.
        assertEquals("3.3%", ((ProgressRing) v.findViewById(R.id.pr_keypoint_grasp)).getPercentText().toString());
        // The badges come from the local PersonalDAO, which proves the screen stored the server's
        // record.
        List<Badge> badges = PersonalDAO.getInstance(app).read().getBadges();
        assertEquals(1, badges.size());
        assertEquals("badge_correctQuestionCount", badges.get(0).getType());
        assertEquals(2, badges.get(0).getExp());

        // the chemistry footer reloads for subject 30: kp 113 1 of 5 → 0.2 / 4 key points of 100 points
        v.findViewById(R.id.bottom_huaxue_ly).performClick();
        // The ring is awaited instead of the score because the score reads 5.0 in both subjects
        // and would pass before the reload. The ring moves from 3.3% to 5.0%.
        until(() -> "5.0%".equals(((ProgressRing) v.findViewById(R.id.pr_keypoint_grasp)).getPercentText().toString()));
        assertEquals("5.0", score(v));
    }

    @Test
    public void offlineTheAbilityScreenShowsTheKeptRecordAndCanShareIt() throws Exception {
        // Three of five right on key point 101 gives 0.6 of six key points: 10%, or a 15.0 score.
        backend.answer(user, true, 300, "1001", "1002", "1003");
        PersonalAbilityFragment online = menu(2);
        until(() -> "15.0".equals(score(online.getView())));

        // With no active network, the next screen shows the record kept by the online load, with
        // no wait needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PersonalAbilityFragment f = menu(2);
        assertEquals("15.0", score(f.getView()));
        assertEquals("10.0%", ((ProgressRing) f.getView().findViewById(R.id.pr_keypoint_grasp)).getPercentText().toString());
        // Repeated calls must keep returning content, not only the first.
        for (int i = 0; i < 40; i++) assertFalse(f.getSharedContent().isEmpty());
    }

    @Test
    public void switchingSubjectStartsTheNotesAgainAtPageOne() throws Exception {
        // Questions 1001 to 1007 are answered right in the shown subject, and 1081 to 1087 wrong
        // in the one the physics footer switches to.
        for (int i = 1; i <= 7; i++) backend.answer(user, true, 30, "100" + i);
        for (int i = 81; i <= 87; i++) backend.answer(user, false, 30, "10" + i);
        ExerciseNoteFragment f = menu(1);
        ListView list = f.getView().findViewById(R.id.lv_EN_list);
        until(() -> f.mAllQuestions.size() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so the rows are laid out; an idle scroll state then asks for
        // the next page of five, bringing the list to seven.
        f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> f.mAllQuestions.size() == 7);

        f.getView().findViewById(R.id.bottom_wuli_ly).performClick();
        // The scroll lands before the new subject's first page arrives. The list must still
        // restart at page one with the newest physics question first, not carry on the old
        // subject's paging.
        list.scrollListBy(list.getHeight()); // before the new subject's first page is back
        until(() -> f.mAllQuestions.size() == 5 && f.mAllQuestions.get(0).getId().equals("1087"));
        shadowOf(Looper.getMainLooper()).idle();
        f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> f.mAllQuestions.size() == 7);
        for (Question q : f.mAllQuestions) assertTrue(q.getId().startsWith("108"));
        assertEquals("错题7道，收藏0道", text(f.getView(), R.id.tv_note_count));
    }

    @Test
    public void aFailedAbilityLoadClosesItsDialogAndShowsAndSharesTheKeptRecord() throws Exception {
        // A stale token makes the second load fail; its dialog closes and the screen shows and
        // shares the 15.0 record kept by the first.
        backend.answer(user, true, 300, "1001", "1002", "1003");
        PersonalAbilityFragment online = menu(2);
        until(() -> "15.0".equals(score(online.getView())));
        PreferenceUtils.putString(app, "TOKEN", "stale");
        PersonalAbilityFragment f = menu(2);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("15.0", score(f.getView()));
        assertFalse(f.getSharedContent().isEmpty());
    }

    @Test
    public void screensLeftBeforeTheirReplyReturnsLeaveItAlone() throws Exception {
        user.bindings.put("weibo", "weibo-7");
        backend.answer(user, true, 300, "1001", "1002", "1003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four screens are selected in a row before any reply returns. The wait passes only when
        // exactly four dialogs have been shown and all have closed, so late replies to replaced
        // screens neither leave a dialog open nor open another.
        main.selectItem(5, "");
        main.selectItem(1, "");
        main.selectItem(2, "");
        main.selectItem(4, "");
        // the learn center's, the settings', the notes' and the ability's loading dialogs
        until(() -> ShadowDialog.getShownDialogs().size() == 4 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void withoutASessionTheScreensShowTheServersReason() throws Exception {
        // With a stale token the detail screen toasts the server's reason, leaves its list without
        // an adapter, and still closes its dialog.
        PreferenceUtils.putString(app, "TOKEN", "stale");
        ContreMasterDetailActivity detail = Robolectric.buildActivity(ContreMasterDetailActivity.class).setup().get();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) detail.findViewById(R.id.lv_zw_list)).getAdapter());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        Fragment setting = menu(5); // MainActivity's own ability request is refused too
        // At least two toasts are expected, from the settings load and MainActivity's ability
        // request; the user name stays empty.
        until(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(setting.getView(), R.id.tv_uname));
    }

    @Test
    public void bindingRefusesAnAccountOfAnotherUserAndABlankEmail() throws Exception {
        // Another user already holds the QQ account id that this backend's QQ binding returns, so
        // binding it here must be refused.
        backend.user("13900000000", "x").bindings.put("qq", "qq-uid-1");
        Fragment f = menu(5);
        View v = f.getView();
        until(() -> "小明".equals(text(v, R.id.tv_uname)));
        String before = text(v, R.id.tv_bind_QQ);
        v.findViewById(R.id.tv_bind_QQ).performClick();
        until(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, text(v, R.id.tv_bind_QQ));
        assertTrue(user.bindings.get("qq") == null);

        v.findViewById(R.id.tv_uemail).performClick();
        EmailDialog email = (EmailDialog) ShadowDialog.getLatestDialog();
        // A blank address is refused with a toast, and the dialog stays open for another try.
        email.getMail().setText("  ");
        email.findViewById(R.id.btn_yes).performClick();
        assertEquals(app.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
        assertTrue(email.isShowing());
    }

    @Test
    public void formulaListEndsAndDetailsStopAtTheEdgesAndLikeOnce() throws Exception {
        // Taken before any screen opens and compared at the end, so the count must not grow while
        // lists load and likes are sent.
        long pools = PracticeTest.poolThreads();
        TestDataActivity data = Robolectric.buildActivity(TestDataActivity.class).setup().get();
        ListView list = data.findViewById(R.id.lv_kdzl);
        // The maths formula list comes in a page of ten, then two more. A third idle scroll only
        // toasts that there is nothing left, and the count stays at twelve.
        until(() -> list.getAdapter().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        data.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> list.getAdapter().getCount() == 12);
        shadowOf(Looper.getMainLooper()).idle();
        data.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> "没有数据啦！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());

        // Formula 1 is the first, so Prev toasts and is disabled. The first like counts once, and
        // a second is refused.
        TestDelActivity first = open("1");
        first.findViewById(R.id.btn_bottom_prev).performClick();
        assertEquals("没有上一条了！", ShadowToast.getTextOfLatestToast());
        assertFalse(first.findViewById(R.id.btn_bottom_prev).isEnabled());
        first.findViewById(R.id.btn_bottom_check_parser).performClick();
        until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        first.findViewById(R.id.btn_bottom_check_parser).performClick();
        until(() -> "您已经赞过了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(first.getWindow().getDecorView(), R.id.textzan));

        // No wait before the assertion: a new screen on formula 1 already knows it was liked.
        TestDelActivity liked = open("1");
        liked.findViewById(R.id.btn_bottom_check_parser).performClick();
        assertEquals("您已经赞过了！", ShadowToast.getTextOfLatestToast());
        // Formula 16 ends the list, so Next toasts instead of opening another.
        TestDelActivity last = open("16");
        last.findViewById(R.id.btn_bottom_next).performClick();
        assertEquals("已经是最后一个考点！", ShadowToast.getTextOfLatestToast());
        assertEquals("loads and likes run on the shared pool", pools, PracticeTest.poolThreads());
    }

    /**
     * The WebView's loaded data marks the formula's detail as arrived.
     */
    TestDelActivity open(String id) throws Exception {
        Intent i = new Intent(app, TestDelActivity.class).putExtra("formula_id", id).putExtra("subject_id", "27");
        TestDelActivity del = Robolectric.buildActivity(TestDelActivity.class, i).setup().get();
        until(() -> shadowOf((android.webkit.WebView) del.findViewById(R.id.webviewkdzl)).getLastLoadData() != null);
        return del;
    }
}
