/*
 * Polls a real-time utility meter over a request/reply link and keeps the latest readings for five
 * meters (electricity, water, hot water, gas, calorie) in one shared status object inside Driver.
 * The periodic do_ctr call sends a GetAll request, Send_GetAll validates the reply and decodes its
 * BCD fields, and UpdateVariables merges the result into the stored status. After the merge,
 * checkMeasureError turns repeated per-meter error flags into broadcast alarms. Until the first
 * GetAll succeeds, the polling state stays First or FirstTimeOut and both control entry points
 * refuse commands with FAIL;-110. NoSinkCtrl and do_ctrEmm answer text commands from that stored
 * status.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Intent;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Locale;

public class RealTimeMeter_Controller extends DeviceManager {

	@Override
	protected void do_boot() {
	}
	
	/**
	 * Answers string commands: Refresh, SetErrorRelease and ElecAccSave. Any other command, or a
	 * failed ElecAccSave write, falls through to FAIL;-1.
	 */
	@Override
	public String NoSinkCtrl(String Cmd){
		DeviceLog("[NoSinkCtrl] Start");

		/* Driver Status Check */
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			// The device has not answered a GetAll yet, so there is no status to report or act on.
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return String.format("FAIL;%d", -110);
		}


		// A nonzero ret from the parser means the command string could not be split. In that case
		// CmdStr is not used.
		CtrDevFormat ParamFormat = GetCtrDevParamParsing(Cmd, 5);

		/* Result Check */
		if (ParamFormat.ret != 0){
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ParamFormat.ret + ")");
			return String.format("FAIL;%d", -2);
		}


		// Refresh
		if (ParamFormat.CmdStr != null && ParamFormat.CmdStr.equals("Refresh")) {
			// Answers from the status kept by the last poll; no request goes to the device here,
			// unlike the Refresh branch of do_ctrEmm.
			return RefreshResult();
		} else if(ParamFormat.CmdStr != null && ParamFormat.CmdStr.equals("SetErrorRelease")){
			// Local error counters are zeroed only after the device accepts the release command.
			// On a refused release the counters, and any raised alarms, stay as they are.
			if(Send_SetErrorRelease() == false){
				return String.format("FAIL;%d", -300);
			}else{
				resetMeasureErrorCnt();
				return "SUCCESS";
			}
		} else if(ParamFormat.CmdStr != null && ParamFormat.CmdStr.equals("ElecAccSave")){
			Log.i(TAG, "==================================");
			Log.i(TAG, "[NoSinkCtrl] ElecAccSave");
			Log.i(TAG, "==================================");

			boolean bSetResult = false;
			
			/* DB 오픈 */
			/* 저장된 누적값 가져와서 출력 */
			/* 현재 값을 DB에 저장 */
			/* DB 닫기 */

			WallpadStatusData dataMgr = new WallpadStatusData(ServiceMain.svcContext);
			// Reads the previously stored electricity accumulation only to log it, then stores the
			// value from the last poll in its place. The database is closed before the result is
			// checked.
			double dOldElecAcc = dataMgr.Get_RealTimeMeter_ElecAcc();
			double dNewElecAcc = mDriver.Status.Elec.Acc;
			
			Log.i(TAG, "OldElecAcc : " +dOldElecAcc);
			Log.i(TAG, "NewElecAcc : " +dNewElecAcc);
			
			bSetResult = dataMgr.Set_RealTimeMeter_ElecAcc(dNewElecAcc);
			dataMgr.closeDB();
			
			Log.i(TAG, "Set_RealTimeMeter_ElecAcc - "+bSetResult);
			Log.i(TAG, "==================================");
			if (bSetResult) return "SUCCESS";
		}

		return String.format("FAIL;%d", -1);
	}

	/**
	 * Same readiness and parse checks as NoSinkCtrl, but every result is also written into
	 * mem.retVal. Refresh here forces a fresh GetAll before answering.
	 */
	@Override
	protected String do_ctrEmm(DeviceCtrSHMem mem) {
		DeviceLog("[do_ctrEmm] Start");
		
		DeviceLog("cmd    : " +mem.cmd);
		DeviceLog("StrArg : " +mem.StrArg);
		
		
		/* Driver Status Check */
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			mem.retVal = String.format("FAIL;%d", -110);
			return mem.retVal;
		}
		
		CtrDevFormat ParamFormat = GetCtrDevParamParsing(mem.StrArg, 5);

		/* Result Check */
		if (ParamFormat.ret != 0){
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ParamFormat.ret + ")");
			mem.retVal = String.format("FAIL;%d", -2);
			return mem.retVal;
		}
		
		/* Cmd 계산 */
		if (ParamFormat.CmdStr != null && ParamFormat.CmdStr.equals("Refresh")) {
			// 제어 동작
			DataClasses.RealTimeMeter rtdata = Send_GetAll();

			// A null result means the reply was missing or failed validation. In that case the
			// stored status is untouched and FAIL;-111 is returned.
			if (rtdata != null) {
				UpdateVariables(rtdata, true);
				mem.retVal = RefreshResult();
				return mem.retVal;
			}

			mem.retVal = "FAIL;-111";
			return mem.retVal;
			
		} else {
			mem.retVal = "UNKNOWNCMD";
			return mem.retVal;
		}

	}

	private static final String TAG = "RealTimeMeter";


	/**
	 * Number of polls that may fail in state First before the state drops to FirstTimeOut.
	 */
	private final int MAX_SEARCH_COUNT = 3;


	/**
	 * Command codes passed as the command argument of SendNRead_Variable.
	 */
	public static class CMDList{
		public static final class Req{
			public static final byte GetEach = 0x01;
			public static final byte GetAll = 0x02;
			public static final byte SetReleaseError = 0x03;
		}
	}

	/**
	 * Meter kind numbers. Each one is both the kind byte expected at that slot of a GetAll reply
	 * and the switch key in Send_GetAll.
	 */
	public static class KIND{
		public static final byte ELEC = 1;
		public static final byte WATER = 2;
		public static final byte HOTWATER = 3;
		public static final byte GAS = 4;
		public static final byte CALORIE = 5;
	}

	/**
	 * One latch per meter, set when its alarm is broadcast and cleared when its recovery is
	 * broadcast. Each alarm therefore goes out once per episode instead of once per poll.
	 */
	private boolean bElecErrorNoti= false;
	private boolean bWaterErrorNoti= false;
	private boolean bHotWaterErrorNoti= false;
	private boolean bGasErrorNoti= false;
	private boolean bHeatingErrorNoti= false;


	public RealTimeMeter_Controller() {
		super();

		super.CommDataGeneration(1);
		mDriver = new Driver();
	}

	private byte DEVICE_ADDRESS = (byte) 0xD1;


	@Override
	public void DeviceLog(String log) {
		// Debug output appears only while log_sw is on; warnings and info logs in this class
		// bypass it.
		if (log_sw) {
			Log.d(TAG, log);
		}
	}


	@SuppressWarnings("unused")
	public class Driver {

		private class PollingList {

			public byte Status = 0;
			public int SearchTryCount = 0;

			/**
			 * Values other than the three known states are logged and ignored, so Status can only
			 * hold First, FirstTimeOut or Normal through this setter.
			 */
			public void setDevicePollingStatus(final byte hStatus) {
				Log.i(TAG,"[setDevicePollingStatus] hStatus ["+String.format("0x%02X", hStatus)+"]");
				
				if (hStatus == STATUS.First || hStatus == STATUS.FirstTimeOut || hStatus == STATUS.Normal){
					Status = hStatus;
				}
			}

			private final class STATUS {
				public static final byte First = 0x00;
				public static final byte FirstTimeOut = 0x01;
				public static final byte Normal = 0x02;
			}
		}

		private PollingList Polling = new PollingList();
		private DataClasses.RealTimeMeter Status = new DataClasses.RealTimeMeter();
	}

	private Driver mDriver = null;
	
	private static byte []ShareData = null; // 마지막으로 수신한 GetAll 응답 데이터
	
	/**
	 * Returns the array itself, not a copy. It is null after a failed poll, and a later successful
	 * poll with the same reply length overwrites it in place.
	 */
	public static byte[] GetShareData() {
		return ShareData;
	}
	
	/**
	 * Drives the polling state machine once per call. First and FirstTimeOut both keep retrying
	 * GetAll, and any success moves to Normal. Normal only refreshes values.
	 */
	@Override
	protected void do_ctr() {
		DeviceLog("Polling ");

		// 처음 Polling 시도


		/* Device Status Polling */
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){

			// Status == 0 일 경우 Search 를 시도
			if (mDriver.Polling.Status == Driver.PollingList.STATUS.First){
				// Search Try Count 를 MAX_SEARCH_COUNT 까지 시도
				if (mDriver.Polling.SearchTryCount++ >= MAX_SEARCH_COUNT){
					// The post-increment compares the old value, so polls with counts 0, 1 and 2
					// pass. The fourth failed call (count 3) trips the timeout and removes the
					// device from the init checker.
					mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");

					ServiceMain.deviceInitChecker.Remove(DeviceName);
				}
			}

			// Sent even on the call that just timed out, so a device that answers late can still
			// reach Normal.
			DataClasses.RealTimeMeter rtdata = Send_GetAll();

			if (rtdata != null) {
				UpdateVariables(rtdata, true);
				// UpdateVariables runs while the state is not yet Normal. Because of that order,
				// it replaces the whole status object instead of merging field by field.
				mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
				ServiceMain.deviceInitChecker.Remove(DeviceName);
			}

		} else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal){

			DataClasses.RealTimeMeter rtdata = Send_GetAll();
			if (rtdata != null) {
				UpdateVariables(rtdata, true);
			}

		}else{
			// Status was altered outside the setter, so the driver is rebuilt, which returns
			// polling to First with a zero search count.
			mDriver = new Driver();
		}

	}

	/**
	 * Returns a decoded status, or null when the reply is missing, shorter than 3 bytes, has bit
	 * 0x20 or 0x40 set in byte 0, or does not report 5 in byte 1. Every call adds a success or
	 * failure to the do count.
	 */
	private DataClasses.RealTimeMeter Send_GetAll(){

		DeviceLog("[Send_GetAll] Start");

		byte[] Var = null;
		Var = new byte[1];

		DataClasses.RealTimeMeter ret = null;

		Var[0] = 0x00;
		byte[] RecvArr = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetAll, Var);

		if (RecvArr == null) {
			DeviceLog("[Send_GetAll] Reply is null");
		}else if (RecvArr.length < 3){
			Log.w(TAG, "[Send_GetAll] Reply.length MIN Length Out Of Range ... (length:" + RecvArr.length + ")");
		}else if ((RecvArr[0] & 0x60) != 0){
			Log.w(TAG, "[Send_GetAll] D1 : Error (data:" + this.ToByteString(RecvArr[0]) + ")");
		}else if (RecvArr[1] != 5){
			Log.w(TAG, "[Send_GetAll] D2 : Error (data:" + this.ToByteString(RecvArr[1]) + ")");
		}else{
			int Cnt = 2;

			DataClasses.RealTimeMeter _ret = new DataClasses.RealTimeMeter();

			//Error Cnt 체크

			if( (RecvArr[0] & 1) != 0){
				// Bits 0 to 4 of byte 0 are per-meter error flags, read in the order elec, water,
				// hot water, gas, heating; each becomes a count of 0 or 1.
				_ret.nElecErrorCnt = 1;
			}else{
				_ret.nElecErrorCnt = 0;
			}

			if( (RecvArr[0] & 2) != 0){
				_ret.nWaterErrorCnt = 1;
			}else{
				_ret.nWaterErrorCnt = 0;
			}

			if( (RecvArr[0] & 4) != 0){
				_ret.nHotWaterErrorCnt = 1;
			}else{
				_ret.nHotWaterErrorCnt = 0;
			}

			if( (RecvArr[0] & 8) != 0){
				_ret.nGasErrorCnt = 1;
			}else{
				_ret.nGasErrorCnt = 0;
			}

			if( (RecvArr[0] & 16) != 0){
				_ret.nHeatingErrorCnt = 1;
			}else{
				_ret.nHeatingErrorCnt = 0;
			}

			// Walks five slots starting at byte 2. A supported slot is 1 kind byte, 4 now bytes
			// and 3 accumulation bytes (8 bytes). An unsupported slot is the kind byte alone.
			_byte: for (byte _byte = 0; _byte < 5; _byte++) {
				if (RecvArr.length < Cnt + 1){
					Log.w(TAG, "[Send_GetAll] Reply.length Error #1");
					break _byte;
				}

				byte byteKind = RecvArr[Cnt++];
				boolean bIsGetData = false;
				double nu = 0;
				double fr = 0;

				byte[] FRBuf = new byte[4];

				// Slot i must carry kind i+1, for example 3 for hot water in the third slot.
				if (byteKind == (byte) (_byte + 1)){
					bIsGetData = true;
					// Needs Cnt+7 bytes, i.e. 4 now bytes and 3 accumulation bytes after the kind
					// byte already consumed.
					if (RecvArr.length < Cnt + FRBuf.length + (FRBuf.length - 1)){
						Log.w(TAG, "[Send_GetAll] Reply.length Error #2");
						break _byte;
					}

					/* Now(FRBuf) */
					for(byte c=0; c < FRBuf.length; c++){
						FRBuf[c] = RecvArr[Cnt++];
					}

					// bIsGetData is true here, so this call decodes the 4 now bytes; the next call
					// passes false and decodes 3.
					nu = CONV_MeterFormat(FRBuf, byteKind, bIsGetData);

					/* Acc(FRBuf) */
					for(byte c=0; c < (FRBuf.length-1); c++){
						// Only the first three bytes are overwritten. The stale fourth byte is
						// ignored because the accumulation decode never reads index 3.
						FRBuf[c] = RecvArr[Cnt++];
					}

					fr = CONV_MeterFormat(FRBuf, byteKind, !bIsGetData);
				}else if (byteKind == (byte) ((_byte + 1) | 0x80))
				{
					// 미지원 계량기
					bIsGetData = false;
				}else{
					// A kind with 0x80 set, e.g. 0x81 in slot 1, marks an unsupported meter and
					// leaves nu and fr at 0. Any other value stops the walk here.
					Log.w(TAG, "[Send_GetAll] Kind Out Of Range !!! (Kind" + this.ToByteString(byteKind) + ")");
					break _byte;
				}

				switch (_byte + 1){
				case KIND.ELEC:
					_ret.Elec.Input(bIsGetData, nu, fr);
					break;
				case KIND.WATER:
					_ret.Water.Input(bIsGetData, nu, fr);
					break;
				case KIND.HOTWATER:
					_ret.HotWater.Input(bIsGetData, nu, fr);
					break;
				case KIND.GAS:
					_ret.Gas.Input(bIsGetData, nu, fr);
					break;
				case KIND.CALORIE:
					_ret.Calorie.Input(bIsGetData, nu, fr);
					break;
				}
			}

			// A break inside the loop still lands here. Later meters keep their defaults, and the
			// reply is treated as a success.
			ret = _ret;

            // The raw reply is kept for GetShareData; the buffer is reallocated only when the
            // reply length changes.
            if(ShareData == null || RecvArr.length != ShareData.length){
                ShareData = new byte[RecvArr.length];
            }
            
            for(int i=0; i<RecvArr.length; i++) {
            	ShareData[i] = RecvArr[i];
            }
            
			AddDoCount(true);

			return ret;
		}

		// The shared raw copy is dropped on every failed reply, so GetShareData never returns data
		// older than the last poll.
		AddDoCount(false);
		
		if(ShareData != null){
			ShareData = null;
		}

		return ret;
	}

	/**
	 * Decodes packed BCD into a meter value. bIsNow selects the 4-byte now format; otherwise the
	 * 3-byte accumulation format is used. A null buffer or a buffer too short for its format
	 * yields 0.
	 */
	private double CONV_MeterFormat(byte BCDBuffer[], byte Kind, boolean bIsNow){
		double ret = 0;

		if (BCDBuffer == null){
			return 0;
		}else if (!bIsNow && BCDBuffer.length < 3) {
			return 0;
		}else if (bIsNow && BCDBuffer.length < 4) {
			return 0;
		}

		if (Kind == KIND.ELEC){
			// Example: now bytes 0x01 0x23 0x45 0x67 give 10000 + 2300 + 45 + 0.67 = 12345.67;
			// accumulation bytes 0x01 0x23 0x45 give 12345.
			ret = (FROM_BCD((byte) BCDBuffer[0]) * 10000) + (FROM_BCD((byte) BCDBuffer[1]) * 100) + (FROM_BCD((byte) BCDBuffer[2]) * 1.0);

			if (bIsNow){
				ret += (FROM_BCD((byte) BCDBuffer[3]) * 0.01);
				// Rounding goes through a formatted string. Locale.US keeps the decimal point a
				// dot so parseDouble accepts it.
				ret = Double.parseDouble(String.format(Locale.US, "%.2f", ret));
			}else{
				ret = Double.parseDouble(String.format(Locale.US, "%.0f", ret));
			}
		}else {
			if (bIsNow){
				// Example: now bytes 0x01 0x23 0x45 0x67 give 1000 + 230 + 4.5 + 0.067 = 1234.567.
				ret = (FROM_BCD((byte) BCDBuffer[0]) * 1000) + (FROM_BCD((byte) BCDBuffer[1])*10) + (FROM_BCD((byte) BCDBuffer[2])*0.1) + (FROM_BCD((byte) BCDBuffer[3])*0.001);
			}else{
				// Example: accumulation bytes 0x12 0x34 0x56 give 120 + 3.4 + 0.056 = 123.456.
				ret = (FROM_BCD((byte) BCDBuffer[0])*10)+ (FROM_BCD((byte) BCDBuffer[1])*0.1) + (FROM_BCD((byte) BCDBuffer[2])*0.001);
			}

			ret = Double.parseDouble(String.format(Locale.US, "%.3f", ret));
		}


		return ret;
	}

	/**
	 * Converts one BCD byte to 0..99. Digits above 9 are not rejected; for example 0xFF gives 165,
	 * which the byte cast turns into -91.
	 */
	private byte FROM_BCD(byte bcd) {
		// The mask is needed because a byte such as 0x99 is negative and the shift sign-extends
		// it.
		return (byte) ((((bcd >> 4) & 0x0F) * 10) + (bcd & 0x0F));
	}


	/**
	 * Returns true only when the reply's first byte is 0x00. A null or empty reply throws, the
	 * exception is caught here, and the method returns false.
	 */
	private boolean Send_SetErrorRelease() {
		try {
		boolean ret = false;

		DeviceLog("[Send_SetErrorRelease] Start");

		byte[] Var = null;
		Var = new byte[1];
		Var[0] = 0x00;

		byte[] RecvArr = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.SetReleaseError, Var);

		if (RecvArr[0] == 0x00){
			ret = true;
		}else{
			Log.w(TAG, "[Send_SetErrorRelease] D1 is not 0x00 -> D1:" + RecvArr[0]);
		}

		// Only a refused release is counted; success adds no do count.
		if (!ret) {
			AddDoCount(false);
		}
		

		return ret;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		} catch (Exception e) {
			Log.e(TAG,"[Exception] Send_SetErrorRelease()");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
	}
	
	/**
	 * Merges a decoded reply into mDriver.Status and then runs the alarm check. Returns false only
	 * when an argument or the stored status is null.
	 */
	private boolean UpdateVariables(DataClasses.RealTimeMeter status, boolean nReflection) {
		if(mDriver == null){
			return false;
		}

		if(mDriver.Status == null){
			return false;
		}

		if(status == null){
			return false;
		}

		boolean bUpdated = false;

		// In Normal the stored object is kept and changed values are copied into it, unless any
		// meter's Support differs. A Support change replaces the whole object.
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal){
			/* Support 여부 체크 */
			if (mDriver.Status.Elec.Support != status.Elec.Support ||
					mDriver.Status.Water.Support != status.Water.Support ||
					mDriver.Status.HotWater.Support != status.HotWater.Support ||
					mDriver.Status.Gas.Support != status.Gas.Support ||
					mDriver.Status.Calorie.Support != status.Calorie.Support){
				Log.w(TAG, "------------------------------------");
				Log.w(TAG, "Warning!!! Support Change!!!");
				Log.w(TAG, "------------------------------------");
				mDriver.Status = status;
				bUpdated = true;
			}

			if (!bUpdated){
				if (mDriver.Status.Elec.Now != status.Elec.Now){
					mDriver.Status.Elec.Now = status.Elec.Now;
					bUpdated = true;
				}

				if (mDriver.Status.Elec.Acc != status.Elec.Acc){
					mDriver.Status.Elec.Acc = status.Elec.Acc;
					bUpdated = true;
				}

				if (mDriver.Status.Water.Now != status.Water.Now){
					mDriver.Status.Water.Now = status.Water.Now;
					bUpdated = true;
				}

				if (mDriver.Status.Water.Acc != status.Water.Acc){
					mDriver.Status.Water.Acc = status.Water.Acc;
					bUpdated = true;
				}

				if (mDriver.Status.HotWater.Now != status.HotWater.Now){
					mDriver.Status.HotWater.Now = status.HotWater.Now;
					bUpdated = true;
				}

				if (mDriver.Status.HotWater.Acc != status.HotWater.Acc){
					mDriver.Status.HotWater.Acc = status.HotWater.Acc;
					bUpdated = true;
				}

				if (mDriver.Status.Gas.Now != status.Gas.Now){
					mDriver.Status.Gas.Now = status.Gas.Now;
					bUpdated = true;
				}

				if (mDriver.Status.Gas.Acc != status.Gas.Acc){
					mDriver.Status.Gas.Acc = status.Gas.Acc;
					bUpdated = true;
				}

				if (mDriver.Status.Calorie.Now != status.Calorie.Now){
					mDriver.Status.Calorie.Now = status.Calorie.Now;
					bUpdated = true;
				}

				if (mDriver.Status.Calorie.Acc != status.Calorie.Acc){
					mDriver.Status.Calorie.Acc = status.Calorie.Acc;
					bUpdated = true;
				}
			}
		}else{
			// Before Normal the reply simply becomes the status, so its 0/1 error flags become the
			// counters as they are.
			mDriver.Status = status;
			bUpdated = true;
		}
		
		// 계측기 에러

		if (mDriver.Status != status) {
		// Runs only when the stored object was kept. Each poll that flags a meter adds 1, capped
		// at 10. Counters never fall here; only resetMeasureErrorCnt or a whole-object replacement
		// lowers them.
		if(status.nElecErrorCnt > 0 && mDriver.Status.nElecErrorCnt < 10) {
			mDriver.Status.nElecErrorCnt++;
		}

		if(status.nWaterErrorCnt > 0 && mDriver.Status.nWaterErrorCnt < 10) {
			mDriver.Status.nWaterErrorCnt++;
		}

		if(status.nHotWaterErrorCnt > 0 && mDriver.Status.nHotWaterErrorCnt < 10) {
			mDriver.Status.nHotWaterErrorCnt++;
		}

		if(status.nGasErrorCnt > 0 && mDriver.Status.nGasErrorCnt < 10){
			mDriver.Status.nGasErrorCnt++;
		}

		if(status.nHeatingErrorCnt > 0 && mDriver.Status.nHeatingErrorCnt < 10){
			mDriver.Status.nHeatingErrorCnt++;
		}
		}
		
		// Runs on every merge, even when no reading changed, because counters can rise without
		// setting bUpdated.
		checkMeasureError();

		// Listeners are notified only for reading or support changes; a counter change alone does
		// not notify them.
		if (bUpdated && nReflection) {
			StatusChanged();
			
			
			DeviceLog("UpdateVariables !!!! *************************************** ");
			DeviceLog(mDriver.Status.ToDebugString());
		}
		
		return true;

	}
	
	/**
	 * Per meter, an alarm code is broadcast once the counter reaches 3, and the next higher code
	 * is broadcast when the counter returns to 0. Example: three consecutive flagged Normal polls
	 * from 0 give counts 1, 2, 3, and the third sends 1082 for electricity.
	 */
	private void checkMeasureError(){
    	try{
    		if(bElecErrorNoti) {
    			if(mDriver.Status.nElecErrorCnt < 1) {
    				// 정상 복귀
    				sendBRMeasureAlarm(1083);
    				// Clears only this meter's flag.
    				bElecErrorNoti = false;
    			} 
    		}else{
    			if(mDriver.Status.nElecErrorCnt >= 3) {
    				// 전기 이상
    				sendBRMeasureAlarm(1082);
    				bElecErrorNoti = true;
    			}
    		}
    		
    		if(bWaterErrorNoti) {
    			if(mDriver.Status.nWaterErrorCnt < 1) {
    				// 정상 복귀
    				sendBRMeasureAlarm(1085);
    				bWaterErrorNoti = false;
    			} 
    		}else{
    			if(mDriver.Status.nWaterErrorCnt >= 3) {
    				// 수도 이상
    				sendBRMeasureAlarm(1084);
    				bWaterErrorNoti = true;
    			}
    		}
    		
    		if(bHotWaterErrorNoti) {
    			if(mDriver.Status.nHotWaterErrorCnt < 1) {
    				// 정상 복귀
    				sendBRMeasureAlarm(1087);
    				bHotWaterErrorNoti = false;
    			} 
    		}else{
    			if(mDriver.Status.nHotWaterErrorCnt >= 3) {
    				// 온수 이상
    				sendBRMeasureAlarm(1086);
    				bHotWaterErrorNoti = true;
    			}
    		}
    		
    		if(bGasErrorNoti) {
    			if(mDriver.Status.nGasErrorCnt < 1) {
    				// 정상 복귀
    				sendBRMeasureAlarm(1089);
    				bGasErrorNoti = false;
    			} 
    		}else{
    			if(mDriver.Status.nGasErrorCnt >= 3) {
    				// 가스 이상
    				sendBRMeasureAlarm(1088);
    				bGasErrorNoti = true;
    			}
    		}
    		
    		if(bHeatingErrorNoti) {
    			if(mDriver.Status.nHeatingErrorCnt < 1) {
    				// 정상 복귀
    				sendBRMeasureAlarm(1091);
    				bHeatingErrorNoti = false;
    			} 
    		}else{
    			if(mDriver.Status.nHeatingErrorCnt >= 3) {
    				// 난방 이상
    				sendBRMeasureAlarm(1090);
    				bHeatingErrorNoti = true;
    			}
    		}
    	}  catch (RuntimeException e) {
    		LogUtil.errorLogInfo("", TAG, e);
    	}catch(Exception e){
    		Log.e(TAG,"[Exception] checkMeasureErrorAlarm()");
    		LogUtil.errorLogInfo("", TAG, e);
    	}
    }
	
    /**
     * Sends a broadcast with action WALLPAD_NOTIFY and the code in extra KIND. Failures are only
     * logged, so a caller's latch is set even if the send failed.
     */
    private void sendBRMeasureAlarm(int nKind){
    	try{
    		Intent BRIntent = new Intent();
			BRIntent.setAction("WALLPAD_NOTIFY");
			BRIntent.putExtra("KIND", nKind);
			ServiceMain.svcContext.sendBroadcast(BRIntent);
    	}  catch (RuntimeException e) {
    		LogUtil.errorLogInfo("", TAG, e);
    	}catch(Exception e){
    		Log.e(TAG,"[Exception] sendBRMeasureAlarm(int nKind)");
    		LogUtil.errorLogInfo("", TAG, e);
    	}
    }
    
    /**
     * Zeroes all five counters. On the next poll checkMeasureError sends recovery codes for meters
     * whose latch is set, unless that poll flags them again.
     */
    private void resetMeasureErrorCnt(){
    	try{
    		mDriver.Status.nElecErrorCnt = 0;
    		mDriver.Status.nWaterErrorCnt = 0;
    		mDriver.Status.nHotWaterErrorCnt = 0;
    		mDriver.Status.nGasErrorCnt = 0;
    		mDriver.Status.nHeatingErrorCnt = 0;
    	}  catch (RuntimeException e) {
    		LogUtil.errorLogInfo("", TAG, e);
    	}catch(Exception e){
    		Log.e(TAG,"[Exception] resetMeasureErrorCnt()");
    		LogUtil.errorLogInfo("", TAG, e);
    	}
    }
	
	/* 기기 수신 '결과값' 생성 */
	private String RefreshResult() {
		// Returned unchanged only if building the text below throws. On success the reply is
		// SUCCESS followed by Support;Acc;Now for each of the five meters in kind order, with a
		// trailing semicolon.
		String ret = "FAIL;-100000";
		
		DeviceLog("RefreshResult_Sample call : ");

		/* Driver Status Check */
		if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
			return String.format("FAIL;%d", -110);
		}
		
		try{
			if(mDriver == null){
				return String.format("FAIL;%d", -110);
			}

			if(mDriver.Status == null){
				return String.format("FAIL;%d", -110);
			}

			/* 계량기별 지원 여부, 누적, 실시간 순서 */
			ret =  "SUCCESS;" + mDriver.Status.Elec.Support + ";" + mDriver.Status.Elec.Acc + ";" + mDriver.Status.Elec.Now + ";"
					+ mDriver.Status.Water.Support + ";" + mDriver.Status.Water.Acc + ";" + mDriver.Status.Water.Now + ";"
					+ mDriver.Status.HotWater.Support + ";" + mDriver.Status.HotWater.Acc + ";" + mDriver.Status.HotWater.Now + ";"
					+ mDriver.Status.Gas.Support + ";" + mDriver.Status.Gas.Acc + ";" + mDriver.Status.Gas.Now + ";"
					+ mDriver.Status.Calorie.Support + ";" + mDriver.Status.Calorie.Acc + ";" + mDriver.Status.Calorie.Now + ";";
			}catch(RuntimeException e){
				LogUtil.errorLogInfo("", TAG, e);	
			}catch(Exception e){
				Log.e(TAG,"[Exception Error] RefreshResult");
				LogUtil.errorLogInfo("", TAG, e);
		}
		DeviceLog(" RefreshResult_Sample return : " +ret);

		return ret;
	}


}
