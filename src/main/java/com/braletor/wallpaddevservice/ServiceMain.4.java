package com.braletor.wallpaddevservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.devicectr.WallPadInterface;
import com.braletor.wallpaddevservice.driver.DeviceCtrSHMem;
import com.braletor.wallpaddevservice.driver.DeviceManager;
import com.braletor.wallpaddevservice.driver.PhoneNRemocon;
import com.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.evnoto.v40ioctl.V40IF;
import kr.co.evnoto.wallpadsupport.Version;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ServiceMain extends Service {
	private static final String TAG = "ServiceMain";
	public static Context svcContext;
	public static PhoneNRemocon phonenremocon;
	public static DeviceInitChecker deviceInitChecker;
	
	static byte bootup = -1;
	
	byte Handlercnt = 0;

	DevCtrCMD.Stub mBinder;

	private boolean load_config() {
		FileInputStream ConfigStream = null;
		byte[] loadbuf = null;
		boolean res_err;
		
		res_err = false;

		try {
			File configfilePath = new File(CommonDefine.ConfigPath);
			if(configfilePath.exists()) {
				try {
					ConfigStream = new FileInputStream(CommonDefine.ConfigPath);

					loadbuf = new byte[ConfigStream.available()];
					// a zero-length buffer makes read() return 0, so stop on anything but a positive count
					while (ConfigStream.read(loadbuf) > 0) {

					}
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", TAG, e);
				} catch (Exception e) {
					LogUtil.errorLogInfo("", TAG, e);
				} finally {
					if(ConfigStream != null)
						ConfigStream.close();
				}
			}
			else
				res_err = true;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			res_err = true;
		} catch (Exception e) {
			Log.e(TAG, "[load_config] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			res_err = true;
		}

		// Set only when the file is missing or opening it fails outside the inner handlers; read
		// errors keep whatever was read.
		if(res_err)
		{
			Log.i(TAG, "[load_config] DefaultLoad ~~");
			loadbuf = DefaultLoadConfigFile();

			
		}
		
		if(loadbuf != null)
		{
			ServiceLog(String.format("byte len : %d", loadbuf.length));
			
			// Logs the array's type and hash, not its bytes.
			ServiceLog(loadbuf.toString());
		}

		try {
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    // do not resolve external entities; parsers that do not know these features keep their defaults
		    try {
		    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (Exception ignored) {
		    }
		    SaxHandler sh = new SaxHandler();
		     
		    xr.setContentHandler(sh);
		    
			// Parses either the file contents or the default configuration.
			ByteArrayInputStream is = new ByteArrayInputStream(loadbuf);
		    xr.parse(new InputSource(is));		    
		    
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e){
		    ServiceLog("ServiceMain config file parse error : " + e);
		    LogUtil.errorLogInfo("", TAG, e);
		}
		
		
		// Parse errors are logged rather than returned; every path returns true.
		return true;
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "[onStartCommand] START");

        // bootup starts at -1 and becomes 1 after the first successful start, so later start
        // requests return here.
        if(bootup > 0)
        {
            ServiceLog("Service Start Fail bootup over -1");
        	return -1;
        }
        
        Handlercnt = 0;
        
        if(load_config() == false)
        {
			ServiceLog("Service Start Fail");
        	bootup = -1;
            return -1;
        }
        bootup = 1;
        
        // Runs only after the configuration has been parsed.
        deviceInitChecker.SetAddEnd();

        PrintLoadDeviceList();
        
        
        
        ServiceLog("Serial Port Service Service Starting");
		Send_Start_MSG();
        
        
		ServiceLog("valve BR Start");
        Intent Valve_BR = new Intent();  //시작시 밸브 상태 알림
        Valve_BR.setAction("WALLPAD_NOTIFY");
        Valve_BR.putExtra("KIND", 1007);
        svcContext.sendBroadcast(Valve_BR);
        
        Log.i(TAG, "[onStartCommand] END");

		return START_STICKY;  
	
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}


	/**
	 * Returns true only when cmd is one of the shared commands and the result is in scp.retVal;
	 * false means the caller must handle cmd itself.
	 */
	private boolean ProcDefaultCMD(DeviceCtrSHMem scp, String cmd, String strArg1, DeviceManager devmgr)
	{
		ServiceLog("Enter ProcDefaultCMD " + cmd);
		if(cmd == null)
		{
			Log.w(TAG, "[ProcDefaultCMD] Param - cmd is null !!!");
			return false;
		}
		
		if(devmgr == null)
		{
			Log.w(TAG, "[ProcDefaultCMD] Param - devmgr is null !!!");
			return false;
		}
		
		if(cmd.equals("REGBRAC"))
		{
			devmgr.AddBR(strArg1);
			scp.retVal = "SUCCESS;0";
			return true;
		}
		else if(cmd.equals("UNREGBRAC"))
		{
			devmgr.RemoveBR(strArg1);
			scp.retVal = "SUCCESS;0";
			return true;
		}
		else if(cmd.equals("TRDATA"))
		{
			// A null or non-numeric argument throws NumberFormatException, which is not caught
			// here.
			scp.retVal = devmgr.GetTransactionReport(Integer.parseInt(strArg1));
			return true;
		}
		else if(cmd.equals("SETLOGONOFF"))
		{
			Log.i(TAG, "[" + devmgr.DeviceName + "] APICMD_SETLOGONOFF - " + strArg1);
			
			// A null argument returns true without setting retVal, so the caller returns null.
			if(strArg1 == null)
			{
				Log.w(TAG, "[ProcDefaultCMD] APICMD_SETLOGONOFF - data is null !!!");
				return true;
			}
			
			try
			{
				// parseBoolean never throws: "TRUE" turns logging on, while "1" or "yes" turn it
				// off.
				if(java.lang.Boolean.parseBoolean(strArg1) == true)
				{
					devmgr.log_sw = true;
					devmgr.SerialLog = true;
				}
				else
				{
					devmgr.log_sw = false;
					devmgr.SerialLog = false;
				}
				
				scp.retVal = "SUCCESS;0";
			}
			catch(RuntimeException e){
				LogUtil.errorLogInfo("", TAG, e);
			}catch (Exception e)
			{
				Log.w(TAG, "[Exception Error] ProcDefaultCMD - APICMD_SETLOGONOFF");
				LogUtil.errorLogInfo("", TAG, e);
			}
			return true;
		}
		else if(cmd.equals("GETLOGONOFF"))
		{
			Log.i(TAG, "[" + devmgr.DeviceName + "]APICMD_GETLOGONOFF - " + devmgr.log_sw);
			scp.retVal = "SUCCESS;" + devmgr.log_sw;
			
			return true;
		}
		
		return false;
	}

	private String DeviceIOctr(String cmd, String StrArg)
	{
		
		ServiceLog("DeviceIOctr " + cmd);
		String retval = "SUCCESS;0";

		// With the gateway in use, no door lock control is attempted.
		if(Version.getGatewayUsage())
			return "FAIL;-1010"; 

		if(Version.getPlatformType() == 30000) {
			if(cmd.endsWith("RFDOORLOCKCMD")) {
				try{
					Log.i(TAG, "[DeviceIOctr] - DoorLock : " + cmd + " / " + StrArg);
					
					V40IF ivc = new V40IF();
					ServiceLog("DeviceIOctr APICMD_RFDOORLOCKCTR " + cmd + " ; " + StrArg);
					// An argument of 1 passes true; any other number passes false.
					ivc.DoorLockControl(Integer.parseInt(StrArg) == 1 ? true : false);
				}
				catch(RuntimeException e){
					LogUtil.errorLogInfo("", TAG, e);
				}
				catch (Exception e)
				{
					LogUtil.errorLogInfo("", TAG, e);
				}
			}
		}else {
			WallPadInterface ivc = new WallPadInterface();
			if(cmd.endsWith("RFDOORLOCKCMD")) {
				ServiceLog("DeviceIOctr APICMD_RFDOORLOCKCTR " + cmd + " ; " + StrArg);
				// Unlike the 30000 branch, a parse failure here is not caught.
				ivc.DoorLockControl(Integer.parseInt(StrArg) == 1 ? true : false);
			}
		}
		
		
		// SUCCESS;0 is returned even when cmd does not end with RFDOORLOCKCMD.
		return retval;
	}
	
	private String PhoneNRemoconControl(String cmd, String strArg)
	{
		DeviceCtrSHMem scp = new DeviceCtrSHMem();
		
		if(ProcDefaultCMD(scp, cmd, strArg, phonenremocon)  == true)
			return scp.retVal;
		
		// The lock on scp is taken before the message is sent and released only by wait(), so the
		// handler cannot notify before this thread is waiting.
		synchronized (scp)
		{
			scp.cmd = cmd;
			scp.Setted = true;
			// With a null cmd the message is still sent, with no argument or payload set.
			if(cmd != null)
			{
				if(cmd.equals("NOTICALLINCOME") || cmd.equals("ALLOWCONNECT") || cmd.equals("NOTIOUTGOINGACK") || cmd.equals("NOTINEIDONGHO") || cmd.equals("DOOROPENACK")
				|| cmd.equals("NOTICALLREJECT") || cmd.equals("RETREMOCON"))
				{
					scp.StrArg = strArg;
					
				}
				else if(cmd.equals("REQ_VER") || cmd.equals("ALLOWCONNECT"))
					scp.cmd_inst = null;
				else
					scp.cmd_inst = new byte[]{java.lang.Byte.parseByte(strArg)};
			}
			
			Message msg = phonenremocon.DevHandler.obtainMessage();
			msg.what = 2001;
			msg.obj = scp;
			phonenremocon.DevHandler.sendMessage(msg);
			
			try {
				// Waits at most 3 seconds; if no reply was set in that time, retVal stays null and
				// becomes "FAIL;-111" below.
				scp.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(scp.retVal == null)
			scp.retVal = "FAIL;-111";
		
		return scp.retVal;
	}
	
	/**
	 * Every argument must be non-null; otherwise "FAIL;-300".
	 */
	public String DeviceDriverCtrl(DeviceManager devmgr, String cmd, String strArg)
	{
		if(devmgr == null)
		{
			Log.w(TAG, "[DeviceDriverCtrl] Param Check - devmgr is null");
			return "FAIL;-300";
		}
		
		if(cmd == null)
		{
			Log.w(TAG, "[DeviceDriverCtrl] Param Check - cmd is null");
			return "FAIL;-300";
		}
		
		
		if(strArg == null)
		{
			Log.w(TAG, "[DeviceDriverCtrl] Param Check - data is null");
			return "FAIL;-300";
		}
		
		DeviceCtrSHMem scp = new DeviceCtrSHMem();
		
		if(ProcDefaultCMD(scp, cmd, strArg, devmgr) == true)
			return scp.retVal;
		
		if(cmd.equals("SINKCTRL"))
		{
			// Holding devmgr lets only one SINKCTRL per device be in flight while its reply is
			// awaited.
			synchronized (devmgr)
			{
				synchronized (scp) 
				{
					scp.cmd = cmd;
					scp.Setted = true;
					scp.StrArg = strArg;
					
					Message msg = devmgr.DevHandler.obtainMessage();
					msg.what = 2001;
					msg.obj = scp;
					devmgr.DevHandler.sendMessage(msg);
					try {
						scp.wait(3000);
					} catch (InterruptedException e) 
					{
						Log.e(TAG, "[DeviceDriverCtrl] InterruptedException");
						e.printStackTrace();
					}
				}
				
				if(scp.retVal == null)
					scp.retVal = "FAIL;-111";
				
				return scp.retVal;
			}
		}
		else if(cmd.equals("NOSINKCTRL"))
		{
			// Handled without the handler round trip or the 3 second wait.
			return devmgr.NoSinkCtrl(strArg);
		}

		// Reached for any command other than the shared commands, SINKCTRL and NOSINKCTRL.
		return DeviceManager.GetFailResult(-1);
	}
	
	public static boolean GetZeroEnergyHouseInfo()
	{
		Log.d(TAG, "GetZeroEnergyHouseInfo");
		
		WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
		
		boolean bval = wdb.GetZeroEnergyHouseInfo();
		wdb.closeDB();
		
		return bval;
	}
	
	public static boolean GetHDCSmartSwitch485Connection()
	{
		Log.d(TAG, "GetHDCSmartSwitch485Connection");
		
		WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
		
		boolean bval = wdb.GetHDCSmartSwitch485Connection();
		wdb.closeDB();
		
		return bval;
	}
	
	public static boolean GetGatewayUse()
	{
		
		WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
		String[] val = wdb.GetSettingData("게이트웨이");

		wdb.closeDB();
		if(val != null)
		{
			
			// Matches only when 사용함 appears after the first character; val must have at least two
			// entries.
			if(val[1].indexOf("사용함") > 0)
			{
				Log.d(TAG, "GetGatewayUse is use");
				return true;
			}
		}
		
		return false;
	}

	public int Get_HeatOneDevice_Use()
	{
		try
		{
			WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
			
			String[] values = wdb.GetSettingData("난방일체형");
			wdb.closeDB();
			
			if(values != null)
			{
				// The brackets and colon become separators, so "a(b:c)d" splits into a, b, c, d.
				// Adjacent separators give empty entries. Index 3 must read 사용함 and index 5 holds
				// the type; a shorter value throws, which is caught and returns 0.
				String[] techvalue = values[1].replace('(', '_').replace(':', '_').replace(')', '_').split("_");
				
				if(techvalue[3].equals("사용함"))
				{
					String heatOnetype = techvalue[5];
					
					if(heatOnetype != null)
					{
						if(heatOnetype.equals("난방환기"))
						{
							Log.d(TAG, "난방일체형: 난방환기");
							return 81;
						}
						else if(heatOnetype.equals("난방조명"))
						{
							Log.d(TAG, "난방일체형: 난방조명");
							return 82;
						}
						else if(heatOnetype.equals("난방환기조명"))
						{
							Log.d(TAG, "난방일체형: 난방환기조명");
							return 83;
						}
						else
							Log.d(TAG, "난방일체형: 미정의");
					}
				}
				
			}
		}
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e)
		{
			Log.e(TAG, "[Exception] Get_HeatOneDevice_Use()");
			LogUtil.errorLogInfo("", TAG, e);
		}

		return 0;
	}
	
	public boolean GetSubWpdUse()
	{
		boolean bval = false;
		try
		{
			WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
			
			bval = wdb.GetSubWpdUse();
			
			wdb.closeDB();
		}
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch (Exception e)
		{
			Log.e(TAG, "[GetSubWpdUse] - Exception !!!");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return bval;
	}
	 	
	
	public static boolean getLHGatewayUsage()
	{
		boolean val = false;
		try
		{
			WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
			
			val = wdb.Get_LH_Gateway_Use();
			wdb.closeDB();
		}
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e)
		{
			Log.e(TAG, "[Exception] getLHGatewayUsage()");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return val;
	}

	/**
	 * Returns 0 for every index.
	 */
	public int get_port(int index) {

		return 0;
	}
}
