/*
 * Drives a multi-room purifier device at bus address 0x65 through the inherited SendNRead_Variable
 * request/reply call. do_ctr is the polling state machine. It requests device info until a valid
 * reply moves it to Normal. After that, each pass requests one room's status in rotation, and the
 * info is re-read every 10 seconds. The UpdateVariables overloads compare parsed replies with the
 * cache in the inner Driver object; they store changes and report them through StatusChanged, or
 * discard the whole Driver when the device info changes, so discovery starts again. NoSinkCtrl
 * formats cached data as semicolon-separated strings, while do_ctrEmm also sends refresh,
 * polling-mode and control requests, and both answer FAIL;-110 until discovery has succeeded. All
 * polling state lives in mDriver, so replacing it resets the state machine, the room index and the
 * cached data together.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

import java.util.Locale;

public class Purity_Controller extends DeviceManager
{
    private static final String TAG = "Purity_Controller";

    /**
     * Bus address passed as the first argument of every SendNRead_Variable request in this class.
     */
    private final byte DEVICE_ADDRESS   		= (byte)0x65;
    private boolean MODE_RESERVATION_SET_WALLPAD_SAVE= false;
    /**
     * Threshold for the discovery retry counter in do_ctr. The counter is compared before it is
     * incremented, so the state leaves First on the fifth pass spent there, not the third.
     */
    private final int  MAX_SEARCH_COUNT			= 3;
    /**
     * Inclusive bounds for the room count in both the info reply and the all-room reply; a count
     * outside 1..15 rejects the whole reply.
     */
    private final byte ROOM_COUNT_LOW  			= 1;
    private final byte ROOM_COUNT_HI   			= 15;
    /**
     * Milliseconds between device-info re-reads once polling has left discovery.
     */
    private final long INFO_CHECK_TIME_TICK 			= 10000L;
    /**
     * Value the first byte of the info reply must equal; any other vendor byte makes the parser
     * return null, so discovery keeps retrying.
     */
    private final byte VENDOR						= 1;
    private final byte SETTEMP_MIN_LOW				=	16;
    private final byte SETTEMP_MAX_HI  			=	30;

    private int mModelType = -1;

    /**
     * Holds all polling state and cached device data. Code in this class resets it by assigning a
     * fresh Driver rather than by clearing individual fields.
     */
    private Driver mDriver = null;

    // Handles wallpad notifications once polling has reached the normal state
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");
            if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return;

            if (action.equals("WALLPAD_NOTIFY"))
            {
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);
                // Only kind 1025 is acted on, and only while the outside-temperature flag is still
                // set; every other kind is just logged.
                if (kind == 1025 && mDriver.Polling.bOutsideTempDateNotSet)
                {
                    mDriver.Polling.bOutsideTempDateNotSet = false;
                }
            }
        }
    };

    private boolean firstZeroRoomSended = false;

    /**
     * Reads the model type, calls the base CommDataGeneration with 1 and then creates the Driver,
     * which starts in the First state with room index 1.
     */
    public Purity_Controller()
    {
        this.mModelType = Version.getModelType();

        super.CommDataGeneration(1);
        this.mDriver = new Driver();
    }


    /**
     * Groups the polling state machine with the cached Purity device data, so one assignment of a
     * new Driver resets both; do_ctr and the UpdateVariables overloads rely on this to restart
     * discovery.
     */
    private class Driver
    {
        private PollingList Polling = new PollingList();
        private DataClasses.Purity	Device	 = new DataClasses.Purity();

        /**
         * Status selects the do_ctr branch, RoomIndex is the next zero-based room to poll, and
         * InfoCheckTimeTickCount is the wall-clock millisecond time of the last info check.
         */
        private class PollingList
        {
            public byte Status = PollingList.STATUS.First;
            public int  SearchTryCount = 0;
            public byte RoomIndex = 1;
            public long InfoCheckTimeTickCount = 0;
            public boolean bOutsideTempDateNotSet = false;

            /**
             * do_ctr handles these four values. SetPollingMode lets callers choose only Normal or
             * FixRoom; First comes from a fresh Driver, and FirstTimeOut from the retry counter.
             */
            private final class STATUS {
                public static final byte First = 0x00;
                public static final byte FirstTimeOut = 0x01;
                public static final byte Normal = 0x02;
                public static final byte FixRoom = 0x03;
            }
        }
    }

    /**
     * Registers the WALLPAD_NOTIFY receiver on the service context, but only once discovery has
     * reached Normal. Otherwise it returns false without registering, so a call made earlier has
     * no effect.
     */
    private boolean Device_BrRegistration()
    {
        this.DeviceLog("Device_BrRegistration - Start");
        if (this.mDriver == null) return false;
        if (this.mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return false;

        IntentFilter filter = new IntentFilter();
        this.DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
        filter.addAction("WALLPAD_NOTIFY");
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);
        return true;
    }

    @Override
    protected void do_boot()
    {
    }


    @Override
    public void DeviceLog(String log)
    {
        // log_sw is inherited. When it is off, DeviceLog output is dropped, while the direct Log.i
        // and Log.w calls elsewhere still print.
        if(!log_sw) return;
        Log.d(TAG,log);
    }


    /**
     * Runs one polling pass. Each pass issues at most one info request and, in Normal, at most one
     * room request, so the bus work per pass stays bounded.
     */
    @Override
    protected void do_ctr()
    {
        long currentTimeTick = 0;

        this.DeviceLog("Polling ");
        // In discovery, both First and FirstTimeOut request device info on every pass.
        // FirstTimeOut only stops the retry counting and removes the device from
        // deviceInitChecker.
        if(this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First) {
                // Post-increment compares the old count. Passes with old values 0, 1, 2 and 3 do
                // not time out, and the fifth pass (old value 4 > 3) switches to FirstTimeOut
                // before its own info request is sent.
                if (this.mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) {
                    this.mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            DataClasses.Purity.Info Info = this.Send_GetDeviceInfo();
            if (Info != null) {
                // The room count from the accepted info reply is handed to SetPurityCount before
                // any room is polled.
                this.mDriver.Device.info = Info;
                this.mDriver.Device.SetPurityCount(this.mDriver.Device.info.InsidePurityCount);

                Log.i(TAG, this.mDriver.Device.info.ToDebugString());

                // Records the success time, so the first periodic re-check comes 10 s after
                // discovery. deviceInitChecker.Remove is called here as well as on timeout, so it
                // runs whether discovery succeeds or gives up.
                this.mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                this.mDriver.Polling.InfoCheckTimeTickCount = System.currentTimeMillis();
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }
        }
        else if(this.mDriver.Polling.Status == Driver.PollingList.STATUS.Normal || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom) {
            currentTimeTick = System.currentTimeMillis();

            // Math.abs makes a backward clock jump also trigger a re-check instead of stalling.
            // Example: last check at 50 000 ms and now 60 001 ms gives 10 001 > 10 000, so the
            // info is re-read.
            if (Math.abs((currentTimeTick - this.mDriver.Polling.InfoCheckTimeTickCount)) > INFO_CHECK_TIME_TICK) {
                DataClasses.Purity.Info Info = this.Send_GetDeviceInfo();
                if (Info != null)
                {
                    // A true result means the info changed and mDriver now refers to a fresh
                    // Driver in the First state. The timestamp writes below land on that new
                    // Driver, the Normal check below skips the room poll, and the next pass
                    // rediscovers the device.
                    if(this.UpdateVariables(Info))
                    {
                        this.mDriver.Polling.InfoCheckTimeTickCount = currentTimeTick;
                    }
                }

                // The timestamp advances even when the request failed, so a device that does not
                // answer is re-queried at most every 10 s rather than on every pass.
                this.mDriver.Polling.InfoCheckTimeTickCount = currentTimeTick;

                // Pause between the info exchange and the room request that may follow on the same
                // pass.
                this.Sleep(100);
            }

            // FixRoom skips the room rotation; only the periodic info check runs in that state.
            if(this.mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
            {
                DataClasses.Purity.PurityData Data = this.Send_GetEachPurityStatus(this.mDriver.Polling.RoomIndex);
                if (Data != null) {
                    // Only changed rooms are stored and announced; a failed request leaves the
                    // cache as it was.
                    this.UpdateVariables(this.mDriver.Polling.RoomIndex, Data);
                }

                this.mDriver.Polling.RoomIndex++;
                // Rotation wraps to 0 after the last room. Example with 3 rooms and the initial
                // index 1: room 1 is polled, then room 2; the index becomes 3, is reset to 0, and
                // the cycle continues 0, 1, 2.
                if (this.mDriver.Polling.RoomIndex >= this.mDriver.Device.info.InsidePurityCount) {
                    this.mDriver.Polling.RoomIndex = 0;
                }
            }
        }
        else
        {
            // Any Status value other than the four known states replaces the Driver, which
            // restarts discovery on the next pass.
            this.mDriver = new Driver();
        }
    }

    public byte GetRoomCount()
    {
        // Returns 0 when no Driver exists; otherwise returns the count from the stored info.
        if (this.mDriver == null) return 0;
        return this.mDriver.Device.info.InsidePurityCount;
    }

    public byte GetRoomNowTemp(int index) {
        try {
            if (this.mDriver == null) return 0;

            if (index >= 0)
            {
                if (index < this.mDriver.Device.info.InsidePurityCount)
                {
                }
            }
        } catch(RuntimeException e)	{
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetRoomNowTemp] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return 0;
    }

    public byte GetRoomSetTemp(int index) {
        try {
            if (this.mDriver == null) return 0;

            if (index >= 0)
            {
                if (index < this.mDriver.Device.info.InsidePurityCount)
                {
                }
            }
        } catch(RuntimeException e)	{
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetRoomSetTemp] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return 0;
    }


    /**
     * Answers read-only requests from the cached data without sending anything to the device.
     * Parsing uses the inherited GetCtrDevParamParsing with 5 as its second argument. A nonzero
     * ret becomes FAIL;-2, and a missing or unrecognized command becomes FAIL;-1.
     */
    @Override
    public String NoSinkCtrl(String ctrParam)
    {
        CtrDevFormat ctrdev = null;
        byte RoomIndex = 0;

        this.DeviceLog("[NoSinkCtrl] Start");
        if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        ctrdev = this.GetCtrDevParamParsing(ctrParam, 5);
        if (ctrdev.ret != 0)
        {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrdev.ret + ")");
            return "FAIL;-2";
        }

        if (ctrdev.CmdStr != null) {
            if (ctrdev.CmdStr.equals("Refresh")) {
                RoomIndex = ctrdev.param[0];

                this.DeviceLog("[Refresh] Index : " + String.format("0x%02X", RoomIndex));
                // Indexes 0..14 are room refreshes, which RefreshResult_Purity further limits to
                // the known room count. Index 100 returns the info string, and any other value,
                // including negatives, gives FAIL;-300.
                if( (RoomIndex >= 0) && (RoomIndex <= 14) )
                {
                    return this.RefreshResult_Purity(RoomIndex);
                }
                else if(RoomIndex == Purity_Controller.REFRESH_IDX.INFO)
                    return this.RefreshResult_Info();
                else
                    return "FAIL;-300";
            }
        }

        return "FAIL;-1";
    }

    /**
     * Executes commands that may talk to the device. Each path writes the same string to
     * devCtrEmm.retVal and to the return value, so callers reading either see the same outcome.
     * Refresh, SetPollingMode, SetEachRoomStatus and SetAllRoomStatus are recognized.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem devCtrEmm)
    {
        CtrDevFormat ctrdev = null;
        byte RoomIndex = 0;

        this.DeviceLog("[do_ctrEmm] Start");
        this.DeviceLog("cmd    : " + devCtrEmm.cmd);
        this.DeviceLog("StrArg : " + devCtrEmm.StrArg);
        if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            devCtrEmm.retVal = "FAIL;-110";
            return "FAIL;-110";
        }

        ctrdev = this.GetCtrDevParamParsing(devCtrEmm.StrArg, 5);
        if (ctrdev.ret != 0)
        {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrdev.ret + ")");
            devCtrEmm.retVal = "FAIL;-2";
            return "FAIL;-2";
        }

        if (ctrdev.CmdStr != null) {
            if (ctrdev.CmdStr.equals("Refresh")) {
                RoomIndex = ctrdev.param[0];

                // Preset so that a failed single-room request falls through with FAIL;-111.
                devCtrEmm.retVal = "FAIL;-111";
                // Index -1 refreshes every room in order and stops at the first failure; rooms
                // fetched before the failure keep their new data. Example with 3 rooms where room
                // 1 fails: room 0 is stored, the loop breaks with i = 1, and since 1 != 3 the
                // result is FAIL;-111.
                if(RoomIndex == -1)
                {
                    byte i;
                    for (i = 0; i < this.mDriver.Device.info.InsidePurityCount; i++)
                    {
                        DataClasses.Purity.PurityData result = this.Send_GetEachPurityStatus(i);
                        if (result != null) {
                            // Stored directly rather than through UpdateVariables, so
                            // StatusChanged is not called for rooms refreshed this way.
                            this.mDriver.Device.purityData[i] = result;
                        }
                        else
                            break;
                    }

                    if(i == this.mDriver.Device.info.InsidePurityCount)
                        devCtrEmm.retVal = "SUCCESS";
                    else
                        devCtrEmm.retVal = "FAIL;-111";
                }
                else if( (RoomIndex >= 0) && (RoomIndex <= 14) )
                {
                    DataClasses.Purity.PurityData result = this.Send_GetEachPurityStatus(RoomIndex);
                    if (result != null) {
                        this.mDriver.Device.purityData[RoomIndex] = result;
                        devCtrEmm.retVal = this.RefreshResult_Purity(RoomIndex);
                    }
                }
                else
                    devCtrEmm.retVal = "FAIL;-300";

                return devCtrEmm.retVal;
            }
            else if (ctrdev.CmdStr.equals("SetPollingMode")) {
                byte Mode = ctrdev.param[0];
                byte Index = ctrdev.param[1];

                // Only Normal (2) and FixRoom (3) are accepted, so callers cannot force the
                // discovery states.
                if (Mode != Driver.PollingList.STATUS.Normal && Mode != Driver.PollingList.STATUS.FixRoom) {
                    Log.w(TAG, "[do_ctrEmm -> SetPollingMode][ChangePollingMode] Out Of Range (" + Mode + ")");
                    devCtrEmm.retVal = "FAIL;-300";
                    return "FAIL;-300";
                }
                if (Mode == Driver.PollingList.STATUS.FixRoom) {
                    if ((Index < 0) || (Index >= this.mDriver.Device.info.InsidePurityCount)) {
                        Log.w(TAG, "[do_ctrEmm -> SetPollingMode][RoomIndex] Out Of Range (" + Index + ")");
                        devCtrEmm.retVal = "FAIL;-300";
                        return "FAIL;-300";
                    }
                }

                // Normal restarts the rotation from room 0, and FixRoom stores the given index.
                this.mDriver.Polling.Status = Mode;
                if (Mode == Driver.PollingList.STATUS.FixRoom)
                    this.mDriver.Polling.RoomIndex = Index;
                else
                    this.mDriver.Polling.RoomIndex = 0;

                devCtrEmm.retVal = "SUCCESS";
                return "SUCCESS";
            }
            else if (ctrdev.CmdStr.equals("SetEachRoomStatus")) {
                RoomIndex = ctrdev.param[0];
                byte Control = ctrdev.param[1];


                // The index is zero-based and must be below the reported room count;
                // Send_SetEachRoomStatus converts it to the one-based room number.
                if( (RoomIndex < 0) || (RoomIndex >= this.mDriver.Device.info.InsidePurityCount) )
                {
                    Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][RoomIndex] Out Of Range (" + RoomIndex + ")");
                    devCtrEmm.retVal = "FAIL;-300";
                    return "FAIL;-300";
                }
                // A true result from CheckSetControl rejects the control byte.
                if( this.CheckSetControl( Control ) )
                {
                    Log.w(TAG, "[do_ctrEmm -> SetEachRoomStatus][Mode] Out Of Range " );
                    devCtrEmm.retVal = "FAIL;-300";
                    return "FAIL;-300";
                }

                DataClasses.Purity.CtrlRoomData CtrData = new DataClasses.Purity.CtrlRoomData();
                CtrData.Control = Control;
                // The reply uses the room-status format, so a successful control also refreshes
                // the cache. If anything differs, UpdateVariables fires StatusChanged.
                DataClasses.Purity.PurityData NewData = this.Send_SetEachRoomStatus(RoomIndex, CtrData);

                if(NewData == null)
                {
                    devCtrEmm.retVal = "FAIL;-111";
                    return "FAIL;-111";
                }

                this.UpdateVariables(RoomIndex, NewData);

                devCtrEmm.retVal = "SUCCESS";
                return "SUCCESS";
            }
            else if (ctrdev.CmdStr.equals("SetAllRoomStatus")) {
                // param[0] is sent unchanged as the first request byte; the current room count is
                // passed separately and is used only for validation.
                byte Index     = ctrdev.param[0];
                byte Control = ctrdev.param[1];


                if( this.CheckSetControl( Control ) )
                {
                    Log.w(TAG, "[do_ctrEmm -> SetAllRoomStatus][Control] Out Of Range )" );
                    devCtrEmm.retVal = "FAIL;-300";
                    return "FAIL;-300";
                }

                DataClasses.Purity.AllRoomData NewData = this.Send_SetAllRoomStatus(Index, Control, this.mDriver.Device.info.InsidePurityCount);
                if(NewData == null)
                {
                    devCtrEmm.retVal = "FAIL;-111";
                    return "FAIL;-111";
                }

                // Only the room count of the reply is checked; a mismatch discards the Driver and
                // restarts discovery.
                this.UpdateVariables(NewData);

                devCtrEmm.retVal = "SUCCESS";
                return "SUCCESS";
            }
        }

        // Reached when CmdStr is null or names no known command.
        devCtrEmm.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";
    }

    /**
     * Formats the cached info as SUCCESS followed by vendor, room count, the five support flags as
     * true or false, the raw status byte, four firmware fields and two protocol fields, each
     * followed by a semicolon. Example: vendor 1, 3 rooms and only volume control supported give a
     * string beginning SUCCESS;1;3;true;false;false;false;false;.
     */
    private String RefreshResult_Info()
    {
        // Returned unchanged if an exception is thrown before the first assignment below.
        String rtStr = "FAIL;-100000";

        this.DeviceLog("GetRefreshResultInfo call : ");

        if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return "FAIL;-110";
        }

        try {
            if (this.mDriver.Device == null) return "FAIL;-110";
            if (this.mDriver.Device.info == null) return "FAIL;-110";

            DataClasses.Purity.Info Info = this.mDriver.Device.info;
            rtStr = "SUCCESS" + ";" + Info.Vendor + ";";
            rtStr += Info.InsidePurityCount + ";";
            rtStr += Info.Support.VolumeControl + ";" + Info.Support.ModeControl + ";" + Info.Support.AirSensing + ";" +
                     Info.Support.NoWindFunc    + ";" + Info.Support.SleepFunc
                    + ";";
            rtStr += Info.PurityStatus + ";";
            rtStr += Info.FwVer_Year + ";" + Info.FwVer_Month + ";" + Info.FwVer_Day + ";" + Info.FwVer_Number + ";";
            rtStr += Info.ProtocolVer_Main + ";" + Info.ProtocolVer_Sub + ";";

        } catch(RuntimeException e)	{
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_Info");
            LogUtil.errorLogInfo("", TAG, e);
        }

        this.DeviceLog(" GetRefreshResultInfo return : " + rtStr);

        return rtStr;
    }

    /**
     * Formats one cached room as SUCCESS;index; followed by four ERV fields, then mode, volume,
     * on/off and add-service, the eight sensor presence flags and the six raw sensor bytes, each
     * ending with a semicolon. Bytes print as signed decimals, so a raw 0xC8 appears as -56.
     */
    private String RefreshResult_Purity(byte index)
    {
        String rtStr = "FAIL;-100000";

        this.DeviceLog("RefreshResult_Purity call : ");

        if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First || this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return "FAIL;-110";
        }

        // The index must be below the reported room count even if the array is larger; out of
        // range gives FAIL;-300 before the array checks run.
        if( (index >= 0) && (index < this.mDriver.Device.info.InsidePurityCount) )
        {
        }
        else
            return "FAIL;-300";


        try {
            // Each missing piece of the cache yields FAIL;-110, the same code used before
            // discovery has finished.
            if (this.mDriver.Device == null) return "FAIL;-110";
            if (this.mDriver.Device.purityData == null) return "FAIL;-110";
            if (this.mDriver.Device.purityData.length <= index) return "FAIL;-110";
            if (this.mDriver.Device.purityData[index] == null) return "FAIL;-110";

            DataClasses.Purity.PurityData PurityData = this.mDriver.Device.purityData[index];
            rtStr = "SUCCESS" + ";" + index + ";";
            rtStr += PurityData.ervData.OnOff + ";" + PurityData.ervData.Filter + ";" + PurityData.ervData.Mode + ";" + PurityData.ervData.Volume + ";";
            rtStr += PurityData.Mode + ";" + PurityData.Volume + ";" + PurityData.OnOff + ";" + PurityData.AddService + ";" ;
            rtStr += PurityData.airSensingData.AirSense + ";" + PurityData.airSensingData.Co2 + ";" + PurityData.airSensingData.Dust + ";" +
                        PurityData.airSensingData.FindDust + ";" + PurityData.airSensingData.Humidity + ";" + PurityData.airSensingData.Temp
                        + ";" + PurityData.airSensingData.Voc + ";" + PurityData.airSensingData.UltraFindDust
                        + ";" + PurityData.airSensingData.dustValue[0] + ";" + PurityData.airSensingData.dustValue[1]
                        + ";" + PurityData.airSensingData.fineDustValue[0] + ";" + PurityData.airSensingData.fineDustValue[1]
                        + ";" + PurityData.airSensingData.co2Value[0] + ";" + PurityData.airSensingData.co2Value[1] + ";"
            ;

        } catch(RuntimeException e)	{
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_Room");
            LogUtil.errorLogInfo("", TAG, e);
        }

        this.DeviceLog(" RefreshResult_Room return : " + rtStr);

        return rtStr;
    }


    /**
     * Command codes passed as the second argument of SendNRead_Variable; each Get/Set room pair
     * differs by one (17/18 and 33/34).
     */
    public static class CMDList {

        public static final class Req {
            public static final byte GetDeviceInfo = 1;
            public static final byte GetEachRoomStatus = 17;
            public static final byte SetEachRoomStatus = 18;
            public static final byte GetAllRoomStatus = 33;
            public static final byte SetAllRoomStatus = 34;
        }
    }

    /**
     * Indexes accepted by Refresh: 0..14 are zero-based rooms (the device receives index + 1), and
     * INFO selects the device-info string.
     */
    public static final class REFRESH_IDX
    {
        public static final byte ROOM1	   = 0;
        public static final byte ROOM2	   = 1;
        public static final byte ROOM3	   = 2;
        public static final byte ROOM4	   = 3;
        public static final byte ROOM5	   = 4;
        public static final byte ROOM6	   = 5;
        public static final byte ROOM7	   = 6;
        public static final byte ROOM8	   = 7;
        public static final byte ROOM9	   = 8;
        public static final byte ROOM10    = 9;
        public static final byte ROOM11    = 10;
        public static final byte ROOM12    = 11;
        public static final byte ROOM13    = 12;
        public static final byte ROOM14    = 13;
        public static final byte ROOM15    = 14;

        public static final byte INFO	   = 100;
    }


    /**
     * Sends the info request with no payload and reports the outcome through AddDoCount. A missing
     * reply and an invalid reply both give null.
     */
    private DataClasses.Purity.Info Send_GetDeviceInfo()
    {
        byte RepPacket[];

        this.DeviceLog("[Send_GetDeviceInfo] Start");
        RepPacket = this.SendNRead_Variable(this.DEVICE_ADDRESS, CMDList.Req.GetDeviceInfo, null);
        DataClasses.Purity.Info Data = this.GetDeviceInfo_RepParsing(RepPacket);
        if(Data == null)
        {
            this.DeviceLog("[Send_GetDeviceInfo] Reply is null");
            this.AddDoCount(false);
            return null;
        }
        this.AddDoCount(true);
        return Data;
    }

    /**
     * Validates and decodes the info reply. Byte 0 is the vendor, 1 the room count, 2 the support
     * bits and 3 the status; bytes 4..7 are firmware year, month, day and number, and 8..9 are
     * protocol main and sub. Any failed check returns null, so the caller treats it like no reply.
     * Bytes after index 9 are ignored.
     */
    private DataClasses.Purity.Info GetDeviceInfo_RepParsing(byte RepPacket[])
    {
        DataClasses.Purity.Info Info = null;

        if(RepPacket == null)
        {
            this.DeviceLog("[GetDeviceInfo_RepParsing] Reply is null");
            return null;
        }

        if(RepPacket.length < 10)
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] Reply.length  fail ... " + RepPacket.length);
            return null;
        }

        if(!(RepPacket[0] == this.VENDOR))
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D1 (MANUFACTURER) : Out of Range !!! " + String.format("0x%02X", RepPacket[0]));
            return null;
        }

        // Bytes are signed, so a count of 0x80 or more reads as negative and fails the lower
        // bound.
        if( (RepPacket[1] < this.ROOM_COUNT_LOW) || (RepPacket[1] > this.ROOM_COUNT_HI) )
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D1 (PURITY_INSIDE_COUNT) : Out of Range !!! " + String.format("0x%02X", RepPacket[1]));
            return null;
        }

        // Only bits 0..4 carry support flags; if any of the top three bits is set, the reply is
        // rejected.
        if( ( RepPacket[2] & (byte)0xE0 ) != 0 )
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D2 (DefultFuncInfo) : Unused Bit Set !!! " + String.format("0x%02X", RepPacket[2]));
            return null;
        }


        // Masking after the shift removes sign extension. Example: 0xC0 is -64 as a byte, -64 >> 6
        // is -1, and -1 & 0x03 gives 3.
        byte StatusVal = (byte)((RepPacket[3] >> 6) & 0x03);
        if (!DataClasses.Purity.Status.CheckRange(StatusVal)) {
            Log.w(TAG, "[ReplyParsing] D4 : Status fail ... (D4:" + String.format("0x%02X", RepPacket[3]) + ")");
            return null;
        }


        // Month must be 1..12 and day 1..31; the year byte is not range-checked.
        if( (RepPacket[5] < (byte)0x01) || (RepPacket[5] > (byte)0x0C) )
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D8 (FW Build Data - Month) :  Out of Range !!! " + String.format("0x%02X", RepPacket[5]));
            return null;
        }

        if( (RepPacket[6] < (byte)0x01) || (RepPacket[6] > (byte)0x1F) )
        {
            Log.w(TAG, "[GetDeviceInfo_RepParsing] D9 (FW Build Data - Day) : Out of Range !!! " + String.format("0x%02X", RepPacket[6]));
            return null;
        }

        Info = new DataClasses.Purity.Info();
        Info.Vendor = RepPacket[0];
        Info.InsidePurityCount = RepPacket[1];

        // Example: byte 2 = 0x05 sets VolumeControl and AirSensing and clears the other three
        // flags.
        if( (RepPacket[2] & 0x01) != 0 ) { Info.Support.VolumeControl = true; } else { Info.Support.VolumeControl = false; }
        if( (RepPacket[2] & 0x02) != 0 ) { Info.Support.ModeControl   = true; } else { Info.Support.ModeControl   = false; }
        if( (RepPacket[2] & 0x04) != 0 ) { Info.Support.AirSensing    = true; } else { Info.Support.AirSensing    = false; }
        if( (RepPacket[2] & 0x08) != 0 ) { Info.Support.NoWindFunc    = true; } else { Info.Support.NoWindFunc    = false; }
        if( (RepPacket[2] & 0x10) != 0 ) { Info.Support.SleepFunc     = true; } else { Info.Support.SleepFunc     = false; }

        // The whole byte is stored, not just the two status bits validated above, so
        // RefreshResult_Info reports the raw value.
        Info.PurityStatus = RepPacket[3];

        Info.FwVer_Year = RepPacket[4];
        Info.FwVer_Month = RepPacket[5];
        Info.FwVer_Day = RepPacket[6];
        Info.FwVer_Number = RepPacket[7];

        Info.ProtocolVer_Main =	RepPacket[8];
        Info.ProtocolVer_Sub  =	RepPacket[9];

        return Info;
    }


    /**
     * The zero-based index 0..14 is sent as the one-based room number, so index 0 requests room 1;
     * the parser checks that the reply carries the same number.
     */
    private DataClasses.Purity.PurityData Send_GetEachPurityStatus(byte RoomIndex)
    {
        byte Req[] = null;
        byte RepPacket[];

        this.DeviceLog("[Send_GetEachPurityStatus] Start");
        if( (RoomIndex < 0) || (RoomIndex > 14) )
        {
            Log.w(TAG, "[Send_GetEachRoomStatus] (RoomIndex) Request Param Out Of Range !!! " + RoomIndex);
            return null;
        }

        Req = new byte[1];
        Req[0] = (byte)(RoomIndex + 1);
        RepPacket = this.SendNRead_Variable(this.DEVICE_ADDRESS, CMDList.Req.GetEachRoomStatus, Req);
        DataClasses.Purity.PurityData Data = this.GetEachRoomStatus_RepParsing(RoomIndex, RepPacket);
        if(Data == null)
        {
            this.DeviceLog("[Send_GetEachRoomStatus] Reply is null");
            this.AddDoCount(false);
            return null;
        }
        this.AddDoCount(true);
        return Data;
    }

    /**
     * Decodes the room-status reply shared by the get and set commands. Byte 1 echoes the room
     * number, byte 2 packs four 2-bit fields, byte 3 holds eight sensor-presence bits, and
     * optional sensor byte pairs follow. Any structural mismatch returns null, which the senders
     * count as a failed exchange.
     */
    private DataClasses.Purity.PurityData GetEachRoomStatus_RepParsing(byte RoomIndex, byte RepPacket[])
    {
        DataClasses.Purity.PurityData Data = null;

        if(RepPacket == null)
        {
            this.DeviceLog("[GetEachRoomStatus_RepParsing] Reply is null");
            return null;
        }

        if(RepPacket.length < 4)
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] Reply.length  fail ... " + RepPacket.length);
            return null;
        }

        byte manufaturer 		= RepPacket[0];
        byte i_RoomNumber 		= RepPacket[1];
        byte i_Mode 				= RepPacket[2];
        byte i_AirSense 		= RepPacket[3];


        // Bits 4..6 of the room byte must be clear. Bit 7 is dropped by the 0x7F mask below, so
        // for index 2 both 0x03 and 0x83 are accepted.
        if(	(i_RoomNumber & (byte)0x70) != 0 )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) : Unused Bit Set !!! " + String.format("0x%02X", i_RoomNumber));
            return null;
        }
        byte ReqDeviceid = (byte) (RoomIndex + 1);
        if( (byte)(i_RoomNumber & 0x7F) != ReqDeviceid )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D1 (ReplyRoomNumber) :  Rsp Rep Data Different !!! (Rsp:" + ReqDeviceid + ", Rep:" + i_RoomNumber + ")");
            return null;
        }

        // Byte 2 layout, high to low: add-service bits 7..6, mode 5..4, volume 3..2 and on/off
        // 1..0. Example: 0x56 gives add-service 1, mode 1, volume 1 and on/off 2, each checked by
        // its DataClasses range method.
        byte i_ModeBit = (byte)( (i_Mode >> 4) & 0x03 );
        if( !DataClasses.Purity.MODE.CheckGetMode(i_ModeBit) )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (Mode) : Out of Range !!!" + String.format("0x%02X", i_ModeBit));
            return null;
        }
        byte i_VolumeBit = (byte)( (i_Mode >> 2) & 0x03 );
        if( !DataClasses.Purity.VOLUME.CheckGetVolume(i_VolumeBit) )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (Volume) : Out of Range !!!" + String.format("0x%02X", i_VolumeBit));
            return null;
        }
        byte i_OnOffBit = (byte)( i_Mode & 0x03 );
        if( !DataClasses.Purity.ONOFF.CheckGetOnOff(i_OnOffBit) )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (onoff) : Out of Range !!!" + String.format("0x%02X", i_OnOffBit));
            return null;
        }
        byte i_AddServiceBit = (byte)( (i_Mode >> 6) & 0x03 );
        if( !DataClasses.Purity.ADDSERVICE.CheckGetAddService(i_AddServiceBit) )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D2 (AddService) : Out of Range !!!" + String.format("0x%02X", i_AddServiceBit));
            return null;
        }

        // Byte 3 bit 0 is air sensing. Bits 1..7 are dust, fine dust, CO2, VOC, temperature,
        // humidity and ultra-fine dust, each masked to a single bit.
        byte air_sense = (byte)( i_AirSense & 0x01 );
        if( (air_sense != 1) && (air_sense != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (air_sense) : Out of Range !!!" + String.format("0x%02X", air_sense));
            return null;
        }
        byte dust = (byte)( (i_AirSense >> 1) & 0x01 );
        if( (dust != 1) && (dust != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (dust) : Out of Range !!!" + String.format("0x%02X", dust));
        }
        byte fine_dust = (byte)( ( i_AirSense >> 2) & 0x01 );
        if( (fine_dust != 1) && (fine_dust != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (fine_dust) : Out of Range !!!" + String.format("0x%02X", fine_dust));
        }
        byte co2 = (byte)( (i_AirSense >> 3) & 0x01 );
        if( (co2 != 1) && (co2 != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (co2) : Out of Range !!!" + String.format("0x%02X", co2));
        }
        byte voc = (byte)( (i_AirSense >> 4) & 0x01 );
        if( (voc != 1) && (voc != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (voc) : Out of Range !!!" + String.format("0x%02X", voc));
        }
        byte temp = (byte)( (i_AirSense >> 5) & 0x01 );
        if( (temp != 1) && (temp != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (temp) : Out of Range !!!" + String.format("0x%02X", temp));
        }
        byte humidity = (byte)( (i_AirSense >> 6) & 0x01 );
        if( (humidity != 1) && (humidity != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (humidity) : Out of Range !!!" + String.format("0x%02X", humidity));
        }
        byte ultra_fine_dust = (byte)( (i_AirSense >> 7) & 0x01 );
        if( (ultra_fine_dust != 1) && (ultra_fine_dust != 0)   )
        {
            Log.w(TAG, "[GetEachRoomStatus_RepParsing] D4 (ultra_fine_dust) : Out of Range !!!" + String.format("0x%02X", ultra_fine_dust));
        }


        Data = new DataClasses.Purity.PurityData();


        byte ReplyRoomNumber = RepPacket[0];
        byte reply_MODE = RepPacket[2];
        Data.Mode = i_ModeBit;
        Data.Volume = i_VolumeBit;
        Data.OnOff = i_OnOffBit;
        Data.AddService = i_AddServiceBit;
        byte air_Sensor = RepPacket[3];
        Data.airSensingData.AirSense = air_sense;
        Data.airSensingData.Co2 = co2;
        Data.airSensingData.Dust = dust;
        Data.airSensingData.FindDust = fine_dust;
        Data.airSensingData.Humidity = humidity;
        Data.airSensingData.Temp = temp;
        Data.airSensingData.Voc = voc;
        Data.airSensingData.UltraFindDust = ultra_fine_dust;

        // Sensor values follow D4 as two-byte pairs, only for the sensors flagged present
        if(air_sense == 1)
        {
            // Example: byte 3 = 0x0B sets air sensing, dust and CO2, so at least 4 + 2 * 2 = 8
            // bytes are needed, with dust at 4..5 and CO2 at 6..7. The VOC, temperature, humidity
            // and ultra-fine flags add no bytes.
            int sensorLength = 4 + 2 * (dust + fine_dust + co2);
            if(RepPacket.length < sensorLength)
            {
                Log.w(TAG, "[GetEachRoomStatus_RepParsing] Reply.length  fail ... " + RepPacket.length);
                return null;
            }

            byte feed_back_offset = 4;
            if (dust == 1) {
                Data.airSensingData.dustValue[0] = RepPacket[feed_back_offset++];
                Data.airSensingData.dustValue[1] = RepPacket[feed_back_offset++];
            }

            if (fine_dust == 1) {
                Data.airSensingData.fineDustValue[0] = RepPacket[feed_back_offset++];
                Data.airSensingData.fineDustValue[1] = RepPacket[feed_back_offset++];
            }

            if (co2 == 1) {
                Data.airSensingData.co2Value[0] = RepPacket[feed_back_offset++];
                Data.airSensingData.co2Value[1] = RepPacket[feed_back_offset++];
            }
        }

        return Data;
    }


    /**
     * Sends the one-based room number and the control byte as a 2-byte payload. The reply goes
     * through the room-status parser, which also rejects a reply for a different room.
     */
    private DataClasses.Purity.PurityData Send_SetEachRoomStatus(byte RoomIndex, DataClasses.Purity.CtrlRoomData Data)
    {
        byte Req[] = null;
        byte RepPacket[];

        this.DeviceLog("[Send_SetEachRoomStatus] Start");
        if( (RoomIndex < 0) || (RoomIndex > 14) )
        {
            Log.w(TAG, "[Send_SetEachRoomStatus] (RoomIndex) Request Param Out Of Range !!!" + String.format("0x%02X", RoomIndex));
            return null;
        }

        Req = new byte[2];
        Req[0] = (byte)(RoomIndex + 1);
        Req[1] = Data.Control;


        RepPacket = this.SendNRead_Variable(this.DEVICE_ADDRESS, CMDList.Req.SetEachRoomStatus, Req);
        DataClasses.Purity.PurityData NewData = this.GetEachRoomStatus_RepParsing(RoomIndex, RepPacket);
        if(NewData == null)
        {
            this.DeviceLog("[Send_SetEachRoomStatus] Reply is null");
            this.AddDoCount(false);
            return null;
        }
        this.AddDoCount(true);
        return NewData;
    }


    /**
     * Decodes the all-room reply: byte 1 is the room count, and each room's mode is the low nibble
     * of one byte starting at offset 3. Example: a count of 5 needs at least 3 + 5 = 8 bytes,
     * while a count of 4 or less is already covered by the 7-byte minimum.
     */
    private DataClasses.Purity.AllRoomData GetAllRoomStatus_RepParsing(byte RepPacket[])
    {
        DataClasses.Purity.AllRoomData Data = null;

        if(RepPacket == null)
        {
            this.DeviceLog("[GetAllRoomStatus_RepParsing] Reply is null");
            return null;
        }

        if(RepPacket.length < 7)
        {
            Log.w(TAG, "[GetAllRoomStatus_RepParsing] Reply.length  fail #1... " + RepPacket.length);
            return null;
        }

        byte RoomCount 			= RepPacket[1];

        if( (RoomCount < this.ROOM_COUNT_LOW) || (RoomCount > this.ROOM_COUNT_HI) )
        {
            Log.w(TAG, "[GetAllRoomStatus_RepParsing] RoomCount  Out Of Range !!! " + RoomCount);
            return null;
        }

        if(RepPacket.length < 3 + RoomCount)
        {
            Log.w(TAG, "[GetAllRoomStatus_RepParsing] Reply.length  fail #2... " + RepPacket.length);
            return null;
        }

        Data = new DataClasses.Purity.AllRoomData(RoomCount);
        int offset = 3;
        byte i_Mode;
        for(byte i = 0; i <  RoomCount; i++, offset++)
        {
            i_Mode = RepPacket[offset];
            Data.Room[i].Mode = (byte)(i_Mode & 0x0F);
        }

        return Data;
    }

    private DataClasses.Purity.AllRoomData Send_GetAllRoomStatus()
    {
        byte RepPacket[];

        this.DeviceLog("[Send_GetAllRoomStatus] Start");
        RepPacket = this.SendNRead_Variable(this.DEVICE_ADDRESS, CMDList.Req.GetAllRoomStatus, null);
        DataClasses.Purity.AllRoomData Data = this.GetAllRoomStatus_RepParsing(RepPacket);
        if(Data == null)
        {
            this.DeviceLog("[Send_GetAllRoomStatus] Reply is null");
            this.AddDoCount(false);
            return null;
        }
        this.AddDoCount(true);
        return Data;
    }

    /**
     * RoomCount is sent unchanged as the first payload byte and Mode as the second. CurRoomCount
     * must be 1..InsidePurityCount, and the reply is decoded with the all-room parser.
     */
    private DataClasses.Purity.AllRoomData Send_SetAllRoomStatus(byte RoomCount, byte Mode, byte CurRoomCount)
    {
        byte Req[] = null;
        byte RepPacket[];

        this.DeviceLog("[Send_SetAllRoomStatus] Start (" + Mode + ")");
        if( this.CheckSetControl( Mode ) )
        {
            Log.w(TAG, "[Send_SetAllRoomStatus] (ChangeMode) Request Param Out Of Range !!!" + String.format("0x%02X", Mode));
            return null;
        }

        if( (CurRoomCount <= 0) || (CurRoomCount > this.mDriver.Device.info.InsidePurityCount) )
        {
            Log.w(TAG, "[Send_SetAllRoomStatus] (RoomCount) Request Param Out Of Range !!!" + String.format("0x%02X", CurRoomCount));
            return null;
        }

        Req = new byte[2];
        Req[0] = RoomCount;
        Req[1] = Mode;
        RepPacket = this.SendNRead_Variable(this.DEVICE_ADDRESS, CMDList.Req.SetAllRoomStatus, Req);
        DataClasses.Purity.AllRoomData Data = this.GetAllRoomStatus_RepParsing(RepPacket);
        if(Data == null)
        {
            this.DeviceLog("[Send_SetAllRoomStatus] Reply is null");
            this.AddDoCount(false);
            return null;
        }
        this.AddDoCount(true);
        return Data;
    }

    private byte[] ConverterCtrlRoomData(byte RoomIndex, DataClasses.Purity.CtrlRoomData ctrlRoomData)
    {
        byte rtData[] = null;

        if( (RoomIndex < 0) || (RoomIndex >= this.mDriver.Device.info.InsidePurityCount) )
        {
            Log.w(TAG, "[ConverterCtrlRoomData] RoomIndex - Out Of Range !!! " + RoomIndex);
            return null;
        }

        if (ctrlRoomData == null) {
            Log.w(TAG, "[ConverterCtrlRoomData] ctrlRoomData is null !!!");
            return null;
        }

        byte val = ctrlRoomData.Control;
        if( this.CheckSetControl(val) )
        {
            Log.w(TAG, "[ConverterCtrlRoomData] Mode - Out Of Range !!! (" + String.format("%02X", val)+")");
            return null;
        }

        rtData = new byte[8];
        for(int i = 0; i < 8; i++)
            rtData[i] = 0x00;

        rtData[0] = (byte)(RoomIndex + 1);
        rtData[1] = val;

        return rtData;
    }

    /**
     * Compares nine info fields and sets one bit per difference. Example: a vendor change plus a
     * firmware-day change gives 0x02 | 0x10 = 0x12, logged as [00000012]. Any difference discards
     * the Driver, so polling returns to First and room data is rebuilt; only the new info is kept.
     */
    private boolean UpdateVariables(DataClasses.Purity.Info NewData)
    {
        boolean bChangeEvent = false;
        long ChangeFlag = 0;


        if(NewData == null)
        {
            return false;
        }

        // Without a previous info there is nothing to compare, so nothing is changed and false is
        // returned.
        if(this.mDriver.Device.info == null)
        {
            return false;
        }

        DataClasses.Purity.Info OldInfo = this.mDriver.Device.info;
        if(OldInfo.InsidePurityCount != NewData.InsidePurityCount)
        {
            ChangeFlag |= (long) 0x01;
            bChangeEvent = true;
        }

        if(OldInfo.Vendor != NewData.Vendor)
        {
            ChangeFlag |= (long) 0x02;
            bChangeEvent = true;
        }


        if(OldInfo.FwVer_Year != NewData.FwVer_Year)
        {
            ChangeFlag |= (long) 0x04;
            bChangeEvent = true;
        }
        if(OldInfo.FwVer_Month != NewData.FwVer_Month)
        {
            ChangeFlag |= (long) 0x08;
            bChangeEvent = true;
        }
        if(OldInfo.FwVer_Day != NewData.FwVer_Day)
        {
            ChangeFlag |= (long) 0x10;
            bChangeEvent = true;
        }
        if(OldInfo.FwVer_Number != NewData.FwVer_Number)
        {
            ChangeFlag |= (long) 0x20;
            bChangeEvent = true;
        }

        if(OldInfo.ProtocolVer_Main != NewData.ProtocolVer_Main)
        {
            ChangeFlag |= (long) 0x40;
            bChangeEvent = true;
        }
        if(OldInfo.ProtocolVer_Sub != NewData.ProtocolVer_Sub)
        {
            ChangeFlag |= (long) 0x80;
            bChangeEvent = true;
        }
        if(OldInfo.PurityStatus != NewData.PurityStatus)
        {
            ChangeFlag |= (long) 0x100;
            bChangeEvent = true;
        }

        if(bChangeEvent)
        {
            Log.i(TAG, "*****************************************************");
            Log.i(TAG, "Warning !!!!  Device Change - Info Change... " + String.format("[%08X]", ChangeFlag));
            Log.i(TAG, "*****************************************************");
            this.mDriver = new Driver();
            this.mDriver.Device.info = NewData;
        }

        return bChangeEvent;
    }

    /**
     * Replaces a room's cache entry only when mode, volume, on/off, add-service or any of the six
     * sensor bytes differ, then calls StatusChanged with the zero-based index. Presence flags and
     * ERV fields are not compared, so a change in only those leaves the entry as it was. Returns
     * true when a change was stored.
     */
    private boolean UpdateVariables(byte RoomIndex, DataClasses.Purity.PurityData NewData)
    {
        boolean bChangeEvent = false;


        if(this.mDriver.Device.purityData == null)
            return false;

        // An index past the end of the cached array is ignored and reports no change.
        if(this.mDriver.Device.purityData.length <= RoomIndex)
            return false;

        if(NewData == null)
        {
            return false;
        }

        DataClasses.Purity.PurityData OldData = this.mDriver.Device.purityData[RoomIndex];
        if(OldData.Mode != NewData.Mode)
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.Volume != NewData.Volume)
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.OnOff != NewData.OnOff)
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.AddService != NewData.AddService)
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.airSensingData.dustValue[0] != NewData.airSensingData.dustValue[0])
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.airSensingData.dustValue[1] != NewData.airSensingData.dustValue[1])
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.airSensingData.fineDustValue[0] != NewData.airSensingData.fineDustValue[0])
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.airSensingData.fineDustValue[1] != NewData.airSensingData.fineDustValue[1])
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.airSensingData.co2Value[0] != NewData.airSensingData.co2Value[0])
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }
        if(OldData.airSensingData.co2Value[1] != NewData.airSensingData.co2Value[1])
        {
            Log.i(TAG, "[UpdateVariables - room] - change true #4");
            bChangeEvent = true;
        }

        if(bChangeEvent)
        {
            this.DeviceLog("OLD =====================");
            this.DeviceLog(OldData.ToDebugString(RoomIndex));

            this.DeviceLog("NEW =====================");
            this.DeviceLog(NewData.ToDebugString(RoomIndex));

            this.mDriver.Device.purityData[RoomIndex] = NewData;
            this.StatusChanged(RoomIndex);
            this.DeviceLog("UpdateVariables !!!! *************************************** RoomData - " + (byte)(RoomIndex + 1));
        }

        return bChangeEvent;
    }

    /**
     * Only the room count of an all-room reply matters here. A count that differs from the info
     * count resets the Driver and returns true; the per-room modes in the reply are not copied
     * into the cache.
     */
    private boolean UpdateVariables(DataClasses.Purity.AllRoomData NewData)
    {
        boolean bChangeEvent = false;


        if(NewData == null)
            return false;

        if(MODE_RESERVATION_SET_WALLPAD_SAVE)
        {
            for (byte i__ = 0; i__ < NewData.RoomCount; i__++) {
                DataClasses.Purity.PurityData OldData = this.mDriver.Device.purityData[i__];
            }
        }


        if(this.mDriver.Device.info.InsidePurityCount != NewData.RoomCount)
        {
            Log.w(TAG, "*****************************************************");
            Log.w(TAG, "Warning !!!!  Device Change - RoomCount Change... (OLD:" + this.mDriver.Device.info.InsidePurityCount + " / NOW:" + NewData.RoomCount + ")");
            Log.w(TAG, "*****************************************************");
            this.mDriver = new Driver();
            bChangeEvent = true;
        }

        return bChangeEvent;
    }

    private boolean PointExist(double val)
    {
        String tmpStr = String.format(Locale.US, "%.1f", val);
        double tmpVal = Double.parseDouble(tmpStr);
        return ( ( tmpVal - (int)tmpVal ) >= 0.5 );
    }

    private byte ConverterTemp(double temp)
    {
        byte t = (byte) temp;
        if( PointExist(temp) )
        {
            t |= (byte) 0x40;
        }

        return t;
    }

    /**
     * Callers treat true as an invalid control byte and reject the request. This implementation
     * returns false for every value, so no control byte is rejected.
     */
    private boolean CheckSetControl(byte Control)
    {
        return false;
    }

}
