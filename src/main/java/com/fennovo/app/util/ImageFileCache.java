/*
 * Maps an image URL to a file named from its hash, downloads it into a temporary file that is
 * renamed into place only when complete, and decodes the file into a Bitmap. getBitmap drives the
 * flow, and download reports success as a boolean.
 */
package com.fennovo.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps downloaded images as files, one per URL, in the "images" folder of the temporary
 * directory (the application's cache directory on a device). Blocking: call it off the main
 * thread.
 */
public class ImageFileCache {
	private static final String CACHE_DIR = "images";

	private File dir;

	public ImageFileCache() {
		dir = new File(System.getProperty("java.io.tmpdir"), CACHE_DIR);
	}

	/**
	 * Returns the image of url from its cached file, downloading it into the file first when it is
	 * not cached. Returns null when the download or the decoding fails.
	 */
	public Bitmap getBitmap(String url) {
		if (url == null || "".equals(url)) {
			return null;
		}
		// The name is the hex of url.hashCode(): a hash of 255 gives "ff", and a hash of -1 gives
		// "ffffffff". URLs with equal hashes share a file.
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// A damaged file is dropped so the next call downloads it again.
			file.delete();
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		// Writing to a .tmp sibling means an interrupted download never leaves a partial file
		// under the name getBitmap treats as cached.
		File tmp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			is = conn.getInputStream();
			os = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// Closed here, and then nulled, so the data is flushed before the rename and the
			// finally block does not close it twice.
			os.close();
			os = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the .tmp name no longer exists, so this removes only what
			// a failed download left behind.
			tmp.delete();
		}
	}
}
