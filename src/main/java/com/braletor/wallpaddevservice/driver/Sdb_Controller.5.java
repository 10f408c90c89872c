package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager {
    /**
     * Meter index used for the living room. It is sent as ID 15, and its meter must report no
     * sensor light.
     */
    public static byte EM_INDEX_LIVING = 14;
    private Driver mDriver;

    private String RefreshResult_EnergyCont()
    {
        // This default is returned unchanged if an exception is thrown while the result string is
        // being built.
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_EnergyCont]" + " Start");

        // Polling status 0 or 1 means not ready. This returns -110 before any device data is read.
        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_EnergyCont] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.EnergyController == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " mDriver.Device.EnergyController is null : Error");
                return "FAIL;-110";
            }


            Sdb_DataClasses.EnergyControllerClass.InfoClass Info = mDriver.Device.EnergyController.Info;
            Sdb_DataClasses.EnergyControllerClass.DataClass Data = mDriver.Device.EnergyController.Data;

            if( Info == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " Info is null : Error");
                return "FAIL;-110";
            }
            if( Data == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_EnergyCont]" + " Data is null : Error");
                return "FAIL;-110";
            }

            // no ';' between the version string and the meter count
            ret =
                    "SUCCESS;" + Info.Install + ";" + Info.Version.getStringData() + Info.EnergyMeterCount + ";" +

                            Data.BatchOffStatus + ";" + Data.AllConcentStatus + ";" + Data.OutingStatus + ";" + Data.LightLimitControl + ";" +
                            Data.LighLimitLevel + ";" + Data.SmartPhoneLightControl + ";";

        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_EnergyCont]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

    DeviceLog("[RefreshResult_EnergyCont] return : " + ret);
    return ret;
    }

    private String RefreshResult_IntPowerController()
    {
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_IntPowerController]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_IntPowerController] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }


        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.IntPowerController == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " mDriver.Device.IntPowerController is null : Error");
                return "FAIL;-110";
            }

            Sdb_DataClasses.IntPowerControllerClass.InfoClass Info = mDriver.Device.IntPowerController.Info;
            Sdb_DataClasses.IntPowerControllerClass.DataClass Data = mDriver.Device.IntPowerController.Data;

            if( Info == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " Info is null : Error");
                return "FAIL;-110";
            }
            if( Data == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_IntPowerController]" + " Data is null : Error");
                return "FAIL;-110";
            }



            // no ';' between the version string and the circuit count
            ret = "SUCCESS;" + Info.Install + ";" + Info.Version.getStringData() + Info.CircuitCount + ";"	;

            // The order here is part of the string format: CommFault and AcApu come first, then
            // three fields per circuit. With CircuitCount 2, six more fields follow.
            ret += Data.CommFault + ";" + Data.AcApu + ";";

            byte Circuit;
            for(Circuit=0; Circuit<Info.CircuitCount; Circuit++)
            {
                ret += Data.Circuit[Circuit].Status + ";" + Data.Circuit[Circuit].NowPw + ";" + Data.Circuit[Circuit].AccPw + ";";
            }


        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_IntPowerController]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_IntPowerController] return : " + ret);
        return ret;
    }

    private String RefreshResult_DcApu()
    {
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_DcApu]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_DcApu] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.DcApu == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " mDriver.Device.DcApu is null : Error");
                return "FAIL;-110";
            }

            Sdb_DataClasses.DcApuClass.InfoClass Info = mDriver.Device.DcApu.Info;
            Sdb_DataClasses.DcApuClass.DataClass Data = mDriver.Device.DcApu.Data;

            if( Info == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " Info is null : Error");
                return "FAIL;-110";
            }
            if( Data == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_DcApu]" + " Data is null : Error");
                return "FAIL;-110";
            }


            // no ';' between the version string and the SMPS count
            ret = "SUCCESS;" + Info.Install + ";" + Info.Version.getStringData() + Info.SMPSCnt + ";"	;

            // After the header come CommFault, SMPS_Shared and BatchOffStatus. Each SMPS then adds
            // five fields in the order OnOff, Volt_Fault, Overload_Fault, Volt, Current.
            ret += Data.CommFault + ";" + Data.SMPS_Shared + ";" + Data.BatchOffStatus + ";";

            byte SMPS;
            for(SMPS=0; SMPS<Info.SMPSCnt; SMPS++)
            {
                ret += Data.SMPS[SMPS].OnOff + ";" + Data.SMPS[SMPS].Volt_Fault + ";" + Data.SMPS[SMPS].Overload_Fault + ";" + Data.SMPS[SMPS].Volt + ";" + Data.SMPS[SMPS].Current + ";";
            }

        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_DcApu]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_DcApu] return : " + ret);
        return ret;
    }

    private String RefreshResult_GetEnergyMeterCount()
    {
        String ret;

        ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_GetEnergyMeterCount]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_GetEnergyMeterCount] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        byte em_index;

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetEnergyMeterCount]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            // The living-room meter's light and outlet counts come first, then BadRoom_Em_Count,
            // then one light/outlet pair per index. With a count of 2 the result is
            // SUCCESS;L;C;2;l0;c0;l1;c1;.
            ret = "SUCCESS;" + mDriver.Device.GetLightCount(EM_INDEX_LIVING) + ";" + mDriver.Device.GetConcentCount(EM_INDEX_LIVING) + ";";

            ret += mDriver.Device.BadRoom_Em_Count + ";";
            for(em_index=0; em_index<mDriver.Device.BadRoom_Em_Count; em_index++)
            {
                ret += mDriver.Device.GetLightCount(em_index) + ";" + mDriver.Device.GetConcentCount(em_index) + ";";
            }

        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_GetEnergyMeterCount]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_GetEnergyMeterCount] return : " + ret);
        return ret;
    }

    private String RefreshResult_GetBathRoomSensorLight()
    {
        String ret = "FAIL;-100000";

        DeviceLog("[RefreshResult_GetBathRoomSensorLight]" + " Start");

        if( mDriver.Polling.Status==0 || mDriver.Polling.Status==1 )
        {
            Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            return "FAIL;-110";
        }

        try
        {
            if( mDriver == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " mDriver is null : Error");
                return "FAIL;-110";
            }

            if( mDriver.Device.BathRoomSensorLight == null ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " mDriver.Device.BathRoomSensorLight is null");
                // A missing object and a zero count both report SUCCESS;0;, so the caller cannot
                // tell them apart.
                return "SUCCESS;0;";
            }

            if( mDriver.Device.BathRoomSensorLight.Count == 0 ) {
                Log.w("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " mDriver.Device.BathRoomSensorLight.Count is '0'");
                return "SUCCESS;0;";
            }



            byte status;

            status = mDriver.Device.BathRoomSensorLight.Count;
            // Each entry adds three fields in the order EnergyIndex, Usage, UseOnOff. A Count of 2
            // gives SUCCESS;2; followed by six fields.
            ret = "SUCCESS;" + status + ";";

            for(byte index=0; index<status; index++)
            {
                ret += mDriver.Device.BathRoomSensorLight.Status[index].EnergyIndex + ";" + mDriver.Device.BathRoomSensorLight.Status[index].Usage + ";" + mDriver.Device.BathRoomSensorLight.Status[index].UseOnOff + ";";
            }


        }
        catch(RuntimeException rtEx){
            LogUtil.errorLogInfo("","Sdb_Driver",rtEx);
        }
        catch(Exception e)
        {
            Log.e("Sdb_Driver", "[RefreshResult_GetBathRoomSensorLight]" + " [Exception Error]");
            LogUtil.errorLogInfo("","Sdb_Driver",e);
        }

        DeviceLog("[RefreshResult_GetBathRoomSensorLight] return : " + ret);
        return ret;
    }


    private Sdb_DataClasses.EnergyControllerClass.InfoClass Send_GetInfo_EnergyCont()
    {
        Sdb_DataClasses.EnergyControllerClass.InfoClass ret = null;

        byte[] ReqData = null;

        // While a reset is pending, nothing is sent and nothing is counted. The caller receives
        // null.
        if( mDriver.GetReset() == true ) return ret;

        DeviceLog("[Send_GetInfo_EnergyCont]" + " Start");


        // Command 0x51/0x01 takes no payload. A valid reply is exactly 9 bytes (D1..D9): the
        // version packet from offset 0, then D8 and D9.
        byte[] Reply = SendNRead_Variable((byte)0x51, (byte)0x01, ReqData);
        if( Reply == null )
        {
            DeviceLog("[Send_GetInfo_EnergyCont]" + " Reply is null");
            AddDoCount(false);
            return ret;
        }


        //Reply.length
        if( Reply.length != 9 )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " Reply.length " + " fail ... " + Reply.length);
            AddDoCount(false);
            return ret;
        }

        //Version
        if( Check_VersionPacket(Reply, 0) == false )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " Check_VersionPacket " + " fail ... ");
            AddDoCount(false);
            return ret;
        }



        //D8 : EnergyMeterCount (1~12)
        byte EnergyMeterCount = Reply[7];
        // Reply[0] is D1, so D8 is Reply[7]. Because the byte is signed, 0x80 and above read as
        // negative and fail the < 1 test.
        if( EnergyMeterCount < 1 || EnergyMeterCount > 12 )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " BadRoom EnergyMeter Count - Out of Range !!! " + ToByteString(EnergyMeterCount));
            AddDoCount(false);
            return ret;
        }


        // The mask reads as 0xFF-0x03 = 0xFC, because subtraction binds tighter than &. Any bit
        // from 2 to 7 in D9 rejects the reply, so 0x03 passes and 0x04 fails.
        byte Support = Reply[8];

        //D9(8Bit) : (Support) -> only Bit 0~1 may be set
        if( (Support & 0xFF-0x03) != 0x00 )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " D9 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", Support));
            AddDoCount(false);
            return ret;
        }


        ret = new Sdb_DataClasses.EnergyControllerClass.InfoClass();

        // Version parsing is repeated here on the new object. If it fails, null is returned rather
        // than a half-filled object.
        if( ret.Version.setData(Reply, 0) == false )
        {
            Log.w("Sdb_Driver", "[Send_GetInfo_EnergyCont]" + " Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }


        ret.EnergyMeterCount = Reply[7];


        // Install is set only after every check has passed. This is the only path that also
        // records a successful AddDoCount.
        ret.Install = true;

        AddDoCount(true);
        return ret;
    }

    private Sdb_DataClasses.EnergyMeterClass.InfoClass Send_GetInfo_EnergyMeter(byte em_index)
    {
        Sdb_DataClasses.EnergyMeterClass.InfoClass ret = null;

        if( mDriver.GetReset() == true ) return ret;

        String log_str = "[Send_GetInfo_EnergyMeter:" + (em_index+1) + "]";

        DeviceLog(log_str + " Start");



        // 선행 체크: EM INDEX
        if( mDriver.Device.CheckEmIndex(em_index) == false )
        {
            Log.w("Sdb_Driver", log_str + " Param : EmIndex - Out Of Range !!! (EmIndex:" + em_index + ")");
            return ret;
        }



        // Meter IDs on the wire are 1-based. em_index 0 is sent as ID 1, and EM_INDEX_LIVING (14)
        // is sent as 15 (0x0F). That is the largest ID the 0x0F reply mask below can match.
        byte RequestEnergyID = (byte) (1 + em_index);
        byte[] ReqData2 = new byte[1];
        ReqData2[0] = RequestEnergyID;


        // Command 0x51/0x02 carries the 1-based meter ID. A valid reply is exactly 11 bytes
        // (D1..D11), with the version packet at offset 1, after the ID byte.
        byte[] Reply = SendNRead_Variable((byte)0x51, (byte)0x02, ReqData2);
        if( Reply == null )
        {
            DeviceLog(log_str + " Reply is null");
            AddDoCount(false);
            return ret;
        }

        if( Reply.length != 11 )
        {
            Log.w("Sdb_Driver", log_str + " Reply.length " + " fail ... " + Reply.length);
            AddDoCount(false);
            return ret;
        }


        // Reply[0] is D1, which carries the echoed ID in its low nibble and the not-installed flag
        // in 0x80. Only the low nibble is compared, so the flag does not break the match.
        byte ReplyEnergyID = Reply[0];

        // 0x0F : Energy ID -> D1 끼리 (요청한 Index 값과 일치 여부 비교)
        if( (byte)(ReplyEnergyID&0x0F) != RequestEnergyID )
        {
            Log.w("Sdb_Driver", log_str + "D1 : EnergyMeterI Req & Rsp ID different " +
                    "(RequestEnergyID:" + RequestEnergyID +
                    ", ReplyEnergyID:" + (ReplyEnergyID&0x0F) + ")");
            AddDoCount(false);
            return ret;
        }

        // -----------------------------------------------
        // EnergyMeter Exist 0x80 BIT 체크
        // TRUE : 존재하지 않음 (이하, Set)
        // FALSE : 존재함.
        // -----------------------------------------------

        // D1의 0x80비트가 켜있는 경우 (존재하지 않음 - 일 경우)
        if( (byte)(ReplyEnergyID&0x80) != 0x00 )
        {
            // When the not-installed bit is set, two results are possible. If the reserved bytes
            // are not all zero, the method returns null. If they are, it returns an empty
            // InfoClass, as it also does below when every byte after D1 is zero. Neither path
            // calls AddDoCount, and neither sets Install.
            Log.w("Sdb_Driver", log_str + "D1 : EnergyMeter Exist BIT Set !!!");

            // D1이 존재하지 않다면, 이어서 나오는 데이터는 reserved 이기 때문에 모두 0인지 확인함.
            // reserved 값이 모두 00일 경우 : 정상 응답일 경우다.
            // reserved 값이 00이 아닐경우 : 기기 이상일 가능성이 있다.
            if( ByteArray_ZeroCheck(Reply, 1,11) == false )
            {
                Log.w("Sdb_Driver", log_str + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!!" +
                        " (index:" + 1 +
                        ", data:" + Reply[1] + ")");
                return ret;
            }

            // 해당 Index EnergyMeter 미설치 상태 응답-리턴
            return new Sdb_DataClasses.EnergyMeterClass.InfoClass();
        }


        // -----------------------------------------------
        // 일반적인 에너지 검침기 설치 구성 상태라면
        // ( 존재여부 BIT 가 OFF 일때만 해당 구성 )
        // 전체 영역 0x00 인지 체크 (0x00인 경우는 통신이력 없는 상황 (미설치 아님에 주의))
        // -----------------------------------------------

        if( ByteArray_ZeroCheck(Reply, 1,11) == true )
        {
            // 타임아웃 / 재시도 시나리오와는 다름에 주의한다.
            // -> 모든 바이트 값이 "00"
            Log.w("Sdb_Driver", log_str + " - No Communication History");

            // 해당 Index EnergyMeter 통신이력 없는 상태 응답-리턴
            return new Sdb_DataClasses.EnergyMeterClass.InfoClass();
        }



        // D1의 0x80비트가 꺼져있는 경우 (존재함 - 일 경우) :SHOULD BE '0'
        if( Check_VersionPacket(Reply, 1) == false )
        {
            Log.w("Sdb_Driver", log_str + " Check_VersionPacket " + " fail ... ");
            AddDoCount(false);
            return ret;
        }



        // D9(8Bit) : (Light count 0x0F) / ( Sensor Light Count 0x40 (00, 01, 예비) )
        byte LightCount = Reply[8];	   byte Byte01 =LightCount ;
        // After masking, LightCount is always 0..15, so the < 0 test below can never fail. Only
        // 13..15 are rejected; for example, D9 = 0x4D gives 13.
        LightCount &= 0x0F;
        // Byte01 is a signed byte, so >>6 sign-extends before the mask. For example, 0xC3 shifts
        // to -1, and -1 & 0x03 gives 3. That value is then rejected by the range check below,
        // because only 0 or 1 is accepted.
        byte SensorLightCount = (byte) (Byte01>>6);		SensorLightCount &= 0x03;
        if( LightCount < 0 || LightCount > 12 )
        {
            Log.w("Sdb_Driver", log_str + " D9 : Light Count - Out of Range !!! " + LightCount );
            AddDoCount(false);
            return ret;
        }

        if( SensorLightCount < 0 || SensorLightCount > 1 )
        {
            Log.w("Sdb_Driver", log_str + " D9 : Sensor LightCount - Out of Range !!! " + SensorLightCount );
            AddDoCount(false);
            return ret;
        }

        // EM_INDEX_LIVING 에는 센서 조명이 없어야 한다.
        if( em_index == EM_INDEX_LIVING && SensorLightCount != 0 )
        {
            Log.w("Sdb_Driver", log_str + " D9 : Sensor LightCount - EM_INDEX_LIVING , SensorLightCount Set !!! " + SensorLightCount );
            AddDoCount(false);
            return ret;
        }


        // D10(8bit) : 콘센트 개수
        byte ConcentCount = Reply[9];
        // Reply[9] is a signed byte, so counts of 0x80 and above arrive negative and are rejected
        // by the < 0 test.
        if( ConcentCount < 0 || ConcentCount > 4 )
        {
            Log.w("Sdb_Driver", log_str + " D10 : Concent Count - Out of Range !!! " + ToByteString(ConcentCount));
            AddDoCount(false);
            return ret;
        }


        // The mask reads as 0xFF-0x01 = 0xFE, because subtraction binds tighter than &. Any bit
        // except bit 0 in D11 rejects the reply. The value itself is never stored in the result.
        byte Support = Reply[10];
        //D11 : (Support) -> only Bit 0 may be set
        if( (Support & 0xFF-0x01) != 0x00 )
        {
            Log.w("Sdb_Driver", log_str + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", Support));
            AddDoCount(false);
            return ret;
        }


        ret = new Sdb_DataClasses.EnergyMeterClass.InfoClass();


        if( ret.Version.setData(Reply, 1) == false )
        {
            Log.w("Sdb_Driver", log_str + " Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }


        // The counts are decoded again from Reply[8] using the same masks as the checks above, so
        // they hold the values that were validated.
        LightCount = Reply[8];
        ret.LightCount = (byte) (LightCount & 0x0F);			//D9(8bit) / (Light count 0x0F)
        ret.SensorLightCount = (byte) ( (LightCount>>6)&0x03 );	//D9(8bit) / (Sensor Light Count 0x40 (00, 01, 예비))
        ret.ConcentCount = Reply[9];
        Support = Reply[10];

        // Only a fully validated reply reaches this point with Install true. Empty InfoClass
        // results from the branches above are not marked installed here.
        ret.Install = true;

        AddDoCount(true);
        return ret;
    }


}
