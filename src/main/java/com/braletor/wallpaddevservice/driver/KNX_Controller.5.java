package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Each request builds a frame, sends it via SendNRead_Variable, and validates the reply byte by
 * byte. AddDoCount records the result of each exchange, and null or false is returned on any
 * failure.
 */
public class KNX_Controller extends DeviceManager {
    private Driver mDriver;


//[Light Switch]
    /**
     * 조명 스위치 인벤토리 요청
     * (Light Switch 정보요청)
     */
    private KNX_DataClasses.LightSwithcClass.InfoClass Send_GetInfo_LightSwitch(byte EmIndex) {
        // While the driver reports a reset, no request is sent, null is returned and nothing is
        // counted.
        if(mDriver.GetReset())
            return null;
        // EmIndex is 0-based. The device is addressed by the 1-based number, so index 0 is sent as
        // 1.
        int EmNo = EmIndex+1;

        String DebugTag = "[Send_GetInfo_LightSwitch:"+EmNo+"]";
        DeviceLog(DebugTag+" Start");

        // An index rejected by the device table returns null before any request, without counting
        // a failure.
        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }


        byte Param[]= new byte[1];
        Param[0] = (byte)(EmNo);
        // Command 5 takes the meter number and must answer with exactly 16 bytes. A missing or
        // wrong-length reply counts as a failure.
        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 5, Param);
        if(Return_byte == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else
        {
            if(Return_byte.length != 16) {
                Log.w("KNX_Driver", DebugTag + " Reply.length  fail ... " + Return_byte.length);
                AddDoCount(false);
                return null;
            }
        }

        int index = 0;

        //=====D1 : [3:0] : EnergyMeterID / [7] : Exist BIT=====//
        byte RespEmID = Return_byte[index];
        RespEmID &= 0x0F;
        // The reply's low nibble must echo the 1-based meter number that was sent. A number above
        // 15 can never match.
        if(Param[0] != RespEmID) {
            Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeterI Req & Rsp ID different (RequestEnergyID:" + Param[0] + ", ReplyEnergyID:" + RespEmID +")");
            AddDoCount(false);
            return null;
        }
        if ((Return_byte[index] & 0x80) != 0x00) {
            Log.w("KNX_Driver", DebugTag + "D1 : LightSwitch Exist BIT Set !!!");

            //0x00 Check from index 1
            if(!ByteArray_ZeroCheck(Return_byte, 1, Return_byte.length)) {
                Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + 1 + ", data:" + Return_byte[1] +")");
                return null;
            }

            KNX_DataClasses.LightSwithcClass.InfoClass ClientData = new KNX_DataClasses.LightSwithcClass.InfoClass();
            return ClientData;
        }
        index++;

        // All-zero bytes after D1 mean the device was never heard from. An empty InfoClass is
        // returned and AddDoCount is not called.
        if(ByteArray_ZeroCheck(Return_byte, index, 16)) {
            Log.w("KNX_Driver", DebugTag + " - No Communication History");
            KNX_DataClasses.LightSwithcClass.InfoClass ClientData = new KNX_DataClasses.LightSwithcClass.InfoClass();
            return ClientData;
        }
        //VersionPacket
        if(!Check_VersionPacket(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Check_VersionPacket  fail ... ");
            AddDoCount(false);
            return null;
        }

        //=====D12 : [0] : Install LinkInfo=====//
        byte Linkage_Info = Return_byte[11];
        Linkage_Info &= 0x01;
        if(Linkage_Info != 0 && Linkage_Info != 1) {
            Log.w("KNX_Driver", DebugTag + " D12 : Linkage_Info - Out of Range !!! " + Linkage_Info);
            AddDoCount(false);
            return null;
        }

        //=====D13 : [2:0] : Light Count=====//
        byte LightCount = Return_byte[12];
        LightCount &= 0x07;
        if(LightCount < 0 || LightCount > 10) {
            Log.w("KNX_Driver", DebugTag + " D14 : Light Count - Out of Range !!! " + LightCount);
            AddDoCount(false);
            return null;
        }


        //[D14]
        byte[] LightTypes = new byte[2];
        //=====D14 : [3:0] : Light Type 1 / [7:4] : Light Type 2=====//
        byte LightType_1 = Return_byte[13];
        // The high nibble is taken before the low nibble is masked in place. The shift
        // sign-extends a negative byte, and & 0x0F strips that. Example: 0xA3 gives Light Type 2 =
        // 10 and Light Type 1 = 3.
        LightTypes[1] = (byte)((LightType_1 >> 4) & 0x0F);
        LightType_1 &= 0x0F;
        if(LightType_1 < 0 || LightType_1 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_1);
            AddDoCount(false);
            return null;
        }
        byte LightType_2 = (byte)((byte)(LightTypes[1])&0x0F);
        if(LightType_2 < 0 || LightType_2 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_1);
            AddDoCount(false);
            return null;
        }

        //[D15]
        byte[] LightTypes2 = new byte[2];
        //=====D15 : [3:0] : Light Type 3 / [7:4] : Light Type 4=====//
        byte LightType_3 = Return_byte[14];
        LightTypes2[1] = (byte)((LightType_3 >> 4) & 0x0F);
        LightType_3 &= 0x0F;
        if(LightType_3 < 0 || LightType_3 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_3);
            AddDoCount(false);
            return null;
        }
        byte LightType_4 = (byte)((byte)(LightTypes2[1])&0x0F);
        if(LightType_4 < 0 || LightType_4 > 15) {
            Log.w("KNX_Driver", DebugTag + " D14 : LightType_1 Count - Out of Range !!! " + LightType_3);
            AddDoCount(false);
            return null;
        }

        KNX_DataClasses.LightSwithcClass.InfoClass ClientData = new KNX_DataClasses.LightSwithcClass.InfoClass();

        // The version fields are stored from the same offset the packet was checked at.
        if(!ClientData.Version.setData(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }

        ClientData.Linkage_Info = Linkage_Info;
        ClientData.LightCount = LightCount;
        ClientData.LightType_1 = LightType_1;
        ClientData.LightType_2 = LightType_2;
        ClientData.LightType_3 = LightType_3;
        ClientData.LightType_4 = LightType_4;
        // Install is set only after every field parsed, and only this path counts a success.
        ClientData.Install = true;
        AddDoCount(true);
        return ClientData;
    }
