/*
 * Drives a wall-pad ventilation unit over a fixed exchange of five data bytes each way. do_ctr is
 * called repeatedly: it first probes the unit's capability bytes, and once polling reaches Normal
 * it applies the hourly reservation schedule, runs the periodic automatic air-clean adjustment and
 * reads status. Write commands arrive as command strings through do_ctrEmm and read-only queries
 * through NoSinkCtrl. Both are checked against the capability flags in mDriver.Status.Support and
 * Support2, and the Send_ methods turn them into frames. Status replies are decoded by
 * ReplyParsing and mostly merged by UpdateVariables, which calls StatusChanged once per merge that
 * changes anything. The schedule and reservation flag persist in the wall-pad database classes,
 * the auto air-clean flag persists in SharedPreferences, and the constructor reloads both.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.evnoto.wallpadsupport.Version;

/**
 * Keeps one Driver that holds the polling state, the last merged status, both version replies and
 * the 24-entry schedule. Replacing mDriver with a new Driver restarts discovery from the First
 * state.
 */
public class Ventilation_Controller extends DeviceManager {
	private static final String TAG = "Ventilation_Controller";

	/**
	 * Bus address used in every SendNRead_Fixed call. The constructor switches it to 0x68 when the
	 * stored ventilation info is 33, so it is fixed before the first poll.
	 */
	private byte DEVICE_ADDRESS = (byte)0x61;
	/**
	 * Limit on discovery attempts. SearchTryCount starts at 0 and the post-increment test first
	 * exceeds 3 on the fifth pass through First, which then moves to FirstTimeOut.
	 */
	private final int MAX_SEARCH_COUNT = 3;

    /**
     * 10 * 1000 * 60 = 600,000 ms. do_ctr runs checkVentilAutoClean only when more than this has
     * elapsed since lHDCAutoAirCleanCheckTimeTick.
     */
    private final long lHDCAUTOAIRCLEAN_CHECK_TIME_TICK = 10 * 1000 * 60;      // 자동환기모드 상태 갱신용 폴링 간격
    private final long lHDCAUTOAIRCLEAN_RUNTIME = 2 * 1000 * 60 * 60;          // 2시간
    /**
     * The three air-quality levels are public static and shared by all instances. Within this
     * class they are written only by the negative-value defaults in procVentilAutoAirClean.
     */
    public static byte hAirQualityPM10;                                        // 자동환기를 위한 PM10 상태 값
    public static byte hAirQualityPM2p5;                                       // 자동환기를 위한 PM2.5 상태 값
    public static byte hAirQualityCO2;                                         // 자동환기를 위한 Co2 상태 값

    /**
     * Database key under which SaveReservationData writes the schedule as 24 colon-terminated
     * values and GetReservationData reads it back.
     */
    private final String DB_ID_RESERVE = "VEN_RESERVE";

    /**
     * Static, so it is shared across instances and survives a Driver reset. It is mirrored into
     * mDriver.Status.HDCAutoAirClean and persisted by setHDCVentilAutoCleanStatus.
     */
    public static boolean bRunHDCVentilAutoClean = false;                       // 자동환기 실행 여부
    private final long lHDCVERSIONINFO_CHECK_TIME_TICK = 1000 * 60 * 60;
    /**
     * Static because the static TIMER.CheckRange reads it. The constructor overwrites it from
     * GetVentilInfo, whose default of 31 selects the status-only discovery path.
     */
    private static int mVentilInfo = 31;
    private int mModelType = -1;
    private boolean mReservationSupport = false;
    /**
     * When true, discovery skips the version query and enters Normal as soon as a status reply
     * parses.
     */
    private boolean mbisOldVentilation = false;

    /**
     * All live device state. do_ctr and UpdateVariables replace it with a new Driver to force
     * rediscovery.
     */
    private Driver mDriver = null;
    private boolean bVentilAutoAirCleanSupport = true;
    /**
     * SharedPreferences file that holds the auto air-clean run flag under the key "run".
     */
    String strHDCVentilAutoCleanStatus = "HDCVentilAutoCleanStatus";

    /**
     * Order matters here. mDriver must exist before GetReservationData fills its schedule and
     * before getHDCVentilAutoCleanStatus writes its status. mVentilInfo must be loaded before the
     * address and discovery path are chosen from it.
     */
    public Ventilation_Controller() {
        CommDataGeneration(1);

        mModelType = Version.getModelType();

        mDriver = new Driver();
        
        // A missing or malformed database entry leaves the all-zero schedule of the new Driver in
        // place.
        GetReservationData();

        mVentilInfo = GetVentilInfo();

        // The default from GetVentilInfo (0x10|0x08|0x04|0x02|0x01 = 31) also lands here, so an
        // unreadable device-set entry selects the older path.
        if(mVentilInfo == 31){
	    	mbisOldVentilation = true;
		}

		if( mVentilInfo == 33 ){
			DEVICE_ADDRESS = (byte)0x68;
		}

        getHDCVentilAutoCleanStatus();
        Log.i(TAG, "Create !!!");
    }

    /**
     * Reports 1 when the last merged status says the unit is on. It reports 0 otherwise, including
     * when there is no Driver or status yet.
     */
    public byte GetOnOff() {
        if(mDriver == null)
        {
            return (byte)0;
        }

        if(mDriver.Status == null)
        {
            return (byte)0;
        }

        if(mDriver.Status.OnOff == true) {
            return (byte)0x01;
        }

        return (byte)0x00;
    }

    /**
     * Returns the last merged fan-speed byte, or 0 when there is no Driver or status.
     */
    public byte GetWind() {
        if(mDriver == null)
        {
            return 0x00;
        }

        if(mDriver.Status == null)
        {
            return 0x00;
        }

        return (byte)mDriver.Status.Wind;
    }

    /**
     * Returns the last merged timer value narrowed to a byte. A stored value above 127 comes back
     * negative, e.g. 240 becomes -16.
     */
    public byte GetTimer() {
        if(mDriver == null)
        {
            return (byte)0x00;
        }

        if (mDriver.Status == null)
        {
            return (byte)0x00;
        }

        return (byte)mDriver.Status.Timer;
    }

    /**
     * True only once discovery has reached Normal. First (0) and FirstTimeOut (1) both report
     * false.
     */
    public boolean GetPollingStatus() {
        if(mDriver == null)
        {
            return false;
        }

        if(mDriver.Polling == null)
        {
            return false;
        }

        if((mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1))
        {
            return false;
        }

        return true;
    }

    /**
     * Debug output gated by the inherited log_sw switch. Warnings and errors elsewhere call Log
     * directly, regardless of the switch.
     */
    @Override
    public void DeviceLog(String strLog) {
        if (!log_sw) {
            return;
        }

        Log.d(TAG, strLog);
    }

    /**
     * Adds this controller's change name to the inherited ChangedBRList during boot.
     */
    @Override
    protected void do_boot() {
        ChangedBRList.add("VENTILCHANGEDforSVC");
        return;
    }

    /**
     * Runs one polling step. In First or FirstTimeOut it probes the unit. In Normal it runs auto
     * air-clean, the reservation schedule and a status read. Any other polling value replaces the
     * Driver so that the next call starts discovery again.
     */
    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");

