/*
 * Checks where the launcher sends each kind of user and what it writes on the way, then the guide
 * pager's swipe past its last page. Each case seeds prefs, builds the launcher screen, and
 * advances the main looper just past the 2 s fade before reading the one started intent. The guide
 * cases build the pager, jump to its last page and feed it a leftward drag.
 */
package com.fennovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.GuideActivity;
import com.fennovo.app.ui.LoadActivity;
import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.ProfileActivity;
import com.fennovo.app.ui.WmMainPageActivity;
import com.fennovo.app.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher's routing after its 2 s fade, and the guide's swipe on past its last page. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        // The screen is created, started and resumed without being made visible, and nothing may
        // start yet; the routing runs only after visible() and the fade.
        ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class).create().start().postCreate(null).resume();
        assertNull("nothing opens before the fade runs", shadowOf(app).getNextStartedActivity());
        load.visible();
        // 2100 ms is just past the 2 s fade, so the routing has run by the time the next intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return shadowOf(app).getNextStartedActivity();
    }

    private void loggedIn(String full, String flag) {
        // VERSION_NAME 1 marks the guide as seen; with no stored value (read as 0 in the first
        // test) the launcher shows the guide and writes 1.
        PreferenceUtils.putInt(app, "VERSION_NAME", 1);
        PreferenceUtils.putString(app, "TOKEN", "t1");
        PreferenceUtils.putString(app, "USER_ID", "7");
        PreferenceUtils.putString(app, "USERINFO_IS_FULL", full);
        PreferenceUtils.putString(app, "SUBJECT_FLAG", flag);
    }

    @Test
    public void firstRunShowsTheGuideAndStoresTheVersion() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, PreferenceUtils.getInt(app, "VERSION_NAME", 0));
    }

    @Test
    public void withoutTokenOpensLogin() {
        PreferenceUtils.putInt(app, "VERSION_NAME", 1);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void incompleteProfileOpensProfile() {
        loggedIn("0", "理");
        assertEquals(ProfileActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("7", Constants.ID);
    }

    @Test
    public void fullProfileOpensHomeWithTheSubjectOfTheFlag() {
        // The flag picks the subject: 文 gives 28, while an empty flag gives 27 and is written back
        // to prefs as 理.
        loggedIn("1", "文");
        assertEquals(WmMainPageActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("28", Constants.SUBJECTID);
        loggedIn("1", "");
        assertEquals(WmMainPageActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("27", Constants.SUBJECTID);
        assertEquals("理", PreferenceUtils.getString(app, "SUBJECT_FLAG", ""));
    }

    private Intent swipeOnPastLastPage() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // The jump to page 2 is not animated, so the page indicator updates at once: the third dot
        // uses the current drawable and the first the other one.
        pager.setCurrentItem(2, false);
        android.widget.LinearLayout dots = (android.widget.LinearLayout) guide.findViewById(R.id.ll_point);
        assertEquals(R.drawable.current, shadowOf(((android.widget.ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.other, shadowOf(((android.widget.ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        long t = SystemClock.uptimeMillis();
        // A down event at x=400 and a move to x=200, 50 ms later, make a 200 px leftward drag on
        // the last page, which is enough to start the next screen.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void guideSwipeOnPastTheLastPageOpensLoginOrHome() {
        // Without a token the swipe opens login; after TOKEN is stored, a new guide screen opens
        // home instead.
        assertEquals(LoginActivity.class.getName(), swipeOnPastLastPage().getComponent().getClassName());
        PreferenceUtils.putString(app, "TOKEN", "t1");
        assertEquals(WmMainPageActivity.class.getName(), swipeOnPastLastPage().getComponent().getClassName());
    }
}
