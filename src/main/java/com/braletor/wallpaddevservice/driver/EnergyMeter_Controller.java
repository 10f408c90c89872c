/*
 * Drives an energy meter board on a bus at one fixed address: it polls per-room light and outlet
 * readings into a cached DataClasses.EnergyMeter and answers text control commands. do_ctr is the
 * periodic entry point. It first applies any queued all-off or all-light-relay sync, then runs one
 * step of a state machine that reads board info, reads every room once, and then polls two rooms
 * per pass, either round-robin or around a fixed room. do_ctrEmm and NoSinkCtrl parse command
 * strings, send framed requests through the Send_* helpers and reply with SUCCESS or FAIL strings.
 * All mutable state lives in one Driver instance, which can be replaced to restart discovery; a
 * broadcast receiver and per-room wait windows coordinate control writes with polling.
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

import java.util.Calendar;

/**
 * Supplies do_boot, do_ctr, do_ctrEmm and NoSinkCtrl, and relies on inherited helpers such as
 * SendNRead_Variable, AddDoCount, StatusChanged, Sleep and CommDataGeneration.
 */
public class EnergyMeter_Controller extends DeviceManager {
    private static final String TAG = "EnergyMeter";

    /**
     * Bus address passed as the first argument to every SendNRead_Variable call in this class.
     */
    private final byte DEVICE_ADDRESS = 0x31;
    /**
     * Stays null until do_boot runs. CommCheck tests it for null, but the relay sync in do_ctr and
     * the auto-clear in UpdateVariables call it directly, so those paths need do_boot to have run
     * first.
     */
    private DriverInterOpAPI driverInterOpAPI = null;

    /**
     * Upper bound for room indexes. It sizes the per-room wait array and is the limit checked by
     * Send_GetEachRoom, Send_SetEachRoom and Send_SetAllLightRelay; board info is accepted only
     * with 1 to 6 rooms.
     */
    private final byte MAX_ROOM_NUM = 6;

    //=========================================================
    //=================  Driver  Class ================
    //=========================================================

    private class Driver {
        /**
         * When true, UpdateVariables turns the all-light state back on whenever a polled room
         * reports a lit light while getAllLight() is false. Only SetAutoIGALStatusClear sets it,
         * and the driver rebuild in UpdateVariables carries it over.
         */
        private boolean bAutoIGALStatusClear;
        /**
         * Queued all-off request. A kind 1051 broadcast sets it once the search phase is over, a
         * kind 1050 broadcast cancels it, and the next do_ctr pass consumes and clears it.
         */
        private boolean bLightAllOff;

        /*
         * Action Command Delay 상태 및 시간
         */
        boolean ActionAutoIGALStatusClearDelay;         // 실스위치 에러 발생 또는 ALL OFF 명령 전송 후, 에러처리를 진행해도 되는 상태를 '지연' 시킴.
        /**
         * Start time of the 2000 ms window checked by CheckAutoIGALStatusClearDelay.
         */
        private long ActionAutoIGALTick;                  // 지연 시작 시간

        /*
        동작 상태
         */
        private boolean ActionAllRightRelay;            // AllOff/On 동작 상태 표시 - 릴레이 초기화가 완료되고 명령을 전달할수 있게 됨.
        boolean ActionAllRightRelayDelay;            // AllOff/On 명령 전송 후, 명령에 문제가 없었는지 확인 할수 있는 상태로 '지연' 시킴.
        private long ActionAllRightRelayTick;            // 지연 시작 시간
        /**
         * Gate for relay sync: do_ctr sends relay writes, and UpdateVariables compares relay
         * state, only after a broadcast has set this. Within Driver nothing clears it; only
         * building a new Driver resets it.
         */
        private boolean AllRightControllerSink;        // AllOff/On 명령 초기화 완료 여부

        /*
        모드 변수
         */
        private PollingList Polling;                    // 폴링 처리용 변수
        /**
         * Cached board info and per-room readings. info is replaced on each successful board-info
         * read, and eachRoom slots are filled by UpdateVariables.
         */
        private DataClasses.EnergyMeter Em;
        /**
         * One wait window per room, indexed by room index; see SetControlAfterWaiting and
         * CheckControlAfterWaiting.
         */
        private ControlWait[] Wait;    //  설정을 변경한 후 일정시간동안 폴링을 진행하지 않음
        /**
         * Counts consecutive failed exchanges across all rooms and triggers a board reset; one
         * success in any room clears it.
         */
        private CommCheck commCheck;

        /**
         * Every flag starts cleared and polling starts in STATUS.First, so replacing mDriver with
         * a new Driver restarts board discovery and drops all cached rooms, wait windows and comm
         * counters.
         */
        private Driver() {
            //--------------------------------------------

            bAutoIGALStatusClear = false;
            bLightAllOff = false;

            ActionAutoIGALStatusClearDelay = false;
            ActionAutoIGALTick = 0;

            ActionAllRightRelay = false;
            ActionAllRightRelayDelay = false;
            ActionAllRightRelayTick = 0;
            AllRightControllerSink = false;
            //--------------------------------------------

            Polling = new PollingList();
            Em = new DataClasses.EnergyMeter();
            Wait = new ControlWait[MAX_ROOM_NUM];

            // Wait is filled up to MAX_ROOM_NUM rather than the room count, because the count is
            // unknown until board info arrives.
            for (int i = 0; i < MAX_ROOM_NUM; i++) {
                Wait[i] = new ControlWait();
            }

            commCheck = new CommCheck();
        }


        /**
         * 실스위치 IGAL/RS485switch MODE 변경 또는 ALL_OFF 명령 후 인터럽트 처리를 2초간 중지하기 위해 타이머 지연을 시작한다.
         */
        public void SetAutoIGALStatusClearDelay() {
            ActionAutoIGALTick = System.currentTimeMillis();
            ActionAutoIGALStatusClearDelay = true;
        }


        /**
         * 실스위치 IGAL/RS485switch MODE 변경 또는 ALL_OFF 명령 이후 일정 시간 인터럽트 처리를 중지한다.
         *
         * @return 작업 여부
         * false : 정상 작업
         * true : 지연 중
         */
        public boolean CheckAutoIGALStatusClearDelay() {
            if (ActionAutoIGALStatusClearDelay == false) return false;

            // Math.abs keeps the elapsed time positive even if the wall clock moved backwards.
            // Once more than 2000 ms have passed the flag clears, so later calls return false at
            // once.
            if (Math.abs(System.currentTimeMillis() - ActionAutoIGALTick) > 2000) {
                ActionAutoIGALStatusClearDelay = false;
                return false;
            }

            return true;
        }


        /**
         * 세대용 UI 미지원 장비 사용 시 AllOff/On 명령을 해당 기기에서 초기화 하기 위해 처리 함수
         */
        public void SetSinkAllRightRelay() {
            // Reads board info through the controller's mDriver field; a board without
            // AllLightRelay_Use never gets a relay sync queued.
            if (mDriver.Em.info.AllLightRelay_Use == false) return;
            ActionAllRightRelay = true;
        }


        /**
         * 세대용 AllOff/On 명령을 해당 기기에서 초기화 했는지 확인 하기 위해서 사용한다.
         *
         * @return SetSinkAllRightRelay() 처리 상태
         * false : 에러 또는 초기화되어 있지 않음
         * true : 초기화되어 있음.
         */
        public boolean GetActionAllRightRelay() {
            // Reports false whenever the board lacks the relay feature, even if the flag was set
            // earlier.
            if (mDriver.Em.info.AllLightRelay_Use == false) return false;

            return ActionAllRightRelay;
        }


        /**
         * 해당 디바이스 인스턴스 내에 AllOff/On 명령 처리 상태를 가져오기 위해서 사용한다.
         */
        public boolean GetAllRightControllerSink() {
            return AllRightControllerSink;
        }


        /**
         * 해당 디바이스 인스턴스 내에 AllOff/On 명령을 초기화 했는지 설정하기 위해서 사용한다.
         */
        public void SetAllRightControllerSink() {
            // Set by every kind 1050 or 1051 broadcast, including during the search phase.
            AllRightControllerSink = true;
        }


        /**
         * 세대용 AllOff/On 명령을 해당 기기에서 초기화 여부 설정 변수를 false 처리 한다.
         */
        public void ResetActionAllRightRelay() {
            // do_ctr calls this after one sync sweep so the sweep is not repeated until
            // UpdateVariables or a broadcast queues another.
            ActionAllRightRelay = false;
        }


        /**
         * 세대용 AllOff/On 명령 이후 일정시간 처리를 지연 시키기 위한 변경값을 설정한다.
         * <p>
         * 설정 후 2초간 처리 중지
         */
        public void SetActionAllRightRelayDelay() {
            ActionAllRightRelayTick = System.currentTimeMillis();
            ActionAllRightRelayDelay = true;
        }


        /**
         * 세대용 AllOff/On 지연 상태 정보를 가져오거나 상태를 해제 한다.
         *
         * @return 작업 여부
         * false : 정상 작업
         * true : 지연 중
         */
        public boolean CheckActionAllRightRelayDelay() {

            if (ActionAllRightRelayDelay == false) return false;

            // Same 2000 ms rule as the IGAL window: true while inside it, then the flag clears
            // itself on the first call past it.
            if (Math.abs(System.currentTimeMillis() - ActionAllRightRelayTick) > 2000) {
                ActionAllRightRelayDelay = false;
                return false;
            }

            return true;
        }

        /**
         * Opens (start true) or closes a per-room wait window of time milliseconds starting now.
         * Closing keeps the old Time and TickCount. Indexes at or beyond Wait.length are ignored.
         */
        public void SetControlAfterWaiting(boolean start, byte idx, long time) {
            {
                if (Wait == null) return;

                if (idx >= Wait.length) return;
            }

            Wait[idx].Status = start;

            if (start) {
                Wait[idx].Time = time;
                final Calendar cal = Calendar.getInstance();
                Wait[idx].TickCount = cal.getTimeInMillis();
            }
        }

