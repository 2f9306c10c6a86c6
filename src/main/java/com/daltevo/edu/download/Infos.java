package com.daltevo.edu.download;

/**
 * A finished part: the course id, the part's index, the course title, picture URL and part URL.
 */
public class Infos {

	private int mId;
	private int mIndex;
	private String mTitle;
	private String mImgUrl;
	private String mStrUrl;

	public Infos(int id, int index, String title, String imgUrl, String strUrl) {
		mId = id;
		mIndex = index;
		mTitle = title;
		mImgUrl = imgUrl;
		mStrUrl = strUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getStrUrl() {
		return mStrUrl;
	}
}
