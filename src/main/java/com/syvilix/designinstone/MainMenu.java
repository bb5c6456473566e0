/*
 * Shows the app's main menu: a list of stone categories read from DataBase, with a Gallery entry
 * first and Reclaimed and View All entries last, plus web, phone, video and info buttons. Tapping
 * position 0 opens ImageGallery, and any other row opens ItemList with that row's category name. A
 * search popup, opened by the search key or the menu, sends its text to ItemList. At startup the
 * GotAllImages setting decides whether product images must be fetched. If so, a MyThread worker
 * downloads them while progressHandler and handler update and then dismiss a progress dialog on
 * the UI thread, with progressVal shared between them.
 */
package com.syvilix.designinstone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnKeyListener so the search popup's root view can route the back key to onKey.
 */
public class MainMenu extends Activity implements View.OnKeyListener{
	
	Context contxt;
	AlertDialog.Builder builder;
	
	/**
	 * Every sub-activity is started with this same code, and onActivityResult does not check it.
	 */
	int SUB_ACTIVITY_REQUEST_CODE = 1;
	
	/**
	 * Holds column 0 of each category row in cursor order. It has no Gallery, Reclaimed or View
	 * All entries, so index i here matches list position i + 1.
	 */
	private List<String> categoryIDs;
	/**
	 * Order is Gallery, then database categories, then Reclaimed, then View All, so a list
	 * position indexes this list directly.
	 */
	ArrayList categories;
	
	Button btnWeb, btnPhone, 
	searchSearch, searchCancel;
	
	ImageButton btnVideo, btnInfo;
	
	EditText searchEdit, searchEditText;
	PopupWindow pw;
	
	String tag = "STONEWORKS";
	
	ProgressDialog myProgressDialog;
	MyThread thrd;
	
	/**
	 * Written by the worker thread and read by progressHandler on the UI thread.
	 */
	private int progressVal = 0;
	/**
	 * Read from DataBase in checkForImages and used as the progress dialog's maximum, so it must
	 * be set before startImageGet runs.
	 */
	int totalItems;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
        
        contxt = getApplicationContext();        
        categoryIDs = new ArrayList<String>();
 
        setUpButtons();
                
        // Runs after setUpButtons and before checkForImages, so the list is filled from the
        // database before any download prompt appears.
        populateListView();
        
