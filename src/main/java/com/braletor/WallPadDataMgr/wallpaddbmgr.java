package com.braletor.WallPadDataMgr;

import java.util.Arrays;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The wall-pad's settings and status store: one SQLite database, "wallpad.db". Every setting and
 * status value is a row of the key/value table wallpad_data, set by name with UpdateWallPADData;
 * the logs and registries have tables of their own. Each instance opens the database and
 * closeDB() closes it. A key that was never set reads as its default.
 */
public class wallpaddbmgr
{
	private static final String DB_NAME = "wallpad.db";
	private static final int DB_VERSION = 1;

	private static class DBHelper extends SQLiteOpenHelper
	{
		DBHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS wallpad_data (key TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS notice (number TEXT, text TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS access_log (kind TEXT, detail TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS smartkey (id INTEGER PRIMARY KEY, uid TEXT, site TEXT, dongho TEXT, last_use INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS rf_card (card TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS car_parking (location_text TEXT, vehicle_info TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS noise_log (addr INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS gas_debug (data TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS concent_acc (num INTEGER PRIMARY KEY, concent_count INTEGER, cutoff_acc TEXT, always_acc TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	/** This wall-pad's address: IP, building (Dong) and unit (Ho). "NONE" means not set. */
	public static class AddressSet
	{
		public String  IPAddress;
		public String  Dong;
		public String  Ho;
		public int     Ho_Integer;
		public boolean UseOrNotRentHouse;
	}

	private DBHelper mHelper;
	protected SQLiteDatabase mDB;

	public wallpaddbmgr(Context context)
	{
		mHelper = new DBHelper(context);
		mDB     = mHelper.getWritableDatabase();
	}

	public void closeDB()
	{
		mHelper.close();
	}

	// ---- key/value settings and status ----

	/** Sets the value of a key, adding the key when it is not there yet. */
	public boolean UpdateWallPADData(String key, String value)
	{
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		return mDB.insertWithOnConflict("wallpad_data", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/** Adds a key only when it is not there yet. */
	public boolean insertWallPADDB(String key, String value)
	{
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		return mDB.insertWithOnConflict("wallpad_data", null, cv, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** The value of a key, or null when it was never set. */
	public String GetWallPADData(String key)
	{
		Cursor c = mDB.rawQuery("SELECT value FROM wallpad_data WHERE key = ?", new String[] { key });
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	protected String getString(String key, String def)
	{
		String value = GetWallPADData(key);
		return (value == null) ? def : value;
	}

	protected int getInt(String key, int def)
	{
		String value = GetWallPADData(key);
		return (value == null) ? def : Integer.parseInt(value.trim());
	}

	protected boolean getBoolean(String key, boolean def)
	{
		String value = GetWallPADData(key);
		return (value == null) ? def : Boolean.parseBoolean(value.trim());
	}

	/** A comma-separated list of ints; elements the value leaves out keep their defaults. */
	protected int[] getIntArray(String key, int... def)
	{
		String value = GetWallPADData(key);
		if (value == null) return def;

		String[] parts = value.split(",");
		int[] ret = Arrays.copyOf(def, Math.max(def.length, parts.length));
		for (int i = 0; i < parts.length; i++)
		{
			ret[i] = Integer.parseInt(parts[i].trim());
		}
		return ret;
	}

	public AddressSet getAddressMGR()
	{
		AddressSet address = new AddressSet();
		address.IPAddress         = getString("IPAddress", "NONE");
		address.Dong              = getString("Dong", "NONE");
		address.Ho                = getString("Ho", "NONE");
		address.Ho_Integer        = getInt("Ho_Integer", 0);
		address.UseOrNotRentHouse = getBoolean("UseOrNotRentHouse", false);
		return address;
	}

	// ---- notices from the complex server ----

	public int RowCount_Notice_Data()
	{
		return count("notice");
	}

	/** Drops the oldest notices. */
	public void Delete_Notice_Data(String count)
	{
		deleteOldest("notice", Integer.parseInt(count));
	}

	public boolean Select_Notice_ByNumber(String number)
	{
		return DatabaseUtils.queryNumEntries(mDB, "notice", "number = ?", new String[] { number }) > 0;
	}

	public void Delete_Notice_Data_ByNumber(String number)
	{
		mDB.delete("notice", "number = ?", new String[] { number });
	}

	public void Insert_Notice_Data(int number, String text)
	{
		ContentValues cv = new ContentValues();
		cv.put("number", String.valueOf(number));
		cv.put("text", text);
		mDB.insert("notice", null, cv);
	}

	// ---- helpers of the log and registry tables ----

	protected int count(String table)
	{
		return (int) DatabaseUtils.queryNumEntries(mDB, table);
	}

	/** Adds a row and keeps only the newest maxCount rows; returns the row id, -1 on failure. */
	/** Drops the count oldest rows of table. */
	protected void deleteOldest(String table, int count)
	{
		mDB.execSQL("DELETE FROM " + table + " WHERE rowid IN (SELECT rowid FROM " + table + " ORDER BY rowid LIMIT ?)",
				new Object[] { count });
	}

	protected int insertLog(String table, ContentValues cv, int maxCount)
	{
		long id = mDB.insert(table, null, cv);
		mDB.execSQL("DELETE FROM " + table + " WHERE rowid NOT IN (SELECT rowid FROM " + table + " ORDER BY rowid DESC LIMIT ?)",
				new Object[] { maxCount });
		return (int) id;
	}

	protected static String toHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
		{
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
