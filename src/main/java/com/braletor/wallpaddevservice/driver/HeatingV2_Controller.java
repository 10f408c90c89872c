/*
 * Polls and controls a multi-room heating controller, plus its optional boiler and
 * special-function unit, and keeps a cached copy of their state in mDriver. Each request goes
 * through SendNRead_Variable with DEVICE_ADDRESS and a CMDList code. The matching parser checks
 * every byte of the reply before it builds a DataClasses object, and the UpdateVariables overloads
 * compare that object with the cache and call StatusChanged when something differs. do_ctr runs a
 * small state machine: it first looks for the device with GetDeviceInfo, then alternates info
 * rechecks, clock sync, outside-temperature pushes, an all-room read and one targeted read per
 * call. NoSinkCtrl answers refresh queries from the cache. do_ctrEmm talks to the device, and both
 * refuse with FAIL;-110 until discovery has succeeded.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.co.evnoto.wallpadsupport.Version;

public class HeatingV2_Controller extends DeviceManager {
	
	@Override
	protected void do_boot()
	{
	}
	
	private static final String TAG = "HeatingV2_Driver";
	
	public HeatingV2_Controller()
	{
		// The model type is stored here and not read anywhere else in this class.
		mModelType = Version.getModelType();
		
		final byte    bDefault_DeviceIndex = 0x01;
		super.CommDataGeneration(bDefault_DeviceIndex);
		
		// mDriver must exist before the fixed-room settings below are written into it. Because
		// mDriver is still null at this point, the Driver constructor has nothing to copy and
		// starts from its defaults.
		mDriver = new Driver();
		
		
		// Element 0 switches the fixed room count on (value 1) and element 1 gives the count. For
		// example, {1, 4} makes every later info and all-room parse report 4 rooms whatever the
		// device sends. {1, 9} logs a warning and disables the override. A null array leaves the
		// defaults (off, 0).
		int temp[] = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Heating_FixRoomCount; 		
		if (temp != null)
		{
			if (temp[0] == 1)
			{
				mDriver.bFixRoomCountUse = true;
				if (temp[1] >= ROOM_COUNT_LOW &&
						temp[1] <= ROOM_COUNT_HI )
				{
					mDriver.FixRoomCount = (int)temp[1];
				}
				else
				{
					Log.w(TAG, "[TempGet_FixRoom_Info] TempGet_FixRoom_Info[1](Room Count) : Out of Range !!! " 
							+ String.format("0x%02X", (int)temp[1]));
					mDriver.bFixRoomCountUse = false;
				}
			}
			else
			{
				mDriver.bFixRoomCountUse = false;
			}
		}
		
		// Registration runs last so that the receiver, which reads mDriver.Polling, never sees a
		// null mDriver.
		Device_BrRegistration();
	}
	
	/**
	 * Registers mWallPadNotifyBR for WALLPAD_NOTIFY only when the zero-energy-house,
	 * integrated-switch or gateway flag is set. Otherwise it returns false and registers nothing,
	 * so system-time notifications never reach this driver. It returns true once registerReceiver
	 * has returned without throwing.
	 */
	private boolean Device_BrRegistration()
	{
		DeviceLog("Device_BrRegistration - Start");
		
		boolean bRet = false;
		
		try
		{
			if (!ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_ZeroEnergyHouse &&
					!ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_IntegratedSwitchInfo &&
					!Version.getGatewayUsage())
				return false;
			
			IntentFilter filter = new IntentFilter();
			DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
			filter.addAction("WALLPAD_NOTIFY");
			
			ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);
			
			bRet = true;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Device_BrRegistration] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return bRet;
	}
	
	/**
	 * Debug logging that is switched on or off by the inherited log_sw flag. Warnings and errors
	 * elsewhere use Log directly and are not gated by it.
	 */
	@Override
	public void DeviceLog(String log)
	{
		if (!log_sw)
			return;
		
		Log.d(TAG, log);
	}
	
	@Override
	protected void do_ctr()
	{
		DeviceLog("Polling ");
		
		// Discovery phase. In First, SearchTryCount is compared before it is incremented, so calls
		// see 0, 1, 2 and 3 and stay in First. The fifth failed call sees 4 > MAX_SEARCH_COUNT,
		// switches to FirstTimeOut and releases deviceInitChecker. GetDeviceInfo is still sent on
		// every call in FirstTimeOut, so a device that answers late is still picked up.
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			if (mDriver.Polling.Status == Driver.PollingList.STATUS.First)
			{
				if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
				{
					mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
					
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}
			
			// On a valid info reply the room array is sized and the reservation storage mode is
			// decided before the status becomes Normal. That order matters because NoSinkCtrl and
			// do_ctrEmm start accepting requests as soon as the status leaves First.
			DataClasses.HeatingV2.Info myDeviceInfo = Send_GetDeviceInfo();
			if (myDeviceInfo != null)
			{
				mDriver.Device.info = myDeviceInfo;
				mDriver.Device.SetRoomCount(mDriver.Device.info.RoomCount);
				
				Log.i(TAG, mDriver.Device.info.ToDebugString());
				
				CheckInfoReservationSaveMode(myDeviceInfo);
				
				mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
				
				mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();
				
				// Seeding Boiler and SpecialFunc here is required. Their UpdateVariables overloads
				// return false while the cache is null, and SetBoiler refuses with FAIL;-110, so
				// if this first read fails those caches stay empty until the Driver is rebuilt.
				if (mDriver.Device.info.Support.Boiler)
				{
					Sleep(100L);
					
					DataClasses.HeatingV2.BoilerData myBoilerData;
					myBoilerData  = Send_GetBoilerStatus();
					if (myBoilerData != null)
					{
						mDriver.Boiler = myBoilerData;
					}
				}
				
				if (mDriver.Device.info.Support.AI)
				{
					Sleep(100L);
					
					DataClasses.HeatingV2.SpecialFuncData mySpecialFuncData;
					mySpecialFuncData  = Send_GetSpecialFuncStatus();
					if (mySpecialFuncData != null)
					{
						mDriver.SpecialFunc = mySpecialFuncData;
					}
				}
				
				ServiceMain.deviceInitChecker.Remove(DeviceName);
			}
		}
		
		else if ((mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.Boiler) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.SpecialFunc))
		{
			// Every INFO_CHECK_TIME_TICK (300,000 ms) the info block is read again. If
			// UpdateVariables reports a change, it has already replaced mDriver with a fresh
			// Driver in status First, so the method returns at once and the next call rediscovers
			// the device. Math.abs keeps the timer working if the wall clock moves backwards.
			long myNowTickCount = System.currentTimeMillis();
			if ((Math.abs(myNowTickCount - mDriver.Polling.InfoCheckTimeTickCount) > INFO_CHECK_TIME_TICK))
			{
				DataClasses.HeatingV2.Info myDeviceInfo = Send_GetDeviceInfo();
				if (myDeviceInfo != null)
				{
					boolean bInfoChk = UpdateVariables(myDeviceInfo);
					if (bInfoChk)
						return ;
				}
				
				// The timer advances even when the info request fails, so a silent device is not
				// re-queried on every call.
				mDriver.Polling.InfoCheckTimeTickCount = myNowTickCount;
				
				Sleep(100L);
			}
			
			// Clock sync is sent every NOW_TIME_SINK_TICK (one hour) when any of the three flags
			// is set. Without those flags it is sent only while NowTimeSetTickCount is 0. Since
			// the value is non-zero after the first send and the receiver that could reset it is
			// not registered, that means once per Driver instance. The starting value of 0 makes
			// the elapsed-time test pass on the first pass.
			if (Version.getGatewayUsage() ||
					ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_ZeroEnergyHouse ||
					ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_IntegratedSwitchInfo ||
					mDriver.Polling.NowTimeSetTickCount == 0)
			{
				long myNowTickCount1 = System.currentTimeMillis();
				if ((Math.abs(myNowTickCount1 - mDriver.Polling.NowTimeSetTickCount) > NOW_TIME_SINK_TICK))
				{
					mDriver.Polling.NowTimeSetTickCount = myNowTickCount1;
					
					boolean bNowTimeRet = Send_NowTimeSet();
					Log.d(TAG, "NowTimeSet : Result = " + bNowTimeRet);
					
					Sleep(100L);
				}
				
			}
			
			// Outside temperature goes to the device every OUTSIDETEMP_SEND_TIME_TICK (1,800,000
			// ms), but only in gateway or integrated-switch setups and when the device reports
			// OutsideTempUse support.
			if ((Version.getGatewayUsage() || ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_IntegratedSwitchInfo) &&
					(mDriver.Device.info.Support.OutsideTempUse))
			{
				long myNowTickCount111 = System.currentTimeMillis();
				if ((Math.abs(myNowTickCount111 - mDriver.Polling.OutsideTempSetTickCount) > OUTSIDETEMP_SEND_TIME_TICK))
				{
					mDriver.Polling.OutsideTempSetTickCount = myNowTickCount111;
					
					int ret = OutsideTempUpdate();
					// -3 means the stored weather data is not for today. The flag lets a later
					// system-time notification zero this timer, so the push is retried on the next
					// poll instead of half an hour later.
					if (ret == -3)
					{
						mDriver.Polling.bOutsideTempDateNotSet = true;
					}
					Log.d(TAG, "OutsideTempUpdate : Result = " + ret);
					
					Sleep(100L);
				}
			}
			
			// The all-room read runs on every call in every polling state. It refreshes mode,
			// valve and both temperatures, and the targeted read below covers error, sleep and
			// reservation fields.
			DataClasses.HeatingV2.AllRoomData myAllRoomData = Send_GetAllRoomStatus();
			if (myAllRoomData != null)
			{
				UpdateVariables(myAllRoomData);
			}
			
			Sleep(100L);
			
			// Normal reads one room per call and walks RoomIndex up to RoomCount-1 before wrapping
			// to 0. With 3 rooms the indexes go 1, 2, 0, 1, … from the initial value. FixRoom
			// keeps reading the room chosen by SetPollingMode. Boiler and SpecialFunc replace the
			// room read with their own status read.
			if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
			{
				DataClasses.HeatingV2.RoomData myRoomData = Send_GetEachRoomStatus(mDriver.Polling.RoomIndex);
				if (myRoomData != null)
				{
					UpdateVariables(mDriver.Polling.RoomIndex, myRoomData);
				}
				
				mDriver.Polling.RoomIndex++;
				if (mDriver.Polling.RoomIndex >= mDriver.Device.info.RoomCount)
					mDriver.Polling.RoomIndex = 0;
			}
			
			else if (mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom)
			{
				DataClasses.HeatingV2.RoomData myRoomData = Send_GetEachRoomStatus(mDriver.Polling.RoomIndex);
				if (myRoomData != null)
				{
					UpdateVariables(mDriver.Polling.RoomIndex, myRoomData);
				}
			}
			
			else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Boiler)
			{
				DataClasses.HeatingV2.BoilerData myBoilerData = Send_GetBoilerStatus();
				if (myBoilerData != null)
				{
					UpdateVariables(myBoilerData);
				}
			}
			
			else if (mDriver.Polling.Status == Driver.PollingList.STATUS.SpecialFunc)
			{
				DataClasses.HeatingV2.SpecialFuncData mySpecialFuncData = Send_GetSpecialFuncStatus();
				if (mySpecialFuncData != null)
				{
					UpdateVariables(mySpecialFuncData);
				}
				
			}
		}
		
		else
		{
			// Any status value outside the six STATUS codes discards all cached state and restarts
			// discovery on the next call.
			mDriver = new Driver();
		}
		
		
		
		return ;
	}
	
	/**
	 * Holds all per-device state. Replacing the instance restarts polling from First. The fixed
	 * room count is set by the controller constructor and carried over to every later Driver.
	 */
	private class Driver
	{
		/**
		 * Polling timers and counters are tied to this Driver instance, so every Driver
		 * replacement restarts discovery and resends the clock sync.
		 */
		private PollingList Polling = new PollingList();
		private DataClasses.HeatingV2 Device = new DataClasses.HeatingV2();
		/**
		 * Boiler and SpecialFunc stay null until the first successful read. Their refresh, set and
		 * update paths treat null as not ready.
		 */
		private DataClasses.HeatingV2.BoilerData Boiler = null;
		private DataClasses.HeatingV2.SpecialFuncData SpecialFunc = null;
		
		public boolean bFixRoomCountUse = false;
		public int FixRoomCount = 0;
		
		/**
		 * This reads the enclosing mDriver while it still holds the previous instance, because the
		 * field is assigned only after construction finishes. That is how the fixed-room settings
		 * survive a reset.
		 */
		public Driver()
		{
			if (mDriver != null)
			{
				bFixRoomCountUse = mDriver.bFixRoomCountUse;
				FixRoomCount = mDriver.FixRoomCount;
			}
		}
		
		private class PollingList
		{
			/**
			 * Holds one of the STATUS byte codes. do_ctrEmm's SetPollingMode writes the requested
			 * value here directly after checking it against Normal, FixRoom, Boiler and
			 * SpecialFunc.
			 */
			public byte Status = Driver.PollingList.STATUS.First;
			public int SearchTryCount = 0;
			/**
			 * Time of the last leak check in CheckLeakError, used to allow at most one
			 * alarm-status lookup every 5 seconds.
			 */
			public long LeakTimeTickCount;
			
			/**
			 * Zero-based room index used by Normal and FixRoom polling. Requests put index + 1 on
			 * the wire.
			 */
			public byte RoomIndex = 1;
			public long InfoCheckTimeTickCount = 0;
			public long NowTimeSetTickCount = 0;
			public long OutsideTempSetTickCount = 0;
			/**
			 * Set when OutsideTempUpdate returned -3. The notify receiver clears it and zeroes
			 * OutsideTempSetTickCount.
			 */
			public boolean bOutsideTempDateNotSet = false;
			
			private final class STATUS
			{
				public static final byte First			= 0;
				public static final byte FirstTimeOut	= 1;
				public static final byte Normal			= 2;
				public static final byte FixRoom		= 3;
				public static final byte Boiler			= 4;
				public static final byte SpecialFunc	= 5;
			}
			
			/**
			 * A zero tick both meets the NowTimeSetTickCount == 0 test in do_ctr and makes the
			 * elapsed time exceed an hour, so the next poll sends the clock.
			 */
			public void NowTimeSetTickCountReset()
			{
				NowTimeSetTickCount = 0;
			}
		}
		
		
	}
	
	/**
	 * Index codes shared by the refresh commands and StatusChanged. ROOM1..ROOM8 are zero-based
	 * room indexes, and 100–102 select the info, boiler or special-function block. do_ctrEmm also
	 * accepts -1 to mean every room.
	 */
	public static final class REFRESH_IDX
	{
		public static final byte ROOM1 = 0x00;
		public static final byte ROOM2 = 0x01;
		public static final byte ROOM3 = 0x02;
		public static final byte ROOM4 = 0x03;
		public static final byte ROOM5 = 0x04;
		public static final byte ROOM6 = 0x05;
		public static final byte ROOM7 = 0x06;
		public static final byte ROOM8 = 0x07;
		public static final byte INFO = 100;
		public static final byte BOILER = 101;
		public static final byte SPECIALFUNC = 102;
	}
	
	/**
	 * Address passed with every request to SendNRead_Variable.
	 */
	private final byte DEVICE_ADDRESS = 40;
	
	private final boolean USE_RESERVATION_SET_WALLPAD_SAVE = true;
	/**
	 * Decided by CheckInfoReservationSaveMode from the firmware in the info reply. When true, the
	 * schedules in the HEAT_RESERVE database entry are authoritative, and the device copy is
	 * overwritten or cleared to match them.
	 */
	private boolean MODE_RESERVATION_SET_WALLPAD_SAVE = false;
	/**
	 * False until CheckInfoReservationSaveMode has run once, which forces the load or delete on
	 * the first info reply.
	 */
	private boolean ModeReservationFirstCheck = false;
	
	/**
	 * When true, Outing and OutingRelease are sent as Idle for rooms whose cached mode is
	 * HeatingOFF, both in single-room and all-room set commands.
	 */
	private final boolean HEATINGOFF_NOSET_OUTTING = true;
	
	
	private final int MAX_SEARCH_COUNT = 3;
	
	/**
	 * Timer periods in milliseconds: 3,600,000 for clock sync, 1,800,000 for outside temperature
	 * and 300,000 for the info recheck.
	 */
	private final long NOW_TIME_SINK_TICK = (60 * 60) * 1000;
	private final long OUTSIDETEMP_SEND_TIME_TICK = (30 * 60) * 1000;
	private final long INFO_CHECK_TIME_TICK = 5 * (60 * 1000);
	
	private final byte ROOM_COUNT_LOW = 0x01;
	private final byte ROOM_COUNT_HI = 0x08;
	
	private final double NOWTEMP_MIN = 0.0;
	private final double NOWTEMP_MAX = 60.0;
	
	/**
	 * The device's own minimum setting must lie in 5..20 and its maximum in 21..50. Room set
	 * temperatures in replies are accepted from 5 through 50 whole degrees.
	 */
	private final byte SETTEMP_MIN_LOW = 0x05;
	private final byte SETTEMP_MIN_HI = 0x14;
	private final byte SETTEMP_MAX_LOW = 0x15;
	private final byte SETTEMP_MAX_HI = 0x32;
	
	/**
	 * Fallback limits, 30..90, for boiler water temperatures when the cached boiler reply carries
	 * 0 as a limit. The reply parser also uses 30 and 90 as the outer bounds.
	 */
	private final byte BOILER_HEAT_WATER_MIN = 0x1E;
	private final byte BOILER_HEAT_WATER_MAX = 0x5A;
	private final byte BOILER_HOT_WATER_MIN = 0x1E;
	private final byte BOILER_HOT_WATER_MAX = 0x5A;
	
	private int mModelType = -1;
	private Driver mDriver = null;
	
	
	/**
	 * Request codes sent with DEVICE_ADDRESS. Each Set code is its Get code plus one, and the Set
	 * replies are parsed with the same parser as the matching Get.
	 */
	public static class CMDList {
		public static final class Req {
			public static final byte GetDeviceInfo		= 0x01;
			public static final byte GetEachRoomStatus	= 0x11;
			public static final byte SetEachRoomStatus	= 0x12;
			public static final byte GetAllRoomStatus	= 0x21;
			public static final byte SetAllRoomStatus	= 0x22;
			public static final byte GetBoilerStatus	= 0x31;
			public static final byte SetBoilerStatus	= 0x32;
			public static final byte GetSpecialFuncStatus	= 0x41;
			public static final byte SetSpecialFuncStatus	= 0x42;
		}
	}
	
	/**
	 * Runs on the broadcast thread and writes Polling fields that do_ctr also reads and writes.
	 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			DeviceLog("Receive Notify BR [" + action + "]");
			
			// Only Normal accepts notifications. During discovery and in the FixRoom, Boiler or
			// SpecialFunc modes, a system-time change is ignored and the hourly clock sync is not
			// pulled forward.
			if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal)
				return;
			
			if (action.equals("WALLPAD_NOTIFY"))
			{
				int kind = intent.getIntExtra("KIND", 0);
				
				DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
				
				// System time was set
				if (kind == 1025)
				{
					Log.d(TAG, "[NOTIFY_SYSTEMTIMESETTED] - HeatingV2 Time Reset !!!");
					mDriver.Polling.NowTimeSetTickCountReset();
					
					// The outside-temperature timer is zeroed only when the last push failed for a
					// date mismatch, so a successful push keeps its 30-minute period.
					if (mDriver.Polling.bOutsideTempDateNotSet)
					{
						mDriver.Polling.bOutsideTempDateNotSet = false;
						mDriver.Polling.OutsideTempSetTickCount = 0;
					}
				}
			}
		}
	};
	
	
	/**
	 * Reads the cached info, so it returns 0 only when no Driver exists. Before discovery it
	 * returns whatever the default info object holds.
	 */
	public byte GetRoomCount()
	{
		if (mDriver == null)
			return 0;
		
		return mDriver.Device.info.RoomCount;
	}
	
	/**
	 * Out-of-range rooms, a missing Driver or an exception all give MODE.HeatingOFF, so callers
	 * cannot tell a real HeatingOFF from a failed lookup.
	 */
	public byte GetRoomMode(int roomNo)
	{
		byte nMode = DataClasses.HeatingV2.MODE.HeatingOFF;
		
		if (mDriver == null)
			return nMode;
		
		try
		{
			if (roomNo >= 0 && roomNo < mDriver.Device.info.RoomCount)
			{
				nMode = mDriver.Device.Room[roomNo].Mode;
			}
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[GetRoomMode] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return nMode;
	}
	
	/**
	 * Returns the wire encoding from ConverterTemp: whole degrees in the low bits and 0x40 for an
	 * extra half degree. For example, 23.5 becomes 0x17 | 0x40 = 0x57. An invalid room or a
	 * missing Driver gives 0.
	 */
	public byte GetRoomNowTemp(int roomNo)
	{
		byte nTemp = 0;
		
		if (mDriver == null)
			return nTemp;
		
		try
		{
			if (roomNo >= 0 && roomNo < mDriver.Device.info.RoomCount)
			{
				nTemp = ConverterTemp(mDriver.Device.Room[roomNo].NowTemp);
			}
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[GetRoomNowTemp] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return nTemp;
	}
	
	/**
	 * Same encoding as GetRoomNowTemp, applied to the room's set temperature.
	 */
	public byte GetRoomSetTemp(int roomNo)
	{
		byte nTemp = 0;
		
		if (mDriver == null)
			return nTemp;
		
		try
		{
			if (roomNo >= 0 && roomNo < mDriver.Device.info.RoomCount)
			{
				nTemp = ConverterTemp(mDriver.Device.Room[roomNo].SetTemp);
			}			
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "[GetRoomSetTemp] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return nTemp;
	}
	
	/**
	 * Returns "true" or "false" as text. It returns null when there is no Driver or the room index
	 * is outside 0..RoomCount-1, and "false" when reading the room throws.
	 */
	public String GetRoomValve(int roomNo)
	{
		String status = null;
		
		if (mDriver == null)
			return status;
		
		boolean bValveStatus = false;
		
		try
		{
			if (roomNo < 0 || roomNo >= mDriver.Device.info.RoomCount)
			{
				return status;
			}
			
			bValveStatus = mDriver.Device.Room[roomNo].bValveStatus;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			bValveStatus = false;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[GetRoomValve] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			bValveStatus = false;
		}
		
		status = String.format("%s", bValveStatus);
		
		return status;
	}
	
	
	/**
	 * Answers only Refresh requests and only from the cache, with no device traffic. Codes:
	 * FAIL;-110 before discovery, FAIL;-2 when the parameter string cannot be parsed, FAIL;-300
	 * for an unknown index or an unsupported block, and FAIL;-1 for any command other than
	 * Refresh.
	 */
	@Override
	public String NoSinkCtrl(String CtrTxt1)
	{
		DeviceLog("[NoSinkCtrl] Start");
		
		String ret = "";
		
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			
			ret = "FAIL;-110";
			
			return ret;
		}
		
		DeviceManager.CtrDevFormat parseString = super.GetCtrDevParamParsing(CtrTxt1, 5);
		
		byte [] myParam = parseString.param;
		if (parseString.ret != 0)
		{
			ret = "FAIL;-2";
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + parseString.ret + ")");
		}
		else
		{	
			if (parseString.CmdStr != null && parseString.CmdStr.equals("Refresh"))
			{
				byte mRefreshIdx = myParam[0];
				DeviceLog("[Refresh] Index : " + String.format("0x%02X", mRefreshIdx));
				
				// Indexes 0..7 pass here, but RefreshResult_Room also rejects indexes at or above
				// the device's RoomCount. The index -1, which do_ctrEmm accepts, falls through to
				// FAIL;-300 here.
				if (mRefreshIdx >= REFRESH_IDX.ROOM1 && mRefreshIdx <= REFRESH_IDX.ROOM8)
				{
					ret = RefreshResult_Room(mRefreshIdx);
					return ret;
				}
				
				if (mRefreshIdx == REFRESH_IDX.INFO)
				{
					ret = RefreshResult_Info();
					return ret;
				}
				
				if (mRefreshIdx == REFRESH_IDX.BOILER)
				{
					if (!mDriver.Device.info.Support.Boiler)
					{
						Log.w(TAG, "[NoSinkCtrl] - Refresh : BOILER - Not Support Boiler !!!");						
						ret = "FAIL;-300";
						return ret;
					}
					
					ret = RefreshResult_Boiler();
					return ret;
				}
				
				if (mRefreshIdx == REFRESH_IDX.SPECIALFUNC)
				{
					if (!mDriver.Device.info.Support.AI)
					{
						Log.w(TAG, "[NoSinkCtrl] - Refresh : SPECIALFUNC - Not Support AI !!!");						
						ret = "FAIL;-300";
						return ret;
					}
					
					ret = RefreshResult_SpecialFunc();
					return ret;
				}
				
				ret = "FAIL;-300";
				return ret;
			}
			
			ret = "FAIL;-1";
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * Command entry point that does talk to the device. It uses the same parameter parsing and the
	 * same -110 and -2 codes as NoSinkCtrl. FAIL;-111 means the device did not return a valid
	 * reply, and UNKNOWNCMD is returned for unrecognised commands.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem Value)
	{
		DeviceLog("[do_ctrEmm] Start");
		DeviceLog("cmd    : " + Value.cmd);
		DeviceLog("StrArg : " + Value.StrArg);
		
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			
			Value.retVal = "FAIL;-110";
			return Value.retVal;
		}
		
		DeviceManager.CtrDevFormat parseString = super.GetCtrDevParamParsing(Value.StrArg, 5);
		
		byte [] myParam = parseString.param;
		
		if (parseString.ret != 0)
		{
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + parseString.ret + ")");
			Value.retVal = "FAIL;-2";
			return Value.retVal;
		}
		
		if (parseString.CmdStr != null && parseString.CmdStr.equals("Refresh"))
		{
			byte mRefreshIdx = myParam[0];
			
			DataClasses.HeatingV2.RoomData myRoomData = null;
			DataClasses.HeatingV2.BoilerData myBoilerData = null;
			DataClasses.HeatingV2.SpecialFuncData mySpecialFuncData = null;
			
			Value.retVal = "FAIL;-111";
			
			// -1 refreshes every room
			if (mRefreshIdx == -1)
			{
				// Rooms are read in order and the loop stops at the first failed reply. i equals
				// RoomCount only when every room answered, and rooms read before a failure keep
				// their new data. Results go straight into the cache, bypassing UpdateVariables,
				// so no StatusChanged is raised.
				int i = 0;
				for (i = 0 ; i < mDriver.Device.info.RoomCount ; i++)
				{
					myRoomData = Send_GetEachRoomStatus((byte)i);
					if (myRoomData == null)
					{
						break;
					}
					mDriver.Device.Room[i] = myRoomData;
				}
				
				if (i == mDriver.Device.info.RoomCount)
				{
					Value.retVal = "SUCCESS";
					return Value.retVal;
				}
				
				Value.retVal = "FAIL;-111";
				return Value.retVal;
			}
			
			// The fresh reply replaces the cached room directly and the answer string is built
			// from the cache. If the request fails, the preset FAIL;-111 is returned.
			if (mRefreshIdx >= REFRESH_IDX.ROOM1 && mRefreshIdx <= REFRESH_IDX.ROOM8)
			{
				myRoomData = Send_GetEachRoomStatus(mRefreshIdx);
				
				if (myRoomData != null)
				{
					mDriver.Device.Room[(int)mRefreshIdx] = myRoomData;
					Value.retVal = RefreshResult_Room(mRefreshIdx);
				}
				
				return Value.retVal;
			}
			
			
			// Boiler and special-function refreshes store the reply directly, like rooms, and
			// report through the same RefreshResult formatters that NoSinkCtrl uses.
			if (mRefreshIdx == REFRESH_IDX.BOILER)
			{
				if (!mDriver.Device.info.Support.Boiler)
				{
					Log.w(TAG, "[do_ctrEmm] - Refresh : BOILER - Not Support Boiler !!!");	
					
					Value.retVal = "FAIL;-300";
					return Value.retVal;
				}
				
				myBoilerData = Send_GetBoilerStatus();														
				
				if (myBoilerData != null)
				{
					mDriver.Boiler = myBoilerData;
					Value.retVal = RefreshResult_Boiler();
				}
				
				return Value.retVal;
			}
			
			if (mRefreshIdx == REFRESH_IDX.SPECIALFUNC)
			{
				if (!mDriver.Device.info.Support.AI)
				{
					Log.w(TAG, "[do_ctrEmm] - Refresh : SPECIALFUNC - Not Support AI !!!");						
					Value.retVal = "FAIL;-300";
					return Value.retVal;
				}
				
				mySpecialFuncData = Send_GetSpecialFuncStatus();
				
				if (mySpecialFuncData != null)
				{
					mDriver.SpecialFunc = mySpecialFuncData;
					Value.retVal = RefreshResult_SpecialFunc();
				}
				
				return Value.retVal;
			}
			
			Value.retVal = "FAIL;-300";
			return Value.retVal;
		}
		
		else if (parseString.CmdStr != null && parseString.CmdStr.equals("SetPollingMode"))
		{
			// Parameter 0 is the new STATUS code and parameter 1 is the zero-based room, which is
			// used only for FixRoom and must be below RoomCount.
			byte mPollingMode = myParam[0];
			byte mRoomNo = myParam[1];
			
			if ((mPollingMode != Driver.PollingList.STATUS.Normal) &&
					(mPollingMode != Driver.PollingList.STATUS.FixRoom) &&
					(mPollingMode != Driver.PollingList.STATUS.Boiler) &&
					(mPollingMode != Driver.PollingList.STATUS.SpecialFunc))
			{					
				Log.w(TAG, "[do_ctrEmm -> SetPollingMode][ChangePollingMode] Out Of Range (" + mPollingMode + ")");											
				Value.retVal = "FAIL;-300";
				return Value.retVal;
			}
			
			if (mPollingMode == Driver.PollingList.STATUS.FixRoom)
			{								
				if ((mRoomNo >= 0) && (mRoomNo < mDriver.Device.info.RoomCount))
				{
				}
				else
				{
					Log.w(TAG, "[do_ctrEmm -> SetPollingMode][RoomIndex] Out Of Range (" + mRoomNo + ")");
					
					Value.retVal = "FAIL;-300";
					return Value.retVal;
				}
			}
			
			// The new mode takes effect on the next do_ctr call. Any mode other than FixRoom
			// resets RoomIndex to 0, so Normal restarts from the first room.
			mDriver.Polling.Status = mPollingMode;
			
			if (mPollingMode == Driver.PollingList.STATUS.FixRoom)
			{
				mDriver.Polling.RoomIndex = mRoomNo;
			}
			else
			{
				mDriver.Polling.RoomIndex = 0;
			}
			
			Value.retVal = "SUCCESS";
			return Value.retVal;
		}
		else if (parseString.CmdStr != null && parseString.CmdStr.equals("SetEachRoomStatus"))
		{
			// Parameters are the zero-based room, the mode, whole degrees and a half-degree flag
			// (0 or 1). A whole-degree value of 0 means the temperature is left out of the
			// command, and the flag is then not checked.
			byte mRoomNo = myParam[0];
			byte mMode = myParam[1];
			byte mSetTemp = myParam[2];
			byte mSetTempPoint05 = myParam[3];
			
			if ((mRoomNo >= 0) && (mRoomNo < mDriver.Device.info.RoomCount))
			{
				int ret = CheckSetMode(mMode);
				if (ret < 0)
				{
					Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Mode] Out Of Range (" + ret + ")");
					Value.retVal = "FAIL;-300";
					return Value.retVal;
				}
				
				if (mSetTemp != 0)
				{
					if ((mSetTemp < mDriver.Device.info.Support.MinSetTemp) ||
							(mSetTemp > mDriver.Device.info.Support.MaxSetTemp))
					{
						Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Temp] Out Of Range - (" + mSetTemp + ")");
						Value.retVal = "FAIL;-300";
						return Value.retVal;
					}
					
					if (mSetTempPoint05 != 0 && mSetTempPoint05 != 1)
					{
						Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][TempPoint] Out Of Range - (" + mSetTempPoint05 + ")");
						Value.retVal = "FAIL;-300";
						return Value.retVal;
					}
				}
				
				DataClasses.HeatingV2.CtrlRoomData myCtrlRoomData = new DataClasses.HeatingV2.CtrlRoomData();
				myCtrlRoomData.Mode = mMode;
				myCtrlRoomData.SetTemp = (double) mSetTemp;
				// The half degree is added only when the device reports SetTempPoint05 support,
				// otherwise a flag of 1 is dropped. For example, 22 with flag 1 becomes 22.5,
				// which ConverterCtrlRoomData sends as 0x16 | 0x40.
				if (mDriver.Device.info.Support.SetTempPoint05 && mSetTempPoint05 == 1)
					myCtrlRoomData.SetTemp += 0.5;
				
				DataClasses.HeatingV2.RoomData myData = Send_SetEachRoomStatus(mRoomNo, myCtrlRoomData);
				if (myData == null)
				{
					Value.retVal = "FAIL;-111";
					return Value.retVal;
				}
				
				// The room reply to the set command goes through UpdateVariables, so listeners get
				// a StatusChanged if the device accepted a change.
				UpdateVariables(mRoomNo, myData);
				
				Value.retVal = "SUCCESS";
				return Value.retVal;
			}
			else
			{
				Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][RoomIndex] Out Of Range (" + mRoomNo + ")");
				Value.retVal = "FAIL;-300";
				return Value.retVal;
			}
		}
		else if (parseString.CmdStr != null && parseString.CmdStr.equals("SetAllRoomStatus"))
		{
			// Applies one mode to every room up to the current RoomCount, without a time stamp.
			// CheckSetMode rejects modes the device does not support before anything is sent.
			byte Mode = myParam[0];
			
			int ret = CheckSetMode(Mode);
			if (ret < 0)
			{
				Log.w(TAG, "[do_ctrEmm -> SetAllRoomStatus][Mode] Out Of Range (" + ret + ")");
				Value.retVal = "FAIL;-300";
				return Value.retVal;
			}
			
			DataClasses.HeatingV2.AllRoomData myData = Send_SetAllRoomStatus(false, Mode, mDriver.Device.info.RoomCount);
			
			if (myData == null)
			{
				Value.retVal = "FAIL;-111";
				return Value.retVal;
			}
			
			UpdateVariables(myData);
			
			Value.retVal = "SUCCESS";
			return Value.retVal;
		}
		else if (parseString.CmdStr != null && parseString.CmdStr.equals("SetSleep"))
		{
			if (!mDriver.Device.info.Support.Sleep)
			{
				Log.w(TAG, "[do_ctrEmm -> SetSleep]Not Support Sleep");
				Value.retVal = "FAIL;-1010";
				return Value.retVal;
			}
			
			byte mRoomNo = myParam[0];
			byte mTemp = myParam[1];
			byte mTime = myParam[2];
			
			if ((mRoomNo >= 0) && (mRoomNo < mDriver.Device.info.RoomCount))
			{
				DataClasses.HeatingV2.CtrlRoomData myCtrlRoomData = new DataClasses.HeatingV2.CtrlRoomData();
				// Sleep.setTemp and setTime validate their own ranges and return false for values
				// they reject, which becomes FAIL;-300. The mode is left at the CtrlRoomData
				// default.
				if (!myCtrlRoomData.Sleep.setTemp(mTemp))
				{
					Log.w(TAG, "[do_ctrEmm -> SetSleep][setTemp] Out Of Range (" + mTemp + ")");											
					Value.retVal = "FAIL;-300";
					return Value.retVal;
				}
				
				if (!myCtrlRoomData.Sleep.setTime(mTime))
				{
					Log.w(TAG, "[do_ctrEmm -> SetSleep][setTime] Out Of Range (" + mTime + ")");
					Value.retVal = "FAIL;-300";
					return Value.retVal;
				}
				
				DataClasses.HeatingV2.RoomData myData = Send_SetEachRoomStatus(mRoomNo, myCtrlRoomData);
				if (myData == null)
				{
					Value.retVal = "FAIL;-111";
					return Value.retVal;
				}
				
				UpdateVariables(mRoomNo, myData);
				
				Value.retVal = "SUCCESS";
				return Value.retVal;
			}
			else
			{
				Log.w(TAG, "[do_ctrEmm -> SetSleep][RoomIndex] Out Of Range (" + mRoomNo + ")");
				Value.retVal = "FAIL;-300";
				return Value.retVal;
			}
		}
		else if (parseString.CmdStr != null && parseString.CmdStr.equals("SetReservation"))
		{
			if (!mDriver.Device.info.Support.Reservation)
			{
				Log.w(TAG, "[do_ctrEmm -> SetReservation]Not Support Reservation");
				Value.retVal = "FAIL;-1010";
				return Value.retVal;
			}
			
			// Parameters are the zero-based room and three schedule bytes, which are copied
			// unchanged into the reservation structure.
			byte mRoomNo = myParam[0];
			
			if ((mRoomNo >= 0) && (mRoomNo < mDriver.Device.info.RoomCount))
			{
				byte[] values = new byte[3];
				
				values[0] = myParam[1];
				values[1] = myParam[2];
				values[2] = myParam[3];
				
				DataClasses.HeatingV2.CtrlRoomData myCtrlRoomData = new DataClasses.HeatingV2.CtrlRoomData();
				myCtrlRoomData.Reservation.setByte(values);
				
				boolean bSourceChangeMode = true;
				
				// Reservation data is kept on the wallpad; only sent while the room is in reservation mode
				if (MODE_RESERVATION_SET_WALLPAD_SAVE)
				{
					// In wallpad-save mode the schedule is first stored in the cache and in
					// HEAT_RESERVE. It reaches the device only if the room is currently in
					// Reservation mode. Otherwise SUCCESS is returned without device traffic, and
					// the schedule is sent later when the room enters that mode.
					mDriver.Device.Room[mRoomNo].Reservation.setByte(values);
					
					SaveReservationData();
					
					if (mDriver.Device.Room[mRoomNo].Mode == DataClasses.HeatingV2.MODE.Reservation)
					{
						myCtrlRoomData.Reservation.setByte(values);
					}
					else
					{
						bSourceChangeMode = false;
					}
				}
				
				else
				{
					myCtrlRoomData.Reservation.setByte(values);
				}
				
				if (bSourceChangeMode)
				{
					DataClasses.HeatingV2.RoomData myData = Send_SetEachRoomStatus(mRoomNo, myCtrlRoomData);
					
					if (myData == null)
					{
						Value.retVal = "FAIL;-111";
						return Value.retVal;
					}
					
					UpdateVariables(mRoomNo, myData);
				}
				
				Value.retVal = "SUCCESS";
				return Value.retVal;
			}
			else
			{
				Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][RoomIndex] Out Of Range (" + mRoomNo + ")");
				Value.retVal = "FAIL;-300";
				return Value.retVal;
			}
		}
		else if (parseString.CmdStr != null && parseString.CmdStr.equals("SetBoiler"))
		{
			if (!mDriver.Device.info.Support.Boiler)
			{
				Log.w(TAG, "[do_ctrEmm -> SetBoiler]Not Support Boiler");
				Value.retVal = "FAIL;-1010";
				return Value.retVal;
			}
			
			// Send_SetBoilerStatus reads its limits from the cached boiler reply, so without that
			// reply the request is refused as not ready.
			if (mDriver.Boiler == null)
			{
				Log.w(TAG, "[do_ctrEmm -> SetBoiler]mDriver.Boiler is null !!!");
				Value.retVal = "FAIL;-110";
				return Value.retVal;
			}
			
			// A value of 0 for either water temperature skips that range check in
			// Send_SetBoilerStatus and is sent as 0.
			byte mHeatingWaterTemp = myParam[0];
			byte mHotWaterTemp = myParam[1];
			
			DataClasses.HeatingV2.BoilerData myBoilerData = Send_SetBoilerStatus(mHeatingWaterTemp, mHotWaterTemp);															
			
			if (myBoilerData == null)
			{
				Value.retVal = "FAIL;-111";
				return Value.retVal;
			}
			
			UpdateVariables(myBoilerData);
			
			Value.retVal = "SUCCESS";
			return Value.retVal;
		}
		
		
		Value.retVal = "UNKNOWNCMD";		
		
		return Value.retVal;
	}
	

	/**
	 * Builds "SUCCESS;" followed by 19 fields, each ending in ";": room count, vendor, four
	 * firmware fields, two protocol fields, min and max set temperature, and nine support flags
	 * printed as true or false. Bytes are printed as signed decimals.
	 */
	private String RefreshResult_Info()
	{
		
		String retval = "FAIL;-100000"; 
		DeviceLog("GetRefreshResultInfo call : ");
		
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			retval = "FAIL;-110";
			return retval;
		}
		
		try
		{
			if (mDriver.Device == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			if (mDriver.Device.info == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			DataClasses.HeatingV2.Info myData = mDriver.Device.info;
			
			retval = "SUCCESS;";
			retval += myData.RoomCount;
			retval += ";";
			
			retval += myData.Vender;
			retval += ";";
			
			retval += myData.FwVer_Year;
			retval += ";";
			retval += myData.FwVer_Month;
			retval += ";";
			retval += myData.FwVer_Day;
			retval += ";";
			retval += myData.FwVer_Number;
			retval += ";";
			
			retval += myData.ProtocolVer_Main;
			retval += ";";
			retval += myData.ProtocolVer_Sub;
			retval += ";";
			
			retval += myData.Support.MinSetTemp;
			retval += ";";
			retval += myData.Support.MaxSetTemp;
			retval += ";";
			
			retval += myData.Support.SetTempPoint05;
			retval += ";";
			
			retval += myData.Support.Outing;
			retval += ";";
			retval += myData.Support.Sleep;
			retval += ";";
			retval += myData.Support.Reservation;
			retval += ";";
			retval += myData.Support.Pause;
			retval += ";";
			
			retval += myData.Support.AI;
			retval += ";";
			
			retval += myData.Support.OutsideTempUse;
			retval += ";";
			
			retval += myData.Support.Boiler;
			retval += ";";
			
			retval += myData.Support.Leak;
			retval += ";";
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult_Info");
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		
		DeviceLog(" GetRefreshResultInfo return : " + retval);
		
		return retval;
	}
	
	/**
	 * Builds "SUCCESS;" followed by index, mode, valve, set temperature, current temperature,
	 * error byte, sleep byte and reservation int, each ending in ";". Temperatures print as
	 * doubles such as 22.5.
	 */
	private String RefreshResult_Room(byte index)
	{
		
		String retval = "FAIL;-100000"; 
		
		DeviceLog("RefreshResult_Room call : ");
		
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			retval = "FAIL;-110";
			return retval;
		}
		
		// This index check uses the device's RoomCount. The null and length checks below guard the
		// cached array itself.
		if ((index < 0) || (index >= mDriver.Device.info.RoomCount))
		{
			retval = "FAIL;-300";
			return retval;
		}
		
		try
		{
			if (mDriver.Device == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			if (mDriver.Device.Room == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			if (mDriver.Device.Room.length <= index)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			if (mDriver.Device.Room[index] == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			DataClasses.HeatingV2.RoomData myData = mDriver.Device.Room[index];
			
			retval = "SUCCESS;";
			retval += index;
			retval += ";";
			
			retval += myData.Mode;
			retval += ";";
			retval += myData.bValveStatus;
			retval += ";";
			
			retval += myData.SetTemp;
			retval += ";";
			
			retval += myData.NowTemp;
			retval += ";";
			
			retval += myData.Error.getByte();
			retval += ";";
			
			retval += myData.Sleep.getByte();
			retval += ";";
			
			retval += myData.Reservation.getInt();
			retval += ";";			
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult_Room");
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		
		DeviceLog(" RefreshResult_Room return : " + retval);
		
		return retval;
	}
	
	/**
	 * Builds "SUCCESS;" followed by frost protection, error code, and then unit flag, set, min and
	 * max for heating water and again for hot water, 10 fields each ending in ";".
	 */
	private String RefreshResult_Boiler()
	{
		
		String retval = "FAIL;-100000"; 
		
		DeviceLog("RefreshResult_Boiler call : ");
		
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			retval = "FAIL;-110";
			return retval;
		}
		
		try
		{
			if (mDriver == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			if (mDriver.Boiler == null)
			{	
				retval = "FAIL;-110";
				return retval;
			}
			
			DataClasses.HeatingV2.BoilerData myData = mDriver.Boiler;
			
			retval = "SUCCESS;";
			retval += myData.bFrostProtectMode;
			retval += ";";
			
			retval += myData.ErrorCode;
			retval += ";";
			
			retval += myData.HeatingWater.bSetTempUnit5;
			retval += ";";
			
			retval += myData.HeatingWater.SetTemp;
			retval += ";";
			
			retval += myData.HeatingWater.MinSetTemp;
			retval += ";";
			
			retval += myData.HeatingWater.MaxSetTemp;
			retval += ";";
			
			retval += myData.HotWater.bSetTempUnit5;
			retval += ";";
			
			retval += myData.HotWater.SetTemp;
			retval += ";";
			
			retval += myData.HotWater.MinSetTemp;
			retval += ";";
			
			retval += myData.HotWater.MaxSetTemp;
			retval += ";";			
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult_Boiler");
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		
		DeviceLog(" RefreshResult_Boiler return : " + retval);
		
		return retval;
	}

	/**
	 * Builds "SUCCESS;" followed by the AI mode byte and the outside temperature as a double, for
	 * example -5.5.
	 */
	private String RefreshResult_SpecialFunc()
	{
		
		String retval = "FAIL;-100000"; 
		
		DeviceLog("RefreshResult_SpecialFunc call : ");
		
		if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First) ||
				(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
		{
			retval = "FAIL;-110";
			return retval;
		}
		
		try
		{
			if (mDriver == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			if (mDriver.SpecialFunc == null)
			{
				retval = "FAIL;-110";
				return retval;
			}
			
			DataClasses.HeatingV2.SpecialFuncData myData = mDriver.SpecialFunc;
			
			retval = "SUCCESS;";
			retval += myData.Mode;
			retval += ";";
			
			retval += myData.OutsideTemp;
			retval += ";";
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult_SpecialFunc");
			LogUtil.errorLogInfo("", TAG, e);
			retval = "FAIL;-100000";
		}
		
		DeviceLog(" RefreshResult_SpecialFunc return : " + retval);
		
		return retval;
	}

	/**
	 * Sends the request with no payload and reports whether a valid reply came back to the
	 * inherited AddDoCount. It returns null when the reply is missing or fails validation.
	 */
	private DataClasses.HeatingV2.Info Send_GetDeviceInfo()
	{
		DeviceLog("[Send_GetDeviceInfo] Start");
		
		
		DataClasses.HeatingV2.Info myDeviceInfo = null;
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetDeviceInfo, null);
		
		myDeviceInfo = GetDeviceInfo_RepParsing(myReceive);

		if (myDeviceInfo != null )
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_GetDeviceInfo] Reply is null");
			AddDoCount(false);
		}
		
		return myDeviceInfo;
	}
	
	/**
	 * Expects a 12-byte payload: D1 room count, D2 function bits, D3 special-function bits, D4 min
	 * and D5 max set temperature, D6 vendor, D7–D10 firmware year, month, day and number, D11–D12
	 * protocol main and sub. The first pass validates and the second pass decodes from index 0, so
	 * a rejected reply never produces a partial Info.
	 */
	private DataClasses.HeatingV2.Info GetDeviceInfo_RepParsing(byte [] reply)
	{
		DataClasses.HeatingV2.Info myData = null;
		if (reply == null)
		{
			DeviceLog("[GetDeviceInfo_RepParsing] Reply is null");
			return myData;
		}
		
		if (reply.length != 12)
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] Reply.length  fail ... " + reply.length);
			return myData;
		}
		
		int cnt = 0;
		
		if ((reply[cnt] < ROOM_COUNT_LOW) || (reply[cnt] > ROOM_COUNT_HI))
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D1 (RoomCount) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
		
		// ~0x1F leaves bits 5–7, so any of them being set rejects D2. D3 below allows only bits
		// 0–3.
		if ((reply[cnt] & (~0x1F)) != 0x00)
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D2 (DefultFuncInfo) : Unused Bit Set !!! " + 
					String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
		
		if ((reply[cnt] & (~0x0F)) != 0x00)
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D3 (SpecialFuncInfo) : Unused Bit Set !!! " + 
					String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
		
		if ((reply[cnt] < SETTEMP_MIN_LOW) || (reply[cnt] > SETTEMP_MIN_HI))
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D4 (MinTemp) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
				
		if ((reply[cnt] < SETTEMP_MAX_LOW) || (reply[cnt] > SETTEMP_MAX_HI))
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D5 (MaxTemp) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
		
		// The comparison is on signed bytes, so vendor values 0x80–0xFF are negative and rejected
		// along with 0.
		if (reply[cnt] < 0x01)
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D6 (Manufacturer) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
		
		// D7, the firmware year, is skipped without a range check.
		cnt++;
		
		if ((reply[cnt] < 0x01) || (reply[cnt] > 0x0C))
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D8 (FW Build Data - Month) :  Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		cnt++;
		
		if ((reply[cnt] < 0x01) || (reply[cnt] > 0x1F))
		{
			Log.w(TAG, "[GetDeviceInfo_RepParsing] D9 (FW Build Data - Day) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		
		
		cnt = 0;
		myData = new DataClasses.HeatingV2.Info();
		
		// D1 has already passed the 1..8 check. When the fixed count is on, it replaces D1 here,
		// so the stored RoomCount no longer matches the device.
		if (mDriver.bFixRoomCountUse  && mDriver.FixRoomCount >= ROOM_COUNT_LOW && mDriver.FixRoomCount <= ROOM_COUNT_HI)
		{
			myData.RoomCount = (byte)mDriver.FixRoomCount; 
			Log.w(TAG, "[GetDeviceInfo_RepParsing] info.RoomCount (Room Count) will be fixed : " + String.format("0x%02X", myData.RoomCount));
		}
		else
		{
			myData.RoomCount = reply[cnt];
		}
		cnt++;
				
		// D2 bit meanings: 0x01 half-degree set points, 0x02 outing, 0x04 sleep, 0x08 reservation,
		// 0x10 pause.
		if ((reply[cnt] & 0x01) != 0x00)
			myData.Support.SetTempPoint05 = true;
		else
			myData.Support.SetTempPoint05 = false;		
		
		if ((reply[cnt] & 0x02) != 0x00)
			myData.Support.Outing = true;
		else
			myData.Support.Outing = false;
		
		if ((reply[cnt] & 0x04) != 0x00)
			myData.Support.Sleep = true;
		else
			myData.Support.Sleep = false;
		
		if ((reply[cnt] & 0x08) != 0x00)
			myData.Support.Reservation = true;
		else
			myData.Support.Reservation = false;		
		
		if ((reply[cnt] & 0x10) != 0x00)
			myData.Support.Pause = true;
		else
			myData.Support.Pause = false;
		
		cnt++;
		
		// D3 bit meanings: 0x01 AI, 0x02 outside temperature use, 0x04 boiler, 0x08 leak
		// detection.
		if ((reply[cnt] & 0x01) != 0x00)
			myData.Support.AI = true;
		else
			myData.Support.AI = false;
		
		if ((reply[cnt] & 0x02) != 0x00)
			myData.Support.OutsideTempUse = true;
		else
			myData.Support.OutsideTempUse = false;
		
		if ((reply[cnt] & 0x04) != 0x00)
			myData.Support.Boiler = true;
		else
			myData.Support.Boiler = false;
		
		if ((reply[cnt] & 0x08) != 0x00)
			myData.Support.Leak = true;
		else
			myData.Support.Leak = false;
		
		cnt++;
		
		myData.Support.MinSetTemp = reply[cnt];
		cnt++;
		
		myData.Support.MaxSetTemp = reply[cnt];
		cnt++;
		
		myData.Vender = reply[cnt];
		cnt++;
		
		myData.FwVer_Year = reply[cnt];
		cnt++;
		
		myData.FwVer_Month = reply[cnt];
		cnt++;
		
		myData.FwVer_Day = reply[cnt];
		cnt++;
		
		myData.FwVer_Number = reply[cnt];
		cnt++;
		
		myData.ProtocolVer_Main = reply[cnt];
		cnt++;
		
		myData.ProtocolVer_Sub = reply[cnt];
		
		return myData;
	}
	
	
	
	/**
	 * Accepts zero-based indexes 0..7 and sends them 1-based, so room index 0 goes out as 0x01.
	 * The parser checks that the reply is for that same room.
	 */
	private DataClasses.HeatingV2.RoomData Send_GetEachRoomStatus(byte RoomIndex)
	{
		DeviceLog("[Send_GetEachRoomStatus] Start");
		
		DataClasses.HeatingV2.RoomData myEachRoom = null;
		
		
		if ((RoomIndex < 0) || (RoomIndex > 7))
		{
			Log.w(TAG, "[Send_GetEachRoomStatus] (RoomIndex) Request Param Out Of Range !!! " + RoomIndex);
			return myEachRoom;
		}
		
		byte [] Data = new byte[1];
		Data[0] = (byte)(RoomIndex + 1);
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetEachRoomStatus, Data);
		myEachRoom = GetEachRoomStatus_RepParsing(RoomIndex, myReceive);
		
		if (myEachRoom != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_GetEachRoomStatus] Reply is null");
			AddDoCount(false);
		}
		
		return myEachRoom;
	}

	/**
	 * Returns the room state parsed from the device's reply to the set command. It returns null
	 * when ConverterCtrlRoomData rejects the request, in which case nothing is sent.
	 */
	private DataClasses.HeatingV2.RoomData Send_SetEachRoomStatus(byte RoomIndex, DataClasses.HeatingV2.CtrlRoomData data)
	{
		DeviceLog("[Send_SetEachRoomStatus] Start");
		
		DataClasses.HeatingV2.RoomData myEachRoom = null;
		
		if ((RoomIndex < 0) || (RoomIndex > 7))
		{
			Log.w(TAG, "[Send_SetEachRoomStatus] (RoomIndex) Request Param Out Of Range !!!" + String.format("0x%02X", RoomIndex));
			return myEachRoom;
		}
		
		byte [] Data = ConverterCtrlRoomData(RoomIndex, data);
		
		if (Data == null)
		{
			Log.w(TAG, "[Send_SetEachRoomStatus] ConverterCtrlRoomData null return");
			return myEachRoom;
		}
				
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetEachRoomStatus, Data);
		
		myEachRoom = GetEachRoomStatus_RepParsing(RoomIndex, myReceive);
		
		if (myEachRoom != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_SetEachRoomStatus] Reply is null");
			AddDoCount(false);
		}
		
		return myEachRoom;
	}
	
	/**
	 * Pushes a reservation schedule to one room. With bReset it sends an all-zero schedule, first
	 * with mode Pause when bPauseReleaseSend is set. Without bReset it sends the schedule cached
	 * on the wallpad. It returns true whatever the device replies.
	 */
	private boolean Send_ReservationSettingInfo(byte RoomIndex, boolean bReset, boolean bPauseReleaseSend)
	{
		DataClasses.HeatingV2.CtrlRoomData myCtrlRoomData = new DataClasses.HeatingV2.CtrlRoomData();
		DataClasses.HeatingV2.RoomData myEachRoom = null;
		int reservationData = 0;
		
		if (bReset)
		{
			if (bPauseReleaseSend)
				myCtrlRoomData.Mode = DataClasses.HeatingV2.MODE.Pause;
		}
		else 
		{
			reservationData = mDriver.Device.Room[RoomIndex].Reservation.getInt();
		}
		
		myCtrlRoomData.Reservation.setInt(reservationData);
		
		// One retry on failure
		myEachRoom = Send_SetEachRoomStatus(RoomIndex, myCtrlRoomData);
		if (myEachRoom == null)
		{
			Send_SetEachRoomStatus(RoomIndex, myCtrlRoomData);
		}
		
		// After a reset in Pause, PauseRelease follows 100 ms later with the same zero schedule,
		// one send plus one retry on failure.
		if (bReset)
		{
			if (bPauseReleaseSend)
			{
				Sleep(100L);
				
				myCtrlRoomData.Mode = DataClasses.HeatingV2.MODE.PauseRelease;
				
				myEachRoom = Send_SetEachRoomStatus(RoomIndex, myCtrlRoomData);
				if (myEachRoom == null)
				{
					Send_SetEachRoomStatus(RoomIndex, myCtrlRoomData);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Builds the 8-byte set payload: D1 room number (1-based), D2 mode, D3 set temperature, D4
	 * sleep byte, D5 reservation flag, D6–D8 schedule bytes. It returns null when the room, mode,
	 * temperature, sleep or reservation request is not valid for the device's reported support.
	 */
	private byte[] ConverterCtrlRoomData(byte RoomIndex, DataClasses.HeatingV2.CtrlRoomData ctrlRoomData)
	{
		if ((RoomIndex < 0) || (RoomIndex >= mDriver.Device.info.RoomCount))
		{
			Log.w(TAG, "[ConverterCtrlRoomData] RoomIndex - Out Of Range !!! " + RoomIndex);
			return null;
		}
		
		if (ctrlRoomData == null)
		{
			Log.w(TAG, "[ConverterCtrlRoomData] ctrlRoomData is null !!!");
			return null;
		}
		
		byte nMode = ctrlRoomData.Mode;
		if (!DataClasses.HeatingV2.MODE.CheckSetMode(nMode))
		{
			Log.w(TAG, "[ConverterCtrlRoomData] Mode - Out Of Range !!! (" + String.format("%02X", nMode) + ")");
			return null;
		}
		
		if ((nMode == DataClasses.HeatingV2.MODE.Outing) ||
				(nMode == DataClasses.HeatingV2.MODE.OutingRelease))
		{
			if (!mDriver.Device.info.Support.Outing)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] Mode - No Support (Outing) !!! (" + String.format("%02X", nMode) + ")");
				return null;
			}
		}
		else if ((nMode == DataClasses.HeatingV2.MODE.Pause) ||
			(nMode == DataClasses.HeatingV2.MODE.PauseRelease))
		{
			if (!mDriver.Device.info.Support.Pause)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] Mode - No Support (Pause) !!! (" + String.format("%02X", nMode) + ")");
				return null;
			}
		}
		else if (nMode == DataClasses.HeatingV2.MODE.Sleep)
		{
			if (!mDriver.Device.info.Support.Sleep)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] Mode - No Support (Sleep) !!! (" + String.format("%02X", nMode) + ")");
				return null;
			}
			
		}
		else if (nMode == DataClasses.HeatingV2.MODE.Reservation)
		{
			if (!mDriver.Device.info.Support.Reservation)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] Mode - No Support (Reservation) !!! (" + String.format("%02X", nMode) + ")");
				return null;
			}
		}
		
		if (ctrlRoomData.SetTemp != 0)
		{
			// Only whole or half degrees pass. 22.5 gives 225 % 10 = 5 and is accepted, while 22.3
			// gives 3 and is rejected.
			int check = ((int)(ctrlRoomData.SetTemp * 10)) % 10;
			if (check != 0 && check != 5)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] SetTemp - Out Of Range !!! ("+ String.format("%d", check) + ")");				
				return null;
			}
			
			// The negated comparisons also reject NaN, because every comparison with NaN is false.
			if (!(ctrlRoomData.SetTemp >= mDriver.Device.info.Support.MinSetTemp) ||
					!(ctrlRoomData.SetTemp <= mDriver.Device.info.Support.MaxSetTemp))
			{				
				Log.w(TAG, "[ConverterCtrlRoomData] SetTemp - Out Of Range !!!  (" + ctrlRoomData.SetTemp + ")");			
				return null;
			}
		}
		
		if (ctrlRoomData.Sleep.getSupportNUse())
		{
			if (!mDriver.Device.info.Support.Sleep)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] Sleep - Not Support !!!");			
				return null;
			}
		}
		
		if (ctrlRoomData.Reservation.getSupportNUse())
		{
			if (!mDriver.Device.info.Support.Reservation)
			{
				Log.w(TAG, "[ConverterCtrlRoomData] Reservation - Not Support !!!");			
				return null;
			}
		}
		
		byte[] Data = new byte[8];
		byte cnt = 0;
		
		for (cnt = 0 ; cnt < Data.length ; cnt++)
			Data[cnt] = 0;
		
		cnt = 0;
		
		Data[cnt] = (byte)(RoomIndex + 1);
		cnt++;
		
		// Outing is not applied to a room whose heating is off
		boolean bOutModeExcuSet = false;
		if ((nMode == DataClasses.HeatingV2.MODE.Outing) || (nMode == DataClasses.HeatingV2.MODE.OutingRelease))
		{
			if (mDriver.Device.Room[RoomIndex].Mode == DataClasses.HeatingV2.MODE.HeatingOFF)
			{
				bOutModeExcuSet = true;
			}
		}
		
		if ((HEATINGOFF_NOSET_OUTTING) && (bOutModeExcuSet))
		{
			Data[cnt] = DataClasses.HeatingV2.MODE.Idle;
		}
		else
		{
			Data[cnt] = ctrlRoomData.Mode;
		}
		cnt++;
		
		// Whole degrees go in bits 0–5 and bit 6 marks the half. 22.5 becomes 0x16 | 0x40 = 0x56.
		// A SetTemp of 0 leaves D3 as 0.
		if (ctrlRoomData.SetTemp != 0)
		{
			byte SetTemp = 0;
			SetTemp = (byte)((int)ctrlRoomData.SetTemp);
			
			// Bit 6 marks the extra 0.5 degree
			int check = (int)(ctrlRoomData.SetTemp * 10);
			check = check % 10;
			if (check != 0)
				SetTemp |= 0x40;
			
			Data[cnt]= SetTemp;
		}		
		cnt++;
		
		Data[cnt] = ctrlRoomData.Sleep.getByte();
		cnt++;
		
		// Without a reservation request, D5–D8 stay 0.
		if (ctrlRoomData.Reservation.getSupportNUse())
		{
			byte [] value = ctrlRoomData.Reservation.getByte();
			
			Data[cnt] = 0x01;
			cnt++;
			
			for (int i = 0 ; i < 3 ; i++, cnt++)
			{
				Data[cnt] = value[i];
			}
		}
		
		return Data;
	}
	
	/**
	 * Expects 10 bytes: D1 room number, D2 mode (low nibble) with valve in bit 4, D3 set
	 * temperature, D4–D5 current temperature, D6 error, D7 sleep, D8–D10 reservation. The first
	 * pass validates and the second pass decodes from index 1.
	 */
	private DataClasses.HeatingV2.RoomData GetEachRoomStatus_RepParsing(byte RoomIndex, byte [] reply)
	{
		DataClasses.HeatingV2.RoomData myEachRoomData = null;
		
		if (reply == null)
		{
			DeviceLog("[GetEachRoomStatus_RepParsing] Reply is null");
			return myEachRoomData;
		}
		
		if (reply.length != 10)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] Reply.length  fail ... " + reply.length);
			return myEachRoomData;
		}
		
		int cnt = 0;
		
		if ((reply[cnt] & 0x70) != 0x00)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) : Unused Bit Set !!! " + String.format("0x%02X", reply[cnt]));
			return myEachRoomData;
		}
		
		byte DataRoomNumber = 0;
		DataRoomNumber = (byte)(RoomIndex + 1);
		
		// A reply for another room is rejected. For a requested index of 2 the expected number is
		// 3. A D1 of 0x83 passes this match and is then rejected by the bit-7 not-supported test.
		if ((byte)(reply[cnt] & 0x7F) != DataRoomNumber)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) :  Rsp Rep Data Different !!! (Rsp:" + DataRoomNumber + ", Rep:" + reply[cnt] +")");
			return myEachRoomData;
		}
		
		if ((byte)(reply[cnt] & 0x80) != 0x00)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) :  Not Supported Room !!! (RoomNumber:" + DataRoomNumber + ")");
			return myEachRoomData;
		}
		
		cnt++;
		
		if ((reply[cnt] & (~0x1F)) != 0x00)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", reply[cnt]));
			return myEachRoomData;
		}
		
		byte Mode = (byte)(reply[cnt] & 0x0F);
		if (!DataClasses.HeatingV2.MODE.CheckGetMode(Mode))
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (Mode) : Out of Range !!!" + String.format("0x%02X", Mode));
			return myEachRoomData;
		}
		
		cnt++;
		
		if ((reply[cnt] & (~0x7F)) != 0x00)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D3 (SetTemp) : Unused Bit Set !!! " + String.format("0x%02X", reply[cnt]));
			return myEachRoomData;
		}
		
		// Bits 0–5 hold whole degrees and must be 5..50. Bit 6, the half-degree flag, is allowed
		// by the earlier ~0x7F mask.
		byte DataSetTemp = (byte)(reply[cnt] & 0x3F);
		if ((DataSetTemp < SETTEMP_MIN_LOW) || (DataSetTemp > SETTEMP_MAX_HI))
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D3 (SetTemp) : Out of Range !!! " + String.format("0x%02X", DataSetTemp));
			return myEachRoomData;
		}
		
		cnt++;
		
		byte byMSB = reply[cnt];
		cnt++;
		byte byLSB = reply[cnt];
		
		double NowTemp;
		// The two bytes are decoded by Converter2ByteToDoubleP1, and the result must lie in 0..60.
		NowTemp = Converter2ByteToDoubleP1(byMSB, byLSB);
		if (NowTemp < NOWTEMP_MIN || NowTemp > NOWTEMP_MAX)
		{
			Log.w(TAG, "[GetEachRoomStatus_RepParsing] D5~D6 (NowTemp) : Out of Range !!! " + NowTemp);
			return myEachRoomData;
		}
		
		// The error byte D6 is skipped without validation, and validation continues at the sleep
		// byte D7.
		cnt++;
		
		cnt++;
		
		byte Sleep = reply[cnt];
		if (Sleep != 0x00)
		{
			if ((byte)(Sleep & 0x1F) > 19)
			{
				Log.w(TAG, "[GetEachRoomStatus_RepParsing] D8 (Sleep Time) : Out of Range !!! " + String.format("0x%02X", Sleep));
				return myEachRoomData;
			}
			
			if ((((Sleep >> 5) & (~0x1F)) >> 5) > 3)
			{
				Log.w(TAG, "[GetEachRoomStatus_RepParsing] D8 (Sleep Temp) : Out of Range !!! " + String.format("0x%02X", Sleep));
				return myEachRoomData;
			}
		}
		
		
		cnt = 1;
		myEachRoomData = new DataClasses.HeatingV2.RoomData();
		
		myEachRoomData.Mode = (byte)(reply[cnt] & 0x0F);
		
		if ((reply[cnt] & 0x10) != 0x00)
			myEachRoomData.bValveStatus = true;
		else
			myEachRoomData.bValveStatus = false;		
		
		cnt++;
		
		myEachRoomData.SetTemp  = getInt((byte)(reply[cnt] & (byte) 0x3F));
		if ((reply[cnt] & (byte) 0x40) != 0x00)
			myEachRoomData.SetTemp += 0.5;
		
		// Rounds to one decimal by formatting and parsing. Locale.US guarantees a '.' separator
		// that Double.parseDouble accepts.
		String tempFormat = String.format(Locale.US, "%.1f", myEachRoomData.SetTemp);
		myEachRoomData.SetTemp = Double.parseDouble(tempFormat);
		
		cnt++;
		
		byMSB = reply[cnt];
		cnt++;
		byLSB = reply[cnt];
		
		myEachRoomData.NowTemp = Converter2ByteToDoubleP1(byMSB, byLSB);
		cnt++;
		
		myEachRoomData.Error.setByte(reply[cnt]);
		cnt++;
		
		// A zero sleep byte leaves the RoomData's default Sleep object untouched.
		if (reply[cnt] != 0x00)
			myEachRoomData.Sleep.setByte(reply[cnt]);
		
		cnt++;
		
		// The three reservation bytes are kept only when the cached info reports reservation
		// support. Otherwise the default reservation stays in place.
		if (mDriver.Device.info.Support.Reservation)
		{
			byte [] reserve = new byte[3];
			
			reserve[0] = reply[cnt];
			cnt++;
			reserve[1] = reply[cnt];
			cnt++;
			reserve[2] = reply[cnt];
			
			myEachRoomData.Reservation.setByte(reserve);
		}
		
		return myEachRoomData;
	}
	
	
	/**
	 * Sends the all-room request with no payload and reports success or failure to AddDoCount,
	 * like the other Send_ methods.
	 */
	private DataClasses.HeatingV2.AllRoomData Send_GetAllRoomStatus()
	{
		DeviceLog("[Send_GetAllRoomStatus] Start");
		
		DataClasses.HeatingV2.AllRoomData myAllRoomData = null;
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetAllRoomStatus, null);
		
		
		myAllRoomData = GetAllRoomStatus_RepParsing(myReceive);
				
		if (myAllRoomData != null )
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_GetAllRoomStatus] Reply is null");
			AddDoCount(false);
		}
		
		return myAllRoomData;
	}

	/**
	 * Builds a 7-byte payload: D1 time flag, D2 hour, D3 minute, D4–D7 room modes packed two per
	 * byte. The mode must pass MODE.CheckSetMode. For any mode other than Idle, RoomCount must be
	 * 1..info.RoomCount.
	 */
	private DataClasses.HeatingV2.AllRoomData Send_SetAllRoomStatus(boolean bTimeSndUse, byte ChangeMode, byte RoomCount)
	{
		DeviceLog("[Send_SetAllRoomStatus] Start (" + bTimeSndUse + " / " + ChangeMode + ")");
		
		DataClasses.HeatingV2.AllRoomData myAllRoomData = null;
		
		if ( ! DataClasses.HeatingV2.MODE.CheckSetMode( ChangeMode ))
		{
			Log.w(TAG, "[Send_SetAllRoomStatus] (ChangeMode) Request Param Out Of Range !!!" + String.format("0x%02X", ChangeMode));
			return myAllRoomData;
		}
		
		if (ChangeMode != DataClasses.HeatingV2.MODE.Idle)
		{
			if ((RoomCount <= 0) || (RoomCount > mDriver.Device.info.RoomCount))
			{
				Log.w(TAG, "[Send_SetAllRoomStatus] (RoomCount) Request Param Out Of Range !!!" + String.format("0x%02X", RoomCount));
				return myAllRoomData;
			}
		}		
		
		
		byte Data[] = new byte[7];
		byte cnt = 0;
		
		for (cnt = 0 ; cnt < Data.length ; cnt++)
			Data[cnt] = 0;
		
		cnt = 0;
		// With bTimeSndUse the local hour (0–23) and minute come from a new GregorianCalendar.
		// Otherwise D1–D3 are 0.
		if (bTimeSndUse)
		{
			
			Calendar calendar = new GregorianCalendar();
			
			Data[cnt] = 1;
			cnt++;
			
			Data[cnt] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
			cnt++;
			
			Data[cnt] = (byte)calendar.get(Calendar.MINUTE);
			cnt++;
		}
		else
		{
			Data[cnt] = 0;
			cnt++;
			
			Data[cnt] = 0;
			cnt++;
			
			Data[cnt] = 0;
			cnt++;
		}
		
		if (ChangeMode != DataClasses.HeatingV2.MODE.Idle)
		{
			byte forOutMode[] = new byte[8];
			byte reserveData;
			
			for (cnt = 0 ; cnt < forOutMode.length ; cnt++)
			{
				forOutMode[cnt] = DataClasses.HeatingV2.MODE.Idle;
			}
			
			// Rooms at or above RoomCount stay Idle. For Outing and OutingRelease, rooms cached as
			// HeatingOFF also stay Idle.
			for (cnt = 0 ; cnt < RoomCount ; cnt++)
			{
				if (HEATINGOFF_NOSET_OUTTING)
				{
					if ((ChangeMode == DataClasses.HeatingV2.MODE.Outing) || (ChangeMode == DataClasses.HeatingV2.MODE.OutingRelease))
					{
						if (mDriver.Device.Room[cnt].Mode == DataClasses.HeatingV2.MODE.HeatingOFF)
							continue;
					}
				}
				
				forOutMode[cnt] = ChangeMode;
			}
			
			// Two rooms per byte: low nibble first room, high nibble second room
			cnt = 0;
			for (int i = 0 ; i < 4 ; i++)
			{
				// With RoomCount 3 and mode M, the slots are M, M, M, Idle, …, so D4 = M | M<<4
				// and D5 = M | Idle<<4.
				reserveData = forOutMode[cnt];
				cnt++;
				reserveData |= (byte)((byte)(forOutMode[cnt] << 4) & 0xF0);
				cnt++;
				
				Data[3 + i] = reserveData;
			}	
		}
		else
		{
			// For Idle, D4–D7 stay zero, so only the time fields carry information.
			Data[cnt] = 0;
			cnt++;
			Data[cnt] = 0;
			cnt++;
			Data[cnt] = 0;
			cnt++;
			Data[cnt] = 0;
			cnt++;
		}
		
		
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetAllRoomStatus, Data);
		
		myAllRoomData = GetAllRoomStatus_RepParsing(myReceive);
		
		if (myAllRoomData != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_SetAllRoomStatus] Reply is null");
			AddDoCount(false);
		}
		
		return myAllRoomData;
	}
	
	/**
	 * Sends the current hour and minute through the all-room set command with mode byte 0 and room
	 * count 0. It returns false when no valid all-room reply comes back.
	 */
	private boolean Send_NowTimeSet()
	{
		
		DataClasses.HeatingV2.AllRoomData data = null;
		boolean bRet = true;
		
		data = Send_SetAllRoomStatus(true, (byte)0x00, (byte)0x00);
		
		if (data == null)
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Layout: D1 hour 0–23, D2 minute 0–59, D3 room count 1–8, then four bytes per room (mode with
	 * valve bit, set temperature, two-byte current temperature). The length must be exactly 3 + 4
	 * × count, for example 19 bytes for 4 rooms.
	 */
	private DataClasses.HeatingV2.AllRoomData GetAllRoomStatus_RepParsing(byte [] reply)
	{
		DataClasses.HeatingV2.AllRoomData myAllRoomData = null;
		
		if (reply == null)
		{
			DeviceLog("[GetAllRoomStatus_RepParsing] Reply is null");
			return myAllRoomData;
		}
		
		if (reply.length < 7)
		{
			Log.w(TAG, "[GetAllRoomStatus_RepParsing] Reply.length  fail #1... " + reply.length);
			return myAllRoomData;
		}
		
		if ((reply[2] < ROOM_COUNT_LOW) || (reply[2] > ROOM_COUNT_HI))
		{
			Log.w(TAG, "[GetAllRoomStatus_RepParsing] RoomCount  Out Of Range !!! " + reply[2]);
			return myAllRoomData;
		}
		
		// reply[2] has already passed the 1..8 check, so the expected length is between 7 and 35.
		int nPacketLength = (int)(reply[2] * 4) + 3;
		if (reply.length != nPacketLength)
		{
			Log.w(TAG, "[GetAllRoomStatus_RepParsing] Reply.length  fail #2... (length:" + reply.length + " / RoomCount:" + reply[2] + ")");
			return myAllRoomData;
		}
		
		if ((reply[0] > 0x17) || (reply[0] < 0x00))
		{
			Log.w(TAG, "[GetAllRoomStatus_RepParsing] D1 (Time Hour) : Out of Range !!! " + String.format("0x%02X", reply[0]));
			return myAllRoomData;
		}
		if ((reply[1] > 0x3B) || (reply[1] < 0x00))
		{
			Log.w(TAG, "[GetAllRoomStatus_RepParsing] D2 (Time Min) : Out of Range !!! " + String.format("0x%02X", reply[1]));
			return myAllRoomData;
		}
		
		int nCnt = 3;
		byte DataMode;
		byte DataSetTemp;
		int i;
		
		// Each room: mode, set temperature, current temperature (2 bytes)
		for (i = 0 ; i < reply[2] ; i++)
		{
			DataMode = reply[nCnt];
			
			
			nCnt++;
			
			if ((DataMode & (~0x1F)) != 0x00)
			{
				Log.w(TAG, "[GetAllRoomStatus_RepParsing] D" + nCnt + " (Mode) : Unused Bit Set !!! " + String.format("0x%02X", DataMode));
				return myAllRoomData;
			}
			
			DataMode = (byte)(DataMode & 0x0F);
			
			if (!DataClasses.HeatingV2.MODE.CheckGetMode(DataMode))
			{
				Log.w(TAG, "[GetAllRoomStatus_RepParsing] D" + nCnt + " (Mode) : Out of Range !!!" + String.format("0x%02X", DataMode));
				return myAllRoomData;
			}
			
			if ((reply[nCnt] & (~0x7F)) != 0x00)
			{
				Log.w(TAG, "[GetAllRoomStatus_RepParsing] D" + (nCnt + 1) + " (SetTemp) : Unused Bit Set !!! " + String.format("0x%02X", reply[nCnt]));
				return myAllRoomData;
			}
						
			DataSetTemp = (byte)(reply[nCnt] & 0x3F);
			if ((DataSetTemp < SETTEMP_MIN_LOW) || (DataSetTemp > SETTEMP_MAX_HI))
			{
				Log.w(TAG, "[GetAllRoomStatus_RepParsing] D" + (nCnt + 1) + " (SetTemp) : Out of Range !!! " + String.format("0x%02X", DataSetTemp));
				return myAllRoomData;
			}			
			
			nCnt++;
			
			byte byMSB = reply[nCnt];
			nCnt++;
			byte byLSB = reply[nCnt];
			
			double NowTemp;
			NowTemp =	Converter2ByteToDoubleP1(byMSB, byLSB);
			if (NowTemp < NOWTEMP_MIN || NowTemp > NOWTEMP_MAX)
			{
				Log.w(TAG, "[GetAllRoomStatus_RepParsing] D" + nCnt + " ~ D" + (nCnt + 1) + " (NowTemp) : Out of Range !!! " + NowTemp);
				return myAllRoomData;
			}
			
			nCnt++;
		}
		
		nCnt = 3;
		
		byte roomCount = reply[2];
		// The fixed room count, when on, decides how many room records are decoded and the
		// RoomCount of the result. UpdateVariables compares that count with the cached info.
		if (mDriver.bFixRoomCountUse  && mDriver.FixRoomCount >= ROOM_COUNT_LOW && mDriver.FixRoomCount <= ROOM_COUNT_HI)
		{
			roomCount = (byte)mDriver.FixRoomCount; 
		}
		myAllRoomData = new DataClasses.HeatingV2.AllRoomData(roomCount);
		
		for (i = 0 ; i < roomCount ; i++)
		{
			DataMode = reply[nCnt];
			
			myAllRoomData.Room[i].Mode = (byte)(DataMode & 0x0F);
			
			if ((DataMode & 0x10) != 0x00)
			{
				myAllRoomData.Room[i].bValveStatus = true;
			}
			else
			{
				myAllRoomData.Room[i].bValveStatus = false;
			}
			
			nCnt++;
			
			
			DataSetTemp = (byte)(reply[nCnt] & (byte) 0x3F);
			
			// Set temperatures are decoded as in the single-room parser: bits 0–5 for whole
			// degrees, bit 6 for +0.5, then rounded to one decimal.
			myAllRoomData.Room[i].SetTemp = getInt(DataSetTemp);
			if ((reply[nCnt] & (byte) 0x40) != 0x00) 
			{
				myAllRoomData.Room[i].SetTemp += 0.5;
			}
			
			String tempFormat = String.format(Locale.US, "%.1f", myAllRoomData.Room[i].SetTemp);
			myAllRoomData.Room[i].SetTemp = Double.parseDouble(tempFormat);
			
			nCnt++;
			
			byte byMSB = reply[nCnt];
			nCnt++;
			byte byLSB = reply[nCnt];
			
			myAllRoomData.Room[i].NowTemp = Converter2ByteToDoubleP1(byMSB, byLSB);			
			nCnt++;
		}
		
		return myAllRoomData;
	}	
	
	
	private DataClasses.HeatingV2.BoilerData Send_GetBoilerStatus()
	{
		DeviceLog("[Send_GetBoilerStatus] Start");
		
		DataClasses.HeatingV2.BoilerData data = null;
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetBoilerStatus, null);
		
		data = BoilerStatus_ReplyParsing(myReceive);
		
		if (data != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_GetBoilerStatus] Reply is null");
			AddDoCount(false);
		}
		
		return data;
	}
	
	/**
	 * Checks each non-zero temperature against the min/max from the cached boiler reply, using
	 * 30..90 in place of any cached limit that is 0. For example, 95 with a cached max of 0 is
	 * checked against 90 and rejected. The payload is D1 heating water and D2 hot water.
	 */
	private DataClasses.HeatingV2.BoilerData Send_SetBoilerStatus(byte HeatingWater, byte HotWater)
	{
		DeviceLog("[Send_SetBoilerStatus] Start (" + HeatingWater + ", " + HotWater + ")");
		
		DataClasses.HeatingV2.BoilerData myBoilerData = null;
		
		byte DefaultMinSetTemp = BOILER_HEAT_WATER_MIN; 			
		byte DefaultMaxSetTemp = BOILER_HEAT_WATER_MAX;	
		byte MinSetTemp;
		byte MaxSetTemp;
		
		if (HeatingWater != 0)
		{
			MinSetTemp = mDriver.Boiler.HeatingWater.MinSetTemp;
			MaxSetTemp = mDriver.Boiler.HeatingWater.MaxSetTemp;
			
			if (MinSetTemp == 0x00)
				MinSetTemp = DefaultMinSetTemp;
			
			if (MaxSetTemp == 0x00)
				MaxSetTemp = DefaultMaxSetTemp;
			
			if (HeatingWater < MinSetTemp || HeatingWater > MaxSetTemp)
			{
				Log.w(TAG, "[Send_SetBoilerStatus] (HeatingWaterTemp) Request Param Out Of Range !!!" + String.format("0x%02X", HeatingWater));
				return myBoilerData;
			}
		}
		
		DefaultMinSetTemp = BOILER_HOT_WATER_MIN;
		DefaultMaxSetTemp = BOILER_HOT_WATER_MAX;
		if (HotWater != 0)
		{
			MinSetTemp = mDriver.Boiler.HotWater.MinSetTemp;
			MaxSetTemp = mDriver.Boiler.HotWater.MaxSetTemp;
					
			if (MinSetTemp == 0x00)
				MinSetTemp = DefaultMinSetTemp;
			
			if (MaxSetTemp == 0x00)
				MaxSetTemp = DefaultMaxSetTemp;
			
			if (HotWater < MinSetTemp || HotWater > MaxSetTemp)
			{
				Log.w(TAG, "[Send_SetBoilerStatus] (HotWaterTemp) Request Param Out Of Range !!!" + String.format("0x%02X", HotWater));
				return myBoilerData;
			}
		}
		
		byte [] Data = new byte[2];
		
		Data[0] = HeatingWater;
		Data[1] = HotWater;
		
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetBoilerStatus, Data);
		
		myBoilerData = BoilerStatus_ReplyParsing(myReceive);
		
		if (myBoilerData != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_SetBoilerStatus] Reply is null");
			AddDoCount(false);
		}
		
		return myBoilerData;
	}
	
	/**
	 * Expects 8 bytes: D1 flags, then min, max and set for heating water (D2–D4) and for hot water
	 * (D5–D7), then D8 error code. Each set value must lie between its own min and max, and min
	 * must not exceed max.
	 */
	private DataClasses.HeatingV2.BoilerData BoilerStatus_ReplyParsing(byte [] reply)
	{
		DataClasses.HeatingV2.BoilerData myBoilerData = null;
		if (reply == null)
		{
			DeviceLog("[BoilerStatus_ReplyParsing] Reply is null");
			return myBoilerData;
		}
		
		if (reply.length != 8)
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] Reply.length  fail ... " + reply.length);
			return myBoilerData;
		}
		
		int cnt = 0;
		
		if ((reply[cnt] & (~0x3F)) != 0x00)
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D1 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		// Bits 0–1 must be 1 or 2, and 1 is decoded as frost protection on. Bits 2–3 and 4–5 must
		// each be 0 or 1.
		if (!((reply[cnt] & 0x03) == 0x01 || (reply[cnt] & 0x03) == 0x02))
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D1 (FrostProtectMode) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		if (!(((reply[cnt] >> 2) & 0x03) == 0x00 || ((reply[cnt] >> 2) & 0x03) == 0x01))
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D1 (HeatingWater) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		// The earlier ~0x3F mask has cleared bits 6–7, so shifting right by 4 leaves only bits
		// 4–5.
		if (!((byte)(reply[cnt] >> 4) == 0x00 || (byte)(reply[cnt] >> 4) == 0x01 ))
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D1 (HotWater) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		cnt++;
		
		// Min limits must be 30..89 and max limits 31..90, which together with the ordering check
		// leaves room for a set value.
		if (reply[cnt] < BOILER_HEAT_WATER_MIN || reply[cnt] > 0x59)
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D2 (HeatingWater.MinSetTemp) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		cnt++;
		
		if (reply[cnt] < 0x1F || reply[cnt] > BOILER_HEAT_WATER_MAX)
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D3 (HeatingWater.MaxSetTemp) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		if (reply[cnt-1] > reply[cnt])
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D2~D3:HeatingWater The MinTemp is Higher!!!  Out of Range (MinTemp : " + reply[cnt-1] + ", MaxTemp : " + reply[cnt] + ")");
			return myBoilerData;
		}
		
		cnt++;
		
		if (!(reply[cnt] >= reply[cnt-2]) || !(reply[cnt] <= reply[cnt-1]))
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D4 (HeatingWater.SetTemp) : Out of Range !!! (Min:" + reply[cnt-2] + " / Max:" + reply[cnt-1] + " / Set:" + reply[cnt] + ")");
			return myBoilerData;
		}
		
		cnt++;
		
		if (reply[cnt] < BOILER_HOT_WATER_MIN || reply[cnt] > 0x59)
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D5 (HotWater.MinSetTemp) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		cnt++;
		
		if (reply[cnt] < 0x1F || reply[cnt] > BOILER_HOT_WATER_MAX)
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D6 (HotWater.MaxSetTemp) : Out of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myBoilerData;
		}
		
		if (reply[cnt-1] > reply[cnt])
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D5~D6:HotWater The MinTemp is Higher!!!  Out of Range (MinTemp : " + reply[cnt-1] + ", MaxTemp : " + reply[cnt] + ")");
			return myBoilerData;
		}
		
		cnt++;
		
		if (!(reply[cnt] >= reply[cnt-2]) || !(reply[cnt] <= reply[cnt-1]))
		{
			Log.w(TAG, "[BoilerStatus_ReplyParsing] D7 (HotWater.SetTemp) : Out of Range !!! (Min:" + reply[cnt-2] + " / Max:" + reply[cnt-1] + " / Set:" + reply[cnt] + ")");
			return myBoilerData;
		}
		
		
		cnt = 0;
		myBoilerData = new DataClasses.HeatingV2.BoilerData();
		
		if ((byte)(reply[cnt] & 0x03) == 0x01)
			myBoilerData.bFrostProtectMode = true;
		else
			myBoilerData.bFrostProtectMode = false;
		
		// Any non-zero unit field sets bSetTempUnit5. Validation has already restricted each field
		// to 0 or 1.
		if ((byte)(reply[cnt] & 0x0C) == 0x00)
			myBoilerData.HeatingWater.bSetTempUnit5 = false;
		else
			myBoilerData.HeatingWater.bSetTempUnit5 = true; 
		
		if ((byte)(reply[cnt] & 0x30) == 0x00)
			myBoilerData.HotWater.bSetTempUnit5 = false;
		else
			myBoilerData.HotWater.bSetTempUnit5 = true;
		
		cnt++;
		
		myBoilerData.HeatingWater.MinSetTemp = reply[cnt];
		cnt++;
		
		myBoilerData.HeatingWater.MaxSetTemp = reply[cnt];
		cnt++;
		
		myBoilerData.HeatingWater.SetTemp = reply[cnt];
		cnt++;
		
		myBoilerData.HotWater.MinSetTemp = reply[cnt];
		cnt++;
		
		myBoilerData.HotWater.MaxSetTemp = reply[cnt];
		cnt++;
		
		myBoilerData.HotWater.SetTemp = reply[cnt];
		cnt++;
		
		myBoilerData.ErrorCode = reply[cnt];
		
		return myBoilerData;
	}
	
	
	/**
	 * Sends the special-function request with no payload and returns the parsed reply, or null.
	 */
	private DataClasses.HeatingV2.SpecialFuncData Send_GetSpecialFuncStatus()
	{
		DeviceLog("[Send_GetSpecialFuncStatus] Start");
		
		DataClasses.HeatingV2.SpecialFuncData data = null;
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetSpecialFuncStatus, null);
		
		data = SpecialFunc_ReplyParsing(myReceive);
		
		if (data != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_GetSpecialFuncStatus] Reply is null");
			AddDoCount(false);
		}
		
		return data;
	}
	
	/**
	 * Builds a 5-byte payload: D1 outside-temperature flag, D2 temperature, D3 AI mode, D4–D5
	 * zero. The temperature must be -60..60 when the flag is set, and the AI mode must be Idle, ON
	 * or OFF.
	 */
	private DataClasses.HeatingV2.SpecialFuncData Send_SetSpecialFuncStatus(boolean bOutSideTempSet, int OutSideTemp, byte AiMode)
	{
		DeviceLog("[Send_SetSpecialFuncStatus] Start");
		
		DataClasses.HeatingV2.SpecialFuncData myData = null;
		
		if (bOutSideTempSet)
		{
			if (OutSideTemp > 60)
			{
				Log.w(TAG, "[Send_SetSpecialFuncStatus] - OutsideTemp Out of Range 1 (" + OutSideTemp + ")");
				return myData;
			}
			if (OutSideTemp < -60)
			{
				Log.w(TAG, "[Send_SetSpecialFuncStatus] - OutsideTemp Out of Range 2 (" + OutSideTemp + ")");
				return myData;
			}
		}
		
		if ((AiMode != DataClasses.HeatingV2.SpecialFuncData.AIMODE.Idle) &&
				(AiMode != DataClasses.HeatingV2.SpecialFuncData.AIMODE.ON) &&
				(AiMode != DataClasses.HeatingV2.SpecialFuncData.AIMODE.OFF))
		{
			Log.w(TAG, "[Send_SetSpecialFuncStatus] - AiMode Out of Range !!! (" + String.format("0x%02X", AiMode) + ")");
			return myData;
		}
		
		byte [] Data = new byte[5];
		
		for (int i = 0 ; i < Data.length ; i++)
			Data[i] = 0;
		
		byte OutSideTempSetBit = 0x00;
		byte GetOutSideTemp = 0x00;
		
		if (bOutSideTempSet)
		{
			OutSideTempSetBit = 0x01;
			if (OutSideTemp >= 0)
			{
				GetOutSideTemp = (byte) OutSideTemp;
			}
			else
			{
				// Negative temperatures are sent as the magnitude with the sign bit set
				byte outTemp = (byte)(~OutSideTemp + 1);
				// ~t + 1 gives the magnitude. 0xFF << 7 has bit 7 set in its low byte, so for -5
				// the result is 0x80 | 5 = 0x85. 12 is sent as 0x0C.
				GetOutSideTemp = (byte) ( 0xFF << 7 | outTemp);
			}
		}
		
		Data[0] = OutSideTempSetBit;
		Data[1] = GetOutSideTemp;
		Data[2] = AiMode;
		
		byte [] myReceive = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetSpecialFuncStatus, Data);
		
		myData = SpecialFunc_ReplyParsing(myReceive);
		
		if (myData != null)
		{
			AddDoCount(true);
		}
		else
		{
			DeviceLog("[Send_SetSpecialFuncStatus] Reply is null");
			AddDoCount(false);
		}
		
		return myData;
	}
	
	/**
	 * Expects 4 bytes: D1 outside temperature, D2 AI mode (ON or OFF only). D3 and D4 are accepted
	 * but not read.
	 */
	private DataClasses.HeatingV2.SpecialFuncData SpecialFunc_ReplyParsing(byte [] reply)
	{
		DataClasses.HeatingV2.SpecialFuncData myData = null;
		if (reply == null)
		{
			DeviceLog("[SpecialFunc_ReplyParsing] Reply is null");
			return myData;
		}
		
		if (reply.length != 4)
		{
			Log.w(TAG, "[SpecialFunc_ReplyParsing] Reply.length  fail ... " + reply.length);
			return myData;
		}
		
		int cnt = 0;
		
		if ((byte)(reply[cnt] & 0x3f) > 0x3c)
		{
			Log.w(TAG, "[SpecialFunc_ReplyParsing] D1 (OutsideTemp) : Out Of Range !!! " + String.format("0x%02X", (byte)(reply[cnt] & 0x3f)));
			return myData;
		}
		
		cnt++;
		
		if ((reply[cnt] != DataClasses.HeatingV2.SpecialFuncData.AIMODE.ON) &&
				(reply[cnt] != DataClasses.HeatingV2.SpecialFuncData.AIMODE.OFF))
		{
			Log.w(TAG, "[SpecialFunc_ReplyParsing] D2 (AI Mode) : Out Of Range !!! " + String.format("0x%02X", reply[cnt]));
			return myData;
		}
		
		
		cnt = 0;
		myData = new DataClasses.HeatingV2.SpecialFuncData();
		
		// Bits 0-5: degrees, bit 6: +0.5, bit 7: negative
		double OutsideTemp;
		// For example, 0xC5 has 5 in bits 0–5, bit 6 set and bit 7 set, so it decodes to -5.5.
		OutsideTemp = (double)((byte)(reply[cnt] & 0x3f));
		if ((byte)(reply[cnt] & 0x40) != 0x00)
			OutsideTemp += 0.5;
		
		if (((byte)(reply[cnt] & 0x80)) != 0x00)
			OutsideTemp *= -1;
			
		myData.OutsideTemp = OutsideTemp;
		
		myData.Mode = reply[1];	
		
		return myData;
	}
	
	/**
	 * Reads the weather entry from the wallpad database and pushes its temperature to the device.
	 * Returns 0 on success, -1 bad format, -2 exception, -3 data not for today, -4 no temperature
	 * field, -5 unparsable number, -6 outside -60..60, -7 no valid device reply.
	 */
	private int OutsideTempUpdate()
	{
		DeviceLog("OutsideTempUpdate");
		
		try
		{
			WallpadStatusData wallpadStatusData = new WallpadStatusData(ServiceMain.svcContext);
			
			String weatherVer = wallpadStatusData.GetWeatherVer();
			String[] weatherVerArray = weatherVer.split(":");
			
			wallpadStatusData.GetWeatherTableController().GetWeatherList();
			wallpadStatusData.closeDB();
			
			// The first colon-separated field is a dot-separated date, and month and day are read
			// from positions 1 and 2. The temperature is read from field 5.
			String[] weatherdate = weatherVerArray[0].split("[.]");
			
			if (!((weatherdate.length >= 4) && (weatherVerArray.length >= 3)))
			{
				Log.w(TAG, "[OutsideTempUpdate] length Error (weatherdate.length:" + weatherdate.length +
						" , WeatherVer.length:" + weatherVerArray.length + ")");
				return -1;
			}
			
			Calendar now = new GregorianCalendar();
			int month = now.get(Calendar.MONTH) + 1;
			int dayofMonth = now.get(Calendar.DAY_OF_MONTH);			
			
			int wmonth = Integer.parseInt(weatherdate[1]);
			int wday = Integer.parseInt(weatherdate[2]);
			
			// Only today's data is sent. On -3 do_ctr waits for a system-time notification before
			// retrying early.
			if ((wmonth != month) || (wday != dayofMonth))
			{
				Log.w(TAG, "[OutsideTempUpdate] Month/Date Not Equals (Weather : " + wmonth + "-" + wday + " / Calendar:" + month + "-" + dayofMonth + ")");
				return -3;
			}
			
			String strTemp = weatherVerArray[5];
			if (strTemp == null)
			{
				Log.w(TAG, "[OutsideTempUpdate] TempStr is null");
				return -4;
			}
			
			int temp = 0x00;
			try
			{
				temp = Integer.parseInt(strTemp);								
			}
			catch (RuntimeException e)
			{
				LogUtil.errorLogInfo("", TAG, e);
				return -5;
			}
			catch (Exception e)
			{
				Log.e(TAG, "[Exception Error] OutsideTempUpdate - Temp Converter");
				LogUtil.errorLogInfo("", TAG, e);
				return -5;
			}
			
			if (temp > 60 || temp < -60)
			{
				Log.w(TAG, "[OutsideTempUpdate] Temp  Out Of Range !!! (" + temp + ")");
				return -6;
			}
			
			DataClasses.HeatingV2.SpecialFuncData myData = null;		
			myData = Send_SetSpecialFuncStatus(true, temp, DataClasses.HeatingV2.SpecialFuncData.AIMODE.Idle);
			if (myData == null)
			{
				Log.w(TAG, "[OutsideTempUpdate] Send_SetSpecialFuncStatus  ret null!!!");
				return -7;
			}
			// The reply updates the special-function cache, which changes it only when the cache
			// was already seeded during discovery.
			UpdateVariables(myData);
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			return -2;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[Exception Error] OutsideTempUpdate");
			LogUtil.errorLogInfo("", TAG, e);
			return -2;
		}
		
		return 0;
	}

	/**
	 * Compares 18 info fields and sets one bit per difference in lPoint for the log. For example,
	 * a changed firmware number and max temperature give 0x00000220. Any difference replaces
	 * mDriver with a new Driver in status First that holds only the new info, so rooms, boiler and
	 * special-function caches are dropped and discovery runs again.
	 */
	private boolean UpdateVariables(DataClasses.HeatingV2.Info var)
	{
		if (var == null)
			return false;
		
		if (mDriver.Device.info == null)
			return false;
		
		DataClasses.HeatingV2.Info tempDeviceInfo = mDriver.Device.info;
		boolean bChange = false;
		
		long lPoint = 0x00;
		
		if (tempDeviceInfo.RoomCount != var.RoomCount)
		{
			lPoint |= 0x00000001;
			bChange = true;
		}
		
		if (tempDeviceInfo.Vender != var.Vender)
		{
			lPoint |= 0x00000002;
			bChange = true;
		}
		
		if (tempDeviceInfo.FwVer_Year != var.FwVer_Year)
		{
			lPoint |= 0x00000004;
			bChange = true;
		}
		
		if (tempDeviceInfo.FwVer_Month != var.FwVer_Month)
		{
			lPoint |= 0x00000008;
			bChange = true;
		}
		
		if (tempDeviceInfo.FwVer_Day != var.FwVer_Day)
		{
			lPoint |= 0x00000010;
			bChange = true;
		}
		
		if (tempDeviceInfo.FwVer_Number != var.FwVer_Number)
		{
			lPoint |= 0x00000020;
			bChange = true;
		}
		
		if (tempDeviceInfo.ProtocolVer_Main != var.ProtocolVer_Main)
		{
			lPoint |= 0x00000040;
			bChange = true;
		}
		
		if (tempDeviceInfo.ProtocolVer_Sub != var.ProtocolVer_Sub)
		{
			lPoint |= 0x00000080;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.MinSetTemp != var.Support.MinSetTemp)
		{
			lPoint |= 0x00000100;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.MaxSetTemp != var.Support.MaxSetTemp)
		{
			lPoint |= 0x00000200;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.SetTempPoint05 != var.Support.SetTempPoint05)
		{
			lPoint |= 0x00000400;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.Outing != var.Support.Outing)
		{
			lPoint |= 0x00000800;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.Sleep != var.Support.Sleep)
		{
			lPoint |= 0x00001000;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.Reservation != var.Support.Reservation)
		{
			lPoint |= 0x00002000;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.Pause != var.Support.Pause)
		{
			lPoint |= 0x00004000;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.AI != var.Support.AI)
		{
			lPoint |= 0x00008000;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.OutsideTempUse != var.Support.OutsideTempUse)
		{
			lPoint |= 0x00010000;
			bChange = true;
		}
		
		if (tempDeviceInfo.Support.Boiler != var.Support.Boiler)
		{
			lPoint |= 0x00020000;
			bChange = true;
		}
		
		if (bChange)
		{
			Log.i(TAG, "*****************************************************");
			Log.i(TAG, "Warning !!!!  Device Change - Info Change... " + String.format("[%08X]", lPoint));
			Log.i(TAG, "*****************************************************");
			
			mDriver = new Driver();
			mDriver.Device.info = var;
		}
		
		return bChange;
	}
	
	private boolean UpdateVariables(byte RoomIndex, DataClasses.HeatingV2.RoomData var)
	{
		
		if (mDriver.Device.Room == null)
			return false;
		
		if (mDriver.Device.Room.length <= RoomIndex)
			return false;
		
		if (var == null)
			return false;
		
		DataClasses.HeatingV2.RoomData tempRoomData = mDriver.Device.Room[RoomIndex];
		
		// In wallpad-save mode the device's copy of the schedule is corrected. A room in
		// Reservation gets the cached schedule back if the device differs. A room in any other
		// mode holding a non-zero schedule has it cleared, with the Pause and PauseRelease pair
		// unless the room is already paused.
		if (MODE_RESERVATION_SET_WALLPAD_SAVE)
		{
			if (tempRoomData.Mode == DataClasses.HeatingV2.MODE.Reservation)
			{
				if (tempRoomData.Reservation.getInt() != var.Reservation.getInt())
				{
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Log.i(TAG, "UpdateVariables - EachRoom - Send_ReservationSettingInfo - RoomNumber:" + (byte)(RoomIndex+1) + " / Restore");
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Send_ReservationSettingInfo(RoomIndex, false , false);
				}
			}
			else
			{
				if (var.Reservation.getInt() != 0)
				{
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Log.i(TAG, "UpdateVariables - EachRoom - Send_ReservationSettingInfo - RoomNumber:" + (byte)(RoomIndex+1) + " / Reset!!!");
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Send_ReservationSettingInfo(RoomIndex, true, (var.Mode != DataClasses.HeatingV2.MODE.Pause));
				}
			}
			
			// The wallpad copy overwrites the device's schedule in the incoming record, so the
			// comparison below ignores schedule differences that come only from the device.
			var.Reservation.setInt(tempRoomData.Reservation.getInt());
		}
		
		boolean bChange = false;
		
		if (tempRoomData.Mode != var.Mode)
		{
			Log.i(TAG, "[UpdateVariables - room] - change true #1");
			bChange = true;
		}
		
		if(tempRoomData.bValveStatus != var.bValveStatus)
		{
			Log.i(TAG, "[UpdateVariables - room] - change true #2");
			bChange = true;
		}
		
		if (tempRoomData.SetTemp != var.SetTemp)
		{
			Log.i(TAG, "[UpdateVariables - room] - change true #3");
			bChange = true;
		}
		if (tempRoomData.NowTemp != var.NowTemp)
		{
			Log.i(TAG, "[UpdateVariables - room] - change true #4");
			bChange = true;
		}
		
		if (tempRoomData.Error.getByte() != var.Error.getByte())
		{
			Log.i(TAG, "[UpdateVariables - room] - change true #5");
			Log.i(TAG, "OLD =====================");
			Log.i(TAG, tempRoomData.Error.ToDebugString());
			Log.i(TAG, "NEW =====================");
			Log.i(TAG, var.Error.ToDebugString());
			bChange = true;
		}
		
		// Sleep and reservation are compared only when nothing else differed, because any earlier
		// difference already decides the result. Each is compared only when the device reports
		// support for it.
		if (!bChange)
		{
			if (mDriver.Device.info.Support.Sleep)
			{
				if (tempRoomData.Sleep.getByte() != var.Sleep.getByte())
				{
					bChange = true;
				}
			}
			
			if (mDriver.Device.info.Support.Reservation)
			{
				byte [] temp = tempRoomData.Reservation.getByte();
				byte [] varTemp = var.Reservation.getByte();
				
				if (temp != null && varTemp != null)
				{
					for (int i = 0 ; i < temp.length ; i++)
					{
						if (temp[i] != varTemp[i])
						{
							bChange = true;
							break;
						}
					}
				}
			}			
		}
		
		if (bChange)
		{		
			DeviceLog("OLD =====================");		
			DeviceLog(tempRoomData.ToDebugString(RoomIndex));
			
			DeviceLog("NEW =====================");		
			DeviceLog(var.ToDebugString(RoomIndex));
			
			// The leak check runs on changed data only, before the record replaces the cached
			// room. StatusChanged then receives the zero-based room index.
			CheckLeakError(var);			
			
			mDriver.Device.Room[RoomIndex] = var;
			StatusChanged(RoomIndex);
			
			DeviceLog("UpdateVariables !!!! *************************************** RoomData - " + (byte)(RoomIndex + 1));
		}
		
		return bChange;
	}	
	
	private boolean UpdateVariables(DataClasses.HeatingV2.AllRoomData var)
	{
		if (var == null)
			return false;
		
		// In wallpad-save mode, a room entering Reservation gets its cached schedule sent, and a
		// room leaving it gets its schedule cleared. This is judged by comparing the reply's mode
		// with the cached one before the cache is updated.
		if (MODE_RESERVATION_SET_WALLPAD_SAVE)
		{
			for (byte RoomIndex = 0 ; RoomIndex < var.RoomCount ; RoomIndex++)
			{
				DataClasses.HeatingV2.RoomData tempRoomData = mDriver.Device.Room[RoomIndex];
				
				if ((var.Room[RoomIndex].Mode == DataClasses.HeatingV2.MODE.Reservation) && (tempRoomData.Mode != DataClasses.HeatingV2.MODE.Reservation))
				{
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Log.i(TAG, "UpdateVariables - AllRoom - Send_ReservationSettingInfo - RoomNumber:" + (byte)(RoomIndex+1) + " / Restore");
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");					
					Send_ReservationSettingInfo(RoomIndex, false, false);
				}
				else if (var.Room[RoomIndex].Mode != DataClasses.HeatingV2.MODE.Reservation && (tempRoomData.Mode == DataClasses.HeatingV2.MODE.Reservation))
				{
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Log.i(TAG, "UpdateVariables - AllRoom - Send_ReservationSettingInfo - RoomNumber:" + (byte)(RoomIndex+1) + " / Reset!!!");
					Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");
					Send_ReservationSettingInfo(RoomIndex, true, (var.Room[RoomIndex].Mode != DataClasses.HeatingV2.MODE.Pause));
				}			
			}
		}
		
		// A different room count rebuilds the Driver and restarts discovery without raising
		// StatusChanged. True is returned so callers see that the state changed.
		if (mDriver.Device.info.RoomCount != var.RoomCount)
		{
			Log.w(TAG, "*****************************************************");
			Log.w(TAG, "Warning !!!!  Device Change - RoomCount Change... (OLD:" + mDriver.Device.info.RoomCount + " / NOW:" + var.RoomCount + ")");
			Log.w(TAG, "*****************************************************");
			mDriver = new Driver();
			return true;
		}
				
		byte cnt = 0;
		boolean bChange = false;
		boolean bMultiUpdate = false;
		
		int UpdateRoomIndex = -1;
		
		// Only valve, mode, current and set temperature are copied into the existing room objects.
		// Error, sleep and reservation fields are not in this reply and keep their values from the
		// single-room reads.
		for(cnt = 0 ; cnt < var.RoomCount ; cnt++)
		{
			boolean bRoomDataChange = false;
			
			if (mDriver.Device.Room[cnt].bValveStatus != var.Room[cnt].bValveStatus)
			{
				mDriver.Device.Room[cnt].bValveStatus = var.Room[cnt].bValveStatus;
				bRoomDataChange = true;
				bChange = true;
			}
			
			if (mDriver.Device.Room[cnt].Mode != var.Room[cnt].Mode)
			{
				mDriver.Device.Room[cnt].Mode = var.Room[cnt].Mode;
				bRoomDataChange = true;
				bChange = true;
			}
			
			if (mDriver.Device.Room[cnt].NowTemp != var.Room[cnt].NowTemp)
			{
				mDriver.Device.Room[cnt].NowTemp = var.Room[cnt].NowTemp;
				bRoomDataChange = true;
				bChange = true;
			}
			
			if (mDriver.Device.Room[cnt].SetTemp != var.Room[cnt].SetTemp)
			{
				mDriver.Device.Room[cnt].SetTemp = var.Room[cnt].SetTemp;
				bRoomDataChange = true;
				bChange = true;
			}
			
			if (bRoomDataChange)
			{
				if (UpdateRoomIndex == -1)
					UpdateRoomIndex = cnt;
				else
					bMultiUpdate = true;
			}
		}
		
		// StatusChanged gets the only changed room index, or -1 when more than one room changed.
		// For example, changes in rooms 0 and 2 give -1, and a change in room 2 alone gives 2.
		if (bChange)
		{
			
			// -1 notifies a change in more than one room
			if (bMultiUpdate)
			{
				StatusChanged((byte)-1);
			}
			else
			{
				StatusChanged((byte)UpdateRoomIndex);
			}
			
			DeviceLog("UpdateVariables !!!! *************************************** AllRoomData");
			
		}
		
		return bChange;
	}
	
	/**
	 * Returns false without comparing when boiler support is off or no boiler reply is cached. On
	 * a difference the whole cached object is replaced and StatusChanged receives
	 * REFRESH_IDX.BOILER.
	 */
	private boolean UpdateVariables(DataClasses.HeatingV2.BoilerData var)
	{
		if (!mDriver.Device.info.Support.Boiler)
			return false;
		
		if (var == null)
			return false;
		
		if (mDriver.Boiler == null)
			return false;
		
		boolean bChange = false;
		
		if (mDriver.Boiler.bFrostProtectMode != var.bFrostProtectMode)
			bChange = true;
		
		if (mDriver.Boiler.ErrorCode != var.ErrorCode)
			bChange = true;
		
		if (mDriver.Boiler.HeatingWater.bSetTempUnit5 != var.HeatingWater.bSetTempUnit5)
			bChange = true;
		
		if (mDriver.Boiler.HeatingWater.SetTemp != var.HeatingWater.SetTemp)
			bChange = true;
		
		if (mDriver.Boiler.HeatingWater.MaxSetTemp != var.HeatingWater.MaxSetTemp)
			bChange = true;
		
		if (mDriver.Boiler.HeatingWater.MinSetTemp != var.HeatingWater.MinSetTemp)
			bChange = true;
		
		if (mDriver.Boiler.HotWater.bSetTempUnit5 != var.HotWater.bSetTempUnit5)
			bChange = true;
		
		if (mDriver.Boiler.HotWater.SetTemp != var.HotWater.SetTemp)
			bChange = true;
		
		if (mDriver.Boiler.HotWater.MaxSetTemp != var.HotWater.MaxSetTemp)
			bChange = true;
		
		if (mDriver.Boiler.HotWater.MinSetTemp != var.HotWater.MinSetTemp)
			bChange = true;
		
		if (bChange)
		{
			mDriver.Boiler = var;
			
			StatusChanged(REFRESH_IDX.BOILER);
			
			DeviceLog("UpdateVariables !!!! *************************************** BoilerData");
			DeviceLog(mDriver.Boiler.ToDebugString());
		}
		
		return bChange;
	}

	/**
	 * Same pattern as the boiler update, comparing AI mode and outside temperature and notifying
	 * with REFRESH_IDX.SPECIALFUNC.
	 */
	private boolean UpdateVariables(DataClasses.HeatingV2.SpecialFuncData var)
	{
		if (!mDriver.Device.info.Support.AI)
			return false;
		
		if (var == null)
			return false;
		
		if (mDriver.SpecialFunc == null)
			return false;
		
		boolean bChange = false;
		
		if (mDriver.SpecialFunc.Mode != var.Mode)
			bChange = true;
		
		if (mDriver.SpecialFunc.OutsideTemp != var.OutsideTemp)
			bChange = true;
		
		if (bChange)
		{
			mDriver.SpecialFunc = var;
			
			StatusChanged(REFRESH_IDX.SPECIALFUNC);
			
			DeviceLog("UpdateVariables !!!! *************************************** SpecialFuncData");
			DeviceLog(mDriver.SpecialFunc.ToDebugString());
		}
		
		return bChange;
	}
	
	/**
	 * Returns 0 for a mode the device can take, -1 for a mode MODE.CheckSetMode rejects, and -2 to
	 * -5 when Outing, Sleep, Reservation or Pause is not supported. Callers map any negative value
	 * to FAIL;-300.
	 */
	private int CheckSetMode(byte Mode)
	{
		int ret = 0;
		
		if (!DataClasses.HeatingV2.MODE.CheckSetMode(Mode))
		{
			DeviceLog("[CheckSetMode][Mode] Out Of Range (" + Mode + ")");
			ret = -1;
		}
		else
		{
			if ((Mode == DataClasses.HeatingV2.MODE.Outing) ||
					(Mode == DataClasses.HeatingV2.MODE.OutingRelease))
			{
				if (!mDriver.Device.info.Support.Outing)
				{
					DeviceLog("[CheckSetMode][Mode] Out Of Range - Error  Not Support Outing  (" + Mode + ")");
					ret = -2;
				}
			}
			else if (Mode == DataClasses.HeatingV2.MODE.Sleep)
			{
				if (!mDriver.Device.info.Support.Sleep)
				{
					DeviceLog("[CheckSetMode][Mode] Out Of Range - Error  Not Support Sleep  (" + Mode + ")");
					ret = -3;
				}
			}
			else if (Mode == DataClasses.HeatingV2.MODE.Reservation)
			{
				if (!mDriver.Device.info.Support.Reservation)
				{
					DeviceLog("[CheckSetMode][Mode] Out Of Range - Error  Not Support Reservation  (" + Mode + ")");
					ret = -4;
				}
			}
			else if ((Mode == DataClasses.HeatingV2.MODE.Pause) ||
					(Mode == DataClasses.HeatingV2.MODE.PauseRelease))
			{
				if (!mDriver.Device.info.Support.Pause)
				{
					DeviceLog("[CheckSetMode][Mode] Out Of Range - Error  Not Support Pause  (" + Mode + ")");
					ret = -5;
				}
			}				
		}
		return ret;
	}
	
	/**
	 * Rounds to one decimal first, so 22.46 becomes 22.5 and reports a half, while 22.44 becomes
	 * 22.4 and does not.
	 */
	private boolean PointExist(double num)
	{
		String format = String.format(Locale.US, "%.1f", num); 
		num = Double.parseDouble(format);
		
		double temp = num - (int)num;
		if (temp >= 0.5)
			return true;
		
		return false;
	}
	
	/**
	 * Truncates to whole degrees and sets bit 6 when PointExist finds a half. For example, 21.5
	 * becomes 0x15 | 0x40 = 0x55.
	 */
	private byte ConverterTemp(double temp)
	{
		byte ret = 0x00;
		ret = (byte)((int)temp);
		if (PointExist(temp))
		{
			ret = (byte)(ret | 0x40);
		}
		
		return ret;
	}
	
	/**
	 * Reads HEAT_RESERVE as colon-separated integers and assigns the first RoomCount of them to
	 * the cached rooms. Any count other than 8 resets the entry through DeleteReservationData and
	 * returns false. String.split drops the trailing empty field, so the trailing colon written by
	 * SaveReservationData still gives 8 fields.
	 */
	private boolean LoadReservationData()
	{
		DeviceLog("[LoadReservationData] START !!!");
		
		boolean bRet = false;
		
		try
		{
			WallpadStatusData wallpadStatusData = new WallpadStatusData(ServiceMain.svcContext);
			String strData1 = wallpadStatusData.GetWallPADData("HEAT_RESERVE");
			wallpadStatusData.closeDB();			
			
			String[] temp = strData1.split(":");
			String log;
			
			if (temp == null)
			{
				Log.w(TAG, "[LoadReservationData] GetWallPADData - Data is null !!!");
				return bRet;
			}
			
			
			if (temp.length != 8)
			{
				Log.w(TAG, "[LoadReservationData] Data length Not Match !!! (len:" + temp.length + " / Data:" + temp + ")");
				
				DeleteReservationData();
				
				return bRet;
			}
			
			for (byte x = 0 ; x < mDriver.Device.info.RoomCount ; x++)
			{
				mDriver.Device.Room[x].Reservation.setInt(Integer.parseInt(temp[x]));
				
				log = mDriver.Device.Room[x].Reservation.ToDebugString();
				DeviceLog("Room" + (byte)(x + 1) + " : " + log);
			}
			
			bRet = true;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[LoadReservationData] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		
		DeviceLog("[LoadReservationData] OK !!!");
		
		return bRet;
	}
	
	/**
	 * Writes eight integers, each followed by ':', and fills rooms beyond RoomCount with 0. With
	 * RoomCount 2 and schedules 5 and 7 the entry becomes "5:7:0:0:0:0:0:0:".
	 */
	private boolean SaveReservationData()
	{
		DeviceLog("[SaveReservationData] START !!!");
		
		String strData = null;
		
		try
		{
			for (byte i = 0 ; i < 8 ; i++)
			{
				if (i < mDriver.Device.info.RoomCount)
				{
					if (i == 0)
						strData = mDriver.Device.Room[i].Reservation.getInt() + ":";
					else
						strData += mDriver.Device.Room[i].Reservation.getInt() + ":";
					
					String log = mDriver.Device.Room[i].Reservation.ToDebugString();
					DeviceLog("Room" + (byte)(i + 1) + " : " + log);
				}
				else
				{
					strData += "0:";
				}
			}
			
			
			wallpaddbmgr mgr = new wallpaddbmgr(ServiceMain.svcContext);
			
			mgr.UpdateWallPADData("HEAT_RESERVE", strData);
			mgr.closeDB();
			
			DeviceLog("HEAT_RESERVE [" + strData + "]");
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[SaveReservationData] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		
		DeviceLog("[SaveReservationData] OK !!!");
		
		return true;
	}
	
	/**
	 * Overwrites HEAT_RESERVE with eight zeros. LoadReservationData still splits that into 8
	 * fields, so the next load succeeds with every schedule at 0.
	 */
	public boolean DeleteReservationData()
	{
		DeviceLog("[DeleteReservationData] START !!!");
		
		String strData = "0:0:0:0:0:0:0:0";
		
		try
		{
			wallpaddbmgr mgr = new wallpaddbmgr(ServiceMain.svcContext);
			
			mgr.UpdateWallPADData("HEAT_RESERVE", strData);
			mgr.closeDB();
			
			DeviceLog("HEAT_RESERVE [" + strData + "]");
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DeleteReservationData] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		
		DeviceLog("[DeleteReservationData] OK !!!");
		
		return true;
	}
	
	/**
	 * Does nothing outside gateway setups, so MODE_RESERVATION_SET_WALLPAD_SAVE stays false there.
	 * Otherwise the mode is turned on only for the one vendor and firmware build checked below,
	 * and the database is touched only on the first call or when the decision changes.
	 */
	private void CheckInfoReservationSaveMode(DataClasses.HeatingV2.Info myDeviceInfo)
	{
		if (!Version.getGatewayUsage())
			return ;
		
		Log.d(TAG, "[CheckInfoReservationSaveMode] Start !!!");
		
		boolean bCheck = false; 
		int flag = 0;
		
		// This firmware build needs reservation data kept on the wallpad
		if ((myDeviceInfo.Vender == 0x01) && 
				(myDeviceInfo.FwVer_Year == 0x0D) &&
				(myDeviceInfo.FwVer_Month == 0x05) &&
				(myDeviceInfo.FwVer_Day == 0x1E) &&
				(myDeviceInfo.FwVer_Number== 0x01))
		{
			bCheck = true;
		}
		
		// Same decision as last time after the first check: the stored data is left alone.
		if (ModeReservationFirstCheck && (MODE_RESERVATION_SET_WALLPAD_SAVE == bCheck))
		{
		}
		else
		{
			ModeReservationFirstCheck = true;
			
			if (bCheck)
			{
				Log.d(TAG, "[[[[ MODE_RESERVATION_SET_WALLPAD_SAVE  -  ON  !!!! ]]]]");
			}
			else
			{
				Log.d(TAG, "[[[[ MODE_RESERVATION_SET_WALLPAD_SAVE  -  OFF !!!! ]]]]");
			}
			
			MODE_RESERVATION_SET_WALLPAD_SAVE = bCheck;
			flag = 1;
		}
		
		if (flag == 1)
		{
			// Turning the mode on loads the saved schedules. If loading fails, every room is
			// cleared and zeros are saved. Turning it off clears the database entry instead.
			if (MODE_RESERVATION_SET_WALLPAD_SAVE)
			{
				bCheck = LoadReservationData();
				Log.d(TAG, "LoadReservationData = " + bCheck);
				
				if (!bCheck)
				{
					for (byte x = 0 ; x < mDriver.Device.info.RoomCount ; x++)
					{
						mDriver.Device.Room[x].Reservation.setInt(0);
					}
					
					bCheck = SaveReservationData();
					Log.d(TAG, "SaveReservationData = " + bCheck);
				}
			}
			else
			{
				bCheck = DeleteReservationData();
				Log.d(TAG, "DeleteReservationData = " + bCheck);
			}
		}
	}
	
	/**
	 * Acts only when the device supports leak detection and the room's error flags report a leak.
	 * At most one check runs every 5 seconds, and the alert is broadcast unless GetAlarmStatus
	 * returns 1 or 2.
	 */
	private void CheckLeakError(DataClasses.HeatingV2.RoomData inRoomData)
	{
		if (inRoomData == null)
			return ;
		
		if (!mDriver.Device.info.Support.Leak)
			return ;
		
		if (inRoomData.Error.bLeak)
		{
			long currTime = System.currentTimeMillis();
			if ((Math.abs(currTime - mDriver.Polling.LeakTimeTickCount) > (5 * 1000)))
			{
				mDriver.Polling.LeakTimeTickCount = currTime;
				
				DeviceLog("[CheckLeakError] Check Alaram Status !!!");
				
				WallpadStatusData wallpadStatusData = new WallpadStatusData(ServiceMain.svcContext);
				int status = wallpadStatusData.GetAlarmStatus();
				wallpadStatusData.closeDB();			
				
				if (!((status == 1) || (status == 2)))
				{
					DeviceLog("[CheckLeakError] Send Leak Alaram !!!");
					
					Send_AlertBR(5);
				}
			}
		}
	}
	
	/**
	 * Broadcasts WALLPAD_ALERT with the given KIND extra through the service context.
	 * CheckLeakError passes 5.
	 */
	private void Send_AlertBR(int kind)
	{
		
		Log.d("HeatingV2_Driver", "Send_AlertBR kind - " + kind);
		
		Intent myintent = new Intent();
		myintent.setAction("WALLPAD_ALERT");
		myintent.putExtra("KIND", kind);
		ServiceMain.svcContext.sendBroadcast(myintent);
		
	}	
}
