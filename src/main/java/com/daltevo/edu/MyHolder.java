/*
 * Plain holder for one TextView and one ImageView, with package access and no behavior.
 */
package com.daltevo.edu;

import android.widget.ImageView;
import android.widget.TextView;

class MyHolder {
	TextView name;
	ImageView icon;
}
