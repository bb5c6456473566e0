package com.syvilix.designinstone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageGallery extends Activity {

	Gallery gal;
	ArrayList<Bitmap> images;
	Context contxt;
	int currentPosition = 0;
	String tag = "SYVILIX";
	private int progressVal = 0;

	List<String> imageTexts = new ArrayList<String>();
	
	ProgressDialog myProgressDialog;
	
	/* The real handler of this activity , 
	 * it gets called on completion of the server-offload thread
	 * and updates the main thread accordingly
	 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so the gallery view may be touched here; the download
            // thread only signals completion.
            super.handleMessage(msg);
            myProgressDialog.dismiss();
            gal = (Gallery) findViewById(R.id.gallery);
        	gal.setAdapter(new ImageAdapter(contxt));
        }
    };
    
    //Used to update the progress bar from within a thread
    Handler progressHandler = new Handler () {
    	public void handleMessage(Message msg) {
    			myProgressDialog.setProgress(progressVal);
    		}
    		
    };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		contxt = getApplicationContext();
				
		loadTexts();
		loadImages();
	}
	

	
	
	// Loads the little texts that pop up when the user clicks Info
	private void loadTexts() {
		imageTexts.add("The Grand foyer of the Syvilix showroom. The largest stone showroom in Europe is just outside the North Yorkshire spa town of Harrogate, near junction 47 of the A1.");
		imageTexts.add("Robert Adam floor for the hall at Osterley Park in 1767 and recreated as the entrance feature at Syvilix.");
		imageTexts.add("A view of Syvilix's international renowend stone collection on display at their head office in Yorkshire, England.");
		imageTexts.add("Classical Italian Paonnazza marble bathroom on show at Syvilix's showroom.");
		imageTexts.add("Classical Italian Paonnazza marble bathroom with 3D floor design on show at Syvilix's showroom.");
		imageTexts.add("Light grey Biblical limestone, a Syvilix exclusive - hand-finished with a smooth finish, perfect for any bathroom or living feature wall.");
		imageTexts.add("Fendi bathroom with Superwhite marble tiles and a quarter match panel of Azul Macaubas.");
		imageTexts.add("Rare rock crystal basins with half match panel of Callacatta Ondulato marble.");
		imageTexts.add("Dove Grey 800 x 800 honed limestone tiles on wall and floor.");
		imageTexts.add("Grey Jerusalem limestone in Tuscany finish. Kitchen design by national award-winning team.");
		imageTexts.add("Jerusalem Gold Grey Opus Romana flooring. Kithen designed by award-winning design team.");
		imageTexts.add("Country kitchen using Portugese Barreme distressed and cushioned with a mix of beige and blue colours.");
		imageTexts.add("18th century reclaimed French Bar de Montpellier - only 800m2 avialable worldwide annually.");
		imageTexts.add("Bespoke staircase using Grey Jerusalem Tumbled 400mm random length.");
		imageTexts.add("A Syvilix hallway with pure black granite tiles of polished and brushed with gold-leaf slate trim with back lit blue agate");
		imageTexts.add("18th century reclaimed French Dalle de Bourgogne - only 800m2 avialable worldwide annually.");
		imageTexts.add("Stairway created in Italian Gold Leaf Damask Peitra stone.");
		imageTexts.add("Outdoor living collection at the Syvilix showroom garden's.");
		imageTexts.add("Macro Image of polish malachite marble representing Syvilix's absolute attention to detail.");
		imageTexts.add("Onyx Fantastico from Italy sold only in slab format for fabrication.");
		imageTexts.add("Terra Lithos Italian designed textured limestone.");
		imageTexts.add("Giza Lithos Italian designed textured limestone.");
		imageTexts.add("Part of the Palladio Exhibition currently on show at the Syvilix HQ, presented by the Italian Goverment.");
		imageTexts.add("Spectacular feature using Blue Agate and pure black granite and gold-leaf mosaic.");
	}
	
	// Loads the images from the device cache if the settings say they have been downloaded already, otherwise downloads them in a background thread.
	private void loadImages() {
		String galGot = new DataBase(this.getApplicationContext()).getSetting("galGot");
		
		// Basically, if the saved data does not mean that they exist (or that they have not been BLANKED) the image data is not in the cache, to load from the internet
		if ((galGot == null) || (galGot.equals("false"))) {
			try {
				myProgressDialog = new ProgressDialog(ImageGallery.this);
				myProgressDialog.setTitle("Downloading");
				myProgressDialog.setMessage("Downloading Gallery contents. Please wait.");
				// The maximum of 24 matches the 24 files fetched in fetchImages and the 24 texts
				// in loadTexts; the menu indexes imageTexts by gallery position, so these counts
				// must stay equal.
				myProgressDialog.setMax(24);
				myProgressDialog.setProgress(0);
				myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				myProgressDialog.show();
			} catch (Exception ex) {
				Log.e(tag, ex.toString());
			}
					
			//Start a thread to download the images to the mobile device
			Thread thread = new Thread() {
				@Override
				public void run() {
					fetchImages();
					// Sent only after fetchImages returns, so images is fully built before the
					// main-thread handler attaches the adapter.
					handler.sendEmptyMessage(0);
				}
			};
			thread.start();
		} else {
			// Basically, if the settings dabase indicates that the cache IS ready, don't try and download using the thread, instead load the cache
			fetchImagesNoNet();
			gal = (Gallery) findViewById(R.id.gallery);
	    	gal.setAdapter(new ImageAdapter(contxt));
		}		
	}
	
	
	
	// Gets images from the cache, downloading any that are missing
	public void fetchImages(){
		General gen = new General(getApplicationContext());
		images = new ArrayList<Bitmap>();
		progressVal = 0;
		// Files are named GALLERY1 to GALLERY24, one-based, while list positions start at 0:
		// position 0 holds GALLERY1.
		for(int i=1;i<=24;i++) {
			String tilename = "GALLERY" + i;
			//get image path from cache
			String location = Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/gallery/";
			String temp = location +tilename+ ".png";
			Bitmap bm = BitmapFactory.decodeFile(temp);
			
			// decodeFile returns null when the file is missing or unreadable; after one download
			// attempt a null may still be added, and getView then resets galGot to "false".
			if (bm == null) {
				gen.SaveGalleryImage(tilename);
				
				temp = location +tilename+ ".png";
				bm = BitmapFactory.decodeFile(temp);
			}
			
			progressVal++; //update progress bar
			// The message carries no value; progressHandler reads progressVal when it runs on the
			// main thread, so it may show a later count than at send time.
			progressHandler.sendMessage(progressHandler.obtainMessage());
			
			images.add(bm);
		}
		//Set the settings to indicate that these files HAVE been downloaded (from now on, the cache version will be loaded before downloading)
		new DataBase(getApplicationContext()).setSetting("galGot", "true");
	}
	
	
	
	// OFFLINE METHOD
		// Gets images from the device cache to load into gallery
		public void fetchImagesNoNet(){
			images = new ArrayList<Bitmap>();
			progressVal = 0;
			for(int i=1;i<=24;i++) {
				String tilename = "GALLERY" + i;
				//get image path from cache
				String location = Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/gallery/";
				String temp = location +tilename+ ".png";
				Bitmap bm = BitmapFactory.decodeFile(temp);
				
				// No progress message is sent here, since this path shows no dialog.
				progressVal++; //update progress bar
				images.add(bm);
			}
			//Set the settings to indicate that these files HAVE been downloaded (from now on, the cache version will be loaded before downloading)
			new DataBase(getApplicationContext()).setSetting("galGot", "true");
		}
	
	
	
	

	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			myContext = c;
		}

		public int getCount() {
			// images is assigned before any adapter is created in both load paths, so this is
			// never read while null.
			return images.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call; convertView is not reused.
			ImageView i = new ImageView(myContext);
			
			Bitmap bmp = images.get(position);
			if (bmp == null) { // if the images are null, it's likely something has happened to the cache - so 'blank' the value in the database so that they will start trying to get them from online, and not the cache.
				new DataBase(getApplicationContext()).setSetting("galGot", "false");
			}
			i.setImageBitmap(bmp);
			i.setScaleType(ImageView.ScaleType.FIT_START);
			return i;
		}

		public float getScale(int offset) {
			// Halves per step away from the centre: offset 0 gives 1.0, 1 or -1 gives 0.5, 2 or -2
			// gives 0.25.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		private Context myContext;
	}

	
	
	// Inflates the menu when launched, also doing specifies icons for each item
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.gallerymenu, menu);
		menu.findItem(R.id.email).setIcon(android.R.drawable.ic_menu_share);
		menu.findItem(R.id.info).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}
	

	
	// Handles the menu item selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Info and email refer to the image the gallery has selected; the gallery is unset while
		// the first download runs.
		if (gal != null)
			currentPosition = gal.getSelectedItemPosition();
		switch (item.getItemId()) {
		case (R.id.email):
			//find the cached image
			String tilename = "GALLERY" + (currentPosition + 1);
			String location = "/com.syvilix.designinstone/gallery/";
			
			// Send the email with the Gallery sender method, passing the image location and the texts that pop up with it.
			EmailSender mail = new EmailSender(this);
			mail.GallerySender(getApplicationContext(),
						"Syvilix - The Stone Specialist", imageTexts.get(currentPosition),
						location + tilename + ".png");

			break;
		case (R.id.info):
			AlertDialog info = new AlertDialog.Builder(this).create();
			info.setTitle("Info");
			info.setMessage(imageTexts.get(currentPosition));
			info.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			info.show();
			break;
		}

		return true;
	}
}
