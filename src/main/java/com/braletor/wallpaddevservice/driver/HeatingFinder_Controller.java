/*
 * Works out which of two heating controller variants is present and hands control to it, driven by
 * repeated do_ctr polls from the DeviceManager base. If gateway usage is on, the variant comes
 * from the device database; otherwise each poll probes the bus, taking turns between the V1 and V2
 * request and counting valid replies. When one count reaches MAX_FIND_COUNT, LoadingDriver gives
 * this controller's DevID to the matching controller in ServiceMain, posts messages to PortHandler
 * and moves the state to Normal. After that, the only external command answered is "Refresh",
 * which reports the chosen kind.
 */
package com.braletor.wallpaddevservice.driver;

import android.os.Message;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

public class HeatingFinder_Controller extends DeviceManager {

    private static final String TAG = "HeatingFinder_Controller";

    private final byte DEVICE_ADDRESS_V1 = 0x21;
    private final byte DEVICE_ADDRESS_V2 = 0x28;

    /**
     * do_ctr switches to the FirstTimeOut status once SearchTryCount has passed this while still
     * in the First status.
     */
    private final int MAX_SEARCH_COUNT = 10;
    /**
     * Number of valid replies, counted over the whole search and not necessarily in a row, that
     * one variant needs before it is chosen.
     */
    private final int MAX_FIND_COUNT = 3;

    public static class CMDList {
        public static final class V1 {
            public static final class Req {
                public static final byte GetDeviceInfo = (byte)0x18;
            }
        }

        public static final class V2 {
            public static final class Req {
                public static final byte GetDeviceInfo = (byte)0x01;
            }
        }
    }

    private int mModelType = -1;
    private Driver mDriver = null;
    /**
     * Holds the search state and the chosen device kind, which is 0 until LoadingDriver records
     * 10001 or 10002.
     */
    public class Driver {
        private PollingList Polling = new PollingList();
        private int DeviceKind = 0;
        private class PollingList {

            public byte Status;
            public int SearchTryCount;

            public boolean Find_V1;
            public int HeatingV1ReplyCount;
            public int HeatingV2ReplyCount;

            // 0 : 初期実行処理
            // 1 : タイムアウト実行処理
            // 2 : Normal Mode
            private final class STATUS {
                public static final byte First = 0x00;
                public static final byte FirstTimeOut = 0x01;
                public static final byte Normal = 0x02;
            }
            /**
             * Values other than First, FirstTimeOut and Normal are ignored, so the status stays as
             * it was.
             */
            public void SetStatus(final byte iStatus) {
                switch(iStatus) {
                    case STATUS.First:
                        Status = iStatus;
                        break;
                    case STATUS.FirstTimeOut:
                        Status = iStatus;
                        break;
                    case STATUS.Normal:
                        Status = iStatus;
                        break;
                }
            }

            public PollingList() {
                Status = 0;
                SearchTryCount = 0;
                Find_V1 = true;
                HeatingV1ReplyCount = 0;
                HeatingV2ReplyCount = 0;
            }
        }
    }

    public HeatingFinder_Controller() {
        super.CommDataGeneration(1);
        mModelType = Version.getModelType();
        mDriver = new Driver();
    }
    @Override
    public void DeviceLog(String msg)
    {
        if( !log_sw )
            return;

        Log.d(TAG, msg);
    }
    @Override
    protected void do_boot() {

    }
    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");

        // Both First and FirstTimeOut keep searching; FirstTimeOut only means the init checker
        // entries have already been removed.
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            // In gateway mode no bus probe is sent. A database result of 0 loads V1 and 1 loads
            // V2. Any other result, including -10 from an exception, leaves the status as it is,
            // so the lookup runs again on the next poll.
            if (Version.getGatewayUsage()) {
                Log.i(TAG, "IHN_1020GL/D101 - Heating Setting");

                int iRet = DB_Get_Energy_Devices_Info();
                if (iRet == 0) {
                    LoadingDriver(10001);
                    mDriver.Polling.SetStatus((byte)2); // 2 : Stop Polling
                }
                else if (iRet == 1) {
                    LoadingDriver(10002);
                    mDriver.Polling.SetStatus((byte) 2); // 2 : Stop Polling
                }
                else {
                    Log.e(TAG, "[DB_Get_Energy_Devices_Info] Error !!! (ret:" + iRet + ")");
                }

                return;
            }

            // The post-increment compares the old value. Calls 1 to 11 see 0 to 10, and call 12
            // sees 11 > 10, so the timeout fires on the twelfth poll. After that Status is 1, the
            // check short-circuits and the counter no longer grows. Searching goes on either way.
            if (mDriver.Polling.Status == 0 && mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) {
                mDriver.Polling.Status = 1; // 1 : First TimeOut
                Log.i(TAG, "--------------------------------------------------");
                Log.i(TAG, "SearchDevice Fail... FirstTimeOut "); // 10번 시도 후 응답이 없다면 Error
                Log.i(TAG, "--------------------------------------------------");
                // Takes this finder and both variant controllers out of the init checker, so the
                // wait for them stops, but probing goes on.
                ServiceMain.deviceInitChecker.Remove(DeviceName);
                ServiceMain.deviceInitChecker.Remove(ServiceMain.heatingV1_Controller.DeviceName);
                ServiceMain.deviceInitChecker.Remove(ServiceMain.heatingV2_Controller.DeviceName);
            }

