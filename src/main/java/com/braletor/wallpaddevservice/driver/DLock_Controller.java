/*
 * Talks to a door lock at device address 0x41 through SendNRead_Fixed and exposes its state to the
 * rest of the service. do_ctr runs a small polling state machine: it first requests device info
 * (command 0x09), then polls status (0x00) each cycle and merges every parsed reply through
 * UpdateVariables. UpdateVariables records smart-key entries, broadcasts outing changes and echoes
 * nonzero outing or fault bytes back with command 0x01. do_ctrEmm and NoSinkCtrl take text
 * commands and refuse them until polling has left its first state. Every request carries five data
 * bytes and expects a five-byte reply that starts with 0x80.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadAccessData;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadSmartKeyRegData;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class DLock_Controller extends DeviceManager{

	private static final String TAG = "DLock_Controller";
	
	/**
	 * Per-device state owned by this controller. do_ctr replaces the whole object when the polling
	 * state is unrecognised, and a fresh instance starts with UseSmartKey false and polling back
	 * at First.
	 */
	public class Driver
	{
		/**
		 * Read from the device settings database once, in the constructor. It gates both the
		 * open-standby timeout in do_ctr and the smart-key access logging in UpdateVariables.
		 */
		private boolean UseSmartKey = false;
		private INFO Info = new INFO();
		private STATUS Status = new STATUS();
		private PollingList Polling = new PollingList();
		
		private class PollingList
		{
    		/**
    		 * Polling states: while in First, do_ctr keeps requesting device info; in Normal it
    		 * polls status. do_ctrEmm and NoSinkCtrl compare against the raw values 0 and 1 to
    		 * reject commands early.
    		 */
    		private final class STATUS
    		{
    			public static final byte First = 0;
    			public static final byte FirstTimeOut = 1;	
    			public static final byte Normal = 2;	
    		}	
			public byte Status = STATUS.First;
			/**
			 * Number of failed info requests so far; MAX_SEARCH_COUNT bounds it.
			 */
			public int SearchTryCount = 0;
			
			/**
			 * Time in milliseconds when standby mode was confirmed on. Together with
			 * StandbyModeLimitTick it decides when do_ctr turns the mode off again.
			 */
			public long StandbyModeTick = 0;
			public long StandbyModeLimitTick = 0;			
		}	
	}
	
	public static class DOORSTATUS
	{
		/**
		 * Door state codes as they appear in the low nibble of the status byte. Send_SetOpenClose
		 * accepts only Close and Open as targets.
		 */
		public static byte Close = 0;
		public static byte Open = 1;
		public static byte Operation = 2;
		public static byte Open_LockingForce = 3;
		public static byte Close_LockingForce = 4;
		
		/**
		 * Accepts exactly the codes 0 to 4. ReplyParsing rejects a reply whose door nibble fails
		 * this check.
		 */
		public static boolean CheckRange(byte doorStatus)
		{
			if ( doorStatus == Close ) return true;
			if ( doorStatus == Open ) return true;
			if ( doorStatus == Operation ) return true;
			if ( doorStatus == Open_LockingForce ) return true;			
			if ( doorStatus == Close_LockingForce ) return true;	
			
			return false;
		}
		
		/**
		 * Falls back to "UnDefined" for any code outside the five.
		 */
		public static String ToDebugString(byte doorStatus)
		{
			String retStr = "UnDefined";
			
			if ( doorStatus == Close ) retStr = "Close";
			else if ( doorStatus == Open ) retStr = "Open";
			else if ( doorStatus == Operation ) retStr = "Operation";
			else if ( doorStatus == Open_LockingForce ) retStr = "Open_LockingForce";					
			else if ( doorStatus == Close_LockingForce ) retStr = "Close_LockingForce";					
			
			return retStr;
		}	
	}
	
	/**
	 * Command codes passed to SendNRead_Fixed. GetDeviceInfo and SetDeviceInfo share the value
	 * 0x09.
	 */
	public static class CMDList
	{
		//----------------------------------	
		//Command
		//----------------------------------		
		public static final class Req
		{
			public static final byte GetStatus = 0x00;
			public static final byte SetFreeStatus = 0x01;
			public static final byte SetOpenClose = 0x02;	
			
			public static final byte SetOpenStandByMode = 0x11;
			
			public static final byte GetDeviceInfo = 0x09;
			public static final byte SetDeviceInfo = 0x09;
		}
		//----------------------------------	
	}
	
	/**
	 * Decoded status reply, with every field filled by ReplyParsing; mDriver.Status keeps the last
	 * merged copy. For OpenStandByMode, do_ctrEmm treats 0 as unsupported, 1 as off and 2 as on.
	 */
	public static class STATUS
	{
		/**
		 * Starts as Operation, so the first valid reply with any other door state counts as a
		 * change in UpdateVariables.
		 */
		public byte DoorStatus = DOORSTATUS.Operation;
		public byte TouchStatus = 0;
		public byte OpenStandByMode = 0;
		public byte Outing = 0;
		public byte Fault = 0;		
		
		public String ToDebugString()
		{
			String str = "";
			
			str += "==========================\r\n";
			str += "STATUS\r\n";
			str += "==========================\r\n";
			str += "Status          : " + DOORSTATUS.ToDebugString(this.DoorStatus) + "\r\n";
			
			
			str += "TouchStatus     : " + String.format("0x%02X", this.TouchStatus) + "\r\n";
			str += "OpenStandByMode : " + String.format("0x%02X", this.OpenStandByMode) + "\r\n";
			str += "Outing : " + String.format("0x%02X", this.Outing) + "\r\n";
			str += "Fault           : " + String.format("0x%02X", this.Fault) + "\r\n";
			
			str += "==========================";
			
			return str;
		}	
	}	
	
	/**
	 * Decoded device-info reply from Send_GetDeviceInfo. These defaults stay in place when the
	 * info request never succeeds.
	 */
	public static class INFO
	{
		public byte Ver_Main = 0;
		public byte Ver_Sub = 0;
		public boolean SupportTouchDetection = false;
		public boolean SupportOpenStandByMode = false;
		
		public String ToDebugString()
		{
			String str = "";
			
			str += "==========================\r\n";
			str += "Info\r\n";
			str += "==========================\r\n";
			str += "ProtocolVer  : V" + this.Ver_Main + "." + this.Ver_Sub + "\r\n";
			str += "[Support]\r\n";
			str += "SupportTouchDetection  : " + this.SupportTouchDetection + "\r\n";
			str += "SupportOpenStandByMode : " + this.SupportOpenStandByMode + "\r\n";

			str += "==========================";
			
			return str;
		}	
	}

