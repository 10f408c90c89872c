/*
 * Runs a polling state machine for up to two devices addressed from 0xE1 and answers control
 * requests against the state it collects. Each do_ctr call advances one step: First and
 * FirstTimeOut find which addresses answer GET_DEVICEINFO, Normal reads status from one address
 * per call in rotation, and TurnOff or AllTurnOff resend turn-off commands until a send succeeds
 * or the fifth attempt is made. Replies pass through Send_GetDeviceInfo or ReplyParsing, which
 * reject replies with fields outside their checked ranges, and UpdateVariables stores accepted
 * status and calls StatusChanged. NoSinkCtrl reports only from stored state, while do_ctrEmm talks
 * to the device and can hand a failed turn-off to the polling loop. All paths share the one Driver
 * in mDriver, whose PollingList status decides which requests are refused with FAIL;-110.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.commons.DataClasses.ElectricRange;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/**
 * Relies on the DeviceManager members CommDataGeneration, SendNRead_Variable, AddDoCount,
 * StatusChanged, Sleep and log_sw; do_ctr is written to be called repeatedly, doing one step per
 * call.
 */
public class ElectricRange_Controller extends DeviceManager
{
    private static final String TAG = "ElectricRange_Controller";

    public static class CMDList  {
        /**
         * Command codes passed as the second argument of SendNRead_Variable; the GET_STATUS and
         * SET_TURN_OFF replies share one layout and both go through ReplyParsing.
         */
        public static final class Req
        {	//			“POLLs”
            public static final byte GET_DEVICEINFO = 0x01;
            public static final byte GET_STATUS = 0x11;
            public static final byte SET_TURN_OFF = 0x12;
        }
    }

    /**
     * Holds all mutable controller state: one ElectricRange record per possible index, where index
     * 0 maps to address 0xE1, plus the polling cursor and mode. Replacing mDriver with a new
     * Driver drops everything and puts Status back to First.
     */
    public class Driver{
        private PollingList Polling = new PollingList();
        private DataClasses.ElectricRange[] Device = new ElectricRange[MAX_DEVICE_COUNT];

        /**
         * Fills every slot up front, because do_ctr, do_ctrEmm and the Send_ methods index
         * Device[idx] directly.
         */
        public Driver()	{
            for(byte idx=0; idx<MAX_DEVICE_COUNT; idx++)
            {
                Device[idx] = new ElectricRange();
            }
        }

        private class PollingList
        {
            /**
             * An index, not a bus address: the next device to query in FirstTimeOut and Normal,
             * wrapped back to 0 at the end of each pass.
             */
            public byte CurrentAddress = 0;
            public byte Status = 0;
            /**
             * One past the highest index that answered GET_DEVICEINFO, not the number of answers:
             * if only index 1 answers it becomes 2. It bounds Normal polling, AllTurnOff and the
             * index range checks.
             */
            public byte SearchDeviceCount = 0;
            /**
             * Completed passes over all addresses in First, compared with MAX_SEARCH_COUNT.
             */
            public int SearchTryCount = 0;
            /**
             * Set when a search ends; the first Normal step clears it, regenerates base data for
             * the found count if needed, and logs each device.
             */
            public boolean SearchEnd = false;
            /**
             * Attempts made in TurnOff or AllTurnOff; reaching five sends the state back to
             * Normal.
             */
            public int CloseReTryCount = 0;
            /**
             * Target of the TurnOff retries, set by do_ctrEmm when its direct attempt gets no
             * reply.
             */
            public byte ControlAddress = 0;
            public byte ControlFireHole = 99;	//0~7 : FireHole,	0xff : 전체 소등,	99 : 정상상태

            /**
             * Changes mode and resets only the counters that mode starts from: First clears the
             * whole search, TurnOff and AllTurnOff clear the retry count, and FirstTimeOut and
             * Normal touch nothing else. A value outside STATUS is ignored and Status stays as it
             * was.
             */
            public void SetStatus(byte newStatus)
            {

                switch(newStatus)
                {
                    case STATUS.First:
                        Status = newStatus;
                        CurrentAddress = 0;
                        SearchDeviceCount = 0;
                        SearchTryCount = 0;
                        SearchEnd = false;
                        break;
                    case STATUS.FirstTimeOut:
                    case STATUS.Normal:
                        Status = newStatus;
                        break;
                    case STATUS.TurnOff:
                    case STATUS.AllTurnOff:
                        Status = newStatus;
                        CloseReTryCount = 0;
                        break;
                    default:
                        break;
                }
            }

            /**
             * First is 0, the same as Status's initial value, so a new PollingList starts
             * searching without any SetStatus call.
             */
            private final class STATUS
            {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
                public static final byte TurnOff = 3;
                public static final byte AllTurnOff = 4;
            }

        }

    }

    /**
     * Passes First makes over all addresses before choosing between Normal and FirstTimeOut.
     */
    private final int MAX_SEARCH_COUNT = 3;
    /**
     * Sets how many indexes are probed and the size of Driver.Device; every Send_ method rejects
     * indexes outside 0..1.
     */
    private final byte MAX_DEVICE_COUNT = 2;	//전자레인지 최대 설치 대수

