/*
 * Lets the user browse fetched course groups, open one group's courses in a second list that takes
 * the group list's place, and tap a course to open IntroActivity with that Course. updateUI is the
 * one switch between the two levels: -1 goes back to the groups through initGroup, and any other
 * index records mCurrentPos and runs initCourse. mCurrentPos survives configuration changes
 * through onRetainNonConfigurationInstance and is read back in init once the groups are loaded.
 * Course thumbnails come from a file cache on the SD card or are handed to ImageLoader together
 * with mHandler, whose message 1 redraws the course list. The back key steps from courses to
 * groups, and from groups it asks to exit.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevo.edu.download.ImageLoader;
import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.Course;
import com.daltevo.edu.util.CourseGroup;
import com.daltevo.edu.util.CustomDialog;
import com.daltevo.edu.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskActivity  extends Activity{
	private Button mBackBtn;
	private TextView mCurrTitle;
	private ListView mGroupList,mCourseList;
	private TaskAdapter mAdapter;
	private CourseAdapter mCourseAdapter;
	/**
	 * -1 while the group list is shown, otherwise the index in mGroups of the group last passed to
	 * updateUI.
	 */
	private int mCurrentPos = -1;
	
	/**
	 * Replaced as a whole by the fetched list rather than filled in place; the adapter reads the
	 * field on every call, so it sees the new list.
	 */
	private List<CourseGroup> mGroups = new ArrayList<CourseGroup>();
	/**
	 * Swapped for a fresh list by each initCourse; CourseAdapter and the row click listener both
	 * read this field, so they always use the latest fetch.
	 */
	private List<Course> mCourses = new ArrayList<Course>();

	/**
	 * Built as the activity is constructed, so it runs on the main thread, where touching the
	 * adapter is allowed; any what other than 1 is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// mCourseAdapter stays null until initCourse has shown a non-empty course list for
				// the first time.
				if (mCourseAdapter != null)
					mCourseAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.course_list);
		init();
		// The Wi-Fi notice appears for anything but Wi-Fi, including no network at all.
		if (isConnect() != ConnectivityManager.TYPE_WIFI) {
			showDialog(Constant.DIALOG_WIFI_ID);
		}
	}

	/**
	 * Returns TYPE_WIFI for Wi-Fi, the network's type constant for any other connected network,
	 * and -1 when there is no service, no active or connected network, or an exception.
	 */
	private int isConnect() {
		int outcome = -1;
		try {
			ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn == null) {
				outcome = -1;
			} else {
				NetworkInfo infor = conn.getActiveNetworkInfo();
				if (infor != null && infor.isConnected()) {
					// The else below belongs to the inner type test, so a network that reports
					// connected but whose state is not CONNECTED leaves the result at -1.
					if (infor.getState() == NetworkInfo.State.CONNECTED)
						if (infor.getType() == ConnectivityManager.TYPE_WIFI) {
							outcome = ConnectivityManager.TYPE_WIFI;
						} else {
							outcome = infor.getType();
						}
				} else {
					outcome = -1;
				}
			}
		} catch (Exception e) {

		}
		return outcome;
	}

	@Override
	public void onBackPressed() {
		// The back button is visible only after initCourse has shown courses, so it marks the
		// course level.
		if(mBackBtn.getVisibility() == View.VISIBLE){
			updateUI(-1);
		}else{
			showDialog(Constant.DIALOG_EXIT_ID);
		}
	}
	
	private void init() {
		mGroupList = (ListView) findViewById(R.id.group_list);
		mCourseList = (ListView) findViewById(R.id.course_list);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUI(-1);
			}
		});
		mCurrTitle = (TextView) findViewById(R.id.task_title);
		// Groups must load before a retained position is restored, because initCourse indexes mGroups.
		initGroup();
		if (getLastNonConfigurationInstance() != null) {
			// A retained -1 goes back to the group list through updateUI. A group that the fresh
			// fetch no longer holds is not shown.
			int pos = ((Bundle) getLastNonConfigurationInstance()).getInt("pos",
					0);
			if (pos < mGroups.size())
				updateUI(pos);
		}

	}

	/**
	 * Managed dialogs: the activity calls this once per id and keeps the result, so later
	 * showDialog calls reuse the same dialog; an unknown id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Constant.DIALOG_WIFI_ID: {
			CustomDialog.Builder wBuilder = new CustomDialog.Builder(this);
			wBuilder.setTitle(R.string.msg_notice_title)
					.setMessage(R.string.msg_notice_mobile_content)
					.setNegativeButton(R.string.msg_notice_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			dialog = wBuilder.create();
		}
			break;
		case Constant.DIALOG_EMPTY_ID: {
			CustomDialog.Builder eBuilder = new CustomDialog.Builder(
					this);
			eBuilder.setTitle(R.string.msg_notice_title)
					.setMessage(R.string.msg_notice_empty_content)
					.setNegativeButton(R.string.msg_notice_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
			dialog = eBuilder.create();
		}
			break;
		case Constant.DIALOG_EXIT_ID: {
				CustomDialog.Builder exit = new CustomDialog.Builder(this);
				exit.setTitle(R.string.msg_notice_title)
						.setMessage(R.string.exit_dialog_title)
						.setPositiveButton(R.string.exit_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Downloads are paused before the activity finishes, so
										// they do not keep running after the user confirms exit.
										DownloadActivity.onPauseDownload();
										TaskActivity.this.finish();
									}
								})
						.setNegativeButton(R.string.intro_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				dialog = exit.create();
			}
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The Bundle is what init reads back; keeping the position rather than the lists means groups
	 * and courses are fetched again after a rotation.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle bundle = new Bundle();
		bundle.putInt("pos", mCurrentPos);
		return bundle;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initGroup() {
		// Fetches only when nothing is loaded yet, so going back from courses reuses the groups
		// already held instead of fetching them again.
		if (mGroups.isEmpty()) {
			mGroups = HttpUtil.getVidoTypes();
		}
		// An empty fetch shows the empty notice and leaves the current views as they are.
		if (mGroups.isEmpty()) {
			showDialog(Constant.DIALOG_EMPTY_ID);
		} else {
			mGroupList.setVisibility(View.VISIBLE);
			mCourseList.setVisibility(View.GONE);
			mBackBtn.setVisibility(View.GONE);
			mCurrTitle.setText(R.string.course_group);
			// A new adapter each time the group list is shown; it reads mGroups directly.
			mAdapter = new TaskAdapter();
			mGroupList.setAdapter(mAdapter);
			mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					updateUI(position);
				}
			});
		}
	}
	
	/**
	 * -1 shows the groups. Any other value must be a valid index into mGroups.
	 */
	protected void updateUI(int position) {
		// mCurrentPos is set before the fetch, so it holds the position even when initCourse finds
		// no courses and the group list stays in view.
		if (position == -1) {
			mCurrentPos = -1;
			initGroup();
		} else {
			mCurrentPos = position;
			initCourse(position);
		}
	}

	protected void initCourse(int position) {
		mCourses.clear();
		// The group at this position supplies the ID for the course fetch; the list that was just
		// cleared is then dropped for the returned one.
		mCourses = HttpUtil.getVidoInfo(mGroups.get(position).getID());
		// An empty result shows the empty notice and leaves the group list in view.
		if(mCourses.isEmpty()){
			showDialog(Constant.DIALOG_EMPTY_ID);
		}else{
			mGroupList.setVisibility(View.GONE);
			mCourseList.setVisibility(View.VISIBLE);
			mBackBtn.setVisibility(View.VISIBLE);
			mCurrTitle.setText(mGroups.get(position).getName());
			mCourseAdapter = new CourseAdapter();
			mCourseList.setAdapter(mCourseAdapter);
			mCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// putSerializable takes a Serializable, so Course must implement it for this
					// to compile; IntroActivity reads it under the key "info".
					Intent intent = new Intent(TaskActivity.this,IntroActivity.class);
					Bundle mBundle = new Bundle();
					// This position indexes mCourses, not the groups.
					mBundle.putSerializable("info", mCourses.get(position));
					intent.putExtras(mBundle);
					startActivity(intent);
				}	
			});
		}
	}

	/**
	 * One row per entry in mCourses, with the thumbnail, title, teacher and publish date.
	 */
	private class CourseAdapter extends BaseAdapter{
		private LayoutInflater mInflater = (LayoutInflater) TaskActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public CourseAdapter() {

		}

		@Override
		public int getCount() {
			return mCourses.size();
		}

		@Override
		public Object getItem(int position) {
			return mCourses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up once per inflated row and kept in its tag; a recycled row
			// reuses them.
			CourseHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.course_list_item, null);
				holder = new CourseHolder();
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.course_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.course_image);
				holder.title = (TextView) convertView.findViewById(R.id.course_title);
				holder.time = (TextView) convertView.findViewById(R.id.course_length);
				holder.date = (TextView)convertView.findViewById(R.id.course_date);
				convertView.setTag(holder);
			} else {
				holder = (CourseHolder) convertView.getTag();
			}
			Course c = mCourses.get(position);
			// cached thumbnail on the SD card, named after the last segment of the course URL
			String imageUri = "/mnt/sdcard/daltevo/image_cache/"
					+ Uri.parse(c.getUrl()).getLastPathSegment();
			File image = new File(imageUri);
			// A path that resolves outside the cache neither shows nor downloads anything, so the
			// ImageView keeps whatever it held.
			if (isInImageCache(image)) {
				if (image.exists()) {
					holder.image.setImageURI(Uri.parse(imageUri));
				} else {
					// A recycled row drops the thumbnail of the course it showed before.
					holder.image.setImageDrawable(null);
					// ImageLoader gets the course URL, the cache path and mHandler; once the list
					// is redrawn, a later getView finds the file and takes the branch above.
					new ImageLoader(c.getUrl(), imageUri, mHandler).start();
				}
			}
			holder.title.setText(c.getTitle());
			holder.time.setText("讲师： " + c.getTechName());
			holder.date.setText("日期： " +c.getPublicTime());
			return convertView;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
	 * separator stops a sibling such as /mnt/sdcard/daltevo/image_cache2/a.png from matching. An
	 * IOException counts as outside.
	 */
	private static boolean isInImageCache(File file) {
		try {
			String base = new File("/mnt/sdcard/daltevo/image_cache")
					.getCanonicalPath() + File.separator;
			// Example: a URL whose last segment is ".." gives /mnt/sdcard/daltevo/image_cache/..,
			// which resolves to /mnt/sdcard/daltevo, lacks the base prefix and returns false.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * One row per entry in mGroups, showing only the group name.
	 */
	private class TaskAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) TaskActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public TaskAdapter() {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_list_item, null);
				holder = new MyHolder();
				holder.name = (TextView) convertView.findViewById(R.id.group_name);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			// setTextSize with a bare float uses scaled pixels, so 22 follows the user's font size
			// setting.
			holder.name.setTextSize(22);
			holder.name.setText(mGroups.get(position).getName());
			return convertView;
		}
	}
}
