/*
 * Starts the activity that the package's launcher intent names, with the media server running,
 * then prints the screen title, each main-list row with a mark when it has a thumbnail, and any
 * showing alert dialog with its positive and negative button labels.
 */
package com.syvilix.designinstone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Not a test: the README's start command. Starts the manifest's launcher activity, as a launcher
 * does, with the stand-in media server serving, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Turns off CloseGuard's reports of resources left unclosed for this run.
		dalvik.system.CloseGuard.setEnabled(false);
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HttpServer server = MediaServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The class to start comes from the package manager's launch intent, not a fixed class,
		// and the same intent is handed to the activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		System.out.println("== " + main.getTitle() + " (" + main.getLocalClassName() + ")");
		ListView list = main.findViewById(R.id.menu_List);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView image = row.findViewById(R.id.maincell_image);
			System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.maincell_text)).getText()
					+ (((BitmapDrawable) image.getDrawable()).getBitmap() == null ? "" : " [thumbnail]"));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// There may be no dialog, for example on a start after every image was already saved, or
		// it may already have closed.
		if (dialog != null && dialog.isShowing()) {
			ShadowAlertDialog shadow = Shadows.shadowOf(dialog);
			System.out.println("dialog: " + shadow.getTitle() + ": " + shadow.getMessage());
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				System.out.println("  button: " + dialog.getButton(which).getText());
			}
		}
		// The server is stopped only after all the output is printed.
		server.stop(0);
	}
}
