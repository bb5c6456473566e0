/*
 * Shows the products of one category, or the results of a search, as a horizontal image gallery.
 * onCreate reads the intent extras, loadCategory fills the tiles list from the database, and
 * initialiseGallery binds an ImageAdapter over that list. Tapping a tile, or using the context or
 * options menus, opens a product view, a full-screen image or an email sender for that tile. The
 * search popup sets searched and searchTerm, then reloads the list and rebuilds the gallery;
 * cancelling clears them and reloads the same way. Tile images are read from files on external
 * storage, and a missing file starts a background save and makes Back return a reloadImages
 * result.
 */
package com.syvilix.designinstone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemList extends Activity {

	Gallery gal;
	/**
	 * Passed with every startActivityForResult in this class, so results from the product and
	 * full-screen views all arrive under the same code.
	 */
	int SUB_ACTIVITY_REQUEST_CODE = 2;
	/**
	 * TileData rows rebuilt by every loadCategory; the adapter reads it on each call, and
	 * selectedPosition and menu positions index into it.
	 */
	ArrayList tiles;
	Context contxt;
	int IMAGE_WIDTH = 80;
	int IMAGE_HEIGHT = 320;
	String tag = "SYVILIX";
	boolean searched = false;
	String searchTerm = "";
	PopupWindow pw;
	/**
	 * Written only as a side effect of ImageAdapter.getItemId, and read by the options menu to
	 * choose its tile.
	 */
	int selectedPosition = 0;
	TextView productName;
	
	EditText searchEditText;
	Button searchSearch;
	Button searchCancel;
	boolean searchOpen = false;
	General general;
	int missingImages = 0;
	/**
	 * Set once any tile image is missing; Back then finishes with a reloadImages extra instead of
	 * just leaving.
	 */
	boolean reloadImagesOnBack = false;
	
	protected static final int CONTEXTMENU_VIEWITEM = 0;
	protected static final int CONTEXTMENU_VIEWFULLSCREEN = 1;
	protected static final int CONTEXTMENU_EMAIL = 2;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemlist);

		productName = (TextView) findViewById(R.id.txtProductName);
		
		contxt = getApplicationContext();
		
		general = new General(this);
		
		// Must run before initialiseGallery, because the adapter's getCount and getView read
		// tiles.
		loadCategory();
		initialiseGallery();
	}
	
	private void initialiseGallery() {
		gal = (Gallery) findViewById(R.id.gallery);
		// A new adapter on every call, so calling this again after a search rebinds the gallery to
		// the freshly loaded tiles.
		gal.setAdapter(new ImageAdapter(this));
		gal.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent myIntent = new Intent(contxt, ProductView.class);
				// Gallery positions follow list order, so position indexes tiles directly.
				myIntent.putExtra("itemID", ((TileData)tiles.get(position)).get_code());
				startActivityForResult(myIntent,SUB_ACTIVITY_REQUEST_CODE);
			}
		});
		
		// The order arguments put Full Screen Image (0) before View (1) and Share (2) in the menu.
		gal.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Tile Options");
				menu.add(Menu.NONE, CONTEXTMENU_VIEWITEM, 1, "View");
				menu.add(Menu.NONE, CONTEXTMENU_VIEWFULLSCREEN, 0, "Full Screen Image");
				menu.add(Menu.NONE, CONTEXTMENU_EMAIL, 2, "Share");
			} 
		});

		gal.setSpacing(1);
		gal.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){
		menu .add( Menu.NONE, CONTEXTMENU_VIEWITEM, 0, "View" );
		menu .add( Menu.NONE, CONTEXTMENU_VIEWFULLSCREEN, 1, "Full Screen Image" );
		menu .add( Menu.NONE, CONTEXTMENU_EMAIL, 2, "Email to a Friend" );
	 }	
	
	
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the gallery position of the long-pressed tile, which maps straight into
		// tiles.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		TileData tile = (TileData)tiles.get(info.position);
		
		int selectedItem = item.getItemId();
		Intent myIntent;
		switch (selectedItem) {
		case CONTEXTMENU_VIEWITEM:
			myIntent = new Intent(contxt, ProductView.class);
			myIntent.putExtra("itemID", tile.get_code());
			startActivityForResult(myIntent,SUB_ACTIVITY_REQUEST_CODE);
			break;
		case CONTEXTMENU_VIEWFULLSCREEN:
			Intent myFSIntent = new Intent(contxt, ProductFullScreen.class);
			myFSIntent.putExtra("name", tile.get_name());
			myFSIntent.putExtra("code", tile.get_code());
			startActivityForResult(myFSIntent,SUB_ACTIVITY_REQUEST_CODE);
			break;
		case CONTEXTMENU_EMAIL:
			// The EmailSender is built only for the work its constructor does; it is the last
			// case, so it needs no break.
			new EmailSender(this,tile.get_code());
		}
		return true;
	 }
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.productlistmenu, menu);
		
		MenuItem item = menu.findItem(R.id.email);
		item.setIcon(android.R.drawable.ic_menu_share);
		
		MenuItem item2 = menu.findItem(R.id.fullscreen);
		item2.setIcon(android.R.drawable.ic_menu_gallery);
		
		MenuItem item3 = menu.findItem(R.id.search);
		item3.setIcon(android.R.drawable.ic_menu_search);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no tiles only search has something to act on.
		if (tiles.isEmpty()) {
			if (item.getItemId() == R.id.search)
				showSearch();
			return true;
		}
		// selectedPosition is the last position the adapter reported through getItemId, not
		// necessarily a tile the user tapped.
		TileData tile = (TileData) tiles.get(selectedPosition);
		switch(item.getItemId()) {
		case R.id.email:
			sendEmail(tile.get_code());
			break;
		case R.id.search:
			showSearch();
			break;
		case R.id.fullscreen:
			Intent myIntent = new Intent(contxt, ProductFullScreen.class);
			myIntent.putExtra("name", tile.get_name());
			myIntent.putExtra("code", tile.get_code());
			startActivityForResult(myIntent,SUB_ACTIVITY_REQUEST_CODE);
			break;
		}
		return true;
	}

	private void sendEmail(String productCode) {
		new EmailSender(this, productCode);
	}

	
	private void loadCategory() {
		// With no extras nothing is queried and tiles keeps its current value.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Cursor cursor = null;
			DataBase db = new DataBase(getApplicationContext());
			db.openDataBase();
			// Stays as the label only until a tile's name is written by the adapter's getItemId.
			productName.setText("No products found");
			
			// A search made inside a category: View All filters every item, Reclaimed filters
			// items flagged reclaimed, and anything else filters that category; all three add the
			// name LIKE test.
			if (bundle.containsKey("category") && searched == true) {
				String category = bundle.getString("category");
				// escape quotes so the term stays inside the SQL string literal
				String safeTerm = searchTerm.replace("'", "''");
				if (category.equals("View All"))
					cursor = db.getAllItems(" WHERE [name] like '%" + safeTerm + "%' ");
				else if (category.equals("Reclaimed"))
					cursor = db.getAllItems("WHERE [reclaimed] = '1' AND [name] like '%" + safeTerm + "%' ");
				else
					cursor = db.getItemsInCategory(category, " AND [name] like '%" + safeTerm + "%' ");
				
			}
			else if (bundle.containsKey("category")) {
				// Plain listing with no search active, using the same three category cases without
				// the name filter.
				String category = bundle.getString("category");
				if (category.equals("View All"))
					cursor = db.getAllItems("");
				else if (category.equals("Reclaimed"))
					cursor = db.getAllItems("WHERE [reclaimed] = '1'");
				else
					cursor = db.getItemsInCategory(category);
			}
			else if (bundle.containsKey("search")) {
				// a search typed in this list replaces the one that opened it
				String searchTerm = searched ? this.searchTerm : bundle.getString("search");
				if (searchTerm != null)
					searchTerm = searchTerm.replace("'", "''");
				cursor = db.getAllItems(" WHERE [name] like '%" + searchTerm + "%' ");
			}
			tiles = new ArrayList();
			tiles.clear();
			// Each row becomes one TileData in cursor order, which is also the gallery order.
			while (cursor.moveToNext()) {
				tiles.add(new TileData(cursor));
			}
			cursor.close();
			db.close();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;		
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showSearch();
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the popup open, Back closes it and clears the search instead of leaving the
			// screen.
			if(searchOpen) {
				dismissSearch();
				handled = true;
			}
			else {
				// handled stays false on this path, so super.onKeyDown still runs after finish().
				if (reloadImagesOnBack) {
					Intent intnt = new Intent();
					intnt.putExtra("reloadImages", true);
					setResult(RESULT_OK, intnt);
					finish();
				}
			}
		}
		if(handled == false)
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	private void showSearch() {
		// check if its already open  
		if(searchOpen == true) {
			dismissSearch();
		}
		else {
			//Open the search dialog  
						
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);    
			View v = layoutInflater .inflate(R.layout.popup_search, null,false);  
			// A 250 by 150 focusable popup, so the text box can take keyboard input.
			pw = new PopupWindow(v, 250, 150, true);
			pw.setOutsideTouchable(true);
			// Centred on LinearLayout01 and shifted 100 pixels up.
			pw.showAtLocation((View) findViewById(R.id.LinearLayout01), Gravity.CENTER, 0, -100);
			
			searchSearch = (Button)v.findViewById(R.id.btnSearch);
			// One clicker class serves both buttons and tells them apart by comparing the view
			// with the stored button fields.
			searchSearch.setOnClickListener(new clicker());
			searchCancel = (Button)v.findViewById(R.id.btnSearchCancel);
			searchCancel.setOnClickListener(new clicker());
			searchEditText = (EditText)v.findViewById(R.id.txtSearchBox);
			searchEditText.requestFocus();
			
			searchOpen = true;
		}
	}

	class clicker implements View.OnClickListener {
		public void onClick(View v) {
			if (v == searchSearch) {
				if(pw != null)
					pw.dismiss();
				
				// searched set to true makes loadCategory take its search branches with the text
				// just typed.
				searched = true;
				searchTerm = searchEditText.getText().toString();
				loadCategory();
				initialiseGallery();
				searchOpen = false;
			}
			if (v == searchCancel) {
				dismissSearch();
			}
		}
	}
	
	/**
	 * Also reached from Back and the cancel button; it reloads the full unfiltered list before
	 * marking the popup closed.
	 */
	public void dismissSearch() {
		if(pw != null)
	    	pw.dismiss();

		searched = false;
		searchTerm = "";
		loadCategory();
		initialiseGallery();
		searchOpen = false;
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context myContext;

		public ImageAdapter(Context context) {
			myContext = context;
		}
		
		public int getCount() {
			return tiles.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the TileData at that position.
			return position;
		}

		public long getItemId(int position) {
			// Also tracks selection: every call records the position and shows that tile's name in
			// productName.
			selectedPosition = position;
			if (tiles.size() >= position)
				productName.setText(((TileData) tiles.get(position)).get_name());

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(myContext);
				// Each cell is 80 by 320; after padding of 18 on three sides and 218 at the
				// bottom, the image area is 44 wide and 84 high.
				imageView.setLayoutParams(new Gallery.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(18,18,18,218);
			} else {
				// A recycled view keeps its size and padding; only its bitmap is replaced below.
				imageView = (ImageView) convertView;
			}

			String tilename = ((TileData) tiles.get(position)).get_name();
			//get rid of ampersands
			tilename = tilename.replaceAll("&","");
			Bitmap bm = getImage(tilename);
			
			// While the file is missing, every getView for this tile shows the loading drawable,
			// resets GotAllImages and starts another save thread.
			if (bm == null) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
				reloadImagesOnBack = true;
				DataBase db = new DataBase(getApplicationContext());
				db.setSetting("GotAllImages","false");
				Runnable runnable = new MyThread(tilename, position);
			       	new Thread(runnable).start();
			}
			imageView.setImageBitmap(bm);

			return imageView;

		}
		
		private Bitmap getImage(String tilename) {
			String fileName = tilename.replace(" ", "");
			// Images live in a fixed folder under the root of external storage.
			String location = Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/productimages/";
			Bitmap bm = BitmapFactory.decodeFile(location + fileName + ".png");
			return bm;
		}

		/**
		 * Halves for each step away from zero: offset 0 gives 1, plus or minus 1 gives 0.5, plus
		 * or minus 2 gives 0.25.
		 */
		public float getScale(int offset) {
			/*
			 * Formula: 1 / (2 ^ offset)
			 */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
		
		public class MyThread implements Runnable {
			String _tileName;
			int _itemPos;
				
			public MyThread(String tileName, int itemPos) {
				_tileName = tileName;
				_itemPos = itemPos;
			}
			
			public void run() {
				// Runs on its own thread, away from the UI thread, and passes only the cleaned
				// tile name to General.SaveProductImage.
				boolean imageLoaded = general.SaveProductImage(_tileName);
				if (imageLoaded) {
					DataBase db = new DataBase(getApplicationContext());
					db.setSetting("GotAllImages","false");
				}
			}
		}
	}
}
