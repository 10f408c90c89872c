/*
 * Drives a serial-bus light controller for a wallpad service. A handler thread (run) calls do_boot
 * once and then do_ctr for each poll message, while PacketReceiverThreadClass assembles frames
 * from the port and hands each reply to the request waiting in SendNRead_Variable_Custom. do_ctr
 * is a state machine held in Driver.PollingList: device search, Normal polling, queued light
 * control, and light or concent registration timed by countdown timers. Parsed replies pass
 * through the updateVariables overloads, which keep the Driver copy, mirror it to the static
 * ShareLivingRoom_EnergyMeter and raise StatusChanged. Service commands arrive as strings and are
 * answered with SUCCESS or FAIL;code strings.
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

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.Sdb_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.io.InputStream;

import kr.co.evnoto.wallpadsupport.WpadSound;

/**
 * Members used here but not declared, such as SHMem, DevHandler, PortHandler, DevStatus,
 * DeviceName, log_sw, mSerialPort, Sleep and the packet helpers, come from DeviceManager. One
 * instance owns one Driver state object at a time, and DriverReset and the fallback in do_ctr swap
 * it for a fresh one.
 */
public class Sdb_LivingRoomLight_Controller extends DeviceManager {
    private static final String TAG = "Sdb_LivingRoomLight";

    /**
     * Command bytes of the device protocol. For each request code in Req, the matching Rsp code is
     * the same value with bit 7 set, e.g. Get_Status 0x11 and 0x91. Noti_Jog_Action and
     * Noti_SmartPhone_Action arrive unrequested, and Proc_ReadPacket routes them by the command
     * byte at frame offset 3 instead of handing them to a waiting request.
     */
    public static class CMDList
    {
        public static final class Req
        {
            public static final byte	GetInfo					        = (byte)0x01;
            public static final byte	Get_Status				        = (byte)0x11;
            public static final byte	Set_Light				        = (byte)0x21;
            public static final byte	Set_LightGroup			        = (byte)0x41;
            public static final byte	Set_ControlMode			        = (byte)0x43;
            /**
             * Serves both Send_Get_ControlEtc, whose payload of 0 only reads, and
             * Send_Set_ControlEtc, whose payload of 1 or 2 switches the setting.
             */
            public static final byte	Set_ControlEtc			        = (byte)0x45;
            /**
             * The payload is one LIGHT_REG_MODE value; Set_ConcentRegMode below takes one
             * CONCENT_REG_MODE value.
             */
            public static final byte	Set_LightRegMode		        = (byte)0x51;
            public static final byte	Set_ConcentRegMode		        = (byte)0x52;
        }
        public static final class Rsp
        {
            public static final byte	GetInfo					        = (byte)0x81;
            public static final byte	Get_Status				        = (byte)0x91;
            public static final byte	Set_Light				        = (byte)0xA1;
            public static final byte	Set_LightGroup			        = (byte)0xC1;
            public static final byte	Set_ControlMode			        = (byte)0xC3;
            public static final byte	Set_EtcCtrl				        = (byte)0xC5;
            public static final byte	Set_LightRegMode		        = (byte)0xD1;
            public static final byte	Set_ConcentRegMode		        = (byte)0xD2;
            public static final byte	Noti_Jog_Action			        = (byte)0xC2;
            public static final byte	Noti_SmartPhone_Action	        = (byte)0xC4;
        }
    }

    /**
     * Jog state values kept in Driver.DeviceList.JogStatus and sent as the DIAL extra of the
     * WALLPAD_DIAL broadcast. CheckRange validates D2 of a jog notification.
     */
    public static class JOG_STATUS
    {
        public static byte ONOFF							= 0;
        public static byte DIMMING							= 1;
        public static byte COLOR							= 2;

        public static boolean CheckRange(byte status)
        {
            return ((status == ONOFF) ||
                    (status == DIMMING) ||
                    (status == COLOR)
            )?true:false;
        }

        public static String ToString(byte status)
        {
            return (status == ONOFF)?"ONOFF":
                    (status == DIMMING)?"DIMMING":
                            (status == COLOR)?"COLOR":
                                    "UnDefined";
        }
    }

    /**
     * Wire values for a light's on/off byte in Set_Light requests and in status and jog replies.
     * DONT_CARE is 0xFF, which as a signed byte equals -1, the value LedLightControlClass uses for
     * an unset field, so an unset OnOff goes out as DONT_CARE.
     */
    public static class LIGHT_ONOFF
    {
        public static byte DONT_CARE						= (byte)(0xFF);
        public static byte ON								= (byte)0x01;
        public static byte OFF								= (byte)0x02;

        /**
         * DONT_CARE fails this check; callers that allow it test for -1 first, as
         * LedLightControlClass.CheckRange does.
         */
        public static boolean CheckRange(byte onOff)
        {
            return ((onOff == ON) ||
                    (onOff == OFF)
            )?true:false;
        }

        public static String ToString(byte onOff)
        {
            return (onOff == ON)?"ON":
                    (onOff == OFF)?"OFF":
                            "UnDefined";
        }
    }

    /**
     * Payload values for Set_LightRegMode. START opens registration on the device, END closes it,
     * and CHECK_STATUS only asks for the current state; do_ctr sends CHECK_STATUS on every pass
     * while registration is open.
     */
    public static class LIGHT_REG_MODE
    {
        public static byte CHECK_STATUS						= 0;
        public static byte START							= 1;            // 등록시작
        public static byte END								= 2;            // 등록종료

        public static boolean CheckRange(byte mode)
        {
            return ((mode == CHECK_STATUS) ||
                    (mode == START) ||
                    (mode == END)
            )?true:false;
        }

        public static String ToString(byte mode)
        {
            return (mode == CHECK_STATUS)?"CHECK_STATUS":
                    (mode == START)?"START":
                            (mode == END)?"END":
                                    "UnDefined";
        }
    }

    /**
     * Payload values for Set_ConcentRegMode. TIME_EXTENSION has the role that CHECK_STATUS has for
     * lights: do_ctr polls with it during concent registration, and GetConcentRegisterStatus uses
     * it to query the device.
     */
    public static class CONCENT_REG_MODE
    {
        public static byte TIME_EXTENSION					= 0;
        public static byte START							= 1;            // 등록시작
        public static byte END								= 2;            // 등록종료

        public static boolean CheckRange(byte mode)
        {
            return ((mode == TIME_EXTENSION) ||
                    (mode == START) ||
                    (mode == END)
            )?true:false;
        }

        public static String ToString(byte mode)
        {
            return (mode == TIME_EXTENSION)?"TIME_EXTENSION":
                    (mode == START)?"START":
                            (mode == END)?"END":
                                    "UnDefined";
        }
    }

    private final byte			DEVICE_ADDRESS;						        // 기기의 Address
    private final int			PACKET_READ_TIMEOUT;				        // receive loop ticks (10 ms each)
    private final int			MAX_SEARCH_COUNT;					        // 기기 찾기 최대 횟수
    private final long			INFO_CHECK_TIME_TICK;				        // MSec 단위
    /**
     * Passed as the Second argument to LightTimer and ConcentTimer on START, and written back into
     * RemainingTime by their Reset while registration is open.
     */
    private final int			REGISTER_MODE_TIME;					        // 등록 시작시 Default Time.
    private final long			ETC_INFO_POLLING_TIME_TICK;			        // 기타 정보 Polling 을 위한 주기. (MSec 단위)

    private final boolean		ResetCheck;
    private int					ResetCheckCount;

    /**
     * Used only by Proc_Noti_Jog_Action, when it decides a jog change should sound.
     */
    private WpadSound			Sound								= null;
    /**
     * Scratch space for raw serial reads. The receiver thread reads into it only when available()
     * fits in 512 bytes; a larger backlog is read into a throwaway array and dropped.
     */
    private byte[]				ReadBuffer							= new byte[512];
    /**
     * Holds the frame being assembled by the receiver thread. A length byte larger than 256 aborts
     * the frame, so no frame can overrun this buffer.
     */
    private byte[]				DecBuffer							= new byte[256];
    /**
     * Created in do_boot. SendNRead_Variable_Custom registers its waiter on this thread, so the
     * thread must exist before any request is sent.
     */
    private PacketReceiverThreadClass PacketReceiverThread;
    /**
     * Created in do_boot with MainHandler; Proc_Noti_SmartPhone_Action uses it when a smartphone
     * command targets all devices.
     */
    private DriverInterOpAPI	driverInterOpAPI					= null;

    /**
     * All per-device state: polling status, cached info and data, and the registration and etc
     * caches. Replacing it with a new Driver restarts the device search from First and, through
     * the DeviceList constructor, also replaces the static ShareLivingRoom_EnergyMeter.
     */
    private Driver				mDriver								= null;

    /**
     * Current living-room light mode and the mode presets. It lives outside Driver, so DriverReset
     * keeps both the current mode and the USER preset.
     */
    private LightModeValueClass	LightModeValue						= null;
    /**
     * Countdown for an open light registration; when it expires, polling moves to
     * LightRegisterEnd.
     */
    private LightTimerClass		LightTimer							= null;
    /**
     * Countdown for an open concent registration; when it expires, polling moves to
     * ConcentRegisterEnd.
     */
    private ConcentTimerClass	ConcentTimer						= null;

    /**
     * Copy of Info and Data that other components read through Get_LivingEmData. Each new
     * DeviceList stores a fresh object here, so a reference taken before a driver reset stops
     * receiving updates.
     */
    private static Sdb_DataClasses.LivingEnergyMeterClass ShareLivingRoom_EnergyMeter = null;

    /**
     * Fixes the timing constants, then builds the Driver before registering the broadcast
     * receiver, because the receiver reads mDriver.Polling.Status as soon as a broadcast arrives.
     * LightModeValue loads the USER preset from the database here, so ServiceMain.svcContext must
     * already be set.
     */
    public Sdb_LivingRoomLight_Controller()
    {
        ResetCheck							= false;
        ResetCheckCount						= 0;

        DEVICE_ADDRESS						= (byte)0x3F;
        PACKET_READ_TIMEOUT					= 20;
        MAX_SEARCH_COUNT					= 3;
        INFO_CHECK_TIME_TICK				= 60000;							// 60000 ms
        REGISTER_MODE_TIME					= 300;
        ETC_INFO_POLLING_TIME_TICK			= 10000;							// 10 Second


        super.CommDataGeneration(1);
        mDriver								= new Driver();
        LightModeValue						= new LightModeValueClass();
        Device_BrRegistration();

        Sound								= new WpadSound(ServiceMain.svcContext);
        LightTimer							= new LightTimerClass();
        ConcentTimer						= new ConcentTimerClass();
    }

    /**
     * Returns the live shared object itself, or null before the first Driver is built; the null
     * test yields the same value the plain return would.
     */
    public static Sdb_DataClasses.LivingEnergyMeterClass Get_LivingEmData()
    {
        if(ShareLivingRoom_EnergyMeter == null)
            return null;

        return ShareLivingRoom_EnergyMeter;
    }

    /**
     * False while there is no driver or device. Otherwise the call goes to
     * DeviceList.GetLightOnOff, which also gives false for an index at or beyond the known light
     * count.
     */
    public boolean GetLightOnOff(byte LightIndex)
    {
        if(mDriver == null)
            return false;
        if(mDriver.Device == null)
            return false;
        return mDriver.Device.GetLightOnOff(LightIndex);
    }

    /**
     * Drops every cached value by building a new Driver. Its polling starts again at First, so the
     * next do_ctr searches for the device, and the next info and data count as first updates.
     * Called when a status reply shows the reset flag or a new light count, and when
     * updateVariables sees the light array length change.
     */
    private void	DriverReset()
    {
        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");
        Log.w(TAG, "          [DriverReset]");
        Log.w(TAG, "==================================");
        Log.w(TAG, "==================================");

        mDriver						= new Driver();
    }

    /**
     * Registers mWallPadNotifyBR for the WALLPAD_NOTIFY action on the service context. Returns
     * false if registration throws; the constructor ignores the result.
     */
    private boolean	Device_BrRegistration()
    {
        DeviceLog("Device_BrRegistration - Start");
        try
        {
            IntentFilter	filter							= new IntentFilter();

            DeviceLog("Device_BrRegistration - filter.addAction - WALLPAD_NOTIFY");
            filter.addAction("WALLPAD_NOTIFY");
            ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, filter);

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Device_BrRegistration] Exception Error");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Debug logging, gated by the inherited log_sw switch; warnings and errors elsewhere are
     * logged regardless of it.
     */
    public void DeviceLog(String Msg) {
        if (!log_sw)
            return;
        Log.d(TAG, Msg);
    }

    /**
     * Runs once, on the first 2002 message, right after run() has stored mSerialPort. The receiver
     * thread's constructor takes its input stream from that port, so the port must be set before
     * this call. Starting the receiver here is what lets SendNRead_Variable_Custom get replies.
     */
    protected void do_boot(){
        PacketReceiverThread			= new PacketReceiverThreadClass();
        PacketReceiverThread.start();
        PortHandler.setWaitTime(200);
        driverInterOpAPI							= new DriverInterOpAPI(MainHandler);
    }

