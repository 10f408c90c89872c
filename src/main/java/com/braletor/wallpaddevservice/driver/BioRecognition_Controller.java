/*
 * Polls a biometric recognition device at a fixed bus address and opens the door lock when the
 * device reports a detection whose ID it then confirms. The constructor loads the address, site
 * code and door-lock settings from the wallpad database. do_boot creates the interop API that
 * UpdateVariables later uses to open the lock. After that, each do_ctr call moves a small state
 * machine kept in mDriver: it first reads the device info, then reads the status, verifies the
 * detection, opens the door, and finally clears the device status. Verification arms a one-second
 * open window in mDoorStdOpenMode, and the door opens only while that window is armed.
 */
package com.braletor.wallpaddevservice.driver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadSmartKeyRegData;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.devicectr.WallPadInterface;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.List;

import kr.co.evnoto.wallpadsupport.Version;

/**
 * A polling driver for the biometric reader. Most of its state lives in a replaceable Driver
 * instance, so building a new Driver resets the state machine to its first stage.
 */
public class BioRecognition_Controller extends DeviceManager {

	private static final String TAG = "BioRecognition_DRV";
	/**
	 * Static, so its value is shared by every instance and is read through the static getters
	 * below.
	 */
	private static String CheckSmartKeySn;
	private static byte CheckSmartKeyNo = 0;
	/**
	 * Bus address passed to every SendNRead_Variable request in this class.
	 */
	private final byte DEVICE_ADDRESS = (byte) 0xA5;
	private final byte DLOCK_STANDBYMODE_SEC = 0x01;//1 Sec (unit : 1Sec)
	/**
	 * Door-lock type, defaulting to 32. It is kept when getDoorLockType reports an error, and only
	 * 32 or 33 lets the open-delay setting apply.
	 */
	private int mDoorLockType = 32;
	private DriverInterOpAPI driverInterOpAPI;
	/**
	 * Read once at construction. UpdateVariables uses it to choose how the door is opened.
	 */
	private int mModelType = Version.getModelType();
	private boolean mDoorOpenDelay = false;
	//도어락 열기 모드 설정 (RF 카드 인식 후 인가가 있을 경우 도어락 열고 유휴상태로 돌아감)
	private boolean mDoorStdOpenMode = false;
	/**
	 * A message with what 0 posts what 1 after 1000 ms, and what 1 clears the open mode. Once
	 * armed, a door open must therefore happen within about one second. SetDoorStdOpenMode removes
	 * both messages first, so re-arming restarts the full second instead of stacking timeouts.
	 */
	private Handler mDoorStdOpenModeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.i(TAG, "[mDoorStdOpenModeHandler] Start !!!");
				mDoorStdOpenModeHandler.sendEmptyMessageDelayed(1, 1000);
			} else if (msg.what == 1) {
				Log.i(TAG, "[mDoorStdOpenModeHandler] TimeOut...");
				mDoorStdOpenMode = false;
			}
		}
	};

	/**
	 * Number of failed searches allowed in the First stage before it moves to FirstTimeOut.
	 */
	private final int MAX_SEARCH_COUNT = 3;
	private Driver mDriver = null;

	/**
	 * Handles WALLPAD_NOTIFY broadcasts only while polling is in the Normal stage.
	 * Device_BrRegistration registers it only after the device info has been read, and until then
	 * any broadcast is just logged and dropped.
	 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DeviceLog("Receive Notify BR [" + action + "]");
			if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) {
				return;
			}
			if (action.equals("WALLPAD_NOTIFY")) {
				int kind = intent.getIntExtra("KIND", 0);
				DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
			}
		}
	};

	/**
	 * Loads the configuration before polling starts. A null BCD lookup leaves the Driver's
	 * all-zero default in place. The open delay is enabled only for lock types 32 or 33 and only
	 * when the stored setting makes getDoorLockOpenDelayUse return 1.
	 */
	public BioRecognition_Controller() {
		super.CommDataGeneration(1);
		mDriver = new Driver();

		byte[] tmpDongHoBCD = getDongHo_BCD();
		if (tmpDongHoBCD != null) {
			mDriver.DongHoBCD = tmpDongHoBCD;
		}
		Log.i(TAG, "DongHoBCD   : " + ToByteString(mDriver.DongHoBCD));
		byte[] tmpSiteCodeBCD = getSiteCode_BCD();
		if (tmpSiteCodeBCD != null) {
			mDriver.SiteCodeBCD = tmpSiteCodeBCD;
		}
		Log.i(TAG, "SiteCodeBCD : " + ToByteString(mDriver.SiteCodeBCD));
		//DLOCK type 저장
		int doorLockType = getDoorLockType();
		if (doorLockType >= 0) {
			mDoorLockType = doorLockType;
		} else {
			Log.i(TAG, "getDoorLockType Error (ret:" + doorLockType + ")");
		}
		if (mDoorLockType == 32 || mDoorLockType == 33) {
			if (getDoorLockOpenDelayUse() > 0) {
				mDoorOpenDelay = true;
				Log.i(TAG, "mDoorOpenDelay : " + mDoorOpenDelay);
			}
		}
		Log.i(TAG, "=========================================");
		Log.i(TAG, "SmartKeyRfDoor_Controller - create");
		Log.i(TAG, "=========================================");
	}

	public static byte GetCheckSmartKeyNo() {
		return CheckSmartKeyNo;
	}

	public static String GetCheckSmartKeySn() {
		return CheckSmartKeySn;
	}

	private boolean GetDoorStdOpenMode() {
		return mDoorStdOpenMode;
	}

	/**
	 * Arming sets the flag and starts the handler's one-second timeout. Disarming clears it at
	 * once. Both paths first drop pending handler messages so that an earlier timeout cannot clear
	 * a freshly armed mode.
	 */
	private void SetDoorStdOpenMode(boolean mode) {
		mDoorStdOpenModeHandler.removeMessages(0);
		mDoorStdOpenModeHandler.removeMessages(1);
		if (mode == true) {
			Log.i(TAG, "[SetDoorStdOpenMode] ON");
			mDoorStdOpenMode = true;
			mDoorStdOpenModeHandler.sendEmptyMessage(0);
		} else {
			Log.i(TAG, "[SetDoorStdOpenMode] OFF");
			mDoorStdOpenMode = false;
		}
	}

	@Override
	public void DeviceLog(String LogMessage) {
		if (!log_sw) {
			return;
		}
		Log.d(TAG, LogMessage);
	}

	/**
	 * Registers the notify receiver. It returns false without registering unless the Driver exists
	 * and polling has reached Normal, which do_ctr guarantees by calling it right after the stage
	 * switch.
	 */
	private boolean Device_BrRegistration() {
		DeviceLog("Device_BrRegistration - Start");
		if (mDriver == null) {
			return false;
		}

		if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) {
			return false;
		}

		IntentFilter mIFilter = new IntentFilter();
		DeviceLog("Device_BrRegistration - filter.addAction - " + "WALLPAD_NOTIFY");
		mIFilter.addAction("WALLPAD_NOTIFY");
		ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, mIFilter);

		DeviceLog("Device_BrRegistration - OK");
		return true;
	}

	@Override
	protected void do_boot() {
		// Must run before polling reaches a door open, because UpdateVariables calls
		// driverInterOpAPI for some model types.
		driverInterOpAPI = new DriverInterOpAPI(MainHandler);
	}

	@Override
	protected void do_ctr() {
		DeviceLog("Polling ");
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
			if (mDriver.Polling.Status == Driver.PollingList.STATUS.First) {
				// Post-increment: the counts 0 to 3 pass, and the fifth First-stage call (count 4
				// > 3) moves to FirstTimeOut. The info request below is still sent on that same
				// call, and FirstTimeOut keeps retrying without counting further.
				if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) {

					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);

					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}

			INFO infoReadData = Send_GetDeviceInfo();
			if (infoReadData != null) {
				mDriver.Info = infoReadData;
				Log.i(TAG, "First BioRecognition Information ~~~");
				Log.i(TAG, mDriver.Info.ToDebugString());

				mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
				ServiceMain.deviceInitChecker.Remove(DeviceName);
				Device_BrRegistration();
			}
		} else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {

			// Status polling happens only when the device reported face recognition (bit 0 of info
			// byte 1). If it did not, the driver stays in Normal and sends nothing.
			if (mDriver.Info.FaceRecog_Use) {
				STATUS statusReadData = Send_GetStatus();
				if (statusReadData != null) {
					//Verify 명령 전송 및 Update Variables 함수를 통해 도어락 동작
					if (Send_SetStatusVerify(statusReadData) == true && UpdateVariables(statusReadData) == true) {
						mDriver.Polling.SetStatus(Driver.PollingList.STATUS.OpenDoor);
					}
				}
			}

		} else if (mDriver.Polling.Status == Driver.PollingList.STATUS.OpenDoor) {

			if (mDriver.Info.FaceRecog_Use) {
				// Sends a clear built from the stored status, which holds sensor-detect true after
				// a door open. The device's reply then replaces the stored status, so a fresh
				// detection can trigger the next open.
				STATUS clearStatus = Send_SetStatusClr(mDriver.Status);
				if (clearStatus != null) {
					mDriver.Status = clearStatus;
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
				}
			}

		} else {
			mDriver = new Driver();
		}
	}

	@Override
	public String NoSinkCtrl(String params) {
		DeviceLog("[NoSinkCtrl] Start");
		String result = "";
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			result = "FAIL;-110";
			return result;
		}
		CtrDevFormat dParsing = GetCtrDevParamParsing(params, 5);
		if (dParsing.ret != 0) {
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + dParsing.ret + ")");
			result = "FAIL;-2";
			return result;
		}

		result = "FAIL;-1";
		return result;
	}

	@Override
	protected String do_ctrEmm(DeviceCtrSHMem param) {
		DeviceLog("[do_ctrEmm] Start");
		String result = "";
		DeviceLog("cmd    : " + param.cmd);
		DeviceLog("StrArg : " + param.StrArg);
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			result = "FAIL;-110";
			param.retVal = result;
			return result;
		}
		CtrDevFormat dParsing = GetCtrDevParamParsing(param.StrArg, 5);
		if (dParsing.ret != 0) {
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + dParsing.ret + ")");
			result = "FAIL;-2";
			param.retVal = result;
			return result;
		}
		result = "UNKNOWNCMD";
		param.retVal = result;
		return result;
	}

	/**
	 * Requests the device info and accepts only a 9-byte reply whose byte 0 is 1, whose byte 4 is
	 * 1 to 12 and whose byte 5 is 1 to 31. Any other reply counts as a failed exchange and returns
	 * null.
	 */
	private INFO Send_GetDeviceInfo() {
		DeviceLog("[Send_GetDeviceInfo] Start");

		byte CmdType = (byte) CMDList.Req.GetDeviceInfo;
		byte[] readDataSet = this.SendNRead_Variable(DEVICE_ADDRESS, CmdType, null);

		// 0 : success, 1 : fail
		byte GetDeviceInfo_Reply_retVal = 0;
		byte[] tmpReply = readDataSet;
		byte Constant = 0;
		byte h = 0;
		byte day = 0;

		if (tmpReply == null) {
			DeviceLog("[GetDeviceInfo_RepParsing] Reply is null");
			GetDeviceInfo_Reply_retVal = 1;
		} else if (tmpReply.length == 9) {
			Constant = tmpReply[0];
			if (Constant != 1) {
				Log.w(TAG, "[Send_GetDeviceInfo] D1 (MANUFACTURER) : Out of Range !!! " + String.format("0x%02X", Constant) + ")");
				GetDeviceInfo_Reply_retVal = 1;
			} else {
				h = tmpReply[1];
				// Bits 3 to 7 of byte 1 only produce a warning. The reply is still accepted, and
				// only bits 0 to 2 are decoded below.
				if ((h & 0xF8) != 0x00) {
					Log.w(TAG, "[Send_GetDeviceInfo] D1:Unused Bit Set !!! " + String.format("0x%02X", tmpReply[2]));
				}

				h = tmpReply[2];
				h = tmpReply[3];
				day = tmpReply[4];
				if (day < 1 || day > 12) {
					GetDeviceInfo_Reply_retVal = 1;
					Log.w(TAG, "[GetDeviceInfo_RepParsing] D5 (Build Date - Month) : Out of Range !!! (data:" + day + ")");
				} else {
					day = tmpReply[5];
					if (day < 1 || day > 31) {
						GetDeviceInfo_Reply_retVal = 1;
						Log.w(TAG, "[GetDeviceInfo_RepParsing] D6 (Build Date - Day) : Out of Range !!! (data:" + day + ")");
					} else {
						day = tmpReply[6];
						day = tmpReply[7];
						day = tmpReply[8];

					}
				}
			}
		} else {
			Log.w(TAG, "[GetDeviceInfo_RepParsing] Reply.length  fail ... " + tmpReply.length);
			GetDeviceInfo_Reply_retVal = 1;
		}

		if (GetDeviceInfo_Reply_retVal != 0) {
			this.AddDoCount(false);
			return null;
		}
		this.AddDoCount(true);

		INFO tmpInfo = new INFO();

		// Bit decoding of byte 1, for example 0x05: face on (bit 0), iris off (bit 1), vein on
		// (bit 2). Byte 2 is not stored.
		tmpInfo.Vendor = tmpReply[0];

		if ((tmpReply[1] & 0x01) != 0x00) {
			tmpInfo.FaceRecog_Use = true;
		} else {
			tmpInfo.FaceRecog_Use = false;
		}

		if ((tmpReply[1] & 0x02) != 0x00) {
			tmpInfo.IrisRecog_Control = true;
		} else {
			tmpInfo.IrisRecog_Control = false;
		}

		if ((tmpReply[1] & 0x04) != 0x00) {
			tmpInfo.VeinRecog_Control = true;
		} else {
			tmpInfo.VeinRecog_Control = false;
		}

		tmpInfo.FwVer_Year = tmpReply[3];
		tmpInfo.FwVer_Month = tmpReply[4];
		tmpInfo.FwVer_Day = tmpReply[5];
		tmpInfo.FwVer_Number = tmpReply[6];

		tmpInfo.ProtocolVer_Main = tmpReply[7];
		tmpInfo.ProtocolVer_Sub = tmpReply[8];

		return tmpInfo;
	}

	/**
	 * Reads the status. The reply must be 3 bytes, and byte 0 may use only bit 0 (sensor detect)
	 * and bit 7 (error), so a byte with any bit in 0x7E set is rejected. For example, 0x81 decodes
	 * as detected and error, and bytes 1 and 2 become the two ID bytes.
	 */
	private STATUS Send_GetStatus() {
		DeviceLog("[Send_GetStatus] Start");

		byte CmdType = (byte) CMDList.Req.GetStatus;
		byte[] readDataSet = this.SendNRead_Variable(DEVICE_ADDRESS, CmdType, null);

		// 0 : success, 1 : fail
		byte GetStatus_Reply_retVal = 0;
		byte[] tmpReply = readDataSet;
		byte h = 0;
		byte l = 0;

		if (tmpReply == null) {
			DeviceLog("[GetStatus_RepParsing] Reply is null");
			GetStatus_Reply_retVal = 1;
		} else if (tmpReply.length == 3) {
			h = tmpReply[0];
			if ((h & 0x7E) != 0x00) {
				GetStatus_Reply_retVal = 1;
				Log.w(TAG, "[GetStatus_RepParsing] D1 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", h));
			} else {
				h = tmpReply[1];
				l = tmpReply[2];

			}
		} else {
			Log.w(TAG, "[GetStatus_RepParsing] Reply.length  fail ... " + tmpReply.length);
			GetStatus_Reply_retVal = 1;
		}

		if (GetStatus_Reply_retVal != 0) {
			this.AddDoCount(false);
			DeviceLog("[Send_GetStatus] FAIL");
			return null;
		}
		this.AddDoCount(true);

		STATUS tmpStatus = new STATUS();

		h = tmpReply[0];

		if ((h & 0x01) != 0x00) {
			tmpStatus.bSensorDetect = true;
		} else {
			tmpStatus.bSensorDetect = false;
		}

		if ((h & 0x80) != 0x00) {
			tmpStatus.bError = true;
		} else {
			tmpStatus.bError = false;
		}
		tmpStatus.BioID_1 = tmpReply[1];
		tmpStatus.BioID_2 = tmpReply[2];

		DeviceLog("[Send_GetStatus] END");
		return tmpStatus;
	}

	/**
	 * Returns false without sending when nothing is detected or an error is flagged. Otherwise it
	 * sends both ID bytes and needs a reply of at least 4 bytes whose first two bytes echo those
	 * IDs. Only on a match does it arm the one-second open mode and return true.
	 */
	private boolean Send_SetStatusVerify(final STATUS setStatus) {
		DeviceLog("[Send_SetStatusVerify] Start");
		if (setStatus.bSensorDetect == false) {
			Log.w(TAG, "[Send_SetStatusVerify] Param - Status is not detect !!!");
			return false;
		}

		if (setStatus.bError == true) {
			Log.w(TAG, "[Send_SetStatusVerify] Param - Status is error !!!");
			return false;
		}

		byte CmdType = (byte) CMDList.Req.SetStatusVerify;
		byte[] SetSet = new byte[2];
		SetSet[0] = setStatus.BioID_1;
		SetSet[1] = setStatus.BioID_2;

		byte[] readDataSet = this.SendNRead_Variable(DEVICE_ADDRESS, CmdType, SetSet);

		// 0 : success, 1 : fail
		byte SetStatusVerify_Reply_retVal = 0;
		byte[] tmpReply = readDataSet;
		STATUS tmpStatus = new STATUS();

		byte Constant = 0;

		if (tmpReply == null) {
			DeviceLog("[Send_SetStatusVerify] Reply is null");
			SetStatusVerify_Reply_retVal = 1;
		} else if (tmpReply.length >= 4) {
			tmpStatus.BioID_1 = tmpReply[0];
			tmpStatus.BioID_2 = tmpReply[1];
			Constant = tmpReply[2];
			Constant = tmpReply[3];
		} else {
			Log.w(TAG, "[Send_SetStatusVerify] Reply.length  fail ... " + tmpReply.length);
			SetStatusVerify_Reply_retVal = 1;
		}

		if (SetStatusVerify_Reply_retVal != 0) {
			this.AddDoCount(false);
			DeviceLog("[Send_SetStatusVerify] FAIL");
			return false;
		} else {
			this.AddDoCount(true);
			if (setStatus.BioID_1 != tmpStatus.BioID_1 || setStatus.BioID_2 != tmpStatus.BioID_2) {
				DeviceLog("[Send_SetStatusVerify] not match");
				return false;
			}
			DeviceLog("[Send_SetStatusVerify] END");
			SetDoorStdOpenMode(true);
			return true;
		}
	}

	/**
	 * Builds the clear mask from the given status: bit 0 if detected and bit 7 if in error, so
	 * detected with no error sends 0x01. The reply must be a single byte with no bits of 0x7E set.
	 * The returned status carries only the decoded flags, and its ID bytes stay 0.
	 */
	private STATUS Send_SetStatusClr(final STATUS clearStatus) {
		DeviceLog("[Send_SetStatusClr] Start");
		if (clearStatus == null) {
			Log.w(TAG, "[Send_SetStatusClr] Param - ClearStatus is null !!!");
			return null;
		}

		byte CmdType = (byte) CMDList.Req.SetStatusClr;
		byte ClrMode = 0;
		byte[] SetSet = new byte[1];

		if (clearStatus.bSensorDetect == true) {
			ClrMode |= 0x01;
		}

		if (clearStatus.bError == true) {
			ClrMode |= 0x80;
		}

		SetSet[0] = ClrMode;
		byte[] readDataSet = this.SendNRead_Variable(DEVICE_ADDRESS, CmdType, SetSet);

		// 0 : success, 1 : fail
		byte GetStatus_Reply_retVal = 0;
		byte[] tmpReply = readDataSet;
		byte h = 0;

		if (tmpReply == null) {
			DeviceLog("[GetStatus_RepParsing] Reply is null");
			GetStatus_Reply_retVal = 1;
		} else if (tmpReply.length == 1) {
			h = tmpReply[0];
			if ((h & 0x7E) != 0x00) {
				GetStatus_Reply_retVal = 1;
				Log.w(TAG, "[GetStatus_RepParsing] D1 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", h));
			}

		} else {
			Log.w(TAG, "[GetStatus_RepParsing] Reply.length  fail ... " + tmpReply.length);
			GetStatus_Reply_retVal = 1;
		}

		if (GetStatus_Reply_retVal != 0) {
			this.AddDoCount(false);
			DeviceLog("[Send_GetStatus] FAIL");
			return null;
		}
		this.AddDoCount(true);

		STATUS Result = new STATUS();

		h = tmpReply[0];

		if ((h & 0x01) != 0x00) {
			Result.bSensorDetect = true;
		} else {
			Result.bSensorDetect = false;
		}

		if ((h & 0x80) != 0x00) {
			Result.bError = true;
		} else {
			Result.bError = false;
		}

		DeviceLog("[Send_GetStatus] END");
		return Result;
	}

	/**
	 * Returns true only when the stored sensor flag goes from false to true while the open mode is
	 * armed, which is the one case where the door is opened. If the flag changes while the mode is
	 * not armed, the stored flag is left as it was.
	 */
	private boolean UpdateVariables(final STATUS readStatus) {
		DeviceLog("[UpdateVariables] (Status) Start");
		boolean Result = false;

		if (readStatus == null) {
			return Result;
		}

		if (mDriver.Status.bSensorDetect != readStatus.bSensorDetect) {
			if (mDriver.Status.bSensorDetect == false && readStatus.bSensorDetect == true && GetDoorStdOpenMode() == true) {
				int mRet;
				Log.i(TAG, "*****************************");
				Log.i(TAG, "*   DLOCK_STANDBYOPEN(RF)   *");
				Log.i(TAG, "*****************************");
				// For these model types, a stored door-lock type of 33 opens through
				// FPdLock_SetDoorOpen and other types through IGW_SetWddrCont. Other models open
				// through WallPadInterface and treat the result as success (1).
				if (mModelType == 11100 || mModelType == 31100 || mModelType == 31170 || mModelType == 31120) {
					if(ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1] == 33){
						mRet = driverInterOpAPI.FPdLock_SetDoorOpen();
						Log.i(TAG, "[UpdateVariables] FPdLock_SetDoorOpen - ret : " + mRet);
					}else{
						mRet = driverInterOpAPI.IGW_SetWddrCont(true);
						Log.i(TAG, "[UpdateVariables] IGW_SetWddrCont - ret : " + mRet);
					}
					WallPadInterface wpInterface = new WallPadInterface();
				} else {
					WallPadInterface wpInterface = new WallPadInterface();
					wpInterface.DoorLockControl(true);
					mRet = 1;
				}
				// A negative result from the interop call leaves the open mode armed until its
				// timer clears it.
				if (mRet >= 0) {
					SetDoorStdOpenMode(false);
				}
				// Records the detection so that the next poll does not open the door again for the
				// same detection. The clear step in the OpenDoor stage later resets the flag from
				// the device reply.
				mDriver.Status.bSensorDetect = readStatus.bSensorDetect;
				Result = true;
			}
		}

		// The error flag is tracked on every call, independent of the open decision, and each
		// change is logged as a detection or a clear.
		if (mDriver.Status.bError != readStatus.bError) {
			if (mDriver.Status.bError == false && readStatus.bError == true) {
				Log.i(TAG, "UpdateVariables - ERROR Detection !!!");
			} else if (mDriver.Status.bError == true && readStatus.bError == false) {
				Log.i(TAG, "UpdateVariables - ERROR Clear !!!");
			}
			mDriver.Status.bError = readStatus.bError;
		}
		DeviceLog("[UpdateVariables] (Status) End");
		return Result;
	}

	/**
	 * Opens the smart-key store, asks it for an empty ID and closes it. Any exception gives -1000.
	 */
	private int DB_GetId() {
		int ret;
		try {
			WallpadSmartKeyRegData wsk_rd = new WallpadSmartKeyRegData(ServiceMain.svcContext);
			ret = wsk_rd.GetEmptyId();
			wsk_rd.closeDB();
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			ret = -1000;
		} catch (Exception e1) {
			Log.e(TAG, "[DB_GetId] - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e1);
			ret = -1000;
		}
		return ret;
	}

	/**
	 * Registers an entry in the smart-key store with the given IDs. It passes on the store's
	 * result, or -1000 when an exception occurs.
	 */
	private int DB_Register(byte Id, byte[] masterKeyId, byte[] cardRegNo, byte[] SmartKeyRegId) {
		int ret;
		try {
			WallpadSmartKeyRegData wsk_rd = new WallpadSmartKeyRegData(ServiceMain.svcContext);
			ret = wsk_rd.Register(Id, masterKeyId, cardRegNo, SmartKeyRegId);
			wsk_rd.closeDB();
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			ret = -1000;
		} catch (Exception e1) {
			Log.e(TAG, "[DB_Register] - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e1);
			ret = -1000;
		}
		return ret;
	}

	/**
	 * Asks the smart-key store whether a matching entry exists. It returns the store's string, or
	 * null when an exception occurs.
	 */
	private String DB_isExist(byte Status, byte[] dongho, byte[] masterKeyId, byte[] smartKeyRegId) {
		String ret = null;
		try {
			WallpadSmartKeyRegData wsk_rd = new WallpadSmartKeyRegData(ServiceMain.svcContext);
			ret = wsk_rd.isExist(Status, dongho, masterKeyId, smartKeyRegId);
			wsk_rd.closeDB();
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			ret = null;
		} catch (Exception e1) {
			Log.e(TAG, "[DB_Register] - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e1);
			ret = null;
		}
		return ret;
	}

	/**
	 * Broadcasts EVENT_DEVICE_CONTROL carrying the code both as an ACTION_UP KeyEvent and as a
	 * "keycode" extra. It returns 0, or -100 when sending throws.
	 */
	private int setSendEventBR(int code) {
		int ret = 0;

		try {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, code);
			Intent BRintent = new Intent("EVENT_DEVICE_CONTROL", null);
			BRintent.putExtra(Intent.EXTRA_KEY_EVENT, event);
			BRintent.putExtra("keycode", code);
			ServiceMain.svcContext.sendBroadcast(BRintent);
		} catch (RuntimeException e) {
			ret = -100;
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e1) {
			Log.e(TAG, "[setSendEventBR] - [Exception Error] code:" + code);
			Log.e(TAG, "[setSendEventBR] - " + e1.toString());
			ret = -100;
			LogUtil.errorLogInfo("", TAG, e1);
		}
		return ret;
	}

	/**
	 * Packs the stored building (Dong) and unit (Ho) numbers into 4 BCD bytes. Each one is
	 * right-aligned into four '0'-padded digits and packed two digits per byte. For example, Dong
	 * "101" becomes "0101", giving 0x01 0x01, and Ho "1203" gives 0x12 0x03. A part longer than 4
	 * characters, or an empty part, returns null.
	 */
	private byte[] getDongHo_BCD() {
		try {
			wallpaddbmgr wbmgr = new wallpaddbmgr(ServiceMain.svcContext);
			wallpaddbmgr.AddressSet tmpAddressInfo = wbmgr.getAddressMGR();
			wbmgr.closeDB();
			byte[] Result = { 0x00, 0x00, 0x00, 0x00 };
			byte[] tmpString = { 0x30, 0x30, 0x30, 0x30 };
			byte tmpPos = 0;
			byte[] tmpSourceString = {};

			tmpSourceString = tmpAddressInfo.Dong.getBytes();
			if (tmpSourceString == null) {
				return null;
			}

			switch (tmpSourceString.length) {
				case 4: {
					tmpPos = 0;
					break;
				}
				case 3: {
					tmpPos = 1;
					break;
				}
				case 2: {
					tmpPos = 2;
					break;
				}
				case 1: {
					tmpPos = 3;
					break;
				}
				default: {
					return null;
				}
			}
			// Copies the source bytes into the right-hand end of the padded buffer. A length of 3
			// starts at position 1, so positions 1 to 3 receive the three characters.
			for (byte i = 0; tmpPos < 4; tmpPos++) {
				tmpString[tmpPos] = tmpSourceString[i++];
			}
			byte h = 0;
			byte l = 0;

			h = (byte) (tmpString[0] - 0x30);
			l = (byte) (tmpString[1] - 0x30);
			// Subtracting 0x30 turns an ASCII digit into its value. The 0x0F masks then keep one
			// nibble per digit, high nibble first.
			Result[0] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[0] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			h = (byte) (tmpString[2] - 0x30);
			l = (byte) (tmpString[3] - 0x30);
			Result[1] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[1] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			// With the rent-house flag set, the last two characters of Ho are dropped before
			// packing, so "120301" packs as "1203". A Ho shorter than two characters makes
			// substring throw, and that is caught below as null.
			if (tmpAddressInfo.UseOrNotRentHouse == true) {
				tmpSourceString = tmpAddressInfo.Ho.substring(0, (tmpAddressInfo.Ho.length() - 2)).getBytes();
			} else {
				tmpSourceString = tmpAddressInfo.Ho.getBytes();
			}

			if (tmpSourceString == null) {
				return null;

			}

			tmpString = new byte[] { 0x30, 0x30, 0x30, 0x30 };

			switch (tmpSourceString.length) {
				case 4: {
					tmpPos = 0;
					break;
				}
				case 3: {
					tmpPos = 1;
					break;
				}
				case 2: {
					tmpPos = 2;
					break;
				}
				case 1: {
					tmpPos = 3;
					break;
				}
				default: {
					return null;
				}
			}

			for (byte i = 0; tmpPos < 4; tmpPos++) {
				tmpString[tmpPos] = tmpSourceString[i++];
			}

			h = (byte) (tmpString[0] - 0x30);
			l = (byte) (tmpString[1] - 0x30);
			Result[2] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[2] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			h = (byte) (tmpString[2] - 0x30);
			l = (byte) (tmpString[3] - 0x30);
			Result[3] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[3] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			return Result;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[getDongHo_BCD] - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}

	/**
	 * Returns element 1 of the stored site_code setting, or null when the setting is missing or
	 * has fewer than two elements.
	 */
	private String getSiteCode_String() {

		String Result = null;
		WallpadDeviceSet Device = new WallpadDeviceSet(ServiceMain.svcContext);
		String[] tmpSet = Device.GetSettingData("site_code");
		Device.closeDB();
		if (tmpSet != null) {
			if (tmpSet.length > 1) {
				Result = tmpSet[1];
			}
		}

		return Result;
	}

	/**
	 * Needs exactly 8 characters and packs them as four BCD bytes, so "12345678" gives 0x12 0x34
	 * 0x56 0x78. Any other length, or a missing setting, returns null.
	 */
	private byte[] getSiteCode_BCD() {
		try {
			String StrCode = getSiteCode_String();
			if (StrCode == null) {
				return null;
			}

			byte[] Result = { 0x00, 0x00, 0x00, 0x00 };
			byte[] tmpSourceString = {};

			tmpSourceString = StrCode.getBytes();
			if (tmpSourceString == null || tmpSourceString.length != 8) {
				return null;
			}
			byte h = 0;
			byte l = 0;

			h = (byte) (tmpSourceString[0] - 0x30);
			l = (byte) (tmpSourceString[1] - 0x30);
			Result[0] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[0] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			h = (byte) (tmpSourceString[2] - 0x30);
			l = (byte) (tmpSourceString[3] - 0x30);
			Result[1] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[1] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			h = (byte) (tmpSourceString[4] - 0x30);
			l = (byte) (tmpSourceString[5] - 0x30);
			Result[2] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[2] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			h = (byte) (tmpSourceString[6] - 0x30);
			l = (byte) (tmpSourceString[7] - 0x30);
			Result[3] = (byte) ((h & 0x0F) << 4 & 0xF0);
			Result[3] |= (byte) ((l & 0x0F) << 0 & 0x0F);

			return Result;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[getSiteCode_BCD] - [Exception Error] ");
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}

	/**
	 * Returns the lock type when it is 31, 32 or 33. Negative codes mark the failure: -1 for no
	 * data, -2 for too few elements, -3 when element 0 is 0 and -4 for an unsupported type.
	 */
	private int getDoorLockType() {
		int result = -1;
		WallpadDeviceSet Device = new WallpadDeviceSet(ServiceMain.svcContext);
		int[] doorLockInfo = Device.Get_DoorLock_Info();
		Device.closeDB();
		if (doorLockInfo == null) {
			result = -1;
		} else if (doorLockInfo.length < 2) {
			result = -2;
		} else {
			if (doorLockInfo[0] == 0) {
				result = -3;
			} else {
				switch (doorLockInfo[1]) {
					case 31:
					case 32:
					case 33:
						result = doorLockInfo[1];
						break;
					default:
						result = -4;
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Maps the stored setting to a result. Only the value 2 gives a positive result (1), and 1, 0
	 * and any other value give -1, -2 and -3. The constructor tests for > 0, so only 2 enables the
	 * open delay.
	 */
	private int getDoorLockOpenDelayUse() {
		int result = -1;
		WallpadDeviceSet Device = new WallpadDeviceSet(ServiceMain.svcContext);
		int mSetting = Device.GetDeviceSetted("\ubb34\uc120\ub3c4\uc5b4\ub77d\ubb38\uc5f4\ub9bc\ub300\uae30\ubaa8\ub4dc");
		Device.closeDB();
		if (mSetting == 2) {
			result = 1;
		} else if (mSetting == 1) {
			result = -1;
		} else if (mSetting == 0) {
			result = -2;
		} else {
			result = -3;
		}
		return result;
	}

	/**
	 * Treats two nulls as equal and exactly one null as unequal. Otherwise the arrays are equal
	 * when they have the same length and the same bytes, and the loop stops at the first
	 * difference.
	 */
	private boolean CompareByteArray(byte[] OperandA, byte[] OperandB) {
		boolean Result = false;

		if (OperandA == null && OperandB == null) {
			return true;
		}

		if (OperandA == null || OperandB == null) {
			return false;
		}

		if (OperandA.length != OperandB.length) {
			return false;
		}

		Result = true;
		for (int i = 0; i < OperandA.length; i++) {
			if (OperandA[i] != OperandB[i]) {
				Result = false;
				break;
			}
		}
		return Result;
	}

	/**
	 * Returns the package of the first running task, out of at most 5 requested. It returns null
	 * when the service is missing or a lookup throws, including the IndexOutOfBoundsException from
	 * an empty task list.
	 */
	private String getTopActivity() {

		String callStrA = null;

		try {
			final ActivityManager activityManager = (ActivityManager) ServiceMain.svcContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
			if (activityManager != null) {
				runningTaskInfo = activityManager.getRunningTasks(5);
			}
			if (runningTaskInfo != null) {
				callStrA = runningTaskInfo.get(0).topActivity.getPackageName();
			}

		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e1) {
			Log.e(TAG, "[Exception] getTopActivity()");
			LogUtil.errorLogInfo("", TAG, e1);
		}

		return callStrA;

	}

	/**
	 * Returns false when the status store cannot be read, so a failure reads the same as the call
	 * app not running.
	 */
	private boolean getCallAppRunningStatus() {
		boolean result = false;
		WallpadStatusData wsb = null;
		try {
			wsb = new WallpadStatusData(ServiceMain.svcContext);
			result = wsb.GetCallAPKStatusRunning();
			wsb.closeDB();
			Log.d(TAG, "[getCallAppRunningStatus] - CALL Running : " + result);
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e1) {
			Log.d(TAG, "[Exception] getCallAppRunningStatus()");
			LogUtil.errorLogInfo("", TAG, e1);
		}
		return result;
	}

	/**
	 * Command bytes passed as CmdType to SendNRead_Variable. Each one has its own parser above,
	 * which checks the reply length and bits.
	 */
	public static class CMDList {
		public static final class Req {
			public static final byte GetDeviceInfo = 0x01;
			public static final byte GetStatus = 0x11;
			public static final byte SetStatusClr = 0x12;
			public static final byte SetStatusVerify = 0x13;
		}
	}

	/**
	 * The decoded device-info reply. Polling uses only FaceRecog_Use, and the remaining fields are
	 * for the debug dump.
	 */
	private class INFO {
		public byte Vendor = 0x00;
		public byte Support_One = 0x00;
		public byte Support_Two = 0x00;

		private boolean FaceRecog_Use = false;
		private boolean IrisRecog_Control = false;
		private boolean VeinRecog_Control = false;
		private byte FwVer_Year = 0x00;
		private byte FwVer_Month = 0x00;
		private byte FwVer_Day = 0x00;
		private byte FwVer_Number = 0x00;
		private byte ProtocolVer_Main = 0x00;
		private byte ProtocolVer_Sub = 0x00;

		public String ToDebugString() {
			String Result = "==========================";
			Result += "\r\n";
			Result += "Info";
			Result += "\r\n";
			Result += "==========================";
			Result += "\r\n";
			Result += "Vender        : " + String.format("0x%02X", this.Vendor);
			Result += "\r\n";
			// The year byte is an offset from 2000, so 24 prints as 2024.
			Result += "FwVer         : " + (2000 + this.FwVer_Year) + "." + this.FwVer_Month + "." + this.FwVer_Day + "." + this.FwVer_Number;
			Result += "\r\n";
			Result += "ProtocolVer   : V" + this.ProtocolVer_Main + "." + this.ProtocolVer_Sub;
			Result += "\r\n";
			Result += "==========================";
			return Result;
		}
	}

	/**
	 * The decoded status byte and the two ID bytes. Driver keeps the last applied copy so that
	 * UpdateVariables can detect changes.
	 */
	private class STATUS {

		private boolean bSensorDetect = false;
		private boolean bError = false;
		private byte BioID_1 = 0x00;
		private byte BioID_2 = 0x00;

		public String ToDebugString() {
			String Result = "==========================";
			Result += "\r\n";
			Result += "StatusList";
			Result += "\r\n";
			Result += "==========================";
			Result += "\r\n";
			Result += "bSensorDetect  : " + this.bSensorDetect;
			Result += "\r\n";
			Result += "bError         : " + this.bError;
			Result += "\r\n";
			Result += "BioID_1  : " + this.BioID_1;
			Result += "\r\n";
			Result += "BioID_2  : " + this.BioID_2;
			Result += "\r\n";
			Result += "==========================";
			return Result;
		}
	}

	/**
	 * Holds all per-device polling state. do_ctr replaces the whole instance when the stage is not
	 * recognized, which resets the stage to First, the search count to 0 and the stored status to
	 * its defaults.
	 */
	public class Driver {
		private PollingList Polling = new PollingList();

		private INFO Info = new INFO();
		private STATUS Status = new STATUS();
		private byte[] DongHoBCD = { 0x00, 0x00, 0x00, 0x00 };
		private byte[] SiteCodeBCD = { 0x00, 0x00, 0x00, 0x00 };

		private boolean RegisterInitMode = false;
		private byte CardRegNo = 0x00;

		private class PollingList {
			public byte Status;
			public int SearchTryCount;

			public boolean bRandomKeyGeneration;
			public byte[] RandomKeyBuffer;

			public long RegisterPauseTimeOutTick;

			public long RssiSyncTick;
			public long LedSyncTick;
			public long CamSyncTick;

			private PollingList() {
				SetStatus(STATUS.First);
				SearchTryCount = 0;

				bRandomKeyGeneration = true;
				RandomKeyBuffer = new byte[] { 0x00, 0x00 };

				RegisterPauseTimeOutTick = 0;

				RssiSyncTick = 0;
				LedSyncTick = 0;
				CamSyncTick = 0;
			}

			/**
			 * Accepts only the four stage codes, and any other value leaves the current stage
			 * unchanged. Because of this, the else branch in do_ctr is reached only when Status is
			 * written directly.
			 */
			public void SetStatus(byte NewStatus) {
				switch (NewStatus) {
					case STATUS.First:
					case STATUS.FirstTimeOut:
					case STATUS.Normal: {
						Status = NewStatus;
						break;
					}
					case STATUS.OpenDoor: {
						Status = NewStatus;
						break;
					}
					default: {
						break;
					}
				}
			}

			/**
			 * Stage codes in polling order. OpenDoor always returns to Normal after a successful
			 * clear.
			 */
			private final class STATUS {
				public final static byte First = 0x00;
				public final static byte FirstTimeOut = 0x01;
				public final static byte Normal = 0x02;
				public final static byte OpenDoor = 0x03;
			}
		}
	}
}