//##############################################################################################################	
	
	private final byte DEVICE_ADDRESS = (byte)0x41;
	/**
	 * Counts 0 to 3 do not exceed this limit. The fifth failed info request therefore sees 4 and
	 * ends the search.
	 */
	private final int MAX_SEARCH_COUNT = 3;
	
	/**
	 * Static, so GetDoorStatus can report the last door state without an instance. Only
	 * UpdateVariables writes it, and only when the state changes.
	 */
	private static byte  DoorStatus = DOORSTATUS.Operation;
	
	private Driver mDriver = null;
	
	public DLock_Controller()
	{
		super();
		super.CommDataGeneration(1);
		
		mDriver = new Driver();
		mDriver.UseSmartKey = DB_GetUseSmartKey();		
	}
	
	public static byte GetDoorStatus()
	{
		return DoorStatus;
	}
	
	/**
	 * Returns the fault byte from the last merged status reply, widened to int. It stays 0 until a
	 * reply reports one of the accepted nonzero codes.
	 */
	public int GetDoorlockFault()
	{
		return mDriver.Status.Fault;
	}
	
	@Override
	public void DeviceLog(String text)
	{
		// Verbose tracing goes through here so log_sw can silence it; warnings and info lines call
		// Log directly.
		if ( log_sw == false ) return;
		Log.d(TAG,  text);
	}
	
	@Override
	protected void do_boot()
	{

	}

	/**
	 * Called once per poll cycle. In First it tries the info request; in Normal it enforces the
	 * standby timeout and then polls status.
	 */
	@Override
	protected void do_ctr()
	{
		DeviceLog("Polling ");
		
		if ( mDriver.Polling.Status == Driver.PollingList.STATUS.First  )
		{
			INFO t_Info = Send_GetDeviceInfo();
			if ( t_Info != null )
			{
				mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
				mDriver.Info = t_Info;
				
				Log.i(TAG, mDriver.Info.ToDebugString());				
			}
			else
			{
				// the try count is compared before it is incremented
				if ( mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT )
				{
					// After five failures the state moves to Normal anyway and keeps the default
					// INFO, so status polling starts even though the info request never succeeded.
					mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;		
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
				}
			}
		}
		else if ( mDriver.Polling.Status == Driver.PollingList.STATUS.Normal )
		{
			// clear the open standby mode once its time limit has passed
			if ( mDriver.UseSmartKey == true && mDriver.Status.OpenStandByMode == 2 && (Math.abs(System.currentTimeMillis() - mDriver.Polling.StandbyModeTick) > mDriver.Polling.StandbyModeLimitTick )  )
			{
				// The reply here is only logged; the cached OpenStandByMode changes when the
				// status poll just below is merged. For example, TimeSec 5 gives a 7000 ms limit,
				// so the clear goes out on the first poll after 7 s. Math.abs keeps the elapsed
				// time positive if the clock moves backward.
				boolean bRet = (Send_SetOpenStandByMode(false, (byte)0) != null);
				Log.i(TAG, "OpenStandByMode TimeOut !!! Clear (Send_SetOpenStandByMode - bRet:"+bRet+")");				
			}

			// Merged with DoSetFreeStatus true, so door changes seen by polling reach
			// StatusChanged.
			STATUS t_Status = Send_GetStatus();
			if ( t_Status != null )
			{
				UpdateVariables(t_Status, true);
			}					
		}
		else
		{
			// Any polling value other than First or Normal discards the driver and starts over at
			// First.
			mDriver = new Driver();
		}
	}

	@Override
	protected String do_ctrEmm(DeviceCtrSHMem arg)
	{
		// Every path writes its result string to arg.retVal and also returns it. Failure codes:
		// -110 before polling is ready, -2 when parameter parsing fails, -111 when the device
		// gives no valid reply or an unexpected mode, -300 for out-of-range parameters, and -1010
		// when standby mode is unsupported.
		String retString;
		
		DeviceLog("[do_ctrEmm] Start");
		DeviceLog("cmd    : " + arg.cmd);
		DeviceLog("StrArg : " + arg.StrArg);
		
		if ( (mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1) )
		{
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			arg.retVal = "FAIL;-110";
			return "FAIL;-110";	//I don't know Device, Fail
		}
		
		CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(arg.StrArg, 5);
		if ( ctrDevFormat.ret != 0 )
		{
			retString = "FAIL;-2";
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:"+ctrDevFormat.ret+")");
			arg.retVal = retString;
			return retString;			
		}
		
		if ( ctrDevFormat.CmdStr == null )
		{
			retString = "FAIL; ctrDevFormat.CmdStr Error";
			arg.retVal = retString;
			return retString;			
		}

		//-------------------------------------------------------------		
		if ( ctrDevFormat.CmdStr.equals("Refresh") == true )
		{
			// Refresh queries the device but merges with DoSetFreeStatus false. A door change seen
			// here updates the cached state without calling StatusChanged, and the next poll then
			// sees no change to report.
			STATUS t_Status = Send_GetStatus();
			if ( t_Status == null )
			{
				retString = "FAIL;-111";
				arg.retVal = retString;
				return retString;				
			}
			else
			{			
				UpdateVariables(t_Status, false);	
				retString = RefreshResult();
                arg.retVal = retString;
				return retString;					
			}
		}	
		else if  ( ctrDevFormat.CmdStr.equals("SetDoorOpen") == true )
		{
			STATUS t_Status = Send_SetOpenClose(DOORSTATUS.Open);
			if ( t_Status == null )
			{
				retString = "FAIL;-111";
				arg.retVal = retString;
				return retString;				
			}
			else
			{
				UpdateVariables(t_Status, true);
				retString = "SUCCESS";
				arg.retVal = retString;
				return retString;				
			}
		}
		else if  ( ctrDevFormat.CmdStr.equals("SetDoorOpenStandbyMode") == true )
		{
			// Support is judged from the standby field of the last merged status, not from
			// Info.SupportOpenStandByMode. That field is written by UpdateVariables only when the
			// smart key is in use, so without it the field stays 0 and this command always fails
			// with -1010.
			if ( mDriver.Status.OpenStandByMode == 0 )
			{
				Log.w(TAG, "[do_ctrEmm -> SetDoorOpenStandbyMode] Not Support !!!");
				retString = "FAIL;-1010";
				arg.retVal = retString;
				return retString;				
			}

			// param[0] selects on (1) or off (0); param[1] is the hold time in seconds.
			byte OnOff = ctrDevFormat.param[0];
			byte TimeSec = ctrDevFormat.param[1];
			boolean Setting = false;
			
			if ( OnOff == (byte)0x01 )
			{
				Setting = true;
			}
			
			if ( OnOff != (byte)0x00 && OnOff != (byte)0x01 )
			{
				Log.w(TAG, "[do_ctrEmm -> SetDoorOpenStandbyMode] [OnOff] Out Of Range ("+OnOff+")");
				retString = "FAIL;-300";
				arg.retVal = retString;
				return retString;				
			}

			if ( Setting == false )
			{
				if ( TimeSec != (byte)0x00  )
				{
					Log.w(TAG, "[do_ctrEmm -> SetDoorOpenStandbyMode] [TimeSec] Out Of Range #1 ("+TimeSec+")");
					retString = "FAIL;-300";
					arg.retVal = retString;
					return retString;				
				}
			}
			else
			{
				//01s ~ 0Ah (1s ~ 10s)
				if ( TimeSec < (byte)0x01 || TimeSec > (byte)0x0A )
				{
					Log.w(TAG, "[do_ctrEmm -> SetDoorOpenStandbyMode][TimeSec] Out Of Range #2 ("+TimeSec+")");
					retString = "FAIL;-300";
					arg.retVal = retString;
					return retString;				
				}				
			}			
			
			// Send_SetOpenStandByMode repeats these range checks before sending.
			STATUS t_Status = Send_SetOpenStandByMode(Setting, TimeSec);
			if ( t_Status == null )
			{
				retString = "FAIL;-111";
				arg.retVal = retString;
				return retString;				
			}
			else
			{
				boolean bRet = true;
				
				if( Setting == true )
				{
					// Turning the mode on counts as success only when the lock reports mode 2. The
					// tick and limit start the timeout that do_ctr enforces; for example, TimeSec
					// 3 gives 5000 ms.
					if ( t_Status.OpenStandByMode == 2 )
					{
						mDriver.Polling.StandbyModeTick = System.currentTimeMillis();
						mDriver.Polling.StandbyModeLimitTick = ( (TimeSec+2) * 1000L );
						mDriver.Status.OpenStandByMode = t_Status.OpenStandByMode;
					}
					else
					{
						bRet = false;
					}
				}
				else
				{
					// Turning the mode off expects mode 1 back. Any other reported mode fails with
					// -111 and leaves the cached mode unchanged.
					if ( t_Status.OpenStandByMode == 1 )
					{
						mDriver.Status.OpenStandByMode = t_Status.OpenStandByMode;
					}
					else
					{
						bRet = false;
					}					
				}
				
				if( bRet == true )
				{				
					retString = "SUCCESS";
					arg.retVal = retString;
					return retString;				
				}
				else
				{
					Log.w(TAG, "[do_ctrEmm -> SetDoorOpenStandbyMode]Return Not Match (Setting:"+Setting+", OpenStandByMode:"+t_Status.OpenStandByMode+")");
					retString = "FAIL;-111";
					arg.retVal = retString;
					return retString;			
				}				
			}
		}			
		else
		{
			retString = "UNKNOWNCMD";
			arg.retVal = retString;
			return retString;
		}
	}
	
	@Override
	public String NoSinkCtrl(String strInput)
	{
		// Answers only Refresh, and does so from cached state without contacting the device. Any
		// other or missing command yields FAIL;-1, and there is no arg to fill.
		String retString;
		
		DeviceLog("[NoSinkCtrl] Start");
		
		if ( (mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1) )
		{
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return "FAIL;-110";	//I don't know Device, Fail
		}
		
		CtrDevFormat ctrDevFormat = GetCtrDevParamParsing(strInput, 5);
		if ( ctrDevFormat.ret != 0 )
		{
			retString = "FAIL;-2";
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+ctrDevFormat.ret+")");
			return retString;			
		}
		
		if ( ctrDevFormat.CmdStr == null )
		{
			return "FAIL;-1";			
		}

		//-------------------------------------------------------------		
		if ( ctrDevFormat.CmdStr.equals("Refresh") == true )
		{
			retString = RefreshResult();
			return retString;		
		}		

		return "FAIL;-1";
	}
	
	/**
	 * Formats the cached door and fault values as decimals, e.g. door Open with fault 0x41 gives
	 * "SUCCESS;1;65;". Before polling is ready it returns FAIL;-110; if formatting throws, the
	 * initial FAIL;-100000 is returned.
	 */
	private String RefreshResult()
	{
		String retString = "FAIL;-100000";
		DeviceLog("RefreshResult call : ");
		
		if ( (mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1) )
		{
			return "FAIL;-110";
		}		
		
		try
		{				
			if ( mDriver == null ) return "FAIL;-110";	//I don't know Device, Fail
			if ( mDriver.Status == null ) return "FAIL;-110";
			
			retString = "SUCCESS;" + (int)mDriver.Status.DoorStatus + ";" + (int)mDriver.Status.Fault + ";" ;
		}
		catch(RuntimeException re)
		{
			LogUtil.errorLogInfo("", TAG, re);
		}
		catch(Exception e)
		{
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		DeviceLog(" RefreshResult_Sample return : " + retString);
		return retString;
	}

	//##[CMD 0x00]############################################################################
	private STATUS Send_GetStatus()
	{
		// Sends command 0x00 with an all-zero payload. The outcome goes to AddDoCount, so each
		// exchange is counted as one success or one failure.
		DeviceLog("[Send_GetStatus] Start");
		
		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetStatus, new byte[]{0x00, 0x00,0x00,0x00,0x00});		
		
		STATUS t_params = ReplyParsing(Reply);
		if ( t_params == null )
		{
			DeviceLog("[Send_GetStatus] Reply is null");
			AddDoCount(false);

			return null;		
		}
		else
		{
			AddDoCount(true);
			return t_params;
		}
	}
	
	private STATUS ReplyParsing(byte[] Reply)
	{		
		// Validates a five-byte reply and decodes it. Returns null when the reply is missing, has
		// the wrong length, lacks the 0x80 header, or has any field outside its accepted values.
		// The while loop runs once and exists so each failed check can break to the final return
		// null.
		if ( Reply == null )
		{
			DeviceLog("[ReplyParsing] Reply is null");
			return null;
		}
		
		while (true)
		{
			if ( Reply.length != 5 )
			{
				Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Reply.length);
				return null;
			}
			
			//-----------------------------------------------------------
			int index = 0;
			byte D1 = Reply[index++];
			if ( D1 != (byte)0x80) { Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:"+String.format("0x%02X", D1)+")"); break; }
			
			STATUS params = new STATUS();
			
			byte D2 = Reply[index++ ];	
			
			// D2 packs three fields: bits 0-3 are the door state, bits 4-5 touch, and bits 6-7
			// standby mode. For D2 = 0x91 this gives door 1 (Open), touch 1 and mode 2. The masks
			// also remove the sign bits that >> spreads from a negative byte.
			params.DoorStatus = (byte)(D2 & (byte)0x0F);
			if ( DOORSTATUS.CheckRange(params.DoorStatus) == false )
			{
				Log.w(TAG, "[ReplyParsing] D2 : DoorStatus - Out Of Range !!! (DoorStatus:"+String.format("0x%02X", params.DoorStatus)+")");
				break;					
			}	
			
			params.TouchStatus = (byte)((D2 >> 4) & (byte)0x03);
			// A value of 3 in either two-bit field is rejected.
			if ( params.TouchStatus ==  (byte)0 || params.TouchStatus ==  (byte)1 || params.TouchStatus ==  (byte)2 )
			{
			}
			else
			{
				Log.w(TAG, "[ReplyParsing] D2 : TouchStatus - Out Of Range !!! (TouchStatus:"+String.format("0x%02X", params.TouchStatus)+")");
				break;							
			}	
			
			params.OpenStandByMode = (byte)((D2 >> 6) & (byte)0x03);
			if ( params.OpenStandByMode ==  (byte)0 || params.OpenStandByMode ==  (byte)1 || params.OpenStandByMode ==  (byte)2 )
			{
			}
			else
			{
				Log.w(TAG, "[ReplyParsing] D2 : OpenStandByMode - Out Of Range !!! (OpenStandByMode:"+String.format("0x%02X", params.OpenStandByMode)+")");
				break;							
			}				
			
			// The third byte is read only to advance the index; its value is not checked.
			byte D3 = Reply[index++];
			
			// Accepted outing codes are 0, 0x41 and 0x42. UpdateVariables broadcasts a different
			// notification for each nonzero code.
			params.Outing = Reply[index++];
			if ( params.Outing ==  (byte)0 || params.Outing ==  (byte)0x41 || params.Outing ==  (byte)0x42 )
			{
			}
			else
			{
				Log.w(TAG, "[ReplyParsing] D4 : Outing - Out Of Range !!! (Outing:"+String.format("0x%02X", params.Outing)+")");
				break;							
			}	
			
			// Fault codes 0x00 and 0x41 to 0x45 pass; any other value nulls params, so the method
			// returns null.
			params.Fault = Reply[index++];
			switch ( params.Fault )
			{
			case 0x00:
			case 0x41:
			case 0x42:
			case 0x43:
			case 0x44:
			case 0x45:
			break;
			default :
				Log.w(TAG, "[ReplyParsing] D5 : Fault - Out Of Range !!! (Fault:"+String.format("0x%02X", params.Fault)+")");
				params = null;									
			break;
			}	
			
			return params;
		}
		
		return null;
	}
	//########################################################################################
	
	//##[CMD 0x01]############################################################################
	private STATUS Send_SetFreeStatus(byte SetFreeStatusOut, byte SetFreeStatusFault)
	{
		// Sends command 0x01 with the outing and fault bytes in payload positions 4 and 5, after
		// checking they are codes ReplyParsing also accepts. Invalid input returns null without
		// sending or counting.
		DeviceLog("[Send_SetFreeStatus] Start (FreeOuting:"+ToByteString(SetFreeStatusOut)+", FreeFault:"+ToByteString(SetFreeStatusFault)+")");
		
		if ( SetFreeStatusOut != (byte)0x00 
		  && SetFreeStatusOut != (byte)0x41 
		  && SetFreeStatusOut != (byte)0x42 )
		{
			Log.w(TAG, "[Send_SetFreeStatus] Param : FreeOuting - Out Of Range !!! (FreeOuting:"+ToByteString(SetFreeStatusOut)+")");
			return null;							
		}			

		if ( SetFreeStatusFault != (byte)0x00 )
		{
			switch ( SetFreeStatusFault )
			{
			case 0x41:
			case 0x42:
			case 0x43:
			case 0x44:
			case 0x45:
				break;
			default :
				Log.w(TAG, "[Send_SetFreeStatus] Param : FreeFault - Out Of Range !!! (FreeFault:"+ToByteString(SetFreeStatusFault)+")");
				return null;							
			}
		}			

		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetFreeStatus, new byte[]{0x00, 0x00,0x00,SetFreeStatusOut,SetFreeStatusFault});		
		
		STATUS t_params = ReplyParsing(Reply);
		if ( t_params == null )
		{
			DeviceLog("[Send_GetStatus] Reply is null");
			AddDoCount(false);

			return null;		
		}
		else
		{
			AddDoCount(true);
			return t_params;
		}		
	}
	//########################################################################################
	
	//##[CMD 0x02]############################################################################
	private STATUS Send_SetOpenClose(byte DoorStatus)
	{
		// Only Close or Open can be requested. The target goes in the first payload byte, and the
		// parsed reply is the lock's status after the command.
		DeviceLog("[Send_SetOpenClose] Start (ChangeDoorStatus:"+ToByteString(DoorStatus)+")");
		
		if ( DoorStatus != DOORSTATUS.Close &&  DoorStatus != DOORSTATUS.Open )
		{
			Log.w(TAG, "[Send_SetOpenClose] Param : ChangeDoorStatus - Out Of Range !!! (ChangeDoorStatus:"+ToByteString(DoorStatus)+")");
			return null;							
		}
		
		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetOpenClose, new byte[]{DoorStatus, 0x00,0x00,0x00,0x00});	
		
		STATUS t_params = ReplyParsing(Reply);
		if ( t_params == null )
		{
			DeviceLog("[Send_SetOpenClose] Reply is null");
			AddDoCount(false);

			return null;		
		}
		else
		{
			AddDoCount(true);
			return t_params;
		}
	}
	//########################################################################################	
	
	//##[CMD 0x11]############################################################################
	private STATUS Send_SetOpenStandByMode(boolean Setting, byte TimeSec)
	{
		// Turning the mode on sends 0x01 and the time in the first two payload bytes. Turning it
		// off requires TimeSec 0 and sends all zeros, as do_ctr does when the hold time runs out.
		DeviceLog("[Send_SetOpenStandByMode] Start (Setting:"+Setting+", TimeSec:"+TimeSec+")");
		
		if ( Setting == true )
		{
			if ( TimeSec < (byte)0x01 || TimeSec > (byte)0x0A )
			{
				Log.w(TAG, "[Send_SetOpenStandByMode] Param : TimeSec - Out Of Range !!! (TimeSec:"+ToByteString(TimeSec)+")");
				return null;								
			}
		}
		else
		{
			if ( TimeSec != (byte)0x00 )
			{
				Log.w(TAG, "[Send_SetOpenStandByMode] Param : Setting No Set!!! TimeSec - Out Of Range !!! (TimeSec:"+TimeSec+")");
				return null;								
			}			
		}
		
		byte[] Reply = null;
		if ( Setting == true )
		{
			Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetOpenStandByMode, new byte[]{(byte)0x01,TimeSec,0x00,0x00,0x00});
		}
		else
		{
			Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetOpenStandByMode, new byte[]{0x00,0x00,0x00,0x00,0x00});
		}
		
		STATUS t_params = ReplyParsing(Reply);
		if ( t_params == null )
		{
			DeviceLog("[Send_SetOpenStandByMode] Reply is null");
			AddDoCount(false);

			return null;		
		}
		else
		{
			AddDoCount(true);
			return t_params;
		}
	}
	//########################################################################################
	
	//##[CMD 0x09]############################################################################
	private INFO Send_GetDeviceInfo()
	{
		// Sends command 0x09 and validates the reply inside a do-while(false) block so each failed
		// check can break out. bDoRetry stays true on any failure, and the method then returns
		// null.
		INFO retInfo = null;
		
		DeviceLog("[Send_GetDeviceInfo] Start");
		
		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetDeviceInfo, new byte[]{0x00, 0x00,0x00,0x00,0x00});
		
		boolean bDoRetry = true;
		
		do
		{
			if ( Reply == null )
			{
				DeviceLog("[Send_GetDeviceInfo] Reply is null");
				break;
			}
			
			//-----------------------------------------------------------
			int len = Reply.length;
			if ( Reply.length != 5 )
			{
				Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... (length:"+len+")");
				break;
			}
			
			//-----------------------------------------------------------
			byte D1 = Reply[0];
			byte D2 = Reply[1];
			byte D3 = Reply[2];
			byte D4 = Reply[3];
			byte D5 = Reply[4];
			
			if ( D1 != (byte)0x80)
			{
				Log.w(TAG, "[Send_GetDeviceInfo] D1 : fail ... (D1:"+String.format("0x%02X", D1)+")");
				break;
			}
			
			// Only the two low bits of the fourth byte may be set, and the fifth byte must be
			// zero.
			if ( (byte)(D4 & (byte)0xFC) != (byte)0x00)
			{
				Log.w(TAG, "[Send_GetDeviceInfo] D4 : Unused Bit Set !!!  (D4:"+String.format("0x%02X", D4)+")");
				break;
			}		
			
			if ( D5 != (byte)0x00)
			{
				Log.w(TAG, "[Send_GetDeviceInfo] D5 : Zero Not !!!  (D5:"+String.format("0x%02X", D5)+")");
				break;
			}	
			//----------------------------------------------------------			
			
			bDoRetry = false;
			
		}
		while(false);
		
		if ( bDoRetry == false )
		{
			AddDoCount(true);
			
			int index = 0;		
			byte D1 = Reply[index++];
			
			INFO params = new INFO();
			
			// Bytes 2 and 3 are the protocol version, so 0x01 and 0x02 print as V1.2. Bit 0 of
			// byte 4 flags touch detection and bit 1 open standby mode, so 0x03 sets both.
			params.Ver_Main = Reply[index++];
			params.Ver_Sub = Reply[index++];
			
			byte D4 = Reply[index++];		
			if ( (byte)(D4 & (byte)0x01) != (byte)0x00 )
			{
				params.SupportTouchDetection = true;
			}
			
			if ( (byte)(D4 & (byte)0x02) != (byte)0x00 )
			{
				params.SupportOpenStandByMode = true;
			}		
			
			retInfo = params;			
		}
		else
		{
			AddDoCount(false);	
		}	
		
		return retInfo;
	}
	//########################################################################################	

	private void UpdateVariables(STATUS t_Status, boolean DoSetFreeStatus)
	{
		// Merges a parsed status into mDriver.Status field by field. The smart-key check must run
		// before the standby mode and door state are overwritten, because it compares the previous
		// values with the new ones.
		if ( mDriver.Status == null ) return;
		if ( t_Status == null ) return;
		
		boolean OpenActionDetect = false;

		//SmartKey OpenStandByMode
		if ( mDriver.UseSmartKey == true )
		{
			if (mDriver.Status.OpenStandByMode == 2)	//on Mode
			{
				// A door going from Close to Operation while standby mode was on is recorded as a
				// smart-key access. The serial and key number come from SmartKeyRfDoor_Controller,
				// and each database helper is closed right after use.
				if (mDriver.Status.DoorStatus == DOORSTATUS.Close && t_Status.DoorStatus == DOORSTATUS.Operation)
				{
					Log.i(TAG, "*****************************");
					Log.i(TAG, "*     DLOCK_STANDBYOPEN     *");
					Log.i(TAG, "*****************************");

					WallpadAccessData t_objAccess = new WallpadAccessData(ServiceMain.svcContext);
					int readRet = t_objAccess.Insert("SMART_KEY", SmartKeyRfDoor_Controller.GetCheckSmartKeySn()); 
					t_objAccess.closeDB();
					Log.d(TAG, "WpadAccessData.Insert(SMART_KEY) - ret:"+readRet);
					
					WallpadSmartKeyRegData t_objKeyRegData = new WallpadSmartKeyRegData(ServiceMain.svcContext);
					byte SmartKeyNo = SmartKeyRfDoor_Controller.GetCheckSmartKeyNo();
					int RegRet = t_objKeyRegData.UpdateLastUseDate(SmartKeyNo);
					Log.d(TAG, "WpadAccessData.UpdateLastUseDate("+SmartKeyNo+") - ret:"+RegRet);
					t_objKeyRegData.closeDB();
				}								
			}		

			// Without the smart key, the cached standby mode changes only through do_ctrEmm's
			// standby command.
			if (mDriver.Status.OpenStandByMode != t_Status.OpenStandByMode)
			{
				mDriver.Status.OpenStandByMode = t_Status.OpenStandByMode;
			}
		}
	
		//[DoorStatus]
		if ( mDriver.Status.DoorStatus != t_Status.DoorStatus )
		{
			// The static copy read by GetDoorStatus is updated together with the instance field.
			mDriver.Status.DoorStatus = t_Status.DoorStatus;	
			DoorStatus = t_Status.DoorStatus;
			OpenActionDetect = true;		
		}
		//[Outing]
		if ( mDriver.Status.Outing != t_Status.Outing )
		{
			mDriver.Status.Outing = t_Status.Outing;	

			if ( mDriver.Status.Outing == (byte)0x41 )
			{
				//외출 -> 인가
				Log.i(TAG, "SendNotifyKindBR(NOTIFY_DLOCK_SET_OUTING)");
				super.SendNotifyKindBR(1060);
			}
			else if ( mDriver.Status.Outing == (byte)0x42 )
			{
				//외출 -> 해제
				Log.i(TAG, "SendNotifyKindBR(NOTIFY_DLOCK_FREE_OUTING)");
				super.SendNotifyKindBR(1061);
			}			

		}
		//[Fault]
		if ( mDriver.Status.Fault != t_Status.Fault )
		{
			mDriver.Status.Fault = t_Status.Fault;	
		}

		//[Send Free]
		if ( mDriver.Status.Outing != 0 || mDriver.Status.Fault != 0 )
		{
			Send_SetFreeStatus(mDriver.Status.Outing, mDriver.Status.Fault);		
		}			

		// StatusChanged fires only for a door change seen with DoSetFreeStatus true. do_ctr and
		// the SetDoorOpen command pass true; Refresh passes false.
		if ( OpenActionDetect == true && DoSetFreeStatus == true )
		{
			StatusChanged(mDriver.Status.DoorStatus);
			
			DeviceLog("UpdateVariables !!!! *************************************** " + ToByteString(mDriver.Status.DoorStatus));					
		}		
	}
	
	private boolean DB_GetUseSmartKey()
	{
		// Reads the door-camera settings and expects at least two entries. Returns true only when
		// the first entry is nonzero and the second is 53, 59 or 56.
		WallpadDeviceSet dev = new WallpadDeviceSet(ServiceMain.svcContext);
		int[] RFDoorCAM_Info = dev.Get_RFDoorCAM_Info();
		dev.closeDB(); 
		
		return ( RFDoorCAM_Info[0] != 0 
		      && (RFDoorCAM_Info[1] == 53 || RFDoorCAM_Info[1] == 59 || RFDoorCAM_Info[1] == 56)
		       ); 
	}		
}