        checkForImages();
    }
	
	
	private void setUpButtons(){
		btnWeb = (Button)findViewById(R.id.btnWeb);
		// Each button gets its own clicker, and clicker tells buttons apart by comparing the view
		// with these fields, so the fields must be assigned before any click arrives.
		btnWeb.setOnClickListener(new clicker());
		
		btnPhone = (Button)findViewById(R.id.btnPhone);
		btnPhone.setOnClickListener(new clicker());
		
		btnVideo = (ImageButton) findViewById(R.id.imgBtnMovie);
		btnVideo.setOnClickListener(new clicker());
		
		btnInfo = (ImageButton) findViewById(R.id.imgButtonInfo);
		btnInfo.setOnClickListener(new clicker());
		
	}
	
	/**
	 * Builds the URI by joining the path and file name with a slash, so "/sdcard/films" and
	 * "intro.mp4" give "/sdcard/films/intro.mp4". Playback starts only when autoplay is true.
	 */
	public void videoPlayer(String Path, String fileName, boolean autoplay)
	  {
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);
	    VideoView videoHolder = new VideoView(MainMenu.this);
	    videoHolder.setMediaController(new MediaController(this));
	    videoHolder.setVideoURI(Uri.parse(Path+"/"+fileName));    
	   
	    videoHolder.requestFocus();
	    if(autoplay){
	    	videoHolder.start();
	    }
	  }
		
	private void populateListView()
	{	
		DataBase data = new DataBase(getApplicationContext());
		data.attemptToCopy(false);
		data.openDataBase();
		
		Cursor cursor = data.getCategories();
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		categories = new ArrayList();
		
		//load galleries
		Category gal = new Category("Gallery");
		gal.set_ImageName("galleryicon.png");
		categories.add(gal);
		
		while(cursor.moveToNext())
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("category", cursor.getString(0));
			map.put("image", "galleryicon.png");
			list.add(map);
		
			categoryIDs.add(cursor.getString(0));
		
			Category cat = new Category(cursor);
			// The category's icon is the name of a random item in that category. If no item comes
			// back, the Category keeps whatever image name its constructor set.
			TileData tile = data.getRandomItem(cat.get_catName());
			if(tile != null){
				cat.set_ImageName(tile.get_name());
			}
		
			categories.add(cat);
						
		}
		cursor.close();
		
		//get all reclaimed item
		Category rec = new Category("Reclaimed");
		// The string is appended to the query as an extra condition, so only items flagged
		// reclaimed can supply this icon.
		TileData tile = data.getRandomItemFromAll(" AND [reclaimed] = '1' ");
		rec.set_ImageName(tile.get_name());
		categories.add(rec);
		
		
		//fetch a random item from the whole database
		Category all = new Category("View All");
		// A blank condition adds no filter, so any item in the database can supply this icon.
		all.set_ImageName(data.getRandomItemFromAll(" ").get_name());
		categories.add(all);
		// The database can be closed here because the adapter only needs the Category objects
		// built above.
		data.close();
		
		CategoryAdapter nAdapter = new CategoryAdapter(getApplicationContext(), R.layout.mainmenu_cell, categories);
		ListView lv = null;
		
		try{
			lv = (ListView) findViewById(R.id.menu_List);
		}catch(Exception e){}
		
		 lv.setAdapter(nAdapter); 
		 
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	            @Override 
	            public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long id) { 
	            	System.out.print("item pressed");
	            	try{
	            		// Positions above 0 include Reclaimed and View All, so their labels are
	            		// passed as the "category" extra just like database category names.
	            		if(pos > 0 ){
		            		Intent myIntent = new Intent(contxt, ItemList.class);
		            		myIntent.putExtra("category", ((Category) categories.get(pos)).get_catName());
							startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
	            		}else{
	            			Intent myIntent = new Intent(contxt, ImageGallery.class);
							startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
	            		}
	            	}catch(Exception e){
	            		System.out.print(e);
	            	}
	            } 
		 });		
			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is consumed here by returning true.
			showSearch();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void showSearch(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.popup_search, null,false);
		// Lets onKey see the back key while the popup has focus, so back dismisses it.
		v.setOnKeyListener(this);
		// The popup is 250 by 150 pixels and focusable, so its text box can take keyboard input.
		// It is drawn centred on LinearLayout01 and raised 100 pixels.
		pw = new PopupWindow(v, 250, 150, true);
		pw.setOutsideTouchable(true);
		pw.showAtLocation((View) findViewById(R.id.LinearLayout01), Gravity.CENTER, 0, -100);
		
		// Each popup inflates new buttons and overwrites these fields, so clicker always compares
		// with the latest popup's buttons.
		searchSearch = (Button) v.findViewById(R.id.btnSearch);
		searchSearch.setOnClickListener(new clicker());
		
		searchCancel = (Button) v.findViewById(R.id.btnSearchCancel);
		searchCancel.setOnClickListener(new clicker());
		
		searchEditText = (EditText) v.findViewById(R.id.txtSearchBox);
		//show keyboard immediately, as the "Search" overlay appears
		searchEditText.requestFocus();
	}
	
	/**
	 * Uses separate ifs rather than else-if, so one click is tested against every field. The
	 * search fields stay null until the first popup, and null never matches a real view.
	 */
	class clicker implements View.OnClickListener{
		public void onClick(View v){
			if(v == btnWeb){
				Intent i = new Intent(Intent.ACTION_VIEW, 
	                    Uri.parse("http://www.stoneworks.example"));
				startActivity(i);
			}
			if(v == btnPhone){
				Uri telUri = Uri.parse("tel:+440000000000");
				Intent i = new Intent(Intent.ACTION_DIAL, telUri);
	
				startActivity(i);
			}
			if(v == btnVideo){
				Intent myIntent = new Intent(contxt, Video.class);
				startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
			}
			if(v == btnInfo){
				Intent myIntent = new Intent(contxt, Info.class);
				startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
			}
			if(v == searchSearch){
				if(pw != null){
					pw.dismiss();
				}
				
				Intent myIntent = new Intent(contxt, ItemList.class);
				// The raw text is passed as is, so an empty box sends an empty "search" extra.
				myIntent.putExtra("search", searchEditText.getText().toString());
				startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
			}
			if(v == searchCancel){
				if(pw != null){
					pw.dismiss();
				}
			}
		}
	}
	
	private class CategoryAdapter extends ArrayAdapter<Category> {

    	private ArrayList<Category> items;
    	
        public CategoryAdapter(Context context, int textViewResourceId, ArrayList<Category> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            // Reuses a recycled row when the list offers one and inflates mainmenu_cell only
            // otherwise.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.mainmenu_cell, null);
            }
            
            Category o = items.get(position);
            if (o != null) {
                    TextView tt = (TextView) v.findViewById(R.id.maincell_text);
                    ImageView imgView = (ImageView) v.findViewById(R.id.maincell_image);
                    
                    if (tt != null) {
                          tt.setText(o.get_catName());                            
                    }
                    
                    if(imgView != null){
                    	String catName = o.get_catName();
                    	
                    	Bitmap bm = null; 
                    	// Any category named Gallery, ignoring case, loads its icon from the app's
                    	// assets instead of external storage.
                    	if(catName.equalsIgnoreCase("Gallery"))
                    	{
                    		try {
                    			// If the asset cannot be opened, the IOException is logged and bm
                    			// stays null.
                    			InputStream is = getAssets().open(o.get_ImageName());
                    			bm = BitmapFactory.decodeStream(is);
                    			is.close();
                    			} 
                    		catch (IOException e) {
                    			e.printStackTrace();
                    			}
                    	}
                    	else
                    	{
                    		
                    		String tilename = o.get_ImageName();
                        	//continue with load of production image
                    		String location = Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/productimages/";
                    	    
                    		// Spaces and ampersands are dropped to form the file name, as the download
                    		// saves it, so "Blue Slate" becomes productimages/BlueSlate.png. If the
                    		// file is absent, decodeFile returns null and the cell shows no image.
                    		tilename = tilename.replaceAll(" ", "").replaceAll("&", "");
                    		bm = BitmapFactory.decodeFile(location + tilename +".png");
                    		                    		                    		
                    	}
                    	                    	
                    	// Set even when bm is null, so a recycled row does not keep the previous
                    	// row's picture.
                    	imgView.setImageBitmap(bm);
                    	imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);                    	
                    	 
                    }
            }
            return v;
    }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		// System icons are attached in code to the search and info items.
		menu.findItem(R.id.search).setIcon(android.R.drawable.ic_menu_search);
		menu.findItem(R.id.info).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			
			// The info item does the same as btnInfo, and the search item the same as the search
			// key.
			case R.id.info:
				Intent myIntent = new Intent(contxt, Info.class);
				startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
				break;
			case R.id.search:
				showSearch();
				break;			
			
		}
		// Returns true for every item, including ones no case handles.
		return true;
	}
	
	//checks to see if user has fetched all image files for products... asks and fetches them if needed....
	private void checkForImages(){
		DataBase db = new DataBase(getApplicationContext());
		// A setting that was never stored comes back as null and is treated like "false". Any
		// other value, such as "true", skips the download.
		String gotAll = db.getSetting("GotAllImages");
		totalItems = db.getTotalItems();
		
		if(gotAll == null || gotAll.equals("false")){
			//user has not downloaded all images
			tryAndGetImages();
		}
	}
	
	/**
	 * Downloads straight away only on a connected Wi-Fi network. Mobile data shows the warning
	 * dialog. With no active network getActiveNetworkInfo returns null, and the resulting
	 * exception is caught with tryDownload still false, so the dialog shows then too.
	 */
	private void tryAndGetImages(){
		//try and determine what type of connection the user is on
		Context contxt = getApplicationContext();
		boolean tryDownload = false;
		
		try{
			
			ConnectivityManager connMgr = (ConnectivityManager)
		    contxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			
			int netType = info.getType();
			
			//connected to WiFi
			if (netType == ConnectivityManager.TYPE_WIFI)
			{
				tryDownload = info.isConnected();
			}
			else
			{
				//user is not connect to WiFi, tell user of long download and continue if they wish
			    tryDownload = false;
			}
		}
		catch(Exception ex){
		}
		
		if(tryDownload){
			//start download schedule
			startImageGet();		
		}
		else{
			//ask user if they want to continue, tell them its a large download and to choose to download with WiFi
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setMessage("You are currently connected to a mobile data network, downloading all the Stoneworks product images will take a considerable amount of time depending on your connection speed. You may continue with the download but we strongly suggest connecting to WiFi before continuing with the download.");
			builder.setPositiveButton("Download Anyway", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					startImageGet();
				}
			});

			// Cancel leaves GotAllImages unchanged, so the prompt comes back on the next launch.
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					//nothing to do!
				}
			});
			builder.show();
		}		
	}
	
   
    
    private void startImageGet(){
		// A running worker is only flagged to stop, not waited for, before the new one replaces
		// it.
		if(thrd != null){
			//stop any thread if there is already one running
			thrd.stopIt = true;
		}
		
		thrd = new MyThread();
		// The new worker counts from the start again.
		progressVal = 0;
		
		
		try{
			myProgressDialog = new ProgressDialog(this);  
			myProgressDialog.setTitle("Downloading");  
			myProgressDialog.setMessage("Downloading Product Images. Please wait.");  
			// Each processed row adds one to progressVal, so a run through every item ends at this
			// maximum.
			myProgressDialog.setMax(totalItems);		
			myProgressDialog.setProgress(0);
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			myProgressDialog.show();
			
			// Cancelling the dialog, for example with back, flags the worker currently in thrd,
			// and it stops before its next row.
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
				public void onCancel(DialogInterface dialog) {
					//kill the thread
					thrd.stopIt = true;
				}
			});
		}
		catch(Exception ex){
			
			Log.e(tag, ex.toString());
		}
	    // Starts even if building the dialog threw, because the start sits outside the try.
	    thrd.start();
	}
   
	/**
	 * Created on the UI thread with the activity, so messages sent from the worker run here. The
	 * worker sends one when its loop ends, whether stopped or not, which dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		myProgressDialog.dismiss();
		}  
	};
	  
    /**
     * The message carries no data and the handler reads progressVal when it runs, so several
     * increments may show in one update.
     */
    Handler progressHandler = new Handler() {  
    	@Override  
    	public void handleMessage(Message msg) {  
    		myProgressDialog.setProgress(progressVal);
    	}  
    };
    
    
    /**
     * Does the same pass as MyThread.run, but on the calling thread, with no stop flag or dialog
     * dismissal. It always marks GotAllImages as true.
     */
    public void fetchImages(){        	
    	
    	DataBase db = new DataBase(getApplicationContext());
    	General gen = new General(getApplicationContext());
    	    	
        Cursor cursor = db.getAllItems("");   //get all items from DB
        while(cursor.moveToNext())            // for each item
    	{
        	String prod = cursor.getString(1);   //we only get col 1 as we will use that as our image name
        	// Only ampersands are stripped here and spaces are kept, so "Blue & Grey" becomes
        	// "Blue  Grey" before it reaches General.
        	prod = prod.replaceAll("&", "");
        	
        	if(!gen.doesImageExist(prod)){
        		//get the image
        		gen.SaveProductImage(prod);
        	}
        	progressVal++;       	
        	progressHandler.sendMessage(progressHandler.obtainMessage());        	
    	}
        cursor.close();
        
        db.setSetting("GotAllImages", "true");                    
    }
    
    /**
     * Background downloader. stopIt is checked before each row; it is volatile, since the UI
     * thread sets it. Progress counts every row, whether its image was fetched or already present.
     */
    public class MyThread extends Thread {
    	
	@Override
		public void run() {
			// The DataBase and General objects are built on the worker thread, and neither is
			// shared with the UI thread.
			DataBase db = new DataBase(getApplicationContext());
	    	General gen = new General(getApplicationContext());
	    	    	
	        Cursor cursor = db.getAllItems("");   //get all items from DB
	        while(cursor.moveToNext() && !stopIt)            // for each item
	    	{
	        	String prod = cursor.getString(1);   //we only get col 1 as we will use that as our image name
	        	prod = prod.replaceAll("&", "");
	        	
	        	if(!gen.doesImageExist(prod)){
	        		//get the image
	        		gen.SaveProductImage(prod);
	        	}
	        	progressVal++;       	
	        	progressHandler.sendMessage(progressHandler.obtainMessage());        	
	    	}
	        cursor.close();
	        
	        // A stopped worker has not been through every item, so the check runs again later.
	        if (!stopIt)
	        	db.setSetting("GotAllImages", "true");
	        
	        // Sent on every exit from the loop, so the progress dialog is dismissed after both a
	        // full run and a stop.
	        handler.sendEmptyMessage(0);
     
		}
		public volatile boolean stopIt = false;
	}
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Returns false even after dismissing, so the back key is not marked as consumed.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
			if(pw != null){
				pw.dismiss();
			}
		}
    	return false;
    }
    
    
    /**
     * Ignores the request and result codes. Only a returned intent with reloadImages set to true
     * reruns checkForImages, and a null intent, as when a child is left with back, does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	   if (data != null) {
    	      boolean reload = data.getBooleanExtra("reloadImages", false);
    	      if(reload){
    	    	  //user has choosen to attempt to reload all the images again....
    	    	  checkForImages();
    	      }
    	   }
    	}
}
