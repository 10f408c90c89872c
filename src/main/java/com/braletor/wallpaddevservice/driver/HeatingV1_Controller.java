/*
 * Drives a multi-room heating controller at a fixed device address, keeps a cached copy of its
 * state and serves text control commands. do_ctr runs each cycle. In First or FirstTimeOut it
 * reads the device info and the all-room status until a valid reply arrives. In Normal or FixRoom
 * it polls all rooms plus one room per cycle. Each Send_ method builds a payload, calls
 * SendNRead_Variable and hands the reply to a parser that returns null on any mismatch.
 * UpdateVariables merges parsed data into mDriver and calls StatusChanged, and replacing mDriver
 * with a new Driver restarts discovery.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Relies on the base DeviceManager for SendNRead_Variable, AddDoCount, StatusChanged, Sleep and
 * GetCtrDevParamParsing; all mutable driver state lives in mDriver.
 */
public class HeatingV1_Controller extends DeviceManager {
    private final static String TAG = "HeatingV1_Driver";

    /**
     * Debug output is gated by the inherited log_sw flag; the Log.w, Log.i and Log.e calls
     * elsewhere are not gated.
     */
    @Override
    public void DeviceLog(String msg)
    {
        if(!log_sw)
            return;
        Log.d(TAG,msg);
    }

    /**************************************************************************************/
    /************** Driver                                         ************************/
    /**************************************************************************************/

    public class Driver
    {
        /**
         * Polling phase, number of discovery attempts and the room to read next.
         */
        private class PollingList
        {
            /**
             * Plain byte values, so SetPollingMode can store the requested mode 2 or 3 directly;
             * First and FirstTimeOut both mean discovery is unfinished, and commands are refused
             * in either.
             */
            private final class STATUS {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
                public static final byte FixRoom = 3;
            }
            public byte Status = STATUS.First;
            /**
             * Incremented on every First-state cycle of do_ctr and compared with MAX_SEARCH_COUNT.
             */
            public int SearchTryCount = 0;
            /**
             * In Normal it rotates through 0..RoomCount-1; in FixRoom it stays on the room chosen
             * by SetPollingMode.
             */
            public byte RoomIndex = 0;
        }

        /**
         * Polling state and device cache sit in one object, so replacing mDriver resets both
         * together; this happens on a room-count or half-degree change and on an unknown status.
         */
        private PollingList Polling = new PollingList();
        /**
         * Cached device state: room count, half-degree flag, pause, error, info block and the Room
         * array indexed from 0.
         */
        private DataClasses.HeatingV1 Device = new DataClasses.HeatingV1();

    }

    /**************************************************************************************/
    /************** HeatingV1 constants                            ************************/
    /**************************************************************************************/

    private final byte DEVICE_ADDRESS               = 0x21;             // -> CommData addr
    private final boolean USE_VALVE_STATUS          = true;

    /**
     * Bounds for the room count read from the device and for the 1-based room numbers sent in
     * requests.
     */
    private final byte ROOM_COUNT_LOW               = 1;
    private final byte ROOM_COUNT_HI                = 8;
    /**
     * Range for the integer degrees of both set and current temperatures; replies and set requests
     * outside it are rejected.
     */
    private final double SETTEMP_MIN                = 5;
    private final double SETTEMP_MAX                = 40;
    /**
     * Limit for the First-state attempts counted in do_ctr before the state becomes FirstTimeOut.
     */
    private final int MAX_SEARCH_COUNT              = 3;

    /**
     * Index values carried in Refresh commands: 0..7 select a cached room, and 100 selects room
     * count, half-degree flag, pause and error. The same value 100 is passed to StatusChanged when
     * pause or error changes.
     */
    public static final class REFRESH_IDX{
        public static final byte ROOM1          = 0;
        public static final byte ROOM2          = 1;
        public static final byte ROOM3          = 2;
        public static final byte ROOM4          = 3;
        public static final byte ROOM5          = 4;
        public static final byte ROOM6          = 5;
        public static final byte ROOM7          = 6;
        public static final byte ROOM8          = 7;
        public static final byte INFO_N_PAUSE   = 100;
    };


    /**
     * Replaced wholesale rather than edited when the device layout changes; GetRoomCount and the
     * room getters copy it to a local before use.
     */
    private Driver mDriver = null;

    /**************************************************************************************/
    /***************************** start                          ****************************/
    /**************************************************************************************/
    public HeatingV1_Controller()
    {
        super.CommDataGeneration(1);
        // A fresh Driver starts polling in the First state with an empty device cache.
        mDriver = new Driver();

    }

    /**
     * Nothing runs at boot; device discovery happens in the first do_ctr cycles.
     */
    @Override
    protected void do_boot()
    {

    }

