package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class KNX_Controller extends DeviceManager {

    private static final String TAG = "KNX_Driver";    // Log Print용 TAG

    //ALARM 서버 사용 유무
    private final boolean USE__ALARM_SERVER = true;
    private final boolean DEBUG__ALARM_SOUND_OUTPUT = false;

    private final boolean DEBUG_RESET_CHECK = false;
    private int ResetCheckCount = 0;

    //Wall Pad 고유 Address
    private final byte DEVICE_ADDRESS = (byte) 0x01;

    //1분간격 Time Setting
    private final long NOW_TIME_SINK_TICK = 60000;

    //Index MAXIMUM & MINIMUM 정의
    public static byte EM_FIX_INDEX_LIVING = 1;
    public static byte EM_INDEX_LIVING = (byte) -1;      //거실에너지 미터 인덱스
    public static byte BAD_EM_MAX_INDEX = (byte) 0x0F;    //침실에너지 미터 MAX인덱스
    public static byte LIGHT_SWITCH_MAX_INDEX = (byte) 0x0F;    //UserMicom Switch MAX인덱스

    private final int MAX_SEARCH_COUNT = 3;

    private final int TYPE_ONOFF = 0;
    private final int TYPE_DIMMING = 1;

    private static double NO_INFO_VALUE = -9999;

    // 5min time.
    private final long INFO_CHECK_TIME_TICK = 5 * 60 * 1000;

    /**
     * [드라이버 동기화 주요 변수]
     */
    private DriverInterOpAPI driverInterOpAPI = null;
    private KNX_Controller.Driver mDriver = null;

    // For Share Data Class
    private static KNX_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter;
    private static KNX_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter;
    private static boolean AllLightStatus = true;

    /**
     * The living meter data is static and shared across instances. This returns null until
     * something assigns it.
     */
    public static KNX_DataClasses.EnergyMeterClass Get_LivingEmData() {
        if (ShareLivingRoom_EnergyMeter != null) {

            return ShareLivingRoom_EnergyMeter;

        } else
            return null;
    }

    public static boolean GetAllLightStatus() {
        return AllLightStatus;
    }

    private void SetAllLightStatus(boolean status) {
        AllLightStatus = status;
    }

    public static KNX_DataClasses.EnergyMeterClass[] Get_BedEmData() {
        if (ShareBadRoom_EnergyMeter != null) {

            return ShareBadRoom_EnergyMeter;

        } else
            return null;
    }

    private void DriverReset() {
        //Driver를 새로 생성한다.

        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");
        Log.w(TAG, "          [DriverReset]");
        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");
        // A new Driver drops all cached device data and polling state held by the old one.
        mDriver = new Driver();

    }

    /**
     * Reset Bit Check.
     */
    private void DriverResetBitCheck() {

        boolean ret = false;
        // The returned data is not stored; the call is made only for its side effect on the
        // controller and for the log line.
        ret = (Send_Get_MasterCont(true) != null);
        Log.i(TAG, "[DriverResetBitCheck] CheckResetBit - ret : " + ret);
    }

    /**
     * KNX_Controller 생성자
     */
    public KNX_Controller() {
        Log.i(TAG, "[KNX_Controller] Create !!!");
        super.CommDataGeneration(1);
        // The Driver must exist before the receiver is registered, because onReceive dereferences
        // mDriver.Polling as soon as a broadcast arrives.
        mDriver = new Driver();
        Device_BrRegistration();
    }

    /**
     * WALLPAD_NOTIFY BroadcastReceiver 등록
     */

    private boolean Device_BrRegistration() {

        DeviceLog("Device_BrRegistration - Start");
        try {

            IntentFilter iFt = new IntentFilter();

            DeviceLog("Device_BrRegistration - iFt.addAction - " + "WALLPAD_NOTIFY");
            iFt.addAction("WALLPAD_NOTIFY");

            // svcContext must already be set. A failure is logged and reported as false, which the
            // constructor does not check.
            ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, iFt);

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Device_BrRegistration] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }
        return true;
    }

    /**
     * 에너지 미터 종류 상수 클래스 (ENERGY_METER TYPE)
     */
    public static class EM_TYPE {

        public static byte LIVING_ENERGY_METER = (byte) 0x00;      //거실에너지 미터 인덱스
        public static byte BAD_ENERGY_METER = (byte) 0x01;       //침실에너지 미터 인덱스
        public static byte LIGHT_SWITCH = (byte) 0x02;

        public static boolean CheckRange(byte TypeData) {

            // Accepts 0, 1 and 2 only; negative bytes such as (byte) 0xFF fail the first test.
            if (TypeData >= 0 && TypeData <= LIGHT_SWITCH)
                return true;

            return false;
        }

        public static String ToString(byte TypeData) {

            if (TypeData >= 0 && TypeData <= LIGHT_SWITCH)
                return "ENERGY_METER TYPE #" + TypeData;
            else
                return "UnDefined";
        }


    }

    /**
     * 디바이스 Index 상수 클래스 (DEVICE TYPE)
     * MasterController => 16
     * EnergyMeter => 0~15
     * Switch => 48
     * ALL => -1
     */
    public static class DEVICE_INDEX {

        /**
         * MASTER_CONT and LIVING_ENERGY_METER lie above 15, so the 0..15 range test in
         * DeviceInfo_UpdateVariables never captures them.
         */
        public static byte MASTER_CONT = (byte) 0x10;      //[EM_MAX_INDEX + 1] 번째를 의미
        public static byte LIVING_ENERGY_METER = (byte) 0x20;
        public static byte LIGHT_SWITCH = (byte) 0x30;
        /**
         * (byte) 0xFF is -1 in Java, outside the 0..15 meter range and distinct from every other
         * index.
         */
        public static byte ALL = (byte) 0xFF;       //모든 기기

        /**
         * Unassigned, so it holds the default 0.
         */
        public static byte ENERGY_METER;      // 0~15

        public static boolean CheckRange(byte TypeData) {

            if (TypeData >= 0 && TypeData <= 15) {
                return true;
            }
            if (TypeData == MASTER_CONT) {
                return true;
            }
            if (TypeData == LIGHT_SWITCH) {
                return true;
            }
            return false;
        }

        public static String ToString(byte TypeData) {

            if (TypeData >= 0 && TypeData <= 15) {
                return "ENERGY_METER #" + TypeData;
            }
            if (TypeData == MASTER_CONT) {
                return "MASTER_CONT";
            }
            if (TypeData == LIGHT_SWITCH) {
                return "LIGHT_SWITCH";
            }
            return "UnDefined";
        }
    }

    /**
     * WALLPAD_NOTIFY 수신 BroadcastReceiver
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");

            // Notifications are ignored until the first full info read has succeeded and Status is
            // 2.
            if (mDriver.Polling.Status != 2) {
                // Driver가 초기화가 되지 않았으면.
                return;
            }

            if (action.equals("WALLPAD_NOTIFY")) {

                // A missing KIND extra reads as 0 and falls to the default case.
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
                switch (kind) {
                    case 1025:
                    //NOTIFY_SYSTEMTIMESETTED
                    {
                        // 시스템 시간이 설정되면 다음 폴링에서 시간 설정을 다시 전송한다.
                        Log.d(TAG, "[NOTIFY_SYSTEMTIMESETTED] - Time Setting Reset !!!");
                        mDriver.Polling.NowTimeSetTickCountReset();
                        // The time resend itself happens in do_ctr when StatusSub is 0, not in
                        // this receiver thread.
                        mDriver.Polling.SystemTimeSetted = true;
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Driver Log 출력
     *
     * @param msg Log 출력할 메시지
     */
    @Override
    public void DeviceLog(String msg) {

        // Output depends on the shared log_sw switch, so every instance is silenced or enabled
        // together.
        if (!KNX_Controller.log_sw) {
            return;
        }

        Log.d(TAG, msg);
    }

    /**
     * KNX Controller 초기 구동용 함수
     *
     */
    @Override
    protected void do_boot() {
        //초기화 구문이 들어가야함.
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);

    }

    /**
     * KNX Controller의 주기 폴링 제어함수
     *
     */
    @Override
    protected void do_ctr() {

        DeviceLog("Polling ");

        //드라이버 동작을 총관리하여 작업지시를 내리는 역할을 함.
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            // The reset flag is cleared on every search-phase poll, so a reset request made during
            // the search does not abort the later polling loops.
            mDriver.SetReset(false);
            /**
             * 설치정보와 설치정보 Class에 동기화
             */
            if (mDriver.Polling.Status == 0) {
                // SearchTryCount is read before it is incremented, so Status moves to 1 on the
                // first call that sees a count above MAX_SEARCH_COUNT. Status 1 keeps calling
                // AllDevice_InfoRead on every poll until the master controller answers.
                if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) {
                    mDriver.Polling.Status = 1;

                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");

                    ServiceMain.deviceInitChecker.Remove(super.DeviceName);
                }
            }
            /**
             * 설치정보 Packet 전송절차 및 설치정보 Class에 동기화 전체 성공여부
             */
            boolean result1 = AllDevice_InfoRead(true);
            // This is false only when the master controller info fails all three system-mode
            // tries. Failures of meters or switches do not block Status 2.
            if (result1) {
                mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();
                mDriver.Polling.SetStatus((byte) 2);

                ServiceMain.deviceInitChecker.Remove(super.DeviceName);
            }
        } else if (mDriver.Polling.Status == 2)
        /**
         * [ Device Polling ]
         * Driver의 Status가 2로 설정되어진 후 각 장비별 Polling
         */
        {

            // 1. 마스터 컨트롤러
            if (mDriver.Polling.StatusSub == 0) {

                long NowTimeSet_NowTime = System.currentTimeMillis();
                // Math.abs lets a clock set backwards still trigger a resend once the gap exceeds
                // 60000 ms, instead of waiting for time to catch up.
                long Timegab1 = Math.abs(NowTimeSet_NowTime - mDriver.Polling.NowTimeSetTickCount);

                if (Timegab1 > NOW_TIME_SINK_TICK) {

                    mDriver.Polling.NowTimeSetTickCount = NowTimeSet_NowTime;

                    Log.d(TAG, "NowTimeSet : Result = " + Send_SetAll_TimeSetting());
                    Sleep(100);

                }

                if (mDriver.Polling.Get_OutingSync()) {

                    // Ctrl_OutingModeSync returns true whenever no exception is thrown, even if
                    // the controller gave no reply. The sync flag is therefore cleared after any
                    // attempt that does not throw.
                    if (Ctrl_OutingModeSync()) {

                        mDriver.Polling.Set_OutingSync(false);

                    }
                }

                long InfoCheckTime_NowTime = System.currentTimeMillis();

                long InfoCheckTimegap = Math.abs(InfoCheckTime_NowTime - this.mDriver.Polling.InfoCheckTimeTickCount);

                // Every 300000 ms (5 x 60 x 1000) all device info is re-read in non-system mode:
                // one request per device, with no retry on failure.
                if (InfoCheckTimegap > INFO_CHECK_TIME_TICK) {

                    this.mDriver.Polling.InfoCheckTimeTickCount = InfoCheckTime_NowTime;
                    AllDevice_InfoRead(false);

                }

                //DEVICE POLLING
                {

                    KNX_DataClasses.MasterControllerClass.DataClass dc = Send_Get_MasterCont(true);
                    if (dc != null) {
                        UpdateVariables(dc);
                    }

                    // StatusSub alternates each call. A 0 pass handles time, outing sync and the
                    // master controller, and the next pass handles meters and switches.
                    mDriver.Polling.StatusSub = 1;

                }

            } else if (mDriver.Polling.StatusSub == 1) {
                // 거실 에너지미터 정상 설치
                if (mDriver.Device.LivingRoom_EnergyMeter.Info.Install == true) {

                    KNX_DataClasses.EnergyMeterClass.DataClass dc =
                            Send_Get_LivingEnergyMeter();

                    if (dc != null) {
                        UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, dc);

                    }
                }
                // 거실 에너지미터 미설치
                else {
                    // A living meter marked not installed has its info requested again on every
                    // meter pass, with a single try.
                    DeviceInfo_UpdateVariables(DEVICE_INDEX.LIVING_ENERGY_METER, false);
                }

                // 2. 침실 에너지미터
                byte BadEnergyMeterCount = mDriver.Device.MasterController.Info.Bad_EnergyMeterCount;

                for (byte i = 0; i < BadEnergyMeterCount; i++) {

                    if (mDriver.GetReset()) {
                        // Returning here leaves StatusSub at 1, so the next poll restarts the
                        // meter and switch pass from the beginning.
                        return;
                    }
                    if (mDriver.Device.BadRoom_EnergyMeter[i].Info.Install == true) {
                        KNX_DataClasses.EnergyMeterClass.DataClass dc =
                                Send_Get_BadEnergyMeter(i);
                        if (dc != null) {
                            UpdateVariables_BadData(i, dc);
                        }
                    }
                    else {
                        // Uninstalled bedroom meters are re-queried on each pass, so a meter that
                        // appears later is picked up without a reset.
                        DeviceInfo_UpdateVariables(i, false);
                    }
                } // for

                // 3. Switch 관계
                byte SwitchCount = mDriver.Device.MasterController.Info.Light_SwitchCount;

                for (byte i = 0; i < SwitchCount; i++) {

                    if (mDriver.GetReset()) {
                        return;
                    }
                    if (mDriver.Device.Light_Switch_Class[i].Info.Install == true) {
                        KNX_DataClasses.LightSwithcClass.DataClass dc =
                                Send_Get_LightSwitch(i);
                        if (dc != null) {
                            UpdateVariables_SwitchData(i, dc);
                        }
                    }
                    else {
                        SwitchInfo_UpdateVariables(i, false);
                    }

                } // for

                mDriver.Polling.StatusSub = 0;

            } else {
                mDriver.Polling.StatusSub = 0;
            }
        } else {
            mDriver = new Driver();
        }
    }

    private boolean DeviceInfo_UpdateVariables(byte DeviceIndex, boolean system) {

        int retryCount;

        // 마스터컨트롤러 Status Update
        if (DeviceIndex == DEVICE_INDEX.MASTER_CONT) {

            KNX_DataClasses.MasterControllerClass.InfoClass ics;

            retryCount = 0;
            // 최대 3회 시도
            while (true) {

                if (retryCount == 3) {
                    break;
                }

                ics = Send_GetInfo_MasterCont();

                // Master controller and living meter stop at the first reply. In system mode a
                // failure costs up to 3 requests with 50 ms sleeps, and outside system mode one
                // failure returns false.
                if (ics != null) {

                    return UpdateVariables(ics);

                } else {

                    if (system) {
                        retryCount++;
                        Sleep(50);
                    } else {
                        return false;
                    }

                }
            }

        } else if (DeviceIndex == DEVICE_INDEX.LIVING_ENERGY_METER) {

            KNX_DataClasses.EnergyMeterClass.InfoClass ics;
            retryCount = 0;
            // 최대 3회 시도
            while (true) {

                if (retryCount == 3) {
                    break;
                }

                ics = Send_GetInfo_LivingEnergyMeter();

                if (ics != null) {

                    return UpdateVariables_Living(ics);

                } else {

                    if (system) {
                        retryCount++;
                        Sleep(50);
                    } else {
                        return false;
                    }

                }
            }

        } else if (DeviceIndex >= 0 && DeviceIndex <= BAD_EM_MAX_INDEX) {

            // Bedroom meters are asked three times even when they answer. Each reply overwrites
            // the stored info, and a null reply returns false at once unless system is true.
            KNX_DataClasses.EnergyMeterClass.InfoClass ics;

            retryCount = 0;

            // 3회 요청 (응답이 있어도 계속 요청)
            while (true) {

                if (retryCount == 3) {
                    break;
                }

                ics = Send_GetInfo_BadEnergyMeter(DeviceIndex);

                if (ics != null) {

                    UpdateVariables_Bad(DeviceIndex, ics);
                    retryCount++;

                } else {

                    if (system) {
                        retryCount++;
                        Sleep(50);
                    } else {
                        return false;
                    }

                }
            }

        } else if (DeviceIndex >= 0
                && DeviceIndex <= LIGHT_SWITCH_MAX_INDEX) {


            KNX_DataClasses.LightSwithcClass.InfoClass ics;
            retryCount = 0;

            // 3회 요청 (응답이 있어도 계속 요청)
            while (true) {

                if (retryCount == 3) {
                    break;
                }

                ics = Send_GetInfo_LightSwitch(DeviceIndex);

                if (ics != null) {

                    UpdateVariables_Switch(DeviceIndex, ics);
                    retryCount++;

                } else {

                    if (system) {
                        retryCount++;
                        Sleep(50);
                    } else {
                        return false;
                    }
                }
            }

        }
        // Bedroom meter and switch paths reach this line after their three requests, so they
        // report false even when replies were stored.
        return false;
    }
    /**
     * Switch 장비 정보 Update
     *
     * @param DeviceIndex switch 장비 index
     * @param system      첫 장비접속 유무 (재시도 여부)
     */

    private boolean SwitchInfo_UpdateVariables(byte DeviceIndex, boolean system)
    {
        int retryCount = 0;

        if (DeviceIndex >= 0 && DeviceIndex <= LIGHT_SWITCH_MAX_INDEX)
        {

            KNX_DataClasses.LightSwithcClass.InfoClass ics;
            retryCount = 0;

            // 3회 요청 (응답이 있어도 계속 요청)
            while (true)
            {

                if (retryCount == 3)
                {
                    break;
                }

                ics = Send_GetInfo_LightSwitch(DeviceIndex);

                if (ics != null)
                {

                    UpdateVariables_Switch(DeviceIndex, ics);
                    retryCount++;

                } else
                {

                    if (system)
                    {
                        retryCount++;
                        Sleep(50);
                    } else
                    {
                        return false;
                    }
                }
            }

        }
        return false;
    }


    /**
     * Wallpad Device 전체 정보 확인 루틴
     *
     * @param system 첫 장비접속 유무
     * @return 첫 접속 시 마스터컨트롤러 정보 취득 실패면 false, 그 외 true
     */
    private boolean AllDevice_InfoRead(boolean system) {

        DeviceLog("[AllDevice_InfoRead] Start (First:" + system + ")");

        if (!DeviceInfo_UpdateVariables(DEVICE_INDEX.MASTER_CONT, system)) {
            // Outside system mode a failed master read does not stop the routine. Meters and
            // switches are then read using the counts already cached in MasterController.Info.
            if (system)
                return false;
        }

        DeviceInfo_UpdateVariables(DEVICE_INDEX.LIVING_ENERGY_METER, system);


        //침실.
        byte BadEnergyMeterCount = mDriver.Device.MasterController.Info.Bad_EnergyMeterCount;

        for (byte i = 0; i < BadEnergyMeterCount; i++) {

            // An exception ends the remaining bedroom meters only. The switch loop below still
            // runs.
            try {
                DeviceInfo_UpdateVariables(i, system);

            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
                break;
            } catch (Exception e) {
                Log.e(TAG, "[DeviceFirstInfoRead:BadRoom_EnergyMeter Em Info Read] Exception Error ");
                LogUtil.errorLogInfo("", TAG, e);
                break;
            }
        }

        byte SwitchCount = mDriver.Device.MasterController.Info.Light_SwitchCount;

        for (byte i = 0; i < SwitchCount; i++) {

            try {

                SwitchInfo_UpdateVariables(i, system);
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
                break;
            } catch (Exception e) {
                Log.e(TAG, "[DeviceFirstInfoRead:LightSwitchCount Em Info Read] Exception Error ");
                LogUtil.errorLogInfo("", TAG, e);
                break;
            }
        }
        return true;
    }

    /**
     * Alarm 상태에 맞추어 마스터컨트롤러 외출 상태 동기화
     */

    private boolean Ctrl_OutingModeSync() {

        try {

            KNX_DataClasses.MasterControllerClass.DataClass dc =
                    new KNX_DataClasses.MasterControllerClass.DataClass();

            int AlarmStatus = DB_GetAlarmStatus();

            // Alarm status 3 and 6 set outing mode on the controller. Every other value, including
            // 0, 5 and unknown ones, clears it.
            switch (AlarmStatus) {
                default:

                    dc.OutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;

                    break;

                case 0:

                    dc.OutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;

                    break;

                case 3:

                    dc.OutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.SET;

                    break;

                case 5:

                    dc.OutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;

                    break;

                case 6:

                    dc.OutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.SET;

                    break;

            }

            // The controller's reply, not the request, is stored, so the cached state reflects
            // what the device accepted.
            KNX_DataClasses.MasterControllerClass.DataClass resultDc = Send_Set_MasterCont(dc);

            if (resultDc != null) {

                // The flag is cleared here on a confirmed reply, and the caller clears it again on
                // any true return.
                mDriver.Polling.Set_OutingSync(false);
                UpdateVariables(resultDc);

                Log.i(TAG, "[Ctrl_OutingModeSync] Setting : OK (OutingStatus:"
                        + KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS
                        .ToString(dc.OutingStatus) + ")");

            } else {

                Log.i(TAG, "[Ctrl_OutingModeSync]" + " Setting : Fail ... ");

            }

            return true;

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Ctrl_OutingModeSync]" + " [Exception Error]");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }
    /**
     * 미설치 상태인 거실/침실 전등 정보 재확인
     *
     * @param EmType 에너지미터 종류
     * @param Index  에너지미터 index
     */

    private void CheckLightConcentInfoRead(byte EmType, byte Index) {

        try {

            KNX_DataClasses.EnergyMeterClass.DataClass dc = null;

            if (EmType == EM_TYPE.LIVING_ENERGY_METER) {
                // dc stays null for any EmType other than the two handled, and the branches below
                // use dc only for those same two types.
                dc = mDriver.Device.LivingRoom_EnergyMeter.Data;
            } else if (EmType == EM_TYPE.BAD_ENERGY_METER) {
                dc = mDriver.Device.BadRoom_EnergyMeter[Index].Data;
            }

            if (EmType == EM_TYPE.LIVING_ENERGY_METER) {

                byte LightCount = mDriver.Device.GetLivingLightCount();

                if (LightCount > 0) {

                    for (byte i = 0; i < LightCount; i++) {

                        // Only lights still marked not installed are queried, so installed lights
                        // cost no traffic here.
                        if (dc.LivingLight[i].Info.Install == false) {

                            KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass ic =
                                    Send_GetInfo_LivingLight(Index, i);

                            if (ic != null) {
                                boolean ret = UpdateVariables(Index, i, ic);

                                if (ret) {

                                    Log.i(TAG,
                                            "[CheckLightConcentInfoRead]"
                                                    + "- EmIndex:"
                                                    + Index
                                                    + " , LightIndex:"
                                                    + i
                                                    + "     Update !!!");
                                }
                            }
                        }

                    }
                }

            }

            else if (EmType == EM_TYPE.BAD_ENERGY_METER) {

                byte LightCount = mDriver.Device.GetBadLightCount(Index);

                if (LightCount > 0) {

                    for (byte i = 0; i < LightCount; i++) {

                        if (dc.BadLight[i].Info.Install == false) {

                            KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass ic =
                                    Send_GetInfo_BadLight(Index, i);

                            if (ic != null) {
                                boolean ret = UpdateVariables(Index, i, ic);

                                if (ret) {

                                    Log.i(TAG,
                                            "[CheckLightConcentInfoRead]"
                                                    + "- EmIndex:"
                                                    + Index
                                                    + " , LightIndex:"
                                                    + i
                                                    + "     Update !!!");
                                }
                            }
                        }

                    }
                }

            }

        }       catch (RuntimeException e)
        {
           LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[CheckLightConcentInfoRead]" + " Exception Error ");
            LogUtil.errorLogInfo("", TAG, e);
        }
    }


}
