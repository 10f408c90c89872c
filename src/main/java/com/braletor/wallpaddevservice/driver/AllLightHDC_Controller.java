/*
 * Drives an all-light switch at bus address 0x11 through the polling and command hooks of
 * DeviceManager. do_ctr first asks the device for version information until a reply arrives, then
 * reads the on/off state on each call. do_ctrEmm serves the Refresh and AllLightControl commands,
 * while NoSinkCtrl answers Refresh from the cached state. Each device reply passes through
 * ReplyParsing into a Status, and UpdateVariables copies it into the Driver's status and the
 * static AllLightStatus, broadcasting only when the state flips. Commands are refused with
 * FAIL;-110 until the search reaches Normal.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

public class AllLightHDC_Controller extends DeviceManager{

	private static final String TAG = "AllLightHDC_Controller";

	public static class CMDList
	{

		public static final class Req{
			public static final byte	GetLightStatus = 0x00;
			public static final byte	SetLightOnOff = 0x02;
			public static final byte	GetVerInfo = 0x21;
		}
	}


	private final byte DEVICE_ADDRESS = 0x11;
	/**
	 * SearchTryCount is compared before it is incremented, so with 3 the fifth do_ctr call in
	 * First state (count 4 > 3) marks FirstTimeOut.
	 */
	private final int MAX_SEARCH_COUNT = 3;

	private Driver mDriver = null;
	/**
	 * Shared across instances and read through GetAllLightStatus; UpdateVariables writes it on
	 * every successful read, even when the state is unchanged.
	 */
	private static boolean AllLightStatus = false;
	
	public static boolean GetAllLightStatus()
	{
		return AllLightStatus;
	}

	/**
	 * Per-connection state: the search phase and the last known on/off value. do_ctr replaces the
	 * whole object when Status holds a value outside the three phases.
	 */
	public class Driver
	{
		private PollingList Polling = new PollingList();
		private Status status = new Status();

		private class PollingList
		{
			private final class STATUS
			{
				public final static byte First = 0;
				public final static byte FirstTimeOut = 1;
				public final static byte Normal = 2;
			}

			/**
			 * Moves from First to Normal on a good version reply, or from First to FirstTimeOut
			 * after the search limit. FirstTimeOut keeps retrying and can still reach Normal.
			 */
			public byte Status = STATUS.First;
			public int SearchTryCount = 0;
		}
	}
	
	public class Status
	{
		boolean OnOff = false;

	}
	
	public class Info
	{
		byte	FwVer_Year = 0;
		byte	FwVer_Month = 0;
		byte	ProtocolVer_Main = 0;
		byte	ProtocolVer_Sub = 0;

		
		public String ToDebugString()
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("==========================\r\nInfo\r\n==========================\r\n");
			// The year byte is printed with 2000 added, and the month is within 1..12 as checked
			// in Send_GetVerInfo.
			strBuilder.append("FwVer       : " + (FwVer_Year+2000) + "/" + FwVer_Month + "\r\n");
			strBuilder.append("ProtocolVer : " + "V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n");
			strBuilder.append("==========================\r\n");
	        return strBuilder.toString();
		}
	}


	public AllLightHDC_Controller()
	{
		super.CommDataGeneration(1);
		mDriver = new Driver();
	}


    @Override
    public void DeviceLog(String strLog)
    {
		if(log_sw == false)
			return;
        Log.d(TAG, strLog);
    }

	@Override
	protected void do_boot()
	{
	}


	@Override
	protected void do_ctr()
	{
		DeviceLog("Polling ");

		// Both search phases keep probing the device, but only First counts attempts toward the
		// timeout.
		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {

			if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
			{
				if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
				{
					mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
					Log.i(TAG, "--------------------------------------------------");
					Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
					Log.i(TAG, "--------------------------------------------------");

					// The device is taken out of deviceInitChecker on timeout as well as on
					// success, so either way the search ends with it removed.
					ServiceMain.deviceInitChecker.Remove(this.DeviceName);
				}
			}

			// 이 모델은 버전 정보 요구를 생략합니다.
			if(Version.getModelType() == 31640)
			{
				Log.i(TAG, "--------------------------------------------------");
				Log.i(TAG, "Send_GetVerInfo() pass!! -> model : IHN-1010-I-2443ALT!!");
				Log.i(TAG, "--------------------------------------------------");

				// For this model the version request is skipped and Normal is entered on the same
				// call.
				mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
				ServiceMain.deviceInitChecker.Remove(this.DeviceName);
			}
			else
			{
				// A null result leaves the phase unchanged, so the request repeats on the next
				// call.
				Info readInfo = Send_GetVerInfo();
				if(readInfo!=null)
				{
					mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
					Log.i(TAG, readInfo.ToDebugString());
					ServiceMain.deviceInitChecker.Remove(this.DeviceName);
				}
			}
		}
		else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
		{
			// In Normal there is one status read per call, and a failed read keeps the previous
			// state.
			Status readState = Send_GetLightStatus();

			if(readState!=null)
			{
				UpdateVariables(readState);
			}
		}
		else
		{ mDriver = new Driver(); }
	}

    @Override
	public String NoSinkCtrl(String strInfoArg)
	{
        String strResult = null;
		DeviceLog("[NoSinkCtrl] Start");

        // NoSinkCtrl never talks to the device; it reports the cached status built by earlier
        // reads.
        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        {
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            strResult = "FAIL;-110";
			return strResult;
        }

		CtrDevFormat Format = GetCtrDevParamParsing(strInfoArg, 5);
		if(Format.ret != 0)
		{
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + Format.ret + ")");
			strResult = "FAIL;-2";
			return strResult;
		}

		// Only Refresh is accepted here, giving e.g. SUCCESS;true; when the lights are on;
		// anything else returns FAIL;-1.
		if (Format.CmdStr!=null && Format.CmdStr.equals("Refresh"))
		{
			strResult = RefreshResult();
		}
		else
		{
			strResult = "FAIL;-1";
		}
			
		return strResult;
	}

    @Override
	protected String do_ctrEmm(DeviceCtrSHMem in_SHMem)
	{
		String strResult = null;
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + in_SHMem.cmd);
        DeviceLog("StrArg : " + in_SHMem.StrArg);
		
        // Result codes: FAIL;-110 before Normal, FAIL;-2 when the argument fails to parse,
        // FAIL;-111 when the device gives no valid reply, and UNKNOWNCMD otherwise.
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            strResult = "FAIL;-110";
			in_SHMem.retVal = strResult;
			return strResult;
        }

		CtrDevFormat Format = GetCtrDevParamParsing(in_SHMem.StrArg, 5);
		if(Format.ret != 0)
		{
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + Format.ret + ")");
			strResult = "FAIL;-2";
			in_SHMem.retVal = strResult;
			return strResult;
		}

		if(Format.CmdStr!=null)
		{
			if (Format.CmdStr.equals("Refresh"))
			{
				// Refresh reads the device first, so its answer reflects the live state rather
				// than the cached one that NoSinkCtrl returns.
				Status Rvalue = Send_GetLightStatus();
				if(Rvalue==null)
				{
					strResult = "FAIL;-111";
					in_SHMem.retVal = strResult;
					return strResult;
				}
				UpdateVariables(Rvalue);
				strResult = RefreshResult();
				in_SHMem.retVal = strResult;
					return strResult;
			}
			else if (Format.CmdStr.equals("AllLightControl"))
			{
				// Any nonzero first parameter means on. The state the device sends back is what
				// gets stored, not the requested one.
				Status Rvalue = Send_SetLightOnOff(Format.param[0] != 0 ? true : false);
				if(Rvalue==null)
				{
					strResult = "FAIL;-111";
					in_SHMem.retVal = strResult;
					return strResult;
				}
				UpdateVariables(Rvalue);
				strResult = "SUCCESS";
				in_SHMem.retVal = strResult;
				return strResult;
			}
		}

		// This is reached for a null command or for a name other than the two above.
		strResult = "UNKNOWNCMD";
		in_SHMem.retVal = strResult;
		return strResult;
	}


	private String RefreshResult()
	{
		// This value is returned only if an exception is caught before the success string is
		// built.
		String returnStr = "FAIL;-100000";
		DeviceLog("RefreshResult call : ");
		
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        { return "FAIL;-110"; }

		try
		{
			if(mDriver==null)				{returnStr = "FAIL;-110";				return returnStr;}
			if(mDriver.status==null)		{returnStr = "FAIL;-110";				return returnStr;}

			returnStr = "SUCCESS;";
			// Boolean concatenation yields SUCCESS;true; or SUCCESS;false;.
			returnStr += 	mDriver.status.OnOff + ";";
		}
		catch(RuntimeException e)
		{
			LogUtil.errorLogInfo("", "AllLightHDC_Controller", e);
		}
		catch (Exception e) {
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("", "AllLightHDC_Controller", e);
		}

		DeviceLog(" RefreshResult return : " + returnStr);
		return returnStr;
	}

	/**
	 * Name : Send_GetLightStatus
	 * Desc : 00H 전등 상태 정보 요구
	 * return : 전등 상태, 실패시 null
	 **/
	private Status Send_GetLightStatus()
	{
		byte D[] = {0,0,0,0,0};
		
        DeviceLog("[Send_GetLightStatus] Start");
		// The reply is parsed with the same rules as the on/off command, and the outcome is passed
		// to AddDoCount as success or failure.
		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetLightStatus, D);
		Status nowstatus = ReplyParsing(Reply);
		
        if(nowstatus==null)
        {
        	DeviceLog("[Send_GetLightStatus] Reply is null");
        	AddDoCount(false);
            return null;
        }
        else { AddDoCount(true); }
		
		return nowstatus;
	}
	
	/**
	 * Name : Send_SetLightOnOff
	 * Desc : 02H 전원 ON/OFF 제어
	 * return : 전등 상태, 실패시 null
	 * <pre>
	 * 요청 데이터 : FFH xxH 00H 00H 00H
	 * xxH : 00H-전원 OFF/01H-전원 ON
	 * </pre>			
	 **/
	private Status Send_SetLightOnOff(final boolean isOnOff)
	{
		// The data layout is FFH, then 00H/01H, then three zero bytes; e.g. isOnOff true sends FF
		// 01 00 00 00.
		byte M0 = (byte)0xFF;
		byte D1 = (byte) (isOnOff ? 0x01 : 0x00);
		byte D[] = {M0,D1,0,0,0};
		
        DeviceLog("[Send_SetLightOnOff] Start");
		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetLightOnOff, D);
		Status nowstatus = ReplyParsing(Reply);
		
        if(nowstatus==null)
        {
        	DeviceLog("[Send_SetLightOnOff] Reply is null");
        	AddDoCount(false);
            return null;
        }
        else { AddDoCount(true); }
		
		return nowstatus;
	}

	private Status ReplyParsing(byte[] Reply)
	{

        if(Reply==null)
        {
        	DeviceLog("[ReplyParsing] Reply is null");
            return null;
        }
        
        // The first reply byte must be 0x80, and any other value rejects the reply.
        if(Reply[0]==(byte)0x80)
        {}
		else
		{
			Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Reply.length);
			return null;
		}
		
		Status nowstatus = new Status();
		
		// Bit 5 (mask 0x20) is active-low: a second byte of 0x00 gives ON, while 0x20 gives OFF.
		if((Reply[1] & 0x20) == 0)
			nowstatus.OnOff = true;		// 전원 ON 일때 구성 데이터 값 '의 5번 비트가 '0' 일때
		else
			nowstatus.OnOff = false;	// 전원 OFF 일때 구성 데이터 값 의 5번 비트가 '1' 
		
		return nowstatus;
	}
	
	/**
	 * Name : Send_GetVerInfo
	 * Desc : 21H 버전 정보 요구
	 * return : 버전 정보, 실패시 null
	 **/
	private Info Send_GetVerInfo()
	{
		byte D[] = {0,0,0,0,0};
		
        DeviceLog("[Send_GetVerInfo] Start");
		byte[] Reply = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetVerInfo ,D);
		
        if(Reply==null)
        {
        	DeviceLog("[Send_GetVerInfo] Reply is null");
        	AddDoCount(false);
            return null;
        }
		
        if(Reply[0]==(byte)0x80)
        {}
		else
		{
			Log.w(TAG, "[Send_GetVerInfo] Reply D1 fail ... D1:" + String.format("0x%02X", Reply[0]));
        	AddDoCount(false);
            return null;
		}
        
        // The month byte must be within 1..12. Because Java bytes are signed, values of 0x80 and
        // above are negative and also fail.
        if((Reply[2]>=1)&&(Reply[2]<=12))
        {}
		else
		{
			Log.w(TAG, "[Send_GetVerInfo] Reply D3 fail ... D3:" + Reply[2]);
        	AddDoCount(false);
            return null;
		}
		
		// Reply bytes 1 to 4 map to year, month and protocol main/sub; any further bytes are
		// ignored.
		Info nowinfo = new Info();
		nowinfo.FwVer_Year = Reply[1];
		nowinfo.FwVer_Month = Reply[2];
		nowinfo.ProtocolVer_Main = Reply[3];
		nowinfo.ProtocolVer_Sub = Reply[4];
        AddDoCount(true);

		return nowinfo;
	}
	
	private boolean UpdateVariables(Status status)
	{
		boolean bres = false;

		// Only a change of state triggers StatusChanged and the broadcast. Since the initial state
		// is off, a first read of off sends nothing, while a first read of on notifies.
		if(mDriver.status.OnOff != status.OnOff)
		{
			mDriver.status.OnOff = status.OnOff;
			bres = true;
		}

		AllLightStatus = status.OnOff;

		if(bres)
		{
			StatusChanged();
			int _Signal1_Kind = -1;
			// Kind 1050 is broadcast for on and 1051 for off, as the log lines name them.
			if(AllLightStatus == true)
			{ _Signal1_Kind = 1050; Log.i(TAG, "SendNotifyKindBR(NOTIFY_ALL_LIGHT_ON)"); }
			else
			{ _Signal1_Kind = 1051; Log.i(TAG, "SendNotifyKindBR(NOTIFY_ALL_LIGHT_OFF)"); }
			SendNotifyKindBR(_Signal1_Kind);
			
		}
		// Always returns true; the callers shown ignore the result.
		return true;
	}
}
