/*
 * Runs the startup screen: it checks network and storage, may offer an app update, then refreshes
 * course lists saved on external storage before it opens MainActivity. onCreate sets mType through
 * isConnect, creates the storage folders and picks a path. With no connection, a notice opens the
 * app only if a saved main list exists. On mobile data the user is asked before loading; on Wi‑Fi
 * the server version is compared first and either NewVersionTask or loading() runs. Loader calls
 * init in the background, and init rewrites main.dat and the per-type files when the server's
 * publictime is newer than the one kept in Preferences.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.CourseGroup;
import com.daltevo.edu.util.CustomDialog;
import com.daltevo.edu.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	
	private static final String BASE_URL = "http://in.eduapp.example/index.php?";
	private static final String	URL  = "http://in.eduapp.example/index.php?r=mobile/GetVerion"; 
	private static final String BASE_PATH = "/mnt/sdcard/daltevo/";
	private static final String TYPE_PATH = "/mnt/sdcard/daltevo/type/";	
	
	private String D_LOG = "StartActivity";
	private ProgressDialog mProgressDialog;  
	
	/**
	 * Connection class set by isConnect: 1 for Wi‑Fi, 0 for mobile, and -1 by default, on error,
	 * or for any other connection type; onCreate branches on these three values.
	 */
	public int mType = -1;
	
	/**
	 * Filled by init from the main list and then handed to initUnit; init sets it to null when the
	 * list is empty or cannot be parsed, so the per-type download is skipped.
	 */
	private List<CourseGroup> mGroup = new ArrayList<CourseGroup>();
	private Loader mLoader;	
	private Handler mHandler = new Handler();
	
	private Preferences mPreferences;
	
	protected NewVersionTask mNewVersionTask;
	/**
	 * Set by getNewVersion as a side effect of the version check; while it stays empty, the update
	 * button starts no download.
	 */
	private String mNewVersionUrl = "";
	
	private PowerManager.WakeLock wakeLock; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.start_layout);

        mPreferences = new Preferences(this);
        // Must run before the branch below, because it is the only place that sets mType.
        isConnect();

        // The folders and every cached file live on external storage, so without mounted storage
        // only the notice that closes the app is shown.
        if (checkSDCard()){
	        createFloder(BASE_PATH + "video/");
			createFloder(BASE_PATH + "QA/");
			createFloder(BASE_PATH + "image_cache/");
			createFloder(BASE_PATH + "type/");
			
			//  show dialog
			if (mType == -1) {
				showDialog(Constant.DIALOG_WIFI_ID);
			} else if (mType == 1) {
				// The version request runs synchronously here, and it also fills mNewVersionUrl,
				// which the dialog's update button reads.
				if (isHaveNewVersion()) {
					showNewVersionDialog();
				} else {
					loading(); 			//  start loading data
				}
			} else {
				showDialog(Constant.DIALOG_MOBILE_CONNECT);
			}
        } else {
        	showDialog(Constant.DIALOG_NO_SDCARD);
        }
     
	}
	
	
	private boolean isHaveNewVersion() {
		String newVersion = getNewVersion();
		String currVersion = getLocalVersion();
		
		System.out.println("NewVersion::"+newVersion);
		return isNewVer(currVersion, newVersion);
	}
	
	
	/**
	 * Compares the versions part by part, left to right, and stops at the first part that differs.
	 * For current 1.2.9 and new 1.3: 1 equals 1, then 3 > 2, so it is newer. For current 1.3.1 and
	 * new 1.3 the loop ends without a difference, because parts beyond the new version's length
	 * are never read, so the result is false.
	 */
	private boolean isNewVer(String currVer, String newVer) {
		String[] strCurr = currVer.split("\\.");
		String[] strNew = newVer.split("\\.");		
		boolean isNew = false;
		
		try {
			for (int i = 0; i < strNew.length; i++) {
				int newPart = Integer.parseInt(strNew[i]);
				// A part that the current version lacks counts as 0, so 1.0.1 is newer than 1.0.
				int currPart = strCurr.length > i ? Integer.parseInt(strCurr[i]) : 0;
				if (newPart > currPart) {
					isNew = true;
					break;
				} else if (newPart < currPart) {
					break;
				}
			}	
		} catch (NumberFormatException e) {
			// No version from the server (unreachable, or not a number): no update is offered.
			e.printStackTrace();
		}
		
		return isNew;
	}
	
	private void showNewVersionDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("更新提示").setMessage("发现有新版本，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
						
						// With no URL from the server, the dialog just closes and neither the
						// download nor loading() starts.
						if (!TextUtils.equals(mNewVersionUrl, "")) {
							mNewVersionTask = new NewVersionTask();
							mNewVersionTask.execute(mNewVersionUrl);
							// Keeps the screen from sleeping during the download; the lock is
							// released in onDestroy, or in NewVersionTask.onPostExecute when no
							// update is installed.
							acquireWakeLock();
						}							
						dialog.dismiss();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {						
						dialog.dismiss();
						loading();
					}
				});
		CustomDialog alert = builder.create();
		alert.show();
	}
	
	private void acquireWakeLock() 
	{  
		// The null check keeps one lock at a time; releaseWakeLock sets the field back to null, so
		// a later call makes a new lock.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}
	}	
	
	private void releaseWakeLock()
	{
		// Releases only a lock that is still held, so calling this twice, or before any acquire,
		// does nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	
	@Override
	protected void onDestroy() {	
		releaseWakeLock();
		super.onDestroy();
	}
	
	/**
	 * Shares mProgressDialog with loading(); NewVersionTask.onPostExecute cancels whichever dialog
	 * the field holds at that moment.
	 */
	protected void showProgressDialog(){   
		mProgressDialog = new ProgressDialog(this);  
		mProgressDialog.setMessage("正在下载更新，请稍后...");
		mProgressDialog.show();  
		mProgressDialog.setCancelable(false);
	}  
	
	/**
	 * Returns "" if the package lookup fails; isNewVer then splits that into one empty part.
	 */
	private String getLocalVersion() {
		PackageManager manager = this.getPackageManager();
		String appVersion = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
			appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		return appVersion;
	}
	
	/**
	 * Sends an empty POST to the version endpoint and returns the "ver" field, or "" for a non-200
	 * status or any error. getString throws when a key is missing, so the null checks never fail.
	 * If "ver" exists but "url" does not, the version is returned and mNewVersionUrl stays empty.
	 */
	private String getNewVersion() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);	
		String appVersion = "";
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = new JSONObject(result);				
				
				if (jsonObject.getString("ver") != null) {
					appVersion = jsonObject.getString("ver");				
				}
				
				if (jsonObject.getString("url") != null) {
					mNewVersionUrl = jsonObject.getString("url");
					
				}			
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		return appVersion;
	}
	
	/**
	 * The dialog is cancelled in Loader.onPostExecute once init has finished, which is why it is
	 * not cancelable here.
	 */
	private void loading() {
		mProgressDialog = new ProgressDialog(this);  
		mProgressDialog.setMessage("数据加载中，请稍后...");
		mProgressDialog.show();  
		mProgressDialog.setCancelable(false);
		mLoader = new Loader();
		mLoader.execute();
	}
	
	/**
	 * Waits 1000 ms, opens MainActivity and finishes, so Back from the main screen does not come
	 * back to this one.
	 */
	private void startApp() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();				
			}
		}, 1000);
	}
	
  /**
   * main.dat exists only after an earlier init saved the main list; it decides whether the app can
   * open offline.
   */
  private boolean isExitInfos(){
	  	File file = new File(BASE_PATH + "main.dat");
	  	return file.exists();
  }
  
  /**
   * 创建文件夹
   */

  private void createFloder(String path){
  	// Splits the path on "/" and joins the tokens one at a time into a growing prefix, calling
  	// mkdirs on each prefix that does not exist yet.
  	StringTokenizer st = new StringTokenizer(path, "/");
  	String path1 = st.nextToken() + "/";
  	String path2 = path1;
  	while (st.hasMoreTokens()) {		
  		path1 = st.nextToken() + "/";
  		path2 += path1;
  		File inbox = new File(path2);
  		if (!inbox.exists()) {
  			inbox.mkdirs();
  		}
  	}
   }
  
	/**
	 * Runs on Loader's background thread. Its network calls block, and the results are written
	 * straight to files.
	 */
	protected void init() {
		String mainPath = BASE_PATH + "main.dat"; 
 	
		JSONObject json = new JSONObject();
	
		try {
			json.put("r", "mobile/GetVideoTypes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 	
		 String result = getJSONString(json);
		 
		if (result != null) {
			File main = new File(mainPath);
			// The first save does not store publictime in Preferences, so the stored time changes
			// only when a later run finds a newer list.
			if (!main.exists()) {	
				//  first time load app
				saveContents(result, mainPath);				
			} else {
				Log.i(D_LOG, "check update!");
				int publictime = getPublicTime(result);
				if (publictime > mPreferences.getMainTime()) {
					Log.i(D_LOG, "update main list!");
					main.delete();
					saveContents(result, mainPath);
					mPreferences.setMainTime(publictime);
				} 
			}	
					
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A JSON null reads back through getString as the text "null", which leaves mGroup
				// as it is; a missing "contents" key throws instead and sets mGroup to null.
				if (!jsonObject.getString("contents").equals("null")) {
					JSONArray jsonArray = jsonObject.getJSONArray("contents");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							CourseGroup group = new CourseGroup();
							group.setID(item.getInt("id"));
							group.setName(item.getString("name"));
							group.setSortId(item.getInt("sort"));
							mGroup.add(group);
						}
					} else {
						mGroup = null;
					}
				} 
			} catch (JSONException e) {
				mGroup = null;
			}			
					
			if (mGroup != null) {
				Log.i(D_LOG, "check update!");
				initUnit(mGroup);
			} else {
				Log.e(D_LOG, "gruop list is empty or some other Exception!");
			}
		}
				
	}

	

	/**
	 * For each group, fetches its video info, saves it as type<id>.tmp, and stores its publictime
	 * under the group's name. A null response ends the loop, so later groups are not refreshed on
	 * this run.
	 */
	private void initUnit(List<CourseGroup> group) {
		for (int i = 0; i < group.size(); i++) {
			int id = group.get(i).getID();
			String name = group.get(i).getName();
			String path = TYPE_PATH + "type" + String.valueOf(id) + ".tmp";
			
			Log.i(D_LOG, path);
			
			JSONObject json = new JSONObject();
			
			try {
				json.put("r", "mobile/GetVideoInfo");
				json.put("type", id);				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
			String result = getJSONString(json);
			
			if (result == null) {
				break;
			}	
			
			File type = new File(path);
			if (!type.exists()) {
				//  first time load new app
				Log.i(D_LOG, "new file " + path);
				saveContents(result, path);
			} else {
				int publictime = getPublicTime(result);
				if (publictime > mPreferences.getType(name)) {
					Log.i(D_LOG, "update file " + path);
					type.delete();
					saveContents(result, path);
					mPreferences.setType(name, publictime);
				} 
			}					
		}
	}

  
  
 
   
 
  /**
   * Builds the dialogs that showDialog requests by id; each is non-cancelable, so only its buttons
   * can move the flow on.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
  	Dialog dialog = null;
  	switch (id) {
  	case Constant.DIALOG_WIFI_ID:
  		CustomDialog.Builder wBuilder = new CustomDialog.Builder(this);
  		wBuilder.setTitle(R.string.msg_notice_title).setMessage(R.string.msg_notice_no_content)
  			.setNegativeButton(R.string.msg_notice_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Offline, the app opens only with a cached main list; otherwise the activity
					// closes.
					if (isExitInfos()) {
						startApp();
					} else {
						finish();
					}					
				}
			});
  		dialog = wBuilder.create();
  		dialog.setCancelable(false);
  		break;
  	case Constant.DIALOG_MOBILE_CONNECT:
  		CustomDialog.Builder mobile = new CustomDialog.Builder(this);
  		mobile.setTitle(R.string.msg_notice_title).setMessage(R.string.msg_notice_mobile_content)
  			.setPositiveButton(R.string.msg_notice_ok_1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The user agreed to use mobile data, so the version check is skipped and
					// loading starts at once.
					loading();									
				}
			})
			.setNegativeButton(R.string.msg_notice_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();				
				}
			});
  		dialog = mobile.create();
  		dialog.setCancelable(false);
  		break;
  	case Constant.DIALOG_NO_SDCARD:
  		CustomDialog.Builder noSDcard = new CustomDialog.Builder(this);
  		noSDcard.setTitle(R.string.msg_notice_title).setMessage(R.string.msg_no_srcard)
  			.setNegativeButton(R.string.msg_notice_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();				
				}
			});
  		dialog = noSDcard.create();
  		dialog.setCancelable(false);
  		break;
  	default:
  		break;
  	}
  	
  	return dialog;
  	
  }
  
  private boolean checkSDCard() {
	  String status = Environment.getExternalStorageState();
      if (status.equals(Environment.MEDIA_MOUNTED))
      	{
          return true;
  		  }
      else
      	return false;
      
  }
  
  /**
   * Left empty so that Back cannot leave the startup flow while dialogs or loading are in
   * progress.
   */
  @Override
  public void onBackPressed() {

  }
  
  /**
   * Every failure, including a null manager or no active network, leaves mType at -1.
   */
  private void isConnect() {
  	try {
  		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
  		if (manager != null) {
  			NetworkInfo network = manager.getActiveNetworkInfo();
  			if (network != null) {
  				if (network.isConnected() && network.getState() == NetworkInfo.State.CONNECTED) {
  					if (network.getType() ==  ConnectivityManager.TYPE_WIFI) {
  						mType = 1;						
  					} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
  						mType = 0;
  					}
  				}
  			}
  		}
  	} catch (Exception e) {
  		mType = -1;
  		e.printStackTrace();
  	}
  }
  
  /**
   * Overwrites the file with the platform's default encoding. Errors are only logged, so the file
   * may be missing or partial afterwards.
   */
  private void saveContents(String result, String path) {
  	try {
  		FileOutputStream fout = new FileOutputStream(path);
  		try {
  			byte[] bytes = result.getBytes();
  			fout.write(bytes);
  		} finally {
  			fout.close();
  		}
  	} catch (UnsupportedEncodingException e) {
  		e.printStackTrace();
  	} catch (ParseException e) {
  		e.printStackTrace();
  	} catch (IOException e) {
  		e.printStackTrace();
  	}
  }
  
  /**
   * Posts the JSON's keys as a form body to BASE_URL and returns the body decoded as UTF-8, or
   * null for a non-200 status or an I/O error. For {"r":"mobile/GetVideoInfo","type":3} the body
   * is r=mobile%2FGetVideoInfo&type=3, with pairs in the order keys() returns them.
   */
  static String getJSONString(JSONObject json) {
  	HttpClient httpclient = new DefaultHttpClient();
  	String jsonString = null;
  	
  	try {
  		
  		HttpPost httppost = new HttpPost(BASE_URL);
  		String strurl = jsonToString(json);
  		StringEntity se = new StringEntity(strurl, HTTP.UTF_8);
  		se.setContentType("application/x-www-form-urlencoded");
  		httppost.setEntity(se);
  		
  		HttpResponse httpResponse = httpclient.execute(httppost);
  		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
  			jsonString = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
  		} else {
  			jsonString = null;
  		}	
  	} catch (UnsupportedEncodingException e) {
  		e.printStackTrace();
  	} catch (ParseException e) {
  		e.printStackTrace();
  	} catch (IOException e) {
  		e.printStackTrace();
  	}
  	
  	return jsonString;
  }
  
  /**
   * A key whose value cannot be read or encoded is dropped; the trailing "&" is cut off, so
   * {"r":"x"} gives r=x and an empty object gives "".
   */
  private static String jsonToString(JSONObject json) {
  	String sret = "";
  	
  	@SuppressWarnings("rawtypes")
	Iterator iter = json.keys();
  	while(iter.hasNext()) {
  		String key = (String) iter.next();
  		try {
  			sret += key + "=" + URLEncoder.encode(json.getString(key), "UTF-8") + "&";
  		} catch (JSONException e) {
  			e.printStackTrace();
  		} catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  		}
  	}
  	
  	if (sret.length() > 0 && sret.endsWith("&")) {
  		sret = sret.substring(0, sret.length()-1);
  	}
  	return sret;
  }
  
  /**
   * Posts the call as getJSONString does and reads the code of the server's answer: 0 is success,
   * null means no answer.
   */
  static Integer getResult(JSONObject json) {
  	String result = getJSONString(json);
  	try {
  		// A response without an integer "result" field throws and is reported as null, the same as
  		// no response.
  		return result == null ? null : new JSONObject(result).getInt("result");
  	} catch (JSONException e) {
  		e.printStackTrace();
  		return null;
  	}
  }
  
  /**
   * Accepts the archive only if it parses, declares this app's package name, and has signatures
   * equal, in count and order, to those of the installed app.
   */
  private boolean isSignedAsThisApp(String apkPath) {
  	PackageManager pm = getPackageManager();
  	PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
  	if (archive == null || archive.signatures == null
  			|| !TextUtils.equals(archive.packageName, getPackageName())) {
  		return false;
  	}
  	try {
  		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
  		return installed.signatures != null && installed.signatures.length > 0
  				&& Arrays.equals(installed.signatures, archive.signatures);
  	} catch (NameNotFoundException e) {
  		e.printStackTrace();
  		return false;
  	}
  }
  
  /**
   * Returns 0 when the field is missing, null, or not a number; callers compare this against the
   * time stored in Preferences.
   */
  private int getPublicTime(String result) {
  	int server = 0;
  	try {
  		JSONObject jsonObject = new JSONObject(result);
  		if (!jsonObject.getString("publictime").equals("null")) {
  			server = jsonObject.getInt("publictime");
  		}
  	} catch (JSONException e) {
  		e.printStackTrace();
  		server = 0;
  		Log.e(D_LOG, "get publictime error!");
  	}
  	
  	return server;
  }

	/**
	 * Moves init off the UI thread; onPostExecute then runs back on the UI thread to close the
	 * dialog and continue.
	 */
	private class Loader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {	
			init();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is closed before startApp's one-second delay, so the progress dialog does
			// not stay on screen during the wait.
			mProgressDialog.cancel();  
			startApp();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * AsyncTask to loading new version apk
	 */
	 private class NewVersionTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				//  read the newest apk into the app's own files, where no other app can replace it
				//  after the signature check; the installer can read it there
				String apkPath = getFileStreamPath("zhongheedu.apk").getPath();
				File file = new File(apkPath);
				// Removes a copy left by an earlier run, so a failed download never leaves an
				// older file behind.
				if (file.exists()) {
					file.delete();
				}
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream is = httpResponse.getEntity().getContent();
						FileOutputStream fos = openFileOutput("zhongheedu.apk", MODE_WORLD_READABLE);
						byte[] buffer = new byte[4096];
						try {
							while (true) {
								int count = is.read(buffer);
								if (count == -1) {
									break;
								}
								fos.write(buffer, 0, count);
							}
						} finally {
							fos.close();
							is.close();
						}
						
						// Runs only after both streams are closed, so the signature is read from
						// the complete file; a mismatch deletes it.
						if (!isSignedAsThisApp(apkPath)) {
							new File(apkPath).delete();
							return false;
						}
						
						return true;
					}					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}	
				
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The task has already finished here, so cancel does nothing; clearing the field
				// lets a new update task be created later.
				mNewVersionTask.cancel(true);
				mNewVersionTask = null;
				
				mProgressDialog.cancel(); 
				// On success the installer is opened through ACTION_VIEW with the package-archive
				// MIME type and this screen closes; the wake lock is released in onDestroy.
				if (result) {
					File apkfile = getFileStreamPath("zhongheedu.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
					startActivity(intent);
					finish();
				} else {
					//  no update to install: go on with this version, as "以后再说" does
					releaseWakeLock();
					loading();
				}
				
			}
			 
		 }
}
