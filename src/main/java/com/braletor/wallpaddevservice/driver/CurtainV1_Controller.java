/*
 * Drives a curtain unit on a wall-pad serial bus through a request/reply exchange of fixed
 * five-byte payloads. Repeated do_ctr calls run a polling state machine kept in the inner Driver:
 * First searches for the unit, FirstTimeOut keeps probing when nothing answered, and Normal polls
 * the found unit and reports changes through updateVariables and StatusChanged. Outside callers
 * reach the unit through do_ctrEmm and NoSinkCtrl, which reject every request until polling
 * reaches Normal. Both the polling path and the command path go through sendGetUnitCurtainStatus
 * or sendSetUnitCurtainStatus and then parsingReply_UnitCurtainCommon, and they share the same
 * Driver device slots.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/*
Instruction format

### Command Request
--------------------------------------------------
Command | CMD (byte) | D1 (byte) | D2 (byte) |
--------------------------------------------------
0x00    | GetUnitCurtainStatus
0x02    | SetUnitCurtainStatus   | UnitCurtainStatus


### Command Reply
--------------------------------------------------
Command Reply |    Reply CMD (byte) | D1 (byte) | D2 (byte) | D3 (byte) | D4 (byte) | D5 (byte) |
--------------------------------------------------
0x01          | GetUnitCurtainStatus

D2 : current curtain status (0 - 3)

D3 : Grouping count (0 - 10)

D4 : None

D5 : Curtain Error (bit 1 - 3 : unused)

*/

@SuppressWarnings("deprecation")
public class CurtainV1_Controller extends DeviceManager {

    /**
     * Base bus address. The constructor sets it to 0x90 or 0x80, and each frame goes to this base
     * plus the unit index plus one, so unit 0 on base 0x80 is addressed as 0x81.
     */
    private byte DEVICE_ADDRESS = (byte) 0x80;
    private static final String TAG = "CurtainV1_Controller";
    /**
     * Only one unit slot exists. Every search and poll loop therefore covers index 0 alone, and
     * the send methods reject any other index.
     */
    private final byte MAX_DEVICE_CNT = 1;
    /**
     * Number of full search rounds in the First state before the controller chooses between Normal
     * and FirstTimeOut.
     */
    private final int MAX_SEARCH_COUNT = 3;

    /**
     * InterOp Receiver
     */
    private DriverInterOpAPI driverInterOpAPI = null;

    /**
     * Driver Instance
     */
    private Driver mDriver = null;

    /**
     * Broadcast Receiver
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only logs the action it receives and changes no controller state.
            String action =  intent.getAction();
            DeviceLog("Receive Notify BR [" + action +"]");
        }
    };

    /**
     * The flag picks which of the two bus base addresses this instance talks to, so two instances
     * can serve units at 0x90 and 0x80.
     */
    public CurtainV1_Controller(boolean isDefaultDevice) {
        if (isDefaultDevice) {
            DEVICE_ADDRESS = (byte)0x90;
        } else {
            DEVICE_ADDRESS = (byte) 0x80;
        }

            // Creating the Driver here starts polling in the First state with zeroed counters, so
            // do_ctr begins with a device search.
            mDriver = new Driver();

    }

    @Override
    public void DeviceLog(String msg)
    {
        // Debug output is dropped entirely while log_sw is off; warnings and errors elsewhere use
        // Log directly and are not gated.
        if(!log_sw) {
            return;
        }

        Log.d(TAG, msg);
    }

    /**
     * Returns true only when a Driver exists and polling has reached Normal, and logs the outcome.
     * The callers in do_ctr ignore the return value.
     */
    private boolean registerDeviceBR() {

        DeviceLog("registerDeviceBR - Start");

        if(mDriver == null){
            return false;
        }

        if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) {

            return false;
        }

