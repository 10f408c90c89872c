package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;
import java.util.Calendar;
import java.util.GregorianCalendar;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;

/**
 * Extends DeviceManager, which supplies SendNRead_Variable, AddDoCount, StatusChanged,
 * SendNotifyKindBR, Sleep, GetCtrDevParamParsing and the converters used below, together with the
 * overridden hooks do_boot, do_ctr, do_ctrEmm and NoSinkCtrl. All per-device state is kept in the
 * inner Driver object referenced by mDriver. The exceptions are a few static fields that other
 * classes read through the static getters.
 */
public class KNX_Controller extends DeviceManager {

    /**
     * Most log calls further down pass the literal "KNX_Driver", which has the same text as this
     * constant. Renaming TAG alone would therefore change only some of the log tags.
     */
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
    /**
     * Two different indexes stand for the living-room meter. Polling and control pass
     * EM_FIX_INDEX_LIVING (1) to CheckEmIndex and UpdateVariables_LivingData. GetConcentCount and
     * GetConcentInfo recognise EM_INDEX_LIVING (-1) as the key for living-room Concent data.
     * Because CheckEmIndex rejects -1, a helper accepts -1 only where it tests for it before
     * calling CheckEmIndex.
     */
    public static byte EM_INDEX_LIVING = (byte) -1;      //거실에너지 미터 인덱스
    /**
     * Upper bound 15 that DeviceInfo_UpdateVariables uses to route indexes 0..15 to Bad meter info
     * reads. Send_GetInfo_MasterCont also refuses a Bad meter count above 15, so valid 0-based
     * indexes stay within this bound.
     */
    public static byte BAD_EM_MAX_INDEX = (byte) 0x0F;    //침실에너지 미터 MAX인덱스
    /**
     * Bound 15 for switch indexes in SwitchInfo_UpdateVariables. The switch count in the master
     * info reply is limited to 0..15 as well, so 0-based indexes from that count fit.
     */
    public static byte LIGHT_SWITCH_MAX_INDEX = (byte) 0x0F;    //UserMicom Switch MAX인덱스

    /**
     * do_ctr tests this with a post-increment, so the comparison uses the old count. Counts 0, 1,
     * 2 and 3 are not greater than 3; the old count 4 is. Status 0 therefore falls back to status
     * 1 on the fifth initialisation pass.
     */
    private final int MAX_SEARCH_COUNT = 3;

    /**
     * Equal to the Type values 0 (on/off frame) and 1 (dimming frame) that do_ctrEmm passes as
     * literals to Send_Set_EnergyMeterLivingLight.
     */
    private final int TYPE_ONOFF = 0;
    private final int TYPE_DIMMING = 1;

    private static double NO_INFO_VALUE = -9999;

    // 5min time.
    private final long INFO_CHECK_TIME_TICK = 5 * 60 * 1000;

    /**
     * [드라이버 동기화 주요 변수]
     */
    private DriverInterOpAPI driverInterOpAPI = null;
    /**
     * Holds all protocol and device state. DriverReset, the fallback branch of do_ctr and the
     * constructor replace it as a whole. Code running after a call that can reset must read
     * mDriver again, because the old object is no longer the live one; the polling loops do this
     * by testing GetReset on each iteration.
     */
    private KNX_Controller.Driver mDriver = null;

    // For Share Data Class
    private static KNX_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter;
    /**
     * Static snapshots returned by Get_LivingEmData and Get_BedEmData. Building a DeviceList
     * points them at fresh placeholder objects, or sets the Bad array to null. The Update methods
     * later assign the driver's own objects to them. After a change, the getters therefore return
     * the same instances the driver keeps updating, not copies.
     */
    private static KNX_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter;
    /**
     * Starts true. UpdateVariables(DataClass) sets it to false when the master controller reports
     * batch-off SET and back to true on CLR; other batch-off values leave it unchanged. It is
     * static and is not reset when the Driver is rebuilt.
     */
    private static boolean AllLightStatus = true;

    /**
     * Returns the shared living-room meter. The result is null only before any KNX_Controller has
     * built its first DeviceList, because DeviceList construction always assigns a placeholder.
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

    /**
     * Null until SetBadRoom_EnergyMeter runs with a positive count during the first master info
     * merge. Building a new Driver sets it back to null until that happens again.
     */
    public static KNX_DataClasses.EnergyMeterClass[] Get_BedEmData() {
        if (ShareBadRoom_EnergyMeter != null) {

            return ShareBadRoom_EnergyMeter;

        } else
            return null;
    }

    /**
     * Replaces the Driver with a new one whose Reset flag is true and whose polling status is 0,
     * discarding all stored device info. From then on the Send_Get, Send_GetInfo and Send_Set
     * methods return null at once, and loops in do_ctr that test GetReset stop. The next do_ctr
     * pass clears the flag and repeats the full initialisation.
     */
    private void DriverReset() {
        //Driver를 새로 생성한다.

        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");
        Log.w(TAG, "          [DriverReset]");
        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");
        mDriver = new Driver();

    }

    /**
     * Reset Bit Check.
     */
    private void DriverResetBitCheck() {

        // Sends one master status request (command 17) and only logs whether a reply parsed.
        // Beyond logging and AddDoCount, its effect is that MasterCont_ReplyParsing calls
        // DriverReset itself when the reply's reset bit is set. Callers run it just before their
        // own DriverReset, while the current Driver's Reset flag is still false, so the request is
        // actually sent.
        boolean ret = false;
        ret = (Send_Get_MasterCont(true) != null);
        Log.i(TAG, "[DriverResetBitCheck] CheckResetBit - ret : " + ret);
    }

    /**
     * KNX_Controller 생성자
     */
    public KNX_Controller() {
        // CommDataGeneration(1) comes from DeviceManager. The Driver is created before
        // Device_BrRegistration because the receiver's onReceive reads mDriver.Polling as soon as
        // a broadcast arrives.
        Log.i(TAG, "[KNX_Controller] Create !!!");
        super.CommDataGeneration(1);
        mDriver = new Driver();
        Device_BrRegistration();
    }

    /**
     * WALLPAD_NOTIFY BroadcastReceiver 등록
     */

    private boolean Device_BrRegistration() {

        // Registers mWallPadNotifyBR for the WALLPAD_NOTIFY action on the service context. Any
        // exception is logged and gives false. The constructor ignores the result, so a failed
        // registration only means system-time notifications are never seen by this driver.
        DeviceLog("Device_BrRegistration - Start");
        try {

            IntentFilter iFt = new IntentFilter();

            DeviceLog("Device_BrRegistration - iFt.addAction - " + "WALLPAD_NOTIFY");
            iFt.addAction("WALLPAD_NOTIFY");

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

        /**
         * Values 0, 1 and 2 select the living meter, a Bad meter or a light switch. NoSinkCtrl's
         * Refresh and the RefreshResult methods use them. CheckRange accepts exactly 0..2, and
         * ToString turns those values into log text.
         */
        public static byte LIVING_ENERGY_METER = (byte) 0x00;      //거실에너지 미터 인덱스
        public static byte BAD_ENERGY_METER = (byte) 0x01;       //침실에너지 미터 인덱스
        public static byte LIGHT_SWITCH = (byte) 0x02;

        public static boolean CheckRange(byte TypeData) {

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
         * MASTER_CONT (16) sits just past the 0..15 energy-meter index range. CheckRange accepts
         * 0..15, 16 and 48 (LIGHT_SWITCH). LIVING_ENERGY_METER (32) and ALL (0xFF, which is -1 as
         * a byte) fall outside it, so NoSinkCtrl rejects them with FAIL;-300.
         * DeviceInfo_UpdateVariables still uses 32 internally to select the living meter branch.
         */
        public static byte MASTER_CONT = (byte) 0x10;      //[EM_MAX_INDEX + 1] 번째를 의미
        public static byte LIVING_ENERGY_METER = (byte) 0x20;
        public static byte LIGHT_SWITCH = (byte) 0x30;
        public static byte ALL = (byte) 0xFF;       //모든 기기

        /**
         * Has no initialiser, so it holds 0 unless assigned elsewhere. NoSinkCtrl compares the
         * Refresh device index against it to choose the energy-meter branch.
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

        // Broadcasts are dropped until polling reaches status 2, so a clock change during
        // initialisation does not mark the time for resending. The first status-2 pass sends the
        // time anyway, because NowTimeSetTickCount starts at 0.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");

            if (mDriver.Polling.Status != 2) {
                // Driver가 초기화가 되지 않았으면.
                return;
            }

            if (action.equals("WALLPAD_NOTIFY")) {

                // KIND defaults to 0 when the extra is missing. That value falls to the default
                // branch and is ignored; kind 1025 is the only value that acts.
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
                switch (kind) {
                    case 1025:
                    //NOTIFY_SYSTEMTIMESETTED
                    {
                        // 시스템 시간이 설정되면 다음 폴링에서 시간 설정을 다시 전송한다.
                        Log.d(TAG, "[NOTIFY_SYSTEMTIMESETTED] - Time Setting Reset !!!");
                        // Zeroing the tick makes the next StatusSub 0 pass in do_ctr see a gap far
                        // above 60 seconds. The freshly set system clock is therefore pushed to
                        // the devices within one polling cycle instead of after the next minute.
                        mDriver.Polling.NowTimeSetTickCountReset();
                        // Records that the notification arrived. The resend itself is driven by
                        // the zeroed tick above, not by this flag.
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

        // Output depends on this driver's log_sw switch, which SETLOGONOFF sets.
        if (!log_sw) {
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

        // Each call performs one step of a state machine kept in mDriver.Polling. Status 0 or 1
        // retries the full info read. Status 2 alternates StatusSub between 0 (master controller
        // housekeeping) and 1 (meters and switches). Any other status rebuilds the Driver. Master
        // work and meter/switch polling therefore run on alternate calls rather than in one call.
        DeviceLog("Polling ");

        //드라이버 동작을 총관리하여 작업지시를 내리는 역할을 함.
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            // A new Driver starts with Reset true, which makes the request methods return null.
            // Clearing the flag here is what lets initialisation requests go out. It is cleared on
            // every init pass, so a reset raised during a failed attempt, which leaves a new
            // Driver in status 0, does not block the next attempt.
            mDriver.SetReset(false);
            /**
             * 설치정보와 설치정보 Class에 동기화
             */
            if (mDriver.Polling.Status == 0) {
                // Once this fires, status becomes 1 and the device is removed from
                // ServiceMain.deviceInitChecker. Status 1 still runs AllDevice_InfoRead below on
                // every call. A late success moves to status 2 exactly as from status 0.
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
            // AllDevice_InfoRead(true) fails only when the master controller info cannot be read
            // and merged within three requests. On success the five-minute info timer starts from
            // now and polling moves to normal status. The device is removed from deviceInitChecker
            // here and at timeout, so removal happens whichever comes first.
            if (result1) {
                mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();
                // Normal polling begins with StatusSub 0, the value PollingList is constructed
                // with. The master controller is therefore handled first.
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

                // Math.abs lets a backwards clock jump trigger a resend as well: a negative gap
                // larger than 60 seconds in size counts like a forward one.
                long NowTimeSet_NowTime = System.currentTimeMillis();
                long Timegab1 = Math.abs(NowTimeSet_NowTime - mDriver.Polling.NowTimeSetTickCount);

                if (Timegab1 > NOW_TIME_SINK_TICK) {

                    // The tick is updated before sending. A failed time set is therefore retried
                    // only after another minute, not on every pass.
                    mDriver.Polling.NowTimeSetTickCount = NowTimeSet_NowTime;

                    // The result is only logged. Success or failure of the time set changes
                    // nothing else in the polling state.
                    Log.d(TAG, "NowTimeSet : Result = " + Send_SetAll_TimeSetting());
                    Sleep(100);

                }

                // OutingSync starts true in PollingList, and UpdateVariables(DataClass) sets it
                // again whenever the device outing state disagrees with the alarm status in the
                // database. The first normal pass therefore always pushes the database state to
                // the master controller.
                if (mDriver.Polling.Get_OutingSync()) {

                    // Ctrl_OutingModeSync returns true even when the set request gets no valid
                    // reply; only an exception keeps the flag set here. A device that still
                    // disagrees raises the flag again during the next master status merge.
                    if (Ctrl_OutingModeSync()) {

                        mDriver.Polling.Set_OutingSync(false);

                    }
                }

                long InfoCheckTime_NowTime = System.currentTimeMillis();

                long InfoCheckTimegap = Math.abs(InfoCheckTime_NowTime - this.mDriver.Polling.InfoCheckTimeTickCount);

                // Every five minutes (5 × 60 × 1000 = 300000 ms) the info of all devices is read
                // again with system=false. That means one attempt per device with failures
                // ignored, so version or count changes are still noticed after start-up.
                if (InfoCheckTimegap > INFO_CHECK_TIME_TICK) {

                    // The timer is reset before the read, so a slow or failing refresh runs at
                    // most once per interval.
                    this.mDriver.Polling.InfoCheckTimeTickCount = InfoCheckTime_NowTime;
                    AllDevice_InfoRead(false);

                }

                //DEVICE POLLING
                {

                    // Master status poll. MasterCont_ReplyParsing may reset the driver from inside
                    // this call when the reply's reset bit is set. In that case dc is null and
                    // nothing is merged.
                    KNX_DataClasses.MasterControllerClass.DataClass dc = Send_Get_MasterCont(true);
                    if (dc != null) {
                        // UpdateVariables(DataClass) compares the reply with the stored data and
                        // with the database alarm state. It may set OutingSync for the next master
                        // pass and may broadcast all-light notifications.
                        UpdateVariables(dc);
                    }

                    // StatusSub moves to 1 whether or not the poll succeeded, so a silent master
                    // controller does not hold up meter and switch polling.
                    mDriver.Polling.StatusSub = 1;

                }

            } else if (mDriver.Polling.StatusSub == 1) {
                // 거실 에너지미터 정상 설치
                if (mDriver.Device.LivingRoom_EnergyMeter.Info.Install == true) {

                    // Living status is requested with wire ID 1. The result is merged under
                    // EM_FIX_INDEX_LIVING (1), the index UpdateVariables_LivingData validates with
                    // CheckEmIndex.
                    KNX_DataClasses.EnergyMeterClass.DataClass dc =
                            Send_Get_LivingEnergyMeter();

                    if (dc != null) {
                        UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, dc);

                    }
                }
                // 거실 에너지미터 미설치
                else {
                    // An uninstalled living meter gets one info attempt per pass (system false). A
                    // meter that starts answering later is picked up without a restart.
                    DeviceInfo_UpdateVariables(DEVICE_INDEX.LIVING_ENERGY_METER, false);
                }

                // 2. 침실 에너지미터
                byte BadEnergyMeterCount = mDriver.Device.MasterController.Info.Bad_EnergyMeterCount;

                // The count comes from the master info captured at initialisation. It matches the
                // BadRoom_EnergyMeter array length, because a later count change resets the driver
                // instead of being stored.
                for (byte i = 0; i < BadEnergyMeterCount; i++) {

                    // Checked on every iteration because any request in the loop can reset the
                    // driver. Once mDriver is a new Driver, its Reset flag is true and the rest of
                    // the pass is abandoned, leaving the new Driver's StatusSub at its initial
                    // value.
                    if (mDriver.GetReset()) {
                        return;
                    }
                    // Install comes from the stored info written by initialisation or by the
                    // five-minute refresh. Installed meters are polled for status, and the others
                    // are asked again for info.
                    if (mDriver.Device.BadRoom_EnergyMeter[i].Info.Install == true) {
                        KNX_DataClasses.EnergyMeterClass.DataClass dc =
                                Send_Get_BadEnergyMeter(i);
                        if (dc != null) {
                            // The reply is merged under the 0-based index i.
                            // BadEnergyMeter_ReplyParsing has already matched it against reply ID
                            // i + 1.
                            UpdateVariables_BadData(i, dc);
                        }
                    }
                    else {
                        // Uninstalled Bad meters also get a single info attempt (system false).
                        // DeviceInfo_UpdateVariables routes indexes 0..15 to its Bad meter branch.
                        DeviceInfo_UpdateVariables(i, false);
                    }
                } // for

                // 3. Switch 관계
                byte SwitchCount = mDriver.Device.MasterController.Info.Light_SwitchCount;

                // The switch count also comes from the stored master info. Light_Switch_Class is
                // allocated only when that count is positive, so a zero count skips this loop
                // entirely.
                for (byte i = 0; i < SwitchCount; i++) {

                    if (mDriver.GetReset()) {
                        return;
                    }
                    // Installed switches are polled for their per-light on/off state. A changed
                    // light count in the reply resets the driver from inside the parse.
                    if (mDriver.Device.Light_Switch_Class[i].Info.Install == true) {
                        KNX_DataClasses.LightSwithcClass.DataClass dc =
                                Send_Get_LightSwitch(i);
                        if (dc != null) {
                            UpdateVariables_SwitchData(i, dc);
                        }
                    }
                    else {
                        // Uninstalled switches get a single info attempt via
                        // SwitchInfo_UpdateVariables with system false.
                        SwitchInfo_UpdateVariables(i, false);
                    }

                } // for

                // Back to 0, so the next call handles the master controller again.
                mDriver.Polling.StatusSub = 0;

            } else {
                // Any other StatusSub value, such as STATUS_SUB.AccPwReset (10), is reset to 0
                // without doing any work.
                mDriver.Polling.StatusSub = 0;
            }
        } else {
            // A status outside 0..2 rebuilds the Driver, which restarts initialisation from status
            // 0.
            mDriver = new Driver();
        }
    }

    /**
     * Reads one device's info and merges it through the matching UpdateVariables method. With
     * system true, a null reply is retried with Sleep(50) between attempts, up to three requests
     * in all; with system false the first null ends the call with false. The master and living
     * branches return the merge result at the first reply. The Bad and switch branches keep
     * requesting until three replies or failures have been counted and then fall through to false,
     * so their result is false even when every request succeeded.
     */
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

                if (ics != null) {

                    // Returns the merge result: true for a first store, a version change, or a
                    // count change that reset the driver; false when nothing changed or the first
                    // store was refused.
                    return UpdateVariables(ics);

                } else {

                    // Only the initial read retries. The periodic refresh and the per-poll
                    // re-query give up at the first null, which keeps each pass short.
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

                // The living meter request always uses wire ID 1, whatever DeviceIndex held.
                ics = Send_GetInfo_LivingEnergyMeter();

                if (ics != null) {

                    // Light info is read only when the living info merge reported a change. The
                    // first argument is EM_TYPE.LIVING_ENERGY_METER (0), which
                    // Send_GetInfo_LivingLight turns into request ID 1. The Concent count passed
                    // is 0, so living Concent info is not requested from this path.
                    if (!UpdateVariables_Living(ics)) return false;
                    LivingLightConcentInfoRead(EM_TYPE.LIVING_ENERGY_METER, ics.LightCount, (byte) 0);
                    return true;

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

            KNX_DataClasses.EnergyMeterClass.InfoClass ics;

            retryCount = 0;

            // 3회 요청 (응답이 있어도 계속 요청)
            while (true) {

                if (retryCount == 3) {
                    break;
                }

                ics = Send_GetInfo_BadEnergyMeter(DeviceIndex);

                if (ics != null) {

                    // Each reply is merged, and this meter's light and Concent info are read only
                    // when UpdateVariables_Bad reports a change. A success still counts toward the
                    // three requests, so a reachable meter is asked three times per call.
                    if (UpdateVariables_Bad(DeviceIndex, ics)) BadLightConcentInfoRead(DeviceIndex, ics.LightCount, ics.ConcentCount);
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
        // Returned after the retry budget is spent, or when the index matches none of the
        // branches.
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
        // Uses the same loop as the switch branch of DeviceInfo_UpdateVariables: up to three
        // requests, each reply merged by UpdateVariables_Switch. It returns false on every path,
        // so only the stored switch info shows whether the read worked.
        int retryCount = 0;

        // Indexes outside 0..15 are not requested. Send_GetInfo_LightSwitch further requires the
        // index to be below Light_Switch_Count.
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

                    // UpdateVariables_Switch stores the info and sizes the switch data on first
                    // install or on a version or light-count change; it calls StatusChanged only
                    // in the latter case.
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

        // Order matters here. The master controller goes first because its info supplies
        // Bad_EnergyMeterCount and Light_SwitchCount, and its first merge allocates the Bad meter
        // and switch arrays that the later loops index into.
        DeviceLog("[AllDevice_InfoRead] Start (First:" + system + ")");

        // During initialisation (system true), a failed master read or refused merge aborts with
        // false, so do_ctr stays in its init status. In the periodic refresh the failure is
        // ignored, and the other devices are read using the counts already stored.
        if (!DeviceInfo_UpdateVariables(DEVICE_INDEX.MASTER_CONT, system)) {
            if (system)
                return false;
        }

        // The living meter result is ignored in both modes, so a missing or silent living meter
        // does not block initialisation.
        DeviceInfo_UpdateVariables(DEVICE_INDEX.LIVING_ENERGY_METER, system);


        //침실.
        byte BadEnergyMeterCount = mDriver.Device.MasterController.Info.Bad_EnergyMeterCount;

        // Each Bad meter read is wrapped so that an exception ends this loop but not the method.
        // The switch loop and the true result still follow.
        for (byte i = 0; i < BadEnergyMeterCount; i++) {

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

        // Switches are read last, bounded by the switch count from the stored master info.
        // Exceptions end the loop in the same way.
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
        // True only means the master step passed or was skipped as non-fatal. Failures of
        // individual meters or switches are not reflected in the result.
        return true;
    }

    /**
     * Alarm 상태에 맞추어 마스터컨트롤러 외출 상태 동기화
     */

    private boolean Ctrl_OutingModeSync() {

        // Turns the database alarm status into the master controller's outing state and sends it
        // with the master set request (command 33). Codes 3 and 6 map to SET; 0, 5 and any other
        // code map to CLR. The new DataClass leaves BatchOffStatus and AllConcentStatus at their
        // defaults, and Send_Set_MasterCont encodes those defaults into the same frame.
        try {

            KNX_DataClasses.MasterControllerClass.DataClass dc =
                    new KNX_DataClasses.MasterControllerClass.DataClass();

            // DB_GetAlarmStatus already folds unknown codes to 0. The default branch here
            // therefore only repeats the CLR mapping.
            int AlarmStatus = DB_GetAlarmStatus();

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

            // A parsed reply is merged like a poll result. The merge compares the outing state
            // with the database again and may raise OutingSync once more if the device still
            // disagrees.
            KNX_DataClasses.MasterControllerClass.DataClass resultDc = Send_Set_MasterCont(dc);

            if (resultDc != null) {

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

        // Reached only through an exception. do_ctr then keeps OutingSync set and tries again on
        // the next master pass.
        return false;
    }
    /**
     * 미설치 상태인 거실/침실 전등 정보 재확인
     *
     * @param EmType 에너지미터 종류
     * @param Index  에너지미터 index
     */

    private void CheckLightConcentInfoRead(byte EmType, byte Index) {

        // Asks again for the info of living or Bad lights whose stored Install is still false,
        // using the stored light counts. For EmType values other than 0 or 1, both branches are
        // skipped and nothing is sent.
        try {

            KNX_DataClasses.EnergyMeterClass.DataClass dc = null;

            // dc is the stored data of the selected meter. Its light slots are read up to the
            // stored light count, and a missing slot throws and is logged by the catch at the end.
            if (EmType == EM_TYPE.LIVING_ENERGY_METER) {
                dc = mDriver.Device.LivingRoom_EnergyMeter.Data;
            } else if (EmType == EM_TYPE.BAD_ENERGY_METER) {
                // Index selects the Bad meter slot. It is passed unchanged to
                // Send_GetInfo_BadLight, which adds 1 to form the request ID.
                dc = mDriver.Device.BadRoom_EnergyMeter[Index].Data;
            }

            if (EmType == EM_TYPE.LIVING_ENERGY_METER) {

                byte LightCount = mDriver.Device.GetLivingLightCount();

                if (LightCount > 0) {

                    for (byte i = 0; i < LightCount; i++) {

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


    /**
     * Requests one living light's info with command 3 and two parameter bytes, the meter ID and
     * the light ID, each being the 0-based index plus 1; for example em_index 0 and light_index 2
     * send {1, 3}. The 14-byte reply is checked inside a do/while(false), so any break jumps to
     * the single return. Null means no valid reply. An InfoClass without Install set by this
     * method means the meter or light is reported absent or has no communication history.
     */
    private KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass Send_GetInfo_LivingLight(byte em_index, byte light_index) {
        byte RequestEnergyMeterID = 0;
        byte RequestLedLightID = 0;
        byte[] SendParam1 = new byte[2];
        byte[] RecvData = null;
        KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass Return = null;

        // A driver waiting for re-initialisation sends nothing.
        if (mDriver.GetReset()) return null;
        int int_EMID = em_index + 1;
        int int_LightID = light_index + 1;
        String Str_DebugDeviceNo = "[Send_GetInfo_LedLight:EM" + int_EMID + "," + "L" + int_LightID + "]";
        DeviceLog(Str_DebugDeviceNo + " Start");

        do {
            byte nLightCount = 0;
            // Passes for EM_FIX_INDEX_LIVING (1) and for 0..BadRoom_Em_Count-1.
            boolean bCheck = mDriver.Device.CheckEmIndex(em_index);
            if (bCheck == false) {
                Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : EmIndex - Out Of Range !!! (EmIndex:" + (int) em_index + ")");
                break;
            }

            // The light index range comes from the stored living info's LightCount, so this
            // request is possible only after UpdateVariables_Living has stored that info.
            nLightCount = mDriver.Device.GetLivingLightCount();

            if ((light_index >= 0) && (light_index < nLightCount)) {
                RequestEnergyMeterID = (byte) int_EMID;
                RequestLedLightID = (byte) int_LightID;

                SendParam1[0] = RequestEnergyMeterID;
                SendParam1[1] = RequestLedLightID;
                // SendNRead_Variable, inherited from DeviceManager, does the exchange. A null
                // result means no usable reply and is counted as a failure.
                RecvData = SendNRead_Variable((byte) 0x01, (byte) 0x03, SendParam1);

                if (RecvData == null) {
                    DeviceLog(Str_DebugDeviceNo + " Reply is null");
                    AddDoCount(false);
                    break;
                }
                // Any length other than 14 is rejected before indexing, so the fixed offsets used
                // below stay in range.
                if (RecvData.length != 14) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " Reply.length  fail ... " + RecvData.length);
                    AddDoCount(false);
                    break;
                }

                //    D1
                //         7     : EnergyMeter Exist Bit ( 0 = Exist, 1 = NOT_Exist )
                //         6 ~ 4 : Reserved (0)
                //         3 ~ 0 : EnergyMeter ID
                byte D1 = RecvData[0];
                // Only the low nibble is compared with the request, so the not-exist bit 7 does
                // not disturb the ID match. The reserved bits are checked next.
                byte ReplyEnergyMeterID = (byte) (((D1) & 0x0F));

                if (RequestEnergyMeterID != ReplyEnergyMeterID) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + (int) RequestEnergyMeterID + ", ReplyEnergyID:" + (int) ReplyEnergyMeterID + ")");
                    AddDoCount(false);
                    break;
                }

                int idx = 0;
                // Bits 4..6 of D1 must be clear. A set bit rejects the reply and counts as a
                // failure.
                if ((D1 & 0x70) != 0x00) {   // Reserved (must be 0)
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));
                    AddDoCount(false);
                    break;
                }
                // When the meter is reported absent, bytes 2..13 must all be zero. A non-zero byte
                // ends with null and all zeros return an empty InfoClass; neither case calls
                // AddDoCount.
                if ((D1 & 0x80) != 0x00) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!!");
                    for (idx = 2; idx < 14; idx++) {
                        if (RecvData[idx] != 0x00) {
                            Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + idx + ", data:" + (int) RecvData[idx] + ")");
                            break;
                        }
                    }
                    if (idx < 14) break;
                    Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                    break;
                }
                //    D2 : Led Light ID
                //         7     : LedLight Exist Bit
                //         6 ~ 4 : Reserved ( 0 )
                //         3 ~ 0 : Led Light ID
                byte D2 = RecvData[1];
                // D2's low nibble must echo the requested light ID, e.g. 3 for light_index 2.
                byte ReplyLedLightID = (byte) (((D2) & 0x0F));
                if (RequestLedLightID != ReplyLedLightID) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : EnergyMeter Req & Rsp ID different (RequestLedLightID:" + (int) RequestLedLightID + ", ReplyLedLightID:" + (int) ReplyLedLightID + ")");
                    AddDoCount(false);
                    break;
                }
                if ((D2 & 0x70) != 0x00) {   // Reserved (must be 0)
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
                    AddDoCount(false);
                    break;
                }
                // Light reported absent. ByteArray_ZeroCheck(RecvData, 2, 14) checks indices 2
                // through 13, because its third argument is an end index, not a length.
                if ((D2 & 0x80) != 0x00) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!!");
                    if (!ByteArray_ZeroCheck(RecvData, 2, 14)) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + (int) RecvData[2] + ")");
                        break;
                    }
                    Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                    break;
                } else if (ByteArray_ZeroCheck(RecvData, 2, 9)) {
                    // 디바이스에서 no communication history 를 의미
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " - No Communication History");
                    // Zeros in bytes 2..8 mean no communication history. An empty InfoClass is
                    // returned, and the version packet is not checked.
                    Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                    break;
                }

                //    VersionPacket from index 2 ( Check_VersionPacket() )
                if (Check_VersionPacket(RecvData, 2) == false) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " Check_VersionPacket  fail ... ");
                    AddDoCount(false);
                    break;
                }

