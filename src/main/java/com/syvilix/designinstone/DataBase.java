package com.syvilix.designinstone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt catalogue shipped in assets under DB_NAME. onCreate builds no schema, because
 * the asset file is copied over the helper's file instead.
 */
public class DataBase extends SQLiteOpenHelper {

	// The folder of the application's databases, taken from the context in the constructor.
	private static String DB_PATH;

	private static final String DB_NAME = "syvilix3.db";

	private static final int DB_VERSION = 1;

	private SQLiteDatabase myDataBase;
	
	String tag = "STONECRAFT";

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param cntxt
	 */
	public DataBase(Context cntxt) {

		super(cntxt, DB_NAME, null, DB_VERSION);
		
		this.myContext = cntxt;
		DB_PATH = cntxt.getDatabasePath(DB_NAME).getParent() + "/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void attemptToCopy(boolean ignoreExists){
		
		// ignoreExists forces a fresh copy even when the file opens. onUpgrade uses it to replace
		// all data, settings rows included.
		boolean dbExist = checkDataBase();

		if (!dbExist || ignoreExists) {

			try {

				// Opening through the helper first makes the databases folder and an empty file,
				// so copyDataBase has a target; it is closed again so that the next query opens the
				// copied file afresh. Failures are only logged, so the copy is still tried.
				this.getReadableDatabase();
				this.close();

			} catch (SQLiteException er) {

				Log.e(tag, er.toString());
				
			} catch (Exception ex) {
				
				Log.e(tag, ex.toString());

			}

			try {

				copyDataBase();

			} catch (IOException e) {
				
				Log.e(tag, e.toString());


				// Error is not an Exception, so this gets past the catch (Exception) blocks and a
				// failed copy stops the app.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// Any SQLiteException, a missing file included, counts as not existing. A handle that
			// opens is closed at once, since only the open matters.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException er) {

			Log.e(tag, er.toString());
			
		}

		if (checkDB != null){
			checkDB.close();
		}

		return checkDB == null ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream

		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db

		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream

		OutputStream myOutput = new FileOutputStream(outFileName);


		// transfer bytes from the inputfile to the outputfile

		byte[] buffer = new byte[1024];

		int length;

		// read returns -1 at end of stream. The loop also stops on a zero-length read.
		while ((length = myInput.read(buffer)) > 0) {

			myOutput.write(buffer, 0, length);

		}


		// Close the streams

		myOutput.flush();

		myOutput.close();

		myInput.close();
	}
	


	/**
	 * Sets the read-only handle used by getCategories and close. It must be called before
	 * getCategories; the other queries go through the helper.
	 */
	public void openDataBase() {

		// Open the database

		String myPath = DB_PATH + DB_NAME;

		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}

		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The read-only handle is closed before the file is overwritten by the copy below. The
		// lock checks only log.
		if (newVersion > oldVersion) {
			
			 if(myDataBase != null){
				
				 if (myDataBase.isDbLockedByCurrentThread()){					
						Log.i(tag, "DB IS LOCKED" );
					}
					if (myDataBase.isDbLockedByOtherThreads()){
						Log.i(tag, "DB IS LOCKED 2" );
					}
	
				 myDataBase.close();
				 
				 if (myDataBase.isDbLockedByCurrentThread()){					
						Log.i(tag, "DB IS LOCKED 3" );
					}
					if (myDataBase.isDbLockedByOtherThreads()){
						Log.i(tag, "DB IS LOCKED 4" );
						
					}
					
			 }

			this.attemptToCopy(true);
		}
	}
	
	/**
	 * One row per distinct category, or null if the query throws, e.g. when openDataBase was not
	 * called and myDataBase is null.
	 */
	public Cursor getCategories(){
		Cursor crsr = null;
		try{
			SQLiteDatabase db = myDataBase;
			String getCategoryItems = "SELECT distinct(category) FROM " + "catalogue";
			crsr = db.rawQuery(getCategoryItems, null);
		} catch (Exception ex){
			ex.toString();
		}
		return crsr;

	}
	
