package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager {
    public static byte EM_INDEX_LIVING = 14;
    public static byte EM_SENSOR_LIGHT_ID = 5;
	private static Sdb_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter;
	private static Sdb_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter;

	private Driver mDriver;

	public static class DEVICE_INDEX
	{
		public static byte ALL = (byte)0xFF;
		public static byte ENERGY_METER = 0x00;		//EnergyMeter Start Index
		public static byte ENERGY_CONT = 0x10;		//16 (EnergyMeter End Index + 1)
		public static byte INTPOWER_CONT = 0x20;	//32
		public static byte DC_APU = 0x30; //48


		/**
		 * Java bytes are signed, so ALL (0xFF) arrives as -1 and fails every test here. Only
		 * 0..15, 0x10, 0x20 and 0x30 pass.
		 */
		public static boolean CheckRange(byte index){
			if(0x00 <= index && index <= 0x0F){ //0~15
				return true;
			}
			else if(index == ENERGY_CONT){
				return true;
			}
			else if(index == INTPOWER_CONT){
				return true;
			}
			else if(index == DC_APU){
				return true;
			}
			return false;
		}
		public static String ToString(byte index)
		{
			if(0x00 <= index && index <= 0x0F)
			{
				return (new StringBuilder()).append("ENERGY_METER ").append("#").append(index).toString();
			}
			else if(index == ENERGY_CONT)
			{
				return "ENERGY_CONT";
			}
			else if(index == INTPOWER_CONT)
			{
				return "INTPOWER_CONT";
			}
			else if(index == DC_APU)
			{
				return "DC_APU";
			}
			else
			{
				return "UnDefined";
			}
		}
	}
	

	//EnergyMeter Section
	private boolean UpdateVariables(byte emIndex, Sdb_DataClasses.EnergyMeterClass.InfoClass Info)
	{
		if(Info == null) return false;
		boolean bUpdated = false;
		if(!mDriver.Device.CheckEmIndex(emIndex))
		{
			Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
		}
		else
		{
			try
			{
                Sdb_DataClasses.EnergyMeterClass.InfoClass infoOld = null;
                // Index 14 reads the LivingRoom meter, not the BadRoom array. So these methods
                // never touch BadRoom_EnergyMeter[14].
                if(emIndex == EM_INDEX_LIVING) {
                    infoOld = mDriver.Device.LivingRoom_EnergyMeter.Info;
                }else {
                    infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Info;
                }

                // On the first installed report, only the device fields are set. No StatusChanged
                // fires and the Share statics are not refreshed. A report with Install false
                // leaves bUpdated false and stores nothing.
                if(!infoOld.Install)	//First
				{
					if(!Info.Install)	//Not Installed
					{
						bUpdated = false;
					}
					else
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Info = Info;
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setLedLightExp(Info.LightCount);
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(Info.ConcentCount);
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Info = Info;
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setLedLightExp(Info.LightCount);
                            // LedSensorLight is created only when SensorLightCount is above zero.
                            // A later count of zero leaves any existing object in place.
                            if(Info.SensorLightCount > 0){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight
                                        = new Sdb_DataClasses.EnergyMeterClass.LedSensorLightClass();
                            }
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setConcent(Info.ConcentCount);
                        }
						bUpdated = true;
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Info]" + " First Update !!!");
						Log.i("Sdb_Driver", Info.ToString(emIndex));
					}
				}
				else	//Second or later
				{
					//Version 변경 체크
					if(!Info.Version.Equals(infoOld.Version))
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "-----------------------------------------------------");
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Info]" + " Version Changed !!!");
						Log.i("Sdb_Driver", "[OldInfo.Version]");
						Log.i("Sdb_Driver", infoOld.Version.ToString());
						Log.i("Sdb_Driver", "[NewInfo.Version]");
						Log.i("Sdb_Driver", Info.Version.ToString());
						Log.w("Sdb_Driver", "-----------------------------------------------------");
					}
					
					if(Info.LightCount != infoOld.LightCount)   //램프 개수가 달라졌을 경우
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "*****************************************************");
						Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Info]Warning !!!!  EM(" + emIndex + ") - LedLight Count Change..."
							+ " (OLD:" + infoOld.LightCount + " / NOW:" + Info.LightCount + ")");
						Log.w("Sdb_Driver", "*****************************************************");
					}
					
					if(Info.ConcentCount != infoOld.ConcentCount) //Concent 개수가 달라졌을 경우
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "*****************************************************");
						Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Info]Warning !!!!  EM(" + emIndex + ") - Concent Count Change..."
								+ " (OLD:" + infoOld.ConcentCount + " / NOW:" + Info.ConcentCount + ")");
						Log.w("Sdb_Driver", "*****************************************************");
					}
					
					//변동 내용이 존재시에 변수 설정/LOG 표시 후 Event 전송
					if(bUpdated)
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Info = Info;
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setLedLightExp(Info.LightCount);
                            mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(Info.ConcentCount);
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Info = Info;
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setLedLightExp(Info.LightCount);
                            if(Info.SensorLightCount > 0){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight
                                        = new Sdb_DataClasses.EnergyMeterClass.LedSensorLightClass();
                            }
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.setConcent(Info.ConcentCount);
                        }

                        // These are reference assignments, so the statics share the device's
                        // objects rather than holding snapshots.
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                        ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;
						StatusChanged(emIndex);						
						Log.i("Sdb_Driver", Info.ToString(emIndex));
					}
				}
			}
			catch(RuntimeException e)
			{
				bUpdated = false;
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
			catch(Exception e)
			{
				bUpdated = false;
				Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.Info]" + " - [Exception Error] ");
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
		}
		return bUpdated;		
	}

	/**
	 * ledIndex is not range-checked. An index outside the array ends in the RuntimeException catch
	 * and returns false.
	 */
	private boolean UpdateVariables(byte emIndex, byte ledIndex, Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass Info)
	{
		if(Info == null) return false;
		boolean bUpdated = false;
		if(!mDriver.Device.CheckEmIndex(emIndex))
		{
			Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.LedLightExp.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
		}
		else
		{
			try
			{
                Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass infoOld = null;
                if(emIndex == EM_INDEX_LIVING) {
                    infoOld = mDriver.Device.LivingRoom_EnergyMeter.Data.LedLightExp[ledIndex].Info;
                }else {
                    // On non-living meters, ledIndex 4 (EM_SENSOR_LIGHT_ID 5 minus 1) means the
                    // sensor light, not LedLightExp[4]. The living meter has no such exception.
                    if(ledIndex == (EM_SENSOR_LIGHT_ID - 1)){
                        infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight.Info;
                    }else {
                        infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedLightExp[ledIndex].Info;
                    }
                }

                if(!infoOld.Install)	//First
				{
					if(!Info.Install)	//Not Installed
					{
						bUpdated = false;
					}
					else
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.LedLightExp[ledIndex].Info = Info;
                        }else {
                            if(ledIndex == (EM_SENSOR_LIGHT_ID - 1)){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight.Info = Info;
                            }else {
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedLightExp[ledIndex].Info = Info;
                            }
                        }
						bUpdated = true;
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " First Update !!!");
						Log.i("Sdb_Driver", Info.ToString(emIndex, ledIndex));
					}
				}
				else	//Second or later
				{
					//Version 변경 체크
					if(!Info.Version.Equals(infoOld.Version))
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "-----------------------------------------------------");
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " Version Changed !!!");
						Log.i("Sdb_Driver", "[OldInfo.Version]");
						Log.i("Sdb_Driver", infoOld.Version.ToString());
						Log.i("Sdb_Driver", "[NewInfo.Version]");
						Log.i("Sdb_Driver", Info.Version.ToString());
						Log.w("Sdb_Driver", "-----------------------------------------------------");
					}
					else if(Info.Support.OnOff != infoOld.Support.OnOff    
							|| Info.Support.Dimming != infoOld.Support.Dimming 
							|| Info.Support.Color != infoOld.Support.Color 
							|| Info.Support.VoltCheck != infoOld.Support.VoltCheck 
							|| Info.Support.Sensor != infoOld.Support.Sensor 
							|| Info.Support.SensorSensitAdjust != infoOld.Support.SensorSensitAdjust 
							|| Info.Support.BoardTemp != infoOld.Support.BoardTemp
							|| Info.Support.FullControl_12ea != infoOld.Support.FullControl_12ea
							|| Info.Support.SensorDetectionCount != infoOld.Support.SensorDetectionCount)
					{
						bUpdated = true;
					}
					else if(Info.Code.Usage != infoOld.Code.Usage
							|| Info.Code.Controller != infoOld.Code.Controller
							|| Info.Code.Volume != infoOld.Code.Volume
							|| Info.Code.LightVendor != infoOld.Code.LightVendor)
					{
						bUpdated = true;
					}
					
					//변동 내용이 존재시에 변수 설정/LOG 표시 후 Event 전송
					if(bUpdated)
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.LedLightExp[ledIndex].Info = Info;
                        }else {
                            if(ledIndex == (EM_SENSOR_LIGHT_ID - 1)){
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedSensorLight.Info = Info;
                            }else {
                                mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.LedLightExp[ledIndex].Info = Info;
                            }
                        }
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                        ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;
						StatusChanged(emIndex);
						Log.i("Sdb_Driver", Info.ToString(emIndex, ledIndex));
					}
				}
			}
			catch(RuntimeException e)
			{
				bUpdated = false;
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
			catch(Exception e)
			{
				bUpdated = false;
				Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.LedLightExp.Info]" + " - [Exception Error] ");
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
		}
		return bUpdated;
	}

	/**
	 * concentIndex is not range-checked. A bad index is caught below and returns false.
	 */
	private boolean UpdateVariables(byte emIndex, byte concentIndex, Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass Info)
	{
		if(Info == null) return false;
		boolean bUpdated = false;
		if(!mDriver.Device.CheckEmIndex(emIndex))
		{
			Log.w("Sdb_Driver","[UpdateVariables.EnergyMeter.Concent.Info] Param : EmIndex - Out Of Range !!! (EmIndex:" + emIndex + ")");
		}
		else
		{
			try
			{
                Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass infoOld = null;
                if(emIndex == EM_INDEX_LIVING) {
                    infoOld = mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[concentIndex].Info;
                }else {
                    infoOld = mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.Concent[concentIndex].Info;
                }

                if(!infoOld.Install)	//First
				{
					if(!Info.Install)	//Not Installed
					{
						bUpdated = false;
					}
					else
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[concentIndex].Info = Info;
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.Concent[concentIndex].Info = Info;
                        }
						bUpdated = true;
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " First Update !!!");
						Log.i("Sdb_Driver", Info.ToString(emIndex, concentIndex));
					}
				}
				else	//Second or later
				{
					//Version 변경 체크
					if(!Info.Version.Equals(infoOld.Version))
					{
						bUpdated = true;
						Log.w("Sdb_Driver", "-----------------------------------------------------");
						Log.i("Sdb_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " Version Changed !!!");
						Log.i("Sdb_Driver", "[OldInfo.Version]");
						Log.i("Sdb_Driver", infoOld.Version.ToString());
						Log.i("Sdb_Driver", "[NewInfo.Version]");
						Log.i("Sdb_Driver", Info.Version.ToString());
						Log.w("Sdb_Driver", "-----------------------------------------------------");
					}
					
					//변동 내용이 존재시에 변수 설정/LOG 표시 후 Event 전송
					if(bUpdated)
					{
                        if(emIndex == EM_INDEX_LIVING) {
                            mDriver.Device.LivingRoom_EnergyMeter.Data.Concent[concentIndex].Info = Info;
                        }else {
                            mDriver.Device.BadRoom_EnergyMeter[emIndex].Data.Concent[concentIndex].Info = Info;
                        }
                        ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                        ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;
						StatusChanged(emIndex);
						Log.i("Sdb_Driver", Info.ToString(emIndex, concentIndex));
					}
				}
			}
			catch(RuntimeException e)
			{
				bUpdated = false;
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
			catch(Exception e)
			{
				bUpdated = false;
				Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.Concent.Info]" + " - [Exception Error] ");
				LogUtil.errorLogInfo("","Sdb_Driver",e);
			}
		}
		return bUpdated;
	}

	
	//Energy Controller
	private boolean UpdateVariables(Sdb_DataClasses.EnergyControllerClass.DataClass Data)
	{
		if(Data == null) return false;
		boolean bUpdated = false;
        Sdb_DataClasses.EnergyControllerClass.DataClass dataOld = mDriver.Device.EnergyController.Data;
		// A null Data means nothing has been received yet. The first packet is stored whole and
		// the lights are set from its batch-off state. No notify broadcast is sent.
		if(dataOld == null)   //첫 수신
		{
			bUpdated = true;
			mDriver.Device.EnergyController.Data = Data;
			DeviceLog("[UpdateVariables.EnergyController.Data]" + " First Update !!!");
			StatusChanged(DEVICE_INDEX.ENERGY_CONT);
			DeviceLog(Data.ToString());
			
			// SET means batch-off is active, so all lights go off. CLR turns them all back on.
			if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.SET)
			{
				SetAllLightStatus(false);
			}
			else if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.CLR)
			{
				SetAllLightStatus(true);
			}
		}
		else
		{
			// nKind stays 0 unless the batch-off status changed to SET (1051) or CLR (1050).
			int nKind = 0;
			if(Data.BatchOffStatus != dataOld.BatchOffStatus)
			{
				bUpdated = true;
				// The batch-off release timer restarts on every change of status, whichever
				// direction it goes.
				mDriver.Alarm.BatchOff_ReleaseCheck.ResetReleaseTimeTick();
				if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.SET)	//일괄 소등 설정
				{					
					SetAllLightStatus(false);
					nKind = 1051;	//NOTIFY_ALL_LIGHT_OFF
					Log.i("Sdb_Driver", "[UpdateVariables.EnergyController.Data]");
					Log.i("Sdb_Driver", "======================================");
					Log.i("Sdb_Driver", "SendNotifyKindBR(NOTIFY_ALL_LIGHT_OFF)");
					Log.i("Sdb_Driver", "======================================");
				}
				else if(Data.BatchOffStatus == Sdb_DataClasses.BATCHOFF_STATUS.CLR)	//일괄 소등 해제
				{
					// The clear time is recorded only when batch-off is released, not when it is
					// set.
					mDriver.Device.BatchOff_Clear_Time = System.currentTimeMillis();
					SetAllLightStatus(true);
					
					nKind = 1050;	//NOTIFY_ALL_LIGHT_ON
					Log.i("Sdb_Driver", "[UpdateVariables.EnergyController.Data]");
					Log.i("Sdb_Driver", "======================================");
					Log.i("Sdb_Driver", "SendNotifyKindBR(NOTIFY_ALL_LIGHT_ON)");
					Log.i("Sdb_Driver", "======================================");
				}
				// If the new status is neither SET nor CLR, nKind stays 0 and 0 is still
				// broadcast.
				super.SendNotifyKindBR(nKind);
			}
			if(Data.OutingStatus != dataOld.OutingStatus)
			{
				//외출 모드 설정(DB값과 비교)
				int nDB_Status = DB_GetAlarmStatus();
				byte nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.NO_INFO;
				switch(nDB_Status)
				{
				case 0:		//해제
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
					break;
				case 5:   //해제
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
					break;
				case 6:   //설정
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
					break;
				case 3:		//설정
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
					break;
				default:
					nStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
					break;
				}
				// When the device disagrees with the stored status, polling is asked to resync
				// outing. The device value is still stored below.
				if(Data.OutingStatus != nStatus)
				{
					//디바이스에 외출모드 동기화 실행
					mDriver.Polling.Set_OutingSync(true);
					Log.i("Sdb_Driver", "[UpdateVariables.EnergyController.Data] " + "OutingStatus Different Check (DB:" + nDB_Status
							+ ", Device:" + Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.ToString(Data.OutingStatus));
				}
				// Any change of the outing flag counts as an update, whether or not it matches the
				// stored status.
				bUpdated = true;
			}
			if(Data.LightLimitControl != dataOld.LightLimitControl)
			{
				bUpdated = true;
			}
			if(Data.LighLimitLevel != dataOld.LighLimitLevel)
			{
				bUpdated = true;
			}
			if(Data.SmartPhoneLightControl != dataOld.SmartPhoneLightControl)
			{
				bUpdated = true;
			}
			
			// Data is replaced only when one of the five compared fields changed. A change in any
			// other field is not stored.
			if(bUpdated)
			{
				mDriver.Device.EnergyController.Data = Data;
				StatusChanged(DEVICE_INDEX.ENERGY_CONT);
				DeviceLog(Data.ToString());				
			}
		}
		
		return bUpdated;		
	}
}
