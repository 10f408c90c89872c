/*
 * Drives a door lock over a request/reply protocol and answers text commands with result strings
 * such as SUCCESS or FAIL;<code>. do_ctr is the polling step: it asks for device info until a
 * valid reply arrives, then keeps asking for status. Each Send_ method builds a fixed-length data
 * frame for one CMDList.Req index, sends it to DEVICE_ADDRESS through SendNRead_Variable and
 * reports the outcome to AddDoCount. Status replies pass through ReplyParsing and then
 * UpdateVariables, which compares them with the cached status, writes access-log rows, sends
 * broadcasts and may send a free-status command back to the lock. Shared state lives in mDriver
 * (capabilities, cached status, polling phase, standby timer) and in the static DoorStatus that
 * GetDoorStatus returns, and commands are refused with FAIL;-110 until polling reaches the Normal
 * phase.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Intent;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadAccessData;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadSmartKeyRegData;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class FP_DLock_Controller extends DeviceManager {

	private static final String TAG = "FP_DLock_Controller"; 
	
	/**
	 * Static, so GetDoorStatus can read it without an instance; it starts at Operation and only
	 * UpdateVariables changes it, when the reported door status changes.
	 */
	private static byte DoorStatus 	= DataClasses.FP_DoorLock.Device.DOORSTATUS.Operation;
	/**
	 * Address byte passed with every request frame, whatever the command.
	 */
	private final byte DEVICE_ADDRESS	= (byte) 0x48;
	private final int MAX_SEARCH_COUNT	= 3;
   	    
    public FP_DLock_Controller() {
    	// CommDataGeneration(1) runs before the Driver exists, and the smart-key setting is read
    	// from the database once here; later polls do not read it again.
    	super.CommDataGeneration(1);
    	
    	mDriver = new Driver();
    	mDriver.UseSmartKey = DB_GetUseSmartKey();
    } 
    
    
    /**
     * Data index bytes that select the command in SendNRead_Variable; each Send_ method uses one
     * of them.
     */
    public static class CMDList {
	    public static final class Req {
	    	public static final byte 
	    	GetStatus			= 0,
	        SetFreeStatus		= 1,
	        SetOpenClose		= 2,
	        SetForceOpenClose	= 3,
	        GetDeviceInfo		= 9,
	        SetOpenStandByMode	= 17;
	    }
    }
    
    public static byte GetDoorStatus(){
    	return DoorStatus;
    }
       
    
    @Override
    public void DeviceLog(String msg){
    		// Debug output depends on the inherited log_sw flag, while warnings and errors
    		// elsewhere call Log directly and are written regardless of it.
    		if(!log_sw) return;
			Log.d(TAG, msg);
	}
    
    
    /**
     * do_ctr replaces this object when the polling phase is invalid, which resets capabilities,
     * cached status and polling state together.
     */
    private Driver mDriver = null;    
    
    /**
     * Holds per-device state: Info keeps the capability flags from GetDeviceInfo, device keeps the
     * last accepted status, and Polling tracks the connection phase and the open-standby timer.
     */
    public class Driver {
    	
	    /**
	     * Controls whether do_ctr runs the standby timeout and whether UpdateVariables handles
	     * standby transitions; a new Driver starts at false until the constructor sets it.
	     */
	    private boolean UseSmartKey = false;
	    /**
	     * Replaced by the parsed reply once GetDeviceInfo succeeds; SetDoorOpenStandbyMode checks
	     * its OpenStandByMode flag.
	     */
	    private DataClasses.FP_DoorLock.Info Info = new DataClasses.FP_DoorLock.Info();
	    private DataClasses.FP_DoorLock.Device device = new DataClasses.FP_DoorLock.Device();
	    
	    private class PollingList {
	        
	    	/**
	    	 * First while the device is being searched for, FirstTimeOut after the search limit
	    	 * passes (info requests still go out on every poll), Normal once an info reply is
	    	 * accepted.
	    	 */
	    	private final class STATUS {
	    		public static final byte
		        First			= 0,
		        FirstTimeOut 	= 1,
		        Normal			= 2;
	        }
	    	
	    	public byte Status = STATUS.First;
	    	public int 	SearchTryCount = 0;
	    	
	    	
	    	/**
	    	 * Set only when the device confirms that standby is on; do_ctr measures elapsed time
	    	 * from it.
	    	 */
	    	public long	StandbyModeTick = 0;		// 함수 호출 당시 Tick
	    	/**
	    	 * Computed as (TimeSec + 2) * 1000, so 5 seconds gives 7000 ms.
	    	 */
	    	public long	StandbyModeLimitTick = 0;	// ms 단위
	    	
	    	
	    	/**
	    	 * The three valid cases fall through to the same break, so any valid phase is stored;
	    	 * any other value is logged and the phase stays as it was.
	    	 */
	    	public void SetStatus(  byte ChangeStatus){
	    		switch(ChangeStatus){
	    		case STATUS.First 		: Status = ChangeStatus;
	    		case STATUS.FirstTimeOut: Status = ChangeStatus;
	    		case STATUS.Normal 		: Status = ChangeStatus; 
	    		break;
	    		
	    		default : 
	    			Log.w(TAG, "[PollingList.SetStatus] Param - ChangeStatus Out Of Range !!!");
	    		}
	    		
	    	}
	    
	    
	    }
	    
	    private PollingList Polling = new PollingList();
	    
    	
    }; 
	
	
    
    @Override
    protected void do_boot(){
    }





	@Override
	protected void do_ctr() { 
		// 단말 상태 폴링
		DeviceLog("Polling ");
		
		// In both search phases the device is probed with GetDeviceInfo, and only a valid info
		// reply moves the phase forward.
		if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ){
	
			if(mDriver.Polling.Status == Driver.PollingList.STATUS.First){
				// The post-increment compares the old count. Calls with counts 0 to 3 pass; on the
				// fifth call in First the phase becomes FirstTimeOut and the device is removed
				// from the init checker, and that call still sends the info request below.
				if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT){
						mDriver.Polling.SetStatus( Driver.PollingList.STATUS.FirstTimeOut );
						
						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
						Log.i(TAG, "--------------------------------------------------");

						ServiceMain.deviceInitChecker.Remove(DeviceName);					
				}
			}											
			
			// Null covers no reply, a wrong length, a bad first byte or reserved bits set; the
			// phase then stays as it is and the next poll tries again.
			DataClasses.FP_DoorLock.Info buf = Send_GetDeviceInfo();
			if(buf != null){					
				mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
				
				ServiceMain.deviceInitChecker.Remove(DeviceName);

				// Capabilities are kept for later commands; for example, SetDoorOpenStandbyMode
				// reads Info.OpenStandByMode.
				mDriver.Info = buf;
				Log.i(TAG, mDriver.Info.ToDebugString());
			}
		}else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal){
			
				// The timer runs only while the cached status says standby is on. Math.abs keeps
				// the elapsed time positive if the clock moves backwards. With TimeSec 5, the off
				// command is sent once more than 7000 ms have passed since standby was confirmed.
				if(mDriver.UseSmartKey && (mDriver.device.status.OpenStandByMode == DataClasses.FP_DoorLock.Device.OPEN_STANDBY_MODE.Standby_On) ){
					// 비교시간차이는 millisecond 단위이다...
					long compare = Math.abs(System.currentTimeMillis() - mDriver.Polling.StandbyModeTick);
					if(compare > mDriver.Polling.StandbyModeLimitTick){		
						// The off request is sent inside the log string and its reply is only
						// printed as true or false; the cached mode follows later status polls
						// through UpdateVariables, since UseSmartKey is true here.
						Log.i(TAG, "OpenStandByMode TimeOut !!! Clear " +
								"(Send_SetOpenStandByMode - bRet:"+ (Send_SetOpenStandByMode(false, (byte)0)!=null) +")");
					}
				}

				// 상태 Polling 
				DataClasses.FP_DoorLock.Device buf = Send_GetStatus();
				if(buf != null){
					UpdateVariables(buf, true);
				}


		}
		else{	//	mDriver.Polling.Status == 잘못된 Status 값
			// Any unknown phase value rebuilds the Driver, so the search restarts from First with
			// a try count of zero.
			mDriver = new Driver();	// 초기화 한번 하자.
		}
	}
 


	@Override
	public String NoSinkCtrl(String cmd_param) {
		 
		String CMD 	= "NoSinkCtrl";
		String ret;
		DeviceLog("["+CMD+"] Start");
				
		//Initialize Check 
		if(     (mDriver.Polling.Status == Driver.PollingList.STATUS.First) 
			||  (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
		{
			Log.w(TAG, "["+CMD+"] - Not Yet !!!");
			return "FAIL;-110";
		}
				
		// Parses the argument string expecting 5 params; any nonzero ret rejects the request
		// before the command name is checked.
		CtrDevFormat CDevF = GetCtrDevParamParsing(cmd_param, 5);
		if(CDevF.ret != 0){
			Log.w(TAG, "["+CMD+"] GetCtrDevParamParsing Error (ret:"+CDevF.ret+")");
			return "FAIL;-2";	
		}
		
		if( CDevF.CmdStr != null && CDevF.CmdStr.equals("Refresh")){	
				return RefreshResult();
		}						
		else{
			ret =  "FAIL;-1";
		}			
		return ret;	
	}




@Override
protected String do_ctrEmm(DeviceCtrSHMem Param) {
		String CMD 		= "do_ctrEmm";
		boolean bMatch;
		
		DeviceLog("["+CMD+"] Start");
		DeviceLog("cmd    : "+Param.cmd	 );
		DeviceLog("StrArg : "+Param.StrArg	 );
		
		//Initialize Check 
		if(     (mDriver.Polling.Status == Driver.PollingList.STATUS.First) 
			||  (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
		{
			Log.w(TAG, "["+CMD+"] - Not Yet !!!");
			Param.retVal = "FAIL;-110";
			return "FAIL;-110";
		}
		
		CtrDevFormat CDevF = GetCtrDevParamParsing(Param.StrArg, 5);
		if(CDevF.ret != 0){
			Log.w(TAG, "["+CMD+"] GetCtrDevParamParsing Error (ret:"+CDevF.ret+")");
			Param.retVal = "FAIL;-2";
			return "FAIL;-2";	
		}
		
		// Unlike NoSinkCtrl, Refresh here queries the device and passes bBR false, so the cache is
		// updated without StatusChanged; FAIL;-111 means no valid reply.
		if( CDevF.CmdStr!= null && CDevF.CmdStr.equals("Refresh")){	
				DataClasses.FP_DoorLock.Device device = Send_GetStatus();
				if(device != null){ 
					UpdateVariables(device, false);
					Param.retVal =  RefreshResult();
					return Param.retVal;
				}else{
					Param.retVal = "FAIL;-111";
					return "FAIL;-111";
				} 
		}		
		else if( CDevF.CmdStr!= null && CDevF.CmdStr.equals("SetDoorOpen")){

			// Only an open request is sent from here, and the reply status goes through
			// UpdateVariables with broadcasts enabled.
			DataClasses.FP_DoorLock.Device device = Send_SetOpenClose(DataClasses.FP_DoorLock.Device.DOORSTATUS.Open);
			if(device != null){ 
				UpdateVariables(device, true);
				Param.retVal = "SUCCESS";
				return "SUCCESS";
			}else{
				Param.retVal = "FAIL;-111";
				return "FAIL;-111";
			} 
		}
		else if( (CDevF.CmdStr!= null) && (CDevF.CmdStr.equals("SetDoorOpenStandbyMode")) ){
			// Refused when the last accepted info reply did not report standby support.
			if(!mDriver.Info.OpenStandByMode){
				Log.w(TAG, "["+CMD+" -> SetDoorOpenStandbyMode] Not Support !!!");
				Param.retVal = "FAIL;-1010";
				return "FAIL;-1010";
			}
			// Only the first two parsed params are read: the on/off flag and the seconds.
			byte 	OnOff 	= (byte)CDevF.param[0];
			int 	TimeSec = CDevF.param[1];
			boolean ChangeOnOff = (OnOff == 0x01);		
			
			// Accepted pairs are flag 0 with 0 seconds, or flag 1 with 1 to 10 seconds; for
			// example, flag 1 with 12 seconds returns FAIL;-300 before anything is sent.
			if( (OnOff != 0x00) && (OnOff != 0x01) ){
				Log.w(TAG, "["+CMD+" -> SetDoorOpenStandbyMode] [OnOff] Out Of Range ("+OnOff+")");
				Param.retVal = "FAIL;-300";
				return "FAIL;-300";
			}
			if(!ChangeOnOff){	// 설정 No Set 
				if(TimeSec != 0){
					Log.w(TAG, "["+CMD+" -> SetDoorOpenStandbyMode] [TimeSec] Out Of Range #1 ("+TimeSec+")");
					Param.retVal = "FAIL;-300";
					return "FAIL;-300";
				}
			}
			else{				// 설정 Set	
				if( (TimeSec < 1) || (TimeSec > 10) ){
					Log.w(TAG, "["+CMD+" -> SetDoorOpenStandbyMode][TimeSec] Out Of Range #2 ("+TimeSec+")");
					Param.retVal = "FAIL;-300";
					return "FAIL;-300";
				}
			}

			// Send_SetOpenStandByMode repeats these range checks before it builds the frame.
			DataClasses.FP_DoorLock.Device device = Send_SetOpenStandByMode(ChangeOnOff, (byte)TimeSec);
			if(device == null){ 
				Param.retVal = "FAIL;-111";
				return "FAIL;-111";
			}  
			else{ 
				// Success requires the reply's standby field to match the request; a reply in the
				// other mode gives FAIL;-111 even though a valid frame came back.
				bMatch = false;
				if(ChangeOnOff){
					if(device.status.OpenStandByMode == DataClasses.FP_DoorLock.Device.OPEN_STANDBY_MODE.Standby_On){
						// The timer starts only on a confirmed on, and the cached mode is set here
						// so do_ctr begins checking the timeout on its next call.
						mDriver.Polling.StandbyModeTick = System.currentTimeMillis();
						mDriver.Polling.StandbyModeLimitTick = (TimeSec+2) * 1000L; //보통으로 2초 정도 추가해봄
						mDriver.device.status.OpenStandByMode = device.status.OpenStandByMode;
						bMatch = true;
					} 
				}
				else{
					// On a confirmed off only the cached mode changes; the timer values stay as
					// they are and are not read while standby is off.
					if(device.status.OpenStandByMode == DataClasses.FP_DoorLock.Device.OPEN_STANDBY_MODE.Standby_Off){
						mDriver.device.status.OpenStandByMode = device.status.OpenStandByMode;	
						bMatch = true;
					} 
				}
				if(bMatch){
					Param.retVal = "SUCCESS";
					return "SUCCESS";
				}
				else{
					Log.w(TAG, "["+CMD+" -> SetDoorOpenStandbyMode]"
							+"Return Not Match (Setting:"+ChangeOnOff
							+", OpenStandByMode:"+device.status.OpenStandByMode+")"
							);
					Param.retVal = "FAIL;-111";
					return "FAIL;-111";
				}
			}
		}
		else{
			Param.retVal = "UNKNOWNCMD";
			return "UNKNOWNCMD";	
		}			
	}



			
	/**
	 * Builds SUCCESS;<doorstatus>;<NotiNFault>; from the cached status, printing bytes as signed
	 * decimals; for example, doorstatus 1 and NotiNFault 0x41 give SUCCESS;1;65;.
	 */
	private String RefreshResult(){
		String 	CMD 	= "";
		// Returned as is if an exception is caught while the string is built.
		String ret 	= "FAIL;-100000"; 
		DeviceLog(CMD + "RefreshResult call : ");  
		 
		if(     (mDriver.Polling.Status == Driver.PollingList.STATUS.First) 
			||  (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
		{	// 1.초기 장치 연결 시간 
			// 2.초기 오류 기타
			return "FAIL;-110";
		}
		try{        
			if(mDriver == null) 			return "FAIL;-110";
			if(mDriver.device == null) 		return "FAIL;-110";

			ret =	"SUCCESS;"
					+mDriver.device.status.doorstatus 	+ ";"
					+mDriver.device.status.NotiNFault 	+ ";";
					
		}catch(RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG,"[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		DeviceLog(CMD + " RefreshResult_Sample return : " + ret);
		return ret;
	
	}
	

	
		// 상태 전송
		private DataClasses.FP_DoorLock.Device 	Send_GetStatus(){
			
			{
				String Prefix = "[Send_GetStatus] ";
				DeviceLog(Prefix + "Start");
			}
			// Six zero data bytes; the data index alone selects the status request.
			byte  Address 	= DEVICE_ADDRESS;  
			byte  DataIndex = CMDList.Req.GetStatus;
			byte  Data[] 	= new byte[]{	0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			 

			// The reply must also pass ReplyParsing, and a reply that fails it counts as a failure
			// for AddDoCount, the same as no reply.
			byte[] Reply = SendNRead_Variable(Address, DataIndex, Data);	// 전송 및 Reply
			DataClasses.FP_DoorLock.Device ret = ReplyParsing(Reply);	
			 
			
			if(ret == null){
				DeviceLog("[Send_GetStatus] Reply is null");
				AddDoCount(false);
				return null;
			}
			
			AddDoCount(true);
			return ret;
			
		}
	

		
		// 상태 변경
		private DataClasses.FP_DoorLock.Device 	Send_SetFreeStatus(
				byte DoorStatus_, 
				byte EnterInfo_, 
				byte Outing_, 
				byte NotiNFault_
				){
			{
				String Prefix = "[Send_SetFreeStatus] ";
				DeviceLog(Prefix + "Start ("
						+ "CloseFault:"+ToByteString(DoorStatus_)
						+ ", EnterLimit:"+ToByteString(EnterInfo_)
						+ "), FreeOuting:"	+ToByteString(Outing_)
						+ "), FreeFault:"	+ToByteString(NotiNFault_)
						+ ")");
			}
			byte  Address 	= DEVICE_ADDRESS;  
			byte  DataIndex = CMDList.Req.SetFreeStatus;
			// Each field starts at zero and takes the caller's value only when it is one of the
			// abnormal values, so a normal door status or entry value is sent as 0x00.
			byte DoorStatus = 0x00;
			byte EnterInfo 	= 0x00;
			byte Outing		= 0x00;
			byte NotiNFault = 0x00;
			byte Data[];
			
			if(DoorStatus_ == DataClasses.FP_DoorLock.Device.DOORSTATUS.Close_Fault)
				DoorStatus = DataClasses.FP_DoorLock.Device.DOORSTATUS.Close_Fault;
			
			if(EnterInfo_ == DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_PwdCard_Over5)
				EnterInfo = DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_PwdCard_Over5;
			else
			if(EnterInfo_ == DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_Fp_Over10)
				EnterInfo = DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_Fp_Over10;
			
			// Outing and fault values pass through only when they are in the accepted sets (outing
			// 0x00, 0x41 or 0x42; fault 0x00 or 0x41 to 0x45); otherwise null is returned without
			// sending or counting.
			if(	
				  (Outing_ != 0x00)
					&& 
				  (Outing_ != 0x41) 
					&&	
				  (Outing_ != 0x42) 
			){
				Log.w(TAG, "[Send_SetFreeStatus] Param : FreeOuting - Out Of Range !!!"
						+" (FreeOuting:"+ToByteString(Outing_)+")"
						);
				return null;
			}
			 
			// FreeOuting은 설정값을 그대로 사용한다
			Outing = Outing_;
						
			
			if(	
						(NotiNFault_ != 0x00)
							&& 
						(NotiNFault_ != 0x41) 
							&& 
						(NotiNFault_ != 0x42) 
							&& 
						(NotiNFault_ != 0x43) 
							&& 
						(NotiNFault_ != 0x44)
							&& 
						(NotiNFault_ != 0x45) 
			){	
					Log.w(TAG, "[Send_SetFreeStatus] Param : FreeFault - Out Of Range !!!"
						+" (FreeFault:"+ToByteString(NotiNFault_)+")"
			);
			return null;	
			}

			NotiNFault = NotiNFault_;
			
			// Frame layout: bytes 0 and 3 are zero, then door status, entry info, outing and
			// fault; for example, Close_Fault with outing 0x41 gives {0, Close_Fault, 0, 0, 0x41,
			// 0}.
			Data = new byte[]{ 0x00, DoorStatus, EnterInfo, 0x00, Outing, NotiNFault };
			
			byte[] Reply = SendNRead_Variable(Address, DataIndex, Data);	// 전송 및 Reply
			DataClasses.FP_DoorLock.Device ret = ReplyParsing(Reply);
	
			
			if(ret == null){
				DeviceLog("[Send_GetStatus] Reply is null");
				AddDoCount(false);
				return null;
			}
			
			AddDoCount(true);
			return ret;
			
		}



		
		// 상태 변경
		private DataClasses.FP_DoorLock.Device 	Send_SetOpenClose(
				byte DoorStatus_
				){
			{
				String Prefix = "[Send_SetOpenClose] ";
				DeviceLog(Prefix + "Start"
						+ " (ChangeDoorStatus:"+ToByteString(DoorStatus_)+")"
						);
			}
			byte  Address 	= DEVICE_ADDRESS;  
			byte  DataIndex = CMDList.Req.SetOpenClose;
			byte DoorStatus = 0x00;
			
			byte Data[];
			
			// Only Close or Open is accepted; any other value returns null without sending.
			if( 	(DoorStatus_ != DataClasses.FP_DoorLock.Device.DOORSTATUS.Close)
				&&	(DoorStatus_ != DataClasses.FP_DoorLock.Device.DOORSTATUS.Open)	)
			{
			Log.w(TAG, "[Send_SetOpenClose] Param : ChangeDoorStatus - Out Of Range !!!"
					+" (ChangeDoorStatus:"+ToByteString(DoorStatus_)+")"
					 );
			return null;
			
			}


			DoorStatus = DoorStatus_;
			// The door status goes in the first byte and the rest are zero.
			Data = new byte[] {	
								DoorStatus, 0x00, 0x00, 0x00, 0x00, 0x00
								};
			
			// 전송
			byte[] Reply = SendNRead_Variable(Address, DataIndex, Data);
			
			// Reply Parsing
			DataClasses.FP_DoorLock.Device  ret = ReplyParsing(Reply);
			if(ret == null){
				DeviceLog("[Send_SetOpenClose] Reply is null");
				AddDoCount(false);
				return null;
			}
			
			AddDoCount(true);
			return ret;
			
		}

		

		
		// OpenStandByMode 설정
		private DataClasses.FP_DoorLock.Device 	Send_SetOpenStandByMode(
				boolean Setting, 
				byte	TimeSec
				
				){
			{
				String Prefix = "[Send_SetOpenStandByMode] ";
				DeviceLog(Prefix + "Start ("
						+ "Setting:"		+Setting
						+ ", TimeSec:"		+TimeSec
						+")");
			}
			byte  Address 	= DEVICE_ADDRESS;  
			byte  DataIndex = CMDList.Req.SetOpenStandByMode;
			
			byte  Data[];
			// Off sends all zeros and requires TimeSec 0; on sends 0x01 followed by the seconds,
			// so 5 seconds gives {0x01, 0x05, 0, 0, 0, 0}.
			if( Setting == false){				
					
					if(TimeSec != 0){ 
						Log.w(TAG, "[Send_SetOpenStandByMode] Param : Setting No Set!!! TimeSec - Out Of Range !!!"
								+" (TimeSec:"+TimeSec+")");
						return null;
					}			
				Data = new byte[]{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };	
			}
			else{
				if( (TimeSec < 1) || (TimeSec > 10) ){
				Log.w(TAG, "[Send_SetOpenStandByMode] Param : TimeSec - Out Of Range !!!"
						+" (TimeSec:"+ToByteString(TimeSec)+")"
						);
			
					return null;
				}
				Data = new byte[]{  0x01, TimeSec, 0x00, 0x00, 0x00, 0x00 };		
			}
			
			// 전송
			byte[] Reply = SendNRead_Variable(Address, DataIndex, Data);
			
			// Reply Parsing
			DataClasses.FP_DoorLock.Device  ret = ReplyParsing(Reply);
			if(ret == null){
				DeviceLog("[Send_SetOpenStandByMode] Reply is null");
				AddDoCount(false);
				return null;
			}
			
			AddDoCount(true);
			return ret;
			
		}



		
		// Reply Parsing
		private DataClasses.FP_DoorLock.Device ReplyParsing(byte[] Reply){
			
			// A valid status reply is exactly six bytes with 0x80 first; every failed check
			// returns null, so callers treat it like no reply.
			if(Reply == null){
				DeviceLog("[ReplyParsing] Reply is null");
				return null;
			}
			if(Reply.length != 6){
				Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Reply.length );
				return null;
			}			
			if(Reply[0] != (byte)0x80){
			Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:"+String.format("0x%02X", Reply[0])+")");	
			return null;
			}

			DataClasses.FP_DoorLock.Device ret = new DataClasses.FP_DoorLock.Device();
			//D2					
			ret.status.doorstatus = (byte)(Reply[1] & 0x0F);
			if( ! DataClasses.FP_DoorLock.Device.DOORSTATUS.CheckRange(ret.status.doorstatus) ){
				Log.w(TAG, "[ReplyParsing] D2 : DoorStatus - Out Of Range !!!" + " (doorstatus:"+String.format("0x%02X", ret.status.doorstatus)+")");
				return null;
			}

			ret.status.TouchStatus = (byte)((Reply[1] >> 4) & 0x03);
			if(	 (ret.status.TouchStatus != 0x00)
				&&(ret.status.TouchStatus != 0x01)
				&&(ret.status.TouchStatus != 0x02) ){
				Log.w(TAG, "[ReplyParsing] D2 : TouchStatus - Out Of Range !!!" + " (TouchStatus:"+String.format("0x%02X", ret.status.TouchStatus)+")");
				return null;
			}
			

			ret.status.OpenStandByMode = (byte)((Reply[1] >> 6) & 0x03);
			if(	 (ret.status.OpenStandByMode != 0x00)
				&&(ret.status.OpenStandByMode != 0x01) 
				&&(ret.status.OpenStandByMode != 0x02) ){
				Log.w(TAG, "[ReplyParsing] D2 : OpenStandByMode - Out Of Range !!!" + " (OpenStandByMode:"+String.format("0x%02X", ret.status.OpenStandByMode)+")");
				return null;
			}
			

			//D3		
			ret.status.EnterInfo 	= Reply[2];
			if( ! DataClasses.FP_DoorLock.Device.ENTER_INFO.CheckRange(ret.status.EnterInfo) ){
				Log.w(TAG, "[ReplyParsing] D3 : EnterInfo - Out Of Range !!!" + " (EnterInfo:"+String.format("0x%02X", ret.status.EnterInfo)+")");
				return null;
			}
			
			

			//D4
			ret.status.EnterID 		= Reply[3];
			
			// An entry ID outside 1 to 255 is only logged; the reply is still accepted.
			if(	(getInt(ret.status.EnterID) < 1) 
				|| (getInt(ret.status.EnterID) > 255)){
				Log.w(TAG, "[ReplyParsing] D4 : EnterID - Out Of Range !!!" + " (EnterID:"+String.format("0x%02X", ret.status.EnterInfo)+")");
			}

			//D5
			ret.status.Outing 		= Reply[4];
			
			// These are the same sets Send_SetFreeStatus accepts, so it never rejects outing or
			// fault values taken from a parsed reply.
			if( (ret.status.Outing != 0x00)
				&& (ret.status.Outing != 0x41)
				&& (ret.status.Outing != 0x42) ){
				Log.w(TAG, "[ReplyParsing] D5 : Outing - Out Of Range !!!" + " (Outing:"+String.format("0x%02X", ret.status.Outing)+")");
				return null;
			}
			
			
			//D6
			ret.status.NotiNFault 	= Reply[5];
			
			if(	(ret.status.NotiNFault != 0x00) 
					&& (ret.status.NotiNFault != 0x41)
					&& (ret.status.NotiNFault != 0x42)
					&& (ret.status.NotiNFault != 0x43)
					&& (ret.status.NotiNFault != 0x44)
					&& (ret.status.NotiNFault != 0x45) 			){
								Log.w(TAG, "[ReplyParsing] D6 : Fault - Out Of Range !!!" + " (Fault:"+String.format("0x%02X", ret.status.NotiNFault)+")");
				return null;
			}


			return ret;
			
		}
			
	
		
		// Device Info
		private DataClasses.FP_DoorLock.Info 	Send_GetDeviceInfo(){
			{
				String Prefix = "[Send_GetDeviceInfo] ";
				DeviceLog(Prefix + "Start");
			}
			byte  Address 	= DEVICE_ADDRESS;  
			byte  DataIndex = CMDList.Req.GetDeviceInfo;
			// The info request carries five data bytes, one fewer than the other commands, and
			// expects a five-byte reply.
			byte  Data[] 	= new byte[]{	0x00, 0x00, 0x00, 0x00, 0x00 };
			
									
			// 전송
			byte[] Reply = SendNRead_Variable(Address, DataIndex, Data);
			boolean bError = false;
			
			String Prefix = "[Send_GetDeviceInfo] ";
			// Checks stop at the first failure, and the D4 and D5 checks are skipped once bError
			// is set, so Reply is never indexed when it is null or short.
			if(Reply == null){
				DeviceLog(Prefix + "Reply is null");
				bError = true;
			}else
			if( Reply.length != 5){
				Log.w(TAG, Prefix + "Reply.length  fail ... (length:" + Reply.length+")");
				bError = true;
			}else
			if(Reply[0] != (byte)0x80){
				Log.w(TAG, Prefix + "D1 : fail ... (D1:"+String.format("0x%02X", Reply[0])+")");	
				bError = true;
			}
			
			// Bits 5-7 of the fourth byte must be clear and the fifth byte must be zero.
			if( (!bError) && ((Reply[3]  & 0xE0) != 0x00) ){
				bError = true;
				Log.w(TAG, Prefix + "D4 : Unused Bit Set !!!  (D4:"+String.format("0x%02X", Reply[3])+")");	
			} 
			if( (!bError) && (Reply[4] != 0x00) ){
				bError = true;
				Log.w(TAG, Prefix + "D5 : Zero Not !!!  (D5:"+String.format("0x%02X", Reply[4])+")");	
			}
			
			
			if(bError){
				AddDoCount(false);		
				return null;
			} 					
			
			// Success is counted before parsing, since the remaining steps only read bytes that
			// have already been checked.
			AddDoCount(true);
						
			
			// Data Parsing
			DataClasses.FP_DoorLock.Info ret = new DataClasses.FP_DoorLock.Info();
			
			// Bytes 1 and 2 fill the protocol version fields and byte 3 is a flag set; for
			// example, 0x06 sets OpenStandByMode and Fingerprint_Recog and leaves the other flags
			// false.
			ret.ProtocolVer_Main  	= Reply[1];
			ret.ProtocolVer_Sub 	= Reply[2];
			
			// Body Bit Setting
			if( (Reply[3]  & 0x01) != 0x00 ) 	ret.Touch_Recog = true;
			if( (Reply[3]  & 0x02) != 0x00 ) 	ret.OpenStandByMode = true;
			if( (Reply[3]  & 0x04) != 0x00 ) 	ret.Fingerprint_Recog = true;
			if( (Reply[3]  & 0x08) != 0x00 ) 	ret.EnterId_Classify = true;
			if( (Reply[3]  & 0x10) != 0x00 ) 	ret.Security_Run = true; 
			
			return ret;
			
		}
	

		
		/**
		 * Merges a parsed status into mDriver.device field by field; bBR decides whether a
		 * door-status or entry-info change ends in StatusChanged.
		 */
		private void UpdateVariables(DataClasses.FP_DoorLock.Device NewDevice, boolean bBR){
			// BR 처리 기능이 있다.

			if(mDriver.device == null) return;			
			if(NewDevice == null) return;
			// This block must run before the standby mode and door status are overwritten below,
			// because it compares the cached previous state (standby on, door Close) with the new
			// status Operation to detect a smart-key opening.
			if(mDriver.UseSmartKey){
				// OPEN_STANDBY_MODE 처리
				if(		(mDriver.device.status.OpenStandByMode == DataClasses.FP_DoorLock.Device.OPEN_STANDBY_MODE.Standby_On) 
					&&  (mDriver.device.status.doorstatus == DataClasses.FP_DoorLock.Device.DOORSTATUS.Close)
					&&	(NewDevice.status.doorstatus == DataClasses.FP_DoorLock.Device.DOORSTATUS.Operation)
				){
					Log.i(TAG, "*****************************");
					Log.i(TAG, "*     DLOCK_STANDBYOPEN     *");
					Log.i(TAG, "*****************************");
					
					// 출입로그 추가
					WallpadAccessData	AccessData;
					int ret;
					AccessData	= new WallpadAccessData(ServiceMain.svcContext);
					// The serial and the key number come from SmartKeyRfDoor_Controller's static
					// getters, and each database helper is closed right after its single call.
					ret = AccessData.Insert("SMART_KEY", SmartKeyRfDoor_Controller.GetCheckSmartKeySn());
					AccessData.closeDB();

					Log.d(TAG,"WpadAccessData.Insert(SMART_KEY) - ret:"+ret);
					

					
					// 최종 사용일 갱신
					WallpadSmartKeyRegData 	SmartKeyReg;
					SmartKeyReg = new WallpadSmartKeyRegData(ServiceMain.svcContext);

					byte useIndex = SmartKeyRfDoor_Controller.GetCheckSmartKeyNo();
					ret = SmartKeyReg.UpdateLastUseDate(useIndex);
														
					Log.d(TAG,"WpadAccessData.UpdateLastUseDate("+useIndex+") - ret:"+ret);

					SmartKeyReg.closeDB();				
				}
				// The standby mode is cached only when UseSmartKey is set.
				if(mDriver.device.status.OpenStandByMode != NewDevice.status.OpenStandByMode){
					mDriver.device.status.OpenStandByMode = NewDevice.status.OpenStandByMode;
				}
			}
			
			
			
			// 값 갱신 처리
			boolean bModify = false;						
			// The cached and the static door status change together, so GetDoorStatus agrees with
			// the cache after every update.
			if(mDriver.device.status.doorstatus != NewDevice.status.doorstatus){
				mDriver.device.status.doorstatus = NewDevice.status.doorstatus;
				DoorStatus = NewDevice.status.doorstatus;
				bModify = true;
				
				if(mDriver.device.status.doorstatus == DataClasses.FP_DoorLock.Device.DOORSTATUS.Close_Fault)
					Log.e(TAG, "[UpdateVariables] - doorstatus : Close_Fault !!!");
				
			}			
			// Entry events fire only on change, so the same entry value in consecutive polls is
			// logged once. Each branch adds one access-log row, and the two error values also
			// broadcast 1076 or 1077.
			if(mDriver.device.status.EnterInfo != NewDevice.status.EnterInfo){
				mDriver.device.status.EnterInfo = NewDevice.status.EnterInfo;
				bModify = true;
	
				if(mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_PwdCard_Over5){
					Log.e(TAG, "[UpdateVariables] - EnterInfo : Error_PwdCard_Over5 !!!");
					SendBR_DoorEnterOver(1076);
					
					// 출입로그 추가
					WallpadAccessData	AccessData;
					int ret;
					AccessData	= new WallpadAccessData(ServiceMain.svcContext);
					ret = AccessData.Insert("FPDLOCK_PWDCARD_5OVER", null);
					AccessData.closeDB();

					Log.d(TAG,"WpadAccessData.Insert(FPDLOCK_PWDCARD_5OVER) - ret:"+ret);	
				}else
				if(mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_Fp_Over10){
					Log.e(TAG, "[UpdateVariables] - EnterInfo : Error_Fp_Over10 !!!");
					SendBR_DoorEnterOver(1077);
					
					// 출입로그 추가
					WallpadAccessData	AccessData;
					int ret;
					AccessData	= new WallpadAccessData(ServiceMain.svcContext);
					ret = AccessData.Insert("FPDLOCK_FP_10OVER", null);
					AccessData.closeDB();

					Log.d(TAG,"WpadAccessData.Insert(FPDLOCK_FP_10OVER) - ret:"+ret);
				}else
				// 출입로그
				if(mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Enter_Password){
					Log.d(TAG, "[UpdateVariables] - EnterInfo : Enter_Password !!!");
					// 출입로그 추가
					WallpadAccessData	AccessData;
					int ret;
					AccessData	= new WallpadAccessData(ServiceMain.svcContext);
					ret = AccessData.Insert("PASSWORD", null);
					AccessData.closeDB();

					Log.d(TAG,"WpadAccessData.Insert(PASSWORD) - ret:"+ret);
				}else
				if(mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Enter_Card){
					Log.d(TAG, "[UpdateVariables] - EnterInfo : Enter_Card !!!");
					// 출입로그 추가
					WallpadAccessData	AccessData;
					int ret;
					AccessData	= new WallpadAccessData(ServiceMain.svcContext);
					ret = AccessData.Insert("CARDKEY", null);
					AccessData.closeDB();

					Log.d(TAG,"WpadAccessData.Insert(CARDKEY) - ret:"+ret);
				}else
				if(mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Enter_FingerPrint){
					Log.d(TAG, "[UpdateVariables] - EnterInfo : Enter_FingerPrint !!!");
					// 출입로그 추가
					WallpadAccessData	AccessData;
					int ret;
					AccessData	= new WallpadAccessData(ServiceMain.svcContext);
					ret = AccessData.Insert("FINGER_PRINT", null);
					AccessData.closeDB();

					Log.d(TAG,"WpadAccessData.Insert(FINGER_PRINT) - ret:"+ret);
				}
			}
	

			// Outing changes call SendNotifyKindBR with 1060 for 0x41 or 1061 for 0x42, and a
			// change back to 0x00 sends nothing; neither outing nor fault changes set bModify.
			if(mDriver.device.status.Outing != NewDevice.status.Outing){
				mDriver.device.status.Outing = NewDevice.status.Outing;

				if(mDriver.device.status.Outing == 0x41){
					Log.i(TAG,"SendNotifyKindBR(NOTIFY_DLOCK_SET_OUTING)");
					super.SendNotifyKindBR(1060);								
				}else
				if(mDriver.device.status.Outing == 0x42){ 
					Log.i(TAG,"SendNotifyKindBR(NOTIFY_DLOCK_FREE_OUTING)");
					super.SendNotifyKindBR(1061);								
				} 
			}	
			
			if(mDriver.device.status.NotiNFault != NewDevice.status.NotiNFault){
				mDriver.device.status.NotiNFault = NewDevice.status.NotiNFault;
			}	 
			
			// 비상상황 Status중 하나라도 걸리면 Free 모드로 변경시킨다.
			if(     (mDriver.device.status.doorstatus == DataClasses.FP_DoorLock.Device.DOORSTATUS.Close_Fault)
				 || (mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_PwdCard_Over5)
				 || (mDriver.device.status.EnterInfo == DataClasses.FP_DoorLock.Device.ENTER_INFO.Error_Fp_Over10)
				 
				 || (mDriver.device.status.Outing != 0x00 )
				 || (mDriver.device.status.NotiNFault != 0x00)	)
			{
				Send_SetFreeStatus( mDriver.device.status.doorstatus, 
						mDriver.device.status.EnterInfo, 
						mDriver.device.status.Outing, 
						mDriver.device.status.NotiNFault
				);	
			}
						
			// The broadcast happens only for door-status or entry-info changes and only when the
			// caller asks for it; Refresh in do_ctrEmm passes false.
			if(bModify){
				if(bBR == true){
					StatusChanged(mDriver.device.status.doorstatus);
					DeviceLog("UpdateVariables !!!! *************************************** "+ToByteString(mDriver.device.status.doorstatus));
					
				
					Log.i(TAG,"UpdateVariables !!!! ***************** "
					+" \r\n" +mDriver.device.status.ToDebugString() +" \r\n"
					+"*************************************** ");
				}
			}
			
		}
		
	
		
		// Use Management
		private boolean DB_GetUseSmartKey(){
			// The initial true is always overwritten: the result is true only when the RF door
			// camera is in use and its device setting is 53, 59 or 56.
			boolean ret = true;
						
			int Use_SmartKey = 0;			
			WallpadDeviceSet DevSet;								
			DevSet = new WallpadDeviceSet(ServiceMain.svcContext);	
			
			int[] Cam_RfDoor = DevSet.Get_RFDoorCAM_Info();	// return value: [0]RF도어캠 사용여부, [1]Dev_Set
			DevSet.closeDB(); 
			if(Cam_RfDoor[0] != 0){	
				// RF Smartkey 장치 존재
				if( (Cam_RfDoor[1] == 53)
					|| (Cam_RfDoor[1] == 59)
					|| (Cam_RfDoor[1] == 56) ){
					Use_SmartKey++;
				}							
			}
			
			if(Use_SmartKey > 0)
				ret = true;
			else
				ret = false;


			return ret;
		}

		
		/**
		 * Broadcasts an Intent with action WALLPAD_NOTIFY and the kind in the KIND extra through
		 * the service context; any kind other than 1076 or 1077 returns without sending.
		 */
		private void SendBR_DoorEnterOver(int kind){
		
			// 비밀번호/카드 5회, 지문 10회 초과 알림만 전송
			if( (kind != 1076) && (kind != 1077) ) return;
			
			Intent intent = new Intent();		
			intent.setAction("WALLPAD_NOTIFY");
			intent.putExtra("KIND", 	kind);
			ServiceMain.svcContext.sendBroadcast(intent);
							
		}
		 
}
