/*
 * Holds one tile record as plain strings plus two boolean flags. It can be built empty, from the
 * current row of a database cursor, or from explicit values, and is then read and changed through
 * getters and setters. Sizes, finish, origin and durability stay as text; only the reclaimed and
 * light values are turned into booleans.
 */
package com.syvilix.designinstone;

import android.database.Cursor;

public class TileData {
	private String _code;
	private String _name;
	private String _description;
	private String _category;
	private String _length;
	private String _bredth;
	private String _depth;
	private String _finish;
	private String _origin;
	private String _durability;
	/**
	 * Both flags default to false, which is also what remains if the cursor constructor fails
	 * before reaching them.
	 */
	private boolean _reclaimed = false;
	private boolean _isLight = false;


	public TileData(){}
	
	/**
	 * Reads columns by position 0 through 11, so the query behind the cursor must select them in
	 * exactly this order, and the cursor must already be positioned on a row.
	 */
	public TileData(Cursor cursor)
	{
		// A RuntimeException on any column, such as a cursor with fewer than twelve columns, is
		// printed and swallowed. Fields read before the failure keep their values and the rest
		// stay null or false, so the caller gets a partly filled object rather than an exception.
		try {
			_code = cursor.getString(0);
			_name = cursor.getString(1);
			_description = cursor.getString(2);
			_category = cursor.getString(3);
			_length = cursor.getString(4);
			_bredth = cursor.getString(5);
			_depth = cursor.getString(6);
			_finish = cursor.getString(7);
			_origin = cursor.getString(8);
			_durability = cursor.getString(9);
			// Boolean.parseBoolean gives true only for the text "true" in any case; "1", "yes" or
			// a null column all give false.
			_reclaimed = Boolean.parseBoolean(cursor.getString(10));
			_isLight = Boolean.parseBoolean(cursor.getString(11));
		} catch(RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parameter order matches the cursor column order used by the other constructor.
	 */
	public TileData(String code, String name, String description, String category, String length, String bredth, String depth, String finish, String origin, String durability, boolean reclaimed, boolean isLight) {
		_code = code;
		_name = name;
		_description = description;
		_category = category;
		_length = length;
		_bredth = bredth;
		_depth = depth;
		_finish = finish;
		_origin = origin;
		_durability = durability;
		_reclaimed = reclaimed;
		_isLight = isLight;
	}

	public String get_code() {
		return _code;
	}
	public void set_code(String _code) {
		this._code = _code;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public String get_description() {
		return _description;
	}
	public void set_description(String _description) {
		this._description = _description;
	}
	public String get_category() {
		return _category;
	}
	public void set_category(String _category) {
		this._category = _category;
	}
	public String get_length() {
		return _length;
	}
	public void set_length(String _length) {
		this._length = _length;
	}
	public String get_bredth() {
		return _bredth;
	}
	public void set_bredth(String _bredth) {
		this._bredth = _bredth;
	}
	public String get_depth() {
		return _depth;
	}
	public void set_depth(String _depth) {
		this._depth = _depth;
	}
	public String get_finish() {
		return _finish;
	}
	public void set_finish(String _finish) {
		this._finish = _finish;
	}
	public String get_origin() {
		return _origin;
	}
	public void set_origin(String _origin) {
		this._origin = _origin;
	}
	public String get_durability() {
		return _durability;
	}
	public void set_durability(String _durability) {
		this._durability = _durability;
	}
	public boolean is_reclaimed() {
		return _reclaimed;
	}
	public void set_reclaimed(boolean _reclaimed) {
		this._reclaimed = _reclaimed;
	}
	public boolean is_isLight() {
		return _isLight;
	}
	public void set_isLight(boolean _isLight) {
		this._isLight = _isLight;
	}
}
