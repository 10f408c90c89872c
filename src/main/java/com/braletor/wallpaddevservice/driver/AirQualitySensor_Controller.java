/*
 * Drives up to three air-quality sensors at device addresses 0xB1 to 0xB3, polling them from
 * do_ctr and answering control requests through NoSinkCtrl and do_ctrEmm. do_ctr runs a
 * three-phase state machine kept in Driver.PollingList. The First phase does a bulk discovery
 * spread over three calls. If that finds nothing, a slower FirstTimeOut search probes one index
 * per call. The Normal phase then reads one index per call, round-robin. Each reply is parsed into
 * a fresh STATUS, merged into the per-index STATUS and Info arrays by UpdateVariables or
 * updateSensorFanMode, and reported through StatusChanged and the static levels in
 * Ventilation_Controller. LED level and fan mode follow TARGET_LEDBRIGHTNESS and TARGET_FANMODE: a
 * once-a-minute time-tick receiver recomputes them while auto control is on, manual commands
 * override them, and the auto flags and levels are persisted in SharedPreferences.
 */
package com.braletor.wallpaddevservice.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

import java.util.Calendar;

/**
 * The transport and notification calls used below (SendNRead_Variable, CommDataGeneration,
 * AddDoCount, StatusChanged, Converter2ByteToInt) are inherited from DeviceManager; this subclass
 * supplies the command codes, reply checks and polling order.
 */
public class AirQualitySensor_Controller extends DeviceManager
{
	private static final String TAG = "AirQualitySensorDriver";

	/**
	 * Base address: device index i is addressed as (byte)(DEVICE_ADDRESS + i), so indices 0, 1 and
	 * 2 go to 0xB1, 0xB2 and 0xB3.
	 */
	private byte DEVICE_ADDRESS = (byte) (0xB1 & 0xFF);
	/**
	 * Upper bound for device indices and the size of both per-device arrays; every Send_ method
	 * checks its index against it.
	 */
	private final byte MAX_DEVICE_COUNT = (byte) (3 & 0xFF);
	private byte DEVICE_ADDRESS_ARRAY[] = null;
	/**
	 * Number of full bulk scans done in the First phase before discovery is judged.
	 */
	private final int MAX_SEARCH_COUNT = 3;
	byte CommErrorCount = 0;
	boolean CommErrorStatus = false;
	private final int MAX_COMMERROR_COUNT = 5;
	private byte DustStep = 4;
	private byte LedPmMode = 1;

	public static class CMDList
	{
		/**
		 * Command codes passed as the second argument of SendNRead_Variable. GetAirQuality also
		 * carries the LED level the device should show, so it doubles as the LED-brightness
		 * command.
		 */
		public static final class Req
		{
			public static final byte GetDeviceInfo  			= 0x01;
			public static final byte GetAirQuality  			= 0x11;
			public static final byte SetSensor  				= 0x09;
			public static final byte SetSensing4Step  			= 0x02;
			public static final byte SetSensing8Step  			= 0x03;
		}

		/**
		 * LED levels 0 to 2: ReplyParsing_GetAirQuality rejects any reported level above Level_02,
		 * and procAirQualitySensorCtrl chooses between Level_01 and Level_02.
		 */
		public static final class LEDBrightness
		{
			public static final byte Level_00  = 0x00;
			public static final byte Level_01  = 0x01;
			public static final byte Level_02  = 0x02;
		}

		/**
		 * Fan-mode codes as sent by sendSetSensor; procAirQualitySensorCtrl picks Always (0x00)
		 * for the first five minutes of each hour and Off (0x01) otherwise.
		 */
		public static final class FanMode
		{
			public static final byte Always = 0x00;
			public static final byte Off = 0x01;
			public static final byte Repeat = 0x02;
		}
	}

	/**
	 * Lower bounds of each dust grade, sent in order by Send_SetSensorStatus; the STEP_4 values
	 * equal the lower edges of the 4-step tables in Divide_Level_DustPM10 and
	 * Divide_Level_DustPM2_5.
	 */
	public static class SENSOR_MODE
	{
		public static final class STEP_4
		{
			public static final byte DUST_PM10_1 = (byte) (0 & 0xFF);
			public static final byte DUST_PM10_2 = (byte) (31 & 0xFF);
			public static final byte DUST_PM10_3 = (byte) (81 & 0xFF);
			public static final byte DUST_PM10_4 = (byte) (151 & 0xFF);

			public static final byte DUST_PM2_5_1 = (byte) (0 & 0xFF);
			public static final byte DUST_PM2_5_2 = (byte) (16 & 0xFF);
			public static final byte DUST_PM2_5_3 = (byte) (36 & 0xFF);
			public static final byte DUST_PM2_5_4 = (byte) (76 & 0xFF);
		}

		public static final class STEP_6
		{
			public static final byte DUST_PM10_1 = (byte) (0 & 0xFF);
			public static final byte DUST_PM10_2 = (byte) (31 & 0xFF);
			public static final byte DUST_PM10_3 = (byte) (51 & 0xFF);
			public static final byte DUST_PM10_4 = (byte) (76 & 0xFF);
			public static final byte DUST_PM10_5 = (byte) (101 & 0xFF);
			public static final byte DUST_PM10_6 = (byte) (151 & 0xFF);

			public static final byte DUST_PM2_5_1 = (byte) (0 & 0xFF);
			public static final byte DUST_PM2_5_2 = (byte) (16 & 0xFF);
			public static final byte DUST_PM2_5_3 = (byte) (26 & 0xFF);
			public static final byte DUST_PM2_5_4 = (byte) (38 & 0xFF);
			public static final byte DUST_PM2_5_5 = (byte) (51 & 0xFF);
			public static final byte DUST_PM2_5_6 = (byte) (76 & 0xFF);
		}
	}

	/**
	 * Identity and capability record for one index, filled from an 8-byte GetDeviceInfo reply.
	 * Install stays false until such a reply passes every check, or until UpdateVariables merges a
	 * reading for that index; polling and RefreshResult branch on it.
	 */
	public class Info
	{
		public byte FWVer_Year;
		public byte FWVer_Month;
		public byte FWVer_Day;
		public byte FWVer_No;
		public byte ProtocolVer_Main;
		public byte ProtocolVer_Sub;
		public byte Vendor;

		/**
		 * Capability flags taken from bits D0 to D4 of reply byte 7, plus fan-mode support derived
		 * from the protocol version; UpdateVariables copies a figure only when its matching flag
		 * is set.
		 */
		public class SupportClass
		{
			public boolean bSensePM10 = false;
			public boolean bSensePM2p5 = false;
			public boolean bSensePM1p0 = false;
			public boolean bSenseCO2 = false;
			public boolean bCtrlableLEDBrightness = false;
			public boolean bCtrlableFanMode = false;
		}

		SupportClass Support = new SupportClass();

		public boolean Install;

		public Info()
		{
			Install = false;
		}

		public String ToDebugString()
		{
			String dbgString;

			dbgString = "==========================\r\n";
			dbgString += " Info\r\n";
			dbgString += "==========================\r\n";
			dbgString += "Install         : " + Install + "\r\n";
			// FWVer_Year holds only the last two digits, so 2000 is added; for example a year byte
			// of 24 prints as 2024.
			dbgString += "FwVer           : " + (2000 + FWVer_Year) + "." + FWVer_Month + "." + FWVer_Day + "." + FWVer_No + "\r\n";
			dbgString += "ProtocolVer     : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n";
			dbgString += "Vendor  \t     : " + Vendor + "\r\n";
			dbgString += "[Support]\r\n";
			dbgString += "bSensePM2p5   : " + Support.bSensePM2p5 + "\r\n";
			dbgString += "bSensePM10    : " + Support.bSensePM10 + "\r\n";
			dbgString += "bSensePM1p0   : " + Support.bSensePM1p0 + "\r\n";
			dbgString += "bSenseCO2       : " + Support.bSenseCO2 + "\r\n";
			dbgString += "bCtrlableLEDBrightness   : " + Support.bCtrlableLEDBrightness + "\r\n";
			dbgString += "bCtrlableFanMode   : " + Support.bCtrlableFanMode + "\r\n";
			dbgString += "==========================";

			return dbgString;
		}
	}

	/**
	 * Snapshot of one sensor's reading and control state. Each parse builds a new instance per
	 * reply, while the Driver keeps one long-lived instance per index that UpdateVariables changes
	 * field by field.
	 */
	public class STATUS
	{
		public boolean bPMSensorStatus = false;
		public boolean bCO2SensorStatus = false;
		public boolean bAutoLEDCtrl = true;
		public boolean bAutoFanCtrl = true;
		public byte hLEDBrightness = 0x02;
		public byte hFanMode = 0x00;
		public byte hAirQualityStep = 0x00;
		public byte hLEDStatusPMKind = 0x00;
		public byte hValuePM10DecimalParent = 0;
		public byte hValuePM10DecimalSub = 0;
		public byte hValuePM2p5DecimalParent = 0;
		public byte hValuePM2p5DecimalSub = 0;
		public byte hValuePM1p0DecimalParent = 0;
		public byte hValuePM1p0DecimalSub = 0;
		public byte hValueCO2DecimalParent = 0;
		public byte hValueCO2DecimalSub = 0;
		/**
		 * -1 marks a level with no reading. It stays -1 for a sensor whose Support flag is false,
		 * because UpdateVariables never copies that figure, and RefreshResult reports it as -1.
		 */
		public byte hLevelPM10 = -1;
		public byte hLevelPM2p5 = -1;
		public byte hLevelPM1p0 = -1;
		public byte hLevelCO2 = -1;
		public double dFigurePM10;
		public double dFigurePM2p5;
		public double dFigurePM1p0;
		public double dFigureCO2;

		/**
		 * Fills every dFigure field through the same conversion used for replies, starting from
		 * the zero-initialized parent and sub bytes.
		 */
		public STATUS()
		{
			makePM10Figure((byte) 0, (byte) 0);
			makePM2p5Figure(hValuePM2p5DecimalParent, hValuePM2p5DecimalSub);
			makePM1p0Figure(hValuePM1p0DecimalParent, hValuePM1p0DecimalSub);
			makeCO2Figure(hValueCO2DecimalParent, hValueCO2DecimalSub);
		}

