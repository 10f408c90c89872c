/*
 * Turns typed device requests into text commands shaped "device;validity;command:v1:v2:v3:v4:v5"
 * and posts each one to the Handler passed to the constructor, as the obj of a Message whose what
 * is 2001 or 2002. Most setters run the same sequence: confirm that the matching ServiceMain
 * controller exists (for some, also that its Doing flag is true), validate MsgWhat and the
 * parameters, build the string with MakeSendMessageFormat, then queue it through
 * SendDevCtrlMessage, returning 0 or a negative code. The target device is chosen in one of three
 * ways: from the model type read once at construction, from type entries in arrays cached on
 * ServiceMain.dataBaseLoader, or from a type read through a WallpadDeviceSet that is opened and
 * closed within the call. The REGBRAC methods skip the value list and append their raw parameter
 * instead. The getters read state straight from controllers and post nothing. A zero result does
 * not confirm that a device acted; at most, the message was queued.
 */
package com.braletor.wallpaddevservice.driver;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.commons.APIErrorCode;
import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import kr.co.evnoto.wallpadsupport.Version;

import java.util.Locale;

public class DriverInterOpAPI {

    public static final byte BELL_CONT = 25;
    public static final byte DOOR_POWER = 24;
    public static final byte VIDEO_SEL = 27;

    /**
     * Handler supplied by the owner at construction. Every command in this class becomes a Message
     * obtained from this handler, with the command string as obj. It must therefore be non-null
     * before any sending method runs, and nothing here guards against null.
     */
    Handler MainHandler;
    private final String TAG = "DriverInterOpAPI";
    /**
     * Model type cached once by the constructor; it holds -1 only before that assignment. All
     * model-dependent routing below compares against this copy, so the branch a method takes stays
     * fixed for the life of the object.
     */
    private  int mModelType = -1;

    /**
     * Stores the handler and reads the model type straight away, so Version.getModelType must
     * already return its final value when this object is built.
     */
    public DriverInterOpAPI(Handler parentHandler) {
        MainHandler = parentHandler;
        this.mModelType = Version.getModelType();
    }

    /**
     * Writes every entry at debug level under the fixed tag ServiceTest, prefixed by
     * APIErrorCode.GetLogPrefix. The logLevel argument is never read, so calls that pass "HIGH",
     * null or TAG all log the same way.
     */
    public void DeviceLog(String logLevel, String logString) {
        Log.d("ServiceTest", APIErrorCode.GetLogPrefix() + " Driver Inter  : " + logString);
    }

