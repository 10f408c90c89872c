package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;

/**
 * Reads configuration from the study board with command 81 and sub-codes 3 to 6, checks each reply
 * field by field, and reports success or failure through AddDoCount. Parameter errors return null
 * without sending anything and without counting.
 */
public class Sdb_Controller extends DeviceManager
{
	// For Main Study Board Controller
	//------------------------------------------
	public static byte EM_INDEX_LIVING		= (byte)14;
	/**
	 * One-based light ID. Its zero-based slot, 4, is the sensor light on every meter except
	 * EM_INDEX_LIVING.
	 */
	public static byte EM_SENSOR_LIGHT_ID	= (byte)5;

	private Driver mDriver;





	/**
	 * Integrated PowerController - Get Information
	 */
	private Sdb_DataClasses.IntPowerControllerClass.InfoClass Send_GetInfo_IntPowerCont()
	{
		// While the driver is being reset, nothing is sent and nothing is counted.
		if(mDriver.GetReset() == true) return null;
		DeviceLog("[Send_GetInfo_IntPowerCont]"+" Start");
		
		final byte Cnt, Rsv0, Rsv1;

		//Data
		//----
		byte[] btData = SendNRead_Variable((byte) 81, (byte) 3, null);
		if(btData == null)
		{
			String tList = "[Send_GetInfo_IntPowerCont]"+" Reply is null";
			DeviceLog(tList);			
			
			AddDoCount(false);
			return null;
		}

		if(btData.length != 10)
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont] Reply.length  fail ... " + btData.length);
			
