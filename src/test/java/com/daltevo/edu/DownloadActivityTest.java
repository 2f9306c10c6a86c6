/*
 * Robolectric tests of downloading against the CourseServer replacement: a part is written to a
 * .tmp file, renamed when complete and moved to the finished list; pausing and resuming sends a
 * Range from the stored offset; a server that ignores Range still yields the exact file; a pause
 * followed at once by a download leaves one writer. Other tests cover the download tab's
 * long-press popup, playing and deleting finished parts, and the chosen list surviving recreation.
 * The static mDownloaders and mLoaders are shared with the app and cleared by AppCase before each
 * test.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetra.player.VideoPlayer;
import com.daltevo.edu.download.Downloader;
import com.daltevo.edu.download.Utils;
import com.daltevo.edu.util.HttpUtil;

import eduserver.CourseServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DownloadActivityTest extends AppCase {

	/**
	 * Server path of the first part of the course in group 1; the app saves it as video/c1101.mp4
	 * under BASE.
	 */
	private static final String PART = "video/c11/01.mp4";

	/**
	 * Relies on startApp having run, since MainActivity.CONTEXT must be the live TabActivity.
	 */
	private static Activity downloadTab() {
		TabActivity main = (TabActivity) MainActivity.CONTEXT;
		main.findViewById(R.id.tab_download).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The background's source drawable tells the downloading icon from the paused one.
	 */
	private static int icon(View row) {
		return shadowOf(row.findViewById(R.id.download_control).getBackground()).getCreatedFromResId();
	}

	/**
	 * Calls the long-click listener directly with the laid-out row, as the list itself would pass
	 * it.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	/**
	 * Opens course 0 of group 1, taps its first part and presses the popup's download button.
	 */
	private void downloadFirstPart() throws Exception {
		IntroActivity intro = openCourse(1, 0);
		tap((AdapterView<?>) intro.findViewById(R.id.intro_vido_part), 0);
		clickPopup(R.id.download_btn);
	}

	@Test
	public void partFromThePopupIsSavedAsTmpThenFinishedIntoTheFinishedList() throws Exception {
		// A slow server keeps the .tmp file and its database row observable before the download
		// ends.
		server.throttle = 100;
		downloadFirstPart();
		String url = DownloadActivity.mDownloaders.get(0).getUrl();
		final File tmp = new File(BASE, "video/c1101.mp4.tmp");
		// isExitInfos returning 16384 means a download_info row for this URL records the full file
		// size.
		waitFor(() -> tmp.exists() && new Utils(MainActivity.CONTEXT).isExitInfos(url) == 16384);
		// A finished download leaves mDownloaders, so an empty list marks completion.
		waitFor(() -> DownloadActivity.mDownloaders.isEmpty());
		assertArrayEquals(server.files.get(PART), read(BASE + "/video/c1101.mp4"));
		assertFalse(tmp.exists());
		assertTrue(DownloadActivity.mLoaders.isEmpty());
		// -1 means no row remains for the URL once the part is done.
		assertEquals(-1, new Utils(MainActivity.CONTEXT).isExitInfos(url));

		Activity downloads = downloadTab();
		downloads.findViewById(R.id.download_complete).performClick();
		ListView finished = (ListView) downloads.findViewById(R.id.complete_list);
		assertEquals(View.VISIBLE, finished.getVisibility());
		assertEquals(1, finished.getAdapter().getCount());
		assertEquals("英语听力入门", text(row(finished, 0), R.id.course_title));
	}

	@Test
	public void tapPausesThenResumesFromTheStoredOffset() throws Exception {
		// 500 keeps the transfer slow enough that the first tap pauses it partway.
		server.throttle = 500;
		downloadFirstPart();
		Downloader downloader = DownloadActivity.mDownloaders.get(0);
		ListView list = (ListView) downloadTab().findViewById(R.id.download_list);
		// The row title is the course title followed by the part label.
		assertEquals("英语听力入门\u7b2c01\u96c6", text(row(list, 0), R.id.download_title));
		assertEquals(R.drawable.downloading_icon, icon(row(list, 0)));

		tap(list, 0);
		assertFalse(downloader.isDownloading());
		assertEquals(R.drawable.download_pause, icon(row(list, 0)));
		// Gives the paused thread time to stop, so the offset read next stays put.
		Thread.sleep(1200);
		int stored = downloader.getCompleteSize();
		assertTrue(stored > 0 && stored < 16384);
		// Sizes are shown in megabytes to two places: stored 8192 gives 8192/1048576 = 0.0078,
		// shown 0.01M; the total 16384 gives 0.015625, shown 0.02M.
		String progress = String.format("%.2fM/0.02M", stored / 1048576f);
		waitFor(() -> progress.equals(text(row(list, 0), R.id.download_progress)));
		ProgressBar bar = (ProgressBar) row(list, 0).findViewById(R.id.progress_bar);
		// The bar measures bytes, its maximum being the file size.
		assertEquals(16384, bar.getMax());
		assertEquals(stored, bar.getProgress());

		tap(list, 0);
		assertEquals(R.drawable.downloading_icon, icon(row(list, 0)));
		waitFor(() -> DownloadActivity.mDownloaders.isEmpty());
		// The resume request ranges from the stored offset to the file size, for example
		// bytes=8192-16384.
		assertTrue(server.requests.contains(PART + " bytes=" + stored + "-16384"));
		assertArrayEquals(server.files.get(PART), read(BASE + "/video/c1101.mp4"));
	}

	@Test
	public void resumeFromAServerThatIgnoresTheRangeWritesTheWholeFileFromTheStart() throws Exception {
		// startApp sets MainActivity.CONTEXT and DownloadActivity.mHandler, which runningDownload
		// needs.
		startApp();
		Downloader downloader = runningDownload(PART);
		server.throttle = 500;
		waitFor(() -> downloader.getCompleteSize() > 0);
		downloader.pause();
		// Lets the paused thread stop before the server starts ignoring Range and runs at full
		// speed.
		Thread.sleep(700);
		server.ignoreRange = true;
		server.throttle = 0;
		downloader.download();
		waitFor(() -> DownloadActivity.mDownloaders.isEmpty());
		assertArrayEquals(server.files.get(PART), read(BASE + "/video/c1101.mp4"));
	}

	@Test
	public void pauseThenDownloadAtOnceLeavesOneThreadWriting() throws Exception {
		// A private handler replaces DownloadActivity's; it counts messages with what == 2 as
		// finished downloads.
		server.throttle = 300;
		// No app runs here, so the video directory under BASE must be made by hand.
		assertTrue(new File(BASE, "video").mkdirs());
		final int[] finished = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				finished[0] += msg.what == 2 ? 1 : 0;
			}
		};
		Downloader downloader = new Downloader(RuntimeEnvironment.getApplication(),
				CourseServer.BASE_URL + "img/c11.png", PART, CourseServer.BASE_URL + PART, handler);
		downloader.download();
		waitFor(() -> downloader.getCompleteSize() > 0);
		downloader.pause();
		// download() follows pause() with no wait, while the first thread may still be running.
		downloader.download();
		waitFor(() -> finished[0] > 0);
		// Extra sleep and idle give a second writer time to post its own finish before the count
		// is checked.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, finished[0]);
		assertArrayEquals(server.files.get(PART), read(BASE + "/video/c1101.mp4.tmp"));
	}

	@Test
	public void longPressCancelsOrCloses() throws Exception {
		startApp();
		Activity downloads = downloadTab();
		// Opening the tab with no downloads toasts the empty message.
		assertTrue(toasted(string(R.string.downloading_empty_msg)));
		Downloader first = runningDownload(PART);
		Downloader second = runningDownload("video/c12/01.mp4");
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		// row() idles so the list lays out its two rows before children are counted.
		row(list, 0);
		assertEquals(2, list.getChildCount());

		longPress(list, 0);
		// The popup's close button only hides the popup; both downloads remain.
		clickPopup(R.id.cancel_window_btn);
		assertFalse(popupWindow().isShowing());
		assertEquals(2, DownloadActivity.mDownloaders.size());

		longPress(list, 0);
		assertEquals("取消下载", ((TextView) popup().findViewById(R.id.cancel_download_btn)).getText());
		// Cancelling stops the first download and drops it from both mDownloaders and mLoaders, so
		// the second moves up to row 0.
		clickPopup(R.id.cancel_download_btn);
		assertFalse(first.isDownloading());
		assertEquals(1, DownloadActivity.mDownloaders.size());
		assertFalse(DownloadActivity.mLoaders.containsKey(first.getUrl()));
		assertEquals(second.getTitle(), text(row(list, 0), R.id.download_title));
		assertEquals(1, list.getChildCount());

		// Back shows a confirm dialog; its positive button pauses the remaining download and
		// finishes the activity.
		downloads.onBackPressed();
		clickDialog(R.id.positiveButton);
		assertFalse(second.isDownloading());
		assertTrue(downloads.isFinishing());
	}

	@Test
	public void finishedPartsPlayOrAreDeleted() throws Exception {
		startApp();
		// Empty files under video count as finished parts, one for each of two courses.
		assertTrue(new File(BASE, "video/c1101.mp4").createNewFile());
		assertTrue(new File(BASE, "video/c2101.mp4").createNewFile());
		Activity downloads = downloadTab();
		downloads.findViewById(R.id.download_complete).performClick();
		ListView finished = (ListView) downloads.findViewById(R.id.complete_list);
		assertEquals(View.GONE, downloads.findViewById(R.id.download_list).getVisibility());
		assertEquals(2, finished.getAdapter().getCount());
		// The finished list's order follows HttpUtil.mDownloadList, so the English course's row is
		// looked up, not assumed.
		int english = HttpUtil.mDownloadList.get(0).getTitle().equals("英语听力入门") ? 0 : 1;

		tap(finished, english);
		clickPopup(R.id.play_btn);
		Intent play = nextStarted();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(BASE + "/video/c1101.mp4", play.getStringExtra("filename"));

		tap(finished, english);
		// In the finished list the popup's download button is relabelled for deleting, and
		// clicking it removes the file and its row.
		assertEquals("删除", ((TextView) popup().findViewById(R.id.download_btn)).getText());
		clickPopup(R.id.download_btn);
		assertFalse(new File(BASE, "video/c1101.mp4").exists());
		assertEquals(1, finished.getAdapter().getCount());
		assertEquals("微积分", text(row(finished, 0), R.id.course_title));

		// Removing the file outside the app makes play toast a missing-file message and start
		// nothing.
		assertTrue(new File(BASE, "video/c2101.mp4").delete());
		tap(finished, 0);
		clickPopup(R.id.play_btn);
		assertTrue(toasted("下载文件丢失！"));
		assertNull(nextStarted());

		// Switching back shows the downloading list; with both files gone, the finished list then
		// toasts its empty message.
		downloads.findViewById(R.id.downloading).performClick();
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.download_list).getVisibility());
		downloads.findViewById(R.id.download_complete).performClick();
		assertTrue(toasted(string(R.string.downloaded_empty_msg)));
	}

	@Test
	public void chosenListSurvivesAConfigurationChange() throws Exception {
		startApp();
		// A DownloadActivity built outside the tabs, switched to the finished list and recreated,
		// must come back on the finished list.
		ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
		controller.get().findViewById(R.id.download_complete).performClick();
		controller.recreate();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.complete_list).getVisibility());
		assertEquals(View.GONE, controller.get().findViewById(R.id.download_list).getVisibility());
	}
}
