/*
 * Discovers up to eight cooktop units on the wallpad bus, keeps a cached copy of each unit's
 * circuit states, and turns gas-leak or fire error bits into alert broadcasts. The inherited
 * periodic hook do_ctr runs a state machine in Driver.PollingList: full scans, then a
 * one-address-per-call fallback scan, then round-robin status polling of the found units. Each
 * request goes through the send* methods, which build the payload, call SendNRead_Variable at
 * address index + 0x31, and validate the reply with a parsingReply_* method before updateVariables
 * merges it into the cache. NoSinkCtrl answers queries from that cache, while do_ctrEmm sends live
 * refresh and close commands. Both refuse with "FAIL;-110" until discovery has reached the Normal
 * state.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/**
 * Driver for cooktop controller units, built on the DeviceManager polling framework. It holds
 * per-unit info and circuit state in a Driver instance that do_ctr can rebuild, and it exposes the
 * last seen gas status through a static field.
 */
public class Cooktop_Controller extends DeviceManager {
    private final static                String TAG = "Cooktop_Controller";

    /**
     * Bus address of unit index 0. Every request adds the unit index to it, so index 0 goes to
     * 0x31 and index 7 goes to 0x38.
     */
    private final byte DEVICE_ADDRESS = 0x31;		// 장치 고유번호 시작 주소
    /**
     * Size of the Device array and the upper bound of every DeviceIdx range check, so valid
     * indexes run 0..7.
     */
    private final byte MAX_DEVICE_CNT = 8;		// 장치 최대 대수
    /**
     * Bound used by the error-release requests for circuit IDs, which accept 0..7. The other
     * circuit checks use the DataClasses range helpers instead.
     */
    private final byte MAX_CIRCUIT_CNT = 8;		// 기기당 최대 채널 수
    /**
     * Number of full eight-address scans the First state performs before it settles on a device
     * count or drops to FirstTimeOut.
     */
    private final int  MAX_SEARCH_COUNT = 3;           // 검색에 소요되는 최대 시도 횟수
    
    /**
     * Counts consecutive validated multi-circuit replies that carried a leakage or fire error bit
     * while the 5-time option is enabled. It resets on any validated reply without such a bit, and
     * updateVariables sends an alert only once it reaches 5.
     */
    private int    DetectInputCount = 0;

    /**
     * Starts at -1. The multi-circuit parser sets it to 1 for each reply that lists circuits, then
     * overwrites it with any circuit status other than 0 or 1, so the last such circuit in the
     * reply wins.
     */
    public static byte GasStatus = -1;     //(-1: Unknown)
    private DriverInterOpAPI DriverComm_api;
    
    /**
     * Static accessor, so other code can read the status without holding a driver instance.
     */
    public static byte GetGasStatus() { return GasStatus;}
    
    /**
     * Holds all polling and device state. do_ctr replaces it with a fresh instance when the status
     * byte holds an unexpected value, which restarts discovery from First.
     */
    private Driver mDriver = null;
    public class Driver {
        /**
         * Scan and poll progress, shared by do_ctr and by every command path that checks whether
         * discovery has finished.
         */
        private PollingList Polling = new PollingList();
        /**
         * One cache entry per possible address, created up front by the Driver constructor so
         * Device[i] is never null. Entries for addresses that never answered keep their default
         * info.
         */
        private DataClasses.CooktopCtrl[] Device = new DataClasses.CooktopCtrl[MAX_DEVICE_CNT];
        /**
         * Set once, on the first successful poll of unit 0, so that poll is pushed through
         * StatusChanged even if nothing differs from the default cache.
         */
        private boolean bDeviceFirstNotify; //Device 최초  상태받을 시 모두 Change로 처리
        private class PollingList {
            /**
             * Index of the next unit to contact. In FirstTimeOut it walks 0..7, and in Normal it
             * wraps at SearchDeviceCount.
             */
            public byte CurrentAddress = 0;
            public byte Status = STATUS.First;
            /**
             * One more than the highest unit index that answered a device-info request. Indexes
             * below it that never answered are still included and get retried during polling.
             */
            public byte SearchDeviceCount = 0;
            /**
             * Number of full scans done in First. Only SetStatus(First) resets it.
             */
            public int SearchTryCount = 0;
            /**
             * Raised when discovery ends so the first Normal pass runs CommDataGeneration and logs
             * each unit. That pass then clears it.
             */
            public boolean SearchEnd = false;
            public byte AllCtrl = ALLCTRL.Idle;
            /**
             * Only First resets the scan counters, and the other two states just change Status. A
             * value outside the three constants leaves Status unchanged.
             */
            public void SetStatus(byte s) {
                switch (s) {
                    case STATUS.First:
                        Status = s;
                        CurrentAddress = 0;
                        SearchDeviceCount = 0;
                        SearchTryCount = 0;
                        SearchEnd = false;
                        break;
                    case STATUS.FirstTimeOut: Status = s; break;
                    case STATUS.Normal: Status = s; break;
                }
            }
            /**
             * Polling phases in order: repeated full scans (First), a slow one-address-per-call
             * scan (FirstTimeOut), and round-robin status polling (Normal).
             */
            private final class STATUS {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
            }
            private final class ALLCTRL {
                public static final byte Idle = 0;
                public static final byte BatchOff_Set = 1;
                public static final byte BatchOff_Clr = 2;
            }
        }
        /**
         * Fills every slot with an empty CooktopCtrl so do_ctr and the range-checked command paths
         * can dereference Device[i] without null checks.
         */
        public Driver() {
            for(int i=0; i<MAX_DEVICE_CNT; i++)
                Device[i] = new DataClasses.CooktopCtrl();
        }
    }

    /**
     * Command bytes passed to SendNRead_Variable. Each send* method pairs one of these with its
     * own payload layout.
     */
    public static class CMDList {
        public static final class Req {
            public static final byte GetDeviceInfo = 0x01;
            public static final byte GetUnitCircuitStatus = 0x11;
            public static final byte SetUnitCircuitStatus = 0x12;
            public static final byte SetUnitCircuitErrorRelease = 0x13;
            public static final byte GetEntireCircuitStatus = 0x21;
            public static final byte SetEntireCircuitStatus = 0x22;
            public static final byte SetPluralCircuitErrorRelease = 0x23;	//복수의 채널을 선택하여 오류 해제, 일괄, 제어(특정기기 해당)
        }
    }

    /**
     * Creates the driver state immediately, so the First state is already set when the framework
     * first calls do_ctr.
     */
    public Cooktop_Controller(){
    	super();
    	mDriver = new Driver();
    }
    
