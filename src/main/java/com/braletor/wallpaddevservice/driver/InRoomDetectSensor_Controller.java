/*
 * Polls up to eight in-room presence sensors on a shared bus and runs a dim-then-off light
 * scenario for a room after its sensor stops detecting presence. Repeated calls to do_ctr drive a
 * state machine in mDriver.Polling: full address scans (First), then a one-address-per-call scan
 * (FirstTimeOut), then round-robin status polling (Normal). UpdateVariables stores each status
 * reply, flags a DETECT_ON to DETECT_OFF change and stamps a tick, and Run_LightOffScenario
 * compares the time since that tick with the active ScenarioInfo to dim and later switch off
 * lights through DriverInterOpAPI. Scenario strings come from wallpad storage through
 * Load_Scenario_Info, and light dimming data comes from energy-meter snapshots that
 * mWallPadNotifyBR refreshes once Device_BrRegistration has run. External commands enter through
 * NoSinkCtrl and do_ctrEmm and return semicolon-separated SUCCESS or FAIL strings.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.DataClasses;
import com.braletor.commons.Sdb_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Subclass of DeviceManager; the base class supplies the bus exchange (SendNRead_Variable), the
 * parameter parser, CommDataGeneration, AddDoCount and StatusChanged used throughout.
 */
public class InRoomDetectSensor_Controller extends DeviceManager {
    private static final String TAG = "InRoomDetectSensor_Controller";

    /**
     * Base bus address: the sensor at index i is addressed as this value plus i, so indexes 0 to 7
     * use eight consecutive addresses, and Send_AllDeviceMode sends to this value plus 8.
     */
    private final byte DEVICE_ADDRESS = (byte)0xB7;

    /**
     * Sizes the Device array and both per-device arrays in PollingList, and bounds the scan loops
     * and every per-index range check in the Send_ methods.
     */
    private final byte MAX_DEVICE_COUNT = 8;
    /**
     * Number of complete eight-address scans in the First state before the driver decides between
     * Normal and FirstTimeOut.
     */
    private final int MAX_SEARCH_COUNT = 3;

    /**
     * Evaluates to 60000 * 3 / 20 = 9000 milliseconds.
     */
    private final long NONDETECT_LIGHTOFF_TICK = 60000 * 3 / 20; // Test : 60sec * 3m / 20

    byte CommErrorCount = 0;
    boolean CommErrorStatus = false;
    private final int MAX_COMMERROR_COUNT = 5;

    public static byte EM_INDEX_LIVING = 14;

    /**********************************************************
     * Driver 객체 Variables
     **********************************************************/
    private Driver mDriver = null;

    /**********************************************************
     * DriverInterOpAPI 객체 Variables
     **********************************************************/
    private DriverInterOpAPI driverInterOpAPI;

    /**********************************************************
     * SideKey 동작형태 시나리오 적용 여부
     **********************************************************/
    boolean normal1Use = false;
    /**
     * Enable flags refreshed by Load_Scenario_Info; Get_RunnableScenario_1or3 reads only
     * normal1Use and usersetUse when it picks a scenario.
     */
    boolean normal2Use = false;
    boolean usersetUse = false;
    boolean elecrangeSafeUse = false;
    /**********************************************************
     * 시나리오 Str (DB사본)
     **********************************************************/
    String normal1Str = "";
    /**
     * Raw stored scenario strings, kept as read so that Load_Scenario_Info can parse each one into
     * the matching Info_ object.
     */
    String normal2Str = "";
    String usersetStr = "";
    String elecrangeStr = "";
    /**********************************************************
     * 시나리오 정보 변수 (적용된 사본)
     **********************************************************/
    ScenarioInfo Info_Normal1;
    /**
     * Replaced together on every Load_Scenario_Info call; scenario codes 1 to 4 select
     * Info_Normal1, Info_Normal2, Info_Userset and Info_ElecrangeSafe in Run_LightOffScenario and
     * isScenarioActTimeRange.
     */
    ScenarioInfo Info_Normal2;
    ScenarioInfo Info_Userset;
    ScenarioInfo Info_ElecrangeSafe;

    /**
     * The SDB snapshots and their Prev copies are written only by the SDBCHANGEDforSVC branch of
     * mWallPadNotifyBR.
     */
    private Sdb_DataClasses.EnergyMeterClass SdbLivingRoom_EnergyMeter;
    private Sdb_DataClasses.EnergyMeterClass PrevSdbLivingRoom_EnergyMeter;
    /**
     * Indexed by sensor index minus one in Run_LightOffScenario: element 0 holds the kitchen
     * lights (sensor 1) and element 1 the main bedroom (sensor 2).
     */
    private Sdb_DataClasses.EnergyMeterClass[] BedRoom_EnergyMeters;
    private Sdb_DataClasses.EnergyMeterClass[] PrevBedRoom_EnergyMeters;

    /**
     * Written by the SDBLIVINGCHANGEDforSVC branch of the receiver and read for the living-room
     * sensor (index 0); it stays null until that broadcast arrives, and Run_LightOffScenario then
     * finds no light on.
     */
    private Sdb_DataClasses.LivingEnergyMeterClass LivingRoom_EnergyMeter;
    private Sdb_DataClasses.LivingEnergyMeterClass PrevLivingRoom_EnergyMeter;

    public static class ScreenMode {
        public static final int MODE_SCENARIO_SELECT = 10;
        public static final int MODE_NORMAL1_SET = 20;
        public static final int MODE_NORMAL2_SET = 30;
        public static final int MODE_USERSET_SET = 40;
        public static final int MODE_ELECRANGE_SAFE_SET = 50;
    }

    /**********************************************************
     * 시나리오 설정 정보
     **********************************************************/
    public class ScenarioInfo
    {
        /**
         * Kind holds the scenario tag such as NORMAL1, USERSET or ELECRANGE_SAFE, which
         * Get_Act1Str and Get_Act2Str compare against.
         */
        String Kind;
        String StartTime;
        String EndTime;
        String Dates;
        /**
         * Both constructors preload all seven weekday keys with false, so DateUseMap.get in
         * isScenarioActTimeRange and Get_DateStr returns a Boolean for every day name and never
         * null.
         */
        HashMap<String, Boolean> DateUseMap;
        String Loc;
        /**
         * Preloaded with the seven location keys; Get_LightSelected reads five of them and
         * Get_LocStr all seven.
         */
        HashMap<String, Boolean> LocMap;
        /**
         * Minutes: Run_LightOffScenario multiplies them by 60000L, so ActTime1 = 5 dims the light
         * 300000 ms after presence ends, and ActTime2 = 10 switches it off at 15 minutes in total.
         */
        int ActTime1;
        int ActTime2;
        String Act1;
        String Act2;
        boolean DimUse1;
        boolean DimUse2;
        /**
         * OnOffValue uses 1 for ON, 2 for OFF and 0 when no STAT entry was parsed.
         */
        boolean OnOffUse1;
        boolean OnOffUse2;
        boolean PopupUse1;
        boolean PopupUse2;
        boolean AlarmUse1;
        boolean AlarmUse2;
        /**
         * Same scale as the meter's Dimming value: Run_LightOffScenario compares the light's
         * current dimming with DimValue1 and sends DimValue1 / 10, so 30 is sent as 3.
         */
        int DimValue1;
        int DimValue2;
        int OnOffValue1;
        int OnOffValue2;

        /**
         * Left null when the START value's first field is neither AM nor PM;
         * isScenarioActTimeRange calls equals on this field.
         */
        String StartAmPm;
        /**
         * Hour on a 12-hour clock, applied with Calendar.HOUR together with the separate AM or PM
         * marker.
         */
        int StartHour;
        int StartMin;

        String EndAmPm;
        int EndHour;
        int EndMin;

