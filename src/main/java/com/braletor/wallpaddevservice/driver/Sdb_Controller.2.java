package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.WallPadSmartLightSystem.WallPadSmartLight;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager 
{

	private WallPadSmartLight wallPadSmartLight;
	
	/**
	 * Alarm kind codes 0..4; CheckRange accepts exactly these and ToString names them.
	 */
	public static class ALARM_KIND
	{
		public static byte NONE                 = 0;
		public static byte DCAPU                = 1;
		public static byte ENERGYMETER          = 2;
		public static byte LIGHT                = 3;
		public static byte ENERGYCONTROLLER     = 4;
		
		public static boolean CheckRange(byte AlarmKind)
		{
		
			if ( AlarmKind == ALARM_KIND.NONE )
				return true;
			if ( AlarmKind == ALARM_KIND.DCAPU )
				return true;
			if ( AlarmKind == ALARM_KIND.ENERGYMETER )
				return true;
			if ( AlarmKind == ALARM_KIND.LIGHT )
				return true;
			if ( AlarmKind == ALARM_KIND.ENERGYCONTROLLER )
				return true;

			return false;
		}

		public static String ToString(byte AlarmKind)
		{
			if ( AlarmKind == ALARM_KIND.NONE )
				return "NONE";
			if ( AlarmKind == ALARM_KIND.DCAPU )
				return "DCAPU";
			if ( AlarmKind == ALARM_KIND.ENERGYMETER )
				return "ENERGYMETER";
			if ( AlarmKind == ALARM_KIND.LIGHT )
				return "LIGHT";
			if ( AlarmKind == ALARM_KIND.ENERGYCONTROLLER )
				return "ENERGYCONTROLLER";

			return "UnDefind";
		}
	}
	
	public static class DEVICE_INDEX
	{
		public static byte ENERGY_METER			=  0;		//0x00 ~ 0x0F
		public static byte ENERGY_CONT			= 16;		//0x10
		public static byte INTPOWER_CONT			= 32;		//0x20
		public static byte DC_APU				= 48;		//0x30

		/**
		 * -1 as a byte is 0xFF; CheckRange rejects it.
		 */
		public static byte ALL				= -1; 		//0xFF
		
		public static boolean CheckRange(byte DeviceIndex)
		{
			// Accepts meter index 15, but NoSinkCtrl routes meters only for 0..EM_INDEX_LIVING, so
			// a Refresh for 15 passes this check and ends with "FAIL;-1".
			if ( DeviceIndex >= 0 && DeviceIndex <= 15)	
				return true;

			if ( DeviceIndex == ENERGY_CONT )
				return true;
			
			if ( DeviceIndex == INTPOWER_CONT )
				return true;

			if ( DeviceIndex == DC_APU )
				return true;

			return false;
		}

		public static String ToString(byte DeviceIndex)
		{
			if ( DeviceIndex >= 0 && DeviceIndex <= 15)	
				return "ENERGY_METER #" + DeviceIndex;

			if ( DeviceIndex == ENERGY_CONT )
				return "ENERGY_CONT";
			
			if ( DeviceIndex == INTPOWER_CONT )
				return "INTPOWER_CONT";

			if ( DeviceIndex == DC_APU )
				return "DC_APU";

			return "UnDefined";
		}
	}

	
	
	/**
	 * Living room meter index; meter handling treats 0..14 as meters, this one included.
	 */
	public static byte EM_INDEX_LIVING              = 14; 
	public static byte EM_SENSOR_LIGHT_ID           =5; //센서등 ID
	
	private Driver mDriver;


	
	/**
	 * Reads one device's info and stores it. Indexes with no branch below, such as 15 or ALL,
	 * return false, and exceptions are logged and also give false.
	 */
	private boolean DeviceInfo_UpdateVariables(byte DeviceIndex, boolean Retry)
	{
		try
		{

		if ( DeviceIndex == DEVICE_INDEX.ENERGY_CONT )
		{
			// Up to 3 attempts, 50 ms apart. With Retry false, one missing reply returns false at
			// once.
			for (int i = 0; i < 3; i++)
			{
				Sdb_DataClasses.EnergyControllerClass.InfoClass Info = Send_GetInfo_EnergyCont();

				if ( Info != null )
				{
					return ( UpdateVariables(Info) );
				}

				if ( Retry == false )
					return false;

				Sleep(50);
			}

			return false;

		}


		if ( DeviceIndex == DEVICE_INDEX.INTPOWER_CONT )
		{
			for (int i = 0; i < 3; i++)
			{
				Sdb_DataClasses.IntPowerControllerClass.InfoClass Info = Send_GetInfo_IntPowerCont();

				if ( Info != null )
				{
					return ( UpdateVariables(Info) );
				}

				if ( Retry == false )
					return false;

				Sleep(50);
			}


			return false;
		}


		if ( DeviceIndex == DEVICE_INDEX.DC_APU )
		{
			for (int i = 0; i < 3; i++)
			{
				Sdb_DataClasses.DcApuClass.InfoClass Info = Send_GetInfo_DcApu();

				if ( Info != null )
				{
					return ( UpdateVariables(Info) );
				}

				if ( Retry == false )
					return false;

				Sleep(50);
			}

			return false;

		}


		
		if ( DeviceIndex >= 0 && DeviceIndex <= EM_INDEX_LIVING)
		{
			byte EmIndex = DeviceIndex;
			
			Sdb_DataClasses.EnergyMeterClass.InfoClass Info = null;

			for (int i = 0; i < 3; i++)
			{
				Info = Send_GetInfo_EnergyMeter( EmIndex );

				if ( Info != null )
				{
					UpdateVariables( EmIndex , Info );

					// When the meter answers but reports not installed, the loop asks again
					// without sleeping, whatever Retry is. An absent meter therefore costs three
					// requests and ends with false.
					if ( Info.Install == true )					// 장착유무 Defice Info RES 메시지의 개체 장착 유무 비트 ===> 장착 하지 않았을 때 정보읽기 Skip
					{
						LightConcentInfoRead(EmIndex, Info.LightCount, Info.SensorLightCount, Info.ConcentCount);

						return true;
					}

				}
				else
				{
					if ( Retry == false )
						return false;
					
					Sleep(50);
				}

			}
		}
		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Exception] DeviceInfo_UpdateVariables(byte DeviceIndex, boolean Retry)");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}

		return false;
	}



	
	//============================================================
	//	전체 장치 정보 읽기 (bIsSystemInit 시 EnergyController 응답 확인)
	//============================================================
	private boolean AllDevice_InfoRead(boolean bIsSystemInit)
	{
		byte DeviceIndex;
		
		DeviceLog("[AllDevice_InfoRead] Start (First:" + bIsSystemInit + ")");

		if (bIsSystemInit == true)
		{
			int ContCount = 0;
			
			// On system init the controller must answer at least 3 of 5 polls, 100 ms apart,
			// before any info read starts.
			for (int i = 0; i < 5; i++)
			{
				Sdb_DataClasses.EnergyControllerClass.DataClass Data = Send_Get_EnergyCont(false);
				
				if ( Data != null )
				{
					ContCount++;
				}

				Sleep(100);
			}
			
			if ( ContCount < 3 )
			{
				Log.i("Sdb_Driver", "[AllDevice_InfoRead]First - Reset Bit Clear - Fail... (Count:" + ContCount + ")");
				
				return false;
			}
			
			Log.i("Sdb_Driver", "[AllDevice_InfoRead]" + "First - Reset Bit Clear - OK !!!");
			
		}
		
		// The energy controller is read first because the meter loop below takes its count from
		// it. On system init a failed read aborts the whole pass.
		boolean DeviceInfoResult = DeviceInfo_UpdateVariables(DEVICE_INDEX.ENERGY_CONT, bIsSystemInit);
		
		if ( bIsSystemInit == true)
		{
			if (DeviceInfoResult == false)
			{
				return false;		// 0x10 : EnergyController Info Read Fail 

			}
		}



		DeviceIndex = DEVICE_INDEX.INTPOWER_CONT;

		
		// Results for these devices are not checked; a failed read leaves earlier values and the
		// pass still returns true.
		DeviceInfoResult = DeviceInfo_UpdateVariables(DeviceIndex, bIsSystemInit);
		
		
		
		DeviceIndex = DEVICE_INDEX.DC_APU;
		
		
		DeviceInfoResult = DeviceInfo_UpdateVariables(DeviceIndex, bIsSystemInit);
		


		DeviceInfoResult = DeviceInfo_UpdateVariables(EM_INDEX_LIVING, bIsSystemInit);
		


		
		
		// EmCount comes from the controller info read at 266. If that read failed outside system
		// init, the count from an earlier read is used.
		int EmCount = mDriver.Device.EnergyController.Info.EnergyMeterCount;

		for (int i = 0; i < EmCount; i++)
		{
			try
			{
				// Meters are addressed by loop position 0..EmCount-1. An exception stops the
				// remaining meters, but the method still returns true.
				DeviceIndex = (byte) i;
				
				
				DeviceInfoResult = DeviceInfo_UpdateVariables(DeviceIndex, bIsSystemInit);
			}
			catch (RuntimeException e)
			{
				LogUtil.errorLogInfo("", "Sdb_Driver", e);
				break;
			}
			catch (Exception e)
			{
				Log.e("Sdb_Driver", "[DeviceFirstInfoRead:BadRoom_EnergyMeter Em Info Read] Exception Error ");
				LogUtil.errorLogInfo("", "Sdb_Driver", e);
				break;
			}

		} // for End....


		return true;

	}

//===============================================
// 조명, 센서등, 콘센트 배선정보 읽기
//===============================================
	private void LightConcentInfoRead(byte EmIndex, byte LightCount, byte SensorLightCount,byte ConcentCount)
	{
		
		// Null replies are skipped and nothing is stored for that item. Counts at or below zero
		// send no request.
		try
		{
			
			
			if ( LightCount > 0)
			{
				
				for ( byte LightIndex = 0; LightIndex < LightCount; LightIndex++)
				{
					Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
							Send_GetInfo_LedLight(EmIndex, LightIndex);
					
					if (LedLightInfo != null) {
						UpdateVariables(EmIndex, LightIndex, LedLightInfo);
					}
					
				}	// End for => LightCount

			}
			
			/*
			 * 센서등 정보
			 * */
			
			if ( (EmIndex != EM_INDEX_LIVING) && (SensorLightCount > 0))
			{
				// The sensor light is fetched at the fixed light index EM_SENSOR_LIGHT_ID-1, which
				// is 4, not after the regular lights. The living room meter never asks for it.
				byte LightIndex = (byte)(EM_SENSOR_LIGHT_ID-1);	
				Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
						Send_GetInfo_LedLight(EmIndex, LightIndex);
				
				if (LedLightInfo != null) {
					UpdateVariables(EmIndex, LightIndex, LedLightInfo);
				}
			}
			
			

			
			if ( ConcentCount > 0)
			{
				for ( byte ConcentIndex = 0; ConcentIndex < ConcentCount; ConcentIndex++)
				{
					Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo =
							Send_GetInfo_Concent(EmIndex, ConcentIndex);
					
					if (ConcentInfo != null) {
						UpdateVariables(EmIndex, ConcentIndex, ConcentInfo);
					}
				}
			}


		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Exception] LightConcentInfoRead(byte EmIndex, byte LightCount, byte SensorLightCount, byte ConcentCount)");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
	}



	//===================================================================================================
	// 배선정보(조명/센서등/콘센트) 중 아직 읽혀지지 않은것이 있으면 다시 읽음
	//===================================================================================================
	private void CheckLightConcentInfoRead(byte EmIndex)
	{
		
		// Only items whose Install flag is still false are requested again. For the living room
		// meter, lights and the sensor light are not rechecked, but outlets are.
		try
		{
			Sdb_DataClasses.EnergyMeterClass.DataClass Data = null;
			
			if ( EmIndex == EM_INDEX_LIVING )
			{
				Data = mDriver.Device.LivingRoom_EnergyMeter.Data;
			}
			else
			{
				Data = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;
			}
			

			/*
			 * 거실 전등 배선정보 안 읽음
			 * */
			if ( EmIndex != EM_INDEX_LIVING ) 
			{
				byte LightCount = mDriver.Device.GetLightCount(EmIndex);
				
				if ( LightCount > 0 )
				{
					for ( byte LightIndex = 0; LightIndex < LightCount; LightIndex++)
					{
						
						// Indexing by count assumes LedLightExp and Concent hold at least that
						// many entries; a shorter array throws, is logged, and stops the remaining
						// checks.
						if ( Data.LedLightExp[LightIndex].Info.Install == false )
						{
							Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
									Send_GetInfo_LedLight(EmIndex, LightIndex);
							
							if ( LedLightInfo != null )
							{
								if ( UpdateVariables(EmIndex, LightIndex, LedLightInfo) == true )
								{
									Log.i("Sdb_Driver", "[CheckLightConcentInfoRead]"
											+ "- EmIndex:" + EmIndex 
											+ " , LightIndex:" + LightIndex
											+ "     Update !!!");
								}
							}
						}
						
					}	// End for => LightCount
				}
			}
			/*
			 * 센서등 배선정보 체크
			 * */
			if ( EmIndex != EM_INDEX_LIVING ) 
			{
			byte SensorLightCount = mDriver.Device.GetSensorLightCount(EmIndex);
			
			if ( SensorLightCount > 0)
			{
				byte LightIndex = (byte)(EM_SENSOR_LIGHT_ID-1);
				
			if ( Data.LedSensorLight.Info.Install == false )
			{
				Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass LedLightInfo =
						Send_GetInfo_LedLight(EmIndex, LightIndex);
				
				if ( LedLightInfo != null )
				{
					if ( UpdateVariables(EmIndex, LightIndex, LedLightInfo) == true )
					{
						Log.i("Sdb_Driver", "[CheckLightConcentInfoRead]"
								+ "- EmIndex:" + EmIndex 
								+ " , SensorLight"
								+ "     Update !!!");
					}
				}
			}
			}
			}

			byte ConcentCount = mDriver.Device.GetConcentCount(EmIndex);

			if ( ConcentCount > 0 )
			{
				for ( byte ConcentIndex = 0; ConcentIndex < ConcentCount; ConcentIndex++)
				{

					if ( Data.Concent[ConcentIndex].Info.Install == false )
					{
						Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo =
								Send_GetInfo_Concent(EmIndex, ConcentIndex);

						if ( ConcentInfo != null )
						{
							if ( UpdateVariables(EmIndex, ConcentIndex, ConcentInfo) == true )
							{
								Log.i("Sdb_Driver", "[CheckLightConcentInfoRead]"
										+ "- EmIndex:" + EmIndex 
										+ " , ConcentIndex:" + ConcentIndex
										+ "     Update !!!");
							}
						}
					}
				}	// End for => ConcentCount
			}

		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[CheckLightConcentInfoRead]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
	}





//===================================================
//Alarm Check Data Make Method
//===================================================
	private void Alarm_DataMake()
	{
		try
		{
			Log.i("Sdb_Driver", "[Alarm_DataMake]" + " Start");


			byte sdbAlarm = DB_GetSdbAlarm();
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#1. DB_GetSdbAlarm : " + ALARM_KIND.ToString(sdbAlarm));

			
			// AlarmKind starts as the stored alarm, so Alarm_Update writes to the DB and sends a
			// heartbeat only when FaultCheck differs from what was last saved.
			mDriver.Alarm.AlarmKind = sdbAlarm;


			byte Count = mDriver.Device.DcApu.Info.SMPSCnt;

			if ( Count > 0 )
				mDriver.Alarm.DcApu.setSMPS(Count);
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#2. DcApu - SMPS_Count : " + Count);


			Count = mDriver.Device.GetLightCount(EM_INDEX_LIVING);

			if ( Count > 0 )
				mDriver.Alarm.LivingRoom_EnergyMeter.setLight(Count);
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#3. LivingRoom_EnergyMeter - LightCount : " + Count);

			
			
			Count = mDriver.Device.BadRoom_Em_Count;
			
			Log.i("Sdb_Driver", "[Alarm_DataMake]#4. BadRoom_Em_Count : " + Count);

			if ( Count > 0 )
			{
				// The bathroom alarm array is sized before the loop indexes
				// BadRoom_EnergyMeter[EmIndex]. With a count of 0 it is not set at all.
				mDriver.Alarm.setBadRoom_EnergyMeter(Count);


				for ( byte EmIndex = 0; EmIndex < Count; EmIndex++)
				{
					byte LightCount = mDriver.Device.GetLightCount(EmIndex);

					if ( LightCount > 0 )
						mDriver.Alarm.BadRoom_EnergyMeter[EmIndex].setLight(LightCount);
					
					Log.i("Sdb_Driver", "[Alarm_DataMake]#5. Em - Light : EM" + EmIndex + " LightCount : " + LightCount);

				}
			}


			// Without wallPadSmartLight or its settings, the previous AlarmSettingValue stays and
			// is still logged below.
			if ( wallPadSmartLight != null )
			{
				WallPadSmartLight.AlarmSettingValue alarmSettingValue = wallPadSmartLight.GetAlarmSettingValue();

				if ( alarmSettingValue != null )
				{
					// 설정값은 기준전압 48.0 V 에 대한 편차
					mDriver.Alarm.AlarmSettingValue.EmMaxVolt     = alarmSettingValue.GetEM_MaxVolt() + 48.0;
					mDriver.Alarm.AlarmSettingValue.EmMinVolt     = 48.0 - alarmSettingValue.GetEM_MinVolt();
					mDriver.Alarm.AlarmSettingValue.EmTemp        = alarmSettingValue.GetEM_Temperature();


					mDriver.Alarm.AlarmSettingValue.LightMaxVolt = alarmSettingValue.GetLED_MaxVolt() + 48.0;
					mDriver.Alarm.AlarmSettingValue.LightMinVolt = 48.0 - alarmSettingValue.GetLED_MinVolt();
					mDriver.Alarm.AlarmSettingValue.LightTemp    = alarmSettingValue.GetLED_Temperature();

					mDriver.Alarm.AlarmSettingValue.DcApu_PwTotal = alarmSettingValue.GetDCAPU_Total();
					mDriver.Alarm.AlarmSettingValue.DcApu_PwCh1   = alarmSettingValue.GetDCAPU_Each1();
					mDriver.Alarm.AlarmSettingValue.DcApu_PwCh2   = alarmSettingValue.GetDCAPU_Each2();

					Log.i("Sdb_Driver", "[Alarm_DataMake]" + " GetAlarmSettingValue - DB Load... OK");
				}
				else
				{
					Log.w("Sdb_Driver", "[Alarm_DataMake]" + "GetAlarmSettingValue is  null !!!");
				}

			}

			Log.i("Sdb_Driver", mDriver.Alarm.AlarmSettingValue.ToString());


		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Make_AlarmData]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}


	}//========== Alarm_DataMake

	
	
	
	
	
	
	/*
	 * ConAcc_Monitor_DataMake
	 * 욕실 에너지미터 수에 맞춰 ConAcc_Monitor 데이터 생성
	 * */
	private void ConAcc_Monitor_DataMake()
	{
		try
		{
			Log.i("Sdb_Driver", "[ConAcc_Monitor_DataMake] - " + " Start");
			
			if ( mDriver.Device.BadRoom_EnergyMeter != null )
			{
				int Count = mDriver.Device.BadRoom_Em_Count;

				Log.i("Sdb_Driver", "[ConAcc_Monitor_DataMake] - #2. BadRoom_Em_Count : " + Count);
				
				if ( Count > 0)
				{
					mDriver.ConAcc_Monitor.setBadRoom_EnergyMeter( (byte)Count );
					// One slot more than the bathroom meter count, so 3 meters give 4 pause flags
					// and 4 timers. Nothing is set when the count is 0 or the meter array is null.
					mDriver.ConAcc_Monitor.isChecking_Pause = new boolean[Count + 1];
					/* 
					 * - Acc Strange 체크용 Timer 설정
					 * */
					mDriver.ConAcc_Monitor.set_AccStrangeTimer( Count + 1 );
				}
			}

		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[ConAcc_Monitor_DataMake]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}


	}//========== ConAcc_Monitor_DataMake
	
	

	//===============================================================
	// FaultCheck 결과가 이전 값과 다르면 DB에 저장 후 Update 
	//===============================================================
	private void Alarm_Update()
	{
		try
		{

			byte OldAlarmKind = mDriver.Alarm.AlarmKind;

			byte NewAlarmKind = mDriver.Alarm.FaultCheck();



			if ( NewAlarmKind != OldAlarmKind )
			{
				boolean SaveResult = this.DB_SetSdbAlarm(NewAlarmKind);
				
				if ( SaveResult == true)
				{
					// AlarmKind changes only after the DB save succeeds. On a failed save the old
					// value stays, so the next call sees the difference again and retries the
					// save.
					mDriver.Alarm.AlarmKind = NewAlarmKind;					// Update new Settings !!!
					this.ServerHeartBeatSend();
					
					Log.i("Sdb_Driver", "[Alarm_Update]" + "***************************************");
					Log.i("Sdb_Driver", "[Alarm_Update]" + "[Alarm_Update]");
					Log.i("Sdb_Driver", "[Alarm_Update]" + "***************************************");


					Log.i("Sdb_Driver", "[Alarm_Update]Old_AlarmKind : " + ALARM_KIND.ToString(OldAlarmKind));
					Log.i("Sdb_Driver", "[Alarm_Update]New_AlarmKind : " + ALARM_KIND.ToString(NewAlarmKind));
					Log.i("Sdb_Driver", "[Alarm_Update]DB Save result : " + SaveResult);
					
					Log.i("Sdb_Driver", "[Alarm_Update]" + "***************************************");

				}
				else
				{
					Log.i("Sdb_Driver", "[Alarm_Update]" + "DB_SetSdbAlarm Fail ... !!!");
				}
			}


			
			// The full alarm dump is logged only when log_sw is on and an alarm is active.
			if ( (log_sw == true) && (NewAlarmKind != ALARM_KIND.NONE) ) 
			{
				Log.i("Sdb_Driver", mDriver.Alarm.ToString());
			}





		}
		catch (RuntimeException e)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}
		catch (Exception e)
		{
			Log.e("Sdb_Driver", "[Alarm_Update]" + " Exception Error ");
			LogUtil.errorLogInfo("", "Sdb_Driver", e);
		}

	} //===========================Alarm Update...





	

	@Override
	public String NoSinkCtrl(String sCmd) {

		DeviceLog("[NoSinkCtrl] Start");
		
		
		// Polling status 0 and 1 are refused with -110 before the command is parsed.
		if ( mDriver.Polling.Status == 0 || mDriver.Polling.Status == 1)
		{
			Log.w("Sdb_Driver", "[NoSinkCtrl] - Not Yet !!!");

			return "FAIL;" + "-110";
		}
		
		CtrDevFormat CtrDevParam = GetCtrDevParamParsing(sCmd, 5);
		
		if ( CtrDevParam.ret != 0 )
		{
			Log.w("Sdb_Driver", "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + CtrDevParam.ret + ")");
			
			return "FAIL;" +"-2";
		}
		
		
		String DevKind = CtrDevParam.CmdStr;

		if ( DevKind == null )
		{
			return "FAIL;-1";
		}

		if ( DevKind.equals("Refresh") == true )
		{
			// param[0] is the device index; param[1] is read only for meters, where 0 turns off
			// retries.
			byte DeviceIndex = CtrDevParam.param[0];
			
			DeviceLog("[NoSinkCtrl] : Refresh(DeviceIndex:" + String.format("%02X", DeviceIndex) +")");
			
			if ( DEVICE_INDEX.CheckRange(DeviceIndex) == false )
			{
				// Only this rejection also stores its result in SHMem.retVal.
				SHMem.retVal = "FAIL;-300";
				return "FAIL;"+"-300";
			}

			DeviceLog("[Refresh] Index : " + DEVICE_INDEX.ToString(DeviceIndex));
			
			if ( DeviceIndex >= 0 && DeviceIndex <= EM_INDEX_LIVING)
			{
				boolean bVolterRetry = true;
				
				if ( CtrDevParam.param[1] == 0 )
					bVolterRetry = false;
								
				return RefreshResult_EnergyMeter(DeviceIndex, bVolterRetry);
			}


			if ( DeviceIndex == DEVICE_INDEX.ENERGY_CONT )
			{
				return RefreshResult_EnergyCont();
			}

			if ( DeviceIndex == DEVICE_INDEX.INTPOWER_CONT )
			{
				return RefreshResult_IntPowerController();
			}
			
			if ( DeviceIndex == DEVICE_INDEX.DC_APU )
			{
				return RefreshResult_DcApu();
			}

			
		}
		else if ( DevKind.equals("GetEnergyMeterCount") == true )
		{
			
			DeviceLog("[NoSinkCtrl] : Refresh - GetEnergyMeterCount");
			
			return RefreshResult_GetEnergyMeterCount();
		}
		
		else if ( DevKind.equals("Get_BathRoomSensorLight") == true )
		{
			DeviceLog("[NoSinkCtrl] : Refresh - GetBathRoomSensorLight");
			
			return RefreshResult_GetBathRoomSensorLight();
		}
		
		// Unknown commands, and Refresh indexes that pass CheckRange but match no branch, end
		// here.
		return "FAIL;" + "-1";
		
	}//================== Sdb_Controller NoSinkCtrl END
	
}
