package com.daltevo.edu.download;

/**
 * One row of download_info: the URL, the file size and the bytes already saved.
 */
public class Info {

	private String mUrl;
	private int mLength;
	private int mComplete;

	public Info(String url, int length, int complete) {
		mUrl = url;
		mLength = length;
		mComplete = complete;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getLength() {
		return mLength;
	}

	public int getComplete() {
		return mComplete;
	}
}
