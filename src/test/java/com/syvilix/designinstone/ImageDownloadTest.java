/*
 * Covers the bulk download of product images that the main menu starts. On mobile data it first
 * asks with a Warning dialog, and on Wi-Fi it starts at once. A media server runs around every
 * test, the catalogue holds 10 products, and each is saved as a PNG named after the product with
 * spaces and "&" dropped (for example "Black & Gold" becomes BlackGold.png, while "Bishop's
 * Limestone" keeps its apostrophe). Once every product has been handled, the GotAllImages setting
 * becomes "true", and later starts then show no dialog and load thumbnails from storage.
 */
package com.syvilix.designinstone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {

	HttpServer server;
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * The product image folder. Each test expects it to be empty or missing at the start.
	 */
	File images = Screens.productImages();

	@Before
	public void startServer() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		server = MediaServer.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadAnywayOnMobileSavesEveryImageAndShowsThumbnails() throws Exception {
		// Without Wi-Fi set up, starting the menu shows the Warning dialog before anything is
		// downloaded.
		MainMenu menu = Screens.mainMenu();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download runs on the menu's thrd thread. Joining it and then idling runs the UI
		// updates it posted, such as the final progress and the dismissal.
		menu.thrd.join();
		Screens.idle();

		assertEquals(10, progress.getMax());
		assertEquals(10, progress.getProgress());
		assertFalse(progress.isShowing());
		assertTrue(new File(images, "BlackGold.png").isFile());
		assertTrue(new File(images, "Bishop'sLimestone.png").isFile());
		assertEquals(10, images.listFiles(File::isFile).length);
		assertEquals("true", new DataBase(context).getSetting("GotAllImages"));

		ShadowDialog.reset();
		// GotAllImages is now "true", so a fresh start shows neither the warning nor a progress
		// dialog.
		MainMenu again = Screens.mainMenu();
		assertNull(ShadowDialog.getLatestDialog());
		ListView list = again.findViewById(R.id.menu_List);
		// Rows start at 1 because row 0 is the Gallery row; every row after it should carry a
		// decoded thumbnail.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			ImageView thumbnail = list.getAdapter().getView(i, null, list).findViewById(R.id.maincell_image);
			assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		}
	}

	@Test
	public void cancelDownloadsNothingAndWifiDownloadsWithoutAsking() throws Exception {
		Screens.mainMenu();
		// The negative button leaves the folder uncreated and the setting unset (null rather than
		// "false").
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(images.exists());
		assertNull(new DataBase(context).getSetting("GotAllImages"));

		ShadowDialog.reset();
		// On Wi-Fi the progress dialog opens straight away, without a warning first.
		Screens.downloadOnWifi();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(10, images.listFiles(File::isFile).length);
	}

	@Test
	public void cancellingTheProgressDialogLeavesTheImagesToFetchLater() throws Exception {
		// a server that never answers holds the download on its first image
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The socket accepts nothing, and the HTTP proxy port points at it, so the first image
		// request hangs until the socket is closed.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		Screens.onWifi();
		MainMenu menu = Screens.mainMenu();
		ShadowDialog.getLatestDialog().cancel();
		Screens.idle();
		// Closing the socket after the cancel makes the stuck request fail, so thrd can end and
		// the join returns. The setting stays unset, so the next start will try again.
		silent.close();
		menu.thrd.join();
		assertNull(new DataBase(context).getSetting("GotAllImages"));
	}

	@Test
	public void imagesAlreadyPresentAreKeptAndOnesTheServerLacksAreSkipped() throws Exception {
		Screens.mainMenu();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("syvilix3.db").getPath(), null, 0);
		// Adds an 11th product, "Lost Stone", for which the server has no image.
		db.execSQL("INSERT INTO catalogue VALUES (11,'Lost Stone','','Slate','1','1','1','','','','0','0')");
		db.close();
		images.mkdirs();
		File kept = new File(images, "DoveGrey.png");
		byte[] other = Files.readAllBytes(new File(MediaServer.FILES, "android/gallery/android-app-gallery1.png").toPath());
		// DoveGrey.png is filled with a gallery image's bytes beforehand. Finding those same bytes
		// afterwards shows that an existing file is not downloaded again.
		Files.write(kept.toPath(), other);

		Screens.downloadOnWifi();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Progress counts all 11 products, including the missing one, yet only the original 10
		// files exist, and the setting still becomes "true".
		assertEquals(11, progress.getProgress());
		assertArrayEquals(other, Files.readAllBytes(kept.toPath()));
		assertFalse(new File(images, "LostStone.png").exists());
		assertEquals(10, images.listFiles(File::isFile).length);
		assertEquals("true", new DataBase(context).getSetting("GotAllImages"));
	}
}
