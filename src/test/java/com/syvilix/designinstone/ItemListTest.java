/*
 * Covers the item list opened from a main-menu category row, which shows that category's products
 * as tiles in a Gallery. Tiles without a saved image show the loading drawable while a background
 * fetch saves the PNG. Pressing back finishes the list with a reloadImages result, which the main
 * menu answers by asking about the download again. The Reclaimed and View All rows list products
 * across categories.
 */
package com.syvilix.designinstone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

	@Test
	public void categoryRowListsItsTilesAndFetchesMissingImages() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HttpServer server = MediaServer.start();
		MainMenu menu = Screens.mainMenu();
		// With no Wi-Fi, the menu's start shows a warning. It is kept so the test can prove a new
		// warning appears later.
		AlertDialog firstWarning = ShadowAlertDialog.getLatestAlertDialog();
		ItemList list = Screens.itemList(menu, "Marble");

		assertEquals(asList("Black & Gold", "Paonazzo", "Superwhite"), Screens.names(list));
		assertEquals("Black & Gold", ((TextView) list.findViewById(R.id.txtProductName)).getText().toString());
		ImageView tile = (ImageView) ((Gallery) list.findViewById(R.id.gallery)).getChildAt(0);
		// The first tile has no saved image yet, so it shows the bitmap built from the loading
		// drawable.
		assertEquals(R.drawable.loading, shadowOf(((BitmapDrawable) tile.getDrawable()).getBitmap()).getCreatedFromResId());
		File images = Screens.productImages();
		// The fetch threads are joined before the server stops, so all three files exist and no
		// thread writes into the next test's storage.
		Screens.awaitAppThreads();
		server.stop(0);
		for (String name : new String[] {"BlackGold.png", "Paonazzo.png", "Superwhite.png"}) {
			assertTrue(name, new File(images, name).exists());
		}

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("reloadImages", false));
		// Hands the list's result back to the menu through the same request that started the list.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(list).getResultIntent());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(firstWarning, warning);
		assertTrue(warning.isShowing());
	}

	@Test
	public void reclaimedAndViewAllRowsListTheirTiles() {
		MainMenu menu = Screens.mainMenu();
		assertEquals(asList("Bar de Montpellier", "Dalle de Bourgogne"), Screens.names(Screens.itemList(menu, "Reclaimed")));
		// View All lists all 10 products in alphabetical order.
		assertEquals(asList("Bar de Montpellier", "Bishop's Limestone", "Black & Gold", "Black Slate", "Blue Slate",
				"Dalle de Bourgogne", "Dove Grey", "Jerusalem Gold", "Paonazzo", "Superwhite"),
				Screens.names(Screens.itemList(menu, "View All")));
	}
}
