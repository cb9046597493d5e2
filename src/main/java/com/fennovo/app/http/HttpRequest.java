/*
 * Static helpers that send GET, POST, PUT and DELETE requests through Apache DefaultHttpClient and
 * return the response body as a string. Every call goes through sendRequest, which records the
 * HTTP status in a shared static responseCode that callers read with getResponseCode. GET and POST
 * attach the session cookie; PUT and DELETE do not. doGetStream copies a GET response straight
 * into a caller's stream. popoutOnlineError reads the status from a server JSON reply and shows
 * its message when the status is 440.
 */
package com.fennovo.app.http;

import android.content.Context;
import android.widget.Toast;

import com.fennovo.app.common.Constants;
import com.fennovo.app.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpRequest{
	
	/**
	 * Both timeouts are in milliseconds, so connecting and reading each wait up to 10 seconds.
	 */
	private final static int			CONNECTION_TIMEOUT	= 10000;

	private final static int			SOTIMEOUT			= 10000;
	/**
	 * Shared by every client that sendRequest creates.
	 */
	private static HttpParams			httpParams			= new BasicHttpParams();

	static {
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
	}

	/**
	 * Holds the status of whichever request last set it, across all threads and callers.
	 */
	static int						responseCode;
	static String					responseMsg;

	private static String sendRequest(HttpUriRequest request) {
		// A new client is made for each call and its connection manager is shut down in finally,
		// so no connections are reused between requests.
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		StringBuffer sb = new StringBuffer();
		// Preset to 404 so that a request failing before any response reports 404, the same as the
		// catch blocks do.
		responseCode=HttpStatus.SC_NOT_FOUND;
		try {
			HttpResponse response = client.execute(request);
			responseCode = response.getStatusLine().getStatusCode();
			// Bodies are read only for 200, 440 and 404. Any other status returns an empty string,
			// with the status left in responseCode.
			if (responseCode==HttpStatus.SC_OK ||responseCode== 440||responseCode==HttpStatus.SC_NOT_FOUND) {
				HttpEntity entity = response.getEntity();

				InputStreamReader isr = new InputStreamReader(
					entity.getContent(), "UTF-8");
				BufferedReader bufr = new BufferedReader(isr);
				String line = "";
				while ((line = bufr.readLine()) != null) {
					// Lines are joined without separators, so a body of "a", a newline and "b"
					// comes back as "ab".
					sb.append(line);
				}
				isr.close();
			}
		} catch (ClientProtocolException e) {
			responseCode=HttpStatus.SC_NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			responseCode=HttpStatus.SC_NOT_FOUND;
		} finally {
			// 关闭连接 ,释放资源
			client.getConnectionManager().shutdown();
		}
		return sb.toString();
	}
	
	public static String doGet(String url, Map<String, String> parms) {
		Log.e("GET",createGetUrl(url,parms));
		// The logged URL and the sent URL are built separately. The first call has already
		// replaced null values in parms with "".
		url = createGetUrl(url,parms);
		HttpRequestBase getRequest = new HttpGet(url);
		// GET and POST send the session cookie; PUT and DELETE send none.
		getRequest.setHeader("Cookie", "SESSIONID=" + Constants.SESSIONID);
		return sendRequest(getRequest);
	}

	/**
	 * Reads through URL.openStream, so neither the httpParams timeouts nor the session cookie
	 * apply. responseCode changes only for a malformed URL, and other I/O errors propagate to the
	 * caller. Closing bufferedOutput also closes the caller's stream.
	 */
	public static void doGetStream(String url, Map<String, String> parms, OutputStream stream) throws IOException {
		BufferedInputStream bufferedInput;
		try {
			
			url = createGetUrl(url,parms);
			byte[] buffer = new byte[2048];
	        bufferedInput = new BufferedInputStream(new URL(url).openStream());   
	        BufferedOutputStream bufferedOutput = new BufferedOutputStream(stream);   
	        int reads = 0;   
	        while ((reads = bufferedInput.read(buffer)) != -1) {   
	        	bufferedOutput.write(buffer, 0, reads);   
	        	bufferedOutput.flush();
	        }  
	        bufferedOutput.close();
	        bufferedInput.close();
		} catch (MalformedURLException e) {
			responseCode= HttpStatus.SC_NOT_FOUND;
			e.printStackTrace();
		}
	}

	/**
	 * Values are URL-encoded as UTF-8, and a trailing '&' stays, e.g. "/a" with {k=v} gives
	 * "/a?k=v&". Null values are replaced with "" in the caller's map.
	 */
	public static String createGetUrl(String url, Map<String, String> parms) {
		StringBuilder newurl = new StringBuilder(url);
		// A null or empty map returns url unchanged. Keys are appended without encoding.
		if(parms!=null&&parms.size() > 0) {
			newurl.append("?");
			for (Map.Entry<String, String> entry: parms.entrySet()) {
				if(entry.getValue() == null) {
					entry.setValue(""); 
				}
				try {
					newurl.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
		return newurl.toString();
	}
	
	public static String doPost(String url, Map<String, String> parms) {
		// Logs the query-string form for reading only; the parameters are actually sent in the
		// form body.
		Log.e("POST",createGetUrl(url,parms));
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Cookie", "SESSIONID=" + Constants.SESSIONID);
		UrlEncodedFormEntity encodedForm;
		try {
			encodedForm = new UrlEncodedFormEntity(createNameValuePair(parms), "utf-8");
			httpPost.setEntity(encodedForm);
		} catch (UnsupportedEncodingException e) {
			responseCode=HttpStatus.SC_NOT_FOUND;
		}

		return sendRequest(httpPost);
	}
	
	/**
	 * parms must not be null. Null values are written back into the map as "", and pairs follow
	 * the map's iteration order.
	 */
	private static List<NameValuePair> createNameValuePair(Map<String, String> parms) {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parms.entrySet()) {
			try {
				if (entry.getValue() == null) {
					entry.setValue("");
				}
				httpParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			} catch (Exception e) {
			}
		}
		return httpParams;
	}

	public static String doPut(String url, Map<String, String> parms) {
		HttpPut httpPut = new HttpPut(url);
		UrlEncodedFormEntity encodedForm;
		try {
			encodedForm = new UrlEncodedFormEntity(createNameValuePair(parms), "utf-8");
			httpPut.setEntity(encodedForm);
		} catch (UnsupportedEncodingException e) {
			responseCode=HttpStatus.SC_NOT_FOUND;
		}
		return sendRequest(httpPut);
	}

	public static String doDelete(String url) {
		HttpDelete httpDelete = new HttpDelete(url);
		return sendRequest(httpDelete);
	}
	
	/**
	 * Reads status from a parsed reply, defaulting to 404 when it is missing or not a number. For
	 * 440 it shows the reply's data text in a long toast, which needs a thread with a Looper, such
	 * as the main thread. Returns the status in every case.
	 */
	public static int popoutOnlineError(Context context, JSONObject response) {
		int status = response.optInt("status",HttpStatus.SC_NOT_FOUND);
		if(status==440) {
			Toast.makeText(context, response.optString("data"), Toast.LENGTH_LONG).show();
		}
		return  status;
	}

	public static int getResponseCode() {
		return responseCode;
	}
}
