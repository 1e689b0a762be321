package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part in starting the program (not a test; the plain test run skips it):
 * mvn -q test -Dtest=EraserLauncher -Dimage=PATH starts EraserActivity with an EDIT Intent for the
 * image at PATH, lets the load finish and writes a picture of the window to target/eraser-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserLauncher {

	@Test
	public void launch() throws Exception {
		String path = System.getProperty("image", "");
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(path).getAbsoluteFile()));
		ActivityController<EraserActivity> controller = Robolectric.buildActivity(EraserActivity.class, intent).setup();
		EraserActivity activity = controller.get();
		// The load, then the first history entry, run on AsyncTask's own threads.
		for (int i = 0; i < 20 || (i < 1200 && activity.mEditBitmap == null && !activity.isFinishing()); i++) {
			// Delivers results the background threads posted to the main looper; the sleep gives
			// those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (activity.isFinishing()) {
			System.out.println("EraserActivity finished: " + path + " could not be opened as an image");
			return;
		}
		View window = activity.getWindow().getDecorView();
		// A zero width or height here makes createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// Relative to the working directory; the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/eraser-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/eraser-screen.png");
	}
}
