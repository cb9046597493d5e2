/*
 * Fetches the newest notice once at 18:15 local time and shows it as a notification. Each start
 * interrupts any running NotifiThread and starts a new one, which sleeps until the next 18:15
 * (computed by getTimeUntil and getBetweenTime). It then requests API_NEWS with the token and
 * newest=1, stores the first returned notice through NoticeDAO and notifies only when addNotice
 * returns a notice. startAction and stopAction start and stop the service by explicit intent.
 */
package com.fennovo.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fennovo.app.R;
import com.fennovo.app.bean.Notice;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.NoticeDetailsActivity;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundNewsService extends Service {

	private NotifiThread mNotifiThread;

	/**
	 * Loop flag shared by the service and the thread; run clears it after waking, so a thread
	 * performs at most one fetch before ending.
	 */
	private boolean isAvailable = true;

	public BackgroundNewsService() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int s = super.onStartCommand(intent, flags, startId);
		// A thread that is still waiting is told to stop and woken before it is replaced.
		if(mNotifiThread != null && mNotifiThread.isAlive()){
			isAvailable = false;
			mNotifiThread.interrupt();
			mNotifiThread = null;
		}
		isAvailable = true;
		mNotifiThread = new NotifiThread();
		mNotifiThread.start();
		return s;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A stopped service wakes its thread and lets it end, as a new start does for the old one.
		if(mNotifiThread != null && mNotifiThread.isAlive()){
			isAvailable = false;
			mNotifiThread.interrupt();
			mNotifiThread = null;
		}
	}
	
	/**
	 * Posts with id 0, so a newer notice replaces the previous one; tapping opens
	 * NoticeDetailsActivity with the notice id, and FLAG_CANCEL_CURRENT replaces any earlier
	 * pending intent's extras.
	 */
	private void showNotification(Notice notice) {
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // 定义Notification的各种属性
	    Notification notification = new Notification(R.drawable.ic_launcher, "有新的通知", System.currentTimeMillis());
	    notification.defaults=Notification.DEFAULT_SOUND;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    Intent intent = new Intent(getApplicationContext(), NoticeDetailsActivity.class);
	    intent.putExtra("id", notice.getNewId());
	    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    notification.setLatestEventInfo(getApplicationContext(), notice.getTitle(), notice.getText(), pendingIntent);
	    //把Notification传递给NotificationManager  
	    notificationManager.notify(0, notification);
	}
	
	public static void startAction(Context c){
		Intent intent = new Intent();
		intent.setClass(c, BackgroundNewsService.class);
		c.startService(intent);
	}
	
	public static void stopAction(Context c){
		Intent intent = new Intent();
		intent.setClass(c, BackgroundNewsService.class);
		c.stopService(intent);
	}
	

	class NotifiThread extends Thread{
		@Override
		public void run() {
			while(isAvailable){
				// Milliseconds until 18:15 today, or until 18:15 tomorrow if that time has already
				// passed.
				long between = getTimeUntil("18:15:00");
				try {
					Thread.sleep(between);
					isAvailable = false;
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", PreferenceUtils.getString(getApplicationContext(), "TOKEN", ""));
					map.put("newest", "1");
			    	String json = HttpRequest.doGet(Constants.API_NEWS, map);
			    	JSONObject res = new JSONObject(json);
			    	// popoutOnlineError returns a status for the response, and only 200 goes on to
			    	// read the data.
			    	if(HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(getApplicationContext(), res)){
			    		JSONArray data = res.optJSONArray("data");
			    		// optJSONObject(0) is null when the array is empty, and then nothing is
			    		// stored.
			    		if(data.optJSONObject(0) != null){
			    			Notice notice = new Notice(data.optJSONObject(0));
			    			if(notice != null){
			    				NoticeDAO dao = NoticeDAO.getInstance(getApplicationContext());
			    				// A notification is shown only when addNotice returns a notice.
			    				Notice news = dao.addNotice(notice);
			    				if(news != null){
			    					showNotification(news);
			    						}
			    					}
			    				}
			    			}
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    		} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}  
	
	  //计算当前时间到当天指定时间的时间差
    private long getTimeUntil(String time){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	Date date = new Date();  //这里是当前时间
    	Calendar calendar=new GregorianCalendar();  
    	calendar.setTime(date);  
    	// Adding zero days leaves the date unchanged, so the target is today's date.
    	calendar.add(Calendar.DATE,0);   
    	date = calendar.getTime();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    	String today = formatter.format(date);
    	// Both times are compared as "yyyy-MM-dd HH:mm:ss" strings parsed in the default locale.
    	return getBetweenTime(sdf.format(System.currentTimeMillis()), today + " " + time);
    }
	  
	  /**
	   * Returns end minus start in milliseconds and adds one day when the result is negative; for
	   * example, start 20:00:00 and end 18:15:00 on the same day give -6,300,000 + 86,400,000 =
	   * 80,100,000 ms (22h15m). A parse failure returns 0, which ends the sleep at once.
	   */
	  public long getBetweenTime(String startTime, String endTime){
	    	SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());  
	    	long between = 0;
	    	try {
	    	Date begin = dfs.parse(startTime);  
	    	Date end = dfs.parse(endTime);  
	    	between = (end.getTime() - begin.getTime());

	    	if(between < 0){
	    		between = between + 24 * 60 * 60 * 1000;
	    	}
	    	} catch (Exception ex) {  
	    	ex.printStackTrace();  
	    }
			return between;
	    }
}
