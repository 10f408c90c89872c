/*
 * Finds out whether a gas valve or a cooktop answers on the line, then hands the device over to
 * the matching controller in ServiceMain. do_ctr alternates on each call between a gas status
 * probe and a cooktop probe, counting replies. After each cooktop probe it checks whether either
 * count has reached MAX_FIND_COUNT and, if so, calls LoadingDriver. LoadingDriver passes DevID to
 * the chosen controller, posts two messages to PortHandler.lhandler and records the kind. Once
 * Normal is reached, polling does nothing, NoSinkCtrl Refresh reports the chosen kind, and
 * do_ctrEmm rejects every command.
 */
package com.braletor.wallpaddevservice.driver;

import android.os.Message;
import android.util.Log;

import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

public class CookTopFinder_Controller extends DeviceManager{

	private static final String TAG = "CookTopFinder_Controller";

	public static class CMDList
	{

		public static final class GAS{
			public static final class Req{
				public static final byte	GetStatus = 0x00;	// 상태 요청
			}
		}

		public static final class COOKTOP{
			public static final class Req{
				public static final byte	COOKTOP = 0x01;
			}
		}
	}


	/**
	 * Both probes use address 0x31 and differ by command and by fixed versus variable-length
	 * framing.
	 */
	private final byte DEVICE_ADDRESS_GAS = 0x31;
	private final byte DEVICE_ADDRESS_COOKTOP = 0x31;
	/**
	 * SearchTryCount is compared before increment, so the twelfth call in First state (count 11 >
	 * 10) sets FirstTimeOut; probing continues afterwards.
	 */
	private final int MAX_SEARCH_COUNT = 10;
	/**
	 * Replies are counted cumulatively, not consecutively, so a device that answers any three of
	 * its probes is chosen.
	 */
	private final int MAX_FIND_COUNT = 3;
	
	private int mModelType = -1;

	private Driver mDriver = null;
	private final boolean USE_DUMMY_PACKET = false;
	
	public class Driver
	{
		private PollingList Polling = new PollingList();

		private class PollingList
		{
			private final class STATUS
			{
				public final static byte First = 0;
				public final static byte FirstTimeOut = 1;
				public final static byte Normal = 2;
			}
			/**
			 * Values other than the three phases are ignored, leaving Status unchanged.
			 */
			public void SetStatus(byte status)
			{
				switch (status)
				{
					case STATUS.First:
						Status = status;
						break;
					case STATUS.FirstTimeOut:
						Status = status;
						break;
					case STATUS.Normal:
						Status = status;
						break;
				}
			}

			public byte Status = STATUS.First;
			public int SearchTryCount = 0;
			/**
			 * True selects the gas probe for the next call. It is toggled at the end of every
			 * search call that does not load a driver.
			 */
			public boolean Find_V1 = true;
			public int GasReplyCount = 0;
			public int CookTopReplyCount = 0;
		}

		/**
		 * Stays 0 until LoadingDriver stores 20001 or 20002; RefreshResult reports it.
		 */
		private int DeviceKind = 0;
	}


