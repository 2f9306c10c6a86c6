/*
 * Stand-in for the video player library's VideoPlayer activity (outside code that is not here):
 * it hands the file named by the intent's "filename" to android.widget.VideoView and plays it.
 */
package com.ixtetra.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoPath(getVideoPath());
		videoView.start();
	}

	protected String getVideoPath() {
		return getIntent().getStringExtra("filename");
	}
}
