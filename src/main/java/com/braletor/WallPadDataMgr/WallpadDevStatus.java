package com.braletor.WallPadDataMgr;

import android.content.ContentValues;
import android.content.Context;

/** The gas-valve debug frames, kept when gas or fire is detected. */
public class WallpadDevStatus extends wallpaddbmgr
{
	public WallpadDevStatus(Context context)
	{
		super(context);
	}

	public int RowCountGasDebugData()
	{
		return count("gas_debug");
	}

	/** Drops the oldest frames. */
	public void DeleteGasDebugData(String count)
	{
		deleteOldest("gas_debug", Integer.parseInt(count));
	}

	public void InsertGasDebugData(String data)
	{
		ContentValues cv = new ContentValues();
		cv.put("data", data);
		mDB.insert("gas_debug", null, cv);
	}
}
