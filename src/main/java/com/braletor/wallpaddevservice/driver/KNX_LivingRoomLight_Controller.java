/*
 * Drives a living-room lighting controller that sits at bus address 0x21 on a serial line: it
 * polls the controller, applies light, group and control-mode commands, and relays the
 * controller's jog-wheel notifications. The Looper thread started in run() handles every message
 * in turn. The first boot/poll message calls do_boot, which starts the receiver thread, and later
 * ones call do_ctr, whose Driver state machine moves from First or FirstTimeOut to Normal once
 * Device_InfoRead succeeds. Each request goes through SendNRead_Variable_Custom, which registers a
 * ReadPacketWaitingClass with the receiver thread, writes the frame and waits up to 200 ms for a
 * checksum-verified reply. Parsed replies are merged into mDriver.Device by the UpdateVariables
 * overloads, which call StatusChanged when something differs. A reset flag or a changed light
 * count replaces mDriver with a fresh Driver, which puts polling back in First.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.braletor.commons.KNX_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.io.InputStream;

import kr.co.evnoto.wallpadsupport.WpadSound;

/**
 * Frame building, checksum checking, the port handler, the shared-memory block and the device
 * status fields used below all come from DeviceManager.
 */
public class KNX_LivingRoomLight_Controller extends DeviceManager {
	private final static String TAG = "KNX_LivingRoomLight";
	///////// 테스트/출시 설정 ///////////////	
	private final boolean ResetCheck = false;
	private int ResetCheckCount = 0;
	//////////////////////////////////////////
	private final byte DEVICE_ADDRESS = 0x21;
	/**
	 * Counted in receiver-loop passes rather than milliseconds; each pass ends with Sleep(10), so
	 * a frame left half-built for more than 20 passes (at least about 200 ms) is discarded.
	 */
	private final int PACKET_READ_TIMEOUT = 20;
	/**
	 * Once more than three boot polls have failed, the state becomes FirstTimeOut, but do_ctr
	 * keeps trying Device_InfoRead on every later poll.
	 */
	private final int MAX_SEARCH_COUNT = 3;
	/**
	 * In Normal state the GetInfo/group/status sequence is re-run at most once per 60000 ms, to
	 * spot version or light-layout changes.
	 */
	private final long INFO_CHECK_TIME_TICK = 60000;
	private WpadSound Sound = null;

    //Read Info 변수.
	private byte[] ReadBuffer = new byte[512];						//수신용 버퍼
	/**
	 * Holds one frame while it is being assembled; its 256-byte size also caps the frame length
	 * the receiver will accept from the length byte.
	 */
	private byte[] DecBuffer = new byte[256];						//패킷 검증처리용 버퍼
	/**
	 * Created and started in do_boot, and every request relies on it to hand back the reply, so
	 * do_boot must run before the first request.
	 */
	private PacketReceiverThreadClass PacketReceiverThread;
	
	private DriverInterOpAPI driverInterOpAPI = null;
	
	//조명 ON/OFF Enum Class
	public static class LIGHT_ONOFF{
		/**
		 * DONT_CARE (0) in a Set_Light request leaves that light's on/off state as it is; replies
		 * to status requests only ever carry ON (1) or OFF (2).
		 */
		public static byte DONT_CARE = 0;	//조명 변경 안함
		public static byte ON	= 1;
		public static byte OFF	= 2;

		public static String ToString(byte OnOff){
			if(OnOff == DONT_CARE)		return "DO NOT CARE";
			else if(OnOff == ON)		return "ON";
			else if(OnOff == OFF)		return "OFF";
			else						return "UnDefined";
		}
		
		/**
		 * Accepts exactly 0, 1 and 2, which is also how jog notifications are checked for their
		 * on/off byte.
		 */
		public static boolean CheckRange(byte onoff){
			if(onoff == DONT_CARE)		return true;
			else if(onoff == ON)		return true;
			else if(onoff == OFF)		return true;
			else						return false;
		}
	}
	
	//조그 상태 Enum Class
	public static class JOG_STATUS{
		/**
		 * These values match the D2 byte of a jog notification: 0 on/off mode, 1 dimming mode, 2
		 * color mode.
		 */
		public static byte ONOFF	= 0;
		public static byte DIMMING	= 1;
		public static byte COLOR	= 2;

		public static String ToString(byte Status){
			if(Status == ONOFF)			return "ONOFF";
			else if(Status == DIMMING)	return "DIMMING";
			else if(Status == COLOR)	return "COLOR";
			else						return "UnDefined";
		}
		
		/**
		 * Accepts exactly 0, 1 and 2; any other jog status makes Proc_Noti_Jog_Action drop the
		 * notification.
		 */
		public static boolean CheckRange(byte onoff){
			if(onoff == ONOFF)		return true;
			else if(onoff == DIMMING)		return true;
			else if(onoff == COLOR)		return true;
			else						return false;
		}
	}
	
	//Command Code 목록
	public static class CMDList {
		/**
		 * Each response code is its request code with the top bit set: 0x01 gives 0x81, 0x11 gives
		 * 0x91, 0x12 gives 0x92, 0x21 gives 0xa1 and 0x23 gives 0xa3.
		 */
		public static final class Req {
			public static final byte GetInfo                    = 0x01;	//정보 수신
			public static final byte Get_Status					= 0x11;	//상태 수신
			public static final byte Set_Light					= 0x12;	//조명 변경
			public static final byte Set_LightGroup				= 0x21;	//조명그룹 사용 변경
			public static final byte Set_ControlMode			= 0x23;	//로트리 설정 변경
		}
		
		public static final class Rsp {
			public static final byte GetInfo                    = (byte) 0x81;	//정보 수신
			public static final byte Get_Status					= (byte) 0x91;	//상태 수신
			public static final byte Set_Light					= (byte) 0x92;	//조명 변경
			public static final byte Set_LightGroup				= (byte) 0xa1;	//조명그룹 사용 변경
			public static final byte Set_ControlMode			= (byte) 0xa3;	//로트리 설정 변경
			/**
			 * Noti_Jog_Action has no matching request; the receiver thread handles it directly
			 * instead of passing it to a waiting request.
			 */
			public static final byte Noti_Jog_Action	= (byte) 0xa2;	//제어기로부터 전송되는 상태통지
		}
	}
	
    //조명제어 정보 정의용 클래스
	public class LedLightControlClass{
		/**
		 * Holds the on/off byte sent in a Set_Light request (0, 1 or 2), not the boolean state
		 * reported back by the controller.
		 */
		public byte OnOff;
		public byte Dimming;
		public byte Color;
		
		/**
		 * These defaults mean "leave on/off alone, dimming 0, color 0", which is what the
		 * single-field commands and the unselected lights in Send_Set_Light send.
		 */
		public LedLightControlClass(){
			OnOff = LIGHT_ONOFF.DONT_CARE;
			Dimming = 0;
			Color = 0;
		}
		
		/**
		 * Rejects out-of-range values, but a field holding -1 skips its check. OnOff must be 0 to
		 * 2, and Dimming and Color 0 to 10: Dimming 11 fails, while Dimming -1 passes and is
		 * written into the request as is.
		 */
		public boolean CheckRange(){
			if(!(OnOff == -1) && !LIGHT_ONOFF.CheckRange(OnOff)){
				Log.w(TAG, "[LedLightControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")");
				return false;
			}
			if(!(Dimming == -1) && ((Dimming < 0) || (Dimming > 10))){
				Log.w(TAG, "[LedLightControlClass.CheckRange] Dimming - Out of Range !!! (Dimming:"+Dimming+")");
				return false;
			}
			if(!(Color == -1) && ((Color < 0) || (Color > 10))){
				Log.w(TAG, "[LedLightControlClass.CheckRange] Color - Out of Range !!! (Color:"+Color+")");
				return false;
			}
			return true;
		}
	}
	
    //상태 폴링 정보 정의용 클래스
	public class Driver{
		/**
		 * Polling and Device are both rebuilt whenever a new Driver is created, so a reset clears
		 * the cached info, status and jog state together.
		 */
		private PollingList Polling = new PollingList();
		private DeviceList Device = new DeviceList(); 
		
		/**
		 * SetStatus accepts only First through Control; the two ConcentRegister values are
		 * declared but SetStatus ignores them.
		 */
		private final class STATUS{
			public final static byte First = 0;							//최초 1회 실행
			public final static byte FirstTimeOut = 1;					//최초 1회이후 응답패킷 살패.
			public final static byte Normal = 2;						//Normal Status
			public final static byte Control = 3;						//Control
			
			public final static byte ConcentRegister = 21;				//집중기 최초 등록핸들러 수신이후 동작상태
			public final static byte ConcentRegisterEnd = 22;			//집중기 최초 등록핸들러 완료 상태
		}
		private class PollingList{
			public byte Status = STATUS.First;							//현재 드라이버 상태
			/**
			 * Counts boot polls made while in First; it is not advanced after the state moves to
			 * FirstTimeOut.
			 */
			public int SearchTryCount = 0;								//디바이스 검색요청 시도 카운터(최초 Boot() 실행시 사용)
			public long InfoCheckTimeTickCount = 0;
			/**
			 * Light index and settings applied in Control state; -1 as index means every light
			 * gets the same settings in Send_Set_Light.
			 */
			public byte LedLightControlIndex = 0;
			public long EtcInfoPollingTimeTickCount = 0;
			public LedLightControlClass LedLightControlData;			//조명제어 요청용 데이터 보관
			
			/**
			 * Values outside First..Control fall through the switch and leave Status unchanged,
			 * without any warning.
			 */
			public void SetStatus(byte status){
				switch(status){
				case STATUS.First: 			this.Status = status;	break;
				case STATUS.FirstTimeOut:	this.Status = status;	break;
				case STATUS.Normal:			this.Status = status;	break;
				case STATUS.Control:		this.Status = status;	break;
				}
			}
		}
		
