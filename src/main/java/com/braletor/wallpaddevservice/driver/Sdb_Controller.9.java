package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses.EnergyMeterClass;
import com.braletor.commons.Sdb_DataClasses.LEDLIGHT_USAGE_CODE;
import com.braletor.commons.Sdb_DataClasses.VersionClass;
import com.util.LogUtil;

/**
 * Turns raw energy meter replies into EnergyMeterClass data. It checks every field against the
 * channel configuration held by mDriver.Device.
 */
public class Sdb_Controller extends DeviceManager {
    /**
     * The fixed device ID the sensor light must report in the low nibble of its ID byte.
     */
    public static byte EM_SENSOR_LIGHT_ID = 5;
    /**
     * The energy meter index that is excluded from the per-room firmware correction of the
     * accumulated light value.
     */
    public static byte EM_INDEX_LIVING = 14;
    /**
     * Stored in place of a reading whose bytes carry the no-info marker, so callers can tell a
     * missing value from a real one.
     */
    private static double NO_INFO_VALUE = -9999.0;
    private Driver mDriver;

    // Checks a raw energy meter reply and fills its light, sensor light and concent data; returns null on any error.
    private EnergyMeterClass.DataClass EnergyMeter_ReplyParsing(byte _Cmd, byte _EmIndex, byte[] _reply) {
        // Every failure returns null. Count changes and missing channel info also reset the driver
        // before returning.
        final String strLogPre = "Sdb_Driver";
        final String strLogTitle = "[EnergyMeter_ReplyParsing:CMD" + String.format("%02X", _Cmd) + ", EmIndex:" + _EmIndex + "] ";

        if (_reply == null) {
            DeviceLog(strLogTitle + " Reply is null");
            return null;
        }
        // Twelve bytes is the header alone. That is also the exact reply length when all channel
        // counts are zero.
        if (_reply.length < 12) {
            Log.w(strLogPre, strLogTitle + " Reply.length  fail ... " + _reply.length);
            return null;
        }

        // The reply ID is one-based, so EmIndex 0 expects ID 1. This variable is reused further
        // down for the light, sensor light and concent IDs.
        byte nLightCheckID = (byte) (_EmIndex + 1);

        try {

            EnergyMeterClass.DataClass DataClass = new EnergyMeterClass.DataClass();
            byte nReplyEnergyMeterID;
            byte nTmpData	= 0;
            byte nTemp1		= 0;
            byte nTemp2		= 0;
            byte nTemp3		= 0;
            int nIndex = 0;
            int nIndexCheck;
            byte nLightCount		= 0;
            byte nSensorLightCount	= 0;
            byte nConcentCount	= 0;


            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D1 : EM ID
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nReplyEnergyMeterID = (byte) (_reply[nIndex] & 0x0f);
            // An ID mismatch only drops the reply. Unlike a count change, it does not reset the
            // driver.
            if (nLightCheckID != nReplyEnergyMeterID) {
                Log.w(strLogPre, strLogTitle + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:"+nLightCheckID+", ReplyEnergyID:"+nReplyEnergyMeterID+")");
                return null;
            }

            nTmpData = (byte) (_reply[nIndex] & 0xF0);

            // Upper bits are fault flags
            if (nTmpData != 0){
                if(0 != (nTmpData & 0x10)) { DataClass.AlmostSenFault = true; }
                if(0 != (nTmpData & 0x20)) { DataClass.WifiModuleFault = true; }
                if(0 != (nTmpData & 0x40)) { DataClass.TempSenFault = true; }
                if(0 != (nTmpData & 0x80)) { DataClass.CommFault = true; }
            }

            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D2-D3 : Module Temp
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTemp1 = _reply[nIndex];
            // The header indexes stay below 12, so the byte cast does not change them.
            nTemp2 = _reply[(byte) (nIndex+1)];

            // A no-info pair is stored as NO_INFO_VALUE, not rejected. Only real readings go
            // through the range check.
            if(CheckNoInfoValue(nTemp1, nTemp2))
            {
                DataClass.LightBD_Temp = NO_INFO_VALUE;
            }
            else
            {
                DataClass.LightBD_Temp = Converter2ByteToDoubleP1_Negative(nTemp1, nTemp2);

                // A real reading outside -200 to 200 rejects the whole reply.
                if(DataClass.LightBD_Temp < -200 || DataClass.LightBD_Temp > 200)
                {
                    Log.w(strLogPre, strLogTitle + "D2 ~ D3 : LightBD_Temp - Out Of Range !!! (LightBD_Temp:" + DataClass.LightBD_Temp + ")");
                    return null;
                }
            }
            nIndex++;
            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D4-D5 : Module Volt
            //////////////////////////////////////////////////////////////////////////////////////////////////////////

            nTemp1 = _reply[nIndex];
            nTemp2 = _reply[(byte) (nIndex+1)];

            if(CheckNoInfoValue(nTemp1, nTemp2))
            {
                DataClass.LightBD_Volt = NO_INFO_VALUE;
            }
            else
            {
                DataClass.LightBD_Volt = Converter2ByteToDoubleP2(nTemp1, nTemp2);

                // A real reading outside 0 to 100 rejects the whole reply.
                if (DataClass.LightBD_Volt < 0 || DataClass.LightBD_Volt > 100.0)
                {
                    Log.w(strLogPre, strLogTitle + "D4 ~ D5 : LightBD_Volt - Out Of Range !!! (LightBD_Volt:" + DataClass.LightBD_Volt + ")");
                    return null;
                }
            }
            nIndex++;
            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D6 : Num of Light Channel
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTmpData = _reply[nIndex];
            // The low nibble holds the light count (0-15).
            nLightCount = (byte) (nTmpData & 0x0f);
            // A count that differs from the stored configuration is not treated as a bad packet.
            // The reset bit check and the driver reset run in this order, and the reply is
            // dropped.
            if (nLightCount != mDriver.Device.GetLightCount(_EmIndex)) {
                Log.w(strLogPre, strLogTitle + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLightCount(_EmIndex) + ", Now:" + nLightCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Bits 6-7 hold the sensor light count (0-3). Bits 4-5 of this byte are never checked.
            nSensorLightCount = (byte) ((nTmpData >> 6) & 0x03);
            if (nSensorLightCount != mDriver.Device.GetSensorLightCount(_EmIndex)) {
                Log.w(strLogPre, strLogTitle + " D6 : Dtected that the Count of SensorLight has Changed. (Old:" + mDriver.Device.GetSensorLightCount(_EmIndex) + ", Now:" + nSensorLightCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D7 : Num of Concent Channel
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTmpData = _reply[nIndex];
            // The whole byte is the concent count. It is compared as a signed byte against the
            // stored count.
            nConcentCount = nTmpData;
            if (nConcentCount != mDriver.Device.GetConcentCount(_EmIndex)) {
                Log.w(strLogPre, strLogTitle + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:" + mDriver.Device.GetConcentCount(_EmIndex) + ", Now:" + nConcentCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            nIndex++;

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // Packet length check : 12 header bytes, 13 bytes per light, 14 bytes per concent
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nIndexCheck = ((nLightCount + nSensorLightCount)* 13) + (12) + (nConcentCount * 14);

            // Every later read relies on this exact match to stay inside the array. Any extra or
            // missing byte rejects the whole reply here, before any per-channel field is filled.
            if( _reply.length != nIndexCheck ) {
                Log.w(strLogPre, strLogTitle + " LightCount : " + nLightCount);
                Log.w(strLogPre, strLogTitle + " SensorLightCount : " + nSensorLightCount);
                Log.w(strLogPre, strLogTitle + " ConcentCount : " + nConcentCount);
                Log.w(strLogPre, strLogTitle + " Packet Length Error !!! (Reply.length:" + _reply.length + ", CalDataLength:" + nIndexCheck + ")");
                return null;
            }

            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            // D8~D12 : Light Elec
            //////////////////////////////////////////////////////////////////////////////////////////////////////////
            nTemp1 = _reply[nIndex];
            nTemp2 = _reply[(byte) (nIndex+1)];

            // With no lights, or with no-info bytes, LightElecNow is left at the value DataClass
            // starts with.
            if ((nLightCount != 0) && !CheckNoInfoValue(nTemp1, nTemp2))
            {
                DataClass.LightElecNow = Converter2ByteToDoubleP1(nTemp1, nTemp2);
            }
            nIndex++;
            nIndex++;

            nTemp1 = _reply[nIndex];
            nTemp2 = _reply[(byte) (nIndex+1)];
            nTemp3 = _reply[(byte) (nIndex+2)];

            // The accumulated bytes are always skipped, even when the count is zero. This keeps
            // the header at 12 bytes.
            if ((nLightCount != 0))
            {
                if (!CheckNoInfoValue(nTemp1, nTemp2, nTemp3))
                {
                    DataClass.LightElecAcc = Converter3ByteToInt(nTemp1, nTemp2, nTemp3);
                }

                // Accumulated value correction for one specific room module firmware version
                if (_EmIndex != EM_INDEX_LIVING)
                {
                    VersionClass moduleVersion = mDriver.Device.BadRoom_EnergyMeter[_EmIndex].Info.Version;
                    // The correction applies only when all four version fields match exactly. The
                    // result is truncated toward zero, so 1000 becomes 1042. It is applied after
                    // the raw read, so it also scales whatever LightElecAcc holds when the
                    // accumulated bytes carry no info.
                    if ((moduleVersion.FwVer_Year == 19 & moduleVersion.FwVer_Month == 7 & moduleVersion.FwVer_Day == 22 & moduleVersion.FwVer_Number == 1))
                        DataClass.LightElecAcc = (int) (DataClass.LightElecAcc * 1.042);
                }

            }
            nIndex++;
            nIndex++;
            nIndex++;

            if (nLightCount != 0)
            {
                // The array is sized to the light count before the loop indexes into it by
                // channel.
                DataClass.setLedLightExp( nLightCount);
                // The start is recorded so the index can be set from the count once the loop ends.
                int nLightStartIndex = nIndex;
                for(byte nEnergyMeterChIndex=0; nEnergyMeterChIndex < nLightCount; nEnergyMeterChIndex++ )
                {
                    // Missing stored info for a channel means the configuration is out of step, so
                    // the driver is reset.
                    EnergyMeterClass.LedLightExpClass.InfoClass Info = mDriver.Device.GetLightInfo(_EmIndex, nEnergyMeterChIndex);
                    if(Info == null)
                    {
                        Log.w(strLogPre, strLogTitle + " - GetLightInfo Error !!! (EmIndex:" + _EmIndex + ", LightIndex:" + nEnergyMeterChIndex + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }
                    DataClass.LedLightExp[nEnergyMeterChIndex].Info = Info;

                    // Not installed : skip this light's bytes
                    if (!Info.Install)
                    {
                        // An uninstalled light is skipped by its full 13-byte record, so the bytes
                        // are not validated.
                        nIndex += 13;  // Device ID ~ Channel #2 Input Voltage (13 Byte)
                    }
                    else {
                        ///////////////////////////////
                        // 1byte : Device ID
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];
                        nReplyEnergyMeterID = (byte) (nTemp1 & 0x0f);
                        // Light IDs are one-based per channel. Only the low nibble is compared.
                        nLightCheckID = (byte) (nEnergyMeterChIndex + 1);

                        if (nLightCheckID != nReplyEnergyMeterID) {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Req & Rsp ID different (RequestLedLightID:" + nLightCheckID + ", ReplyLedLightID:" + nReplyEnergyMeterID + ")");
                            return null;
                        }

                        // Bits 4-6 must be clear. Bit 7 is a comm fault flag that is recorded, not
                        // rejected.
                        nTemp2 = (byte) (nTemp1 & 0x70);
                        if (nTemp2 != 0) {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Light ID : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                            return null;
                        }

                        nTemp2 = (byte) (nTemp1 & 0x80);
                        if (nTemp2 != 0) {
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.CommFault = true;
                        }

                        nIndex++;

                        ///////////////////////////////
                        // 1byte : LED Light Switch
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        // Only 1 (on) and 2 (off) are accepted. Any other value rejects the reply.
                        if (nTemp1 == 1) {
                            // ON
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.OnOff = true;
                        } else if (nTemp1 == 2) {
                            // OFF
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.OnOff = false;
                        } else {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light OnOff - Out Of Range !!! (data:" + nTemp1 + ")");
                            return null;
                        }

                        nIndex++;

                        ///////////////////////////////
                        // 1 Byte : Dim
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];

                        // No-info dimming is stored as 0.
                        if (CheckNoInfoValue(nTemp1))
                        {
                            // 0%
                            nTemp1 = 0x00;
                        }
                        else
                        {
                            // The byte is signed, so raw values from 0x80 upward read as negative
                            // and fail this check. The exception is the no-info marker, which is
                            // handled above.
                            if( nTemp1 > 100 || nTemp1 < 0 )
                            {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Dimming - Out Of Range !!! (data:" + nTemp1 + ")");
                                return null;
                            }
                        }

                        DataClass.LedLightExp[nEnergyMeterChIndex].Data.Dimming = nTemp1;

                        nIndex++;

                        ///////////////////////////////
                        //1 Byte : Color
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];
                        if (CheckNoInfoValue(nTemp1))
                        {
                            nTemp1 = 0x00;
                        }
                        else
                        {
                            if( nTemp1 > 100 || nTemp1 < 0 )
                            {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Color - Out Of Range !!! (data:" + nTemp1 + ")");
                                return null;
                            }
                        }

                        DataClass.LedLightExp[nEnergyMeterChIndex].Data.Color = nTemp1;

                        nIndex++;

                        ///////////////////////////////
                        // 2 Byte : Channel #1 Input Voltage
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];
                        nTemp2 = _reply[nIndex + 1];

                        // Channel_Count becomes 1 whenever VoltCheck is supported, even if channel
                        // 1 carries no info.
                        if (Info.Support.VoltCheck) {
                            if (CheckNoInfoValue(nTemp1, nTemp2)) {
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel1_InVolt = NO_INFO_VALUE;
                            } else {
                                Double nVolt = Converter2ByteToDoubleP2(nTemp1, nTemp2);
                                if (nVolt < 0 || nVolt > 100.0) {
                                    Log.w(strLogPre, strLogTitle + "D" + (nIndex + 3) + " ~ : Channel1_InVolt - Out Of Range !!! (LightBD_Volt:" + nVolt + ")");
                                    return null;
                                }
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel1_InVolt = nVolt;
                            }
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel_Count = 1;
                        }
                        // Not supported : must be 0xFF
                        else {
                            // Without VoltCheck support, any real voltage value makes the reply
                            // invalid.
                            if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 3) + " : Channel1_InVolt - 0xFF if not supported !!! (data:" + nTemp1 + ", data2:" + nTemp2 + ")");
                                return null;
                            }
                        }
                        nIndex++;
                        nIndex++;

                        ///////////////////////////////
                        // 1 byte : Light Sensor Setting : 0x00 if not supported
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        // On regular lights the sensor setting must be zero, and the sensitivity
                        // and detection count must be no-info. These fields are only meaningful
                        // for the sensor light.
                        if (nTemp1 != 0)
                        {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : Light Sensor Setting : Set Data !!!" + String.format("0x%02X", nTemp1));
                            return null;
                        }
                        nIndex++;

                        ///////////////////////////////
                        // 1 byte : SensorSensitAdjust : 0xFF if not supported
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        if (!CheckNoInfoValue(nTemp1))
                        {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : SensorSensitAdjust : Set Data !!!" + String.format("0x%02X", nTemp1));
                            return null;
                        }
                        nIndex++;

                        ///////////////////////////////
                        // 1 byte : SensorDetectionCount : 0xFF if not supported
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];

                        if (!CheckNoInfoValue(nTemp1))
                        {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : SensorDetectionCount : Set Data !!!" + String.format("0x%02X", nTemp1));
                            return null;
                        }
                        nIndex++;

                        ///////////////////////////////
                        // 2 byte : InTemp
                        ///////////////////////////////
                        nTemp1 = _reply[nIndex];
                        // The index moves past both bytes before validation, so the log messages
                        // below use nIndex + 1 rather than + 2.
                        nIndex++;
                        nTemp2 = _reply[nIndex];
                        nIndex++;

                        if (CheckNoInfoValue(nTemp1, nTemp2))
                        {
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp = NO_INFO_VALUE;
                        }
                        else
                        {
                            DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp = Converter2ByteToDoubleP1_Negative(nTemp1, nTemp2);
                            if (DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp < -200 || DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp > 200)
                            {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " ~ : Light InTemp - Out Of Range !!! (InTemp:" + DataClass.LedLightExp[nEnergyMeterChIndex].Data.InTemp + ")");
                                return null;
                            }
                        }

                        ///////////////////////////////
                        // 2 Byte : Channel #2 Input Voltage
                        ///////////////////////////////

                        nTemp1 = _reply[nIndex];
                        nIndex++;
                        nTemp2 = _reply[nIndex];
                        nIndex++;

                        if (Info.Support.VoltCheck) {
                            if (CheckNoInfoValue(nTemp1, nTemp2)) {
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel2_InVolt = NO_INFO_VALUE;
                            } else {
                                Double nVolt = Converter2ByteToDoubleP2(nTemp1, nTemp2);
                                if (nVolt < 0 || nVolt > 100.0) {
                                    Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " ~ : Channel2_InVolt - Out Of Range !!! (Volt:" + nVolt + ")");
                                    return null;
                                }
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel2_InVolt = nVolt;
                                // Channel_Count rises to 2 only when channel 2 has a real,
                                // in-range voltage. A no-info channel 2 leaves it at 1.
                                DataClass.LedLightExp[nEnergyMeterChIndex].Data.Channel_Count = 2;
                            }
                        } else {
                            // Not supported : must be 0xFFFF
                            if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                                Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " ~ : Channel2_InVolt - 0xFF if not supported !!! (data:" + nTemp1 + ", data2:" + nTemp2 + ")");
                                return null;
                            }
                        }
                    }
                }
                // This realigns the index to the light block's end no matter which branch each
                // light took. For example, a start of 12 with 2 lights gives 38. Each branch must
                // still consume exactly 13 bytes for the checks in between to read the right
                // fields.
                nIndex = nLightStartIndex + (nLightCount * 13);
            }

            if (nSensorLightCount != 0)
            {

                DataClass.LedSensorLight = new EnergyMeterClass.LedSensorLightClass();
                // One sensor info record is fetched per energy meter, and one 13-byte record is
                // parsed.
                EnergyMeterClass.LedLightExpClass.InfoClass SensorInfo = mDriver.Device.GetLightSensorInfo(_EmIndex);

                // A missing sensor info record resets the driver, the same as a missing light info
                // record.
                if (SensorInfo == null)
                {
                    Log.w(strLogPre, strLogTitle + " - GetLightSensorInfo Error !!! (EmIndex:" + _EmIndex + ")");
                    DriverResetBitCheck();
                    DriverReset();
                    return null;
                }
                DataClass.LedSensorLight.Info = SensorInfo;

                // Not installed : skip the sensor light's 13 bytes
                if (SensorInfo.Install == false) {
                    // This skips the sensor light's full 13-byte record without validating it.
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                    nIndex++;
                } else {
                    ///////////////////////////////
                    // Byte : Device ID
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nReplyEnergyMeterID = (byte) (nTemp1 & 0x0f);
                    // The sensor light always answers with the fixed ID EM_SENSOR_LIGHT_ID, not a
                    // channel number.
                    nLightCheckID = EM_SENSOR_LIGHT_ID;
                    if (nLightCheckID != nReplyEnergyMeterID) {
                        Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Light Req & Rsp ID different (RequestLedLightID:" + nLightCheckID + ", ReplyLedLightID:" + nReplyEnergyMeterID + ")");
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x70);
                    if (nTemp2 != 0) {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 2) + " : Light ID : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x80);
                    if (nTemp2 != 0) {
                        DataClass.LedSensorLight.Data.CommFault = true;
                    }

                    nIndex++;

                    ///////////////////////////////
                    // 5 byte : not parsed for the sensor light
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    // These five bytes take the switch, dimming, color and channel 1 voltage
                    // positions of a light record. They are read but not stored, and are consumed
                    // only to keep the offset aligned.
                    nIndex++;
                    nTemp2 = _reply[nIndex];
                    nIndex++;
                    nTemp3 = _reply[nIndex];
                    nIndex++;
                    nTemp1 = _reply[nIndex];
                    nIndex++;
                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    ///////////////////////////////
                    // 1 Byte : Light Sensor Setting : 0x00 if not supported
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    // The index is advanced right after the read, so the log offsets below differ
                    // from the light loop.
                    nIndex++;

                    if (SensorInfo.Support.Sensor) {
                        // Only bits 0-1 (use on/off) and 4-5 (location) may be set
                        nTemp2 = (byte) (nTemp1 & 0xCC);

                        if (nTemp2 != 0) {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : Light Sensor Setting : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                            return null;
                        }

                        // 1 means use on/off. Both 0 and 2 mean off. 3 is rejected.
                        nTemp2 = (byte) (nTemp1 >> 0 & 0x03);

                        boolean UseOnOff;
                        if (nTemp2 == 1)
                            UseOnOff = true;
                        else if (nTemp2 == 0 || nTemp2 == 2)
                            UseOnOff = false;
                        else {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : UseOnOff : Out Of Range !!! " + String.format("0x%02X", nTemp2));
                            return null;
                        }

                        // The location code accepts only 0, 1 or 2. 3 is rejected.
                        nTemp2 = (byte) (nTemp1 >> 4 & 0x03);
                        byte eLocation;
                        if (nTemp2 == 0)
                            eLocation = LEDLIGHT_USAGE_CODE.NOT_DEFINE;
                        else if (nTemp2 == 1)
                            eLocation = LEDLIGHT_USAGE_CODE.SHARED_BATHROOM_SENSOR;
                        else if (nTemp2 == 2)
                            eLocation = LEDLIGHT_USAGE_CODE.COUPLE_BATHROOM_SENSOR;
                        else {
                            Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : Location : Out Of Range !!! " + String.format("0x%02X", nTemp2));
                            return null;
                        }

                        DataClass.LedSensorLight.Data.UseOnOff = UseOnOff;
                        DataClass.LedSensorLight.Data.Location = eLocation;
                    }
                    // Not supported : must be 0x00
                    else
                    {
                        // Without sensor support the byte must be exactly zero.
                        if(nTemp1 != 0)
                        {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " : Light Sensor Setting - 0x00 if not supported !!! (data:" + nTemp1 + ")");
                            return null;
                        }
                    }

                    ///////////////////////////////
                    // 1 byte : SensorSensitAdjust : 0xFF if not supported
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    if (SensorInfo.Support.SensorSensitAdjust) {
                        // With support, no-info is stored as 0. Real values must lie within 0-100,
                        // and signed bytes of 0x80 and above fail this check.
                        if (CheckNoInfoValue(nTemp1)) {
                            nTemp1 = 0x00;
                        } else {
                            // 0-100
                            if (nTemp1 < 0 || nTemp1 > 100) {
                                Log.w(strLogPre, strLogTitle + " D" + (nIndex) + " : SensorSensitAdjust : Out Of Range !!! " + String.format("0x%02X", nTemp1));
                                return null;
                            }
                        }
                        DataClass.LedSensorLight.Data.Level = nTemp1;
                    }
                    // Not supported : must be 0xFF
                    else {
                        if (!CheckNoInfoValue(nTemp1)) {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " : Light Sensor Sensit Adjust - 0xFF if not supported !!! (data:" + nTemp1 + ")");
                            return null;
                        }
                    }

                    ///////////////////////////////
                    // 1 byte : SensorDetectionCount : 0xFF if not supported
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    // A supported detection count is stored with no range check apart from mapping
                    // no-info to 0. Raw values of 0x80 and above are stored as negative bytes.
                    if (SensorInfo.Support.SensorDetectionCount) {
                        if (CheckNoInfoValue(nTemp1)) {
                            nTemp1 = 0;
                        }

                        DataClass.LedSensorLight.Data.DetectionCount = nTemp1;
                    }
                    // Not supported : must be 0xFF
                    else {
                        if (!CheckNoInfoValue(nTemp1)) {
                            Log.w(strLogPre, strLogTitle + "D" + (nIndex + 1) + " : Light Sensor SensorDetectionCount - 0xFF if not supported !!! (data:" + nTemp1 + ")");
                            return null;
                        }
                    }

                    ///////////////////////////////
                    // 4 byte : not parsed for the sensor light
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    nIndex++;
                    nTemp2 = _reply[nIndex];
                    nIndex++;
                    nTemp3 = _reply[nIndex];
                    nIndex++;
                    nTemp1 = _reply[nIndex];
                    nIndex++;
                }

            }


            if (nConcentCount != 0)
            {
                // The array is sized to the concent count before the loop indexes into it.
                DataClass.setConcent(nConcentCount);
                for (byte i = 0; i < nConcentCount; i++) {
                    EnergyMeterClass.ConcentClass.InfoClass Info = mDriver.Device.GetConcentInfo(_EmIndex, i);
                    if(Info == null)
                    {
                        Log.w(strLogPre, strLogTitle + " - GetConcentInfo Error !!! (EmIndex:" + _EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }
                    DataClass.Concent[i].Info = Info;

                    ///////////////////////////////
                    // 1byte : Device ID
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];
                    // Concent IDs use only the low 3 bits, so IDs 1-7 fit. Bits 3-6 must be clear,
                    // and bit 7 is the comm fault flag.
                    nReplyEnergyMeterID = (byte) (nTemp1 & 0x07);
                    nLightCheckID = (byte) (i + 1);

                    if (nLightCheckID != nReplyEnergyMeterID) {
                        Log.w(strLogPre, strLogTitle + "D" + (nIndex + 2) + " : Concent Req & Rsp ID different (RequestConcentID:" + nLightCheckID + ", ReplyConcentID:" + nReplyEnergyMeterID + ")");
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x78);
                    if (nTemp2 != 0) {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent ID : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 & 0x80);
                    if (nTemp2 != 0) {
                        DataClass.Concent[i].Data.CommFault = true;
                    }

                    nIndex++;

                    ///////////////////////////////
                    // 1byte : Concent Status
                    ///////////////////////////////
                    nTemp1 = _reply[nIndex];

                    // Only bits 0-2 (status) and 4-5 (mode) may be set
                    nTemp2 = (byte) (nTemp1 & 0xC8);

                    if (nTemp2 != 0) {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent Status : Unused Bit Set !!! " + String.format("0x%02X", nTemp1));
                        return null;
                    }

                    nTemp2 = (byte) (nTemp1 >> 0 & 0x07);

                    // Status must be 1, 2, 3 or 4. Zero and values 5-7 reject the reply.
                    if ((nTemp2 == 1) || (nTemp2 == 2) ||
                            (nTemp2 == 3) || (nTemp2 == 4)) {
                        DataClass.Concent[i].Data.CutOffConcent.Status = nTemp2;
                    } else {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", nTemp2) + ")");
                        return null;
                    }

                    nTemp2 = (byte) ((nTemp1 >> 4) & 0x03);

                    // MODE
                    if ((nTemp2 == 1) ||	(nTemp2 == 2)) {
                        DataClass.Concent[i].Data.CutOffConcent.Mode = nTemp2;
                    } else {
                        Log.w(strLogPre, strLogTitle + " D" + (nIndex + 1) + " : Concent Status : Mode - Out Of Range !!! (Mode:" + String.format("0x%02X", nTemp2) + ")");
                        return null;
                    }

                    nIndex++;

                    ////////////////////////////////
                    ////////////////////////////////
                    //Cut-Off Concent
                    ///////////////////////////////
                    ///////////////////////////////

                    ///////////////////////////////
                    // 2Byte : Concent Now Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    // No-info power fields are left at their defaults rather than set to
                    // NO_INFO_VALUE. This differs from the temperature and voltage fields.
                    if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                        DataClass.Concent[i].Data.CutOffConcent.NowPw = Converter2ByteToDoubleP1(nTemp1, nTemp2);
                    }

                    ///////////////////////////////
                    // 3Byte : Concent Acc Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    nTemp3 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2, nTemp3)) {
                        DataClass.Concent[i].Data.CutOffConcent.AccPw = Converter3ByteToInt(nTemp1, nTemp2, nTemp3);

                    }

                    ///////////////////////////////
                    // 2Byte : Concent CutOffVal
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                        DataClass.Concent[i].Data.CutOffConcent.CutOffVal = Converter2ByteToDoubleP1(nTemp1, nTemp2);

                    }

                    ////////////////////////////////
                    ////////////////////////////////
                    //Always Concent
                    ///////////////////////////////
                    ///////////////////////////////

                    ///////////////////////////////
                    // 2Byte : Concent Now Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2)) {
                        DataClass.Concent[i].Data.AlwaysConcent.NowPw = Converter2ByteToDoubleP1(nTemp1, nTemp2);
                    }

                    ///////////////////////////////
                    // 3Byte : Concent Acc Power
                    ///////////////////////////////

                    nTemp1 = _reply[nIndex];
                    nIndex++;

                    nTemp2 = _reply[nIndex];
                    nIndex++;

                    nTemp3 = _reply[nIndex];
                    nIndex++;

                    if (!CheckNoInfoValue(nTemp1, nTemp2, nTemp3)) {
                        DataClass.Concent[i].Data.AlwaysConcent.AccPw = Converter3ByteToInt(nTemp1, nTemp2, nTemp3);
                    }
                }
            }

            return DataClass;
        }
        catch (java.lang.RuntimeException e) {
            LogUtil.errorLogInfo("", strLogPre, e);
            return null;
        }
        catch (Exception e) {
            Log.e(strLogPre, strLogTitle + " - [Exception Error] ");
            LogUtil.errorLogInfo("", strLogPre, e);
            return null;
        }
    }
}
