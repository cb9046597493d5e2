/*
 * Downloads the exam list and its embedded images for each offline key point on a worker thread,
 * and reports each result back through a handler. onStartCommand reads the "download" bundle: the
 * first batch goes to download, which saves the list with OfflineDAO, prepares the regex, the
 * token parameters and the notification manager, and then starts run; a later batch is appended to
 * the same shared list. run posts one DOWNLOAD_END message per key point, carrying its list index
 * and a status code, and then posts ALL_DOWNLOAD_END. The handler updates the DAO, broadcasts
 * ACTION to the UI, posts notifications and finally stops the service.
 */
package com.fennovo.app.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.handler.CustomHandler;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.ResetOfflineNotify;
import com.fennovo.app.ui.OfflineExerciseActivity;
import com.fennovo.app.util.NotificationIntent;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.TimerPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************
 * 
 * 在后台活动的服务，当进行下图时开启，直到下载完成，自动关闭.
 * 
 *******************************************
 */

public class BackgroundDownloadService extends Service implements Runnable {

	/**
	 * Matches each image entry in the exam list JSON; group 1 is that entry's "data" value, which
	 * is used as the image URL.
	 */
	Pattern pattern;
	NotificationManager nmanager;
	OfflineDAO dao;
	/**
	 * Key points being downloaded; DOWNLOAD_END messages refer to them by index in arg1. It stays
	 * null until the first download, and onStartCommand uses that to choose between starting a
	 * download and appending to one.
	 */
	List<Offline> offlines;
	List<Offline> newOfflines;
	Context context;
	Activity activity;

	public static final int ALL_DOWNLOAD_END = 2;
	public static final int DOWNLOAD_START = 0;
	public static final int DOWNLOAD_END = 1;

	/**
	 * Set by the worker on any per-item failure, then recomputed in ALL_DOWNLOAD_END from the DAO;
	 * it picks the error or the complete wording for the final notification.
	 */
	boolean fail;
	boolean allComplete = false;

	long offlineDate = 0l;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int start = super.onStartCommand(intent, flags, startId);
		// A start without the download bundle, such as the system's restart of this sticky service
		// with a null intent, brings nothing to fetch.
		if (intent == null || intent.getBundleExtra("download") == null) {
			return start;
		}

		if (intent.getBundleExtra("download") != null
				&& !intent.getBundleExtra("download").equals("")) {
			offlineDate = intent.getBundleExtra("download").getLong("time");
		}
		// The append path adds to the list that run is iterating; the loop rereads size() on each
		// pass, so items added before it finishes are fetched too.
		if (offlines == null) {
			context = getApplicationContext();
			// Without a network nothing is stored and offlines stays null, so a later start tries
			// again from the beginning.
			if (Common.isNetworkConnected(context)) {
				download(intent);
			} else {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			newOfflines = intent.getBundleExtra("download").getParcelableArrayList(
					"download");
			offlines.addAll(newOfflines);
			dao.addAllOffline(newOfflines);
		}
		return start;
	}

	/**
	 * 创建通知
	 * 
	 * @param what
	 */
	private void createNotify(final int what) {
		final int ntID = 2;
		final Notification notif = new Notification();
		notif.icon = R.drawable.ic_launcher;
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.when = System.currentTimeMillis();
		// DOWNLOAD_START only clears notification 2 and shows a toast; the final and the error
		// cases build the notification set up above.
		switch (what) {
		case DOWNLOAD_START:
			cancelNotify(ntID);
			Toast.makeText(context, R.string.offline_download_caption,
					Toast.LENGTH_SHORT).show();
			break;
		case ALL_DOWNLOAD_END:
			cancelNotify(0);
			notif.defaults |= Notification.DEFAULT_SOUND;
			notif.tickerText = getString(!fail ? R.string.offline_download_complete
					: R.string.offline_download_error);
			// The time comes from the stored "offline_schedule" preference, or now if none is
			// stored; the notification is not posted here but handed to the timer, which runs
			// ResetOfflineNotify at that time.
			notif.when =
				PreferenceUtils.getLong(context, "offline_schedule",
						System.currentTimeMillis());
			notif.setLatestEventInfo(
					context,
					getString(R.string.offline_download_complete),
					getString(fail ? R.string.offline_download_error_caption
							: R.string.offline_download_complete_caption),
					PendingIntent.getActivity(context, 30,
							new NotificationIntent(context,
									OfflineExerciseActivity.class),
							PendingIntent.FLAG_CANCEL_CURRENT));
			TimerPool.getInstance(TimerPool.Identifier.OFFLINE_NOTIFY_TIMER).schedule(
					new ResetOfflineNotify(context, notif), new Date(notif.when));
			PreferenceUtils.putString(context, "OFFLINEDOWNOVER", "over");
			break;
		// 404 and 440 post an immediate error notification whose id is the code itself, so the two
		// don't replace each other or notification 2.
		case HttpURLConnection.HTTP_NOT_FOUND:
		case 440:
			notif.tickerText = getString(R.string.offline_download_error);
			notif.setLatestEventInfo(this,
					getString(R.string.offline_download_error),
					getString(R.string.offline_download_error), null);
			fail = true;
			nmanager.notify(what, notif);
			PreferenceUtils.putString(context, "OFFLINEDOWNOVER", "over");
			break;
		}
	}

