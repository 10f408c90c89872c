/*
 * Reads device settings once, at construction, from the database helper WallpadDeviceSet and
 * copies them into the public data field. Each value starts from a default in the nested holder
 * class, and a setting the database returns as null keeps that default. Some settings are derived
 * rather than copied: the zero-energy flag replaces the light values, and the smart key flag
 * depends on the door camera entry. The helper is closed after the last read. Get_GetSettingData
 * is a separate helper that turns one stored setting into a yes/no flag.
 */
package com.braletor.wallpaddevservice;

import android.content.Context;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.util.LogUtil;

public class DataBaseLoader
{
	// LOG
	private final boolean DEBUG_LOG_ON = true;
	private static final String TAG = "DataBaseLoader";
	private void DebugLogOutput(String msg)
	{
		if(DEBUG_LOG_ON)
		{
			Log.d(TAG, msg);
		}
	}
	
	/**
	 * Plain holder for the loaded values; only the constructor fills it.
	 */
	public class Data
	{
		/**
		 * This class shares its name with the imported
		 * com.braletor.WallPadDataMgr.WallpadDeviceSet, but it is only reachable as
		 * Data.WallpadDeviceSet. Outside Data, the plain name refers to the imported database
		 * helper.
		 */
		public class WallpadDeviceSet
		{
			/**
			 * Default values. The constructor replaces the whole array whenever the database
			 * returns a non-null one.
			 */
			public int[]   Get_Light_info           = {1, 11, 6};
			public int[]   Get_BatchSW_Info         = { 1, 22, 2, 3 };
			public int[]   Heating_FixRoomCount     = { 0, 0 };
			public boolean Get_ZeroEnergyHouse      = false;
			public boolean Get_BLE_SmartKey         = false;
			public boolean Get_GasValve_Debug		= false;
			public boolean Get_Ctr_Sequence_Limit	= false;
			public boolean Get_GasDetect_5time		= false;
			public boolean Get_IntegratedSwitchInfo = false;
			public int[]   Get_DoorLock_Info = {1, 32};
			public String  Get_Site_Code            = null;
		}
		public WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet();
	}
	/**
	 * This field stays null when the constructor receives a null context, so callers must check it
	 * before use.
	 */
	public Data data = null;
	
	private Context mContext;
	
