/*
 * Drives a smart switch on the home bus at address 0xC1 for the wall pad. It reads the switch's
 * board info until one reply passes the checks, then on each do_ctr cycle pushes weather, parking,
 * energy, notice, air-quality and heating data, followed by a full SetStatus frame or a GetStatus
 * poll. Each status-style reply goes through GetStatus_RepParsing into UpdateVariables, which
 * carries out the switch's pending requests, acknowledges them and caches the state in
 * mDriver.status. The broadcast receiver updates the elevator and notice fields and resets the
 * sync timer, so changes go out on the next cycle. mDriver, ELEStatus, ELELoc, ELEMove and NotiArr
 * are shared between the receiver and the polling path.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadParkInfo;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.evnoto.wallpadsupport.Version;

public class SmartSwitchPol_Controller extends DeviceManager {
	
	private static final String TAG = "SmartSwitchPol"; 
	
	/**
	 * Decoded BOARD_INFO_RD reply: light count, feature flags and firmware and protocol versions.
	 * Send_GetBoardInfoRead builds a fresh one, and do_ctr stores it in mDriver.info only when
	 * every check has passed.
	 */
	public class Info{
		//INFO Request 응답 구분 구조체
		
		public class SupportClass{
			//지원기능 구조체
			public boolean	Time			= false;	//D2:0
			public boolean	Parking			= false;	//D2:1
			public boolean	Energy			= false;	//D2:2
			public boolean	Weather			= false;	//D2:3
			public boolean	BatchOff		= false;	//D2:4
			public boolean	Outing			= false;	//D2:5
			public boolean	Gas				= false;	//D2:6
			public boolean	Elevator		= false;	//D2:7
			public boolean	BatchOffDirCtrl	= false;	//D3:0
			public boolean	NowWeather		= false;	//D3:1
			public boolean	ElevatorDir		= false;	//D3:2
			public boolean	NotiInfo		= false;	//D3:4
			public boolean 	HeatingInfo		= false;	//D3:3
			/**
			 * Starts true while the other flags start false; Send_GetBoardInfoRead sets it from
			 * bit 0x20 of reply byte 2 like the rest.
			 */
			public boolean 	AirQualityInfo	= true;		//D3:5
		}
		/**
		 * Taken from reply byte 0, which is checked to be 0..4. It sizes CtrlStatus.LightStatus
		 * and gates all light handling in the receiver and in UpdateVariables.
		 */
		public byte			LightCnt		= 0;
		SupportClass 		Support			= new SupportClass();
		public byte 		FwVer_Year;		//2000년 + FwVer_Year
		public byte 		FwVer_Month;
		public byte 		FwVer_Day;
		public byte 		FwVer_Number;
		public byte 		ProtocolVer_Main;
		public byte 		ProtocolVer_Sub;
		
		/**
		 * Builds the dump that do_ctr logs once the board info is accepted. Version bytes print as
		 * signed byte values.
		 */
		public String ToDebugString(){
			return "==========================\r\n"
				 + " Info\r\n"
				 + "==========================\r\n"
				 + "LightCnt     : " + LightCnt + "\r\n"
				 + "FwVer        : " + (FwVer_Year+2000) + "." + FwVer_Month + "." + FwVer_Day + "." + FwVer_Number + "\r\n"
				 + "ProtocolVer  : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
				 + "[Support]\r\n"
				 + "Time            : " + Support.Time + "\r\n"
				 + "Parking         : " + Support.Parking + "\r\n"
				 + "Energy          : " + Support.Energy + "\r\n"
				 + "Weather         : " + Support.Weather + "\r\n"
				 + "BatchOff        : " + Support.BatchOff + "\r\n"
				 + "Outing          : " + Support.Outing + "\r\n"
				 + "Gas             : " + Support.Gas + "\r\n"
				 + "Elevator        : " + Support.Elevator + "\r\n"
				 + "BatchOffDirCtrl : " + Support.BatchOffDirCtrl + "\r\n"
				 + "NowWeather      : " + Support.NowWeather + "\r\n"
				 + "ElevatorDir     : " + Support.ElevatorDir + "\r\n"
				 + "NotiInfo        : " + Support.NotiInfo + "\r\n"
				 + "HeatingInfo     : " + Support.HeatingInfo + "\r\n"
				 + "AirQuality      : " + Support.AirQualityInfo + "\r\n"
				 + "==========================";
		}
	}
	
	/**
	 * Pair decoded from one status byte. Now comes from bits 0-1 through ConvertNowData, and Ctrl,
	 * the switch's pending request, comes from bits 4-5 through ConvertCtrlData. For lights, Now
	 * 0x01 means on and 0x02 means off, matching what CtrlStatus sends.
	 */
	private class EachStatus{
		public byte Now	= 0;
		public byte Ctrl= 0;
	}
	/**
	 * Payload of a SET_STATUS request. getByteArray fills a field left at 0 from live state. A
	 * caller can preset a field to force its value: do_ctr and do_ctrEmm preset BatchOff this way.
	 * The field initialiser reads mDriver.info.LightCnt, so an instance can only be created after
	 * mDriver exists.
	 */
	private class CtrlStatus{
		public byte ElevatorCall	= 0;
		public byte ElevatorDir		= 0;
		public byte ElevatorLayer	= 0;
		public byte Gas	= 0;
		public byte Outing	= 0;
		public byte BatchOff	= 0;
		public byte LightCnt;
		/**
		 * The light count is copied once at construction, so a later board-info change does not
		 * resize an existing instance.
		 */
		public byte[] LightStatus = new byte[LightCnt = mDriver.info.LightCnt];
		
		public CtrlStatus(){
			// Zero marks every light as not preset, so getByteArray fills L1 from the main board's
			// light state.
			for(int i = 0 ; i < LightStatus.length ; i++) LightStatus[i] = 0;
		}
		
		/**
		 * Builds 12 + LightCnt bytes: [0..5] clock, [6] elevator call and direction bits, [7]
		 * elevator floor, [8] gas, [9] outing, [10] all-lights, [11] light count, then one byte
		 * per light. With LightCnt 2 the frame is 14 bytes. A feature byte stays 0 when the board
		 * does not report that feature. Each call also consumes elevator arrival bits in
		 * ELEStatus, so it changes shared state.
		 */
		public byte[] getByteArray(){
			if(mDriver == null) return null;
			if(mDriver.info == null) return null;
			
			byte[] ReqData = new byte[12+LightCnt];
			
			// Year is sent as an offset from 2000 and month is made 1-based, because
			// Calendar.MONTH counts from 0; without Time support all six clock bytes are 0.
			if(mDriver.info.Support.Time){
				Calendar OldCal = new GregorianCalendar();
				ReqData[0] = (byte)(OldCal.get(Calendar.YEAR) - 2000);
				ReqData[1] = (byte)(OldCal.get(Calendar.MONTH)+1);
				ReqData[2] = (byte)OldCal.get(Calendar.DATE);
				ReqData[3] = (byte)OldCal.get(Calendar.HOUR_OF_DAY);
				ReqData[4] = (byte)OldCal.get(Calendar.MINUTE);
				ReqData[5] = (byte)OldCal.get(Calendar.SECOND);
			}else{
				ReqData[0] = 0;
				ReqData[1] = 0;
				ReqData[2] = 0;
				ReqData[3] = 0;
				ReqData[4] = 0;
				ReqData[5] = 0;
			}
			
			byte TempByte = 0;
			
			if(mDriver.info.Support.Elevator){
				// Snapshots ELEStatus into the frame before the trimming below. A preset non-zero
				// ElevatorCall skips both the snapshot and the trimming.
				if(ElevatorCall == 0){
					ElevatorCall = ELEStatus;
					
					// After the snapshot, an arrival bit whose matching call bit is already clear
					// is removed, so each arrival goes out in only one frame. The arrival handlers
					// clear the call bit when they set the arrival bit. For example, ELEStatus
					// 0x08 is sent once and then becomes 0x00.
					if( (ELEStatus & ELE_CALL_DOWN) == 0 ){
						if( (ELEStatus & ELE_ARR_DOWN) > 0 ){
							ELEStatus ^= ELE_ARR_DOWN;
						}
					}
					
					if( (ELEStatus & ELE_CALL_UP) == 0 ){
						if( (ELEStatus & ELE_ARR_UP) > 0 ){
							ELEStatus ^= ELE_ARR_UP;
						}
					}
					
					// With no call or arrival left, the floor text is reset. Byte 7 then falls
					// back to -1 unless this frame still carries an arrival bit from the snapshot.
					if(ELEStatus == 0x00){
						ELELoc = "NONE";
					}
					
					// With direction support, an idle elevator also resets the move code to
					// 0x0431, which the switch below maps to direction 0x00.
					if(mDriver.info.Support.ElevatorDir){

						if(ELEStatus == 0x00){
							ELEMove = 0x0431; //none
						}
					}
				}
				TempByte |= ElevatorCall;
			}
			if(mDriver.info.Support.ElevatorDir){
				if(ElevatorDir == 0){
					// Maps the NOTIFY_ELE_MOVE code to bits 4-5 of byte 6: 0x042e gives 0x10,
					// 0x042f gives 0x20, 0x0430 gives 0x30 and 0x0431 gives 0x00. Any other code
					// leaves ElevatorDir at 0.
					switch(ELEMove){
						case 0x042e: //up
							ElevatorDir = (byte)0x10;
							break;
						case 0x042f: //down
							ElevatorDir = (byte)0x20;
							break;
						case 0x0430:
							ElevatorDir = (byte)0x30;
							break;
						case 0x0431: //none
							ElevatorDir = (byte)0x00;
							break;
					}
				}
				TempByte |= ElevatorDir;
			}
			
			// Byte 6 combines the call and arrival bits (0x01 call down, 0x02 call up, 0x04
			// arrived down, 0x08 arrived up) with the direction in bits 4-5. For example, call up
			// while moving up gives 0x12.
			ReqData[6] = TempByte;
			
			if(mDriver.info.Support.Elevator){
				if(ElevatorLayer == 0){
					
					//도착 상태이면 자기 세대 층수를 보낸다
					if( (TempByte & ELE_ARR_UP) > 0 || (TempByte & ELE_ARR_DOWN) > 0 ){
						// An arrival bit in this frame sends the home floor worked out by the
						// Driver constructor.
						ElevatorLayer = mDriver.HomeFloorNumber;
					}else{
						
						// Floor text comes from NOTIFY_ELE_MOVE. A basement 'B' prefix sets bit 7,
						// so 'B2' gives 0x82 and '15' gives 0x0F. 'NONE', a null text, or text
						// that Byte.parseByte rejects gives -1 (0xFF).
						try {
							if(!ELELoc.equals("NONE")){
								if (ELELoc.startsWith("B")) {
									ElevatorLayer = Byte.parseByte(ELELoc.replace("B", ""));
									ElevatorLayer |= 0x80;
								}else{
									ElevatorLayer = Byte.parseByte(ELELoc);
								}
							}else{
								ElevatorLayer = -1;
							}
						} catch (RuntimeException e) {
							LogUtil.errorLogInfo("",TAG,e);
							ElevatorLayer = -1;
						}catch (Exception e) {
							LogUtil.errorLogInfo("",TAG,e);
							ElevatorLayer = -1;
						}
					}
				}
			}
			
			ReqData[7] = ElevatorLayer;
			TempByte = 0;
			if(mDriver.info.Support.Gas){
				// Converts the gas valve code: 0x00 gives 0x01, 0x02 gives 0x03 and any other code
				// gives 0x02. A -1 reading, or no gas valve controller in ServiceMain, leaves byte
				// 8 at 0.
				if(Gas == 0){
					TempByte = GasValve_Controller.GetGasStatus();
					if(ServiceMain.gasValve_Controller != null){
						if(TempByte != -1){
							//가스밸브 상태값을 스마트스위치 상태값으로 변환
							Gas = (byte)((TempByte == 0x00)? 0x01:((TempByte == 0x02)? 0x03:0x02));
						}
					}
				}
			}
			
			ReqData[8] = Gas;
			//Status : 외출 (GetAlarmStatus 로 상태 조회 할 것)
			if(mDriver.info.Support.Outing){
				// Maps the DB_GetAlarmStatus result: 3 and 6 give 0x01, 5 gives 0x03 and 0 gives
				// 0x02. Any other non-zero value leaves byte 9 at 0.
				if(Outing == 0){
					int tempOutingReturn = DB_GetAlarmStatus();
					if(tempOutingReturn != 0){
						switch(tempOutingReturn){
							case 3:
								Outing = (byte)0x01;
								break;
							case 5:
								Outing = (byte)0x03;
								break;
							case 6:
								Outing = (byte)0x01;
								break;
						}
					}else {
						Outing = (byte)0x02;
					}
				}
			}
			
			ReqData[9] = Outing;
			
			//일괄소등 상태데이터
			if(mDriver.info.Support.BatchOff && !mDriver.info.Support.BatchOffDirCtrl){
				// Filled only when the board reports BatchOff without direct control: 0x02 when
				// the main reports all lights on, 0x01 otherwise. With direct control, only a
				// preset value is sent.
				if(BatchOff == 0){
					if(driverInterOpAPI.getAllLight())
						BatchOff = (byte)0x02;
					else
						BatchOff = (byte)0x01;
				}
			}
			
			ReqData[10] = BatchOff;
			ReqData[11] = LightCnt;
			// Light bytes are 0x01 for on and 0x02 for off. L1 is read only if it was not preset,
			// L2 is always re-read, and lights 3 and 4 are sent as 0.
			if(LightCnt > 0){
				if(LightStatus[0] == (byte)0x00)
					LightStatus[0] = (byte)(driverInterOpAPI.getLight(mDriver.L1Map) ? 0x01:0x02);
				
				if(LightCnt > 1){
					LightStatus[1] = (byte)(driverInterOpAPI.getLight(mDriver.L2Map) ? 0x01:0x02);
				}
				
				// Copies LightCnt status bytes to offsets 12 onward.
				byte Length = 0;
				int index = 12;
				while(Length < LightCnt){
					ReqData[index] = LightStatus[Length]; 
					Length++;
					index++;
				}
			}
			return ReqData;
		}
	}
	/**
	 * Decoded status frame. mDriver.status holds the last accepted one, and UpdateVariables
	 * compares it field by field with each new frame.
	 */
	private class Status{
		public EachStatus Elevator	= new EachStatus();
		public EachStatus Gas	= new EachStatus();
		public EachStatus BatchOff	= new EachStatus();
		public EachStatus Outing	= new EachStatus();
		public EachStatus HeatingInfo	= new EachStatus();
		
		public byte LightCnt		= 0;
		public EachStatus L1	= new EachStatus();
		public EachStatus L2	= new EachStatus();
		public EachStatus L3	= new EachStatus();
		public EachStatus L4	= new EachStatus();
		
		private String ToByteString(byte Input){
			return String.format("0x%02X",Input);
		}
		
		/**
		 * Used for the before and after dump when UpdateVariables sees a change.
		 */
		public String ToDebugString(String DebugCaption){
			return "==========================\r\n"
				+   DebugCaption + " - Status\r\n"
				+	"==========================\r\n"
				+	"Elevator - Now(" + ToByteString(Elevator.Now) + ")  Ctrl("  + ToByteString(Elevator.Ctrl) + ")\r\n"
				+	"Gas      - Now(" + ToByteString(Gas.Now) + ")  Ctrl("  + ToByteString(Gas.Ctrl) + ")\r\n"
				+	"BatchOff - Now(" + ToByteString(BatchOff.Now) + ")  Ctrl("  + ToByteString(BatchOff.Ctrl) + ")\r\n"
				+	"Outing   - Now(" + ToByteString(Outing.Now) + ")  Ctrl("  + ToByteString(Outing.Ctrl) + ")\r\n"
				+	"HeatInfo - Now(" + ToByteString(HeatingInfo.Now) + ")  Ctrl("  + ToByteString(HeatingInfo.Ctrl) + ")\r\n"
				+	"\r\n"
				+ 	"LightCnt - " + LightCnt + "\r\n"
				+	"L1       - Now(" + ToByteString(L1.Now) + ")  Ctrl("  + ToByteString(L1.Ctrl) + ")\r\n"
				+	"L2       - Now(" + ToByteString(L2.Now) + ")  Ctrl("  + ToByteString(L2.Ctrl) + ")\r\n"
				+	"L3       - Now(" + ToByteString(L3.Now) + ")  Ctrl("  + ToByteString(L3.Ctrl) + ")\r\n"
				+	"L4       - Now(" + ToByteString(L4.Now) + ")  Ctrl("  + ToByteString(L4.Ctrl) + ")\r\n";
		}
	}
	
	/**
	 * Per-connection state: board info, last status, polling bookkeeping, light map indexes and
	 * the home floor. do_ctr replaces the whole Driver when the polling status is none of its
	 * three values, which resets all of it.
	 */
	public class Driver{
		/**
		 * Zero-based main-board light indexes for switch lights 1 and 2, set from BatchSW entries
		 * [2] and [3] in GetBatchSwInfo. getLight takes them as they are, while setLight is given
		 * them plus one.
		 */
		private byte L1Map	= 0;
		private byte L2Map	= 1;
		
		/**
		 * Holds the connection phase, the search retry count, the two sync timestamps and the
		 * one-shot push flags. The receiver and the first connection set these flags, and do_ctr
		 * clears each one after a successful send.
		 */
		private class PollingList{
			//Polling 상태 바구니 구조체
			private final class STATUS{
				/**
				 * First means never answered. FirstTimeOut means the retry limit passed but board
				 * info is still requested each cycle. Normal means board info was accepted and
				 * periodic work is running.
				 */
				public static final int First 		= 0;
				public static final int FirstTimeOut= 0x01;
				public static final int Normal		= 0x02;
			}
			public 	int 		Status							= STATUS.First;
			public 	int 		SearchTryCount					= 0;
			/**
			 * Time of the last SET_STATUS. Zero forces a SET_STATUS on the next do_ctr, because
			 * the gap then exceeds STATUS_SYNC_TICK.
			 */
			public 	long		StatusSinkTick					= 0;
			public 	long		EnergySinkTick					= 0;
			/**
			 * Set by GetStatus_RepParsing when a reply is the reboot byte. The Send_* method that
			 * got it clears the flag and counts the null reply as a success.
			 */
			public 	boolean 	ReBootDetect					= false;
			private boolean 	WeatherUpdate					= false;
			private boolean 	ParkingUpdate					= false;
			private boolean 	NotiInfoUpdate					= false;
			private boolean 	HeatingInfoUpdate				= false;
			private boolean		AirQualityInfoUpdate			= false;

			public void setWeatherUpdate(boolean Status){
				WeatherUpdate = Status;
			}
			public boolean getWeatherUpdate(){
				return WeatherUpdate;
			}
			public void setParkingUpdate(boolean Status){
				ParkingUpdate = Status;
			}
			public boolean getParkingUpdate(){
				return ParkingUpdate;
			}
			public void setNotiInfoUpdate(boolean Status){
				NotiInfoUpdate = Status;
			}
			public boolean getNotiInfoUpdate(){
				return NotiInfoUpdate;
			}
			public void setHeatingInfoUpdate(boolean Status){
				HeatingInfoUpdate = Status;
			}
			public boolean getHeatingInfoUpdate(){
				return HeatingInfoUpdate;
			}
			public void setAirQualityInfoUpdate(boolean Status){
				AirQualityInfoUpdate = Status;
			}
			public boolean getAirQualityInfoUpdate(){
				return AirQualityInfoUpdate;
			}
			
			/**
			 * Broadcast handlers call this to get a SET_STATUS on the very next cycle instead of
			 * after up to 20 s.
			 */
			public void StatusSinkTickReset(){
				StatusSinkTick = 0;
			}
			
			/**
			 * Gate for the all-lights resync. Start turns on at the first NOTIFY_ALL_LIGHT_ON or
			 * OFF broadcast. Delay holds the resync off for ALLLIGHT_SYNC_TICK ms after
			 * UpdateVariables has changed the main's all-lights itself.
			 */
			private boolean AllLightSinkStart 	= false;
			private boolean AllLightSinkDelay 	= false;
			private long 	AllLightSinkTick 	= 0;
			
			public void SetAllLightSinkDelay(){
				AllLightSinkTick 	= System.currentTimeMillis();
				AllLightSinkDelay 	= true;
			}
			/**
			 * Returns false until a broadcast has started the sync. During a delay it returns
			 * false until 2000 ms have passed, then returns true once and clears the delay.
			 * Otherwise it returns true. Math.abs also counts a backward clock step as elapsed
			 * time.
			 */
			public boolean CheckAllLightSink(){
				if(AllLightSinkStart == false) return false;
				
				if(AllLightSinkDelay){
					if(Math.abs(System.currentTimeMillis() - mDriver.Polling.AllLightSinkTick) > ALLLIGHT_SYNC_TICK){
						AllLightSinkDelay = false;
						return true;
					}else{
						return false;
					}
				}else{
					return true;
				}
			}
		}
		
		private Info 			info			= new Info();
		private Status			status			= new Status();
		private PollingList		Polling			= new PollingList();
	
		/**
		 * Sent as the elevator floor when an arrival is reported; stays 0 if the address lookup
		 * fails.
		 */
		private byte 	HomeFloorNumber 		= 0;
		
		/**
		 * Set in do_ctr on gateway builds when the board has direct all-lights control. When set,
		 * do_ctr copies the main's all-lights state to the switch and do_ctrEmm refuses
		 * SetAllLightOnOff.
		 */
		private boolean 	bSubBatchOffDirCtrl 	= false;
		/**
		 * False until UpdateVariables handles its first frame, which forces the all-lights branch
		 * to run once even if BatchOff.Now has not changed.
		 */
		private boolean 	bFirstBatchOffBRSend 	= false;
		
		/**
		 * Chooses the weather code table: 26 picks GetWeatherCode_iSS430 and any other value picks
		 * GetWeatherCode_iSS201. The outer constructor may replace it from BatchSW entry [1].
		 */
		private int TargetModel = 26;
		
		/**
		 * Works out the home floor from the address DB. A rental home uses the stored integer
		 * directly; otherwise the home number is divided by 100, so Ho '1203' gives floor 12. Any
		 * failure leaves 0, and the byte cast keeps only the low eight bits.
		 */
		public Driver(){
			
			//자기 세대층수 정보값 구하기..
			int liFloorNumber = 0;
			String ls = null;
			
			try{
				
				WallpadStatusData mDB = new WallpadStatusData(ServiceMain.svcContext);
				
				wallpaddbmgr.AddressSet setAdr = mDB.getAddressMGR();
				
				ls = setAdr.Ho;

				liFloorNumber = setAdr.UseOrNotRentHouse ? setAdr.Ho_Integer : Integer.parseInt(ls) / 100;
				
				mDB.closeDB();
				
			} catch (RuntimeException e) {
				LogUtil.errorLogInfo("",TAG,e);
			} catch (Exception e) {
				Log.e(TAG, "[Exception Error] Get addc.Ho");
			}

			HomeFloorNumber = (byte)liFloorNumber;
			Log.i(TAG, "My Ho :" + ls + ", HomeFloorNumber :+" + HomeFloorNumber);
		}
	}
	
	/**
	 * Command codes passed to SendNRead_Variable. All but BOARD_INFO_RD get replies that are
	 * parsed as status frames.
	 */
	public static class CMDList{
		public static final class Req{
			public static final byte BOARD_INFO_RD	= 0x01;
			public static final byte GET_STATUS		= 0x11;
			public static final byte ACK_STATUS		= 0x12;
			public static final byte SET_STATUS		= 0x13;
			public static final byte SET_WEATHER	= 0x21;
			public static final byte SET_PARKING	= 0x22;
			public static final byte SET_ENERGY		= 0x23;
			public static final byte SET_NotiInfo		= 0x24;
			public static final byte SET_HeatingInfo = 0x25;
			public static final byte SET_AirQualityInfo= 0x26;
		}
	}
	
	/**
	 * ELEStatus bits, also sent unchanged in the low nibble of SET_STATUS byte 6. Call notices set
	 * call bits, and arrival notices replace the matching call bit with the arrival bit.
	 */
	private final byte ELE_CALL_DOWN 	= (byte)0x01;
	private final byte ELE_CALL_UP 		= (byte)0x02;
	private final byte ELE_ARR_DOWN 	= (byte)0x04;
	private final byte ELE_ARR_UP 		= (byte)0x08;
	
	/**
	 * Bus address of the switch, used in every SendNRead_Variable call here.
	 */
	private final byte DEVICE_ADDRESS			= (byte)0xC1;
	/**
	 * Retry limit that do_ctr applies only in the First phase.
	 */
	private final int  MAX_SEARCH_COUNT			= 6;
	private final long STATUS_SYNC_TICK			= 20*1000;		//20초마다 동기화 1.
	private final long ENERGY_SYNC_TICK			= 30*1000;		//30초마다 동기화 2.
	private final long ALLLIGHT_SYNC_TICK		= 2000;
	/**
	 * Cap on location text bytes in ParkingUpdate. Divided by 5, it also caps the number of cars
	 * sent at 2.
	 */
	private final byte MAX_PARKING_INFO_STR_COUNT	= 10;
	
	/**
	 * Created in do_boot. Every light, gas and all-lights call goes through it, so do_boot must
	 * run before the receiver or the polling use it.
	 */
	private DriverInterOpAPI driverInterOpAPI;
	
	/**
	 * Written by mWallPadNotifyBR, and read and trimmed by CtrlStatus.getByteArray.
	 */
	private byte 		ELEStatus 	= 0x00;
	/**
	 * Last floor text from NOTIFY_ELE_MOVE; 'NONE' when idle.
	 */
	private String 		ELELoc 		= "NONE";
	private int 		ELEMove 	= 0x0431; //none
	
	private int 	mModelType 			= (-1);
	
	/**
	 * Counts last recorded by isNotiDataChanged, which compares NotiArr against them. Visitor
	 * starts at 0 because the constructor loads only the notice, parcel and memo counts.
	 */
	private	int DefaultNotiCNT = 0, DefaultVisitorCNT = 0, DefaultParcelCNT = 0, DefaultMemoCNT = 0;
	/**
	 * Latest counts from ISD_NotiInfo broadcasts: [0] notice, [1] parcel, [2] visitor, [3] memo.
	 */
	private int NotiArr[] = {0, 0, 0, 0};
	
	/**
	 * The receiver and every Send_* method dereference this, and do_ctr may replace it.
	 */
	private Driver 		mDriver 	= null;
	HeatingV2_Controller H2Cont;
	
	/**
	 * Sets up the communication data, the Driver, the light map and the weather table choice. It
	 * also loads the starting notice counts, so the first ISD_NotiInfo broadcast is compared with
	 * stored values. The Driver must exist before GetBatchSwInfo, which writes into mDriver.
	 */
	public SmartSwitchPol_Controller() {
		super();
		
		mModelType = Version.getModelType();
		
		CommDataGeneration(1);	//통신 데이터 생성
		mDriver = new Driver();
		
		GetBatchSwInfo();
		
		int tempGet_BatchSW_Info[] = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
		
		// Entry [1] of the BatchSW info picks the weather table. A null or one-element array keeps
		// the default 26.
		if(tempGet_BatchSW_Info != null){
			if(tempGet_BatchSW_Info.length >= 2 ){
				mDriver.TargetModel = tempGet_BatchSW_Info[1];
				Log.i(TAG, "[SmartSwitchPol_Controller] WallpadDeviceSet - OK!!!");
			}//if
		}//if
		Log.i(TAG, "[SmartSwitchPol_Controller] mDriver.TargetModel: " + mDriver.TargetModel);
		
		
		WallpadStatusData DB = new WallpadStatusData(ServiceMain.svcContext);
		DefaultNotiCNT = DB.GetNoticeCNT();			
		DefaultParcelCNT = DB.GetParcelCNT();
		DefaultMemoCNT = DB.GetMemoCNT();
		Log.i(TAG, "default Noti = " + DefaultNotiCNT);
		Log.i(TAG, "default Parcel = " + DefaultParcelCNT);
		Log.i(TAG, "default Memo = " + DefaultMemoCNT);
		DB.closeDB();
		
		Log.i(TAG, "=========================================");
		Log.i(TAG, "SmartSwitchPol_Controller - create");
		Log.i(TAG, "=========================================");
		
	}

	/**
	 * Maps BatchSW entries [2] and [3], valid range 1..6, to zero-based L1Map and L2Map; [2]=3
	 * gives L1Map 2. Out-of-range values keep the defaults 0 and 1. The log line reads four
	 * entries, so a null or shorter array throws; the catch returns -1 and the defaults stay.
	 */
	private int GetBatchSwInfo(){		
		try{			
			int tempGet_BatchSW_Info[] = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
			
			DeviceLog("GetBatchSwInfo " + tempGet_BatchSW_Info[0] + " : " + tempGet_BatchSW_Info[1] + " : " + tempGet_BatchSW_Info[2] + " : " + tempGet_BatchSW_Info[3]);
			
			if(tempGet_BatchSW_Info[2] > 0 && tempGet_BatchSW_Info[2] <= 6){
				mDriver.L1Map =(byte)(tempGet_BatchSW_Info[2]-1);
			}

			if(tempGet_BatchSW_Info[3] > 0 && tempGet_BatchSW_Info[3] <= 6){
				mDriver.L2Map =(byte)(tempGet_BatchSW_Info[3]-1);
			}
			
			DeviceLog("GetBatchSwInfo  L1Map : " + mDriver.L1Map + " / L2Map : " + mDriver.L2Map);
			
			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
			return -1;
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] GetBatchSwInfo()");
			LogUtil.errorLogInfo("",TAG,e);
			return -1;
		}
		
		return 0;
	}
	
	/*****************************************************************************************
	*	Function		:	Device_BrRegistration
	*	Description		:	Device관련 BR을 등록한다.
	*	Parameters		:	none
	*	Return			:	등록 성공 시 true
	******************************************************************************************/		
	private boolean Device_BrRegistration(){
		// Builds one intent filter from the board's features and re-registers mWallPadNotifyBR. It
		// runs only in Normal, once board info is known. The light and gas actions are also passed
		// to driverInterOpAPI, and the air-quality action is posted to MainHandler as message
		// 2001.
		DeviceLog("Device_BrRegistration - Start");
		if(mDriver == null) return false;
		if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return false;
		
		IntentFilter OldIntent = new IntentFilter();

		if(	mDriver.info.Support.Weather ||
			mDriver.info.Support.Parking ||
			mDriver.info.Support.Elevator ||
			mDriver.info.Support.Energy ||
			mDriver.info.Support.Time ||
			mDriver.info.Support.Outing ||
			mDriver.info.Support.BatchOff)
		{
			DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
			OldIntent.addAction("WALLPAD_NOTIFY");
		}
		
		if(mDriver.info.LightCnt > 0){
			DeviceLog("Device_BrRegistration - filter.addAction - LIGHTCHANGEDforSVC");
			driverInterOpAPI.setLightRegBR("LIGHTCHANGEDforSVC");
			OldIntent.addAction("LIGHTCHANGEDforSVC");
		}
		
		if(mDriver.info.Support.Gas){
			DeviceLog("Device_BrRegistration - filter.addAction - GASCHANGEDForSVC");
			driverInterOpAPI.GasRegBR("GASCHANGEDForSVC");
			OldIntent.addAction("GASCHANGEDForSVC");
		}

		if(mDriver.info.Support.NotiInfo){
			DeviceLog("Device_BrRegistration - filter.addAction - ISD_NotiInfo");
			OldIntent.addAction("ISD_NotiInfo");
		}
		
		if(mDriver.info.Support.AirQualityInfo){
			DeviceLog("Device_BrRegistration - filter.addAction - AIRQUALITYCHANGEDForSVC");
			MainHandler.sendMessage(MainHandler.obtainMessage(2001, "AIRQUALITYSENSOR;REGBRAC;AIRQUALITYCHANGEDForSVC"));
			OldIntent.addAction("AIRQUALITYCHANGEDForSVC");
		}

		// Unregistering first stops a re-registration after a reboot from adding a second
		// registration. Android throws IllegalArgumentException when the receiver was never
		// registered, which is expected on the first connection.
		try{
			ServiceMain.svcContext.unregisterReceiver(mWallPadNotifyBR);
		}catch (IllegalArgumentException e) {
			DeviceLog("Device_BrRegistration - not registered yet");
		}
		ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, OldIntent);
		
		DeviceLog("Device_BrRegistration - OK");
		return true;
	}
	
	
	@Override
	public void DeviceLog(String StrLog){
		if(!log_sw) return;
		Log.d(TAG, StrLog); 
	}
	
