/*
 * Shows and controls file downloads in two lists that share one screen area: in-progress
 * Downloader objects and finished files read through HttpUtil. The public static mDownloaders list
 * and mLoaders map hold the downloads, so they outlive any one activity instance. mHandler is
 * handed to each Downloader built here. Its ACTION_ADD and ACTION_REFRESH messages redraw the
 * in-progress adapter, and ACTION_COMPLETE runs initData to rename the finished .tmp file and drop
 * completed downloaders. updateUI switches lists, building a new adapter and attaching new
 * listeners each time. Popups cancel a download or play or delete a finished file, and the back
 * key asks before pausing every download and finishing.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetra.player.VideoPlayer;
import com.daltevo.edu.download.Downloader;
import com.daltevo.edu.download.Infos;
import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.CustomDialog;
import com.daltevo.edu.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two lists share one area: downloads in progress (state DOWNLOADING) and finished files (state
 * COMPLETE). Only one is visible at a time.
 */
public class DownloadActivity extends Activity {
	
	/**
	 * Message codes for mHandler: ADD and REFRESH both only redraw the in-progress list, while
	 * COMPLETE carries the finished download's URL in msg.obj.
	 */
	public static final int ACTION_ADD = 0;
	
	public static final int ACTION_REFRESH = 1;
	
	public static final int ACTION_COMPLETE = 2;
	/*
	 * 文件下载管理器实例集合，其作用对每个文件开启一个下据器，并且单独自责管理每个下载器
	 */
	public static List<Downloader> mDownloaders = new ArrayList<Downloader>();
	/*
	 * 缓存每个下载器的下载路径的集合
	 */
	public static HashMap<String, String> mLoaders = new HashMap<String, String>();
	
	/**
	 * The two tab buttons; updateUI swaps their backgrounds so the selected tab looks pressed.
	 */
	private Button mDownloadBtn;
	
	private Button mCompleteBtn;
	
	/**
	 * Only the most recently shown popup is held here, so its buttons can dismiss it; each
	 * showPopWindow call replaces it.
	 */
	private PopupWindow mPopupWindow;
	
	/**
	 * Static so the static mHandler and initData can reach it. It is null until the in-progress
	 * list is first shown and is replaced on each switch to it.
	 */
	private static DownloadAdapter mAdapter;
	
	/**
	 * Rebuilt on each switch to the finished list; the delete button in showPopWindow(Infos)
	 * notifies it after removing a file.
	 */
	private CompleteAdapter mCompleteAdapter;
	//右边下载完的列表
	private ListView mRightList;
	//左边下载中的列表
	private ListView mLeftList;
	
	/**
	 * Constant.DOWNLOADING or Constant.COMPLETE. onRetainNonConfigurationInstance carries it
	 * across recreation.
	 */
	private int mCurrentState = Constant.DOWNLOADING;
	
