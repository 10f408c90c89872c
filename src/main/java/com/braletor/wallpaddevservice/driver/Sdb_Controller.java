package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadConcentAccSaveData;
import com.braletor.WallPadSmartLightSystem.WallPadSmartLight;
import com.braletor.commons.Sdb_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import com.braletor.commons.Sdb_DataClasses.EnergyMeterClass;
import com.braletor.commons.Sdb_DataClasses.LEDLIGHT_USAGE_CODE;
import com.braletor.commons.Sdb_DataClasses.VersionClass;
import java.util.List;
import java.util.Locale;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import android.os.CountDownTimer;

/**
 * SDB Driver Class
 *
 * Polling 1단계 (EMC, INTPC, DCAPU ...)
 * Polling 2단계 (EM,...)
 *
 */
public class Sdb_Controller extends DeviceManager{
    private final static String TAG = "Sdb_Driver";

    private final boolean USE__ALARM_SERVER = true;
    private final boolean DEBUG__ALARM_SOUND_OUTPUT = false;

    private final boolean DEBUG__RESET_CHECK = false;  //false는 정상 동작

    private int ResetCheckCount;

    //전체 조명 상태 (Default = true)
    private static boolean AllLightStatus = true;

    private static Sdb_DataClasses.EnergyMeterClass   ShareLivingRoom_EnergyMeter = null;
    private static Sdb_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter    = null;

    //EM 조명 제어 방식 설정
    private static boolean bEMLightCtrlbyOrder = true;

    private final byte DEVICE_ADDRESS = (byte)(0x51);

    private final int MAX_SEARCH_COUNT = 3;     //이 횟수를 넘도록 장치를 찾지 못하면 FirstTimeOut

    private final long NOW_TIME_SINK_TICK = 1000*60;

    private final long INFO_CHECK_TIME_TICK = 1000*60*5;       //5분주기로 Device 정보 재확인

    private final long ACC_PW_RESETTIME_TICK = 1000*20;

    private final long DCAPU_FORCEOFF_RELEASE_TICK = 1000*5;          // DCApu해제시 5초 지연
    private final long DCAPU_FORCEOFF_SET_BATCHOfFF_SKIP_TICK = 1000*5;    // 해제시 아무 동작 skip을 5초.

    //DC APU 과부하 알람 (40초)
    private final long DCAPU_OVERLOAD_ALARM_TICK = 1000*40;

    //장치 Index 정의 (장치Address)
    public static class DEVICE_INDEX
    {
        //Member
        public static byte ALL = (byte)(0xFF);                  //전체

        public static byte ENERGY_METER;                //0x00~0x0F : EnergyMeter
        public static byte ENERGY_CONT   = (byte)(0x10); //0x10 ;
        public static byte INTPOWER_CONT = (byte)(0x20); //0x20 ;
        public static byte DC_APU        = (byte)(0x30); //0x30 ;

        //Method
        public static boolean CheckRange(byte index)
        {
            boolean ret = false;

            if((index >= 0) && (index <= 15))       {ret = true;}
            else if(index == ENERGY_CONT)           {ret = true;}
            else if(index == INTPOWER_CONT)         {ret = true;}
            else if(index == DC_APU)                {ret = true;}

            return ret;
        }

        public static String ToString(byte index)
        {
            if((index >= 0) && (index <= 15))       {return "ENERGY_METER #" + index;}
            else if(index == ENERGY_CONT)           {return "ENERGY_CONT";}
            else if(index == INTPOWER_CONT)         {return "INTPOWER_CONT";}
            else if(index == DC_APU)                {return "DC_APU";}

            return "UnDefined";
        }
    }

    //Sdb_Controller의 Key Variable
    private static double NO_INFO_VALUE = -9999.0;
    private int CONCENT_ACC_STRANGE_OVER_VALUE = 3273600;

    //Data

    //Concent Acc 전력 정보 Interface
    private DriverInterOpAPI driverInterOpAPI = null;
    private WallPadSmartLight wallPadSmartLight = null;

    public static byte EM_INDEX_LIVING = 14;  // 거실 Energy Meter Device ID
    public static byte EM_SENSOR_LIGHT_ID = 5; //SensorLight Device ID ($05)

    private boolean bEMResetRequied = false;

    private Driver mDriver = null;

    public static boolean GetAllLightStatus() { return AllLightStatus; }
    private void SetAllLightStatus(boolean status) { AllLightStatus = status; }

    public static Sdb_DataClasses.EnergyMeterClass Get_LivingEmData()
    {
        if(ShareLivingRoom_EnergyMeter == null)  return null;
        else return ShareLivingRoom_EnergyMeter;
    }
    public static Sdb_DataClasses.EnergyMeterClass[] Get_BedEmData()
    {
        if(ShareBadRoom_EnergyMeter == null)  return null;
        else return ShareBadRoom_EnergyMeter;
    }

    public Sdb_Controller()
    {
        Log.i(TAG, "[Sdb_Controller] Create !!!");
        super.CommDataGeneration(1);
        mDriver = new Sdb_Controller.Driver();

        Device_BrRegistration();

        wallPadSmartLight = new WallPadSmartLight(ServiceMain.svcContext);


    }

    //Overide
    @Override
    protected void do_boot()
    {
        driverInterOpAPI = new DriverInterOpAPI(super.MainHandler);

        checkSDB_EM_LightCtrlOption();
    }

    @Override
    protected void do_ctr()
    {
        try
        {
            DeviceLog("Polling ");

            // Status 0, 1 : 장치 검색 중
            if ((mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1))
            {

                mDriver.SetReset(false);

                if((mDriver.Polling.Status == 0) && (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT))
                {
                    mDriver.Polling.Status = 1;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");

                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
                if(AllDevice_InfoRead(true))
                {
                    mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();

                    Alarm_DataMake();
                    ConAcc_Monitor_DataMake();

                    mDriver.Polling.SetStatus((byte) 2);

                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }
            // Status 2 : 장치 동작 중
            else if(mDriver.Polling.Status == 2)
            {
                if(mDriver.Polling.StatusSub == 0)
                {
                    //Now Time Set
                    long nowTime = System.currentTimeMillis();

                    if(Math.abs(nowTime - mDriver.Polling.NowTimeSetTickCount) > NOW_TIME_SINK_TICK)
                    {
                        mDriver.Polling.NowTimeSetTickCount = nowTime;

                        Log.d(TAG, "NowTimeSet : Result = " + Send_SetAll_TimeSetting());

                        //Device 통신안정화
                        super.Sleep(100);
                    }

                    //Outing Mode Process ( 처리 성공시 olny Reset )
                    if(mDriver.Polling.Get_OutingSync() && Ctrl_OutingModeSync())   mDriver.Polling.Set_OutingSync(false);

                    //Info Check Process
                    long currentTime = System.currentTimeMillis();

                    if(Math.abs(currentTime - mDriver.Polling.InfoCheckTimeTickCount) > INFO_CHECK_TIME_TICK)
                    {
                        mDriver.Polling.InfoCheckTimeTickCount = currentTime;

                        AllDevice_InfoRead(false);
                    }


                    //장치시간에 따른 누적데이타 초기화 처리
                    long currentTimeAccPw = System.currentTimeMillis();
                    if(Math.abs(currentTimeAccPw - mDriver.Polling.AccPwResetTimeTickCount) > ACC_PW_RESETTIME_TICK)
                    {
                        mDriver.Polling.AccPwResetTimeTickCount = currentTimeAccPw;
                        AccPwReset_Process();       //시간에 따라 전력 누적 초기화
                    }


                    ///////////////////////////////////////////
                    //Send Get_Controller
                    Sdb_DataClasses.EnergyControllerClass.DataClass contData = Send_Get_EnergyCont(true);
                    if(contData != null) UpdateVariables(contData);

                    //Send Get_IntPowerCont
                    if(mDriver.Device.IntPowerController.Info.Install)
                    {
                        Sdb_DataClasses.IntPowerControllerClass.DataClass intData = Send_Get_IntPowerCont();
                        if(intData != null)  UpdateVariables(intData);
                    }
                    else DeviceInfo_UpdateVariables(DEVICE_INDEX.INTPOWER_CONT, false);

                    //Send Get_DcApu
                    if(mDriver.Device.DcApu.Info.Install)
                    {
                        Sdb_DataClasses.DcApuClass.DataClass dcapuData =  Send_Get_DcApu();
                        if(dcapuData != null)  UpdateVariables(dcapuData);
                    }
                    else DeviceInfo_UpdateVariables(DEVICE_INDEX.DC_APU, false);

                    mDriver.Polling.StatusSub = 1;
                }
                else if(mDriver.Polling.StatusSub == 1)
                {
                    //Send Get_EnergyMeter
                    if(mDriver.Device.LivingRoom_EnergyMeter.Info.Install)
                    {
                        CheckLightConcentInfoRead(EM_INDEX_LIVING);
                        Sdb_DataClasses.EnergyMeterClass.DataClass emData = Send_Get_EnergyMeter(EM_INDEX_LIVING);
                        if(emData != null)  UpdateVariables(EM_INDEX_LIVING , emData);
                    }
                    else DeviceInfo_UpdateVariables(EM_INDEX_LIVING, false);

                    checkEMReset();

                    byte max = mDriver.Device.EnergyController.Info.EnergyMeterCount;

                    for(byte i = 0 ; i < max ; i++)
                    {
                        if(mDriver.GetReset()) return;

                        if(mDriver.Device.BadRoom_EnergyMeter[i].Info.Install)
                        {
                            CheckLightConcentInfoRead(i);
                            Sdb_DataClasses.EnergyMeterClass.DataClass emData = Send_Get_EnergyMeter(i);
                            if(emData != null)  UpdateVariables(i , emData);
                        }
                        else DeviceInfo_UpdateVariables(i, false);
                    }

                    //Bath Room Sensor Light Status Update
                    Update_BathRoomSensorLight();

                    //Alarm & ConcentAcc 처리부
                    Alarm_Update();

                    mDriver.Polling.StatusSub = 0;
                }
                else if(mDriver.Polling.StatusSub == 10)
                {
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Log.i(TAG, "Forced - ACC Power Reset !!!");
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Log.i(TAG, "AllAccPwReset : " + AllAccPwReset(3));
                    Log.i(TAG, "setRealTimeMeterElecAccSave : " + driverInterOpAPI.setRealTimeMeterElecAccSave());
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

                    mDriver.Polling.StatusSub = 0;
                }
                else
                {
                    mDriver.Polling.StatusSub = 0;
                }
            }
            else mDriver = new Sdb_Controller.Driver();
        }
        catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] do_ctr()");
            LogUtil.errorLogInfo("", TAG, e);
        }
    }

    private boolean CheckAlarmVoltDetect()
    {
        try
        {

            if(mDriver == null) return false;
            if(mDriver.Device == null) return false;

            //장치 Batch Off 동작 체크
            if(mDriver.Device.EnergyController.Data.BatchOffStatus != Sdb_DataClasses.BATCHOFF_STATUS.CLR) return false;

            //BatchOff Release 체크
            if(!mDriver.Alarm.BatchOff_ReleaseCheck.GetRelease())  return false;

            //DC APU가 로딩되어있으면 DC APU의 Smps 상태 체크
            if(mDriver.Device.DcApu.Data.SMPS != null)
            {
                boolean bSMPS_On = false;

                for(int i = 0 ; i < mDriver.Device.DcApu.Data.SMPS.length ; i++)
                {
                    if(mDriver.Device.DcApu.Data.SMPS[i].OnOff) bSMPS_On = true;
                }
                if(bSMPS_On == false)   return false;
            }

            //DC_APU 강제 Off 중에는 동작 안함
            if(mDriver.Device.DcApu_ForceOff) return false;
            else return true;
        }

        catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[CheckAlarmVoltDetect] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    private void DriverReset()
    {
        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");
        Log.w(TAG, "          [DriverReset]");
        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");

        mDriver = new Sdb_Controller.Driver();
    }

    private void DriverResetBitCheck()
    {
        boolean ret = false;
        Sdb_DataClasses.EnergyControllerClass.DataClass companyData = null;

        companyData = Send_Get_EnergyCont(true);

        ret = (companyData != null);
        Log.i(TAG, "[DriverResetBitCheck] CheckResetBit - ret : " + ret);
    }

    //Sensor Light의 상태정보 Update
    private boolean Update_BathRoomSensorLight()
    {
        if(mDriver.Device == null) return false;

        try
        {
            byte count      = mDriver.Device.EnergyController.Info.EnergyMeterCount;        //전체 EM의 수
            byte fcount     = 0;                                                            //Sensor Light가 설치된 EM 수

            for(byte i = 0 ; i < count ; i++)
            {
                if(mDriver.Device.GetSensorLightCount(i) > 0) fcount++;
            }

            if(fcount > 0)
            {
                Sdb_DataClasses.BathRoomSensorLightClass newStatus = new Sdb_DataClasses.BathRoomSensorLightClass();
                newStatus.setStatus(fcount);

                newStatus.Count = fcount;

                byte findex = 0;

                //발견된 Bath
                for(byte i = 0 ; i < count ; i++)
                {
                    if(mDriver.Device.GetSensorLightCount(i) > 0)
                    {
                        newStatus.Status[findex].EnergyIndex = i;

                        //Batch Off 상태가 아니면 SensorLight의 현재 Location 정보로 Update
                        if(mDriver.Device.EnergyController.Data.BatchOffStatus != Sdb_DataClasses.BATCHOFF_STATUS.SET)
                        {
                            newStatus.Status[findex].Usage     = mDriver.Device.BadRoom_EnergyMeter[i].Data.LedSensorLight.Data.Location;
                            newStatus.Status[findex].UseOnOff  = mDriver.Device.BadRoom_EnergyMeter[i].Data.LedSensorLight.Data.UseOnOff;
                        }
                        //Batch Off 상태에서는 Info의 Usage 정보로 Update
                        else
                        {
                            newStatus.Status[findex].Usage     = mDriver.Device.BadRoom_EnergyMeter[i].Data.LedSensorLight.Info.Code.Usage;
                            newStatus.Status[findex].UseOnOff  = mDriver.Device.BadRoom_EnergyMeter[i].Data.LedSensorLight.Data.UseOnOff;
                        }

                        findex++;
                    }
                }

                //StatusChange 체크 (기존 Status와 비교)
                boolean bChanged = false;

                if(mDriver.Device.BathRoomSensorLight == null)
                {
                    bChanged = true;
                    DeviceLog("[Update_BathRoomSensorLight]" + " First Update !!!");
                }
                else if(newStatus.Count != mDriver.Device.BathRoomSensorLight.Count)        bChanged = true;
                else
                {
                    for(byte i = 0 ; i < newStatus.Count ; i++)
                    {
                        if( (newStatus.Status[i].EnergyIndex != mDriver.Device.BathRoomSensorLight.Status[i].EnergyIndex) ||
                                (newStatus.Status[i].UseOnOff  != mDriver.Device.BathRoomSensorLight.Status[i].UseOnOff) ||
                                (newStatus.Status[i].Usage     != mDriver.Device.BathRoomSensorLight.Status[i].Usage)
                        )
                        {
                            bChanged = true;
                            break;
                        }
                    }
                }

                if(bChanged == true)
                {
                    mDriver.Device.BathRoomSensorLight = newStatus;


                    Log.i(TAG, "[Update_BathRoomSensorLight]" + " Data Changed !!!");
                    Log.i(TAG, newStatus.ToString());
                }

                return true;
            }
            else
            {
                mDriver.Device.BathRoomSensorLight = null;

                return true;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Update_BathRoomSensorLight] Exception Error ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    //장치시간에 따른 누적데이타 초기화 처리 (전 장치)
    private boolean AccPwReset_Process()
    {
        if(mDriver.Polling.SystemTimeSetted == false) return false;

        boolean ret = false;
        Calendar nowCal = new GregorianCalendar();

        //////////////////////////////////////////////////////////////////
        int time_Day    =   nowCal.get(Calendar.DAY_OF_MONTH);
        int time_Hour   =   nowCal.get(Calendar.HOUR_OF_DAY);
        int time_Min    =   nowCal.get(Calendar.MINUTE);
        //////////////////////////////////////////////////////////////////

        if (time_Day == mDriver.Polling.AccPwReset_Day) return ret;
        else    mDriver.Polling.AccPwReset_Day = 0;

        //1일 0시 0분 (+1분)
        if (time_Day != 1)        return ret;
        if (time_Hour != 0)       return ret;
        if (time_Min > 1)        return ret;

        Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "AccPwReset_Process - ACC Power Reset !!!");
        Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "Day : " + time_Day + ",  Hour : " + time_Hour+ ", Minute : " + time_Min);

        Log.i(TAG, "AllAccPwReset : " + AllAccPwReset(3));

        //ACC PW Set 처리
        Log.i(TAG, "setRealTimeMeterElecAccSave : " + driverInterOpAPI.setRealTimeMeterElecAccSave());

        //저장된 Concent Acc 데이터 삭제
        WallpadConcentAccSaveData wallpadConcentAccSaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
        wallpadConcentAccSaveData.UnRegisterAll();
        wallpadConcentAccSaveData.closeDB();

        if ((time_Day != mDriver.Polling.AccPwReset_Day)) mDriver.Polling.AccPwReset_Day = time_Day;

        Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        return true;
    }



    @Override
    public void DeviceLog(String log)
    {
        if(!log_sw) return ;
        Log.d(TAG, log);
    }

    //WALLPAD_NOTIFY BroadcastReceiver 등록
    private boolean Device_BrRegistration()
    {
        DeviceLog("Device_BrRegistration - Start");
        try
        {
            IntentFilter filter = new IntentFilter();

            DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
            filter.addAction("WALLPAD_NOTIFY");

            ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Device_BrRegistration] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String log = "Receive Notify BR [" + intent.getAction() + "]";
            DeviceLog(log);
            if(mDriver.Polling.Status != 2) return;

            final String action = intent.getAction();

            if (action.equals("WALLPAD_NOTIFY"))
            {
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);

                switch (kind)
                {
                    //시스템 시간 설정됨
                    case 1025 :
                        Log.d(TAG, "[NOTIFY_SYSTEMTIMESETTED] - Time Setting Reset !!!");
                        mDriver.Polling.NowTimeSetTickCountReset();
                        mDriver.Polling.AccPwResetTimeTickCount = 0;
                        mDriver.Polling.AccPwReset_Day = 0;
                        mDriver.Polling.SystemTimeSetted = true;
                        mDriver.Alarm.BatchOff_ReleaseCheck.ResetReleaseTimeTick();
                    break;

                    //외출
                    case 1049 :

                        mDriver.Polling.Set_OutingSync(true);

                        break;
                }
            }
        }
    };

	
	/**
	 * Alarm kind codes 0..4; CheckRange accepts exactly these and ToString names them.
	 */
	public static class ALARM_KIND
	{
		public static byte NONE                 = 0;
		public static byte DCAPU                = 1;
		public static byte ENERGYMETER          = 2;
		public static byte LIGHT                = 3;
		public static byte ENERGYCONTROLLER     = 4;
		
		public static boolean CheckRange(byte AlarmKind)
		{
		
			if ( AlarmKind == ALARM_KIND.NONE )
				return true;
			if ( AlarmKind == ALARM_KIND.DCAPU )
				return true;
			if ( AlarmKind == ALARM_KIND.ENERGYMETER )
				return true;
			if ( AlarmKind == ALARM_KIND.LIGHT )
				return true;
			if ( AlarmKind == ALARM_KIND.ENERGYCONTROLLER )
				return true;

			return false;
		}

		public static String ToString(byte AlarmKind)
		{
			if ( AlarmKind == ALARM_KIND.NONE )
				return "NONE";
			if ( AlarmKind == ALARM_KIND.DCAPU )
				return "DCAPU";
			if ( AlarmKind == ALARM_KIND.ENERGYMETER )
				return "ENERGYMETER";
			if ( AlarmKind == ALARM_KIND.LIGHT )
				return "LIGHT";
			if ( AlarmKind == ALARM_KIND.ENERGYCONTROLLER )
				return "ENERGYCONTROLLER";

			return "UnDefind";
		}
	}


	
	/**
	 * Reads one device's info and stores it. Indexes with no branch below, such as 15 or ALL,
	 * return false, and exceptions are logged and also give false.
	 */
	private boolean DeviceInfo_UpdateVariables(byte DeviceIndex, boolean Retry)
	{
		try
		{

		if ( DeviceIndex == DEVICE_INDEX.ENERGY_CONT )
		{
			// Up to 3 attempts, 50 ms apart. With Retry false, one missing reply returns false at
			// once.
			for (int i = 0; i < 3; i++)
			{
				Sdb_DataClasses.EnergyControllerClass.InfoClass Info = Send_GetInfo_EnergyCont();

				if ( Info != null )
				{
					return ( UpdateVariables(Info) );
				}

				if ( Retry == false )
					return false;

				Sleep(50);
			}

			return false;

		}


		if ( DeviceIndex == DEVICE_INDEX.INTPOWER_CONT )
		{
			for (int i = 0; i < 3; i++)
			{
				Sdb_DataClasses.IntPowerControllerClass.InfoClass Info = Send_GetInfo_IntPowerCont();

				if ( Info != null )
				{
					return ( UpdateVariables(Info) );
				}

				if ( Retry == false )
					return false;

				Sleep(50);
			}


			return false;
		}


		if ( DeviceIndex == DEVICE_INDEX.DC_APU )
		{
			for (int i = 0; i < 3; i++)
			{
				Sdb_DataClasses.DcApuClass.InfoClass Info = Send_GetInfo_DcApu();

				if ( Info != null )
				{
					return ( UpdateVariables(Info) );
				}

				if ( Retry == false )
					return false;

				Sleep(50);
			}

			return false;

		}


		
		if ( DeviceIndex >= 0 && DeviceIndex <= EM_INDEX_LIVING)
		{
			byte EmIndex = DeviceIndex;
			
			Sdb_DataClasses.EnergyMeterClass.InfoClass Info = null;

			for (int i = 0; i < 3; i++)
			{
				Info = Send_GetInfo_EnergyMeter( EmIndex );

				if ( Info != null )
				{
					UpdateVariables( EmIndex , Info );

					// When the meter answers but reports not installed, the loop asks again
					// without sleeping, whatever Retry is. An absent meter therefore costs three
					// requests and ends with false.
					if ( Info.Install == true )					// 장착유무 Defice Info RES 메시지의 개체 장착 유무 비트 ===> 장착 하지 않았을 때 정보읽기 Skip
					{
						LightConcentInfoRead(EmIndex, Info.LightCount, Info.SensorLightCount, Info.ConcentCount);

						return true;
					}

				}
				else
				{
					if ( Retry == false )
						return false;
					
					Sleep(50);
				}

			}
		}
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Exception] DeviceInfo_UpdateVariables(byte DeviceIndex, boolean Retry)");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}

		return false;
	}



	
	//============================================================
	//	전체 장치 정보 읽기 (bIsSystemInit 시 EnergyController 응답 확인)
	//============================================================
	private boolean AllDevice_InfoRead(boolean bIsSystemInit)
	{
		byte DeviceIndex;
		
		DeviceLog("[AllDevice_InfoRead] Start (First:" + bIsSystemInit + ")");

		if (bIsSystemInit == true)
		{
			int ContCount = 0;
			
			// On system init the controller must answer at least 3 of 5 polls, 100 ms apart,
			// before any info read starts.
			for (int i = 0; i < 5; i++)
			{
				Sdb_DataClasses.EnergyControllerClass.DataClass Data = Send_Get_EnergyCont(false);
				
				if ( Data != null )
				{
					ContCount++;
				}

				Sleep(100);
			}
			
			if ( ContCount < 3 )
			{
				Log.i("Sdb_Driver", "[AllDevice_InfoRead]First - Reset Bit Clear - Fail... (Count:" + ContCount + ")");
				
				return false;
			}
			
			Log.i("Sdb_Driver", "[AllDevice_InfoRead]" + "First - Reset Bit Clear - OK !!!");
			
		}
		
		// The energy controller is read first because the meter loop below takes its count from
		// it. On system init a failed read aborts the whole pass.
		boolean DeviceInfoResult = DeviceInfo_UpdateVariables(DEVICE_INDEX.ENERGY_CONT, bIsSystemInit);
		
		if ( bIsSystemInit == true)
		{
			if (DeviceInfoResult == false)
			{
				return false;		// 0x10 : EnergyController Info Read Fail 

			}
		}



		DeviceIndex = DEVICE_INDEX.INTPOWER_CONT;

		
		// Results for these devices are not checked; a failed read leaves earlier values and the
		// pass still returns true.
		DeviceInfoResult = DeviceInfo_UpdateVariables(DeviceIndex, bIsSystemInit);
		
		
		
		DeviceIndex = DEVICE_INDEX.DC_APU;
		
		
		DeviceInfoResult = DeviceInfo_UpdateVariables(DeviceIndex, bIsSystemInit);
		


		DeviceInfoResult = DeviceInfo_UpdateVariables(EM_INDEX_LIVING, bIsSystemInit);
		


		
		
		// EmCount comes from the controller info read at 266. If that read failed outside system
		// init, the count from an earlier read is used.
		int EmCount = mDriver.Device.EnergyController.Info.EnergyMeterCount;

		for (int i = 0; i < EmCount; i++)
		{
			try
			{
				// Meters are addressed by loop position 0..EmCount-1. An exception stops the
				// remaining meters, but the method still returns true.
				DeviceIndex = (byte) i;
				
				
				DeviceInfoResult = DeviceInfo_UpdateVariables(DeviceIndex, bIsSystemInit);
			}
			catch (RuntimeException e)
			{
				LogUtil.errorLogInfo("", "Sdb_Driver", e);
				break;
			}
			catch (Exception e)
			{
				Log.e("Sdb_Driver", "[DeviceFirstInfoRead:BadRoom_EnergyMeter Em Info Read] Exception Error ");
				LogUtil.errorLogInfo("", "Sdb_Driver", e);
				break;
			}

		} // for End....


		return true;

	}

