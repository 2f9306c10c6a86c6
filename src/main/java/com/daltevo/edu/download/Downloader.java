package com.daltevo.edu.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daltevo.edu.DownloadActivity;
import com.daltevo.edu.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Download thread run
 */
public class Downloader {
	
	static final String D_TAG = "Downloader";

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	
	private String mTitle;//标题
	private String mImageUrl;//图片的路径
	private String mUrl; //当前下载界面相关的下载地址 
	
	private String mSavePath;//保存路径
	private int mCompleteSize; //已经下载部分长度
	private int mFileSize;//文件的大小
	
	private volatile int mCurrentState = INIT;
	// The thread of the last download(). An older one stops after its chunk, and the new one waits for it.
	private volatile DownloadThread mThread;
	private Utils mUtils;
	private Handler mHandler;
	
	public Downloader(Context context, String imgUrl, String title, String url, Handler handler){
		mUrl = url;
		mTitle = title;
		String[] filePath = url.split("/");//获取视频文件的名字
		// The save name joins the last two URL path segments with no separator and adds ".tmp".
		// For example, ".../a/b.mp4" saves to "video/ab.mp4.tmp".
		mSavePath = "/mnt/sdcard/daltevo/video/" + filePath[filePath.length-2] + filePath[filePath.length-1] + ".tmp";
		mHandler = handler;
		mImageUrl = imgUrl;
		mUtils = new Utils(context);
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url){
		mUrl = url;
	}
	
	public int getCompleteSize() {
		return mCompleteSize;
	}

	private void setCompleteSize(int completeSize) {
		mCompleteSize = completeSize;
	}
	
	private void setFileSize(int fileSize) {
		mFileSize = fileSize;
	}
	
	/**
	 * Complete only when a positive size is known and every byte is counted, so a size of 0 or -1
	 * never reads as complete.
	 */
	public boolean getIsCompelet(){
		if(mFileSize > 0 && mCompleteSize == mFileSize){
			return true;
		}
		return false;
	}
	
	public int getFileSize() {
		// getContentLength gives -1 when the server sends no length, so callers see 0 instead.
		return mFileSize > 0 ? mFileSize :  0 ;
	}
	
	public String showProgress(){
		// Byte counts are shown in MiB with two decimals. For example, 5,242,880 of 10,485,760
		// bytes shows "5.00M/10.00M".
		float totalSize = getFileSize()/(1024.0f*1024);
		float completeSize = getCompleteSize()/(1024.0f*1024);
		return String.format("%.2fM/%.2fM", completeSize, totalSize);
	}
	
	public boolean isDownloading(){
		return mCurrentState == DOWNLOADING;
	}
	
	public void pause(){
		mCurrentState = PAUSE;
	}
	
	public void reset(){
		mCurrentState = INIT;
	}
	
	public void delete(String urlPath){
		mUtils.action(Utils.ACTION_DELETE, 0, 0, urlPath);
	}
	
