/*
 * Drives a wall-pad light unit at bus address 0x16 through a fixed five-byte request/reply
 * exchange with the DeviceManager base class. The constructor takes the light count from the
 * device-settings database, falling back to 4, and registers a broadcast receiver. do_ctr then
 * polls. In the search states it retries a status read until the first good reply moves it to
 * Normal and reads the firmware version once. In Normal it either sends an all-off requested by
 * the receiver or reads status. do_ctrEmm and NoSinkCtrl refuse commands with FAIL;-110 until
 * Normal, and every status reply flows through ReplyParsing into UpdateVariables, which stores it
 * and calls StatusChanged.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;

public class EtcLivingLight_Controller extends DeviceManager {
    private static final String TAG = "EtcLivingLight_Controller";

    /**
     * The post-incremented try count is compared with this value, so the timeout fires on the
     * fifth search poll, when the old count 4 exceeds 3.
     */
    private final int MAX_SEARCH_COUNT = 3;
    private Driver mDriver = null;
    /**
     * Every request in this class is sent to this address.
     */
    private byte DEVICE_ADDRESS = 0x16;

    public EtcLivingLight_Controller()
    {
        // With log_sw false, DeviceLog prints nothing; only the direct Log.i/w/e calls produce
        // output.
        log_sw = false;
        super.CommDataGeneration(1);
        mDriver = new Driver();

        IntentFilter fil = new IntentFilter();
        fil.addAction("WALLPAD_NOTIFY");
        // mDriver is created before the receiver is registered, so a broadcast that arrives at
        // once still finds a Driver to read.
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, fil);

        // DB_GetLightCount returns -1, -2 or -100 on errors and the stored value otherwise; any
        // result of 0 or less becomes 4.
        int dbLightCount = DB_GetLightCount();
        if (dbLightCount <= 0)
        {
            dbLightCount = 4;
        }
        // This configured count is kept over the device's own: UpdateVariables writes it into
        // every stored reply.
        mDriver.Status.LightCount = dbLightCount;
    }


    public int Get_LightCount()
    {
        return mDriver.Status.LightCount;
    }
    /**
     * The array belongs to the current status object; UpdateVariables replaces that object, so an
     * array fetched earlier keeps the old values.
     */
    public boolean[] Get_OnOff()
    {
        return mDriver.Status.OnOff;
    }




    @Override
    public void	DeviceLog(String s)
    {
        if(!log_sw)
        {
            return;
        }

        Log.d("EtcLivingLight_Controller",  s);
    }

    @Override
    protected void do_boot() {


    }


    @Override
    protected void do_ctr() {

        DeviceLog("Polling ");

        DataClasses.Light replyData = null;

        // FirstTimeOut shares this path and keeps sending status requests every cycle without
        // counting, so a late reply can still move the device to Normal.
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            if(mDriver.Polling.Status == Driver.PollingList.STATUS.First)
            {
                // Example: the count reads 0, 1, 2 and 3 on the first four polls and passes; on
                // the fifth poll it reads 4, which is greater than 3.
                if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
                {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG,"--------------------------------------------------");
                    Log.i(TAG,"SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG,"--------------------------------------------------");

                    // The device leaves the init checker both on timeout and on the first good
                    // reply, so start-up does not wait on a unit that never answers.
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }


            replyData = Send_GetStatus();
            if(replyData != null)
            {
                // Forced, so the first reply is stored and StatusChanged fires even if it matches
                // the default status.
                UpdateVariables(replyData, true);

                // First -> Normal
                mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);

                ServiceMain.deviceInitChecker.Remove(DeviceName);


                // The version is read only on this transition; if it fails, the zero-filled
                // VERSION from the Driver stays, because later polls take the Normal branch.
                VERSION replyVer = Send_GetVersion();
                if (replyVer != null)
                {
                    mDriver.Version = replyVer;
                    Log.i(TAG, mDriver.Version.ToDebugString());
                }
            }


        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
        {
            // The flag is cleared only after a good reply, so a failed all-off is resent on the
            // next cycle and status reads wait until then.
            if (mDriver.Polling.LightAllOff) {
                // A pending all-off request is sent on the polling cycle
                replyData = Send_SetLightOnOff((byte) 0xff, false);
                if (replyData != null)
                {
                    mDriver.Polling.LightAllOff = false;
                    UpdateVariables(replyData, false);
                }
            } else
            {
                replyData = Send_GetStatus();

                if (replyData != null)
                {
                    UpdateVariables(replyData, false);
                }
            }



        }
        else
        {
            // Unknown polling state: start over
            mDriver = new Driver();
        }
    }


    @Override
    public String NoSinkCtrl(String StrArg) {
        DeviceLog("[NoSinkCtrl] Start");

        CtrDevFormat ctrDevParam;

        // NoSinkCtrl answers from the cached status without any bus traffic.
        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }


        ctrDevParam = GetCtrDevParamParsing(StrArg, 5);

        if(ctrDevParam.ret != 0)
        {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrDevParam.ret + ")");
            return "FAIL;-2";
        }


        // Only Refresh is accepted here; any other command gives FAIL;-1, while do_ctrEmm answers
        // UNKNOWNCMD.
        if(ctrDevParam.CmdStr.equals("Refresh"))
        {
            return RefreshResult();
        }
        else
        {
            return "FAIL;-1";
        }

    }



    /**
     * Every exit path stores its result string in emmCtrlParam.retVal and also returns it.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem emmCtrlParam) {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + emmCtrlParam.cmd);
        DeviceLog("StrArg : " + emmCtrlParam.StrArg);

        CtrDevFormat ctrDevParam;

        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            emmCtrlParam.retVal = "FAIL;-110";
            return emmCtrlParam.retVal;
        }


        ctrDevParam = GetCtrDevParamParsing(emmCtrlParam.StrArg, 5);

        if(ctrDevParam.ret != 0)
        {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDevParam.ret + ")");
            emmCtrlParam.retVal = "FAIL;-2";
            return emmCtrlParam.retVal;
        }



        if(ctrDevParam.CmdStr.equals("Refresh"))
        {
            // Unlike NoSinkCtrl, Refresh here reads the device first and formats the fresh status.
            DataClasses.Light replyData = Send_GetStatus();

            if(replyData != null)
            {
                UpdateVariables(replyData, false);
                emmCtrlParam.retVal = RefreshResult();
                return  emmCtrlParam.retVal;
            }
            else
            {
                emmCtrlParam.retVal = "FAIL;-111";
                return "FAIL;-111";
            }
        }
        else if(ctrDevParam.CmdStr.equals("SetLightOnOff"))
        {
            // param[0] is the light number (1 to 8, or 0xff for all) and param[1] the switch
            // state, where any nonzero byte means on.
            byte LightNumber = ctrDevParam.param[0];
            byte OnOff = ctrDevParam.param[1];

            // Bytes compare signed: with LightCount 4, light 5 gives FAIL;-300, but 0xff is -1 and
            // passes, as do 0 and 0x80 to 0xFE, which Send_SetLightOnOff then rejects with null.
            if(LightNumber > mDriver.Status.LightCount)
            {
                if (LightNumber != (byte) 0xff)
                {
                    Log.w(TAG, "[do_ctrEmm->SetLightOnOff] Param - LightIndex Out Of Range !!! (LightNumber:" + ToByteString(LightNumber) + ")");
                    emmCtrlParam.retVal = "FAIL;-300";
                    return "FAIL;-300";
                }
            }

            // A null reply, including a light number with no mask, ends as FAIL;-111.
            DataClasses.Light replyData = Send_SetLightOnOff(LightNumber, OnOff == (byte) 0x00 ? false : true);
            if(replyData != null)
            {
                UpdateVariables(replyData, false);
                emmCtrlParam.retVal = "SUCCESS";
                return emmCtrlParam.retVal;
            }
            else
            {
                emmCtrlParam.retVal = "FAIL;-111";
                return "FAIL;-111";
            }
        }

        emmCtrlParam.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";
    }

    /**
     * Builds SUCCESS;count;eight on/off flags;fault; from the cached status, booleans printed as
     * true/false; e.g. count 4 with lights 1 and 3 on and no fault gives
     * SUCCESS;4;true;false;true;false;false;false;false;false;false;.
     */
    private String RefreshResult()
    {
        String Result = "";
        DeviceLog("RefreshResult call : ");

        if(mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut)
        {
            return "FAIL;-110";
        }

        try
        {

            if (mDriver == null)
                return "FAIL;-110";

            if (mDriver.Status == null)
                return "FAIL;-110";

            // SUCCESS;LightCount;OnOff[0..7];Fault;
            Result =
                    "SUCCESS;" +

                    mDriver.Status.LightCount + ";" +

                    mDriver.Status.OnOff[0] + ";" +
                    mDriver.Status.OnOff[1] + ";" +
                    mDriver.Status.OnOff[2] + ";" +
                    mDriver.Status.OnOff[3] + ";" +
                    mDriver.Status.OnOff[4] + ";" +
                    mDriver.Status.OnOff[5] + ";" +
                    mDriver.Status.OnOff[6] + ";" +
                    mDriver.Status.OnOff[7] + ";" +

                    mDriver.Status.Fault + ";";
        }
        catch (Exception ex)
        {
            // Any exception while building the string replaces the whole result with FAIL;-100000.
            Result = "FAIL;-100000";
            Log.e(TAG, "[Exception Error] RefreshResult");
            ex.printStackTrace();
        }

        DeviceLog("RefreshResult return : " + Result);
        return Result;

    }



    // STATUS_ - Get(0x00)
    private DataClasses.Light Send_GetStatus()
    {
        DeviceLog("[Send_GetStatus] Start");
        // The command byte selects the request; a status read carries five zero data bytes.
        byte[] cmdData = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};

        byte[] sendRetVal = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetStatus, cmdData);
        DataClasses.Light lightInfo = ReplyParsing(sendRetVal);
        if(lightInfo == null)
        {
            DeviceLog("[Send_GetStatus] Reply is null");
            // Each request reports its outcome to AddDoCount, failure on a null or invalid reply
            // and success otherwise.
            AddDoCount(false);
            return null;
        }


        AddDoCount(true);

        return lightInfo;
    }



    // LIGHT_ON_OFF - Set(0x02)
    private DataClasses.Light Send_SetLightOnOff(byte LightNumber, boolean OnOff)
    {
        byte bitMaskVal = 0x00;

        DeviceLog("[Send_SetLightOnOff] Start (LightNumber:" + LightNumber + ", OnOff:" + OnOff + ")");


        // Lights 1 to 4 use bits 3 down to 0 and lights 5 to 8 use bits 7 down to 4; e.g. light 2
        // gives 0x04 and light 6 gives 0x40. ReplyParsing reads D2 with the same layout.
        switch(LightNumber)
        {
            // Light number (1~8) to its bit mask, 0xff selects all lights
            case 0x01:
                bitMaskVal = 0x08;
                break;
            case 0x02:
                bitMaskVal = 0x04;
                break;
            case 0x03:
                bitMaskVal = 0x02;
                break;
            case 0x04:
                bitMaskVal =  0x01;
                break;
            case 0x05:
                bitMaskVal = (byte) 0x80;
                break;
            case 0x06:
                bitMaskVal = 0x40;
                break;
            case 0x07:
                bitMaskVal = 0x20;
                break;
            case 0x08:
                bitMaskVal = 0x10;
                break;
            case (byte) 0xff:
                bitMaskVal = (byte) 0xff;
                break;
            case 0x00:
            default:
                Log.w(TAG, "[Send_SetLightOnOff] Param - LightNumber  Out Of Range !!! (LightNumber:" + ToByteString(LightNumber) + ")");
                return null;
        }


        // Set LightNumber, OnOff(on:0x01, off:0x00)
        byte[] cmdData = new byte[]{(byte) bitMaskVal, OnOff == true ? (byte) 0x01 : (byte) 0x00, 0x00, 0x00, 0x00};

        // The device answers a set command with a full status frame, parsed like a status read.
        byte[] sendRetVal = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetLightOnOff, cmdData);
        DataClasses.Light lightInfo = ReplyParsing(sendRetVal);
        if(lightInfo == null)
        {
            DeviceLog("[Send_SetLightOnOff] Reply is null");
            AddDoCount(false);
            return null;
        }


        AddDoCount(true);
        return lightInfo;
    }


    public static class CMDList
    {
        public static final class Req
        {
            public static final byte GetStatus = 0x00;

            public static final byte SetLightOnOff = 0x02;

            public static final byte GetVersion = 0x21;
        }
    }

    /**
     * Returns null unless the reply is exactly five bytes, D1 is 0x80, D3 is at most 8, D4 is zero
     * and D5 uses only bit 0; otherwise builds a new Light from D2, D3 and D5.
     */
    private DataClasses.Light ReplyParsing(byte[] replyPacket)
    {
        byte tmpData;

        //*******************************
        // Check Parameter
        //*******************************
        // Check Mandatory
        if(replyPacket == null)
        {
            DeviceLog("[ReplyParsing] Reply is null");
            return null;
        }

        // Check Length (5byte)
        if(replyPacket.length != 5)
        {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + replyPacket.length);
            return null;
        }

        // Check D1  (MUST  0x80)
        tmpData = replyPacket[0];
        if(tmpData != ((byte) 0x80))
        {
            Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:" + String.format("0x%02X", tmpData) + ")");
            return null;
        }


        // D2 : OnOff bits, parsed below
        tmpData = replyPacket[1];

        //Check D3  (MUST  Max 0x08)
        tmpData = replyPacket[2];
        // The comparison is signed, so D3 values 0x80 to 0xFF are negative, pass here, and later
        // fall back to a count of 4.
        if(tmpData > (byte) 0x08)
        {
            Log.w(TAG, "[ReplyParsing] D3 : LightCount - Out Of Range !!! (data:" + ToByteString(tmpData) + ")");
            return null;
        }


        // Check D4  (MUST  0x00)
        tmpData = replyPacket[3];
        if(tmpData != ((byte) 0x00))
        {
            Log.w(TAG, "[ReplyParsing] D4 : Status - Unused Bit Set !!! (data:" + ToByteString(tmpData) + ")");
            return null;
        }



        // Check D5  (MUST  0x00 ~ 0x01)
        tmpData = replyPacket[4];
        // Example: 0x01 passes and 0x03 fails, since 0x03 & 0xFE is 0x02.
        if((tmpData & 0xFE) != 0x00)
        {
            Log.w(TAG, "[ReplyParsing] D5 : Fault - Unused Bit Set !!! (data:" + ToByteString(tmpData) + ")");
            return null;
        }




        //*******************************
        // Parsing Data
        //*******************************
        DataClasses.Light lightInfo = new DataClasses.Light();

        // OnOff bits
        tmpData = replyPacket[1];

        // Example: D2 = 0x8A sets bits 0x80, 0x08 and 0x02, marking OnOff[4], OnOff[0] and
        // OnOff[2], which are lights 5, 1 and 3.
        if((tmpData & 0x08) != 0)
        {
            lightInfo.OnOff[0] = true;
        }

        if((tmpData & 0x04) != 0)
        {
            lightInfo.OnOff[1] = true;
        }

        if((tmpData & 0x02) != 0)
        {
            lightInfo.OnOff[2] = true;
        }

        if((tmpData & 0x01) != 0)
        {
            lightInfo.OnOff[3] = true;
        }

        if((tmpData & 0x80) != 0)
        {
            lightInfo.OnOff[4] = true;
        }

        if((tmpData & 0x40) != 0)
        {
            lightInfo.OnOff[5] = true;
        }

        if((tmpData & 0x20) != 0)
        {
            lightInfo.OnOff[6] = true;
        }

        if((tmpData & 0x10) != 0)
        {
            lightInfo.OnOff[7] = true;
        }



        // LightCount outside 1~8 falls back to 4
        tmpData = replyPacket[2];
        // Zero or negative counts and anything above 8 become 4; e.g. D3 = 0 stores 4 and D3 = 6
        // stores 6.
        if(tmpData < 1 || tmpData > 8)
        {
            lightInfo.LightCount = 4;
        }
        else
        {
            lightInfo.LightCount = tmpData;
        }


        // Fault bit
        tmpData = replyPacket[4];

        if((tmpData & 0x01) != 0)
        {
            lightInfo.Fault = true;
        }


        return lightInfo;
    }


    /**
     * Filled by Send_GetVersion; the year byte is an offset from 2000.
     */
    public class VERSION
    {
        byte FwVer_Year = 0;
        byte FwVer_Month = 0;           // 1~12

        byte ProtocolVer_Main = 0;
        byte ProtocolVer_Sub = 0;

        public String ToDebugString()
        {
            // Example: protocol main 1 and sub 2 print as V1.2, and the month prints as its
            // number.
            return  "==========================\r\n" +
                    "VERSION\r\n" +
                    "==========================\r\n" +
                    "FwVer       : " + (2000 + FwVer_Year) + "/" + FwVer_Month + "\r\n" +
                    "ProtocolVer : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n" +
                    "==========================\r\n" ;
        }
    }

    /**
     * Accepts a reply only when D1 is 0x80 and D3, the firmware month, lies in 1 to 12; D2 is the
     * year offset and D4, D5 the protocol version.
     */
    private VERSION Send_GetVersion() {
        byte[] sendRetVal;
        byte[] cmdData = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};

        DeviceLog("[Send_GetVersion] Start");
        sendRetVal = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetVersion, cmdData);


        // Check Mandatory
        if (sendRetVal == null) {
            DeviceLog("[Send_GetVersion] Reply is null");
            AddDoCount(false);
            return null;
        }

        // Check D1 (MUST  0x80)
        if (sendRetVal[0] != ((byte) 0x80)) {
            Log.w(TAG, "[Send_GetVersion] Reply D1 fail ... " + "D1:" + String.format("0x%02X", sendRetVal[0]));
            AddDoCount(false);
            return null;
        }

        // Check D3 (MUST  0x01 ~ 0x0C)
        if (sendRetVal[2] <= 0 || sendRetVal[2] > 0x0C) {
            Log.w(TAG, "[Send_GetVersion] Reply D3 fail ... " + "D3:" + sendRetVal[2]);
            AddDoCount(false);
            return null;
        }


        VERSION returnData = new VERSION();

        returnData.FwVer_Year = sendRetVal[1];
        returnData.FwVer_Month = sendRetVal[2];
        returnData.ProtocolVer_Main = sendRetVal[3];
        returnData.ProtocolVer_Sub = sendRetVal[4];

        AddDoCount(true);
        return returnData;
    }



    // Stores the reply as the driver status and reports the change.
    // Return true : status was updated
    // Return false : nothing changed
    private boolean UpdateVariables(DataClasses.Light status, boolean forceUpdate)
    {
        // Stores the reply and calls StatusChanged only if the fault flag or one of the first
        // LightCount switch states differs, or when forced; returns true when it stored.
        if(mDriver == null)
        {
            return false;
        }


        if(mDriver.Status == null)
        {
            return false;
        }

        if(status == null)
        {
            return false;
        }


        boolean flag = false;

        // Example: with LightCount 4, a reply showing light 6 on has that entry cleared and does
        // not count as a change.
        for(int i=0; i < 8; i++)
        {
            if(i < mDriver.Status.LightCount) {
                if (mDriver.Status.OnOff[i] != status.OnOff[i]) {
                    flag = true;
                }
            }
            else
            {
                // Lights beyond the configured count are kept off
                status.OnOff[i] = false;
            }
        }

        // Keep the configured LightCount
        status.LightCount = mDriver.Status.LightCount;


        if(mDriver.Status.Fault != status.Fault)
        {
            flag = true;
        }


        if(flag == true || forceUpdate == true)
        {
            // The stored reference is swapped for the reply object, not updated field by field.
            mDriver.Status = status;
            StatusChanged();

            DeviceLog("UpdateVariables !!!! *************************************** ");
            return true;
        }

        return false;

    }


    /**
     * Returns the stored count, or -1 for no data, -2 for fewer than three entries and -100 on an
     * exception; the constructor treats all of these as missing.
     */
    private int DB_GetLightCount()
    {
        int[] tmpData;
        int ret = 0;
        try
        {
            // Get_Light_info[2] holds the light count
			tmpData = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
			
            if(tmpData  == null)
            {
                Log.w(TAG, "[DB_GetLightCount] Get_Light_info return value is null !!!");
                return -1;
            }

            if(tmpData.length < 3)
            {
                Log.w(TAG, "[DB_GetLightCount] Get_Light_info return Length 3 under !!! (len:" + tmpData.length + ")");
                return -2;
            }

            // Index 2 holds the light count, so the array needs at least three entries.
            ret = tmpData[2];
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[DB_GetLightCount] Exception Error");
            ex.printStackTrace();
            return -100;
        }

        return ret;
    }


    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");
            // For the KIND value 1051, the receiver only sets LightAllOff; do_ctr sends the
            // all-off on its next Normal poll.
            if(action.equals("WALLPAD_NOTIFY"))
            {
                int Kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + Kind);

                // All-off notify: handled on the next polling cycle
                if (Kind == 1051) {

                    // Ignored while the device is still being searched, so no all-off is queued
                    // before the device has answered.
                    if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
                        return;
                    }

                    mDriver.Polling.LightAllOff = true;
                }
            }
        }
    };


    /**
     * Holds the polling state, the last accepted status and the firmware version; a new Driver
     * restarts the search from First with a fresh status.
     */
    public class Driver
    {
        private PollingList Polling = new PollingList();
        private DataClasses.Light Status = new DataClasses.Light();
        private VERSION Version = new VERSION();

        private class PollingList
        {
            /**
             * Polling starts in First and changes only through SetStatus.
             */
            public byte Status = STATUS.First;
            public int SearchTryCount = 0;
            public boolean LightAllOff = false;

            /**
             * Values outside the three STATUS codes are logged and leave the state unchanged.
             */
            public void SetStatus(byte ChangeStatus)
            {
                switch (ChangeStatus)
                {
                    case STATUS.First:
                    case STATUS.FirstTimeOut:
                    case STATUS.Normal:
                        Status = ChangeStatus;
                        break;
                    default:
                        Log.w(TAG, "[PollingList.SetStatus] Param - ChangeStatus Out Of Range !!!");
                        break;
                }
            }

            /**
             * First is the initial search, FirstTimeOut follows five failed searches, and Normal
             * follows the first good status reply.
             */
            private final class STATUS
            {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
            }
        }
    }
}