    /**
     * Bus address of index 0; every request goes to DEVICE_ADDRESS + index, so index 1 is sent to
     * 0xE2.
     */
    private byte DEVICE_ADDRESS = (byte)0xE1;

    private int DetectInputCount = 0;
    private Driver mDriver = null;

    public ElectricRange_Controller()
    {
        // Called with a count of 1 before any device is known; do_ctr calls CommDataGeneration
        // again with SearchDeviceCount once a search finds something.
        super.CommDataGeneration((byte)1);

        mDriver = new Driver();
        Log.i(TAG, "Create !!!");
    }

    @Override
    protected void do_boot() {

    }

    @Override
    public void DeviceLog(String msg) {
        // Verbose trace only, dropped unless the base's log_sw is on; warnings and state changes
        // call Log directly and bypass this flag.
        if(log_sw == false) {
            return;
        }
        Log.d(TAG, msg);
    }

    @Override
    protected void do_ctr()	{
        // One state-machine step per call, picked by mDriver.Polling.Status. The First branch
        // sleeps 500 ms after each of the two addresses and the turn-off branches end with a 1 s
        // sleep, so those calls block for a second or more.
        DeviceLog("Polling ");

        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
        {
            DataClasses.ElectricRange.Info resultInfo;
            // Each First call is one full pass. SearchSuccessCount takes idx+1 of the last address
            // that answered, so a pass where only index 1 answers gives 2 and one where only index
            // 0 answers gives 1.
            byte SearchSuccessCount = 0;

            for(byte idx=0; idx<MAX_DEVICE_COUNT; idx++)	{
                resultInfo = Send_GetDeviceInfo(idx);
                if(resultInfo != null)	{
                    SearchSuccessCount = (byte)(idx+1);
                    mDriver.Device[idx].info = resultInfo;
                    Log.i(TAG, "SearchDevice     DeviceNum = " + SearchSuccessCount + "      OK!!!");
                }
                else	{
                    Log.i(TAG, "SearchDevice     DeviceNum = " + (byte)(idx+1) + "      Fail...");
                }

                Sleep(500);
            }

            // SearchDeviceCount keeps the best pass seen: passes giving 1, 2 and 0 leave it at 2.
            if(SearchSuccessCount > mDriver.Polling.SearchDeviceCount)
            {
                mDriver.Polling.SearchDeviceCount = SearchSuccessCount;
            }

            mDriver.Polling.SearchTryCount++;

            // Before the third pass nothing more happens in this call, so the next call repeats
            // the pass; after it the search ends either way.
            if(mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT)
            {
                // At least one device answered: regenerate base data for the found count, drop
                // this driver from deviceInitChecker and poll normally. SearchEnd stays true so
                // the first Normal step logs the devices.
                if(mDriver.Polling.SearchDeviceCount != 0)
                {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    Log.i(TAG, "First - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);

                    super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
                else
                {
                    // Nothing answered in three passes: the driver is still removed from
                    // deviceInitChecker, as in the success case, and searching goes on one address
                    // per call in FirstTimeOut.
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");

                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }

                return;
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            // Slower background search: one address per call with no sleep, wrapping after index
            // 1, until some pass finds a device.
            DataClasses.ElectricRange.Info resultInfo;

            resultInfo = Send_GetDeviceInfo(mDriver.Polling.CurrentAddress);

            if(resultInfo != null)
            {
                mDriver.Device[mDriver.Polling.CurrentAddress].info = resultInfo;
                // Overwritten rather than maximised: a pass where index 0 and then index 1 answer
                // leaves it at 2.
                mDriver.Polling.SearchDeviceCount = (byte)(mDriver.Polling.CurrentAddress + 1);
            }

            mDriver.Polling.CurrentAddress++;	//다음 기기 검색

            if(mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT)
            {
                // The cursor is back at 0 before Normal starts, so Normal polls from index 0; if
                // still nothing was found, the next call starts another pass.
                mDriver.Polling.CurrentAddress = 0;

                if(mDriver.Polling.SearchDeviceCount != 0)
                {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                }
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
        {
            if(mDriver.Polling.SearchEnd == true)
            {
                // Runs once per finished search. The First path already called CommDataGeneration
                // with the found count; the FirstTimeOut path did not, and this call covers it
                // when getCommCNTGeneration returns false.
                mDriver.Polling.SearchEnd = false;
                byte count = mDriver.Polling.SearchDeviceCount;

                if(super.getCommCNTGeneration() == false)
                {
                    super.CommDataGeneration(count);
                }

                for(byte idx=0; idx<count; idx++)
                {
                    DeviceLog(mDriver.Device[idx].info.ToDebugString(idx));
                }

            }

            // SetStatus(Normal) leaves this counter alone, so a count left by a TurnOff or
            // AllTurnOff run is cleared here.
            if(mDriver.Polling.CloseReTryCount > 0)
                mDriver.Polling.CloseReTryCount = 0;

            // Polls a single index per call. A device whose info has Install true gets GET_STATUS,
            // and the reply goes to UpdateVariables without forcing a notification; otherwise the
            // index is re-probed with GET_DEVICEINFO.
            byte idx = mDriver.Polling.CurrentAddress;

            if(mDriver.Device[idx].info.Install == true)
            {
                DataClasses.ElectricRange.Device result = Send_GetStatus(idx);
                if(result != null)
                {
                    UpdateVariables(idx, result, false);
                }
            }
            else
            {
                DataClasses.ElectricRange.Info resultInfo = Send_GetDeviceInfo(idx);
                if(resultInfo != null)
                {
                    mDriver.Device[idx].info = resultInfo;
                    AddDoCount(idx, true);
                }
                else
                {
                    AddDoCount(idx, false);
                }
            }

            // Round-robin over 0..SearchDeviceCount-1: with a count of 2 the order is 0, 1, 0, 1;
            // with 1 it stays on 0.
            mDriver.Polling.CurrentAddress++;

            if(mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount) {
                mDriver.Polling.CurrentAddress = 0;
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.TurnOff)
        {
            // Each call is one retry of the single-hole turn-off stored in ControlAddress and
            // ControlFireHole, spaced by the 1 s sleep at the end.
            mDriver.Polling.CloseReTryCount++;

            Log.i(TAG, "Close ReTry Count = " + mDriver.Polling.CloseReTryCount);

            if(mDriver.Polling.CloseReTryCount >= 5)	//소등 재시도 5회 이상 실패시 1회 상태 확인 요청
            {
                // Status changes before this call's send, so the fifth attempt is still made and
                // is the last; SetStatus(Normal) keeps CloseReTryCount, hence the explicit reset.
                mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                mDriver.Polling.CloseReTryCount = 0;
            }

            DataClasses.ElectricRange.Device result;
            result = Send_SetTurnOff(mDriver.Polling.ControlAddress, mDriver.Polling.ControlFireHole);
            if(result != null)
            {
                Log.i(TAG, "Close ReTry Control Success !!!");
                // On success UpdateVariables gets DoClose true, so StatusChanged fires even if the
                // reported state matches what is stored.
                mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                UpdateVariables(mDriver.Polling.ControlAddress, result, true);

                mDriver.Polling.ControlAddress = 0;
                mDriver.Polling.ControlFireHole = 9;
            }

            Sleep(1000);
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.AllTurnOff)
        {
            // Each call sends the all-holes turn-off (0xff) to every index below
            // SearchDeviceCount, 100 ms apart. The step succeeds only if every index replies;
            // otherwise all of them, including those that replied, are sent again on the next
            // call, up to the same five-attempt limit as TurnOff.
            mDriver.Polling.CloseReTryCount++;

            Log.i(TAG, "Close ReTry Count = " + mDriver.Polling.CloseReTryCount);

            if(mDriver.Polling.CloseReTryCount >= 5)	//소등 재시도 5회 이상 실패시 1회 상태 확인 요청
            {
                mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                mDriver.Polling.CloseReTryCount = 0;
            }

            DataClasses.ElectricRange.Device result;
            boolean allsuccess = true;
            for(byte idx=0; idx<mDriver.Polling.SearchDeviceCount; idx++)
            {
                result = Send_SetTurnOff(idx, (byte)0xff);
                if(result != null)
                {
                    UpdateVariables(idx, result, true);
                } else {
                    allsuccess = false;
                }
                Sleep(100);
            }

            if(allsuccess == true) {
                Log.i(TAG, "All Close Control Success !!!");

                mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);	// 전체 소등 후 정상 상태가 됨
            }

            Sleep(1000);
        }
        else
        {
            // A Status outside the five known values rebuilds the Driver, which drops all device
            // data and restarts the search in First.
            mDriver = new Driver();
        }
    }

    @Override
    public String NoSinkCtrl(String cmd)
    {
        // Answers from stored state without sending anything on the bus: Refresh returns
        // RefreshResult for param[0], and GetDeviceCount returns the found count. It gives
        // FAIL;-110 while searching, FAIL;-2 when GetCtrDevParamParsing reports a nonzero ret, and
        // FAIL;-1 for any other command or none.
        DeviceLog("[NoSinkCtrl] Start");

        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
        {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        CtrDevFormat parsed = GetCtrDevParamParsing(cmd, 5);
        if(parsed.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + parsed.ret + ")");
            return "FAIL;-2";
        }

        if(parsed.CmdStr != null) {
            if(parsed.CmdStr.equals("Refresh")) {
                byte index = parsed.param[0];
                DeviceLog("[Refresh] Index : " + String.format("0x%02X", index));

                return RefreshResult(index);
            }
            else if(parsed.CmdStr.equals("GetDeviceCount")) {
                DeviceLog("[GetDeviceCount]");

                return RefreshResult_GetDeviceCount();
            }
        }

        return "FAIL;-1";
    }

    @Override
    protected String do_ctrEmm(final DeviceCtrSHMem eMem)
    {
        // Handles commands that reach the device, writing each result into eMem.retVal and also
        // returning it. Refresh reads fresh status before reporting, and SetTurnOff acts at once
        // for one hole but defers the all-device case to do_ctr. Unknown commands give UNKNOWNCMD.
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + eMem.cmd);
        DeviceLog("StrArg : " + eMem.StrArg);


        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
        {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            eMem.retVal = "FAIL;-110";
            return "FAIL;-110";
        }

        CtrDevFormat parsed = GetCtrDevParamParsing(eMem.StrArg, 5);
        if(parsed.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + parsed.ret + ")");
            eMem.retVal = "FAIL;-2";
            return "FAIL;-2";
        }

        if(parsed.CmdStr != null) {
            if(parsed.CmdStr.equals("Refresh")) {
                byte index = parsed.param[0];
                DeviceLog("[Refresh] Index : " + String.format("0x%02X", index));

                DataClasses.ElectricRange.Device result;
                // An index outside 0..1 also ends as FAIL;-111, because Send_GetStatus rejects it
                // without sending.
                result = Send_GetStatus(index);
                if(result != null) {
                    // DoClose false: only a real change in the reply triggers StatusChanged.
                    UpdateVariables(index, result, false);

                    eMem.retVal = RefreshResult(index);
                    return eMem.retVal;
                }

                eMem.retVal = "FAIL;-111";	//해당 Device 무응답
                return "FAIL;-111";
            }
            else if(parsed.CmdStr.equals("SetTurnOff")) {
                byte index = parsed.param[0];
                byte hole = parsed.param[1];
                DeviceLog("[SetTurnOff] Index : " + String.format("0x%02X", index));

                // 0xff means every device and is tested first because, as a signed byte, it is -1,
                // which DeviceIndexRangeCheck would reject. Any other index must be below
                // SearchDeviceCount and installed.
                if(index != (byte)0xff) {
                    if(DeviceIndexRangeCheck(index) == false) {
                        Log.w(TAG, "[do_ctrEmm -> SetTurnOff] Param : Index - Out Of Range #1 !!! (Index:" + index + ")");
                        eMem.retVal = "FAIL;-300";
                        return "FAIL;-300";
                    }

                    boolean install = mDriver.Device[index].info.Install;
                    if(install == false) {
                        Log.w(TAG, "[do_ctrEmm -> SetTurnOff] Device [" + index + "]  No Install !!!");
                        eMem.retVal = "FAIL;-110";
                        return "FAIL;-110";
                    }
                }

                // The all-device turn-off is not sent here; switching to AllTurnOff makes the
                // following do_ctr calls send it, so SUCCESS only means the request was queued.
                if(index == (byte)0xff)
                {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.AllTurnOff);
                    eMem.retVal = "SUCCESS";
                    return "SUCCESS";
                }

                DataClasses.ElectricRange.Device result;
                // hole is a fire hole index or 0xff for all holes of this device; Send_SetTurnOff
                // checks it against the stored FireHoleCount.
                result = Send_SetTurnOff(index, hole);
                if(result != null) {
                    UpdateVariables(index, result, true);
                    eMem.retVal = "SUCCESS";
                    return "SUCCESS";
                } else {
                    // No reply: store the target and let do_ctr retry it in TurnOff, up to five
                    // times. The caller still gets FAIL;-111 for this attempt.
                    mDriver.Polling.ControlAddress = index;
                    mDriver.Polling.ControlFireHole = hole;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.TurnOff);

                    eMem.retVal = "FAIL;-111";	//해당 Device 무응답
                    return "FAIL;-111";
                }
            }
        }

        eMem.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";
    }

    private boolean DeviceIndexRangeCheck(byte index)
    {
        try
        {
            // Accepts 0..SearchDeviceCount-1, so with a count of 1 only index 0 passes; any
            // exception is logged and treated as out of range.
            if(index < 0)
                return false;

            if(index >= mDriver.Polling.SearchDeviceCount)
                return false;

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
            return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
            return false;
        }
    }

    /**
     *
     * @param DeviceIndex	조회할 기기 인덱스
     * @return
     * "SUCCESS;index;Install;FireHoleCount;Vender;FwVer_Year;FwVer_Month;FwVer_Day;FwVer_Number;ProtocolVer_Main;ProtocolVer_Sub;Model_Number;"
     *  + 화구별 "Kind;Status;RemainHeat;Mode;Level;Timer_Upper;Timer_Lower;Fault;"	<< UI 업데이트	반환값
     * "FAIL;-100000"	<< 알수없는 에러 표시
     * "FAIL;-110"	<< 폴링 진행중 또는 처리 불가 상태
     * "FAIL;-300"	<< 기기 인덱스 범위 초과
     */
    private String RefreshResult(final byte DeviceIndex)
    {
        // Returned when building the string throws, since both catch blocks only log.
        String result = "FAIL;-100000";

        DeviceLog("RefreshResult call : ");

        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
        {
            return "FAIL;-110";
        }

        // Bounded by SearchDeviceCount, not MAX_DEVICE_COUNT; negative values, including 0xff read
        // as -1, fail here.
        if( (DeviceIndex < 0) || (DeviceIndex >= mDriver.Polling.SearchDeviceCount) )
        {
            return "FAIL;-300";
        }

        try
        {
            // A missing record, missing status object or uninstalled device is reported as
            // FAIL;-110, the same as the searching state.
            if(mDriver == null)
                return "FAIL;-110";
            if(mDriver.Device == null)
                return "FAIL;-110";
            if(mDriver.Device[DeviceIndex].info == null)
                return "FAIL;-110";
            if(mDriver.Device[DeviceIndex].device == null)
                return "FAIL;-110";
            if(mDriver.Device[DeviceIndex].info.Install == false)
                return "FAIL;-110";

            // Every field is followed by ';', so the string ends in one. Fields 0 to 11 form the
            // header and each fire hole adds eight more, so a device with 2 holes gives 12 + 16 =
            // 28 fields. Booleans and bytes print in decimal, e.g. SUCCESS;0;true;2;...
            String built = "SUCCESS;";		//0
            built += DeviceIndex + ";";			//1
            built += mDriver.Device[DeviceIndex].info.Install + ";";				//2

            if(mDriver.Device[DeviceIndex].info.Install == false)
            {
                return built;
            }
            else
            {
                built += mDriver.Device[DeviceIndex].info.FireHoleCount + ";";		//3

                built += mDriver.Device[DeviceIndex].info.Vender + ";";				//4
                built += mDriver.Device[DeviceIndex].info.FwVer_Year + ";";			//5
                built += mDriver.Device[DeviceIndex].info.FwVer_Month + ";";			//6
                built += mDriver.Device[DeviceIndex].info.FwVer_Day + ";";			//7
                built += mDriver.Device[DeviceIndex].info.FwVer_Number + ";";		//8
                built += mDriver.Device[DeviceIndex].info.ProtocolVer_Main + ";";	//9
                built += mDriver.Device[DeviceIndex].info.ProtocolVer_Sub + ";";		//10
                built += mDriver.Device[DeviceIndex].info.Model_Number + ";";		//11

                // Loops over the count from GET_DEVICEINFO; if GetFireHole returns null for any
                // hole, the whole result becomes FAIL;-110.
                for(byte i=0; i<mDriver.Device[DeviceIndex].info.FireHoleCount; i++)
                {
                    DataClasses.ElectricRange.Device.FireHole fireHole = mDriver.Device[DeviceIndex].device.GetFireHole(i);
                    if(fireHole == null) {
                        Log.e(TAG, "[RefreshResult] GetFireHole is null !!!");
                        return "FAIL;-110";
                    }

                    built += fireHole.Kind + ";";
                    built += fireHole.Status + ";";
                    built += fireHole.RemainHeat + ";";
                    built += fireHole.Mode + ";";
                    built += fireHole.Level + ";";
                    built += fireHole.Timer_Upper + ";";
                    built += fireHole.Timer_Lower + ";";

                    built += fireHole.Fault.FaultByte + ";";
                }

                Log.i(TAG, "[RefreshResult] result : " + built);

                result = built;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
        }

        DeviceLog(" RefreshResult_Sample return : " + result);

        return result;
    }

    /**
     *
     * @return
     * "SUCCESS;SearchDeviceCount;"	<< 검색된 기기 수
     * "FAIL;-100000"	<< 알수없는 에러 표시
     * "FAIL;-110"	<< 폴링 진행중 또는 처리 불가 상태
     */
    private String RefreshResult_GetDeviceCount()
    {
        String result = "FAIL;-100000";

        DeviceLog("RefreshResult_GetDeviceCount call : ");

        if( (mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) )
        {
            result = "FAIL;-110";
            return result;
        }

        try
        {
            if(mDriver == null)
            {
                result = "FAIL;-110";
                return result;
            }

            if(mDriver.Polling == null)
            {
                result = "FAIL;-110";
                return result;
            }

            // A success looks like SUCCESS;2; when SearchDeviceCount is 2.
            result = "SUCCESS;";					//0

            result += mDriver.Polling.SearchDeviceCount + ";";		//1
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
        }

        DeviceLog("RefreshResult_GetDeviceCount return : " + result);

        return result;
    }


    private ElectricRange.Info Send_GetDeviceInfo(final byte DeviceIndex)	{
        // Sends GET_DEVICEINFO with no payload to DEVICE_ADDRESS + DeviceIndex and accepts only a
        // 10-byte reply whose checked fields are all in range, returning a new Info with Install
        // true, or null. Range failures are counted through AddDoCount(DeviceIndex, false); a
        // missing or wrong-length reply returns before any count.
        DeviceLog("[Send_GetDeviceInfo] Start");

        if( (DeviceIndex < 0) || (DeviceIndex >= MAX_DEVICE_COUNT) ) {
            Log.w(TAG, "[Send_GetDeviceInfo] param [DeviceIdx] Out of Range!!! " + DeviceIndex);
            return null;
        }

        byte[] Reply = SendNRead_Variable((byte)(DEVICE_ADDRESS + DeviceIndex), CMDList.Req.GET_DEVICEINFO, null);
        if(Reply == null) {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            return null;
        } else if(Reply.length != 10) {
            Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... " + Reply.length);
            return null;
        }

        //Reply Parsing and Check
        boolean danger = false;
        // Every check runs even after one fails, so each bad field is logged and danger decides at
        // the end. Bytes are signed, so values from 0x80 up read as negative and fail the
        // lower-bound checks, e.g. a vendor byte of 0x80 is -128.
        byte fwver_y = Reply[0];
        byte fwver_m = Reply[1];
        if( (fwver_m < 1) || (fwver_m > 12) )
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Month) - Out of Range !!! " + ToByteString(fwver_m));
            danger = true;
        }
        byte fwver_d = Reply[2];
        if( (fwver_d < 1) || (fwver_d > 31) )
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Day) - Out of Range !!! " + ToByteString(fwver_d));
            danger = true;
        }
        byte fwver_n = Reply[3];
        byte Protocol_Main = Reply[4];
        byte Protocol_Sub = Reply[5];
        byte Vender = Reply[6];
        if(Vender < 1)
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Vender - Out of Range !!! " + ToByteString(Vender));
            danger = true;
        }
        // Only the low four bits may be set: 0x13 fails because 0x13 & 0xF0 is 0x10.
        byte Support = Reply[7];
        if( (Support & 0xF0) != (byte)0x00 )
        {
            String log = "[Send_GetDeviceInfo] D8 (Fault) : Unused Bit Set !!! " + String.format("0x%02X", Support);
            Log.w(TAG, log);
            danger = true;
        }
        // 1 to 8 holes; ReplyParsing applies the same limit to status replies.
        byte FireHoleCount = Reply[8];
        if( (FireHoleCount < 1) || (FireHoleCount > 8) )
        {
            Log.w(TAG, "[Send_GetDeviceInfo] FireHoleCount - Out of Range !!! " + ToByteString(FireHoleCount));
            danger = true;
        }
        byte ModelNumber = Reply[9];
        if(ModelNumber < 1)
        {
            Log.w(TAG, "[Send_GetDeviceInfo] ModelNumber - Out of Range !!! " + ToByteString(ModelNumber));
            danger = true;
        }
        //Reply Parsing and Check END

        if(danger) {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            AddDoCount(DeviceIndex, false);
            return null;
        }

        AddDoCount(DeviceIndex, true);
        ElectricRange.Info result = new ElectricRange.Info();

        // Reply bytes are stored raw in reply order; only the support byte is wrapped, in SUPPORT.
        result.Install = true;
        result.FwVer_Year = Reply[0];
        result.FwVer_Month = Reply[1];
        result.FwVer_Day = Reply[2];
        result.FwVer_Number = Reply[3];
        result.ProtocolVer_Main = Reply[4];
        result.ProtocolVer_Sub = Reply[5];
        result.Vender = Reply[6];
        result.Support = new ElectricRange.SUPPORT(Reply[7]);
        result.FireHoleCount = Reply[8];
        result.Model_Number = Reply[9];

        return result;
    }

    private ElectricRange.Device Send_GetStatus(final byte DeviceIndex)	{
        // An out-of-range index skips the send and passes a null reply, which ReplyParsing rejects
        // before it reads mDriver.Device. Results go to the one-argument AddDoCount, unlike
        // Send_GetDeviceInfo, which passes the index.
        DeviceLog("[Send_GetStatus] Start");

        boolean danger = false;

        if( (DeviceIndex < 0) || (DeviceIndex >= MAX_DEVICE_COUNT) ) {
            Log.w(TAG, "[Send_GetStatus] param [DeviceIdx] Out of Range!!! " + DeviceIndex);
            danger = true;
        }

        byte[] Reply = danger ? null : SendNRead_Variable((byte)(DEVICE_ADDRESS + DeviceIndex), CMDList.Req.GET_STATUS, null);
        ElectricRange.Device result = ReplyParsing(DeviceIndex, Reply);

        if(danger || result == null) {
            Log.w(TAG, "[Send_GetStatus] Reply error");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return result;
    }

    private ElectricRange.Device Send_SetTurnOff(final byte DeviceIndex, final byte FireHoleIndex) {
        // Builds a payload of FireHoleCount + 1 bytes: the count, then one byte per hole, 2 for
        // off and 0 for no change. For a 4-hole device and FireHoleIndex 1 it is 4,0,2,0,0; with
        // 0xff it is 4,2,2,2,2. The reply uses the status layout and goes through ReplyParsing.
        Log.i(TAG, "[Send_SetTurnOff] Start");
        if( (DeviceIndex < 0) || (DeviceIndex >= MAX_DEVICE_COUNT) ) {
            Log.w(TAG, "[Send_SetTurnOff] param [DeviceIdx] Out of Range!!! " + DeviceIndex);
            return null;
        }

        if(FireHoleIndex != (byte)0xff &&
                (FireHoleIndex < 0 || FireHoleIndex >= mDriver.Device[DeviceIndex].info.FireHoleCount)) {
            Log.w(TAG, "[Send_SetTurnOff] param [FireHoleIdx] Out of Range!!! " + DeviceIndex);
            return null;
        }

        byte[] request = new byte[mDriver.Device[DeviceIndex].device.FireHoleCount + 1];
        request[0] = mDriver.Device[DeviceIndex].device.FireHoleCount;

        if(FireHoleIndex == (byte)0xff)	//All Off
        {
            for(int i=1; i<=mDriver.Device[DeviceIndex].device.FireHoleCount; i++) {
                request[i] = 2;	// OFF
            }
        }
        else	//Fire Hole Off
        {
            for(int i=1; i<=mDriver.Device[DeviceIndex].device.FireHoleCount; i++) {
                // Slot i belongs to hole i-1 because slot 0 holds the count.
                if(i == (FireHoleIndex + 1)) {
                    request[i] = 2;	// OFF
                } else {
                    request[i] = 0;	// 변경 없음
                }
            }
        }

        // check request value
        String check = "";
        // Values are joined in decimal with no separator, so 4,0,2,0,0 logs as 40200.
        for(int i=0; i<request.length; i++) {
            check += request[i];
        }
        Log.i(TAG, "[Send_SetTurnOff] Req : " + check);

        byte[] Reply = SendNRead_Variable((byte)(DEVICE_ADDRESS + DeviceIndex), CMDList.Req.SET_TURN_OFF, request);
        ElectricRange.Device result = ReplyParsing(DeviceIndex, Reply);

        if(result == null) {
            DeviceLog("[Send_SetClose] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);

        return result;
    }


    //Status 와 SetTurnOff 의 Reply Parsing이 동일함
    private ElectricRange.Device ReplyParsing(byte DeviceIndex, byte[] Reply)	{
        // Returns a Device built from a status-layout reply, or null when the reply is missing,
        // has the wrong length or has any field out of range; exceptions are logged and also give
        // null.
        try {
            if(Reply == null) {
                DeviceLog("[ReplyParsing] - Reply null !!!");
                return null;
            }
            else if(Reply.length != ( (Reply[0] * 6) + 1)) {	// 화구당 6 byte + 화구 수 1 byte
                DeviceLog("[ReplyParsing] - Reply Length mismatch !!!");
                return null;
            }

            // Sized from the hole count stored from GET_DEVICEINFO; its FireHoleCount is then
            // replaced by the count in this reply.
            ElectricRange.Device result = new ElectricRange.Device(mDriver.Device[DeviceIndex].info.FireHoleCount);

            //Reply Parsing and Check
            byte FireHoleCount = Reply[0];	//화구별 "Kind", "On/Off", "Level/Mode", "타이머_상위", "타이머_하위", "Fault" 1 byte씩
            if( (FireHoleCount < 1) || (FireHoleCount > 8) ) {
                Log.w(TAG, "[ReplyParsing] D1 FireHole Count - Out of Range !!! " + ToByteString(FireHoleCount));
                return null;
            }
            result.FireHoleCount = FireHoleCount;

            // Pos walks the reply; each hole takes exactly six bytes, in the order kind, on/off
            // with RemainHeat, level with mode, timer upper, timer lower, fault.
            int Pos = 1;

            for(byte i=0; i < FireHoleCount; i++) {
                result.FireHoles[i] = new ElectricRange.Device.FireHole();
                result.FireHoles[i].Kind = Reply[Pos++];
                if(DataClasses.ElectricRange.FIREHOLE_KIND.CheckRange(result.FireHoles[i].Kind) == false) {
                    Log.w(TAG, "[ReplyParsing] D2 : FireHole Kind - Out Of Range !!! (FIREHOLE_KIND:" + String.format("0x%02X", result.FireHoles[i].Kind) + ")");
                    return null;
                }

                // Bits 0-1 carry Status and bit 4 carries RemainHeat: 0x11 gives Status 1 and
                // RemainHeat 1.
                byte onoff_remain = Reply[Pos++];
                byte MASK_ONOFF = (byte)0x03;
                int LSHIFT_ONOFF = 0;
                result.FireHoles[i].Status = (byte)((onoff_remain >> LSHIFT_ONOFF) & MASK_ONOFF);
                if(DataClasses.ElectricRange.FIREHOLE_STATUS.CheckRange(result.FireHoles[i].Status) == false) {
                    Log.w(TAG, "[ReplyParsing] D3 : FireHole On/Off - Out Of Range !!! (FIREHOLE_STATUS:" + String.format("0x%02X", result.FireHoles[i].Status) + ")");
                    return null;
                }

                byte MASK_REMAIN = (byte)0x01;
                int LSHIFT_REMAIN = 4;
                result.FireHoles[i].RemainHeat = (byte)((onoff_remain >> LSHIFT_REMAIN) & MASK_REMAIN);
                if(DataClasses.ElectricRange.FIREHOLE_STATUS.CheckRange(result.FireHoles[i].Status) == false) {
                    Log.w(TAG, "[ReplyParsing] D3 : FireHole On/Off - Out Of Range !!! (FIREHOLE_STATUS:" + String.format("0x%02X", result.FireHoles[i].Status) + ")");
                    return null;
                }

                // Low nibble is Level and bits 4-6 are Mode: 0x25 gives Level 5 and Mode 2. After
                // masking Level is 0..15, and 11 to 15 are rejected.
                byte level_mode = Reply[Pos++];

                byte MASK_LEVEL = (byte)0x0F;
                int LSHIFT_LEVEL = 0;
                result.FireHoles[i].Level = (byte)((level_mode >> LSHIFT_LEVEL) & MASK_LEVEL);
                if(result.FireHoles[i].Level < 0 || result.FireHoles[i].Level > 10) {	//0~10
                    Log.w(TAG, "[ReplyParsing] D4 : FireHole Level - Out Of Range !!! (LEVEL:" + String.format("0x%02X", result.FireHoles[i].Level) + ")");
                    return null;
                }

                byte MASK_MODE = (byte)0x07;
                int LSHIFT_MODE = 4;
                result.FireHoles[i].Mode = (byte)((level_mode >> LSHIFT_MODE) & MASK_MODE);
                if(DataClasses.ElectricRange.FIREHOLE_MODE.CheckRange(result.FireHoles[i].Mode) == false) {
                    Log.w(TAG, "[ReplyParsing] D4 : FireHole Mode - Out Of Range !!! (FIREHOLE_MODE:" + String.format("0x%02X", result.FireHoles[i].Mode) + ")");
                    return null;
                }

                result.FireHoles[i].Timer_Upper = Reply[Pos++];
                if(result.FireHoles[i].Timer_Upper > 2) {
                    Log.w(TAG, "[ReplyParsing] D5 : Timer Upper - Out Of Range !!! (Timer_Upper:" + String.format("0x%02X", result.FireHoles[i].Timer_Upper) + ")");
                    return null;
                }
                result.FireHoles[i].Timer_Lower = Reply[Pos++];
                if( (getInt(result.FireHoles[i].Timer_Lower) > 0xfe || getInt(result.FireHoles[i].Timer_Lower) < 0)
                        && getInt(result.FireHoles[i].Timer_Lower) != 0xff ) {
                    Log.w(TAG, "[ReplyParsing] D6 : Timer Lower - Out Of Range !!! (Timer_Lower:" + String.format("0x%02X", result.FireHoles[i].Timer_Lower) + ")");
                    return null;
                }
                byte fault = Reply[Pos++];
                result.FireHoles[i].Fault = new ElectricRange.FAULT(fault);
                if(result.FireHoles[i].Fault.FaultByte > 0x03) {    // bit 0, bit 1 (0000 0011) 초과
                    Log.w(TAG, "[ReplyParsing] D7 : Fault - Out Of Range !!! (Fault:" + String.format("0x%02X", result.FireHoles[i].Fault.FaultByte) + ")");
                    return null;
                }
            }
            //Reply Parsing and Check END

            return result;
        }
        catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
            return null;
        }
        catch (Exception e) {
            Log.e(TAG, "[ReplyParsing] Exception !!!");
            LogUtil.errorLogInfo("", "ElectricRange_Controller", e);
            return null;
        }
    }

    private void UpdateVariables(final byte index, final ElectricRange.Device polling, final boolean DoClose) {
        // Merges a parsed status into the stored device for index and calls StatusChanged when
        // anything differs or DoClose is true; the turn-off paths pass true so a confirmed
        // turn-off is always reported. Indexes at or above SearchDeviceCount are ignored.
        if(mDriver == null) return;
        if(mDriver.Device == null) return;
        if(mDriver.Device[index] == null) return;
        if(polling == null) return;
        if(index >= mDriver.Polling.SearchDeviceCount) return;

        boolean logged = false;

        // A different hole count replaces the stored Device with one sized for the new count and
        // counts as a change by itself.
        if( mDriver.Device[index].device.FireHoleCount != polling.FireHoleCount )
        {
            mDriver.Device[index].device = new ElectricRange.Device(polling.FireHoleCount);
            mDriver.Device[index].device.FireHoleCount = polling.FireHoleCount;
            logged = true;
        }

        // Stops at the first differing field; one difference is enough to trigger the update.
        for(byte holeidx=0; holeidx<mDriver.Device[index].device.FireHoleCount; holeidx++)
        {
            if(mDriver.Device[index].device.FireHoles[holeidx].Kind != polling.FireHoles[holeidx].Kind) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].Status != polling.FireHoles[holeidx].Status) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].RemainHeat != polling.FireHoles[holeidx].RemainHeat) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].Mode != polling.FireHoles[holeidx].Mode) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].Level != polling.FireHoles[holeidx].Level) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].Timer_Upper != polling.FireHoles[holeidx].Timer_Upper) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].Timer_Lower != polling.FireHoles[holeidx].Timer_Lower) logged = true;
            if(mDriver.Device[index].device.FireHoles[holeidx].Fault.FaultByte != polling.FireHoles[holeidx].Fault.FaultByte) logged = true;

            if(logged == true) break;
        }

        if(logged || DoClose) {
            // The hole array is assigned by reference, not copied, so the stored device and the
            // parsed reply share it from here on.
            mDriver.Device[index].device.FireHoles = polling.FireHoles;
            super.StatusChanged(index);

            DeviceLog("UpdateVariables !!!! ***************************************");
            DeviceLog(mDriver.Device[index].device.ToDebugString(index));
        }
    }
}
