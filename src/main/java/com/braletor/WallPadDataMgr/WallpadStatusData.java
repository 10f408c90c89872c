/*
 * Reads and writes runtime status and user preferences as wallpad_data rows, through the typed
 * getters of wallpaddbmgr, which fall back to a fixed default when a key was never set. Most
 * setters store String.valueOf of their argument. Booleans are therefore stored as "true" or
 * "false" and read back with Boolean.parseBoolean, which turns any other text into false. Two
 * values are parsed here: the weather forecast string into a list of WeatherItem, and a per-mode
 * "Dim,Color" pair into a LightConfig.
 */
package com.braletor.WallPadDataMgr;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Runtime status and user preferences. Each value is the wallpad_data key named after its getter
 * (without its Get/Get_/get prefix); the setters write the same key.
 */
public class WallpadStatusData extends wallpaddbmgr
{
	public static class WeatherItem
	{
		public String date;		// "MMdd"
		public String code;
		public String low;
		public String high;
	}

	public static class WeatherTable
	{
		private List<WeatherItem> mList = new ArrayList<WeatherItem>();

		public List<WeatherItem> GetWeatherList()
		{
			// Hands out the table's own list, not a copy, so any change a caller makes shows up in
			// the table.
			return mList;
		}
	}

	public static class LightConfig
	{
		public byte Dim;
		public byte Color;
	}

	public WallpadStatusData(Context context)
	{
		super(context);
	}

	public int GetAlarmStatus()                   { return getInt("AlarmStatus", 0); }
	public void SetAlarmStatus(int status)        { UpdateWallPADData("AlarmStatus", String.valueOf(status)); }
	public int GetAlarmType()                     { return getInt("AlarmType", 0); }
	public boolean GetCallAPKStatusRunning()      { return getBoolean("CallAPKStatusRunning", false); }
	public boolean GetRemoteControl()             { return getBoolean("RemoteControl", false); }

	public int GetNoticeCNT()                     { return getInt("NoticeCNT", 0); }
	public void SetNoticeCNT(int count)           { UpdateWallPADData("NoticeCNT", String.valueOf(count)); }
	public int GetParcelCNT()                     { return getInt("ParcelCNT", 0); }
	public int GetMemoCNT()                       { return getInt("MemoCNT", 0); }

	public String GetWeatherVer()                 { return getString("WeatherVer", ""); }

	/** The forecast, one "MMdd:code:low:high" item per day, items separated by ",". */
	public WeatherTable GetWeatherTableController()
	{
		WeatherTable table = new WeatherTable();
		// A missing WeatherList key gives an empty table rather than null.
		String value = GetWallPADData("WeatherList");
		if (value != null)
		{
			for (String day : value.split(","))
			{
				// Example: "0312:1:-2:8" gives date "0312", code "1", low "-2" and high "8". A day
				// with fewer than four fields throws ArrayIndexOutOfBoundsException, and so does
				// an empty stored string, because it splits into one empty day.
				String[] field = day.split(":");
				WeatherItem item = new WeatherItem();
				item.date = field[0];
				item.code = field[1];
				item.low  = field[2];
				item.high = field[3];
				table.mList.add(item);
			}
		}
		return table;
	}

	public boolean Get_InRoomDetect_Scenario_Normal1()       { return getBoolean("InRoomDetect_Scenario_Normal1", false); }
	public boolean Get_InRoomDetect_Scenario_Normal2()       { return getBoolean("InRoomDetect_Scenario_Normal2", false); }
	public boolean Get_InRoomDetect_Scenario_Userset()       { return getBoolean("InRoomDetect_Scenario_Userset", false); }
	public boolean Get_InRoomDetect_Scenario_ElecRangeSafe() { return getBoolean("InRoomDetect_Scenario_ElecRangeSafe", false); }
	public String Get_InRoomDetect_Scenario_Mode_Normal1()       { return getString("InRoomDetect_Scenario_Mode_Normal1", ""); }
	public String Get_InRoomDetect_Scenario_Mode_Normal2()       { return getString("InRoomDetect_Scenario_Mode_Normal2", ""); }
	public String Get_InRoomDetect_Scenario_Mode_Userset()       { return getString("InRoomDetect_Scenario_Mode_Userset", ""); }
	public String Get_InRoomDetect_Scenario_Mode_ElecRangeSafe() { return getString("InRoomDetect_Scenario_Mode_ElecRangeSafe", ""); }

