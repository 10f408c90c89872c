package com.braletor.WallPadDataMgr;

import android.content.ContentValues;
import android.content.Context;

/** The inter-floor noise log: the sensor's bus address; keeps the newest MaxCount rows. */
public class WallpadInterlayerNoiseData extends wallpaddbmgr
{
	private int mMaxCount = 1000;

	public WallpadInterlayerNoiseData(Context context)
	{
		super(context);
	}

	public void setMaxCount(int count)
	{
		mMaxCount = count;
	}

	public int Insert(byte address)
	{
		ContentValues cv = new ContentValues();
		cv.put("addr", address & 0xFF);
		return insertLog("noise_log", cv, mMaxCount);
	}
}
