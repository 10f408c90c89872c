/*
 * Drives a louver device at bus address 0x91 through the DeviceManager base class. do_ctr polls in
 * phases: it first requests device info until a reply passes its checks or the search gives up,
 * and after that it requests status on each call. Each status reply is decoded into a STATUS and
 * merged by UpdateVariables into the Driver's cached STATUS and into a static copy that
 * GetLouverStatus reads. NoSinkCtrl and do_ctrEmm refuse requests with "FAIL;-110" while polling
 * is still in its first phase, and the only command they handle is "Refresh", which answers
 * "SUCCESS;<louver>;<error>;". All per-device state lives in one Driver instance, and do_ctr
 * replaces it whole when the polling phase holds any other value.
 */
package com.braletor.wallpaddevservice.driver;

import android.util.Log;

import com.util.LogUtil;

public class Louver_Controller extends DeviceManager
{
    private final static String TAG = "Louver_Controller";

    /**
     * Byte codes for the louver position, as carried in bits 0 and 1 of the status reply.
     */
    public static class LOUVERSTATUS {
        public static byte Close = 0x00;
        public static byte Venti = 0x01;
        public static byte Open = 0x02;

        /**
         * With the codes as declared, 0x03 is the only two-bit value this rejects.
         */
        public static boolean CheckRange(byte Val){
            if(Val == Close) return true;
            if(Val == Venti) return true;
            if(Val == Open) return true;
            return false;
        }

        public static String ToDebugString(byte Val){
            if(Val == Close) return "Close";
            if(Val == Venti) return "Venti";
            if(Val == Open) return "Open";

            return "UnDefined";
        }
    }

    /**
     * Command codes passed to SendNRead_Variable for the device at DEVICE_ADDRESS.
     */
    public static class CMDList {
        public static final class Req {
            public static final byte GetDeviceInfo = 0x01;
            public static final byte GetStatus = 0x11;
        }
    }

    /**
     * Decoded status reply; ReplyParsing fills only LouverStatus and Error, so DriveStatus keeps
     * 0x00.
     */
    public static class STATUS {
        public byte LouverStatus = LOUVERSTATUS.Close;
        public byte DriveStatus = 0x00;
        public byte Error = 0x00;


        public STATUS() {

        }

        public String ToDebugString() {
            StringBuilder r = new StringBuilder();
            r.append("==========================\r\n").append("STATUS\r\n").append("==========================\r\n");
            // Formatting a byte with %02X prints its unsigned value, so a byte of -1 is shown as
            // FF.
            r.append("Status          : ").append(LOUVERSTATUS.ToDebugString(this.LouverStatus)).append("\r\n").append("DriveStatus     : ").append(String.format("0x%02X", this.DriveStatus)).append("\r\n");
            r.append("Error           : ").append(String.format("0x%02X", this.Error)).append("\r\n").append("==========================");
            return r.toString();
        }
    }

    /**
     * Device identity, filled in reply order from bytes 0 to 8 by Send_GetDeviceInfo.
     */
    public static class INFO {
        public byte Vendor = 0x00;
        public byte Support_One = 0x00;
        public byte Support_Two = 0x00;
        public byte FwVer_Year = 0x00;
        public byte FwVer_Month = 0x00;
        public byte FwVer_Day = 0x00;
        public byte FwVer_Number = 0x00;
        public byte ProtocolVer_Main = 0x00;
        public byte ProtocolVer_Sub = 0x00;

        public INFO() {
        }

        public String ToDebugString() {
            StringBuilder r = new StringBuilder();
            r.append("==========================\r\n").append("Info\r\n").append("==========================\r\n");



            // Only the protocol version is printed, with each byte as signed decimal; main 1 and
            // sub 2 give "V1.2".
            r.append("ProtocolVer  : V").append(this.ProtocolVer_Main).append(".").append(this.ProtocolVer_Sub).append("\r\n");
            r.append("==========================");
            return r.toString();
        }
    }