        /**
         * Returns whether the room may be addressed now. No window, an expired window or an index
         * past the array gives true. An open window gives false when sleep is false; when sleep is
         * true it blocks for the remaining time and then gives true. Example: Time 1500 opened 400
         * ms ago gives dif 400, so with sleep true it sleeps 1100 ms.
         */
        public boolean CheckControlAfterWaiting(byte idx, boolean sleep) {
            {
                if (Wait == null) return true;

                if (idx >= Wait.length) return true;
            }

            if (Wait[idx].Status) {
                final Calendar cal = Calendar.getInstance();
                final long curr = cal.getTimeInMillis();


                long dif = Math.abs(curr - Wait[idx].TickCount);
                if (dif > Wait[idx].Time) {
                    // Expired windows are closed here, so later calls skip the clock read.
                    Wait[idx].Status = false;
                } else {
                    if (sleep == false) return false;

                    // Remaining time is Time minus elapsed. The window is left open after
                    // sleeping, and a later call closes it once elapsed exceeds Time.
                    dif = Math.abs(Wait[idx].Time - dif);

                    DeviceLog("CheckControlAfterWaiting Sleep  Time = [" + dif + "]");

                    if (dif > 0) Sleep(dif);
                }
            }

            return true;
        }


        /**
         * @class ControlWait
         * 기기로 설정값을 전송한 후 일정시간을 Polling 처리를 Sleep(deley) 하기 위해 ControlWait Field들을 정의한다.
         */
        private class ControlWait {
            /** 지연 상태 여부
             * 값이 true 일 때 Sleep(delay) 처리 하게끔 함.
             */
            public boolean Status = false;

            /**
             * 지연 상태 동작 시간
             */
            public long Time = 0;

            /**
             * 지연 시작된 시간
             */
            public long TickCount = 0;
        }

        /**
         * Polling state machine. First and FirstTimeOut form the search phase, during which most
         * commands reply FAIL;-110. Normal polls rooms round-robin, and FixRoom favours
         * FixRoomIndex. SetPollingMode switches between Normal and FixRoom.
         */
        private class PollingList {
            private final class STATUS {
                public static final int First = 0;
                public static final int FirstTimeOut = 1;
                public static final int Normal = 2;
                public static final int FixRoom = 3;
            }

            /**
             * Next room for round-robin polling; it is kept when switching between Normal and
             * FixRoom.
             */
            public byte CurrentRoomIndex = 0;
            public byte FixRoomIndex = 0;

            /**
             * Starts at First; do_ctr rebuilds the driver if this holds any value other than the
             * four STATUS constants.
             */
            public int Status = STATUS.First;

            /**
             * Search sub-step: 0 reads board info, 1 reads every room once.
             */
            public int SubStatus = 0;

            /**
             * Counts do_ctr passes spent in First; the timeout trace is in do_ctr.
             */
            public int SearchTryCount = 0;
        }
    }

    /**
     * Reassigned in do_ctr and UpdateVariables to restart discovery, which discards every flag and
     * cached reading the old instance held.
     */
    private Driver mDriver = null;

    /**
     * Handles WALLPAD_NOTIFY broadcasts. The KIND extra defaults to 0, which matches neither
     * branch.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");

            if (action.equals("WALLPAD_NOTIFY")) {
                int kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);

                // Kind 1050 drops any queued all-off and queues a relay sync only once the search
                // phase is over. Either way it marks the controller side as ready.
                if (kind == 1050) {
                    mDriver.bLightAllOff = false;
                    if (mDriver.Polling.Status != Driver.PollingList.STATUS.First && mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut) {
                        mDriver.SetSinkAllRightRelay();
                    }
                    mDriver.SetAllRightControllerSink();
                } else if (kind == 1051) {
                    if (mDriver.Polling.Status != Driver.PollingList.STATUS.First && mDriver.Polling.Status != Driver.PollingList.STATUS.FirstTimeOut) {
                        mDriver.bLightAllOff = true;
                        mDriver.SetAutoIGALStatusClearDelay();
                        mDriver.SetSinkAllRightRelay();
                    }
                    mDriver.SetAllRightControllerSink();
                }
            }
        }
    };


    /**
     * Request codes passed as the command argument of SendNRead_Variable: per-room control,
     * all-room control, board info and per-room status.
     */
    public static class CMDList {
        public static final class Req {
            public static final byte EACH_ROOM_CTRL = 0x01;
            public static final byte ALL_ROOM_CTRL = 0x02;
            public static final byte BOARD_INFO_RD = 0x21;
            public static final byte EACH_ROOM_STATUS = 0x11;
        }
    }


    /**
     * Milliseconds a room's wait window stays open after any control write. Polling skips the room
     * during this time, and other writes sleep it out.
     */
    private final long AFTER_CONTROL_WAITING_TIME = 1500; //  설정을 변경한 후 일정시간동안 폴링을 진행하지 않음

    private final long ALL_RIGHT_RELAY_SINK_TIME_SEC = 2;        // 모든 조명 전등/콘센트 처리 초기화 중 타이머 설정 값(Sec)

    private final int MAX_SEARCH_COUNT = 3;
    /**
     * Rooms polled per do_ctr pass in Normal and FixRoom modes, with 100 ms between reads.
     */
    private final int NORMAL_MODE_POLLING_COUNT = 2;


    // ---------------------------------------------------------------------------------

    public EnergyMeter_Controller() {
        // Driver must exist before the receiver is registered, because onReceive dereferences
        // mDriver.
        mDriver = new Driver();

        // Generated for one room until board info reports the real count; do_ctr then calls
        // CommDataGeneration again with RoomCnt.
        CommDataGeneration(1);

        /////// Broadcast Register
        IntentFilter filter = new IntentFilter();
        filter.addAction("WALLPAD_NOTIFY");
        // Broadcasts can arrive from this point on, even before do_boot has run.
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

        ///////

        DeviceLog("EnergyMeter_Controller  Init()");
    }

    @Override
    public void DeviceLog(String strlog) {
        // Debug tracing is dropped unless the inherited log_sw switch is on; warnings and errors
        // elsewhere go straight to Log.
        if (!log_sw) {
            return;
        }

        Log.d(TAG, strlog);
    }