		public String ToDebugString()
		{
			String dbgString = "";

			dbgString += "==========================" + "\r\n";
			dbgString += "STATUS" + "\r\n";
			dbgString += "==========================" + "\r\n";
			dbgString += "bPMSensorStatus     : " + bPMSensorStatus + "\r\n";
			dbgString += "bCO2SensorStatus      : " + bCO2SensorStatus + "\r\n";
			dbgString += "bAutoLEDCtrl     : " + bAutoLEDCtrl + "\r\n";
			dbgString += "bAutoFanCtrl      : " + bAutoFanCtrl + "\r\n";
			dbgString += "hLEDBrightness      : " + hLEDBrightness + "\r\n";
			dbgString += "hFanMode \t          : " + hFanMode + "\r\n";
			dbgString += "hAirQualityStep        : " + hAirQualityStep + "\r\n";
			dbgString += "hLEDStatusPMKind        : " + hLEDStatusPMKind + "\r\n";
			dbgString += "\r\n";
			dbgString += "hValuePM10DecimalParent    : " + hValuePM10DecimalParent + "\r\n";
			dbgString += "hValuePM10DecimalSub  : " + hValuePM10DecimalSub + "\r\n";
			dbgString += "hValuePM2p5DecimalParent   : " + hValuePM2p5DecimalParent + "\r\n";
			dbgString += "hValuePM2p5DecimalSub : " + hValuePM2p5DecimalSub + "\r\n";
			dbgString += "hValuePM1p0DecimalParent   : " + hValuePM1p0DecimalParent + "\r\n";
			dbgString += "hValuePM1p0DecimalSub : " + hValuePM1p0DecimalSub + "\r\n";
			dbgString += "hValueCO2DecimalParent \t\t  : " + hValueCO2DecimalParent + "\r\n";
			dbgString += "hValueCO2DecimalSub \t  : " + hValueCO2DecimalSub + "\r\n";
			dbgString += "\r\n";
			dbgString += "dFigurePM10 \t      : " + dFigurePM10 + "\r\n";
			dbgString += "dFigurePM2p5 \t      : " + dFigurePM2p5 + "\r\n";
			dbgString += "dFigurePM1p0 \t      : " + dFigurePM1p0 + "\r\n";
			dbgString += "dFigureCO2Data \t          : " + dFigureCO2 + "\r\n";
			dbgString += "==========================";

			return dbgString;
		}

		/**
		 * Each make*Figure stores the converted parent/sub pair in its dFigure field and also
		 * returns it; ReplyParsing_GetAirQuality calls all four before grading levels.
		 */
		public double makePM10Figure(byte mParent, byte mSub)
		{
			dFigurePM10 = Converter2ByteToInt(mParent, mSub);
			return dFigurePM10;
		}

		public double makePM2p5Figure(byte mParent, byte mSub)
		{
			dFigurePM2p5 = Converter2ByteToInt(mParent, mSub);
			return dFigurePM2p5;
		}

		public double makePM1p0Figure(byte mParent, byte mSub)
		{
			dFigurePM1p0 = Converter2ByteToInt(mParent, mSub);
			return dFigurePM1p0;
		}

		public double makeCO2Figure(byte mParent, byte mSub)
		{
			dFigureCO2 = Converter2ByteToInt(mParent, mSub);
			return dFigureCO2;
		}
	}

	/**
	 * Holds all mutable per-device state: the polling state machine plus one STATUS and one Info
	 * per possible index. do_ctr replaces the whole Driver when the phase is none of 0, 1 or 2.
	 */
	public class Driver
	{
		private PollingList Polling;
		/**
		 * Indexed by device index 0 to 2, not by bus address.
		 */
		private STATUS[] Status;
		private Info[] info;

		/**
		 * Pre-fills both arrays for all MAX_DEVICE_COUNT indices, so Status[i] and info[i] are
		 * non-null for i from 0 to 2 from the start.
		 */
		public Driver()
		{
			Polling = new PollingList();
			Status = new STATUS[MAX_DEVICE_COUNT];
			info = new Info[MAX_DEVICE_COUNT];

			for (int i = 0; i < MAX_DEVICE_COUNT; i++) {
				Status[i] = new STATUS();
				info[i] = new Info();
			}
		}

		/**
		 * State of the do_ctr machine. Status selects the phase, and CurrentAddress is the next
		 * index to poll, which is also the target of LED and fan commands. SearchDeviceCount is
		 * one more than the highest index that answered.
		 */
		private class PollingList
		{
			/**
			 * Phase codes; do_ctr and the command handlers compare Polling.Status against the
			 * literals 0, 1 and 2 that these name.
			 */
			private final class STATUS
			{
				static public final byte First = 0;
				static public final byte FirstTimeOut = 1;
				static public final byte Normal = 2;
			}

			public byte CurrentAddress;
			public byte Status;
			public byte SearchDeviceCount;
			/**
			 * Set when discovery finishes, so that the first Normal-phase call checks that the
			 * communication data exists for the found count.
			 */
			public boolean SearchEnd;
			public int SearchTryCount;
			public byte ControlAddress;
			public long LastTickCntSetSensor;

			public PollingList()
			{
				CurrentAddress = 0;
				Status = 0;
				SearchDeviceCount = 0;
				SearchEnd = false;
				SearchTryCount = 0;
				ControlAddress = 0;
				LastTickCntSetSensor = 0;
			}

			/**
			 * Accepts only First, FirstTimeOut or Normal; any other value leaves Status unchanged.
			 */
			public void SetStatus(byte status)
			{
				switch (status) {
					case STATUS.First:
						Status = status;
						break;

					case STATUS.FirstTimeOut:
						Status = status;
						break;

					case STATUS.Normal:
						Status = status;
						break;
				}
			}
		}
	}

	/**
	 * Replaced wholesale by do_ctr on an unknown phase, which discards all readings and restarts
	 * discovery from the First phase.
	 */
	private Driver mDriver = null;

	// Constructor
	public AirQualitySensor_Controller()
	{
		// DEVICE_ADDRESS_ARRAY lists the address for each index; for example, index 2 gives 0xB1 +
		// 2 = 0xB3.
		DEVICE_ADDRESS_ARRAY = new byte[MAX_DEVICE_COUNT];

		for (int i = 0; i < MAX_DEVICE_COUNT; i++) {
			DEVICE_ADDRESS_ARRAY[i] = (byte) ((DEVICE_ADDRESS + (byte) i) & 0xFF);
		}

		// Communication data for one device is created before discovery; do_ctr calls
		// CommDataGeneration again with the found count once searching ends.
		super.CommDataGeneration(1);

		// The Driver starts in the First phase with CurrentAddress 0 and SearchDeviceCount 0.
		mDriver = new Driver();

		Log.i(TAG, "Create !!!");
	}

	@Override
	public void DeviceLog(String msg)
	{
		// Debug output is gated by the inherited log_sw switch, whereas the Log.i and Log.w calls
		// elsewhere are not.
		if (log_sw == false)
			return;

		Log.d(TAG, msg);
	}

	@Override
	protected void do_boot()
	{
		super.do_boot();
	}

