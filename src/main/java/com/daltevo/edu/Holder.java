package com.daltevo.edu;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用于ListView的缓存类
 *
 */
class Holder {
	
	/**
	 * Views of one download_list_item row, found once and reused through the tag.
	 */
	RelativeLayout top;
	
	TextView title;
	
	TextView progress;
	
	ProgressBar bar;
	
	ImageView control;
}
