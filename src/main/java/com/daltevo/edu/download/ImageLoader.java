package com.daltevo.edu.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture URL into the given file, then sends message 1 to the handler.
 */
public class ImageLoader extends Thread {

	private String mUrl;
	private String mPath;
	private Handler mHandler;

	public ImageLoader(String url, String path, Handler handler) {
		mUrl = url;
		mPath = path;
		mHandler = handler;
	}

	@Override
	public void run() {
		File file = new File(mPath);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(5000);
			InputStream is = connection.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			connection.disconnect();
			mHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			// a half-written picture would be taken for a cached one
			file.delete();
			e.printStackTrace();
		}
	}
}
