package com.braletor.wallpaddevservice.driver;
import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Every request here goes through SendNRead_Variable with first argument 81 and a per-request
 * command byte. Parameter and buffer errors return before sending and are never passed to
 * AddDoCount.
 */
public class Sdb_Controller extends DeviceManager {
    public static byte EM_SENSOR_LIGHT_ID = 5; //전력량계의 조도센서 ID

    // 전체 조명 제어 시 조명별로 하나씩 순서대로 전송
    private static boolean bEMLightCtrlbyOrder = true;

    private Driver mDriver;

    private boolean sendDeviceReset(byte[] reqData ) {

        byte[] reply;
        DeviceLog("[sendDeviceReset]" + " Start");

        final int nMinLength = 4;
        final int nMaxLength = 6;
        // Together with the count check below, a valid request is 4 bytes (count 0) or 6 bytes
        // (count 1).
        if(  nMinLength > reqData.length  || reqData.length > nMaxLength   ) {
            DeviceLog("[sendDeviceReset] reqData length is out of range!!! -> " + reqData.length);
            return  false;
        }

        if((reqData[0] & ~0x07 )!= 0) {
            Log.w("Sdb_Driver", "[sendDeviceReset] D1 : Unused Bit Set !!! " +
                    String.format("0x%02X", (Object)reqData[0]));
            return  false;
        }

        if((reqData[2] & ~0x7F ) != 0) {
            Log.w("Sdb_Driver", "[sendDeviceReset] D3 : Unused Bit Set !!! " +
                    String.format("0x%02X", (Object)reqData[2]));
            return  false;
        }

        // reqData[3] is a signed byte, so values 0x80 and above become negative and are rejected.
        final int adrcnt = reqData[3];
        if(0 > adrcnt  ||  13 < adrcnt ) {
            Log.w("Sdb_Driver","[sendDeviceReset] D4 : Unused Bit Set !!! " +
                    String.format("0x%02X", (Object)reqData[3]));
            return  false;
        }

        // Four fixed bytes plus two per address. For example, a count of 1 gives 6 bytes.
        final int nExpectedLength = 4 + adrcnt * 2;
        if(reqData.length != nExpectedLength) {
            Log.w("Sdb_Driver", "[sendDeviceReset] data length is not match!! reqData.lenght [" + reqData.length
                    + "], nExpectedLength [" + nExpectedLength  +"]");
            return  false;
        }

        int nDataPos = 4;
        for(int i  = 0; i <  adrcnt ; i++) {
            // nDataNo is the 1-based D number of the byte at nDataPos. Even D numbers must be
            // 1..12 or 15, and odd ones may use only the low nibble.
            final int nDataNo = nDataPos + 1;
            final byte data = reqData[nDataPos];
            if( (nDataNo % 2) == 0 ) {
                // 유효 범위 1 ~ 12, 예외적으로 15 허용
                if( ((data < 1) || (data > 12)) && data != 15 ) {
                    Log.w("Sdb_Driver", "[sendDeviceReset] data is out of range!! D" + nDataNo
                            + " -> data [" + data + "]");
                    return false;
                }
            }else {
                if( (data & ~0x0F ) != 0 ) {
                    Log.w("Sdb_Driver", "[sendDeviceReset] Unused Bit Set!! D" + nDataNo
                            + " -> data [" + data + "]");
                    return  false;
                }
            }
            nDataPos = nDataNo;
        }

        reply = this.SendNRead_Variable((byte) 81, (byte) 7, reqData);
        if (reply == null) {
            DeviceLog("[sendDeviceReset]" + " Reply is null");
            AddDoCount(false);
            return false;
        }

        // A successful reset reply carries exactly one data byte.
        if(reply.length != 1) {
            Log.w("Sdb_Driver", "[sendDeviceReset] Reply.length  fail!!! -> Reply.length : " + reply.length);
            AddDoCount(false);
            return false;
        }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetAll_TimeSetting() {
        DeviceLog("[Send_SetAll_TimeSetting]"  +" Start");

        byte[] R = new byte[7];

        Calendar now = new GregorianCalendar();
        // The year is sent as an offset from 2000. For example, 2024 is sent as 24.
        R[0] = (byte)(now.get(Calendar.YEAR) - 2000);
        // Calendar.MONTH is 0-based, so January (0) is sent as 1.
        R[1] = (byte)(now.get(Calendar.MONTH) + 1);
        R[2] = (byte)now.get(Calendar.DATE);
        R[3] = (byte)now.get(Calendar.HOUR_OF_DAY);
        R[4] = (byte)now.get(Calendar.MINUTE);
        R[5] = (byte)now.get(Calendar.SECOND);

        final int MONDAY = 2;
        final int TUESDAY = 3;
        final int WEDNESDAY = 4;
        final int THURSDAY = 5;
        final int FRIDAY = 6;
        final int SATURDAY = 7;
        final int SUNDAY = 1;

        // Calendar counts Sunday=1..Saturday=7, while the device expects Monday=1..Sunday=7. For
        // example, Calendar SUNDAY (1) is sent as 7.
        switch ( now.get(Calendar.DAY_OF_WEEK)) {
            case MONDAY:
                final int MONDAY1 = 1;
                R[6] = (byte)MONDAY1;
                break;
            case TUESDAY:
                final int TUESDAY2 = 2;
                R[6] = (byte)TUESDAY2;
                break;
            case WEDNESDAY:
                final int WEDNESDAY3 = 3;
                R[6] = (byte)WEDNESDAY3;
                break;
            case THURSDAY:
                final int THURSDAY4 = 4;
                R[6] = (byte)THURSDAY4;
                break;
            case FRIDAY:
                final int FRIDAY5 = 5;
                R[6] = (byte)FRIDAY5;
                break;
            case SATURDAY:
                final int SATURDAY6 = 6;
                R[6] = (byte)SATURDAY6;
                break;
            case SUNDAY:
                final int SUNDAY7 = 7;
                R[6] = (byte)SUNDAY7;
                break;
            default:
                // Calendar never returns another value, so this is only a fallback to Monday.
                final int MONDAY8 = 1;// 월요일로 처리.
                R[6] = (byte)MONDAY8;
                Log.e("Sdb_Driver", "[Send_Time] DAY_OF_WEEK Out Of Range !!!(" + now.get(Calendar.DAY_OF_WEEK) + ")");
                break;
        }

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 8, R);
        if (Reply == null) {
            DeviceLog("[Send_SetAll_TimeSetting]" + " Reply is null");
            AddDoCount(false);
            return false;
        }

        final int TIME_SIZE = 7;
        if(Reply.length != TIME_SIZE) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        // The device must echo all 7 bytes back unchanged, weekday included.
        for (int i=0 ; i<TIME_SIZE ; i++)
            if( R[i] !=  Reply[i]) {
                Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply Data Comp Error !!! ("
                        + "i:" + i + ")");
                AddDoCount(false);
                return false;
            }

        AddDoCount(true);
        return true;
    }


