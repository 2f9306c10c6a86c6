/*
 * Robolectric tests of the More tab: tapping the auto-play row flips its check icon and the stored
 * preference, and the next play intent carries the setting; the login, options and about entries
 * only toast; back asks for confirmation, then pauses running downloads and finishes. moreTab
 * starts the app and keeps the main TabActivity so a test can switch tabs afterwards.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.AdapterView;

import com.daltevo.edu.download.Downloader;
import com.daltevo.edu.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MoreActivityTest extends AppCase {

	/**
	 * Kept from moreTab so a test can click other tabs later.
	 */
	private TabActivity main;

	private Activity moreTab() throws Exception {
		main = (TabActivity) startApp();
		main.findViewById(R.id.tab_more).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The icon's source drawable tells checked from unchecked.
	 */
	private static int checkIcon(Activity more) {
		return shadowOf(more.findViewById(R.id.auto_play_next).getBackground()).getCreatedFromResId();
	}

	@Test
	public void autoPlayRowFlipsTheCheckAndTheNextPlayGetsIt() throws Exception {
		Activity more = moreTab();
		// Auto-play starts off, shown by the unchecked icon.
		assertEquals(R.drawable.check, checkIcon(more));
		more.findViewById(R.id.auto_play_layout).performClick();
		assertEquals(R.drawable.checked, checkIcon(more));
		assertTrue(new Preferences(more).getAutoPlay());

		// Plays the first part of the first course through the course tab, so the player intent
		// must carry the new setting.
		main.findViewById(R.id.tab_course).performClick();
		Activity task = main.getLocalActivityManager().getCurrentActivity();
		tap((AdapterView<?>) task.findViewById(R.id.group_list), 0);
		tap((AdapterView<?>) task.findViewById(R.id.course_list), 0);
		IntroActivity intro = open(IntroActivity.class);
		tap((AdapterView<?>) intro.findViewById(R.id.intro_vido_part), 0);
		clickPopup(R.id.play_btn);
		assertTrue(nextStarted().getBooleanExtra("autoplay", false));

		main.findViewById(R.id.tab_more).performClick();
		// A second click turns the setting back off, in both the icon and Preferences.
		more.findViewById(R.id.auto_play_layout).performClick();
		assertEquals(R.drawable.check, checkIcon(more));
		assertFalse(new Preferences(more).getAutoPlay());
	}

	@Test
	public void otherEntriesToast() throws Exception {
		Activity more = moreTab();
		more.findViewById(R.id.user_login).performClick();
		assertTrue(toasted("\u529f\u80fd\u5c1a\u5728\u5f00\u53d1\u4e2d..."));
		more.findViewById(R.id.about_app).performClick();
		assertTrue(toasted("\u4f17\u5408\u6559\u80b2\u624b\u673a\uff08Android\uff09\u5ba2\u6237\u7aef"));
		// Clears earlier toasts so the repeated message can only match the options entry's toast.
		ShadowToast.reset();
		more.findViewById(R.id.user_options).performClick();
		assertTrue(toasted("\u529f\u80fd\u5c1a\u5728\u5f00\u53d1\u4e2d..."));
	}

	@Test
	public void backAsksThenPausesDownloadsAndFinishes() throws Exception {
		Activity more = moreTab();
		// runningDownload relies on the app started by moreTab.
		Downloader downloader = runningDownload("video/c11/01.mp4");
		more.onBackPressed();
		clickDialog(R.id.positiveButton);
		assertFalse(downloader.isDownloading());
		assertTrue(more.isFinishing());
	}
}