        DeviceLog("registerDeviceBR - OK");
        return true;
    }

    /**
     * onCreate
     */
    @Override
    protected void do_boot() {

        // DriverInterOpAPI Instancing...
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);

    }

    /**
     * Each call advances the polling state machine by one step, so the caller must invoke it
     * repeatedly. In First one call probes every slot, while FirstTimeOut and Normal probe one
     * slot per call.
     */
    @Override
    protected void do_ctr() {

        DeviceLog("Polling ");

        switch (mDriver.Polling.Status) {
            case Driver.PollingList.STATUS.First:

                DataClasses.CurtainCtrl.Curtain LightInfoTemp;
                byte DeviceNum = 0;
                // One search round: every slot that returns a valid status reply is stored as
                // installed, and DeviceNum ends as one past the highest slot that answered.
                for( byte i = 0; i < MAX_DEVICE_CNT; i++) {

                    LightInfoTemp = sendGetUnitCurtainStatus(DEVICE_ADDRESS, i);

                    if (LightInfoTemp != null) {
                        DeviceNum = (byte) (i + 1);
                        mDriver.Device[i].curtain = LightInfoTemp;

                        mDriver.Device[i].info = new DataClasses.CurtainCtrl.Info();
                        mDriver.Device[i].info.bInstall = true;

                        Log.i(TAG, "SearchDevice  Address = " + DEVICE_ADDRESS + ", DeviceNum = " + DeviceNum + "      OK!!!");
                    }
                    else
                        Log.i(TAG, "SearchDevice  Address = " +  DEVICE_ADDRESS + ", DeviceNum = " + (i+1) + "      Fail!!!");
                }

                // The highest count seen across all rounds is kept, so a unit that answers in any
                // one of the three rounds is counted even if it misses later rounds.
                if(DeviceNum > mDriver.Polling.SearchDeviceCount)
                    mDriver.Polling.SearchDeviceCount = DeviceNum;

                mDriver.Polling.SearchTryCount++;

                // Example: with MAX_SEARCH_COUNT 3, the third call in First decides. If the unit
                // answered in any round, SearchDeviceCount is 1 and polling moves to Normal.
                // Otherwise it moves to FirstTimeOut.
                if (mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT) {

                    if (mDriver.Polling.SearchDeviceCount != 0x00) {

                        mDriver.Polling.SearchEnd = true;
                        mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                        registerDeviceBR();

                        Log.i(TAG, "First - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);

                        // Communication data is sized from the found device count. SearchEnd stays
                        // true, so the Normal branch later checks getCommCNTGeneration before it
                        // generates again.
                        super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);

                        // Driver Initial Checker Remove...
                        ServiceMain.deviceInitChecker.Remove(DeviceName);

                    } else {
                        // The init checker entry is removed on both outcomes, so a failed search
                        // still ends the startup wait while probing continues in FirstTimeOut.
                        mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);

                        Log.i(TAG, "--------------------------------------------------");
                        Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                        Log.i(TAG, "--------------------------------------------------");

                        // Driver Initial Checker Remove...
                        ServiceMain.deviceInitChecker.Remove(DeviceName);
                    }
                }

                break;

            case Driver.PollingList.STATUS.FirstTimeOut:

                // Search 되지 않은 장치만 Search 를 진행한다...
                DataClasses.CurtainCtrl.Curtain unitCurtainInfoTemp =
                        sendGetUnitCurtainStatus(DEVICE_ADDRESS, mDriver.Polling.CurrentAddress);

                // A unit that answers late is stored the same way as in First, and the count
                // becomes one past its index, for example index 0 gives count 1.
                if (unitCurtainInfoTemp != null) {
                    mDriver.Device[mDriver.Polling.CurrentAddress].curtain = unitCurtainInfoTemp;

                    mDriver.Device[mDriver.Polling.CurrentAddress].info = new DataClasses.CurtainCtrl.Info();
                    mDriver.Device[mDriver.Polling.CurrentAddress].info.bInstall = true;

                    mDriver.Polling.SearchDeviceCount = (byte) (mDriver.Polling.CurrentAddress + 1);
                 }

                // 마지막 Device 까지 Search 했을 경우...
                mDriver.Polling.CurrentAddress++;
                // After the last slot the probe wraps to slot 0. Polling moves to Normal only if
                // something was found, so with no answer FirstTimeOut keeps probing on every call.
                if (mDriver.Polling.CurrentAddress >= MAX_DEVICE_CNT) {
                    mDriver.Polling.CurrentAddress = 0;

                    if (mDriver.Polling.SearchDeviceCount != 0x00) {
                        mDriver.Polling.SearchEnd = true;
                        mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                        registerDeviceBR();

                        Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                    }
                }

                break;

            case Driver.PollingList.STATUS.Normal:

                // Communication 류의 이름을 가진 device controller 를 위한 소스
                if(mDriver.Polling.SearchEnd) {
                    // SearchEnd is consumed once, the first time Normal runs after a search
                    // finishes.
                    mDriver.Polling.SearchEnd = false;

                    byte DeviceCount = mDriver.Polling.SearchDeviceCount;

                    // Generation is skipped when the First branch already did it, which avoids
                    // building communication data twice for the same search.
                    if(!super.getCommCNTGeneration())
                        super.CommDataGeneration(DeviceCount);

                }

                // CurrentAddress is always below SearchDeviceCount here, because the wrap at the
                // end of this branch and the FirstTimeOut count keep it in that range.
                byte deviceIdx = mDriver.Polling.CurrentAddress;

                // 설치된 장치만 폴링을 한다...
                if(mDriver.Device[deviceIdx].info.bInstall) {
                    DataClasses.CurtainCtrl.Curtain CurtainInfoTemp = sendGetUnitCurtainStatus(DEVICE_ADDRESS, deviceIdx);
                    if (CurtainInfoTemp != null) {

                        // First Notify UI Configuration
                        boolean bNotityUI = false;
                        // Only the first successful poll of slot 0 after a Driver is created
                        // forces a UI notification, even when the status is unchanged. Later polls
                        // notify only on real changes.
                        if (mDriver.bDeviceFirstNotify == false) {
                            if (deviceIdx == 0) {
                                bNotityUI = true;
                                mDriver.bDeviceFirstNotify = true;
                            }
                        }
                        // The poll result is stored and reported only when updateVariables finds a
                        // difference or the forced flag is set.
                        updateVariables(deviceIdx, CurtainInfoTemp, bNotityUI);
                    }
                } else {

                    // 설치되지 않은 장치도 폴링 시도...
                    DataClasses.CurtainCtrl.Curtain newCurtainInfoTemp = sendGetUnitCurtainStatus(DEVICE_ADDRESS, deviceIdx);
                    // A slot that answers after being marked absent is adopted as installed
                    // without a status-change report. Its next Normal poll then compares against
                    // this reply.
                    if (newCurtainInfoTemp != null) {
                        mDriver.Device[deviceIdx].curtain = newCurtainInfoTemp;

                        mDriver.Device[deviceIdx].info = new DataClasses.CurtainCtrl.Info();
                        mDriver.Device[deviceIdx].info.bInstall = true;

                        // 설치 체크 기능 추가에 따른 Installer 컨트롤 함수 호출
                        AddDoCount(deviceIdx, true);
                    }
                    else
                    {
                        // 설치 체크 기능 추가에 따른 Installer 컨트롤 함수 호출
                        AddDoCount(deviceIdx, false);
                    }
                }


                // Seq. ++
                mDriver.Polling.CurrentAddress++;
                // With SearchDeviceCount 1 the index returns to 0 after every poll, so the single
                // unit is polled on each call.
                if (mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount) {
                    mDriver.Polling.CurrentAddress = 0;
                }
                break;

            default:
                // An unknown status rebuilds the Driver, which drops all device data and restarts
                // the search in First.
                mDriver = new Driver();
                break;
        }

    }

    /**
     * No Sink 인터페이스를 가지는 장치...
     */
    @Override
    public String NoSinkCtrl(String cmd) {

        DeviceLog("[NoSinkCtrl] Start");

        // Requests are refused with -110 while the search is still running, because slot data and
        // SearchDeviceCount are not final yet.
        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        // The command string is split into a command name and up to 5 byte parameters. Any nonzero
        // parse result is returned as -2.
        CtrDevFormat ParsingData = GetCtrDevParamParsing(cmd, 5);
        if (ParsingData.ret != 0) {

            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ParsingData.ret + ")");
            return "FAIL;-2";
        }

        if( ParsingData.CmdStr != null) {

            if (ParsingData.CmdStr.equals("Refresh")) {

                // The index is not checked here; RefreshResult rejects out-of-range values with
                // -300.
                byte index = ParsingData.param[0];

                DeviceLog("[Refresh] Index : " + String.format("0x%02X", index));

                return RefreshResult(index);
            }
        }

        return "FAIL;-1";
    }


    /**
     * Main Interface
     * @param Mem =  DeviceCtrSHMem
     * @return String type...
     */

    @Override
    protected String do_ctrEmm(DeviceCtrSHMem Mem) {

        // Every result string is returned and also written to Mem.retVal, so callers can read it
        // either way. Refresh queries the unit again before it answers, unlike NoSinkCtrl.
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + Mem.cmd);
        DeviceLog("StrArg : " + Mem.StrArg);

        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            return Mem.retVal = "FAIL;-110";
        }

        CtrDevFormat ParsingData = GetCtrDevParamParsing(Mem.StrArg, 5);
        if (ParsingData.ret != 0) {

            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ParsingData.ret + ")");
            Mem.retVal = "FAIL;-2";
            return "FAIL;-2";
        }

        if( ParsingData.CmdStr != null){

            //
            //  Refresh
            //

            if(ParsingData.CmdStr.equals("Refresh")) {
                try {
                    byte index = ParsingData.param[0];

                    // Only indices below SearchDeviceCount pass. With one found unit, index 0 is
                    // accepted and index 1 or any negative value gives -300.
                    if (!DeviceIndexRangeCheck(index)) {

                        Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + index + ")");
                        Mem.retVal = "FAIL;-300";

                        return "FAIL;-300";
                    }

                    // 1. ** Command Send !!! and Parsing...
                    DataClasses.CurtainCtrl.Curtain curtainInfo = sendGetUnitCurtainStatus(DEVICE_ADDRESS, index);
                    // A fresh reply replaces the stored data only if it differs, without forcing a
                    // UI notification. The reply string is then built from the stored data.
                    if (curtainInfo != null) {
                        updateVariables(index ,curtainInfo, false);

                        // 2. *** Send Result Class To InterOp_NT !!!
                        Mem.retVal = RefreshResult(index);

                        return Mem.retVal;
                    }
                    else
                    {
                        // -111 means the unit gave no reply, or gave one that failed the range
                        // checks in parsingReply_UnitCurtainCommon.
                        return Mem.retVal = "FAIL;-111";
                    }

                }catch (RuntimeException e) {
                    // Any failure during the request, such as too few parsed parameters, becomes
                    // the generic -100000 result.
                    LogUtil.errorLogInfo("", TAG, e);
                    Mem.retVal = "FAIL;-100000";
                    return "FAIL;-100000";
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
                    LogUtil.errorLogInfo("", TAG, e);
                    Mem.retVal = "FAIL;-100000";
                    return "FAIL;-100000";
                }
            }

            //
            //  setUnitCurtainStatus
            //
            else if(ParsingData.CmdStr.equals("setUnitCurtainStatus")) {
                try {

                    byte index = ParsingData.param[0];
                    // param[1] is sent unchanged as the first payload byte. The protocol table at
                    // the top describes the curtain status as ranging from 0 to 3, but no range
                    // check is made here.
                    byte status = ParsingData.param[1];

                    if(!DeviceIndexRangeCheck(index)) {

                        Log.w(TAG, "[do_ctrEmm -> setUnitCurtainStatus] Param : Index - Out Of Range !!! (Index:" + index+ ")");
                        Mem.retVal = "FAIL;-300";
                        return "FAIL;-300";
                    }

                    // A slot inside the searched range can still be marked absent, because
                    // installation is only set when the unit answers.
                    if(mDriver.Device[index].info.bInstall == false) {

                        Log.w(TAG, "[do_ctrEmm -> setUnitCurtainStatus] Device [" + index + "]  No Install !!!");
                        Mem.retVal = "FAIL;-110";
                        return "FAIL;-110";
                    }

                    // 1. ** Command Send !!! and Parsing...
                    DataClasses.CurtainCtrl.Curtain curtainInfo = sendSetUnitCurtainStatus(index, status);
                    // The reply to the set command is parsed like a status reply, so on success
                    // the stored state reflects what the unit reports.
                    if (curtainInfo != null) {
                        updateVariables(index ,curtainInfo, false);

                        // 2. *** Send Result Class To InterOp_NT !!!
                        Mem.retVal = "SUCCESS";

                        return "SUCCESS";
                    }
                    else
                    {
                        return Mem.retVal = "FAIL;-111";
                    }

                }catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG, e);
                    Mem.retVal = "FAIL;-100000";
                    return "FAIL;-100000";
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> setUnitCircuitClose");
                    LogUtil.errorLogInfo("", TAG, e);
                    Mem.retVal = "FAIL;-100000";
                    return "FAIL;-100000";
                }
            }
        }

        //
        //  UNKNOWNCMD
        //
        Mem.retVal = "UNKNOWNCMD";
        // This result covers a null command name as well as any name other than Refresh and
        // setUnitCurtainStatus.
        return "UNKNOWNCMD";
    }

    /**
     * Check Range Device Index
     */
    private boolean DeviceIndexRangeCheck(byte index) {

        try {
            // SearchDeviceCount is zero until a search succeeds, so every index fails this check
            // before then.
            if(index < 0 || index >= mDriver.Polling.SearchDeviceCount) {               // 검색된 Device 에 대해서만...
                return false;
            } else {
                return true;
            }

        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return false;

        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }
    }

    /**
     * Refresh 시 결과 Pack...
     */
    private String RefreshResult(byte index){

        // If an exception stops the string building, this default is what the caller gets back.
        String ret = "FAIL;-100000";

        DeviceLog("RefreshResult call : ");

        // Parameter Range Check...
        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) ) {
            // The status and index checks run before the null checks on mDriver below, so they
            // read mDriver.Polling directly.
            return "FAIL;-110";
        }

        if( (index < 0) || (index >= mDriver.Polling.SearchDeviceCount)) {
            return "FAIL;-300";
        }


        try {

            if (mDriver == null)
                return "FAIL;-110";

            if (mDriver.Device == null)
                return "FAIL;-110";

            if (mDriver.Device[index].info == null)
                return "FAIL;-110";

            if (mDriver.Device[index].curtain == null)
                return "FAIL;-110";

            // Device Info...
            DataClasses.CurtainCtrl InfoInst = mDriver.Device[index];

            // Reply format: "SUCCESS;<index>;<bInstall>;" and, for an installed unit, group ID,
            // curtain ID, status and error, each followed by ';'. An absent unit at index 0 yields
            // "SUCCESS;0;false;".
            ret = "SUCCESS;" + index + ";";
            ret += InfoInst.info.bInstall + ";";

            // 장치가 설치되지 않은 경우...
            if (InfoInst.info.bInstall == false)
                return ret;

            // 그 외...
            ret += InfoInst.curtain.getCurtainGroupID() + ";";
            // The group ID is the bus base address and the curtain ID is the slot index, as set in
            // parsingReply_UnitCurtainCommon.
            ret += InfoInst.curtain.getCurtainID() + ";";
            ret += InfoInst.curtain.getCurtainStatus() + ";";
            ret += InfoInst.curtain.getErrorStatus() + ";";

        } catch (RuntimeException e) {
            // Both catch blocks return the default failure string and drop any partly built reply.
            LogUtil.errorLogInfo("", TAG, e);
            //.... Default ret;

        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
            //.... Default ret;
        }

        DeviceLog("RefreshResult return : " + ret);
        return ret;
    }


    private DataClasses.CurtainCtrl.Curtain sendGetUnitCurtainStatus(byte DeviceAddress, byte index) {

        try {

            // The index is checked against the slot array size, not against SearchDeviceCount, so
            // this method can also probe slots that have not been found yet, as the search states
            // require.
            if(index < 0 || index >= MAX_DEVICE_CNT)
            {
                Log.w(TAG, "[sendGetUnitCircuitStatus] param [deviceIdx] Out of Range!!! "+ index);
                return null;
            }

            // A status query carries five zero bytes; the unit is selected by the address, not by
            // the payload.
            byte[] sendReq = new byte[5];
            for( int i = 0; i < sendReq.length; i++) {
                sendReq[i] = (byte)0x00;
            }

            byte[] Reply;

            // Address arithmetic is done in byte: for base 0x90 and index 0 the target is 0x91.
            // The command byte comes from CMDList.Req.
            Reply = SendNRead_Fixed((byte)( DeviceAddress + index + 1),CMDList.Req.GetUnitCurtainStatus,sendReq);

            DataClasses.CurtainCtrl.Curtain ret = parsingReply_UnitCurtainCommon(DeviceAddress, index, Reply);
            // Every attempt reports success or failure for the slot through AddDoCount, including
            // attempts made during the search.
            if(ret == null) {

                DeviceLog("[sendGetUnitCircuitStatus] Reply is null");
                AddDoCount(index, false);
                return null;

            } else {
                AddDoCount(index, true);
                return ret;
            }

        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendGetUnitCurtainStatus(byte GroupID, byte curtainID)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }


    private DataClasses.CurtainCtrl.Curtain sendSetUnitCurtainStatus(byte index, byte Status) {

        try {

            if(index < 0 || index >= MAX_DEVICE_CNT)
            {
                Log.w(TAG, "[sendSetUnitCircuitStatus] param [circuitId] Out of Range!!! "+ index);
                return null;
            }

            byte[] sendReq = new byte[5];
            // Payload byte 0 holds the requested curtain status, and the remaining four bytes stay
            // zero.
            sendReq[0] = Status;
            for( int i = 1; i < sendReq.length; i++) {
                sendReq[i] = (byte)0x00;
            }

            byte[] Reply;

            // This uses the DEVICE_ADDRESS field directly, while the status query takes the
            // address as a parameter.
            Reply = SendNRead_Fixed((byte)(DEVICE_ADDRESS + index +1),CMDList.Req.SetUnitCurtainStatus,sendReq);

            DataClasses.CurtainCtrl.Curtain ret = parsingReply_UnitCurtainCommon(DEVICE_ADDRESS, index, Reply);
            if(ret == null) {

                DeviceLog("[sendSetUnitCircuitStatus] Reply is null");
                AddDoCount(index, false);
                return null;

            } else {
                AddDoCount(index, true);
                return ret;
            }

        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception] sendSetUnitCircuitStatus(byte deviceIdx, byte circuitId, byte status)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    private DataClasses.CurtainCtrl.Curtain parsingReply_UnitCurtainCommon(byte deviceAddress, byte index, byte[] Reply)
    {
        try {

            if(Reply == null)
            {
                DeviceLog("[parsingReply_UnitCurtainCommon] Reply is null");
                return null;
            }

            // A valid reply must be exactly 5 bytes: D1 to D5 at positions 0 to 4.
            if(Reply.length != 5)
            {
                Log.w(TAG, "[parsingReply_UnitCurtainCommon] Reply.length fail #1, not match!! must be 5bytes -> Received length: " +Reply.length);
                return null;
            }

            // D1 and D4 are read or skipped without any check, and neither is stored.
            byte D1 = Reply[0];

            // D2 : 커튼상태
            byte D2 = Reply[1];
            // Java bytes are signed, so any raw value from 0x80 to 0xFF arrives negative and fails
            // the lower bound just like a value above 3.
            if((D2 < 0) || (D2 > 3)) {
                Log.w(TAG, "[parsingReply_UnitCurtainCommon] D2 (Curtain Status) : Out Of Range " + ToByteString((byte)D2));
                return null;
            }

            byte D3 = Reply[2];
            // The group count must lie between 0 and 10; a reply such as {x, 2, 11, y, 0} is
            // rejected here.
            if(D3 < 0 || D3 > 10) {
                Log.w(TAG, "[parsingReply_UnitCurtainCommon] D3 (Curtain Group Control Count) : Out Of Range " + ToByteString((byte)D3));
                return null;
            }

            byte D5 = Reply[4];
            // Mask 0x0E covers bits 1 to 3, which must be clear. For example D5 0x01 passes, while
            // 0x02 or 0x08 rejects the whole reply.
            if( (D5 & 0x0E) != 0 ) {

                Log.w(TAG, "[parsingReply_UnitCurtainCommon] D5 (Curtain Error) : Unused Bit Set !!! " + String.format("0x%02X", D5));
                return null;
            }

            // Group ID and curtain ID come from the caller's address and index, not from the
            // reply, and only positions 1, 2 and 4 of the reply are stored.
            DataClasses.CurtainCtrl.Curtain ret = new DataClasses.CurtainCtrl.Curtain();
            ret.setCurtainGroupID(deviceAddress);
            ret.setCurtainID(index);
            ret.setCurtainStatus(Reply[1]);
            ret.setGroupCount(Reply[2]);
            ret.setErrorStatus(Reply[4]);

            return ret;

        }catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        }catch (Exception e) {
            Log.e(TAG, "[Exception] parsingReply_UnitCircuitCommon(byte deviceIdx, byte circuitId, byte[] Reply)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return  null;
    }

    /**
     * 상태가 바뀌었거나 강제 통보일 경우 저장 후 StatusChanged 호출...
     */
    private boolean updateVariables(byte index, DataClasses.CurtainCtrl.Curtain newInfo, boolean bNotifyUI) {

        // A report is made only for a slot inside the searched range that already holds stored
        // curtain data. A first reading is stored by the search code, not here.
        if (index < 0)
            return false;

        if (index >= mDriver.Polling.SearchDeviceCount)
            return false;

        if (mDriver.Device[index].curtain == null)
            return false;

        DataClasses.CurtainCtrl.Curtain oldInfo = mDriver.Device[index].curtain;

        // Group count is left out of the comparison, so a change in D3 alone neither replaces the
        // stored object nor triggers StatusChanged.
        boolean bChanged = (oldInfo == null)
                || (oldInfo.getCurtainID() != newInfo.getCurtainID())
                || (oldInfo.getCurtainStatus() != newInfo.getCurtainStatus())
                || (oldInfo.getErrorStatus() != newInfo.getErrorStatus());

        // Returns false and keeps the old object when nothing compared differs and no notification
        // is forced.
        if (!bChanged && !bNotifyUI)
            return false;

        // The new object is stored before StatusChanged runs, so code reacting to the change reads
        // the new values.
        mDriver.Device[index].curtain = newInfo;
        StatusChanged(index);

        DeviceLog("updateVariables !!!! ***************************************");
        DeviceLog(mDriver.Device[index].curtain.ToDebugString(index));
        return true;
    }


    /**
     * Holds all mutable polling state: one CurtainCtrl slot per possible unit, the polling
     * progress, and the one-time UI notification flag. Replacing the whole Driver resets all of
     * it.
     */
    public class Driver {

        private DataClasses.CurtainCtrl[] Device;
        private PollingList Polling;

        /**
         * Set once on the first successful Normal poll of slot 0 and never cleared, except by
         * creating a new Driver.
         */
        private boolean bDeviceFirstNotify;

        public Driver() {

            bDeviceFirstNotify = false;

            // The array is sized by MAX_DEVICE_CNT, the same bound the send methods check, so
            // indices that pass those checks stay inside it.
            Device = new DataClasses.CurtainCtrl[MAX_DEVICE_CNT];

            for(int j=0; j < MAX_DEVICE_CNT; j++)
                Device[j] = new DataClasses.CurtainCtrl();

            Polling = new PollingList();
        }

        /**
         * SerialPort Polling - Information
         */
        private class PollingList {

            public byte CurrentAddress = 0x00;                         // Current Polling Address...
            public byte Status = STATUS.First;                         // Current Polling Status....
            public byte SearchDeviceCount = 0x00;                      // Search Limit Count...
            public int SearchTryCount = 0x00;
            public boolean SearchEnd = false;

            /**
             * Only First resets the address, the counters and SearchEnd. FirstTimeOut and Normal
             * change only the status, and any other value is ignored, leaving the state unchanged.
             */
            public void SetStatus(byte status) {

                switch(status) {
                    case STATUS.First:
                        this.Status = status;

                        // 초기화...
                        this.CurrentAddress = 0x00;
                        this.SearchDeviceCount = 0x00;
                        this.SearchTryCount = 0x00;
                        this.SearchEnd = false;
                        break;

                    case STATUS.FirstTimeOut:
                    case STATUS.Normal:
                        this.Status = status;
                        break;

                    default:
                        break;
                }
            }

            //*** Polling Status
            private final class STATUS {

                /**
                 * States run in the order First, then Normal or FirstTimeOut, and FirstTimeOut can
                 * later move to Normal. No shown path returns to First except through a new
                 * Driver.
                 */
                public final static byte First = 0x00;
                public final static byte FirstTimeOut = 0x01;
                public final static byte Normal = 0x02;

            }
        }
    }


    public static class CMDList {

        // Request Command....
        public static final class Req {

            /**
             * Values 0 and 2 are sent as request commands, while 1 is the reply code listed in the
             * protocol table at the top.
             */
            public static final byte GetUnitCurtainStatus = 0;
            public static final byte GetUnitCurtainStatusReplya = 1;
            public static final byte SetUnitCurtainStatus = 2;

        }

    }

    /**
     * Alert Broadcast Send..
     */
    private void Send_AlertBR(int KIND) {
        // Sends the WALLPAD_ALERT broadcast with KIND as an integer extra through the service's
        // shared context.
        Intent intent = new Intent();
        intent.setAction("WALLPAD_ALERT");
        intent.putExtra("KIND", KIND);
        ServiceMain.svcContext.sendBroadcast(intent);
    }

}
