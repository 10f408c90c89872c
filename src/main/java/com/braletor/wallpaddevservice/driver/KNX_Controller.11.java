package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.util.LogUtil;

public class KNX_Controller extends DeviceManager {

	private static KNX_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter;
	private static KNX_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Device RamData Index
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static class DEVICE_INDEX {
		public static byte ALL = -1;
		public static byte ENERGY_METER = 0x00;							// ENERGY_METER : 0x00 ~ 0x0F
		public static byte MASTER_CONT = 0x10;
		public static byte LIVING_ENERGY_METER = 0x20;
		public static byte LIGHT_SWITCH = 0x30;

		/**
		 * Accepts 0 to 15 (energy meters), MASTER_CONT and LIGHT_SWITCH only; ALL and
		 * LIVING_ENERGY_METER return false. The constants are not final, so the comparisons use
		 * whatever value they hold at call time.
		 */
		public static boolean CheckRange(byte deIndex){
			if(deIndex >= 0 && deIndex <= 15){
				return true;
			}
			else{
				if(deIndex == DEVICE_INDEX.MASTER_CONT){
					return true;
				}
				else if(deIndex == DEVICE_INDEX.LIGHT_SWITCH){
					return true;
				}
			}

			return false;
		}

		/**
		 * Follows the same ranges as CheckRange; anything it rejects is reported as "UnDefined".
		 */
		public static String ToString(byte deIndex){
			if(deIndex >= 0 && deIndex <= 15)
				return "ENERGY_METER #" + deIndex;
			else{
				if(deIndex == DEVICE_INDEX.MASTER_CONT){
					return "MASTER_CONT";
				}
				else if(deIndex == DEVICE_INDEX.LIGHT_SWITCH){
					return "LIGHT_SWITCH";
				}
			}
			return "UnDefined";
		}
	}


	/**
	 * Control settings for a KNX outlet.
	 */
	public class ConcentControlClass
	{
		public byte OnOff = 0;
		public boolean CutOffConcentAccPw_Reset = false;
		public boolean AlwaysConcentAccPw_Reset = false;
		public byte Mode = 0;
		public boolean CutOffValSetting = false;

		public ConcentControlClass()
		{
		}

		public boolean CheckRange()
		{
			// OnOff and Mode each take only 0, 1 or 2, so the default of 0 passes.
			if((OnOff != 0) && (OnOff != 1) && (OnOff != 2))
			{
				Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
				return false;
			}

			if((Mode != 0) && (Mode != 1) && (Mode != 2))
			{
				Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + Mode + ")");
				return false;
			}