    /**
     * Verbose log gated by the inherited log_sw flag, while warnings and errors use Log directly
     * and are never gated.
     */
    @Override
    public void DeviceLog(String msg) {

        if (log_sw) Log.d(TAG, msg);
    }
    /**
     * Only logs the action of any broadcast it receives. It changes no driver state.
     */
    private BroadcastReceiver mWallPadNotifyBR= new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");
        }
    };

    /**
     * Returns true only when mDriver exists and polling has reached Normal. Apart from logging it
     * does nothing, so the two discovery branches call it only for its log output.
     */
    private boolean registerDeviceBR(){
        DeviceLog("registerDeviceBR - Start");

        if(mDriver == null) return false;
        if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return false;
        DeviceLog("registerDeviceBR - OK");
        return true;
    }

    /**
     * Creates the inter-op API with the inherited MainHandler. Nothing else in the boot step
     * touches device state.
     */
    @Override
    protected void do_boot() {
        DriverComm_api = new DriverInterOpAPI(MainHandler);
    }

    /**
     * Called repeatedly by the framework, with one step per call. In First, each call scans all
     * eight addresses. In FirstTimeOut, each call asks one address. In Normal, each call polls one
     * unit. An unknown status value rebuilds mDriver, which restarts at First.
     */
    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");

        byte i;
        //----------------------------------------------------------------
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First){
            byte nFindDeviceNum = 0;
            for(i=0; i<MAX_DEVICE_CNT; ++i) {
                DataClasses.CooktopCtrl.Info pInfo = sendGetDeviceInfo(i);
                if (pInfo != null){
                    // Overwritten on every hit, so after the loop it holds the highest responding
                    // index plus one, not the number of responders.
                    nFindDeviceNum = (byte)(i + 1);     // 마지막으로 응답한 장치 번호
                    mDriver.Device[i].info = pInfo;
                    mDriver.Device[i].setCircuitCnt(pInfo.hCircuitCnt);
                    Log.i(TAG, "SearchDevice     DeviceNum = " + nFindDeviceNum + "      OK!!!");
                    Log.i(TAG, mDriver.Device[i].info.ToDebugString(i));
                }else
                    Log.i(TAG, "SearchDevice     DeviceNum = " + (byte)(i+1) + "      Fail...");
            }
            // Keeps the best count seen across the scans, so a unit that answers in only one of
            // the three scans is still counted.
            if(nFindDeviceNum > mDriver.Polling.SearchDeviceCount){
                mDriver.Polling.SearchDeviceCount = nFindDeviceNum;
            }
            // The pre-increment makes the third call decide. The first two calls only accumulate
            // SearchDeviceCount.
            if(++mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT) {
                if (mDriver.Polling.SearchDeviceCount != 0) {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    registerDeviceBR();
                    Log.i(TAG, "First - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                    // Called once here with the final count. The Normal branch calls it again only
                    // when getCommCNTGeneration reports it has not happened.
                    super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);
                    //sys msg에서 device init 체크하는  list event remove
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                } else {
                    // No unit answered in three full scans. The init checker entry is removed in
                    // both outcomes, so startup does not keep waiting for this device.
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    //sys msg에서 device init 체크하는  list event remove
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }
        }else if(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
            // Fallback scan that asks a single address per call. A full pass therefore takes eight
            // do_ctr calls.
            DataClasses.CooktopCtrl.Info pInfo = sendGetDeviceInfo(mDriver.Polling.CurrentAddress);
            if(pInfo != null) {
                mDriver.Device[mDriver.Polling.CurrentAddress].info = pInfo;
                // Addresses rise within a pass, so the last hit leaves the count at the highest
                // responding index plus one, as in the full scan.
                mDriver.Polling.SearchDeviceCount = (byte)(mDriver.Polling.CurrentAddress + 1);
                mDriver.Device[mDriver.Polling.CurrentAddress].setCircuitCnt(pInfo.hCircuitCnt);
            }
            // After address 7 the pass wraps. Polling switches to Normal only if something
            // answered, otherwise the scan repeats indefinitely.
            if(++mDriver.Polling.CurrentAddress >= MAX_DEVICE_CNT) {
                mDriver.Polling.CurrentAddress = 0;
                if (mDriver.Polling.SearchDeviceCount != 0) {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    registerDeviceBR();
                    Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                }
            }
        }else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal){
            // The first Normal call after discovery ensures the comm data exists for nDeviceNum
            // units and dumps each unit's info once.
            if(mDriver.Polling.SearchEnd){
                mDriver.Polling.SearchEnd = false;
                byte nDeviceNum = mDriver.Polling.SearchDeviceCount;
                //Communiction GenCount dataGeneration
                if( !super.getCommCNTGeneration() )
                    super.CommDataGeneration(nDeviceNum);
                //===============
                for (i = 0; i < nDeviceNum; ++i) {
                    DeviceLog(mDriver.Device[i].info.ToDebugString(i));
                }
            }
            ////////////////////////////////////////////////////////////////////
            i = mDriver.Polling.CurrentAddress;
            // Installed units get a full status read. Uninstalled ones get a device-info retry,
            // which lets a unit that missed discovery, or that updateVariables marked uninstalled
            // after a circuit-count change, come back.
            if(mDriver.Device[i].info.bInstall){
                DataClasses.CooktopCtrl.Circuit[] pCircuit = sendGetEntireCircuitStatus(i);
                if(pCircuit != null) {
                    boolean bFirstNotify = false;
                    // Only index 0 can set the flag, so this forced notification happens once per
                    // Driver instance.
                    if(!mDriver.bDeviceFirstNotify &&  i == 0) {
                        mDriver.bDeviceFirstNotify = true;
                        bFirstNotify = true;
                    }
                    updateVariables(i, pCircuit, bFirstNotify);
                }
            }else {
                //get device info 재시도.
                DataClasses.CooktopCtrl.Info pInfo = sendGetDeviceInfo(i);
                // A successful retry replaces the info with bInstall true, so the next visit to
                // this index reads circuit status. The per-index AddDoCount records the outcome
                // either way.
                if(pInfo != null) {
                    mDriver.Device[i].info = pInfo;
                    mDriver.Device[mDriver.Polling.CurrentAddress].setCircuitCnt(pInfo.hCircuitCnt);
                    AddDoCount(i,true);
                }else {
                    AddDoCount(i,false);
                }
            }
            // Wraps at SearchDeviceCount, not at 8, so addresses above the discovered range are
            // never contacted in Normal.
            ++mDriver.Polling.CurrentAddress;
            if (mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount)
                mDriver.Polling.CurrentAddress = 0;
        }else
            mDriver = new Driver();
    }
    /**
     * Answers synchronous queries from the cache alone, without contacting the bus. Results are
     * "SUCCESS;..." strings, or "FAIL;<code>" with -110 before discovery ends, -2 for a parse
     * error and -1 for an unknown or missing command.
     */
    @Override
    public String NoSinkCtrl(String Param) {
        byte i;
        CtrDevFormat Ret;

        DeviceLog("[NoSinkCtrl] Start");
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }
        // Parses the parameter string with the inherited GetCtrDevParamParsing, passing 5 as its
        // second argument. A non-zero ret means the string was rejected.
        Ret = GetCtrDevParamParsing(Param, 5);
        if (Ret.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + Ret.ret + ")");
            return "FAIL;-2";
        }
        if (Ret.CmdStr != null) {
            // param[0] is the unit index. RefreshResult does its own range and discovery checks
            // and returns the cached state, which may be up to one polling round old.
            if (Ret.CmdStr.equals("Refresh")) {
                i = Ret.param[0];
                DeviceLog("[Refresh] Index : " + String.format("0x%02X", i));
                return RefreshResult(i);
            }

            else if(Ret.CmdStr.equals("getDeviceCnt"))
            {
                DeviceLog("[getDeviceCnt]");
                // Returns the unit count and per-unit circuit counts for every index below
                // SearchDeviceCount.
                return RefreshResult_getDeviceCnt();
            }


        }
        return "FAIL;-1";

    }
    /**
     * Handles commands that talk to the bus. It writes the result string into mem.retVal and also
     * returns it. Codes: -110 before discovery or for an uninstalled unit, -2 for a parse error,
     * -300 for a bad index, -111 for no valid reply, -100000 for an exception, and "UNKNOWNCMD"
     * for an unrecognised or missing command.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem mem) {
        byte i;
        DataClasses.CooktopCtrl.Circuit[] pCircuit;
        DataClasses.CooktopCtrl.Circuit pTemp;
        CtrDevFormat Ret;

        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + mem.cmd);
        DeviceLog("StrArg : " + mem.StrArg);

        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut){
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            mem.retVal = "FAIL;-110";
            return mem.retVal;
        }
        // Same parameter parsing as NoSinkCtrl. The parsed param bytes are the unit index followed
        // by command-specific values.
        Ret = GetCtrDevParamParsing(mem.StrArg, 5);
        if (Ret.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + Ret.ret + ")");
            mem.retVal = "FAIL;-2";
            return mem.retVal;
        }

        if (Ret.CmdStr != null) {
            // Unlike NoSinkCtrl's Refresh, this reads live status first. The reply goes through
            // updateVariables, so alerts and StatusChanged can fire, and the string is built from
            // the updated cache.
            if (Ret.CmdStr.equals("Refresh")) {
                try {
                    //------------------------------------------------
                    i = Ret.param[0];
                    if( !DeviceIndexRangeCheck(i) ) {
                        Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + i + ")");
                        mem.retVal = "FAIL;-300";
                        return mem.retVal;
                    }
                    // No bInstall check here. An uninstalled unit simply tends to fail validation,
                    // which gives -111.
                    pCircuit = sendGetEntireCircuitStatus(i);
                    if (pCircuit != null) {
                        updateVariables(i, pCircuit, false);
                        mem.retVal =  RefreshResult(i);
                        return mem.retVal;
                    }
                    mem.retVal = "FAIL;-111";
                    return mem.retVal;
                }catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG,e);
                    mem.retVal = "FAIL;-100000";
                    return mem.retVal;
                }catch (Exception e){
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
                    LogUtil.errorLogInfo("", TAG,e);
                    mem.retVal = "FAIL;-100000";
                    return mem.retVal;
                }
            }else if(Ret.CmdStr.equals("setUnitCircuitClose")){
                try {
                    //------------------------------------------------
                    i = Ret.param[0];
                    // param[1] is the circuit ID sent on the bus. The cache update below uses it
                    // as a 1-based position, so ID 1 updates circuit[0].
                    byte nCircuitNo = Ret.param[1];
                    if(!DeviceIndexRangeCheck(i)){
                        Log.w(TAG, "[do_ctrEmm -> setUnitCircuitClose] Param : Index - Out Of Range !!! (Index:" + i + ")");
                        mem.retVal = "FAIL;-300";
                        return mem.retVal;
                    }
                    // Refuses commands for units whose last info read failed or that
                    // updateVariables marked uninstalled after a circuit-count mismatch.
                    if(!mDriver.Device[i].info.bInstall){
                        Log.w(TAG, "[do_ctrEmm -> setUnitCircuitClose] Device [" + i + "]  No Install !!!");
                        mem.retVal = "FAIL;-110";
                        return mem.retVal;
                    }
                    if(nCircuitNo != -1 && nCircuitNo < 0) {
                        Log.w(TAG, "[do_ctrEmm -> setUnitCircuitClose] Param : CircuitIdx - Out Of Range #1 !!! (CircuitIdx:" + nCircuitNo + ")");
                        mem.retVal = "FAIL;-300";
                        return mem.retVal;
                    }
                    // Status 1 is sent to close the circuit. A valid reply updates the cached
                    // entry at index nCircuitNo - 1 (circuit IDs are 1-based).
                    pTemp = sendSetUnitCircuitStatus(i, nCircuitNo, (byte) 1);
                    if (pTemp != null) {
                        // The reply has already passed parsingReply_UnitCircuitCommon, so the ID
                        // echo matches the request before the cache slot is written.
                        updateVariables(i, (byte)(nCircuitNo - 1), pTemp, false);
                        mem.retVal =  "SUCCESS";
                        return mem.retVal;
                    }
                    mem.retVal = "FAIL;-111";
                    return mem.retVal;
                }catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG,e);
                    mem.retVal = "FAIL;-100000";
                    return mem.retVal;
                }catch (Exception e){
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> setUnitCircuitClose");
                    LogUtil.errorLogInfo("", TAG,e);
                    mem.retVal = "FAIL;-100000";
                    return mem.retVal;
                }
            }else if(Ret.CmdStr.equals("setEntireCircuitClose")){
                try {
                    //------------------------------------------------
                    i = Ret.param[0];
                    if(!DeviceIndexRangeCheck(i)){
                        Log.w(TAG, "[do_ctrEmm -> setEntireCircuitClose] Param : Index - Out Of Range !!! (Index:" + i + ")");
                        mem.retVal = "FAIL;-300";
                        return mem.retVal;
                    }
                    if(!mDriver.Device[i].info.bInstall){
                        Log.w(TAG, "[do_ctrEmm -> setEntireCircuitClose] Device [" + i + "]  No Install !!!");
                        mem.retVal = "FAIL;-110";
                        return mem.retVal;
                    }
                    // Sends status 1 to every circuit of the unit at once. The reply lists all
                    // circuits and replaces or confirms the whole cached array.
                    pCircuit = sendSetEntireCircuitStatus(i, (byte) 1);
                    if (pCircuit != null) {
                        updateVariables(i, pCircuit, false);
                        mem.retVal =  "SUCCESS";
                        return mem.retVal;
                    }
                    mem.retVal = "FAIL;-111";
                    return mem.retVal;
                }catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG,e);
                    mem.retVal = "FAIL;-100000";
                    return mem.retVal;
                }catch (Exception e){
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> setEntireCircuitClose");
                    LogUtil.errorLogInfo("", TAG,e);
                    mem.retVal = "FAIL;-100000";
                    return mem.retVal;
                }
            }
        }
        mem.retVal = "UNKNOWNCMD";
        return mem.retVal;
    }

    /**
     * Valid indexes are 0..SearchDeviceCount-1. Before discovery finishes SearchDeviceCount is 0,
     * so every index fails.
     */
    private boolean DeviceIndexRangeCheck (byte i){
        try {
            if (i < 0) return false;
            if (i >= mDriver.Polling.SearchDeviceCount) return false;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return false;
        }catch (Exception e){
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", TAG,e);
            return false;
        }
        return true;
    }


    /**
     * Builds a semicolon-terminated record for one unit from the cache. Ret keeps "FAIL;-100000"
     * unless the whole string is built, so an exception part-way never returns a partial record.
     */
    private String RefreshResult(byte index){
        String Ret = "FAIL;-100000";
        String Res;     // 결과 문자열은 모두 만들어진 후에만 Ret 에 반영
        int j;
        DataClasses.CooktopCtrl pDevice;
        byte RefreshCnnt;


        DeviceLog("RefreshResult call : " );
        // The discovery check comes before the range check, so before Normal the caller gets -110
        // rather than -300.
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Ret = "FAIL;-110";
            return  Ret;
        }
        // Rejects indexes outside the discovered range, including negative bytes, with -300.
        if (index < 0 || index >= mDriver.Polling.SearchDeviceCount) {
            Ret = "FAIL;-300";
            return  Ret;
        }
        try {
            if (mDriver == null) { Ret = "FAIL;-110"; return  Ret; }
            if (mDriver.Device == null) { Ret = "FAIL;-110"; return  Ret; }
            if (mDriver.Device[index].info == null) { Ret = "FAIL;-110"; return  Ret; }
            if (mDriver.Device[index].circuit == null) { Ret = "FAIL;-110"; return  Ret; }
            pDevice = mDriver.Device[index];

            Res = "SUCCESS;";  Res += (int)index; Res += ";";

            //--------------- Device Info
            Res += pDevice.info.bInstall; Res += ";";
            // An uninstalled unit yields just "SUCCESS;<index>;false;", with no info or circuit
            // fields.
            if (!pDevice.info.bInstall) {
                return   Res;
            }
            // Field order for an installed unit: vendor, circuit count, firmware year, month, day
            // and number, then protocol main and sub. hSupport01 and hSupport02 are not reported.
            Res += (int)pDevice.info.hVendor; Res += ";";
            Res += (int)pDevice.info.hCircuitCnt; Res += ";";
            Res += (int)pDevice.info.hFWVer_Year; Res += ";";
            Res += (int)pDevice.info.hFWVer_Month; Res += ";";
            Res += (int)pDevice.info.hFWVer_Day; Res += ";";
            Res += (int)pDevice.info.hFWVer_No; Res += ";";
            Res += (int)pDevice.info.hProtocolVer_Main; Res += ";";
            Res += (int)pDevice.info.hProtocolVer_Sub; Res += ";";
            // One type per circuit, taken from the info table. For two circuits of types 1 and 2
            // this appends "1;2;".
            for (j = 0; j < pDevice.info.hCircuitCnt; ++j) {
                Res += (int)pDevice.info.hCircuitType[j]; Res += ";";
            }

            //--------------- Circuit Info
            RefreshCnnt = pDevice.info.hCircuitCnt;
            // Then four values per cached circuit: ID, type, status and error bits. The loop uses
            // the info circuit count as its bound, so the cached circuit array must be at least
            // that long.
            for (j = 0; j < RefreshCnnt; ++j) {
                Res += (int)pDevice.circuit[j].getCircuitID(); Res += ";";
                Res += (int)pDevice.circuit[j].getCircuitType(); Res += ";";
                Res += (int)pDevice.circuit[j].getCircuitStatus(); Res += ";";
                Res += (int)pDevice.circuit[j].getErrorStatus(); Res += ";";
            }
            Ret = Res;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
        }catch (Exception e){
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", TAG,e);
        }
        DeviceLog("RefreshResult return : " + Ret);
        return  Ret;
    }


    /**
     * Summarises all discovered units, in the layout given by the reply-data comment below.
     */
    private String RefreshResult_getDeviceCnt(){
        String Ret = "FAIL;-100000";
        DeviceLog("RefreshResult_getDeviceCnt call : " );
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Ret = "FAIL;-110";
            return  Ret;
        }
        try {
            if ( mDriver == null )  { Ret = "FAIL;-110"; return  Ret; }
            if ( mDriver.Polling == null ) { Ret = "FAIL;-110";  return  Ret; }

            byte deviceCnt = 0;
            deviceCnt = mDriver.Polling.SearchDeviceCount;
            // For example, units with 3 and 2 circuits give "SUCCESS;2;5;0;3;1;2;".
            byte[] circuiteInfo = new byte[deviceCnt];          // 장치수만큼 배열이 만들어진다...
            byte i;
            byte calcCircuitCnt = 0;
            for (i = 0; i < deviceCnt; ++i) {
                circuiteInfo[i] = mDriver.Device[i].info.hCircuitCnt;
                // A byte is enough for the sum: the parser caps each unit at 15 circuits and there
                // are at most 8 units, so the total stays at or below 120.
                calcCircuitCnt += mDriver.Device[i].info.hCircuitCnt;
            }
            //reply data   SUCCESS;장치수;전체회로개수;[장치인식번호;장치회로개수;]...
            Ret = "SUCCESS;";  //reply data하기전에 넣는다...
            Ret += (int)deviceCnt; Ret += ";";  //장치수
            Ret += (int)calcCircuitCnt; Ret += ";";  //장치별 회로총 갯수
            for (i = 0; i < deviceCnt; ++i) {
                Ret += (int)i; Ret += ";";//장치인식번호
                Ret += (int)circuiteInfo[i]; Ret += ";"; //장치별 회로갯수
            }
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
        }catch (Exception e){
            Log.e(TAG, "[Exception Error] RefreshResult_getDeviceCnt()");
            LogUtil.errorLogInfo("", TAG,e);
        }
        DeviceLog("RefreshResult_getDeviceCnt return : " + Ret);
        return  Ret;
    }

    //***************************************************************** Device Control
    private DataClasses.CooktopCtrl.Info sendGetDeviceInfo (byte DeviceIdx) {
        // Reads a unit's identity and circuit table. It returns parsed info with bInstall true, or
        // null for a bad index, a missing or invalid reply, or an exception.
        DataClasses.CooktopCtrl.Info  pInfo;
        byte[] ahReply;

        try {
            DeviceLog("[sendGetDeviceInfo] Start");
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendGetDeviceInfo] param [DeviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }
            // Device-info requests carry no payload. The address is index plus 0x31, so index 2
            // goes to 0x33.
            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.GetDeviceInfo, null);
            pInfo = parsingReply_GetDeviceInfo(ahReply);
            if (pInfo == null) {
                DeviceLog("[sendGetDeviceInfo] Reply is null");
                // Uses the index-less AddDoCount overload. do_ctr's retry path also records the
                // per-index overload after this call returns.
                AddDoCount(false);
                return null;
            }
            AddDoCount(true);
            if( ahReply == null) {
                DeviceLog("[sendGetDeviceInfo] Reply is null");
                return null;
            }
            return pInfo;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendGetDeviceInfo(byte DeviceIdx)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }

    /**
     * Expected layout: byte 0 vendor, byte 1 circuit count, bytes 2-3 support flags, bytes 4-7
     * firmware year, month, day and number, bytes 8-9 protocol main and sub, then one type byte
     * per circuit from byte 10.
     */
    private DataClasses.CooktopCtrl.Info parsingReply_GetDeviceInfo(byte[] ahReply) {
        DataClasses.CooktopCtrl.Info  pInfo;
        int i;

        try {
            if (ahReply == null) {
                DeviceLog("[parsingReply_GetDeviceInfo] ahReply is null");
                return null;
            }
            // Ten bytes is the fixed header, so anything shorter cannot even hold the circuit
            // count's dependents.
            if (ahReply.length < 10) {
                Log.w(TAG,"[parsingReply_GetDeviceInfo] Minimum Reply.length  fail!! (must be longer than 2bytes!! ahReply.length:" + ahReply.length + ")");
                return null;
            }

            //Reply Data #1 : 장치 종류
            if( (ahReply[0] & (byte)(~0x03)) != 0 ) {
                Log.w(TAG,"[parsingReply_GetDeviceInfo] D1 (Vendor) : Unused Bit Set !!! " + String.format("0x%02X",ahReply[0]));
                return null;
            }
            //Reply Data #2 : 채널 개수
            if (ahReply[1] < 0 || ahReply[1] > 15 ) {
                Log.w(TAG,"[parsingReply_GetDeviceInfo] D2 (hCircuitCnt) - Out of range!! -> " + String.format("0x%02X",ahReply[1]));
                return null;
            }
            // Reply Data 장치종류 채널개수  + FW ver/protocol Ver. + 채널 종류
            int nExpectLength = 10 + ahReply[1] ;
            if(ahReply.length != nExpectLength){
                Log.w(TAG,"[parsingReply_GetDeviceInfo] Reply.length  fail!! (nExpectLength:" + nExpectLength + ", ahReply.length:" + ahReply.length + ")");
                return null;
            }
            // Reply Data #3~ : 채널 종류
            for (i = 0; i < ahReply[1]; ++i) {
                if (!checkCircuitType(ahReply[i+10] )) {
                    Log.w(TAG,"[parsingReply_GetDeviceInfo] D2 (CircuitType) - Out of range!! -> " + String.format("0x%02X",ahReply[i+10]));
                    return null;
                }
            }
            //
            pInfo = new DataClasses.CooktopCtrl.Info(ahReply[1]);
            pInfo.bInstall = true;
            pInfo.hVendor = ahReply[0];
            pInfo.hCircuitCnt = ahReply[1];
            pInfo.hSupport01 = ahReply[2];
            pInfo.hSupport02 = ahReply[3];
            pInfo.hFWVer_Year = ahReply[4];
            pInfo.hFWVer_Month = ahReply[5];
            pInfo.hFWVer_Day = ahReply[6];
            pInfo.hFWVer_No = ahReply[7];
            pInfo.hProtocolVer_Main = ahReply[8];
            pInfo.hProtocolVer_Sub = ahReply[9];
            if( pInfo.hCircuitCnt > 0) {
                for (i = 0; i < pInfo.hCircuitCnt; ++i) {
                    pInfo.hCircuitType[i] = ahReply[i + 10];
                }
            }
            return pInfo;

        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] parsingReply_GetDeviceInfo(byte[] ahReply)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }

    /**
     * Wraps DEVICE_TYPE.checkRange with logging. An exception from the range helper counts as an
     * invalid type.
     */
    private boolean checkCircuitType(byte Type){
        try {
            if( !DataClasses.CooktopCtrl.DEVICE_TYPE.checkRange(Type)){
                Log.w(TAG,"[checkCircuitType] Out of range!! -> " + String.format("0x%02X",Type) );
                return false;
            }
            return true;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return false;
        }catch (Exception e){
            Log.e(TAG, "[Exception] checkCircuitType(byte type)");
            LogUtil.errorLogInfo("", TAG,e);
            return false;
        }
    }

    /**
     * Reads one circuit's status. The request payload is the single circuit ID byte, and the
     * three-byte reply is validated against that ID.
     */
    private DataClasses.CooktopCtrl.Circuit sendGetUnitCircuitStatus (byte DeviceIdx, byte CircuitId) {
        DataClasses.CooktopCtrl.Circuit pCircuit;
        byte[] ahReply;

        try {
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendGetUnitCircuitStatus] param [deviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }
            // The ID must pass DEVICE_ID.checkRange, the same helper the multi-circuit parser
            // applies to counts and IDs.
            if( !DataClasses.CooktopCtrl.DEVICE_ID.checkRange(CircuitId) ) {
                Log.w(TAG,"[sendGetUnitCircuitStatus] param [circuitId] Out of Range!!! " + CircuitId);
                return null;
            }

            byte[] req = new byte[1];
            req[0] = CircuitId;
            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.GetUnitCircuitStatus, req);
            pCircuit = parsingReply_UnitCircuitCommon(DeviceIdx,CircuitId,ahReply);
            if (pCircuit == null) {
                DeviceLog("[sendGetUnitCircuitStatus] Reply is null");
                AddDoCount(DeviceIdx,false);
                return null;
            }
            AddDoCount(DeviceIdx,true);
            return pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendGetUnitCircuitStatus(byte deviceIdx, byte circuitId)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }
    /**
     * Sets one circuit's status. The payload is [ID, status], and the device answers with the same
     * three-byte record as a status read.
     */
    private DataClasses.CooktopCtrl.Circuit sendSetUnitCircuitStatus (byte DeviceIdx, byte CircuitId, byte Status) {
        DataClasses.CooktopCtrl.Circuit pCircuit;
        byte[] ahReply;

        try {
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendSetUnitCircuitStatus] param [deviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }
            // Only negative IDs are refused here. An ID with no matching cached type makes the
            // reply parser throw, and the parser turns that into null.
            if( CircuitId < 0 ){
                Log.w(TAG,"[sendSetUnitCircuitStatus] param [circuitId] Out of Range!!! " + CircuitId);
                return null;
            }
            // The status must pass DEVICE_STATUS.checkRange, the same check applied to status
            // bytes in replies.
            if( !DataClasses.CooktopCtrl.DEVICE_STATUS.checkRange(Status) ) {
                Log.w(TAG,"[sendSetUnitCircuitStatus] param [status] Out of Range!!! " + Status);
                return null;
            }
            byte[] req = new byte[2];
            req[0] = CircuitId;
            req[1] = Status;
            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.SetUnitCircuitStatus, req);
            pCircuit = parsingReply_UnitCircuitCommon(DeviceIdx,CircuitId,ahReply);
            if (pCircuit == null) {
                DeviceLog("[sendSetUnitCircuitStatus] Reply is null");
                AddDoCount(DeviceIdx,false);
                return null;
            }
            AddDoCount(DeviceIdx,true);
            return pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendSetUnitCircuitStatus(byte deviceIdx, byte circuitId, byte status)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }

    /**
     * Clears error bits on one circuit. The payload is [ID, error bits], with IDs limited to 0..7
     * and only the five low error bits allowed.
     */
    private DataClasses.CooktopCtrl.Circuit sendSetUnitCircuitErrorRelease (byte DeviceIdx, byte CircuitId, byte Status) {
        DataClasses.CooktopCtrl.Circuit pCircuit;
        byte[] ahReply;

        try {
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendSetUnitCircuitErrorRelease] param [deviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }
            if( CircuitId < 0 || CircuitId >= MAX_CIRCUIT_CNT ){
                Log.w(TAG,"[sendSetUnitCircuitErrorRelease] param [circuitId] Out of Range!!! " + CircuitId);
                return null;
            }
            // The mask ~0x1F is 0xE0, so 0x1F passes and 0x20 is rejected. Replies are checked
            // against the same five-bit rule.
            if( (Status & (byte)(~0x1F)) != 0 ) {
                Log.w(TAG,"[sendSetUnitCircuitErrorRelease] param [status] Unused Bit Set !!! " + String.format("0x%02X",Status));
                return null;
            }

            byte[] req = new byte[2];
            req[0] = CircuitId;
            req[1] = Status;
            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.SetUnitCircuitErrorRelease, req);
            pCircuit = parsingReply_UnitCircuitCommon(DeviceIdx,CircuitId,ahReply);

            if (pCircuit == null) {
                DeviceLog("[sendSetUnitCircuitErrorRelease] Reply is null");
                AddDoCount(DeviceIdx,false);
                return null;
            }
            AddDoCount(DeviceIdx,true);
            return pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendSetUnitCircuitErrorRelease(byte deviceIdx, byte circuitId, byte errorStatus)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }


    /**
     * Validates a three-byte single-circuit reply (ID echo, status, error bits) and fills a
     * Circuit, taking the type from the unit's cached info.
     */
    private DataClasses.CooktopCtrl.Circuit parsingReply_UnitCircuitCommon(byte DeviceIdx, byte CircuitId, byte[] Reply) {
        byte[] ahReply ={0,0};
        DataClasses.CooktopCtrl.Circuit   pCircuit;

        try {
            if (Reply==null) {
                DeviceLog("[parsingReply_UnitCircuitCommon] Reply is null");
                return null;
            }
            // Exactly three bytes are required. Any other length, including an empty reply, is
            // refused.
            if (Reply.length != 3 ) {
                Log.w(TAG,"[parsingReply_UnitCircuitCommon] Reply.length fail #1, not match!! must be 3bytes -> Received length: " + Reply.length );
                return null;
            }
            // The echoed ID must equal the requested one, so a reply meant for a different circuit
            // is never applied.
            if( CircuitId != Reply[0] ) {
                ahReply[0] = CircuitId;
                ahReply[1] = Reply[0];
                Log.w(TAG,"[parsingReply_UnitCircuitCommon] D1 (circuitId) : Circuit is not match!! Req ID ["
                        + ToByteString(ahReply[0]) + ", Rep ID [" + ToByteString(ahReply[1]) +"]" );
                return null;
            }
            if(!DataClasses.CooktopCtrl.DEVICE_STATUS.checkRange(Reply[1])){
                Log.w(TAG,"[parsingReply_UnitCircuitCommon] D2 (Circuit Status) : Out Of Range " + ToByteString(Reply[1]) );
                return null;
            }
            if( (Reply[2] & (byte)(~0x1F)) != 0 ) {
                Log.w(TAG,"[parsingReply_UnitCircuitCommon] D3 (Circuit Error) : Unused Bit Set !!! " + String.format("0x%02X",Reply[2]));
                return null;
            }

            pCircuit = new DataClasses.CooktopCtrl.Circuit();
            pCircuit.hID = Reply[0];
            pCircuit.hStatus = Reply[1];
            pCircuit.hErrorStatus = Reply[2];
            // IDs are 1-based in the type table. An echoed ID of 0, or one past the unit's circuit
            // count, throws an index exception, which the catch turns into null.
            pCircuit.hType = mDriver.Device[DeviceIdx].info.hCircuitType[pCircuit.hID - 1];

            return  pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] parsingReply_UnitCircuitCommon(byte deviceIdx, byte circuitId, byte[] Reply)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }

    /**
     * Reads every circuit of a unit with an empty payload. This is the request used by normal
     * polling and by the Refresh command in do_ctrEmm.
     */
    private DataClasses.CooktopCtrl.Circuit[] sendGetEntireCircuitStatus(byte DeviceIdx) {
        DataClasses.CooktopCtrl.Circuit[] pCircuit;
        byte[] ahReply;

        try {
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendGetEntireCircuitStatus] param [deviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }

            // The reply shape is shared with the set-all and plural error-release commands, so a
            // single parser handles all three.
            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.GetEntireCircuitStatus, null);
            pCircuit = parsingReply_EntireCircuitCommon(DeviceIdx,ahReply);
            if (pCircuit == null) {
                DeviceLog("[sendGetEntireCircuitStatus] Reply is null");
                AddDoCount(DeviceIdx,false);
                return null;
            }
            AddDoCount(DeviceIdx,true);
            return pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendGetEntireCircuitStatus(byte deviceIdx)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }
    /**
     * Sets every circuit of a unit to one status. The payload is just the status byte, and the
     * device returns the full circuit list.
     */
    private DataClasses.CooktopCtrl.Circuit[] sendSetEntireCircuitStatus(byte DeviceIdx, byte Status) {
        DataClasses.CooktopCtrl.Circuit[] pCircuit;
        byte[] ahReply;

        try {
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendSetEntireCircuitStatus] param [deviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }

            if( !DataClasses.CooktopCtrl.DEVICE_STATUS.checkRange(Status) ) {
                Log.w(TAG,"[sendSetEntireCircuitStatus] param [status] Out of Range!!! " + Status);
                return null;
            }
            // A one-byte payload, for example [1] for the close command in do_ctrEmm.
            byte[] req = new byte[1];
            req[0] = Status;
            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.SetEntireCircuitStatus, req);
            pCircuit = parsingReply_EntireCircuitCommon(DeviceIdx,ahReply);
            if (pCircuit == null) {
                DeviceLog("[sendSetEntireCircuitStatus] Reply is null");
                AddDoCount(DeviceIdx,false);
                return null;
            }
            AddDoCount(DeviceIdx,true);
            return pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendSetEntireCircuitStatus(byte deviceIdx, byte status)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }

    /**
     * Clears error bits on several circuits in one request. The arrays are paired by position, and
     * each pair must pass the same ID and error-bit limits as the single-circuit version.
     */
    private DataClasses.CooktopCtrl.Circuit[] sendSetPluralCircuitErrorRelease(byte DeviceIdx,  byte[] CircuitId, byte[] Status) {
        DataClasses.CooktopCtrl.Circuit[] pCircuit;
        byte[] ahReply;

        try {
            if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_CNT) {
                Log.w(TAG,"[sendSetPluralCircuitErrorRelease] param [deviceIdx] Out of Range!!! " + DeviceIdx);
                return null;
            }
            // Both arrays must have the same length, since each ID needs exactly one error value.
            if( CircuitId.length != Status.length ) {
                Log.w(TAG,"[sendSetPluralCircuitErrorRelease] param [circuitId] & param [errorStatus] of length is not match!!! circuitId.length ["
                        + CircuitId.length + "], errorStatus.length [" + Status.length + "]");
                return null;
            }
            for(int i=0; i<CircuitId.length; i++){
                if( CircuitId[i] < 0 || CircuitId[i] >= MAX_CIRCUIT_CNT ){
                    Log.w(TAG,"[sendSetPluralCircuitErrorRelease] param [circuitId[" + i + "]] Out of Range!!! " + CircuitId[i] );
                    return null;
                }
            }
            for(int i=0; i<Status.length; ++i){
                if( (Status[i] & (byte)(~0x1F)) != 0 ) {
                    Log.w(TAG,"[sendSetPluralCircuitErrorRelease] param [errorStatus[" + i +"]] Unused Bit Set !!! " + String.format("0x%02X",Status[i]));
                    return null;
                }
            }
            //---Make Data to Send : 개수, [채널ID, 오류상태] 반복
            int length = 1 + CircuitId.length + Status.length;
            byte[] req = new byte[length];
            int j = 0;
            // The else branch advances i a second time to fill the error byte, so each loop pass
            // after the first writes one whole pair.
            for(int i=0; i<length; ++i){
                if (i == 0) req[i] = (byte)CircuitId.length;
                else { req[i] = CircuitId[j]; ++i; req[i] = Status[j]; ++j; }
            }

            ahReply = SendNRead_Variable((byte)(DeviceIdx + DEVICE_ADDRESS), CMDList.Req.SetPluralCircuitErrorRelease, req);
            pCircuit = parsingReply_EntireCircuitCommon(DeviceIdx,ahReply);
            if (pCircuit == null) {
                DeviceLog("[sendSetPluralCircuitErrorRelease] Reply is null");
                AddDoCount(DeviceIdx,false);
                return null;
            }
            AddDoCount(DeviceIdx,true);
            return pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] sendSetPluralCircuitErrorRelease(byte deviceIdx, byte circuitId, byte errorStatus)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }

    /**
     * Validates a multi-circuit reply: a count byte followed by three bytes per circuit (ID,
     * status, error bits). It then builds the circuit array and updates GasStatus and
     * DetectInputCount.
     */
    private DataClasses.CooktopCtrl.Circuit[] parsingReply_EntireCircuitCommon(byte DeviceIdx, byte[] Reply) {
        DataClasses.CooktopCtrl.Circuit[] pCircuit;

        try {
            if (Reply==null) {
                DeviceLog("[parsingReply_EntireCircuitCommon] Reply is null");
                return null;
            }
            if (Reply.length < 1 ) {
                Log.w(TAG,"[parsingReply_EntireCircuitCommon] Reply.length fail #1, shorter than 1byte -> Received length: " + Reply.length );
                return null;
            }
            // The count byte is checked with the same DEVICE_ID range helper used for circuit IDs.
            if(!DataClasses.CooktopCtrl.DEVICE_ID.checkRange(Reply[0])){
                Log.w(TAG,"[parsingReply_EntireCircuitCommon] D2 (Circuit Cnt) : Out Of Range " + ToByteString(Reply[0]) );
                return null;
            }
            // For example, a count of 2 requires exactly 7 bytes. A negative count gives a
            // non-positive expectation that no real reply length can match.
            int nExpectLength = Reply[0] * 3 + 1;
            if(Reply.length != nExpectLength ) {
                Log.w(
                        TAG,
                        "[parsingReply_EntireCircuitCommon] Reply.length fail #2, not match!! nExpectedLength [" +
                                nExpectLength + "], Reply.length [" + Reply.length + "]"
                );
                return null;
            }
            // The first pass validates every record before anything is built. A bad record
            // therefore leaves GasStatus, DetectInputCount and the cache untouched.
            int ReplyIdx = 1;
            if(Reply[0] >0) {
                for (int i = 0; i < Reply[0]; ++i) {
                    if(!DataClasses.CooktopCtrl.DEVICE_ID.checkRange(Reply[ReplyIdx++])){
                        Log.w(TAG,"[parsingReply_EntireCircuitCommon] D" + (i+1)+ " (Circuit Cnt) : Out Of Range " + ToByteString(Reply[ReplyIdx-1]) );
                        return null;
                    }
                    if(!DataClasses.CooktopCtrl.DEVICE_STATUS.checkRange(Reply[ReplyIdx++])){
                        Log.w(TAG,"[parsingReply_EntireCircuitCommon] D" + (i+2)+ " (Circuit Status) : Out Of Range " + ToByteString(Reply[ReplyIdx-1]) );
                        return null;
                    }
                    if( (Reply[ReplyIdx++] & (byte)(~0x1F)) != 0 ) {
                        Log.w(TAG,"[parsingReply_EntireCircuitCommon] D" + (i+3)+ " (Circuit Error) : Unused Bit Set !!! " + String.format("0x%02X",Reply[ReplyIdx-1]));
                        return null;
                    }
                }
            }
            //------------------------------------------------- Reply Check OK
            pCircuit = new DataClasses.CooktopCtrl.Circuit[Reply[0]];
            ReplyIdx = 1;
            boolean bFaultGasDetected = false;
            boolean bFaultFireDetected = false;
            if(Reply[0] >0) {
                GasStatus = 1;
                for (int i = 0; i < Reply[0]; ++i) {
                    pCircuit[i] = new DataClasses.CooktopCtrl.Circuit();
                    pCircuit[i].hID = Reply[ReplyIdx++];
                    // Types are assigned by position in the reply, not by the circuit ID, so the
                    // reply order must match the unit's info table.
                    pCircuit[i].hType = mDriver.Device[DeviceIdx].info.hCircuitType[i];
                    pCircuit[i].hStatus = Reply[ReplyIdx++];
                    if(pCircuit[i].hStatus !=1 && pCircuit[i].hStatus != 0) GasStatus = pCircuit[i].hStatus;
                    pCircuit[i].hErrorStatus = Reply[ReplyIdx++];
                    // Error bits feed the consecutive-detection counter only when the 5-time
                    // option is on. With the option off, the counter resets on every reply.
                    if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasDetect_5time) {
                        if (pCircuit[i].getErrorStatus_Leakage()) bFaultGasDetected = true;
                        if (pCircuit[i].getErrorStatus_Fire()) bFaultFireDetected = true;
                    }
                }
            }

            // Counts consecutive faulty replies across all units, since this single counter is
            // shared. A clean reply from any unit resets it.
            if(bFaultGasDetected || bFaultFireDetected) DetectInputCount++; else DetectInputCount = 0;
            return  pCircuit;
        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "[Exception] parsingReply_EntireCircuitCommon(byte deviceIdx, byte[] Reply)");
            LogUtil.errorLogInfo("", TAG,e);
            return null;
        }
    }
    /**
     * Merges a full circuit list into the cache. It sends gas or fire alerts per flagged circuit,
     * and calls StatusChanged only when something differs or bFirstNotify is set, so unchanged
     * polls cost no notification.
     */
    private boolean updateVariables(byte DeviceIdx,  DataClasses.CooktopCtrl.Circuit[] pCircuit, boolean bFirstNotify){
        boolean bChanged = false;
        // Indexes outside the discovered range, or a unit with no cached circuit array, are
        // dropped without alerts or notification.
        if( DeviceIdx < 0 ) return false;
        if( DeviceIdx >= mDriver.Polling.SearchDeviceCount ) return false;
        if( mDriver.Device[DeviceIdx].circuit == null ) return false;

        DataClasses.CooktopCtrl.Circuit[] pTemp = mDriver.Device[DeviceIdx].circuit;
        bChanged = true;
        // A same-length list is compared field by field. Any difference, or a missing cached
        // entry, counts as a change.
        if ( pTemp.length == pCircuit.length){
            bChanged = false;
            for(byte i=0; i< pTemp.length; i++) {
                if(pTemp[i] == null) {
                    bChanged = true;
                    break;
                }
                if (pTemp[i].getCircuitID() != pCircuit[i].getCircuitID() ||
                        pTemp[i].getCircuitType() != pCircuit[i].getCircuitType() ||
                        pTemp[i].getCircuitStatus() != pCircuit[i].getCircuitStatus() ||
                        pTemp[i].getErrorStatus() != pCircuit[i].getErrorStatus() ) {
                    bChanged = true;
                    break;
                }
            }
        }else {
            Log.w("Cooktop_Controller", "[updateVariables] Device Change !!! Circuit Cnt is different!!!");
            // A different circuit count marks the unit uninstalled. The next do_ctr visit then
            // re-reads device info instead of circuit status.
            mDriver.Device[DeviceIdx].info.bInstall = false;
        }
        //---------- 가스/화재 감지 통보
        boolean bPrevDetect;    //arm상태 판단 변수
        WallpadStatusData wStatusDB;
        int nAlarmStatus;
        int nAlarmType;

        // Alerts are evaluated for every flagged circuit in each reply, even when the cache is
        // unchanged, so a persisting fault can alert again on later polls.
        for (byte j = 0; j < pCircuit.length; ++j){
            if (pCircuit[j].getErrorStatus_Leakage()) {
                try {
                    // Opens the status database only for flagged circuits and closes it before
                    // deciding. The read values are used only for the suppression test below.
                    wStatusDB = new WallpadStatusData(ServiceMain.svcContext);
                    nAlarmStatus = wStatusDB.GetAlarmStatus();
                    nAlarmType = wStatusDB.GetAlarmType();
                    wStatusDB.closeDB();

                    //arm상태에서 AlarmType 2 인경우는 전송안함...
                    bPrevDetect = (nAlarmStatus == 1 || nAlarmStatus == 2) && (nAlarmType == 2);

                    // An alert is suppressed while the stored alarm status is 1 or 2 and the alarm
                    // type is 2, as the comment above notes.
                    if (!bPrevDetect){
                        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasDetect_5time) {
                            // With the 5-time option the alert needs five consecutive faulty
                            // replies. Resetting the counter afterwards means a persisting fault
                            // alerts about once every five replies.
                            if (DetectInputCount >= 5) {
                                Log.i(TAG, "[UpdateVariables] Get_GasDetect_5time - GasDetected - Send_AlertBR");
                                Send_AlertBR(1);
                                DetectInputCount = 0;
                            } else {
                                if (DetectInputCount != 0)
                                    Log.i(TAG, "[UpdateVariables] (DetectInputCount < 5) --> " + DetectInputCount);
                            }

                        }
                        else {
                            // Without the option every flagged circuit alerts immediately, so one
                            // reply with two leaking circuits sends two broadcasts.
                            Log.i(TAG, "[UpdateVariables] GasDetected - Send_AlertBR");
                            Send_AlertBR(1);
                        }
                    }
                } catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG,e);
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] UpdateVariables - bFaultGasDetected");
                    LogUtil.errorLogInfo("", TAG,e);
                }
            }

            // Same flow as the leakage branch, but with kind 2. Both branches share
            // DetectInputCount, so a gas alert's reset also delays a fire alert in the same reply.
            if (pCircuit[j].getErrorStatus_Fire()) {
                try {
                    wStatusDB = new WallpadStatusData(ServiceMain.svcContext);
                    nAlarmStatus = wStatusDB.GetAlarmStatus();
                    nAlarmType = wStatusDB.GetAlarmType();
                    wStatusDB.closeDB();

                    //arm상태에서 AlarmType 2 인경우는 전송안함...
                    bPrevDetect = (nAlarmStatus == 1 || nAlarmStatus == 2) && (nAlarmType == 2);

                    if (!bPrevDetect){
                        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_GasDetect_5time) {
                            if (DetectInputCount >= 5) {
                                Log.i(TAG, "[UpdateVariables] Get_GasDetect_5time - FireDetected - Send_AlertBR");
                                Send_AlertBR(2);
                                DetectInputCount = 0;
                            } else {
                                if (DetectInputCount != 0)
                                    Log.i(TAG, "[UpdateVariables] (DetectInputCount < 5) --> " + DetectInputCount);
                            }
                        }
                        else {
                            Log.i(TAG, "[UpdateVariables] FireDetected - Send_AlertBR");
                            Send_AlertBR(2);
                        }
                    }
                } catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG, e);
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] UpdateVariables - bFaultFireDetected");
                    LogUtil.errorLogInfo("", TAG, e);
                }
            }
        }

        if(bChanged || bFirstNotify){
            // Replaces the whole cached array with the new list, which also repairs null entries
            // and length changes.
            mDriver.Device[DeviceIdx].circuit = pCircuit;
            StatusChanged(DeviceIdx);
            DeviceLog( "updateVariables !!!! ***************************************");
            DeviceLog( mDriver.Device[DeviceIdx].ToDebugString(DeviceIdx));
            return true;
        }
        return false;
    }

    /**
     * Sends the alert as a system-wide broadcast. Receivers read the kind from the "KIND" integer
     * extra.
     */
    private void Send_AlertBR(int kind){
        //1은 가스, 2는 화재감지.
        Intent i = new Intent();
        i.setAction("WALLPAD_ALERT");
        i.putExtra("KIND",kind);
        // Uses the shared service context, so an alert can be sent from the polling path without
        // an Activity or receiver context.
        ServiceMain.svcContext.sendBroadcast(i);
    }

    /**
     * Single-circuit version of the cache merge, used after setUnitCircuitClose. CircuitIdx is the
     * array position, and this path raises no gas or fire alerts.
     */
    private boolean updateVariables(byte DeviceIdx, byte CircuitIdx, DataClasses.CooktopCtrl.Circuit pCircuit,  boolean bFirstNotify){
        boolean bChanged = false;
        DataClasses.CooktopCtrl.Circuit pTemp ;

        if( DeviceIdx < 0 ) return false;
        if( DeviceIdx >= mDriver.Polling.SearchDeviceCount ) return false;
        if( mDriver.Device[DeviceIdx].circuit == null ) return false;
        // Relies on the cached array holding an entry at CircuitIdx. An index beyond the array, or
        // a null entry, throws here, and no catch in this method handles it.
        pTemp = mDriver.Device[DeviceIdx].circuit[CircuitIdx];
        if(pTemp.getCircuitID() != pCircuit.getCircuitID() ||
            pTemp.getCircuitType() != pCircuit.getCircuitType() ||
            pTemp.getCircuitStatus() != pCircuit.getCircuitStatus() ||
            pTemp.getErrorStatus() != pCircuit.getErrorStatus() ) bChanged = true;
        // Only the one slot is replaced. StatusChanged still reports at unit level, with the unit
        // index.
        if(bChanged || bFirstNotify) {
            mDriver.Device[DeviceIdx].circuit[CircuitIdx] = pCircuit;
            StatusChanged(DeviceIdx);
            DeviceLog( "updateVariables_EntireCircuit !!!! ***************************************");
            DeviceLog( pCircuit.ToDebugString(DeviceIdx));
            return true;
        }
        return false;
    }
}
