/*
 * Signs a user in on the test backend, calls the exam endpoints directly through HttpRequest, and
 * checks three things: how the server marks each kind of answer, which submissions and reads it
 * refuses with status 440, and that the question screen asks for exit confirmation only once. The
 * static helpers wrap the calls: exam opens an exam of key point 101, put submits a JSON array
 * string of answers, and get reads any endpoint as JSON. Each test creates its own accounts and
 * exams through the backend rule.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.QuestionActivity;
import com.fennovo.app.ui.StudyReportActivity;
import com.fennovo.app.ui.WrongTopicPracticeActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What the server marks right, what it refuses, and the exit confirmation the practice screens share. */
@RunWith(AppTestRunner.class)
public class PracticeRulesTest {
    /**
     * JUnit applies this rule around each test, and every account, exam and stored answer is
     * reached through it.
     */
    @Rule
    public Backend backend = new Backend();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Packs the user's token under the key token, which is how the GET helpers hand it to
     * HttpRequest.doGet; each call builds a new map.
     */
    static Map<String, String> token(Store.User u) {
        Map<String, String> m = new HashMap<>();
        m.put("token", u.token);
        return m;
    }

    /** A new exam of key point 101 (1001 single B, 1002 multi AC, 1003 gap, 1004 non-choice, 1005 solve). */
    static String exam(Store.User u) throws Exception {
        // Reads examAnswerId from the reply's data object; getJSONObject and getString throw if
        // the server answered without them, which fails the test at this point.
        return new JSONObject(HttpRequest.doGet(Constants.API_EXAM_LIST + "101", token(u)))
                .getJSONObject("data").getString("examAnswerId");
    }

    static JSONObject put(Store.User u, String exam, String answers) throws Exception {
        // The token goes in the query string here, while the answers travel as the single field
        // data, holding a JSON array string.
        return new JSONObject(HttpRequest.doPut(Constants.API_PUT_EXAM_ANSWER + exam + "?token=" + u.token,
                new HashMap<>(Collections.singletonMap("data", answers))));
    }

    static JSONObject get(Store.User u, String url) throws Exception {
        return new JSONObject(HttpRequest.doGet(url, token(u)));
    }

    @Test
    public void theServerMarksChoicesByLettersAndOtherTypesByEveryJudge() throws Exception {
        Store.User u = backend.signIn(app);
        // Marks are read left to right in the order of the report's answerInfo entries. Row one
        // expects 11100: b counts for B and CA for AC, so case and letter order do not matter, and
        // one judge of 1 is right, while an empty judges list and judges 1,0 are wrong. Row two
        // expects 00011. Row three answers only 1002 with part of its letters and expects the
        // first two entries both marked 0.
        String[][] cases = { // answers to 1001..1005, and whether each is right
                {"{\"questionId\":\"1001\",\"rawAnswer\":\"b\"}", "{\"questionId\":\"1002\",\"rawAnswer\":\"CA\"}",
                        "{\"questionId\":\"1003\",\"judges\":[\"1\"]}", "{\"questionId\":\"1004\",\"judges\":[]}",
                        "{\"questionId\":\"1005\",\"judges\":[\"1\",\"0\"]}", "11100"},
                {"{\"questionId\":\"1001\",\"rawAnswer\":\"A\"}", "{\"questionId\":\"1002\",\"rawAnswer\":\"ABC\"}",
                        "{\"questionId\":\"1003\",\"judges\":[\"0\"]}", "{\"questionId\":\"1004\",\"judges\":[\"1\"]}",
                        "{\"questionId\":\"1005\",\"judges\":[\"1\",\"1\"]}", "00011"},
                {"{\"questionId\":\"1002\",\"rawAnswer\":\"A\"}", "00"}};
        for (String[] c : cases) {
            // Each row gets a new exam, because an exam refuses a second submission, as the next
            // test shows.
            String exam = exam(u);
            String[] answers = java.util.Arrays.copyOf(c, c.length - 1);
            assertEquals(200, put(u, exam, "[" + String.join(",", answers) + "]").getInt("status"));
            JSONArray info = get(u, Constants.API_LEARN_REPORT + exam).getJSONObject("data").getJSONArray("answerInfo");
            String expected = c[c.length - 1];
            StringBuilder marks = new StringBuilder();
            // Only the first expected.length entries of answerInfo are compared.
            for (int i = 0; i < expected.length(); i++) marks.append(info.getJSONObject(i).getString("isCorrect"));
            assertEquals(expected, marks.toString());
        }
        // An exam with nothing submitted has no report: the server answers with status 440 and a
        // message string in data instead of an object.
        JSONObject last = get(u, Constants.API_LEARN_REPORT + exam(u));
        assertEquals(440, last.getInt("status"));
        assertEquals("还没有提交答案", last.getString("data"));
    }