        /**
         * Empty scenario: strings are blank, every day and location is unselected, and all action
         * flags and values are zero or false.
         */
        public ScenarioInfo()
        {
            Kind = "";
            StartTime = "";
            EndTime = "";
            Dates = "";
            DateUseMap = new HashMap<>();
            DateUseMap.put("MON", false);
            DateUseMap.put("TUE", false);
            DateUseMap.put("WED", false);
            DateUseMap.put("THU", false);
            DateUseMap.put("FRI", false);
            DateUseMap.put("SAT", false);
            DateUseMap.put("SUN", false);
            Loc = "";
            LocMap = new HashMap<>();
            LocMap.put("LIV", false);
            LocMap.put("KIT", false);
            LocMap.put("TBL", false);
            LocMap.put("MROOM", false);
            LocMap.put("BED1", false);
            LocMap.put("BED2", false);
            LocMap.put("ELECRANGE", false);
            ActTime1 = 0;
            ActTime2 = 0;
            Act1 = "";
            Act2 = "";
            DimUse1 = false;
            DimUse2 = false;
            OnOffUse1 = false;
            OnOffUse2 = false;
            PopupUse1 = false;
            PopupUse2 = false;
            AlarmUse1 = false;
            AlarmUse2 = false;
            DimValue1 = 0;
            DimValue2 = 0;
            OnOffValue1 = 0;
            OnOffValue2 = 0;
        }
        /**
         * Parses a stored scenario string of nine slash-separated NAME-VALUE segments, for example
         * "KIND-NORMAL1/START-PM:10:30/END-AM:06:00/DATE-2:3:4/LOC-LIV;KIT/TIME1-5/TIME2-10/ACT1-DIM:30/ACT2-STAT:OFF".
         * Unlike the no-argument constructor it presets only the two maps, so any string field
         * whose segment is missing or fails to parse stays null.
         */
        public ScenarioInfo(String Str)
        {
            DateUseMap = new HashMap<>();
            DateUseMap.put("MON", false);
            DateUseMap.put("TUE", false);
            DateUseMap.put("WED", false);
            DateUseMap.put("THU", false);
            DateUseMap.put("FRI", false);
            DateUseMap.put("SAT", false);
            DateUseMap.put("SUN", false);
            LocMap = new HashMap<>();
            LocMap.put("LIV", false);
            LocMap.put("KIT", false);
            LocMap.put("TBL", false);
            LocMap.put("MROOM", false);
            LocMap.put("BED1", false);
            LocMap.put("BED2", false);
            LocMap.put("ELECRANGE", false);
            try {
                String[] SlashSplit = Str.split("/");
                // A string that does not split into exactly nine segments, including an empty one,
                // leaves the object with only the preset maps and every other field at its Java
                // default.
                if (SlashSplit.length != 9) return;
                for(int i=0; i<SlashSplit.length; i++)
                {
                    // Each segment splits on '-'; a segment with no value after the dash throws
                    // ArrayIndexOutOfBoundsException, which the catch below logs, and the
                    // remaining segments are then not parsed. Segment order does not matter, since
                    // each one is matched by its title.
                    String MainTitle = SlashSplit[i].split("-")[0];
                    String MainValue = SlashSplit[i].split("-")[1];
                    if (MainTitle == null) return;

                    if (MainTitle.equals("KIND")) Kind = MainValue;
                    else if (MainTitle.equals("START")) {
                        StartTime = MainValue;
                        // START must have three colon fields, for example "PM:10:30"; with any
                        // other count the constructor returns early and the segments after this
                        // one are skipped.
                        String[] ColonSplit = MainValue.split(":");
                        if (ColonSplit.length != 3) {
                            Log.w(TAG, "[ScenarioInfo-Str] Start Time Err : " + StartTime);
                            return;
                        }
                        else {
                            // A first field other than AM or PM is not rejected: the hour and
                            // minute still parse and only StartAmPm stays unset.
                            if(ColonSplit[0].equals("AM") || ColonSplit[0].equals("PM"))
                            {
                                StartAmPm = ColonSplit[0];
                            }
                            // A non-numeric hour or minute throws NumberFormatException, which the
                            // catch below handles like any other parse failure.
                            StartHour = Integer.parseInt(ColonSplit[1]);
                            StartMin = Integer.parseInt(ColonSplit[2]);
                        }
                    }
                    else if (MainTitle.equals("END")) {
                        EndTime = MainValue;
                        String[] ColonSplit = MainValue.split(":");
                        if (ColonSplit.length != 3) {
                            Log.w(TAG, "[ScenarioInfo-Str] End Time Err : " + EndTime);
                            return;
                        }
                        else {
                            // END is parsed by the same rules as START, into the End fields.
                            if(ColonSplit[0].equals("AM") || ColonSplit[0].equals("PM"))
                            {
                                EndAmPm = ColonSplit[0];
                            }
                            EndHour = Integer.parseInt(ColonSplit[1]);
                            EndMin = Integer.parseInt(ColonSplit[2]);
                        }
                    }
                    else if (MainTitle.equals("DATE")) {
                        Dates = MainValue;
                        String[] ColonSplit = MainValue.split(":");
                        // Day digits count from Sunday = 1 to Saturday = 7, the numbering of
                        // Calendar.DAY_OF_WEEK, so "2:3:4" selects MON, TUE and WED; unknown
                        // tokens are ignored, and a repeated digit sets its day again.
                        for(int j=0; j<ColonSplit.length; j++) {
                            if (ColonSplit[j].equals("1")) DateUseMap.put("SUN", true);
                            else if (ColonSplit[j].equals("2")) DateUseMap.put("MON", true);
                            else if (ColonSplit[j].equals("3")) DateUseMap.put("TUE", true);
                            else if (ColonSplit[j].equals("4")) DateUseMap.put("WED", true);
                            else if (ColonSplit[j].equals("5")) DateUseMap.put("THU", true);
                            else if (ColonSplit[j].equals("6")) DateUseMap.put("FRI", true);
                            else if (ColonSplit[j].equals("7")) DateUseMap.put("SAT", true);
                        }
                    }
                    else if (MainTitle.equals("LOC")) {
                        Loc = MainValue;
                        // Locations are separated by ';' and only the seven known names set a
                        // flag; "LIV;KIT" selects the living room and kitchen lights.
                        String[] SemicolonSplit = MainValue.split(";");
                        for(int j=0; j<SemicolonSplit.length; j++) {
                            if (SemicolonSplit[j].equals("LIV")) LocMap.put("LIV", true);
                            else if (SemicolonSplit[j].equals("KIT")) LocMap.put("KIT", true);
                            else if (SemicolonSplit[j].equals("TBL")) LocMap.put("TBL", true);
                            else if (SemicolonSplit[j].equals("MROOM")) LocMap.put("MROOM", true);
                            else if (SemicolonSplit[j].equals("BED1")) LocMap.put("BED1", true);
                            else if (SemicolonSplit[j].equals("BED2")) LocMap.put("BED2", true);
                            else if (SemicolonSplit[j].equals("ELECRANGE")) LocMap.put("ELECRANGE", true);
                        }
                    }
                    else if (MainTitle.equals("TIME1")) ActTime1 = Integer.parseInt(MainValue);
                    else if (MainTitle.equals("TIME2")) ActTime2 = Integer.parseInt(MainValue);
                    else if (MainTitle.equals("ACT1")) {
                        // ACT1 holds ';'-separated entries, each a bare NAME or NAME:VALUE:
                        // "STAT:ON;DIM:30" gives OnOffUse1 with OnOffValue1 = 1, and DimUse1 with
                        // DimValue1 = 30. A STAT value other than ON or OFF sets the use flag and
                        // leaves the value at 0.
                        Act1 = MainValue;
                        String[] SemicolonSplit = MainValue.split(";");
                        for(int j=0; j<SemicolonSplit.length; j++) {
                            // Bare names such as POPUP or ALARM take this branch and only set
                            // their use flag.
                            if(SemicolonSplit[j].split(":").length == 1)
                            {
                                String SubTitle = SemicolonSplit[j].split(":")[0];
                                if (SubTitle.equals("STAT"))
                                {
                                    OnOffUse1 = true;
                                    String SubValue = SemicolonSplit[j].split(":")[1];
                                    if(SubValue.equals("ON")) OnOffValue1 = 1;
                                    else if(SubValue.equals("OFF")) OnOffValue1 = 2;
                                }
                                else if (SubTitle.equals("DIM"))
                                {
                                    DimUse1 = true;
                                    DimValue1 = Integer.parseInt(SemicolonSplit[j].split(":")[1]);
                                }
                                else if (SubTitle.equals("POPUP")) PopupUse1 = true;
                                else if (SubTitle.equals("ALARM")) AlarmUse1 = true;
                            }
                            else if(SemicolonSplit[j].split(":").length == 2)
                            {
                                // NAME:VALUE entries; an entry with two or more colons matches
                                // neither branch and is skipped without an error.
                                String SubTitle = SemicolonSplit[j].split(":")[0];
                                String SubValue = SemicolonSplit[j].split(":")[1];
                                if (SubTitle.equals("STAT"))
                                {
                                    OnOffUse1 = true;
                                    if(SubValue.equals("ON")) OnOffValue1 = 1;
                                    else if(SubValue.equals("OFF")) OnOffValue1 = 2;
                                }
                                else if (SubTitle.equals("DIM"))
                                {
                                    DimUse1 = true;
                                    DimValue1 = Integer.parseInt(SubValue);
                                }
                                else if (SubTitle.equals("POPUP")) PopupUse1 = true;
                                else if (SubTitle.equals("ALARM")) AlarmUse1 = true;
                            }
                        }
                    }
                    else if (MainTitle.equals("ACT2")) {
                        // ACT2 follows the same entry rules as ACT1, filling the fields that end
                        // in 2.
                        Act2 = MainValue;
                        String[] SemicolonSplit = MainValue.split(";");
                        for(int j=0; j<SemicolonSplit.length; j++) {
                            if(SemicolonSplit[j].split(":").length == 1)
                            {
                                String SubTitle = SemicolonSplit[j].split(":")[0];
                                if (SubTitle.equals("STAT"))
                                {
                                    OnOffUse2 = true;
                                    String SubValue = SemicolonSplit[j].split(":")[1];
                                    if(SubValue.equals("ON")) OnOffValue2 = 1;
                                    else if(SubValue.equals("OFF")) OnOffValue2 = 2;
                                }
                                else if (SubTitle.equals("DIM"))
                                {
                                    DimUse2 = true;
                                    DimValue2 = Integer.parseInt(SemicolonSplit[j].split(":")[1]);
                                }
                                else if (SubTitle.equals("POPUP")) PopupUse2 = true;
                                else if (SubTitle.equals("ALARM")) AlarmUse2 = true;
                            }
                            else if(SemicolonSplit[j].split(":").length == 2)
                            {
                                String SubTitle = SemicolonSplit[j].split(":")[0];
                                String SubValue = SemicolonSplit[j].split(":")[1];
                                if (SubTitle.equals("STAT"))
                                {
                                    OnOffUse2 = true;
                                    if(SubValue.equals("ON")) OnOffValue2 = 1;
                                    else if(SubValue.equals("OFF")) OnOffValue2 = 2;
                                }
                                else if (SubTitle.equals("DIM"))
                                {
                                    DimUse2 = true;
                                    DimValue2 = Integer.parseInt(SubValue);
                                }
                                else if (SubTitle.equals("POPUP")) PopupUse2 = true;
                                else if (SubTitle.equals("ALARM")) AlarmUse2 = true;
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Any parse failure ends parsing at that point: fields set by earlier segments
                // keep their values and the rest keep the defaults described above.
                LogUtil.errorLogInfo("", TAG, e);
            } catch (Exception e) {
                LogUtil.errorLogInfo("", TAG, e);
            }
        }

        /**
         * Multi-line dump for logging; fields that were never parsed print as "null" or 0.
         */
        public String ToDebugString()
        {
            return "==========================\r\n" + Kind + "--VARIABLEs" + "\r\n==========================\r\n"
                    + "Kind        : " + Kind + "\r\n"
                    + "StartTime   : " + StartTime + "\r\n"
                    + "StartAmPm   : " + StartAmPm + " / StartHour : " + StartHour + " / StartMin : " + StartMin + "\r\n"
                    + "EndTime     : " + EndTime + "\r\n"
                    + "EndAmPm     : " + EndAmPm + " / EndHour : " + EndHour + " / EndMin : " + EndMin + "\r\n"
                    + "Dates       : " + Dates + "\r\n"
                    + "DateUseMap  : " + DateUseMap.toString() + "\r\n"
                    + "Loc         : " + Loc + "\r\n"
                    + "LocMap      : " + LocMap.toString() + "\r\n"
                    + "ActTime1    : " + ActTime1 + "\r\n"
                    + "Act1        : " + Act1 + "\r\n"
                    + "DimUse1     : " + DimUse1 + "\r\n"
                    + "OnOffUse1   : " + OnOffUse1 + "\r\n"
                    + "PopupUse1   : " + PopupUse1 + "\r\n"
                    + "AlarmUse1   : " + AlarmUse1 + "\r\n"
                    + "DimValue1   : " + DimValue1 + "\r\n"
                    + "OnOffValue1 : " + OnOffValue1 + "\r\n"
                    + "ActTime2    : " + ActTime2 + "\r\n"
                    + "Act2        : " + Act2 + "\r\n"
                    + "DimUse2     : " + DimUse2 + "\r\n"
                    + "OnOffUse2   : " + OnOffUse2 + "\r\n"
                    + "PopupUse2   : " + PopupUse2 + "\r\n"
                    + "AlarmUse2   : " + AlarmUse2 + "\r\n"
                    + "DimValue2   : " + DimValue2 + "\r\n"
                    + "OnOffValue2 : " + OnOffValue2 + "\r\n"
                    + "==========================";
        }

        /**
         * Rebuilds a DATE value from DateUseMap in fixed Sunday-first order, then drops the
         * trailing colon: MON and WED give "2:4". With no day selected the string is empty, and
         * substring(0, -1) throws StringIndexOutOfBoundsException.
         */
        public String Get_DateStr()
        {
            String ret = "";
            if(DateUseMap.get("SUN")) ret += "1:";
            if(DateUseMap.get("MON")) ret += "2:";
            if(DateUseMap.get("TUE")) ret += "3:";
            if(DateUseMap.get("WED")) ret += "4:";
            if(DateUseMap.get("THU")) ret += "5:";
            if(DateUseMap.get("FRI")) ret += "6:";
            if(DateUseMap.get("SAT")) ret += "7:";
            return ret.substring(0, ret.length()-1);
        }

        /**
         * Rebuilds a LOC value in the fixed order LIV, KIT, TBL, MROOM, BED1, BED2, ELECRANGE and
         * drops the trailing ';'; an empty selection throws in the same way as Get_DateStr.
         */
        public String Get_LocStr()
        {
            String ret = "";
            if(LocMap.get("LIV")) ret += "LIV;";
            if(LocMap.get("KIT")) ret += "KIT;";
            if(LocMap.get("TBL")) ret += "TBL;";
            if(LocMap.get("MROOM")) ret += "MROOM;";
            if(LocMap.get("BED1")) ret += "BED1;";
            if(LocMap.get("BED2")) ret += "BED2;";
            if(LocMap.get("ELECRANGE")) ret += "ELECRANGE;";
            return ret.substring(0, ret.length()-1);
        }

        // index : 0(거실)  / 1(주방)  / 2(안방)  / 3(작은방1)  / 4(작은방2)
        // light[i] 0 : Living or Kitchen or Bedroom / 1 : Table(Kitchen)
        public boolean[] Get_LightSelected(byte index)
        {
            // Indexes outside 0 to 4 return {false, false}, and ELECRANGE is never consulted here;
            // only the kitchen (index 1) can set the second element, from TBL.
            boolean[] light = {false, false};
            try {
                if (index == 0) // Living
                {
                    light[0] = LocMap.get("LIV");
                } else if (index == 1) // KitchenRoom
                {
                    light[0] = LocMap.get("KIT");
                    light[1] = LocMap.get("TBL");
                } else if (index == 2) // BedRoom(main)
                {
                    light[0] = LocMap.get("MROOM");
                } else if (index == 3) // BedRoom1
                {
                    light[0] = LocMap.get("BED1");
                } else if (index == 4) // BedRoom2
                {
                    light[0] = LocMap.get("BED2");
                }
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
            } catch (Exception e) {
                Log.e(TAG, "[Get_LightSelected] Exception !!!");
                LogUtil.errorLogInfo("", TAG, e);
            }
            return light;
        }

        /**
         * Built from Kind and DimValue1 rather than from the parsed Act1 text: Kind NORMAL2 with
         * DimValue1 30 gives "STAT:ON;DIM:30", NORMAL1 or USERSET give "DIM:30", ELECRANGE_SAFE
         * gives "POPUP", and any other Kind gives "".
         */
        public String Get_Act1Str()
        {
            String ret = "";
            if (Kind.equals("NORMAL1") || Kind.equals("USERSET"))
                ret = "DIM:" + DimValue1;
            else if (Kind.equals("NORMAL2"))
                ret = "STAT:ON;DIM:" + DimValue1;
            else if (Kind.equals("ELECRANGE_SAFE"))
                ret += "POPUP";
            return ret;
        }

        /**
         * Light scenarios (NORMAL1, NORMAL2, USERSET) end with "STAT:OFF" and ELECRANGE_SAFE with
         * "ALARM"; any other Kind returns "".
         */
        public String Get_Act2Str()
        {
            String ret = "";
            if (Kind.equals("NORMAL1") || Kind.equals("NORMAL2") || Kind.equals("USERSET"))
                ret += "STAT:OFF";
            else if (Kind.equals("ELECRANGE_SAFE"))
                ret += "ALARM";
            return ret;
        }
    }

    /**********************************************************
     * Handler Callback 함수 핸들러
     **********************************************************/
    @Override
    protected void do_boot()
    {
        // Device_BrRegistration and the dim and on/off commands in Run_LightOffScenario call
        // through driverInterOpAPI, so this must run before the search ends or a light-off step
        // starts.
        driverInterOpAPI = new DriverInterOpAPI(MainHandler);
    }

    /**
     * One step of the polling state machine selected by mDriver.Polling.Status; each call does
     * either a full scan, a single-address probe or a single-device status poll.
     */
    @Override
    protected void do_ctr()
    {
        DeviceLog("Polling ");
        // In First, every call probes all eight addresses. search_count ends as the highest
        // responding index plus one, so if only indexes 0 and 2 answer it becomes 3 and the silent
        // index 1 stays inside the polled range.
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First) {
            byte search_count = 0;
            for (byte i = 0; i < MAX_DEVICE_COUNT; i++) {
                DataClasses.InRoomDetectSesnor.INFO info;
                info = Send_GetDeviceInfo(i);
                if (info != null) {
                    search_count = (byte) (i + 1);

                    mDriver.Device[i].info = info;

                    Log.i(TAG, "SearchDevice     DeviceNum = " + search_count + "      OK!!!");
                } else {
                    Log.i(TAG, "SearchDevice     DeviceNum = " + (byte) (i + 1) + "      Fail...");
                }
            }
            // The best count over all tries is kept, so a sensor that answers on any one of the
            // three scans is included.
            if (search_count > mDriver.Polling.SearchDeviceCount)
                mDriver.Polling.SearchDeviceCount = search_count;
            mDriver.Polling.SearchTryCount++;

            // After three scans, finding any sensor moves to Normal and registers the broadcast
            // receiver; finding none switches to the slower FirstTimeOut scan. Either way the
            // driver is removed from deviceInitChecker.
            if (mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT) {
                if (mDriver.Polling.SearchDeviceCount != 0) {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);
                    Log.i(TAG, "First - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);
                    super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);
                    ServiceMain.deviceInitChecker.Remove(DeviceName);

                    Device_BrRegistration();
                } else {
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.FirstTimeOut);
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }
        } else if (mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            // FirstTimeOut probes one address per call and cycles 0 to 7. Each reply sets
            // SearchDeviceCount to that index plus one, so within an ascending pass the highest
            // responding index wins, and the count is not reset between passes.
            DataClasses.InRoomDetectSesnor.INFO info;
            info = Send_GetDeviceInfo(mDriver.Polling.CurrentAddress);
            if (info != null) {
                mDriver.Device[mDriver.Polling.CurrentAddress].info = info;
                mDriver.Polling.SearchDeviceCount = (byte)(mDriver.Polling.CurrentAddress + 1);
            }

            mDriver.Polling.CurrentAddress++;

            // After a full pass with at least one reply the state becomes Normal;
            // CommDataGeneration is not called here but on the first Normal step, through
            // SearchEnd.
            if (mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT) {
                mDriver.Polling.CurrentAddress = 0;
                if (mDriver.Polling.SearchDeviceCount != 0)
                {
                    mDriver.Polling.SearchEnd = true;
                    mDriver.Polling.SetStatus(Driver.PollingList.STATUS.Normal);

                    Log.i(TAG, "FirstTimeOut - Search Device END - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);

                    Device_BrRegistration();
                }
            }
        } else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {
            // SearchEnd is a one-shot flag: the first Normal step clears it, calls
            // CommDataGeneration with the final count and logs each found device's info.
            if (mDriver.Polling.SearchEnd == true) {
                mDriver.Polling.SearchEnd = false;

                byte deviceCount = mDriver.Polling.SearchDeviceCount;

                super.CommDataGeneration(deviceCount);

                for (byte i = 0; i < deviceCount; i++) {
                    DeviceLog(mDriver.Device[i].info.ToDebugString());
                    Log.i(TAG, "INFO : " + i);
                    Log.i(TAG, mDriver.Device[i].info.ToDebugString());
                }
            }

            // Normal polls one device per call, in round-robin order over indexes 0 to
            // SearchDeviceCount - 1.
            byte deviceIndex = mDriver.Polling.CurrentAddress;
            // A device that has not yet answered GetDeviceInfo is probed again here, so a sensor
            // that powers up late joins the polling without a rescan.
            if (mDriver.Device[deviceIndex].info != null && mDriver.Device[deviceIndex].info.Install == true) {
                DataClasses.InRoomDetectSesnor.STATUS status;
                if ((status = Send_GetStatus(deviceIndex)) != null)
                {
                    UpdateVariables(deviceIndex, status);

                    // NonDetectOffStart is set by UpdateVariables when detection drops from ON to
                    // OFF; while it stays set, each poll advances the light-off scenario, and
                    // otherwise Init_LightOffVariables keeps restarting the timer so that timing
                    // counts from the next drop.
                    if (mDriver.Device[deviceIndex].status.NonDetectOffStart)
                    {
                        Run_LightOffScenario(deviceIndex);
                    }
                    else
                    {
                        Init_LightOffVariables(deviceIndex);
                    }
                }
            } else {
                DataClasses.InRoomDetectSesnor.INFO info;
                info = Send_GetDeviceInfo(deviceIndex);
                if (info != null) mDriver.Device[deviceIndex].info = info;
            }

            // The cursor wraps at SearchDeviceCount, not at MAX_DEVICE_COUNT, so indexes beyond
            // the highest found sensor are not polled.
            mDriver.Polling.CurrentAddress++;
            if (mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount)
                mDriver.Polling.CurrentAddress = 0;
        } else {
            // Any status outside the three known values rebuilds the whole Driver, which returns
            // to First with empty device data and fresh timers.
            mDriver = new Driver();
        }
    }

    /**
     * Advances the dim-then-off sequence for one sensor by one step. After ActTime1 minutes
     * without presence it stores the light's current dimming in PrevEachLightDimLevel and lowers
     * the light to DimValue1; after ActTime1 + ActTime2 minutes it switches the room off, writes
     * the stored level back and resets. If the light is found off or the time window has closed,
     * stored levels are written back and the state is reset.
     */
    public void Run_LightOffScenario(byte deviceIndex)
    {
        Log.i(TAG, "[Run_LightOffScenario] Start : " + deviceIndex);
        // Get_RunnableScenario_1or3 only returns 0, 1 or 3, so here the scenario is NORMAL1,
        // USERSET or none.
        byte selectedScenario = Get_RunnableScenario_1or3();
        Log.i(TAG, "[Run_LightOffScenario] - selectedScenario : " + selectedScenario);
        if (selectedScenario > 0 && isLightSelected(deviceIndex))
        {
            // Slot 0 is the room's main light and slot 1 the kitchen table light; each slot
            // records whether a matching light is on, its dimming and its index in the meter's
            // light list.
            boolean[] isLightOn = {false, false};
            byte[] isDimmedLight = {0, 0};
            byte[] selectedLightIndex = {0, 0};

            ScenarioInfo selectScenario = null;
            if(selectedScenario == 1)
                selectScenario = Info_Normal1;
            else if(selectedScenario == 2)
                selectScenario = Info_Normal2;
            else if(selectedScenario == 3)
                selectScenario = Info_Userset;
            else if(selectedScenario == 4)
                selectScenario = Info_ElecrangeSafe;

            if(selectScenario == null)
            {
                Log.w(TAG, "[Run_LightOffScenario] selectScenario NULL !!!");
                return;
            }

            boolean[] isSelectedLight = {false, false};
            // The second flag can only be true for the kitchen (index 1) when TBL is selected in
            // the scenario.
            isSelectedLight[0] = selectScenario.Get_LightSelected(deviceIndex)[0];
            isSelectedLight[1] = selectScenario.Get_LightSelected(deviceIndex)[1];

            // The time window is checked again for the chosen scenario; outside it, the else
            // branch near the end writes back any stored dim levels and resets.
            if(isScenarioActTimeRange(selectedScenario))
            {
                Log.i(TAG, "[Run_LightOffScenario] TIME ENTER : " + deviceIndex);

                // Get light Dim Value -----------------------------------
                if(deviceIndex == 0) // 거실
                {
                    Log.i(TAG, "[Run_LightOffScenario] LIVING ENTER : " + deviceIndex);
                    if(LivingRoom_EnergyMeter != null)
                    {
                        Log.i(TAG, "[Run_LightOffScenario] LIVING Scan ENTER : " + deviceIndex);
                        Log.i(TAG, "[Run_LightOffScenario] LIVING lightcount : " + LivingRoom_EnergyMeter.Data.LedLight.length);
                        for (byte i = 0; i < LivingRoom_EnergyMeter.Data.LedLight.length; i++)
                        {
                            if (LivingRoom_EnergyMeter.Data.LedLight[i].Data.OnOff &&
                                    LivingRoom_EnergyMeter.Data.LedLight[i].Info.Code.Usage == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.LIVINGROOM
                            )
                            {
                                isLightOn[0] = true;
                                isDimmedLight[0] = (byte) LivingRoom_EnergyMeter.Data.LedLight[i].Data.Dimming;
                                selectedLightIndex[0] = i;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // With no living-room meter data, isLightOn stays false and the loop below
                        // writes back any stored levels and resets the room.
                        Log.w(TAG, "LIGHT_OFF_MODE - LivingRoom_EnergyMeter NULL !!!");
                    }
                }
                else
                {
                    Log.i(TAG, "[Run_LightOffScenario] BED ENTER : " + deviceIndex);
                    // Sensors 1 to 4 read BedRoom_EnergyMeters[deviceIndex - 1], so the kitchen
                    // sensor uses element 0 and the main bedroom sensor element 1.
                    if (BedRoom_EnergyMeters == null || BedRoom_EnergyMeters[deviceIndex - 1] == null)
                        Log.w(TAG, "LIGHT_OFF_MODE - BedRoom_EnergyMeters[CurrentAddress] NULL !!!");
                    else
                    {
                        byte selectedUsageCode = Sdb_DataClasses.LEDLIGHT_USAGE_CODE.NOT_DEFINE;
                        // Elements other than 0 look for the first lit light with the BEDROOM
                        // usage code.
                        if (deviceIndex - 1 != 0)
                        {
                            Log.i(TAG, "[Run_LightOffScenario] BED ROOM ENTER : " + deviceIndex);
                            selectedUsageCode = Sdb_DataClasses.LEDLIGHT_USAGE_CODE.BEDROOM;
                            for (byte i = 0; i < BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp.length; i++)
                            {
                                if (    BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Data.OnOff &&
                                        BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Info.Code.Usage == selectedUsageCode
                                )
                                {
                                    isLightOn[0] = true;
                                    isDimmedLight[0] = (byte)BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Data.Dimming;
                                    selectedLightIndex[0] = i;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            Log.i(TAG, "[Run_LightOffScenario] BED KITCHEN ENTER : " + deviceIndex);

                            // The kitchen element is scanned to the end with no break, and each
                            // slot is filled only if its light is selected in the scenario; when
                            // several lights match, the last lit one wins.
                            selectedUsageCode = Sdb_DataClasses.LEDLIGHT_USAGE_CODE.KITCHEN;

                            try {
                                Log.i(TAG, "[Run_LightOffScenario] BED KITCHEN lightcount : " + BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp.length);
                                for (byte i = 0; i < BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp.length; i++) {
                                    if (BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Data.OnOff &&
                                            BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Info.Code.Usage == selectedUsageCode &&
                                            isSelectedLight[0]) // Kitchen
                                    {
                                        isLightOn[0] = true;
                                        isDimmedLight[0] = (byte) BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Data.Dimming;
                                        selectedLightIndex[0] = i;
                                    }
                                    if (BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Data.OnOff &&
                                            BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Info.Code.Usage == Sdb_DataClasses.LEDLIGHT_USAGE_CODE.TABLE &&
                                            isSelectedLight[1]) // Dining Table
                                    {
                                        isLightOn[1] = true;
                                        isDimmedLight[1] = (byte) BedRoom_EnergyMeters[deviceIndex - 1].Data.LedLightExp[i].Data.Dimming;
                                        selectedLightIndex[1] = i;
                                    }
                                }
                            } catch (RuntimeException e) {
                                LogUtil.errorLogInfo("", TAG, e);
                            } catch (Exception e) {
                                Log.w(TAG, "[Run_LightOffScenario] BED KITCHEN EXCEPTION !!!");
                                LogUtil.errorLogInfo("", TAG, e);
                            }
                        }
                    }
                }

                // 켜진 조명마다 시나리오 동작, 꺼진 조명을 만나면 디밍 복구 후 종료
                byte i = 0;
                // Visits slot 0 and then, only for a lit kitchen table light, slot 1, acting on
                // each lit light in turn.
                while (i < 2)
                {
                    // Slot 1 is only the kitchen table light; an absent or unlit one just ends the loop.
                    if (i == 1 && !isLightOn[1]) break;
                    // An unlit slot-0 light ends the sequence: stored levels are written back
                    // divided by 10, as every dim command here sends them (a stored 70 is sent as
                    // 7), and the room's timer and slots are reset.
                    if(!isLightOn[i])
                    {
                        Log.i(TAG, "[Run_LightOffScenario] LIGHT_ON OUT : " + deviceIndex);
                        Log.i(TAG, "[Run_LightOffScenario] ELSE 1 : " + deviceIndex);
                        // Maps sensor index to dim-level slot: 0 to 0, 1 to 1, 2 to 3, 3 to 4 and
                        // 4 to 5, leaving slot 2 for the kitchen table light.
                        byte CountIndex = (byte)(deviceIndex >= 1 ? (deviceIndex != 1 ? deviceIndex + 1 : 1) : 0);
                        if (mDriver.Polling.PrevEachLightDimLevel[CountIndex] != -1)
                            driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[0],
                                    (byte)(mDriver.Polling.PrevEachLightDimLevel[CountIndex] / 10));
                        if (deviceIndex == 1 && mDriver.Polling.PrevEachLightDimLevel[2] != -1)
                            driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[1], (byte)(mDriver.Polling.PrevEachLightDimLevel[2] / 10));
                        Init_LightOffVariables(deviceIndex);
                        break;
                    }

                    Log.i(TAG, "[Run_LightOffScenario] LIGHT_ON ENTER : " + deviceIndex);
                    long currentTick = System.currentTimeMillis();
                    // Absolute elapsed time since the no-detect tick, so a wall clock set
                    // backwards also counts as elapsed; with ActTime1 = 5 the first action waits
                    // for more than 300000 ms.
                    if (Math.abs(currentTick - mDriver.Polling.NondetectLightOffTick[deviceIndex])
                            > (selectScenario.ActTime1 * 60000L))
                    {
                        // The kitchen runs the sequence separately for its main light (slot 1) and
                        // its table light (slot 2), each with its own stored level.
                        if (deviceIndex == 1)
                        {
                            if(isSelectedLight[0])
                            {
                                // A slot value of -1 means the light has not been dimmed yet. The
                                // first step past ActTime1 saves the current level and lowers the
                                // light only if it is brighter: at 80 with DimValue1 30 it saves
                                // 80 and sends 3, while a light at 20 is saved and left unchanged.
                                if (mDriver.Polling.PrevEachLightDimLevel[1] == -1)
                                {
                                    Log.i(TAG, "[Run_LightOffScenario] TIME COUNT~~ ENTER 1: " + 1);

                                    Log.i(TAG, "[Run_LightOffScenario] ACT_DIM ENTER : " + 1);
                                    mDriver.Polling.PrevEachLightDimLevel[1] = isDimmedLight[0];
                                    Log.i(TAG, "[Run_LightOffScenario] PrevEachLightDimLevel[1] = " + mDriver.Polling.PrevEachLightDimLevel[1]);
                                    if(isDimmedLight[0] > (byte) selectScenario.DimValue1)
                                        driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[0], (byte) (selectScenario.DimValue1 / 10));
                                }
                                else if (Math.abs(currentTick - mDriver.Polling.NondetectLightOffTick[deviceIndex])
                                        > ((selectScenario.ActTime1 + selectScenario.ActTime2) * 60000L))
                                {
                                    // Once ActTime1 + ActTime2 minutes have passed (5 + 10 gives
                                    // 900000 ms), the room is switched off and the saved level is
                                    // sent back, so 80 is sent as 8.
                                    Log.i(TAG, "[Run_LightOffScenario] ACT_OFF ENTER : " + deviceIndex);
                                    driverInterOpAPI.setSdbEachRoomLightOnOffControl(deviceIndex, false);

                                    driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[0], (byte) (mDriver.Polling.PrevEachLightDimLevel[1] / 10));
                                    Log.i(TAG, "[Run_LightOffScenario] DIM healing[1] = " + mDriver.Polling.PrevEachLightDimLevel[1]);
                                    Init_LightOffVariables(deviceIndex);
                                }
                            }
                            if(isSelectedLight[1])
                            {
                                if (mDriver.Polling.PrevEachLightDimLevel[2] == -1)
                                {
                                    Log.i(TAG, "[Run_LightOffScenario] TIME COUNT~~ ENTER 1: " + 2);

                                    Log.i(TAG, "[Run_LightOffScenario] ACT_DIM ENTER : " + 2);
                                    mDriver.Polling.PrevEachLightDimLevel[2] = isDimmedLight[1];
                                    Log.i(TAG, "[Run_LightOffScenario] PrevEachLightDimLevel[2] = " + mDriver.Polling.PrevEachLightDimLevel[2]);
                                    if(isDimmedLight[1] > (byte) selectScenario.DimValue1)
                                        driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[1], (byte) (selectScenario.DimValue1 / 10));
                                }
                                else if (Math.abs(currentTick - mDriver.Polling.NondetectLightOffTick[deviceIndex])
                                        > ((selectScenario.ActTime1 + selectScenario.ActTime2) * 60000L))
                                {
                                    Log.i(TAG, "[Run_LightOffScenario] ACT_OFF ENTER : " + deviceIndex);
                                    driverInterOpAPI.setSdbEachRoomLightOnOffControl(deviceIndex, false);

                                    driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[1], (byte) (mDriver.Polling.PrevEachLightDimLevel[2] / 10));
                                    Log.i(TAG, "[Run_LightOffScenario] DIM healing[2] = " + mDriver.Polling.PrevEachLightDimLevel[2]);
                                    Init_LightOffVariables(deviceIndex);
                                }
                            }
                        }
                        else
                        {
                            // This branch only runs for sensors other than the kitchen, so the
                            // mapping matches the one above: 0 to 0, 2 to 3, 3 to 4 and 4 to 5.
                            byte CountIndex = (byte)(deviceIndex >= 1 ? (deviceIndex != 1 ? deviceIndex + 1 : 0) : 0);
                            if (mDriver.Polling.PrevEachLightDimLevel[CountIndex] == -1)
                            {
                                Log.i(TAG, "[Run_LightOffScenario] TIME COUNT~~ ENTER 1: " + CountIndex);

                                Log.i(TAG, "[Run_LightOffScenario] ACT_DIM ENTER : " + CountIndex);
                                mDriver.Polling.PrevEachLightDimLevel[CountIndex] = isDimmedLight[0];
                                Log.i(TAG, "[Run_LightOffScenario] PrevEachLightDimLevel[" + CountIndex + "] = " + mDriver.Polling.PrevEachLightDimLevel[CountIndex]);
                                if(isDimmedLight[0] > (byte) selectScenario.DimValue1)
                                    driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[0], (byte) (selectScenario.DimValue1 / 10));
                            }
                            else if (Math.abs(currentTick - mDriver.Polling.NondetectLightOffTick[deviceIndex])
                                    > ((selectScenario.ActTime1 + selectScenario.ActTime2) * 60000L))
                            {
                                Log.i(TAG, "[Run_LightOffScenario] ACT_OFF ENTER : " + deviceIndex);
                                driverInterOpAPI.setSdbEachRoomLightOnOffControl(deviceIndex, false);

                                driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[0], (byte) (mDriver.Polling.PrevEachLightDimLevel[CountIndex] / 10));
                                Log.i(TAG, "[Run_LightOffScenario] DIM healing[" + CountIndex + "] = " + mDriver.Polling.PrevEachLightDimLevel[CountIndex]);
                                Init_LightOffVariables(deviceIndex);
                            }
                        }
                    }
                    else
                    {
                        // Before ActTime1 has passed nothing is sent, and the tick and slots are
                        // kept for the next poll.
                        Log.i(TAG, "[Run_LightOffScenario] TIME COUNT~~ ENTER 2: " + deviceIndex);
                    }
                    i++;
                }
            }
            else
            {
                // The scenario's time window has closed while the room was dimmed: stored levels
                // are written back and the state is reset.
                byte CountIndex = (byte)(deviceIndex >= 1 ? (deviceIndex != 1 ? deviceIndex + 1 : 1) : 0);
                if (mDriver.Polling.PrevEachLightDimLevel[CountIndex] != -1)
                    driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[0],
                            (byte)(mDriver.Polling.PrevEachLightDimLevel[CountIndex] / 10));
                if (deviceIndex == 1 && mDriver.Polling.PrevEachLightDimLevel[2] != -1)
                    driverInterOpAPI.setSdbEachRoomDimControl(deviceIndex, selectedLightIndex[1], (byte)(mDriver.Polling.PrevEachLightDimLevel[2] / 10));
                Log.i(TAG, "[Run_LightOffScenario] ACT Time OUT : " + deviceIndex);
                Log.i(TAG, "[Run_LightOffScenario] ELSE 2 : " + deviceIndex);
                Init_LightOffVariables(deviceIndex);
            }
        }
        else
        {
            Log.i(TAG, "[Run_LightOffScenario] SELECT OUT : " + deviceIndex);
            Log.i(TAG, "[Run_LightOffScenario] ELSE 3 : " + deviceIndex);
            // No runnable scenario, or this room is not selected: only the timer and slots are
            // reset, and no dim command is sent.
            Init_LightOffVariables(deviceIndex);
        }
    }

    /**
     * True when the running scenario selects either light of this sensor's room; with no runnable
     * scenario it returns false, and only codes 1 and 3 are consulted.
     */
    public boolean isLightSelected(byte deviceIndex)
    {
        // 현재 사용중인 시나리오를 확인한다.
        byte selectedScenario = Get_RunnableScenario_1or3();
        if(selectedScenario == 0) return false;

        boolean ret = false;
        // 현재 사용중인 시나리오의 적용 Light 정보를 가져온다.
        if(selectedScenario == 1)
        {
            boolean[] LightSelectInfo = Info_Normal1.Get_LightSelected(deviceIndex);
            for(int i=0; i<LightSelectInfo.length; i++){
                if(LightSelectInfo[i]) ret = true;
            }
        }
        else if(selectedScenario == 3)
        {
            boolean[] LightSelectInfo = Info_Userset.Get_LightSelected(deviceIndex);
            for(int i=0; i<LightSelectInfo.length; i++){
                if(LightSelectInfo[i]) ret = true;
            }
        }
        return ret;
    }

    public byte Get_RunnableScenario_1or3()
    {
        // 모든 시나리오의 사용가능시간을 확인해서, 현재 사용중인 시나리오 코드를 리턴한다.
        // 리턴은 시나리오코드(1 또는 3), 사용시간이 아닌경우(0)으로 표현한다.
        Log.i(TAG, "[Get_RunnableScenario_1or3] Start");
        // Both enabled, or only USERSET enabled, gives 3; only NORMAL1 gives 1; neither gives 0,
        // which isScenarioActTimeRange rejects, so the result is 0.
        byte ret = 0;
        byte checkScenarioCode = 0;
        if(normal1Use && usersetUse) checkScenarioCode = 3;
        else if(normal1Use && !usersetUse) checkScenarioCode = 1;
        else if(!normal1Use && usersetUse) checkScenarioCode = 3;

        if(isScenarioActTimeRange(checkScenarioCode))
            ret = checkScenarioCode;

        Log.i(TAG, "[Get_RunnableScenario_1or3] ret : " + ret);
        return ret;
    }

    /**
     * Returns true when now lies in [start, end) for the selected scenario and today's weekday is
     * enabled in its DateUseMap. Codes outside 1 to 4 return false. Start and end are built as
     * today's dates from the 12-hour fields and shifted by a day for overnight windows.
     */
    public boolean isScenarioActTimeRange(byte selectedScenario)
    {
        ScenarioInfo selectScenario = null;
        if(selectedScenario == 1)
            selectScenario = Info_Normal1;
        else if(selectedScenario == 2)
            selectScenario = Info_Normal2;
        else if(selectedScenario == 3)
            selectScenario = Info_Userset;
        else if(selectedScenario == 4)
            selectScenario = Info_ElecrangeSafe;

        if(selectScenario == null)
        {
            Log.w(TAG, "[isScenarioActTimeRange] selectScenario NULL !!!");
            return false;
        }

        boolean ret =true;

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same numbering that the DATE
        // segment uses.
        int DayInt = calendar.get(Calendar.DAY_OF_WEEK);
        String Day = "";
        if(DayInt == 1) Day = "SUN";
        else if(DayInt == 2) Day = "MON";
        else if(DayInt == 3) Day = "TUE";
        else if(DayInt == 4) Day = "WED";
        else if(DayInt == 5) Day = "THU";
        else if(DayInt == 6) Day = "FRI";
        else if(DayInt == 7)Day = "SAT";

        Date dateStart = new Date();
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(dateStart);

        // Calendar.HOUR is the 12-hour field, so the hour only becomes morning or evening through
        // the AM_PM field set just below; seconds and milliseconds are left as they are now.
        calendarStart.set(Calendar.HOUR, selectScenario.StartHour);
        calendarStart.set(Calendar.MINUTE, selectScenario.StartMin);
        if(selectScenario.StartAmPm.equals("PM"))
        {
            calendarStart.set(Calendar.AM_PM, Calendar.PM);
            Log.i(TAG, "[isScenarioActTimeRange] StartAmPm = PM ENTER");
            // For a PM start with an AM end while it is now AM, the window began yesterday evening. With
            // "PM:10:30" to "AM:06:00" at 01:00, start is yesterday at 22:30 and end is today at
            // 06:00, so the check passes.
            if(calendar.get(Calendar.AM_PM) == Calendar.AM && "AM".equals(selectScenario.EndAmPm))
                calendarStart.add(Calendar.DAY_OF_MONTH, -1);
        }
        else
            calendarStart.set(Calendar.AM_PM, Calendar.AM);

        Date dateStartTime = calendarStart.getTime();

        Date dateEnd = new Date();
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(dateEnd);

        calendarEnd.set(Calendar.HOUR, selectScenario.EndHour);
        calendarEnd.set(Calendar.MINUTE, selectScenario.EndMin);

        // An AM end while it is now PM moves the end to tomorrow: for "PM:10:30" to "AM:06:00" at
        // 23:00, start is today at 22:30 and end is tomorrow at 06:00. An end marker that is
        // neither AM nor PM leaves the current half of the day.
        if(selectScenario.EndAmPm.equals("PM"))
            calendarEnd.set(Calendar.AM_PM, Calendar.PM);
        else if(selectScenario.EndAmPm.equals("AM")) {
            calendarEnd.set(Calendar.AM_PM, Calendar.AM);
            if(calendar.get(Calendar.AM_PM) == Calendar.PM)
                calendarEnd.add(Calendar.DAY_OF_MONTH, 1);
        }

        Date dateEndTime = calendarEnd.getTime();

        // Used only to format the three log lines that follow.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy MMM dd-HH:mm:ss");
        Log.i(TAG, "[isScenarioActTimeRange] now   : " + formatTime.format(date));
        Log.i(TAG, "[isScenarioActTimeRange] start : " + formatTime.format(dateStartTime));
        Log.i(TAG, "[isScenarioActTimeRange] end   : " + formatTime.format(dateEndTime));
        // The weekday check uses today's day even when the start was moved to yesterday, so at
        // 01:00 on a Tuesday the Tuesday flag decides.
        if( date.getTime() >= dateStartTime.getTime() && date.getTime() < dateEndTime.getTime() &&
                selectScenario.DateUseMap.get(Day))
            ret = true;
        else
            ret = false;
        Log.i(TAG, "[isScenarioActTimeRange] ret = " + ret);
        return ret;
    }

    /**
     * Resets the room's dim-level slots to -1 (nothing stored) and restarts the no-detect timer
     * from now, so ActTime1 counts again from this call.
     */
    public void Init_LightOffVariables(byte deviceIndex)
    {
        // Uses the same index-to-slot mapping as Run_LightOffScenario, e.g. index 3 clears slot 4
        // and the kitchen (1) clears slots 1 and 2.
        byte CountIndex = (byte)(deviceIndex >= 1 ? (deviceIndex != 1 ? deviceIndex + 1 : 1) : 0);
        mDriver.Polling.PrevEachLightDimLevel[CountIndex] = -1;
        if (deviceIndex == 1) mDriver.Polling.PrevEachLightDimLevel[2] = -1;
        mDriver.Polling.NondetectLightOffTick[deviceIndex] = System.currentTimeMillis();
    }

    /**
     * Request command bytes passed to SendNRead_Variable: device info, status read, status write
     * and the all-device mode write.
     */
    public static class CMDList {
        public static final class Req {
            public static final byte GetDeviceInfo = (byte)0x01;
            public static final byte GET_STATUS = (byte)0x11;
            public static final byte SET_STATUS = (byte)0x21;
            public static final byte SET_ALLDEVICE_MODE = (byte)0x31;
        }
    }

    /**********************************************************
     * Driver Class
     **********************************************************/
    public class Driver {

        /**
         * Shared polling state and per-sensor data; do_ctr replaces the whole Driver when the
         * status is unknown.
         */
        private PollingList Polling = new PollingList();
        /**
         * The constructor fills every element, so Device[i] itself is not null for any index 0 to
         * 7.
         */
        private DataClasses.InRoomDetectSesnor[] Device = new DataClasses.InRoomDetectSesnor[MAX_DEVICE_COUNT];

        public Driver() {
            for (byte i = 0; i < MAX_DEVICE_COUNT; i++) this.Device[i] = new DataClasses.InRoomDetectSesnor();
        }

        private class PollingList {
            private final class STATUS {
                /**
                 * Search phases: First (three full scans), FirstTimeOut (one address per call) and
                 * Normal (status polling).
                 */
                public static final byte First = 0;
                public static final byte FirstTimeOut = 1;
                public static final byte Normal = 2;
            }

            private final class LIGHT_OFF_MODE {
                public static final byte None = 0;
                public static final byte Normal = 1;
                public static final byte DimCtr = 2;
                public static final byte OffCtr = 3;
            }

            /**
             * Cursor shared by the FirstTimeOut scan and Normal polling; do_ctr advances it once
             * per call.
             */
            public byte CurrentAddress;
            public byte Status;
            /**
             * Highest responding index plus one; it bounds Normal polling and the index checks for
             * external commands.
             */
            public byte SearchDeviceCount;
            public boolean SearchEnd;
            public int SearchTryCount;
            public byte ControlAddress;

            /**
             * NondetectLightOffTick is indexed by sensor index; PrevEachLightDimLevel is indexed
             * by the slot mapping in Run_LightOffScenario and holds raw dimming values, with -1
             * meaning nothing stored.
             */
            private long[] NondetectLightOffTick = new long[MAX_DEVICE_COUNT];
            private int[] PrevEachLightDimLevel = new int[MAX_DEVICE_COUNT];

            private PollingList() {
                this.CurrentAddress = 0;
                this.Status = STATUS.First;
                this.SearchDeviceCount = 0;
                this.SearchEnd = false;

                this.SearchTryCount = 0;
                this.ControlAddress = 0;

                for (int i = 0; i < NondetectLightOffTick.length; i++) NondetectLightOffTick[i] = 0;
                for (int i = 0; i < PrevEachLightDimLevel.length; i++) PrevEachLightDimLevel[i] = -1;
            }

            /**
             * Values other than the three STATUS constants are ignored, and the status stays as it
             * was.
             */
            public void SetStatus(byte status) {
                switch (status) {
                    case STATUS.First:
                    case STATUS.FirstTimeOut:
                    case STATUS.Normal:
                        this.Status = status;
                        break;
                }
            }
        }
    }

    @Override
    public void DeviceLog(String log) {
        // Debug output is written only while the base class's log_sw flag is on.
        if (log_sw == false) return;
        Log.d(TAG, log);
    }

    public InRoomDetectSensor_Controller()
    {
        // Called with a count of 1 before any search; do_ctr calls it again with the found count.
        super.CommDataGeneration(1);

        mDriver = new Driver();

        // Load_Scenario_Info runs twice; each call rereads storage and replaces all four
        // ScenarioInfo objects.
        Load_Scenario_Info();
        Load_Scenario_Info();

        Log.i(TAG, "Create !!!");
    }

    /**
     * Reads the four enable flags and four scenario strings from WallpadStatusData, closes it,
     * then rebuilds Info_Normal1 to Info_ElecrangeSafe. An exception stops at that point, so
     * fields read before it are updated and later ones keep their earlier values; on the first run
     * the Info_ objects stay null, and isScenarioActTimeRange then returns false.
     */
    public void Load_Scenario_Info()
    {
        try {
            WallpadStatusData mWPSData = new WallpadStatusData(ServiceMain.svcContext);
            normal1Use = mWPSData.Get_InRoomDetect_Scenario_Normal1();
            normal2Use = mWPSData.Get_InRoomDetect_Scenario_Normal2();
            usersetUse = mWPSData.Get_InRoomDetect_Scenario_Userset();
            elecrangeSafeUse = mWPSData.Get_InRoomDetect_Scenario_ElecRangeSafe();

            // 시나리오 정보 -------------------
            normal1Str = mWPSData.Get_InRoomDetect_Scenario_Mode_Normal1();
            normal2Str = mWPSData.Get_InRoomDetect_Scenario_Mode_Normal2();
            usersetStr = mWPSData.Get_InRoomDetect_Scenario_Mode_Userset();
            elecrangeStr = mWPSData.Get_InRoomDetect_Scenario_Mode_ElecRangeSafe();
            // The database is closed before parsing, so a failure inside a ScenarioInfo
            // constructor cannot leave it open.
            mWPSData.closeDB();

            Info_Normal1 = new ScenarioInfo(normal1Str);
            Info_Normal2 = new ScenarioInfo(normal2Str);
            Info_Userset = new ScenarioInfo(usersetStr);
            Info_ElecrangeSafe = new ScenarioInfo(elecrangeStr);

            Log.d(TAG, Info_Normal1.ToDebugString());
            Log.d(TAG, Info_Normal2.ToDebugString());
            Log.d(TAG, Info_Userset.ToDebugString());
            Log.d(TAG, Info_ElecrangeSafe.ToDebugString());
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Load_Scenario_Info] Exception !!!");
            LogUtil.errorLogInfo("", TAG, e);
        }
    }

    /**
     * Registers mWallPadNotifyBR for WALLPAD_NOTIFY and the two SDB change actions, which are
     * first announced through driverInterOpAPI; it returns false unless the driver exists and is
     * in Normal. do_ctr calls it each time a search ends with devices found.
     */
    private boolean Device_BrRegistration() {
        DeviceLog("[Device_BrRegistration] - Start");
        if (mDriver == null) return false;
        if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return false;

        IntentFilter iFilter = new IntentFilter();

        DeviceLog("[Device_BrRegistration] - filter.addAction - WALLPAD_NOTIFY");
        iFilter.addAction("WALLPAD_NOTIFY");

        DeviceLog("[Device_BrRegistration] - filter.addAction - SDBCHANGEDforSVC");
        driverInterOpAPI.SdbRegBR("SDBCHANGEDforSVC");
        iFilter.addAction("SDBCHANGEDforSVC");

        DeviceLog("[Device_BrRegistration] - filter.addAction - SDBLIVINGCHANGEDforSVC");
        driverInterOpAPI.SdbLivingRegBR("SDBLIVINGCHANGEDforSVC");
        iFilter.addAction("SDBLIVINGCHANGEDforSVC");

        ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, iFilter);
        DeviceLog("Device_BrRegistration - OK");
        return true;
    }

    /**
     * Formats cached data for one sensor without bus traffic: "SUCCESS;index;true;" then the seven
     * info fields and the nine status fields, each followed by ';'. A sensor not installed stops
     * after the Install field, for example "SUCCESS;2;false;". FAIL;-110 means not ready or
     * missing data, FAIL;-300 a bad index and FAIL;-100000 an exception.
     */
    public String RefreshResult(byte deviceIndex) {
        String result = "FAIL;-100000";
        DeviceLog("RefreshResult call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            result = "FAIL;-110";
            return result;
        }

        // A negative byte or an index at or beyond the found count is rejected, so gap indexes
        // below SearchDeviceCount are accepted.
        if (deviceIndex < 0 || deviceIndex >= mDriver.Polling.SearchDeviceCount) {
            result = "FAIL;-300";
            return result;
        }

        try {
            if (mDriver == null) { result = "FAIL;-110"; return result; }
            if (mDriver.Device == null) { result = "FAIL;-110"; return result; }
            if (mDriver.Device[deviceIndex].info == null) { result = "FAIL;-110"; return result; }
            if (mDriver.Device[deviceIndex].status == null) { result = "FAIL;-110"; return result; }

            DataClasses.InRoomDetectSesnor target = mDriver.Device[deviceIndex];

            String ret = "SUCCESS;" + deviceIndex + ";";
            ret += target.info.Install + ";";
            if (target.info.Install == false) return ret;
            ret += target.info.FwVer_Year + ";";
            ret += target.info.FwVer_Month + ";";
            ret += target.info.FwVer_Day + ";";
            ret += target.info.FwVer_Number + ";";
            ret += target.info.ProtocolVer_Main + ";";
            ret += target.info.ProtocolVer_Sub + ";";
            ret += target.info.Vendor + ";";

            ret += target.status.ActMode + ";";
            ret += target.status.DetectStatus + ";";
            ret += target.status.NonDetectOffStart + ";";
            ret += target.status.SensingValue + ";";
            ret += target.status.KeepingTime + ";";
            ret += target.status.DetectCount_Upper + ";";
            ret += target.status.DetectCount_Down + ";";
            ret += target.status.DetectCountSum + ";";
            ret += target.status.Scenario_Mode + ";";
            result = ret;

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("RefreshResult return : " + result);
        return result;
    }

    /**
     * Returns the found count, for example "SUCCESS;3;", or FAIL;-110 while the search is still
     * running.
     */
    private String RefreshResult_GetDeviceCount() {
        String result = "FAIL;-100000";
        DeviceLog("RefreshResult_GetDeviceCount call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            result = "FAIL;-110";
            return result;
        }

        try {
            if (mDriver == null) { result = "FAIL;-110"; return result; }
            if (mDriver.Polling == null) { result = "FAIL;-110"; return result; }

            result = "SUCCESS;" + mDriver.Polling.SearchDeviceCount + ";";

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult_GetDeviceCount");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("RefreshResult_GetDeviceCount return : " + result);
        return result;
    }

    /**
     * Read-only command entry: Refresh answers from cached data through RefreshResult and
     * GetDeviceCount returns the found count; a parse error gives FAIL;-2 and an unknown command
     * FAIL;-1.
     */
    @Override
    public String NoSinkCtrl(String strArg) {
        DeviceLog("[NoSinkCtrl] Start");
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }

        DeviceManager.CtrDevFormat devFormat = GetCtrDevParamParsing(strArg, 5);
        if (devFormat.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + devFormat.ret + ")");
            return "FAIL;-2";
        }

        if (devFormat.CmdStr != null) {
            if (devFormat.CmdStr.equals("Refresh")) {
                byte deviceIndex = devFormat.param[0];
                DeviceLog("[Refresh] Index : " + String.format("0x%02X", deviceIndex));
                return RefreshResult(deviceIndex);
            }
            else if (devFormat.CmdStr.equals("GetDeviceCount")){
                DeviceLog("[GetDeviceCount]");
                return RefreshResult_GetDeviceCount();
            }
        }
        return "FAIL;-1";
    }

    /**
     * Control entry that talks to the bus: Refresh reads the sensor before answering,
     * SetEachSensorSetting writes one sensor's settings and SetAllSensorMode sends the broadcast
     * mode. The reply is stored in devMem.retVal and also returned, and FAIL;-110 is answered
     * until the search has finished.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem devMem)
    {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + devMem.cmd);
        DeviceLog("StrArg : " + devMem.StrArg);

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First
                || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            devMem.retVal = "FAIL;-110";
            return devMem.retVal;
        }

        DeviceManager.CtrDevFormat devFormat = GetCtrDevParamParsing(devMem.StrArg, 5);
        if (devFormat.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + devFormat.ret + ")");
            devMem.retVal = "FAIL;-2";
            return devMem.retVal;
        }

        if (devFormat.CmdStr != null)
        {
            if(devFormat.CmdStr.equals("Refresh"))
            {
                try {
                    byte deviceIndex = devFormat.param[0];

                    if(!DeviceIndexRangeCheck(deviceIndex))
                    {
                        Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + deviceIndex + ")");
                        devMem.retVal = "FAIL;-300";
                        return devMem.retVal;
                    }

                    DataClasses.InRoomDetectSesnor.STATUS status;
                    // A fresh status read updates the cache before formatting; FAIL;-111 is
                    // returned when the sensor gives no valid reply.
                    status = Send_GetStatus(deviceIndex);
                    if (status != null)
                    {
                        UpdateVariables(deviceIndex, status);
                        devMem.retVal = RefreshResult(deviceIndex);
                    }
                    else
                    {
                        devMem.retVal = "FAIL;-111";
                    }
                    return devMem.retVal;
                } catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG, e);
                    devMem.retVal = "FAIL;-100000";
                    return devMem.retVal;
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
                    LogUtil.errorLogInfo("", TAG, e);
                    devMem.retVal = "FAIL;-100000";
                    return devMem.retVal;
                }
            }
            else if(devFormat.CmdStr.equals("SetEachSensorSetting"))
            {
                try {
                    byte deviceIndex = devFormat.param[0];
                    byte actMode = devFormat.param[1];
                    byte senseVal = devFormat.param[2];
                    // keepTime is the 0 to 7 protocol code, not a time, since Send_SetStatus
                    // checks that range and packs it into the high nibble; Autosync equal to 1
                    // enables autosync and any other value disables it.
                    byte keepTime = devFormat.param[3];
                    byte Autosync = devFormat.param[4];

                    if(!DeviceIndexRangeCheck(deviceIndex))
                    {
                        Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + deviceIndex + ")");
                        devMem.retVal = "FAIL;-300";
                        return devMem.retVal;
                    }

                    DataClasses.InRoomDetectSesnor.STATUS status;
                    status = Send_SetStatus(deviceIndex, actMode, senseVal, keepTime, (Autosync == 1) ? true : false);
                    if (status != null)
                    {
                        // The write reply only carries act mode, sensitivity and keeping time, so
                        // the detection state and counts in the cache are left alone.
                        UpdateVariables_CMD21(deviceIndex, status);
                        devMem.retVal = "SUCCESS";
                    }
                    else
                    {
                        devMem.retVal = "FAIL;-111";
                    }
                    return devMem.retVal;
                } catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG, e);
                    devMem.retVal = "FAIL;-100000";
                    return devMem.retVal;
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> SetEachSensorSetting");
                    LogUtil.errorLogInfo("", TAG, e);
                    devMem.retVal = "FAIL;-100000";
                    return devMem.retVal;
                }
            }
            else if (devFormat.CmdStr.equals("SetAllSensorMode"))
            {
                try {
                    byte actMode = devFormat.param[0];

                    // Send_AllDeviceMode returns 0 only when the broadcast receives no reply.
                    if(Send_AllDeviceMode(actMode) == 0)
                    {
                        devMem.retVal = "SUCCESS";
                    }
                    else
                    {
                        devMem.retVal = "FAIL;-1010";
                    }
                    return devMem.retVal;
                } catch (RuntimeException e) {
                    LogUtil.errorLogInfo("", TAG, e);
                    devMem.retVal = "FAIL;-100000";
                    return devMem.retVal;
                } catch (Exception e) {
                    Log.e(TAG, "[Exception Error] do_ctrEmm -> SetEachSensorSetting");
                    LogUtil.errorLogInfo("", TAG, e);
                    devMem.retVal = "FAIL;-100000";
                    return devMem.retVal;
                }
            }
        }

        devMem.retVal = "UNKNOWNCMD";
        return "UNKNOWNCMD";
    }

    /**
     * Same bounds as RefreshResult: from 0 up to, but not including, the found count.
     */
    private boolean DeviceIndexRangeCheck(byte deviceIndex)
    {
        try {
            if (deviceIndex < 0 || deviceIndex >= mDriver.Polling.SearchDeviceCount)
                return false;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Reads a sensor's 7-byte info reply: firmware year, month, day and number, protocol main and
     * sub version, and vendor. A month outside 1 to 12, a day outside 1 to 31 or a vendor below 1
     * (bytes are signed, so 0x80 and above fail) is rejected and counted as a failure through
     * AddDoCount.
     */
    private DataClasses.InRoomDetectSesnor.INFO Send_GetDeviceInfo(byte deviceIndex) {
        DeviceLog("[Send_GetDeviceInfo] Start");
        {
            if (deviceIndex < 0 || deviceIndex >= MAX_DEVICE_COUNT) {
                Log.w(TAG, "[Send_GetDeviceInfo] param [DeviceIdx] Out of Range!!! " + deviceIndex);
                return null;
            }
        }

        byte[] data = null;
        // Info requests carry no payload; the address is the base address plus the index.
        data = SendNRead_Variable((byte)(DEVICE_ADDRESS + deviceIndex), CMDList.Req.GetDeviceInfo, data);
        if (data == null) {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            return null;
        }
        if (data.length != 7) {
            Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... " + data.length);
            return null;
        }
        {
            boolean isErr = false;

            if (data[1] < 1 || data[1] > 12) {
                Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Month) - Out of Range !!! " + ToByteString(data[1]));
                isErr = true;
            }
            if (data[2] < 1 || data[2] > 31) {
                Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Day) - Out of Range !!! " + ToByteString(data[2]));
                isErr = true;
            }
            if (data[6] < 1) {
                Log.w(TAG, "[Send_GetDeviceInfo] Vender - Out of Range !!! " + ToByteString(data[6]));
                isErr = true;
            }
            if (isErr) {
                DeviceLog("[Send_GetDeviceInfo] Reply is null");
                AddDoCount(deviceIndex, false);
                return null;
            }
        }
        AddDoCount(deviceIndex, true);

        DataClasses.InRoomDetectSesnor.INFO value = new DataClasses.InRoomDetectSesnor.INFO();
        value.Install = true;
        value.FwVer_Year = data[0];
        value.FwVer_Month = data[1];
        value.FwVer_Day = data[2];
        value.FwVer_Number = data[3];
        value.ProtocolVer_Main = data[4];
        value.ProtocolVer_Sub = data[5];
        value.Vendor = data[6];

        return value;
    }

    /**
     * Reads the 5-byte status reply: act mode 0 to 3, detection 0 or 1, a packed byte with
     * sensitivity in the low nibble and the keeping-time code in bits 4 to 6, then two
     * detection-count bytes. Every failure, including a missing or short reply, is counted through
     * AddDoCount.
     */
    private DataClasses.InRoomDetectSesnor.STATUS Send_GetStatus(byte deviceIndex) {
        DeviceLog("[Send_GetStatus] Start");
        // 범위 밖의 인덱스도 송신은 하되, 응답 검사 후 실패로 처리한다.
        boolean isErr = false;
        if (deviceIndex < 0 || deviceIndex >= MAX_DEVICE_COUNT) {
            isErr = true;
            Log.w(TAG, "[Send_GetStatus] param [DeviceIdx] Out of Range!!! " + deviceIndex);
        }

        byte[] data = null;
        data = SendNRead_Variable((byte)(DEVICE_ADDRESS + deviceIndex), CMDList.Req.GET_STATUS, data);
        if (data == null) {
            DeviceLog("[Send_GetStatus] Reply is null");
            AddDoCount(deviceIndex, false);
            return null;
        }
        if (data.length != 5) {
            Log.w(TAG, "[Send_GetStatus] Reply.length  fail ... " + data.length);
            AddDoCount(deviceIndex, false);
            return null;
        }

        // Out-of-range starting values; both are overwritten from the reply before any use.
        byte SenseValue = 16;
        byte KeepingTimeCode = 8;
        {
            if (data[0] < 0 || data[0] > 3) {
                Log.w(TAG, "[Send_GetStatus] D1 RANGE ERROR : " + data[0]);
                isErr = true;
            }
            if (data[1] < 0 || data[1] > 1) {
                Log.w(TAG, "[Send_GetStatus] D2 RANGE ERROR : " + data[1]);
                isErr = true;
            }
            // For a packed byte of 0x35, sensitivity is 5 and the keeping-time code is 3, which
            // TransKeepingProtocolTime turns into 20; a sensitivity of 0 is rejected.
            SenseValue = (byte)(data[2] & 0x0F);
            if (SenseValue < 0x01 || SenseValue > 0x0F) {
                Log.w(TAG, "[Send_GetStatus] D3 SenseVal RANGE ERROR : " + SenseValue);
                isErr = true;
            }
            // The 0x70 mask limits the code to 0 to 7, so this range check passes for every reply.
            KeepingTimeCode = (byte)((byte)(data[2] & 0x70) >> 4);
            if (KeepingTimeCode < 0x00 || KeepingTimeCode > 0x07) {
                Log.w(TAG, "[Send_GetStatus] D3 KEEPtime RANGE ERROR : " + KeepingTimeCode);
                isErr = true;
            }

            if (isErr) {
                DeviceLog("[Send_GetStatus] Reply is null");
                AddDoCount(deviceIndex, false);
                return null;
            }
        }
        AddDoCount(deviceIndex, true);

        DataClasses.InRoomDetectSesnor.STATUS value = new DataClasses.InRoomDetectSesnor.STATUS();
        value.ActMode = data[0];
        value.DetectStatus = data[1];
        value.SensingValue = SenseValue;
        value.KeepingTime = TransKeepingProtocolTime(KeepingTimeCode);
        value.DetectCount_Upper = data[3];
        value.DetectCount_Down = data[4];
        // The two count bytes are combined by the base class's Converter2ByteToInt into a single
        // total.
        value.DetectCountSum = Converter2ByteToInt(value.DetectCount_Upper, value.DetectCount_Down);

        return value;
    }

    /**
     * Writes one sensor's settings and returns the echoed values. Arguments are checked first (act
     * mode through ACTIONMODE.CheckRange, sensitivity 1 to 15, keeping code 0 to 7), and a failed
     * check returns null without any bus traffic.
     */
    private DataClasses.InRoomDetectSesnor.STATUS Send_SetStatus(byte deviceIndex, byte change_ActMode, byte change_SenseVal, byte change_KeepTime, boolean change_autosyncMode) {
        DeviceLog("[Send_SetStatus] Start");
        {
            if (deviceIndex < 0 || deviceIndex >= MAX_DEVICE_COUNT) {
                Log.w(TAG, "[Send_SetStatus] param [DeviceIdx] Out of Range!!! " + deviceIndex);
                return null;
            }
            if(!DataClasses.InRoomDetectSesnor.ACTIONMODE.CheckRange(change_ActMode))
            {
                Log.w(TAG, "[Send_SetStatus] param [change_ActMode] Out of Range!!! " + deviceIndex);
                return null;
            }
            if(change_SenseVal < 0x01 || change_SenseVal > 0x0F)
            {
                Log.w(TAG, "[Send_SetStatus] param [change_Sense] Out of Range!!! " + deviceIndex);
                return null;
            }
            if(change_KeepTime < 0x00 || change_KeepTime > 0x07)
            {
                Log.w(TAG, "[Send_SetStatus] param [change_keeptime] Out of Range!!! " + deviceIndex);
                return null;
            }
        }

        byte[] data = new byte[3];
        data[0] = change_ActMode;
        // Keeping code in the high nibble and sensitivity in the low nibble: code 2 with
        // sensitivity 10 gives 0x2A.
        data[1] = (byte)(change_KeepTime << 4 | change_SenseVal);
        data[2] = (byte)((change_autosyncMode == true) ? 0x01 : 0x00);

        data = SendNRead_Variable((byte)(DEVICE_ADDRESS + deviceIndex), CMDList.Req.SET_STATUS, data);
        if (data == null) {
            DeviceLog("[Send_SetStatus] Reply is null");
            AddDoCount(deviceIndex, false);
            return null;
        }
        // The write reply is two bytes, act mode followed by the same packed sensitivity and
        // keeping byte, and is validated like the status reply.
        if (data.length != 2) {
            Log.w(TAG, "[Send_GetStatus] Reply.length  fail ... " + data.length);
            AddDoCount(deviceIndex, false);
            return null;
        }

        byte SenseValue = 16;
        byte KeepingTimeCode = 8;
        {
            boolean isErr = false;

            if (data[0] < 0 || data[0] > 3) {
                Log.w(TAG, "[Send_SetStatus] D1 RANGE ERROR : " + data[0]);
                isErr = true;
            }
            SenseValue = (byte)(data[1] & 0x0F);
            if (SenseValue < 0x01 || SenseValue > 0x0F) {
                Log.w(TAG, "[Send_SetStatus] D2 SenseVal RANGE ERROR : " + SenseValue);
                isErr = true;
            }
            KeepingTimeCode = (byte)((byte)(data[1] & 0x70) >> 4);
            if (KeepingTimeCode < 0x00 || KeepingTimeCode > 0x07) {
                Log.w(TAG, "[Send_SetStatus] D2 KEEPtime RANGE ERROR : " + KeepingTimeCode);
                isErr = true;
            }

            if (isErr) {
                DeviceLog("[Send_SetStatus] Reply is null");
                AddDoCount(deviceIndex, false);
                return null;
            }
        }
        AddDoCount(deviceIndex, true);

        DataClasses.InRoomDetectSesnor.STATUS value = new DataClasses.InRoomDetectSesnor.STATUS();
        value.ActMode = data[0];
        value.DetectStatus = data[1];
        value.SensingValue = SenseValue;
        value.KeepingTime = TransKeepingProtocolTime(KeepingTimeCode);

        return value;
    }

    /**
     * Sets the act mode on all sensors with one message to the address one past the last
     * individual sensor; it returns 0 on success and -1 when the mode is out of range or any reply
     * arrives.
     */
    private int Send_AllDeviceMode(byte change_ActMode)
    {
        DeviceLog("[Send_AllDeviceMode] Start");
        {
            if(!DataClasses.InRoomDetectSesnor.ACTIONMODE.CheckRange(change_ActMode))
            {
                Log.w(TAG, "[Send_AllDeviceMode] param [change_ActMode] Out of Range!!!");
                return -1;
            }
        }

        byte[] data = new byte[2];

        data[0] = change_ActMode;
        data[1] = (byte)0xFF; // 모두 바꾸라는 명령

        // 브로드캐스트 주소로 송신하므로 응답이 없어야 성공
        data = SendNRead_Variable((byte)(DEVICE_ADDRESS + 0x08), CMDList.Req.SET_ALLDEVICE_MODE, data);
        if (data == null) {
            DeviceLog("[Send_AllDeviceMode] BroadCast Reply is null");
            return 0;
        }
        return -1;
    }

    /**
     * Merges a status reply into the cached status field by field and calls StatusChanged once if
     * anything changed, returning whether it did.
     */
    private boolean UpdateVariables(byte deviceIndex, DataClasses.InRoomDetectSesnor.STATUS value) {
        if (value == null) return false;

        boolean isChanged = false;
        boolean isDetectCountChanged = false;

        if (mDriver.Device[deviceIndex].status.ActMode != value.ActMode) {
            mDriver.Device[deviceIndex].status.ActMode = value.ActMode;
            isChanged = true;
        }

        if (mDriver.Device[deviceIndex].status.DetectStatus != value.DetectStatus) {
            // A change from ON to OFF starts the light-off timer; a change from OFF to ON, or any
            // other change, clears the flag and stops the scenario on the next poll.
            if (mDriver.Device[deviceIndex].status.DetectStatus == DataClasses.InRoomDetectSesnor.DETECTSTATUS.DETECT_ON
                    && value.DetectStatus == DataClasses.InRoomDetectSesnor.DETECTSTATUS.DETECT_OFF) {
                Log.i(TAG, "[UpdateVariables] - DETECT_ON --> DETECT_OFF : " + deviceIndex);
                mDriver.Device[deviceIndex].status.NonDetectOffStart = true;
                mDriver.Polling.NondetectLightOffTick[deviceIndex] = System.currentTimeMillis();
            }
            else if (mDriver.Device[deviceIndex].status.DetectStatus == DataClasses.InRoomDetectSesnor.DETECTSTATUS.DETECT_OFF
                        && value.DetectStatus == DataClasses.InRoomDetectSesnor.DETECTSTATUS.DETECT_ON)
            {
                Log.i(TAG, "[UpdateVariables] - DETECT_OFF --> DETECT_ON");
                mDriver.Device[deviceIndex].status.NonDetectOffStart = false;
            }
            else
            {
                mDriver.Device[deviceIndex].status.NonDetectOffStart = false;
            }
            isChanged = true;
            mDriver.Device[deviceIndex].status.DetectStatus = value.DetectStatus;
        }

        if (mDriver.Device[deviceIndex].status.SensingValue != value.SensingValue) {
            mDriver.Device[deviceIndex].status.SensingValue = value.SensingValue;
            isChanged = true;
        }
        if (mDriver.Device[deviceIndex].status.KeepingTime != value.KeepingTime) {
            mDriver.Device[deviceIndex].status.KeepingTime = value.KeepingTime;
            isChanged = true;
        }
        if (mDriver.Device[deviceIndex].status.DetectCount_Upper != value.DetectCount_Upper) {
            mDriver.Device[deviceIndex].status.DetectCount_Upper = value.DetectCount_Upper;
            isChanged = true;
            isDetectCountChanged = true;
        }
        if (mDriver.Device[deviceIndex].status.DetectCount_Down != value.DetectCount_Down) {
            mDriver.Device[deviceIndex].status.DetectCount_Down = value.DetectCount_Down;
            isChanged = true;
            isDetectCountChanged = true;
        }

        // The total is recomputed only when either count byte changed, using the cached bytes.
        if (isDetectCountChanged == true) {
            mDriver.Device[deviceIndex].status.DetectCountSum = Converter2ByteToInt(mDriver.Device[deviceIndex].status.DetectCount_Upper, mDriver.Device[deviceIndex].status.DetectCount_Down);
        }

        if (isChanged == true) {
            StatusChanged(deviceIndex);

            DeviceLog("UpdateVariables !!!! ***************************************");
            DeviceLog(value.ToDebugString());

            return true;
        }
        return false;
    }

    /**
     * Applies a write reply: only act mode, sensitivity and keeping time are compared, and
     * StatusChanged fires once if any of them changed.
     */
    private boolean UpdateVariables_CMD21(byte deviceIndex, DataClasses.InRoomDetectSesnor.STATUS value) {
        if (value == null) return false;

        boolean isChanged = false;

        if (mDriver.Device[deviceIndex].status.ActMode != value.ActMode) {
            mDriver.Device[deviceIndex].status.ActMode = value.ActMode;
            isChanged = true;
        }

        if (mDriver.Device[deviceIndex].status.SensingValue != value.SensingValue) {
            mDriver.Device[deviceIndex].status.SensingValue = value.SensingValue;
            isChanged = true;
        }
        if (mDriver.Device[deviceIndex].status.KeepingTime != value.KeepingTime) {
            mDriver.Device[deviceIndex].status.KeepingTime = value.KeepingTime;
            isChanged = true;
        }

        if (isChanged == true) {
            StatusChanged(deviceIndex);

            DeviceLog("UpdateVariables !!!! ***************************************");
            DeviceLog(value.ToDebugString());

            return true;
        }
        return false;
    }

    /**
     * Maps keeping-time codes 0 to 7 to 3, 5, 15, 20, 25, 40, 60 and 90, so code 5 gives 40; any
     * other code gives 0.
     */
    private byte TransKeepingProtocolTime(byte KeepingTimeCode)
    {
        byte retKeepingTime = 0;
        if(KeepingTimeCode == 0x00)
            retKeepingTime = 3;
        else if(KeepingTimeCode == 0x01)
            retKeepingTime = 5;
        else if(KeepingTimeCode == 0x02)
            retKeepingTime = 15;
        else if(KeepingTimeCode == 0x03)
            retKeepingTime = 20;
        else if(KeepingTimeCode == 0x04)
            retKeepingTime = 25;
        else if(KeepingTimeCode == 0x05)
            retKeepingTime = 40;
        else if(KeepingTimeCode == 0x06)
            retKeepingTime = 60;
        else if(KeepingTimeCode == 0x07)
            retKeepingTime = 90;
        return retKeepingTime;
    }

    /**********************************************************
     * Receivers
     **********************************************************/

    private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver() {
        // Every broadcast is ignored until the driver is in Normal. A WALLPAD_NOTIFY with KIND
        // 2100 reloads the scenarios, and the two SDB actions refresh the energy-meter snapshots
        // read by Run_LightOffScenario; exceptions are logged and not rethrown.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DeviceLog("Receive Notify BR [" + action + "]");

            if (mDriver.Polling.Status != Driver.PollingList.STATUS.Normal) return;

            try {
                if(action.equals("WALLPAD_NOTIFY"))
                {
                    int kind = intent.getIntExtra("KIND", 0);
                    DeviceLog("Receive Notify BR WALLPAD_NOTIFY : " + kind);

                    if(kind == 2100) {
                        Log.i(TAG, "[BroadcastReceiver] NOTIFY_INROOMDETECT_CHANGED !!!");
                        Load_Scenario_Info();
                    }
                }
                else if(action.equals("SDBCHANGEDforSVC"))
                {
                    DeviceLog("Receive SDB BR - Get EM Data ~~~");
                    if(ServiceMain.sdb_Controller == null) return;

                    // The previous snapshots are kept before fetching new ones; on the first
                    // bed-room update, Prev is set to the current data so that it is not null.
                    PrevSdbLivingRoom_EnergyMeter = SdbLivingRoom_EnergyMeter;
                    SdbLivingRoom_EnergyMeter = ServiceMain.sdb_Controller.Get_LivingEmData();
                    PrevBedRoom_EnergyMeters = BedRoom_EnergyMeters;
                    BedRoom_EnergyMeters = ServiceMain.sdb_Controller.Get_BedEmData();

                    if(PrevBedRoom_EnergyMeters == null)
                    {
                        PrevBedRoom_EnergyMeters = BedRoom_EnergyMeters;
                    }
                }
                else if(action.equals("SDBLIVINGCHANGEDforSVC"))
                {
                    DeviceLog("Receive Living SDB BR - Get Living EM Data ~~~");
                    if(ServiceMain.sdb_LivingRoomLight_Controller == null) return;
                    // Only this broadcast updates the living-room data that Run_LightOffScenario
                    // reads for sensor index 0.
                    LivingRoom_EnergyMeter = ServiceMain.sdb_LivingRoomLight_Controller.Get_LivingEmData();

                }

            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
            } catch (Exception e) {
                Log.e(TAG, "[mWallPadNotifyBR] Exception !!!");
                LogUtil.errorLogInfo("", TAG, e);
            }
        }
    };
}
