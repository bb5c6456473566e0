package com.syvilix.designinstone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

public class Info extends Activity {

	/**
	 * The numeric order of these modes sets the slide direction: moving to a higher value slides
	 * out left and in from the right. The value is also passed to InfoFullScreen, whose constants
	 * must match.
	 */
	final int ABOUT = 0;
	final int PASSION = 1;
	final int GUARANTEE = 2;

	/**
	 * swapToMode is set on click but takes effect only in onAnimationEnd; currentMode changes only
	 * once the new content is in place.
	 */
	int swapToMode = ABOUT;
	int currentMode = ABOUT;

	ScrollView scroller;
	Button about;
	Button passion;
	Button guarantee;
	ImageButton image;
	boolean isImageLarge = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		scroller = (ScrollView) findViewById(R.id.ScrollView01);

		about = (Button) findViewById(R.id.btnAboutUs);
		about.setOnClickListener(new clicker());

		passion = (Button) findViewById(R.id.btnOurPassion);
		passion.setOnClickListener(new clicker());

		guarantee = (Button) findViewById(R.id.btnOurGuarantee);
		guarantee.setOnClickListener(new clicker());

		image = (ImageButton) findViewById(R.id.mainImage);
		image.setOnClickListener(new clicker());
	}


	// Changes the contents of the main textual part of the screen to display
	// 'about'
	void swapToAbout() {
		TextView header = (TextView) findViewById(R.id.header);
		TextView body1 = (TextView) findViewById(R.id.body1);
		TextView body2 = (TextView) findViewById(R.id.body2);
		ImageButton image = (ImageButton) findViewById(R.id.mainImage);

		header.setText(R.string.aboutHeader);
		body1.setText(R.string.aboutText1);
		body2.setText(R.string.aboutText2);
		image.setImageResource(R.drawable.infoabout);
	}




	// Changes the contents of the main textual part of the screen to display
	// 'passion'
	void swapToPassion() {
		TextView header = (TextView) findViewById(R.id.header);
		TextView body1 = (TextView) findViewById(R.id.body1);
		TextView body2 = (TextView) findViewById(R.id.body2);
		ImageButton image = (ImageButton) findViewById(R.id.mainImage);

		header.setText(R.string.passionHeader);
		body1.setText(R.string.passionText1);
		body2.setText(R.string.passionText2);
		image.setImageResource(R.drawable.ourpassion);
	}




	// Changes the contents of the main textual part of the screen to display
	// 'guarantee'
	void swapToGuarantee() {
		TextView header = (TextView) findViewById(R.id.header);
		TextView body1 = (TextView) findViewById(R.id.body1);
		TextView body2 = (TextView) findViewById(R.id.body2);
		ImageButton image = (ImageButton) findViewById(R.id.mainImage);

		header.setText(R.string.guaranteeHeader);
		body1.setText(R.string.guaranteeText1);
		body2.setText(R.string.guaranteeText2);
		image.setImageResource(R.drawable.guaranteeimage);
	}




	// Pushes the main image up to make it appear much larger
	private void enlargeImage() {
		runEnlargeAnimation(getApplicationContext(), image);
		// Minimum size is in pixels: 480 wide by 800 high.
		image.setMinimumHeight(800);
		image.setMinimumWidth(480);
		isImageLarge = true;
	}




	// Code to handle animations
	public Animation runEnlargeAnimation(Context ctx, View target) {
			// Start and end offsets are equal, one own width right and one parent height down, so
			// the view holds that shifted place for 500 ms rather than moving.
			Animation mpushleftin = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_PARENT,
					1.0f, Animation.RELATIVE_TO_PARENT, 1.0f);

			AnimationSet aniSet = new AnimationSet(true);

			mpushleftin.setDuration(500);
			aniSet.addAnimation(mpushleftin);
			target.startAnimation(aniSet);

			return mpushleftin;
	}




	public Animation runFadeOutToRightAnimationOn(Context ctx, View target) {
		Animation hyperspaceJump = AnimationUtils.loadAnimation(ctx,
				R.anim.outtoright);
		target.startAnimation(hyperspaceJump);
		// Only the fade-out animations carry this listener; the fade-in ones do not, so the
		// content swap and the fade-in run once per click.
		hyperspaceJump.setAnimationListener(MyAnimationListener);
		return hyperspaceJump;
	}




	public Animation runFadeOutToLeftAnimationOn(Context ctx, View target) {
		Animation hyperspaceJump = AnimationUtils.loadAnimation(ctx,
				R.anim.outtoleft);
		target.startAnimation(hyperspaceJump);
		hyperspaceJump.setAnimationListener(MyAnimationListener);
		return hyperspaceJump;
	}




	public Animation runFadeInFromRightAnimationOn(Context ctx, View target) {
		Animation hyperspaceJump = AnimationUtils.loadAnimation(ctx,
				R.anim.infromright);
		target.startAnimation(hyperspaceJump);
		return hyperspaceJump;
	}




	public Animation runFadeInFromLeftAnimationOn(Context ctx, View target) {
		Animation hyperspaceJump = AnimationUtils.loadAnimation(ctx,
				R.anim.infromleft);
		target.startAnimation(hyperspaceJump);
		return hyperspaceJump;
	}




	LocalAnimationListener MyAnimationListener = new LocalAnimationListener();
	class LocalAnimationListener implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			// If it has just animated left should have disappeared, so we
			// want to reverse animate it back in from right

			// Update the views to correspond to the newly selected swap to
			// mode
			switch (swapToMode) {
			case (ABOUT):
				swapToAbout();
				break;
			case (PASSION):
				swapToPassion();
				break;
			case (GUARANTEE):
				swapToGuarantee();
				break;
			// Any unknown mode falls back to the about content.
			default:
				swapToAbout();
				break;
			}
			// Returns to the top because the new text replaces the old inside the same scroll
			// view.
			scroller.fullScroll(View.FOCUS_UP);

			// If we are animating in from right we want to say that the old
			// mode was less than the newly selected one
			boolean animatingInFromRight = (currentMode < swapToMode);
			currentMode = swapToMode;

			if (animatingInFromRight) {
				runFadeInFromRightAnimationOn(getApplicationContext(), scroller);
			} else {
				runFadeInFromLeftAnimationOn(getApplicationContext(), scroller);
			}
		}




		public void onAnimationRepeat(Animation animation) {
		}




		public void onAnimationStart(Animation animation) {
		}
	}




	class clicker implements View.OnClickListener {

		public void onClick(View v) {
			if (v == image) {
				// Start the fullscreen activity
				Intent myIntent = new Intent(getApplicationContext(),
						InfoFullScreen.class);
				myIntent.putExtra("currentImage", currentMode);
				// Passes the current mode so the full-screen view opens on the matching image.
				startActivityForResult(myIntent, 46343);

			} else {
				// Calculate new fade direction and run the appropriate
				// animation

				if (v == about)
					swapToMode = ABOUT;
				else if (v == passion)
					swapToMode = PASSION;
				else if (v == guarantee)
					swapToMode = GUARANTEE;

				// We have to make sure if we have just clicked on the page that
				// is
				// active, then we dont update. otherwise you get the same text
				// but it scrolls to top
				if (currentMode != swapToMode) {
					if (currentMode < swapToMode)
						runFadeOutToLeftAnimationOn(getApplicationContext(),
								scroller);
					else
						runFadeOutToRightAnimationOn(getApplicationContext(),
								scroller);
				}
			}
		}
	}
}
