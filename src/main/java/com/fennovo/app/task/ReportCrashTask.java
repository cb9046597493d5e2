/*
 * Sends a crash report to the bug-report endpoint and deletes the local crash file once the server
 * acknowledges it. execute takes the platform, the version and, optionally, the report text.
 * Without that text the report is read from the file given to the constructor, and if neither
 * yields anything a fixed fallback JSON is sent.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCrashTask extends AsyncTask<String, Void, String> {

	private File crashFile;
	private Context context;
	
	public ReportCrashTask(Context context, File file) {
		this.crashFile = file;
		this.context = context;
	}
	
	/**
	 * This constructor gives no file, so the report must come as the third argument or the
	 * fallback is sent, and no file is deleted.
	 */
	public ReportCrashTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		Log.e("CrashCatcher", "ReportCrashTask:doInBackground");
		String crash = null;
		Map<String, String> map = new TreeMap<String, String>();
		// Text passed as the third argument takes precedence over the file, and an empty string
		// counts as absent.
		if (params.length >= 3 && params[2] != null && !"".equals(params[2])) {
			crash = params[2];
		} else if (crashFile != null && crashFile.exists() && crashFile.canRead()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(crashFile));
				StringBuffer sb = new StringBuffer();
				String tmp = null;
				while (null != (tmp = br.readLine())) {
					// readLine strips line breaks, so a multi-line file is sent as one joined
					// line.
					sb.append(tmp);
				}
				crash = sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// params[0] and params[1] are read without a length check, so execute needs at least two
		// arguments.
		map.put("platform", params[0]);
		map.put("version", params[1]);
		if (crash == null)
			crash = "{\"crash_report\":\"create report failed T_T\"}";
		map.put("info", crash);

		return HttpRequest.doPost(Constants.API_BUG_REPORT, map);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("CrashCatcher", "ReportCrashTask:onPostExecute:" + result);
		// serverCode starts at HTTP_NOT_FOUND so that a null context or a parse failure counts as
		// failure and the file is kept.
		int serverCode = HttpURLConnection.HTTP_NOT_FOUND;
		JSONObject job = null;
		try {
			if (context != null) {
				job = new JSONObject(result);
				serverCode = HttpRequest.popoutOnlineError(context, job);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (serverCode == HttpURLConnection.HTTP_OK) {
			// The file is removed only when the data field equals "ok", ignoring case.
			if ("ok".equalsIgnoreCase(job.optString("data"))) {
				if (crashFile != null && crashFile.exists()) {
					crashFile.delete();
				}
			}
		}

	}

}
