/*
 * Shows a fixed conversation-style page of six text bubbles under a custom title bar. Its buttons
 * leave the screen, hide the bottom bar, or open QuestionActivity to ask another question. The
 * bubbles are rebuilt in onResume, so coming back from QuestionActivity redraws them from scratch.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class QuestionDialogs extends Activity {
	
	private Button mLeftBtn;
	private TextView mCustomTile;
	private LinearLayout mQuestionContent, mBottomLayout;
	private Button mSatisfiedBtn, mContinueBtn;
	/**
	 * These margins and padding are raw pixel values passed straight to LayoutParams and
	 * setPadding, with no density scaling.
	 */
	private static final int MARGIN_LEFT_RIGHT = 20;
	private static final int MARGIN_TOP_BOTTOM = 5;
	private static final int PADDING = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_dialogs_layout);
		init();
	}

	private void init() {
		mLeftBtn = (Button) findViewById(R.id.custom_left_btn);
		mLeftBtn.setOnClickListener(mOnClickListener);
		mCustomTile = (TextView) findViewById(R.id.custom_title);
		mCustomTile.setText(R.string.title_quiz_text);
		mQuestionContent = (LinearLayout) findViewById(R.id.question_content_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.question_bottom_layout);
		mSatisfiedBtn = (Button) findViewById(R.id.question_satisfied_btn);
		mSatisfiedBtn.setOnClickListener(mOnClickListener);
		mContinueBtn = (Button) findViewById(R.id.question_continue_btn);
		mContinueBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initContent();
	}
	
	private void initContent() {
		// Shows six sample bubbles. This runs on every resume, so the layout is cleared first.
		mQuestionContent.removeAllViews();
		for (int i = 0; i < 6; i++) {
			TextView wordView = createTextView(i);
			mQuestionContent.addView(wordView);
		}
	}

	private TextView createTextView(int index) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		TextView view = new TextView(getApplicationContext());
		view.setGravity(Gravity.LEFT);
		// Even indexes get a right margin of 80 and odd ones a left margin of 80, so bubbles
		// alternate sides: index 0 sits at the left, index 1 is pushed 80 pixels right.
		if (index % 2 ==0) {
			view.setTextColor(Color.CYAN);
			lp.rightMargin = MARGIN_LEFT_RIGHT*4;
		}else {
			view.setTextColor(Color.BLUE);
			lp.leftMargin = MARGIN_LEFT_RIGHT*4;
		}
		lp.topMargin = MARGIN_TOP_BOTTOM;
		lp.bottomMargin = MARGIN_TOP_BOTTOM;
		view.setLayoutParams(lp);
		view.setTextSize(18f);
		// Every bubble shows the same string resource; only colour and side differ.
		view.setText(R.string.msg_notice_mobile_content);
		view.setFocusableInTouchMode(false);
		view.setPadding(PADDING, PADDING, PADDING, PADDING);
		return view;
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_left_btn:
				finish();
				break;
			case R.id.question_satisfied_btn:
				// Nothing in this class makes the bottom bar visible again after this.
				mBottomLayout.setVisibility(View.GONE);
				break;
			case R.id.question_continue_btn:
				// QuestionDialogs stays on the back stack, so finishing QuestionActivity returns
				// here and onResume rebuilds the bubbles.
				Intent intent = new Intent(QuestionDialogs.this,QuestionActivity.class);
				startActivity(intent);
			default:
				break;
			}
		}
	};
}