	/**
	 * An unset status reads as "NORMAL".
	 */
	public String Get_InterlayerSensor_Status()              { return getString("InterlayerSensor_Status", "NORMAL"); }
	public void Set_InterlayerSensor_Status(String status)   { UpdateWallPADData("InterlayerSensor_Status", status); }

	public boolean GetVentiReserveOnOff()                    { return getBoolean("VentiReserveOnOff", false); }
	public void SetVentiReserveOnOff(boolean on)             { UpdateWallPADData("VentiReserveOnOff", String.valueOf(on)); }

	public boolean Get_MultiSwitch_Concent_Use()             { return getBoolean("MultiSwitch_Concent_Use", false); }
	public void Set_MultiSwitch_Concent_Use(boolean use)     { UpdateWallPADData("MultiSwitch_Concent_Use", String.valueOf(use)); }

	/** 1-based room-name indexes, one per meter or room, for "light" or "heating". */
	public int[] GetDevRoomIdx(String kind)                  { return getIntArray("DevRoomIdx_" + kind, 1, 2, 3, 4, 5, 6, 7, 8); }
	/**
	 * Reads the key "DevRoomIdx" with no suffix. A stored "3,1" gives {3, 1, 3, 4, 5, 6, 7, 8},
	 * because getIntArray keeps the defaults past the stored elements.
	 */
	public int[] GetDevRoomIdx()                             { return getIntArray("DevRoomIdx", 1, 2, 3, 4, 5, 6, 7, 8); }

	public double Get_RealTimeMeter_ElecAcc()
	{
		String value = GetWallPADData("RealTimeMeter_ElecAcc");
		// An unset key reads as 0, and a stored value that is not a number throws
		// NumberFormatException.
		return (value == null) ? 0 : Double.parseDouble(value.trim());
	}

	public boolean Set_RealTimeMeter_ElecAcc(double acc)
	{
		// String.valueOf writes 123.5 as "123.5", which the getter parses back unchanged. A false
		// result means the insert failed.
		return UpdateWallPADData("RealTimeMeter_ElecAcc", String.valueOf(acc));
	}

	public String GetUserPW()                                { return getString("UserPW", ""); }

	/** "Dim,Color" of the living-room light mode; 0,0 = not configured. */
	public LightConfig getLivinglightModeEntireCtrlUnitValues(byte mode)
	{
		// The byte mode is appended in signed decimal, so mode 2 reads the key
		// "LivinglightModeEntireCtrlUnitValues_2".
		int[] value = getIntArray("LivinglightModeEntireCtrlUnitValues_" + mode, 0, 0);
		LightConfig config = new LightConfig();
		// Each int is cut to its low byte, so a stored 300 becomes 44.
		config.Dim   = (byte) value[0];
		config.Color = (byte) value[1];
		return config;
	}

	public int GetSmartDoorCamSensorSensitivity()            { return getInt("SmartDoorCamSensorSensitivity", 0); }
	/**
	 * Writes the key that GetSmartDoorCamSensorSensitivity reads, as a signed decimal. A value of
	 * 0xC8 is stored as "-56" and read back as -56.
	 */
	public void SetSmartDoorSensorSensitivity(byte value)    { UpdateWallPADData("SmartDoorCamSensorSensitivity", String.valueOf(value)); }
	public int GetSmartDoorCamSensorDuration()               { return getInt("SmartDoorCamSensorDuration", 0); }
	public void SetSmartDoorSensorDuration(int value)        { UpdateWallPADData("SmartDoorCamSensorDuration", String.valueOf(value)); }
	public int Get_DoorOpen_WaitTime()                       { return getInt("DoorOpen_WaitTime", 0); }
	public boolean GetSmartKeyDetectionAlarm()               { return getBoolean("SmartKeyDetectionAlarm", false); }
}
