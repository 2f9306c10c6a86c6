/*
 * Keeps download progress in the download_info SQLite table, with one row per download URL holding
 * the total file size and the bytes completed. The database handle is static and is opened by the
 * first instance, so every later Utils shares it. Reads go straight through isExitInfos and
 * getInfos. Writes go through action, which is synchronized on this instance and passes an ACTION_
 * code to the private insert, update, size-update or delete helper.
 */
package com.daltevo.edu.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Utils {
	
	/**
	 * Codes read by action; any other value falls to the default branch and writes nothing.
	 */
	static final int ACTION_INSERT = 0x1;
	static final int ACTION_UPDATE = 0x2;
	static final int ACTION_DELETE = 0x3;
	static final int ACTION_UPDATE_FILESIZE = 0x4;
	
	private static DBHelper mDBHelper;
	private static SQLiteDatabase mSqLiteDatabase;
	
	public Utils(Context context){
		// Only the first construction opens the database; later instances keep the static handle,
		// so the context given to them is not used.
		if(mSqLiteDatabase==null){
			mDBHelper = new DBHelper(context);
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
	}	
	
	/*
	 * 获取当前所要下载的文件的大小
	 * If the file is exit, return this file size
	 * else, return -1
	 */
	public int isExitInfos(String urlPath){
		int flag = -1;
		
		String sql = "select file_size from download_info where download_url = ?"; 
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{urlPath});
		
		if(cursor.moveToFirst()){
			// Returns the stored file_size. Downloader.getInfo reads -1 as no row, 0 as a row
			// whose size is still unknown, and anything else as a row ready to resume.
			flag = cursor.getInt(0);
		}
		cursor.close();
		return flag;
	}
	
	private void saveInfos(String urlPath, int filesize, int completesize){
		String sql = "insert into download_info(download_url, file_size, complete_size) values (?,?,?)";
		Object[] bindArgs={urlPath, filesize, completesize};
		mSqLiteDatabase.execSQL(sql, bindArgs);
	}
	
	public Info getInfos(String urlPath){
		Info info = null;
		String sql = "select download_url, file_size, complete_size from download_info where download_url=?";
		Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[]{urlPath});
		// If several rows share the URL, the last one read wins; with no row, null is returned.
		while(cursor.moveToNext()){
			info = new Info(cursor.getString(0), cursor.getInt(1), cursor.getInt(2));
		}
		cursor.close();
		return info;
	}

	private void updateInfos(int completesize, String urlPath){
		String sql = "update download_info set complete_size=? where download_url=?";
		Object[] bindArgs = {completesize, urlPath};
		mSqLiteDatabase.execSQL(sql, bindArgs);
	}
	
	private void delete(String urlPath){
		String sql = "delete from download_info where download_url = ?";
		mSqLiteDatabase.execSQL(sql, new String[]{urlPath});
	}
	
	//Ensure the above method is called in a synchronized way
	public synchronized void action(int action, int fileSize, int completeSize, String urlPath){
		// Unknown codes do nothing.
		switch(action){
			case ACTION_INSERT:
				saveInfos(urlPath, fileSize, completeSize);
				break;
			case ACTION_UPDATE:
				updateInfos(completeSize, urlPath);
				break;
			case ACTION_DELETE:
				delete(urlPath);
				break;
			case ACTION_UPDATE_FILESIZE:
				updateFileSize(fileSize, urlPath);
				break;
			default:
				break;
		}
	}

	private void updateFileSize(int fileSize, String urlPath) {
		String sql = "update download_info set file_size=? where download_url=?";
		Object[] bindArgs = {fileSize, urlPath};
		mSqLiteDatabase.execSQL(sql, bindArgs);
	}
}