	@Override
	protected void do_ctr()
	{
		// Each call advances the state machine by one step. In First it sends up to three
		// device-info requests, in FirstTimeOut one, and in Normal one reading plus an optional
		// fan command, or one device-info retry.
		DeviceLog("Polling ");

		byte i;
		byte DeviceCount;
		Info tmpInfo;
		STATUS tmpStatus;
		byte target_address;

		try {
			// First Search Device !!!
			if (mDriver.Polling.Status == 0) {
				// DeviceCount becomes the highest answering index plus one, not the number of
				// answers. If only index 2 replies it is 3, so Normal polling also visits indices
				// 0 and 1 and keeps retrying their device info.
				DeviceCount = 0;

				for (i = 0; i < MAX_DEVICE_COUNT; i++) {
					tmpInfo = Send_GetDeviceInfo(i);

					if (tmpInfo != null) {
						DeviceCount = (byte) (i + 1);
						mDriver.info[i] = tmpInfo;

						Log.i(TAG, "SearchDevice     DeviceNum = " + DeviceCount + "      OK!!!");
					} else {
						Log.i(TAG, "SearchDevice     DeviceNum = " + (byte) (i + 1) + "      Fail...");
					}
				}

				// SearchDeviceCount keeps the best result over the three scans, so a device that
				// answers in any one scan is kept.
				if (DeviceCount > mDriver.Polling.SearchDeviceCount) {
					mDriver.Polling.SearchDeviceCount = DeviceCount;
				}

				mDriver.Polling.SearchTryCount++;

				// After the third scan the outcome is fixed: any device found goes straight to
				// Normal, otherwise FirstTimeOut takes over. In both branches DeviceName is
				// removed from ServiceMain.deviceInitChecker.
				if (mDriver.Polling.SearchTryCount >= MAX_SEARCH_COUNT) {
					if (mDriver.Polling.SearchDeviceCount != 0) {
						mDriver.Polling.SearchEnd = true;
						// SetStatus(2) must come before Device_BrRegistration, which registers the
						// time-tick receiver only in the Normal phase.
						mDriver.Polling.SetStatus((byte) 2);

						Log.i(TAG, "First - Search Device END" + " - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);

						// 시리얼 Queue 생성을 위해..
						super.CommDataGeneration(mDriver.Polling.SearchDeviceCount);
						ServiceMain.deviceInitChecker.Remove(DeviceName);

						// Order matters here. The persisted auto flags and levels are loaded into
						// every STATUS entry before TARGET_LEDBRIGHTNESS and TARGET_FANMODE are
						// copied from Status[0]. The FirstTimeOut path does the same when it
						// reaches Normal.
						Device_BrRegistration();
						getLEDAutoCtrlStatus();
						TARGET_LEDBRIGHTNESS = mDriver.Status[0].hLEDBrightness;
						getAutoFanModeCtrlStatus();
						TARGET_FANMODE = mDriver.Status[0].hFanMode;

						Log.i(TAG, "[do_ctr] mDriver.Status[0].bAutoLEDCtrl [" + mDriver.Status[0].bAutoLEDCtrl + "]" +
							", mDriver.Status[0].hLEDBrightness [" + mDriver.Status[0].hLEDBrightness + "]");
						Log.i(TAG, "[do_ctr] mDriver.Status[0].bAutoFanCtrl [" + mDriver.Status[0].bAutoFanCtrl + "]" +
							", mDriver.Status[0].hFanMode [" + mDriver.Status[0].hFanMode + "]");
					} else {
						// No device was found in three scans, so FirstTimeOut now probes one index
						// per call, starting from CurrentAddress 0.
						mDriver.Polling.SetStatus((byte) 1);

						Log.i(TAG, "--------------------------------------------------");
						Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
						Log.i(TAG, "--------------------------------------------------");

						ServiceMain.deviceInitChecker.Remove(DeviceName);
					}
				}

			} else if (mDriver.Polling.Status == 1) {
				// CurrentAddress is still 0 on entry here because the First phase never moves it.
				tmpInfo = Send_GetDeviceInfo(mDriver.Polling.CurrentAddress);

				if (tmpInfo != null) {
					mDriver.info[mDriver.Polling.CurrentAddress] = tmpInfo;
					// Within a pass the indices rise 0, 1, 2, so the last success sets
					// SearchDeviceCount to the highest answering index plus one; for example, only
					// index 1 answering gives 2.
					mDriver.Polling.SearchDeviceCount = (byte) (mDriver.Polling.CurrentAddress + 1);
				}

				mDriver.Polling.CurrentAddress++;

				if (mDriver.Polling.CurrentAddress >= MAX_DEVICE_COUNT) {
					mDriver.Polling.CurrentAddress = 0;

					// After a full pass with no answer the probe starts again at index 0, and the
					// phase stays FirstTimeOut until some index answers.
					if (mDriver.Polling.SearchDeviceCount != 0) {
						mDriver.Polling.SearchEnd = true;
						mDriver.Polling.SetStatus((byte) 2);

						Log.i(TAG, "FirstTimeOut - Search Device END" + " - SearchDeviceCount : " + mDriver.Polling.SearchDeviceCount);

						// Unlike the First path, this path does not call CommDataGeneration
						// directly. SearchEnd makes the next Normal call generate the data when
						// getCommCNTGeneration returns false.
						Device_BrRegistration();
						getLEDAutoCtrlStatus();
						TARGET_LEDBRIGHTNESS = mDriver.Status[0].hLEDBrightness;
						getAutoFanModeCtrlStatus();
						TARGET_FANMODE = mDriver.Status[0].hFanMode;
					}
				}

			} else if (mDriver.Polling.Status == 2) {
				// Runs once per completed discovery, on the first Normal-phase call.
				if (mDriver.Polling.SearchEnd == true) {
					mDriver.Polling.SearchEnd = false;

					byte deviceCount = mDriver.Polling.SearchDeviceCount;

					if (super.getCommCNTGeneration() == false)
						super.CommDataGeneration(deviceCount);
				}

				// Normal phase handles one index per call, cycling 0 to SearchDeviceCount-1; with
				// two devices the order is 0, 1, 0, 1.
				target_address = mDriver.Polling.CurrentAddress;

				if (mDriver.info[target_address].Install == true) {
					// The request carries TARGET_LEDBRIGHTNESS, so each poll both reads the sensor
					// and pushes the current LED target.
					tmpStatus = Send_GetAirQuality(target_address);

					if (tmpStatus != null) {
						UpdateVariables(target_address, tmpStatus, false);
					}

					// Fan mode is corrected only under auto control and only when the stored mode
					// differs from the target. A new target reaches each device on its next poll,
					// and a failed send leaves hFanMode unchanged, so it is retried on the
					// following visit.
					if (mDriver.Status[target_address].bAutoFanCtrl == true &&
							mDriver.Status[target_address].hFanMode != TARGET_FANMODE) {
						STATUS tmpStatusFanMode = sendSetSensor(target_address, TARGET_FANMODE);

						if (tmpStatusFanMode != null) {
							updateSensorFanMode(target_address, tmpStatusFanMode, false);
						}
					}

				} else {
					// An index below SearchDeviceCount that is not marked installed is probed for
					// device info again on every visit.
					tmpInfo = Send_GetDeviceInfo(target_address);

					if (tmpInfo != null) {
						mDriver.info[target_address] = tmpInfo;
					}
				}

				mDriver.Polling.CurrentAddress++;

				// The wrap uses SearchDeviceCount rather than MAX_DEVICE_COUNT, so indices above
				// the highest found one are never polled.
				if (mDriver.Polling.CurrentAddress >= mDriver.Polling.SearchDeviceCount)
					mDriver.Polling.CurrentAddress = 0;
			} else {
				// An unknown phase value discards all state and restarts discovery.
				mDriver = new Driver();
			}
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] do_ctr()");
			LogUtil.errorLogInfo("", TAG, e);
		}
	}

	@Override
	public String NoSinkCtrl(String jsonObjString)
	{
		DeviceLog("[NoSinkCtrl] Start");

		// Answers from stored state only and sends nothing to the device; until discovery reaches
		// Normal it returns FAIL;-110.
		if ((mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1)) {
			Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
			return "FAIL;-110";// Device not ready
		}

		CtrDevFormat ctr = super.GetCtrDevParamParsing(jsonObjString, 5);

		if (ctr.ret != 0) {
			Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctr.ret + ")");
			return "FAIL;-2";// in parameter error case.
		}

		if (ctr.CmdStr != null) {
			if (ctr.CmdStr.equals("Refresh")) {
				// param[0] is masked to 0..255 and then narrowed to a signed byte, so values of
				// 0x80 and above become negative and RefreshResult rejects them with FAIL;-300.
				byte target_address = (byte) (0x000000FF & ctr.param[0]);

				DeviceLog("[Refresh] NoSink Index : " + String.format("0x%02X", (byte) (ctr.param[0] & 0xFF)));

				return RefreshResult(target_address);
			}
		}

