/*
 * Drives a system air conditioner at bus address 0x78. A periodic poll first reads the device info
 * and setting, then keeps a cached copy of each indoor unit's state current and calls
 * StatusChanged when it moves. All mutable state lives in one Driver object, which holds the
 * polling status and the KnxSystemAircon cache; a reset replaces that object, which sends polling
 * back to the First state. do_ctr is the poll, NoSinkCtrl answers Refresh queries from the cache
 * alone, and do_ctrEmm sends per-room or all-room commands and writes the replies into the cache.
 * Each request pairs a SendNRead_Variable call with a parser that returns null on any malformed
 * reply, and the outcome goes to AddDoCount.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

import java.util.Locale;

public class Knx_SystemAircon_Controller extends DeviceManager
{
	// Defines
	private static final String TAG = "Aircon_Controller";
    /**
     * Bus address passed as the target of every SendNRead_Variable call in this class.
     */
    private final byte	DEVICE_ADDRESS		= (byte) 0x78; 
    private       boolean        MODE_RESERVATION_SET_WALLPAD_SAVE = false;
    /**
     * do_ctr compares SearchTryCount with this limit using a post-increment, so the First state
     * lasts through four polls and the fifth poll switches to FirstTimeOut.
     */
    private final int   MAX_SEARCH_COUNT        = 3;
    /**
     * Accepted range, 1 to 15, for the indoor unit count in a device info reply.
     */
    private final byte ROOM_COUNT_LOW = 0x01;
    private final byte ROOM_COUNT_HI  = 0x0F;
    /**
     * Interval in milliseconds between device info re-reads while polling is Normal or FixRoom.
     */
    private final long  INFO_CHECK_TIME_TICK        = 10 * 1000; // 10sec
    /**
     * Vendor codes; GetDeviceInfo_RepParsing accepts only these two values in the first reply
     * byte.
     */
    private final byte VENDOR_SAMSUNG = (byte) 0x01;
    private final byte VENDOR_LG      = (byte) 0x02;

    // CMD Define
    public static class CMDList
    {
        /**
         * Command codes sent as the command byte of SendNRead_Variable. Each Set command is
         * answered in its Get layout: SetEachRoomStatus replies are parsed like GetEachRoomStatus,
         * and SetAllRoomStatus replies like GetAllRoomStatus.
         */
        public static final class Req {
            public static final byte GetDeviceInfo		= (byte) 0x01;	// 디바이스 정보 요청
            /**
             * Also used to write the setting: the first payload byte selects a read (0x00) or a
             * write (0x01), as Send_GetDeviceSetting and Send_SetDeviceSetting show.
             */
            public static final byte GetDeviceSetting	= (byte) 0x31;	// 디바이스 설정 정보 요청

            public static final byte GetEachRoomStatus  = (byte) 0x11;
            public static final byte SetEachRoomStatus  = (byte) 0x12;
            public static final byte GetAllRoomStatus   = (byte) 0x21;
            public static final byte SetAllRoomStatus   = (byte) 0x22;
        }
    }

    /**
     * Selector passed as the first Refresh parameter. Room values are zero-based indexes. ALL is
     * -1 as a signed byte, so it falls outside the ROOM1..ROOM_MAX range check: do_ctrEmm handles
     * it separately, while NoSinkCtrl answers it with FAIL;-300.
     */
    public static final class REFRESH_IDX {
        public static final byte ALL = (byte) 0xFF;
        public static final byte ROOM1 = (byte) 0x00;
        public static final byte ROOM2 = (byte) 0x01;
        public static final byte ROOM3 = (byte) 0x02;
        public static final byte ROOM4 = (byte) 0x03;
        public static final byte ROOM5 = (byte) 0x04;
        public static final byte ROOM6 = (byte) 0x05;
        public static final byte ROOM7 = (byte) 0x06;
        public static final byte ROOM8 = (byte) 0x07;
        public static final byte ROOM_MAX = (byte) 0x0F;
        public static final byte INFO = (byte) 0x64;
        public static final byte SETTING = (byte) 0x6E;
    }

    /**
     * Temperature limits in degrees; the NOWTEMP pair clamps the current temperature read from a
     * single-room status reply.
     */
    private final byte SETTEMP_MIN_LOW = (byte)16;
    private final byte SETTEMP_MAX_HI  = (byte)30;
    private final byte NOWTEMP_MIN_LOW = (byte)0;
    private final byte NOWTEMP_MAX_HI  = (byte)50;

    /**
     * Holds all mutable driver state: the polling state machine and the cached device data.
     * Creating a new Driver is how the class resets itself. Any method that can reset it
     * (UpdateVariables, updateVariables_EntireAircon) leaves mDriver pointing at a fresh object,
     * so later statements must read mDriver again.
     */
    private class Driver
    {
         private class PollingList {
            /**
             * Polling states. In First and FirstTimeOut the device info has not been read yet, and
             * NoSinkCtrl, do_ctrEmm and the RefreshResult methods answer FAIL;-110. Normal polls
             * the status of all units every cycle, and FixRoom keeps only the periodic info check.
             * The values 0x02 and 0x03 are also the codes the SetPollingMode command accepts.
             */
            private final class STATUS {
                public static final byte First          = (byte) 0x00;
                public static final byte FirstTimeOut   = (byte) 0x01;
                public static final byte Normal         = (byte) 0x02;
                public static final byte FixRoom        = (byte) 0x03;
            }

            public byte Status = STATUS.First;      // First, Normal, FixRoom
            public int SearchTryCount = 0;          // Search 시도 횟수
            public byte RoomIndex = 0x01;           // Room Index
            /**
             * System time in milliseconds of the last info check; do_ctr re-reads the info once
             * the current time is more than INFO_CHECK_TIME_TICK away from it.
             */
            public long InfoCheckTimeTickCount = 0;
            public boolean bOutsideTempDateNotSet = false;	// 외기 온도 정보 날짜 설정 여부 확인 변수
        }

        /**
         * Starts in STATUS.First with zero search attempts and a fresh device cache.
         */
        private Driver()
        {
            Polling = new PollingList();
            Device = new DataClasses.KnxSystemAircon();
        }

        private PollingList Polling;     // 폴링 Status 모음
        private DataClasses.KnxSystemAircon Device;          // 연동디바이스 환경설정값 모음
    }

    // Polling Varibales
    private int mModelType                      = -1;  // default

    // Device Controller  Variables
    private Driver mDriver = null;

    /**
     * Reacts to WALLPAD_NOTIFY broadcasts only while polling is Normal; a KIND of 1025 clears
     * bOutsideTempDateNotSet when it is set. It receives nothing until Device_BrRegistration
     * registers it.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");

            // Broadcasts that arrive before the info has been read, or while polling is FixRoom,
            // are ignored.
            if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return;

            if (action.equals("WALLPAD_NOTIFY"))
            {
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);

                if (kind == 1025 && mDriver.Polling.bOutsideTempDateNotSet)
                {
                    mDriver.Polling.bOutsideTempDateNotSet = false;
                }
            }
        }
    };

    private boolean firstZeroRoomSended = false;

    @Override
    public void DeviceLog(String strLog)
    {
        // Debug output is gated by log_sw, which the constructor turns off; the Log.i, Log.w and
        // Log.e calls elsewhere in the class bypass this switch.
        if (!log_sw) return;
        Log.d(TAG, strLog);
    }

    /**
     * Starts with debug logging off and a Driver in STATUS.First, so the first do_ctr call begins
     * the device search.
     */
    public Knx_SystemAircon_Controller()
    {
        log_sw = false;
    	mModelType = Version.getModelType();
        CommDataGeneration(1);
        mDriver = new Driver();
    }

    /**
     * Registers mWallPadNotifyBR on the service context for WALLPAD_NOTIFY. It returns false
     * without registering when there is no Driver or the status is not Normal, so it has an effect
     * only after do_ctr has read the device info.
     */
    private boolean Device_BrRegistration()
    {
        DeviceLog("Device_BrRegistration - Start");

        if (mDriver == null) return false;
        if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return false;

        IntentFilter if_wallpad_notify = new IntentFilter();
        DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
        if_wallpad_notify.addAction("WALLPAD_NOTIFY");
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, if_wallpad_notify);

        return true;
    }

    //*****************************************************************************************************************************
    //************************************************  Override Start  ***********************************************************
    //*****************************************************************************************************************************

    @Override
    protected void do_boot()
    {
    }

    /**
     * Runs one polling cycle. In First or FirstTimeOut it tries to read the info and the setting,
     * and the status becomes Normal once an info reply arrives. In Normal or FixRoom it re-reads
     * the info every INFO_CHECK_TIME_TICK and resets everything if the info changed; in Normal it
     * also reads all units at once and publishes any differences. Any other status value replaces
     * the Driver, which restarts the search.
     */
    @Override
    protected void do_ctr()
    {
        DeviceLog("Polling ");

        // While the device has not answered yet, every poll re-requests the info and the setting.
        // Status stays First or FirstTimeOut until the info read succeeds.
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First            ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            if (mDriver.Polling.Status == Driver.PollingList.STATUS.First)
            {
                // The post-increment compares the old count: polls with old counts 0 to 3 stay in
                // First, and the fifth poll (old count 4 > 3) moves to FirstTimeOut. The device is
                // then removed from deviceInitChecker, but the info and setting requests below are
                // still sent on every later poll.
                if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
                {
                    mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... " + "FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            DataClasses.KnxSystemAircon.Info Info = Send_GetDeviceInfo();
            if (Info != null)
            {
                mDriver.Device.info = Info;
                // Hands the reported unit count to the device cache through SetAirconCount before
                // any room data is stored; the room array is later indexed by positions below this
                // count.
                mDriver.Device.SetAirconCount(Info.InsideAirconCount);

                Log.i(TAG, mDriver.Device.info.ToDebugString());
                mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                // Starts the info check timer from the moment the info was first read.
                mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }

            // The setting is requested on the same poll even when the info read failed, and is
            // requested again on each poll for as long as the status stays First or FirstTimeOut.
            DataClasses.KnxSystemAircon.Setting Setting = Send_GetDeviceSetting();
            if (Setting != null)
            {
                mDriver.Device.setting = Setting;
                // Writes the setting just read back to the device, or 0x02 when the panel type is
                // 2. The reply is discarded, and the cached setting stays the one just read.
                Send_SetDeviceSetting(Setting.AirconSetting);

                Log.i(TAG, "[Send_GetDeviceSetting] AirconSetting" + Setting.AirconSetting + ")");
                Log.i(TAG, mDriver.Device.setting.ToDebugString());
                // A setting reply on its own does not end the search; the status becomes Normal
                // only when an info object is present.
                if (mDriver.Device.info != null)
                {
                    mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                }

                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }
        }
        else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal ||
                 mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom)
        {
            long lNowTime = System.currentTimeMillis();

            // Math.abs also triggers a re-read when the system clock has been set back by more
            // than the interval.
            if (Math.abs(lNowTime - mDriver.Polling.InfoCheckTimeTickCount) > INFO_CHECK_TIME_TICK)
            {
                DataClasses.KnxSystemAircon.Info Info = Send_GetDeviceInfo();
                if (Info != null)
                {
                    // A changed info resets the Driver inside UpdateVariables, so the statements
                    // below act on the new Driver, whose status is First.
                    if (UpdateVariables(Info))
                    {
                        mDriver.Polling.InfoCheckTimeTickCount = lNowTime;
                    }
                }

                // The timer restarts even when the read failed, so an unresponsive device is asked
                // for its info at most once per interval rather than on every poll.
                mDriver.Polling.InfoCheckTimeTickCount = lNowTime;
                Sleep(100);
            }

            // Skipped in FixRoom, and also right after an info change, because the new Driver is
            // then in First.
            if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {
                DataClasses.KnxSystemAircon.AllRoomData AllRoomData = sendGetEntireAirconStatus();
                if (AllRoomData != null) {
                    updateVariables_EntireAircon(AllRoomData);
                }
            }
        }
        else
        {
            mDriver = new Driver();
        }
    }

    /**
     * Reads info.InsideAirconCount directly, so the info must have been read at least once.
     */
    public byte GetRoomCount()
    {
        if (mDriver == null) return 0;
        return mDriver.Device.info.InsideAirconCount;
    }

    /**
     * Returns the cached current temperature of a zero-based room, encoded by ConverterTemp: the
     * whole degrees, plus bit 0x40 when the fraction rounded to one decimal is 0.5 or more. For
     * example, 23.5 gives 0x17 | 0x40 = 0x57. An index outside the unit count, or any exception,
     * gives 0.
     */
    public byte GetRoomNowTemp(int RoomIndex)
    {
        byte bRet = 0;

        if (mDriver == null) return 0;

        try
        {
            if (RoomIndex >= 0 && RoomIndex < mDriver.Device.info.InsideAirconCount)
            {
                bRet = ConverterTemp(mDriver.Device.Aircon[RoomIndex].NowTemp);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[GetRoomNowTemp] Exception Error");
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Same encoding and fallbacks as GetRoomNowTemp, applied to the cached set temperature.
     */
    public byte GetRoomSetTemp(int RoomIndex)
    {
        byte bRet = 0;

        if (mDriver == null) return 0;

        try
        {
            if (RoomIndex >= 0 && RoomIndex < mDriver.Device.info.InsideAirconCount)
            {
                bRet = ConverterTemp(mDriver.Device.Aircon[RoomIndex].SetTemp);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[GetRoomSetTemp] Exception Error");
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Answers Refresh requests from cached data without any bus traffic: indexes 0x00 to 0x0F give
     * a room line, INFO the device info line and SETTING the setting line. It returns FAIL;-110
     * before the info is read, FAIL;-2 when parsing fails, FAIL;-300 for any other selector (ALL
     * included) and FAIL;-1 for any other command.
     */
    @Override
    public String  NoSinkCtrl(String strArg)
    {
        DeviceLog("[NoSinkCtrl] Start");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        // A non-zero ret from GetCtrDevParamParsing rejects the request before the command name is
        // examined.
        CtrDevFormat DevCmd = GetCtrDevParamParsing(strArg, 5);
        if (DevCmd.ret != 0)
        {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + DevCmd.ret + ")");
            return "FAIL;-2";
        }

        // Refresh?
        if (DevCmd.CmdStr.equals("Refresh"))
        {
            byte RoomSelect = DevCmd.param[0];
            DeviceLog("[Refresh] Index : " + String.format("0x%02X", RoomSelect));

            if (RoomSelect >= REFRESH_IDX.ROOM1 && RoomSelect <= REFRESH_IDX.ROOM_MAX)
            {
                return RefreshResult_Aircon(RoomSelect);
            }
            else if(RoomSelect == REFRESH_IDX.INFO)
            {
                return RefreshResult_Info();
            }
            else if(RoomSelect == REFRESH_IDX.SETTING)
            {
                return RefreshResult_Setting();
            }

            return "FAIL;-300";
        }

        return "FAIL;-1";
    }

    /**
     * Executes the commands that talk to the device: Refresh re-reads rooms, and SetPollingMode,
     * SetEachRoomStatus and SetAllRoomStatus change state. The result is both stored in
     * shmem.retVal and returned. It is FAIL;-110 before the info is read, FAIL;-2 on a parse
     * error, FAIL;-300 for a rejected parameter, FAIL;-111 when a device reply is missing or fails
     * its checks, and UNKNOWNCMD for any other command name.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem shmem)
    {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + shmem.cmd);
        DeviceLog("StrArg : " + shmem.StrArg);

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            shmem.retVal = "FAIL;-110";
            return shmem.retVal;
        }

        byte     Mode;
        byte     RoomIndex;
        byte     SetTemp;
        byte     TempPoint;
        byte     PollingMode;
        byte     RoomSelect = 0x01;

        // Parse StrArg
        CtrDevFormat DevCmd = GetCtrDevParamParsing(shmem.StrArg, 5);
        if (DevCmd.ret != 0)
        {
            String strRet = "FAIL;-2";
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + DevCmd.ret + ")");
            shmem.retVal = strRet;
            return shmem.retVal;
        }

        // Refresh?
        if (DevCmd.CmdStr.equals("Refresh"))
        {
            int i = 0;
            RoomSelect = DevCmd.param[0];
            // Default result, kept when a room read fails.
            shmem.retVal = "FAIL;-111";

            // Rooms are read one by one, written straight into the cache without StatusChanged,
            // and the loop stops at the first failed read. SUCCESS requires i to reach the unit
            // count. For example, with 4 units and room 2 failing, rooms 0 and 1 are updated, i
            // ends at 2 and the result stays FAIL;-111.
            if (RoomSelect == REFRESH_IDX.ALL)
            {
                for (i = 0; i < mDriver.Device.info.InsideAirconCount; i++)
                {
                    DataClasses.KnxSystemAircon.AirData AirData = Send_GetEachAirStatus((byte) i);
                    if (AirData == null)
                    {
                        break;
                    }

                    mDriver.Device.Aircon[i] = AirData;
                }

                if (i == mDriver.Device.info.InsideAirconCount)
                {
                    shmem.retVal = "SUCCESS";
                }

            }
            else if (RoomSelect >= REFRESH_IDX.ROOM1 && RoomSelect <= REFRESH_IDX.ROOM_MAX)
            {
                // On success the answer is the string RefreshResult_Aircon builds from the freshly
                // stored room. Send_GetEachAirStatus accepts only indexes 0 to 14, so ROOM_MAX
                // (0x0F) ends with FAIL;-111.
                DataClasses.KnxSystemAircon.AirData AirData = Send_GetEachAirStatus(RoomSelect);
                if (AirData != null)
                {
                    mDriver.Device.Aircon[RoomSelect] = AirData;

                    shmem.retVal = RefreshResult_Aircon(RoomSelect);
                }
            }
            else
            {
                shmem.retVal = "FAIL;-300";
            }

            return shmem.retVal;
        }

        // SetPollingMode?
        if (DevCmd.CmdStr.equals("SetPollingMode"))
        {
            shmem.retVal = "FAIL;-300";

            PollingMode = DevCmd.param[0];
            RoomIndex   = DevCmd.param[1];

            // Only the Normal (0x02) and FixRoom (0x03) codes are accepted; FixRoom also needs a
            // room index below the unit count.
            if (PollingMode == Driver.PollingList.STATUS.Normal ||
                PollingMode == Driver.PollingList.STATUS.FixRoom)
            {
                // Check Range
                if (PollingMode == Driver.PollingList.STATUS.FixRoom)
                {
                    if (RoomIndex < 0 || RoomIndex >= mDriver.Device.info.InsideAirconCount)
                    {
                        Log.w(TAG, "[do_ctrEmm -> SetPollingMode][RoomIndex] Out Of Range (" + RoomIndex + ")");
                        shmem.retVal = "FAIL;-300";
                        return shmem.retVal;
                    }
                }

                // Set
                mDriver.Polling.Status = PollingMode;
                // Normal resets the fixed room to 0. The new status takes effect on the next
                // do_ctr, where FixRoom skips the all-unit status read.
                if (PollingMode == Driver.PollingList.STATUS.FixRoom)
                {
                    mDriver.Polling.RoomIndex = RoomIndex;
                }
                else
                {
                    mDriver.Polling.RoomIndex = 0;
                }
                shmem.retVal = "SUCCESS";
            }
            else
            {
                Log.w(TAG, "[do_ctrEmm -> SetPollingMode][ChangePollingMode] Out Of Range (" + PollingMode + ")");
                shmem.retVal = "FAIL;-300";
            }

            return shmem.retVal;
        }

        // SetEachRoomStatus?
        if (DevCmd.CmdStr.equals("SetEachRoomStatus"))
        {
            shmem.retVal = "FAIL;-300";

            // The parameters are a zero-based room, a mode byte, the whole degrees of the set
            // temperature and a half-degree flag that must be 0 or 1.
            RoomIndex = DevCmd.param[0];
            Mode      = DevCmd.param[1];
            SetTemp   = DevCmd.param[2];
            TempPoint = DevCmd.param[3];

            if (RoomIndex < 0 || RoomIndex >= mDriver.Device.info.InsideAirconCount)
            {
                Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][RoomIndex] Out Of Range (" + RoomIndex + ")");
                shmem.retVal = "FAIL;-300";
                return shmem.retVal;
            }

            // CheckSetMode returns 0 for every value, so this test never rejects a mode.
            int iRet = CheckSetMode(Mode);
            if (iRet < 0)
            {
                Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Mode] Out Of Range (" + iRet + ")");
                shmem.retVal = "FAIL;-300";
                return shmem.retVal;
            }

            // Check Set Temp
            if (SetTemp != 0)
            {
                // A SetTemp of 0 skips both temperature checks and is sent as temperature byte 0.
                // Otherwise the whole degrees must lie within the Support limits from the cached
                // info.
                if (SetTemp < mDriver.Device.info.Support.MinSetTemp || SetTemp > mDriver.Device.info.Support.MaxSetTemp)
                {
                    Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Temp] Out Of Range - (" + SetTemp + ")");
                    shmem.retVal = "FAIL;-300";
                    return shmem.retVal;
                }

                if (TempPoint != 0 && TempPoint != 1)
                {
                    Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][TempPoint] Out Of Range - (" + TempPoint + ")");
                    shmem.retVal = "FAIL;-300";
                    return shmem.retVal;
                }
            }

            // Send
            DataClasses.KnxSystemAircon.AirData AirData;
            DataClasses.KnxSystemAircon.CtrlRoomData CtrlRoomData = new DataClasses.KnxSystemAircon.CtrlRoomData();
            CtrlRoomData.Mode = Mode;
            // Combines the whole and half parts: SetTemp 24 with TempPoint 1 gives 24.5, which
            // Send_SetEachRoomStatus encodes through ConverterTemp as 0x18 | 0x40 = 0x58. The half
            // is added only when SetTemp is non-zero.
            CtrlRoomData.SetTemp = SetTemp + ((SetTemp != 0 && TempPoint == 1) ? 0.5 : 0.0);
            // The device answers with the room's status, parsed with the same checks as a room
            // read; a missing or rejected reply gives FAIL;-111 and leaves the cache untouched.
            AirData = Send_SetEachRoomStatus(RoomIndex, CtrlRoomData);
            if (AirData == null)
            {
                shmem.retVal = "FAIL;-111";
                return shmem.retVal;
            }

            // Stores the reply in the cache and calls StatusChanged for this room, but only when
            // one of the compared fields differs.
            UpdateVariables((byte) RoomIndex, AirData);

            shmem.retVal = "SUCCESS";
            return shmem.retVal;
        }

        // SetAllRoomStatus?
        if (DevCmd.CmdStr.equals("SetAllRoomStatus"))
        {
            shmem.retVal = "FAIL;-300";

            Mode = DevCmd.param[0];

            // Check Set Mode
            byte RoomCount = mDriver.Device.info.InsideAirconCount;
            int iRet = CheckSetMode(Mode);
            if (iRet < 0)
            {
                Log.w(TAG, "[do_ctrEmm -> SetAllRoomStatus][Mode] Out Of Range (" + iRet + ")");
                shmem.retVal = "FAIL;-300";
                return shmem.retVal;
            }

            // Send
            DataClasses.KnxSystemAircon.AllRoomData AllRoomData = null;
            AllRoomData = Send_SetAllRoomStatus(Mode, RoomCount);

            if (AllRoomData == null)
            {
                shmem.retVal = "FAIL;-111";
                return shmem.retVal;
            }

            // The reply carries the full status of all units, so it goes through the same
            // comparison as the periodic poll, where a changed unit count resets the Driver.
            updateVariables_EntireAircon(AllRoomData);

            shmem.retVal = "SUCCESS";
            return shmem.retVal;
        }


        shmem.retVal = "UNKNOWNCMD";
        return shmem.retVal;
    }

    //*****************************************************************************************************************************
    //*****************************************************************************************************************************
    //*****************************************************************************************************************************

    //*****************************************************************************************************************************
    //************************************************  NoSinkRefresh_Cmd  ***********************************************************
    //*****************************************************************************************************************************

    private String RefreshResult_Setting() {

        // Builds SUCCESS;UseSetting;AirconSetting; from the cached setting, for example
        // SUCCESS;1;2;. It returns FAIL;-110 before the first info read or while the info or the
        // setting is still null, and FAIL;-100000 if building the string throws.
        DeviceLog("RefreshResult_Setting call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            return "FAIL;-110";
        }

        String strRet = "";
        try
        {
            if (mDriver.Device == null)  return "FAIL;-110";
            if (mDriver.Device.info == null)  return "FAIL;-110";
            if (mDriver.Device.setting == null)  return "FAIL;-110";

            DataClasses.KnxSystemAircon.Setting Setting = mDriver.Device.setting;
            strRet =  "SUCCESS;" +
                      Setting.UseSetting         + ";" +
                      Setting.AirconSetting     + ";";
        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult_Setting");
            e.printStackTrace();
            strRet = "FAIL;-100000";
        }

        DeviceLog(" GetRefreshResultInfo return : " + strRet);
        return strRet;
    }

    /**
     * Builds a 13-field, semicolon-terminated line from the cached info in a fixed order. The
     * fields are the unit count, the vendor, the status byte, four firmware fields, two protocol
     * fields, the minimum and maximum set temperatures and the two outdoor counts.
     */
    private String RefreshResult_Info() {

        DeviceLog("GetRefreshResultInfo call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            return "FAIL;-110";
        }

        String strRet = "";
        try
        {
            if (mDriver.Device == null)  return "FAIL;-110";
            if (mDriver.Device.info == null)  return "FAIL;-110";

            DataClasses.KnxSystemAircon.Info Info = mDriver.Device.info;
            strRet =  "SUCCESS;" +
                      Info.InsideAirconCount      + ";" +
                      Info.Vendor                 + ";" +
                      Info.AirconStatus           + ";" +
                      Info.FwVer_Year             + ";" +
                      Info.FwVer_Month            + ";" +
                      Info.FwVer_Day              + ";" +
                      Info.FwVer_Number           + ";" +
                      Info.ProtocolVer_Main       + ";" +
                      Info.ProtocolVer_Sub        + ";" +
                      Info.Support.MinSetTemp      + ";" +
                      Info.Support.MaxSetTemp      + ";" +
                      Info.OutsideAirconCount     + ";" +
                      Info.FirtstOutAirconCount   + ";";

        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult_Info");
            e.printStackTrace();
            strRet = "FAIL;-100000";
        }

        DeviceLog(" GetRefreshResultInfo return : " + strRet);
        return strRet;
    }

    /**
     * Builds SUCCESS;index;Mode;Volume;OnOff;SetTemp;NowTemp; for a zero-based room from the
     * cache. The index must be below the unit count from the info, and the cache array must hold a
     * non-null entry at that index; otherwise the result is FAIL;-300 or FAIL;-110.
     */
    private String RefreshResult_Aircon(byte RoomIndex) {

        DeviceLog("RefreshResult_Aircon call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            return "FAIL;-110";
        }

        if (RoomIndex < 0 || RoomIndex >= mDriver.Device.info.InsideAirconCount)
        {
            return "FAIL;-300";
        }

        String strRet = "";
        try
        {
            if (mDriver.Device == null)  return "FAIL;-110";
            if (mDriver.Device.Aircon == null)  return "FAIL;-110";
            if (mDriver.Device.Aircon.length <= RoomIndex)  return "FAIL;-110";
            if (mDriver.Device.Aircon[RoomIndex] == null)  return "FAIL;-110";

            DataClasses.KnxSystemAircon.AirData Aircon = mDriver.Device.Aircon[RoomIndex];

            strRet =  "SUCCESS;" +
                      RoomIndex;

            strRet +=  ";" +
                       Aircon.Mode + ";" +
                       Aircon.Volume + ";" +
                       Aircon.OnOff + ";" +
                       Aircon.SetTemp + ";" +
                       Aircon.NowTemp + ";";
        }
        catch(Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult_Room");
            e.printStackTrace();
            strRet = "FAIL;-100000";
        }

        DeviceLog(" RefreshResult_Room return : " + strRet);
        return strRet;
    }

    //*****************************************************************************************************************************
    //*****************************************************************************************************************************
    //*****************************************************************************************************************************

    //*****************************************************************************************************************************
    //************************************************  Send / Read / Parsing ***********************************************************
    //*****************************************************************************************************************************

    //////////////////////////////////////////////
    // Device Info <--> Get, Set
    //////////////////////////////////////////////

    private DataClasses.KnxSystemAircon.Info Send_GetDeviceInfo()
    {
        // Sends GetDeviceInfo with no payload. It returns the parsed Info, or null when there is
        // no reply or the reply fails a check in GetDeviceInfo_RepParsing; either outcome is
        // passed to AddDoCount.
        DeviceLog("[Send_GetDeviceInfo] Start");

        byte[] Reply;
        DataClasses.KnxSystemAircon.Info Info;

        Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.GetDeviceInfo, null);
        Info = GetDeviceInfo_RepParsing(Reply);

        if (Info == null)
        {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Info;
    }

   private DataClasses.KnxSystemAircon.Setting Send_GetDeviceSetting()
    {
        // Reads the device setting with a two-byte payload whose first byte, 0x00, asks for a
        // read.
        DeviceLog("[Send_GetDeviceSetting] Start");

        byte[] Reply;
        byte[] Request = new byte[2];
        DataClasses.KnxSystemAircon.Setting Setting;

        Request[0] = 0x00; // Get FLAG
        Request[1] = 0x00;

        Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.GetDeviceSetting, Request);
        Setting = GetDeviceSetting_RepParsing(Reply);

        if (Setting == null)
        {
            DeviceLog("[Send_GetDeviceSetting] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Setting;
    }

    /**
     * Writes a setting with the same command as the read, using flag byte 0x01. When the panel
     * type stored in WallpadDeviceSet is 2, it always sends 0x02; for any other type it sends the
     * given value. The device answers with the resulting setting, which is parsed like a read
     * reply.
     */
    private DataClasses.KnxSystemAircon.Setting Send_SetDeviceSetting(byte setting)
    {
        DeviceLog("[Send_GetDeviceSetting] Start");

        byte[] Reply;
        byte[] Request;
        DataClasses.KnxSystemAircon.Setting Rsetting;

        // The settings database is opened and closed around a single query on every call, before
        // anything is sent.
        WallpadDeviceSet mWallpadDeviceSet = new WallpadDeviceSet(ServiceMain.svcContext);
        int PannelType = mWallpadDeviceSet.Get_DistributionPannelType_Info();
        mWallpadDeviceSet.closeDB();

        if( PannelType == 2 )
        {
            Request = new byte[2];
            Request[0] = 0x01;
            Request[1] = 0x02;
        }
        else
        {
            Request = new byte[2];
            Request[0] = 0x01;
            Request[1] = setting;
        }
        Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.GetDeviceSetting, Request);
        Rsetting = GetDeviceSetting_RepParsing(Reply);


        if (Rsetting == null)
        {
            DeviceLog("[Send_GetDeviceSetting] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Rsetting;
    }

    /**
     * Validates and decodes the info reply by position. Byte 0 is the vendor (0x01 or 0x02), byte
     * 1 the indoor count (1 to 15), byte 2 the capability bits and byte 3 the status. Bytes 4 to 7
     * are the firmware year, month (1 to 12), day (1 to 31) and build number, bytes 8 and 9 the
     * protocol version, byte 10 the outdoor count and byte 14 the first outdoor count. Any failed
     * check returns null.
     */
    private DataClasses.KnxSystemAircon.Info GetDeviceInfo_RepParsing(byte[] Reply)
    {
        DataClasses.KnxSystemAircon.Info Info;

        if (Reply == null)
        {
            DeviceLog("[GetDeviceInfo_RepParsing] Reply is null");
            return null;
        }

        if (Reply[0] != (byte)0x01 &&        // Samsung
            Reply[0] != (byte)0x02 )           // LG
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D1 (MANUFACTURER) : Out of Range !!! " + String.format("0x%02X", Reply[0]));
            return null;
        }

        if (!(Reply[1] >= ROOM_COUNT_LOW && Reply[1] <= ROOM_COUNT_HI))
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D1 (AIRCON_INSIDE_COUNT) : Out of Range !!! " + String.format("0x%02X", Reply[1]));
            return null;
        }

        // Only bits 6 and 7 of byte 3 are range-checked, and the & 0x03 removes the sign extension
        // of the shift; for example, 0x85 checks the value 2. The whole byte is still kept as
        // AirconStatus.
        if(!DataClasses.KnxSystemAircon.Status.CheckRange((byte)((Reply[3] >>6) & 0x03)))
        {
            Log.w(TAG, "[ReplyParsing] D4 : airStatus fail ... (D4:" + String.format("0x%02X", Reply[3]) + ")");
            return null;
        }

        if(!(Reply[5] >=1 && Reply[5] <= 12))
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D8 (FW Build Data - Month) :  Out of Range !!! " + String.format("0x%02X", Reply[5]));
            return null;
        }

        if(!(Reply[6] >=1 && Reply[6] <= 31))
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D9 (FW Build Data - Day) : Out of Range !!! " + String.format("0x%02X", Reply[6]));
            return null;
        }

        Info = new DataClasses.KnxSystemAircon.Info();
        Info.Vendor            = Reply[0];
        Info.InsideAirconCount = Reply[1];
        // Bit 0 of byte 2 marks volume control support and bit 1 marks mode control support; the
        // other bits are ignored.
        if((Reply[2]&0x01) != 0x00)
        {
            Info.Support.VolumeControl = true;
        }
        else
        {
            Info.Support.VolumeControl = false;
        }
        if((Reply[2]&(0x01<<1)) !=0)
        {
            Info.Support.ModeControl = true;
        }
        else
        {
            Info.Support.ModeControl = false;
        }

        Info.AirconStatus         = Reply[3];
        Info.FwVer_Year           = Reply[4];
        Info.FwVer_Month          = Reply[5];
        Info.FwVer_Day            = Reply[6];
        Info.FwVer_Number         = Reply[7];
        Info.ProtocolVer_Main     = Reply[8];
        Info.ProtocolVer_Sub      = Reply[9];
        Info.OutsideAirconCount     = Reply[10];
        // Bytes 11 to 13 are skipped, so the reply must hold at least 15 bytes. MinSetTemp and
        // MaxSetTemp are not filled from the reply and keep whatever values a new Info is created
        // with.
        Info.FirtstOutAirconCount   = Reply[14];

        return Info;
    }

    /**
     * Decodes the two-byte setting reply: byte 0 (0 or 1) into UseSetting and byte 1 (0 to 2) into
     * AirconSetting; anything else returns null.
     */
    private DataClasses.KnxSystemAircon.Setting GetDeviceSetting_RepParsing(byte[] Reply)
    {
        DataClasses.KnxSystemAircon.Setting Setting;

        if (Reply == null)
        {
            DeviceLog("[GetDeviceSetting_RepParsing] Reply is null");
            return null;
        }

        if (Reply[0] != (byte)0x00 &&
            Reply[0] != (byte)0x01)
        {
            Log.w(TAG, "[GetDeviceSetting_RepParsing] D1 (설정여부) : Out of Range !!! " + String.format("0x%02X", Reply[0]));
            return null;
        }

        if (!(Reply[1] >= (byte)0 && Reply[1] <= (byte)2))
        {
            Log.w(TAG, "[GetDeviceSetting_RepParsing] D2 (에어컨 연동 설정) : Out of Range !!! " +  String.format("0x%02X", Reply[1]));
            return null;
        }

        Setting = new DataClasses.KnxSystemAircon.Setting();
        Setting.UseSetting     = Reply[0];
        Setting.AirconSetting = Reply[1];

        return Setting;
    }


    //////////////////////////////////////////////
    // Each Aircon Status <--> Get, Set
    //////////////////////////////////////////////

    private DataClasses.KnxSystemAircon.AirData Send_GetEachAirStatus(byte AirconIndex)
    {
        // Reads one unit's status. The zero-based index 0 to 14 is sent as room number 1 to 15 in
        // the single payload byte, so index 2 is sent as 0x03. An index outside that range returns
        // null without sending anything or calling AddDoCount.
        DeviceLog("[Send_GetEachAirStatus] Start");

        if(AirconIndex >= 0 && AirconIndex <= 14)
        {
            // OK !!!
        }
        else
        {
            Log.w(TAG, "[Send_GetEachRoomStatus] (RoomIndex) Request Param Out Of Range !!! " + AirconIndex);
            return null;
        }

        byte[] Reply;
        byte[] Request = new byte[1];
        DataClasses.KnxSystemAircon.AirData AirData;

        Request[0] = (byte) (0x01 + AirconIndex);   // 1~15
        Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.GetEachRoomStatus, Request);
        AirData = GetEachRoomStatus_RepParsing(AirconIndex, Reply);

        if (AirData == null)
        {
            DeviceLog("[Send_GetEachRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return AirData;
    }


    /**
     * Reads the status of all units with one GetAllRoomStatus request and no payload. An exception
     * thrown while sending or parsing is logged and turns into null without an AddDoCount call.
     */
    private DataClasses.KnxSystemAircon.AllRoomData sendGetEntireAirconStatus()
    {
        DataClasses.KnxSystemAircon.AllRoomData AllRoomData;

        try
        {
            DeviceLog("[sendGetEntireAirconStatus] Start");

            byte[] Reply;
            byte[] Request = null;

            Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.GetAllRoomStatus, Request);
            AllRoomData = parsingReply_GetEntireAirconStatus(Reply);
            if (AllRoomData == null)
            {
                DeviceLog("[sendGetEntireAirconStatus] Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);
            return AllRoomData ;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] sendGetEntireAirconStatus()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Validates a four-byte room status reply. Byte 0 must equal the expected room number (1 +
     * index) with bits 4 to 7 clear. Byte 1 packs the mode (bits 4 to 6), volume (bits 2 and 3),
     * on/off (bits 0 and 1) and valve status (bit 7). The low five bits of byte 2 hold the set
     * temperature, and byte 3 holds the current temperature.
     */
    private DataClasses.KnxSystemAircon.AirData GetEachRoomStatus_RepParsing(byte AirconIndex, byte[] Reply)
    {
        DataClasses.KnxSystemAircon.AirData AirData;
        int iVal;
        byte bVal;
        double fVal;
        byte mode;
        byte onoff;
        byte volume;

        if (Reply == null)
        {
            DeviceLog("[GetEachRoomStatus_RepParsing] Reply is null");
            return null;
        }

        if (Reply.length != 4)
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] Reply.length  fail ... " + Reply.length);
            return null;
        }

        // Room Num
        bVal = Reply[0];
        if ((bVal & 0x70) != 0)
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) : Unused Bit Set !!! " + String.format("0x%02X", bVal));
            return null;
        }

        bVal = (byte) (0x01 + AirconIndex);
        // Compares only the low seven bits, so a reply with bit 7 set passes here and is rejected
        // by the next branch. For example, index 2 expects 0x03, and a reply byte of 0x83 fails at
        // the second test.
        if ((byte) ((int) bVal) != (byte) ((int) Reply[0] & 0x7F))
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) :  Rsp Rep Data Different !!! (Rsp:" + bVal + ", Rep:" + Reply[0] + ")");
            return null;
        }
        else if (((byte) (~0x7F & Reply[0])) != (byte) 0x00)
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) :  Ourdoor error !!! (RoomNumber:" + bVal + ")");
            return null;
        }

        // Mode / Volume / OnOff
        bVal = (byte) ((Reply[1] >> 4) & 0x07);
        // The & 0x07 after the shift keeps only bits 4 to 6 of the sign-extended byte. For
        // example, 0x95 decodes to mode 1, volume 1, on/off 1 and valve bit set.
        if (!DataClasses.KnxSystemAircon.MODE.CheckGetMode(bVal))
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (Mode) : Out of Range !!!" + String.format("0x%02X", bVal));
            return null;
        }
        mode = bVal;

        bVal = (byte) ((Reply[1] >> 2) & 0x03);
        if (!DataClasses.KnxSystemAircon.VOLUME.CheckGetVolume(bVal))
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (Volume) : Out of Range !!!" + String.format("0x%02X", bVal));
            return null;
        }
        volume = bVal;

        bVal = (byte) ((Reply[1] >> 0) & 0x03);
        if (!DataClasses.KnxSystemAircon.ONOFF.CheckGetMode(bVal))
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (onoff) : Out of Range !!!" + String.format("0x%02X", bVal));
            return null;
        }
        onoff = bVal;

        bVal = (byte) ((Reply[1] >> 7) & 0x01);
        if ((bVal != 1) && (bVal != 0))
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (error) : Out of Range !!!" + String.format("0x%02X", bVal));
            return null;
        }


        // Get SetTemp
        bVal = Reply[2];
        // Bit 7 must be clear. Bits 5 and 6 are not checked and are dropped by the 0x1F mask, so a
        // byte carrying the 0x40 half-degree flag, such as 0x58, reads back as 24.
        if ((bVal & ~0x7F) != 0)
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D3 (SetTemp) : Unused Bit Set !!! " + String.format("0x%02X", bVal));
            return null;
        }

        iVal = bVal & 0x1F;

        // The low five bits can hold 0 to 31, but only 16 to 30 are accepted.
        if (!(iVal >= 16 && iVal <= 30))
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D3 (SetTemp) : Out of Range !!! " + String.format("0x%02X", (byte) iVal) );
            return null;
        }

        // Current temperatures are clamped instead of rejected: anything above NOWTEMP_MAX_HI (50)
        // becomes 50, and any negative byte (0x80 to 0xFF) becomes 0.
        if (Reply[3] < 0x00 || Reply[3] > 0x32)
        {
            if (Reply[3] > NOWTEMP_MAX_HI)
            {
                fVal = getInt(NOWTEMP_MAX_HI);
            }
            else if(Reply[3] <0x00)
            {
                fVal = getInt(NOWTEMP_MIN_LOW);
            }
            else
            {
                fVal = getInt(Reply[3]);
            }
        }
        else
        {
              fVal = getInt(Reply[3]);
        }

        AirData = new DataClasses.KnxSystemAircon.AirData();
        bVal = Reply[1];
        AirData.Mode = mode;
        AirData.Volume = volume;
        AirData.OnOff  = onoff;

        // Bit 7 of byte 1 carries the valve status; UpdateVariables does not include it in the
        // fields it compares.
        if((bVal & ~0x7F) != 0x00)
        {
            AirData.bValveStatus = true;
        }
        else
        {
            AirData.bValveStatus = false;
        }
        // Round-trips the value through a one-decimal string in Locale.US, so a locale that writes
        // a comma as the decimal separator cannot break Double.parseDouble.
        AirData.SetTemp = Double.parseDouble(String.format(Locale.US, "%.1f", (double) getInt((byte) (Reply[2] & 0x1F)) ));
        AirData.NowTemp = fVal;

        return AirData;
    }

    /**
     * Sends one unit's mode and set temperature. The payload is the room number (1 + index), the
     * mode byte as given and the temperature encoded by ConverterTemp. The device replies with
     * that room's status, so the reply is checked with GetEachRoomStatus_RepParsing against the
     * same index.
     */
    private DataClasses.KnxSystemAircon.AirData Send_SetEachRoomStatus(byte AirconIndex, DataClasses.KnxSystemAircon.CtrlRoomData CtrlRoomData)
    {
        byte[] Reply;
        byte[] Request;
        DataClasses.KnxSystemAircon.AirData AirData;

        DeviceLog("[Send_SetEachRoomStatus] Start");

        if(AirconIndex >=0 && AirconIndex <=14)
        {
            // All, OK
        }
        else
        {
            Log.w(TAG, "[Send_SetEachRoomStatus] (RoomIndex) Request Param Out Of Range !!!" + String.format("0x%02X", AirconIndex));
            return null;
        }

        Request  = new byte[3];
        Request[0] = (byte) (0x01 + AirconIndex);   // 1~15
        Request[1] = (byte) CtrlRoomData.Mode;    // MODE Control
        Request[2] = ConverterTemp(CtrlRoomData.SetTemp);
        Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.SetEachRoomStatus, Request);

        AirData = GetEachRoomStatus_RepParsing(AirconIndex, Reply);
        if (AirData == null)
        {
            DeviceLog("[Send_SetEachRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return AirData;
    }

    /**
     * Checks a count-prefixed all-room reply: byte 0 holds the unit count (1 to 15) and each unit
     * adds four bytes, so 3 units need 1 + 3 * 4 = 13 bytes.
     */
    private DataClasses.KnxSystemAircon.AllRoomData GetAllRoomStatus_RepParsing(byte[] Reply)
    {
        DataClasses.KnxSystemAircon.AllRoomData AllRoomData;
        byte      bVal;

        if (Reply == null)
        {
            DeviceLog("[GetAllRoomStatus_RepParsing] Reply is null");
            return null;
        }

        if (Reply.length < 5)
        {
            Log.w(TAG, "[GetAllRoomStatus_RepParsing] Reply.length  fail #1... " + Reply.length);
            return null;
        }

        // Get RoomCount
        bVal = Reply[0];
        if (!(bVal >= 1 && bVal <= 15))
        {
            Log.w(TAG, "[GetAllRoomStatus_RepParsing] RoomCount  Out Of Range !!! " + bVal);
            return null;
        }

        if (Reply.length != (bVal * 4) + 1)
        {
            Log.w(TAG, "[GetAllRoomStatus_RepParsing] Reply.length  fail #2... (length:" + Reply.length + " / RoomCount:" + bVal + ")");
            return null;
        }

        int i, j;
        AllRoomData = new DataClasses.KnxSystemAircon.AllRoomData(bVal);
        for (i = 0, j = 3; i < bVal; i++, j++)
        {
            byte bData = Reply[j];
            AllRoomData.Room[i].OnOff  = (byte) ((bData >> 0) & 0x03);
            AllRoomData.Room[i].Volume = (byte) ((bData >> 2) & 0x0C);
            AllRoomData.Room[i].Mode   = (byte) ((bData >> 4) & 0x70);
        }

        return AllRoomData;
    }


    /**
     * Decodes the all-unit reply shared by GetAllRoomStatus and SetAllRoomStatus. Byte 0 is the
     * unit count (1 to 15), and the total length must be 1 + 4 * count; for example, 2 units need
     * 9 bytes, with unit 0 in bytes 1 to 4 and unit 1 in bytes 5 to 8. Any out-of-range field
     * rejects the whole reply, and any exception is logged and gives null.
     */
    private DataClasses.KnxSystemAircon.AllRoomData parsingReply_GetEntireAirconStatus(byte[] ahReply)
    {
        DataClasses.KnxSystemAircon.AllRoomData    AllRoomData;

        try
        {
            if (ahReply == null)
            {
                DeviceLog("[parsingReply_GetEntireAirconStatus] ahReply is null");
                return null;
            }

            if (ahReply.length < 5)
            {
                Log.w(TAG, "[parsingReply_GetEntireAirconStatus] ahReply.length  fail #1... " + ahReply.length);
                return null;
            }

            byte hPower;
            byte hAirVol;
            byte hMode;

            // Get RoomCount
            byte hDeviceCnt;
            hDeviceCnt  = ahReply[0];
            if (!(hDeviceCnt >= 1 && hDeviceCnt <= 15))
            {
                Log.w(TAG, "[parsingReply_GetEntireAirconStatus] hDeviceCnt  Out Of Range !!! " + hDeviceCnt);
                return null;
            }

            if (ahReply.length != (hDeviceCnt * 4) + 1)
            {
                Log.w(TAG, "[parsingReply_GetEntireAirconStatus] ahReply.length  fail #2... (length:" + ahReply.length + " / hDeviceCnt:" + hDeviceCnt + ")");
                return null;
            }

            // 4 bytes per unit: D1 (not used), D2 (power / air volume / mode), set temperature, current temperature
            int nIndex = 1;
            // nIndex starts at byte 1. Each iteration skips the unused byte, then takes the
            // status, set temperature and current temperature, advancing exactly four bytes per
            // unit.
            AllRoomData = new DataClasses.KnxSystemAircon.AllRoomData(hDeviceCnt);
            for (int i = 0; i < hDeviceCnt; i++)
            {
                AllRoomData.Room[i] = new DataClasses.KnxSystemAircon.AirData();
                nIndex++;
                byte hStatus = ahReply[nIndex++];

                // Power is bits 0 and 1, air volume bits 2 and 3 and mode bits 4 to 6 of the
                // status byte. Each is checked with the SystemAircon range tables, not the
                // KnxSystemAircon ones used for single-room replies.
                hPower = (byte) ((hStatus >> 0) & 0x03);
                if (!DataClasses.SystemAircon.POWER.checkPowerRange(hPower))
                {
                    Log.w(TAG, "[parsingReply_GetEntireAirconStatus] D2 (hPower) : Out of Range !!!" + String.format("0x%02X", hPower));
                    return null;
                }

                hAirVol = (byte) ((hStatus >> 2) & 0x03);
                if (!DataClasses.SystemAircon.AIRVOLUME.checkAirVolRange(hAirVol))
                {
                    Log.w(TAG, "[parsingReply_GetEntireAirconStatus] D2 (hAirVol) : Out of Range !!!" + String.format("0x%02X", hAirVol));
                    return null;
                }

                hMode = (byte) ((hStatus >> 4) & 0x07);
                if (!DataClasses.SystemAircon.MODE.checkModeRange(hMode))
                {
                    Log.w(TAG, "[parsingReply_GetEntireAirconStatus] D2 (hMode) : Out of Range !!!" + String.format("0x%02X", hMode));
                    return null;
                }

                AllRoomData.Room[i].OnOff     = hPower;
                AllRoomData.Room[i].Volume      = hAirVol;
                AllRoomData.Room[i].Mode       = hMode;
                // Both temperatures are stored as raw signed byte values, without the 0x1F mask or
                // the 0 to 50 clamp applied to single-room replies.
                AllRoomData.Room[i].SetTemp = ahReply[nIndex++];
                AllRoomData.Room[i].NowTemp = ahReply[nIndex++];
            }
            return AllRoomData ;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] parsingReply_GetEntireAirconStatus(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Applies one mode byte to every unit. CheckSetMode accepts any value, and the count must lie
     * between 1 and the known unit count; the count is only checked, not sent, because the
     * one-byte payload carries just the mode. The reply is the full status of all units.
     */
    private DataClasses.KnxSystemAircon.AllRoomData Send_SetAllRoomStatus(byte ChangeMode, byte RoomCount)
    {
        DataClasses.KnxSystemAircon.AllRoomData AllRoomData = null;
        byte[] Reply;
        byte[] Request;
        int iRet = -1;

        DeviceLog("[Send_SetAllRoomStatus] Start (" + ChangeMode + ")");

        iRet = CheckSetMode(ChangeMode);
        if (iRet != 0)
        {
            Log.w(TAG, "[Send_SetAllRoomStatus] (ChangeMode) Request Param Out Of Range !!!" + String.format("0x%02X", ChangeMode));
            return null;
        }

        if (RoomCount <= 0 || RoomCount > mDriver.Device.info.InsideAirconCount)
        {
            Log.w(TAG, "[Send_SetAllRoomStatus] (RoomCount) Request Param Out Of Range !!!" + String.format("0x%02X", RoomCount));
            return null;
        }

        Request = new byte[1];
        Request[0] = ChangeMode;

        Reply = SendNRead_Variable(DEVICE_ADDRESS, (byte)CMDList.Req.SetAllRoomStatus, Request);
        AllRoomData = parsingReply_GetEntireAirconStatus(Reply);

        if (AllRoomData == null)
        {
            DeviceLog("[Send_SetAllRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return AllRoomData;
    }

    /**
     * Builds an eight-byte control payload: the room number (1 + index), a mode byte formed by
     * adding the Mode, Volume and OnOff fields, and the set temperature as whole degrees plus 0x40
     * for a half degree; the other bytes stay zero. For example, 22.5 gives Point 225 % 10 = 5 and
     * the byte 0x16 | 0x40 = 0x56. Invalid input returns null.
     */
    private byte[] ConverterCtrlRoomData(byte RoomIndex, DataClasses.KnxSystemAircon.CtrlRoomData CtrlRoomData)
    {
        byte[] Request = new byte[8];
        byte mode = 0x00;

        if(RoomIndex < 0 || RoomIndex >= mDriver.Device.info.InsideAirconCount)
        {
            Log.w(TAG, "[ConverterCtrlRoomData] RoomIndex - Out Of Range !!! " + RoomIndex);
            return null;
        }

        if (CtrlRoomData == null)
        {
            Log.w(TAG, "[ConverterCtrlRoomData] ctrlRoomData is null !!!");
            return null;
        }

        mode = (byte)(CtrlRoomData.Mode + CtrlRoomData.Volume + CtrlRoomData.OnOff);
        if(!DataClasses.KnxSystemAircon.MODE.CheckGetMode(mode))
        {
             Log.w(TAG, "[ConverterCtrlRoomData] Mode - Out Of Range !!! (" + String.format("%02X", mode) + ")");
            return null;
        }


        if (CtrlRoomData.SetTemp != 0)
        {
            // Point is the first decimal digit, and only .0 and .5 are allowed; for example, 22.3
            // gives 3 and is rejected.
            int Point = ((int) (CtrlRoomData.SetTemp * 10)) % 10;
            if (Point != 0 && Point != 5)
            {
                Log.w(TAG, "[ConverterCtrlRoomData] SetTemp - Out Of Range !!! (" + String.format("%d", Point) + ")");
                return null;
            }

            if (!(CtrlRoomData.SetTemp >= mDriver.Device.info.Support.MinSetTemp &&
                  CtrlRoomData.SetTemp <= mDriver.Device.info.Support.MaxSetTemp    )      )
            {
                Log.w(TAG, "[ConverterCtrlRoomData] SetTemp - Out Of Range !!!  (" + CtrlRoomData.SetTemp + ")");
                return null;
            }
         }


        for(int i=0;i<8;i++)
       {
            Request[i] = (byte) 0x00;
        }

        Request[0] = (byte) (0x01 + RoomIndex); // 1~15
        Request[1] = mode;
        if (CtrlRoomData.SetTemp != 0)
        {
            byte bTemp0;
            int Point = ((int) (CtrlRoomData.SetTemp * 10)) % 10;

            bTemp0 = (byte) CtrlRoomData.SetTemp;
            if (Point != 0)
            {
                bTemp0 |= 0x40;
            }

            Request[2] = bTemp0;
        }
        return Request;
    }

    //*****************************************************************************************************************************
    //*****************************************************************************************************************************
    //*****************************************************************************************************************************


    //*****************************************************************************************************************************
    //************************************************  Update Variables  ***********************************************************
    //*****************************************************************************************************************************

    private boolean UpdateVariables(DataClasses.KnxSystemAircon.Info Info)
    {
        // Compares a freshly read Info with the cached one, field by field. On any difference it
        // replaces the whole Driver with a new one holding only the new Info, which sends polling
        // back to First and discards the old setting and room data. The outdoor counts and
        // capability bits are not compared. lDbgVal collects a bit per changed field for the log;
        // for example, a month and day change gives 0x08 | 0x10 = 0x18.
        boolean bChange = false;
        long lDbgVal = 0;

        if (Info == null)
        {
            return false;
        }

        // Nothing is compared until the search phase has cached an Info.
        if (mDriver.Device.info == null)
        {
            return false;
        }

        DataClasses.KnxSystemAircon.Info OLdInfo = mDriver.Device.info;

        if (OLdInfo.InsideAirconCount != Info.InsideAirconCount)
        {
            bChange = true;
            lDbgVal = lDbgVal | 0x01;
        }
        if (OLdInfo.Vendor != Info.Vendor)
        {
            bChange = true;
            lDbgVal = lDbgVal | 0x02;
        }
        if (OLdInfo.AirconStatus != Info.AirconStatus)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x03;
        }
        if (OLdInfo.FwVer_Year != Info.FwVer_Year)
        {
            bChange = true;
             lDbgVal = lDbgVal |0x04;
        }
        if (OLdInfo.FwVer_Month != Info.FwVer_Month)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x08;
        }
        if (OLdInfo.FwVer_Day != Info.FwVer_Day)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x10;
        }
        if (OLdInfo.FwVer_Number != Info.FwVer_Number)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x20;
        }
        if (OLdInfo.ProtocolVer_Main != Info.ProtocolVer_Main)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x40;
        }
        if (OLdInfo.ProtocolVer_Sub != Info.ProtocolVer_Sub)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x80;
        }
        if (OLdInfo.Support.MinSetTemp != Info.Support.MinSetTemp)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x100;
        }
        if (OLdInfo.Support.MaxSetTemp != Info.Support.MaxSetTemp)
        {
            bChange = true;
            lDbgVal = lDbgVal |0x200;
        }

        if (bChange)
        {
            Log.i(TAG, "*****************************************************");
            Log.i(TAG, "Warning !!!!  Device Change - Info Change... " + String.format("[%08X]", lDbgVal));
            Log.i(TAG, "*****************************************************");
            mDriver = new Driver();
            mDriver.Device.info = Info;
        }

        return bChange;
    }


    /**
     * Replaces one cached room with a new reading when the set temperature, current temperature,
     * mode, volume or on/off differs, then calls StatusChanged with that index. The cached entry
     * at ACIndex must exist, because its fields are read directly. An index beyond the cache array
     * or a null reply returns false and changes nothing.
     */
    private boolean UpdateVariables(byte ACIndex, DataClasses.KnxSystemAircon.AirData AirData)
    {
        boolean bChange = false;

        if (mDriver.Device.Aircon == null)
        {
            return false;
        }

        if (mDriver.Device.Aircon.length <= ACIndex)
        {
            return false;
        }

        if (AirData == null)
        {
            return false;
        }

        DataClasses.KnxSystemAircon.AirData OldData = mDriver.Device.Aircon[ACIndex];

        if (OldData.SetTemp != AirData.SetTemp)
        {
            bChange = true;
            Log.i(TAG, "[UpdateVariables - room] - change true #3");
        }
        if (OldData.NowTemp != AirData.NowTemp)
        {
            bChange = true;
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
        }
        if(OldData.Mode != AirData.Mode)
        {
            bChange = true;
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
        }
        if(OldData.Volume != AirData.Volume)
        {
            bChange = true;
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
        }
        if(OldData.OnOff != AirData.OnOff)
        {
             bChange = true;
             Log.i(TAG, "[UpdateVariables - room] - change true #4");
        }


        if (bChange)
        {
            DeviceLog("OLD =====================");
            DeviceLog(OldData.ToDebugString(ACIndex));
            DeviceLog("NEW =====================");
            DeviceLog(AirData.ToDebugString(ACIndex));


            mDriver.Device.Aircon[ACIndex] = AirData;

            StatusChanged(ACIndex);
            DeviceLog("UpdateVariables !!!! *************************************** RoomData - " + (byte) (ACIndex + 1));
        }

        return bChange;
    }

    /**
     * Resets the Driver and returns true when the reply's unit count differs from the cached info
     * count; a matching count leaves the cache untouched and returns false.
     */
    private boolean UpdateVariables(DataClasses.KnxSystemAircon.AllRoomData AllRoomData)
    {
        boolean bChange = false;

        if (AllRoomData == null)
        {
            return false;
        }

        if (MODE_RESERVATION_SET_WALLPAD_SAVE == true)
        {

            for (byte i=0; i<AllRoomData.RoomCount; i++)
            {
                DataClasses.KnxSystemAircon.AirData Knx_AirData = mDriver.Device.Aircon[i];
            }
        }

        if (mDriver.Device.info.InsideAirconCount != AllRoomData.RoomCount)
        {
            Log.w(TAG, "*****************************************************");
            Log.w(TAG, "Warning !!!!  Device Change - RoomCount Change... (OLD:" + mDriver.Device.info.InsideAirconCount + " / NOW:" + AllRoomData.RoomCount + ")");
            Log.w(TAG, "*****************************************************");
            mDriver = new Driver();
            bChange = true;
        }

        return bChange;
    }


    /**
     * Merges an all-unit reply into the cache. A different unit count replaces the Driver, passes
     * it the new count through SetAirconCount and returns true; because the new Driver is in
     * First, the next poll searches again. With the same count, each room's five fields are
     * compared. Any difference replaces the whole cached array and calls StatusChanged once with
     * 0xFF, not once per room. Exceptions are logged and give false.
     */
    private boolean updateVariables_EntireAircon(DataClasses.KnxSystemAircon.AllRoomData EntireAirconData)
    {
        boolean bChange = false;

        try
        {
            if (EntireAirconData == null)
            {
                return false;
            }

            if (mDriver.Device.info.InsideAirconCount != EntireAirconData.RoomCount)
            {
                Log.w(TAG, "*****************************************************");
                Log.w(TAG, "Warning !!!!  Device Change - RoomCount Change... (OLD:" + mDriver.Device.info.InsideAirconCount + " / NOW:" + EntireAirconData.RoomCount + ")");
                Log.w(TAG, "*****************************************************");
                mDriver = new Driver();
                mDriver.Device.SetAirconCount(EntireAirconData.RoomCount);
                return true;
            }
            else
            {
                bChange = false;

                // Every cached entry below the unit count must be non-null. For example, with
                // three units where only room 1's NowTemp moved from 24 to 25, bChange becomes
                // true and all three cached entries are taken from the reply.
                for (byte i=0;i<mDriver.Device.info.InsideAirconCount;i++)
                {
                    if( mDriver.Device.Aircon[i].OnOff != EntireAirconData.Room[i].OnOff ) {
                        bChange = true;
                    }
                    if( mDriver.Device.Aircon[i].Volume != EntireAirconData.Room[i].Volume ) {
                        bChange = true;
                    }
                    if( mDriver.Device.Aircon[i].Mode != EntireAirconData.Room[i].Mode ) {
                        bChange = true;
                    }
                    if( mDriver.Device.Aircon[i].SetTemp != EntireAirconData.Room[i].SetTemp ) {
                        bChange = true;
                    }
                    if( mDriver.Device.Aircon[i].NowTemp != EntireAirconData.Room[i].NowTemp ) {
                        bChange = true;
                    }
                }

                if( bChange )
                {
                    DeviceLog("========== OLD ==========");
                    for (int j=0;j<mDriver.Device.Aircon.length;j++)
                    {
                        DeviceLog(mDriver.Device.Aircon[j].ToDebugString((byte)j));
                    }

                    // The cache now refers to the reply's own array rather than to a copy of it.
                    mDriver.Device.Aircon = EntireAirconData.Room;

                    DeviceLog("========== NEW ==========");
                    for (int j=0;j<mDriver.Device.Aircon.length;j++)
                    {
                        DeviceLog(mDriver.Device.Aircon[j].ToDebugString((byte)j));
                    }
                    StatusChanged((byte) 0xFF);
                    DeviceLog("[updateVariables_EntireAircon] EntireAirconData changed!!");
                }
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] updateVariables_EntireAircon(SystemAircon.AirconUnitData[] EntireAirconData)");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }

        return bChange;
    }

    //*****************************************************************************************************************************
    //*****************************************************************************************************************************
    //*****************************************************************************************************************************

    //*****************************************************************************************************************************
    //************************************************  Util Functions -  ***********************************************************
    //*****************************************************************************************************************************

    private boolean PointExist(double Temp)
    {
        // Rounds to one decimal through a Locale.US string and reports whether the remaining
        // fraction is 0.5 or more. For example, 23.5 and 23.7 give true, 23.4 gives false, and
        // 23.96 rounds to 24.0 and gives false.
        boolean bRet = false;
        double fTemp = 0.0;
        String strTemp = "";
        strTemp = String.format(Locale.US, "%.1f", Temp);

        fTemp = Double.parseDouble(strTemp);

        Temp = fTemp - (int) fTemp;
        if (Temp >= 0.5) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Encodes a temperature as one byte: the truncated whole degrees, plus 0x40 when PointExist
     * sees a half. For example, 24.5 gives 0x18 | 0x40 = 0x58, while 23.96 gives 23 with no flag,
     * because the cast truncates while PointExist rounds to 24.0.
     */
    private byte ConverterTemp(double Temp)
    {
        byte bTemp;
        bTemp = (byte) Temp;
        if(PointExist(Temp))
            bTemp = (byte) (bTemp | 0x40);
        return bTemp;
    }

    // Every mode is accepted
    private int CheckSetMode(byte Mode)
    {
        // do_ctrEmm treats a negative result as a rejected mode, and Send_SetAllRoomStatus rejects
        // any non-zero result.
        return 0;
    }

}
