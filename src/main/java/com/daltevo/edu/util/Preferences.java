/*
 * Wraps a private SharedPreferences file that holds the auto-play flag, a main publish time and
 * per-key type times. Each setter commits before it returns. Each getter falls back to false or 0
 * when its key was never stored.
 */
package com.daltevo.edu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	private static final String NAME = "zh_preferences";
	private static final String KEY_AUTO = "auto";
	private static final String KEY_MAIN_TIME = "publictime";
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor; 
	
	public Preferences(Context context){
		// A new instance never has preferences yet, so the file is looked up on every
		// construction.
		if (mPreferences == null){
			mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		} 
		mEditor = mPreferences.edit();
	}
	
	public void setAutoPlay(boolean auto){
		mEditor.putBoolean(KEY_AUTO, auto).commit();
	}
	
	public boolean getAutoPlay(){
		return mPreferences.getBoolean(KEY_AUTO, false);
	}
	
	public void setMainTime(int time){
		mEditor.putInt(KEY_MAIN_TIME, time).commit();
		
	}
	
	public int getMainTime(){
		return mPreferences.getInt(KEY_MAIN_TIME, 0);
	}

	/**
	 * The key comes from the caller, so it must differ from "auto" and "publictime" or it
	 * overwrites those values.
	 */
	public void setType(String key, int typeTime){
		mEditor.putInt(key, typeTime).commit();		
	}
	
	public int getType(String key){
		return mPreferences.getInt(key, 0);
	}
}
