package com.braletor.wallpaddevservice.driver;
import android.content.Intent;
import android.util.Log;
import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.WallPadSmartLightSystem.WallPadSmartLight;
import com.braletor.commons.Sdb_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

// 조명 및 에너지 메터 드라이버 
public class Sdb_Controller extends  DeviceManager
{
	/**
	 * This index selects the living-room meter. Any other index selects a bedroom meter by array
	 * position.
	 */
	public static byte EM_INDEX_LIVING = 14; 

	private WallPadSmartLight wallPadSmartLight;
	// 드라이버
	private Driver mDriver;

	/**
	 * This value in a reading means the device gave no value, and that check is skipped.
	 */
	private static double NO_INFO_VALUE = -9999;
	
			
	/**
	 * Returns false for missing data, a meter communication fault or an exception. Otherwise it
	 * returns true, including when it triggers a driver reset.
	 */
	private boolean UpdateAlarm(byte EmIndex, Sdb_DataClasses.EnergyMeterClass.DataClass data)
	{
		try
		{
			if (data == null) return false;
			if (data.CommFault) return false;
			// A bedroom index at or past the configured count would overrun BadRoom_EnergyMeter,
			// so the driver is reset instead, and the call still reports true.
			if (EmIndex != EM_INDEX_LIVING)
			{
				// BadRoom_EnergyInfo.Em_Count 가 변경되었는지 체크
				if (mDriver.Alarm.BadRoom_Em_Count <= EmIndex)
				{
					Log.w("Sdb_Driver", "*****************************************************");
					Log.w("Sdb_Driver", "[UpdateAlarm.Em]" + "Warning !!!!  BadRoom_Em_Count Change !!! (EmIndex:" + (int)EmIndex + ")   (Alarm BadRoom_Em_Count:" + mDriver.Alarm.BadRoom_Em_Count + ")");
					Log.w("Sdb_Driver", "*****************************************************");
					
					DriverResetBitCheck();
					DriverReset();
					
					return true;
				}
			}
			
			Driver.AlarmList.EnergyMeterClass EMAlarm;

			if (EmIndex == EM_INDEX_LIVING)
				EMAlarm = mDriver.Alarm.LivingRoom_EnergyMeter;
			else
				EMAlarm = mDriver.Alarm.BadRoom_EnergyMeter[EmIndex];			

			// 조명 보드 온도 체크
			if (data.LightBD_Temp != NO_INFO_VALUE)
			{
				// An alarm is sent only on the change from normal to out of range. The flag clears
				// only once the reading is strictly back inside the limits, so a value sitting on
				// a limit keeps the flag set and sends nothing more.
				if( !EMAlarm.Board.Temp)  // 정상이 였을때
				{
					if(data.LightBD_Temp >= mDriver.Alarm.AlarmSettingValue.EmTemp) // 이탈
					{
						EMAlarm.Board.Temp = true;
						
						// Alarm Send
						String OptMessage = ""; 
						if (data.LedLightExp.length > 0)
						{
							OptMessage = "____" + "[조명온도 - ";
							for (int i = 0; i < data.LedLightExp.length; i++)
							{
								if (i != 0) OptMessage += ", ";
								OptMessage += "L" + (i+1) + ":" + data.LedLightExp[i].Data.InTemp + "" + "℃";
							}
							OptMessage += "]";
						}
						else
								OptMessage = "____" + "[조명개수 : 0개]";
						
						ServerAlarmSend(1, EmIndex, (byte)0, 2, "온도 범위 이탈 - (온도:" + data.LightBD_Temp + "℃)" + OptMessage);
					}
				}
				else
				{
					if(data.LightBD_Temp < mDriver.Alarm.AlarmSettingValue.EmTemp) // 정상으로 복구
						EMAlarm.Board.Temp = false;					
				}
			}
			
			// 조명 보드 전압 체크
			if (CheckAlarmVoltDetect())
			{
				if (data.LightBD_Volt !=  NO_INFO_VALUE)
				{
					if( !EMAlarm.Board.Volt)  // 정상이 였을때
					{
						// Voltage is out of range at or beyond either limit, and normal only
						// strictly between them.
						if( (data.LightBD_Volt >= mDriver.Alarm.AlarmSettingValue.EmMaxVolt) || (data.LightBD_Volt <= mDriver.Alarm.AlarmSettingValue.EmMinVolt)) // 이탈
						{
							EMAlarm.Board.Volt = true;
							
							String OptMessage = ""; 
							if (data.LedLightExp.length > 0)
							{
								OptMessage = "____" + "[조명전압 - ";
								for (int i = 0; i < data.LedLightExp.length; i++)
								{
									if (i != 0) OptMessage += ", ";
									
									if (data.LedLightExp[i].Data.Channel_Count == 2)
										OptMessage += "L" + (i+1) + ":c1_" + data.LedLightExp[i].Data.Channel1_InVolt + "V" + "  c2_" + data.LedLightExp[i].Data.Channel2_InVolt + "V";
									else 
										OptMessage += "L" + (i+1) + ":" + data.LedLightExp[i].Data.Channel1_InVolt + "V";
								}
								OptMessage += "]";
							}
							else
								OptMessage = "____" + "[조명개수 : 0개]";
							
							ServerAlarmSend(1, EmIndex, (byte)0, 0, "전압 범위 이탈 - (전압:" + data.LightBD_Volt + "V)" + OptMessage);
						}
					}
					else
					{
						if( (data.LightBD_Volt < mDriver.Alarm.AlarmSettingValue.EmMaxVolt) && (data.LightBD_Volt > mDriver.Alarm.AlarmSettingValue.EmMinVolt)) // 정상으로 복구
							EMAlarm.Board.Volt = false;					
					}
				}
			}
			
			// 조명 개수 변경 체크
			if (EMAlarm.LightCount != data.LedLightExp.length)
			{
				Log.w("Sdb_Driver", "*****************************************************");
				Log.w("Sdb_Driver", "[UpdateAlarm.Em]" + "Warning !!!!  LightCount Change !!! (EmIndex:" + (int)EmIndex + ")   (Alarm LightCount:" + EMAlarm.LightCount + ",  NewData LightCount:" + data.LedLightExp.length + ")");
				Log.w("Sdb_Driver", "*****************************************************");
				
				DriverResetBitCheck();
				DriverReset();
				
				return true;
			}

			// 조명 출력상태 체크
			for (byte i = 0; i < data.LedLightExp.length; i++)
			{
				// 조명 통신에러인 경우 알람을 무시한다
				if (data.LedLightExp[i].Data.CommFault) continue;
				
				// Lights that are off, or whose alarm release is still pending, are not checked at
				// all, so their flags keep their last state.
				if (data.LedLightExp[i].Data.OnOff) 
				{
					// OnOff가 On 일때 동작하는 Alarm
					if (EMAlarm.Light_ReleaseCheck[i].GetRelease() == false)
					{
						// 알람 해제 대기 중
						continue;		
					}
				}
				else
				{
					// Off 상태이면 체크하지 않음
					continue;
				}
				
				// 조명 온도 체크	
				if (data.LedLightExp[i].Info.Support.BoardTemp)
				{
					if (data.LedLightExp[i].Data.InTemp !=  NO_INFO_VALUE)
					{
						if( !EMAlarm.Light[i].Temp)  // 정상이 였을때
						{
							if( data.LedLightExp[i].Data.InTemp >= mDriver.Alarm.AlarmSettingValue.LightTemp) // 이탈
							{
								EMAlarm.Light[i].Temp = true;
								
								ServerAlarmSend(2, EmIndex, i, 2, "온도 범위 이탈 - (온도:" + data.LedLightExp[i].Data.InTemp + "℃)");
							}
						}
						else
						{
							if( data.LedLightExp[i].Data.InTemp < mDriver.Alarm.AlarmSettingValue.LightTemp) // 정상으로 복구
								EMAlarm.Light[i].Temp = false;					
						}
					}
				}
				
				// 조명 전압 체크
				if (CheckAlarmVoltDetect())
				{
					if (data.LedLightExp[i].Info.Support.VoltCheck)
					{
						if (data.LedLightExp[i].Data.Channel1_InVolt !=  NO_INFO_VALUE)
						{
							if( !EMAlarm.Light[i].Volt)  // 정상이 였을때
							{
								if( (data.LedLightExp[i].Data.Channel1_InVolt >= mDriver.Alarm.AlarmSettingValue.LightMaxVolt) || (data.LedLightExp[i].Data.Channel1_InVolt <= mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 이탈
								{
									EMAlarm.Light[i].Volt = true;
									
									ServerAlarmSend(2, EmIndex, i, 0, "전압 체널#1 범위 이탈 - (전압:" + data.LedLightExp[i].Data.Channel1_InVolt + "V)");
								}
							}
							else
							{
								if( (data.LedLightExp[i].Data.Channel1_InVolt < mDriver.Alarm.AlarmSettingValue.LightMaxVolt) && (data.LedLightExp[i].Data.Channel1_InVolt > mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 정상으로 복구
									EMAlarm.Light[i].Volt = false;					
							}
						}
						
						// Channel 2 is checked whenever there are two or more channels, but the
						// board message above shows channel 2 only when the count is exactly 2.
						if (data.LedLightExp[i].Data.Channel_Count >= 2)
						{
							if (data.LedLightExp[i].Data.Channel2_InVolt !=  NO_INFO_VALUE)
							{
								if( !EMAlarm.Light[i].Volt_Ch2)  // 정상이 였을때
								{
									if( (data.LedLightExp[i].Data.Channel2_InVolt >= mDriver.Alarm.AlarmSettingValue.LightMaxVolt) || (data.LedLightExp[i].Data.Channel2_InVolt <= mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 이탈
									{
										EMAlarm.Light[i].Volt_Ch2 = true;
										
										ServerAlarmSend(2, EmIndex, i, 0, "전압 체널#2 범위 이탈 - (전압:" + data.LedLightExp[i].Data.Channel2_InVolt + "V)");
									}
								}
								else
								{
									if( (data.LedLightExp[i].Data.Channel2_InVolt < mDriver.Alarm.AlarmSettingValue.LightMaxVolt) && (data.LedLightExp[i].Data.Channel2_InVolt > mDriver.Alarm.AlarmSettingValue.LightMinVolt)) // 정상으로 복구
										EMAlarm.Light[i].Volt_Ch2 = false;					
								}
							}
						}
					}
				}				
			}
			return true;
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
			return false;
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[UpdateAlarm.Em]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
			return false;
		}
	}
	
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////// 공통  Function ////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	private byte[] getDongHo_BCD()
	{
		try
		{
			wallpaddbmgr walldbmgr = new wallpaddbmgr(ServiceMain.svcContext);
			wallpaddbmgr.AddressSet addressset = walldbmgr.getAddressMGR();
			walldbmgr.closeDB();

			// Dong 설정
			byte[] oneWord           = {0x0, 0x0, 0x0, 0x0 };
			byte[] oneWordByte = {0x30, 0x30, 0x30, 0x30 };   // ASCII(0x30)

			byte [] RealDongByte = addressset.Dong.getBytes();
			
			if(RealDongByte == null)
			{
				return null;
			}
			
			int count = RealDongByte.length;
			int startIndex = 0;
			
			// The text is right-aligned into four '0'-filled places, so 1 to 4 characters are
			// accepted; an empty or longer value returns null.
			switch (count)
			{
				case 1: startIndex = 3; break;
				case 2: startIndex = 2; break;
				case 3: startIndex = 1; break;
				case 4: startIndex = 0; break;
				default: return null;
			}			
			
			int index = 0;
			for (int i = startIndex; i < 4; i++)
			{
				oneWordByte[i] = RealDongByte[index]; 
				
				index++;
			}
			
			// Each pair of ASCII digits is packed into one BCD byte, high nibble first; for
			// example Dong "101" is padded to "0101" and becomes 0x01, 0x01.
			oneWord[0] = (byte)((oneWordByte[0] - 0x30) & 0x0F);  oneWord[0] <<= 4;  oneWord [0] &= 0xF0;
			oneWord[0] |= (byte) ((oneWordByte[1] - 0x30 ) & 0x0F);		
		
			oneWord[1] =  (byte) ((oneWordByte[2] - 0x30) & 0x0F);  oneWord[1] <<= 4;  oneWord [1] &= 0xF0;
			oneWord[1] |= (byte) ((oneWordByte[3] - 0x30 ) & 0x0F);
			
			// Ho 설정
			byte[] oneWord1_HoByteCode = {0x30, 0x30, 0x30, 0x30};
			
			byte [] RealHoByteCode = null;
			// Two characters are dropped from the end of Ho before packing; a Ho shorter than two
			// characters makes substring throw, and the catch below returns null.
			if (addressset.UseOrNotRentHouse)    // 세입자면 맨 마지막 두 자리를 잘라내고 전송한다.
			{				
				RealHoByteCode = addressset.Ho.substring(0,
							addressset.Ho.length() - 2).getBytes();
			}
			else
			{
				RealHoByteCode = addressset.Ho.getBytes();
			}

			if(RealHoByteCode == null)
			{
				return null;
			}	
			
			count = RealHoByteCode.length;		
			startIndex = 0;
			
			switch (count)
			{
				case 1: startIndex = 3; break;
				case 2: startIndex = 2; break;
				case 3: startIndex = 1; break;
				case 4: startIndex = 0; break;
				default: return null;
			}			
			
			index = 0;
			for (int i = startIndex; i < 4; i++)
			{
				oneWord1_HoByteCode[i] = RealHoByteCode[index];
				
				index++;
			}
		
			// Ho is packed the same way; for example "1203" becomes 0x12, 0x03, giving four bytes
			// in all: two for Dong, then two for Ho.
			oneWord[2] = (byte)((oneWord1_HoByteCode[0] - 0x30) & 0x0F);  oneWord[2] <<= 4;  oneWord [2] &= 0xF0;
			oneWord[2] |= (byte) ((oneWord1_HoByteCode[1] - 0x30 ) & 0x0F);		
		
			oneWord[3] = (byte)((oneWord1_HoByteCode[2] - 0x30) & 0x0F);  oneWord[3] <<= 4;  oneWord [3] &= 0xF0;
			oneWord[3] |= (byte) ((oneWord1_HoByteCode[3] - 0x30 ) & 0x0F);		

			return oneWord;
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
			return null;
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[getDongHo_BCD]"   + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
			return null;
		}
	}
	
	private byte[] getPassWord_BCD()
	{
		try
		{
			WallpadStatusData walldbmgr = new WallpadStatusData(ServiceMain.svcContext);
			String TempPassWord = walldbmgr.GetUserPW();
			walldbmgr.closeDB();

			byte[] onePassWord            = {0x0, 0x0 };
			byte[] onePassWord_BadByteCode = {0x30, 0x30, 0x30, 0x30};   // ASCII(0x30)

			// A null password makes getBytes throw, and the method then returns null.
			byte [] PasswordByte = TempPassWord.getBytes();
			
			if(PasswordByte == null)
			{
				return null;
			}
			
			int count = PasswordByte.length;
			int startIndex = 0;
			
			switch (count)
			{
				case 1: startIndex = 3; break;
				case 2: startIndex = 2; break;
				case 3: startIndex = 1; break;
				case 4: startIndex = 0; break;
				default: return null;
			}
			
			int index = 0;
			for (int i = startIndex; i < 4; i++)
			{
				onePassWord_BadByteCode[i] = PasswordByte[index]; 
				
				index++;
			}
			
			// A four-digit password packs into two BCD bytes; for example "1234" becomes 0x12,
			// 0x34, and "7" is padded to "0007" to give 0x00, 0x07.
			onePassWord[0] = (byte)((onePassWord_BadByteCode[0] - 0x30) & 0x0F);  onePassWord[0] <<= 4;  onePassWord [0] &= 0xF0;
			onePassWord[0] |= (byte) ((onePassWord_BadByteCode[1] - 0x30 ) & 0x0F);		
		
			onePassWord[1] = (byte)((onePassWord_BadByteCode[2] - 0x30) & 0x0F);  onePassWord[1] <<= 4;  onePassWord [1] &= 0xF0;
			onePassWord[1] |= (byte) ((onePassWord_BadByteCode[3] - 0x30 ) & 0x0F);		
			
			return onePassWord;
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
			return null;
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[getPassWord_BCD]"   + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
			return null;
		}
	}
	
	private int DB_GetAlarmStatus()
    {
    	int rtnValue = 0;
    	
		try
		{
			WallpadStatusData dbObj = new WallpadStatusData(ServiceMain.svcContext);
			rtnValue = dbObj.GetAlarmStatus();
			dbObj.closeDB();
			
			// Only 0, 3, 5 and 6 are passed through; any other stored status is reported as 0. If
			// the read fails, 0 is returned.
			if (rtnValue != 0)
			{
				if (rtnValue != 3)
				{
					if (rtnValue != 5)
					{
						if (rtnValue != 6)	rtnValue = 0;
					}
				}
			}
		}
		catch(RuntimeException ex)
		{
			LogUtil.errorLogInfo("", "Sdb_Driver", ex);
		}
		catch(Exception caught)
		{
			Log.e("Sdb_Driver", "[DB_GetAlarmStatus]" + " Exception Error");
			LogUtil.errorLogInfo("", "Sdb_Driver", caught);
		}
		
		return rtnValue;
    }	

	
	private double Converter2ByteToDoubleP1_Negative(byte H, byte L)
	{
		boolean Negative = false;
		
		// Bit 7 of H is a sign flag, not part of the value. For example, 0x81 is converted as 0x01
		// and the result is negated.
		if ( (H & 0x80) != 0)
		{
			Negative = true;
			H &= 0x7F;
		}				
		
		double rtnValue = Converter2ByteToDoubleP1(H, L);
				
		if(Negative) rtnValue *= -1;
		
		return rtnValue;
	}

	/**
	 * True only if every byte in [Start, Send) is zero. False for null, for Start at or past the
	 * end, or for Send beyond the length.
	 */
	private boolean ByteArray_ZeroCheck(byte[] data, int Start, int Send)
	{
		if (data == null) return false;
		if (data.length <= Start) return false;
		if (data.length < Send) return false;
		
		for (int i = Start; i < Send; i++)
		{
			if(data[i] != 0) return false;			
		}
		
		return true;
	}

	
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////// 공통  Function ////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////		
	
	private boolean ServerAlarmSend(int DeviceType, byte EmIndex, byte LightIndex ,int CauseType, String CauseDetail)
	{
		// DeviceType : 0:LedConverter,  1:EnergMeter,  2:Light
		// DeviceType이 Energy Meter인 경우 EmIndex
		// DeviceType이 Light인 경우 EmIndex, LightIndex

		String Device = null;
		String DeviceIndex = null;
		String TempRoom = "거실";
		
		if (DeviceType == 0) // Led Converter
		{
			// An EmIndex of -1 means no particular converter.
			if (EmIndex == -1)
				DeviceIndex = "-";
			else
				DeviceIndex = String.format("%d 번", (byte)(EmIndex + 1));
			Device = "led_converter";
		}
		else if (DeviceType == 1)  // Energy Meter
		{
			if (EmIndex != EM_INDEX_LIVING)
			{
				// Labels are one-based; for example, EmIndex 2 with LightIndex 0 gives "R3-L1",
				// and the living room gives "거실-L1".
				TempRoom = String.format("R%d", (byte)(EmIndex + 1));
			}
			
			DeviceIndex = TempRoom;
			Device = "em";
		}
		else if (DeviceType == 2)  // Led Light
		{
			if (EmIndex != EM_INDEX_LIVING)
			{
				TempRoom = String.format("R%d", (byte)(EmIndex + 1));
			}
			
			DeviceIndex = TempRoom + String.format("-L%d", (byte)(LightIndex + 1));
			Device = "led_light";
		}
		

		// The return value is this send result; the log below is written whether or not the send
		// succeeded.
		boolean reuslt = wallPadSmartLight.BR_SendSmartLightEvent(0, DeviceType, DeviceIndex, CauseType, CauseDetail);
			
		// This name is used only for the log. Codes 0 to 4 map to names, and any other code shows
		// as "error".
		String TempCauseType = "error";
		
		if(CauseType == 0)  TempCauseType = "volt";
		else if(CauseType == 1)  TempCauseType = "current";
		else if(CauseType == 2)  TempCauseType = "temp";
		else if(CauseType == 3)  TempCauseType = "power";
		else if(CauseType == 4)  TempCauseType = "etc";
		
		
		Log.i("Sdb_Driver", "*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=");
		Log.i("Sdb_Driver", "[ ServerAlarmSend ]");
		Log.i("Sdb_Driver", "*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=");
		Log.i("Sdb_Driver", "Device      : " + Device);
		Log.i("Sdb_Driver", "DeviceIndex : " + DeviceIndex);
		Log.i("Sdb_Driver", "CauseType   : " + TempCauseType);		
		Log.i("Sdb_Driver", "CauseDetail : " + CauseDetail);
		Log.i("Sdb_Driver", "*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=");
		
		return reuslt;
	}

	private void ServerHeartBeatSend()
	{
		// This broadcast carries no data beyond its action and KIND.
		Intent intent = new Intent();
		intent.setAction("WALLPAD_NOTIFY");
		intent.putExtra("KIND", 1021);

		ServiceMain.svcContext.sendBroadcast(intent);
				
	}
}
