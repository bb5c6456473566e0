/*
 * Shows one product's details from the database. The "itemID" extra picks the row, and loadProduct
 * turns it into a TileData. populate then fills the image from external storage and the name,
 * origin, description and size fields. Tapping the image or choosing the full-screen item opens
 * ProductFullScreen with the tile's name and code, and the share item passes the code to
 * EmailSender.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ProductView extends Activity {
	Context contxt;
	
	TextView name, origin, size, info;
	ImageView img;
	TileData tile;
	/**
	 * Used when starting ProductFullScreen. This activity does not handle results, so the value
	 * only tags the request.
	 */
	int SUB_ACTIVITY_REQUEST_CODE = 3;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productview);
        contxt = getApplicationContext();
        
        getComponents();
        // populate runs only when extras existed. Otherwise tile stays null and every field stays
        // as the layout defines it.
        if(loadProduct()){
        	populate();
        }
        
	}
	
	private void getComponents(){
		img = (ImageView) findViewById(R.id.ImageView);
		name = (TextView) findViewById(R.id.txtName);
		origin = (TextView) findViewById(R.id.txtOrigin);
		size = (TextView) findViewById(R.id.txtSize);
		info = (TextView) findViewById(R.id.txtInfo);
		
		img.setOnClickListener(new clicker());
	}
	
	private void populate(){
		
		try{
		String tilename = tile.get_name();
		// Uses the same file-name rule as the image download, so "Blue Slate" becomes
		// productimages/BlueSlate.png. A missing file decodes to null and leaves the image blank.
		tilename = tilename.replaceAll(" ", "");
		tilename = tilename.replaceAll("&", "");
		String location = Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/productimages/";
	    
    	Bitmap bm = BitmapFactory.decodeFile(location + tilename +".png");
    	img.setImageBitmap(bm);
		}catch(Exception ex){}
    	
    	name.setText(tile.get_name());
    	origin.setText(tile.get_origin());
    	info.setText(tile.get_description());
    	
    	// Joins the non-empty values of length, breadth and depth with " x ". For example, "600",
    	// "" and "20" gives "600 x 20": length adds " x " because depth is present, and breadth is
    	// skipped. All three give "600 x 400 x 20", and none gives an empty string.
    	String x = tile.get_length();
    	String y = tile.get_bredth();
    	String z = tile.get_depth();
    	
    	String gotsize = "";
    	
    	if(x!=null && !(x.equals("")))
    	{
    		gotsize = gotsize.concat(x);
    		
    		if(y!= null && !(y.equals("")))
    		{
    			gotsize = gotsize.concat(" x ");
    		}
    		else if(z!=null && !(z.equals(""))){
    			gotsize = gotsize.concat(" x ");
    		}
    	}
    	
    	if(y!= null && !(y.equals("")))
    	{
    		gotsize = gotsize.concat(y);
    		
    		if(z!=null && !(z.equals(""))){
    			gotsize = gotsize.concat(" x ");
    		}
    	}
    	
    	if(z!=null && !(z.equals("")))
    	{
    		gotsize = gotsize.concat(z);
    	}
    	
    	size.setText(gotsize);    	
    	
    	
	}

	private boolean loadProduct(){
		boolean succ = false;
		
		Bundle extras = getIntent().getExtras();
		
        if(extras != null)
        {
        	String itemID = extras.getString("itemID");
        	
        	DataBase db = new DataBase(getApplicationContext());
    		db.openDataBase();

    		Cursor cursor = db.getItem(itemID);
    		cursor.moveToFirst();
    		
    		// Builds a TileData from each row in turn, so tile ends as the last row the query
    		// returned.
    		do
    		{
    			tile = new TileData(cursor);
    		}
    		while(cursor.moveToNext());
    		cursor.close();
    		db.close();
    		
    		// True whenever extras exist, even when the "itemID" extra is missing.
    		succ = true;
        	
        }
        
        return succ;
	}
	
	   class clicker implements View.OnClickListener{
			public void onClick(View v){
				// Opens the same full-screen view as the fullscreen menu item, with the same
				// extras.
				if(v == img)
				{
					//open up full screen version
					Intent myIntent = new Intent(contxt, ProductFullScreen.class);					
	            	myIntent.putExtra("name", tile.get_name());
	            	myIntent.putExtra("code", tile.get_code());
	            	
					startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
				}
			}
		}
		   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.productviewmenu, menu);
		menu.findItem(R.id.email).setIcon(android.R.drawable.ic_menu_share);
		menu.findItem(R.id.fullscreen).setIcon(android.R.drawable.ic_menu_gallery);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			
			case R.id.email:
				sendEmail(tile.get_code()); 
				break;
			
			case R.id.fullscreen:
				Intent myIntent = new Intent(contxt, ProductFullScreen.class);					
            	myIntent.putExtra("name", tile.get_name());
            	myIntent.putExtra("code", tile.get_code());
            	
				startActivityForResult(myIntent, SUB_ACTIVITY_REQUEST_CODE);
				break;
		}
		
		// Returns true for every item, including ones no case handles.
		return true;
		
	}
	
	private void sendEmail(String productCode){
		new EmailSender(ProductView.this, productCode);
	}
}
