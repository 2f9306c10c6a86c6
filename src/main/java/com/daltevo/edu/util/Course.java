/*
 * Serializable value object for one course: id, title, intro, picture URL, teacher name, publish
 * time and a list of video URLs. HttpUtil.getVidoInfo fills it through the setters from cached
 * JSON, turning epoch seconds into a formatted time string that getPublicTime cuts back to the
 * date.
 */
package com.daltevo.edu.util;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Course implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Course() {
	}
	
	public Course(int id, String title, String intro, String url, ArrayList<String> str, String teacname, String publicTime) {
		mID = id;
		mTitle = title;
		mIntro = intro;
		mUrl = url;
		mStr = str;
		mTeacName = teacname;
		mPublicTime = publicTime;
	}
	private int mID;
	private String mTitle;
	private String mIntro;
	private String mUrl;
	private String mTeacName;
	private String mPublicTime;
	/**
	 * Starts empty; the full constructor replaces it with the caller's list, while setStr appends
	 * to whatever list is present.
	 */
	private ArrayList<String> mStr = new ArrayList<String>();
	
	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getIntro() {
		return mIntro;
	}

	public void setIntro(String intro) {
		mIntro = intro;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public ArrayList<String> getStr() {
		return mStr;
	}
	
	public String getTechName(){
		return mTeacName;
	}
	
	public void setTeacName(String teacname){
		mTeacName = teacname;
	}
	/**
	 * An entry that fails to read as a string is logged and skipped, so the remaining entries are
	 * still added.
	 */
	public void setStr(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				mStr.add(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getPublicTime() {
		// Keeps the first ten characters, which is the yyyy-MM-dd part of the value that
		// setPublicTime stores.
		return mPublicTime.substring(0, 10);
	}

	public void setPublicTime(long publicTime) {
		// Epoch seconds times 1000 gives the milliseconds DateFormat expects.
		CharSequence  sysTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", publicTime*1000);
		mPublicTime = sysTime.toString();
	}
}
