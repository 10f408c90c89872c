package com.braletor.WallPadDataMgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The registered smart keys, one row per key slot 1..MAX_KEY_ID (the slot travels in the low
 * nibble of the registration status). A key's serial is the hex text of its uid.
 */
public class WallpadSmartKeyRegData extends wallpaddbmgr
{
	private static final int MAX_KEY_ID = 15;

	public WallpadSmartKeyRegData(Context context)
	{
		super(context);
	}

	/** The lowest free slot, or -1 when all are taken. */
	public int GetEmptyId()
	{
		for (int id = 1; id <= MAX_KEY_ID; id++)
		{
			if (DatabaseUtils.queryNumEntries(mDB, "smartkey", "id = ?", new String[] { String.valueOf(id) }) == 0)
			{
				return id;
			}
		}
		return -1;
	}

	/** Stores the key in slot keyNo; returns the slot, -1 on failure. */
	public int Register(byte keyNo, byte[] uid, byte[] site, byte[] dongho)
	{
		ContentValues cv = new ContentValues();
		cv.put("id", keyNo);
		cv.put("uid", toHex(uid));
		cv.put("site", toHex(site));
		cv.put("dongho", toHex(dongho));
		cv.put("last_use", 0);
		return (int) mDB.insertWithOnConflict("smartkey", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The key's serial when slot keyNo holds exactly this key, else null. */
	public String isExist(byte keyNo, byte[] uid, byte[] site, byte[] dongho)
	{
		Cursor c = mDB.rawQuery("SELECT uid FROM smartkey WHERE id = ? AND uid = ? AND site = ? AND dongho = ?",
				new String[] { String.valueOf(keyNo), toHex(uid), toHex(site), toHex(dongho) });
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	/** Returns the number of keys updated: 1, or 0 for an empty slot. */
	public int UpdateLastUseDate(byte keyNo)
	{
		ContentValues cv = new ContentValues();
		cv.put("last_use", System.currentTimeMillis());
		return mDB.update("smartkey", cv, "id = ?", new String[] { String.valueOf(keyNo) });
	}
}