//[Light Switch]


//[Common]
    /**
     * [버전 Packet 확인]
     * 리턴 타입 : Boolean
     * (Version Packet 정보 확인용)
     */
    private boolean Check_VersionPacket(byte[] nVerPacket, int index) {
        if(nVerPacket == null) {
            Log.w("KNX_Driver", "[Check_VersionPacket] nVerPacket is null !!!");
            return false;
        }
        // The packet is 8 bytes from index: year, month, day, major, minor, commit, manufacturer,
        // model type. Only month, day, manufacturer and model type are checked. Year and version
        // bytes are skipped as-is.
        if(nVerPacket.length < (index+8)) {
            Log.w("KNX_Driver", "[Check_VersionPacket] nVerPacket.length Error (length:" + nVerPacket.length +")");
            return false;
        }

        //=====Release_Year : 1Byte=====//
        index++;

        //=====Release_Month : 1Byte=====//
        byte Month = nVerPacket[index];
        // Java bytes are signed, so a raw value of 0x80 or above reads as negative and fails these
        // range checks too.
        if(Month < 1 || Month > 12) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Build Date (Month) - Out of Range !!! "+ToByteString(Month));
            return false;
        }
        index++;

        //=====Release_Day : 1Byte=====//
        byte Day = nVerPacket[index];
        if(Day < 1 || Day > 31) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Build Date (Day) - Out of Range !!! "+ToByteString(Day));
            return false;
        }
        index++;

        //=====Release_Ver_Major : 1Byte=====//
        index++;

        //=====Release_Ver_Minor : 1Byte=====//
        index++;

        //=====Release_Ver_Commit : 1Byte=====//
        index++;

        //=====Manufacturer Number : 1Byte=====//
        byte Manufacturer_Num = nVerPacket[index];
        if(Manufacturer_Num != 1) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Manufacturer Number - Out of Range !!! "+ToByteString(Manufacturer_Num));
            return false;
        }
        index++;

        //=====Model Type : 1Byte=====//
        byte Model_Type = nVerPacket[index];
        if(Model_Type != 1) {
            Log.w("KNX_Driver", "[Check_VersionPacket] Model Type - Out of Range !!! "+ToByteString(Model_Type));
            return false;
        }

        return true;
    }


    /**
     * 전체 장치 시간설정
     * 리턴 타입 : Boolean
     * (장치 시간설정)
     */
    private boolean Send_SetAll_TimeSetting() {
        String DebugTag = "[Send_SetAll_TimeSetting]";
        DeviceLog(DebugTag+" Start");

        byte Time[] = new byte[7];
        GregorianCalendar cal = new GregorianCalendar();
        // Fields are sent as 2-digit year, 1-based month, day, hour, minute, second and weekday.
        // Example: 2024 becomes 24, and Calendar.MONTH 0 (January) becomes 1.
        Time[0] = (byte)(cal.get(Calendar.YEAR) - 2000);
        Time[1] = (byte)(cal.get(Calendar.MONTH)+1);
        Time[2] = (byte)cal.get(Calendar.DAY_OF_MONTH);
        Time[3] = (byte)cal.get(Calendar.HOUR_OF_DAY);
        Time[4] = (byte)cal.get(Calendar.MINUTE);
        Time[5] = (byte)cal.get(Calendar.SECOND);
        // Day of week sent as 1 (Monday) .. 7 (Sunday)
        switch(cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:    Time[6] = 7; break;
            case Calendar.MONDAY:    Time[6] = 1; break;
            case Calendar.TUESDAY:    Time[6] = 2; break;
            case Calendar.WEDNESDAY: Time[6] = 3; break;
            case Calendar.THURSDAY:    Time[6] = 4; break;
            case Calendar.FRIDAY:    Time[6] = 5; break;
            case Calendar.SATURDAY:    Time[6] = 6; break;
            default:
                Time[6] = 1;
                Log.e("KNX_Driver", "[Send_Time] DAY_OF_WEEK Out Of Range !!!(" + cal.get(Calendar.DAY_OF_WEEK) + ")");
                break;
        }

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 14, Time);
        if(Return_byte == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return false;
        }
        else
        {
            if(Return_byte.length != 7) {
                Log.w("KNX_Driver", DebugTag + " Reply.length  fail ... " + Return_byte.length);
                AddDoCount(false);
                return false;
            }
        }


        // The device must echo all 7 bytes unchanged. Any difference counts as a failure even
        // though the reply length was right.
        for(int i=0; i<7; i++) {
            if(Time[i] != Return_byte[i]) {
                Log.w("KNX_Driver", DebugTag + " Reply Data Comp Error !!! (i:" + i + ")");
                AddDoCount(false);
                return false;
            }
        }

        AddDoCount(true);
        return true;
    }



