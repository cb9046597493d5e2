/*
 * Walks the app the way a user's launch would, printing each screen it opens and then the visible
 * text of the last one. The launcher activity is resolved from the package's MAIN/LAUNCHER filter.
 * Each screen is built and shown, the main looper is idled past the fade, and the next started
 * intent becomes the next screen. The walk stops when nothing new starts or after five screens.
 */
package com.fennovo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test (surefire does not pick it up by name): starts the launcher activity under Robolectric,
 * lets its 2 s fade end, follows the screens it opens and prints the one it reaches. Run through {@link Start}.
 */
@RunWith(AppTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager finds whichever activity the manifest marks as the
        // launcher, so the name is not fixed here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Activity activity = null;
        // The loop ends when a screen starts nothing, so getNextStartedActivity returns null, or
        // after five screens; it always runs at least once, so activity is set afterwards.
        for (int step = 0; intent != null && step < 5; step++) {
            // The first pass uses the resolved launcher's name, because the launch intent has no
            // component; later passes read it from the intent the previous screen started.
            String name = step == 0 ? launcher.activityInfo.name : intent.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            System.out.println("Opened " + cls.getName());
            // Idling 2.5 s of looper time covers the 2 s fade, so anything it posts runs before
            // the next intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("Screen reached: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Recurses depth-first through the view tree and skips whole subtrees that are not shown, so
     * only text the user could see is printed, in layout order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