//===============================================
// 조명, 센서등, 콘센트 배선정보 읽기
//===============================================
	private void LightConcentInfoRead(byte EmIndex, byte LightCount, byte SensorLightCount,byte ConcentCount)
	{
		
		// Null replies are skipped and nothing is stored for that item. Counts at or below zero
		// send no request.
		try
		{
			
			
			if ( LightCount > 0)
			{
				
				for ( byte LightIndex = 0; LightIndex < LightCount; LightIndex++)
				{
					Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
							Send_GetInfo_LedLight(EmIndex, LightIndex);
					
					if (LedLightInfo != null) {
						UpdateVariables(EmIndex, LightIndex, LedLightInfo);
					}
					
				}	// End for => LightCount

			}
			
			/*
			 * 센서등 정보
			 * */
			
			if ( (EmIndex != EM_INDEX_LIVING) && (SensorLightCount > 0))
			{
				// The sensor light is fetched at the fixed light index EM_SENSOR_LIGHT_ID-1, which
				// is 4, not after the regular lights. The living room meter never asks for it.
				byte LightIndex = (byte)(EM_SENSOR_LIGHT_ID-1);	
				Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
						Send_GetInfo_LedLight(EmIndex, LightIndex);
				
				if (LedLightInfo != null) {
					UpdateVariables(EmIndex, LightIndex, LedLightInfo);
				}
			}
			
			

			
			if ( ConcentCount > 0)
			{
				for ( byte ConcentIndex = 0; ConcentIndex < ConcentCount; ConcentIndex++)
				{
					Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo =
							Send_GetInfo_Concent(EmIndex, ConcentIndex);
					
					if (ConcentInfo != null) {
						UpdateVariables(EmIndex, ConcentIndex, ConcentInfo);
					}
				}
			}


		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Exception] LightConcentInfoRead(byte EmIndex, byte LightCount, byte SensorLightCount, byte ConcentCount)");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
	}



	//===================================================================================================
	// 배선정보(조명/센서등/콘센트) 중 아직 읽혀지지 않은것이 있으면 다시 읽음
	//===================================================================================================
	private void CheckLightConcentInfoRead(byte EmIndex)
	{
		
		// Only items whose Install flag is still false are requested again. For the living room
		// meter, lights and the sensor light are not rechecked, but outlets are.
		try
		{
			Sdb_DataClasses.EnergyMeterClass.DataClass Data = null;
			
			if ( EmIndex == EM_INDEX_LIVING )
			{
				Data = mDriver.Device.LivingRoom_EnergyMeter.Data;
			}
			else
			{
				Data = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;
			}
			

			/*
			 * 거실 전등 배선정보 안 읽음
			 * */
			if ( EmIndex != EM_INDEX_LIVING ) 
			{
				byte LightCount = mDriver.Device.GetLightCount(EmIndex);
				
				if ( LightCount > 0 )
				{
					for ( byte LightIndex = 0; LightIndex < LightCount; LightIndex++)
					{
						
						// Indexing by count assumes LedLightExp and Concent hold at least that
						// many entries; a shorter array throws, is logged, and stops the remaining
						// checks.
						if ( Data.LedLightExp[LightIndex].Info.Install == false )
						{
							Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
									Send_GetInfo_LedLight(EmIndex, LightIndex);
							
							if ( LedLightInfo != null )
							{
								if ( UpdateVariables(EmIndex, LightIndex, LedLightInfo) == true )
								{
									Log.i("Sdb_Driver", "[CheckLightConcentInfoRead]"
											+ "- EmIndex:" + EmIndex 
											+ " , LightIndex:" + LightIndex
											+ "     Update !!!");
								}
							}
						}
						
					}	// End for => LightCount
				}
			}
			/*
			 * 센서등 배선정보 체크
			 * */
			if ( EmIndex != EM_INDEX_LIVING ) 
			{
			byte SensorLightCount = mDriver.Device.GetSensorLightCount(EmIndex);
			
			if ( SensorLightCount > 0)
			{
				byte LightIndex = (byte)(EM_SENSOR_LIGHT_ID-1);
				
			if ( Data.LedSensorLight.Info.Install == false )
			{
				Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
						Send_GetInfo_LedLight(EmIndex, LightIndex);
				
				if ( LedLightInfo != null )
				{
					if ( UpdateVariables(EmIndex, LightIndex, LedLightInfo) == true )
					{
						Log.i("Sdb_Driver", "[CheckLightConcentInfoRead]"
								+ "- EmIndex:" + EmIndex 
								+ " , SensorLight"
								+ "     Update !!!");
					}
				}
			}
			}
			}

			byte ConcentCount = mDriver.Device.GetConcentCount(EmIndex);

			if ( ConcentCount > 0 )
			{
				for ( byte ConcentIndex = 0; ConcentIndex < ConcentCount; ConcentIndex++)
				{

					if ( Data.Concent[ConcentIndex].Info.Install == false )
					{
						Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo =
								Send_GetInfo_Concent(EmIndex, ConcentIndex);

						if ( ConcentInfo != null )
						{
							if ( UpdateVariables(EmIndex, ConcentIndex, ConcentInfo) == true )
							{
								Log.i("Sdb_Driver", "[CheckLightConcentInfoRead]"
										+ "- EmIndex:" + EmIndex 
										+ " , ConcentIndex:" + ConcentIndex
										+ "     Update !!!");
							}
						}
					}
				}	// End for => ConcentCount
			}

		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[CheckLightConcentInfoRead]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
	}





//===================================================
//Alarm Check Data Make Method
//===================================================
	private void Alarm_DataMake()
	{
		try
		{
			Log.i("Sdb_Driver", "[Alarm_DataMake]" + " Start");


			byte sdbAlarm = DB_GetSdbAlarm();
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#1. DB_GetSdbAlarm : " + ALARM_KIND.ToString(sdbAlarm));

			
			// AlarmKind starts as the stored alarm, so Alarm_Update writes to the DB and sends a
			// heartbeat only when FaultCheck differs from what was last saved.
			mDriver.Alarm.AlarmKind = sdbAlarm;


			byte Count = mDriver.Device.DcApu.Info.SMPSCnt;

			if ( Count > 0 )
				mDriver.Alarm.DcApu.setSMPS(Count);
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#2. DcApu - SMPS_Count : " + Count);


			Count = mDriver.Device.GetLightCount(EM_INDEX_LIVING);

			if ( Count > 0 )
				mDriver.Alarm.LivingRoom_EnergyMeter.setLight(Count);
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#3. LivingRoom_EnergyMeter - LightCount : " + Count);

			
			
			Count = mDriver.Device.BadRoom_Em_Count;
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#4. BadRoom_Em_Count : " + Count);

			if ( Count > 0 )
			{
				// The bathroom alarm array is sized before the loop indexes
				// BadRoom_EnergyMeter[EmIndex]. With a count of 0 it is not set at all.
				mDriver.Alarm.setBadRoom_EnergyMeter(Count);


				for ( byte EmIndex = 0; EmIndex < Count; EmIndex++)
				{
					byte LightCount = mDriver.Device.GetLightCount(EmIndex);

					if ( LightCount > 0 )
						mDriver.Alarm.BadRoom_EnergyMeter[EmIndex].setLight(LightCount);
					
					Log.i("Sdb_Driver", "[Alarm_DataMake]#5. Em - Light : EM" + EmIndex + " LightCount : " + LightCount);

				}
			}


			// Without wallPadSmartLight or its settings, the previous AlarmSettingValue stays and
			// is still logged below.
			if ( wallPadSmartLight != null )
			{
				WallPadSmartLight.AlarmSettingValue alarmSettingValue = wallPadSmartLight.GetAlarmSettingValue();

				if ( alarmSettingValue != null )
				{
					// 설정값은 기준전압 48.0 V 에 대한 편차
					mDriver.Alarm.AlarmSettingValue.EmMaxVolt     = alarmSettingValue.GetEM_MaxVolt() + 48.0;
					mDriver.Alarm.AlarmSettingValue.EmMinVolt     = 48.0 - alarmSettingValue.GetEM_MinVolt();
					mDriver.Alarm.AlarmSettingValue.EmTemp        = alarmSettingValue.GetEM_Temperature();


					mDriver.Alarm.AlarmSettingValue.LightMaxVolt = alarmSettingValue.GetLED_MaxVolt() + 48.0;
					mDriver.Alarm.AlarmSettingValue.LightMinVolt = 48.0 - alarmSettingValue.GetLED_MinVolt();
					mDriver.Alarm.AlarmSettingValue.LightTemp    = alarmSettingValue.GetLED_Temperature();

					mDriver.Alarm.AlarmSettingValue.DcApu_PwTotal = alarmSettingValue.GetDCAPU_Total();
					mDriver.Alarm.AlarmSettingValue.DcApu_PwCh1   = alarmSettingValue.GetDCAPU_Each1();
					mDriver.Alarm.AlarmSettingValue.DcApu_PwCh2   = alarmSettingValue.GetDCAPU_Each2();

					Log.i("Sdb_Driver", "[Alarm_DataMake]" + " GetAlarmSettingValue - DB Load... OK");
				}
				else
				{
					Log.w("Sdb_Driver", "[Alarm_DataMake]" + "GetAlarmSettingValue is  null !!!");
				}

			}

			Log.i("Sdb_Driver", mDriver.Alarm.AlarmSettingValue.ToString());


		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Make_AlarmData]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}


	}//========== Alarm_DataMake

	
	
	
	
	
	
	/*
	 * ConAcc_Monitor_DataMake
	 * 욕실 에너지미터 수에 맞춰 ConAcc_Monitor 데이터 생성
	 * */
	private void ConAcc_Monitor_DataMake()
	{
		try
		{
			Log.i("Sdb_Driver", "[ConAcc_Monitor_DataMake] - " + " Start");
			
			if ( mDriver.Device.BadRoom_EnergyMeter != null )
			{
				int Count = mDriver.Device.BadRoom_Em_Count;

				Log.i("Sdb_Driver", "[ConAcc_Monitor_DataMake] - #2. BadRoom_Em_Count : " + Count);
				
				if ( Count > 0)
				{
					mDriver.ConAcc_Monitor.setBadRoom_EnergyMeter( (byte)Count );
					// One slot more than the bathroom meter count, so 3 meters give 4 pause flags
					// and 4 timers. Nothing is set when the count is 0 or the meter array is null.
					mDriver.ConAcc_Monitor.isChecking_Pause = new boolean[Count + 1];
					/* 
					 * - Acc Strange 체크용 Timer 설정
					 * */
					mDriver.ConAcc_Monitor.set_AccStrangeTimer( Count + 1 );
				}
			}

		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[ConAcc_Monitor_DataMake]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}


	}//========== ConAcc_Monitor_DataMake
	
	

	//===============================================================
	// FaultCheck 결과가 이전 값과 다르면 DB에 저장 후 Update 
	//===============================================================
	private void Alarm_Update()
	{
		try
		{

			byte OldAlarmKind = mDriver.Alarm.AlarmKind;

			byte NewAlarmKind = mDriver.Alarm.FaultCheck();



			if ( NewAlarmKind != OldAlarmKind )
			{
				boolean SaveResult = this.DB_SetSdbAlarm(NewAlarmKind);
				
				if ( SaveResult == true)
				{
					// AlarmKind changes only after the DB save succeeds. On a failed save the old
					// value stays, so the next call sees the difference again and retries the
					// save.
					mDriver.Alarm.AlarmKind = NewAlarmKind;					// Update new Settings !!!
					this.ServerHeartBeatSend();
					
					Log.i("Sdb_Driver", "[Alarm_Update]" + "***************************************");
					Log.i("Sdb_Driver", "[Alarm_Update]" + "[Alarm_Update]");
					Log.i("Sdb_Driver", "[Alarm_Update]" + "***************************************");


					Log.i("Sdb_Driver", "[Alarm_Update]Old_AlarmKind : " + ALARM_KIND.ToString(OldAlarmKind));
					Log.i("Sdb_Driver", "[Alarm_Update]New_AlarmKind : " + ALARM_KIND.ToString(NewAlarmKind));
					Log.i("Sdb_Driver", "[Alarm_Update]DB Save result : " + SaveResult);
					
					Log.i("Sdb_Driver", "[Alarm_Update]" + "***************************************");

				}
				else
				{
					Log.i("Sdb_Driver", "[Alarm_Update]" + "DB_SetSdbAlarm Fail ... !!!");
				}
			}


			
			// The full alarm dump is logged only when log_sw is on and an alarm is active.
			if ( (log_sw == true) && (NewAlarmKind != ALARM_KIND.NONE) ) 
			{
				Log.i("Sdb_Driver", mDriver.Alarm.ToString());
			}





		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Alarm_Update]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}

	} //===========================Alarm Update...





	

	@Override
	public String NoSinkCtrl(String sCmd) {

		DeviceLog("[NoSinkCtrl] Start");
		
		
		// Polling status 0 and 1 are refused with -110 before the command is parsed.
		if ( mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
		{
			Log.w("Sdb_Driver", "[NoSinkCtrl] - Not Yet !!!");

			return "FAIL;" + "-110";
		}
		
		CtrDevFormat CtrDevParam = GetCtrDevParamParsing(sCmd, 5);
		
		if ( CtrDevParam.ret != 0 )
		{
			Log.w("Sdb_Driver", "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + CtrDevParam.ret + ")");
			
			return "FAIL;" +"-2";
		}
		
		
		String DevKind = CtrDevParam.CmdStr;

		if ( DevKind == null )
		{
			return "FAIL;-1";
		}

		if ( DevKind.equals("Refresh") == true )
		{
			// param[0] is the device index; param[1] is read only for meters, where 0 turns off
			// retries.
			byte DeviceIndex = CtrDevParam.param[0];
			
			DeviceLog("[NoSinkCtrl] : Refresh(DeviceIndex:" + String.format("%02X", DeviceIndex) +")");
			
			if ( DEVICE_INDEX.CheckRange(DeviceIndex) == false )
			{
				// Only this rejection also stores its result in SHMem.retVal.
				SHMem.retVal = "FAIL;-300";
				return "FAIL;"+"-300";
			}

			DeviceLog("[Refresh] Index : " + DEVICE_INDEX.ToString(DeviceIndex));
			
			if ( DeviceIndex >= 0 && DeviceIndex <= EM_INDEX_LIVING)
			{
				boolean bVolterRetry = true;
				
				if ( CtrDevParam.param[1] == 0 )
					bVolterRetry = false;
								
				return RefreshResult_EnergyMeter(DeviceIndex, bVolterRetry);
			}


			if ( DeviceIndex == DEVICE_INDEX.ENERGY_CONT )
			{
				return RefreshResult_EnergyCont();
			}

			if ( DeviceIndex == DEVICE_INDEX.INTPOWER_CONT )
			{
				return RefreshResult_IntPowerController();
			}
			
			if ( DeviceIndex == DEVICE_INDEX.DC_APU )
			{
				return RefreshResult_DcApu();
			}

			
		}
		else if ( DevKind.equals("GetEnergyMeterCount") == true )
		{
			
			DeviceLog("[NoSinkCtrl] : Refresh - GetEnergyMeterCount");
			
			return RefreshResult_GetEnergyMeterCount();
		}
		
		else if ( DevKind.equals("Get_BathRoomSensorLight") == true )
		{
			DeviceLog("[NoSinkCtrl] : Refresh - GetBathRoomSensorLight");
			
			return RefreshResult_GetBathRoomSensorLight();
		}
		
		// Unknown commands, and Refresh indexes that pass CheckRange but match no branch, end
		// here.
		return "FAIL;" + "-1";
		
	}//================== Sdb_Controller NoSinkCtrl END

    /**************************************************************************************/
    /*       Command Functions                                                            */
    /**************************************************************************************/
    public class ConcentControlClass
    {
        /**
         * 0 is the default, so a new instance leaves on/off and mode unchanged unless a caller
         * sets them.
         */
        public byte OnOff = 0;	 // 1: Cut Off, 2: Connection, 0: NoChanges
        public boolean CutOffConcentAccPw_Reset = false;
        public boolean AlwaysConcentAccPw_Reset = false;
        public byte Mode = 0; 	 // 1: Always, 2: Range, 0: NoChanges

        public boolean CutOffValSetting = false; // 중단전력값설정

        /**
         * Accepts only 0, 1 or 2 for OnOff and Mode and logs the first bad value. The boolean
         * flags are not checked.
         */
        public boolean CheckRange()
        {
            if((OnOff != 0) && (OnOff != 1) && (OnOff != 2)) {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            if((Mode != 0) && (Mode != 1) && (Mode != 2)) {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + Mode + ")");
                return false;
            }

            return true;
        }

        public ConcentControlClass() {
            this.OnOff = 0;
            this.CutOffConcentAccPw_Reset = false;
            this.AlwaysConcentAccPw_Reset = false;
            this.Mode = 0;
            this.CutOffValSetting = false;
        }
    }

    public class IntPowerControlClass
    {
        public byte OnOff = 0;	   // 1: ON, 2: OFF, 0: NoChanges
        public boolean AccPw_Reset = false;

        /**
         * Accepts only 0, 1 or 2 for OnOff. AccPw_Reset is not checked.
         */
        public boolean CheckRange()
        {
            if((OnOff != 0) && (OnOff != 1) && (OnOff != 2)) {
                Log.w("Sdb_Driver", "[IntPowerControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            return true;
        }

        public IntPowerControlClass() {
            this.OnOff = 0;
            this.AccPw_Reset = false;
        }
    }
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem CtrSHMem)
    {
        CtrDevFormat ctrDev_param = null;
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + CtrSHMem.cmd);
        DeviceLog("StrArg : " + CtrSHMem.StrArg);

        // Polling status 0 or 1: controller not ready for commands yet
        if((mDriver.Polling.Status == 0) ||
           (mDriver.Polling.Status == 1))
        {
            Log.w("Sdb_Driver", "[do_ctrEmm] - Not Yet !!!");
            CtrSHMem.retVal = "FAIL;-110";
            return CtrSHMem.retVal;
        }
        // Later branches read fixed slots of param without a length check. SetLight and SetLight2
        // read param[0] to param[4].
        ctrDev_param = GetCtrDevParamParsing(CtrSHMem.StrArg, 5);
        // Any nonzero ret rejects the whole command before CmdStr is looked at.
        if(ctrDev_param.ret != 0) {
            Log.w("Sdb_Driver", "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDev_param.ret + ")");
            CtrSHMem.retVal = "FAIL;-2";
            return CtrSHMem.retVal;
        }

        if(ctrDev_param.CmdStr != null)
        {
            if(ctrDev_param.CmdStr.equals("Refresh"))
            {
                Log.w("Sdb_Driver", "[do_ctrEmm] Refresh Sink Control  Not Support !!!");
                CtrSHMem.retVal = "FAIL;-1010";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("AllLightOnOff"))
            {
                // Polarity is inverted here: 0 sets the batch-off status and any other value
                // clears it.
                byte   ByteOnOff = ctrDev_param.param[0];
                DeviceLog("[do_ctrEmm] : AllLightOnOff"+
                        "(ByteOnOff:" + ByteOnOff + ")");

                Sdb_DataClasses.EnergyControllerClass.DataClass EC_Data = new Sdb_DataClasses.EnergyControllerClass.DataClass();
                if(ByteOnOff == 0){
                    EC_Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.SET;
                }else{
                    EC_Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.CLR;
                }

                Sdb_DataClasses.EnergyControllerClass.DataClass rev_EC_Data;
                // A null reply means the send failed. Cached state is updated only from a reply
                // the device returned.
                rev_EC_Data = Send_Set_EnergyCont(EC_Data);
                if( rev_EC_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(rev_EC_Data);
                    // Restarts the batch-off release timing only after the controller has accepted
                    // the new status.
                    mDriver.Alarm.BatchOff_ReleaseCheck.ResetReleaseTimeTick();
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLight"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   ByteOnOff	    = ctrDev_param.param[2];
                byte   Dimming		    = ctrDev_param.param[3];
                byte   Color            = ctrDev_param.param[4];
                DeviceLog("[do_ctrEmm] : SetLight"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color+ ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Only 1 maps to OnOff 1. Every other value, including 0, maps to 2.
                if(ByteOnOff == 1){
                    Light_Data.OnOff = 1;
                }else{
                    Light_Data.OnOff = 2;
                }

                // The byte cast wraps above 12. For example 5 becomes 50, but 13 becomes 130,
                // which is stored as -126.
                Light_Data.Dimming = (byte)(Dimming * 10); // 0~9 ==> 0~90
                Light_Data.Color   = (byte)(Color * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    // Only the meter at EmIndex is refreshed, from the data it sent back.
                    UpdateVariables(EmIndex, rev_EM_Data);
                }
                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLight2"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   ByteOnOff	    = ctrDev_param.param[2];
                byte   Dimming		    = ctrDev_param.param[3];
                byte   Color            = ctrDev_param.param[4];
                DeviceLog("[do_ctrEmm] : SetLight2"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color+ ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Unlike SetLight, the caller's byte is passed through unmapped, so values other
                // than 1 and 2 reach the light control unchanged.
                Light_Data.OnOff = ByteOnOff;

                Light_Data.Dimming = (byte)(Dimming * 10); // 0~9 ==> 0~90
                Light_Data.Color   = (byte)(Color * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetAllLightControl"))
            {
                byte   ByteOnOff      = ctrDev_param.param[0];
                byte   Dimming        = ctrDev_param.param[1];
                byte   Color          = ctrDev_param.param[2];
                byte   ByteColorControl = ctrDev_param.param[3];
                DeviceLog("[do_ctrEmm] : SetAllLightControl"+
                        "(ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color + ", ByteColorControl : " + ByteColorControl + ")");

                boolean OnOffFlag = false;

                // Only 1 turns the lights on. Any other value, including -1, sends off.
                if(ByteOnOff == 1){
                    OnOffFlag = true;
                }

                // -1 is passed through unscaled; scaling it would give -10. Other values are
                // multiplied by 10 the same way as in SetLight.
                if(Dimming != -1)  Dimming = (byte)(Dimming * 10); // 0~9 ==> 0~90
                if(Color != -1)    Color   = (byte)(Color * 10);

                // This send returns only success or failure, so no cached state is updated on this
                // path.
                if(Send_Set_EnergyMeterAllLightCtrl(OnOffFlag, Dimming, Color, (ByteColorControl == 1))){// 1 : Color Control On

                    CtrSHMem.retVal = "SUCCESS";
                    return CtrSHMem.retVal;

                }else{

                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }
            }
            else if(ctrDev_param.CmdStr.equals("SetLightOnOff"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   ByteOnOff	    = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetLightOnOff"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Same mapping as SetLight: 1 gives OnOff 1, anything else gives 2. Dimming and
                // color are not set here.
                if(ByteOnOff == 1){
                    Light_Data.OnOff = 1;
                }else{
                    Light_Data.OnOff = 2;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLightDimming"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   Dimming		    = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetLightDimming"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", Dimming:" + Dimming + ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Only dimming is set, with the same x10 scaling and wrap above 12 as in SetLight.
                Light_Data.Dimming = (byte)(Dimming * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLightColor"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   Color    		= ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetLightColor"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", Color:" + Color+ ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Only color is set, with the same x10 scaling and wrap above 12 as in SetLight.
                Light_Data.Color   = (byte)(Color * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetConcentOnOff"))
            {
                byte   EmIndex 		   	 = ctrDev_param.param[0];
                byte   ConcentIndex  	 = ctrDev_param.param[1];
                byte   ByteOnOff         = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetConcentOnOff"+
                        "(EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ", ByteOnOff:" + ByteOnOff + ")");

                ConcentControlClass Concent_Data = new ConcentControlClass();
                // ByteOnOff 1 gives OnOff 1, which the field comment lists as Cut Off. Any other
                // value gives 2, listed as Connection.
                if(ByteOnOff == 1){
                    Concent_Data.OnOff = 1;
                }else{
                    Concent_Data.OnOff = 2;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterConcent(EmIndex, ConcentIndex, Concent_Data);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetConcentMode"))
            {
                byte   EmIndex 		   	 = ctrDev_param.param[0];
                byte   ConcentIndex  	 = ctrDev_param.param[1];
                byte   Mode	             = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetConcentMode" +
                          "(EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ", Mode:" + Mode + ")");
                //Mode 1=항상모드, 2 = 조건부(예약) 콘센트 모드 설정

                ConcentControlClass Concent_Data = new ConcentControlClass();

                // Only 1 selects mode 1. Every other value, including 0, selects mode 2, so "no
                // change" cannot be requested.
                if (Mode == 1){ //항상모드
                    Concent_Data.Mode = 1;
                }else{ //(예약)조건부모드
                    Concent_Data.Mode = 2;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterConcent(EmIndex, ConcentIndex, Concent_Data);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }
                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetConcentCutOff"))
            {
                byte   EmIndex 		   	 = ctrDev_param.param[0];
                byte   ConcentIndex  	 = ctrDev_param.param[1];
                DeviceLog("[do_ctrEmm] : SetConcentCutOff"+
                        "(EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")");

                // Only CutOffValSetting is raised. OnOff and Mode stay 0, so on/off and mode are
                // untouched.
                ConcentControlClass Concent_Data = new ConcentControlClass();
                Concent_Data.CutOffValSetting = true;

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterConcent(EmIndex, ConcentIndex, Concent_Data);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;

            }
            //-----------------------------------------------------------------------------------//
            // 특정회로 ON/OFF 제어
            //-----------------------------------------------------------------------------------//
            else if(ctrDev_param.CmdStr.equals("SetCircuitOnOff"))
            {
                byte   CircuitIndex 	= ctrDev_param.param[0];
                byte   ByteOnOff 	    = ctrDev_param.param[1];
                DeviceLog("[do_ctrEmm] : SetCircuitOnOff"+
                        "(CircuitIndex:" + CircuitIndex + ", ByteOnOff:" + ByteOnOff + ")");

                IntPowerControlClass Circuit_Data = new IntPowerControlClass();
                // ByteOnOff 1 gives OnOff 1 (ON in the field comment). Any other value gives 2
                // (OFF).
                if(ByteOnOff == 1){
                    Circuit_Data.OnOff = 1;
                }else{
                    Circuit_Data.OnOff = 2;
                }

                Sdb_DataClasses.IntPowerControllerClass.DataClass rev_PT_Data;
                rev_PT_Data = Send_Set_IntPowerCont(CircuitIndex, Circuit_Data);
                if( rev_PT_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    // The circuit reply updates shared state through a different UpdateVariables
                    // overload than the meter replies.
                    UpdateVariables(rev_PT_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else if(ctrDev_param.CmdStr.equals("SetChangePassword"))
            {
                DeviceLog("[do_ctrEmm] : SetChangePassword()");

                // These password commands take no parameters and report only true or false, so a
                // failure gives -111 with no detail.
                if( Send_SetAll_ChangePassword() == false){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else if(ctrDev_param.CmdStr.equals("SetInitPassword"))
            {
                DeviceLog("[do_ctrEmm] : SetInitPassword()");

                if( Send_SetAll_InitPassword() == false){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("Set_BathRoomSensorLight_OnOff"))
            {
                byte SensorIndex = ctrDev_param.param[0];
                byte ByteOnOff   = ctrDev_param.param[1];
                DeviceLog("[do_ctrEmm] : Set_BathRoomSensorLight_OnOff"+
                        "(SensorIndex" + SensorIndex + ", ByteOnOff:" + ByteOnOff + ")");

                // The bathroom sensor light data may not exist. The command is then reported as
                // not ready, with the same code as the polling check.
                if(mDriver.Device.BathRoomSensorLight == null) {
                    Log.w("Sdb_Driver", "[do_ctrEmm] : Set_BathRoomSensorLight_OnOff - BathRoomSensorLight is null !!!");
                    CtrSHMem.retVal = "FAIL;-110";
                    return CtrSHMem.retVal;
                }

                // SensorIndex is a signed byte, so stored values 128 to 255 arrive as negative
                // numbers and are rejected here along with values at or above Count.
                if((SensorIndex < 0) || (SensorIndex >= mDriver.Device.BathRoomSensorLight.Count))
                {
                    Log.w("Sdb_Driver", "[do_ctrEmm] : Set_BathRoomSensorLight_OnOff - SensorIndex Out Of Range !!! (SensorIndex:" + SensorIndex + ", Count:" + mDriver.Device.BathRoomSensorLight.Count + ")");
                    CtrSHMem.retVal = "FAIL;-300";
                    return CtrSHMem.retVal;
                }

                LedLightControlClass Light_Data = new LedLightControlClass();
                if(ByteOnOff == 1){
                    // This sets SensorUseOnOff, not OnOff: 1 gives 1 and any other value gives 2.
                    Light_Data.SensorUseOnOff = 1;
                }else{
                    Light_Data.SensorUseOnOff = 2;
                }

                byte EnergyIndex;
                // Status can still be shorter than Count or hold a null entry. The resulting
                // runtime exception is caught and reported as -100000 instead of escaping to the
                // caller.
                try {
                    EnergyIndex = mDriver.Device.BathRoomSensorLight.Status[SensorIndex].EnergyIndex;
                }
                catch (RuntimeException everything) {
                    LogUtil.errorLogInfo("", "Sdb_Driver", everything);
                    CtrSHMem.retVal = "FAIL;" + "-100000";
                    return CtrSHMem.retVal;
                }
                catch (Exception ee) {
                    Log.w("Sdb_Driver", "[do_ctrEmm] : Set_BathRoomSensorLight_OnOff - Get EmIndex  EXCEPTION Error !!!");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ee);
                    CtrSHMem.retVal = "FAIL;" + "-100000";
                    return CtrSHMem.retVal;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                // The meter is taken from the sensor's EnergyIndex, not from the caller, and the
                // light slot is fixed at EM_SENSOR_LIGHT_ID - 1.
                rev_EM_Data = Send_Set_EnergyMeterLight(EnergyIndex, (byte)(EM_SENSOR_LIGHT_ID - 1), Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EnergyIndex, rev_EM_Data);
                }

                // This runs only after a successful send and after UpdateVariables, so it works
                // from the meter data just returned.
                Update_BathRoomSensorLight();

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            //-----------------------------------------------------------------------------------//
            // 스마트폰 조명(컨트롤러 전체) LOCK제어
            //-----------------------------------------------------------------------------------//
            else if(ctrDev_param.CmdStr.equals("Set_SmartPhoneLightControl")) {
                byte ByteOnOff = ctrDev_param.param[0];

                DeviceLog("[do_ctrEmm] : Set_SmartPhoneLightControl"+ "(ByteOnOff:" + ByteOnOff + ")");

                Sdb_DataClasses.EnergyControllerClass.DataClass EC_Data = new Sdb_DataClasses.EnergyControllerClass.DataClass();
                // Polarity is the opposite of AllLightOnOff: 0 clears the flag and any other value
                // sets it.
                if(ByteOnOff == 0){ // OFF
                    EC_Data.SmartPhoneLightControl = Sdb_DataClasses.EnergyControllerClass.DataClass.SMARTPHONE_LIGHT_CTRL_STATUS.CLR;
                }else{             // ON
                    EC_Data.SmartPhoneLightControl = Sdb_DataClasses.EnergyControllerClass.DataClass.SMARTPHONE_LIGHT_CTRL_STATUS.SET;
                }

                Sdb_DataClasses.EnergyControllerClass.DataClass rev_EC_Data;
                rev_EC_Data = Send_Set_EnergyCont(EC_Data);
                if( rev_EC_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(rev_EC_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else if(ctrDev_param.CmdStr.equals("Set_AccPwReset"))
            {
                DeviceLog("[do_ctrEmm] : Set_AccPwReset");
                // This is stricter than the entry check: only polling status 2 is accepted, and
                // statuses other than 0, 1 or 2 are also refused here.
                if( mDriver.Polling.Status == 2) {
                    // Nothing is sent from here. The polling loop is switched to sub-step 10, so
                    // SUCCESS means the request was queued, not that the reset finished.
                    mDriver.Polling.StatusSub = 10;
                }
                else {
                    CtrSHMem.retVal = "FAIL;-110";
                    return CtrSHMem.retVal;
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else {
                // An unrecognised command name.
                CtrSHMem.retVal = "FAIL;-1";
                return CtrSHMem.retVal;
            }
        }
        // Reached only when parsing succeeded but produced no command name.
        CtrSHMem.retVal = "FAIL;-1";
        return CtrSHMem.retVal;
    }

    /**
     * Resets accumulated power in three steps: internal power, then lights, then outlets. A failed
     * send is only logged and the next step still runs. False comes back only for a ReTryCount
     * outside 1..10, an EnergyMeterCount of zero or less, or an exception. Each failed attempt
     * waits 100 ms and each target is followed by 300 ms. With ReTryCount 10 and EnergyMeterCount
     * 3, steps 2 and 3 each have 4 targets, so the worst case is 1.3 s + 5.2 s + 5.2 s = 11.7 s.
     */
    private boolean AllAccPwReset(int ReTryCount) {
        String LOG_TAG = "[AllAccPwReset]";
        Log.i("Sdb_Driver", "============================================================");
        Log.i("Sdb_Driver", "[AllAccPwReset] - AllAccPwReset : " + ReTryCount);
        Log.i("Sdb_Driver", "============================================================");
        // Outside 1..10 the method returns before any command is sent.
        if (ReTryCount < 1 || ReTryCount > 10) {
            Log.w("Sdb_Driver", "[AllAccPwReset] Param : Out Of Range !!! (ReTryCount:" + ReTryCount + ")");
            Log.i("Sdb_Driver", "============================================================");
            return false;
        }
        // Success reflects the outcome of the last attempt of each retry loop
        boolean Success = true;
        Log.i("Sdb_Driver", LOG_TAG + "Step #1 : IntPowerCont");
        // Only AccPw_Reset is set, and OnOff keeps its constructor value of 0.
        IntPowerControlClass ipcc = new IntPowerControlClass();
        ipcc.AccPw_Reset = true;
        int Cnt;
        for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
            if (this.Send_Set_IntPowerCont((byte) -1, ipcc) != null) {
                Log.i("Sdb_Driver","          IntPowerCont Acc Reset OK !!!");
                Success = true;
                break;
            } else {
                Success = false;
                Log.i("Sdb_Driver","          IntPowerCont Acc Reset Fail Count (" + (Cnt + 1) + ")");
                this.Sleep(100);
            }
        }

        // Although the log says Fail Return, the method carries on with step 2.
        if (!Success) {
            Log.w("Sdb_Driver","          IntPowerCont Acc Reset Fail ...");
            Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
            Log.i("Sdb_Driver", "============================================================");
        }

        // The 300 ms pause separates each step and each meter from the next command.
        this.Sleep(300);
        Success = true;
        Log.i("Sdb_Driver", LOG_TAG + "Step #2 : Light");

        byte EnergyMeterCount;
        try {
            // The meter count comes from the energy controller info. It must already be filled in
            // before this runs.
            EnergyMeterCount = this.mDriver.Device.EnergyController.Info.EnergyMeterCount;
            if (EnergyMeterCount > 0) {
                for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                    // The living-room meter uses its fixed index and is reset before the numbered
                    // meters 0 to EnergyMeterCount - 1.
                    if (this.Send_Set_EnergyMeterLight(EM_INDEX_LIVING, (byte) -1, null, true) != null) {
                        Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset OK !!! (EmIndex:" + EM_INDEX_LIVING + ")");
                        Success = true;
                        break;
                    }
                    Success = false;
                    Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail Count !!! (EmIndex:" + EM_INDEX_LIVING + ", Count:" + (Cnt + 1) + ")");
                    this.Sleep(100);
                }

                if (!Success) {
                    Log.w("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail ...");
                    Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                    Log.i("Sdb_Driver", "============================================================");
                }

                this.Sleep(300);

                // EmIndex is a byte and is compared with a byte count, so the loop covers at most
                // 127 meters.
                for (byte EmIndex = 0; EmIndex < EnergyMeterCount; ++EmIndex) {
                    for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                        if (this.Send_Set_EnergyMeterLight(EmIndex, (byte) -1, null, true) != null) {
                            Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset OK !!! (EmIndex:" + EmIndex + ")");
                            Success = true;
                            break;
                        }

                        Success = false;
                        Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail Count !!! (EmIndex:" + EmIndex + ", Count:" + (Cnt + 1) + ")");
                        this.Sleep(100);
                    }

                    if (!Success) {
                        Log.w("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail ...");
                        Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                        Log.i("Sdb_Driver", "============================================================");
                    }

                    this.Sleep(300);
                }
            } else {
                // A count of zero or less returns before step 3, so no outlet is reset and no
                // monitor total is cleared.
                Log.w("Sdb_Driver"," EnergyMeterCount Error (Count:" + EnergyMeterCount + ")");
                Log.i("Sdb_Driver", "============================================================");
                return false;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        } catch (Exception e) {
            Log.e("Sdb_Driver",LOG_TAG + " EnergyMeter - Light Acc Reset - Exception Error");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }

        // Success is reset per step, so one step's result never carries into the next.
        Success = true;
        Log.i("Sdb_Driver", LOG_TAG + "Step #3 : Concent");

        try {
            // One request object is reused for every meter and asks to reset both cut-off and
            // always-on outlet totals.
            ConcentControlClass ccc = new ConcentControlClass();
            ccc.CutOffConcentAccPw_Reset = true;
            ccc.AlwaysConcentAccPw_Reset = true;

            for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                if (this.Send_Set_EnergyMeterConcent(EM_INDEX_LIVING, (byte) -1, ccc) != null) {
                    Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset OK !!! (EmIndex:" + EM_INDEX_LIVING + ")");
                    Log.i("Sdb_Driver", "          EnergyMeter - Concent AccSave Init !!! (EmIndex:" + EM_INDEX_LIVING + ")");

                    // The local monitor totals are zeroed only after the meter accepted the reset.
                    // If every retry fails, they keep their old values.
                    for (byte b = 0; b < this.mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length; ++b) {
                        this.mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                        this.mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.AlwaysConcent.AccPw = 0;
                        Log.i("Sdb_Driver",  "[AllAccPwReset] LIV ConAcc_Monitor Em(" + EM_INDEX_LIVING + ") Cutoff[" + b + "] : 0 Added @@@");
                        Log.i("Sdb_Driver",  "[AllAccPwReset] LIV ConAcc_Monitor Em(" + EM_INDEX_LIVING + ") Always[" + b + "] : 0 Added @@@");
                    }
                    Success = true;
                    break;
                }

                Success = false;
                Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail Count !!! (EmIndex:" + EM_INDEX_LIVING + ", Count:" + (Cnt + 1) + ")");
                this.Sleep(100);
            }

            if (!Success) {
                Log.w("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail ...");
                Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                Log.i("Sdb_Driver", "============================================================");
            }

            this.Sleep(300);
            // EnergyMeterCount was read in step 2. Every path that skips that read has already
            // returned.
            for (byte EmIndex = 0; EmIndex < EnergyMeterCount; ++EmIndex) {
                for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                    if (this.Send_Set_EnergyMeterConcent(EmIndex, (byte) -1, ccc) != null) {
                        Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset OK !!! (EmIndex:" + EmIndex + ")");
                        Log.i("Sdb_Driver", "          EnergyMeter - Concent AccSave Init !!! (EmIndex:" + EmIndex + ")");

                        // BadRoom_EnergyMeter must hold at least EnergyMeterCount entries. A
                        // shorter array throws here, which returns false after the earlier meters
                        // were already reset on the device.
                        for (byte b = 0; b < this.mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length; ++b) {
                            this.mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                            this.mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.AlwaysConcent.AccPw = 0;
                            Log.i("Sdb_Driver",  "[AllAccPwReset] BED ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : 0 Added @@@");
                            Log.i("Sdb_Driver",  "[AllAccPwReset] BED ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : 0 Added @@@");
                        }
                        Success = true;
                        break;
                    }

                    Success = false;
                    Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail Count !!! (EmIndex:" + EmIndex + ", Count:" + (Cnt + 1) + ")");
                    this.Sleep(100);
                }

                if (!Success) {
                    Log.w("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail ...");
                    Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                    Log.i("Sdb_Driver", "============================================================");
                }

                this.Sleep(300);
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        } catch (Exception e) {
            Log.e("Sdb_Driver",LOG_TAG + " EnergyMeter - Concent Acc Reset - Exception Error");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }

        Log.i("Sdb_Driver", "============================================================");
        return true;
    }

    /**
     * Sends the outing state taken from the alarm status: 3 and 6 become SET, and 5, 0 and any
     * other value become CLR. True is returned only when the device replies; no reply or an
     * exception gives false, so the sync is tried again on the next pass.
     */
    private boolean Ctrl_OutingModeSync() {
        String LOG_TAG="[Ctrl_OutingModeSync]";
        try {
            Sdb_DataClasses.EnergyControllerClass.DataClass EnergyCont_Data = new Sdb_DataClasses.EnergyControllerClass.DataClass();

            // Alarm states not listed here fall through to CLR.
            switch (DB_GetAlarmStatus())
            {
                case 3:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
                    break;
                case 5:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
                    break;
                case 6:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
                    break;
                case 0:
                default:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
                    break;
            }

            Sdb_DataClasses.EnergyControllerClass.DataClass Ret = this.Send_Set_EnergyCont(EnergyCont_Data);

            if (Ret != null)
            {
                // Set_OutingSync(false) and the variable update run only when the device returned
                // data.
                this.mDriver.Polling.Set_OutingSync(false);
                this.UpdateVariables(Ret);

                Log.i("Sdb_Driver",LOG_TAG + " Setting : OK (OutingStatus:" + Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.ToString(EnergyCont_Data.OutingStatus) + ")");
            }
            else
            {
                Log.i("Sdb_Driver",LOG_TAG + " Setting : Fail ... ");
            }

            return (Ret != null);
        }
        catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }
        catch (Exception e)
        {
            Log.e("Sdb_Driver", LOG_TAG + " [Exception Error]");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }
    }

    /**
     * Builds a ';'-separated report for one energy meter that starts with "SUCCESS;". It returns
     * "FAIL;-110" for a polling status of 0 or 1, a bad index, or any missing Info/Data entry. Any
     * partial string is discarded. "FAIL;-100000" means an exception was caught.
     */
    private String RefreshResult_EnergyMeter(byte EmIndex, boolean Use_LedLightExpData) {
        String Ret;
        String LogHead = "[RefreshResult_EnergyMeter] (" + EmIndex + ", " + Use_LedLightExpData + ")";
        this.DeviceLog(LogHead + " Start (EmIndex:" + EmIndex + ",  Use_LedLightExpData:" + Use_LedLightExpData + ")");
        if (this.mDriver.Polling.Status == 0 || this.mDriver.Polling.Status == 1) {
            Log.w("Sdb_Driver",LogHead + " mDriver.Polling.Status No Ready !!! (Status:" + this.mDriver.Polling.Status + ")");
            return "FAIL;-110";
        } else {
            try {
                if (this.mDriver == null) {
                    Log.w("Sdb_Driver",LogHead + " mDriver is null : Error");
                    return "FAIL;-110";
                } else if (!this.mDriver.Device.CheckEmIndex(EmIndex)) {
                    Log.w("Sdb_Driver",LogHead + " CheckEmIndex(" + EmIndex + ")  : Error");
                    return "FAIL;-110";
                } else {
                    Sdb_DataClasses.EnergyMeterClass.InfoClass infoClass;
                    Sdb_DataClasses.EnergyMeterClass.DataClass dataClass;

                    // The living room has its own object, while the other indices are positions in
                    // BadRoom_EnergyMeter.
                    if (EmIndex == EM_INDEX_LIVING) {
                        infoClass = this.mDriver.Device.LivingRoom_EnergyMeter.Info;
                        dataClass = this.mDriver.Device.LivingRoom_EnergyMeter.Data;
                    } else {
                        infoClass = this.mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info;
                        dataClass = this.mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;
                    }

                    if (infoClass == null) {
                        Log.w("Sdb_Driver",LogHead + " Info is null : Error");
                        return "FAIL;-110";
                    } else if (dataClass == null) {
                        Log.w("Sdb_Driver",LogHead + " Data is null : Error");
                        return "FAIL;-110";
                    } else {
                        Ret = "SUCCESS;" + infoClass.Install + ";" + infoClass.Version.getStringData() + infoClass.LightCount + ";" + infoClass.ConcentCount + ";";
                        Ret = Ret + dataClass.CommFault + ";" + dataClass.AlmostSenFault + ";" + dataClass.WifiModuleFault + ";" + dataClass.TempSenFault + ";" + dataClass.LightBD_Temp + ";" + dataClass.LightBD_Volt + ";" + dataClass.LightElecNow + ";" + dataClass.LightElecAcc + ";";

                        // False gives the short light record of 9 fields per light. True adds
                        // version, support, code and channel fields. Callers must parse the layout
                        // that matches the flag they passed.
                        if (!Use_LedLightExpData) {
                            // LedLightExp must hold at least LightCount entries. A null entry,
                            // Info or Data aborts the whole report.
                            for (byte Cnt = 0; Cnt < infoClass.LightCount; ++Cnt) {
                                if (dataClass.LedLightExp[Cnt] == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt + "] is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt].Info == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt + "].Info is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt].Data == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt + "].Data is null : Error");
                                    return "FAIL;-110";
                                }

                                Ret = Ret + dataClass.LedLightExp[Cnt].Info.Install + ";" + dataClass.LedLightExp[Cnt].Info.Support.OnOff + ";" + dataClass.LedLightExp[Cnt].Info.Support.Dimming + ";" + dataClass.LedLightExp[Cnt].Info.Support.Color + ";" + dataClass.LedLightExp[Cnt].Info.Code.Usage + ";";
                                // Dimming and Color are reported divided by 10, so a stored
                                // Dimming of 80 appears as 8.
                                Ret = Ret + dataClass.LedLightExp[Cnt].Data.CommFault + ";" + dataClass.LedLightExp[Cnt].Data.OnOff + ";" + dataClass.LedLightExp[Cnt].Data.Dimming / 10 + ";" + dataClass.LedLightExp[Cnt].Data.Color / 10 + ";";
                            }
                        } else {
                            for (byte Cnt1 = 0; Cnt1 < infoClass.LightCount; ++Cnt1) {
                                if (dataClass.LedLightExp[Cnt1] == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt1 + "] is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt1].Info == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt1 + "].Info is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt1].Data == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt1 + "].Data is null : Error");
                                    return "FAIL;-110";
                                }

                                Ret = Ret + dataClass.LedLightExp[Cnt1].Info.Install + ";" + dataClass.LedLightExp[Cnt1].Info.Version.getStringData() + dataClass.LedLightExp[Cnt1].Info.Support.OnOff + ";" + dataClass.LedLightExp[Cnt1].Info.Support.Dimming + ";" + dataClass.LedLightExp[Cnt1].Info.Support.Color + ";" + dataClass.LedLightExp[Cnt1].Info.Support.VoltCheck + ";" + dataClass.LedLightExp[Cnt1].Info.Support.Sensor + ";" + dataClass.LedLightExp[Cnt1].Info.Support.SensorSensitAdjust + ";" + dataClass.LedLightExp[Cnt1].Info.Support.FullControl_12ea + ";" + dataClass.LedLightExp[Cnt1].Info.Support.SensorDetectionCount + ";" + dataClass.LedLightExp[Cnt1].Info.Code.Usage + ";" + dataClass.LedLightExp[Cnt1].Info.Code.Controller + ";" + dataClass.LedLightExp[Cnt1].Info.Code.Volume + ";" + dataClass.LedLightExp[Cnt1].Info.Code.LightVendor + ";";
                                Ret = Ret + dataClass.LedLightExp[Cnt1].Data.CommFault + ";" + dataClass.LedLightExp[Cnt1].Data.OnOff + ";" + dataClass.LedLightExp[Cnt1].Data.Dimming / 10 + ";" + dataClass.LedLightExp[Cnt1].Data.Color / 10 + ";" + dataClass.LedLightExp[Cnt1].Data.Channel_Count + ";" + dataClass.LedLightExp[Cnt1].Data.Channel1_InVolt + ";" + dataClass.LedLightExp[Cnt1].Data.Channel2_InVolt + ";" + dataClass.LedLightExp[Cnt1].Data.InTemp + ";";
                            }
                        }

                        // Concent must hold at least ConcentCount entries, checked the same way as
                        // the lights.
                        for (byte Cnt2 = 0; Cnt2 < infoClass.ConcentCount; ++Cnt2) {
                            if (dataClass.Concent[Cnt2] == null) {
                                Log.w("Sdb_Driver",LogHead + " Concent[" + Cnt2 + "] is null : Error");
                                return "FAIL;-110";
                            }

                            if (dataClass.Concent[Cnt2].Info == null) {
                                Log.w("Sdb_Driver",LogHead + " Concent[" + Cnt2 + "].Info is null : Error");
                                return "FAIL;-110";
                            }

                            if (dataClass.Concent[Cnt2].Data == null) {
                                Log.w("Sdb_Driver",LogHead + " Concent[" + Cnt2 + "].Data is null : Error");
                                return "FAIL;-110";
                            }

                            Ret = Ret + dataClass.Concent[Cnt2].Info.Install + ";" + dataClass.Concent[Cnt2].Info.Version.getStringData();
                            Ret = Ret + dataClass.Concent[Cnt2].Data.CommFault + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.Status + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.Mode + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.NowPw + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.AccPw + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.CutOffVal + ";" + dataClass.Concent[Cnt2].Data.AlwaysConcent.NowPw + ";" + dataClass.Concent[Cnt2].Data.AlwaysConcent.AccPw + ";";
                        }
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                Ret = "FAIL;-100000";
            } catch (Exception e) {
                Log.e("Sdb_Driver",LogHead + " [Exception Error]");
                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                Ret = "FAIL;-100000";
            }

            // Only reports that reach this point are written to the device log. The early
            // FAIL;-110 returns are logged as warnings only.
            this.DeviceLog(LogHead + " return : " + Ret);
            return Ret;
        }
    }

    private String RefreshResult_EnergyCont()
    {
        // This default is returned unchanged if an exception is thrown while the result string is
        // being built.
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_EnergyCont]" + " Start");

        // Polling status 0 or 1 means not ready. This returns -110 before any device data is read.
        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_EnergyCont] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.EnergyController == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " mDriver.Device.EnergyController is null : Error");
                return "FAIL;-110";
            }


            Sdb_DataClasses.EnergyControllerClass.InfoClass Info = mDriver.Device.EnergyController.Info;
            Sdb_DataClasses.EnergyControllerClass.DataClass Data = mDriver.Device.EnergyController.Data;

            if( Info == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " Info is null : Error");
                return "FAIL;-110";
            }
            if( Data == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " Data is null : Error");
                return "FAIL;-110";
            }

            // no ';' between the version string and the meter count
            ret =
                    "SUCCESS;" + Info.Install + ";" + Info.Version.getStringData() + Info.EnergyMeterCount + ";" +

                            Data.BatchOffStatus + ";" + Data.AllConcentStatus + ";" + Data.OutingStatus + ";" + Data.LightLimitControl + ";" +
                            Data.LighLimitLevel + ";" + Data.SmartPhoneLightControl + ";";

        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_EnergyCont]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

    DeviceLog("[RefreshResult_EnergyCont] return : " + ret);
    return ret;
    }

    private String RefreshResult_IntPowerController()
    {
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_IntPowerController]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_IntPowerController] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }


        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.IntPowerController == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " mDriver.Device.IntPowerController is null : Error");
                return "FAIL;-110";
            }

            Sdb_DataClasses.IntPowerControllerClass.InfoClass Info = mDriver.Device.IntPowerController.Info;
            Sdb_DataClasses.IntPowerControllerClass.DataClass Data = mDriver.Device.IntPowerController.Data;

            if( Info == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " Info is null : Error");
                return "FAIL;-110";
            }
            if( Data == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " Data is null : Error");
                return "FAIL;-110";
            }



            // no ';' between the version string and the circuit count
            ret = "SUCCESS;" + Info.Install + ";" + Info.Version.getStringData() + Info.CircuitCount + ";"	;

            // The order here is part of the string format: CommFault and AcApu come first, then
            // three fields per circuit. With CircuitCount 2, six more fields follow.
            ret += Data.CommFault + ";" + Data.AcApu + ";";

            byte Circuit;
            for(Circuit=0; Circuit<Info.CircuitCount; Circuit++)
            {
                ret += Data.Circuit[Circuit].Status + ";" + Data.Circuit[Circuit].NowPw + ";" + Data.Circuit[Circuit].AccPw + ";";
            }


        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_IntPowerController]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_IntPowerController] return : " + ret);
        return ret;
    }

    private String RefreshResult_DcApu()
    {
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_DcApu]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_DcApu] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.DcApu == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " mDriver.Device.DcApu is null : Error");
                return "FAIL;-110";
            }

            Sdb_DataClasses.DcApuClass.InfoClass Info = mDriver.Device.DcApu.Info;
            Sdb_DataClasses.DcApuClass.DataClass Data = mDriver.Device.DcApu.Data;

            if( Info == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " Info is null : Error");
                return "FAIL;-110";
            }
            if( Data == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " Data is null : Error");
                return "FAIL;-110";
            }


            // no ';' between the version string and the SMPS count
            ret = "SUCCESS;" + Info.Install + ";" + Info.Version.getStringData() + Info.SMPSCnt + ";"	;

            // After the header come CommFault, SMPS_Shared and BatchOffStatus. Each SMPS then adds
            // five fields in the order OnOff, Volt_Fault, Overload_Fault, Volt, Current.
            ret += Data.CommFault + ";" + Data.SMPS_Shared + ";" + Data.BatchOffStatus + ";";

            byte SMPS;
            for(SMPS=0; SMPS<Info.SMPSCnt; SMPS++)
            {
                ret += Data.SMPS[SMPS].OnOff + ";" + Data.SMPS[SMPS].Volt_Fault + ";" + Data.SMPS[SMPS].Overload_Fault + ";" + Data.SMPS[SMPS].Volt + ";" + Data.SMPS[SMPS].Current + ";";
            }

        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_DcApu]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_DcApu] return : " + ret);
        return ret;
    }

    private String RefreshResult_GetEnergyMeterCount()
    {
        String ret;

        ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_GetEnergyMeterCount]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_GetEnergyMeterCount] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        byte em_index;

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetEnergyMeterCount]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            // The living-room meter's light and outlet counts come first, then BadRoom_Em_Count,
            // then one light/outlet pair per index. With a count of 2 the result is
            // SUCCESS;L;C;2;l0;c0;l1;c1;.
            ret = "SUCCESS;" + mDriver.Device.GetLightCount(EM_INDEX_LIVING) + ";" + mDriver.Device.GetConcentCount(EM_INDEX_LIVING) + ";";

            ret += mDriver.Device.BadRoom_Em_Count + ";";
            for(em_index=0; em_index<mDriver.Device.BadRoom_Em_Count; em_index++)
            {
                ret += mDriver.Device.GetLightCount(em_index) + ";" + mDriver.Device.GetConcentCount(em_index) + ";";
            }

        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_GetEnergyMeterCount]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_GetEnergyMeterCount] return : " + ret);
        return ret;
    }

    private String RefreshResult_GetBathRoomSensorLight()
    {
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_GetBathRoomSensorLight]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.BathRoomSensorLight == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " mDriver.Device.BathRoomSensorLight is null");
                // A missing object and a zero count both report SUCCESS;0;, so the caller cannot
                // tell them apart.
                return "SUCCESS;0;";
            }

            if( mDriver.Device.BathRoomSensorLight.Count == 0 ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " mDriver.Device.BathRoomSensorLight.Count is '0'");
                return "SUCCESS;0;";
            }



            byte status;

            status = mDriver.Device.BathRoomSensorLight.Count;
            // Each entry adds three fields in the order EnergyIndex, Usage, UseOnOff. A Count of 2
            // gives SUCCESS;2; followed by six fields.
            ret = "SUCCESS;" + status + ";";

            for(byte index=0; index<status; index++)
            {
                ret += mDriver.Device.BathRoomSensorLight.Status[index].EnergyIndex + ";" + mDriver.Device.BathRoomSensorLight.Status[index].Usage + ";" + mDriver.Device.BathRoomSensorLight.Status[index].UseOnOff + ";";
            }


        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_GetBathRoomSensorLight] return : " + ret);
        return ret;
    }


    private Sdb_DataClasses.EnergyControllerClass.InfoClass Send_GetInfo_EnergyCont()
    {
        Sdb_DataClasses.EnergyControllerClass.InfoClass ret = null;

        byte[] ReqData = null;

        // While a reset is pending, nothing is sent and nothing is counted. The caller receives
        // null.
        if( mDriver.GetReset() == true ) return ret;

        DeviceLog("[Send_GetInfo_EnergyCont]" + " Start");


        // Command 0x51/0x01 takes no payload. A valid reply is exactly 9 bytes (D1..D9): the
        // version packet from offset 0, then D8 and D9.
        byte[] Reply = SendNRead_Variable((byte)0x51, (byte)0x01, ReqData);
        if( Reply == null )
        {
            DeviceLog("[Send_GetInfo_EnergyCont]" + " Reply is null");
            AddDoCount(false);
            return ret;
        }


        //Reply.length
        if( Reply.length != 9 )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " Reply.length " + " fail ... " + Reply.length);
            AddDoCount(false);
            return ret;
        }

        //Version
        if( Check_VersionPacket(Reply, 0) == false )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " Check_VersionPacket " + " fail ... ");
            AddDoCount(false);
            return ret;
        }



        //D8 : EnergyMeterCount (1~12)
        byte EnergyMeterCount = Reply[7];
        // Reply[0] is D1, so D8 is Reply[7]. Because the byte is signed, 0x80 and above read as
        // negative and fail the < 1 test.
        if( EnergyMeterCount < 1 || EnergyMeterCount > 12 )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " BadRoom EnergyMeter Count - Out of Range !!! " + ToByteString(EnergyMeterCount));
            AddDoCount(false);
            return ret;
        }


        // The mask reads as 0xFF-0x03 = 0xFC, because subtraction binds tighter than &. Any bit
        // from 2 to 7 in D9 rejects the reply, so 0x03 passes and 0x04 fails.
        byte Support = Reply[8];

        //D9(8Bit) : (Support) -> only Bit 0~1 may be set
        if( (Support & 0xFF-0x03) != 0x00 )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " D9 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", Support));
            AddDoCount(false);
            return ret;
        }


        ret = new Sdb_DataClasses.EnergyControllerClass.InfoClass();

        // Version parsing is repeated here on the new object. If it fails, null is returned rather
        // than a half-filled object.
        if( ret.Version.setData(Reply, 0) == false )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }


        ret.EnergyMeterCount = Reply[7];


        // Install is set only after every check has passed. This is the only path that also
        // records a successful AddDoCount.
        ret.Install = true;

        AddDoCount(true);
        return ret;
    }

    private Sdb_DataClasses.EnergyMeterClass.InfoClass Send_GetInfo_EnergyMeter(byte em_index)
    {
        Sdb_DataClasses.EnergyMeterClass.InfoClass ret = null;

        if( mDriver.GetReset() == true ) return ret;

        String log_str = "[Send_GetInfo_EnergyMeter:" + (em_index+1) + "]";

        DeviceLog(log_str + " Start");



        // 선행 체크: EM INDEX
        if( mDriver.Device.CheckEmIndex(em_index) == false )
        {
            Log.w("Sdb_Driver", log_str + " Param : EmIndex - Out Of Range !!! (EmIndex:" + em_index + ")");
            return ret;
        }



        // Meter IDs on the wire are 1-based. em_index 0 is sent as ID 1, and EM_INDEX_LIVING (14)
        // is sent as 15 (0x0F). That is the largest ID the 0x0F reply mask below can match.
        byte RequestEnergyID = (byte) (1 + em_index);
        byte[] ReqData2 = new byte[1];
        ReqData2[0] = RequestEnergyID;


        // Command 0x51/0x02 carries the 1-based meter ID. A valid reply is exactly 11 bytes
        // (D1..D11), with the version packet at offset 1, after the ID byte.
        byte[] Reply = SendNRead_Variable((byte)0x51, (byte)0x02, ReqData2);
        if( Reply == null )
        {
            DeviceLog(log_str + " Reply is null");
            AddDoCount(false);
            return ret;
        }

        if( Reply.length != 11 )
        {
            Log.w("Sdb_Driver", log_str + " Reply.length " + " fail ... " + Reply.length);
            AddDoCount(false);
            return ret;
        }


        // Reply[0] is D1, which carries the echoed ID in its low nibble and the not-installed flag
        // in 0x80. Only the low nibble is compared, so the flag does not break the match.
        byte ReplyEnergyID = Reply[0];

        // 0x0F : Energy ID -> D1 끼리 (요청한 Index 값과 일치 여부 비교)
        if( (byte)(ReplyEnergyID&0x0F) != RequestEnergyID )
        {
            Log.w("Sdb_Driver", log_str + "D1 : EnergyMeterI Req & Rsp ID different " +
                    "(RequestEnergyID:" + RequestEnergyID +
                    ", ReplyEnergyID:" + (ReplyEnergyID&0x0F) + ")");
            AddDoCount(false);
            return ret;
        }

        // -----------------------------------------------
        // EnergyMeter Exist 0x80 BIT 체크
        // TRUE : 존재하지 않음 (이하, Set)
        // FALSE : 존재함.
        // -----------------------------------------------

        // D1의 0x80비트가 켜있는 경우 (존재하지 않음 - 일 경우)
        if( (byte)(ReplyEnergyID&0x80) != 0x00 )
        {
            // When the not-installed bit is set, two results are possible. If the reserved bytes
            // are not all zero, the method returns null. If they are, it returns an empty
            // InfoClass, as it also does below when every byte after D1 is zero. Neither path
            // calls AddDoCount, and neither sets Install.
            Log.w("Sdb_Driver", log_str + "D1 : EnergyMeter Exist BIT Set !!!");

            // D1이 존재하지 않다면, 이어서 나오는 데이터는 reserved 이기 때문에 모두 0인지 확인함.
            // reserved 값이 모두 00일 경우 : 정상 응답일 경우다.
            // reserved 값이 00이 아닐경우 : 기기 이상일 가능성이 있다.
            if( ByteArray_ZeroCheck(Reply, 1,11) == false )
            {
                Log.w("Sdb_Driver", log_str + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!!" +
                        " (index:" + 1 +
                        ", data:" + Reply[1] + ")");
                return ret;
            }

            // 해당 Index EnergyMeter 미설치 상태 응답-리턴
            return new Sdb_DataClasses.EnergyMeterClass.InfoClass();
        }


        // -----------------------------------------------
        // 일반적인 에너지 검침기 설치 구성 상태라면
        // ( 존재여부 BIT 가 OFF 일때만 해당 구성 )
        // 전체 영역 0x00 인지 체크 (0x00인 경우는 통신이력 없는 상황 (미설치 아님에 주의))
        // -----------------------------------------------

        if( ByteArray_ZeroCheck(Reply, 1,11) == true )
        {
            // 타임아웃 / 재시도 시나리오와는 다름에 주의한다.
            // -> 모든 바이트 값이 "00"
            Log.w("Sdb_Driver", log_str + " - No Communication History");

            // 해당 Index EnergyMeter 통신이력 없는 상태 응답-리턴
            return new Sdb_DataClasses.EnergyMeterClass.InfoClass();
        }



        // D1의 0x80비트가 꺼져있는 경우 (존재함 - 일 경우) :SHOULD BE '0'
        if( Check_VersionPacket(Reply, 1) == false )
        {
            Log.w("Sdb_Driver", log_str + " Check_VersionPacket " + " fail ... ");
            AddDoCount(false);
            return ret;
        }



        // D9(8Bit) : (Light count 0x0F) / ( Sensor Light Count 0x40 (00, 01, 예비) )
        byte LightCount = Reply[8];	   byte Byte01 =LightCount ;
        // After masking, LightCount is always 0..15, so the < 0 test below can never fail. Only
        // 13..15 are rejected; for example, D9 = 0x4D gives 13.
        LightCount &= 0x0F;
        // Byte01 is a signed byte, so >>6 sign-extends before the mask. For example, 0xC3 shifts
        // to -1, and -1 & 0x03 gives 3. That value is then rejected by the range check below,
        // because only 0 or 1 is accepted.
        byte SensorLightCount = (byte) (Byte01>>6);		SensorLightCount &= 0x03;
        if( LightCount < 0 || LightCount > 12 )
        {
            Log.w("Sdb_Driver", log_str + " D9 : Light Count - Out of Range !!! " + LightCount );
            AddDoCount(false);
            return ret;
        }

        if( SensorLightCount < 0 || SensorLightCount > 1 )
        {
            Log.w("Sdb_Driver", log_str + " D9 : Sensor LightCount - Out of Range !!! " + SensorLightCount );
            AddDoCount(false);
            return ret;
        }

        // EM_INDEX_LIVING 에는 센서 조명이 없어야 한다.
        if( em_index == EM_INDEX_LIVING && SensorLightCount != 0 )
        {
            Log.w("Sdb_Driver", log_str + " D9 : Sensor LightCount - EM_INDEX_LIVING , SensorLightCount Set !!! " + SensorLightCount );
            AddDoCount(false);
            return ret;
        }


        // D10(8bit) : 콘센트 개수
        byte ConcentCount = Reply[9];
        // Reply[9] is a signed byte, so counts of 0x80 and above arrive negative and are rejected
        // by the < 0 test.
        if( ConcentCount < 0 || ConcentCount > 4 )
        {
            Log.w("Sdb_Driver", log_str + " D10 : Concent Count - Out of Range !!! " + ToByteString(ConcentCount));
            AddDoCount(false);
            return ret;
        }


        // The mask reads as 0xFF-0x01 = 0xFE, because subtraction binds tighter than &. Any bit
        // except bit 0 in D11 rejects the reply. The value itself is never stored in the result.
        byte Support = Reply[10];
        //D11 : (Support) -> only Bit 0 may be set
        if( (Support & 0xFF-0x01) != 0x00 )
        {
            Log.w("Sdb_Driver", log_str + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", Support));
            AddDoCount(false);
            return ret;
        }


        ret = new Sdb_DataClasses.EnergyMeterClass.InfoClass();


        if( ret.Version.setData(Reply, 1) == false )
        {
            Log.w("Sdb_Driver", log_str + " Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }


        // The counts are decoded again from Reply[8] using the same masks as the checks above, so
        // they hold the values that were validated.
        LightCount = Reply[8];
        ret.LightCount = (byte) (LightCount & 0x0F);			//D9(8bit) / (Light count 0x0F)
        ret.SensorLightCount = (byte) ( (LightCount>>6)&0x03 );	//D9(8bit) / (Sensor Light Count 0x40 (00, 01, 예비))
        ret.ConcentCount = Reply[9];
        Support = Reply[10];

        // Only a fully validated reply reaches this point with Install true. Empty InfoClass
        // results from the branches above are not marked installed here.
        ret.Install = true;

        AddDoCount(true);
        return ret;
    }





	/**
	 * Integrated PowerController - Get Information
	 */
	private Sdb_DataClasses.IntPowerControllerClass.InfoClass Send_GetInfo_IntPowerCont()
	{
		// While the driver is being reset, nothing is sent and nothing is counted.
		if(mDriver.GetReset() == true) return null;
		DeviceLog("[Send_GetInfo_IntPowerCont]"+" Start");
		
		final byte Cnt, Rsv0, Rsv1;

		//Data
		//----
		byte[] btData = SendNRead_Variable((byte) 81, (byte) 3, null);
		if(btData == null)
		{
			String tList = "[Send_GetInfo_IntPowerCont]"+" Reply is null";
			DeviceLog(tList);			
			
			AddDoCount(false);
			return null;
		}

		if(btData.length != 10)
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont] Reply.length  fail ... " + btData.length);
			
			AddDoCount(false);
			return null;
		}

		//해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
		//이 경우, 기본 구성정보만 리턴해준다.
		//----
		if( ByteArray_ZeroCheck(btData, 0, 10 ) == true )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont]"+ " - No Communication History");
			return new Sdb_DataClasses.IntPowerControllerClass.InfoClass();
		}

		//Validation
		//----
		if( Check_VersionPacket( btData, 0 ) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont]"+" Check_VersionPacket  fail ... ");
			
			AddDoCount(false);
			return null;
		}
		

		//Circuit Count
		//----
		Cnt = btData[ 7 ];
		// The byte is signed, so raw values 0x80 to 0xFF are negative and fail here along with 9
		// to 127. The valid range is 0 to 8.
		if( Cnt < 0 || Cnt > 8 )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont] Circuit Count - Out of Range !!! " + ToByteString( Cnt ) );
			
			AddDoCount(false);
			return null;
		}


		//Reserved
		//----
		Rsv0 = btData[ 8 ];
		Rsv1 = btData[ 9 ];

		//Result
		//----

		Sdb_DataClasses.IntPowerControllerClass.InfoClass Info = new Sdb_DataClasses.IntPowerControllerClass.InfoClass();

		if( Info.Version.setData(btData, 0) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont]"+" Info.Version.setData - Error");
			
			AddDoCount(false);
			return null;
		}

		Info.CircuitCount = btData[ 7 ];
		Info.Install = true;
		
		AddDoCount(true);

		return Info;
	}





	/**
	 * DC Accumulator Power Unit - Get Information
	 */
	private Sdb_DataClasses.DcApuClass.InfoClass Send_GetInfo_DcApu()
	{
		if(mDriver.GetReset() == true) return null;
		DeviceLog("[Send_GetInfo_DcApu]"+" Start");
		
		byte SMPS_Cnt, Reserved;
		byte Support;


		//Data
		//----
		byte[] btData = SendNRead_Variable((byte) 81, (byte) 4, null);
		if(btData == null)
		{
			String tList = "[Send_GetInfo_DcApu]"+" Reply is null";
			DeviceLog(tList);			
			
			AddDoCount(false);
			return null;
		}
		
		if(btData.length != 10)
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu] Reply.length  fail ... " + btData.length);
			
			AddDoCount(false);
			return null;
		}

		//해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
		//이 경우, 기본 구성정보만 리턴해준다.
		//----
		if( ByteArray_ZeroCheck(btData, 0, 10 ) == true )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu]"+ " - No Communication History");
			return new Sdb_DataClasses.DcApuClass.InfoClass();
		}

		//Validation
		//----
		if( Check_VersionPacket( btData, 0 ) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu]"+" Check_VersionPacket  fail ... ");
			
			AddDoCount(false);
			return null;
		}

		//SMPS Count
		//----
		SMPS_Cnt = btData[ 7 ];
		// Only 0, 1 or 2 SMPS units are accepted. Signed bytes 0x80 and above are rejected as
		// negative.
		if( SMPS_Cnt < 0 || SMPS_Cnt > 2 )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu] D8 : SMPS Count  : Out Of Range !!! " + String.format("0x%02X", SMPS_Cnt) );
			
			AddDoCount(false);
			return null;
		}

		//Reserved
		//----
		Reserved = btData[ 8 ];

		//Support 1
		//----
		Support = btData[ 9 ];
		// Bits 0x04 and 0x08 of the support byte must be clear, or the whole reply is rejected.
		if( (Support & 0x0C) != 0 )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu] D10 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", Support) );
			
			AddDoCount(false);
			return null;
		}

		//Result
		//----

		Sdb_DataClasses.DcApuClass.InfoClass Info = new Sdb_DataClasses.DcApuClass.InfoClass();

		if( Info.Version.setData(btData, 0) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu]"+" Info.Version.setData - Error");
			
			AddDoCount(false);
			return null;
		}

		Info.SMPSCnt = btData[ 7 ];
		Info.bSMPS_01_VoltMeasurable           = ((Support & 0x01) != 0);
		Info.bSMPS_02_VoltMeasurable           = ((Support & 0x02) != 0);
		Info.bSMPS_01_CurrentMeasurable        = ((Support & 0x04) != 0);
		Info.bSMPS_02_CurrentMeasurable        = ((Support & 0x08) != 0);
		Info.bLumpSumLightsOffStatusLink       = ((Support & 0x10) != 0);
		Info.bSMPFaultVoltageCriteriaUsage     = ((Support & 0x20) != 0);
		Info.bSMPFaultCurrentCriteriaUsage     = ((Support & 0x40) != 0);
		Info.bForceBlockingNotiUsage           = ((Support & 0x80) != 0);
		Info.bTempRangeErrorNotiUsage          = ((Support & 0x01) != 0);
		Info.bFETBreakageNotiUsage             = ((Support & 0x02) != 0);

		Info.hModelType = (byte)(Support >> 4); // Model Type
		
		
		Info.Install = true;
		
		AddDoCount(true);

		return Info;
	}






    /**
     * LED Light - Get Expanded Information
     */
    private Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass Send_GetInfo_LedLight(byte emIndex, byte lightIndex) {
        if (mDriver.GetReset() == true) return null;
		
        byte SensorDetectionCnt;
        byte[] SendData;


        String tList = "[Send_GetInfo_LedLight:" + "EM" + (emIndex + 1) + "," + "L" + (lightIndex + 1) + "]";
        DeviceLog(tList + " Start");


        //Check Parameter 1
        //----
        if (!mDriver.Device.CheckEmIndex(emIndex)) {
            Log.w("Sdb_Driver", tList + " Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
            return null;
        }

        //Check Parameter 2
        //----
        if ((emIndex != Sdb_Controller.EM_INDEX_LIVING) && ((lightIndex == (byte) (Sdb_Controller.EM_SENSOR_LIGHT_ID - 1)))) {
            SensorDetectionCnt = mDriver.Device.GetSensorLightCount(emIndex);
            if (SensorDetectionCnt <= 0) {
                Log.w("Sdb_Driver", tList + " Param : LightIndex - Out Of Range !!! (SensorLightCount is Zero) (EmIndex:" + emIndex + ", LightIndex:" + lightIndex + ")");
                return null;
            }
        } else {
            final byte LightCnt = mDriver.Device.GetLightCount(emIndex);
            if ((lightIndex < 0) || (lightIndex >= LightCnt)) {
                Log.w("Sdb_Driver", tList + " Param : LightIndex - Out Of Range !!! (LightCount:" + LightCnt + ", LightIndex:" + lightIndex + ")");
                return null;
            }
        }


        //Send
        //----
        SendData = new byte[] {(byte) (emIndex + 1), (byte) (lightIndex + 1)};

        byte[] btData = SendNRead_Variable((byte) 81, (byte) 5, SendData);
        if (btData == null) {
            tList = tList + " Reply is null";
            DeviceLog(tList);
			
            AddDoCount(false);
            return null;
        }

        if (btData.length != 14) {
            Log.w("Sdb_Driver", tList + " Reply.length  fail ... " + btData.length);
			
            AddDoCount(false);
            return null;
        }

        //D1
        //----
        byte D1 = btData[0];
        {
            byte EnergyMeterID1 = (byte) (D1 & 0x0F);
            // Only the low nibble of D1 carries the meter ID. A request byte of 16 or more can
            // never match and always fails.
            byte EnergyMeterID2 = SendData[0];

            if (EnergyMeterID1 != EnergyMeterID2) {
                Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EnergyMeterID2 + ", ReplyEnergyID:" + EnergyMeterID1 + ")");
				
                AddDoCount(false);
                return null;
            }
        }
        // In D1, bits 4 to 6 must be zero. Bit 7 is the no-information flag, and bits 0 to 3 are
        // the ID.
        if ((D1 & 0x70) != 0) {
            Log.w("Sdb_Driver", tList + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));
			
            AddDoCount(false);
            return null;
        }

        // When the flag is set, bytes 2 to 13 must all be zero and a default InfoClass is
        // returned. A nonzero byte gives null without AddDoCount.
        if ((D1 & (byte) (0x80)) != 0) { //필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!!");
            int i;
            for (i = 2; i < 14; i++) {
                if (btData[i] != 0) {
                    Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + Integer.toString(i) + ", data:" + btData[i] + ")");
                    return null;
                }
            }
            return new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();
        } //필요한 정보가 없는 경우_끝

        //D2
        //----
        byte D2 = btData[1];
        {
            byte LedLightID1 = (byte) (D2 & 0x0F);
            byte LedLightID2 = SendData[1];

            if (LedLightID1 != LedLightID2) {
                Log.w("Sdb_Driver", tList + "D2 : EnergyMeter Req & Rsp ID different (RequestLedLightID:" + LedLightID2 + ", ReplyLedLightID:" + LedLightID1 + ")");
				
                AddDoCount(false);
                return null;
            }
        }
        if ((D2 & 0x70) != 0) {
            Log.w("Sdb_Driver", tList + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
			
            AddDoCount(false);
            return null;
        }

        // Same rule for the light: if its flag is set, the remaining payload must be empty.
        if ((D2 & (byte) (0x80)) != 0) { //필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D2 : LedLight Exist BIT Set !!!");
            if (ByteArray_ZeroCheck(btData, 2, 14) == true) {
                return new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();
            } else {
                Log.w("Sdb_Driver", tList + "D2 : LedLight Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + btData[2] + ")");
                return null;
            }
        } //필요한 정보가 없는 경우_끝

        //해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
        //이 경우, 기본 구성정보만 리턴해준다.
        //----

        if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
            Log.w("Sdb_Driver", tList + " - No Communication History");
			
            return new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();
        }

        //Validation
        //----
        if (Check_VersionPacket(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Check_VersionPacket  fail ... ");
			
            AddDoCount(false);
            return null;
        }
		
        byte D11 = btData[9];
        byte D12 = btData[10];
        if ((D12 & (~(0x01))) != 0) {
            Log.w("Sdb_Driver", tList + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D12));
            AddDoCount(false);
            return null;
        }

        byte D13 = btData[11];
        byte D15 = btData[13];
        // Each code takes its low bits from D13 or D14 and its high bits from D15. With D13=0xA5
        // and D15=0x90, Usage1 = 0x0A | 0x10 = 0x1A, and Usage2 = 0x05 | (bit 7 of D15 moved to
        // bit 4) = 0x15.
        final byte Usage1 = (byte) (((D13 >> 4) & 0x0F) | (D15 & 0x10));
        final byte Usage2 = (byte) (((D13 >> 0) & 0x0F) | ((D15 >> 3) & 0x10));
        
        byte D14 = btData[12];
        // Usage3 is bits 7..3 of D14, plus bits 2..3 of D15 moved to bits 5..6. Usage4 is bits
        // 2..0 of D14, plus bits 5..6 of D15 moved to bits 3..4. With D14=0xFB and D15=0x00,
        // Usage3=0x1F and Usage4=0x03. The masks drop the sign extension of the shifts.
        final byte Usage3 = (byte) (((D14 >> 3) & 0x1F) | ((D15 << 3) & 0x60));
        final byte Usage4 = (byte) (((D14 >> 0) & 0x07) | ((D15 >> 2) & 0x18));
        
        //Result
        //----

        Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass Info = new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();

        if (Info.Version.setData(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }


        //Support (1)
        //----
        byte Data = btData[9];
        if ((Data & (byte) (0x01)) != 0) {
            Info.Support.OnOff = true;
        }
        if ((Data & (byte) (0x02)) != 0) {
            Info.Support.Dimming = true;
        }

        if ((Data & (byte) (0x04)) != 0) {
            Info.Support.Color = true;
        }
        if ((Data & (byte) (0x08)) != 0) {
            Info.Support.VoltCheck = true;
        }

        if ((Data & (byte) (0x10)) != 0) {
            Info.Support.Sensor = true;
        }
        if ((Data & (byte) (0x20)) != 0) {
            Info.Support.SensorSensitAdjust = true;
        }

        if ((Data & (byte) (0x40)) != 0) {
            Info.Support.BoardTemp = true;
        }
        if ((Data & (byte) (0x80)) != 0) {
            Info.Support.FullControl_12ea = true;
        }


        //Support (2)
        //----
        Data = btData[10];
        if ((Data & (byte) (0x01)) != 0) {
            Info.Support.SensorDetectionCount = true;
        }


        //Info.Code
        //----
        Info.Code.Usage = Usage1;


        //Info.Code
        //----
        Info.Code.Controller = Usage2;


        //Info.Code
        //----
        Info.Code.Volume = Usage3;


        //Info.Code
        //----
        Info.Code.LightVendor = Usage4;

        Info.Install = true;
		
        AddDoCount(true);

        return Info;
    }




	// 확장 정보(LedLightExp)를 기본 정보(LedLight)로 변환해 되돌려준다.
	//-----------------------------------------------------------------------
	private Sdb_DataClasses.EnergyMeterClass.LedLightClass.InfoClass Converter_LedLightInfo_DefaultNExp(Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass InfoExp)
	{
		if(mDriver.GetReset() == true) return null;
		DeviceLog("[Converter_LedLightInfo_DefaultNExp]"+" Start");
		

		//Check Param
		//----
		if( InfoExp == null )
		{
			Log.w("Sdb_Driver", "[Converter_LedLightInfo_DefaultNExp]"+" Param : expInfo is null !!!");
			return null;
		}

		Sdb_DataClasses.EnergyMeterClass.LedLightClass.InfoClass Info = new Sdb_DataClasses.EnergyMeterClass.LedLightClass.InfoClass();


		Info.Support.OnOff     = InfoExp.Support.OnOff;
		Info.Support.Dimming   = InfoExp.Support.Dimming;
		Info.Support.Color     = InfoExp.Support.Color;
		Info.Code.Usage        = InfoExp.Code.Usage;

		return Info;
	}






    /**
     * Energy Meter Concent - Get Information
     */
    private Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Send_GetInfo_Concent(byte emIndex, byte concentIndex) {
        if (mDriver.GetReset() == true) return null;

        byte ConcentCnt;

        String tList = "[GetInfo_Concent:" + "E" + (emIndex + 1) + "," + "C" + (concentIndex + 1) + "]";
        DeviceLog(tList + " Start");

        //Check Parameter
        //----
        if (!mDriver.Device.CheckEmIndex(emIndex)) {
            tList = tList + " Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")";
            Log.w("Sdb_Driver", tList);
            return null;
        }

        ConcentCnt = mDriver.Device.GetConcentCount(emIndex);
        // concentIndex must be below the count that the device reports for this meter.
        if ((ConcentCnt < 0) || (concentIndex >= ConcentCnt)) {
            Log.w("Sdb_Driver", tList + " Param : ConcentIndex - Out Of Range !!! (ConcentCount:" + ConcentCnt + ", ConcentIndex:" + concentIndex + ")");
            return null;
        }



        //Send
        //----
        byte[] btData;
        {
            // Both IDs are sent one-based, the same as in Send_GetInfo_LedLight.
            byte D1 = (byte) (emIndex + 1);
            byte D2 = (byte) (concentIndex + 1);

            btData = SendNRead_Variable((byte) 81, (byte) 6, new byte[]{D1, D2});
        }

        if (btData == null) {
            tList = tList + " Reply is null";
            DeviceLog(tList);

            AddDoCount(false);
            return null;
        }

        if (btData.length != 10) {
            Log.w("Sdb_Driver", tList + " Reply.length  fail ... " + btData.length);

            AddDoCount(false);
            return null;
        }

        //D1
        //----
        byte D1;
        {
            D1 = btData[0];

            byte EnergyMeterID1 = (byte) (D1 & 0x0F);
            byte EnergyMeterID2 = (byte) (emIndex + 1);

            if (EnergyMeterID1 != EnergyMeterID2) {
                Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EnergyMeterID2 + ", ReplyEnergyID:" + EnergyMeterID1 + ")");

                AddDoCount(false);
                return null;
            }
        }

        if ((D1 & (byte) (0x70)) != 0) {
            Log.w("Sdb_Driver", tList + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));

            AddDoCount(false);
            return null;
        }


        // When the meter flag is set, bytes 2..9 must be zero, so the reply yields a default
        // InfoClass. Otherwise it yields null, and neither case is counted.
        if ((D1 & (byte) (0x80)) != 0) {//필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!!");
            if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
                return new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            } else {
                Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:1, data:" + btData[1] + ")");
                return null;
            }
        }//필요한 정보가 없는 경우_끝



        //D2
        //----
        byte D2;
        {
            D2 = btData[1];

            // The concent ID is only the low three bits, so only IDs 1 to 7 can match the request.
            byte ConcentID1 = (byte) (D2 & 0x07);
            byte ConcentID2 = (byte) (concentIndex + 1);

            if (ConcentID1 != ConcentID2) {
                Log.w("Sdb_Driver", tList + "D2 : EnergyMeter Req & Rsp ID different (RequestConcentID:" + ConcentID2 + ", ReplyConcentID:" + ConcentID1 + ")");
				
				AddDoCount(false);
                return null;
            }
        }

        // In D2, bits 3 to 6 must be zero. Bit 7 is the no-information flag.
        if ((D2 & (byte) (0x78)) != 0) {
            Log.w("Sdb_Driver", tList + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
			
			AddDoCount(false);
            return null;
        }

        if ((D2 & (byte) (0x80)) != 0) {//필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D2 : Concent Exist BIT Set !!!");
            if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
                return new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            } else {
                Log.w("Sdb_Driver", tList + "D2 : Concent Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + btData[2] + ")");
                return null;
            }
        }//필요한 정보가 없는 경우_끝



        //해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
        //이 경우, 기본 구성정보만 리턴해준다.
        //----

        if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
            Log.w("Sdb_Driver", tList + " - No Communication History");
			
            return new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
        }


        //Validation
        //----
        if (Check_VersionPacket(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Check_VersionPacket  fail ... ");
			
			AddDoCount(false);
            return null;
        }

        //Concent Type
        //----
        {
            byte Data = btData[9];
            // The concent type byte must be exactly 1. Any other value rejects the reply.
            if (Data != 1) {
                Log.w("Sdb_Driver", tList + " D10 : Concent Type Error (data:" + String.format("0x%02X", Data) + ")");
				
				AddDoCount(false);
                return null;
            }
        }

        //Result
        //----

        Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Info = new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();

        if (Info.Version.setData(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Info.Version.setData - Error");
			
			AddDoCount(false);
            return null;
        }

        Info.Install = true;
		
		AddDoCount(true);

        return Info;
    }





	// 버전정보 패킷 값 체크한다.
	//----------------------------------------------------
	private boolean Check_VersionPacket(byte[] nVerPacket, int nOffset )
	{
		if( nVerPacket == null )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] nVerPacket is null !!!");
			return false;
		}

		if( nVerPacket.length < nOffset + 7 )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] nVerPacket.length Error (length:" + nVerPacket.length + ")");
			return false;
		}

		byte Major, Month, Day;
		int Offset = nOffset;
		
		//Major Version
		//----
		Major = nVerPacket[Offset++];


		//Build Date
		//----
		Month  = nVerPacket[Offset++];
		// Signed byte, so raw 0x80 and above are negative and fail here. Only 1 to 12 pass.
		if( Month < 1 || Month > 12 )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] Build Date (Month) - Out of Range !!! " + ToByteString( Month ) );
			return false;
		}

		//---
		Day = nVerPacket[Offset++];
		// The day is checked only against 1 to 31, independent of the month, so 2/31 passes.
		if( Day < 1 || Day > 31 )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] Build Date (Day) - Out of Range !!! " + ToByteString( Day ) );
			return false;
		}

		return true;
	}

    private boolean sendDeviceReset(byte[] reqData ) {

        byte[] reply;
        DeviceLog("[sendDeviceReset]" + " Start");

        final int nMinLength = 4;
        final int nMaxLength = 6;
        // Together with the count check below, a valid request is 4 bytes (count 0) or 6 bytes
        // (count 1).
        if(  nMinLength > reqData.length  || reqData.length > nMaxLength   ) {
            DeviceLog("[sendDeviceReset] reqData length is out of range!!! -> " + reqData.length);
            return  false;
        }

        if((reqData[0] & ~0x07 )!= 0) {
            Log.w("Sdb_Driver", "[sendDeviceReset] D1 : Unused Bit Set !!! " +
                    String.format("0x%02X", (Object)reqData[0]));
            return  false;
        }

        if((reqData[2] & ~0x7F ) != 0) {
            Log.w("Sdb_Driver", "[sendDeviceReset] D3 : Unused Bit Set !!! " +
                    String.format("0x%02X", (Object)reqData[2]));
            return  false;
        }

        // reqData[3] is a signed byte, so values 0x80 and above become negative and are rejected.
        final int adrcnt = reqData[3];
        if(0 > adrcnt  ||  13 < adrcnt ) {
            Log.w("Sdb_Driver","[sendDeviceReset] D4 : Unused Bit Set !!! " +
                    String.format("0x%02X", (Object)reqData[3]));
            return  false;
        }

        // Four fixed bytes plus two per address. For example, a count of 1 gives 6 bytes.
        final int nExpectedLength = 4 + adrcnt * 2;
        if(reqData.length != nExpectedLength) {
            Log.w("Sdb_Driver", "[sendDeviceReset] data length is not match!! reqData.lenght [" + reqData.length
                    + "], nExpectedLength [" + nExpectedLength  +"]");
            return  false;
        }

        int nDataPos = 4;
        for(int i  = 0; i <  adrcnt ; i++) {
            // nDataNo is the 1-based D number of the byte at nDataPos. Even D numbers must be
            // 1..12 or 15, and odd ones may use only the low nibble.
            final int nDataNo = nDataPos + 1;
            final byte data = reqData[nDataPos];
            if( (nDataNo % 2) == 0 ) {
                // 유효 범위 1 ~ 12, 예외적으로 15 허용
                if( ((data < 1) || (data > 12)) && data != 15 ) {
                    Log.w("Sdb_Driver", "[sendDeviceReset] data is out of range!! D" + nDataNo
                            + " -> data [" + data + "]");
                    return false;
                }
            }else {
                if( (data & ~0x0F ) != 0 ) {
                    Log.w("Sdb_Driver", "[sendDeviceReset] Unused Bit Set!! D" + nDataNo
                            + " -> data [" + data + "]");
                    return  false;
                }
            }
            nDataPos = nDataNo;
        }

        reply = this.SendNRead_Variable((byte) 81, (byte) 7, reqData);
        if (reply == null) {
            DeviceLog("[sendDeviceReset]" + " Reply is null");
            AddDoCount(false);
            return false;
        }

        // A successful reset reply carries exactly one data byte.
        if(reply.length != 1) {
            Log.w("Sdb_Driver", "[sendDeviceReset] Reply.length  fail!!! -> Reply.length : " + reply.length);
            AddDoCount(false);
            return false;
        }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetAll_TimeSetting() {
        DeviceLog("[Send_SetAll_TimeSetting]"  +" Start");

        byte[] R = new byte[7];

        Calendar now = new GregorianCalendar();
        // The year is sent as an offset from 2000. For example, 2024 is sent as 24.
        R[0] = (byte)(now.get(Calendar.YEAR) - 2000);
        // Calendar.MONTH is 0-based, so January (0) is sent as 1.
        R[1] = (byte)(now.get(Calendar.MONTH) + 1);
        R[2] = (byte)now.get(Calendar.DATE);
        R[3] = (byte)now.get(Calendar.HOUR_OF_DAY);
        R[4] = (byte)now.get(Calendar.MINUTE);
        R[5] = (byte)now.get(Calendar.SECOND);

        final int MONDAY = 2;
        final int TUESDAY = 3;
        final int WEDNESDAY = 4;
        final int THURSDAY = 5;
        final int FRIDAY = 6;
        final int SATURDAY = 7;
        final int SUNDAY = 1;

        // Calendar counts Sunday=1..Saturday=7, while the device expects Monday=1..Sunday=7. For
        // example, Calendar SUNDAY (1) is sent as 7.
        switch ( now.get(Calendar.DAY_OF_WEEK)) {
            case MONDAY:
                final int MONDAY1 = 1;
                R[6] = (byte)MONDAY1;
                break;
            case TUESDAY:
                final int TUESDAY2 = 2;
                R[6] = (byte)TUESDAY2;
                break;
            case WEDNESDAY:
                final int WEDNESDAY3 = 3;
                R[6] = (byte)WEDNESDAY3;
                break;
            case THURSDAY:
                final int THURSDAY4 = 4;
                R[6] = (byte)THURSDAY4;
                break;
            case FRIDAY:
                final int FRIDAY5 = 5;
                R[6] = (byte)FRIDAY5;
                break;
            case SATURDAY:
                final int SATURDAY6 = 6;
                R[6] = (byte)SATURDAY6;
                break;
            case SUNDAY:
                final int SUNDAY7 = 7;
                R[6] = (byte)SUNDAY7;
                break;
            default:
                // Calendar never returns another value, so this is only a fallback to Monday.
                final int MONDAY8 = 1;// 월요일로 처리.
                R[6] = (byte)MONDAY8;
                Log.e("Sdb_Driver", "[Send_Time] DAY_OF_WEEK Out Of Range !!!(" + now.get(Calendar.DAY_OF_WEEK) + ")");
                break;
        }

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 8, R);
        if (Reply == null) {
            DeviceLog("[Send_SetAll_TimeSetting]" + " Reply is null");
            AddDoCount(false);
            return false;
        }

        final int TIME_SIZE = 7;
        if(Reply.length != TIME_SIZE) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        // The device must echo all 7 bytes back unchanged, weekday included.
        for (int i=0 ; i<TIME_SIZE ; i++)
            if( R[i] !=  Reply[i]) {
                Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply Data Comp Error !!! ("
                        + "i:" + i + ")");
                AddDoCount(false);
                return false;
            }

        AddDoCount(true);
        return true;
    }


    private boolean Send_SetAll_ChangePassword()
    {
        DeviceLog("[Send_SetAll_TimeSetting]" + " Start");

        byte[] passwordBuff = getPassWord_BCD();
        final int PASSWORD_BUFF_SIZE = 2;
        if(passwordBuff == null) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting]"
                    + " getPassWord_BCD Error");
            return false;
        }

        if(passwordBuff.length != PASSWORD_BUFF_SIZE) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] getPassWord_BCD Length Error (len:" + passwordBuff.length + ")");
            return false;
        }

        byte[] DongHoBuff = getDongHo_BCD();
        final int DONG_HO_BUFF_SIZE = 4;
        if(DongHoBuff == null) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting]"
                    + " getDongHo_BCD Error");
            return false;
        }

        if(DongHoBuff.length != DONG_HO_BUFF_SIZE)
        {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] getDongHo_BCD Length Error (len:"
                    + DongHoBuff.length + ")");
            return false;
        }

        // The payload is two BCD password bytes followed by four BCD dong/ho bytes. The device
        // must echo all six back.
        final byte[] _6Bytes = new byte[] {
                passwordBuff[0], passwordBuff[1],
                DongHoBuff[0], DongHoBuff[1], DongHoBuff[2],DongHoBuff[3]};

        DeviceLog("[Send_SetAll_TimeSetting] ReqData : " + ToByteString(_6Bytes));

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 11, _6Bytes);
        if(Reply == null) {
            DeviceLog("[Send_SetAll_TimeSetting]" + " Reply is null");
            AddDoCount(false);
            return false;
        }

        // The reply must have the same length as the request before comparing byte by byte.
        if(_6Bytes.length != Reply.length) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        //리플라이와 비교.
        for (int i=0 ; i<_6Bytes.length ; i++)
            if( _6Bytes[i] !=  Reply[i]) {
                Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply Data Comp Error !!! ("
                        + "i:" + i + ")");
                AddDoCount(false);
                return false;
            }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetAll_InitPassword()
    {
        DeviceLog("[Send_SetAll_InitPassword]" + " Start");

        // This uses the same command and 6-byte layout as the password change, with every byte set
        // to 0xFF. The device must echo all six back.
        final byte[] _6Bytes = new byte[] {
                (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };

        DeviceLog("[Send_SetAll_InitPassword] ReqData : " + ToByteString(_6Bytes));

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 11, _6Bytes);
        if (Reply == null) {
            DeviceLog("[Send_SetAll_InitPassword]" + " Reply is null");
            AddDoCount(false);
            return false;
        }


        if( _6Bytes.length !=  Reply.length) {
            Log.w("Sdb_Driver", "[Send_SetAll_InitPassword] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        for (int i=0 ; i<_6Bytes.length ; i++)
            if( _6Bytes[i] !=  Reply[i]) {
                Log.w("Sdb_Driver", "[Send_SetAll_InitPassword] Reply Data Comp Error !!! ("
                        + "i:" + i + ")");
                AddDoCount(false);
                return false;
            }

        AddDoCount(true);
        return true;
    }


    private Sdb_DataClasses.EnergyControllerClass.DataClass Send_Get_EnergyCont(boolean ParsingNeed) {
        // While the driver is resetting, nothing is sent and null is returned. The same applies to
        // every Send_Get/Send_Set request below.
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_EnergyCont]" + " Start");

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 17, null);
        // Without parsing, the only checks are a reply of at least 3 bytes, and an empty DataClass
        // is returned. The success/failure count is not updated on this path.
        if (ParsingNeed == false) {
            if (Reply == null) {
                DeviceLog("[Send_Get_EnergyCont]" + " Reply is null");
                return null;
            }
            else if (Reply.length < 3) {
                Log.w("Sdb_Driver", "[Send_Get_EnergyCont] Reply.length  fail #1 ... " + Reply.length);
                return null;
            }

            return new Sdb_DataClasses.EnergyControllerClass.DataClass();
        }
        else {
            // The parser also receives a null reply. Its null result is counted as a failure.
            final Sdb_DataClasses.EnergyControllerClass.DataClass ec_info = EnergyCont_ReplyParsing(Reply);
            if (ec_info == null) {
                DeviceLog("[Send_Get_EnergyCont]" + " Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);
            return ec_info;
        }
    }

    private Sdb_DataClasses.EnergyMeterClass.DataClass Send_Get_EnergyMeter(byte EmIndex)
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_EnergyMeter]" + " Start");

        if (mDriver.Device.CheckEmIndex(EmIndex) == false) {
            Log.w("Sdb_Driver", "[Send_Get_EnergyMeter] Param : EmIndex - Out Of Range !!! ("
                    + "EmIndex:" + EmIndex + ")");
            return null;
        }

        // The device addresses meters 1-based, so EmIndex 0 is sent as 1.
        byte[] send = { (byte)(EmIndex + 1) };
        byte[] Reply = SendNRead_Variable((byte) 81, (byte) 18, send);
        // A null reply is passed straight to the parser, which decides the result.
        final Sdb_DataClasses.EnergyMeterClass.DataClass em_info = EnergyMeter_ReplyParsing((byte) 18, EmIndex, Reply);
        if (em_info == null) {
            DeviceLog("[Send_Get_EnergyMeter]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return em_info;
    }

    private Sdb_DataClasses.IntPowerControllerClass.DataClass Send_Get_IntPowerCont()
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_IntPowerCont]" + " Start");

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 20, null);
        final Sdb_DataClasses.IntPowerControllerClass.DataClass ip_info = IntPowerController_ReplyParsing(Reply);
        if (ip_info == null) {
            DeviceLog("[Send_Get_IntPowerCont]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return ip_info;
    }

    private Sdb_DataClasses.DcApuClass.DataClass Send_Get_DcApu()
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_DcApu]" + " Start");

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 21, null);
        final Sdb_DataClasses.DcApuClass.DataClass dcapu_info = DcApu_ReplyParsing(Reply);
        if (dcapu_info == null) {
            DeviceLog("[Send_Get_DcApu]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return dcapu_info;
    }

    @SuppressWarnings("SameParameterValue")
    private Sdb_DataClasses.EnergyControllerClass.DataClass Send_Set_EnergyCont(Sdb_DataClasses.EnergyControllerClass.DataClass ControlData) {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Set_EnergyCont]" + " Start");

        if (ControlData == null) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont]" + " Param : ControlData is null");
            return null;
        }

        if (ControlData.BatchOffStatus == 0 || ControlData.BatchOffStatus == 1 || ControlData.BatchOffStatus == 2) {
        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.BatchOffStatus - Out Of Range !!!("
                    + "BatchOffStatus:" + ControlData.BatchOffStatus + ")");

            return null;
        }

        if (ControlData.AllConcentStatus == 0 || ControlData.AllConcentStatus == 1 || ControlData.AllConcentStatus == 2) {
        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.AllConcentStatus - Out Of Range !!!("
                    + "AllConcentStatus:" + ControlData.AllConcentStatus + ")");
            return null;
        }

        if (ControlData.OutingStatus == 0 || ControlData.OutingStatus == 1 || ControlData.OutingStatus == 2) {
        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.OutingStatus - Out Of Range !!!("
                    + "OutingStatus:" + ControlData.OutingStatus + ")");
            return null;
        }

        // The level range is only enforced when LightLimitControl is set.
        final int LighLimitLevel_MIN = 1;
        final int LighLimitLevel_MAX = 9;
        if (ControlData.LightLimitControl) {
            if (ControlData.LighLimitLevel < LighLimitLevel_MIN || ControlData.LighLimitLevel > LighLimitLevel_MAX) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.LighLimitLevel - Out Of Range !!!("
                        + "LighLimitLevel:" + ControlData.LighLimitLevel + ")");

                return null;
            }
        }

        if (ControlData.SmartPhoneLightControl == 0 || ControlData.SmartPhoneLightControl == 1 || ControlData.SmartPhoneLightControl == 2 ) {

        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.SmartPhoneLightControl - Out Of Range !!!("
                    + "SmartPhoneLightControl:" + ControlData.SmartPhoneLightControl + ")");

            return null;
        }

        byte[] send = { 0x00, 0x00, 0x00 };

        // Each status must be 0..2 so it fits in two bits. BatchOff goes in bits 0-1, AllConcent
        // in bits 2-3 and Outing in bits 4-5. For example, 1, 2, 0 gives 0x09.
        send[0] = (byte)((ControlData.BatchOffStatus) | (ControlData.AllConcentStatus << 2) | (ControlData.OutingStatus << 4));
        if (ControlData.LightLimitControl)
            send[1] = (byte)(0b1111_1111_1000_0000 | ControlData.LighLimitLevel);
        send[2] = (byte)(ControlData.SmartPhoneLightControl << 0);

        final byte[] _Reply = SendNRead_Variable((byte) 81, (byte) 33, send);
        final Sdb_DataClasses.EnergyControllerClass.DataClass Reply = EnergyCont_ReplyParsing(_Reply);
        if (Reply == null) {
            DeviceLog("[Send_Set_EnergyCont]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Reply;
    }

    private Sdb_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterLight(byte EmIndex, byte LightIndex, LedLightControlClass LedLightContrlValues, boolean bLedOn)
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Set_EnergyMeterLight]" + " Start");

        // A null LedLightContrlValues is allowed only when switching the LED on. Switching off
        // with null values is rejected further down.
        final boolean bOnlyLedLightOnOff = (bLedOn && LedLightContrlValues == null);

        if (mDriver.Device.CheckEmIndex(EmIndex) == false) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : EmIndex - Out Of Range !!! ("
                    + "EmIndex:" + EmIndex + ")");
            return null;
        }

        int LightCount = 0;
        if (!bOnlyLedLightOnOff) {
            LightCount = this.mDriver.Device.GetLightCount(EmIndex);
            if (LightCount == 0) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] GetLightCount(" + EmIndex + ") result = 0 .... ");
                return null;
            }

            // -1 means every light. The illuminance sensor index (EM_SENSOR_LIGHT_ID - 1 = 4) is
            // accepted even when it is not below LightCount.
            if( LightIndex != -1
                    && LightIndex != (byte)(EM_SENSOR_LIGHT_ID-1) //조도센서ID
                    && LightIndex >= LightCount  ) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : LightIndex - Out Of Range !!! ("
                        + "LightIndex:" + LightIndex + ", LightCount:" + LightCount + ")");
                return null;
            }
        }

        if (!bOnlyLedLightOnOff) {
            if (LedLightContrlValues == null) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : LedLightControl is null !!!");
                return null;
            }

            if (!LedLightContrlValues.CheckRange()) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : LedLightControl.CheckRange() Error !!!");

                return null;
            }
        }

        // Lights are sent one per frame only when all lights are targeted and there are at least
        // three. Each light gets its own 8-byte frame, and every reply is counted. The loop stops
        // at the first failed reply.
        if (LightIndex == -1 && LightCount >= 3 && bEMLightCtrlbyOrder) {
            // In on/off-only mode LightCount stays 0, so this branch is never reached then. In
            // practice nSize is always 8 here and CtrlType is always 1.
            final int nSize = !bOnlyLedLightOnOff ? 8 : 2;
            final byte[] send = new byte[nSize];

            final byte bID = (byte)(EmIndex + 1);
            Sdb_DataClasses.EnergyMeterClass.DataClass Reply = null;
            final byte CtrlType = !bOnlyLedLightOnOff ? (byte)1 : (byte)0;
            for (byte i = 0; i < LightCount; i++) {
                // The upper nibble holds the control type and the lower nibble holds the 1-based
                // meter id. For example, EmIndex 0 gives 0x11.
                send[0] = (byte)((CtrlType << 4) | bID);
                send[1] = (bLedOn) ? 1 : (byte)0;
                int idx = 2;
                send[idx++] = (byte)(i+1);
                send[idx++] = LedLightContrlValues.OnOff;
                send[idx++] = LedLightContrlValues.Dimming;
                send[idx++] = LedLightContrlValues.Color;
                byte SensorBuff = 0;
                // The low bits carry SensorUseOnOff unless it is -1. Bit 7 requests a detection
                // count reset.
                if (LedLightContrlValues.SensorUseOnOff != -1)
                    SensorBuff |= LedLightContrlValues.SensorUseOnOff;
                if (LedLightContrlValues.DetectionCountReset)
                    SensorBuff |= 0x80;
                send[idx++] = SensorBuff;
                send[idx++] = LedLightContrlValues.SensorLevel;

                final byte[] _Reply = SendNRead_Variable((byte) 81, (byte) 34, send);
                Reply = EnergyMeter_ReplyParsing((byte) 34, EmIndex, _Reply);
                if (Reply == null) {
                    DeviceLog("[Send_Set_EnergyMeterLight]" + " Reply is null");
                    AddDoCount(false);
                    return null;
                }

                AddDoCount(true);
            }
            // Only the parsed reply of the last light is returned.
            return Reply;
        }
        else {
            // When all lights go in one frame, the size is 2 header bytes plus 6 bytes per light.
            // For example, 2 lights give 14 bytes. One light gives 8 bytes, and on/off only gives
            // 2 bytes.
            int nSize = !bOnlyLedLightOnOff ? (LightIndex == -1 ? (LightCount * 6 + 2) : 8) : 2;
            // 상위 니블은 전송하는 조명 개수
            byte LightNum = 0;
            if (!bOnlyLedLightOnOff)
                LightNum = (byte)(LightIndex == -1 ? LightCount : 1);

            final byte[] send = new byte[nSize];
            // The upper nibble is the number of light records that follow, so it is 0 in
            // on/off-only mode. The lower nibble is EmIndex + 1. For example, two lights on meter
            // index 1 give 0x22.
            send[0] = (byte)((LightNum << 4) | (EmIndex + 1));
            send[1] = (bLedOn) ? 1 : (byte)0;

            if (!bOnlyLedLightOnOff) {
                int nIdx = 2;
                if (LightIndex == -1) {
                    for (byte j = 0; j < LightCount; j++) {
                        byte SensorBuff = 0;
                        if (LedLightContrlValues.SensorUseOnOff != -1)
                            SensorBuff |= LedLightContrlValues.SensorUseOnOff;
                        if (LedLightContrlValues.DetectionCountReset)
                            SensorBuff |= 0x80;
                        send[nIdx++] = (byte)(j+1); // id
                        send[nIdx++] = LedLightContrlValues.OnOff;
                        send[nIdx++] = LedLightContrlValues.Dimming ;
                        send[nIdx++] = LedLightContrlValues.Color;
                        send[nIdx++] = SensorBuff;
                        send[nIdx++] = LedLightContrlValues.SensorLevel;
                    }
                } else {
                    send[nIdx++] = (byte)(LightIndex + 1);     //조명 아이디
                    send[nIdx++] = LedLightContrlValues.OnOff;
                    send[nIdx++] = LedLightContrlValues.Dimming ;
                    send[nIdx++] = LedLightContrlValues.Color;
                    byte SensorBuff = 0;
                    if (LedLightContrlValues.SensorUseOnOff != -1)
                        SensorBuff |= LedLightContrlValues.SensorUseOnOff;
                    if (LedLightContrlValues.DetectionCountReset)
                        SensorBuff |= 0x80;
                    send[nIdx++] = SensorBuff;
                    send[nIdx++] = LedLightContrlValues.SensorLevel;
                }
            }

            final byte[] _Reply = SendNRead_Variable((byte) 81, (byte) 34, send);
            final Sdb_DataClasses.EnergyMeterClass.DataClass Reply = EnergyMeter_ReplyParsing((byte) 34, EmIndex, _Reply);
            if (Reply == null) {
                DeviceLog("[Send_Set_EnergyMeterLight]" + " Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);
            return Reply;
        }
    }
    private Sdb_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterConcent(byte EmIndex, byte ConcentIndex, ConcentControlClass ConcentControl) {

        // A pending reset (set by DriverReset when a reply shows a device restart) suppresses
        // every send until it clears.
        if (mDriver.GetReset() == true) {
            return null;
        }

        DeviceLog("[Send_Set_EnergyMeterConcent]" + " Start");

        // EnergyMeter Index Out Of Range ?
        if (mDriver.Device.CheckEmIndex(EmIndex) == false) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : EmIndex - Out Of Range !!! (EmIndex:" +EmIndex+")");
            return null;
        }

        // Concent Non-Exist ?
        byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EmIndex);
        if (ConcentCount == 0) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" GetConcentCount("+EmIndex+") result = 0 .... ");
            return null;
        }

        // Concent Index Not Use All Concent Command, Index Out Of Range ?
        if ( (ConcentIndex != -1) && (ConcentIndex >= ConcentCount) ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : LightIndex - Out Of Range !!! (ConcentIndex:" +ConcentIndex+", ConcentCount:"+ConcentCount+ ")");
            return null;
        }
        if (ConcentControl == null) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : ConcentControl is null !!!");
            return null;
        }
        if (ConcentControl.CheckRange() == false) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : ConcentControl.CheckRange() Error !!!");
            return null;
        }

        // Send Data 생성

        // (EmIndex + 1)(D0~D3) + ConcentCount(D4~D7)
        // [ConcentCount] : (ConcentIndex + 1, ControlInfo) ...

        byte SendConcentCount = 0;
        byte SendDataLen = 0;

        // All-Concent 명령일때
        if (ConcentIndex == -1) {
            SendConcentCount = (byte)(ConcentCount);
            // One header byte plus an (index, control) pair per concent, e.g. 4 concents give 1 +
            // 4 * 2 = 9 bytes.
            SendDataLen = (byte)(1 + SendConcentCount  * 2);
        } else { // Individual Concent 명령일때
            SendConcentCount = 1;
            SendDataLen = 3;
        }

        byte[] SendData = new byte[SendDataLen];

        // High nibble is the concent count and low nibble the one-based meter index, e.g. 3
        // concents on EmIndex 2 give 0x33.
        SendData[0] = (byte)((SendConcentCount << 4)  | ((EmIndex+1) << 0));

        int SdIndex = 1;
        byte ConcentIndexZeroBase = 0;

        // Concent numbers go out one-based, so zero-based index 0 is sent as 1.
        for (byte i = 0; i<SendConcentCount; i++) {

            // All-Concent 명령일때
            if (ConcentIndex == -1) {
                ConcentIndexZeroBase = i;
                SendData[SdIndex++] = (byte)((ConcentIndexZeroBase + 1));
            } else {
                ConcentIndexZeroBase = ConcentIndex;
                SendData[SdIndex++] = (byte)(ConcentIndexZeroBase + 1);
            }

            byte Control = 0;
            // Control byte: OnOff in D0~D1, the reset flags in D2 and D3, Mode in D4~D5,
            // CutOffValSetting in D6. For example, OnOff 1, Mode 1 and CutOffValSetting give 0x51.
            Control |= (byte)(ConcentControl.OnOff<<0);
            if (ConcentControl.CutOffConcentAccPw_Reset) {
                Control |= (byte)(1<<2);
            }
            if (ConcentControl.AlwaysConcentAccPw_Reset) {
                Control |= (byte)(1<<3);
            }
            Control |= (byte)( ConcentControl.Mode << 4);
            if (ConcentControl.CutOffValSetting) {
                Control |= (byte)(1<<6);
            }
            SendData[SdIndex++] = (byte)Control;
        }

        // Serial Send
        byte[] Reply = SendNRead_Variable(

                (byte)0x51       // Device ID
                , (byte)0x23     // CmdID
                , SendData);

        // The reply is decoded against the same command ID and meter index that were sent.
        Sdb_DataClasses.EnergyMeterClass.DataClass DecodedReply = EnergyMeter_ReplyParsing(
                                  (byte)0x23     // Command ID
                                , EmIndex
                                , Reply);

        // Reply Parsing & nullity Check
        if( (DecodedReply) == null) {
            DeviceLog("[Send_Set_EnergyMeterConcent]"+" Reply is null");
            // Every completed exchange is counted as a success or a failure.
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return DecodedReply;
    }

    private Sdb_DataClasses.IntPowerControllerClass.DataClass Send_Set_IntPowerCont(byte CircuitIndex, IntPowerControlClass IntPowerControl) {

        if (mDriver.GetReset() == true) {
            return null;
        }

        DeviceLog("[Send_Set_IntPowerCont]" + " Start");

        byte CircuitCount = mDriver.Device.IntPowerController.Info.CircuitCount;

        // Circuit Non-Exist ?
        if (CircuitCount == 0) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" + " CircuitCount is '0' !!!");
            return null;
        }

        // Circuit Index Not Use All Circuit Command, Index Out Of Range ?
        if ( (CircuitIndex != -1) && (CircuitIndex < 0 || CircuitIndex >= CircuitCount) ) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" +" Param : CircuitIndex - Out Of Range !!! (CircuitIndex:" +CircuitIndex+", CircuitCount:"+CircuitCount+ ")");
            return null;
        }
        if (IntPowerControl == null) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" +" Param : IntPowerControl is null !!!");
            return null;
        }
        if (IntPowerControl.CheckRange() == false) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" +" Param : IntPowerControl.CheckRange() Error !!!");
            return null;
        }

        // Send Data 생성
        // CircuitCount, [CircuitCount] : (CircuitIndex + 1, ControlInfo) ...

        byte SendCircuitCount = 0;
        byte SendDataLen = 0;

        // All-Circuit 명령일때
        if (CircuitIndex == -1) {
            SendCircuitCount = (byte)(CircuitCount);
            SendDataLen = (byte)(1 + SendCircuitCount  * 2);
        } else { // Individual Circuit 명령일때
            SendCircuitCount = 1;
            SendDataLen = 3;
        }

        byte[] SendData = new byte[SendDataLen];

        // Unlike the concent command, the first byte carries only the circuit count, with no meter
        // index.
        SendData[0] = SendCircuitCount;

        int SdIndex = 1;
        byte CircuitIndexZeroBase = 0;

        for (byte i = 0; i<SendCircuitCount; i++) {

            // All-Circuit 명령일때
            if (CircuitIndex == -1) {
                CircuitIndexZeroBase = i;
                SendData[SdIndex++] = (byte)((CircuitIndexZeroBase + 1));
            } else {
                CircuitIndexZeroBase = CircuitIndex;
                SendData[SdIndex++] = (byte)(CircuitIndexZeroBase + 1);
            }

            byte Control = 0;
            // OnOff takes D0~D3 and the accumulated-power reset takes D4, e.g. toggle (2) with
            // reset gives 0x12.
            Control |= (byte)(IntPowerControl.OnOff<<0);
            if (IntPowerControl.AccPw_Reset) {
                Control |= (byte)(1<<4);
            }
            SendData[SdIndex++] = (byte)Control;
        }

        // Serial Send
        byte[] Reply = SendNRead_Variable(

                (byte)0x51       // Device ID
                , (byte)0x24     // CmdID
                , SendData);

        Sdb_DataClasses.IntPowerControllerClass.DataClass DecodedReply = IntPowerController_ReplyParsing(Reply);

        // Reply Parsing & nullity Check
        if( (DecodedReply) == null) {
            DeviceLog("[Send_Set_IntPowerCont]"+" Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return DecodedReply;
    }

    private boolean Send_Set_EnergyMeterAllLightCtrl(boolean OnOff, byte Dimming, byte Color, boolean LightLimitControl) {

        if (mDriver.GetReset() == true) {
            return false;
        }

        DeviceLog("[Send_Set_EnergyMeterAllLightCtrl]" + " Start");

        // Dimming : -1 or 0~100
        if ( (Dimming != -1) && (Dimming < 0 || Dimming > 100) ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Dimming - Out of Range !!! (Dimming:" +Dimming+")");
            return false;
        }

        // Color : -1 or 0~100
        if ( (Color != -1) && (Color < 0 || Color > 100) ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Color - Out of Range !!! (Color:" +Color+")");
            return false;
        }

        // Send Data 생성
        // [AllLight(0x01-On, 0x02-Off, 0x10-LightLimitControl), Dimming, Color]

        byte[] SendData = new byte[3];

        if (OnOff == true) {

            // 0x01 means all lights on; with LightLimitControl this becomes 0x11.
            SendData[0] = 1;

            if (LightLimitControl) {
                SendData[0] |= (1 << 4);
            }
           SendData[1] = Dimming;
           SendData[2] = Color;

        } else  {
            // Off ignores the Dimming and Color arguments and sends 0xFF for both.
            SendData[0] = 2;
            SendData[1] = (byte)0xFF;
            SendData[2] = (byte)0xFF;
        }

        // Serial Send
        byte[] Reply = SendNRead_Variable(

                (byte)0x51       // Device ID
                , (byte)0x28     // CmdID
                , SendData);

        if( (Reply) == null) {
            DeviceLog("[Send_Set_EnergyMeterAllLightCtrl]"+" Reply is null");
            AddDoCount(false);
            return false;
        }

        // The device must echo the three request bytes exactly; any other length or any differing
        // byte fails the command.
        if( Reply.length != 3 ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        // Reply Compare
        for( int i=0; i<3; i++ ) {
            if (SendData[i] != Reply[i]) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Reply Data Comp Error !!! (i:" +i+")");
                AddDoCount(false);
                return false;
            }
        }

        AddDoCount(true);
        return true;
    }

    private Sdb_DataClasses.EnergyControllerClass.DataClass EnergyCont_ReplyParsing(byte[] reply) {
        if( (reply) == null) {
            DeviceLog("[EnergyCont_ReplyParsing]"+" Reply is null");
            return null;
        }

        // Only the first three bytes (D1~D3) are read; extra bytes are ignored.
        if( reply.length < 3 ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] Reply.length  fail #1 ... " + reply.length);
            return null;
        }

        // Decoded reply
        Sdb_DataClasses.EnergyControllerClass.DataClass DecodedReply = new Sdb_DataClasses.EnergyControllerClass.DataClass();

        byte Control = reply[0];

        // D1 bit fields
        byte BatchOffStatus = (byte)( (Control>>0) & (byte)0x03 );
        byte AllConcentStatus = (byte)( (Control>>2) & (byte)0x03);
        byte OutingStatus = (byte)( (Control>>4) & (byte)0x03);
        // Bit 6 is taken without a range check, since any value is a valid flag.
        boolean LightLimitControl = ( (Control & 0x40) != 0 );

        // Range Check & Print Out..
        if( Sdb_DataClasses.BATCHOFF_STATUS.CheckRange(BatchOffStatus) == false ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D1 : BATCHOFF_STATUS Out Of Range !!! " + String.format("0x%02X", BatchOffStatus));
            return null;
        }

        if( Sdb_DataClasses.EnergyControllerClass.DataClass.ALL_CONCENT_STATUS.CheckRange(AllConcentStatus) == false ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D1 : ALL_CONCENT_STATUS Out Of Range !!! " + String.format("0x%02X", AllConcentStatus));
            return null;
        }

        if( Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CheckRange(OutingStatus) == false ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D1 : ALL_CONCENT_STATUS Out Of Range !!! " + String.format("0x%02X", OutingStatus));
            return null;
        }

        // D1 bit 7 : device reset detected
        byte RestartCause = (byte)( (Control>>7) & (byte)0x01 );
        if( RestartCause != 0 ) {
            Log.i("Sdb_Driver", "====================================================================");
            Log.i("Sdb_Driver", "====================================================================");
            Log.i("Sdb_Driver", "Energy Controller [RESET] Detection ");
            Log.i("Sdb_Driver", "====================================================================");
            Log.i("Sdb_Driver", "====================================================================");

            // The reply from a restarted device is discarded, and the reset flag makes the senders
            // stop until the driver has reinitialised.
            DriverReset();

            return null;
        }

        // Valid levels are 1..9 in the low nibble; the high nibble is checked separately below, so
        // 0x15 passes this check and is then rejected.
        byte LighLimitLevel = (byte)((reply[1]>>0) & 0x0F);
        if( LighLimitLevel <=0 || LighLimitLevel >9) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D2 : LighLimitLevel - Out Of Range !!! " + String.format("0x%02X", LighLimitLevel));
            return null;
        }

        if( (reply[1] & ~(0x0F)) != 0) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D2 : Unused Bit Set !!! " + String.format("0x%02X", reply[1]));
            return null;
        }

        // Only 1 and 2 are accepted in D3's low two bits, and the remaining bits must be zero.
        byte SmartPhoneLightControl = (byte)(3 & (reply[2]>>0) );

        if (SmartPhoneLightControl != 1 && SmartPhoneLightControl != 2) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D3 : SmartPhoneLightControl Out Of Range !!! " + String.format("0x%02X", SmartPhoneLightControl));
            return null;
        }

        if( (reply[2] & ~(3)) != 0) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D3 : Unused Bit Set !!! " + String.format("0x%02X", reply[2]));
            return null;
        }

        // Decoded Reply Class Setting
        DecodedReply.BatchOffStatus = BatchOffStatus;
        DecodedReply.AllConcentStatus = AllConcentStatus;
        DecodedReply.OutingStatus = OutingStatus;
        DecodedReply.LightLimitControl = LightLimitControl;
        DecodedReply.LighLimitLevel = LighLimitLevel;
        DecodedReply.SmartPhoneLightControl = SmartPhoneLightControl;

        return DecodedReply;
    }

    // Checks a raw energy meter reply and fills its light, sensor light and concent data; returns null on any error.
    private EnergyMeterClass.DataClass EnergyMeter_ReplyParsing(byte _Cmd, byte _EmIndex, byte[] _reply) {
        // Every failure returns null. Count changes and missing channel info also reset the driver
        // before returning.
        final String strLogPre = "Sdb_Driver";
        final String strLogTitle = "[EnergyMeter_ReplyParsing:CMD" + String.format("%02X", _Cmd) + ", EmIndex:" + _EmIndex + "] ";

        if (_reply == null) {
            DeviceLog(strLogTitle + " Reply is null");
            return null;
        }
        // Twelve bytes is the header alone. That is also the exact reply length when all channel
        // counts are zero.
        if (_reply.length < 12) {
            Log.w(strLogPre, strLogTitle + " Reply.length  fail ... " + _reply.length);
            return null;
        }

        // The reply ID is one-based, so EmIndex 0 expects ID 1. This variable is reused further
        // down for the light, sensor light and concent IDs.
        byte nLightCheckID = (byte) (_EmIndex + 1);

        try {

            EnergyMeterClass.DataClass DataClass = new EnergyMeterClass.DataClass();
            byte nReplyEnergyMeterID;
            byte nTmpData	= 0;
            byte nTemp1		= 0;
            byte nTemp2		= 0;
            byte nTemp3		= 0;
            int nIndex = 0;
            int nIndexCheck;
            byte nLightCount		= 0;
            byte nSensorLightCount	= 0;
            byte nConcentCount	= 0;


            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D1 : EM ID
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nReplyEnergyMeterID = (byte) (_reply[nIndex] & 0x0f);
            // An ID mismatch only drops the reply. Unlike a count change, it does not reset the
            // driver.
            if (nLightCheckID != nReplyEnergyMeterID) {
                Log.w(strLogPre, strLogTitle + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:"+nLightCheckID+", ReplyEnergyID:"+nReplyEnergyMeterID+")");
                return null;
            }

            nTmpData = (byte) (_reply[nIndex] & 0xF0);

            // Upper bits are fault flags
            if (nTmpData != 0){
                if(0 != (nTmpData & 0x10)) { DataClass.AlmostSenFault = true; }
                if(0 != (nTmpData & 0x20)) { DataClass.WifiModuleFault = true; }
                if(0 != (nTmpData & 0x40)) { DataClass.TempSenFault = true; }
                if(0 != (nTmpData & 0x80)) { DataClass.CommFault = true; }
            }

            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D2-D3 : Module Temp
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTemp1 = _reply[nIndex];
            // The header indexes stay below 12, so the byte cast does not change them.
            nTemp2 = _reply[(byte) (nIndex+1)];

            // A no-info pair is stored as NO_INFO_VALUE, not rejected. Only real readings go
            // through the range check.
            if(CheckNoInfoValue(nTemp1, nTemp2))
            {
                DataClass.LightBD_Temp = NO_INFO_VALUE;
            }
            else
            {
                DataClass.LightBD_Temp = Converter2ByteToDoubleP1_Negative(nTemp1, nTemp2);

                // A real reading outside -200 to 200 rejects the whole reply.
                if(DataClass.LightBD_Temp < -200 || DataClass.LightBD_Temp > 200)
                {
                    Log.w(strLogPre, strLogTitle + "D2 ~ D3 : LightBD_Temp - Out Of Range !!! (LightBD_Temp:" + DataClass.LightBD_Temp + ")");
                    return null;
                }
            }
            nIndex++;
            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D4-D5 : Module Volt
            //////////////////////////////////////////////////////////////////////////////////////////////////////////

            nTemp1 = _reply[nIndex];
            nTemp2 = _reply[(byte) (nIndex+1)];

            if(CheckNoInfoValue(nTemp1, nTemp2))
            {
                DataClass.LightBD_Volt = NO_INFO_VALUE;
            }
            else
            {
                DataClass.LightBD_Volt = Converter2ByteToDoubleP2(nTemp1, nTemp2);

                // A real reading outside 0 to 100 rejects the whole reply.
                if (DataClass.LightBD_Volt < 0 || DataClass.LightBD_Volt > 100.0)
                {
                    Log.w(strLogPre, strLogTitle + "D4 ~ D5 : LightBD_Volt - Out Of Range !!! (LightBD_Volt:" + DataClass.LightBD_Volt + ")");
                    return null;
                }
            }
            nIndex++;
            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D6 : Num of Light Channel
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTmpData = _reply[nIndex];
            // The low nibble holds the light count (0-15).
            nLightCount = (byte) (nTmpData & 0x0f);
            // A count that differs from the stored configuration is not treated as a bad packet.
            // The reset bit check and the driver reset run in this order, and the reply is
            // dropped.
            if (nLightCount != mDriver.Device.GetLightCount(_EmIndex)) {
                Log.w(strLogPre, strLogTitle + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLightCount(_EmIndex) + ", Now:" + nLightCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Bits 6-7 hold the sensor light count (0-3). Bits 4-5 of this byte are never checked.
            nSensorLightCount = (byte) ((nTmpData >> 6) & 0x03);
            if (nSensorLightCount != mDriver.Device.GetSensorLightCount(_EmIndex)) {
                Log.w(strLogPre, strLogTitle + " D6 : Dtected that the Count of SensorLight has Changed. (Old:" + mDriver.Device.GetSensorLightCount(_EmIndex) + ", Now:" + nSensorLightCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D7 : Num of Concent Channel
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTmpData = _reply[nIndex];
            // The whole byte is the concent count. It is compared as a signed byte against the
            // stored count.
            nConcentCount = nTmpData;
            if (nConcentCount != mDriver.Device.GetConcentCount(_EmIndex)) {
                Log.w(strLogPre, strLogTitle + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:" + mDriver.Device.GetConcentCount(_EmIndex) + ", Now:" + nConcentCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // Packet length check : 12 header bytes, 13 bytes per light, 14 bytes per concent
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nIndexCheck = ((nLightCount + nSensorLightCount)* 13) + (12) + (nConcentCount * 14);

            // Every later read relies on this exact match to stay inside the array. Any extra or
            // missing byte rejects the whole reply here, before any per-channel field is filled.
            if( _reply.length != nIndexCheck ) {
                Log.w(strLogPre, strLogTitle + " LightCount : " + nLightCount);
                Log.w(strLogPre, strLogTitle + " SensorLightCount : " + nSensorLightCount);
                Log.w(strLogPre, strLogTitle + " ConcentCount : " + nConcentCount);
                Log.w(strLogPre, strLogTitle + " Packet Length Error !!! (Reply.length:" + _reply.length + ", CalDataLength:" + nIndexCheck + ")");
                return null;
            }

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D8~D12 : Light Elec
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTemp1 = _reply[nIndex];
            nTemp2 = _reply[(byte) (nIndex+1)];

            // With no lights, or with no-info bytes, LightElecNow is left at the value DataClass
            // starts with.
            if ((nLightCount != 0) && !CheckNoInfoValue(nTemp1, nTemp2))
            {
                DataClass.LightElecNow = Converter2ByteToDoubleP1(nTemp1, nTemp2);
            }
            nIndex++;
            nIndex++;

            nTemp1 = _reply[nIndex];
            nTemp2 = _reply[(byte) (nIndex+1)];
            nTemp3 = _reply[(byte) (nIndex+2)];

            // The accumulated bytes are always skipped, even when the count is zero. This keeps
            // the header at 12 bytes.
            if ((nLightCount != 0))
            {
                if (!CheckNoInfoValue(nTemp1, nTemp2, nTemp3))
                {
                    DataClass.LightElecAcc = Converter3ByteToInt(nTemp1, nTemp2, nTemp3);
                }

                // Accumulated value correction for one specific room module firmware version
                if (_EmIndex != EM_INDEX_LIVING)
                {
                    VersionClass moduleVersion = mDriver.Device.BadRoom_EnergyMeter[_EmIndex].Info.Version;
                    // The correction applies only when all four version fields match exactly. The
                    // result is truncated toward zero, so 1000 becomes 1042. It is applied after
                    // the raw read, so it also scales whatever LightElecAcc holds when the
                    // accumulated bytes carry no info.
                    if ((moduleVersion.FwVer_Year == 19 & moduleVersion.FwVer_Month == 7 & moduleVersion.FwVer_Day == 22 & moduleVersion.FwVer_Number == 1))
                        DataClass.LightElecAcc = (int) (DataClass.LightElecAcc * 1.042);
                }

            }
            nIndex++;
            nIndex++;
            nIndex++;

            if (nLightCount != 0)
            {
                // The array is sized to the light count before the loop indexes into it by
                // channel.
                DataClass.setLedLightExp( nLightCount);
                // The start is recorded so the index can be set from the count once the loop ends.
                int nLightStartIndex = nIndex;
                for(byte nEnergyMeterChIndex=0; nEnergyMeterChIndex < nLightCount; nEnergyMeterChIndex++ )
                {
                    // Missing stored info for a channel means the configuration is out of step, so
                    // the driver is reset.
                    EnergyMeterClass.LedLightExpClass.InfoClass Info = mDriver.Device.GetLightInfo(_EmIndex, nEnergyMeterChIndex);
                    if(Info == null)
                    {
                        Log.w(strLogPre, strLogTitle + " - GetLightInfo Error !!! (EmIndex:" + _EmIndex + ", LightIndex:" + nEnergyMeterChIndex + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }
                    DataClass.LedLightExp[nEnergyMeterChIndex].Info = Info;

                    // Not installed : skip this light's bytes
                    if (!Info.Install)
                    {
                        // An uninstalled light is skipped by its full 13-byte record, so the bytes
                        // are not validated.
                        nIndex += 13;  // Device ID ~ Channel #2 Input Voltage (13 Byte)
                    }
                    else {
                        ///////////////////////////////
                        // 1byte : Device ID
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];
                        nReplyEnergyMeterID = (byte) (nTemp1 & 0x0f);
                        // Light IDs are one-based per channel. Only the low nibble is compared.
                        nLightCheckID = (byte) (nEnergyMeterChIndex + 1);

                        if (nLightCheckID != nReplyEnergyMeterID) {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Req & Rsp ID different (RequestLedLightID:" + nLightCheckID + ", ReplyLedLightID:" + nReplyEnergyMeterID + ")");
                            return null;
                        }

                        // Bits 4-6 must be clear. Bit 7 is a comm fault flag that is recorded, not
                        // rejected.
                        nTemp2 = (byte) (nTemp1 & 0x70);
                        if (nTemp2 != 0) {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Light ID : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                            return null;
                        }

                        nTemp2 = (byte) (nTemp1 & 0x80);
                        if (nTemp2 != 0) {
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.CommFault = true;
                        }

                        nIndex++;

                        ///////////////////////////////
                        // 1byte : LED Light Switch
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        // Only 1 (on) and 2 (off) are accepted. Any other value rejects the reply.
                        if (nTemp1 == 1) {
                            // ON
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.OnOff = true;
                        } else if (nTemp1 == 2) {
                            // OFF
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.OnOff = false;
                        } else {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light OnOff - Out Of Range !!! (data:" + nTemp1 + ")");
                            return null;
                        }

                        nIndex++;

                        ///////////////////////////////
                        // 1 Byte : Dim
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];

                        // No-info dimming is stored as 0.
                        if (CheckNoInfoValue(nTemp1))
                        {
                            // 0%
                            nTemp1 = 0x00;
                        }
                        else
                        {
                            // The byte is signed, so raw values from 0x80 upward read as negative
                            // and fail this check. The exception is the no-info marker, which is
                            // handled above.
                            if( nTemp1 > 100 || nTemp1 < 0 )
                            {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Dimming - Out Of Range !!! (data:" + nTemp1 + ")");
                                return null;
                            }
                        }

                        DataClass.LedLightExp[nEnergyMeterChIndex].Data.Dimming = nTemp1;

                        nIndex++;

                        ///////////////////////////////
                        //1 Byte : Color
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];
                        if (CheckNoInfoValue(nTemp1))
                        {
                            nTemp1 = 0x00;
                        }
                        else
                        {
                            if( nTemp1 > 100 || nTemp1 < 0 )
                            {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Color - Out Of Range !!! (data:" + nTemp1 + ")");
                                return null;
                            }
                        }

                        DataClass.LedLightExp[nEnergyMeterChIndex].Data.Color = nTemp1;

                        nIndex++;

                        ///////////////////////////////
                        // 2 Byte : Channel #1 Input Voltage
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];
                        nTemp2 = _reply[nIndex + 1];

                        // Channel_Count becomes 1 whenever VoltCheck is supported, even if channel
                        // 1 carries no info.
                        if (Info.Support.VoltCheck) {
                            if (CheckNoInfoValue(nTemp1, nTemp2)) {
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel1_InVolt = NO_INFO_VALUE;
                            } else {
                                Double nVolt = Converter2ByteToDoubleP2(nTemp1, nTemp2);
                                if (nVolt < 0 || nVolt > 100.0) {
                                    Log.w(strLogPre, strLogTitle + "D" + (nIndex + 3) + " ~ : Channel1_InVolt - Out Of Range !!! (LightBD_Volt:" + nVolt + ")");
                                    return null;
                                }
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel1_InVolt = nVolt;
                            }
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel_Count = 1;
                        }
                        // Not supported : must be 0xFF
                        else {
                            // Without VoltCheck support, any real voltage value makes the reply
                            // invalid.
                            if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 3) + " : Channel1_InVolt - 0xFF if not supported !!! (data:" + nTemp1 + ", data2:" + nTemp2 + ")");
                                return null;
                            }
                        }
                        nIndex++;
                        nIndex++;

                        ///////////////////////////////
                        // 1 byte : Light Sensor Setting : 0x00 if not supported
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        // On regular lights the sensor setting must be zero, and the sensitivity
                        // and detection count must be no-info. These fields are only meaningful
                        // for the sensor light.
                        if (nTemp1 != 0)
                        {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : Light Sensor Setting : Set Data !!!" + String.format("0x%02X", nTemp1));
                            return null;
                        }
                        nIndex++;

                        ///////////////////////////////
                        // 1 byte : SensorSensitAdjust : 0xFF if not supported
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        if (!CheckNoInfoValue(nTemp1))
                        {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : SensorSensitAdjust : Set Data !!!" + String.format("0x%02X", nTemp1));
                            return null;
                        }
                        nIndex++;

                        ///////////////////////////////
                        // 1 byte : SensorDetectionCount : 0xFF if not supported
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        if (!CheckNoInfoValue(nTemp1))
                        {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : SensorDetectionCount : Set Data !!!" + String.format("0x%02X", nTemp1));
                            return null;
                        }
                        nIndex++;

                        ///////////////////////////////
                        // 2 byte : InTemp
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];
                        // The index moves past both bytes before validation, so the log messages
                        // below use nIndex + 1 rather than + 2.
                        nIndex++;
                        nTemp2 = _reply[nIndex];
                        nIndex++;

                        if (CheckNoInfoValue(nTemp1, nTemp2))
                        {
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp = NO_INFO_VALUE;
                        }
                        else
                        {
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp = Converter2ByteToDoubleP1_Negative(nTemp1, nTemp2);
                            if (DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp < -200 || DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp > 200)
                            {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " ~ : Light InTemp - Out Of Range !!! (InTemp:" + DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp + ")");
                                return null;
                            }
                        }

                        ///////////////////////////////
                        // 2 Byte : Channel #2 Input Voltage
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];
                        nIndex++;
                        nTemp2 = _reply[nIndex];
                        nIndex++;

                        if (Info.Support.VoltCheck) {
                            if (CheckNoInfoValue(nTemp1, nTemp2)) {
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel2_InVolt = NO_INFO_VALUE;
                            } else {
                                Double nVolt = Converter2ByteToDoubleP2(nTemp1, nTemp2);
                                if (nVolt < 0 || nVolt > 100.0) {
                                    Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " ~ : Channel2_InVolt - Out Of Range !!! (Volt:" + nVolt + ")");
                                    return null;
                                }
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel2_InVolt = nVolt;
                                // Channel_Count rises to 2 only when channel 2 has a real,
                                // in-range voltage. A no-info channel 2 leaves it at 1.
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel_Count = 2;
                            }
                        } else {
                            // Not supported : must be 0xFFFF
                            if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " ~ : Channel2_InVolt - 0xFF if not supported !!! (data:" + nTemp1 + ", data2:" + nTemp2 + ")");
                                return null;
                            }
                        }
                    }
                }
                // This realigns the index to the light block's end no matter which branch each
                // light took. For example, a start of 12 with 2 lights gives 38. Each branch must
                // still consume exactly 13 bytes for the checks in between to read the right
                // fields.
                nIndex = nLightStartIndex + (nLightCount * 13);
            }

            if (nSensorLightCount != 0)
            {

                DataClass.LedSensorLight = new EnergyMeterClass.LedSensorLightClass();
                // One sensor info record is fetched per energy meter, and one 13-byte record is
                // parsed.
                EnergyMeterClass.LedLightExpClass.InfoClass SensorInfo = mDriver.Device.GetLightSensorInfo(_EmIndex);

                // A missing sensor info record resets the driver, the same as a missing light info
                // record.
                if (SensorInfo == null)
                {
                    Log.w(strLogPre, strLogTitle + " - GetLightSensorInfo Error !!! (EmIndex:" + _EmIndex + ")");
                    DriverResetBitCheck();
                    DriverReset();
                    return null;
                }
                DataClass.LedSensorLight.Info = SensorInfo;

                // Not installed : skip the sensor light's 13 bytes
                if (SensorInfo.Install == false) {
                    // This skips the sensor light's full 13-byte record without validating it.
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                } else {
                    ///////////////////////////////
                    // Byte : Device ID
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nReplyEnergyMeterID = (byte) (nTemp1 & 0x0f);
                    // The sensor light always answers with the fixed ID EM_SENSOR_LIGHT_ID, not a
                    // channel number.
                    nLightCheckID = EM_SENSOR_LIGHT_ID;
                    if (nLightCheckID != nReplyEnergyMeterID) {
                        Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Req & Rsp ID different (RequestLedLightID:" + nLightCheckID + ", ReplyLedLightID:" + nReplyEnergyMeterID + ")");
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x70);
                    if (nTemp2 != 0) {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : Light ID : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x80);
                    if (nTemp2 != 0) {
                        DataClass.LedSensorLight.Data.CommFault = true;
                    }

                    nIndex++;

                    ///////////////////////////////
                    // 5 byte : not parsed for the sensor light
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    // These five bytes take the switch, dimming, color and channel 1 voltage
                    // positions of a light record. They are read but not stored, and are consumed
                    // only to keep the offset aligned.
                    nIndex++;
                    nTemp2 = _reply[nIndex];
                    nIndex++;
                    nTemp3 = _reply[nIndex];
                    nIndex++;
                    nTemp1 = _reply[nIndex];
                    nIndex++;
                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    ///////////////////////////////
                    // 1 Byte : Light Sensor Setting : 0x00 if not supported
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    // The index is advanced right after the read, so the log offsets below differ
                    // from the light loop.
                    nIndex++;

                    if (SensorInfo.Support.Sensor) {
                        // Only bits 0-1 (use on/off) and 4-5 (location) may be set
                        nTemp2 = (byte) (nTemp1 & 0xCC);

                        if (nTemp2 != 0) {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : Light Sensor Setting : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                            return null;
                        }

                        // 1 means use on/off. Both 0 and 2 mean off. 3 is rejected.
                        nTemp2 = (byte) (nTemp1 >> 0 & 0x03);

                        boolean UseOnOff;
                        if (nTemp2 == 1)
                            UseOnOff = true;
                        else if (nTemp2 == 0 || nTemp2 == 2)
                            UseOnOff = false;
                        else {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : UseOnOff : Out Of Range !!! " + String.format("0x%02X", nTemp2));
                            return null;
                        }

                        // The location code accepts only 0, 1 or 2. 3 is rejected.
                        nTemp2 = (byte) (nTemp1 >> 4 & 0x03);
                        byte eLocation;
                        if (nTemp2 == 0)
                            eLocation = LEDLIGHT_USAGE_CODE.NOT_DEFINE;
                        else if (nTemp2 == 1)
                            eLocation = LEDLIGHT_USAGE_CODE.SHARED_BATHROOM_SENSOR;
                        else if (nTemp2 == 2)
                            eLocation = LEDLIGHT_USAGE_CODE.COUPLE_BATHROOM_SENSOR;
                        else {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : Location : Out Of Range !!! " + String.format("0x%02X", nTemp2));
                            return null;
                        }

                        DataClass.LedSensorLight.Data.UseOnOff = UseOnOff;
                        DataClass.LedSensorLight.Data.Location = eLocation;
                    }
                    // Not supported : must be 0x00
                    else
                    {
                        // Without sensor support the byte must be exactly zero.
                        if(nTemp1 != 0)
                        {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " : Light Sensor Setting - 0x00 if not supported !!! (data:" + nTemp1 + ")");
                            return null;
                        }
                    }

                    ///////////////////////////////
                    // 1 byte : SensorSensitAdjust : 0xFF if not supported
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    if (SensorInfo.Support.SensorSensitAdjust) {
                        // With support, no-info is stored as 0. Real values must lie within 0-100,
                        // and signed bytes of 0x80 and above fail this check.
                        if (CheckNoInfoValue(nTemp1)) {
                            nTemp1 = 0x00;
                        } else {
                            // 0-100
                            if (nTemp1 < 0 || nTemp1 > 100) {
                                Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : SensorSensitAdjust : Out Of Range !!! " + String.format("0x%02X", nTemp1));
                                return null;
                            }
                        }
                        DataClass.LedSensorLight.Data.Level = nTemp1;
                    }
                    // Not supported : must be 0xFF
                    else {
                        if (!CheckNoInfoValue(nTemp1)) {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " : Light Sensor Sensit Adjust - 0xFF if not supported !!! (data:" + nTemp1 + ")");
                            return null;
                        }
                    }

                    ///////////////////////////////
                    // 1 byte : SensorDetectionCount : 0xFF if not supported
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    // A supported detection count is stored with no range check apart from mapping
                    // no-info to 0. Raw values of 0x80 and above are stored as negative bytes.
                    if (SensorInfo.Support.SensorDetectionCount) {
                        if (CheckNoInfoValue(nTemp1)) {
                            nTemp1 = 0;
                        }

                        DataClass.LedSensorLight.Data.DetectionCount = nTemp1;
                    }
                    // Not supported : must be 0xFF
                    else {
                        if (!CheckNoInfoValue(nTemp1)) {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " : Light Sensor SensorDetectionCount - 0xFF if not supported !!! (data:" + nTemp1 + ")");
                            return null;
                        }
                    }

                    ///////////////////////////////
                    // 4 byte : not parsed for the sensor light
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nIndex++;
                    nTemp2 = _reply[nIndex];
                    nIndex++;
                    nTemp3 = _reply[nIndex];
                    nIndex++;
                    nTemp1 = _reply[nIndex];
                    nIndex++;
                }

            }


            if (nConcentCount != 0)
            {
                // The array is sized to the concent count before the loop indexes into it.
                DataClass.setConcent(nConcentCount);
                for (byte i = 0; i < nConcentCount; i++) {
                    EnergyMeterClass.ConcentClass.InfoClass Info = mDriver.Device.GetConcentInfo(_EmIndex, i);
                    if(Info == null)
                    {
                        Log.w(strLogPre, strLogTitle + " - GetConcentInfo Error !!! (EmIndex:" + _EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }
                    DataClass.Concent[i].Info = Info;

                    ///////////////////////////////
                    // 1byte : Device ID
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    // Concent IDs use only the low 3 bits, so IDs 1-7 fit. Bits 3-6 must be clear,
                    // and bit 7 is the comm fault flag.
                    nReplyEnergyMeterID = (byte) (nTemp1 & 0x07);
                    nLightCheckID = (byte) (i + 1);

                    if (nLightCheckID != nReplyEnergyMeterID) {
                        Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Concent Req & Rsp ID different (RequestConcentID:" + nLightCheckID + ", ReplyConcentID:" + nReplyEnergyMeterID + ")");
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x78);
                    if (nTemp2 != 0) {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent ID : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x80);
                    if (nTemp2 != 0) {
                        DataClass.Concent[i].Data.CommFault = true;
                    }

                    nIndex++;

                    ///////////////////////////////
                    // 1byte : Concent Status
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];

                    // Only bits 0-2 (status) and 4-5 (mode) may be set
                    nTemp2 = (byte) (nTemp1 & 0xC8);

                    if (nTemp2 != 0) {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent Status : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 >> 0 & 0x07);

                    // Status must be 1, 2, 3 or 4. Zero and values 5-7 reject the reply.
                    if ((nTemp2 == 1) || (nTemp2 == 2) ||
                            (nTemp2 == 3) || (nTemp2 == 4)) {
                        DataClass.Concent[i].Data.CutOffConcent.Status = nTemp2;
                    } else {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", nTemp2) + ")");
                        return null;
                    }

                    nTemp2 = (byte) ((nTemp1 >> 4) & 0x03);

                    // MODE
                    if ((nTemp2 == 1) ||	(nTemp2 == 2)) {
                        DataClass.Concent[i].Data.CutOffConcent.Mode = nTemp2;
                    } else {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent Status : Mode - Out Of Range !!! (Mode:" + String.format("0x%02X", nTemp2) + ")");
                        return null;
                    }

                    nIndex++;

                    ////////////////////////////////
                    ////////////////////////////////
                    //Cut-Off Concent
                    ///////////////////////////////
                    ///////////////////////////////

                    ///////////////////////////////
                    // 2Byte : Concent Now Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    // No-info power fields are left at their defaults rather than set to
                    // NO_INFO_VALUE. This differs from the temperature and voltage fields.
                    if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                        DataClass.Concent[i].Data.CutOffConcent.NowPw = Converter2ByteToDoubleP1(nTemp1, nTemp2);
                    }

                    ///////////////////////////////
                    // 3Byte : Concent Acc Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    nTemp3 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2, nTemp3)) {
                        DataClass.Concent[i].Data.CutOffConcent.AccPw = Converter3ByteToInt(nTemp1, nTemp2, nTemp3);

                    }

                    ///////////////////////////////
                    // 2Byte : Concent CutOffVal
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                        DataClass.Concent[i].Data.CutOffConcent.CutOffVal = Converter2ByteToDoubleP1(nTemp1, nTemp2);

                    }

                    ////////////////////////////////
                    ////////////////////////////////
                    //Always Concent
                    ///////////////////////////////
                    ///////////////////////////////

                    ///////////////////////////////
                    // 2Byte : Concent Now Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                        DataClass.Concent[i].Data.AlwaysConcent.NowPw = Converter2ByteToDoubleP1(nTemp1, nTemp2);
                    }

                    ///////////////////////////////
                    // 3Byte : Concent Acc Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    nTemp3 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2, nTemp3)) {
                        DataClass.Concent[i].Data.AlwaysConcent.AccPw = Converter3ByteToInt(nTemp1, nTemp2, nTemp3);
                    }
                }
            }

            return DataClass;
        }
        catch (java.lang.RuntimeException e) {
            LogUtil.errorLogInfo("", strLogPre, e);
            return null;
        }
        catch (Exception e) {
            Log.e(strLogPre, strLogTitle + " - [Exception Error] ");
            LogUtil.errorLogInfo("", strLogPre, e);
            return null;
        }
    }

    //***********************************************************************************************************************************
    //District IntPowerController ReplyParsing
    //***********************************************************************************************************************************
    private Sdb_DataClasses.IntPowerControllerClass.DataClass IntPowerController_ReplyParsing(byte[] Reply)
    {
        byte bIndex = 0;
        int nPos = 0;

        try {

            if (Reply == null) {
                DeviceLog("[" + "IntPowerController_ReplyParsing" + "]" + " Reply is null");
                return null;
            } else if (Reply.length < 1) {
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] Reply.length " + " fail ... " + Reply.length);
                return null;
            }


            Sdb_DataClasses.IntPowerControllerClass.DataClass Data = new Sdb_DataClasses.IntPowerControllerClass.DataClass();

            //***********************************************************************************************************************************
            //D1 Parsing Status
            //***********************************************************************************************************************************
            byte bCircuitCount = mDriver.Device.IntPowerController.Info.CircuitCount;
            // The low nibble of D1 is the circuit count, 0 to 15. The mask also drops the sign
            // extension from shifting a byte. A count other than the stored one resets the driver
            // and drops this reply, so later fields are only read against a known layout.
            byte bNewCircuitCount = (byte) ((Reply[nPos] >> 0) & 0x0F);            //GET REPLY DATA
            // Check Count Change
            if (bCircuitCount != bNewCircuitCount) {
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "]"
                        + "D" + (nPos + 1) + " : Dtected that the Count of CircuitCount has Changed. (Old:" + bCircuitCount + ", Now:" + bNewCircuitCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            //AC APU
            if ((Reply[0] & (0x01 << 4)) != 0)
                Data.AcApu = true;
            //Check the UnUsed Bit
            if (((Reply[0] & 0x60) != 0x00)) {
                // Bits 5 and 6 of D1 must be clear. Bit 4 (AC APU) and bit 7 (comm fault) are only
                // recorded and never reject the reply.
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] D1 : CircuitCount : Unused Bit Set !!! " + String.format("0x%02X", Reply[0]));
                return null;
            }

            //Check Comm Error Fault Check
            if ((Reply[0] & 0x80) != 0x00)
                Data.CommFault = true;

            //***********************************************************************************************************************************
            //Check the Packet Length
            //***********************************************************************************************************************************
            int nCalDataLength = (bCircuitCount * 0x06) + 0x01;
            // After D1 each circuit takes 6 bytes: 1 status, 2 now power and 3 accumulated power.
            // For example, 3 circuits need 19 bytes. By this point bCircuitCount equals the
            // reply's count, so any other length is rejected.
            if (Reply.length != nCalDataLength) {
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] Packet Length Error !!!"
                        + " (Reply.length:" + Reply.length + ", CalDataLength:" + nCalDataLength + ")");
                return null;
            }

            //Update Circuit Count
            if (!(bCircuitCount == 0x00)) {
                // With a count of zero the reply is D1 alone, and the returned data holds no
                // circuits.
                Data.setCircuit(bCircuitCount);
                nPos++;
                //***********************************************************************************************************************************
                //D2~(N-1) Parsing Status, NowPw, Acc_Pw
                //***********************************************************************************************************************************
                while (bIndex < bCircuitCount) {
                    //Check Status Fault
                    if (!((Reply[nPos] == 0x01) || (Reply[nPos] == 0x02) || (Reply[nPos] == 0x03))) {
                        // A status outside 1 to 3 rejects the whole reply, not just this circuit.
                        Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] D" + (nPos + 1) + " : Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", Reply[nPos]) + ")");
                        return null;
                    } else
                        Data.Circuit[bIndex].Status = Reply[nPos];
                    // Java evaluates the Reply[nPos++] arguments below left to right, so the
                    // converters get the bytes in reply order. The length check above keeps every
                    // index in bounds.
                    nPos++;

                    //Now Power Parsing
                    Data.Circuit[bIndex].NowPw = Converter2ByteToInt(Reply[nPos++], Reply[nPos++]);

                    //Acc Power Parsing
                    Data.Circuit[bIndex].AccPw = Converter3ByteToInt(Reply[nPos++], Reply[nPos++], Reply[nPos++]);

                    bIndex++;
                }
            }
            return Data;
        }
        //If error occurs, processed here.
        catch (RuntimeException e) {
            // Index errors from replies shorter than the parsing expects land here. The method
            // then returns null, like any other rejection.
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }
        catch (Exception e) {
            Log.e("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "]" + " - " + "[Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }

        return null;
    }

    //***********************************************************************************************************************************
    //District DC APU ReplyParsing
    //***********************************************************************************************************************************
    private Sdb_DataClasses.DcApuClass.DataClass DcApu_ReplyParsing(byte[] Reply)
    {
        byte bIndex = 0;
        int nPos = 0;
        double dbCheckRange = 0.0;

        try
        {
            if (Reply == null)
            {
                DeviceLog("[" + "DcApu_ReplyParsing" + "]" + " Reply is null");
                return null;
            }
            else if (Reply.length < 1)
            {
                Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] Reply.length " + " fail ... " + Reply.length);
                return null;
            }

            Sdb_DataClasses.DcApuClass.DataClass Data = new Sdb_DataClasses.DcApuClass.DataClass();

            //***********************************************************************************************************************************
            //D1 Parsing Status
            //***********************************************************************************************************************************
            byte bSMPS_Count = mDriver.Device.DcApu.Info.SMPSCnt;
            //Check Dc APU RCS is NoInstall
            if ((Reply[nPos] == 0x00) && (Reply.length == 0x01))
            {
                // A lone 0x00 byte means no DC APU. An empty data object is returned, not null,
                // and the stored SMPS count is not compared.
                Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "]" + " - " + "DC APU No Install !!!");
                return Data;
            }
            else
            {
                // Bits 0-1 of D1 hold the SMPS count, 0 to 3. A change from the stored count
                // resets the driver and drops the reply.
                byte bNewSMPS_Count = (byte)((Reply[nPos] >> 0) & 0x03);            //GET REPLY DATA
                // Check Count Change
                if (bSMPS_Count != bNewSMPS_Count)
                {
                    Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "]"
                            + "D" + (nPos + 1) + " : Dtected that the Count of SMPS_Count has Changed. (Old:" + bSMPS_Count + ", Now:" + bNewSMPS_Count + ")");
                    DriverResetBitCheck();
                    DriverReset();
                    return null;
                }

                // Bits 2-3 of D1: 1 means shared SMPS, 2 not shared, and 0 or 3 rejects the reply.
                byte bAPU_Status = (byte)((Reply[nPos] >> 2) & 0x03);
                switch (bAPU_Status)
                {
                    case 0x01:
                        Data.SMPS_Shared = true;
                        break;
                    case 0x02:
                        Data.SMPS_Shared = false;
                        break;
                    default:
                        Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D1 : APU Status : SMPS_Shared - Out Of Range !!! (SMPS_Shared:" + String.format("0x%02X", bAPU_Status) + ")");
                        return null;
                }

                // The field first holds the raw bits 4-5 for the switch, then is overwritten with
                // the matching BATCHOFF_STATUS constant. The raw values 0 and 3 reject the reply.
                Data.BatchOffStatus = (byte) ((Reply[nPos] >> 4) & 0x03);
                switch (Data.BatchOffStatus)
                {
                    case 0x01:
                        Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.CLR;
                        break;
                    case 0x02:
                        Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.SET;
                        break;
                    default:
                        Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D1 : APU Status : BatchOffStatus - Out Of Range !!! (Data.BatchOffStatus:" + String.format("0x%02X", Data.BatchOffStatus) + ")");
                        return null;
                }

                //Check the UnUsed Bit
                if ((Reply[nPos] & (0x01 << 6)) != 0)
                {
                    Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D1 : APU Status : Unused Bit Set !!! " + String.format("0x%02X", Reply[nPos]));
                    return null;
                }

                //Check Comm Error Fault Check
                if ((Reply[nPos] & 0x80) != 0x00)
                {
                    // Bit 7 marks a comm fault. Both branches step past D1 to the first SMPS
                    // block.
                    nPos++;
                    Data.CommFault = true;
                }
                else
                    nPos++;
            }

            // Each SMPS takes 5 bytes: status, 2 bytes volt and 2 bytes current. For example, 2
            // SMPS read 11 bytes including D1. The length is not checked first. A short reply
            // throws an index error, caught below as null, and extra trailing bytes are ignored.
            if (!(bSMPS_Count == 0))
            {
                //***********************************************************************************************************************************
                //D2~N - Parsing Status, OnOff, Volt, Current
                //***********************************************************************************************************************************
                Data.setSMPS(bSMPS_Count);
                while (bIndex < bSMPS_Count)
                {
                    if ((Reply[nPos] & (0x01 << 0)) != 0)
                        Data.SMPS[bIndex].OnOff = true;
                    //Bits other than 0, 4 and 5 are unused
                    if (((Reply[nPos] & ~0x31) != 0x00)) {
                        Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D" + (nPos + 1) + " : SMPS[" + bIndex + "] Status : Unused Bit Set !!! " + String.format("0x%02X", Reply[nPos]));
                        return null;
                    }
                    //Volt Fault Bit Check
                    if ((Reply[nPos] & (0x01 << 4)) != 0)
                        Data.SMPS[bIndex].Volt_Fault = true;
                    //Over Current  Fault Bit Check
                    if ((Reply[nPos] & (0x01 << 5)) != 0)
                        Data.SMPS[bIndex].Overload_Fault = true;
                    nPos++;

                    //Volt
                    if (CheckNoInfoValue(Reply[nPos], Reply[nPos + 1]))
                        Data.SMPS[bIndex].Volt = NO_INFO_VALUE;
                    else
                    {
                        // Only reached when the bytes are not the no-info pattern. A converted
                        // value outside 0 to 250 inclusive rejects the whole reply.
                        dbCheckRange = Converter2ByteToDoubleP2(Reply[nPos], Reply[nPos + 1]);
                        if (!((dbCheckRange < 0.0) || dbCheckRange > 250.0))
                            Data.SMPS[bIndex].Volt = dbCheckRange;
                        else {
                            Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D" + (nPos + 2) + " : SMPS[" + bIndex + "] Volt : Out Of Range !!! (Volt:" + dbCheckRange + ")");
                            return null;
                        }
                    }
                    // Volt and current each take two bytes, whether or not they hold the no-info
                    // pattern.
                    nPos += 2;

                    //Current
                    if (CheckNoInfoValue(Reply[nPos], Reply[nPos + 1]))
                        Data.SMPS[bIndex].Current = NO_INFO_VALUE;
                    else
                    {
                        // Current uses the same no-info pattern and the same 0 to 250 bound as the
                        // voltage.
                        dbCheckRange = Converter2ByteToDoubleP2(Reply[nPos], Reply[nPos + 1]);
                        if (!((dbCheckRange < 0.0) || dbCheckRange > 250.0))
                            Data.SMPS[bIndex].Current = dbCheckRange;
                        else
                        {
                            Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D" + (nPos + 2) + " : SMPS[" + bIndex + "] Current : Out Of Range !!! (Current:" + dbCheckRange + ")");
                            return null;
                        }
                    }
                    nPos += 2;

                    bIndex++;
                }
            }

            return Data;
        }
        //If error occurs, processed here.
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }
        catch (Exception e)
        {
            Log.e("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "]" + " - " + "[Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }

        return null;
    }

    //UpdateVariables
    //***********************************************************************************************************************************
    //UpdateVariables - Current State Equal Old State Compare (Parm<NewInfo>) Function
    //***********************************************************************************************************************************
    private boolean UpdateVariables(Sdb_DataClasses.EnergyControllerClass.InfoClass ScanInfo)
    {
        // Returns true when the stored info was replaced or the driver was reset. The first block
        // lets only an already installed EnergyController through.
        boolean bUpdate = false;

        //SubDevice Version Check And Update Process
        if (ScanInfo == null)
            return bUpdate;
        //Install Check
        Sdb_DataClasses.EnergyControllerClass.InfoClass OldInfo = mDriver.Device.EnergyController.Info;
        if (!OldInfo.Install)
        {
            if(!ScanInfo.Install)
                return bUpdate;
            else
            {
                //EnergyMeter Count Check
                byte bMeterCount = ScanInfo.EnergyMeterCount;
                // EnergyMeterCount is a signed byte, so 0 and any value from 0x80 up are refused
                // on first install.
                if(bMeterCount <= 0x00)
                {
                    Log.w("Sdb_Driver", "[" + "UpdateVariables" + "."
                            + "EnergyController.Info" + "] First Update - EnergyMeterCount Error !!! (EnergyMeterCount:" + bMeterCount + ")");
                    return bUpdate;
                }
                //Device Info Update Process
                mDriver.Device.EnergyController.Info = ScanInfo;
                mDriver.Device.SetBadRoom_EnergyMeter(bMeterCount);
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "EnergyController.Info" + "]" + " First Update !!!");
                Log.i("Sdb_Driver", ScanInfo.ToString());
                // First install returns true without calling StatusChanged, unlike a later version
                // change.
                return true;
            }
        }
        // Once installed, the scanned Install flag is not looked at. Only Version and
        // EnergyMeterCount decide the result.
        if (!ScanInfo.Version.Equals(OldInfo.Version))
        {
            bUpdate = true;
            Log.w("Sdb_Driver", "-----------------------------------------------------");
            Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                    + "EnergyController.Info" + "]" + " Version Changed !!!");
            Log.i("Sdb_Driver", "[" + "OldInfo" + "." + "Version" + "]");
            Log.i("Sdb_Driver", OldInfo.Version.ToString());
            Log.i("Sdb_Driver", "[" + "NewInfo" + "." + "Version" + "]");
            Log.i("Sdb_Driver", ScanInfo.Version.ToString());
            Log.w("Sdb_Driver", "-----------------------------------------------------");
        }
        //Check EM Count
        if(ScanInfo.EnergyMeterCount != OldInfo.EnergyMeterCount)
        {
            Log.w("Sdb_Driver","*****************************************************");
            Log.w("Sdb_Driver","[" + "UpdateVariables" + "."
                    + "EnergyController.Info" + "]"
                    + " Warning !!!!  EnergyMeter Count Change... (OLD:" + OldInfo.EnergyMeterCount + " / NOW:" + ScanInfo.EnergyMeterCount + ")");
            Log.w("Sdb_Driver","*****************************************************");
            // A meter count change resets the driver and returns true without storing ScanInfo or
            // raising StatusChanged, even when the version also changed.
            DriverResetBitCheck();
            DriverReset();
            return true;
        }
        //Device Info Update Process
        if(bUpdate)
        {
            // The scanned object itself is stored, so later changes made through ScanInfo show in
            // the device state.
            mDriver.Device.EnergyController.Info = ScanInfo;
            StatusChanged(DEVICE_INDEX.ENERGY_CONT);
            Log.i("Sdb_Driver", ScanInfo.ToString());
        }
        return bUpdate;
    }

    //***********************************************************************************************************************************
    //UpdateVariables - Current State Equal Old State Compare (Parm<NewInfo>) Function
    //***********************************************************************************************************************************
    private boolean UpdateVariables(Sdb_DataClasses.IntPowerControllerClass.InfoClass ScanInfo)
    {
        boolean bUpdate = false;

        //SubDevice Version Check And Update Process
        if (ScanInfo == null)
            return bUpdate;
        //Install Check
        Sdb_DataClasses.IntPowerControllerClass.InfoClass OldInfo = mDriver.Device.IntPowerController.Info;
        // Until the first scan that reports Install, nothing is stored and false is returned.
        if (!OldInfo.Install)
        {
            if(!ScanInfo.Install)
                return bUpdate;
            else
            {
                //Device Info Update Process
                mDriver.Device.IntPowerController.Info = ScanInfo;
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "IntPowerController.Info" + "]" + " First Update !!!");
                Log.i("Sdb_Driver", ScanInfo.ToString());
                return true;
            }
        }
        else
        {
            if (!ScanInfo.Version.Equals(OldInfo.Version))
            {
                bUpdate = true;
                Log.w("Sdb_Driver", "-----------------------------------------------------");
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "IntPowerController.Info" + "]" + " Version Changed !!!");
                Log.i("Sdb_Driver", "[" + "OldInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", OldInfo.Version.ToString());
                Log.i("Sdb_Driver", "[" + "NewInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", ScanInfo.Version.ToString());
                Log.w("Sdb_Driver", "-----------------------------------------------------");
            }
            //Check CircuitCount Change
            if(ScanInfo.CircuitCount != OldInfo.CircuitCount)
            {
                // A circuit count change only replaces the info here.
                // IntPowerController_ReplyParsing checks each reply's count and length against
                // this stored count, so it sets the layout expected from then on.
                bUpdate = true;
                Log.w("Sdb_Driver","*****************************************************");
                Log.w("Sdb_Driver","[" + "UpdateVariables" + "."
                        + "IntPowerController.Info" + "]"
                        + " Warning !!!!  Circuit Count Change... (OLD:" + OldInfo.CircuitCount + " / NOW:" + ScanInfo.CircuitCount + ")");
                Log.w("Sdb_Driver","*****************************************************");
            }
        }
        //Device Info Update Process
        if(bUpdate)
        {
            mDriver.Device.IntPowerController.Info = ScanInfo;
            StatusChanged(DEVICE_INDEX.INTPOWER_CONT);
            Log.i("Sdb_Driver", ScanInfo.ToString());
        }

        return bUpdate;
    }

    //***********************************************************************************************************************************
    //UpdateVariables - Current State Equal Old State Compare (Parm<NewInfo>) Function
    //***********************************************************************************************************************************
    private boolean UpdateVariables(Sdb_DataClasses.DcApuClass.InfoClass ScanInfo)
    {
        boolean bUpdate = false;

        //SubDevice Version Check And Update Process
        if (ScanInfo == null)
            return bUpdate;
        //Install Check
        Sdb_DataClasses.DcApuClass.InfoClass OldInfo = mDriver.Device.DcApu.Info;
        // A first install stores the scan and returns true before the Version and SMPSCnt
        // comparisons below run.
        if (!OldInfo.Install)
        {
            if(!ScanInfo.Install)
                return bUpdate;
            else
            {
                //Device Info Update Process
                mDriver.Device.DcApu.Info = ScanInfo;
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "DcApu.Info" + "]" + " First Update !!!");
                Log.i("Sdb_Driver", ScanInfo.ToString());
                return true;
            }
        }
        else
        {
            if (!ScanInfo.Version.Equals(OldInfo.Version))
            {
                bUpdate = true;
                Log.w("Sdb_Driver", "-----------------------------------------------------");
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "DcApu.Info" + "]" + " Version Changed !!!");
                Log.i("Sdb_Driver", "[" + "OldInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", OldInfo.Version.ToString());
                Log.i("Sdb_Driver", "[" + "NewInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", ScanInfo.Version.ToString());
                Log.w("Sdb_Driver", "-----------------------------------------------------");
            }
            //Check SMPS Count Change
            if(ScanInfo.SMPSCnt != OldInfo.SMPSCnt)
            {
                // The stored SMPSCnt is what DcApu_ReplyParsing checks each reply's count against,
                // so replacing it here changes the layout expected from then on.
                bUpdate = true;
                Log.w("Sdb_Driver","*****************************************************");
                Log.w("Sdb_Driver","[" + "UpdateVariables" + "."
                        + "DcApu.Info" + "]"
                        + " Warning !!!!  SMPS Count Change... (OLD:" + OldInfo.SMPSCnt + " / NOW:" + ScanInfo.SMPSCnt + ")");
                Log.w("Sdb_Driver","*****************************************************");
            }
        }
        //Device Info Update Process
        if(bUpdate)
        {
            mDriver.Device.DcApu.Info = ScanInfo;
            StatusChanged(DEVICE_INDEX.DC_APU);
            Log.i("Sdb_Driver", ScanInfo.ToString());
        }

        return bUpdate;
    }
	

	//EnergyMeter Section
	private boolean UpdateVariables(byte emIndex, Sdb_DataClasses.EnergyMeterClass.InfoClass Info)
	{
		if(Info == null) return false;
		boolean bUpdated = false;
		if(!mDriver.Device.CheckEmIndex(emIndex))
		{
			Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
		}
		else
		{
			try
			{
                Sdb_DataClasses.EnergyMeterClass.InfoClass infoOld = null;
                // Index 14 reads the LivingRoom meter, not the BadRoom array. So these methods
                // never touch BadRoom_EnergyMeter[14].
                if(emIndex == EM_INDEX_LIVING) {
                    infoOld = mDriver.Device.LivingRoom_EnergyMeter.Info;
                }else {
                    infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Info;
                }

                // On the first installed report, only the device fields are set. No StatusChanged
                // fires and the Share statics are not refreshed. A report with Install false
                // leaves bUpdated false and stores nothing.
                if(!infoOld.Install)	//First
				{
					if(!Info.Install)	//Not Installed
					{
						bUpdated = false;
					}
					else
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Info = Info;
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setLedLightExp(Info.LightCount);
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(Info.ConcentCount);
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Info = Info;
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setLedLightExp(Info.LightCount);
                            // LedSensorLight is created only when SensorLightCount is above zero.
                            // A later count of zero leaves any existing object in place.
                            if(Info.SensorLightCount > 0){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight
                                        = new Sdb_DataClasses.EnergyMeterClass.LedSensorLightClass();
                            }
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setConcent(Info.ConcentCount);
                        }
						bUpdated = true;
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Info]" + " First Update !!!");
						Log.i("Sdb_Driver", Info.ToString(emIndex));
					}
				}
				else	//Second or later
				{
					//Version 변경 체크
					if(!Info.Version.Equals(infoOld.Version))
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "-----------------------------------------------------");
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Info]" + " Version Changed !!!");
						Log.i("Sdb_Driver", "[OldInfo.Version]");
						Log.i("Sdb_Driver", infoOld.Version.ToString());
						Log.i("Sdb_Driver", "[NewInfo.Version]");
						Log.i("Sdb_Driver", Info.Version.ToString());
						Log.w("Sdb_Driver", "-----------------------------------------------------");
					}
					
					if(Info.LightCount != infoOld.LightCount)   //램프 개수가 달라졌을 경우
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "*****************************************************");
						Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Info]Warning !!!!  EM(" + emIndex + ") - LedLight Count Change..."
							+ " (OLD:" + infoOld.LightCount + " / NOW:" + Info.LightCount + ")");
						Log.w("Sdb_Driver", "*****************************************************");
					}
					
					if(Info.ConcentCount != infoOld.ConcentCount) //Concent 개수가 달라졌을 경우
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "*****************************************************");
						Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Info]Warning !!!!  EM(" + emIndex + ") - Concent Count Change..."
								+ " (OLD:" + infoOld.ConcentCount + " / NOW:" + Info.ConcentCount + ")");
						Log.w("Sdb_Driver", "*****************************************************");
					}
					
					//변동 내용이 존재시에 변수 설정/LOG 표시 후 Event 전송
					if(bUpdated)
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Info = Info;
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setLedLightExp(Info.LightCount);
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(Info.ConcentCount);
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Info = Info;
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setLedLightExp(Info.LightCount);
                            if(Info.SensorLightCount > 0){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight
                                        = new Sdb_DataClasses.EnergyMeterClass.LedSensorLightClass();
                            }
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setConcent(Info.ConcentCount);
                        }

                        // These are reference assignments, so the statics share the device's
                        // objects rather than holding snapshots.
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                        ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;
						StatusChanged(emIndex);						
						Log.i("Sdb_Driver", Info.ToString(emIndex));
					}
				}
			}
			catch(RuntimeException e)
			{
				bUpdated = false;
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
			catch(Exception e)
			{
				bUpdated = false;
				Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.Info]" + " - [Exception Error] ");
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
		}
		return bUpdated;		
	}

	/**
	 * ledIndex is not range-checked. An index outside the array ends in the RuntimeException catch
	 * and returns false.
	 */
	private boolean UpdateVariables(byte emIndex, byte ledIndex, Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass Info)
	{
		if(Info == null) return false;
		boolean bUpdated = false;
		if(!mDriver.Device.CheckEmIndex(emIndex))
		{
			Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.LedLightExp.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
		}
		else
		{
			try
			{
                Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass infoOld = null;
                if(emIndex == EM_INDEX_LIVING) {
                    infoOld = mDriver.Device.LivingRoom_EnergyMeter.Data.LedLightExp[ledIndex].Info;
                }else {
                    // On non-living meters, ledIndex 4 (EM_SENSOR_LIGHT_ID 5 minus 1) means the
                    // sensor light, not LedLightExp[4]. The living meter has no such exception.
                    if(ledIndex == (EM_SENSOR_LIGHT_ID - 1)){
                        infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight.Info;
                    }else {
                        infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedLightExp[ledIndex].Info;
                    }
                }

                if(!infoOld.Install)	//First
				{
					if(!Info.Install)	//Not Installed
					{
						bUpdated = false;
					}
					else
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.LedLightExp[ledIndex].Info = Info;
                        }else {
                            if(ledIndex == (EM_SENSOR_LIGHT_ID - 1)){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight.Info = Info;
                            }else {
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedLightExp[ledIndex].Info = Info;
                            }
                        }
						bUpdated = true;
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " First Update !!!");
						Log.i("Sdb_Driver", Info.ToString(emIndex, ledIndex));
					}
				}
				else	//Second or later
				{
					//Version 변경 체크
					if(!Info.Version.Equals(infoOld.Version))
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "-----------------------------------------------------");
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " Version Changed !!!");
						Log.i("Sdb_Driver", "[OldInfo.Version]");
						Log.i("Sdb_Driver", infoOld.Version.ToString());
						Log.i("Sdb_Driver", "[NewInfo.Version]");
						Log.i("Sdb_Driver", Info.Version.ToString());
						Log.w("Sdb_Driver", "-----------------------------------------------------");
					}
					else if(Info.Support.OnOff != infoOld.Support.OnOff    
							|| Info.Support.Dimming != infoOld.Support.Dimming 
							|| Info.Support.Color != infoOld.Support.Color 
							|| Info.Support.VoltCheck != infoOld.Support.VoltCheck 
							|| Info.Support.Sensor != infoOld.Support.Sensor 
							|| Info.Support.SensorSensitAdjust != infoOld.Support.SensorSensitAdjust 
							|| Info.Support.BoardTemp != infoOld.Support.BoardTemp
							|| Info.Support.FullControl_12ea != infoOld.Support.FullControl_12ea
							|| Info.Support.SensorDetectionCount != infoOld.Support.SensorDetectionCount)
					{
						bUpdated = true;
					}
					else if(Info.Code.Usage != infoOld.Code.Usage
							|| Info.Code.Controller != infoOld.Code.Controller
							|| Info.Code.Volume != infoOld.Code.Volume
							|| Info.Code.LightVendor != infoOld.Code.LightVendor)
					{
						bUpdated = true;
					}
					
					//변동 내용이 존재시에 변수 설정/LOG 표시 후 Event 전송
					if(bUpdated)
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.LedLightExp[ledIndex].Info = Info;
                        }else {
                            if(ledIndex == (EM_SENSOR_LIGHT_ID - 1)){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight.Info = Info;
                            }else {
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedLightExp[ledIndex].Info = Info;
                            }
                        }
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                        ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;
						StatusChanged(emIndex);
						Log.i("Sdb_Driver", Info.ToString(emIndex, ledIndex));
					}
				}
			}
			catch(RuntimeException e)
			{
				bUpdated = false;
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
			catch(Exception e)
			{
				bUpdated = false;
				Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " - [Exception Error] ");
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
		}
		return bUpdated;
	}

	/**
	 * concentIndex is not range-checked. A bad index is caught below and returns false.
	 */
	private boolean UpdateVariables(byte emIndex, byte concentIndex, Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Info)
	{
		if(Info == null) return false;
		boolean bUpdated = false;
		if(!mDriver.Device.CheckEmIndex(emIndex))
		{
			Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Concent.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
		}
		else
		{
			try
			{
                Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass infoOld = null;
                if(emIndex == EM_INDEX_LIVING) {
                    infoOld = mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[concentIndex].Info;
                }else {
                    infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.Concent[concentIndex].Info;
                }

                if(!infoOld.Install)	//First
				{
					if(!Info.Install)	//Not Installed
					{
						bUpdated = false;
					}
					else
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[concentIndex].Info = Info;
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.Concent[concentIndex].Info = Info;
                        }
						bUpdated = true;
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " First Update !!!");
						Log.i("Sdb_Driver", Info.ToString(emIndex, concentIndex));
					}
				}
				else	//Second or later
				{
					//Version 변경 체크
					if(!Info.Version.Equals(infoOld.Version))
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "-----------------------------------------------------");
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " Version Changed !!!");
						Log.i("Sdb_Driver", "[OldInfo.Version]");
						Log.i("Sdb_Driver", infoOld.Version.ToString());
						Log.i("Sdb_Driver", "[NewInfo.Version]");
						Log.i("Sdb_Driver", Info.Version.ToString());
						Log.w("Sdb_Driver", "-----------------------------------------------------");
					}
					
					//변동 내용이 존재시에 변수 설정/LOG 표시 후 Event 전송
					if(bUpdated)
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[concentIndex].Info = Info;
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.Concent[concentIndex].Info = Info;
                        }
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                        ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;
						StatusChanged(emIndex);
						Log.i("Sdb_Driver", Info.ToString(emIndex, concentIndex));
					}
				}
			}
			catch(RuntimeException e)
			{
				bUpdated = false;
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
			catch(Exception e)
			{
				bUpdated = false;
				Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " - [Exception Error] ");
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
		}
		return bUpdated;
	}

	
	//Energy Controller
	private boolean UpdateVariables(Sdb_DataClasses.EnergyControllerClass.DataClass Data)
	{
		if(Data == null) return false;
		boolean bUpdated = false;
        Sdb_DataClasses.EnergyControllerClass.DataClass dataOld = mDriver.Device.EnergyController.Data;
		// A null Data means nothing has been received yet. The first packet is stored whole and
		// the lights are set from its batch-off state. No notify broadcast is sent.
		if(dataOld == null)   //첫 수신
		{
			bUpdated = true;
			mDriver.Device.EnergyController.Data = Data;
			DeviceLog("[UpdateVariables.EnergyController.Data]" + " First Update !!!");
			StatusChanged(DEVICE_INDEX.ENERGY_CONT);
			DeviceLog(Data.ToString());
			
			// SET means batch-off is active, so all lights go off. CLR turns them all back on.
			if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.SET)
			{
				SetAllLightStatus(false);
			}
			else if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.CLR)
			{
				SetAllLightStatus(true);
			}
		}
		else
		{
			// nKind stays 0 unless the batch-off status changed to SET (1051) or CLR (1050).
			int nKind = 0;
			if(Data.BatchOffStatus != dataOld.BatchOffStatus)
			{
				bUpdated = true;
				// The batch-off release timer restarts on every change of status, whichever
				// direction it goes.
				mDriver.Alarm.BatchOff_ReleaseCheck.ResetReleaseTimeTick();
				if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.SET)	//일괄 소등 설정
				{					
					SetAllLightStatus(false);
					nKind = 1051;	//NOTIFY_ALL_LIGHT_OFF
					Log.i("Sdb_Driver", "[UpdateVariables.EnergyController.Data]");
					Log.i("Sdb_Driver", "======================================");
					Log.i("Sdb_Driver", "SendNotifyKindBR(NOTIFY_ALL_LIGHT_OFF)");
					Log.i("Sdb_Driver", "======================================");
				}
				else if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.CLR)	//일괄 소등 해제
				{
					// The clear time is recorded only when batch-off is released, not when it is
					// set.
					mDriver.Device.BatchOff_Clear_Time = System.currentTimeMillis();
					SetAllLightStatus(true);
					
					nKind = 1050;	//NOTIFY_ALL_LIGHT_ON
					Log.i("Sdb_Driver", "[UpdateVariables.EnergyController.Data]");
					Log.i("Sdb_Driver", "======================================");
					Log.i("Sdb_Driver", "SendNotifyKindBR(NOTIFY_ALL_LIGHT_ON)");
					Log.i("Sdb_Driver", "======================================");
				}
				// If the new status is neither SET nor CLR, nKind stays 0 and 0 is still
				// broadcast.
				super.SendNotifyKindBR(nKind);
			}
			if(Data.OutingStatus != dataOld.OutingStatus)
			{
				//외출 모드 설정(DB값과 비교)
				int nDB_Status = DB_GetAlarmStatus();
				byte nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.NO_INFO;
				switch(nDB_Status)
				{
				case 0:		//해제
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
					break;
				case 5:   //해제
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
					break;
				case 6:   //설정
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
					break;
				case 3:		//설정
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
					break;
				default:
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
					break;
				}
				// When the device disagrees with the stored status, polling is asked to resync
				// outing. The device value is still stored below.
				if(Data.OutingStatus != nStatus)
				{
					//디바이스에 외출모드 동기화 실행
					mDriver.Polling.Set_OutingSync(true);
					Log.i("Sdb_Driver", "[UpdateVariables.EnergyController.Data] " + "OutingStatus Different Check (DB:" + nDB_Status
							+ ", Device:" + Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.ToString(Data.OutingStatus));
				}
				// Any change of the outing flag counts as an update, whether or not it matches the
				// stored status.
				bUpdated = true;
			}
			if(Data.LightLimitControl != dataOld.LightLimitControl)
			{
				bUpdated = true;
			}
			if(Data.LighLimitLevel != dataOld.LighLimitLevel)
			{
				bUpdated = true;
			}
			if(Data.SmartPhoneLightControl != dataOld.SmartPhoneLightControl)
			{
				bUpdated = true;
			}
			
			// Data is replaced only when one of the five compared fields changed. A change in any
			// other field is not stored.
			if(bUpdated)
			{
				mDriver.Device.EnergyController.Data = Data;
				StatusChanged(DEVICE_INDEX.ENERGY_CONT);
				DeviceLog(Data.ToString());				
			}
		}
		
		return bUpdated;		
	}

    private boolean UpdateVariables(Sdb_DataClasses.IntPowerControllerClass.DataClass rData) {
        if (rData == null) {
            return false;
        }

        boolean Update = false;
        // The first data is stored without checking the circuit count, and it always reports a
        // status change.
        if (mDriver.Device.IntPowerController.Data == null) {
            mDriver.Device.IntPowerController.Data = rData;
            DeviceLog("[" + "UpdateVariables.IntPowerController.Data" + "]" + " First Update !!!");

            StatusChanged(DEVICE_INDEX.INTPOWER_CONT);
            DeviceLog(rData.ToString());
            return true;

        } else {
            if (rData.CommFault != mDriver.Device.IntPowerController.Data.CommFault) {
                Update = true;
            }
            if (rData.AcApu != mDriver.Device.IntPowerController.Data.AcApu) {
                Update = true;
            }

            // Changes are accepted only when the circuit count matches both the stored data and
            // Info.CircuitCount. Otherwise the driver is reset and true is returned, and rData is
            // not stored.
            if (rData.Circuit.length == mDriver.Device.IntPowerController.Data.Circuit.length
                    && rData.Circuit.length == mDriver.Device.IntPowerController.Info.CircuitCount) {
                for (int i = 0; i < rData.Circuit.length; i++) {
                    if (rData.Circuit[i].Status != mDriver.Device.IntPowerController.Data.Circuit[i].Status) {
                        Update = true;
                        break;
                    }
                    if (rData.Circuit[i].NowPw != mDriver.Device.IntPowerController.Data.Circuit[i].NowPw) {
                        Update = true;
                        break;
                    }
                    if (rData.Circuit[i].AccPw != mDriver.Device.IntPowerController.Data.Circuit[i].AccPw) {
                        Update = true;
                        break;
                    }
                }

                if (Update) {

                    // The stored reference is replaced wholesale only when something differs.
                    // Otherwise the previous object is kept.
                    mDriver.Device.IntPowerController.Data = rData;
                    StatusChanged(DEVICE_INDEX.INTPOWER_CONT);
                    DeviceLog(rData.ToString());
                }
                return Update;

            } else {

                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.IntPowerController.Data" + "]" + " Warning !!!!  IntPowerController - Circuit Count Change... (OLD:" + mDriver.Device.IntPowerController.Data.Circuit.length + " / NOW:" + rData.Circuit.length + ")");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.IntPowerController.Data" + "]" + " Warning !!!!  IntPowerController - Circuit Count Change... (Info:" + (int) mDriver.Device.IntPowerController.Info.CircuitCount + " / NOW:" + rData.Circuit.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();
                DriverReset();
                return true;
            }
        }
    }

    private boolean UpdateVariables(Sdb_DataClasses.DcApuClass.DataClass rData) {
        if (rData == null) {
            return false;
        }

        boolean Update = false;
        if (mDriver.Device.DcApu.Data == null) {
            // On the first sample, alarms are evaluated before the data is stored.
            UpdateAlarm(rData);

            mDriver.Device.DcApu.Data = rData;
            DeviceLog("[" + "UpdateVariables.DcApu.Data" + "]" + " First Update !!!");

            StatusChanged(DEVICE_INDEX.DC_APU);
            DeviceLog(rData.ToString());
            return true;

        } else {
            if (rData.CommFault != mDriver.Device.DcApu.Data.CommFault) {
                Update = true;
            }
            if (rData.SMPS_Shared != mDriver.Device.DcApu.Data.SMPS_Shared) {
                Update = true;
            }
            if (rData.BatchOffStatus != mDriver.Device.DcApu.Data.BatchOffStatus) {
                Update = true;
            }
            // The SMPS count must match both the stored data and Info.SMPSCnt. A mismatch resets
            // the driver without running the force-off or alarm logic.
            if (rData.SMPS.length == mDriver.Device.DcApu.Data.SMPS.length
                    && rData.SMPS.length == mDriver.Device.DcApu.Info.SMPSCnt) {

                for (int i = 0; i < rData.SMPS.length; i++) {
                    if (rData.SMPS[i].OnOff != mDriver.Device.DcApu.Data.SMPS[i].OnOff) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Volt_Fault != mDriver.Device.DcApu.Data.SMPS[i].Volt_Fault) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Overload_Fault != mDriver.Device.DcApu.Data.SMPS[i].Overload_Fault) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Volt != mDriver.Device.DcApu.Data.SMPS[i].Volt) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Current != mDriver.Device.DcApu.Data.SMPS[i].Current) {
                        Update = true;
                        break;
                    }
                }
                
                // Force-off is armed only while batch-off is not SET and more than 5 s have passed
                // since BatchOff_Clear_Time. It then trips when every SMPS is off and none reports
                // a volt or overload fault. This reads EnergyController.Data, so that data must
                // already be present.
                if (mDriver.Device.DcApu_ForceOff == false) {
                    if (mDriver.Device.EnergyController.Data.BatchOffStatus != Sdb_DataClasses.BATCHOFF_STATUS.SET
                            && Math.abs(System.currentTimeMillis() - mDriver.Device.BatchOff_Clear_Time) > 5*1000) {
                        boolean bOnedayOn = false;
                        boolean bOnedayFault = false;
                        boolean bOnedayOver = false;

                        for (int i = 0; i < rData.SMPS.length; i++) {
                            if (rData.SMPS[i].OnOff == true)            bOnedayOn = true;
                            if (rData.SMPS[i].Volt_Fault == true)       bOnedayFault = true;
                            if (rData.SMPS[i].Overload_Fault == true)   bOnedayOver = true;
                        }
                        if (bOnedayOn == false && bOnedayFault == false && bOnedayOver == false) {
                            mDriver.Device.DcApu_ForceOff = true;
                            mDriver.Device.DcApu_ForceOff_ReleaseTimeTick = 0;

                            Log.i("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + " DcApu_ForceOff - [ENABLE]");
                        }
                    }
                } else {
                    // DcApu ForceOff 해제 - 킬때까지 유지 일정 시간 이후 다시 모니터링
                    boolean bOnedayOn = false;
                    for (int i = 0; i < rData.SMPS.length; i++) {
                        if (rData.SMPS[i].OnOff == true)            bOnedayOn = true;
                    }
                    
                    if (bOnedayOn) {
                        // A release tick of 0 means no release is pending. Force-off clears only
                        // after some SMPS has stayed on for more than 5 s, and any all-off sample
                        // restarts the wait.
                        if (mDriver.Device.DcApu_ForceOff_ReleaseTimeTick == 0) {
                            mDriver.Device.DcApu_ForceOff_ReleaseTimeTick = System.currentTimeMillis();
                        } else if (Math.abs(System.currentTimeMillis() - mDriver.Device.DcApu_ForceOff_ReleaseTimeTick) > 5*1000) {
                            mDriver.Device.DcApu_ForceOff = false;

                            Log.i("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + " DcApu_ForceOff - [DISABLE]");
                        }
                    } else {
                        mDriver.Device.DcApu_ForceOff_ReleaseTimeTick = 0;
                    }
                }

                // Alarms are evaluated on every poll, even when nothing changed, so the overload
                // timer keeps advancing. This runs after the force-off logic, so the alarm sees
                // this poll's DcApu_ForceOff.
                UpdateAlarm(rData);

                if (Update) {
                    mDriver.Device.DcApu.Data = rData;
                    StatusChanged(DEVICE_INDEX.DC_APU);
                    DeviceLog(rData.ToString());
                }
                return Update;

            } else {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + "Warning !!!!  DC-APU - SMPS Count Change... (OLD:" + mDriver.Device.DcApu.Data.SMPS.length + " / NOW:" + rData.SMPS.length + ")");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + "Warning !!!!  DC-APU - SMPS Count Change... (Info:" + (int) mDriver.Device.DcApu.Info.SMPSCnt + " / NOW:" + rData.SMPS.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();
                DriverReset();
                return true;
            }
        }
    }

    private boolean UpdateAlarm(Sdb_DataClasses.DcApuClass.DataClass rData) {
        if (rData == null) {
            return false;
        }

        if (rData.SMPS == null) {
            return false;
        }

        // While communication is faulted, alarm states are left exactly as they were.
        if (rData.CommFault) {
            return false;
        }

        try {
            // The alarm state is sized per SMPS. If the count differs, the driver is reset instead
            // of indexing past its arrays, and true is returned.
            if (mDriver.Alarm.DcApu.SMPS_Count != rData.SMPS.length) {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[" + "UpdateAlarm.DcApu" + "]" + "Warning !!!!  SMPS_Count Change !!! (Alarm SMPS_Count:" + (int) mDriver.Alarm.DcApu.SMPS_Count + ",  NewData SMPS_Count:" + rData.SMPS.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();
                DriverReset();

                return true;
            }

            // The force-off alarm is sent once when force-off begins. It is cleared silently when
            // force-off ends.
            if (mDriver.Alarm.DcApu.DcApu_ForceOff == false) {
                if (mDriver.Device.DcApu_ForceOff) {
                    mDriver.Alarm.DcApu.DcApu_ForceOff = true;

                    // Channel -1 marks a device-wide alarm rather than one tied to a single SMPS.
                    ServerAlarmSend(0, (byte) -1, (byte)0x00, 4, "DC-APU 강제차단");
                }
            } else {
                if (mDriver.Device.DcApu_ForceOff == false) {
                    mDriver.Alarm.DcApu.DcApu_ForceOff = false;
                }
            }


            // The byte index doubles as the channel number passed to ServerAlarmSend, so this only
            // counts correctly up to 127 SMPS.
            for (byte i = 0; i < rData.SMPS.length; i++) {
                if (mDriver.Alarm.DcApu.SMPS[i].Volt) {
                    if (rData.SMPS[i].Volt_Fault == false) {
                        mDriver.Alarm.DcApu.SMPS[i].Volt = false;
                    }
                } else {
                    // The voltage alarm is sent only on the rising edge. Clearing it sends
                    // nothing.
                    if (rData.SMPS[i].Volt_Fault) {
                        mDriver.Alarm.DcApu.SMPS[i].Volt = true;

                        ServerAlarmSend(0, i, (byte)0x00, 0, "전압 범위 이탈 - (전압:" + rData.SMPS[i].Volt + "V)");
                    }
                }


                if (mDriver.Alarm.DcApu.SMPS[i].Overload) {
                    if (rData.SMPS[i].Overload_Fault == false) {
                        mDriver.Alarm.DcApu.SMPS[i].Overload = false;
                        mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick = 0;
                    }
                } else {
                    if (rData.SMPS[i].Overload_Fault) {
                        if (mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick == 0) {
                            mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick = System.currentTimeMillis();
                            mDriver.Alarm.DcApu.SMPS[i].Overload_Current = rData.SMPS[i].Current;
                        } else if (Math.abs(System.currentTimeMillis() - mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick) > 40*1000) {
                            mDriver.Alarm.DcApu.SMPS[i].Overload = true;

                            ServerAlarmSend(0, i, (byte)0x00, 1, "과전류 - (전류:" + mDriver.Alarm.DcApu.SMPS[i].Overload_Current + "A)");
                        }
                    } else {
                        mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick = 0;
                    }
                }

                boolean bValidPower = true;
                // Power is only diagnosed when both volt and current are real readings, not the
                // NO_INFO_VALUE sentinel.
                if (rData.SMPS[i].Volt == NO_INFO_VALUE)   bValidPower = false;
                if (rData.SMPS[i].Current == NO_INFO_VALUE)   bValidPower = false;

                if (bValidPower) {
                    // 과전력 진단 - 전력치가 비정상이면 진단을 내리지 않음(전압, 전류 정상값 유지하고 있어야 함)
                    double dOverPowerCheck = 0;
                    double dValue = 0;

                    // Only index 0 uses the Ch1 limit. Every other SMPS index uses the Ch2 limit.
                    if (i == 0)
                        dOverPowerCheck = mDriver.Alarm.AlarmSettingValue.DcApu_PwCh1;
                    else
                        dOverPowerCheck = mDriver.Alarm.AlarmSettingValue.DcApu_PwCh2;

                    // 채널별 설정값이 없으면 전체 설정값 사용
                    if (dOverPowerCheck == 0)
                        dOverPowerCheck = mDriver.Alarm.AlarmSettingValue.DcApu_PwTotal;

                    // Power is rounded to one decimal before it is compared and reported, e.g.
                    // 12.3 V x 4.56 A = 56.088 -> 56.1 W.
                    dValue = Double.parseDouble(String.format(Locale.US, "%.1f", rData.SMPS[i].Volt * rData.SMPS[i].Current));

                    // Hysteresis on one threshold: the alarm is raised at >= the limit and cleared
                    // below it. It is sent only on the rising transition.
                    if (mDriver.Alarm.DcApu.SMPS[i].OverPower) {
                        // 과전력 해제 진단
                        if (dValue < dOverPowerCheck)
                            mDriver.Alarm.DcApu.SMPS[i].OverPower = false;
                    } else {
                        // 과전력 진단
                        if (dValue >= dOverPowerCheck) {
                            mDriver.Alarm.DcApu.SMPS[i].OverPower = true;
                            ServerAlarmSend(0, i, (byte)0x00, 3,
                                "전력 범위 이탈 - (전력:" + dValue + "W) (" + rData.SMPS[i].Volt + "V x " + rData.SMPS[i].Current + " A)");
                        }
                    }


                }



            }

            return true;

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        } catch (Exception e) {
            Log.e("Sdb_Driver", "[" + "UpdateAlarm.DcApu" + "]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }

    }

    // Checking the values that change according to the data received from the EnergyMeter
    // Send the event value at the desired time based on this change value
    private boolean UpdateVariables(byte EmIndex, Sdb_DataClasses.EnergyMeterClass.DataClass Data)
    {
        // UpdateVariables returns true on a first frame, on any driver reset, or when a change was
        // detected. It returns false for null Data, a rejected EmIndex, or any exception.
        boolean isUpdate = false;
        boolean isFirst = false;

        // Null Data is rejected before the index check, so nothing is logged for it.
        if (Data == null) return false;

        // Any index accepted here other than EM_INDEX_LIVING is used directly to index the BadRoom
        // arrays.
        if (mDriver.Device.CheckEmIndex(EmIndex) == false)
        {
            Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
            return false;
        }
        try
        {
            // Device First
            if (EmIndex == EM_INDEX_LIVING)
            {
                // Like Updating
                if (mDriver.Device.LivingRoom_EnergyMeter_Data_First)
                {
                    // isFirst follows only the Device flag. The ConAcc_Monitor flag is cleared
                    // separately, so either block can run without the other.
                    isFirst = true;

                    mDriver.Device.LivingRoom_EnergyMeter_Data_First = false;
                    // The same Data object is also handed to ConAcc_Monitor below when both first
                    // flags are set together. The stored accumulations copied into the monitor
                    // then overwrite the AccPw values in Data and in the Device copy as well.
                    mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                }

                // EnergyMeter.Data[EmIndex]를 다시 읽어왔다...
                if (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter_Data_First)
                {
                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data = Data;						// First Update Data..
                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter_Data_First = false;

                    // Init ConAcc_Monitor..
                    boolean ConAccData_NULL = true;

                    //** 기존 저장되어있던 정보 가져오기..
                    WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                    List<WallpadConcentAccSaveData.ConcentAccDataClass> ConAccList = SaveData.Get_ConAccDataList();

                    if (ConAccList != null)
                    {
                        // 거실을 찾아주고..
                        for (int i = 0; i < ConAccList.size(); i++)
                        {
                            // Num 1 is the saved record for the living room.
                            if (ConAccList.get(i).Num == 1)
                            {

                                // Concent Count 와 불일치하면.. 이전 기록 모두 초기화 한다..
                                if (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent == null)
                                {
                                    Log.w("Sdb_Driver", "[UpdateVariables] Driver LIV Concent NULL !!!");
                                    // ConAccData_NULL stays true here, but the zero fill below is
                                    // skipped as well because Concent is null.
                                    break;
                                }

                                // On a count mismatch, UnRegisterAll drops the saved records of
                                // every room, not only this one. This room then falls to the zero
                                // fill below.
                                if (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length != ConAccList.get(i).ConcentCount)
                                {
                                    Log.w("Sdb_Driver", "[UpdateVariables] LIV Concent Count MisMatch !!! " + mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length + " <--> " + ConAccList.get(i).ConcentCount);

                                    // 이전 저장 기록이 있으면 UnRegister.....
                                    if (ConAccList.get(i).ConcentCount > 0)
                                    {
                                        Log.w("Sdb_Driver", "[UpdateVariables] LIV PreSave None --> UnRegister ALL !!! ");
                                        SaveData.UnRegisterAll();
                                    }

                                    break;
                                }

                                // 모두 복사...
                                ConAccData_NULL = false;

                                for (int b = 0; b < mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length; b++)
                                {
                                    // CutoffAcc and AlwaysAcc are indexed up to Concent.length.
                                    // That is only guarded by the ConcentCount equality check
                                    // above.
                                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.CutOffConcent.AccPw = ConAccList.get(i).CutoffAcc[b];
                                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.AlwaysConcent.AccPw = ConAccList.get(i).AlwaysAcc[b];

                                    Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : " + ConAccList.get(i).CutoffAcc[b] + " @@@");
                                    Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : " + ConAccList.get(i).AlwaysAcc[b] + " @@@");
                                }

                                break;
                            }
                        }
                    }
                    else Log.w("Sdb_Driver", "[UpdateVariables] LIV ConAccList NULL !!!");

                    // SaveData Close
                    SaveData.closeDB();

                    // Zeroing happens when the list is null, no record matches, or the counts
                    // differ. It never runs when Concent is null.
                    if (ConAccData_NULL && (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent != null))
                    {
                        for (int b = 0; b < mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length; b++)
                        {
                            mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                            mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.AlwaysConcent.AccPw = 0;

                            Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : 0 Added @@@");
                            Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : 0 Added @@@");
                        }
                    }
                }

            }
            else
            {
                // Like Updating
                if (mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex])
                {
                    isFirst = true;

                    mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex] = false;
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = Data;
                }

                // EnergyMeter.Data[EmIndex]를 다시 읽어왔다...
                if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter_Data_First[EmIndex])
                {
                    mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data = Data;						// First Update Data..
                    mDriver.ConAcc_Monitor.BadRoom_EnergyMeter_Data_First[EmIndex] = false;

                    // Init ConAcc_Monitor..
                    boolean ConAccData_NULL = true;

                    //** 기존 저장되어있던 정보 가져오기..
                    WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                    List<WallpadConcentAccSaveData.ConcentAccDataClass> ConAccList = SaveData.Get_ConAccDataList();

                    if (ConAccList != null)
                    {
                        // 해당 방을 찾아주고..
                        for (int i = 0; i < ConAccList.size(); i++)
                        {
                            // Bedroom records are matched by Num equal to EmIndex + 2, so EmIndex
                            // 0 looks for Num 2. The empty statement on a match falls through to
                            // the checks below.
                            if (ConAccList.get(i).Num == EmIndex + 2);
                            else continue;              //찾고자 하는 방이 아니다...

                            // Concent Count 와 불일치하면.. 이전 기록 모두 초기화 한다..
                            if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent == null)
                            {
                                Log.w("Sdb_Driver", "[UpdateVariables] Driver BED Concent NULL !!!");
                                break;
                            }

                            if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length != ConAccList.get(i).ConcentCount)
                            {
                                Log.w("Sdb_Driver", "[UpdateVariables] BED Concent Count MisMatch !!! " + mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length + " <--> " + ConAccList.get(i).ConcentCount);

                                // 이전 저장 기록이 있으면 UnRegister.....
                                if (ConAccList.get(i).ConcentCount > 0)
                                {
                                    Log.w("Sdb_Driver", "[UpdateVariables] BED PreSave None --> UnRegister ALL !!! ");
                                    SaveData.UnRegisterAll();
                                }

                                break;
                            }

                            // 모두 복사...
                            ConAccData_NULL = false;

                            for (int b = 0; b < mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length; b++)
                            {
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.CutOffConcent.AccPw = ConAccList.get(i).CutoffAcc[b];
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.AlwaysConcent.AccPw = ConAccList.get(i).AlwaysAcc[b];

                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : " + ConAccList.get(i).CutoffAcc[b] + " @@@");
                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : " + ConAccList.get(i).AlwaysAcc[b] + " @@@");
                            }

                            break;
                        }
                    }
                    else Log.w("Sdb_Driver", "[UpdateVariables] BED ConAccList NULL !!!");

                    if (ConAccData_NULL)
                    {
                        if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent != null)
                        {
                            for (int b = 0; b < mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length; b++)
                            {
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.AlwaysConcent.AccPw = 0;

                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : 0 Added @@@");
                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : 0 Added @@@");
                            }
                        }
                    }

                    // SaveData Close
                    SaveData.closeDB();
                }

            }

            // First Update !!!
            if (isFirst)
            {
                // The first frame for a meter returns before any comparison. No OldData is needed,
                // and the shared static references are not refreshed on this path.
                isUpdate = true;

                // check Alarm
                UpdateAlarm(EmIndex, Data);

                DeviceLog("[UpdateVariables.EnergyMeter.Data]" + " First Update !!!");
                StatusChanged(EmIndex);

                DeviceLog(Data.ToString(EmIndex, true));

                return true;
            }

            // Old Data Save...
            Sdb_DataClasses.EnergyMeterClass.DataClass OldData = null;

            // OldData is the last Data stored under isUpdate. Frames without changes never replace
            // it.
            if (EmIndex == EM_INDEX_LIVING) OldData = mDriver.Device.LivingRoom_EnergyMeter.Data;
            else OldData =  mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;

            // These lines only log. A null array still reaches .length below, and the resulting
            // exception ends in the handler that returns false.
            if(Data.LedLightExp == null) Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]" + "NewData.LedLightExp is null!!");
            if(OldData.LedLightExp == null) Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]" + "OldData.LedLightExp is null!!");

            // LedLight Exphan Count Check..
            if (Data.LedLightExp.length != OldData.LedLightExp.length)
            {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - LedLight Count Change... (OLD:" + OldData.LedLightExp.length + " / NOW:" + Data.LedLightExp.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();

                // 전체 재시작...
                DriverReset();

                return true;
            }

            // Concent 갯수가 변경되었을때..
            // Concent Count Check - Ised Knock-Off Concent Exphan....
            if (((Data.Concent == null) && (OldData.Concent != null))
                    || ((Data.Concent != null) && (OldData.Concent == null)))
            {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #1... (OLD:"
                        + ((OldData.Concent == null) ? ("null") : ("not null"))
                        + " / NOW:" + ((Data.Concent != null) ? ("not null") : ("null")) + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();

                // 전체 재시작...
                DriverReset();

                return true;
            }

            // Concent Count Check - Ised Knock-Off Concent Exphan....2222...
            if ((Data.Concent != null) && (OldData.Concent != null))
            {
                // A changed outlet count invalidates every stored accumulation, so the whole DB is
                // cleared before the driver restart.
                if (Data.Concent.length != OldData.Concent.length)
                {
                    Log.w("Sdb_Driver", "*****************************************************");
                    Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #2... (OLD:"
                            + OldData.Concent.length
                            + " / NOW:" + Data.Concent.length + ")");
                    Log.w("Sdb_Driver", "*****************************************************");

                    // UnRegister All
                    WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                    // A result of 0 is only logged. The reset and the return value are the same
                    // either way.
                    if (SaveData.UnRegisterAll() == 0)
                    {
                        Log.w("Sdb_Driver", "*****************************************************");
                        Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #2-2 ConAccDB INIT !!!");
                        Log.w("Sdb_Driver", "*****************************************************");
                    }
                    SaveData.closeDB();

                    DriverResetBitCheck();

                    // 전체 재시작...
                    DriverReset();

                    return true;
                }
            }

            // Check EnergyMeter Data
            if ((Data.CommFault != OldData.CommFault)
                    || (Data.AlmostSenFault != OldData.AlmostSenFault)
                    || (Data.WifiModuleFault != OldData.WifiModuleFault)
                    || (Data.TempSenFault != OldData.TempSenFault)
                    || (Data.LightBD_Temp != OldData.LightBD_Temp)
                    || (Data.LightBD_Volt != OldData.LightBD_Volt)
                    || (Data.LightElecNow != OldData.LightElecNow)
                    || (Data.LightElecAcc != OldData.LightElecAcc))
            {
                isUpdate = true;

            }

            if(isUpdate)
            {
                // Log Send..
                DeviceLog(Data.ToString(EmIndex, false));
            }

            // Check LedLight
            for (byte b = 0; b < Data.LedLightExp.length; b++)
            {
                boolean isLedLightUpdate = false;
                if (Data.LedLightExp[b].Data.CommFault != OldData.LedLightExp[b].Data.CommFault)
                {
                    isUpdate = true;
                    isLedLightUpdate = true;
                }

                if (Data.LedLightExp[b].Data.OnOff != OldData.LedLightExp[b].Data.OnOff)
                {
                    // Only an on/off change restarts that light's release timer. Dimming, colour
                    // or fault changes leave it running.
                    if (EmIndex == EM_INDEX_LIVING) mDriver.Alarm.LivingRoom_EnergyMeter.Light_ReleaseCheck[b].ResetReleaseTimeTick();
                    else mDriver.Alarm.BadRoom_EnergyMeter[EmIndex].Light_ReleaseCheck[b].ResetReleaseTimeTick();

                    isUpdate = true;
                    isLedLightUpdate = true;
                }
                if (Data.LedLightExp[b].Data.Dimming != OldData.LedLightExp[b].Data.Dimming)
                {
                    isUpdate = true;
                    isLedLightUpdate = true;
                }
                if (Data.LedLightExp[b].Data.Color != OldData.LedLightExp[b].Data.Color)
                {
                    isUpdate = true;
                    isLedLightUpdate = true;
                }

                if (isLedLightUpdate)
                {

                    // Log Send..
                    DeviceLog(Data.LedLightExp[b].Data.ToString(EmIndex, b));
                }
            }

            // Check Sensor Light..
            if (EmIndex != EM_INDEX_LIVING)
            {
                // Check Sensor Old Data LED_NOT_USE
                if (((Data.LedSensorLight != null) || (OldData.LedSensorLight != null))
                        && ((Data.LedSensorLight == null) || (OldData.LedSensorLight == null)))
                {
                    Log.w("Sdb_Driver", "*****************************************************");
                    Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - LedSensorLight Change...");
                    Log.w("Sdb_Driver", "*****************************************************");

                    DriverResetBitCheck();

                    // 전체 재시작...
                    DriverReset();

                    return true;
                }

                if (Data.LedSensorLight != null)
                {

                    // Check Sensor Light
                    boolean isLedSensorUpdate = false;
                    if (Data.LedSensorLight.Data.Location != OldData.LedSensorLight.Data.Location)
                    {
                        isUpdate = true;
                        isLedSensorUpdate = true;
                    }

                    if (Data.LedSensorLight.Data.UseOnOff != OldData.LedSensorLight.Data.UseOnOff)
                    {
                        isUpdate = true;
                        isLedSensorUpdate = true;
                    }

                    if (isLedSensorUpdate)
                    {
                        // Log Send..
                        DeviceLog(Data.LedSensorLight.Data.ToString(EmIndex, (byte) 4));
                    }

                }
            }

            // Check Concent DB Save
            byte ConAccMonIdx = 0;
            Sdb_DataClasses.EnergyMeterClass ConAccMonEm = null;
            if (EmIndex == EM_INDEX_LIVING)
            {
                ConAccMonIdx = 0;
                ConAccMonEm = mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter;
            }
            else
            {
                // Pause slots are 0 for the living room and EmIndex + 1 for the others. Saved
                // records use Num 1 and EmIndex + 2 instead. For example, EmIndex 0 uses pause
                // slot 1 and record Num 2.
                ConAccMonIdx = (byte) (EmIndex + 1);
                ConAccMonEm = mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex];
            }


            if (((Data.Concent != null) && (OldData.Concent != null)))
            {
                // Both arrays have the same length here because of the count check above.
                for (byte b = 0; b < Data.Concent.length; b++)
                {
                    boolean isConcentUpdate = false;
                    if (Data.Concent[b].Data.CommFault != OldData.Concent[b].Data.CommFault)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.Status != OldData.Concent[b].Data.CutOffConcent.Status)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.Mode != OldData.Concent[b].Data.CutOffConcent.Mode)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.NowPw != OldData.Concent[b].Data.CutOffConcent.NowPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.AccPw != OldData.Concent[b].Data.CutOffConcent.AccPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.CutOffVal != OldData.Concent[b].Data.CutOffConcent.CutOffVal)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.AlwaysConcent.NowPw != OldData.Concent[b].Data.AlwaysConcent.NowPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.AlwaysConcent.AccPw != OldData.Concent[b].Data.AlwaysConcent.AccPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (isConcentUpdate)
                    {
                        // Log Send..
                        DeviceLog(Data.Concent[b].Data.ToString(EmIndex, b));
                    }

                    //** Concent DB Save
                    if (mDriver.ConAcc_Monitor.isChecking_Pause[ConAccMonIdx] == false)      // NOT Checking_Pause
                    {
                        // This is the out-of-range path. The previous values become the new
                        // baseline, with any of them still over the limit forced to 0. The
                        // baseline is saved to the DB, the device is told to reset both
                        // accumulators of this outlet, and checking is paused for this room. Data
                        // then shows the baseline.
                        if ((Data.Concent[b].Data.CutOffConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE)
                                || (Data.Concent[b].Data.AlwaysConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE))
                        {
                            //Concent Acc 전체를 보호한다..
                            if (OldData.Concent[b].Data.AlwaysConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE)
                                OldData.Concent[b].Data.AlwaysConcent.AccPw = 0;
                            if (OldData.Concent[b].Data.CutOffConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE)
                                OldData.Concent[b].Data.CutOffConcent.AccPw = 0;

                            //Exphan ConAccMonEm... 저장된것(이전값 사용)
                            ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw = OldData.Concent[b].Data.AlwaysConcent.AccPw;
                            ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw = OldData.Concent[b].Data.CutOffConcent.AccPw;

                            //DB 저장
                            WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                            SaveData.Set_ConAccDbData(EmIndex, ConAccMonEm.Data);
                            SaveData.closeDB();

                            try
                            {
                                //**** ConAcc Init처리..
                                ConcentControlClass ConcentControl = new ConcentControlClass();

                                ConcentControl.CutOffConcentAccPw_Reset = true;
                                ConcentControl.AlwaysConcentAccPw_Reset = true;

                                Send_Set_EnergyMeterConcent(EmIndex, b, ConcentControl);
                            }
                            catch (RuntimeException e)
                            {
                                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                            }
                            catch (Exception e)
                            {
                                Log.e("Sdb_Driver","[UpdateVariables.EnergyMeter.Data] Emidx:" + EmIndex + " - Concent:" + b + " ACC STRANGE Init Exception !!!");
                                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                            }

                            // ConAcc 검사 일시 중지 후 타이머 시작..
                            mDriver.ConAcc_Monitor.isChecking_Pause[ConAccMonIdx] = true;
                            mDriver.ConAcc_Monitor.Start_ConAccPauseTimer(ConAccMonIdx);

                            //DB 저장된 정보로 update(콘센트or에너지미터 상태표시되는 것에)..
                            Data.Concent[b].Data.CutOffConcent.AccPw = ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw;
                            Data.Concent[b].Data.AlwaysConcent.AccPw = ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw;
                        }
                        else
                        {
                            //누적값 더하기..
                            if ((ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw > 0)
                                    || (ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw > 0))
                            {
                                // In normal operation the device reports accumulation since its
                                // last reset, and the saved baseline is added on top. For example,
                                // a device value of 120 plus a baseline of 3000 is stored and
                                // shown as 3120.
                                Data.Concent[b].Data.CutOffConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw;
                                Data.Concent[b].Data.AlwaysConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw;
                            }
                        }

                    }
                    else if (ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw > 0
                            || ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw > 0)     //** Checking_Pause
                    {
                        //누적값 더하기..
                        Data.Concent[b].Data.CutOffConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw;
                        Data.Concent[b].Data.AlwaysConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw;
                    }
                }
            }

            // check Alarm
            UpdateAlarm(EmIndex, Data);

            //**** Update EnergyMeter
            if (isUpdate)
            {
                //** Update EnergyMeter Data
                if (EmIndex == EM_INDEX_LIVING)
                {
                    // Data is stored with the baseline already added to AccPw. It becomes OldData
                    // for the next frame.
                    mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                }
                else
                {
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = Data;
                }

                // These are references to the Device objects, so later changes to Device are
                // visible through them. They stay null until the first non-first frame with a
                // change.
                ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

                //** Status Changed...
                StatusChanged(EmIndex);
            }
        }
        catch(RuntimeException e)
        {
            // Flags and data already changed earlier in this call are kept when an exception ends
            // it.
            isUpdate = false;
            LogUtil.errorLogInfo("","Sdb_Driver", e);
        }
        catch (Exception e) {
            isUpdate = false;
            Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }

        return isUpdate;
    }
	
			
	/**
	 * Returns false for missing data, a meter communication fault or an exception. Otherwise it
	 * returns true, including when it triggers a driver reset.
	 */
	private boolean UpdateAlarm(byte EmIndex, Sdb_DataClasses.EnergyMeterClass.DataClass data)
	{
		try
		{
			if (data == null) return false;
			if (data.CommFault) return false;
			// A bedroom index at or past the configured count would overrun BadRoom_EnergyMeter,
			// so the driver is reset instead, and the call still reports true.
			if (EmIndex != EM_INDEX_LIVING)
			{
				// BadRoom_EnergyInfo.Em_Count 가 변경되었는지 체크
				if (mDriver.Alarm.BadRoom_Em_Count <= EmIndex)
				{
					Log.w("Sdb_Driver", "*****************************************************");
					Log.w("Sdb_Driver", "[UpdateAlarm.Em]" + "Warning !!!!  BadRoom_Em_Count Change !!! (EmIndex:" + (int)EmIndex + ")   (Alarm BadRoom_Em_Count:" + mDriver.Alarm.BadRoom_Em_Count + ")");
					Log.w("Sdb_Driver", "*****************************************************");
					
					DriverResetBitCheck();
					DriverReset();
					
					return true;
				}
			}
			
			Driver.AlarmList.EnergyMeterClass EMAlarm;

			if (EmIndex == EM_INDEX_LIVING)
				EMAlarm = mDriver.Alarm.LivingRoom_EnergyMeter;
			else
				EMAlarm = mDriver.Alarm.BadRoom_EnergyMeter[EmIndex];			

			// 조명 보드 온도 체크
			if (data.LightBD_Temp != NO_INFO_VALUE)
			{
				// An alarm is sent only on the change from normal to out of range. The flag clears
				// only once the reading is strictly back inside the limits, so a value sitting on
				// a limit keeps the flag set and sends nothing more.
				if( !EMAlarm.Board.Temp)  // 정상이 였을때
				{
					if(data.LightBD_Temp >= mDriver.Alarm.AlarmSettingValue.EmTemp) // 이탈
					{
						EMAlarm.Board.Temp = true;
						
						// Alarm Send
						String OptMessage = ""; 
						if (data.LedLightExp.length > 0)
						{
							OptMessage = "____" + "[조명온도 - ";
							for (int i = 0; i < data.LedLightExp.length; i++)
							{
								if (i != 0) OptMessage += ", ";
								OptMessage += "L" + (i+1) + ":" + data.LedLightExp[i].Data.InTemp + "" + "℃";
							}
							OptMessage += "]";
						}
						else
								OptMessage = "____" + "[조명개수 : 0개]";
						
						ServerAlarmSend(1, EmIndex, (byte)0, 2, "온도 범위 이탈 - (온도:" + data.LightBD_Temp + "℃)" + OptMessage);
					}
				}
				else
				{
					if(data.LightBD_Temp < mDriver.Alarm.AlarmSettingValue.EmTemp) // 정상으로 복구
						EMAlarm.Board.Temp = false;					
				}
			}
			
			// 조명 보드 전압 체크
			if (CheckAlarmVoltDetect())
			{
				if (data.LightBD_Volt !=  NO_INFO_VALUE)
				{
					if( !EMAlarm.Board.Volt)  // 정상이 였을때
					{
						// Voltage is out of range at or beyond either limit, and normal only
						// strictly between them.
						if( (data.LightBD_Volt >= mDriver.Alarm.AlarmSettingValue.EmMaxVolt) || (data.LightBD_Volt <= mDriver.Alarm.AlarmSettingValue.EmMinVolt)) // 이탈
						{
							EMAlarm.Board.Volt = true;
							
							String OptMessage = ""; 
							if (data.LedLightExp.length > 0)
							{
								OptMessage = "____" + "[조명전압 - ";
								for (int i = 0; i < data.LedLightExp.length; i++)
								{
									if (i != 0) OptMessage += ", ";
									
									if (data.LedLightExp[i].Data.Channel_Count == 2)
										OptMessage += "L" + (i+1) + ":c1_" + data.LedLightExp[i].Data.Channel1_InVolt + "V" + "  c2_" + data.LedLightExp[i].Data.Channel2_InVolt + "V";
									else 
										OptMessage += "L" + (i+1) + ":" + data.LedLightExp[i].Data.Channel1_InVolt + "V";
								}
								OptMessage += "]";
							}
							else
								OptMessage = "____" + "[조명개수 : 0개]";
							
							ServerAlarmSend(1, EmIndex, (byte)0, 0, "전압 범위 이탈 - (전압:" + data.LightBD_Volt + "V)" + OptMessage);
						}
					}
					else
					{
						if( (data.LightBD_Volt < mDriver.Alarm.AlarmSettingValue.EmMaxVolt) && (data.LightBD_Volt > mDriver.Alarm.AlarmSettingValue.EmMinVolt)) // 정상으로 복구
							EMAlarm.Board.Volt = false;					
					}
				}
			}
			
			// 조명 개수 변경 체크
			if (EMAlarm.LightCount != data.LedLightExp.length)
			{
				Log.w("Sdb_Driver", "*****************************************************");
				Log.w("Sdb_Driver", "[UpdateAlarm.Em]" + "Warning !!!!  LightCount Change !!! (EmIndex:" + (int)EmIndex + ")   (Alarm LightCount:" + EMAlarm.LightCount + ",  NewData LightCount:" + data.LedLightExp.length + ")");
				Log.w("Sdb_Driver", "*****************************************************");
				
				DriverResetBitCheck();
				DriverReset();
				
				return true;
			}

			// 조명 출력상태 체크
			for (byte i = 0; i < data.LedLightExp.length; i++)
			{
				// 조명 통신에러인 경우 알람을 무시한다
				if (data.LedLightExp[i].Data.CommFault) continue;
				
				// Lights that are off, or whose alarm release is still pending, are not checked at
				// all, so their flags keep their last state.
				if (data.LedLightExp[i].Data.OnOff) 
				{
					// OnOff가 On 일때 동작하는 Alarm
					if (EMAlarm.Light_ReleaseCheck[i].GetRelease() == false)
					{
						// 알람 해제 대기 중
						continue;		
					}
				}
				else
				{
					// Off 상태이면 체크하지 않음
					continue;
				}
				
				// 조명 온도 체크	
				if (data.LedLightExp[i].Info.Support.BoardTemp)
				{
					if (data.LedLightExp[i].Data.InTemp !=  NO_INFO_VALUE)
					{
						if( !EMAlarm.Light[i].Temp)  // 정상이 였을때
						{
							if( data.LedLightExp[i].Data.InTemp >= mDriver.Alarm.AlarmSettingValue.LightTemp) // 이탈
							{
								EMAlarm.Light[i].Temp = true;
								
								ServerAlarmSend(2, EmIndex, i, 2, "온도 범위 이탈 - (온도:" + data.LedLightExp[i].Data.InTemp + "℃)");
							}
						}
						else
						{
							if( data.LedLightExp[i].Data.InTemp < mDriver.Alarm.AlarmSettingValue.LightTemp) // 정상으로 복구
								EMAlarm.Light[i].Temp = false;					
						}
					}
				}
				
				// 조명 전압 체크
				if (CheckAlarmVoltDetect())
				{
					if (data.LedLightExp[i].Info.Support.VoltCheck)
					{
						if (data.LedLightExp[i].Data.Channel1_InVolt !=  NO_INFO_VALUE)
						{
							if( !EMAlarm.Light[i].Volt)  // 정상이 였을때
							{
								if( (data.LedLightExp[i].Data.Channel1_InVolt >= mDriver.Alarm.AlarmSettingValue.LightMaxVolt) || (data.LedLightExp[i].Data.Channel1_InVolt <= mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 이탈
								{
									EMAlarm.Light[i].Volt = true;
									
									ServerAlarmSend(2, EmIndex, i, 0, "전압 체널#1 범위 이탈 - (전압:" + data.LedLightExp[i].Data.Channel1_InVolt + "V)");
								}
							}
							else
							{
								if( (data.LedLightExp[i].Data.Channel1_InVolt < mDriver.Alarm.AlarmSettingValue.LightMaxVolt) && (data.LedLightExp[i].Data.Channel1_InVolt > mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 정상으로 복구
									EMAlarm.Light[i].Volt = false;					
							}
						}
						
						// Channel 2 is checked whenever there are two or more channels, but the
						// board message above shows channel 2 only when the count is exactly 2.
						if (data.LedLightExp[i].Data.Channel_Count >= 2)
						{
							if (data.LedLightExp[i].Data.Channel2_InVolt !=  NO_INFO_VALUE)
							{
								if( !EMAlarm.Light[i].Volt_Ch2)  // 정상이 였을때
								{
									if( (data.LedLightExp[i].Data.Channel2_InVolt >= mDriver.Alarm.AlarmSettingValue.LightMaxVolt) || (data.LedLightExp[i].Data.Channel2_InVolt <= mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 이탈
									{
										EMAlarm.Light[i].Volt_Ch2 = true;
										
										ServerAlarmSend(2, EmIndex, i, 0, "전압 체널#2 범위 이탈 - (전압:" + data.LedLightExp[i].Data.Channel2_InVolt + "V)");
									}
								}
								else
								{
									if( (data.LedLightExp[i].Data.Channel2_InVolt < mDriver.Alarm.AlarmSettingValue.LightMaxVolt) && (data.LedLightExp[i].Data.Channel2_InVolt > mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 정상으로 복구
										EMAlarm.Light[i].Volt_Ch2 = false;					
								}
							}
						}
					}
				}				
			}
			return true;
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
			return false;
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[UpdateAlarm.Em]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
			return false;
		}
	}
	
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////// 공통  Function ////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	private byte[] getDongHo_BCD()
	{
		try
		{
			wallpaddbmgr walldbmgr = new wallpaddbmgr(ServiceMain.svcContext);
			wallpaddbmgr.AddressSet addressset = walldbmgr.getAddressMGR();
			walldbmgr.closeDB();

			// Dong 설정
			byte[] oneWord           = {0x0, 0x0, 0x0, 0x0 };
			byte[] oneWordByte = {0x30, 0x30, 0x30, 0x30 };   // ASCII(0x30)

			byte [] RealDongByte = addressset.Dong.getBytes();
			
			if(RealDongByte == null)
			{
				return null;
			}
			
			int count = RealDongByte.length;
			int startIndex = 0;
			
			// The text is right-aligned into four '0'-filled places, so 1 to 4 characters are
			// accepted; an empty or longer value returns null.
			switch (count)
			{
				case 1: startIndex = 3; break;
				case 2: startIndex = 2; break;
				case 3: startIndex = 1; break;
				case 4: startIndex = 0; break;
				default: return null;
			}			
			
			int index = 0;
			for (int i = startIndex; i < 4; i++)
			{
				oneWordByte[i] = RealDongByte[index]; 
				
				index++;
			}
			
			// Each pair of ASCII digits is packed into one BCD byte, high nibble first; for
			// example Dong "101" is padded to "0101" and becomes 0x01, 0x01.
			oneWord[0] = (byte)((oneWordByte[0] - 0x30) & 0x0F);  oneWord[0] <<= 4;  oneWord [0] &= 0xF0;
			oneWord[0] |= (byte) ((oneWordByte[1] - 0x30 ) & 0x0F);		
		
			oneWord[1] =  (byte) ((oneWordByte[2] - 0x30) & 0x0F);  oneWord[1] <<= 4;  oneWord [1] &= 0xF0;
			oneWord[1] |= (byte) ((oneWordByte[3] - 0x30 ) & 0x0F);
			
			// Ho 설정
			byte[] oneWord1_HoByteCode = {0x30, 0x30, 0x30, 0x30};
			
			byte [] RealHoByteCode = null;
			// Two characters are dropped from the end of Ho before packing; a Ho shorter than two
			// characters makes substring throw, and the catch below returns null.
			if (addressset.UseOrNotRentHouse)    // 세입자면 맨 마지막 두 자리를 잘라내고 전송한다.
			{				
				RealHoByteCode = addressset.Ho.substring(0,
							addressset.Ho.length() - 2).getBytes();
			}
			else
			{
				RealHoByteCode = addressset.Ho.getBytes();
			}

			if(RealHoByteCode == null)
			{
				return null;
			}	
			
			count = RealHoByteCode.length;		
			startIndex = 0;
			
			switch (count)
			{
				case 1: startIndex = 3; break;
				case 2: startIndex = 2; break;
				case 3: startIndex = 1; break;
				case 4: startIndex = 0; break;
				default: return null;
			}			
			
			index = 0;
			for (int i = startIndex; i < 4; i++)
			{
				oneWord1_HoByteCode[i] = RealHoByteCode[index];
				
				index++;
			}
		
			// Ho is packed the same way; for example "1203" becomes 0x12, 0x03, giving four bytes
			// in all: two for Dong, then two for Ho.
			oneWord[2] = (byte)((oneWord1_HoByteCode[0] - 0x30) & 0x0F);  oneWord[2] <<= 4;  oneWord [2] &= 0xF0;
			oneWord[2] |= (byte) ((oneWord1_HoByteCode[1] - 0x30 ) & 0x0F);		
		
			oneWord[3] = (byte)((oneWord1_HoByteCode[2] - 0x30) & 0x0F);  oneWord[3] <<= 4;  oneWord [3] &= 0xF0;
			oneWord[3] |= (byte) ((oneWord1_HoByteCode[3] - 0x30 ) & 0x0F);		

			return oneWord;
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
			return null;
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[getDongHo_BCD]"   + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
			return null;
		}
	}
	
	private byte[] getPassWord_BCD()
	{
		try
		{
			WallpadStatusData walldbmgr = new WallpadStatusData(ServiceMain.svcContext);
			String TempPassWord = walldbmgr.GetUserPW();
			walldbmgr.closeDB();

			byte[] onePassWord            = {0x0, 0x0 };
			byte[] onePassWord_BadByteCode = {0x30, 0x30, 0x30, 0x30};   // ASCII(0x30)

			// A null password makes getBytes throw, and the method then returns null.
			byte [] PasswordByte = TempPassWord.getBytes();
			
			if(PasswordByte == null)
			{
				return null;
			}
			
			int count = PasswordByte.length;
			int startIndex = 0;
			
			switch (count)
			{
				case 1: startIndex = 3; break;
				case 2: startIndex = 2; break;
				case 3: startIndex = 1; break;
				case 4: startIndex = 0; break;
				default: return null;
			}
			
			int index = 0;
			for (int i = startIndex; i < 4; i++)
			{
				onePassWord_BadByteCode[i] = PasswordByte[index]; 
				
				index++;
			}
			
			// A four-digit password packs into two BCD bytes; for example "1234" becomes 0x12,
			// 0x34, and "7" is padded to "0007" to give 0x00, 0x07.
			onePassWord[0] = (byte)((onePassWord_BadByteCode[0] - 0x30) & 0x0F);  onePassWord[0] <<= 4;  onePassWord [0] &= 0xF0;
			onePassWord[0] |= (byte) ((onePassWord_BadByteCode[1] - 0x30 ) & 0x0F);		
		
			onePassWord[1] = (byte)((onePassWord_BadByteCode[2] - 0x30) & 0x0F);  onePassWord[1] <<= 4;  onePassWord [1] &= 0xF0;
			onePassWord[1] |= (byte) ((onePassWord_BadByteCode[3] - 0x30 ) & 0x0F);		
			
			return onePassWord;
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
			return null;
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[getPassWord_BCD]"   + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
			return null;
		}
	}
	
	private int DB_GetAlarmStatus()
    {
    	int rtnValue = 0;
    	
		try
		{
			WallpadStatusData dbObj = new WallpadStatusData(ServiceMain.svcContext);
			rtnValue = dbObj.GetAlarmStatus();
			dbObj.closeDB();
			
			// Only 0, 3, 5 and 6 are passed through; any other stored status is reported as 0. If
			// the read fails, 0 is returned.
			if (rtnValue != 0)
			{
				if (rtnValue != 3)
				{
					if (rtnValue != 5)
					{
						if (rtnValue != 6)	rtnValue = 0;
					}
				}
			}
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[DB_GetAlarmStatus]" + " Exception Error");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
		}
		
		return rtnValue;
    }	

	
	private double Converter2ByteToDoubleP1_Negative(byte H, byte L)
	{
		boolean Negative = false;
		
		// Bit 7 of H is a sign flag, not part of the value. For example, 0x81 is converted as 0x01
		// and the result is negated.
		if ( (H & 0x80) != 0)
		{
			Negative = true;
			H &= 0x7F;
		}				
		
		double rtnValue = Converter2ByteToDoubleP1(H, L);
				
		if(Negative) rtnValue *= -1;
		
		return rtnValue;
	}

	/**
	 * True only if every byte in [Start, Send) is zero. False for null, for Start at or past the
	 * end, or for Send beyond the length.
	 */
	private boolean ByteArray_ZeroCheck(byte[] data, int Start, int Send)
	{
		if (data == null) return false;
		if (data.length <= Start) return false;
		if (data.length < Send) return false;
		
		for (int i = Start; i < Send; i++)
		{
			if(data[i] != 0) return false;			
		}
		
		return true;
	}

	
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////// 공통  Function ////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////		
	
	private boolean ServerAlarmSend(int DeviceType, byte EmIndex, byte LightIndex ,int CauseType, String CauseDetail)
	{
		// DeviceType : 0:LedConverter,  1:EnergMeter,  2:Light
		// DeviceType이 Energy Meter인 경우 EmIndex
		// DeviceType이 Light인 경우 EmIndex, LightIndex

		String Device = null;
		String DeviceIndex = null;
		String TempRoom = "거실";
		
		if (DeviceType == 0) // Led Converter
		{
			// An EmIndex of -1 means no particular converter.
			if (EmIndex == -1)
				DeviceIndex = "-";
			else
				DeviceIndex = String.format("%d 번", (byte)(EmIndex + 1));
			Device = "led_converter";
		}
		else if (DeviceType == 1)  // Energy Meter
		{
			if (EmIndex != EM_INDEX_LIVING)
			{
				// Labels are one-based; for example, EmIndex 2 with LightIndex 0 gives "R3-L1",
				// and the living room gives "거실-L1".
				TempRoom = String.format("R%d", (byte)(EmIndex + 1));
			}
			
			DeviceIndex = TempRoom;
			Device = "em";
		}
		else if (DeviceType == 2)  // Led Light
		{
			if (EmIndex != EM_INDEX_LIVING)
			{
				TempRoom = String.format("R%d", (byte)(EmIndex + 1));
			}
			
			DeviceIndex = TempRoom + String.format("-L%d", (byte)(LightIndex + 1));
			Device = "led_light";
		}
		

		// The return value is this send result; the log below is written whether or not the send
		// succeeded.
		boolean reuslt = wallPadSmartLight.BR_SendSmartLightEvent(0, DeviceType, DeviceIndex, CauseType, CauseDetail);
			
		// This name is used only for the log. Codes 0 to 4 map to names, and any other code shows
		// as "error".
		String TempCauseType = "error";
		
		if(CauseType == 0)  TempCauseType = "volt";
		else if(CauseType == 1)  TempCauseType = "current";
		else if(CauseType == 2)  TempCauseType = "temp";
		else if(CauseType == 3)  TempCauseType = "power";
		else if(CauseType == 4)  TempCauseType = "etc";
		
		
		Log.i("Sdb_Driver", "*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=");
		Log.i("Sdb_Driver", "[ ServerAlarmSend ]");
		Log.i("Sdb_Driver", "*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=");
		Log.i("Sdb_Driver", "Device      : " + Device);
		Log.i("Sdb_Driver", "DeviceIndex : " + DeviceIndex);
		Log.i("Sdb_Driver", "CauseType   : " + TempCauseType);		
		Log.i("Sdb_Driver", "CauseDetail : " + CauseDetail);
		Log.i("Sdb_Driver", "*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=");
		
		return reuslt;
	}

	private void ServerHeartBeatSend()
	{
		// This broadcast carries no data beyond its action and KIND.
		Intent intent = new Intent();
		intent.setAction("WALLPAD_NOTIFY");
		intent.putExtra("KIND", 1021);

		ServiceMain.svcContext.sendBroadcast(intent);
				
	}

        //--- Alarm Kind Get
        private byte DB_GetSdbAlarm(){
                if(wallPadSmartLight == null) return ALARM_KIND.NONE;
                WallPadSmartLight.AlarmClass lightAlarm = wallPadSmartLight.GetHeartBeatAlarmStatus();
                if(lightAlarm == null) return ALARM_KIND.NONE;
                    
                byte nRtn = ALARM_KIND.NONE;
                if(lightAlarm.GetAlarm().equals("normal")) nRtn = ALARM_KIND.NONE;
                else{
                        String sTmp = lightAlarm.GetAlarmDevice();
                        nRtn = ALARM_KIND.NONE;
                        // A non-normal alarm with a device name other than these three still
                        // yields NONE. This method never returns ENERGYCONTROLLER.
                        if(sTmp.equals("led_converter")) nRtn = ALARM_KIND.DCAPU;
                        else if(sTmp.equals("em")) nRtn = ALARM_KIND.ENERGYMETER;
                        else if(sTmp.equals("led_light")) nRtn = ALARM_KIND.LIGHT;                        
                }                

                return nRtn;
        }

        //--- Alarm Kind Set
        private boolean DB_SetSdbAlarm(byte nAlarmKind) {
                if(wallPadSmartLight == null) return false;                
                
                //--- Check Param
                if(!ALARM_KIND.CheckRange(nAlarmKind)) {
                        Log.w("Sdb_Driver", "[DB_SetSdbAlarm] Param : Out Of Range !!! (setAlarmKind:"+nAlarmKind+")");
                        return false;
                }
                
                boolean bSetNormal = false;
                // Code 7 is sent only together with bSetNormal true. The three alarm kinds map to
                // codes 0, 1 and 2.
                int nDevCode = 7;
                if(nAlarmKind == ALARM_KIND.NONE) {
                        bSetNormal = true;
                } else if(nAlarmKind == ALARM_KIND.DCAPU) {
                        bSetNormal = false;
                        nDevCode = 0;
                } else if(nAlarmKind == ALARM_KIND.ENERGYMETER) {
                        bSetNormal = false;
                        nDevCode = 1;
                } else if(nAlarmKind == ALARM_KIND.LIGHT) {
                        bSetNormal = false;
                        nDevCode = 2;
                } else {
                        //--- other kinds have no device code and are reported as normal
                        bSetNormal = true;
                }
                return wallPadSmartLight.SetHeartBeatAlarmStatus(bSetNormal, nDevCode);                        
        }        
        private void checkSDB_EM_LightCtrlOption() {
                try
                {
                        WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(ServiceMain.svcContext);
                        int nLightCtrlOption = wallpadDeviceSet.getSDB_EM_Light_Option();
                        // The option value is read before the DB is closed, so the branches below
                        // need no DB access.
                        wallpadDeviceSet.closeDB();
                        
                        // Values other than 140, 141 and 142 leave both flags as they were.
                        // bEMLightCtrlbyOrder is static, so it is shared by every instance, while
                        // bEMResetRequied belongs to this instance.
                        if(nLightCtrlOption == 140) {
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] KITCHEN_EM_BATCH_CTRL");
                                bEMLightCtrlbyOrder = false;
                                bEMResetRequied = false; 
                        } else if(nLightCtrlOption == 141) {
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] KITCHEN_EM_ORDER_CTRL");
                                bEMLightCtrlbyOrder = true;
                                bEMResetRequied = false; 
                        } else if(nLightCtrlOption == 142) {
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] KITCHEN_EM_ORDER_CTRL_RESET");
                                bEMLightCtrlbyOrder = true;
                                bEMResetRequied = true;
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] Set to KITCHEN_EM_ORDER_CTRL");
                        }
                }
                catch(RuntimeException e) {
                        LogUtil.errorLogInfo("","Sdb_Driver", e);    
                }
                catch(Exception e) {
                        Log.e("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] Exception Error");
                        LogUtil.errorLogInfo("","Sdb_Driver", e);
                }
        }
        private void checkEMReset() {
                try
                {
                        // Only option 142 sets this flag, and it stays set until a reset is sent
                        // and option 141 is saved.
                        if(!bEMResetRequied) return;
                        
                        DeviceLog("[checkEMReset] Start");
                        byte nLow = 0, nHigh = 0;
                        // Only bedroom meters with at least 3 lights get their bit set. Indices 0
                        // to 7 go into nLow, 8 to 14 into nHigh, and meters from 15 on are never
                        // marked. Example: meters 0 and 9 qualify, so nLow gets BIT_ARRAY[0] and
                        // nHigh gets BIT_ARRAY[1].
                        for(int i=0; i<mDriver.Device.BadRoom_Em_Count; i++){
                                if(mDriver.Device.BadRoom_EnergyMeter[i].Info.LightCount < 3) continue;                                         
                                if(i >= 0 && i <= 7) nLow |= BIT_ARRAY[i];
                                else if(8 <= i && i <= 14) nHigh |= BIT_ARRAY[i-8];
                        }   
                        byte[] nResetData = {0x00, nLow, nHigh, 0x00};                                
                        if(sendDeviceReset(nResetData)) {
                                WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(ServiceMain.svcContext);
                                //--- after the reset, switch back to KITCHEN_EM_ORDER_CTRL
                                boolean bRtn = wallpadDeviceSet.setSDB_EM_Light_Option(141);
                                wallpadDeviceSet.closeDB();
                                // The flag is cleared only once the reset was sent and option 141
                                // was stored. If storing fails, the reset is sent again on the
                                // next call.
                                bEMResetRequied = bRtn? false:true;                                 
                        } else {
                                // A failed send keeps the flag set so the reset is retried on the
                                // next call.
                                bEMResetRequied = true;
                        }
                }
                catch(RuntimeException e) {
                        LogUtil.errorLogInfo("","Sdb_Driver", e);    
                }
                catch(Exception e) {
                        Log.e("Sdb_Driver", "[checkEMReset] Exception Error");
                        LogUtil.errorLogInfo("","Sdb_Driver", e);
                }
        }
                               
        //==================================================
        //--- Common Function   
        //--- 1Byte No Info 0xFF...
        private boolean CheckNoInfoValue(byte nValue){
                // 0xFF in every byte of a field means the device sent no value. In the multi-byte
                // forms all bytes must be 0xFF, so 0xFF,0xFE counts as a real value.
                if(nValue == (byte)0xFF) return true;
                else return false;
        }
        //--- 2Byte No Info 0xFFFF...
        private boolean CheckNoInfoValue(byte nValue_Low, byte nValue_High){
                if(nValue_Low == (byte)0xFF && nValue_High == (byte)0xFF) return true;
                else return false;
        }
        //--- 3Byte No Info 0xFFFFFF...
        private boolean CheckNoInfoValue(byte nValue_Low, byte nValue_Middle, byte nValue_High){
                if(nValue_Low == (byte)0xFF && nValue_Middle == (byte)0xFF && nValue_High == (byte)0xFF) return true;
                else return false;        
        }
                                
        public static class CMDList {
                 //=======================================================
                 // Comm Port Req
                 //=======================================================
                public static final class Req{
                         public static final byte GetInfo_EnergyCont            = 0x01;
                         public static final byte GetInfo_EnergyMeter           = 0x02;
                         public static final byte GetInfo_IntPowerCont          = 0x03;
                         public static final byte GetInfo_DcApu                  = 0x04;
                         public static final byte GetInfo_LedLight              = 0x05;
                         public static final byte GetInfo_Concent               = 0x06;
                         public static final byte SetAll_DeviceReset            = 0x07;
                         public static final byte SetAll_TimeSetting            = 0x08;
                         public static final byte SetAll_ChangePassword         = 0x0B;
                         public static final byte Get_EnergyCont                = 0x11;
                         public static final byte Get_EnergyMeter               = 0x12;
                         public static final byte Get_EnergyMeterLightExp       = 0x13;
                         public static final byte Get_IntPowerCont              = 0x14;
                         public static final byte Get_DcApu                      = 0x15;
                         public static final byte Set_EnergyCont                = 0x21;
                         public static final byte Set_EnergyMeterLight          = 0x22;
                         public static final byte Set_EnergyMeterConcent        = 0x23;
                         public static final byte Set_IntPowerCont              = 0x24;
                         public static final byte Set_DcApu                      = 0x25;
                         public static final byte Set_EnergyMeterLightMode      = 0x27;
                         public static final byte Set_EnergyMeterAllLightCtrl   = 0x28;
                         public static final byte GetComm_Transaction           = 0x31;
                }
        }
        //=======================================================
        //--- LED Light 
        public class LedLightControlClass{
                /**
                 * OnOff and SensorUseOnOff default to -1 and accept only -1, 1 or 2. Unlike the
                 * other control classes, 0 is rejected here.
                 */
                public byte OnOff = -1;
                public byte Dimming = -1;
                public byte Color = -1;
                public boolean DetectionCountReset = false;
                public byte SensorUseOnOff = -1;
                public byte SensorLevel = -1;
                
                public boolean CheckRange() {                        
                        //--- Change Range
                        if(OnOff != -1 && OnOff != 1 && OnOff != 2){ Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")"); return false;}
                        // Because byte is signed, (byte)0xFF is the same value as the -1 default,
                        // so an unset field passes. Other values must lie from 0 to 0x64 (100),
                        // and anything above 127 is negative and fails.
                        if(Dimming != (byte)0xFF && (Dimming < (byte)0x00 || Dimming > (byte)0x64)) {Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] Dimming - Out of Range !!! (Dimming:"+Dimming+")"); return false;}
                        if(Color != (byte)0xFF && (Color < (byte)0x00 || Color > (byte)0x64)) {Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] Color - Out of Range !!! (Color:"+Color+")"); return false;}
                        if(SensorUseOnOff != -1 && SensorUseOnOff != 1 && SensorUseOnOff != 2){ Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] SensorUseOnOff - Out of Range !!! (SensorUseOnOff:"+SensorUseOnOff+")"); return false;}
                        if(SensorLevel != (byte)0xFF && (SensorLevel < (byte)0x00 || SensorLevel > (byte)0x64)) {Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] SensorLevel - Out of Range !!! (SensorLevel:"+SensorLevel+")"); return false;}
                        return true;
                }
        }
        //=======================================================
        //--- Driver Class
        public class Driver{
                private boolean Reset;                
                private PollingList Polling;
                private AlarmList Alarm;
                private DeviceList Device; 
                
                private boolean GetReset(){ return Reset; }
                private void SetReset( boolean bReset ){ Reset = bReset; }
                 
                public ConcentAccVal_Monitoring ConAcc_Monitor;
                //--- constructor
                public Driver()
                {
                        // A new Driver starts in the reset state.
                        Reset = true;
                        Polling = new PollingList();                        
                        Device = new DeviceList();
                        Alarm = new AlarmList();
                        ConAcc_Monitor = new ConcentAccVal_Monitoring();
                }
                
                public class AlarmList{ 
                        public byte AlarmKind;  
                        public DcApuClass DcApu;  
                        public EnergyMeterClass LivingRoom_EnergyMeter;  
                        public byte BadRoom_Em_Count;
                        /**
                         * Stays null until setBadRoom_EnergyMeter succeeds. The count and the
                         * array are always set together there, so loops bounded by
                         * BadRoom_Em_Count stay in range.
                         */
                        public EnergyMeterClass[] BadRoom_EnergyMeter;
                        public AlarmSettingValueClass AlarmSettingValue;    
                        public ReleaseCheckClass BatchOff_ReleaseCheck;
                        
                        //--- constructor
                        public AlarmList(){
                                // Starts with no alarm. Bedroom meters stay absent until
                                // setBadRoom_EnergyMeter is called.
                                AlarmKind = ALARM_KIND.NONE;
                                DcApu = new DcApuClass();
                                LivingRoom_EnergyMeter = new EnergyMeterClass();
                                BadRoom_Em_Count = 0;
                                BadRoom_EnergyMeter = null;
                                AlarmSettingValue = new AlarmSettingValueClass();
                                // The batch-off release window is 30 seconds.
                                BatchOff_ReleaseCheck = new ReleaseCheckClass(30);                                
                        }
                        
                        public String ToString(){
                                String sLog = "================================================\r\n"
                                                        +"[[ Alarm Status List ]] \r\n"
                                                        +"================================================\r\n"                                                           
                                                        +"AlarmKind : " + ALARM_KIND.ToString(AlarmKind)+"\r\n";
                                // With no alarm only the header is logged and the per-device
                                // details are skipped.
                                if(AlarmKind == ALARM_KIND.NONE) return sLog + "================================================\r\n";
                                sLog += DcApu.ToString();
                                sLog += "----------------------------------------\r\n";
                                sLog += LivingRoom_EnergyMeter.ToString("LivingRoom EM - Alarm Status");
                                sLog += "----------------------------------------\r\n";
                                for(byte i=0;i<BadRoom_Em_Count; ++i) {
                                        sLog += BadRoom_EnergyMeter[i].ToString("BadRoom EM #"+(i+1)+" - Alarm Status");
                                        sLog += "----------------------------------------\r\n";
                                }                                                                
                                return sLog + "================================================\r\n";                          
                        }
                        
                        /**
                         * Checks run in a fixed order: DC-APU, living room board, living room
                         * lights, then each bedroom board followed by its lights, then the energy
                         * controller. The first fault found is the only kind returned, so when
                         * several exist the earlier one hides the rest.
                         */
                        public byte FaultCheck() {
                                int i=0;
                                
                                //--- DcApu Check
                                if(DcApu != null) {
                                    if(DcApu.FaultCheck()) return ALARM_KIND.DCAPU;
                                }
                                
                                //--- LivingRoom EnergyMeter Check
                                if(LivingRoom_EnergyMeter != null) {
                                        if(LivingRoom_EnergyMeter.Board.FaultCheck()) return ALARM_KIND.ENERGYMETER;
                                        if(LivingRoom_EnergyMeter.LightFaultCheck()) return ALARM_KIND.LIGHT;
                                }
                                
                                //--- BadRoom EnergyMeter Check
                                if(BadRoom_Em_Count > 0) {
                                        for(i=0; i<BadRoom_Em_Count; ++i) {
                                                //--- Board Check
                                                if(BadRoom_EnergyMeter[i].Board.FaultCheck())  return ALARM_KIND.ENERGYMETER;
                                                if(BadRoom_EnergyMeter[i].LightFaultCheck()) return ALARM_KIND.LIGHT;
                                        }
                                }

                                //--- EnergyController Check
                                if(ServiceMain.sdb_Controller.GetTransactionReport(0).contains("FAIL"))
                                {
                                    return ALARM_KIND.ENERGYCONTROLLER;
                                }
                                return ALARM_KIND.NONE;
                        }

                        public int setBadRoom_EnergyMeter(byte nCount){
                                // Counts of zero or less return -1 and keep the old array. Because
                                // the parameter is a byte, counts above 127 arrive negative and
                                // are rejected too.
                                if(nCount <= 0) return -1;
                                BadRoom_Em_Count = nCount;                                
                                // Every bedroom meter is replaced with a fresh object, so any
                                // earlier fault flags and light setup are lost.
                                BadRoom_EnergyMeter = new EnergyMeterClass[nCount];
                                for(int i=0; i<nCount; ++i) {
                                        BadRoom_EnergyMeter[i] = new EnergyMeterClass();
                                }
                                return 0;
                        }

                        private class EnergyMeterClass{          
                                private FaultClass Board;
                                public byte LightCount;
                                private FaultClass[]Light;       
                                /**
                                 * Null until setLight succeeds, like Light.
                                 */
                                private ReleaseCheckClass[]Light_ReleaseCheck;
                                
                                //--- constructor
                                public EnergyMeterClass(){
                                        Board = new FaultClass();
                                        LightCount = 0;
                                        Light = null;
                                }
                                
                                /**
                                 * Same rules as setBadRoom_EnergyMeter: a non-positive count
                                 * returns -1 and changes nothing. Each light gets its own 30
                                 * second release check.
                                 */
                                public int setLight(byte nCount){
                                        if(nCount <= 0) return -1;
                                        LightCount = nCount;
                                        Light = new FaultClass[nCount];
                                        Light_ReleaseCheck = new ReleaseCheckClass[nCount];
                                        for(int i=0; i<nCount; ++i) {
                                                Light[i] = new FaultClass();
                                                Light_ReleaseCheck[i] = new ReleaseCheckClass(30);
                                        }
                                        return 0;
                                }

                                public boolean LightFaultCheck(){
                                        if(Light == null) return false;
                                        // A mismatch between Light and LightCount is treated as no
                                        // fault rather than read out of range.
                                        if(Light.length != LightCount) return false;
                                        for(byte i=0; i<LightCount; ++i) {
                                                if(Light[i].FaultCheck()) return true;
                                        }
                                        return false;
                                }
                                
                                public String ToString( String sTag ){
                                        String sLog = "[[ "+sTag+" ]]\r\n";
                                        sLog += Board.ToString("Board")+"\r\n";
                                        sLog += "LightCount : "+LightCount+"\r\n";
                                        // With LightCount 0 no light lines are added.
                                        for(byte i=0;i<LightCount;++i)sLog += Light[i].ToString("Light "+(i+1));
                                        return sLog;
                                }
                        }
                
                        private class DcApuClass{
                                public byte SMPS_Count;
                                public SMPSClass[]SMPS;
                                public boolean DcApu_ForceOff;
                                
                                //--- constructor
                                public DcApuClass(){
                                        SMPS_Count = 0;
                                        DcApu_ForceOff = false;
                                        SMPS = null;
                                }
                            
                                /**
                                 * Same rules as setBadRoom_EnergyMeter: a non-positive count
                                 * returns -1 and leaves the SMPS array unchanged.
                                 */
                                public int setSMPS(byte nCount){
                                        if(nCount <= 0) return -1;
                                        SMPS_Count = nCount;
                                        SMPS = new SMPSClass[nCount];
                                        for(int i=0; i<nCount; ++i) {
                                                SMPS[i] = new SMPSClass();
                                        }
                                        return 0;
                                }
                                
                                public boolean FaultCheck(){
                                        // The SMPS count and array are checked before
                                        // DcApu_ForceOff, so a forced off reports no fault until
                                        // setSMPS has run with a positive count.
                                        if(SMPS_Count <= 0) return false;
                                        if(SMPS == null) return false;
                                        if(SMPS.length != SMPS_Count) return false;
                                        if(DcApu_ForceOff) return true;
                                        for(byte i=0; i<SMPS_Count; ++i) {
                                            if(SMPS[i].Volt == true) return true;
                                            if(SMPS[i].Overload == true) return true;
                                            if(SMPS[i].OverPower == true) return true;
                                        }
                                        return false;
                                }
                                
                                public String ToString(){                                        
                                        String sLog = "[[ DC-APU Alarm Status ]] \r\n"
                                                        +"DcApu_ForceOff : "+DcApu_ForceOff+"\r\n"
                                                        +"SMPS.length : "+SMPS.length+"\r\n";
                                        
                                        for(byte i=0; i<SMPS_Count; ++i) {
                                                sLog += "SMPS#"+(i+1)+" : ";
                                                if(SMPS[i].Volt == true) sLog += "Volt - O  , ";
                                                else sLog += "Volt -    , ";  
                                                if(SMPS[i].Overload == true) sLog += "Overload - O";
                                                else sLog += "Overload -  ";
                                                if(SMPS[i].OverPower == true) sLog += "OverPower - O";
                                                else sLog += "OverPower -  ";
                                                sLog += "\r\n";
                                        }
                                        return sLog;
                                }
                                    
                                public class SMPSClass{
                                        public boolean Volt = false;            //Fault
                                        public boolean Overload = false;        //Fault 
                                        /**
                                         * Overload_CheckTick and Overload_Current are not read by
                                         * FaultCheck. Only the three boolean flags count as
                                         * faults.
                                         */
                                        public long Overload_CheckTick = 0;
                                        public double Overload_Current = 0;
                                        public boolean OverPower = false;       //Fault                                                   
                                }  
                        }
                        
                        private class FaultClass{
                                public boolean Volt;         //Fault
                                public boolean Volt_Ch2;     //Fault
                                public boolean Temp;         //Fault
                                
                                /**
                                 * Any one of the three flags makes the board or light count as
                                 * faulted.
                                 */
                                public boolean FaultCheck(){
                                        if(Volt) return true;
                                        if(Volt_Ch2) return true;
                                        if(Temp) return true;
                                        return false;
                                }
                                
                                public String ToString(String sTag){                                        
                                        return "["+sTag+"] - Volt : "+((Volt==true)? "O":" ")+" , Volt_Ch2 : "+((Volt_Ch2==true)? "O":" ")+" , Temp : "+((Temp==true)? "O":" ")+"\r\n";
                                }
                        }
                        public class AlarmSettingValueClass{
                                public final double STANDARD_VOLT;
                                public double EmMaxVolt;
                                public double EmMinVolt;
                                public double EmTemp;
                                public double LightMaxVolt;
                                public double LightMinVolt;
                                public double LightTemp;
                                public double DcApu_PwTotal;
                                public double DcApu_PwCh1;
                                public double DcApu_PwCh2;
                                
                                public AlarmSettingValueClass(){
                                        // Thresholds sit around STANDARD_VOLT. Energy meters allow
                                        // 43 to 51 V, which is 5 V below and 3 V above 48. Lights
                                        // allow 41 to 50 V, which is 7 V below and 2 V above.
                                        // Units are V, ℃ and W, as ToString prints them.
                                        STANDARD_VOLT = 48.0;
                                        EmMaxVolt = 51.0;
                                        EmMinVolt = 43.0;
                                        EmTemp = 60;
                                        LightMaxVolt = 50.0;
                                        LightMinVolt = 41.0;
                                        LightTemp = 80;
                                        DcApu_PwTotal = 425.0;
                                        // Both per-channel DC-APU power limits start at 0; only
                                        // the 425 W total has a nonzero default.
                                        DcApu_PwCh1 = 0;
                                        DcApu_PwCh2 =0;                                    
                                }
                                
                                public String ToString(){
                                        return "----------------------------------------\r\n"
                                                + "[[ AlarmSettingValue ]] \r\n"
                                                + "----------------------------------------\r\n"
                                                + "EmMaxVolt : " + EmMaxVolt + " V\r\n"
                                                + "EmMinVolt : " + EmMinVolt + " V\r\n"
                                                + "EmTemp    : " + EmTemp + " ℃\r\n\r\n"
                                                + "LightMaxVolt : " + LightMaxVolt + " V\r\n"
                                                + "LightMinVolt : " + LightMinVolt + " V\r\n"
                                                + "LightTemp    : " + LightTemp + " ℃\r\n\r\n"
                                                + "DcApu_PwTotal : " + DcApu_PwTotal + " W\r\n"
                                                + "DcApu_PwCh1   : " + DcApu_PwCh1 + " W\r\n"
                                                + "DcApu_PwCh2   : " + DcApu_PwCh2 + " W\r\n"
                                                + "----------------------------------------\r\n";
                                }
                        }
                        public class ReleaseCheckClass{
                                private long CheckTimeTick;
                                private long ReleaseTimeTick;
                                private boolean Release;
                                
                                //--- Create (second)
                                public ReleaseCheckClass(long nCheckTimeSec){
                                        // Accepted range is 1 to 360 seconds; anything else falls
                                        // back to 60. Example: 30 gives CheckTimeTick 30000 ms.
                                        if( nCheckTimeSec <= 0 || nCheckTimeSec > 360 ){
                                                Log.w("Sdb_Driver", "[ReleaseCheckClass] Create : Param Out Of Range !!! (nCheckTimeSec : "+nCheckTimeSec+")");
                                                nCheckTimeSec = 60;
                                        }
                                        Release = false;
                                        ReleaseTimeTick = 0;
                                        CheckTimeTick = nCheckTimeSec * 1000;                                
                                }
                                
                                public boolean GetRelease(){
                                        //--- if false, Check Time 
                                        if( !Release ){
                                                long nCurTick = System.currentTimeMillis(); 
                                                // ReleaseTimeTick starts at 0, so GetRelease returns
                                                // true on its first call unless ResetReleaseTimeTick
                                                // ran first. Math.abs also releases when the clock
                                                // moves backward by more than the window. Example
                                                // with 30 s: a reset at t gives false at t+30000 and
                                                // true at t+30001.
                                                if( Math.abs(nCurTick - ReleaseTimeTick) > CheckTimeTick ) Release = true;
                                        }
                                        // Once Release becomes true it stays true until
                                        // ResetReleaseTimeTick clears it.
                                        return Release;
                                }
                                
                                public void ResetReleaseTimeTick(){
                                        ReleaseTimeTick = System.currentTimeMillis();
                                        Release = false;
                                }
                        }
                }       


        private class DeviceList
        {
            /**
             * Sets how many room meters there are and rebuilds both the driver's meter array and
             * the shared static array at that size. A count of 0 or less is rejected and leaves
             * the old arrays in place. Since the parameter is a byte, the count can be at most
             * 127.
             */
            public boolean SetBadRoom_EnergyMeter(byte idx) {
                if (idx <= 0)
                {
                    return false;
                }

                // Each call replaces the arrays outright, so earlier meter data is dropped and
                // every Data_First flag goes back to true.
                this.BadRoom_Em_Count = idx;

                this.BadRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
                BadRoom_EnergyMeter_Data_First = new boolean[BadRoom_Em_Count];

                for (byte i=0; i < BadRoom_Em_Count; i++)
                {
                    this.BadRoom_EnergyMeter[i] = new Sdb_DataClasses.EnergyMeterClass();
                    BadRoom_EnergyMeter_Data_First[i] = true;
                }

                // The shared array is static in Sdb_Controller, so every Driver sees the array
                // built by the latest call here.
                ShareBadRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass[BadRoom_Em_Count];

                for (byte i=0; i< BadRoom_Em_Count; i++ ){
                    ShareBadRoom_EnergyMeter[i] = new Sdb_DataClasses.EnergyMeterClass();
                }


                return true;
            }

            public byte GetLightCount(byte EmIndex) {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetLightCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return 0;
                }

                // This read is outside the try block, so an exception here goes to the caller
                // instead of becoming a 0 return.
                if (EmIndex == EM_INDEX_LIVING)
                {
                    return LivingRoom_EnergyMeter.Info.LightCount;
                }

                try
                {
                    return BadRoom_EnergyMeter[EmIndex].Info.LightCount;
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetLightCount] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return 0;
            }
            public byte GetSensorLightCount(byte EmIndex) {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetSensorLightCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return 0;
                }

                try
                {
                    // The living-room meter has no sensor lights, so it always reports 0.
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        return 0;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Info.SensorLightCount;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetSensorLightCount] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return 0;
            }
            public byte GetConcentCount(byte EmIndex) {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetConcentCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return 0;
                }

                if (EmIndex == EM_INDEX_LIVING)
                {
                    return LivingRoom_EnergyMeter.Info.ConcentCount;
                }

                try
                {
                    return BadRoom_EnergyMeter[EmIndex].Info.ConcentCount;
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetConcentCount] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return 0;
            }


            /**
             * LightIndex is not checked. An index outside LedLightExp ends in the RuntimeException
             * catch and returns null, the same as a rejected EmIndex.
             */
            public Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass GetLightInfo(byte EmIndex, byte LightIndex)
            {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetLightInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return null;
                }

                try
                {
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        return LivingRoom_EnergyMeter.Data.LedLightExp[LightIndex].Info;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Data.LedLightExp[LightIndex].Info;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetLightInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return null;
            }

            public Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass GetLightSensorInfo(byte EmIndex)
            {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetLightSensorInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return null;
                }

                try
                {
                    // Living Room EM 는 센서등이 없음
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        // This null means the same as the error returns, so a caller cannot tell
                        // "no sensor light" from a failure.
                        return null;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Data.LedSensorLight.Info;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetLightSensorInfo] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return null;
            }

            /**
             * ConcentIndex is not checked either. A bad index returns null through the catch.
             */
            public Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass GetConcentInfo(byte EmIndex, byte ConcentIndex)
            {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetConcentInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return null;
                }

                try
                {
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        return LivingRoom_EnergyMeter.Data.Concent[ConcentIndex].Info;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Data.Concent[ConcentIndex].Info;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetConcentInfo] Exception Error - (EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return null;
            }

			

            /**
             * Index EM_INDEX_LIVING is always accepted, even when no room meters are set. Any
             * other index must be from 0 to BadRoom_Em_Count - 1. Until SetBadRoom_EnergyMeter has
             * run, the count is 0 and only the living-room index passes. As a result, the getters
             * below never index a null BadRoom_EnergyMeter.
             */
            public boolean CheckEmIndex(byte EmIndex)
            {
                boolean retVal = true;

                // EM_INDEX_LIVING (Living Room) 이 아니고, < 0
                if ((EmIndex != EM_INDEX_LIVING) && (EmIndex < 0))
                {
                    retVal = false;
                }
                else if (EmIndex != EM_INDEX_LIVING) //Living Room 은 허용
                {
                    // 설비 갯수 이상이면 제한
                    if (EmIndex >= BadRoom_Em_Count)
                    {
                        retVal = false;
                    }
                }

                return retVal;
            }
			

            public Sdb_DataClasses.EnergyControllerClass EnergyController = new Sdb_DataClasses.EnergyControllerClass();

            public Sdb_DataClasses.EnergyMeterClass LivingRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass();
            public boolean LivingRoom_EnergyMeter_Data_First = true;
            public Sdb_DataClasses.EnergyMeterClass[] BadRoom_EnergyMeter = null;
            public boolean[] BadRoom_EnergyMeter_Data_First;
            public byte BadRoom_Em_Count = 0;

            public Sdb_DataClasses.IntPowerControllerClass IntPowerController = new Sdb_DataClasses.IntPowerControllerClass();
            public Sdb_DataClasses.DcApuClass DcApu = new Sdb_DataClasses.DcApuClass();

            public boolean DcApu_ForceOff = false;
            public long DcApu_ForceOff_ReleaseTimeTick = 0;

            public long BatchOff_Clear_Time = 0;

            public Sdb_DataClasses.BathRoomSensorLightClass BathRoomSensorLight = null;

            /**
             * Building a DeviceList resets the static shared living-room meter and clears the
             * shared room array for all instances.
             */
            private DeviceList()
            {

                ShareLivingRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass();
                ShareBadRoom_EnergyMeter = null;

                // These are set after the field initialisers run, so the Data members start out
                // null.
                this.IntPowerController.Data = null;
                this.DcApu.Data = null;

            }

        }


        //Monitoring 진행 타이머 
        class ConcentAccVal_Monitoring{

            public ConcentAccVal_Monitoring() {
            }

            /**
             * This returns -1 for a count of 0 or less and 0 on success. Unlike the DeviceList
             * version, it does not touch the shared static arrays.
             */
            public int setBadRoom_EnergyMeter(byte idx) {
                if (idx <= 0)
                {
                    return -1;
                }

                this.BadRoom_Em_Count = idx;

                this.BadRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
                BadRoom_EnergyMeter_Data_First = new boolean[BadRoom_Em_Count];

                for (byte i=0; i < BadRoom_Em_Count; i++)
                {
                   this.BadRoom_EnergyMeter[i] = new Sdb_DataClasses.EnergyMeterClass();
                   BadRoom_EnergyMeter_Data_First[i] = true;
                }

                return 0;
            }

            /**
             * 이상신호 타이머 감지 갯수에 따라 이상신호 타이머 설정
             *
             * @param [in] TimerCount Concentrator 갯수
             */
            public void set_AccStrangeTimer(int TimerCount) {

                // Timers are created here but not started. isChecking_Pause must already have at
                // least TimerCount entries, because onFinish indexes it.
                this.AccStrangeTimer = new CountDownTimer[TimerCount];

                for (int i = 0; i < this.AccStrangeTimer.length; i++) {
                    //Timer init
                    final int nowIdx = i;
                    // This uses a fixed 10000 ms with 1 s ticks, not PauseWait_Tick. Android's
                    // CountDownTimer delivers callbacks through a Handler, so it must be built on
                    // a thread with a Looper.
                    mDriver.ConAcc_Monitor.AccStrangeTimer[nowIdx] = new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                        @Override
                        public void onFinish() {
                            // The only effect of finishing is to clear the pause flag. If the flag
                            // is already clear, nothing happens.
                            if ( mDriver.ConAcc_Monitor.isChecking_Pause[nowIdx] == false )
                            {
                                return;
                            }
                            mDriver.ConAcc_Monitor.isChecking_Pause[nowIdx] = false;
                        }
                    };
                }
            }

            /**
             * This starts the pause window for one index. A null array or an out-of-range nowIdx
             * is logged and swallowed.
             */
            public void Start_ConAccPauseTimer(int nowIdx) {

                //PauseWait_Tick 초 후 Pause 상태 해제
                try {

                    Log.i("Sdb_Driver", "AccStrangeTimer Len : " + AccStrangeTimer.length);
                    //Timer init
                    AccStrangeTimer[nowIdx] = new CountDownTimer(PauseWait_Tick * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {

                            if (isChecking_Pause[nowIdx] == false) {
                                return;
                            }

                            isChecking_Pause[nowIdx] = false;
                        }
                    };

                    // The new timer replaces the old array entry. start() then begins a full
                    // countdown, so each call restarts the window from zero.
                    AccStrangeTimer[nowIdx].cancel();
                    AccStrangeTimer[nowIdx].start();

                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[Start_ConAccPauseTimer] Exception !!!");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
            }



            /**
             * Value in seconds, used by Start_ConAccPauseTimer.
             */
            int PauseWait_Tick = 10;					//10초 안에 2번 이상의 Touch신호가 발생하는 경우
            boolean[] isChecking_Pause = null;			//2회 이상 동일 신호 발생 가능성 여부		(Touch신호 A, B, C, D)

            CountDownTimer[] AccStrangeTimer = null;

            public Sdb_DataClasses.EnergyMeterClass LivingRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass();
            public boolean LivingRoom_EnergyMeter_Data_First = true;
            public Sdb_DataClasses.EnergyMeterClass[] BadRoom_EnergyMeter = null;
            public boolean[] BadRoom_EnergyMeter_Data_First;
            public byte BadRoom_Em_Count = 0;

        } //end ConcentAccVal

        //Polling 설정 정보
        private class PollingList
        {
            private final class STATUS
            {
                public static final byte First = 0;				//첫번째 상태
                public static final byte FirstTimeOut = 1;		//Timeout으로 인하여 First 상태가 Break 된 경우
                public static final byte Normal = 2;
            }

            private final class STATUS_SUB
            {
                public static final byte Normal = 0;
                public static final byte EM_Polling = 1;
                /**
                 * Values 2 to 9 are unused. AccPwReset is 10, so checks must compare to the named
                 * constant, not to a position.
                 */
                public static final byte AccPwReset = 10;
            }

            public byte Status = 0;
            public byte StatusSub = 0;
            public int SearchTryCount = 0;

            public long NowTimeSetTickCount = 0;
            public long InfoCheckTimeTickCount = 0;
            public long AccPwResetTimeTickCount = 0;
            public boolean SystemTimeSetted = false;

            public int AccPwReset_Day = 0;

            private boolean OutingSync = true;

            public boolean Get_OutingSync() {return this.OutingSync; }
            public void Set_OutingSync(boolean val) { this.OutingSync = val; }

            public void NowTimeSetTickCountReset()
            {
                this.NowTimeSetTickCount = 0;
            }

            /**
             * Only First, FirstTimeOut and Normal are stored. Any other value leaves Status
             * unchanged with no error.
             */
            public void SetStatus(byte Val)
            {
                switch (Val)
                {
                    case Driver.PollingList.STATUS.First:
                        this.Status = Val;
                        break;
                    case Driver.PollingList.STATUS.FirstTimeOut:
                        this.Status = Val;
                        break;
                    case Driver.PollingList.STATUS.Normal:

                        this.Status = Val;
                        break;
                }
            }

        }
        }
}
