/*
 * Loads a catalogue folder into CourseServer, serves it, and drives AppCase.startApp on Wi-Fi with
 * the card mounted. It then prints the reached activity, its current tab and that tab's group
 * names, and draws the window into a PNG. Both the folder and the image path come from system
 * properties. The server is stopped in finally, so the port is freed even when a step throws.
 */
package com.daltevo.edu;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.daltevo.edu.util.CourseGroup;

import eduserver.CourseServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app (the README's start command, not a test): StartActivity on Wi-Fi with the SD card
 * mounted and the server replacement serving the sample catalogue, through to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// catalogue.txt and the files folder under this path become the served catalogue.
		CourseServer server = CourseServer.load(new File(System.getProperty("catalogue")));
		server.start();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			AppCase.network(ConnectivityManager.TYPE_WIFI);
			TabActivity main = (TabActivity) AppCase.startApp();
			// The main screen is a TabActivity, so the visible tab is a child activity held by its
			// LocalActivityManager, and the group list is looked up in that child.
			Activity tab = main.getLocalActivityManager().getCurrentActivity();
			System.out.println("Reached " + main.getClass().getSimpleName() + ", tab "
					+ tab.getClass().getSimpleName() + ", groups:");
			ListView groups = (ListView) tab.findViewById(R.id.group_list);
			for (int i = 0; i < groups.getAdapter().getCount(); i++) {
				System.out.println("  " + ((CourseGroup) groups.getAdapter().getItem(i)).getName());
			}
			View screen = main.getWindow().getDecorView();
			// The bitmap takes the decor view's own width and height; NATIVE graphics mode makes
			// the draw produce real pixels, and PNG, being lossless, ignores the quality value of
			// 100.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("shot"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + System.getProperty("shot"));
		} finally {
			server.stop();
		}
	}
}
