/*
 * Drives the question screen and the dialog screen that leads to it, against CourseServer, whose
 * groups fill the type spinner and whose questions list records each accepted post. askScreen
 * reaches the question screen through the continue button, after startApp has loaded the
 * catalogue. send fills the text box and clicks send. Each test then checks the toast and what the
 * server stored.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.daltevo.edu.util.CourseGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QuestionActivityTest extends AppCase {

	/** Opens the question screen as QuestionDialogs' continue button does. */
	private static Activity askScreen() throws Exception {
		// The catalogue is loaded first because the spinner's entries come from its groups;
		// questionWithoutTypeIsRefused depends on this by clearing server.groups before this runs.
		startApp();
		Robolectric.buildActivity(QuestionDialogs.class).setup().get()
				.findViewById(R.id.question_continue_btn).performClick();
		return open(QuestionActivity.class);
	}

	private static void send(Activity ask, String text) {
		((EditText) ask.findViewById(R.id.question_content)).setText(text);
		ask.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void sendPostsTheChosenTypeAndTheTextAndShowsTheAnswer() throws Exception {
		Activity ask = askScreen();
		Spinner types = (Spinner) ask.findViewById(R.id.group_spinner);
		// There is one entry per group in the sample catalogue, so position 1 is the second group,
		// the English one.
		assertEquals(3, types.getCount());
		types.setSelection(1);
		// The selected item is read only after pending work has run.
		idle();
		assertEquals("大学英语", ((CourseGroup) types.getSelectedItem()).getName());
		send(ask, "怎样练听力？");
		waitFor(() -> toasted("Success!"));
		// AddQuestion stores type and then content, so the type is sent as the group's name, not
		// its id.
		assertArrayEquals(new String[] { "大学英语", "怎样练听力？" }, server.questions.get(0));

		// With the server stopped the post cannot connect and the screen shows Fail!; the server
		// is started again before the test ends.
		server.stop();
		send(ask, "还有呢？");
		waitFor(() -> toasted("Fail!"));
		server.start();
	}

	@Test
	public void questionWithoutTypeIsRefused() throws Exception {
		// With no groups there is nothing to select, and the screen refuses before posting
		// anything.
		server.groups.clear();
		send(askScreen(), "问题");
		assertTrue(toasted("分类选择不能为空！"));
	}

	@Test
	public void emptyTextOrNoNetworkIsRefused() throws Exception {
		Activity ask = askScreen();
		// Empty text is refused on the screen. Then, with network(-1), real text gets the
		// no-network notice, and the empty questions list shows neither attempt reached
		// AddQuestion.
		send(ask, "");
		assertTrue(toasted("请输入你所要提出的问题！"));
		network(-1);
		send(ask, "问题");
		assertTrue(toasted(string(R.string.msg_notice_no_content)));
		assertTrue(server.questions.isEmpty());
	}

	@Test
	public void backResetsAndCloses() throws Exception {
		Activity ask = askScreen();
		((Spinner) ask.findViewById(R.id.group_spinner)).setSelection(2);
		((EditText) ask.findViewById(R.id.question_content)).setText("问题");
		// The left title button clears the text, puts the spinner back on its first entry and
		// finishes the screen.
		ask.findViewById(R.id.custom_left_btn).performClick();
		assertEquals("", ((EditText) ask.findViewById(R.id.question_content)).getText().toString());
		assertEquals(0, ((Spinner) ask.findViewById(R.id.group_spinner)).getSelectedItemPosition());
		assertTrue(ask.isFinishing());
	}

	@Test
	public void dialogsShowBubblesAndTheirButtonsWork() throws Exception {
		// The controller is kept so the screen can be paused and resumed; the count must stay at
		// 6, so resuming does not add the bubbles a second time.
		ActivityController<QuestionDialogs> controller = Robolectric.buildActivity(QuestionDialogs.class).setup();
		Activity dialogs = controller.get();
		LinearLayout bubbles = (LinearLayout) dialogs.findViewById(R.id.question_content_layout);
		assertEquals(6, bubbles.getChildCount());
		controller.pause().resume();
		assertEquals(6, bubbles.getChildCount());
		// Satisfied hides the bottom bar, yet continue still starts QuestionActivity afterwards.
		dialogs.findViewById(R.id.question_satisfied_btn).performClick();
		assertEquals(View.GONE, dialogs.findViewById(R.id.question_bottom_layout).getVisibility());
		dialogs.findViewById(R.id.question_continue_btn).performClick();
		assertEquals(QuestionActivity.class.getName(), nextStarted().getComponent().getClassName());
		dialogs.findViewById(R.id.custom_left_btn).performClick();
		assertTrue(dialogs.isFinishing());
	}
}