            // Only one variant is probed per poll. Find_V1 starts true, so odd polls send the V1
            // request and even polls send the V2 request.
            if (mDriver.Polling.Find_V1 == true) {
                boolean bRet = Send_HeatingV1ReplyCheck();
                if (bRet == true) {
                    mDriver.Polling.HeatingV1ReplyCount++;
                    Log.i(TAG, "Find - HeatingV1 (Count:" + mDriver.Polling.HeatingV1ReplyCount + ")");
                }
            }
            else{
                boolean bRet = Send_HeatingV2ReplyCheck();
                if (bRet == true) {
                    mDriver.Polling.HeatingV2ReplyCount++;
                    Log.i(TAG, "Find - HeatingV2 (Count:" + mDriver.Polling.HeatingV2ReplyCount + ")");
                }
            }

            // The counts are only checked right after a V2 probe, so on every second poll. For
            // example, V1 replies on polls 1, 3 and 5 reach 3 and are acted on at poll 6. If both
            // counts reach the limit, V1 wins because it is tested first.
            if (mDriver.Polling.Find_V1 == false) {
                if (mDriver.Polling.HeatingV1ReplyCount >= MAX_FIND_COUNT) {
                    LoadingDriver(10001);
                    mDriver.Polling.SetStatus((byte)2); // 2 : Stop Polling
                    return;
                }
                else if (mDriver.Polling.HeatingV2ReplyCount >= MAX_FIND_COUNT) {
                    LoadingDriver(10002);
                    mDriver.Polling.SetStatus((byte)2); // 2 : Stop Polling
                    return;
                }
            }