	/**
	 * 由下载器发送相关消息至此进行界面的同步
	 */
	public static Handler mHandler = new Handler() {
		// Redraws the in-progress adapter if one has been created yet, or passes the URL in
		// msg.obj to initData for ACTION_COMPLETE; any other code is ignored.
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_ADD:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case ACTION_REFRESH:
				// 刷新下载中列表的界面
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case ACTION_COMPLETE:
				// 更新下载界面
				initData(msg.obj.toString());
				break;
			}
		};
	};

	/**
	 * Restores the list that was visible before a configuration change from the Bundle built in
	 * onRetainNonConfigurationInstance, defaulting to the in-progress list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		// Must run before updateUI, which uses the lists and buttons looked up here.
		init();
		/*==================for native reload===================*/
		if (getLastNonConfigurationInstance() != null) {
			int pos = ((Bundle) getLastNonConfigurationInstance())
					.getInt("state", Constant.DOWNLOADING);
			updateUI(pos);
		} else {
			updateUI(Constant.DOWNLOADING);	
		}
	}

	private void init() {
		mLeftList = (ListView) findViewById(R.id.download_list);
		mRightList = (ListView) findViewById(R.id.complete_list);
		mDownloadBtn = (Button) findViewById(R.id.downloading);
		// Each tab button only calls updateUI with its own state.
		mDownloadBtn.setOnClickListener(new View.OnClickListener() { // 下载
					public void onClick(View v) {
						updateUI(Constant.DOWNLOADING);
					}
				});
		mCompleteBtn = (Button) findViewById(R.id.download_complete);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() { // 完成下载
					public void onClick(View v) {
						updateUI(Constant.COMPLETE);
					}
				});
		}
	
	/**
	 * Only the visible tab is kept; the downloads themselves live in static fields and survive
	 * recreation without being retained here.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() { // for save cur state
		Bundle bundle = new Bundle();
		bundle.putInt("state", mCurrentState);
		return bundle;
	}
	/**
	 * 更新界面UI
	 * @param state
	 *            界面状态
	 */
	protected void updateUI(int state){
		// A state other than DOWNLOADING or COMPLETE leaves the screen unchanged.
		switch (state) {
		case Constant.DOWNLOADING:
			// 刷新下载中列表的界面
			mCurrentState = Constant.DOWNLOADING;
			mRightList.setVisibility(View.GONE);
			mLeftList.setVisibility(View.VISIBLE);
			// Listeners are reattached on every switch to this list. position indexes mDownloaders
			// directly, so the list and the adapter must hold the same order.
			mLeftList.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
							// A running download is paused. Otherwise download() resumes it unless
							// it is already running, and in either case a refresh is queued so the
							// row's icon and progress change.
							if(mDownloaders.get(position).isDownloading())
								mDownloaders.get(position).pause();
							else{
								Downloader d = mDownloaders.get(position);
								if(d == null){
									d = new Downloader(MainActivity.CONTEXT, 
											mDownloaders.get(position).getImageUrl(), 
											mDownloaders.get(position).getTitle(), 
											mDownloaders.get(position).getUrl(), 
											mHandler);
								}
								if(d.isDownloading())
									return;
								d.download();
							}
							// Queues the redraw on mHandler instead of notifying the adapter in
							// place.
							mHandler.sendEmptyMessage(ACTION_REFRESH);
						}
				});
			mLeftList.setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Returning true consumes the long press, so the ordinary item click
							// does not also fire.
							showPopWindow(mDownloaders.get(position).getUrl());
							return true;
						}
				});
			mDownloadBtn.setBackgroundResource(R.drawable.downloading_select);
			mCompleteBtn.setBackgroundResource(R.drawable.download_complete_normal);
			// The new adapter is put in the static field so that mHandler and initData notify the
			// adapter now attached.
			mAdapter = new DownloadAdapter();
			mLeftList.setAdapter(mAdapter);
			// The empty list is still shown; the toast only tells the user there is nothing
			// downloading.
			if(mDownloaders != null && mDownloaders.size() == 0){
				HttpUtil.showToast(
						getApplicationContext(), 
						getResources().getString(R.string.downloading_empty_msg));
			}
			break;
		case Constant.COMPLETE:
			// 更新下载界面
			mCurrentState = Constant.COMPLETE;
			mLeftList.setVisibility(View.GONE);
			mRightList.setVisibility(View.VISIBLE);
			mRightList.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes HttpUtil.mDownloadList, the same list
							// CompleteAdapter draws from.
							showPopWindow(HttpUtil.mDownloadList.get(position));
						}
				});
			mDownloadBtn.setBackgroundResource(R.drawable.downloading_normal);
			mCompleteBtn.setBackgroundResource(R.drawable.download_complete_select);
			// Called before CompleteAdapter is attached; both the adapter and the click listener
			// read HttpUtil.mDownloadList by position.
			HttpUtil.getDownloadFiles();
			mCompleteAdapter = new CompleteAdapter();
			mRightList.setAdapter(mCompleteAdapter);
			if(HttpUtil.mDownloadList != null && HttpUtil.mDownloadList.size() == 0){
				HttpUtil.showToast(
						getApplicationContext(), 
						getResources().getString(R.string.downloaded_empty_msg));
			}
			break;
		}
	}

	/**
	 * 当下载完成后更新界面相关UI
	 */
	public static void initData(String url) {
		// 刷新目录列表的UI
		if(url != null){
			// The saved name joins the last two URL path segments with no separator. For example,
			// .../a/b.mp4 becomes /mnt/sdcard/daltevo/video/ab.mp4. A URL with no '/' makes len -
			// 2 negative and throws.
			String[] str = url.split("/");
			int len = str.length;
			String filename = "/mnt/sdcard/daltevo/video/" + str[len - 2] + str[len - 1];
			// 将文件名后面的临时文件.tmp去除
			File file = new File(filename + ".tmp");
			// Removing the .tmp suffix gives the file the same name that the play button builds
			// from the URL.
			file.renameTo(new File(filename));
			// 从下载的缓存中移除该下载
			if (mLoaders.containsKey(url)) {
				// Removes the finished URL's cached download path.
				mLoaders.remove(url);
			}
			//从下载链表中移除
			// Every downloader that reports completion is removed, not only the one for url, and
			// each deletes its own record. The index stays put after a removal.
			for (int i = 0; i < mDownloaders.size(); i++) {
				if (mDownloaders.get(i).getIsCompelet()) {
					mDownloaders.get(i).delete(mDownloaders.get(i).getUrl());
					mDownloaders.remove(i--);
				}
			}
		}
		// The in-progress list is redrawn even when url is null.
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	/**
	 * 暂停所有下载器
	 */
	public static void onPauseDownload() {
		// Pauses each downloader but leaves it in mDownloaders; the exit dialog calls this before
		// finishing.
		if (mDownloaders.size() > 0) {
			for(int index = 0; index < mDownloaders.size(); index++){
				mDownloaders.get(index).pause();
			}
		}
	}
	/**
	 * 显示控制下载文件弹出框
	 * 
	 * @param url
	 *            控制文件对应的下载地址
	 */
	private void showPopWindow(final String url) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.download_manager_layout, null, true);
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Width is three quarters of the shorter screen side, or a fixed 400 px when that side is
		// 480 or less. For example, 720x1280 gives 540 and 480x800 gives 400.
		width = width > height ? height : width;
		if (width > 480) {
			width = width * 3 / 4;
		} else {
			width = 400;
		}
		// The popup is focusable and gets a background drawable so that it can be dismissed by
		// touching outside it.
		mPopupWindow = new PopupWindow(viewGroup, width, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		mPopupWindow.update();
		Button button = (Button) viewGroup.findViewById(R.id.cancel_download_btn);
		button.setText("取消下载");
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mDownloaders != null) {
					// Each downloader whose URL matches is paused and removed and its mLoaders
					// entry dropped, and a redraw is queued for each removal.
					for( int i = 0; i < mDownloaders.size(); i++){
						if(mDownloaders.get(i).getUrl().equals(url)){
							mDownloaders.get(i).pause();
							mLoaders.remove(url);
							mDownloaders.remove(i);
							mHandler.sendEmptyMessage(ACTION_REFRESH);
						}
					}
				}
			}
		});
		Button button2 = (Button) viewGroup
				.findViewById(R.id.cancel_window_btn);
		// Closes the popup and leaves the download as it was.
		button2.setText("以后再说");
		button2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The exit confirmation, shown from onBackPressed.
		case Constant.DIALOG_EXIT_ID:
			CustomDialog.Builder exit = new CustomDialog.Builder(this);
			exit.setTitle(R.string.msg_notice_title)
					.setMessage(R.string.exit_dialog_title)
					.setPositiveButton(R.string.exit_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Downloads are paused before the activity closes and stay in
									// the static list.
									onPauseDownload();
									DownloadActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.intro_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
			dialog = exit.create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; the exit dialog from onCreateDialog decides.
		showDialog(Constant.DIALOG_EXIT_ID);
	}
	
	/**
	 * 下载中列表，该列表一直显示下载中文件，包括等待下载文件
	 *
	 */
	private class DownloadAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public DownloadAdapter() {
			mInflater = (LayoutInflater) DownloadActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the static list at draw time, so any change to mDownloaders appears on the
			// next notifyDataSetChanged.
			return mDownloaders.size();
		}

		@Override
		public Object getItem(int position) {
			return mDownloaders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when a download is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row caches its views in a Holder tag and a recycled row reuses them, so every
			// field below must be set again on each call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.download_list_item, null);
				holder = new Holder();
				holder.top = (RelativeLayout) convertView.findViewById(R.id.download_item_top_layout);
				holder.title = (TextView) convertView.findViewById(R.id.download_title);
				holder.progress = (TextView) convertView.findViewById(R.id.download_progress);
				holder.bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				holder.control = (ImageView) convertView.findViewById(R.id.download_control);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.title.setText(mDownloaders.get(position).getTitle());
			holder.progress.setText(mDownloaders.get(position).showProgress());
			// Max and progress both come from the same downloader, so the bar fills as its
			// complete size approaches its file size.
			holder.bar.setMax(mDownloaders.get(position).getFileSize());
			holder.bar.setProgress(mDownloaders.get(position).getCompleteSize());
			// The control icon shows whether this download is running or paused.
			if (mDownloaders.get(position).isDownloading()) {// 如果正在下载
				holder.control.setBackgroundResource(R.drawable.downloading_icon);
			} else {
				holder.control.setBackgroundResource(R.drawable.download_pause);
			}
			return convertView;
		}
	}

	private class CompleteAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public CompleteAdapter() {
			mInflater = (LayoutInflater) DownloadActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Read live from HttpUtil, so HttpUtil.getDownloadFiles must run before this adapter
			// is notified.
			return HttpUtil.mDownloadList.size();
		}

		@Override
		public Object getItem(int position) {
			return HttpUtil.mDownloadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.course_list_item, null);
				holder = new CourseHolder();
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.course_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.course_image);
				holder.title = (TextView) convertView.findViewById(R.id.course_title);
				holder.time = (TextView) convertView.findViewById(R.id.course_length);
				holder.date = (TextView) convertView.findViewById(R.id.course_date);
				convertView.setTag(holder);
			} else {
				holder = (CourseHolder) convertView.getTag();
			}
			Infos infos = HttpUtil.mDownloadList.get(position);
			// The thumbnail is looked up in the image cache by the last path segment of the image
			// URL. If that file is absent, the ImageView is cleared of a recycled row's picture.
			String str = "/mnt/sdcard/daltevo/image_cache/" + Uri.parse(infos.getImgUrl()).getLastPathSegment();
			File image = new File(str);
			if(image.exists())
				holder.image.setImageURI(Uri.parse(str));
			else
				holder.image.setImageDrawable(null);
			holder.title.setText(infos.getTitle());
			// The course layout's length and date fields are hidden, so a finished file shows only
			// its thumbnail and title.
			holder.time.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
			return convertView;
		}
		
	}
	
	/**
	 * Uses the same sizing as the cancel popup, with play, delete and cancel buttons for one
	 * finished file.
	 */
	private void showPopWindow(final Infos info) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.intro_pop_layout, null, true);
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		width = width > height ? height : width;
		if (width > 480) {
			width = width * 3 / 4;
		} else {
			width = 400;
		}
		mPopupWindow = new PopupWindow(viewGroup, width, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		mPopupWindow.update();
		Button play = (Button) viewGroup.findViewById(R.id.play_btn);
		play.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Rebuilds the saved name from the last two URL segments the same way initData
				// does, for example .../c7/x.mp4 gives c7x.mp4, and opens the player only if
				// HttpUtil.isDownloaded accepts that name.
				String[] urls = info.getStrUrl().split("/");
				int len = urls.length;
				String str = urls[len - 2] + urls[len - 1];
				if(HttpUtil.isDownloaded(str)){
					Intent intent = new Intent();
					intent.putExtra("autoplay", false);
			        intent.putExtra("filename", "/mnt/sdcard/daltevo/video/" + str);
			        intent.putExtra("index", -1);
			        intent.putExtra("connect", -1);
			        intent.setClass(DownloadActivity.this, VideoPlayer.class);
			        startActivity(intent);
				}
				else{
					HttpUtil.showToast(getApplicationContext(), "下载文件丢失！");
				}
			}
			
		});
		Button download = (Button) viewGroup.findViewById(R.id.download_btn);
		// The layout's download button is relabelled as delete for finished files.
		download.setText("删除");
		download.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				String[] urls = info.getStrUrl().split("/");
				String filePath = "/mnt/sdcard/daltevo/video/" + urls[urls.length - 2] + urls[urls.length - 1];
				File file = new File(filePath);
				// On success, HttpUtil's list is refreshed and the finished list redrawn. On
				// failure only an error is logged, and the popup closes either way.
				if (file.delete()) {
					HttpUtil.getDownloadFiles();
					mCompleteAdapter.notifyDataSetChanged();
				} else {
					Log.e("ERROR", "Delete file error!");
				}
				mPopupWindow.dismiss();
			}
			
		});
		Button cancel = (Button) viewGroup.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
			
		});
	}
}
