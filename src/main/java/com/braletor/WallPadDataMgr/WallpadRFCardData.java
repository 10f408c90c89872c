package com.braletor.WallPadDataMgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

/** The registered RF door cards, each kept as the hex text of its id. */
public class WallpadRFCardData extends wallpaddbmgr
{
	public WallpadRFCardData(Context context)
	{
		super(context);
	}

	public boolean isExist(byte[] card)
	{
		return DatabaseUtils.queryNumEntries(mDB, "rf_card", "card = ?", new String[] { toHex(card) }) > 0;
	}

	public boolean SetSaveRfCardData(byte[] card)
	{
		ContentValues cv = new ContentValues();
		cv.put("card", toHex(card));
		return mDB.insert("rf_card", null, cv) != -1;
	}

	public int getCount()
	{
		return count("rf_card");
	}
}
