/*
 * Drives an RF door camera over a fixed-length request/reply exchange and mirrors its state into a
 * Driver object. do_ctr runs a polling state machine: First and FirstTimeOut send GetStatus until
 * a reply arrives, Normal keeps polling, and Alarm sends an alert command that matches the stored
 * alarm status. Each parsed reply goes to UpdateVariables, which raises the door-call broadcast,
 * requests alarm resync and handles RF card registration or recognition against the card database.
 * do_ctrEmm and NoSinkCtrl take text commands that change or read the wallpad status byte sent
 * with every GetStatus, and both refuse while polling is still First or FirstTimeOut. A receiver
 * registered in the constructor reloads the alarm status when notified and can push polling into
 * Alarm.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;

import com.braletor.WallPadDataMgr.WallpadRFCardData;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class RfDoorCam_Controller extends DeviceManager 
{
	private static final String TAG = "RfDoorCam_Controller";
	
	@Override
	public void DeviceLog(String logStr)
	{
		// Output depends on the inherited log_sw switch; warnings and info lines elsewhere use Log
		// directly and are always written.
		if ( true != log_sw )		return;

		Log.d(TAG, logStr);
	}
	
    /**
     * Per-device polling state: the discovery/alarm state machine value, the discovery retry
     * counter, the wallpad status byte echoed in every GetStatus, and the cached alarm status.
     */
    private class PollingList {
    	private final class STATUS {
    		public static final byte First = 0;
    		public static final byte FirstTimeOut = 1;
    		public static final byte Normal = 2;
    		public static final byte Alarm = 3;
    	}

    	public byte Status = STATUS.First;
    	/**
    	 * Incremented only while Status is First; see do_ctr for when it triggers FirstTimeOut.
    	 */
    	public int  SearchTryCount = 0;
    	
    	/**
    	 * Held here rather than sent once, so every poll repeats it to the device until it is
    	 * changed.
    	 */
    	private byte WpadStatus = SET_WPAD_STATUS.Idle;
    	/**
    	 * Rejects any value CheckRange does not list and keeps the old value, returning false; the
    	 * callers in this class ignore the return value.
    	 */
    	public boolean SetWpadStatus(byte status)
    	{
    		if ( true != SET_WPAD_STATUS.CheckRange(status) ) {
    			return false;
    		}
    		WpadStatus = status;
    		return true;
    	}
    	public byte GetWpadStatus() {
    		return WpadStatus;
    	}
    	
    	/**
    	 * Unknown values are dropped silently, so the state never becomes something do_ctr cannot
    	 * branch on through this method.
    	 */
    	public void SetStatus(byte status)
    	{
    		switch(status) {
    			case STATUS.First:
    				Status = status;
    				break;
    		
    			case STATUS.FirstTimeOut:
    				Status = status;
    				break;
    				
    			case STATUS.Normal:
    				Status = status;
    				break;
    				
    			case STATUS.Alarm:
    				Status = status;
    				break;    				
    				
    				default:
    					break;
    		}
    	}
    	

    	/**
    	 * Code in this class treats 1 as alarm on and 2 as alarm off, and any other value as
    	 * neither; it is loaded at construction and refreshed by the WALLPAD_NOTIFY receiver.
    	 */
    	public  int  AlarmStatus = 0;    	
        
    	public PollingList()
    	{ 
			// DB_GetAlarmStatus yields 0 on a database error, so a failed read starts in the
			// "neither" case.
			AlarmStatus = DB_GetAlarmStatus();  
            return;    		
    	}
    }

    /**
     * Passed as the address in every SendNRead_Fixed call this class makes.
     */
    private byte DEVICE_ADDRESS = (byte)0xA1;

    @Override
    protected void do_boot() {
    }

    /**
     * Called repeatedly as the polling step; one call sends at most one request, except when a
     * door press or card read triggers follow-up sends inside UpdateVariables.
     */
    @Override
    protected void do_ctr() {
    	byte re_WpadStatus;
    	
        DeviceLog("Polling ");
        
        if ( (mDriver.Polling.Status == PollingList.STATUS.First)
          || (mDriver.Polling.Status == PollingList.STATUS.FirstTimeOut) )
        {
            STATUS gs;
        	if ( mDriver.Polling.Status == PollingList.STATUS.First )
        	{
        		// Post-increment compares the old count: values 0 to 3 pass, so the fifth poll in
        		// First (old value 4 > 3) switches to FirstTimeOut. FirstTimeOut still sends
        		// GetStatus below; it only stops counting.
        		if ( mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT )
        		{
        			mDriver.Polling.Status = PollingList.STATUS.FirstTimeOut;
        			Log.i(TAG, "--------------------------------------------------");
        			Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
        			Log.i(TAG, "--------------------------------------------------");
        		}
        	}

            // Sending the current wallpad status with each poll keeps door-cam use or card
            // registration mode active on the device.
            re_WpadStatus = mDriver.Polling.GetWpadStatus();
            gs = Send_GetStatus(re_WpadStatus);
        	if ( gs != null )
        	{
        		// Normal is set before UpdateVariables because that call may switch the state to
        		// Alarm; reversing the order would overwrite an alarm resync request.
        		mDriver.Polling.SetStatus(PollingList.STATUS.Normal);
        		UpdateVariables(gs);
        	}
        }
        else if ( mDriver.Polling.Status == PollingList.STATUS.Normal )
        {
            STATUS gs;
            re_WpadStatus = mDriver.Polling.GetWpadStatus();
            gs = Send_GetStatus(re_WpadStatus);
        	if ( gs != null )
        	{
        		// Same ordering as discovery: Normal first, so an Alarm request raised by
        		// UpdateVariables survives to the next poll.
        		mDriver.Polling.SetStatus(PollingList.STATUS.Normal);
        		UpdateVariables(gs);
        	}
        }
        else if ( mDriver.Polling.Status == PollingList.STATUS.Alarm )
        {
        	// Chooses an alert command by comparing the wanted alarm status with the last stored
        	// device flags. Example: AlarmStatus 1 and stored Alert false gives Generation (0x30);
        	// AlarmStatus 0 with Alert or AlertStop still set gives Return (0x32).
        	byte AlertStatus = SET_ALERT_STATUS.None;
        	switch(mDriver.Polling.AlarmStatus) {
        		case 1:						// Alarm On
        			if ( mDriver.Status.Alert == false ) {
    					AlertStatus =  SET_ALERT_STATUS.Generation;
        			}
    				break;
        			
        		case 2:						// Alarm Off
        			if ( mDriver.Status.AlertStop == false ) {
    					AlertStatus = SET_ALERT_STATUS.Stop;
        			}
					break;
					
				default:
					if ( (mDriver.Status.Alert == true) || (mDriver.Status.AlertStop == true) ) {
    					AlertStatus =  SET_ALERT_STATUS.Return;
					}
        			break;        			
        	}  
        	
        	// If the command gets no reply the state stays Alarm and the same decision is retried
        	// on the next poll; if nothing is needed, polling simply resumes as Normal.
        	if ( AlertStatus != SET_ALERT_STATUS.None ) {
	            STATUS as = Send_SetAlertMode(AlertStatus);
	            if ( as != null ) {
	        		mDriver.Polling.SetStatus(PollingList.STATUS.Normal);
	        		UpdateVariables(as);
	        	}
        	}
        	else mDriver.Polling.SetStatus(PollingList.STATUS.Normal);
        }
        else {
        	// Any other state replaces the whole Driver, discarding stored flags, wallpad status
        	// and CardRegNo; the new PollingList restarts discovery at First and reloads the alarm
        	// status.
        	mDriver = new Driver();
        }
    }
    
    @Override
    protected String do_ctrEmm(final DeviceCtrSHMem ctrEmmPar) {
		String returnVal;
	    boolean deviceCtr = false;
	    byte re_WpadStatus = SET_WPAD_STATUS.Idle;
	    
    	DeviceLog("[do_ctrEmm] Start");
    	DeviceLog("cmd    : " + ctrEmmPar.cmd);
    	DeviceLog("StrArg : " + ctrEmmPar.StrArg);

		if ( (mDriver.Polling.Status == PollingList.STATUS.First)
		  || (mDriver.Polling.Status == PollingList.STATUS.FirstTimeOut) ) 
    	{
    		Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
    		returnVal = "FAIL;-110";
    		ctrEmmPar.retVal = returnVal;
    		return returnVal;
    	}

        // Only param[0] of the parsed values is read in this method.
        int valSize = 5;
		CtrDevFormat ctrFormat = GetCtrDevParamParsing(ctrEmmPar.StrArg, valSize); 
        if ( ctrFormat.ret != 0 ) {
        	Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrFormat.ret + ")");
    		returnVal = "FAIL;-2";
    		ctrEmmPar.retVal = returnVal;
    		return returnVal;
        }
        
        if ( ctrFormat.CmdStr != null ) 
        {
        	// Nonzero param[0] enters DoorCamUse from any other status; zero returns to Idle only
        	// from DoorCamUse, so it cannot end card registration. deviceCtr stays false when
        	// nothing changes, and SUCCESS is returned without contacting the device.
        	if ( ctrFormat.CmdStr.equals ("SetDoorCamUseOnOff")) 
        	{
                if ( ctrFormat.param[0] != 0 ) {
                	re_WpadStatus = mDriver.Polling.GetWpadStatus();        			
                	if ( re_WpadStatus != SET_WPAD_STATUS.DoorCamUse ) {
                		mDriver.Polling.SetWpadStatus(SET_WPAD_STATUS.DoorCamUse);
                		deviceCtr = true; 
                	}
                }
                else {
                	re_WpadStatus = mDriver.Polling.GetWpadStatus();
                	if ( re_WpadStatus == SET_WPAD_STATUS.DoorCamUse ) {
                		mDriver.Polling.SetWpadStatus(SET_WPAD_STATUS.Idle);
                		deviceCtr = true;  
                	}
                } 
                if ( deviceCtr ) {
		            // Sends the new status right away instead of waiting for the next poll. On no
		            // reply the local status is already changed, so the next poll still delivers
		            // it even though FAIL;-111 is returned.
		            STATUS gs = Send_GetStatus(mDriver.Polling.GetWpadStatus());
		            if ( gs != null ) {
		        		mDriver.Polling.SetStatus(PollingList.STATUS.Normal);
		        		UpdateVariables(gs);
		        		returnVal = "SUCCESS";
		        	}
		        	else returnVal = "FAIL;-111";		            
                }
                else returnVal = "SUCCESS";
        	}
        	else if ( ctrFormat.CmdStr.equals ("SetRegisterModeStart")) 
        	{
            	// Registration may start only from Idle, so an active door-cam session or an
            	// earlier registration blocks it.
            	re_WpadStatus = mDriver.Polling.GetWpadStatus();
            	if ( re_WpadStatus != SET_WPAD_STATUS.Idle ) {
            		Log.w(TAG, "[do_ctrEmm] SetRegisterModeStart - GetWpadStatus is No Idle ....");
            		returnVal = "FAIL;-110";
            	}
            	else {
					int rfCardCnt = DB_GetRfCardRegCount();

        			// A negative count comes from DB_GetRfCardRegCount's -1000 error value.
        			if ( rfCardCnt < 0 ) {
                		Log.w(TAG, "[do_ctrEmm] SetRegisterModeStart - DB_GetRfCardRegCount : Count - " + rfCardCnt);
        				returnVal = "FAIL;-110";    				
        			}
        			else if ( rfCardCnt >= 0x14) {
	                	Log.w(TAG, "[do_ctrEmm] SetRegisterModeStart - DB_GetRfCardRegCount Full !!! : Count - " + rfCardCnt);	                	
	            	    StatusChanged((byte)STATUS_REGMODE_FULL);

	            	    returnVal = "FAIL;-110"; 	
        			}
            		else {
                        // The device is told first and the local status is set only after a reply,
                        // so a failed send leaves the wallpad Idle.
                        STATUS gs = Send_GetStatus(SET_WPAD_STATUS.CardRegStatus);
        	            if ( gs != null )
        	            {
                    		mDriver.Polling.SetWpadStatus(SET_WPAD_STATUS.CardRegStatus);
                    		// The next card number is the current count plus one, ORed into the
                    		// start code 0x00. Example: 4 stored cards gives CardRegNo 5 and
                    		// StatusChanged(0x05); the highest value, 20 (0x14), fits in the low
                    		// five bits, clear of the 0x20 to 0xE0 result codes.
                    		mDriver.CardRegNo = (byte)(rfCardCnt+1);
	            	    	StatusChanged( (byte)(STATUS_REGMODE_START | mDriver.CardRegNo) );
	            	    	
	            	    	returnVal = "SUCCESS";
        	            }
        	            else returnVal = "FAIL;-111";
                	}
            	}
        	}
			else if ((ctrFormat.CmdStr.equals ("SetRegisterModeEnd"))) 
			{
            	re_WpadStatus = mDriver.Polling.GetWpadStatus();        	                	
            	if ( re_WpadStatus == SET_WPAD_STATUS.CardRegStatus ) {
            		// Idle is set locally before sending, so registration ends here even when the
            		// device does not answer and FAIL;-111 is returned.
            		mDriver.Polling.SetWpadStatus(SET_WPAD_STATUS.Idle);
                    STATUS gs = Send_GetStatus(mDriver.Polling.GetWpadStatus());
        	        if ( gs != null )
        	        {
            	    	returnVal = "SUCCESS";            	
        	        }
        	        else returnVal = "FAIL;-111";
            	}
            	else returnVal = "SUCCESS";            	
			}        	
        	else  {
        		returnVal = "UNKNOWNCMD";
        	}
        }
        else {
    		returnVal = "UNKNOWNCMD";
        }
        
        ctrEmmPar.retVal = returnVal;
        return returnVal;
    }

	@Override
	public String NoSinkCtrl(final String cmdline) 
	{		
		DeviceLog("[NoSinkCtrl] Start");

		if ( (mDriver.Polling.Status == PollingList.STATUS.First)
		  || (mDriver.Polling.Status == PollingList.STATUS.FirstTimeOut) ) 
    	{
    		Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
    		return "FAIL;-110";
    	}

        int valSize = 5;
		CtrDevFormat ctrFormat = GetCtrDevParamParsing(cmdline, valSize); 
        if ( ctrFormat.ret != 0 ) {
        	Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrFormat.ret + ")");
        	return "FAIL;-2";
        }
        
        if ( ctrFormat.CmdStr == null ) {
        	return "FAIL;-1";
        }
        
        if ( ctrFormat.CmdStr.equals ("GetWpadStatus")) {
           return (RefreshResult_GetWpadStatus());
        }
        
		return "FAIL;-1";
	}
    
    /**
     * Decoded 5-byte device reply: byte 0 is a flag byte (0x01 DoorBtn, 0x02 Outting, 0x04 Alert,
     * 0x08 AlertStop, 0x10 Mute, 0x80 Error) and bytes 1 to 4 are card data. Example: 0x05 sets
     * DoorBtn and Alert.
     */
    public class STATUS {
        public boolean  DoorBtn   = false;
        public boolean  Outting   = false;
        public boolean  Alert     = false;
        public boolean  AlertStop = false;
        public boolean  Mute      = false;
        public boolean  Error     = false;
        public byte     CardData[] = new byte[] { 0x00, 0x00, 0x00, 0x00 };

        public STATUS () {
        }
        
        /**
         * A bad array only logs a warning, so the object keeps all-false flags and zero card data.
         */
        public STATUS (byte [] nData) {
        	if ( set(nData) != true ) {
        		Log.w(TAG, "[STATUS(byte [] nData)] set Error");
        	}
        }
        
        /**
         * Requires exactly 5 bytes; on null or any other length it returns false without touching
         * the fields.
         */
        public boolean set(byte [] nData) {
            int nIndex = 0;
            
            if ( nData == null ) {
            	return false;
            }

            if ( nData.length != 5 ) {
            	return false;
            }

            if ( (nData[nIndex] & 0x01) != 0 ) { DoorBtn   = true; } else { DoorBtn = false; }
            if ( (nData[nIndex] & 0x02) != 0 ) { Outting   = true; } else { Outting = false; }
            if ( (nData[nIndex] & 0x04) != 0 ) { Alert     = true; } else { Alert   = false; }
            if ( (nData[nIndex] & 0x08) != 0 ) { AlertStop = true; } else { AlertStop = false; }
            if ( (nData[nIndex] & 0x10) != 0 ) { Mute      = true; } else { Mute      = false; }
            if ( (nData[nIndex] & 0x80) != 0 ) { Error     = true; } else { Error     = false; }
            nIndex++;
            
            for ( int i=0; i < 4; i++ ) {
            	CardData[i] = nData[nIndex++];
            }
            
            return true;
        }

        /**
         * Inverse of set for the same bit layout; bits 0x20 and 0x40 are never produced because
         * STATUS has no field for them.
         */
        public byte [] getBytes() {
        	byte [] retByte = new byte[5];
        	int i, j;
        	byte file = 0x00;
        	
        	if ( DoorBtn == true ) file |= 0x01;
        	if ( Outting == true ) file |= 0x02;
        	if ( Alert   == true ) file |= 0x04;
        	if ( AlertStop == true ) file |= 0x08;
        	if ( Mute      == true ) file |= 0x10;
        	if ( Error     == true ) file |= 0x80;        	
        	
        	i=0; retByte[i++] = file;        	
        	for ( j=0; j < 4; j++) { retByte[i++] = CardData[j]; }
        	
        	return retByte;
        }
        
        /**
         * Multi-line dump used with DeviceLog; card bytes are printed as two-digit hex.
         */
        public String ToDebugString(){
            String fileStr = new String();
            fileStr = "==========================\r\nSTATUS\r\n==========================\r\n";
            fileStr += "DoorBtn   : " + DoorBtn    + "\r\n";
            fileStr += "Outting   : " + Outting  + "\r\n";
            fileStr += "Alert     : " + Alert      + "\r\n";
            fileStr += "AlertStop : " + AlertStop  + "\r\n";
            fileStr += "Mute      : " + Mute       + "\r\n";
            fileStr += "Error     : " + Error      + "\r\n"; 
            fileStr += "\r\n"; 
            fileStr += "CardData  : " + String.format("[%02X] [%02X] [%02X] [%02X]",CardData[0], CardData[1], CardData[2], CardData[3])  + "\r\n"; 

            fileStr += "==========================\r\n";

            return fileStr;
        }        
    }

    /**
     * Command byte for each request; this class sends only GetStatus, SetFreeStatus and
     * SetAlertMode.
     */
    public static class CMDList
    {
        /*********************************************************************************
         * Request Format : Fixed Length 
         *  Device Addr, Command, 5 data bytes
         *********************************************************************************/
    	public static final class Req {
        	public static final byte GetStatus     = (byte)0x00;   
        	public static final byte SetFreeStatus = (byte)0x01;
        	public static final byte SetOuttingMode = (byte)0x02;
        	public static final byte SetAlertMode  = (byte)0x03;
        	public static final byte SetMuteMode   = (byte)0x04;
        }
    }

    /**
     * Values for data byte 0 of GetStatus and for the status returned by NoSinkCtrl.
     */
    public static class SET_WPAD_STATUS {
		public static byte Idle = (byte)0x00;
		public static byte CardRegStatus  = (byte)0x10;
		public static byte CardRegSuccess = (byte)0x11;
		public static byte CardRegFail    = (byte)0x12;
		public static byte OuttingSet     = (byte)0x20;
		public static byte DoorCamUse     = (byte)0x40;


	    /**
	     * Idle (0x00) is valid here, unlike SET_ALERT_STATUS where 0x00 means "send nothing".
	     */
	    public static boolean CheckRange(byte status) {
	    	if ( status == Idle ) {
	    		return true;
	    	}
	    	if ( status == CardRegStatus ) {
	    		return true;
	    	}
	    	if ( status == CardRegSuccess ) {
	    		return true;
	    	}
	    	if ( status == CardRegFail ) {
	    		return true;
	    	}
	    	if ( status == OuttingSet ) {
	    		return true;
	    	}
	    	if ( status == DoorCamUse ) {
	    		return true;
	    	}
	    	return false;
	    }
	    
	    /**
	     * Label for logging; any value not listed yields UnDefined.
	     */
	    public static String ToDebugString(byte status) {    	    
	        String fileStr = new String();
	        fileStr = fileStr.toUpperCase(); 

            if ( status == Idle ) {
            	fileStr = "Idle";
            }
            else if ( status == CardRegStatus ) {
            	fileStr = "CardRegStatusUp";
            }
            else if ( status == CardRegSuccess ) {
            	fileStr = "CardRegSuccess";
            }
            else if ( status == CardRegFail ) {
            	fileStr = "CardRegFail";
            }
            else if ( status == OuttingSet ) {
            	fileStr = "OuttingSet";
            }
            else if ( status == DoorCamUse ) {
            	fileStr = "DoorCamUse";
            }
            
            else { fileStr = "UnDefined"; }

	        return fileStr;
	    } 	  				
	}	
	
    /**
     * Alert commands for data byte 0 of SetAlertMode; None (0x00) is only an in-code marker for
     * "no command needed".
     */
    public static class SET_ALERT_STATUS {
		public static byte None       = (byte)0x00;
		public static byte Generation = (byte)0x30;  // 0x30 : Alert On
		public static byte Stop       = (byte)0x31;
		public static byte Return     = (byte)0x32;

	    /**
	     * None is deliberately absent, so Send_SetAlertMode refuses it without sending.
	     */
	    public static boolean CheckRange(byte status) {
	    	if ( status == Generation ) {
	    		return true;
	    	}
	    	if ( status == Stop ) {
	    		return true;
	    	}
	    	if ( status == Return ) {
	    		return true;
	    	}
	    	return false;
	    }	
		
	    /**
	     * Logging label; None and unknown values both yield UnDefined.
	     */
	    public static String ToDebugString(byte status) {    	    
	        String fileStr = new String();
	        fileStr = fileStr.toUpperCase(); 

            if ( status == Generation ) {
            	fileStr = "Generation";
            }
            else if ( status == Stop ) {
            	fileStr = "Stop";
            }
            else if ( status == Return ) {
            	fileStr = "Return";
            }
            
            else { fileStr = "UnDefined"; }

	        return fileStr;
	    } 			
	}

	/**
	 * Codes passed to StatusChanged during registration; START is ORed with the card number, the
	 * others stand alone.
	 */
	public static final byte STATUS_REGMODE_START = (byte)0x00;   
	public static final byte STATUS_REGMODE_KEY_COMPLETE  = (byte)0x20;  // 20 : Success
	public static final byte STATUS_REGMODE_KEY_ALREADY = (byte)0x40;
	public static final byte STATUS_REGMODE_ER_DBWRITE  = (byte)0x60;
	public static final byte STATUS_REGMODE_FULL  = (byte)0xE0;
	
	/**
	 * Discovery polls tolerated in First before FirstTimeOut; see do_ctr for the exact count.
	 */
	private final int MAX_SEARCH_COUNT = 3;
    /**
     * All mutable per-device state; do_ctr may replace it with a fresh instance.
     */
    private Driver mDriver = null;

    /**
     * ServiceMain.svcContext must already be set, since both the receiver registration and the
     * PollingList database read inside new Driver() use it.
     */
    public RfDoorCam_Controller()
    {
    	super.CommDataGeneration(1);
    	// The receiver field is assigned by its initializer before this constructor body runs, so
    	// it is non-null at registration.
    	mDriver = new Driver();

    	IntentFilter filter = new IntentFilter();
    	filter.addAction("WALLPAD_NOTIFY");
    	ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

    	super.setReadTimeOut(500L);
    }
    
    /**
     * Sends GetStatus with the wallpad status in byte 0 and zeros elsewhere. Out-of-range values
     * return null without sending; otherwise the outcome is reported to AddDoCount and the parsed
     * reply, or null, is returned.
     */
    private STATUS Send_GetStatus(byte status) {
        byte [] nData = { 0, 0, 0, 0, 0 };
        byte [] reData = null;
        STATUS  gs = null;
        
        DeviceLog("[Send_GetStatus]");
        
        if ( true != SET_WPAD_STATUS.CheckRange(status) )
        {
        	Log.w(TAG, "[Send_GetStatus] Param : setWpadStatus Out Of Range (setWpadStatus:" + ToByteString(status) + ")");
        	return null;
        }
        
        nData[0] = status;        
        reData = SendNRead_Fixed((byte) DEVICE_ADDRESS, CMDList.Req.GetStatus, nData);
        gs = ReplyParsing(reData);
        if ( gs == null ) {
        	DeviceLog("[Send_GetStatus] Reply is null");
        	AddDoCount(false);
        }
        else {
        	AddDoCount(true);
        }
        return gs;
    }
    
    /**
     * Compares each flag of the new reply with the stored status; any difference or any nonzero
     * card byte replaces the stored status with argStatus. Returns true only when that replacement
     * happens.
     */
    private boolean UpdateVariables(STATUS argStatus)
    {
    	boolean res = false;
    	boolean updateStatus = false;
    	
    	if ( argStatus == null ) {
    		return false;
    	}
    	
        // Acts on a DoorBtn change; only the false-to-true edge raises a door call.
        if ( argStatus.DoorBtn != mDriver.Status.DoorBtn ) {
        	updateStatus = true;
			if (argStatus.DoorBtn == true) {
				this.Sleep(100);
  				// The flag byte is echoed back via SetFreeStatus, retried once after another 100
  				// sleep if no reply comes; the door call broadcast below goes out whether or not
  				// either attempt succeeds.
  				STATUS as = Send_SetFreeStatus(argStatus);
  	  			if (as == null) {
	  				this.Sleep(100);
  	  				Send_SetFreeStatus(argStatus);	
	  			}

	  			Log.i(TAG, "============================================");
	  			Log.i(TAG, "                 DOOR CALL");                        				
				Log.i(TAG, "============================================");
				// Broadcasts key code 224 on EVENT_DEVICE_CONTROL through setSendEventBR.
				setSendEventBR(224);
			}
        }
        if ( (argStatus.Outting != mDriver.Status.Outting) ) {
        	updateStatus = true;
        }   	 
    	if ( argStatus.Alert != mDriver.Status.Alert ) {
    		updateStatus = true;
    		if ( argStatus.Alert ) {
    			Log.i(TAG, "[UpdateVariables] Set : Alert");
    		}
    	}
    	if ( argStatus.AlertStop != mDriver.Status.AlertStop ) {
    		updateStatus = true;  
    		if ( argStatus.AlertStop ) {
    			Log.i(TAG, "[UpdateVariables] Set : AlertStop");
    		}      		
    	}
    	if ( argStatus.Mute != mDriver.Status.Mute ) {
    		updateStatus = true;
    	}    	
    	if ( argStatus.Error != mDriver.Status.Error ) {
    		updateStatus = true; 
    		if ( argStatus.Error ) {
    			Log.i(TAG, "[UpdateVariables] Set : Error");
    		}         		
    	}    
    	
    	// AlarmStatus ...
    	boolean chk_reqAlarmSync = true;
    	// Checks whether the device's alert flags match the wanted alarm status: 1 expects Alert,
    	// 2 expects AlertStop, anything else expects both clear. Example: AlarmStatus 2 with
    	// AlertStop false switches to Alarm, so the next do_ctr sends Stop.
    	switch(mDriver.Polling.AlarmStatus) {
    		case 1:				// Alarm On
	        	if ( (argStatus.Alert == true) ) 
	        		chk_reqAlarmSync = false;
    			break;
    		
    		case 2:				// Alarm Off
	        	if ( (argStatus.AlertStop == true)  ) 
	        		chk_reqAlarmSync = false;
    			break;        			
        			
    		default:
    			if ( (argStatus.Alert == false) && (argStatus.AlertStop == false) )   		
    				chk_reqAlarmSync = false;
    			break;
    	}    	
    	if ( chk_reqAlarmSync == true ) {
        	Log.i(TAG, "AlarmSync !!! (AlarmStatus:" + mDriver.Polling.AlarmStatus + ")");
    		mDriver.Polling.SetStatus(PollingList.STATUS.Alarm);
    	} 
    	
        // Any nonzero card byte is treated as a card read; all zero means no card this poll.
        if ( (argStatus.CardData[0] != 0) || (argStatus.CardData[1] != 0)
    	  || (argStatus.CardData[2] != 0) || (argStatus.CardData[3] != 0) )
    	{
		    updateStatus = true; 
		    
    		Log.i(TAG, "**************************************");
    		Log.i(TAG, "Detection RfCard Data : " + ToByteString(argStatus.CardData));
        	// During registration a new card is stored and confirmed with CardRegSuccess and code
        	// 0x20, while a known card is reported with CardRegFail and 0x40. The local status
        	// stays CardRegStatus, so registration continues until SetRegisterModeEnd.
        	if ( mDriver.Polling.GetWpadStatus() == SET_WPAD_STATUS.CardRegStatus ) {
        		// CardRegStatus Mode
        		Log.i(TAG, "Mode    : CardReg");

        		boolean ret;
        		WallpadRFCardData rfCardData = new WallpadRFCardData(ServiceMain.svcContext);	        		
        		// The save runs only when the card is absent, and the database is closed before
        		// any further request is sent.
        		ret = rfCardData.isExist(argStatus.CardData);
        		Log.i(TAG, "isExist : " + ret);
        		if ( ret != true ) {
            		Log.i(TAG, "SetSaveRfCardData : " + rfCardData.SetSaveRfCardData(argStatus.CardData));            			
        		}
        		rfCardData.closeDB();

        		if ( ret != true ) {
	            	// Replies to these confirmation sends are not checked or passed to
	            	// UpdateVariables.
	            	Send_GetStatus(SET_WPAD_STATUS.CardRegSuccess);
	            	StatusChanged((byte)STATUS_REGMODE_KEY_COMPLETE);
	            	Log.i(TAG, "CardRegSuccess !!!!!!"); 
        		}
            	else {	            		
	            	Send_GetStatus(SET_WPAD_STATUS.CardRegFail);
	            	StatusChanged((byte)STATUS_REGMODE_KEY_ALREADY);
            		Log.i(TAG, "CardRegFail !!!!!!");
            	}        	        		        		        		
        	}
        	else {
        		// Outside registration only cards already in the database act; unknown cards are
        		// logged and ignored.
        		Log.i(TAG, "Mode : Normal");
        		boolean ret;
        		WallpadRFCardData rfCardData = new WallpadRFCardData(ServiceMain.svcContext);
        		ret = rfCardData.isExist(argStatus.CardData);	
        		rfCardData.closeDB();	        		
        		Log.i(TAG, "isExist : " + ret);
        		if ( ret ) {
        			int checkStatus = DB_GetAlarmStatus();

        			// Alarm status 3 or 6 sends notify kind 1061 and any other value sends 1060,
        			// with the log lines naming each kind.
        			if ( (checkStatus == 0x03) || (checkStatus == 0x06) ) {
                		Log.i(TAG, "SendNotifyKindBR(NOTIFY_DLOCK_FREE_OUTING)");
                        super.SendNotifyKindBR(1061);
        			}
        			else {
                		Log.i(TAG, "SendNotifyKindBR(NOTIFY_DLOCK_SET_OUTING)");        				
                        super.SendNotifyKindBR(1060);
        			}
                }   
        	}
    		Log.i(TAG, "**************************************");  
    		Log.i(TAG, " ");
        }                
        
        if ( updateStatus == true ) {
        	// The reply object itself becomes the stored status, so the next comparison and
        	// do_ctr's Alarm branch see these flags.
        	mDriver.Status = argStatus;
        	res = true;
        	DeviceLog("UpdateVariables !!!! *************************************** ");
        	DeviceLog(mDriver.Status.ToDebugString());
        }

        return res;
    }

    /**
     * Groups every piece of mutable device state so do_ctr can reset them all at once with a new
     * instance.
     */
    public class Driver  
    {
        private PollingList Polling = new PollingList();
        private STATUS      Status  = new STATUS();
        /**
         * Set to the card count plus one when registration starts and reported through
         * StatusChanged.
         */
        private byte        CardRegNo;
    }

    /**
     * Sends SetFreeStatus carrying the given status's flag byte; null input returns null without
     * sending, and the outcome is reported to AddDoCount like the other senders.
     */
    private STATUS Send_SetFreeStatus(STATUS freeStatus)
    {
        byte [] nData = { 0, 0, 0, 0, 0 };
        byte [] reData = null;
        STATUS  gs = null;
        
        DeviceLog("[Send_SetFreeStatus]");
        if ( freeStatus == null )
        {
        	Log.w(TAG, "[Send_SetFreeStatus] Param FreeStatus is null !!!");
        	return null;
        }
        
        // only the status byte is echoed back, card data stays zero
        nData[0] = freeStatus.getBytes()[0];
        
        reData = SendNRead_Fixed((byte) DEVICE_ADDRESS, CMDList.Req.SetFreeStatus, nData);
        gs = ReplyParsing(reData);
        if ( gs == null )
        {
        	DeviceLog("[Send_SetFreeStatus] Reply is null");
        	AddDoCount(false);
        }
        else
        {
        	AddDoCount(true);
        }

        return gs;
    }
    
    /**
     * Sends SetAlertMode with the command in byte 0; anything other than Generation, Stop or
     * Return is refused without sending.
     */
    private STATUS Send_SetAlertMode(byte setAlretStatus)
    {
        byte [] nData = { 0, 0, 0, 0, 0 };
        byte [] reData = null;
        STATUS  gs = null;
        
        DeviceLog("[Send_SetAlertMode] setOuttingMode : " + ToByteString(setAlretStatus));
        if ( true != SET_ALERT_STATUS.CheckRange(setAlretStatus) )
        {
        	Log.w(TAG, "[Send_SetAlertMode] Param : setAlretStatus Out Of Range (setAlretStatus:" + ToByteString(setAlretStatus) + ")");
        	return null;
        }
        
        nData[0] = setAlretStatus;        
        reData = SendNRead_Fixed((byte) DEVICE_ADDRESS, CMDList.Req.SetAlertMode, nData);
        gs = ReplyParsing(reData);
        if ( gs == null )
        {
        	DeviceLog("[Send_SetAlertMode] Reply is null");
        	AddDoCount(false);
        }
        else
        {
        	AddDoCount(true);
        }

        return gs;
    }  


    // fixed length reply : status byte + 4 card data bytes
    private STATUS ReplyParsing(byte[] data)
    {
    	// Rejects null, any length other than 5, and replies with bits 0x20 or 0x40 set, returning
    	// null so callers treat it as no reply. Example: status byte 0x21 is rejected, 0x81 is
    	// accepted with DoorBtn and Error set.
    	STATUS re = null;

        if ( data == null )
        {
        	DeviceLog("[ReplyParsing] Reply is null");
        	return null;
        }
        
        if ( data.length != 5 )
        {
        	Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + data.length);
        	return null;
        }
        
        if ( (data[0] & 0x60) != 0 ) {
        	Log.w(TAG, "[ReplyParsing] D1 : Status - Unused Bit Set !!! (data:" + ToByteString(data[0]) + ")");
        	return null;
        }

        re = new STATUS(data);

        return re;
    }
    
	/**
	 * Formats the wallpad status as a signed decimal byte, e.g. DoorCamUse (0x40) gives
	 * "SUCCESS;64;" and CardRegStatus (0x10) gives "SUCCESS;16;". If an exception is caught before
	 * the success string is built, the initial "FAIL;-100000" is returned.
	 */
	private String RefreshResult_GetWpadStatus() {
		String returnString;
		returnString = "FAIL;";
		returnString += -100000;
		
		DeviceLog("RefreshResult_GetWpadStatus call : ");

		if ((mDriver.Polling.Status == PollingList.STATUS.First)
				|| (mDriver.Polling.Status == PollingList.STATUS.FirstTimeOut)) {
			return "FAIL;-110";
		} else {
			try {
                if (mDriver == null)
                {
                    return "FAIL;-110";
                }
                else if (mDriver.Polling == null)
                {
                    return "FAIL;-110";
                }
				else
				{
					returnString = "SUCCESS;";
					returnString += mDriver.Polling.GetWpadStatus();
					returnString += ";";
				}
			} catch (RuntimeException e) {
				LogUtil.errorLogInfo("", TAG, e);
			} catch (Exception e) {
				Log.e(TAG, "[Exception Error] RefreshResult_GetWpadStatus");
				LogUtil.errorLogInfo("", TAG, e);
			}
		}

		DeviceLog("RefreshResult_GetWpadStatus return : " + returnString);
		return returnString;
	}  
	
	private static final String NOTIFY_ACTION_IN = "EVENT_DEVICE_CONTROL";
    /**
     * Broadcasts an ACTION_UP KeyEvent for keyCode plus a plain keycode extra on
     * EVENT_DEVICE_CONTROL; returns 0, or -100 if sending throws.
     */
    private int setSendEventBR(int keyCode) {
        int ret = 0;
        
        try {
            KeyEvent k = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            Intent i = new Intent(NOTIFY_ACTION_IN, null);
            i.putExtra(Intent.EXTRA_KEY_EVENT, k);
            i.putExtra("keycode", keyCode);
            ServiceMain.svcContext.sendBroadcast(i);            
        } 
        catch(RuntimeException e) {
            ret = -100;
            LogUtil.errorLogInfo( "", TAG, e );
        }
        catch(Exception e) {
            ret = -100;
            Log.e(TAG, "[setSendEventBR] - [Exception Error] code:" + keyCode);
            Log.e(TAG, "[setSendEventBR] - " + e.toString()); 
            LogUtil.errorLogInfo( "", TAG, e );
        }   
        return ret;
    }  
   
    /**
     * Handles WALLPAD_NOTIFY broadcasts; only kind 1049 is acted on, and other kinds, or a missing
     * KIND (read as 0), do nothing.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");
            if ( action.equals("WALLPAD_NOTIFY") )  {
                int kind;
                
                kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind );
                switch ( kind )
                {
                	case 1049:
                		// re-read the alarm status and resync the device if it changed
                		int NewlyAlarmStatus = DB_GetAlarmStatus(); 
                		
                		// Alarm is requested when the new status is 1 or 2, or when leaving 1 or
                		// 2, so do_ctr can send Return. Example: 1 to 0 requests Alarm; 0 to 3
                		// only stores the new value.
                		if ( mDriver.Polling.AlarmStatus != NewlyAlarmStatus ) {
 
	                        if ( NewlyAlarmStatus == 1 ) {
	                        	mDriver.Polling.SetStatus(PollingList.STATUS.Alarm);
	                        }
	                        else if ( NewlyAlarmStatus == 2 ) {
	                        	mDriver.Polling.SetStatus(PollingList.STATUS.Alarm);
	                        }
	                        else {
	                        	if ( (mDriver.Polling.AlarmStatus == 1) || (mDriver.Polling.AlarmStatus == 2) ){
	                        		// Alert or AlertStop
	                        		mDriver.Polling.SetStatus(PollingList.STATUS.Alarm);
	                        	}
	                        }	                           
                			mDriver.Polling.AlarmStatus = NewlyAlarmStatus;
                		}
                		break;
                		
               		default:
                		break;
                }
            }
        }
    };
	
	
    /**
     * Opens and closes the status database for each call; any exception is logged and 0 is
     * returned.
     */
    private int DB_GetAlarmStatus()
	{
		int NewlyAlarmStatus = 0;
		WallpadStatusData AlarmStatusList = null;
		try {
			AlarmStatusList = new WallpadStatusData(ServiceMain.svcContext);
			NewlyAlarmStatus = AlarmStatusList.GetAlarmStatus();	
		} 
		catch(RuntimeException e) {
			LogUtil.errorLogInfo( "", TAG, e );
		}
		catch(Exception e) {
		    Log.e(TAG, "[DB_GetAlarmStatus] Exception Error");
		    LogUtil.errorLogInfo( "", TAG, e );
		}
		finally {
			if ( AlarmStatusList != null ) {
				AlarmStatusList.closeDB();
			}
		}
		return NewlyAlarmStatus;		
	}
    
    /**
     * Returns the registered card count, or -1000 when the database access throws; the finally
     * block closes the database after the return value is computed.
     */
    private int DB_GetRfCardRegCount()
	{
    	WallpadRFCardData rfCardList = null;    	
		try {
			rfCardList = new WallpadRFCardData(ServiceMain.svcContext);
			int	count = rfCardList.getCount();	
			return count;
		} 
		catch(RuntimeException e) {
		    LogUtil.errorLogInfo( "", TAG, e );
		    return -1000;
		}
		catch(Exception e) {
		    Log.e(TAG, "[WpadRFCardData] - [Exception Error] ");
		    LogUtil.errorLogInfo( "", TAG, e );
		    return -1000;
		}
		finally {
			if ( rfCardList != null ) {
				rfCardList.closeDB();
			}
		}
	}	
    
}