    @Test
    public void answersThatDoNotFitTheExamAreRefusedAndNothingIsStored() throws Exception {
        Store.User u = backend.signIn(app);
        Store.User other = backend.user("13900000000", "secret2");
        String exam = exam(u);
        // 1006 is not among this exam's questions, 1001 to 1005, so the whole submission is
        // refused.
        assertEquals(440, put(u, exam, "[{\"questionId\":\"1006\",\"rawAnswer\":\"B\"}]").getInt("status"));
        assertEquals(440, put(u, exam, "not json").getInt("status"));
        // Another user may not submit to this exam or read its wrong-question list or its report.
        assertEquals(440, put(other, exam, "[]").getInt("status"));
        assertEquals(440, get(other, Constants.API_WRONG_EXAM_LIST + exam).getInt("status"));
        assertTrue(backend.server.store.answersOf(u.id).isEmpty());
        assertEquals(200, put(u, exam, "[{\"questionId\":\"1001\",\"rawAnswer\":\"B\"}]").getInt("status"));
        // A second submission, even of the same answer, is refused and leaves only the single
        // stored answer.
        assertEquals(440, put(u, exam, "[{\"questionId\":\"1001\",\"rawAnswer\":\"B\"}]").getInt("status"));
        assertEquals(1, backend.server.store.answersOf(u.id).size());
        assertEquals(440, get(other, Constants.API_LEARN_REPORT + exam).getInt("status"));

        // With no answers yet, the report screen shows the server's message as a toast and builds
        // no grid.
        StudyReportActivity early = Robolectric.buildActivity(StudyReportActivity.class,
                new Intent().putExtra("exam_id", exam(u))).setup().get();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("还没有提交答案", ShadowToast.getTextOfLatestToast());
        assertTrue(PracticeTest.grid(early).isEmpty());
        WrongTopicPracticeActivity none = Robolectric.buildActivity(WrongTopicPracticeActivity.class,
                new Intent().putExtra("examAnswerId", "1")).setup().get();
        Backend.waitFor(() -> "练习不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PracticeTest.text(none, R.id.tv_question_id));
    }

    @Test
    public void confirmingTheExitLeavesAndIsNotAskedAgain() throws Exception {
        backend.signIn(app);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        QuestionActivity q = PracticeTest.questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "102"));
        // Yes in the exit dialog finishes the screen and stores QUESTION_IS_EXIT as false;
        // getBoolean below is given a default of true, so reading false shows the value was
        // written.
        q.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        PracticeTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertTrue(q.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(app, "QUESTION_IS_EXIT", true));
        QuestionActivity again = PracticeTest.questions(QuestionActivity.class, new Intent().putExtra("keypoint_id", "102"));
        // This dialog is captured before the second back press, so an unchanged latest dialog
        // means that press finished the screen without asking.
        Dialog asked = ShadowDialog.getLatestDialog();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(again.isFinishing());
        assertSame(asked, ShadowDialog.getLatestDialog());
    }
}
