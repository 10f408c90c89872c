/*
 * Runs a device driver skeleton as a polling state machine. Each do_ctr call sends a probe while
 * the device search is in its First or FirstTimeOut phase, and counts tries in First until the
 * search times out. Commands from NoSinkCtrl or do_ctrEmm get a busy code during those two phases.
 * After that they are parsed and answered with a failure or unknown-command result. The nested
 * Driver holds the PollingList whose Status and SearchTryCount both paths read, and replacing
 * mDriver resets both.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.util.LogUtil;

public class Sample_Controller extends DeviceManager {

	private static final String TAG="Sample_Controller";
	/**
	 * Try limit for the first search. The count is post-incremented and compared with >, so counts
	 * 0 to 3 pass and the timeout fires on the fifth poll, when the count is 4.
	 */
	private final int MAX_SEARCH_COUNT= 3;
	/**
	 * Holds the polling state; a new instance starts again at status First with zero tries.
	 */
	private Driver mDriver = null;

	public Sample_Controller()
	{
		super.CommDataGeneration(1);
		mDriver = new Driver();
	}

	@Override
	public void DeviceLog(String DeviceLogMsg) {
		// Only these debug messages depend on the inherited log_sw flag; the info and warning logs
		// below are always written.
		if(log_sw==true){
			Log.d(TAG, DeviceLogMsg);
		}
	}

	@Override
	protected void do_boot() {
	}
	
	@Override
	protected void do_ctr() {
		DeviceLog("Polling ");
		// The probe goes out on every poll in both search phases, but tries are counted only in
		// First, so FirstTimeOut keeps probing with no further state change.
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
				mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ) {
			Send_Sample();
			if (mDriver.Polling.Status == Driver.PollingList.STATUS.First){
				if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT ){//First Search TimeOut
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");
				}
			}
		}
		else if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal ){// unknown status: start over
			// A status outside the three known values restarts the search with a new Driver;
			// Normal leaves everything unchanged.
			mDriver = new Driver();
		}
	}

	@Override
	public String NoSinkCtrl(String CmdParam) {
		DeviceLog("[NoSinkCtrl] Start");
		String ResultVal="FAIL;-100000";
		if(mDriver.Polling.Status != Driver.PollingList.STATUS.First &&
				mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut){
			// Any nonzero ret from the inherited parser is reported as "FAIL;-2" before the
			// command name is looked at.
			CtrDevFormat GetData = GetCtrDevParamParsing(CmdParam,5);
			if (GetData.ret != 0){
				Log.w(TAG,"[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + GetData.ret + ")");
				ResultVal="FAIL;-2";
				return ResultVal;
			}

			// no command is handled yet
			if (GetData.CmdStr!=null){
				GetData.CmdStr.equals("Refresh");
			}
			// A well-formed command still ends with "FAIL;-1", because no command name is matched.
			ResultVal="FAIL;-1";
		}
		else
		{
			// While the device search is still running, commands are answered with "FAIL;-110".
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			ResultVal="FAIL;-110";
		}
		return ResultVal;
	}

	@Override
	protected String do_ctrEmm(DeviceCtrSHMem pDeviceCtrSHMem) {
		DeviceLog("[do_ctrEmm] Start");
		DeviceLog("cmd    : " + pDeviceCtrSHMem.cmd);
		DeviceLog("StrArg : " + pDeviceCtrSHMem.StrArg);
		if(mDriver.Polling.Status != Driver.PollingList.STATUS.First &&
				mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut){
			// Same gating and parsing as NoSinkCtrl, but the result is written into the record's
			// retVal and also returned, so the caller can read it either way.
			CtrDevFormat GetData = GetCtrDevParamParsing(pDeviceCtrSHMem.StrArg,5);
			if (GetData.ret != 0){
				Log.w(TAG,"[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + GetData.ret + ")");
				pDeviceCtrSHMem.retVal = "FAIL;-2";
				return "FAIL;-2";
			}

			// no command is handled yet
			if (GetData.CmdStr!=null){
				GetData.CmdStr.equals("Refresh");
			}
			pDeviceCtrSHMem.retVal = "UNKNOWNCMD";
			return pDeviceCtrSHMem.retVal;
		}
		else
		{
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			pDeviceCtrSHMem.retVal = "FAIL;-110";
			return pDeviceCtrSHMem.retVal;
		}
	}

	private void Send_Sample()
	{
	}
	
	private boolean UpdateVariables(){


		return true;
	}
	

	
	private void ReplyParsing(byte[] RecBuf)
	{
	}
	
	/**
	 * Returns "FAIL;-110" during the search phases and "SUCCESS;" when UpdateVariables reports
	 * true. Otherwise, including after a caught exception, it keeps "FAIL;-100000".
	 */
	private String RefreshResult() {
	 
		String ResultVal="FAIL;-100000";
		DeviceLog("RefreshResult call : ");

		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
				mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut ){
			return "FAIL;-110";
		}
		try {
			if(mDriver == null)
				return "FAIL;-110";

			boolean UpdateVal=UpdateVariables();
			if(UpdateVal==false){

			}
			else {
				ResultVal="SUCCESS;";
			}
		}
		catch (RuntimeException e) {
			LogUtil.errorLogInfo("",TAG,e);
		}

		catch(Exception e){
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("",TAG,e);
		}

		DeviceLog("RefreshResult return : " + ResultVal);
		return ResultVal;
	}


	public static class CMDList{
		public static final class Req{

		}
	}

    public class Driver{

    	private class PollingList{
    		private final class STATUS {
				public static final byte First= 0;
				public static final byte FirstTimeOut= 1;
				public static final byte Normal= 2;
    		}
    		/**
    		 * Starts at 0, which is STATUS.First, so each new Driver begins in the search phase.
    		 */
    		public byte Status = 0;
    		public int SearchTryCount=0;

    		PollingList(){
    			SearchTryCount = 0;
    		}

			/**
			 * Accepts only the three STATUS values; any other byte leaves Status as it was.
			 */
			public void SetStatus(byte pStatus)
			{
				switch(pStatus){
					case STATUS.First:
						Status = pStatus;
						break;
					case STATUS.FirstTimeOut:
						Status = pStatus;
						break;
					case STATUS.Normal:
						Status = pStatus;
						break;
				}
			}
    	};

    	private PollingList Polling = new PollingList();

    	Driver(){
    	}
    }
}