	/**
	 * 取消通知
	 */
	private void cancelNotify(int ntID) {
		nmanager.cancel(ntID);
	}

	@Override
	public void run() {
		String result;
		Matcher matcher;
		nextOffline:
		for (int i = 0; i < offlines.size(); i++) {
			Offline offline = offlines.get(i);
			// The request URL is the exam list endpoint with the key point id appended; the same
			// token parameters are sent with every request.
			String url = Constants.API_EXAM_LIST.concat(offline.getKeyPointId());
			result = HttpRequest.doGet(url, params);
			// Success needs status 200 and a non-empty body; any other outcome deletes the record
			// and reports 404 for this index.
			int code = HttpRequest.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK && result != null
					&& !"".equals(result)) {
				matcher = pattern.matcher(result);
				String tempFileDir = "";
				try {
					// Images are saved in a folder named after the key point under the app's cache
					// directory, for example "<cache>/17/" for id "17".
					tempFileDir =
						context.getCacheDir().getCanonicalPath()
								.concat("/")
								.concat(offline.getKeyPointId())
								.concat("/");
				} catch (IOException e) {
					e.printStackTrace();
					// Each failure path deletes the key point's DAO record (its id must parse as
					// an integer) and reports 404 so the handler shows the error.
					dao.deleteOffline(Integer.valueOf(offline.getKeyPointId()));
					fail = true;
					Message.obtain(handler, DOWNLOAD_END, i, HttpURLConnection.HTTP_NOT_FOUND).sendToTarget();
					continue;
				}
				File folder = new File(tempFileDir);
				// mkdir creates only the last level, which is enough because the cache directory
				// already exists.
				if (folder.exists() || folder.mkdir()) {
					// 准备保存exam response图片
					while (matcher.find()) {
						// The file takes its name from the part of the URL from its last '/',
						// inside the key point's folder.
						File tempFile =
							new File(
									tempFileDir.concat(matcher
											.group(1)
											.substring(
													matcher.group(1)
															.lastIndexOf('/'))));// 临时存放destFile
						OutputStream os = null;

						try {
							if (tempFile != null) {
								os = new FileOutputStream(tempFile);
								// Backslashes are stripped from the URL first, which turns
								// JSON-escaped "\/" back into "/".
								HttpRequest.doGetStream(matcher.group(1)
										.replace("\\", ""), params, os);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// 这里还要考虑是那一个
							Message.obtain(handler, DOWNLOAD_END, i, HttpURLConnection.HTTP_NOT_FOUND,
									matcher.group(1)).sendToTarget();
							dao.deleteOffline(Integer.valueOf(offline
									.getKeyPointId()));
							fail = true;
							// Gives up on the remaining images of this key point and moves on to
							// the next one; images already saved stay on disk.
							continue nextOffline;
						} catch (IOException e) {
							e.printStackTrace();
							// 删除当前已生成的文件
							if (tempFile != null && tempFile.exists()) {
								tempFile.delete();
							}
							dao.deleteOffline(Integer.valueOf(offline
									.getKeyPointId()));
							Message.obtain(handler, DOWNLOAD_END, i, HttpURLConnection.HTTP_NOT_FOUND,
									matcher.group(1)).sendToTarget();
							fail = true;
							continue nextOffline;
						}
					}
					// A key point counts as complete only after every matched image has been
					// written.
					offline.setDownloadStatus(Offline.DOWNLOAD_COMPLETE);
					// The full exam list JSON travels as obj, and the handler stores it only when
					// arg2 is 200.
					Message.obtain(handler, DOWNLOAD_END, i, HttpRequest.getResponseCode(), result).sendToTarget();
				} else {
					// 生成目录失败
					fail = true;
					dao.deleteOffline(Integer.valueOf(offline.getKeyPointId()));
					Message.obtain(handler, DOWNLOAD_END, i, HttpURLConnection.HTTP_NOT_FOUND).sendToTarget();
				}
			} else {
				// 不能正常获得Exam List，可能发生错误或404
				fail = true;
				dao.deleteOffline(Integer.valueOf(offline.getKeyPointId()));
				Message.obtain(handler, DOWNLOAD_END, i, HttpURLConnection.HTTP_NOT_FOUND).sendToTarget();
			}
		}
		// Queued after every DOWNLOAD_END from the loop, so the handler processes it last.
		handler.sendEmptyMessage(ALL_DOWNLOAD_END);
	}

