/*
 * Shows one product's picture full screen and keeps the screen on. The file is found on external
 * storage from the "name" extra, with spaces and ampersands removed and ".png" added. Tapping the
 * image or choosing close returns RESULT_OK with an empty intent and finishes. The share item
 * passes the "code" extra to EmailSender.
 */
package com.syvilix.designinstone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class ProductFullScreen extends Activity {
	Context contxt;
	ImageView img;
	String code;
	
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
        
        // With no extras the image stays blank and code stays null.
        if(extras != null)
        {
        	try{
        		// A missing "name" extra makes replaceAll throw before code is read, so the empty
        		// catch leaves a blank image and a null code.
        		String tilename = extras.getString("name");
        		tilename = tilename.replaceAll(" ", "");
            	code = extras.getString("code");
            	
            	
            	tilename = tilename.replaceAll("&", "");
        		
            	String location = Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/productimages/";
        	    
            	
            	Bitmap bm = BitmapFactory.decodeFile(location + tilename +".png");
            	img.setImageBitmap(bm);
        	}catch(Exception ex){}
        	
        	
        }
	}
	
	   class clicker implements View.OnClickListener{
			public void onClick(View v){
				if(v == img){
					//clicked the image so close this activity
					Intent intnt = new Intent();        
	                 // The empty intent carries no reloadImages extra.
	                 setResult(RESULT_OK,intnt);        
	                 finish();
				}
			}
		}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.productfullmenu, menu);
		menu.findItem(R.id.email).setIcon(android.R.drawable.ic_menu_share);
		menu.findItem(R.id.close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			
			case R.id.email:
				sendEmail(code);
				break;
			case R.id.close:
				Intent intnt = new Intent();        
	            setResult(RESULT_OK,intnt);        
	            finish();
				break;
		}
		
		return true;
		
	}
	
	private void sendEmail(String productCode){
		// The EmailSender is built with this activity and not kept afterwards.
		new EmailSender(ProductFullScreen.this, productCode);
	}
}
