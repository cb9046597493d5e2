/*
 * Drives the app's practice, report, note and whole-paper screens in Robolectric against the test
 * backend, acting as a student would: build a screen, wait until the server's data shows, answer,
 * and follow the intent the screen starts next. The static helpers are shared with
 * PracticeRulesTest. questions and report block until a first question or an answer grid appears,
 * and answer runs choose, check, self-mark and next on the question shown. started waits for and
 * takes the next started intent, and grid flattens the report table into its cells. Tests compare
 * what the screens show with the store's records, and count pool and loader threads to see that
 * background work ends.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.VolumeExerciseDAO;
import com.fennovo.app.ui.QuestionActivity;
import com.fennovo.app.ui.QuestionInfoActivity;
import com.fennovo.app.ui.ReDoQuestionActivity;
import com.fennovo.app.ui.RoutineWorkStudyReportActivity;
import com.fennovo.app.ui.StudyReportActivity;
import com.fennovo.app.ui.VolumeExerciseActivity;
import com.fennovo.app.ui.VolumeQuestionActivity;
import com.fennovo.app.ui.WrongTopicPracticeActivity;
import com.fennovo.app.ui.XingYunKaActivity;
import com.fennovo.app.ui.ZJLXStudyReportActivity;
import com.fennovo.app.ui.view.BigPictureDialog;
import com.fennovo.app.ui.view.CircleProgressView;
import com.fennovo.app.ui.view.CorrectAnswerView;
import com.fennovo.app.ui.view.GifView;
import com.fennovo.app.ui.view.QuestionLayout;
import com.fennovo.app.ui.view.ScoreBoardView;
import com.fennovo.app.ui.view.SingleChooseView;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The native practice screens, the reports and whole papers, against the backend. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PracticeTest {
    @Rule
    public Backend backend = new Backend();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * checkedPerformClick throws when the view is not shown or not enabled, so clicking a hidden
     * or disabled control fails the test rather than doing nothing.
     */
    static void click(View v) {
        shadowOf(v).checkedPerformClick();
    }

    static int resId(android.graphics.drawable.Drawable d) {
        // The shadow records the resource a Drawable was created from; tests compare it with
        // R.drawable ids to tell a right cell or judge icon from a wrong one.
        return shadowOf(d).getCreatedFromResId();
    }

    /** The next screen the activity starts, once its tasks have run. */
    static Intent started(Activity from) throws InterruptedException {
        // peek leaves the intent queued, so the wait does not use it up; getNextStartedActivity
        // then removes it, so each started intent is returned once.
        Backend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A question screen, once its first question shows. */
    static <T extends Activity> T questions(Class<T> c, Intent i) throws InterruptedException {
        // setClass points the intent at c, which lets an intent taken from another screen, or a
        // bare new Intent, open it; an empty question id means the first question has not arrived
        // yet.
        T a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
        Backend.waitFor(() -> text(a, R.id.tv_question_id).length() > 0);
        return a;
    }

    /** A report screen, once its answer grid shows. */
    static <T extends Activity> T report(Class<T> c, Intent i) throws InterruptedException {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // The grid fills only after the report data is shown, so a single cell marks the screen as
        // ready.
        Backend.waitFor(() -> grid(a).size() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // screen has no view with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<View> grid(Activity a) {
        List<View> list = new ArrayList<>();
        TableLayout t = a.findViewById(R.id.tl_study_report_test_list);
        // Rows are walked top to bottom and cells left to right, so index i counts across the
        // whole table and matches the question order; every child of the table must be a TableRow
        // or the cast throws.
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) list.add(row.getChildAt(i));
        }
        return list;
    }

    /** Answers the question shown, right or wrong, as a student: choose, check, self-mark, next. */
    static void answer(Activity a, boolean right) {
        ViewGroup options = a.findViewById(R.id.rg_xuanxiang);
        // Only choice questions show the option group; for other types nothing is chosen and the
        // code goes straight to checking.
        if (options.getVisibility() == View.VISIBLE) {
            // The group's tag is read as the correct letters, for example AC for question 1002.
            String correct = (String) options.getTag();
            for (int i = 0; i < options.getChildCount(); i++) {
                View o = options.getChildAt(i);
                String letter = ((TextView) o.findViewById(R.id.tv_single_choose_item)).getText().toString();
                // Rows with id 44444 or 88888 are handled as a single-choice pair: 44444 is
                // clicked for a right answer and 88888 for a wrong one, and then the loop stops.
                // Other rows are multi-choice options: a right answer clicks every letter in the
                // tag, and a wrong answer clicks only the tag's first letter, so AC becomes just
                // A.
                boolean single = o.getId() == 44444 || o.getId() == 88888;
                if (single ? o.getId() == (right ? 44444 : 88888) : right ? correct.contains(letter) : correct.startsWith(letter)) {
                    click(o);
                    if (single) break;
                }
            }
        }
        click(a.findViewById(R.id.btn_bottom_check_parser));
        ViewGroup marks = a.findViewById(R.id.ll_correct_answer);
        // After checking, ll_correct_answer may hold a CorrectAnswerView of self-mark rows;
        // question types without one skip this step.
        if (marks.getChildAt(0) instanceof CorrectAnswerView) {
            ViewGroup rows = (ViewGroup) marks.getChildAt(0);
            // Each row has children with ids 1 and 0, and the same one is clicked in every row, so
            // all parts of a solve question get the same mark.
            for (int i = 0; i < rows.getChildCount(); i++) click(rows.getChildAt(i).findViewById(right ? 1 : 0));
        }
        // On the last question, next ends the practice and starts the report, which started then
        // collects.
        click(a.findViewById(R.id.btn_bottom_next));
    }

    /** Practises key point 101 (single, multi, gap, non-choice, solve); returns the report's intent. */
    Intent practise(boolean... right) throws InterruptedException {
        QuestionActivity q = questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "101"));
        // One boolean per question, in order; key point 101 needs five, or started waits for a
        // report that never starts.
        for (boolean r : right) answer(q, r);
        return started(q);
    }

    @Test
    public void practiseAKeyPointSendsEachAnswerAndOpensTheReport() throws Exception {
        Store.User u = backend.signIn(app);
        // A token as servers issue them in base64, with '+', '/' and '=': the requests carry it whole.
        u.token = "dG9r+ZW4/MQ==";
        // Saved under TOKEN so the app's requests carry this token; the stored answers checked
        // below show that it reached the server whole.
        PreferenceUtils.putString(app, "TOKEN", u.token);
        // A gap question whose data lacks its correct answer shows a blank one for the user to mark.
        backend.server.store.find("questions", "1003").remove("correctAnswer");
        QuestionActivity q = questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "101"));
        assertEquals("5", text(q, R.id.tv_maxprogress));
        // On this screen the wrong-exercise button opens the hint area instead of leaving.
        click(q.findViewById(R.id.btn_bottom_wrong_exercise));
        assertEquals(View.VISIBLE, q.findViewById(R.id.ll_hint).getVisibility());
        // Favoriting the first question shows up later as isFavorite 1 in its ExamAnswer.
        click(q.findViewById(R.id.btn_favorite));
        q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof TwoDialog && exit.isShowing());
        // No closes the TwoDialog and keeps the practice open, so the answers below still count.
        click(exit.findViewById(R.id.btn_no));
        assertFalse(exit.isShowing() || q.isFinishing());
        answer(q, false);
        // Progress is 1-based, so after one answer it shows 2.
        assertEquals("2", text(q, R.id.tv_progress));
        answer(q, true);
        answer(q, true);
        answer(q, false);
        answer(q, true);
        Intent report = started(q);
        assertEquals(StudyReportActivity.class.getName(), report.getComponent().getClassName());
        // The report receives the answers as parcelables; the wrong single choice to 1001 was
        // stored as A.
        ExamAnswer first = (ExamAnswer) report.getParcelableArrayExtra("answers")[0];
        assertEquals("A", first.getRawAnswer());
        assertEquals("1", first.getIsFavorite());
        List<Store.Answer> stored = backend.server.store.answersOf(u.id);
        assertEquals(5, stored.size());
        // Answers are stored in question order, with a source of exam: followed by the exam id
        // passed to the report.
        assertEquals("exam:" + report.getStringExtra("exam_id"), stored.get(0).source);
        boolean[] right = {false, true, true, false, true};
        // The stored marks follow the pattern answered, so 1003, which lacks its correct answer,
        // still took the user's self-mark of right.
        for (int i = 0; i < 5; i++) assertEquals(right[i], stored.get(i).correct);
        assertTrue(q.isFinishing());
    }

    @Test
    public void questionsThatCannotBeLoadedCloseTheirScreenWithANotice() throws Exception {
        // Clears the static dao field of VolumeExerciseDAO, because static state lasts across the
        // tests of one run and this test needs none left over from another.
        java.lang.reflect.Field dao = VolumeExerciseDAO.class.getDeclaredField("dao");
        dao.setAccessible(true);
        dao.set(null, null);
        backend.signIn(app);
        // No backend listens on port 1 of the loopback host, so every request from both screens
        // fails.
        Constants.setApiHost("http://127.0.0.1:1");
        Activity q = Robolectric.buildActivity(QuestionActivity.class, new Intent().putExtra("keypoint_id", "101")).setup().get();
        Activity v = Robolectric.buildActivity(VolumeQuestionActivity.class, new Intent().putExtra("examAnswerId", "1").putExtra("examId", 501)).setup().get();
        // Both screens must finish by themselves once loading fails, leaving the network error
        // string as the latest toast.
        Backend.waitFor(() -> q.isFinishing() && v.isFinishing());
        assertTrue(q.isFinishing() && v.isFinishing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReportShowsWhatTheServerComputedAndOffersItsActions() throws Exception {
        backend.signIn(app);
        // Two wrong out of five scores 60. The perfect run below reads 超出目标40.0% at 100, so the
        // target is 100 − 40 = 60, and a score of 60 already meets it; that is why the status
        // starts with the congratulation text.
        StudyReportActivity r = report(StudyReportActivity.class, practise(false, true, true, false, true));
        assertEquals("60", ((ScoreBoardView) r.findViewById(R.id.sbv_score)).getScore());
        List<View> grid = grid(r);
        assertEquals(5, grid.size());
        // Cell 0 (1001, answered wrong) shows the no drawable, and cell 1 (1002, answered right)
        // shows the yes drawable.
        assertEquals(R.drawable.study_report_test_no, resId(grid.get(0).getBackground()));
        assertEquals(R.drawable.study_report_test_yes, resId(grid.get(1).getBackground()));
        assertTrue(text(r, R.id.tv_complete_status).startsWith("恭喜你完成了目标"));
        assertEquals(10, ((ViewGroup) r.findViewById(R.id.ll_question_type)).getChildCount());
        // imagexyk stays hidden at 60; at 100 it is shown, and clicking it opens XingYunKaActivity
        // with this exam's id passed as id.
        assertEquals(View.GONE, r.findViewById(R.id.imagexyk).getVisibility());
        ViewGroup badges = r.findViewById(R.id.ll_badge_list);
        assertEquals(2, badges.getChildCount());
        badges.getChildAt(0).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big instanceof BigPictureDialog);
        assertEquals("十拿九稳", ((TextView) big.findViewById(R.id.badge_name)).getText().toString());
        assertEquals("LV1", ((TextView) big.findViewById(R.id.badge_level)).getText().toString());
        click(r.findViewById(R.id.btn_share));
        SharedDialog share = (SharedDialog) ShadowDialog.getLatestDialog();
        ListView platforms = share.findViewById(R.id.listView);
        // Picking the platform at position 1 sends GET_SHAREJF, which must be the first broadcast
        // the application has seen in this test.
        platforms.performItemClick(platforms.getChildAt(1), 1, 1);
        assertEquals("GET_SHAREJF", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The exercise button starts key point 101 again, and five right answers then give a score
        // of 100.
        click(r.findViewById(R.id.btn_exercise));
        Intent again = shadowOf(r).getNextStartedActivity();
        assertEquals("101", again.getStringExtra("keypoint_id"));
        QuestionActivity q = questions(QuestionActivity.class, again);
        for (int i = 0; i < 5; i++) answer(q, true);
        StudyReportActivity best = report(StudyReportActivity.class, started(q));
        assertEquals("100", ((ScoreBoardView) best.findViewById(R.id.sbv_score)).getScore());
        assertEquals("考点掌握度100.0%，超出目标40.0%", text(best, R.id.tv_complete_status));
        click(best.findViewById(R.id.imagexyk));
        Intent card = shadowOf(best).getNextStartedActivity();
        assertEquals(XingYunKaActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(best.getIntent().getStringExtra("exam_id"), card.getStringExtra("id"));
    }

    @Test
    public void reviewShowsEachAnswerWithItsAnalysis() throws Exception {
        backend.signIn(app);
        StudyReportActivity r = report(StudyReportActivity.class, practise(false, false, true, true, true));
        // Cell 1 is 1002, answered wrong with A only; the redo screen opens at curIndex 1 with the
        // analysis already shown.
        click(grid(r).get(1));
        Intent redo = shadowOf(r).getNextStartedActivity();
        assertEquals(1, redo.getIntExtra("curIndex", -1));
        ReDoQuestionActivity d = questions(ReDoQuestionActivity.class, redo);
        assertEquals("习题id：1002", text(d, R.id.tv_question_id));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_check_parser).getVisibility());
        ImageView judge = d.findViewById(R.id.im_correct_answer);
        assertEquals(R.drawable.exercise_judge_no_p, resId(judge.getDrawable()));
        ViewGroup options = d.findViewById(R.id.rg_xuanxiang);
        assertTrue(((RadioButton) options.getChildAt(0).findViewById(R.id.rb_single_choose_item)).isChecked());
        // Clicking another option starts no other screen, and after going back below A is still
        // checked, so the redo screen keeps the stored answer.
        click(options.getChildAt(1));
        assertNull(shadowOf(d).getNextStartedActivity());
        click(d.findViewById(R.id.btn_bottom_next));
        assertEquals("习题id：1003", text(d, R.id.tv_question_id));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_check_parser).getVisibility());
        click(d.findViewById(R.id.btn_bottom_prev));
        assertTrue(((RadioButton) options.getChildAt(0).findViewById(R.id.rb_single_choose_item)).isChecked());
        click(d.findViewById(R.id.btn_bottom_prev));
        assertEquals("习题id：1001", text(d, R.id.tv_question_id));
        assertEquals(R.drawable.exercise_judge_no_p, resId(judge.getDrawable()));
        // At 1001, the first question, prev is disabled.
        assertFalse(d.findViewById(R.id.btn_bottom_prev).isEnabled());
    }

    @Test
    public void noteQuestionsPageOnAndSimilarPracticeReportsAsRoutineWork() throws Exception {
        Store.User u = backend.signIn(app);
        // A practice runs first, so the store holds this user's answers and 1001 is marked wrong.
        practise(false, true, true, true, true);
        ArrayList<Question> notes = new ArrayList<>();
        // The store's JSON for each question is re-parsed by org.json to build the Question beans
        // the notes screen takes.
        for (String id : new String[] {"1001", "1007", "1002"}) notes.add(new Question(new JSONObject(backend.server.store.find("questions", id).toString())));
        ActivityController<QuestionInfoActivity> ic = Robolectric.buildActivity(QuestionInfoActivity.class,
                new Intent(app, QuestionInfoActivity.class).putParcelableArrayListExtra("questions", notes).putExtra("position", 0)).setup();
        QuestionInfoActivity info = ic.get();
        Backend.waitFor(() -> text(info, R.id.tv_question_id).length() > 0);
        assertTrue(text(info, R.id.tv_correct_answer).contains("做错"));
        click(info.findViewById(R.id.btn_bottom_next));
        Backend.waitFor(() -> text(info, R.id.tv_question_id).endsWith("1007"));
        click(info.findViewById(R.id.btn_bottom_check_parser));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_check_parser).getVisibility());
        // 1007 sits in the middle of three notes, so next stays enabled after checking.
        assertTrue(info.findViewById(R.id.btn_bottom_next).isEnabled());
        click(info.findViewById(R.id.btn_bottom_wrong_exercise));
        Intent similar = started(info);
        // Similar practice from a note opens WrongTopicPracticeActivity at that note's question,
        // tagged with the screen it came from.
        assertEquals("QuestionInfoActivity", similar.getStringExtra("fromActivity"));
        WrongTopicPracticeActivity w = questions(WrongTopicPracticeActivity.class, similar);
        assertEquals("习题id：1007", text(w, R.id.tv_question_id));
        // The first answer is wrong and the other four are right, so the routine report's first
        // cell shows the no drawable.
        for (int i = 0; i < 5; i++) answer(w, i != 0);
        Intent done = started(w);
        assertEquals(RoutineWorkStudyReportActivity.class.getName(), done.getComponent().getClassName());
        RoutineWorkStudyReportActivity r = report(RoutineWorkStudyReportActivity.class, done);
        assertEquals(R.drawable.study_report_test_no, resId(grid(r).get(0).getBackground()));
        // Five answers from each practice: similar practice stores its answers too.
        assertEquals(10, backend.server.store.answersOf(u.id).size());
        // Pausing and resuming the notes screen must keep its paging working: next still reaches
        // 1002, and its analysis still opens.
        ic.pause().resume();
        click(info.findViewById(R.id.btn_bottom_next));
        Backend.waitFor(() -> text(info, R.id.tv_question_id).endsWith("1002"));
        click(info.findViewById(R.id.btn_bottom_check_parser));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_check_parser).getVisibility());
    }

    /** Live threads of pools made by Executors: a pool never shut down keeps them for good. */
    static long poolThreads() {
        // Executors' default thread factory names its threads pool-N-thread-M; comparing counts
        // before and after an action shows whether it left a new pool alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    static View firstRow(ListView list) {
        // Runs the main looper 50 ms ahead so the list has laid out its rows before the first
        // child is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return list.getChildAt(0);
    }

    @Test
    public void wholePapersResumeWhereLeftAndEndInTheirReport() throws Exception {
        java.lang.reflect.Field dao = VolumeExerciseDAO.class.getDeclaredField("dao");
        dao.setAccessible(true);
        dao.set(null, null);
        backend.signIn(app);
        // Baseline count, compared again after two pages have loaded.
        long pools = poolThreads();
        ActivityController<VolumeExerciseActivity> lc = Robolectric.buildActivity(VolumeExerciseActivity.class).setup();
        VolumeExerciseActivity list = lc.get();
        ListView papers = list.findViewById(R.id.lv_zjlx);
        Backend.waitFor(() -> papers.getCount() == 10);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Scroll state 0 is SCROLL_STATE_IDLE, which here loads the next page, so 10 rows become
        // 12.
        list.onScrollStateChanged(papers, 0);
        Backend.waitFor(() -> papers.getCount() == 12);
        assertEquals("pages load on the shared pool", pools, poolThreads());
        View row = firstRow(papers);
        assertEquals("未开始", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The first row is paper 501, which the DAO query below reads, and it is shown as not yet
        // started.
        click(row.findViewById(R.id.btn_type));
        VolumeQuestionActivity v = questions(VolumeQuestionActivity.class, started(list));
        for (int i = 0; i < 5; i++) answer(v, true);
        // Leaving after five of ten answers keeps those answers in the local DAO under paper 501.
        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(5, VolumeExerciseDAO.getInstance(app).findExamAnswersByExamId(501).size());

        // Resuming reloads the first page, where the paper now shows as in progress.
        lc.pause().resume();
        Backend.waitFor(() -> papers.getCount() == 10);
        row = firstRow(papers);
        assertEquals("练习中", ((TextView) row.findViewById(R.id.status)).getText().toString());
        click(row.findViewById(R.id.btn_type));
        Intent resume = shadowOf(list).getNextStartedActivity();
        // The resume intent starts at index 5, the number already answered, so the screen shows
        // question 6.
        assertEquals(5, resume.getIntExtra("index", 0));
        v = questions(VolumeQuestionActivity.class, resume);
        assertEquals("6", text(v, R.id.tv_progress));
        for (int i = 5; i < 10; i++) answer(v, true);
        ZJLXStudyReportActivity r = report(ZJLXStudyReportActivity.class, started(v));
        assertEquals("100", ((ScoreBoardView) r.findViewById(R.id.sbv_score)).getScore());
        // The report lists the key point raised to 100.0% because all ten answers were right.
        assertTrue(text(r, R.id.keypoints).startsWith("1、函数的单调性提高到100.0%"));

        lc.pause().resume();
        Backend.waitFor(() -> papers.getCount() == 10);
        row = firstRow(papers);
        assertEquals("练习完成", ((TextView) row.findViewById(R.id.status)).getText().toString());
        click(row.findViewById(R.id.btn_type));
        Intent again = started(list);
        // A finished paper opens its report instead of questions, with laiyuan 1, and shows all
        // ten cells.
        assertEquals("1", again.getStringExtra("laiyuan"));
        assertEquals(10, grid(report(ZJLXStudyReportActivity.class, again)).size());

        // Passes the finished row back as convertView for row 1, so status and circle progress
        // must be set afresh rather than kept from the finished paper.
        View next = papers.getAdapter().getView(1, row, papers);
        assertEquals("未开始", ((TextView) next.findViewById(R.id.status)).getText().toString());
        assertEquals("the finished row's full circle is not kept", 0, ((CircleProgressView) next.findViewById(R.id.cpv_type)).getCurProgress());
    }

    @Test
    public void twoQuestionScreensEachKeepTheirOwnSelfMarkRows() throws Exception {
        backend.signIn(app);
        // The first screen waits at its fifth question, the one with self-mark rows, while a
        // second screen answers one question. The final answer on the first screen must still
        // reach its own rows, so that its report starts.
        QuestionActivity solve = questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "101"));
        for (int i = 0; i < 4; i++) answer(solve, true);
        QuestionActivity other = questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "102"));
        answer(other, true);
        answer(solve, true);
        assertEquals(StudyReportActivity.class.getName(), started(solve).getComponent().getClassName());
    }

    static int gifs(View v) {
        // Counts v itself, then recurses into its children; the instanceof test in the loop
        // condition stops at leaf views.
        int n = v instanceof GifView ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += gifs(((ViewGroup) v).getChildAt(i));
        return n;
    }

    @Test
    public void gifsOfAQuestionKeepTheirPlaceAndSize() throws Exception {
        backend.signIn(app);
        // 1001's title becomes two gifs, 40x30 and 20x10, followed by text; Gson's parseString
        // reads leniently, so the unquoted keys and values still parse.
        backend.server.store.find("questions", "1001").add("title", com.google.gson.JsonParser.parseString(
                "[{type:image,imgType:gif,data:'/static/question/a.gif',width:40,height:30},"
                + "{type:image,imgType:gif,data:'/static/question/b.gif',width:20,height:10},{type:text,data:'之后'}]"));
        long pools = poolThreads();
        QuestionActivity q = questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "101"));
        ViewGroup row = (ViewGroup) ((ViewGroup) q.findViewById(R.id.qv_timu)).getChildAt(0);
        // The gifs appear only after loading, so the test waits for them before comparing the pool
        // count with the baseline.
        Backend.waitFor(() -> gifs(row) == 2);
        assertEquals(2, gifs(row));
        assertEquals("no pool left behind", pools, poolThreads());
        assertEquals("the first gif first, at its size", 40, row.getChildAt(0).getLayoutParams().width);
        assertEquals(30, row.getChildAt(0).getLayoutParams().height);
        assertEquals(1, gifs(row.getChildAt(0)));
        assertEquals(20, row.getChildAt(1).getLayoutParams().width);
        assertTrue("the text after them", row.getChildAt(2) instanceof TextView);
    }

    @Test
    public void aSingleChoicePageStartsANewListAtItsFirstQuestion() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChooseView page = new SingleChooseView(a);
        a.setContentView(page);
        // The page's first child holds the body; the test uses body child 1 as the option list,
        // child 2 as the choice it clicks, and child 3's first child as next.
        ViewGroup body = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        View next = ((ViewGroup) body.getChildAt(3)).getChildAt(0);
        Question two = new Question(new JSONObject("{\"options\":{\"A\":\"1\",\"B\":\"2\"}}"));
        Question three = new Question(new JSONObject("{\"options\":{\"A\":\"1\",\"B\":\"2\",\"C\":\"3\"}}"));
        page.changeContentFromData(Arrays.asList(two, two, two));
        page.changeData();
        // Clicks through all three questions, so the page stands at the end of the first list.
        for (int i = 0; i < 3; i++) {
            click(body.getChildAt(2));
            click(next);
        }
        page.changeContentFromData(Arrays.asList(three, two));
        page.changeData();
        // Three options means the new list's first question is shown, not a position carried over
        // from the old list.
        assertEquals("the new list's first question", 3, ((ViewGroup) body.getChildAt(1)).getChildCount());
        click(next);
        assertEquals("and then its second", 2, ((ViewGroup) body.getChildAt(1)).getChildCount());
    }

    static boolean imageShown(QuestionLayout q) {
        Spanned t = (Spanned) ((TextView) q.findViewById(R.id.tv)).getText();
        // Looks for an ImageSpan whose drawable has intrinsic width 1, which the test takes as the
        // sign that the fetched image replaced its placeholder.
        return Arrays.stream(t.getSpans(0, t.length(), ImageSpan.class)).anyMatch(i -> i.getDrawable().getIntrinsicWidth() == 1);
    }

    static boolean loaderRunning() {
        // Scans the stacks of all live threads for a frame in QuestionLayout.run itself; nested
        // classes carry other class names and do not match.
        return Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.stream(t)
                .anyMatch(f -> f.getClassName().equals(QuestionLayout.class.getName()) && f.getMethodName().equals("run")));
    }

    /**
     * Native graphics mode decodes bitmaps for real, so a loaded image has its true size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void questionTextShowsItsImagesAndEndsEachLoader() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionLayout q = new QuestionLayout(a);
        a.setContentView(q);
        Backend.waitFor(() -> q.getWidth() > 0);
        String png = "<img src='" + Constants.API_HOST + "/static/question/1.png'>";
        // The second image points at /api/update, a reply that is not an image, so it keeps its
        // placeholder while the png shows.
        q.setText("甲" + png + "乙<img src='" + Constants.API_HOST + "/api/update'>");
        Backend.waitFor(() -> imageShown(q) && !loaderRunning());
        assertTrue("the image shows; a reply that is no image keeps its placeholder", imageShown(q));
        // Two texts are set 100 ms apart, so the first loader is still working when its text is
        // replaced, and it must end after the last image.
        q.setText("乙" + png);
        Thread.sleep(100);
        q.setText("丙" + png);
        Backend.waitFor(() -> imageShown(q) && !loaderRunning());
        assertTrue("the next question's image shows", imageShown(q));
        assertFalse("the loader ends with its last image, the one replaced at once", loaderRunning());
        // A text without images must end its loader too.
        q.setText("丁");
        Backend.waitFor(() -> !loaderRunning());
        assertFalse("each text's loader ends", loaderRunning());
    }
}