		private class DeviceList{
			public KNX_DataClasses.LivingEnergyMeterClass LivingEnergyMeter;
			public byte JogStatus;
			
			/**
			 * Data starts as null, which UpdateVariables(DataClass) treats as "no status stored
			 * yet" and answers with a first update.
			 */
			private DeviceList(){
				this.LivingEnergyMeter = new KNX_DataClasses.LivingEnergyMeterClass();
				this.JogStatus = JOG_STATUS.ONOFF;
				LivingEnergyMeter.Data = null;
			}
			
			/**
			 * Reads the count from the stored Info, which Get_Status_ReplyParsing treats as 0
			 * before the first GetInfo result has been stored.
			 */
			public byte GetLightCount(){
				return this.LivingEnergyMeter.Info.LightCount;
			}
			/**
			 * Returns 0 for an index at or past the light count, and also when a lookup throws,
			 * for example while Data is still null.
			 */
			public byte GetLightUsageCode(byte LightIndex){
				if(LightIndex >= GetLightCount()){
					Log.w(TAG, "[GetLightUsageCode] Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", GetLightCount:"+GetLightCount()+")");
					return 0;
				}
				
				try{
					return this.LivingEnergyMeter.Data.LIV_Lights[LightIndex].Info.Type;
				}catch(RuntimeException e){
					LogUtil.errorLogInfo("", TAG, e);
				}catch(Exception e){
					Log.e(TAG, "[GetLightUsageCode] Exception Error !!!");
					LogUtil.errorLogInfo("", TAG, e);
				}
				
				return 0;
			}
			
			/** 타입 정보가 있는 첫 조명의 ONOFF상태를 리턴함.*/
			public boolean GetLightLivingRoomOnOff(){
				// Walks the lights in order and returns the on/off state of the first one whose
				// type is not NO_INFO; with no such light, or no lights at all, it returns false.
				byte LightCount = GetLightCount();
				if(LightCount == 0) return false;
				
				for(byte i=0; i<LightCount; i++){
					if(GetLightUsageCode(i) != KNX_DataClasses.LIGHT_TYPE.NO_INFO){
						try{
							return this.LivingEnergyMeter.Data.LIV_Lights[i].Data.OnOff;
						}catch(RuntimeException e){
							LogUtil.errorLogInfo("", TAG, e);
						}catch(Exception e){
							Log.e(TAG, "[GetLightLivingRoomOnOff] Exception Error !!!");
							LogUtil.errorLogInfo("", TAG, e);
						}
					}
				}
			
				return false;
			}
			/** 조명이 하나라도 켜져 있으면 true를 리턴함.*/
			public boolean GetLightOnOff(){
				// Returns true if any light is on. A light whose lookup throws is logged and
				// skipped, so the loop goes on to the next index.
				byte LightCount = GetLightCount();
				if(LightCount == 0) return false;
				
				for(byte i=0; i<LightCount; i++){
					try{
						if(this.LivingEnergyMeter.Data.LIV_Lights[i].Data.OnOff == true) return true;
					}catch(RuntimeException e){
						LogUtil.errorLogInfo("", TAG, e);
					}catch(Exception e){
						Log.e(TAG, "[GetLightLivingRoomOnOff] Exception Error !!!");
						LogUtil.errorLogInfo("", TAG, e);
					}
				}
			
				return false;
			}
			/** 이 블럭은 해당 조명 인수에 따라 특정 조명에 해당 하는 값을 리턴함.*/
			public boolean GetLightOnOff(byte LightIndex){
				if(LightIndex >= GetLightCount()){
					Log.w(TAG, "[GetLightOnOff] Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", GetLightCount:"+GetLightCount()+")");
					return false;
				}
				
				try{
					return this.LivingEnergyMeter.Data.LIV_Lights[LightIndex].Data.OnOff;
				}catch(RuntimeException e){
					LogUtil.errorLogInfo("", TAG, e);
				}catch(Exception e){
					Log.e(TAG, "[GetLightOnOff] Exception Error !!!");
					LogUtil.errorLogInfo("", TAG, e);
				}
				
				return false;
			}
			
		};
	};
	
    /**
     * Null-guarded public entry to the per-light on/off state, read from the cache the polling
     * loop keeps up to date.
     */
    public boolean GetLightOnOff(byte channel)
    {
    	if(mDriver == null) return false;
    	if(mDriver.Device == null) return false;
    	
    	return mDriver.Device.GetLightOnOff(channel);
    }

	/**
	 * Replaced as a whole by DriverReset and by do_ctr's fallback branch, so the broadcast
	 * receiver and the receiver thread always reach the current state through this field.
	 */
	private Driver mDriver = null;
	
	/**
	 * Discards all cached info and status; the next do_ctr poll sees First and runs the full info
	 * read again.
	 */
	private void DriverReset(){
		Log.w(TAG, "==================================");
		Log.w(TAG, "==================================");
		Log.w(TAG, "          [DriverReset]");
		Log.w(TAG, "==================================");
		Log.w(TAG, "==================================");
		mDriver = new Driver();
	}
	
