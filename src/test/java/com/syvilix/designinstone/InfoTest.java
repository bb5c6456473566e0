/*
 * Covers the Info screen, opened from the main menu's info button or its info menu item. Tapping a
 * page button (About, Passion, Guarantee) slides the current page off and the new page in, but
 * tapping the page already shown does nothing. Tapping the main image opens it full screen, where
 * the menu key shows a caption and a tap closes the screen with RESULT_OK. The slide helper runs
 * whatever animation the page holds from start to end and reports which way it moved.
 */
package com.syvilix.designinstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Runs the view's slide to its end; negative when it moves on the left side, positive on the right. */
	static float slide(View view) {
		Animation animation = view.getAnimation();
		// Giving both the view and its parent a size of 100 makes a one-width translation equal
		// 100 px. The summed start and end offsets are therefore -100 or 100 for a full slide: for
		// example, a move from 0 to -100 returns -100.
		animation.initialize(100, 100, 100, 100);
		Transformation start = new Transformation();
		Transformation end = new Transformation();
		animation.getTransformation(0, start);
		// 10000 ms is taken to lie past the animation's end. Reaching the end is what fires the
		// page's next step.
		animation.getTransformation(10000, end);
		float[] a = new float[9];
		float[] b = new float[9];
		start.getMatrix().getValues(a);
		end.getMatrix().getValues(b);
		return a[Matrix.MTRANS_X] + b[Matrix.MTRANS_X];
	}

	/**
	 * Checks the header text against the string resource and the image against the drawable
	 * resource it was created from.
	 */
	static void showing(Activity info, int header, int image) {
		assertEquals(info.getString(header), ((TextView) info.findViewById(R.id.header)).getText().toString());
		assertEquals(image, shadowOf(((ImageView) info.findViewById(R.id.mainImage)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pagesSlideAndTheImageOpensFullScreenWithItsCaption() {
		MainMenu menu = Screens.mainMenu();
		menu.findViewById(R.id.imgButtonInfo).performClick();
		Info info = Screens.follow(menu, Info.class);
		showing(info, R.string.aboutHeader, R.drawable.infoabout);
		View page = info.findViewById(R.id.ScrollView01);

		info.findViewById(R.id.btnOurPassion).performClick();
		// Running the first slide to its end is what swaps in the Passion header and image and
		// starts the second slide, as the checks between the two calls show. The page leaves to
		// the left (-100) and the new one enters from the right (+100).
		assertEquals(-100, slide(page), 0.1);
		showing(info, R.string.passionHeader, R.drawable.ourpassion);
		assertEquals(100, slide(page), 0.1);

		info.findViewById(R.id.mainImage).performClick();
		InfoFullScreen full = Screens.follow(info, InfoFullScreen.class);
		ImageView image = full.findViewById(R.id.imgFullScreen);
		assertEquals(R.drawable.ourpassion, shadowOf(image.getDrawable()).getCreatedFromResId());
		full.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Macro image"));
		image.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		assertTrue(full.isFinishing());
	}

	@Test
	public void goingBackSlidesRightAndTheShownPageDoesNothing() {
		MainMenu menu = Screens.mainMenu();
		shadowOf(menu).clickMenuItem(R.id.info);
		Info info = Screens.follow(menu, Info.class);
		View page = info.findViewById(R.id.ScrollView01);
		info.findViewById(R.id.btnAboutUs).performClick();
		// Tapping About while About is already shown starts no animation at all.
		assertEquals(null, page.getAnimation());

		info.findViewById(R.id.btnOurGuarantee).performClick();
		slide(page);
		showing(info, R.string.guaranteeHeader, R.drawable.guaranteeimage);
		Animation shown = page.getAnimation();
		// A second tap on the page already shown leaves the same animation object in place, so no
		// new slide begins.
		info.findViewById(R.id.btnOurGuarantee).performClick();
		assertSame(shown, page.getAnimation());

		info.findViewById(R.id.btnAboutUs).performClick();
		// Going back to About runs the other way: the page leaves to the right, then the new one
		// slides in from the left.
		assertEquals(100, slide(page), 0.1);
		showing(info, R.string.aboutHeader, R.drawable.infoabout);
		assertEquals(-100, slide(page), 0.1);
	}
}