    /**
     * Bundles the identity, the latest status and the polling state, so creating a new Driver
     * resets all three together.
     */
    public class Driver {
        private class PollingList {
            private final class STATUS {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
            }

            /**
             * Polling phase; do_ctr and the control paths compare it against the literals 0 and 1,
             * which match First and FirstTimeOut.
             */
            public byte Status = STATUS.First;
            /**
             * Counts failed device-info requests during the First phase.
             */
            public int SearchTryCount = 0;

            public long StandbyModeTick = 0;
            public long StandbyModeLimitTick = 0;

            public PollingList() {
            }
        }

        private INFO Info = new INFO();
        private STATUS Status = new STATUS();
        private PollingList Polling = new PollingList();
    }

    private final byte DEVICE_ADDRESS = (byte)0x91;
    /**
     * Read in do_ctr with a post-increment, so the search gives up on the fifth consecutive
     * failure.
     */
    private final int MAX_SEARCH_COUNT = 3;

    private Driver mDriver = null;
    /**
     * Static, so it is shared by every instance and holds whatever value any instance stored last.
     */
    private static byte LouverStatus = LOUVERSTATUS.Close;

    public Louver_Controller() {
        super.CommDataGeneration(1);
        mDriver = new Driver();
    }

    public static byte GetLouverStatus() {
        return LouverStatus;
    }

    @Override
    protected void do_boot() {
    }

    @Override
    public void DeviceLog(String strLog) {
        // log_sw from the base class turns only these verbose logs on or off; warnings and info
        // messages use Log directly.
        if(!log_sw) return;
        Log.d(TAG, strLog);
    }

    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");