    private boolean Send_SetAll_ChangePassword()
    {
        DeviceLog("[Send_SetAll_TimeSetting]" + " Start");

        byte[] passwordBuff = getPassWord_BCD();
        final int PASSWORD_BUFF_SIZE = 2;
        if(passwordBuff == null) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting]"
                    + " getPassWord_BCD Error");
            return false;
        }

        if(passwordBuff.length != PASSWORD_BUFF_SIZE) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] getPassWord_BCD Length Error (len:" + passwordBuff.length + ")");
            return false;
        }

        byte[] DongHoBuff = getDongHo_BCD();
        final int DONG_HO_BUFF_SIZE = 4;
        if(DongHoBuff == null) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting]"
                    + " getDongHo_BCD Error");
            return false;
        }

        if(DongHoBuff.length != DONG_HO_BUFF_SIZE)
        {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] getDongHo_BCD Length Error (len:"
                    + DongHoBuff.length + ")");
            return false;
        }

        // The payload is two BCD password bytes followed by four BCD dong/ho bytes. The device
        // must echo all six back.
        final byte[] _6Bytes = new byte[] {
                passwordBuff[0], passwordBuff[1],
                DongHoBuff[0], DongHoBuff[1], DongHoBuff[2],DongHoBuff[3]};

        DeviceLog("[Send_SetAll_TimeSetting] ReqData : " + ToByteString(_6Bytes));

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 11, _6Bytes);
        if(Reply == null) {
            DeviceLog("[Send_SetAll_TimeSetting]" + " Reply is null");
            AddDoCount(false);
            return false;
        }

        // The reply must have the same length as the request before comparing byte by byte.
        if(_6Bytes.length != Reply.length) {
            Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        //리플라이와 비교.
        for (int i=0 ; i<_6Bytes.length ; i++)
            if( _6Bytes[i] !=  Reply[i]) {
                Log.w("Sdb_Driver", "[Send_SetAll_TimeSetting] Reply Data Comp Error !!! ("
                        + "i:" + i + ")");
                AddDoCount(false);
                return false;
            }

        AddDoCount(true);
        return true;
    }

    private boolean Send_SetAll_InitPassword()
    {
        DeviceLog("[Send_SetAll_InitPassword]" + " Start");

        // This uses the same command and 6-byte layout as the password change, with every byte set
        // to 0xFF. The device must echo all six back.
        final byte[] _6Bytes = new byte[] {
                (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };

        DeviceLog("[Send_SetAll_InitPassword] ReqData : " + ToByteString(_6Bytes));

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 11, _6Bytes);
        if (Reply == null) {
            DeviceLog("[Send_SetAll_InitPassword]" + " Reply is null");
            AddDoCount(false);
            return false;
        }


        if( _6Bytes.length !=  Reply.length) {
            Log.w("Sdb_Driver", "[Send_SetAll_InitPassword] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        for (int i=0 ; i<_6Bytes.length ; i++)
            if( _6Bytes[i] !=  Reply[i]) {
                Log.w("Sdb_Driver", "[Send_SetAll_InitPassword] Reply Data Comp Error !!! ("
                        + "i:" + i + ")");
                AddDoCount(false);
                return false;
            }

        AddDoCount(true);
        return true;
    }


    private Sdb_DataClasses.EnergyControllerClass.DataClass Send_Get_EnergyCont(boolean ParsingNeed) {
        // While the driver is resetting, nothing is sent and null is returned. The same applies to
        // every Send_Get/Send_Set request below.
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_EnergyCont]" + " Start");

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 17, null);
        // Without parsing, the only checks are a reply of at least 3 bytes, and an empty DataClass
        // is returned. The success/failure count is not updated on this path.
        if (ParsingNeed == false) {
            if (Reply == null) {
                DeviceLog("[Send_Get_EnergyCont]" + " Reply is null");
                return null;
            }
            else if (Reply.length < 3) {
                Log.w("Sdb_Driver", "[Send_Get_EnergyCont] Reply.length  fail #1 ... " + Reply.length);
                return null;
            }

            return new Sdb_DataClasses.EnergyControllerClass.DataClass();
        }
        else {
            // The parser also receives a null reply. Its null result is counted as a failure.
            final Sdb_DataClasses.EnergyControllerClass.DataClass ec_info = EnergyCont_ReplyParsing(Reply);
            if (ec_info == null) {
                DeviceLog("[Send_Get_EnergyCont]" + " Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);
            return ec_info;
        }
    }

    private Sdb_DataClasses.EnergyMeterClass.DataClass Send_Get_EnergyMeter(byte EmIndex)
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_EnergyMeter]" + " Start");

        if (mDriver.Device.CheckEmIndex(EmIndex) == false) {
            Log.w("Sdb_Driver", "[Send_Get_EnergyMeter] Param : EmIndex - Out Of Range !!! ("
                    + "EmIndex:" + EmIndex + ")");
            return null;
        }

        // The device addresses meters 1-based, so EmIndex 0 is sent as 1.
        byte[] send = { (byte)(EmIndex + 1) };
        byte[] Reply = SendNRead_Variable((byte) 81, (byte) 18, send);
        // A null reply is passed straight to the parser, which decides the result.
        final Sdb_DataClasses.EnergyMeterClass.DataClass em_info = EnergyMeter_ReplyParsing((byte) 18, EmIndex, Reply);
        if (em_info == null) {
            DeviceLog("[Send_Get_EnergyMeter]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return em_info;
    }

    private Sdb_DataClasses.IntPowerControllerClass.DataClass Send_Get_IntPowerCont()
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_IntPowerCont]" + " Start");

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 20, null);
        final Sdb_DataClasses.IntPowerControllerClass.DataClass ip_info = IntPowerController_ReplyParsing(Reply);
        if (ip_info == null) {
            DeviceLog("[Send_Get_IntPowerCont]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return ip_info;
    }

    private Sdb_DataClasses.DcApuClass.DataClass Send_Get_DcApu()
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Get_DcApu]" + " Start");

        final byte[] Reply = SendNRead_Variable((byte) 81, (byte) 21, null);
        final Sdb_DataClasses.DcApuClass.DataClass dcapu_info = DcApu_ReplyParsing(Reply);
        if (dcapu_info == null) {
            DeviceLog("[Send_Get_DcApu]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return dcapu_info;
    }

    @SuppressWarnings("SameParameterValue")
    private Sdb_DataClasses.EnergyControllerClass.DataClass Send_Set_EnergyCont(Sdb_DataClasses.EnergyControllerClass.DataClass ControlData) {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Set_EnergyCont]" + " Start");

        if (ControlData == null) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont]" + " Param : ControlData is null");
            return null;
        }

        if (ControlData.BatchOffStatus == 0 || ControlData.BatchOffStatus == 1 || ControlData.BatchOffStatus == 2) {
        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.BatchOffStatus - Out Of Range !!!("
                    + "BatchOffStatus:" + ControlData.BatchOffStatus + ")");

            return null;
        }

        if (ControlData.AllConcentStatus == 0 || ControlData.AllConcentStatus == 1 || ControlData.AllConcentStatus == 2) {
        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.AllConcentStatus - Out Of Range !!!("
                    + "AllConcentStatus:" + ControlData.AllConcentStatus + ")");
            return null;
        }

        if (ControlData.OutingStatus == 0 || ControlData.OutingStatus == 1 || ControlData.OutingStatus == 2) {
        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.OutingStatus - Out Of Range !!!("
                    + "OutingStatus:" + ControlData.OutingStatus + ")");
            return null;
        }

        // The level range is only enforced when LightLimitControl is set.
        final int LighLimitLevel_MIN = 1;
        final int LighLimitLevel_MAX = 9;
        if (ControlData.LightLimitControl) {
            if (ControlData.LighLimitLevel < LighLimitLevel_MIN || ControlData.LighLimitLevel > LighLimitLevel_MAX) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.LighLimitLevel - Out Of Range !!!("
                        + "LighLimitLevel:" + ControlData.LighLimitLevel + ")");

                return null;
            }
        }

        if (ControlData.SmartPhoneLightControl == 0 || ControlData.SmartPhoneLightControl == 1 || ControlData.SmartPhoneLightControl == 2 ) {

        }
        else {
            Log.w("Sdb_Driver", "[Send_Set_EnergyCont] Param : ControlData.SmartPhoneLightControl - Out Of Range !!!("
                    + "SmartPhoneLightControl:" + ControlData.SmartPhoneLightControl + ")");

            return null;
        }

        byte[] send = { 0x00, 0x00, 0x00 };

        // Each status must be 0..2 so it fits in two bits. BatchOff goes in bits 0-1, AllConcent
        // in bits 2-3 and Outing in bits 4-5. For example, 1, 2, 0 gives 0x09.
        send[0] = (byte)((ControlData.BatchOffStatus) | (ControlData.AllConcentStatus << 2) | (ControlData.OutingStatus << 4));
        if (ControlData.LightLimitControl)
            send[1] = (byte)(0b1111_1111_1000_0000 | ControlData.LighLimitLevel);
        send[2] = (byte)(ControlData.SmartPhoneLightControl << 0);

        final byte[] _Reply = SendNRead_Variable((byte) 81, (byte) 33, send);
        final Sdb_DataClasses.EnergyControllerClass.DataClass Reply = EnergyCont_ReplyParsing(_Reply);
        if (Reply == null) {
            DeviceLog("[Send_Set_EnergyCont]" + " Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return Reply;
    }

    private Sdb_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterLight(byte EmIndex, byte LightIndex, LedLightControlClass LedLightContrlValues, boolean bLedOn)
    {
        if (mDriver.GetReset())
            return null;

        DeviceLog("[Send_Set_EnergyMeterLight]" + " Start");

        // A null LedLightContrlValues is allowed only when switching the LED on. Switching off
        // with null values is rejected further down.
        final boolean bOnlyLedLightOnOff = (bLedOn && LedLightContrlValues == null);

        if (mDriver.Device.CheckEmIndex(EmIndex) == false) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : EmIndex - Out Of Range !!! ("
                    + "EmIndex:" + EmIndex + ")");
            return null;
        }

        int LightCount = 0;
        if (!bOnlyLedLightOnOff) {
            LightCount = this.mDriver.Device.GetLightCount(EmIndex);
            if (LightCount == 0) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] GetLightCount(" + EmIndex + ") result = 0 .... ");
                return null;
            }

            // -1 means every light. The illuminance sensor index (EM_SENSOR_LIGHT_ID - 1 = 4) is
            // accepted even when it is not below LightCount.
            if( LightIndex != -1
                    && LightIndex != (byte)(EM_SENSOR_LIGHT_ID-1) //조도센서ID
                    && LightIndex >= LightCount  ) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : LightIndex - Out Of Range !!! ("
                        + "LightIndex:" + LightIndex + ", LightCount:" + LightCount + ")");
                return null;
            }
        }

        if (!bOnlyLedLightOnOff) {
            if (LedLightContrlValues == null) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : LedLightControl is null !!!");
                return null;
            }

            if (!LedLightContrlValues.CheckRange()) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterLight] Param : LedLightControl.CheckRange() Error !!!");

                return null;
            }
        }

        // Lights are sent one per frame only when all lights are targeted and there are at least
        // three. Each light gets its own 8-byte frame, and every reply is counted. The loop stops
        // at the first failed reply.
        if (LightIndex == -1 && LightCount >= 3 && bEMLightCtrlbyOrder) {
            // In on/off-only mode LightCount stays 0, so this branch is never reached then. In
            // practice nSize is always 8 here and CtrlType is always 1.
            final int nSize = !bOnlyLedLightOnOff ? 8 : 2;
            final byte[] send = new byte[nSize];

            final byte bID = (byte)(EmIndex + 1);
            Sdb_DataClasses.EnergyMeterClass.DataClass Reply = null;
            final byte CtrlType = !bOnlyLedLightOnOff ? (byte)1 : (byte)0;
            for (byte i = 0; i < LightCount; i++) {
                // The upper nibble holds the control type and the lower nibble holds the 1-based
                // meter id. For example, EmIndex 0 gives 0x11.
                send[0] = (byte)((CtrlType << 4) | bID);
                send[1] = (bLedOn) ? 1 : (byte)0;
                int idx = 2;
                send[idx++] = (byte)(i+1);
                send[idx++] = LedLightContrlValues.OnOff;
                send[idx++] = LedLightContrlValues.Dimming;
                send[idx++] = LedLightContrlValues.Color;
                byte SensorBuff = 0;
                // The low bits carry SensorUseOnOff unless it is -1. Bit 7 requests a detection
                // count reset.
                if (LedLightContrlValues.SensorUseOnOff != -1)
                    SensorBuff |= LedLightContrlValues.SensorUseOnOff;
                if (LedLightContrlValues.DetectionCountReset)
                    SensorBuff |= 0x80;
                send[idx++] = SensorBuff;
                send[idx++] = LedLightContrlValues.SensorLevel;

                final byte[] _Reply = SendNRead_Variable((byte) 81, (byte) 34, send);
                Reply = EnergyMeter_ReplyParsing((byte) 34, EmIndex, _Reply);
                if (Reply == null) {
                    DeviceLog("[Send_Set_EnergyMeterLight]" + " Reply is null");
                    AddDoCount(false);
                    return null;
                }

                AddDoCount(true);
            }
            // Only the parsed reply of the last light is returned.
            return Reply;
        }
        else {
            // When all lights go in one frame, the size is 2 header bytes plus 6 bytes per light.
            // For example, 2 lights give 14 bytes. One light gives 8 bytes, and on/off only gives
            // 2 bytes.
            int nSize = !bOnlyLedLightOnOff ? (LightIndex == -1 ? (LightCount * 6 + 2) : 8) : 2;
            // 상위 니블은 전송하는 조명 개수
            byte LightNum = 0;
            if (!bOnlyLedLightOnOff)
                LightNum = (byte)(LightIndex == -1 ? LightCount : 1);

            final byte[] send = new byte[nSize];
            // The upper nibble is the number of light records that follow, so it is 0 in
            // on/off-only mode. The lower nibble is EmIndex + 1. For example, two lights on meter
            // index 1 give 0x22.
            send[0] = (byte)((LightNum << 4) | (EmIndex + 1));
            send[1] = (bLedOn) ? 1 : (byte)0;

            if (!bOnlyLedLightOnOff) {
                int nIdx = 2;
                if (LightIndex == -1) {
                    for (byte j = 0; j < LightCount; j++) {
                        byte SensorBuff = 0;
                        if (LedLightContrlValues.SensorUseOnOff != -1)
                            SensorBuff |= LedLightContrlValues.SensorUseOnOff;
                        if (LedLightContrlValues.DetectionCountReset)
                            SensorBuff |= 0x80;
                        send[nIdx++] = (byte)(j+1); // id
                        send[nIdx++] = LedLightContrlValues.OnOff;
                        send[nIdx++] = LedLightContrlValues.Dimming ;
                        send[nIdx++] = LedLightContrlValues.Color;
                        send[nIdx++] = SensorBuff;
                        send[nIdx++] = LedLightContrlValues.SensorLevel;
                    }
                } else {
                    send[nIdx++] = (byte)(LightIndex + 1);     //조명 아이디
                    send[nIdx++] = LedLightContrlValues.OnOff;
                    send[nIdx++] = LedLightContrlValues.Dimming ;
                    send[nIdx++] = LedLightContrlValues.Color;
                    byte SensorBuff = 0;
                    if (LedLightContrlValues.SensorUseOnOff != -1)
                        SensorBuff |= LedLightContrlValues.SensorUseOnOff;
                    if (LedLightContrlValues.DetectionCountReset)
                        SensorBuff |= 0x80;
                    send[nIdx++] = SensorBuff;
                    send[nIdx++] = LedLightContrlValues.SensorLevel;
                }
            }

            final byte[] _Reply = SendNRead_Variable((byte) 81, (byte) 34, send);
            final Sdb_DataClasses.EnergyMeterClass.DataClass Reply = EnergyMeter_ReplyParsing((byte) 34, EmIndex, _Reply);
            if (Reply == null) {
                DeviceLog("[Send_Set_EnergyMeterLight]" + " Reply is null");
                AddDoCount(false);
                return null;
            }

            AddDoCount(true);
            return Reply;
        }
    }
}
