/*
 * Shows one course's details (cover image, title, teacher and date lines, intro text) and a grid
 * with one cell per episode URL from the Course passed as the "info" extra. Tapping a cell records
 * its index in mCurrentPos and opens a popup with play, download and cancel buttons. Play and
 * download first check whether the episode is already stored and which network is active. They
 * then call playVideo or downloadFile directly, or through a confirmation dialog. Both of those
 * methods read mCurrentPos, so it has to be set before either runs, and new downloads are
 * registered in DownloadActivity's static lists and handler.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetra.player.VideoPlayer2;
import com.daltevo.edu.download.Downloader;
import com.daltevo.edu.download.ImageLoader;
import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.Course;
import com.daltevo.edu.util.CustomDialog;
import com.daltevo.edu.util.HttpUtil;
import com.daltevo.edu.util.Preferences;

import java.io.File;

public class IntroActivity extends Activity {

	private Button mBackBtn;
	private TextView mTitle, mLength, mDate;
	private TextView mIntroContent;
	private GridView mGridView;
	private ImageView mImageView;
	/**
	 * Local path of the cached cover image, built in init from the last path segment of the course
	 * URL. The handler below loads the image from this path.
	 */
	private String mImageUri = null;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Runs on the main thread. ImageLoader receives this handler in init, and a message whose what
	 * is 1 sets the image from mImageUri; any other what value is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mImageView != null)
					mImageView.setImageURI(Uri.parse(mImageUri));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private VideoAdapter mAdapter;
	private Course mCourse;
	private PopupWindow popupWindow;
	private Preferences mPreferences;
	/**
	 * Index of the selected episode, or -1 before any selection. playVideo and downloadFile index
	 * mCourse.getStr() with it, and it is carried across configuration changes.
	 */
	private int mCurrentPos = -1;

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle bundle = new Bundle();
		bundle.putInt("position", mCurrentPos);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro_layout);

		// Without a Course extra the screen finishes right away and sets up no wake lock or views,
		// which is why onRestart and onStop check mWakeLock for null.
		mCourse = (Course) getIntent().getSerializableExtra("info");

		if (mCourse == null) {
			this.finish();
		} else {
			// FULL_WAKE_LOCK keeps the screen on while this screen is open. It is released in
			// onStop and taken again in onRestart.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					getPackageName());
			mWakeLock.acquire();
			mPreferences = new Preferences(this);
			init();
			// A non-null value means the activity was recreated after a configuration change. A
			// stored position other than -1 reopens the popup over the grid.
			if (getLastNonConfigurationInstance() != null) {
				int pos = ((Bundle) getLastNonConfigurationInstance()).getInt(
						"position", -1);

				if (pos != -1)
					showPopWindow(pos, mGridView);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Constant.DIALOG_WIFI_ID:
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			mBuilder.setTitle(R.string.msg_notice_title)
					.setMessage((R.string.msg_notice_no_content))
					.setNegativeButton(R.string.msg_notice_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
			dialog = mBuilder.create();
			break;
		// Shown by downloadFile when four or more downloads are already listed.
		case Constant.DIALOG_MAX_DOWNLOAD_COUNT:
			CustomDialog.Builder mBuilder1 = new CustomDialog.Builder(this);
			mBuilder1
					.setTitle(R.string.msg_notice_title)
					.setMessage("\u5f53\u524d\u5df2\u6709\u591a\u4e2a\u6587\u4ef6\u540c\u65f6\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u540e\u5728\u70b9\u51fb\u4e0b\u8f7d\u6587\u4ef6...")
					.setNegativeButton(R.string.msg_notice_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
			dialog = mBuilder1.create();
			break;
		case Constant.DIALOG_MOBILE_CONNECT:
			CustomDialog.Builder mBuilder2 = new CustomDialog.Builder(this);
			mBuilder2
					.setTitle(R.string.msg_notice_title)
					.setMessage((R.string.msg_notice_mobile_content))
					.setPositiveButton(R.string.msg_notice_ok_1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									playVideo();
								}

							})
					.setNegativeButton(R.string.msg_notice_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder2.create();
			break;
		case Constant.DOWNLOAD_MOBILE_CONNECT:
			CustomDialog.Builder mBuilder3 = new CustomDialog.Builder(this);
			mBuilder3
					.setTitle(R.string.msg_notice_title)
					.setMessage((R.string.msg_notice_mobile_content))
					.setPositiveButton(R.string.msg_notice_ok_1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									downloadFile();
								}

							})
					.setNegativeButton(R.string.msg_notice_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder3.create();
			break;
		default:
			break;
		}
		dialog.setCancelable(false);
		return dialog;
	}

	/***
	 * 测试网络是否连接
	 * 
	 * @return 1 为 WiFi，其他为网络类型，-1 为未连接
	 */
	private int isConnect() {
		// Starts at -1, so no connectivity service, no active network, a network that is not
		// connected, or an exception all give -1. On Wi-Fi the result is TYPE_WIFI (1), and on
		// cellular it is the connection type, such as TYPE_MOBILE (0). Callers compare the result
		// only with those two constants.
		int connect = -1;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							connect = ConnectivityManager.TYPE_WIFI;
						} else {
							connect = info.getType();
						}
					}
				} else {
					connect = -1;
				}
			}
		} catch (Exception e) {
			return connect;
		}
		return connect;
	}

	/***
	 * 初始化控件，布局
	 */
	private void init() {
		mBackBtn = (Button) findViewById(R.id.intro_back_btn);
		mBackBtn.setOnClickListener(mOnClickListener);

		mImageView = (ImageView) findViewById(R.id.intro_info_image);

		// The cache path is a fixed external storage folder plus the last segment of the course
		// URL. For example, a URL ending in /img/c12.jpg maps to
		// /mnt/sdcard/daltevo/image_cache/c12.jpg. If that file is missing, an ImageLoader is
		// started with mHandler and the image appears later.
		mImageUri = "/mnt/sdcard/daltevo/image_cache/"
				+ Uri.parse(mCourse.getUrl()).getLastPathSegment();

		File image = new File(mImageUri);
		if (image.exists()) {
			mImageView.setImageURI(Uri.parse(mImageUri));
		} else {
			ImageLoader loader = new ImageLoader(mCourse.getUrl(), mImageUri,
					mHandler);
			loader.start();
		}

		mTitle = (TextView) findViewById(R.id.intro_info_title);
		mLength = (TextView) findViewById(R.id.intro_info_length);
		mDate = (TextView) findViewById(R.id.intro_info_date);

		mTitle.setText(mCourse.getTitle());
		mLength.setTextColor(Color.DKGRAY);
		mDate.setTextColor(Color.DKGRAY);

		mLength.setText("\u8bb2\u5e08\uff1a " + mCourse.getTechName());
		mDate.setText("\u65e5\u671f\uff1a" + mCourse.getPublicTime());

		mGridView = (GridView) findViewById(R.id.intro_vido_part);
		// The column count equals the episode count, capped at Constant.GRIDVIEW_DEF_NUM. If the
		// cap were 5, then 3 episodes would give 3 columns, and 12 episodes would give 5 columns
		// over three rows.
		int numColumns = mCourse.getStr().size() <= Constant.GRIDVIEW_DEF_NUM
				? mCourse.getStr().size() : Constant.GRIDVIEW_DEF_NUM;
		mGridView.setNumColumns(numColumns);
		mGridView.setOnItemClickListener(onItemClickListener);
		// The adapter only needs the episode count, because each cell shows nothing but its
		// one-based number.
		mAdapter = new VideoAdapter(getApplicationContext(), mCourse.getStr()
				.size());
		mGridView.setAdapter(mAdapter);

		mIntroContent = (TextView) findViewById(R.id.intro_intro_content);
		mIntroContent.setText("\t\t" + mCourse.getIntro());
	}

	/***
	 * 显示PopupWindow
	 * 
	 * @param position
	 */
	protected void showPopWindow(final int position, View view) {
		LayoutInflater sInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup rootView = (ViewGroup) sInflater.inflate(
				R.layout.intro_pop_layout, null, true);

		// The popup width starts from the shorter screen side. Above 480 pixels it becomes three
		// quarters of that side; otherwise it is fixed at 400. A 720x1280 screen gives 540, and a
		// 480x800 screen gives 400.
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		if (width > height)
			width = height;

		if (width > 480)
			width = width * 3 / 4;
		else
			width = 400;

		popupWindow = new PopupWindow(rootView, width,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// Setting a background drawable is what lets this focusable popup close on an outside
		// touch or a back press.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();

		Button play = (Button) rootView.findViewById(R.id.play_btn);
		play.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				IntroActivity.this.mCurrentPos = position;

				// The episode URL is split on '/' and its last two segments are joined to form the
				// local file name. For example, .../c12/ep03.mp4 gives c12ep03.mp4, which
				// playVideo looks for under /mnt/sdcard/daltevo/video/.
				String[] str = mCourse.getStr().get(position).split("/");
				int len = str.length;
				if (HttpUtil.isDownloaded(str[len - 2] + str[len - 1])) {
					playVideo();
				} else {
					// A stored episode plays at once and so does one on Wi-Fi. On mobile data the
					// user is asked first, and with no network only the notice is shown.
					if ((isConnect() == ConnectivityManager.TYPE_WIFI)) {
						// mCurrentPos must be set before the mobile data dialog, because its
						// button calls playVideo, which reads it.
						mCurrentPos = position;
						playVideo();
					} else if ((isConnect() == ConnectivityManager.TYPE_MOBILE)) {
						mCurrentPos = position;
						showDialog(Constant.DIALOG_MOBILE_CONNECT);
					} else {
						showDialog(Constant.DIALOG_WIFI_ID);
					}
				}
			}

		});
		Button download = (Button) rootView.findViewById(R.id.download_btn);
		String[] str = mCourse.getStr().get(position).split("/");
		int len = str.length;
		// The download button is hidden when the episode is already stored. Its click handler
		// still checks again and only shows a toast in that case.
		if (HttpUtil.isDownloaded(str[len - 2] + str[len - 1])) {
			download.setVisibility(View.GONE);
		}
		download.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				String[] str = mCourse.getStr().get(position).split("/");
				int len = str.length;
				if (HttpUtil.isDownloaded(str[len - 2] + str[len - 1])) {
					HttpUtil.showToast(getApplicationContext(), "\u6587\u4ef6\u4ee5\u4e0b\u8f7d\uff01");
				} else {
					if ((isConnect() == ConnectivityManager.TYPE_WIFI)) {
						mCurrentPos = position;
						downloadFile();
					} else if ((isConnect() == ConnectivityManager.TYPE_MOBILE)) {
						// Set before the mobile data dialog, because downloadFile reads mCurrentPos
						// when the user confirms.
						mCurrentPos = position;
						showDialog(Constant.DOWNLOAD_MOBILE_CONNECT);
					} else {
						showDialog(Constant.DIALOG_WIFI_ID);
					}
				}
			}

		});
		Button cancel = (Button) rootView.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});
	}

	/***
	 * 开始下载文件
	 */
	protected void downloadFile() {
		// mDownloaders holds running downloads, and a new one starts only while fewer than four
		// are listed. mLoaders is keyed by episode URL, so the same episode is not queued twice.
		// The Downloader title joins the course title with the two-digit episode number, so
		// position 0 gives 01.
		System.out.println("DownloadActivity.mDownloaders.size() = "
				+ DownloadActivity.mDownloaders.size());
		if (DownloadActivity.mDownloaders.size() < 4) {
			if (!DownloadActivity.mLoaders.containsKey(mCourse.getStr().get(
					mCurrentPos))) {
				Downloader downloader = new Downloader(MainActivity.CONTEXT,
						mCourse.getUrl(),
						mCourse.getTitle() + "\u7b2c"
								+ String.format("%02d", mCurrentPos + 1) + "\u96c6",
						mCourse.getStr().get(mCurrentPos),
						DownloadActivity.mHandler);
				downloader.download();
				DownloadActivity.mDownloaders.add(downloader);
				DownloadActivity.mLoaders.put(mCourse.getStr()
						.get(mCurrentPos), mCourse.getStr().get(mCurrentPos));
				// ACTION_ADD is sent to DownloadActivity.mHandler after the new downloader has been
				// added to its lists.
				DownloadActivity.mHandler
						.sendEmptyMessage(DownloadActivity.ACTION_ADD);
				HttpUtil.showToast(MainActivity.CONTEXT, "\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6...");
			} else {
				HttpUtil.showToast(MainActivity.CONTEXT, "\u6b63\u5728\u4e0b\u8f7d\u6587\u4ef6...");
			}
		} else {
			showDialog(Constant.DIALOG_MAX_DOWNLOAD_COUNT);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mWakeLock != null)
			mWakeLock.acquire();
	}

	@Override
	protected void onStop() {
		// Checked so that onStop never releases a lock that is not held.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onStop();
	}

	/***
	 * 开始播放视频文件
	 */
	protected void playVideo() {
		// Passes the local file path when HttpUtil.isDownloaded finds the episode, and the remote
		// URL otherwise. The player also gets the full episode list, this index, the auto-play
		// preference and the current network type.
		int position = this.mCurrentPos;
		Intent intent = new Intent();
		intent.putExtra("autoplay", mPreferences.getAutoPlay());
		intent.putStringArrayListExtra("filenames", mCourse.getStr());
		intent.putExtra("index", position);
		intent.putExtra("connect", isConnect());
		String[] str = mCourse.getStr().get(position).split("/");
		int len = str.length;
		String filename = "/mnt/sdcard/daltevo/video/" + str[len - 2] + str[len - 1];
		if (HttpUtil.isDownloaded(str[len - 2] + str[len - 1]))
			intent.putExtra("videofilename", filename);
		else
			intent.putExtra("videofilename", mCourse.getStr().get(position));
		intent.setClass(this, VideoPlayer2.class);
		startActivity(intent);
	}

	/**
	 * Grid adapter with one cell per episode. getItem returns null because the click listener uses
	 * only the position.
	 */
	class VideoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private TextView mPartBtn;
		private int mParts;

		public VideoAdapter(Context context, int size) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mParts = size;
		}

		@Override
		public int getCount() {
			return mParts;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// On first inflation the TextView is stored as the view's tag, so recycled cells skip
			// findViewById. mPartBtn is a shared field that each call overwrites, not per-cell
			// state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_grid_item, null);
				mPartBtn = (TextView) convertView.findViewById(R.id.part_btn);
				convertView.setTag(mPartBtn);
			} else {
				mPartBtn = (TextView) convertView.getTag();
			}
			// The label uses position + 1 padded to two digits, so position 0 shows 01 and
			// position 11 shows 12.
			mPartBtn.setText("\u7b2c" + String.format("%02d", position + 1) + "\u96c6");

			return convertView;
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.intro_back_btn:
				IntroActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored here as well as in the popup's handlers, so onRetainNonConfigurationInstance
			// can reopen this popup after a configuration change.
			mCurrentPos = position;
			showPopWindow(position, parent);
		}

	};
}
