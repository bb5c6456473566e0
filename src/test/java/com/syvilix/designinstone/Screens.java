/*
 * Shared helpers that start activities, follow the intents one screen starts into the next screen,
 * drive the search popup and set up networking and looper timing. follow and the test assertions
 * both consume the shadow's started-activity queue, so each started intent can be read only once
 * and in order. downloadOnWifi, awaitAppThreads and idleUntil wait for the app's background
 * threads, so results are checked only after the work is done and none of it leaks into the next
 * test.
 */
package com.syvilix.designinstone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helpers: start screens the way the app joins them. */
final class Screens {

	private Screens() {
	}

	static MainMenu mainMenu() {
		// setup runs the full lifecycle up to resume, so the menu's start-up dialog or download
		// has begun when this returns.
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/**
	 * Starts the main menu on Wi-Fi, which downloads the product images at once, and waits for the
	 * download. The menu is only created, so its list reads no thumbnail while an image is written.
	 */
	static MainMenu downloadOnWifi() throws InterruptedException {
		onWifi();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).create().get();
		menu.thrd.join();
		idle();
		return menu;
	}

	/** Builds the activity that {@code from} started last, with the intent it started it with. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// With no started activity, the intent is null and the class check throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the item list of the main menu's row with that name. */
	static ItemList itemList(MainMenu menu, String row) {
		ListView list = menu.findViewById(R.id.menu_List);
		// Clicks every row whose category name matches. With no match nothing starts and follow
		// fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Category) list.getAdapter().getItem(i)).get_catName().equals(row)) {
				shadowOf(list).performItemClick(i);
			}
		}
		return follow(menu, ItemList.class);
	}

	static List<String> names(ItemList list) {
		List<String> names = new ArrayList<String>();
		// Each tile is read as TileData and only its name is kept, so the order shown is the order
		// returned.
		for (Object tile : list.tiles) {
			names.add(((TileData) tile).get_name());
		}
		return names;
	}

	/** Types the term into the open search popup and presses one of its buttons. */
	static void search(PopupWindow popup, String term, int button) {
		((EditText) popup.getContentView().findViewById(R.id.txtSearchBox)).setText(term);
		popup.getContentView().findViewById(button).performClick();
	}

	/** Waits for the app's own background threads, so none writes into a later test's storage. */
	static void awaitAppThreads() throws InterruptedException {
		// Scans every live thread other than the current one for a stack frame in the app's
		// package. Each match is joined for up to 5 seconds, and the break means each thread is
		// joined only once.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (thread != Thread.currentThread() && frame.getClassName().startsWith(MainMenu.class.getPackage().getName())) {
					thread.join(5000);
					break;
				}
			}
		}
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds. If the condition never holds
		// it returns without failing, and the caller's assertions then report the problem.
		for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Where the app saves product images. */
	static File productImages() {
		return new File(Environment.getExternalStorageDirectory(), "com.syvilix.designinstone/productimages");
	}

	static void idle() {
		// Runs every task queued on the main looper, including UI updates posted by background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected Wi-Fi network as the active one, which makes the menu skip the
		// mobile-data warning.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A context menu item as picked on the tile at that position. */
	static MenuItem contextItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				// The position is used as both the position and the row ID, and the target view is
				// left null.
				return new AdapterContextMenuInfo(null, position, position);
			}
		};
	}
}
