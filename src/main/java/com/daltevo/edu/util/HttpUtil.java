/*
 * Reads the catalog JSON cached under the sdcard base path and turns it into course groups,
 * courses and a list of downloaded videos, and also shows a shared toast. Each parser reads a
 * whole file through getContents and expects a top-level "contents" array. A missing, unreadable
 * or malformed file gives an empty result. getDownloadFiles fills the static mDownloadList instead
 * of returning a value, so callers read that list after the call.
 */
package com.daltevo.edu.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltevo.edu.R;
import com.daltevo.edu.download.Infos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static final String H_TAG = "HttpUtil";
	public static final String BASE_PATH = "/mnt/sdcard/daltevo/";
	public static final String VIDEO_PATH = BASE_PATH + "video/";

	public static final String IMAGE_PATH = BASE_PATH + "image_cache/";

	public static final String TYPE_PATH = BASE_PATH + "type/";

	public static final String QA_PATH = BASE_PATH + "QA/";

	public static final String PAR_KEY = "info";

	private static Toast gToast;

	public static List<Course> mTotalCourses = new ArrayList<Course>();
	public static List<Infos> mDownloadList = new ArrayList<Infos>();

	/**
	 * Accepts only names ending in .tmp; getDownloadFiles uses it to pick the cached category
	 * files in TYPE_PATH.
	 */
	private static FilenameFilter mFilenameFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {

			if (filename.endsWith(".tmp")) {
				return true;
			}

			return false;
		}
	};

	/**
	 * fileName is joined straight onto VIDEO_PATH, so it must already be the name the file was
	 * saved under.
	 */
	public static boolean isDownloaded(String fileName) {

		File file = new File(VIDEO_PATH + fileName);

		return file.exists();
	}

	// 视频分类文件夹
	public static List<CourseGroup> getVidoTypes() {
		List<CourseGroup> groups = new ArrayList<CourseGroup>();

		// main.dat holds the category list; if the file is missing, the result is an empty list.
		String fileStr = BASE_PATH + "main.dat";
		File file = new File(fileStr);
		if (!file.exists()) {
			groups.clear();
		} else {
			String str = getContents(fileStr);
			if (str != null) {

				try {
					JSONObject jsonObject = new JSONObject(str);
					// A JSON null in contents reads back as the string "null" through getString,
					// so the array parse is skipped and the list stays empty.
					if (!jsonObject.getString("contents").equals("null")) {
						JSONArray jsonArray = jsonObject.getJSONArray("contents");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								CourseGroup group = new CourseGroup();
								group.setID(json.getInt("id"));
								group.setName(json.getString("name"));
								group.setSortId(json.getInt("sort"));
								groups.add(group);
							}
						} else {
							groups.clear();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// One bad entry clears the whole list, including groups that were already
					// parsed.
					groups.clear();
				}
				// GComparator sorts ascending by the sort field, so sorts 3, 1, 2 come out as 1,
				// 2, 3.
				Collections.sort(groups, new GComparator());
			} else {
				groups.clear();
			}
		}
		return groups;
	}

	// 获取rootpath目录下相关的文件内容
	private static String getContents(String rootPath) {
		String str = null;
		try {
			FileInputStream fin = new FileInputStream(rootPath);
			// The length comes from available() and the file is read in one call; any exception,
			// including a missing file, gives null.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			str = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			str = null;
		}
		return str;
	}

	// 视频的主页面数据
	public static List<Course> getVidoInfo(int typeID) {
		List<Course> courses = new ArrayList<Course>();
		// Category 5 maps to TYPE_PATH + "type5.tmp", one of the .tmp files that getDownloadFiles
		// scans.
		String dir = TYPE_PATH + "type" + String.valueOf(typeID) + ".tmp";

		File file = new File(dir);
		if (!file.exists()) {
			courses.clear();
		} else {
			String str = getContents(dir);
			// An unreadable file gives no courses.
			if (str == null)
				return courses;

			try {
				JSONObject jsonObject = new JSONObject(str);
				if (!jsonObject.getString("contents").equals("null")) {
					JSONArray array = jsonObject.getJSONArray("contents");

					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							Course course = new Course();
							course.setID(json.getInt("id"));
							course.setTitle(json.getString("title"));
							course.setIntro(json.getString("intro"));
							course.setUrl(json.getString("picurl"));
							course.setStr(json.getJSONArray("videourl"));
							course.setTeacName(json.getString("teacher"));
							// publictime is in epoch seconds; Course turns it into a date string.
							course.setPublicTime(json.getLong("publictime"));

							courses.add(course);
						}
					} else {
						Log.i(H_TAG, "json contents is empty!");
						courses.clear();
					}
				}
			} catch (JSONException e) {
				Log.e(H_TAG, "json error!");
				// One malformed course, such as one missing a key, clears every course parsed
				// before it.
				courses.clear();
			}
		}
		return courses;
	}

	public static void getDownloadFiles() {
		// Cleared first, so each call rebuilds the list from disk instead of appending to it.
		mDownloadList.clear();
		File file = new File(TYPE_PATH);

		if (file.exists()) {
			File[] files = file.listFiles(mFilenameFilter);

			for (int k = 0; k < files.length; k++) {
				Log.i(H_TAG, files[k].getName());
				String str = getContents(TYPE_PATH + files[k].getName());
				// An unreadable file adds nothing.
				if (str == null)
					continue;

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);

					if (!jsonObject.getString("contents").equals("null")) {
						JSONArray array = jsonObject.getJSONArray("contents");

						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							for (int j = 0; j < json.getJSONArray("videourl")
									.length(); j++) {
								String[] videoFilePath = json
										.getJSONArray("videourl").getString(j)
										.split("/");

								// Joins the last two URL segments, so .../a/b.mp4 gives
								// video/ab.mp4. This is Downloader's save path without its .tmp
								// suffix, so a file that exists only as .tmp is not listed.
								String videoFile = BASE_PATH + "video/"
										+ videoFilePath[videoFilePath.length - 2]
										+ videoFilePath[videoFilePath.length - 1];
								File currentFile = new File(videoFile);

								if (currentFile.exists()) {
									// j, the video's position in the course's videourl array, is
									// passed along with the course id, title, picture URL and
									// video URL.
									Infos infos = new Infos(json.getInt("id"), j,
											json.getString("title"),
											json.getString("picurl"), json
													.getJSONArray("videourl")
													.getString(j));

									mDownloadList.add(infos);
								}
							}
						}
					}
				} catch (JSONException e) {
					// The error stops parsing of this file, but videos already added from it stay
					// in the list and the loop moves on to the next file.
					e.printStackTrace();
				}
			}
		}
	}

	public static void showToast(Context context, String msg) {
		View v;
		// Only the first call creates the Toast; every call inflates a fresh view holding its
		// message, so one Toast object is reused for all messages.
		if (gToast == null) {
			gToast = new Toast(context);
			v = LayoutInflater.from(context).inflate(R.layout.toast, null);

			TextView textView = (TextView) v.findViewById(R.id.toast_msg);
			textView.setText(msg);

			// Centered horizontally, with the y offset moving it 100 pixels down from the middle.
			gToast.setGravity(Gravity.CENTER, 0, 100);
			gToast.setView(v);
			gToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.toast, null);

			TextView textView = (TextView) v.findViewById(R.id.toast_msg);
			textView.setText(msg);

			gToast.setGravity(Gravity.CENTER, 0, 100);
			gToast.setView(v);
			gToast.setDuration(Toast.LENGTH_SHORT);
		}

		gToast.show();
	}
}