			AddDoCount(false);
			return null;
		}

		//해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
		//이 경우, 기본 구성정보만 리턴해준다.
		//----
		if( ByteArray_ZeroCheck(btData, 0, 10 ) == true )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont]"+ " - No Communication History");
			return new Sdb_DataClasses.IntPowerControllerClass.InfoClass();
		}

		//Validation
		//----
		if( Check_VersionPacket( btData, 0 ) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont]"+" Check_VersionPacket  fail ... ");
			
			AddDoCount(false);
			return null;
		}
		

		//Circuit Count
		//----
		Cnt = btData[ 7 ];
		// The byte is signed, so raw values 0x80 to 0xFF are negative and fail here along with 9
		// to 127. The valid range is 0 to 8.
		if( Cnt < 0 || Cnt > 8 )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont] Circuit Count - Out of Range !!! " + ToByteString( Cnt ) );
			
			AddDoCount(false);
			return null;
		}


		//Reserved
		//----
		Rsv0 = btData[ 8 ];
		Rsv1 = btData[ 9 ];

		//Result
		//----

		Sdb_DataClasses.IntPowerControllerClass.InfoClass Info = new Sdb_DataClasses.IntPowerControllerClass.InfoClass();

		if( Info.Version.setData(btData, 0) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_IntPowerCont]"+" Info.Version.setData - Error");
			
			AddDoCount(false);
			return null;
		}

		Info.CircuitCount = btData[ 7 ];
		Info.Install = true;
		
		AddDoCount(true);

		return Info;
	}





	/**
	 * DC Accumulator Power Unit - Get Information
	 */
	private Sdb_DataClasses.DcApuClass.InfoClass Send_GetInfo_DcApu()
	{
		if(mDriver.GetReset() == true) return null;
		DeviceLog("[Send_GetInfo_DcApu]"+" Start");
		
		byte SMPS_Cnt, Reserved;
		byte Support;


		//Data
		//----
		byte[] btData = SendNRead_Variable((byte) 81, (byte) 4, null);
		if(btData == null)
		{
			String tList = "[Send_GetInfo_DcApu]"+" Reply is null";
			DeviceLog(tList);			
			
			AddDoCount(false);
			return null;
		}
		
		if(btData.length != 10)
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu] Reply.length  fail ... " + btData.length);
			
			AddDoCount(false);
			return null;
		}

		//해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
		//이 경우, 기본 구성정보만 리턴해준다.
		//----
		if( ByteArray_ZeroCheck(btData, 0, 10 ) == true )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu]"+ " - No Communication History");
			return new Sdb_DataClasses.DcApuClass.InfoClass();
		}

		//Validation
		//----
		if( Check_VersionPacket( btData, 0 ) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu]"+" Check_VersionPacket  fail ... ");
			
			AddDoCount(false);
			return null;
		}

		//SMPS Count
		//----
		SMPS_Cnt = btData[ 7 ];
		// Only 0, 1 or 2 SMPS units are accepted. Signed bytes 0x80 and above are rejected as
		// negative.
		if( SMPS_Cnt < 0 || SMPS_Cnt > 2 )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu] D8 : SMPS Count  : Out Of Range !!! " + String.format("0x%02X", SMPS_Cnt) );
			
			AddDoCount(false);
			return null;
		}

		//Reserved
		//----
		Reserved = btData[ 8 ];

		//Support 1
		//----
		Support = btData[ 9 ];
		// Bits 0x04 and 0x08 of the support byte must be clear, or the whole reply is rejected.
		if( (Support & 0x0C) != 0 )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu] D10 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", Support) );
			
			AddDoCount(false);
			return null;
		}

		//Result
		//----

		Sdb_DataClasses.DcApuClass.InfoClass Info = new Sdb_DataClasses.DcApuClass.InfoClass();

		if( Info.Version.setData(btData, 0) == false )
		{
			Log.w("Sdb_Driver", "[Send_GetInfo_DcApu]"+" Info.Version.setData - Error");
			
			AddDoCount(false);
			return null;
		}

		Info.SMPSCnt = btData[ 7 ];
		Info.bSMPS_01_VoltMeasurable           = ((Support & 0x01) != 0);
		Info.bSMPS_02_VoltMeasurable           = ((Support & 0x02) != 0);
		Info.bSMPS_01_CurrentMeasurable        = ((Support & 0x04) != 0);
		Info.bSMPS_02_CurrentMeasurable        = ((Support & 0x08) != 0);
		Info.bLumpSumLightsOffStatusLink       = ((Support & 0x10) != 0);
		Info.bSMPFaultVoltageCriteriaUsage     = ((Support & 0x20) != 0);
		Info.bSMPFaultCurrentCriteriaUsage     = ((Support & 0x40) != 0);
		Info.bForceBlockingNotiUsage           = ((Support & 0x80) != 0);
		Info.bTempRangeErrorNotiUsage          = ((Support & 0x01) != 0);
		Info.bFETBreakageNotiUsage             = ((Support & 0x02) != 0);

		Info.hModelType = (byte)(Support >> 4); // Model Type
		
		
		Info.Install = true;
		
		AddDoCount(true);

		return Info;
	}






    /**
     * LED Light - Get Expanded Information
     */
    private Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass Send_GetInfo_LedLight(byte emIndex, byte lightIndex) {
        if (mDriver.GetReset() == true) return null;
		
        byte SensorDetectionCnt;
        byte[] SendData;


        String tList = "[Send_GetInfo_LedLight:" + "EM" + (emIndex + 1) + "," + "L" + (lightIndex + 1) + "]";
        DeviceLog(tList + " Start");


        //Check Parameter 1
        //----
        if (!mDriver.Device.CheckEmIndex(emIndex)) {
            Log.w("Sdb_Driver", tList + " Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
            return null;
        }

        //Check Parameter 2
        //----
        if ((emIndex != Sdb_Controller.EM_INDEX_LIVING) && ((lightIndex == (byte) (Sdb_Controller.EM_SENSOR_LIGHT_ID - 1)))) {
            SensorDetectionCnt = mDriver.Device.GetSensorLightCount(emIndex);
            if (SensorDetectionCnt <= 0) {
                Log.w("Sdb_Driver", tList + " Param : LightIndex - Out Of Range !!! (SensorLightCount is Zero) (EmIndex:" + emIndex + ", LightIndex:" + lightIndex + ")");
                return null;
            }
        } else {
            final byte LightCnt = mDriver.Device.GetLightCount(emIndex);
            if ((lightIndex < 0) || (lightIndex >= LightCnt)) {
                Log.w("Sdb_Driver", tList + " Param : LightIndex - Out Of Range !!! (LightCount:" + LightCnt + ", LightIndex:" + lightIndex + ")");
                return null;
            }
        }


        //Send
        //----
        SendData = new byte[] {(byte) (emIndex + 1), (byte) (lightIndex + 1)};

        byte[] btData = SendNRead_Variable((byte) 81, (byte) 5, SendData);
        if (btData == null) {
            tList = tList + " Reply is null";
            DeviceLog(tList);
			
            AddDoCount(false);
            return null;
        }

        if (btData.length != 14) {
            Log.w("Sdb_Driver", tList + " Reply.length  fail ... " + btData.length);
			
            AddDoCount(false);
            return null;
        }

        //D1
        //----
        byte D1 = btData[0];
        {
            byte EnergyMeterID1 = (byte) (D1 & 0x0F);
            // Only the low nibble of D1 carries the meter ID. A request byte of 16 or more can
            // never match and always fails.
            byte EnergyMeterID2 = SendData[0];

            if (EnergyMeterID1 != EnergyMeterID2) {
                Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EnergyMeterID2 + ", ReplyEnergyID:" + EnergyMeterID1 + ")");
				
                AddDoCount(false);
                return null;
            }
        }
        // In D1, bits 4 to 6 must be zero. Bit 7 is the no-information flag, and bits 0 to 3 are
        // the ID.
        if ((D1 & 0x70) != 0) {
            Log.w("Sdb_Driver", tList + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));
			
            AddDoCount(false);
            return null;
        }

        // When the flag is set, bytes 2 to 13 must all be zero and a default InfoClass is
        // returned. A nonzero byte gives null without AddDoCount.
        if ((D1 & (byte) (0x80)) != 0) { //필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!!");
            int i;
            for (i = 2; i < 14; i++) {
                if (btData[i] != 0) {
                    Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:" + Integer.toString(i) + ", data:" + btData[i] + ")");
                    return null;
                }
            }
            return new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();
        } //필요한 정보가 없는 경우_끝

        //D2
        //----
        byte D2 = btData[1];
        {
            byte LedLightID1 = (byte) (D2 & 0x0F);
            byte LedLightID2 = SendData[1];

            if (LedLightID1 != LedLightID2) {
                Log.w("Sdb_Driver", tList + "D2 : EnergyMeter Req & Rsp ID different (RequestLedLightID:" + LedLightID2 + ", ReplyLedLightID:" + LedLightID1 + ")");
				
                AddDoCount(false);
                return null;
            }
        }
        if ((D2 & 0x70) != 0) {
            Log.w("Sdb_Driver", tList + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
			
            AddDoCount(false);
            return null;
        }

        // Same rule for the light: if its flag is set, the remaining payload must be empty.
        if ((D2 & (byte) (0x80)) != 0) { //필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D2 : LedLight Exist BIT Set !!!");
            if (ByteArray_ZeroCheck(btData, 2, 14) == true) {
                return new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();
            } else {
                Log.w("Sdb_Driver", tList + "D2 : LedLight Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + btData[2] + ")");
                return null;
            }
        } //필요한 정보가 없는 경우_끝

        //해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
        //이 경우, 기본 구성정보만 리턴해준다.
        //----

        if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
            Log.w("Sdb_Driver", tList + " - No Communication History");
			
            return new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();
        }

        //Validation
        //----
        if (Check_VersionPacket(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Check_VersionPacket  fail ... ");
			
            AddDoCount(false);
            return null;
        }
		
        byte D11 = btData[9];
        byte D12 = btData[10];
        if ((D12 & (~(0x01))) != 0) {
            Log.w("Sdb_Driver", tList + " D11 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D12));
            AddDoCount(false);
            return null;
        }

        byte D13 = btData[11];
        byte D15 = btData[13];
        // Each code takes its low bits from D13 or D14 and its high bits from D15. With D13=0xA5
        // and D15=0x90, Usage1 = 0x0A | 0x10 = 0x1A, and Usage2 = 0x05 | (bit 7 of D15 moved to
        // bit 4) = 0x15.
        final byte Usage1 = (byte) (((D13 >> 4) & 0x0F) | (D15 & 0x10));
        final byte Usage2 = (byte) (((D13 >> 0) & 0x0F) | ((D15 >> 3) & 0x10));
        
        byte D14 = btData[12];
        // Usage3 is bits 7..3 of D14, plus bits 2..3 of D15 moved to bits 5..6. Usage4 is bits
        // 2..0 of D14, plus bits 5..6 of D15 moved to bits 3..4. With D14=0xFB and D15=0x00,
        // Usage3=0x1F and Usage4=0x03. The masks drop the sign extension of the shifts.
        final byte Usage3 = (byte) (((D14 >> 3) & 0x1F) | ((D15 << 3) & 0x60));
        final byte Usage4 = (byte) (((D14 >> 0) & 0x07) | ((D15 >> 2) & 0x18));
        
        //Result
        //----

        Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass Info = new Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass();

        if (Info.Version.setData(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Info.Version.setData - Error");
            AddDoCount(false);
            return null;
        }


        //Support (1)
        //----
        byte Data = btData[9];
        if ((Data & (byte) (0x01)) != 0) {
            Info.Support.OnOff = true;
        }
        if ((Data & (byte) (0x02)) != 0) {
            Info.Support.Dimming = true;
        }

        if ((Data & (byte) (0x04)) != 0) {
            Info.Support.Color = true;
        }
        if ((Data & (byte) (0x08)) != 0) {
            Info.Support.VoltCheck = true;
        }

        if ((Data & (byte) (0x10)) != 0) {
            Info.Support.Sensor = true;
        }
        if ((Data & (byte) (0x20)) != 0) {
            Info.Support.SensorSensitAdjust = true;
        }

        if ((Data & (byte) (0x40)) != 0) {
            Info.Support.BoardTemp = true;
        }
        if ((Data & (byte) (0x80)) != 0) {
            Info.Support.FullControl_12ea = true;
        }


        //Support (2)
        //----
        Data = btData[10];
        if ((Data & (byte) (0x01)) != 0) {
            Info.Support.SensorDetectionCount = true;
        }


        //Info.Code
        //----
        Info.Code.Usage = Usage1;


        //Info.Code
        //----
        Info.Code.Controller = Usage2;


        //Info.Code
        //----
        Info.Code.Volume = Usage3;


        //Info.Code
        //----
        Info.Code.LightVendor = Usage4;

        Info.Install = true;
		
        AddDoCount(true);

        return Info;
    }




	// 확장 정보(LedLightExp)를 기본 정보(LedLight)로 변환해 되돌려준다.
	//-----------------------------------------------------------------------
	private Sdb_DataClasses.EnergyMeterClass.LedLightClass.InfoClass Converter_LedLightInfo_DefaultNExp(Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass InfoExp)
	{
		if(mDriver.GetReset() == true) return null;
		DeviceLog("[Converter_LedLightInfo_DefaultNExp]"+" Start");
		

		//Check Param
		//----
		if( InfoExp == null )
		{
			Log.w("Sdb_Driver", "[Converter_LedLightInfo_DefaultNExp]"+" Param : expInfo is null !!!");
			return null;
		}

		Sdb_DataClasses.EnergyMeterClass.LedLightClass.InfoClass Info = new Sdb_DataClasses.EnergyMeterClass.LedLightClass.InfoClass();


		Info.Support.OnOff     = InfoExp.Support.OnOff;
		Info.Support.Dimming   = InfoExp.Support.Dimming;
		Info.Support.Color     = InfoExp.Support.Color;
		Info.Code.Usage        = InfoExp.Code.Usage;

		return Info;
	}






    /**
     * Energy Meter Concent - Get Information
     */
    private Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Send_GetInfo_Concent(byte emIndex, byte concentIndex) {
        if (mDriver.GetReset() == true) return null;

        byte ConcentCnt;

        String tList = "[GetInfo_Concent:" + "E" + (emIndex + 1) + "," + "C" + (concentIndex + 1) + "]";
        DeviceLog(tList + " Start");

        //Check Parameter
        //----
        if (!mDriver.Device.CheckEmIndex(emIndex)) {
            tList = tList + " Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")";
            Log.w("Sdb_Driver", tList);
            return null;
        }

        ConcentCnt = mDriver.Device.GetConcentCount(emIndex);
        // concentIndex must be below the count that the device reports for this meter.
        if ((ConcentCnt < 0) || (concentIndex >= ConcentCnt)) {
            Log.w("Sdb_Driver", tList + " Param : ConcentIndex - Out Of Range !!! (ConcentCount:" + ConcentCnt + ", ConcentIndex:" + concentIndex + ")");
            return null;
        }



        //Send
        //----
        byte[] btData;
        {
            // Both IDs are sent one-based, the same as in Send_GetInfo_LedLight.
            byte D1 = (byte) (emIndex + 1);
            byte D2 = (byte) (concentIndex + 1);

            btData = SendNRead_Variable((byte) 81, (byte) 6, new byte[]{D1, D2});
        }

        if (btData == null) {
            tList = tList + " Reply is null";
            DeviceLog(tList);

            AddDoCount(false);
            return null;
        }

        if (btData.length != 10) {
            Log.w("Sdb_Driver", tList + " Reply.length  fail ... " + btData.length);

            AddDoCount(false);
            return null;
        }

        //D1
        //----
        byte D1;
        {
            D1 = btData[0];

            byte EnergyMeterID1 = (byte) (D1 & 0x0F);
            byte EnergyMeterID2 = (byte) (emIndex + 1);

            if (EnergyMeterID1 != EnergyMeterID2) {
                Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EnergyMeterID2 + ", ReplyEnergyID:" + EnergyMeterID1 + ")");

                AddDoCount(false);
                return null;
            }
        }

        if ((D1 & (byte) (0x70)) != 0) {
            Log.w("Sdb_Driver", tList + " D1 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D1));

            AddDoCount(false);
            return null;
        }


        // When the meter flag is set, bytes 2..9 must be zero, so the reply yields a default
        // InfoClass. Otherwise it yields null, and neither case is counted.
        if ((D1 & (byte) (0x80)) != 0) {//필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!!");
            if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
                return new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            } else {
                Log.w("Sdb_Driver", tList + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:1, data:" + btData[1] + ")");
                return null;
            }
        }//필요한 정보가 없는 경우_끝



        //D2
        //----
        byte D2;
        {
            D2 = btData[1];

            // The concent ID is only the low three bits, so only IDs 1 to 7 can match the request.
            byte ConcentID1 = (byte) (D2 & 0x07);
            byte ConcentID2 = (byte) (concentIndex + 1);

            if (ConcentID1 != ConcentID2) {
                Log.w("Sdb_Driver", tList + "D2 : EnergyMeter Req & Rsp ID different (RequestConcentID:" + ConcentID2 + ", ReplyConcentID:" + ConcentID1 + ")");
				
				AddDoCount(false);
                return null;
            }
        }

        // In D2, bits 3 to 6 must be zero. Bit 7 is the no-information flag.
        if ((D2 & (byte) (0x78)) != 0) {
            Log.w("Sdb_Driver", tList + " D2 : (Support) : Unused Bit Set !!! " + String.format("0x%02X", D2));
			
			AddDoCount(false);
            return null;
        }

        if ((D2 & (byte) (0x80)) != 0) {//필요한 정보가 없는 경우_시작
            Log.w("Sdb_Driver", tList + "D2 : Concent Exist BIT Set !!!");
            if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
                return new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
            } else {
                Log.w("Sdb_Driver", tList + "D2 : Concent Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:2, data:" + btData[2] + ")");
                return null;
            }
        }//필요한 정보가 없는 경우_끝



        //해당 그룹으로 기작 동안 한번도 구성정보를 획득한 적이 없습니다..
        //이 경우, 기본 구성정보만 리턴해준다.
        //----

        if (ByteArray_ZeroCheck(btData, 2, 9) == true) {
            Log.w("Sdb_Driver", tList + " - No Communication History");
			
            return new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();
        }


        //Validation
        //----
        if (Check_VersionPacket(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Check_VersionPacket  fail ... ");
			
			AddDoCount(false);
            return null;
        }

        //Concent Type
        //----
        {
            byte Data = btData[9];
            // The concent type byte must be exactly 1. Any other value rejects the reply.
            if (Data != 1) {
                Log.w("Sdb_Driver", tList + " D10 : Concent Type Error (data:" + String.format("0x%02X", Data) + ")");
				
				AddDoCount(false);
                return null;
            }
        }

        //Result
        //----

        Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Info = new Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass();

        if (Info.Version.setData(btData, 2) == false) {
            Log.w("Sdb_Driver", tList + " Info.Version.setData - Error");
			
			AddDoCount(false);
            return null;
        }

        Info.Install = true;
		
		AddDoCount(true);

        return Info;
    }





	// 버전정보 패킷 값 체크한다.
	//----------------------------------------------------
	private boolean Check_VersionPacket(byte[] nVerPacket, int nOffset )
	{
		if( nVerPacket == null )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] nVerPacket is null !!!");
			return false;
		}

		if( nVerPacket.length < nOffset + 7 )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] nVerPacket.length Error (length:" + nVerPacket.length + ")");
			return false;
		}

		byte Major, Month, Day;
		int Offset = nOffset;
		
		//Major Version
		//----
		Major = nVerPacket[Offset++];


		//Build Date
		//----
		Month  = nVerPacket[Offset++];
		// Signed byte, so raw 0x80 and above are negative and fail here. Only 1 to 12 pass.
		if( Month < 1 || Month > 12 )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] Build Date (Month) - Out of Range !!! " + ToByteString( Month ) );
			return false;
		}

		//---
		Day = nVerPacket[Offset++];
		// The day is checked only against 1 to 31, independent of the month, so 2/31 passes.
		if( Day < 1 || Day > 31 )
		{
			Log.w("Sdb_Driver", "[Check_VersionPacket] Build Date (Day) - Out of Range !!! " + ToByteString( Day ) );
			return false;
		}

		return true;
	}

}