//[Common]


//[Master Controller]
    /**
     * 마스터 컨트롤러 제어상태 요청
     * (Master Controller 정보요청)
     */
    private KNX_DataClasses.MasterControllerClass.DataClass Send_Get_MasterCont(boolean IsDebugLog) {
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_MasterCont]";
        DeviceLog(DebugTag + " Start");

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 17, null);



        // Without debug logging the reply is only checked to be at least 3 bytes. An empty
        // DataClass is returned unparsed, and neither path here calls AddDoCount.
        if(!IsDebugLog) {
            if (Return_byte == null) {
                DeviceLog(DebugTag + " Reply is null");
                return null;
            } else {
                if (Return_byte.length < 3) {
                    Log.w("KNX_Driver", DebugTag + " Reply.length  fail #1 ... " + Return_byte.length);
                    return null;
                }else {
                    return new KNX_DataClasses.MasterControllerClass.DataClass();
                }
            }
        }

        // Full parse path. A null result, including a null reply, is counted as a failure.
        KNX_DataClasses.MasterControllerClass.DataClass ReplyClass = MasterCont_ReplyParsing(Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Master Controller]


//[Energy Meter]
    /**
     * 에너지미터 요청 (거실 에너지 미터의 경우)
     * (Energy Meter 정보요청)
     */

    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Get_LivingEnergyMeter() {
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_LivingEnergyMeter]";
        DeviceLog(DebugTag + " Start");

        // The living-room meter always uses the fixed value 1. It is checked as an index, sent as
        // the request byte and passed to the parser unchanged.
        byte EmIndex = 1;

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 19, new byte[]{EmIndex});
        KNX_DataClasses.EnergyMeterClass.DataClass ReplyClass = LivingEnergyMeter_ReplyParsing((byte) 19, EmIndex, Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }


    /**
     * 에너지미터 인벤토리 요청 (일반 에너지 미터의 경우)
     * (Energy Meter 정보요청)
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Get_BadEnergyMeter(byte EmIndex) {
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_EnergyMeter]";
        DeviceLog(DebugTag + " Start");

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        // The request carries the 1-based meter number, while the parser gets the 0-based EmIndex.
        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 20, new byte[]{(byte)(EmIndex+1)});
        KNX_DataClasses.EnergyMeterClass.DataClass ReplyClass = BadEnergyMeter_ReplyParsing((byte) 20, EmIndex, Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Energy Meter]


//[Light Switch]
    /**
     * 조명 스위치 현 상태값 요청
     * (Light Switch 정보요청)
     */
    private KNX_DataClasses.LightSwithcClass.DataClass Send_Get_LightSwitch(byte EmIndex) {
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Get_LightSwitch]";
        DeviceLog(DebugTag + " Start");

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        // The request carries the 1-based meter number, while the parser gets the 0-based EmIndex.
        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 21, new byte[]{(byte)(EmIndex+1)});
        KNX_DataClasses.LightSwithcClass.DataClass ReplyClass = LightSwitch_ReplyParsing((byte) 21, EmIndex, Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Light Switch]