	public CookTopFinder_Controller()
	{
		super.CommDataGeneration(1);
		mModelType = Version.getModelType();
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

		if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {

			if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
			{
				if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
				{
					mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
					
					// On timeout, this finder and both candidate controllers are removed from
					// deviceInitChecker.
					ServiceMain.deviceInitChecker.Remove(this.DeviceName);
					ServiceMain.deviceInitChecker.Remove(ServiceMain.cooktop_Controller.DeviceName);
					ServiceMain.deviceInitChecker.Remove(ServiceMain.gasValve_Controller.DeviceName);
				}
			}
			
			
			if(mDriver.Polling.Find_V1)
			{
				if(Send_GasReplyCheck()==true)
				{
					mDriver.Polling.GasReplyCount++;
				}
			}
			else
			{
				boolean readstate = Send_CookTopReplyCheck();
				if(readstate == true)
				{ ++mDriver.Polling.CookTopReplyCount; }
			}
			
			// 드라이버 결정
			if(mDriver.Polling.Find_V1==false)
			{
				// The decision runs only after a cooktop probe, i.e. on every second call. Gas is
				// checked first, so if both counts reach 3 gas wins. For example, gas answering on
				// calls 1, 3 and 5 loads 20001 on call 6, the earliest possible.
				if(mDriver.Polling.GasReplyCount >= MAX_FIND_COUNT)
				{
					// 드라이버 적용
					ServiceMain.deviceInitChecker.Remove(ServiceMain.cooktop_Controller.DeviceName);
					// The unchosen controller was removed just above, and LoadingDriver removes
					// the chosen one.
					LoadingDriver(20001);
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
					// Returning skips the toggle. In Normal the else-if below is false, so later
					// calls do nothing.
					return;
				}
				else if(mDriver.Polling.CookTopReplyCount >= MAX_FIND_COUNT)
				{
					// 드라이버 적용
					ServiceMain.deviceInitChecker.Remove(ServiceMain.gasValve_Controller.DeviceName);
					LoadingDriver(20002);
					mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
					return;
				}
			}


			if(mDriver.Polling.Find_V1)
			{mDriver.Polling.Find_V1 = false;}
			else
			{mDriver.Polling.Find_V1 = true;}
		}
		else if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal)
		{ mDriver = new Driver(); }
	}

    @Override
	public String NoSinkCtrl(String strInfoArg)
	{
        String strResult = null;
		DeviceLog("[NoSinkCtrl] Start");

        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        { strResult = "FAIL;-110"; return strResult; }
		
		CtrDevFormat Format = GetCtrDevParamParsing(strInfoArg, 5);
		if(Format.ret != 0)
		{
			strResult = "FAIL;-2"; return strResult;
		}
		
		if (Format.CmdStr!=null && Format.CmdStr.equals("Refresh"))
		{
			strResult = RefreshResult();
		}
		else
		{
			strResult = "FAIL;-1";  return strResult;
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

		// 제어 명령은 지원하지 않습니다.
		strResult = "FAIL;-110"; in_SHMem.retVal = strResult; return strResult;
	}


	private String RefreshResult()
	{
		String returnStr = "FAIL;-100000";
		DeviceLog("RefreshResult call : ");
		
        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        { return "FAIL;-110"; }

		try
		{
			if(mDriver==null)				{returnStr = "FAIL;-110";			return returnStr;}

			returnStr = "SUCCESS;";
			// E.g. SUCCESS;20002; after a cooktop was found.
			returnStr += 	mDriver.DeviceKind + ";";
		}
		catch(RuntimeException e)
		{
			LogUtil.errorLogInfo("", "CookTopFinder_Controller", e);
		}
		catch (Exception e) {
			LogUtil.errorLogInfo("", "CookTopFinder_Controller", e);
		}

		DeviceLog("RefreshResult return : " + returnStr);
		return returnStr;
	}

	private boolean Send_GasReplyCheck()
	{
		boolean Find = false;

		// Tries two gas addresses, 0x31 then 0x32, with Sleep(1000) after each miss, and returns
		// on the first reply.
		for(byte s = 0; s < 2; ++s)
		{
			Find = Send_GetStatus(s);

			if(Find==true) return Find;
			Sleep(1000);
		}
		return Find;
	}
	
	private boolean Send_GetStatus(byte StatusCnt)
	{
		byte D[] = {0,0,0,0,0};
		byte[] temp = null;
		byte gv_sid = 0x00;
		
        DeviceLog("[Send_GetStatus] Start");
        
		Send_DummyPacket();
        
		// With the debug flag set, the reply is not examined and false is returned, so
		// GasReplyCount cannot grow and only a cooktop can be chosen.
		if(ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasValve_Debug)
		{
			gv_sid = (byte) (DEVICE_ADDRESS_GAS + StatusCnt);
			SendNRead_Fixed_ReturnAllPacket(gv_sid, CMDList.GAS.Req.GetStatus, D);
			return false;
		}
		else gv_sid = (byte) (DEVICE_ADDRESS_GAS + StatusCnt);
		
		// Any non-null reply counts as found; its content is not checked.
		temp = SendNRead_Fixed(gv_sid, CMDList.GAS.Req.GetStatus, D);
		
		if(temp!=null)
		{return true;}

		return false;
	}
	
	private void Send_DummyPacket()
	{
	}
	
	private boolean Send_CookTopReplyCheck()
	{
		byte[] Reply = null;
		
        DeviceLog("[Send_CookTopReplyCheck] Start");
		
        Reply = SendNRead_Variable(DEVICE_ADDRESS_COOKTOP, CMDList.COOKTOP.Req.COOKTOP, null);
		
        if(Reply==null)
        {
        	DeviceLog("[Send_CookTopReplyCheck] Reply is null");
        	return false;	// Time out 응답없음.
        }
		
        // 11 bytes is the shortest reply to this request, so shorter replies count as no reply.
        if(Reply.length>=11)		// 파라미터 11자리 가 요청의 최소 응답길이임
		{return true;}
		
		return false;
	}
	
	private int LoadingDriver(final int _DeviceKind)
	{
		// Only the two kinds handled below are accepted; others return -1 with no side effects.
		if((_DeviceKind!=20001)&&(_DeviceKind!=20002))
		{return -1;}
		
		if(_DeviceKind == 20001)
		{
			// Message 2017 is posted before the target controller takes DevID and has its DevSHMem
			// cleared. Message 2019 follows afterwards, and both carry DevID and the kind.
			SendNewDriverStart(_DeviceKind);
			ServiceMain.gasValve_Controller.Set_DevID(DevID);
			ServiceMain.gasValve_Controller.DevSHMem.clear();
			ServiceMain.deviceInitChecker.Remove(ServiceMain.gasValve_Controller.DeviceName);
		}
		else if(_DeviceKind == 20002)
		{
			SendNewDriverStart(_DeviceKind);
			ServiceMain.cooktop_Controller.Set_DevID(DevID);
			ServiceMain.cooktop_Controller.DevSHMem.clear();
			ServiceMain.deviceInitChecker.Remove(ServiceMain.cooktop_Controller.DeviceName);
		}
		
		Message Signal_Msg = PortHandler.lhandler.obtainMessage();
	    Signal_Msg.what = 2019;
	    Signal_Msg.arg1 = DevID;
	    Signal_Msg.arg2 = _DeviceKind;
	    PortHandler.lhandler.sendMessage(Signal_Msg);
	    
	    // The kind is recorded after both messages, so RefreshResult reports it once the caller
	    // sets Normal.
	    mDriver.DeviceKind = _DeviceKind;
	    
		ServiceMain.deviceInitChecker.Remove(this.DeviceName);
		return 0;
	}

	protected void SendNewDriverStart(int _DeviceKind)
	{
		Message Signal_Msg = PortHandler.lhandler.obtainMessage();
	    Signal_Msg.what = 2017;
	    Signal_Msg.arg1 = DevID;
	    Signal_Msg.arg2 = _DeviceKind;
	    PortHandler.lhandler.sendMessage(Signal_Msg);
	}

}
