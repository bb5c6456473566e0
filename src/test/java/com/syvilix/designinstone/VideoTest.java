/*
 * Checks the video screen's download-and-play flow under Robolectric against a local HTTP server.
 * Each test starts the server, opens the main menu and taps the movie button to reach Video. On
 * mobile, a warning dialog offers to download or cancel; on wifi the download starts without one.
 * Assertions cover the progress dialog, the path handed to the VideoView, and that the saved file
 * matches the served one byte for byte.
 */
package com.syvilix.designinstone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * The server's copy of the video, used as the expected bytes and size of the download.
	 */
	File served = new File(MediaServer.FILES, "android/video/promo_1_minute.m4v");
	/**
	 * Where the app must save the video; the tests check that it exists and what it contains.
	 */
	File stored = new File(Environment.getExternalStorageDirectory(), "com.syvilix.designinstone/syvilix_1_minute.m4v");
	HttpServer server;
	MainMenu menu;

	@Before
	public void startServerAndMainMenu() throws Exception {
		// The server starts before the menu opens so that its proxy settings are already in place
		// when the menu makes requests.
		server = MediaServer.start();
		menu = Screens.mainMenu();
		// Clears dialogs left from menu startup, so later lookups see only those the video screen
		// shows.
		ShadowDialog.reset();
		// the product image download makes the app's folder, which the video download needs
		stored.getParentFile().mkdirs();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	Video openVideo() {
		menu.findViewById(R.id.imgBtnMovie).performClick();
		return Screens.follow(menu, Video.class);
	}

	/**
	 * Waits because the video path is set only after the download finishes.
	 */
	static ShadowVideoView played(Video video) throws InterruptedException {
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video));
		Screens.idleUntil(() -> view.getVideoPath() != null);
		return view;
	}

	@Test
	public void downloadAnywayOnMobileSavesAndPlaysTheVideo() throws Exception {
		Video video = openVideo();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Fetched after the download is accepted, so this is the download's progress dialog and
		// not the warning.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		ShadowVideoView view = played(video);
		assertEquals(stored.getPath(), view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(stored.toPath()));
		// The progress dialog counts whole kilobytes: a 2,500,000-byte file gives 2500000 / 1024 =
		// 2441 for both max and progress.
		assertEquals(served.length() / 1024, progress.getMax());
		assertEquals(served.length() / 1024, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancelClosesAndWifiDownloadsWithoutAsking() throws Exception {
		Video video = openVideo();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		// Cancelling still finishes with RESULT_OK, and nothing is saved.
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertTrue(video.isFinishing());
		assertFalse(stored.exists());

		// Reset so that the dialog checked next belongs only to the second opening.
		ShadowDialog.reset();
		Screens.onWifi();
		video = openVideo();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(stored.getPath(), played(video).getVideoPath());
		assertTrue(stored.isFile());
	}

	@Test
	public void storedCopyPlaysAtOnceAndAPlaybackErrorDeletesIt() throws Exception {
		// With a saved copy already present, the screen plays it at once, with no dialog and no
		// waiting.
		Files.copy(served.toPath(), stored.toPath());
		Video video = openVideo();
		assertNull(ShadowDialog.getLatestDialog());
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video));
		assertEquals(stored.getPath(), view.getVideoPath());

		// Fires the view's error listener by hand; handling the error must delete the saved copy.
		view.getOnErrorListener().onError(null, 1, 0);
		assertFalse(stored.exists());
	}
}
