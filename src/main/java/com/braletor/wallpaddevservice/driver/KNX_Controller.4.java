package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.util.LogUtil;

/**
 * Answers the host with semicolon-separated result strings built from mDriver.Device, and queries
 * the master controller and the energy meters, turning each reply into a data-class object.
 */
public class KNX_Controller extends DeviceManager
{
	// PRIVATE, INTERNAL VARIABLES
	private Driver mDriver;
	/**
	 * Passed to GetConcentCount to ask for the living room meter; bathroom meters use indexes
	 * counted from 0.
	 */
	public static byte EM_INDEX_LIVING = -1;




	/**
	 * Returns "SUCCESS;" and the master controller fields in a fixed order, "FAIL;-110" when
	 * polling is not ready or data is missing, or "FAIL;-100000" if an exception is caught.
	 */
	private String RefreshResult_MasterCont()
	{
		String REC = "FAIL;-100000";
		DeviceLog("[RefreshResult_MasterCont]" + " Start");

		// Polling status 0 or 1 counts as not ready, so no device data is read before polling has
		// moved past those states.
		if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
		{
			Log.w("KNX_Driver", "[RefreshResult_MasterCont] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
			return "FAIL;-110";
		}

		try
		{

			if(mDriver == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " mDriver is null : Error");
				return "FAIL;-110";
			}

			if(mDriver.Device.MasterController == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " mDriver.Device.EnergyController is null : Error");
				return "FAIL;-110";
			}

			KNX_DataClasses.MasterControllerClass.InfoClass Info = mDriver.Device.MasterController.Info;
			KNX_DataClasses.MasterControllerClass.DataClass  Data  = mDriver.Device.MasterController.Data;

			if(Info == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " Info is null : Error");
				return "FAIL;-110";
			}

