package com.braletor.wallpaddevservice.driver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.braletor.WallPadDataMgr.WallpadAccessData;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadSmartKeyRegData;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.devicectr.WallPadInterface;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kr.co.evnoto.iencryptor.aes128.AES_128;
import kr.co.evnoto.wallpadsupport.Version;
import kr.co.evnoto.wallpadsupport.WpadSound;

/**
 * The polling loop, the command handlers and the protocol helpers all read and write the one
 * mDriver instance, so a change of Driver.Polling.Status made by a command takes effect on the
 * next do_ctr pass.
 */
public class SmartKeyRfDoor_Controller extends DeviceManager {

	/**
	 * Registration progress codes passed to StatusChanged. START and KEY_COMPLETE are ORed with a
	 * key number in the low bits, so a new slot 3 is announced as 0x00 | 0x03 = 0x03 and a saved
	 * key 3 as 0x10 | 0x03 = 0x13; the other codes go out as they stand, END from
	 * Driver.PollingList.SetStatus when a registration state returns to Normal.
	 */
	public static final byte STATUS_REGMODE_START				= (byte)0x00;
	public static final byte STATUS_REGMODE_ER_WIRELESSCOMMFAIL	= (byte)0x30;//0b0011_0000;
	public static final byte STATUS_REGMODE_ER_DBWRITE			= (byte)0x40;//0b0100_0000;
	public static final byte STATUS_REGMODE_KEY_ALREADY			= (byte)0x20;//0b0010_0000;
	public static final byte STATUS_REGMODE_KEY_COMPLETE		= (byte)0x10;//0b0001_0000;
	public static final byte STATUS_REGMODE_FULL				= (byte)0xB0;//0b1011_0000;
	public static final byte STATUS_REGMODE_END					= (byte)0xA0;//0b1010_0000;

	/**
	 * Number and serial of the key most recently matched by CheckSmartKey. They are static and are
	 * only overwritten by the next match, so the door-button path in UpdateVariables logs access
	 * for the last recognised key even when the press arrives on a later poll.
	 */
	private static byte CheckSmartKeyNo;
	private static String CheckSmartKeySn;

	/**
	 * Created in do_boot; carries the door lock, gateway and LED requests made when a key is
	 * recognised or the door camera light is switched.
	 */
	private DriverInterOpAPI driverInterOpAPI;

	public static byte GetCheckSmartKeyNo(){
		return CheckSmartKeyNo;
	}

	public static String GetCheckSmartKeySn(){
		return CheckSmartKeySn;
	}

	private boolean GetDoorStdOpenMode() {
		return mDoorStdOpenMode;
	}

	/**
	 * Arms or disarms the short window in which a door-button press opens the door instead of
	 * raising a door call. Both pending messages are removed first, so arming again restarts the
	 * full window and disarming cancels a timeout still queued; when armed, message 0 makes
	 * mDoorStdOpenModeHandler schedule message 1, which clears mDoorStdOpenMode 5000 ms later.
	 */
	private void SetDoorStdOpenMode(boolean enable) {
		// message 0 : start, message 1 : timeout
		mDoorStdOpenModeHandler.removeMessages(0);
		mDoorStdOpenModeHandler.removeMessages(1);

		if(enable) {
			Log.i(TAG,"[SetDoorStdOpenMode] ON");
			mDoorStdOpenMode = true;
			mDoorStdOpenModeHandler.sendEmptyMessage(0);
		}
		else {
			Log.i(TAG,"[SetDoorStdOpenMode] OFF");
			mDoorStdOpenMode = false;
		}
	}

	/**
	 * Debug output passes only while log_sw is set; the warnings and info messages elsewhere use
	 * Log directly and are not gated.
	 */
	@Override
	public void DeviceLog( String Msg ) {

		if ( log_sw ) {
			Log.d(TAG, Msg);
		}
	}
	
	
	/**
	 * Registers mWallPadNotifyBR for WALLPAD_NOTIFY on the service context. It refuses unless
	 * polling is already Normal, which is why do_ctr calls it only after SetStatus(Normal); it
	 * returns true once the receiver is registered.
	 */
	private boolean Device_BrRegistration() {
		DeviceLog("Device_BrRegistration - Start");
		if ( mDriver == null ) return false;
		if ( mDriver.Polling.Status != Driver.PollingList.STATUS.Normal ) return false;
		
		IntentFilter intentfilter = new IntentFilter();
		String strSend;
		DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
		strSend = "WALLPAD_NOTIFY";
		intentfilter.addAction(strSend);
		
		ServiceMain.svcContext.registerReceiver( mWallPadNotifyBR, intentfilter );
		
		DeviceLog("Device_BrRegistration - OK");
		return true;
	}
	
	
	/**
	 * Threshold for the first device search. The test in do_ctr compares the count before
	 * incrementing it, so passes seeing counts 0 to 3 stay in First and the fifth pass, seeing 4 >
	 * 3, switches to FirstTimeOut.
	 */
	private final int MAX_SEARCH_COUNT = 3;
	@Override
	protected void do_boot() {
		// Built here once and used by every interop request in this class.
		driverInterOpAPI = new DriverInterOpAPI(MainHandler);
	}

	/**
	 * One polling pass, chosen by Driver.Polling.Status: First and FirstTimeOut keep asking for
	 * device info; Normal syncs settings, reads status and handles smart keys; RegisterStartCheck
	 * waits for the device's start signal; Register exchanges registration data; RegisterPause
	 * ends registration after its timeout; any other value replaces mDriver with a fresh Driver,
	 * which starts again in First with zeroed site and dong/ho codes.
	 */
	@Override
	protected void do_ctr() {
		int ret;

		DeviceLog("Polling ");
		
		if ( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
			
			if ( mDriver.Polling.Status == Driver.PollingList.STATUS.First ) {

				// SearchTryCount is compared before it is incremented: starting from 0, passes see
				// 0, 1, 2 and 3 and stay in First, the fifth sees 4, moves to FirstTimeOut and
				// drops this device from deviceInitChecker.
				if ( (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) ) {
					mDriver.Polling.SetStatus( Driver.PollingList.STATUS.FirstTimeOut );
					
					Log.i( TAG, "--------------------------------------------------" );
					Log.i( TAG, "SearchDevice Fail... FirstTimeOut " );
					Log.i( TAG, "--------------------------------------------------" );
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}				
			}
			
			// Device info is still requested in FirstTimeOut, so a unit that answers late still
			// reaches Normal; on success the status is set before Device_BrRegistration, which
			// refuses anything but Normal.
			InfoList data = Send_GetDeviceInfo();
			if ( data != null ) {
				mDriver.Info = data;
				
				Log.i( TAG, "First Smart Cam Information ~~~" );
				Log.i( TAG, mDriver.Info.ToDebugString() );
				
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
				
				ServiceMain.deviceInitChecker.Remove(DeviceName);
				Device_BrRegistration();
			}
		}
		else if ( mDriver.Polling.Status == Driver.PollingList.STATUS.Normal ) {			
			
			// Runs once after reaching Normal, and only when the device reported sensor usage.
			// Each setting is first requested with 0xFF, which the Send_ helpers let past their
			// range checks, so the replies fill Sensor_Value with the device's current values.
			if ( (mDriver.Info.bSensorUsage) && (firstSensor) ) {
				Log.i( TAG, "First Smart Cam Send_SetSensorConfig Sending @@@@@@@" );
				ret = Send_SetSensorConfig( (byte)0xFF, (byte)0xFF );
				if ( ret >= 0 ) {
					Log.i( TAG, "First Smart Cam Get Sensor Config !!!" );
					// The 150 ms pause follows only requests that returned a non-negative result;
					// a failed request moves straight on to the next one.
					Sleep(150);
				}
				
				Log.i( TAG, "First Smart Cam Send_SetDetectRatio Sending @@@@@@@" );
				ret = Send_SetDetectRatio( (byte)0xFF );
				if ( ret >= 0 ) {
					Log.i( TAG, "First Smart Cam Get Ratio !!!" );
					Sleep(150);
				}
				
				Log.i( TAG, "First Smart Cam Send_SetLedMode Sending @@@@@@@" );
				ret = Send_SetLedMode( (byte)0xFF );
				if ( ret >= 0 ) {
					Log.i( TAG, "First Smart Cam Get Led Mode !!!" );
					Sleep(150);
				}
				
				Log.i( TAG, "First Smart Cam Send_SetRSSIMode1 Sending @@@@@@@" );
				ret = Send_SetRSSIMode( (byte)0x1, (byte)0xFF );
				if ( ret >= 0 ) {
					Log.i( TAG, "First Smart Cam Get RSSI mode !!!" );
					Sleep(150);
				}
				
				Log.i( TAG, "First Smart Cam Send_SetCameraMode Sending @@@@@@@" );
				ret = Send_SetCameraMode( (byte)0xFF );
				if ( ret >= 0 ) {
					Log.i( TAG, "First Smart Cam Get Camera Mode !!!" );
					Sleep(150);
				}
				
		   
				StatusList ret_Status;				
				// A timed status read at startup whose flags are then cleared; firstSensor is
				// still true here, so Send_SetStatusClr sets the door button, sensor and error
				// clear bits whatever the reply said.
				ret_Status = Send_GetStatus( mDriver.Polling.RandomKeyBuffer, true );
				if ( ret_Status != null ) {
					Send_SetStatusClr( ret_Status );
				}
				
				// A reported LED mode of 1 or camera mode of 1 is switched to 0; the default -1
				// from SensorValue, left when the query above failed, skips these steps.
				if ( mDriver.Sensor_Value.Sensor_LedMode == (byte)0x01 ) {
					ret = Send_SetLedMode( (byte)0x00 );
					if ( ret >= 0 ) {
						Log.i( TAG, "First Smart Cam - Turn Off LED $$$" );
						Sleep(150);
					}
				}
				
				if ( mDriver.Sensor_Value.Sensor_CameraMode == (byte)0x01 ) {
					ret = Send_SetCameraMode( (byte)0x00 );
					if ( ret >= 0 ) {
						Log.i( TAG, "First Smart Cam Turn Off Camera $$$" );
						Sleep(150);
					}
				}
				
				// Cleared only after the startup clear above, because Send_SetStatusClr checks
				// this flag; from here on a clear covers only the flags a reply actually set.
				firstSensor = false;
				
				Log.d( TAG, "@@@@@@@ First SmartCam Status @@@@@@@" );
				if ( mDriver.Sensor_Value != null ) Log.d( TAG, mDriver.Sensor_Value.ToDebugString() );

			}
			
			
			// Periodic resyncs, each on its own tick: LED and sensor settings every 10 s, RSSI
			// read level every 10 s, camera mode every 10 s. Math.abs makes a clock set backwards
			// also trigger a resync, and ticks starting at 0 make the first Normal pass send at
			// once. Each tick is stored before sending, so a failed request waits for the next
			// interval.
			if ( mDriver.Info.bLEDLightCtrlable ) {
				long currentTime = System.currentTimeMillis();
				if ( Math.abs(currentTime - mDriver.Polling.LedSyncTick) > LED_SYNC_TICK ) {					
					mDriver.Polling.LedSyncTick = currentTime;
					
					ret = Send_SetSensorConfig( (byte)0xFF, (byte)0xFF );
					if ( ret >= 0 ) {
						Sleep(150);
					}
					
					ret = Send_SetLedMode( (byte)0xFF );
					if ( ret >= 0 ) {
						Sleep(150);
					}
				}
			}						
			
			
			if ( mDriver.Info.bRSSICtrlable ) {
				long currentTime = System.currentTimeMillis();
				if ( Math.abs(currentTime - mDriver.Polling.RssiSyncTick) > RSSI_SYNC_TICK ) {					
					mDriver.Polling.RssiSyncTick = currentTime;

					ret = Send_SetRSSIMode( (byte)0x01, (byte)0xFF );
					if ( ret >= 0 ) {
						Sleep(150);
					}
				}
			}
			
			
			if ( mDriver.Info.bCameraCtrlable ) {
				long currentTime = System.currentTimeMillis();
				if ( Math.abs(currentTime - mDriver.Polling.CamSyncTick) > CAM_SYNC_TICK ) {					
					mDriver.Polling.CamSyncTick = currentTime;
					
					
					ret = Send_SetCameraMode( (byte)0xFF );			
					if ( ret >= 0 ) {
						Sleep(150);
					}
				}
			}
			
			
			// A new two-byte random key is drawn before the next status read after a key batch,
			// and also on the first Normal pass because PollingList starts with the flag set. The
			// key goes out with GetStatus and CheckSmartKey requires it back in bytes 0 and 15 of
			// each key payload, which ties payloads to the latest request.
			if ( mDriver.Polling.bRandomKeyGeneration ) {
				mDriver.Polling.bRandomKeyGeneration = false;
				
				SecureRandom secureRan = new SecureRandom();				
				secureRan.nextBytes(mDriver.Polling.RandomKeyBuffer);
				Log.i( TAG, "RandomKey Generation!!!" +
						"   RandomKeyValue 1:" + String.format("0x%02X", mDriver.Polling.RandomKeyBuffer[0]) +
						", 2:" + String.format("0x%02X", mDriver.Polling.RandomKeyBuffer[1]) );
			}
			
			
			
			StatusList ret_Status = null;
			
			// When the device keeps time, every 60 s the status request carries the current date
			// and time; a failed timed request ends this pass without falling back to the plain
			// request below.
			if ( mDriver.Info.bTimeUsage ) {
				long currentTime = System.currentTimeMillis();
				if ( Math.abs(currentTime - mDriver.Polling.TimeSyncTick) > TIME_SYNC_TICK ) {					
					mDriver.Polling.TimeSyncTick = currentTime;
										
					ret_Status = Send_GetStatus( mDriver.Polling.RandomKeyBuffer, true );
					if ( ret_Status == null ) return;
				}
			}
			
			// Otherwise the plain two-byte status request is used; without a status there is
			// nothing to update on this pass.
			if ( ret_Status == null ) {
				
				ret_Status = Send_GetStatus( mDriver.Polling.RandomKeyBuffer, false );
				if ( ret_Status == null ) return;
			}
			
			
			// Status flags are applied before keys are handled, so a door-button press in this
			// reply is judged against the open window armed by earlier key matches, not by keys
			// reported in this same reply.
			UpdateVariables( ret_Status );
						
			
			// Pending keys, at most MAX_SMARTKEY_COUNT after clamping, are fetched, confirmed with
			// the device and then matched against the database; a failure at any step ends the
			// pass, and the regenerated random key makes the next status read start a fresh
			// exchange.
			if ( ret_Status.SmartKeyCount > 0 ) {
				mDriver.Polling.bRandomKeyGeneration = true;
				
				
				KeyDataList ret_KeyData = Send_GetSmartKey( ret_Status.SmartKeyCount );
				if ( ret_KeyData == null ) return;
				Log.i( TAG, ret_KeyData.ToDebugString() );
				
				//SmartKeyVerify
				boolean ret_SmartKeyVerify = Send_SetSmartKeyVerify( ret_KeyData );
				if ( ret_SmartKeyVerify == false ) return;
				Log.i( TAG, "SmartKeyVerify OK!!!" );
				
				UpdateVariables( ret_KeyData );
			}
		}
		else if ( mDriver.Polling.Status == Driver.PollingList.STATUS.RegisterStartCheck ) {			
			int ret_RegisterStart = Send_SetSmartKeyRegisterStart();
			if ( ret_RegisterStart >= 0 ) {
				UpdateVariables( ret_RegisterStart );
			}
		}
		else if ( mDriver.Polling.Status == Driver.PollingList.STATUS.Register ) {
			
			// In normal mode the request carries the site code, the dong/ho code and the slot
			// chosen from the database; in init mode the zero-filled defaults of
			// SetRegisterDataList are sent instead.
			SetRegisterDataList ReqRegisterData = new SetRegisterDataList();
					
			if ( mDriver.RegisterInitMode != true ) {
				ReqRegisterData.setSiteCode(mDriver.SiteCodeBCD);
				ReqRegisterData.setDongHoCode(mDriver.DongHoBCD);
				ReqRegisterData.CardRegNo = mDriver.CardRegNo;
			}
			GetRegisterDataList ret_RegisterData = Send_GetSmartKeyRegister( ReqRegisterData );
			
			if ( ret_RegisterData != null )  {
				UpdateVariables( ret_RegisterData );
			}
		}
		else if ( mDriver.Polling.Status == Driver.PollingList.STATUS.RegisterPause ) {
			
			// Registration waits here after each saved key; if no next command arrives within
			// REGISTERPAUSE_TIMEOUT_TICK (5000 ms) of the tick SetStatus recorded, registration is
			// ended on the device and polling returns to Normal, which also reports
			// STATUS_REGMODE_END.
			long currentTime = System.currentTimeMillis();
			if ( Math.abs(currentTime - mDriver.Polling.RegisterPauseTimeOutTick) > REGISTERPAUSE_TIMEOUT_TICK ) {
				
				Send_SetSmartKeyRegisterEnd();				
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
			}
		}
		else {
			mDriver = new Driver();			
		}		
	}
	

