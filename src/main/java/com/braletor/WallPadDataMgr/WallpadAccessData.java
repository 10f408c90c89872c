package com.braletor.WallPadDataMgr;

import android.content.ContentValues;
import android.content.Context;

/** The entry (access) log: kind and detail of each door opening; keeps the newest MaxCount rows. */
public class WallpadAccessData extends wallpaddbmgr
{
	private int mMaxCount = 1000;

	public WallpadAccessData(Context context)
	{
		super(context);
	}

	public void setMaxCount(int count)
	{
		mMaxCount = count;
	}

	public int Insert(String kind, String detail)
	{
		ContentValues cv = new ContentValues();
		cv.put("kind", kind);
		cv.put("detail", detail);
		return insertLog("access_log", cv, mMaxCount);
	}
}
