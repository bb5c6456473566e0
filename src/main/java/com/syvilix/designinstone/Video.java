/*
 * Plays a promotional video kept on external storage, downloading it first when it is absent.
 * onCreate asks General whether the file exists and either plays it at once or calls
 * tryAndGetVideo, which checks for Wi-Fi and either downloads or asks the user first. The download
 * runs on a background thread that streams the HTTP response into the file, adds each chunk to the
 * shared downloaded counter and posts messages so progressHandler shows progress in kilobytes.
 * When the thread ends, handler dismisses the dialog and starts playback. A playback error deletes
 * the local file so a later visit downloads it again.
 */
package com.syvilix.designinstone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Video extends Activity {
	VideoView vidView;
	AlertDialog.Builder builder;
	ProgressDialog myProgressDialog;
	String tag = "QUARRA";
	/**
	 * Running byte total written by the download thread and read by progressHandler; nothing
	 * resets it within an activity instance.
	 */
	int downloaded = 0;
	
	/**
	 * Progress is shown in KiB using integer division, so after 5000 bytes the bar reads 5000/1024
	 * = 4.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myProgressDialog.setProgress(downloaded / 1024);
		}
	};
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        vidView = (VideoView)findViewById(R.id.video);
        vidView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// drop the local copy so it is downloaded again next time
				String path = Environment.getExternalStorageDirectory().toString();
				File fle = new File(path+"/com.syvilix.designinstone/syvilix_1_minute.m4v");
				fle.delete();
				// Returning false leaves VideoView to apply its default error handling after the
				// file has been removed.
				return false;
			}
		});
        
        General gen = new General(getApplicationContext());
		boolean videoExists = gen.doesVideoExist();
        
		if(!videoExists){
			tryAndGetVideo();
		}else{
			playVideo();
		}
    }

    /**
     * Receives the one message sent after the download thread finishes, whether or not SaveVideo
     * succeeded, then plays whatever file is at the path.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				myProgressDialog.dismiss();
			
			playVideo();
		}
    };
    /**
     * Downloads straight away only when the active network is Wi-Fi and reports connected. Any
     * other network type or a disconnected Wi-Fi shows the warning dialog. A null network info
     * throws in getType, lands in the catch and also shows the warning.
     */
    private void tryAndGetVideo(){
		boolean goodToDownload = false;
		try{
			ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			int type = activeInfo.getType();
			if(type == ConnectivityManager.TYPE_WIFI){
				goodToDownload = activeInfo.isConnected();
			}
		}
		catch(Exception e){
			goodToDownload = false;
		}
		if(goodToDownload){//wifi
			DownloadVideo();
		}else{//not on wifi
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
				builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setMessage("You are currently connected to a mobile data network, downloading the Quarra Video will take a considerable amount of time depending on your connection speed. You may continue with the download but we strongly suggest connecting to WiFi before continuing with the download.");
			builder.setPositiveButton("Download Anyway", new DialogInterface.OnClickListener() {
			
			@Override
				public void onClick(DialogInterface arg0, int arg1) {
					DownloadVideo();
			}
		});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel ends the activity with RESULT_OK and an empty intent, without
				// downloading.
				Intent intnt = new Intent();
				setResult(RESULT_OK, intnt);
				finish();
			}
		});
			builder.show();
		}
    
    }
    
    private void DownloadVideo(){
    	try{
    		myProgressDialog = new ProgressDialog(this);
	     	
	     	myProgressDialog.setTitle("Downloading");
	     	myProgressDialog.setMessage("Downloading Video. Please wait.");
	     	// The maximum starts at 0 and is replaced by the content length in KiB once the first
	     	// chunk arrives.
	     	myProgressDialog.setMax(0);
	     	myProgressDialog.setProgress(0);
	     	myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     	myProgressDialog.show();
	     	
    	}catch(Exception exception){
    		Log.e(tag, exception.toString());
    	}

    	// The download runs off the UI thread. After SaveVideo returns, a final progress update is
    	// posted, followed by the message that dismisses the dialog and plays the file.
    	new Thread(){
        	
        	public void run(){
		
	    	SaveVideo();
			progressHandler.sendMessage(progressHandler.obtainMessage());
	    	handler.sendEmptyMessage(0);
        	}
        }.start();
    }
    
    public void playVideo(){
    	// Same path that SaveVideo writes to and that the error listener deletes.
    	vidView.setVideoPath(Environment.getExternalStorageDirectory() + "/com.syvilix.designinstone/syvilix_1_minute.m4v");
		vidView.start();
    }
    
    public boolean SaveVideo(){
    	String site = "http://media.example/android/video/promo_1_minute.m4v";
    	String path = Environment.getExternalStorageDirectory().toString();
    	// FileOutputStream does not create parent folders, so if this folder is missing,
    	// SaveVideoFromURL returns false.
    	String filename = path+"/com.syvilix.designinstone/"+"syvilix_1_minute.m4v";
		return SaveVideoFromURL(site, filename);
    }
    
    /**
     * Each setup step (URL parse, opening the connection, setting GET, connecting, opening the
     * file, getting the input stream) prints the stack trace and returns false on its checked
     * exception. It returns true only after the whole body is copied and the file is closed.
     */
    private boolean SaveVideoFromURL(String siteURL, String fileName){
		URL u = null;
		try {
			u =new URL(siteURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) u.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			c.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			return false;
		}
		c.setDoInput(true);
		try {
			c.connect();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		FileOutputStream f = null;
		try {
			f = new FileOutputStream(new File(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		InputStream in;
		try {
			in = c.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		byte[] buffer = new byte[1024];
		int len1 = 0;
		boolean getSize = true;
    

		try {
			// Copies up to 1024 bytes per pass until read returns -1 at the end of the stream.
			while ( (len1 = in.read(buffer)) > 0 ) 
			{
				// getSize limits this to the first chunk. getContentLength gives -1 when the
				// server sends no length, and -1/1024 is 0 in integer division, so the maximum
				// stays 0.
				if(getSize){
					myProgressDialog.setMax(c.getContentLength()/1024);
				}
				f.write(buffer,0, len1);
				downloaded = downloaded + len1;
				getSize = false;

				// Sends one message per chunk, so the UI thread redraws with the latest downloaded
				// total.
				progressHandler.sendMessage(progressHandler.obtainMessage());
			}
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
