/*
 * Holds one question record: id, type, sort order, content, publish time and last time as strings,
 * and a satisfied flag. Fields are set all at once through the seven-argument constructor or one
 * at a time through setters, and none of them is checked or derived.
 */
package com.daltevo.edu.adpter;

public class Question {

	private long mId;
	private String mType;
	private int mSort; 
	private String mContent;
	private String mPublicTime;
	private String mLastTime;
	private boolean isSatisfied;
	
	public Question(){
		
	}
	
	public Question(long id, String type, int sort, String content, String pTime, String lTime, boolean b){
		mId = id;
		mType = type;
		mSort = sort;
		mContent = content;
		mPublicTime = pTime;
		mLastTime = lTime;
		isSatisfied = b;
	}
	
	public long getId(){
		return mId;
	}
	
	public void setId(long id){
		mId = id;
	}
	
	public String getType(){
		return mType;
	}
	
	public void setType(String type){
		mType = type;
	}
	
	public int getSort(){
		return mSort;
	}
	
	public void setSort(int sort){
		mSort = sort;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public void setContent(String content){
		mContent = content;
	}
	
	public String getPublicTime(){
		return mPublicTime;
	}
	
	public void setPublicTime(String pTime){
		mPublicTime = pTime;
	}
	
	public String getLastTime() {
		return mLastTime;
	}
	
	public void setLastTime(String lTime){
		mLastTime = lTime;
	}
	
	public boolean isSatisfied() {
		return isSatisfied;
	}
	
	public void setIsSatisfied(boolean b){
		isSatisfied = b;
	}
	
	/**
	 * Only the id is printed, so id 42 gives "[id]42", and two questions with the same id print
	 * the same whatever their content.
	 */
	public String toString(){
		return "[id]" + mId;
	}

}
