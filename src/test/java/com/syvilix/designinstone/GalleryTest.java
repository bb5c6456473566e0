/*
 * Covers the image gallery reached from the first main-menu row, first against the media server
 * and then from files saved on external storage. downloadGallery starts the server, opens the
 * gallery and waits for the gallery's gal view to be set before it stops the server, so every test
 * after it works on what the first open saved. galGot reads the setting that records whether the
 * whole gallery is on disk; the tests check that it is set after a full download and cleared when
 * one file has gone missing.
 */
package com.syvilix.designinstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import mediaserver.MediaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The folder where the gallery's PNG files are stored; the tests read files from it and delete
	 * them directly.
	 */
	File folder = new File(Environment.getExternalStorageDirectory(), "com.syvilix.designinstone/gallery");
	MainMenu menu;

	@Before
	public void startMainMenu() {
		// With invalid image data not allowed, undecodable bytes yield no bitmap, so the non-null
		// image checks below show that real image data arrived.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		menu = Screens.mainMenu();
		// Clears any dialog the main menu showed at start, such as a mobile-data warning, so
		// getLatestDialog only sees dialogs that the gallery opens.
		ShadowDialog.reset();
	}

	ImageGallery openGallery() {
		// Row 0 of the main menu list is the Gallery row.
		shadowOf((ListView) menu.findViewById(R.id.menu_List)).performItemClick(0);
		return Screens.follow(menu, ImageGallery.class);
	}

	ImageGallery downloadGallery() throws Exception {
		HttpServer server = MediaServer.start();
		ImageGallery gallery = openGallery();
		// The server is stopped only after gal is set, and the assertions on progress and images
		// then show the download has finished by that point. idleUntil gives up silently after
		// about ten seconds.
		Screens.idleUntil(() -> gallery.gal != null);
		server.stop(0);
		return gallery;
	}

	String galGot() {
		return new DataBase(RuntimeEnvironment.getApplication()).getSetting("galGot");
	}

	@Test
	public void firstOpenDownloadsTheShowroomImagesAndSharesTheCurrentOne() throws Exception {
		ImageGallery gallery = downloadGallery();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Downloading", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
		// The progress count reaches 24, one for each image, which matches the adapter count.
		assertEquals(24, progress.getProgress());
		assertEquals(24, gallery.gal.getAdapter().getCount());
		for (int i = 0; i < 24; i++) {
			assertNotNull(gallery.images.get(i));
		}
		assertEquals("true", galGot());

		// Idling lets the selection take effect before the menu items read the current image.
		gallery.gal.setSelection(3);
		Screens.idle();
		String caption = gallery.imageTexts.get(3);
		shadowOf(gallery).clickMenuItem(R.id.info);
		assertEquals(caption, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(gallery).clickMenuItem(R.id.email);
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(caption));
		// Selection index 3 maps to the 1-based file name GALLERY4.png, and the shared stream
		// points at that file on disk.
		File image = new File(folder, "GALLERY4.png");
		assertEquals(image.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.isFile());
	}

	@Test
	public void laterOpensReadStorageAndAMissingImageResetsGalGot() throws Exception {
		downloadGallery();
		// Forgets the dialogs from the first download, so the null check below proves that a later
		// open shows no progress dialog.
		ShadowDialog.reset();

		ImageGallery cached = openGallery();
		assertNull(ShadowDialog.getLatestDialog());
		assertNotNull(cached.images.get(23));

		// GALLERY3.png holds index 2, so deleting it leaves that slot null. Asking the adapter for
		// view 2 is what switches galGot back to "false".
		assertTrue(new File(folder, "GALLERY3.png").delete());
		ImageGallery missing = openGallery();
		assertNull(missing.images.get(2));
		missing.gal.getAdapter().getView(2, null, missing.gal);
		assertEquals("false", galGot());
	}
}