			if(Data == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_MasterCont]" + " Data is null : Error");
				return "FAIL;-110";
			}

			// The reader splits this string by position, so adding or reordering a field changes
			// every later index.
			REC = "SUCCESS" + ";"
					+ Info.Install + ";"
					+ Info.Version.getStringData()
					+ Info.Liv_EnergyMeterCount + ";"
					+ Info.Bad_EnergyMeterCount + ";"
					+ Info.Light_SwitchCount + ";"
					+ Data.PowerFault_Status + ";"
					+ Data.Fault_KnxGwComm + ";"
					+ Data.Fault_KnxGwSet + ";"
					+ Data.Fault_EmComm + ";"
					+ Data.Fault_LightSwitchComm + ";"
					+ Data.OutingStatus + ";"
					+ Data.BatchOffStatus + ";"
					+ Data.AllConcentStatus;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("KNX_Driver", "[RefreshResult_MasterCont]" + " [Exception Error]");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		DeviceLog("[RefreshResult_MasterCont] return : " + REC);

		return REC;
	}

	/**
	 * Format: SUCCESS;livingLights;livingConcents;bathCount; then lights;concents; per bathroom
	 * meter, then switchCount; then one count per switch. Two bathroom meters and one switch give
	 * "SUCCESS;L;C;2;l0;c0;l1;c1;1;s0;", with a trailing separator.
	 */
	private String RefreshResult_GetEnergyMeterCount()
	{
		String REC = "FAIL;-100000";
		DeviceLog("[RefreshResult_GetEnergyMeterCount]" + " Start");

		if (mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
		{
			Log.w("KNX_Driver", "[RefreshResult_GetEnergyMeterCount] mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
			return "FAIL;-110";
		}

		try
		{
			if(mDriver == null)
			{
				Log.w("KNX_Driver", "[RefreshResult_GetEnergyMeterCount]" + " mDriver is null : Error");
				return "FAIL;-110";
			}

			// the result is built apart so that a failure leaves REC at its FAIL value
			String Result = "SUCCESS" + ";" + mDriver.Device.GetLivingLightCount() + ";" + mDriver.Device.GetConcentCount(EM_INDEX_LIVING) + ";" + mDriver.Device.BadRoom_Em_Count + ";";
			// The loop bound comes from BadRoom_Em_Count, so the number of pairs always equals the
			// count written just before them.
			for (byte emidx = 0; emidx < mDriver.Device.BadRoom_Em_Count; emidx++)
			{
				Result += mDriver.Device.GetBadLightCount(emidx) + ";" + mDriver.Device.GetConcentCount(emidx) + ";";
			}
			Result += mDriver.Device.Light_Switch_Count + ";";
			for(byte idx = 0; idx < mDriver.Device.Light_Switch_Count; idx++)
			{
				Result += mDriver.Device.GetLightSwitchCount(idx) + ";";
			}
			REC = Result;
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("KNX_Driver", "[RefreshResult_GetEnergyMeterCount]" + " [Exception Error]");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		DeviceLog("[RefreshResult_GetEnergyMeterCount] return : " + REC);

		return REC;

	}

	/**
	 * Reads the master controller info with command (1,1). Returns null when a reset is pending or
	 * the reply is rejected. Every reply outcome calls AddDoCount once: false on rejection, true
	 * on success.
	 */
	private KNX_DataClasses.MasterControllerClass.InfoClass Send_GetInfo_MasterCont()
	{
		if(mDriver.GetReset())
			return null;

		DeviceLog("[Send_GetInfo_MasterCont]" + " Start");

		KNX_DataClasses.MasterControllerClass.InfoClass Info =  null;

		byte[] Reply = SendNRead_Variable((byte)1, (byte)1, null);


		// Reply layout: version from offset 0, byte 8 fault bits (bit 1 gateway communication, bit
		// 0 gateway setting), and bytes 9 to 11 holding the living meter, bathroom meter and light
		// switch counts.
		if(Reply == null)
		{
			DeviceLog("[Send_GetInfo_MasterCont]" + " Reply is null");
			AddDoCount(false);
			return Info;
		}
		else if(Reply.length != 12)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] Reply.length  fail ... " + Reply.length);
			AddDoCount(false);
			return Info;
		}
		else if(Check_VersionPacket(Reply, 0) == false)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont]" + " Check_VersionPacket  fail ... ");
			AddDoCount(false);
			return Info;
		}
		else if((Reply[8] & 0x02) > 0x01 || (Reply[8] & 0x01) > 0x01)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] KNX G/W Communication Fail !!! " + ToByteString(Reply[8]));
			AddDoCount(false);
			return Info;
		}
		else if(Reply[9] < 0  || Reply[9] > 15)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] Living Room EnergyMeter Count - Out of Range !!! " + ToByteString(Reply[9]));
			AddDoCount(false);
			return Info;
		}
		else if(Reply[10] < 0  || Reply[10] > 15)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] Bad Room EnergyMeter Count - Out of Range !!! " + ToByteString(Reply[10]));
			AddDoCount(false);
			return Info;
		}
		else if(Reply[11] < 0  || Reply[11] > 15)
		{
			Log.w("KNX_Driver", "[Send_GetInfo_MasterCont] LightSW(NetworkSW) Count - Out of Range !!! " + ToByteString(Reply[11]));
			AddDoCount(false);
			return Info;
		}
		else
		{
			// Info is created only after every check passes. A version parse failure returns null
			// rather than a half-filled object.
			Info = new KNX_DataClasses.MasterControllerClass.InfoClass();

			if(Info.Version.setData(Reply, 0) == false)
			{
				Log.w("KNX_Driver", "[Send_GetInfo_MasterCont]" + " Info.Version.setData - Error");
				AddDoCount(false);
				return null;
			}
			else
			{
				Info.Fault_KnxGwComm = ((Reply[8] & 0x02)) == 0 ? false : true;
				Info.Fault_KnxGwSet = ((Reply[8] & 0x01)) == 0  ? false : true;
				Info.Liv_EnergyMeterCount = Reply[9];
				Info.Bad_EnergyMeterCount = Reply[10];
				Info.Light_SwitchCount = Reply[11];

				Info.Install = true;
				AddDoCount(true);
			}
		}

		return Info;
	}

    /**
     * Reads the living room meter with command (1,3) and fixed meter ID 1.
     */
    private KNX_DataClasses.EnergyMeterClass.InfoClass Send_GetInfo_LivingEnergyMeter()
    {
    	if(mDriver.GetReset())
			return null;

        DeviceLog("[Send_GetInfo_LivingEnergyMeter:1]" + " Start");
        final byte EmIndex = 1;

        KNX_DataClasses.EnergyMeterClass.InfoClass Info =  null;

        if(mDriver.Device.CheckEmIndex(EmIndex) == false)
        {
          	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
      		return Info;
        }

        final byte SendID = (byte)(EmIndex);
  	    byte[] SndData = new byte[]{SendID};
  		byte[] Reply = SendNRead_Variable((byte)1, (byte)3, SndData);

  		if(Reply == null)
  		{
          	DeviceLog("[Send_GetInfo_LivingEnergyMeter:1]" + " Reply is null");
       		AddDoCount(false);
       		return Info;
        }
  		else if(Reply.length != 18)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] Reply.length  fail ... " + Reply.length);
       		AddDoCount(false);
       		return Info;
  		}
  		else if(SendID != ((byte)(Reply[0] & 0x0F)))
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]D1 : EnergyMeterI Req & Rsp ID different (RequestEnergyID:"+SendID+", ReplyEnergyID:"+((byte)(Reply[0] & 0x0F))+")");
       		AddDoCount(false);
       		return Info;
  		}
  		else if((Reply[0] & 0x80) != 0)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + "D1 : EnergyMeter Exist BIT Set !!!");
  			boolean alldataiszero = ByteArray_ZeroCheck(Reply, 1, Reply.length);

  			if(alldataiszero == false)
  			{
  				Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:1, data:"+Reply[1]+")");
  				return Info;//DO count를 차감하지 않음.
  			}
  			else
  				return new KNX_DataClasses.EnergyMeterClass.InfoClass();
  		}
  		else if(ByteArray_ZeroCheck(Reply, 1, Reply.length))
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " - No Communication History");
  			return new KNX_DataClasses.EnergyMeterClass.InfoClass();//통신이력 없음
  		}
  		else if(Check_VersionPacket(Reply, 1) == false)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " Check_VersionPacket  fail ... ");
       		AddDoCount(false);
       		return Info;
  		}
  		else if(((byte)(Reply[11] & 0x01)) != 0x00 && ((byte)(Reply[11] & 0x01)) != 0x01)
    	{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D12 : Linkage_Info - Out of Range !!! " + ((byte)(Reply[11] & 0x01)));
     		AddDoCount(false);
     		return Info;
    	}
  		else if(((byte)(Reply[13] & 0x07)) < 0 || ((byte)(Reply[13] & 0x07)) > 10)
  		{
  			Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : Light Count - Out of Range !!! " + ((byte)(Reply[13] & 0x07)));
     		AddDoCount(false);
     		return Info;
  		}
	    else if(((byte)(Reply[14] & 0x0F)) < 0 || ((byte)(Reply[14] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[14] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[14] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[15] & 0x0F)) < 0 || ((byte)(Reply[15] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[15] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[15] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[17] & 0x07)) < 0 || ((byte)(Reply[17] & 0x07)) > 4)
	    {
	    	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1] D18 : ConcentCount - Out of Range !!! " + ToByteString(((byte)(Reply[17] & 0x07))));
	   		AddDoCount(false);
	   		return Info;
	    }
  	    else
  	    {
  		    Info = new KNX_DataClasses.EnergyMeterClass.InfoClass();

  		    if(Info.Version.setData(Reply, 1) == false)
            {
            	Log.w("KNX_Driver", "[Send_GetInfo_LivingEnergyMeter:1]" + " Info.Version.setData - Error");
          		AddDoCount(false);
          		return null;
            }
            else
            {
            	// Field layout: byte 11 bit 0 linkage, byte 13 low 3 bits light count, byte 14
            	// nibbles types 1 and 2, byte 15 nibbles types 3 and 4, byte 17 low 3 bits concent
            	// count.
            	Info.Linkage_Info = ((byte)(Reply[11] & 0x01));
            	Info.LightCount = ((byte)(Reply[13] & 0x07));
            	Info.LightType_1 = ((byte)(Reply[14] & 0x0F));
            	// The shift sign-extends a negative byte and the mask removes the extra bits: 0xA5
            	// gives type 1 = 5 and type 2 = 10.
            	Info.LightType_2 = (byte)((Reply[14] >> 4) & 0x0F);
            	Info.LightType_3 = ((byte)(Reply[15] & 0x0F));
            	Info.LightType_4 = (byte)((Reply[15] >> 4) & 0x0F);
            	Info.ConcentCount = ((byte)(Reply[17] & 0x07));

      		    Info.Install = true;
      		    AddDoCount(true);
            }
  	    }

  		return Info;
    }

    /**
     * Reads a bathroom meter with command (1,4). EmIndex counts from 0, while the meter ID and the
     * log tag count from 1. The reply rules and the AddDoCount handling match the living room
     * meter.
     */
    private KNX_DataClasses.EnergyMeterClass.InfoClass Send_GetInfo_BadEnergyMeter(byte EmIndex)
    {
    	if(mDriver.GetReset())
			return null;

        DeviceLog("[Send_GetInfo_BadEnergyMeter:"+(EmIndex+1)+"]" + " Start");

        KNX_DataClasses.EnergyMeterClass.InfoClass Info =  null;
        String LOG_TOP = "[Send_GetInfo_BadEnergyMeter:"+(EmIndex+1)+"]";


        // The range check runs on the 0-based EmIndex, not on the ID that is sent.
        if(mDriver.Device.CheckEmIndex(EmIndex) == false)
        {
          	Log.w("KNX_Driver", LOG_TOP + " Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
      		return Info;
        }

        // EmIndex 2 sends ID 3, and the reply's low nibble must then be 3. An ID above 15 can
        // never match that 4-bit echo.
        final byte SendID = (byte)(EmIndex+1);
  	    byte[] SndData = new byte[]{SendID};
  		byte[] Reply = SendNRead_Variable((byte)1, (byte)4, SndData);

  		if(Reply == null)
  		{
          	DeviceLog(LOG_TOP + " Reply is null");
       		AddDoCount(false);
       		return Info;
        }
  		else if(Reply.length != 18)
  		{
  			Log.w("KNX_Driver", LOG_TOP + " Reply.length  fail ... " + Reply.length);
       		AddDoCount(false);
       		return Info;
  		}
  		else if(SendID != ((byte)(Reply[0] & 0x0F)))
  		{
  			Log.w("KNX_Driver", LOG_TOP+"D1 : EnergyMeterI Req & Rsp ID different (RequestEnergyID:"+SendID+", ReplyEnergyID:"+((byte)(Reply[0] & 0x0F))+")");
       		AddDoCount(false);
       		return Info;
  		}
  		else if((Reply[0] & 0x80) != 0)
  		{
  			Log.w("KNX_Driver", LOG_TOP + "D1 : EnergyMeter Exist BIT Set !!!");
  			boolean alldataiszero = ByteArray_ZeroCheck(Reply, 1, Reply.length);

  			if(alldataiszero == false)
  			{
  				Log.w("KNX_Driver", LOG_TOP + "D1 : EnergyMeter Exist BIT Set !!! - Next Data is not 0x00 afterwards !!! (index:1, data:"+Reply[1]+")");
  				return Info;//DO count를 차감하지 않음.
  			}
  			else
  				return new KNX_DataClasses.EnergyMeterClass.InfoClass();
  		}
  		else if(ByteArray_ZeroCheck(Reply, 1, Reply.length))
  		{
  			Log.w("KNX_Driver", LOG_TOP + " - No Communication History");
  			return new KNX_DataClasses.EnergyMeterClass.InfoClass();//통신이력 없음
  		}
  		else if(Check_VersionPacket(Reply, 1) == false)
  		{
  			Log.w("KNX_Driver", LOG_TOP + " Check_VersionPacket  fail ... ");
       		AddDoCount(false);
       		return Info;
  		}
  		else if(((byte)(Reply[11] & 0x01)) != 0x00 && ((byte)(Reply[11] & 0x01)) != 0x01)
    	{
  			Log.w("KNX_Driver", LOG_TOP + " D12 : Linkage_Info - Out of Range !!! " + ((byte)(Reply[11] & 0x01)));
     		AddDoCount(false);
     		return Info;
    	}
  		else if(((byte)(Reply[13] & 0x07)) < 0 || ((byte)(Reply[13] & 0x07)) > 10)
  		{
  			Log.w("KNX_Driver", LOG_TOP + " D14 : Light Count - Out of Range !!! " + ((byte)(Reply[13] & 0x07)));
     		AddDoCount(false);
     		return Info;
  		}
	    else if(((byte)(Reply[14] & 0x0F)) < 0 || ((byte)(Reply[14] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[14] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[14] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[14] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[15] & 0x0F)) < 0 || ((byte)(Reply[15] & 0x0F)) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if((((byte)(Reply[15] >> 4)) & 0x0F) <  0 ||(((byte)(Reply[15] >> 4)) & 0x0F) > 15)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D14 : LightType_1 Count - Out of Range !!! " + ((byte)(Reply[15] & 0x0F)));
	   		AddDoCount(false);
	   		return Info;
	    }
	    else if(((byte)(Reply[17] & 0x07)) < 0 || ((byte)(Reply[17] & 0x07)) > 4)
	    {
	    	Log.w("KNX_Driver", LOG_TOP + " D18 : ConcentCount - Out of Range !!! " + ToByteString(((byte)(Reply[17] & 0x07))));
	   		AddDoCount(false);
	   		return Info;
	    }
  	    else
  	    {
  		    Info = new KNX_DataClasses.EnergyMeterClass.InfoClass();

  		    if(Info.Version.setData(Reply, 1) == false)
            {
            	Log.w("KNX_Driver", LOG_TOP + " Info.Version.setData - Error");
          		AddDoCount(false);
          		return null;
            }
            else
            {
            	Info.Linkage_Info = ((byte)(Reply[11] & 0x01));
            	Info.LightCount = ((byte)(Reply[13] & 0x07));
            	Info.LightType_1 = ((byte)(Reply[14] & 0x0F));
            	Info.LightType_2 = (byte)((Reply[14] >> 4) & 0x0F);
            	Info.LightType_3 = ((byte)(Reply[15] & 0x0F));
            	Info.LightType_4 = (byte)((Reply[15] >> 4) & 0x0F);
            	Info.ConcentCount = ((byte)(Reply[17] & 0x07));

      		    Info.Install = true;
      		    AddDoCount(true);
            }
  	    }

  		return Info;


    }
}