	/**
	 * Answers requests that carry no shared-memory argument; only Refresh is recognised and any
	 * other parsed command returns FAIL;-1. Nothing is answered before device info has been read
	 * once.
	 */
	@Override
	public String NoSinkCtrl(String strArg) {

		DeviceLog("[NoSinkCtrl] Start");
		
		if ( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
			Log.w( TAG, "[NoSinkCtrl] - Not Yet !!!" );
			return "FAIL;-110";
		}
		
		// Parsed with 5 parameter slots; a non-zero ret from the parser is reported as FAIL;-2.
		CtrDevFormat CtrLib = GetCtrDevParamParsing( strArg, 5 );
		if ( CtrLib.ret != 0 ) {
			Log.w( TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + CtrLib.ret + ")" );
			return "FAIL;-2";
		}
		
		
		if ( (CtrLib.CmdStr != null) && (CtrLib.CmdStr.equals("Refresh")) ) {
			DeviceLog("[Refresh] Enter ~~~");
			return RefreshResult();
		}		
		
		return "FAIL;-1";
	}
	
	
	
	/**
	 * Handles control commands from the shared-memory argument. Every branch writes its result
	 * string into arg.retVal as well as returning it: SUCCESS, SUCCESS with values, UNKNOWNCMD or
	 * FAIL with a code; exceptions caught in the sensor, LED, RSSI, ratio and camera branches
	 * become FAIL;-100000.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem arg) {
		DeviceLog("[do_ctrEmm] Start");
		DeviceLog("cmd    : " + arg.cmd);
		DeviceLog("StrArg : " + arg.StrArg);
		
		// Refused until device info has been read once, since the settings and status in mDriver
		// are still defaults until then.
		if ( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
			Log.w( TAG, "[do_ctrEmm] - Not Yet !!!" );
			arg.retVal = "FAIL;-110";
			return "FAIL;-110";
		}
		
		CtrDevFormat CtrLib = GetCtrDevParamParsing( arg.StrArg, 5 );
		if ( CtrLib.ret != 0 ) {
			Log.w( TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + CtrLib.ret + ")" );
			arg.retVal = "FAIL;-2";
			return "FAIL;-2";
		}
		
		
		if ( CtrLib.CmdStr == null ) {			
			arg.retVal = "UNKNOWNCMD";
			return "UNKNOWNCMD";
		}		
		
		
		// Starts a registration session. A session still in Register or RegisterPause is ended on
		// the device first, and only an end result of exactly 1 lets the new start go ahead; any
		// other result gives FAIL;-111.
		if ( CtrLib.CmdStr.equals("SetRegisterModeStart") ) {
			
			if ( (mDriver.Polling.Status == Driver.PollingList.STATUS.Register) || (mDriver.Polling.Status == Driver.PollingList.STATUS.RegisterPause) ) {
				Log.w( TAG, "Old Mode Register - RegisterModeEnd !!!" );
				
				int ret_SmartKeyRegisterEnd = Send_SetSmartKeyRegisterEnd();	
				if ( ret_SmartKeyRegisterEnd != 1 ) {
					arg.retVal = "FAIL;-111";
					return "FAIL;-111";
				}
			}
			
			int ret_RegisterStart = Send_SetSmartKeyRegisterStart();	
			// Both 0 and 1 count as success; -1 means the reply failed parsing and -10 that the
			// device set its error bit.
			if ( ret_RegisterStart >= 0 ) {
				// 환경설정 DB 새로고침
				byte[] SiteCode= getSiteCode_BCD();
				// The site code is reloaded from settings so registration uses the current value;
				// a null read keeps the previous code.
				if(SiteCode != null)
					mDriver.SiteCodeBCD	= SiteCode;
				Log.i( TAG, "SiteCodeBCD : " + ToByteString(mDriver.SiteCodeBCD) );

				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.RegisterStartCheck );
				
				
				// A first parameter of 0 selects normal mode with database slots and code checks;
				// any other value selects init mode.
				if ( CtrLib.param[0] == 0x00 ) {
					mDriver.RegisterInitMode = false;
				}
				else {
					mDriver.RegisterInitMode = true;
				}
				
				
				// Applied after the state change above, so a start result of 1 moves on to
				// Register instead of being overwritten by RegisterStartCheck.
				UpdateVariables( ret_RegisterStart );
				
				arg.retVal = "SUCCESS";
				return "SUCCESS";
			}
			arg.retVal = "FAIL;-111";
			return "FAIL;-111";
		}
		else if ( CtrLib.CmdStr.equals("SetRegisterModeNext") ) {
			if ( mDriver.Polling.Status != Driver.PollingList.STATUS.RegisterPause ) {
				
				if ( mDriver.Polling.Status == Driver.PollingList.STATUS.Register ) {					
					int ret_DBGetId = DB_GetId();					
					if ( ret_DBGetId <= 0 ) {
						Log.w( TAG, "SetRegisterModeNext - DB_GetId  Out Of Range #1 (id:" + ret_DBGetId + ")" );
						
						mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
						arg.retVal = "FAIL;-108";
						return "FAIL;-108";
					}
							
					// The database id becomes the slot carried in the register request and the low
					// bits of the status byte; for example id 2 is announced as 0x00 | 0x02 =
					// 0x02.
					mDriver.CardRegNo = (byte) ret_DBGetId;				
					byte byteStatus = 0;
					byteStatus |= STATUS_REGMODE_START | mDriver.CardRegNo;
					super.StatusChanged( byteStatus );
					
					arg.retVal = "SUCCESS";
					return "SUCCESS";
				}
				
				Log.w( TAG, "[SetRegisterModeNext] Old Mode 'RegisterPause' is Not !!!" );
				arg.retVal = "FAIL;-108";
				return "FAIL;-108";
			}
			
			// From RegisterPause in normal mode a new slot is taken and polling goes back to
			// Register; in init mode the session simply ends, and SetStatus(Normal) reports
			// STATUS_REGMODE_END because the previous state was RegisterPause.
			if ( mDriver.RegisterInitMode != true ) {
				
				int ret_DBGetId = DB_GetId();
				if ( ret_DBGetId <= 0 ) {					
					Log.w( TAG, "SetRegisterModeNext - DB_GetId  Out Of Range #2 (id:" + ret_DBGetId + ")" );
					
					mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
					// An id of -1 is reported as STATUS_REGMODE_FULL; other non-positive ids, such
					// as -1000 from a database exception, only fail the command. Polling has
					// already returned to Normal here, which also reported STATUS_REGMODE_END.
					if ( ret_DBGetId == -1 ) {
						super.StatusChanged(STATUS_REGMODE_FULL);
					}
					
					arg.retVal = "FAIL;-108";
					return "FAIL;-108";
				}
				
				mDriver.CardRegNo = (byte) ret_DBGetId;
				
				byte byteStatus = 0;
				byteStatus |= STATUS_REGMODE_START | mDriver.CardRegNo;
				super.StatusChanged( byteStatus );
				
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Register );
				
				
				arg.retVal = "SUCCESS";
				return "SUCCESS";
			}
			else {
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
				
				arg.retVal = "SUCCESS";
				return "SUCCESS";
			}
		}
		else if ( CtrLib.CmdStr.equals("SetRegisterModeEnd") ) {
			int ret_SetRegisterEnd = -100;
			for ( int i=0; i < 3; i++ ) {
				ret_SetRegisterEnd = Send_SetSmartKeyRegisterEnd();
				if (ret_SetRegisterEnd == 1) {
					break;
				}
			}			
			mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );

			if ( ret_SetRegisterEnd == 1 ) {
				arg.retVal = "SUCCESS";
				return "SUCCESS";
			}
			else {
				arg.retVal = "FAIL;-111";
				return "FAIL;-111";
			}			
		}
		else if ( CtrLib.CmdStr.equals("SetDeleteKey") ) {
			SetRegisterDataList ReqRegisterData = new SetRegisterDataList();
			
			ReqRegisterData.setSiteCode(mDriver.SiteCodeBCD);
			ReqRegisterData.setDongHoCode(mDriver.DongHoBCD);
			byte[] LocalCode = new byte[2];
			if ( CtrLib.param[0] == 0x01 ) {	//all delete
				LocalCode[0] = (byte) 0xFA;
				LocalCode[1] = (byte) 0xFA;
			}
			else if ( CtrLib.param[0] == 0x00 ) {	//index delete
				LocalCode[0] = (byte) 0xF0;
				LocalCode[1] = (byte) 0xF0;
				
				ReqRegisterData.CardRegNo = CtrLib.param[1];
			}
			else {
				Log.w( TAG, "SetDeleteKey - ctrDevFormat.param[1]  Out Of Range #1 (ctrDevFormat.param[1]:" + CtrLib.param[1] + ")" );
				
				arg.retVal = "FAIL;-300";
				return "FAIL;-300";
			}
			ReqRegisterData.setLocalCode( LocalCode );
		
			boolean ret_DeleteKey = Send_DeleteKey( ReqRegisterData );	
			
			if ( ret_DeleteKey == true ) {
				arg.retVal = "SUCCESS";
				return "SUCCESS";
			}
			
			arg.retVal = "FAIL;-111";
			return "FAIL;-111";
		}
		else if ( CtrLib.CmdStr.equals("SetSensorConfig") ) {
			
			byte Sensing = CtrLib.param[0];
			byte DetectTime = CtrLib.param[1];
			Log.i( TAG, "Sensor Api data : " + Sensing + " / " + DetectTime );
			
			try {
				if ( mDriver.Sensor_Value != null ) {
				
					int ret_SetSensorConfig = Send_SetSensorConfig( Sensing, DetectTime );
					if ( ret_SetSensorConfig >= 0 ) {
						Log.d( TAG, mDriver.Sensor_Value.ToDebugString() );
					}
					else {
						// -1 and -2 are out-of-range values, -3 an unanswered or refused request
						arg.retVal = (ret_SetSensorConfig == -3) ? "FAIL;-111" : "FAIL;-300";
						return arg.retVal;
					}
				}
				
				if ( mDriver.Sensor_Value != null ) {
					arg.retVal = "SUCCESS;" + mDriver.Sensor_Value.Sensor_Sensitivity +
												";" + getInt(mDriver.Sensor_Value.Sensor_DetectTime);					
				}
				else {
					arg.retVal = "FAIL;-111";
					return "FAIL;-111";
				}
				
				return arg.retVal;
			}
			catch ( RuntimeException e ) {
				LogUtil.errorLogInfo("", TAG, e);
				arg.retVal = "FAIL;-100000";
				return "FAIL;-100000";
			}
			catch ( Exception e ) {
				LogUtil.errorLogInfo("", TAG, e);
				arg.retVal = "FAIL;-100000";
				return "FAIL;-100000";
			} 
		}
		else if ( CtrLib.CmdStr.equals("SetLEDmode") ) {			
			// LED mode must be 0 to 6 or 0xFF. The helper's results map as: negative (range error
			// or failed exchange) to FAIL;-110, 0 to FAIL;-1000, 1 to SUCCESS, 2 (device echoed a
			// different mode) to FAIL;-300.
			int ret_SetLedMode;

			byte Mode = CtrLib.param[0];
			Log.i( TAG, "LED Api data : " + Mode );
			
			if ( ((Mode >= 0) && (Mode <= 6)) || (Mode == (byte)0xFF) ) {
				try {
					ret_SetLedMode = Send_SetLedMode( Mode );
					
					Log.i( TAG, "[Sink Ctr] Led Control ret 1 : " + ret_SetLedMode );
					if ( ret_SetLedMode < 0 ) {
						Log.i( TAG, "[Sink Ctr] Led Control ret 2 : " + ret_SetLedMode );
						arg.retVal = "FAIL;-110";
						return "FAIL;-110";	
					}
					else if ( ret_SetLedMode == 0 ) {
						arg.retVal = "FAIL;-1000";
						return "FAIL;-1000";
					}
					else if ( ret_SetLedMode == 1 ) {
						Log.d( TAG, mDriver.Sensor_Value.ToDebugString() );
						arg.retVal = "SUCCESS";
						return "SUCCESS";
					}
					else if ( ret_SetLedMode == 2 ) {
						arg.retVal = "FAIL;-300";
						return "FAIL;-300";
					}
					else {
						arg.retVal = "FAIL;-110";
						return "FAIL;-110";	
					}
				}
				catch ( RuntimeException e ) {
					LogUtil.errorLogInfo("", TAG, e);
					arg.retVal = "FAIL;-100000";
					return "FAIL;-100000";
				}
				catch ( Exception e ) {
					LogUtil.errorLogInfo("", TAG, e);
					arg.retVal = "FAIL;-100000";
					return "FAIL;-100000";
				} 
			}
			else {
				arg.retVal = "FAIL;-300";
				return arg.retVal;
			}
		}
		else if ( CtrLib.CmdStr.equals("SetRSSImode") ) {

			// RSSI mode must be 0 to 2 and level -100 to 100 or 0xFF; as a signed byte 0xFF is -1,
			// which already lies inside -100..100. Negative and 2 results give FAIL;-300, 0
			// (device reported failure) FAIL;-1000 and 1 SUCCESS.
			byte mode = CtrLib.param[0];
		    byte level =  CtrLib.param[1];
		    Log.i( TAG, "RSSI Api mode : " + mode );
		    Log.i( TAG, "RSSI Api level : " + level );
				
			if(((mode >= 0 ) && (mode <= 2 ))	&& (((level >= -100) && (level <= 100))	|| (level == (byte)0xFF)))	{
				try {
					int ret_SetRssiMode = Send_SetRSSIMode( mode, level );
					
					if ( ret_SetRssiMode < 0 ) {
						arg.retVal = "FAIL;-300";
						return "FAIL;-300";	
					}
					else if ( ret_SetRssiMode == 0 ) {
						arg.retVal = "FAIL;-1000";
						return "FAIL;-1000";
					}
					else if ( ret_SetRssiMode == 1 ) {
						Log.d( TAG, mDriver.Sensor_Value.ToDebugString() );
						arg.retVal = "SUCCESS";
						return "SUCCESS";
					}
					else if ( ret_SetRssiMode == 2 ) {
						arg.retVal = "FAIL;-300";
						return "FAIL;-300";	
					}
				}
				catch ( RuntimeException e ) {
					LogUtil.errorLogInfo("", TAG, e);
					arg.retVal = "FAIL;-100000";
					return "FAIL;-100000";
				}
				catch ( Exception e ) {
					LogUtil.errorLogInfo("", TAG, e);
					arg.retVal = "FAIL;-100000";
					return "FAIL;-100000";
				} 
			}
			else {
				arg.retVal = "FAIL;-300";
				return arg.retVal;
			}
		}
		else if ( CtrLib.CmdStr.equals("SetStrangerDetectRatio") ) {

			// No range check here; Send_SetDetectRatio refuses values outside 0..100 other than
			// 0xFF with -1, reported as FAIL;-300 just like a failed exchange or a mismatched
			// echo.
			byte Ratio = CtrLib.param[0];
			Log.i( TAG, "Detect Ratio Api data : " + Ratio );
			
			try {
				int ret_SetDetectRatio = Send_SetDetectRatio( Ratio );
				
				if ( ret_SetDetectRatio < 0 ) {				
					arg.retVal = "FAIL;-300";
					return "FAIL;-300";	
				}
				else if ( ret_SetDetectRatio == 0 ) {
					arg.retVal = "FAIL;-1000";
					return "FAIL;-1000";
				}
				else if ( ret_SetDetectRatio == 1 ) {
					Log.d( TAG, mDriver.Sensor_Value.ToDebugString() );
					arg.retVal = "SUCCESS";
					return "SUCCESS";
				}
				else if ( ret_SetDetectRatio == 2 ) {
					arg.retVal = "FAIL;-300";
					return "FAIL;-300";	
				}
				
			}
			catch ( RuntimeException e ) {
				LogUtil.errorLogInfo("", TAG, e);
				arg.retVal = "FAIL;-100000";
				return "FAIL;-100000";
			}
			catch ( Exception e ) {
				LogUtil.errorLogInfo("", TAG, e);
				arg.retVal = "FAIL;-100000";
				return "FAIL;-100000";
			} 
					
		}
		else if ( CtrLib.CmdStr.equals("SetCAMERAmode") ) {
			// Camera mode must be 0 to 3 or 0xFF; results map as in the RSSI branch, with 0
			// meaning the device reported failure.
			byte mode = CtrLib.param[0];
			Log.i( TAG, "Camera Mode Api data : " + mode );
			
			if ( ((mode >= 0 ) && (mode <= 3 ))	|| (mode == (byte)0xFF) ) {
				try {
					int ret_SetCameraMode = Send_SetCameraMode( mode );
			
					if ( ret_SetCameraMode < 0 ) {
						arg.retVal = "FAIL;-300";
						return "FAIL;-300";	
					}
					else if ( ret_SetCameraMode == 0 ) {
						arg.retVal = "FAIL;-1000";
						return "FAIL;-1000";
					}
					else if ( ret_SetCameraMode == 1 ) {					
						Log.d( TAG, mDriver.Sensor_Value.ToDebugString() );
						arg.retVal = "SUCCESS";
						return "SUCCESS";
					}
					else if ( ret_SetCameraMode == 2 ) {
						arg.retVal = "FAIL;-300";
						return "FAIL;-300";	
					}
				}
				catch ( RuntimeException e ) {
					LogUtil.errorLogInfo("", TAG, e);
					arg.retVal = "FAIL;-100000";
					return "FAIL;-100000";
				}
				catch ( Exception e ) {
					LogUtil.errorLogInfo("", TAG, e);
					arg.retVal = "FAIL;-100000";
					return "FAIL;-100000";
				} 
			}
			else {
				arg.retVal = "FAIL;-300";
				return arg.retVal;
			}
		}
		
		// Reached for a command name no branch matches.
		arg.retVal = "UNKNOWNCMD";
		return "UNKNOWNCMD";
	}
		
	
	
	
	/**
	 * Builds the Refresh answer from cached state only, without talking to the device: SUCCESS
	 * followed by fifteen semicolon-separated values, the seven status flags as true or false, the
	 * key count, then the seven sensor settings. With default flags the string begins
	 * SUCCESS;false;false;false;false;false;false;false;0; and any exception leaves the
	 * FAIL;-100000 default.
	 */
	private String RefreshResult() {
		
		String outPutString = "FAIL;-100000";
		
		DeviceLog( "RefreshResult call : ");
		if ( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
			return "FAIL;-110";
		}
			
		try {
			if ( mDriver == null ) {
				return "FAIL;-110";
			}
			if ( mDriver.Status == null ) {
				return "FAIL;-110";
			}
			if ( mDriver.Info == null ) {
				return "FAIL;-110";
			}
			
			String retString = "SUCCESS;";
			retString += mDriver.Status.bDoorBtnStatus + ";";	
			retString += mDriver.Status.bSensorDetect + ";";	
			retString += mDriver.Status.bLedStatus + ";";	
			retString += mDriver.Status.bCameraStatus + ";";	
			retString += mDriver.Status.bLedAuto + ";";	
			retString += mDriver.Status.bCameraAuto + ";";	
			retString += mDriver.Status.bError + ";";	//boolean
			retString += mDriver.Status.SmartKeyCount + ";";	
			retString += mDriver.Sensor_Value.Sensor_Sensitivity + ";";	
			retString += getInt(mDriver.Sensor_Value.Sensor_DetectTime) + ";";	
			retString += mDriver.Sensor_Value.Sensor_LedMode + ";";	
			retString += mDriver.Sensor_Value.Sensor_RSSI_Read + ";";	
			retString += mDriver.Sensor_Value.Sensor_RSSI_Write + ";";	
			retString += mDriver.Sensor_Value.Sensor_DetectRatio + ";";	
			retString += mDriver.Sensor_Value.Sensor_CameraMode;
			outPutString = retString;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch ( Exception e ) {
			Log.e( TAG, "[Exception Error] RefreshResult" );
			LogUtil.errorLogInfo("", TAG, e);
		}
		  
		DeviceLog( " RefreshResult_Sample return : " + outPutString );
		return outPutString; 
	}
	
	
	
	
	/**
	 * Request command bytes passed as Cmd to SendNRead_Variable; the GetSmartKeyRegister code also
	 * carries key deletion, told apart by the marker local codes set in do_ctrEmm.
	 */
	public static class CMDList {
		public static final class Req {
			public static final byte GetDeviceInfo		= (byte)(0x01);
			public static final byte GetStatus			= (byte)(0x11);
		    public static final byte SetStatusClr		= (byte)(0x12);
		    public static final byte GetSmartKey		= (byte)(0x21);
		    public static final byte SetSmartKeyVerify	= (byte)(0x22);
		    public static final byte SetSmartKeyRegisterStart	= (byte)(0x31);
		    public static final byte GetSmartKeyRegister		= (byte)(0x32);
		    public static final byte SetSmartKeyRegisterEnd		= (byte)(0x33);
		    public static final byte SetSensorStatus	= (byte)(0x41);
		    public static final byte SetLedMode			= (byte)(0x42);
		    public static final byte SetRssiMode		= (byte)(0x43);
		    public static final byte SetDetectRatio		= (byte)(0x44);
		    public static final byte SetCameraMode		= (byte)(0x45);
		}
	}	
	
	
	/**
	 * Upper bound on keys per status report and per fetch; Send_GetStatus clamps larger counts to
	 * it and KeyDataList refuses to size beyond it.
	 */
	private final byte MAX_SMARTKEY_COUNT = 5;
	/**
	 * Device address used on every request in this class.
	 */
	private final byte DEVICE_ADDRESS = (byte)(0xA2);
	
	
	/**
	 * Reads the unit's capabilities and firmware data; a null result keeps do_ctr in its search
	 * states. The 9-byte reply holds capability bits in byte 0, an unread byte 1, then vendor,
	 * firmware year, month, day and number, and protocol main and sub versions in bytes 2 to 8.
	 */
	private InfoList Send_GetDeviceInfo() {
		DeviceLog("[Send_GetDeviceInfo] Start");
		
		byte Cmd = CMDList.Req.GetDeviceInfo;
		byte[] ReqData = null;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = GetDeviceInfo_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_GetDeviceInfo] FAIL");
			return null;
		}
		
