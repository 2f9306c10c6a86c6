/*
 * Hosts a three-state answer screen whose state lives in mCurrentTab: 0 is the main menu, 1 the
 * online database search, 2 the ask-a-teacher list. Click handlers switch state by toggling which
 * layouts and title-bar buttons are visible and setting the title. back() undoes whichever state
 * is active and returns to 0. Back on the main menu opens a managed exit dialog whose confirm
 * button pauses downloads through DownloadActivity and finishes the activity. Each time the search
 * view opens it fills with ten keyword labels of random size, offset and colour.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.CustomDialog;
import com.daltevo.edu.util.HttpUtil;

public class ReplyActivity extends Activity {
	private Button mLeftBtn, mRightBtn, mQuestionBtn, mSearchDBBtn,mResolvedBtn,mUnResolvedBtn,mAllBtn,mSearchBtn;
	private TextView mCustomTitle;
	private LinearLayout mMiddleLayout, mSearchLayout, mSearchKeyWords, mQuestionLayout;
	private EditText mSearchText;
	/**
	 * Must match the visible layouts, since back() and onBackPressed read it to decide what to
	 * hide; a new tab needs its own branch in back().
	 */
	private int mCurrentTab = 0;//0:replay；1：online db；2：teachers
	/**
	 * Indexed by a random value taken modulo 4 in createTextView, so it must keep exactly four
	 * entries.
	 */
	private int[] COLOR ={ Color.BLUE,Color.GREEN,Color.RED,Color.MAGENTA};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.replay_layout);
		init();
	}

	private void init() {
		mLeftBtn = (Button) findViewById(R.id.custom_left_btn);
		mLeftBtn.setOnClickListener(mOnClickListener);
		mRightBtn = (Button) findViewById(R.id.custom_right_btn);
		mRightBtn.setOnClickListener(mOnClickListener);
		mCustomTitle = (TextView) findViewById(R.id.custom_title);
		mCustomTitle.setText(R.string.reply_page);
		mMiddleLayout = (LinearLayout) findViewById(R.id.middle_btn_layout);
		mQuestionBtn = (Button) findViewById(R.id.right_top_btn);
		mQuestionBtn.setOnClickListener(mOnClickListener);
		mSearchDBBtn = (Button) findViewById(R.id.left_top_btn);
		mSearchDBBtn.setOnClickListener(mOnClickListener);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearchKeyWords = (LinearLayout) findViewById(R.id.search_keyword_layout);
		mSearchText = (EditText) findViewById(R.id.search_content);
		mSearchBtn = (Button) findViewById(R.id.search_go);
		mSearchBtn.setOnClickListener(mOnClickListener);
		mQuestionLayout = (LinearLayout) findViewById(R.id.question_layout);
		mResolvedBtn = (Button) findViewById(R.id.question_btn_left);
		mResolvedBtn.setOnClickListener(mOnClickListener);
		mUnResolvedBtn = (Button) findViewById(R.id.question_btn_middle);
		mUnResolvedBtn.setOnClickListener(mOnClickListener);
		mAllBtn = (Button) findViewById(R.id.question_btn_right);
		mAllBtn.setOnClickListener(mOnClickListener);
		// Title-bar buttons start hidden because state 0 has no back or ask action; the tab
		// handlers reveal them.
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// On the main tab, Back asks for confirmation through the exit dialog. On a sub-tab it
		// returns to the main tab instead of leaving.
		if (mCurrentTab==0) {
			showDialog(Constant.DIALOG_EXIT_ID);
		}else{
			back();
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.custom_left_btn:
				back();
				break;
			case R.id.custom_right_btn:
				Intent intent = new Intent(ReplyActivity.this,QuestionActivity.class);
				startActivity(intent);
				break;
			case R.id.left_top_btn://online database
				mMiddleLayout.setVisibility(View.GONE);
				mSearchLayout.setVisibility(View.VISIBLE);
				// Labels are added, not replaced; back() removes them when leaving state 1, so
				// reopening the tab does not stack a second set.
				initKeyWords();
				mLeftBtn.setVisibility(View.VISIBLE);
				mCurrentTab = 1;
				mCustomTitle.setText(R.string.replay_db);
				break;
			case R.id.right_top_btn://question to teachers
				mMiddleLayout.setVisibility(View.GONE);
				mQuestionLayout.setVisibility(View.VISIBLE);
				mLeftBtn.setVisibility(View.VISIBLE);
				mRightBtn.setVisibility(View.VISIBLE);
				// In state 2 the right button opens QuestionActivity.
				mRightBtn.setText(R.string.btn_quiz_text);
				mCurrentTab = 2;
				mCustomTitle.setText(R.string.relpay_teacher);
				break;
			case R.id.search_go:
				String content = mSearchText.getText().toString().trim();
				// An empty or whitespace-only query stops here with a toast, because the text is
				// trimmed before the check.
				if(TextUtils.isEmpty(content)){
					HttpUtil.showToast(getApplicationContext(), getResources().getString(R.string.msg_no_search_input));
					return;
				}
				break;
			default:
				break;
			}
		}
	};
	
	protected void initKeyWords() {
		for (int i = 0; i < 10; i++) {
			TextView keyWord = createTextView("热词"+(i+1));
			mSearchKeyWords.addView(keyWord);
		}
	}
	
	private TextView createTextView(final String text) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		TextView view = new TextView(getApplicationContext());
		// A random multiple of 10 from 0 to 190 pixels; Math.random() of 0.37 gives (int)7.4 = 7,
		// so 70.
		lp.leftMargin = ((int)(Math.random()*20))*10;
		lp.topMargin = 2;
		lp.bottomMargin = 2;
		view.setLayoutParams(lp);
		// Sizes run from 15 to 29; a random value of 0.5 gives 15 + (int)7.5 = 22.
		view.setTextSize(15+((int)(15*Math.random())));
		view.setText(text);
		// (int)(random*20) is 0 to 19, and % 4 maps it onto the four colours; 0.37 gives 7 % 4 =
		// 3, which is MAGENTA.
		view.setTextColor(COLOR[((int)(Math.random()*20))%4]);
		view.setFocusableInTouchMode(false);
		// Each label's listener captures its own text, so a tap toasts that keyword.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpUtil.showToast(getApplicationContext(), text);
			}
		});
		view.setGravity(Gravity.LEFT);
		view.setPadding(3, 3, 3, 3);
		return view;
	}
	
	private void back() {
		if (mCurrentTab==1) {
			mMiddleLayout.setVisibility(View.VISIBLE);
			mSearchKeyWords.removeAllViews();
			mSearchLayout.setVisibility(View.GONE);
			mLeftBtn.setVisibility(View.GONE);
		}else if (mCurrentTab==2) {
			mMiddleLayout.setVisibility(View.VISIBLE);
			mQuestionLayout.setVisibility(View.GONE);
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.GONE);
		}
		// This reset runs for every state, so back() in state 0 only reapplies the main title.
		mCurrentTab = 0;
		mCustomTitle.setText(R.string.reply_page);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Ids other than the two handled here return null.
		Dialog dialog = null;
		switch (id) {
		case Constant.DIALOG_WIFI_ID:
			CustomDialog.Builder wBuilder =  new CustomDialog.Builder(this);
			wBuilder.setTitle(R.string.msg_notice_title)
			.setMessage(R.string.msg_notice_mobile_content)
			.setNegativeButton(R.string.msg_notice_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = wBuilder.create();
			break;
		case Constant.DIALOG_EXIT_ID://exit activity dialog
			CustomDialog.Builder exit = new CustomDialog.Builder(this);
			exit.setTitle(R.string.msg_notice_title).setMessage(R.string.exit_dialog_title)
			.setPositiveButton(R.string.exit_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Downloads are paused before the activity finishes, so confirming exit stops
					// them as well.
					DownloadActivity.onPauseDownload();
					finish();
				}
			}).setNegativeButton(R.string.intro_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = exit.create();
			break;
		default:
			break;
		}
		return dialog;
	}
}
