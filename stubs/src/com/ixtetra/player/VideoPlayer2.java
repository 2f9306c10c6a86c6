/*
 * Stand-in for the video player library's VideoPlayer2 activity (outside code that is not here):
 * it plays the local file or URL of the intent's "videofilename" in android.widget.VideoView.
 */
package com.ixtetra.player;

public class VideoPlayer2 extends VideoPlayer {

	@Override
	protected String getVideoPath() {
		return getIntent().getStringExtra("videofilename");
	}
}
