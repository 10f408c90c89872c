package com.braletor.wallpaddevservice.driver;
import android.util.Log;
import com.braletor.commons.KNX_DataClasses;

/**
 * Handles the "Refresh" and "GetEnergyMeterCount" requests in NoSinkCtrl, and reads living-room
 * and bad light info from each energy meter.
 */
public class KNX_Controller extends DeviceManager {
    private Driver mDriver;

    /**
     * Energy meter type codes. Only 0 to 2 are valid. A byte from 0x80 to 0xFF is negative in
     * Java, so the range checks reject it.
     */
    public static class EM_TYPE {
        public static byte LIVING_ENERGY_METER = 0;
        public static byte BAD_ENERGY_METER = 0x01;
        public static byte LIGHT_SWITCH = 0x02;

        public static boolean CheckRange(byte EmType)
        {
            if (EmType >= 0 && EmType <= LIGHT_SWITCH) return true;
            return false;
        }

        public static String ToString(byte EmType) {
            if (EmType >= 0 && EmType <= LIGHT_SWITCH) return "ENERGY_METER TYPE #" + (int) EmType;
            return "UnDefined";
        }
    }
    /**
     * Device indexes carried in a Refresh request. ALL is -1 as a byte, and CheckRange rejects
     * both it and LIVING_ENERGY_METER (0x20).
     */
    public static class DEVICE_INDEX {
        public static byte ALL = (byte) 0xFF;

        public static byte ENERGY_METER = 0x00;     // ~ 0x0F
        public static byte MASTER_CONT = 0x10;
        public static byte LIVING_ENERGY_METER = 0x20;
        public static byte LIGHT_SWITCH = 0x30;

        public static boolean CheckRange(byte DeviceIndex) {
            // Any index from 0x00 to 0x0F passes as an energy meter. NoSinkCtrl still answers only
            // index 0x00 and returns "FAIL;-1" for 0x01 to 0x0F.
            if (DeviceIndex >= 0 && DeviceIndex <= 0x0F) return true;
            else if (DeviceIndex == DEVICE_INDEX.MASTER_CONT) return true;
            else if (DeviceIndex == DEVICE_INDEX.LIGHT_SWITCH) return true;
            return false;
        }

