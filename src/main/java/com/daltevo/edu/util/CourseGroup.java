package com.daltevo.edu.util;

/**
 * One course group of main.dat: its id, name and sort id.
 */
public class CourseGroup {

	private int mID;
	private String mName;
	private int mSortId;

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getSortId() {
		return mSortId;
	}

	public void setSortId(int sortId) {
		mSortId = sortId;
	}
}
