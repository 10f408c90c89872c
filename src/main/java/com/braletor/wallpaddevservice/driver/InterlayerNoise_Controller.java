/*
 * Polls up to three interlayer noise sensors on bus addresses 0xB4 to 0xB6 and turns their replies
 * into a stored sensor status, noise records and broadcasts. Each do_ctr call advances a state
 * machine kept in Driver.PollingList. First scans every address on each call for five calls.
 * FirstTimeOut then probes one address per call until a pass finds a sensor. Normal polls one
 * found sensor per call in turn. Send_GetDeviceInfo and Send_GetStatus build a request, send it
 * through SendNRead_Variable and validate the reply, with ReplyParsing reading the one-byte
 * status. Status changes go through Set_InterlayerNoiseStatus, which writes and broadcasts unless
 * the stored value already matches.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Intent;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadInterlayerNoiseData;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class InterlayerNoise_Controller extends DeviceManager {
	private final static String TAG = "InterlayerNoise_Controller";
	
	/**
	 * Bus address of sensor index 0; index i is addressed as 0xB4 + i, so index 2 goes to 0xB6,
	 * and noise records store this bus address rather than the index.
	 */
	private final byte DEVICE_ADDRESS = (byte) 0xB4;
	private final byte MAX_DEVICE_COUNT = 3;
	private final int MAX_SEARCH_COUNT = 5;
	/**
	 * Minimum gap per sensor between two recorded noise events, in milliseconds: 60,000 ms.
	 */
	private final long CONTINUE_NOISE_DELAY = 1000*60;    //60초
	/**
	 * Consecutive failed status polls, shared by all sensors, so a success on any one of them
	 * resets it; CommErrorStatus marks that COMMERROR was raised so the next success restores
	 * NORMAL once.
	 */
	byte CommErrorCount = 0;
	boolean CommErrorStatus = false;
	private final int MAX_COMMERROR_COUNT = 5;
	
    private Driver mDriver = null;
    
    
	public static class CMDList
	{
		public static final class Req {
			public static final byte GetDeviceInfo	= (byte)0x01;
			public static final byte GET_STATUS	= (byte)0x11;
		}
	}
	
	public static class INTERLAYER_NOISE_STATUS
	{
		public static byte DetectOn		= 0;	//노이즈가 감지되고 있음
		public static byte DetectOff	= 1;	//노이즈가 감지되고 있지않음
		public static boolean CheckRange(byte InCMD) {
			return (InCMD==DetectOn) || (InCMD==DetectOff);
		}
		public static String ToDebugString(byte InCMD) {
			return (InCMD==DetectOn ? "DetectOn" : (InCMD==DetectOff ? "DetectOff" : "UnDefined"));
		}
	}
	
	
	public InterlayerNoise_Controller() {
		// Comm data starts sized for one entry and is resized to the found sensor count once a
		// search ends.
		super.CommDataGeneration((byte)1);		//List[0] = interlayerNoiseSensor
		mDriver = new Driver();
		Log.i(TAG, "Create !!!");
	}
	@Override
	public void DeviceLog(String msg)
	{
		// log_sw comes from the base class; turning it off drops only the lines sent through this
		// method, while the Log.i and Log.w calls elsewhere still print.
		if(!log_sw) return;
		
		Log.d(TAG, msg);
	}
	
    /**
     * 층간 소음 상태 변경
     * @param layerNoiseStatus  NORMAL : 정상, COMMERROR : 통신 장애
     */
    public void Set_InterlayerNoiseStatus(String layerNoiseStatus)
    {   	
    	try
    	{
    		WallpadStatusData mData = new WallpadStatusData(ServiceMain.svcContext);
    		String originInterlayerNoiseSensor_Status = mData.Get_InterlayerSensor_Status();
    		Log.i(TAG, "[Set_InterlayerNoiseStatus] - InterLayer Origin : " +originInterlayerNoiseSensor_Status);
    		
    		if(layerNoiseStatus.equals(originInterlayerNoiseSensor_Status))
    		{
    			Log.i(TAG, "[Set_InterlayerNoiseStatus] - Already Setted data");
    			mData.closeDB();
    			return;
    		}
    		
    		mData.Set_InterlayerSensor_Status(layerNoiseStatus);
    		Log.i(TAG, "[Set_InterlayerNoiseStatus] - InterLayer Change : " +mData.Get_InterlayerSensor_Status());
    		
    		mData.closeDB();
    		
    		
    	}
    	catch (RuntimeException e) {
    		LogUtil.errorLogInfo("", TAG, e);    		
		}
    	catch (Exception e) {
    		Log.e(TAG, "[Set_InterlayerNoiseStatus] - Exception");
    		LogUtil.errorLogInfo("", TAG, e);
		}
    	// Reached after a change or after an exception, but not after the early return above, so
    	// an unchanged status sends no broadcast.
    	Send_InterlayerNoiseStatusBR();
    }
    
    public void Send_InterlayerNoiseStatusBR()
    {
    	Intent intent_co2 = new Intent();
    	intent_co2.setAction("WALLPAD_NOTIFY");
    	// Receivers of WALLPAD_NOTIFY read the KIND extra; this method always sends kind 1703.
    	int statusKind = 1703;
    	intent_co2.putExtra("KIND", statusKind);
    	
    	ServiceMain.svcContext.sendBroadcast(intent_co2);
    	Log.i(TAG, "NOISE STATUS CHANGE~~~");
    }
    
	public class Driver
	{
		private PollingList Polling;
		private DataClasses.InterlayerNoiseSensor[] Device;
		
		private boolean bDeviceFirstNotify;
		/**
		 * Time of the last recorded noise event per sensor; starting at 0 means the first noise
		 * after start is always recorded, since the current time is far more than 60 s past 0.
		 */
		private long[] TimeSyncTick;
		
		public Driver()
		{
			Polling = new PollingList();
			Device = new DataClasses.InterlayerNoiseSensor[MAX_DEVICE_COUNT];
			for(int i = 0; i < MAX_DEVICE_COUNT; i++)
			{
				Device[i] = new DataClasses.InterlayerNoiseSensor();
			}
			
			bDeviceFirstNotify = false;
	        
			TimeSyncTick = new long[MAX_DEVICE_COUNT];
			for(int i = 0; i < MAX_DEVICE_COUNT; i++)
				TimeSyncTick[i] = 0;
		}
		
		private class PollingList
		{
			private final class STATUS
			{
				public static final byte First 			= 0;
				public static final byte FirstTimeOut 	= 1;
				public static final byte Normal 		= 2;		
			}
			
			public byte CurrentAddress = 0;
			public byte Status = STATUS.First;
			public byte SearchDeviceCount = 0;
			public int SearchTryCount = 0;
			public boolean SearchEnd = false;
			
			/**
			 * Only First resets the search fields, so SearchEnd and SearchDeviceCount set before
			 * switching to Normal survive the switch.
			 */
			public void SetStatus(byte _Status)
			{
				switch(_Status)
				{
				case STATUS.First:
					Status = _Status;
					CurrentAddress = 0;
					SearchDeviceCount = 0;
					SearchTryCount = 0;
					SearchEnd = false;
					break;
				case STATUS.FirstTimeOut:
					Status = _Status;
					break;
				case STATUS.Normal:
					Status = _Status;
					break;
				}
			}
		}
		
		
	}

	@Override
	protected void do_boot() {
	}
	@Override
	protected void do_ctr() {
		DeviceLog("Polling ");
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
		{
			// Ends as the highest answering index plus one, so if only index 2 answers the count
			// is 3 and Normal polling covers indexes 0 to 2.
			byte SearchDeviceCount = 0;
			DataClasses.InterlayerNoiseSensor.Info info = null;
			for(int i = 0; i < MAX_DEVICE_COUNT;i++)
			{
				info = Send_GetDeviceInfo((byte)i);
				if(info != null)
				{
					SearchDeviceCount = (byte)(i+1);
					mDriver.Device[i].info = info;
					Log.i(TAG, "SearchDevice     DeviceNum = " + SearchDeviceCount + "      OK!!!");
				}
				else
					Log.i(TAG, "SearchDevice     DeviceNum = " + (byte)(i+1) + "      Fail...");
			}
			// The count kept across the five tries is the largest seen, so a sensor that answered
			// once is not dropped by a later miss.
			if(SearchDeviceCount > mDriver.Polling.SearchDeviceCount)
				mDriver.Polling.SearchDeviceCount = SearchDeviceCount;
			
			mDriver.Polling.SearchTryCount++;
			if(mDriver.Polling.SearchTryCount < MAX_SEARCH_COUNT)
				return;
			else //Try Search Addresss ( Max : 5 )
			{
				if(mDriver.Polling.SearchDeviceCount != 0)	//Search Success
				{
					mDriver.Polling.SearchEnd = true;
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
					Log.i(TAG, "First - Search Device END - SearchDeviceCount : "+mDriver.Polling.SearchDeviceCount);
					super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);
					
					Set_InterlayerNoiseStatus("NORMAL");
			        
			        // Called on both outcomes, so the init checker stops waiting on this device
			        // once the five tries are over, found or not.
			        ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
				else	//Search Fail..		
				{
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
					Set_InterlayerNoiseStatus("COMMERROR");
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
					
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}
		}
		else if(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
		{
			DataClasses.InterlayerNoiseSensor.Info info = null;
			
			// One address per call; a full pass with no answer leaves the state in FirstTimeOut
			// and starts again from index 0.
			info = Send_GetDeviceInfo(mDriver.Polling.CurrentAddress);
			if(info != null)
			{
				mDriver.Device[mDriver.Polling.CurrentAddress].info = info;
				mDriver.Polling.SearchDeviceCount = (byte)(mDriver.Polling.CurrentAddress+1);
			}
			mDriver.Polling.CurrentAddress++;
			if(mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT)
			{
				mDriver.Polling.CurrentAddress = 0;
				if(mDriver.Polling.SearchDeviceCount != 0)	//Search Success
				{
					mDriver.Polling.SearchEnd = true;
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
					Set_InterlayerNoiseStatus("NORMAL");
					Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : "+mDriver.Polling.SearchDeviceCount);
				}
			}
		}
		else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
		{
			// Runs once per entry into Normal, since both search paths set SearchEnd before
			// switching.
			if(mDriver.Polling.SearchEnd == true)
			{
				mDriver.Polling.SearchEnd = false;
				int SdCount = mDriver.Polling.SearchDeviceCount;
				
				// Comm data is sized here to the found count, for instance after the search in
				// FirstTimeOut.
				super.CommDataGeneration((byte)SdCount);
				for(int i = 0; i < SdCount; i++)
				{
					DeviceLog(mDriver.Device[i].info.ToDebugString());
				}
			}
			
			int CurrentAddress = mDriver.Polling.CurrentAddress;
			// An index covered by the count that has not answered yet is probed again with
			// GetDeviceInfo instead of a status request.
			if(mDriver.Device[CurrentAddress].info.Install == true)
			{
				DataClasses.InterlayerNoiseSensor.Device device = Send_GetStatus((byte)CurrentAddress);
				if(device != null)
				{
					long TmpTime = System.currentTimeMillis();
					
					CommErrorCount = 0;
					if(CommErrorStatus == true){
						CommErrorStatus = false;
						Set_InterlayerNoiseStatus("NORMAL");
					}
					if(device.GetNoiseOccur() == true)
					{
						// Within 60 s of the last record, continuing noise is neither broadcast
						// nor stored: after a record at t=0, noise at t=45 s is skipped and noise
						// at t=61 s is recorded. Math.abs also treats a clock step backward of
						// more than 60 s as elapsed.
						if(Math.abs(TmpTime - mDriver.TimeSyncTick[CurrentAddress]) > CONTINUE_NOISE_DELAY)
						{
							super.SendNotifyKindBR(1700);
							WallpadInterlayerNoiseData wpadNoiseData = new WallpadInterlayerNoiseData(ServiceMain.svcContext);
							wpadNoiseData.setMaxCount(1000);
							int ret = wpadNoiseData.Insert((byte) (CurrentAddress+DEVICE_ADDRESS));
							wpadNoiseData.closeDB();
							Log.d(TAG, "wpadNoiseData.Insert(CurrentAddress) - ret:" + ret);						
							mDriver.TimeSyncTick[CurrentAddress] = TmpTime;
						}
					}						
				}
				else	//Control Fail
				{
					CommErrorCount++;
					// The equality test fires once, at the fifth consecutive failure; later
					// failures keep counting without sending COMMERROR again.
					if(CommErrorCount==MAX_COMMERROR_COUNT){
						CommErrorStatus = true;
						Set_InterlayerNoiseStatus("COMMERROR");
					}				
				}				
			}
			else //Device is not Init
			{
				DataClasses.InterlayerNoiseSensor.Info deviceinfo = Send_GetDeviceInfo((byte)CurrentAddress);
				if(deviceinfo != null)
				{
					mDriver.Device[CurrentAddress].info = deviceinfo;
					AddDoCount(CurrentAddress, true);
				}
				else
				{
					AddDoCount(CurrentAddress, false);
				}
				
			}
			
			// Wraps at the found count, not MAX_DEVICE_COUNT, so indexes at or above the count are
			// never polled.
			mDriver.Polling.CurrentAddress++;
			if(mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount)
				mDriver.Polling.CurrentAddress = 0;
		}
		else
		{
			// Any other status value rebuilds Driver, restarting the search in First and clearing
			// the noise timestamps.
			mDriver = new Driver();
		}
	}
	
	
	//RecivePacket
	private DataClasses.InterlayerNoiseSensor.Info Send_GetDeviceInfo(byte DeviceIdx)
	{
		DeviceLog("[Send_GetDeviceInfo] Start");
		DataClasses.InterlayerNoiseSensor.Info ret = null;
		
		if(DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_COUNT)
		{
			Log.w(TAG, "[Send_GetDeviceInfo] param [DeviceIdx] Out of Range!!! "+DeviceIdx);
			return ret;
		}
		
		byte _DeviceIdx = (byte)(DeviceIdx + DEVICE_ADDRESS);

		byte adr = _DeviceIdx;
		byte cmd = CMDList.Req.GetDeviceInfo;
		byte[] ExData = null;
		
		byte[] Reply = SendNRead_Variable(adr, cmd, ExData);
		
		if(Reply == null)
		{
			DeviceLog("[Send_GetDeviceInfo] Reply is null");
			return ret;
		}
		
		// The info reply must be exactly 9 bytes; bytes 2 to 8 are the vendor, firmware year,
		// month, day and number, and the main and sub protocol versions.
		if(Reply.length != 9)
		{
			Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... "+Reply.length);
			return ret;
		}
		
		byte vender = (byte)Reply[2];
		// Bit 7 of byte 2 is cleared before checking, while a set bit 6 rejects the reply.
		if((vender&0x80)!=0)
			vender = (byte)(vender&0x7F);	//bit7 처리 버그가 있다.
		if((vender&0x40)!=0)
		{
			Log.w(TAG, "[Send_GetDeviceInfo] Vendor - Unused Bit Set !!! "+ToByteString(vender));
			return ret;
		}
		// After bit 7 is masked the value is non-negative, so this rejects only a vendor of 0.
		if(vender < 1)
		{
			Log.w(TAG, "[Send_GetDeviceInfo] Vender - Out of Range !!! "+ToByteString(vender));
			return ret;
		}
		byte fwMonth = (byte)Reply[4];
		byte fwDay = (byte)Reply[5];
		// Only month and day are range-checked; the year, number and protocol bytes are taken as
		// sent.
		if(fwMonth < 1 || fwMonth > 12)
		{
			Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Month) - Out of Range !!! "+ToByteString(fwMonth));
			return ret;
		}
		if(fwDay < 1 || fwDay > 31)
		{
			Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Day) - Out of Range !!! "+ToByteString(fwDay));
			return ret;
		}
				
		ret = new DataClasses.InterlayerNoiseSensor.Info();
		ret.Install = true;
		
		// The raw byte is stored with bit 7 included, so a reply byte 0x85 passes the checks as 5
		// but is kept as 0x85.
		ret.Vender = (byte)Reply[2];
		ret.FwVer_Year = (byte)Reply[3];
		ret.FwVer_Month = (byte)Reply[4];
		ret.FwVer_Day = (byte)Reply[5];
		ret.FwVer_Number = (byte)Reply[6];
		ret.ProtocolVer_Main = (byte)Reply[7];
		ret.ProtocolVer_Sub = (byte)Reply[8];
		return ret;
	}
	
	private DataClasses.InterlayerNoiseSensor.Device Send_GetStatus(byte DeviceIdx)
	{
		DeviceLog("[Send_GetStatus] Start");
		DataClasses.InterlayerNoiseSensor.Device ret = null;
		byte adr = DeviceIdx;
		boolean addresRangeErr = false;
		
		// An out-of-range index is only flagged here: the request is still sent and parsed, and
		// the flag then forces a null result that is counted with the index-less AddDoCount.
		if(DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_COUNT)
		{
			Log.w(TAG, "[Send_GetStatus] param [DeviceIdx] Out of Range!!! "+DeviceIdx);
			addresRangeErr  = true;
		}
		
		
		byte _DeviceIdx = (byte)(DeviceIdx + DEVICE_ADDRESS);
		
		adr = _DeviceIdx;
		byte cmd = CMDList.Req.GET_STATUS;
		byte[] ExData = null;
		
		byte[] Reply = SendNRead_Variable(adr, cmd, ExData);
		
		ret = ReplyParsing(Reply);
		if(addresRangeErr){
			Log.w(TAG, "[Send_GetStatus] Reply error");
			AddDoCount(false);
			return null;
		}
		else
			AddDoCount(DeviceIdx, ret != null);
				
		return ret;
	}
	
	private DataClasses.InterlayerNoiseSensor.Device ReplyParsing(byte[] Reply)
	{
		if(Reply == null)
		{
			DeviceLog("[ReplyParsing] - Reply null !!!");
			return null;
		}
		
		// A status reply carries exactly one byte: 1 means noise is detected, and any other value
		// means none.
		if(Reply.length != 1)
		{
			DeviceLog("[ReplyParsing] - Reply Length mismatch !!!");
			return null;
		}

		DataClasses.InterlayerNoiseSensor.Device ret = new DataClasses.InterlayerNoiseSensor.Device();
		int offset = 0;
		byte triggerByte = Reply[offset++];
		if(triggerByte == 1)
		{
			ret.SetNoiseOccur(true);
		}
		else
		{
			ret.SetNoiseOccur(false);
		}
		
		return ret;
	}
	
}
