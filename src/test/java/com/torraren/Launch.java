/*
 * Builds MainActivity under Robolectric with storage mounted, prints its dialog, pumps the main
 * looper until the activity finishes, then prints every path left in external storage and the next
 * activity it started.
 */
package com.torraren;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.*;

import java.nio.file.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The start (see README): plays the phone launcher's part. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		// Each pass drains tasks queued on the main looper; with no upper bound, this runs until
		// the activity calls finish.
		while (!activity.isFinishing()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Path root = Environment.getExternalStorageDirectory().toPath();
		// skip(1) drops root itself, so only what was created beneath it is listed.
		for (Path p : (Iterable<Path>) Files.walk(root).skip(1)::iterator) {
			System.out.println("storage: " + root.relativize(p));
		}
		System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
	}
}