	/**
	 * CommDataGeneration(1) runs first, then the Driver state is created before the broadcast
	 * receiver is registered, because the receiver's callback reads mDriver.
	 */
	public KNX_LivingRoomLight_Controller() {
		super();
		
		CommDataGeneration(1);
		mDriver = new Driver();
		Device_BrRegistration();
		Sound = new WpadSound(ServiceMain.svcContext);
	}

	
	/**
	 * Ignores every broadcast unless polling is in Normal state; for WALLPAD_NOTIFY with KIND 2001
	 * it only writes the log line below and changes nothing.
	 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver(){
		@Override
        public void onReceive(Context context, Intent intent){
			final String action = intent.getAction();
			DeviceLog("Receive Notify BR [" + action + "]");
			
			if( mDriver.Polling.Status != Driver.STATUS.Normal ){
				return;
			}
			
			if(action.equals("WALLPAD_NOTIFY")) {
				int iStatus = intent.getIntExtra("KIND", 0);
				DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + iStatus);
				
				if(iStatus == 2001) {
					Log.i(TAG , "mWallPadNotifyBR - define.NOTIFY_DB__LIVING_LIGHT_MODE");
				}
				
			}
            
        }
	};

	/**
	 * Registers for WALLPAD_NOTIFY on the service context; returns false if registration throws,
	 * and the constructor does not check the result.
	 */
	private boolean Device_BrRegistration(){
		DeviceLog("Device_BrRegistration - Start");
		try {
			IntentFilter filter = new IntentFilter();
			
			DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
			filter.addAction("WALLPAD_NOTIFY");
			
			ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);
            
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		} catch (Exception e) {
			Log.e(TAG,"[Device_BrRegistration] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		return true;
	}
	
	@Override
	public void DeviceLog(String msg)
	{
		// Debug output is written only while log_sw is set; warnings and errors use Log directly
		// and are always written.
		if(log_sw == false) return;
		
		Log.d(TAG, msg);
	}
	
	@Override
	protected void do_boot() {
		PacketReceiverThread = new PacketReceiverThreadClass();
		PacketReceiverThread.start();
		
		PortHandler.setWaitTime(200);
		driverInterOpAPI = new DriverInterOpAPI(MainHandler);
		
	}

	@Override
	protected void do_ctr() {
		DeviceLog("Polling ");
		// Example: polls 1 to 3 raise SearchTryCount to 1..3, and poll 4 makes it 4, which is more
		// than 3, so the state becomes FirstTimeOut; in both states an info read is still tried on
		// every poll.
		if((mDriver.Polling.Status == Driver.STATUS.First) || (mDriver.Polling.Status == Driver.STATUS.FirstTimeOut)){
			if(mDriver.Polling.Status == Driver.STATUS.First){
				mDriver.Polling.SearchTryCount++;
				if(mDriver.Polling.SearchTryCount > MAX_SEARCH_COUNT){
					mDriver.Polling.SetStatus(Driver.STATUS.FirstTimeOut);
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
					
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}
			
			if(Device_InfoRead() == true){
				// When any light is already on, control mode is set with false (request byte
				// 0x01), trying up to three times 200 ms apart; the state still moves to Normal if
				// all three tries fail.
				if(mDriver.Device.GetLightOnOff() == true){
					for(int i=0; i<3; i++){
						if(Send_Set_ControlMode(false) == true) break;
						Log.w(TAG, "[do_ctr] Jog First Sink Fail ... (Count:"+(i+1)+")");
						Sleep(200);
					}
				}
				
				// Starts the 60-second info timer now, so the first Normal poll does not repeat
				// the info read that just succeeded.
				mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();
				mDriver.Polling.SetStatus(Driver.STATUS.Normal);
				ServiceMain.deviceInitChecker.Remove(DeviceName);
			}
		}else if(mDriver.Polling.Status == Driver.STATUS.Normal){
			long Tick = System.currentTimeMillis();
			// Math.abs makes a clock that jumps backwards also trigger the reread once the gap
			// exceeds 60 seconds.
			if(Math.abs(Tick - mDriver.Polling.InfoCheckTimeTickCount) > INFO_CHECK_TIME_TICK){
				mDriver.Polling.InfoCheckTimeTickCount = Tick;
				Device_InfoRead();
			}
			//폴링처리.
			KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = Send_Get_Status(true);
			if(Data != null){
				UpdateVariables(Data);
			}
		}else if(mDriver.Polling.Status == Driver.STATUS.Control){
			// Control state applies one pending light command and returns to Normal whether or not
			// it succeeded.
			KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = null;
			
			if(mDriver.Polling.LedLightControlData == null){
				mDriver.Polling.SetStatus(Driver.STATUS.Normal);
				return;
			}
			
			Data = Send_Set_Light(mDriver.Polling.LedLightControlIndex, mDriver.Polling.LedLightControlData);
			if(Data != null){
				UpdateVariables(Data);
			}else{
				Log.w(TAG, "[do_ctr] STATUS.Control - Send_Set_Light Fail... (Count:"+mDriver.Polling.LedLightControlIndex+")");
				Sleep(200);
			}
			
			mDriver.Polling.SetStatus(Driver.STATUS.Normal);
		}else{
			// Any status value not handled above rebuilds the Driver, which restarts polling from
			// First.
			mDriver = new Driver();
		}
	}
	
	/**
	 * Reads info, then the light group (a null argument sends a query), then status; nothing is
	 * stored unless all three succeed. Info must be stored before Data, because the first Data
	 * update takes each light's type from the stored Info nibbles, and with no Info stored yet the
	 * status parser accepts any light count.
	 */
	private boolean Device_InfoRead(){
		DeviceLog("[Device_InfoRead]" + "- Start");
		KNX_DataClasses.LivingEnergyMeterClass.InfoClass Info = Send_GetInfo();
		if(Info == null){
			DeviceLog("[Device_InfoRead]" + "Send_GetInfo() ret == null");
			return false;
		}
		KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass LightGroup = Send_Set_LightGroup(null);
		if(LightGroup == null){
			DeviceLog("[Device_InfoRead]" + "Send_Set_LightGroup() ret == null");
			return false;
		}
		
		KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = Send_Get_Status(true);
		if(Data == null){
			DeviceLog("[Device_InfoRead]" + "Send_Get_Status() ret == null");
			return false;
		}
		// The group read by the query is attached to the new Info, so the stored Info carries
		// both.
		Info.LightGroup = LightGroup;
		UpdateVariables(Info);		//Version Check
		UpdateVariables(Data);
		
		return true;
	}
	
	@Override
	public String NoSinkCtrl(String strArg) {
		
		DeviceLog("[NoSinkCtrl] Start");
		
		if((mDriver.Polling.Status == Driver.STATUS.First) || (mDriver.Polling.Status == Driver.STATUS.FirstTimeOut)){
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return "FAIL;-110";
		}
		
		DeviceManager.CtrDevFormat Format = GetCtrDevParamParsing(strArg, 5);
		if(Format.ret != 0){
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+Format.ret+")");
			return "FAIL;-2";
		}
		
		if((Format.CmdStr != null) && (Format.CmdStr.equals("Refresh")) == true){
			return RefreshResult();
		}
		
		return "FAIL;-1";
		
	}

	/**
	 * Dispatches control commands by name, using the byte parameters parsed from the argument
	 * string; each command writes to the controller and caches the reply only on success.
	 */
	private String SinkCtrl(String LocalCmd , String LocalStrArg) {
		DeviceLog("[SinkCtrl] Start");
		DeviceLog("Command :  " + LocalCmd );
		DeviceLog("StrArg  : " + LocalStrArg );


		if(LocalCmd == null || LocalStrArg == null)
		{
			return "FAIL;-300";
		}
		else if((mDriver.Polling.Status == Driver.STATUS.First) || 
				(mDriver.Polling.Status == Driver.STATUS.FirstTimeOut)){
			Log.w(TAG, "[SinkCtrl] - Not Yet !!!");
			return "FAIL;-110";
		}
		
		
		
		// SHMem.StrArg is the same string the handler passes in as LocalStrArg.
		DeviceManager.CtrDevFormat Format = GetCtrDevParamParsing(SHMem.StrArg , 5);
		if(Format.ret != 0){
			Log.w(TAG, "[SinkCtrl] GetCtrDevParamParsing Error (ret:"+Format.ret+")");
			return "FAIL;-2";
		}
		if(Format.CmdStr != null){
			if(Format.CmdStr.equals("Refresh") == true){
				Log.w(TAG, "[SinkCtrl] Refresh Sink Control  Not Support !!!");
				return "FAIL;-1010";
			}else if(Format.CmdStr.equals("SetLight") == true){
				// Parameters are index, on/off (1 means ON and any other value OFF), dimming and
				// color; index -1 applies the settings to every light.
				byte LightIndex = Format.param[0];
				byte ByteOnOff = Format.param[1];
				byte Dimming = Format.param[2];
				byte Color = Format.param[3];
				
				DeviceLog("[do_ctrEmm] : SetLight(LightIndex:"+LightIndex+", ByteOnOff:"+ByteOnOff+", Dimming:"+Dimming+", Color:"+Color+")");
				KNX_LivingRoomLight_Controller.LedLightControlClass LedCtr = new KNX_LivingRoomLight_Controller.LedLightControlClass();
				if(ByteOnOff == 1)	LedCtr.OnOff = KNX_LivingRoomLight_Controller.LIGHT_ONOFF.ON;
				else				LedCtr.OnOff = KNX_LivingRoomLight_Controller.LIGHT_ONOFF.OFF;
				// Dimming and Color are sent unscaled; the device range is 0..10.
				LedCtr.Dimming = Dimming;
				LedCtr.Color = Color;
				KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = Send_Set_Light(LightIndex, LedCtr);
				if(Data == null){
					return "FAIL;-111";
				}else{
					UpdateVariables(Data);
				}
				return "SUCCESS";
				
			}else if(Format.CmdStr.equals("SetLightOnOff") == true){
				byte LightIndex = Format.param[0];
				byte ByteOnOff = Format.param[1];
				
				DeviceLog("[do_ctrEmm] : SetLightOnOff(LightIndex:"+LightIndex+", ByteOnOff:"+ByteOnOff+")");
				// Dimming and Color keep their default 0, so this request also sends 0 for the
				// selected light's dimming and color.
				KNX_LivingRoomLight_Controller.LedLightControlClass LedCtr = new KNX_LivingRoomLight_Controller.LedLightControlClass();
				if(ByteOnOff == 1)	LedCtr.OnOff = KNX_LivingRoomLight_Controller.LIGHT_ONOFF.ON;
				else				LedCtr.OnOff = KNX_LivingRoomLight_Controller.LIGHT_ONOFF.OFF;
				KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = Send_Set_Light(LightIndex, LedCtr);
				if(Data == null){
					return "FAIL;-111";
				}else{
					UpdateVariables(Data);
				}
				return "SUCCESS";
				
			}else if(Format.CmdStr.equals("SetLightDimming") == true){
				byte LightIndex = Format.param[0];
				byte Dimming = Format.param[1];
				
				DeviceLog("[do_ctrEmm] : SetLightDimming(LightIndex:"+LightIndex+", Dimming:"+Dimming+")");
				// OnOff stays DONT_CARE and Color stays 0, so the selected light's color is sent
				// as 0 along with the new dimming.
				KNX_LivingRoomLight_Controller.LedLightControlClass LedCtr = new KNX_LivingRoomLight_Controller.LedLightControlClass();
				
				LedCtr.Dimming = Dimming;
				KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = Send_Set_Light(LightIndex, LedCtr);
				if(Data == null){
					return "FAIL;-111";
				}else{
					UpdateVariables(Data);
				}
				return "SUCCESS";
				
			}else if(Format.CmdStr.equals("SetLightColor") == true){
				byte LightIndex = Format.param[0];
				byte Color = Format.param[1];
				
				DeviceLog("[do_ctrEmm] : SetLightColor(LightIndex:"+LightIndex+", Color:"+Color+")");
				// OnOff stays DONT_CARE and Dimming stays 0, so the selected light's dimming is
				// sent as 0 along with the new color.
				KNX_LivingRoomLight_Controller.LedLightControlClass LedCtr = new KNX_LivingRoomLight_Controller.LedLightControlClass();
				
				LedCtr.Color = Color;
				KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = Send_Set_Light(LightIndex, LedCtr);
				if(Data == null){
					return "FAIL;-111";
				}else{
					UpdateVariables(Data);
				}
				return "SUCCESS";
				
			}else if(Format.CmdStr.equals("SetLightGroup") == true){
				// A parameter of 1 marks that group as used; any other value leaves its flag at
				// the default of the new LightGroupClass.
				byte nGroup1 = Format.param[0];
				byte nGroup2 = Format.param[1];
				byte nGroup3 = Format.param[2];
				byte nGroup4 = Format.param[3];
				
				KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass LightGroup = new KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass();
				if(nGroup1 == 1)	LightGroup.Group_Use[0] = true;
				if(nGroup2 == 1)	LightGroup.Group_Use[1] = true;
				if(nGroup3 == 1)	LightGroup.Group_Use[2] = true;
				if(nGroup4 == 1)	LightGroup.Group_Use[3] = true;
				
				// On success the requested groups are cached, not the groups decoded from the
				// reply, although the reply has already been checked to echo the request.
				KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass Ret = Send_Set_LightGroup(LightGroup);
				if(Ret == null){
					return "FAIL;-111";
				}else{
					mDriver.Device.LivingEnergyMeter.Info.LightGroup = LightGroup;
				}
				return "SUCCESS";
				
			}else if(Format.CmdStr.equals("SetControlMode") == true){
				boolean Enable;
				
				// Parameter 1 enables control mode, sent as byte 0x02; any other value disables
				// it, sent as 0x01.
				if(Format.param[0]!= 1)	Enable = false;
				else					Enable = true;
				
				if(Send_Set_ControlMode(Enable) == false){
					return "FAIL;-111";
				}
				return "SUCCESS";
				
			}
		}
		
		SHMem.retVal = "FAIL;-1";
		return "FAIL;-1";
	}
	
	/**
	 * Builds "SUCCESS;" followed by the Info fields, four group flags, three common Data fields
	 * and five fields per light; with LightCount 2 there are 2 × 5 fields after the common ones.
	 * Any exception along the way leaves the initial "FAIL;-100000".
	 */
	private String RefreshResult(){
		String ReturnStr = "FAIL;-100000";
		DeviceLog("[RefreshResult]" + " Start");
		
		if((mDriver.Polling.Status == Driver.STATUS.First) || 
			(mDriver.Polling.Status == Driver.STATUS.FirstTimeOut)){
			Log.w(TAG, "[RefreshResult] mDriver.Polling.Status No Ready !!! (Status:"+mDriver.Polling.Status+")");
			return "FAIL;-110";
		}
		
		try{
			if(mDriver == null){
				Log.w(TAG, "[RefreshResult]"  + " mDriver is null : Error");
				return "FAIL;-110";
			}
			if(mDriver.Device.LivingEnergyMeter == null){
				Log.w(TAG, "[RefreshResult]"  + " mDriver.Device.LivingEnergyMeter is null : Error");
				return "FAIL;-110";
			}
			KNX_DataClasses.LivingEnergyMeterClass.InfoClass Info = mDriver.Device.LivingEnergyMeter.Info;
			KNX_DataClasses.LivingEnergyMeterClass.DataClass Data = mDriver.Device.LivingEnergyMeter.Data;
			
			if(Info == null){
				Log.w(TAG, "[RefreshResult]"  + " Info is null : Error");
				return "FAIL;-110";
			}
			if(Data == null){
				Log.w(TAG, "[RefreshResult]"  + " Data is null : Error");
				return "FAIL;-110";
			}
			
			String Result =
					"SUCCESS;"+

			//Info
					Info.Install+";"+
					Info.Version.getStringData()+
					Info.FactorySet_Info+";"+
					Info.ErrorDisplay_Status+";"+
					Info.Linkage_Info+";"+
					Info.DIMnCOLOR_Level+";"+
					Info.LightCount+";"+
					Info.LightType_1n2+";"+
					Info.LightType_3n4+";"+
					Info.LightType_Expand+";"+
					Info.LightGroup.Group_Use[0]+";"+
					Info.LightGroup.Group_Use[1]+";"+
					Info.LightGroup.Group_Use[2]+";"+
					Info.LightGroup.Group_Use[3]+";"+

			//Data 공통정보
					Data.DeviceInfo+";"+
					Data.Fault_Button+";"+
					Data.Fault_ErrorDisplay+";";

			//Data 조명별 정보
			for(byte i=0; i<Info.LightCount; i++){
				// Each light adds install flag, type, on/off, dimming and color, each followed by
				// ';', so the string ends with a ';'.
				Result +=
					Data.LIV_Lights[i].Info.Install +";"+
					Data.LIV_Lights[i].Info.Type +";"+
					
					Data.LIV_Lights[i].Data.OnOff +";" +
					Data.LIV_Lights[i].Data.Dimming +";" +
					Data.LIV_Lights[i].Data.Color +";" ;
			}
			
			//모든 항목이 정상 처리된 경우에만 결과 반영
			ReturnStr = Result;

		}catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e){
			Log.e(TAG,"[RefreshResult]" + " [Exception Error]");
			LogUtil.errorLogInfo("", TAG, e);
		}
		DeviceLog("[RefreshResult] return : "+ReturnStr);
		
		return ReturnStr;
	}
	
