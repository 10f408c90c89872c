/*
 * Drives up to two gas valves on a polled bus: each do_ctr call advances a small state machine
 * that first searches for valves, then polls them one at a time, and runs close commands that were
 * queued or that failed. ReplyParsing checks replies byte by byte, and UpdateVariables merges them
 * into the per-valve STATUS array held by Driver. UpdateVariables also raises gas or fire alert
 * broadcasts, echoes fault bits back with a free-status command and folds all valves into one
 * shared static GasStatus. NoSinkCtrl answers from that cached state, while do_ctrEmm can query or
 * close valves directly; both refuse commands until the search phase has ended.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Intent;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDevStatus;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class GasValve_Controller extends DeviceManager {
    private static final String TAG = "GasValve_Controller";

    /**
     * Holds all mutable driver state: one PollingList and one STATUS per possible valve address,
     * indexed from 0. Replacing mDriver with a new Driver resets the search, the counters and
     * every cached valve state at once.
     */
    public class Driver {
        private PollingList Polling = new PollingList();
        /**
         * Every slot is filled in the constructor, so Status[i] is never null for i below
         * MAX_DEVICE_COUNT; status queries, fault merging and the shared state only read slots
         * below SearchDeviceCount.
         */
        private STATUS[] Status = new STATUS[MAX_DEVICE_COUNT];

        public Driver() {
            for (byte i = 0; i < MAX_DEVICE_COUNT; i++) {
                this.Status[i] = new STATUS();
            }
        }

        /**
         * Polling state read and written by do_ctr and the command handlers: the current phase,
         * the round-robin address, how many valves were found and the retry counters for pending
         * close commands.
         */
        private class PollingList {
            /**
             * Phases of do_ctr. First and FirstTimeOut are the search phases, in which every
             * command is refused; Close and AllClose hold a close command that do_ctr sends on its
             * following calls.
             */
            private final class STATUS {
                public static final byte First = 0; // 최초 폴링 상태
                public static final byte FirstTimeOut = 1; // 최초 폴링 중
                public static final byte Normal = 2; // 정상
                public static final byte Close = 3;
                public static final byte AllClose = 4;
            }

            /**
             * Next address to poll in FirstTimeOut and Normal; it wraps back to 0.
             */
            public byte CurrentAddress = 0;
            public byte Status = STATUS.First;
            /**
             * Count of valve addresses found, taken as one past the highest address that answered;
             * it bounds polling, queries, fault merging and close commands.
             */
            public byte SearchDeviceCount = 0;
            /**
             * Set when a search ends and cleared by the first Normal pass, so the resize and the
             * state dump run once per search.
             */
            public boolean SearchEnd = false;
            /**
             * Number of full search passes made in First; that phase ends after MAX_SEARCH_COUNT
             * of them.
             */
            public int SearchTryCount = 0;

            /**
             * Counted up once per do_ctr pass in Close or AllClose; SetStatus zeroes the matching
             * counter on entry.
             */
            public int CloseReTryCount = 0;
            public int AllCloseReTryCount = 0;
            /**
             * Valve index that the Close phase keeps retrying; do_ctrEmm sets it only after its
             * range and install checks.
             */
            public byte ControlAddress = 0;

            /**
             * Only entering Close or AllClose resets a retry counter, so each new close request
             * gets the full five passes; values outside 0 to 4 are ignored and leave the phase
             * unchanged.
             */
            public void SetStatus(byte newStatus) {
                switch (newStatus) {
                    case STATUS.First: {
                        this.Status = newStatus;
                        break;
                    }
                    case STATUS.FirstTimeOut: {
                        this.Status = newStatus;
                        break;
                    }
                    case STATUS.Normal: {
                        this.Status = newStatus;
                        break;
                    }
                    case STATUS.Close: {
                        this.Status = newStatus;
                        this.CloseReTryCount = 0;
                        break;
                    }
                    case STATUS.AllClose: {
                        this.Status = newStatus;
                        this.AllCloseReTryCount = 0;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Replaced with a fresh Driver if do_ctr finds a phase it does not know.
     */
    private Driver mDriver = null;

    /**
     * Command codes sent with each request; the target ID sent alongside is DEVICE_ADDRESS +
     * index.
     */
    public static class CMDList {
        public static final class Req {
            public static final byte GetStatus = 0;
            public static final byte SetFreeStatus = 1;
            public static final byte SetClose = 2;
        }
    }

    /**
     * Valve states as reported in D2 of a reply; 0, 1 and 2 are the only values ReplyParsing
     * accepts.
     */
    public static class GASSTATUS {
        public static byte Close = 0; // 밸브 닫힘
        public static byte Open = 1;
        public static byte Operation = 2;


        /**
         * ReplyParsing uses this to reject a reply whose D2 holds any other value, for example 3.
         */
        public static boolean CheckRange(byte data) {
            if (data == Close) return true;
            if (data == Open) return true;
            if (data == Operation) return true;
            return false;
        }

        public static String ToDebugString(byte data) {
            String str = "UnDefined";
            if (data == Close) {
                str = "Close";
            } else if (data == Open) {
                str = "Open";
            } else if (data == Operation) {
                str = "Operation";
            }
            return str;
        }
    }

    /**
     * Per-valve view of one reply, also used as the cached state of each valve in Driver.Status;
     * ReplyParsing builds a fresh one per reply and UpdateVariables copies its fields across.
     */
    public static class STATUS {

        /**
         * Stays Operation until an accepted reply sets it.
         */
        public byte GasStatus = GASSTATUS.Operation;

        // D5 fault bits: 0 controller, 2 gas detected, 3 fire detected, 5 gas sensor, 6 fire sensor; others unused
        public byte Fault = 0;
        public boolean bFaultController = false;
        public boolean bFaultGasDetected = false;
        public boolean bFaultFireDetected = false;
        public boolean bFaultGasSensor = false;
        public boolean bFaultFireSensor = false;

        /**
         * Set by UpdateVariables when a reply for this valve is stored and cleared only by a new
         * Driver; close and refresh commands require it.
         */
        public boolean Install = false;

        // Consecutive gas or fire detections of this valve, counted while the 5-time setting is on
        public int DetectCount = 0;

        /**
         * Multi-line dump logged once after each search; Fault is shown in hex, for example 0x24
         * when gas-detected bit 2 and gas-sensor bit 5 are set.
         */
        public String ToDebugString() {
            StringBuilder sb = new StringBuilder();

            sb.append("==========================\r\n");
            sb.append("STATUS\r\n");
            sb.append("==========================\r\n");

            sb.append("Status       : ").append(GASSTATUS.ToDebugString(this.GasStatus)).append("\r\n");
            sb.append("Fault        : ").append(String.format("0x%02X", Byte.valueOf(this.Fault))).append("\r\n");
            sb.append("\r\n");
            sb.append("bFaultController   : ").append(this.bFaultController).append("\r\n");
            sb.append("bFaultGasDetected  : ").append(this.bFaultGasDetected).append("\r\n");
            sb.append("bFaultFireDetected : ").append(this.bFaultFireDetected).append("\r\n");
            sb.append("bFaultGasSensor    : ").append(this.bFaultGasSensor).append("\r\n");
            sb.append("bFaultFireSensor   : ").append(this.bFaultFireSensor).append("\r\n");

            sb.append("==========================");
            return sb.toString();
        }
    }

    /**
     * Combined state of all found valves, shared by every instance through GetGasStatus and
     * rewritten only by UpdateVariables.
     */
    private static byte GasStatus = GASSTATUS.Operation;

    /**
     * Bus ID of the valve at index 0; index i is addressed as DEVICE_ADDRESS + i, so index 1 uses
     * 0x32.
     */
    private final byte DEVICE_ADDRESS = 0x31;
    private final boolean USE_DUMMY_PACKET = false;

    /**
     * Number of addresses probed; it also sizes Driver.Status, so indexes 0 and 1 are the only
     * storable ones.
     */
    private final byte MAX_DEVICE_COUNT = 2;
    private final int MAX_SEARCH_COUNT = 3;

    /**
     * Counted detections needed before an alert is sent when the 5-time setting is on.
     */
    private final int MAX_Detect_COUNT = 5;

    public GasValve_Controller() {
        // Sized for one device at first; do_ctr calls CommDataGeneration again with the found
        // count once the search ends.
        super.CommDataGeneration(1);
        this.mDriver = new Driver();

        Log.i(TAG, "Create !!!");
    }

    /**
     * Static, so it reports the state last written by UpdateVariables in any instance.
     */
    public static byte GetGasStatus() {
        return GasStatus;
    }

    /**
     * The fault bits of all found valves, ORed; 0 when none is set.
     */
    public int GetGasFault() {
        // For example, valve 0 reporting 0x04 and valve 1 reporting 0x20 give 0x24, or 36.
        int Fault = 0;
        for (int i = 0; i < this.mDriver.Polling.SearchDeviceCount; i++) {
            Fault |= this.mDriver.Status[i].Fault;
        }
        return Fault;
    }

    @Override
    public void DeviceLog(String log) {
        // Debug lines are written only while log_sw is on; the warning and info lines elsewhere
        // bypass this switch.
        if (log_sw == false) return;

        Log.d(TAG, log);
    }

    /**
     * Each call does one step for the current phase; do_ctrEmm can switch the phase to Close or
     * AllClose, and that phase then runs here on the following calls.
     */
    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");

        // Search phase: each call probes both addresses with a one-second pause after each probe,
        // so one pass takes about two seconds plus reply time.
        if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.First) {

            byte CurrentDeviceCount = 0;
            for (byte i = 0; i < MAX_DEVICE_COUNT; i++) {

                STATUS reply = this.Send_GetStatus(i);
                if (reply != null) {
                    // The count becomes one past the highest index that answered; if only index 1
                    // answers, the count is 2 and index 0 is still polled later.
                    CurrentDeviceCount = i;
                    CurrentDeviceCount++;

                    this.UpdateVariables(i, reply, true);

                    Log.i(TAG, "SearchDevice     DeviceNum = " + CurrentDeviceCount + "      OK!!!");
                } else {
                    Log.i(TAG, "SearchDevice     DeviceNum = " + (byte) (i + 1) + "      Fail...");
                }

                this.Sleep(1000);
            }

            // Taking the maximum over passes keeps a valve counted if it answered in any earlier
            // pass, even when it misses a later one.
            if (CurrentDeviceCount > this.mDriver.Polling.SearchDeviceCount) {
                this.mDriver.Polling.SearchDeviceCount = CurrentDeviceCount;
            }

            // After the third pass the phase ends: Normal when any valve was found, otherwise
            // FirstTimeOut, which keeps searching one address per call.
            this.mDriver.Polling.SearchTryCount++;
            if (this.mDriver.Polling.SearchTryCount >= this.MAX_SEARCH_COUNT) {
                if (this.mDriver.Polling.SearchDeviceCount != 0) {
                    this.mDriver.Polling.SearchEnd = true;
                    this.mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                    Log.i(TAG, "First - Search Device END - SearchDeviceCount : " + this.mDriver.Polling.SearchDeviceCount);
                } else {
                    this.mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                }

                // The device is removed from deviceInitChecker after the third pass whether or not
                // any valve was found.
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }
        } else if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            // Slow search: one address per call, cycling 0, 1, 0, 1 until a full cycle ends with
            // at least one valve found.
            STATUS reply = this.Send_GetStatus(this.mDriver.Polling.CurrentAddress);
            if (reply != null) {
                this.UpdateVariables(this.mDriver.Polling.CurrentAddress, reply, true);

                this.mDriver.Polling.SearchDeviceCount = this.mDriver.Polling.CurrentAddress;
                this.mDriver.Polling.SearchDeviceCount++;
            }

            this.mDriver.Polling.CurrentAddress++;
            if (this.mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT) {
                this.mDriver.Polling.CurrentAddress = 0;

                if (this.mDriver.Polling.SearchDeviceCount != 0) {
                    this.mDriver.Polling.SearchEnd = true;
                    this.mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                    Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : " + this.mDriver.Polling.SearchDeviceCount);
                }
            }
        } else if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {
            // First Normal pass after a search: resize the communication data for the found count
            // and dump each valve's state once.
            if (this.mDriver.Polling.SearchEnd == true) {
                this.mDriver.Polling.SearchEnd = false;
                int device_count = this.mDriver.Polling.SearchDeviceCount;
                this.CommDataGeneration((byte) device_count);

                for (byte i = 0; i < device_count; i++) {
                    this.DeviceLog("Gas ID: " + i + " DebugMessage: " + this.mDriver.Status[i].ToDebugString());
                }
            }

            // Round-robin, one valve per call, wrapping at SearchDeviceCount; with two valves the
            // order is 0, 1, 0, 1. Force is false here, so the shared state is recomputed only
            // when a reply changes GasStatus or Fault.
            byte address = this.mDriver.Polling.CurrentAddress;
            STATUS reply = this.Send_GetStatus(address);
            if (reply != null) {
                this.UpdateVariables(address, reply, false);
            }

            this.mDriver.Polling.CurrentAddress++;
            if (this.mDriver.Polling.CurrentAddress >= this.mDriver.Polling.SearchDeviceCount) {
                this.mDriver.Polling.CurrentAddress = 0;
            }
        } else if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.Close) {
            // Retries a failed single close once per call. On the fifth pass the phase is already
            // set back to Normal before that pass's send, so at most five retries go out even if
            // all of them fail.
            this.mDriver.Polling.CloseReTryCount++;
            Log.i(TAG, "Close ReTry Count = " + this.mDriver.Polling.CloseReTryCount);
            if (this.mDriver.Polling.CloseReTryCount >= 5) {
                this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
            }

            Sleep(1000);

            STATUS reply = this.Send_SetClose(this.mDriver.Polling.ControlAddress);
            if (reply != null) {
                Log.i(TAG, "Close ReTry Control Success !!!");

                // On success the phase returns to Normal, the reply is applied with Force so the
                // shared state is recomputed, and ControlAddress goes back to 0.
                this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                this.UpdateVariables(this.mDriver.Polling.ControlAddress, reply, true);

                this.mDriver.Polling.ControlAddress = 0;
            }
        } else if (this.mDriver.Polling.Status == Driver.PollingList.STATUS.AllClose) {
            // Closes every found valve once per call, with a 100 ms gap between valves; the phase
            // stays AllClose until one pass closes all of them or five passes have run.
            this.mDriver.Polling.AllCloseReTryCount++;
            Log.i(TAG, "All Close ReTry Count = " + this.mDriver.Polling.AllCloseReTryCount);
            if (this.mDriver.Polling.AllCloseReTryCount >= 5) {
                this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
            }

            Sleep(1000);


            boolean AllOk = true;
            for (int i = 0; i < this.mDriver.Polling.SearchDeviceCount; i++) {
                // A found index that never answered counts as a failure, so when such a slot
                // exists AllClose keeps going until the fifth pass.
                if (this.mDriver.Status[i].Install) {
                    byte index = (byte) i;

                    STATUS reply = this.Send_SetClose(index);
                    if (reply != null) {

                        this.UpdateVariables(index, reply, true);
                    } else {
                        AllOk = false;
                    }

                    this.Sleep(100);
                } else {
                    AllOk = false;
                }
            }

            if (AllOk == true) {
                Log.i(TAG, "All Close Control Success !!!");
                this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
            }
        } else {
            // Unknown phase: rebuild all driver state, which restarts the search at First.
            this.mDriver = new Driver();
        }
    }

    /**
     * Answers read-only requests from cached state without bus traffic: Refresh returns one
     * valve's state and fault, and GetDeviceCount returns the found count. Requests made during
     * the search phases get FAIL;-110, parse errors get FAIL;-2 and any other command gets
     * FAIL;-1.
     */
    @Override
    public String NoSinkCtrl(String RecvDevPacket) {
        this.DeviceLog("[NoSinkCtrl] Start");

        if ((this.mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        // ;로 분리
        CtrDevFormat devCtrObj = this.GetCtrDevParamParsing(RecvDevPacket, 5);
        if (devCtrObj.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + devCtrObj.ret + ")");
            return "FAIL;-2";
        } else {
            if (devCtrObj.CmdStr != null) {
                if (devCtrObj.CmdStr.equals("Refresh")) {
                    // devID;Refresh;
                    byte refresh_index = devCtrObj.param[0];

                    this.DeviceLog("[Refresh] Index : " + String.format("0x%02X", Byte.valueOf(refresh_index)));

                    // RefreshResult checks the index, so index 2 with two valves found gives
                    // FAIL;-300.
                    return this.RefreshResult(refresh_index);
                } else if (devCtrObj.CmdStr.equals("GetDeviceCount")) {
                    // devID;GetDeviceCount;

                    this.DeviceLog("[GetDeviceCount]");

                    return this.RefreshResult_GetDeviceCount();
                }
            }
        }

        return "FAIL;-1";
    }

    /**
     * Runs commands that talk to the valves and stores the answer in SHMem.retVal as well as
     * returning it. Refresh reads the valve before answering, and SetClose either closes one valve
     * at once or hands 0xFF to the AllClose phase. Unrecognised commands give UNKNOWNCMD.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem SHMem) {
        this.DeviceLog("[do_ctrEmm] Start");
        this.DeviceLog("cmd    : " + SHMem.cmd);
        this.DeviceLog("StrArg : " + SHMem.StrArg);

        if ((this.mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");

            SHMem.retVal = "FAIL;-110";
            return SHMem.retVal;
        }

        // ;로 분리
        CtrDevFormat devCtrObj = this.GetCtrDevParamParsing(SHMem.StrArg, 5);
        if (devCtrObj.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + devCtrObj.ret + ")");

            SHMem.retVal = "FAIL;-2";
            return SHMem.retVal;
        } else {
            if (devCtrObj.CmdStr != null) {
                if (devCtrObj.CmdStr.equals("Refresh")) {
                    // devID;Refresh;

                    byte refresh_index = devCtrObj.param[0];

                    this.DeviceLog("[Refresh] Index : " + String.format("0x%02X", Byte.valueOf(refresh_index)));

                    // A failed read gives FAIL;-111 and leaves the cached state untouched.
                    STATUS reply = this.Send_GetStatus(refresh_index);
                    if (reply != null) {
                        this.UpdateVariables(refresh_index, reply, false);

                        SHMem.retVal = this.RefreshResult(refresh_index);
                    } else {
                        SHMem.retVal = "FAIL;-111";
                    }

                    return SHMem.retVal;
                } else if (devCtrObj.CmdStr.equals("SetClose")) {
                    // devID;SetClose;Index;

                    byte index = devCtrObj.param[0];
                    this.DeviceLog("[SetClose] Index : " + String.format("0x%02X", Byte.valueOf(index)));

                    // 0xFF closes all devices
                    if (index != (byte) 0xFF) {
                        // As a byte, 0xFF is -1, which DeviceIndexRangeCheck rejects as negative,
                        // so the all-valves case has to be filtered out before this check.
                        if (this.DeviceIndexRangeCheck(index) == false) {

                            Log.w(TAG, "[do_ctrEmm -> SetClose] Param : Index - Out Of Range #1 !!! (Index:" + index + ")");

                            SHMem.retVal = "FAIL;-300";
                            return SHMem.retVal;
                        }

                        if (this.mDriver.Status[index].Install == false) {

                            Log.w(TAG, "[do_ctrEmm -> SetClose] Device [" + index + "]  No Install !!!");

                            SHMem.retVal = "FAIL;-110";
                            return SHMem.retVal;
                        }
                    }

                    if (index == (byte) 0xFF) {

                        // The all-valves close is not sent here; SUCCESS only means it is queued
                        // for the next do_ctr passes.
                        this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.AllClose);
                        SHMem.retVal = "SUCCESS";
                    } else {
                        STATUS reply = this.Send_SetClose(index);
                        if (reply != null) {

                            this.UpdateVariables(index, reply, true);
                            SHMem.retVal = "SUCCESS";
                        } else {
                            // A failed single close is handed to the Close phase, which retries it
                            // from do_ctr, while the caller still gets FAIL;-111.
                            this.mDriver.Polling.ControlAddress = index;
                            this.mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Close);

                            SHMem.retVal = "FAIL;-111";
                        }
                    }

                    return SHMem.retVal;
                }
            }
        }

        SHMem.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";
    }

    /**
     * True only for 0 up to SearchDeviceCount - 1; before any valve is found, every index fails.
     */
    private boolean DeviceIndexRangeCheck(byte index) {
        if (index < 0) {
            return false;
        }

        try {
            if (index < this.mDriver.Polling.SearchDeviceCount) {
                return true;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }

        return false;
    }

    /**
     * Formats one valve as SUCCESS;state;fault; with both values in decimal, so an open valve with
     * fault 0x44 gives SUCCESS;1;68;. The fault never shows as negative because ReplyParsing
     * rejects bit 7. An index that was found but never answered gives FAIL;-110.
     */
    private String RefreshResult(byte index) {
        String ret = "FAIL;-100000";

        this.DeviceLog("RefreshResult call : ");

        // 폴링 전 일 경우 에러 리턴
        if ((this.mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)) {
            return "FAIL;-110";
        }

        if ((index < 0) || (index >= this.mDriver.Polling.SearchDeviceCount)) {
            return "FAIL;-300";
        }

        try {
            if (this.mDriver == null) {
                return "FAIL;-110";
            }

            if (this.mDriver.Status == null) {
                return "FAIL;-110";
            }

            if (this.mDriver.Status[index].Install == false) {
                return "FAIL;-110";
            }

            ret = "SUCCESS;" + this.mDriver.Status[index].GasStatus + ";" + this.mDriver.Status[index].Fault + ";";
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
        }

        this.DeviceLog(" RefreshResult_Sample return : " + ret);

        return ret;
    }

    /**
     * Reports SearchDeviceCount as SUCCESS;n;, for example SUCCESS;2; when both addresses
     * answered.
     */
    private String RefreshResult_GetDeviceCount() {
        String ret = "FAIL;-100000";

        this.DeviceLog("RefreshResult_GetDeviceCount call : ");

        // 폴링 전 일 경우 에러 리턴
        if ((this.mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (this.mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)) {
            return "FAIL;-110";
        }

        try {
            if (this.mDriver == null) {
                return "FAIL;-110";
            }

            if (this.mDriver.Polling == null) {
                return "FAIL;-110";
            }

            ret = "SUCCESS;" + this.mDriver.Polling.SearchDeviceCount + ";";
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
            LogUtil.errorLogInfo("", TAG, e);
        }

        this.DeviceLog("RefreshResult_GetDeviceCount return : " + ret);

        return ret;
    }

    // Packet Send And Receive
    private STATUS Send_GetStatus(byte index) {
        // Requests one valve's status with an all-zero five-byte body and parses the five data
        // bytes of the reply; AddDoCount records whether a usable reply came back. With the gas
        // debug setting on, it reads the whole packet so that it can store it whenever gas or fire
        // is reported.
        this.DeviceLog("[Send_GetStatus] Start");

        this.Send_DummyPacket();

        // An index outside 0 to MAX_DEVICE_COUNT - 1 returns null without counting a failure.
        if ((index < 0) || (index >= MAX_DEVICE_COUNT)) {
            Log.w(TAG, "[Send_GetStatus] param [DeviceIdx] Out of Range!!! " + index);
            return null;
        }

        byte[] Body = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};

        byte[] reply = null;
        byte[] reply2 = null;
        byte getID = (byte) (DEVICE_ADDRESS + index);
        byte getCMD = CMDList.Req.GetStatus;
        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasValve_Debug == true) {
            // 가스 디버그 정보 활성화 됨
            //Reply 데이터 해석용 Data 분리
            reply2 = this.SendNRead_Fixed_ReturnAllPacket(getID, getCMD, Body);
            if (reply2 == null) {
                //null 체크
                reply = null;
            } else {
                //ID(1) + CMD(1) + Length(2) + [Data(?)] 중 data 까지만 복사
                int bodylen = reply2.length;
                // Strips the four header bytes and the last byte: a 10-byte packet leaves bytes 4
                // to 8, the five data bytes ReplyParsing needs. A packet of 5 bytes or fewer
                // returns null without counting a failure.
                bodylen = bodylen - 5;

                if (bodylen <= 0) {
                    //데이터 없음
                    return null;
                } else {
                    reply = new byte[bodylen];

                    for (int i = 0; i < bodylen; i++) {
                        reply[i] = reply2[i + 4];
                    }
                }
            }
        } else {
            // 가스 디버그 정보 비활성화 됨
            reply2 = null; //사용하지 않으므로 null
            reply = this.SendNRead_Fixed(getID, getCMD, Body);
        }

        STATUS parsingReply = this.ReplyParsing(reply);

        if (parsingReply == null) {
            this.DeviceLog("[Send_GetStatus] Reply is null");
            this.AddDoCount(false);

            return null;
        } else {
            this.AddDoCount(true);

            if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasValve_Debug == true) {
                // 가스 디버그 정보 활성화 됨

                // 가스 or 화재 확인
                if ((parsingReply.bFaultGasDetected == true) ||
                        (parsingReply.bFaultFireDetected == true)) {

                    if (reply2 == null) {
                        // 가스 디버그 정보 활성화 시 Null이 들어오지 않아야함
                        return parsingReply;
                    }

                    // 가스 or 화재 감지
                    WallpadDevStatus setData = new WallpadDevStatus(ServiceMain.svcContext);
                    // Once the table holds more than 300 rows, DeleteGasDebugData is called with
                    // "10" before the new packet is inserted.
                    int recordCount = setData.RowCountGasDebugData();

                    if (300 < recordCount) {
                        String strCount = Integer.toString(10);
                        setData.DeleteGasDebugData(strCount);
                    }

                    // The stored text is the full packet, header included, not just the parsed
                    // data.
                    setData.InsertGasDebugData(ToByteString(reply2, reply2.length));
                    setData.closeDB();
                }
            }

            return parsingReply;
        }
    }

    /**
     * Sends the fault bits back to the valve in D5 of the body; UpdateVariables calls it after any
     * reply with a non-zero Fault. Bits outside 0, 2, 3, 5 and 6 are refused before sending, so
     * 0x02 returns null while 0x44 is sent.
     */
    private STATUS Send_SetFreeStatus(byte index, byte FreeFaultBit) {
        this.DeviceLog("[Send_SetFreeStatus] Start (FreeFault:" + this.ToByteString(FreeFaultBit) + ")");

        this.Send_DummyPacket();

        if ((index < 0) || (index >= MAX_DEVICE_COUNT)) {
            Log.w(TAG, "[Send_GetStatus] param [DeviceIdx] Out of Range!!! " + index);
            return null;
        }

        // Mask of the bits the fault byte may not use: the five used bits make 0x6D, and its
        // complement as a byte is 0x92, which is bits 7, 4 and 1.
        byte FreeFault_UnusedBitGroup = (byte) (~((1 << 6) | (1 << 5) | (1 << 3) | (1 << 2) | (1 << 0)));

        byte data = (byte) (FreeFaultBit & FreeFault_UnusedBitGroup);
        if (data != 0) {
            Log.w(TAG, "[Send_SetFreeStatus] FreeFault : Unused Bit Set !!! " + this.ToByteString(FreeFaultBit));
            return null;
        }

        byte getID = (byte) (DEVICE_ADDRESS + index);
        byte getCMD = CMDList.Req.SetFreeStatus;
        byte[] Body = new byte[]{0x00, 0x00, 0x00, 0x00, FreeFaultBit};

        STATUS reply = this.ReplyParsing(this.SendNRead_Fixed(getID, getCMD, Body));

        if (reply == null) {
            this.DeviceLog("[Send_GetStatus] Reply is null");
            this.AddDoCount(false);

            return null;
        } else {
            this.AddDoCount(true);

            return reply;
        }
    }

    /**
     * Callers bound the index: do_ctrEmm checks it against SearchDeviceCount before use, the Close
     * phase reuses that checked index, and the AllClose loop runs only over found valves.
     */
    private STATUS Send_SetClose(byte index) {
        this.DeviceLog("[Send_SetClose] Start");

        this.Send_DummyPacket();

        byte getID = (byte) (DEVICE_ADDRESS + index);
        byte getCMD = CMDList.Req.SetClose;
        byte[] Body = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};

        STATUS reply = this.ReplyParsing(this.SendNRead_Fixed(getID, getCMD, Body));

        if (reply == null) {
            this.DeviceLog("[Send_SetClose] Reply is null");
            this.AddDoCount(false);

            return null;
        } else {
            this.AddDoCount(true);

            return reply;
        }
    }

    /**
     * Accepts exactly five data bytes: D1 must be 0x80, D2 a known valve state, D3 and D4 zero and
     * D5 free of unused fault bits, and any other input gives null. For example, 80 01 00 00 04
     * parses as an open valve with gas detected.
     */
    private STATUS ReplyParsing(byte[] reply) {
        if (reply == null) {
            this.DeviceLog("[ReplyParsing] Reply is null");
            return null;
        } else if (reply.length != 5) {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + reply.length);
            return null;
        }

        byte D1_Header = reply[0];
        if (D1_Header != (byte) 0x80) {
            Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:" + String.format("0x%02X", Byte.valueOf(D1_Header)) + ")");
            return null;
        }

        STATUS status = new STATUS();

        status.GasStatus = reply[1];
        if (GASSTATUS.CheckRange(status.GasStatus)) {//값의 범위가 유효한가?
        } else {
            Log.w(TAG, "[ReplyParsing] D2 : GasStatus - Out Of Range !!! (GasStatus:" + String.format("0x%02X", Byte.valueOf(status.GasStatus)) + ")");
            return null;
        }

        byte Reserved1 = reply[2];
        if (Reserved1 != 0) {
            Log.w(TAG, "[ReplyParsing] D3 : Zero Not!!! (data:" + String.format("0x%02X", Byte.valueOf(Reserved1)) + ")");
            return null;
        }

        byte Reserved2 = reply[3];
        if (Reserved2 != 0) {
            Log.w(TAG, "[ReplyParsing] D4 : Zero Not!!! (data:" + String.format("0x%02X", Byte.valueOf(Reserved2)) + ")");
            return null;
        }

        byte Fault = reply[4];
        byte FreeFault_UnusedBitGroup = (byte) (~((1 << 6) | (1 << 5) | (1 << 3) | (1 << 2) | (1 << 0)));
        byte unused_data = (byte) (Fault & FreeFault_UnusedBitGroup);
        if (unused_data != 0) {
            Log.w(TAG, "[ReplyParsing] D5 (Fault) : Unused Bit Set !!! " + String.format("0x%02X", Byte.valueOf(Fault)));
            return null;
        } else {
            // Each used bit also sets its flag, so Fault and the flags always agree in a parsed
            // reply.
            status.Fault = Fault;

            if ((Fault & (1 << 0)) != 0) {
                status.bFaultController = true;
            }

            if ((Fault & (1 << 2)) != 0) {
                status.bFaultGasDetected = true;
            }

            if ((Fault & (1 << 3)) != 0) {
                status.bFaultFireDetected = true;
            }


            if ((Fault & (1 << 5)) != 0) {
                status.bFaultGasSensor = true;
            }

            if ((Fault & (1 << 6)) != 0) {
                status.bFaultFireSensor = true;
            }
        }

        return status;
    }

    /**
     * Merges one parsed reply into a valve's cached state, then raises alerts, echoes reported
     * faults back to the device and recomputes the shared GasStatus. Force makes the recompute
     * happen even when nothing changed, as it does after a search or a close.
     */
    private void UpdateVariables(byte index, STATUS reply, boolean Force) {
        if (this.mDriver == null) return;
        if (this.mDriver.Status == null) return;
        if (reply == null) return;

        // Only found valves are stored, so on the first search pass, while the count is still 0,
        // replies are not stored.
        if (index >= this.mDriver.Polling.SearchDeviceCount) return;

        this.mDriver.Status[index].Install = true;

        // With the setting on, gas reported in five replies in a row takes DetectCount to 5 and
        // sends the alert, while a reply with neither bit set in between resets it to 0. With the
        // setting off, the count is left as it is.
        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasDetect_5time == true) {
            if ((reply.bFaultGasDetected == true) || (reply.bFaultFireDetected == true)) {
                this.mDriver.Status[index].DetectCount++;
            } else {
                this.mDriver.Status[index].DetectCount = 0;
            }
        }
        // Copied before the alert checks so that gas and fire use the same value, and the reset
        // after them cannot affect the second check.
        int DetectCount = this.mDriver.Status[index].DetectCount;
        boolean DetectAlertSent = false;

        boolean Changed = false;

        if (this.mDriver.Status[index].GasStatus != reply.GasStatus) {
            this.DeviceLog("[UpdateVariables] ID:" + index + " GasStatus Change !!! (OLD:" + GASSTATUS.ToDebugString(this.mDriver.Status[index].GasStatus) + ", NOW:" + GASSTATUS.ToDebugString(reply.GasStatus) + ")");

            this.mDriver.Status[index].GasStatus = reply.GasStatus;

            Changed = true;
        }

        // Flags are copied only when the raw fault byte differs; since ReplyParsing derives them
        // from that byte, they stay in step with Fault.
        if (this.mDriver.Status[index].Fault != reply.Fault) {
            this.mDriver.Status[index].Fault = reply.Fault;
            this.mDriver.Status[index].bFaultGasDetected = reply.bFaultGasDetected;
            this.mDriver.Status[index].bFaultFireDetected = reply.bFaultFireDetected;
            this.mDriver.Status[index].bFaultController = reply.bFaultController;

            this.mDriver.Status[index].bFaultGasSensor = reply.bFaultGasSensor;
            this.mDriver.Status[index].bFaultFireSensor = reply.bFaultFireSensor;

            Changed = true;
        }

        // Gas alerts go out as kind 1 and fire alerts below as kind 2. Both are checked for every
        // reply, not only when Fault changed, so with the 5-time setting off a lasting detection
        // sends an alert on every poll of that valve.
        if (reply.bFaultGasDetected == true) {
            try {
                WallpadStatusData wallpadStatusdata = null;
                wallpadStatusdata = new WallpadStatusData(ServiceMain.svcContext);
                int E_Alarm_Status = wallpadStatusdata.GetAlarmStatus();
                int alarm_type = wallpadStatusdata.GetAlarmType();
                wallpadStatusdata.closeDB();
                // Skip the alert while an alarm of type 2 is on (1) or in error (2)
                if (((E_Alarm_Status != 1) && (E_Alarm_Status != 2)) || (((E_Alarm_Status == 1) || (E_Alarm_Status == 2)) && (alarm_type != 2))) {
                    // 가스 5회 감지 설정
                    if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasDetect_5time == false) {
                        Log.i(TAG, "[UpdateVariables] GasDetected - Send_AlertBR");
                        Send_AlertBR(1);
                    } else {
                        // The broadcast fires on the fifth counted reply, and the counter is then
                        // reset, so the next alert needs five more. Each valve has its own counter,
                        // shared by gas and fire. When both bits are set, both alerts are sent
                        // before it is reset.
                        if (DetectCount >= MAX_Detect_COUNT) {
                            Log.i(TAG, "[UpdateVariables] Get_GasDetect_5time - GasDetected - Send_AlertBR");
                            Send_AlertBR(1);
                            DetectAlertSent = true;
                        } else if (DetectCount != 0) {
                            Log.i(TAG, "[UpdateVariables] (DetectCount < 5) --> " + DetectCount);
                        }
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
            } catch (Exception e) {
                Log.e(TAG, "[Exception Error] UpdateVariables - bFaultGasDetected");
                LogUtil.errorLogInfo("", TAG, e);
            }
        }
        if (reply.bFaultFireDetected == true) {
            try {
                WallpadStatusData wallpadStatusdata = null;
                wallpadStatusdata = new WallpadStatusData(ServiceMain.svcContext);
                int E_Alarm_Status = wallpadStatusdata.GetAlarmStatus();
                int alarm_type = wallpadStatusdata.GetAlarmType();
                wallpadStatusdata.closeDB();
                // Skip the alert while an alarm of type 2 is on (1) or in error (2)
                if (((E_Alarm_Status != 1) && (E_Alarm_Status != 2)) || (((E_Alarm_Status == 1) || (E_Alarm_Status == 2)) && (alarm_type != 2))) {
                    // 가스 5회 감지 설정
                    if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasDetect_5time == false) {
                        Log.i(TAG, "[UpdateVariables] FireDetected - Send_AlertBR");
                        Send_AlertBR(2);
                    } else {
                        if (DetectCount >= MAX_Detect_COUNT) {
                            Log.i(TAG, "[UpdateVariables] Get_GasDetect_5time - FireDetected - Send_AlertBR");
                            Send_AlertBR(2);
                            DetectAlertSent = true;
                        } else if (DetectCount != 0) {
                            Log.i(TAG, "[UpdateVariables] (DetectCount < 5) --> " + DetectCount);
                        }
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
            } catch (Exception e) {
                Log.e(TAG, "[Exception Error] UpdateVariables - bFaultFireDetected");
                LogUtil.errorLogInfo("", TAG, e);
            }
        }

        if (DetectAlertSent == true) {
            this.mDriver.Status[index].DetectCount = 0;
        }

        // Every non-zero fault is echoed back through Send_SetFreeStatus, and its reply is not
        // applied here.
        if (reply.Fault != 0) {

            this.Send_SetFreeStatus(index, reply.Fault);
        }

        // The shared state takes the first valve, in index order, that is not closed: valve 0 Open
        // with valve 1 Operation gives Open, and valve 0 Close with valve 1 Operation gives
        // Operation. Close results only when every found valve is Close or when none was found.
        if ((Changed == true) || (Force == true)) {

            byte GasStatus = GASSTATUS.Close;
            for (int i = 0; i < this.mDriver.Polling.SearchDeviceCount; i++) {
                if (this.mDriver.Status[i].GasStatus == GASSTATUS.Operation) {
                    GasStatus = GASSTATUS.Operation;
                    break;
                } else if (this.mDriver.Status[i].GasStatus == GASSTATUS.Open) {
                    GasStatus = GASSTATUS.Open;
                    break;
                }
            }

            GasValve_Controller.GasStatus = GasStatus;
            this.StatusChanged(GasValve_Controller.GasStatus);

            this.DeviceLog("UpdateVariables !!!! *************************************** " + this.ToByteString(this.mDriver.Status[index].GasStatus));
        }
    }

    /**
     * Broadcasts WALLPAD_ALERT through the service context, with KIND 1 for gas or 2 for fire.
     */
    private void Send_AlertBR(int kind) {
        Intent intent = new Intent();
        intent.setAction("WALLPAD_ALERT");
        intent.putExtra("KIND", kind);

        ServiceMain.svcContext.sendBroadcast(intent);
    }

    @Override
    protected void do_boot() {
        return;
    }

    private void Send_DummyPacket() {
    }
}
