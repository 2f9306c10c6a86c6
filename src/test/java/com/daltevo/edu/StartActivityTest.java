/*
 * Covers the start screen's paths: Wi-Fi with the server reachable or down, mobile data, no
 * network, no SD card, and an update offer. On the normal path the catalogue from CourseServer is
 * cached under BASE, with main.dat for the groups and type/type1.tmp to type3.tmp for the courses,
 * and MainActivity then opens. On the other paths a dialog appears, and its buttons decide between
 * going on and closing. text reads a cached file as UTF-8 so a test can search it.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class StartActivityTest extends AppCase {

	private static String text(String path) throws Exception {
		return new String(read(path), StandardCharsets.UTF_8);
	}

	@Test
	public void wifiStartLoadsTheCatalogueThenOpensTheMainScreen() throws Exception {
		startApp();
		// main.dat holds the groups as JSON, so a group is found by its name field; each typeN.tmp
		// holds that group's course titles.
		assertTrue(text(BASE + "/main.dat").contains("\"name\":\"高等数学\""));
		assertTrue(text(BASE + "/type/type1.tmp").contains("英语听力入门"));
		assertTrue(text(BASE + "/type/type2.tmp").contains("微积分"));
		assertTrue(text(BASE + "/type/type3.tmp").contains("计算机导论"));
	}

	@Test
	public void cacheIsRewrittenOnlyWhenTheServerIsNewer() throws Exception {
		startApp();
		server.groups.get(1).name = "线性代数";
		server.courses.get(0).title = "听力二";
		// 1800000000 is above the publictime of the first load, so this start rewrites main.dat
		// and type1.tmp with the edited names.
		server.publictime = 1800000000;
		startApp();
		assertTrue(text(BASE + "/main.dat").contains("线性代数"));
		assertTrue(text(BASE + "/type/type1.tmp").contains("听力二"));

		server.groups.get(1).name = "概率论";
		server.courses.get(0).title = "听力三";
		// 1750000000 is below the 1800000000 now cached, so these edits are not stored and the
		// earlier names remain.
		server.publictime = 1750000000;
		startApp();
		assertTrue(text(BASE + "/main.dat").contains("线性代数"));
		assertTrue(text(BASE + "/type/type1.tmp").contains("听力二"));
	}

	@Test
	public void newerVersionOffersTheUpdateAndLaterLoads() throws Exception {
		// With the server offering version 1.0.1, the update question comes before any catalogue
		// load, so main.dat does not exist yet; declining goes on to load and open MainActivity.
		server.version = "1.0.1";
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("发现有新版本，是否更新？", dialogMessage());
		assertFalse(new File(BASE, "main.dat").exists());
		clickDialog(R.id.negativeButton);
		waitFor(() -> start.isFinishing());
		open(MainActivity.class);
		assertTrue(new File(BASE, "main.dat").exists());
	}

	@Test
	public void updateThatIsNotSignedAsThisAppIsDeletedAndNotInstalledThenTheAppLoads() throws Exception {
		server.version = "2.0";
		// The package served is the APK named by the apk system property. A wake lock is held
		// while it downloads; afterwards the saved file is gone, the lock is released and the app
		// still loads.
		server.files.put("update/zhongheedu.apk", read(System.getProperty("apk")));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		clickDialog(R.id.positiveButton);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A logged entry of the path plus null means the package was fetched with no Range header.
		// mNewVersionTask going back to null marks the update task as done, and only then are the
		// file and the lock checked.
		waitFor(() -> server.requests.contains("update/zhongheedu.apk null")
				&& start.mNewVersionTask == null);
		assertFalse(start.getFileStreamPath("zhongheedu.apk").exists());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		waitFor(() -> start.isFinishing());
		open(MainActivity.class);
		assertTrue(new File(BASE, "main.dat").exists());
	}

	@Test
	public void unreachableServerOnWifiStillOpensTheMainScreen() throws Exception {
		// With the server down on Wi-Fi, the start screen still finishes and MainActivity opens.
		server.stop();
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(() -> start.isFinishing());
		open(MainActivity.class);
		server.start();
	}

	@Test
	public void mobileDataAsksFirstThenLoads() throws Exception {
		// On mobile data a notice asks first, and accepting it goes on to MainActivity.
		network(ConnectivityManager.TYPE_MOBILE);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(string(R.string.msg_notice_mobile_content), dialogMessage());
		clickDialog(R.id.positiveButton);
		waitFor(() -> start.isFinishing());
		open(MainActivity.class);
	}

	@Test
	public void mobileDataCancelCloses() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Cancelling on mobile data finishes at once, starts nothing and writes no cache.
		clickDialog(R.id.negativeButton);
		assertTrue(start.isFinishing());
		assertNull(nextStarted());
		assertFalse(new File(BASE, "main.dat").exists());
	}

	@Test
	public void noNetworkOpensTheCachedCatalogueOrCloses() throws Exception {
		// Without a cache, the no-network notice's negative button closes the app. Once a Wi-Fi
		// start has filled the cache, the same button leads to MainActivity.
		network(-1);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(string(R.string.msg_notice_no_content), dialogMessage());
		clickDialog(R.id.negativeButton);
		assertTrue(start.isFinishing());
		assertNull(nextStarted());

		network(ConnectivityManager.TYPE_WIFI);
		startApp();
		network(-1);
		Activity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		clickDialog(R.id.negativeButton);
		waitFor(() -> again.isFinishing());
		open(MainActivity.class);
	}

	@Test
	public void noSdCardCloses() throws Exception {
		// With the card removed, the notice closes the app without creating the BASE folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(string(R.string.msg_no_srcard), dialogMessage());
		clickDialog(R.id.negativeButton);
		assertTrue(start.isFinishing());
		assertNull(nextStarted());
		assertFalse(BASE.exists());
	}
}