    protected void do_boot() {
        // MainHandler is handed to the interop object; until this runs, driverInterOpAPI is null.
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);
    }

    /**
     * One polling pass: queued all-off and relay-sync work runs first, then one step of the
     * polling state machine.
     */
    protected void do_ctr() {
        DeviceLog("Polling ");


        // Light ALL OFF 처리
        if (mDriver.bLightAllOff) {
            // All-room write with the same first byte SetAllLightOnOff sends for off. Its result
            // is not checked, and the flag is cleared whatever the reply, so the write happens
            // once per request.
            Send_SetAllRoom((byte) 0x3F, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);

            mDriver.bLightAllOff = false;
            // Opens the 2 s IGAL window so the auto-clear in UpdateVariables does not relight
            // rooms whose next readings still show lights on.
            mDriver.SetAutoIGALStatusClearDelay();

            // Every room then gets a 1500 ms window, so the polling below skips the rooms while
            // they settle.
            for (byte idx = 0; idx < mDriver.Em.info.RoomCnt; idx++) {
                mDriver.SetControlAfterWaiting(true, idx, AFTER_CONTROL_WAITING_TIME);
            }
        }


        /*
         * 모든조명 전등릴레이 ON/OFF 상태를 가져와 EM 기기를 동기화 한다.
         */
        if (mDriver.GetActionAllRightRelay()) {
            // Sync waits until a broadcast has marked the controller side ready. Until then the
            // queued flag stays set and is checked again on later passes.
            if (mDriver.GetAllRightControllerSink() == true) {
                final boolean bAllLight = driverInterOpAPI.getAllLight();

                for (byte idx = 0; idx < mDriver.Em.info.RoomCnt; idx++) {
                    // Only rooms that use the relay and disagree with the controller's all-light
                    // state get a write. Each write first sleeps out that room's window and then
                    // opens a new one.
                    if (mDriver.Em.eachRoom[idx] != null && mDriver.Em.eachRoom[idx].AllLightRelay_Use == true && mDriver.Em.eachRoom[idx].AllLightRelay_OnOff != bAllLight) {
                        mDriver.CheckControlAfterWaiting(idx, true);
                        Send_SetAllLightRelay(idx, bAllLight);
                        mDriver.SetControlAfterWaiting(true, idx, AFTER_CONTROL_WAITING_TIME);
                    }
                }

                // Clear the light all on/off status and wait 2sec for device response
                mDriver.ResetActionAllRightRelay();
                // Clearing the request and opening the 2 s window keeps UpdateVariables from
                // flagging the same mismatch again before rooms report the new relay state.
                mDriver.SetActionAllRightRelayDelay();
            }
        }


        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            /*
             * A. Search Mode (보드 정보 및 각 방 상태 조회)
             */
            if (mDriver.Polling.Status == Driver.PollingList.STATUS.First && mDriver.Polling.SearchTryCount++ > 3) {
                mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
                Log.i(TAG, "--------------------------------------------------");
                Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                Log.i(TAG, "--------------------------------------------------");
                // The device leaves the init checker here on timeout, as it does after a
                // successful room sweep.
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }


            // Sub-step 0 reads board info. Success stores it, sizes the room array, regenerates
            // comm data for the real room count and moves to the room sweep on the next pass;
            // failure returns without polling any room.
            if (mDriver.Polling.SubStatus == 0) {
                DataClasses.EnergyMeter.Info ret = Send_GetBoardInfoRead();
                if (ret != null) {
                    mDriver.Em.info = ret;
                    mDriver.Em.setRoomCnt(mDriver.Em.info.RoomCnt);
                    DeviceLog(mDriver.Em.info.ToDebugString());

                    mDriver.Polling.SubStatus = 1;
                    mDriver.Polling.SearchTryCount = 0;

                    CommDataGeneration(ret.RoomCnt);

                    AddDoCount(0, true);
                    mDriver.commCheck.Checker(true);
                } else {
                    AddDoCount(0, false);
                    mDriver.commCheck.Checker(false);
                    return;
                }
            } else if (mDriver.Polling.SubStatus == 1) {
                // Sub-step 1 reads every room once and offers each reply to UpdateVariables. The
                // phase then ends whether or not every room answered; rooms that failed are left
                // to normal polling.
                for (byte j = 0; j < mDriver.Em.info.RoomCnt; j++) {
                    DataClasses.EnergyMeter.EachRoom eachRoom = Send_GetEachRoom(j);
                    if (eachRoom != null) {
                        UpdateVariables(j, eachRoom, false);
                        mDriver.commCheck.Checker(true);
                    } else {
                        mDriver.commCheck.Checker(false);
                    }
                }

                mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }


        } else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {
            /*
             * B. Polling Mode
             */
            for (int i = 0; i < NORMAL_MODE_POLLING_COUNT; i++) {
                // Rooms inside a wait window are skipped without sleeping, but the index still
                // advances, so a recent write never stalls the poll loop.
                byte idx = mDriver.Polling.CurrentRoomIndex;
                if (mDriver.CheckControlAfterWaiting(idx, false)) {
                    DataClasses.EnergyMeter.EachRoom eachRoom = Send_GetEachRoom(idx);
                    if (eachRoom != null) {
                        UpdateVariables(idx, eachRoom, false);
                        mDriver.commCheck.Checker(true);
                    } else {
                        mDriver.commCheck.Checker(false);
                    }

                    // The pause separates two reads on the bus and is skipped after the last read
                    // of the pass.
                    if ((i + 1) < NORMAL_MODE_POLLING_COUNT) {
                        Sleep(100);
                    }
                }

                // With one room there is nothing to rotate, so the pass ends after one read.
                // Example with 3 rooms and CurrentRoomIndex 2: room 2 is polled, the index wraps
                // to 0, room 0 is polled, and the next pass starts at 1.
                if (mDriver.Em.info.RoomCnt <= 1) {
                    return;
                }

                mDriver.Polling.CurrentRoomIndex++;
                if (mDriver.Polling.CurrentRoomIndex >= mDriver.Em.info.RoomCnt) {
                    mDriver.Polling.CurrentRoomIndex = 0;
                }
            }


        } else if (mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom) {
            /*
             * C. Fix Polling Mode
             */
            byte idx = mDriver.Polling.FixRoomIndex;

            // The first read of each pass always goes to the fixed room; the second goes to the
            // next other room in round-robin order.
            for (int i = 0; i < NORMAL_MODE_POLLING_COUNT; i++) {

                // Advances CurrentRoomIndex until it yields a room other than FixRoomIndex;
                // RoomCnt+1 tries are enough to step past the fixed room once. Example: 3 rooms,
                // fixed room 1, current 1: room 1 is skipped, room 2 is chosen, and current is
                // left at 0.
                if (i != 0) {
                    // Fix 이외의 Room을 검색하도록 함.
                    for (byte jj = 0; jj < mDriver.Em.info.RoomCnt + 1; jj++) {
                        idx = mDriver.Polling.CurrentRoomIndex;
                        mDriver.Polling.CurrentRoomIndex++;
                        if (mDriver.Polling.CurrentRoomIndex >= mDriver.Em.info.RoomCnt) {
                            mDriver.Polling.CurrentRoomIndex = 0;
                        }

                        if (idx != mDriver.Polling.FixRoomIndex) {
                            break;
                        }
                    }
                }

                if (mDriver.CheckControlAfterWaiting(idx, false)) {
                    DataClasses.EnergyMeter.EachRoom ret = Send_GetEachRoom(idx);

                    if (ret != null) {
                        UpdateVariables(idx, ret, false);
                        mDriver.commCheck.Checker(true);
                    } else {
                        mDriver.commCheck.Checker(false);
                    }
                }

                // A single-room board returns after reading the fixed room.
                if (mDriver.Em.info.RoomCnt <= 1) {
                    return;
                }

                if ((i + 1) < NORMAL_MODE_POLLING_COUNT) {
                    Sleep(100);
                }
            }

            return;
        } else {
            // Any other status value rebuilds the driver, which restarts discovery and resets the
            // auto-clear option to off.
            mDriver = new Driver();
        }

    }

    /**
     * Answers read-only queries from cached state with no bus traffic. Refresh returns one room's
     * record; GetDeviceCount and GetVersion return board info. Replies FAIL;-110 during search,
     * FAIL;-2 on a parse error and FAIL;-1 for anything else.
     */
    @Override
    public String NoSinkCtrl(String strPass) {
        DeviceLog("[NoSinkCtrl] Start");


        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        CtrDevFormat cmd = GetCtrDevParamParsing(strPass, 5);

        if (cmd.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + cmd.ret + ")");
            return "FAIL;-2";
        }

        if (cmd.CmdStr != null) {
            if (cmd.CmdStr.equals("Refresh")) {
                // The room index is range-checked inside RefreshResult, which returns FAIL;-300
                // for a bad index.
                byte Idx = cmd.param[0];

                DeviceLog("[Refresh] Index : " + String.format("0x%02X", Idx));
                return RefreshResult(Idx);
            } else if (cmd.CmdStr.equals("GetDeviceCount")) {
                DeviceLog("[GetDeviceCount]");
                return RefreshResult_GetDeviceCount();
            } else if (cmd.CmdStr.equals("GetVersion")) {
                DeviceLog("[GetVersion]");
                return RefreshResult_GetVersion();
            }
        }

        return "FAIL;-1";
    }


    /**
     * Executes one control command from shm.StrArg, stores the reply in shm.retVal and returns it.
     * The do/while(false) block lets each branch break out to that single store; falling through
     * to UNKNOWNCMD means no branch matched, including when the command name is null.
     */
    protected String do_ctrEmm(DeviceCtrSHMem shm) {

        String retStr = null;

        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + shm.cmd);
        DeviceLog("StrArg : " + shm.StrArg);

        CtrDevFormat cmd = GetCtrDevParamParsing(shm.StrArg, 5);

        if (cmd.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + cmd.ret + ")");
            shm.retVal = "FAIL;-2";
            return shm.retVal;
        }

        // During search only the two IGAL commands are accepted, as they read or set only a flag.
        // A null command name passes this gate and ends as UNKNOWNCMD.
        if ((mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
                &&
                cmd.CmdStr != null && !(cmd.CmdStr.equals("SetAutoIGALStatusClear") || cmd.CmdStr.equals("GetAutoIGALStatusClear"))
        ) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");

            shm.retVal = "FAIL;-110";
            return shm.retVal;
        }

        do {

            if (cmd.CmdStr != null) {
                // Unlike Refresh in NoSinkCtrl, this reads the room from the device first and
                // offers the reply to UpdateVariables before formatting the cache. A failed read
                // gives FAIL;-111 and an exception gives FAIL;-100000.
                if (cmd.CmdStr.equals("Refresh")) {
                    try {
                        byte Idx = cmd.param[0];

                        // Parameter Check
                        if (!DeviceIndexRangeCheck(Idx)) {
                            Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + Idx + ")");
                            retStr = "FAIL;-300";
                            break;
                        }

                        DataClasses.EnergyMeter.EachRoom ret = Send_GetEachRoom(Idx);

                        if (ret != null) {
                            UpdateVariables(Idx, ret, false);
                            retStr = RefreshResult(Idx);
                        } else {
                            retStr = "FAIL;-111";
                        }

                        break;
                    } catch (RuntimeException e) {
                        LogUtil.errorLogInfo("", TAG, e);
                        retStr = "FAIL;-100000";
                        break;
                    } catch (Exception e) {
                        Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
                        LogUtil.errorLogInfo("", TAG, e);
                        retStr = "FAIL;-100000";
                        break;
                    }

                }

                // Param 0 is the mode and param 1 the room. Mode 0 selects Normal and ignores the
                // room; mode 1 selects FixRoom and needs a room below RoomCnt; any other mode
                // gives FAIL;-300. Example: mode 1 with room 2 on a four-room board fixes room 2.
                if (cmd.CmdStr.equals("SetPollingMode")) {
                    byte mode = cmd.param[0];
                    byte roomIdx = cmd.param[1];

                    // parameter check (0 : 자동 Polling 모드, 1 : 특정 RoomIndex Polling 모드)
                    if (mode != 0x00) {
                        if (mode != 0x01) {
                            Log.w(TAG, "[do_ctrEmm -> SetPollingMode][ChangePollingMode] Out Of Range (" + mode + ")");
                            retStr = "FAIL;-300";
                            break;
                        }
                        if (roomIdx < 0 || roomIdx >= mDriver.Em.info.RoomCnt) {
                            Log.w(TAG, "[do_ctrEmm -> SetPollingMode][RoomIndex] Out Of Range (" + roomIdx + ")");
                            retStr = "FAIL;-300";
                            break;
                        }
                    }

                    if (mode == 0x00) {
                        mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                    } else if (mode == 0x01) {  //특정 RoomIndex Polling 모드이면
                        mDriver.Polling.Status = Driver.PollingList.STATUS.FixRoom;
                        mDriver.Polling.FixRoomIndex = roomIdx;
                    }

                    retStr = "SUCCESS";
                    break;

                }

                // Param 0 is the room, param 1 the light (-1 for all) and param 2 nonzero for on.
                // The room must already be cached, otherwise the reply is FAIL;-110.
                if (cmd.CmdStr.equals("SetLightOnOff")) {
                    byte Idx = cmd.param[0];                        // room index
                    byte LightIdx = cmd.param[1];                        // 릴레이 번호
                    boolean Oper = (cmd.param[2] != 0) ? true : false;    // ON/OFF

                    // Room Index check
                    if (!(Idx >= 0x00 && Idx < mDriver.Em.info.RoomCnt)) {
                        Log.w(TAG, "[do_ctrEmm -> SetLightOnOff][RoomIndex] Out Of Range (" + Idx + ")");
                        retStr = "FAIL;-300";
                        break;
                    }

                    if (mDriver.Em.eachRoom[Idx] == null) {
                        retStr = "FAIL;-110";
                        break;
                    }

                    if (LightIdx != -1) {   //  -1이면 모든 전등
                        if (!(LightIdx >= 0x00 && LightIdx < mDriver.Em.eachRoom[Idx].LightCnt)) {
                            Log.w(TAG, "[do_ctrEmm -> SetLightOnOff][LightIndex] Out Of Range (" + LightIdx + ")");
                            retStr = "FAIL;-300";
                            break;
                        }
                    }


                    // Blocks until any open wait window on this room has passed, so this write
                    // does not fall inside the previous write's settle time.
                    mDriver.CheckControlAfterWaiting(Idx, true);


                    // Light n maps to bit n (0x01, 0x02, 0x04, 0x08), and -1 maps to all four,
                    // 0x0F. Example: light 2 on gives LightCtrl 0x84 and ValidControl 0x04; light
                    // 2 off gives 0x04 and 0x00.
                    byte LightCtrl = 0x0;
                    if (LightIdx == -1) {
                        LightCtrl = 0x0F;
                    } else if (LightIdx == 0) LightCtrl = 0x01;
                    else if (LightIdx == 1) LightCtrl = 0x02;
                    else if (LightIdx == 2) LightCtrl = 0x04;
                    else if (LightIdx == 3) LightCtrl = 0x08;


                    // ON 일 때 D1 BIT7, D6 BIT2 설정
                    byte ValidControl = 0x0;
                    if (Oper) {
                        LightCtrl = (byte) (0x80 | LightCtrl);
                        ValidControl = 0x04;
                    }


                    // A light write carries values only in data1 and data6.
                    DataClasses.EnergyMeter.EachRoom Rep = Send_SetEachRoom(Idx, LightCtrl, (byte) 0x0, (byte) 0x00, (byte) 0x0, (byte) 0x00, ValidControl);

                    if (Rep != null) {
                        // On a confirmed write the cache is updated from the request, not from the
                        // reply. The room's window is then opened and StatusChanged fires for this
                        // room.
                        if (Rep.CommStatus == true) {
                            if (LightIdx == -1) {
                                for (int ii = 0; ii < mDriver.Em.eachRoom[Idx].LightOnOff.length; ii++) {
                                    mDriver.Em.eachRoom[Idx].LightOnOff[ii] = Oper;
                                }
                            } else {
                                mDriver.Em.eachRoom[Idx].LightOnOff[LightIdx] = Oper;
                            }

                            mDriver.SetControlAfterWaiting(true, Idx, AFTER_CONTROL_WAITING_TIME);

                            StatusChanged(Idx);

                            retStr = "SUCCESS";
                        } else retStr = "FAIL;-111";
                    } else retStr = "FAIL;-111";

                    break;
                }

                // Param 1 selects outlet 0, outlet 1 or -1 for both; only these two outlets are
                // addressable here, even when ConCnt is 3.
                if (cmd.CmdStr.equals("SetConcentOnOff")) {
                    byte Idx = cmd.param[0];                            //룸 번호
                    byte ConNumber = cmd.param[1];                        // 콘센트 번호
                    boolean Oper = (cmd.param[2] != 0) ? true : false;    // ON/OFF

                    // Parameter Check
                    if (Idx >= 0x00 && Idx < mDriver.Em.info.RoomCnt) {
                        if (mDriver.Em.eachRoom[Idx] == null) {
                            retStr = "FAIL;-110";
                            break;
                        }

                        if (!(ConNumber == -1) && !(ConNumber >= 0x00 && ConNumber < 0x02)) {
                            retStr = "FAIL;-300";
                            break;
                        }

                        mDriver.CheckControlAfterWaiting(Idx, true);

                        // Outlet masks: 0 gives 0x01, 1 gives 0x02 and -1 gives 0x03. On sets bit
                        // 7 in the control byte and adds 0x08 and/or 0x10 in data6; off sends the
                        // bare mask and data6 0. Example: outlet 1 on gives Control 0x82 and VV
                        // 0x12.
                        byte C1 = 0x0;
                        if (ConNumber == -1) {
                            C1 = 0x03;
                        } else {
                            if (ConNumber == 0) C1 = 0x01;
                            else if (ConNumber == 1) C1 = 0x02;
                        }

                        byte Control = 0x0;
                        byte VV = 0x0;

                        if (Oper) {
                            Control = (byte) (0x80 | C1);

                            if (ConNumber == -1) {
                                VV = (byte) (0x18 | C1);
                            } else {
                                if (ConNumber == 0) VV = (byte) (0x08 | C1);
                                else if (ConNumber == 1) VV = (byte) (0x10 | C1);
                            }
                        } else {
                            Control = C1;
                        }

                        DataClasses.EnergyMeter.EachRoom Rep = Send_SetEachRoom(Idx, (byte) 0x0, Control, (byte) 0x0, (byte) 0x0, (byte) 0x0, VV);

                        if (Rep != null) {
                            if (Rep.CommStatus == true) {

                                if (ConNumber == -1) {
                                    for (int ii = 0; ii < mDriver.Em.eachRoom[Idx].ConOnOff.length; ii++) {
                                        mDriver.Em.eachRoom[Idx].ConOnOff[ii] = Oper;
                                    }
                                } else {
                                    mDriver.Em.eachRoom[Idx].ConOnOff[ConNumber] = Oper;
                                }

                                mDriver.SetControlAfterWaiting(true, Idx, AFTER_CONTROL_WAITING_TIME);

                                StatusChanged(Idx);

                                retStr = "SUCCESS";
                            } else retStr = "FAIL;-111";
                        } else retStr = "FAIL;-111";
                    } else retStr = "FAIL;-300";


                    break;
                }

                // Sends only the outlet mask (0x01, 0x02 or 0x03) in data4 after the same room and
                // outlet checks. The cache is not touched and no StatusChanged fires, so any
                // resulting change reaches listeners through later polls.
                if (cmd.CmdStr.equals("SetConcentCutoffVal"))    // 자동 콘센트(사용자가 설정한 수치에 도달하면 스위치 멈춤
                {
                /*
                    Idx             : room index
                    ConNumber       : 0 is index 0, 1 is index 1, -1 is all
                 */
                    byte Idx = cmd.param[0];                        //Room Index
                    byte ConNumber = cmd.param[1];                        // 콘센트 번호


                    // Parameter Check
                    if (Idx >= 0x00 && Idx < mDriver.Em.info.RoomCnt) {
                        if (!(ConNumber == -1) && !(ConNumber >= 0x00 && ConNumber < 0x02)) {
                            retStr = "FAIL;-300";
                            break;
                        }


                        mDriver.CheckControlAfterWaiting(Idx, true);

                        byte C1 = 0x0;
                        if (ConNumber == -1) {
                            C1 = 0x03;
                        } else {
                            if (ConNumber == 0) C1 = 0x01;
                            else if (ConNumber == 1) C1 = 0x02;
                        }

                        byte VV = C1;
                        byte VO = 0x0;

                        DataClasses.EnergyMeter.EachRoom ret = Send_SetEachRoom(Idx, (byte) 0x0, (byte) 0x0, VO, VV, (byte) 0x0, (byte) 0x0);

                        if (ret == null) {
                            retStr = "FAIL;-111";
                            break;
                        }

                        if (ret.CommStatus != true) {
                            retStr = "FAIL;-111";
                            break;
                        }

                        mDriver.SetControlAfterWaiting(true, Idx, AFTER_CONTROL_WAITING_TIME);
                        retStr = "SUCCESS";
                    } else retStr = "FAIL;-300";


                    break;
                }

                if (cmd.CmdStr.equals("SetConcentCutoffMode"))    // 자동 콘센트(사용자가 설정한 수치에 도달하면 스위치 멈춤
                {
                /*
                    Idx              : room index
                    ConMode          : 0 is 1-way , 1 is 2-way
                 */
                    byte Idx = cmd.param[0];                        //Room Index
                    // Nonzero param 1 means 2-way (data3 0x83) and zero means 1-way (data3 0x03).
                    // On success ConMode is cached and StatusChanged fires.
                    boolean ConMode = (cmd.param[1] != 0) ? true : false;

                    // Parameter Check
                    if (Idx < 0x00 || Idx >= mDriver.Em.info.RoomCnt) {
                        retStr = "FAIL;-300";
                        break;
                    }

                    if (mDriver.Em.eachRoom[Idx] == null) {
                        retStr = "FAIL;-110";
                        break;
                    }

                    mDriver.CheckControlAfterWaiting(Idx, true);


                    byte VV = 0x0;
                    byte VO = 0x0;


                    if (ConMode) {
                        VV = (byte) 0x83;
                    } else {
                        VV = (byte) 0x03;
                    }


                    DataClasses.EnergyMeter.EachRoom ret = Send_SetEachRoom(Idx, (byte) 0x0, (byte) 0x0, VV, VO, (byte) 0x0, (byte) 0x0);

                    if (ret == null) {
                        retStr = "FAIL;-111";
                        break;
                    }

                    if (ret.CommStatus != true) {
                        retStr = "FAIL;-111";
                        break;
                    }

                    mDriver.Em.eachRoom[Idx].ConMode = ConMode;

                    mDriver.SetControlAfterWaiting(true, Idx, AFTER_CONTROL_WAITING_TIME);

                    StatusChanged(Idx);

                    retStr = "SUCCESS";
                    break;
                }


                // One all-room write with first byte 0xBF for on or 0x3F for off; 0xBF is 0x3F
                // with bit 7 added, the same on bit the per-room commands use. Every room's window
                // is slept out first, one room after another.
                if (cmd.CmdStr.equals("SetAllLightOnOff"))    // 모든 기기 모든 전등 ON/OFF 컨트롤
                {

                /*
                    Oper                :0 is off , 1 is on
                 */

                    Log.i("EnergyMeter", "SetAllLightOnOff !!! START" + cmd.param[0]);
                    boolean Oper = (cmd.param[0] != 0) ? true : false;    // ON/OFF


                    byte C1 = 0x0;
                    byte VV = 0x0;
                    byte VO = 0x0;


                    if (Oper) {
                        C1 = (byte) 0xBF;
                    } else {
                        C1 = (byte) 0x3F;
                    }

                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        mDriver.CheckControlAfterWaiting((byte) ii, true);
                    }

                    boolean ret = Send_SetAllRoom(C1, VO, VV, VO, VO);


                    if (ret == false) {
                        retStr = "FAIL;-111";
                        break;
                    }

                    // After a confirmed reply, the cached lights of every cached room take the
                    // requested state; rooms not yet cached are skipped by the null test in the
                    // loop condition.
                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        for (int jj = 0; mDriver.Em.eachRoom[ii] != null && jj < mDriver.Em.eachRoom[ii].LightCnt; jj++) {
                            mDriver.Em.eachRoom[ii].LightOnOff[jj] = Oper;
                        }
                    }

                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        mDriver.SetControlAfterWaiting(true, (byte) ii, AFTER_CONTROL_WAITING_TIME);
                    }

                    // The no-argument StatusChanged is used because the write covers every room.
                    StatusChanged();

                    Log.i("EnergyMeter", "SetAllLightOnOff !!! END");
                    retStr = "SUCCESS";
                    break;
                }

                // Same pattern as SetAllLightOnOff, with the on/off byte in data2; outlets 0 and 1
                // of each cached room take the requested state.
                if (cmd.CmdStr.equals("SetAllConcentOnOff"))    // 모든 기기 모든 콘센트 ON/OFF 컨트롤
                {

                /*
                    Oper                :0 is off , 1 is on
                 */

                    boolean Oper = (cmd.param[0] != 0) ? true : false;    // ON/OFF


                    byte VO = 0x0;


                    if (Oper) {
                        VO = (byte) 0xBF;
                    } else {
                        VO = (byte) 0x3F;
                    }


                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        mDriver.CheckControlAfterWaiting((byte) ii, true);
                    }


                    boolean ret = Send_SetAllRoom((byte) 0x0, VO, (byte) 0x0, (byte) 0x0, (byte) 0x0);

                    if (ret == false) {
                        retStr = "FAIL;-111";
                        break;
                    }

                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        for (int jj = 0; mDriver.Em.eachRoom[ii] != null && jj < 2; jj++) {
                            mDriver.Em.eachRoom[ii].ConOnOff[jj] = Oper;
                        }
                    }

                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        mDriver.SetControlAfterWaiting(true, (byte) ii, AFTER_CONTROL_WAITING_TIME);
                    }

                    StatusChanged();
                    retStr = "SUCCESS";
                    break;
                }

                // All-room write with 0x3 in data5. No cached reading is changed, so new values
                // appear only when rooms are polled again after their windows expire.
                if (cmd.CmdStr.equals("SetAccPwReset"))    // 모든 기기 전력량 리셋(에너지)
                {
                    byte VV = 0x3;
                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        mDriver.CheckControlAfterWaiting((byte) ii, true);
                    }

                    boolean ret = Send_SetAllRoom((byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) VV);

                    if (ret == false) {
                        retStr = "FAIL;-111";
                        break;
                    }

                    for (int ii = 0; ii < mDriver.Em.info.RoomCnt; ii++) {
                        mDriver.SetControlAfterWaiting(true, (byte) ii, AFTER_CONTROL_WAITING_TIME);
                    }

                    retStr = "SUCCESS";
                    break;
                }


                /*
                 * 자동 IGAL 상태 복구 설정
                 * Param1. 0 이 아니면 활성화, 0 이면 비활성화
                 */
                if (cmd.CmdStr.equals("SetAutoIGALStatusClear")) {
                    // Only the flag changes, and it takes effect on the next UpdateVariables call.
                    // It survives the driver rebuild in UpdateVariables but not the rebuild in
                    // do_ctr.
                    boolean ClearMode = (cmd.param[0] != 0) ? true : false;

                    {
                        mDriver.bAutoIGALStatusClear = ClearMode;

                        Log.i(TAG, "SetAutoIGALStatusClear SET (" + ClearMode + ")");
                    }


                    retStr = "SUCCESS";
                    break;
                }


                if (cmd.CmdStr.equals("GetAutoIGALStatusClear")) {
                    // Replies SUCCESS;1 or SUCCESS;0.
                    retStr = "SUCCESS;" + ((mDriver.bAutoIGALStatusClear == true) ? 1 : 0);

                    break;
                }
            }

            // Reached only when no branch broke out first.
            retStr = "UNKNOWNCMD";
        } while (false);

        shm.retVal = retStr;
        return shm.retVal;
    }


    /**
     * Room count from the cached board info; unlike the getters below, it is not gated on the
     * search phase.
     */
    public byte GetDeviceCnt() {
        return mDriver.Em.info.RoomCnt;
    }

    /**
     * These getters return 0 or false during search. A bad index or a room not yet cached throws
     * inside the try and is logged, and the same default is returned.
     */
    public byte GetConcentCnt(int index) {
        byte ConCnt = 0;

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return ConCnt;
        }

        try {
            ConCnt = mDriver.Em.eachRoom[index].ConCnt;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetConcentCnt] Exception Error !!!");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return ConCnt;
    }

    public boolean GetConcentOnOff(int index, int index2) {
        boolean Con = false;

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return Con;
        }

        try {
            Con = mDriver.Em.eachRoom[index].ConOnOff[index2];
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetConcentOnOff] Exception Error !!!");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return Con;
    }

    public byte GetLightCnt(int index) {
        byte LightCnt = 0;

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return LightCnt;
        }

        try {
            LightCnt = mDriver.Em.eachRoom[index].LightCnt;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetLightCnt] Exception Error !!!");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return LightCnt;
    }

    public boolean GetLightOnOff(int index, int index2) {
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return false;
        }

        boolean Con = false;

        try {
            Con = mDriver.Em.eachRoom[index].LightOnOff[index2];
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetLightOnOff] Exception Error !!!");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return Con;
    }


    /**
     * 함수 설명 : 파라미터로 들어온 deviceindex의 범위 체크
     *
     * @param idx device index
     * @return true - 범위 내 / false - 범위 외
     */
    private boolean DeviceIndexRangeCheck(final byte idx) {
        // Negative bytes are rejected before the count comparison.
        if (idx < 0) return false; // out of Range

        try {
            if (idx < mDriver.Em.info.RoomCnt) return true;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }


    /**
     * Formats one cached room as semicolon-separated fields with a trailing semicolon: SUCCESS,
     * index, Install, CommStatus, UnitError, LightCnt, one on/off per light, four light fields,
     * ConCnt, ConMode, the outlet blocks, then the two relay fields. Example: 2 lights and no
     * outlets give 16 fields; 2 outlets add 8 plus 6 more, for 30.
     */
    private String RefreshResult(byte idx) {
        String retStr = "FAIL;-100000";
        DeviceLog("GetRefreshResult call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return "FAIL;-110";
        }

        // Range and null checks each return their own FAIL code; FAIL;-100000 is returned only if
        // formatting throws.
        if (idx < 0 || idx >= mDriver.Em.info.RoomCnt) {
            return "FAIL;-300";
        }

        try {
            if (mDriver.Em == null) {
                return "FAIL;-110";
            }

            if (mDriver.Em.eachRoom == null) {
                return "FAIL;-110";
            }

            if (mDriver.Em.eachRoom.length <= idx) {
                return "FAIL;-110";
            }

            if (mDriver.Em.eachRoom[idx] == null) {
                return "FAIL;-110";
            }

            DataClasses.EnergyMeter.EachRoom eachRoom = mDriver.Em.eachRoom[idx];

            // 예외 발생 시 결과가 중간까지 만들어지지 않도록 별도 변수에 작성
            String result = "SUCCESS;" + idx + ";";
            result += eachRoom.Install + ";";
            result += eachRoom.CommStatus + ";";
            result += eachRoom.UnitError + ";";

            result += eachRoom.LightCnt + ";";
            if (eachRoom.LightCnt != 0) {
                for (int ii = 0; ii < eachRoom.LightCnt; ii++) {
                    result += eachRoom.LightOnOff[ii] + ";";
                }
            }

            result += eachRoom.LightNowPw + ";";
            result += eachRoom.LightAccPw + ";";
            result += eachRoom.LightAccOverflow + ";";
            result += eachRoom.LightOverLoad + ";";


            result += eachRoom.ConCnt + ";";                        //		결과 콘센트 갯수
            result += eachRoom.ConMode + ";";                        //		결과 콘센트 동작 모드 - false(0)==1-WAY, true(1)==2-WAY
            if (eachRoom.ConCnt != 0) {
                // The per-outlet control block always covers exactly two outlets, while power
                // fields follow for every counted outlet, so a 3-outlet room adds 8 + 9 fields.
                if (eachRoom.ConCnt == 2 || eachRoom.ConCnt == 3) {
                    for (int ii = 0; ii < 2; ii++) {
                        result += eachRoom.ConOnOff[ii] + ";";            //		결과 콘센트 ON/OFF 상태
                        result += eachRoom.ConCutOffVal[ii] + ";";        //		결과 콘센트 컷 오프 값(사용자가 설정한 수치)
                        result += eachRoom.ConCutOffStatus[ii] + ";";    //		결과 콘센트 컷 오프 상태
                        result += eachRoom.ConOverLoad[ii] + ";";        //		결과 콘센트 과부하 상태
                    }
                }


                for (int ii = 0; ii < eachRoom.ConCnt; ii++) {
                    result += eachRoom.ConNowPw[ii] + ";";                //		결과 콘센트 순시 전력
                    result += eachRoom.ConAccPw[ii] + ";";                //		결과 콘센트 누적 전력량
                    result += eachRoom.ConAccOverflow[ii] + ";";        //		결과 콘센트 누적 전력량 오버 플로우 상태
                }
            }

            result += eachRoom.AllLightRelay_Use + ";";            //		모든 조명 기능 사용 여부
            result += eachRoom.AllLightRelay_OnOff + ";";            //		모든 조명 기능 ON/OFF 상태

            retStr = result;

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] GetRefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog(" GetSuccessResult return : " + retStr);

        return retStr;
    }

    /**
     * Replies SUCCESS;<RoomCnt>; from cached info.
     */
    private String RefreshResult_GetDeviceCount() {
        String retStr = "FAIL;-100000";
        DeviceLog("RefreshResult_GetDeviceCount call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return "FAIL;-110";
        }

        try {
            if (mDriver == null) {
                return "FAIL;-110";
            }

            if (mDriver.Polling == null) {
                return "FAIL;-110";
            }

            DataClasses.EnergyMeter.Info info = mDriver.Em.info;

            retStr = "SUCCESS;" + info.RoomCnt + ";";

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("RefreshResult_GetDeviceCount return : " + retStr);

        return retStr;
    }

    /**
     * Replies with ten fields: SUCCESS, RoomCnt, Vender, firmware year, month, day and number, the
     * two protocol version bytes and AccPw_Unit, all from the last board-info read.
     */
    public String RefreshResult_GetVersion() {
        String retStr = "FAIL;-100000";
        DeviceLog(" GetVer call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return "FAIL;-110";
        }

        try {
            if (mDriver.Em == null) {
                return "FAIL;-110";
            }

            if (mDriver.Em.info == null) {
                return "FAIL;-110";
            }

            DataClasses.EnergyMeter.Info info = mDriver.Em.info;
            retStr = "SUCCESS;" + info.RoomCnt + ";";
            retStr += info.Vender + ";";

            retStr += info.FwVer_Year + ";";
            retStr += info.FwVer_Month + ";";
            retStr += info.FwVer_Day + ";";
            retStr += info.FwVer_Number + ";";

            retStr += info.ProtocolVer_Main + ";";
            retStr += info.ProtocolVer_Sub + ";";

            retStr += info.AccPw_Unit + ";";
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] GetVersion");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog(" GetVer return : " + retStr);

        return retStr;
    }


    /**
     * 통신 에러 유/무 체크
     * 20회 이상 응답이 없는 경우 장치를 리셋함 (최대 3회)
     */
    private class CommCheck {
        /**
         * Consecutive failures since the last success or reset.
         */
        int CommCounter;
        int ResetCount;

        public CommCheck() {
            Reset();
        }

        public void Reset() {
            CommCounter = 0;
            ResetCount = 0;
        }

        /**
         * Any success clears both counters. Failures count up to 20, and the 21st consecutive
         * failure calls IGW200D_EnergyReset and restarts the count. Resets therefore come every 21
         * failures until ResetCount reaches 3, after which failures are no longer counted.
         */
        public void Checker(final boolean isSucess) {
            if (isSucess) Reset();
            else {
                // reset count가 3을 넘었으면 더 이상 리셋을 시도하지 않는다.
                if (ResetCount < 3) {
                    if (CommCounter >= 20) {
                        CommCounter = 0;

                        ResetCount++;

                        // Reset

                        if (driverInterOpAPI != null) {
                            // Skipped before do_boot, but the attempt still counts toward
                            // ResetCount.
                            int ret = driverInterOpAPI.IGW200D_EnergyReset();
                            Log.i(TAG, "IGW200D_EnergyReset ret = " + ret);
                        }

                        Log.i(TAG, " ");
                        Log.i(TAG, "===========================================");
                        Log.i(TAG, "=============      RESET      =============");
                        Log.i(TAG, "===========================================");
                        Log.i(TAG, "ResetCount : " + ResetCount);
                        Log.i(TAG, " ");
                    } else CommCounter++;
                }
            }
        }
    }


    /**
     * Requests board info and validates a 14-byte reply field by field. Any mismatch returns null,
     * so the search phase tries again on the next pass.
     */
    private DataClasses.EnergyMeter.Info Send_GetBoardInfoRead() {
        DeviceLog("[Send_GetBoardInfoRead] Start");

        byte Data1 = CMDList.Req.BOARD_INFO_RD;

        byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, Data1, null);

        if (Reply == null) {
            DeviceLog("[Send_GetBoardInfoRead] Reply is null");
            return null;
        }


        if (Reply.length != 14) {
            Log.w(TAG, "[Send_GetBoardInfoRead] Reply.length  fail ... " + Reply.length);
            return null;
        }

        boolean AccPw_Unit;

        // Room Cnt / AccPw_Unit
        if ((byte) (Reply[0] & 0x80) == (byte) 0x80) {
            Reply[0] = (byte) (Reply[0] & 0x7F);
            AccPw_Unit = true;
        } else AccPw_Unit = false;


        // RoomCnt
        if (!(Reply[0] >= 1 && Reply[0] <= 6)) {
            Log.w(TAG, "[Send_GetBoardInfoRead] D1:RoomCnt  Out of Range !!! " + String.format("0x%02X", Reply[0]));
            return null;
        }

        // Each LightCnt, AllLightRelay
        byte[] LightCnt = new byte[6];
        boolean AllLightRelay_Use = false;
        {
            int index = 0;
            // Bytes 1 to 3 each hold two 3-bit light counts (bits 0-2 and bits 4-6); bit 3 or bit
            // 7 in any of them marks AllLightRelay_Use. The mask after the shift drops
            // sign-extended bits. Example: 0x8A gives counts 2 and 0 and sets the relay flag.
            for (int i = 1; i < 4; i++) {
                LightCnt[index++] = (byte) (Reply[i] & 0x7);
                LightCnt[index++] = (byte) ((Reply[i] >> 4) & 0x7);
                if (((byte) (Reply[i] & 0x08) == 0x08) || (byte) (Reply[i] & 0x80) == (byte) 0x80) {
                    AllLightRelay_Use = true;
                }
            }

            // Any count above 4 rejects the whole reply.
            for (index = 0; index < 6; index++) {
                if (LightCnt[index] > 4) {
                    Log.w(TAG, "[Send_GetBoardInfoRead] D2~D4:LightCnt  Out of Range !!! (LightIdx:" + index + ", " + LightCnt[index] + ")");
                    return null;
                }
            }
        }


        // Each ConCnt
        byte[] ConCnt = new byte[6];
        boolean[] IsTwoWay = new boolean[6];
        {
            int index = 0;
            for (int i = 4; i < 7; i++) {
                ConCnt[index] = (byte) (Reply[i] & 0x3);
                if ((Reply[i] & 0x08) != 0) {
                    IsTwoWay[index] = true;
                    index++;
                }

                ConCnt[index] = (byte) ((Reply[i] >> 4) & 0x3);
                if ((Reply[i] & 0x80) != 0) {
                    IsTwoWay[index] = true;
                    index++;
                }
            }
        }

        // Vender
        if (Reply[7] < 1) {
            Log.w(TAG, "[Send_GetBoardInfoRead] Reply[1]  Out of Range !!! " + String.format("0x%02X", Reply[7]));
            return null;
        }

        // FW Ver Month
        if (!(Reply[9] >= 1 && Reply[9] <= 12)) {
            Log.w(TAG, "[Send_GetBoardInfoRead] Reply[3]  Out of Range !!! " + String.format("0x%02X", Reply[9]));
            return null;
        }

        // FW Ver Day
        if (Reply[10] < 1 || Reply[10] > 31) {
            Log.w(TAG, "[Send_GetBoardInfoRead] Reply[4]  Out of Range !!! " + String.format("0x%02X", Reply[10]));
            return null;
        }


        // At this point vendor was at least 1 as a signed byte (so 0x80 and above fail), month was
        // 1 to 12 and day was 1 to 31; bytes 7 to 13 are copied as they are.
        DataClasses.EnergyMeter.Info ret = new DataClasses.EnergyMeter.Info();

        ret.RoomCnt = Reply[0];
        ret.Vender = Reply[7];

        ret.FwVer_Year = Reply[8];
        ret.FwVer_Month = Reply[9];
        ret.FwVer_Day = Reply[10];
        ret.FwVer_Number = Reply[11];


        ret.ProtocolVer_Main = Reply[12];
        ret.ProtocolVer_Sub = Reply[13];


        ret.AllLightRelay_Use = AllLightRelay_Use;
        ret.AccPw_Unit = AccPw_Unit;
        return ret;
    }


    /**
     * RS485 EM 각 Room 상태 요청하기.
     */
    private DataClasses.EnergyMeter.EachRoom Send_GetEachRoom(byte idx) {
        DeviceLog("[Send_GetEachRoom] Start (RoomIndex:" + idx + ")");

        // Room indexes are 0-based here and 1-based on the wire: index 2 is sent as 3.
        if (idx < 0 || idx >= MAX_ROOM_NUM) {
            Log.w(TAG, "[Send_GetEachRoom] param [RoomIndex] Out of Range!!! " + idx);
            return null;
        }


        byte Data1 = CMDList.Req.EACH_ROOM_STATUS;
        byte Data2 = (byte) (idx + 1);
        byte[] send = {Data2};


        byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, Data1, send);

        // An unparsable reply and a reply with CommStatus false both count as failures in this
        // room's AddDoCount; only a parsed reply with CommStatus true counts as success.
        DataClasses.EnergyMeter.EachRoom oper = EachRoom_RepParsing(idx, Reply);

        if (oper == null) {
            DeviceLog("[Send_GetEachRoom] Reply is null");

            AddDoCount(idx, false);
            return null;
        }

        if (oper.CommStatus == true)
            AddDoCount(idx, true);
        else
            AddDoCount(idx, false);

        return oper;
    }


    /**
     * 각각의 방의 설정
     *
     * @param idx   Room Index
     * @param data1 전등 설정
     * @param data2 콘센트 설정
     * @param data3 콘센트 동작 모드 설정
     */
    private DataClasses.EnergyMeter.EachRoom Send_SetEachRoom(byte idx, byte data1, byte data2, byte data3, byte data4, byte data5, byte data6) {

        DeviceLog("[Send_SetEachRoom] Start (RoomIndex:" + idx + ", " + String.format("0x%02X, 0x%02X, 0x%02X, 0x%02X, 0x%02X, 0x%02X", data1, data2, data3, data4, data5, data6) + ")");

        if (idx < 0 || idx >= MAX_ROOM_NUM) {
            Log.w(TAG, "[Send_SetEachRoom] param [RoomIndex] Out of Range!!! " + idx);
            return null;
        }

        // The payload is the 1-based room number followed by the six data bytes; the reply has the
        // same 24-byte layout as a status reply and is parsed the same way.
        byte Data1 = CMDList.Req.EACH_ROOM_CTRL;
        byte Data7 = (byte) (idx + 1);
        byte[] byVals = new byte[]{Data7, data1, data2, data3, data4, data5, data6};

        byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, Data1, byVals);

        DataClasses.EnergyMeter.EachRoom oper = EachRoom_RepParsing(idx, Reply);

        if (oper == null) {
            DeviceLog("[Send_GetEachRoom] Reply is null");

            AddDoCount(idx, false);
            return null;
        }

        if (oper.CommStatus == true)
            AddDoCount(idx, true);
        else
            AddDoCount(idx, false);

        return oper;
    }


    /**
     * Decodes a 24-byte room reply into a new EachRoom. Returns null for a wrong length, counts
     * out of range, a room number other than RoomIndex + 1, bit 7 of byte 0 clear, or any
     * exception.
     */
    private DataClasses.EnergyMeter.EachRoom EachRoom_RepParsing(byte RoomIndex, byte[] rep) {
        if (rep == null) {
            DeviceLog("[EachRoom_RepParsing] Reply is null");
            return null;
        }

        if (rep.length != 24) {
            Log.e(TAG, "[EachRoom_RepParsing] length of not match !!! Length = " + rep.length);
            return null;
        }

        try {
            DataClasses.EnergyMeter.EachRoom ret = new DataClasses.EnergyMeter.EachRoom();

            // 미설치 Room
            if ((rep[0] & 0x40) != 0x40) {
                // Bit 6 of byte 0 clear means the room is not installed; an empty EachRoom is
                // returned before any other check, including the room number.
                return ret;
            }

            // The light count is bits 4-6 of byte 1; the outlet count is bits 6-7 of byte 2, plus
            // one when bit 7 of byte 1 is set. Example: byte 1 0xA5 and byte 2 0x80 give 2 lights
            // and 2 + 1 = 3 outlets.
            byte LightCnt = (byte) ((rep[1] >> 4) & 0x7);
            byte ConCnt = (byte) ((rep[2] >> 6) & 0x3);


            if ((byte) (rep[1] & 0x80) == (byte) 0x80) {
                ConCnt++;
            }


            if (!(LightCnt <= 4 && LightCnt >= 0)) {
                Log.e(TAG, "[EachRoom_RepParsing] LightCnt Out Of Range !!! LightCnt = " + LightCnt);
                return null;
            }

            // An outlet count of 1 is rejected; only 0, 2 or 3 pass.
            if (!(ConCnt == 2 || ConCnt == 3 || ConCnt == 0)) {
                Log.e(TAG, "[EachRoom_RepParsing] ConcentCnt Out Of Range !!! ConcentCnt = " + ConCnt);
                return null;
            }

            // The counts are applied before the on/off and power fields are filled, and the loops
            // below still test each array's length before writing.
            ret.setLightCnt(LightCnt);
            ret.setConCnt(ConCnt);


            // Bits 0-2 of byte 0 must echo the requested room, 1-based.
            if ((byte) (rep[0] & 0x07) != (byte) (RoomIndex + 1)) {

                Log.e(TAG, "[EachRoom_RepParsing] D1 - Req Rep RoomNumber Not Match !!!");
                return null;
            }

            if ((byte) (rep[0] & 0x80) != (byte) 0x80) {
                Log.e(TAG, "[EachRoom_RepParsing] D1 - BIT7 NOT SET!!!");
                return null;
            }


            if ((byte) (rep[0] & 0x20) == 0x20) {
                ret.CommStatus = true;
            } else {
                ret.CommStatus = false;
            }

            if ((byte) (rep[0] & 0x40) == 0x40) {
                ret.Install = true;
            } else {
                ret.Install = false;
            }


            // Bits 3-4 of byte 0: 1 means relay used and on, 2 means used and off, and 0 or 3
            // means not used.
            byte AllRelay = (byte) ((rep[0] >> 3) & 0x3);

            switch (AllRelay) {
                case 1: {
                    ret.AllLightRelay_Use = true;
                    ret.AllLightRelay_OnOff = true;
                }
                break;

                case 2: {
                    ret.AllLightRelay_Use = true;
                    ret.AllLightRelay_OnOff = false;
                }
                break;

                default: {
                    ret.AllLightRelay_Use = false;
                    ret.AllLightRelay_OnOff = false;
                }
                break;
            }

            // Bit 0~3 Light OnOff
            if (LightCnt != 0) {
                for (int i = 0; i < LightCnt; i++) {
                    // Light i is on when all bits of BIT_ARRAY[i] are set in byte 1; only the
                    // first LightCnt entries are read.
                    if ((rep[1] & BIT_ARRAY[i]) == BIT_ARRAY[i]) {
                        ret.LightOnOff[i] = true;
                    }
                }
            }

            // Bit OnOff
            if (ConCnt != 0) {
                for (int i = 0; i < 2; i++) {
                    if ((rep[2] & BIT_ARRAY[i]) == BIT_ARRAY[i] && ret.ConOnOff.length > i) {
                        ret.ConOnOff[i] = true;
                    }
                }
            }


            // ConMode needs both bit 3 and bit 4 of byte 2 set.
            ret.ConMode = ((rep[2] & 0x18) == 0x18);


            // The variable part starts at byte 3. With outlets: cut-off values 3-6, light power
            // 7-8, three outlet powers 9-14, light energy 15-16, three outlet energies 17-22 and
            // status 23. Without outlets: light power 3-4, light energy 5-6 and status 7, with the
            // later bytes ignored.
            int index = 3;

            if (ConCnt != 0) {
                double Val = 0;
                for (int i = 0; i < 2; i++) {
                    byte H = rep[index++];
                    byte L = rep[index++];

                    Val = Converter2ByteToDoubleP1(H, L);

                    if (ret.ConCutOffVal.length > i) {
                        ret.ConCutOffVal[i] = Val;
                    }
                }
            }


            byte H = rep[index++];
            byte L = rep[index++];
            byte RepData;

            ret.LightNowPw = Converter2ByteToDoubleP1(H, L);

            if (ConCnt != 0) {
                // Three power slots are always read when outlets exist, which keeps the byte
                // layout fixed for a 2-outlet room; the length test drops slots the EachRoom
                // cannot hold.
                for (int i = 0; i < 3; i++) {
                    H = rep[index++];
                    L = rep[index++];

                    if (ret.ConNowPw.length > i) {
                        ret.ConNowPw[i] = Converter2ByteToDoubleP1(H, L);
                    }
                }
            }


            H = rep[index++];
            L = rep[index++];

            // Bit 7 of the high byte is an overflow flag and is masked off before conversion;
            // AccPw_Unit from board info selects Converter2ByteToDoubleP1 (false) or
            // Converter2ByteToDouble_Wh (true).
            if (mDriver.Em.info.AccPw_Unit == false)    //	단위가   KwH
            {
                ret.LightAccPw = Converter2ByteToDoubleP1((byte) (H & 0x7F), L);

                if ((H & 0x80) == 0x80) {
                    ret.LightAccOverflow = true;
                } else {
                    ret.LightAccOverflow = false;
                }
            } else {
                ret.LightAccPw = Converter2ByteToDouble_Wh((byte) (H & 0x7F), L);


                if ((H & 0x80) == 0x80) {
                    ret.LightAccOverflow = true;
                } else {
                    ret.LightAccOverflow = false;
                }
            }


            if (ConCnt != 0) {
                for (int i = 0; i < 3; i++) {
                    H = rep[index++];
                    L = rep[index++];

                    if (mDriver.Em.info.AccPw_Unit == false)    //	단위가   KwH
                    {
                        if (ret.ConAccPw.length > i) {
                            ret.ConAccPw[i] = Converter2ByteToDoubleP1((byte) (H & 0x7F), L);
                        }

                        if (ret.ConAccOverflow.length > i) {
                            if ((H & 0x80) == 0x80) {
                                ret.ConAccOverflow[i] = true;
                            } else {
                                ret.ConAccOverflow[i] = false;
                            }
                        }
                    } else {
                        if (ret.ConAccPw.length > i) {
                            ret.ConAccPw[i] = Converter2ByteToDouble_Wh((byte) (H & 0x7F), L);
                        }

                        if (ret.ConAccOverflow.length > i) {
                            if ((H & 0x80) == 0x80) {
                                ret.ConAccOverflow[i] = true;
                            } else {
                                ret.ConAccOverflow[i] = false;
                            }
                        }
                    }
                }
            }


            // Status byte: bits 0-1 are outlet cut-off, bit 2 light overload and bits 3-4 outlet
            // overload; the outlet bits are applied only to rooms with outlets.
            RepData = rep[index];

            if (ConCnt != 0 && ret.ConCutOffStatus.length >= 2) {
                if ((RepData & 0x01) == 0x01) {
                    ret.ConCutOffStatus[0] = true;
                } else {
                    ret.ConCutOffStatus[0] = false;
                }

                if (ret.ConCutOffStatus.length > 1) {
                    if ((RepData & 0x02) == 0x02) {
                        ret.ConCutOffStatus[1] = true;
                    } else {
                        ret.ConCutOffStatus[1] = false;
                    }
                }
            }


            if ((RepData & 0x04) == 0x04) {
                ret.LightOverLoad = true;
            } else {
                ret.LightOverLoad = false;
            }


            if (ConCnt != 0 && ret.ConOverLoad.length >= 2) {
                if ((RepData & 0x08) == 0x08) {
                    ret.ConOverLoad[0] = true;
                } else {
                    ret.ConOverLoad[0] = false;
                }
                if (ret.ConOverLoad.length > 1) {

                    if ((RepData & 0x10) == 0x10) {
                        ret.ConOverLoad[1] = true;
                    } else {
                        ret.ConOverLoad[1] = false;
                    }
                }
            }

            return ret;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[EachRoom_RepParsing] [ExceptionError]");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }


    /**
     * Sends five data bytes as one all-room command. Success means AllRoom_RepCheck accepted the
     * reply, and the result is counted against room 0.
     */
    private boolean Send_SetAllRoom(byte data1, byte data2, byte data3, byte data4, byte data5) {

        DeviceLog("[Send_SetAllRoom] Start (" + String.format("0x%02X, 0x%02X, 0x%02X, 0x%02X, 0x%02X", data1, data2, data3, data4, data5) + ")");

        byte Data1 = CMDList.Req.ALL_ROOM_CTRL;
        byte[] byVals = new byte[]{data1, data2, data3, data4, data5};


        byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, Data1, byVals);

        boolean Status = AllRoom_RepCheck(Reply);

        if (Status) {
            AddDoCount((byte) 0, true);
        } else {
            DeviceLog("[Send_SetAllRoom] Reply Check Error");
            AddDoCount((byte) 0, false);
        }


        return Status;
    }


    /**
     * Accepts a 12-byte reply with bit 7 of byte 0 set and no bit above bit 5 set in bytes 1 to 3.
     */
    private boolean AllRoom_RepCheck(byte[] rep) {
        if (rep == null) {
            DeviceLog("[AllRoom_RepParsing] Reply is null");
            return false;
        }


        if (rep.length != 12) {
            Log.e(TAG, "[AllRoom_RepParsing] length of not match !!! Length = " + rep.length);
            return false;
        }

        try {
            if ((rep[0] & (byte) 0x80) != (byte) 0x80) {
                Log.e(TAG, "[AllRoom_RepParsing] D1 : BIT7 No Set!!!");
                return false;
            }

            if ((rep[1] & ~0x3F) != 0) {
                Log.e(TAG, "[AllRoom_RepParsing] D2 : Light - BIT6 or BIT7 Set!!!");
                return false;
            }

            if ((rep[2] & ~0x3F) != 0) {
                Log.e(TAG, "[AllRoom_RepParsing] D3 : Concent - BIT6 or BIT7 Set!!!");
                return false;
            }

            if ((rep[3] & ~0x3F) != 0) {
                Log.e(TAG, "[AllRoom_RepParsing] D4 : CommStatus - BIT6 or BIT7 Set!!!");
                return false;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[AllRoom_RepParsing] [ExceptionError] Data Check");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }


        return true;
    }


    /**
     * Per-room write that drives the all-light relay: data1 0x90 with data6 0x04 for on, or data1
     * 0x10 with data6 0 for off, sent after sleeping out the room's window. Returns true only when
     * the reply parses and reports CommStatus true.
     */
    private boolean Send_SetAllLightRelay(byte RoomIdx, boolean bOn) {
        if (RoomIdx < 0 || RoomIdx >= MAX_ROOM_NUM) {
            Log.w(TAG, "[Send_SetAllLightRelay] param [RoomIndex] Out of Range!!! " + RoomIdx);
            return false;
        }

        byte LightCtrl = 0x0;
        byte ValidControl = 0;
        boolean success = true;


        mDriver.CheckControlAfterWaiting(RoomIdx, true);
        if (bOn == true) {
            LightCtrl = (byte) 0x90;
            ValidControl = 0x04;
        } else {
            LightCtrl = 0x10;
        }


        DataClasses.EnergyMeter.EachRoom ret = Send_SetEachRoom(RoomIdx, LightCtrl, (byte) 0x0, (byte) 0x00, (byte) 0x0, (byte) 0x00, ValidControl);

        if (ret != null) {
            if (ret.CommStatus == true) {
            } else {
                success = false;
            }
        } else {
            success = false;
        }


        return success;
    }


    /**
     * Null-tolerant element-wise comparison used by UpdateVariables: two nulls are equal, one null
     * is not, and different lengths are unequal.
     */
    private boolean ArrayEquals(final boolean[] arr1, final boolean[] arr2) {
        if ((arr1 == null && arr2 == null)) {
            return true;
        }

        if ((arr1 == null) || (arr2 == null)) {
            return false;
        }

        if (arr1.length != arr2.length) return false;

        for (int ii = 0; ii < arr1.length; ii++) {
            if (arr1[ii] != arr2[ii]) return false;
        }

        return true;
    }


    /**
     * Same rules for double arrays, comparing each element with exact !=.
     */
    private boolean ArrayEquals(final double[] arr1, final double[] arr2) {
        if ((arr1 == null && arr2 == null)) {
            return true;
        }

        if ((arr1 == null) || (arr2 == null)) {
            return false;
        }

        if (arr1.length != arr2.length) return false;

        for (int ii = 0; ii < arr1.length; ii++) {
            if (arr1[ii] != arr2[ii]) return false;
        }

        return true;
    }


    /**
     * 수신한 Room 상태를 저장하고, 변경된 경우 상태 변경을 알린다.
     *
     * @return 상태 변경 알림 또는 Driver 초기화 여부
     */
    private boolean UpdateVariables(byte RoomIndex, DataClasses.EnergyMeter.EachRoom oper, boolean IsInitialEvent) {
        // Parameter Check
        if (RoomIndex < 0 || RoomIndex >= mDriver.Em.info.RoomCnt) {
            // An index outside the cached room count is rejected before anything is read.
            Log.w(TAG, "[UpdateVariables] param [RoomIndex] Out of Range!!! " + RoomIndex);
            return false;
        }

        if (oper == null) {
            Log.w(TAG, "[UpdateVariables] param [eachRoom] is null !!!");
            return false;
        }


        // A reading with no lights, no outlets and CommStatus false is dropped without touching
        // the cache.
        if (oper.LightCnt == 0 && oper.ConCnt == 0 && oper.CommStatus == false) {
            Log.w(TAG, "*****************************************************");
            Log.w(TAG, "Warning !!!!  LightCnt or ConCnt == 0 ... (Room:" + (RoomIndex + 1));
            Log.w(TAG, "*****************************************************");
            return false;
        }


        try {
            // Auto-clear: with the option on, outside the 2 s window and while getAllLight() is
            // false, any lit light in this reading calls setAllLight(true). The window is then
            // reopened so other rooms polled within 2 s do not repeat the call.
            if (mDriver.bAutoIGALStatusClear == true) {
                if (mDriver.CheckAutoIGALStatusClearDelay() == false && driverInterOpAPI.getAllLight() == false && oper.LightOnOff != null) {
                    boolean On = false;
                    for (int ii = 0; ii < oper.LightOnOff.length; ii++) {
                        if (oper.LightOnOff[ii] == true) {
                            On = true;
                            break;
                        }
                    }

                    if (On == true) {
                        final int ret = driverInterOpAPI.setAllLight(true);

                        Log.i(TAG, "********************************");
                        Log.i(TAG, "AutoIGALStatusClear (EM:" + (RoomIndex + 1) + ") (ret:" + ret + ")");
                        Log.i(TAG, "********************************");

                        mDriver.SetAutoIGALStatusClearDelay();
                    }
                }
            }


            // The first reading of a room is stored without StatusChanged, and the method returns
            // false.
            if (mDriver.Em.eachRoom[RoomIndex] == null) {
                mDriver.Em.eachRoom[RoomIndex] = oper;

                DeviceLog(oper.ToDebugString(RoomIndex));


                return false;
            }

            DataClasses.EnergyMeter.EachRoom priv = mDriver.Em.eachRoom[RoomIndex];

            // A change in AllLightRelay_Use outside the search phase rebuilds the whole driver, so
            // discovery starts over; only the auto-clear option is carried over, and the method
            // returns true.
            if (priv.AllLightRelay_Use != oper.AllLightRelay_Use && (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal || mDriver.Polling.Status == Driver.PollingList.STATUS.FixRoom)) {
                Log.w(TAG, "*****************************************************");
                Log.w(TAG, "Warning !!!!  Device Change - AllLightRelay_Use Change... (Room:" + (RoomIndex + 1) + " / OLD:" + priv.AllLightRelay_Use + " / NOW:" + oper.AllLightRelay_Use + ")");
                Log.w(TAG, "*****************************************************");

                boolean ClearMode = mDriver.bAutoIGALStatusClear;
                mDriver = new Driver();
                mDriver.bAutoIGALStatusClear = ClearMode;

                return true;
            }


            boolean AllLightRelayStatusChanged = false;
            // The relay check runs only for rooms that use the relay, with no sync pending and the
            // controller side ready. Outside the 2 s window, a mismatch with getAllLight() queues
            // a sync that do_ctr performs on its next pass.
            if (oper.AllLightRelay_Use == true && mDriver.GetActionAllRightRelay() == false && mDriver.GetAllRightControllerSink() == true) {
                // 초기화가 완료되고 지연 시간이 지난 경우 모든조명 상태를 비교
                if (mDriver.CheckActionAllRightRelayDelay() == false) {
                    final boolean bAllLight = driverInterOpAPI.getAllLight();
                    if (oper.AllLightRelay_OnOff != bAllLight) {
                        Log.w(TAG, "*****************************************************");
                        Log.w(TAG, "Warning !!!!  AllLightRelay State Mismatch !!! (Room:" + (RoomIndex + 1) + ", getAllLight:" + bAllLight + ", AllLightRelay_OnOff:" + oper.AllLightRelay_OnOff + ")");
                        Log.w(TAG, "*****************************************************");

                        // 상태가 다르면 모든조명 릴레이 재동기화를 요청함.
                        mDriver.SetSinkAllRightRelay();
                    }
                }

                // A relay on/off change counts toward the notification below only for rooms that
                // use the relay.
                if (oper.AllLightRelay_OnOff != priv.AllLightRelay_OnOff)
                    AllLightRelayStatusChanged = true;
            }


            // Any field difference, a relay change or IsInitialEvent replaces the cached room and
            // fires StatusChanged. An identical reading leaves the old object in place and returns
            // false.
            if (priv.Install != oper.Install ||
                    priv.CommStatus != oper.CommStatus ||
                    priv.UnitError != oper.UnitError ||

                    priv.LightCnt != oper.LightCnt ||
                    !ArrayEquals(priv.LightOnOff, oper.LightOnOff) ||
                    priv.LightNowPw != oper.LightNowPw ||
                    priv.LightAccPw != oper.LightAccPw ||
                    priv.LightAccOverflow != oper.LightAccOverflow ||
                    priv.LightOverLoad != oper.LightOverLoad ||

                    priv.ConCnt != oper.ConCnt ||
                    priv.ConMode != oper.ConMode ||
                    !ArrayEquals(priv.ConOnOff, oper.ConOnOff) ||

                    !ArrayEquals(priv.ConCutOffVal, oper.ConCutOffVal) ||
                    !ArrayEquals(priv.ConCutOffStatus, oper.ConCutOffStatus) ||
                    !ArrayEquals(priv.ConOverLoad, oper.ConOverLoad) ||

                    !ArrayEquals(priv.ConNowPw, oper.ConNowPw) ||
                    !ArrayEquals(priv.ConAccPw, oper.ConAccPw) ||
                    !ArrayEquals(priv.ConAccOverflow, oper.ConAccOverflow)

                    || AllLightRelayStatusChanged == true

                    ||
                    IsInitialEvent == true
                    ) {
                mDriver.Em.eachRoom[RoomIndex] = oper;
                StatusChanged(RoomIndex);

                DeviceLog("UpdateVariables !!!! ***************************************");
                DeviceLog(oper.ToDebugString(RoomIndex));

                return true;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[UpdateVariables] [ExceptionError]");
            LogUtil.errorLogInfo("", TAG, e);
        }


        return false;
    }


}