			return true;
		}
	}


	/**
	 * Control settings for a KNX light.
	 */
	public class LightControlClass {
		public byte OnOff = -1;
		public byte Dimming = -1;
		public byte Color = -1;
		public boolean DetectionCountReset = false;
		public byte SensorUseOnOff = -1;
		public byte SensorLevel = -1;


		public LightControlClass()
		{
		}

		public boolean CheckRange()
		{
			// -1 means the field is not set and passes every check. For OnOff and SensorUseOnOff,
			// 0 is rejected; only 1 or 2 are valid when set.
			if((OnOff != -1) && (OnOff != 1) && (OnOff != 2))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
				return false;
			}

			// When set, Dimming, Color and SensorLevel allow 0 to 100 inclusive.
			if((Dimming != -1) && ((Dimming < 0) || (Dimming > 100)))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] Dimming - Out of Range !!! (Dimming:" + Dimming + ")");
				return false;
			}

			if((Color != -1) && ((Color < 0) || (Color > 100)))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] Color - Out of Range !!! (Color:" + Color + ")");
				return false;
			}

			if((SensorUseOnOff != -1) && (SensorUseOnOff != 1) && (SensorUseOnOff != 2))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] SensorUseOnOff - Out of Range !!! (SensorUseOnOff:" + SensorUseOnOff + ")");
				return false;
			}

			if((SensorLevel != -1) && ((SensorLevel < 0) || (SensorLevel > 100)))
			{
				Log.w("KNX_Driver", "[LightControlClass.CheckRange] SensorLevel - Out of Range !!! (SensorLevel:" + SensorLevel + ")");
				return false;
			}
			return true;
		}
	}


	public static byte EM_INDEX_LIVING = -1;		// living room energy meter index
	public static byte EM_FIX_INDEX_LIVING = 1;		// fixed living room energy meter index
	public static class CMDList
	{
		//===== Request =====
		public static final class Req
		{
			public static final byte SetAll_DeviceReset = 0x0F;

			public static final byte SetAll_DeviceSetting = 0x09;

			public static final byte SetAll_TimeSetting = 0x0E;

			public static final byte GetInfo_MasterCont = 0x01;
			public static final byte GetInfo_KnxGW = 0x02;
			public static final byte GetInfo_LivEM = 0x03;
			public static final byte GetInfo_BedEM = 0x04;
			public static final byte GetInfo_NetworkSW = 0x05;

			public static final byte Set_MasterCont = 0x21;
			public static final byte Set_LivEM = 0x23;
			public static final byte Set_BedEM = 0x24;
			public static final byte Set_NetworkSW = 0x25;

			public static final byte Get_MasterCont = 0x11;
			public static final byte Get_KnxGW = 0x12;
			public static final byte Get_LivEM = 0x13;
			public static final byte Get_BedEM = 0x14;
			public static final byte Get_NetworkSW = 0x15;
		}
	}

	public class Driver
	{
		private boolean Reset;
		private PollingList Polling;
		private DeviceList Device;


		//===== Device List Class =====
		//==============================================================================================
		private class DeviceList
		{
			public KNX_DataClasses.MasterControllerClass MasterController;
			public KNX_DataClasses.EnergyMeterClass LivingRoom_EnergyMeter;
			public boolean LivingRoom_EnergyMeter_Data_First;
			public KNX_DataClasses.EnergyMeterClass[] BadRoom_EnergyMeter;
			public boolean[] BadRoom_EnergyMeter_Data_First;
			public KNX_DataClasses.LightSwithcClass[] Light_Switch_Class;
			public boolean[] Light_Switch_Data_First;

			//===== Batch Off =====
			public long BatchOff_Clear_Time;

			public byte BadRoom_Em_Count;
			public byte Light_Switch_Count;

			private DeviceList()
			{
				MasterController = new KNX_DataClasses.MasterControllerClass();
				LivingRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass();
				// ShareLivingRoom_EnergyMeter and ShareBadRoom_EnergyMeter are static, so building
				// any Driver replaces the shared living meter and clears the shared bedroom array
				// for every KNX_Controller instance at once.
				ShareLivingRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass();
				LivingRoom_EnergyMeter_Data_First = true;
				BadRoom_EnergyMeter = null;
				ShareBadRoom_EnergyMeter = null;
				Light_Switch_Class = null;
				BadRoom_Em_Count = 0;

				//===== Batch Off =====
				BatchOff_Clear_Time = 0;
			}

			/**
			 * A count of zero or less is rejected and the earlier arrays are kept. A valid call
			 * discards all earlier bedroom meter data and sets every Data_First flag back to true.
			 * It also rebuilds the static shared array with the same length, so both arrays stay
			 * index-aligned. The count is a byte, so at most 127 meters.
			 */
			public boolean SetBadRoom_EnergyMeter(byte EmCount)
			{
				if(EmCount <= 0)
					return false;

				BadRoom_Em_Count = EmCount;
				BadRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
				BadRoom_EnergyMeter_Data_First = new boolean[BadRoom_Em_Count];

				for (byte n = 0; n < BadRoom_Em_Count; n++)
				{
					BadRoom_EnergyMeter[n] = new KNX_DataClasses.EnergyMeterClass();
					BadRoom_EnergyMeter_Data_First[n] = true;
				}

				ShareBadRoom_EnergyMeter = new KNX_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
				for (byte n = 0; n < BadRoom_Em_Count; n++)
				{
					ShareBadRoom_EnergyMeter[n] = new KNX_DataClasses.EnergyMeterClass();
				}

				return true;
			}


			/**
			 * Same rule as SetBadRoom_EnergyMeter: a count of zero or less is rejected and earlier
			 * data is kept. A valid call resets every Data_First flag to true, and no static copy
			 * is made.
			 */
			public boolean SetLight_Switch(byte count)
			{
				if(count <= 0)
					return false;

				Light_Switch_Count = count;
				Light_Switch_Class = new KNX_DataClasses.LightSwithcClass[Light_Switch_Count];
				Light_Switch_Data_First = new boolean[Light_Switch_Count];

				for (byte n = 0; n < Light_Switch_Count; n++)
				{
					Light_Switch_Class[n] = new KNX_DataClasses.LightSwithcClass();
					Light_Switch_Data_First[n] = true;
				}

				return true;
			}

			public byte GetLivingLightCount()
			{
				return LivingRoom_EnergyMeter.Info.LightCount;
			}

			public byte GetBadLightCount(byte EmIndex)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return 0;
				}

				// An index that passes CheckEmIndex but lies past the array, or an array not yet
				// allocated, ends in the catch. For example, index 1 with one bedroom meter.
				// Either way the result is 0, the same as a real count of zero.
				try {
					return BadRoom_EnergyMeter[EmIndex].Info.LightCount;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightCount] Exception Error - (EmIndex:" + EmIndex + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return 0;
			}


			public byte GetLightSwitchCount(byte LightSwitchIndex2)
			{
				// The index is bounded by BadRoom_Em_Count, not Light_Switch_Count. An index that
				// passes but has no switch entry, or a null array, ends in the catch and returns
				// 0.
				if(CheckEmIndex(LightSwitchIndex2) == false)
				{
					Log.w("KNX_Driver", "[GetLightSwitchCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + LightSwitchIndex2 + ")");
					return 0;
				}

				try {
					return Light_Switch_Class[LightSwitchIndex2].Info.LightCount;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightSwitchCount] Exception Error - (EmIndex:" + LightSwitchIndex2 + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}
				return 0;
			}

			public byte GetConcentCount(byte EmIndex)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetConcentCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return 0;
				}

				if(EmIndex == EM_INDEX_LIVING)
				{
					return LivingRoom_EnergyMeter.Info.ConcentCount;
				}
				else
				{
					try {
						return BadRoom_EnergyMeter[EmIndex].Info.ConcentCount;
					} catch (RuntimeException e) {
						LogUtil.errorLogInfo("", "KNX_Driver", e);
					} catch(Exception e) {
						Log.e("KNX_Driver", "[GetConcentCount] Exception Error - (EmIndex:" + EmIndex + ")");
						LogUtil.errorLogInfo("", "KNX_Driver", e);
					}
				}

				return 0;
			}

			public KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass GetLivingLightInfo(byte EmIndex, byte index)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}


				// EmIndex is only validated; the living meter is read whatever its value. index is
				// not checked here, so a bad index or missing Data ends in the catch and returns
				// null.
				try {
					return LivingRoom_EnergyMeter.Data.LivingLight[index].Info;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}

			public KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass GetBadLightInfo(byte EmIndex, byte index)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}


				try {
					// index is not checked against the light array; a bad index ends in the catch
					// and returns null, as does an out-of-range EmIndex.
					return BadRoom_EnergyMeter[EmIndex].Data.BadLight[index].Info;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}


			public KNX_DataClasses.LightSwithcClass.Light_SwitchClass.InfoClass GetLightSwitchInfo(byte EmIndex, byte index)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetLightSwitchInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}


				try {
					return Light_Switch_Class[EmIndex].Data.LightSwitch[index].Info;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetLightSwitchInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}


			public KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass GetConcentInfo(byte EmIndex, byte index)
			{
				if(CheckEmIndex(EmIndex) == false)
				{
					Log.w("KNX_Driver", "[GetConcentInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
					return null;
				}

				try {
					if(EmIndex == EM_INDEX_LIVING) // living room
					{
						return LivingRoom_EnergyMeter.Data.Concent[index].Info;
					}
					else
					{
						return BadRoom_EnergyMeter[EmIndex].Data.Concent[index].Info;
					}
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				} catch(Exception e) {
					Log.e("KNX_Driver", "[GetConcentInfo] Exception Error - (EmIndex:" + EmIndex + ", ConcentIndex:" + index + ")");
					LogUtil.errorLogInfo("", "KNX_Driver", e);
				}

				return null;
			}

			public boolean CheckEmIndex(byte EmIndex)
			{
				// EM_FIX_INDEX_LIVING (1) passes even when BadRoom_Em_Count is 0 or 1. Otherwise
				// only 0 to BadRoom_Em_Count - 1 pass, so -1 never passes while the count is zero
				// or more.
				if(EmIndex == EM_FIX_INDEX_LIVING || ((EmIndex >= 0) && (EmIndex < BadRoom_Em_Count)))
				{
					return true;
				}

				return false;
			}

		}

		//===== Polling List Class =====
		//==============================================================================================
		private class PollingList
		{
			public byte Status;
			public byte StatusSub;
			public int SearchTryCount;
			public long NowTimeSetTickCount;
			public long InfoCheckTimeTickCount;
			public boolean SystemTimeSetted;

			/**
			 * Read and written only through Get_OutingSync and Set_OutingSync.
			 */
			private boolean OutingSync; // flag for syncing while away, initially true

			private final class STATUS
			{
				public final static byte First = 0;
				public final static byte FirstTimeOut = 1;
				public final static byte Normal = 2;
			}

			private final class STATUS_SUB
			{
				public final static byte Normal = 0;
				public final static byte EM_Polling = 1;
				public final static byte AccPwReset = 10;
			}

			public boolean Get_OutingSync() {
				return OutingSync;
			}

			public void Set_OutingSync(boolean status) {
				this.OutingSync = status;
			}

			public PollingList()
			{
				this.SearchTryCount = 0;
				this.NowTimeSetTickCount = 0;
				this.InfoCheckTimeTickCount = 0;
				this.SystemTimeSetted = false;
				this.OutingSync = true;

				Status = STATUS.First;
				StatusSub = STATUS_SUB.Normal;
			}

			public void NowTimeSetTickCountReset()
			{
				this.NowTimeSetTickCount = 0;
			}

			/**
			 * Values other than First, FirstTimeOut and Normal are ignored, and Status keeps its
			 * old value.
			 */
			public void SetStatus(byte status)
			{
				switch(status)
				{
					case STATUS.First:
						Status = status;
						break;
					case STATUS.FirstTimeOut:
						Status = status;
						break;
					case STATUS.Normal:
						Status = status;
						break;
					default:
				}
			}
		}

		private boolean GetReset()
		{
			return this.Reset;
		}

		private void SetReset(boolean power)
		{
			this.Reset = power;
		}

		//##############################################################################################
		// Driver Constructor
		//##############################################################################################
		public Driver()
		{
			// A new Driver starts with Reset set. Polling starts in the First state with sub state
			// Normal and outing sync on. No bedroom meters or light switches are allocated until
			// their setters are called.
			this.Reset = true;
			this.Polling = new PollingList();
			this.Device = new DeviceList();
		}
	}
	//##############################################################################################
	//	<- Driver Inner Class
	//##############################################################################################



	public static class EM_TYPE {
		public static byte LIVING_ENERGY_METER = 0x00;
		public static byte BAD_ENERGY_METER = 0x01;
		public static byte LIGHT_SWITCH = 0x02;

		/**
		 * Accepts 0 to 2, the values of LIVING_ENERGY_METER, BAD_ENERGY_METER and LIGHT_SWITCH.
		 */
		public static boolean CheckRange(byte deviceIndex){
			if(deviceIndex >= 0 && deviceIndex <= EM_TYPE.LIGHT_SWITCH){
				return true;
			}

			return false;
		}

		public static String ToString(byte deviceIndex){
			if(deviceIndex >= 0 && deviceIndex <= EM_TYPE.LIGHT_SWITCH)
				return "ENERGY_METER TYPE #" + deviceIndex;

			return "UnDefined";
		}
	}

	// -1 means "no information"
	private boolean CheckNoInfoValue(byte value) {
		return value == -1;
	}

	/**
	 * True only when every value is -1; a single set value makes the result false.
	 */
	private boolean CheckNoInfoValue(byte value1, byte value2) {
		return value1 == -1 && value2 == -1;
	}

	private boolean CheckNoInfoValue(byte value1, byte value2, byte value3) {
		return value1 == -1 && value2 == -1 && value3 == -1;
	}

	private boolean Send_SetAll_DeviceReset() {
		return true;
	}
}