		AddDoCount( true );
		
		InfoList obj = new InfoList();
		
		// Capability bits decide what Normal polling does: 0x01 enables the startup sensor block,
		// 0x02, 0x04 and 0x08 the LED, RSSI and camera resyncs, 0x20 the timed status reads, while
		// 0x10 is stored but not consulted by polling. For example 0x23 enables the sensor block,
		// LED resync and timed reads.
		if ( (Reply[0] & 0x01) != 0 ) {
			obj.bSensorUsage = true;
		}
		else {
			obj.bSensorUsage = false;
		}
		
		if ( (Reply[0] & 0x02) != 0 ) {
			obj.bLEDLightCtrlable = true;
		}
		else {
			obj.bLEDLightCtrlable = false;
		}
		
		if ( (Reply[0] & 0x04) != 0 ) {
			obj.bRSSICtrlable = true;
		}
		else {
			obj.bRSSICtrlable = false;
		}
		
		if ( (Reply[0] & 0x08) != 0 ) {
			obj.bCameraCtrlable = true;
		}
		else {
			obj.bCameraCtrlable = false;
		}
		
		if ( (Reply[0] & 0x10) != 0 ) {
			obj.bPIRSensorUsage = true;
		}
		else {
			obj.bPIRSensorUsage = false;
		}
		
		if ( (Reply[0] & 0x20) != 0 ) {
			obj.bTimeUsage = true;
		}
		else {
			obj.bTimeUsage = false;
		}
		
		obj.hVendor			= Reply[2];
		obj.hFWVer_Year		= Reply[3];
		obj.hFWVer_Month	= Reply[4];
		obj.hFWVer_Date		= Reply[5];
		obj.hFWVer_No		= Reply[6];
		obj.hProtocolVer_Main = Reply[7];
		obj.hProtocolVer_Sub	= Reply[8];

