/*
 * Broadcast receiver that keeps a daily cycle running while a user is logged in, and restores one
 * offline-download notification after boot. It reacts to login, logout, boot and connectivity
 * changes by scheduling two kinds of one-shot tasks on the shared ROUTINE_WORKS_TIMER: a fetch at
 * a random moment before the next noon deadline, and a notification 45 minutes after that
 * deadline. A fetched routine work is stored through RoutineWorkDAO unless it is already present.
 * The notify step reads today's works, posts a notification, broadcasts NEW_MISSION, then
 * reschedules both tasks. The planned times are kept in the "schedule_time" and "next_notify"
 * preferences so that a reboot or reconnect can resume them or run overdue steps at once.
 */
package com.fennovo.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.fennovo.app.R;
import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.RoutineWorkDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.task.ResetOfflineNotify;
import com.fennovo.app.ui.OfflineExerciseActivity;
import com.fennovo.app.ui.RoutineWorkActivity;
import com.fennovo.app.util.NotificationIntent;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.TimerPool;
import com.fennovo.app.util.TimerPool.Identifier;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticReceiver extends BroadcastReceiver {

    /**
     * Static because Android makes a new receiver instance for each broadcast. True means the
     * routine timer tasks are taken to be scheduled. whenLogin and restartRoutineRequestLoop set
     * it, and logout or network loss clears it.
     */
    public static boolean looping;

    public static boolean boot_completed_received;

    /**
     * When true, the deadline is 10 s from now, the notification comes 5 s after it, and each
     * fetch sends nextImmediately=1.
     */
    public static boolean test = false;

    /**
     * Used only to format dates for logging. onReceive sets it before any method that formats
     * dates runs. The timer tasks are inner classes, so they use the instance that scheduled them.
     */
    DateFormat sdf;

    /**
     * Runs on the timer thread at the stored schedule_time. It starts a fetch only when a token is
     * stored and the network is up, and otherwise cancels itself.
     */
    private class ObtainMissionTimerTask extends TimerTask {

        Context context;

        @Override
        public void run() {
            Log.e("StaticReceiver", "ObtainMissionTimerTask");
            // An empty or missing TOKEN means logged out.
            if (!"".equals(PreferenceUtils.getString(context, "TOKEN", ""))) {
                if (Common.isNetworkConnected(context)) {
                    new ObtainMissionTask(context).execute();
                } else {
                    cancel();
                }
            } else {
                cancel();
            }
        }

        public ObtainMissionTimerTask(Context context) {
            this.context = context;
        }
    }

    /**
     * Fires at the stored next_notify time and runs the notify-and-reschedule step.
     */
    private class NotifyNewMissionTimerTask extends TimerTask {

        Context context;

        @Override
        public void run() {
            notifyIfNewMissionNotifyNecessary(context);
        }

        public NotifyNewMissionTimerTask(Context context) {
            this.context = context;
        }
    }

    /**
     * Fetches one routine work by GET with the token. The background step returns the raw body, or
     * null when no token is stored.
     */
    private class ObtainMissionTask extends AsyncTask<Void, String, String> {

        Context context;

        @Override
        protected String doInBackground(Void... params) {
            Log.e("StaticReceiver", "ObtainMissionTask");
            String token = PreferenceUtils.getString(context, "TOKEN", "");
            String json = null;
            if (!"".equals(token)) {
                Map<String, String> params_map = new HashMap<String, String>();
                params_map.put("token", token);
                if(test) {
                    params_map.put("nextImmediately", "1");
                }
                // The path segment is always 0.
                String url = Constants.API_ROUTINE_WORK + "/" + 0;
                json = HttpRequest.doGet(url, params_map);
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("StaticReceiver", "ObtainMissionTask::onPostExecute:" + result);
            JSONObject obj = null;
            // Defaults to 404, so a null body, unparsable JSON or a missing status field all count
            // as failure and leave the task null.
            int status = HttpURLConnection.HTTP_NOT_FOUND;
            if (result != null) {
                try {
                    obj = new JSONObject(result);
                    status = obj.optInt("status", HttpURLConnection.HTTP_NOT_FOUND);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            RoutineWork task = null;
            // When status is 200 the parse succeeded, so obj is non-null here.
            if (status == HttpURLConnection.HTTP_OK && result != null && !"".equals(result)) {
                JSONObject json = obj.optJSONObject("data");
                task = new RoutineWork(json);

            }
            // Always called, even with a null task. The callee filters.
            whenObtainMissionCompleted(context, task);

        }

        public ObtainMissionTask(Context context) {
            this.context = context;
        }
    }

    /**
     * Dispatches on the action: the plain strings "LOGIN" and "LOGOUT", boot completed, and
     * connectivity changes. A null intent or action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Must come first because the handlers below log formatted dates.
        sdf = DateFormat.getDateTimeInstance();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        Log.e("StaticReceiver", "onReceive:" + action);
        if (action != null) {
            if ("LOGIN".equals(action)) {
                whenLogin(context);
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                boot_completed_received = true;
                Log.e("StaticReceiver", "android.intent.action.BOOT_COMPLETED");
                whenBootup(context, isLogin(context));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (Common.isNetworkConnected(context)) {
                    whenNetworkConnected(context, isLogin(context));
                } else {
                    whenNetworkDisconnected(context, isLogin(context));
                }
            } else if ("LOGOUT".equals(action)) {
                whenLogOut(context);
            }
        }

    }

    /**
     * Both task kinds share ROUTINE_WORKS_TIMER, so this drops every pending fetch and notify.
     * Stored times are left in preferences. Clearing looping lets a later reconnect or boot
     * schedule again.
     */
    private void whenLogOut(Context context) {
        Log.e("StaticReceiver", "whenLogOut");
        TimerPool.cancelTimer(Identifier.ROUTINE_WORKS_TIMER);
        looping = false;
    }

    private void whenNetworkDisconnected(Context context, boolean isLogin) {
        Log.e("StaticReceiver", "whenNetworkDisconnected:" + isLogin);
        pauseRoutineRequestLoop(context);
    }

    /**
     * Same effect as logout. Because schedule_time and next_notify are kept, a reconnect resumes
     * from them.
     */
    private void pauseRoutineRequestLoop(Context context) {
        TimerPool.cancelTimer(Identifier.ROUTINE_WORKS_TIMER);
        looping = false;
    }

    private void whenNetworkConnected(Context context, boolean isLogin) {
        Log.e("StaticReceiver", "whenNetworkConnected:" + isLogin);
        // Only logged-in users restart. The restart itself does nothing while looping is already
        // true.
        if (isLogin) {
            restartRoutineRequestLoop(context);
        }
    }

    private void scheduleNotifyTimerTask(Context context, Date scheduleTime) {
        TimerPool.getInstance(Identifier.ROUTINE_WORKS_TIMER).schedule(
                new NotifyNewMissionTimerTask(context), scheduleTime);
    }

    private void whenScheduleNotifyTimeWasLate(Context context) {
        Log.e("StaticReceiver", "whenScheduleNotifyTimeWasLate");
        notifyIfNewMissionNotifyNecessary(context);
    }

    /**
     * If next_notify was never stored, the default is now, so this returns true and the
     * notification step runs at once.
     */
    private boolean isNotifyTimeWasLate(Context context) {
        boolean b = false;

        if (System.currentTimeMillis() >= getScheduleNotifyTime(context)) {
            b = true;
        }
        Log.e("StaticReceiver", "isNotifyTimeWasLate:" + b);
        return b;
    }

    private long getScheduleNotifyTime(Context context) {
        Log.e("StaticReceiver", "getScheduleNotifyTime");
        return PreferenceUtils.getLong(context, "next_notify", System.currentTimeMillis());
    }

    /**
     * After an overdue fetch, schedule_time is Long.MAX_VALUE, so this returns false until a new
     * time is stored.
     */
    private boolean isScheduledObtainMissionTimeWasLate(Context context) {
        boolean b = false;
        if (System.currentTimeMillis() >= getScheduleObtainMissionTime(context)) {
            b = true;
        }
        Log.e("StaticReceiver", "isScheduledObtainMissionTimeWasLate:" + b);
        return b;
    }

    private void whenScheduleObtainMissionTimeWasLate(Context context) {
        Log.e("StaticReceiver", "whenScheduleObtainMissionTimeWasLate");
        new ObtainMissionTask(context).execute();
        // Marks the fetch as done so another restart before the next notify does not fetch again.
        // scheduleNextObtainMissionTime writes the next real time after the notify step.
        PreferenceUtils.putLong(context, "schedule_time", Long.MAX_VALUE);

    }

    private void whenObtainMissionCompleted(Context context, RoutineWork task) {
        Log.e("StaticReceiver", "whenObtainMissionCompleted:" + (task == null ? "null" : task));
        // Only a non-null work with a nonzero exam answer id counts as new.
        if (task != null && task.getExamAnswerId() != 0) {
            whenNewMissionObtained(context, task);
        }
    }

    /**
     * Schedules the timer and persists the same time so that a boot or reconnect can recover it.
     */
    private void scheduleNextNotifyTime(Context context) {
        Date schedule = getNotificationTime();
        Log.e("StaticReceiver", "scheduleNextNotifyTime:" + sdf.format(schedule));
        scheduleNotifyTimerTask(context, schedule);
        PreferenceUtils.putLong(context, "next_notify", schedule.getTime());
    }

    private void whenNewMissionObtained(Context context, RoutineWork task) {
        Log.e("StaticReceiver", "whenNewMissionObtained");
        RoutineWorkDAO routineWorkDAO = RoutineWorkDAO.getInstance(context);
        // Skips inserting a work the DAO reports as already stored.
        boolean notokay = routineWorkDAO.isRoutineAlreadyContains(task);
        if (!notokay) {
            routineWorkDAO.insert(task);
        }

    }

    private long getScheduleObtainMissionTime(Context context) {
        Log.e("StaticReceiver", "getScheduleObtainMissionTime");
        return PreferenceUtils.getLong(context, "schedule_time", System.currentTimeMillis());
    }

    /**
     * Always starts BackgroundNewsService. The routine loop restarts only when the user is logged
     * in and online. The offline notification is then restored on its own.
     */
    private void whenBootup(Context context, boolean isLogin) {
        Log.e("StaticReceiver", "whenBootup:" + isLogin);
        Intent background = new Intent(context, BackgroundNewsService.class);
        context.startService(background);
        if (isLogin) {
            if (Common.isNetworkConnected(context)) {
                restartRoutineRequestLoop(context);
            }
        }
        
        // Long.MAX_VALUE, the default, and 0 both mean no stored time. A restore also needs a
        // nonzero pending_click.
        long offline_schedule = PreferenceUtils.getLong(context, "offline_schedule", Long.MAX_VALUE);
        if (offline_schedule != 0 && offline_schedule != Long.MAX_VALUE
                && PreferenceUtils.getInt(context, "pending_click", 0) != 0) {
            whenOfflineNotifyTimeScheduledBefore(context, offline_schedule);
        }
    }

    /**
     * Uses the separate OFFLINE_NOTIFY_TIMER, so logout and network loss, which cancel only the
     * routine timer, leave this task in place.
     */
    private void whenOfflineNotifyTimeScheduledBefore(Context context, long offline_schedule) {
        Notification offline_notif = createNotify(context, offline_schedule);
        TimerPool.getInstance(Identifier.OFFLINE_NOTIFY_TIMER).schedule(
                new ResetOfflineNotify(context, offline_notif),
                new Date(offline_schedule));
    }

    /**
     * Builds an auto-cancelling notification dated at the stored time. Tapping it opens
     * OfflineExerciseActivity with request code 30.
     */
    private Notification createNotify(Context context, long offline_schedule) {
        Notification status = new Notification(R.drawable.ic_launcher,
                context.getString(R.string.offline_download_complete),
                offline_schedule); // when to show the status
        status.flags |= Notification.FLAG_AUTO_CANCEL;
        status.when = offline_schedule;
        status.setLatestEventInfo(
                context, // Application's context
                context.getString(R.string.offline_download_complete), // notification's title
                context.getString(R.string.offline_download_complete_caption), // notification's text
                PendingIntent.getActivity(context, 30, new NotificationIntent(context,
                        OfflineExerciseActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK));
        return status;
    }

    /**
     * Checks each stored time separately. An overdue step runs now, and the other is scheduled at
     * its stored time. Example: at 11:00 with schedule_time 11:20 and next_notify 10:45, the fetch
     * is scheduled for 11:20 and the notify step runs at once, which itself schedules a new fetch
     * and notify.
     */
    private void restartRoutineRequestLoop(Context context) {
        if (!looping) {
            looping = true;
            if (isScheduledObtainMissionTimeWasLate(context)) {
                whenScheduleObtainMissionTimeWasLate(context);
            } else {
                scheduleObtainMissionTimerTask(context, new Date(
                        getScheduleObtainMissionTime(context)));
            }

            if (isNotifyTimeWasLate(context)) {
                whenScheduleNotifyTimeWasLate(context);
            } else {
                scheduleNotifyTimerTask(context, new Date(getScheduleNotifyTime(context)));
            }
        }
    }

    /**
     * Sets looping and writes fresh times without checking whether tasks are already scheduled.
     * Any stored times are overwritten.
     */
    private void whenLogin(Context context) {
        Log.e("StaticReceiver", "whenLogin");
        looping = true;
        scheduleNextObtainMissionTime(context);
        scheduleNextNotifyTime(context);
    }

    private void scheduleNextObtainMissionTime(Context context) {
        // getRandomScheduleTime already stores schedule_time. The write below stores the same
        // value.
        Date schedule = getRandomScheduleTime(context);
        Log.e("StaticReceiver", "updateScheduleTime:" + sdf.format(schedule));
        scheduleObtainMissionTimerTask(context, schedule);
        PreferenceUtils.putLong(context, "schedule_time", schedule.getTime());
    }

    private void scheduleObtainMissionTimerTask(Context context, Date scheduleTime) {
        Log.e("StaticReceiver", "scheduleObtainMissionTask:" + sdf.format(scheduleTime));
        TimerPool.getInstance(Identifier.ROUTINE_WORKS_TIMER).schedule(
                new ObtainMissionTimerTask(context),
                scheduleTime);

    }

    /**
     * Logged in exactly when a non-empty TOKEN is stored.
     */
    private boolean isLogin(Context context) {
        boolean b;
        b = "".equals(PreferenceUtils.getString(context, "TOKEN", "")) ? false : true;
        Log.e("StaticReceiver", "isLogin:" + b);
        return b;
    }

    // random point in time between now and the next deadline
    private Date getRandomScheduleTime(Context context) {
        long now = System.currentTimeMillis();
        long schedule_millis;
        // Math.random() lies in [0, 1), so the time falls before the deadline. Example: now 09:00
        // and deadline 12:00 with a factor of 0.5 gives 10:30.
        schedule_millis = (now + (long) ((getDeadline().getTime() - now) * Math.random()));

        Date ret = new Date(schedule_millis);
        Log.e("StaticReceiver", "getRandomScheduleTime:" + sdf.format(ret));
        PreferenceUtils.putLong(context, "schedule_time", schedule_millis);
        return ret;
    }

    /**
     * Returns 12:00 local time today, or tomorrow if that time is now or past. Example: at 13:00
     * it returns noon tomorrow. Adding 1 to the last day of a month rolls into the next month
     * because GregorianCalendar is lenient.
     */
    private Date getDeadline() {
        Calendar ret;
        if (test) {
            ret = new GregorianCalendar();
            ret.setTimeInMillis(System.currentTimeMillis() + 10000L);
        } else {
            Calendar current = new GregorianCalendar();
            ret = new GregorianCalendar(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                    current.get(Calendar.DAY_OF_MONTH), 12, 0);
            if (ret.getTimeInMillis() <= System.currentTimeMillis()) {
                ret.set(Calendar.DAY_OF_MONTH, ret.get(Calendar.DAY_OF_MONTH) + 1);
            }
        }
        Log.e("StaticReceiver", "getDeadline:" + sdf.format(ret.getTime()));
        return ret.getTime();
    }

    private Date getNotificationTime() {
        // Example: a deadline of 12:00 gives 12:45. When the notify task fires at 12:45, noon has
        // passed, so the next notification falls at 12:45 tomorrow.
        Date ret = new Date(getDeadline().getTime() + (test ? 5000 : 45 * 60 * 1000));
        Log.e("StaticReceiver", "getNotificationTime:" + sdf.format(ret));
        return ret;
    }

    /**
     * Runs when the notify time arrives. If today's works exist, it posts notification id 1,
     * broadcasts them and pushes each one's next recommend time 7 days ahead.
     */
    private void notifyIfNewMissionNotifyNecessary(Context context) {
        Log.e("StaticReceiver", "notifyIfNewMissionNotifyNecessary");
        List<RoutineWork> missions = RoutineWorkDAO.getInstance(context).queryTodayRoutineWorks();
        if (missions != null && missions.size() > 0) {
            Notification status = createNotify(context, missions);
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1, status);
            sendBroadcast(context);
            // next recommendation one week later
            for (RoutineWork mission: missions) {
                // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week.
                RoutineWorkDAO.getInstance(context).updateNextRecommendTime(
                        mission.getExamAnswerId(), new Date(System.currentTimeMillis() + 604800000L));
            }
        }

        // Reschedules even when there were no works, which keeps the daily cycle going.
        scheduleNextNotifyTime(context);
        scheduleNextObtainMissionTime(context);

        // Removes cancelled tasks from the timer's queue.
        TimerPool.purgeTimer(Identifier.ROUTINE_WORKS_TIMER);
    }

    /**
     * Builds an auto-cancelling notification with fixed text. Tapping it opens RoutineWorkActivity
     * with request code 50.
     */
    private Notification createNotify(Context context, List<RoutineWork> missions) {
        Log.e("StaticReceiver", "createNotify");
        Notification status = new Notification(R.drawable.ic_launcher, "有新任务",
                System.currentTimeMillis()); // when to show the status
        status.flags |= Notification.FLAG_AUTO_CANCEL;
        status.setLatestEventInfo(
                context, // Application's context
                "有新任务", // notification's title
                "刚出炉新鲜任务，还冒着热气呢", // notification's text
                PendingIntent.getActivity(context, 50, new NotificationIntent(context,
                        RoutineWorkActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK));
        return status;
    }

    /**
     * Loads works through queryRoutineWorks(false) and attaches them as the "notify_today"
     * parcelable list. It adds their count to pending_mission and marks each one displayed before
     * sending NEW_MISSION.
     */
    private void sendBroadcast(Context context) {
        Log.e("StaticReceiver", "sendBroadcast");
        Intent intent = new Intent(ACTION_NEW_MISSION);
        RoutineWorkDAO routineWorkDAO = RoutineWorkDAO.getInstance(context);
        List<RoutineWork> routineWorks = routineWorkDAO.queryRoutineWorks(false);
        intent.putParcelableArrayListExtra("notify_today", (ArrayList<RoutineWork>)routineWorks);
        // Adds to the stored count instead of replacing it, so the count grows across
        // notifications.
        PreferenceUtils.putInt(context, "pending_mission", routineWorks.size() + PreferenceUtils.getInt(context, "pending_mission", 0));
        for (RoutineWork routineWork : routineWorks) {
            routineWorkDAO.setDisplay(routineWork.getExamAnswerId());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Action of the broadcast that carries the newly shown works.
     */
    public static final String ACTION_NEW_MISSION = "NEW_MISSION";
}
