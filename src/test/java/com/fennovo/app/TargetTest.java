/*
 * Checks the target and key-point screens together with the server rules behind them. Tests set up
 * a user's answers through Backend.answer, then either build an activity, wait for its list to
 * load and read rows back from its adapter, or call the API directly through get. In the server
 * data a right question adds 20 to a key point's completeness, and each question counts once. A
 * key point passes when its completeness reaches the mastery its target asks for, which is 60% for
 * target 90 and 80% for 120. A target's current score is its score scaled by the share of its key
 * points that passed.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennovo.app.bean.LearnTarget;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.AddTargetActivity;
import com.fennovo.app.ui.KeyPointInfoActivity;
import com.fennovo.app.ui.KeyPointListActivity;
import com.fennovo.app.ui.LearnTargetExerciseActivity;
import com.fennovo.app.ui.MainActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Targets and key points: the add-target flow, a target's key points and a key point's info. */
@RunWith(AppTestRunner.class)
public class TargetTest {
    /**
     * A new Backend rule comes with each test instance, so answers and targets do not carry over
     * between tests.
     */
    @Rule public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;

    @Before
    public void signIn() {
        // The subject is reset before every test to math 理, id 27, because these fields are
        // static.
        Constants.SUBJECTID = "27";
        Constants.SUBFLAG = "理";
        user = backend.signIn(app);
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row from the adapter with no view to recycle, so the result reflects the
     * adapter's data rather than the ListView's laid-out children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A list gets its adapter only after its data loads, so this helper polls for the adapter.
     */
    private static ListView loaded(View list) throws InterruptedException {
        Backend.waitFor(() -> ((ListView) list).getAdapter() != null);
        return (ListView) list;
    }

    @Test
    public void addingATargetFromItsKeyPointListMakesItTheLearnCentersTarget() throws Exception {
        ActivityController<AddTargetActivity> controller = Robolectric.buildActivity(AddTargetActivity.class).setup();
        AddTargetActivity add = controller.get();
        ListView targets = loaded(add.findViewById(R.id.lv_learntarget_list));
        // Position 0 is a spacer, and the user's current target 90 is left out, which leaves 120
        // and 140.
        assertEquals("spacer, then the targets but the current 90", 3, targets.getAdapter().getCount());
        assertEquals("120", text(row(targets, 1), R.id.tv_score));
        assertEquals("140", text(row(targets, 2), R.id.tv_score));
        // The spacer row is passed as the view to recycle; the adapter must still build a proper
        // target row showing 120.
        assertEquals("a row handed the spacer to recycle", "120", text(targets.getAdapter().getView(1, row(targets, 0), targets), R.id.tv_score));
        assertEquals("140", ((LearnTarget) targets.getAdapter().getItem(2)).getTargetScore());
        targets.performItemClick(row(targets, 1), 1, 1);
        Intent open = shadowOf(add).getNextStartedActivity();
        assertEquals(KeyPointListActivity.class.getName(), open.getComponent().getClassName());

        KeyPointListActivity keyPoints = Robolectric.buildActivity(KeyPointListActivity.class, open).setup().get();
        assertEquals("120", text(keyPoints.findViewById(android.R.id.content), R.id.tv_popup_score));
        ListView list = loaded(keyPoints.findViewById(R.id.lv_content));
        // Worked count: 2 titles, 1 description and the 6 key points of 120 make 9, so key points
        // sit at positions 3 to 8.
        assertEquals("two titles, the desc and the six key points of 120", 9, list.getAdapter().getCount());
        assertTrue(text(row(list, 1), R.id.tv_point_list_instruction).startsWith("120分目标"));
        assertEquals("集合与常用逻辑用语", text(row(list, 3), R.id.tv_point_list_content));
        assertEquals("立体几何", text(row(list, 8), R.id.tv_point_list_content));
        // Adding the target finishes the key-point list with result 100.
        keyPoints.findViewById(R.id.bt_add).performClick();
        Backend.waitFor(keyPoints::isFinishing);
        assertTrue(keyPoints.isFinishing());
        assertEquals(100, shadowOf(keyPoints).getResultCode());

        // Pausing, delivering the result and resuming stands for the user returning to the add
        // screen, which then finishes with result 10.
        controller.pause();
        shadowOf(add).receiveResult(open, 100, shadowOf(keyPoints).getResultIntent());
        controller.resume();
        assertEquals(10, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        // The learn center now shows the new 120 target for math 理.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView center = loaded(main.findViewById(R.id.lv_learn_target));
        assertEquals("数学理 120分目标", text(row(center, 0), R.id.tv_target_nick));
    }

    /**
     * Clicks v and reads back the next started activity, e.g. ".ui.QuestionActivity 101".
     */
    private String opened(LearnTargetExerciseActivity screen, View v) {
        v.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("keypoint_id");
    }

    @Test
    public void targetKeyPointsShowTheirStateAndOpenInfoPracticeAndOfflineSetting() throws Exception {
        // Two right answers and one wrong one give key point 101 three attempts and completeness
        // 40, which is 2 × 20.
        backend.answer(user, true, 0, "1001", "1002");
        backend.answer(user, false, 0, "1003");
        LearnTargetExerciseActivity screen = Robolectric.buildActivity(LearnTargetExerciseActivity.class,
                new Intent(app, LearnTargetExerciseActivity.class).putExtra("targetScore", "90")).setup().get();
        assertEquals("90分目标", text(screen.findViewById(android.R.id.content), R.id.tv_title));
        ListView list = loaded(screen.findViewById(R.id.lv_exercise_list));
        assertEquals(2, list.getAdapter().getCount());
        View done = row(list, 0), fresh = row(list, 1);
        assertEquals("1:集合与常用逻辑用语", text(done, R.id.tv_kp_name));
        assertEquals(app.getString(R.string.exercise), text(done, R.id.btn_type));
        assertEquals("已练习3次", text(done, R.id.tv_dotimes));
        assertEquals(app.getString(R.string.break_), text(fresh, R.id.btn_type));
        // A key point the user never practised hides its attempt counter.
        assertEquals(View.GONE, fresh.findViewById(R.id.ll_type).getVisibility());
        View shown = list.getChildAt(0);
        // Only a laid-out child has a nonzero size, and a zero-sized bitmap would throw. Drawing
        // the child runs the ring's drawing code, which sets the margin that is checked next.
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("drawn, the ring makes its radius the row's margin", 28,
                ((ViewGroup.MarginLayoutParams) shown.findViewById(R.id.ll_content).getLayoutParams()).rightMargin);

        // Clicking a name opens the key point's info. A new key point's button also opens info,
        // while a practised one's opens practice and stores its name as last_keypointsx.
        assertEquals(".ui.KeyPointInfoActivity 101", opened(screen, done.findViewById(R.id.tv_kp_name)));
        assertEquals(".ui.KeyPointInfoActivity 102", opened(screen, fresh.findViewById(R.id.btn_type)));
        assertEquals(".ui.QuestionActivity 101", opened(screen, done.findViewById(R.id.btn_type)));
        assertEquals("集合与常用逻辑用语", PreferenceUtils.getString(app, "last_keypointsx", ""));
        screen.findViewById(R.id.btn_offline_setting).performClick();
        Intent offline = shadowOf(screen).getNextStartedActivity();
        assertEquals(".ui.OfflineSettingActivity", offline.getComponent().getShortClassName());
        // The offline screen gets the key points as JSON; the first carries the completeness of 40
        // worked out above.
        JSONArray json = new JSONArray(offline.getStringExtra("json"));
        assertEquals(40, json.getJSONObject(0).getInt("completeness"));
    }

    @Test
    public void aPassedKeyPointsRowRecycledForANewOneLosesTheReportIcon() throws Exception {
        // Three right questions give 60%, which passes target 90, so the row offers consolidate
        // and shows an icon at the end of the name.
        backend.answer(user, true, 0, "1001", "1002", "1003");
        LearnTargetExerciseActivity screen = Robolectric.buildActivity(LearnTargetExerciseActivity.class,
                new Intent(app, LearnTargetExerciseActivity.class).putExtra("targetScore", "90")).setup().get();
        ListView list = loaded(screen.findViewById(R.id.lv_exercise_list));
        View passed = row(list, 0);
        assertEquals(app.getString(R.string.consolidate), text(passed, R.id.btn_type));
        assertNotNull(((TextView) passed.findViewById(R.id.tv_kp_name)).getCompoundDrawables()[2]);
        // The passed row is recycled for the new key point, and the end icon must be cleared, not
        // left behind.
        View fresh = list.getAdapter().getView(1, passed, list);
        assertEquals(app.getString(R.string.break_), text(fresh, R.id.btn_type));
        assertNull(((TextView) fresh.findViewById(R.id.tv_kp_name)).getCompoundDrawables()[2]);
    }

    @Test
    public void keyPointInfoShowsTheTargetsDemandMustLookAndYearlyTable() throws Exception {
        // The screen opens for key point 101 under target 120.
        KeyPointInfoActivity info = Robolectric.buildActivity(KeyPointInfoActivity.class,
                new Intent(app, KeyPointInfoActivity.class).putExtra("keypoint_id", "101").putExtra("target_score", 120)).setup().get();
        View root = info.findViewById(android.R.id.content);
        // The fields fill only after an asynchronous load, so the test waits for the name.
        Backend.waitFor(() -> text(root, R.id.tv_kp_name).length() > 0);
        assertEquals("集合与常用逻辑用语", text(root, R.id.tv_kp_name));
        assertEquals("120分目标要求本考点掌握度达到80.0%", text(root, R.id.tv_kp_desc));
        assertEquals("包含集合的运算、充要条件、全称量词与存在量词等内容。", text(root, R.id.tv_instruction));
        assertEquals("复习集合与常用逻辑用语的定义、公式与常见题型。", text(root, R.id.tv_pointlist));
        TableLayout table = (TableLayout) info.findViewById(R.id.tl_kps_yearinfo);
        // The table holds one header row and one key-point row. Header cell 1 is a group whose
        // first child shows the year.
        assertEquals(2, table.getChildCount());
        assertEquals("2013", ((TextView) ((ViewGroup) ((TableRow) table.getChildAt(0)).getChildAt(1)).getChildAt(0)).getText());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("集合与常用逻辑用语", ((TextView) row.getChildAt(0)).getText());
        // Worked: 100 / 6 = 16.7, which is shown as 17%.
        assertEquals("one of six math key points that year", "17%", ((TextView) row.getChildAt(1)).getText());
        // The practice button opens questions for the same key point and closes the info screen.
        info.findViewById(R.id.btn_exercise).performClick();
        Intent practice = shadowOf(info).getNextStartedActivity();
        assertEquals(".ui.QuestionActivity", practice.getComponent().getShortClassName());
        assertEquals("101", practice.getStringExtra("keypoint_id"));
        assertTrue(info.isFinishing());
    }

    /**
     * Every request carries the user's token. Later name/value pairs overwrite earlier ones, so
     * passing "token" replaces it, and an odd number of params throws.
     */
    private JSONObject get(String url, String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("token", user.token);
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        return new JSONObject(HttpRequest.doGet(url, map));
    }

    /**
     * Returns one entry, by index, of the key-point list of a target for subject 27.
     */
    private JSONObject keyPoint(String target, int index) throws Exception {
        return get(Constants.API_KET_POINT_LIST, "targetScore", target, "subject_id", "27")
                .getJSONObject("data").getJSONArray("keyPointList").getJSONObject(index);
    }

    @Test
    public void keyPointStateCountsEachRightQuestionOnceAndOnlyTheUsersOwn() throws Exception {
        // The two right answers to 1001 count once, which gives 20. Every attempt counts toward
        // doTimes, so it is 3. The other user's answers are ignored.
        backend.answer(user, true, 0, "1001", "1001");
        backend.answer(user, false, 0, "1002");
        backend.answer(backend.user("13900000000", "x"), true, 0, "1003", "1004", "1005");
        JSONObject kp = keyPoint("90", 0);
        assertEquals(20, kp.getInt("completeness"));
        assertEquals("3", kp.getString("doTimes"));
        assertEquals("exercised", kp.getString("type"));
        assertEquals("new", keyPoint("90", 1).getString("type"));

        // Now 1001, 1002 and 1003 are right, which gives 60.
        backend.answer(user, true, 0, "1002", "1003");
        assertEquals("60% meets 90's mastery", "passed", keyPoint("90", 0).getString("type"));
        assertEquals("but not 120's 80%", "exercised", keyPoint("120", 0).getString("type"));
        // Index 2 of target 120 lies beyond the user's chosen target 90, so it is locked.
        assertEquals("导数的应用 is beyond the chosen 90", "locked", keyPoint("120", 2).getString("type"));
        JSONObject data = get(Constants.API_TARGET_LIST, "subject_id", "27").getJSONObject("data");
        assertEquals("90", data.getString("currentTargetScore"));
        JSONObject ninety = data.getJSONArray("targetList").getJSONObject(0);
        // Worked: one of target 90's two key points passed, and 90 × 1/2 = 45.
        assertEquals("half its key points at the mastery asked", "45", ninety.getString("currentScore"));
        assertEquals("0", ninety.getString("disable"));
    }

    @Test
    public void wrongTargetsTokensAndKeyPointsAreRefused() throws Exception {
        // 100 is not a target, so adding it gets a toast and the screen stays open.
        KeyPointListActivity keyPoints = Robolectric.buildActivity(KeyPointListActivity.class,
                new Intent(app, KeyPointListActivity.class).putExtra("score", "100")).setup().get();
        keyPoints.findViewById(R.id.bt_add).performClick();
        Backend.waitFor(() -> "没有这个目标".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有这个目标", ShadowToast.getTextOfLatestToast());
        assertFalse(keyPoints.isFinishing());
        // An unknown key point id gets status 440.
        assertEquals(440, get(Constants.API_KEY_POINT_INFO + "999").getInt("status"));
        // Overriding the token with an unknown one gets the sign-in message as data.
        assertEquals("请先登录", get(Constants.API_STUDY_CENTER_TARGET_INFO, "token", "gone").getString("data"));
    }

    @Test
    public void withoutSubjectTheTargetIsOfTheUsersFlagAndEachSubjectKeepsItsOwn() throws Exception {
        // With the user's flag set to 文, a 140 target is added for subject 28.
        user.subjectFlag = "文";
        Map<String, String> add = new HashMap<>();
        add.put("token", user.token);
        add.put("targetScore", "140");
        add.put("subject_id", "28");
        assertEquals(200, new JSONObject(HttpRequest.doPost(Constants.API_ADD_KEY_POINT, add)).getInt("status"));
        // The study center reports the new target under 数学文, while subject 27 keeps its own
        // current target of 90.
        JSONObject target = get(Constants.API_STUDY_CENTER_TARGET_INFO).getJSONArray("data").getJSONObject(0);
        assertEquals("数学文", target.getString("subjectName"));
        assertEquals("140", target.getString("targetScore"));
        assertEquals("90", get(Constants.API_TARGET_LIST, "subject_id", "27").getJSONObject("data").getString("currentTargetScore"));
    }
}