	public DataBaseLoader(Context context)
	{
		if(context == null)
		{
			Log.e(TAG, "[Create] Param - context is null !!!");
			return;
		}
		mContext = context;
		data     = new Data();
		
		// This is the imported database helper, not the nested holder. It has to stay open until
		// the last read, which is why closeDB comes at the very end.
		WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(mContext);
		
		int[] Get_Light_info = wallpadDeviceSet.Get_Light_info();
		if (Get_Light_info != null)
		{
			data.wallpadDeviceSet.Get_Light_info = Get_Light_info;
		}
		int[] Get_Batch_info = wallpadDeviceSet.Get_BatchSW_Info();
		
		if (Get_Batch_info != null)
		{
			for(int idx = 0; idx < Get_Batch_info.length; idx++)
			{
				Log.i(TAG, "Init Batch[" + idx + "] = " + Get_Batch_info[idx]);
			}
			
			data.wallpadDeviceSet.Get_BatchSW_Info = Get_Batch_info;
		}
		
		// This check runs after the light values are loaded, so zero-energy mode wins: it writes
		// 1, 17 and 2 into whichever array is current, either the default or the one the database
		// returned.
		if ( wallpadDeviceSet.GetZeroEnergyHouseInfo() == true )
		{
			data.wallpadDeviceSet.Get_Light_info[0] = 1;
			data.wallpadDeviceSet.Get_Light_info[1] = 17;
			data.wallpadDeviceSet.Get_Light_info[2] = 2;
			data.wallpadDeviceSet.Get_ZeroEnergyHouse = true;
		}
		
		int[] Get_FixRoomCount = wallpadDeviceSet.Get_Temper_FixRoomNumber();
		if (Get_FixRoomCount != null)
		{
			data.wallpadDeviceSet.Heating_FixRoomCount = Get_FixRoomCount;
		}
		
		int[] RFDoorCAM_Info = wallpadDeviceSet.Get_RFDoorCAM_Info();
		// The first element selects the case. 0 turns the smart key off, 1 checks the camera kind
		// in the second element, and any other value leaves the default false.
		if(RFDoorCAM_Info[0] == 0)
		{
			data.wallpadDeviceSet.Get_BLE_SmartKey = false;
		}
		else if(RFDoorCAM_Info[0] == 1)
		{
			// 지정된 DoorCam 종류에서만 SmartKey 설정 사용
			Log.d(TAG, "[DataBaseLoader] DoorCamKind [" + RFDoorCAM_Info[1] + "]");
			// The stored smart key setting is read only for these three camera kind codes; every
			// other kind forces the flag to false.
			if(RFDoorCAM_Info[1] == 0x35 || RFDoorCAM_Info[1] == 0x3b || RFDoorCAM_Info[1] == 0x38) 
			{
				data.wallpadDeviceSet.Get_BLE_SmartKey = wallpadDeviceSet.GetBLESmartKeyUSE();
			}else
			{
				data.wallpadDeviceSet.Get_BLE_SmartKey = false;
			}
			Log.d(TAG, "[DataBaseLoader] Get_BLE_SmartKey [" + data.wallpadDeviceSet.Get_BLE_SmartKey + "]");
		}
		
		// Only a stored value of exactly 2 turns on gas valve debugging; any other value leaves
		// the default false.
		if(wallpadDeviceSet.GetDeviceSetted("가스밸브디버깅") == 2)
		{
			data.wallpadDeviceSet.Get_GasValve_Debug = true;
		}
		
		data.wallpadDeviceSet.Get_Ctr_Sequence_Limit = wallpadDeviceSet.GetCtrSequenceLimit();
		
		data.wallpadDeviceSet.Get_GasDetect_5time = wallpadDeviceSet.GetGasDetect5Time();


		//제어연동기기 스위치
		if (wallpadDeviceSet.Get_Integrated_Switch_Info() == true)
		{
			data.wallpadDeviceSet.Get_IntegratedSwitchInfo = true;
		}
		Log.i(TAG, "[Create] Get_IntegratedSwitchInfo :" + data.wallpadDeviceSet.Get_IntegratedSwitchInfo);
		//Door Lock 정보
		data.wallpadDeviceSet.Get_DoorLock_Info = wallpadDeviceSet.Get_DoorLock_Info();

		// The site code is read from the second element of the returned array. A null array or one
		// with a single element leaves the code null, and the fallback below then applies.
		String[] SiteCode = wallpadDeviceSet.GetSettingData("site_code");
		if (SiteCode != null)
		{
			if (SiteCode.length > 1)
			{
				data.wallpadDeviceSet.Get_Site_Code = SiteCode[1];
			}
		}
		// A missing or empty site code is replaced by a fixed default, so after construction
		// Get_Site_Code is never null.
		if (data.wallpadDeviceSet.Get_Site_Code == null
				|| data.wallpadDeviceSet.Get_Site_Code.length() == 0)
		{
			Log.i(TAG, "[Create] Get_Site_Code - default value setted ~~~");
			data.wallpadDeviceSet.Get_Site_Code = "12345678";
		}
		
		wallpadDeviceSet.closeDB();
		
		DebugLogOutput("Create !!!");
	}
	
	/**
	 * Returns true only when the setting's second element contains "사용함" somewhere in it. A null
	 * helper or null data returns false. A one-element array or a null second element throws, and
	 * the catch blocks log that and return false.
	 */
	public boolean Get_GetSettingData(WallpadDeviceSet wallpadDeviceSet, String kind) {
		boolean rtn = false;

		if(wallpadDeviceSet == null) {
			return false;
		}

		String[] get_data = wallpadDeviceSet.GetSettingData(kind);

		if(get_data == null) {
			return false;
		}

		try {

			if(get_data[1].indexOf("사용함") >= 0) {
				rtn = true;
			} else {
				rtn = false;
			}

		} catch (RuntimeException run) {
			LogUtil.errorLogInfo("", TAG, run);
			rtn = false;
		} catch (Exception e) {
			LogUtil.errorLogInfo("", TAG, e);
			rtn = false;
		}

		return rtn;
	}
}