	/**
	 * postCondition goes between FROM catalogue and ORDER BY, so it must be empty or a whole
	 * clause. Returns null if the SQL fails.
	 */
	public Cursor getAllItems(String postCondition){
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
			String sSql = "SELECT _id,name,description,category,length,breadth,depth,finish,origin,durability,reclaimed,usedforhome FROM catalogue " + postCondition +" ORDER BY name";
			crsr = db.rawQuery(sSql, null);
		} catch (Exception ex){
		}
		return crsr;		
	}
	
	public Cursor getItemsInCategory(String category, String extras){
			SQLiteDatabase db = getReadableDatabase();
			Cursor crsr = null;
			try{
				// extras follows the category test, so it must be empty or begin with AND or OR.
				String sSql = "SELECT _id,name,description,category,length,breadth,depth,finish,origin,durability,reclaimed,usedforhome FROM catalogue WHERE category = ?  " + extras+" ORDER BY name";
				crsr = db.rawQuery(sSql, new String[] {String.valueOf(category)});
			} catch (Exception ex){
			}
			return crsr;		
		}
		
	public Cursor getItemsInCategory(String category){
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
			String sSql = "SELECT _id,name,description,category,length,breadth,depth,finish,origin,durability,reclaimed,usedforhome FROM catalogue WHERE category = ? ORDER BY name";
			crsr = db.rawQuery(sSql, new String[] {String.valueOf(category)});
		} catch (Exception ex){
		}
		return crsr;		
	}
	

	
	public Cursor getItem(String itemID){
	
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
			String sSql = "SELECT _id,name,description,category,length,breadth,depth,finish,origin,durability,reclaimed,usedforhome FROM catalogue WHERE _id = ?";
			crsr = db.rawQuery(sSql, new String[] {String.valueOf(itemID)});
		} catch (Exception ex){
		}
		return crsr;		
	}

	public TileData getRandomItem(String categorySelected){
		 
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
		// One random row of the category with usedforhome '1'. With no match the cursor is empty
		// when TileData reads it.
		String sSql = "SELECT _id,name,description,category,length,breadth,depth,finish,origin,durability,reclaimed,usedforhome FROM catalogue WHERE category = ? AND usedforhome = '1' ORDER BY RANDOM() LIMIT 1";
		crsr = db.rawQuery(sSql, new String[] {categorySelected});
		} catch (Exception ex){
		} 
		crsr.moveToFirst();
		TileData tile = new TileData(crsr);
		crsr.close();
		return tile;
		
	}
	
	public TileData getRandomItemFromAll(String postCondition){
		 
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
		// postCondition is followed by ORDER BY with no space between, so it must be empty or end
		// with a space, and start with AND.
		String sSql = "SELECT _id,name,description,category,length,breadth,depth,finish,origin,durability,reclaimed,usedforhome FROM catalogue WHERE usedforhome = '1' " + postCondition + "ORDER BY RANDOM() LIMIT 1";
		crsr = db.rawQuery(sSql, null);
		} catch (Exception ex){
		} 
		crsr.moveToFirst();
		TileData tile = new TileData(crsr);
		crsr.close();
		return tile;
		
	}
	
	public boolean setSetting(String key, String value){
		
	    SQLiteDatabase db = getWritableDatabase();
	    
	    boolean success = true;
	    
		ContentValues vals = new ContentValues();
		vals.put("value", value);
		try{
			// Update first; only when no row matched is the key added and a row inserted. Only an
			// update exception gives false; the insert's result does not change success.
			if (db.update("[settings]", vals, "[key]=?", new String[] {key}) > 0){
				return success;
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
			return false;
		}
		
		// no existing row was updated, so insert key and value as a new one
		vals.put("key", key);
		db.insert("[settings]", "", vals);

		return success;
		
	}
	
	/**
	 * Returns null when the key has no row or the query fails.
	 */
	public String getSetting(String key){

		String rtn = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
			String sSql = "SELECT value FROM [settings] WHERE [key] = ?";
			crsr = db.rawQuery(sSql, new String[] {String.valueOf(key)});
		} catch (Exception ex){
			return rtn;
		}
		
		crsr.moveToFirst();
		
		try{
			rtn = crsr.getString(0);
		}catch (Exception ex){
			
		}
		crsr.close();
		
		return rtn;
		
	}
	
	public int getTotalItems(){
		int rtn = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor crsr = null;
		try{
			String sSql = "SELECT count(*) FROM [catalogue]";
			crsr = db.rawQuery(sSql, null);
		} catch (Exception ex){
			return rtn;
		}
		
		crsr.moveToFirst();
		
		// -1 marks a count that could not be read, apart from 0 for a query that failed.
		rtn = -1;
		
		try{
			rtn = crsr.getInt(0);
		}catch (Exception ex){
			
		}
		crsr.close();

		return rtn;
		
	}

}
