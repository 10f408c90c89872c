/*
 * Saves and restores each energy meter's per-outlet accumulated power as rows of concent_acc,
 * keyed by num. Set_ConAccDbData joins the outlets' cut-off and always-on AccPw values into two
 * comma-separated strings. It then replaces any row with the same num. Get_ConAccDataList reads
 * every row back in num order and splits the strings with toInts into int arrays of concent_count
 * elements each.
 */
package com.braletor.WallPadDataMgr;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braletor.commons.Sdb_DataClasses;

/**
 * The outlets' accumulated power, saved across device resets: one row per energy meter, Num 1 for
 * the living room (EmIndex 14) and EmIndex + 2 for a bedroom meter.
 */
public class WallpadConcentAccSaveData extends wallpaddbmgr
{
	private static final int EM_INDEX_LIVING = 14;

	public static class ConcentAccDataClass
	{
		public int   Num;
		public int   ConcentCount;
		public int[] CutoffAcc;
		public int[] AlwaysAcc;
	}

	public WallpadConcentAccSaveData(Context context)
	{
		super(context);
	}

	public List<ConcentAccDataClass> Get_ConAccDataList()
	{
		List<ConcentAccDataClass> list = new ArrayList<ConcentAccDataClass>();
		Cursor c = mDB.rawQuery("SELECT num, concent_count, cutoff_acc, always_acc FROM concent_acc ORDER BY num", null);
		try
		{
			while (c.moveToNext())
			{
				ConcentAccDataClass data = new ConcentAccDataClass();
				data.Num          = c.getInt(0);
				data.ConcentCount = c.getInt(1);
				data.CutoffAcc    = toInts(c.getString(2), data.ConcentCount);
				data.AlwaysAcc    = toInts(c.getString(3), data.ConcentCount);
				list.add(data);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}

	/** Drops every saved record; 0 = done. */
	public int UnRegisterAll()
	{
		mDB.delete("concent_acc", null, null);
		return 0;
	}

	public void Set_ConAccDbData(byte EmIndex, Sdb_DataClasses.EnergyMeterClass.DataClass data)
	{
		StringBuilder cutoff = new StringBuilder();
		StringBuilder always = new StringBuilder();
		for (int b = 0; b < data.Concent.length; b++)
		{
			// The b == 0 test keeps a comma off the front, so outlet values 12, 7 and 30 are
			// stored as "12,7,30".
			cutoff.append(b == 0 ? "" : ",").append(data.Concent[b].Data.CutOffConcent.AccPw);
			always.append(b == 0 ? "" : ",").append(data.Concent[b].Data.AlwaysConcent.AccPw);
		}

		ContentValues cv = new ContentValues();
		// Example: EmIndex 14 gives num 1 and EmIndex 3 gives num 5. num is the table's primary
		// key, so CONFLICT_REPLACE overwrites that meter's earlier row instead of adding a second
		// one.
		cv.put("num", (EmIndex == EM_INDEX_LIVING) ? 1 : EmIndex + 2);
		cv.put("concent_count", data.Concent.length);
		cv.put("cutoff_acc", cutoff.toString());
		cv.put("always_acc", always.toString());
		mDB.insertWithOnConflict("concent_acc", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static int[] toInts(String text, int count)
	{
		int[] values = new int[count];
		// Only the first count parts are parsed. A stored string with fewer parts than count, or
		// with a non-numeric part, throws. A count of 0 returns an empty array without reading any
		// part.
		String[] parts = text.split(",");
		for (int i = 0; i < count; i++)
		{
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}
}