//[Concent]
    /**
     * 콘센트 인벤토리 요청
     * (Concent 정보요청)
     */

    private KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Send_GetInfo_Concent(byte EmIndex, byte ConcentIndex) {
        if(mDriver.GetReset())
            return null;
        int EmNo = EmIndex+1;
        int ConcentNo = ConcentIndex+1;

        String DebugTag = "[GetInfo_Concent:E"+EmNo+",C"+ConcentNo+"]";
        DeviceLog(DebugTag+" Start");

        if(!mDriver.Device.CheckEmIndex(EmIndex)) {
            Log.w("KNX_Driver", DebugTag+" Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex+")");
            return null;
        }

        byte ConcentCount =  mDriver.Device.GetConcentCount(EmIndex);
        // ConcentIndex is 0-based and must be below the count the device holds for this meter. A
        // negative count rejects every index.
        if(ConcentCount < 0 || ConcentIndex >= ConcentCount) {
            Log.w("KNX_Driver", DebugTag+" Param : ConcentIndex - Out Of Range !!! (ConcentCount:" + ConcentCount+", ConcentIndex:" + ConcentIndex+")");
            return null;
        }

        byte Param[]= new byte[2];
        Param[0] = (byte)(EmNo);
        Param[1] = (byte)(ConcentNo);
        // Command 6 takes meter and concent numbers and must answer with exactly 10 bytes.
        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 6, Param);
        if(Return_byte == null)
        {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else
        {
            if(Return_byte.length != 10) {
                Log.w("KNX_Driver", DebugTag + " Reply.length  fail ... " + Return_byte.length);
                AddDoCount(false);
                return null;
            }
        }

        int index = 0;

        //=====D1 : [3:0] : EnergyMeterID / [7] : Exist BIT=====//
        byte RespEmID = Return_byte[index];
        RespEmID &= 0x0F;
        if(Param[0] != RespEmID) {
            Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + Param[0] + ", ReplyEnergyID:" + RespEmID+")");
            AddDoCount(false);
            return null;
        }
        //(Support) : [6:4] :  Unused Bit
        if((Return_byte[index] & 0x70) != 0x00) {
            Log.w("KNX_Driver", DebugTag + " D1 : (Support) : Unused Bit Set !!! " +String.format("0x%02X", Return_byte[index]));
            AddDoCount(false);
            return null;
        }
        if ((Return_byte[index] & 0x80) != 0x00) {
            Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Exist BIT Set !!!");

            //0x00 Check from index 2
            if(!ByteArray_ZeroCheck(Return_byte, 2, 9)) {
                Log.w("KNX_Driver", DebugTag + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + (index+1) + ", data:" + Return_byte[index+1] +")");
                return null;
            }

            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            return ClientData;
        }
        index++;



        //=====D2 : [2:0] : ConcentID / [6:3] : Unused / [7] : Exist BIT=====//
        byte RespConcentID = Return_byte[index];
        RespConcentID &= 0x07;
        // Only the low 3 bits carry the echoed number, so only concent numbers 1..7 can match.
        if(Param[1] != RespConcentID) {
            Log.w("KNX_Driver", DebugTag + "D2 : EnergyMeter Req & Rsp ID different (RequestConcentID:" + Param[1] + ", ReplyConcentID:" + RespConcentID +")");
            AddDoCount(false);
            return null;
        }
        //(Support) : [6:3] :  Unused Bit
        if((Return_byte[index] & 0x78) != 0x00) {
            Log.w("KNX_Driver", DebugTag + " D2 : (Support) : Unused Bit Set !!! " +String.format("0x%02X", Return_byte[index]));
            AddDoCount(false);
            return null;
        }
        if ((Return_byte[index] & 0x80) != 0x00) {
            Log.w("KNX_Driver", DebugTag + "D2 : Concent Exist BIT Set !!!");

            //0x00 Check from index 2
            if(!ByteArray_ZeroCheck(Return_byte, index+1, 9)) {
                Log.w("KNX_Driver", DebugTag + "D2 : Concent Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + (index+1) + ", data:" + Return_byte[index+1] +")");
                return null;
            }

            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            return ClientData;
        }
        index++;

        // Bytes 2..9 all zero means no communication history. An empty InfoClass is returned
        // without calling AddDoCount.
        if(ByteArray_ZeroCheck(Return_byte, 2, 9)) {
            Log.w("KNX_Driver", DebugTag + " - No Communication History");
            KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            return ClientData;
        }
        //VersionPacket
        if(!Check_VersionPacket(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Check_VersionPacket  fail ... ");
            AddDoCount(false);
            return null;
        }

        //=====D10 : [7:0] : Concent Type=====//
        byte ConcentType = Return_byte[9];
        if(ConcentType != 1)
        {
            Log.w("KNX_Driver", DebugTag + " D10 : Concent Type Error (data:"+String.format("0x%02X", ConcentType)+")");
            AddDoCount(false);
            return null;
        }

        KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ClientData = new KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();

        if(!ClientData.Version.setData(Return_byte, index)) {
            Log.w("KNX_Driver", DebugTag+" Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }

        ClientData.Install = true;
        AddDoCount(true);
        return ClientData;
    }


    /**
     * 마스터 컨트롤러 제어
     * (Master Controller 개별 제어)
     */
    private KNX_DataClasses.MasterControllerClass.DataClass Send_Set_MasterCont(KNX_DataClasses.MasterControllerClass.DataClass ControlParam) {
        if(mDriver.GetReset())
            return null;

        String DebugTag = "[Send_Set_MasterCont]";
        DeviceLog(DebugTag + " Start");

        if(ControlParam ==  null) {
            Log.w("KNX_Driver", DebugTag + " Param : ControlData is null");
            return null;
        }

        // Out-of-range fields return null before anything is sent, and no failure is counted.
        if ((ControlParam.OutingStatus < 0) || (ControlParam.OutingStatus > 2))
        {
            Log.w("KNX_Driver", DebugTag+ " Param : ControlData.OutingStatus - Out Of Range !!!(OutingStatus:" + ControlParam.OutingStatus+")");
            return null;
        }
        if ((ControlParam.BatchOffStatus < 0) || (ControlParam.BatchOffStatus > 4))
        {
            Log.w("KNX_Driver", DebugTag+ " Param : ControlData.BatchOffStatus - Out Of Range !!!(BatchOffStatus:" + ControlParam.BatchOffStatus+")");
            return null;
        }
        if ((ControlParam.AllConcentStatus < 0) || (ControlParam.AllConcentStatus > 2))
        {
            Log.w("KNX_Driver", DebugTag+ " Param : ControlData.AllConcentStatus - Out Of Range !!!(AllConcentStatus:" + ControlParam.AllConcentStatus+")");
            return null;
        }

        // Each status gets its own byte. The masks 0x03, 0x07 and 0x03 are wide enough for the
        // ranges checked above, so a validated value is never cut.
        byte control[] = new byte[3];
        control[0] = 0x00;
        control[0] = (byte)((ControlParam.OutingStatus << 0)&0x03);

        control[1] = 0x00;
        control[1] =  (byte)((ControlParam.BatchOffStatus<< 0)&0x07);

        control[2] = 0x00;
        control[2] = (byte)((ControlParam.AllConcentStatus << 0)&0x03);

        byte Return_byte[] = SendNRead_Variable((byte) 1, (byte) 33, control);
        // The reply is parsed like a status read, so the caller gets the state the controller
        // reports after the command rather than ControlParam.
        KNX_DataClasses.MasterControllerClass.DataClass ReplyClass = MasterCont_ReplyParsing(Return_byte);
        if(ReplyClass == null) {
            DeviceLog(DebugTag + " Reply is null");
            AddDoCount(false);
            return null;
        }
        else {
            AddDoCount(true);
            return ReplyClass;
        }
    }
//[Master Controller]

}