    /*
    * Periodic polling: first searches the device and reads its info,
    * then polls all rooms and one room (rotating or fixed) each cycle.
    * */
    @Override
    protected void do_ctr()
    {
        // FirstTimeOut runs the same discovery steps each cycle; it only stops the search counter.
        // A late valid reply still moves the driver to Normal.
        if( mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut )
        {
            if( mDriver.Polling.Status == Driver.PollingList.STATUS.First )
            {
                // The test uses the value before the increment, so the counter values 0, 1, 2 and
                // 3 pass, and the fifth First-state cycle (value 4 > 3) switches to FirstTimeOut.
                if( mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT )
                {
                    mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;

                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");

                    // DeviceName is removed from deviceInitChecker both here on timeout and on
                    // successful discovery below.
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            // The info block is requested until GetSet reports it set; a failed read leaves it
            // unset and it is retried next cycle. The 100 ms sleep separates it from the all-room
            // request.
            if( !mDriver.Device.info.GetSet() )
            {
                DataClasses.HeatingV1.Info info = Send_GetDeviceInfo();
                if (info != null) {
                    mDriver.Device.info = info;

                    Log.i(TAG, info.ToDebugString());
                }

                super.Sleep(100);
            }

            // Discovery succeeds only when this all-room reply parses; otherwise the state stays
            // First or FirstTimeOut and the whole block repeats next cycle.
            DataClasses.HeatingV1.AllRoomData AllRoomData = Send_GetAllRoomStatus();
            if( AllRoomData != null )
            {
                byte RoomCount = AllRoomData.RoomCount;
                // Room count and half-degree flag are taken from the reply before UpdateVariables,
                // which replaces the driver when either differs from the cache. Notification is
                // off, so the first load raises no StatusChanged.
                mDriver.Device.SetRoomCount(RoomCount);
                mDriver.Device.SetTempPoint05 = AllRoomData.SetTempPoint05;

                UpdateVariables( AllRoomData, false );

                mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;

                ServiceMain.deviceInitChecker.Remove(DeviceName);

                super.Sleep(100);

                // The clock is sent once per discovery, after the 100 ms gap; its result is only
                // logged and does not change the polling state.
                Log.i(TAG, "Send_SetTime = " + Send_SetTime() );
            }
        }
        else if( mDriver.Polling.Status == Driver.PollingList.STATUS.Normal || mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom )
        {
            // Each Normal or FixRoom cycle reads the on/off and valve bits of all rooms with
            // notification on; temperatures come only from the per-room read below.
            DataClasses.HeatingV1.AllRoomData AllRoomData = Send_GetAllRoomStatus();

            if( AllRoomData != null ) {
                UpdateVariables( AllRoomData, true );
            }

            super.Sleep(100);

            DataClasses.HeatingV1.RoomData EachRoomData = null;
            if( mDriver.Polling.Status == Driver.PollingList.STATUS.Normal )
            {
                // One room is read in full per cycle, so with three rooms a complete temperature
                // refresh takes three cycles.
                EachRoomData = Send_GetEachRoomStatus(mDriver.Polling.RoomIndex);
                if (EachRoomData != null)
                    UpdateVariables(mDriver.Polling.RoomIndex, EachRoomData);

                // Wraps the rotating index: with RoomCount 3 the rooms read are 0, 1, 2, 0, 1 and
                // so on.
                if (++mDriver.Polling.RoomIndex >= mDriver.Device.RoomCount) {
                    mDriver.Polling.RoomIndex = 0;
                }
            }
            else if( mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom )
            {
                // FixRoom leaves RoomIndex unchanged, so the same room is re-read every cycle.
                EachRoomData = Send_GetEachRoomStatus(mDriver.Polling.RoomIndex);
                if (EachRoomData != null)
                    UpdateVariables(mDriver.Polling.RoomIndex, EachRoomData);
            }
        }
        else
        {
            // Any other status value rebuilds the driver, which puts polling back into First and
            // clears the cache.
            mDriver = new Driver();
        }
    }

    public byte GetRoomCount()
    {
        // mDriver is read once, so the null check and the field read use the same Driver instance
        // even if the field is replaced in between.
        Driver driver = this.mDriver;
        if( driver == null ) return 0;
        return driver.Device.RoomCount;
    }

    public boolean getHeatingPauseStatus()
    {
        // Cached value, last set by a parsed all-room reply; no device traffic happens here.
        return mDriver.Device.Pause;
    }

    /**
     * The cached rooms; null before the room count is known.
     */
    public DataClasses.HeatingV1.RoomData[] getHeatingStatus()
    {
        // Returns the cached array itself, so callers see later updates, and writes through it
        // change the cache.
        return mDriver.Device.Room;
    }

    /*
    * Returns 2 when the room is on, otherwise 0.
    * */
    public byte GetRoomMode(int RoomIndex)
    {
        // A missing driver or an out-of-range index gives 0, as does any exception from the cache,
        // which is logged.
        Driver driver = this.mDriver;
        byte Mode = 0;
        if( driver == null ) return 0;

        try {
            if( (RoomIndex >= 0) && (RoomIndex < driver.Device.RoomCount) && this.mDriver.Device.Room[RoomIndex].bOnOff )
                Mode = 2;

        } catch (RuntimeException runEx) {
            LogUtil.errorLogInfo("", TAG, runEx);

        } catch (Exception e) {
            Log.e(TAG, "[GetRoomMode] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return Mode;
    }

    public byte GetRoomNowTemp(int RoomIndex)
    {
        Driver driver = this.mDriver;
        byte NowTemp = 0;
        if( driver == null ) return 0;

        try {
            // Returns the device byte encoding from ConverterTemp, not degrees: 21.5 gives 21 |
            // 0x40 = 0x55, and 21.0 gives 0x15.
            if( (RoomIndex >= 0) && (RoomIndex < driver.Device.RoomCount) )
                NowTemp = ConverterTemp(this.mDriver.Device.Room[RoomIndex].NowTemp);

        } catch (RuntimeException runEx) {
            LogUtil.errorLogInfo("", TAG, runEx);

        } catch (Exception e) {
            Log.e(TAG, "[GetRoomNowTemp] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return NowTemp;
    }

    public byte GetRoomSetTemp(int RoomIndex)
    {
        Driver driver = this.mDriver;
        byte SetTemp = 0;
        if( driver == null ) return 0;

        try {
            // Same encoding as GetRoomNowTemp, applied to the set temperature; 0 is returned for
            // an invalid index or a missing driver.
            if( (RoomIndex >= 0) && (RoomIndex < driver.Device.RoomCount) )
                SetTemp = ConverterTemp(this.mDriver.Device.Room[RoomIndex].SetTemp);

        } catch (RuntimeException runEx) {
            LogUtil.errorLogInfo("", TAG, runEx);

        } catch (Exception e) {
            Log.e(TAG, "[GetRoomSetTemp] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return SetTemp;
    }

    /*
    * Control request without sink: answers refresh requests from the cached data.
    * */
    @Override
    public String NoSinkCtrl(String strArg)
    {
        DeviceLog("[NoSinkCtrl] Start");

        // No device traffic happens here; before discovery finishes there is no cache to read, so
        // the command is refused with FAIL;-110.
        if( mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
                mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut )
        {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        // The base class parses the argument into CmdStr and a param byte array; a nonzero ret
        // means parsing failed.
        DeviceManager.CtrDevFormat CtrDevFormat = super.GetCtrDevParamParsing(strArg, 5);
        if( CtrDevFormat.ret != 0 )
        {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + CtrDevFormat.ret + ")");

            return "FAIL;-2";
        }

        if( CtrDevFormat.CmdStr == null )
            return "FAIL;-1";

        if( CtrDevFormat.CmdStr.equals("Refresh") )
        {
            // Indexes 0..7 are passed on, and RefreshResult_Room then rejects any index at or
            // above the cached room count. For example, index 5 with four rooms gives FAIL;-300.
            byte RefreshIdx = CtrDevFormat.param[0];
            DeviceLog("[Refresh] Index : " + String.format("0x%02X",RefreshIdx));

            if( (RefreshIdx >= 0) && (RefreshIdx <= 7) )
                return RefreshResult_Room( RefreshIdx );
            else if(RefreshIdx == REFRESH_IDX.INFO_N_PAUSE )
                return RefreshResult_InfoNPause();
            else
                return "FAIL;-300";
        }
        // Commands other than Refresh are not served without a sink.
        return "FAIL;-1";
    }

    @Override
    protected String do_ctrEmm(DeviceCtrSHMem pDeviceCtr)
    {
        // Handles commands that exchange data with the device; every result is also written to
        // pDeviceCtr.retVal before returning.
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + pDeviceCtr.cmd);
        DeviceLog("StrArg : " + pDeviceCtr.StrArg);

        if( mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut )
        {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            pDeviceCtr.retVal = "FAIL;-110";
            return "FAIL;-110";
        }

        // Unlike NoSinkCtrl, a missing command string here yields UNKNOWNCMD rather than FAIL;-1.
        DeviceManager.CtrDevFormat CtrDevFormat = super.GetCtrDevParamParsing(pDeviceCtr.StrArg, 5);
        if( CtrDevFormat.ret != 0 )
        {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + CtrDevFormat.ret + ")");
            pDeviceCtr.retVal = "FAIL;-2";
            return pDeviceCtr.retVal;
        }

        if( CtrDevFormat.CmdStr == null )
        {
            pDeviceCtr.retVal = "UNKNOWNCMD";
            return "UNKNOWNCMD";
        }

        if( CtrDevFormat.CmdStr.equals("Refresh") )
        {
            // Preset so that a failed device read in any branch below leaves FAIL;-111 as the
            // result.
            pDeviceCtr.retVal = "FAIL;-111";

            byte RefreshIdx = CtrDevFormat.param[0];

            // Reads every room in turn and stops at the first failed read; SUCCESS needs idx to
            // reach RoomCount. With four rooms, a failure on room 2 leaves idx at 2 and gives
            // FAIL;-111. Reads here replace cache entries directly without StatusChanged.
            if( RefreshIdx == -1 ) // all rooms
            {
                int idx;
                for( idx = 0; idx < mDriver.Device.RoomCount; idx++)
                {
                    DataClasses.HeatingV1.RoomData EachRoomData = Send_GetEachRoomStatus((byte)idx);
                    if( EachRoomData == null )
                        break;
                    mDriver.Device.Room[idx] = EachRoomData;
                }

                if( idx == mDriver.Device.RoomCount )
                    pDeviceCtr.retVal = "SUCCESS";
                else
                    pDeviceCtr.retVal = "FAIL;-111";
            }
            else if( (RefreshIdx >= 0) && (RefreshIdx <= 7) )
            {
                // Reads the room from the device, stores it without StatusChanged, and returns the
                // same text RefreshResult_Room builds for NoSinkCtrl.
                DataClasses.HeatingV1.RoomData EachRoomData = Send_GetEachRoomStatus(RefreshIdx);
                if( EachRoomData != null )
                {
                    mDriver.Device.Room[RefreshIdx] = EachRoomData;
                    pDeviceCtr.retVal = RefreshResult_Room(RefreshIdx);
                }
            }
            else if( RefreshIdx == REFRESH_IDX.INFO_N_PAUSE )
            {
                // Re-reads the all-room status without notification. If the reply shows a new room
                // count or half-degree flag, UpdateVariables replaces the driver, and the result
                // built next is FAIL;-110 because polling is back in First.
                DataClasses.HeatingV1.AllRoomData AllRoomData = Send_GetAllRoomStatus();
                if( AllRoomData != null )
                {
                    UpdateVariables(AllRoomData, false);
                    pDeviceCtr.retVal = RefreshResult_InfoNPause();
                }
            }
            else
                pDeviceCtr.retVal = "FAIL;-300";
            return pDeviceCtr.retVal;
        }
        else if( CtrDevFormat.CmdStr.equals("SetPollingMode") )
        {
            // param[0] is the polling mode and param[1] the room to fix.
            byte PollingMode = CtrDevFormat.param[0];
            byte RoomIndex = CtrDevFormat.param[1];

            //==========================================================================================
            // PollingMode 2 (Normal) or 3 (FixRoom)
            // RoomIndex is checked only for FixRoom
            //==========================================================================================
            if( (PollingMode != 2) && (PollingMode != 3) )
            {
                Log.w(TAG, "[do_ctrEmm -> SetPollingMode][ChangePollingMode] Out Of Range (" + PollingMode + ")");
                pDeviceCtr.retVal = "FAIL;-300";
                return pDeviceCtr.retVal;
            }

            if( PollingMode == 3 )
            {
                if( (RoomIndex < 0) || (RoomIndex >= mDriver.Device.RoomCount) )
                {
                    Log.w(TAG, "[do_ctrEmm -> SetPollingMode][RoomIndex] Out Of Range (" + RoomIndex + ")");
                    pDeviceCtr.retVal = "FAIL;-300";
                    return pDeviceCtr.retVal;
                }
            }

            // The mode byte is stored directly because 2 and 3 equal STATUS.Normal and
            // STATUS.FixRoom; Normal restarts the rotation at room 0.
            mDriver.Polling.Status = PollingMode;
            if( mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom )
            {
                mDriver.Polling.RoomIndex = RoomIndex;
            }
            else
                mDriver.Polling.RoomIndex = 0;

            pDeviceCtr.retVal = "SUCCESS";
            return pDeviceCtr.retVal;
        }
        else if( CtrDevFormat.CmdStr.equals("SetEachRoomStatus") )
        {
            // Positions: param[0] room index, param[1] mode, param[2] integer degrees, param[3]
            // half-degree flag.
            byte RoomIndex      = CtrDevFormat.param[0];
            byte CmdMode        = CtrDevFormat.param[1];
            byte SetTempInt     = CtrDevFormat.param[2];
            byte SetTempDecimal = CtrDevFormat.param[3];

            //==========================================================================================
            // RoomIndex Range check
            // CmdMode 0 (keep) or 1 (on) or 2 (off)
            // SetTemp - 5 ~ 40, 0 keeps the current setting
            // NowTemp - Read Only
            //==========================================================================================
            if( (RoomIndex < 0) || (RoomIndex >= mDriver.Device.RoomCount) )
            {
                Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][RoomIndex] Out Of Range (" + RoomIndex + ")");
                pDeviceCtr.retVal = "FAIL;-300";
                return pDeviceCtr.retVal;
            }
            if( (CmdMode != 0) && (CmdMode != 1) && (CmdMode != 2) )
            {
                Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Mode] Out Of Range (Mode:" + CmdMode + ")");
                pDeviceCtr.retVal = "FAIL;-300";
                return pDeviceCtr.retVal;
            }
            // SetTempDecimal is checked only when a new temperature is given; with SetTempInt 0 it
            // is ignored.
            if( SetTempInt != 0 )
            {
                if( (SetTempInt < 5) || (SetTempInt > 40) )
                {
                    Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Temp] Out Of Range - (" + SetTempInt + ")");
                    pDeviceCtr.retVal = "FAIL;-300";
                    return pDeviceCtr.retVal;
                }
                if( (SetTempDecimal != 0) && (SetTempDecimal != 1) )
                {
                    Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][TempPoint] Out Of Range - (" + SetTempDecimal + ")");
                    pDeviceCtr.retVal = "FAIL;-300";
                    return pDeviceCtr.retVal;
                }
            }

            boolean SetOnOff = false;
            // Mode 0 keeps the cached on/off state, so the command can change only the
            // temperature.
            if( CmdMode == 0 ) SetOnOff = mDriver.Device.Room[RoomIndex].bOnOff;
            else if( CmdMode == 1 ) SetOnOff = true;
            else if( CmdMode == 2 ) SetOnOff = false;

            // Builds the temperature byte, with bits 0-5 for degrees and bit 6 for the half.
            // Setting 23 with decimal 1 gives 0x17 | 0x40 = 0x57 on a half-degree device, and 0x17
            // on one without half degrees. SetTempInt 0 re-encodes the cached value, so 22.5
            // becomes 0x56.
            byte SetTemp = 0x00;
            if( SetTempInt == 0 )
                SetTemp = ConverterTemp(mDriver.Device.Room[RoomIndex].SetTemp);
            else
            {
                SetTemp = (byte)(SetTempInt & 0x3f);

                if( mDriver.Device.SetTempPoint05 && SetTempDecimal == 1 )
                    SetTemp = (byte)(SetTemp | (byte)0x40);
            }

            // The device answers with the room's new status, which goes through the same parser as
            // a status read and then into the cache, with StatusChanged if anything differs.
            DataClasses.HeatingV1.RoomData EachRoomStatus = Send_SetEachRoomStatus(RoomIndex, SetOnOff, SetTemp);
            if( EachRoomStatus == null )
            {
                pDeviceCtr.retVal = "FAIL;-111";
                return pDeviceCtr.retVal;
            }

            UpdateVariables(RoomIndex, EachRoomStatus);

            pDeviceCtr.retVal = "SUCCESS";
            return pDeviceCtr.retVal;
        }
        else if( CtrDevFormat.CmdStr.equals("SetAllRoomStatus") )
        {
            byte CmdMode = CtrDevFormat.param[0];

            //==========================================================================================
            // CmdMode 1 (on) or 2 (off)
            //==========================================================================================
            if( (CmdMode != 1) && (CmdMode != 2) )
            {
                Log.w(TAG, "[do_ctrEmm -> SetAllRoomStatus][Mode] Out Of Range (" + CmdMode + ")");
                pDeviceCtr.retVal = "FAIL;-300";
                return pDeviceCtr.retVal;
            }

            // Mode 1 switches all rooms on and mode 2 all off; the reply is merged with
            // notification, so listeners see each changed room.
            boolean bOnOff = false;

            if( CmdMode == 1 )
                bOnOff = true;

            DataClasses.HeatingV1.AllRoomData AllRoomStatus = Send_SetAllRoomStatus( bOnOff );
            if( AllRoomStatus == null )
            {
                pDeviceCtr.retVal = "FAIL;-111";
                return pDeviceCtr.retVal;
            }

            UpdateVariables(AllRoomStatus, true);

            pDeviceCtr.retVal = "SUCCESS";
            return pDeviceCtr.retVal;
        }
        else if( CtrDevFormat.CmdStr.equals("SetPause") )
        {
            // Any nonzero param requests pause. The cached Pause flag is not changed here; the
            // next all-room poll updates it.
            byte param = CtrDevFormat.param[0];

            boolean bSetPause = param == 0 ? false : true;

            boolean bResult = Send_SetPause( bSetPause );

            if( bResult )
                pDeviceCtr.retVal = "SUCCESS";
            else
                pDeviceCtr.retVal = "FAIL;-111";
            return pDeviceCtr.retVal;
        }
        // Unrecognised command strings fall through to UNKNOWNCMD.
        pDeviceCtr.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";
    }

    /**
     * The try body only assigns a string, so the method returns SUCCESS; with no device data
     * appended.
     */
    public String GetRefreshResult()
    {
        String          retVal  = "FAIL;-100000";
        DeviceLog(" GetRefreshResult call : ");

        try {
            retVal  = "SUCCESS;";

        } catch (RuntimeException runEx) {
            LogUtil.errorLogInfo("", TAG, runEx);

        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] GetRefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog(" GetSuccessResult return : " + retVal);

        return retVal;
    }

    /*
    * Builds the refresh result of one room from the cached data.
    * */
    private String  RefreshResult_Room(byte Idx)
    {
        // Result format is SUCCESS;index;onOff;valve;setTemp;nowTemp; using Java's default boolean
        // and double text. For example, SUCCESS;2;true;false;22.5;21.0; describes room 2 switched
        // on with the valve bit clear.
        String      retVal      = "FAIL;-100000";
        DeviceLog("RefreshResult_Room call : ");

        // Before discovery the cache holds no usable rooms, so FAIL;-110 is returned without
        // reading it.
        if( mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut )
            return "FAIL;-110";

        if( (Idx < 0) || (Idx >= mDriver.Device.RoomCount) )
            return "FAIL;-300";

        try {
            // Each null or length check returns FAIL;-110 instead of throwing, so the caller gets
            // a code even when the cache is only partly built.
            if (mDriver.Device == null)                               return "FAIL;-110";
            if (mDriver.Device.Room == null)                                   return "FAIL;-110";
            if (mDriver.Device.Room.length <= Idx)                      return "FAIL;-110";
            if (mDriver.Device.Room[Idx] == null)                              return "FAIL;-110";

            DataClasses.HeatingV1.RoomData RoomStatus     = mDriver.Device.Room[Idx];

            retVal  = "SUCCESS;";
            retVal += ((int)Idx)+";";
            retVal += RoomStatus.bOnOff + ";";
            retVal += RoomStatus.bValveStatus + ";";
            retVal += RoomStatus.SetTemp + ";";
            retVal += RoomStatus.NowTemp + ";";

        } catch (RuntimeException runEx) {
            LogUtil.errorLogInfo("", TAG, runEx);

        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_Room");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog(" RefreshResult_Room return : " + retVal);

        return retVal;
    }

    /*
    * Builds the refresh result of the device info and pause state from the cached data.
    * */
    private String  RefreshResult_InfoNPause()
    {
        // Result format is SUCCESS;roomCount;halfDegree;pause;error; for example
        // SUCCESS;4;true;false;0;. The error byte is widened to int, so values above 0x7F print as
        // negative numbers.
        String      retVal      = "FAIL;-100000";
        DeviceLog("RefreshResult_InfoNPause call : ");

        if( mDriver.Polling.Status == Driver.PollingList.STATUS.First ||
            mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut )
            return "FAIL;-110";

        try {

            if (mDriver.Device == null)                        return "FAIL;-110";
            // The Room array is required even though only device-wide fields are printed, so a
            // cache without rooms reports FAIL;-110.
            if (mDriver.Device.Room == null)                            return "FAIL;-110";

            retVal  = "SUCCESS;";
            retVal += (int)mDriver.Device.RoomCount + ";";
            retVal += mDriver.Device.SetTempPoint05 + ";";
            retVal += mDriver.Device.Pause + ";";
            retVal += (int)mDriver.Device.Error + ";";

        } catch (RuntimeException runEx) {
            LogUtil.errorLogInfo("", TAG, runEx);

        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_All");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog(" RefreshResult_All return : " + retVal);

        return retVal;
    }

    /**************************************************************************************/
    /************** CmdList                                        ************************/
    /**************************************************************************************/
    public static class CMDList
    {
        /**
         * Command codes passed as the second argument of SendNRead_Variable; every reply parser
         * here expects 0x80 in the first reply byte.
         */
        public static final class Req {
            public static final byte SetEachRoomStatus = (byte)0x01;
            public static final byte SetPause = (byte)0x02;
            public static final byte SetTime = (byte)0x06;
            public static final byte SetAllRoomStatus = (byte)0x07;
            public static final byte GetEachRoomStatus = (byte)0x10;
            public static final byte GetAllRoomStatus = (byte)0x12;
            public static final byte GetTime = (byte)0x17;
            public static final byte GetDeviceInfo = (byte)0x18;
        }
    }



    /**************************************************************************************/
    /************** Heating protocol                                  ************************/
    /**************************************************************************************/

    private boolean PointExist( double dSetTemp ) {
        // Rounds to one decimal first, so 22.46 prints as 22.5, leaves 0.5 and reports a half,
        // while 22.44 prints as 22.4 and does not. Locale.US keeps the decimal point a dot for
        // parseDouble. Negative values leave a negative fraction and never report a half.
        double dRounded = Double.parseDouble(String.format(Locale.US, "%.1f", dSetTemp));
        return (dRounded - (int)dRounded >= 0.5);
    }

    private byte ConverterTemp( double dSetTemp ) {
        // Truncates to whole degrees, then sets bit 6 for a half: 22.5 gives 0x16 | 0x40 = 0x56,
        // and 22.0 gives 0x16.
        byte Byte_SetTemp = (byte)(int)dSetTemp;

        if( PointExist(dSetTemp) == true )
            Byte_SetTemp |= (byte)0x40;

        return Byte_SetTemp;
    }

    /**
     * Sends the 1-based room number as the only payload byte and parses the reply against that
     * room; AddDoCount receives true for a parsed reply and false otherwise.
     */
    private DataClasses.HeatingV1.RoomData Send_GetEachRoomStatus( byte RoomIndex )
    {
        DeviceLog("[Send_GetEachRoomStatus] Start (RoomIndex:" + RoomIndex + ")");

        byte addr       = DEVICE_ADDRESS;
        byte RoomNumber = (byte)(RoomIndex+1);  // room numbers start at 1

        // Index 0..7 maps to room 1..8; index 8 gives room 9 and a negative index gives 0 or less,
        // so both are refused before any traffic.
        if( (RoomNumber < ROOM_COUNT_LOW) || (RoomNumber > ROOM_COUNT_HI) )
        {
            Log.w(TAG, "[Send_GetEachRoomStatus] RoomIndex - Out Of Range !!! (RoomIndex:" + RoomIndex + ")");
            return null;
        }

        byte[] payload = new byte[1];
        payload[0] = (byte)(RoomIndex+1);

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.GetEachRoomStatus, payload);
        DataClasses.HeatingV1.RoomData RoomData = EachRoomStatus_ReplyParsing(RoomIndex, rcv);

        if( RoomData == null )
        {
            DeviceLog("[Send_GetEachRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return RoomData;
    }

    /**
     * Payload is the room number, a mode byte (0x02 on, 0x00 off, the same bit the parser reads as
     * on) and the encoded temperature.
     */
    private DataClasses.HeatingV1.RoomData Send_SetEachRoomStatus(byte RoomIndex, boolean SetOnOff, byte SetTemp)
    {
        DeviceLog("[Send_SetEachRoomStatus] Start (RoomIndex:" + RoomIndex + ", SetOnOff:" + SetOnOff + ", SetTemp:" + SetTemp + ")");

        byte addr = DEVICE_ADDRESS;
        byte RoomNumber = (byte)(RoomIndex+1); // room numbers start at 1

        if( (RoomNumber < ROOM_COUNT_LOW) || (RoomNumber > ROOM_COUNT_HI) )
        {
            Log.w(TAG, "[Send_SetEachRoomStatus] Param : RoomIndex - Out Of Range !!! (RoomIndex:" + RoomIndex + ")");
            return null;
        }

        // The encoded byte is checked again here: degrees must be 5..40, and the half-degree bit
        // is allowed only when the device supports it. For example, 0x57 is refused on a device
        // without half degrees.
        byte TempInt       = (byte)(SetTemp & 0x3f);
        if( (TempInt < SETTEMP_MIN) || (TempInt > SETTEMP_MAX) )
        {
            Log.w(TAG, "[Send_SetEachRoomStatus] Param : SetTemp - Out Of Range #1 Integer !!!  (SetTempInteger:" + TempInt + ")");
            return null;
        }

        byte TempPoint     = (byte)(SetTemp & 0x40);
        if( TempPoint != 0 && mDriver.Device.SetTempPoint05 == false )
        {
            Log.w(TAG, "[Send_SetEachRoomStatus] Param : SetTemp - Out Of Range #2 POINT !!!  (SetTemp:" + String.format("0x%02X", SetTemp) + ")");
            return null;
        }


        byte[] payload = new byte[3];
        payload[0] = RoomNumber;

        if( SetOnOff )
        payload[1] = 0x02;
        else
        payload[1] = 0x00;

        payload[2] = SetTemp;

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.SetEachRoomStatus, payload);
        DataClasses.HeatingV1.RoomData RoomData = EachRoomStatus_ReplyParsing(RoomIndex, rcv);

        if( RoomData == null )
        {
            DeviceLog("[Send_SetEachRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return RoomData;
    }

    /**
     * Expected reply layout: byte 0 is 0x80, byte 1 the room number, byte 2 the mode bits, bytes 3
     * and 4 the current and set temperatures, byte 5 the error. Any failed check returns null,
     * which the Send_ callers count as a failed exchange.
     */
    private DataClasses.HeatingV1.RoomData EachRoomStatus_ReplyParsing( byte RoomIndex, byte[] rcv )
    {
        if( rcv == null )
        {
            DeviceLog("[EachRoomStatus_ReplyParsing] Reply is null");
            return null;
        }

        //==================================================================================================================================
        // D1 (CMD) : 0x80
        //==================================================================================================================================
        if( rcv[0] != (byte)0x80 ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D1 (Check CMD) : fail !!! " + String.format("0x%02X", rcv[0]));
            return null;
        }

        //==================================================================================================================================
        // D3~D5 (STATUS) : 0xFF
        //==================================================================================================================================
        if( (rcv[2] == (byte)0xff) && (rcv[3] == (byte)0xff) && (rcv[4] == (byte)0xff) ) {
            // All three status bytes at 0xFF mark a room the device does not have; this is tested
            // before the room-number match and logged separately.
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D3~D5 ALL 0xFF - Room does not exist (RoomNumer:!!! " + String.format("0x%02X", rcv[1]) + ")");
            return null;
        }

        //==================================================================================================================================
        // D2 RoomNumber
        //==================================================================================================================================
        if( rcv[1] != (byte)(RoomIndex+1) ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D2 (RoomNumber) : Not Match !!! " + String.format("0x%02X", rcv[1]));
            return null;
        }

        //==================================================================================================================================
        // D3 MODE
        //==================================================================================================================================
        byte Mode_Raw = rcv[2];
        // Only bit 0 (valve) and bit 1 (on) are decoded below; any bit in the upper nibble rejects
        // the reply.
        if( (Mode_Raw & 0xf0) != 0 ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D3 (Mode & ValveStatus) : Unused Bit Set !!! " + String.format("0x%02X", Mode_Raw));
            return null;
        }

        //==================================================================================================================================
        // D4~D5 NOWTEMP~SETTEMP
        //==================================================================================================================================
        byte NowTemp_Raw = rcv[3];
        // The half-degree bit is allowed only when the cached flag says the device supports it;
        // the range test masks to bits 0-5, so the sign bit does not affect it.
        if( mDriver.Device.SetTempPoint05 == false && ((NowTemp_Raw & 0x40) != 0) ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D4 (NowTemp) : BIT6 TempPoint05 Set !!! " + String.format("0x%02X", NowTemp_Raw));
            return null;
        }
        byte Now_Integer = (byte)(NowTemp_Raw & 0x3f);
        if( Now_Integer < SETTEMP_MIN || Now_Integer > SETTEMP_MAX ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D4 (NowTemp) : Temp Out Of Range !!! " + String.format("0x%02X", NowTemp_Raw));
            return null;
        }
        byte SetTemp_Raw = rcv[4];
        if( mDriver.Device.SetTempPoint05 == false && ((SetTemp_Raw & 0x40) != 0) ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D5 (SetTemp) : BIT6 TempPoint05 Set !!! " + String.format("0x%02X", SetTemp_Raw));
            return null;
        }

        byte Set_Integer = (byte)(SetTemp_Raw & 0x3f);
        if( Set_Integer < SETTEMP_MIN || Set_Integer > SETTEMP_MAX ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D5 (SetTemp) : Temp Out Of Range !!! " + String.format("0x%02X", SetTemp_Raw));
            return null;
        }

        //==================================================================================================================================
        // D6 ERROR
        //==================================================================================================================================
        byte Error_Raw = rcv[5];
        if( DataClasses.HeatingV1.ERROR.Check(Error_Raw) == false ) {
            Log.w(TAG, "[EachRoomStatus_ReplyParsing] D6 (Error) : Out Of Range !!! " + String.format("0x%02X", Error_Raw));
            return null;
        }

        // Decoding happens only after every check has passed, into a new RoomData; the cache
        // itself is not touched here.
        DataClasses.HeatingV1.RoomData ParsingData = new DataClasses.HeatingV1.RoomData();

        // Mode
        if( (rcv[2] & 0x01) != 0 ) ParsingData.bValveStatus= true;
        else                       ParsingData.bValveStatus= false;

        if( (rcv[2] & 0x02) != 0 ) ParsingData.bOnOff      = true;
        else                       ParsingData.bOnOff      = false;

        // NowTemp
        double NowTemp = getInt((byte)(rcv[3] & 0x3f));

        // Decoding uses bits 0-5 for degrees, bit 6 to add 0.5 on half-degree devices and bit 7 to
        // negate. So 0x56 gives 22.5 and 0x96 gives -22. The String.format round-trip rounds to 0
        // or 1 decimals, which the exact comparisons in UpdateVariables rely on.
        if( mDriver.Device.SetTempPoint05 && (rcv[3] & 0x40) != 0 )
            NowTemp += 0.5;

        if( (rcv[3] & 0x80) != 0 ) NowTemp *= -1;

        if( mDriver.Device.SetTempPoint05 == false )
        ParsingData.NowTemp = Double.parseDouble(String.format(Locale.US, "%.0f",NowTemp));
        else
        ParsingData.NowTemp = Double.parseDouble(String.format(Locale.US, "%.1f",NowTemp));

        // SetTemp
        double SetTemp = getInt((byte)(rcv[4] & 0x3f));
        // Same decoding as the current temperature, applied to byte 4.
        if( mDriver.Device.SetTempPoint05 && (rcv[4] & 0x40) != 0 )
            SetTemp += 0.5;
        if( (rcv[4] & 0x80) != 0 ) SetTemp *= -1;

        if( mDriver.Device.SetTempPoint05 == false )
            ParsingData.SetTemp = Double.parseDouble(String.format(Locale.US, "%.0f",SetTemp));
        else
            ParsingData.SetTemp = Double.parseDouble(String.format(Locale.US, "%.1f",SetTemp));

        // Error
        ParsingData.Error = rcv[5];

        return ParsingData;
    }

    private DataClasses.HeatingV1.AllRoomData Send_GetAllRoomStatus( )
    {
        DeviceLog("[Send_GetAllRoomStatus] Start");

        byte addr = DEVICE_ADDRESS;

        byte[] payload = new byte[1];
        payload[0] = (byte)0xff;

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.GetAllRoomStatus, payload);
        DataClasses.HeatingV1.AllRoomData AllRoomData = AllRoomStatus_ReplyParsing(rcv);

        if( AllRoomData == null )
        {
            DeviceLog("[Send_GetAllRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return AllRoomData;
    }

    /**
     * When switching off, the mask is 0. When switching on, it ORs BIT_ARRAY[i] for each room
     * index below the cached RoomCount. The reply is an all-room status and is parsed like a poll.
     */
    private DataClasses.HeatingV1.AllRoomData Send_SetAllRoomStatus(boolean OnOff)
    {
        DeviceLog("[Send_GetAllRoomStatus] Start");

        byte addr = DEVICE_ADDRESS;
        byte OnOffBitMask = 0x00;

        if( OnOff == true )
        {
            for( byte index = 0; index < mDriver.Device.RoomCount; index++ )
                OnOffBitMask |= BIT_ARRAY[index];
        }

        byte[] payload = new byte[1];
        payload[0] = OnOffBitMask;

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.SetAllRoomStatus, payload);
        DataClasses.HeatingV1.AllRoomData AllRoomData = AllRoomStatus_ReplyParsing(rcv);

        if( AllRoomData == null )
        {
            DeviceLog("[Send_GetAllRoomStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return AllRoomData;
    }

    /**
     * Expected reply layout: byte 0 is 0x80, byte 1 holds the room count in bits 0-3 and the
     * half-degree flag in bit 7, byte 2 pause, byte 3 error, then one status byte per two rooms.
     * Any exception while reading, such as an index past the end of a short reply, is caught and
     * yields null.
     */
    private DataClasses.HeatingV1.AllRoomData AllRoomStatus_ReplyParsing( byte[] rcv )
    {
        try {
            if (rcv == null) {
                DeviceLog("[AllRoomStatus_ReplyParsing] Reply is null");
                return null;
            }

            //==================================================================================================================================
            // D1 (Check CMD) : 0x80
            //==================================================================================================================================
            if (rcv[0] != (byte) 0x80) {
                Log.w(TAG, "[AllRoomStatus_ReplyParsing] D1 (Check CMD) : fail !!! " + String.format("0x%02X", rcv[0]));
                return null;
            }

            //==================================================================================================================================
            // D2 RoomCount
            //==================================================================================================================================
            byte RoomCount = (byte) (rcv[1] & 0x0f);
            if ((RoomCount < ROOM_COUNT_LOW) || (RoomCount > ROOM_COUNT_HI)) {
                Log.w(TAG, "[AllRoomStatus_ReplyParsing] D2 (RoomCount) :  Out Of Range !!! " + RoomCount);
                return null;
            }

            //==================================================================================================================================
            // D3 PAUSE
            //==================================================================================================================================
            byte Pause = rcv[2];

            // Only four pause codes are accepted; the switch below decodes 0x90 and 0x01 as
            // paused, 0x98 and 0x00 as not paused.
            if (Pause != (byte) 0x90 && Pause != (byte) 0x98 && Pause != (byte) 0x00 && Pause != (byte) 0x01) {
                Log.w(TAG, "[AllRoomStatus_ReplyParsing] D3 (Pause) -  Out Of Range !!! " + String.format("0x%02X", Pause));
                return null;
            }

            //==================================================================================================================================
            // D4 ERROR
            //==================================================================================================================================
            byte Error = rcv[3];

            if (DataClasses.HeatingV1.ERROR.Check(Error) == false) {
                Log.w(TAG, "[AllRoomStatus_ReplyParsing] D4 (Error) : Out Of Range !!! " + String.format("0x%02X", Error));
                return null;
            }

            DataClasses.HeatingV1.AllRoomData AllRoomData = new DataClasses.HeatingV1.AllRoomData(RoomCount);

            // 0.5 degree setting is supported when bit 7 of D2 is clear
            if (((rcv[1]) & 0x80) != 0) AllRoomData.SetTempPoint05 = false;
            else AllRoomData.SetTempPoint05 = true;

            switch (rcv[2]) {
                case (byte) 0x90:
                    AllRoomData.Pause = true;
                    break;
                case (byte) 0x98:
                case (byte) 0x00:
                    AllRoomData.Pause = false;
                    break;
                case (byte) 0x01:
                    AllRoomData.Pause = true;
                    break;
            }

            AllRoomData.Error = rcv[3];

            int StatusArrayCount = 0;
            int StatusOffsetIndex = 4;

            // Two rooms share each status byte, so the byte count is RoomCount halved and rounded
            // up: 5 rooms read 3 bytes, rcv[4] to rcv[6].
            switch (RoomCount) {
                case 1:
                case 2:
                    StatusArrayCount = 1;
                    break;
                case 3:
                case 4:
                    StatusArrayCount = 2;
                    break;
                case 5:
                case 6:
                    StatusArrayCount = 3;
                    break;
                case 7:
                case 8:
                    StatusArrayCount = 4;
                    break;
            }
            byte DataIndex = 0;
            // For 5 rooms, rcv[4] fills rooms 0 and 1, rcv[5] rooms 2 and 3, and rcv[6] room 4
            // from its low nibble. The loop stops when DataIndex reaches Room.length. A 0xFF byte
            // ends decoding early, leaving later rooms as the AllRoomData constructor made them.
            for (int ArrayIndex = 0; ArrayIndex < StatusArrayCount; ArrayIndex++) {
                byte Data = rcv[StatusOffsetIndex++];

                if (Data == (byte) 0xff)
                    break;

                // each byte holds two rooms: low nibble and high nibble
                boolean ValveStaus1 = (Data & 0x01) != 0;
                boolean OnOFF1 = (Data & 0x02) != 0;

                // stop at the end of the room array
                if (DataIndex >= AllRoomData.Room.length)
                    break;

                AllRoomData.Room[DataIndex].bValveStatus    = ValveStaus1;
                AllRoomData.Room[DataIndex++].bOnOff        = OnOFF1;

                if (DataIndex >= AllRoomData.Room.length)
                    break;

                boolean ValveStaus2 = (Data & 0x10) != 0;
                boolean OnOFF2 = (Data & 0x20) != 0;

                AllRoomData.Room[DataIndex].bValveStatus    = ValveStaus2;
                AllRoomData.Room[DataIndex++].bOnOff        = OnOFF2;
            }

            return AllRoomData;
        }
        catch (RuntimeException runEx)
        {
            LogUtil.errorLogInfo("", TAG, runEx);
            return null;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[AllRoomStatus_ReplyParsing] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
            return null;
        }
    }

    /**
     * Sends 1 to pause and 0 to resume; the reply must be exactly two bytes, 0x80 followed by the
     * resulting pause code.
     */
    private boolean Send_SetPause( boolean SetPause )
    {
        DeviceLog("[Send_SetPause] Start");

        byte addr = DEVICE_ADDRESS;
        byte bPause = 0x00;

        if( SetPause == true )
            bPause = 0x01;
        else
            bPause = 0x00;

        byte[] payload = new byte[1];
        payload[0] = bPause;

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.SetPause, payload);
        if( rcv != null )
        {
            if (rcv.length != 2)
            {
                Log.w(TAG, "[Send_SetPause] Reply.length  fail ... " + rcv.length);
                AddDoCount(false);
                return false;
            }

            //==================================================================================================================================
            // D1 (Check CMD)
            //==================================================================================================================================
            if (rcv[0] != (byte) 0x80) {
                Log.w(TAG, "[Send_SetPause] D1 (Check CMD) - fail ... " + String.format("0x%02X", rcv[0]));
                return false;
            }

            AddDoCount(true);

            //==================================================================================================================================
            // D2 (Pause)
            //==================================================================================================================================
            switch (rcv[1]) {
                // Returns true only when the reported state matches the request. Asking to pause
                // and getting 0x90 or 0x01 is true, while getting 0x98 or 0x00 is false. Codes
                // outside these four return false.
                case (byte) 0x98:
                case (byte) 0x00:
                    if (SetPause) return false;
                    else return true;
                case (byte) 0x90:
                case (byte) 0x01:
                    if (SetPause) return true;
                    else return false;
            }

            Log.w(TAG, "[Send_SetPause] D2 (Pause) - fail ... " + String.format("0x%02X", rcv[1]));
            return false;

        }
        else
        {
            DeviceLog("[Send_SetPause] Reply is null");
            AddDoCount(false);
            return false;
        }
    }

    /**
     * Sends the local hour (0..23) and minute read from a GregorianCalendar in the default time
     * zone; success needs a three-byte reply starting with 0x80.
     */
    private boolean Send_SetTime()
    {
        DeviceLog("[Send_GetDeviceInfo] Start");

        byte addr = DEVICE_ADDRESS;

        byte[] payload = new byte[2];

        Calendar calendar = new GregorianCalendar();

        payload[0] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
        payload[1] = (byte)calendar.get(Calendar.MINUTE);

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.SetTime, payload);
        if( rcv != null )
        {
            if (rcv.length != 3)
            {
                Log.w(TAG, "[Send_SetTime] Reply.length  fail ... " + rcv.length);
                AddDoCount(false);
                return false;
            }

            // D1 must be the status CMD 0x80
            if (rcv[0] != (byte) 0x80) {
                Log.w(TAG, "[Send_SetTime] Reply.length  fail ... " + rcv.length);
                return false;
            }
            else
            {
                AddDoCount(true);
            }

            return true;

        }
        else
        {
            DeviceLog("[Send_SetTime] Reply is null");
            AddDoCount(false);
            return false;
        }
    }

    /**
     * Same request pattern as the status reads, with the reply turned into an Info object by
     * DeviceInfo_ReplyParsing; AddDoCount receives the outcome.
     */
    private DataClasses.HeatingV1.Info Send_GetDeviceInfo()
    {
        DeviceLog("[Send_GetDeviceInfo] Start");

        byte addr = DEVICE_ADDRESS;

        byte[] payload = new byte[1];
        payload[0] = (byte)0xff;

        byte[] rcv = SendNRead_Variable(addr, CMDList.Req.GetDeviceInfo, payload);
        DataClasses.HeatingV1.Info Info = DeviceInfo_ReplyParsing(rcv);

        if( Info == null )
        {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Info;
    }

    private DataClasses.HeatingV1.Info DeviceInfo_ReplyParsing(byte[] rcv)
    {
        if( rcv == null )
        {
            DeviceLog("[DeviceInfo_ReplyParsing] Reply is null");
            return null;
        }
        // Two reply sizes are accepted, 9 or 6 bytes; after the leading 0x80 byte is dropped,
        // Info.SetData receives 8 or 5 bytes.
        if( rcv.length != 9 && rcv.length != 6 )
        {
            Log.w(TAG, "[DeviceInfo_ReplyParsing] Reply.length  fail ... " + rcv.length);
            return null;
        }

        // D1 must be the status CMD 0x80
        if( rcv[0] != (byte)0x80 )
        {
            Log.w(TAG, "[DeviceInfo_ReplyParsing] Reply.length  fail ... " + rcv.length);
            return null;
        }

        byte[] data = new byte[rcv.length-1];

        for( int idx = 0; idx < data.length; idx++ )
            data[idx] = rcv[idx+1];

        DataClasses.HeatingV1.Info Info = new DataClasses.HeatingV1.Info();
        Info.SetData( data );

        return Info;
    }

    /**************************************************************************************/
    /************** UpdateVariables                                  ************************/
    /**************************************************************************************/

    /*
    *  Stores the new room data and reports a status change when anything differs.
    * */
    private boolean UpdateVariables( byte RoomIndex, DataClasses.HeatingV1.RoomData EachRoomData )
    {
        // Returns false without changing anything when the room array is missing, the index is
        // beyond it, or no data was given.
        if( mDriver.Device.Room == null ) return false;
        if( mDriver.Device.Room.length <= RoomIndex ) return false;
        if( EachRoomData == null ) return false;

        DataClasses.HeatingV1.RoomData org_data = mDriver.Device.Room[RoomIndex];

        boolean bChanged = false;

        // All five fields are compared exactly; the temperatures are doubles already rounded by
        // the parser to 0 or 1 decimals.
        if( org_data.bOnOff       != EachRoomData.bOnOff       ) bChanged =  true;
        if( org_data.bValveStatus != EachRoomData.bValveStatus ) bChanged =  true;
        if( org_data.SetTemp      != EachRoomData.SetTemp      ) bChanged =  true;
        if( org_data.NowTemp      != EachRoomData.NowTemp      ) bChanged =  true;
        if( org_data.Error        != EachRoomData.Error        ) bChanged =  true;

        if( bChanged )
        {
            DeviceLog("OLD =====================");
            DeviceLog(org_data.ToDebugString((byte) RoomIndex));

            DeviceLog("NEW =====================");
            DeviceLog(EachRoomData.ToDebugString((byte) RoomIndex));

            // The whole RoomData object is swapped in, and only when something differs, so
            // StatusChanged fires once per actual change with the 0-based room index.
            mDriver.Device.Room[RoomIndex] = EachRoomData;

            StatusChanged(RoomIndex);

            DeviceLog("UpdateVariables !!!! *************************************** RoomData - " + (byte)(RoomIndex+1));
        }

        return bChanged;
    }

    /**
     * Merges an all-room reply into the cache; with bNotify false, as in discovery and the info
     * refresh, changes are stored without StatusChanged.
     */
    private boolean UpdateVariables( DataClasses.HeatingV1.AllRoomData data , boolean bNotify )
    {
        if( data == null ) return false;

        // 1. Room Count
        if( mDriver.Device.RoomCount != data.RoomCount )
        {
            Log.w((TAG), "*****************************************************");
            Log.w(TAG, "Warning !!!!  Device Change - RoomCount Change... (OLD:" + mDriver.Device.RoomCount + " / NOW:" + data.RoomCount + ")");
            Log.w((TAG), "*****************************************************");

            // A changed room count or half-degree flag means the cached layout no longer fits. The
            // driver is rebuilt, polling restarts from First, true is returned and nothing from
            // data is stored.
            mDriver = new Driver();
            return true;
        }

        // 2. SetTempPoint05
        if( mDriver.Device.SetTempPoint05 != data.SetTempPoint05 )
        {
            Log.w((TAG), "*****************************************************");
            Log.w(TAG, "Warning !!!!  Device Change - SetTempPoint05 Change... (OLD:" + mDriver.Device.SetTempPoint05 + " / NOW:" + data.SetTempPoint05 + ")");
            Log.w((TAG), "*****************************************************");

            mDriver = new Driver();
            return true;
        }

        // 3. Room status
        boolean RoomChange = false;
        int ChangedIndex = -1;
        boolean bMultipulStateChange = false;
        // Only the valve and on/off bits are copied; each room's cached temperatures and error
        // stay as the per-room reads left them.
        for( byte RoomIndex = 0; RoomIndex < data.RoomCount; RoomIndex++ )
        {
            boolean bSubChange = false;

            if( mDriver.Device.Room[RoomIndex].bValveStatus != data.Room[RoomIndex].bValveStatus )
            {
                mDriver.Device.Room[RoomIndex].bValveStatus = data.Room[RoomIndex].bValveStatus;
                RoomChange = true;
                bSubChange = true;
            }

            if( mDriver.Device.Room[RoomIndex].bOnOff != data.Room[RoomIndex].bOnOff )
            {
                mDriver.Device.Room[RoomIndex].bOnOff = data.Room[RoomIndex].bOnOff;
                RoomChange = true;
                bSubChange = true;
            }

            if (bSubChange)
            {
                // If rooms 1 and 3 change, ChangedIndex becomes 1, room 3 then sets
                // bMultipulStateChange, and StatusChanged receives 0xff; if only room 1 changes it
                // receives 1.
                if (ChangedIndex == -1)
                    ChangedIndex = (int)RoomIndex;
                else
                    bMultipulStateChange = true;
            }
        }

        // 4. Pause
        boolean ErrorChange = false;
        if( mDriver.Device.Pause != data.Pause )
        {
            mDriver.Device.Pause = data.Pause;
            ErrorChange = true;
        }

        // 5. Error
        if( mDriver.Device.Error != data.Error )
        {
            mDriver.Device.Error = data.Error;
            ErrorChange = true;
        }

        // one changed room reports its index, several rooms report 0xff
        if( RoomChange && bNotify )
        {
            if( bMultipulStateChange )
                StatusChanged((byte)0xff);
            else
            StatusChanged((byte)ChangedIndex);
            DeviceLog("UpdateVariables !!!! *************************************** AllRoomData(Index:" + ChangedIndex + ")");
        }

        // pause or error change is reported as index 100
        if( ErrorChange && bNotify )
        {
            StatusChanged((byte)100);
            DeviceLog("UpdateVariables !!!! *************************************** AllRoomData(Index:" + 100 + ")");
        }

        // The return value reflects room bit changes only; a pause or error change alone returns
        // false.
        return RoomChange;
    }

}