                //    RecvData[10] : LED Support info (RecvData[9] is the version packet's model type)
                //         0     : 0 = OnOff Not Support, 1 = On/Off Support
                //         1     : 0 = Dimming Not Support, 1 = Dimming Support Bit[1]
                //         2     : 0 = Color Not Support, 1 = Color Support Bit[2]
                byte D11 = RecvData[10];
                //    RecvData[11] : bits 7 ~ 1 must be 0
                byte D12 = RecvData[11];
                // Byte 11 may use only bit 0. Any higher bit rejects the reply as a failure.
                if ((D12 & 0xFE) != 0) {   // Reserved (must be 0)
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D12));
                    AddDoCount(false);
                    break;
                }
                byte D13 = RecvData[11];
                byte D14 = RecvData[13];
                byte D15 = RecvData[12];

                Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                // Support bits come from byte 10: 0x01 OnOff, 0x02 Dimming, 0x04 Color; for
                // example 0x03 marks OnOff and Dimming. Only this path sets Install, which is what
                // lets the UpdateVariables overload store the info as a first update.
                int nSupLed = (int) RecvData[10];    //D11;
                if ((nSupLed & 0x01) != 0) Return.Support.OnOff = true;
                if ((nSupLed & 0x02) != 0) Return.Support.Dimming = true;
                if ((nSupLed & 0x04) != 0) Return.Support.Color = true;
                Return.Install = true;

                // Only a fully checked reply counts as a success for AddDoCount. The absent and
                // no-history paths count neither way.
                AddDoCount(true);
                break;
            } else {
                // An out-of-range light index returns null without sending a request and without
                // calling AddDoCount.
                Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : LightIndex - Out Of Range !!! (LightCount:" + (int) nLightCount + ", LightIndex:" + (int) light_index + ")");
                break;
            }
        } while (false);
        return Return;
    }
    /**
     * Same request and checks as Send_GetInfo_LivingLight, but with command 4 and the light count
     * of Bad meter em_index. The request ID is em_index + 1 here too, so meter 0, light 1 sends
     * {1, 2}. The extra inner do/while(false) only scopes the breaks; both loops run once.
     */
    private KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass Send_GetInfo_BadLight(byte em_index, byte light_index) {
        byte RequestEnergyMeterID = 0;
        byte RequestLedLightID = 0;
        byte[] SendParam1 = new byte[2];
        byte[] RecvData = null;
        KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass Return = null;

        if (mDriver.GetReset()) return null;
        int int_EMID = em_index + 1;
        int int_LightID = light_index + 1;
        String Str_DebugDeviceNo = "[Send_GetInfo_LedLight:EM" + int_EMID + "," + "L" + int_LightID + "]";
        DeviceLog(Str_DebugDeviceNo + " Start");

        do {
            byte nLightCount = 0;
            boolean bCheck = mDriver.Device.CheckEmIndex(em_index);
            if (bCheck == false) {
                Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : EmIndex - Out Of Range !!! (EmIndex:" + (int) em_index + ")");
                break;
            }

            // GetBadLightCount returns 0 for an invalid index or when the meter slot cannot be
            // read. A 0 count makes every light index out of range below.
            nLightCount = mDriver.Device.GetBadLightCount(em_index);

            do {
                if ((light_index >= 0) && (light_index < nLightCount)) {
                    RequestEnergyMeterID = (byte) int_EMID;
                    RequestLedLightID = (byte) int_LightID;

                    SendParam1[0] = RequestEnergyMeterID;
                    SendParam1[1] = RequestLedLightID;
                    // Command 4 is the Bad meter info command (CMDList GetInfo_BedEM). With two
                    // parameter bytes it addresses one light instead of the meter.
                    RecvData = SendNRead_Variable((byte) 0x01, (byte) 0x04, SendParam1);

                    if (RecvData == null) {
                        DeviceLog(Str_DebugDeviceNo + " Reply is null");
                        AddDoCount(false);
                        break;
                    }
                    if (RecvData.length != 14) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " Reply.length  fail ... " + RecvData.length);
                        AddDoCount(false);
                        break;
                    }

                    //    D1
                    //         7     : EnergyMeter Exist Bit ( 0 = Exist, 1 = NOT_Exist )
                    //         6 ~ 4 : Reserved (0)
                    //         3 ~ 0 : EnergyMeter ID
                    byte D1 = RecvData[0];
                    byte ReplyEnergyMeterID = (byte) (((D1) & 0x0F));

                    if (RequestEnergyMeterID != ReplyEnergyMeterID) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + (int) RequestEnergyMeterID + ", ReplyEnergyID:" + (int) ReplyEnergyMeterID + ")");
                        AddDoCount(false);
                        break;
                    }

                    int idx = 0;
                    if ((D1 & 0x70) != 0x00) {   // Reserved (must be 0)
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));
                        AddDoCount(false);
                        break;
                    }
                    if ((D1 & 0x80) != 0x00) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!!");
                        for (idx = 2; idx < 14; idx++) {
                            if (RecvData[idx] != 0x00) {
                                Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + idx + ", data:" + (int) RecvData[idx] + ")");
                                break;
                            }
                        }
                        if (idx < 14) break;
                        Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                        break;
                    }
                    //    D2 : Led Light ID
                    //         7     : LedLight Exist Bit
                    //         6 ~ 4 : Reserved ( 0 )
                    //         3 ~ 0 : Led Light ID
                    byte D2 = RecvData[1];
                    byte ReplyLedLightID = (byte) (((D2) & 0x0F));
                    if (RequestLedLightID != ReplyLedLightID) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : EnergyMeter Req & Rsp ID different (RequestLedLightID:" + (int) RequestLedLightID + ", ReplyLedLightID:" + (int) ReplyLedLightID + ")");
                        AddDoCount(false);
                        break;
                    }
                    if ((D2 & 0x70) != 0x00) {   // Reserved (must be 0)
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
                        AddDoCount(false);
                        break;
                    }
                    if ((D2 & 0x80) != 0x00) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!!");
                        if (!ByteArray_ZeroCheck(RecvData, 2, 14)) {
                            Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + (int) RecvData[2] + ")");
                            break;
                        }
                        Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                        break;
                    } else if (ByteArray_ZeroCheck(RecvData, 2, 9)) {
                        // 디바이스에서 no communication history 를 의미
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " - No Communication History");
                        Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                        break;
                    }

                    //    VersionPacket from index 2 ( Check_VersionPacket() )
                    if (Check_VersionPacket(RecvData, 2) == false) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " Check_VersionPacket  fail ... ");
                        AddDoCount(false);
                        break;
                    }

                    //    RecvData[10] : LED Support info (RecvData[9] is the version packet's model type)
                    //         0     : 0 = OnOff Not Support, 1 = On/Off Support
                    //         1     : 0 = Dimming Not Support, 1 = Dimming Support Bit[1]
                    //         2     : 0 = Color Not Support, 1 = Color Support Bit[2]
                    byte D11 = RecvData[10];
                    //    RecvData[11] : bits 7 ~ 1 must be 0
                    byte D12 = RecvData[11];
                    if ((D12 & 0xFE) != 0) {   // Reserved (must be 0)
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D12));
                        AddDoCount(false);
                        break;
                    }
                    byte D13 = RecvData[11];
                    byte D14 = RecvData[13];
                    byte D15 = RecvData[12];

                    Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                    int nSupLed = (int) RecvData[10];    //D11;
                    if ((nSupLed & 0x01) != 0) Return.Support.OnOff = true;
                    if ((nSupLed & 0x02) != 0) Return.Support.Dimming = true;
                    if ((nSupLed & 0x04) != 0) Return.Support.Color = true;
                    Return.Install = true;

                    AddDoCount(true);
                    break;
                } else {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : LightIndex - Out Of Range !!! (LightCount:" + (int) nLightCount + ", LightIndex:" + (int) light_index + ")");
                    break;
                }
            } while (false);
        } while (false);
        return Return;
    }
    /**
     * Reads each light's info, then each Concent's info, and merges every non-null reply. Failed
     * requests are skipped without retry. em_index is passed through unchanged to
     * Send_GetInfo_LivingLight and Send_GetInfo_Concent, which both add 1 to form the wire ID.
     */
    private void LivingLightConcentInfoRead(byte em_index, byte nLightCount, byte nConCount) {
        byte idx_Light = 0;
        byte idx_Con = 0;

        if (nLightCount > 0) {
            for (idx_Light = 0; idx_Light < nLightCount; idx_Light++) {
                KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass LightInfo = Send_GetInfo_LivingLight(em_index, idx_Light);
                // Replies are merged one light at a time, so a partial failure still stores the
                // lights that did answer.
                if (LightInfo != null) UpdateVariables(em_index, idx_Light, LightInfo);
            }
        }
        if (nConCount > 0) {
            for (idx_Con = 0; idx_Con < nConCount; idx_Con++) {
                KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = Send_GetInfo_Concent(em_index, idx_Con);
                if (ConcentInfo != null) UpdateVariables(em_index, idx_Con, ConcentInfo);
            }
        }
    }
    /**
     * Counterpart for Bad meter em_index. Lights go through Send_GetInfo_BadLight and the
     * BAD_LightClass overload, and Concents through Send_GetInfo_Concent and the Concent overload.
     * The counts come from the info reply just merged.
     */
    private void BadLightConcentInfoRead(byte em_index, byte nLightCount, byte nConCount) {
        byte idx_Light = 0;
        byte idx_Con = 0;

        if (nLightCount > 0) {
            for (idx_Light = 0; idx_Light < nLightCount; idx_Light++) {
                KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass LightInfo = Send_GetInfo_BadLight(em_index, idx_Light);
                if (LightInfo != null) UpdateVariables(em_index, idx_Light, LightInfo);
            }
        }
        if (nConCount > 0) {
            for (idx_Con = 0; idx_Con < nConCount; idx_Con++) {
                KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = Send_GetInfo_Concent(em_index, idx_Con);
                if (ConcentInfo != null) UpdateVariables(em_index, idx_Con, ConcentInfo);
            }
        }
    }
    @Override
    public String NoSinkCtrl(String Str) {
        // Answers read-only queries from the cached driver state without contacting any device.
        // "Refresh" takes a device index, an EmType and a third byte used as the meter or switch
        // index; "GetEnergyMeterCount" takes none. Results are "SUCCESS;..." strings. Failures are
        // FAIL;-110 before polling reaches status 2, -2 for a parse error, -300 for an index
        // outside DEVICE_INDEX.CheckRange and -1 for anything unmatched.
        DeviceLog("[NoSinkCtrl] Start");
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            Log.w("KNX_Driver", "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }
        do {
            int nParamLen = 5;
            // GetCtrDevParamParsing from DeviceManager splits Str into a command name and 5
            // parameter bytes. A non-zero ret means the string could not be parsed.
            CtrDevFormat Result = GetCtrDevParamParsing(Str, nParamLen);
            if (Result.ret != 0) {
                Log.w("KNX_Driver", "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + Result.ret + ")");
                return "FAIL;-2";
            }

            if (Result.CmdStr != null) {
                if (Result.CmdStr.equals("Refresh")) {
                    byte DeviceIndex = Result.param[0];
                    byte EmType = Result.param[1];
                    // Despite its name, this byte is passed on as the Bad meter or switch array
                    // index.
                    byte Reserved = Result.param[2];
                    DeviceLog("[NoSinkCtrl] : Refresh(DeviceIndex:" + String.format("%02X", DeviceIndex) + ")");

                    boolean IndexCheck = DEVICE_INDEX.CheckRange(DeviceIndex);
                    if (!IndexCheck) {
                        SHMem.retVal = "FAIL;-300";
                        return "FAIL;-300";
                    }

                    DeviceLog("[Refresh] Index : " + DEVICE_INDEX.ToString(DeviceIndex));

                    // The master controller is answered from stored info and data. An energy-meter
                    // index must equal DEVICE_INDEX.ENERGY_METER, after which EmType picks the
                    // living or Bad meter. Index 48 with EmType 2 selects a switch. Combinations
                    // that match none of these fall through to FAIL;-1.
                    if (DeviceIndex == DEVICE_INDEX.MASTER_CONT) return RefreshResult_MasterCont();
                    else if (DeviceIndex == DEVICE_INDEX.ENERGY_METER) {
                        if (EmType == EM_TYPE.LIVING_ENERGY_METER)
                            return RefreshResult_EnergyMeter(EmType, Reserved);
                        else if (EmType == EM_TYPE.BAD_ENERGY_METER)
                            return RefreshResult_EnergyMeter(EmType, Reserved);
                    } else if (DeviceIndex == DEVICE_INDEX.LIGHT_SWITCH) {
                        if (EmType == EM_TYPE.LIGHT_SWITCH)
                            return RefreshResult_LightSwitch(EmType, Reserved);
                    }
                } else if (Result.CmdStr.equals("GetEnergyMeterCount")) {
                    DeviceLog("[NoSinkCtrl] : Refresh - GetEnergyMeterCount");
                    // Counts come from the stored state only; see
                    // RefreshResult_GetEnergyMeterCount for the string layout.
                    return RefreshResult_GetEnergyMeterCount();
                }
            }
        } while (false);
        return "FAIL;-1";
    }

    /**
     * Control request for Concent outlets, built by do_ctrEmm. OnOff and Mode take 0 for the "-"
     * value in the field comments. The Concent send methods pack OnOff into bits 0..2 and Mode
     * into bits 4..5 of one frame byte.
     */
    public class ConcentControlClass
    {
        public byte OnOff = 0;                              //콘센트 On/Off (0:-, 1:On, 2:Off)
        public boolean CutOffConcentAccPw_Reset = false;    //차단기 누적적산 전력 리셋 (false:Normal, true:Reset)
        public boolean AlwaysConcentAccPw_Reset = false;    //상시 콘센트 누적 적산 전력 리셋 (false:Normal, true:Reset)
        public byte Mode = 0;                               //콘센트제어모드(자동/수동) (0:-, 1:Manual, 2:Auto)
        public boolean CutOffValSetting = false;            //차단값(와트) 설정 (false:Normal, true:Setting)

        /**
         * Accepts OnOff and Mode only within 0..2. The Concent senders call this before building a
         * frame and return null when it fails.
         */
        public boolean CheckRange()
        {
            if((OnOff != 0) && (OnOff != 1) && (OnOff != 2))
            {
                Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            if((Mode != 0) && (Mode != 1) && (Mode != 2))
            {
                Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + Mode + ")");
                return false;
            }

            return true;
        }

		public ConcentControlClass()
		{
		}
    }

    @Override
    protected String do_ctrEmm(DeviceCtrSHMem data) {
        // Carries out control commands that change device state. Each branch builds a control
        // object, sends it, merges a parsed reply into the stored state, and writes the result
        // string to data.retVal as well as returning it. Failures are FAIL;-110 for not
        // initialised, -2 for a parse error, -1 for an unknown command, -1010 for Refresh (served
        // by NoSinkCtrl) and -111 for a send whose reply was missing or invalid.
        String ret = "FAIL;-10";
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + data.cmd);
        DeviceLog("StrArg : " + data.StrArg);

        // polling status 0 / 1 : not ready yet
        if((mDriver.Polling.Status == 0)
                || (mDriver.Polling.Status == 1))
        {
            Log.w("KNX_Driver", "[do_ctrEmm] - Not Yet !!!");
            ret = "FAIL;-110";
            data.retVal = ret;
            return ret;
        }
        
        // Five parameter bytes are expected whatever the command. Each command reads only the
        // first one to three of them.
        DeviceManager.CtrDevFormat CDFormat = GetCtrDevParamParsing(data.StrArg, 5);
        if(CDFormat.ret != 0)
        {
            Log.w("KNX_Driver", "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + CDFormat.ret + ")");
            {
                ret = "FAIL;-2";
                data.retVal = ret;
                return ret;
            }
        }

        if(CDFormat.CmdStr == null)
        {
            ret = "FAIL;-1";
            data.retVal = ret;
            return ret;
        }

        //refresh to sink
        if(CDFormat.CmdStr.equals("Refresh"))
        {
            // Refresh is answered by NoSinkCtrl instead, so it is refused here with a code of its
            // own.
            Log.w("KNX_Driver", "[do_ctrEmm] Refresh Sink Control  Not Support !!!");
            ret = "FAIL;-1010";
            data.retVal = ret;
            return ret;
        }

        //living light dimming control
        if(CDFormat.CmdStr.equals("SetLightDimming"))
        {
            // SetLightDimming: param 0 is the living light index, or -1 for all lights, and param
            // 1 is the dimming value, which LightControlClass.CheckRange limits to 0..100.
            byte index = CDFormat.param[0];
            byte dimming = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetLightDimming(LightIndex:" + index + ", Dimming:" + dimming + ")");

            LightControlClass control = new LightControlClass();
            control.Dimming = dimming;

            // Type 1 builds a dimming frame. OnOff stays -1 in the control object, but the Type 1
            // frame does not use it.
            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingLight(index, control, 1);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            // Living replies are merged under EM_FIX_INDEX_LIVING (1), the index
            // UpdateVariables_LivingData validates.
            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //all light on off control
        if(CDFormat.CmdStr.equals("AllLightOnOff"))
        {
            byte byteOnOff = CDFormat.param[0];
            DeviceLog("[do_ctrEmm] : AllLightOnOff(ByteOnOff:" + byteOnOff + ")");

            KNX_DataClasses.MasterControllerClass.DataClass send_data = new KNX_DataClasses.MasterControllerClass.DataClass();
            
            // AllLightOnOff: param 0 equal to 0 sets batch-off; any other value sends
            // CLR_LIGHT_RECOVER. OutingStatus and AllConcentStatus go out at the new DataClass's
            // defaults.
            if(byteOnOff == 0)
                send_data.BatchOffStatus = KNX_DataClasses.BATCHOFF_STATUS.SET;
            else
                send_data.BatchOffStatus = KNX_DataClasses.BATCHOFF_STATUS.CLR_LIGHT_RECOVER;

            KNX_DataClasses.MasterControllerClass.DataClass data_ret = Send_Set_MasterCont(send_data);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            // Merging the reply is what updates AllLightStatus and sends the all-light broadcasts,
            // because UpdateVariables(DataClass) reacts to changes of BatchOffStatus.
            UpdateVariables(data_ret);  

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //living light on off control
        if(CDFormat.CmdStr.equals("SetLivingLightOnOff"))
        {
            byte index = CDFormat.param[0];
            byte byteOnOff = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetLivingLightOnOff(ByteOnOff:" + byteOnOff + ")");

            LightControlClass control = new LightControlClass();
            // Only 1 turns a light on; 0 or any other value is sent as 2 (off). Those are the
            // values LightControlClass.CheckRange accepts apart from -1.
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;

            // Type 0 frame: each light's first byte carries OnOff. Here only the selected index
            // gets it, the others get 0, and -1 would select all.
            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingLight(index, control, 0);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //light on off control
        if(CDFormat.CmdStr.equals("SetLightOnOff"))
        {
            // SetLightOnOff addresses a Bad meter light: param 0 is the meter index, param 1 the
            // light index (or -1) and param 2 the on/off value.
            byte em_index = CDFormat.param[0];
            byte index = CDFormat.param[1];
            byte byteOnOff = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetLightOnOff(EmIndex:" + em_index + ", LightIndex:" + index + ", ByteOnOff:" + byteOnOff + ")");

            LightControlClass control = new LightControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterBadLight(em_index, index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            // The reply is merged under em_index directly, the same 0-based index that
            // Send_Set_EnergyMeterBadLight validated.
            UpdateVariables_BadData(em_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //light switch on off control
        if(CDFormat.CmdStr.equals("SetLightSwitchOnOff"))
        {
            // SetLightSwitchOnOff: param 0 is the switch device index, param 1 the light on it (or
            // -1 for all lights) and param 2 the on/off value.
            byte switch_index = CDFormat.param[0];
            byte lightswitch_index = CDFormat.param[1];
            byte byteOnOff = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetLightSwitchOnOff(EmIndex:" + switch_index + ", LightIndex:" + lightswitch_index + ", ByteOnOff:" + byteOnOff + ")");

            LightControlClass control = new LightControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;

            // A failed send leaves the stored switch state unchanged. The next single-light set
            // therefore still fills the other lights from the last good state.
            KNX_DataClasses.LightSwithcClass.DataClass data_ret = Send_Set_LightSwitch(switch_index, lightswitch_index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_SwitchData(switch_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //living concent on off control
        if(CDFormat.CmdStr.equals("SetLivingConcentOnOff"))
        {
            byte index = CDFormat.param[0];
            byte byteOnOff = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetLivingConcentOnOff(ConcentIndex:" + index + ", ByteOnOff:" + byteOnOff + ")");

            // Concent on/off with Mode 0 leaves the mode bits clear. The frame byte becomes OnOff
            // in bits 0..2, so on gives 0x01 and off gives 0x02.
            ConcentControlClass control = new ConcentControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;
            control.Mode = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingConcent(index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //concent on off control
        if(CDFormat.CmdStr.equals("SetConcentOnOff"))
        {
            // Same as SetLivingConcentOnOff, but param 0 picks the Bad meter and the reply is
            // merged by UpdateVariables_BadData.
            byte em_index = CDFormat.param[0];
            byte index = CDFormat.param[1];
            byte byteOnOff = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetConcentOnOff(EmIndex:" + em_index + ", ConcentIndex:" + index + ", ByteOnOff:" + byteOnOff + ")");

            ConcentControlClass control = new ConcentControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;
            control.Mode = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterConcent(em_index, index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_BadData(em_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //living concent mode control
        if(CDFormat.CmdStr.equals("SetLivingConcentMode"))
        {
            byte index = CDFormat.param[0];
            byte byteMode = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetConcentMode(ConcentIndex:" + index + ", Mode:" + byteMode + ")");

            ConcentControlClass control = new ConcentControlClass();
            // Mode 1 stays 1 and anything else becomes 2, while OnOff 0 keeps the on/off bits
            // clear. For example, mode 2 is sent as (2 << 4) & 0x30 = 0x20.
            if(byteMode == 1)
                control.Mode = 1;
            else
                control.Mode = 2;
            control.OnOff = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingConcent(index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //concent mode control
        if(CDFormat.CmdStr.equals("SetConcentMode"))
        {
            byte em_index = CDFormat.param[0];
            byte index = CDFormat.param[1];
            byte byteMode = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetConcentMode(EmIndex:" + em_index + ", ConcentIndex:" + index + ", Mode:" + byteMode + ")");

            ConcentControlClass control = new ConcentControlClass();
            if(byteMode == 1)
                control.Mode = 1;
            else
                control.Mode = 2;
            control.OnOff = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterConcent(em_index, index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_BadData(em_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        // Command names matched by no branch end here.
        ret = "FAIL;-1";
        data.retVal = ret;
        return ret;
    }
    
    /**
     * Serialises stored meter info and data as ';'-terminated fields after "SUCCESS;": Install,
     * version text, light count, four light types and Concent count, then four fault flags. These
     * are followed by 8 fields per light, and per Concent its version text plus 9 fields. A
     * missing piece returns FAIL;-110 and an exception FAIL;-100000. EM_Index selects the Bad
     * meter slot and is ignored for the living meter.
     */
    private String RefreshResult_EnergyMeter(byte EM_type, byte EM_Index)
    {
        String ret = "FAIL;-100000";
        String LogTag = "[RefreshResult_EnergyMeter] (" + EM_type + ")";
        KNX_DataClasses.EnergyMeterClass.InfoClass msg_info = null;
        KNX_DataClasses.EnergyMeterClass.DataClass msg_data = null;

        DeviceLog(LogTag + " Start (EmType:" + EM_type + ")");

        // polling status 0 / 1 : not ready yet
        if((mDriver.Polling.Status == 0)
                || (mDriver.Polling.Status == 1))
        {
            Log.w("KNX_Driver", LogTag + " mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            ret = "FAIL;-110";
            return ret;
        }

        try
        {
            // null check
            if(mDriver == null)
            {
                Log.w("KNX_Driver", LogTag + " mDriver is null : Error");
                ret = "FAIL;-110";
                return ret;
            }
            
            if(!EM_TYPE.CheckRange(EM_type))
            {
                Log.w("KNX_Driver", LogTag + " CheckEmType(" + EM_type + ")  : Error");
                ret = "FAIL;-110";
                return ret;
            }

            // A Bad meter EM_Index outside the array throws, and the catch turns that into
            // FAIL;-100000.
            if(EM_type == EM_TYPE.LIVING_ENERGY_METER)
            {
                msg_info = mDriver.Device.LivingRoom_EnergyMeter.Info;
                msg_data = mDriver.Device.LivingRoom_EnergyMeter.Data;
            }
            else if(EM_type == EM_TYPE.BAD_ENERGY_METER)
            {
                msg_info = mDriver.Device.BadRoom_EnergyMeter[EM_Index].Info;
                msg_data = mDriver.Device.BadRoom_EnergyMeter[EM_Index].Data;
            }

            if(msg_info == null)
            {
                Log.w("KNX_Driver", LogTag + " Info is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            if(msg_data == null)
            {
                Log.w("KNX_Driver", LogTag + " Data is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            byte i;

            //Build Result String
            ret = "SUCCESS;";

            //Info
            //   - [설치여부] Install
            ret += msg_info.Install + ";";

            //   - [Version] Version
            ret += msg_info.Version.getStringData();

            //   - [측정단위 수량] LightCount (byte)
            ret += msg_info.LightCount + ";";

            //   - [측정단위 타입] LightType_X (byte)
            ret += msg_info.LightType_1 + ";";
            ret += msg_info.LightType_2 + ";";
            ret += msg_info.LightType_3 + ";";
            ret += msg_info.LightType_4 + ";";

            //   - [콘센트 수량] ConcentCount (byte)
            ret += msg_info.ConcentCount + ";";

            //Data
            //   - [통신] CommFault
            ret += msg_data.CommFault + ";";

            //   - [환경감지센서] AlmostSenFault
            ret += msg_data.AlmostSenFault + ";";

            //   - [무선모듈] WifiModuleFault
            ret += msg_data.WifiModuleFault + ";";

            //   - [온도감지센서] TempSenFault
            ret += msg_data.TempSenFault + ";";
            
            // Lights are listed up to the info's LightCount, so the data arrays must have been
            // sized from the same info. A shorter array throws and ends in FAIL;-100000.
            if(EM_type == EM_TYPE.LIVING_ENERGY_METER)
            {
                for(i=0;i<msg_info.LightCount; i++)
                {
                    //Living Light (구조 : 전등 고유정보 + 전등 상태정보)
                    if(msg_data.LivingLight[i] == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "] is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LivingLight[i].Info == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Info is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LivingLight[i].Data == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Data is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    //Info
                    //   - [설치여부] Install
                    ret += msg_data.LivingLight[i].Info.Install + ";";

                    //   - [제어 지원] Support
                    //      - OnOff
                    ret += msg_data.LivingLight[i].Info.Support.OnOff + ";";

                    //      - Dimming
                    ret += msg_data.LivingLight[i].Info.Support.Dimming + ";";

                    //      - Color
                    ret += msg_data.LivingLight[i].Info.Support.Color + ";";

                    //Data
                    //   - [전등 통신] CommFault
                    ret += msg_data.LivingLight[i].Data.CommFault + ";";

                    //    - [On/Off 현재센서] OnOff
                    ret += msg_data.LivingLight[i].Data.OnOff + ";";

                    //    - [Dimming 현재센서] Dimming
                    ret += msg_data.LivingLight[i].Data.Dimming + ";";

                    //    - [컬러링 현재센서] Color
                    ret += msg_data.LivingLight[i].Data.Color + ";";
                }
            }
            else
            {
                for(i=0;i<msg_info.LightCount; i++)
                {
                    //Bad Light (구조 : 전등 고유정보 + 전등 상태정보)
                    if(msg_data.BadLight[i] == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "] is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.BadLight[i].Info == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Info is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.BadLight[i].Data == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Data is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    //Info
                    //   - [설치여부] Install
                    ret += msg_data.BadLight[i].Info.Install + ";";

                    //   - [제어 지원] Support
                    //      - OnOff
                    ret += msg_data.BadLight[i].Info.Support.OnOff + ";";

                    //      - Dimming
                    ret += msg_data.BadLight[i].Info.Support.Dimming + ";";

                    //      - Color
                    ret += msg_data.BadLight[i].Info.Support.Color + ";";

                    //Data
                    //   - [전등 통신] CommFault
                    ret += msg_data.BadLight[i].Data.CommFault + ";";

                    //    - [On/Off 현재센서] OnOff
                    ret += msg_data.BadLight[i].Data.OnOff + ";";

                    //    - [Dimming 현재센서] Dimming
                    ret += msg_data.BadLight[i].Data.Dimming + ";";

                    //    - [컬러링 현재센서] Color
                    ret += msg_data.BadLight[i].Data.Color + ";";
                }
            }

            // Concent entries follow the lights in the same string, bounded by the info's
            // ConcentCount.
            for(i=0;i<msg_info.ConcentCount; i++)
            {
                //Concent (구조 : 콘센트 고유정보+콘센트 상태정보)
                if(msg_data.Concent[i] == null)
                {
                    Log.w("KNX_Driver", LogTag + " Concent[" + i + "] is null : Error");
                    ret = "FAIL;-110";
                    return ret;
                }

                if(msg_data.Concent[i].Info == null)
                {
                    Log.w("KNX_Driver", LogTag + " Concent[" + i + "].Info is null : Error");
                    ret = "FAIL;-110";
                    return ret;
                }

                if(msg_data.Concent[i].Data == null)
                {
                    Log.w("KNX_Driver", LogTag + " Concent[" + i + "].Data is null : Error");
                    ret = "FAIL;-110";
                    return ret;
                }

                //Info
                //   - [설치여부] Install
                ret += msg_data.Concent[i].Info.Install + ";";

                //   - [Version] Version
                ret += msg_data.Concent[i].Info.Version.getStringData();

                //Data
                //   - [콘센트 통신] CommFault
                ret += msg_data.Concent[i].Data.CommFault + ";";

                //   - [차단기상태] CutOffConcent
                //      - Status
                ret += msg_data.Concent[i].Data.CutOffConcent.Status + ";";

                //      - Mode (0:-, 1:Manual, 2:Auto)
                ret += msg_data.Concent[i].Data.CutOffConcent.Mode + ";";

                //      - NowPw
                ret += msg_data.Concent[i].Data.CutOffConcent.NowPw + ";";

                //      - AccPw
                ret += msg_data.Concent[i].Data.CutOffConcent.AccPw + ";";

                //      - CutOffVal
                ret += msg_data.Concent[i].Data.CutOffConcent.CutOffVal + ";";

                //   - [상시콘센트 사용전력량] AlwaysConcent
                //      - NowPw
                ret += msg_data.Concent[i].Data.AlwaysConcent.NowPw + ";";
                //      - AccPw
                ret += msg_data.Concent[i].Data.AlwaysConcent.AccPw + ";";
            }
        }
        catch (RuntimeException e)
        {
            // Exceptions here include array index errors for a meter, light or Concent index
            // beyond the stored arrays.
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", LogTag + " [Exception Error]");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }

        DeviceLog(LogTag + " return : " + ret);
        return ret;
    }
    
    /**
     * Same format for a switch: Install, version text, LightCount, four light types and CommFault,
     * then per light its Install, Support.OnOff, CommFault and OnOff. index picks the switch slot;
     * an index outside Light_Switch_Class throws and yields FAIL;-100000.
     */
    private String RefreshResult_LightSwitch(byte EM_type, byte index)
    {
        String ret = "FAIL;-100000";
        String LogTag = "[RefreshResult_LightSwitch] (" + EM_type + ")";
        KNX_DataClasses.LightSwithcClass.InfoClass msg_info = null;
        KNX_DataClasses.LightSwithcClass.DataClass msg_data = null;

        DeviceLog(LogTag + " Start (EmType:" + EM_type + ")");

        // polling status 0 / 1 : not ready yet
        if((mDriver.Polling.Status == 0)
                || (mDriver.Polling.Status == 1))
        {
            Log.w("KNX_Driver", LogTag + " mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            ret = "FAIL;-110";
            return ret;
        }

        try
        {
            // null check
            if(mDriver == null)
            {
                Log.w("KNX_Driver", LogTag + " mDriver is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            if(!EM_TYPE.CheckRange(EM_type))
            {
                Log.w("KNX_Driver", LogTag + " CheckEmType(" + EM_type + ")  : Error");
                ret = "FAIL;-110";
                return ret;
            }

            // Only EmType 2 selects data. Types 0 and 1 pass CheckRange but leave msg_info null
            // and return FAIL;-110.
            if(EM_type == EM_TYPE.LIGHT_SWITCH)
            {
                msg_info = mDriver.Device.Light_Switch_Class[index].Info;
                msg_data = mDriver.Device.Light_Switch_Class[index].Data;
            }

            if(msg_info == null)
            {
                Log.w("KNX_Driver", LogTag + " Info is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            if(msg_data == null)
            {
                Log.w("KNX_Driver", LogTag + " Data is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            byte i;

            //Build Result String
            ret = "SUCCESS;";

            //Info
            //   - [설치여부] Install
            ret += msg_info.Install + ";";

            //   - [Version] Version
            ret += msg_info.Version.getStringData();

            //   - [측정단위 수량] LightCount (byte)
            ret += msg_info.LightCount + ";";

            //   - [측정단위 타입] LightType_X (byte)
            ret += msg_info.LightType_1 + ";";
            ret += msg_info.LightType_2 + ";";
            ret += msg_info.LightType_3 + ";";
            ret += msg_info.LightType_4 + ";";

            //Data
            //   - [통신] CommFault
            ret += msg_data.CommFault + ";";

            if(EM_type == EM_TYPE.LIGHT_SWITCH)
            {
                for(i=0;i<msg_info.LightCount; i++)
                {
                    //Light Switch (구조 : 전등 고유정보 + 전등 상태정보)
                    if(msg_data.LightSwitch[i] == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "] is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LightSwitch[i].Info == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Info is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LightSwitch[i].Data == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Data is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    //Info
                    //   - [설치여부] Install
                    ret += msg_data.LightSwitch[i].Info.Install + ";";

                    //   - [제어 지원] Support
                    //      - OnOff
                    ret += msg_data.LightSwitch[i].Info.Support.OnOff + ";";

                    //Data
                    //   - [전등 통신] CommFault
                    ret += msg_data.LightSwitch[i].Data.CommFault + ";";

                    //    - [On/Off 현재센서] OnOff
                    ret += msg_data.LightSwitch[i].Data.OnOff + ";";
                }
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", LogTag + " [Exception Error]");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }

        DeviceLog(LogTag + " return : " + ret);
        return ret;
    }




	/**
	 * Builds "SUCCESS;" followed by Install, version text, the three device counts, five fault
	 * flags and the outing, batch-off and all-Concent status, all from stored state. REC is
	 * assigned in one expression at the end, so an exception leaves it at FAIL;-100000.
	 */
	private String RefreshResult_MasterCont()
	{
		String REC = "FAIL;-100000";
		DeviceLog("[RefreshResult_MasterCont]" + " Start");

		if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
		{
			Log.w("KNX_Driver", "[RefreshResult_MasterCont] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
			return "FAIL;-110";
		}

		try
		{

			if(mDriver == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " mDriver is null : Error");
				return "FAIL;-110";
			}

			if(mDriver.Device.MasterController == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " mDriver.Device.EnergyController is null : Error");
				return "FAIL;-110";
			}

			KNX_DataClasses.MasterControllerClass.InfoClass Info = mDriver.Device.MasterController.Info;
			KNX_DataClasses.MasterControllerClass.DataClass  Data  = mDriver.Device.MasterController.Data;

			if(Info == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " Info is null : Error");
				return "FAIL;-110";
			}

			if(Data == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " Data is null : Error");
				return "FAIL;-110";
			}

			// Unlike the other fields, AllConcentStatus gets no trailing ';'.
			REC = "SUCCESS" + ";"
					+ Info.Install + ";"
					+ Info.Version.getStringData()
					+ Info.Liv_EnergyMeterCount + ";"
					+ Info.Bad_EnergyMeterCount + ";"
					+ Info.Light_SwitchCount + ";"
					+ Data.PowerFault_Status + ";"
					+ Data.Fault_KnxGwComm + ";"
					+ Data.Fault_KnxGwSet + ";"
					+ Data.Fault_EmComm + ";"
					+ Data.Fault_LightSwitchComm + ";"
					+ Data.OutingStatus + ";"
					+ Data.BatchOffStatus + ";"
					+ Data.AllConcentStatus;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("KNX_Driver", "[RefreshResult_MasterCont]" + " [Exception Error]");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		DeviceLog("[RefreshResult_MasterCont] return : " + REC);

		return REC;
	}

	/**
	 * Layout: SUCCESS;livingLights;livingConcents;badCount; then lights;concents; for each Bad
	 * meter, then switchCount; and one light count per switch. For example, 3 living lights and 2
	 * Concents, one Bad meter with 2 lights and 1 Concent, and one switch with 4 lights give
	 * "SUCCESS;3;2;1;2;1;1;4;".
	 */
	private String RefreshResult_GetEnergyMeterCount()
	{
		String REC = "FAIL;-100000";
		DeviceLog("[RefreshResult_GetEnergyMeterCount]" + " Start");

		if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
		{
			Log.w("KNX_Driver", "[RefreshResult_GetEnergyMeterCount] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
			return "FAIL;-110";
		}

		try
		{
			if(mDriver == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_GetEnergyMeterCount]" + " mDriver is null : Error");
				return "FAIL;-110";
			}

			// the result is built apart so that a failure leaves REC at its FAIL value
			String Result = "SUCCESS" + ";" + mDriver.Device.GetLivingLightCount() + ";" + mDriver.Device.GetConcentCount(EM_INDEX_LIVING) + ";" + mDriver.Device.BadRoom_Em_Count + ";";
			// Bounded by the stored Bad meter count. A meter whose counts cannot be read
			// contributes 0;0; through the helpers' fallback value.
			for (byte emidx = 0; emidx < mDriver.Device.BadRoom_Em_Count; emidx++)
			{
				Result += mDriver.Device.GetBadLightCount(emidx) + ";" + mDriver.Device.GetConcentCount(emidx) + ";";
			}
			Result += mDriver.Device.Light_Switch_Count + ";";
			for(byte idx = 0; idx < mDriver.Device.Light_Switch_Count; idx++)
			{
				Result += mDriver.Device.GetLightSwitchCount(idx) + ";";
			}
			REC = Result;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("KNX_Driver", "[RefreshResult_GetEnergyMeterCount]" + " [Exception Error]");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		DeviceLog("[RefreshResult_GetEnergyMeterCount] return : " + REC);

		return REC;

	}

	/**
	 * Command 1 with no parameters. The 12-byte reply holds the 8-byte version packet at 0..7,
	 * fault bits in byte 8, and the living, Bad and switch counts in bytes 9..11, each accepted
	 * only in 0..15. Every rejection reports AddDoCount(false) and returns null.
	 */
	private KNX_DataClasses.MasterControllerClass.InfoClass Send_GetInfo_MasterCont()
	{
		if(mDriver.GetReset())
			return null;

		DeviceLog("[Send_GetInfo_MasterCont]" + " Start");

		KNX_DataClasses.MasterControllerClass.InfoClass Info =  null;

		// The master info request carries no parameter bytes.
		byte[] Reply = SendNRead_Variable((byte)1, (byte)1, null);


		if(Reply == null)
		{
			DeviceLog("[Send_GetInfo_MasterCont]" + " Reply is null");
			AddDoCount(false);
			return Info;
		}
		else if(Reply.length != 12)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] Reply.length  fail ... " + Reply.length);
			AddDoCount(false);
			return Info;
		}
		else if(Check_VersionPacket(Reply, 0) == false)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont]" + " Check_VersionPacket  fail ... ");
			AddDoCount(false);
			return Info;
		}
		else if((Reply[8] & 0x02) > 0x01 || (Reply[8] & 0x01) > 0x01)
		{
			// Reached when bit 1 (0x02) of byte 8 is set, because 0x02 > 0x01. The bit-0 test
			// cannot exceed 1, so only bit 1 rejects the reply here.
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] KNX G/W Communication Fail !!! " + ToByteString(Reply[8]));
			AddDoCount(false);
			return Info;
		}
		else if(Reply[9] < 0  || Reply[9] > 15)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] Living Room EnergyMeter Count - Out of Range !!! " + ToByteString(Reply[9]));
			AddDoCount(false);
			return Info;
		}
		else if(Reply[10] < 0  || Reply[10] > 15)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] Bad Room EnergyMeter Count - Out of Range !!! " + ToByteString(Reply[10]));
			AddDoCount(false);
			return Info;
		}
		else if(Reply[11] < 0  || Reply[11] > 15)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] LightSW(NetworkSW) Count - Out of Range !!! " + ToByteString(Reply[11]));
			AddDoCount(false);
			return Info;
		}
		else
		{
			Info = new KNX_DataClasses.MasterControllerClass.InfoClass();

			// Version.setData reads from offset 0, where Check_VersionPacket has just validated
			// the packet. A false result is handled like any other parse failure.
			if(Info.Version.setData(Reply, 0) == false)
			{
				Log.w("KNX_Driver", "[Send_GetInfo_MasterCont]" + " Info.Version.setData - Error");
				AddDoCount(false);
				return null;
			}
			else
			{
				// By this point bit 1 of byte 8 is clear, so Fault_KnxGwComm is stored as false;
				// only Fault_KnxGwSet can be true.
				Info.Fault_KnxGwComm = ((Reply[8] & 0x02)) == 0 ? false : true;
				Info.Fault_KnxGwSet = ((Reply[8] & 0x01)) == 0  ? false : true;
				Info.Liv_EnergyMeterCount = Reply[9];
				// These counts drive array sizes. The first merge allocates Bad meters and
				// switches from them, and later changes reset the driver.
				Info.Bad_EnergyMeterCount = Reply[10];
				Info.Light_SwitchCount = Reply[11];

				// Install true is what lets UpdateVariables treat this info as a first update.
				Info.Install = true;
				AddDoCount(true);
			}
		}

		return Info;
	}

    /**
     * Command 3 with the single ID byte 1; the living-light info request uses the same command
     * with two bytes. The 18-byte reply carries the ID and not-exist bit in byte 0, the version
     * packet in 1..8, the linkage bit in 11, the light count in the low 3 bits of 13, four 4-bit
     * light types in 14..15 and the Concent count in the low 3 bits of 17 (0..4).
     */
    private KNX_DataClasses.EnergyMeterClass.InfoClass Send_GetInfo_LivingEnergyMeter()
    {
    	if(mDriver.GetReset())
			return null;

        DeviceLog("[Send_GetInfo_LivingEnergyMeter:1]" + " Start");
        final byte EmIndex = 1;

        KNX_DataClasses.EnergyMeterClass.InfoClass Info =  null;

        // CheckEmIndex(1) passes through the EM_FIX_INDEX_LIVING test, so this guard holds even
        // before any Bad meter exists.
        if(mDriver.Device.CheckEmIndex(EmIndex) == false)
        {
          	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
      		return Info;
        }

        final byte SendID = (byte)(EmIndex);
  	    byte[] SndData = new byte[]{SendID};
  		byte[] Reply = SendNRead_Variable((byte)1, (byte)3, SndData);

  		if(Reply == null)
  		{
          	DeviceLog("[Send_GetInfo_LivingEnergyMeter:1]" + " Reply is null");
       		AddDoCount(false);
       		return Info;
        }
  		else if(Reply.length != 18)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] Reply.length  fail ... " + Reply.length);
       		AddDoCount(false);
       		return Info;
  		}
  		else if(SendID != ((byte)(Reply[0] & 0x0F)))
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]D1 : EnergyMeterI Req & Rsp ID different (RequestEnergyID:"+SendID+", ReplyEnergyID:"+((byte)(Reply[0] & 0x0F))+")");
       		AddDoCount(false);
       		return Info;
  		}
  		else if((Reply[0] & 0x80) != 0)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + "D1 : EnergyMeter Exist BIT Set !!!");
  			// Absent meter: bytes 1..17 must be zero. Zeros give an empty InfoClass and anything
  			// else gives null; neither path calls AddDoCount.
  			boolean alldataiszero = ByteArray_ZeroCheck(Reply, 1, Reply.length);

  			if(alldataiszero == false)
  			{
  				Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:1, data:"+Reply[1]+")");
  				return Info;//DO count를 차감하지 않음.
  			}
  			else
  				return new KNX_DataClasses.EnergyMeterClass.InfoClass();
  		}
  		else if(ByteArray_ZeroCheck(Reply, 1, Reply.length))
  		{
  			// With bytes 1..17 all zero and the exist bit clear, the reply means no communication
  			// history. It is returned as an empty InfoClass without a version check.
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " - No Communication History");
  			return new KNX_DataClasses.EnergyMeterClass.InfoClass();//통신이력 없음
  		}
  		else if(Check_VersionPacket(Reply, 1) == false)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " Check_VersionPacket  fail ... ");
       		AddDoCount(false);
       		return Info;
  		}
  		else if(((byte)(Reply[11] & 0x01)) != 0x00 && ((byte)(Reply[11] & 0x01)) != 0x01)
    	{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D12 : Linkage_Info - Out of Range !!! " + ((byte)(Reply[11] & 0x01)));
     		AddDoCount(false);
     		return Info;
    	}
  		else if(((byte)(Reply[13] & 0x07)) < 0 || ((byte)(Reply[13] & 0x07)) > 10)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : Light Count - Out of Range !!! " + ((byte)(Reply[13] & 0x07)));
     		AddDoCount(false);
     		return Info;
  		}
	    else if(((byte)(Reply[14] & 0x0F)) < 0 || ((byte)(Reply[14] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[14] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[14] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[15] & 0x0F)) < 0 || ((byte)(Reply[15] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[15] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[15] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[17] & 0x07)) < 0 || ((byte)(Reply[17] & 0x07)) > 4)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D18 : ConcentCount - Out of Range !!! " + ToByteString(((byte)(Reply[17] & 0x07))));
	   		AddDoCount(false);
	   		return Info;
	    }
  	    else
  	    {
  		    Info = new KNX_DataClasses.EnergyMeterClass.InfoClass();

  		    if(Info.Version.setData(Reply, 1) == false)
            {
            	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " Info.Version.setData - Error");
          		AddDoCount(false);
          		return null;
            }
            else
            {
            	Info.Linkage_Info = ((byte)(Reply[11] & 0x01));
            	Info.LightCount = ((byte)(Reply[13] & 0x07));
            	Info.LightType_1 = ((byte)(Reply[14] & 0x0F));
            	// Light types 2 and 4 are the high nibbles, and masking after the shift drops the
            	// sign extension. For example, byte 0xA3 gives type 1 = 3 and type 2 = 10.
            	Info.LightType_2 = (byte)((Reply[14] >> 4) & 0x0F);
            	Info.LightType_3 = ((byte)(Reply[15] & 0x0F));
            	Info.LightType_4 = (byte)((Reply[15] >> 4) & 0x0F);
            	// LightCount and ConcentCount later size the data arrays and are compared with
            	// every status reply. A mismatch there resets the driver.
            	Info.ConcentCount = ((byte)(Reply[17] & 0x07));

      		    Info.Install = true;
      		    AddDoCount(true);
            }
  	    }

  		return Info;
    }

    /**
     * Same reply checks as the living request, but with command 4 and ID EmIndex + 1. Bad meter 0
     * is requested as ID 1, and the reply's low nibble must be 1.
     */
    private KNX_DataClasses.EnergyMeterClass.InfoClass Send_GetInfo_BadEnergyMeter(byte EmIndex)
    {
    	if(mDriver.GetReset())
			return null;

        DeviceLog("[Send_GetInfo_BadEnergyMeter:"+(EmIndex+1)+"]" + " Start");

        KNX_DataClasses.EnergyMeterClass.InfoClass Info =  null;
        String LOG_TOP = "[Send_GetInfo_BadEnergyMeter:"+(EmIndex+1)+"]";


        if(mDriver.Device.CheckEmIndex(EmIndex) == false)
        {
          	Log.w("KNX_Driver", LOG_TOP + " Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
      		return Info;
        }

        // The wire ID is 1-based. The 4-bit reply nibble limits it to 15, matching the 0..15 count
        // cap.
        final byte SendID = (byte)(EmIndex+1);
  	    byte[] SndData = new byte[]{SendID};
  		byte[] Reply = SendNRead_Variable((byte)1, (byte)4, SndData);

  		if(Reply == null)
  		{
          	DeviceLog(LOG_TOP + " Reply is null");
       		AddDoCount(false);
       		return Info;
        }
  		else if(Reply.length != 18)
  		{
  			Log.w("KNX_Driver", LOG_TOP + " Reply.length  fail ... " + Reply.length);
       		AddDoCount(false);
       		return Info;
  		}
  		else if(SendID != ((byte)(Reply[0] & 0x0F)))
  		{
  			Log.w("KNX_Driver", LOG_TOP+"D1 : EnergyMeterI Req & Rsp ID different (RequestEnergyID:"+SendID+", ReplyEnergyID:"+((byte)(Reply[0] & 0x0F))+")");
       		AddDoCount(false);
       		return Info;
  		}
  		else if((Reply[0] & 0x80) != 0)
  		{
  			Log.w("KNX_Driver", LOG_TOP + "D1 : EnergyMeter Exist BIT Set !!!");
  			boolean alldataiszero = ByteArray_ZeroCheck(Reply, 1, Reply.length);

  			if(alldataiszero == false)
  			{
  				Log.w("KNX_Driver", LOG_TOP + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:1, data:"+Reply[1]+")");
  				return Info;//DO count를 차감하지 않음.
  			}
  			else
  				return new KNX_DataClasses.EnergyMeterClass.InfoClass();
  		}
  		else if(ByteArray_ZeroCheck(Reply, 1, Reply.length))
  		{
  			Log.w("KNX_Driver", LOG_TOP + " - No Communication History");
  			return new KNX_DataClasses.EnergyMeterClass.InfoClass();//통신이력 없음
  		}
  		else if(Check_VersionPacket(Reply, 1) == false)
  		{
  			Log.w("KNX_Driver", LOG_TOP + " Check_VersionPacket  fail ... ");
       		AddDoCount(false);
       		return Info;
  		}
  		else if(((byte)(Reply[11] & 0x01)) != 0x00 && ((byte)(Reply[11] & 0x01)) != 0x01)
    	{
  			Log.w("KNX_Driver", LOG_TOP + " D12 : Linkage_Info - Out of Range !!! " + ((byte)(Reply[11] & 0x01)));
     		AddDoCount(false);
     		return Info;
    	}
  		else if(((byte)(Reply[13] & 0x07)) < 0 || ((byte)(Reply[13] & 0x07)) > 10)
  		{
  			Log.w("KNX_Driver", LOG_TOP + " D14 : Light Count - Out of Range !!! " + ((byte)(Reply[13] & 0x07)));
     		AddDoCount(false);
     		return Info;
  		}
	    else if(((byte)(Reply[14] & 0x0F)) < 0 || ((byte)(Reply[14] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[14] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[14] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[15] & 0x0F)) < 0 || ((byte)(Reply[15] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[15] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[15] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[17] & 0x07)) < 0 || ((byte)(Reply[17] & 0x07)) > 4)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D18 : ConcentCount - Out of Range !!! " + ToByteString(((byte)(Reply[17] & 0x07))));
	   		AddDoCount(false);
	   		return Info;
	    }
  	    else
  	    {
  		    Info = new KNX_DataClasses.EnergyMeterClass.InfoClass();

  		    if(Info.Version.setData(Reply, 1) == false)
            {
            	Log.w("KNX_Driver", LOG_TOP + " Info.Version.setData - Error");
          		AddDoCount(false);
          		return null;
            }
            else
            {
            	Info.Linkage_Info = ((byte)(Reply[11] & 0x01));
            	Info.LightCount = ((byte)(Reply[13] & 0x07));
            	Info.LightType_1 = ((byte)(Reply[14] & 0x0F));
            	Info.LightType_2 = (byte)((Reply[14] >> 4) & 0x0F);
            	Info.LightType_3 = ((byte)(Reply[15] & 0x0F));
            	Info.LightType_4 = (byte)((Reply[15] >> 4) & 0x0F);
            	Info.ConcentCount = ((byte)(Reply[17] & 0x07));

      		    Info.Install = true;
      		    AddDoCount(true);
            }
  	    }

  		return Info;


    }


//[Light Switch]
    /**
     * 조명 스위치 인벤토리 요청
     * (Light Switch 정보요청)
     */
    private KNX_DataClasses.LightSwithcClass.InfoClass Send_GetInfo_LightSwitch(byte EmIndex) {
        // Command 5 with ID EmIndex + 1. The 16-byte reply has the ID and not-exist bit in byte 0,
        // the version packet in 1..8, the linkage bit in 11, the light count in the low 3 bits of
        // 12 and four 4-bit light types in 13..14. No Concent count is carried.
        if(mDriver.GetReset())
            return null;
        int EmNo = EmIndex+1;

        String DebugTag = "[Send_GetInfo_LightSwitch:"+EmNo+"]";
        DeviceLog(DebugTag+" Start");

        // Valid switch indexes are 0..Light_Switch_Count-1, a count taken from the master info.
        if(!mDriver.Device.CheckSwitchIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }


        byte Param[]= new byte[1];
        Param[0] = (byte)(EmNo);
        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 5, Param);
        if(Return_byte == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else
        {
            if(Return_byte.length != 16) {
                Log.w("KNX_Driver", DebugTag + " Reply.length  fail ... " + Return_byte.length);
                AddDoCount(false);
                return null;
            }
        }

        int index = 0;

        //=====D1 : [3:0] : EnergyMeterID / [7] : Exist BIT=====//
        byte RespEmID = Return_byte[index];
        RespEmID &= 0x0F;
        if(Param[0] != RespEmID) {
            Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeterI Req & Rsp ID different (RequestEnergyID:" + Param[0] + ", ReplyEnergyID:" + RespEmID +")");
            AddDoCount(false);
            return null;
        }
        // Switch reported absent: bytes 1..15 must be zero. Zeros give an empty InfoClass and
        // other data gives null; neither path calls AddDoCount.
        if ((Return_byte[index] & 0x80) != 0x00) {
            Log.w("KNX_Driver", DebugTag + "D1 : LightSwitch Exist BIT Set !!!");

            //0x00 Check from index 1
            if(!ByteArray_ZeroCheck(Return_byte, 1, Return_byte.length)) {
                Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + 1 + ", data:" + Return_byte[1] +")");
                return null;
            }

            KNX_DataClasses.LightSwithcClass.InfoClass ClientData = new KNX_DataClasses.LightSwithcClass.InfoClass();
            return ClientData;
        }
        // index is now 1, the start of the version packet.
        index++;

        // Bytes 1..15 all zero mean no communication history.
        if(ByteArray_ZeroCheck(Return_byte, index, 16)) {
            Log.w("KNX_Driver", DebugTag + " - No Communication History");
            KNX_DataClasses.LightSwithcClass.InfoClass ClientData = new KNX_DataClasses.LightSwithcClass.InfoClass();
            return ClientData;
        }
        //VersionPacket
        if(!Check_VersionPacket(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Check_VersionPacket  fail ... ");
            AddDoCount(false);
            return null;
        }

        //=====D12 : [0] : Install LinkInfo=====//
        byte Linkage_Info = Return_byte[11];
        Linkage_Info &= 0x01;
        if(Linkage_Info != 0 && Linkage_Info != 1) {
            Log.w("KNX_Driver", DebugTag + " D12 : Linkage_Info - Out of Range !!! " + Linkage_Info);
            AddDoCount(false);
            return null;
        }

        //=====D13 : [2:0] : Light Count=====//
        byte LightCount = Return_byte[12];
        LightCount &= 0x07;
        // The count comes from the low 3 bits of byte 12, so it lies in 0..7.
        if(LightCount < 0 || LightCount > 10) {
            Log.w("KNX_Driver", DebugTag + " D14 : Light Count - Out of Range !!! " + LightCount);
            AddDoCount(false);
            return null;
        }


        //[D14]
        byte[] LightTypes = new byte[2];
        //=====D14 : [3:0] : Light Type 1 / [7:4] : Light Type 2=====//
        byte LightType_1 = Return_byte[13];
        // The high nibble is saved before LightType_1 is masked, because the mask would otherwise
        // clear it.
        LightTypes[1] = (byte)((LightType_1 >> 4) & 0x0F);
        LightType_1 &= 0x0F;
        if(LightType_1 < 0 || LightType_1 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_1);
            AddDoCount(false);
            return null;
        }
        byte LightType_2 = (byte)((byte)(LightTypes[1])&0x0F);
        if(LightType_2 < 0 || LightType_2 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_1);
            AddDoCount(false);
            return null;
        }

        //[D15]
        byte[] LightTypes2 = new byte[2];
        //=====D15 : [3:0] : Light Type 3 / [7:4] : Light Type 4=====//
        byte LightType_3 = Return_byte[14];
        LightTypes2[1] = (byte)((LightType_3 >> 4) & 0x0F);
        LightType_3 &= 0x0F;
        if(LightType_3 < 0 || LightType_3 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_3);
            AddDoCount(false);
            return null;
        }
        byte LightType_4 = (byte)((byte)(LightTypes2[1])&0x0F);
        if(LightType_4 < 0 || LightType_4 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_3);
            AddDoCount(false);
            return null;
        }

        KNX_DataClasses.LightSwithcClass.InfoClass ClientData = new KNX_DataClasses.LightSwithcClass.InfoClass();

        // The version is copied from byte 1, where Check_VersionPacket validated it.
        if(!ClientData.Version.setData(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }

        ClientData.Linkage_Info = Linkage_Info;
        ClientData.LightCount = LightCount;
        ClientData.LightType_1 = LightType_1;
        ClientData.LightType_2 = LightType_2;
        ClientData.LightType_3 = LightType_3;
        ClientData.LightType_4 = LightType_4;
        ClientData.Install = true;
        AddDoCount(true);
        return ClientData;
    }
//[Light Switch]


//[Common]
    /**
     * [버전 Packet 확인]
     * 리턴 타입 : Boolean
     * (Version Packet 정보 확인용)
     */
    private boolean Check_VersionPacket(byte[] nVerPacket, int index) {
        // Validates an 8-byte version packet starting at index. The year may be any value, month
        // must be 1..12 and day 1..31, major, minor and commit may be any value, and the
        // manufacturer number and model type must both be 1. For a 12-byte master reply at index
        // 0, bytes 0..7 are checked.
        if(nVerPacket == null) {
            Log.w("KNX_Driver", "[Check_VersionPacket] nVerPacket is null !!!");
            return false;
        }
        // The length must cover index through index + 7. A 14-byte light reply with index 2, for
        // example, needs at least 10 bytes.
        if(nVerPacket.length < (index+8)) {
            Log.w("KNX_Driver", "[Check_VersionPacket] nVerPacket.length Error (length:" + nVerPacket.length +")");
            return false;
        }

        //=====Release_Year : 1Byte=====//
        index++;

        //=====Release_Month : 1Byte=====//
        byte Month = nVerPacket[index];
        if(Month < 1 || Month > 12) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Build Date (Month) - Out of Range !!! "+ToByteString(Month));
            return false;
        }
        index++;

        //=====Release_Day : 1Byte=====//
        byte Day = nVerPacket[index];
        if(Day < 1 || Day > 31) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Build Date (Day) - Out of Range !!! "+ToByteString(Day));
            return false;
        }
        index++;

        //=====Release_Ver_Major : 1Byte=====//
        index++;

        //=====Release_Ver_Minor : 1Byte=====//
        index++;

        //=====Release_Ver_Commit : 1Byte=====//
        index++;

        //=====Manufacturer Number : 1Byte=====//
        byte Manufacturer_Num = nVerPacket[index];
        // Byte 6 of the packet must be 1 and byte 7 (model type) must be 1. In the Concent info
        // reply the second of these is also the Concent type byte.
        if(Manufacturer_Num != 1) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Manufacturer Number - Out of Range !!! "+ToByteString(Manufacturer_Num));
            return false;
        }
        index++;

        //=====Model Type : 1Byte=====//
        byte Model_Type = nVerPacket[index];
        if(Model_Type != 1) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Model Type - Out of Range !!! "+ToByteString(Model_Type));
            return false;
        }

        return true;
    }


    /**
     * 전체 장치 시간설정
     * 리턴 타입 : Boolean
     * (장치 시간설정)
     */
    private boolean Send_SetAll_TimeSetting() {
        // Time set, command 14 (CMDList SetAll_TimeSetting 0x0E), with 7 bytes: year minus 2000,
        // month, day, hour, minute, second and weekday. Unlike the other request methods it does
        // not check the Reset flag. Success requires a 7-byte reply that echoes the same bytes.
        String DebugTag = "[Send_SetAll_TimeSetting]";
        DeviceLog(DebugTag+" Start");

        byte Time[] = new byte[7];
        GregorianCalendar cal = new GregorianCalendar();
        // Calendar months are 0-based, hence the + 1 on the next line. The year is sent as an
        // offset from 2000 in one byte.
        Time[0] = (byte)(cal.get(Calendar.YEAR) - 2000);
        Time[1] = (byte)(cal.get(Calendar.MONTH)+1);
        Time[2] = (byte)cal.get(Calendar.DAY_OF_MONTH);
        Time[3] = (byte)cal.get(Calendar.HOUR_OF_DAY);
        Time[4] = (byte)cal.get(Calendar.MINUTE);
        Time[5] = (byte)cal.get(Calendar.SECOND);
        // Day of week sent as 1 (Monday) .. 7 (Sunday)
        switch(cal.get(Calendar.DAY_OF_WEEK))
        {
            // Calendar numbers Sunday as 1. The device order here is Monday 1 through Sunday 7, so
            // Sunday maps to 7 and the other days shift down by one.
            case Calendar.SUNDAY:    Time[6] = 7; break;
            case Calendar.MONDAY:    Time[6] = 1; break;
            case Calendar.TUESDAY:    Time[6] = 2; break;
            case Calendar.WEDNESDAY: Time[6] = 3; break;
            case Calendar.THURSDAY:    Time[6] = 4; break;
            case Calendar.FRIDAY:    Time[6] = 5; break;
            case Calendar.SATURDAY:    Time[6] = 6; break;
            default:
                Time[6] = 1;
                Log.e("KNX_Driver", "[Send_Time] DAY_OF_WEEK Out Of Range !!!(" + cal.get(Calendar.DAY_OF_WEEK) + ")");
                break;
        }

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 14, Time);
        if(Return_byte == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return false;
        }
        else
        {
            if(Return_byte.length != 7) {
                Log.w("KNX_Driver", DebugTag + " Reply.length  fail ... " + Return_byte.length);
                AddDoCount(false);
                return false;
            }
        }


        // Any differing byte counts as a failed set, and AddDoCount(false) is reported.
        for(int i=0; i<7; i++) {
            if(Time[i] != Return_byte[i]) {
                Log.w("KNX_Driver", DebugTag + " Reply Data Comp Error !!! (i:" + i + ")");
                AddDoCount(false);
                return false;
            }
        }

        AddDoCount(true);
        return true;
    }



//[Common]


//[Master Controller]
    /**
     * 마스터 컨트롤러 제어상태 요청
     * (Master Controller 정보요청)
     */
    private KNX_DataClasses.MasterControllerClass.DataClass Send_Get_MasterCont(boolean IsDebugLog) {
        // Command 17 (CMDList Get_MasterCont 0x11). With IsDebugLog false the reply is not parsed:
        // any reply of 3 or more bytes returns an empty DataClass and AddDoCount is not called.
        // With true, the reply goes through MasterCont_ReplyParsing, which can itself reset the
        // driver.
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_MasterCont]";
        DeviceLog(DebugTag + " Start");

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 17, null);



        // In this mode neither success nor failure is reported to AddDoCount.
        if(!IsDebugLog) {
            if (Return_byte == null) {
                DeviceLog(DebugTag + " Reply is null");
                return null;
            } else {
                if (Return_byte.length < 3) {
                    Log.w("KNX_Driver", DebugTag + " Reply.length  fail #1 ... " + Return_byte.length);
                    return null;
                }else {
                    return new KNX_DataClasses.MasterControllerClass.DataClass();
                }
            }
        }

        KNX_DataClasses.MasterControllerClass.DataClass ReplyClass = MasterCont_ReplyParsing(Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Master Controller]


//[Energy Meter]
    /**
     * 에너지미터 요청 (거실 에너지 미터의 경우)
     * (Energy Meter 정보요청)
     */

    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Get_LivingEnergyMeter() {
        // Command 19 (CMDList Get_LivEM 0x13) with ID 1. Parsing uses EmIndex 1, the value
        // LivingEnergyMeter_ReplyParsing compares with bit 0 of the reply's first byte.
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_LivingEnergyMeter]";
        DeviceLog(DebugTag + " Start");

        byte EmIndex = 1;

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 19, new byte[]{EmIndex});
        KNX_DataClasses.EnergyMeterClass.DataClass ReplyClass = LivingEnergyMeter_ReplyParsing((byte) 19, EmIndex, Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }


    /**
     * 에너지미터 인벤토리 요청 (일반 에너지 미터의 경우)
     * (Energy Meter 정보요청)
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Get_BadEnergyMeter(byte EmIndex) {
        // Command 20 (CMDList Get_BedEM 0x14) with ID EmIndex + 1. BadEnergyMeter_ReplyParsing
        // checks the reply's low nibble against the same value.
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_EnergyMeter]";
        DeviceLog(DebugTag + " Start");

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 20, new byte[]{(byte)(EmIndex+1)});
        KNX_DataClasses.EnergyMeterClass.DataClass ReplyClass = BadEnergyMeter_ReplyParsing((byte) 20, EmIndex, Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Energy Meter]


//[Light Switch]
    /**
     * 조명 스위치 현 상태값 요청
     * (Light Switch 정보요청)
     */
    private KNX_DataClasses.LightSwithcClass.DataClass Send_Get_LightSwitch(byte EmIndex) {
        // Command 21 (CMDList Get_NetworkSW 0x15) with ID EmIndex + 1, parsed by
        // LightSwitch_ReplyParsing against the stored light count.
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_LightSwitch]";
        DeviceLog(DebugTag + " Start");

        if(!mDriver.Device.CheckSwitchIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 21, new byte[]{(byte)(EmIndex+1)});
        KNX_DataClasses.LightSwithcClass.DataClass ReplyClass = LightSwitch_ReplyParsing((byte) 21, EmIndex, Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Light Switch]


//[Concent]
    /**
     * 콘센트 인벤토리 요청
     * (Concent 정보요청)
     */

    private KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Send_GetInfo_Concent(byte EmIndex, byte ConcentIndex) {
        // Command 6 with the meter ID and Concent ID, each being the index + 1; meter 0 and
        // Concent 1 send {1, 2}. The 10-byte reply carries the meter ID in the low nibble of byte
        // 0, the Concent ID in the low 3 bits of byte 1 and the version packet in 2..9. The
        // Concent type is byte 9, which is also the packet's model type, and both checks require
        // 1.
        if(mDriver.GetReset())
            return null;
        int EmNo = EmIndex+1;
        int ConcentNo = ConcentIndex+1;

        String DebugTag = "[GetInfo_Concent:E"+EmNo+",C"+ConcentNo+"]";
        DeviceLog(DebugTag+" Start");

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        // The Concent index must be below the stored Concent count of that meter. Concent info can
        // therefore be requested only after its meter's info is stored.
        byte ConcentCount =  mDriver.Device.GetConcentCount(EmIndex);
        if(ConcentCount < 0 || ConcentIndex >= ConcentCount) {
            Log.w("KNX_Driver", DebugTag+" Param : ConcentIndex - Out Of Range !!! (ConcentCount:" + ConcentCount+", ConcentIndex:" + ConcentIndex+")");
            return null;
        }

        byte Param[]= new byte[2];
        Param[0] = (byte)(EmNo);
        Param[1] = (byte)(ConcentNo);
        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 6, Param);
        if(Return_byte == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else
        {
            if(Return_byte.length != 10) {
                Log.w("KNX_Driver", DebugTag + " Reply.length  fail ... " + Return_byte.length);
                AddDoCount(false);
                return null;
            }
        }

        int index = 0;

        //=====D1 : [3:0] : EnergyMeterID / [7] : Exist BIT=====//
        byte RespEmID = Return_byte[index];
        RespEmID &= 0x0F;
        if(Param[0] != RespEmID) {
            Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + Param[0] + ", ReplyEnergyID:" + RespEmID+")");
            AddDoCount(false);
            return null;
        }
        //(Support) : [6:4] :  Unused Bit
        if((Return_byte[index] & 0x70) != 0x00) {
            Log.w("KNX_Driver", DebugTag + " D1 : (Support) : Unused Bit Set !!! " +String.format("0x%02X", Return_byte[index]));
            AddDoCount(false);
            return null;
        }
        // Meter reported absent: bytes 2..8 must be zero. All zeros give an empty InfoClass; any
        // other data gives null without AddDoCount.
        if ((Return_byte[index] & 0x80) != 0x00) {
            Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Exist BIT Set !!!");

            //0x00 Check from index 2
            if(!ByteArray_ZeroCheck(Return_byte, 2, 9)) {
                Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + (index+1) + ", data:" + Return_byte[index+1] +")");
                return null;
            }

            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            return ClientData;
        }
        index++;



        //=====D2 : [2:0] : ConcentID / [6:3] : Unused / [7] : Exist BIT=====//
        byte RespConcentID = Return_byte[index];
        // The Concent ID uses only bits 0..2, unlike the 4-bit meter ID, and bits 3..6 must be
        // clear.
        RespConcentID &= 0x07;
        if(Param[1] != RespConcentID) {
            Log.w("KNX_Driver", DebugTag + "D2 : EnergyMeter Req & Rsp ID different (RequestConcentID:" + Param[1] + ", ReplyConcentID:" + RespConcentID +")");
            AddDoCount(false);
            return null;
        }
        //(Support) : [6:3] :  Unused Bit
        if((Return_byte[index] & 0x78) != 0x00) {
            Log.w("KNX_Driver", DebugTag + " D2 : (Support) : Unused Bit Set !!! " +String.format("0x%02X", Return_byte[index]));
            AddDoCount(false);
            return null;
        }
        if ((Return_byte[index] & 0x80) != 0x00) {
            Log.w("KNX_Driver", DebugTag + "D2 : Concent Exist BIT Set !!!");

            //0x00 Check from index 2
            if(!ByteArray_ZeroCheck(Return_byte, index+1, 9)) {
                Log.w("KNX_Driver", DebugTag + "D2 : Concent Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + (index+1) + ", data:" + Return_byte[index+1] +")");
                return null;
            }

            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            return ClientData;
        }
        index++;

        // Zeros in bytes 2..8 mean no communication history; the version is not checked in that
        // case.
        if(ByteArray_ZeroCheck(Return_byte, 2, 9)) {
            Log.w("KNX_Driver", DebugTag + " - No Communication History");
            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            return ClientData;
        }
        //VersionPacket
        if(!Check_VersionPacket(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Check_VersionPacket  fail ... ");
            AddDoCount(false);
            return null;
        }

        //=====D10 : [7:0] : Concent Type=====//
        byte ConcentType = Return_byte[9];
        // Byte 9 must be 1. Check_VersionPacket has already required the same byte, as model type,
        // to be 1.
        if(ConcentType != 1)
        {
            Log.w("KNX_Driver", DebugTag + " D10 : Concent Type Error (data:"+String.format("0x%02X", ConcentType)+")");
            AddDoCount(false);
            return null;
        }

        KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();

        if(!ClientData.Version.setData(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }

        ClientData.Install = true;
        AddDoCount(true);
        return ClientData;
    }


    /**
     * 마스터 컨트롤러 제어
     * (Master Controller 개별 제어)
     */
    private KNX_DataClasses.MasterControllerClass.DataClass Send_Set_MasterCont(KNX_DataClasses.MasterControllerClass.DataClass ControlParam) {
        // Command 33 (CMDList Set_MasterCont 0x21) with three bytes: outing status (0..2, low 2
        // bits), batch-off status (0..4, low 3 bits) and all-Concent status (0..2, low 2 bits).
        // Out-of-range values return null before anything is sent. The reply has the same format
        // as a status poll and goes through the same parser.
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Set_MasterCont]";
        DeviceLog(DebugTag + " Start");

        if(ControlParam ==  null) {
            Log.w("KNX_Driver", DebugTag + " Param : ControlData is null");
            return null;
        }

        if ((ControlParam.OutingStatus < 0) || (ControlParam.OutingStatus > 2))
        {
            Log.w("KNX_Driver", DebugTag+ " Param : ControlData.OutingStatus - Out Of Range !!!(OutingStatus:" + ControlParam.OutingStatus+")");
            return null;
        }
        if ((ControlParam.BatchOffStatus < 0) || (ControlParam.BatchOffStatus > 4))
        {
            Log.w("KNX_Driver", DebugTag+ " Param : ControlData.BatchOffStatus - Out Of Range !!!(BatchOffStatus:" + ControlParam.BatchOffStatus+")");
            return null;
        }
        if ((ControlParam.AllConcentStatus < 0) || (ControlParam.AllConcentStatus > 2))
        {
            Log.w("KNX_Driver", DebugTag+ " Param : ControlData.AllConcentStatus - Out Of Range !!!(AllConcentStatus:" + ControlParam.AllConcentStatus+")");
            return null;
        }

        byte control[] = new byte[3];
        control[0] = 0x00;
        // The shift by 0 leaves the value in place; only the mask affects it.
        control[0] = (byte)((ControlParam.OutingStatus << 0)&0x03);

        control[1] = 0x00;
        control[1] =  (byte)((ControlParam.BatchOffStatus<< 0)&0x07);

        control[2] = 0x00;
        control[2] = (byte)((ControlParam.AllConcentStatus << 0)&0x03);

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 33, control);
        KNX_DataClasses.MasterControllerClass.DataClass ReplyClass = MasterCont_ReplyParsing(Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Master Controller]


    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterLivingLight(byte LightIndex, LightControlClass LightControl, int Type){
        // Command 35 (CMDList Set_LivEM 0x23). The frame is meter ID 1, a 0 byte, the light count,
        // 3 bytes per light, the Concent count and 1 byte per Concent; 2 lights and 1 Concent give
        // 4 + 6 + 1 = 11 bytes. The (byte) size cast stays in range, because stored counts are at
        // most 7 lights and 4 Concents, i.e. 29 bytes.
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterLivingLightAll]"+" Start");

            // Both counts come from the stored living info. The Concent count is looked up under
            // EM_INDEX_LIVING (-1).
            byte LightCount = (byte)mDriver.Device.GetLivingLightCount();
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EM_INDEX_LIVING);

            // Count When Fail Skip Check
            if(LightCount == 0){
                // A meter with no stored lights cannot be addressed by this frame, so the call
                // fails before sending.
                Log.w("KNX_Driver","[Send_Set_EnergyMeterLivingLightAll]"+" GetLivingLightCount result = 0 .... ");
                return null;
            }

            // -1 selects every light; any other index must be below the stored count.
            if((LightIndex != -1) && (LightIndex >= LightCount)){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterLivingLightAll] Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
                return null;
            }

            if(LightControl == null){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterLivingLightAll]"+" Param : LightControl is null !!!");
                return null;
            }

            if(!LightControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLivingLightAll]" + " Param : LightControl.CheckRange() Error !!!");
                return null;
            }

            // Sized for 3 bytes per light whatever Type is. For a Type other than 0 or 1, one byte
            // per light is written, the Concent section follows directly, and the last 2 ×
            // LightCount bytes stay 0.
            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];

            int x = 0;
            ParamBytes[x++] = (byte)1;
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            if(Type == 0) {
                for (byte ii = 0; ii < LightCount; ii++) {
                    // With LightIndex -1 every light gets the OnOff value. Otherwise only the
                    // matching light gets it, and the others get 0.
                    ParamBytes[x++] = (LightIndex == -1) ? LightControl.OnOff : (ii == LightIndex) ? LightControl.OnOff : 0x00;
                    ParamBytes[x++] = 0x00; // Dimming
                    ParamBytes[x++] = 0x00; // Reserved
                }
            }else if(Type == 1) {
                for (byte ii = 0; ii < LightCount; ii++) {
                    ParamBytes[x++] = 0x00; // Reserved
                    ParamBytes[x++] = (LightIndex == -1) ? LightControl.Dimming : (ii == LightIndex) ? LightControl.Dimming : 0x00;
                    ParamBytes[x++] = 0x00; // Reserved
                }
            } else {
                // Unknown type: one reserved byte per light
                for (byte ii = 0; ii < LightCount; ii++) {
                    ParamBytes[x++] = 0x00; // Reserved
                }
            }
            // The Concent section is sent with all bytes 0 in a light command.
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                ParamBytes[x++] = 0x00; // Reserved
            }
            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)35, ParamBytes);
            // Parsed with EmIndex 1, so the reply's bit-0 ID check matches the ID sent.
            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = LivingEnergyMeter_ReplyParsing((byte)35, (byte)1,RecvFrame);
            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterLivingLightAll]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }

            // Success Case
            AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    /**
     * Command 36 (CMDList Set_BedEM 0x24) with the same frame layout as the living version. The
     * meter ID is EmIndex + 1, only on/off values are sent, and the Concent bytes are 0.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterBadLight(byte EmIndex, byte LightIndex, LightControlClass LightControl){
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterLight]"+" Start");

            if(!mDriver.Device.CheckEmIndex(EmIndex)){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]"+" Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
                return null;
            }

            byte LightCount = (byte)mDriver.Device.GetBadLightCount(EmIndex);
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EmIndex);

            // Count When Fail Skip Check
            if(LightCount == 0){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]" + " GetLightCount(" + EmIndex + ") result = 0 .... ");
                return null;
            }

            if((LightIndex != -1) && (LightIndex >= LightCount)){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]"+" Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
                return null;
            }

            if(LightControl == null){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]"+" Param : LedLightControl is null !!!");
                return null;
            }

            if(!LightControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]" + " Param : LedLightControl.CheckRange() Error !!!");
                return null;
            }


            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];

            int x = 0;
            ParamBytes[x++] = (byte)(EmIndex+1);
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                ParamBytes[x++] = (LightIndex == -1) ? LightControl.OnOff: (ii == LightIndex) ? LightControl.OnOff : 0x00;
                ParamBytes[x++] = 0x00;    // Dimming
                ParamBytes[x++] = 0x00;    // Reserved
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                ParamBytes[x++] = 0x00; // Reserved
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)36, ParamBytes);

            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = BadEnergyMeter_ReplyParsing((byte)36,EmIndex,RecvFrame);

            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterLight]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }
            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    // ------------------------------
    // Light Switch
    // ------------------------------
    private KNX_DataClasses.LightSwithcClass.DataClass Send_Set_LightSwitch(byte EmIndex, byte LightIndex, LightControlClass LightControl){
        // Command 37 (CMDList Set_NetworkSW 0x25). The frame is ID EmIndex + 1, a 0 byte, the
        // light count, then one on/off byte per light (1 on, 2 off). For a single light the others
        // are filled from stored state: with 3 lights, index 1 switched on and lights 0 and 2
        // stored off, the frame is {ID, 0, 3, 2, 1, 2}.
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_LightSwitch]"+" Start");

            if(!mDriver.Device.CheckSwitchIndex(EmIndex)){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]"+" Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
                return null;
            }

            byte LightCount = (byte)mDriver.Device.GetLightSwitchCount(EmIndex);

            // Count When Fail Skip Check
            if(LightCount == 0){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]" + " GetLightSwitchCount(" + EmIndex + ") result = 0 .... ");
                return null;
            }

            if((LightIndex != -1) && (LightIndex >= LightCount)){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]"+" Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
                return null;
            }

            if(LightControl == null){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]"+" Param : LedLightControl is null !!!");
                return null;
            }

            if(!LightControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]" + " Param : LedLightControl.CheckRange() Error !!!");
                return null;
            }

            // The frame size is 3 + LightCount, at most 10 bytes given the 3-bit light count.
            byte[] ParamBytes = new byte[(byte) (3 + (LightCount * 1))];
            int x = 0;
            ParamBytes[x++] = (byte)(EmIndex+1);
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                if(LightIndex == -1){
                    ParamBytes[x++] = LightControl.OnOff;
                }else{
                    if(ii == LightIndex){
                        ParamBytes[x++] = LightControl.OnOff;
                    }else{
                        // Keep the current state of the other switches (1: on, 2: off)
                        byte LightStatus = (byte)((mDriver.Device.Light_Switch_Class[EmIndex].Data.LightSwitch[ii].Data.OnOff) ? 1 : 2);
                        ParamBytes[x++] = LightStatus;
                    }
                }
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)37, ParamBytes);

            KNX_DataClasses.LightSwithcClass.DataClass Result_Parsed = LightSwitch_ReplyParsing((byte)37,EmIndex,RecvFrame);

            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_LightSwitch]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }
            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    // ------------------------------
    // Concent
    // ------------------------------
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterLivingConcent(byte ConcentIndex, ConcentControlClass ConcentControl){
        // Uses the same command 35 frame as the living light set, with all light bytes 0 and one
        // byte per Concent: OnOff in bits 0..2 and Mode in bits 4..5. OnOff 2 with Mode 0 gives
        // 0x02, and OnOff 0 with Mode 1 gives 0x10. Concents that are not selected get 0.
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterConcent]"+" Start");

            byte LightCount = (byte)mDriver.Device.GetLivingLightCount();
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EM_INDEX_LIVING);

            // Count When Fail Skip Check
            if(ConcentCount == 0){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]" + " GetConcentCount(" + 1+ ") result = 0 .... ");
                return null;
            }

            if((ConcentIndex != -1) && (ConcentIndex >= ConcentCount)){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent] Param : LightIndex - Out Of Range !!! (ConcentIndex:"+ConcentIndex+", ConcentCount:"+ConcentCount+")");
                return null;
            }

            if(ConcentControl == null){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]"+" Param : ConcentControl is null !!!");
                return null;
            }

            if(!ConcentControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " Param : ConcentControl.CheckRange() Error !!!");
                return null;
            }

            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];

            int x = 0;
            ParamBytes[x++] = (byte)1;
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                ParamBytes[x++] = 0x00; // OnOff
                ParamBytes[x++] = 0x00; // Dimming
                ParamBytes[x++] = 0x00; // Reserved
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                // The byte is computed the same way for every Concent. Only the selected Concent,
                // or all of them when the index is -1, receives it.
                byte ConcentStatus = (byte)(ConcentControl.OnOff & 0x07);
                int  ConcentMode   = (ConcentControl.Mode <<4) & 0x30;
                ConcentStatus = (byte)((byte)ConcentMode | (byte)ConcentStatus);
                ParamBytes[x++] = (byte)((ConcentIndex == -1) ?  ConcentStatus : (ConcentNo == ConcentIndex) ? ConcentStatus : 0x00);
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)35, ParamBytes);
            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = LivingEnergyMeter_ReplyParsing((byte)35, (byte)1,RecvFrame);
            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterConcent]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }

            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    /**
     * Bad meter version of the Concent set: command 36, meter ID EmIndex + 1, this meter's own
     * light count of zeroed light entries, then the Concent bytes built as in the living version.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterConcent(byte EmIndex, byte ConcentIndex, ConcentControlClass ConcentControl){
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterConcent]"+" Start");

            if(!mDriver.Device.CheckEmIndex(EmIndex)){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
                return null;
            }

            byte LightCount = (byte)mDriver.Device.GetBadLightCount(EmIndex);
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EmIndex);

            // Count When Fail Skip Check
            if(ConcentCount == 0){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " GetConcentCount(" + EmIndex+ ") result = 0 .... ");
                return null;
            }

            if((ConcentIndex != -1) && (ConcentIndex >= ConcentCount)){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]"+" Param : LightIndex - Out Of Range !!! (ConcentIndex:"+ConcentIndex+", ConcentCount:"+ConcentCount+")");
                return null;
            }

            if(ConcentControl == null){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]"+" Param : ConcentControl is null !!!");
                return null;
            }

            if(!ConcentControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " Param : ConcentControl.CheckRange() Error !!!");
                return null;
            }

            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];
            int x = 0;
            ParamBytes[x++] = (byte)(EmIndex+1);
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                ParamBytes[x++] = 0x00; // OnOff
                ParamBytes[x++] = 0x00; // Dimming
                ParamBytes[x++] = 0x00; // Reserved
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                byte ConcentStatus = (byte)(ConcentControl.OnOff & 0x07);
                int  ConcentMode   = (ConcentControl.Mode <<4) & 0x30;
                ConcentStatus = (byte)((byte)ConcentMode | (byte)ConcentStatus);
                ParamBytes[x++] = (byte)((ConcentIndex == -1) ?  ConcentStatus : (ConcentNo == ConcentIndex) ? ConcentStatus : 0x00);
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)36, ParamBytes);

            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = BadEnergyMeter_ReplyParsing((byte)36,EmIndex,RecvFrame);
            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterConcent]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }
            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    /** **********************************************************************************************
     * Data Parsing
     ***********************************************************************************************/
    private KNX_DataClasses.MasterControllerClass.DataClass MasterCont_ReplyParsing(byte[] Reply_DataArr){
        // Parses the 5-byte master status used by both the poll and the set reply. D0 has the
        // reset bit 7 and the power-fault bit 0. D1 has fault bits 0, 1, 4 and 5, with bits 6..7
        // required clear. Outing, batch-off and all-Concent status bytes follow, each with its
        // upper bits required clear. Any violation returns null; a set reset bit resets the driver
        // first. Bytes beyond the fifth are ignored.
        do{
            if(Reply_DataArr == null){
                DeviceLog("[MasterCont_ReplyParsing]"+" Reply is null");
                break;
            }

            int x = 0;
            if(Reply_DataArr.length < 5){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] Reply.length  fail #1 ... "+Reply_DataArr.length );
                break;
            }

            // D0
            byte RawData;
            boolean Fault_PowerFault = false;
            boolean Fault_KnxGwSet = false;
            boolean Fault_KnxGwComm = false;
            boolean Fault_EmComm = false;
            boolean Fault_LightSwitchComm = false;

            RawData = Reply_DataArr[x++];

            // D0.7 Reset
            if((RawData & (byte)0x80) != 0){
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","Master Controller [RESET] Detection ");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
                // The device reported a reset, so the stored state is discarded and do_ctr
                // initialises again on its next call. Null is returned so this reply is not
                // merged.
                DriverReset();
                return null;
            }

            if((RawData & 0x01) != 0){
                Fault_PowerFault = true;
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","Master Controller [PowerFault] Detection ");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
            }

            // D1
            RawData = Reply_DataArr[x++];
            if((RawData & 0x01) != 0){
                Fault_KnxGwSet = true;
            }

            if((RawData & 0x02) != 0){
                Fault_KnxGwComm = true;
            }

            if((RawData & 0x10) != 0){
                Fault_EmComm = true;
            }

            if((RawData & 0x20) != 0){
                Fault_LightSwitchComm = true;
            }

            // Bits 6 and 7 of D1 must be clear; bits 2 and 3 are not examined.
            if((RawData & (byte)0xC0) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D2 : Unused Bit Set !!! "+String.format("0x%02X" , RawData));
                break;
            }

            // D2
            byte RawData_OutingStatus = 0x00;

            RawData_OutingStatus = Reply_DataArr[x++];

            if(!KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CheckRange(RawData_OutingStatus)){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D3 : OUTING_STATUS Out Of Range !!! "+String.format("0x%02X" , RawData_OutingStatus));
                break;
            }

            // D2.7~2
            if((RawData_OutingStatus & (byte)0xFC) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D3 : Unused Bit Set !!! "+String.format("0x%02X" , RawData_OutingStatus));
                break;
            }

            // D3
            RawData = Reply_DataArr[x++];

            // Only the low 2 bits are taken, and bits 2..7 must then be zero, so batch-off values
            // read back lie in 0..3.
            byte BatchOffStatus =  (byte)(0x03 & RawData);

            if(!KNX_DataClasses.BATCHOFF_STATUS.CheckRange(BatchOffStatus)){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D4 : BATCHOFF_STATUS Out Of Range !!! "+ String.format("0x%02X" , BatchOffStatus));
                break;
            }

            // D3.7~2
            if((RawData & (byte)0xFC) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D4 : Unused Bit Set !!! "+String.format("0x%02X" , RawData));
                break;
            }

            // D4
            RawData = Reply_DataArr[x++];

            byte RawData_AllConcentStatus = (byte)(0x03 & RawData);

            if(!KNX_DataClasses.MasterControllerClass.DataClass.ALL_CONCENT_STATUS.CheckRange(RawData_AllConcentStatus)){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D5 : ALL_CONCENT_STATUS Out Of Range !!! "+ String.format("0x%02X" , RawData_AllConcentStatus));
                break;
            }

            // D4.7~2
            if((RawData & (byte)0xFC) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D5 : Unused Bit Set !!! "+String.format("0x%02X" , RawData));
                break;
            }

            // Built only after every byte has passed, so callers never receive a partly filled
            // object.
            KNX_DataClasses.MasterControllerClass.DataClass ParsedData = new KNX_DataClasses.MasterControllerClass.DataClass();
            ParsedData.PowerFault_Status= Fault_PowerFault;
            ParsedData.Fault_KnxGwComm = Fault_KnxGwComm;
            ParsedData.Fault_KnxGwSet = Fault_KnxGwSet;
            ParsedData.Fault_EmComm = Fault_EmComm;
            ParsedData.Fault_LightSwitchComm = Fault_LightSwitchComm;
            ParsedData.OutingStatus = RawData_OutingStatus;
            ParsedData.BatchOffStatus = BatchOffStatus;
            ParsedData.AllConcentStatus = RawData_AllConcentStatus;
            return ParsedData;
        }while(false);
        return null;
    }

    /**
     * Reply layout: byte 0 holds the ID (bit 0) and the not-exist bit 7; byte 1 fault bits (0
     * button, 6 error display, 7 communication); byte 2 the light count in bits 0..2. Then come 3
     * bytes per light (status, dimming, color), a Concent count byte and 1 byte per Concent; 2
     * lights and 1 Concent need 11 bytes. Only 6 bytes are checked up front, so a shorter reply
     * throws inside the try and ends as null.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass LivingEnergyMeter_ReplyParsing(byte origialCmd, byte EmIndex, byte[] reply) {
        String strLogHeader = "[EnergyMeter_ReplyParsing:CMD" + String.format("%02X", origialCmd) + ", EmIndex:" + EmIndex + "] ";
        if (reply == null) {
            DeviceLog(strLogHeader + " Reply is null");
            return null;
        }

        if (reply.length < 6) {
            Log.w("KNX_Driver", strLogHeader + " Reply.length  fail ... " + reply.length);
            return null;
        }

        try {
            KNX_DataClasses.EnergyMeterClass.DataClass result = new KNX_DataClasses.EnergyMeterClass.DataClass();
            byte ReplyEmIndex = 0;
            int index = 0;
            byte data;
            byte temp1;
            byte temp2;

            // D1 : EnergyMeter Num, Existence
            data = reply[index++];

            // Only bit 0 is compared. Callers pass EmIndex 1, so the reply byte must have bit 0
            // set.
            ReplyEmIndex = (byte) ((data & 0x01));
            if (EmIndex != ReplyEmIndex) {
                Log.w("KNX_Driver", strLogHeader + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EmIndex + ", ReplyEnergyID:" + ReplyEmIndex + ")");
                return null;
            }

            // Bit 7 set means the meter does not exist; ExistEM is stored as the inverse.
            if ((data & (byte) 0x80) != 0) {
                result.ExistEM = false;
            } else {
                result.ExistEM = true;
            }

            // D2 : General Status
            data = reply[index++];
            temp1 = (byte) (data & 0x40);
            temp2 = (byte) (data & 0x80);
            if ((byte) (data & 0x01) != 0) {
                result.Fault_Button = true;
            } else
            {
                result.Fault_Button = false;
            }
            if (temp1 != 0) {
                result.Fault_ErrorDisplay = true;
            } else {
                result.Fault_ErrorDisplay = false;
            }
            if (temp2 != 0) {
                result.CommFault = true;
            } else {
                result.CommFault = false;
            }

            // D3 : Number of light
            data = reply[index++];
            byte NumOfLight = (byte) (data & 0x07);

            // The light count must equal the stored living count. A difference means the
            // configuration changed, so the driver is reset and initialisation reads everything
            // again.
            if (NumOfLight != mDriver.Device.GetLivingLightCount()) {
                Log.w("KNX_Driver", strLogHeader + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLivingLightCount() + ", Now:" + NumOfLight + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Per light : status, dimming, color
            if (NumOfLight != 0) {
                result.setLivingLight((byte) NumOfLight);

                for (byte i = 0; i < NumOfLight; i++) {
                    // The stored info object of each light is attached to the result. Setting
                    // Install on it further down therefore also updates the stored object.
                    KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass LightInfo = mDriver.Device.GetLivingLightInfo(EmIndex, i);
                    if (LightInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetLightInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.LivingLight[i].Info = LightInfo;

                    // Light status
                    data = reply[index++];
                    temp1 = (byte) (data & 0x10);

                    if (temp1 != 0) {
                        result.LivingLight[i].Data.CommFault = true;
                    } else {
                        result.LivingLight[i].Data.CommFault = false;
                    }

                    // Only a low-2-bit value of 1 means on; 0, 2 and 3 are stored as off.
                    data = (byte) (data & 0x03);


                    if (data == 0x01)
                        result.LivingLight[i].Data.OnOff = true;
                    else
                        result.LivingLight[i].Data.OnOff = false;

                    // Dimming
                    data = reply[index++];

                    // 0xFF (-1) means no information and is stored as 0; other values must be
                    // 0..100. As signed bytes, values 128..254 are negative and fail the range
                    // check.
                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Dimming - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.LivingLight[i].Data.Dimming = data;

                    // Color
                    data = reply[index++];
                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Color - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.LivingLight[i].Data.Color = data;
                    result.LivingLight[i].Info.Install = true;
                }
            }
            // Concent count
            data = reply[index++];
            byte ReplyConcentCount = data;
            // The living concent count and info are looked up under EM_INDEX_LIVING, not EmIndex.
            if (ReplyConcentCount != mDriver.Device.GetConcentCount(EM_INDEX_LIVING)) {
                Log.w("KNX_Driver", strLogHeader + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:" + mDriver.Device.GetConcentCount(EM_INDEX_LIVING) + ", Now:" + ReplyConcentCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Concent status per concent
            if (ReplyConcentCount != 0) {
                result.setConcent(ReplyConcentCount);

                for (byte i = 0; i < ReplyConcentCount; i++) {
                    KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = mDriver.Device.GetConcentInfo(EM_INDEX_LIVING, i);
                    if (ConcentInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetConcentInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.Concent[i].Info = ConcentInfo;

                    // Concent Status
                    data = reply[index++];

                    // Status
                    byte Status = (byte) ((data >> 0) & 0x07);
                    // Status must be 1..4 in bits 0..2 and mode 1 or 2 in bits 4..5. For example,
                    // 0x21 gives status 1 and mode 2.
                    if ((Status != 1) && (Status != 2) && (Status != 3) && (Status != 4)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", Status) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Status = Status;

                    // Mode
                    byte Mode = (byte) ((data >> 4) & 0x03);
                    if ((Mode != 1) && (Mode != 2)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Mode - Out Of Range !!! (Mode:" + String.format("0x%02X", Mode) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Mode = Mode;
                }
            }
            // The try also covers index errors from short replies. A RuntimeException is logged
            // and falls through to the final null.
            return result;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        } catch (Exception e) {
            Log.e("KNX_Driver", strLogHeader + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return null;
        }

        return null;
    }

    /**
     * Same layout as the living parser, with three differences: the ID is the low nibble and must
     * equal EmIndex + 1; byte 1 adds AlmostSenFault (bit 1) and TempSenFault (bit 2); and the
     * light count uses the low 4 bits. Counts are compared with the stored counts for EmIndex, and
     * a mismatch resets the driver.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass BadEnergyMeter_ReplyParsing(byte origialCmd, byte EmIndex, byte[] reply) {
        String strLogHeader = "[EnergyMeter_ReplyParsing:CMD" + String.format("%02X", origialCmd) + ", EmIndex:" + EmIndex + "] ";
        if (reply == null) {
            DeviceLog(strLogHeader + " Reply is null");
            return null;
        }

        if (reply.length < 6) {
            Log.w("KNX_Driver", strLogHeader + " Reply.length  fail ... " + reply.length);
            return null;
        }

        try {
            byte EMIndex = (byte) (EmIndex + 1);
            KNX_DataClasses.EnergyMeterClass.DataClass result = new KNX_DataClasses.EnergyMeterClass.DataClass();
            byte ReplyEMIndex;
            int index = 0;
            byte data;
            byte temp1;
            byte temp2;

            // D1 : EnergyMeter Num, Existence
            data = reply[index++];
            // For Bad meter 2, for example, the reply's low nibble must be 3.
            ReplyEMIndex = (byte) (data & 0x0F);
            if (EMIndex != ReplyEMIndex) {
                Log.w("KNX_Driver", strLogHeader + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EMIndex + ", ReplyEnergyID:" + ReplyEMIndex + ")");
                return null;
            }

            if ((data & (byte) 0x80) != 0) {
                result.ExistEM = false;
            } else {
                result.ExistEM = true;
            }

            // D2 : General Status
            data = reply[index++];
            temp1 = (byte) (data & 0x02);
            temp2 = (byte) (data & 0x04);

            if ((byte) (data & 0x01) != 0) {
                result.Fault_Button = true;
            } else
            {
                result.Fault_Button = false;
            }

            if (temp1 != 0) {
                result.AlmostSenFault = true;
            } else {
                result.AlmostSenFault = false;
            }

            if (temp2 != 0) {
                result.TempSenFault = true;
            } else {
                result.TempSenFault = false;
            }

            temp1 = (byte) (data & 0x40);
            temp2 = (byte) (data & 0x80);

            if (temp1 != 0) {
                result.Fault_ErrorDisplay = true;
            } else {
                result.Fault_ErrorDisplay = false;
            }

            if (temp2 != 0) {
                result.CommFault = true;
            } else {
                result.CommFault = false;
            }

            // D3 : Number of light
            data = reply[index++];
            byte NumOfLight = (byte) (data & 0x0F);

            // Compared with the stored info's light count for this meter; the info merge keeps the
            // two in step.
            if (NumOfLight != mDriver.Device.GetBadLightCount(EmIndex)) {
                Log.w("KNX_Driver", strLogHeader + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetBadLightCount(EmIndex) + ", Now:" + NumOfLight + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Per light : status, dimming, color
            if (NumOfLight != 0) {
                result.setBadLight(NumOfLight);

                for (byte i = 0; i < NumOfLight; i++) {
                    KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass LightInfo = mDriver.Device.GetBadLightInfo(EmIndex, i);
                    if (LightInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetLightInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.BadLight[i].Info = LightInfo;

                    // Light status
                    data = reply[index++];
                    temp1 = (byte) (data & 0x10);

                    if (temp1 != 0) {
                        result.BadLight[i].Data.CommFault = true;
                    } else {
                        result.BadLight[i].Data.CommFault = false;
                    }

                    data = (byte) (data & 0x03);


                    if (data == 0x01)
                        result.BadLight[i].Data.OnOff = true;
                    else
                        result.BadLight[i].Data.OnOff = false;

                    // Dimming
                    data = reply[index++];

                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Dimming - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.BadLight[i].Data.Dimming = data;

                    // Color
                    data = reply[index++];
                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Color - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.BadLight[i].Data.Color = data;
                    result.BadLight[i].Info.Install = true;
                }
            }

            // Concent count
            data = reply[index++];
            byte ReplyConcentCount = data;
            if (ReplyConcentCount != mDriver.Device.GetConcentCount(EmIndex)) {
                Log.w("KNX_Driver", strLogHeader + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:" + mDriver.Device.GetConcentCount(EmIndex) + ", Now:" + ReplyConcentCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Concent status per concent
            if (ReplyConcentCount != 0) {
                result.setConcent(ReplyConcentCount);

                for (byte i = 0; i < ReplyConcentCount; i++) {
                    KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = mDriver.Device.GetConcentInfo(EmIndex, i);
                    if (ConcentInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetConcentInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.Concent[i].Info = ConcentInfo;

                    // Concent Status
                    data = reply[index++];

                    // Status
                    byte Status = (byte) ((data >> 0) & 0x07);
                    if ((Status != 1) && (Status != 2) && (Status != 3) && (Status != 4)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", Status) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Status = Status;

                    // Mode
                    byte Mode = (byte) ((data >> 4) & 0x03);
                    if ((Mode != 1) && (Mode != 2)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Mode - Out Of Range !!! (Mode:" + String.format("0x%02X", Mode) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Mode = Mode;
                }
            }
            return result;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        } catch (Exception e) {
            Log.e("KNX_Driver", strLogHeader + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return null;
        }

        return null;
    }

    /**
     * Switch status layout: byte 0 holds the ID (low nibble, EmIndex + 1) and the not-exist bit 7,
     * stored as ExistSwitch; byte 1 fault bits 0, 6 and 7; byte 2 the light count in the low
     * nibble. Then comes one byte per light, with the communication fault in bit 4 and "on" when
     * the low 2 bits equal 1. The minimum length is 3; a short reply throws, is caught and returns
     * null.
     */
    private KNX_DataClasses.LightSwithcClass.DataClass LightSwitch_ReplyParsing(byte OriginalCmd, byte EmIndex, byte[] Reply) {
        String strLogHeader = "[LightSwitch_ReplyParsing:CMD" + String.format("%02X", OriginalCmd) + ", EmIndex:" + EmIndex + "] ";
        if (Reply == null) {
            DeviceLog(strLogHeader + " Reply is null");
            return null;
        }

        if (Reply.length < 3) {
            Log.w("KNX_Driver", strLogHeader + " Reply.length  fail ... " + Reply.length);
            return null;
        }

        try {
            byte EMIndex = (byte) (EmIndex + 1);
            KNX_DataClasses.LightSwithcClass.DataClass tDataClass = new KNX_DataClasses.LightSwithcClass.DataClass();
            byte ReplyEMIndex;
            int Index = 0;
            byte Data;
            byte Temp1;
            byte Temp2;

            // D1 : EnergyMeter Num, Existence
            Data = Reply[Index++];
            ReplyEMIndex = (byte) (Data & 0x0F);
            if (EMIndex != ReplyEMIndex) {
                Log.w("KNX_Driver", strLogHeader + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EMIndex + ", ReplyEnergyID:" + ReplyEMIndex + ")");
                return null;
            }


            // Bit 7 set means the switch is reported absent, stored as ExistSwitch false.
            if ((Data & (byte) 0x80) != 0) {
                tDataClass.ExistSwitch = false;
            } else {
                tDataClass.ExistSwitch = true;
            }

            // D2 : General Status
            Data = Reply[Index++];

            Temp1 = (byte) (Data & 0x40);
            Temp2 = (byte) (Data & 0x80);

            if ((byte) (Data & 0x01) != 0) {
                tDataClass.Fault_Button = true;
            } else {
                tDataClass.Fault_Button = false;
            }

            if (Temp1 != 0) {
                tDataClass.Fault_ErrorDisplay = true;
            } else {
                tDataClass.Fault_ErrorDisplay = false;
            }

            if (Temp2 != 0) {
                tDataClass.CommFault = true;
            } else {
                tDataClass.CommFault = false;
            }

            // D3 : Number of light
            Data = Reply[Index++];
            byte NumOfLight = (byte) (Data & 0x0F);

            if (NumOfLight != mDriver.Device.GetLightSwitchCount(EmIndex)) {
                Log.w("KNX_Driver", strLogHeader + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLightSwitchCount(EmIndex) + ", Now:" + NumOfLight + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Per light switch status
            if (NumOfLight != 0) {
                tDataClass.setLightSwitch((byte) NumOfLight);

                for (byte i = 0; i < NumOfLight; i++) {
                    KNX_DataClasses.LightSwithcClass.Light_SwitchClass.InfoClass LightInfo = mDriver.Device.GetLightSwitchInfo(EmIndex, i);
                    if (LightInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetLightInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");

                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    tDataClass.LightSwitch[i].Info = LightInfo;

                    // Light status
                    Data = Reply[Index++];
                    Temp1 = (byte) (Data & 0x10);

                    if (Temp1 != 0) {
                        tDataClass.LightSwitch[i].Data.CommFault = true;
                    } else {
                        tDataClass.LightSwitch[i].Data.CommFault = false;
                    }

                    Data = (byte) (Data & 0x03);


                    if (Data == 0x01)
                        tDataClass.LightSwitch[i].Data.OnOff = true;
                    else
                        tDataClass.LightSwitch[i].Data.OnOff = false;

                    // Like the meter parsers, this marks the stored light info as installed
                    // through the shared reference.
                    tDataClass.LightSwitch[i].Info.Install = true;
                }// End of for
            }

            return tDataClass;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return null;
        } catch (Exception e) {
            Log.e("KNX_Driver", strLogHeader + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }

        return null;
    }
	
	
	/**
	 * Parses a longer meter status format. Byte 0 carries the ID in the low nibble
	 * (EnergyMeterIndex + 1) and faults in bits 4..7; byte 1 holds the light count and byte 2 the
	 * Concent count. Each installed light takes 7 bytes: ID/status, on/off (1 or 2), dimming,
	 * color, a sensor setting that must be 0, and two sensor bytes that must be 0xFF. An
	 * uninstalled light advances Offset by 13. Each Concent takes 14 bytes: ID/status, a control
	 * byte, then power fields of 2, 3, 2, 2 and 3 bytes.
	 */
	private KNX_DataClasses.EnergyMeterClass.DataClass ConcentEnergyMeter_ReplyParsing(byte CMD , byte EnergyMeterIndex , byte[] data){
		String logHead = "[EnergyMeter_ReplyParsing:CMD"+String.format("%02X", CMD)+", EmIndex:"+EnergyMeterIndex+"] ";
		if(data == null){
			DeviceLog(logHead + " Reply is null");
			return null;
		}
		if(data.length < 9){
			Log.w("KNX_Driver" , logHead + " Reply.length  fail ... " + data.length);
			return null;
		}
		
		byte reqID = (byte)(EnergyMeterIndex+1);

		try{
			KNX_DataClasses.EnergyMeterClass.DataClass out = new KNX_DataClasses.EnergyMeterClass.DataClass();

			byte ConcentState = data[0];
			byte inner_reqID = (byte)(ConcentState & 0x0F);
			if(reqID != inner_reqID){
				Log.w("KNX_Driver" , logHead + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:"+reqID+", ReplyEnergyID:"+inner_reqID+")");
				return null;
			}

			if( (ConcentState & (byte)0x10) != 0){
				out.AlmostSenFault = true;
			}
			if( (ConcentState & (byte)0x20) != 0){
				out.WifiModuleFault = true;
			}
			if( (ConcentState & (byte)0x40) != 0){
				out.TempSenFault = true;
			}
			if( (ConcentState & (byte)0x80) != 0){
				out.CommFault = true;
			}


			int Offset = 1;

			// data[1] low nibble: bad light count, data[2]: concent count
			byte BadLightCount = (byte) (data[Offset++] & 0x0F);
			byte ConcentCount = data[Offset++] ;
			
			if(BadLightCount != mDriver.Device.GetBadLightCount(EnergyMeterIndex) ){
				Log.w("KNX_Driver" , logHead + "D6 : Dtected that the Count of Light has Changed. (Old:"+mDriver.Device.GetBadLightCount(EnergyMeterIndex)+", Now:"+BadLightCount+")");
				DriverResetBitCheck();
				DriverReset();
				return null;
			}
			if(ConcentCount != mDriver.Device.GetConcentCount(EnergyMeterIndex) ){
				Log.w("KNX_Driver" , logHead + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:"+mDriver.Device.GetConcentCount(EnergyMeterIndex)+", Now:"+ConcentCount+")");
				DriverResetBitCheck();
				DriverReset();
				return null;
			}

			
			if(BadLightCount != 0){
				out.setBadLight(BadLightCount);

				for(byte LightIndex = 0 ; LightIndex < BadLightCount ; ++LightIndex){
					KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass LightInfo = mDriver.Device.GetBadLightInfo(EnergyMeterIndex, LightIndex);
					if(LightInfo == null){
						Log.w("KNX_Driver" , logHead + " - GetLightInfo Error !!! (EmIndex:"+EnergyMeterIndex+", LightIndex:"+LightIndex+")");
						DriverResetBitCheck();
						DriverReset();
						return null;
					}
					out.BadLight[LightIndex].Info = LightInfo;
					// Install comes from the stored info, not from the reply. The 7 status bytes
					// are read only for installed lights.
					if( LightInfo.Install == true ){
						byte LightStatus = data[Offset++];
						byte Light_ID = (byte)(LightStatus & 0x0F);
						if( ( LightIndex + 1 ) != Light_ID){
							Log.w("KNX_Driver" , logHead + "D" + (Offset + 1) + " : Light Req & Rsp ID different (RequestLedLightID:"+(LightIndex + 1)+", ReplyLedLightID:"+Light_ID+")");
							return null;
						}

						if( ((byte)(LightStatus & 0x70)) != (byte)0x00 ){
							String strLog = logHead + " D"+(Offset) +" : Light ID : Unused Bit Set !!! "+ String.format("0x%02X", LightStatus);
							Log.w("KNX_Driver" , strLog);
							return null;
						}
						if( (byte) (LightStatus & 0x80 )  != (byte)0x00 ){
							out.BadLight[LightIndex].Data.CommFault = true;
						}
						
						
						byte data2 = data[Offset++];
						// On/off must be exactly 1 or 2 here, which is stricter than the low-bit
						// test in the other parsers.
						switch(data2){
							case (byte)0x01 : out.BadLight[LightIndex].Data.OnOff = true; break;
							case (byte)0x02 : out.BadLight[LightIndex].Data.OnOff = false; break;
							default:{
								String strLog = logHead + "D"+(Offset + 1) +" : Light OnOff - Out Of Range !!! (data:"+data2+")";
								Log.w("KNX_Driver" , strLog);
								return null;
							}
						}
						
						data2 = data[Offset++];
						if( CheckNoInfoValue (data2) == true ){
							data2 = (byte)0;
						}else{
							if(data2 > 100 || data2 < 0){
								Log.w("KNX_Driver" , logHead + "D"+(Offset + 1) +" : Light Dimming - Out Of Range !!! (data:"+data2+")");
								return null;
							}
						}
						out.BadLight[LightIndex].Data.Dimming = data2;


						data2 = data[Offset++];
						if( CheckNoInfoValue (data2) == true ){
							data2 = (byte)0;
						}else{
							if (data2 > 100 || data2 < 0) {
								Log.w("KNX_Driver", logHead + "D" + (Offset + 1) + " : Light Color - Out Of Range !!! (data:" + data2 + ")");
								return null;
							}
						}
						out.BadLight[LightIndex].Data.Color = data2;

						// The sensor setting byte must be 0, and the two following sensor bytes
						// must both be 0xFF; anything else rejects the reply.
						data2 = data[Offset++];
						if((data2) !=  (byte)0x00){
							Log.w("KNX_Driver" , logHead + " D"+(Offset + 1) +" : Light Sensor Setting : Set Data !!!"+ String.format("0x%02X", data2));
							return null;
						}
						
						data2 = data[Offset++];
						if(CheckNoInfoValue(data2) == false){
							Log.w("KNX_Driver" , logHead + " D"+(Offset + 1) +" : SensorSensitAdjust : Set Data !!!"+ String.format("0x%02X", data2));
							return null;
						}
						
						data2 = data[Offset++];
						if(CheckNoInfoValue(data2) == false){
							Log.w("KNX_Driver" , logHead + " D"+(Offset + 1) +" : SensorDetectionCount : Set Data !!!"+ String.format("0x%02X", data2));
							return null;
						}
					}else{
						Offset += 13;
					}
				}
			}else{
				// With no lights, the Concent section starts right after the three header bytes.
				Offset = 3;
			}


			if(ConcentCount != 0){
				out.setConcent(ConcentCount);

				for(byte ConcentIndex = 0 ; ConcentIndex < ConcentCount ; ++ConcentIndex){
					KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = mDriver.Device.GetConcentInfo(EnergyMeterIndex, ConcentIndex);
					if(ConcentInfo == null){
						Log.w("KNX_Driver" , logHead + " - GetConcentInfo Error !!! (EmIndex:"+EnergyMeterIndex+", LightIndex:"+ConcentIndex+")");
						DriverResetBitCheck();
						DriverReset();
						return null;
					}
					out.Concent[ConcentIndex].Info = ConcentInfo;
					
					
					Offset++;
					
					byte ConcentStatus = data[Offset-1];
					byte Concent_ID = (byte)(ConcentStatus & 0x07);
					if( (byte)( ConcentIndex + 1 ) != Concent_ID){
						Log.w("KNX_Driver" , logHead + "D"+(Offset + 1) +" : Concent Req & Rsp ID different (RequestConcentID:"+(ConcentIndex + 1)+", ReplyConcentID:"+Concent_ID+")");
						return null;
					}
					if( ((byte)(ConcentStatus & 0x78)) != (byte)0x00 ){
						String strLog = logHead + " D"+(Offset) +" : Concent ID : Unused Bit Set !!! "+ String.format("0x%02X", ConcentStatus);
						Log.w("KNX_Driver" , strLog);
						return null;
					}
					if( (byte) (ConcentStatus & 0x80 )  != (byte)0x00 ){
						out.Concent[ConcentIndex].Data.CommFault = true;
					}
					
					Offset++;
					byte CommandSetting = data[Offset-1];
					// Only the bits in 0x37 (0..2, 4 and 5) may be set in the control byte; any
					// other set bit rejects the reply.
					if( (byte)(CommandSetting & ~0x37) != (byte)0 ){
						String strLog = logHead + " D"+(Offset) +" : Concent Status : Unused Bit Set !!! "+ String.format("0x%02X", CommandSetting);
						Log.w("KNX_Driver" , strLog);
						return null;
					}

					byte cutoffStatus = (byte)((CommandSetting >> 0) & (byte)(3 | 8) )  ;

					if(cutoffStatus == (byte)0x01) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x01;
					else if(cutoffStatus == (byte)0x02) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x02;
					else if(cutoffStatus == (byte)0x03) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x03;
					else if(cutoffStatus == (byte)0x04) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x04;
					else {
						String strLog = logHead + " D"+(Offset) +" : Concent Status : Status - Out Of Range !!! (Status:"+ String.format("0x%02X", cutoffStatus) +")";
						Log.w("KNX_Driver" , strLog);
						return null;
					}

					cutoffStatus = (byte)((CommandSetting >> 4) & 3 );
					if( cutoffStatus == (byte)0x01 ) out.Concent[ConcentIndex].Data.CutOffConcent.Mode = (byte)0x01;
					else if( cutoffStatus == (byte)0x02 ) out.Concent[ConcentIndex].Data.CutOffConcent.Mode = (byte)0x02;
					else{
						String strLog = logHead + " D"+(Offset) +" : Concent Status : Mode - Out Of Range !!! (Mode:"+ String.format("0x%02X", cutoffStatus) +")";
						Log.w("KNX_Driver" , strLog);
						return null;
					}

					// cut-off concent: current power (2 bytes)
					Offset++;
					// A power field whose bytes are all 0xFF is skipped and keeps the data class
					// default. Otherwise the inherited Converter2ByteToDoubleP1 or
					// Converter3ByteToInt decodes it.
					byte
					MSB = data[Offset-1];
					byte
					LSB = data[Offset];
					Offset++;
					if(CheckNoInfoValue(MSB, LSB) == false)
						out.Concent[ConcentIndex].Data.CutOffConcent.NowPw = Converter2ByteToDoubleP1(MSB, LSB);
					
					// cut-off concent: accumulated power (3 bytes)
					Offset += 3;
					byte MMSB = data[Offset-3];
					byte MMidSB = data[Offset-2];
					byte MMLSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB, MMLSB) == false)
						out.Concent[ConcentIndex].Data.CutOffConcent.AccPw = Converter3ByteToInt(MMSB, MMidSB, MMLSB);
					
					// cut-off value (2 bytes)
					Offset += 2;
					MMSB = data[Offset-2];
					MMidSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB) == false)
						out.Concent[ConcentIndex].Data.CutOffConcent.CutOffVal = Converter2ByteToDoubleP1(MMSB, MMidSB);
					
					// always-on concent: current power (2 bytes)
					Offset += 2;
					 MMSB = data[Offset-2];
					 MMidSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB) == false)
						out.Concent[ConcentIndex].Data.AlwaysConcent.NowPw = Converter2ByteToDoubleP1(MMSB, MMidSB) ;
					
					// always-on concent: accumulated power (3 bytes)
					Offset += 3;
					 MMSB = data[Offset-3];
					 MMidSB = data[Offset-2];
					 MMLSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB, MMLSB) == false)
						out.Concent[ConcentIndex].Data.AlwaysConcent.AccPw = Converter3ByteToInt(MMSB, MMidSB, MMLSB);
				}
			}

			// The result holds every light and Concent validated above. The caller is responsible
			// for merging it.
			return out;
		}
		
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", "KNX_Driver", e);
			return null;
		}
		
		catch(Exception e){
			Log.e("KNX_Driver" , logHead + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver" , e);
			return null;
		}
	}
	
	
	/**
	 * Merges master info. The first time (stored Install false), it needs an installed reply with
	 * a positive Bad meter count; it then stores the info and allocates the Bad meter and switch
	 * arrays from the counts. Afterwards a version change is stored and reported, while a change
	 * in either count resets the driver instead of being stored. Returns true on a change or a
	 * reset.
	 */
	private boolean UpdateVariables(KNX_DataClasses.MasterControllerClass.InfoClass info){
		boolean 
		res = false;
		if(info == null)return res;
		
		
		KNX_DataClasses.MasterControllerClass.InfoClass OldInfo = mDriver.Device.MasterController.Info;
		
		if(OldInfo.Install == false){
			if(info.Install == false)return res;
			
			byte enCount = info.Bad_EnergyMeterCount;
			byte lightCount = info.Light_SwitchCount;
			
			// A zero Bad count leaves the info unstored and Install false.
			// AllDevice_InfoRead(true) then fails, and do_ctr stays in initialisation until a
			// positive count is reported.
			if(enCount <= 0){
				Log.w("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] First Update - EnergyMeterCount Error !!! (EnergyMeterCount:"+enCount+")");
			}
			else{
				res = true;
				
				mDriver.Device.MasterController.Info = info;
				
				mDriver.Device.SetBadRoom_EnergyMeter(enCount);
				// SetLight_Switch ignores a zero count, leaving Light_Switch_Class null and
				// Light_Switch_Count 0. The switch loops and CheckSwitchIndex then see no
				// switches.
				mDriver.Device.SetLight_Switch(lightCount);
				
				Log.i("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] First Update !!!");
				Log.i("KNX_Driver" , info.ToString() );
			}
		}else{
			
			// Version changes are only logged and stored; they do not reset the driver.
			if(info.Version.Equals(OldInfo.Version) == false){
				res = true;

				Log.w("KNX_Driver" , "-----------------------------------------------------");
				Log.i("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] Version Changed !!!");
				Log.i("KNX_Driver" , "[OldInfo.Version]");
				Log.i("KNX_Driver" , OldInfo.Version.ToString());
				Log.i("KNX_Driver" , "[NewInfo.Version]");
				Log.i("KNX_Driver" , info.Version.ToString());
				Log.w("KNX_Driver" , "-----------------------------------------------------");
			}
			
			if(info.Bad_EnergyMeterCount != OldInfo.Bad_EnergyMeterCount){
				res = true;
				
				Log.w("KNX_Driver" , "*****************************************************");
				Log.w("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] Warning !!!!  EnergyMeter Count Change... (OLD:"+OldInfo.Bad_EnergyMeterCount +" / NOW:"+ info.Bad_EnergyMeterCount+")");
				Log.w("KNX_Driver" , "*****************************************************");
				
				DriverResetBitCheck();
				DriverReset();
				return res;
			}
			
			if(info.Light_SwitchCount != OldInfo.Light_SwitchCount){
				res = true;
				
				Log.w("KNX_Driver" , "*****************************************************");
				Log.w("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] Warning !!!!  LightSwitch Count Change... (OLD:"+OldInfo.Light_SwitchCount +" / NOW:"+ info.Light_SwitchCount+")");
				Log.w("KNX_Driver" , "*****************************************************");
				
				DriverResetBitCheck();
				DriverReset();
				return res;
			}
			
			
			// Only a version change reaches this point with res true. The info is stored and
			// reported through StatusChanged.
			if(res){
				mDriver.Device.MasterController.Info = info;
				
				StatusChanged(DEVICE_INDEX.MASTER_CONT);

				Log.i("KNX_Driver" , info.ToString());
			}
		}
		
		
		return res;
	}

	/**
	 * Merges a master status reply. With no stored data, it stores the reply, reports it and sets
	 * AllLightStatus from batch-off without any notification. Otherwise it compares the fault
	 * flags, batch-off and all-Concent status with the stored data, and the outing status with the
	 * alarm state read from the database. Any difference stores the reply and calls StatusChanged.
	 */
	private boolean UpdateVariables(KNX_DataClasses.MasterControllerClass.DataClass DeviceMasterControllerData) {

		boolean StatusChange = false;

		if (DeviceMasterControllerData == null)
			return false;

		KNX_DataClasses.MasterControllerClass.DataClass DriverMasterControllerData = mDriver.Device.MasterController.Data;

		if (DriverMasterControllerData == null) {
			StatusChange = true;
		}

		if (StatusChange) {
			mDriver.Device.MasterController.Data = DeviceMasterControllerData;

			DeviceLog("[UpdateVariables.MasterController.Data]" + " First Update !!!");

			StatusChanged(DEVICE_INDEX.MASTER_CONT);

			DeviceLog(DeviceMasterControllerData.ToString());

			// A first update sets AllLightStatus but sends no broadcast. Other batch-off values
			// leave the static flag unchanged.
			if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.SET) {
				SetAllLightStatus(false);
			} else if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.CLR) {
				SetAllLightStatus(true);
			}

			// 처음 업데이트에서는 비교 없이 바로 리턴
			return true;
		} else {
			if (DeviceMasterControllerData.PowerFault_Status != DriverMasterControllerData.PowerFault_Status)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_KnxGwComm != DriverMasterControllerData.Fault_KnxGwComm)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_KnxGwSet != DriverMasterControllerData.Fault_KnxGwSet)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_EmComm != DriverMasterControllerData.Fault_EmComm)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_LightSwitchComm != DriverMasterControllerData.Fault_LightSwitchComm)
				StatusChange = true;

			// Every branch of the switch below replaces NO_INFO. Codes 3 and 6 map to SET and all
			// others to CLR, the same mapping Ctrl_OutingModeSync sends.
			byte eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.NO_INFO;

			int AlarmStatusCode = DB_GetAlarmStatus();

			// 알람 상태 코드 3, 6 은 외출 설정, 그 외는 해제
			switch (AlarmStatusCode) {
			case 0:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;
				break;
			case 3:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.SET;
				break;
			case 5:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;
				break;
			case 6:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.SET;
				break;
			default:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;
				break;
			}

			// The outing status is compared with the database, not with the stored data. A
			// mismatch keeps counting as a change on each poll until Ctrl_OutingModeSync brings
			// the device in line.
			if (DeviceMasterControllerData.OutingStatus != eOutingStatus) {
				mDriver.Polling.Set_OutingSync(true); // 외출모드 사용자 DB데이터 동기화를 위한 강제 신호 발생

				Log.i("KNX_Driver", "[UpdateVariables.MasterController.Data]" + " OutingStatus Different Check (DB:"
						+ AlarmStatusCode + ", Device:"
						+ KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.ToString(DeviceMasterControllerData.OutingStatus));

				StatusChange = true;
			}

			// A batch-off change to SET clears AllLightStatus and broadcasts kind 1051. A change
			// to CLR records BatchOff_Clear_Time, sets AllLightStatus and broadcasts kind 1050.
			// Any other new value sends kind 0.
			if (DeviceMasterControllerData.BatchOffStatus != DriverMasterControllerData.BatchOffStatus) {
				int iMsg = 0;
				if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.SET) {
					SetAllLightStatus(false);
					iMsg = 1051; // NOTIFY_ALL_LIGHT_OFF

					Log.i("KNX_Driver", "[UpdateVariables.MasterController.Data]");
					Log.i("KNX_Driver", "======================================");
					Log.i("KNX_Driver", "SendNotifyKindBR(" + "NOTIFY_ALL_LIGHT_OFF)");
					Log.i("KNX_Driver", "======================================");
				} else if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.CLR) {
					mDriver.Device.BatchOff_Clear_Time = System.currentTimeMillis();
					SetAllLightStatus(true);
					iMsg = 1050; // NOTIFY_ALL_LIGHT_ON

					Log.i("KNX_Driver", "[UpdateVariables.MasterController.Data]");
					Log.i("KNX_Driver", "======================================");
					Log.i("KNX_Driver", "SendNotifyKindBR(" + "NOTIFY_ALL_LIGHT_ON)");
					Log.i("KNX_Driver", "======================================");
				}
				super.SendNotifyKindBR(iMsg);
				StatusChange = true;
			}

			if (DeviceMasterControllerData.AllConcentStatus != DriverMasterControllerData.AllConcentStatus)
				StatusChange = true;

			if (StatusChange) {
				mDriver.Device.MasterController.Data = DeviceMasterControllerData;

				StatusChanged(DEVICE_INDEX.MASTER_CONT);

				DeviceLog(DeviceMasterControllerData.ToString());
			}

			return StatusChange;
		}
	}

	/**
	 * Merges a Bad meter status reply. The first reply for each meter is stored as it is, marked
	 * by BadRoom_EnergyMeter_Data_First. Later replies with a different light or Concent layout
	 * reset the driver. Otherwise fault flags, per-light state and per-Concent values are
	 * compared, and any difference stores the reply, refreshes the static shares and calls
	 * StatusChanged.
	 */
	private boolean UpdateVariables_BadData(byte EmIndex, KNX_DataClasses.EnergyMeterClass.DataClass DeviceEnergyMeterData) {

		boolean StatusChange = false;

		if (DeviceEnergyMeterData == null)
			return false;

		if (mDriver.Device.CheckEmIndex(EmIndex) == false) {

			Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]"
					+ " Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");

			return false;
		}

		try {
			// The first-data flags are reallocated together with the meter array. After any reset,
			// the first reply for each meter is therefore stored without comparison.
			if (mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex]) {
				mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex] = false;
				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = DeviceEnergyMeterData;
				StatusChange = true;
			}

			if (StatusChange) {

				DeviceLog("[UpdateVariables.EnergyMeter.Data]" + " First Update !!!");

				StatusChanged(EmIndex);

				return true;
			} else {
				// 조명장치 구성 변화 체크
				KNX_DataClasses.EnergyMeterClass.DataClass DriverEnergyMeterData = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;

				// 조명 개수 체크
				if (DeviceEnergyMeterData.BadLight.length != DriverEnergyMeterData.BadLight.length) {
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM("
							+ EmIndex + ") - LedLight Count Change... (OLD:" + DriverEnergyMeterData.BadLight.length
							+ " / NOW:" + DeviceEnergyMeterData.BadLight.length + ")");
					Log.w("KNX_Driver", "*****************************************************");

					DriverResetBitCheck();
					DriverReset();

					return true;
				}

				// 콘센트 존재 여부 체크
				if (DeviceEnergyMeterData.Concent == null && DriverEnergyMeterData.Concent == null) {
				} else if (DeviceEnergyMeterData.Concent == null && DriverEnergyMeterData.Concent != null
						|| DeviceEnergyMeterData.Concent != null && DriverEnergyMeterData.Concent == null) {

					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM("
							+ EmIndex + ") - Concent Count Change #1... (OLD:"
							+ (DriverEnergyMeterData.Concent == null ? "null" : "not null") + " / NOW:"
							+ (DeviceEnergyMeterData.Concent == null ? "null" : "not null") + ")");
					Log.w("KNX_Driver", "*****************************************************");

					DriverResetBitCheck();
					DriverReset();

					return true;
				}

				// 콘센트 개수 체크
				if (DeviceEnergyMeterData.Concent != null && DriverEnergyMeterData.Concent != null) {
					if (DeviceEnergyMeterData.Concent.length != DriverEnergyMeterData.Concent.length) {
						Log.w("KNX_Driver", "*****************************************************");
						Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM("
								+ EmIndex + ") - Concent Count Change #2... (OLD:" + DriverEnergyMeterData.Concent.length
								+ " / NOW:" + DeviceEnergyMeterData.Concent.length + ")");
						Log.w("KNX_Driver", "*****************************************************");

						DriverResetBitCheck();
						DriverReset();

						return true;
					}
				}

				if (DeviceEnergyMeterData.CommFault != DriverEnergyMeterData.CommFault
						|| DeviceEnergyMeterData.AlmostSenFault != DriverEnergyMeterData.AlmostSenFault
						|| DeviceEnergyMeterData.TempSenFault != DriverEnergyMeterData.TempSenFault) {

					StatusChange = true;
				}

				// The light arrays have equal length here, because a length difference has already
				// returned above.
				for (byte Index = 0; Index < DeviceEnergyMeterData.BadLight.length; Index++) {
					boolean bModify = false;

					if (DeviceEnergyMeterData.BadLight[Index].Data.CommFault != DriverEnergyMeterData.BadLight[Index].Data.CommFault)
						bModify = true;

					if (DeviceEnergyMeterData.BadLight[Index].Data.OnOff != DriverEnergyMeterData.BadLight[Index].Data.OnOff)
						bModify = true;

					if (DeviceEnergyMeterData.BadLight[Index].Data.Dimming != DriverEnergyMeterData.BadLight[Index].Data.Dimming)
						bModify = true;

					if (DeviceEnergyMeterData.BadLight[Index].Data.Color != DriverEnergyMeterData.BadLight[Index].Data.Color)
						bModify = true;

					if (bModify) {
						StatusChange = true;
						DeviceLog(DeviceEnergyMeterData.BadLight[Index].Data.ToString(EmIndex, Index));
					}
				}

				if (DeviceEnergyMeterData.Concent != null && DriverEnergyMeterData.Concent != null) {
					for (byte Index = 0; Index < DeviceEnergyMeterData.Concent.length; Index++) {
						boolean bModify = false;

						if (DeviceEnergyMeterData.Concent[Index].Data.CommFault != DriverEnergyMeterData.Concent[Index].Data.CommFault)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.Status != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.Status)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.Mode != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.Mode)
							bModify = true;

						// Power values are compared as decoded doubles, so any change in the
						// decoded value counts as a change.
						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.NowPw != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.NowPw)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.AccPw != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.AccPw)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.CutOffVal != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.CutOffVal)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.AlwaysConcent.NowPw != DriverEnergyMeterData.Concent[Index].Data.AlwaysConcent.NowPw)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.AlwaysConcent.AccPw != DriverEnergyMeterData.Concent[Index].Data.AlwaysConcent.AccPw)
							bModify = true;

						if (bModify) {
							StatusChange = true;
							DeviceLog(DeviceEnergyMeterData.Concent[Index].Data.ToString(EmIndex, Index));
						}
					}
				}

				if (StatusChange) {

					if (EmIndex == EM_INDEX_LIVING) {
						mDriver.Device.LivingRoom_EnergyMeter.Data = DeviceEnergyMeterData;
					} else {
						mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = DeviceEnergyMeterData;
					}

					// The static shares point at the driver's own objects, so Get_BedEmData
					// callers also see later updates.
					ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
					ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

					StatusChanged(EmIndex);
				}

				return StatusChange;
			}

		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

	/**
	 * Merges living meter info. A first install stores the info and sizes the living light and
	 * Concent data arrays from its counts. Afterwards a version, light-count or Concent-count
	 * change stores the new info and resizes the arrays. This differs from the data merge, which
	 * resets the driver when a count changes.
	 */
	private boolean UpdateVariables_Living(KNX_DataClasses.EnergyMeterClass.InfoClass DeviceEnergyMeterInfo) {
		boolean StatusChange = false;

		if (DeviceEnergyMeterInfo == null)
			return false;

		try {
			KNX_DataClasses.EnergyMeterClass.InfoClass DriverEnergyMeterInfo = mDriver.Device.LivingRoom_EnergyMeter.Info;

			if (DriverEnergyMeterInfo.Install == false) {
				StatusChange = true;

				if (DeviceEnergyMeterInfo.Install == false) {
					return false;
				}
			}

			if (StatusChange) {
				mDriver.Device.LivingRoom_EnergyMeter.Info = DeviceEnergyMeterInfo;
				mDriver.Device.LivingRoom_EnergyMeter.Data.setLivingLight(DeviceEnergyMeterInfo.LightCount);
				mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

				Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Info]" + " First Update !!!");
				return true;
			} else {
				if (!DeviceEnergyMeterInfo.Version.Equals(DriverEnergyMeterInfo.Version))
					StatusChange = true;

				if (StatusChange) {
					Log.w("KNX_Driver", "-----------------------------------------------------");
					Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Info]" + " Version Changed !!!");
					Log.i("KNX_Driver", "[OldInfo.Version]");
					Log.i("KNX_Driver", DriverEnergyMeterInfo.Version.ToString());
					Log.i("KNX_Driver", "[NewInfo.Version]");
					Log.i("KNX_Driver", DeviceEnergyMeterInfo.Version.ToString());
					Log.w("KNX_Driver", "-----------------------------------------------------");
				}

				if (DeviceEnergyMeterInfo.LightCount != DriverEnergyMeterInfo.LightCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver",
							"[UpdateVariables.EnergyMeter.Info]" + "Warning !!!!  EM() - LivingLight Count Change... "
									+ "(OLD:" + DriverEnergyMeterInfo.LightCount + " / NOW:"
									+ DeviceEnergyMeterInfo.LightCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (DeviceEnergyMeterInfo.ConcentCount != DriverEnergyMeterInfo.ConcentCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver",
							"[UpdateVariables.EnergyMeter.Info]" + "Warning !!!!  EM() - Concent Count Change... "
									+ "(OLD:" + DriverEnergyMeterInfo.ConcentCount + " / NOW:"
									+ DeviceEnergyMeterInfo.ConcentCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (StatusChange) {
					mDriver.Device.LivingRoom_EnergyMeter.Info = DeviceEnergyMeterInfo;
					// StatusChanged is not called on this path; only the shared living reference
					// is refreshed.
					mDriver.Device.LivingRoom_EnergyMeter.Data.setLivingLight(DeviceEnergyMeterInfo.LightCount);
					mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

					ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
				}

				return StatusChange;
			}
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Info]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

	/**
	 * Same merge for Bad meter EmIndex. A first install stores the info and sizes the arrays.
	 * Later version or count changes store and resize, refresh the share and call StatusChanged. A
	 * true result makes DeviceInfo_UpdateVariables read this meter's light and Concent info.
	 */
	private boolean UpdateVariables_Bad(byte EmIndex, KNX_DataClasses.EnergyMeterClass.InfoClass DeviceEnergyMeterInfo) {

		if (DeviceEnergyMeterInfo == null)
			return false;

		boolean StatusChange = false;

		if (mDriver.Device.CheckEmIndex(EmIndex) == false) {

			Log.w("KNX_Driver", "[UpdateVariables_Bad]" + " Param : EmIndex - Out Of Range !!! (EmIndex:"
					+ EmIndex + ")");

			return false;
		}

		try {
			KNX_DataClasses.EnergyMeterClass.InfoClass DriverEnergyMeterInfo = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info;

			if (DriverEnergyMeterInfo.Install == false) {
				StatusChange = true;
				if (DeviceEnergyMeterInfo.Install == false) {
					return false; // 정상적인 경우가 아니므로 통과
				}
			}

			if (StatusChange) {

				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info = DeviceEnergyMeterInfo;
				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setBadLight(DeviceEnergyMeterInfo.LightCount);
				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

				Log.i("KNX_Driver", "[UpdateVariables_Bad]" + " First Update !!!");
				Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));

				return true;
			} else {
				if (!DeviceEnergyMeterInfo.Version.Equals(DriverEnergyMeterInfo.Version))
					StatusChange = true;

				if (StatusChange) {
					Log.w("KNX_Driver", "-----------------------------------------------------");
					Log.i("KNX_Driver", "[UpdateVariables_Bad]" + " Version Changed !!!");
					Log.i("KNX_Driver", "[OldInfo.Version]");
					Log.i("KNX_Driver", DriverEnergyMeterInfo.Version.ToString());
					Log.i("KNX_Driver", "[NewInfo.Version]");
					Log.i("KNX_Driver", DeviceEnergyMeterInfo.Version.ToString());
					Log.w("KNX_Driver", "-----------------------------------------------------");
				}

				if (DeviceEnergyMeterInfo.LightCount != DriverEnergyMeterInfo.LightCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables_Bad]" + "Warning !!!!  EM(" + EmIndex
							+ ") - LedLight Count Change... " + "(OLD:" + DriverEnergyMeterInfo.LightCount + " / NOW:"
							+ DeviceEnergyMeterInfo.LightCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (DeviceEnergyMeterInfo.ConcentCount != DriverEnergyMeterInfo.ConcentCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables_Bad]" + "Warning !!!!  EM(" + EmIndex
							+ ") - Concent Count Change... " + "(OLD:" + DriverEnergyMeterInfo.ConcentCount
							+ " / NOW:" + DeviceEnergyMeterInfo.ConcentCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (StatusChange) {
					mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info = DeviceEnergyMeterInfo;
					mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setBadLight(DeviceEnergyMeterInfo.LightCount);
					mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

					ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

					StatusChanged(EmIndex);

					Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));
				}

				return StatusChange;
			}
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables_Bad]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

	/**
	 * Switch info merge. A first install stores the info and sizes the switch data from
	 * LightCount. Later, a version or light-count change does the same and calls StatusChanged.
	 */
	private boolean UpdateVariables_Switch(byte EmIndex, KNX_DataClasses.LightSwithcClass.InfoClass DeviceEnergyMeterInfo) {

		if (DeviceEnergyMeterInfo == null)
			return false;

		boolean StatusChange = false;

		if (mDriver.Device.CheckSwitchIndex(EmIndex) == false) {

			Log.w("KNX_Driver", "[UpdateVariables_Switch]"
					+ " Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");

			return false;
		}

		try {
			KNX_DataClasses.LightSwithcClass.InfoClass DriverEnergyMeterInfo = mDriver.Device.Light_Switch_Class[EmIndex].Info;

			if (DriverEnergyMeterInfo.Install == false) {
				StatusChange = true;

				if (DeviceEnergyMeterInfo.Install == false) {
					return false; // 정상적인 경우가 아니므로 통과
				}
			}

			if (StatusChange) {
				mDriver.Device.Light_Switch_Class[EmIndex].Info = DeviceEnergyMeterInfo;
				mDriver.Device.Light_Switch_Class[EmIndex].Data.setLightSwitch(DeviceEnergyMeterInfo.LightCount);

				Log.i("KNX_Driver", "[UpdateVariables_Switch]" + " First Update !!!");
				Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));

				return true;
			} else {
				if (!DeviceEnergyMeterInfo.Version.Equals(DriverEnergyMeterInfo.Version))
					StatusChange = true;

				if (StatusChange) {
					Log.w("KNX_Driver", "-----------------------------------------------------");
					Log.i("KNX_Driver", "[UpdateVariables_Switch]" + " Version Changed !!!");
					Log.i("KNX_Driver", "[OldInfo.Version]");
					Log.i("KNX_Driver", DriverEnergyMeterInfo.Version.ToString());
					Log.i("KNX_Driver", "[NewInfo.Version]");
					Log.i("KNX_Driver", DeviceEnergyMeterInfo.Version.ToString());
					Log.w("KNX_Driver", "-----------------------------------------------------");
				}

				if (DeviceEnergyMeterInfo.LightCount != DriverEnergyMeterInfo.LightCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables_Switch]" + "Warning !!!!  EM(" + EmIndex
							+ ") - LedLight Count Change... " + "(OLD:" + DriverEnergyMeterInfo.LightCount + " / NOW:"
							+ DeviceEnergyMeterInfo.LightCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (StatusChange) {
					mDriver.Device.Light_Switch_Class[EmIndex].Info = DeviceEnergyMeterInfo;
					mDriver.Device.Light_Switch_Class[EmIndex].Data.setLightSwitch(DeviceEnergyMeterInfo.LightCount);

					StatusChanged(EmIndex);

					Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));
				}

				return StatusChange;
			}
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables_Switch]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

    /**
     * Living counterpart of UpdateVariables_BadData. The first reply is stored once per Driver.
     * Later replies with a changed light or Concent layout reset the driver. Otherwise,
     * differences in faults, lights or Concents store the reply, refresh the living share and call
     * StatusChanged. The result is true for a first store, a reset or a change.
     */
    private boolean UpdateVariables_LivingData( byte EmIndex, KNX_DataClasses.EnergyMeterClass.DataClass Data )
    {
        boolean changed = false;

        if ( Data == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            if ( mDriver.Device.LivingRoom_EnergyMeter_Data_First )
            {
                mDriver.Device.LivingRoom_EnergyMeter_Data_First = false;
                mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                changed = true;
            }

            if ( changed == true )
            {
                DeviceLog( "[UpdateVariables.EnergyMeter.Data]" + " First Update !!!" );

                StatusChanged( EmIndex );

                changed = true;
            } else
            {
                KNX_DataClasses.EnergyMeterClass.DataClass oData = mDriver.Device.LivingRoom_EnergyMeter.Data;

                boolean LedLightCount = false;
                boolean ConcentCount = false;

                // Count Check - LedLight
                if ( Data.LivingLight.length != oData.LivingLight.length )
                {
                    changed = true;
                    LedLightCount = true;
                }

                // Count Check - Concent
                if ( Data.Concent == null && oData.Concent != null )
                {
                    changed = true;
                    ConcentCount = true;
                } else if ( Data.Concent != null && oData.Concent == null )
                {
                    changed = true;
                    ConcentCount = true;
                }

                // A layout change takes priority: the reset happens and the field comparison below
                // is skipped.
                if ( LedLightCount == true )
                {
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM(" + EmIndex + ") - LedLight Count Change... (OLD:" + oData.LivingLight.length + " / NOW:" + Data.LivingLight.length + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                } else if ( ConcentCount == true )
                {
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #1... (OLD:" + (oData.Concent==null?"null":"not null") + " / NOW:" + (Data.Concent==null?"null":"not null") + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                } else if ( Data.Concent != null && oData.Concent != null && Data.Concent.length != oData.Concent.length )
                {
                    // Count Check - Concent
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #2... (OLD:" + oData.Concent.length + " / NOW:" + Data.Concent.length + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                } else
                {
                    boolean bVal;

                    if ( Data.CommFault != oData.CommFault
                            || Data.AlmostSenFault != oData.AlmostSenFault
                            || Data.TempSenFault != oData.TempSenFault )
                    {
                        changed = true;
                    }

                    // 데이터 변경 여부 체크 - LedLight
                    for ( byte i = 0; i < Data.LivingLight.length; i++ )
                    {
                        bVal = false;

                        if ( Data.LivingLight[i].Data.CommFault != oData.LivingLight[i].Data.CommFault )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LivingLight[i].Data.OnOff != oData.LivingLight[i].Data.OnOff )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LivingLight[i].Data.Dimming != oData.LivingLight[i].Data.Dimming )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LivingLight[i].Data.Color != oData.LivingLight[i].Data.Color )
                        {
                            changed = true;
                            bVal = true;
                        }

                        if ( bVal == true )
                            DeviceLog( Data.LivingLight[i].Data.ToString(EmIndex, i));
                    }

                    // 데이터 변경 여부 체크 - Concent
                    if ( Data.Concent != null && oData.Concent != null )
                    {
                        for ( byte i = 0; i < Data.Concent.length; i++ )
                        {
                            bVal = false;

                            if ( Data.Concent[i].Data.CommFault != oData.Concent[i].Data.CommFault )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.Status != oData.Concent[i].Data.CutOffConcent.Status )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.Mode != oData.Concent[i].Data.CutOffConcent.Mode )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.NowPw != oData.Concent[i].Data.CutOffConcent.NowPw )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.AccPw != oData.Concent[i].Data.CutOffConcent.AccPw )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.CutOffConcent.CutOffVal != oData.Concent[i].Data.CutOffConcent.CutOffVal )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.AlwaysConcent.NowPw != oData.Concent[i].Data.AlwaysConcent.NowPw )
                            {
                                changed = true;
                                bVal = true;
                            }
                            if ( Data.Concent[i].Data.AlwaysConcent.AccPw != oData.Concent[i].Data.AlwaysConcent.AccPw )
                            {
                                changed = true;
                                bVal = true;
                            }

                            if ( bVal == true )
                                DeviceLog( Data.Concent[i].Data.ToString(EmIndex, i));
                        }
                    }


                    //변경된 사항이 있을경우
                    if (changed == true) {
                        mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;

                        StatusChanged(EmIndex);
                    }
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Switch data merge. The first reply for each switch is stored via Light_Switch_Data_First,
     * and a changed light count resets the driver. Otherwise the overall fault and each light's
     * fault and on/off state are compared. Send_Set_LightSwitch relies on this stored state for
     * the lights it does not change.
     */
    private boolean UpdateVariables_SwitchData( byte EmIndex, KNX_DataClasses.LightSwithcClass.DataClass Data )
    {
        boolean changed = false;

        if ( Data == null )
            return false;

        if ( mDriver.Device.CheckSwitchIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables_SwitchData] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            // These flags are allocated in SetLight_Switch, which requires a positive switch
            // count. CheckSwitchIndex keeps the index within them.
            if ( mDriver.Device.Light_Switch_Data_First[EmIndex] == true )
            {
                mDriver.Device.Light_Switch_Data_First[EmIndex] = false;
                mDriver.Device.Light_Switch_Class[EmIndex].Data = Data;
                changed = true;
            }

            if ( changed == true )
            {
                DeviceLog( "[UpdateVariables_SwitchData]" + " First Update !!!" );
                StatusChanged( EmIndex );

                changed = true;
            } else
            {
                KNX_DataClasses.LightSwithcClass.DataClass oData = mDriver.Device.Light_Switch_Class[EmIndex].Data;

                // Count Check - LightSwitch
                if ( Data.LightSwitch.length != oData.LightSwitch.length )
                {
                    Log.w("KNX_Driver", "*****************************************************" );
                    Log.w("KNX_Driver", "[UpdateVariables_SwitchData]" + "Warning !!!!  EM(" + EmIndex + ") - LightSwitch Count Change... (OLD:" + oData.LightSwitch.length + " / NOW:" + Data.LightSwitch.length + ")" );
                    Log.w("KNX_Driver", "*****************************************************" );

                    DriverResetBitCheck();
                    DriverReset();

                    changed = true;
                }
                else
                {
                    // 데이터 변경 여부 체크 - LightSwitch
                    boolean bVal;

                    if ( Data.CommFault != oData.CommFault )
                    {
                        changed = true;
                    }

                    for ( byte i = 0; i < Data.LightSwitch.length; i++ )
                    {
                        bVal = false;

                        if ( Data.LightSwitch[i].Data.CommFault != oData.LightSwitch[i].Data.CommFault )
                        {
                            changed = true;
                            bVal = true;
                        }
                        if ( Data.LightSwitch[i].Data.OnOff != oData.LightSwitch[i].Data.OnOff )
                        {
                            changed = true;
                            bVal = true;
                        }

                        if ( bVal == true )
                            DeviceLog( Data.LightSwitch[i].Data.ToString(EmIndex, i));
                    }

                    if (changed == true) {
                        mDriver.Device.Light_Switch_Class[EmIndex].Data = Data;

                        StatusChanged(EmIndex);
                    }
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables_SwitchData]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Merges one living light's info. The first installed reply is stored. Later, a change in any
     * support flag stores the new info and calls StatusChanged. Index must fall within the stored
     * LivingLight array; otherwise the exception is logged and false is returned.
     */
    private boolean UpdateVariables( byte EmIndex, byte Index, KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass Info )
    {
        boolean changed = false;

        if ( Info == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass oldInfo = mDriver.Device.LivingRoom_EnergyMeter.Data.LivingLight[Index].Info;

            if ( oldInfo.Install == false )
            {
                if ( Info.Install == true )
                {
                    mDriver.Device.LivingRoom_EnergyMeter.Data.LivingLight[Index].Info = Info;

                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " First Update !!!" );
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                    changed = true;
                }
            }
            else
            {
                // Support Check
                if ( Info.Support.OnOff != oldInfo.Support.OnOff
                        || Info.Support.Dimming != oldInfo.Support.Dimming
                        || Info.Support.Color != oldInfo.Support.Color )
                {
                    changed = true;
                }

                if ( changed == true )
                {
                    mDriver.Device.LivingRoom_EnergyMeter.Data.LivingLight[Index].Info = Info;
                    ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;

                    StatusChanged(EmIndex);

                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Same merge for light Index of Bad meter EmIndex, stored in that meter's BadLight slot.
     */
    private boolean UpdateVariables( byte EmIndex, byte Index, KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass Info )
    {
        boolean changed = false;

        if ( Info == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass oldInfo = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.BadLight[Index].Info;

            if ( oldInfo.Install == false )
            {
                if ( Info.Install == true )
                {
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.BadLight[Index].Info = Info;

                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " First Update !!!" );
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                    changed = true;
                }
            }
            else
            {
                // Support Check
                if ( Info.Support.OnOff != oldInfo.Support.OnOff
                        || Info.Support.Dimming != oldInfo.Support.Dimming
                        || Info.Support.Color != oldInfo.Support.Color )
                {
                    changed = true;
                }

                if ( changed == true )
                {
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.BadLight[Index].Info = Info;
                    ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

                    StatusChanged(EmIndex);
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Merges one Concent's info. EM_INDEX_LIVING (-1) selects the living meter and other indexes a
     * Bad meter. After the first install, only a version change counts.
     */
    private boolean UpdateVariables( byte EmIndex, byte Index, KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Info )
    {
        boolean changed = false;

        if ( Info == null )
            return false;

        if ( mDriver.Device.CheckEmIndex( EmIndex ) == false )
        {
            Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")" );
            return false;
        }

        try
        {
            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass oldInfo;
            if ( EmIndex == EM_INDEX_LIVING )
                oldInfo = mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[Index].Info;
            else
                oldInfo = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.Concent[Index].Info;

            if ( oldInfo.Install == false )
            {
                if ( Info.Install == true )
                {
                    if ( EmIndex == EM_INDEX_LIVING )
                        mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[Index].Info = Info;
                    else
                        mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.Concent[Index].Info = Info;

                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " First Update !!!" );
                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                    changed = true;
                }
            }
            else
            {
                // Version Check
                if ( Info.Version.Equals( oldInfo.Version ) == false )
                {
                    Log.w("KNX_Driver", "-----------------------------------------------------" );
                    Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " Version Changed !!!" );
                    Log.i("KNX_Driver", "[OldInfo.Version]" );
                    Log.i("KNX_Driver", oldInfo.Version.ToString());
                    Log.i("KNX_Driver", "[NewInfo.Version]" );
                    Log.i("KNX_Driver", Info.Version.ToString());
                    Log.w("KNX_Driver", "-----------------------------------------------------" );

                    changed = true;
                }

                if ( changed == true )
                {
                    if ( EmIndex == EM_INDEX_LIVING )
                        mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[Index].Info = Info;
                    else
                        mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.Concent[Index].Info = Info;


                    ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                    ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

                    StatusChanged(EmIndex);

                    Log.i("KNX_Driver", Info.ToString(EmIndex, Index));
                }
            }

            return changed;

        } catch ( RuntimeException e )
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        } catch ( Exception e )
        {
            Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]"  + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return false;
        }
    }

    /**
     * Reads Dong and Ho from the address database and packs each as four BCD digits, two bytes
     * each. A shorter string is right-aligned and padded with '0', so "12" becomes "0012" and
     * packs to 0x00 0x12. Strings longer than four characters, or empty, return null. When
     * UseOrNotRentHouse is set, the last two characters of Ho are dropped before packing.
     */
    private byte[] getDongHo_BCD()
    {
        try
        {
            wallpaddbmgr dbmgr = new wallpaddbmgr(ServiceMain.svcContext);
            wallpaddbmgr.AddressSet set = dbmgr.getAddressMGR();
            dbmgr.closeDB();

            byte[] ret = new byte[4];
            ret[0] = 0; ret[1] = 0; ret[2] = 0; ret[3] = 0;
            byte[] data = new byte[4];
            data[0] = 0x30; data[1] = 0x30; data[2] = 0x30; data[3] = 0x30;

            byte[] temp;
            temp = set.Dong.getBytes();
            if ( temp == null )
                return null;

            // Right-align the digits, padding with '0'
            int index = 0;
            switch ( temp.length )
            {
                case 4: index = 0; break;
                case 3: index = 1; break;
                case 2: index = 2; break;
                case 1: index = 3; break;
                default:
                    return null;
            }

            int ll = 0;
            for ( int i = index; i < 4; i++, ll++ )
            {
                data[i] = temp[ll];
            }

            // Each character minus '0' (0x30), masked to 4 bits, becomes one nibble. A non-digit
            // character therefore still produces a nibble rather than an error.
            ret[0] = (byte) ((((data[0] - 0x30) & 0xF) <<4) & 0xF0);
            ret[0] |= (byte) ((((data[1] - 0x30) & 0xF) <<0));
            ret[1] = (byte) ((((data[2] - 0x30) & 0xF) <<4) & 0xF0);
            ret[1] |= (byte) ((((data[3] - 0x30) & 0xF) <<0));

            // Dropping two characters from a Ho shorter than 2 throws, and the catch turns that
            // into a null result.
            if ( set.UseOrNotRentHouse )
            {
                temp = set.Ho.substring(0, set.Ho.length()-2).getBytes();
            }
            else
            {
                temp = set.Ho.getBytes();
            }

            if ( temp == null )
                return null;

            index = 0;
            switch ( temp.length )
            {
                case 4: index = 0; break;
                case 3: index = 1; break;
                case 2: index = 2; break;
                case 1: index = 3; break;
                default:
                    return null;
            }

            data = new byte[4];
            data[0] = 0x30; data[1] = 0x30; data[2] = 0x30; data[3] = 0x30;

            ll = 0;
            for ( int i = index; i < 4; i++, ll++ )
            {
                data[i] = temp[ll];
            }

            ret[2] = (byte) ((((data[0] - 0x30) & 0xF) <<4) & 0xF0);
            ret[2] |= (byte) ((((data[1] - 0x30) & 0xF) <<0));
            ret[3] = (byte) ((((data[2] - 0x30) & 0xF) <<4) & 0xF0);
            ret[3] |= (byte) ((((data[3] - 0x30) & 0xF) <<0));

            return ret;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", "[getDongHo_BCD]" + " - [Exception Error] " );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }

        return null;
    }

    /**
     * Reads the alarm status from WallpadStatusData and keeps only 0, 3, 5 and 6; any other code
     * becomes 0. If the database throws before the read, 0 is returned.
     */
    private int DB_GetAlarmStatus()
    {
        int nRet = 0;
        try
        {
            WallpadStatusData wps = new WallpadStatusData(ServiceMain.svcContext);
            nRet = wps.GetAlarmStatus();
            wps.closeDB();

            // Running Status Check
            switch( nRet )
            {
                case 0:
                case 3:
                case 5:
                case 6:
                    break;

                default:
                    nRet = 0;
                    break;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", "[DB_GetAlarmStatus]" + " Exception Error" );
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }

        return nRet;
    }

    /**
     * Treats bit 7 of the first byte as a sign. It clears that bit, converts the rest with
     * Converter2ByteToDoubleP1 and negates the result. For example, 0x80 0x0A is converted as 0x00
     * 0x0A and then changes sign.
     */
    private double Converter2ByteToDoubleP1_Negative(byte Data1, byte Data2)
    {
        byte data1 = Data1;
        byte data2 = Data2;

        boolean bNegative = false;

        if ( (data1 & 0x80) != 0 )
        {
            bNegative = true;
            data1 = (byte)(data1 & ~0x80);
        }

        double ret;
        ret = Converter2ByteToDoubleP1(data1, data2);

        if ( bNegative )
            ret = ret * -1;

        return ret;
    }

    /**
     * True when Data[StartPos] through Data[Length - 1] are all zero. Length is an end index, not
     * a count, so (Reply, 1, 18) checks indices 1..17. Null, a StartPos at or past the end, or an
     * array shorter than Length give false; a StartPos equal to Length gives true with nothing
     * checked.
     */
    private boolean ByteArray_ZeroCheck( byte[] Data, int StartPos, int Length )
    {
        if ( Data == null )
            return false;

        if ( Data.length <= StartPos )
            return false;

        if ( Data.length < Length )
            return false;

        boolean bRet = true;
        for ( ; StartPos < Length; StartPos++ )
        {
            if ( Data[StartPos] != 0 )
            {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Broadcasts WALLPAD_NOTIFY with KIND 1021 on the service context. The receiver registered by
     * this class also matches the action and ignores every kind except 1025.
     */
    private void ServerHeartBeatSend()
    {
        Intent intent = new Intent();
        intent.setAction( "WALLPAD_NOTIFY" );
        intent.putExtra("KIND", 1021);
        ServiceMain.svcContext.sendBroadcast(intent);
    }


	/**
	 * Control settings for a KNX light.
	 */
	public class LightControlClass {
		/**
		 * -1 marks a field as unset, and CheckRange skips unset fields, so a control object needs
		 * only the fields its frame uses. OnOff and SensorUseOnOff accept 1 or 2; Dimming, Color
		 * and SensorLevel accept 0..100.
		 */
		public byte OnOff = -1;
		public byte Dimming = -1;
		public byte Color = -1;
		public boolean DetectionCountReset = false;
		public byte SensorUseOnOff = -1;
		public byte SensorLevel = -1;


		public LightControlClass()
		{
		}

		public boolean CheckRange()
		{
			if((OnOff != -1) && (OnOff != 1) && (OnOff != 2))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
				return false;
			}

			if((Dimming != -1) && ((Dimming < 0) || (Dimming > 100)))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] Dimming - Out of Range !!! (Dimming:" + Dimming + ")");
				return false;
			}

			if((Color != -1) && ((Color < 0) || (Color > 100)))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] Color - Out of Range !!! (Color:" + Color + ")");
				return false;
			}

			if((SensorUseOnOff != -1) && (SensorUseOnOff != 1) && (SensorUseOnOff != 2))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] SensorUseOnOff - Out of Range !!! (SensorUseOnOff:" + SensorUseOnOff + ")");
				return false;
			}

			if((SensorLevel != -1) && ((SensorLevel < 0) || (SensorLevel > 100)))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] SensorLevel - Out of Range !!! (SensorLevel:" + SensorLevel + ")");
				return false;
			}
			return true;
		}
	}
	/**
	 * Names for the command bytes. The send methods use the matching numeric literals, e.g. 17 =
	 * 0x11 Get_MasterCont, 33 = 0x21 Set_MasterCont, and 35, 36, 37 = 0x23, 0x24, 0x25 for
	 * Set_LivEM, Set_BedEM and Set_NetworkSW.
	 */
	public static class CMDList
	{
		//===== Request =====
		public static final class Req
		{
			public static final byte SetAll_DeviceReset = 0x0F;

			public static final byte SetAll_DeviceSetting = 0x09;

			public static final byte SetAll_TimeSetting = 0x0E;

			public static final byte GetInfo_MasterCont = 0x01;
			public static final byte GetInfo_KnxGW = 0x02;
			public static final byte GetInfo_LivEM = 0x03;
			public static final byte GetInfo_BedEM = 0x04;
			public static final byte GetInfo_NetworkSW = 0x05;

			public static final byte Set_MasterCont = 0x21;
			public static final byte Set_LivEM = 0x23;
			public static final byte Set_BedEM = 0x24;
			public static final byte Set_NetworkSW = 0x25;

			public static final byte Get_MasterCont = 0x11;
			public static final byte Get_KnxGW = 0x12;
			public static final byte Get_LivEM = 0x13;
			public static final byte Get_BedEM = 0x14;
			public static final byte Get_NetworkSW = 0x15;
		}
	}

	/**
	 * Bundles the Reset flag, the polling state and the device state, so that one assignment to
	 * mDriver discards all of them together. The request methods check Reset before transmitting.
	 */
	public class Driver
	{
		private boolean Reset;
		private PollingList Polling;
		private DeviceList Device;


		//===== Device List Class =====
		//==============================================================================================
		private class DeviceList
		{
			/**
			 * Device state. The Bad meter and switch arrays stay null until the first master info
			 * merge sizes them. Each slot has a First flag so that its first status reply is
			 * stored without comparison.
			 */
			public KNX_DataClasses.MasterControllerClass MasterController;
			public KNX_DataClasses.EnergyMeterClass LivingRoom_EnergyMeter;
			public boolean LivingRoom_EnergyMeter_Data_First;
			public KNX_DataClasses.EnergyMeterClass[] BadRoom_EnergyMeter;
			public boolean[] BadRoom_EnergyMeter_Data_First;
			public KNX_DataClasses.LightSwithcClass[] Light_Switch_Class;
			public boolean[] Light_Switch_Data_First;

			//===== Batch Off =====
			public long BatchOff_Clear_Time;

			/**
			 * These counts bound CheckEmIndex and CheckSwitchIndex and drive the count string in
			 * RefreshResult_GetEnergyMeterCount. Both are 0 until the first master info merge sets
			 * them.
			 */
			public byte BadRoom_Em_Count;
			public byte Light_Switch_Count;

			private DeviceList()
			{
				MasterController = new KNX_DataClasses.MasterControllerClass();
				LivingRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass();
				// Building a DeviceList also resets the static shares. After a driver reset,
				// Get_LivingEmData returns an empty placeholder and Get_BedEmData returns null
				// until new data arrives.
				ShareLivingRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass();
				LivingRoom_EnergyMeter_Data_First = true;
				BadRoom_EnergyMeter = null;
				ShareBadRoom_EnergyMeter = null;
				Light_Switch_Class = null;
				BadRoom_Em_Count = 0;

				//===== Batch Off =====
				BatchOff_Clear_Time = 0;
			}

			/**
			 * Allocates count meters with their First flags set, plus a separate set of
			 * placeholder objects for the static share. A count of 0 or less changes nothing and
			 * returns false.
			 */
			public boolean SetBadRoom_EnergyMeter(byte EmCount)
			{
				if(EmCount <= 0)
					return false;

				BadRoom_Em_Count = EmCount;
				BadRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
				BadRoom_EnergyMeter_Data_First = new boolean[BadRoom_Em_Count];

				for (byte n = 0; n < BadRoom_Em_Count; n++)
				{
					BadRoom_EnergyMeter[n] = new KNX_DataClasses.EnergyMeterClass();
					BadRoom_EnergyMeter_Data_First[n] = true;
				}

				ShareBadRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
				for (byte n = 0; n < BadRoom_Em_Count; n++)
				{
					ShareBadRoom_EnergyMeter[n] = new KNX_DataClasses.EnergyMeterClass();
				}

				return true;
			}


			/**
			 * Same allocation for switches, without a static share. A count of 0 or less leaves
			 * the arrays null and returns false.
			 */
			public boolean SetLight_Switch(byte count)
			{
				if(count <= 0)
					return false;

				Light_Switch_Count = count;
				Light_Switch_Class = new KNX_DataClasses.LightSwithcClass[Light_Switch_Count];
				Light_Switch_Data_First = new boolean[Light_Switch_Count];

				for (byte n = 0; n < Light_Switch_Count; n++)
				{
					Light_Switch_Class[n] = new KNX_DataClasses.LightSwithcClass();
					Light_Switch_Data_First[n] = true;
				}

				return true;
			}

			/**
			 * Comes from the stored living info, which UpdateVariables_Living sets. Living status
			 * replies must match this value, or the driver resets.
			 */
			public byte GetLivingLightCount()
			{
				return LivingRoom_EnergyMeter.Info.LightCount;
			}

			/**
			 * Returns 0 for an invalid index or on an exception, for example before the meter
			 * array exists. Request methods treat 0 as "no lights" and refuse to build a frame.
			 */
			public byte GetBadLightCount(byte EmIndex)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return 0;
				}

				try {
					return BadRoom_EnergyMeter[EmIndex].Info.LightCount;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightCount] Exception Error - (EmIndex:" + EmIndex + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return 0;
			}


			public byte GetLightSwitchCount(byte LightSwitchIndex2)
			{
				if(CheckSwitchIndex(LightSwitchIndex2) == false)
				{
					Log.w("KNX_Driver", "[GetLightSwitchCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + LightSwitchIndex2 + ")");
					return 0;
				}

				try {
					return Light_Switch_Class[LightSwitchIndex2].Info.LightCount;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightSwitchCount] Exception Error - (EmIndex:" + LightSwitchIndex2 + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}
				return 0;
			}

			/**
			 * EM_INDEX_LIVING (-1) selects the living meter and is accepted before CheckEmIndex
			 * runs. Other indexes must pass CheckEmIndex and are read from the Bad meter array.
			 */
			public byte GetConcentCount(byte EmIndex)
			{
				if(EmIndex != EM_INDEX_LIVING && CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetConcentCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return 0;
				}

				if(EmIndex == EM_INDEX_LIVING)
				{
					return LivingRoom_EnergyMeter.Info.ConcentCount;
				}
				else
				{
					try {
						return BadRoom_EnergyMeter[EmIndex].Info.ConcentCount;
					} catch (RuntimeException e) {
						LogUtil.errorLogInfo("", "KNX_Driver", e);
					} catch(Exception e) {
						Log.e("KNX_Driver", "[GetConcentCount] Exception Error - (EmIndex:" + EmIndex + ")");
						LogUtil.errorLogInfo("", "KNX_Driver", e);
					}
				}

				return 0;
			}

			/**
			 * EmIndex is only validated; the light slot is read from the living meter. A missing
			 * slot yields null through the catch, which the parsers treat as a reason to reset.
			 */
			public KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass GetLivingLightInfo(byte EmIndex, byte index)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}


				try {
					return LivingRoom_EnergyMeter.Data.LivingLight[index].Info;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}

			public KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass GetBadLightInfo(byte EmIndex, byte index)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}


				try {
					return BadRoom_EnergyMeter[EmIndex].Data.BadLight[index].Info;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}


			public KNX_DataClasses.LightSwithcClass.Light_SwitchClass.InfoClass GetLightSwitchInfo(byte EmIndex, byte index)
			{
				if(CheckSwitchIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightSwitchInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}


				try {
					return Light_Switch_Class[EmIndex].Data.LightSwitch[index].Info;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightSwitchInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}


			public KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass GetConcentInfo(byte EmIndex, byte index)
			{
				if(EmIndex != EM_INDEX_LIVING && CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetConcentInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}

				try {
					if(EmIndex == EM_INDEX_LIVING) // living room
					{
						return LivingRoom_EnergyMeter.Data.Concent[index].Info;
					}
					else
					{
						return BadRoom_EnergyMeter[EmIndex].Data.Concent[index].Info;
					}
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetConcentInfo] Exception Error - (EmIndex:" + EmIndex + ", ConcentIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}

			/**
			 * Valid indexes are EM_FIX_INDEX_LIVING (1) and 0..BadRoom_Em_Count-1. With 3 Bad
			 * meters, 0, 1 and 2 pass; with none, only 1 passes. -1 fails here.
			 */
			public boolean CheckEmIndex(byte EmIndex)
			{
				if(EmIndex == EM_FIX_INDEX_LIVING || ((EmIndex >= 0) && (EmIndex < BadRoom_Em_Count)))
				{
					return true;
				}

				return false;
			}

			public boolean CheckSwitchIndex(byte SwitchIndex)
			{
				// Light switches are counted apart from the bedroom meters (Light_Switch_Count).
				return (SwitchIndex >= 0) && (SwitchIndex < Light_Switch_Count);
			}

		}

		//===== Polling List Class =====
		//==============================================================================================
		private class PollingList
		{
			/**
			 * Status 0 is First, 1 FirstTimeOut and 2 Normal; StatusSub 0 is the master step and 1
			 * the meter step. do_ctr compares the raw numbers instead of these names.
			 */
			public byte Status;
			public byte StatusSub;
			public int SearchTryCount;
			public long NowTimeSetTickCount;
			public long InfoCheckTimeTickCount;
			public boolean SystemTimeSetted;

			private boolean OutingSync; // flag for syncing while away, initially true

			private final class STATUS
			{
				public final static byte First = 0;
				public final static byte FirstTimeOut = 1;
				public final static byte Normal = 2;
			}

			private final class STATUS_SUB
			{
				public final static byte Normal = 0;
				public final static byte EM_Polling = 1;
				public final static byte AccPwReset = 10;
			}

			public boolean Get_OutingSync() {
				return OutingSync;
			}

			public void Set_OutingSync(boolean status) {
				this.OutingSync = status;
			}

			/**
			 * NowTimeSetTickCount 0 makes the first normal pass send the time.
			 * InfoCheckTimeTickCount is set when initialisation succeeds, so the first info
			 * refresh comes five minutes later.
			 */
			public PollingList()
			{
				this.SearchTryCount = 0;
				this.NowTimeSetTickCount = 0;
				this.InfoCheckTimeTickCount = 0;
				this.SystemTimeSetted = false;
				this.OutingSync = true;

				Status = STATUS.First;
				StatusSub = STATUS_SUB.Normal;
			}

			public void NowTimeSetTickCountReset()
			{
				this.NowTimeSetTickCount = 0;
			}

			/**
			 * Values outside 0..2 are ignored, leaving the status unchanged.
			 */
			public void SetStatus(byte status)
			{
				switch(status)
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
					default:
				}
			}
		}

		private boolean GetReset()
		{
			return this.Reset;
		}

		/**
		 * Only do_ctr's initialisation branch calls this, and it passes false. The flag becomes
		 * true only when a Driver is constructed.
		 */
		private void SetReset(boolean power)
		{
			this.Reset = power;
		}

		//##############################################################################################
		// Driver Constructor
		//##############################################################################################
		public Driver()
		{
			// Starting with Reset true blocks this Driver's requests until do_ctr's initialisation
			// clears the flag.
			this.Reset = true;
			this.Polling = new PollingList();
			this.Device = new DeviceList();
		}
	}

	// -1 means "no information"
	private boolean CheckNoInfoValue(byte value) {
		// -1 is the byte 0xFF. The multi-byte overloads below treat a field as having no
		// information only when every one of its bytes is 0xFF.
		return value == -1;
	}

	private boolean CheckNoInfoValue(byte value1, byte value2) {
		return value1 == -1 && value2 == -1;
	}

	private boolean CheckNoInfoValue(byte value1, byte value2, byte value3) {
		return value1 == -1 && value2 == -1 && value3 == -1;
	}

	private boolean Send_SetAll_DeviceReset() {
		return true;
	}
}