    /**
     * Routes on the second entry of the cached Get_DoorLock_Info array. A value of 31 asks
     * DLock_Controller and 33 asks FP_DLock_Controller, each only when its ServiceMain instance
     * exists. Any other lock type, or a missing instance, yields -110. The array needs at least
     * two entries; a shorter one throws here, because nothing in this method catches it.
     */
    public int GetDoorLockStatus() {
        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1] == 31) {
            if (ServiceMain.dLock_Controller != null) {
                // The status comes from a static method; the instance test above only confirms
                // that the controller was created before asking it.
                return DLock_Controller.GetDoorStatus();
            }
            return -110;
        }
        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1] == 33
                && ServiceMain.fp_dLock_controller != null) {
            return FP_DLock_Controller.GetDoorStatus();
        }
        return -110;
    }

    /**
     * Queues a close command for the gas valve using the caller's what code. Returns -1 when
     * gasValve_Controller is null and -2 when MsgWhat is neither 2001 nor 2002; otherwise it
     * returns 0 once the message is queued. Example: MsgWhat 2002 posts
     * "GASVALVE;SINKCTRL;SetClose:-1:0:0:0:0".
     */
    public int Gas_SetClose(int MsgWhat) {
        DeviceLog(null, "[Gas_SetClose] Start");

        // -------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.gasValve_Controller == null) {
            Log.w(TAG, "[Gas_SetClose] dLock_Controller is null !!!");
            return -1;
        }

        // ---------------------------------------------------------
        // 2. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[Gas_SetClose] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -2;
        }

        // ---------------------------------------------------
        // 3. 명령 전송
        String CmdStr = MakeSendMessageFormat("GASVALVE", "SINKCTRL", "SetClose", -1, 0, 0, 0, 0);
        // The fixed -1 and the zeros fill the five-slot layout that every call to the int form of
        // MakeSendMessageFormat produces.
        SendDevCtrlMessage(MsgWhat, CmdStr);

        DeviceLog("HIGH", "[Gas_SetClose] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Posts "GASVALVE;REGBRAC;" followed by param exactly as given, with what 2001. There is no
     * controller check and no parsing of param, so the method returns 0 for any input; a null
     * param becomes the text "null" through string concatenation.
     */
    public byte GasRegBR(String param) {
        String CmdStr = "GASVALVE" + ";" + "REGBRAC" + ";" + param;
        Message msg = MainHandler.obtainMessage();
        msg.what = 2001;
        msg.obj = CmdStr;
        Log.d("WALLPADAPI", "Gasvalve onoff cmd " + CmdStr);
        MainHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Same pattern as GasRegBR, for the SMART_DISTRIBUTION_BD name: param is appended after
     * REGBRAC unchanged and posted with what 2001, and the method always returns 0.
     */
    public byte SdbRegBR(String param) {
        String CmdStr = "SMART_DISTRIBUTION_BD" + ";" + "REGBRAC" + ";" + param;
        Message msg = MainHandler.obtainMessage();
        msg.what = 2001;
        msg.obj = CmdStr;
        Log.d("WALLPADAPI", "Sdb_RegBR onoff cmd " + CmdStr);
        MainHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Same pattern again, for SDB_LIVINGROOM_LIGHT. This is the device name that setLight and
     * setSdbEachRoomLightOnOffControl use for living-room lights on board models.
     */
    public byte SdbLivingRegBR(String param) {
        String CmdStr = "SDB_LIVINGROOM_LIGHT" + ";" + "REGBRAC" + ";" + param;
        Message msg = MainHandler.obtainMessage();
        msg.what = 2001;
        msg.obj = CmdStr;
        Log.d("WALLPADAPI", "Sdb_Living_RegBR onoff cmd " + CmdStr);
        MainHandler.sendMessage(msg);
        return 0;
    }

    /**
     * Picks the standby target from Get_DoorLock_Info[1]: 31 sends to DLOCK and 33 to FP_DLOCK,
     * each after checking that its own controller exists (-1). Both paths require TimeSec 1 to 10
     * when OnOff is true (-2) and exactly 0 when it is false (-3). Any other lock type sends
     * nothing and still returns 0. Example: type 31, true, 5 posts
     * "DLOCK;SINKCTRL;SetDoorOpenStandbyMode:1:5:0:0:0" with what 2001.
     */
    public int DLock_SetDoorOpenStandbyMode(boolean OnOff, byte TimeSec) {

        DeviceLog(null, "[DLock_SetDoorOpenStandbyMode] Start (OnOff:" + OnOff + ", TimeSec:" + TimeSec + ")");

        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1] == 31) {

            // -------------------------------------------------------
            // 1. 초기화 체크
            if (ServiceMain.dLock_Controller == null) {
                Log.w(TAG, "[DLock_SetDoorOpenStandbyMode1] dLock_Controller is null !!!");
                return -1;
            }

            // ---------------------------------------------------------
            // 2. Param 체크
            if (OnOff == true) {
                // TimeSec is a signed byte, so a caller that casts 200 delivers -56, which fails
                // the lower bound. The bounds 1 and 10 themselves pass.
                if (TimeSec < 1 || TimeSec > 10) {
                    Log.w(TAG, "[DLock_SetDoorOpenStandbyMode1] Param : TimeSec - Out of Range #1 (TimeSec:" + TimeSec + ")");
                    return -2;
                }
            } else {
                // Off is accepted only with TimeSec 0. Any nonzero value returns -3 before
                // anything is posted.
                if (TimeSec != 0) {
                    Log.w(TAG, "[DLock_SetDoorOpenStandbyMode1] Param : TimeSec - Out of Range #2 (TimeSec:" + TimeSec + ")");
                    return -3;
                }

            }

            // ---------------------------------------------------
            // 3. 명령 전송
            String CmdStr = MakeSendMessageFormat("DLOCK", "SINKCTRL", "SetDoorOpenStandbyMode", (OnOff == true) ? 1 : 0, TimeSec, 0, 0, 0);
            // Door-lock commands always go out with what 2001; this method has no MsgWhat
            // parameter to validate.
            SendDevCtrlMessage(2001, CmdStr);

            DeviceLog("HIGH", "[DLock_SetDoorOpenStandbyMode1] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        } else if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1] == 33) {
            // The type-33 path repeats the same checks. It differs only in the controller tested
            // and in the device name FP_DLOCK placed in the command.
            if (ServiceMain.fp_dLock_controller == null) {
                Log.w(TAG, "[DLock_SetDoorOpenStandbyMode2] fp_dLock_controller is null !!!");
                return -1;
            }

            // ---------------------------------------------------------
            // 2. Param 체크
            if (OnOff == true) {
                if (TimeSec < 1 || TimeSec > 10) {
                    Log.w(TAG, "[DLock_SetDoorOpenStandbyMode2] Param : TimeSec - Out of Range #1 (TimeSec:" + TimeSec + ")");
                    return -2;
                }
            } else {
                if (TimeSec != 0) {
                    Log.w(TAG, "[DLock_SetDoorOpenStandbyMode2] Param : TimeSec - Out of Range #2 (TimeSec:" + TimeSec + ")");
                    return -3;
                }

            }

            // ---------------------------------------------------
            // 3. 명령 전송
            String CmdStr = MakeSendMessageFormat("FP_DLOCK", "SINKCTRL", "SetDoorOpenStandbyMode", (OnOff == true) ? 1 : 0, TimeSec, 0, 0, 0);
            SendDevCtrlMessage(2001, CmdStr);

            DeviceLog("HIGH", "[DLock_SetDoorOpenStandbyMode2] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");

        }

        // Reached after either send, and also when the lock type matched neither 31 nor 33.
        return 0;
    }

    /**
     * Acts only when Get_DoorLock_Info[1] is 33. In that case a missing fp_dLock_controller gives
     * -1; otherwise "FP_DLOCK;SINKCTRL;SetDoorOpen:0:0:0:0:0" is posted with what 2001. Any other
     * lock type sends nothing and returns the same 0 as a completed send.
     */
    public int FPdLock_SetDoorOpen() {
        DeviceLog(null, "[FPdLock_SetDoorOpen] Start ");

        if (ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_DoorLock_Info[1] == 33) {
            if (ServiceMain.fp_dLock_controller == null) {
                Log.w(TAG, "[FPdLock_SetDoorOpen] fp_dLock_controller is null !!!");
                return -1;
            }
            // ---------------------------------------------------
            // 3. 명령 전송
            String CmdStr = MakeSendMessageFormat("FP_DLOCK", "SINKCTRL", "SetDoorOpen", 0, 0, 0, 0, 0);
            SendDevCtrlMessage(2001, CmdStr);

            DeviceLog("HIGH", "[FPdLock_SetDoorOpen] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        }

        return 0;
    }

    /**
     * Switches the LED mode of the device reported by Get_RFDoorCAM_Info. A WallpadDeviceSet is
     * opened on the service context only to read that info, and it is closed before sending. Any
     * exception during the read returns -1; a null array, or a second entry other than 56, returns
     * -2. true maps to 1 and false to 0 in the first slot, and the command goes out with what
     * 2001.
     */
    public int SmartIotDCam_CtrLed(boolean bOnOff) {
        int[] aDLInfo = null;
        try {
            WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
            aDLInfo = DataBase.Get_RFDoorCAM_Info();
            DataBase.closeDB();
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "[SmartIotDCam_CtrLed] - Get_RFDoorCAM_Info Exception !!!");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -1;
        }
        // The null test must come before the index, because aDLInfo stays null if the lookup
        // itself returned null. An array shorter than two entries would still throw here, outside
        // the try.
        if (aDLInfo != null && aDLInfo[1] == 56) {
            String CmdStr = MakeSendMessageFormat("SMARTKEY_RFDOOR", "SINKCTRL", "SetLEDmode", (bOnOff == true) ? 1 : 0, 0, 0, 0, 0);
            SendDevCtrlMessage(2001, CmdStr);
            DeviceLog(TAG, "[SmartIotDCam_CtrLed] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        } else {
            return -2;
        }

        return 0;
    }

    /**
     * =================================================
     * HeatingV1_SetEachRoomStatus():
     * - bRoomIndex는 0부터 (RoomCount 미만)
     * - 온도는 정수부와 0.5 이상 소수부 여부(PointFlag)로 나누어 전송
     * =================================================
     */
    public int HeatingV1_SetEachRoomStatus(int MsgWhat, byte bRoomIndex, byte bSetMode, double fTemperature) {
        // Logs the request before any check, so rejected calls still leave a Start entry. In check
        // order it returns -1 for no controller, -2 when the controller is not Doing, -10 for a
        // bad MsgWhat, -21 for the room index, -22 for the mode and -23 for the temperature;
        // otherwise 0 after queuing.
        DeviceLog("HIGH", "[HeatingV1_SetEachRoomStatus] Start (RoomIndex:" + bRoomIndex + ", SetMode:" + bSetMode + ", SetTemp" + fTemperature + ")");

        // -------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.heatingV1_Controller == null) {
            Log.w(TAG, "[HeatingV1_SetEachRoomStatus] heatingV1_Controller is null !!!");
            return -1;
        }

        // An existing controller is not enough: its Doing flag must also be true, otherwise the
        // request returns -2 without being queued.
        if (ServiceMain.heatingV1_Controller.Doing != true) {
            Log.w(TAG, "[HeatingV1_SetEachRoomStatus] Doing is false !!!");
            return -2;
        }

        // ---------------------------------------------------------
        // 2. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[HeatingV1_SetEachRoomStatus] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }

        // ---------------------------------------------------------
        // 3. Param Range 체크 - RoomIndex
        byte RoomCount = ServiceMain.heatingV1_Controller.GetRoomCount();
        // RoomCount is read from the live controller, so the accepted range follows its current
        // room count. Example: with 4 rooms, indexes 0 to 3 pass, while 4 or -1 return -21.
        if (bRoomIndex < 0 || bRoomIndex >= RoomCount) {
            Log.w(TAG, "[HeatingV1_SetEachRoomStatus] Param : RoomIndex Out of Range (RoomIndex:" + bRoomIndex + ")");
            return -21;
        }

        // ---------------------------------------------------------
        // 4. Param Range 체크 - SetMode
        if (bSetMode != 0 &&
                bSetMode != 1 &&
                bSetMode != 2) {
            // Reached for any mode other than 0, 1 or 2; the rejected mode is logged as two-digit
            // hex before returning -22.
            Log.w(TAG, "[HeatingV1_SetEachRoomStatus] Param : SetMode Out of Range (SetMode:" + String.format("0x%02X", bSetMode) + ")");
            return -22;

        }

        // ---------------------------------------------------------
        // 5. Param Range 체크 - Temperature
        if (fTemperature < 5.0 || fTemperature > 40.0) {
            // The bounds are inclusive, so 5.0 and 40.0 both pass. Because 0.0 fails here, the
            // conversion below never takes its zero path in this method.
            Log.w(TAG, "[HeatingV1_SetEachRoomStatus] Param : SetTemp Out of Range (SetTemp:" + fTemperature + ")");
            return -23;
        }

        // ---------------------------------------------------------
        // 6. Parsing & Conversion
        byte Temperature = 0;
        // PointFlag becomes 1 when PointExist finds a fraction of 0.5 or more after rounding to
        // one decimal; otherwise it stays 0.
        int PointFlag = 0;
        if (fTemperature != 0.0)
        {
            if (PointExist(fTemperature) == true) {
                PointFlag = 1;
            }
            // The cast truncates toward zero, keeping the integer part. Example: 22.5 gives
            // Temperature 22 and PointFlag 1, and 22.4 gives 22 and 0. For 22.96, PointExist
            // rounds to "23.0" and returns false, so the flag is 0 while the cast still gives 22.
            Temperature = (byte)fTemperature;
        }

        // ---------------------------------------------------
        // 7. 명령 전송
        String CmdStr = MakeSendMessageFormat( "HEATINGV1", "SINKCTRL", "SetEachRoomStatus", bRoomIndex, bSetMode, Temperature, PointFlag, 0);
        // Example: room 1, mode 1, 23.5 and MsgWhat 2001 post
        // "HEATINGV1;SINKCTRL;SetEachRoomStatus:1:1:23:1:0".
        SendDevCtrlMessage(MsgWhat, CmdStr);
        DeviceLog("HIGH", "[HeatingV1_SetEachRoomStatus] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Sets every room on (bSetMode 1) or off (2); the controller checks the mode.
     */
    public int HeatingV1_SetAllRoomStatus(int MsgWhat, byte bSetMode) {
        // Checks run in the same order as in the per-room setter and give -1, -2 and -10. There
        // are no room or temperature checks here.
        if (ServiceMain.heatingV1_Controller == null) {
            Log.w(TAG, "[HeatingV1_SetAllRoomStatus] heatingV1_Controller is null !!!");
            return -1;
        }
        if (ServiceMain.heatingV1_Controller.Doing != true) {
            Log.w(TAG, "[HeatingV1_SetAllRoomStatus] Doing is false !!!");
            return -2;
        }
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[HeatingV1_SetAllRoomStatus] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }

        // bSetMode is formatted as a signed decimal without a local range test, so any byte value
        // is queued.
        String CmdStr = MakeSendMessageFormat("HEATINGV1", "SINKCTRL", "SetAllRoomStatus", bSetMode, 0, 0, 0, 0);
        SendDevCtrlMessage(MsgWhat, CmdStr);
        DeviceLog("HIGH", "[HeatingV1_SetAllRoomStatus] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * =================================================
     * HeatingV2_SetEachRoomStatus():
     * - bRoomIndex는 0부터 (RoomCount 미만)
     * - 온도는 정수부와 0.5 이상 소수부 여부(PointFlag)로 나누어 전송
     * =================================================
     */
    public int HeatingV2_SetEachRoomStatus(int MsgWhat, byte bRoomIndex, byte bSetMode, double fTemperature) {
        // Mirrors HeatingV1_SetEachRoomStatus against heatingV2_Controller, with the same -1, -2,
        // -10, -21 and -22 codes. The mode test is delegated, and there is no temperature range
        // check, so -23 never occurs.
        DeviceLog("HIGH", "[HeatingV2_SetEachRoomStatus] Start (RoomIndex:" + bRoomIndex + ", SetMode:" + bSetMode + ", SetTemp" + fTemperature + ")");

        // -------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.heatingV2_Controller == null) {
            Log.w(TAG, "[HeatingV2_SetEachRoomStatus] heatingV1_Controller is null !!!");
            return -1;
        }

        if (ServiceMain.heatingV2_Controller.Doing != true) {
            Log.w(TAG, "[HeatingV2_SetEachRoomStatus] Doing is false !!!");
            return -2;
        }

        // ---------------------------------------------------------
        // 2. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[HeatingV2_SetEachRoomStatus] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat +")");
            return -10;
        }

        // ---------------------------------------------------------
        // 3. Param Range 체크 - RoomIndex
        byte RoomCount = ServiceMain.heatingV2_Controller.GetRoomCount();
        // The room range again comes from the controller's current count: 0 up to RoomCount - 1.
        if (bRoomIndex < 0 || bRoomIndex >= RoomCount) {
            Log.w(TAG, "[HeatingV2_SetEachRoomStatus] Param : RoomIndex Out of Range (RoomIndex:" + bRoomIndex + ")");
            return -21;
        }

        // ---------------------------------------------------------
        // 4. Param Range 체크 - SetMode
        if (DataClasses.HeatingV2.MODE.CheckSetMode(bSetMode) != true) {
            // Validity is decided by DataClasses.HeatingV2.MODE.CheckSetMode, so the accepted
            // modes are whatever that method allows, not a list kept in this class.
            Log.w(TAG, "[HeatingV2_SetEachRoomStatus] Param : SetMode Out of Range (SetMode:" + String.format("0x%02X", bSetMode) + ")");
            return -22;
        }

        // ---------------------------------------------------------
        // 5. Parsing & Conversion
        byte Temperature = 0;
        int PointFlag = 0;
        // With no range check, temperatures reach this step unchanged. Example: 0.0 skips the
        // block and sends 0 with PointFlag 0, while 26.5 sends 26 with PointFlag 1.
        if (fTemperature != 0.0)
        {
            if (PointExist(fTemperature) == true) {
                PointFlag = 1;
            }
            Temperature = (byte)fTemperature;
        }

        // ---------------------------------------------------
        // 6. 명령 전송
        String CmdStr = MakeSendMessageFormat( "HEATINGV2", "SINKCTRL", "SetEachRoomStatus", bRoomIndex, bSetMode, Temperature, PointFlag, 0);
        // Same message layout as the V1 command; only the device name HEATINGV2 differs.
        SendDevCtrlMessage(MsgWhat, CmdStr);
        DeviceLog("HIGH", "[HeatingV2_SetEachRoomStatus] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Queues EnergyReset for the IGW200D device whatever the model type. It first checks that
     * iGW200D_Controller exists (-1) and is Doing (-2). The message always uses what 2001 and
     * carries only zeros.
     */
    public int IGW200D_EnergyReset() {

        // ---------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.iGW200D_Controller == null) {
            Log.w(TAG, "[IGW200D_EnergyReset] iGW200D_Controller is null !!!");
            return -1;
        }
        if (ServiceMain.iGW200D_Controller.Doing != true) {
            Log.w(TAG, "[IGW200D_EnergyReset] Doing is false !!!");
            return -2;
        }


        // ---------------------------------------------------
        // 2. 명령 전송
        String CmdStr = MakeSendMessageFormat("IGW200D", "SINKCTRL", "EnergyReset", 0, 0, 0, 0, 0);
        SendDevCtrlMessage(2001, CmdStr);

        DeviceLog("HIGH", "[IGW200D_EnergyReset] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Selects the gateway by the cached model type. Type 11100 uses iGW200D_Controller with device
     * name IGW200D; the nine listed 31xxx types use iGW300_Controller with IGW300; any other type
     * returns -1 before anything else. A missing controller gives -11, and one that is not Doing
     * gives -12. On maps to 2 and off to 1, unlike the 1/0 that most setters here use.
     */
    public int IGW_SetWddrCont(boolean OnOff) {

        // CmdStr first holds just the device name chosen below; it is later replaced by the full
        // command built from that name.
        String CmdStr;
        DeviceManager IGW_Controller;

        if (this.mModelType == 11100) {
            IGW_Controller = ServiceMain.iGW200D_Controller;
            CmdStr = "IGW200D";
        } else if (this.mModelType == 31100 ||
                this.mModelType == 31500 ||
                this.mModelType == 31170 ||
                this.mModelType == 31570 ||
                this.mModelType == 31120 ||
                this.mModelType == 31520 ||
                this.mModelType == 31640 ||
                this.mModelType == 31660 ||
                this.mModelType == 31630) {
            // The same nine-type list appears in all three IGW methods. A model added to one list
            // has to be added to the others for them to route alike.
            IGW_Controller = ServiceMain.iGW300_Controller;
            CmdStr = "IGW300";
        } else {
            Log.w(TAG, "[IGW_SetWddrCont] Not Support ModelType !!! (mModelType:" + this.mModelType + ")");
            return -1;
        }

        // ---------------------------------------------------------
        // 1. 초기화 체크
        if (IGW_Controller == null) {
            Log.w(TAG, "[IGW_SetWddrCont] IGW_Controller is null !!!");
            return -11;
        }
        // Doing is read through the DeviceManager reference, so the same flag test works for
        // either gateway.
        if (IGW_Controller.Doing != true) {
            Log.w(TAG, "[IGW_SetWddrCont] Doing is false !!!");
            return -12;
        }


        // ---------------------------------------------------
        // 2. 명령 전송
        CmdStr = MakeSendMessageFormat(CmdStr, "SINKCTRL", "SetWddrCont", (OnOff == true) ? 2 : 1, 0, 0, 0, 0);
        // Example: OnOff true on model 11100 posts "IGW200D;SINKCTRL;SetWddrCont:2:0:0:0:0" with
        // what 2001.
        SendDevCtrlMessage(2001, CmdStr);

        DeviceLog("HIGH", "[IGW_SetWddrCont] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Uses the same model-to-gateway selection and the same -1, -11 and -12 codes as
     * IGW_SetWddrCont. It then requires nDelayTime to be exactly 0, 3, 5 or 10; any other value
     * returns -101 and nothing is sent. Example: 5 on model 31100 posts
     * "IGW300;SINKCTRL;SetWddrOpenDelayCont:5:0:0:0:0".
     */
    public int IGW_SetWddrOpenDelayCont(int nDelayTime) {
        String CmdStr;
        DeviceManager IGW_Controller;

        if (this.mModelType == 11100) {
            IGW_Controller = ServiceMain.iGW200D_Controller;
            CmdStr = "IGW200D";
        } else if (this.mModelType == 31100 ||
                this.mModelType == 31500 ||
                this.mModelType == 31170 ||
                this.mModelType == 31570 ||
                this.mModelType == 31120 ||
                this.mModelType == 31520 ||
                this.mModelType == 31640 ||
                this.mModelType == 31660 ||
                this.mModelType == 31630) {
            IGW_Controller = ServiceMain.iGW300_Controller;
            CmdStr = "IGW300";
        } else {
            Log.w(TAG, "[IGW_SetWddrOpenDelayCont] Not Support ModelType !!! (mModelType:" + this.mModelType + ")");
            return -1;
        }

        // ---------------------------------------------------------
        // 1. 초기화 체크
        if (IGW_Controller == null) {
            Log.w(TAG, "[IGW_SetWddrOpenDelayCont] IGW_Controller is null !!!");
            return -11;
        }
        if (IGW_Controller.Doing != true) {
            Log.w(TAG, "[IGW_SetWddrOpenDelayCont] Doing is false !!!");
            return -12;
        }

        // ---------------------------------------------------
        // 2. nDelayTime 파라미터 체크
        if (nDelayTime == 0 || nDelayTime == 3 || nDelayTime == 5 || nDelayTime == 10) {

        } else {
            // Reached for every value outside the four accepted ones, including 1, 2, 4 and any
            // negative value.
            Log.w(TAG, "[IGW_SetWddrOpenDelayCont] DelayTime is Error :" + nDelayTime);
            return -101;
        }

        // ---------------------------------------------------
        // 3. 명령 전송
        CmdStr = MakeSendMessageFormat(CmdStr, "SINKCTRL", "SetWddrOpenDelayCont", nDelayTime, 0, 0, 0, 0);
        SendDevCtrlMessage(2001, CmdStr);

        DeviceLog("HIGH", "[IGW_SetWddrOpenDelayCont] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");

        return 0;
    }

    /**
     * Same gateway selection and error codes as the other IGW methods. The command here is
     * ControlOutput with validity NOSINKCTRL, a fixed first value of 24, and 1 or 0 for on or off
     * in the second slot.
     */
    public int IGW_SetLedOnOff(boolean OnOff)
    {
        String CmdStr;
        DeviceManager IGW_Controller;
        if (this.mModelType == 11100) {
            IGW_Controller = ServiceMain.iGW200D_Controller;
            CmdStr = "IGW200D";
        } else if (this.mModelType == 31100 ||
                this.mModelType == 31500 ||
                this.mModelType == 31170 ||
                this.mModelType == 31570 ||
                this.mModelType == 31120 ||
                this.mModelType == 31520 ||
                this.mModelType == 31640 ||
                this.mModelType == 31660 ||
                this.mModelType == 31630) {
            IGW_Controller = ServiceMain.iGW300_Controller;
            CmdStr = "IGW300";
        } else {
            Log.w(TAG, "[IGW_SetLedOnOff] Not Support ModelType !!! (mModelType:" + this.mModelType + ")");
            return -1;
        }

        // ---------------------------------------------------------
        // 1. 초기화 체크
        if (IGW_Controller == null) {
            Log.w(TAG, "[IGW_SetLedOnOff] IGW_Controller is null !!!");
            return -11;
        }
        if (IGW_Controller.Doing != true) {
            Log.w(TAG, "[IGW_SetLedOnOff] Doing is false !!!");
            return -12;
        }

        // ---------------------------------------------------
        // 2. 명령 전송
        CmdStr = MakeSendMessageFormat(CmdStr, "NOSINKCTRL", "ControlOutput", 24, (OnOff == true) ? 1 : 0, 0, 0, 0);
        // Example: OnOff false on model 31630 posts "IGW300;NOSINKCTRL;ControlOutput:24:0:0:0:0".
        SendDevCtrlMessage(2001, CmdStr);

        DeviceLog("HIGH", "[IGW_SetLedOnOff] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * =================================================
     * Ventilation_SetOnOff():
     * - OnOff - true : On, false : Off
     * =================================================
     */
    public int Ventilation_SetOnOff(int MsgWhat, boolean OnOff) {
        // Only the existence of ventilation_Controller is checked; unlike the heating setters,
        // there is no Doing test. Returns -1 for no controller, then -10 for a bad MsgWhat,
        // otherwise 0.
        DeviceLog(null, "[Ventilation_SetOnOff] Start (OnOff:" + OnOff + ")");

        // -------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.ventilation_Controller == null) {
            Log.w(TAG, "[Ventilation_SetOnOff] ventilation_Controller is null !!!");
            return -1;
        }

        // ---------------------------------------------------------
        // 2. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[Ventilation_SetOnOff] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }


        // ---------------------------------------------------
        // 3. 명령 전송
        String CmdStr = MakeSendMessageFormat("VENTILATION", "SINKCTRL", "SetOnOff", (OnOff == true) ? 1 : 0, 0, 0, 0, 0);
        // The caller's MsgWhat, already limited to 2001 or 2002, becomes the what of the queued
        // message.
        SendDevCtrlMessage(MsgWhat, CmdStr);

        DeviceLog("HIGH", "[Ventilation_SetOnOff] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * The check order decides which code a caller sees when several inputs are bad: missing
     * controller -1, then MsgWhat -10, then wind -20. The wind range comes from
     * DataClasses.Venti.WIND.CheckRange, not from this class.
     */
    public int Ventilation_SetWind(int MsgWhat, byte ChangeWind) {
        DeviceLog(null, "[Ventilation_SetWind] Start (ChangeWind:" + ChangeWind + ")");

        // -------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.ventilation_Controller == null) {
            Log.w(TAG, "[Ventilation_SetWind] ventilation_Controller is null !!!");
            return -1;
        }

        // ---------------------------------------------------------
        // 2. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[Ventilation_SetWind] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }

        // ---------------------------------------------------------
        // 3. Param 체크
        if (DataClasses.Venti.WIND.CheckRange(ChangeWind) != true) {
            Log.w(TAG, "[Ventilation_SetWind] ChangeWind - Out Of Range (ChangeWind:" + ChangeWind + ")");
            return -20;
        }

        // ---------------------------------------------------
        // 4. 명령 전송
        String CmdStr = MakeSendMessageFormat("VENTILATION", "SINKCTRL", "SetWind", ChangeWind, 0, 0, 0, 0);
        // Example: an accepted wind value of 3 with MsgWhat 2001 posts
        // "VENTILATION;SINKCTRL;SetWind:3:0:0:0:0".
        SendDevCtrlMessage(MsgWhat, CmdStr);

        DeviceLog("HIGH", "[Ventilation_SetWind] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Checks only the controller (-1) and MsgWhat (-10). ChangeTimer is forwarded without a range
     * test, so any byte value, negatives included, appears in the command.
     */
    public int Ventilation_SetTimer(int MsgWhat, byte ChangeTimer) {
        DeviceLog(null, "[Ventilation_SetTimer] Start (ChangeTimer:" + ChangeTimer + ")");

        // -------------------------------------------------------
        // 1. 초기화 체크
        if (ServiceMain.ventilation_Controller == null) {
            Log.w(TAG, "[Ventilation_SetTimer] ventilation_Controller is null !!!");
            return -1;
        }

        // ---------------------------------------------------------
        // 2. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[Ventilation_SetTimer] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }

        // ---------------------------------------------------
        // 3. 명령 전송
        String CmdStr = MakeSendMessageFormat("VENTILATION", "SINKCTRL", "SetTimer", ChangeTimer, 0, 0, 0, 0);
        SendDevCtrlMessage(MsgWhat, CmdStr);

        DeviceLog("HIGH", "[Ventilation_SetTimer] SendDevCtrlMessage - CmdStr:[" + CmdStr + "]");
        return 0;
    }

    /**
     * Routes three ways by cached model type. The five board models read the panel type from a
     * freshly opened database and send AllLightOnOff to the matching board. The second group of
     * five models sends through ALLLIGHTHDC or INTLIGHT, depending on Get_HDCIntLightType. Every
     * other model sends nothing and returns a negative code derived from Get_BatchSW_Info. Any
     * exception, including a database failure, returns -100. The sending routes check no
     * controller.
     */
    public int setAllLight(boolean OnOff) {
        try {
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630) {
                // distribution board models
                WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
                // The database is opened and closed on each call, so a panel-type change in
                // storage takes effect on the next call without rebuilding this object.
                int nPannelType = DataBase.Get_DistributionPannelType_Info();
                DataBase.closeDB();
                // Only panel type 2 routes to KNX_DISTRIBUTION_BD; 1 and any unknown value fall
                // back to SMART_DISTRIBUTION_BD.
                String devName = null;
                if(nPannelType == 1) {
                    devName = "SMART_DISTRIBUTION_BD";
                } else if(nPannelType == 2) {
                    devName = "KNX_DISTRIBUTION_BD";
                } else {
                    devName = "SMART_DISTRIBUTION_BD";
                }

                Log.i(TAG, "setAllLight --- IHN_D101 (OnOff:" + OnOff + ")");
                Message sendMsg = MainHandler.obtainMessage();
                String CmdStr = MakeSendMessageFormat(devName, "SINKCTRL", "AllLightOnOff", OnOff == true ? 1 : 0, 0, 0, 0, 0);
                sendMsg.what = 2001;
                sendMsg.obj = CmdStr;

                DeviceLog(null, "setAllLight - onoff (cmd:" + CmdStr + ")");
                // Example: OnOff true with panel type 2 posts
                // "KNX_DISTRIBUTION_BD;SINKCTRL;AllLightOnOff:1:0:0:0:0" with what 2001.
                MainHandler.sendMessage(sendMsg);
            } else if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {
                DeviceLog(null, "setAllLight - Start");

                // When Get_HDCIntLightType is false, the all-light command goes to ALLLIGHTHDC as
                // AllLightControl. When it is true, it goes to INTLIGHT as LightControl, the same
                // device and command that setLight uses for this model group.
                if (ServiceMain.Get_HDCIntLightType() == false) {
                    // ---------------------------------------------------
                    // 3. 명령 전송
                    Message sendMsg = MainHandler.obtainMessage();
                    String CmdStr = MakeSendMessageFormat("ALLLIGHTHDC", "SINKCTRL", "AllLightControl", OnOff == true ? 1 : 0, 0, 0, 0, 0);
                    sendMsg.what = 2001;
                    sendMsg.obj = CmdStr;

                    DeviceLog(null, "setAllLight - onoff (cmd:" + CmdStr + ")");
                    MainHandler.sendMessage(sendMsg);
                } else {
                    // ---------------------------------------------------
                    // 3. 명령 전송 (index 6 = all lights)
                    Message sendMsg = MainHandler.obtainMessage();
                    // Index 6 is also the upper bound that setLight accepts for INTLIGHT. This
                    // string therefore matches what setLight builds for index 6 with the same
                    // OnOff; the only difference is the fixed what 2001.
                    String CmdStr = MakeSendMessageFormat("INTLIGHT", "SINKCTRL", "LightControl", 6, OnOff == true ? 1 : 0, 0, 0, 0);
                    sendMsg.what = 2001;
                    sendMsg.obj = CmdStr;

                    DeviceLog(null, "setAllLight - onoff (cmd:" + CmdStr + ")");
                    MainHandler.sendMessage(sendMsg);
                }
            } else {
                // For all other models no command is sent. Null info gives -20, fewer than 3
                // entries gives -21, and a zero first entry gives -22. A second entry of 21 or 22
                // gives -1, and anything else gives -23.
                int[] LightInfo;
                LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;

                if (LightInfo == null) {
                    return -20;
                } else if (LightInfo.length < 3) {
                    return -21;
                } else if (LightInfo[0] == 0) {
                    return -22;
                } else {
                    if (LightInfo[1] == 21 || LightInfo[1] == 22) {
                        return -1;
                    } else {
                        return -23;
                    }
                }
            }
            // Only the two sending routes reach this return; every batch-switch outcome has
            // already returned a negative code.
            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setAllLight(" + OnOff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * Reads the all-light state from static controller methods instead of posting a request. On
     * board models and the second model group, a missing controller instance reports true rather
     * than false. On any other model every path returns false. Any exception, such as a database
     * failure, also reports false.
     */
    public boolean getAllLight() {
        try {
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630) {
                WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
                int nPannelType = DataBase.Get_DistributionPannelType_Info();
                DataBase.closeDB();
                boolean bAllLightOnOff = false;

                // Same panel-type choice as setAllLight: 2 reads KNX_Controller, while 1 and
                // unknown values read Sdb_Controller.
                if(nPannelType == 1) {
                    if (ServiceMain.sdb_Controller != null) {
                        bAllLightOnOff = Sdb_Controller.GetAllLightStatus();
                    } else {
                        bAllLightOnOff = true;
                    }
                } else if(nPannelType == 2) {
                    if (ServiceMain.knx_Controller != null) {
                        bAllLightOnOff = KNX_Controller.GetAllLightStatus();
                    } else {
                        bAllLightOnOff = true;
                    }
                } else {
                    if (ServiceMain.sdb_Controller != null) {
                        bAllLightOnOff = Sdb_Controller.GetAllLightStatus();
                    } else {
                        bAllLightOnOff = true;
                    }
                }

                return bAllLightOnOff;
            } else if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {
                boolean bAllLightOnOff = false;

                // Follows the same Get_HDCIntLightType split as setAllLight, so the state is read
                // from the controller that would receive the command.
                if (ServiceMain.Get_HDCIntLightType() == false) {
                    if (ServiceMain.allLightHDC_Controller != null) {
                        bAllLightOnOff = AllLightHDC_Controller.GetAllLightStatus();
                    } else {
                        bAllLightOnOff = true;
                    }
                } else {
                    if (ServiceMain.intLight_Controller != null) {
                        bAllLightOnOff = IntLight_Controller.GetAllLightStatus();
                    } else {
                        bAllLightOnOff = true;
                    }
                }

                return bAllLightOnOff;

            } else {
                // Every branch below returns false; the checks only decide which path is taken. A
                // non-null empty array throws on its first index, and the catch also yields false.
                int[] LightInfo;
                LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;

                if (LightInfo == null) {
                    return false;
                } else if (LightInfo[0] < 3) {
                    return false;
                } else if (LightInfo[0] == 0) {
                    return false;
                } else {
                    if (LightInfo[1] == 21 || LightInfo[1] == 22) {
                        return false;
                    } else {
                        return false;
                    }
                }
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] getAllLight()");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return false;
        }
    }

    /**
     * The target device comes from the model and panel type. For other models it comes from
     * Get_Light_info[1]: 11 is LIGHT, 12 or 19 is MULTISW, 17 is ENERGYMETER, and anything else returns
     * -23. Null info returns -20, fewer than 3 entries returns -21, and a zero first entry returns
     * -22.
     */
    public int setLightRegBR(String param) {
        // Any exception, including a database failure while reading the panel type, ends as -100.
        try {
            String pName = null;
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630) {
                // The panel type is read on each call: 2 selects KNX_LIVINGROOM_LIGHT, and 1 or
                // any unknown value selects SDB_LIVINGROOM_LIGHT.
                WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
                int nPannelType = DataBase.Get_DistributionPannelType_Info();
                DataBase.closeDB();

                if(nPannelType == 1) {
                    pName = "SDB_LIVINGROOM_LIGHT";
                } else if(nPannelType == 2) {
                    pName = "KNX_LIVINGROOM_LIGHT";
                } else {
                    pName = "SDB_LIVINGROOM_LIGHT";
                }
            } else if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {
                // The second model group always uses INTLIGHT, with no lookup.
                pName = "INTLIGHT";
            } else {
                int[] LightInfo = null;
                LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;

                if (LightInfo == null) {
                    return -20;
                } else if (LightInfo.length < 3) {
                    return -21;
                } else if (LightInfo[0] == 0) {
                    return -22;
                } else if (LightInfo[1] == 11) {
                    pName = "LIGHT";
                } else if (LightInfo[1] == 12 || LightInfo[1] == 19) {
                    pName = "MULTISW";
                } else if (LightInfo[1] == 17) {
                    pName = "ENERGYMETER";
                } else {
                    return -23;
                }
            }

            // param is appended verbatim, with no value list and no controller check. Example:
            // param "x" on model 11100 posts "INTLIGHT;REGBRAC;x" with what 2001.
            String CmdStr = pName + ";" + "REGBRAC" + ";" + param;
            Message msg = MainHandler.obtainMessage();
            msg.what = 2001;
            msg.obj = CmdStr;
            MainHandler.sendMessage(msg);

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setLightRegBR(" + param + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * =================================================
     * setLight():
     * bIndex
     * 1. lightDevice - 1 ~ 8, -1 - 전체 라이트
     * 2. multiSWDevice - 1 ~ 8, -1 - 전체 서브
     * 3. 분전반형 - 1 ~ 4, -1 - 전체
     * =================================================
     */
    public int setLight(int MsgWhat, int bIndex, boolean OnOff) {
        // LightIndex and SubIndex are used only by the MULTISW and energy-meter routes.
        String CmdStr;
        byte LightIndex;
        byte SubIndex;

        // ---------------------------------------------------------
        // 1. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[setLight] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }

        // MsgWhat was validated before the try, so a bad code returns -10 without touching the
        // database. The same -10 is also returned below for an out-of-range index.
        try {

            // Board models re-read the panel type on each call. Panel 1 and unknown types need
            // sdb_LivingRoomLight_Controller and send to SDB_LIVINGROOM_LIGHT. Panel 2 needs
            // knx_livingRoomLight_controller and sends to KNX_LIVINGROOM_LIGHT. Each accepts index
            // 1 to 4, or -1.
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630) {

                DeviceLog(null, "setLight(Sdb_LivingEM) - Start");

                WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
                int nPannelType = DataBase.Get_DistributionPannelType_Info();
                DataBase.closeDB();

                if(nPannelType == 1) {
                    // ---------------------------------------------------------
                    // 2. 초기화 체크
                    if (ServiceMain.sdb_LivingRoomLight_Controller == null) {
                        // Here -1 means the living-room controller for the selected panel was not
                        // created.
                        return -1;
                    }

                    // ---------------------------------------------------
                    // 3. LiveEM 라이트는 bIndex를 0부터 사용
                    if (bIndex != -1 && (bIndex < 1 || bIndex > 4)) {
                        return -10;
                    }

                    // The 1-based index becomes 0-based, while -1 passes through unchanged.
                    // Example: bIndex 3 with OnOff true gives
                    // "SDB_LIVINGROOM_LIGHT;SINKCTRL;SetLightOnOff:2:1:0:0:0"; bIndex -1 gives -1
                    // as the first value.
                    CmdStr = MakeSendMessageFormat("SDB_LIVINGROOM_LIGHT", "SINKCTRL", "SetLightOnOff", (bIndex != -1) ? bIndex - 1 : bIndex, (OnOff == true) ? 1 : 0, 0, 0, 0);
                    SendDevCtrlMessage(MsgWhat, CmdStr);
                } else if(nPannelType == 2) {
                    // ---------------------------------------------------------
                    // 2. 초기화 체크
                    if (ServiceMain.knx_livingRoomLight_controller == null) {
                        return -1;
                    }

                    // ---------------------------------------------------
                    // 3. LiveEM 라이트는 bIndex를 0부터 사용
                    if (bIndex != -1 && (bIndex < 1 || bIndex > 4)) {
                        return -10;
                    }

                    // Same conversion and layout for the KNX board; only the device name differs.
                    CmdStr = MakeSendMessageFormat("KNX_LIVINGROOM_LIGHT", "SINKCTRL", "SetLightOnOff", (bIndex != -1) ? bIndex - 1 : bIndex, (OnOff == true) ? 1 : 0, 0, 0, 0);
                    SendDevCtrlMessage(MsgWhat, CmdStr);
                } else {
                    // ---------------------------------------------------------
                    // 2. 초기화 체크
                    if (ServiceMain.sdb_LivingRoomLight_Controller == null) {
                        return -1;
                    }

                    // ---------------------------------------------------
                    // 3. LiveEM 라이트는 bIndex를 0부터 사용
                    if (bIndex != -1 && (bIndex < 1 || bIndex > 4)) {
                        return -10;
                    }

                    CmdStr = MakeSendMessageFormat("SDB_LIVINGROOM_LIGHT", "SINKCTRL", "SetLightOnOff", (bIndex != -1) ? bIndex - 1 : bIndex, (OnOff == true) ? 1 : 0, 0, 0, 0);
                    SendDevCtrlMessage(MsgWhat, CmdStr);
                }

            } else if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {
                DeviceLog(null, "setLight - Start");

                // ---------------------------------------------------
                // 3. 파라미터 체크
                if (bIndex != -1 && (bIndex < 1 || bIndex > 6)) {
                    // For the second model group, indexes 1 to 6 or -1 pass, and no controller is
                    // checked before sending.
                    return -10;
                }

                // ---------------------------------------------------
                // 3. 명령 전송
                Message sendMsg = MainHandler.obtainMessage();
                // INTLIGHT receives the index unconverted, unlike the board and MULTISW routes,
                // which subtract one.
                CmdStr = MakeSendMessageFormat("INTLIGHT", "SINKCTRL", "LightControl", bIndex, (OnOff == true) ? 1 : 0, 0, 0, 0);
                // Posted directly rather than through SendDevCtrlMessage, with the same result:
                // the caller's MsgWhat becomes what.
                sendMsg.what = MsgWhat;
                sendMsg.obj = CmdStr;

                DeviceLog("HIGH", "setLight - onoff (cmd:" + CmdStr + ")");
                MainHandler.sendMessage(sendMsg);

            } else {
                int[] LightInfo = null;
                // Other models route by the second entry of Get_Light_info. They use the same -20,
                // -21, -22 and -23 codes and the same type values as setLightRegBR.
                LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;

                if (LightInfo == null) {
                    return -20;
                } else if (LightInfo.length < 3) {
                    return -21;
                } else if (LightInfo[0] == 0) {
                    return -22;
                } else if (LightInfo[1] == 11) {
                    DeviceLog(null, "setLight - Start");

                    // ---------------------------------------------------
                    // 3. 파라미터 체크
                    if (bIndex != -1 && (bIndex < 1 || bIndex > 8)) {
                        return -10;
                    }

                    // ---------------------------------------------------
                    // 3. 명령 전송
                    Message sendMsg = MainHandler.obtainMessage();
                    // LIGHT accepts indexes 1 to 8 or -1 and sends them as given. Example: bIndex
                    // 8 with off gives "LIGHT;SINKCTRL;SetLightOnOff:8:0:0:0:0".
                    CmdStr = MakeSendMessageFormat("LIGHT", "SINKCTRL", "SetLightOnOff", bIndex, (OnOff == true) ? 1 : 0, 0, 0, 0);
                    sendMsg.what = MsgWhat;
                    sendMsg.obj = CmdStr;

                    DeviceLog("HIGH", "setLight - onoff (cmd:" + CmdStr + ")");
                    MainHandler.sendMessage(sendMsg);

                } else if (LightInfo[1] == 12 || LightInfo[1] == 19) {
                    DeviceLog(null, "setLight - Start");

                    // ---------------------------------------------------
                    // 3. 파라미터 체크
                    if (bIndex != -1 && (bIndex < 1 || bIndex > 8)) {
                        return -10;
                    }

                    // For MULTISW the fixed sub index 0 goes first and the light index second,
                    // which moves the on/off flag to the third slot.
                    LightIndex = (byte) bIndex;
                    SubIndex = 0;

                    // device uses 0-based light index
                    if (bIndex != -1)
                    {
                        LightIndex = (byte) (LightIndex - 1);
                    }
                    // Example: bIndex 8 with on gives "MULTISW;SINKCTRL;SetLightOnOff:0:7:1:0:0".
                    // bIndex -1 stays -1, because the decrement is skipped.
                    CmdStr = MakeSendMessageFormat("MULTISW", "SINKCTRL", "SetLightOnOff", SubIndex, LightIndex, (OnOff == true) ? 1 : 0, 0, 0);

                    Message sendMsg = MainHandler.obtainMessage();
                    sendMsg.what = MsgWhat;
                    sendMsg.obj = CmdStr;

                    DeviceLog("HIGH", "setLight - onoff (cmd:" + CmdStr + ")");
                    MainHandler.sendMessage(sendMsg);

                } else if (LightInfo[1] == 17) {
                    DeviceLog(null, "setLight(EnergyMeter) - Start");

                    // ---------------------------------------------------------
                    // 1. 초기화 체크
                    if (ServiceMain.energyMeter_Controller == null) {
                        // In the light-type branch only this route checks its controller; the
                        // LIGHT and MULTISW routes send without one.
                        return -1;
                    }

                    // ---------------------------------------------------
                    // 3. 파라미터 체크
                    if (bIndex != -1 && (bIndex < 1 || bIndex > 8)) {
                        return -10;
                    }

                    LightIndex = (byte) bIndex;
                    SubIndex = 0;

                    if (bIndex != -1) {
                        LightIndex = (byte) (LightIndex - 1);
                    }
                    CmdStr = MakeSendMessageFormat("ENERGYMETER", "SINKCTRL", "SetLightOnOff", SubIndex, LightIndex, (OnOff == true) ? 1 : 0, 0, 0);
                    // Energy-meter commands use the same slot layout as MULTISW but go out with
                    // what 2001, whatever MsgWhat was.
                    SendDevCtrlMessage(2001, CmdStr);

                    DeviceLog(null, "setEnergyMeterLightOnOff - onoff (cmd:" + CmdStr + ")");

                } else {
                    return -23;
                }
            }
            // Reached after any successful send; every failure has already returned, either
            // directly or as -100 through the catch.
            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setLight");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * Acts only when deviceIndex equals Sdb_Controller.DEVICE_INDEX.ENERGY_METER; any other index
     * returns an empty string without sending. For that index, a missing sdb_Controller or a
     * subIndex outside 1 to 8 (other than -1) returns null. Callers must therefore tell null, an
     * empty string and a status string apart.
     */
    public String sdbRefresh(byte deviceIndex, byte subIndex) {
        if (deviceIndex == Sdb_Controller.DEVICE_INDEX.ENERGY_METER) {
            DeviceLog(null, "setLight(EnergyMeter) - Start");

            // ---------------------------------------------------------
            // 1. 초기화 체크
            if (ServiceMain.sdb_Controller == null) {
                return null;
            }

            // ---------------------------------------------------
            // 2. 파라미터 체크
            if (subIndex != -1 && (subIndex < 1 || subIndex > 8)) {
                return null;
            }

            // ---------------------------------------------------
            // 3. 명령 전송
            String CmdStr = MakeSendMessageFormat("SMART_DISTRIBUTION_BD", "NOSINKCTRL", "Refresh", subIndex, 0, 0, 0, 0);
            // subIndex is sent as given, without the 1-based to 0-based shift that setLight
            // applies. The command is a NOSINKCTRL Refresh to SMART_DISTRIBUTION_BD, sent with
            // what 2001.
            SendDevCtrlMessage(2001, CmdStr);

            DeviceLog(null, "[sdbRefresh] - (cmd:" + CmdStr + ")");
            // The status is read right after queuing. The returned "true" or "false" may therefore
            // reflect the controller's state before the handler has processed the refresh.
            return "" + Sdb_Controller.GetAllLightStatus();
        }
        return "";
    }

    /**
     * Reads one light's state directly from the controller chosen by model, panel or light type;
     * no command is sent. index is passed on unconverted on every route. A null controller, or an
     * index outside Get_OnOff's array, throws, and the catch turns that into false.
     */
    public boolean getLight(byte index) {
        try {

            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630) {

                // As in setLight, panel type 2 reads the KNX living-room controller, and any other
                // value reads the SDB one.
                WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
                int nPannelType = DataBase.Get_DistributionPannelType_Info();
                DataBase.closeDB();

                if(nPannelType == 1) {
                    return ServiceMain.sdb_LivingRoomLight_Controller.GetLightOnOff(index);
                } else if(nPannelType == 2) {
                    return ServiceMain.knx_livingRoomLight_controller.GetLightOnOff(index);
                } else {
                    return ServiceMain.sdb_LivingRoomLight_Controller.GetLightOnOff(index);
                }


            } else if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {

                // The second model group reads IntLight_Controller through a static call, so no
                // instance is required.
                return IntLight_Controller.GetLightStatus(index);

            } else {

                int[] LightInfo = null;

                // Unlike setLight, there is no null or length check on LightInfo here. A null
                // array throws and ends as false, and unmatched light types return false.
                LightInfo = ServiceMain.dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;

                if (LightInfo[1] == 11) {
                    return ServiceMain.light_Controller.Get_OnOff()[index];

                } else if (LightInfo[1] == 12 || LightInfo[1] == 19) {
                    // Sub index 0 matches the fixed sub index that setLight sends for MULTISW.
                    return ServiceMain.multiSwitch_Controller.getLightPower((byte) 0x00, index);
                } else if (LightInfo[1] == 17) {
                    // Energy-meter node 0 likewise matches the fixed first value in setLight's
                    // energy-meter route.
                    return ServiceMain.energyMeter_Controller.GetLightOnOff(0, index);
                }

                return false;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] getLight()");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return false;
        }
    }

    /**
     * =================================================
     * setLightProgramControl():
     * - prog - 1 or 2
     * - onoff - 0, 1 or 2
     * =================================================
     */
    public int setLightProgramControl(byte prog, byte onoff) {
        // Only the second model group is supported; any other model returns -1 without sending.
        // Both parameter checks return -300, and exceptions return -100.
        try {
            if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {

                DeviceLog("HIGH", "setLightProgramControl - Start");


                // ---------------------------------------------------
                // 3. 파라미터 체크
                if (prog != 1 && prog != 2) {
                    return -300;
                }
                if (onoff != 0 && onoff != 1 && onoff != 2) {
                    return -300;
                }

                // ---------------------------------------------------
                // 3. 명령 전송
                Message sendMsg = MainHandler.obtainMessage();
                // Example: prog 2 with onoff 1 posts
                // "INTLIGHT;SINKCTRL;LightProgramControl:2:1:0:0:0" with what 2001. No controller
                // is checked first.
                String  CmdStr  = MakeSendMessageFormat("INTLIGHT", "SINKCTRL", "LightProgramControl", prog, onoff, 0, 0, 0);
                sendMsg.what    = 2001;
                sendMsg.obj     = CmdStr;

                DeviceLog("HIGH", "setLightProgramControl - onoff (cmd:" + CmdStr + ")");
                MainHandler.sendMessage(sendMsg);

            } else {
                Log.w(TAG, "[setLightProgramControl] not supported model type -> " + this.mModelType);
                return -1;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setLightProgramControl(" + onoff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * Serves the second model group only: other models return -2, and a missing
     * energyMeter_Controller returns -1. true maps to 1 and false to 0, sent as SetAllLightOnOff
     * with what 2001.
     */
    public int setEnergyMeterAllLightOnOff(boolean OnOff) {
        try {
            if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {

                DeviceLog("HIGH", "setEnergyMeterAllLightOnOff - Start");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.energyMeter_Controller == null) {
                    return -1;
                }

                // ---------------------------------------------------
                // 3. 명령 전송
                String CmdStr = MakeSendMessageFormat("ENERGYMETER", "SINKCTRL", "SetAllLightOnOff", OnOff == true ? 1 : 0, 0, 0, 0, 0);
                SendDevCtrlMessage(2001, CmdStr);

                DeviceLog("HIGH", "setLight - onoff (cmd:" + CmdStr + ")");
            } else {
                return -2;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setEnergyMeterAllLightOnOff(" + OnOff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * Same gating and codes as setEnergyMeterAllLightOnOff. NodeIndex and SubIndex are forwarded
     * unchecked and unconverted, whereas setLight's energy-meter route fixes the node at 0 and
     * subtracts one from its 1-based index. Example: node 0, sub 2, on posts
     * "ENERGYMETER;SINKCTRL;SetLightOnOff:0:2:1:0:0".
     */
    public int setEnergyMeterLightOnOff(byte NodeIndex, byte SubIndex, boolean OnOff) {
        try {
            if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {

                DeviceLog(null, "setEnergyMeterLightOnOff - Start");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.energyMeter_Controller == null) {
                    return -1;
                }

                // ---------------------------------------------------
                // 3. 명령 전송
                String CmdStr = MakeSendMessageFormat("ENERGYMETER", "SINKCTRL", "SetLightOnOff", NodeIndex, SubIndex, OnOff == true ? 1 : 0, 0, 0);
                SendDevCtrlMessage(2001, CmdStr);

                DeviceLog(null, "setEnergyMeterLightOnOff - onoff (cmd:" + CmdStr + ")");
            } else {
                return -2;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setEnergyMeterLightOnOff(" + OnOff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * Same gating, codes and slot layout as setEnergyMeterLightOnOff, but it sends SetConcentOnOff
     * instead. The indexes are again passed through unchecked.
     */
    public int setEnergyMeterConcentOnOff(byte NodeIndex, byte SubIndex, boolean OnOff) {
        try {
            if (this.mModelType == 11100 ||
                    this.mModelType == 31120 ||
                    this.mModelType == 31520 ||
                    this.mModelType == 31640 ||
                    this.mModelType == 31660) {

                DeviceLog(null, "setEnergyMeterConcentOnOff - Start");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.energyMeter_Controller == null) {
                    return -1;
                }

                // ---------------------------------------------------
                // 3. 명령 전송
                String CmdStr = MakeSendMessageFormat("ENERGYMETER", "SINKCTRL", "SetConcentOnOff", NodeIndex, SubIndex, OnOff == true ? 1 : 0, 0, 0);
                SendDevCtrlMessage(2001, CmdStr);

                DeviceLog(null, "setEnergyMeterConcentOnOff - onoff (cmd:" + CmdStr + ")");

            } else {
                return -2;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setEnergyMeterConcentOnOff(" + OnOff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /***************************************
     * @brief 분전반 - 전등/dimming/color 전체 제어
     * @param bOnOff : 전등 전체 ON/OFF (true/false)
     * @param bDimming : 전등 전체 dimming
     * @param bColor : 전등 전체 color
     * @param bColorControl : Color를 같이 조절할것인지 여부
     *****************************************/
    public int setSdbAllLightControl(boolean bOnOff, byte bDimming, byte bColor, boolean bColorControl) {
        // Board models only: other models return -1010, and a missing sdb_Controller returns -1.
        // bDimming and bColor are forwarded without range checks.
        try {
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630) {

                DeviceLog(null, "setSdbAllLightControl(OnOff:" + bOnOff + ", Dimming:" + bDimming + ", Color:" + bColor + ", ColorControl:" + bColorControl + ")");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.sdb_Controller == null) {
                    return -1;
                }

                // ---------------------------------------------------
                // 3. 명령 전송
                String CmdStr = MakeSendMessageFormat("SMART_DISTRIBUTION_BD", "SINKCTRL", "SetAllLightControl", (bOnOff == true ? 1 : 2), bDimming, bColor, (bColorControl == true ? 1 : 0), 0);
                // On maps to 1 and off to 2, while bColorControl maps true to 1 and false to 0.
                // Example: on, dimming 5, color 3, no color control posts
                // "SMART_DISTRIBUTION_BD;SINKCTRL;SetAllLightControl:1:5:3:0:0".
                SendDevCtrlMessage(2001, CmdStr);

                DeviceLog(null, "setSdbAllLightControl - (cmd:" + CmdStr + ")");

            } else {
                return -1010;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setSdbAllLightControl(" + bOnOff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /***************************************
     * @brief 분전반 - 각방 전등 제어
     * @param bRoomIndex : 0(Liv.EM) 또는 1 이상(Bed.EM)
     * @param bOnOff : 전등 ON/OFF (true/false)
     * @return 0 - 성공, 음수 - 오류 코드
     *****************************************/
    public int setSdbEachRoomLightOnOffControl(byte bRoomIndex, boolean bOnOff) {
        // Board models only; other models return -1010. Room 0 targets the living-room light
        // device, and any other index targets a board room.
        try {
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630)
            {

                DeviceLog(null, "D101 - setSdbEachRoomLightControl - Start");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.sdb_Controller == null) {
                    return -1;
                }
                // Both controllers must exist, even though each call sends to only one of the two
                // devices.
                if (ServiceMain.sdb_LivingRoomLight_Controller == null) {
                    return -1;
                }

                String CmdStr;
                if (bRoomIndex == 0) {
                    DeviceLog(null, "setSdbEachRoomLightControl - Living(Liv.EM) light CTR ~~~");
                    // ---------------------------------------------------
                    // 3. Liv.EM Lighting CTR
                    CmdStr = MakeSendMessageFormat("SDB_LIVINGROOM_LIGHT", "SINKCTRL", "SetLightOnOff", -1, (bOnOff == true ? 1 : 0), 0, 0, 0);
                    // The living room gets light index -1, the same value setLight passes to
                    // SDB_LIVINGROOM_LIGHT to address all living-room lights.
                    SendDevCtrlMessage(2001, CmdStr);

                    DeviceLog(null, "setSdbEachRoomLightControl - (cmd:" + CmdStr + ")");

                } else {
                    DeviceLog(null, "setSdbEachRoomLightControl - Each Room(Bed.EM) light CTR ~~~");
                    // ---------------------------------------------------
                    // 3. Bed.EM Lighting CTR
                    CmdStr = MakeSendMessageFormat("SMART_DISTRIBUTION_BD", "SINKCTRL", "SetLightOnOff", bRoomIndex - 1, -1, (bOnOff == true ? 1 : 0), 0, 0);
                    // Other rooms shift to 0-based, with -1 in the light slot. Example: room 2
                    // with off posts "SMART_DISTRIBUTION_BD;SINKCTRL;SetLightOnOff:1:-1:0:0:0". A
                    // negative room index also lands here and shifts further; for instance, -1
                    // becomes -2.
                    SendDevCtrlMessage(2001, CmdStr);

                    DeviceLog(null, "setSdbEachRoomLightControl - (cmd:" + CmdStr + ")");
                }


            } else {
                return -1010;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setSdbEachRoomLightControl(" + bOnOff + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /***************************************
     * @brief 분전반 - 각방 Dim 제어
     * @param bRoomIndex : 0(Liv.EM) 또는 1 이상(Bed.EM)
     * @return 0 - 성공, 음수 - 오류 코드
     *****************************************/
    public int setSdbEachRoomDimControl(byte bRoomIndex, byte bDimming, byte bColor) {
        // Same model gating, controller checks and room split as setSdbEachRoomLightOnOffControl.
        // bDimming and bColor are forwarded unchecked.
        try {
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630)
            {

                DeviceLog(null, "D101 - setSdbEachRoomDimControl - Start");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.sdb_Controller == null) {
                    return -1;
                }
                if (ServiceMain.sdb_LivingRoomLight_Controller == null) {
                    return -1;
                }

                String CmdStr;
                if (bRoomIndex == 0) {
                    DeviceLog(null, "setSdbEachRoomDimControl - Living(Liv.EM) Dim CTR ~~~");

                    // ---------------------------------------------------
                    // 3. Liv.EM Lighting CTR
                    CmdStr = MakeSendMessageFormat("SDB_LIVINGROOM_LIGHT", "SINKCTRL", "SetLightDimming", bDimming, bColor, 0, 0, 0);
                    // For the living room, dimming and color fill the first two slots, with no
                    // room value.
                    SendDevCtrlMessage(2001, CmdStr);

                    DeviceLog(null, "setSdbEachRoomDimControl - (cmd:" + CmdStr + ")");
                } else {
                    DeviceLog(null, "setSdbEachRoomDimControl - Each Room(Bed.EM) Dim CTR ~~~");

                    // ---------------------------------------------------
                    // 3. Bed.EM Lighting CTR
                    CmdStr = MakeSendMessageFormat("SMART_DISTRIBUTION_BD", "SINKCTRL", "SetLightDimming", bRoomIndex - 1, bDimming, bColor, 0, 0);
                    // Board rooms put the 0-based room first. Example: room 1, dimming 10, color 2
                    // posts "SMART_DISTRIBUTION_BD;SINKCTRL;SetLightDimming:0:10:2:0:0".
                    SendDevCtrlMessage(2001, CmdStr);

                    DeviceLog(null, "setSdbEachRoomDimControl - (cmd:" + CmdStr + ")");
                }


            } else {
                return -1010;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setSdbEachRoomDimControl(" + bColor + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }


    /***************************************
     * @brief 실시간 전류 누적 전력량 저장 명령 전송
     * @return 0 - 성공, 음수 - 오류 코드
     *****************************************/
    public int setRealTimeMeterElecAccSave() {
        // Board models only; other models return -1010. It needs realTimeMeter_Controller (-1 when
        // missing) and queues a NOSINKCTRL ElecAccSave with all values 0 and what 2001.
        try {
            if (this.mModelType == 31100 ||
                    this.mModelType == 31500 ||
                    this.mModelType == 31170 ||
                    this.mModelType == 31570 ||
                    this.mModelType == 31630)
            {


                DeviceLog(null, "setRealTimeMeterElecAccSave()");

                // ---------------------------------------------------------
                // 1. 초기화 체크
                if (ServiceMain.realTimeMeter_Controller == null) {
                    return -1;
                }

                String CmdStr = MakeSendMessageFormat("REALTIMEMETER", "NOSINKCTRL", "ElecAccSave", 0, 0, 0, 0, 0);
                SendDevCtrlMessage(2001, CmdStr);

                DeviceLog(null, "setSdbAllLightControl - (cmd:" + CmdStr + ")");


            }
            else {
                return -1010;
            }

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setRealTimeMeterElecAccSave()");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * Reads the air-con type from a freshly opened database and registers only for types 132 to
     * 136; other types return -23, and exceptions return -100. As in the other RegBR methods,
     * param is appended verbatim after "AIRCON;REGBRAC;" and posted with what 2001, with no
     * controller check.
     */
    public int setAirconRegBR(String param) {
        try {
            // ---------------------------------------------------------
            // 1. 에어콘 타입 체크
            WallpadDeviceSet DataBase = new WallpadDeviceSet(ServiceMain.svcContext);
            int nAirConType = DataBase.Get_AirCON_Info();
            DataBase.closeDB();

            // The five accepted values are consecutive, so this test is the inclusive range 132 to
            // 136.
            if (nAirConType != 132 &&
                    nAirConType != 133 &&
                    nAirConType != 134 &&
                    nAirConType != 135 &&
                    nAirConType != 136) {
                return -23;
            }

            String CmdStr = "AIRCON" + ";" + "REGBRAC" + ";" + param;

            Message msg = MainHandler.obtainMessage();
            msg.what = 2001;
            msg.obj = CmdStr;
            MainHandler.sendMessage(msg);

            return 0;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] setAirconRegBR(" + param + ")");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    /**
     * =================================================
     * ctrlAircon(int MsgWhat, byte hIndex, byte hCtrlOption, byte hSetData, byte hSetTemper)
     * - MsgWhat - 2001 or 2002
     * - hIndex는 1부터 (전송 시 0부터로 변환)
     * =================================================
     */
    public int ctrlAircon(int MsgWhat, byte hIndex, byte hCtrlOption, byte hSetData, byte hSetTemper) {

        // ---------------------------------------------------------
        // 1. MsgWhat 체크
        if (CheckRangeMsgWhat(MsgWhat) == false) {
            Log.w(TAG, "[ctrlAircon] MsgWhat - Out Of Range !!! (MsgWhat:" + MsgWhat + ")");
            return -10;
        }

        // MsgWhat was checked before the try, so a bad code returns -10 before the controller test
        // runs.
        try {
            // ---------------------------------------------------------
            // 2. 초기화 체크
            if (ServiceMain.systemAircon_controller == null) {
                // Only the controller's existence is checked. hCtrlOption, hSetData and hSetTemper
                // are forwarded without range checks, and hIndex has no bounds.
                return -1;
            }

            // ---------------------------------------------------
            // 3. 명령 전송
            Log.i(TAG, "[ctrlAircon] " + "hIndex [" + String.format("0x%02X", hIndex) + "], hCtrlOption [" + String.format("0x%02X", hCtrlOption)
                    + "], hSetData [" + String.format("0x%02X", hSetData) + "], hSetTemper [" + String.format("0x%02X", hSetTemper) + "]");

            // hIndex is shifted to 0-based. Example: hIndex 1, option 0x02, data 0x01, temper 24
            // posts "AIRCON;SINKCTRL;SetUnitDeviceStatusV2:0:2:1:24:0". Bytes are widened to
            // signed int before formatting, so 0xFF prints as -1.
            String CmdStr = MakeSendMessageFormat("AIRCON", "SINKCTRL", "SetUnitDeviceStatusV2", hIndex - 1, hCtrlOption, hSetData, hSetTemper, 0);
            SendDevCtrlMessage(MsgWhat, CmdStr);

            return 0;

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] ctrlAircon(int MsgWhat, byte hIndex, byte hCtrlOption, byte hSetData, byte hSetTemper)");
            LogUtil.errorLogInfo("", "DriverInterOpAPI", e);
            return -100;
        }
    }

    // Only the two device task message codes are accepted.
    private boolean CheckRangeMsgWhat(int MsgWhat) {
        // Every other value, including 0 and negatives, returns false. Callers map that to their
        // own negative code: -2 in Gas_SetClose and -10 elsewhere.
        if (MsgWhat == 2001) {
            return true;
        }
        if (MsgWhat == 2002) {
            return true;
        }
        return false;
    }

    // Builds "device;valid;command:v1:v2:v3:v4:v5".
    private String MakeSendMessageFormat(String devCmd, String validCmd, String sendCmd, int syntaxVal1, int syntaxVal2, int syntaxVal3, int syntaxVal4, int syntaxVal5) {
        String outCmd;
        // All five value slots are always written, so unused ones appear as 0, and each int prints
        // in signed decimal. Example: ("VENTILATION", "SINKCTRL", "SetTimer", 2, 0, 0, 0, 0) gives
        // "VENTILATION;SINKCTRL;SetTimer:2:0:0:0:0".
        outCmd = String.format("%s;%s;%s:%d:%d:%d:%d:%d", devCmd, validCmd, sendCmd, syntaxVal1, syntaxVal2, syntaxVal3, syntaxVal4, syntaxVal5);

        return outCmd;
    }

    /**
     * Variable-length form: writes one value per array element and leaves a trailing colon.
     * Example: {1, -2} gives "dev;valid;cmd:1:-2:". An empty array yields just "dev;valid;cmd:",
     * and a null array throws on length.
     */
    private String MakeSendMessageFormat(String devCmd, String validCmd, String sendCmd, byte[] aVal) {
        String outCmd;
        outCmd = String.format("%s;%s;%s:", devCmd, validCmd, sendCmd);

        for (int cnt = 0; cnt < aVal.length; cnt++) {
            outCmd = outCmd + aVal[cnt] + ":";
        }

        return outCmd;
    }

    /**
     * Shared posting step: obtains a Message from MainHandler, sets what and obj, and queues it.
     * The boolean from sendMessage is not checked, so callers return 0 whether or not the handler
     * accepted the post.
     */
    private void SendDevCtrlMessage(int nWhat, String MsgStr) {
        Message sendMsg = MainHandler.obtainMessage();
        sendMsg.what = nWhat;
        sendMsg.obj = MsgStr;
        MainHandler.sendMessage(sendMsg);
    }

    // True when the value rounded to one decimal has a fractional part of 0.5 or more.
    private boolean PointExist(double dValue) {
        double dRef;
        // Locale.US keeps '.' as the decimal separator, so Double.parseDouble can read the string
        // back whatever the device locale is.
        String sRef = String.format(Locale.US, "%.1f", dValue);
        dRef = Double.parseDouble(sRef);
        // The cast truncates toward zero. Example: 24.5 gives "24.5", 24 and a difference of 0.5,
        // so the result is true; 24.44 gives "24.4", so false; -3.5 gives -3 and a difference of
        // -0.5, so false.
        int nRefa = (int) dRef;
        if (dRef - nRefa >= 0.5) {
            return true;
        } else {
            return false;
        }
    }



}