        // FirstTimeOut keeps probing on every call, so a unit that answers late still reaches
        // Normal.
        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        {
            // The counter advances only while still in First. Once FirstTimeOut is set, the Status
            // == 0 test fails and the count stops changing.
            if((mDriver.Polling.Status == 0) && (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT))
            {
                mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;

                Log.i(TAG, "--------------------------------------------------");
                Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                Log.i(TAG, "--------------------------------------------------");
            }

            VERSION2 version2 = Send_GetVersion2();

            // A failed Version2 query is not fatal. The Support2 flags are rebuilt from a zero
            // byte and an empty VERSION2 is stored instead.
            if (version2 != null) {
                // Support2 is installed before any status read because ReplyParsing and
                // Send_SetOnOff consult WindowVenti and Wind0Use.
                mDriver.Status.Support2 = new DataClasses.Venti.SUPPORT2(version2.Support2);
                mDriver.Version2 = version2;
                Log.i(TAG, mDriver.Version2.ToDebugString());
            } else {
                mDriver.Status.Support2 = new DataClasses.Venti.SUPPORT2((byte)0);
                mDriver.Version2 = new VERSION2();
            }

            this.Sleep(100);

            // Older units go to Normal as soon as a status reply parses. The reply is not merged
            // here, so the first Normal poll fills mDriver.Status.
            if(mbisOldVentilation) {
                DataClasses.Venti VentiStatuse = Send_GetStatus();
                if(VentiStatuse != null)
                {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                }
            } else {
                // Newer units must answer the version query first. Its support byte is installed
                // before the status read so that ReplyParsing decodes the status with the matching
                // capability flags.
                VERSION version = Send_GetVersion();

                if (version != null) {
                    mDriver.Status.Support = new DataClasses.Venti.SUPPORT(version.Support);
                    mDriver.Version = version;
                    Log.i(TAG, mDriver.Version.ToDebugString());

                    // Units without a room controller do not report reservation state, so it is
                    // restored from the database. ReplyParsing then copies this local value into
                    // every status it parses.
                    if (mDriver.Status.Support.RoomController == false) {
                        mDriver.Status.Reservation = DB_GetVentiReserveOnOff();
                    }

                    this.Sleep(150);

                    DataClasses.Venti Status = Send_GetStatus();
                    if (Status != null) {
                        UpdateVariables(Status);
                    }

                    // Normal is entered even if this status read failed, because the version reply
                    // already showed the unit answers. A failed version reply leaves the state
                    // unchanged, and the probe repeats on the next call.
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                }
            }
        }
        else if(mDriver.Polling.Status == Driver.PollingList.STATUS.Normal)
        {
            // 자동환기 
            if(bVentilAutoAirCleanSupport) {

                // Periodic check. Math.abs also fires it when the wall clock jumps backward by
                // more than the interval.
                if (bRunHDCVentilAutoClean) {

                    long newTimeTick = System.currentTimeMillis();

                    if(Math.abs(newTimeTick - mDriver.Polling.lHDCAutoAirCleanCheckTimeTick) > lHDCAUTOAIRCLEAN_CHECK_TIME_TICK) {
                        checkVentilAutoClean();
                        mDriver.Polling.lHDCAutoAirCleanCheckTimeTick = newTimeTick;
                        Sleep(100); // Delay
                    }

                }
            }

            // Acts only when a reservation is active, and sends nothing when the unit already
            // matches the current hour's entry.
            ReservationAction(false);

            // Status is read after any reservation or air-clean commands, so this poll ends with
            // the state those commands produced.
            DataClasses.Venti Status = Send_GetStatus();

            if (Status != null) {
                UpdateVariables(Status);
            }
        }
        else
        {
            Log.w(TAG, "[do_ctr] mDriver.Polling.Status  Out of Range !!! (mDriver.Polling.Status:" + mDriver.Polling.Status + ")");
            // A fresh Driver starts in First, so the next do_ctr call probes the unit again.
            mDriver = new Driver();
        }
    }

    /**
     * Re-reads both capability bytes and the status in the same order as discovery, without
     * touching the polling state.
     */
    protected void CheckVersion(){
        VERSION2 version2 = Send_GetVersion2();

        if (version2 != null) {
            mDriver.Status.Support2 = new DataClasses.Venti.SUPPORT2(version2.Support2);
            mDriver.Version2 = version2;
            Log.i(TAG, mDriver.Version2.ToDebugString());
        } else {
            mDriver.Status.Support2 = new DataClasses.Venti.SUPPORT2((byte)0);
            mDriver.Version2 = new VERSION2();
        }

        this.Sleep(100);

        VERSION version = Send_GetVersion();

        if (version != null) {
            mDriver.Status.Support = new DataClasses.Venti.SUPPORT(version.Support);
            mDriver.Version = version;
            Log.i(TAG, mDriver.Version.ToDebugString());

            if (mDriver.Status.Support.RoomController == false) {
                mDriver.Status.Reservation = DB_GetVentiReserveOnOff();
            }

            this.Sleep(150);

            DataClasses.Venti Status = Send_GetStatus();
            if (Status != null) {
                UpdateVariables(Status);
            }
        }
    }

    /**
     * Answers read-only queries from cached state, with no bus traffic. It returns FAIL;-110 until
     * discovery has finished, FAIL;-2 when parameter parsing fails, and FAIL;-1 for a null or
     * unrecognised command.
     */
    @Override
    public String NoSinkCtrl(String strParam) {
        DeviceLog("[NoSinkCtrl] Start");

        DeviceManager.CtrDevFormat ctrDeviceFMT;

        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        ctrDeviceFMT = GetCtrDevParamParsing(strParam, 5);
        if(ctrDeviceFMT.ret != 0)
        {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctrDeviceFMT.ret + ")");
            return "FAIL;-2";
        }

        if(ctrDeviceFMT.CmdStr != null)
        {
            if(ctrDeviceFMT.CmdStr.equals("Refresh"))
            {
                return RefreshResult();
            }
            else if(ctrDeviceFMT.CmdStr.equals("GetReservationSchedule"))
            {
                return RefreshResultReservationSchedule();
            }
        }

        return "FAIL;-1";
    }

    /**
     * Handles write commands. Each branch stores its result string in DevCtrlSHM.retVal and also
     * returns it. Codes: FAIL;-110 before discovery ends, FAIL;-2 for bad parameters, FAIL;-300
     * for out-of-range values, FAIL;-1010 for features the capability bytes lack, FAIL;-111 when
     * the exchange fails, FAIL;-108 when the schedule cannot be saved, and UNKNOWNCMD otherwise.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem DevCtrlSHM) {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + DevCtrlSHM.cmd);
        DeviceLog("StrArg : " + DevCtrlSHM.StrArg);

        DeviceManager.CtrDevFormat ctrDeviceFMT;

        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            DevCtrlSHM.retVal = "FAIL;-110";
            return "FAIL;-110";
        }

        ctrDeviceFMT = GetCtrDevParamParsing(DevCtrlSHM.StrArg);
        if(ctrDeviceFMT.ret != 0)
        {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDeviceFMT.ret + ")");
            DevCtrlSHM.retVal = "FAIL;-2";
            return "FAIL;-2";
        }

        // Every command carries five parameter bytes except SetReservationSchedule, which carries
        // one byte per hour of the day.
        int iParamLength = 5;

        if(ctrDeviceFMT.CmdStr.equals("SetReservationSchedule"))
            iParamLength = 24;

        if(ctrDeviceFMT.param.length != iParamLength)
        {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Paramlength Not Match (param.length:" + ctrDeviceFMT.param.length + ", Paramlength:" + iParamLength + ")");
            DevCtrlSHM.retVal = "FAIL;-2";
            return "FAIL;-2";
        }

        if(ctrDeviceFMT.CmdStr.equals("Refresh"))
        {
            DataClasses.Venti Status;

            // Unlike the Refresh in NoSinkCtrl, this reads the device first and merges the reply,
            // so the returned string reflects the unit's current state.
            Status = Send_GetStatus();
            if(Status != null)
            {
                UpdateVariables(Status);
                DevCtrlSHM.retVal = RefreshResult();

                return DevCtrlSHM.retVal;
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
                return "FAIL;-111";
            }
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetOnOff"))
        {
            boolean OnOff = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            // A running timer is cancelled before switching power. Its result is not checked, so
            // the on/off command goes ahead either way.
            if(mDriver.Status.Timer != 0)
            {
                Send_SetTimer((byte)0x00);
                this.Sleep(100);
            }

            // Sends with Reservation false and the current fan speed, so a manual switch keeps the
            // speed and, on room-controller units, is encoded as plain 0 or 1.
            if(Send_SetOnOff(OnOff, false, mDriver.Status.Wind) == true)
            {
                // Without a room controller the reservation flag lives only locally, so a manual
                // power change clears it here and persists it. Room-controller units get code 0 or
                // 1, which ReplyParsing decodes as no reservation.
                if((mDriver.Status.Support.RoomController == false) && (mDriver.Status.Reservation == true))
                {
                    mDriver.Status.Reservation = false;
                    DB_SetVentiReserveOnOff(mDriver.Status.Reservation);
                    StatusChanged();
                }

                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetWind"))
        {
            byte ChangeWind = ctrDeviceFMT.param[0];

            if(DataClasses.Venti.WIND.CheckRange(ChangeWind) == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetWind][ChangeWind] Out Of Range (ChangeWind:" + ChangeWind + ")");
                DevCtrlSHM.retVal = "FAIL;-300";
                return "FAIL;-300";
            }

            // Changing speed while a reservation runs ends the reservation: the on/off frame is
            // resent with the new speed and Reservation false.
            if(mDriver.Status.Reservation == true)
            {
                if(Send_SetOnOff(mDriver.Status.OnOff, false, ChangeWind) == true)
                {
                    if(mDriver.Status.Support.RoomController == false)
                    {
                        if(mDriver.Status.Reservation == true)
                        {
                            mDriver.Status.Reservation = false;
                            DB_SetVentiReserveOnOff(mDriver.Status.Reservation);
                            StatusChanged();
                        }

                        // On units without a room controller the speed also goes out as its own
                        // command after the on/off frame. Its result does not affect the SUCCESS
                        // reply.
                        this.Sleep(100);
                        Send_SetWind(ChangeWind);
                    }

                    DevCtrlSHM.retVal = "SUCCESS";
                }
                else
                {
                    DevCtrlSHM.retVal = "FAIL;-111";
                }
            }
            else
            {
                if(Send_SetWind(ChangeWind) == true)
                {
                    DevCtrlSHM.retVal = "SUCCESS";
                }
                else
                {
                    DevCtrlSHM.retVal = "FAIL;-111";
                }
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetTimer"))
        {
            byte ChangeTimer = ctrDeviceFMT.param[0];

            // TIMER.CheckRange accepts 0xFF, and otherwise unsigned values up to 90 when
            // mVentilInfo is 32 or up to 240 for any other value.
            if(TIMER.CheckRange(ChangeTimer) == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetTimer][ChangeTimer] Out Of Range (ChangeTimer:" + ToByteString(ChangeTimer) + ")");
                DevCtrlSHM.retVal = "FAIL;-300";
                return "FAIL;-300";
            }

            if(Send_SetTimer(ChangeTimer) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetReservationOnOff"))
        {
            boolean ReservationOnOff = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if(mDriver.Status.Timer != 0)
            {
                Send_SetTimer((byte)0x00);
                this.Sleep(100);
            }

            byte ChangeWind;
            // Enabling runs ReservationAction with force, which sends the current hour's on/off
            // state and speed at once. Disabling turns the unit off at LOW speed with the
            // reservation code cleared.
            if(ReservationOnOff == true)
            {
                if(ReservationAction(true) == true)
                {
                    if(mDriver.Status.Support.RoomController == false)
                    {
                        // Only non-room-controller units keep the flag locally. Room-controller
                        // units report it back in their status byte.
                        mDriver.Status.Reservation = ReservationOnOff;
                        DB_SetVentiReserveOnOff(mDriver.Status.Reservation);
                        StatusChanged();
                    }

                    DevCtrlSHM.retVal = "SUCCESS";
                }
                else
                {
                    DevCtrlSHM.retVal = "FAIL;-111";
                }
            }
            else
            {
                ChangeWind = DataClasses.Venti.WIND.LOW;

                if(Send_SetOnOff(false, ReservationOnOff, ChangeWind) == true)
                {
                    if(mDriver.Status.Support.RoomController == false)
                    {
                        mDriver.Status.Reservation = ReservationOnOff;
                        DB_SetVentiReserveOnOff(mDriver.Status.Reservation);
                        StatusChanged();
                    }

                    DevCtrlSHM.retVal = "SUCCESS";
                }
                else
                {
                    DevCtrlSHM.retVal = "FAIL;-111";
                }
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetReservationSchedule"))
        {
            // Validation and storage both happen in SaveReservationData. A rejected value and a
            // failed database write both yield FAIL;-108.
            if(SaveReservationData(ctrDeviceFMT.param) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-108";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetHeater"))
        {
            // Heater, ByPass, FilterReset, AutoDriving, InnerCycle and OutAirClean are gated on
            // the version support byte. SleepMode is gated on the Version2 byte.
            if(mDriver.Status.Support.Heater == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetHeater]" + "Heater - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean OnOff = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if(Send_SetHeater(OnOff) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetByPass"))
        {
            if(mDriver.Status.Support.ByPass == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetByPass]" + "ByPass - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean OnOff = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if(Send_SetByPass(OnOff) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetFilterReset"))
        {
            if(mDriver.Status.Support.FilterReset == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetFilterReset]" + "FilterReset - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            if(Send_SetFilterReset() == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetAutoDriving"))
        {
            if(mDriver.Status.Support.AutoDriving == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetAutoDriving]" + "AutoDriving - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean OnOff = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if(Send_SetAutoDriving(OnOff) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetInnerCycle"))
        {
            if(mDriver.Status.Support.InnerCycle == false)
            {
                Log.w(TAG, "[do_ctrEmm -> InnerCycle]" + "InnerCycle - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean InnerCycleUse = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            // Inner cycle and outdoor clean share one command with separate bits, so turning one
            // on sends the other as off.
            if(Send_Set_InnerCycle_OutClean_AirAuto(InnerCycleUse, false, false) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetOutAirClean"))
        {
            if(mDriver.Status.Support.OutAirClean == false)
            {
                Log.w(TAG, "[do_ctrEmm -> OutAirClean]" + "OutAirClean - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean OutAirClean = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if(Send_Set_InnerCycle_OutClean_AirAuto(false, OutAirClean, false) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetAirCleanAuto"))
        {
            // Auto air clean needs at least one of inner cycle or outdoor clean, because
            // procVentilAutoAirClean switches between those modes.
            if((mDriver.Status.Support.InnerCycle == false) && (mDriver.Status.Support.OutAirClean == false))
            {
                Log.w(TAG, "[do_ctrEmm -> AirCleanAuto]" + "AirCleanAuto - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean OnOff = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if (bVentilAutoAirCleanSupport) {
                Log.w(TAG, "[do_ctrEmm -> AirCleanAuto] OnOff[" + OnOff + "]");

                if (OnOff) {
                    // Enabling first sets the timer to 0x78 through Send_SetTimer, and the flag
                    // stays unchanged if that fails. When mVentilInfo is 32 the timer limit is 90,
                    // so 0x78 (120) is refused by TIMER.CheckRange before anything is sent.
                    byte ChangeWind = (byte) 0x78;
                    boolean bResult = Send_SetTimer(ChangeWind);
                    Log.w(TAG, "[do_ctrEmm] Send_SetTimer(0x78) -> bResut [" + bResult + "]");

                    if (!bResult) {
                        DevCtrlSHM.retVal = "FAIL;-111";
                        return "FAIL;-111";
                    }

                    // Setting the flag also rearms the check tick, so the next Normal poll runs
                    // the air-quality adjustment.
                    setHDCVentilAutoCleanStatus(true);
                } else {
                    setHDCVentilAutoCleanStatus(false);
                }

                DevCtrlSHM.retVal = "SUCCESS";
            } else {
                setHDCVentilAutoCleanStatus(false);

                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            return DevCtrlSHM.retVal;
        }
        else if(ctrDeviceFMT.CmdStr.equals("SetSleepMode"))
        {
            if(mDriver.Status.Support2.SleepMode == false)
            {
                Log.w(TAG, "[do_ctrEmm -> SetSleepMode]" + "SleepMode - Not Support !!!");
                DevCtrlSHM.retVal = "FAIL;-1010";
                return "FAIL;-1010";
            }

            boolean SleepMode = (ctrDeviceFMT.param[0] == 0x00) ? false : true;

            if(Send_SetSleepMode(SleepMode) == true)
            {
                DevCtrlSHM.retVal = "SUCCESS";
            }
            else
            {
                DevCtrlSHM.retVal = "FAIL;-111";
            }

            return DevCtrlSHM.retVal;
        }
        else
        {
            // Command names are compared case-sensitively. Any other string returns UNKNOWNCMD.
            DevCtrlSHM.retVal = "UNKNOWNCMD";
            return "UNKNOWNCMD";
        }
    }

    /**
     * Builds "SUCCESS;" followed by 17 fields, each ending in ';', in this order: on/off,
     * reservation, wind, timer, fault byte, support byte, support2 byte, heater status, heater
     * minutes, bypass, auto driving, bathroom, inner cycle, outdoor clean, air-clean auto, auto
     * air-clean flag and sleep. Booleans print as true/false and bytes as signed decimals, e.g.
     * "SUCCESS;true;false;1;0;...". Fields are positional, so their order is part of the reply
     * format.
     */
    private String RefreshResult()
    {
        // Returned unchanged if building the string throws.
        String Result = "FAIL;-100000";
        DeviceLog("RefreshResult call : ");

        if((mDriver.Polling.Status == Driver.PollingList.STATUS.First) || (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut))
        {
            Result = "FAIL;-110";
            return Result;
        }

        try
        {
            if(mDriver == null)
            {
                Result = "FAIL;-110";
                return Result;
            }

            StringBuffer ResultBuffer = new StringBuffer();

            ResultBuffer.append("SUCCESS;").append(mDriver.Status.OnOff).append(";").append(mDriver.Status.Reservation).append(";")
                    .append(mDriver.Status.Wind).append(";").append(mDriver.Status.Timer).append(";").append(mDriver.Status.Fault.FaultByte).append(";")
                    .append(mDriver.Status.Support.SupportByte).append(";").append(mDriver.Status.Support2.SupportByte2).append(";")
                    .append(mDriver.Status.HeaterStatus).append(";").append(mDriver.Status.HeaterTimeRemaining).append(";")
                    .append(mDriver.Status.ByPass).append(";").append(mDriver.Status.AutoDriving).append(";").append(mDriver.Status.BathRoom).append(";").append(mDriver.Status.InnerCycle).append(";")
                    .append(mDriver.Status.OutAirClean).append(";").append(mDriver.Status.AirCleanAuto).append(";").append(mDriver.Status.HDCAutoAirClean).append(";")
                    .append(mDriver.Status.Sleep).append(";");

            Result = ResultBuffer.toString();
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("",TAG, e);
        }

        DeviceLog(" RefreshResult return : " + Result);

        return Result;
    }

    /**
     * Returns "SUCCESS;" followed by the 24 hourly schedule bytes, index 0 being hour 0 of
     * HOUR_OF_DAY, each ending in ';'. A null or wrongly sized schedule yields FAIL;-110.
     */
    private String RefreshResultReservationSchedule()
    {
        String Result = "FAIL;-100000";
        DeviceLog("RefreshResultReservationSchedule call : ");

        try
        {
            if(mDriver == null)
            {
                Result = "FAIL;-110";
                return Result;
            }

            if(mDriver.ReservationSchedule == null)
            {
                Result = "FAIL;-110";
                return Result;
            }

            if(mDriver.ReservationSchedule.length != 24)
            {
                Result = "FAIL;-110";
                return Result;
            }

            StringBuffer ResultBuffer = new StringBuffer();

            ResultBuffer.append("SUCCESS;");

            for(int i = 0 ; i < mDriver.ReservationSchedule.length ; i++)
            {
                ResultBuffer.append(mDriver.ReservationSchedule[i]).append(";");
            }

            Result = ResultBuffer.toString();
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] RefreshResultReservationSchedule");
            LogUtil.errorLogInfo("",TAG, e);
        }

        DeviceLog(" RefreshResult return : " + Result);

        return Result;
    }

    /**
     * Request codes placed in the command position of each SendNRead_Fixed frame. Each request
     * carries five data bytes, and the parsers accept only five-byte replies.
     */
    public static class CMDList
    {
        public static final class Req
        {
            public static final byte GetStatus                      = 0x00;
            public static final byte SetOnOff                       = 0x01;
            public static final byte SetWind                        = 0x03;
            public static final byte SetTimer                       = 0x04;
            public static final byte GetVersion                     = 0x05;
            public static final byte SetByPass                      = 0x07;
            public static final byte SetHeater                      = 0x08;
            public static final byte SetFilterReset                 = 0x09;
            public static final byte SetAutoDriving                 = 0x0A;     // AutoDriving : 자동 모드
            public static final byte Set_InnerCycle_OutClean_AirAuto= 0x0B;     // InnerCycle : 실내 순환 모드, OutClean : 외기청정 모드, AirAuto : 공기청정 자동 모드
            public static final byte SetStatusClr                   = 0x21;     // DataByte 1 : 관리자 제어 여부

            public static final byte GetVersion2                    = 0x15;
            public static final byte SetSleepMode                   = 0x0C;
        }
    }

    /**
     * Sends an all-zero payload, decodes the full reply with ReplyParsing and reports the outcome
     * to AddDoCount. Returns null when there is no reply or it is malformed, leaving
     * mDriver.Status untouched.
     */
    private DataClasses.Venti Send_GetStatus()
    {
        DeviceLog("[Send_GetStatus] Start");

        byte[] SenDataByte = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        byte[] RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetStatus, SenDataByte);

        DataClasses.Venti Reply;
        Reply = ReplyParsing(RecvDataByte, true);
        if(Reply == null)
        {
            DeviceLog("[Send_GetStatus] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Reply;
    }

    /**
     * Acknowledges the external-control flag on window units. Bit 0 of the first payload byte is
     * set when the given status holds CTR_EXIST, and the reply's first byte may carry nothing but
     * bit 0.
     */
    private boolean Send_SetStatusClr(DataClasses.Venti ClearStatus)
    {
        DeviceLog("[Send_SetStatusClr] Start");

        if(ClearStatus == null)
        {
            Log.w(TAG, "[Send_SetStatusClr] Param - ClearStatus is null !!!");
            return false;
        }

        boolean FailCheck = false;

        byte[] SenDataByte = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        if(ClearStatus.EtcCtr == DataClasses.Venti.ETC_CTR.CTR_EXIST)
        {
            SenDataByte[0] = (byte)(SenDataByte[0] | (byte)0x01);
        }

        byte[] RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetStatusClr, SenDataByte);

        if(RecvDataByte == null)
        {
            FailCheck = true;
            DeviceLog("[Send_SetStatusClr] Reply is null");
        }
        else
        {
            if(RecvDataByte.length != 5)
            {
                Log.w(TAG, "[Send_SetStatusClr] Reply.length  fail ... " + RecvDataByte.length);
                FailCheck = true;
            }
            else
            {
                byte D1 = RecvDataByte[0];

                // The mask 0xFE isolates bits 1-7, so a reply byte of 0x01 passes and 0x03 fails.
                if((D1 & (byte)0xFE) != (byte)0x00)
                {
                    Log.w(TAG, "[Send_SetStatusClr] D1 (Ack) : Unused Bit Set !!! " + String.format("0x%02X", D1));
                    FailCheck = true;
                }
            }
        }

        if(FailCheck == true)
        {
            AddDoCount(false);
            DeviceLog("[Send_SetStatusClr] FAIL");
            return false;
        }

        AddDoCount(true);
        DeviceLog("[Send_SetStatusClr] END");

        return true;
    }

    /**
     * Builds the payload [0, on/off code, wind, 0, 0]. Without a room controller the code is 0 or
     * 1. With one, Reservation true gives 2 (on) or 3 (off) and otherwise 0 or 1, matching how
     * ReplyParsing decodes the status byte.
     */
    private boolean Send_SetOnOff(boolean OnOff, boolean Reservation, byte Wind)
    {
        DeviceLog("[Send_SetOnOff] Start "
                + "(OnOff:" + OnOff + ", "
                + "Reservation:" + Reservation + ", "
                + "Wind:" + DataClasses.Venti.WIND.ToDebugString(Wind) + ")");

        // An out-of-range speed is fatal only when neither WindowVenti nor Wind0Use is supported.
        // Otherwise it is replaced by LOW, e.g. a speed of 0 on a window unit goes out as LOW.
        if(DataClasses.Venti.WIND.CheckRange(Wind) == false)
        {
            if((mDriver.Status.Support2.WindowVenti == false) && (mDriver.Status.Support2.Wind0Use == false))
            {
                Log.w(TAG, "[Send_SetOnOff] Wind : Out Of Range !!! " + ToByteString(Wind));
                return false;
            }
            else
            {
                Wind = DataClasses.Venti.WIND.LOW;
            }
        }

        byte ChangeOnOff;

        if(mDriver.Status.Support.RoomController == false)
        {
            ChangeOnOff = (OnOff == false) ? (byte)0 : (byte)1;
        }
        else
        {
            if(Reservation == true)
            {
                ChangeOnOff = (OnOff == true) ? (byte)2 : (byte)3;
            }
            else
            {
                ChangeOnOff = (OnOff == false) ? (byte)0 : (byte)1;
            }
        }

        // Bathroom-capable units carry the stored VENTI_BATHROOM setting in bit 6 of the on/off
        // byte. A missing entry is created as "true", but the bit stays clear for this frame and
        // is set from the next call on.
        if(mDriver.Status.Support.BathRoom == true)
        {
            WallpadStatusData tmpWallpadStatusData = new WallpadStatusData(ServiceMain.svcContext);

            String sBathRoomData =  tmpWallpadStatusData.GetWallPADData("VENTI_BATHROOM");

            if(sBathRoomData == null)
            {
                tmpWallpadStatusData.insertWallPADDB("VENTI_BATHROOM", "true");
            }
            else if(sBathRoomData.equalsIgnoreCase("true"))
            {
                ChangeOnOff = (byte)(ChangeOnOff | (byte)0x40);
            }

            tmpWallpadStatusData.closeDB();
        }

        byte[] SenDataByte = {(byte)0x00, (byte)ChangeOnOff, (byte)Wind, (byte)0x00, (byte)0x00};

        byte[] RecvDataByte;
        DataClasses.Venti Reply;

        // Both branches send the same frame. With a gateway the reply is only length-checked and
        // not merged, so state changes arrive through the next status poll.
        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetOnOff, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetOnOff, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_SetOnOff] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }

        AddDoCount(true);
        return true;
    }

    /**
     * Sends the speed in the third payload byte. An out-of-range speed is allowed only as 0 on
     * WindowVenti units, where it becomes LOW; unlike Send_SetOnOff, Wind0Use alone does not allow
     * it.
     */
    private boolean Send_SetWind(byte Wind)
    {
        DeviceLog("[Send_SetWind] Start "
                + "(Wind:" + DataClasses.Venti.WIND.ToDebugString(Wind) + ")");

        if(DataClasses.Venti.WIND.CheckRange(Wind) == false)
        {
            if((mDriver.Status.Support2.WindowVenti == true) && (Wind == (byte)0x00))
            {
                Wind = DataClasses.Venti.WIND.LOW;
            }
            else
            {
                Log.w(TAG, "[Send_SetWind] Wind : Out Of Range !!! " + ToByteString(Wind));
                return false;
            }
        }

        byte[] SenDataByte = {(byte)0x00, (byte)0x00, (byte)Wind, (byte)0x00, (byte)0x00};
        byte[] RecvDataByte;
        DataClasses.Venti Reply;

        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetWind, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetWind, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_SetWind] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }

        AddDoCount(true);
        return true;
    }

    /**
     * Sends the timer in the second payload byte after TIMER.CheckRange, which reads the byte as
     * unsigned. Callers in this class pass 0 to cancel a running timer.
     */
    private boolean Send_SetTimer(byte Timer)
    {
        DeviceLog("[Send_SetTimer] Start "
                + "(Timer:" + Timer + ")");

        if(TIMER.CheckRange(Timer) == false)
        {
            Log.w(TAG, "[Send_SetTimer] Timer : Out Of Range !!! " + ToByteString(Timer));
            return false;
        }

        byte[] SenDataByte = {(byte)0x00, (byte)Timer, (byte)0x00, (byte)0x00, (byte)0x00};
        byte[] RecvDataByte;
        DataClasses.Venti Reply;

        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetTimer, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetTimer, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_SetTimer] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }


        AddDoCount(true);
        return true;
    }

    private boolean Send_SetByPass(boolean OnOff)
    {
        DeviceLog("[Send_SetByPass] Start "
                + "(OnOff:" + OnOff + ")");

        // 0x10 is the same bit that ReplyParsing reads as bypass in the second status byte.
        byte ChangeOnOff = (OnOff == false) ? (byte)0 : (byte)0x10;

        byte[] SenDataByte = {(byte)0x00, (byte)ChangeOnOff, (byte)0x00, (byte)0x00, (byte)0x00};

        byte[] RecvDataByte;
        DataClasses.Venti Reply;

        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetByPass, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetByPass, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_SetByPass] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetHeater(boolean OnOff)
    {
        DeviceLog("[Send_SetHeater] Start "
                + "(OnOff:" + OnOff + ")");


        // The heater flag goes in the first payload byte at 0x40, the low bit of the two-bit
        // heater field that ReplyParsing reads from bits 6-7.
        byte ChangeOnOff = (OnOff == false) ? (byte)0 : (byte)0x40;

        byte[] SenDataByte = {(byte)ChangeOnOff, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        byte[] RecvDataByte;
        DataClasses.Venti Reply = null;

        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetHeater, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetHeater, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_SetHeater] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }

        AddDoCount(true);
        return true;
    }

    /**
     * Decodes the reply fully even through a gateway but does not merge it, so the next status
     * poll picks up any change.
     */
    private boolean Send_SetFilterReset()
    {
        DeviceLog("[Send_SetFilterReset] Start");

        byte[] SenDataByte = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        byte[] RecvDataByte;
        DataClasses.Venti Reply;

        RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetFilterReset, SenDataByte);
        Reply = ReplyParsing(RecvDataByte, true);

        if(Reply == null)
        {
            DeviceLog("[Send_SetFilterReset] Reply is null");
            AddDoCount(false);
            return false;
        }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetSleepMode(boolean SleepMode)
    {
        DeviceLog("[Send_SetSleepMode] Start");

        // 0x20 goes in the second payload byte. In status replies, ReplyParsing reads sleep from
        // bit 4 of the third byte instead.
        byte ChangeSleepMode = (SleepMode == false) ? (byte)0x00 : (byte)0x20;
        byte[] SenDataByte = {(byte)0x00, (byte)ChangeSleepMode, (byte)0x00, (byte)0x00, (byte)0x00};
        byte[] RecvDataByte;
        DataClasses.Venti Reply;

        RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetSleepMode, SenDataByte);
        Reply = ReplyParsing(RecvDataByte, true);

        if(Reply == null)
        {
            DeviceLog("[Send_SetSleepMode] Reply is null");
            AddDoCount(false);
            return false;
        }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetAutoDriving(boolean OnOff)
    {
        DeviceLog("[Send_SetAutoDriving] Start "
                + "(OnOff:" + OnOff + ")");

        // 0x20 matches the auto-driving bit that ReplyParsing reads from the second status byte.
        byte ChangeOnOff = (OnOff == false) ? (byte)0 : (byte)0x20;

        byte[] SenDataByte = {(byte)0x00, (byte)ChangeOnOff, (byte)0x00, (byte)0x00, (byte)0x00};

        byte[] RecvDataByte;
        DataClasses.Venti Reply = null;

        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetAutoDriving, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.SetAutoDriving, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_SetAutoDriving] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }

        AddDoCount(true);
        return true;
    }

    private boolean Send_Set_InnerCycle_OutClean_AirAuto(boolean InnerCycleUse, boolean OutCleanUse, boolean AirAutoUse)
    {
        DeviceLog("[Send_Set_InnerCycle_OutClean_AirAuto] Start "
                + "(InnerCycleUse:" + InnerCycleUse + ") /"
                + "(OutCleanUse : " + OutCleanUse + ") / "
                + "(AirAutoUse : " + AirAutoUse + ")");

        // Bits follow the second status byte: 0x04 inner cycle, 0x08 outdoor clean, 0x80 air-clean
        // auto. For example, (true, false, false) sends 0x04, and (false, false, false) sends 0,
        // switching both modes off.
        byte ChangeByte = 0;

        if(InnerCycleUse == true)
            ChangeByte = (byte)(ChangeByte | (byte)0x04);

        if(OutCleanUse == true)
            ChangeByte = (byte)(ChangeByte | (byte)0x08);

        if(AirAutoUse == true)
            ChangeByte = (byte)(ChangeByte | (byte)0x80);

        byte[] SenDataByte = {(byte)0x00, (byte)ChangeByte, (byte)0x00, (byte)0x00, (byte)0x00};

        byte[] RecvDataByte;
        DataClasses.Venti Reply = null;

        if(Version.getGatewayUsage() == false)
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.Set_InnerCycle_OutClean_AirAuto, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, true);
        }
        else
        {
            RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.Set_InnerCycle_OutClean_AirAuto, SenDataByte);
            Reply = ReplyParsing(RecvDataByte, false);
        }

        if(Reply == null)
        {
            DeviceLog("[Send_Set_InnerCycle_OutClean_AirAuto] Reply is null");
            AddDoCount(false);
            return false;
        }

        if(Version.getGatewayUsage() == false)
        {
            UpdateVariables(Reply);
        }

        AddDoCount(true);
        return true;
    }

    /**
     * Decodes a five-byte status reply against the current capability flags. With bReplyParsing
     * false only null and length are checked, and a Venti with no reply fields set is returned.
     * Any field outside its range rejects the whole reply with null, so callers never merge a
     * partly valid status.
     */
    private DataClasses.Venti ReplyParsing(byte[] Reply, boolean bReplyParsing)
    {
        if(Reply == null)
        {
            DeviceLog("[ReplyParsing] Reply is null");
            return null;
        }

        // Every request in this class, including version queries, expects exactly five bytes back.
        if(Reply.length != 5)
        {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail ... " + Reply.length);
            return null;
        }

        DataClasses.Venti ReplyVenti = new DataClasses.Venti();

        if(bReplyParsing == false)
        {
            return ReplyVenti;
        }

        byte D1 = Reply[0];

        // Heater units put the heater state in bits 6-7 and the remaining minutes (0-60) in bits
        // 0-5, e.g. 0x5E gives state 1 and 30 minutes. Other units must send exactly 0x80.
        if(mDriver.Status.Support.Heater == true)
        {
            ReplyVenti.HeaterStatus = (byte)((D1 >> 6) & (byte)0x03);

            if(DataClasses.Venti.HEATER.CheckRange(ReplyVenti.HeaterStatus) == false)
            {
                Log.w(TAG, "[ReplyParsing] D1 : HeaterStatus fail ... (D1:" + String.format("0x%02X", D1) + ")");
                return null;
            }

            ReplyVenti.HeaterTimeRemaining = (byte)(D1 & (byte)0x3F);
            // A signed comparison is enough here because the 0x3F mask keeps the value between 0
            // and 63.
            if(ReplyVenti.HeaterTimeRemaining > (byte)60)
            {
                Log.w(TAG, "[ReplyParsing] D1 : HeaterTimeRemaining fail ... (D1:" + String.format("0x%02X", D1) + ")");
                return null;
            }
        }
        else
        {
            if(D1 != (byte)0x80)
            {
                Log.w(TAG, "[ReplyParsing] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");
                return null;
            }
        }

        byte D2 = Reply[1];

        // Each recognised feature bit is cleared once decoded, so only the on/off code remains. A
        // bit for an unsupported feature stays set and pushes the remainder out of range. For
        // example, 0x11 with bypass support gives bypass on and power on, but without that support
        // the remainder 17 rejects the reply.
        if((mDriver.Status.Support.ByPass == true) && ((byte)(D2 & (byte)0x10) != 0))
        {
            ReplyVenti.ByPass = true;
            D2 = (byte)(D2 & (byte)~0x10);
        }

        if((mDriver.Status.Support.AutoDriving == true) && ((byte)(D2 & (byte)0x20) != 0))
        {
            ReplyVenti.AutoDriving = true;
            D2 = (byte)(D2 & (byte)~0x20);
        }

        if((mDriver.Status.Support.BathRoom == true) && ((byte)(D2 & (byte)0x40) != 0))
        {
            ReplyVenti.BathRoom = true;
            D2 = (byte)(D2 & (byte)~0x40);
        }

        if((mDriver.Status.Support.InnerCycle == true) && ((byte)(D2 & (byte)0x04) != 0))
        {
            ReplyVenti.InnerCycle = true;
            D2 = (byte)(D2 & (byte)~0x04);
        }

        if((mDriver.Status.Support.OutAirClean == true) && ((byte)(D2 & (byte)0x08) != 0))
        {
            ReplyVenti.OutAirClean = true;
            D2 = (byte)(D2 & (byte)~0x08);
        }

        // Air-clean auto is decoded whatever the support flags say. Clearing bit 7 also keeps the
        // remainder from being negative.
        if((byte)(D2 & (byte)0x80) != 0)
        {
            ReplyVenti.AirCleanAuto = true;
            D2 = (byte)(D2 & (byte)0x7F);
        }

        // Non-room-controller units report only 0 (off) or 1 (on) and keep the locally held
        // reservation flag. Room-controller units report 0-3, where 1 and 2 mean on and 2 and 3
        // mean reservation, mirroring Send_SetOnOff.
        if(mDriver.Status.Support.RoomController == false)
        {
            if((D2 < (byte)0) || (D2 > (byte)1))
            {
                Log.w(TAG, "[ReplyParsing] D2 : ONOFF - Out Of Range 1 !!! (data:" + ToByteString(D2) + ")");
                return null;
            }

            if(D2 == (byte)1)
            {
                ReplyVenti.OnOff = true;
            }

            ReplyVenti.Reservation = mDriver.Status.Reservation;
        }
        else
        {
            if((D2 < (byte)0) || (D2 > (byte)3))
            {
                Log.w(TAG, "[ReplyParsing] D2 : ONOFF - Out Of Range 2 !!! (data:" + ToByteString(D2) + ")");
                return null;
            }

            if((D2 == (byte)1) || (D2 == (byte)2))
                ReplyVenti.OnOff = true;

            if((D2 == (byte)2) || (D2 == (byte)3))
                ReplyVenti.Reservation = true;
        }

        byte D3 = Reply[2];

        // The low nibble is the fan speed. A zero speed is kept only for WindowVenti or Wind0Use
        // units; otherwise the previously merged speed is reused.
        byte Wind = (byte)(D3 & (byte)0x0F);
        if(DataClasses.Venti.WIND.CheckRange(Wind) == false)
        {
            if(Wind != (byte)0x00)
            {
                Log.w(TAG, "[ReplyParsing] D3 : Wind - Out Of Range !!! (Wind:" + ToByteString(Wind) + ")");
                return null;
            }
            else
            {
                if((mDriver.Status.Support2.WindowVenti == false) && (mDriver.Status.Support2.Wind0Use == false))
                {
                    Wind = mDriver.Status.Wind;
                }
            }
        }
        ReplyVenti.Wind = Wind;

        // Bit 4 carries sleep mode and bit 5 the external-control flag. The flag is stored only
        // for window units without a room controller, where UpdateVariables acknowledges it.
        byte SleepMode = (byte)((D3 >> 4) & (byte)0x01);
        if(DataClasses.Venti.SLEEP.CheckRange(SleepMode) == false)
        {
            Log.w(TAG, "[ReplyParsing] D3 : Sleep - Out Of Range !!! (SleepMode:" + ToByteString(Wind) + ")");
            return null;
        }
        ReplyVenti.Sleep = SleepMode;

        byte EtcCtr = (byte)((D3 >> 5) & (byte)0x01);
        if(DataClasses.Venti.ETC_CTR.CheckRange(EtcCtr) == false)
        {
            Log.w(TAG, "[ReplyParsing] D3 : EtcCtr - Out Of Range !!! (EtcCtr:" + ToByteString(EtcCtr) + ")");
            return null;
        }
        if((mDriver.Status.Support.RoomController == false) && (mDriver.Status.Support2.WindowVenti == true))
        {
            ReplyVenti.EtcCtr = EtcCtr;
        }

        // The fourth byte is the timer, checked with the same unsigned limit used for outgoing
        // timer values.
        byte D4 = Reply[3];
        if(TIMER.CheckRange(D4) == false)
        {
            Log.w(TAG, "[ReplyParsing] D4 : Timer - Out Of Range !!! (data:" + ToByteString(D4) + ")");
            return null;
        }
        ReplyVenti.Timer = super.getInt(D4);

        // The fault byte must have bit 7 clear. The remaining bits go to FAULT, whose SafeMode
        // flag ReservationAction consults.
        byte D5 = Reply[4];
        if((byte)(D5 & (byte)0x80) != 0)
        {
            Log.w(TAG, "[ReplyParsing] D5 (Fault) : Unused Bit Set !!! (data:" + ToByteString(D5) + ")");
            return null;
        }

        ReplyVenti.Fault = new DataClasses.Venti.FAULT(D5);

        return ReplyVenti;
    }

    /**
     * Queries the version frame. A valid reply supplies the support byte that gates most features,
     * and a failure leaves the Driver's previous VERSION in place.
     */
    private VERSION Send_GetVersion()
    {
        DeviceLog("[Send_GetVersion] Start");

        byte[] SenDataByte = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        byte[] RecvDataByte;

        RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetVersion, SenDataByte);

        VERSION Reply = null;
        Reply = ReplyVersionParsing(RecvDataByte);
        if(Reply == null)
        {
            DeviceLog("[Send_GetVersion] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Reply;
    }

    /**
     * Queries the second capability byte. Both callers substitute an empty VERSION2 when this
     * returns null.
     */
    private VERSION2 Send_GetVersion2()
    {
        DeviceLog("[Send_GetVersion2] Start");

        byte[] SenDataByte = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        byte[] RecvDataByte;

        RecvDataByte = SendNRead_Fixed(DEVICE_ADDRESS, CMDList.Req.GetVersion2, SenDataByte);

        VERSION2 Reply = null;
        Reply = ReplyVersionParsing2(RecvDataByte);
        if(Reply == null)
        {
            DeviceLog("[Send_GetVersion2] Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Reply;
    }

    /**
     * Decoded version reply: firmware year and month bytes, the room-controller bit, the vendor
     * byte and the raw support byte that callers wrap in DataClasses.Venti.SUPPORT.
     */
    public static class VERSION
    {
        public byte Year = 0;
        public byte Month = 0;

        public boolean bRoomController = false;

        public int Vender = 0;
        public byte Support;

        public String ToDebugString()
        {
            StringBuffer DebugString = new StringBuffer();

            DebugString.append("==========================").append("\r\n");
            DebugString.append("VERSION").append("\r\n");
            DebugString.append("==========================").append("\r\n");

            DebugString.append("F/W Ver         : ").append(Year).append("-").append(Month).append("\r\n");
            DebugString.append("bRoomController : ").append(bRoomController).append("\r\n");
            DebugString.append("Vender          : ").append(String.format("0x%02x", Vender)).append("\r\n");
            DebugString.append("Support         : ").append(String.format("0x%02x", Support)).append("\r\n");
            DebugString.append("==========================");

            return DebugString.toString();
        }
    }

    /**
     * Raw second support byte; ReplyVersionParsing2 accepts only values using bits 0-2.
     */
    public static class VERSION2
    {
        public byte Support2 = 0;

        public String ToDebugString()
        {
            StringBuffer DebugString = new StringBuffer();

            DebugString.append("==========================").append("\r\n");
            DebugString.append("VERSION2").append("\r\n");
            DebugString.append("==========================").append("\r\n");

            DebugString.append("Support2         : ").append(String.format("0x%02x", Support2)).append("\r\n");
            DebugString.append("==========================");

            return DebugString.toString();
        }
    }

    /**
     * Layout: byte 1 must be 0x80, bytes 2-3 are year and month, byte 4 is the support byte whose
     * bit 0 marks a room controller, and byte 5 is the vendor.
     */
    private VERSION ReplyVersionParsing(byte[] Reply)
    {
        if(Reply == null)
        {
            DeviceLog("[ReplyVersionParsing] Reply is null");
            return null;
        }

        if(Reply.length != 5)
        {
            Log.w(TAG, "[ReplyVersionParsing] Reply.length  fail ... " + Reply.length);
            return null;
        }

        byte D1 = Reply[0];

        if(D1 != (byte)0x80)
        {
            Log.w(TAG, "[ReplyVersionParsing] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");
            return null;
        }

        VERSION ReplyVersion = new VERSION();
        ReplyVersion.Year = Reply[1];
        ReplyVersion.Month = Reply[2];

        byte D4 = Reply[3];
        if((D4 & (byte)0x01) != 0)
        {
            ReplyVersion.bRoomController = true;
        }

        ReplyVersion.Support = D4;
        ReplyVersion.Vender = Reply[4];

        return ReplyVersion;
    }

    /**
     * Uses the same header rule as ReplyVersionParsing. The second byte carries the Version2
     * support bits and may use only bits 0-2, so 0x05 passes and 0x09 fails.
     */
    private VERSION2 ReplyVersionParsing2(byte[] Reply)
    {
        if(Reply == null)
        {
            DeviceLog("[ReplyVersionParsing2] Reply is null");
            return null;
        }

        if(Reply.length != 5)
        {
            Log.w(TAG, "[ReplyVersionParsing2] Reply.length  fail ... " + Reply.length);
            return null;
        }

        byte D1 = Reply[0];

        if(D1 != (byte)0x80)
        {
            Log.w(TAG, "[ReplyVersionParsing2] D1 : fail ... (D1:" + String.format("0x%02X", D1) + ")");
            return null;
        }

        VERSION2 ReplyVersion2 = new VERSION2();

        byte D4 = Reply[1];
        if((byte)(D4 & (byte)0xF8) != 0)
        {
            Log.w(TAG, "[ReplyVersionParsing2] D4 (DeviceInfo) : Unused Bit Set !!! (data:" + ToByteString(D4) + ")");
            return null;
        }

        ReplyVersion2.Support2 = D4;

        return ReplyVersion2;
    }

    /**
     * Merges a parsed status into mDriver.Status field by field, counting a change only when a
     * value differs, and calls StatusChanged once at the end if anything changed. Optional fields
     * are copied only when the matching capability flag is set.
     */
    private void UpdateVariables(DataClasses.Venti Status)
    {
        if (mDriver == null) {
            return;
        }

        if (mDriver.Status == null) {
            return;
        }

        if (Status == null) {
            return;
        }

        boolean bIsUpdate = false;

        if(mDriver.Status.OnOff != Status.OnOff)
        {
            mDriver.Status.OnOff = Status.OnOff;

            bIsUpdate = true;

            // A unit seen switching off also stops the automatic air-clean mode and persists that.
            if(mDriver.Status.OnOff == false)
            {
                setHDCVentilAutoCleanStatus(false);
            }
        }

        if(mDriver.Status.Reservation != Status.Reservation)
        {
            mDriver.Status.Reservation = Status.Reservation;

            bIsUpdate = true;
        }

        if(mDriver.Status.Wind != Status.Wind)
        {
            mDriver.Status.Wind = Status.Wind;

            bIsUpdate = true;
        }
        if(mDriver.Status.Timer != Status.Timer)
        {
            mDriver.Status.Timer = Status.Timer;

            bIsUpdate = true;
        }
        if(mDriver.Status.Fault.FaultByte != Status.Fault.FaultByte)
        {
            mDriver.Status.Fault = Status.Fault;

            bIsUpdate = true;
        }

        // Replaces the Driver when cached capabilities disagree with the reply: a heater unit
        // reporting NOT_SUPPORT, or a gateway unit without heater support reporting a heater
        // state. Discovery restarts on the next poll, and this merge returns without calling
        // StatusChanged.
        if(mDriver.Status.Support.Heater == true)
        {
            if(mDriver.Status.HeaterStatus != Status.HeaterStatus)
            {
                if(Status.HeaterStatus == DataClasses.Venti.HEATER.NOT_SUPPORT)
                {
                    Log.w(TAG, "[UpdateVariables] HeaterStatus Not Support - Driver RESET !!! #1");
                    mDriver = new Driver();
                    return;
                }

                mDriver.Status.HeaterStatus = Status.HeaterStatus;
                bIsUpdate = true;
            }

            if(mDriver.Status.HeaterTimeRemaining != Status.HeaterTimeRemaining)
            {
                mDriver.Status.HeaterTimeRemaining = Status.HeaterTimeRemaining;
                bIsUpdate = true;
            }
        }
        else
        {
            if((Version.getGatewayUsage() == true) && (Status.HeaterStatus != DataClasses.Venti.HEATER.NOT_SUPPORT))
            {
                Log.w(TAG, "[UpdateVariables] HeaterStatus :" + DataClasses.Venti.HEATER.ToDebugString(Status.HeaterStatus) + " - Driver RESET !!! #2");
                mDriver = new Driver();
                return;
            }
        }

        if((mDriver.Status.Support.ByPass == true) && (mDriver.Status.ByPass != Status.ByPass))
        {
            mDriver.Status.ByPass = Status.ByPass;
            bIsUpdate = true;
        }

        if((mDriver.Status.Support.AutoDriving == true) && (mDriver.Status.AutoDriving != Status.AutoDriving))
        {
            mDriver.Status.AutoDriving = Status.AutoDriving;
            bIsUpdate = true;
        }

        if((mDriver.Status.Support.InnerCycle == true) && (mDriver.Status.InnerCycle != Status.InnerCycle))
        {
            mDriver.Status.InnerCycle = Status.InnerCycle;
            bIsUpdate = true;
        }

        if((mDriver.Status.Support.OutAirClean == true) && (mDriver.Status.OutAirClean != Status.OutAirClean))
        {
            mDriver.Status.OutAirClean = Status.OutAirClean;
            bIsUpdate = true;
        }

        if(mDriver.Status.AirCleanAuto != Status.AirCleanAuto)
        {
            mDriver.Status.AirCleanAuto = Status.AirCleanAuto;
            bIsUpdate = true;
        }

        // The auto air-clean flag is not part of the reply. It is copied from the static run flag
        // so that RefreshResult reports it.
        if (mDriver.Status.HDCAutoAirClean != bRunHDCVentilAutoClean) {
            mDriver.Status.HDCAutoAirClean = bRunHDCVentilAutoClean;
            bIsUpdate = true;
        }

        if((mDriver.Status.Support2.SleepMode == true) && (mDriver.Status.Sleep != Status.Sleep))
        {
            mDriver.Status.Sleep = Status.Sleep;
            bIsUpdate = true;
        }

        if(mDriver.Status.Support2.WindowVenti == true)
        {
            if(mDriver.Status.EtcCtr != Status.EtcCtr)
            {
                mDriver.Status.EtcCtr = Status.EtcCtr;
                bIsUpdate = true;
            }

            // An external control on a window unit is acknowledged at once with Send_SetStatusClr.
            // Once that succeeds, the reservation is dropped and persisted; this Reservation
            // change alone does not count as an update.
            if(mDriver.Status.EtcCtr == DataClasses.Venti.ETC_CTR.CTR_EXIST)
            {
                Log.i(TAG, "[UpdateVariables] Window Venti CTR_EXIST !!!");

                this.Sleep(20);

                if(Send_SetStatusClr(Status) == true)
                {
                    mDriver.Status.Reservation = false;
                    DB_SetVentiReserveOnOff(mDriver.Status.Reservation);
                }
            }
        }

        if(bIsUpdate == true)
        {
            StatusChanged();
            DeviceLog("UpdateVariables !!!! *************************************** ");
        }
    }

    /**
     * Applies the schedule entry for the current hour. Entry 0 means off at LOW; WIND.AUTO means
     * on at the current speed with auto driving; WIND.BYPASS means on at the current speed with
     * bypass; any other value means on at that speed. Returns the result of the last command sent,
     * or false when nothing was sent.
     */
    private boolean ReservationAction(boolean bForce)
    {
        boolean bResult = false;

        // Without force, nothing happens unless a reservation is active.
        if((bForce == false) && (mDriver.Status.Reservation == false))
            return bResult;

        // The safe-mode block applies only when no gateway is used.
        if(Version.getGatewayUsage() == false)
        {
            // Safe Mode 에서는 FW에 Set 을 하면 안됨.
            if(mDriver.Status.Fault.SafeMode == true)
                return bResult;
        }

        Calendar CurrentTime = new GregorianCalendar();

        int CurrentHourIdx = CurrentTime.get(Calendar.HOUR_OF_DAY);

        if((CurrentHourIdx < 0) || (CurrentHourIdx > 23))
        {
            Log.w(TAG, "[ReservationAction] CurrentHour Out Of Range!!! (CurrentHourIdx:" + CurrentHourIdx + ")");
            return bResult;
        }

        boolean bChangeOnOff = false;
        byte ChangeWind = DataClasses.Venti.WIND.LOW;
        boolean bChangeAutoDriving = false;
        boolean bChangeByPass = false;

        byte ReservationSchedule = mDriver.ReservationSchedule[CurrentHourIdx];
        if(ReservationSchedule == 0)
        {
            bChangeOnOff = false;
            ChangeWind = DataClasses.Venti.WIND.LOW;
            bChangeAutoDriving = false;
            bChangeByPass = false;
        }
        else if(ReservationSchedule == DataClasses.Venti.WIND.AUTO)
        {
            bChangeOnOff = true;
            ChangeWind = mDriver.Status.Wind;
            bChangeAutoDriving = true;
            bChangeByPass = false;
        }
        else if(ReservationSchedule == DataClasses.Venti.WIND.BYPASS)
        {
            bChangeOnOff = true;
            ChangeWind = mDriver.Status.Wind;
            bChangeAutoDriving = false;
            bChangeByPass = true;
        }
        else
        {
            bChangeOnOff = true;
            ChangeWind = ReservationSchedule;
            bChangeAutoDriving = false;
            bChangeByPass = false;
        }

        boolean bActionOnOff;
        boolean bActionWind;
        boolean bActionAutoDriving;
        boolean bActionByPass;

        // Forced runs, made when the user enables reservation, always send on/off and speed but
        // never auto driving or bypass.
        if(bForce == true)
        {
            bActionOnOff = true;
            bActionWind = true;
            bActionAutoDriving = false;
            bActionByPass = false;
        }
        else
        {
            // Otherwise only differing fields are sent, and bypass takes priority over auto
            // driving. For example, at an hour holding WIND.AUTO with the unit already on and auto
            // driving off, only Send_SetAutoDriving(true) is sent.
            bActionOnOff = (mDriver.Status.OnOff == bChangeOnOff) ? false : true;
            bActionWind = (mDriver.Status.Wind == ChangeWind) ? false : true;

            if((mDriver.Status.AutoDriving == bChangeAutoDriving) || (ReservationSchedule != DataClasses.Venti.WIND.AUTO))
            {
                bActionAutoDriving = false;
            }
            else
            {
                bActionAutoDriving = true;
            }

            if((mDriver.Status.ByPass == bChangeByPass) || (ReservationSchedule != DataClasses.Venti.WIND.BYPASS))
            {
                bActionByPass = false;
            }
            else
            {
                bActionByPass = true;
                bActionAutoDriving = false;
            }

            if((bActionOnOff == false) && (bActionWind == false) && (bActionAutoDriving == false) && (bActionByPass == false))
                return bResult;
        }

        // The on/off frame also carries the speed and Reservation true, so on room-controller
        // units it sets the reservation code as well.
        if(bActionOnOff == true)
        {
            bResult = Send_SetOnOff(bChangeOnOff, true, ChangeWind);
            this.Sleep(100);
        }

        // Through a gateway, a non-room-controller unit being switched on also gets a separate
        // speed command after the on/off frame. Otherwise the speed is sent on its own only when
        // on/off was not sent.
        if((bActionWind == true) && (Version.getGatewayUsage() == true) && (mDriver.Status.Support.RoomController == false) && (bChangeOnOff == true))
        {
            bResult = Send_SetWind(ChangeWind);
            this.Sleep(100);
        }
        else
        {
            if((bActionOnOff == false) && (bActionWind == true))
            {
                bResult = Send_SetWind(ChangeWind);
                this.Sleep(100);
            }
        }

        if(bActionAutoDriving == true)
        {
            bResult = Send_SetAutoDriving(true);
            this.Sleep(100);
        }
        else
        {
            if(bActionByPass == true)
            {
                bResult = Send_SetByPass(true);
                this.Sleep(100);
            }
        }

        return bResult;
    }

    /**
     * Validates and stores 24 hourly entries. Each must be at most WIND.HI, or WIND.BYPASS on
     * window units. The string is written to the database first, and the in-memory schedule
     * changes only after the write succeeds, so a failure leaves both as they were.
     */
    private boolean SaveReservationData(byte[] SaveData)
    {
        DeviceLog("[SaveReservationData] START !!!");

        if(SaveData == null)
        {
            return false;
        }

        try
        {
            if(SaveData.length != 24)
                return false;

            byte MaxWindValue = DataClasses.Venti.WIND.HI;
            if(mDriver.Status.Support2.WindowVenti == true)
            {
                MaxWindValue = DataClasses.Venti.WIND.BYPASS;
            }

            int i;
            for(i = 0 ; i < 24 ; i++)
            {
                if(SaveData[i] > MaxWindValue)
                {
                    Log.w(TAG, "[SaveReservationData] Param : SaveData Out Of Range !!! "
                            + "(i:" + i + ", "
                            + "data:" + ToByteString(SaveData[i])  + ")");
                    return false;
                }
            }

            // Each value is followed by ':', e.g. "0:1:...:2:". String.split drops the trailing
            // empty piece, so GetReservationData gets back exactly 24 parts.
            StringBuffer DataNoSplit = new StringBuffer();
            for(i = 0 ; i < 24 ; i++)
            {
                DataNoSplit.append(SaveData[i]).append(":");
            }

            wallpaddbmgr DBMGR = new wallpaddbmgr(ServiceMain.svcContext);
            // A write failure returns before memory is touched, keeping the database and
            // mDriver.ReservationSchedule consistent.
            boolean bUpdateResult = DBMGR.UpdateWallPADData(DB_ID_RESERVE, DataNoSplit.toString());
            DBMGR.closeDB();
            if(bUpdateResult == false)
            {
                Log.w(TAG, "[SaveReservationData] DBMGR.UpdateWallPADData Error");
                return false;
            }

            for(i = 0 ; i < 24 ; i++)
            {
                mDriver.ReservationSchedule[i] = SaveData[i];
            }
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
            return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] SaveReservationData !!!");
            LogUtil.errorLogInfo("",TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Loads the schedule written by SaveReservationData into mDriver. It returns false without
     * changes when the entry is missing or does not split into 24 parts. A non-numeric part throws
     * NumberFormatException, caught as a RuntimeException, after the earlier hours were already
     * written.
     */
    private boolean GetReservationData()
    {
        String GetDataNoSplit;
        try
        {
            WallpadStatusData DBMGR = new WallpadStatusData(ServiceMain.svcContext);

            GetDataNoSplit = DBMGR.GetWallPADData(DB_ID_RESERVE);
            DBMGR.closeDB();

            if(GetDataNoSplit == null)
            {
                Log.w(TAG, "[GetReservationData] DBMGR.GetWallPADData is null !!!");
                return false;
            }

            String[] DataSplit = GetDataNoSplit.split(":");
            if(DataSplit == null)
            {
                Log.w(TAG, "[GetReservationData] DataSplit is null !!!");
                return false;
            }

            if(DataSplit.length != 24)
            {
                Log.w(TAG, "[GetReservationData] DataSplit Length Not Match !!! (len:" + DataSplit.length + ")");
                return false;
            }

            int i;
            for(i = 0 ; i < 24 ; i++)
            {
                mDriver.ReservationSchedule[i] = Byte.parseByte(DataSplit[i]);
            }

            Log.i(TAG, "[GetReservationData] OK");
            StringBuffer DebugBuffer = new StringBuffer();
            DebugBuffer.append("[GetReservationData] DB - ");
            for(i = 0 ; i < 24 ; i++)
            {
                DebugBuffer.append(mDriver.ReservationSchedule[i]).append(" ");
            }
            Log.i(TAG, DebugBuffer.toString());
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
            return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] GetReservationData !!!");
            LogUtil.errorLogInfo("",TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Range rule for timer bytes, shared by outgoing commands and parsed replies.
     */
    public static class TIMER
    {
        public static boolean CheckRange(byte target)
        {
            // 0xFF is accepted before the limit is checked. Otherwise the byte is read unsigned,
            // so (byte)0xF0 counts as 240, not -16.
            if(target == (byte)0xFF)
                return true;

            int iTarget = TIMER.getInt(target);

            int iMaxVal;
            // mVentilInfo 32 caps the timer at 0x5A (90); every other value caps it at 0xF0 (240).
            if(mVentilInfo == 32)
            {
                iMaxVal = TIMER.getInt((byte)0x5A);
            }
            else
            {
                iMaxVal = TIMER.getInt((byte)0xF0);
            }

            if(iTarget > iMaxVal)
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        /**
         * Converts a signed byte to 0-255 by adding 256 to negatives, e.g. -16 becomes 240.
         */
        private static int getInt(byte a)
        {
            int res = a;

            if (res < 0)
            {
                res += 256;
            }

            return res;
        }
    }

    /**
     * Bundles everything a rediscovery resets: polling state, the merged status, both version
     * replies and the hourly schedule.
     */
    public class Driver {
        private PollingList Polling;
        private DataClasses.Venti Status;
        private VERSION Version;
        private VERSION2 Version2;

        private byte[] ReservationSchedule;

        /**
         * A new Driver starts in First with an all-zero schedule and default status and version
         * objects.
         */
        public Driver() {
            Polling = new PollingList();
            Status = new DataClasses.Venti();
            Version = new VERSION();
            Version2 = new VERSION2();
            ReservationSchedule = new byte[24];

            for(int i = 0 ; i < ReservationSchedule.length ; i++)
                ReservationSchedule[i] = 0x00;
        }

        /**
         * Discovery state, plus the retry counter and the time of the last auto air-clean check.
         */
        private class PollingList {
            public byte Status;
            public int SearchTryCount;
            /**
             * Starts at 0, so the first Normal poll with the auto air-clean flag set sees a large
             * elapsed time and checks right away.
             */
            public long lHDCAutoAirCleanCheckTimeTick;

            public PollingList() {
                Status = STATUS.First;
                SearchTryCount = 0;
            }

            /**
             * Accepts only First, FirstTimeOut and Normal; any other value is ignored and the
             * status stays as it was.
             */
            public void SetStatus(byte SetStatus) {
                switch (SetStatus) {
                    case STATUS.First: {
                        Status = SetStatus;
                    }break;

                    case STATUS.FirstTimeOut: {
                        Status = SetStatus;
                    }break;

                    case STATUS.Normal: {
                        Status = SetStatus;
                    }break;
                }
            }

            /**
             * GetPollingStatus and do_ctr also compare against the literals 0 and 1, so these
             * values must stay as they are.
             */
            private final class STATUS {
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
            }

        }
    }

    /**
     * Persists the reservation flag. Returns 0 on success and -10 when the database access throws.
     */
    private int DB_SetVentiReserveOnOff(boolean bReservation)
    {
        int iResult = 0;

        try
        {
            WallpadStatusData DBMgr;
            DBMgr = new WallpadStatusData(ServiceMain.svcContext);
            DBMgr.SetVentiReserveOnOff(bReservation);
            DBMgr.closeDB();
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
            iResult = -10;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] DB_SetVentiReserveOnOff");
            LogUtil.errorLogInfo("",TAG, e);
            iResult = -10;
        }

        return iResult;
    }

    /**
     * Reads the stored reservation flag, treating any exception as no reservation.
     */
    private boolean DB_GetVentiReserveOnOff()
    {
        boolean bResult = false;

        try
        {
            WallpadStatusData DBMgr;
            DBMgr = new WallpadStatusData(ServiceMain.svcContext);
            bResult = DBMgr.GetVentiReserveOnOff();
            DBMgr.closeDB();
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
            bResult = false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] DB_GetVentiReserveOnOff");
            LogUtil.errorLogInfo("",TAG, e);
            bResult = false;
        }

        return bResult;
    }

    // 환기 자동 공기청정 : 환기장치가 켜져 있을 때만 공기질에 따라 제어한다.
    private void checkVentilAutoClean()
    {
        try
        {
            boolean bChange = false;

            // When the unit is off, the mode is cleared and persisted rather than kept for when it
            // comes back on.
            if(mDriver.Status.OnOff == true)
            {
                procVentilAutoAirClean();
            }
            else
            {
                setHDCVentilAutoCleanStatus(false);
            }

            Log.i(TAG, "[checkVentilAutoClean] mDriver.Status.HDCAutoAirClean ["  + mDriver.Status.HDCAutoAirClean + "], bRunHDCVentilAutoClean [" + bRunHDCVentilAutoClean + "]");
            // Syncs the status copy of the flag and announces it here, since UpdateVariables syncs
            // it only on the next status read.
            if(mDriver.Status.HDCAutoAirClean != bRunHDCVentilAutoClean)
            {
                mDriver.Status.HDCAutoAirClean = bRunHDCVentilAutoClean;
                bChange = true;
            }

            if(bChange == true)
            {
                StatusChanged();
                DeviceLog("[checkVentilAutoClean] Status changed!!!");
            }
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] checkVentilAutoClean()");
            LogUtil.errorLogInfo("",TAG, e);
        }
    }

    /**
     * Chooses a fan speed and air-cleaning mode from the PM2.5 and CO2 levels; PM10 is only
     * defaulted and logged. Steps run in order: bypass off, mode change, speed change. Each is
     * sent only when the cached status differs, and a failed step ends the sequence.
     */
    private void procVentilAutoAirClean()
    {
        try
        {
            Log.i(TAG, "[procVentilAutoAirClean] bVentilAutoAirCleanSupport [" + bVentilAutoAirCleanSupport + "], bRunVentilAutoClean [" + bRunHDCVentilAutoClean + "]");

            // These checks only log; processing continues either way.
            if(!bVentilAutoAirCleanSupport)
            {
                Log.w(TAG, "[procVentilAutoAirClean] bVentilAutoAirCleanSupport is false!!");
            }
            if(!bRunHDCVentilAutoClean)
            {
                Log.w(TAG, "[procVentilAutoAirClean] bRunVentilAutoClean is false!!");
            }

            Log.i(TAG, "[procVentilAutoAirClean] (real) hAirQualityPM10 [" + hAirQualityPM10 + "], hAirQualityPM2p5 [" + hAirQualityPM2p5 + "], hAirQualityCO2 [" + hAirQualityCO2 + "]");

            // A negative reading is replaced by a fixed default before the table below. For
            // example, PM2.5 -1 becomes 19 and CO2 -1 becomes 35, which lands in branch 4-3 (LOW,
            // mode 4).
            if( hAirQualityPM10 < 0 ) {
                hAirQualityPM10 = 3;
            }

            if( hAirQualityPM2p5 < 0 ) {
                hAirQualityPM2p5 = 19;
            }

            if( hAirQualityCO2 < 0 ) {
                hAirQualityCO2 = 35;
            }

            Log.i(TAG, "[procVentilAutoAirClean] (revise) hAirQualityPM10 [" + hAirQualityPM10 + "], hAirQualityPM2p5 [" + hAirQualityPM2p5 + "], hAirQualityCO2 [" + hAirQualityCO2 + "]");

            byte ChangeWind = DataClasses.Venti.WIND.LOW;
            // mode 1 clears inner cycle and outdoor clean, mode 3 selects inner cycle, and mode 4
            // selects outdoor clean.
            int mode = 0;

            // Levels are compared as exact codes. PM2.5 18 with CO2 34 gives mode 1 at LOW. With
            // PM2.5 at 18, CO2 35, 36 and 37 step LOW, MID and HI in mode 1. With CO2 at 34, PM2.5
            // 19, 20 and 21 step LOW, MID and HI in mode 3.
            if( hAirQualityPM2p5 == 18 && hAirQualityCO2 == 34 ) // 18, 34
            {
                Log.i(TAG, "[procVentilAutoAirClean] ===== mina 1 =====");
                ChangeWind = DataClasses.Venti.WIND.LOW;
                mode = 1;
            }
            else if( hAirQualityPM2p5 == 18 && hAirQualityCO2 >= 35 )
            {
                Log.i(TAG, "[procVentilAutoAirClean] ===== mina 2 =====");

                if(hAirQualityCO2 == 35) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 2-1 =====");
                    ChangeWind = DataClasses.Venti.WIND.LOW;
                }
                else if(hAirQualityCO2 == 36) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 2-2 =====");
                    ChangeWind = DataClasses.Venti.WIND.MID;
                }
                else if(hAirQualityCO2 == 37) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 2-3 =====");
                    ChangeWind = DataClasses.Venti.WIND.HI;
                }
                else
                {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 2-4 =====");
                    ChangeWind = DataClasses.Venti.WIND.LOW;
                }

                mode = 1;
            }
            else if( hAirQualityPM2p5 >= 19 && hAirQualityCO2 == 34  )
            {
                Log.i(TAG, "[procVentilAutoAirClean] ===== mina 3 =====");

                if(hAirQualityPM2p5 == 19) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 3-1 =====");
                    ChangeWind = DataClasses.Venti.WIND.LOW;
                }
                else if(hAirQualityPM2p5 == 20) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 3-2 =====");
                    ChangeWind = DataClasses.Venti.WIND.MID;
                }
                else if(hAirQualityPM2p5 == 21) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 3-3 =====");
                    ChangeWind = DataClasses.Venti.WIND.HI;
                }
                else
                {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 3-4 =====");
                    ChangeWind = DataClasses.Venti.WIND.LOW;
                }
                mode = 3;
            }
            else if( hAirQualityPM2p5 >= 19 && hAirQualityCO2 >= 35  )
            {
                // Both levels raised: the higher one wins. PM2.5 19 with CO2 37 gives HI, and
                // PM2.5 20 with CO2 35 gives MID, both in mode 4.
                Log.i(TAG, "[procVentilAutoAirClean] ===== mina 4 =====");

                if(hAirQualityPM2p5 == 21 || hAirQualityCO2 == 37) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 4-1 =====");
                    ChangeWind = DataClasses.Venti.WIND.HI;
                } else if(hAirQualityPM2p5 == 20 || hAirQualityCO2 == 36) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 4-2 =====");
                    ChangeWind = DataClasses.Venti.WIND.MID;
                }
                else if(hAirQualityPM2p5 == 19 || hAirQualityCO2 == 35) {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 4-3 =====");
                    ChangeWind = DataClasses.Venti.WIND.LOW;
                }
                else
                {
                    Log.i(TAG, "[procVentilAutoAirClean] ===== mina 4-4 =====");
                    ChangeWind = DataClasses.Venti.WIND.LOW;
                }

                mode = 4;
            }
            else
            {
                // Any other combination, e.g. PM2.5 17 with CO2 40, is mode 1 at LOW.
                Log.i(TAG, "[procVentilAutoAirClean] ===== mina 5 =====");
                ChangeWind = DataClasses.Venti.WIND.LOW;

                mode = 1;
            }

            boolean bResult = false;

            // Bypass is switched off before any mode change. A failed command ends this round, and
            // the next check after the interval tries again.
            if(mDriver.Status.ByPass) {
                bResult = Send_SetByPass(false);
                Log.w(TAG, "[procVentilAutoAirClean] Send_SetByPass(false) -> bResult [" + bResult + "]");

                if(!bResult)
                    return;

                this.Sleep(100);
            }

            if(mode == 1) {
                if(mDriver.Status.InnerCycle || mDriver.Status.OutAirClean) {
                    bResult = Send_Set_InnerCycle_OutClean_AirAuto(false, false, false);
                    Log.w(TAG, "[procVentilAutoAirClean] Send_Set_InnerCycle_OutClean_AirAuto(false, false, false) -> bResut [" + bResult + "]");
                    if (!bResult)
                        return;

                    this.Sleep(100);
                }
            }
            else if(mode == 3 ) {
                if(!mDriver.Status.InnerCycle) {
                    bResult = Send_Set_InnerCycle_OutClean_AirAuto(true, false, false);
                    Log.w(TAG, "[procVentilAutoAirClean] Send_Set_InnerCycle_OutClean_AirAuto(true, false, false) -> bResut [" + bResult + "]");
                    if (!bResult)
                        return;

                    this.Sleep(100);
                }
            }
            else if(mode == 4 ) {
                if(!mDriver.Status.OutAirClean) {
                    bResult = Send_Set_InnerCycle_OutClean_AirAuto(false, true, false);
                    Log.w(TAG, "[procVentilAutoAirClean] Send_Set_InnerCycle_OutClean_AirAuto(false, true, false) -> bResut [" + bResult + "]");
                    if (!bResult)
                        return;

                    this.Sleep(100);
                }
            }

            // The speed is compared with the merged status, which Send_SetWind updates unless a
            // gateway is used.
            if(mDriver.Status.Wind != ChangeWind) {
                bResult = Send_SetWind(ChangeWind);
                Log.w(TAG, "[procVentilAutoAirClean] Send_SetWind(0x" + String.format("%02X", ChangeWind) + ") -> bResut [" + bResult + "]");
                if(!bResult)
                    return;

                this.Sleep(100);
            }
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] procVentilAutoAirClean()");
            LogUtil.errorLogInfo("",TAG, e);
        }
    }

    /**
     * Sets the static run flag, rearms the check tick when enabling, and persists the flag with
     * commit, which writes synchronously. mDriver.Status.HDCAutoAirClean is not touched here;
     * UpdateVariables or checkVentilAutoClean sync it later.
     */
    private void setHDCVentilAutoCleanStatus(boolean bRun) {
        try {
            bRunHDCVentilAutoClean = bRun;
            if(bRun)
                mDriver.Polling.lHDCAutoAirCleanCheckTimeTick = lHDCAUTOAIRCLEAN_CHECK_TIME_TICK - 3000;   // 다음 폴링에서 바로 점검되도록 함.

            Log.i(TAG, "[setHDCVentilAutoCleanStatus] bRun [" + bRun + "], bRunHDCVentilAutoClean [" + bRunHDCVentilAutoClean + "], mDriver.Status.HDCAutoAirClean [" + mDriver.Status.HDCAutoAirClean + "]");

            SharedPreferences RunPrefs = ServiceMain.svcContext.getSharedPreferences(strHDCVentilAutoCleanStatus, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = RunPrefs.edit();
            editor.putBoolean("run", bRun);
            editor.commit();

        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] setHDCVentilAutoCleanStatus(boolean bRun)");
            LogUtil.errorLogInfo("",TAG, e);
        }
    }

    /**
     * Restores the flag saved by setHDCVentilAutoCleanStatus, defaulting to false, into both the
     * static flag and mDriver.Status. Returns true whenever the read succeeds, whatever the stored
     * value, and false after an exception.
     */
    private boolean getHDCVentilAutoCleanStatus() {
        boolean bRun = false;

        try {
            SharedPreferences RunPrefs = ServiceMain.svcContext.getSharedPreferences(strHDCVentilAutoCleanStatus, Context.MODE_PRIVATE);

            bRun = RunPrefs.getBoolean("run", false);
            bRunHDCVentilAutoClean = bRun;
            mDriver.Status.HDCAutoAirClean = bRunHDCVentilAutoClean;
            Log.i(TAG, "[getAutoFanModeCtrlStatus] bRun [" + bRun + "], bRunHDCVentilAutoClean [" + bRunHDCVentilAutoClean + "], mDriver.Status.HDCAutoAirClean [" + mDriver.Status.HDCAutoAirClean + "]");
            return true;
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
            bRun = false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception] getAutoFanModeCtrlStatus()");
            LogUtil.errorLogInfo("",TAG, e);
            bRun = false;
        }

        return bRun;
    }

    /**
     * Reads the ventilation setting from the device set. The second element is used only when the
     * array has at least two entries and the first is 1; otherwise 0x1F (31) is returned,
     * including after any exception.
     */
    private int GetVentilInfo()
    {
        final int DEFAULT_VENTILINFO = (0x10 | 0x08 | 0x04 | 0x02 | 0x01);

        int iResult = DEFAULT_VENTILINFO;

        try
        {
            WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(ServiceMain.svcContext);

            int[] VentilInfo =  wallpadDeviceSet.Get_Ventil_Info();
            wallpadDeviceSet.closeDB();

            if (VentilInfo != null) {
                if (VentilInfo.length >= 2) {
                    if (VentilInfo[0] == 1) {
                        iResult = VentilInfo[1];
                    }
                }
            }
        }
        catch(RuntimeException re)
        {
            LogUtil.errorLogInfo("",TAG, re);
        }
        catch (Exception e)
        {
            Log.e(TAG, "[Exception Error] GetVentilInfo");
            LogUtil.errorLogInfo("",TAG, e);
        }

        return iResult;
    }
}
