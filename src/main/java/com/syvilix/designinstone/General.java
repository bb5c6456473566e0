/*
 * Downloads product and gallery PNGs over HTTP, saves them below a com.syvilix.designinstone
 * folder on external storage, and checks whether expected files are already there.
 * SaveProductImage and SaveGalleryImage turn a display name into both a remote file name and a
 * local one. SaveImageFromURL then decodes the response into a Bitmap, and saveBitmapToSDCard
 * writes it. The fileCreated flag belongs to the instance, so folders are made only on its first
 * save, and later saves into another folder need that folder to exist already.
 */
package com.syvilix.designinstone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class General {

	private Context myContext;

	String tag = "STONECRAFT";

	boolean fileCreated = false;

	public General(Context context) {

		this.myContext = context;

	}

	public boolean doesVideoExist() {
		String path = Environment.getExternalStorageDirectory().toString();

		File fle = new File(path + "/com.syvilix.designinstone/"
				+ "syvilix_1_minute.m4v");

		return fle.exists();

	}

	/**
	 * Looks for the name SaveProductImage writes: spaces removed and .png added.
	 */
	public boolean doesImageExist(String prodName) {
		String path = Environment.getExternalStorageDirectory().toString();

		File fle = new File(path
				+ "/com.syvilix.designinstone/productimages/" + prodName.replaceAll(" ", "")
				+ ".png");

		return fle.exists();

	}

	public boolean SaveGalleryImage(String galName) {

		// For example, 'Black Slate' gives the remote 'android-app-black-slate.png' and the local
		// 'gallery/BlackSlate.png'.
		String getProdName = "android-app-" + galName.toLowerCase();
		getProdName = getProdName.replace(' ', '-');

		String s = galName.replaceAll(" ", "");

		String site = "http://stonecraft.example/android/gallery/";

		return SaveImageFromURL(site + getProdName + ".png", "gallery/" + s);
	}

	public boolean SaveProductImage(String prodName) {

		String getProdName = "android-app-" + prodName.toLowerCase();
		getProdName = getProdName.replace(' ', '-');

		String s = prodName.replaceAll(" ", "");

		String site = "http://stonecraft.example/android/productimages/";

		return SaveImageFromURL(site + getProdName + ".png", "productimages/"
				+ s);
	}

	private boolean SaveImageFromURL(String siteURL, String fileName) {

		boolean result = false;

		URL url;

		try {
			url = new URL(siteURL);
		} catch (MalformedURLException ex) {
			Log.e(tag, ex.toString());
			return result;
		}

		try {
			URLConnection connection = url.openConnection();

			connection.connect();

			InputStream is = connection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 8192);

			// If the response is not an image, decodeStream gives null, and the save then fails
			// inside its catch and returns false.
			Bitmap bmp = BitmapFactory.decodeStream(bis);

			Log.i(tag, "got image: " + fileName + " from: " + siteURL);

			boolean saved = saveBitmapToSDCard(bmp, fileName);

			bis.close();
			is.close();

			result = saved;

		} catch (IOException ex) {
			Log.e(tag, ex.toString());
		}
		return result;
	}

	private boolean saveBitmapToSDCard(Bitmap bmp, String fileName) {

		boolean result = true;

		String path = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOut = null;

		if (!fileCreated) {

			// Takes the folder part, for example 'productimages' from 'productimages/BlackSlate'.
			String dir = fileName.split("/")[0];

			File sddir = new File(path + "/com.syvilix.designinstone/" + dir);

			sddir.mkdirs();

			File noMediaDir = new File(path + "/com.syvilix.designinstone/"
					+ dir + "/.nomedia"); // add .nomedia to hide the folder
											// from the media scanner

			noMediaDir.mkdirs();
			
			fileCreated = true;
			
		}

		try {

			fOut = new FileOutputStream(path + "/com.syvilix.designinstone/"
					+ fileName + ".png");

			// PNG is lossless, so the quality argument of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();

			Log.i(tag, "saved image " + fileName + " to SD card ");

		} catch (Exception ex) {
			Log.e(tag, ex.toString());
			result = false;
		}

		return result;

	}

}
