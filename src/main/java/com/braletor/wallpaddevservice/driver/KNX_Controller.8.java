package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.util.LogUtil;

/**
 * Decodes energy meter replies and applies master controller info to the shared device model held
 * by mDriver.Device.
 */
public class KNX_Controller extends DeviceManager {
	
	private Driver mDriver = null;
	
	public static class DEVICE_INDEX{
		public static byte ALL = (byte)0xFF;
		public static byte ENERGY_METER = 0x00;
		public static byte LIVING_ENERGY_METER = 0x20;
		public static byte MASTER_CONT = 0x10;
		public static byte LIGHT_SWITCH = 0x30;
		
		
		/**
		 * Accepts energy meter indices 0 to 15, MASTER_CONT and LIGHT_SWITCH. ALL is (byte)0xFF,
		 * which is -1, so it fails the first test, and LIVING_ENERGY_METER is not accepted.
		 */
		public static boolean CheckRange(byte index){
			if(index >= 0 && index <= 15)return true;
			if(index == MASTER_CONT)return true;
			if(index == LIGHT_SWITCH)return true;
			return false;
		}
		
		public static String ToString(byte index){
			if(index >= 0 && index <= 15)return "ENERGY_METER #"+index;
			if(index == MASTER_CONT)return "MASTER_CONT";
			if(index == LIGHT_SWITCH)return "LIGHT_SWITCH";
			
			return "UnDefined";
		}
	}
	
	
	/**
	 * Returns null on any rejected field, short reply or exception. A change in light or concent
	 * count also resets the driver first.
	 */
	private KNX_DataClasses.EnergyMeterClass.DataClass ConcentEnergyMeter_ReplyParsing(byte CMD , byte EnergyMeterIndex , byte[] data){
		String logHead = "[EnergyMeter_ReplyParsing:CMD"+String.format("%02X", CMD)+", EmIndex:"+EnergyMeterIndex+"] ";
		if(data == null){
			DeviceLog(logHead + " Reply is null");
			return null;
		}
		// This only checks the minimum length. A reply that is shorter than its counts require
		// ends in the RuntimeException catch and returns null.
		if(data.length < 9){
			Log.w("KNX_Driver" , logHead + " Reply.length  fail ... " + data.length);
			return null;
		}
		
		// The reply carries a 1-based id in the low nibble of data[0]. For example, meter index 2
		// must answer with id 3.
		byte reqID = (byte)(EnergyMeterIndex+1);

		try{
			KNX_DataClasses.EnergyMeterClass.DataClass out = new KNX_DataClasses.EnergyMeterClass.DataClass();

			byte ConcentState = data[0];
			byte inner_reqID = (byte)(ConcentState & 0x0F);
			if(reqID != inner_reqID){
				Log.w("KNX_Driver" , logHead + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:"+reqID+", ReplyEnergyID:"+inner_reqID+")");
				return null;
			}

			if( (ConcentState & (byte)0x10) != 0){
				out.AlmostSenFault = true;
			}
			if( (ConcentState & (byte)0x20) != 0){
				out.WifiModuleFault = true;
			}
			if( (ConcentState & (byte)0x40) != 0){
				out.TempSenFault = true;
			}
			if( (ConcentState & (byte)0x80) != 0){
				out.CommFault = true;
			}


			int Offset = 1;

			// data[1] low nibble: bad light count, data[2]: concent count
			byte BadLightCount = (byte) (data[Offset++] & 0x0F);
			byte ConcentCount = data[Offset++] ;
			
			// Stored counts must match the reply. A mismatch means the installation changed, so
			// the driver is reset instead of parsing against stale layout.
			if(BadLightCount != mDriver.Device.GetBadLightCount(EnergyMeterIndex) ){
				Log.w("KNX_Driver" , logHead + "D6 : Dtected that the Count of Light has Changed. (Old:"+mDriver.Device.GetBadLightCount(EnergyMeterIndex)+", Now:"+BadLightCount+")");
				DriverResetBitCheck();
				DriverReset();
				return null;
			}
			if(ConcentCount != mDriver.Device.GetConcentCount(EnergyMeterIndex) ){
				Log.w("KNX_Driver" , logHead + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:"+mDriver.Device.GetConcentCount(EnergyMeterIndex)+", Now:"+ConcentCount+")");
				DriverResetBitCheck();
				DriverReset();
				return null;
			}

			
			if(BadLightCount != 0){
				out.setBadLight(BadLightCount);

				for(byte LightIndex = 0 ; LightIndex < BadLightCount ; ++LightIndex){
					KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass LightInfo = mDriver.Device.GetBadLightInfo(EnergyMeterIndex, LightIndex);
					if(LightInfo == null){
						Log.w("KNX_Driver" , logHead + " - GetLightInfo Error !!! (EmIndex:"+EnergyMeterIndex+", LightIndex:"+LightIndex+")");
						DriverResetBitCheck();
						DriverReset();
						return null;
					}
					// An installed light uses 7 bytes: status, on/off, dimming, color, sensor
					// setting, sensitivity and detection count.
					out.BadLight[LightIndex].Info = LightInfo;
					if( LightInfo.Install == true ){
						byte LightStatus = data[Offset++];
						byte Light_ID = (byte)(LightStatus & 0x0F);
						// Status low nibble is the 1-based light id, bits 0x70 must be clear, and
						// bit 0x80 flags a communication fault.
						if( ( LightIndex + 1 ) != Light_ID){
							Log.w("KNX_Driver" , logHead + "D" + (Offset + 1) + " : Light Req & Rsp ID different (RequestLedLightID:"+(LightIndex + 1)+", ReplyLedLightID:"+Light_ID+")");
							return null;
						}

						if( ((byte)(LightStatus & 0x70)) != (byte)0x00 ){
							String strLog = logHead + " D"+(Offset) +" : Light ID : Unused Bit Set !!! "+ String.format("0x%02X", LightStatus);
							Log.w("KNX_Driver" , strLog);
							return null;
						}
						if( (byte) (LightStatus & 0x80 )  != (byte)0x00 ){
							out.BadLight[LightIndex].Data.CommFault = true;
						}
						
						
						byte data2 = data[Offset++];
						switch(data2){
							case (byte)0x01 : out.BadLight[LightIndex].Data.OnOff = true; break;
							case (byte)0x02 : out.BadLight[LightIndex].Data.OnOff = false; break;
							default:{
								String strLog = logHead + "D"+(Offset + 1) +" : Light OnOff - Out Of Range !!! (data:"+data2+")";
								Log.w("KNX_Driver" , strLog);
								return null;
							}
						}
						
						data2 = data[Offset++];
						if( CheckNoInfoValue (data2) == true ){
							data2 = (byte)0;
						}else{
							// Bytes are signed, so values 0x80 to 0xFF read as negative and are
							// rejected by the < 0 test.
							if(data2 > 100 || data2 < 0){
								Log.w("KNX_Driver" , logHead + "D"+(Offset + 1) +" : Light Dimming - Out Of Range !!! (data:"+data2+")");
								return null;
							}
						}
						out.BadLight[LightIndex].Data.Dimming = data2;


						data2 = data[Offset++];
						if( CheckNoInfoValue (data2) == true ){
							data2 = (byte)0;
						}else{
							if (data2 > 100 || data2 < 0) {
								Log.w("KNX_Driver", logHead + "D" + (Offset + 1) + " : Light Color - Out Of Range !!! (data:" + data2 + ")");
								return null;
							}
						}
						out.BadLight[LightIndex].Data.Color = data2;

						// Sensor setting must be zero, and the next two sensor bytes must carry
						// the no-info value.
						data2 = data[Offset++];
						if((data2) !=  (byte)0x00){
							Log.w("KNX_Driver" , logHead + " D"+(Offset + 1) +" : Light Sensor Setting : Set Data !!!"+ String.format("0x%02X", data2));
							return null;
						}
						
						data2 = data[Offset++];
						if(CheckNoInfoValue(data2) == false){
							Log.w("KNX_Driver" , logHead + " D"+(Offset + 1) +" : SensorSensitAdjust : Set Data !!!"+ String.format("0x%02X", data2));
							return null;
						}
						
						data2 = data[Offset++];
						if(CheckNoInfoValue(data2) == false){
							Log.w("KNX_Driver" , logHead + " D"+(Offset + 1) +" : SensorDetectionCount : Set Data !!!"+ String.format("0x%02X", data2));
							return null;
						}
					}else{
						// An uninstalled light reads nothing and only advances Offset by 13.
						Offset += 13;
					}
				}
			}else{
				// Concent records start after the meter state byte and the two count bytes.
				Offset = 3;
			}


			if(ConcentCount != 0){
				out.setConcent(ConcentCount);

				for(byte ConcentIndex = 0 ; ConcentIndex < ConcentCount ; ++ConcentIndex){
					KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = mDriver.Device.GetConcentInfo(EnergyMeterIndex, ConcentIndex);
					if(ConcentInfo == null){
						Log.w("KNX_Driver" , logHead + " - GetConcentInfo Error !!! (EmIndex:"+EnergyMeterIndex+", LightIndex:"+ConcentIndex+")");
						DriverResetBitCheck();
						DriverReset();
						return null;
					}
					out.Concent[ConcentIndex].Info = ConcentInfo;
					
					
					// Each concent record uses 14 bytes: status 1, setting 1, cut-off power 2,
					// cut-off accumulated 3, cut-off value 2, always-on power 2 and always-on
					// accumulated 3.
					Offset++;
					
					byte ConcentStatus = data[Offset-1];
					// Low 3 bits hold the 1-based concent id, bits 0x78 must be clear, and bit
					// 0x80 flags a communication fault.
					byte Concent_ID = (byte)(ConcentStatus & 0x07);
					if( (byte)( ConcentIndex + 1 ) != Concent_ID){
						Log.w("KNX_Driver" , logHead + "D"+(Offset + 1) +" : Concent Req & Rsp ID different (RequestConcentID:"+(ConcentIndex + 1)+", ReplyConcentID:"+Concent_ID+")");
						return null;
					}
					if( ((byte)(ConcentStatus & 0x78)) != (byte)0x00 ){
						String strLog = logHead + " D"+(Offset) +" : Concent ID : Unused Bit Set !!! "+ String.format("0x%02X", ConcentStatus);
						Log.w("KNX_Driver" , strLog);
						return null;
					}
					if( (byte) (ConcentStatus & 0x80 )  != (byte)0x00 ){
						out.Concent[ConcentIndex].Data.CommFault = true;
					}
					
					Offset++;
					byte CommandSetting = data[Offset-1];
					// Only bits inside 0x37 may be set; any other bit rejects the reply.
					if( (byte)(CommandSetting & ~0x37) != (byte)0 ){
						String strLog = logHead + " D"+(Offset) +" : Concent Status : Unused Bit Set !!! "+ String.format("0x%02X", CommandSetting);
						Log.w("KNX_Driver" , strLog);
						return null;
					}

					// The cut-off status comes from the low bits. A value outside 1 to 4 rejects
					// the reply.
					byte cutoffStatus = (byte)((CommandSetting >> 0) & (byte)(3 | 8) )  ;

					if(cutoffStatus == (byte)0x01) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x01;
					else if(cutoffStatus == (byte)0x02) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x02;
					else if(cutoffStatus == (byte)0x03) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x03;
					else if(cutoffStatus == (byte)0x04) out.Concent[ConcentIndex].Data.CutOffConcent.Status = (byte)0x04;
					else {
						String strLog = logHead + " D"+(Offset) +" : Concent Status : Status - Out Of Range !!! (Status:"+ String.format("0x%02X", cutoffStatus) +")";
						Log.w("KNX_Driver" , strLog);
						return null;
					}

					// Mode comes from bits 4 and 5 and must be 1 or 2. For example, a setting of
					// 0x21 gives mode 2 and status 1.
					cutoffStatus = (byte)((CommandSetting >> 4) & 3 );
					if( cutoffStatus == (byte)0x01 ) out.Concent[ConcentIndex].Data.CutOffConcent.Mode = (byte)0x01;
					else if( cutoffStatus == (byte)0x02 ) out.Concent[ConcentIndex].Data.CutOffConcent.Mode = (byte)0x02;
					else{
						String strLog = logHead + " D"+(Offset) +" : Concent Status : Mode - Out Of Range !!! (Mode:"+ String.format("0x%02X", cutoffStatus) +")";
						Log.w("KNX_Driver" , strLog);
						return null;
					}

					// cut-off concent: current power (2 bytes)
					Offset++;
					byte
					MSB = data[Offset-1];
					byte
					LSB = data[Offset];
					Offset++;
					// Power fields are written only when they carry data, so a no-info value
					// leaves the field at its default.
					if(CheckNoInfoValue(MSB, LSB) == false)
						out.Concent[ConcentIndex].Data.CutOffConcent.NowPw = Converter2ByteToDoubleP1(MSB, LSB);
					
					// cut-off concent: accumulated power (3 bytes)
					Offset += 3;
					byte MMSB = data[Offset-3];
					byte MMidSB = data[Offset-2];
					byte MMLSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB, MMLSB) == false)
						out.Concent[ConcentIndex].Data.CutOffConcent.AccPw = Converter3ByteToInt(MMSB, MMidSB, MMLSB);
					
					// cut-off value (2 bytes)
					Offset += 2;
					MMSB = data[Offset-2];
					MMidSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB) == false)
						out.Concent[ConcentIndex].Data.CutOffConcent.CutOffVal = Converter2ByteToDoubleP1(MMSB, MMidSB);
					
