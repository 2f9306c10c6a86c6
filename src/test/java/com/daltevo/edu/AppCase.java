package com.daltevo.edu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltevo.edu.download.Downloader;
import com.daltevo.edu.download.Utils;

import eduserver.CourseServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as it runs on a device: the server replacement with the sample catalogue, a mounted
 * SD card, Wi-Fi. The real /mnt/sdcard/daltevo is set aside while the tests run and put back after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	static final File BASE = new File("/mnt/sdcard/daltevo");
	private static final File SAVED = new File("/mnt/sdcard/daltevo.saved-by-tests");

	protected CourseServer server;

	@BeforeClass
	public static void setAside() {
		if (BASE.exists()) {
			assertTrue(BASE.renameTo(SAVED));
		}
	}

	@AfterClass
	public static void putBack() throws IOException {
		delete(BASE);
		if (SAVED.exists()) {
			assertTrue(SAVED.renameTo(BASE));
		}
	}

	@Before
	public void startServer() throws Exception {
		delete(BASE);
		DownloadActivity.mDownloaders.clear();
		DownloadActivity.mLoaders.clear();
		// the app keeps its database open in a static field; each test has a new one
		Field db = Utils.class.getDeclaredField("mSqLiteDatabase");
		db.setAccessible(true);
		db.set(null, null);
		server = CourseServer.load(new File(System.getProperty("catalogue")));
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopServer() {
		DownloadActivity.onPauseDownload();
		server.stop();
	}

	static void delete(File dir) throws IOException {
		if (dir.exists()) {
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** The active network: a type of ConnectivityManager, or -1 for none. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (and its clock) until the condition holds, as the device would. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Starts the app on the current network and waits until it opens MainActivity. */
	static Activity startApp() throws Exception {
		final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(() -> start.isFinishing());
		return open(MainActivity.class);
	}

	/** Creates the next activity that the app started, which must be of the given class. */
	static <T extends Activity> T open(Class<T> type) {
		Intent intent = nextStarted();
		assertTrue(String.valueOf(intent), intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app, taps a group and a course on the course tab, and opens the course. */
	static IntroActivity openCourse(int group, int course) throws Exception {
		Activity task = ((TabActivity) startApp()).getLocalActivityManager().getCurrentActivity();
		tap((AdapterView<?>) task.findViewById(R.id.group_list), group);
		tap((AdapterView<?>) task.findViewById(R.id.course_list), course);
		return open(IntroActivity.class);
	}

	/** Runs what the main looper has due, layout passes included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The view of a list's row, once the list has been laid out. */
	static View row(AdapterView<?> list, int position) {
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** Clicks a button of the popup window that the app showed last. */
	static void clickPopup(int button) {
		popup().findViewById(button).performClick();
		idle();
	}

	static PopupWindow popupWindow() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static View popup() {
		return popupWindow().getContentView();
	}

	/** A download of a part that the server sends slowly, started and listed as IntroActivity does. */
	Downloader runningDownload(String part) {
		server.throttle = 50;
		Downloader downloader = new Downloader(MainActivity.CONTEXT, CourseServer.BASE_URL + "img/c11.png",
				part, CourseServer.BASE_URL + part, DownloadActivity.mHandler);
		downloader.download();
		DownloadActivity.mDownloaders.add(downloader);
		DownloadActivity.mLoaders.put(downloader.getUrl(), downloader.getUrl());
		DownloadActivity.mHandler.sendEmptyMessage(DownloadActivity.ACTION_ADD);
		return downloader;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of the latest CustomDialog: R.id.positiveButton or R.id.negativeButton. */
	static void clickDialog(int button) {
		assertTrue(latestDialog().isShowing());
		latestDialog().findViewById(button).performClick();
		idle();
	}

	static String dialogMessage() {
		return text(latestDialog().getWindow().getDecorView(), R.id.message);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean toasted(String text) {
		return ShadowToast.showedCustomToast(text, R.id.toast_msg);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static byte[] read(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}