		return "FAIL;-1";// unexpected cmd
	}

	@Override
	protected String do_ctrEmm(DeviceCtrSHMem SHMem)
	{
		DeviceLog("[do_ctrEmm] Start");
		DeviceLog("cmd    : " + SHMem.cmd);
		DeviceLog("StrArg : " + SHMem.StrArg);

		// Same readiness gate as NoSinkCtrl: all three commands require the Normal phase.
		if ((mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1)) {
			Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
			SHMem.retVal = "FAIL;-110";// Device not ready
			return SHMem.retVal;
		}

		CtrDevFormat ctr = super.GetCtrDevParamParsing(SHMem.StrArg, 5);

		if (ctr.ret != 0) {
			Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctr.ret + ")");
			SHMem.retVal = "FAIL;-2";// in parameter error case.
			return SHMem.retVal;
		}

		if (ctr.CmdStr != null) {
			if (ctr.CmdStr.equals("Refresh")) {
				byte target_address = (byte) (0x00FF & ctr.param[0]);

				DeviceLog("[Refresh] Index : " + String.format("0x%02X", target_address));

				// Unlike NoSinkCtrl, Refresh reads the sensor live first. A failed read, or an
				// index outside 0..2, returns FAIL;-111 without touching stored state.
				STATUS tmpStatus = Send_GetAirQuality(target_address);

				if (tmpStatus != null) {
					UpdateVariables(target_address, tmpStatus, false);

					SHMem.retVal = RefreshResult(target_address);
					return SHMem.retVal;
				} else {
					SHMem.retVal = "FAIL;" + (-100 - 11);
					return SHMem.retVal;
				}
			} else if (ctr.CmdStr.equals("ctrlLEDBrightness")) {
				byte mLedBrightness;
				byte target_address;

				try {
					mLedBrightness = (byte) (ctr.param[0] & 0xFF);
					// The LED and fan commands take no address argument. They act on
					// Polling.CurrentAddress, the index the next poll will visit, which is always
					// 0 when only one device was found.
					target_address = (byte) (mDriver.Polling.CurrentAddress & 0xFF);

					// FAIL;-300 is returned for any value that checkRange rejects.
					if (DataClasses.AirQualityData.Device.LEDBrightness.checkRange(mLedBrightness) == false) {
						SHMem.retVal = "FAIL;" + (-100 - 200);// Out of range
						return SHMem.retVal;
					}

					// -1 switches back to automatic LED control
					if (mLedBrightness == (byte) (0xFF & -1)) {
						// Switching back to auto persists auto mode with the current
						// TARGET_LEDBRIGHTNESS and forces a status notification. It then
						// recomputes the targets for the current time, so the next poll applies
						// them.
						setLEDAutoCtrlStatus(true, TARGET_LEDBRIGHTNESS);
						// Passing the stored STATUS back to itself changes no readings;
						// upForce=true is what makes StatusChanged fire.
						UpdateVariables(target_address, mDriver.Status[target_address], true);

						procAirQualitySensorCtrl();

						SHMem.retVal = "SUCCESS";
						return SHMem.retVal;
					}

					// The target is set before sending, so even if this send fails, later polls
					// keep requesting the new level.
					TARGET_LEDBRIGHTNESS = mLedBrightness;

					// The level is applied through a GetAirQuality request carrying it. Success
					// needs the reply's reported brightness to equal the requested level.
					STATUS tmpStatus = sendCtrlLEDBrightness(target_address, mLedBrightness);

					if (tmpStatus != null) {
						if (tmpStatus.hLEDBrightness == TARGET_LEDBRIGHTNESS) {
							setLEDAutoCtrlStatus(false, TARGET_LEDBRIGHTNESS);
							UpdateVariables(target_address, tmpStatus, true);
						} else {
							SHMem.retVal = "FAIL;" + (-100 - 11);// Set LED Failed.
							return SHMem.retVal;
						}
					} else {
						SHMem.retVal = "FAIL;" + (-100 - 11);// Set LED Failed.
						return SHMem.retVal;
					}

					SHMem.retVal = "SUCCESS";
					return SHMem.retVal;
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", TAG, e);
					SHMem.retVal = "FAIL;" + (-100000);// unknown error
					return SHMem.retVal;
				} catch (Exception e) {
					Log.e(TAG, "[Exception] do_ctrEmm(DeviceCtrSHMem SHMem) -> ctrlLEDBrightness");
					LogUtil.errorLogInfo("", TAG, e);
					SHMem.retVal = "FAIL;" + (-100000);// unknown error
					return SHMem.retVal;
				}
			} else if (ctr.CmdStr.equals("ctrlFanMode")) {
				byte mFanMode;
				byte target_address;

				try {
					mFanMode = (byte) (ctr.param[0] & 0xFF);
					// As with LED control, the fan command applies to Polling.CurrentAddress.
					target_address = (byte) (mDriver.Polling.CurrentAddress & 0xFF);

					if (DataClasses.AirQualityData.Device.FanMode.checkRange(mFanMode) == false) {
						SHMem.retVal = "FAIL;" + (-100 - 200);// Out of range
						return SHMem.retVal;
					}

					// -1 switches back to automatic fan mode control
					if (mFanMode == (byte) (0xFF & -1)) {
						setAutoFanModeCtrlStatus(true, TARGET_FANMODE);
						updateSensorFanMode(target_address, mDriver.Status[target_address], true);

						procAirQualitySensorCtrl();

						SHMem.retVal = "SUCCESS";
						return SHMem.retVal;
					}

					// Set before sending. After success auto is off, so the polling loop sends no
					// further fan commands. After a failure with auto still on, polling retries
					// this value until the next time tick recomputes it.
					TARGET_FANMODE = mFanMode;

					STATUS tmpStatus = sendSetSensor(target_address, mFanMode);

					if (tmpStatus != null) {
						if (tmpStatus.hFanMode == mFanMode) {
							// The cleared flag is what updateSensorFanMode copies into the STATUS
							// entry's bAutoFanCtrl.
							bDriverAutoFanModeCtrl = false;
							setAutoFanModeCtrlStatus(false, TARGET_FANMODE);
							updateSensorFanMode(target_address, tmpStatus, true);

							SHMem.retVal = "SUCCESS";
							return SHMem.retVal;
						} else {
							SHMem.retVal = "FAIL;" + (-100 - 11);// Set fan mode failed.
							return SHMem.retVal;
						}
					} else {
						SHMem.retVal = "FAIL;" + (-100 - 11);// Set fan mode failed.
						return SHMem.retVal;
					}
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", TAG, e);
					SHMem.retVal = "FAIL;" + (-100000);// unknown error
					return SHMem.retVal;
				} catch (Exception e) {
					Log.e(TAG, "[Exception] do_ctrEmm(DeviceCtrSHMem SHMem) -> ctrlFanMode");
					LogUtil.errorLogInfo("", TAG, e);
					SHMem.retVal = "FAIL;" + (-100000);// unknown error
					return SHMem.retVal;
				}
			} else {
				SHMem.retVal = "UNKNOWNCMD";
				return SHMem.retVal;// unknown cmd
			}
		} else {
			SHMem.retVal = "UNKNOWNCMD";
			return SHMem.retVal;// unknown cmd
		}
	}

	// 기기별 구현 함수들 List.
	String strLEDAutoCtrlStatus = "LEDAutoCtrlStatus";
	/**
	 * Driver-wide auto-LED flag: UpdateVariables copies it into each polled STATUS, and the
	 * get/set helpers keep it equal to the persisted value.
	 */
	boolean bDriverLEDAutoCtrl = false;
	/**
	 * SharedPreferences file name for the fan settings; the LED file name above is used the same
	 * way, with keys auto and status.
	 */
	String strAutoFanModeCtrlStatus = "AutoFanModeCtrlStatus";
	boolean bDriverAutoFanModeCtrl = false;

	/**
	 * LED level sent with every GetAirQuality request. It is recomputed each minute under auto
	 * control, set directly by ctrlLEDBrightness, and loaded from the persisted level after
	 * discovery.
	 */
	private byte TARGET_LEDBRIGHTNESS = 0x02;
	/**
	 * Fan mode that the polling loop pushes to devices while auto fan control is on; the initial
	 * 0x02 is replaced after discovery by the persisted value.
	 */
	private byte TARGET_FANMODE = 0x02;

	/**
	 * Receives ACTION_TIME_TICK, which Android delivers once a minute only to receivers registered
	 * at runtime; Device_BrRegistration registers it after discovery.
	 */
	private BroadcastReceiver mWallPadNotifyBR = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strActionName = intent.getAction();

			DeviceLog("[mWallPadNotifyBR] strActionName [" + strActionName + "]");

			// Ticks are ignored while the phase is not Normal, which after a Driver reset lasts
			// until discovery completes again.
			if (mDriver.Polling.Status != 2) {
				Log.w(TAG, "[mWallPadNotifyBR] mDriver.Polling.Status is not normal!!!");
				return;
			}

			if (strActionName.equals(Intent.ACTION_TIME_TICK)) {
				Log.d(TAG, "[mWallPadNotifyBR] (BR.Action) ACTION_TIME_TICK");

				checkTimeTask();
			}
		}
	};

	/**
	 * Logs any exception from the recomputation instead of letting it leave onReceive.
	 */
	private void checkTimeTask()
	{
		try {
			procAirQualitySensorCtrl();
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] checkTimeTask()");
			LogUtil.errorLogInfo("", TAG, e);
		}
	}

	/**
	 * Recomputes TARGET_LEDBRIGHTNESS and TARGET_FANMODE from the local clock; only hour and
	 * minute drive the result, and the date fields are just logged. The auto flags are read from
	 * the STATUS at Polling.CurrentAddress, and the get/set helpers write the same flag to every
	 * entry.
	 */
	private void procAirQualitySensorCtrl()
	{
		try {
			Calendar mCal;

			int mYear, mMonth, mDay, mHour, mMinute, mWeek;

			mCal = Calendar.getInstance();
			mYear = mCal.get(Calendar.YEAR);
			mMonth = mCal.get(Calendar.MONTH);
			mDay = mCal.get(Calendar.DAY_OF_MONTH);
			mWeek = mCal.get(Calendar.DAY_OF_WEEK);
			mHour = mCal.get(Calendar.HOUR_OF_DAY);
			mMinute = mCal.get(Calendar.MINUTE);

			Log.i(TAG, "[procAirQualitySensorCtrl] CALENDAR [" + mYear + "." + (mMonth + 1) + "." + mDay + " " + mWeek + " " + mHour + ":" + mMinute + "]");

			byte nID = (byte) (mDriver.Polling.CurrentAddress & 0xFF);
			Log.i(TAG, "[procAirQualitySensorCtrl] nID [" + nID + "]" +
				", AutoLEDCtrl [" + mDriver.Status[nID].bAutoLEDCtrl + "]" +
				", bAutoFanCtrl [" + mDriver.Status[nID].bAutoFanCtrl + "]");

			if (mDriver.Status[nID].bAutoLEDCtrl == true) {
				// Level 0x02 applies from 08:00 to 19:59 and level 0x01 otherwise; for example
				// 07:59 gives hour 7, which fails 7 < hour, so the result is 0x01.
				if (7 < mHour && mHour < 20) {
					TARGET_LEDBRIGHTNESS = 0x02;
				} else {
					TARGET_LEDBRIGHTNESS = 0x01;
				}
			}

			if (mDriver.Status[nID].bAutoFanCtrl == true) {
				// Fan mode is Always (0x00) for minutes 0 to 4 of every hour and Off (0x01) for
				// the rest; at 10:04 it is 0x00, at 10:05 0x01.
				if (0 <= mMinute && mMinute < 5) {
					TARGET_FANMODE = 0x00;
				} else {
					TARGET_FANMODE = 0x01;
				}
			}

			Log.i(TAG, "[procAirQualitySensorCtrl] RESULT -> TARGET_LEDBRIGHTNESS [" + TARGET_LEDBRIGHTNESS + "], TARGET_FANMODE [" + TARGET_FANMODE + "]");
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] procAirQualitySensorCtrl()");
			LogUtil.errorLogInfo("", TAG, e);
		}
	}

	// [Driver Primary coding section] BEGIN //
	private boolean Device_BrRegistration()
	{
		// Registers the minute-tick receiver on ServiceMain.svcContext. It returns false and
		// registers nothing unless the Driver exists and is in the Normal phase.
		DeviceLog("Device_BrRegistration - Start");

		if ((mDriver == null) || (mDriver.Polling.Status != 2)) {
			return false;
		}

		IntentFilter mIntentFilter;

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		ServiceMain.svcContext.registerReceiver(mWallPadNotifyBR, mIntentFilter);

		DeviceLog("Device_BrRegistration - OK");

		return true;
	}

	// 장치정보 획득
	private Info Send_GetDeviceInfo(byte Address)
	{
		// Reads identity and capabilities of one index. It returns null for an index outside 0..2,
		// no reply, a reply not exactly 8 bytes, or any failed field check. Only replies that
		// reach the field checks are reported to AddDoCount, as failure or success.
		DeviceLog("[Send_GetDeviceInfo] Start");

		if (Address < 0 || Address >= MAX_DEVICE_COUNT) {
			Log.w(TAG, "[Send_GetDeviceInfo] param [DeviceIdx] Out of Range!!! " + Address);
			return null;
		}

		byte[] response = SendNRead_Variable((byte) (DEVICE_ADDRESS + Address), CMDList.Req.GetDeviceInfo, null);

		if (response == null) {
			DeviceLog("[Send_GetDeviceInfo] Reply is null");
			return null;
		}

		if (response.length != 8) {
			Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... " + response.length);
			return null;
		}

		boolean bError = false;

		// Reply layout: byte 0 year, 1 month, 2 day, 3 build number, 4 and 5 protocol version main
		// and sub, 6 vendor, 7 capability bits. Every check runs and logs before the single bError
		// decision.
		if (!(response[1] >= 1 && response[1] <= 12)) {
			Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Month) - Out of Range !!! "
				+ ToByteString(response[1]));
			bError = true;
		}

		if (!(response[2] >= 1 && response[2] <= 31)) {
			Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Day) - Out of Range !!! "
				+ ToByteString(response[2]));
			bError = true;
		}

		if (!(response[3] >= 0 && response[3] <= 255)) {
			Log.w(TAG, "[Send_GetDeviceInfo] Build Date (Number) - Out of Range !!! "
				+ ToByteString(response[3]));
			bError = true;
		}

		if (!(response[4] >= 0 && response[4] <= 255)) {
			Log.w(TAG, "[Send_GetDeviceInfo] Protocol Ver. (Upper) - Out of Range !!! "
				+ ToByteString(response[4]));
			bError = true;
		}

		if (!(response[5] >= 0 && response[5] <= 255)) {
			Log.w(TAG, "[Send_GetDeviceInfo] Protocol Ver. (Lower) - Out of Range !!! "
				+ ToByteString(response[5]));
			bError = true;
		}

		if (!(response[6] >= 1)) {
			Log.w(TAG, "[Send_GetDeviceInfo] Vender - Out of Range !!! "
				+ ToByteString(response[6]));
			bError = true;
		}

		// Only bits D0 to D4 of byte 7 may be set, so any of the top three bits (mask 0xE0) fails
		// the reply; for example 0x1F passes and 0x20 fails.
		if ((response[7] & (byte) 0xE0) != 0x00) {
			Log.w(TAG, "[Send_GetBoardInfoRead] D3:Unused Bit Set !!! "
				+ String.format("0x%02X", response[7]));
			bError = true;
		}

		if (bError == true) {
			AddDoCount(Address, false);
			return null;
		}

		AddDoCount(Address, true);

		Info retInfo = new Info();

		retInfo.Install = true;
		retInfo.FWVer_Year = response[0];
		retInfo.FWVer_Month = response[1];
		retInfo.FWVer_Day = response[2];
		retInfo.FWVer_No = response[3];
		retInfo.ProtocolVer_Main = response[4];
		retInfo.ProtocolVer_Sub = response[5];

		// Fan-mode support comes from this version, not from byte 7; for example bytes 0x01 and
		// 0x07 give 1.7, which enables it. An exception thrown here propagates to the caller's
		// handler.
		double protocolVersion = convertProtocolVer(retInfo.ProtocolVer_Main, retInfo.ProtocolVer_Sub);
		retInfo.Vendor = response[6];

		// Example: byte 7 = 0x13 sets PM2.5, PM10 and LED control, and leaves PM1.0 and CO2 false.
		if ((response[7] & 0x01) != 0)  //D0 : PM 2.5
			retInfo.Support.bSensePM2p5 = true;
		else
			retInfo.Support.bSensePM2p5 = false;

		if ((response[7] & 0x02) != 0)  //D1 : PM 10
			retInfo.Support.bSensePM10 = true;
		else
			retInfo.Support.bSensePM10 = false;

		if ((response[7] & 0x04) != 0)  //D2 : PM 1.0
			retInfo.Support.bSensePM1p0 = true;
		else
			retInfo.Support.bSensePM1p0 = false;

		if ((response[7] & 0x08) != 0)  //D3 : CO2
			retInfo.Support.bSenseCO2 = true;
		else
			retInfo.Support.bSenseCO2 = false;

		if ((response[7] & 0x10) != 0)  //D4 : LED brightness control
			retInfo.Support.bCtrlableLEDBrightness = true;
		else
			retInfo.Support.bCtrlableLEDBrightness = false;

		// fan mode control from protocol version 1.7
		if (protocolVersion >= 1.7) {
			retInfo.Support.bCtrlableFanMode = true;
		} else {
			retInfo.Support.bCtrlableFanMode = false;
		}

		return retInfo;
	}

	/**
	 * Reads each byte's two hex digits as decimal digits and joins them as main.sub; for example
	 * 0x01 and 0x07 give "01" and "07", parsed to 1 and 7, then 1.7. A byte whose hex form
	 * contains A to F makes Integer.parseInt throw NumberFormatException.
	 */
	public double convertProtocolVer(byte main, byte sub)
	{
		double result = 0.0;

		String mainStr = String.format("%02X", main);
		String subStr = String.format("%02X", sub);

		int mainInt = Integer.parseInt(mainStr);
		int subInt = Integer.parseInt(subStr);

		result = Double.parseDouble(mainInt + "." + subInt);

		return result;
	}

	/**
	 * Uploads the grading thresholds as a 22-byte SetSensing4Step payload. The payload holds the
	 * two dust parent bytes (indices 0 and 1), the four PM10 and four PM2.5 STEP_4 bounds (2 to
	 * 9), then the six PM10 and six PM2.5 STEP_6 bounds (10 to 21).
	 */
	private void Send_SetSensorStatus(byte Address, byte PM10DecimalParent, byte PM2p5DecimalParent)
	{
		DeviceLog("[Send_SetSensorStatus] Start : " + Address);

		boolean bError = false;

		if (Address < 0 || Address >= MAX_DEVICE_COUNT) {
			Log.w(TAG, "[Send_SetSensorStatus] param [DeviceIdx] Out of Range!!! " + Address);
			bError = true;
		}

		byte[] request = new byte[0x16];
		request[0] = PM10DecimalParent;
		request[1] = PM2p5DecimalParent;

		request[2] = SENSOR_MODE.STEP_4.DUST_PM10_1;
		request[3] = SENSOR_MODE.STEP_4.DUST_PM10_2;
		request[4] = SENSOR_MODE.STEP_4.DUST_PM10_3;
		request[5] = SENSOR_MODE.STEP_4.DUST_PM10_4;

		request[6] = SENSOR_MODE.STEP_4.DUST_PM2_5_1;
		request[7] = SENSOR_MODE.STEP_4.DUST_PM2_5_2;
		request[8] = SENSOR_MODE.STEP_4.DUST_PM2_5_3;
		request[9] = SENSOR_MODE.STEP_4.DUST_PM2_5_4;

		request[10] = SENSOR_MODE.STEP_6.DUST_PM10_1;
		request[11] = SENSOR_MODE.STEP_6.DUST_PM10_2;
		request[12] = SENSOR_MODE.STEP_6.DUST_PM10_3;
		request[13] = SENSOR_MODE.STEP_6.DUST_PM10_4;
		request[14] = SENSOR_MODE.STEP_6.DUST_PM10_5;
		request[15] = SENSOR_MODE.STEP_6.DUST_PM10_6;

		request[16] = SENSOR_MODE.STEP_6.DUST_PM2_5_1;
		request[17] = SENSOR_MODE.STEP_6.DUST_PM2_5_2;
		request[18] = SENSOR_MODE.STEP_6.DUST_PM2_5_3;
		request[19] = SENSOR_MODE.STEP_6.DUST_PM2_5_4;
		request[20] = SENSOR_MODE.STEP_6.DUST_PM2_5_5;
		request[21] = SENSOR_MODE.STEP_6.DUST_PM2_5_6;

		byte[] response = SendNRead_Variable((byte) (DEVICE_ADDRESS + Address), CMDList.Req.SetSensing4Step, request);

		if (response != null) {
			if (response.length != 22) {
				Log.w(TAG, "[Send_SetSensorStatus] Reply Length Error : " + response.length);
				bError = true;
			}

			// The device is expected to echo the payload; a mismatch at any of the 22 positions is
			// reported to AddDoCount as a failure.
			for (int i = 0; i < 22; i++) {
				if (response[i] != request[i]) {
					Log.w(TAG, "[Send_SetSensorStatus] Reply != ReqData [" + i + "] = " + response[i]);
					bError = true;
					break;
				}
			}
		}

		if (bError == true) {
			Log.w(TAG, "[Send_SetSensorStatus] Reply error");
			AddDoCount(Address, false);
			return;
		}

		AddDoCount(Address, true);

		return;
	}

	/**
	 * Reads one sensor. It returns null for an index outside 0..2 or when
	 * ReplyParsing_GetAirQuality rejects the reply, a missing reply included, and reports each
	 * sent request's outcome to AddDoCount.
	 */
	private STATUS Send_GetAirQuality(byte Address)
	{
		DeviceLog("[Send_GetAirQuality] Start");

		boolean bError = false;

		if (Address < 0 || Address >= MAX_DEVICE_COUNT) {
			Log.w(TAG, "[Send_GetAirQuality] param [DeviceIdx] Out of Range!!! " + Address);
			return null;
		}

		byte[] request = new byte[1];
		// The single request byte is the LED level the device should show, so a plain poll also
		// applies TARGET_LEDBRIGHTNESS.
		request[0] = TARGET_LEDBRIGHTNESS;

		byte[] response = SendNRead_Variable((byte) (DEVICE_ADDRESS + Address), CMDList.Req.GetAirQuality, request);

		STATUS retStat = ReplyParsing_GetAirQuality(response);
		if (retStat == null) {
			Log.w(TAG, "[Send_GetAirQuality] Reply Parsing NULL !!!");
			bError = true;
		}

		if (bError == true) {
			Log.w(TAG, "[Send_GetAirQuality] Reply error");
			AddDoCount(Address, false);
			return null;
		}

		AddDoCount(Address, true);

		return retStat;
	}

	/**
	 * Same exchange as Send_GetAirQuality, but with an explicit level in place of
	 * TARGET_LEDBRIGHTNESS. The reply is the normal 11-byte reading, whose brightness field the
	 * caller compares with the requested level.
	 */
	private STATUS sendCtrlLEDBrightness(byte DeviceIdx, byte hLEDLevel)
	{
		try {
			DeviceLog("[sendCtrlLEDBrightness] Start");

			boolean bError = false;

			if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_COUNT) {
				Log.w(TAG, "[sendCtrlLEDBrightness] param [DeviceIdx] Out of Range!!! " + DeviceIdx);
				bError = true;
			}

			byte[] aryReqData = new byte[1];
			aryReqData[0] = hLEDLevel;

			byte[] aryRspData = SendNRead_Variable((byte) (DEVICE_ADDRESS + DeviceIdx), CMDList.Req.GetAirQuality, aryReqData);

			STATUS retStat = ReplyParsing_GetAirQuality(aryRspData);
			if (retStat == null) {
				Log.w(TAG, "[sendCtrlLEDBrightness] Reply Parsing NULL !!!");
				bError = true;
			}

			if (bError == true) {
				Log.w(TAG, "[sendCtrlLEDBrightness] Reply error");
				AddDoCount(DeviceIdx, false);
				return null;
			}

			AddDoCount(DeviceIdx, true);

			return retStat;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[Exception] sendCtrlLEDBrightness(byte DeviceIdx, byte hLEDLevel)");
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}

	/**
	 * Sends the fan mode with the SetSensor command. The one-byte reply is parsed into an
	 * otherwise default STATUS whose only field taken from the device is hFanMode.
	 */
	private STATUS sendSetSensor(byte DeviceIdx, byte hFanMode)
	{
		try {
			DeviceLog("[sendSetSensor] Start");

			boolean bError = false;

			if (DeviceIdx < 0 || DeviceIdx >= MAX_DEVICE_COUNT) {
				Log.w(TAG, "[sendSetSensor] param [DeviceIdx] Out of Range!!! " + DeviceIdx);
				bError = true;
			}

			byte[] aryReqData = new byte[1];
			aryReqData[0] = hFanMode;

			byte[] aryRspData = SendNRead_Variable((byte) (DEVICE_ADDRESS + DeviceIdx), CMDList.Req.SetSensor, aryReqData);

			STATUS retStat = ReplyParsing_SetSensor(aryRspData);
			if (retStat == null) {
				Log.w(TAG, "[sendSetSensor] Reply Parsing NULL !!!");
				bError = true;
			}

			if (bError == true) {
				Log.w(TAG, "[sendSetSensor] Reply error");
				AddDoCount(DeviceIdx, false);
				return null;
			}

			AddDoCount(DeviceIdx, true);

			return retStat;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "[Exception] sendSetSensor(byte DeviceIdx, byte hFanMode)");
			LogUtil.errorLogInfo("", TAG, e);
			return null;
		}
	}
	// [Driver Primary coding section] END //

	// [Recv Reply] BEGIN //
	public STATUS ReplyParsing_GetAirQuality(byte[] Reply)
	{
		// Decodes the 11-byte GetAirQuality reply into a new STATUS. A null reply, a wrong length
		// or any out-of-range field returns null, so callers never get a partly filled result.
		if (Reply == null) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Reply NULL !!!");
			return null;
		}

		if (Reply.length != 11) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Reply LEN error : " + Reply.length);
			return null;
		}

		STATUS retStat = new STATUS();

		{
			int temp;
			// Byte 0 packs bit 0 as PM sensor status, bit 1 as CO2 sensor status, and bits 2 and
			// up as the LED level. For example 0x09 has bit 0 set and bit 1 clear, and 0x09 >>> 2
			// = 2 gives level 2; bits 2 and 3 both set, or any of bits 4 to 7 set, pushes the
			// level above 2 and rejects the reply.
			temp = Reply[0] & 0x01;
			if (0 != temp)
				retStat.bPMSensorStatus = true;
			else
				retStat.bPMSensorStatus = false;

			temp = Reply[0] & 0x02;
			if (0 != temp)
				retStat.bCO2SensorStatus = true;
			else
				retStat.bCO2SensorStatus = false;

			temp = (Reply[0] & 0xFF) >>> 2;
			if (0 <= temp && 2 >= temp)
				retStat.hLEDBrightness = (byte) (temp & 0xFF);
			else {
				Log.w(TAG, "[ReplyParsing_GetAirQuality] D1 LED Range Error1 : " + Reply[0]);
				return null;
			}
		}

		// Byte 1 selects the grading table, 4 or 8 steps; it is kept in hAirQualityStep and passed
		// to the Divide_Level functions below.
		if (Reply[1] == (byte) 0x04 || Reply[1] == (byte) 0x08)
			retStat.hAirQualityStep = Reply[1];
		else {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] D2 Range Error : " + Reply[1]);
			return null;
		}

		if (Reply[2] <= 2 && Reply[2] >= 1)
			retStat.hLEDStatusPMKind = Reply[2];
		else {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] D3 Range Error : " + Reply[2]);
			return null;
		}

		// Bytes 3 to 10 are parent/sub pairs for PM10, PM2.5, PM1.0 and CO2, in that order, each
		// pair combined by Converter2ByteToInt below.
		if (getInt(Reply[3]) < 0 || getInt(Reply[3]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Dust PM10 Up Range ERROR !!! : " + Reply[3]);
			return null;
		} else
			retStat.hValuePM10DecimalParent = Reply[3];

		if (getInt(Reply[4]) < 0 || getInt(Reply[4]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Dust PM10 Down Range ERROR !!! : " + Reply[3]);
			return null;
		} else
			retStat.hValuePM10DecimalSub = Reply[4];

		if (getInt(Reply[5]) < 0 || getInt(Reply[5]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Dust PM2.5 Up Range ERROR !!! : " + Reply[5]);
			return null;
		} else
			retStat.hValuePM2p5DecimalParent = Reply[5];

		if (getInt(Reply[6]) < 0 || getInt(Reply[6]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Dust PM2.5 Down Range ERROR !!! : " + Reply[6]);
			return null;
		} else
			retStat.hValuePM2p5DecimalSub = Reply[6];

		if (getInt(Reply[7]) < 0 || getInt(Reply[7]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Dust PM1.0 Up Range ERROR !!! : " + Reply[7]);
			return null;
		} else
			retStat.hValuePM1p0DecimalParent = Reply[7];

		if (getInt(Reply[8]) < 0 || getInt(Reply[8]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] Dust PM1.0 Down Range ERROR !!! : " + Reply[8]);
			return null;
		} else
			retStat.hValuePM1p0DecimalSub = Reply[8];

		if (getInt(Reply[9]) < 0 || getInt(Reply[9]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] CO2 Up Range ERROR !!! : " + Reply[9]);
			return null;
		} else
			retStat.hValueCO2DecimalParent = Reply[9];

		if (getInt(Reply[10]) < 0 || getInt(Reply[10]) > 255) {
			Log.w(TAG, "[ReplyParsing_GetAirQuality] CO2 Down Range ERROR !!! : "
				+ Reply[10]);
			return null;
		} else
			retStat.hValueCO2DecimalSub = Reply[10];

		// Figures must exist before grading, since the Divide_Level functions take the converted
		// values, not the raw bytes.
		retStat.makePM10Figure(retStat.hValuePM10DecimalParent, retStat.hValuePM10DecimalSub);
		retStat.makePM2p5Figure(retStat.hValuePM2p5DecimalParent, retStat.hValuePM2p5DecimalSub);
		retStat.makePM1p0Figure(retStat.hValuePM1p0DecimalParent, retStat.hValuePM1p0DecimalSub);
		retStat.makeCO2Figure(retStat.hValueCO2DecimalParent, retStat.hValueCO2DecimalSub);

		DeviceLog("[ReplyParsing_GetAirQuality] ret dFigurePM10 : " + retStat.dFigurePM10);
		DeviceLog("[ReplyParsing_GetAirQuality] ret dFigurePM2p5 : " + retStat.dFigurePM2p5);
		DeviceLog("[ReplyParsing_GetAirQuality] ret dFigurePM1p0 : " + retStat.dFigurePM1p0);
		DeviceLog("[ReplyParsing_GetAirQuality] ret dFigureCO2Data : " + retStat.dFigureCO2);

		retStat.hLevelPM10 = Divide_Level_DustPM10(retStat.hAirQualityStep, retStat.dFigurePM10);
		retStat.hLevelPM2p5 = Divide_Level_DustPM2_5(retStat.hAirQualityStep, retStat.dFigurePM2p5);
		// PM1.0 is graded with the PM2.5 table, so its level uses the same 18 to 21 or 17 to 24
		// codes.
		retStat.hLevelPM1p0 = Divide_Level_DustPM2_5(retStat.hAirQualityStep, retStat.dFigurePM1p0);
		retStat.hLevelCO2 = Divide_Level_CO2(retStat.hAirQualityStep, retStat.dFigureCO2);

		return retStat;
	}

	/**
	 * Accepts exactly one byte and keeps it as hFanMode only if FanMode.checkRange accepts it;
	 * every other field keeps its constructor default.
	 */
	public STATUS ReplyParsing_SetSensor(byte[] Reply)
	{
		if (Reply == null) {
			Log.w(TAG, "[ReplyParsing_SetSensor] Reply NULL !!!");
			return null;
		}

		if (Reply.length != 1) {
			Log.w(TAG, "[ReplyParsing_SetSensor] Reply LEN error : " + Reply.length);
			return null;
		}

		STATUS retStat;
		retStat = new STATUS();

		byte temp = Reply[0];

		if (DataClasses.AirQualityData.Device.FanMode.checkRange(temp) == true)
			retStat.hFanMode = temp;
		else {
			Log.w(TAG, "[ReplyParsing_SetSensor] Sensor fan mode error : Out of range!! -> " + String.format("%02X", temp));
			return null;
		}

		DeviceLog("[ReplyParsing_SetSensor] retStat.SensorFanMode : " + retStat.hFanMode);

		return retStat;
	}
	// [Recv Reply] END //

	// [Common Function]
	private void UpdateVariables(byte target_address, STATUS newStatus, boolean upForce)
	{
		// Merges a parsed STATUS into the stored one for target_address and notifies only on
		// change, unless upForce is set. Indices at or above SearchDeviceCount are ignored, so
		// nothing is merged while it is still 0.
		if (mDriver == null)
			return;

		if (mDriver.Status == null)
			return;

		if (newStatus == null)
			return;

		if (target_address >= mDriver.Polling.SearchDeviceCount)
			return;

		boolean isNotify = false;

		// Any merged reading marks the index installed.
		mDriver.info[target_address].Install = true;

		// 장치에 값이 변경되었을때만 갱신
		if (mDriver.Status[target_address].bPMSensorStatus != newStatus.bPMSensorStatus) {
			mDriver.Status[target_address].bPMSensorStatus = newStatus.bPMSensorStatus;
			// A sensor status change notifies only when the status turns true; a change to false
			// is stored without notifying.
			if (mDriver.Status[target_address].bPMSensorStatus == true)
				isNotify = true;
		}

		if (mDriver.Status[target_address].bCO2SensorStatus != newStatus.bCO2SensorStatus) {
			mDriver.Status[target_address].bCO2SensorStatus = newStatus.bCO2SensorStatus;
			if (mDriver.Status[target_address].bCO2SensorStatus == true)
				isNotify = true;
		}

		// The auto flags come from the driver-wide fields, not from newStatus.
		if (mDriver.Status[target_address].bAutoLEDCtrl != bDriverLEDAutoCtrl) {
			mDriver.Status[target_address].bAutoLEDCtrl = bDriverLEDAutoCtrl;
			isNotify = true;
		}

		if (mDriver.Status[target_address].bAutoFanCtrl != bDriverAutoFanModeCtrl) {
			mDriver.Status[target_address].bAutoFanCtrl = bDriverAutoFanModeCtrl;
			isNotify = true;
		}

		if (mDriver.Status[target_address].hAirQualityStep != newStatus.hAirQualityStep) {
			mDriver.Status[target_address].hAirQualityStep = newStatus.hAirQualityStep;
			isNotify = true;
		}

		if (mDriver.Status[target_address].hLEDStatusPMKind != newStatus.hLEDStatusPMKind) {
			mDriver.Status[target_address].hLEDStatusPMKind = newStatus.hLEDStatusPMKind;
			isNotify = true;
		}

		if (mDriver.Status[target_address].hLEDBrightness != newStatus.hLEDBrightness) {
			mDriver.Status[target_address].hLEDBrightness = newStatus.hLEDBrightness;
			isNotify = true;
		}

		// A figure is copied together with its level and raw bytes, and only when its sensor is
		// supported and the figure changed; for example, with bSenseCO2 false the CO2 level stays
		// -1.
		if (mDriver.info[target_address].Support.bSensePM10 == true &&
			mDriver.Status[target_address].dFigurePM10 != newStatus.dFigurePM10) {
			mDriver.Status[target_address].dFigurePM10 = newStatus.dFigurePM10;
			mDriver.Status[target_address].hLevelPM10 = newStatus.hLevelPM10;
			mDriver.Status[target_address].hValuePM10DecimalParent = newStatus.hValuePM10DecimalParent;
			mDriver.Status[target_address].hValuePM10DecimalSub = newStatus.hValuePM10DecimalSub;
			isNotify = true;
		}

		if (mDriver.info[target_address].Support.bSensePM2p5 == true &&
			mDriver.Status[target_address].dFigurePM2p5 != newStatus.dFigurePM2p5) {
			mDriver.Status[target_address].dFigurePM2p5 = newStatus.dFigurePM2p5;
			mDriver.Status[target_address].hLevelPM2p5 = newStatus.hLevelPM2p5;
			mDriver.Status[target_address].hValuePM2p5DecimalParent = newStatus.hValuePM2p5DecimalParent;
			mDriver.Status[target_address].hValuePM2p5DecimalSub = newStatus.hValuePM2p5DecimalSub;
			isNotify = true;
		}

		if (mDriver.info[target_address].Support.bSensePM1p0 == true &&
			mDriver.Status[target_address].dFigurePM1p0 != newStatus.dFigurePM1p0) {
			mDriver.Status[target_address].dFigurePM1p0 = newStatus.dFigurePM1p0;
			mDriver.Status[target_address].hLevelPM1p0 = newStatus.hLevelPM1p0;
			mDriver.Status[target_address].hValuePM1p0DecimalParent = newStatus.hValuePM1p0DecimalParent;
			mDriver.Status[target_address].hValuePM1p0DecimalSub = newStatus.hValuePM1p0DecimalSub;
			isNotify = true;
		}

		if (mDriver.info[target_address].Support.bSenseCO2 == true &&
			mDriver.Status[target_address].dFigureCO2 != newStatus.dFigureCO2) {
			mDriver.Status[target_address].dFigureCO2 = newStatus.dFigureCO2;
			mDriver.Status[target_address].hLevelCO2 = newStatus.hLevelCO2;
			mDriver.Status[target_address].hValueCO2DecimalParent = newStatus.hValueCO2DecimalParent;
			mDriver.Status[target_address].hValueCO2DecimalSub = newStatus.hValueCO2DecimalSub;
			isNotify = true;
		}

		if (isNotify == true || upForce == true) {
			StatusChanged(target_address);

			// Ventilation_Controller holds one set of levels, so the last address that notified
			// overwrites it. Ventilation reads 4-step codes, so dust is graded with the 4-step table.
			Ventilation_Controller.hAirQualityPM10 = (mDriver.Status[target_address].hLevelPM10 == -1) ? -1 : Divide_Level_DustPM10((byte) 4, mDriver.Status[target_address].dFigurePM10);
			Ventilation_Controller.hAirQualityPM2p5 = (mDriver.Status[target_address].hLevelPM2p5 == -1) ? -1 : Divide_Level_DustPM2_5((byte) 4, mDriver.Status[target_address].dFigurePM2p5);
			Ventilation_Controller.hAirQualityCO2 = mDriver.Status[target_address].hLevelCO2;
		}
	}

	private void updateSensorFanMode(byte target_address, STATUS newStatus, boolean upForce)
	{
		// Fan-mode counterpart of UpdateVariables. It syncs bAutoFanCtrl from the driver-wide flag
		// without notifying, and notifies when hFanMode changed or upForce is set.
		if (mDriver == null)
			return;

		if (mDriver.Status == null)
			return;

		if (newStatus == null)
			return;

		if (target_address >= mDriver.Polling.SearchDeviceCount)
			return;

		boolean isNotify = false;

		mDriver.info[target_address].Install = true;

		if (mDriver.Status[target_address].bAutoFanCtrl != bDriverAutoFanModeCtrl) {
			mDriver.Status[target_address].bAutoFanCtrl = bDriverAutoFanModeCtrl;
		}

		// 장치에 값이 변경되었을때만 갱신
		if (mDriver.Status[target_address].hFanMode != newStatus.hFanMode) {
			mDriver.Status[target_address].hFanMode = newStatus.hFanMode;
			isNotify = true;
		}

		if (isNotify == true || upForce == true) {
			StatusChanged(target_address);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/* Level Divide Function */

	public boolean CompareLevel_DustPM10(double aFigure, double bFigure)
	{
		// Reports whether two PM10 figures fall in different grades, using device 0's step for
		// both; in 4-step mode 30 and 31 differ (levels 2 and 3), while 31 and 80 do not. Before
		// device 0 is read its step is 0, both figures get the default level, and the result is
		// false.
		byte aLevel, bLevel;

		aLevel = Divide_Level_DustPM10(mDriver.Status[0].hAirQualityStep, aFigure);
		bLevel = Divide_Level_DustPM10(mDriver.Status[0].hAirQualityStep, bFigure);

		if (aLevel != bLevel)
			return true;
		else
			return false;
	}

	public boolean CompareLevel_DustPM2_5(double aFigure, double bFigure)
	{
		byte aLevel, bLevel;

		aLevel = Divide_Level_DustPM2_5(mDriver.Status[0].hAirQualityStep, aFigure);
		bLevel = Divide_Level_DustPM2_5(mDriver.Status[0].hAirQualityStep, bFigure);

		if (aLevel != bLevel)
			return true;
		else
			return false;
	}

	public boolean CompareLevel_CO2(double aFigure, double bFigure)
	{
		// CO2 grading is the same for steps 4 and 8, so only the step of 0 seen before any reading
		// changes the outcome, making it false.
		byte aLevel, bLevel;

		aLevel = Divide_Level_CO2(mDriver.Status[0].hAirQualityStep, aFigure);
		bLevel = Divide_Level_CO2(mDriver.Status[0].hAirQualityStep, bFigure);

		if (aLevel != bLevel)
			return true;
		else
			return false;
	}

	/**
	 * @param mAirQualityStep 4 or 8 step
	 * @param dustPM10        rawData PM10
	 * @return Level
	 */
	public byte Divide_Level_DustPM10(byte mAirQualityStep, double dustPM10)
	{
		// Level codes are 2 to 5 in 4-step mode and 1 to 8 in 8-step mode, and -1 means no data. A
		// step other than 4 or 8, or a figure matching no range, keeps the default 3. Example: 45
		// grades 3 in 4-step mode and 4 in 8-step mode.
		byte mLevel = 3;

		if (dustPM10 == -1) {
			mLevel = -1;
			Log.d(TAG, "[Divide_Level_DustPM10] - Non Data !!!");
		} else if (mAirQualityStep == 4) {
			if (dustPM10 >= 0 && dustPM10 <= 30) {
				mLevel = 2;
			} else if (dustPM10 >= 31 && dustPM10 <= 80) {
				mLevel = 3;
			} else if (dustPM10 >= 81 && dustPM10 <= 150) {
				mLevel = 4;
			} else if (dustPM10 >= 151) {
				mLevel = 5;
			}
		} else if (mAirQualityStep == 8) {
			if (dustPM10 >= 0 && dustPM10 <= 15) {
				mLevel = 1;
			} else if (dustPM10 >= 16 && dustPM10 <= 30) {
				mLevel = 2;
			} else if (dustPM10 >= 31 && dustPM10 <= 40) {
				mLevel = 3;
			} else if (dustPM10 >= 41 && dustPM10 <= 50) {
				mLevel = 4;
			} else if (dustPM10 >= 51 && dustPM10 <= 75) {
				mLevel = 5;
			} else if (dustPM10 >= 76 && dustPM10 <= 100) {
				mLevel = 6;
			} else if (dustPM10 >= 101 && dustPM10 <= 150) {
				mLevel = 7;
			} else if (dustPM10 >= 151) {
				mLevel = 8;
			}
		}

		return mLevel;
	}

	/**
	 * @param mAirQualityStep 4 or 8스텝
	 * @param dust_PM2_5      rawData PM2.5
	 * @return Level
	 */
	public byte Divide_Level_DustPM2_5(byte mAirQualityStep, double dust_PM2_5)
	{
		// PM2.5 codes are 18 to 21 in 4-step mode and 17 to 24 in 8-step mode, so they never
		// overlap the PM10 codes; unmatched input keeps 19. Example: 30 grades 19 in 4-step mode
		// and 21 in 8-step mode.
		byte mLevel = 19;

		if (dust_PM2_5 == -1) {
			mLevel = -1;
			Log.d(TAG, "[Divide_Level_DustPM2_5] - Non Data !!!");
		} else if (mAirQualityStep == 4)
		{
			if (dust_PM2_5 >= 0 && dust_PM2_5 <= 15) {
				mLevel = 18;
			} else if (dust_PM2_5 >= 16 && dust_PM2_5 <= 35) {
				mLevel = 19;
			} else if (dust_PM2_5 >= 36 && dust_PM2_5 <= 75) {
				mLevel = 20;
			} else if (dust_PM2_5 >= 76) {
				mLevel = 21;
			}
		} else if (mAirQualityStep == 8)
		{
			if (dust_PM2_5 >= 0 && dust_PM2_5 <= 8) {
				mLevel = 17;
			} else if (dust_PM2_5 >= 9 && dust_PM2_5 <= 15) {
				mLevel = 18;
			} else if (dust_PM2_5 >= 16 && dust_PM2_5 <= 20) {
				mLevel = 19;
			} else if (dust_PM2_5 >= 21 && dust_PM2_5 <= 25) {
				mLevel = 20;
			} else if (dust_PM2_5 >= 26 && dust_PM2_5 <= 37) {
				mLevel = 21;
			} else if (dust_PM2_5 >= 38 && dust_PM2_5 <= 50) {
				mLevel = 22;
			} else if (dust_PM2_5 >= 51 && dust_PM2_5 <= 75) {
				mLevel = 23;
			} else if (dust_PM2_5 >= 76) {
				mLevel = 24;
			}
		}

		return mLevel;
	}

	/**
	 * @param mAirQualityStep 4단까지 할것인가 8단까지 할것인가
	 * @param CO2_RawData     rawData CO2
	 * @return Level
	 */
	public byte Divide_Level_CO2(byte mAirQualityStep, double CO2_RawData)
	{
		// CO2 codes are 34 to 37 from one table for both step values; -1 means no data, and other
		// unmatched input keeps 35. Example: 1300 grades 35 and 1301 grades 36.
		byte mLevel = 35;

		if (CO2_RawData == -1) {
			mLevel = -1;
			Log.d(TAG, "[Divide_Level_CO2] - Non Data !!!");
		} else if (mAirQualityStep == 4 ||
			mAirQualityStep == 8) {
			if (CO2_RawData >= 0 && CO2_RawData <= 500) {
				mLevel = 34;
			} else if (CO2_RawData >= 501 && CO2_RawData <= 1300) {
				mLevel = 35;
			} else if (CO2_RawData >= 1301 && CO2_RawData <= 2000) {
				mLevel = 36;
			} else if (CO2_RawData >= 2001) {
				mLevel = 37;
			}
		}

		return mLevel;
	}

	// END - [Common Function] //

	private String RefreshResult(byte index)
	{
		// Builds a semicolon-separated reply from stored state only, 29 fields with no trailing
		// separator. The fields are SUCCESS, Install, four firmware bytes, protocol main and sub,
		// vendor, six Support flags, PM and CO2 sensor status, two auto flags, LED level and fan
		// mode. Level and figure pairs for PM10, PM2.5, PM1.0 and CO2 follow. Bytes print as
		// signed decimals.
		String retVal = "FAIL;-100000";

		DeviceLog("[RefreshResult] Index [" + index + "]");

		if ((mDriver.Polling.Status == 0) || (mDriver.Polling.Status == 1))
			return "FAIL;-110"; // Device not ready

		// The index must fall within the discovered range; for example, with SearchDeviceCount 2,
		// index 2 returns FAIL;-300.
		if (!(index >= 0 && index < mDriver.Polling.SearchDeviceCount))
			return "FAIL;-300";

		try {
			if (mDriver == null)
				return "FAIL;-110"; // Device not ready

			if (mDriver.Status == null)
				return "FAIL;-110"; // Device not ready

			// An index in range whose device has not been marked installed is reported as not
			// ready.
			if (mDriver.info[index].Install == false)
				return "FAIL;-110"; // Device not ready

			// 해당주소의 기기정보 표시.
			retVal = "SUCCESS;" + mDriver.info[index].Install + ";";

			retVal += mDriver.info[index].FWVer_Year + ";"; //FwVer
			retVal += mDriver.info[index].FWVer_Month + ";"; //FwVer
			retVal += mDriver.info[index].FWVer_Day + ";"; //FwVer
			retVal += mDriver.info[index].FWVer_No + ";"; //FwVer
			retVal += mDriver.info[index].ProtocolVer_Main + ";"; //ProtocolVer
			retVal += mDriver.info[index].ProtocolVer_Sub + ";"; //ProtocolVer
			retVal += mDriver.info[index].Vendor + ";"; //Vendor

			// bSensePM10 true,false
			retVal += mDriver.info[index].Support.bSensePM10 + ";";

			// bSensePM2p5 true,false
			retVal += mDriver.info[index].Support.bSensePM2p5 + ";";

			// bSensePM1p0 true,false
			retVal += mDriver.info[index].Support.bSensePM1p0 + ";";

			// bSenseCO2 true,false
			retVal += mDriver.info[index].Support.bSenseCO2 + ";";

			// bCtrlableLEDBrightness true,false
			retVal += mDriver.info[index].Support.bCtrlableLEDBrightness + ";";

			// bCtrlableFanMode true,false
			retVal += mDriver.info[index].Support.bCtrlableFanMode + ";";

			// bPMSensorStatus
			retVal += mDriver.Status[index].bPMSensorStatus + ";";

			// bCO2SensorStatus
			retVal += mDriver.Status[index].bCO2SensorStatus + ";";

			// bAutoLEDCtrl
			retVal += mDriver.Status[index].bAutoLEDCtrl + ";";

			// bAutoFanCtrl
			retVal += mDriver.Status[index].bAutoFanCtrl + ";";

			// hLEDBrightness
			retVal += mDriver.Status[index].hLEDBrightness + ";";

			// hFanMode
			retVal += mDriver.Status[index].hFanMode + ";";

			// hLevelPM10
			retVal += mDriver.Status[index].hLevelPM10 + ";";

			// dFigurePM10
			retVal += mDriver.Status[index].dFigurePM10 + ";";

			// hLevelPM2p5
			retVal += mDriver.Status[index].hLevelPM2p5 + ";";

			// dFigurePM2p5
			retVal += mDriver.Status[index].dFigurePM2p5 + ";";

			// hLevelPM1p0
			retVal += mDriver.Status[index].hLevelPM1p0 + ";";

			// dFigurePM1p0
			retVal += mDriver.Status[index].dFigurePM1p0 + ";";

			// hLevelCO2
			retVal += mDriver.Status[index].hLevelCO2 + ";";

			// dFigureCO2
			retVal += mDriver.Status[index].dFigureCO2;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception Error] RefreshResult");
			LogUtil.errorLogInfo("", TAG, e);
		}

		DeviceLog("RefreshResult_Sample return : " + retVal);

		return retVal;
	}

	/**
	 * Applies the mode and level to the driver-wide flag and to every STATUS entry, then persists
	 * them in the LEDAutoCtrlStatus preferences under keys auto and status. commit writes
	 * synchronously, and getLEDAutoCtrlStatus reads the values back after the next discovery.
	 */
	private void setLEDAutoCtrlStatus(boolean bAuto, byte hStatus)
	{
		try {
			Log.i(TAG, "[setLEDAutoCtrlStatus] bAuto [" + bAuto + "], hStatus [0x" + String.format("%02X", hStatus) + "]");

			bDriverLEDAutoCtrl = bAuto;

			for (int i = 0; i < mDriver.Status.length; i++) {
				mDriver.Status[i].bAutoLEDCtrl = bAuto;
				mDriver.Status[i].hLEDBrightness = hStatus;
			}

			SharedPreferences.Editor editor;

			editor = ServiceMain.svcContext.getSharedPreferences(strLEDAutoCtrlStatus, Context.MODE_PRIVATE).edit();
			editor.putBoolean("auto", bAuto);
			editor.putInt("status", hStatus);
			editor.commit();
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] setLEDAutoCtrlStatus(boolean bAuto, byte hStatus)");
			LogUtil.errorLogInfo("", TAG, e);
		}
	}

	/**
	 * Loads the persisted mode and level into the driver-wide flag and every STATUS entry; with
	 * nothing stored, auto defaults to on and the level to 2. Returns false only when an exception
	 * was logged.
	 */
	private boolean getLEDAutoCtrlStatus()
	{
		try {
			boolean bRet = true;

			SharedPreferences sharedPref = ServiceMain.svcContext.getSharedPreferences(strLEDAutoCtrlStatus, Context.MODE_PRIVATE);

			bRet = sharedPref.getBoolean("auto", true);
			byte nStatus = (byte) sharedPref.getInt("status", 2);

			Log.i(TAG, "[getLEDAutoCtrlStatus] bAuto [" + bRet + "], hStatus [0x" + String.format("%02X", nStatus) + "]");

			bDriverLEDAutoCtrl = bRet;

			for (int i = 0; i < mDriver.Status.length; i++) {
				mDriver.Status[i].bAutoLEDCtrl = bRet;
				mDriver.Status[i].hLEDBrightness = nStatus;
			}

			return true;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		} catch (Exception e) {
			Log.e(TAG, "[Exception] getLEDAutoCtrlStatus()");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
	}

	/**
	 * Fan counterpart of setLEDAutoCtrlStatus, persisted in the AutoFanModeCtrlStatus preferences
	 * under the same keys.
	 */
	private void setAutoFanModeCtrlStatus(boolean bAuto, byte hStatus)
	{
		try {
			Log.i(TAG, "[setAutoFanModeCtrlStatus] bAuto [" + bAuto + "], hStatus [0x" + String.format("%02X", hStatus) + "]");

			bDriverAutoFanModeCtrl = bAuto;

			for (int i = 0; i < mDriver.Status.length; i++) {
				mDriver.Status[i].bAutoFanCtrl = bAuto;
				mDriver.Status[i].hFanMode = hStatus;
			}

			SharedPreferences.Editor editor;
			editor = ServiceMain.svcContext.getSharedPreferences(strAutoFanModeCtrlStatus, Context.MODE_PRIVATE).edit();
			editor.putBoolean("auto", bAuto);
			editor.putInt("status", hStatus);
			editor.commit();
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e) {
			Log.e(TAG, "[Exception] setAutoFanModeCtrlStatus(boolean bAuto, byte hStatus)");
			LogUtil.errorLogInfo("", TAG, e);
		}
	}

	/**
	 * Loads the fan mode and auto flag the same way as getLEDAutoCtrlStatus. The default mode 2
	 * equals FanMode.Repeat, and do_ctr copies the loaded mode from Status[0] into TARGET_FANMODE.
	 */
	private boolean getAutoFanModeCtrlStatus()
	{
		try {
			boolean bRet = true;

			SharedPreferences sharedPref = ServiceMain.svcContext.getSharedPreferences(strAutoFanModeCtrlStatus, Context.MODE_PRIVATE);

			bRet = sharedPref.getBoolean("auto", true);
			byte nStatus = (byte) sharedPref.getInt("status", 2);

			Log.i(TAG, "[getAutoFanModeCtrlStatus] bAuto [" + bRet + "], hStatus [0x" + String.format("%02X", nStatus) + "]");

			bDriverAutoFanModeCtrl = bRet;

			for (int i = 0; i < mDriver.Status.length; i++) {
				mDriver.Status[i].bAutoFanCtrl = bRet;
				mDriver.Status[i].hFanMode = nStatus;
			}

			return true;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		} catch (Exception e) {
			Log.e(TAG, "[Exception] getAutoFanModeCtrlStatus()");
			LogUtil.errorLogInfo("", TAG, e);
			return false;
		}
	}
}