					// always-on concent: current power (2 bytes)
					Offset += 2;
					 MMSB = data[Offset-2];
					 MMidSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB) == false)
						out.Concent[ConcentIndex].Data.AlwaysConcent.NowPw = Converter2ByteToDoubleP1(MMSB, MMidSB) ;
					
					// always-on concent: accumulated power (3 bytes)
					Offset += 3;
					 MMSB = data[Offset-3];
					 MMidSB = data[Offset-2];
					 MMLSB = data[Offset-1];
					if(CheckNoInfoValue(MMSB, MMidSB, MMLSB) == false)
						out.Concent[ConcentIndex].Data.AlwaysConcent.AccPw = Converter3ByteToInt(MMSB, MMidSB, MMLSB);
				}
			}

			return out;
		}
		
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", "KNX_Driver", e);
			return null;
		}
		
		catch(Exception e){
			Log.e("KNX_Driver" , logHead + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver" , e);
			return null;
		}
	}
	
	
	/**
	 * Returns true when the info was stored or a count change forced a driver reset.
	 */
	private boolean UpdateVariables(KNX_DataClasses.MasterControllerClass.InfoClass info){
		boolean 
		res = false;
		if(info == null)return res;
		
		
		KNX_DataClasses.MasterControllerClass.InfoClass OldInfo = mDriver.Device.MasterController.Info;
		
		// On first install the info is stored only when Install is set and at least one energy
		// meter is reported. The device lists are then sized from the counts.
		if(OldInfo.Install == false){
			if(info.Install == false)return res;
			
			byte enCount = info.Bad_EnergyMeterCount;
			byte lightCount = info.Light_SwitchCount;
			
			if(enCount <= 0){
				Log.w("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] First Update - EnergyMeterCount Error !!! (EnergyMeterCount:"+enCount+")");
			}
			else{
				res = true;
				
				mDriver.Device.MasterController.Info = info;
				
				mDriver.Device.SetBadRoom_EnergyMeter(enCount);
				mDriver.Device.SetLight_Switch(lightCount);
				
				Log.i("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] First Update !!!");
				Log.i("KNX_Driver" , info.ToString() );
			}
		}else{
			
			if(info.Version.Equals(OldInfo.Version) == false){
				res = true;

				Log.w("KNX_Driver" , "-----------------------------------------------------");
				Log.i("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] Version Changed !!!");
				Log.i("KNX_Driver" , "[OldInfo.Version]");
				Log.i("KNX_Driver" , OldInfo.Version.ToString());
				Log.i("KNX_Driver" , "[NewInfo.Version]");
				Log.i("KNX_Driver" , info.Version.ToString());
				Log.w("KNX_Driver" , "-----------------------------------------------------");
			}
			
			// A count change after install resets the driver and returns without storing the new
			// info.
			if(info.Bad_EnergyMeterCount != OldInfo.Bad_EnergyMeterCount){
				res = true;
				
				Log.w("KNX_Driver" , "*****************************************************");
				Log.w("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] Warning !!!!  EnergyMeter Count Change... (OLD:"+OldInfo.Bad_EnergyMeterCount +" / NOW:"+ info.Bad_EnergyMeterCount+")");
				Log.w("KNX_Driver" , "*****************************************************");
				
				DriverResetBitCheck();
				DriverReset();
				return res;
			}
			
			if(info.Light_SwitchCount != OldInfo.Light_SwitchCount){
				res = true;
				
				Log.w("KNX_Driver" , "*****************************************************");
				Log.w("KNX_Driver" , "[UpdateVariables."+"MasterController.Info] Warning !!!!  LightSwitch Count Change... (OLD:"+OldInfo.Light_SwitchCount +" / NOW:"+ info.Light_SwitchCount+")");
				Log.w("KNX_Driver" , "*****************************************************");
				
				DriverResetBitCheck();
				DriverReset();
				return res;
			}
			
			
			// Only a version change reaches here, so StatusChanged fires only in that case.
			if(res){
				mDriver.Device.MasterController.Info = info;
				
				StatusChanged(DEVICE_INDEX.MASTER_CONT);

				Log.i("KNX_Driver" , info.ToString());
			}
		}
		
		
		return res;
	}
	
}