	/**
	 * Checks the 8 version bytes starting at Index: byte 0 and bytes 3 to 5 are not checked, byte
	 * 1 must be 1..12, byte 2 must be 1..31, and bytes 6 and 7 must each be exactly 1.
	 */
	private boolean Check_VersionPacket(byte[] nVerPacket, int Index){
		byte data;
		
		if(nVerPacket == null){
			Log.w(TAG, "[Check_VersionPacket] nVerPacket is null !!!");
			return false;
		}
		
		// The array must hold Index+8 bytes, so all eight reads below stay in bounds.
		if(nVerPacket.length < Index+8){
			Log.w(TAG, "[Check_VersionPacket] nVerPacket.length Error (length:"+nVerPacket.length+")");
			return false;
		}
		
		data = nVerPacket[Index++];
		//년도 정보라 미확인.
		
		data = nVerPacket[Index++];
		if(data < 1 || data > 12){
			Log.w(TAG, "[Check_VersionPacket] Build Date (Month) - Out of Range !!! " + ToByteString(data));
			return false;
		}
		data = nVerPacket[Index++];
		if(data < 1 || data > 31){
			Log.w(TAG, "[Check_VersionPacket] Build Date (Day) - Out of Range !!! " + ToByteString(data));
			return false;
		}
		data = nVerPacket[Index++];
		//시간 미확인
		data = nVerPacket[Index++];
		//분  미확인
		data = nVerPacket[Index++];
		//초  미확인
		data = nVerPacket[Index++];
		if(data != 1){
			Log.w(TAG, "[Check_VersionPacket] Manufacturer Number - Out of Range !!! " + ToByteString(data));
			return false;
		}
		data = nVerPacket[Index++];
		if(data != 1){
			Log.w(TAG, "[Check_VersionPacket] Model Type - Out of Range !!! " + ToByteString(data));
			return false;
		}
		
		return true;
	}

	
	
	/**
	 * A valid reply holds exactly 16 data bytes: 8 version bytes followed by D9 to D16, checked in
	 * order; the first field out of range makes the whole read fail.
	 */
	private KNX_DataClasses.LivingEnergyMeterClass.InfoClass Send_GetInfo(){
		byte[] Reply = null;
		DeviceLog("[Send_GetInfo]" + " Start");
		
		Reply = SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.GetInfo, null);
		if(Reply == null){
			DeviceLog("[Send_GetInfo]" + " Reply is null");
			AddDoCount(false);
			return null;
		}
		if(Reply.length != 16){
			Log.w(TAG, "[Send_GetInfo] Reply.length  fail ... " + Reply.length);
			AddDoCount(false);
			return null;
		}
		
		
		int Index = 0;
		byte data;
		if(Check_VersionPacket(Reply, Index) != true){
			Log.w(TAG, "[Send_GetInfo]" + " Check_VersionPacket  fail ... ");
			AddDoCount(false);
			return null;
		}
		Index += 8;
		
		data = Reply[Index++];
		if((data < 0) || (data > 0x04)){
			Log.w(TAG, "[Send_GetInfo] D9 : FactorySet - Out of Range !!! " + data);
			AddDoCount(false);
			return null;
		}
		byte FactorySet = data;
		
		data = Reply[Index++];
		//고장표시식 설비의 상태 정보가 출현하지 않음.
		if(!(data == 0)){
			Log.w(TAG, "[Send_GetInfo] D10 : ErrorDisplay - Out of Range !!! " + data);
			AddDoCount(false);
			return null;
		}
		byte ErrorDisplay = data;
		data = Reply[Index++];
		if((data < 0) || (data > 0x01)){
			Log.w(TAG, "[Send_GetInfo] D11 : Linkage - Out of Range !!! " + data);
			AddDoCount(false);
			return null;
		}
		byte Linkage = data;

		data = Reply[Index++];
		if((data < 0) || (data > 10)){
			Log.w(TAG, "[Send_GetInfo] D12 : DIMnCOLOR - Out of Range !!! " + data);
			AddDoCount(false);
			return null;
		}
		byte DIMnCOLOR = data;
		data = Reply[Index++];
		if((data < 0) || (data > 0x04)){
			Log.w(TAG, "[Send_GetInfo] D13 : LightCount - Out of Range !!! " + data);
			AddDoCount(false);
			return null;
		}
		byte LightCount = data;

		data = Reply[Index++];
		// Each byte packs two light types, low nibble first: 0x21 gives light 1 type 1 and light 2
		// type 2, and each nibble must be 0..4.
		byte LightType_1 = (byte) ((data >> 0) & 0x0f);
		byte LightType_2 = (byte) ((data >> 4) & 0x0f);
		if((LightType_1 < 0) || (LightType_1 > 0x04)){
			Log.w(TAG, "[Send_GetInfo] D14 : LightType_1 - Out of Range !!! " + LightType_1);
			AddDoCount(false);
			return null;
		}
		if((LightType_2 < 0) || (LightType_2 > 0x04)){
			Log.w(TAG, "[Send_GetInfo] D14 : LightType_2 - Out of Range !!! " + LightType_2);
			AddDoCount(false);
			return null;
		}
		// The packed byte is kept as received; UpdateVariables(DataClass) splits it again when
		// types are first assigned to lights.
		byte LightType_1n2 = data;

		data = Reply[Index++];
		byte LightType_3 = (byte) ((data >> 0) & 0x0f);
		byte LightType_4 = (byte) ((data >> 4) & 0x0f);
		if((LightType_3 < 0) || (LightType_3 > 0x04)){
			Log.w(TAG, "[Send_GetInfo] D15 : LightType_3 - Out of Range !!! " + LightType_3);
			AddDoCount(false);
			return null;
		}
		if((LightType_4 < 0) || (LightType_4 > 0x04)){
			Log.w(TAG, "[Send_GetInfo] D15 : LightType_4 - Out of Range !!! " + LightType_4);
			AddDoCount(false);
			return null;
		}
		byte LightType_3n4 = data;
		
		data = Reply[Index++];
		if(!(data == 0)){
			Log.w(TAG, "[Send_GetInfo] D16 : LightType_Expand - Out of Range !!! " + data);
			AddDoCount(false);
			return null;
		}
		byte LightType_Expand = data;
		
		KNX_DataClasses.LivingEnergyMeterClass.InfoClass Info = new KNX_DataClasses.LivingEnergyMeterClass.InfoClass();
		// Index goes back to 0 because the version object parses the same first 8 bytes that
		// Check_VersionPacket checked.
		Index = 0;
		if(Info.Version.setData(Reply, Index) != true){
			Log.w(TAG, "[Send_GetInfo]" + " Info.Version.setData - Error");
			AddDoCount(false);
			return null;
		}
		
