package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.util.LogUtil;

// Update routines that compare newly received energy meter, light switch and master controller information
// with the stored copies, log the differences, and store the new values when something changed.
public class KNX_Controller extends DeviceManager {

	/**
	 * Index space passed to StatusChanged. Energy meter slots are 0..15, followed by fixed codes
	 * for the master controller, the living energy meter and the light switch.
	 */
	public static class DEVICE_INDEX {
		public static byte ENERGY_METER = 0;// 0x00 ~ 0x0F ENERGY_METER
		public static byte MASTER_CONT = 0x10;
		public static byte LIVING_ENERGY_METER = 0x20;
		public static byte LIGHT_SWITCH = 0x30;
		public static byte ALL = (byte) 0xFF;

		/**
		 * Accepts only 0..15, MASTER_CONT and LIGHT_SWITCH. LIVING_ENERGY_METER and ALL give
		 * false, and ALL is (byte)0xFF, i.e. -1, so it also fails the lower bound.
		 */
		public static boolean CheckRange(byte Index) {

			// byte is signed, so codes from 0x80 up are negative and never fall in this range.
			if (Index >= 0 && Index <= 15)
				return true;

			if (Index == MASTER_CONT)
				return true;

			if (Index == LIGHT_SWITCH)
				return true;

			return false;
		}

		/**
		 * Uses the same ranges as CheckRange. Anything else, including LIVING_ENERGY_METER, prints
		 * "UnDefined".
		 */
		public static String ToString(byte Index) {

			if (Index >= 0 && Index <= 15)
				return "ENERGY_METER #" + Index;

			if (Index == MASTER_CONT)
				return "MASTER_CONT";

			if (Index == LIGHT_SWITCH)
				return "LIGHT_SWITCH";

			return "UnDefined";
		}
	}

	private Driver mDriver;

	/**
	 * These are static, so the latest stored meters are shared by every instance. They hold
	 * references to the driver's own objects, not copies.
	 */
	private static KNX_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter = null;
	private static KNX_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter = null;
	/**
	 * Holds -1, the same byte value as DEVICE_INDEX.ALL. EmIndex is compared against it to route
	 * data to the living room meter instead of an indexed slot.
	 */
	public static byte EM_INDEX_LIVING = -1;

	/**
	 * Merges master controller data. Returns true when the stored copy was replaced. A null
	 * argument changes nothing.
	 */
	private boolean UpdateVariables(KNX_DataClasses.MasterControllerClass.DataClass DeviceMasterControllerData) {

		boolean StatusChange = false;

		if (DeviceMasterControllerData == null)
			return false;

		KNX_DataClasses.MasterControllerClass.DataClass DriverMasterControllerData = mDriver.Device.MasterController.Data;

		// No stored copy yet means this is the first update. The device data is taken whole and
		// the field comparisons are skipped.
		if (DriverMasterControllerData == null) {
			StatusChange = true;
		}

		if (StatusChange) {
			mDriver.Device.MasterController.Data = DeviceMasterControllerData;

			DeviceLog("[UpdateVariables.MasterController.Data]" + " First Update !!!");

			StatusChanged(DEVICE_INDEX.MASTER_CONT);

			DeviceLog(DeviceMasterControllerData.ToString());

			// On the first update the light states follow the batch-off flag, but no all-light
			// broadcast is sent.
			if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.SET) {
				SetAllLightStatus(false);
			} else if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.CLR) {
				SetAllLightStatus(true);
			}