        // First phase: the device is not yet identified, and no status is requested until it is.
        if (mDriver.Polling.Status == 0)
        {
            INFO mAck = Send_GetDeviceInfo();
            if (mAck != null)
            {
                mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                mDriver.Info = mAck;
                Log.i(TAG, mDriver.Info.ToDebugString());
            }
            else {
                // The count is compared before it is incremented, so the values 0 to 3 keep
                // searching and 4 gives up; Normal is then entered without any device info.
                if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
                {
                    // Give up searching and continue with normal status polling
                    mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                }
            }
        }
        else if ((mDriver.Polling.Status == Driver.PollingList.STATUS.Normal))
        {
            STATUS tmpSTATUS = Send_GetStatus();
            if (tmpSTATUS != null)
            {
                // Passing true lets UpdateVariables call StatusChanged when the louver position
                // differs from the cached one.
                UpdateVariables(tmpSTATUS,true);
            }
        }
        else {
            // Any other phase, FirstTimeOut included, gets a fresh Driver, so the next call starts
            // searching again with a count of 0.
            mDriver = new Driver();
        }
    }

    @Override
    public String NoSinkCtrl(String cmdstr) {
        DeviceLog("[NoSinkCtrl] Start");
        // Requests are refused until polling reaches Normal, because the cached status would not
        // be filled before then.
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        DeviceManager.CtrDevFormat formatParsing = GetCtrDevParamParsing(cmdstr, 5);
        // A nonzero ret means the command string could not be parsed.
        if (formatParsing.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + formatParsing.ret + ")");
            return "FAIL;-2";
        }

        if (formatParsing.CmdStr != null)
        {
            // Answers from the cached status without querying the device, unlike the same command
            // in do_ctrEmm.
            if (formatParsing.CmdStr.equals("Refresh")) {

                String resultRefresh = RefreshResult();
                return resultRefresh;
            }
            else {
                return "FAIL;-1";
            }
        }

        return "FAIL;-1";
    }

    @Override
    protected String do_ctrEmm(DeviceCtrSHMem pCMD) {

        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + pCMD.cmd);
        DeviceLog("StrArg : " + pCMD.StrArg);


        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
        {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            pCMD.retVal = "FAIL;-110";
            return pCMD.retVal;
        }

        DeviceManager.CtrDevFormat formatParsing = GetCtrDevParamParsing(pCMD.StrArg, 5);
        if (formatParsing.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + formatParsing.ret + ")");
            pCMD.retVal = "FAIL;-2";
            return pCMD.retVal;
        }

        if (formatParsing.CmdStr != null)
        {
            if (formatParsing.CmdStr.equals("Refresh"))
            {
                // Queries the device first so that the answer is current.
                STATUS ret = Send_GetStatus();
                if (ret != null) {
                    // Passing false stores the new values, including the static copy, but never
                    // triggers StatusChanged from this path.
                    UpdateVariables(ret, false);
                } else {
                    // The device gave no reply, or a reply that failed ReplyParsing.
                    pCMD.retVal = "FAIL;-111";
                    return pCMD.retVal;
                }

                pCMD.retVal = RefreshResult();
                return pCMD.retVal;
            }
            else {
                pCMD.retVal = "UNKNOWNCMD";
                return pCMD.retVal;
            }
        }


        pCMD.retVal = "UNKNOWNCMD";
        return pCMD.retVal;
    }



    private String RefreshResult() {
        // Returned only if an exception is caught below.
        String ret = "FAIL;-100000";
        DeviceLog("RefreshResult call : ");
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
            return "FAIL;-110";

        try {
            if (mDriver == null) return "FAIL;-110";
            if (mDriver.Status == null) return "FAIL;-110";


            // With Open (2) and error bit 1 this gives "SUCCESS;2;1;"; both bytes are printed as
            // signed decimal.
            ret = "SUCCESS;" + (int)mDriver.Status.LouverStatus + ";" + (int)mDriver.Status.Error+";";
        }
        catch (RuntimeException e) {
            LogUtil.errorLogInfo("",TAG, e);
        }
        catch (Exception e){
            Log.e(TAG,"[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("",TAG, e);
        }

        DeviceLog(" RefreshResult_Sample return : " + ret);
        return ret;
    }



    private STATUS Send_GetStatus() {
        DeviceLog("[Send_GetStatus] Start");

        STATUS StatusData = null;
        // GetStatus carries no payload.
        byte[] CmdData = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetStatus, null);
        StatusData = ReplyParsing(CmdData);

        if (StatusData == null) {
            DeviceLog("[Send_GetStatus] Reply is null");
            // Every exchange reports its outcome to the base class through AddDoCount, as
            // Send_GetDeviceInfo does too.
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
        }

        return StatusData;
    }

    private STATUS ReplyParsing(byte[] Ack) {
        if (Ack == null)
        {
            DeviceLog("[ReplyParsing] Reply is null");
            return null;
        }

        // The reply must be exactly 2 bytes, and only the first byte is decoded.
        if (Ack.length != 2)
        {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Ack.length);
            return null;
        }

        byte D1 = Ack[0];

        STATUS mStatus = new STATUS();

        // Bits 0 and 1 give the position and bit 7 gives the error flag; for example, D1 = 0x82
        // gives Open (2) with Error 1.
        mStatus.LouverStatus = (byte)(D1 & (byte)0x03);
        // Shifting a negative byte sign-extends it, but the mask keeps only what was bit 7.
        mStatus.Error = (byte)((D1 >> 7) & 0x01);

        if (LOUVERSTATUS.CheckRange(mStatus.LouverStatus) == false)
        {
            Log.w(TAG, "[ReplyParsing] D1 : LouverStatus - Out Of Range !!! (DoorStatus:" + String.format("0x%02X", mStatus.LouverStatus) + ")");
            return null;
        }
        if((mStatus.Error != 0) && (mStatus.Error != 1))
        {
            Log.w(TAG, "[ReplyParsing] D1 : Error - Out Of Range !!! (Fault:" + String.format("0x%02X", mStatus.Error) + ")");
            return null;
        }

        return mStatus;
    }


    private INFO Send_GetDeviceInfo() {
        DeviceLog("[Send_GetDeviceInfo] Start");
        INFO InfoData = null;

        boolean bWrong = false;
        byte[] CmdData = SendNRead_Variable(DEVICE_ADDRESS, CMDList.Req.GetDeviceInfo, null);

        if (CmdData == null)
        {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            bWrong = true;
        }
        else if (CmdData.length < 9)
        {
            Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... " + CmdData.length);
            bWrong = true;
        }
        else {

            // The checks run in order and stop at the first failure: byte 0 must be 0x01, byte 1
            // must be 0x01, the month must be 1 to 12 and the day must be 1 to 31; bytes 2 and 3
            // are not checked.
            byte Vendor = CmdData[0];
            if (Vendor != 0x01)
            {
                Log.w(TAG, "[Send_GetDeviceInfo] D1 (MANUFACTURER) : Out of Range !!! " + String.format("0x%02X", Vendor) + ")");
                bWrong = true;
            }
            else {
                byte Connection_Type = CmdData[1];
                if (Connection_Type != 0x01)
                {
                    Log.w(TAG, "[Send_GetDeviceInfo] D1 (Support_One) : Out of Range !!! " + String.format("0x%02X", Connection_Type) + ")");
                    bWrong = true;
                }
                else {
                    byte Main_Version = CmdData[2];
                    byte Fw_Ver_year = CmdData[3];
                    byte Fw_Ver_month = CmdData[4];
                    // Bytes are signed, so any value above 0x7F reads as negative and fails these
                    // range checks.
                    if (Fw_Ver_month < 1 || Fw_Ver_month > 12)
                    {
                        Log.w(TAG, "[GetDeviceInfo_RepParsing] D5 (FW Build Data - Month) :  Out of Range !!! " + String.format("0x%02X", Fw_Ver_month));
                        bWrong = true;
                    }
                    else {
                        byte Fw_Ver_day = CmdData[5];
                        if (Fw_Ver_day < 1 || Fw_Ver_day > 31)
                        {
                            Log.w(TAG, "[GetDeviceInfo_RepParsing] D9 (FW Build Data - Day) : Out of Range !!! " + String.format("0x%02X", Fw_Ver_day));
                            bWrong = true;
                        }
                    }
                }
            }
        }


        // Each failed check counts as one failure and yields null, and do_ctr then advances
        // SearchTryCount.
        if (bWrong)
        {
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
        }

        // Reached only when the reply has at least 9 bytes, so indexes 0 to 8 exist; any further
        // bytes are ignored.
        InfoData = new INFO();

        InfoData.Vendor = CmdData[0];
        InfoData.Support_One = CmdData[1];
        InfoData.Support_Two = CmdData[2];
        InfoData.FwVer_Year = CmdData[3];
        InfoData.FwVer_Month = CmdData[4];
        InfoData.FwVer_Day = CmdData[5];
        InfoData.FwVer_Number = CmdData[6];
        InfoData.ProtocolVer_Main = CmdData[7];
        InfoData.ProtocolVer_Sub = CmdData[8];

        return InfoData;
    }


    /**
     * Only a change in the louver position marks the status as changed; a change in Error is
     * stored without any notification.
     */
    private void UpdateVariables(STATUS newValue,boolean bEmmSend) {
        boolean bChanged = false;

        if (mDriver.Status == null) return;
        if (newValue == null) return;

        if (mDriver.Status.LouverStatus != newValue.LouverStatus)
        {
            mDriver.Status.LouverStatus = newValue.LouverStatus;
            // Keeps the static copy read by GetLouverStatus in step with the cached value.
            LouverStatus = newValue.LouverStatus;
            bChanged = true;
        }
        if (mDriver.Status.Error != newValue.Error)
        {
            mDriver.Status.Error = newValue.Error;
        }

        if (bChanged == true && bEmmSend == true)
        {
            // Reached only from polling, when the louver position has just changed.
            StatusChanged(mDriver.Status.LouverStatus);
            DeviceLog("UpdateVariables !!!! *************************************** " + ToByteString(mDriver.Status.LouverStatus));

        }
    }
}