    /**
     * One polling step per 2002 message, chosen by mDriver.Polling.Status. A branch may block for
     * several request timeouts and sleeps. SinkCtrl runs on the same handler thread, so control
     * commands and polling take turns on the bus rather than overlapping.
     */
    protected void do_ctr(){
        DeviceLog("Polling ");

        // Search phase. FirstTimeOut keeps probing with readDeviceInfo on every call. It differs
        // from First only in that the try counter is no longer checked, so the init checker
        // removal for the timeout happens once.
        if (
                mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
        )
        {
            if(
                    mDriver.Polling.Status == Driver.PollingList.STATUS.First
            )
            {
                // Post-increment with > lets the counter reach 4 before failing. Calls 1 to 4 see
                // 0 to 3; the fifth call sees 4 > 3 and switches to FirstTimeOut. The probe below
                // still runs on that call.
                if(mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT)
                {
                    mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            // A valid GetInfo reply ends the search. Stamping InfoCheckTimeTickCount now makes the
            // first periodic full reread in Normal wait INFO_CHECK_TIME_TICK from this moment.
            if(readDeviceInfo() == true)
            {
                mDriver.Polling.InfoCheckTimeTickCount			= System.currentTimeMillis();

                mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
        {
            // No lights known yet, as when GetInfo reported a count of 0. The full read, including
            // reset-flag clearing, is then retried on every call until a light count above zero is
            // stored.
            if(mDriver.Device.LivingEnergyMeter.Info.LightCount < 1)
            {
                if ( readDeviceEntireInfo(true) == true )
                {
                    if(mDriver.Device.LivingEnergyMeter.Info.LightCount > 0)
                    {
                        // If at least one light is on after the full read, the jog control mode is
                        // sent with JogOnOff false (payload 1), up to three attempts 200 ms apart,
                        // so that Device.JogStatus starts from the device's echo.
                        if ( mDriver.Device.GetLightOnOff() )
                        {
                            int						SendFailCount			= 0;

                            while(SendFailCount < 3)
                            {
                                if ( Send_Set_ControlMode(false) == true )
                                {
                                    break;
                                }
                                else
                                {
                                    SendFailCount							++;
                                    Log.w(TAG, "[do_ctr] Jog First Sink Fail ... (Count:" + SendFailCount + ")");
                                }

                                Sleep(200);
                            }
                        }
                    }
                    else
                    {
                        Log.w(TAG, "[do_ctr] No light registered!!");
                    }
                }
                else
                {
                    Log.w(TAG, "[do_ctr] Device_InfoRead(true) fail!!");
                }
            }
            else
            {
                // Routine polling. Math.abs makes a backward clock step count as elapsed time, so
                // a jump in either direction triggers the timed work at once.
                long					LimitTimeCheck			= System.currentTimeMillis();

                if ( (Math.abs(LimitTimeCheck - mDriver.Polling.InfoCheckTimeTickCount)) > INFO_CHECK_TIME_TICK)
                {
                    // The stamp is taken before the read, so a failed reread is not retried until
                    // the next interval.
                    mDriver.Polling.InfoCheckTimeTickCount		= LimitTimeCheck;

                    readDeviceEntireInfo(false);
                }

                LimitTimeCheck									= System.currentTimeMillis();

                // EtcInfoPollingTimeTickCount starts at 0, so the first Normal pass reads the etc
                // byte at once and then every ETC_INFO_POLLING_TIME_TICK; a failed read keeps the
                // cached value.
                if ( (Math.abs(LimitTimeCheck - mDriver.Polling.EtcInfoPollingTimeTickCount)) > ETC_INFO_POLLING_TIME_TICK)
                {
                    mDriver.Polling.EtcInfoPollingTimeTickCount	= LimitTimeCheck;

                    EtcInfoDataClass tmpEtcInfo							= Send_Get_ControlEtc();

                    if(tmpEtcInfo != null)
                    {
                        updateVariables(tmpEtcInfo);
                    }
                }

                // Status is read on every Normal pass. UpdateLightMode runs with PrintInfo false,
                // so the mode broadcast goes out only when the derived mode changes.
                Sdb_DataClasses.LivingEnergyMeterClass.DataClass tmpMainData		= sendGetStatus(true);

                if(tmpMainData != null)
                {
                    updateVariables(tmpMainData);
                    UpdateLightMode(tmpMainData, false);
                }
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Control)
        {
            // Control is entered through Polling.SetLightControl. With nothing queued there is no
            // work, and the state falls back to Normal.
            if(mDriver.Polling.LedLightControlData == null)
            {
                mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
            }
            else
            {
                Sdb_DataClasses.LivingEnergyMeterClass.DataClass tmpMainData;
                int						sendFailCount			= 0;
                Driver.PollingList		controlPolling			= mDriver.Polling;
                byte					controlIndex;
                LedLightControlClass	controlData;

                // Taking and clearing the queued control under the PollingList lock lets the
                // receiver thread queue a newer control while this one is being sent. That newer
                // control keeps the state at Control for the next call.
                synchronized (controlPolling)
                {
                    controlIndex								= controlPolling.LedLightControlIndex;
                    controlData									= controlPolling.LedLightControlData;
                    controlPolling.LedLightControlData			= null;
                }

                // Up to 3 attempts 200 ms apart. The state returns to Normal whether or not one
                // succeeded, unless a newer control was queued meanwhile, and the failed control
                // is not kept for retry.
                while(sendFailCount < 3)
                {
                    tmpMainData										= Send_Set_Light(controlIndex, controlData, false);

                    if(tmpMainData != null)
                    {
                        updateVariables(tmpMainData);
                        break;
                    }
                    else
                    {
                        sendFailCount += 1;
                        Log.w(TAG, "[do_ctr] STATUS.Control - Send_Set_Light Fail... (Count:" + sendFailCount + ")");
                    }

                    Sleep(200);
                }

                synchronized (controlPolling)
                {
                    if(controlPolling.LedLightControlData == null)
                        controlPolling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
                }
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.LightRegister)
        {
            // While registration is open, each call asks the device for its state with
            // CHECK_STATUS, stores it and waits 100 ms. A reply of Registering false ends the mode
            // early: the timer is stopped and polling returns to Normal. A failed reply is simply
            // repeated on the next call.
            Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass tmpLightRegister = Send_Set_LightRegMode(LIGHT_REG_MODE.CHECK_STATUS);

            if(tmpLightRegister != null)
            {
                updateVariables(tmpLightRegister);

                if(tmpLightRegister.Registering == false)
                {
                    mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
                    LightTimer.Destroy();
                }
            }

            Sleep(100);
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.LightRegisterEnd)
        {
            // Entered when LightTimer finishes. END is sent up to three times, 50 ms apart,
            // stopping once a reply says registration is closed. Whatever the outcome, the state
            // returns to Normal and the timer is cleared; a failure only logs a warning.
            int								sendFailCount		= 0;
            Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass tmpLightRegister	= null;

            while(sendFailCount < 3)
            {
                tmpLightRegister										= Send_Set_LightRegMode(LIGHT_REG_MODE.END);

                if(tmpLightRegister != null)
                {
                    updateVariables(tmpLightRegister);

                    if(tmpLightRegister.Registering == false)
                    {
                        break;
                    }
                }

                Sleep(50);
                sendFailCount++;
            }


            if(tmpLightRegister != null)
            {
                if(tmpLightRegister.Registering == true)
                {
                    Log.w(TAG, "[do_ctr] : STATUS.LightRegisterEnd - Registration mode does not End !!!");
                }
            }
            else
            {
                Log.w(TAG, "[do_ctr] : STATUS.LightRegisterEnd - No response !!!");
            }

            mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
            LightTimer.Destroy();
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.ConcentRegister)
        {
            // Same scheme as LightRegister, but polling with TIME_EXTENSION and stopping
            // ConcentTimer.
            Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass tmpConcentRegister = Send_Set_ConcentRegMode(CONCENT_REG_MODE.TIME_EXTENSION);

            if(tmpConcentRegister != null)
            {
                updateVariables(tmpConcentRegister);

                if(tmpConcentRegister.Registering == false)
                {
                    mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
                    ConcentTimer.Destroy();
                }
            }

            Sleep(100);
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.ConcentRegisterEnd)
        {
            // Entered when ConcentTimer finishes; END is handled the same way as in
            // LightRegisterEnd.
            int								sendFailCount		= 0;
            Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass tmpConcentRegister	= null;

            while(sendFailCount < 3)
            {
                tmpConcentRegister										= Send_Set_ConcentRegMode(CONCENT_REG_MODE.END);

                if(tmpConcentRegister != null)
                {
                    updateVariables(tmpConcentRegister);

                    if(tmpConcentRegister.Registering == false)
                    {
                        break;
                    }
                }

                Sleep(50);
                sendFailCount++;
            }

            if(tmpConcentRegister != null)
            {
                if(tmpConcentRegister.Registering == true)
                {
                    Log.w(TAG, "[do_ctr] : STATUS.ConcentRegisterEnd - Registration mode does not End !!!");
                }
            }
            else
            {
                Log.w(TAG, "[do_ctr] : STATUS.ConcentRegisterEnd - No response !!!");
            }

            mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
            ConcentTimer.Destroy();
        }
        else
        {
            // Any status value not handled above rebuilds the Driver, which restarts the search
            // from First.
            mDriver						= new Driver();
        }
    }

    /**
     * Reads info, light group and status in that order and stores them; with First true, a
     * reset-flag clearing step comes first. Info is stored before data because updateVariables
     * chooses between first and later updates from Info.LightCount. Returns false at the first
     * failed request, and nothing read so far is stored.
     */
    private boolean	readDeviceEntireInfo(boolean First)
    {
        try
        {
            DeviceLog("[readDeviceEntireInfo] - Start");

            if(First == true)
            {
                // Reset Bit Clear
                int getStatusCount						= 0;

                // Status is read five times, 100 ms apart, with CmdRet false. That skips
                // Get_Status_ReplyParsing, so a set reset flag cannot trigger DriverReset here. At
                // least three replies must arrive: replies on tries 1, 2 and 4 give 3 and pass,
                // while two replies fail.
                for(int i = 0; i <5; i++)
                {
                    if(sendGetStatus(false) != null)
                    {
                        getStatusCount ++;
                    }
                    Sleep(100);
                }

                if ( getStatusCount < 3 )
                {
                    Log.i(TAG, "[readDeviceEntireInfo] First - Reset Bit Clear - Fail... (Count:" + getStatusCount + ")");
                    return false;
                }
                else
                {
                    Log.i(TAG, "[readDeviceEntireInfo] First - Reset Bit Clear - OK !!!");
                }
            }


            Sdb_DataClasses.LivingEnergyMeterClass.InfoClass tmpInfo			= sendGetInfo();
            if(tmpInfo == null)
            {
                DeviceLog("[readDeviceEntireInfo] sendGetInfo() ret == null");
                return false;
            }

            // A null argument sends the all-zero query payload, which reads the group settings
            // without changing them.
            Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass tmpLightGroup	= sendSetLightGroup(null);
            if(tmpLightGroup == null)
            {
                DeviceLog("[readDeviceEntireInfo] sendSetLightGroup() ret == null");
                return false;
            }

            Sdb_DataClasses.LivingEnergyMeterClass.DataClass tmpMainData			= sendGetStatus(true);
            if(tmpMainData == null)
            {
                DeviceLog("[readDeviceEntireInfo] sendGetStatus() ret == null");
                return false;
            }

            boolean existIndirect = false;
            boolean existHallway = false;

            // Marks which usage codes occur among the lights GetInfo reported. The status reply
            // must hold at least that many lights; an index past its array throws, and the catch
            // below turns that into false.
            for(byte i = 0; i < tmpInfo.LightCount; i++)
            {
                if ( tmpMainData.LedLight[i].Info.Code.Usage == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.INDIRECT )
                {
                    existIndirect					= true;
                }
                if ( tmpMainData.LedLight[i].Info.Code.Usage == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.HALLWAY )
                {
                    existHallway					= true;
                }
            }

            Log.e(TAG, "[readDeviceEntireInfo] Exist_Indirect [" + existIndirect + "], Exist_Hallway [" + existHallway + "]");

            // The Exist flags come from this scan; the Group flags in the same object come from
            // the device's group reply.
            tmpLightGroup.Exist_Indirect							= existIndirect;
            tmpLightGroup.Exist_Hallway								= existHallway;

            Log.e(TAG, "[readDeviceEntireInfo] LightGroup.Exist_Indirect [" + tmpLightGroup.Exist_Indirect + "], LightGroup.Exist_Hallway [" + tmpLightGroup.Exist_Hallway + "]");

            // Attaching the group to the info makes it part of the change test in
            // updateDeviceInfo.
            tmpInfo.LightGroup										= tmpLightGroup;

            updateDeviceInfo(tmpInfo);

            updateVariables(tmpMainData);

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] readDeviceEntireInfo(boolean bFirstTime)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Search-phase probe: one GetInfo request, stored through updateDeviceInfo. The light group
     * and data are left for the Normal state.
     */
    private boolean	readDeviceInfo()
    {
        try
        {
            DeviceLog("[readDeviceInfo]" + "- Start");

            Sdb_DataClasses.LivingEnergyMeterClass.InfoClass tmpInfo			= sendGetInfo();
            if(tmpInfo == null)
            {
                DeviceLog("[readDeviceInfo]" + "Send_GetInfo() ret == null");
                return false;
            }

            updateDeviceInfo(tmpInfo);

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] readDeviceInfo()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Same info, group and status sequence as readDeviceEntireInfo, without the reset-flag
     * clearing step, setting the existence flags the same way.
     */
    private boolean readLivingEMLightInfo()
    {
        try
        {
            DeviceLog("[readLivingEMLightInfo]" + "- Start");

            Sdb_DataClasses.LivingEnergyMeterClass.InfoClass tmpInfo			= sendGetInfo();
            if(tmpInfo == null)
            {
                DeviceLog("[readLivingEMLightInfo]" + "Send_GetInfo() ret == null");
                return false;
            }

            Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass tmpLightGroup	= sendSetLightGroup(null);
            if(tmpLightGroup == null)
            {
                DeviceLog("[readLivingEMLightInfo]" + "Send_Set_LightGroup() ret == null");
                return false;

            }

            Sdb_DataClasses.LivingEnergyMeterClass.DataClass tmpMainData					= sendGetStatus(true);
            if(tmpMainData == null)
            {
                DeviceLog("[readLivingEMLightInfo]" + "Send_Get_Status() ret == null");
                return false;
            }

            boolean exist_Indirect					= false;
            boolean exist_Hallway					= false;

            for(byte i = 0; i < tmpInfo.LightCount; i++)
            {
                if (tmpMainData.LedLight[i].Info.Code.Usage == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.INDIRECT )
                {
                    exist_Indirect					= true;
                }
                if ( tmpMainData.LedLight[i].Info.Code.Usage == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.HALLWAY )
                {
                    exist_Hallway					= true;
                }
            }

            tmpLightGroup.Exist_Indirect							= exist_Indirect;
            tmpLightGroup.Exist_Hallway								= exist_Hallway;

            tmpInfo.LightGroup										= tmpLightGroup;

            updateDeviceInfo(tmpInfo);

            updateVariables(tmpMainData);

            return true;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] readLivingEMLightInfo(boolean First)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Answers commands from cached state without bus traffic. Refresh returns the RefreshResult
     * snapshot, and GetWifiModuleOnOff returns the cached etc state, which is true until a read
     * changes it. Before the search finishes the answer is FAIL;-110, a parse error gives FAIL;-2,
     * and anything else gives FAIL;-1.
     */
    public String	NoSinkCtrl(String CurDevCMD)
    {
        DeviceLog("[NoSinkCtrl] Start");


        if (
                mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
        )
        {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }
        else
        {
            CtrDevFormat			tmpCtrDevClass			= null;

            tmpCtrDevClass			= GetCtrDevParamParsing(CurDevCMD, 5);

            if(tmpCtrDevClass.ret != 0)
            {
                Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + tmpCtrDevClass.ret + ")");
                return "FAIL;-2";
            }

            if(tmpCtrDevClass.CmdStr == null)
            {
                return "FAIL;-1";
            }

            if(tmpCtrDevClass.CmdStr.equals("Refresh"))
            {
                return RefreshResult();
            }
            else if(tmpCtrDevClass.CmdStr.equals("GetWifiModuleOnOff"))
            {
                return "SUCCESS;" + mDriver.EtcInfoData.WifiOnOff;
            }
        }

        return "FAIL;-1";
    }

    /**
     * Runs a SINKCTRL command on the handler thread and returns its result string, which the
     * handler stores in SHMem.retVal. Each light command sends one Set_Light request and stores
     * the returned status. A failed request or a bad parameter gives FAIL;-111, a refused state
     * change FAIL;-101, an unfinished search FAIL;-110, and a parse error FAIL;-2.
     */
    private String	SinkCtrl(String Command, String StrArg)
    {
        DeviceLog("[SinkCtrl] Start");
        DeviceLog("Command :  " + Command);
        DeviceLog("StrArg  : " + StrArg);

        Sdb_DataClasses.LivingEnergyMeterClass.DataClass 		tmpMainData		= null;
        Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass tmpLightReg	= null;
        Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass tmpConcentReg = null;

        if((Command == null) || (StrArg == null))
            return "FAIL;-300";


        if (
                mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
        )
        {
            Log.w(TAG, "[SinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }
        else
        {
            CtrDevFormat			tmpCtrDevClass			= null;

            tmpCtrDevClass			= GetCtrDevParamParsing(SHMem.StrArg, 5);

            if(tmpCtrDevClass.ret != 0)
            {
                Log.w(TAG, "[SinkCtrl] GetCtrDevParamParsing Error (ret:" + tmpCtrDevClass.ret + ")");
                return "FAIL;-2";
            }

            // A missing command name and an unknown one both set SHMem.retVal and return it at the
            // bottom.
            if(tmpCtrDevClass.CmdStr == null)
            {
                SHMem.retVal						= "FAIL;-1";
            }
            else if(tmpCtrDevClass.CmdStr.equals("Refresh"))
            {
                Log.w(TAG, "[SinkCtrl] Refresh Sink Control  Not Support !!!");
                return "FAIL;-1010";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLight"))
            {
                // Parameters arrive as bytes: light index, on/off flag, and dimming and color on a
                // 0 to 10 scale, where -1 means leave unchanged.
                byte			LightIndex				= tmpCtrDevClass.param[0];
                byte 			ByteOnOff				= tmpCtrDevClass.param[1];
                byte			Dimming					= tmpCtrDevClass.param[2];
                byte			Color					= tmpCtrDevClass.param[3];

                DeviceLog("[SinkCtrl] : SetLight(LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color + ")");

                LedLightControlClass				tmpLedControl		= new LedLightControlClass();


                // Any flag other than 1, including 0, turns the light off; the device gets
                // LIGHT_ONOFF.ON (1) or OFF (2).
                if(ByteOnOff == 1)
                    tmpLedControl.OnOff				= LIGHT_ONOFF.ON;
                else
                    tmpLedControl.OnOff				= LIGHT_ONOFF.OFF;

                // Scales 0 to 10 up to the device's 0 to 100, e.g. 7 becomes 70. Any result above
                // 100 fails CheckRange and gives FAIL;-111; 13 gives 130, which wraps to -126 in a
                // byte and is rejected as below 0.
                if(Dimming != -1)
                    tmpLedControl.Dimming			= (byte)(Dimming * 10);

                if(Color != -1)
                    tmpLedControl.Color				= (byte)(Color * 10);


                tmpMainData						= Send_Set_Light(LightIndex, tmpLedControl, false);

                if ( tmpMainData == null )
                {
                    return "FAIL;-111";
                }

                updateVariables(tmpMainData);

                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLight2"))
            {
                byte			LightIndex				= tmpCtrDevClass.param[0];
                byte 			OnOff					= tmpCtrDevClass.param[1];
                byte			Dimming					= tmpCtrDevClass.param[2];
                byte			Color					= tmpCtrDevClass.param[3];

                DeviceLog("[SinkCtrl] : SetLight2(LightIndex:" + LightIndex + ", ByteOnOff:" + OnOff + ", Dimming:" + Dimming + ", Color:" + Color + ")");

                LedLightControlClass				tmpLedControl		= new LedLightControlClass();

                // Unlike SetLight, the on/off byte passes through unchanged. Callers give 1 (ON),
                // 2 (OFF) or -1 to leave it; any other value fails CheckRange and gives FAIL;-111.
                tmpLedControl.OnOff				= OnOff;

                if(Dimming != -1)
                    tmpLedControl.Dimming			= (byte)(Dimming * 10);

                if(Color != -1)
                    tmpLedControl.Color				= (byte)(Color * 10);


                tmpMainData						= Send_Set_Light(LightIndex, tmpLedControl, false);

                if ( tmpMainData == null )
                {
                    return "FAIL;-111";
                }

                updateVariables(tmpMainData);

                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLightOnOff"))
            {
                byte			LightIndex				= tmpCtrDevClass.param[0];
                byte 			ByteOnOff				= tmpCtrDevClass.param[1];

                DeviceLog("[do_ctrEmm] : SetLightOnOff(LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ")");

                LedLightControlClass				tmpLedControl		= new LedLightControlClass();


                if(ByteOnOff == 1)
                    tmpLedControl.OnOff				= LIGHT_ONOFF.ON;
                else
                    tmpLedControl.OnOff				= LIGHT_ONOFF.OFF;


                tmpMainData						= Send_Set_Light(LightIndex, tmpLedControl, false);

                if ( tmpMainData == null )
                {
                    return "FAIL;-111";
                }

                updateVariables(tmpMainData);

                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLightDimming"))
            {
                byte			LightIndex				= tmpCtrDevClass.param[0];
                byte			Dimming					= tmpCtrDevClass.param[1];

                DeviceLog("[do_ctrEmm] : SetLightDimming(LightIndex:" + LightIndex + ", Dimming:" + Dimming + ")");

                // OnOff stays -1 and goes out as 0xFF (LIGHT_ONOFF.DONT_CARE), so only the dimming
                // changes.
                LedLightControlClass				tmpLedControl		= new LedLightControlClass();

                if(Dimming != -1)
                    tmpLedControl.Dimming			= (byte)(Dimming * 10);


                tmpMainData						= Send_Set_Light(LightIndex, tmpLedControl, false);

                if ( tmpMainData == null )
                {
                    return "FAIL;-111";
                }

                updateVariables(tmpMainData);

                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLightColor"))
            {
                byte			LightIndex				= tmpCtrDevClass.param[0];
                byte			Color					= tmpCtrDevClass.param[1];

                DeviceLog("[do_ctrEmm] : SetLightColor(LightIndex:" + LightIndex + ", Color:" + Color + ")");

                // Color is the only field set, so on/off and dimming go out as 0xFF and stay as
                // they are on the device.
                LedLightControlClass				tmpLedControl		= new LedLightControlClass();

                if(Color != -1)
                    tmpLedControl.Color				= (byte)(Color * 10);


                tmpMainData						= Send_Set_Light(LightIndex, tmpLedControl, false);

                if ( tmpMainData == null )
                {
                    return "FAIL;-111";
                }

                updateVariables(tmpMainData);

                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLightMode"))
            {
                // Mode is a LightModeValueClass value, and its preset levels are scaled by 10;
                // READING gives 70 and 50.
                byte 			Mode					= tmpCtrDevClass.param[0];


                LedLightControlClass				tmpLedControl		= new LedLightControlClass();

                tmpLedControl.OnOff				= LIGHT_ONOFF.ON;
                tmpLedControl.Dimming			= (byte)(LightModeValue.GetDimmingVal(Mode) * 10);
                tmpLedControl.Color				= (byte)(LightModeValue.GetColorVal(Mode) * 10);
                tmpLedControl.Mode				= Mode;

                // Index -1 addresses every light. With Mode set, Send_Set_Light turns on only
                // lights whose usage is LIVINGROOM, at the preset, and turns the others off. Mode
                // 0 (NONE) skips that rule and sends ON with dimming and color 0 to every light.
                tmpMainData						= Send_Set_Light((byte)-1, tmpLedControl, false);

                if ( tmpMainData == null )
                {
                    return "FAIL;-111";
                }

                updateVariables(tmpMainData);

                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("SetLightGroup"))
            {
                // 1 turns a grouping on; any other value leaves it off in the request.
                byte 			Group_Indirect			= tmpCtrDevClass.param[0];
                byte 			Group_Hallway			= tmpCtrDevClass.param[1];


                Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass tmpLightGroup	= new Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass();

                if(Group_Indirect == 1)
                    tmpLightGroup.Group_Indirect				= true;

                if(Group_Hallway == 1)
                    tmpLightGroup.Group_Hallway					= true;

                // The device's echoed group replaces the request. Only the two Group flags are
                // copied into the stored info, keeping the Exist flags from the last full read.
                tmpLightGroup							= sendSetLightGroup(tmpLightGroup);

                if ( tmpLightGroup == null )
                {
                    return "FAIL;-111";
                }

                mDriver.Device.LivingEnergyMeter.Info.LightGroup.Group_Indirect		= tmpLightGroup.Group_Indirect;
                mDriver.Device.LivingEnergyMeter.Info.LightGroup.Group_Hallway		= tmpLightGroup.Group_Hallway;

                return "SUCCESS";
            }
            else if (tmpCtrDevClass.CmdStr.equals("SetControlMode"))
            {
                // 1 sends JogOnOff true (payload 2); any other value sends payload 1.
                boolean			JogOnOff			= false;
                byte tmpControlMode						= tmpCtrDevClass.param[0];

                if(tmpControlMode == 1)
                {
                    JogOnOff						= true;
                }

                if(Send_Set_ControlMode(JogOnOff) == false)
                {
                    return "FAIL;-111";
                }

                return "SUCCESS";
            }
            else if (tmpCtrDevClass.CmdStr.equals("SetWifiModuleOnOff"))
            {
                // 1 asks for Wi-Fi on (payload 1) and anything else for off (payload 2). The
                // echoed value updates the cached etc info read by GetWifiModuleOnOff.
                boolean			En_OnOff			= false;
                byte tmpOnOff						= tmpCtrDevClass.param[0];

                if(tmpOnOff == 1)
                {
                    En_OnOff						= true;
                }

                EtcInfoDataClass ret_EtcInfo				= Send_Set_ControlEtc(En_OnOff);

                if(ret_EtcInfo == null)
                {
                    return "FAIL;-111";
                }

                updateVariables(ret_EtcInfo);

                return "SUCCESS";
            }
            else if (tmpCtrDevClass.CmdStr.equals("SetLightRegisterMode"))
            {
                byte	LightRegMode							= tmpCtrDevClass.param[0];

                if(LIGHT_REG_MODE.CheckRange(LightRegMode) == false)
                {
                    Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - Param : Out Of Range !!! (Mode:" + LightRegMode + ")");
                    return "FAIL;-111";
                }

                // CHECK_STATUS is accepted only while registration is open. It then just restarts
                // the countdown and sends nothing to the device.
                if(LightRegMode == LIGHT_REG_MODE.CHECK_STATUS)
                {
                    if ( mDriver.Polling.Status == Driver.PollingList.STATUS.LightRegister )
                    {
                        if(LightTimer.Reset() == false)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - LightTimer.Reset() Error !!!");
                            return "FAIL;-101";
                        }
                    }
                    else
                    {
                        Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - mDriver.Polling.Status Error !!! (" + mDriver.Polling.Status + ")");
                        return "FAIL;-101";
                    }
                }
                else if(LightRegMode == LIGHT_REG_MODE.START)
                {
                    // START while already registering also just restarts the countdown. Otherwise
                    // START is sent up to three times, 50 ms apart. The first reply ends the loop
                    // even if it says registration did not open, and that case is reported as
                    // FAIL;-101.
                    if ( mDriver.Polling.Status == Driver.PollingList.STATUS.LightRegister )
                    {
                        if(LightTimer.Reset() == false)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - LightTimer.Reset() Error !!!");
                            return "FAIL;-101";
                        }
                    }
                    else
                    {
                        int SendFailCount					= 0;

                        while(SendFailCount < 3)
                        {
                            tmpLightReg						= Send_Set_LightRegMode(LIGHT_REG_MODE.START);

                            if(tmpLightReg != null)
                            {
                                updateVariables(tmpLightReg);

                                break;
                            }

                            Sleep(50);
                            SendFailCount++;
                        }

                        if(tmpLightReg == null)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - No response !!!");
                            return "FAIL;-111";
                        }
                        else if(tmpLightReg.Registering == false)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - Registration mode does not Start !!!");
                            return "FAIL;-101";
                        }

                        // Polling switches to LightRegister before the timer starts, so do_ctr
                        // begins its CHECK_STATUS polling on its next call.
                        mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.LightRegister);

                        LightTimer.Create(REGISTER_MODE_TIME);
                    }
                }
                else if(LightRegMode == LIGHT_REG_MODE.END)
                {
                    // END is sent whatever the current state. A reply that still shows
                    // registration open gives FAIL;-101 and leaves the state unchanged; otherwise
                    // polling returns to Normal.
                    int SendFailCount					= 0;

                    while(SendFailCount < 3)
                    {
                        tmpLightReg						= Send_Set_LightRegMode(LIGHT_REG_MODE.END);

                        if(tmpLightReg != null)
                        {
                            updateVariables(tmpLightReg);

                            break;
                        }

                        Sleep(50);
                        SendFailCount++;
                    }


                    if(tmpLightReg == null)
                    {
                        Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - No response !!!");
                        return "FAIL;-111";
                    }
                    else if(tmpLightReg.Registering == true)
                    {
                        Log.w(TAG, "[do_ctrEmm] : SetLightRegisterMode - " + LIGHT_REG_MODE.ToString(LightRegMode) + " - Registration mode does not End !!!");
                        return "FAIL;-101";
                    }

                    mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
                    LightTimer.Destroy();
                }



                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("GetLightRegisterStatus"))
            {
                // During registration the cache is current, because do_ctr refreshes it on each
                // pass; otherwise one CHECK_STATUS request refreshes it first. The answer is
                // SUCCESS;Registering;RemainingTime;Regi_Count;.
                if ( mDriver.Polling.Status == Driver.PollingList.STATUS.LightRegister )
                {
                    return GetLightRegisterStatus_Result();
                }
                else
                {
                    tmpLightReg			= Send_Set_LightRegMode(LIGHT_REG_MODE.CHECK_STATUS);

                    if ( tmpLightReg != null )
                    {
                        updateVariables(tmpLightReg);

                        return GetLightRegisterStatus_Result();
                    }
                }

                return "FAIL;-111";
            }
            else if (tmpCtrDevClass.CmdStr.equals("SetConcentRegisterMode"))
            {
                // Same rules as SetLightRegisterMode, with TIME_EXTENSION in place of
                // CHECK_STATUS, and with ConcentTimer and the ConcentRegister states.
                byte	ConcentRegMode							= tmpCtrDevClass.param[0];

                if(CONCENT_REG_MODE.CheckRange(ConcentRegMode) == false)
                {
                    Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - Param : Out Of Range !!! (Mode:" + ConcentRegMode + ")");
                    return "FAIL;-111";
                }

                if(ConcentRegMode == CONCENT_REG_MODE.TIME_EXTENSION)
                {
                    if ( mDriver.Polling.Status == Driver.PollingList.STATUS.ConcentRegister )
                    {
                        if(ConcentTimer.Reset() == false)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - ConcentTimer.Reset() Error !!!");
                            return "FAIL;-101";
                        }
                    }
                    else
                    {
                        Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - mDriver.Polling.Status Error !!! (" + mDriver.Polling.Status + ")");
                        return "FAIL;-101";
                    }
                }
                else if(ConcentRegMode == CONCENT_REG_MODE.START)
                {
                    if ( mDriver.Polling.Status == Driver.PollingList.STATUS.ConcentRegister )
                    {
                        if(ConcentTimer.Reset() == false)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - ConcentTimer.Reset() Error !!!");
                            return "FAIL;-101";
                        }
                    }
                    else
                    {
                        int SendFailCount					= 0;

                        while(SendFailCount < 3)
                        {
                            tmpConcentReg					= Send_Set_ConcentRegMode(CONCENT_REG_MODE.START);

                            if(tmpConcentReg != null)
                            {
                                updateVariables(tmpConcentReg);

                                break;
                            }

                            Sleep(50);
                            SendFailCount++;
                        }


                        if(tmpConcentReg == null)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - No response !!!");
                            return "FAIL;-111";
                        }
                        else if(tmpConcentReg.Registering == false)
                        {
                            Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - Registration mode does not Start !!!");
                            return "FAIL;-101";
                        }

                        mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.ConcentRegister);

                        ConcentTimer.Create(REGISTER_MODE_TIME);
                    }
                }
                else if(ConcentRegMode == CONCENT_REG_MODE.END)
                {
                    int SendFailCount					= 0;

                    while(SendFailCount < 3)
                    {
                        tmpConcentReg					= Send_Set_ConcentRegMode(CONCENT_REG_MODE.END);

                        if(tmpConcentReg != null)
                        {
                            updateVariables(tmpConcentReg);

                            break;
                        }

                        Sleep(50);
                        SendFailCount++;
                    }


                    if(tmpConcentReg == null)
                    {
                        Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - No response !!!");
                        return "FAIL;-111";
                    }
                    else if(tmpConcentReg.Registering == true)
                    {
                        Log.w(TAG, "[do_ctrEmm] : SetConcentRegisterMode - " + CONCENT_REG_MODE.ToString(ConcentRegMode) + " - Registration mode does not End !!!");
                        return "FAIL;-101";
                    }

                    mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.Normal);
                    ConcentTimer.Destroy();
                }



                return "SUCCESS";
            }
            else if(tmpCtrDevClass.CmdStr.equals("GetConcentRegisterStatus"))
            {
                if ( mDriver.Polling.Status == Driver.PollingList.STATUS.ConcentRegister )
                {
                    return GetConcentRegisterStatus_Result();
                }
                else
                {
                    // Outside concent registration, one TIME_EXTENSION request refreshes the cache
                    // before answering.
                    tmpConcentReg			= Send_Set_ConcentRegMode(CONCENT_REG_MODE.TIME_EXTENSION);

                    if ( tmpConcentReg != null )
                    {
                        updateVariables(tmpConcentReg);

                        return GetConcentRegisterStatus_Result();
                    }
                }

                return "FAIL;-111";
            }
            else
            {
                SHMem.retVal						= "FAIL;-1";
            }

            return SHMem.retVal;
        }
    }

    /**
     * Formats the cached info and data as semicolon-separated fields without touching the bus:
     * SUCCESS, Install, the version text from getStringData, LightCount, the four group flags,
     * OutingStatus, LightLimitControl, both power values and LightMode, then nine fields per
     * light. An exception while building leaves the FAIL;-100000 default.
     */
    private String RefreshResult()
    {
        String			retStr								= "FAIL;-100000";
        byte			LightCnt							= 0;
        Sdb_DataClasses.LivingEnergyMeterClass.InfoClass tmpInfo				= null;
        Sdb_DataClasses.LivingEnergyMeterClass.DataClass tmpMainData			= null;


        DeviceLog("[RefreshResult]" +  " Start");

        if(
                mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
        )
        {
            Log.w(TAG, "[RefreshResult] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if(mDriver == null)
            {
                Log.w(TAG, "[RefreshResult]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if(mDriver.Device.LivingEnergyMeter == null)
            {
                Log.w(TAG, "[RefreshResult]" + " mDriver.Device.LivingEnergyMeter is null : Error");
                return "FAIL;-110";
            }

            tmpInfo						= mDriver.Device.LivingEnergyMeter.Info;
            tmpMainData					= mDriver.Device.LivingEnergyMeter.Data;


            if(tmpInfo == null)
            {
                Log.w(TAG, "[RefreshResult]" + " Info is null : Error");
                return "FAIL;-110";
            }

            if(tmpMainData == null)
            {
                Log.w(TAG, "[RefreshResult]" + " Data is null : Error");
                return "FAIL;-110";
            }

            // The current mode is written into the cached data so that the snapshot reports it.
            tmpMainData.LightMode			= LightModeValue.Mode;

            // built separately so that a failure part-way keeps the default result
            String			resultStr						= "SUCCESS;";
            resultStr						+= tmpInfo.Install + ";";
            resultStr						+= tmpInfo.Version.getStringData();
            resultStr						+= tmpInfo.LightCount + ";";
            resultStr						+= tmpInfo.LightGroup.Exist_Indirect + ";";
            resultStr						+= tmpInfo.LightGroup.Exist_Hallway + ";";
            resultStr						+= tmpInfo.LightGroup.Group_Indirect + ";";
            resultStr						+= tmpInfo.LightGroup.Group_Hallway + ";";
            resultStr						+= tmpMainData.OutingStatus + ";";
            resultStr						+= tmpMainData.LightLimitControl + ";";
            resultStr						+= tmpMainData.LightElecNow + ";";
            resultStr						+= tmpMainData.LightElecAcc + ";";
            resultStr						+= tmpMainData.LightMode + ";";

            // Per light: Install, the three Support flags and the usage code, then CommFault,
            // OnOff, and dimming and color divided by 10. Integer division drops the remainder, so
            // both 70 and 75 are reported as 7.
            for(LightCnt = 0; LightCnt < tmpInfo.LightCount; LightCnt ++)
            {
                // Light Info
                resultStr					+= tmpMainData.LedLight[LightCnt].Info.Install + ";";
                resultStr					+= tmpMainData.LedLight[LightCnt].Info.Support.OnOff + ";";
                resultStr					+= tmpMainData.LedLight[LightCnt].Info.Support.Dimming + ";";
                resultStr					+= tmpMainData.LedLight[LightCnt].Info.Support.Color + ";";
                resultStr					+= tmpMainData.LedLight[LightCnt].Info.Code.Usage + ";";

                // Light Data
                resultStr					+= tmpMainData.LedLight[LightCnt].Data.CommFault + ";";
                resultStr					+= tmpMainData.LedLight[LightCnt].Data.OnOff + ";";
                resultStr					+= (tmpMainData.LedLight[LightCnt].Data.Dimming / 10) + ";";
                resultStr					+= (tmpMainData.LedLight[LightCnt].Data.Color / 10) + ";";
            }

            retStr							= resultStr;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[RefreshResult]" + " [Exception Error]");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("[RefreshResult] return : " + retStr);

        return retStr;
    }

    /**
     * Reports the cached light registration state. While registration is open, the timer's ticks
     * keep RemainingTime current.
     */
    private String GetLightRegisterStatus_Result()
    {
        String												retStr								= "FAIL;-100000";

        DeviceLog("[GetLightRegisterStatus_Result]" +  " Start");

        if(
                mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
        )
        {
            Log.w(TAG, "[GetLightRegisterStatus_Result] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if(mDriver == null)
            {
                Log.w(TAG, "[GetLightRegisterStatus_Result]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if(mDriver.LightRegister == null)
            {
                Log.w(TAG, "[GetLightRegisterStatus_Result]" + " mDriver.LightRegister is null : Error");
                return "FAIL;-110";
            }


            retStr							= "SUCCESS;";
            retStr							+= mDriver.LightRegister.Registering + ";";
            retStr							+= mDriver.LightRegister.RemainingTime + ";";
            retStr							+= mDriver.LightRegister.Regi_Count + ";";
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[GetLightRegisterStatus_Result]" + " [Exception Error]");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("[GetLightRegisterStatus_Result] return : " + retStr);

        return retStr;
    }

    /**
     * Concent counterpart of GetLightRegisterStatus_Result, with the same field order.
     */
    private String GetConcentRegisterStatus_Result()
    {
        String														retStr								= "FAIL;-100000";

        DeviceLog("[GetConcentRegisterStatus_Result]" +  " Start");

        if(
                mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut
        )
        {
            Log.w(TAG, "[GetConcentRegisterStatus_Result] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if(mDriver == null)
            {
                Log.w(TAG, "[GetConcentRegisterStatus_Result]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if(mDriver.ConcentRegister == null)
            {
                Log.w(TAG, "[GetConcentRegisterStatus_Result]" + " mDriver.ConcentRegister is null : Error");
                return "FAIL;-110";
            }


            retStr							= "SUCCESS;";
            retStr							+= mDriver.ConcentRegister.Registering + ";";
            retStr							+= mDriver.ConcentRegister.RemainingTime + ";";
            retStr							+= mDriver.ConcentRegister.Regi_Count + ";";
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[GetConcentRegisterStatus_Result]" + " [Exception Error]");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("[GetConcentRegisterStatus_Result] return : " + retStr);

        return retStr;
    }

    /**
     * Sends GetInfo with no payload and checks the 10-byte reply: a 7-byte version block checked
     * by Check_VersionPacket, then D8 the light count (0 to 4), D9 which must be 0, and D10
     * support bits of which only the low two may be set. Returns a new InfoClass marked installed,
     * without LightGroup. Each failure returns null after AddDoCount(false).
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.InfoClass sendGetInfo()
    {
        byte[] Reply																				= null;

        try
        {
            DeviceLog("[sendGetInfo]" + " Start");


            Reply												= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.GetInfo, null);

            if(Reply == null)
            {
                DeviceLog("[sendGetInfo]" + " Reply is null");
                AddDoCount(false);
                return null;
            }
            else
            {
                int															nIdx					= 0;
                final byte													nVerPacketSize			= 0x07;

                byte														nSupportMask			= (byte)0x03;
                boolean														bHallwayLight2Group		= false;
                boolean														bHallwayLight2GroupSet	= false;
                byte														nTemp					= 0;
                byte														nLightCount				= 0;

                // nVerPacketSize + 3 makes 10 bytes; any other length is rejected.
                if (Reply.length != (nVerPacketSize + 3))
                {
                    Log.w(TAG, "[sendGetInfo] Reply.length  fail ... "  + Reply.length);
                    AddDoCount(false);
                    return null;
                }

                if ( Check_VersionPacket(Reply, nIdx) == false )
                {
                    Log.w(TAG, "[sendGetInfo]" + " Check_VersionPacket  fail ... " );
                    AddDoCount(false);
                    return null;
                }

                nIdx				+= nVerPacketSize;

                nTemp = Reply[nIdx++];
                // The byte is signed, so values from 0x80 upward arrive negative and fail this
                // range too.
                if (nTemp >= 0 && nTemp <= 4)
                {
                    nLightCount = nTemp;
                }
                else
                {
                    Log.w(TAG, "[sendGetInfo] D8 : Light Count - Out of Range !!! " + nTemp);
                    AddDoCount(false);
                    return null;
                }

                nTemp = Reply[nIdx++];
                if (nTemp != 0)
                {
                    Log.w(TAG, "[sendGetInfo]** Obsolete!! must be 0x00 ** D9 : Groupable Hallway Light Count - Out of Range !!! " + nTemp);
                    AddDoCount(false);
                    return null;
                }

                nTemp		= Reply[nIdx++];
                // (byte)~0x03 is 0xFC, so any of bits 2 to 7 rejects the reply, e.g. 0x04. Bits 0
                // and 1 then set the two hallway flags independently; 0x03 sets both.
                if ((nTemp & (byte)~nSupportMask) != 0)
                {
                    Log.w(TAG, "[sendGetInfo] D10 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", nTemp));
                    AddDoCount(false);
                    return null;
                }

                if ((nTemp & 1) != 0)
                    bHallwayLight2Group = true;

                if ((nTemp & 2) != 0)
                    bHallwayLight2GroupSet = true;

                Sdb_DataClasses.LivingEnergyMeterClass.InfoClass				tmpInfo				= new Sdb_DataClasses.LivingEnergyMeterClass.InfoClass();

                // The version is parsed from the start of the reply, the same bytes
                // Check_VersionPacket checked.
                if (tmpInfo.Version.setData(Reply, 0) == false)
                {
                    Log.w(TAG, "[sendGetInfo]" + " Info.Version.setData - Error");
                    AddDoCount(false);
                    return null;
                }

                tmpInfo.LightCount				= nLightCount;
                tmpInfo.bHallwayLight2GroupSupport	= bHallwayLight2Group;
                tmpInfo.bHallwayLight2GroupSet	= bHallwayLight2GroupSet;

                tmpInfo.Install					= true;

                AddDoCount(true);
                return tmpInfo;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] sendGetInfo()");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }


    /**
     * Checks the version block starting at nNumPacket. At least 7 bytes must remain; the first
     * byte is skipped, the second must be 1 to 12 and the third 1 to 31, which the log messages
     * name month and day. The remaining bytes are not checked here.
     */
    private boolean Check_VersionPacket(byte[] nVerPacket, int nNumPacket)
    {
        int															nVerPacketSize		= 0x07;
        byte														nTemp				= 0;

        if (nVerPacket == null)
        {
            Log.w(TAG, "[Check_VersionPacket] nVerPacket is null !!!");
            return false;
        }

        if ((nVerPacket.length) < (nNumPacket + nVerPacketSize))
        {
            Log.w(TAG, "[Check_VersionPacket] nVerPacket.length Error (length:" + nVerPacket.length + ")");
            return false;
        }


        nTemp			= nVerPacket[nNumPacket++];

        nTemp			= nVerPacket[nNumPacket++];
        if ((nTemp < 1) || (nTemp > 12))
        {
            Log.w(TAG, "[Check_VersionPacket] Build Date (Month) - Out of Range !!! " + ToByteString(nTemp));
            return false;
        }

        nTemp			= nVerPacket[nNumPacket++];
        if ((nTemp < 1) || (nTemp > 31))
        {
            Log.w(TAG, "[Check_VersionPacket] Build Date (Day) - Out of Range !!! " + ToByteString(nTemp));
            return false;
        }

        return true;
    }

    /**
     * With CmdRet false, only checks that a reply of at least 7 bytes arrived and returns an empty
     * DataClass as a success marker, without parsing, reset detection or AddDoCount. With CmdRet
     * true, parses fully through Get_Status_ReplyParsing, which may reset the driver.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.DataClass sendGetStatus(boolean CmdRet)
    {
        DeviceLog("[Send_Get_Status] " + " Start");

        byte[]				Reply							= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Get_Status, null);

        if ( CmdRet == false )
        {
            if(Reply == null)
            {
                DeviceLog("[Send_Get_Status] " + " Reply is null");
                return null;
            }

            if ((Reply.length) < 7)
            {
                Log.w(TAG, "[Send_Get_Status]  Reply.length  fail #1 ... " + Reply.length);
                return null;
            }

            return new Sdb_DataClasses.LivingEnergyMeterClass.DataClass();
        }
        else
        {
            Sdb_DataClasses.LivingEnergyMeterClass.DataClass		tmpMainData		= Get_Status_ReplyParsing(CMDList.Req.Get_Status, Reply);

            if(tmpMainData == null)
            {
                DeviceLog("[Send_Get_Status] " + " Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);
            return tmpMainData;
        }
    }

    /**
     * Builds and sends one Set_Light request and returns the status the device sends back.
     * LightIndex -1 addresses every known light, any other value one light. SetAllMaxLevel takes
     * effect only when LedControl is null, and then sends a count of 0 with the flag set. Null
     * means a refused argument or a failed reply.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.DataClass Send_Set_Light(byte LightIndex, LedLightControlClass LedControl, boolean SetAllMaxLevel)
    {
        DeviceLog("[Send_Set_Light]" + " Start");

        byte[]												Reply				= null;
        byte												LightCnt			= 0;
        Sdb_DataClasses.LivingEnergyMeterClass.DataClass						MainData			= null;


        // Normalises the flag so it stays true only when the control is null; any non-null control
        // therefore goes through the validation below.
        if((SetAllMaxLevel == true) && (LedControl == null))
            SetAllMaxLevel			= true;
        else
            SetAllMaxLevel			= false;


        if(SetAllMaxLevel == false)
        {
            // With no lights known there is nothing to address, as before the first full read.
            LightCnt								= mDriver.Device.GetLightCount();
            if(LightCnt == 0)
            {
                Log.w(TAG, "[Send_Set_Light]" + " GetLightCount() result = 0 .... ");
                return null;
            }

            if(LightIndex != -1)
            {
                if(LightIndex >= LightCnt)
                {
                    Log.w(TAG, "[Send_Set_Light] Param : LightIndex - Out Of Range !!! (LightIndex:" + LightIndex + ", LightCount:" + LightCnt + ")");
                    return null;
                }
            }
        }


        if(SetAllMaxLevel == false)
        {
            if(LedControl == null)
            {
                Log.w(TAG, "[Send_Set_Light]" + " Param : LedLightControl is null !!!");
                return null;
            }

            if(LedControl.CheckRange() == false)
            {
                Log.w(TAG, "[Send_Set_Light]" + " Param : LedLightControl.CheckRange() Error !!!");
                return null;
            }
        }


        // a single light is sent when an index is given, otherwise every light
        if(SetAllMaxLevel == false)
        {
            // With an index only that light is sent; with -1, LightCnt keeps the known count and
            // every light gets an entry.
            if(LightIndex != -1)
                LightCnt							= 1;
        }
        else
            LightCnt								= 0;

        // Two header bytes (entry count and max-level flag), then five bytes per light. Example:
        // index 1, ON, dimming 70 and color unset give 7 bytes: 1, 0, 2, usage code, 1, 70, 0xFF.
        byte[]		ReqPaylaod	= new byte[0x02 + (5 * LightCnt)];

        int																	i					= 0;
        ReqPaylaod[i++]									= LightCnt;
        ReqPaylaod[i++]									= (SetAllMaxLevel == true)?(byte)1:(byte)0;

        for(int k = 0; k < LightCnt; k++)
        {
            byte									tmpLightIndex		= LightIndex;
            byte									tmpUsageCode		= -1;

            // For -1 the loop index is the light index; light ids on the wire are the index + 1.
            if(tmpLightIndex == -1)
                tmpLightIndex							= (byte)k;

            tmpUsageCode							= mDriver.Device.GetLightUsageCode(tmpLightIndex);

            ReqPaylaod[i++]						= (byte)(tmpLightIndex + 1);
            ReqPaylaod[i++]						= tmpUsageCode;

            // A mode request overrides the per-light values: LIVINGROOM lights go ON at the
            // preset, others go OFF with dimming and color 0xFF.
            if(LedControl.Mode != LightModeValueClass.NONE)
            {
                if(tmpUsageCode == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.LIVINGROOM)
                {
                    ReqPaylaod[i++]				= LIGHT_ONOFF.ON;
                    ReqPaylaod[i++]				= LedControl.Dimming;
                    ReqPaylaod[i++]				= LedControl.Color;
                }
                else
                {
                    ReqPaylaod[i++]				= LIGHT_ONOFF.OFF;
                    ReqPaylaod[i++]				= (byte)-1;
                    ReqPaylaod[i++]				= (byte)-1;
                }
            }
            else
            {
                ReqPaylaod[i++]				= LedControl.OnOff;
                ReqPaylaod[i++]				= LedControl.Dimming;
                ReqPaylaod[i++]				= LedControl.Color;
            }
        }

        // LedControl is null only on the max-level path, where the loop above runs zero times, so
        // this test guards that path. The new mode is stored and broadcast before the request is
        // sent, whatever the reply.
        if ( ( LedControl != null )
                && ( LedControl.Mode != LightModeValueClass.NONE )
                )
        {
            Log.i(TAG, "[SetLightMode] Change Mode !!! (Old:" + LightModeValue.ToString(LightModeValue.Mode)
                    + ", New:" + LightModeValue.ToString(LedControl.Mode) + ")");
            LightModeValue.Mode						= LedControl.Mode;

            SendNotifyLivingLightModeBR(LightModeValue.Mode);
        }

        Reply										= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_Light, ReqPaylaod);


        // Set_Light answers in the same layout as Get_Status, so one parser serves both.
        MainData									= Get_Status_ReplyParsing(CMDList.Req.Set_Light, Reply);
        if(MainData == null)
        {
            DeviceLog("[Send_Set_Light]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return MainData;
    }

    /**
     * Parses a status-layout reply into a new DataClass: D1 a flag byte, D2 the light count, D3-D4
     * present power, D5-D7 accumulated power, then five bytes per light. The length must be 7 + 5
     * × count, e.g. 17 for two lights. Returns null on any violation; a set reset flag, or a count
     * that differs from the stored one, also resets the whole driver.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.DataClass Get_Status_ReplyParsing(byte Kind, byte[] Reply)
    {
        String												DebugTag			= "[Get_Status_ReplyParsing:CMD" + String.format("%02X", Kind) + "]";
        Sdb_DataClasses.LivingEnergyMeterClass.DataClass						tmpMainData			= null;

        if(Reply == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            return null;
        }

        if ((Reply.length) < 7)
        {
            Log.w(TAG, DebugTag + " Reply.length  fail ... " + Reply.length);
            return null;
        }

        try
        {
            tmpMainData								= new Sdb_DataClasses.LivingEnergyMeterClass.DataClass();

            // Only bits 0, 2 and 3 (mask 0x0D) may be set: bit 0 is the reset flag, bit 2 outing
            // and bit 3 light limit.
            byte nSupportMask			= (byte)0x0D;
            byte nDetectedChk			= (byte)0x01;
            byte nOutingChk				= (byte)0x04;
            byte nLightLimitChk			= (byte)0x08;

            byte													nLightIdx			= 0;
            byte													nReplyLength		= 0;

            int nIdx					= 0;


            //** Support Check
            byte nSupportData		= (byte)Reply[nIdx++];
            if ((nSupportData & (byte) ~nSupportMask) != 0)
            {
                Log.w(TAG, DebugTag + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", nSupportData));
                AddDoCount(false);
                return null;
            }

            // A set reset flag discards all driver state, so the device is searched for and read
            // again. readDeviceEntireInfo(true) first reads status unparsed so that this check
            // does not fire during that step.
            if ((nSupportData & nDetectedChk) != 0)
            {
                Log.i(TAG, "====================================================================");
                Log.i(TAG, "====================================================================");
                Log.i(TAG, "[RESET] Detection ");
                Log.i(TAG, "====================================================================");
                Log.i(TAG, "====================================================================");

                DriverReset();

                return null;
            }

            if ((nSupportData & nOutingChk) != 0)
            {
                tmpMainData.OutingStatus			= Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
            }
            else
            {
                tmpMainData.OutingStatus			= Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
            }

            if((nSupportData & nLightLimitChk) != 0)
            {
                tmpMainData.LightLimitControl	= true;
            }


            //** Light Count Check
            byte nLightCount			= (byte)Reply[nIdx++];
            // A stored count of 0 means no light count has been stored yet, so any count is
            // accepted. Once lights are known, a different count resets the driver.
            byte												CurrentLightCount	= mDriver.Device.GetLightCount();

            if((CurrentLightCount != 0) && (nLightCount != CurrentLightCount))
            {
                Log.w(TAG, DebugTag + "D2 : Detected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLightCount() + ", Now:" + nLightCount + ")");
                DriverReset();
                return null;
            }

            // The length is computed in a byte; e.g. 3 lights need 22 bytes.
            nReplyLength			= (byte)(nLightCount * 5 + 7);

            if ((Reply.length) != nReplyLength)
            {
                Log.w(TAG, DebugTag + " Packet Length Error !!! (Reply.length:" + Reply.length + ", CalDataLength:" + nReplyLength + ")");
                return null;
            }

            byte nElecNow				= (byte)Reply[nIdx++];// 전력 현재 상위
            byte nElecNow2				= (byte)Reply[nIdx++];// 전력 현재 하위
            // 0xFF reads as -1 and marks a value as absent. Power values are set only when lights
            // exist and no byte of them is 0xFF; otherwise DataClass keeps its defaults.
            if ((nLightCount != 0) && (nElecNow != -1) && (nElecNow2 != -1))
            {
                tmpMainData.LightElecNow			= Converter2ByteToDoubleP1(nElecNow, nElecNow2);
            }

            byte nElecAcc				= (byte)Reply[nIdx++];// 전력 누적 상위
            byte nElecAcc2				= (byte)Reply[nIdx++];// 전력 누적 중위
            byte nElecAcc3				= (byte)Reply[nIdx++];// 전력 누적 하위
            if ((nLightCount != 0) && (nElecAcc != -1) && (nElecAcc2 != -1) && (nElecAcc3 != -1))
            {
                tmpMainData.LightElecAcc			= Converter3ByteToInt(nElecAcc, nElecAcc2, nElecAcc3);
            }


            if(nLightCount != 0)
            {
                tmpMainData.setLedLight(nLightCount);

                for ( nLightIdx = 0; nLightIdx < nLightCount; nLightIdx++ )
                {
                    // Set Light Info
                    tmpMainData.LedLight[nLightIdx].Info.Install	= true;

                    //** Set Light Id
                    byte nLightId				= (byte)Reply[nIdx++];

                    // The low nibble of the id must equal this light's position + 1, so lights
                    // must come in order 1, 2, 3 and so on. Bits 4 to 6 must be clear, and bit 7
                    // marks a communication fault.
                    if (nLightIdx + 1 != (byte)(nLightId & 0x0F))
                    {
                        Log.w(TAG, DebugTag + "D" + (nIdx + 1) + " : Light Req & Rsp ID different (RequestLedLightID:" + (nLightIdx + 1) + ", ReplyLedLightID:" + (byte)(nLightId & 0x0F) + ")");
                        return null;
                    }

                    if ((nLightId & 0x70) != 0)
                    {
                        Log.w(TAG, DebugTag + " D" + (nIdx + 1) + " : Light ID : Unused Bit Set !!! " + String.format("0x%02X", nLightId));
                        return null;
                    }

                    if ((nLightId & (byte)~0x7F) != 0)
                    {
                        tmpMainData.LedLight[nLightIdx].Data.CommFault		= true;
                    }

                    byte nTemp				= (byte)Reply[nIdx++];

                    //** Set UsageCode
                    byte nUsageCode		= (byte)(nTemp & 0x1F);
                    // The low five bits are the usage code and may not exceed 0x0A; bits 5, 6 and
                    // 7 mark support for on/off, dimming and color.
                    if ((byte)nUsageCode > 0x0A)
                    {
                        Log.w(TAG, DebugTag + " D" + (nIdx + 1) + ": UsageCode Out Of Range !!! (UsageCode:" + String.format("0x%02X", nUsageCode) + ")");
                        AddDoCount(false);
                        return null;
                    }

                    tmpMainData.LedLight[nLightIdx].Info.Code.Usage									= nUsageCode;

                    //** Support OnOff || Dimming || Color
                    if ((nTemp & 0x20) != 0)
                    {
                        tmpMainData.LedLight[nLightIdx].Info.Support.OnOff			= true;
                    }

                    if ((nTemp & 0x40) != 0)
                    {
                        tmpMainData.LedLight[nLightIdx].Info.Support.Dimming		= true;
                    }

                    if ((nTemp & (byte)~0x7F) != 0)
                    {
                        tmpMainData.LedLight[nLightIdx].Info.Support.Color			= true;
                    }

                    // OnOff
                    nTemp					= (byte)Reply[nIdx++];
                    // On/off must be exactly ON (1) or OFF (2).
                    if (nTemp == LIGHT_ONOFF.ON)
                    {
                        tmpMainData.LedLight[nLightIdx].Data.OnOff				= true;
                    }
                    else if (nTemp == LIGHT_ONOFF.OFF)
                    {
                        tmpMainData.LedLight[nLightIdx].Data.OnOff				= false;
                    }
                    else
                    {
                        Log.w(TAG, DebugTag + "D" + (nIdx + 1) + " : Light OnOff - Out Of Range !!! (data:" + nTemp + ")");
                        return null;
                    }

                    // Dimming
                    nTemp					= (byte)Reply[nIdx++];

                    // A supported dimming must be 0 to 100; an unsupported one must be 0xFF and is
                    // stored as 0. Signed bytes make 0x80 to 0xFE negative, so they fail both
                    // checks.
                    if(tmpMainData.LedLight[nLightIdx].Info.Support.Dimming == true)
                    {
                        if ((nTemp > 100) || (nTemp < 0))
                        {
                            Log.w(TAG, DebugTag + "D" + (nIdx + 1) + " : Light Dimming - Out Of Range !!! (data:" + nTemp + ")");
                            AddDoCount(false);
                            return null;
                        }
                    }
                    else
                    {
                        if(nTemp != -1)
                        {
                            Log.w(TAG, DebugTag + "D" + (nIdx + 1) + " : Light Dimming - 0xFF if not supported !!! (data:" + nTemp + ")");
                            return null;
                        }
                        else
                            nTemp = 0;
                    }

                    tmpMainData.LedLight[nLightIdx].Data.Dimming				= (byte)nTemp;


                    // Color
                    nTemp					= (byte)Reply[nIdx++];

                    // Color follows the same rule as dimming.
                    if(tmpMainData.LedLight[nLightIdx].Info.Support.Color == true)
                    {
                        if ((nTemp > 100) || (nTemp < 0))
                        {
                            Log.w(TAG, DebugTag + "D" + (nIdx + 1) + " : Light Color - Out Of Range !!! (data:" + nTemp + ")");
                            return null;
                        }
                    }
                    else
                    {
                        if(nTemp != -1)
                        {
                            Log.w(TAG, DebugTag + "D" + (nIdx + 1) + " : Light Color - 0xFF if not supported !!! (data:" + nTemp + ")");
                            AddDoCount(false);
                            return null;
                        }
                        else
                            nTemp = 0;
                    }

                    tmpMainData.LedLight[nLightIdx].Data.Color					= (byte)nTemp;
                }
            }

            return tmpMainData;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, DebugTag + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Reads the light group flags (null argument) or writes them. A write sends 1, then 0x01 plus
     * 0x02 for indirect and 0x04 for hallway, then two zeros; both groups give 1, 0x07, 0, 0. A
     * read sends four zeros. The 4-byte reply must echo the first request byte and use only bits 0
     * to 5 of its second byte, whose bits 1 and 2 give the returned flags. Exist flags are not set
     * here.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass sendSetLightGroup(Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass setLightGroup)
    {
        byte[] Reply																				= null;

        try
        {
            DeviceLog("[sendSetLightGroup] " + "Start");


            byte														nReqPayload[]	= new byte[4];

            if(setLightGroup == null)
            {
                for (byte tmpIdx = 0x00; tmpIdx < 0x04; tmpIdx++)
                {
                    nReqPayload[tmpIdx] = 0;
                }
            }
            else
            {
                byte nTemp			= 0x00;

                nReqPayload[0]		= 0x01;
                nTemp				= 0x01;

                if ( setLightGroup.Group_Indirect )
                {
                    nTemp			|= 0x02;
                }
                if ( setLightGroup.Group_Hallway )
                {
                    nTemp			|= 0x04;
                }

                nReqPayload[1]		= nTemp;

                for (byte tmpIdx = 0x02; tmpIdx < 0x04; tmpIdx++)
                {
                    nReqPayload[tmpIdx] = 0;
                }
            }

            Reply												= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_LightGroup, nReqPayload);
            if(Reply == null)
            {
                DeviceLog("[sendSetLightGroup] " + "Reply is null");
                AddDoCount(false);
                return null;
            }
            else
            {
                final byte	nExpectedRspPacketLen	= 0x04;

                if ((Reply.length) != nExpectedRspPacketLen)
                {
                    Log.w(TAG, "[sendSetLightGroup] Reply.length  fail ... "  + Reply.length);
                    AddDoCount(false);
                    return null;
                }

                int nIdx				= 0x00;
                byte nTemp				= 0x00;

                //** Target Group Compare Check
                nTemp		= Reply[0];
                if (nReqPayload[0] != nTemp)
                {
                    Log.w(TAG, "[sendSetLightGroup] D1 : ReqData & Reply - Different !!! (ReqData:" + nReqPayload[0] + ", Reply:" + nTemp + ")");
                    AddDoCount(false);
                    return null;
                }

                nIdx		= 1;
                nTemp		= Reply[nIdx++];
                if ((nTemp & (byte)~0x3F) != 0)
                {
                    Log.w(TAG, "[sendSetLightGroup] D3 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", nTemp));
                    AddDoCount(false);
                    return null;
                }

                //** Light Info Update
                Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass tmpLightGroup		= new Sdb_DataClasses.LivingEnergyMeterClass.InfoClass.LightGroupClass();

                nIdx		= 0;
                nTemp		= Reply[nIdx++];

                //** Light Group Status
                nIdx		= 1;
                nTemp		= Reply[nIdx++];
                if ((nTemp & 0x02) != 0)
                {
                    tmpLightGroup.Group_Indirect			= true;
                }
                if ((nTemp & 0x04) != 0)
                {
                    tmpLightGroup.Group_Hallway		= true;
                }

                AddDoCount(true);
                return tmpLightGroup;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] sendSetLightGroup(LivingEnergyMeterClass.InfoClass.LightGroupClass setLightGroup)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return null;
    }

    /**
     * Sets the jog control mode: payload 1 for false, 2 for true. The one-byte reply must equal
     * the request, and that byte is stored as Device.JogStatus. Returns false on no reply, a wrong
     * length or a mismatch.
     */
    private boolean Send_Set_ControlMode(boolean JogOnOff)
    {
        DeviceLog("[Send_Set_ControlMode]" + " Start");

        byte[] Reply																				= null;


        byte														nReqPayload[]		= new byte[1];
        byte														nReqPayLoadLen		= 1;
        byte														nRspPayLoadLen		= nReqPayLoadLen;

        nReqPayload[0]				= 0;


        if(JogOnOff == false)
            nReqPayload[0]			= 1;
        else
            nReqPayload[0]			= 2;

        Reply						= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_ControlMode, nReqPayload);
        if(Reply == null)
        {
            DeviceLog("[Send_Set_ControlMode]" + " Reply is null");
            AddDoCount(false);
            return false;
        }
        else
        {
            if((Reply.length) != nRspPayLoadLen)
            {
                Log.w(TAG, "[Send_Set_ControlMode] Reply.length  fail ... "  + Reply.length);
                AddDoCount(false);
                return false;
            }
            else
            {
                int nIdx					= 0;


                if(nReqPayload[nIdx] != Reply[nIdx])
                {
                    Log.w(TAG, "[Send_Set_ControlMode] D1 : ReqData & Reply - Different !!! (ReqData:" + nReqPayload[nIdx] + ", Reply:" + Reply[nIdx] + ")");
                    AddDoCount(false);
                    return false;
                }


                mDriver.Device.JogStatus	= Reply[nIdx++];


                AddDoCount(true);
                return true;
            }
        }
    }

    /**
     * Reads the etc control byte by sending Set_ControlEtc with payload 0. The one-byte reply may
     * use only bits 0 and 1; 2 means Wi-Fi off, and 0, 1 and 3 are all read as on.
     */
    private EtcInfoDataClass Send_Get_ControlEtc()
    {
        EtcInfoDataClass tmpEtcInfoClass					= null;

        DeviceLog("[Send_Get_ControlEtc]" + " Start");
        byte[] Reply																				= null;

        Reply												= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_ControlEtc, new byte[]{0});
        if(Reply == null)
        {
            DeviceLog("[Send_Get_ControlEtc]" + " Reply is null");
            AddDoCount(false);
            return tmpEtcInfoClass;
        }
        else
        {
            final byte													nExpectedRspPacketLen	= 0x01;	// Control Etc Byte(1byte) = WiFi control(2bit)

            byte														nSupportMask			= (byte)0x03;
            byte														nCaseMode				= (byte)0x00;
            byte														nCaseMask				= (byte)0x03;

            if((Reply.length) != nExpectedRspPacketLen)
            {
                Log.w(TAG, "[Send_Get_ControlEtc] Reply.length  fail ... "  + Reply.length);
                AddDoCount(false);
                return tmpEtcInfoClass;
            }

            int															nIdx						= 0x00;

            //** Support Check
            byte nSupportData			= (byte)Reply[nIdx++];
            if ((nSupportData & (byte)~nSupportMask) != 0)
            {
                Log.w(TAG, "[Send_Get_ControlEtc] D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X" , nSupportData));
                AddDoCount(false);
                return tmpEtcInfoClass;
            }

            tmpEtcInfoClass				= new EtcInfoDataClass();

            nCaseMode					= (byte)(nSupportData & nCaseMask);
            if (nCaseMode == 0x02)
                tmpEtcInfoClass.WifiOnOff													= false;    // OFF
            else
                tmpEtcInfoClass.WifiOnOff													= true;        // ON

            AddDoCount(true);
            return tmpEtcInfoClass;
        }
    }

    /**
     * The payload is 2 for WifiOnOff false and 1 for true. The one-byte reply must echo it.
     */
    private EtcInfoDataClass Send_Set_ControlEtc(boolean WifiOnOff)
    {
        EtcInfoDataClass tmpEtcInfoClass					= null;

        DeviceLog("[Send_Set_ControlEtc]" + " Start");
        byte[] Reply																				= null;


        byte[]																	nReqPayload	= new byte[1];
        nReqPayload[0]								= 0;

        if ( WifiOnOff == false )
            nReqPayload[0]							= 0x02;         // OFF
        else
            nReqPayload[0]							= 0x01;         // ON

        Reply												= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_ControlEtc, nReqPayload);
        if(Reply == null)
        {
            DeviceLog("[Send_Set_ControlEtc]" + " Reply is null");
            AddDoCount(false);
            return tmpEtcInfoClass;
        }
        else
        {
            final byte												nExpectedRspPacketLen	= 0x01;	// Control Etc Byte(1byte) = WiFi control(2bit)

            if((Reply.length) != nExpectedRspPacketLen)
            {
                Log.w(TAG, "[Send_Set_ControlEtc] Reply.length  fail ... "  + Reply.length);
                AddDoCount(false);
                return tmpEtcInfoClass;
            }

            int														nIdx						= 0x00;
            byte													nSupportData				= 0x00;

            //** Data Compare Check
            nSupportData		= (byte)Reply[nIdx++];
            // The reply must echo the request byte, so a returned state always matches the one
            // asked for; asking for off sends 2, and a reply of 1 is rejected.
            if (nReqPayload[0] != nSupportData)
            {
                Log.w(TAG, "[Send_Set_ControlEtc] D1 : ReqData & Reply - Different !!! (ReqData:" + nReqPayload[0] + ", Reply:" + nSupportData + ")");
                AddDoCount(false);
                return tmpEtcInfoClass;
            }

            byte nCaseMode				= (byte)0x00;
            byte nCaseMask				= (byte)0x03;
            nCaseMode			= (byte)(nSupportData & nCaseMask);

            tmpEtcInfoClass		= new EtcInfoDataClass();

            if (nCaseMode == 0x02)
                tmpEtcInfoClass.WifiOnOff													= false;    // OFF
            else
                tmpEtcInfoClass.WifiOnOff													= true;        // ON

            AddDoCount(true);
            return tmpEtcInfoClass;
        }
    }

    /**
     * Sends one LIGHT_REG_MODE byte. The reply needs at least two bytes, and extra bytes are
     * ignored: D1 1 means registering and 2 not, D2 is the registered count from 0 to 12.
     * RemainingTime is not in the reply; the timer maintains it.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass Send_Set_LightRegMode(byte Mode)
    {
        Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass tmpLightReg					= null;

        try
        {
            DeviceLog("[Send_Set_LightRegMode]" + " Start");

            if(LIGHT_REG_MODE.CheckRange(Mode) == false)
            {
                Log.w(TAG, "[Send_Set_LightRegMode]Param : Mode - Out of Range ... (Mode:" + Mode + ")");
                return tmpLightReg;
            }


            byte[]															RspPacket				= null;
            byte[]															ReqPayload				= new byte[1];

            ReqPayload[0]													= Mode;
            RspPacket														= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_LightRegMode, ReqPayload);
            if(RspPacket == null)
            {
                DeviceLog("[Send_Set_LightRegMode]" + " Reply is null");
                AddDoCount(false);
                return tmpLightReg;
            }


            if((RspPacket.length) < 2)
            {
                Log.w(TAG, "[Send_Set_LightRegMode] Reply.length  fail ... "  + RspPacket.length);
                AddDoCount(false);
                return tmpLightReg;
            }

            int																nIdx					= 0;
            boolean															Registering				= false;
            byte															Regi_Count				= 0;
            byte															nTemp					= 0;


            nTemp									= (byte)RspPacket[nIdx++];

            if(nTemp == 1)
                Registering							= true;
            else if(nTemp == 2)
                Registering							= false;
            else
            {
                Log.w(TAG, "[Send_Set_LightRegMode] D1 : Status - Out Of Range !!! (D1:" + nTemp + ")");
                AddDoCount(false);
                return tmpLightReg;
            }


            Regi_Count								= (byte)RspPacket[nIdx++];

            if((Regi_Count > 12) || (Regi_Count < 0))
            {
                Log.w(TAG, "[Send_Set_LightRegMode] D2 : Regi Count - Out Of Range !!! (data:" + Regi_Count + ")");
                AddDoCount(false);
                return tmpLightReg;
            }


            tmpLightReg							= new Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass();

            tmpLightReg.Registering				= Registering;
            tmpLightReg.Regi_Count				= Regi_Count;


            AddDoCount(true);
            return tmpLightReg;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] Send_Set_LightRegMode(byte Mode)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return tmpLightReg;
    }

    /**
     * Concent counterpart of Send_Set_LightRegMode; here the reply must be exactly two bytes and
     * the count 0 to 4.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass Send_Set_ConcentRegMode(byte Mode)
    {
        Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass tmpConcentReg					= null;

        try
        {
            DeviceLog("[Send_Set_ConcentRegMode]" + " Start");

            if(CONCENT_REG_MODE.CheckRange(Mode) == false)
            {
                Log.w(TAG, "[Send_Set_ConcentRegMode]Param : Mode - Out of Range ... (Mode:" + Mode + ")");
                return tmpConcentReg;
            }


            byte[]															RspPacket				= null;
            byte[]															ReqPayload				= new byte[1];

            ReqPayload[0]													= Mode;
            RspPacket														= SendNRead_Variable_Custom(DEVICE_ADDRESS, CMDList.Req.Set_ConcentRegMode, ReqPayload);
            if(RspPacket == null)
            {
                DeviceLog("[Send_Set_ConcentRegMode]" + " Reply is null");
                AddDoCount(false);
                return tmpConcentReg;
            }


            if((RspPacket.length) != 2)
            {
                Log.w(TAG, "[Send_Set_ConcentRegMode] Reply.length  fail ... "  + RspPacket.length);
                AddDoCount(false);
                return tmpConcentReg;
            }

            int																nIdx					= 0;
            boolean															Registering				= false;
            byte															Regi_Count				= 0;
            byte															nTemp					= 0;


            nTemp									= (byte)RspPacket[nIdx++];

            if(nTemp == 1)
                Registering							= true;
            else if(nTemp == 2)
                Registering							= false;
            else
            {
                Log.w(TAG, "[Send_Set_ConcentRegMode] D1 : Status - Out Of Range !!! (D1:" + nTemp + ")");
                AddDoCount(false);
                return tmpConcentReg;
            }


            Regi_Count								= (byte)RspPacket[nIdx++];

            if((Regi_Count > 4) || (Regi_Count < 0))
            {
                Log.w(TAG, "[Send_Set_ConcentRegMode]D2 : Regi Count - Out Of Range !!! (data:" + Regi_Count + ")");
                AddDoCount(false);
                return tmpConcentReg;
            }


            tmpConcentReg							= new Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass();

            tmpConcentReg.Registering				= Registering;
            tmpConcentReg.Regi_Count				= Regi_Count;


            AddDoCount(true);
            return tmpConcentReg;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] Send_Set_ConcentRegMode(byte Mode)");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return tmpConcentReg;
    }

    /**
     * The first info (stored Install false) is taken as is, mirrored to the shared object and
     * returns true. Later, the info is replaced and mirrored to
     * ShareLivingRoom_EnergyMeter only when the version, light count, hallway flags or any group
     * flag differs. A missing stored LightGroup counts as a change.
     */
    private boolean	updateDeviceInfo(Sdb_DataClasses.LivingEnergyMeterClass.InfoClass NewInfo)
    {
        boolean Changed				= false;

        if(NewInfo == null)
        {
            Log.w(TAG, "[updateDeviceInfo] " + "NewInfo == null");
            return false;
        }

        try
        {
            Sdb_DataClasses.LivingEnergyMeterClass.InfoClass	OldInfo					= mDriver.Device.LivingEnergyMeter.Info;

            // Install false marks info not yet stored since this Driver was built; sendGetInfo
            // sets Install true on every info it returns.
            if ( OldInfo.Install == false )
            {
                mDriver.Device.LivingEnergyMeter.Info				= NewInfo;
                ShareLivingRoom_EnergyMeter.Info = NewInfo;
                Log.i(TAG, "[updateDeviceInfo] " + "First Update !!!");
                Log.i(TAG, NewInfo.ToString());

                return true;
            }


            // The tests form one else-if chain, so only the first kind of difference is logged,
            // but any of them leads to the replacement below.
            if ( NewInfo.Version.Equals(OldInfo.Version) == false )
            {
                Changed						= true;

                Log.w(TAG, "-----------------------------------------------------");
                Log.i(TAG, "[updateDeviceInfo] " + "Version Changed !!!");
                Log.i(TAG, "[OldInfo.Version]");
                Log.i(TAG, OldInfo.Version.ToString());
                Log.i(TAG, "[NewInfo.Version]");
                Log.i(TAG, NewInfo.Version.ToString());
                Log.w(TAG, "-----------------------------------------------------");
            }
            else if ( NewInfo.LightCount != OldInfo.LightCount )
            {
                Changed						= true;

                Log.w(TAG, "*****************************************************");

                Log.w(TAG, "[updateDeviceInfo] Warning !!!!  LedLight Count Change... (OLD:" + OldInfo.LightCount + " / NOW:" + NewInfo.LightCount + ")");

                Log.w(TAG, "*****************************************************");
            }
            else if(NewInfo.bHallwayLight2GroupSupport != OldInfo.bHallwayLight2GroupSupport ||
                    NewInfo.bHallwayLight2GroupSet != OldInfo.bHallwayLight2GroupSet ||
                        OldInfo.LightGroup == null || (
                            NewInfo.LightGroup.Group_Hallway != OldInfo.LightGroup.Group_Hallway ||
                            NewInfo.LightGroup.Exist_Hallway != OldInfo.LightGroup.Exist_Hallway ||
                            NewInfo.LightGroup.Group_Indirect != OldInfo.LightGroup.Group_Indirect ||
                            NewInfo.LightGroup.Exist_Indirect != OldInfo.LightGroup.Exist_Indirect
                            ))
            {
                // Settable Information Change
                Changed						= true;
            }


            if ( Changed == true )
            {
                mDriver.Device.LivingEnergyMeter.Info	= NewInfo;

                ShareLivingRoom_EnergyMeter.Info = mDriver.Device.LivingEnergyMeter.Info;
            }

            return Changed;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[updateDeviceInfo] " + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * The first data, or any data while no lights are known, is stored directly, mirrored to the
     * shared object, broadcast with StatusChanged, and has its light mode rebroadcast. A changed
     * number of lights resets the
     * Driver and returns true without storing. Otherwise the data is stored, mirrored to the
     * shared object and broadcast only if the power or any light field differs.
     */
    private boolean	updateVariables(Sdb_DataClasses.LivingEnergyMeterClass.DataClass NewData)
    {
        boolean												Changed					= false;
        boolean												PrintInfo				= false;

        if ( NewData == null )
            return false;

        try
        {
            Sdb_DataClasses.LivingEnergyMeterClass.DataClass						OldData		= mDriver.Device.LivingEnergyMeter.Data;

            // Also taken on every call while no lights are known, so with zero lights each status
            // read is stored, mirrored and reported.
            if ( (OldData == null) || (mDriver.Device.LivingEnergyMeter.Info.LightCount < 1) )
            {
                mDriver.Device.LivingEnergyMeter.Data		= NewData;
                ShareLivingRoom_EnergyMeter.Data = NewData;

                UpdateLightMode(NewData, true);

                DeviceLog("[UpdateVariables.Data]" + " First Update 1 !!!");

                StatusChanged();
                DeviceLog(NewData.ToString());

                return true;
            }
            else if ( mDriver.Device.LivingEnergyMeter.Info.LightCount > 0)
            {
                // Stored data without a light array is replaced outright.
                if ( OldData.LedLight == null )
                {
                    mDriver.Device.LivingEnergyMeter.Data		= NewData;
                    ShareLivingRoom_EnergyMeter.Data = NewData;

                    UpdateLightMode(NewData, true);

                    DeviceLog("[UpdateVariables.Data]" + " First Update 2 !!!");

                    StatusChanged();
                    DeviceLog(NewData.ToString());

                    return true;
                }
                else
                {
                    // A different array length resets the driver and returns true without storing;
                    // the following search rebuilds everything.
                    if ( NewData.LedLight.length != OldData.LedLight.length )
                    {
                        Log.w(TAG, "*****************************************************");

                        Log.w(TAG, "[UpdateVariables.Data]Warning !!!!   LedLight Count Change... (OLD:" + OldData.LedLight.length + " / NOW:" + NewData.LedLight.length + ")");

                        Log.w(TAG, "*****************************************************");

                        DriverReset();

                        return true;
                    }
                    else
                    {
                        boolean			InfoChanged				= false;
                        boolean			DataChanged				= false;

                        // A power change counts as a change and is logged. The per-light
                        // comparisons follow, and a difference in any field stores the whole new
                        // object.
                        if ( (NewData.LightElecNow != OldData.LightElecNow)
                                || (NewData.LightElecAcc != OldData.LightElecAcc) )
                        {
                            Changed					= true;
                            PrintInfo				= true;
                        }

                        if ( PrintInfo == true )
                        {
                            DeviceLog(NewData.ToString());
                        }

                        // Compares each light's info and data fields pairwise; both arrays have
                        // the same length at this point.
                        for(byte i = 0; i < NewData.LedLight.length; i++)
                        {
                            InfoChanged					= false;
                            DataChanged					= false;

                            if ( NewData.LedLight[i].Info.Install != OldData.LedLight[i].Info.Install )
                            {
                                InfoChanged				= true;
                                Changed					= true;
                            }
                            if ( NewData.LedLight[i].Info.Support.OnOff != OldData.LedLight[i].Info.Support.OnOff )
                            {
                                InfoChanged				= true;
                                Changed					= true;
                            }
                            if((NewData.LedLight[i].Info.Support.Dimming != OldData.LedLight[i].Info.Support.Dimming) )
                            {
                                InfoChanged				= true;
                                Changed					= true;
                            }
                            if((NewData.LedLight[i].Info.Support.Color != OldData.LedLight[i].Info.Support.Color) )
                            {
                                InfoChanged				= true;
                                Changed					= true;
                            }
                            if ( NewData.LedLight[i].Info.Code.Usage != OldData.LedLight[i].Info.Code.Usage )
                            {
                                InfoChanged				= true;
                                Changed					= true;
                            }
                            if ( InfoChanged == true )
                            {
                                DeviceLog(NewData.LedLight[i].Info.ToString((byte)15, i));
                            }


                            if ( NewData.LedLight[i].Data.CommFault != OldData.LedLight[i].Data.CommFault )
                            {
                                DataChanged				= true;
                                Changed					= true;
                            }
                            if ( NewData.LedLight[i].Data.OnOff != OldData.LedLight[i].Data.OnOff )
                            {
                                DataChanged				= true;
                                Changed					= true;
                            }
                            if ( NewData.LedLight[i].Data.Dimming != OldData.LedLight[i].Data.Dimming )
                            {
                                DataChanged				= true;
                                Changed					= true;
                            }
                            if ( NewData.LedLight[i].Data.Color != OldData.LedLight[i].Data.Color )
                            {
                                DataChanged				= true;
                                Changed					= true;
                            }
                            if ( DataChanged == true )
                            {
                                DeviceLog(NewData.LedLight[i].Data.ToString((byte)15, i));
                            }
                        }
                    }
                }
            }
            else
            {
                Log.w(TAG, "[UpdateVariables.Data]LightCnt is 0!!! -> " + mDriver.Device.LivingEnergyMeter.Info.LightCount);
            }

            // Light mode is not recomputed here; callers that need it call UpdateLightMode
            // themselves, as do_ctr does after each Normal status read.
            if ( Changed == true )
            {
                mDriver.Device.LivingEnergyMeter.Data		= NewData;

                ShareLivingRoom_EnergyMeter.Data				= mDriver.Device.LivingEnergyMeter.Data;

                StatusChanged();
            }

            return Changed;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UpdateVariables.Data]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Derives the living-room mode from the light states. A mode applies only when light 0 is on
     * and every other light is off, and its preset must equal light 0's dimming and color divided
     * by 10. PrintInfo true forces a broadcast of the derived mode; false broadcasts only on a
     * change. Returns true when a broadcast was sent.
     */
    private boolean	UpdateLightMode(Sdb_DataClasses.LivingEnergyMeterClass.DataClass Data, boolean PrintInfo)
    {
        byte												NewMode				= LightModeValueClass.NONE;
        byte												OldMode				= LightModeValueClass.NONE;

        if ( Data == null )
            return false;

        try
        {
            byte		LightCount				= mDriver.Device.GetLightCount();
            byte		LightDimming			= 0;
            byte		LightColor				= 0;
            boolean		LightOnOff				= false;


            if(LightCount >= 1)
            {
                // Light 0 sets the on state and the compared levels; any other light being on
                // clears LightOnOff, so no mode is derived. Light 0 on at 70/50 with the rest off
                // gives levels 7 and 5.
                for(byte i = 0; i < LightCount; i++)
                {
                    if(i == 0)
                    {
                        if(Data.LedLight[i].Data.OnOff)
                            LightOnOff		= true;

                        LightDimming		= (byte)(Data.LedLight[i].Data.Dimming / 10);
                        LightColor			= (byte)(Data.LedLight[i].Data.Color / 10);
                    }
                    else
                    {
                        if(Data.LedLight[i].Data.OnOff)
                            LightOnOff		= false;
                    }
                }
            }



            if(LightOnOff)
            {
                NewMode							= LightModeValueClass.NONE;

                // Later matches overwrite earlier ones, so if the USER preset equals a fixed
                // preset, the scan returns USER.
                for(byte i = LightModeValueClass.READING; i <= LightModeValueClass.USER; i++)
                {
                    if((LightModeValue.GetDimmingVal(i) == LightDimming) &&
                            (LightModeValue.GetColorVal(i) == LightColor))
                    {
                        NewMode						= i;
                    }
                }
            }
            else
                NewMode							= LightModeValueClass.NONE;


            boolean		Changed					= false;
            if(PrintInfo == false)
            {
                OldMode							= LightModeValue.Mode;

                // Keeps the current mode while its own preset still matches, so two modes with
                // equal presets do not flip. With USER set to 7/5 and the mode READING, levels 7/5
                // scan to USER, but READING is kept.
                if((OldMode != NewMode) && (LightOnOff) && (LightModeValue.GetDimmingVal(OldMode) == LightDimming) && (LightModeValue.GetColorVal(OldMode) == LightColor))
                    NewMode						= OldMode;


                if(OldMode != NewMode)
                    Changed						= true;
            }


            // With PrintInfo true, OldMode stays NONE, so the log shows NONE as the old mode.
            if((Changed == true) || (PrintInfo == true))
            {
                LightModeValue.Mode					= NewMode;

                Log.i(TAG, "[UpdateLightMode] Change Mode !!! (Old:" + LightModeValue.ToString(OldMode) + ", New:" + LightModeValue.ToString(LightModeValue.Mode) + ")");

                SendNotifyLivingLightModeBR(LightModeValue.Mode);

                return true;
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UpdateLightMode]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Stores a registration reply when Registering or Regi_Count differ, and reports it with
     * StatusChanged tagged by the request code. The new object replaces the old one, so
     * RemainingTime is whatever the new object holds until the next timer tick or Create writes
     * it.
     */
    private boolean	updateVariables(Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass NewLightReg)
    {
        boolean														Changed					= false;

        if ( NewLightReg == null )
            return false;

        try
        {
            Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass			OldLightReg				= mDriver.LightRegister;

            if((OldLightReg.Registering != NewLightReg.Registering) || (OldLightReg.Regi_Count != NewLightReg.Regi_Count) )
                Changed						= true;


            if ( Changed == true )
            {
                mDriver.LightRegister			= NewLightReg;

                StatusChanged((byte)CMDList.Req.Set_LightRegMode);
            }

            return Changed;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UpdateVariables.LightRegister]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Concent counterpart, with the same comparison and replacement.
     */
    private boolean	updateVariables(Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass NewConcentReg)
    {
        boolean														Changed					= false;

        if ( NewConcentReg == null )
            return false;

        try
        {
            Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass		OldConcentReg			= mDriver.ConcentRegister;

            if((OldConcentReg.Registering != NewConcentReg.Registering) || (OldConcentReg.Regi_Count != NewConcentReg.Regi_Count) )
                Changed						= true;


            if ( Changed == true )
            {
                mDriver.ConcentRegister			= NewConcentReg;

                StatusChanged((byte)CMDList.Req.Set_ConcentRegMode);
            }

            return Changed;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UpdateVariables.ConcentRegister]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Keeps the last etc state. A change is only logged; no StatusChanged is raised.
     */
    private boolean	updateVariables(EtcInfoDataClass NewEtcInfo)
    {
        boolean																Changed					= false;

        if ( NewEtcInfo == null )
            return false;

        try
        {
            EtcInfoDataClass		OldEtcInfo			= mDriver.EtcInfoData;


            if(NewEtcInfo.WifiOnOff != OldEtcInfo.WifiOnOff)
                Changed							= true;


            if ( Changed == true )
            {
                mDriver.EtcInfoData				= NewEtcInfo;

                Log.i(TAG, "[UpdateVariables.EtcInfoData]" + " Changed Data");
                Log.i(TAG, NewEtcInfo.ToString());
            }

            return Changed;
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", TAG, e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UpdateVariables.EtcInfoData]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", TAG, e);
        }

        return false;
    }

    /**
     * Sends one request frame and waits up to 200 ms for the receiver thread to hand over a reply.
     * CheckVariablePacket checks the reply against the request, and the data bytes are returned.
     * An empty data part comes back as one zero byte, so a caller expecting one byte reads 0.
     * Returns null on a build, write, timeout or check failure.
     */
    public byte[] SendNRead_Variable_Custom(byte ToAddress, byte Cmd, byte[] Payload)
    {
        byte[]												ReadPacket		= null;


        byte[]												WritePacket		= MakeVariablePacket(ToAddress, Cmd, Get_Sequence(), Payload);
        if(WritePacket == null)
        {
            Log.w(TAG, "[SendNRead_Variable_Custom]" + "MakeVariablePacket return null !!!");
            return null;
        }


        int																	rc					= WritePacket(WritePacket, false);

        if(rc < 0)
        {
            Log.w(TAG, "[SendNRead_Variable_Custom] - WritePacket Error - " +  rc);
            return null;
        }


        // A fresh waiter for each request; Proc_ReadPacket fills it at most once and ignores later
        // frames.
        ReadPacketWaitingClass PacketWaiting						= new ReadPacketWaitingClass();

        PacketReceiverThread.setReadPacketWaiting(PacketWaiting);

        // If the reply lands before the wait starts, the notify is lost, but ReadOk is already
        // true, so the call still succeeds after the full 200 ms.
        synchronized ( PacketWaiting )
        {
            try
            {
                PacketWaiting.wait(200);
            } catch (InterruptedException e)
            {
                Log.e(TAG, "[SendNRead_Variable_Custom]" + "[ReadPacketWaiting.wait] InterruptedException");
                e.printStackTrace();
            }
        }

        if ( PacketWaiting.ReadOk != true )
        {
            DeviceLog("[SendNRead_Variable_Custom]" + " TimeOut !!!");
            return null;
        }

        ReadPacket										= PacketWaiting.ReadPacket;
        // The waiter is cleared only after a delivered reply; after a timeout it stays registered
        // until the next request replaces it.
        PacketReceiverThread.setReadPacketWaiting(null);


        if(ReadPacket != null)
        {
            // Six frame bytes are not data: five header bytes before it and the check byte after
            // it.
            int			dataLen				= (ReadPacket.length - 6);

            if (CheckVariablePacket(WritePacket, ReadPacket, (byte)0, true, true) < 0)
                return null;

            if ( dataLen < 0 )
            {
                Log.w(TAG, "[SendNRead_Variable_Custom]" + " dataLen < 0 : " +  "(dataLen:" + dataLen + ")");
                return null;
            }
            else if ( dataLen == 0 )
            {
                byte[]				ResultPayload					= new byte[1];

                return ResultPayload;
            }
            else
            {
                byte[]				ResultPayload					= new byte[dataLen];

                for ( int j = 0; j < dataLen; j++ )
                {
                    ResultPayload[j]						= ReadPacket[(j + 5)];
                }

                return ResultPayload;
            }
        }
        else
        {
            Log.w(TAG, "[SendNRead_Variable_Custom]" + " ReadPacketWaiting.ReadPacket  is  null !!!");
        }

        return null;
    }

    /**
     * Body of the driver's own thread: prepares a Looper, installs DevHandler and loops. Every
     * message is handled on this thread, so SinkCtrl (2001) and polling (2002) run one at a time,
     * and each message ends with Sleep(devSleepTime).
     */
    public void run() {
        DeviceLog("Handler Run !");
        Looper.prepare();
        DevHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                android.os.Process.myTid();
                switch (msg.what) {
                    // 2012 sets virtualmode from arg1: 1 turns it on, any other value off.
                    case 2012:
                        virtualmode = (msg.arg1 == 1) ? true : false;
                        break;
                    // 2001 carries a DeviceCtrSHMem. retVal is set and notify is called under its
                    // lock, so a thread waiting on it can read the result. Before boot (DevStatus
                    // 0) the answer is FAIL;-1, and SINKCTRL is the only command served.
                    case 2001:
                        SHMem = (DeviceCtrSHMem) msg.obj;
                        if (SHMem.Setted) {
                            synchronized (SHMem) {
                                if (DevStatus == 0) {
                                    SHMem.retVal = "FAIL;-1";
                                    SHMem.notify();
                                } else {
                                    if (SHMem.cmd.equals("SINKCTRL")) {
                                        try {
                                            SHMem.retVal = SinkCtrl(SHMem.cmd, SHMem.StrArg);
                                        } catch (RuntimeException e) {
                                            LogUtil.errorLogInfo("", TAG, e);
                                        } catch (Exception e) {
                                            Log.e(TAG, "DevHandler -> APICMD_SINKCTRL Passing Exception Error !!!");
                                            LogUtil.errorLogInfo("", TAG, e);
                                        }
                                    } else {
                                        SHMem.retVal = "FAIL;-1";
                                    }
                                    SHMem.notify();
                                }
                            }
                        }
                        break;
                    // 2002 stores the port and runs do_boot on the first message and a polling
                    // step on later ones, then sends 2005 back to PortHandler. If a 2001 request
                    // is already queued, 2007 is sent before that.
                    case 2002:
                        mSerialPort = (SerialPort) msg.obj;
                        if (DevStatus == 0) {
                            DevStatus = 1;
                            do_boot();
                        }
                        else
                            do_ctr();

                        if( this.hasMessages(2001) ) {
                            Message DummyMsg = this.obtainMessage();
                            DummyMsg.what = 2007;
                            PortHandler.lhandler.sendMessage(DummyMsg);
                        }

                        Message RespMsg = new Message();
                        RespMsg.what = 2005;
                        PortHandler.lhandler.sendMessage(RespMsg);

                        break;

                    // 2003 and 2009 only answer with 2005.
                    case 2003: {
                        Message SndMsg = new Message();
                        SndMsg.what = 2005;
                        PortHandler.lhandler.sendMessage(SndMsg);
                    }
                    break;

                    case 2009: {
                        Message PollMsg = new Message();
                        PollMsg.what = 2005;
                        PortHandler.lhandler.sendMessage(PollMsg);
                    }
                    break;
                }
                Sleep(devSleepTime);
            }
        };
        Looper.loop();
    }

    /**
     * Reads the serial input on its own thread every 10 ms and assembles frames of the form 0x02,
     * 0x3F (the DEVICE_ADDRESS value), length, command, one more header byte, data, check byte.
     * Complete frames go to Proc_ReadPacket, which handles notifications on this thread and hands
     * replies to the waiter set by SendNRead_Variable_Custom.
     */
    class PacketReceiverThreadClass extends Thread
    {
        ReadPacketWaitingClass ReadPacketWaiting			= null;
        boolean												Doing						= false;
        int													ReadSize					= 0;
        int													DecIndex					= 0;
        byte												Data						= 0;
        InputStream											mInputStream;
        int													ExpectedLength				= 0;
        int													TimeOutCount				= 0;

        /**
         * Takes the input stream from mSerialPort, so it must be constructed after the port is
         * assigned; a null stream makes run() exit at once.
         */
        public PacketReceiverThreadClass()
        {
            mInputStream						= mSerialPort.getInputStream();
            if(mInputStream == null)
            {
                Log.w(TAG, "[" + DeviceName + "] ReadCMD - mInputStream is null !!!");
            }
        }

        /**
         * Ends the read loop after its current pass.
         */
        public void OffThread()
        {
            Doing					= false;
        }

        public void setReadPacketWaiting(ReadPacketWaitingClass waiting)
        {
            ReadPacketWaiting		= waiting;
        }

        public void run()
        {
            Doing								= true;

            if(mInputStream == null)
            {
                Log.e(TAG, "[PacketReceiverThreadClass] Read mInputStream null return !!!");
                return;
            }

            Log.i(TAG, "[PacketReceiverThreadClass] run START !!!!!!!!!!!!!!!!!");

            while(Doing)
            {
                try
                {
                    /* TimeOut Logic*/
                    if(DecIndex > 0)
                    {
                        // A partial frame is dropped after more than PACKET_READ_TIMEOUT passes of
                        // about 10 ms each, i.e. on the 21st pass without completing. The counter
                        // restarts only when a new start byte arrives.
                        TimeOutCount ++;
                        if(TimeOutCount > PACKET_READ_TIMEOUT)
                        {
                            DecIndex							= 0;
                            Log.w(TAG, "TimeOut!!!  (TimeOutCount:" + TimeOutCount + ", DecIndex:" + DecIndex + ")");
                        }
                    }


                    ReadSize				= mInputStream.available();

                    if(ReadSize > 0)
                    {
                        // A chunk that fits ReadBuffer is decoded byte by byte; a larger backlog
                        // is read and discarded whole.
                        if (ReadSize <= ReadBuffer.length)
                        {
                            mInputStream.read(ReadBuffer, 0, ReadSize);


                            for(int i = 0; i < ReadSize; i++)
                            {

                                Data				= ReadBuffer[i];

                                if(DecIndex == 0)
                                {
                                    // Bytes before the start byte 0x02 are skipped.
                                    if(Data == (byte)0x02)
                                    {
                                        DecBuffer[DecIndex++]	= Data;
                                        TimeOutCount			= 0;
                                    }
                                    else
                                        DecIndex				= 0;
                                }
                                else if(DecIndex == 1)
                                {
                                    // The second byte must be 0x3F. Otherwise the frame restarts
                                    // and this byte is not retried as a start byte, so 0x02 0x02
                                    // 0x3F loses the frame.
                                    if(Data == (byte)0x3F)
                                        DecBuffer[DecIndex++]	= Data;
                                    else
                                        DecIndex				= 0;
                                }
                                else if(DecIndex == 2)
                                {
                                    // The length byte counts the whole frame, header and check
                                    // byte included, and the frame completes when DecIndex reaches
                                    // it. A two-light status reply with 17 data bytes has length
                                    // 23.
                                    ExpectedLength			= (int)(getInt(Data));

                                    if ( ExpectedLength <= DecBuffer.length )
                                    {
                                        DecBuffer[DecIndex++]	= Data;
                                    }
                                    else
                                    {
                                        DecIndex				= 0;
                                    }
                                }
                                else if(DecIndex < (ExpectedLength - 1))
                                {
                                    DecBuffer[DecIndex++]	= Data;
                                }
                                else if(DecIndex == (ExpectedLength - 1))
                                {
                                    // The last byte must equal Check_Byte over all earlier bytes;
                                    // on a mismatch the frame is dropped without a log.
                                    if(Data == Check_Byte(DecBuffer, DecIndex))
                                    {
                                        DecBuffer[DecIndex++]	= Data;

                                        byte[] buffer			= new byte[DecIndex];

                                        for(int xx = 0; xx < DecIndex; xx++)
                                        {
                                            buffer[xx]				= DecBuffer[xx];
                                        }

                                        //*** Call procedure
                                        if(SerialLog)
                                        {
                                            Log.d(DeviceName, "Read - " + ToByteString(buffer, DecIndex));
                                        }

                                        Proc_ReadPacket(buffer);
                                    }

                                    DecIndex		= 0;
                                }
                                else
                                {
                                    DecIndex				= 0;
                                }
                            }
                        }
                        else
                        {
                            Log.d(TAG, "[ReadPacket] Dummy Data Clear !!!(ReadSize:" + ReadSize + ")");
                            mInputStream.read(new byte[ReadSize], 0, ReadSize);
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    LogUtil.errorLogInfo("", TAG, e);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "[CMDreceiver] run - Exception Error");
                    LogUtil.errorLogInfo("", TAG, e);
                }

                Sleep(10);
            }
        }

        /**
         * Frames under 6 bytes lack a full header and are ignored. Notification commands are
         * processed at once; any other frame is taken as the reply to the pending request, and
         * with no waiter it is dropped.
         */
        private void Proc_ReadPacket(byte[] ReadPacket)
        {
            if(ReadPacket == null)
                return;

            if(ReadPacket.length < 6)
                return;

            byte										Kind				= ReadPacket[3];

            if(Kind == CMDList.Rsp.Noti_SmartPhone_Action)
            {
                Proc_Noti_SmartPhone_Action(ReadPacket);
                return;
            }
            else if(Kind == CMDList.Rsp.Noti_Jog_Action)
            {
                Proc_Noti_Jog_Action(ReadPacket);
                return;
            }


            if(ReadPacketWaiting != null)
            {
                synchronized ( ReadPacketWaiting )
                {
                    if ( ReadPacketWaiting.ReadOk != true )
                    {
                        ReadPacketWaiting.ReadOk				= true;
                        ReadPacketWaiting.ReadPacket			= ReadPacket;
                        ReadPacketWaiting.notify();
                    }
                }
            }
        }

        /**
         * Handles a jog notification of exactly 10 bytes: D1 on/off, D2 jog state, D3 dimming and
         * D4 color, each level 0 to 100. It updates the stored jog state, may play a sound, and
         * broadcasts WALLPAD_DIAL with the levels divided by 10 and Control 0. Each failed check
         * has its own negative return code.
         */
        private int Proc_Noti_Jog_Action(byte[] ReadPacket)
        {
            DeviceLog("[Proc_Noti_Jog_Action(CMD:C2)]" +  " Start");


            final int										ExpectedRspPacketLen		= (7 + 3);

            if(ReadPacket == null)
                return -1;

            if(ReadPacket.length != ExpectedRspPacketLen)
            {
                Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)]Param : RspPacket.length Error (len:" + (ReadPacket.length) + ")");
                return -2;
            }


            // D1
            byte OnOff					= ReadPacket[5];
            if ( LIGHT_ONOFF.CheckRange(OnOff) == false)
            {
                Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)] D1 : OnOff Out of Range !!! (OnOff:" + OnOff + ")");
                return -11;
            }

            // D2
            byte JogStatus					= ReadPacket[6];
            if(JOG_STATUS.CheckRange(JogStatus) == false)
            {
                Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)] D2 : OnOff Out of Range !!! (JogStatus:" + JogStatus + ")");
                return -12;
            }

            // D3
            byte Dimming					= ReadPacket[7];
            if((Dimming > 100) || (Dimming < 0))
            {
                Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)]D3 : Light Dimming - Out Of Range !!! (Dimming:" + Dimming + ")");
                return -13;
            }

            // D4
            byte Color						= ReadPacket[8];
            if((Color > 100) || (Color < 0))
            {
                Log.w(TAG, "[Proc_Noti_Jog_Action(CMD:C2)]D4 : Light Color - Out Of Range !!! (Color:" + Color + ")");
                return -14;
            }

            boolean						Sound_Output				= false;


            // Change Status Check.
            if(OnOff == LIGHT_ONOFF.ON)
            {
                // With the living-room light already on, a new jog state is stored and sounds,
                // while the same state stays silent.
                if(mDriver.Device.GetLightLivingRoomOnOff() == true)
                {
                    if(JogStatus != mDriver.Device.JogStatus)
                    {
                        DeviceLog("[Proc_Noti_Jog_Action(CMD:C2)]" + "Sound_Output - Status #1");
                        mDriver.Device.JogStatus				= JogStatus;
                        Sound_Output							= true;
                    }
                    else // No Change
                    {
                        Sound_Output							= false;	// Not Output
                    }
                }
                else
                {
                    // With it off, only COLOR is stored with a sound; any other state is stored as
                    // DIMMING, silently.
                    if(JogStatus == JOG_STATUS.COLOR)
                    {
                        DeviceLog("[Proc_Noti_Jog_Action(CMD:C2)]" + "Sound_Output - Status #2");
                        mDriver.Device.JogStatus				= JogStatus;
                        Sound_Output							= true;
                    }
                    else
                    {
                        mDriver.Device.JogStatus				= JOG_STATUS.DIMMING;
                        Sound_Output							= false;
                    }
                }
            }
            else if(OnOff == LIGHT_ONOFF.OFF)
            {
                // D1 OFF stores ONOFF whatever D2 said.
                mDriver.Device.JogStatus					= JOG_STATUS.ONOFF;
                Sound_Output								= false;					// Not Output
            }


            // JogStatus = OnOff   Always Sound Output
            if(JogStatus == JOG_STATUS.ONOFF)
            {
                // An ONOFF jog state sounds in every case and overrides the silent branches above;
                // ON with state ONOFF while the light is on and unchanged still sounds.
                DeviceLog("[Proc_Noti_Jog_Action(CMD:C2)]" + "Sound_Output - Status #3");
                Sound_Output				= true;
            }



            if(Sound_Output)
            {
                Sound.Play(101);
            }


            // Integer division to the 0 to 10 scale: 75 becomes 7.
            byte Dimming_Send					= (byte)(Dimming / 10);
            byte Color_Send						= (byte)(Color / 10);

            SendNotifyDailBR(OnOff, JogStatus, Dimming_Send, Color_Send, (byte)0);


            return 0;
        }


        /**
         * Handles an 11-byte smartphone notification: D1 chooses all devices (0x00) or this
         * controller (0x0F), D2 holds on/off and a color-control flag, D3 an optional mode, D4 and
         * D5 optional levels, with 0xFF marking D3 to D5 absent. The outcome is an all-device call
         * through driverInterOpAPI, a WALLPAD_DIAL broadcast with Control 1, or a queued mode
         * control that do_ctr sends.
         */
        private int Proc_Noti_SmartPhone_Action(byte[] ReadPacket)
        {
            final int												ExpectedRspPacketLen		= (7 + 4);

            if ( ReadPacket == null )         return -1;

            if(ReadPacket.length != ExpectedRspPacketLen)
            {
                Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)]Param : RspPacket.length Error (len:" + (ReadPacket.length) + ")");
                return -2;
            }


            boolean				OnOff			= false;
            boolean				AllDeviceCtrl	= false;

            // D1
            byte				Data			= ReadPacket[5];
            if(Data == 0x00)
            {
                AllDeviceCtrl				= true;
            }
            else if(Data == 0x0F)
            {
                AllDeviceCtrl				= false;
            }
            else
            {
                Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)] D1 : OnOff Out of Range !!! (data:" + Data + ")");
                return -11;
            }

            // D2
            Data							= ReadPacket[6];
            // The low two bits give the switch state: 0 or 1 on, 2 off, 3 rejected.
            byte				CaseMode		= (byte)((Data >> 0) & 0x03);
            byte				CaseMask1		= (byte)0x03;

            boolean				ColorControl	= false;
            byte				ColorControlFlag= (byte)0x10;

            if((CaseMode == 0) || (CaseMode == 1))
                OnOff						= true;
            else if(CaseMode == 2)
                OnOff						= false;
            else
            {
                Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)] D2 : OnOff Out of Range !!! (data:" + Data + ")");
                return -12;
            }

            if((Data & ColorControlFlag) != 0)
                ColorControl				= true;

            // Only bits 0, 1 and 4 may be set; (byte)~0x13 is 0xEC, so 0x12 (off with color
            // control) passes and 0x04 fails.
            if((Data & (byte)~(CaseMask1 | ColorControlFlag)) != 0)
            {
                Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)] D2 : Unused Bit Set !!! " + String.format("0x%02X", Data));
                return -13;
            }


            // D3
            byte				ModeValue		= (byte)ReadPacket[7];
            if(ModeValue != (byte)-1)
            {
                // A present mode must be READING to USER; NONE counts as invalid here.
                if((LightModeValue.CheckRange(ModeValue) == false) || (ModeValue == LightModeValueClass.NONE))
                {
                    Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)]D3 : Light Mode - Out Of Range !!! (Mode:" + ModeValue + ")");
                    return -14;
                }
            }


            // D4
            byte				Dimming			= ReadPacket[8];
            if(Dimming != (byte)-1)
            {
                if((Dimming > 100) || (Dimming < 0))
                {
                    Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)]D4 : Light Dimming - Out Of Range !!! (Dimming:" + Dimming + ")");
                    return -15;
                }

                // A present level is scaled down to 0 to 10, e.g. 100 to 10; an absent level stays
                // -1 and is passed on as -1.
                Dimming						/= 10;
            }


            // D5
            byte				Color			= ReadPacket[9];
            if(Color != (byte)-1)
            {

                if((Color > 100) || (Color < 0))
                {
                    Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)]D5 : Light Color - Out Of Range !!! (Color:" + Color + ")");
                    return -16;
                }

