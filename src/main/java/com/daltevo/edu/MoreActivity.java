/*
 * Settings screen showing a user name, an auto-play toggle backed by Preferences, and toast-only
 * entries for login, options and about. The toggle state is read from Preferences in onCreate,
 * flipped in memory on each tap and written back immediately, so IntroActivity's playVideo picks
 * up the new value. The back key opens an exit dialog instead of leaving directly.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevo.edu.util.Constant;
import com.daltevo.edu.util.CustomDialog;
import com.daltevo.edu.util.HttpUtil;
import com.daltevo.edu.util.Preferences;

public class MoreActivity extends Activity {

	private TextView mOptions, mAboutText, mUserLogin, mUserName;
	private ImageView mAutoPlay;
	private RelativeLayout mAutoLayout;
	/**
	 * Mirrors the stored auto-play preference. The icon and Preferences are updated together
	 * whenever it changes.
	 */
	private boolean isAutoPlayNext;
	private Preferences mPreferences;

	/**
	 * The exit confirmation. Confirming pauses all downloads before this screen finishes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Constant.DIALOG_EXIT_ID:
			CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
			mBuilder.setTitle(R.string.msg_notice_title)
					.setMessage((R.string.exit_dialog_title))
					.setPositiveButton(R.string.exit_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									DownloadActivity.onPauseDownload();
									MoreActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.intro_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = mBuilder.create();
		default:
			break;
		}
		// Any id other than DIALOG_EXIT_ID gets null.
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_layout);
		mPreferences = new Preferences(this);
		isAutoPlayNext = mPreferences.getAutoPlay();
		init();
	}

	/***
	 * 初始化控件，布局
	 */
	private void init() {
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserName.setTextColor(Color.DKGRAY);

		mUserLogin = (TextView) findViewById(R.id.user_login);
		mUserLogin.setOnClickListener(mOnClickListener);

		mAutoPlay = (ImageView) findViewById(R.id.auto_play_next);
		// On entry the icon reflects the stored state, using the checked drawable when auto-play
		// is on.
		if (isAutoPlayNext)
			mAutoPlay.setBackgroundResource(R.drawable.checked);
		else
			mAutoPlay.setBackgroundResource(R.drawable.check);
		
		mAutoLayout = (RelativeLayout) findViewById(R.id.auto_play_layout);
		mAutoLayout.setOnClickListener(mOnClickListener);

		mOptions = (TextView) findViewById(R.id.user_options);
		mOptions.setOnClickListener(mOnClickListener);

		mAboutText = (TextView) findViewById(R.id.about_app);
		mAboutText.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.user_login:
				HttpUtil.showToast(getApplicationContext(), "\u529f\u80fd\u5c1a\u5728\u5f00\u53d1\u4e2d...");
				break;
			case R.id.auto_play_layout:
				// Toggles and then saves at once, so there is no separate save step and leaving
				// the screen keeps the choice.
				isAutoPlayNext = !isAutoPlayNext;
				if (isAutoPlayNext)
					mAutoPlay.setBackgroundResource(R.drawable.checked);
				else
					mAutoPlay.setBackgroundResource(R.drawable.check);
				mPreferences.setAutoPlay(isAutoPlayNext);
				break;
			case R.id.user_options:
				HttpUtil.showToast(getApplicationContext(), "\u529f\u80fd\u5c1a\u5728\u5f00\u53d1\u4e2d...");
				break;
			case R.id.about_app:
				HttpUtil.showToast(getApplicationContext(), "\u4f17\u5408\u6559\u80b2\u624b\u673a\uff08Android\uff09\u5ba2\u6237\u7aef");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the screen stays open until the exit dialog is
		// confirmed.
		showDialog(Constant.DIALOG_EXIT_ID);
	}

}
