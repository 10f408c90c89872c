package com.braletor.WallPadDataMgr;

import android.content.Context;

/**
 * The device-configuration settings. Each getter reads the key named after it (without its
 * Get/Get_/get prefix) from wallpad_data; an unset key gives the default DataBaseLoader holds, or
 * "not installed". For the int[] settings [0] is the use flag and [1] the type code.
 */
public class WallpadDeviceSet extends wallpaddbmgr
{
	public WallpadDeviceSet(Context context)
	{
		super(context);
	}

	// {use, type, light count}
	public int[] Get_Light_info()                 { return getIntArray("Light_info", 1, 11, 6); }
	// {use, type, switch L1 light, switch L2 light}
	public int[] Get_BatchSW_Info()               { return getIntArray("BatchSW_Info", 1, 22, 2, 3); }
	// {use, room count}
	public int[] Get_Temper_FixRoomNumber()       { return getIntArray("Temper_FixRoomNumber", 0, 0); }
	public int[] Get_RFDoorCAM_Info()             { return getIntArray("RFDoorCAM_Info", 0, 0); }
	public int[] Get_DoorLock_Info()              { return getIntArray("DoorLock_Info", 1, 32); }
	public int[] Get_Ventil_Info()                { return getIntArray("Ventil_Info", 0, 0); }
	public int[] Get_RealTimeMetor_Info()         { return getIntArray("RealTimeMetor_Info", 0, 0); }
	public int[] Get_CURTAIN_Info()               { return getIntArray("CURTAIN_Info", 0, 0); }

	public int Get_DistributionPannelType_Info()  { return getInt("DistributionPannelType_Info", 0); }
	public int Get_GAS_Info()                     { return getInt("GAS_Info", 0); }
	public int Get_Temper_Info()                  { return getInt("Temper_Info", 0); }
	public int Get_AirCON_Info()                  { return getInt("AirCON_Info", 0); }
	public int Get_Energy_Devices_Info()          { return getInt("Energy_Devices_Info", 0); }
	public int Get_Energy_Module_Info()           { return getInt("Energy_Module_Info", 0); }
	public int Get_Idle_Power_Saving_Switch_Info(){ return getInt("Idle_Power_Saving_Switch_Info", 0); }
	public int Get_Purity_Info()                  { return getInt("Purity_Info", 0); }
	public int Get_Louver_Info()                  { return getInt("Louver_Info", 0); }
	public int Get_Biometics_Info()               { return getInt("Biometics_Info", 0); }
	public int Get_Sensor_Set()                   { return getInt("Sensor_Set", 0); }
	public int Get_RemoteCon_Info()               { return getInt("RemoteCon_Info", 0); }
	public int GetNewDanjiServer()                { return getInt("NewDanjiServer", 0); }
	public int getSDB_EM_Light_Option()           { return getInt("SDB_EM_Light_Option", 0); }

	public boolean setSDB_EM_Light_Option(int option)
	{
		return UpdateWallPADData("SDB_EM_Light_Option", String.valueOf(option));
	}

	public boolean GetZeroEnergyHouseInfo()           { return getBoolean("ZeroEnergyHouseInfo", false); }
	public boolean GetHDCSmartSwitch485Connection()   { return getBoolean("HDCSmartSwitch485Connection", false); }
	public boolean GetSubWpdUse()                     { return getBoolean("SubWpdUse", false); }
	public boolean Get_LH_Gateway_Use()               { return getBoolean("LH_Gateway_Use", false); }
	public boolean Get_CookTopConcent_Use()           { return getBoolean("CookTopConcent_Use", false); }
	public boolean GetBLESmartKeyUSE()                { return getBoolean("BLESmartKeyUSE", false); }
	public boolean GetCtrSequenceLimit()              { return getBoolean("CtrSequenceLimit", false); }
	public boolean GetGasDetect5Time()                { return getBoolean("GasDetect5Time", false); }
	public boolean Get_Integrated_Switch_Info()       { return getBoolean("Integrated_Switch_Info", false); }
	public boolean GetEachRoomNameInfo()              { return getBoolean("EachRoomNameInfo", false); }

	/** The state of a named device: 2 = in use, 1 and 0 = not; reads the key of that name. */
	public int GetDeviceSetted(String name)
	{
		return getInt(name, 0);
	}

	/** {kind, value} for the setting of that name, or null when it is not set. */
	public String[] GetSettingData(String kind)
	{
		String value = getString(kind, kind.equals("site_code") ? "12345678" : null);
		return (value == null) ? null : new String[] { kind, value };
	}
}
