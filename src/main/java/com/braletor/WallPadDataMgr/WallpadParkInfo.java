/*
 * Counts the car_parking rows and reads them, in rowid order, into an array of CarParkingData with
 * one element per row.
 */
package com.braletor.WallPadDataMgr;

import android.content.Context;
import android.database.Cursor;

import com.braletor.commons.DataClasses;

/** Where the household's cars are parked, as the complex server reports it: one row per car. */
public class WallpadParkInfo extends wallpaddbmgr
{
	public WallpadParkInfo(Context context)
	{
		super(context);
	}

	public int RowCountCarParking()
	{
		return count("car_parking");
	}

	public DataClasses.CarParkingData[] getCarParkingData()
	{
		Cursor c = mDB.rawQuery("SELECT location_text, vehicle_info FROM car_parking ORDER BY rowid", null);
		try
		{
			// The array is sized from the cursor's row count before the loop, so each moveToNext
			// fills the next slot. An empty table gives a zero-length array, not null.
			DataClasses.CarParkingData[] cars = new DataClasses.CarParkingData[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
			{
				cars[i] = new DataClasses.CarParkingData();
				cars[i].location_text = c.getString(0);
				cars[i].vehicle_info  = c.getString(1);
			}
			return cars;
		}
		finally
		{
			c.close();
		}
	}
}