		Info.FactorySet_Info = FactorySet;
		Info.ErrorDisplay_Status = ErrorDisplay;
		Info.Linkage_Info = Linkage;
		Info.DIMnCOLOR_Level = DIMnCOLOR;
		Info.LightCount = LightCount;
		Info.LightType_1n2 = LightType_1n2;
		Info.LightType_3n4 = LightType_3n4;
		Info.LightType_Expand = LightType_Expand;
		Info.Install = true;
		
		AddDoCount(true);
		return Info;
	}
	
	/**
	 * With the flag false, the reply is only checked to have at least 7 bytes and an empty
	 * DataClass is returned without parsing or counting. Both calls in this class pass true, which
	 * parses the reply fully.
	 */
	private KNX_DataClasses.LivingEnergyMeterClass.DataClass Send_Get_Status(boolean AddDoCountFlag){
		byte[] Reply = null;
		DeviceLog("[Send_Get_Status]" + " Start");
		Reply = SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Get_Status, null);
		
		if(AddDoCountFlag == false){
			if(Reply == null){
				DeviceLog("[Send_Get_Status]" + " Reply is null");
				return null;
			}else if(Reply.length < 7){
				Log.w(TAG, "[Send_Get_Status] Reply.length  fail #1 ... " + Reply.length);
				return null;
			}
			
			return new KNX_DataClasses.LivingEnergyMeterClass.DataClass();
		}else{
			KNX_DataClasses.LivingEnergyMeterClass.DataClass Ret = Get_Status_ReplyParsing(CMDList.Req.Get_Status, Reply);
			if(Ret == null){
				DeviceLog("[Send_Get_Status]" + " Reply is null");
				AddDoCount(false);
				return null;
			}
			
			AddDoCount(true);
			return Ret;
		}
	}

	/**
	 * Request layout: a display-mode byte 0x00, the light count, then on/off, dimming and color
	 * for each light. With 2 lights, index 1, ON, dimming 5, color 3, it sends 00 02 00 00 00 01
	 * 05 03, which is 2 + 2×3 = 8 bytes.
	 */
	private KNX_DataClasses.LivingEnergyMeterClass.DataClass Send_Set_Light(byte LightIndex, LedLightControlClass LedLightControl){
		byte[] WriteData = null;
		byte[] Reply = null;
		DeviceLog("[Send_Set_Light]" + " Start");
		
		byte LightCount = mDriver.Device.GetLightCount();
		
		// A count of 0 means no Info has been stored yet, so no request can be sized.
		if(LightCount == 0){
			Log.w(TAG, "[Send_Set_Light]" + " GetLightCount() result = 0 .... ");
			return null;
		}
		
		//조명 파라미터 범위 처리.
		if((LightIndex != -1) && (LightIndex >= LightCount)){
			Log.w(TAG, "[Send_Set_Light] Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
			return null;
		}
		
		if(LedLightControl == null){
			Log.w(TAG, "[Send_Set_Light]" + " Param : LedLightControl is null !!!");
			return null;
		}else if(LedLightControl.CheckRange() == false){
			Log.w(TAG, "[Send_Set_Light]" + " Param : LedLightControl.CheckRange() Error !!!");
			return null;
		}
		
		//조명수만큼 Byte
		WriteData = new byte[(byte) ((2 + (LightCount*3)))];
		
		//Request Data 만들기
		int Index = 0;
		
		//데이터 표시 모드
		WriteData[Index] = 0x00;	//Index를 직접계산함으로 ++을 붙이지 않음.
		Index++;
		
		//O 실제 설치되는 조명의 수 (Light Count)
		//필수
		WriteData[Index] = LightCount;
		Index++;
		
		for(byte i=0; i<LightCount; i++){
			LedLightControlClass LightControl;
			
			// Index -1 writes the same three bytes for every light; otherwise only the chosen
			// light gets the caller's values and the rest get DONT_CARE, 0, 0.
			if(LightIndex == -1){
				WriteData[Index++] = (byte)LedLightControl.OnOff;
				WriteData[Index++] = LedLightControl.Dimming;
				WriteData[Index++] = LedLightControl.Color;
			}else{
				LightControl = new LedLightControlClass();
				if(i == LightIndex){
					LightControl = LedLightControl;
				} else {
					LightControl.OnOff = LIGHT_ONOFF.DONT_CARE;
					LightControl.Dimming = 0;
					LightControl.Color = 0;
				}
				WriteData[Index++] = (byte)LightControl.OnOff;
				WriteData[Index++] = LightControl.Dimming;
				WriteData[Index++] = LightControl.Color;
			}
		}
		//Packet WriteAndWait
		Reply = SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_Light, WriteData);
		
		//Reply 처리
		KNX_DataClasses.LivingEnergyMeterClass.DataClass Ret = Get_Status_ReplyParsing(CMDList.Req.Set_Light, Reply);
		if(Ret == null){
			DeviceLog("[Send_Set_Light]" + " Reply is null");
			AddDoCount(false);
			return null;
		}
		
		AddDoCount(true);
		return Ret;
	}
	
	/**
	 * D1 flags: any of bits 0x3e set rejects the reply, and bit 0x80 means the controller was
	 * reset, which resets the Driver and returns null. Bit 0x01 is the button fault and bit 0x40
	 * the error-display fault. D2 is the light count, and the length must equal 2 + 3 × count, so
	 * 4 lights need 14 bytes.
	 */
	private KNX_DataClasses.LivingEnergyMeterClass.DataClass Get_Status_ReplyParsing(byte CmdCode, byte[] Reply){
		KNX_DataClasses.LivingEnergyMeterClass.DataClass Data;
		
		final String ParsingTag = "[Get_Status_ReplyParsing:CMD" + String.format("%02X", CmdCode) + "]";
		
		if(Reply == null){
			DeviceLog(ParsingTag + " Reply is null");
			return null;
		}
		if(Reply.length < 2){
			Log.w(TAG, ParsingTag + " Reply.length  fail ... " + Reply.length);
			return null;
		}
		
		try{
			
			Data = new KNX_DataClasses.LivingEnergyMeterClass.DataClass();
			
			byte Index = 0;
			byte data = Reply[Index++];
			if((data & 0x3e) != 0){
				Log.w(TAG, ParsingTag + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", data));
				AddDoCount(false);
				return null;
			}else if((data & 0x80) != 0){
				Log.i(TAG, "====================================================================");
				Log.i(TAG, "====================================================================");
				Log.i(TAG, "[RESET] Detection ");
				Log.i(TAG, "====================================================================");
				Log.i(TAG, "====================================================================");
				DriverReset();
				return null;
			}
			Data.DeviceInfo = data;
			
			if((data & 0x01) != 0)	Data.Fault_Button = true;
			else										Data.Fault_Button = false;
			if((data & 0x40) != 0)	Data.Fault_ErrorDisplay = true;
			else										Data.Fault_ErrorDisplay = false;
			
			byte LightCount = Reply[Index++];
			
			//1. 최초 1회 초기화시 LightCount는 0으로 동작하도록 처리한다.
			//2. 초기 생성후 DriverReset동작을 하도록 처리한다.
			
			byte oldLightCount = mDriver.Device.GetLightCount();
			// A stored count of 0 means no Info yet and accepts any count; otherwise any change
			// resets the Driver so that the next poll reads the layout again.
			if((oldLightCount != 0) && (LightCount != oldLightCount)){
				Log.w(TAG, ParsingTag+"D2 : Dtected that the Count of Light has Changed. (Old:"+mDriver.Device.GetLightCount()+", Now:"+LightCount+")");
				DriverReset();
				return null;
			}
			
			//조명개수만큼 Byte 길이 추가 (1) : 조명off/on (2) : 조절명 조명의 밝기 (3) : 조절명 조명의 색상
			byte CalcLength = (byte) (2 + (LightCount*3));
			if(Reply.length != CalcLength){
				Log.w(TAG, ParsingTag + " Packet Length Error !!! (Reply.length:"+Reply.length+", CalDataLength:"+CalcLength+")");
				return null;
			}else if(LightCount != 0){
				Data.setLivLight(LightCount);
				
				for(byte i=0; i<LightCount; i++){
					Data.LIV_Lights[i].Info.Install = true;
					
					// A type already assigned to this light is carried over, so status updates do
					// not clear the per-light types set on the first update.
					if(mDriver.Device.LivingEnergyMeter.Data != null){
						if(mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Info.Type != KNX_DataClasses.LIGHT_TYPE.NO_INFO){
							//수신받은 데이터(Info)로 처리 이후에는 이미 등록된 데이터(mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Info.Type)가 우선적으로 변경되지 않도록 처리.(콘센트 조명 구분이 초기화되는 것을 방지.)
							Data.LIV_Lights[i].Info.Type = mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Info.Type;
						}
					}
					
					data = Reply[Index++];
					// A reply must report 1 or 2 here; 0 (DONT_CARE), which is valid in requests,
					// is rejected in replies.
					if(data == LIGHT_ONOFF.ON)				Data.LIV_Lights[i].Data.OnOff = true;
					else if(data == LIGHT_ONOFF.OFF)		Data.LIV_Lights[i].Data.OnOff = false;
					else{
						Log.w(TAG, ParsingTag + "D" + (Index+1) + " : Light OnOff - Out Of Range !!! (data:"+data+")");
						return null;
					}
					
					data = Reply[Index++];
					// Dimming is range-checked only for lights whose type is at least TYPE_DIM,
					// and color (next byte) only for at least TYPE_DIMnCOLOR; for other lights the
					// byte is stored unchecked.
					if((Data.LIV_Lights[i].Info.Type >= KNX_DataClasses.LIGHT_TYPE.TYPE_DIM) &&
							((data > 10) || (data < 0))){
						Log.w(TAG, ParsingTag + "D" + (Index+1) + " : Light Dimming - Out Of Range !!! (data:"+data+")");
						AddDoCount(false);
						return null;
					}
					Data.LIV_Lights[i].Data.Dimming = data;
					
					data = Reply[Index++];
					if((Data.LIV_Lights[i].Info.Type >= KNX_DataClasses.LIGHT_TYPE.TYPE_DIMnCOLOR) && 
							((data > 10) || (data < 0))){
						Log.w(TAG, ParsingTag + "D" + (Index+1) + " : Light Color - Out Of Range !!! (data:"+data+")");
						AddDoCount(false);
						return null;
					}
					Data.LIV_Lights[i].Data.Color = data;
				}
			}
			
		}catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}catch(Exception e){
			Log.e(TAG,ParsingTag + " - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
		
		return Data;
	}

	/**
	 * A null argument sends 00 00 as a query; otherwise it sends 01 and a bitmask with bit i set
	 * for each used group, so groups 0 and 2 give 0x05. The reply must be 2 bytes, echo D1, and
	 * use only the low 4 bits.
	 */
	private KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass Send_Set_LightGroup(KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass LightGroup){
		byte[] WriteData = null;
		byte[] Reply = null;
		DeviceLog("[Send_Set_LightGroup]" + " Start");
		
		WriteData = new byte[2];
		
		byte Index = 0;
		
		if(LightGroup != null){
			WriteData[Index++] = 0x01;
			byte val1 = 0;
			for(byte i=0; i<4; i++){
				if(LightGroup.Group_Use[i] == true){
					val1 |= (1 << i);
				}
			}
			WriteData[Index++] = val1;
		}else{
			WriteData[Index++] = 0x00;
			WriteData[Index++] = 0x00;
		}
		
		//Set SerialOut
		Reply = SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_LightGroup, WriteData);
		
		//Reply 처리
		if(Reply == null){
			DeviceLog("[Send_Set_LightGroup]" + " Reply is null");
			AddDoCount(false);
			return null;
		}else if(Reply.length != 2){
			Log.w(TAG, "[Send_Set_LightGroup] Reply.length  fail ... " + Reply.length);
			AddDoCount(false);
			return null;
		}else if(WriteData[0] != Reply[0]){
			Log.w(TAG, "[Send_Set_LightGroup] D1 : ReqData & Reply - Different !!! (ReqData:"+WriteData[0]+", Reply:"+Reply[0]+")");
			AddDoCount(false);
			return null;
		}else if(!((Reply[1] & ~0x0f) == 0)){
			Log.w(TAG, "[Send_Set_LightGroup] D3 : Unused Bit Set !!! " + String.format("0x%02X", Reply[1]));
			AddDoCount(false);
			return null;
		}
		
		KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass ReturnData = new KNX_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass();
		byte data;
		// The reply's first byte has already been matched against the request, so decoding starts
		// at its second byte.
		Index = 0;
		//D1은 WriteData의 데이터를 참조함.
		Index++;
		//D3 Field를 확인해서 사용함.
		data = Reply[Index++];
		if((data & 0x01) != 0)	ReturnData.Group_Use[0] = true;
		if((data & 0x02) != 0)	ReturnData.Group_Use[1] = true;
		if((data & 0x04) != 0)	ReturnData.Group_Use[2] = true;
		if((data & 0x08) != 0)	ReturnData.Group_Use[3] = true;
		
		AddDoCount(true);
		return ReturnData;
	}
	
	/**
	 * false is sent as 0x01 and true as 0x02; the reply must be the same single byte, which is
	 * then kept as the jog status.
	 */
	private boolean Send_Set_ControlMode(boolean ControlOn){
		byte[] WriteData = null;
		byte[] Reply = null;
		DeviceLog("[Send_Set_ControlMode]" + " Start");
		
		WriteData = new byte[1];
		WriteData[0] = 0x00;
		if(ControlOn == false){
			WriteData[0] = 0x01;
		}else{
			WriteData[0] = 0x02;
		}
		
		//Set SerialOut
		Reply = SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_ControlMode, WriteData);
		
		//Reply 처리
		if(Reply == null){
			DeviceLog("[Send_Set_ControlMode]" + " Reply is null");
			AddDoCount(false);
			return false;
		}else if(Reply.length != 1){
			Log.w(TAG, "[Send_Set_ControlMode] Reply.length  fail ... " + Reply.length);
			AddDoCount(false);
			return false;
		}else if(WriteData[0] != Reply[0]){
			Log.w(TAG, "[Send_Set_ControlMode] D1 : ReqData & Reply - Different !!! (ReqData:"+WriteData[0]+", Reply:"+Reply[0]+")");
			AddDoCount(false);
			return false;
		}
		
		mDriver.Device.JogStatus = Reply[0];
		
		AddDoCount(true);
		return true;
	}
	
	/**
	 * The first Info (while Install is false) is always stored. Later ones replace the cache only
	 * if the version, light count or either packed type byte differs; only the first difference in
	 * that order is logged. Returns true when the cache was replaced.
	 */
	private boolean UpdateVariables(KNX_DataClasses.LivingEnergyMeterClass.InfoClass Info){
		
		if(Info == null){
			return false;
		}
		
		try{
			if(mDriver.Device.LivingEnergyMeter.Info.Install == false){
				mDriver.Device.LivingEnergyMeter.Info = Info;
				
				Log.i(TAG, "[UpdateVariables.Info]" + " First Update !!!");
				Log.i(TAG, Info.ToString());
				return true;
			}else{
				boolean ret = false;
				
				if(Info.Version.Equals(mDriver.Device.LivingEnergyMeter.Info.Version) != true){
					ret = true;
					Log.w(TAG, "-----------------------------------------------------");
					Log.i(TAG, "[UpdateVariables.Info]" + " Version Changed !!!");
					Log.i(TAG, "[OldInfo.Version]");
					Log.i(TAG, mDriver.Device.LivingEnergyMeter.Info.Version.ToString());
					Log.i(TAG, "[NewInfo.Version]");
					Log.i(TAG, Info.Version.ToString());
					Log.w(TAG, "-----------------------------------------------------");
				}else if(Info.LightCount != mDriver.Device.LivingEnergyMeter.Info.LightCount){
					ret = true;
					Log.w(TAG, "*****************************************************");
					Log.w(TAG, "[UpdateVariables.Info]"+"Warning !!!!  LedLight Count Change... (OLD:"+mDriver.Device.LivingEnergyMeter.Info.LightCount+" / NOW:"+Info.LightCount+")");
					Log.w(TAG, "*****************************************************");
				}else if(Info.LightType_1n2 != mDriver.Device.LivingEnergyMeter.Info.LightType_1n2){
					ret = true;
					Log.w(TAG, "*****************************************************");
					Log.w(TAG, "[UpdateVariables.Info]"+"Warning !!!!  LightType_1n2 Change... (OLD:"+mDriver.Device.LivingEnergyMeter.Info.LightType_1n2+" / NOW:"+Info.LightType_1n2+")");
					Log.w(TAG, "*****************************************************");
				}else if(Info.LightType_3n4 != mDriver.Device.LivingEnergyMeter.Info.LightType_3n4){
					ret = true;
					Log.w(TAG, "*****************************************************");
					Log.w(TAG, "[UpdateVariables.Info]"+"Warning !!!!  LightType_3n4 Change... (OLD:"+mDriver.Device.LivingEnergyMeter.Info.LightType_3n4+" / NOW:"+Info.LightType_3n4+")");
					Log.w(TAG, "*****************************************************");
				}
				
				if(ret == true){
					mDriver.Device.LivingEnergyMeter.Info = Info;
				}
				return ret;
			}
		}catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e){
			Log.e(TAG,"[UpdateVariables.Info]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return false;
	}

	/**
	 * The first Data is stored and each light gets its type from the stored Info nibbles: with
	 * LightType_1n2 0x21 and two lights, light 0 gets type 1 and light 1 gets type 2. Later
	 * updates are compared field by field and stored, with StatusChanged, only when something
	 * differs.
	 */
	private boolean UpdateVariables(KNX_DataClasses.LivingEnergyMeterClass.DataClass Data){
		
		if(Data == null){
			return false;
		}
		
		try{
			if(mDriver.Device.LivingEnergyMeter.Data == null){
				mDriver.Device.LivingEnergyMeter.Data = Data;
				
				byte data1 = mDriver.Device.LivingEnergyMeter.Info.LightType_1n2;
				byte data2 = mDriver.Device.LivingEnergyMeter.Info.LightType_3n4;
				byte[] LightType = new byte[4];
				LightType[0] = (byte) ((data1 >> 0) & 0x0f);
				LightType[1] = (byte) ((data1 >> 4) & 0x0f);
				LightType[2] = (byte) ((data2 >> 0) & 0x0f);
				LightType[3] = (byte) ((data2 >> 4) & 0x0f);
				byte LightCount = mDriver.Device.LivingEnergyMeter.Info.LightCount;
				for(byte i=0; i<LightCount; i++){
					mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Info.Type = LightType[i];
				}
				DeviceLog("[UpdateVariables.Data]" + " First Update !!!");
				
				StatusChanged();
				
				DeviceLog(Data.ToString());
				return true;
			}else{
				boolean ret = false;

				// A different number of light entries resets the whole Driver instead of merging,
				// and returns true without storing this Data.
				if(Data.LIV_Lights.length != mDriver.Device.LivingEnergyMeter.Data.LIV_Lights.length){
					Log.w(TAG, "*****************************************************");
					Log.w(TAG, "[UpdateVariables.Data]"+"Warning !!!!   LIV_Lights Count Change... (OLD:"+mDriver.Device.LivingEnergyMeter.Data.LIV_Lights.length+" / NOW:"+Data.LIV_Lights.length+")");
					Log.w(TAG, "*****************************************************");
					
					DriverReset();
					
					return true;
				}else{

					boolean Info_Changed = false;
					boolean Etc_Changed = false;

					for(byte i=0; i<Data.LIV_Lights.length; i++){
						if(Data.LIV_Lights[i].Info.Install != mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Info.Install) {
							Info_Changed = true;
							ret = true;
						}
						else {
							Info_Changed = false;	
						}
							
						if(Data.LIV_Lights[i].Info.Type != mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Info.Type){
							Info_Changed = true;
							ret = true;
						}

						if(Info_Changed == true) {
							DeviceLog(Data.LIV_Lights[i].Info.ToString((byte) 0, i));
						}
						
						
						if(Data.DeviceInfo != mDriver.Device.LivingEnergyMeter.Data.DeviceInfo) {
							Etc_Changed = true;
							ret = true;
						}
						else {
							Etc_Changed = false;
						}
							
						if(Data.Fault_Button != mDriver.Device.LivingEnergyMeter.Data.Fault_Button){
							Etc_Changed = true;
							ret = true;
						}
						if(Data.Fault_ErrorDisplay != mDriver.Device.LivingEnergyMeter.Data.Fault_ErrorDisplay){
							Etc_Changed = true;
							ret = true;
						}
						
						if(Data.LIV_Lights[i].Data.OnOff != mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Data.OnOff){
							Etc_Changed = true;
							ret = true;
						}
						if(Data.LIV_Lights[i].Data.Dimming != mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Data.Dimming){
							Etc_Changed = true;
							ret = true;
						}
						if(Data.LIV_Lights[i].Data.Color != mDriver.Device.LivingEnergyMeter.Data.LIV_Lights[i].Data.Color){
							Etc_Changed = true;
							ret = true;
						}
						
						if(Etc_Changed == true) {
							DeviceLog(Data.LIV_Lights[i].Data.ToString((byte) 1, i));
						}
					}
				}
				
				if(ret == true){
					mDriver.Device.LivingEnergyMeter.Data = Data;
					StatusChanged();
				}
				return ret;
			}
		}catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e){
			Log.e(TAG,"[UpdateVariables.Data]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return false;
	}

    /**
     * Registers a fresh waiter before writing, so a reply that comes back quickly is still
     * captured. If the reply arrives before wait() begins, the notify is missed but ReadOk is
     * already set, so the call still succeeds once the 200 ms wait runs out.
     */
    public byte[] SendNRead_Variable_Custom(byte MyAddr, byte CMD, byte[] data){
    	
    	//패킷 만들기
		byte[] WritePacket = MakeVariablePacket(MyAddr, CMD, Get_Sequence(), data);
		if(WritePacket == null){
			Log.w(TAG, "[SendNRead_Variable_Custom]"  + "MakeVariablePacket return null !!!");
			return null;
		}
		
		ReadPacketWaitingClass ReadPacketWaiting = new ReadPacketWaitingClass();
		PacketReceiverThread.setReadPacketWaiting(ReadPacketWaiting);
		
		//패킷 write
		int RetVal;
		RetVal = WritePacket(WritePacket, false);
		if(RetVal < 0){
			Log.w(TAG, "[SendNRead_Variable_Custom] - WritePacket Error - "+RetVal);
			return null;
		}
		
		//패킷 read
		synchronized (ReadPacketWaiting){
			try {
				ReadPacketWaiting.wait(200);
			} catch (InterruptedException e) {
				Log.e(TAG,"[SendNRead_Variable_Custom]" + "[ReadPacketWaiting.wait] InterruptedException");
				LogUtil.errorLogInfo("", TAG, e);
			}
		}
				
		byte[] ReadPacket;
		// After a timeout the waiter stays registered until the next request replaces it, and it
		// cannot be filled again once ReadOk is set.
		if(ReadPacketWaiting.ReadOk != true){
			DeviceLog("[SendNRead_Variable_Custom]" + " TimeOut !!!");
			return null;
		}else{
			ReadPacket = ReadPacketWaiting.ReadPacket;
			PacketReceiverThread.setReadPacketWaiting(null);
			
			if(ReadPacket == null){
				Log.w(TAG, "[SendNRead_Variable_Custom]" + " ReadPacketWaiting.ReadPacket  is  null !!!");
				return null;
			}
		}
		
		//패킷 처리
		RetVal = CheckVariablePacket(WritePacket, ReadPacket, (byte) 0, true, true);
 		if(RetVal < 0){
 			return null;
 		}
 		
 		//데이터 필드 처리
 		byte[] ReturnData;
 		// The data field is the frame minus a five-byte header and one trailing check byte: an
 		// 8-byte frame yields 2 data bytes, copied from positions 5 and 6.
 		int dataLen = ReadPacket.length - 6;
 		
 		if(dataLen < 0){
 			Log.w(TAG, "[SendNRead_Variable_Custom] dataLen < 0 : (dataLen:"+dataLen+")");
 			return null;
 		}else if(dataLen == 0){
 			// An empty data field comes back as one 0x00 byte rather than an empty array, so
 			// callers always receive at least one byte.
 			ReturnData = new byte[1];
 			ReturnData[0] = 0x00;
 		}else{
 			ReturnData = new byte[dataLen];
 			
 			for(int i=0; i<dataLen; i++){
 				ReturnData[i] = ReadPacket[i+5];
 			}
 		}
    	
    	return ReturnData;
    };
    

	/**
	 * Runs a Looper on this device thread, so polling, control and shared-memory requests are
	 * handled one at a time and never overlap on the serial line.
	 */
	@Override
	public void run() {
		DeviceLog("Handler Run !");
		
		Looper.prepare();
		
		//실제로 Handler처리 부분 
		DevHandler = new Handler() {
			public void handleMessage(Message msg) {
				android.os.Process.myTid();
				switch (msg.what) {
				// Every boot/poll message ends by sending 2005 back to the port handler; if a 2001
				// request is already queued, a 2007 message is sent before it.
				case 2002:		//부팅 및 폴링 요청
					mSerialPort = (SerialPort) msg.obj;

					if (DevStatus == 0) {
						//첫 부팅(모듈 초기화용)
						DevStatus = 1;
						do_boot();
					} else {
						do_ctr();
					}

					if (hasMessages(2001)) {
						Message tmsg = this.obtainMessage();
						tmsg.what = 2007;
						PortHandler.lhandler.sendMessage(tmsg);
					}
					Message tempmsg = new Message();
					tempmsg.what = 2005;
					PortHandler.lhandler.sendMessage(tempmsg);
					break;
				case 2003:
					{
						Message relockmsg = new Message();
						relockmsg.what = 2005;
						PortHandler.lhandler.sendMessage(relockmsg);
					}
					break;
				case 2009:
					{
						Message relockmsg = new Message();
						relockmsg.what = 2005;
						PortHandler.lhandler.sendMessage(relockmsg);
					}
					break;
				// The requesting thread waits on SHMem: retVal is always set (except when SinkCtrl
				// throws) before notify() wakes it, and -1 is answered while the device is still
				// uninitialised or for any command other than SINKCTRL.
				case 2001:		//공유 메모리 제어 요청
					SHMem = (DeviceCtrSHMem) msg.obj;
					if (SHMem.Setted) {
						synchronized (SHMem) {
							if(DevStatus == 0){	// 디바이스 초기화상태시 pass처리
								SHMem.retVal = "FAIL;-1";
							}else if (SHMem.cmd.equals("SINKCTRL")) 
							{
								try 
								{
									SHMem.retVal = SinkCtrl(SHMem.cmd, SHMem.StrArg);
								} catch (RuntimeException e) {
									LogUtil.errorLogInfo("", TAG, e);
								} 
								catch (Exception e) 
								{
									Log.e(TAG,"DevHandler -> APICMD_SINKCTRL Passing Exception Error !!!");
									LogUtil.errorLogInfo("", TAG, e);
								}
							}
							else 
							{
								SHMem.retVal = "FAIL;-1";
							}
							SHMem.notify();
						}
					}
					break;
				case 2012:
					virtualmode = (msg.arg1 == 1) ? true : false;
					break;
				}

				// Every message, whatever its code, is followed by a devSleepTime pause before the
				// next one is taken.
				Sleep(devSleepTime);
			}
		};
		
		Looper.loop();
	}
	
	
	 //시리얼 수신 패킷 처리 스레드
    class PacketReceiverThreadClass extends Thread{
    	/**
    	 * Shared with the device thread, which replaces it on every request; Proc_ReadPacket
    	 * copies it into a local first so a concurrent swap cannot change the target mid-delivery.
    	 */
    	ReadPacketWaitingClass ReadPacketWaiting = null;
    	InputStream mInputStream;
    	
    	boolean Doing = false;
    	int ReadSize = 0;
    	int DecIndex = 0;
    	byte Data = 0;
    	int ExpectedLength = 0;
    	int TimeOutCount = 0;
    	
    	public PacketReceiverThreadClass()
    	{
    		super();
    		// mSerialPort must already be set when this thread is constructed, which the boot
    		// message ensures before do_boot runs.
    		mInputStream = mSerialPort.getInputStream();
			if(mInputStream == null){
				Log.w(TAG, "["+DeviceName+"] ReadCMD - mInputStream is null !!!");
			}
    	};
    	
    	public void OffThread(){
    		Doing = false;
    	};
    	
    	public void setReadPacketWaiting(ReadPacketWaitingClass readPacketWaiting){
    		ReadPacketWaiting = readPacketWaiting;
    	};
    	
    	public void run() {
			Doing = true;
			
			if(mInputStream == null){
				Log.e(TAG, "[PacketReceiverThreadClass] Read mInputStream null return !!!");
				return;
			}
			
			Log.i(TAG, "[PacketReceiverThreadClass] run START !!!!!!!!!!!!!!!!!");
			
			while (Doing == true) {
				try {
					// The timeout counter only runs while a frame is partly assembled; once it
					// passes the limit the partial frame is dropped and the decoder waits for a
					// new 0x02.
					if(DecIndex > 0) if((++TimeOutCount) > PACKET_READ_TIMEOUT){
						DecIndex = 0;
						Log.w(TAG, "TimeOut!!!  (TimeOutCount:"+TimeOutCount+", DecIndex:"+DecIndex+")");
					}
					
					// 데이터 입력 대기.
					ReadSize = mInputStream.available();	
					
					if (ReadSize > 0) {
						// More waiting bytes than ReadBuffer can hold are all read and thrown
						// away, together with any partial frame's chance of completing.
						if(ReadSize <= ReadBuffer.length){
							// 데이터 read
							mInputStream.read(ReadBuffer, 0, ReadSize);
							
							for (int i = 0; i < ReadSize; i++) {
								// 문제 Data를 끊어서 처리하거나 너무 큰 문제 Data가 발생할 경우에 대비해서 자체적으로 한번더 확인한다.
								Data = ReadBuffer[i];
								// Byte 0 must be 0x02 and byte 1 must equal the device address
								// 0x21; byte 2 gives the total frame length, including the check
								// byte.
								if(DecIndex == 0){
									if(Data == 0x02){
										DecBuffer[DecIndex++] = Data;
										TimeOutCount = 0;
									}else{
										DecIndex = 0;
									}
								}else if(DecIndex == 1){
									if(Data == 0x21){
										DecBuffer[DecIndex++] = Data;
									}else{
										DecIndex = 0;
									}
								}else if(DecIndex == 2){
									ExpectedLength = getInt(Data);
									if(ExpectedLength <= DecBuffer.length){
										DecBuffer[DecIndex++] = Data;
									}else{
										DecIndex = 0;
									}
								}else{
									//검증데이터
									if(DecIndex < (ExpectedLength-1)){
										//데이터필드 처리.
										DecBuffer[DecIndex++] = Data;
									}else

									//검증합 체크
									if(DecIndex == (ExpectedLength-1)){

										if(Data == Check_Byte(DecBuffer, DecIndex)){
											DecBuffer[DecIndex++] = Data;
											
											byte[] ActPacket = new byte[DecIndex];
											
											for(int l=0; l<DecIndex; l++){
												ActPacket[l] = DecBuffer[l];
											}
											
											if(SerialLog == true){
												Log.d(DeviceName, "Read - " + ToByteString(ActPacket, DecIndex));
											}
											Proc_ReadPacket(ActPacket);
										}
										
										// The decoder resets after the check byte whether it
										// matched or not, so a frame with a bad checksum is
										// dropped without any log.
										DecIndex = 0;
									}else{
										DecIndex = 0;
									}
								}
							}
						}else{
							// 수신 버퍼보다 많이 쌓인 경우 InputBuffer에 쌓인 데이터는 모두 클리어함.
							Log.d(TAG, "[ReadPacket] Dummy Data Clear !!!(ReadSize:"+ReadSize+")");
							mInputStream.read(new byte[ReadSize], 0, ReadSize);
						}
					}
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", TAG, e);
				} catch(Exception e){
					Log.e(TAG,"[CMDreceiver] run" + " - Exception Error");
					LogUtil.errorLogInfo("", TAG, e);
				}
				
				Sleep(10);
			}
    	}
    	
    	/**
    	 * Byte 3 is the command code. Jog notifications are processed here on the receiver thread;
    	 * any other frame goes to the current waiter, but only if that waiter has not already been
    	 * filled.
    	 */
    	private void Proc_ReadPacket(byte[] ActPacket){
    		if(ActPacket == null) return;
    		if(ActPacket.length < 6) return;
    		
    		switch(ActPacket[3]){
    		case CMDList.Rsp.Noti_Jog_Action:
    			Proc_Noti_Jog_Action(ActPacket);
    			break;
    		default:
    			ReadPacketWaitingClass Waiter = ReadPacketWaiting;
    			if(Waiter != null){
    				synchronized(Waiter){
    					if(Waiter.ReadOk == false){
							Waiter.ReadOk = true;
							Waiter.ReadPacket = ActPacket;
							Waiter.notify();
        				}
    				}
    			}
    			break;
    		}
    	}
	 
	    //----------------------------------------------------------------------------
		//
		// FUNC	: Proc_Noti_Jog_Action
		// PRMS	: RspPacket(Packet)
		// RETN	: 에러 코드
		//   0: 정상 처리
		// -1: RspPacket is null
		// -2: RspPacket.length Error
		//-11: D1 : OnOff Out of Range !!!
		//-12: D2 : JOG_STATUS Out of Range !!!
		//-13: D3 : DIMMING Out of Range !!!
		//-14: D4 : COLOR Out of Range !!!
		// DESC	: 조그 정보 변경 통지 수신
	    //
	    //----------------------------------------------------------------------------
		
		private int Proc_Noti_Jog_Action(byte[] RspPacket){
			// A valid notification is exactly 10 bytes: a 5-byte header, D1 to D4 at positions 5
			// to 8, and the check byte. Returns 0 on success or the negative codes listed above.
			DeviceLog(new StringBuilder().append("[Proc_Noti_Jog_Action(CMD:C2)]").append(" Start").toString());
			if(RspPacket == null){
		    	return -1;
		    }
			
			//(1) 명령어 and 정상 Packet인지 확인
	    	if(RspPacket.length != 10){
	    		Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)]Param : RspPacket.length Error (len:"+RspPacket.length+")");
				return -2;
	    	}
	    	
	    	byte data;
	    	
			//O 조명 OnOff 상태
	    	byte OnOff;
	    	data = RspPacket[5];
	    	OnOff = data;
	    	
	    	if(!LIGHT_ONOFF.CheckRange(data)){
	    		Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)] D1 : OnOff Out of Range !!! (OnOff:"+data+")");
				return -11;
	    	}

			//!JOG 상대 상태	0: OnOff, 1: Dimming, 2 : Color
	    	byte Status;
	    	data = RspPacket[6];
	    	Status = data;
	    	if(!JOG_STATUS.CheckRange(data)){
	    		Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)] D2 : JogWheel Status Out of Range !!! (JogStatus:"+data+")");
				return -12;
	    	}
	    	
			//O 조명밝기 (0 ~ 10) 수동 조작시 변화 값
	    	byte Dimming;
	    	data = RspPacket[7];
	    	Dimming = data;
	    	
			if((data > 10) || (data < 0)){
	    		Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)]D3 : Light Dimming - Out Of Range !!! (Dimming:"+data+")");
				return -13;
			}
			
	    	byte Color;
			data = RspPacket[8];
	    	Color = data;
	    	
			if((data > 10) || (data < 0)){
	    		Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)]D4 : Light Color - Out Of Range !!! (Color:"+data+")");
				return -14;
			}
	    	
	    	// OFF from the jog puts the cached jog status back to ONOFF; ON leaves it as it is.
	    	if(OnOff == LIGHT_ONOFF.ON){
	    		
	    	}else if(OnOff == LIGHT_ONOFF.OFF){
				mDriver.Device.JogStatus = JOG_STATUS.ONOFF;
	    	}
	    	
	    	boolean Sound_Output = false;
	    	// A sound plays only when the jog reports on/off mode; dimming mode is only logged and
	    	// color mode does nothing extra.
	    	if(Status == JOG_STATUS.ONOFF){
	    		DeviceLog(new StringBuilder().append("[Proc_Noti_Jog_Action(CMD:C2)]").append("Sound_Output - Status #3").toString());
	    		Sound_Output = true;
	    	}else if(Status == JOG_STATUS.DIMMING){
	    		if(Status == JOG_STATUS.DIMMING) DeviceLog(new StringBuilder().append("[Proc_Noti_Jog_Action(CMD:C2)]").append("Sound_Output - JogStatus ==> dimming").toString());
	    	}

	    	if(Sound_Output == true){
	    		Sound.Play(101);
	    	}
	    	
	    	// The last argument 0 marks the change as coming from the jog, which the log line of
	    	// SendNotifyDaialBR prints as "JOG".
	    	SendNotifyDaialBR(OnOff, Status, Dimming, Color, (byte) 0);

	    	return 0;
		}
    }

	/**
	 * Sends a WALLPAD_DIAL broadcast whose five extras are all bytes, so receivers must read them
	 * as byte extras. In the log, Control 0 prints as JOG, 1 as BLE and any other value as null.
	 */
	private void SendNotifyDaialBR(byte ONOFF, byte Dial, byte Level, byte Color, byte Control)
	{
		Log.i(TAG, "[SendNotifyDaialBR] OnOff ["+ONOFF+"], Dial ["+Dial+"], Dimming ["+Level+"], Color ["+Color+"], Control ["+Control+"]");
		
		Intent intent = new Intent();
		intent.setAction("WALLPAD_DIAL");
		intent.putExtra("ONOFF", ONOFF);
		intent.putExtra("DIAL", Dial);
		intent.putExtra("LEVEL", Level);
		intent.putExtra("COLOR", Color);
		intent.putExtra("CONTROL", Control);
		
		ServiceMain.svcContext.sendBroadcast(intent);
		
		DeviceLog("NOTIFY_DAIL (ONOFF:" + ONOFF + ", DIAL:" + Dial + ", LEVEL:" + Level + ", COLOR:" + Color + ", CONTROL:" + ((Control == 0) ? "JOG" : ((Control == 1) ? "BLE" : null)) + ")");
	}

	/**
	 * One is created per request; the receiver thread sets ReadOk and ReadPacket once under the
	 * object's lock and notifies the thread waiting in SendNRead_Variable_Custom.
	 */
	private class ReadPacketWaitingClass{
		private boolean ReadOk = false;
	    private byte[]	ReadPacket = null;
	}
}
