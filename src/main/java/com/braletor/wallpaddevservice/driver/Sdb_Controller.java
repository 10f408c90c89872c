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

}