			// 처음 업데이트에서는 비교 없이 바로 리턴
			return true;
		} else {
			// Any differing field below marks a change, and the device object then replaces the
			// stored one as a whole.
			if (DeviceMasterControllerData.PowerFault_Status != DriverMasterControllerData.PowerFault_Status)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_KnxGwComm != DriverMasterControllerData.Fault_KnxGwComm)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_KnxGwSet != DriverMasterControllerData.Fault_KnxGwSet)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_EmComm != DriverMasterControllerData.Fault_EmComm)
				StatusChange = true;

			if (DeviceMasterControllerData.Fault_LightSwitchComm != DriverMasterControllerData.Fault_LightSwitchComm)
				StatusChange = true;

			// Outing status is checked against the alarm code read from the database, not against
			// the stored copy.
			byte eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.NO_INFO;

			int AlarmStatusCode = DB_GetAlarmStatus();

			// 알람 상태 코드 3, 6 은 외출 설정, 그 외는 해제
			switch (AlarmStatusCode) {
			case 0:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;
				break;
			case 3:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.SET;
				break;
			case 5:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;
				break;
			case 6:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.SET;
				break;
			default:
				eOutingStatus = KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CLR;
				break;
			}

			// A mismatch forces an outing sync through polling and counts as a change even when no
			// stored field differs.
			if (DeviceMasterControllerData.OutingStatus != eOutingStatus) {
				mDriver.Polling.Set_OutingSync(true); // 외출모드 사용자 DB데이터 동기화를 위한 강제 신호 발생

				Log.i("KNX_Driver", "[UpdateVariables.MasterController.Data]" + " OutingStatus Different Check (DB:"
						+ AlarmStatusCode + ", Device:"
						+ KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.ToString(DeviceMasterControllerData.OutingStatus));

				StatusChange = true;
			}

			// A batch-off transition drives all lights and a broadcast. SET turns them off and
			// sends 1051. CLR turns them on and sends 1050.
			if (DeviceMasterControllerData.BatchOffStatus != DriverMasterControllerData.BatchOffStatus) {
				int iMsg = 0;
				if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.SET) {
					SetAllLightStatus(false);
					iMsg = 1051; // NOTIFY_ALL_LIGHT_OFF

					Log.i("KNX_Driver", "[UpdateVariables.MasterController.Data]");
					Log.i("KNX_Driver", "======================================");
					Log.i("KNX_Driver", "SendNotifyKindBR(" + "NOTIFY_ALL_LIGHT_OFF)");
					Log.i("KNX_Driver", "======================================");
				} else if(DeviceMasterControllerData.BatchOffStatus == KNX_DataClasses.BATCHOFF_STATUS.CLR) {
					// The time of the batch-off clear is recorded before the lights are switched
					// on.
					mDriver.Device.BatchOff_Clear_Time = System.currentTimeMillis();
					SetAllLightStatus(true);
					iMsg = 1050; // NOTIFY_ALL_LIGHT_ON

					Log.i("KNX_Driver", "[UpdateVariables.MasterController.Data]");
					Log.i("KNX_Driver", "======================================");
					Log.i("KNX_Driver", "SendNotifyKindBR(" + "NOTIFY_ALL_LIGHT_ON)");
					Log.i("KNX_Driver", "======================================");
				}
				super.SendNotifyKindBR(iMsg);
				StatusChange = true;
			}

			if (DeviceMasterControllerData.AllConcentStatus != DriverMasterControllerData.AllConcentStatus)
				StatusChange = true;

			if (StatusChange) {
				mDriver.Device.MasterController.Data = DeviceMasterControllerData;

				StatusChanged(DEVICE_INDEX.MASTER_CONT);

				DeviceLog(DeviceMasterControllerData.ToString());
			}

			return StatusChange;
		}
	}

	/**
	 * Merges one energy meter's data. Returns true on first data, on any changed value, and also
	 * after a driver reset caused by a layout change.
	 */
	private boolean UpdateVariables_BadData(byte EmIndex, KNX_DataClasses.EnergyMeterClass.DataClass DeviceEnergyMeterData) {

		boolean StatusChange = false;

		if (DeviceEnergyMeterData == null)
			return false;

		// The index is rejected before any array access.
		if (mDriver.Device.CheckEmIndex(EmIndex) == false) {

			Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]"
					+ " Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");

			return false;
		}

		try {
			// The per-index first flag is cleared here, so later calls for this index take the
			// comparison path unless the flag is set again.
			if (mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex]) {
				mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex] = false;
				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = DeviceEnergyMeterData;
				StatusChange = true;
			}

			if (StatusChange) {

				DeviceLog("[UpdateVariables.EnergyMeter.Data]" + " First Update !!!");

				StatusChanged(EmIndex);

				return true;
			} else {
				// 조명장치 구성 변화 체크
				KNX_DataClasses.EnergyMeterClass.DataClass DriverEnergyMeterData = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;

				// 조명 개수 체크
				if (DeviceEnergyMeterData.BadLight.length != DriverEnergyMeterData.BadLight.length) {
					// A layout change (light count here, Concent presence or count below) resets
					// the driver and returns true without storing the new data or calling
					// StatusChanged.
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM("
							+ EmIndex + ") - LedLight Count Change... (OLD:" + DriverEnergyMeterData.BadLight.length
							+ " / NOW:" + DeviceEnergyMeterData.BadLight.length + ")");
					Log.w("KNX_Driver", "*****************************************************");

					DriverResetBitCheck();
					DriverReset();

					return true;
				}

				// 콘센트 존재 여부 체크
				if (DeviceEnergyMeterData.Concent == null && DriverEnergyMeterData.Concent == null) {
				} else if (DeviceEnergyMeterData.Concent == null && DriverEnergyMeterData.Concent != null
						|| DeviceEnergyMeterData.Concent != null && DriverEnergyMeterData.Concent == null) {

					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM("
							+ EmIndex + ") - Concent Count Change #1... (OLD:"
							+ (DriverEnergyMeterData.Concent == null ? "null" : "not null") + " / NOW:"
							+ (DeviceEnergyMeterData.Concent == null ? "null" : "not null") + ")");
					Log.w("KNX_Driver", "*****************************************************");

					DriverResetBitCheck();
					DriverReset();

					return true;
				}

				// 콘센트 개수 체크
				if (DeviceEnergyMeterData.Concent != null && DriverEnergyMeterData.Concent != null) {
					if (DeviceEnergyMeterData.Concent.length != DriverEnergyMeterData.Concent.length) {
						Log.w("KNX_Driver", "*****************************************************");
						Log.w("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + "Warning !!!!  EM("
								+ EmIndex + ") - Concent Count Change #2... (OLD:" + DriverEnergyMeterData.Concent.length
								+ " / NOW:" + DeviceEnergyMeterData.Concent.length + ")");
						Log.w("KNX_Driver", "*****************************************************");

						DriverResetBitCheck();
						DriverReset();

						return true;
					}
				}

				if (DeviceEnergyMeterData.CommFault != DriverEnergyMeterData.CommFault
						|| DeviceEnergyMeterData.AlmostSenFault != DriverEnergyMeterData.AlmostSenFault
						|| DeviceEnergyMeterData.TempSenFault != DriverEnergyMeterData.TempSenFault) {

					StatusChange = true;
				}

				// Both arrays have the same length here, because a length mismatch returned above.
				for (byte Index = 0; Index < DeviceEnergyMeterData.BadLight.length; Index++) {
					boolean bModify = false;

					if (DeviceEnergyMeterData.BadLight[Index].Data.CommFault != DriverEnergyMeterData.BadLight[Index].Data.CommFault)
						bModify = true;

					if (DeviceEnergyMeterData.BadLight[Index].Data.OnOff != DriverEnergyMeterData.BadLight[Index].Data.OnOff)
						bModify = true;

					if (DeviceEnergyMeterData.BadLight[Index].Data.Dimming != DriverEnergyMeterData.BadLight[Index].Data.Dimming)
						bModify = true;

					if (DeviceEnergyMeterData.BadLight[Index].Data.Color != DriverEnergyMeterData.BadLight[Index].Data.Color)
						bModify = true;

					if (bModify) {
						StatusChange = true;
						DeviceLog(DeviceEnergyMeterData.BadLight[Index].Data.ToString(EmIndex, Index));
					}
				}

				// Both arrays are non-null and the same length here. When both are null the loop
				// is skipped.
				if (DeviceEnergyMeterData.Concent != null && DriverEnergyMeterData.Concent != null) {
					for (byte Index = 0; Index < DeviceEnergyMeterData.Concent.length; Index++) {
						boolean bModify = false;

						if (DeviceEnergyMeterData.Concent[Index].Data.CommFault != DriverEnergyMeterData.Concent[Index].Data.CommFault)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.Status != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.Status)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.Mode != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.Mode)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.NowPw != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.NowPw)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.AccPw != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.AccPw)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.CutOffConcent.CutOffVal != DriverEnergyMeterData.Concent[Index].Data.CutOffConcent.CutOffVal)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.AlwaysConcent.NowPw != DriverEnergyMeterData.Concent[Index].Data.AlwaysConcent.NowPw)
							bModify = true;

						if (DeviceEnergyMeterData.Concent[Index].Data.AlwaysConcent.AccPw != DriverEnergyMeterData.Concent[Index].Data.AlwaysConcent.AccPw)
							bModify = true;

						if (bModify) {
							StatusChange = true;
							DeviceLog(DeviceEnergyMeterData.Concent[Index].Data.ToString(EmIndex, Index));
						}
					}
				}

				if (StatusChange) {

					// The device object replaces the stored one. For EM_INDEX_LIVING it goes to
					// the living room meter instead of the indexed slot.
					if (EmIndex == EM_INDEX_LIVING) {
						mDriver.Device.LivingRoom_EnergyMeter.Data = DeviceEnergyMeterData;
					} else {
						mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = DeviceEnergyMeterData;
					}

					// Both shared references are refreshed whichever meter changed.
					ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
					ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

					StatusChanged(EmIndex);
				}

				return StatusChange;
			}

		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Data]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

	/**
	 * Merges the living room meter info. Returns true on first install, or when the version,
	 * LightCount or ConcentCount changed.
	 */
	private boolean UpdateVariables_Living(KNX_DataClasses.EnergyMeterClass.InfoClass DeviceEnergyMeterInfo) {
		boolean StatusChange = false;

		if (DeviceEnergyMeterInfo == null)
			return false;

		try {
			KNX_DataClasses.EnergyMeterClass.InfoClass DriverEnergyMeterInfo = mDriver.Device.LivingRoom_EnergyMeter.Info;

			// Stored info not yet installed means first install. If the device also reports not
			// installed, nothing is stored and false is returned.
			if (DriverEnergyMeterInfo.Install == false) {
				StatusChange = true;

				if (DeviceEnergyMeterInfo.Install == false) {
					return false;
				}
			}

			// First install resizes the data arrays to the reported counts. The shared reference
			// is not refreshed on this path.
			if (StatusChange) {
				mDriver.Device.LivingRoom_EnergyMeter.Info = DeviceEnergyMeterInfo;
				mDriver.Device.LivingRoom_EnergyMeter.Data.setLivingLight(DeviceEnergyMeterInfo.LightCount);
				mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

				Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Info]" + " First Update !!!");
				return true;
			} else {
				if (!DeviceEnergyMeterInfo.Version.Equals(DriverEnergyMeterInfo.Version))
					StatusChange = true;

				// Up to this point StatusChange can only have been set by the version check, so
				// this banner is printed only for version changes.
				if (StatusChange) {
					Log.w("KNX_Driver", "-----------------------------------------------------");
					Log.i("KNX_Driver", "[UpdateVariables.EnergyMeter.Info]" + " Version Changed !!!");
					Log.i("KNX_Driver", "[OldInfo.Version]");
					Log.i("KNX_Driver", DriverEnergyMeterInfo.Version.ToString());
					Log.i("KNX_Driver", "[NewInfo.Version]");
					Log.i("KNX_Driver", DeviceEnergyMeterInfo.Version.ToString());
					Log.w("KNX_Driver", "-----------------------------------------------------");
				}

				if (DeviceEnergyMeterInfo.LightCount != DriverEnergyMeterInfo.LightCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver",
							"[UpdateVariables.EnergyMeter.Info]" + "Warning !!!!  EM() - LivingLight Count Change... "
									+ "(OLD:" + DriverEnergyMeterInfo.LightCount + " / NOW:"
									+ DeviceEnergyMeterInfo.LightCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (DeviceEnergyMeterInfo.ConcentCount != DriverEnergyMeterInfo.ConcentCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver",
							"[UpdateVariables.EnergyMeter.Info]" + "Warning !!!!  EM() - Concent Count Change... "
									+ "(OLD:" + DriverEnergyMeterInfo.ConcentCount + " / NOW:"
									+ DeviceEnergyMeterInfo.ConcentCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				// Any change replaces the info and resizes the data to the new counts. No
				// StatusChanged call is made on this path.
				if (StatusChange) {
					mDriver.Device.LivingRoom_EnergyMeter.Info = DeviceEnergyMeterInfo;
					mDriver.Device.LivingRoom_EnergyMeter.Data.setLivingLight(DeviceEnergyMeterInfo.LightCount);
					mDriver.Device.LivingRoom_EnergyMeter.Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

					ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
				}

				return StatusChange;
			}
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables.EnergyMeter.Info]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

	/**
	 * Follows the same rules as UpdateVariables_Living for the indexed meter, but the change path
	 * also calls StatusChanged and logs the info.
	 */
	private boolean UpdateVariables_Bad(byte EmIndex, KNX_DataClasses.EnergyMeterClass.InfoClass DeviceEnergyMeterInfo) {

		if (DeviceEnergyMeterInfo == null)
			return false;

		boolean StatusChange = false;

		if (mDriver.Device.CheckEmIndex(EmIndex) == false) {

			Log.w("KNX_Driver", "[UpdateVariables_Bad]" + " Param : EmIndex - Out Of Range !!! (EmIndex:"
					+ EmIndex + ")");

			return false;
		}

		try {
			KNX_DataClasses.EnergyMeterClass.InfoClass DriverEnergyMeterInfo = mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info;

			if (DriverEnergyMeterInfo.Install == false) {
				StatusChange = true;
				if (DeviceEnergyMeterInfo.Install == false) {
					return false; // 정상적인 경우가 아니므로 통과
				}
			}

			// First install stores the info and resizes the data without calling StatusChanged.
			if (StatusChange) {

				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info = DeviceEnergyMeterInfo;
				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setBadLight(DeviceEnergyMeterInfo.LightCount);
				mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

				Log.i("KNX_Driver", "[UpdateVariables_Bad]" + " First Update !!!");
				Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));

				return true;
			} else {
				if (!DeviceEnergyMeterInfo.Version.Equals(DriverEnergyMeterInfo.Version))
					StatusChange = true;

				if (StatusChange) {
					Log.w("KNX_Driver", "-----------------------------------------------------");
					Log.i("KNX_Driver", "[UpdateVariables_Bad]" + " Version Changed !!!");
					Log.i("KNX_Driver", "[OldInfo.Version]");
					Log.i("KNX_Driver", DriverEnergyMeterInfo.Version.ToString());
					Log.i("KNX_Driver", "[NewInfo.Version]");
					Log.i("KNX_Driver", DeviceEnergyMeterInfo.Version.ToString());
					Log.w("KNX_Driver", "-----------------------------------------------------");
				}

				if (DeviceEnergyMeterInfo.LightCount != DriverEnergyMeterInfo.LightCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables_Bad]" + "Warning !!!!  EM(" + EmIndex
							+ ") - LedLight Count Change... " + "(OLD:" + DriverEnergyMeterInfo.LightCount + " / NOW:"
							+ DeviceEnergyMeterInfo.LightCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (DeviceEnergyMeterInfo.ConcentCount != DriverEnergyMeterInfo.ConcentCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables_Bad]" + "Warning !!!!  EM(" + EmIndex
							+ ") - Concent Count Change... " + "(OLD:" + DriverEnergyMeterInfo.ConcentCount
							+ " / NOW:" + DeviceEnergyMeterInfo.ConcentCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (StatusChange) {
					mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info = DeviceEnergyMeterInfo;
					mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setBadLight(DeviceEnergyMeterInfo.LightCount);
					mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data.setConcent(DeviceEnergyMeterInfo.ConcentCount);

					ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

					StatusChanged(EmIndex);

					Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));
				}

				return StatusChange;
			}
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables_Bad]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

	/**
	 * Light switch version of the same rules. Only the version and LightCount are compared; there
	 * is no Concent count.
	 */
	private boolean UpdateVariables_Switch(byte EmIndex, KNX_DataClasses.LightSwithcClass.InfoClass DeviceEnergyMeterInfo) {

		if (DeviceEnergyMeterInfo == null)
			return false;

		boolean StatusChange = false;

		if (mDriver.Device.CheckEmIndex(EmIndex) == false) {

			Log.w("KNX_Driver", "[UpdateVariables_Switch]"
					+ " Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");

			return false;
		}

		try {
			KNX_DataClasses.LightSwithcClass.InfoClass DriverEnergyMeterInfo = mDriver.Device.Light_Switch_Class[EmIndex].Info;

			if (DriverEnergyMeterInfo.Install == false) {
				StatusChange = true;

				if (DeviceEnergyMeterInfo.Install == false) {
					return false; // 정상적인 경우가 아니므로 통과
				}
			}

			// First install stores the info and resizes the data without calling StatusChanged.
			if (StatusChange) {
				mDriver.Device.Light_Switch_Class[EmIndex].Info = DeviceEnergyMeterInfo;
				mDriver.Device.Light_Switch_Class[EmIndex].Data.setLightSwitch(DeviceEnergyMeterInfo.LightCount);

				Log.i("KNX_Driver", "[UpdateVariables_Switch]" + " First Update !!!");
				Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));

				return true;
			} else {
				if (!DeviceEnergyMeterInfo.Version.Equals(DriverEnergyMeterInfo.Version))
					StatusChange = true;

				if (StatusChange) {
					Log.w("KNX_Driver", "-----------------------------------------------------");
					Log.i("KNX_Driver", "[UpdateVariables_Switch]" + " Version Changed !!!");
					Log.i("KNX_Driver", "[OldInfo.Version]");
					Log.i("KNX_Driver", DriverEnergyMeterInfo.Version.ToString());
					Log.i("KNX_Driver", "[NewInfo.Version]");
					Log.i("KNX_Driver", DeviceEnergyMeterInfo.Version.ToString());
					Log.w("KNX_Driver", "-----------------------------------------------------");
				}

				if (DeviceEnergyMeterInfo.LightCount != DriverEnergyMeterInfo.LightCount) {
					StatusChange = true;
					Log.w("KNX_Driver", "*****************************************************");
					Log.w("KNX_Driver", "[UpdateVariables_Switch]" + "Warning !!!!  EM(" + EmIndex
							+ ") - LedLight Count Change... " + "(OLD:" + DriverEnergyMeterInfo.LightCount + " / NOW:"
							+ DeviceEnergyMeterInfo.LightCount + ")");
					Log.w("KNX_Driver", "*****************************************************");
				}

				if (StatusChange) {
					mDriver.Device.Light_Switch_Class[EmIndex].Info = DeviceEnergyMeterInfo;
					mDriver.Device.Light_Switch_Class[EmIndex].Data.setLightSwitch(DeviceEnergyMeterInfo.LightCount);

					StatusChanged(EmIndex);

					Log.i("KNX_Driver", DeviceEnergyMeterInfo.ToString(EmIndex));
				}

				return StatusChange;
			}
		} catch(RuntimeException re) {
			LogUtil.errorLogInfo("", "KNX_Driver", re);
			return false;
		} catch (Exception e) {
			Log.e("KNX_Driver", "[UpdateVariables_Switch]" + " - [Exception Error] ");
			LogUtil.errorLogInfo("", "KNX_Driver", e);
		}

		return false;
	}

}
