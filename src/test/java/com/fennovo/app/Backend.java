/*
 * Provides a per-test JUnit rule and static helpers that let the tests drive the app against a
 * local server. before() starts the server and points Constants at its URL, and after() stops it.
 * Between those calls, user(), signIn() and answer() seed server.store and the app's prefs and
 * Constants, so a test's setup must run inside that window. The static helpers need no server:
 * they reach the WebView's JavaScript bridge by reflection, fake another installed package and a
 * Wi-Fi connection, and pump the Robolectric main looper.
 */
package com.fennovo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fennovo.app.common.Constants;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.server.Server;
import com.fennovo.server.Store;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * Test rule: runs the stand-in backend on a free loopback port for one test and points the app at it.
 * Helpers make an account and sign the app in as the screens would have.
 */
public class Backend extends ExternalResource {
    /**
     * Set in before() and read by tests through server.store and server.home, so it is null until
     * the rule has started.
     */
    public Server server;

    @Override
    protected void before() throws Throwable {
        // Port 0 leaves the choice of port to Server.start; the API host is then taken from
        // server.url(), so Constants points at whichever port was actually used.
        server = Server.start(0);
        Constants.setApiHost(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** An account with a full profile (理), as registration and the profile screen leave it. */
    public Store.User user(String phone, String password) {
        Store.User u = new Store.User();
        // Ids follow the store's size, so the first account gets "1" and token "token-1", the next
        // "2" and "token-2", as long as accounts are only added here.
        u.id = String.valueOf(server.store.users.size() + 1);
        u.phone = phone;
        u.password = password;
        u.nickName = "小明";
        u.userInfoIsFull = "1";
        u.subjectFlag = "理";
        u.registerTime = "2014-05-01 08:00:00";
        u.token = "token-" + u.id;
        synchronized (server.store) {
            server.store.users.add(u);
        }
        return u;
    }

    /** A signed-in session in the app's prefs and Constants for a new account. */
    public Store.User signIn(Context context) {
        // The phone number depends on how many accounts exist: with none it is "1380000" + 1000 =
        // "13800001000", with one it is "13800001001".
        Store.User u = user("1380000" + (1000 + server.store.users.size()), "secret1");
        // These are the same pref keys LaunchTest fills for a signed-in start, so screens built
        // directly see the session the launcher would have restored.
        PreferenceUtils.putString(context, "TOKEN", u.token);
        PreferenceUtils.putString(context, "USER_ID", u.id);
        PreferenceUtils.putString(context, "NICK_NAME", u.nickName);
        PreferenceUtils.putString(context, "USERINFO_IS_FULL", "1");
        PreferenceUtils.putString(context, "SUBJECT_FLAG", "理");
        PreferenceUtils.putString(context, "REGISTER_TIME", u.registerTime);
        // Constants is written as well as the prefs so that screens built without going through
        // the launcher still see this user's id and nickname.
        Constants.ID = u.id;
        Constants.NICKNAME = u.nickName;
        return u;
    }

    /** Answers of the user to seed questions, right or wrong, as the practice screens record them. */
    public void answer(Store.User user, boolean right, long seconds, String... questionIds) {
        for (String id : questionIds) {
            // Every id must name a question already seeded in the store; its keyPointId and
            // subject_id are copied so the answer counts toward that key point and subject.
            JsonObject q = server.store.find("questions", id);
            Store.Answer a = new Store.Answer();
            a.userId = user.id;
            a.questionId = id;
            a.keyPointId = q.get("keyPointId").getAsString();
            a.subjectId = q.get("subject_id").getAsString();
            a.correct = right;
            a.seconds = seconds;
            a.source = "web";
            server.store.addAnswer(a);
        }
    }

    /** Calls a method of the WebView's bridge object (window.contact) as the page would. */
    public static Object bridge(android.webkit.WebView web, String method, Object... args) throws Exception {
        // Only methods declared on the object's own class are searched, and the first one with a
        // matching name and argument count is called, so overloads with the same arity are not
        // told apart; setAccessible allows non-public methods.
        Object contact = shadowOf(web).getJavascriptInterface("contact");
        for (java.lang.reflect.Method m : contact.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(contact, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Calls the bridge on a thread of its own, as the WebView's bridge thread does, then runs what it posted to the UI thread. */
    public static void bridgeThread(android.webkit.WebView web, String method, Object... args) throws Exception {
        // The one-element array carries the exception out of the lambda; reading it after join()
        // sees the thread's write, and the failure is rethrown on the test thread.
        Exception[] failure = new Exception[1];
        Thread page = new Thread(() -> {
            try {
                bridge(web, method, args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        page.start();
        page.join();
        if (failure[0] != null) throw failure[0];
        // Idling the main looper after the thread ends runs whatever the bridge method posted to
        // the UI thread, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another app installed on the device, as a context that can send broadcasts. */
    public static Context otherApp(Context context) throws Exception {
        // The package is registered with the shadow package manager first, because
        // createPackageContext needs the package to be installed.
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(context.getPackageManager()).installPackage(other);
        return context.createPackageContext(other.packageName, 0);
    }

    /** Puts the device on Wi-Fi, which the update checks ask for. */
    public static void wifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is Wi-Fi with subtype 0, reported as available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper and sleeps 10 ms so background threads can progress and
        // post their results. A timeout does not fail by itself, so callers assert the condition
        // afterwards. The final idle runs anything posted just as the condition became true.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