		DeviceLog("[Send_GetDeviceInfo] END");
		return obj;
	}
	
	
	// returns 0 on success, 1 on failure
	private int GetDeviceInfo_RepParsing( byte[] Reply ) {
	
	    // Only a null reply, a length other than 9 and bad month or day bytes fail the reply; set
	    // top bits in byte 0 are logged only.
	    if ( Reply == null ) {
	    	DeviceLog("[GetDeviceInfo_RepParsing] Reply is null");
	    	return 1;
	    }
	    
	    if ( Reply.length != 9 ) {
	    	Log.w( TAG, "[GetDeviceInfo_RepParsing] Reply.length " + " fail ... " + Reply.length );
	    	return 1;
	    }
		
	    if ( (Reply[0] & (0x40|0x80)) != 0 ) {
	    	Log.w( TAG, "[Send_GetDeviceInfo] D1:Unused Bit Set !!! " + String.format("0x%02X", Reply[2]) );
	    }
	    
	    // Bytes are signed, so values of 0x80 and above read negative and fail the <= 0 test
	    // together with 0; month must be 1..12 and day 1..31.
	    if ( ((Reply[4] > 12) || (Reply[4] <= 0)) ) {
	    	Log.w( TAG, "[GetDeviceInfo_RepParsing] D5 (Build Date - Month) : Out of Range !!! (data:" + Reply[4] + ")" );
	        return 1;
	    }
		    
	    if ( ((Reply[5] > 31) || (Reply[5] <= 0)) ) {
	    	Log.w( TAG, "[GetDeviceInfo_RepParsing] D6 (Build Date - Day) : Out of Range !!! (data:" + Reply[5] + ")" );
	        return 1;
	    }
		    
	    return 0;
	}
	
	
	
	
	
	/**
	 * Reads status flags and the pending key count. The two random-key bytes lead the request in
	 * both forms; with TimeSet the local date and time follow, making 8 bytes instead of 2. A null
	 * or wrong-length key returns null without sending.
	 */
	private StatusList Send_GetStatus( byte[] RandomKey, boolean TimeSet ) {
		DeviceLog("[Send_GetStatus] Start");
		
		byte Cmd = CMDList.Req.GetStatus;
		byte[] ReqData;
		
		if ( RandomKey == null ) {
			Log.w( TAG, "[Send_GetStatus] Param - RandomKey is null !!!" );
			return null;
		}
		
		if ( RandomKey.length != 2 ) {
			Log.w( TAG, "[Send_GetStatus] Param - RandomKey length Not Match !!! (length:" + RandomKey.length + ")" );
			return null;
		}
		
		if ( TimeSet == true ) {
			ReqData = new byte[8];
			Calendar calTime = new GregorianCalendar();
			
			ReqData[0] = RandomKey[0];
			ReqData[1] = RandomKey[1];
			// The year goes out as an offset from 2000 and the month plus 1 because Calendar.MONTH
			// counts from 0, so the fields are year-2000, month 1..12, day, hour 0..23, minute and
			// second.
			ReqData[2] = (byte) (calTime.get( Calendar.YEAR ) - 2000);
			ReqData[3] = (byte) (calTime.get( Calendar.MONTH ) + 1);
			ReqData[4] = (byte) (calTime.get( Calendar.DAY_OF_MONTH ));
			ReqData[5] = (byte) (calTime.get( Calendar.HOUR_OF_DAY ));
			ReqData[6] = (byte) (calTime.get( Calendar.MINUTE ));
			ReqData[7] = (byte) (calTime.get( Calendar.SECOND ));

		}
		else {
			ReqData = new byte[2];
			
			ReqData[0] = RandomKey[0];
			ReqData[1] = RandomKey[1];
		}
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = GetStatus_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_GetStatus] FAIL");
			return null;
		}
		
		AddDoCount( true );
		
		
		StatusList obj = new StatusList();
		
		// Status bits: 0x01 door button, 0x02 sensor detection, 0x04 LED, 0x08 camera, 0x10 LED
		// auto, 0x20 camera auto, 0x80 error; 0x40 is not read.
		if ( (Reply[0] & 0x01) != 0 ) {
			obj.bDoorBtnStatus = true;
		}
		else {
			obj.bDoorBtnStatus = false;
		}
		
		if ( (Reply[0] & 0x02) != 0 ) {
			obj.bSensorDetect = true;
		}
		else {
			obj.bSensorDetect = false;
		}
		
		if ( (Reply[0] & 0x04) != 0 ) {
			obj.bLedStatus = true;
		}
		else {
			obj.bLedStatus = false;
		}
		
		if ( (Reply[0] & 0x08) != 0 ) {
			obj.bCameraStatus = true;
		}
		else {
			obj.bCameraStatus = false;
		}
		
		if ( (Reply[0] & 0x10) != 0 ) {
			obj.bLedAuto = true;
		}
		else {
			obj.bLedAuto = false;
		}
		
		if ( (Reply[0] & 0x20) != 0 ) {
			obj.bCameraAuto = true;
		}
		else {
			obj.bCameraAuto = false;
		}
		
		if ( (Reply[0] & 0x80) != 0 ) {
			obj.bError = true;
		}
		else {
			obj.bError = false;
		}
		
		if ( (Reply[1] >= 0) && (Reply[1] <= MAX_SMARTKEY_COUNT) ) {//byte at [0, 5]
			obj.SmartKeyCount = Reply[1];
		}
		else {
			// On enrollment, sending GetStatus can return data out of range in one situation.
			// keep program safe
			Log.w( TAG, "[GetStatus_RepParsing] Status.SmartKeyCount will be " +
							MAX_SMARTKEY_COUNT + " ");
			// For example a count byte of 9, or 0xF0 read as negative, becomes 5, so the key fetch
			// that follows asks for the maximum number of keys.
			obj.SmartKeyCount = MAX_SMARTKEY_COUNT;
		}
		
		DeviceLog("[Send_GetStatus] END");
		return obj;
	}
	
	// returns 0 on success, 1 on failure
	private int GetStatus_RepParsing( byte[] Reply ) {
		
		// Only a null reply or a length other than 2 fails; an unused bit or an out-of-range count
		// is logged and left to Send_GetStatus to clamp.
		if ( Reply == null ) {
			DeviceLog("[GetStatus_RepParsing] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 2 ) {
			Log.w( TAG, "[GetStatus_RepParsing] Reply.length  fail ... " + Reply.length );
			return 1;
		}
		
		if ( (Reply[0] & 0x40) != 0 ) {
			Log.w( TAG, "[GetStatus_RepParsing] D1 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", Reply[0]) );
		}
		
		if ( (Reply[1] < 0) || (Reply[1] > MAX_SMARTKEY_COUNT) ) {
			Log.w( TAG, "[GetStatus_RepParsing] D2 (KeyCount) : Out Of Range !!! " + String.format("0x%02X", Reply[1]) );
		}
		
		return 0;
	}
	
	
	/**
	 * Asks the device to clear latched flags: 0x01 door button, 0x02 sensor, 0x80 error, each set
	 * when the given status shows it or while firstSensor is still true. Callers ignore the
	 * boolean result, so a failed clear leaves the flags to show again in the next status read.
	 */
	private boolean Send_SetStatusClr(StatusList ClearStatus) {
		DeviceLog("[Send_SetStatusClr] Start");
		
		byte Cmd = CMDList.Req.SetStatusClr;
		byte[] ReqData = new byte[1];
		
		if ( ClearStatus == null ) {
			Log.w( TAG, "[Send_SetStatusClr] Param - ClearStatus is null !!!" );
			return false;
		}
		
		ReqData[0] = 0;
		
		if (( ClearStatus.bDoorBtnStatus ) || (firstSensor == true)) {
			ReqData[0] |= 0x01;
		}
		
		if (( ClearStatus.bSensorDetect ) || (firstSensor == true)) {
			ReqData[0] |= 0x02;
		}
		
		if (( ClearStatus.bError ) || (firstSensor == true)) {
			ReqData[0] |= 0x80;
		}
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetStatusClr_RepParsing( Reply );
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetStatusClr] FAIL");
			return false;
		}
		
		AddDoCount( true );
		
		DeviceLog("[Send_SetStatusClr] END");
		return true;
	}
	
	// returns 0 on success, 1 on failure
	private int SetStatusClr_RepParsing( byte[] Reply ) {
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetStatusClr] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 1 ) {
			Log.w( TAG, "[Send_SetStatusClr] Reply.length  fail ... " + Reply.length );
			return 1;
		}
		
		// Bits 2 to 6 (mask 0x7C) must be clear in the reply; only the three clear bits may come
		// back set.
		if ( (Reply[0] & 0x7C) != 0x00 ) {
			Log.w( TAG, "[Send_SetStatusClr] D1 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", Reply[0]) );
			return 1;
		}
		
		return 0;
	}
	
	
	
	
	/**
	 * Fetches the encrypted 16-byte payloads of the pending keys. The count must be 1 to
	 * MAX_SMARTKEY_COUNT or nothing is sent; the reply is the count byte followed by the payloads
	 * in order.
	 */
	private KeyDataList Send_GetSmartKey( byte ReqKeyCount ) {
		DeviceLog("[Send_GetSmartKey] Start");
		
		byte Cmd = CMDList.Req.GetSmartKey;
		byte[] ReqData = new byte[1];
		
		if ( (ReqKeyCount <= 0) || (ReqKeyCount > MAX_SMARTKEY_COUNT) ) {
			Log.w( TAG, "[Send_GetSmartKey] Param - ClearStatus is null !!!" );
			return null;
		}
		
		ReqData[0] = ReqKeyCount;
		
		//getSmartKey response is variable length
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = GetSmartKey_RepParsing( ReqKeyCount, Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_GetSmartKey] FAIL");
			return null;
		}
	
		AddDoCount( true );
		
		KeyDataList KeyData = new KeyDataList( ReqKeyCount );
		// Key i starts at offset i*16 + 1, so three keys occupy bytes 1..16, 17..32 and 33..48.
		for ( byte i=0; i < ReqKeyCount; i++ ) {
			try {
				KeyData.Encryption[i].Input( Reply, (i*16)+1 );
			}
			catch ( RuntimeException e ) {
				LogUtil.errorLogInfo("", TAG, e);
				return null;
			}
			catch ( Exception e ) {
				Log.e( TAG, "[Send_GetSmartKey] - [Exception Error] " );
				LogUtil.errorLogInfo("", TAG, e);
				return null;
			}
		}
		
		DeviceLog("[Send_GetSmartKey] END");
		return KeyData;
	}
	
	// returns 0 on success, 1 on failure
	private int GetSmartKey_RepParsing( byte ReqKeyCount, byte[] Reply ) {
		
		if ( Reply == null ) {
			DeviceLog("[Send_GetSmartKey] Reply is null");
			return 1;
		}
		
		// The top bit of the count byte is masked off in the caller's array before use, and the
		// expected length is count*16 + 1, so 2 keys need 33 bytes and 5 need 81; the count must
		// also equal the one requested.
		Reply[0] &= 0x7F;
		int CalcLen = (byte)(Reply[0] * 16) + 1;
		if ( Reply.length != CalcLen ) {
			Log.w( TAG, "[Send_GetSmartKey] Reply.length  fail ... (length:" + Reply.length + ", CalcLen:" + CalcLen + ")" );
			return 1;
		}
		
		if ( Reply[0] != ReqKeyCount ) {
			Log.w( TAG, "[Send_GetSmartKey] D1 : Req/Rep SmartKeyCount Not Match!!!  ReqSmartKeyCount:" + ReqKeyCount + "   RepSmartKeyCount:" + Reply[0] );
			return 1;
		}
		
		return 0;
	}
	
	
	
	
	/**
	 * Sends the fetched payloads back to the device in the same count-plus-payload layout and
	 * reads a verdict per key; false means the reply failed parsing or one of the first Reply[0]
	 * keys got code 0 or 2.
	 */
	private boolean Send_SetSmartKeyVerify( KeyDataList ReqKeyData ) {
		DeviceLog("[Send_SetSmartKeyVerify] Start");
		
		byte Cmd = CMDList.Req.SetSmartKeyVerify;
		byte[] ReqData;
		
		if ( ReqKeyData == null ) {
			Log.w( TAG, "[Send_SetSmartKeyVerify] Param - ReqKeyData is null !!!" );
			return false;
		}
		
		ReqData = ReqKeyData.getByteArray();
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetSmartKeyVerify_RepParsing( ReqKeyData, Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetSmartKeyVerify] FAIL");
			return false;
		}
		
		AddDoCount( true );
		
		// Unpacks 2-bit codes: keys 0 to 3 from Reply[1] at bit offsets 0, 2, 4 and 6, key 4 from
		// the low bits of Reply[2]. For example Reply[1] = 0x1D gives codes 1, 3, 1, 0, so a
		// three-key batch passes and a four-key batch fails on its fourth key.
		byte[] VerifyRep = {0,0,0,0,0};
		for ( byte i=0; i < MAX_SMARTKEY_COUNT; i++ ) {
			if ( i < 4 ) {
				VerifyRep[i] = (byte) ((byte)(Reply[1] >> (byte)(i*2)) & (byte)(0x03));
			}
			else {
				VerifyRep[i] = (byte) ((byte)(Reply[2] >> (byte)(0)) & (byte)(0x03));
			}
		}
		
		byte Verify;
		// Codes 1 and 3 pass; 0 or 2 fails the whole batch, so one rejected key keeps every key in
		// it from reaching the database check.
		for ( byte i=0; i <  Reply[0]; i++ ) {
			Verify = VerifyRep[i];
			if ( Verify == 0 ) {
				Log.w( TAG, "Send_SetSmartKeyVerify" +
						" - CheckVerify Error0" +
						"( Index:" + i + ", data:" + String.format("0x%02X", VerifyRep[i]) + ")" );
				return false;
			}
			else if ( Verify == 2 ) {
				Log.w( TAG, "Send_SetSmartKeyVerify" +
						" - CheckVerify Error2" +
						"( Index:" + i + ", data:" + String.format("0x%02X", VerifyRep[i]) + ")" );
				return false;
			}
		}
		
		DeviceLog("[Send_SetSmartKeyVerify] END");
		return true;
	}
	
	// returns 0 on success, 1 on failure
	private int SetSmartKeyVerify_RepParsing( KeyDataList ReqData, byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetSmartKeyVerify] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 3 ) {
			Log.w( TAG, "[Send_SetSmartKeyVerify] Reply.length  fail ... (length:" + Reply.length + ")" );
			return 1;
		}
		
		// The reply must be exactly 3 bytes: the key count, equal to the count sent, and the two
		// code bytes.
		if ( Reply[0] != ReqData.Count ) {
			Log.w( TAG, "[Send_SetSmartKeyVerify] D1 : Req/Rep SmartKeyCount Not Match!!!  ReqSmartKeyCount:" + ReqData.Count + "   RepSmartKeyCount:" + Reply[0] );
			return 1;
		}
		
		return RepParsingResult;
	}
	
	
	
	
	/**
	 * Asks the device to enter registration. Returns -1 for a reply that failed parsing, -10 when
	 * error bit 0x80 is set, 1 when bit 0x01 is set and 0 otherwise; callers treat 0 and 1 as
	 * success and only 1 advances to Register.
	 */
	private int Send_SetSmartKeyRegisterStart() {
		DeviceLog("[Send_SetSmartKeyRegisterStart] Start");
		
		byte Cmd = CMDList.Req.SetSmartKeyRegisterStart;
		byte[] ReqData = null;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetSmartKeyRegisterStart_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetSmartKeyRegisterStart] FAIL");
			return -1;
		}
		
		AddDoCount( true );
		
		int ret;
		if ( (Reply[0] & 0x80) != 0x00 ) {
			Log.w( TAG, "[Send_SetSmartKeyRegisterStart] D1 : Error Bit Set !!!" );
			ret = -10;
		}
		else if ( (Reply[0] & 0x01) != 0x00 ) {
			ret = 1;
			DeviceLog("[Send_SetSmartKeyRegisterStart] END");
		}
		else {
			ret = 0;
			DeviceLog("[Send_SetSmartKeyRegisterStart] END");
		}
		
		return ret;
	}
	
	// returns 0 on success, 1 on failure
	private int SetSmartKeyRegisterStart_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetSmartKeyRegisterStart] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 1 ) {
			Log.w( TAG, "[Send_SetSmartKeyRegisterStart] Reply.length  fail ... (length:" + Reply.length + ")" );
			return 1;
		}
		
		// Only bits 0x01 and 0x80 may be set; mask 0x7E covers the six bits between them.
		if ( (Reply[0] & 0x7E) != 0x00 ) {
			Log.w( TAG, "[Send_SetSmartKeyRegisterStart] D1 : Unused BIT SET " +
						" (data:" + String.format("0x%02X", Reply[0]) + ")" );
			return 1;
		}
		
		return RepParsingResult;
	}
	
	
	
	
	/**
	 * Exchanges registration data: the 9-byte request from SetRegisterDataList, and a reply whose
	 * first byte carries a key-present bit 0x01, an exit bit 0x02 and a 2-bit result in bits 2 and
	 * 3, followed by a 16-byte payload when 0x01 is set.
	 */
	private GetRegisterDataList Send_GetSmartKeyRegister( SetRegisterDataList RegisterData ) {
		DeviceLog("[Send_GetSmartKeyRegister] Start");
		
		byte Cmd = CMDList.Req.GetSmartKeyRegister;
		byte[] ReqData;
		
		if ( RegisterData == null ) {
			Log.w( TAG, "[Send_GetSmartKeyRegister] Param - RegisterData is null !!!" );
			return null;
		}
		
		ReqData = RegisterData.getByteArray();
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		
		int RepParsingResult = GetSmartKeyRegister_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_GetSmartKeyRegister] FAIL");
			return null;
		}
		
		AddDoCount( true );
		
		GetRegisterDataList RetObj = new GetRegisterDataList();
		
		if ( (Reply[0] & 0x01) != 0 ) {
			RetObj.Encryption = new EncryptionList();
			RetObj.Encryption.Input( Reply, 1 );				
		}
		
		if ( (Reply[0] & 0x02) != 0 ) {
			RetObj.Exit = true;
		}
		
		// For example 0x05 gives key present and result (0x05 >> 2) & 0x03 = 1, which
		// UpdateVariables reports as STATUS_REGMODE_KEY_ALREADY without saving; 0x01 gives result
		// 0 and a key to save.
		RetObj.RegResult = (byte)((Reply[0] >> 2) & 0x03);
		
		DeviceLog("[Send_GetSmartKeyRegister] END");
		return RetObj;
	}
	
	// returns 0 on success, 1 on failure
	private int GetSmartKeyRegister_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_GetSmartKeyRegister] Reply is null");
			return 1;
		}
		
		if ( Reply.length < 1 ) {
			Log.w( TAG, "[Send_GetSmartKeyRegister] Reply.length  fail #1... (length:" + Reply.length + ")" );
			return 1;
		}
		
		// The upper nibble must be clear, a key-present reply must be exactly 17 bytes, and result
		// 3 is refused, leaving 0, 1 and 2.
		if ( (Reply[0] & 0xF0) != 0x00 ) {
			Log.w( TAG, "[Send_GetSmartKeyRegister] D1 : Unused BIT SET " +
						" (data:" + String.format("0x%02X", Reply[0]) + ")" );
			return 1;
		}
			
		if ( ((byte)(Reply[0]) & 0x01) != 0x00 ) {
			if ( Reply.length != 17 ) {
				Log.w( TAG, "[Send_GetSmartKeyRegister] Reply.length  fail #2... (length:" + Reply.length + ")" );
				return 1;
			}
		}
		
		
		byte RegResult = (byte)((Reply[0] >> 2) & 0x03);
		if ( (RegResult != 0) &&
			 (RegResult != 1) &&
			 (RegResult != 2) ) {
			Log.w( TAG, "[Send_GetSmartKeyRegister] RegResult " +
					" Out Of Range !!!" +
					"(RegResult:" + String.format("0x%02X", RegResult) + ")" );
			return 1;
		}
		
		return RepParsingResult;
	}
	
	// returns 0 on success, 1 on failure
	private int SetSmartKeyRegisterEnd_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		// Same rules as the register-start reply: exactly one byte, with only bits 0x01 and 0x80
		// allowed.
		if ( Reply == null ) {
			DeviceLog("[Send_SetSmartKeyRegisterEnd] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 1 ) {
			Log.w( TAG, "[Send_SetSmartKeyRegisterEnd] Reply.length  fail ... (length:" + Reply.length + ")" );
			return 1;
		}
		
		if ( (Reply[0] & 0x7E) != 0x00 ) {
			Log.w( TAG, "[Send_SetSmartKeyRegisterEnd] D1 : Unused BIT SET " +
						" (data:" + String.format("0x%02X", Reply[0]) + ")" );
			return 1;
		}
		
		return RepParsingResult;
	}
	
	/**
	 * Ends registration on the device with the same result codes as Send_SetSmartKeyRegisterStart:
	 * -1, -10, 1 or 0. Only 1 counts as success in do_ctrEmm, while the pause timeout in do_ctr
	 * ignores the result.
	 */
	private int Send_SetSmartKeyRegisterEnd() {
		DeviceLog("[Send_SetSmartKeyRegisterEnd] Start");
		
		byte Cmd = CMDList.Req.SetSmartKeyRegisterEnd;
		byte[] ReqData = null;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetSmartKeyRegisterEnd_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetSmartKeyRegisterEnd] FAIL");
			return -1;
		}
		
		AddDoCount( true );
		
		int ret;
		if ( (Reply[0] & 0x80) != 0x00 ) {
			Log.w( TAG, "[Send_SetSmartKeyRegisterEnd] D1 : Error Bit Set !!!" );
			ret = -10;
		}
		else if ( (Reply[0] & 0x01) != 0x00 ) {
			ret = 1;
			DeviceLog("[Send_SetSmartKeyRegisterEnd] END");
		}
		else {
			ret = 0;
			DeviceLog("[Send_SetSmartKeyRegisterEnd] END");
		}
		
		return ret;
	}
	
	
	
	
	
	/**
	 * Sets sensitivity (1..5) and detect time (1..250), with 0xFF accepted in either; returns -1
	 * or -2 for range errors without sending, -3 for a failed exchange and 0 otherwise. Echoed
	 * in-range values are stored in Sensor_Value, an echoed 0xFF leaves the stored value, anything
	 * else is logged, and then the database copies are brought in line.
	 */
	private int Send_SetSensorConfig( byte Sensing, byte DetectTime ) {
		DeviceLog("[Send_SetSensorConfig] Start");
		
		byte Cmd = CMDList.Req.SetSensorStatus;
		byte[] ReqData = new byte[2];
		
		if ( ((Sensing < 1) || (Sensing > 5)) && (Sensing != (byte)0xFF) ) {
			Log.e( TAG, "[SetSensorConfig] - Sensing Range ERROR : " + Sensing );
			return -1;
		}
		
		if ( ((getInt(DetectTime) < 1) || (getInt(DetectTime) > 250)) && (DetectTime != (byte)0xFF) ) {
			Log.e( TAG, "[SetSensorConfig] - Time Range ERROR :" + DetectTime );
			return -2;
		}
		
		ReqData[0] = Sensing;
		ReqData[1] = DetectTime;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetSensorConfig_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetSensorConfig] FAIL");
			return -3;
		}
		
		AddDoCount( true );
		
		// Bytes are signed, so an echoed byte of 0x80 or above is never taken as a sensitivity;
		// only 1..5 updates the stored value.
		if ( (Reply[0] >= 1) && (Reply[0] <= 5) ) {
			mDriver.Sensor_Value.Sensor_Sensitivity = Reply[0];
		}
		else if ( Reply[0] == (byte)0xFF ) {
			
		}
		else {
			Log.w( TAG, "[Send_SetSensorConfig] D1 : Range Error " +
					" (data:" + String.format("0x%02X", Reply[0]) + ")" );	
		}
		
		
		
		if ( (getInt(Reply[1]) >= 1) && (getInt(Reply[1]) <= 250) ) {
			mDriver.Sensor_Value.Sensor_DetectTime = Reply[1];
		}
		else if ( Reply[1] == (byte)0xFF ) {
			
		}
		else {
			Log.w( TAG, "[Send_SetSensorConfig] D2 : Range Error " +
					" (data:" + String.format("0x%02X", Reply[1]) + ")" );	
		}
	    
	    CompareStatus_Sensivity_DetectTime();
		
		
		DeviceLog("[Send_SetSensorConfig] END");
		return 0;
	}
	
	// returns 0 on success, 1 on failure
	private int SetSensorConfig_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetSensorConfig] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 2 ) {
			DeviceLog("[Send_SetSensorConfig] Reply.length  fail ... (length:" + Reply.length + ")");
			return 1;
		}
		
		return RepParsingResult;
	}
	
	/**
	 * Copies the cached sensitivity and detect time into the status database when they differ from
	 * what is stored there. Each value is skipped while still 0, the SensorValue default, so an
	 * unread setting does not overwrite the database; each if without braces guards the whole try
	 * block after it.
	 */
	private void CompareStatus_Sensivity_DetectTime() {
		
		if ( mDriver.Sensor_Value == null ) return;
		
		
		if ( mDriver.Sensor_Value.Sensor_Sensitivity > 0 )
		try {
			WallpadStatusData AppWallpaddbmgr = new WallpadStatusData(ServiceMain.svcContext);
			int sensibility = AppWallpaddbmgr.GetSmartDoorCamSensorSensitivity();
			if (sensibility != mDriver.Sensor_Value.Sensor_Sensitivity){
				AppWallpaddbmgr.SetSmartDoorSensorSensitivity(mDriver.Sensor_Value.Sensor_Sensitivity);
			}
			
			AppWallpaddbmgr.closeDB();
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch ( Exception e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		if ( getInt(mDriver.Sensor_Value.Sensor_DetectTime) > 0 )
		try {
			WallpadStatusData AppWallpaddbmgr = new WallpadStatusData(ServiceMain.svcContext);
			int duration = AppWallpaddbmgr.GetSmartDoorCamSensorDuration();
			if (duration != getInt(mDriver.Sensor_Value.Sensor_DetectTime)){
				AppWallpaddbmgr.SetSmartDoorSensorDuration(getInt(mDriver.Sensor_Value.Sensor_DetectTime));
			}
			
			AppWallpaddbmgr.closeDB();
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch ( Exception e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
	}
	
	
	
	
	/**
	 * Sets the LED mode, or reads it with 0xFF. Returns -1 for a mode outside 0..6 and 0xFF, -100
	 * for a failed exchange, 2 when the echoed mode in Reply[1] differs from a specific request,
	 * and 1 otherwise after storing the echo and calling StatusChanged(); Reply[0] is not
	 * examined.
	 */
	private int Send_SetLedMode( byte Mode ) {

		DeviceLog("[Send_SetLedMode] Start");
		
		byte Cmd = CMDList.Req.SetLedMode;
		byte[] ReqData = new byte[1];
		
		if ( ((Mode >= 0) && (Mode <= 6)) || (Mode == (byte)0xFF) ) {
			ReqData[0] = Mode;
		}
		else {
			Log.w( TAG, "[Send_SetLedMode] mode range error" );
			return -1;
		}
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetLedMode_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			DeviceLog("[Send_SetLedMode] FAIL");
			AddDoCount( false );
			return -100;
		}
		
		AddDoCount( true );
		
		
		int ret = 0;
		if ( (Reply[1] != Mode) && (Mode != (byte)0xFF) ) {
			ret = 2;
			DeviceLog("[Send_SetLedMode] END");
		}
		else {
			mDriver.Sensor_Value.Sensor_LedMode = Reply[1];
			StatusChanged();
			
			ret = 1;
			DeviceLog("[Send_SetLedMode] END");
		}
		
		return ret;
	}
	
	
	// returns 0 on success, 1 on failure
	private int SetLedMode_RepParsing( byte[] Reply ) {
			
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetLedMode] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 2 ) {
			DeviceLog("[Send_SetLedMode] Reply.length  fail ... (length:" + Reply.length + ")");
			return 1;
		}
		
		return RepParsingResult;
	}
	
	
	/**
	 * Sets or reads an RSSI level: mode 1 targets the read level and mode 2 the write level, and
	 * only those two modes store the echoed value, while mode 0 is accepted but stores nothing.
	 * Returns -1 or -2 for range errors, -100 for a failed exchange, 0 when Reply[0] is not 1, 2
	 * for a level mismatch and 1 on success.
	 */
	private int Send_SetRSSIMode( byte Mode, byte Level ) {

		DeviceLog("[Send_SetRSSIMode] Start");
		
		byte Cmd = CMDList.Req.SetRssiMode;
		byte[] ReqData = new byte[2];
		
		if ( (Mode < 0) || (Mode > 2) ) {
			Log.w( TAG, "[Send_SetRSSIMode] mode range error" );
			return -1;
		}		
		
		if ( ((Level >= -100) && (Level <= 100)) || (Level == (byte)0xFF) ) {
			
		}
		else if ( Mode == (byte)0xFF ) {
			DeviceLog("[Send_SetRSSIMode] 0xFF : Get Value");
		}
		else {
			DeviceLog("[Send_SetRSSIMode] level range error");
			return -2;
		}
		
		ReqData[0] = Mode;
		ReqData[1] = Level;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetRSSIMode_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetRSSIMode] FAIL");
			return -100;
		}
		
		AddDoCount( true );
		
		int ret = 0;
		// Reply[0] carries the device's own success flag; only 1 leads on to comparing the level
		// echoed in Reply[1].
		if ( Reply[0] == 0 ) {
			Log.w( TAG, "[Send_SetRSSIMode] Device Act Fail !!!" );
			ret = 0;
		}
		else if ( Reply[0] == 1 ) {
			
			if ( (Reply[1] != Level) && (Level != (byte)0xFF) ) {
				ret = 2;
				DeviceLog("[Send_SetRSSIMode] END");
			}
			else {
				if ( Mode == (byte)0x01 ) {
					mDriver.Sensor_Value.Sensor_RSSI_Read = Reply[1];
				}				
				else if ( Mode == (byte)0x02 ) {
					mDriver.Sensor_Value.Sensor_RSSI_Write = Reply[1];
				}
				StatusChanged();
				
				ret = 1;
				DeviceLog("[Send_SetRSSIMode] END");
			}
		}
		
		return ret;
	}
	
	// returns 0 on success, 1 on failure
	private int SetRSSIMode_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetRSSIMode] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 2 ) {
			DeviceLog("[Send_SetRSSIMode] Reply.length  fail ... (length:" + Reply.length + ")");
			return 1;
		}
		
		return RepParsingResult;
	}
	
	
	/**
	 * Sets the detect ratio, 0..100, or reads it with 0xFF; 0xFF is -1 as a signed byte, hence its
	 * test inside the out-of-range branch. Results follow Send_SetRSSIMode: -1, -100, 0, 2 or 1,
	 * with the echo stored on 1.
	 */
	private int Send_SetDetectRatio( byte Level ) {
		
		DeviceLog("[Send_SetDetectRatio] Start");
		
		byte Cmd = CMDList.Req.SetDetectRatio;
		byte[] ReqData = new byte[1];
		
		if ( (Level < 0) || (Level > 100) ) {
			

			if ( Level == (byte)0xFF ) {
				
			}
			else {
				Log.w( TAG, "[Send_SetDetectRatio] level range error" );
				return -1;
			}
		}
		
		ReqData[0] = Level;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetDetectRatio_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetDetectRatio] FAIL");
			return -100;
		}
		
		AddDoCount( true );
		
		int ret = 0;
		if ( Reply[0] == 0 ) {
			Log.w( TAG, "[Send_SetDetectRatio] Device Act Fail !!!" );
			ret = 0;
		}
		else if ( Reply[0] == 1 ) {
			
			if ( (Reply[1] != Level) && (Level != (byte)0xFF) ) {
				ret = 2;
				DeviceLog("[Send_SetDetectRatio] END");
			}
			else {
				mDriver.Sensor_Value.Sensor_DetectRatio = Reply[1];
				StatusChanged();
				
				ret = 1;
				DeviceLog("[Send_SetDetectRatio] END");
			}
		}
		
		return ret;
	}	
	
	// returns 0 on success, 1 on failure
	private int SetDetectRatio_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetDetectRatio] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 2 ) {
			DeviceLog("[Send_SetDetectRatio] Reply.length  fail ... (length:" + Reply.length + ")");
			return 1;
		}
		
		return RepParsingResult;
	}
	
	
	
	/**
	 * Sets the camera mode, 0..3, or reads it with 0xFF, with the same result codes as
	 * Send_SetDetectRatio; on success the echoed mode is stored and StatusChanged() is called.
	 */
	private int Send_SetCameraMode( byte Mode ) {
		
		DeviceLog("[Send_SetCameraMode] Start");
		
		byte Cmd = CMDList.Req.SetCameraMode;
		byte[] ReqData = new byte[1];
		
		if ( (Mode < 0) || (Mode > 3) ) {
			

			if ( Mode == (byte)0xFF ) {
				
			}
			else {
				Log.w( TAG, "[Send_SetCameraMode] mode range error" );
				return -1;
			}
		}
		
		ReqData[0] = Mode;
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		int RepParsingResult = SetCameraMode_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_SetCameraMode] FAIL");
			return -100;
		}
		
		AddDoCount( true );
		
		int ret = 0;
		if ( Reply[0] == 0 ) {
			Log.w( TAG, "[Send_SetCameraMode] Device Act Fail !!!" );
			ret = 0;
		}
		else if ( Reply[0] == 1 ) {
			
			if ( (Reply[1] != Mode) && (Mode != (byte)0xFF) ) {
				ret = 2;
				DeviceLog("[Send_SetCameraMode] END");
			}
			else {
				mDriver.Sensor_Value.Sensor_CameraMode = Reply[1];
				StatusChanged();
				
				ret = 1;
				DeviceLog("[Send_SetCameraMode] END");
			}
		}
		
		return ret;
	}
	
	// returns 0 on success, 1 on failure
	private int SetCameraMode_RepParsing( byte[] Reply ) {
		
		int RepParsingResult = 0;		
		
		if ( Reply == null ) {
			DeviceLog("[Send_SetCameraMode] Reply is null");
			return 1;
		}
		
		if ( Reply.length != 2 ) {
			DeviceLog("[Send_SetCameraMode] Reply.length  fail ... (length:" + Reply.length + ")");
			return 1;
		}
		
		return RepParsingResult;
	}
	
	
	
	/**
	 * Sends a delete request under the GetSmartKeyRegister command code with the marker local code
	 * set by do_ctrEmm; the reply is checked like a registration reply, and only a result of 0
	 * counts as a successful delete.
	 */
	private boolean Send_DeleteKey( SetRegisterDataList RegisterData ) {
		DeviceLog("[Send_DeleteKey] Start");
		
		byte Cmd = CMDList.Req.GetSmartKeyRegister;
		byte[] ReqData;
		
		if ( RegisterData == null ) {
			Log.w( TAG, "[Send_DeleteKey] Param - RegisterData is null !!!" );
			return false;
		}
		
		ReqData = RegisterData.getByteArray();
		
		byte[] Reply = SendNRead_Variable( DEVICE_ADDRESS, Cmd, ReqData );
		
		int RegResult=0;
		int RepParsingResult = DeleteKey_RepParsing( Reply );
		
		if ( RepParsingResult != 0 ) {
			AddDoCount( false );
			DeviceLog("[Send_DeleteKey] FAIL");
			return false;
		}
		
		AddDoCount( true );
		
		
		RegResult = (byte)((Reply[0] >> 2) & 0x03);
		if ( RegResult != 0 ) {
			Log.i( TAG, "[Send_DeleteKey] Delete Fail" +
					" -> RegResult:" + String.format("0x%02X", RegResult) + ")" );
			DeviceLog("[Send_DeleteKey] END");
			return false;
		}
		else {
			Log.i( TAG, "[Send_DeleteKey] Delete success" );
			DeviceLog("[Send_DeleteKey] END");
			return true;
		}
		
	}
	
	// returns 0 on success, 1 on failure
	private int DeleteKey_RepParsing( byte[] Reply ) {
		
		// Same checks as GetSmartKeyRegister_RepParsing: upper nibble clear, 17 bytes when 0x01 is
		// set, result 0 to 2.
		if ( Reply == null ) {
			DeviceLog("[Send_DeleteKey] Reply is null");
			return 1;
		}
		
		if ( Reply.length < 1 ) {
			Log.w( TAG, "[Send_DeleteKey] Reply.length  fail #1... (length:" + Reply.length + ")" );
			return 1;
		}
		
		if ( (Reply[0] & 0xF0) != 0x00 ) {
			Log.w( TAG, "[Send_DeleteKey] D1 : Unused BIT SET " +
						" (data:" + String.format("0x%02X", Reply[0]) + ")" );
			return 1;
		}
			
		if ( (Reply[0] & 0x01) != 0x00 ) {
			if ( Reply.length != 17 ) {
				Log.w( TAG, "[Send_DeleteKey] Reply.length  fail #2... (length:" + Reply.length + ")" );
				return 1;
			}
		}
		
		byte RegResult = (byte)((Reply[0] >> 2) & 0x03);
		if ( (RegResult != 0) &&
			 (RegResult != 1) &&
			 (RegResult != 2) ) {
			Log.w( TAG, "[Send_DeleteKey] RegResult " +
					" Out Of Range !!!" +
					"(RegResult:" + String.format("0x%02X", RegResult) + ")" );
			return 1;
		}
		
		return 0;
	}
	
	
	
	
	
	
	/**
	 * Applies a status reply by comparing each flag with the cached StatusList, acting on changes
	 * and then storing the new value. A rising door-button flag opens the door when a recognised
	 * key armed the open window, or else raises a door call; returns true when a clear request was
	 * sent.
	 */
	private boolean UpdateVariables( StatusList arg ) {  

		DeviceLog("[UpdateVariables] (Status) Start");
		
		boolean ret = false;
		
		if ( arg == null ) return false;
		
		boolean StrangeDetection = false;
		if ( mDriver.Status.bDoorBtnStatus != arg.bDoorBtnStatus ) {

			if ( (mDriver.Status.bDoorBtnStatus == false) && (arg.bDoorBtnStatus == true) ) {
				
				// The window is disarmed first, so one key match opens the door at most once.
				if(GetDoorStdOpenMode()) {
					int ret_daoorOpen = -1;
					SetDoorStdOpenMode(false);
					Log.i(TAG,"*****************************");
					Log.i(TAG,"*   DLOCK_STANDBYOPEN(RF)   *");
					Log.i(TAG,"*****************************");

					// With a gateway the door opens through the interop API, using
					// FPdLock_SetDoorOpen when the loaded door lock info's second entry is 0x21
					// and IGW_SetWddrCont otherwise; without one the local interface opens it and
					// the result is taken as 1.
					if(Version.getGatewayUsage()) {
						if(0x21 == ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1]) {
							ret_daoorOpen = driverInterOpAPI.FPdLock_SetDoorOpen();
							Log.i(TAG,"[UpdateVariables] FPdLock_SetDoorOpen - ret : "+ret_daoorOpen);
						}
						else {
							ret_daoorOpen = driverInterOpAPI.IGW_SetWddrCont(true);
							Log.i(TAG,"[UpdateVariables] IGW_SetWddrCont - ret : "+ret_daoorOpen);
						}

						WallPadInterface appwpi = new WallPadInterface();
						TurnOnDcamPower(appwpi);
					}
					else {
						WallPadInterface appwpi = new WallPadInterface();
						appwpi.DoorLockControl(true);

						//turn on dcam light
						TurnOnDcamPower(appwpi);
						ret_daoorOpen = 1;
					}

					// A non-negative open result records a SMART_KEY access under the last matched
					// serial and updates the last-use date of the last matched key number.
					if(ret_daoorOpen >= 0) {
						WallpadAccessData AppWallpaddbmgr = new WallpadAccessData(ServiceMain.svcContext);
						int res = AppWallpaddbmgr.Insert("SMART_KEY", GetCheckSmartKeySn());
						AppWallpaddbmgr.closeDB();

						Log.d(TAG,"WpadAccessData.Insert(SMART_KEY) - ret:"+res);

						WallpadSmartKeyRegData AppWallpaddbmgr1 = new WallpadSmartKeyRegData(ServiceMain.svcContext);
						byte TempKeyNo = GetCheckSmartKeyNo();
						Log.d(TAG,"WpadAccessData.UpdateLastUseDate("+TempKeyNo+") - ret:"+AppWallpaddbmgr1.UpdateLastUseDate(TempKeyNo));
						AppWallpaddbmgr1.closeDB();
					}
				}
				else
				{
					// CallAppEnable is false while the light timer of TurnOnDcamPower runs, so a
					// press during that time raises no door call.
					if(CallAppEnable) {
						Log.i(TAG,"============================================");
						Log.i(TAG,"                 DOOR CALL");
						Log.i(TAG,"============================================");
						setSendEventBR(224);
					}
					else {
						Log.w(TAG,"CallAppEnable FALSE -> DoorLock Opening, Wait until Turn off the Dcam Light");
					}
				}
			}
			
			
			mDriver.Status.bDoorBtnStatus = arg.bDoorBtnStatus;
		}		
		
		// Sensor changes are broadcast as WALLPAD_NOTIFY in both directions, KIND 1600 rising and
		// 1603 falling, but only a rising edge sets StrangeDetection for the clear below.
		if ( mDriver.Status.bSensorDetect != arg.bSensorDetect ) {
			Log.i( TAG, "[UpdateVariables] - Wpad sensor data : " + mDriver.Status.bSensorDetect );
			Log.i( TAG, "[UpdateVariables] - new receive sensor data : " + arg.bSensorDetect );
			if ( (mDriver.Status.bSensorDetect == false) && (arg.bSensorDetect == true) ) {
				Log.i( TAG, "[UpdateVariables] - Sensor Detect Occur !!!" );
				
				Intent intent = new Intent();
				intent.setAction("WALLPAD_NOTIFY");
				intent.putExtra("KIND", 1600);
				ServiceMain.svcContext.sendBroadcast(intent);
				
				Log.i(TAG,"============================================");
				Log.i(TAG,"               STRANGE DETECT !");
				Log.i(TAG,"============================================");
				StrangeDetection = true;
			}
			else if ( (mDriver.Status.bSensorDetect == true) && (arg.bSensorDetect == false) ) {
				Log.i( TAG, "[UpdateVariables] - Sensor Detect Release !!!" );

				Intent intent = new Intent();
				intent.setAction("WALLPAD_NOTIFY");
				intent.putExtra("KIND", 1603);
				ServiceMain.svcContext.sendBroadcast(intent);
				
				Log.i(TAG,"============================================");
				Log.i(TAG,"               STRANGE RELEASE~~");
				Log.i(TAG,"============================================");
			}
			
			mDriver.Status.bSensorDetect = arg.bSensorDetect;
		}
		
		if ( mDriver.Status.bLedStatus != arg.bLedStatus ) {
			Log.i( TAG, "[UpdateVariables] - past Wpad LedStatus data : " + mDriver.Status.bLedStatus );
			Log.i( TAG, "[UpdateVariables] - new receive LedStatus data : " + arg.bLedStatus );
			
			mDriver.Status.bLedStatus = arg.bLedStatus;
		}
		
		if ( mDriver.Status.bCameraStatus != arg.bCameraStatus ) {
			Log.i( TAG, "[UpdateVariables] - past Wpad CameraStatus data : " + mDriver.Status.bCameraStatus );
			Log.i( TAG, "[UpdateVariables] - new receive CameraStatus data : " + arg.bCameraStatus );
			
			mDriver.Status.bCameraStatus = arg.bCameraStatus;
		}
		
		
		if ( mDriver.Status.bLedAuto != arg.bLedAuto ) {
			Log.i( TAG, "[UpdateVariables] - past Wpad LedAuto data : " + mDriver.Status.bLedAuto );
			Log.i( TAG, "[UpdateVariables] - new receive LedAuto data : " + arg.bLedAuto );
			mDriver.Status.bLedAuto = arg.bLedAuto;
		}
		
		
		if ( mDriver.Status.bCameraAuto != arg.bCameraAuto ) {
			Log.i( TAG, "[UpdateVariables] - past Wpad CameraAuto data : " + mDriver.Status.bCameraAuto );
			Log.i( TAG, "[UpdateVariables] - new receive CameraAuto data : " + arg.bCameraAuto );
			mDriver.Status.bCameraAuto = arg.bCameraAuto;
		}
		
		
		// Error changes are only logged here; the clear request below handles a set error.
		if ( mDriver.Status.bError != arg.bError ) {
			if ( (mDriver.Status.bError == false) && (arg.bError == true) ) {
				Log.i( TAG, "UpdateVariables - ERROR Detection !!!" );
			}				
			else if ( (mDriver.Status.bError == true) && (arg.bError == false) ) {
				Log.i( TAG, "UpdateVariables - ERROR Clear !!!" );
			}
			
			mDriver.Status.bError = arg.bError;
		}
		
		
		// A clear is requested whenever the reply shows the door button or error set, not only on
		// a change, and for sensor detection only on its rising edge; Send_SetStatusClr then sets
		// bits for whichever flags the reply shows.
		if ( ((arg.bDoorBtnStatus == true) || (arg.bError == true) || (StrangeDetection == true))
				) {
			Send_SetStatusClr( arg );
			ret = true;
		}

		DeviceLog("[UpdateVariables] (Status) End");
		return ret;
	}
	
	/**
	 * Checks fetched payloads one at a time until CheckSmartKey matches one, which also records
	 * its number and serial; null payloads are skipped. On a match the door lock type chooses the
	 * open path, an optional detection alarm is raised and true is returned.
	 */
	private boolean UpdateVariables( KeyDataList arg ) {		
		
		if ( arg == null ) return false;
		if ( arg.Count <= 0 ) return false;
		if ( arg.Encryption == null ) return false;
		
		boolean blCheckResult = false;		
		for ( byte i=0; i < arg.Count; i++ ) {
			
			if ( arg.Encryption[i] == null ) {

			}
			else {
				blCheckResult = CheckSmartKey( arg.Encryption[i].Data );
			}
			
			if ( blCheckResult == true ) {
				break;
			}
		}

		if(blCheckResult == true) {
			// Type 31 requests door-open standby through the interop API for
			// DLOCK_STANDBYMODE_SEC; type 32 with open delay enabled runs the delay sequence; type
			// 32 without it and type 33 arm the five-second window that the next door-button press
			// uses.
			WallpadStatusData AppWallpaddbmgr = null;
			Log.i( TAG, "[UpdateVariables] FindKey !!!" );
			// door lock types : 31, 32, 33 (see getDoorLockType)
			if ( mDoorLockType == 31 ) {

				int ret;
				Log.i( TAG, "[UpdateVariables] mDoorLockType 1 : " + mDoorLockType );
				ret = driverInterOpAPI.DLock_SetDoorOpenStandbyMode(true,DLOCK_STANDBYMODE_SEC);
				Log.i( TAG, "[UpdateVariables] DLock_SetDoorOpenStandbyMode - ret : "+ret);
			}
			else if ( mDoorLockType == 32 ) {
				Log.i( TAG, "[UpdateVariables] mDoorLockType 2 : " + mDoorLockType );
				if ( mDoorOpenDelay ) {
					int ret;
					int openDelayTime = 0;
					// The wait time from the status database is passed to the gateway unchanged
					// before being mapped to the local standby value.
					AppWallpaddbmgr = new WallpadStatusData(ServiceMain.svcContext);
					openDelayTime = AppWallpaddbmgr.Get_DoorOpen_WaitTime();
					AppWallpaddbmgr.closeDB();

					//Gateway DoorOpenDelay
					Log.i(TAG,"[UpdateVariables] openDelayTime ["+openDelayTime+"]");
					ret = driverInterOpAPI.IGW_SetWddrOpenDelayCont(openDelayTime);
					Log.i( TAG, "[UpdateVariables] IGW200D_SetWddrOpenDelayCont - ret : " + ret );

					// Mapping through DoorLock_OpenDelayTime {3, 4, 5}: 5 becomes 4 and 10 becomes
					// 5, other values pass through, and only results from 3 to 5 go on to the
					// local standby command.
					if(openDelayTime == 5) {
						openDelayTime = DoorLock_OpenDelayTime[1];
					}
					else if(openDelayTime == 10) {
						openDelayTime = DoorLock_OpenDelayTime[2];
					}

					Log.i(TAG,"[UpdateVariables] openDelayTime ["+openDelayTime+"]");

					if( openDelayTime >= DoorLock_OpenDelayTime[0] && openDelayTime <= DoorLock_OpenDelayTime[2]) {
						WallPadInterface appwpi = new WallPadInterface();

						// ismDoorOpenDelay blocks a second standby command until openDelayHandler
						// clears it when the timer below fires.
						if (ismDoorOpenDelay == false) {
							appwpi.ctrlDoorlockOpenStandbyMode(openDelayTime);
							ismDoorOpenDelay = true;
							Message msg = openDelayHandler.obtainMessage();
							if (openDelayTime == 4) {
								openDelayTime = 5;
							} else if (openDelayTime == 5) {
								openDelayTime = 10;
							}

							// The timer maps the standby value back (4 to 5, 5 to 10, 3 stays 3)
							// and doubles it in milliseconds: a stored wait of 10 gives 5, then
							// 10, then 10 * 1000 * 2 = 20000 ms; a stored 3 gives 6000 ms.
							int DoorLock_DelayTime = 1000;//ms
							int timerTime = openDelayTime * DoorLock_DelayTime * 2;
							openDelayHandler.sendMessageDelayed(msg, timerTime);
						}
					}
				}
				else
				{
					SetDoorStdOpenMode(true);
				}
				Log.i(TAG, "[UpdateVariables] SetDoorStdOpenMode(ON) 1");
			}
			else if ( mDoorLockType == 33 ) {
				Log.i( TAG, "[UpdateVariables] mDoorLockType 3 : " + mDoorLockType );
				SetDoorStdOpenMode(true);
				Log.i(TAG, "[UpdateVariables] SetDoorStdOpenMode(ON) 2");
			}

			// The detection alarm is a separate database setting; when it is on, a
			// SMART_KEY_DETECTION access is recorded with setMaxCount(1000) on the access table,
			// sound 103 is played and a toast shows the matched serial.
			AppWallpaddbmgr = new WallpadStatusData(ServiceMain.svcContext);
			boolean isAlertAlarm = AppWallpaddbmgr.GetSmartKeyDetectionAlarm();
			AppWallpaddbmgr.closeDB();
			
			if ( isAlertAlarm ) {
				WallpadAccessData AppWallpaddbmgr1 = new WallpadAccessData(ServiceMain.svcContext);
				AppWallpaddbmgr1.setMaxCount(1000);
				int ret = AppWallpaddbmgr1.Insert("SMART_KEY_DETECTION", CheckSmartKeySn);
				AppWallpaddbmgr1.closeDB();
				Log.d( TAG, "[UpdateVariables] WpadAccessData.Insert(SMART_KEY_DETECTION) - ret:" + ret);

				WpadSound appwpadsound = new WpadSound(ServiceMain.svcContext);
				appwpadsound.PlayMent(103);
				Toast.makeText(ServiceMain.svcContext, "SmartKey Detection : ["+CheckSmartKeySn+"]", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Acts only on a register-start result of 1. In normal mode it takes a free slot, announces it
	 * as the status byte and moves to Register, while a non-positive slot sends polling back to
	 * Normal, which reports STATUS_REGMODE_END; in init mode it announces 0x00 and moves to
	 * Register without a slot.
	 */
	private void UpdateVariables( int arg ) {
		
		if ( arg == 1 ) {
			Log.i( TAG, "UpdateVariables - Start Button DETECTION !!!" );
            if ( mDriver.RegisterInitMode != true ) {
                int ret_DBGetId = DB_GetId();
                if ( ret_DBGetId <= 0 ) {
                	mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
                	Log.w( TAG, "UpdateVariables - DB_GetId  Out Of Range (id:" + ret_DBGetId + ")" );
                	return;
                }
                
                mDriver.CardRegNo = (byte) ret_DBGetId;

                byte byteStatus = 0;
                byteStatus |= mDriver.CardRegNo;
                super.StatusChanged( byteStatus );

                mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Register );
            }
            else {
            	super.StatusChanged( (byte) 0x00 );
            	mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Register );
            }
		}
		return;
	}
	
	
	/**
	 * Handles one registration reply. Exit returns polling to Normal, results 1 and 2 are reported
	 * as KEY_ALREADY and WIRELESSCOMMFAIL, and only a reply without exit, with result 0 and a
	 * payload, saves a key and pauses registration.
	 */
	private void UpdateVariables( GetRegisterDataList arg ) {
		
		if ( arg == null ) return;
		
		if ( arg.Exit == true ) {
			mDriver.Polling.SetStatus( Driver.PollingList.STATUS.Normal );
			Log.i( TAG, "UpdateVariables - END Button DETECTION !!!" );
		}
		
		if ( arg.RegResult != 0 ) { //0: Normal, 1:Key already exists, 2:Door wireless communication failure
			switch (arg.RegResult) {
				case 1:
					super.StatusChanged( STATUS_REGMODE_KEY_ALREADY );
					Log.i( TAG, "UpdateVariables - STATUS_REGMODE_KEY_ALREADY" );
					break;
				case 2:
					super.StatusChanged( STATUS_REGMODE_ER_WIRELESSCOMMFAIL );
					Log.i( TAG, "UpdateVariables - STATUS_REGMODE_ER_WIRELESSCOMMFAIL" );
					break;
			}
		}
		
		if ( (arg.Exit == false) && (arg.RegResult == 0) && (arg.Encryption != null) ) {
			if ( mDriver.RegisterInitMode != true ) {
				
				// SaveSmartKey returns the key number on success, so slot 4 is reported as 0x10 |
				// 0x04 = 0x14, and any result of 0 or below as STATUS_REGMODE_ER_DBWRITE. Either
				// way the state becomes RegisterPause, which starts its 5000 ms timeout.
				int ret_DBRegister = SaveSmartKey( arg.Encryption.Data );				
				
				byte ret_Status;
				if ( ret_DBRegister > 0 ) {
					ret_Status = (byte)(STATUS_REGMODE_KEY_COMPLETE | (byte)ret_DBRegister);
				}
				else {
					ret_Status = STATUS_REGMODE_ER_DBWRITE;
				}
				
				super.StatusChanged( ret_Status );
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.RegisterPause );
				
				Log.i( TAG, "UpdateVariables - STATUS_REGMODE_KEY_COMPLETE" +
						" (Status:" + String.format("0x%02X", ret_Status) + ")" );
			}
			else {
				
				super.StatusChanged( STATUS_REGMODE_KEY_COMPLETE );
				mDriver.Polling.SetStatus( Driver.PollingList.STATUS.RegisterPause );				
			}

		}
		
		
		return;
	}
	
	
	/**
	 * The DB_ helpers open their table, run one call and close it; exceptions are logged and
	 * turned into -1000, or null for DB_isExist, so callers get a failure value instead of an
	 * exception.
	 */
	private int DB_GetId() {
		try {
			WallpadSmartKeyRegData AppWallpaddbmgr = new WallpadSmartKeyRegData(ServiceMain.svcContext);
			int ret = AppWallpaddbmgr.GetEmptyId();
			AppWallpaddbmgr.closeDB();
			return ret;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return -1000;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[DB_GetId] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return -1000;
		}
	}
	
	private int DB_Register( byte KeyNo, byte[] Uid, byte[] SiteCode, byte[] DongHo ) {
		try {
			WallpadSmartKeyRegData AppWallpaddbmgr = new WallpadSmartKeyRegData(ServiceMain.svcContext);
			int ret = AppWallpaddbmgr.Register( KeyNo, Uid, SiteCode, DongHo );
			AppWallpaddbmgr.closeDB();
			return ret;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return -1000;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[DB_Register] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return -1000;
		}
	}
	
	private String DB_isExist( byte KeyNo, byte[] Uid, byte[] SiteCode, byte[] DongHo ) {
		try {
			WallpadSmartKeyRegData AppWallpaddbmgr = new WallpadSmartKeyRegData(ServiceMain.svcContext);
			String ret = AppWallpaddbmgr.isExist( KeyNo, Uid, SiteCode, DongHo );
			AppWallpaddbmgr.closeDB();
			return ret;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[DB_Register] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}
	
	/**
	 * Decides whether a fetched payload belongs to a registered key. The 16 bytes pass through
	 * AES_128.Encrypt, or AES_128.Decrypt_ECB when the BLE smart key setting is on, and the output
	 * must carry the current random key in bytes 0 and 15; the remaining fields are then looked
	 * up, and a match stores the key number and serial in the static fields.
	 */
	private boolean CheckSmartKey( byte[] KeyData ) {
		try {
			byte[] Output;
			if ( !ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BLE_SmartKey ) {
				Output = AES_128.Encrypt( AES_128.ENCRYPTTYPE.SMARTKEY_CAM, KeyData );
			}
			else {
				Output = AES_128.Decrypt_ECB( AES_128.ENCRYPTTYPE.SMARTKEY_CAM, KeyData );
			}
			
			if ( Output == null ) {
				Log.w( TAG, "[CheckSmartKey] AES_128.Encrypt - Output is null !!!" );
				return false;
			}
			
			if ( Output.length != 16 ) {
				Log.w( TAG, "[CheckSmartKey] Output.length Not Match !!! (length:" + Output.length + ")" );
				return false;
			}
			
			// first and last byte carry the random key sent with GetStatus
			if ( (Output[0] == mDriver.Polling.RandomKeyBuffer[0]) && (Output[15] == mDriver.Polling.RandomKeyBuffer[1]) ) {
				// Output layout: bytes 1..4 UID, 5..8 site code, 9..12 dong/ho, 13 key number,
				// with byte 14 not read. The UID is transformed with the NORMAL type before
				// lookup, the same form SaveSmartKey hands to the database.
				byte[] Uid = { Output[1], Output[2], Output[3], Output[4] };
				byte[] NormalUid = AES_128.Encrypt( AES_128.ENCRYPTTYPE.NORMAL, Uid );
				byte[] SiteCode = { Output[5], Output[6], Output[7], Output[8] };
				byte[] DongHo = { Output[9], Output[10], Output[11], Output[12] };
				byte KeyNo = Output[13];
				
				String KeySn = DB_isExist( KeyNo, NormalUid, SiteCode, DongHo );
				if ( KeySn != null ) {
					CheckSmartKeyNo = KeyNo;
					CheckSmartKeySn = KeySn;
					return true;
				}
				return false;
			}
			
			Log.w( TAG, "[CheckSmartKey] RandomKey Data Not Match !!!" );
			Log.i( TAG, "[CheckSmartKey] RandomKeyValue 1:" + String.format("0x%02X", mDriver.Polling.RandomKeyBuffer[0]) +
					", 2:" + String.format("0x%02X", mDriver.Polling.RandomKeyBuffer[1]) );
			Log.i( TAG, "[CheckSmartKey] ReadRandomKeyValue 1:" + String.format("0x%02X", Output[0]) +
					", 2:" + String.format("0x%02X", Output[15]) );
			return false;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[CheckSmartKey] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
	}
	
	/**
	 * Validates and stores a key returned during registration. The 16 bytes are read as they come,
	 * in the layout CheckSmartKey reads from its output, and must match this unit's site code,
	 * dong/ho code and the slot chosen for this round. Returns the key number on success, or -1
	 * null, -2 wrong length, -12 site, -13 dong/ho, -14 slot, -1000 exception, or a negative
	 * result from DB_Register.
	 */
	private int SaveSmartKey( byte[] KeyData ) {
		Log.d( TAG, "[SaveSmartKey] Start" );
		
		if ( KeyData == null ) return -1;
		
		byte KeyNo;
		int ret_DBRegister;
		try {
			if ( KeyData.length != 16 ) return -2;
			
			Log.d( TAG, "[SaveSmartKey] Step2 : SiteCode Check" );
			byte[] SiteCode = { KeyData[5], KeyData[6], KeyData[7], KeyData[8] };
			if ( !CompareByteArray( SiteCode, mDriver.SiteCodeBCD ) ) {
				Log.w( TAG, "[SaveSmartKey] SiteCode : Data Not Match !!!" );
				return -12;
			}
			
			Log.d( TAG, "[SaveSmartKey] Step3 : DongHo Check" );
			byte[] DongHo = { KeyData[9], KeyData[10], KeyData[11], KeyData[12] };
			if ( !CompareByteArray( DongHo, mDriver.DongHoBCD ) ) {
				Log.w( TAG, "[SaveSmartKey] DongHo : Data Not Match !!!" );
				return -13;
			}
			
			Log.d( TAG, "[SaveSmartKey] Step4 : Card Reg No Check" );
			KeyNo = KeyData[13];
			if ( KeyNo != mDriver.CardRegNo ) {
				Log.w( TAG, "[SaveSmartKey] CardRegNo : Data Not Match !!!" );
				return -14;
			}
			
			byte[] Uid = { KeyData[1], KeyData[2], KeyData[3], KeyData[4] };
			byte[] NormalUid = AES_128.Encrypt( AES_128.ENCRYPTTYPE.NORMAL, Uid );
			Log.d( TAG, "[SaveSmartKey] Step5 : Uid" );
			Log.d( TAG, "                       Uid       - " + super.ToByteString(Uid) );
			Log.d( TAG, "                       NormalUid - " + super.ToByteString(NormalUid) );
			
			ret_DBRegister = DB_Register( KeyNo, NormalUid, SiteCode, DongHo );
			Log.d( TAG, "[SaveSmartKey] Step6 : DB_Register = " + ret_DBRegister );
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return -1000;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[SaveSmartKey] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return -1000;
		}
		
		if ( ret_DBRegister >= 0 ) return KeyNo;
		return ret_DBRegister;
	}
	
	/**
	 * Broadcasts EVENT_DEVICE_CONTROL carrying a KeyEvent with action 1 (KeyEvent.ACTION_UP) and
	 * the key code, plus the code as a plain extra; returns 0, or -100 if building or sending
	 * throws.
	 */
	private int setSendEventBR( int KeyCode ) {
		try {
			KeyEvent event = new KeyEvent( 1, KeyCode );
			Intent intent = new Intent( "EVENT_DEVICE_CONTROL", null );
			intent.putExtra( "android.intent.extra.KEY_EVENT", event );
			intent.putExtra( "keycode", KeyCode );
			ServiceMain.svcContext.sendBroadcast( intent );
			return 0;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return -100;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[setSendEventBR] - [Exception Error] code:" + KeyCode );
			Log.e( TAG, "[setSendEventBR] - " + e.toString() );
			LogUtil.errorLogInfo("", TAG, e);
			return -100;
		}
	}
	
	/**
	 * Builds the 4-byte packed BCD dong/ho code from the stored address: each part is
	 * right-aligned into four ASCII digits padded with '0' and packed two digits per byte. An
	 * empty part or one longer than four characters returns null, as does any exception.
	 */
	private byte[] getDongHo_BCD() {
		try {
			wallpaddbmgr AppWallpaddbmgr = new wallpaddbmgr(ServiceMain.svcContext);
			wallpaddbmgr.AddressSet AddressData = AppWallpaddbmgr.getAddressMGR();
			AppWallpaddbmgr.closeDB();
			
			byte[] retVal = {0,0,0,0};
			
			// Dong : right-aligned into 4 ASCII digits padded with '0'
			byte[] DongDigits = {'0','0','0','0'};
			byte[] DongBytes = AddressData.Dong.getBytes();
			if ( DongBytes == null ) return null;
			
			// For example a three-character dong "123" gives offset 1, digits 0, 1, 2, 3 and bytes
			// 0x01 0x23.
			int Offset;
			switch ( DongBytes.length ) {
				case 1: Offset = 3; break;
				case 2: Offset = 2; break;
				case 3: Offset = 1; break;
				case 4: Offset = 0; break;
				default: return null;
			}
			for ( int i = Offset, j = 0; i < 4; i++, j++ ) {
				DongDigits[i] = DongBytes[j];
			}
			
			// Each digit is reduced to its low four bits after subtracting '0', so a non-digit
			// character still yields a nibble rather than an error.
			retVal[0] = (byte)(((DongDigits[0] - '0') & 0x0F) << 4);
			retVal[0] |= (byte)((DongDigits[1] - '0') & 0x0F);
			retVal[1] = (byte)(((DongDigits[2] - '0') & 0x0F) << 4);
			retVal[1] |= (byte)((DongDigits[3] - '0') & 0x0F);
			
			// Ho : the last 2 characters are dropped for rent houses
			byte[] HoBytes;
			if ( AddressData.UseOrNotRentHouse ) {
				// A Ho shorter than two characters makes substring throw, and the catch below
				// turns that into null.
				HoBytes = AddressData.Ho.substring( 0, AddressData.Ho.length() - 2 ).getBytes();
			}
			else {
				HoBytes = AddressData.Ho.getBytes();
			}
			if ( HoBytes == null ) return null;
			
			byte[] HoDigits = {'0','0','0','0'};
			switch ( HoBytes.length ) {
				case 1: Offset = 3; break;
				case 2: Offset = 2; break;
				case 3: Offset = 1; break;
				case 4: Offset = 0; break;
				default: return null;
			}
			for ( int i = Offset, j = 0; i < 4; i++, j++ ) {
				HoDigits[i] = HoBytes[j];
			}
			
			retVal[2] = (byte)(((HoDigits[0] - '0') & 0x0F) << 4);
			retVal[2] |= (byte)((HoDigits[1] - '0') & 0x0F);
			retVal[3] = (byte)(((HoDigits[2] - '0') & 0x0F) << 4);
			retVal[3] |= (byte)((HoDigits[3] - '0') & 0x0F);
			
			return retVal;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[getDongHo_BCD] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}
	
	private String getSiteCode_String() {
		WallpadDeviceSet AppWallpaddbmgr = new WallpadDeviceSet(ServiceMain.svcContext);
		String[] SettingData = AppWallpaddbmgr.GetSettingData("site_code");
		AppWallpaddbmgr.closeDB();
		
		if ( (SettingData != null) && (SettingData.length > 1) ) return SettingData[1];
		return null;
	}
	
	/**
	 * Converts the 8-character site code setting to 4 packed BCD bytes; any other length or a
	 * missing setting returns null, and callers then keep their previous code.
	 */
	private byte[] getSiteCode_BCD() {
		try {
			String SiteCode = getSiteCode_String();
			if ( SiteCode == null ) return null;
			
			byte[] retVal = {0,0,0,0};
			byte[] SiteBytes = SiteCode.getBytes();
			if ( SiteBytes == null ) return null;
			if ( SiteBytes.length != 8 ) return null;
			
			// For example "12345678" packs to 0x12 0x34 0x56 0x78.
			for ( int i = 0; i < 4; i++ ) {
				retVal[i] = (byte)(((SiteBytes[i*2] - '0') & 0x0F) << 4);
				retVal[i] |= (byte)((SiteBytes[i*2 + 1] - '0') & 0x0F);
			}
			
			return retVal;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[getSiteCode_BCD] - [Exception Error] " );
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}
	
	/**
	 * Reads the door lock type from device settings: 31, 32 and 33 are returned as they are, -1
	 * means no data, -2 fewer than two entries, -3 a zero first entry and -4 any other type; the
	 * constructor keeps its default of 31 for negative results.
	 */
	private int getDoorLockType() {
		WallpadDeviceSet AppWallpaddbmgr = new WallpadDeviceSet(ServiceMain.svcContext);
		int[] DoorLockInfo = AppWallpaddbmgr.Get_DoorLock_Info();
		AppWallpaddbmgr.closeDB();
		
		if ( DoorLockInfo == null ) return -1;
		if ( DoorLockInfo.length < 2 ) return -2;
		if ( DoorLockInfo[0] == 0 ) return -3;
		
		switch ( DoorLockInfo[1] ) {
			case 31:
			case 32:
			case 33:
				return DoorLockInfo[1];
			default:
				return -4;
		}
	}
	
	/**
	 * Reads one device setting and maps it: 2 gives 1, the only value the constructor treats as
	 * enabling open delay, while 1, 0 and anything else give -1, -2 and -3.
	 */
	private int getDoorLockOpenDelayUse() {
		WallpadDeviceSet AppWallpaddbmgr = new WallpadDeviceSet(ServiceMain.svcContext);
		int Setted = AppWallpaddbmgr.GetDeviceSetted("\ubb34\uc120\ub3c4\uc5b4\ub77d\ubb38\uc5f4\ub9bc\ub300\uae30\ubaa8\ub4dc");
		AppWallpaddbmgr.closeDB();
		
		if ( Setted == 2 ) return 1;
		if ( Setted == 1 ) return -1;
		if ( Setted == 0 ) return -2;
		return -3;
	}
	
	/**
	 * Element-wise equality; two nulls count as equal, one null or differing lengths as unequal.
	 */
	private boolean CompareByteArray( byte[] Src, byte[] Dst ) {
		if ( (Src == null) && (Dst == null) ) return true;
		if ( (Src == null) || (Dst == null) ) return false;
		if ( Src.length != Dst.length ) return false;
		
		for ( int i = 0; i < Src.length; i++ ) {
			if ( Src[i] != Dst[i] ) return false;
		}
		return true;
	}
	
	/**
	 * Turns the door camera light on for two seconds after a door opening, unless the call app is
	 * on top or reported running. While the timer runs CallAppEnable is false, so door-button
	 * presses raise no call; on finish the light is switched off by the same path that turned it
	 * on, unless a call is now active, and calls are allowed again.
	 */
	private void TurnOnDcamPower( final WallPadInterface devioctr ) {
		Log.d( TAG, "[TurnOnDcamPower] Start" );
		
		String topActivity = getTopActivity();
		if ( topActivity != null ) {
			Log.d( TAG, "[TurnOnDcamPower] getTopActivity : " + topActivity );
			if ( topActivity.equals(strWallPadCallPakageName) || getCallAppRunningStatus() ) {
				Log.d( TAG, "[TurnOnDcamPower] Now WallPadCall ON" );
				return;
			}
		}
		
		// A timer from an earlier opening is cancelled, so its finish cannot switch the light off
		// in the middle of this new period.
		if ( PowerOnTimer != null ) {
			PowerOnTimer.cancel();
		}
		
		CallAppEnable = false;
		Log.d( TAG, "[TurnOnDcamPower] Camera Power ON !!!" );
		
		int[] CamInfo = new int[0];
		try {
			WallpadDeviceSet AppWallpaddbmgr = new WallpadDeviceSet(ServiceMain.svcContext);
			CamInfo = AppWallpaddbmgr.Get_RFDoorCAM_Info();
			AppWallpaddbmgr.closeDB();
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
		catch ( Exception e ) {
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		// The power path depends on the stored RF door camera info and the model: 56 in its second
		// entry uses the smart IoT LED request, models outside the five listed use the local
		// camera power line, and the listed models use the gateway LED request.
		if ( CamInfo[1] == 56 ) {
			driverInterOpAPI.SmartIotDCam_CtrLed(true);
		}
		else if ( (Version.getModelType() != 31100) && (Version.getModelType() != 31500) && (Version.getModelType() != 31170)
				&& (Version.getModelType() != 31570) && (Version.getModelType() != 31630) ) {
			devioctr.cameraPowerControll(true);
		}
		else {
			driverInterOpAPI.IGW_SetLedOnOff(true);
		}
		
		// CountDownTimer(2000, 1000) calls onFinish once after 2000 ms; onTick does nothing.
		PowerOnTimer = new CountDownTimer(2000, 1000) {
			@Override
			public void onFinish() {
				Log.d( TAG, "[TurnOnDcamPower] PowerOnTimer Start" );
				
				String nowTopActivity = getTopActivity();
				if ( !strWallPadCallPakageName.equals(nowTopActivity) && !getCallAppRunningStatus() ) {
					WallpadDeviceSet AppWallpaddbmgr = new WallpadDeviceSet(ServiceMain.svcContext);
					int[] NowCamInfo = AppWallpaddbmgr.Get_RFDoorCAM_Info();
					AppWallpaddbmgr.closeDB();
					
					Log.d( TAG, "[TurnOnDcamPower] Camera Power OFF !!!" );
					if ( NowCamInfo[1] == 56 ) {
						if ( driverInterOpAPI.SmartIotDCam_CtrLed(false) < 0 ) {
							Log.w( TAG, "[TurnOnDcamPower] Camera Off Timer ERROR !!!" );
						}
					}
					else if ( (Version.getModelType() != 31100) && (Version.getModelType() != 31500)
							&& (Version.getModelType() != 31170) && (Version.getModelType() != 31570)
							&& (Version.getModelType() != 31630) ) {
						devioctr.cameraPowerControll(false);
					}
					else {
						driverInterOpAPI.IGW_SetLedOnOff(false);
					}
				}
				else {
					Log.d( TAG, "[TurnOnDcamPower] Now WallPadCall ON" );
					Log.d( TAG, "[TurnOnDcamPower] Do Not TURN LED OFF !!!" );
				}
				
				CallAppEnable = true;
				Log.d( TAG, "[TurnOnDcamPower] PowerOnTimer END" );
			}
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		PowerOnTimer.cancel();
		PowerOnTimer.start();
		
		Log.d( TAG, "[TurnOnDcamPower] END" );
	}
	
	/**
	 * Returns the package of the top activity of the first of up to five running tasks, or null
	 * when the service or list is missing or an exception is thrown.
	 */
	private String getTopActivity() {
		try {
			ActivityManager activityManager = (ActivityManager) ServiceMain.svcContext.getSystemService("activity");
			List<ActivityManager.RunningTaskInfo> runningTasks = null;
			if ( activityManager != null ) {
				runningTasks = activityManager.getRunningTasks(5);
			}
			
			if ( runningTasks != null ) {
				return runningTasks.get(0).topActivity.getPackageName();
			}
			return null;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
		catch ( Exception e ) {
			Log.e( TAG, "[Exception] getTopActivity()" );
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}
	
	/**
	 * Reads the call app running flag from the status database; a failure reads as not running.
	 */
	private boolean getCallAppRunningStatus() {
		try {
			WallpadStatusData AppWallpaddbmgr = new WallpadStatusData(ServiceMain.svcContext);
			boolean isRunning = AppWallpaddbmgr.GetCallAPKStatusRunning();
			AppWallpaddbmgr.closeDB();
			Log.d( TAG, "[getCallAppRunningStatus] - CALL Running : " + isRunning );
			return isRunning;
		}
		catch ( RuntimeException e ) {
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
		catch ( Exception e ) {
			Log.d( TAG, "[Exception] getCallAppRunningStatus()" );
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
	}
	
	
	
	/**
	 * Holds all per-device state; a new instance resets polling to First and every cached value to
	 * its default.
	 */
	public class Driver {		
		
		/**
		 * Polling state and timing shared by do_ctr and the command handlers; every change of
		 * Status in this class goes through SetStatus, which adds the side effects below.
		 */
		private class PollingList {
			
			public byte Status;
			public long RegisterPauseTimeOutTick;
			public int SearchTryCount;
			public long RssiSyncTick;
			public long LedSyncTick;
			public long CamSyncTick;
			public long TimeSyncTick;
			public boolean bRandomKeyGeneration;
			/**
			 * The two bytes sent with each GetStatus and expected back in bytes 0 and 15 of key
			 * payloads; {0, 0} until the first regeneration.
			 */
			public byte[] RandomKeyBuffer;
			
			private PollingList() {
				SetStatus( STATUS.First );
				SearchTryCount = 0;
				bRandomKeyGeneration = true;
				RandomKeyBuffer = new byte[]{0,0};
				
				RegisterPauseTimeOutTick = 0;
				RssiSyncTick = 0;
				LedSyncTick = 0;
				CamSyncTick = 0;
				TimeSyncTick = 0;
			}
			
			
			/**
			 * Status values; 3 is not used, and SetStatus ignores any value not listed here.
			 */
			private final class STATUS {
				public static final byte First				= (byte)(0);
				public static final byte FirstTimeOut		= (byte)(1);
				public static final byte Normal				= (byte)(2);
				public static final byte RegisterStartCheck	= (byte)(4);
				public static final byte Register			= (byte)(5);
				public static final byte RegisterPause		= (byte)(6);
			}
			
			
			/**
			 * Moving to Normal from RegisterStartCheck, Register or RegisterPause reports
			 * STATUS_REGMODE_END; moving to RegisterPause records the time the pause timeout in
			 * do_ctr counts from. Other transitions only store the value.
			 */
			public void SetStatus( byte arg ) {
				switch (arg) {
				case STATUS.First:
					Status = arg;
					break;
				case STATUS.FirstTimeOut:
					Status = arg;
					break;
				case STATUS.Normal:
					if ( (Status == STATUS.RegisterStartCheck)
					  || (Status == STATUS.Register) 
					  || (Status == STATUS.RegisterPause) ) {
						
						SmartKeyRfDoor_Controller.this.StatusChanged( STATUS_REGMODE_END );
					}
					Status = arg;
					break;
				case STATUS.RegisterStartCheck:
					Status = arg;
					break;
				case STATUS.Register:
					Status = arg;
					break;
				case STATUS.RegisterPause:
					RegisterPauseTimeOutTick = System.currentTimeMillis();
					Status = arg;
					break;
				}
			}
		}
		
		private PollingList Polling;
		private InfoList Info;
		private StatusList Status;
		private SensorValue Sensor_Value;
		
		
		/**
		 * Packed BCD codes compared against registration payloads and sent in register requests;
		 * zero-filled until the constructor or a register start loads them.
		 */
		private byte[] DongHoBCD;
		private byte[] SiteCodeBCD;
		/**
		 * True when registration runs without database slots or code checks, set from the start
		 * command's first parameter.
		 */
		private boolean RegisterInitMode;
		/**
		 * Slot for the key being registered, taken from DB_GetId; sent in the register request and
		 * checked against byte 13 of the returned key.
		 */
		private byte CardRegNo;
		
		
		
		
		public Driver() {
			super();
			Polling = new PollingList();
			
			Info = new InfoList();
			Status = new StatusList();
			Sensor_Value = new SensorValue();
			
			
			DongHoBCD = new byte[]{0,0,0,0};
			SiteCodeBCD = new byte[]{0,0,0,0};
			RegisterInitMode = false;
			CardRegNo = 0;
		}
	}
	private Driver mDriver = null;
	
	
	
	/**
	 * Capability flags and firmware data decoded from the device info reply; all false and zero
	 * until the first successful read.
	 */
	private class InfoList
	{
		private boolean bSensorUsage;
		private boolean bLEDLightCtrlable;
		private boolean bRSSICtrlable;
		private boolean bCameraCtrlable;
		private boolean bPIRSensorUsage;
		private boolean bTimeUsage;
		private byte hVendor;
		private byte hFWVer_Year;
		private byte hFWVer_Month;
		private byte hFWVer_Date;
		private byte hFWVer_No;
		private byte hProtocolVer_Main;
		private byte hProtocolVer_Sub;
		
		private InfoList() {
			bSensorUsage = false;
			bLEDLightCtrlable = false;
			bRSSICtrlable = false;
			bCameraCtrlable = false;
			bPIRSensorUsage = false;
			bTimeUsage = false;
			hVendor = 0;
			hFWVer_Year = 0;
			hFWVer_Month = 0;
			hFWVer_Date = 0;
			hFWVer_No = 0;
			hProtocolVer_Main = 0;
			hProtocolVer_Sub = 0;
		}
		
		public String ToDebugString() {
			String retVal = "";
			
			retVal = "==========================\r\n" +
					"InfoList\r\n" +
					"==========================\r\n" +
					"bSensorUsage    : " + this.bSensorUsage +
					"\r\n" + "bLEDLightCtrlable   : " + this.bLEDLightCtrlable +
					"\r\n" + "bRSSICtrlable  : " + this.bRSSICtrlable +
					"\r\n" + "bCameraCtrlable: " + this.bCameraCtrlable +
					"\r\n" + "bPIRSensorUsage  : " + this.bPIRSensorUsage +
					"\r\n" + "bTimeUsage: " + this.bTimeUsage +
					"\r\n" + "Vender        : " + String.format("0x%02X", this.hVendor) +
					"\r\n" + "FW Ver.         : " + (2000 + this.hFWVer_Year) + "." + this.hFWVer_Month 
																		+ "." + this.hFWVer_Date + "." + this.hFWVer_No +
					"\r\n" + "Protocol Ver.   : V" + this.hProtocolVer_Main + "." + this.hProtocolVer_Sub +
					"\r\n" + "==========================";
			
			return retVal;
		}
	}
	/**
	 * Latest status flags; UpdateVariables compares each new reply against this copy to find
	 * changes.
	 */
	private class StatusList
	{
		private boolean bSensorDetect;
		private boolean bCameraStatus;
		private boolean bLedStatus;
		private boolean bCameraAuto;
		private boolean bLedAuto;
		private boolean bDoorBtnStatus;
		private boolean bError;
		private byte SmartKeyCount;
		
		private StatusList() {
			bSensorDetect = false;
			bCameraStatus = false;
			bLedStatus = false;
			bCameraAuto = false;
			bLedAuto = false;
			bDoorBtnStatus = false;
			bError = false;
			SmartKeyCount = 0;
		}
		
		public String ToDebugString() {
			String retVal = "";
			
			retVal = "==========================\r\n" +
					"StatusList\r\n" +
					"==========================\r\n" +
					"bSensorDetect  : " + this.bSensorDetect +
					"\r\n" + "bLedStatus     : " + this.bLedStatus +
					"\r\n" + "bCameraStatus  : " + this.bCameraStatus +
					"\r\n" + "bLedAuto       : " + this.bLedAuto +
					"\r\n" + "bCameraAuto    : " + this.bCameraAuto +
					"\r\n" + "bDoorBtnStatus : " + this.bDoorBtnStatus +
					"\r\n" + "bError         : " + this.bError +
					"\r\n" + "SmartKeyCount  : " + this.SmartKeyCount +
					"\r\n" + "==========================";
			
			return retVal;
		}
	}
	/**
	 * Cached device settings. Defaults mark unread values: -1 for LED and camera mode, -101 for
	 * the RSSI levels, just below the accepted -100..100, and 0 for sensitivity and detect time,
	 * which CompareStatus_Sensivity_DetectTime skips.
	 */
	private class SensorValue
	{
		private byte Sensor_Sensitivity; 
		private byte Sensor_DetectTime; 
		private byte Sensor_LedMode;
		private byte Sensor_CameraMode;
		private byte Sensor_DetectRatio;
		private byte Sensor_RSSI_Read;
		private byte Sensor_RSSI_Write;
		
		private SensorValue() {
			Sensor_Sensitivity = 0; 
			Sensor_DetectTime = 0;
		    Sensor_LedMode = -1;
		    Sensor_CameraMode = -1;
		    Sensor_DetectRatio = 100;
		    Sensor_RSSI_Read = -101;
		    Sensor_RSSI_Write = -101;
		}
		
		public String ToDebugString() {
			String retVal = "";
			
			retVal = "==========================\r\n" +
					"SensorValue\r\n" +
					"==========================\r\n" +
					"Sensor_Sensitivity : " + this.Sensor_Sensitivity +
					"\r\n" + "Sensor_DetectTime  : " + this.Sensor_DetectTime +
					"\r\n" + "Sensor_DetectRatio : " + this.Sensor_DetectRatio +
					"\r\n" + "Sensor_RSSI_Read   : " + this.Sensor_RSSI_Read +
					"\r\n" + "Sensor_RSSI_Write  : " + this.Sensor_RSSI_Write +
					"\r\n" + "Sensor_LedMode     : " + this.Sensor_LedMode +
					"\r\n" + "Sensor_CameraMode  : " + this.Sensor_CameraMode +
					"\r\n" + "==========================";
			
			
			return retVal;
		}
	}
	
	
	
	
	/**
	 * Key payloads fetched in one batch with their count; SetCount sets Count and Encryption
	 * together.
	 */
	private class KeyDataList
	{
		private byte Count;
		public EncryptionList[] Encryption;
		
		private KeyDataList() {
			Count = 0;
			Encryption = null;
		}
		/**
		 * An invalid count leaves Count at 0 and Encryption null, which
		 * UpdateVariables(KeyDataList) and getByteArray treat as empty.
		 */
		private KeyDataList( byte Count ) {
			SetCount( Count );
		}
		
		private int SetCount( byte Count ) {
			if ( ((Count <= 0) || (Count > MAX_SMARTKEY_COUNT)) ) {
				return -1;
			}
			
			this.Count = Count;
			
			Encryption = new EncryptionList[Count];
			for ( byte i=0; i < Count; i++ ) {
				Encryption[i] = new EncryptionList();
			}
			
			return 0;
		}
		
		/**
		 * Serialises as the count byte followed by each 16-byte payload, so two keys give a
		 * 33-byte array.
		 */
		private byte[] getByteArray() {
			if ( Encryption == null ) {
				return null;
			}
			
			
			byte[] retVal = new byte[ (Count*16) + 1 ];
			
			int Index = 0;
			retVal[Index++] = Count;
			
			for ( byte i=0; i < Count; i++ ) {
				for ( byte j=0; j < 16; j++ ) {
					retVal[Index++] = Encryption[i].Data[j];
				}
			}
			
			return retVal;
		}
		
		public String ToDebugString() {
			String retVal = "";
			
			retVal =	"==========================\r\n" +
						"KeyDataList\r\n" +
						"==========================\r\n" +
						"Count : " + Count + "\r\n";

			if ( Count > 0 ) {
				for ( byte i=0; i < Count; i++ ) {
					retVal += Encryption[i].ToDebugString( i+1 ) + "\r\n";
				}
			}
			
			retVal += "==========================\r\n";
			
			return retVal;
		}		
	}
	
	/**
	 * One 16-byte key payload, zero-filled until Input copies data in.
	 */
	private class EncryptionList
	{		
		private byte[] Data;
		
		
		private EncryptionList() {
			Data = new byte[16];
			for ( byte i=0; i < Data.length; i++ ) {
				Data[i] = 0;
			}
		}
		
		/**
		 * Copies 16 bytes starting at Position; fails without copying when fewer than 16 bytes
		 * remain, so a 17-byte reply read from position 1 just fits.
		 */
		public boolean Input( byte[] Data, int Position ) {
			
			if ( Data == null ) return false;
			if ( ((Data.length - Position) < 16) ) return false;
			if ( this.Data == null ) return false;
			
			for ( byte i=0; i < this.Data.length; i++ ) {
				this.Data[i] = Data[ Position + i ];
			}
			
			return true;
		}
		
		public String ToDebugString( int Index ) {
			String retVal = "";
			
			if ( this.Data == null ) {
				retVal = "null";
				return retVal;
			}
			
			retVal = "[" + Index + "] ";
			for ( byte i=0; i < this.Data.length; i++ ) {
				retVal += String.format("%02X ", this.Data[i]);
			}
			
			return retVal;
		}
	}
	/**
	 * Request body for registration and deletion: two local-code bytes, two site bytes, two dong
	 * bytes, two ho bytes and the slot, all zero by default.
	 */
	private class SetRegisterDataList
	{
		byte[] LocalCode;
		byte[] SiteCode;
		byte[] DongCode;
		byte[] HoCode;
		byte CardRegNo;
		
		
		private SetRegisterDataList() {
			LocalCode = new byte[]{0,0};
			SiteCode = new byte[]{0,0};
			DongCode = new byte[]{0,0};
			HoCode = new byte[]{0,0};
			CardRegNo = 0;
		}
		
		
		/**
		 * Splits a 4-byte site code: bytes 0 and 1 go into LocalCode and bytes 2 and 3 into
		 * SiteCode; a shorter array returns -2 and changes nothing.
		 */
		public int setSiteCode( byte[] SiteCode ) {
			if ( SiteCode == null ) {
				return -1;
			}
			
			if ( SiteCode.length < 4 ) {
				return -2;
			}
			
			if ( this.LocalCode == null ) {
				return -3;
			}
			if ( this.SiteCode == null ) {
				return -4;
			}
			
			this.LocalCode[0] = SiteCode[0];
			this.LocalCode[1] = SiteCode[1];
			this.SiteCode[0] = SiteCode[2];
			this.SiteCode[1] = SiteCode[3];
			
			return 0;
		}
		/**
		 * Splits a 4-byte dong/ho code into two dong bytes and two ho bytes; a shorter array
		 * returns -2 and changes nothing.
		 */
		public int setDongHoCode( byte[] DongHoCode ) {
			if ( DongHoCode == null ) {
				return -1;
			}
			
			if ( DongHoCode.length < 4 ) {
				return -2;
			}
			
			if ( this.DongCode == null ) {
				return -3;
			}
			if ( this.HoCode == null ) {
				return -4;
			}
			
			this.DongCode[0] = DongHoCode[0];
			this.DongCode[1] = DongHoCode[1];
			this.HoCode[0] = DongHoCode[2];
			this.HoCode[1] = DongHoCode[3];
			
			return 0;
		}
		/**
		 * Overwrites the two local-code bytes, including any written by setSiteCode.
		 */
		public int setLocalCode( byte[] LocalCode ) {
			if ( LocalCode == null ) {
				return -1;
			}
			
			if ( LocalCode.length < 2 ) {
				return -2;
			}
			
			if ( this.LocalCode == null ) {
				return -3;
			}
			
			this.LocalCode[0] = LocalCode[0];
			this.LocalCode[1] = LocalCode[1];
			
			return 0;
		}
		
		
		/**
		 * Returns 9 bytes in field order; for example site code 0x12 0x34 0x56 0x78 with slot 2
		 * gives a body starting 0x12 0x34 0x56 0x78 and ending 0x02.
		 */
		public byte[] getByteArray() {
			if ( LocalCode == null ) {
				return null;
			}
			if ( SiteCode == null ) {
				return null;
			}
			if ( DongCode == null ) {
				return null;
			}
			if ( HoCode == null ) {
				return null;
			}
			
			byte[] retVal = new byte[9];
			
			int Index = 0;
			retVal[Index++] = LocalCode[0]; 
			retVal[Index++] = LocalCode[1]; 
			retVal[Index++] = SiteCode[0];
			retVal[Index++] = SiteCode[1];
			retVal[Index++] = DongCode[0];
			retVal[Index++] = DongCode[1];
			retVal[Index++] = HoCode[0];
			retVal[Index++] = HoCode[1];
			retVal[Index++] = CardRegNo;
			
			
			return retVal;
		}
	}
	/**
	 * Decoded registration reply: exit request, 2-bit result and an optional payload, null when
	 * the reply carried no key.
	 */
	private class GetRegisterDataList {
		boolean Exit;
		byte RegResult;
		public EncryptionList Encryption;
		
		private GetRegisterDataList() {
			Exit = false;
			RegResult = 0;
			Encryption = null;
		}	
	}
	
	
	
	private static final String TAG = "SmartKeyRfDoor_DRV";
		
	/**
	 * Standby value sent for door lock type 31.
	 */
	private final byte DLOCK_STANDBYMODE_SEC = (byte)5; //dlock standby mode value 

	/**
	 * True until the startup block in do_ctr finishes; while set, Send_SetStatusClr clears all
	 * three flags.
	 */
	private boolean firstSensor = true; 
	
	
	private static final String strWallPadCallPakageName = "kr.co.evnoto.wallpadcall"; 
	
	private boolean mDoorStdOpenMode = false;//단동제어기 방문자 열림 상태 
	/**
	 * Door lock type, 31 unless getDoorLockType returns 31, 32 or 33 at construction.
	 */
	private int mDoorLockType = 31;
	private boolean ismDoorOpenDelay = false;
	/**
	 * Allowed local standby values; indices 1 and 2 are the targets for stored waits of 5 and 10,
	 * and the range check uses indices 0 and 2.
	 */
	private int[] DoorLock_OpenDelayTime = {3,4,5};
	
	/**
	 * Set at construction for type 32 or 33 when the open-delay setting is enabled; only the type
	 * 32 path reads it.
	 */
	private boolean mDoorOpenDelay = false; 
	private int mModelType = Version.getModelType();
	/**
	 * Pause timeout and resync intervals, all in milliseconds.
	 */
	private final long REGISTERPAUSE_TIMEOUT_TICK = 5000;
	private final long RSSI_SYNC_TICK = 10000;
	private final long LED_SYNC_TICK = 10000;
	private final long CAM_SYNC_TICK = 10000;
	private final long TIME_SYNC_TICK = 60000;
	
	/**
	 * Light-off timer of TurnOnDcamPower, kept so a later opening can cancel it.
	 */
	private CountDownTimer PowerOnTimer = null;
	/**
	 * False while the camera light timer runs; blocks door calls in UpdateVariables.
	 */
	private boolean CallAppEnable = true;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds this controller.
	 */
	private Handler mDoorStdOpenModeHandler = new Handler() {
		@Override 	
		public void handleMessage(Message msg) {	    	
			if (msg.what == 0) {
				Log.i(TAG,"[mDoorStdOpenModeHandler] Start !!!");
				mDoorStdOpenModeHandler.sendEmptyMessageDelayed(1, 5000);
			}
			else if(msg.what == 1) {
				Log.i(TAG,"[mDoorStdOpenModeHandler] TimeOut...");
				mDoorStdOpenMode = false;
			}
		}
	}; 
	
	/**
	 * Registered by Device_BrRegistration; it only logs the KIND extra of WALLPAD_NOTIFY while
	 * polling is Normal, including the 1600 and 1603 broadcasts this class sends itself.
	 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DeviceLog("Receive Notify BR [" + action + "]");
			
			if ( mDriver.Polling.Status != Driver.PollingList.STATUS.Normal ) return;
			
			if ( action.equals("WALLPAD_NOTIFY") ) {
				int kind = intent.getIntExtra("KIND", 0);
				DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
			}
		}
	};
	
	/**
	 * Fires when the open-delay timer ends and allows the next standby command.
	 */
	Handler openDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ismDoorOpenDelay = false;
		}
	};

	/**
	 * Loads the codes and door lock settings the key paths need: the dong/ho and site codes fall
	 * back to zeros when unreadable, the door lock type to 31, and for types 32 and 33 the
	 * open-delay setting either enables the delay sequence or sends standby value 2 to the local
	 * interface.
	 */
	public SmartKeyRfDoor_Controller() {
		super();
		super.CommDataGeneration( (byte)1 );
		
		mDriver = new Driver();
		ismDoorOpenDelay = false;
		
		
		
		byte[] TempDongHo= getDongHo_BCD();
		if(TempDongHo != null)
			mDriver.DongHoBCD	= TempDongHo;
		Log.i( TAG, "DongHoBCD   : " + ToByteString(mDriver.DongHoBCD) );
		
		
		
		byte[] TempSiteCode= getSiteCode_BCD();
		if(TempSiteCode != null)
			mDriver.SiteCodeBCD	= TempSiteCode;
		Log.i( TAG, "SiteCodeBCD : " + ToByteString(mDriver.SiteCodeBCD) );

		int ret = getDoorLockType();
		if ( ret >= 0 ) {
			mDoorLockType = ret;
		}
		else {
			Log.i( TAG, "getDoorLockType Error (ret:" + ret + ")" );
		}

		if ( mDoorLockType == 32 ||
			 mDoorLockType == 33 ) {

			ret = getDoorLockOpenDelayUse();
			if ( ret > 0 ) {
				mDoorOpenDelay = true;
				Log.i(TAG, "mDoorOpenDelay : " + mDoorOpenDelay);
			}
			else {
				WallPadInterface appwpi = new WallPadInterface();
				appwpi.ctrlDoorlockOpenStandbyMode(2);
			}
		}
		
		Log.i( TAG, "=========================================" );
		Log.i( TAG, "SmartKeyRfDoor_Controller - create" );
		Log.i( TAG, "=========================================" );
	}
}
