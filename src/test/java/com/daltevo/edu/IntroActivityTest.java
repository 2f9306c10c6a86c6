/*
 * Robolectric tests of the course detail screen reached through AppCase.openCourse: its fields and
 * the picture cached under image_cache, and the player intent for a part on Wi-Fi, on mobile data
 * after a confirm dialog, from a local copy, or refused with no network. Download tests check that
 * a part starts once, that a fifth concurrent download is refused with a dialog, that mobile data
 * asks first, and that a file already on disk is reported instead of downloaded. The last test
 * checks cancelling the part popup and that the chosen part survives recreation.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetra.player.VideoPlayer2;
import com.daltevo.edu.download.Downloader;

import eduserver.CourseServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class IntroActivityTest extends AppCase {

	/**
	 * Streaming URLs of the two parts of course 0 in group 1.
	 */
	private static final String PART1 = CourseServer.BASE_URL + "video/c11/01.mp4";
	private static final String PART2 = CourseServer.BASE_URL + "video/c11/02.mp4";

	/**
	 * Reads a text view of the detail screen as a plain string.
	 */
	private static String text(IntroActivity intro, int id) {
		return ((TextView) intro.findViewById(id)).getText().toString();
	}

	private static void choose(IntroActivity intro, int part) {
		tap((AdapterView<?>) intro.findViewById(R.id.intro_vido_part), part);
	}

	/**
	 * Asserts the next started activity is VideoPlayer2 and returns its intent for checking
	 * extras.
	 */
	private static Intent played() {
		Intent intent = nextStarted();
		assertEquals(VideoPlayer2.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void detailShowsTheCourseAndItsFetchedPicture() throws Exception {
		final IntroActivity intro = openCourse(1, 0);
		assertEquals("英语听力入门", text(intro, R.id.intro_info_title));
		assertEquals("\u8bb2\u5e08\uff1a 王老师", text(intro, R.id.intro_info_length));
		assertEquals("\u65e5\u671f\uff1a2023-11-01", text(intro, R.id.intro_info_date));
		assertEquals("\t\t从日常对话开始，练习听懂英语。", text(intro, R.id.intro_intro_content));
		AdapterView<?> parts = (AdapterView<?>) intro.findViewById(R.id.intro_vido_part);
		assertEquals(2, parts.getCount());
		// Each row of the part list is itself a TextView.
		assertEquals("\u7b2c02\u96c6", ((TextView) row(parts, 1)).getText().toString());
		// The picture arrives on a background thread; waitFor runs the main looper until the image
		// view has it and the cached file exists.
		waitFor(() -> ((ImageView) intro.findViewById(R.id.intro_info_image)).getDrawable() != null);
		assertTrue(new File(BASE, "image_cache/c11.png").exists());
	}

	@Test
	public void playStreamsOnWifiAndPlaysTheLocalFileOnceDownloaded() throws Exception {
		IntroActivity intro = openCourse(1, 0);
		choose(intro, 1);
		clickPopup(R.id.play_btn);
		Intent intent = played();
		// Streaming passes the part's URL, its index, the network type, the names of all parts,
		// and autoplay, which defaults to off.
		assertEquals(PART2, intent.getStringExtra("videofilename"));
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals(ConnectivityManager.TYPE_WIFI, intent.getIntExtra("connect", -1));
		assertEquals(2, intent.getStringArrayListExtra("filenames").size());
		assertFalse(intent.getBooleanExtra("autoplay", true));

		// With a local copy of part 2 and no network, the popup hides download and play uses the
		// local file.
		assertTrue(new File(BASE, "video/c1102.mp4").createNewFile());
		network(-1);
		choose(intro, 1);
		assertEquals(View.GONE, popup().findViewById(R.id.download_btn).getVisibility());
		clickPopup(R.id.play_btn);
		assertEquals(BASE + "/video/c1102.mp4", played().getStringExtra("videofilename"));
	}

	@Test
	public void playAsksOnMobileDataAndRefusesWithoutNetwork() throws Exception {
		IntroActivity intro = openCourse(1, 0);
		// On mobile data play first shows a confirm dialog; nothing starts until its positive
		// button is clicked.
		network(ConnectivityManager.TYPE_MOBILE);
		choose(intro, 0);
		clickPopup(R.id.play_btn);
		assertNull(nextStarted());
		clickDialog(R.id.positiveButton);
		assertEquals(PART1, played().getStringExtra("videofilename"));

		// No network and no local copy gives a dialog with the no-content message instead of
		// playback.
		network(-1);
		choose(intro, 0);
		clickPopup(R.id.play_btn);
		assertEquals(string(R.string.msg_notice_no_content), dialogMessage());
		assertNull(nextStarted());
	}

	@Test
	public void downloadStartsOncePerPartAndAtMostFourAtOnce() throws Exception {
		// Slowing the server keeps the first download listed while the same part is requested
		// again.
		server.throttle = 200;
		// Group 0 course 0 is the course whose parts live under video/c21.
		IntroActivity intro = openCourse(0, 0);
		choose(intro, 0);
		clickPopup(R.id.download_btn);
		assertEquals(1, DownloadActivity.mDownloaders.size());
		Downloader downloader = DownloadActivity.mDownloaders.get(0);
		String part = CourseServer.BASE_URL + "video/c21/01.mp4";
		assertEquals(part, downloader.getUrl());
		assertEquals("微积分" + "\u7b2c01\u96c6", downloader.getTitle());
		assertTrue(DownloadActivity.mLoaders.containsKey(part));
		assertTrue(toasted("\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6..."));

		// Requesting the same part again only toasts; mDownloaders still holds one entry.
		choose(intro, 0);
		clickPopup(R.id.download_btn);
		assertEquals(1, DownloadActivity.mDownloaders.size());
		assertTrue(toasted("\u6b63\u5728\u4e0b\u8f7d\u6587\u4ef6..."));

		// Padding mDownloaders to four with the same downloader reaches the cap, so the next part
		// is refused with a dialog and gets no mLoaders entry.
		for (int i = 0; i < 3; i++) {
			DownloadActivity.mDownloaders.add(downloader);
		}
		choose(intro, 1);
		clickPopup(R.id.download_btn);
		assertEquals(4, DownloadActivity.mDownloaders.size());
		assertTrue(latestDialog().isShowing());
		assertFalse(DownloadActivity.mLoaders.containsKey(CourseServer.BASE_URL + "video/c21/02.mp4"));
	}

	@Test
	public void downloadAsksOnMobileDataAndToastsAPartThatArrivedMeanwhile() throws Exception {
		server.throttle = 200;
		IntroActivity intro = openCourse(1, 0);
		// On mobile data the download waits for the dialog; nothing is listed until positive.
		network(ConnectivityManager.TYPE_MOBILE);
		choose(intro, 0);
		clickPopup(R.id.download_btn);
		assertEquals(0, DownloadActivity.mDownloaders.size());
		clickDialog(R.id.positiveButton);
		assertEquals(PART1, DownloadActivity.mDownloaders.get(0).getUrl());

		choose(intro, 1);
		// The file appears after the part is chosen but before the click, so the check on disk at
		// click time finds it and toasts.
		assertTrue(new File(BASE, "video/c1102.mp4").createNewFile());
		clickPopup(R.id.download_btn);
		assertTrue(toasted("\u6587\u4ef6\u4ee5\u4e0b\u8f7d\uff01"));
		assertEquals(1, DownloadActivity.mDownloaders.size());
	}

	@Test
	public void cancelClosesThePopupAndTheChosenPartSurvivesARotation() throws Exception {
		IntroActivity intro = openCourse(1, 0);
		choose(intro, 1);
		clickPopup(R.id.cancel_btn);
		assertFalse(popupWindow().isShowing());

		// A new controller with the same intent; after recreate the popup is a new view, yet play
		// still starts part 2.
		ActivityController<IntroActivity> controller = Robolectric
				.buildActivity(IntroActivity.class, intro.getIntent()).setup();
		choose(controller.get(), 1);
		View before = popup();
		controller.recreate();
		assertNotSame(before, popup());
		clickPopup(R.id.play_btn);
		assertEquals(PART2, played().getStringExtra("videofilename"));
	}
}
