/*
 * Checks the reply screen's modes: the database search tab, the teacher question tab and the main
 * tab. Each is reached from the same activity through its top buttons and left with the left title
 * button or Back. title reads the custom title bar so a test can tell which mode is showing.
 * Leaving from the main tab must ask first and then pause a running download.
 */
package com.daltevo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevo.edu.download.Downloader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReplyActivityTest extends AppCase {

	private static String title(Activity reply) {
		return ((TextView) reply.findViewById(R.id.custom_title)).getText().toString();
	}

	@Test
	public void databaseTabShowsKeywordsAndRefusesAnEmptySearch() throws Exception {
		Activity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		// The left top button switches to the database tab, and the title, search area and ten
		// keyword views appear together.
		reply.findViewById(R.id.left_top_btn).performClick();
		assertEquals(string(R.string.replay_db), title(reply));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.search_layout).getVisibility());
		LinearLayout keywords = (LinearLayout) reply.findViewById(R.id.search_keyword_layout);
		assertEquals(10, keywords.getChildCount());
		// The fourth keyword view is tapped, so the toast carries the fourth keyword's text.
		keywords.getChildAt(3).performClick();
		assertTrue(toasted("热词4"));

		((EditText) reply.findViewById(R.id.search_content)).setText("  ");
		// Whitespace-only input counts as empty and is refused with the no-input message.
		reply.findViewById(R.id.search_go).performClick();
		assertTrue(toasted(string(R.string.msg_no_search_input)));

		// Leaving the tab removes the keyword views rather than hiding them, so the count drops to
		// 0.
		reply.findViewById(R.id.custom_left_btn).performClick();
		assertEquals(0, keywords.getChildCount());
		assertEquals(View.GONE, reply.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.middle_btn_layout).getVisibility());
		assertEquals(string(R.string.reply_page), title(reply));
	}

	@Test
	public void teacherTabQuizOpensTheQuestionScreenAndBackReturns() throws Exception {
		Activity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		reply.findViewById(R.id.right_top_btn).performClick();
		assertEquals(View.VISIBLE, reply.findViewById(R.id.question_layout).getVisibility());
		TextView quiz = (TextView) reply.findViewById(R.id.custom_right_btn);
		assertEquals(string(R.string.btn_quiz_text), quiz.getText().toString());
		// In the teacher tab the right title button is the quiz button, and it starts
		// QuestionActivity.
		quiz.performClick();
		assertEquals(QuestionActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Back from a sub tab returns to the main tab and hides the quiz button instead of closing
		// the activity.
		reply.onBackPressed();
		assertEquals(View.GONE, reply.findViewById(R.id.question_layout).getVisibility());
		assertEquals(View.GONE, quiz.getVisibility());
		assertEquals(string(R.string.reply_page), title(reply));
		assertFalse(reply.isFinishing());
	}

	@Test
	public void backOnTheMainTabAsksThenPausesDownloadsAndFinishes() throws Exception {
		// The download is started after the catalogue loads. Confirming the exit dialog stops the
		// download and finishes the screen.
		startApp();
		Downloader downloader = runningDownload("video/c11/01.mp4");
		Activity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		reply.onBackPressed();
		assertEquals(string(R.string.exit_dialog_title), dialogMessage());
		clickDialog(R.id.positiveButton);
		assertFalse(downloader.isDownloading());
		assertTrue(reply.isFinishing());
	}
}