            // The toggle runs after the check, so the check above sees the variant that was just
            // probed.
            if (mDriver.Polling.Find_V1 == true) {
                mDriver.Polling.Find_V1 = false;
            }
            else{
                mDriver.Polling.Find_V1 = true;
            }
        }
        else if (mDriver.Polling.Status == 2) {
            Log.w(TAG, "do_ctr - Normal");
        }
        else {
            // Any status outside 0 to 2 replaces the Driver, which resets all counters and
            // restarts the search from First.
            mDriver = new Driver();
        }
    }
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem ShMemData) {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + ShMemData.cmd);
        DeviceLog("StrArg : " + ShMemData.StrArg);

        String retString = "";

        // There are no cases, so every command gets "FAIL;-110", which is also written back into
        // the shared memory record.
        switch (ShMemData.cmd) {
            default:
                retString = "FAIL;-110";

                break;
        }

        ShMemData.retVal = retString;
        return retString;
    }
    @Override
    public String NoSinkCtrl(String remsg) {
        DeviceLog("[NoSinkCtrl] Start");

        // Commands are refused with the same -110 code as RefreshResult until detection has
        // reached Normal.
        if (mDriver.Polling.Status == 0  || mDriver.Polling.Status == 1) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        CtrDevFormat ctrDevParam = GetCtrDevParamParsing(remsg, 5);
        if (ctrDevParam.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrDevParam.ret + ")");
            return "FAIL;-2";
        }

        String strRet = "FAIL;-1";

        // "Refresh" is the only command recognised; any other command string, or a null one,
        // returns "FAIL;-1".
        if (ctrDevParam.CmdStr != null) {
            if (ctrDevParam.CmdStr.equals("Refresh")) strRet = RefreshResult();
        }

        return strRet;
    }
    private String RefreshResult() {
        String strRet = "FAIL;-100000";
        DeviceLog("RefreshResult call : ");

        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            return "FAIL;-110";
        }

        try {
            if (mDriver == null) {
                return "FAIL;-110";
            }

            // After V2 has been loaded, for example, this gives "SUCCESS;10002;".
            strRet = "SUCCESS;" + mDriver.DeviceKind + ";";
        }
        catch (RuntimeException e) {
            //Unusual Coding Case
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("RefreshResult return : " + strRet);
        return strRet;
    }

    private boolean Send_HeatingV1ReplyCheck() {
        boolean bRet = true;

        DeviceLog("[Send_HeatingV1ReplyCheck] Start");

        byte cmd = CMDList.V1.Req.GetDeviceInfo;
        // Sends the V1 info request, with the single byte 0xFF as payload, to the V1 address. The
        // probe counts as a reply only if the returned frame is 6 or 9 bytes long.
        byte[] result = SendNRead_Variable(DEVICE_ADDRESS_V1, cmd, new byte[]{(byte) 0xFF});
        if (result == null) {
            bRet = false;
            DeviceLog("[Send_HeatingV1ReplyCheck] Reply is null");
            return bRet;
        }

        if (result.length != 9 && result.length != 6) {
            bRet = false; Log.w(TAG, "[Send_HeatingV1ReplyCheck] Reply.length  fail ... " + result.length);
            return bRet;
        }

        return bRet;
    }
    private boolean Send_HeatingV2ReplyCheck() {
        boolean result = true;

        DeviceLog("[Send_HeatingV2ReplyCheck] Start");

        byte cmd = CMDList.V2.Req.GetDeviceInfo;
        // Sends the V2 info request with no payload to the V2 address. Only a reply of exactly 12
        // bytes counts.
        byte[] readbuf = SendNRead_Variable(DEVICE_ADDRESS_V2, cmd, null);

        if (readbuf == null) {
            result = false;
            DeviceLog("[Send_HeatingV2ReplyCheck] Reply is null");
            return result;
        }

        if (readbuf.length != 12) {
            result = false;
            Log.w(TAG, "[Send_HeatingV2ReplyCheck] Reply.length  fail ... " + readbuf.length);
            return result;
        }

        return result;
    }


    // ********************************************************************************************
    //
    //  Etc Function
    //
    // ********************************************************************************************
    private int DB_Get_Energy_Devices_Info()
    {
        // Returned if the database object cannot be created or the query throws. Because do_ctr
        // treats -10 as an error, the lookup is retried on a later poll.
        int MaxRet = -10;

        try {
            WallpadDeviceSet dbSet = new WallpadDeviceSet(ServiceMain.svcContext);
            int iRet;
            try {
                iRet = dbSet.Get_Energy_Devices_Info();
            }
            finally {
                // Closes the database even when the query throws, before the exception reaches the
                // catch blocks below.
                dbSet.closeDB();
            }
            MaxRet = iRet;
            return MaxRet;
        }
        catch (RuntimeException e) {
            //Unusual Coding Case
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e) {
            Log.e(TAG, "[Exception Error] DB_Get_Energy_Devices_Info");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return MaxRet;
    }

    /**
     * Returns -1 for any kind except 10001 and 10002 and 0 otherwise. The callers in do_ctr ignore
     * the result and set Normal themselves.
     */
    private int LoadingDriver(int iDeviceKind) {
        int iRet = 0;

        if ((iDeviceKind != 10001) && (iDeviceKind != 10002)) {
            Log.w(TAG, "[LoadingDriver] Param : DeviceID Out Of Range !!!(DeviceID:" + iDeviceKind + ")");
            return -1;
        }

        if (iDeviceKind == 10001) {    // HeatingV1 - Loading
            Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++");
            Log.i(TAG, "Heating V1 - LOADING ...");
            Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++");
            // Announces the new driver through PortHandler first. Then the V1 controller takes
            // this finder's DevID, its shared memory is cleared, and V2 is dropped from the init
            // checker so nothing waits for the variant that was not chosen.
            SendNewDriverStart(iDeviceKind);
            ServiceMain.heatingV1_Controller.Set_DevID(DevID);
            ServiceMain.heatingV1_Controller.DevSHMem.clear();
            ServiceMain.deviceInitChecker.Remove(ServiceMain.heatingV2_Controller.DeviceName);
        }
        else if (iDeviceKind == 10002) {   // HeatingV2 - Loading
            Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++");
            Log.i(TAG, "Heating V2 - LOADING ...");
            Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++");
            // Same steps as the V1 branch, with the V2 controller taking the DevID and V1 dropped
            // from the init checker.
            SendNewDriverStart(iDeviceKind);
            ServiceMain.heatingV2_Controller.Set_DevID(DevID);
            ServiceMain.heatingV2_Controller.DevSHMem.clear();
            ServiceMain.deviceInitChecker.Remove(ServiceMain.heatingV1_Controller.DeviceName);
        }

        // A second message to the same handler, with the same DevID and kind but a different what
        // code, goes out after the chosen controller has been set up.
        Message msg2 = PortHandler.lhandler.obtainMessage();
        msg2.what = 2019;
        msg2.arg1 = DevID;
        msg2.arg2 = iDeviceKind;
        PortHandler.lhandler.sendMessage(msg2);

        // Recording the kind is what RefreshResult later reports. Removing this finder's own init
        // entry ends the wait on the detection step.
        mDriver.DeviceKind = iDeviceKind;
        ServiceMain.deviceInitChecker.Remove(DeviceName);

        return iRet;
    }
    /**
     * Posts a message carrying this DevID and the device kind to PortHandler's handler. It is only
     * sent, so it runs later on that handler's thread.
     */
    protected void SendNewDriverStart(int DeviceKind) {
        Message msg2 = PortHandler.lhandler.obtainMessage();
        msg2.what = 2017;
        msg2.arg1 = DevID;
        msg2.arg2 = DeviceKind;
        PortHandler.lhandler.sendMessage(msg2);
    }

}
