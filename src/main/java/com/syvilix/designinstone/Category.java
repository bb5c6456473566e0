/*
 * Holds a category name and an image name, set through constructors or setters.
 */
package com.syvilix.designinstone;

import android.database.Cursor;

public class Category {
	
	private String _catName;
	private String _ImageName;

	public Category (){
	}
	
	public Category (String catName ){ 
		this._catName = catName; 
	}
	
	/**
	 * Reads column 0 of the current row, so the cursor must already be positioned on a row.
	 */
	public Category (Cursor crsr ){
		_catName = crsr.getString(0);
	}

	public String get_catName() {
		return _catName;
	}

	public void set_catName(String _catName) {
		this._catName = _catName;
	}

	public String get_ImageName() {
		return _ImageName;
	}

	public void set_ImageName(String _ImageName) {
		this._ImageName = _ImageName;
	}

}