        public static String ToString(byte DeviceIndex) {
            if (DeviceIndex >= 0 && DeviceIndex <= 0x0F)
                return "ENERGY_METER #" + (int) DeviceIndex;
            else if (DeviceIndex == DEVICE_INDEX.MASTER_CONT) return "MASTER_CONT";
            else if (DeviceIndex == DEVICE_INDEX.LIGHT_SWITCH) return "LIGHT_SWITCH";
            return "UnDefined";
        }
    }
    /**
     * Reads one living-room light with command 0x01/0x03. Returns null if a reset is pending, a
     * parameter is out of range, or the reply is bad. Returns an InfoClass with Install untouched
     * if the meter or light reports absent or has no communication history. Sets Install to true
     * only after a full parse.
     */
    private KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass Send_GetInfo_LivingLight(byte em_index, byte light_index) {
        byte RequestEnergyMeterID = 0;
        byte RequestLedLightID = 0;
        byte[] SendParam1 = new byte[2];
        byte[] RecvData = null;
        KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass Return = null;

        // A pending reset skips the request and returns null without logging.
        if (mDriver.GetReset()) return null;
        // Indexes are 0-based and wire IDs are 1-based, e.g. em_index 0 and light_index 2 are sent
        // as EM1, L3.
        int int_EMID = em_index + 1;
        int int_LightID = light_index + 1;
        String Str_DebugDeviceNo = "[Send_GetInfo_LedLight:EM" + int_EMID + "," + "L" + int_LightID + "]";
        DeviceLog(Str_DebugDeviceNo + " Start");

        // The do/while(false) is a block that every failure leaves with break, so Return stays
        // null unless a success path sets it.
        do {
            byte nLightCount = 0;
            boolean bCheck = mDriver.Device.CheckEmIndex(em_index);
            if (bCheck == false) {
                Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : EmIndex - Out Of Range !!! (EmIndex:" + (int) em_index + ")");
                break;
            }

            // The living light count does not depend on em_index, unlike the bad light count.
            nLightCount = mDriver.Device.GetLivingLightCount();

            if ((light_index >= 0) && (light_index < nLightCount)) {
                RequestEnergyMeterID = (byte) int_EMID;
                RequestLedLightID = (byte) int_LightID;

                SendParam1[0] = RequestEnergyMeterID;
                SendParam1[1] = RequestLedLightID;
                RecvData = SendNRead_Variable((byte) 0x01, (byte) 0x03, SendParam1);

                if (RecvData == null) {
                    DeviceLog(Str_DebugDeviceNo + " Reply is null");
                    AddDoCount(false);
                    break;
                }
                // The reply must hold exactly indexes 0 to 13. Every index used below relies on
                // this.
                if (RecvData.length != 14) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " Reply.length  fail ... " + RecvData.length);
                    AddDoCount(false);
                    break;
                }

                //    D1
                //         7     : EnergyMeter Exist Bit ( 0 = Exist, 1 = NOT_Exist )
                //         6 ~ 4 : Reserved (0)
                //         3 ~ 0 : EnergyMeter ID
                byte D1 = RecvData[0];
                // Only the low nibble is the ID. The check against the request comes before the
                // reserved-bit and absence checks.
                byte ReplyEnergyMeterID = (byte) (((D1) & 0x0F));

                if (RequestEnergyMeterID != ReplyEnergyMeterID) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + (int) RequestEnergyMeterID + ", ReplyEnergyID:" + (int) ReplyEnergyMeterID + ")");
                    AddDoCount(false);
                    break;
                }

                int idx = 0;
                if ((D1 & 0x70) != 0x00) {   // Reserved (must be 0)
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));
                    AddDoCount(false);
                    break;
                }
                // Bit 7 set means the meter is absent. Bytes 2 to 13 must then all be 0. Otherwise
                // the result is null with no AddDoCount call. When they are all 0, an empty
                // InfoClass is returned.
                if ((D1 & 0x80) != 0x00) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!!");
                    for (idx = 2; idx < 14; idx++) {
                        if (RecvData[idx] != 0x00) {
                            Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + idx + ", data:" + (int) RecvData[idx] + ")");
                            break;
                        }
                    }
                    // idx reaches 14 only when the loop found no nonzero byte.
                    if (idx < 14) break;
                    Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                    break;
                }
                //    D2 : Led Light ID
                //         7     : LedLight Exist Bit
                //         6 ~ 4 : Reserved ( 0 )
                //         3 ~ 0 : Led Light ID
                byte D2 = RecvData[1];
                byte ReplyLedLightID = (byte) (((D2) & 0x0F));
                if (RequestLedLightID != ReplyLedLightID) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : EnergyMeter Req & Rsp ID different (RequestLedLightID:" + (int) RequestLedLightID + ", ReplyLedLightID:" + (int) ReplyLedLightID + ")");
                    AddDoCount(false);
                    break;
                }
                if ((D2 & 0x70) != 0x00) {   // Reserved (must be 0)
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
                    AddDoCount(false);
                    break;
                }
                // Bit 7 set means the light is absent. The same all-zero rule applies, and the
                // empty result also skips AddDoCount.
                if ((D2 & 0x80) != 0x00) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!!");
                    if (!ByteArray_ZeroCheck(RecvData, 2, 14)) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + (int) RecvData[2] + ")");
                        break;
                    }
                    Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                    break;
                } else if (ByteArray_ZeroCheck(RecvData, 2, 9)) {
                    // 디바이스에서 no communication history 를 의미
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " - No Communication History");
                    Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                    break;
                }

                //    VersionPacket from index 2 ( Check_VersionPacket() )
                if (Check_VersionPacket(RecvData, 2) == false) {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " Check_VersionPacket  fail ... ");
                    AddDoCount(false);
                    break;
                }

                //    RecvData[9] : LED Support info
                //         0     : 0 = OnOff Not Support, 1 = On/Off Support
                //         1     : 0 = Dimming Not Support, 1 = Dimming Support Bit[1]
                //         2     : 0 = Color Not Support, 1 = Color Support Bit[2]
                byte D11 = RecvData[9];
                //    RecvData[10] : bits 7 ~ 1 must be 0
                byte D12 = RecvData[10];
                // Only bit 0 may be set in this byte. Any other bit fails the whole reply.
                if ((D12 & 0xFE) != 0) {   // Reserved (must be 0)
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D12));
                    AddDoCount(false);
                    break;
                }
                byte D13 = RecvData[11];
                byte D14 = RecvData[13];
                byte D15 = RecvData[12];

                Return = new KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass();
                // The sign extension of the byte does not matter because only bits 0 to 2 are
                // tested. For example, 0x05 sets OnOff and Color but not Dimming.
                int nSupLed = (int) RecvData[9];    //D11;
                if ((nSupLed & 0x01) != 0) Return.Support.OnOff = true;
                if ((nSupLed & 0x02) != 0) Return.Support.Dimming = true;
                if ((nSupLed & 0x04) != 0) Return.Support.Color = true;
                Return.Install = true;

                // Only this path records a success count.
                AddDoCount(true);
                break;
            } else {
                Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : LightIndex - Out Of Range !!! (LightCount:" + (int) nLightCount + ", LightIndex:" + (int) light_index + ")");
                break;
            }
        } while (false);
        return Return;
    }
    /**
     * Same reply layout and rules as Send_GetInfo_LivingLight, but it sends command 0x01/0x04 and
     * takes the light count per energy meter.
     */
    private KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass Send_GetInfo_BadLight(byte em_index, byte light_index) {
        byte RequestEnergyMeterID = 0;
        byte RequestLedLightID = 0;
        byte[] SendParam1 = new byte[2];
        byte[] RecvData = null;
        KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass Return = null;

        if (mDriver.GetReset()) return null;
        int int_EMID = em_index + 1;
        int int_LightID = light_index + 1;
        String Str_DebugDeviceNo = "[Send_GetInfo_LedLight:EM" + int_EMID + "," + "L" + int_LightID + "]";
        DeviceLog(Str_DebugDeviceNo + " Start");

        do {
            byte nLightCount = 0;
            boolean bCheck = mDriver.Device.CheckEmIndex(em_index);
            if (bCheck == false) {
                Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : EmIndex - Out Of Range !!! (EmIndex:" + (int) em_index + ")");
                break;
            }

            nLightCount = mDriver.Device.GetBadLightCount(em_index);

            // A break inside the inner block leaves it, and the outer block then ends too, so both
            // exits reach the return.
            do {
                if ((light_index >= 0) && (light_index < nLightCount)) {
                    RequestEnergyMeterID = (byte) int_EMID;
                    RequestLedLightID = (byte) int_LightID;

                    SendParam1[0] = RequestEnergyMeterID;
                    SendParam1[1] = RequestLedLightID;
                    RecvData = SendNRead_Variable((byte) 0x01, (byte) 0x04, SendParam1);

                    if (RecvData == null) {
                        DeviceLog(Str_DebugDeviceNo + " Reply is null");
                        AddDoCount(false);
                        break;
                    }
                    if (RecvData.length != 14) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " Reply.length  fail ... " + RecvData.length);
                        AddDoCount(false);
                        break;
                    }

                    //    D1
                    //         7     : EnergyMeter Exist Bit ( 0 = Exist, 1 = NOT_Exist )
                    //         6 ~ 4 : Reserved (0)
                    //         3 ~ 0 : EnergyMeter ID
                    byte D1 = RecvData[0];
                    byte ReplyEnergyMeterID = (byte) (((D1) & 0x0F));

                    if (RequestEnergyMeterID != ReplyEnergyMeterID) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + (int) RequestEnergyMeterID + ", ReplyEnergyID:" + (int) ReplyEnergyMeterID + ")");
                        AddDoCount(false);
                        break;
                    }

                    int idx = 0;
                    if ((D1 & 0x70) != 0x00) {   // Reserved (must be 0)
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));
                        AddDoCount(false);
                        break;
                    }
                    if ((D1 & 0x80) != 0x00) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!!");
                        for (idx = 2; idx < 14; idx++) {
                            if (RecvData[idx] != 0x00) {
                                Log.w("KNX_Driver", Str_DebugDeviceNo + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + idx + ", data:" + (int) RecvData[idx] + ")");
                                break;
                            }
                        }
                        if (idx < 14) break;
                        Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                        break;
                    }
                    //    D2 : Led Light ID
                    //         7     : LedLight Exist Bit
                    //         6 ~ 4 : Reserved ( 0 )
                    //         3 ~ 0 : Led Light ID
                    byte D2 = RecvData[1];
                    byte ReplyLedLightID = (byte) (((D2) & 0x0F));
                    if (RequestLedLightID != ReplyLedLightID) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : EnergyMeter Req & Rsp ID different (RequestLedLightID:" + (int) RequestLedLightID + ", ReplyLedLightID:" + (int) ReplyLedLightID + ")");
                        AddDoCount(false);
                        break;
                    }
                    if ((D2 & 0x70) != 0x00) {   // Reserved (must be 0)
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
                        AddDoCount(false);
                        break;
                    }
                    if ((D2 & 0x80) != 0x00) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!!");
                        if (!ByteArray_ZeroCheck(RecvData, 2, 14)) {
                            Log.w("KNX_Driver", Str_DebugDeviceNo + "D2 : LedLight Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + (int) RecvData[2] + ")");
                            break;
                        }
                        Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                        break;
                    } else if (ByteArray_ZeroCheck(RecvData, 2, 9)) {
                        // 디바이스에서 no communication history 를 의미
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " - No Communication History");
                        Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                        break;
                    }

                    //    VersionPacket from index 2 ( Check_VersionPacket() )
                    if (Check_VersionPacket(RecvData, 2) == false) {
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " Check_VersionPacket  fail ... ");
                        AddDoCount(false);
                        break;
                    }

                    //    RecvData[9] : LED Support info
                    //         0     : 0 = OnOff Not Support, 1 = On/Off Support
                    //         1     : 0 = Dimming Not Support, 1 = Dimming Support Bit[1]
                    //         2     : 0 = Color Not Support, 1 = Color Support Bit[2]
                    byte D11 = RecvData[9];
                    //    RecvData[10] : bits 7 ~ 1 must be 0
                    byte D12 = RecvData[10];
                    if ((D12 & 0xFE) != 0) {   // Reserved (must be 0)
                        Log.w("KNX_Driver", Str_DebugDeviceNo + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D12));
                        AddDoCount(false);
                        break;
                    }
                    byte D13 = RecvData[11];
                    byte D14 = RecvData[13];
                    byte D15 = RecvData[12];

                    Return = new KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass();
                    int nSupLed = (int) RecvData[9];    //D11;
                    if ((nSupLed & 0x01) != 0) Return.Support.OnOff = true;
                    if ((nSupLed & 0x02) != 0) Return.Support.Dimming = true;
                    if ((nSupLed & 0x04) != 0) Return.Support.Color = true;
                    Return.Install = true;

                    AddDoCount(true);
                    break;
                } else {
                    Log.w("KNX_Driver", Str_DebugDeviceNo + " Param : LightIndex - Out Of Range !!! (LightCount:" + (int) nLightCount + ", LightIndex:" + (int) light_index + ")");
                    break;
                }
            } while (false);
        } while (false);
        return Return;
    }
    /**
     * Queries every light and then every concent of one meter. A null result skips
     * UpdateVariables, so earlier stored values stay. A count of zero or less sends nothing.
     */
    private void LivingLightConcentInfoRead(byte em_index, byte nLightCount, byte nConCount) {
        byte idx_Light = 0;
        byte idx_Con = 0;

        if (nLightCount > 0) {
            for (idx_Light = 0; idx_Light < nLightCount; idx_Light++) {
                KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass LightInfo = Send_GetInfo_LivingLight(em_index, idx_Light);
                if (LightInfo != null) UpdateVariables(em_index, idx_Light, LightInfo);
            }
        }
        if (nConCount > 0) {
            for (idx_Con = 0; idx_Con < nConCount; idx_Con++) {
                KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = Send_GetInfo_Concent(em_index, idx_Con);
                if (ConcentInfo != null) UpdateVariables(em_index, idx_Con, ConcentInfo);
            }
        }
    }
    /**
     * Same as LivingLightConcentInfoRead, but reads bad lights.
     */
    private void BadLightConcentInfoRead(byte em_index, byte nLightCount, byte nConCount) {
        byte idx_Light = 0;
        byte idx_Con = 0;

        if (nLightCount > 0) {
            for (idx_Light = 0; idx_Light < nLightCount; idx_Light++) {
                KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass LightInfo = Send_GetInfo_BadLight(em_index, idx_Light);
                if (LightInfo != null) UpdateVariables(em_index, idx_Light, LightInfo);
            }
        }
        if (nConCount > 0) {
            for (idx_Con = 0; idx_Con < nConCount; idx_Con++) {
                KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = Send_GetInfo_Concent(em_index, idx_Con);
                if (ConcentInfo != null) UpdateVariables(em_index, idx_Con, ConcentInfo);
            }
        }
    }
    /**
     * Returns "FAIL;code" strings. -110 means polling is not ready, -2 means a parse error, -300
     * means a bad device index, and -1 means any request not handled below.
     */
    @Override
    public String NoSinkCtrl(String Str) {
        DeviceLog("[NoSinkCtrl] Start");
        // Polling status 0 or 1 rejects every command before the parameters are parsed.
        if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1) {
            Log.w("KNX_Driver", "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110";
        }
        do {
            // The request must parse as five parameters. The Refresh branch reads the first three.
            int nParamLen = 5;
            CtrDevFormat Result = GetCtrDevParamParsing(Str, nParamLen);
            if (Result.ret != 0) {
                Log.w("KNX_Driver", "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + Result.ret + ")");
                return "FAIL;-2";
            }

            if (Result.CmdStr != null) {
                if (Result.CmdStr.equals("Refresh")) {
                    byte DeviceIndex = Result.param[0];
                    byte EmType = Result.param[1];
                    byte Reserved = Result.param[2];
                    DeviceLog("[NoSinkCtrl] : Refresh(DeviceIndex:" + String.format("%02X", DeviceIndex) + ")");

                    boolean IndexCheck = DEVICE_INDEX.CheckRange(DeviceIndex);
                    if (!IndexCheck) {
                        // Only this error is also stored in SHMem.retVal.
                        SHMem.retVal = "FAIL;-300";
                        return "FAIL;-300";
                    }

                    DeviceLog("[Refresh] Index : " + DEVICE_INDEX.ToString(DeviceIndex));

                    // The meter branch matches index 0x00 only. A LIGHT_SWITCH index with a type
                    // other than LIGHT_SWITCH, or an unmatched type, falls through to "FAIL;-1".
                    if (DeviceIndex == DEVICE_INDEX.MASTER_CONT) return RefreshResult_MasterCont();
                    else if (DeviceIndex == DEVICE_INDEX.ENERGY_METER) {
                        if (EmType == EM_TYPE.LIVING_ENERGY_METER)
                            return RefreshResult_EnergyMeter(EmType, Reserved);
                        else if (EmType == EM_TYPE.BAD_ENERGY_METER)
                            return RefreshResult_EnergyMeter(EmType, Reserved);
                    } else if (DeviceIndex == DEVICE_INDEX.LIGHT_SWITCH) {
                        if (EmType == EM_TYPE.LIGHT_SWITCH)
                            return RefreshResult_LightSwitch(EmType, Reserved);
                    }
                } else if (Result.CmdStr.equals("GetEnergyMeterCount")) {
                    DeviceLog("[NoSinkCtrl] : Refresh - GetEnergyMeterCount");
                    return RefreshResult_GetEnergyMeterCount();
                }
            }
        } while (false);
        // Also reached for a null or unknown command string.
        return "FAIL;-1";
    }
}
