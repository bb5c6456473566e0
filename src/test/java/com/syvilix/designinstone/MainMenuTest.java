/*
 * Covers the main menu's row list and its buttons. On first start the rows are Gallery, then the
 * categories, then Reclaimed and View All, and tapping a row starts either the image gallery or
 * the item list with the row name in the "category" extra. The web and phone buttons start view
 * and dial intents, and the movie and info buttons start their activities.
 */
package com.syvilix.designinstone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void firstStartListsGalleryCategoriesReclaimedAndViewAll() {
		MainMenu menu = Screens.mainMenu();
		ListView list = menu.findViewById(R.id.menu_List);

		// Row text is read by asking the adapter for each row view, so no layout pass is needed.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.maincell_text);
			rows.add(text.getText().toString());
		}
		// Gallery is always at position 0, followed by the three categories.
		assertEquals(Arrays.asList("Gallery", "Limestone", "Marble", "Slate", "Reclaimed", "View All"), rows);

		shadowOf(list).performItemClick(0);
		assertEquals(ImageGallery.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Position 2 is Marble; the item list gets the row's name as its category.
		shadowOf(list).performItemClick(2);
		Intent category = shadowOf(menu).getNextStartedActivity();
		assertEquals(ItemList.class.getName(), category.getComponent().getClassName());
		assertEquals("Marble", category.getStringExtra("category"));
	}

	@Test
	public void webPhoneVideoAndInfoButtonsStartTheirIntents() {
		MainMenu menu = Screens.mainMenu();

		// Each button click is checked through the next activity intent the menu started, which
		// that call consumes.
		menu.findViewById(R.id.btnWeb).performClick();
		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.stoneworks.example", web.getDataString());

		menu.findViewById(R.id.btnPhone).performClick();
		Intent phone = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, phone.getAction());
		assertEquals("tel:+440000000000", phone.getDataString());

		menu.findViewById(R.id.imgBtnMovie).performClick();
		assertEquals(Video.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.imgButtonInfo).performClick();
		assertEquals(Info.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
