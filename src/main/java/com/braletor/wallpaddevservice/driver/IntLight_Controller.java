/*
 * Drives a lighting controller over a serial port using 10-byte frames made of STX, two address
 * bytes, a command byte, four parameter bytes, an XOR check byte and ETX. The looper thread built
 * by run() handles port-manager messages. The first SETCTR starts a CMDreceiver thread on the
 * port's input stream, and each later SETCTR calls do_ctr, which sends the circuit count once and
 * then polls all light states. The receiver rebuilds reply frames byte by byte and, on a read
 * acknowledgement, decodes the status byte into mData and the static arrays, then raises change
 * and all-light notifications. Control requests arrive as DEVCTREMM messages carrying a
 * DeviceCtrSHMem, become Send_* frames, and the waiting caller is woken with a "SUCCESS;..." or
 * "FAIL;code" string.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.evnoto.gledeviceinterface.jni;

public class IntLight_Controller extends DeviceManager {
    /**
     * Command codes carried in byte 3 of a frame: Req codes are written to the device, and Rsp
     * codes are matched by ProcCMD against received frames.
     */
    public static class CMDList
    {
        public static final class Req
        {
            /**
             * Polling request sent on every do_ctr cycle after the first; the device answers with
             * ALL_LIGHT_READ_ACK, whose byte 4 carries the light bits.
             */
            public static final byte ALL_LIGHT_READ			= (byte)0x81;
            public static final byte ALL_LIGHT_CTL			= (byte)0x10;
            /**
             * Send_LightCtrl builds these codes as 0x10 | index instead of naming them, so index 1
             * gives 0x11 and index 6 gives 0x16; ALL_LIGHT_CTL is the bare 0x10.
             */
            public static final byte EACH_L1_CTL			= (byte)0x11;
            public static final byte EACH_L2_CTL			= (byte)0x12;
            public static final byte EACH_L3_CTL			= (byte)0x13;
            public static final byte EACH_L4_CTL			= (byte)0x14;
            public static final byte EACH_L5_CTL			= (byte)0x15;
            public static final byte EACH_L6_CTL			= (byte)0x16;

            /**
             * Send_LightProgramCtrl produces these as 0x20 | program index, and
             * Send_LightProgramSave produces the 0x31/0x32 codes below as 0x30 | program index.
             */
            public static final byte P1_CTL					= (byte)0x21;
            public static final byte P2_CTL					= (byte)0x22;

            public static final byte PROGRAM_MODE_SET_P1	= (byte)0x31;
            public static final byte PROGRAM_MODE_SET_P2	= (byte)0x32;

            public static final byte LED_BRIGHT_CTL			= (byte)0x51;

            /**
             * Carries a mask with one bit per enabled circuit in byte 4; see Send_CircuitNumSet.
             */
            public static final byte CIRCUIT_NUM_SET		= (byte)0x40;
        }

        public static final class Rsp
        {
            /**
             * Only this reply changes state; ProcCMD logs the other replies and does nothing else
             * with them.
             */
            public static final byte ALL_LIGHT_READ_ACK		= (byte)0x8F;
            public static final byte ALL_EACH_LIGHT_CTL_ACK	= (byte)0x1F;
            public static final byte P_CTL_ACK				= (byte)0x2F;
            public static final byte PROGRAM_MODE_REQ		= (byte)0x30;
            public static final byte PROGRAM_MODE_SET_ACK	= (byte)0x3F;
        }
    }

    private static final String TAG = "IntLight";
    /**
     * All-light state reported by the device. It is written only in HDC mode, where the last flag
     * of the six-light block is read as the all-light switch instead of as a sixth light.
     */
    private static 	boolean AllLightStatus = false;

    /**
     * Static copies of the decoded states for readers such as GetLightStatus; mData keeps the
     * per-instance copy used for change detection and refresh replies. In HDC mode index 5 here is
     * never updated.
     */
    public static boolean[] LightStatus		= new boolean[]{false,false,false,false,false,false};
    public static boolean[] ProgramLightStatus	= new boolean[]{false,false};


    public static boolean GetAllLightStatus()
    {
        return AllLightStatus;
    }

    /**
     * Returns false for any index outside 0..5 instead of throwing.
     */
    public static boolean GetLightStatus(int idx)
    {
        if(idx<0||idx>=LightStatus.length)
            return false;
        return LightStatus[idx];
    }

    /**
     * Debug output is gated by log_sw; warnings and errors elsewhere call Log directly so they are
     * written either way.
     */
    @Override
    public void DeviceLog(String Msg){
        if(!log_sw)
            return;
        Log.d(TAG, Msg);
    }

    /**
     * Background reader that turns the serial byte stream into whole frames. It is started once,
     * from the SETCTR branch of run(), and OffThread ends the loop after the current pass.
     */
    class CMDreceiver extends Thread
    {
        boolean Doing = true;
        InputStream mInputStream;
        Handler WorkingHandler;
        public CMDreceiver(InputStream is, Handler wh)
        {
            mInputStream = is;
            WorkingHandler = wh;
        }
        public void OffThread()
        {
            Doing = false;
        }
        /**
         * DecBuffer holds the frame being assembled and DecIndex is its next free slot, so
         * DecIndex > 0 means a frame is partly received.
         */
        private byte[] DecBuffer = new byte[10];
        private byte DecIndex = 0;
        private byte Data = 0;
        private int ReadSize = 0;
        private byte[] ReadBuffer = new byte[50];
        /**
         * Counts 10 ms loop passes spent inside a partial frame; see the timeout check in run().
         */
        private int TimeOutCount = 0;
        @Override
        public void run()
        {
            if(mInputStream==null)
            {
                Log.e(TAG, "Read mInputStream null return !!!");
                return;
            }

            Log.i(TAG, "run START !!!!!!!!!!!!!!!!!");
            while (Doing)
            {
                try
                {
                    // A partial frame is dropped after more than 30 passes, roughly 300 ms plus
                    // read time, so a lost byte cannot leave the decoder waiting mid-frame. The
                    // counter is cleared only when a byte is next examined at the start position.
                    if(DecIndex>0)
                    {
                        TimeOutCount++;
                        if(TimeOutCount>30)
                        {
                            DecIndex = 0;
                            Log.w(TAG, "TimeOut!!!  TimeOutCount("+TimeOutCount+")");
                        }
                    }
                    // available() is polled instead of blocking in read, so the loop keeps
                    // checking Doing and the frame timeout.
                    if ((ReadSize = mInputStream.available()) > 0)
                    {
                        // ReadBuffer holds 50 bytes, so a backlog of 50 or more bytes is read into
                        // a scratch array below and thrown away rather than decoded.
                        if(ReadSize<ReadBuffer.length)
                        {
                            mInputStream.read(ReadBuffer, 0, ReadSize);
                            DeviceLog("Read cmd : " + ToByteString(ReadBuffer, ReadSize));
                            for (int i = 0; i < ReadSize; ++i)
                            {
                                Data = ReadBuffer[i];
                                // Each byte advances a state machine keyed by DecIndex. A mismatch
                                // in the start byte, either address, the check byte or the end
                                // byte resets it to 0, and that byte is not re-examined as a
                                // possible new start.
                                if (DecIndex == 0)
                                {
                                    if (Data == STX)
                                    {
                                        DecBuffer[DecIndex++] = Data;
                                    }
                                    else
                                    {
                                        DecIndex = 0;
                                    }
                                    TimeOutCount =0;
                                }
                                else if (DecIndex == 1)
                                {
                                    // Replies carry the addresses in the reverse order of
                                    // requests: MakeIntLightPacket writes ID_TARGET then
                                    // ID_WALLPAD, while a reply needs ID_WALLPAD at byte 1 and
                                    // ID_TARGET at byte 2.
                                    if (Data == ID_WALLPAD)
                                    {
                                        DecBuffer[DecIndex++] = Data;
                                    }
                                    else
                                    {
                                        DecIndex = 0;
                                    }
                                }
                                else if (DecIndex == 2)
                                {
                                    if (Data == ID_TARGET)
                                    {
                                        DecBuffer[DecIndex++] = Data;
                                    }
                                    else
                                    {
                                        DecIndex = 0;
                                    }
                                }
                                else if (DecIndex > 2 && DecIndex < 8)
                                {
                                    // Bytes 3 to 7 are the command and four parameters, stored
                                    // without checking.
                                    DecBuffer[DecIndex++] = Data;
                                }
                                else if (DecIndex == 8)
                                {
                                    // Check_Byte reads only DecBuffer[3..7], which are all filled
                                    // by now, so leftover bytes from an earlier frame in slots 8
                                    // and 9 do not affect it.
                                    if (Data == Check_Byte(DecBuffer))
                                    {
                                        DecBuffer[DecIndex++] = Data;
                                    }
                                    else
                                    {
                                        DecIndex = 0;
                                    }
                                }
                                else if (DecIndex == 9)
                                {
                                    if (Data == ETX)
                                    {
                                        DecBuffer[DecIndex++] = Data;
                                        // DecIndex is cleared before ProcCMD runs. ProcCMD gets
                                        // DecBuffer itself, which only later bytes on this same
                                        // thread overwrite.
                                        DecIndex = 0;
                                        ProcCMD(DecBuffer);
                                    }
                                    else
                                    {
                                        DecIndex = 0;
                                    }
                                }
                            }
                        }
                        else
                        {
                            Log.d(TAG, "[run] Dummy Data Clear !!!(ReadSize:"+ReadSize+")");
                            mInputStream.read(new byte[ReadSize], 0, ReadSize);
                        }
                    }
                }
                catch(RuntimeException e){
                    LogUtil.errorLogInfo("", TAG, e);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "[CMDreceiver] run - Exception Error");
                    LogUtil.errorLogInfo("", TAG, e);
                }
                // This 10 ms pause sets the polling rate and is also the unit of the frame timeout
                // above.
                Sleep(10);
            }
        }

        /**
         * Rejects anything but a 10-byte frame and dispatches on the command byte at index 3.
         */
        private void ProcCMD(byte[] cmd)
        {
            if(cmd==null)
                return;
            if(cmd.length!=10)
                return;
            switch (cmd[3])
            {
                case CMDList.Rsp.ALL_LIGHT_READ_ACK:
                    DeviceLog("CMDList.Rsp.ALL_LIGHT_READ_ACK");
                    // A read acknowledgement shows the link is working, so the CommCheck watchdog
                    // is reset before the status byte at index 4 is decoded.
                    commCheck.Reset();
                    UpdateVariables(cmd[4]);
                    break;
                case CMDList.Rsp.ALL_EACH_LIGHT_CTL_ACK:
                    DeviceLog("CMDList.Rsp.ALL_EACH_LIGHT_CTL_ACK");
                    break;
                case CMDList.Rsp.P_CTL_ACK:
                    DeviceLog("CMDList.Rsp.P_CTL_ACK");
                    break;
                case CMDList.Rsp.PROGRAM_MODE_REQ:
                    DeviceLog("CMDList.Rsp.PROGRAM_MODE_REQ");
                    break;
                case CMDList.Rsp.PROGRAM_MODE_SET_ACK:
                    DeviceLog("CMDList.Rsp.PROGRAM_MODE_SET_ACK");
                    break;
            }
        }

        /**
         * Splits the status byte into eight flags: the first six are light circuits and the last
         * two are the programs. Lights are copied when changed, or always on the first update;
         * program flags only when changed. Afterwards it may switch the all-light flag back on,
         * calls StatusChanged once if anything changed, and in HDC mode broadcasts the all-light
         * state.
         */
        private void UpdateVariables(byte Value)
        {
            boolean[] tempStatus = new boolean[8];
            boolean allLightUpdated = false;
            boolean changed = false;
            boolean Status = false;

            // tempStatus[i] is true when the mask BIT_ARRAY[i] shares any bit with Value.
            for(int i=0;i<8;i++)
            {
                if((BIT_ARRAY[i] & Value)!=0)
                    tempStatus[i] = true;
                else
                    tempStatus[i] = false;
            }

            for(int i=0;i<8;i++)
            {
                if(i<LightStatus.length)
                {
                    // While FirstUpdate is false every light is written, so the first ack marks
                    // changed and publishes states even when they match the initial false values.
                    if ((mData.LightStatus[i] != tempStatus[i]) || mData.FirstUpdate == false)
                    {
                        mData.LightStatus[i] = tempStatus[i];
                        // In HDC mode slot 5 is the all-light switch. It goes to AllLightStatus
                        // instead of the static LightStatus, and Status records that the switch
                        // was just reported off.
                        if (ServiceMain.Get_HDCIntLightType() && i == (LightStatus.length-1)) {
                            AllLightStatus = mData.LightStatus[i];
                            if (AllLightStatus == false) {
                                Status = true;
                            }
                            allLightUpdated = true;
                        } else {
                            LightStatus[i] = mData.LightStatus[i];
                        }

                        changed = true;
                    }
                }
                else
                {
                    // Subtracting LightStatus.length maps flags 6 and 7 to program entries 0 and
                    // 1.
                    if (mData.ProgramStatus[i-LightStatus.length] != tempStatus[i])
                    {
                        mData.ProgramStatus[i-LightStatus.length] = tempStatus[i];
                        ProgramLightStatus[i - LightStatus.length] = tempStatus[i];
                        changed = true;
                    }
                }
            }
            mData.FirstUpdate = true;

            // Auto clear runs only when it was enabled by SetAutoIGALStatusClear, when this update
            // did not just report the all-light switch off, and when CheckAutoIGALStatusClearDelay
            // shows no switch command in the last 2 seconds.
            if (Status == false && mData.bAutoIGALStatusClear == true && mData.CheckAutoIGALStatusClearDelay()==false) {
                // If driverInterOpAPI.getAllLight() is false while any entry of mData.LightStatus
                // is on, setAllLight(true) is called and the 2-second window restarts. In HDC mode
                // entry 5 is the all-light switch itself, so it counts here too.
                if (driverInterOpAPI.getAllLight() == false) {
                    boolean retrue = false;
                    for(int i=0;i<LightStatus.length;i++){
                        if(!mData.LightStatus[i]){
                            continue;
                        }
                        else {
                            retrue = true;
                            break;
                        }
                    }

                    if(retrue) {
                        int ret = driverInterOpAPI.setAllLight(true);
                        Log.i(TAG, "********************************");
                        Log.i(TAG, "AutoIGALStatusClear (IntLight) (ret:" + ret + ")");
                        Log.i(TAG, "********************************");
                        mData.SetAutoIGALStatusClearDelay();
                    }
                }
            }

            if (changed == true) {
                DeviceLog("UpdateVariables !!!! ***************************************");
                StatusChanged();
            }

            // 1050 is the kind sent for all lights on and 1051 for all lights off; 1051 is also
            // the kind that mWallPadNotifyBR acts on.
            if (ServiceMain.Get_HDCIntLightType() && allLightUpdated == true) {
                int notifyKind = 0;
                if (AllLightStatus == true) {
                    notifyKind = 1050;
                    Log.i(TAG, "SendNotifyKindBR(NOTIFY_ALL_LIGHT_ON)");
                } else {
                    notifyKind = 1051;
                    Log.i(TAG, "SendNotifyKindBR(NOTIFY_ALL_LIGHT_OFF)");
                }

                SendNotifyKindBR(notifyKind);
            }
        }
    }

    /**
     * Frame delimiters and the two address bytes; their order in a frame differs between requests
     * and replies.
     */
    private final byte STX = 0x02;
    private final byte ETX = 0x03;
    private final byte ID_TARGET = (byte)0xA2;
    private final byte ID_WALLPAD = 0x01;

    /**
     * Assigned only in the SETCTR branch of run(), so it stays null until the serial port has been
     * handed over.
     */
    private DriverInterOpAPI driverInterOpAPI = null;

    private CMDreceiver CMDReceiver;

    /**
     * Makes do_ctr send the circuit count once, before any polling; it is set even if that send
     * fails.
     */
    private boolean FirstCircuitNumSet = false;
    private jni mGleInterface = null;
    private Data mData = null;

    /**
     * Per-instance light state plus the auto-clear settings. bAutoIGALStatusClear is set by the
     * SetAutoIGALStatusClear command, and the delay fields record when a switch command was last
     * sent.
     */
    public class Data
    {
        boolean bAutoIGALStatusClear = false;
        boolean ActionAutoIGALStatusClearDelay = false;
        long ActionAutoIGALTick = 0;

        boolean FirstUpdate = false;
        byte LightCount = 0;
        boolean[] LightStatus = null;
        boolean[] ProgramStatus = null;

        public Data() {
            bAutoIGALStatusClear = false;
            ActionAutoIGALStatusClearDelay = false;
            ActionAutoIGALTick = 0;

            FirstUpdate = false;
            LightStatus = new boolean[]{false, false, false, false, false, false};
            ProgramStatus = new boolean[]{false, false};
            LightCount = 0;
        }

        /**
         * Opens a 2-second window during which CheckAutoIGALStatusClearDelay returns true.
         */
        public void SetAutoIGALStatusClearDelay() {
            ActionAutoIGALTick = System.currentTimeMillis();
            ActionAutoIGALStatusClearDelay = true;
        }

        /**
         * Returns true only while a window is open and less than 2000 ms old. Once it expires the
         * flag is cleared, so later calls return false straight away, and Math.abs also counts a
         * clock moved back by over 2 s as expired.
         */
        public boolean CheckAutoIGALStatusClearDelay() {
            if (ActionAutoIGALStatusClearDelay == false)
                return false;
            else {
                long nCurrentTime = System.currentTimeMillis();
                if (Math.abs(nCurrentTime - ActionAutoIGALTick) > 2000) {
                    ActionAutoIGALStatusClearDelay = false;
                    return false;
                } else
                    return true;
            }
        }
    }

    /**
     * Link watchdog: do_ctr calls Checker once per poll, and ProcCMD calls Reset on each read
     * acknowledgement.
     */
    private class CommCheck
    {
        /**
         * CommCounter counts polls since the last ack and ResetCount counts lamp resets since
         * then. SendReadCheck is 0 before the first check, 2 when an ack arrived since the last
         * check, and 1 otherwise.
         */
        int CommCounter = 0;
        int ResetCount = 0;
        int SendReadCheck = 0;
        private CommCheck()
        {
            CommCounter = 0;
            SendReadCheck = 0;
        }

        public void Reset()
        {
            CommCounter = 0;
            ResetCount = 0;
            SendReadCheck = 2;
        }

        /**
         * Each call without an ack raises CommCounter. When it reaches 20, on the 21st call in a
         * row, the lamp is reset through the native interface and counting restarts. After three
         * such resets no more are issued until Reset runs. It then reports to AddDoCount whether
         * an ack arrived since the previous call, skipping the very first call.
         */
        public void Checker()
        {
            if(ResetCount<3)
            {
                if (CommCounter >= 20) {
                    CommCounter = 0;
                    ResetCount++;
                    // mGleInterface is null if the constructor could not create it; the counter
                    // restarts either way.
                    if(mGleInterface!=null)
                    {
                        mGleInterface.setResetILamp();
                    }
                    Log.i(TAG, " ");
                    Log.i(TAG, "===========================================");
                    Log.i(TAG, "=============      RESET      =============");
                    Log.i(TAG, "===========================================");
                    Log.i(TAG, "ResetCount : " + ResetCount);
                    Log.i(TAG, " ");
                } else {
                    CommCounter++;
                }
            }

            switch(SendReadCheck)
            {
                case 0: break;
                case 1: AddDoCount(false);break;
                case 2: AddDoCount(true);break;
            }

            // Stays 1 until the next ack sets it back to 2.
            SendReadCheck = 1;
        }
    }

    private CommCheck commCheck;

    /**
     * Reads the circuit count from the database settings and limits it. In HDC mode any value of 6
     * or more becomes 5, because slot 5 of the status byte is the all-light switch; otherwise
     * values above 6 or at most 0 become 6. In HDC mode a value of 0 or below is kept, and
     * Send_CircuitNumSet then refuses it with -10; the byte cast turns values above 127 negative
     * before these checks.
     */
    public IntLight_Controller()
    {
        super.CommDataGeneration(1);
        mData = new Data();
        mData.LightCount = (byte)ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info[2];
        if(ServiceMain.Get_HDCIntLightType() == true) {
            if(mData.LightCount >= 6) {
                mData.LightCount = 5;
            }
        } else {
            if(mData.LightCount > 6)
                mData.LightCount = 6;
            else if(mData.LightCount <= 0)
                mData.LightCount = 6;
        }
        commCheck = new CommCheck();

        // Registered on the service context so WALLPAD_NOTIFY broadcasts reach mWallPadNotifyBR.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("WALLPAD_NOTIFY");
        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, mIntentFilter);

        // A failure here is logged and leaves mGleInterface null; only the watchdog's lamp reset
        // uses it.
        try {
            mGleInterface = new jni();
        }
        catch(RuntimeException e){
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch(Exception e){
            Log.e(TAG, "[ExceptionError] - onCreate->mGleInterface Create : ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        Log.i(TAG, "=========================================");
        Log.i(TAG, "IntLight_Driver - create");
        Log.i(TAG, "=========================================");
    }

    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");
            if (action.equals("WALLPAD_NOTIFY")) {
                int Kind = intent.getIntExtra("KIND", 0);
                DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + Kind);
                // 1051: all lights off notification
                if (Kind == 1051) {
                    // -1 selects the all-light command, sent as off, and the 2-second window that
                    // follows suppresses the auto clear in UpdateVariables.
                    int ret = Send_LightCtrl((byte) -1, false);
                    Log.d(TAG, "Receive BR - Send_LightCtrl : "+ret);
                    mData.SetAutoIGALStatusClearDelay();
                }
            }
        }
    };

    /**
     * Runs on each SETCTR after the receiver has started: the first call sends the circuit-count
     * frame, and every later call sends a read-all poll and advances the watchdog.
     */
    @Override
    protected void do_ctr()
    {
        if(FirstCircuitNumSet==false)
        {
            Send_CircuitNumSet(mData.LightCount);
            FirstCircuitNumSet = true;
        }
        else
        {
            Send_LightAllRead();
            commCheck.Checker();
        }
    }

    /**
     * Makes the calling thread a looper whose handler serves PortHandler requests. Looper.loop()
     * does not return while the looper runs, so this must be the body of a dedicated thread.
     */
    @Override
    public void run()
    {
        DeviceLog("Handler Run !");
        Looper.prepare();
        DevHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                int tid = android.os.Process.myTid();
                DeviceLog("Enter Handler" + String.valueOf(tid));
                switch(msg.what){
                    case 2002: // SETCTR
                        DeviceLog("req CommonDefine.SETCTR");
                        mSerialPort = (SerialPort)msg.obj;
                        // The first SETCTR starts the receiver, sets DevStatus to 1 and creates
                        // DriverInterOpAPI without sending anything; each later SETCTR runs one
                        // do_ctr cycle.
                        if(DevStatus==0)
                        {
                            CMDReceiver = new CMDreceiver(mSerialPort.getInputStream(),DevHandler);
                            CMDReceiver.start();
                            DevStatus=1;
                            PortHandler.setWaitTime(1000);

                            driverInterOpAPI = new DriverInterOpAPI(MainHandler);
                        }
                        else
                        {
                            do_ctr();
                        }
                        // If a control request (2001) is queued behind this message, message 2007
                        // is sent to PortHandler before the usual 2005.
                        if (this.hasMessages(2001)) {
                            Message svcMsg = this.obtainMessage();
                            svcMsg.what = 2007;
                            PortHandler.lhandler.sendMessage(svcMsg);
                        }
                        Message endMsg = new Message();
                        endMsg.what = 2005;
                        DeviceLog("req CommonDefine.DEVCTR_ENDTR");
                        PortHandler.lhandler.sendMessage(endMsg);
                        break;
                    case 2009: // REQRETENDTR
                        DeviceLog("req CommonDefine.DEVCTR_REQRETENDTR");
                        Message endMsg2 = new Message();
                        endMsg2.what = 2005;
                        DeviceLog("send CommonDefine.DEVCTR_ENDTR");
                        PortHandler.lhandler.sendMessage(endMsg2);
                        break;
                    case 2012: // SETVIRTUAL
                        DeviceLog("req CommonDefine.DEVCTR_SETVIRTUAL");
                        // An arg1 of 1 turns virtual mode on; any other value turns it off.
                        virtualmode = (msg.arg1 == 1) ? (true):(false);
                        break;
                    case 2003: // SETCTREMM
                        DeviceLog("req CommonDefine.SETCTREMM");

                        Message endMsg3 = new Message();
                        endMsg3.what = 2005;
                        DeviceLog("req CommonDefine.DEVCTR_ENDTR");
                        PortHandler.lhandler.sendMessage(endMsg3);
                        break;
                    case 2001: // DEVCTREMM
                        // SHMem is a request shared with a waiting caller. retVal is written and
                        // notify() is called inside synchronized(SHMem), which Object.notify
                        // requires. A request whose Setted flag is false gets no reply here.
                        SHMem = (DeviceCtrSHMem) msg.obj;
                        if(SHMem.Setted)
                        {
                            synchronized (SHMem)
                            {
                                // DevStatus 0 means SETCTR has not yet started the receiver, so
                                // the request fails with -1.
                                if(DevStatus ==0)
                                {
                                    SHMem.retVal = "FAIL;-1";
                                    SHMem.notify();
                                }
                                else
                                {
                                    if(SHMem.cmd.equals("SINKCTRL"))
                                    {
                                        try
                                        {
                                            DeviceLog("[do_ctrEmm] Start");
                                            DeviceLog("cmd    : " + SHMem.cmd);
                                            DeviceLog("StrArg : " + SHMem.StrArg);

                                            // The argument string is parsed into five fields;
                                            // param[0] and param[1] are the numbers used below.
                                            CtrDevFormat Format = GetCtrDevParamParsing(SHMem.StrArg, 5);
                                            if(Format.ret!=0)
                                            {
                                                Log.w(TAG, "do_ctrEmm -> APICMD_SINKCTRL -> GetCtrDevParamParsing Error (ret:"+Format.ret+")");
                                                SHMem.retVal = "FAIL;-2";
                                            }
                                            else if(Format.CmdStr.equals("Refresh"))
                                            {
                                                // Refresh is answered only through NoSinkCtrl, so
                                                // here it fails with -1010.
                                                Log.w(TAG, "do_ctrEmm -> Refresh Not Support !!!)");
                                                SHMem.retVal = "FAIL;-1010";
                                            }
                                            else if(Format.CmdStr.equals("LightControl"))
                                            {
                                                // param[0] is a light index 1..6, or -1 for all
                                                // lights, and only a param[1] of 1 means on. A bad
                                                // index comes back as FAIL;-10.
                                                boolean OnOff = (Format.param[1]==1) ? (true):(false);
                                                int ret = Send_LightCtrl(Format.param[0], OnOff);
                                                if (ret >= 0) {
                                                    SHMem.retVal = "SUCCESS;0";
                                                } else {
                                                    SHMem.retVal = "FAIL;"+ret;
                                                }
                                            }
                                            else if(Format.CmdStr.equals("LightProgramControl"))
                                            {
                                                // param[0] must be program 1 or 2 and param[1] must
                                                // be 0, 1 or 2; otherwise the reply is FAIL;-10 or
                                                // FAIL;-11.
                                                int ret = Send_LightProgramCtrl(Format.param[0], Format.param[1]);
                                                if(ret>=0)
                                                {
                                                    SHMem.retVal = "SUCCESS;0";
                                                }
                                                else
                                                {
                                                    SHMem.retVal = "FAIL;"+ret;
                                                }
                                            }
                                            else if(Format.CmdStr.equals("LightProgramSave"))
                                            {
                                                // Stores the lights currently held in mData as the
                                                // pattern of program param[0].
                                                int ret = Send_LightProgramSave(Format.param[0]);
                                                if(ret>=0)
                                                {
                                                    SHMem.retVal = "SUCCESS;0";
                                                }
                                                else
                                                {
                                                    SHMem.retVal = "FAIL;"+ret;
                                                }
                                            }
                                            else if(Format.CmdStr.equals("LedBrightCtrl"))
                                            {
                                                int ret = Send_LedBrightCtrl(Format.param[0]);
                                                if(ret>=0)
                                                {
                                                    SHMem.retVal = "SUCCESS;0";
                                                }
                                                else
                                                {
                                                    SHMem.retVal = "FAIL;"+ret;
                                                }
                                            }
                                            else if(Format.CmdStr.equals("SetAutoIGALStatusClear"))
                                            {
                                                // Any nonzero param[0] enables auto clear. The
                                                // setting lives only in mData and is not sent to the
                                                // device.
                                                boolean bVal = (Format.param[0]==0)?(false):(true);
                                                mData.bAutoIGALStatusClear = bVal;
                                                Log.i(TAG, "SetAutoIGALStatusClear SET ("+bVal+")");
                                                SHMem.retVal = "SUCCESS;0";
                                            }
                                            else if(Format.CmdStr.equals("GetAutoIGALStatusClear"))
                                            {
                                                // Replies SUCCESS;1 or SUCCESS;0.
                                                int nVal = (mData.bAutoIGALStatusClear==true)?1:0;
                                                SHMem.retVal = "SUCCESS;" + nVal;
                                            }

                                            else
                                            {
                                                SHMem.retVal = "FAIL;-1";
                                            }
                                        }
                                        catch(RuntimeException e){
                                            // If an exception is thrown, retVal keeps whatever it
                                            // held before and the caller is still woken below.
                                            LogUtil.errorLogInfo("", TAG, e);
                                        }
                                        catch (Exception e)
                                        {
                                            Log.e(TAG, "DevHandler -> APICMD_SINKCTRL Passing Exception Error !!!");
                                            LogUtil.errorLogInfo("", TAG, e);
                                        }
                                    }
                                    else
                                    {
                                        SHMem.retVal = "FAIL;-1";// 처리하지 않는 요청일 경우 -1 return
                                    }
                                    DeviceLog("IntLight " + SHMem.cmd + " return " + SHMem.retVal);
                                    SHMem.notify();
                                }
                            }
                        }
                        break;
                }
                // The handler thread pauses for devSleepTime after every message, including ones
                // it does not handle.
                Sleep(devSleepTime);
            }
        };

        Looper.loop();
    }

    /**
     * Serves requests that need no serial traffic. Only Refresh is supported and returns the
     * cached state from RefreshResult; a parse error gives FAIL;-2 and any other command FAIL;-1.
     */
    @Override
    public String NoSinkCtrl(String Param)
    {
        final int TotalParamNum = 5;// API에 정의된 파라미터 개수

        DeviceLog("[NoSinkCtrl] Start");

        CtrDevFormat Format = GetCtrDevParamParsing(Param, TotalParamNum);
        if(Format.ret!=0)
        {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:"+Format.ret+")");
            return "FAIL;-2";
        }

        if(Format.CmdStr!=null && Format.CmdStr.equals("Refresh"))
        {
            return RefreshResult();
        }

        return "FAIL;-1";
    }

    /**
     * Formats the cached state as SUCCESS;count followed by the six light flags and two program
     * flags as true/false text, e.g. SUCCESS;6;true;false;false;false;false;false;false;false for
     * six circuits with only the first on. FAIL;-100000 is returned only if building the string
     * throws.
     */
    private String RefreshResult()
    {
        String ret = "FAIL;-100000";

        DeviceLog(" GetRefreshResult call : ");

        try
        {
            ret = "SUCCESS;"+mData.LightCount+";"+mData.LightStatus[0]+";"+mData.LightStatus[1]+";"+mData.LightStatus[2]+";"+mData.LightStatus[3]+
                    ";"+mData.LightStatus[4]+";"+mData.LightStatus[5]+";"+mData.ProgramStatus[0]+";"+mData.ProgramStatus[1];
        }
        catch(RuntimeException e){
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] GetRefreshResult");

            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog(" GetSuccessResult return : " + ret);
        return ret;
    }

    /**
     * Writes one frame to the serial port. It returns 0 on success, -2 for a null frame, -3 before
     * a port has been set and -1 on an IOException; callers pass any negative value on as their
     * result.
     */
    public byte WriteCMD(byte[] sCmd)
    {
        if(sCmd==null)
        {
            Log.w(TAG, "[WriteCMD] input param (cmd) is null !!!!");
            return -2;
        }
        if(mSerialPort==null)
        {
            Log.w(TAG, "[WriteCMD] mSerialPort is null !!!!");
            return -3;
        }

        OutputStream mOutputStream = mSerialPort.getOutputStream();
        DeviceLog("Write cmd : " + ToByteString(sCmd,sCmd.length));
        try {
            mOutputStream.write(sCmd);
        }
        catch (IOException e){
            Log.e(TAG, "[IOException Error] WriteCMD");

            LogUtil.errorLogInfo("", TAG, e);
            return -1;
        }
        DeviceLog("return WriteCMD");
        return 0;
    }

    private int Send_LightAllRead()
    {
        DeviceLog("[Send_LightAllRead] Start");
        byte[] cmd = MakeIntLightPacket(CMDList.Req.ALL_LIGHT_READ,(byte)0,(byte)0,(byte)0,(byte)0);
        byte ret = WriteCMD(cmd);
        if(ret<0)
            return ret;
        return 0;
    }

    /**
     * The command is 0x10 | LightIdx, so LightIdx 3 gives 0x13, or ALL_LIGHT_CTL for -1, and byte
     * 4 is 1 for on and 0 for off. Any other index returns -10 without sending.
     */
    private int Send_LightCtrl(byte LightIdx ,boolean bOnOff)
    {
        // LightIdx = 1~6 -1
        DeviceLog("[Send_LightCtrl] Start");
        if((LightIdx>=1&&LightIdx<=6)||LightIdx==-1)
        {
            byte Command = 0;
            Command |= 0x10;
            if(LightIdx==-1)
                Command = CMDList.Req.ALL_LIGHT_CTL;
            else
                Command |= LightIdx;
            byte OnCmd = (bOnOff) ? ((byte)1) : ((byte)0);
            byte[] cmd = MakeIntLightPacket(Command,OnCmd,(byte)0,(byte)0,(byte)0);
            byte ret = WriteCMD(cmd);
            if(ret < 0)
            {
                Log.w(TAG, "[Send_LightCtrl] WriteCMD Error return (ret:"+ret+")");
                return ret;
            }

            // In HDC mode, turning light 6 on opens the 2-second window that holds back auto clear
            // in UpdateVariables.
            if (ServiceMain.Get_HDCIntLightType() == true && LightIdx == 6) {
                if (bOnOff == true) {
                    mData.SetAutoIGALStatusClearDelay();
                }
            }
        }
        else
        {
            Log.w(TAG, "[Send_LightCtrl] Input Parameters Out of range !!! (LightIdx:"+LightIdx+")");
            return -10;
        }
        return 0;
    }

    /**
     * Accepts program 1 or 2 and OnOff 0, 1 or 2; program 2 becomes command 0x22 with OnOff in
     * byte 4. Returns -10 for a bad program and -11 for a bad OnOff.
     */
    private int Send_LightProgramCtrl(byte ProgramIdx ,byte OnOff)
    {
        // ProgramIdx = 1~2
        DeviceLog("[Send_LightProgramCtrl] Start");
        if(ProgramIdx==1||ProgramIdx==2)
        {
            if(OnOff==0||OnOff==1||OnOff==2)
            {
                ProgramIdx |= 0x20;
                byte[] cmd = MakeIntLightPacket(ProgramIdx,OnOff,(byte)0,(byte)0,(byte)0);
                byte ret = WriteCMD(cmd);
                if(ret < 0)
                    return ret;
            }
            else
            {
                Log.w(TAG, "[Send_LightProgramCtrl] Input Parameters Out of range !!! (OnOff:"+OnOff+")");
                return -11;
            }
        }
        else
        {
            Log.w(TAG, "[Send_LightProgramCtrl] Input Parameters Out of range !!! (ProgramIdx:"+ProgramIdx+")");
            return -10;
        }
        return 0;
    }

    /**
     * Sends the current light pattern to be stored as program 1 or 2 (command 0x31 or 0x32). Byte
     * 4 ORs BIT_ARRAY[i] for each of the six lights mData shows on, and byte 5 is the fixed 0x05,
     * so the program flags never enter the pattern.
     */
    private int Send_LightProgramSave(byte ProgramIdx)
    {
        DeviceLog("[Send_LightProgramSave] Start");
        if(ProgramIdx==1||ProgramIdx==2)
        {
            ProgramIdx |= 0x30;

            byte Data  = 0;
            for(int i=0;i<6;i++)
            {
                if(mData.LightStatus[i])
                    Data = (byte)(Data | BIT_ARRAY[i]);
            }
            byte[] cmd = MakeIntLightPacket(ProgramIdx,Data,(byte)0x05,(byte)0,(byte)0);
            byte ret = WriteCMD(cmd);
            if(ret<0)
                return ret;
        }
        else
        {
            Log.w(TAG, "[Send_LightProgramSave] Input Parameters Out of range !!! (ProgramIdx:"+ProgramIdx+")");
            return -10;
        }

        return 0;
    }

    /**
     * Sends brightness level 0, 1 or 2 in byte 4 of command 0x51; any other level returns -10.
     */
    private int Send_LedBrightCtrl(byte Level)
    {
        DeviceLog("[Send_LedBrightCtrl] Start");
        if(Level==0||Level==1||Level==2)
        {
            byte[] cmd = MakeIntLightPacket(CMDList.Req.LED_BRIGHT_CTL,Level,(byte)0,(byte)0,(byte)0);
            byte ret = WriteCMD(cmd);
            if(ret<0)
                return ret;
        }
        else
        {
            Log.w(TAG, "[Send_LedBrightCtrl] Input Parameters Out of range !!! (ProgramIdx:"+Level+")");
            return -10;
        }

        return 0;
    }

    /**
     * Turns the circuit count into a mask with that many low bits set: 1 gives 1, 2 gives 3, 3
     * gives 7, 4 gives 15, and both 5 and 6 give 31. With 4 circuits the frame carries 0x0F and
     * check byte 0x40 ^ 0x0F = 0x4F. Counts outside 1..6 return -10.
     */
    private int Send_CircuitNumSet(byte LightCount)
    {
        DeviceLog("[Send_CircuitNumSet] Start");
        if(LightCount<1 || LightCount>6)
        {
            Log.w(TAG, "[Send_CircuitNumSet] Input Parameters Out of range !!! (ProgramIdx:" + LightCount + ")");
            return -10;
        }

        int tempNum = 1;
        switch(LightCount)
        {
            case 1: tempNum = 1; break;
            case 2: tempNum = 3; break;
            case 3: tempNum = 7; break;
            case 4: tempNum = 15; break;
            case 5:
            case 6: tempNum = 31; break;
        }
        byte[] cmd = MakeIntLightPacket(CMDList.Req.CIRCUIT_NUM_SET,(byte)tempNum ,(byte)0,(byte)0,(byte)0);
        byte ret = WriteCMD(cmd);
        if(ret<0)
            return ret;
        return 0;
    }

    /**
     * Builds a request frame. The check byte is computed only after bytes 3 to 7 are filled, since
     * Check_Byte reads just those slots; the target address comes first, the reverse of what the
     * receiver accepts in replies.
     */
    private byte[] MakeIntLightPacket(byte Cmd,byte p0,byte p1,byte p2,byte p3)
    {
        byte[] ret = new byte[10];
        ret[0] = STX;
        ret[1] = ID_TARGET;
        ret[2] = ID_WALLPAD;
        ret[3] = Cmd;
        ret[4] = p0;
        ret[5] = p1;
        ret[6] = p2;
        ret[7] = p3;
        ret[8] = Check_Byte(ret);
        ret[9] = ETX;

        return ret;
    }

    /**
     * XOR of the command byte and the four parameters in slots 3 to 7; a read-all poll 0x81 with
     * zero parameters gives 0x81. Null arrays or arrays shorter than 10 bytes give 0.
     */
    private byte Check_Byte(byte[] DATA)
    {
        byte Data = 0;
        if(DATA==null)
            return 0;
        if(DATA.length<10)
            return 0;
        Data = DATA[3];
        for (byte i = 4; i < 8; i++)
        {
            Data = (byte)(Data ^ DATA[i]);
        }
        return Data;
    }
}
