/*
 * Shows one of three info panel images full screen, picked by the int extra "currentImage" (0
 * about, 1 passion, 2 guarantee) that Info sends when its image is tapped. The MENU key opens a
 * dialog whose text matches the same panel, and tapping the image ends the activity with
 * RESULT_OK.
 */
package com.syvilix.designinstone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class InfoFullScreen extends Activity {

	final int ABOUT = 0;
	final int PASSION = 1;
	final int GUARANTEE = 2;

	ImageView img;
	Context contxt;

	/**
	 * Stays ABOUT when the intent has no extras, so showInfo then shows the about text.
	 */
	int viewing = ABOUT; // Holds which panel is currently being viewed

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productfullscreen);
		contxt = getApplicationContext();

		img = (ImageView) findViewById(R.id.imgFullScreen);
		img.setOnClickListener(new clicker());
		img.setKeepScreenOn(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bundle extras = getIntent().getExtras();

		try {
			if (extras != null) {

				// currentImage indicates the item it should be viewing on load
				int image = extras.getInt("currentImage");
				viewing = image;
				// A value outside 0 to 2 is still stored in viewing but sets no image resource.
				switch (image) {
				case (ABOUT):
					img.setImageResource(R.drawable.infoabout);
					break;
				case (PASSION):
					img.setImageResource(R.drawable.ourpassion);
					break;
				case (GUARANTEE):
					img.setImageResource(R.drawable.guaranteeimage);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showInfo();
			// The MENU press is reported as unhandled even though the dialog has been shown.
			handled = false;
			
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void showInfo() {
		AlertDialog info = new AlertDialog.Builder(this).create();
		info.setTitle("Info");

		String text = "";
		// For a viewing value outside 0 to 2 no case matches and the dialog shows no message text.
		switch (viewing) {
		case (ABOUT):
			text = "The grand foyer of the Syvilix showroom. An outstanding example of Syvilix individual commissioned floorings. The largest stone showroom in Europe is just outside the North Yorkshire spa town of Harrogate, near junction 47 of the A1.";
			break;
		case (PASSION):
			text = "Macro image of polished malachite marble representing Syvilix's absolute attention to detail.";
			break;
		case (GUARANTEE):
			text = "Often, only stone originating from one particular seam in a specific quarry will ever be given the Syvilix seal of approval.";
			break;
		}
		info.setMessage(text);

		info.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		info.show();
	}

	class clicker implements View.OnClickListener {

		public void onClick(View view) {
			if (view == img) {
				// Tapping the image returns to the info screen
				Intent intnt = new Intent();
				// The result intent carries no data; only RESULT_OK reaches the caller.
				setResult(RESULT_OK, intnt);
				finish();
			}
		}
	}
}
