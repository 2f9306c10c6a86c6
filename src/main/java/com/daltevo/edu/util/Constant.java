/*
 * Gathers shared int codes for dialogs, settings, download states and error kinds, plus one
 * network check. Values repeat across groups: DIALOG_WIFI_ID, SET_VIDEO_MODEL, DOWNLOADING and
 * ERROE_TIMEOUT are all 0. A code therefore only has meaning together with the place that reads
 * it.
 */
package com.daltevo.edu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constant {

	public static final int DIALOG_EMPTY_ID = 1;
	
	public static final int DIALOG_EXIT_ID = 2;
	
	public static final int DIALOG_NO_SDCARD = 3;
	
	public static final int DIALOG_MAX_DOWNLOAD_COUNT = 4;
	
	public static final int DIALOG_MOBILE_CONNECT = 5;
	
	public static final int SET_AUTO_PLAY = 1;
	
	public static final int SET_VIDEO_MODEL = 0;
	
	public static final int GRIDVIEW_DEF_NUM = 4;
	
	public static final int DIALOG_WIFI_ID = 0;
	
	public static final int SET_DEFAULT_ID = -1;
	
	public static final int SET_DEFAULE_VALUE = 0;

	public static final int COMPLETE = 1;
	
	public static final int DOWNLOADING = 0;
	
	public static final int ERROE_TIMEOUT = 0;
	
	public static final int ERROE_CONNECTION = 1;
	
	public static final int DOWNLOAD_MOBILE_CONNECT = 6;
	
	/**
	 * Returns true while the active network is connected or still connecting, so a link that is
	 * still coming up already counts as connected.
	 */
	public static boolean isConnected(Context context){
		ConnectivityManager connectivityManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// no active network means not connected
		return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
	}
}