	public Info getInfo(){
		Info info = null;
		// -1 means there is no row, so one is inserted. 0 means a row exists without a size, so it
		// is updated instead, which avoids a duplicate row for the URL.
		int isExit = mUtils.isExitInfos(mUrl);
		if(isExit == -1){
			init();
			info = new Info(mUrl, getFileSize(), 0);
			mUtils.action(Utils.ACTION_INSERT, getFileSize(), 0, mUrl);
		}else if(isExit==0){//没有实例化
			init();
			info = new Info(mUrl, getFileSize(), 0);
			mUtils.action(Utils.ACTION_UPDATE_FILESIZE, getFileSize(), 0, mUrl);
		}else{
			info = mUtils.getInfos(mUrl);
		}
		return info;
	}
	/**
	 * Reads the content length and sizes the save file to it, so the thread can seek to any resume
	 * offset. Failures are only printed.
	 */
	private void init(){
		try {
			URL url = new URL(mUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod("GET");
			
			int length = urlConnection.getContentLength();
			setFileSize(length);
			
			File file = new File(mSavePath);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, "rw");
				try {
					randomAccessFile.setLength(length);
				} finally {
					randomAccessFile.close();
					urlConnection.disconnect();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void download(){
		// Keeps a second thread from writing the same file while one is running.
		if(mCurrentState == DOWNLOADING){
			return;
		}
		if (mUtils == null)
		{
			//这里Utils的构造方法暂时写这样
			mUtils = new Utils(MainActivity.CONTEXT);
		}
		// The state is set before the thread starts, so an immediate second call returns early.
		mCurrentState = DOWNLOADING;
		mThread = new DownloadThread();
		mThread.start();		
	}
	
	public class DownloadThread extends Thread{
		// The thread of the download() before the one that creates this thread.
		private final Thread previous = mThread;
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		InputStream is = null;
		int code = 0;
		@Override
		public void run() {
			try {
				if (previous != null) {
					previous.join();
				}
			} catch (InterruptedException e) {
				return;
			}
			Info info = getInfo();
			
			// A zero length marks the download paused, but the request below still runs.
			int fileSize = info.getLength();
			if (fileSize == 0)
			{
				//文件长度为0，标记为暂停
				mCurrentState = PAUSE;
			}	
			else
			{
				setFileSize(fileSize);
			}
			int completeSize = info.getComplete();
			String urlStr = info.getUrl();
			
			try {
				URL url = new URL(urlStr);
				connection = (HttpURLConnection)url.openConnection();
				
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				
				int startPos = completeSize;
				// Resumes from the bytes already stored. For example, 4096 done of 10000 sends
				// "bytes=4096-10000".
				int endPos = fileSize;
				
				Log.e("MainActivity", "startPos = " + startPos + "-" + endPos);
				
				//set the Range of http to get
				connection.setRequestProperty("Range", "bytes=" + startPos + "-"+ endPos);
				
				code = connection.getResponseCode();
				
				// 206 is a partial response to the Range request, and a plain 200 is also taken.
				// Any other code pauses the download.
				if(code == 200 || code == 206){
					// A 200 ignores the Range and sends the whole file, so writing starts again at 0.
					if (code == 200) {
						startPos = 0;
						completeSize = 0;
					}
					randomAccessFile = new RandomAccessFile(mSavePath, "rw");
					// Writing starts at the resume point, so bytes already on disk are kept.
					randomAccessFile.seek(startPos);
					is = connection.getInputStream();
					byte[] buffer = new byte[1024*4];
					int len = 0;
					while((len = is.read(buffer)) != -1){
						randomAccessFile.write(buffer,0 ,len);
						
						// The count is saved after every buffer, so an interrupted download
						// resumes from the last chunk written.
						completeSize += len;
						setCompleteSize(completeSize);
						
						mUtils.action(Utils.ACTION_UPDATE, 0, completeSize, urlStr);
						
						//will have a lots of messagess in main thread message queue
						Message msg = mHandler.obtainMessage();
				
						// ACTION_COMPLETE carries the URL and marks the finish. ACTION_REFRESH is a
						// progress tick. Both are delivered one second late.
						if(completeSize==fileSize){
							msg.what = DownloadActivity.ACTION_COMPLETE;
							msg.obj = urlStr;
						}else{
							msg.what = DownloadActivity.ACTION_REFRESH;
						}
						mHandler.sendMessageDelayed(msg, 1000);
							
						// Pause is checked only after a chunk is written, so up to 4 KB more
						// arrive after pause(). A thread that a later download() replaced stops too.
						if (mCurrentState == PAUSE || mThread != this)
						{
							//暂停
							break;
						}
						else
						{
							continue;
						}
					}
					// A stream that ends short leaves the download paused, so download() can start it again.
					if (mThread == this && completeSize != fileSize) {
						mCurrentState = PAUSE;
					}
				}
				else
				{
					mCurrentState = PAUSE;
				}
			} catch (IOException e) {
				// Any I/O failure leaves the download paused, so download() can start it again.
				mCurrentState = PAUSE;
				e.printStackTrace();
			} finally
			{
				// Runs whether the loop finished, paused or failed.
				try {
					if (is != null)
					{
						is.close();
					}
					if (randomAccessFile !=null)
					{
						randomAccessFile.close();
					}
					
					if(connection != null){
						connection.disconnect();
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}		
}
