/*
 * Drives a door camera with U-Key support at bus address 0xA4 through the DeviceManager base,
 * which does the sending and reading. do_ctr runs once per poll: it asks for device info until a
 * valid reply arrives, then switches to a one-byte status poll. do_ctrEmm serves three commands:
 * door open, reading the U-Key list and rewriting it. Send_GetUKEY caches each 12-byte key record
 * as hex text in UkeyInfoList and the count in UkeyLength, and Send_UpdateUKEY builds its deletion
 * request from that cache. So a GetUKEY must come before a deletion by index, and both share this
 * state.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.ArrayList;

// WallPad <-> Door Cam (U-Key) : 0xA4
public class DoorCam_UKS_Controller extends DeviceManager {
    private static final String TAG = "DoorCam_UKS_Controller";
    /**
     * Upper bound on the key count byte; Send_GetUKEY and Send_UpdateUKEY reject replies with a
     * count outside 0..10, and it also limits which deletion indexes are accepted.
     */
    private final byte MAX_UKEY_COUNT = 10;

    // <PURPOSE> define Device Information
    // <--
    private final byte DEVICE_ADDRESS = (byte)0xA4;
    /**
     * Number of key records cached from the last read. Send_UpdateUKEY decrements it when it
     * builds a deletion request and compares delete indexes against it.
     */
    private int UkeyLength = 0;

    private String[] UkeyUIDs = null;
    private String[] UkeySerials = null;
    /**
     * One entry per 12-byte key record: the first 8 bytes as 16 hex digits, then ';', then the
     * last 4 bytes as 8 hex digits. Send_UpdateUKEY splits these strings on ';' to rebuild its
     * request bytes.
     */
    private ArrayList<String> UkeyInfoList = new ArrayList<String>();
    private byte[] recvUkeyInfo = null;

    // -->

    private Driver mDriver = null;

    /**
     * Sets up the polling state machine in its First state, then configures the base class's
     * communication buffers and read timeout before any poll runs.
     */
    public DoorCam_UKS_Controller() {
        Log.i(TAG, "DoorCam_UKS_Controller is Created !!!");
        mDriver = new Driver();
        super.CommDataGeneration(1);
        super.setReadTimeOut(350L);
    }



    ///////////////////////////////////////////
    // <PURPOSE> Class Definition
    // <--

    // <PURPOSE> Device Information
    public class InfoList {
        private InfoList() { }
        private byte Vender = 0;

        /**
         * Firmware build date bytes; the month and day ranges are checked in Send_GetDeviceInfo
         * before an InfoList is built.
         */
        private byte FwVer_Year = 0;
        private byte FwVer_Month = 0;
        private byte FwVer_Day = 0;
        private byte FwVer_Number = 0;

        private byte ProtocolVer_Main = 0;
        private byte ProtocolVer_Sub = 0;

        /**
         * Capability flags decoded from bits 0 to 3 of the device-info support byte. do_ctr copies
         * them into the polling update flags, and Device_BrRegistration uses UKEY_USE.
         */
        public class SupportClass {
            public boolean Call_Voice = false;
            public boolean Call_Video = false;
            public boolean DLock_Open = false;
            public boolean UKEY_USE = false;
        }
        SupportClass Support = new SupportClass();

        /**
         * Multi-line dump for the log. The year byte is shown with 2000 added, and the vendor is
         * shown as two-digit hex.
         */
        public String ToDebugString() {
            return "==========================\r\n"
                    + "InfoList\r\n"
                    + "==========================\r\n"
                    + "Vender       : " + String.format("0x%02X", Vender) + "\r\n"
                    + "FwVer        : " + (2000 + FwVer_Year) + "." + FwVer_Month + "." + FwVer_Day + "." + FwVer_Number + "\r\n"
                    + "ProtocolVer  : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
                    + "[Support]\r\n"
                    + "Call_Voice         : " + Support.Call_Voice + "\r\n"
                    + "Call_Video         : " + Support.Call_Video + "\r\n"
                    + "DLock_Open         : " + Support.DLock_Open + "\r\n"
                    + "UKEY_USE         \t: " + Support.UKEY_USE + "\r\n"
                    + "==========================";
        }
    };

    // -->

    private class Status {
        /**
         * Only Send_SetStatusClr reads these: bDoorBtnStatus becomes bit 0 and bError becomes bit
         * 7 of the clear mask.
         */
        private boolean bDoorBtnStatus = false;
        private boolean bError = false;
        private byte UkeyCount = 0;

        public String ToDebugString() {
            return "==========================\r\n"
                    + "StatusList\r\n"
                    + "==========================\r\n"
                    + "bDoorBtnStatus : " + bDoorBtnStatus + "\r\n"
                    + "bError         : " + bError + "\r\n"
                    + "UkeyCount  : " + UkeyCount + "\r\n"
                    + "==========================";
        }
    };

    /**
     * Command bytes passed as the request code to SendNRead_Variable; each Send_ method uses
     * exactly one of them.
     */
    public static class CMDList {
        // method define
        public static final class Req {
            public static final byte GetDeviceInfo  = 0x01;
            public static final byte GetStatus      = 0x11;
            public static final byte SetStatusClr   = 0x12;
            public static final byte SetVoiceVideo  = 0x13;
            public static final byte SetOpenClose   = 0x14;
            public static final byte GetUKEY   = 0x15;
            public static final byte UpdateUKey   = 0x16;
        }
    };
    // -->

    public class Driver {
        /**
         * Polling phase and retry counter shared by do_ctr, the two control entry points and the
         * broadcast receiver, which all check that Status is Normal before talking to the device.
         */
        private PollingList Polling =new  PollingList();
        private class PollingList {
            private PollingList() {
                this.SetStatus(STATUS.First);
                SearchTryCount = 0;
            }

            /**
             * First means still searching, FirstTimeOut means the search count was exceeded but
             * searching goes on, and Normal means device info was received.
             */
            private final class STATUS {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
            }
            public byte Status = STATUS.First;
            /**
             * Values other than the three STATUS constants are ignored, so Status never leaves
             * that set through this setter. do_ctr assigns the field directly.
             */
            public void SetStatus(byte value) {
                switch(value) {
                    case STATUS.First: this.Status = value; break;
                    case STATUS.FirstTimeOut: this.Status = value; break;
                    case STATUS.Normal: this.Status = value; break;
                    default: /* Nothing */ break;
                }
            }

            /**
             * Incremented by do_ctr only while Status is First. Once it passes MAX_SEARCH_COUNT
             * the phase moves to FirstTimeOut and the counter stops growing.
             */
            public int SearchTryCount = 0;

            ////////////////////////////////////////////
            // <PURPOSE> Use Polling
            // <--
            private boolean CallVoiceUpdate;
            /**
             * The four update flags mirror the support bits. do_ctr sets them to true only for the
             * capabilities that the device info reports.
             */
            public void setCallVoiceUpdate(boolean set) {
                this.CallVoiceUpdate = set;
            }

            public boolean getCallVoiceUpdate() {
                return this.CallVoiceUpdate;
            }

            private boolean CallVideoUpdate;
            public void setCallVideoUpdate(boolean set) {
                this.CallVideoUpdate = set;
            }

            public boolean getCallVideoUpdate() {
                return this.CallVideoUpdate;
            }

            private boolean DLockOpenUpdate;
            public void setDLockOpenUpdate(boolean set) {
                this.DLockOpenUpdate = set;
            }

            public boolean getDLockOpenUpdate() {
                return this.DLockOpenUpdate;
            }

            private boolean UksUseUpdate;
            public void setUksUseUpdate(boolean set) {
                this.UksUseUpdate = set;
            }

            public boolean getUksUseUpdate() {
                return this.UksUseUpdate;
            }
            // <--
        }

        /**
         * Latest device info. It starts as an all-zero InfoList and is replaced by each successful
         * Send_GetDeviceInfo result.
         */
        private InfoList Info = new InfoList();
    }

    // <PURPOSE> private var
    // <--
    private final int MAX_SEARCH_COUNT = 3;
    // <--

    // <PURPOSE> Override
    // <-
    @Override
    protected void do_ctr() {

        // The phase is read once, so a poll that just reached Normal does not also send GetStatus
        // in the same pass. Status polling starts on the next call.
        byte STATUS = mDriver.Polling.Status;
        String ResultStr;

        DeviceLog("Polling ");
        do{
            // The post-increment lets counts 0 to 3 pass. On the fifth First-phase poll, when the
            // count is 4 and greater than 3, the phase becomes FirstTimeOut and the device is
            // removed from the init checker. GetDeviceInfo is still tried on every later poll.
            if(STATUS == Driver.PollingList.STATUS.First || STATUS == Driver.PollingList.STATUS.FirstTimeOut) {
                //초기화 단계
                if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) && (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)) {
                    mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
                // 디바이스 정보 저장
                DoorCam_UKS_Controller.InfoList Param = Send_GetDeviceInfo();
                // A null result means no reply, a wrong length or out-of-range fields. The phase
                // stays unchanged and the next poll asks again.
                if(Param != null) {
                    mDriver.Info = Param;
                    Log.i(TAG, Param.ToDebugString());
                    mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                    // The phase is switched to Normal before Device_BrRegistration, because that
                    // method refuses to register in any other phase.
                    ServiceMain.deviceInitChecker.Remove(DeviceName);

                    Device_BrRegistration();

                    // Update 판단값 설정
                    if(mDriver.Info.Support.Call_Voice)
                        mDriver.Polling.setCallVoiceUpdate(true);
                    if(mDriver.Info.Support.Call_Video)
                        mDriver.Polling.setCallVideoUpdate(true);
                    if(mDriver.Info.Support.DLock_Open)
                        mDriver.Polling.setDLockOpenUpdate(true);
                    if(mDriver.Info.Support.UKEY_USE)
                        mDriver.Polling.setUksUseUpdate(true);

                    // 제일 처음에는 Break 를 걸어서 탈출한다.
                    break;
                }
            }

            // Once in the Normal phase, each poll sends one GetStatus. The continue in this
            // do-while(false) jumps to the false test, so both outcomes end the pass.
            if(STATUS == Driver.PollingList.STATUS.Normal) {
            ResultStr = Send_GetStatus();
            if (ResultStr.equals("SUCCESS"))
                break;
            else if (ResultStr.equals("FAIL"))
                continue;
        }

        }while(false);
    }

    // <PURPOSE> HomeNet Service
    // <--
    @Override
    public String NoSinkCtrl(String cmd) {
        // 디바이스 접속 여부 확인
        DeviceLog("[NoSinkCtrl] Start");
        // Commands are refused with -110 until device info has been received, the same gate that
        // do_ctrEmm uses.
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        CtrDevFormat ctrParam = GetCtrDevParamParsing(cmd, 5);

        if (ctrParam.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrParam.ret + ")");
            return "FAIL;-2";
        }

        // After the connection and parse checks pass, this path always answers FAIL;-1. Commands
        // are only carried out through do_ctrEmm.
        return "FAIL;-1";

    }	// -->

    @Override
    protected String do_ctrEmm(DeviceCtrSHMem ctrSharedMem) {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + ctrSharedMem.cmd);
        DeviceLog("StrArg : " + ctrSharedMem.StrArg);
        // 디바이스 접속 여부 확인
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            // The result is stored in ctrSharedMem.retVal and also returned, on every exit path,
            // so callers reading either one see the same string.
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            ctrSharedMem.retVal = "FAIL;-110";
            return "FAIL;-110";
        }

        // The parsed CmdStr selects the action, and for UpdateUKEY param[0] carries the index to
        // delete (or 11 or 12 as special values).
        CtrDevFormat ctrParam = GetCtrDevParamParsing(ctrSharedMem.StrArg, 5);

        if (ctrParam.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrParam.ret + ")");
            ctrSharedMem.retVal = "FAIL;-2";
            return "FAIL;-2";
        }

        if (ctrParam.CmdStr != null) {
            String TempStr;

            if(ctrParam.CmdStr.equals("DLockOPEN")){
                Log.i(TAG, "Enter DoorCam_UKS_Controller - Sink Ctr");
                // Maps Send_SetOpenClose codes: 1 gives SUCCESS, 0 (device refused or sent an
                // unexpected byte) gives FAIL;-1000, and -2 or -3 (no reply or empty reply) give
                // FAIL;-111.
                int SetDoorResult = Send_SetOpenClose((byte)1);
                if(SetDoorResult == 1){
                    Log.i(TAG, "Send_SetOpenClose - SUCCESS");
                    ctrSharedMem.retVal = "SUCCESS";
                    return "SUCCESS";
                }
                else if(SetDoorResult == 0){
                    ctrSharedMem.retVal = "FAIL;-1000";
                    return "FAIL;-1000";
                }
                else{
                    Log.i(TAG, "Send_SetOpenClose - FAIL;DEVICEISNORESPONSE");
                    ctrSharedMem.retVal = "FAIL;-111";
                    return "FAIL;-111";
                }
            }
            else if(ctrParam.CmdStr.equals("GetUKEY")){
                // The string is the key count as unpadded hex followed by two hex digits per
                // record byte. With no keys it is just "0", which gives "SUCCESS;0". With one key
                // it is "1" plus 24 digits, 25 characters in all.
                TempStr = Send_GetUKEY();
                Log.i(TAG, "Send_GetUKEY() =  " + TempStr);
                if(TempStr.equals("FAIL")){
                    return ctrSharedMem.retVal = "FAIL;-111";
                }
                //현재 등록된 Ukey 개수가 없을 때
                if(TempStr.length() == 1){
                    // A length of 1 can only be the count digit with no record bytes, so the list
                    // is empty. Both branches still report success.
                    Log.i(TAG, "Send_GetUKEY Length == 1 -> There is no key");

                    Log.i(TAG, "Send_GetUKEY SUCCESS~");
                    return ctrSharedMem.retVal = "SUCCESS;"+TempStr;
                }
                else if(TempStr.length() > 1){
                    Log.i(TAG, "Send_GetUKEY Length > 1 !!!");

                    Log.i(TAG, "Send_GetUKEY SUCCESS~");
                    return ctrSharedMem.retVal = "SUCCESS;"+TempStr;
                }
            }
            else if(ctrParam.CmdStr.equals("UpdateUKEY")){
                // Uses the same result format as GetUKEY. A deletion that leaves no keys returns
                // "0", which gives "SUCCESS;0".
                TempStr = Send_UpdateUKEY(ctrParam.param[0]);
                Log.i(TAG, "Send_UpdateUKEY() =  " + TempStr);
                if(TempStr.equals("FAIL")){
                    return ctrSharedMem.retVal = "FAIL;-111";
                }

                if(TempStr.length() == 1){
                    Log.i(TAG, "Send_GetUKEY Length == 1 -> There is no key");

                    Log.i(TAG, "Send_GetUKEY SUCCESS~");
                    return ctrSharedMem.retVal = "SUCCESS;"+TempStr;
                }
                else if(TempStr.length() > 1){
                    Log.i(TAG, "Send_GetUKEY Length > 1 !!!");

                    Log.i(TAG, "Send_GetUKEY SUCCESS~");
                    return ctrSharedMem.retVal = "SUCCESS;"+TempStr;
                }
            }
        }

        ctrSharedMem.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";

    }
    // -->


    ///////////////////////////////////////////

    // <PURPOSE> Method Definition
    // <--
    private boolean Device_BrRegistration() {
        // Registers the notification receiver on the service context. It needs the Normal phase
        // and the decoded support flags, so it must run after a successful Send_GetDeviceInfo.
        DeviceLog("Device_BrRegistration - Start");

        // 디바이스 정보가 반환되기 전에 이 루틴을 사용하면 안된다.
        if(this.mDriver == null) return false;
        if(this.mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return false;

        IntentFilter filter = new IntentFilter();
        // The filter gets the UKEY_USE action only when support bit 3 was set in the device info.
        if(this.mDriver.Info.Support.UKEY_USE) {
            DeviceLog("Device_BrRegistration - filter.addAction - UKEY_USE");
            filter.addAction("UKEY_USE");
        }

        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

        DeviceLog("Device_BrRegistration - OK");
        return true;

    }

    /**
     * Broadcasts are ignored outside the Normal phase. A WALLPAD_NOTIFY broadcast only has its
     * KIND extra logged, and other actions are not acted on.
     */
    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String BRName = intent.getAction();

            DeviceLog("Receive Notify BR [" + BRName + "]");

            if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) {
                return;
            }

            if(BRName.equals("WALLPAD_NOTIFY")) {

                // KIND defaults to 0 when the extra is absent.
                int KIND = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + KIND);
            }	// if(BRName.equals("WALLPAD_NOTIFY")) {

        }
    };

    /**
     * Output is written to the debug log only while the base class's log_sw switch is on.
     */
    @Override
    public void DeviceLog(String contents) {
        if(log_sw == false)
            return;

        Log.d(TAG, contents);
    }
    // -->


    ///////////////////////////////////////////
    // <PURPOSE> Response Method Definition
    // <--
    /*
     * <PURPOSE> do polling (Device_Get_Board_Info)
     * @retVal null : no valid reply
     * @retVal else : Device Information
     */
    private InfoList Send_GetDeviceInfo() {
        // Expects exactly 9 data bytes: year, month, day, firmware number, protocol main, protocol
        // sub, vendor, support bits and a last byte that must be zero. Any check failing gives
        // null and a failure count.
        DeviceLog("[Send_GetDeviceInfo] Start");

        byte ReqData = CMDList.Req.GetDeviceInfo;
        // 0 : success, 1 : fail
        byte result = 0;
        byte[] Reply = null;

        do {
            // No parameter bytes are sent with this request.
            Reply = SendNRead_Variable(DEVICE_ADDRESS, ReqData, null);

            // RepData not Null Check
            if(Reply == null) {
                result = 1;
                DeviceLog("[GetDeviceInfo_RepParsing] Reply is null");
                break;
            }

            // RepData Length Check
            final byte REPLY__LENGTH = 9;
            // Each range check below breaks out with result set to 1, so one bad field rejects the
            // whole reply.
            if(Reply.length != REPLY__LENGTH) {
                result = 1;
                Log.w(TAG, "[GetDeviceInfo_RepParsing] (Reply.length != " + REPLY__LENGTH + ")  fail ... " + Reply.length);
                break;
            }

            // Data Range Check
            byte FwVer_Year_PH = Reply[0];
            byte FwVer_Month_PH = Reply[1];
            // Bytes are signed, so a month byte of 0x80 or above reads as negative and is caught
            // by the <= 0 test along with zero. Valid months are 1..12.
            if(FwVer_Month_PH > 12 || FwVer_Month_PH <= 0) {
                result = 1;
                Log.w(TAG, "[GetDeviceInfo_RepParsing] D5 (Build Date - Month) : Out of Range !!! (data:" + FwVer_Month_PH + ")");
                break;
            }

            byte FwVer_Day_PH = Reply[2];
            if(FwVer_Day_PH > 31 || FwVer_Day_PH <= 0) {
                result = 1;
                Log.w(TAG, "[GetDeviceInfo_RepParsing] D6 (Build Date - Day) : Out of Range !!! (data:" + FwVer_Day_PH + ")");
                break;
            }

            byte FwVer_Number_PH = Reply[3];
            byte ProtocolVer_Main_PH = Reply[4];
            byte ProtocolVer_Sub_PH = Reply[5];
            byte Vender_PH = Reply[6];

            // Support
            byte Support_PH = Reply[7];
            // The top three bits of the support byte must be clear. Bit 4 is neither checked nor
            // decoded.
            final byte UNUSED_BIT = (byte) 0xE0;
            if((Reply[7] & UNUSED_BIT) != 0) {
                result = 1;
                Log.w(TAG, "[Send_GetBoardInfoRead] D8:Unused Bit Set !!! " + String.format("0x%02X", Reply[7]));
                break;
            }

            // D9 must be zero
            byte COP_Address_PH = Reply[8];
            // Masking with 0xFF makes the comparison on the unsigned value of the last byte.
            if((Reply[8] & 0xFF) != 0) {
                result = 1;
                Log.w(TAG, "[Send_GetBoardInfoRead] D9:Unused Bit Set !!! " + String.format("0x%02X", Reply[8]));
                break;
            }

        } while(false);

        // Every call records exactly one success or failure with AddDoCount, depending on whether
        // all checks passed.
        if(result != 0) {
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        // Fields are copied from the validated reply. For example, a support byte of 0x0D gives
        // voice, door-lock open and U-Key true and video false.
        InfoList Param = new InfoList();

        Param.FwVer_Year = Reply[0];
        Param.FwVer_Month = Reply[1];
        Param.FwVer_Day = Reply[2];
        Param.FwVer_Number = Reply[3];

        Param.ProtocolVer_Main = Reply[4];
        Param.ProtocolVer_Sub = Reply[5];

        Param.Vender = Reply[6];

        // Support
        if((Reply[7] & 1) != 0)
            Param.Support.Call_Voice = true;
        else
            Param.Support.Call_Voice = false;

        if((Reply[7] & 2) != 0)
            Param.Support.Call_Video = true;
        else
            Param.Support.Call_Video = false;

        if((Reply[7] & 4) != 0)
            Param.Support.DLock_Open = true;
        else
            Param.Support.DLock_Open = false;

        if((Reply[7] & 8) != 0)
            Param.Support.UKEY_USE = true;
        else
            Param.Support.UKEY_USE = false;

        return Param;
    }


    /*
     * <PURPOSE> do polling (Read_DATA/Read_ACK)
     * @retVal "SUCCESS" : SUCCESS
     * @retVal "FAIL" : FAIL Status
     */
    private String Send_GetStatus() {
        // Succeeds on any one-byte reply without reading its value. A null or differently sized
        // reply counts as a failure and returns "FAIL".
        DeviceLog("[Send_GetStatus] Start");

        byte ReqData = CMDList.Req.GetStatus;
        byte ReqData_Param[] = null;
        byte RepLength = 0;
        // 0 : success, 1 : fail
        byte result = 0;
        String ret = "";

        do {
            // The parameter array is null, so the request carries only the GetStatus command byte.
            byte[] RepData = SendNRead_Variable(DEVICE_ADDRESS, ReqData, ReqData_Param);

            // RepData not Null Check
            if (RepData == null) {
                result = 1;
                DeviceLog("[Send_GetStatus] Reply is null");
                break;
            }

            // RepData Length Check
            if (RepData.length != 1) {
                result = 1;
                Log.w(TAG, "[Send_GetStatus] Reply.length fail ... : " + RepData.length);
                break;
            }
            // With the length already fixed at 1 and RepLength at 0, the equality test below never
            // matches, so success is decided after the loop.
            byte jsMyMessage = RepData[0];

            // Do not exist Message
            if (RepData.length == RepLength) {
                ret = "SUCCESS";
                break;
            }

            // Message Correct
        } while (false);

        if (result != 0) {
            AddDoCount(false);
            ret = "FAIL";
            return ret;
        }

        AddDoCount(true);
        ret = "SUCCESS";
        return ret;
    }


    /*
     * <PURPOSE> SetStatusClr
     * @param ClearStatus
     * @retVal True : Clear OK
     * @retVal False : Error
     */
    private boolean Send_SetStatusClr(Status ClearStatus) {
        // Sends a one-byte clear mask built from the given Status and accepts a one-byte reply
        // whose bits 1 to 6 are all zero. A null argument returns false before anything is sent
        // and without a count.
        DeviceLog("[Send_SetStatusClr] Start");

        byte ReqData = CMDList.Req.SetStatusClr;
        byte[] ReqData_Param = new byte[1];
        // 0 : success, 1 : fail
        byte result = 0;

        do {
            // Param Make
            if (ClearStatus == null) {
                Log.w(TAG, "[Send_SetStatusClr] Param - ClearStatus is null !!!");
                return false;
            }

            ReqData_Param[0] = 0;
            // For example, the door button alone gives a mask of 0x01, and the door button with an
            // error gives 0x81.
            ReqData_Param[0] |= ClearStatus.bDoorBtnStatus ? 0x01 : 0x00;
            ReqData_Param[0] |= ClearStatus.bError ? 0x80 : 0x00;

            byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, ReqData, ReqData_Param);

            // RepData not Null Check
            if (Reply == null) {
                result = 1;
                DeviceLog("[Send_SetStatusClr] Reply is null");
                break;
            }

            // RepData Length Check
            if (Reply.length != 1) {
                result = 1;
                Log.w(TAG, "[Send_SetStatusClr] Reply.length  fail ... " + Reply.length);
                break;
            }
            int DoorModeStatus = Reply[0];

            // Unused Bit Check
            final byte UNUSED_BIT = (byte) 0x7E;
            // Only bits 0 and 7 of the reply may be set; 0x7E covers bits 1 through 6.
            if ((Reply[0] & UNUSED_BIT) != 0) {
                result = 1;
                Log.w(TAG, "[Send_SetStatusClr] D1 (Mode) : Unused Bit Set !!! " + String.format("0x%02X", Reply[0]));
                break;
            }


            // Status Correct
        } while (false);

        if (result != 0) {
            AddDoCount(false);
            return false;
        }

        AddDoCount(true);
        return true;
    }


    /*
     * <PURPOSE> SetOpenClose
     * @param OC : 1 = Open
     * @retVal 1 : Open OK
     * @retVal 0 : Open FAIL reply or unknown reply
     * @retVal -2 : No reply
     * @retVal -3 : Short reply
     */
    private int Send_SetOpenClose(byte OC) {
        // Sends OC as the single parameter byte. do_ctrEmm always passes 1, meaning open.
        byte ReqData = CMDList.Req.SetOpenClose;
        byte[] ReqData_Param = new byte[1];
        ReqData_Param[0] = OC;
        // 0 : success, 1 : fail
        byte result = 0;
        int ret = 0;

        do {
            // Param Make
        	/* 이 부분에 OPEN CLOSE 값이 들어감 */
            byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, ReqData, ReqData_Param);

            // RepData not Null Check
            if (Reply == null) {
                // A missing reply gives -2 and an empty reply gives -3. Both go through the
                // failure count after the loop.
                result = 1;
                Log.i(TAG, "[Send_SetOpenClose] Reply is null");
                ret = -2;
                break;
            }
            else if (Reply != null) {
                if(Reply.length < 1){
                    result = 1;
                    Log.i(TAG, "[Send_SetOpenClose] Reply is short");
                    for(int i=0;i<Reply.length;i++){
                        Log.i(TAG, "[Send_SetOpenClose] Reply is short " + i + " = " + Reply[i]);
                    }
                    ret = -3;
                    break;
                }
                // RepData Length Check
                else if (Reply.length == 1) {
                    // A reply byte of 0 (refused) or 1 (done) is counted as a success. Any other
                    // single byte, or a reply longer than one byte, leaves ret at 0 and is not
                    // counted at all.
                    if (Reply[0] == 0) {
                        Log.i(TAG, "[Send_SetOpenClose] Opening Door is FAIL");
                        ret = 0;
                        AddDoCount(true);
                    } else if (Reply[0] == 1) {
                        if (OC == 1) {
                            Log.i(TAG, "[Send_SetOpenClose] Opening Door is SUCCESS");
                        }
                        ret = 1;
                        AddDoCount(true);
                    }
                }
            }
            // Status Correct
        } while (false);

        if (result != 0) {
            AddDoCount(false);
            return ret;
        }

        // other replies are not counted
        return ret;
    }

    /**
     * Reads the key list. A valid reply is a count byte from 0 to 10 followed by count×12 record
     * bytes. On success it refreshes UkeyLength and UkeyInfoList and returns the hex string. Any
     * error returns "FAIL" and records a failure.
     */
    private String Send_GetUKEY() {
        Log.i(TAG, "[Send_GetUKEY] Start~~~");

        byte ReqData = CMDList.Req.GetUKEY;
        byte ReqData_Param[] = null;
        // 0 : success, 1 : fail
        byte result = 0;
        String ret = "";

        do {
            // Sent with no parameter bytes.
            byte[] RepData = SendNRead_Variable(DEVICE_ADDRESS, ReqData, ReqData_Param);

            // RepData not Null Check
            if (RepData == null) {
                result = 1;
                Log.i(TAG, "[Send_GetUKEY] Reply is null");
                break;
            }
            else if (RepData != null) {

                // The length test comes first, so RepData[0] is only read when at least one byte
                // arrived.
                if((RepData.length < 1) || (RepData[0] < 0) || (RepData[0] > MAX_UKEY_COUNT )) {
                    result = 1;
                    Log.w(TAG, "[Send_GetUKEY] UKEY Number Wrong !!! Return : FAIL");
                    break;
                }

                if(((RepData[0] < 0) || (RepData[0] > MAX_UKEY_COUNT )) == false) {
                    Log.i(TAG, "[Send_GetUKEY] UKEY Number Right !!! Length = " + RepData[0]);
                    UkeyLength = RepData[0];
                    Log.i(TAG, "[Send_GetUKEY] UkeyLength = " + UkeyLength);
                }

                String TempStr = "";
                String TransStr = "";

                // Result String Make
                if(RepData.length != (RepData[0] * 12 + 1)) {
                    // For example, a count of 2 needs exactly 25 bytes. Any other length fails
                    // before the cache is touched, so the old list survives.
                    Log.w(TAG, "[Send_GetUKEY] UKEY Length Wrong !!! Return : FAIL");
                    result = 1;
                    break;
                }

                // Index 0 is not zero-padded, so the count appears as one hex digit, "0" to "a".
                // Every record byte is padded to two digits. do_ctrEmm relies on this to treat a
                // length of 1 as an empty list.
                for(int i=0;i<RepData.length;i++){
                    int rep_int = getInt(RepData[i]); // byte를 int로 전환해서 넣어줌
                    TransStr = Integer.toString(rep_int,16); // integer 형태의 값을 String 16진수 형태로 변환
                    // 만약 16진수화 했는데, character가 하나라면, 앞에 0을 붙여줘야함
                    if((i != 0) && (TransStr.length() == 1)){
                        TransStr = "0" + TransStr;
                    }
                    TempStr += TransStr;
                }
                result = 0;

                String UTempStr="";

                // The cache is cleared only after the reply has been validated, and then rebuilt
                // from the record bytes.
                UkeyInfoList.clear();

                UkeyLength = RepData[0];
                for(int i=1;i<RepData.length;i++){
                    int rep_int = getInt(RepData[i]); // byte를 int로 전환해서 넣어줌
                    TransStr = Integer.toString(rep_int,16); // integer 형태의 값을 String 16진수 형태로 변환
                    // 만약 16진수화 했는데, character가 하나라면, 앞에 0을 붙여줘야함
                    if(TransStr.length() == 1){
                        TransStr = "0" + TransStr;
                    }
                    UTempStr += TransStr;
                    // After 8 bytes the text reaches exactly 16 digits and ';' is appended. Later
                    // bytes push the length to 19, 21 and so on, so each record gets only one
                    // separator.
                    if(UTempStr.length() == 16) {
                        // 이 경우에 UID 생성 완료
                        UTempStr += ";";
                    }

                    // Ukey 하나의 고려
                    if(i != 0) {
                        // i / 12 가 나눠지는 순간에 도달한다면, 끊어 줌
                        if ((i % 12) == 0) {
                            // Record bytes run from index 1, so i values of 12, 24 and so on close
                            // each 12-byte record. A count of 3 yields three list entries.
                            UkeyInfoList.add(UTempStr);
                            Log.i(TAG, "NEW ADD UkeyInfoList : " + i + " = " + UTempStr);
                            UTempStr = "";
                        }
                    }
                }

                AddDoCount(true);
                ret = TempStr;
                break;
            }


        } while (false);

        if (result != 0) {
            AddDoCount(false);
            ret = "FAIL";
            return ret;
        }

        return ret;
    }

    /**
     * DelIndex 12 sends a request for ten all-zero records, 11 sends an empty list, and 0 to 10
     * send the cached list without that record. On an exact echo of the request it updates the
     * cache and returns the reply as hex. Otherwise it returns "FAIL".
     */
    private String Send_UpdateUKEY(byte DelIndex) {
        Log.i(TAG, "[Send_UpdateUKEY] Start~~~");
        byte ReqData = CMDList.Req.UpdateUKey;
        byte[] ReqData_Param = null;

        // 0 : success, 1 : fail
        byte result = 0;
        String ret = "";


        // 현재 가지고 있는 UKEY 리스트 확인
        Log.i(TAG, "[Send_UpdateUKEY] Start list = ");
        // The cache must come from an earlier Send_GetUKEY, because deletion requests are rebuilt
        // from these strings.
        for(int i=0;i<UkeyInfoList.size();i++){
            Log.i(TAG, "[Send_UpdateUKEY] Start list = " + UkeyInfoList.get(i));
        }
        Log.i(TAG, "[Send_UpdateUKEY] DelIndex = " + DelIndex);

        // Index 12 is above MAX_UKEY_COUNT, so the rebuild block below is skipped and this
        // 121-byte buffer (count 10 plus 10×12 zero bytes) is sent as built.
        if(DelIndex == 12){
            Log.i(TAG, "[Send_UpdateUKEY] Nothing Selected -> Fill the U-Key");
            UkeyLength = 10;
                byte Temp[] = {
                    // U-Key count (10) followed by 10 records of 12 bytes each
                    0x0A,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            };
            byte[] UkeyTemp = Temp;
            ReqData_Param = new byte[(UkeyLength*12) + 1];
            for(int i=0;i < (UkeyLength*12) + 1; i++){
                ReqData_Param[i] = UkeyTemp[i];
                Log.i(TAG, "Copy ReqData : " + i + " = " + ReqData_Param[i]);
            }
        }
        else if (DelIndex == 11) {
            // A one-byte request with a count of zero clears the list on the device. The local
            // cache is emptied at the same time, before any reply arrives.
            ReqData_Param = new byte[1];
            ReqData_Param[0] = 0;
            UkeyLength = 0;
            if(!UkeyInfoList.isEmpty()){
                UkeyInfoList.clear();
            }
        }

        do {
            // DelIndex 0 ~ MAX_UKEY_COUNT : 해당 UKEY 를 뺀 리스트로 요청 데이터 생성
            if(DelIndex <= MAX_UKEY_COUNT )
            {
                // Indexes from 0 to MAX_UKEY_COUNT rebuild the request. Negative values also land
                // here and fail the range check below, so nothing is sent for them.
                String ComKeyValue = ""; // (1) ComKey
                String UidValue = ""; // (2) UID

                if(DelIndex >= 0 && DelIndex < UkeyLength)
                {
                    // For example, with UkeyLength 3 and DelIndex 1 the buffer is 25 bytes: count
                    // 2 at index 0, then records 0 and 2 at indexes 1..12 and 13..24.
                    int length = ((UkeyLength - 1) * 12) + 1;
                    ReqData_Param = new byte[length];

                    Log.i(TAG, "[Send_UpdateUKEY] - UkeyInfoList size = " + UkeyInfoList.size());
                    // The decremented value goes out as the new count. If no reply arrives, the
                    // count is restored after the send.
                    UkeyLength--;
                    ReqData_Param[0] = (byte) UkeyLength;
                    try{
                        int index = 1;
                        for(int i=0;i<UkeyInfoList.size();i++) {
                            // Comparing with the cache position keeps every record except the one
                            // at DelIndex, in their original order.
                            if(i != DelIndex) {
                                String[] Split = UkeyInfoList.get(i).split(";");
                                ComKeyValue = Split[0];
                                UidValue = Split[1];

                                for (int z = 0; z < ComKeyValue.length(); z += 2) {
                                    String chInfo = ComKeyValue.substring(z, z + 2);
                                    int check = Integer.parseInt(chInfo, 16);

                                    // The new array starts at zero, so += acts as a plain store.
                                    // Compound assignment narrows to byte, so a parsed value of
                                    // 0xFF is stored as -1.
                                    ReqData_Param[index] += check;
                                    index++;
                                }

                                for (int z = 0; z < UidValue.length(); z += 2) {
                                    String chInfo = UidValue.substring(z, z + 2);
                                    int check = Integer.parseInt(chInfo, 16);

                                    ReqData_Param[index] += check;
                                    index++;
                                }
                            }
                        }
                    }catch (RuntimeException e){
                        // A cached entry without ';' or with an odd number of digits throws here.
                        // The exception is logged and the partly filled buffer is still sent.
                        LogUtil.errorLogInfo("", TAG, e);
                    } catch (Exception e){
                        Log.w(TAG, "[Send_UpdateUKEY] Exception !!!");
                        LogUtil.errorLogInfo("", TAG, e);
                    }
                }
                else
                {
                    // An index at or beyond the cached count, or a negative one, returns "FAIL"
                    // without sending or recording a count.
                    Log.i(TAG, "[Send_UpdateUKEY] - DelIndex Error = " + DelIndex);
                    return "FAIL";
                }
            }   // if(DelIndex <= MAX_UKEY_COUNT )

            byte[] Reply = SendNRead_Variable(DEVICE_ADDRESS, ReqData, ReqData_Param);

            // RepData not Null Check
            if (Reply == null) {
                result = 1;
                Log.i(TAG, "[Send_UpdateUKEY] Reply is null");
                // For a deletion request this brings UkeyLength back to the value it had before
                // the decrement above.
                UkeyLength++;
                break;
            }
            else if (Reply != null) {

                // The reply must start with a valid count from 0 to 10, the same bound
                // Send_GetUKEY applies.
                if((Reply[0] < 0) || (Reply[0] > MAX_UKEY_COUNT )) {
                    result = 1;
                    Log.w(TAG, "[Send_UpdateUKEY] UKEY Total Number Wrong !!! Return : FAIL");
                    break;
                }

                if(((Reply[0] < 0) || (Reply[0] > MAX_UKEY_COUNT )) == false) {
                    Log.i(TAG, "[Send_UpdateUKEY] UKEY Total Number Right !!! Length = " + Reply[0]);

                    for(int i=0;i<Reply.length;i++) {
                        Log.i(TAG, "[Send_UpdateUKEY] UKEY Number Right !!! Reply = " + Integer.toString(getInt(Reply[i]),16));
                    }
                }

                String TempStr = "";
                String TransStr = "";

                boolean DataCheck = true;
                // 지운 값과 새로 받은 값을 비교해서 패킷 처리가 어떻게 되었는지 확인
                for(int i=0;i<Reply.length;i++) {
                    // The device is expected to echo the new list. Each reply byte is compared
                    // with the request byte at the same position, and any difference marks the
                    // update as failed.
                    if (ReqData_Param[i] != Reply[i]) {
                        DataCheck = false;
                        break;
                    }
                }

                if(DataCheck == true){
                    Log.i(TAG, "[Send_UpdateUKEY] - All Data SAME !!!");

                    // 리스트의 삭제 처리
                    if (DelIndex != 12) {
                        if(!UkeyInfoList.isEmpty()){
                            Log.i(TAG, "[Send_UpdateUKEY] - UkeyInfoList - (DelIndex) = " + UkeyInfoList.get(DelIndex));
                            // DelIndex is widened to int, so List.remove(int) runs and the entry
                            // at that position is removed. In the index-11 case the list is
                            // already empty, so this is skipped.
                            UkeyInfoList.remove(DelIndex);
                        }
                        for(int i=0;i<UkeyInfoList.size();i++) {
                            Log.i(TAG, "[Send_UpdateUKEY] - New UkeyInfoList " + i + " = " + UkeyInfoList.get(i));
                        }
                    }

                    else if (DelIndex == 12) {
                        // For a fill request the cache is rebuilt from the echoed records with the
                        // same 16-digit, ';' and 8-digit split that Send_GetUKEY uses.
                        UkeyInfoList.clear();
                        String UTempStr="";
                        for(int i=1;i<Reply.length;i++){
                            int rep_int = getInt(Reply[i]); // byte를 int로 전환해서 넣어줌
                            TransStr = Integer.toString(rep_int,16); // integer 형태의 값을 String 16진수 형태로 변환
                            // 만약 16진수화 했는데, character가 하나라면, 앞에 0을 붙여줘야함
                            if(TransStr.length() == 1){
                                TransStr = "0" + TransStr;
                            }
                            UTempStr += TransStr;
                            if(UTempStr.length() == 16) {
                                // 이 경우에 UID 생성 완료
                                UTempStr += ";";
                            }

                            // Ukey 하나의 고려
                            if(i != 0) {
                                // i / 12 가 나눠지는 순간에 도달한다면, 끊어 줌
                                if ((i % 12) == 0) {
                                    UkeyInfoList.add(UTempStr);
                                    Log.i(TAG, "NEW ADD UkeyInfoList : " + i + " = " + UTempStr);
                                    UTempStr = "";
                                }
                            }
                        }
                    }

                    // Builds the return string in the same format as Send_GetUKEY: an unpadded
                    // count digit, then two digits per record byte.
                    for(int i=0;i<Reply.length;i++){
                        int rep_int = getInt(Reply[i]); // byte를 int로 전환해서 넣어줌
                        Log.i(TAG, "[Send_UpdateUKEY] Reply = " + Reply + " / getInt = " + rep_int);
                        TransStr = Integer.toString(rep_int,16); // integer 형태의 값을 String 16진수 형태로 변환
                        Log.i(TAG, "[Send_UpdateUKEY] first temp = " + TransStr);
                        // 만약 16진수화 했는데, character가 하나라면, 앞에 0을 붙여줘야함
                        if((i != 0) && (TransStr.length() == 1)){
                            TransStr = "0" + TransStr;
                        }
                        Log.i(TAG, "[Send_UpdateUKEY] last temp = " + TransStr);
                        TempStr += TransStr;
                        Log.i(TAG, "[Send_UpdateUKEY] added ret = " + TempStr);
                    }

                    result = 0;
                    ret = TempStr;
                    AddDoCount(true);
                    return ret;
                }
                else
                    ret = "FAIL";
                // A mismatched echo leaves result at 0, so the failure path is skipped and "FAIL"
                // is returned without an AddDoCount call.
                break;

            }
        } while (false);

        // Only a missing reply or an out-of-range count reaches this path and records a failure.
        if (result != 0) {
            AddDoCount(false);
            ret = "FAIL";
            return ret;
        }

        return ret;
    }

}
