/*
 * Covers product search from the main menu and from an item list. Both show a popup (pw), opened
 * from the search menu item or the search key, and close it with the search or cancel button or
 * back. Matching is on product names and ignores case. From the main menu, results open a new item
 * list, while inside a list they replace the list's tiles in place and stay within that list's
 * category. Cancel or back inside a list restores the full category.
 */
package com.syvilix.designinstone;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Shared key events; the activities are called with them directly.
	 */
	static final KeyEvent SEARCH = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH);
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void mainMenuSearchOpensTheMatchingProducts() {
		MainMenu menu = Screens.mainMenu();
		shadowOf(menu).clickMenuItem(R.id.search);
		assertTrue(menu.pw.isShowing());
		// The lowercase "slate" still matches "Black Slate" and "Blue Slate", which shows that
		// case is ignored.
		Screens.search(menu.pw, "slate", R.id.btnSearch);
		assertFalse(menu.pw.isShowing());
		assertEquals(asList("Black Slate", "Blue Slate"), Screens.names(Screens.follow(menu, ItemList.class)));

		menu.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		Screens.search(menu.pw, "Bishop's", R.id.btnSearch);
		assertEquals(asList("Bishop's Limestone"), Screens.names(Screens.follow(menu, ItemList.class)));

		shadowOf(menu).clickMenuItem(R.id.search);
		Screens.search(menu.pw, "granite", R.id.btnSearch);
		ItemList none = Screens.follow(menu, ItemList.class);
		// No match still opens a list, with no tiles and the "No products found" header.
		assertEquals(emptyList(), Screens.names(none));
		assertEquals("No products found", ((TextView) none.findViewById(R.id.txtProductName)).getText().toString());
		shadowOf(none).clickMenuItem(R.id.search);
		assertTrue(none.pw.isShowing());
		Screens.search(none.pw, "slate", R.id.btnSearch);
		// Searching from that empty list refills the same activity instead of starting a new one.
		assertEquals(asList("Black Slate", "Blue Slate"), Screens.names(none));
	}

	@Test
	public void mainMenuSearchCancelAndBackCloseThePopup() {
		MainMenu menu = Screens.mainMenu();
		shadowOf(menu).clickMenuItem(R.id.search);
		Screens.search(menu.pw, "slate", R.id.btnSearchCancel);
		assertFalse(menu.pw.isShowing());

		menu.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		// Back is sent through the menu's key listener on the popup's content view. Neither cancel
		// nor back starts any activity.
		menu.onKey(menu.pw.getContentView(), KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(menu.pw.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void listSearchNarrowsTheCategoryAndCancelOrBackRestoresIt() {
		ItemList list = Screens.itemList(Screens.mainMenu(), "Marble");
		shadowOf(list).clickMenuItem(R.id.search);
		Screens.search(list.pw, "gold", R.id.btnSearch);
		assertEquals(asList("Black & Gold"), Screens.names(list));

		list.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		// Cancel ignores the typed term and brings back all 3 Marble tiles.
		Screens.search(list.pw, "", R.id.btnSearchCancel);
		assertEquals(3, list.tiles.size());

		list.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		Screens.search(list.pw, "white", R.id.btnSearch);
		assertEquals(asList("Superwhite"), Screens.names(list));
		list.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		// Back while the popup is open restores the category and leaves the list running.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(3, list.tiles.size());
		assertFalse(list.isFinishing());
	}

	@Test
	public void listSearchInsideReclaimedAndViewAllKeepsTheChoice() {
		MainMenu menu = Screens.mainMenu();
		ItemList reclaimed = Screens.itemList(menu, "Reclaimed");
		reclaimed.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		Screens.search(reclaimed.pw, "Slate", R.id.btnSearch);
		// "Slate" finds nothing within Reclaimed even though slate products exist, so the search
		// stays inside the list's own set.
		assertEquals(emptyList(), Screens.names(reclaimed));
		reclaimed.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		Screens.search(reclaimed.pw, "Dalle", R.id.btnSearch);
		assertEquals(asList("Dalle de Bourgogne"), Screens.names(reclaimed));

		ItemList all = Screens.itemList(menu, "View All");
		all.onKeyDown(KeyEvent.KEYCODE_SEARCH, SEARCH);
		Screens.search(all.pw, "Black", R.id.btnSearch);
		// Within View All the same kind of search reaches across categories.
		assertEquals(asList("Black & Gold", "Black Slate"), Screens.names(all));
	}
}
