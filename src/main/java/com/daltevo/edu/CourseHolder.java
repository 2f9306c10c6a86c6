/*
 * Caches the views of one course_list_item row; CompleteAdapter stores it as the row's tag for
 * reuse.
 */
package com.daltevo.edu;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CourseHolder {
	
	RelativeLayout layout;
	
	ImageView image;
	
	TextView title;
	
	TextView time;
	
	TextView date;
	
}
