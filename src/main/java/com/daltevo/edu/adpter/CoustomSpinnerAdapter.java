/*
 * Adapts a list of CourseGroup objects to a spinner, one row per group showing its name. Rows come
 * from the spinner_item layout, and a recycled row passed in by the spinner is refilled rather
 * than inflated again.
 */
package com.daltevo.edu.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltevo.edu.R;
import com.daltevo.edu.util.CourseGroup;

import java.util.List;

/**
 * Lists the course groups in the question screen's spinner, one name a row.
 */
public class CoustomSpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the spinner shows whatever this list holds when it next
	 * asks for counts and rows.
	 */
	private List<CourseGroup> mGroups;

	public CoustomSpinnerAdapter(Context context, List<CourseGroup> groups) {
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids follow the list order rather than the
		// group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflates when the spinner has no recycled row; the parent is passed for layout
		// params but not attached to.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text1)).setText(mGroups.get(position).getName());
		return convertView;
	}
}
