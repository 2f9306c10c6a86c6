/*
 * Checks that the main TabActivity opens on the course tab and that each bottom radio button makes
 * its own screen the current tab activity.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;

import org.junit.Test;

public class MainActivityTest extends AppCase {

	/**
	 * Clicks a radio button and returns the activity the tab host now shows.
	 */
	private static Activity tab(TabActivity main, int radio) {
		main.findViewById(radio).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void radioButtonsSwitchTheTabs() throws Exception {
		TabActivity main = (TabActivity) startApp();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TaskActivity);
		assertTrue(tab(main, R.id.tab_download) instanceof DownloadActivity);
		assertTrue(tab(main, R.id.tab_more) instanceof MoreActivity);
		assertTrue(tab(main, R.id.tab_course) instanceof TaskActivity);
	}
}