// Device 관련 BR수신	
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every intent is ignored until the board is in Normal, because the handlers read
			// mDriver.info flags.
			String strActionName = intent.getAction();	//Intent에서 Action 확인
			DeviceLog("[mWallPadNotifyBR] strActionName [" + strActionName + "]");			
			if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return;
			if (strActionName.equals("WALLPAD_NOTIFY")) {
				// An intent without KIND reads as 0, which matches no case.
				int tempKindOfNoti = intent.getIntExtra("KIND", 0);	//KIND 확인
				DeviceLog("[mWallPadNotifyBR] WALLPAD_NOTIFY : " + tempKindOfNoti);
										
				switch(tempKindOfNoti)
				{
				// A clock change resets the status tick, so the new time goes out in the next
				// SET_STATUS.
				case 1025:	//NOTIFY_SYSTEMTIMESETTED
					if(mDriver.info.Support.Time){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_SYSTEMTIMESETTED");
						mDriver.Polling.StatusSinkTickReset();					//즉시 SetStatus 요청
					}
					break;
				case 1203:	//NOTIFY_TELEMETERING_DAILY_USAGE
					DeviceLog("[mWallPadNotifyBR] define.NOTIFY_TELEMETERING_DAILY_USAGE");
					
					//ServiceMain.realTimeMeter_Controller가 활성화 되었을 경우
					//RealTimeMeter.GetShareData를 통하여 처리하므로
					//그 밖의 경우에만 procTelemeteringData를 호출 함.
					if(ServiceMain.realTimeMeter_Controller != null){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_TELEMETERING_DAILY_USAGE -> ServiceMain.realTimeMeter_Controller is not null!!!");
					}else{
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_TELEMETERING_DAILY_USAGE -> ServiceMain.realTimeMeter_Controller is null!!!");
						// Without a real-time meter controller, the usage strings are cached for
						// makeTelemeteringData. With one, updateEnergy reads that controller's
						// shared data instead.
						procTelemeteringData(intent);
					}
					break;
				// Weather and parking only raise a flag. do_ctr sends the data on its next pass
				// and clears the flag on success.
				case 1015:	//날씨정보 갱신
					if(mDriver.info.Support.Weather){
						mDriver.Polling.setWeatherUpdate(true);
					}
					break;
				case 1018:	//주차정보 갱신
					if(mDriver.info.Support.Parking){
						mDriver.Polling.setParkingUpdate(true);
					}
					break;
				case 1001:	//NOTIFY_ELE_MOVE
					if(mDriver.info.Support.Elevator){
						// A missing FLOOR extra stores null; getByteArray then catches the failure
						// and sends floor -1.
						ELELoc = intent.getStringExtra("FLOOR");
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_MOVE -> ELELoc:" + ELELoc);
						mDriver.Polling.StatusSinkTickReset();
					}
					
					if(mDriver.info.Support.ElevatorDir){
						// A missing MOVEDIR extra is read as 0x0431, the idle code.
						ELEMove = intent.getIntExtra("MOVEDIR", 0x0431);
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_MOVE -> ELEMove:" + ELEMove);
						mDriver.Polling.StatusSinkTickReset();
					}
					break;
				case 1003:	//NOTIFY_ELE_CALL_DOWN
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_CALL_DOWN");
						// Calls are ORed in, so up and down can be pending at the same time.
						ELEStatus |= ELE_CALL_DOWN;
						mDriver.Polling.StatusSinkTickReset();
					}
					break;
				case 1002:	//NOTIFY_ELE_CALL_UP
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_CALL_UP");
						ELEStatus |= ELE_CALL_UP;
						mDriver.Polling.StatusSinkTickReset();
					}
					break;
				case 1005:	//NOTIFY_ELE_ARRIVAL_DOWN
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_ARRIVAL_DOWN");
						// The arrival clears the matching call bit first, and getByteArray relies
						// on that to drop the arrival bit after one frame.
						if( (ELEStatus & ELE_CALL_DOWN) > 0 ) ELEStatus ^= ELE_CALL_DOWN;

						ELEStatus |= ELE_ARR_DOWN;
						mDriver.Polling.StatusSinkTickReset();
					}
					break;
				case 1004:	//NOTIFY_ELE_ARRIVAL_UP
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_ARRIVAL_UP");
						if( (ELEStatus & ELE_CALL_UP) > 0 ) ELEStatus ^= ELE_CALL_UP;
						
						ELEStatus |= ELE_ARR_UP;
						mDriver.Polling.StatusSinkTickReset();
					}
					break;
				case 1064:	//NOTIFY_ELE_CALL_UP_ERROR
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_CALL_UP_ERROR");
						// Error and timeout notices remove a pending call, and force a resend only
						// when that call bit was actually set.
						if( (ELEStatus & ELE_CALL_UP) > 0 ){
							ELEStatus ^= ELE_CALL_UP;
							mDriver.Polling.StatusSinkTickReset();
						}
					}
					break;
				case 1065:	//NOTIFY_ELE_CALL_DOWN_ERROR
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_CALL_DOWN_ERROR");
						if( (ELEStatus & ELE_CALL_DOWN) > 0 ){
							ELEStatus ^= ELE_CALL_DOWN;
							mDriver.Polling.StatusSinkTickReset();
						}
					}
					break;
				case 1066:	//NOTIFY_ELE_CALL_UP_TIMEOUT
					if(mDriver.info.Support.Elevator){
						DeviceLog("[mWallPadNotifyBR] define.NOTIFY_ELE_CALL_UP_TIMEOUT");
						if( (ELEStatus & ELE_CALL_UP) > 0 ){
							ELEStatus ^= ELE_CALL_UP;
							mDriver.Polling.StatusSinkTickReset();
						}
					}
					break;
				case 1067:	//NOTIFY_ELE_CALL_DOWN_TIMEOUT
					if(mDriver.info.Support.Elevator){
						if( (ELEStatus & ELE_CALL_DOWN) > 0 ){
							ELEStatus ^= ELE_CALL_DOWN;
							mDriver.Polling.StatusSinkTickReset();
						}
					}
					break;
				case 1050:	//NOTIFY_ALL_LIGHT_ON
					// Any all-lights broadcast starts the resync check in do_ctr. For a board
					// without direct control, a mismatch with the cached BatchOff.Now (0x02 on,
					// 0x01 off) forces a SET_STATUS.
					mDriver.Polling.AllLightSinkStart = true;							//일괄소등 Sink 시작
					if(mDriver.info.Support.BatchOff){									//MainBoard와 동기화 지원 시
						if(!mDriver.info.Support.BatchOffDirCtrl){						//BatchOff-Entity가 존재하는 위치가 MainBoard가 아닐 때,
							if(mDriver.status.BatchOff.Now != (byte)0x02){				//즉시 SetStatus 호출
								mDriver.Polling.StatusSinkTickReset();					//즉시 SetStatus 요청
							}
						}
					}
					break;
				case 1051:	//NOTIFY_ALL_LIGHT_OFF
					mDriver.Polling.AllLightSinkStart = true;							//일괄소등 Sink 시작
					if(mDriver.info.Support.BatchOff){									//MainBoard와 동기화 지원 시
						if(!mDriver.info.Support.BatchOffDirCtrl){						//BatchOff-Entity가 존재하는 위치가 MainBoard가 아닐 때,
							if(mDriver.status.BatchOff.Now != (byte)0x01){				//즉시 SetStatus 호출
								mDriver.Polling.StatusSinkTickReset();					//즉시 SetStatus 요청
							}
						}
					}
					break;
