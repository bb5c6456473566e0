/*
 * Builds HTML emails about a catalogue tile or a gallery image and hands them to the system share
 * chooser, with images attached from external storage. The product constructor looks up the row by
 * id through DataBase and wraps it in TileData. It then builds a body from the name, origin, size
 * and description, adds a fixed footer and sends at once. GallerySender puts the same footer under
 * a body supplied by the caller. Both go through the single-image sendEmail, which wraps the path
 * in a one-item list for the list version that builds the intent.
 */
package com.syvilix.designinstone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;

public class EmailSender {
	
	Context context;

	public EmailSender(Context contxt){
		context = contxt;
	}
	
	/**
	 * Sending happens inside the constructor. productCode must match a row, because TileData reads
	 * the cursor right after moveToFirst.
	 */
	public EmailSender(Context contxt, String productCode){
		
		context = contxt;
		
		DataBase db = new DataBase(contxt);
		
		Cursor cursor = db.getItem(productCode);
		
		cursor.moveToFirst();
		
		TileData tile = new TileData(cursor);
		cursor.close();
		// The cursor and helper are closed only after TileData has been constructed from the
		// cursor.
		db.close();
		
		// email tile image, tile specs and company blurb
		
		String location = "/com.syvilix.designinstone/productimages/";
		
		// Matches the name the download saves under, without spaces and ampersands, e.g. 'Black
		// Slate' gives productimages/BlackSlate.png below external storage.
		location += tile.get_name().replace(" ", "").replace("&", "")+".png";
		
		String bodyText = "<html><head></head><body>";
				
		bodyText += "<p>";
		bodyText += "<b>Name: </b>";
		bodyText += tile.get_name();
		bodyText += "</p><p>";

		bodyText += "<b>Origin: </b>";
		bodyText += tile.get_origin();
		bodyText += "</p><p>";

		bodyText += "<b>Size: </b>";
		bodyText += getSizeText(tile);
		
		bodyText += "</p><p>";
		bodyText += "<b>Info: </b>";
		bodyText += tile.get_description();
		bodyText += "</p>";
		
		bodyText += "<br /><hr><br />";		
		bodyText += "<p style='font-size: 0.7em'>Stonecraft is a leading stone tile specialist, supplying exclusive luxury stone floors to an international market.</p>";
		bodyText += "<p style='font-size: 0.8em'>For a sample and/or more information about this product or image contact <a href='mailto:enquiries@stonecraft.example'>enquiries@stonecraft.example</a> or call +44(0)1632 960 000</p>";
		bodyText += "<p style='font-size: 0.8em'>To download the Stonecraft iPhone App go <a href='http://itunes.apple.com/gb/app/stonecraft/idAPP_ID?mt=8'>direct to iTunes</a></p>";
		bodyText += "<p style='font-size: 0.8em'>Visit <a href='www.stonecraft.example'>www.stonecraft.example</a> to learn more about this world famous stone company.</p>";
		
		bodyText += "</body></html>";                                                                                        
		
		sendEmail("Stonecraft - The Stone Specialist", bodyText, location);
	}
	
	/**
	 * Wraps the caller's HTML body with the same footer used for products. image is a path
	 * relative to the external storage directory.
	 */
	public void GallerySender(Context contxt, String subject, String body, String image){
		
		String bodyText = "<html><head></head><body>"; 
				
		bodyText += body;
		
		bodyText += "<br /><hr><br />";		
		bodyText += "<p style='font-size: 0.7em'>Stonecraft is a leading stone tile specialist, supplying exclusive luxury stone floors to an international market.</p>";
		bodyText += "<p style='font-size: 0.8em'>For a sample and/or more information about this product or image contact <a href='mailto:enquiries@stonecraft.example'>enquiries@stonecraft.example</a> or call +44(0)1632 960 000</p>";
		bodyText += "<p style='font-size: 0.8em'>To download the Stonecraft iPhone App go <a href='http://itunes.apple.com/gb/app/stonecraft/idAPP_ID?mt=8'>direct to iTunes</a></p>";
		bodyText += "<p style='font-size: 0.8em'>Visit <a href='www.stonecraft.example'>www.stonecraft.example</a> to learn more about this world famous stone company.</p>";
		
		bodyText += "</body></html>";                                                                                        
		
		sendEmail(subject, bodyText, image);

	}
	
	/**
	 * Joins the non-empty dimensions with ' x ' and skips null or empty ones. For example, length
	 * 60, empty breadth and depth 2 give '60 x 2', and three empty values give an empty string.
	 */
	private String getSizeText(TileData tile){
		String x = tile.get_length();
		String y = tile.get_bredth();
		String z = tile.get_depth();
		String gotsize = "";
		
		// After the length, a separator is added only when a later dimension follows, so the text
		// never ends in ' x '.
		if (x != null && !x.equals("")) {
			gotsize = gotsize.concat(x);
			if (y != null && !y.equals("")) {
				gotsize = gotsize.concat(" x ");
			} else {
				if (z != null && !z.equals("")) {
					gotsize = gotsize.concat(" x ");
				}
			}
		}

		if (y != null && !y.equals("")) {
			gotsize = gotsize.concat(y);
			if (z != null && !z.equals("")) {
				gotsize = gotsize.concat(" x ");
			}
		}
		if (z != null && !z.equals("")) {
			gotsize = gotsize.concat(z);
		}
		
		return gotsize;
		
	}
	

	
	/**
	 * Single-image form, kept so callers with one path need not build a list.
	 */
	public boolean sendEmail(String mySubject, String myBodyText, String image){
		
		ArrayList<String> images = new ArrayList<String>();
		
		images.add(image);
		
		return sendEmail(mySubject, myBodyText, images);
		
	}
	
	/**
	 * Returns true once the chooser has been started, and false if any step throws, including when
	 * no activity can handle the intent.
	 */
	public boolean sendEmail(String mySubject, String myBodyText, ArrayList<String> images){
		
		try {
			
			Intent i = new Intent(Intent.ACTION_SEND);
			// This type is replaced by image/png below, before the intent is sent.
			i.setType("html/text");
			i.putExtra(Intent.EXTRA_BCC, new String[]{"info@stonecraft.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, mySubject);
			// Html.fromHtml turns the markup into styled text, so mail apps show bold labels and
			// links rather than raw tags.
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(myBodyText));
			
			// each image path is relative to the external storage directory
			ArrayList<Uri> streams = new ArrayList<Uri>();
			for (int it = 0 ; it < images.size() ; it ++){
				streams.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), images.get(it))));

			}
			// With an empty list no stream extra is added and the intent stays ACTION_SEND.
			if (streams.size() == 1) {
				i.putExtra(Intent.EXTRA_STREAM, streams.get(0));
			} else if (streams.size() > 1) {
				// several attachments go as a list, which needs ACTION_SEND_MULTIPLE
				i.setAction(Intent.ACTION_SEND_MULTIPLE);
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
			}
			i.setType("image/png");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(i, "Share"));
			return true;
		}
		catch (ActivityNotFoundException ex) {
		}
		catch (Exception ex)
		{
		}
		// nothing was started to send it
		return false;
	}
}