	/**
	 * 获取当前活动的网络信息
	 */
	NetworkInfo getNetworkState() {
		ConnectivityManager manager =
			(ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static final String ACTION = "UPDATE_PENDING_MESSAGE";

	/**
	 * 异步框架下载，单独开线程下载
	 */
	/* package */void download(Intent intent) {
		// The bundle's list is kept as newOfflines and wrapped as the synchronized list that both
		// run and the append path in onStartCommand use.
		this.offlines =
			Collections.synchronizedList(newOfflines =
				intent.getBundleExtra("download").getParcelableArrayList(
						"download"));

		this.dao = OfflineDAO.getInstance(context);
		dao.addAllOffline(offlines);

		// Non-greedy groups give each image entry its own match; this needs the keys in the order
		// type, imgType, data with no spaces between them.
		this.pattern = Pattern.compile("\"type\":\"image\",\"imgType\":\".*?\",\"data\":\"(.*?)\"");
		this.params = new HashMap<String, String>();
		String token = PreferenceUtils.getString(getApplicationContext(), "TOKEN", "");
		params.put("token", token);

		this.nmanager =
			(NotificationManager) getApplicationContext().getSystemService(
					NOTIFICATION_SERVICE);
		this.createNotify(DOWNLOAD_START);

		// Every field that run uses (pattern, params, dao, nmanager) is set above, before the
		// thread starts.
		new Thread(this).start();
	}

	Map<String, String> params;
	CustomHandler<BackgroundDownloadService> handler =
		new CustomHandler<BackgroundDownloadService>(this) {
			Offline offline;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DOWNLOAD_END:
					// arg1 is the index that run took from the same list.
					offline = offlines.get(msg.arg1);
					switch (msg.arg2) {
					case HttpURLConnection.HTTP_OK:
						// 设置最大问题数和题目内容
						try {
							// The total count is the length of data.questionList; if parsing fails
							// the count is left as it was, but the raw list is still saved.
							offline.setTotalCount(new JSONObject(
									(String) msg.obj).getJSONObject("data")
									.getJSONArray("questionList").length());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						offline.setQuestionList((String) msg.obj);
						dao.updateOffline(offline);
						broadcast(offline);
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						// 404错误
						createNotify(HttpURLConnection.HTTP_NOT_FOUND);
						broadcast(offline);
						break;
					case 440:
						// 不能下载时的错误，再不能下载一次。
						createNotify(440);
						break;
					}
					break;
				case ALL_DOWNLOAD_END:
					// 验证是否所有任务成功，并消除离线记录。
					int[] kplist = dao.clearAllUndownloaded();

					fail = kplist != null && kplist.length > 0;

					if (fail) {
						// 将会消除这些失败的列表显示
						notifyUIClear(kplist);
					}
					createNotify(ALL_DOWNLOAD_END);
					// Stopping triggers onDestroy, which clears undownloaded records once more.
					stopSelf();
					break;
				}
			}
		};

	/*******************************************
	 * 跟UI通信
	 *******************************************/
	private void broadcast(Offline offline) {
		Intent intent = new Intent();
		// The key point id must parse as an integer or this throws.
		intent.putExtra("keypoint_id", Integer.parseInt(offline.getKeyPointId()));
		intent.putExtra("download_status", offline.getDownloadStatus());
		intent.setAction(ACTION);
		sendBroadcast(intent);
	}
	
	/**
	 * 修改下载状态，因为下载失败了
	 * @param kplist
	 */
	private void notifyUIClear(int[] kplist) {
		// One intent is reused, and its extras are overwritten on each pass, so each broadcast
		// carries a single id with status 0.
		Intent intent = new Intent();
		for(int i=0; i<kplist.length; i++){
			intent.putExtra("keypoint_id", kplist[i]);
			intent.putExtra("download_status", 0);
			intent.setAction(ACTION);
			sendBroadcast(intent);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dao is still null when no download was ever started.
		if (dao != null) {
			dao.clearAllUndownloaded();
		}
	}
}