                Color						/= 10;
            }


            // A negative result from the all-device call is returned unchanged.
            if(AllDeviceCtrl)
            {
                int SetAllLightControlResult				= -1;

                SetAllLightControlResult					= driverInterOpAPI.setSdbAllLightControl(OnOff, Dimming, Color, ColorControl);

                DeviceLog("[Proc_Noti_SmartPhone_Action(CMD:C4)]" + "AllDeviceControl - setSdbAllLightControl(OnOff:" + OnOff + ", Dimming:" + Dimming + ", Color:" + Color + ", ColorControl:" + ColorControl + ") ret : " + SetAllLightControlResult);

                if(SetAllLightControlResult < 0)
                {
                    Log.w(TAG, "[Proc_Noti_SmartPhone_Action(CMD:C4)] - driverInterOpAPI.setSdbAllLightControl Error (ret:" + SetAllLightControlResult + ")");
                    return SetAllLightControlResult;
                }
            }
            else if(ModeValue == (byte)-1)
            {
                // Without a mode, only the jog state and the dial broadcast change; no request
                // goes to the device.
                if(OnOff)
                {
                    if(ColorControl)
                        mDriver.Device.JogStatus						= JOG_STATUS.COLOR;	//*** Color
                    else
                        mDriver.Device.JogStatus						= JOG_STATUS.DIMMING;		//*** Dimming
                }
                else
                    mDriver.Device.JogStatus							= JOG_STATUS.ONOFF;				//*** Off

                SendNotifyDailBR(((OnOff == true)?LIGHT_ONOFF.ON:LIGHT_ONOFF.OFF), mDriver.Device.JogStatus, Dimming, Color, (byte)1);
            }
            else
            {
                // A mode is applied by queuing a control for every light (-1) with the preset
                // levels. SetLightControl refuses it during the search and while registration is
                // open, and that refusal returns -100 here.
                LedLightControlClass				tmpLedControl		= new LedLightControlClass();

                tmpLedControl.OnOff					= LIGHT_ONOFF.ON;
                tmpLedControl.Dimming				= (byte)(LightModeValue.GetDimmingVal(ModeValue) * 10);
                tmpLedControl.Color					= (byte)(LightModeValue.GetColorVal(ModeValue) * 10);
                tmpLedControl.Mode					= ModeValue;

                if ( mDriver.Polling.SetLightControl((byte)-1, tmpLedControl) == false )
                {
                    return -100;
                }
            }

            return 0;
        }
    }

    /**
     * One-shot handoff from the receiver thread to a waiting request, locked on the object itself.
     */
    private class ReadPacketWaitingClass
    {
        private boolean												ReadOk					= false;
        private byte[]												ReadPacket				= null;
    }

    /**
     * Bundles all the state that a driver reset throws away: polling state, device data,
     * registration caches and the etc cache.
     */
    public class Driver
    {
        private class PollingList
        {
            /**
             * Polling states dispatched by do_ctr. SinkCtrl enters the register states on START,
             * the timers' finish enters the End states, and SetLightControl enters Control.
             */
            private final class STATUS
            {
                public static final byte							First						= (byte)0x00;
                public static final byte							FirstTimeOut				= (byte)0x01;
                public static final byte							Normal						= (byte)0x02;
                public static final byte							Control						= (byte)0x03;
                public static final byte							LightRegister				= (byte)0x1F;
                public static final byte							LightRegisterEnd			= (byte)0x20;
                public static final byte							ConcentRegister				= (byte)0x15;
                public static final byte							ConcentRegisterEnd			= (byte)0x16;
            }

            /**
             * Starts at First in every new Driver, so a reset restarts the search.
             */
            public byte											Status								=  STATUS.First;
            public int 											SearchTryCount						= 0;

            public long											InfoCheckTimeTickCount				= 0;

            /**
             * The queued control; an index of -1 targets all lights. SetLightControl sets it and
             * do_ctr takes it, both under this object's lock.
             */
            public byte											LedLightControlIndex				= 0;
            public LedLightControlClass							LedLightControlData					= null;

            public long											EtcInfoPollingTimeTickCount			= 0;

            /**
             * Values outside the STATUS list are ignored, and the current state is kept.
             */
            public void setDevicePollingStatus(byte hStatus)
            {
                Log.i(TAG, "[setDevicePollingStatus] hStatus [" + String.format("0x%02X", hStatus) + "]");

				if ( hStatus == STATUS.First ||
						hStatus == STATUS.FirstTimeOut ||
						hStatus == STATUS.Normal ||
						hStatus == STATUS.Control ||
						hStatus == STATUS.ConcentRegister ||
						hStatus == STATUS.ConcentRegisterEnd ||
						hStatus == STATUS.LightRegister ||
						hStatus == STATUS.LightRegisterEnd
				   )
                {
                    Status						= hStatus;
                }
            }

            /**
             * Queues one light control for do_ctr and switches to Control. Refused for a null
             * control, during the search, or while either registration is open; an index other
             * than -1 must be below the light count. A newer call overwrites a control not yet
             * taken, so only the latest one is sent.
             */
            public boolean SetLightControl(byte LightIndex, LedLightControlClass LedControl)
            {
                if(LedControl == null)
                    return false;

                if((Status == STATUS.First) || (Status == STATUS.FirstTimeOut))
                    return false;
                else if(Status == STATUS.LightRegister)
                {
                    Log.w(TAG, "Warning !!!!   Unable to run SetLightControl (Polling Mode = LightRegister ...)");
                    return false;
                }
                else if(Status == STATUS.ConcentRegister)
                {
                    Log.w(TAG, "Warning !!!!   Unable to run SetLightControl (Polling Mode = ConcentRegister ...)");
                    return false;
                }
                else
                {
                    if(LightIndex != (byte)-1)
                    {
                        byte				LightCount			= mDriver.Device.GetLightCount();

                        if((LightIndex < 0) || (LightIndex >= LightCount))
                            return false;
                    }


                    synchronized (this)
                    {
                        LedLightControlIndex					= LightIndex;
                        LedLightControlData						= LedControl;

                        setDevicePollingStatus(STATUS.Control);
                    }

                    return true;
                }
            }
        }
        private PollingList Polling				= new PollingList();

        private class DeviceList
        {
            public Sdb_DataClasses.LivingEnergyMeterClass				LivingEnergyMeter;

            public byte						JogStatus				= JOG_STATUS.ONOFF;

            /**
             * Building a DeviceList also replaces the static shared object with an empty one, so
             * shared data is cleared whenever a new Driver is created.
             */
            private DeviceList()
            {
                LivingEnergyMeter								= new Sdb_DataClasses.LivingEnergyMeterClass();
                LivingEnergyMeter.Data							= null;

                ShareLivingRoom_EnergyMeter						= new Sdb_DataClasses.LivingEnergyMeterClass();
                ShareLivingRoom_EnergyMeter.Data				= null;
            }

            public byte	GetLightCount()
            {
                return LivingEnergyMeter.Info.LightCount;
            }

            /**
             * Returns 0 for an index at or beyond the light count and when the light data cannot
             * be read. An index of -1 passes the first test and ends in the catch, so it also
             * gives 0.
             */
            public byte GetLightUsageCode(byte LightIndex)
            {
                if(LightIndex >= GetLightCount())
                {
                    Log.w(TAG, "[GetLightUsageCode] Param : LightIndex - Out Of Range !!! (LightIndex:" + LightIndex + ", GetLightCount:" + GetLightCount() + ")");
                    return 0;
                }

                try
                {
                    return LivingEnergyMeter.Data.LedLight[LightIndex].Info.Code.Usage;
                }
                catch (RuntimeException e)
                {
                    LogUtil.errorLogInfo("", TAG, e);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "[GetLightUsageCode] Exception Error !!!");
                    LogUtil.errorLogInfo("", TAG, e);
                }

                return 0;
            }

            /**
             * Reports the on state of the first light whose usage is LIVINGROOM; false when there
             * is none.
             */
            public boolean GetLightLivingRoomOnOff()
            {
                byte				Count				= GetLightCount();

                if(Count == 0)
                    return false;

                for(int i = 0; i < Count; i++)
                {
                    if(GetLightUsageCode((byte)i) == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.LIVINGROOM)
                    {
                        try
                        {
                            return LivingEnergyMeter.Data.LedLight[i].Data.OnOff;
                        }
                        catch (RuntimeException e)
                        {
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "[GetLightLivingRoomOnOff] Exception Error !!!");
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                    }
                }

                return false;
            }

            /**
             * True when any known light is on.
             */
            public boolean GetLightOnOff()
            {
                byte				Count				= GetLightCount();

                if(Count == 0)
                    return false;

                for(int i = 0; i < Count; i++)
                {
                    try
                    {
                        if ( LivingEnergyMeter.Data.LedLight[i].Data.OnOff )
                            return true;

                    }
                    catch (RuntimeException e)
                    {
                        LogUtil.errorLogInfo("", TAG, e);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "[GetLightLivingRoomOnOff] Exception Error !!!");
                        LogUtil.errorLogInfo("", TAG, e);
                    }
                }

                return false;
            }

            public boolean GetLightOnOff(byte LightIndex)
            {
                if(LightIndex >= GetLightCount())
                {
                    Log.w(TAG, "[GetLightOnOff] Param : LightIndex - Out Of Range !!! (LightIndex:" + LightIndex + ", GetLightCount:" + GetLightCount() + ")");
                    return false;
                }

                try
                {

                    return LivingEnergyMeter.Data.LedLight[LightIndex].Data.OnOff;
                }
                catch (RuntimeException e)
                {
                    LogUtil.errorLogInfo("", TAG, e);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "[GetLightOnOff] Exception Error !!!");
                    LogUtil.errorLogInfo("", TAG, e);
                }

                return false;
            }
        }
        private DeviceList Device				= new DeviceList();

        /**
         * Caches replaced by the updateVariables overloads; the timers write RemainingTime into
         * them.
         */
        private Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass		LightRegister			= new Sdb_DataClasses.LivingEnergyMeterClass.LightRegisterClass();
        private Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass	ConcentRegister			= new Sdb_DataClasses.LivingEnergyMeterClass.ConcentRegisterClass();

        private EtcInfoDataClass									EtcInfoData				= new EtcInfoDataClass();
    }

    public class EtcInfoDataClass
    {
        /**
         * Defaults to on, which is what GetWifiModuleOnOff reports before a read changes it.
         */
        public boolean	WifiOnOff			= true;


        public String ToString()
        {
            String											result			= "";


            result												+= "----------------------------------------\r\n";
            result												+= "[[ EtcInfoDataClass ]] \r\n";
            result												+= "----------------------------------------\r\n";

            result												+= "WifiOnOff : " + WifiOnOff + "\r\n";

            result												+= "----------------------------------------\r\n";

            return result;
        }
    }

    /**
     * A requested light change. -1 in OnOff, Dimming or Color means leave that value and goes out
     * as 0xFF. A Mode other than NONE makes Send_Set_Light apply the mode rule instead of these
     * fields.
     */
    public class LedLightControlClass
    {
        public byte		OnOff				= -1;
        public byte		Dimming				= -1;
        public byte		Color				= -1;
        public byte		Mode				= LightModeValueClass.NONE;

        /**
         * Each field may be -1 or a valid value; levels must be 0 to 100 on the device scale.
         */
        public boolean CheckRange()
        {
            if((OnOff != -1) && (LIGHT_ONOFF.CheckRange(OnOff) == false))
            {
                Log.w(TAG, "[LedLightControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            if((Dimming != -1) && ((Dimming < 0) || (Dimming > 100)))
            {
                Log.w(TAG, "[LedLightControlClass.CheckRange] Dimming - Out of Range !!! (Dimming:" + Dimming + ")");
                return false;
            }

            if((Color != -1) && ((Color < 0) || (Color > 100)))
            {
                Log.w(TAG, "[LedLightControlClass.CheckRange] Color - Out of Range !!! (Color:" + Color + ")");
                return false;
            }

            return true;
        }
    }


    /**
     * Countdown for light registration built on CountDownTimerClass, copying the remaining seconds
     * into mDriver.LightRegister.RemainingTime.
     */
    private class LightTimerClass extends CountDownTimerClass
    {
        private LightTimerClass()
        {
            super();
        }

        public boolean Create(int Second)
        {
            boolean		Result			= super.Create(Second);

            if ( Result == true )
            {
                mDriver.LightRegister.RemainingTime							= Second;
            }

            return Result;
        }

        /**
         * Restores the full time only while the cache says registering. Returns false when not
         * registering even if the base reset succeeded, which SinkCtrl reports as FAIL;-101.
         */
        public boolean Reset()
        {
            if ( mDriver.LightRegister.Registering == true )
                mDriver.LightRegister.RemainingTime							= REGISTER_MODE_TIME;

            boolean		Result				= super.Reset();

            if ( mDriver.LightRegister.Registering == true )
            {
                return Result;
            }
            else
            {
                return false;
            }
        }

        public boolean Destroy()
        {
            boolean		Result				= super.Destroy();

            mDriver.LightRegister.RemainingTime							= 0;

            return Result;
        }


        /**
         * Expiry moves polling to LightRegisterEnd, so do_ctr sends END on its next call.
         */
        protected void finish()
        {
            super.finish();

            Log.i(TAG, "[ConcentTimerClass]" + " finish");

            mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.LightRegisterEnd);
        }

        /**
         * RemainingTime is updated only while registering.
         */
        protected void tick(int SecondsUntilFinished)
        {
            super.tick(SecondsUntilFinished);

            if ( mDriver.LightRegister.Registering == true )
            {
                mDriver.LightRegister.RemainingTime							= SecondsUntilFinished;
            }
        }
    }

    /**
     * Concent counterpart of LightTimerClass, moving polling to ConcentRegisterEnd on expiry.
     */
    private class ConcentTimerClass extends CountDownTimerClass
    {
        private ConcentTimerClass()
        {
            super();
        }

        public boolean Create(int Second)
        {
            boolean		Result				= super.Create(Second);

            if ( Result == true )
                mDriver.ConcentRegister.RemainingTime						= Second;

            return Result;
        }

        public boolean Reset()
        {
            if ( mDriver.ConcentRegister.Registering == true )
                mDriver.ConcentRegister.RemainingTime						= REGISTER_MODE_TIME;

            boolean			Result			= super.Reset();

            if ( mDriver.ConcentRegister.Registering == true )
            {
                return Result;
            }
            else
            {
                return false;
            }
        }

        public boolean Destroy()
        {
            boolean			Result			= super.Destroy();

            mDriver.ConcentRegister.RemainingTime						= 0;

            return Result;
        }


        protected void finish()
        {
            super.finish();

            Log.i(TAG, "[ConcentTimerClass]" + " finish");

            mDriver.Polling.setDevicePollingStatus(Driver.PollingList.STATUS.ConcentRegisterEnd);
        }

        protected void tick(int SecondsUntilFinished)
        {
            super.tick(SecondsUntilFinished);

            if ( mDriver.ConcentRegister.Registering == true )
            {
                mDriver.ConcentRegister.RemainingTime						= SecondsUntilFinished;
            }
        }
    }

    /**
     * Light mode ids and their presets on the 0 to 10 scale, as dimming/color: READING 7/5, REST
     * 3/2, MOVIE 1/1, and USER from the database. Mode holds the current mode.
     */
    public static class LightModeValueClass
    {
        public static byte NONE				= (byte)0x00;
        public static byte READING			= (byte)0x01;
        public static byte REST				= (byte)0x02;
        public static byte MOVIE			= (byte)0x03;
        public static byte USER				= (byte)0x04;

        private byte USER_Dimming			= 10;
        private byte USER_Color				= 1;
        public byte Mode					= NONE;

        public LightModeValueClass()
        {
            DB_Reflash();
        }

        /**
         * Reloads the USER preset. A stored 0/0 means unset and restores the 10/1 defaults.
         * Otherwise both values must be 1 to 10, or the previous preset is kept and false is
         * returned; Dim 0 with Color 5 fails on Dim.
         */
        public boolean DB_Reflash()
        {
            try
            {

                // The database is opened for each reload and closed before the values are checked.
                WallpadStatusData mWallpadStatusDataDB					= new WallpadStatusData(ServiceMain.svcContext);

                WallpadStatusData.LightConfig LightConfigTemp			= mWallpadStatusDataDB.getLivinglightModeEntireCtrlUnitValues(USER);

                mWallpadStatusDataDB.closeDB();

                if(LightConfigTemp == null)
                {
                    return false;
                }
                else
                {
                    if ( (LightConfigTemp.Dim == 0) && (LightConfigTemp.Color == 0) )
                    {
                        USER_Dimming					= 10;
                        USER_Color						= 1;

                        return true;
                    }
                    else if((LightConfigTemp.Dim < 1) || (LightConfigTemp.Dim > 10))
                    {
                        Log.w(TAG, "[LIGHT_MODE.DB_Reflash] LightConfig.Dim - Out Of Range !!! (LightConfig.Dim :" + LightConfigTemp.Dim + ")");
                        return false;
                    }
                    else if((LightConfigTemp.Color < 1) || (LightConfigTemp.Color > 10))
                    {
                        Log.w(TAG, "[LIGHT_MODE.DB_Reflash] LightConfig.Color - Out Of Range !!! (LightConfig.Color :" + LightConfigTemp.Color + ")");
                        return false;
                    }

                    USER_Dimming					= LightConfigTemp.Dim;
                    USER_Color						= LightConfigTemp.Color;

                    return true;
                }
            }
            catch (RuntimeException e)
            {
                LogUtil.errorLogInfo("", TAG, e);
            }
            catch (Exception e)
            {
                Log.e(TAG, "[Exception] DB_Reflash()");
                LogUtil.errorLogInfo("", TAG, e);
            }

            return false;
        }

        /**
         * Any other mode, NONE included, gives 0.
         */
        public byte GetDimmingVal(byte Mode)
        {
            if		(Mode == READING)
                return 7;
            else if	(Mode == REST)
                return 3;
            else if	(Mode == MOVIE)
                return 1;
            else if	(Mode == USER)
                return USER_Dimming;


            return 0;
        }

        public byte GetColorVal(byte Mode)
        {
            if		(Mode == READING)
                return 5;
            else if	(Mode == REST)
                return 2;
            else if	(Mode == MOVIE)
                return 1;
            else if	(Mode == USER)
                return USER_Color;


            return 0;
        }

        public boolean CheckRange(byte Mode)
        {
            if		(Mode == NONE)
                return true;
            else if	(Mode == READING)
                return true;
            else if	(Mode == REST)
                return true;
            else if	(Mode == MOVIE)
                return true;
            else if	(Mode == USER)
                return true;

            return false;
        }

        public String ToString(byte Mode)
        {
            if		(Mode == NONE)
                return "NONE";
            else if	(Mode == READING)
                return "READING";
            else if	(Mode == REST)
                return "REST";
            else if	(Mode == MOVIE)
                return "MOVIE";
            else if	(Mode == USER)
                return "USER";

            return "UnDefined";
        }
    }

    /**
     * Broadcasts the current mode as a byte MODE extra.
     */
    private void SendNotifyLivingLightModeBR(byte Mode)
    {
        Intent		intent		= new Intent();

        intent.setAction("WALLPAD_NOTIFY__LIVING_LIGHT_MODE");

        intent.putExtra("MODE", Mode);

        ServiceMain.svcContext.sendBroadcast(intent);
    }

    /**
     * Broadcasts a dial event with byte extras; Control 0 is logged as JOG and 1 as BLE. Nothing
     * is sent when the only light is on and supports neither dimming nor color.
     */
    private void SendNotifyDailBR(byte OnOff, byte Dial, byte Dimming, byte Color, byte Control)
    {
        Log.i(TAG, "[SendNotifyDailBR] OnOff [" + OnOff + "], Dial [" + Dial + "], Dimming [" + Dimming + "], Color [" + Color + "], Control [" + Control + "]");
        if (true == (mDriver.Device.LivingEnergyMeter.Info.LightCount == 1 &&
                mDriver.Device.LivingEnergyMeter.Data.LedLight[0].Data.OnOff &&
                mDriver.Device.LivingEnergyMeter.Data.LedLight[0].Info.Support.Color == false &&
                mDriver.Device.LivingEnergyMeter.Data.LedLight[0].Info.Support.Dimming == false))
        {
            return;
        }

        Intent		intent		= new Intent();

        intent.setAction("WALLPAD_DIAL");

        intent.putExtra("ONOFF", OnOff);
        intent.putExtra("DIAL", Dial);
        intent.putExtra("LEVEL", Dimming);
        intent.putExtra("COLOR", Color);
        intent.putExtra("CONTROL", Control);

        ServiceMain.svcContext.sendBroadcast(intent);


        String															strControl						= null;

        if(Control == 0)
            strControl							= "JOG";
        else if(Control == 1)
            strControl							= "BLE";

        DeviceLog("NOTIFY_DAIL (ONOFF:" + OnOff + ", DIAL:" + Dial + ", LEVEL:" + Dimming + ", COLOR:" + Color + ", CONTROL:" + strControl + ")");
    }

    /**
     * Ignores every broadcast unless polling is Normal, so a mode database change during the
     * search, a control or registration is not reloaded until another such notify arrives.
     */
    private BroadcastReceiver mWallPadNotifyBR					= new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context locContext, Intent intent)
        {
            String													action			= intent.getAction();


            DeviceLog("Receive Notify BR [" + action + "]");

            if(mDriver.Polling.Status != Driver.PollingList.STATUS.Normal)
                return;


            if(action.equals("WALLPAD_NOTIFY"))
            {
                int			kind		= intent.getIntExtra("KIND", 0);

                DeviceLog("Receive Notify BR " + "WALLPAD_NOTIFY" + " : " + kind);

                // living light mode DB changed
                if(kind == 2001)
                {
                    Log.i(TAG, "mWallPadNotifyBR - define.NOTIFY_DB__LIVING_LIGHT_MODE");
                    LightModeValue						.DB_Reflash();
                }
            }
        }
    };
}