/////////////////외출 연동(START)//////////////////////////
				case 1049:
					// Outing carries no data; the next SET_STATUS reads the alarm state through
					// DB_GetAlarmStatus.
					if(mDriver.info.Support.Outing){
						mDriver.Polling.StatusSinkTickReset();
					}
					break;
/////////////////외출 연동(END)//////////////////////////
			}//switch
		}else if(strActionName.equals("GASCHANGEDForSVC")){
			if(mDriver.info.Support.Gas){
				mDriver.Polling.StatusSinkTickReset();
			}
			
		}else if(strActionName.equals("LIGHTCHANGEDforSVC")){
			// Only a STATUS of 0x00, or a missing STATUS read as the 0xF0 default, triggers the
			// check; any other value is ignored.
			if(mDriver.info.LightCnt > 0){
				byte InVaLidByte = (byte)0xF0;
				byte LightStatus = intent.getByteExtra("STATUS", InVaLidByte);
				if(LightStatus == (byte)0x00 || LightStatus == (byte)0xF0){
					// Compares the main board's light with the cached switch state (0x01 on, 0x02
					// off) and forces a SET_STATUS only on a mismatch. Light 2 is checked the same
					// way when the switch has two or more lights.
					boolean NowLightStatus = driverInterOpAPI.getLight(mDriver.L1Map);
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_LIGHT_BR -> getLight - L1Map ("+mDriver.L1Map+") "+NowLightStatus + "  /  mDriver.status.L1.Now : " + mDriver.status.L1.Now);
					boolean StatusChange = false;
					if(NowLightStatus == true){
						if(mDriver.status.L1.Now != (byte)0x01){
							StatusChange = true;
						}
					}else{
						if(mDriver.status.L1.Now != (byte)0x02){
							StatusChange = true;
						}
					}
					
					if(StatusChange) mDriver.Polling.StatusSinkTickReset();
					
					if(mDriver.info.LightCnt > 1){
						NowLightStatus = driverInterOpAPI.getLight(mDriver.L2Map);
						DeviceLog("[mWallPadNotifyBR] define.DRIVER_LIGHT_BR -> getLight - L2Map ("+mDriver.L2Map+") "+NowLightStatus + "  /  mDriver.status.L2.Now : " + mDriver.status.L2.Now);
						StatusChange = false;
						if(NowLightStatus == true){
							if(mDriver.status.L2.Now != (byte)0x01){
								StatusChange = true;
							}
						}else{
							if(mDriver.status.L2.Now != (byte)0x02){
								StatusChange = true;
							}
						}
						if(StatusChange) mDriver.Polling.StatusSinkTickReset();
					}
				}
			}
		}else if (strActionName.equals("ISD_NotiInfo")) {
			
			boolean NotiChanged = false;
			
			// Each extra present overwrites its NotiArr slot, and absent extras keep the previous
			// count. A zero visitor count or memo count also resets the stored default.
			if(intent.hasExtra("NoticeCNT")){
				int tempNotiCNT = intent.getIntExtra("NoticeCNT", 0);
				
				if(tempNotiCNT != 0){
					NotiArr[0] = tempNotiCNT;
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_NOTICECNT = " + tempNotiCNT );
				}else if(tempNotiCNT == 0){
					NotiArr[0] = 0;
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_NOTICECNT = " + tempNotiCNT );
				}
			}
			
			if(intent.hasExtra("ParcelCNT")){
				int tempParcelCNT = intent.getIntExtra("ParcelCNT", 0);
				
				if(tempParcelCNT != 0){
					NotiArr[1] = tempParcelCNT;
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_PARCELCNT = " + tempParcelCNT );
				}else if(tempParcelCNT == 0){
					NotiArr[1] = 0;
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_PARCELCNT = " + tempParcelCNT );
				}
			}
			
			if(intent.hasExtra("VisitorCNT")){
				int tempVisitorCNT = intent.getIntExtra("VisitorCNT", 0);
				
				if(tempVisitorCNT != 0){
					NotiArr[2] = tempVisitorCNT;
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_VISITORCNT = " + tempVisitorCNT );
				}else if(tempVisitorCNT == 0){
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_VISITORCNT = " + tempVisitorCNT );
					DefaultVisitorCNT = 0;	
					NotiArr[2] = 0;
				}
			}
			
			if(intent.hasExtra("MemoCNT")){
				int tempMemoCNT = intent.getIntExtra("MemoCNT", 0);
				
				if(tempMemoCNT != 0){
					NotiArr[3] = tempMemoCNT;
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_MEMOCNT = " + tempMemoCNT);
				}else if(tempMemoCNT == 0){
					DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> define.NOTIBR_ISD_MEMOCNT = " + tempMemoCNT);
					DefaultMemoCNT = 0;	
					NotiArr[3] = 0;
				}
			}
			
			// isNotiDataChanged also rewrites the stored defaults, so it must run once per
			// broadcast.
			NotiChanged = isNotiDataChanged(NotiArr);
			if(NotiChanged){			
				mDriver.Polling.setNotiInfoUpdate(true);
				DeviceLog("[mWallPadNotifyBR] define.DRIVER_ISD_NOTIINFO -> isNotiDataChanged(NotiArr) = true");
			}

		}else if (strActionName.equals("AIRQUALITYCHANGEDForSVC")) {
			if(mDriver.info.Support.AirQualityInfo){
				mDriver.Polling.setAirQualityInfoUpdate(true);
			}
		}
		}//onReceive	
	};	
	
	/**
	 * Copies the five usage strings from the daily usage intent. An absent extra keeps the
	 * previous value, which starts as 'NONE' and makes makeTelemeteringData leave that meter out.
	 */
	private void procTelemeteringData(Intent mIntent){
		try{
			
			DeviceLog( "[procTelemeteringData] start" );
			
			String tempElect_used = mIntent.getStringExtra("elect_used");
			if(tempElect_used != null){				
				Log.i(TAG, "[procTelemeteringData] tempElect_used [" + tempElect_used + "]");
				
				this.strElecUsage = tempElect_used;
			}else{
				Log.w(TAG, "[procTelemeteringData] tempElect_used is null!!");
			}
			
			String tempWater_used = mIntent.getStringExtra("water_used");
			if(tempWater_used != null){				
				Log.i(TAG, "[procTelemeteringData] tempWater_used [" + tempWater_used + "]");
				
				this.strWaterUsage = tempWater_used; 
			}else{
				Log.w(TAG, "[procTelemeteringData] tempWater_used is null!!");
			}
			
			String tempGas_used = mIntent.getStringExtra("gas_used");
			if(tempGas_used != null){				
				Log.i(TAG, "[procTelemeteringData] tempGas_used [" + tempGas_used + "]");
				
				this.strGasUsage = tempGas_used; 
			}else{
				Log.w(TAG, "[procTelemeteringData] tempGas_used is null!!");
			}
			
			String tempHotwater_used = mIntent.getStringExtra("hotwater_used");
			if(tempHotwater_used != null){				
				Log.i(TAG, "[procTelemeteringData] tempHotwater_used [" + tempHotwater_used + "]");
				
				this.strHotwaterUsage = tempHotwater_used; 
			}else{
				Log.w(TAG, "[procTelemeteringData] tempHotwater_used is null!!");
			}
			
			String tempHeating_used = mIntent.getStringExtra("heating_used");
			if(tempHeating_used != null){				
				Log.i(TAG, "[procTelemeteringData] tempHeating_used [" + tempHeating_used + "]");
				
				this.strHeatingUsage = tempHeating_used; 
			}else{
				Log.w(TAG, "[procTelemeteringData] tempHeating_used is null!!");
			}

			DeviceLog( "[procTelemeteringData] strElecUsage [" + strElecUsage + "], strWaterUsage [" + strWaterUsage + "], strGasUsage [" + strGasUsage + "], strHotwaterUsage [" + strHotwaterUsage + "], strHeatingUsage [" + strHeatingUsage + "] ");
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);		
		} catch (Exception e) {
			Log.e(TAG, "[Exception] procTelemeteringData(Intent mIntent)") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
	}
	
	/**
	 * Creates the interop helper bound to MainHandler.
	 */
	@Override
	protected void do_boot() {		
		driverInterOpAPI = new DriverInterOpAPI(MainHandler);
	}

	/**
	 * One polling cycle. In First and FirstTimeOut it requests board info. On success it stores
	 * the info, registers broadcasts, queues every supported data push and enters Normal. In
	 * Normal it sends pending data, pausing 100 ms after each send, then a SET_STATUS or
	 * GET_STATUS, then the all-lights resync.
	 */
	@Override
	protected void do_ctr() {
		DeviceLog( "Polling Status " + mDriver.Polling.Status);
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			
			if(mDriver.Polling.Status == Driver.PollingList.STATUS.First){
				// Only First counts attempts. The post-increment check trips on the eighth call,
				// when count 7 exceeds 6. After that FirstTimeOut keeps requesting board info with
				// no limit.
				if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT){ 
					mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
					
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
					 
					ServiceMain.deviceInitChecker.Remove(DeviceName);		//최초 연동 여부를 판단할 수 있도록 지움.
				}			
			}
						
			Info tempOld = Send_GetBoardInfoRead();			
			if(tempOld != null){	
				mDriver.info = tempOld;
				Log.i(TAG, mDriver.info.ToDebugString());
				mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
				ServiceMain.deviceInitChecker.Remove(DeviceName);										//최초 연동 여부를 판단할 수 있도록 지움.
				
				Device_BrRegistration();																//최초 연결 성공 시 BR 등록
				
				// A new connection queues each supported push once, so the switch gets current
				// data right away.
				if(mDriver.info.Support.Weather) mDriver.Polling.setWeatherUpdate(true);
				if(mDriver.info.Support.Parking) mDriver.Polling.setParkingUpdate(true);
				if(mDriver.info.Support.NotiInfo) mDriver.Polling.setNotiInfoUpdate(true);
				if(mDriver.info.Support.HeatingInfo) mDriver.Polling.setHeatingInfoUpdate(true);		
				if(mDriver.info.Support.AirQualityInfo) mDriver.Polling.setAirQualityInfoUpdate(true);
				
				//게이트웨이 사용 단말에서 일괄소등 직접제어를 지원하면 일괄소등 상태를 메인과 동기화 한다.
				if( Version.getGatewayUsage() ){
					// The mirroring flag is set only on gateway builds. A later reboot returns to
					// First but leaves the flag as it is.
					if(mDriver.info.Support.BatchOffDirCtrl){
						Log.i(TAG, "[do_ctr] bSubBatchOffDirCtrl  SETTING !!!");
						mDriver.bSubBatchOffDirCtrl = true;
					}
				}
			}
						
		}else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal){
			
			if(mDriver.info.Support.Weather){
				if(mDriver.Polling.getWeatherUpdate()){										//날씨정보 업데이트 요청 시
					// Flags are cleared only when the update returns 0 or more, so a failed send
					// is retried on the next cycle.
					if(WeatherUpdate() >= 0) mDriver.Polling.setWeatherUpdate(false);		//날씨 갱신 요청 실시
					Sleep(100);
				}
			}
			
			
			if(mDriver.info.Support.Parking){
				if(mDriver.Polling.getParkingUpdate()){										//주차정보 업데이트 요청 시
					if(ParkingUpdate() >= 0) mDriver.Polling.setParkingUpdate(false);		//주차정보 갱신 요청 실시
					Sleep(100);
				}
			}
			
			if(mDriver.info.Support.Energy){	
				long CurrentTick = System.currentTimeMillis();
				// Energy is pushed every 30 s. EnergySinkTick starts at 0, so the first Normal
				// cycle sends it at once.
				if(Math.abs(CurrentTick - mDriver.Polling.EnergySinkTick) > ENERGY_SYNC_TICK){
					mDriver.Polling.EnergySinkTick = CurrentTick;
					
					updateEnergy();
					
					Sleep(100);
				}	
			}

			
			if(mDriver.info.Support.NotiInfo){
				if( mDriver.Polling.getNotiInfoUpdate()){
					if ( NotiInfoUpdate() >= 0) mDriver.Polling.setNotiInfoUpdate(false);
					Sleep(100);
				}
			}
			
			if(mDriver.info.Support.AirQualityInfo){
				if(mDriver.Polling.getAirQualityInfoUpdate()){
					if(AirQualityInfoUpdate() >= 0) mDriver.Polling.setAirQualityInfoUpdate(false);
					Sleep(100);
				}
			}
			
			if(mDriver.info.Support.HeatingInfo){
				if(mDriver.Polling.getHeatingInfoUpdate()){	
					if( HeatingInfoUpdate() >= 0 ) mDriver.Polling.setHeatingInfoUpdate(false);
					Sleep(100);
				}
			}

////////////////////////////////////////////////////////////////////////////홈넷 전등의 상태 Sink 처리 부분(전역적)
			long CurrentTick = System.currentTimeMillis();
			// Every 20 s, or at once after StatusSinkTickReset, a full SET_STATUS is sent; in
			// between, a GET_STATUS polls. Both replies go through UpdateVariables.
			if(Math.abs(CurrentTick - mDriver.Polling.StatusSinkTick) > STATUS_SYNC_TICK){
				mDriver.Polling.StatusSinkTick = CurrentTick;
				Send_SetStatus(new CtrlStatus());
			}else{
				Send_GetStatus();
			}
			
			//일괄소등 동기화: 메인의 일괄소등 상태가 스마트스위치 상태와 다르면 스마트스위치로 제어를 보낸다.
			if(mDriver.bSubBatchOffDirCtrl){	
				
				// When the main's all-lights state differs from the switch's cached BatchOff.Now
				// (0x02 means on), a SET_STATUS with BatchOff preset to 0x02 or 0x01 pushes the
				// main's state to the switch.
				if(mDriver.Polling.CheckAllLightSink()){
					boolean MainAllLightStatus = driverInterOpAPI.getAllLight();
					boolean NowLightStatus = ( (mDriver.status.BatchOff.Now == (byte)0x02) ? true:false );
					boolean bRet = false;
					if(MainAllLightStatus != NowLightStatus){
						Sleep(100);
						CtrlStatus ctrlStatus = new CtrlStatus();
						if(MainAllLightStatus){
							ctrlStatus.BatchOff = (byte)0x02;
						}else{
							ctrlStatus.BatchOff = (byte)0x01;
						}
						Status tempOld = Send_SetStatus(ctrlStatus);
						bRet = (tempOld == null) ? false:true;
						
						Log.i(TAG, "[do_ctr] AllLightSink !!! (MainAllLightStatus:" + MainAllLightStatus + " , bRet:" + bRet + ")" );						
					}
				}
			}
////////////////////////////////////////////////////////////////////////////홈넷 전등의 상태 Sink 처리 부분(전역적 끝)
		}else{
			mDriver = new Driver();
		}
	}

	/**
	 * Answers without bus traffic. 'Refresh' returns the cached all-lights state through
	 * RefreshResult. It fails with -110 before Normal, -2 for a bad parameter string and -1 for
	 * any other command.
	 */
	@Override
	public String NoSinkCtrl(String Parameter) {
		DeviceLog( "[NoSinkCtrl] Start");
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return "FAIL;-110";
		}
		
		CtrDevFormat local;
		local = GetCtrDevParamParsing(Parameter, PARAMFORMAT_CNT);
		
		if(local.ret != 0){
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + local.ret + ")");								
			return "FAIL;-2";		//파라메터 형식 오류
		}

		if(local.CmdStr != null){
			if(local.CmdStr.equals("Refresh")){			
				return RefreshResult();
			}
		}
		return "FAIL;-1";					//잘못된(알수없는) CMD	
	}
	
	/**
	 * Synchronous control. 'Refresh' polls GET_STATUS and then reports the cached state.
	 * 'SetAllLightOnOff' sends a SET_STATUS with BatchOff preset: param 0 gives 0x01 (off) and any
	 * other value gives 0x02 (on). The result is stored in mMem.retVal and also returned.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem mMem) {
		DeviceLog( "[do_ctrEmm] Start");
		DeviceLog( "cmd    : " + mMem.cmd );
		DeviceLog( "StrArg : " + mMem.StrArg );
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			mMem.retVal = "FAIL;-110";
			return mMem.retVal;
		}
		
		CtrDevFormat local;
		local = GetCtrDevParamParsing(mMem.StrArg, PARAMFORMAT_CNT);
		
		if(local.ret != 0){
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + local.ret + ")");								
			mMem.retVal = "FAIL;-2";
			return mMem.retVal;		//파라메터 형식 오류
		}

		if(local.CmdStr != null){
			if(local.CmdStr.equals("Refresh")){			
				
				// Polling first makes the reported state fresh; a failed poll returns -111.
				Status CtrResult = Send_GetStatus();		//상태보고 요청
				if(CtrResult != null) mMem.retVal = RefreshResult();
										else mMem.retVal = "FAIL;-111";				//제어에 실패 하였습니다.
				return mMem.retVal;
			}else if(local.CmdStr.equals("SetAllLightOnOff")){ 
				
				// Direct all-lights control requires the board's BatchOffDirCtrl flag. It is
				// refused with -1010 while do_ctr is copying the main's state to the switch.
				if( !mDriver.info.Support.BatchOffDirCtrl ){
					Log.w(TAG, "[do_ctrEmm] SetAllLightOnOff Not Support !!! (BatchOffDirCtrl=false)");
					mMem.retVal = "FAIL;-1010";
					return mMem.retVal;
				}

				//일괄소등 동기화 중에는 직접 제어를 실패로 응답 함.
				if(mDriver.bSubBatchOffDirCtrl){
					Log.w(TAG, "[do_ctrEmm] SetAllLightOnOff Not Support !!! (bSubBatchOffDirCtrl=true)");
					mMem.retVal = "FAIL;-1010";
					return mMem.retVal;
				}
				
				boolean ConvertBoolean = (local.param[0] == 0)? false:true;
				CtrlStatus ctrlStatus = new CtrlStatus();
				if(ConvertBoolean){
					ctrlStatus.BatchOff = (byte)0x02;
				}else{
					ctrlStatus.BatchOff = (byte)0x01;
				}
				Status CtrResult = Send_SetStatus(ctrlStatus);	//강제 일괄소등 제어
				
				if(CtrResult != null) mMem.retVal = "SUCCESS";
										else mMem.retVal = "FAIL;-111";				//제어에 실패 하였습니다.
				return mMem.retVal;
			}
		}
		
		mMem.retVal = "UNKNOWNCMD";		//잘못된(알수없는) CMD
		return mMem.retVal;	
	}

	/**
	 * Formats 'SUCCESS;<all lights on>;' from the cached status, so BatchOff.Now 0x02 gives
	 * 'SUCCESS;true;'. Before Normal it returns 'FAIL;-110'.
	 */
	private String RefreshResult(){
		String strFinalResult = "FAIL;-100000"; 
		
		DeviceLog( "RefreshResult call : ");
		
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			strFinalResult = "FAIL;-110";
			return strFinalResult;
		}
		
		try{
			
			if(mDriver == null){
				strFinalResult = "FAIL;-110";
				return strFinalResult;
			}		
			
			//일괄소등 상태 (0x02: 전등 켜짐)
			boolean tempCtrlState = (mDriver.status.BatchOff.Now == (byte)0x02);
			
			strFinalResult = "SUCCESS;" + tempCtrlState + ";";

		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] RefreshResult") ;
			LogUtil.errorLogInfo("",TAG,e);
		}	
		
		DeviceLog( "RefreshResult return : " + strFinalResult);
		return strFinalResult;
		
	}
	
	
	/**
	 * Reads and checks the 9-byte board info. Byte [0] is the light count 0..4. Bytes [1] and [2]
	 * are feature bits, and bits 6-7 of [2] must be clear. Bytes [3..6] are firmware year, month
	 * 1..12, day 1..31 and build, and [7..8] are the protocol version. Checks run in order and
	 * stop at the first failure, which returns null and counts a failure. A single reboot byte
	 * resets polling to First and counts as a success.
	 */
	private Info Send_GetBoardInfoRead(){
		DeviceLog( "[Send_GetBoardInfoRead] Start");

		byte[] ReplayData = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.BOARD_INFO_RD, null);
		Info OldInfo = null;
		
		boolean bFailFlag = false;
		int DivValue = 0;
		
		if(ReplayData != null){
			if(ReplayData.length == 1 && ReplayData[0] == REBOOT){
				Log.i(TAG, "[Send_GetBoardInfoRead] Device ReBoot Detect!!!");
				mDriver.Polling.Status = Driver.PollingList.STATUS.First;
				mDriver.Polling.StatusSinkTickReset();
				AddDoCount(true);
				return OldInfo;
			}
			if(ReplayData.length == 9){
				if(!(ReplayData[0] >= 0x00 && ReplayData[0] <= 0x04)){			//LigthCnt 값이 0~4 범위를 벗어날 경우
					Log.w(TAG, "[Send_GetBoardInfoRead] D1:LightCnt  Out of Range !!! " + String.format("0x%02X",ReplayData[0]));
					bFailFlag = true;
				}else{
					DivValue = 1;
				}
					
				if(DivValue == 1){
					if((ReplayData[2] & 0xC0) != 0){								//UnUsed Bit가 1값을 가지고 있을 경우
						Log.w(TAG, "[Send_GetBoardInfoRead] D3:Unused Bit Set !!! "  + String.format("0x%02X",ReplayData[2]));
						bFailFlag = true;
					}else{
						DivValue = 2;
					}
				}
				
				if(DivValue == 2){
					if(!(ReplayData[4] >= 0x01 && ReplayData[4] <= 0x0C)){			//펌웨어 버전의 월 범위를 벗어나는 에러
						Log.w(TAG, "[Send_GetBoardInfoRead] Reply[4]  Out of Range !!! "  + String.format("0x%02X",ReplayData[4]));
						bFailFlag = true;
					}else{
						DivValue = 3;
					}
				}
				
				if(DivValue == 3){
					if(!(ReplayData[5] >= 0x01 && ReplayData[5] <= 0x1F)){			//펌웨어 버전의 일 범위를 벗어나는 에러
						Log.w(TAG, "[Send_GetBoardInfoRead] Reply[5]  Out of Range !!! "  + String.format("0x%02X",ReplayData[5]));
						bFailFlag = true;
					}
				}
				
			}else{
				Log.w(TAG, "[Send_GetBoardInfoRead] Reply.length  fail ... " + ReplayData.length);
				bFailFlag = true;
			}
		}else{
			DeviceLog( "[Send_GetBoardInfoRead] Reply is null");
			bFailFlag = true;
		}
	
		if(bFailFlag){
			AddDoCount(false);
			return OldInfo;
		}else{
			AddDoCount(true);
		}
		
		
		OldInfo = new Info();
		
		// Byte [1], bits 0..7, maps to Time, Parking, Energy, Weather, BatchOff, Outing, Gas and
		// Elevator, so 0x18 enables only Weather and BatchOff. Byte [2] gives 0x01
		// BatchOffDirCtrl, 0x02 NowWeather, 0x04 ElevatorDir, 0x08 HeatingInfo, 0x10 NotiInfo and
		// 0x20 AirQualityInfo.
		OldInfo.LightCnt   			= ReplayData[0];	//b[1]
		
		/* .Support */
		if((ReplayData[1] & (byte)0x01) != 0x00){
			OldInfo.Support.Time = true;
		}else{
			OldInfo.Support.Time = false;
		}
		if((ReplayData[1] & (byte)0x02) != 0x00){
			OldInfo.Support.Parking = true;
		}else{
			OldInfo.Support.Parking = false;
		}
		if((ReplayData[1] & (byte)0x04) != 0x00){
			OldInfo.Support.Energy = true;
		}else{
			OldInfo.Support.Energy = false;
		}

		if((ReplayData[1] & (byte)0x08) != 0x00){
			OldInfo.Support.Weather = true;
		}else{
			OldInfo.Support.Weather = false;
		}
		if((ReplayData[1] & (byte)0x10) != 0x00){
			OldInfo.Support.BatchOff = true;
		}else{
			OldInfo.Support.BatchOff = false;
		}
		if((ReplayData[1] & (byte)0x20) != 0x00){
			OldInfo.Support.Outing = true;
		}else{
			OldInfo.Support.Outing = false;
		}
		if((ReplayData[1] & (byte)0x40) != 0x00){
			OldInfo.Support.Gas = true;
		}else{
			OldInfo.Support.Gas = false;
		}
		if((ReplayData[1] & (byte)0x80) != 0x00){
			OldInfo.Support.Elevator = true;
		}else{
			OldInfo.Support.Elevator = false;
		}
		
		//b[2]
		if((ReplayData[2] & (byte)0x08) != 0x00){
			OldInfo.Support.HeatingInfo = true;
		}else{
			OldInfo.Support.HeatingInfo = false;
		}
		if((ReplayData[2] & (byte)0x10) != 0x00){
			OldInfo.Support.NotiInfo = true;
		}else{
			OldInfo.Support.NotiInfo = false;
		}
		if((ReplayData[2] & (byte)0x20) != 0x00){
			OldInfo.Support.AirQualityInfo = true;
		}else{
			OldInfo.Support.AirQualityInfo = false;
		}
		
		if((ReplayData[2] & (byte)0x01) != 0x00){
			OldInfo.Support.BatchOffDirCtrl = true;
		}else{
			OldInfo.Support.BatchOffDirCtrl = false;
		}
		if((ReplayData[2] & (byte)0x02) != 0x00){
			OldInfo.Support.NowWeather = true;
		}else{
			OldInfo.Support.NowWeather = false;
		}
		if((ReplayData[2] & (byte)0x04) != 0x00){
			OldInfo.Support.ElevatorDir = true;
		}else{
			OldInfo.Support.ElevatorDir = false;
		}
			
		
		OldInfo.FwVer_Year			= ReplayData[3];
		OldInfo.FwVer_Month			= ReplayData[4];
		OldInfo.FwVer_Day			= ReplayData[5];
		OldInfo.FwVer_Number		= ReplayData[6];
		OldInfo.ProtocolVer_Main	= ReplayData[7];
		OldInfo.ProtocolVer_Sub		= ReplayData[8];
		
		return OldInfo;
	}
	
	/**
	 * Polls GET_STATUS. Parsing also runs UpdateVariables, so the switch's pending requests are
	 * carried out here. A null reply caused by a reboot counts as a success and clears
	 * ReBootDetect.
	 */
	private Status Send_GetStatus(){
		DeviceLog( "[Send_GetStatus] Start");
		
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GET_STATUS, null));
		
		if(OldStatus == null){
			DeviceLog( "[Send_GetStatus] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	/**
	 * Acknowledges the handled requests. CtrlCnt must be 1..8 and equal the number of the eight
	 * BIT_ARRAY masks that overlap CtrlKind; otherwise it returns null without sending. The reply
	 * is parsed like any status frame, so UpdateVariables runs again on it.
	 */
	private Status Send_AckStatus(byte CtrlCnt, byte CtrlKind){
		DeviceLog( "[Send_AckStatus] Start");
		
		if(CtrlCnt > 0 && CtrlCnt <= 8){	//제어요청 개수는 0보다 크고 8 이하인가?
			int    jIndex = 0;
			for(int i = 0 ; i < 8 ; i++)					//8비트 중 필요한 CNT 갯수를 뽑아 낸다.
				if( (BIT_ARRAY[i] & CtrlKind) != 0x00 ) jIndex++;
				
			if(CtrlCnt != (byte)jIndex){					//인자 중 CtrlKind와, CtrlCnt가 쌍을 이루지 않으면
				Log.w(TAG, "[Send_AckStatus] param [CtrlCnt & CtrlKind] Count Not Match !!! "  + "(CtrlCnt:" + CtrlCnt +", CtrlKind:" + String.format("0x%02X",CtrlKind) + ")");
				return null;
			}
		}else{
			Log.w(TAG, "[Send_AckStatus] param [CtrlCnt] Out of Range!!! " + CtrlCnt);		//제어요청 개수 범위 오류
			return null;
		}
		
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.ACK_STATUS, new byte[]{CtrlCnt, CtrlKind}));		
		
		if(OldStatus == null){
			DeviceLog( "[Send_AckStatus] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	/**
	 * Sends the CtrlStatus frame. Building it consumes elevator arrival bits, so each call changes
	 * ELEStatus. A null ctrlStatus returns null without counting.
	 */
	private Status Send_SetStatus(CtrlStatus ctrlStatus){
		DeviceLog( "[Send_SetStatus] Start");
		
		Log.w(TAG, "[Send_SetStatus] ========== 1 ==========");
		
		if(ctrlStatus == null){
			Log.w(TAG, "[Send_SetStatus] param [ctrlStatus] is null!!!");
			return null;
		}
		
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_STATUS, ctrlStatus.getByteArray()));
		
		if(OldStatus == null){
			DeviceLog( "[Send_SetStatus] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	
	/**
	 * The length must be 11 with NowWeather support and 10 without, matching WeatherUpdate's
	 * buffer. A mismatch returns null without sending or counting.
	 */
	private Status Send_SetWeather( byte[] ReqData){
		DeviceLog( "[Send_SetWeather] Start");
		if(ReqData == null){
			Log.w(TAG, "[Send_SetWeather] param [ReqData] is null!!!");
			return null;
		}
								
		//******************* ReqData Length Test START *******************//
		int iLength = 0;
		if(mDriver.info.Support.NowWeather){
			iLength = 11;
		}else{		
			iLength = 10;
		}
		if(ReqData.length != iLength){
			Log.w(TAG, "[Send_SetWeather] param [ReqData.length] is length Not Match!!! (length:" + ReqData.length + ")");
			return null;
		}
		//******************* ReqData Length Test END *******************//
		
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_WEATHER, ReqData));
		
		if(OldStatus == null){
			DeviceLog( "[Send_SetWeather] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	
	/**
	 * Follows the same send, parse and count steps as the other Send_* methods; the reply is a
	 * status frame.
	 */
	private Status Send_SetParking( byte[] ReqData){
		DeviceLog( "[Send_SetParking] Start");
		if(ReqData == null){
			Log.w(TAG, "[Send_SetParking] param [ReqData] is null!!!");
			return null;
		}
			
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_PARKING, ReqData));
		
		if(OldStatus == null){
			DeviceLog( "[Send_SetParking] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	
	/**
	 * Sends the meter block from updateEnergy or makeTelemeteringData: a count byte, then four
	 * bytes per meter.
	 */
	private Status Send_SetEnergy( byte[] ReqData){
		DeviceLog( "[Send_SetEnergy] Start");
		if(ReqData == null){
			Log.w(TAG, "[Send_SetEnergy] param [ReqData] is null!!!");
			return null;
		}
			
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_ENERGY, ReqData));
		
		if(OldStatus == null){
			DeviceLog( "[Send_SetEnergy] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	/**
	 * Sends the two-byte notice block built by NotiInfoUpdate.
	 */
	private Status Send_SetNotiInfo(byte[] ReqData)
	{
		DeviceLog( "[Send_SetNotiInfo] Start");
		if(ReqData == null){
			Log.w(TAG, "[Send_SetNotiInfo] param [ReqData] is null!!!");
			return null;
		}
			
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_NotiInfo, ReqData));
		
		if(OldStatus == null){
			DeviceLog( "[Send_SetNotiInfo] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
		
	}
	
	/**
	 * A null ReqData, as when no heating controller exists, returns null, so HeatingInfoUpdate
	 * reports -1 and the flag stays set.
	 */
	private Status Send_SetHeatingInfo(byte[] ReqData)
	{
		DeviceLog( "[Send_SetHeatingInfo] Start");
		if(ReqData == null){
			Log.w(TAG, "[Send_SetHeatingInfo] param [ReqData] is null!!!");
			return null;
		}

		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_HeatingInfo, ReqData));
	
		if(OldStatus == null){
			DeviceLog( "[Send_SetHeatingInfo] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
	}
	
	/**
	 * Sends the 14-byte block from MakeAirQualityInfo_For_SmartSwitch.
	 */
	private Status Send_SetAirQuailtyInfo(byte[] ReqData)
	{
		DeviceLog( "[Send_SetAirQuailtyInfo] Start");
		if(ReqData == null){
			Log.w(TAG, "[Send_SetAirQuailtyInfo] param [ReqData] is null!!!");
			return null;
		}
			
		Status OldStatus = GetStatus_RepParsing(SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SET_AirQualityInfo, ReqData));
		
		if(OldStatus == null){
			DeviceLog( "[Send_SetAirQuailtyInfo] Reply is null");
			if(mDriver.Polling.ReBootDetect){
				mDriver.Polling.ReBootDetect = false;
				AddDoCount(true);					//리붓으로 인한 예외처리(실패 카운트 제외)
			}else{
				AddDoCount(false);
			}	
		}else{
			AddDoCount(true);
		}
		
		return OldStatus;
		
	}
	
	/**
	 * Number of fields GetCtrDevParamParsing expects in a control parameter string.
	 */
	private static final int PARAMFORMAT_CNT = 5;
	
	//디바이스 재부팅 응답
	private static final byte REBOOT = (byte)0x82;
	
	/**
	 * Checks and decodes a status reply. Bytes are [0] elevator, [1] gas, [2] outing, [3]
	 * all-lights plus the heating request, [4] light count 0..4, then one byte per light. The
	 * length must therefore be 5 + count: 7 bytes for 2 lights. Every byte except [4] must have
	 * bits 0x4C clear. A valid frame goes through UpdateVariables before it is returned. A reboot
	 * byte returns null, drops polling to First and sets ReBootDetect.
	 */
	private Status GetStatus_RepParsing(byte[] ReplayData){
		if(ReplayData == null){
			DeviceLog( "[GetStatus_RepParsing] Reply is null");
			return null;
		}
		
		if(ReplayData.length == 1 && ReplayData[0] == REBOOT){
			Log.i(TAG, "[GetStatus_RepParsing] Device ReBoot Detect!!!");
			mDriver.Polling.Status = Driver.PollingList.STATUS.First;
			mDriver.Polling.StatusSinkTickReset();
			mDriver.Polling.ReBootDetect = true;
			return null;
		}
		
		//******************* Parameter Test START *******************//
		int LightCnt = 0;
		if(ReplayData.length < 5){															//응답 데이터 길이 부족
			Log.w(TAG, "[GetStatus_RepParsing] Reply.length  fail #1 ... " + ReplayData.length);
			return null;
		}else{
			LightCnt = (int)ReplayData[4];
			if(ReplayData.length != LightCnt + 5){										//응답 데이터 길이 불일치
				Log.w(TAG, "[GetStatus_RepParsing] Reply.length  fail #2 ... " + ReplayData.length + " / LightCnt : " + LightCnt );
				return null;
			}
		}
		
		for(int i = 0 ; i < ReplayData.length ; i++ ){
			if(i == 4){
				if(!( ReplayData[i] >= 0x00 && ReplayData[i] <= 0x04) ){					//D5:LightCnt Out of Range 
					Log.w(TAG, "[GetStatus_RepParsing] D5:LightCnt  Out of Range !!! "  + String.format("0x%02X",ReplayData[i]));
					return null;
				}
			}else{
				if((ReplayData[i] & (byte)0x4C) != 0){										//Unused Bit Set
					Log.w(TAG, "[GetStatus_RepParsing] D" + (i+1) + ":Unused Bit Set !!! "  + String.format("0x%02X",ReplayData[i]));
					return null;
				}
			}
		}

		//******************* Parameter Test END *******************//		
		Status OldStatus = new Status();

//Elevator
		OldStatus.Elevator.Now 				= ConvertNowData(ReplayData[0]);
		OldStatus.Elevator.Ctrl 			= ConvertCtrlData(ReplayData[0]);
//Gas
		OldStatus.Gas.Now 					= ConvertNowData(ReplayData[1]);	
		OldStatus.Gas.Ctrl 					= ConvertCtrlData(ReplayData[1]);	
//Outing
		OldStatus.Outing.Now 				= ConvertNowData(ReplayData[2]);	
		OldStatus.Outing.Ctrl  				= ConvertCtrlData(ReplayData[2]);	
//BatchOff
		OldStatus.BatchOff.Now 				= ConvertNowData(ReplayData[3]);
		OldStatus.BatchOff.Ctrl 			= ConvertCtrlData(ReplayData[3]);
		
		// Heating uses bits 6-7 of byte 3. Bit 6 fails the unused-bit check, so only 0x08 from bit
		// 7 can arrive: 0x80 gives 0x08 because the signed shift keeps the high bits.
		OldStatus.HeatingInfo.Now 			= ConvertNowHeatingInfoData(ReplayData[3]);
		OldStatus.HeatingInfo.Ctrl 			= ConvertCtrlHeatingInfoData(ReplayData[3]);
//Light
		OldStatus.LightCnt 			= ReplayData[4];	//LightCnt
		// Light slots beyond the count stay 0 in the new Status.
		if(LightCnt > 0){	//만약 LightCnt가 1이상일때만..
			OldStatus.L1.Now 		= ConvertNowData(ReplayData[5]);
			OldStatus.L1.Ctrl 		= ConvertCtrlData(ReplayData[5]);
			if(LightCnt > 1){
				OldStatus.L2.Now 	= ConvertNowData(ReplayData[6]);
				OldStatus.L2.Ctrl 	= ConvertCtrlData(ReplayData[6]);
			if(LightCnt > 2){
				OldStatus.L3.Now 	= ConvertNowData(ReplayData[7]);
				OldStatus.L3.Ctrl 	= ConvertCtrlData(ReplayData[7]);
			if(LightCnt > 3){
				OldStatus.L4.Now 	= ConvertNowData(ReplayData[8]);
				OldStatus.L4.Ctrl 	= ConvertCtrlData(ReplayData[8]);
				}
				}
			}
		}
//UpdateVariables
		UpdateVariables(OldStatus);
		
		return OldStatus;
	}
	
	/**
	 * Carries out the switch's pending requests and acknowledges them, then stores the frame in
	 * mDriver.status if it differs. Each handled request ORs one bit into AckKindVal and adds one
	 * to AckCtrCnt: 0x80 elevator, 0x40 gas, 0x20 outing, 0x10 all-lights, 0x08 to 0x01 lights 1
	 * to 4. Returns true when the cached status was replaced.
	 */
	private boolean UpdateVariables(Status OldStatus){
		boolean bStatusChanged = false;
		
		byte AckCtrCnt  = (byte)0;
		byte AckKindVal = (byte)0;
		
		int i = 0;
		
		if(mDriver.info.Support.HeatingInfo){
			// A heating request of 0x08 only raises the push flag and is not acknowledged.
			if( OldStatus.HeatingInfo.Ctrl == 0x08 ){			//난방정보 갱신 요청
				mDriver.Polling.setHeatingInfoUpdate(true);
			}
		}
		
		//Elevator
		if(mDriver.info.Support.Elevator){
			if(  OldStatus.Elevator.Ctrl != 0x00){		//승강기 제어일때
				
				DeviceLog( "UpdateVariables - Elevator.Ctrl : " + String.format("0x%02X",OldStatus.Elevator.Ctrl));
				AckKindVal |= (byte)0x80; 
				AckCtrCnt++;
				
				// 0x01 calls ElevatorCall(false) and 0x02 calls ElevatorCall(true); 0x03 calls
				// both, false first. Any non-zero value is acknowledged.
				switch(OldStatus.Elevator.Ctrl){
					case 0x01:	{
						Log.i(TAG, "[UpdateVariables] - ElevatorCtr 0x01");
						ElevatorCall(false);	
						break;
					}
					case 0x02:	{
						Log.i(TAG, "[UpdateVariables] - ElevatorCtr 0x02");
						ElevatorCall(true);
						break;
					}
					case 0x03:	{
						Log.i(TAG, "[UpdateVariables] - ElevatorCtr 0x03");
						ElevatorCall(false);
						ElevatorCall(true);
						break;
					}
				}				
			}
		}
		
		//Gas
		if(mDriver.info.Support.Gas){
			if( OldStatus.Gas.Ctrl != 0x00){		//Gas 제어일때
				// Only 0x01 closes the valve and is acknowledged; other non-zero gas requests get
				// no acknowledgement.
				if(OldStatus.Gas.Ctrl == 0x01){
					DeviceLog( "UpdateVariables - Gas.Ctrl : " + String.format("0x%02X",OldStatus.Gas.Ctrl));
					AckKindVal |= 0x40;
					AckCtrCnt++;
				
					DeviceLog( "[UpdateVariables] Gas_SetClose() - " + driverInterOpAPI.Gas_SetClose(2001));
				}
			}
		}
		
		byte OutingCtrl;
		//Outing
		if(mDriver.info.Support.Outing){
			if( OldStatus.Outing.Ctrl != 0x00){		//외출 제어일때
				DeviceLog( "UpdateVariables - Outing.Ctrl : " + String.format("0x%02X",OldStatus.Outing.Ctrl));
				AckKindVal |= 0x20;
				AckCtrCnt++;
				
				OutingCtrl = OldStatus.Outing.Ctrl;

				// 0x01 sends notification 1062 and 0x02 sends 1063. Other non-zero values are
				// acknowledged without any action.
				switch( OutingCtrl ){
				case 0x01:	/*ON*/
					Log.i(TAG, "SendNotifyKindBR" + "(NOTIFY_SMARTSW_SET_OUTING)" );
					super.SendNotifyKindBR(1062);
					break;
					
				case 0x02:	/*OFF*/					
					Log.i(TAG, "SendNotifyKindBR" + "(NOTIFY_SMARTSW_FREE_OUTING)" );
					super.SendNotifyKindBR(1063);
					break;
				}
				
			}
		}
		
		//BatchOff
		if(mDriver.info.Support.BatchOff){
			// All-lights requests are carried out here only without direct control; with it, the
			// branch further down follows the switch's state.
			if( mDriver.info.Support.BatchOffDirCtrl != true){
				if( OldStatus.BatchOff.Ctrl != 0x00){		//일괄소등 제어일때
					Log.i(TAG, "UpdateVariables - BatchOff.Ctrl : " + String.format("0x%02X",OldStatus.BatchOff.Ctrl));
					AckKindVal |= 0x10;
					AckCtrCnt++;

					switch( OldStatus.BatchOff.Ctrl ){
					case 0x01:
						driverInterOpAPI.setAllLight(false);		//일괄소등
						break;
						
					case 0x02:
						driverInterOpAPI.setAllLight(true);
						break;
					}
					
				}
			}
		}
		
		if(mDriver.info.LightCnt > 0){
			if( OldStatus.L1.Ctrl != 0x00){		//Light1 제어일때
				DeviceLog( "UpdateVariables - L1.Ctrl : " + String.format("0x%02X",OldStatus.L1.Ctrl));
				AckKindVal |= 0x08;
				AckCtrCnt++;
				
				switch( OldStatus.L1.Ctrl ){
				case 0x01:	/*ON*/
					// setLight takes a one-based index, hence L1Map+1. A negative return is only
					// logged, and the request is still acknowledged.
					i = driverInterOpAPI.setLight(2001, mDriver.L1Map+1, true);
					DeviceLog("[UpdateVariables] driverInterOpAPI.setLight("+(mDriver.L1Map+1)+", true) = ret :" + i);
					if(i < 0) Log.w(TAG, "[UpdateVariables] driverInterOpAPI.setLight - ret Error : ret:" + i);
					break;
					
				case 0x02:	/*OFF*/
					i = driverInterOpAPI.setLight(2001, mDriver.L1Map+1, false);
					DeviceLog( "[UpdateVariables] driverInterOpAPI.setLight("+(mDriver.L1Map+1)+", false) = ret :" + i);
					if(i < 0) Log.w(TAG, "[UpdateVariables] driverInterOpAPI.setLight - ret Error : ret:" + i);
					break;
				}
				
				
			}
			if(mDriver.info.LightCnt > 1){
				if( OldStatus.L2.Ctrl != 0x00){		//Light2 제어일때
					DeviceLog( "UpdateVariables - L2.Ctrl : " + String.format("0x%02X",OldStatus.L2.Ctrl));
					AckKindVal |= 0x04;
					AckCtrCnt++;
					
					switch( OldStatus.L2.Ctrl ){
					case 0x01:	/*ON*/
						i = driverInterOpAPI.setLight(2001, mDriver.L2Map+1, true);
						DeviceLog( "[UpdateVariables] driverInterOpAPI.setLight("+(mDriver.L2Map+1)+", true) = ret :" + i);
						if(i < 0) Log.w(TAG, "[UpdateVariables] driverInterOpAPI.setLight - ret Error : ret:" + i);
						break;
						
					case 0x02:	/*OFF*/
						i = driverInterOpAPI.setLight(2001, mDriver.L2Map+1, false);
						DeviceLog( "[UpdateVariables] driverInterOpAPI.setLight("+(mDriver.L2Map+1)+", false) = ret :" + i);
						if(i < 0) Log.w(TAG, "[UpdateVariables] driverInterOpAPI.setLight - ret Error : ret:" + i);
						break;
					}
					
				}
				
				if(mDriver.info.LightCnt > 2){
					// Lights 3 and 4 are acknowledged but not driven.
					if( OldStatus.L3.Ctrl != 0x00){		//Light3 제어일때
						DeviceLog( "UpdateVariables - L3.Ctrl : " + String.format("0x%02X",OldStatus.L3.Ctrl));
						AckKindVal |= 0x02;
						AckCtrCnt++;
					}
					
					if(mDriver.info.LightCnt > 3){
						if( OldStatus.L4.Ctrl != 0x00){		//Light4 제어일때
							DeviceLog( "UpdateVariables - L4.Ctrl : " + String.format("0x%02X",OldStatus.L4.Ctrl));
							AckKindVal |= 0x01;
							AckCtrCnt++;
						}
						
					}
				}
			}
			
		}

		
		//제어 응답(ACK) 전송, 성공 시 ACK 응답 상태를 사용한다
		if(AckCtrCnt > 0){
			// Tries the ACK up to three times. The first non-null reply replaces OldStatus, so the
			// cached state is the one after acknowledgement. That reply already went through a
			// nested UpdateVariables inside GetStatus_RepParsing, which may have stored it in
			// mDriver.status.
			for(i = 0 ; i < 3 ; i++){
				Status AckStatus = Send_AckStatus(AckCtrCnt, AckKindVal);
				if(AckStatus != null){
					OldStatus = AckStatus;
					break;
				}
			}
		}
		
		//승강기
		if(OldStatus.Elevator.Now != mDriver.status.Elevator.Now){
			bStatusChanged = true;
		}
		
		//가스
		if(OldStatus.Gas.Now != mDriver.status.Gas.Now){
			bStatusChanged = true;
		}
		
//일괄소등 BR처리부분
		if( OldStatus.BatchOff.Now != mDriver.status.BatchOff.Now || !mDriver.bFirstBatchOffBRSend){
			
			// Runs on an all-lights change or on the first frame. With direct control and
			// mirroring, a switch change is copied to the main, and SetAllLightSinkDelay holds the
			// resync off for 2000 ms; the first frame is skipped there. With direct control but no
			// mirroring, Now 0x02 or 0x01 broadcasts 1050 or 1051.
			if(mDriver.info.Support.BatchOffDirCtrl){
				
				if(mDriver.bSubBatchOffDirCtrl){
					if(mDriver.bFirstBatchOffBRSend){
						
						if(OldStatus.BatchOff.Now == (byte)0x02){
							boolean MainAllLightStatus = driverInterOpAPI.getAllLight();
							if(MainAllLightStatus == false){
								driverInterOpAPI.setAllLight(true);
								mDriver.Polling.SetAllLightSinkDelay();
								Log.i(TAG, "Change BatchOff.Now Status : bSubBatchOffDirCtrl - setAllLight(true)");
							}
							
						}else if(OldStatus.BatchOff.Now == (byte)0x01){
							boolean MainAllLightStatus = driverInterOpAPI.getAllLight();
							if(MainAllLightStatus == true){
								driverInterOpAPI.setAllLight(false);
								mDriver.Polling.SetAllLightSinkDelay();
								Log.i(TAG, "Change BatchOff.Now Status : bSubBatchOffDirCtrl - setAllLight(false)");
							}
						}
					}
				}else{
					int tempType = 0;
					
					if(OldStatus.BatchOff.Now == (byte)0x02){
						tempType = 1050;	//NOTIFY_ALL_LIGHT_ON
						Log.i(TAG, "SendNotifyKindBR" + "(NOTIFY_ALL_LIGHT_ON)" );
					}else if(OldStatus.BatchOff.Now == (byte)0x01){
						tempType = 1051;	//NOTIFY_ALL_LIGHT_OFF
						Log.i(TAG, "SendNotifyKindBR" + "(NOTIFY_ALL_LIGHT_OFF)" );
					}
					if(tempType != 0) SendNotifyKindBR(tempType);
				}
			}
			mDriver.bFirstBatchOffBRSend	= true;
			bStatusChanged 					= true;
		}
		
		//외출
		if(mDriver.status.Outing.Now != OldStatus.Outing.Now){
			bStatusChanged = true;
		}
		
		//Light
		if(OldStatus.LightCnt != mDriver.status.LightCnt){
			bStatusChanged = true;			//전등갯수 변했다.
		}

		// Boxed Byte; the >= comparisons unbox it. Light slots are compared up to the new frame's
		// count.
		Byte I;
		if((I = OldStatus.LightCnt) > 0){
			if(OldStatus.L1.Now != mDriver.status.L1.Now){
				bStatusChanged = true;
			}
			if(I >= 2){
				if(OldStatus.L2.Now != mDriver.status.L2.Now){
					bStatusChanged = true;
				}
				if(I >= 3){	
					if(OldStatus.L3.Now != mDriver.status.L3.Now){
						bStatusChanged = true;
					}
					if(I >= 4){	
						if(OldStatus.L4.Now != mDriver.status.L4.Now){
							bStatusChanged = true;
						}
					}
				}
			}
		}
		// The whole new Status replaces the old one, Now and Ctrl of every field included.
		if(bStatusChanged){
			DeviceLog( "UpdateVariables Status Changed!!!");
			DeviceLog( mDriver.status.ToDebugString("OLD"));
			DeviceLog( OldStatus.ToDebugString("NEW"));
			mDriver.status = OldStatus;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Low two bits of a status byte, so 0x21 gives 0x01.
	 */
	public byte ConvertNowData(byte inputData){
		return (byte)( (inputData >> 0) & 0x03 );
	} 
	/**
	 * Bits 4-5 moved down, so 0x21 gives 0x02. The shift is signed, but the 0x03 mask drops the
	 * sign-extended bits.
	 */
	public byte ConvertCtrlData(byte inputData){
		return (byte)( (inputData >> 4) & 0x03 );
	} 
	/**
	 * Both heating conversions keep bits 6-7 of the byte as 0x04 or 0x08; GetStatus_RepParsing
	 * explains why only 0x08 can occur.
	 */
	public byte ConvertCtrlHeatingInfoData(byte inputData){
		return (byte)( (inputData >> 4) & 0x0C );
	}
	public byte ConvertNowHeatingInfoData(byte inputData){
		return (byte)( (inputData >> 4) & 0x0C );
	} 
	
	/**
	 * Dispatches on TargetModel. A non-numeric code gives 0 from either table.
	 */
	private byte GetWeatherCode(String CodeValue){
		if(mDriver.TargetModel == 26){
			return GetWeatherCode_iSS430(CodeValue);
		}
		
		return GetWeatherCode_iSS201(CodeValue);	//default
	}
	
	/**
	 * Maps a numeric weather code from the DB to the switch's code byte, and unknown numbers give
	 * 0. It differs from the iSS201 table only for 39, 40 and 41.
	 */
	private byte GetWeatherCode_iSS430(String CodeValue){
		int Rettemp;
		try{
			Rettemp = Integer.parseInt(CodeValue);		
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);		
			return (byte)0x00;
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] GetWeatherCode_iSS430");
			LogUtil.errorLogInfo("",TAG,e);
			return (byte)0x00;
		}	
		
		switch(Rettemp){
			case 1:
				return (byte)0x01;
			case 2:
			case 3:
			case 5:
			case 6:
				return (byte)0x02;
			case 4:
				return (byte)0x03;
			case 7:
			case 8:
			case 9:
			case 15:
			case 16:
			case 17:
				return (byte)0x05;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				return (byte)0x06;
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				return (byte)0x07;
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				return (byte)0x08;
			case 39:
				return (byte)0x09;
			case 40:
				return (byte)0x0A;
			case 41:
				return (byte)0x0B;
			default : return (byte)0x00;
		}
	}
	
	/**
	 * Default table; GetWeatherCode_iSS430 lists the codes where the two differ.
	 */
	private byte GetWeatherCode_iSS201(String CodeValue){
		int Rettemp;
		try{
			Rettemp = Integer.parseInt(CodeValue);		
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);		
			return (byte)0x00;
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] GetWeatherCode_iSS201") ;
			LogUtil.errorLogInfo("",TAG,e);
			return (byte)0x00;
		}	
		
		switch(Rettemp){
			case 1:
				return (byte)0x01;
			case 2:
			case 3:
			case 5:
			case 6:
				return (byte)0x02;
			case 4:
				return (byte)0x03;
			case 7:
			case 8:
			case 9:
			case 15:
			case 16:
			case 17:
			case 39:
				return (byte)0x05;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				return (byte)0x06;
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				return (byte)0x07;
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				return (byte)0x08;
			case 40:
			case 41:
				return (byte)0x04;
			default : return (byte)0x00;
		}
	}
	
	/**
	 * Temperature byte in sign-magnitude form with bit 7 marking below zero, so '-5' gives 0x85
	 * and '12' gives 0x0C. Null gives 0xFF and non-numeric text gives 0.
	 */
	private byte GetTemp(String OldTemp){
		if(OldTemp == null) return (byte)0xFF;

		try{
			int Temp;
			int RetData = Integer.parseInt(OldTemp);
			if(RetData < 0){
				//영하: 절대값에 부호비트(0x80)를 더한다
				Temp = Math.abs(RetData);
				Temp &= 0xFF;
				Temp |= 0x80;					//ex) 10000001
				return (byte)Temp;
			}else{
				return (byte)RetData;
			}
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
			return (byte)0x00;
		}catch (Exception e) {
			LogUtil.errorLogInfo("",TAG,e);
			return (byte)0x00;
		}
	}

	/**
	 * Builds the weather frame. [0] is the current temperature, [1] today's code and [2..3]
	 * today's min and max. [4..6] and [7..9] hold code, min and max for the next two list entries,
	 * and [10] the current code with NowWeather support. Returns 0 when the send succeeds, -1 for
	 * a malformed version string, -2 on an exception and -3 when the send fails.
	 */
	private int WeatherUpdate(){
		DeviceLog( "WeatherUpdate");
		try{
			
			WallpadStatusData mDB = new WallpadStatusData(ServiceMain.svcContext);
			
			// The weather version is colon-separated. Field 0 is dot-separated, with [1] month and
			// [2] day, and fields 3, 5, 6 and 7 feed the today branch. A null version string
			// throws and is caught as -2.
			String[] WeatherNowInfo = mDB.GetWeatherVer().split(":");
			
			WallpadStatusData.WeatherTable mWeatherTable = mDB.GetWeatherTableController();
			
			mWeatherTable.GetWeatherList();			
			mDB.closeDB();
			
			String[] tmpDate = WeatherNowInfo[0].split("[.]");
			
			//tmpDate[1] 마지막 업데이트 월, tmpDate[2] 마지막 업데이트 일
			if(tmpDate.length < 4 || WeatherNowInfo.length < 3) return -1;
			
			byte[] ReqData;

			if(mDriver.info.Support.NowWeather){
				ReqData = new byte[10+1];
			}else{
				ReqData = new byte[10];
			}

			for(int index = 0 ; index < ReqData.length ; index++)
				ReqData[index] = 0x00;
			
			Calendar OldCal = new GregorianCalendar();
			int OldMonth 	= OldCal.get(Calendar.MONTH) + 1; 
			int OldDay 		= OldCal.get(Calendar.DAY_OF_MONTH);
			
			//오늘 날씨의 리스트 index (내일, 모레 날씨는 이 다음 index)
			int todayIndex = 0;
		   
		    // If the stored data is from today, temperatures come from the version string and
		    // today's code from list entry 0. Otherwise the list is searched for today's month and
		    // day as four digits. If nothing matches, bytes 0..3 stay 0 and the next days are read
		    // from list indexes 1 and 2.
		    if(Integer.parseInt(tmpDate[1]) == OldMonth && Integer.parseInt(tmpDate[2]) == OldDay)
		    {
		    	//오늘 날짜가 최신 정보와 같음...
		    	ReqData[0] = GetTemp						( WeatherNowInfo[5] ); //min
				ReqData[1] = GetWeatherCode					( mWeatherTable.GetWeatherList().get(0).code ); //code
				ReqData[2] = GetTemp						( WeatherNowInfo[6] ); //daymin
			    ReqData[3] = GetTemp						( WeatherNowInfo[7] ); //dayMax
			    if(mDriver.info.Support.NowWeather)
			    	ReqData[10] = GetWeatherCode			( WeatherNowInfo[3] );	// Now Weather
			}else
		    {//오늘 날짜와 다를 때...
		    	//날씨 리스트 길이가 0보다 크면
		    	if(mWeatherTable.GetWeatherList().size() > 0)
		    	{
			    	String format = String.format("%02d%02d", OldMonth , OldDay);
			    	
					for(int li = 0 ; li < mWeatherTable.GetWeatherList().size() ; li++)
					{
						if(mWeatherTable.GetWeatherList().get(li).date.equals(format))
						{
							//날씨 리스트의 오늘 날짜와 같은 index를 찾았으면
							ReqData[0] = GetTemp					( mWeatherTable.GetWeatherList().get(li).low ); //min
							ReqData[1] = GetWeatherCode				( mWeatherTable.GetWeatherList().get(li).code ); //code
							ReqData[2] = GetTemp					( mWeatherTable.GetWeatherList().get(li).low  ); //daymin
						    ReqData[3] = GetTemp					( mWeatherTable.GetWeatherList().get(li).high ); //dayMax
						    // Without a separate current reading, the current code repeats today's
						    // code.
						    if(mDriver.info.Support.NowWeather)
						    	ReqData[10] = ReqData[1];	// Now Weather
						    
						    todayIndex = li;
						    break;
						}
					}
				}
		    }   
			
			DeviceLog( "Get Data : " + mWeatherTable.GetWeatherList().size() + ":");		
			
		    //내일 날씨..
			int nextIndex = todayIndex + 1;
		    // Entries after today's are used as the following days, and missing entries leave
		    // zeros.
		    if(nextIndex < mWeatherTable.GetWeatherList().size()){
		    	ReqData[4] = GetWeatherCode				( mWeatherTable.GetWeatherList().get(nextIndex).code ); //code
		    	ReqData[5] = GetTemp					( mWeatherTable.GetWeatherList().get(nextIndex).low ); //daymin
		    	ReqData[6] = GetTemp					( mWeatherTable.GetWeatherList().get(nextIndex).high ); //dayMax
		    	
		    	nextIndex++;
		    	if(nextIndex < mWeatherTable.GetWeatherList().size()){
		    		ReqData[7] = GetWeatherCode				( mWeatherTable.GetWeatherList().get(nextIndex).code ); //code
		    		ReqData[8] = GetTemp					( mWeatherTable.GetWeatherList().get(nextIndex).low ); //daymin
		    		ReqData[9] = GetTemp					( mWeatherTable.GetWeatherList().get(nextIndex).high ); //dayMax
		    	}else{
		    		ReqData[7] = 0x00;
		    		ReqData[8] = 0x00;
		    		ReqData[9] = 0x00;
		    	}
		    }else{
			    ReqData[4] = 0x00;
			    ReqData[5] = 0x00;
			    ReqData[6] = 0x00;
			    ReqData[7] = 0x00;
			    ReqData[8] = 0x00;
			    ReqData[9] = 0x00;
		    }
		    
		    Status OldStatus = Send_SetWeather(ReqData);
			
			if(OldStatus != null)
				return 0;
			else
				return -3;
			
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
			return -2;
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] WeatherUpdate");
			LogUtil.errorLogInfo("",TAG,e);
			return -2;
		}
	}
	
	/**
	 * Last usage strings from the daily usage broadcast. 'NONE', compared ignoring case, means no
	 * reading and leaves that meter out.
	 */
	private String strElecUsage = "NONE";
	private String strWaterUsage = "NONE";
	private String strGasUsage = "NONE";
	private String strHotwaterUsage = "NONE";
	private String strHeatingUsage = "NONE";
	private String NoTelemeteringValue = "NONE";
	
	/**
	 * Meter type codes written before each 3-byte value in makeTelemeteringData.
	 */
	byte hEnergyType_Elec = 1;
	byte hEnergyType_Water = 2;
	byte hEnergyType_Hotwater = 3;
	byte hEnergyType_Gas = 4;
	byte hEnergyType_Heating = 5;
	
	/**
	 * Uses the real-time meter's shared data when that controller exists; otherwise it falls back
	 * to the cached broadcast strings. In the shared data, [1] is the meter count 1..5 and entries
	 * start at [2]. An entry whose first byte has bit 7 clear is 8 bytes and contributes bytes 0,
	 * 5, 6 and 7; otherwise it is one byte and skipped. So count 2 with one valid and one marked
	 * entry gives a 5-byte block with count 1.
	 */
	private void updateEnergy(){
		DeviceLog( "[updateEnergy] start");
		try{
			
			if(ServiceMain.realTimeMeter_Controller != null){
				
				byte[] shMeterData = RealTimeMeter_Controller.GetShareData();
				if(shMeterData != null){
					byte MeterCnt = shMeterData[1];
					
					// An out-of-range count sends nothing. The 30 s timer was already reset, so
					// the next try comes 30 s later.
					if(!(MeterCnt > 0 && MeterCnt <= 5)){			//MeterCnt 값 오류 예외처리
						return;
					}
					
					byte[] MeterData;
					byte ReqCnt 		= 0;
					int subIndex 		= 2;
					
					//유효 검침 데이터 개수 세기 (유효: 8byte, 무효: 1byte)
					for(int i = 0 ; i < MeterCnt ; i++){
						if((shMeterData[subIndex] & 0x80) == 0){
							ReqCnt++;
							subIndex += 8;							
						}else{
							subIndex += 1;
						}
					}
					MeterData = new byte[1+(ReqCnt*4)];			//헤드(1개) + ReqCnt * 4(검침종류 1byte + 검침값 3byte)
					MeterData[0] = ReqCnt;
					
					subIndex = 2;
					int RealTimeMeterDataPt = 1;
					for(int i = 0 ; i < MeterCnt ; i++){
						if((shMeterData[subIndex] & 0x80) == 0){
							MeterData[RealTimeMeterDataPt++] = shMeterData[subIndex + 0];
							MeterData[RealTimeMeterDataPt++] = shMeterData[subIndex + 5];
							MeterData[RealTimeMeterDataPt++] = shMeterData[subIndex + 6];
							MeterData[RealTimeMeterDataPt++] = shMeterData[subIndex + 7];
							subIndex += 8;
						}else{
							subIndex += 1;
						}	
					}
					
					Send_SetEnergy(MeterData);
				}else{
					if (shMeterData == null){
						// Null shared data sends a one-byte block with count 0.
						byte[] MeterData = new byte[1];
						MeterData[0] = 0x00;
						Send_SetEnergy(MeterData);
					}   				
				}
			}else{
				Log.w(TAG, "[updateEnergy] ServiceMain.realTimeMeter_Controller is null!!");
				Send_SetEnergy(makeTelemeteringData());
			}
			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);		
		} catch (Exception e) {
			Log.e(TAG, "[Exception] updateEnergy()") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
	}
	
	/**
	 * Builds the fallback meter block: a count byte, then for each available reading a type code
	 * and a 3-byte BCD value. The codes are 1 electricity, 2 water, 3 hot water, 4 gas and 5
	 * heating. Any exception returns null, which Send_SetEnergy rejects.
	 */
	private byte[] makeTelemeteringData(){
		
		try{
			
			DeviceLog( "[makeTelemeteringData] strElecUsage [" + strElecUsage + "], strWaterUsage [" + strWaterUsage + "], strGasUsage [" + strGasUsage + "], strHotwaterUsage [" + strHotwaterUsage + "], strHeatingUsage [" + strHeatingUsage + "] ");
			
			int iDataCnt = 0;
			if(!strElecUsage.equalsIgnoreCase(NoTelemeteringValue)) iDataCnt += 1;
			if(!strWaterUsage.equalsIgnoreCase(NoTelemeteringValue)) iDataCnt += 1;
			if(!strHotwaterUsage.equalsIgnoreCase(NoTelemeteringValue)) iDataCnt += 1;
			if(!strGasUsage.equalsIgnoreCase(NoTelemeteringValue)) iDataCnt += 1;
			if(!strHeatingUsage.equalsIgnoreCase(NoTelemeteringValue)) iDataCnt += 1;
	
			int iBuffLength = 1 + (4 * iDataCnt);		// 헤더(1개) + 검침개수 * 4(검침종류 1byte + 검침값 3byte)
			byte[] ahMeterData = new byte[iBuffLength];	
			
			for(int i = 0; i < iBuffLength; i++){
				ahMeterData[i] = 0x00;
			}
			DeviceLog( "[makeTelemeteringData] ahMeterData.length [" + iBuffLength + "]");
			
	
			ahMeterData[0] = (byte) iDataCnt;
			
			String strConvertValue = "";
			byte[] abConvertData = null;
			int nCurrentDataPt = 1;
			
			if(!strElecUsage.equalsIgnoreCase(NoTelemeteringValue)){
				ahMeterData[nCurrentDataPt] = hEnergyType_Elec;
				nCurrentDataPt++;
				// Electricity is scaled by 1000 and cut to its integer part, so '2.5' gives 2500
				// and the bytes 0x00 0x25 0x00.
				strConvertValue = String.valueOf(Double.valueOf(strElecUsage) * 1000);
				
				//	정수 부분만 송신
				if(strConvertValue.contains(".")){
					strConvertValue = strConvertValue.split("\\.")[0];
				}
				abConvertData = convertTelemeteringValue(strConvertValue);
				
				for(int i = 0; i < abConvertData.length; i++){
					ahMeterData[nCurrentDataPt] = abConvertData[i];
					nCurrentDataPt++;
				}
			}
				
			if(!strWaterUsage.equalsIgnoreCase(NoTelemeteringValue)){
				ahMeterData[nCurrentDataPt] = hEnergyType_Water;
				nCurrentDataPt++;
				
				// The other readings go to convertTelemeteringValue unscaled, which keeps three
				// decimal places.
				abConvertData = convertTelemeteringValue(strWaterUsage);
				for(int i = 0; i < abConvertData.length; i++){
					ahMeterData[nCurrentDataPt] = abConvertData[i];
					nCurrentDataPt++;
				}
			}
			
			if(!strHotwaterUsage.equalsIgnoreCase(NoTelemeteringValue)){
				ahMeterData[nCurrentDataPt] = hEnergyType_Hotwater;
				nCurrentDataPt++;
				
				abConvertData = convertTelemeteringValue(strHotwaterUsage);
				for(int i = 0; i < abConvertData.length; i++){
					ahMeterData[nCurrentDataPt] = abConvertData[i];
					nCurrentDataPt++;
				}
			}
			
			if(!strGasUsage.equalsIgnoreCase(NoTelemeteringValue)){
				ahMeterData[nCurrentDataPt] = hEnergyType_Gas;
				nCurrentDataPt++;
				
				abConvertData = convertTelemeteringValue(strGasUsage);
				for(int i = 0; i < abConvertData.length; i++){
					ahMeterData[nCurrentDataPt] = abConvertData[i];
					nCurrentDataPt++;
				}
			}
			
			if(!strHeatingUsage.equalsIgnoreCase(NoTelemeteringValue)){
				ahMeterData[nCurrentDataPt] = hEnergyType_Heating;
				nCurrentDataPt++;
				
				abConvertData = convertTelemeteringValue(strHeatingUsage);
				for(int i = 0; i < abConvertData.length; i++){
					ahMeterData[nCurrentDataPt] = abConvertData[i];
					nCurrentDataPt++;
				}
			}
			
			return ahMeterData;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);		
		} catch (Exception e) {
			Log.e(TAG, "[Exception] makeTelemeteringData()") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		return null;
		
	}
	
	//	검침 데이터를 3byte(BCD) 형식으로 변환하는 메소드
	private byte[] convertTelemeteringValue(String strValue){
		DeviceLog( "[convertTelemeteringValue] strValue [" + strValue + "]");
		
		// Packs a value into six BCD digits. With a decimal point, the integer part is padded to
		// three digits and the fraction to three: '12.5' becomes '012500', giving 0x01 0x25 0x00.
		// Without one, the integer is split directly: '1234' gives 0x00 0x12 0x34. Strings longer
		// than seven characters, or unparsable ones, give three zero bytes.
		byte[] abReturn = new byte[3];
		
		for(int i = 0; i < 3; i++){
			abReturn[i] = 0x00;
		}		
		
		try{
			if(strValue.length() > 7){
				Log.w(TAG, "[convertTelemeteringValue] strValue is out of range!! strValue [" + strValue + "], strValue.length [" + strValue.length() + "]");
			}else{
				int nValue = 0;
				
				if(strValue.contains(".")){
					String[] astrConvertData = strValue.split("\\.");
					
					String strTemp = doZeroPadding_Head(3, astrConvertData[0]);
					strTemp += doZeroPadding_Tail(3, astrConvertData[1]);
					
					nValue = Integer.parseInt(strTemp);
					
					abReturn[0] = getDecToHex(nValue / 10000);	
					abReturn[1] = getDecToHex((nValue / 100) % 100);		
					abReturn[2] = getDecToHex(nValue % 100);
					
				}else{
					nValue = Integer.parseInt(strValue);	
					
					abReturn[0] = getDecToHex(nValue / 10000);	
					abReturn[1] = getDecToHex((nValue / 100) % 100);		
					abReturn[2] = getDecToHex(nValue % 100);
				}
				
			}
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] convertTelemeteringValue(String strValue)") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		return abReturn;
	}
	
	//	10진수 두 자리를 BCD 1byte로 변환하는 메소드
	private byte getDecToHex(int nDec){
		
		// Turns two decimal digits into one BCD byte, so 47 gives 0x47; only 0..99 gives valid
		// BCD.
		byte bReturn = 0x00;
		
		try{
			int nPosition = 0;
			
			nPosition = (int)(nDec / 10);
			bReturn += (nPosition << 4);
			
			nPosition = nDec % 10;
			bReturn += nPosition;
			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] getDecToHex(int nDec)") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		return bReturn;
	}
	

	//	빈자리를 0으로 채워 주는 메소드(to Head)
	public static String doZeroPadding_Head(int nOutLength, String strOriginalString){
		
		// Left-pads with zeros to nOutLength, so (3, '7') gives '007'. A longer string is returned
		// unchanged.
		try{
			if(strOriginalString.length() < nOutLength){
				int nLength = strOriginalString.length();
				for(int i=nLength; i < nOutLength; i++){
					strOriginalString = "0" + strOriginalString;
				}
			}else if(strOriginalString.length() == nOutLength){
				
			}else{
				Log.d(TAG, "[doZeroPadding_Head] strOriginalString(" + strOriginalString.length() + ") is longer than nOutLength(" + nOutLength + ")");
			}			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] doZeroPadding_Head(int nOutLength, String strOriginalString)") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		
		return strOriginalString;
	}
	
	//	빈자리를 0으로 채워 주는 메소드(to Tail)
	public static String doZeroPadding_Tail(int nOutLength, String strOriginalString){
		
		// Right-pads with zeros, so (3, '5') gives '500' and the fraction keeps its place value.
		try{
			
			if(strOriginalString.length() < nOutLength){
				int nLength = strOriginalString.length();
				for(int i=nLength; i < nOutLength; i++){
					strOriginalString = strOriginalString + "0";
				}
			}else if(strOriginalString.length() == nOutLength){
				
			}else{
				Log.d(TAG, "[doZeroPadding_Tail] strOriginalString(" + strOriginalString.length() + ") is longer than nOutLength(" + nOutLength + ")");
			}			

		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] doZeroPadding_Tail(int nOutLength, String strOriginalString)") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		return strOriginalString;
		
	}	
	
	/**
	 * Sends up to two parked cars, one SET_PARKING per car. Each frame has [0] car count, [1]
	 * 1-based index, [2..5] the last four plate digits and [6] the location length up to 10, then
	 * the cleaned location bytes. Returns 0 on success and -1 when the parking setting is off,
	 * also clearing the flag. It returns -2 for a failed send, -3 or -4 for DB errors and -100 on
	 * exceptions.
	 */
	private int ParkingUpdate(){
		
		DeviceLog( "[ParkingUpdate] - START");
		
		WallpadParkInfo mDB = null;
		
		try{
			
			if(!Get_DBInfo_Parking()){
				mDriver.Polling.setParkingUpdate(false);
				return -1;
			}			
			
			mDB = new WallpadParkInfo(ServiceMain.svcContext);

			int ret = mDB.RowCountCarParking();
			DeviceLog( "[ParkingUpdate] RowCountCarParking - " + ret);
			
			byte CarCount; 
			byte ReqData[];
			
			// With no cars, a fixed 7-byte frame with count 0 and index 1 is sent.
			if(ret == 0){								//등록된 차량이 없을때
				mDB.closeDB();
				ReqData = new byte[]{0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
				if(Send_SetParking(ReqData)!= null) return 0;
				else return -2;
				
			}else if(ret < 0){							//에러
				mDB.closeDB();
				Log.w(TAG, "[ParkingUpdate] parkdb.RowCountCarParking Error (ret:" + ret +")");								
				return -3;
			}
			
			DataClasses.CarParkingData[] CarParkingData = mDB.getCarParkingData();
			mDB.closeDB();
			
			if(CarParkingData == null){
				Log.w(TAG, "[ParkingUpdate] parkdb.getCarParkingData Error - null !!!");
				return -4;
			}
			
			// MAX_PARKING_INFO_STR_COUNT / 5 is 2, so at most two cars are sent.
			if(CarParkingData.length >= (MAX_PARKING_INFO_STR_COUNT / 5)){
				CarCount = 2;
			}else{
				CarCount = (byte)CarParkingData.length;
			}
			for(byte carindex = 0 ; carindex < CarCount ; carindex++){
				
				DeviceLog( "[ParkingUpdate] - carindex : " + carindex);
				
				String LocationStr		= CarParkingData[carindex].location_text;	//차량 주차 위치
				String CarNumberStr		= CarParkingData[carindex].vehicle_info;	//차량번호
				
				DeviceLog( "[ParkingUpdate] - LocationStr  : " + LocationStr);
				DeviceLog( "[ParkingUpdate] - CarNumberStr : " + CarNumberStr);
				
				byte[] LocationByteArr 	= CarLocationParsing(LocationStr); //차량위치 텍스트
				if(LocationByteArr == null) LocationByteArr = new byte[]{0x00};
				byte LocationByteArrLength = (byte)LocationByteArr.length;
				
				// Longer location text is cut to 10 bytes, since only that many are copied.
				if(LocationByteArrLength > MAX_PARKING_INFO_STR_COUNT) LocationByteArrLength = MAX_PARKING_INFO_STR_COUNT;
				byte[] CarNumberParsingData	= CarNumberParsing(CarNumberStr);
				if(CarNumberParsingData == null) CarNumberParsingData = new byte[]{0x00, 0x00, 0x00, 0x00};
				int index = 0;
				ReqData = new byte[7+LocationByteArrLength];			//차량대수(1) + 순번(1) + 차량번호(4) + 위치 길이(1) + 위치 문자열
				ReqData[index++] = CarCount; 			// 등록차량대수(1~2대까지)
				ReqData[index++] = (byte)(carindex + 1);	// 현재차량순번
				ReqData[index++] = CarNumberParsingData[0];				
				ReqData[index++] = CarNumberParsingData[1];
				ReqData[index++] = CarNumberParsingData[2];
				ReqData[index++] = CarNumberParsingData[3];				
				ReqData[index++] = LocationByteArrLength;
				
				byte itemindex = 0;
				while(itemindex < LocationByteArrLength){
					ReqData[index++] = LocationByteArr[itemindex];
					itemindex++;
				}
				// A failed send for the first car stops the method before the second is sent.
				if(Send_SetParking(ReqData) == null) return -2;
				if(CarCount == 2 && carindex == 0){
					Sleep(100);
				}
			}
			DeviceLog( "ParkingUpdate - END");
			return 0;
			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
			
			if(mDB != null){
				mDB.closeDB();
			}
		
			return -100;
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] ParkingUpdate") ;
			LogUtil.errorLogInfo("",TAG,e);
			
			if(mDB != null){
				mDB.closeDB();
			}
			
			return -100;
		}
	}
	
	/**
	 * Takes the last four bytes of the plate, in the platform default charset, as digit values
	 * 0..9, so a plate ending '3456' gives {3,4,5,6}. Fewer than four bytes, or any non-digit
	 * among them, returns null, which ParkingUpdate replaces with zeros.
	 */
	private byte[] CarNumberParsing(String CarNumberStr)	//차량번호 끝 4자리 숫자를 byte형으로 리턴
	{
		if(CarNumberStr == null) return null;
		
		try{
			byte[] newByte = CarNumberStr.getBytes();
			
			if(newByte == null) return null;
			if(newByte.length < 4 ) return null;
			
			byte[] ret = new byte[4];
			
			int src = newByte.length - 4;
			for(int i = 0 ; i < 4 ; i++){
				ret[i] = newByte[src++];
				if(ret[i] >= (byte)48 && ret[i] <= (byte)57 ){
					ret[i] &= 0x0F;
				}else{
					return null;
				}
			}				
			return ret;
			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] CarNumberParsing") ;
			LogUtil.errorLogInfo("",TAG,e);
		}			
		
		return null;
	}
	
	/**
	 * Keeps spaces, '-', '_', digits and ASCII letters and turns every other byte into a space.
	 * Each byte of a multi-byte character becomes its own space, so the length is unchanged.
	 */
	private byte[] CarLocationParsing(String CarLocationStr){	//내용결과 byte형으로 리턴
		 
		if(CarLocationStr == null) return null;
		 try{
			byte[] newByte = CarLocationStr.getBytes();
			if(newByte == null) return null;
			
			int i = 0;
			for(i = 0 ; i < newByte.length ; i++){
				//공백, '-', '_', 숫자, 영문 외의 문자는 공백으로 바꾼다
				if( (newByte[i] != (byte)32) && (newByte[i] != (byte)45) && (newByte[i] != (byte)95) &&
					!(newByte[i] >= (byte)48 && newByte[i] <= (byte)57 ) && 	//숫자 체크
					!(newByte[i] >= (byte)65 && newByte[i] <= (byte)90 )	&&	//대문자 체크
					!(newByte[i] >= (byte)97 && newByte[i] <= (byte)122)	)	//소문자 체크
				{	newByte[i] = (byte)32;	}
			}				
			
			return newByte;			
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		}catch (Exception e) {
			Log.e(TAG, "[Exception Error] CarLocationParsing") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		return null;
	}
	
	/**
	 * Passes through only 0, 3, 5 and 6 and maps other statuses to 0. An exception thrown before
	 * the read returns 0.
	 */
	private int DB_GetAlarmStatus(){
		int ret = 0;
		
		try{
			WallpadStatusData mDB = new WallpadStatusData(ServiceMain.svcContext);
			
			ret = mDB.GetAlarmStatus();
			mDB.closeDB();
			
			//0, 3, 5, 6 외의 상태는 0으로 처리
			if(!(ret == 0 || ret == 3 || ret == 5 || ret == 6)){
				return 0;
			}
			
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		}catch (Exception e) {
			Log.e(TAG, "[DB_GetAlarmStatus] Exception Error") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		return ret;
	}
	
	/**
	 * Reads the parking setting row and checks its second field. After '(', ':' and ')' become
	 * '_', the fourth '_'-separated token must equal the enabled value, ignoring case. A null row
	 * or a short field gives false.
	 */
	private boolean Get_DBInfo_Parking(){
		
		try{
			WallpadDeviceSet mDB = new WallpadDeviceSet(ServiceMain.svcContext);
			String[] tempStrArr = mDB.GetSettingData("주차확인");			
			mDB.closeDB();
			boolean ret = false;
			if(tempStrArr != null){
				ret = ( tempStrArr[1].replace('(', '_').replace(':', '_').replace(')', '_').split("_")[3] ).equalsIgnoreCase("사용함") ? true:false; 					
			}else{
				ret = false;
			}
			return ret;
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);		
		}catch (Exception e) {
			Log.e(TAG, "[Exception Error] Get_DBInfo_Parking()") ;
			LogUtil.errorLogInfo("",TAG,e);
		}
		
		return false;
	}
	
	/**
	 * Compares each slot with its stored default and records the new value. A zero slot also
	 * reports a change even when the default is already zero, so any broadcast carrying a zero
	 * count queues a notice push. Defaults {2,0,0,1} with NotiArr {2,0,0,1} return true because of
	 * slots 1 and 2.
	 */
	public boolean isNotiDataChanged(int[] NotiArr)
	{
		boolean Changed = false;
		
		if(NotiArr[0] != DefaultNotiCNT)
		{
			Log.d(TAG, "[isNotiDataChanged] - notice changed : " +  NotiArr[0] );
			DefaultNotiCNT = NotiArr[0];
			Changed = true;
		}else if(NotiArr[0] == 0){
			Log.d(TAG, "[isNotiDataChanged] - default notice zero");
			DefaultNotiCNT = 0;
			Changed = true;	
		}
		
		if(NotiArr[1] != DefaultParcelCNT)
		{
			Log.d(TAG, "[isNotiDataChanged] - parcel changed : " +  NotiArr[1]);
			DefaultParcelCNT = NotiArr[1];
			Changed = true;	
		}else if(NotiArr[1] == 0){
			Log.d(TAG, "[isNotiDataChanged] - default parcel zero");
			DefaultParcelCNT = 0;
			Changed = true;	
		}
		
		if(NotiArr[2] != DefaultVisitorCNT)
		{
			Log.d(TAG, "[isNotiDataChanged] - visitor changed : " +  NotiArr[2]);
			DefaultVisitorCNT = NotiArr[2];
			Changed = true;
		}else if(NotiArr[2] == 0){
			Log.d(TAG, "[isNotiDataChanged] - default visitor zero");
			DefaultVisitorCNT = 0;
			Changed = true;	
		}
		
		if(NotiArr[3] != DefaultMemoCNT)
		{
			Log.d(TAG, "[isNotiDataChanged] - memo changed : " +  NotiArr[3] );
			DefaultMemoCNT = NotiArr[3];
			Changed = true;
		}else if(NotiArr[3] == 0){
			Log.d(TAG, "default memo zero");
			DefaultMemoCNT = 0;
			Changed = true;	
		}
		
		return Changed;
	}

	/**
	 * Builds {count, flags}. The count is the number of slots at zero or above. The flags set 0x01
	 * notice, 0x02 parcel, 0x04 visitor and 0x08 memo for non-zero slots, so {3,0,1,0} gives {4,
	 * 0x05}. Returns 0 when the send succeeds, -2 when it fails and -3 on an exception.
	 */
	private int NotiInfoUpdate(){
		

		byte ReqCnt 		= 0;
		byte ReqData 		= 0;
		
		try{
			if(NotiArr[0] > 0){
				Log.i(TAG, "[NotiInfoUpdate] notifyCount = " + NotiArr[0]);
				ReqCnt += 1;
				ReqData += 1;
			}
			else if(NotiArr[0] == 0){
				Log.i(TAG, "[NotiInfoUpdate] notifyCount zero= " + NotiArr[0]);
				ReqCnt += 1;
			}
				
			if(NotiArr[1] > 0){
				Log.i(TAG, "[NotiInfoUpdate] parcelCount = " + NotiArr[1]);
				ReqCnt += 1;
				ReqData += 2;
			}
			else if(NotiArr[1] == 0){
				Log.i(TAG, "[NotiInfoUpdate] parcelCount zero= " + NotiArr[1]);
				ReqCnt += 1;
			}
			
			if(NotiArr[2] > 0){
				Log.i(TAG, "[NotiInfoUpdate] vistorCount = " + NotiArr[2]);
				ReqCnt += 1;
				ReqData += 4;
			}
			else if(NotiArr[2] == 0){
				Log.i(TAG, "[NotiInfoUpdate] vistorCount zero= " + NotiArr[2]);
				ReqCnt += 1;	
			}
			
			if(NotiArr[3] > 0){
				Log.i(TAG, "[NotiInfoUpdate] memoCount = " + NotiArr[3]);
				ReqCnt += 1;
				ReqData += 8;
			}
			else if(NotiArr[3] == 0){
				Log.i(TAG, "[NotiInfoUpdate] memoCount zero= " + NotiArr[3]);
				ReqCnt += 1;
			}
			
			Log.i(TAG, "[NotiInfoUpdate] Noti REQUEST count = " + ReqCnt + " / data =  " + ReqData);
			
			Status ret = Send_SetNotiInfo(new byte[]{ReqCnt, ReqData});
			
			if(ret != null){
				Log.i(TAG, "[NotiInfoUpdate] return 0! --> GOOD");
				return 0;
			}else{
				Log.i(TAG, "[NotiInfoUpdate] return -2! --> BAD");
				return -2;
			}
			

		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		return -3;
			
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] NotiInfoUpdate") ;
			LogUtil.errorLogInfo("",TAG,e);
			return -3;
		}
		
	}
	/**
	 * Builds 1 + 4 bytes per room from the heating controller, with [0] the room count. Each room
	 * gets a byte holding the valve flag 0x10 plus the mode (1, 2, 3, 5, 6 or 7; others add
	 * nothing), then the set temperature, then the current temperature times ten as two bytes,
	 * high byte first. Returns 0 on send success, -1 on failure or missing controller, -2 on an
	 * exception.
	 */
	private int HeatingInfoUpdate()	{

		DeviceLog( "HeatingInfoUpdate");
		byte[] ReqData = null;
		try{
			
			if(ServiceMain.heatingV2_Controller != null){
				H2Cont = ServiceMain.heatingV2_Controller;
				
				byte roomCnt = H2Cont.GetRoomCount(); 
					
				// All slots start at 0, so the += steps below build each byte from nothing.
				ReqData = new byte[(roomCnt*4)+1];
				
				for(int i = 0 ; i < ReqData.length ; i++){
					ReqData[i] = 0x00;
				}
				ReqData[0] = roomCnt;
							
				for(int roomCt = 0 ; roomCt < roomCnt ; roomCt++){
					byte mode = H2Cont.GetRoomMode(roomCt);
					String valve = H2Cont.GetRoomValve(roomCt);
					byte temperature = H2Cont.GetRoomNowTemp(roomCt);
					byte goal = H2Cont.GetRoomSetTemp(roomCt) ;
					
					if(valve != null)
						{
							if(valve.equals("true"))
							{
								ReqData[(roomCt*4)+1] += 0x10; 
							}
							else if(valve.equals("false"))
								ReqData[(roomCt*4)+1] += 0x00; 
						}
					if(mode == 1)
						{
						ReqData[(roomCt*4)+1] += 0x01;
						}
					else if(mode == 2)
						ReqData[(roomCt*4)+1] += 0x02;
					else if(mode == 3)
						ReqData[(roomCt*4)+1] += 0x03;
					else if(mode == 5)
						ReqData[(roomCt*4)+1] += 0x05;
					else if(mode == 6)
						ReqData[(roomCt*4)+1] += 0x06;
					else if(mode == 7)
						ReqData[(roomCt*4)+1] += 0x07;
					
					// A zero set temperature or current temperature leaves its bytes at 0.
					if(goal != 0)
						{
							ReqData[(roomCt*4)+2] += goal;
						}
					// The tenfold value is split through its hex text padded to four digits, so 23
					// gives 230 = '00e6', which is bytes 0x00 and 0xE6.
					if(temperature != 0)
					{
							//현재온도 x10 값을 2byte로 나눈다
							String aa =  Integer.toHexString(temperature * 10) ;
							
							if(aa.length() == 1 )
								aa = "000" + aa;
							else if (aa.length() == 2)
								aa = "00" + aa;
							else if(aa.length() == 3)
								aa = "0" + aa;
							
							int byte1 = Integer.parseInt(aa.substring(0,2), 16);
							int byte2 = Integer.parseInt(aa.substring(2), 16);
							
							ReqData[(roomCt*4)+3] += (byte)byte1;
							ReqData[(roomCt*4)+4] += (byte)byte2;		
					}						
				}			}
			else
				Log.w(TAG, "[HeatingInfoUpdate] - ServiceMain.heatingV2_Controller is NULL");
			
			Status tempOld = Send_SetHeatingInfo(ReqData);
				
			if(tempOld != null){
				return 0;
			}else
				return -1;

		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
			return -2;
		}catch (Exception e) {
			Log.e(TAG, "[Exception Error] HeatingInfoUpdate");
			LogUtil.errorLogInfo("",TAG,e);
			return -2;
		}
		
	}
	
	// Ventilation_Controller keeps the sensor's 4-step codes (PM10 2..5, PM2.5 18..21, CO2 34..37,
	// -1 or 0 when there is none); the switch takes the step 1..4, 0 for none.
	private byte AirLevel(byte code){
		// PM2.5 code 19 (0x13) gives 3 - 1 = 2, and any code at or below 0 gives 0.
		return (byte)(code > 0 ? (code & 0x0F) - 1 : 0);
	}
	
	/**
	 * Builds the 14-byte air quality block. [0] is a presence mask that ends as 0x0F and [1] an
	 * entry count of 4. Four 3-byte entries follow for PM10, PM2.5, PM1.0 and CO2, each an
	 * AirLevel result followed by two fixed bytes. PM1.0 is always sent at level 0.
	 */
	public byte[] MakeAirQualityInfo_For_SmartSwitch()
	{
			byte[] RetBuffer;
			byte AirGubun = (byte)0x01;
		
			RetBuffer = new byte[14];
			
			byte level = AirLevel(Ventilation_Controller.hAirQualityPM10);
			
			RetBuffer[2] = level;
			RetBuffer[3] = 0x00;
			RetBuffer[4] = 0x1D;
			AirGubun |= 0x02;
			level = AirLevel(Ventilation_Controller.hAirQualityPM2p5);
						
			RetBuffer[5] = level;
			RetBuffer[6] = 0x01;
			RetBuffer[7] = 0x1D;
			AirGubun |= 0x04;
			level = 0;	//PM1.0: not kept by Ventilation_Controller
			
			RetBuffer[8] = level;
			RetBuffer[9] = 0x01;
			RetBuffer[10] = 0x1D;
			AirGubun |= 0x08;
			level = AirLevel(Ventilation_Controller.hAirQualityCO2);
			
			RetBuffer[11] = level;
			RetBuffer[12] = 0x01;
			RetBuffer[13] = 0x1D;
	    	
		   	RetBuffer[0] = AirGubun;	//Air Gubun
		   	RetBuffer[1] = (byte)0x04;
		   	
		   	return RetBuffer;
	}
	
	/**
	 * Returns 0 when the send succeeds, -1 when it fails and -2 on an exception; do_ctr clears its
	 * flag only on 0 or more.
	 */
	private int AirQualityInfoUpdate(){
		
		DeviceLog( "AirQualityInfoUpdate"); 
		Status tempOld;
		try{				
			tempOld = Send_SetAirQuailtyInfo(MakeAirQualityInfo_For_SmartSwitch());
		}catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
			return -2;
		}catch (Exception e) {
			Log.e(TAG, "[Exception Error] AirQualityInfoUpdate");
			LogUtil.errorLogInfo("",TAG,e);
			return -2;
		}
			
		if(tempOld != null){
			return 0;
		}else{
			return -1;
		}
	}
	
}
