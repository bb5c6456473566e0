/*
 * Covers the product page, the full-screen product image and sharing, all reached from the Marble
 * item list. The setup downloads every product image on Wi-Fi and stops the server before the list
 * opens, so every image comes from storage. The shared helper checks the chooser that wraps an
 * ACTION_SEND intent with a fixed subject, BCC address and a body holding the name and size.
 * sharedWithImage also checks that the attached stream is the product's saved file.
 */
package com.syvilix.designinstone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import mediaserver.MediaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	ItemList list;
	Gallery tiles;

	@Before
	public void downloadImagesAndOpenMarble() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HttpServer server = MediaServer.start();
		// Downloading before the list opens means every tile and page image can be decoded from
		// disk.
		Screens.downloadOnWifi();
		server.stop(0);
		list = Screens.itemList(Screens.mainMenu(), "Marble");
		tiles = list.findViewById(R.id.gallery);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Bitmap image(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Consumes the next started activity, so each share must be checked right after the action
	 * that made it.
	 */
	static Intent shared(Activity from, String name, String size) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Stonecraft - The Stone Specialist", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {"info@stonecraft.example"}, send.getStringArrayExtra(Intent.EXTRA_BCC));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Name: " + name) && text.contains("Size: " + size));
		return send;
	}

	static void sharedWithImage(Activity from, String name, String size, String file) {
		Uri stream = shared(from, name, size).getParcelableExtra(Intent.EXTRA_STREAM);
		File image = new File(Screens.productImages(), file);
		assertEquals(image.getPath(), stream.getPath());
		assertTrue(image.isFile());
	}

	@Test
	public void tileTapAndContextViewOpenTheProductPage() {
		// Position 0 of the Marble tiles is "Black & Gold".
		tiles.performItemClick(null, 0, 0);
		ProductView page = Screens.follow(list, ProductView.class);
		assertEquals("Black & Gold", text(page, R.id.txtName));
		assertEquals("Italy", text(page, R.id.txtOrigin));
		assertEquals("600 x 600 x 20", text(page, R.id.txtSize));
		assertEquals("Deep black marble crossed by gold veins.", text(page, R.id.txtInfo));
		assertNotNull(image(page, R.id.ImageView));

		list.onContextItemSelected(Screens.contextItem(ItemList.CONTEXTMENU_VIEWITEM, 2));
		// Position 2 is Superwhite, and the intent carries its catalogue ID "5" rather than the
		// position.
		assertEquals("5", shadowOf(list).getNextStartedActivity().getStringExtra("itemID"));
	}

	@Test
	public void sizeJoinsOnlyTheDimensionsGiven() {
		// Product 9 has two dimensions and product 4 has one. The size field joins only the
		// dimensions present with " x ", and the shared body uses the same text.
		for (String[] product : new String[][] {{"9", "600 x 20"}, {"4", "40"}}) {
			ProductView page = Robolectric.buildActivity(ProductView.class,
					new Intent().putExtra("itemID", product[0])).setup().get();
			assertEquals(product[1], text(page, R.id.txtSize));
			shadowOf(page).clickMenuItem(R.id.email);
			shared(page, text(page, R.id.txtName), product[1]);
		}
	}

	@Test
	public void fullScreenOpensFromImageMenusAndContextMenuAndReturns() {
		tiles.performItemClick(null, 0, 0);
		ProductView page = Screens.follow(list, ProductView.class);
		// The full-screen image opens three ways: tapping the page image, the page's fullscreen
		// menu item, and the list's menu item or context item. It closes with RESULT_OK either by
		// a tap or through the close menu item.
		page.findViewById(R.id.ImageView).performClick();
		ProductFullScreen full = Screens.follow(page, ProductFullScreen.class);
		assertNotNull(image(full, R.id.imgFullScreen));
		full.findViewById(R.id.imgFullScreen).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		assertTrue(full.isFinishing());

		shadowOf(page).clickMenuItem(R.id.fullscreen);
		full = Screens.follow(page, ProductFullScreen.class);
		shadowOf(full).clickMenuItem(R.id.close);
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		assertTrue(full.isFinishing());

		shadowOf(list).clickMenuItem(R.id.fullscreen);
		assertNotNull(image(Screens.follow(list, ProductFullScreen.class), R.id.imgFullScreen));
		list.onContextItemSelected(Screens.contextItem(ItemList.CONTEXTMENU_VIEWFULLSCREEN, 1));
		assertNotNull(image(Screens.follow(list, ProductFullScreen.class), R.id.imgFullScreen));
	}

	@Test
	public void shareFromListPageFullScreenAndContextMenuAttachesTheImage() {
		// The list's email item shares the current tile (position 0), while the context item
		// shares the tile at the given position, here 2 (Superwhite).
		shadowOf(list).clickMenuItem(R.id.email);
		sharedWithImage(list, "Black & Gold", "600 x 600 x 20", "BlackGold.png");
		list.onContextItemSelected(Screens.contextItem(ItemList.CONTEXTMENU_EMAIL, 2));
		sharedWithImage(list, "Superwhite", "610 x 305 x 10", "Superwhite.png");

		tiles.performItemClick(null, 0, 0);
		ProductView page = Screens.follow(list, ProductView.class);
		shadowOf(page).clickMenuItem(R.id.email);
		sharedWithImage(page, "Black & Gold", "600 x 600 x 20", "BlackGold.png");

		// Context position 1 opens Paonazzo full screen, and sharing from there attaches
		// Paonazzo.png.
		list.onContextItemSelected(Screens.contextItem(ItemList.CONTEXTMENU_VIEWFULLSCREEN, 1));
		ProductFullScreen full = Screens.follow(list, ProductFullScreen.class);
		shadowOf(full).clickMenuItem(R.id.email);
		sharedWithImage(full, "Paonazzo", "457 x 457 x 12", "Paonazzo.png");
	}
}
