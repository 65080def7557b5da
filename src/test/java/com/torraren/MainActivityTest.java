/*
 * Checks MainActivity's first-run flow under Robolectric: a non-cancelable dialog, the bundled
 * sjb.zip asset unpacked onto external storage, no unpacking when the game's obb folder already
 * exists, and the game's Unity activity started before finishing. launch() builds the activity and
 * pumps the main looper until the dialog closes, and root() must run first where storage should be
 * mounted.
 */
package com.torraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.os.*;

import java.io.*;
import java.nio.file.Files;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Package of the game that gets started; its obb directory is the one whose presence skips
	 * unpacking.
	 */
	static final String GAME = "com.ubisoft.splintercell.blacklistmod";
	AlertDialog dialog;

	File root() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Environment.getExternalStorageDirectory();
	}

	MainActivity launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Allows at most 500 passes of 10 ms, about five seconds, before the assert below fails on
		// a dialog still showing.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		return activity;
	}

	@Test
	public void showsBlockingDialog() throws Exception {
		launch();
		assertEquals("初始化", shadowOf(dialog).getTitle());
		assertEquals("首次运行游戏需要初始化，请耐心等待", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void firstRunUnpacksZip() throws Exception {
		root();
		MainActivity activity = launch();
		ZipInputStream zip = new ZipInputStream(activity.getAssets().open("sjb.zip"));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			File f = new File(root(), e.getName());
			assertTrue(e.getName(), e.isDirectory() ? f.isDirectory() : f.isFile());
			if (!e.isDirectory()) {
				// The array is sized from the entry header, and readFully fills it from the
				// current entry only.
				byte[] data = new byte[(int) e.getSize()];
				new DataInputStream(zip).readFully(data);
				assertArrayEquals(data, Files.readAllBytes(f.toPath()));
			}
		}
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void existingDataSkipsUnpacking() throws Exception {
		File checked = new File(root(), "Android/obb/" + GAME);
		assertTrue(checked.mkdirs());
		MainActivity activity = launch();
		// The folder stays empty, so nothing was unpacked into it.
		assertEquals(0, checked.list().length);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startsGameAndFinishes() throws Exception {
		root();
		MainActivity activity = launch();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(GAME, "com.unity3d.player.UnityPlayerProxyActivity"), intent.getComponent());
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingGameKeepsScreen() throws Exception {
		root();
		// With activity checks on, starting an activity from an uninstalled package fails, so the
		// screen is expected to stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(launch().isFinishing());
	}

	@Test
	public void unmountedStorageStartsNoGame() throws Exception {
		// root() is never called, so storage is not marked mounted and no game start is expected.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}
}
