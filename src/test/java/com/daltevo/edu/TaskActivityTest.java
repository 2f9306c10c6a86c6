/*
 * Checks the course tab of the main screen: the group list in sort order, a group's course list
 * with teacher and date lines, thumbnails fetched into the image cache, the empty and network
 * notices, and the exit dialog. courseTab starts the app, keeps the TabActivity in main and
 * returns its current tab, where the tests look up views. row, text and tap read and click list
 * rows.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevo.edu.download.Downloader;

import eduserver.CourseServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TaskActivityTest extends AppCase {

	private TabActivity main;

	private Activity courseTab() throws Exception {
		main = (TabActivity) startApp();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void groupsInSortOrderListTheirCoursesWithFetchedThumbnails() throws Exception {
		Activity task = courseTab();
		ListView groups = (ListView) task.findViewById(R.id.group_list);
		// Rows follow each group's sort value rather than its place in server.groups.
		assertEquals("高等数学", text(row(groups, 0), R.id.group_name));
		assertEquals("大学英语", text(row(groups, 1), R.id.group_name));
		assertEquals("计算机基础", text(row(groups, 2), R.id.group_name));

		// Tapping a group swaps the group list for its course list and titles the screen with the
		// group's name.
		tap(groups, 1);
		ListView courses = (ListView) task.findViewById(R.id.course_list);
		assertEquals(View.VISIBLE, courses.getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		assertEquals("大学英语", ((TextView) task.findViewById(R.id.task_title)).getText().toString());
		assertEquals(2, courses.getAdapter().getCount());
		View first = row(courses, 0);
		assertEquals("英语听力入门", text(first, R.id.course_title));
		// The teacher and date lines each carry a label and a space before the value.
		assertEquals("讲师： 王老师", text(first, R.id.course_length));
		assertEquals("日期： 2023-11-01", text(first, R.id.course_date));

		// The thumbnail is saved under image_cache with the picture's file name and must match the
		// bytes served at img/c11.png; the next wait checks that the row then shows it.
		final File thumbnail = new File(BASE, "image_cache/c11.png");
		waitFor(() -> thumbnail.exists()
				&& Arrays.equals(server.files.get("img/c11.png"), read(thumbnail.getPath())));
		waitFor(() -> ((ImageView) row(courses, 0).findViewById(R.id.course_image)).getDrawable() != null);

		// The back button and the Back key both return from courses to groups, and after that the
		// back button is hidden again.
		task.findViewById(R.id.back_btn).performClick();
		assertEquals(View.VISIBLE, groups.getVisibility());
		tap(groups, 0);
		task.onBackPressed();
		assertEquals(View.VISIBLE, groups.getVisibility());
		assertEquals(View.GONE, task.findViewById(R.id.back_btn).getVisibility());
	}

	@Test
	public void groupWithoutCoursesShowsTheEmptyNotice() throws Exception {
		CourseServer.Group empty = new CourseServer.Group();
		empty.id = 9;
		empty.name = "空";
		// Sort 0 puts this group, added last to server.groups, at row 0, which is why tapping row
		// 0 reaches a group with no courses.
		empty.sort = 0;
		server.groups.add(empty);
		Activity task = courseTab();
		ListView groups = (ListView) task.findViewById(R.id.group_list);
		tap(groups, 0);
		assertEquals(string(R.string.msg_notice_empty_content), dialogMessage());
		assertEquals(View.VISIBLE, groups.getVisibility());
	}

	@Test
	public void rotationWhenTheGroupsAreGoneStaysOnTheEmptyNotice() throws Exception {
		startApp();
		ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
		// Row 1 is opened, then main.dat is deleted, so the recreated activity finds no cached
		// groups and shows the empty notice instead of the course list.
		tap((AdapterView<?>) controller.get().findViewById(R.id.group_list), 1);
		assertTrue(new File(BASE, "main.dat").delete());
		controller.recreate();
		assertEquals(string(R.string.msg_notice_empty_content), dialogMessage());
	}

	@Test
	public void emptyCatalogueShowsTheEmptyNotice() throws Exception {
		// With no groups served, the tab shows the empty notice as soon as it opens.
		server.groups.clear();
		courseTab();
		assertEquals(string(R.string.msg_notice_empty_content), dialogMessage());
	}

	@Test
	public void notOnWifiShowsTheNetworkNotice() throws Exception {
		// Accepting mobile data at start lets the app go on, but the course tab still shows the
		// mobile notice.
		network(ConnectivityManager.TYPE_MOBILE);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		clickDialog(R.id.positiveButton);
		waitFor(() -> start.isFinishing());
		open(MainActivity.class);
		assertEquals(string(R.string.msg_notice_mobile_content), dialogMessage());
	}

	@Test
	public void backOnTheGroupsAsksThenPausesDownloadsAndFinishes() throws Exception {
		Activity task = courseTab();
		Downloader downloader = runningDownload("video/c11/01.mp4");

		// The exit dialog's negative button leaves the download running. Its positive button stops
		// the download, finishes the tab and starts no other activity.
		task.onBackPressed();
		assertEquals(string(R.string.exit_dialog_title), dialogMessage());
		clickDialog(R.id.negativeButton);
		assertTrue(downloader.isDownloading());

		task.onBackPressed();
		clickDialog(R.id.positiveButton);
		assertFalse(downloader.isDownloading());
		assertTrue(task.isFinishing());
		assertNull(nextStarted());
	}
}
