/*
 * Hosts three tabs tagged task, download and more in a TabHost, with three radio buttons acting as
 * the tab bar. Checking a button switches to the tab whose tag matches it. onCreate also stores
 * itself in the static CONTEXT, which IntroActivity uses for starting downloads and showing
 * toasts, so those calls rely on this activity having been created first.
 */
package com.daltevo.edu;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	public static final String TAG_LOG = "MainActivity";
	/**
	 * Static so that other screens can reach it. It is assigned in setupIntent, so it stays null
	 * until onCreate has run.
	 */
	public static TabHost mTabHost;
	private Intent mTaskIntent, mDownloadIntent, mMoreIntent;
	private static final int CURRENT_TAB = 0;
	public static Context CONTEXT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		mTaskIntent = new Intent(this, TaskActivity.class);
		mDownloadIntent = new Intent(this, DownloadActivity.class);
		mMoreIntent = new Intent(this, MoreActivity.class);

		CONTEXT = this;

		initRadios();
		setupIntent();
		// setupIntent has to run before this line, since that is where mTabHost is assigned.
		mTabHost.setCurrentTab(CURRENT_TAB);
	}

	/***
	 * 初始化RadioButtons
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.tab_course))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tab_download))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tab_more))
				.setOnCheckedChangeListener(this);
	}

	/***
	 * 初始化Tabs
	 */
	private void setupIntent() {
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("task", R.string.app_name,
				R.drawable.ic_launcher, mTaskIntent));
		mTabHost.addTab(buildTabSpec("download", R.string.app_name,
				R.drawable.ic_launcher, mDownloadIntent));
		mTabHost.addTab(buildTabSpec("more", R.string.app_name,
				R.drawable.ic_launcher, mMoreIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the callback for the button being unchecked is
		// ignored. The tags here must match those given in setupIntent.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tab_course:
				mTabHost.setCurrentTabByTag("task");
				break;
			case R.id.tab_download:
				mTabHost.setCurrentTabByTag("download");
				break;
			case R.id.tab_more:
				mTabHost.setCurrentTabByTag("more");
				break;
			default:
				break;
			}
		}
	}

}
