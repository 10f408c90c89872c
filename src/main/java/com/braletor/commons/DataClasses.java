/*
 * Holds the plain data the device drivers fill from bus replies, together with the code tables
 * used to check that data, grouped by device kind. Several device classes pair an Info object with
 * per-unit arrays. Count setters such as setRoomCnt, SetPurityCount or setInsideAirConditionerCnt
 * allocate those arrays and replace any earlier array along with its values. Static nested classes
 * hold protocol codes as byte constants and range checks that take a signed Java byte, so a wire
 * value of 0x80 or more arrives negative and fails every check shown here. ToDebugString methods
 * render the current state as log text. KnxSystemAircon reuses SystemAircon's range checks instead
 * of keeping its own.
 */
package com.braletor.commons;

// Data model the drivers share: one nested class per device kind, holding the values parsed from
// the device replies, the range checks of the protocol fields and the debug strings.
public class DataClasses
{
	//##############################################################################################
	// Air quality sensor
	//##############################################################################################
	public static class AirQualityData
	{
		/**
		 * Groups the range checks for the sensor's settable fields and holds no state of its own.
		 */
		public static class Device
		{
			public static class FanMode
			{
				// 0x00 Always, 0x01 Off, 0x02 Repeat, and -1 (0xFF) for automatic fan control.
				public static boolean checkRange(byte mode)
				{
					// A wire byte of 0xFF reads as -1 in Java and is accepted as the automatic
					// setting. 0x03 and every other negative value are rejected.
					return (mode == -1) || (mode >= 0x00 && mode <= 0x02);
				}
			}

			public static class LEDBrightness
			{
				// Levels 0x00 to 0x02, and -1 (0xFF) for automatic LED control.
				public static boolean checkRange(byte level)
				{
					// Same rule as FanMode: 0x00 to 0x02 or 0xFF pass, while 0x05 or 0x80 fails.
					return (level == -1) || (level >= 0x00 && level <= 0x02);
				}
			}
		}
	}

	//##############################################################################################
	// Parking information (rows of the parking table)
	//##############################################################################################
	public static class CarParkingData
	{
		/**
		 * Filled straight from the location_text and vehicle_info columns. A NULL column gives
		 * null here.
		 */
		public String location_text;
		public String vehicle_info;
	}

	//##############################################################################################
	// Cooktop
	//##############################################################################################
	public static class CooktopCtrl
	{
		/**
		 * Built with zero circuits, so hCircuitType is an empty array until a new Info replaces
		 * this one.
		 */
		public Info info = new Info((byte) 0);
		/**
		 * Null until setCircuitCnt runs; ToDebugString then prints only the info line.
		 */
		public Circuit[] circuit = null;

		public void setCircuitCnt(byte count)
		{
			// Allocates only the slots, all null, and ToDebugString skips null slots. A count byte
			// of 0x80 or more is negative and makes the allocation throw
			// NegativeArraySizeException.
			circuit = new Circuit[count];
		}

		public String ToDebugString(byte index)
		{
			// The info line comes first, then one CRLF-separated line for each non-null circuit.
			// Every line is tagged with the same index passed in.
			String str = info.ToDebugString(index);
			if (circuit != null) {
				for (Circuit c : circuit) {
					if (c != null)
						str += "\r\n" + c.ToDebugString(index);
				}
			}
			return str;
		}

		public static class Info
		{
			public boolean bInstall = false;
			public byte hVendor;
			public byte hCircuitCnt;
			public byte hSupport01;
			public byte hSupport02;
			public byte hFWVer_Year;
			public byte hFWVer_Month;
			public byte hFWVer_Day;
			public byte hFWVer_No;
			public byte hProtocolVer_Main;
			public byte hProtocolVer_Sub;
			/**
			 * One type code per circuit; its length is fixed by the constructor.
			 */
			public byte[] hCircuitType;

			public Info(byte circuitCount)
			{
				// hCircuitType is sized once here. Changing hCircuitCnt afterwards does not resize
				// it.
				hCircuitCnt = circuitCount;
				hCircuitType = new byte[circuitCount];
			}

			public String ToDebugString(byte index)
			{
				// %02X prints a Java byte unsigned, so hSupport01 = (byte)0xA5 shows as 0xA5. The
				// version fields go through plain string concatenation, so a byte of 0x80 or more
				// prints negative, for example -128.
				String str = "[Cooktop Info " + index + "] bInstall:" + bInstall
						+ ", Vendor:" + hVendor
						+ ", CircuitCnt:" + hCircuitCnt
						+ ", Support:" + String.format("0x%02X/0x%02X", hSupport01, hSupport02)
						+ ", FWVer:" + hFWVer_Year + "." + hFWVer_Month + "." + hFWVer_Day + "." + hFWVer_No
						+ ", ProtocolVer:" + hProtocolVer_Main + "." + hProtocolVer_Sub
						+ ", CircuitType:";
				// Each circuit type follows as a space-separated signed decimal.
				for (byte type : hCircuitType)
					str += " " + type;
				return str;
			}
		}

		public static class Circuit
		{
			public byte hID;
			public byte hType;
			public byte hStatus;
			public byte hErrorStatus;

			/**
			 * Plain getters over the public fields, with no decoding.
			 */
			public byte getCircuitID() { return hID; }
			public byte getCircuitType() { return hType; }
			public byte getCircuitStatus() { return hStatus; }
			public byte getErrorStatus() { return hErrorStatus; }

			// Error bits: bit 0 gas leakage, bit 1 fire (5 bits are defined in all).
			public boolean getErrorStatus_Leakage() { return (hErrorStatus & 0x01) != 0; }
			/**
			 * Example: 0x03 sets both leakage and fire, while 0x04 sets neither, because only bits
			 * 0 and 1 are tested.
			 */
			public boolean getErrorStatus_Fire() { return (hErrorStatus & 0x02) != 0; }

			public String ToDebugString(byte index)
			{
				return "[Cooktop Circuit " + index + "] ID:" + hID
						+ ", Type:" + hType
						+ ", Status:" + hStatus
						+ ", Error:" + String.format("0x%02X", hErrorStatus)
						+ ", Leakage:" + getErrorStatus_Leakage()
						+ ", Fire:" + getErrorStatus_Fire();
			}
		}

		public static class DEVICE_ID
		{
			// Circuit IDs (and circuit counts) 0 to 15.
			public static boolean checkRange(byte id)
			{
				// Negative bytes (wire 0x80 and above) and values of 0x10 or more are rejected.
				return id >= 0x00 && id <= 0x0F;
			}
		}

		public static class DEVICE_STATUS
		{
			// 0x00 open, 0x01 closed, 0x02 operating.
			public static boolean checkRange(byte status)
			{
				return status >= 0x00 && status <= 0x02;
			}
		}

		public static class DEVICE_TYPE
		{
			// 0x00 none, 0x01 gas, 0x02 induction, 0x03 highlight.
			public static boolean checkRange(byte type)
			{
				return type >= 0x00 && type <= 0x03;
			}
		}
	}

	//##############################################################################################
	// Curtain
	//##############################################################################################
	public static class CurtainCtrl
	{
		public Info info = new Info();
		/**
		 * Starts null, and nothing in this class creates it, so readers need a null check.
		 */
		public Curtain curtain = null;

		public static class Info
		{
			public boolean bInstall = false;
		}

		public static class Curtain
		{
			/**
			 * Kept private behind setters. GroupCount has no getter and is read back only by
			 * ToDebugString.
			 */
			private byte GroupID;
			private byte ID;
			private byte Status;
			private byte GroupCount;
			private byte ErrorStatus;

			public void setCurtainGroupID(byte groupID) { GroupID = groupID; }
			public void setCurtainID(byte id) { ID = id; }
			public void setCurtainStatus(byte status) { Status = status; }
			public void setGroupCount(byte count) { GroupCount = count; }
			public void setErrorStatus(byte error) { ErrorStatus = error; }

			public byte getCurtainGroupID() { return GroupID; }
			public byte getCurtainID() { return ID; }
			public byte getCurtainStatus() { return Status; }
			public byte getErrorStatus() { return ErrorStatus; }

			public String ToDebugString(byte index)
			{
				// GroupID and ErrorStatus print as unsigned hex; ID, Status and GroupCount print
				// as signed decimal.
				return "[Curtain " + index + "] GroupID:" + String.format("0x%02X", GroupID)
						+ ", ID:" + ID
						+ ", Status:" + Status
						+ ", GroupCount:" + GroupCount
						+ ", Error:" + String.format("0x%02X", ErrorStatus);
			}
		}
	}

	//##############################################################################################
	// Electric range
	//##############################################################################################
	public static class ElectricRange
	{
		public Info info = new Info();
		/**
		 * Built with a count of 0 but still holds 8 FireHole objects, because the Device
		 * constructor allocates at least 8.
		 */
		public Device device = new Device((byte) 0);

		public static class Info
		{
			public boolean Install = false;
			public byte FwVer_Year;
			public byte FwVer_Month;
			public byte FwVer_Day;
			public byte FwVer_Number;
			public byte ProtocolVer_Main;
			public byte ProtocolVer_Sub;
			public byte Vender;
			public SUPPORT Support = new SUPPORT((byte) 0);
			public byte FireHoleCount;
			public byte Model_Number;

			public String ToDebugString(byte index)
			{
				return "[ElectricRange Info " + index + "] Install:" + Install
						+ ", FwVer:" + FwVer_Year + "." + FwVer_Month + "." + FwVer_Day + "." + FwVer_Number
						+ ", ProtocolVer:" + ProtocolVer_Main + "." + ProtocolVer_Sub
						+ ", Vender:" + Vender
						+ ", Support:" + String.format("0x%02X", Support.SupportByte)
						+ ", FireHoleCount:" + FireHoleCount
						+ ", Model_Number:" + Model_Number;
			}
		}

		public static class SUPPORT
		{
			/**
			 * The raw support byte, kept undecoded. Info.ToDebugString prints it as unsigned hex.
			 */
			public byte SupportByte;

			public SUPPORT(byte support)
			{
				SupportByte = support;
			}
		}

		public static class FAULT
		{
			/**
			 * The raw fault byte, with no decoding here. Device.ToDebugString prints it as
			 * unsigned hex.
			 */
			public byte FaultByte;

			public FAULT(byte fault)
			{
				FaultByte = fault;
			}
		}

		public static class Device
		{
			public byte FireHoleCount;
			/**
			 * Can be longer than FireHoleCount, since at least 8 slots are allocated. GetFireHole
			 * honours the count; direct indexing does not.
			 */
			public FireHole[] FireHoles;

			// The array always has room for the 8 fire holes the protocol allows, so a reply
			// with more holes than the stored count can still be parsed into it.
			public Device(byte fireHoleCount)
			{
				// Count 10 gives 10 slots. A count byte of 0x80 or more is negative: the array
				// still gets 8 slots, but GetFireHole then returns null for every index.
				FireHoleCount = fireHoleCount;
				FireHoles = new FireHole[Math.max(fireHoleCount, 8)];
				for (int i = 0; i < FireHoles.length; i++)
					FireHoles[i] = new FireHole();
			}

			public FireHole GetFireHole(byte index)
			{
				// The index must be below both the stored count and the array length. With
				// FireHoleCount 4, index 5 returns null even though slot 5 exists.
				if (FireHoles == null || index < 0 || index >= FireHoleCount || index >= FireHoles.length)
					return null;
				return FireHoles[index];
			}

			public String ToDebugString(byte index)
			{
				String str = "[ElectricRange Device " + index + "] FireHoleCount:" + FireHoleCount;
				// Walks only the first min(FireHoleCount, array length) holes, so preallocated
				// slots beyond the count are not printed.
				for (byte i = 0; i < FireHoleCount && i < FireHoles.length; i++) {
					FireHole h = FireHoles[i];
					// Slots start non-null, but the array is public and a caller may store null;
					// such a slot is skipped.
					if (h == null)
						continue;
					// Timer prints as its upper and lower bytes in decimal, and a null Fault
					// prints as "null" instead of throwing.
					str += "\r\n  FireHole " + i + " Kind:" + h.Kind
							+ ", Status:" + h.Status
							+ ", RemainHeat:" + h.RemainHeat
							+ ", Mode:" + h.Mode
							+ ", Level:" + h.Level
							+ ", Timer:" + h.Timer_Upper + "/" + h.Timer_Lower
							+ ", Fault:" + (h.Fault == null ? "null" : String.format("0x%02X", h.Fault.FaultByte));
				}
				return str;
			}

			public static class FireHole
			{
				public byte Kind;
				public byte Status;
				public byte RemainHeat;
				public byte Level;
				public byte Mode;
				public byte Timer_Upper;
				public byte Timer_Lower;
				/**
				 * Each hole starts with a fault byte of 0, so Fault is non-null unless a caller
				 * replaces it.
				 */
				public FAULT Fault = new FAULT((byte) 0);
			}
		}

		public static class FIREHOLE_KIND
		{
			// 0x00 none, 0x01 highlight, 0x02 induction, 0x03 radiant.
			public static boolean CheckRange(byte kind)
			{
				return kind >= 0x00 && kind <= 0x03;
			}
		}

		public static class FIREHOLE_STATUS
		{
			// 0x00 none, 0x01 on, 0x02 off (SET_TURN_OFF sends 2 to turn a fire hole off).
			public static boolean CheckRange(byte status)
			{
				return status >= 0x00 && status <= 0x02;
			}
		}

		public static class FIREHOLE_MODE
		{
			// Modes 0x00 to 0x04 of the 3-bit mode field.
			public static boolean CheckRange(byte mode)
			{
				return mode >= 0x00 && mode <= 0x04;
			}
		}
	}

	//##############################################################################################
	// Energy meter (per-room lights and outlets)
	//##############################################################################################
	public static class EnergyMeter
	{
		public Info info = new Info();
		/**
		 * Null until setRoomCnt, and the room entries it allocates stay null until assigned.
		 */
		public EachRoom[] eachRoom = null;

		public void setRoomCnt(byte count)
		{
			// Replaces the array with null slots. A caller must store an EachRoom in a slot before
			// reading that room, and a negative count byte throws.
			eachRoom = new EachRoom[count];
		}

		public static class Info
		{
			public byte RoomCnt;
			public byte Vender;
			public byte FwVer_Year;
			public byte FwVer_Month;
			public byte FwVer_Day;
			public byte FwVer_Number;
			public byte ProtocolVer_Main;
			public byte ProtocolVer_Sub;
			public boolean AllLightRelay_Use;
			/**
			 * Printed as a flag only; nothing in this class scales a power value by it.
			 */
			public boolean AccPw_Unit;

			public String ToDebugString()
			{
				return "[EnergyMeter Info] RoomCnt:" + RoomCnt
						+ ", Vender:" + Vender
						+ ", FwVer:" + FwVer_Year + "." + FwVer_Month + "." + FwVer_Day + "." + FwVer_Number
						+ ", ProtocolVer:" + ProtocolVer_Main + "." + ProtocolVer_Sub
						+ ", AllLightRelay_Use:" + AllLightRelay_Use
						+ ", AccPw_Unit:" + AccPw_Unit;
			}
		}

		public static class EachRoom
		{
			public boolean Install;
			public boolean CommStatus;
			public boolean UnitError;

			public byte LightCnt;
			/**
			 * Empty until setLightCnt sizes it, and Arrays.toString prints it as "[]" until then.
			 */
			public boolean[] LightOnOff = new boolean[0];
			public double LightNowPw;
			public double LightAccPw;
			public boolean LightAccOverflow;
			public boolean LightOverLoad;

			public byte ConCnt;
			public boolean ConMode;
			// On/off, cut-off and overload exist for the two switchable outlets of a room.
			public boolean[] ConOnOff = new boolean[2];
			public double[] ConCutOffVal = new double[2];
			public boolean[] ConCutOffStatus = new boolean[2];
			public boolean[] ConOverLoad = new boolean[2];
			// Power and energy exist for every outlet.
			public double[] ConNowPw = new double[0];
			public double[] ConAccPw = new double[0];
			public boolean[] ConAccOverflow = new boolean[0];

			public boolean AllLightRelay_Use;
			public boolean AllLightRelay_OnOff;

			public void setLightCnt(byte count)
			{
				// Replaces the array, so every light reads off until it is updated again. A
				// negative count byte throws NegativeArraySizeException.
				LightCnt = count;
				LightOnOff = new boolean[count];
			}

			public void setConCnt(byte count)
			{
				// Resizes only the three per-outlet arrays; the two-slot arrays keep length 2.
				// Example: count 4 gives ConNowPw of length 4 while ConOnOff stays at length 2,
				// and the new arrays start at 0 or false.
				ConCnt = count;
				ConNowPw = new double[count];
				ConAccPw = new double[count];
				ConAccOverflow = new boolean[count];
			}

			public String ToDebugString(byte index)
			{
				// Arrays render as, for example, "[true, false]", and power values render as Java
				// doubles, for example 12.5.
				String str = "[EnergyMeter Room " + index + "] Install:" + Install
						+ ", CommStatus:" + CommStatus
						+ ", UnitError:" + UnitError
						+ ", LightCnt:" + LightCnt
						+ ", LightOnOff:" + java.util.Arrays.toString(LightOnOff)
						+ ", LightNowPw:" + LightNowPw
						+ ", LightAccPw:" + LightAccPw
						+ ", LightAccOverflow:" + LightAccOverflow
						+ ", LightOverLoad:" + LightOverLoad
						+ ", ConCnt:" + ConCnt
						+ ", ConMode:" + ConMode
						+ ", ConOnOff:" + java.util.Arrays.toString(ConOnOff)
						+ ", ConCutOffVal:" + java.util.Arrays.toString(ConCutOffVal)
						+ ", ConCutOffStatus:" + java.util.Arrays.toString(ConCutOffStatus)
						+ ", ConOverLoad:" + java.util.Arrays.toString(ConOverLoad)
						+ ", ConNowPw:" + java.util.Arrays.toString(ConNowPw)
						+ ", ConAccPw:" + java.util.Arrays.toString(ConAccPw)
						+ ", ConAccOverflow:" + java.util.Arrays.toString(ConAccOverflow)
						+ ", AllLightRelay_Use:" + AllLightRelay_Use
						+ ", AllLightRelay_OnOff:" + AllLightRelay_OnOff;
				return str;
			}
		}
	}

	//##############################################################################################
	// Energy module (metering circuits)
	//##############################################################################################
	public static class EnergyModule
	{
		public Info info = new Info();
		/**
		 * Starts with a zero-circuit Circuit, so its arrays are empty rather than null.
		 */
		public Circuit circuit = new Circuit((byte) 0);

		public void setCircuitCount(byte count)
		{
			// Swaps in a whole new Circuit, so UnitError and every reading reset, and a negative
			// count throws.
			circuit = new Circuit(count);
		}

		public static class Info
		{
			public boolean Install = false;
			public byte CircuitCount;
			public byte Vender;
			public byte FwVer_Year;
			public byte FwVer_Month;
			public byte FwVer_Day;
			public byte FwVer_Number;
			public byte ProtocolVer_Main;
			public byte ProtocolVer_Sub;
			public boolean AccPw_Unit;

			public String ToDebugString(byte index)
			{
				return "[EnergyModule Info " + index + "] Install:" + Install
						+ ", CircuitCount:" + CircuitCount
						+ ", Vender:" + Vender
						+ ", FwVer:" + FwVer_Year + "." + FwVer_Month + "." + FwVer_Day + "." + FwVer_Number
						+ ", ProtocolVer:" + ProtocolVer_Main + "." + ProtocolVer_Sub
						+ ", AccPw_Unit:" + AccPw_Unit;
			}
		}

		public static class Circuit
		{
			/**
			 * Set together with the arrays in the constructor. Reassigning it later does not
			 * resize them.
			 */
			public byte CircuitCount;
			public boolean UnitError;
			public double[] NowPw;
			public double[] AccPw;
			public boolean[] AccOverFlow;

			public Circuit(byte count)
			{
				CircuitCount = count;
				// A negative count byte throws NegativeArraySizeException here.
				NowPw = new double[count];
				AccPw = new double[count];
				AccOverFlow = new boolean[count];
			}

			public String ToDebugString(byte index)
			{
				return "[EnergyModule Circuit " + index + "] CircuitCount:" + CircuitCount
						+ ", UnitError:" + UnitError
						+ ", NowPw:" + java.util.Arrays.toString(NowPw)
						+ ", AccPw:" + java.util.Arrays.toString(AccPw)
						+ ", AccOverFlow:" + java.util.Arrays.toString(AccOverFlow);
			}
		}
	}

	//##############################################################################################
	// Fingerprint door lock
	//##############################################################################################
	public static class FP_DoorLock
	{
		public static class Info
		{
			public byte ProtocolVer_Main;
			public byte ProtocolVer_Sub;
			/**
			 * Capability flags, all false until set; ToDebugString prints each as true or false.
			 */
			public boolean Touch_Recog = false;
			public boolean OpenStandByMode = false;
			public boolean Fingerprint_Recog = false;
			public boolean EnterId_Classify = false;
			public boolean Security_Run = false;

			public String ToDebugString()
			{
				return "[FP_DoorLock Info] ProtocolVer:" + ProtocolVer_Main + "." + ProtocolVer_Sub
						+ ", Touch_Recog:" + Touch_Recog
						+ ", OpenStandByMode:" + OpenStandByMode
						+ ", Fingerprint_Recog:" + Fingerprint_Recog
						+ ", EnterId_Classify:" + EnterId_Classify
						+ ", Security_Run:" + Security_Run;
			}
		}

		public static class Device
		{
			public STATUS status = new STATUS();

			public static class STATUS
			{
				/**
				 * Starts at Operation (0x02) rather than 0, which is the Close code.
				 */
				public byte doorstatus = DOORSTATUS.Operation;
				public byte TouchStatus;
				public byte OpenStandByMode;
				public byte EnterInfo;
				public byte EnterID;
				public byte Outing;
				public byte NotiNFault;

				public String ToDebugString()
				{
					// doorstatus, TouchStatus and OpenStandByMode print in signed decimal, and the
					// bit-field bytes in unsigned hex. EnterID is masked with 0xFF, so a byte of
					// 0xC8 shows as 200, not -56.
					return "[FP_DoorLock Status] doorstatus:" + doorstatus
							+ ", TouchStatus:" + TouchStatus
							+ ", OpenStandByMode:" + OpenStandByMode
							+ ", EnterInfo:" + String.format("0x%02X", EnterInfo)
							+ ", EnterID:" + (EnterID & 0xFF)
							+ ", Outing:" + String.format("0x%02X", Outing)
							+ ", NotiNFault:" + String.format("0x%02X", NotiNFault);
				}
			}

			public static class DOORSTATUS
			{
				public static final byte Close = 0x00;
				public static final byte Open = 0x01;
				public static final byte Operation = 0x02;
				public static final byte Close_Fault = 0x03;

				public static boolean CheckRange(byte status)
				{
					// Only the four codes 0x00 to 0x03 pass; 0x04 fails.
					return status == Close || status == Open || status == Operation || status == Close_Fault;
				}
			}

			public static class ENTER_INFO
			{
				public static final byte Enter_Password = 0x01;
				public static final byte Enter_Card = 0x02;
				public static final byte Enter_FingerPrint = 0x03;
				public static final byte Error_PwdCard_Over5 = 0x41;
				public static final byte Error_Fp_Over10 = 0x42;

				// 0x00 is "no entry event".
				public static boolean CheckRange(byte info)
				{
					// Besides 0x00 and the three entry methods, only the two lock-out codes 0x41
					// and 0x42 pass, so 0x04 to 0x40 all fail.
					return info == 0x00 || info == Enter_Password || info == Enter_Card || info == Enter_FingerPrint
							|| info == Error_PwdCard_Over5 || info == Error_Fp_Over10;
				}
			}

			public static class OPEN_STANDBY_MODE
			{
				/**
				 * No range check and no name for 0x00 here.
				 */
				public static final byte Standby_Off = 0x01;
				public static final byte Standby_On = 0x02;
			}
		}
	}

	//##############################################################################################
	// Heating V1
	//##############################################################################################
	public static class HeatingV1
	{
		public Info info = new Info();
		/**
		 * These fields mirror AllRoomData, but nothing in this class copies between the two.
		 */
		public byte RoomCount;
		public RoomData[] Room = null;
		public boolean SetTempPoint05;
		public boolean Pause;
		public byte Error;

		public void SetRoomCount(byte count)
		{
			// Unlike CooktopCtrl.setCircuitCnt, this gives every slot a fresh RoomData, so no
			// Room[i] is null after the call. A negative count throws.
			RoomCount = count;
			Room = new RoomData[count];
			for (int i = 0; i < count; i++)
				Room[i] = new RoomData();
		}

		public static class Info
		{
			private byte[] Data = null;

			// Keeps the device info reply (without its leading 0x80).
			public void SetData(byte[] data)
			{
				// Cloning keeps the stored bytes from changing when the caller reuses its buffer.
				// Passing null clears the data, so GetSet returns false.
				Data = (data == null) ? null : data.clone();
			}

			public boolean GetSet()
			{
				// True once SetData got a non-null array, including an empty one.
				return Data != null;
			}

			public String ToDebugString()
			{
				String str = "[HeatingV1 Info] Set:" + GetSet() + ", Data:";
				if (Data != null) {
					// Each byte prints as a space and two unsigned hex digits, for example " 80
					// 0A".
					for (byte b : Data)
						str += String.format(" %02X", b);
				}
				return str;
			}
		}

		public static class RoomData
		{
			public boolean bValveStatus;
			public boolean bOnOff;
			public double NowTemp;
			public double SetTemp;
			public byte Error;

			public String ToDebugString(byte index)
			{
				return "[HeatingV1 Room " + index + "] bOnOff:" + bOnOff
						+ ", bValveStatus:" + bValveStatus
						+ ", SetTemp:" + SetTemp
						+ ", NowTemp:" + NowTemp
						+ ", Error:" + String.format("0x%02X", Error);
			}
		}

		/**
		 * A separate holder of the same room fields, sized and filled in its constructor.
		 */
		public static class AllRoomData
		{
			public byte RoomCount;
			public RoomData[] Room;
			public boolean SetTempPoint05;
			public boolean Pause;
			public byte Error;

			public AllRoomData(byte count)
			{
				RoomCount = count;
				Room = new RoomData[count];
				for (int i = 0; i < count; i++)
					Room[i] = new RoomData();
			}
		}

		public static class ERROR
		{
			// The error byte carries four error flags in its low nibble.
			public static boolean Check(byte error)
			{
				// Passes only when bits 4 to 7 are clear: 0x05 passes, 0x15 fails, and any
				// negative byte (wire 0x80 and up) fails.
				return (error & ~0x0F) == 0;
			}
		}
	}

	//##############################################################################################
	// Heating V2
	//##############################################################################################
	public static class HeatingV2
	{
		public Info info = new Info();
		public RoomData[] Room = null;

		public void SetRoomCount(byte count)
		{
			// Unlike HeatingV1, no count field is kept, so Room.length is the room count.
			Room = new RoomData[count];
			for (int i = 0; i < count; i++)
				Room[i] = new RoomData();
		}

		public static class MODE
		{
			// Room modes are 4-bit values (two rooms share a byte in SetAllRoomStatus).
			public static final byte Idle = 0x00;
			public static final byte HeatingON = 0x01;
			public static final byte HeatingOFF = 0x02;
			public static final byte Outing = 0x03;
			public static final byte OutingRelease = 0x04;
			public static final byte Sleep = 0x05;
			public static final byte Reservation = 0x06;
			public static final byte Pause = 0x07;
			public static final byte PauseRelease = 0x08;

			// Modes a request may carry. Idle leaves the mode as it is.
			public static boolean CheckSetMode(byte mode)
			{
				// Accepts 0x00 to 0x08; 0x09 or a negative byte fails.
				return mode >= Idle && mode <= PauseRelease;
			}

			// Modes a room can report.
			public static boolean CheckGetMode(byte mode)
			{
				// Idle, OutingRelease and PauseRelease are accepted only in requests, so a room
				// reporting 0x00, 0x04 or 0x08 fails this check.
				return mode == HeatingON || mode == HeatingOFF || mode == Outing
						|| mode == Sleep || mode == Reservation || mode == Pause;
			}

			// True when the room heats in this mode.
			public static boolean GetOnOff(byte mode)
			{
				// HeatingOFF and Pause count as not heating, and so does any code outside the four
				// listed.
				return mode == HeatingON || mode == Outing || mode == Sleep || mode == Reservation;
			}
		}

		public static class Info
		{
			public byte RoomCount;
			public byte Vender;
			public byte FwVer_Year;
			public byte FwVer_Month;
			public byte FwVer_Day;
			public byte FwVer_Number;
			public byte ProtocolVer_Main;
			public byte ProtocolVer_Sub;
			/**
			 * Support flags and set-temperature limits, all false or 0 until filled.
			 */
			public SUPPORT Support = new SUPPORT();

			public static class SUPPORT
			{
				public boolean SetTempPoint05;
				public boolean Outing;
				public boolean Sleep;
				public boolean Reservation;
				public boolean Pause;
				public boolean AI;
				public boolean OutsideTempUse;
				public boolean Boiler;
				public boolean Leak;
				public byte MinSetTemp;
				/**
				 * Set-temperature limits as bytes; Info.ToDebugString prints them as Min~Max.
				 */
				public byte MaxSetTemp;
			}

			public String ToDebugString()
			{
				return "[HeatingV2 Info] RoomCount:" + RoomCount
						+ ", Vender:" + Vender
						+ ", FwVer:" + FwVer_Year + "." + FwVer_Month + "." + FwVer_Day + "." + FwVer_Number
						+ ", ProtocolVer:" + ProtocolVer_Main + "." + ProtocolVer_Sub
						+ ", SetTemp:" + Support.MinSetTemp + "~" + Support.MaxSetTemp
						+ ", SetTempPoint05:" + Support.SetTempPoint05
						+ ", Outing:" + Support.Outing
						+ ", Sleep:" + Support.Sleep
						+ ", Reservation:" + Support.Reservation
						+ ", Pause:" + Support.Pause
						+ ", AI:" + Support.AI
						+ ", OutsideTempUse:" + Support.OutsideTempUse
						+ ", Boiler:" + Support.Boiler
						+ ", Leak:" + Support.Leak;
			}
		}

		public static class ERROR
		{
			private byte Data;
			public boolean bLeak;

			// Bit 0 of the room error byte is the leak flag.
			public void setByte(byte data)
			{
				Data = data;
				// The whole byte is kept for getByte, and only bit 0 is decoded: 0x03 gives bLeak
				// true and 0x02 gives false.
				bLeak = (data & 0x01) != 0;
			}

			public byte getByte()
			{
				return Data;
			}

			public String ToDebugString()
			{
				// Prints the raw byte as unsigned hex, then the decoded leak flag.
				return "[HeatingV2 Error] " + String.format("0x%02X", Data) + ", bLeak:" + bLeak;
			}
		}

		public static class SLEEP
		{
			// Bits 0-4 sleep time (0..19), bits 5-6 sleep temperature (0..3). 0 means no sleep.
			private byte Data;
			/**
			 * False until setByte, or a successful setTemp or setTime; nothing in this class
			 * clears it again.
			 */
			private boolean bUse;

			public void setByte(byte data)
			{
				// Stores the byte as given, without the range checks that setTime and setTemp
				// apply, and marks the setting as used.
				Data = data;
				bUse = true;
			}

			public byte getByte()
			{
				return Data;
			}

			public boolean setTemp(byte temp)
			{
				if (temp < 0 || temp > 3)
					return false;
				// Clears bits 5-6 and writes temp there, keeping the other bits: Data 0x0A with
				// temp 2 becomes 0x4A. An out-of-range temp returns false and changes neither Data
				// nor bUse.
				Data = (byte) ((Data & ~0x60) | (temp << 5));
				bUse = true;
				return true;
			}

			public boolean setTime(byte time)
			{
				if (time < 0 || time > 19)
					return false;
				// Clears bits 0-4 and writes time there: Data 0x4A with time 5 becomes 0x45.
				Data = (byte) ((Data & ~0x1F) | time);
				bUse = true;
				return true;
			}

			public boolean getSupportNUse()
			{
				return bUse;
			}
		}

		public static class RESERVATION
		{
			// Three schedule bytes, one bit per hour; as an int they are packed high byte first.
			private byte[] Data = new byte[3];
			private boolean bUse;

			public void setByte(byte[] data)
			{
				// Copies exactly three bytes. Extra bytes of a longer array are ignored, and a
				// shorter array throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < 3; i++)
					Data[i] = data[i];
				bUse = true;
			}

			public byte[] getByte()
			{
				// Returns a copy, so a caller cannot change the stored schedule through it.
				return Data.clone();
			}

			public void setInt(int value)
			{
				// Example: 0x123456 stores {0x12, 0x34, 0x56}. Bits above bit 23 are dropped, so
				// 0x01ABCDEF stores {0xAB, 0xCD, 0xEF}.
				Data[0] = (byte) (value >> 16);
				Data[1] = (byte) (value >> 8);
				Data[2] = (byte) value;
				bUse = true;
			}

			public int getInt()
			{
				// Masking each byte with 0xFF stops sign extension, so {0x80, 0x00, 0x01} gives
				// 0x800001 (8388609), not a negative number.
				return ((Data[0] & 0xFF) << 16) | ((Data[1] & 0xFF) << 8) | (Data[2] & 0xFF);
			}

			public boolean getSupportNUse()
			{
				return bUse;
			}

			public String ToDebugString()
			{
				// Prints the three bytes in hex and their packed value in decimal, for example "80
				// 00 01 (8388609)".
				return "[HeatingV2 Reservation] " + String.format("%02X %02X %02X", Data[0], Data[1], Data[2])
						+ " (" + getInt() + "), Use:" + bUse;
			}
		}

		public static class RoomData
		{
			public byte Mode;
			public boolean bValveStatus;
			public double SetTemp;
			public double NowTemp;
			public ERROR Error = new ERROR();
			public SLEEP Sleep = new SLEEP();
			public RESERVATION Reservation = new RESERVATION();

			public String ToDebugString(byte index)
			{
				// Sleep prints as its raw byte in hex, and Reservation as its packed int in
				// decimal.
				return "[HeatingV2 Room " + index + "] Mode:" + Mode
						+ ", bValveStatus:" + bValveStatus
						+ ", SetTemp:" + SetTemp
						+ ", NowTemp:" + NowTemp
						+ ", Error:" + String.format("0x%02X", Error.getByte())
						+ ", Sleep:" + String.format("0x%02X", Sleep.getByte())
						+ ", Reservation:" + Reservation.getInt();
			}
		}

		public static class CtrlRoomData
		{
			/**
			 * Starts as Idle with SetTemp 0, and with Sleep and Reservation whose getSupportNUse
			 * is false.
			 */
			public byte Mode = MODE.Idle;
			public double SetTemp = 0;
			public SLEEP Sleep = new SLEEP();
			public RESERVATION Reservation = new RESERVATION();
		}

		public static class AllRoomData
		{
			public byte RoomCount;
			public RoomData[] Room;

			public AllRoomData(byte count)
			{
				RoomCount = count;
				Room = new RoomData[count];
				for (int i = 0; i < count; i++)
					Room[i] = new RoomData();
			}
		}

		public static class WATER
		{
			public boolean bSetTempUnit5;
			public byte SetTemp;
			public byte MinSetTemp;
			public byte MaxSetTemp;
		}

		public static class BoilerData
		{
			public boolean bFrostProtectMode;
			public byte ErrorCode;
			public WATER HeatingWater = new WATER();
			public WATER HotWater = new WATER();

			public String ToDebugString()
			{
				// Each WATER block prints as SetTemp (Min~Max, Unit5:flag), and ErrorCode prints
				// as unsigned hex.
				return "[HeatingV2 Boiler] bFrostProtectMode:" + bFrostProtectMode
						+ ", ErrorCode:" + String.format("0x%02X", ErrorCode)
						+ ", HeatingWater:" + HeatingWater.SetTemp + " (" + HeatingWater.MinSetTemp + "~" + HeatingWater.MaxSetTemp
						+ ", Unit5:" + HeatingWater.bSetTempUnit5 + ")"
						+ ", HotWater:" + HotWater.SetTemp + " (" + HotWater.MinSetTemp + "~" + HotWater.MaxSetTemp
						+ ", Unit5:" + HotWater.bSetTempUnit5 + ")";
			}
		}

		public static class SpecialFuncData
		{
			public double OutsideTemp;
			public byte Mode;

			public static class AIMODE
			{
				public static final byte Idle = 0x00;
				public static final byte ON = 0x01;
				public static final byte OFF = 0x02;
			}

			public String ToDebugString()
			{
				return "[HeatingV2 SpecialFunc] OutsideTemp:" + OutsideTemp + ", AI Mode:" + Mode;
			}
		}
	}

	//##############################################################################################
	// In-room presence sensor
	//##############################################################################################
	public static class InRoomDetectSesnor
	{
		/**
		 * Null until assigned, unlike status, which exists from construction, so a caller needs a
		 * null check before info.ToDebugString.
		 */
		public INFO info = null;
		public STATUS status = new STATUS();

		public static final class ACTIONMODE
		{
			public static final byte MIN = 0x00;
			public static final byte MAX = 0x03;

			public static boolean CheckRange(byte value)
			{
				// Accepts 0x00 to 0x03; 0x04 or any negative byte fails.
				return (value >= MIN) && (value <= MAX);
			}
		}

		public static final class DETECTSTATUS
		{
			public static final byte DETECT_OFF = 0x00;
			public static final byte DETECT_ON  = 0x01;
		}

		public static class INFO
		{
			public boolean Install = false;
			public byte FwVer_Year = 0;
			public byte FwVer_Month = 0;
			public byte FwVer_Day = 0;
			public byte FwVer_Number = 0;
			public byte ProtocolVer_Main = 0;
			public byte ProtocolVer_Sub = 0;
			public byte Vendor = 0;

			public String ToDebugString()
			{
				// A boxed multi-line block in which every line except the closing rule ends in
				// CRLF.
				return "==========================\r\n"
						+ "InRoomDetectSesnor.INFO\r\n"
						+ "==========================\r\n"
						+ "Install     : " + Install + "\r\n"
						+ "FwVer       : " + FwVer_Year + "/" + FwVer_Month + "/" + FwVer_Day + " #" + FwVer_Number + "\r\n"
						+ "ProtocolVer : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
						+ "Vendor      : " + Vendor + "\r\n"
						+ "==========================";
			}
		}

		public static class STATUS
		{
			public byte ActMode = 0;
			public byte DetectStatus = DETECTSTATUS.DETECT_OFF;
			public boolean NonDetectOffStart = false;
			public byte SensingValue = 0;
			public byte KeepingTime = 0;
			public byte DetectCount_Upper = 0;
			public byte DetectCount_Down = 0;
			/**
			 * An int kept beside the two byte halves; nothing in this class computes it from them.
			 */
			public int DetectCountSum = 0;
			public byte Scenario_Mode = 0;

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "InRoomDetectSesnor.STATUS\r\n"
						+ "==========================\r\n"
						+ "ActMode           : " + ActMode + "\r\n"
						+ "DetectStatus      : " + DetectStatus + "\r\n"
						+ "NonDetectOffStart : " + NonDetectOffStart + "\r\n"
						+ "SensingValue      : " + SensingValue + "\r\n"
						+ "KeepingTime       : " + KeepingTime + "\r\n"
						+ "DetectCount       : " + DetectCount_Upper + " / " + DetectCount_Down + " (Sum:" + DetectCountSum + ")\r\n"
						+ "Scenario_Mode     : " + Scenario_Mode + "\r\n"
						+ "==========================";
			}
		}
	}

	//##############################################################################################
	// Interlayer (floor) noise sensor
	//##############################################################################################
	public static class InterlayerNoiseSensor
	{
		/**
		 * Only Info is held here; Device is a separate class that callers create themselves.
		 */
		public Info info = new Info();

		public static class Device
		{
			private boolean NoiseOccur = false;

			public void SetNoiseOccur(boolean value)
			{
				NoiseOccur = value;
			}

			public boolean GetNoiseOccur()
			{
				return NoiseOccur;
			}
		}

		public static class Info
		{
			public boolean Install = false;
			public byte Vender = 0;
			public byte FwVer_Year = 0;
			public byte FwVer_Month = 0;
			public byte FwVer_Day = 0;
			public byte FwVer_Number = 0;
			public byte ProtocolVer_Main = 0;
			public byte ProtocolVer_Sub = 0;

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "InterlayerNoiseSensor.Info\r\n"
						+ "==========================\r\n"
						+ "Install     : " + Install + "\r\n"
						+ "Vender      : " + Vender + "\r\n"
						+ "FwVer       : " + FwVer_Year + "/" + FwVer_Month + "/" + FwVer_Day + " #" + FwVer_Number + "\r\n"
						+ "ProtocolVer : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
						+ "==========================";
			}
		}
	}

	//##############################################################################################
	// KNX system air conditioner
	//##############################################################################################
	public static class KnxSystemAircon
	{
		public Info info = new Info();
		/**
		 * Null until assigned, while Aircon starts as an empty array.
		 */
		public Setting setting = null;
		public AirData[] Aircon = new AirData[0];

		public void SetAirconCount(byte count)
		{
			// Replaces the array with fresh AirData entries, so earlier readings are lost; a
			// negative count throws.
			Aircon = new AirData[count];
			for (int i = 0; i < count; i++) Aircon[i] = new AirData();
		}

		// The KNX unit reports the same status bit fields as the system aircon, so the same values apply.
		public static final class MODE
		{
			public static boolean CheckGetMode(byte value)
			{
				// Delegates to SystemAircon, so only modes 0x01 to 0x05 pass.
				return SystemAircon.MODE.checkModeRange(value);
			}
		}

		public static final class VOLUME
		{
			public static boolean CheckGetVolume(byte value)
			{
				// Delegates to SystemAircon, so only volumes 0x00 to 0x03 pass.
				return SystemAircon.AIRVOLUME.checkAirVolRange(value);
			}
		}

		public static final class ONOFF
		{
			public static boolean CheckGetMode(byte value)
			{
				// Checks the value against SystemAircon's power codes, so only 0x01 or 0x02 pass.
				return SystemAircon.POWER.checkPowerRange(value);
			}
		}

		public static final class Status
		{
			public static boolean CheckRange(byte value)
			{
				// Uses the same 0x00 to 0x03 link-state range as SystemAircon.Status.
				return SystemAircon.Status.checkRange(value);
			}
		}

		public static class Info
		{
			public byte Vendor = 0;
			public byte InsideAirconCount = 0;
			public byte AirconStatus = 0;
			public byte FwVer_Year = 0;
			public byte FwVer_Month = 0;
			public byte FwVer_Day = 0;
			public byte FwVer_Number = 0;
			public byte ProtocolVer_Main = 0;
			public byte ProtocolVer_Sub = 0;
			public byte OutsideAirconCount = 0;
			public byte FirtstOutAirconCount = 0;
			public SUPPORT Support = new SUPPORT();

			public static class SUPPORT
			{
				public boolean VolumeControl = false;
				public boolean ModeControl = false;
				/**
				 * The set-temperature limits default to 16 and 30 until replaced.
				 */
				public byte MinSetTemp = 16;
				public byte MaxSetTemp = 30;
			}

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "KnxSystemAircon.Info\r\n"
						+ "==========================\r\n"
						+ "Vendor               : " + Vendor + "\r\n"
						+ "InsideAirconCount    : " + InsideAirconCount + "\r\n"
						+ "AirconStatus         : " + String.format("0x%02X", AirconStatus) + "\r\n"
						+ "FwVer                : " + FwVer_Year + "/" + FwVer_Month + "/" + FwVer_Day + " #" + FwVer_Number + "\r\n"
						+ "ProtocolVer          : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
						+ "OutsideAirconCount   : " + OutsideAirconCount + "\r\n"
						+ "FirtstOutAirconCount : " + FirtstOutAirconCount + "\r\n"
						+ "VolumeControl        : " + Support.VolumeControl + "\r\n"
						+ "ModeControl          : " + Support.ModeControl + "\r\n"
						+ "SetTemp              : " + Support.MinSetTemp + " ~ " + Support.MaxSetTemp + "\r\n"
						+ "==========================";
			}
		}

		public static class Setting
		{
			public byte UseSetting = 0;
			public byte AirconSetting = 0;

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "KnxSystemAircon.Setting\r\n"
						+ "==========================\r\n"
						+ "UseSetting    : " + UseSetting + "\r\n"
						+ "AirconSetting : " + AirconSetting + "\r\n"
						+ "==========================";
			}
		}

		public static class AirData
		{
			public byte Mode = 0;
			public byte Volume = 0;
			public byte OnOff = 0;
			public boolean bValveStatus = false;
			public double SetTemp = 0;
			public double NowTemp = 0;

			public String ToDebugString(byte index)
			{
				// Mode, Volume and OnOff print as raw decimal codes.
				return "[Aircon " + index + "] Mode:" + Mode + ", Volume:" + Volume + ", OnOff:" + OnOff
						+ ", Valve:" + bValveStatus + ", SetTemp:" + SetTemp + ", NowTemp:" + NowTemp;
			}
		}

		public static class AllRoomData
		{
			public byte RoomCount;
			public AirData[] Room;

			public AllRoomData(byte count)
			{
				RoomCount = count;
				Room = new AirData[count];
				for (int i = 0; i < count; i++) Room[i] = new AirData();
			}
		}

		public static class CtrlRoomData
		{
			public byte Mode = 0;
			public byte Volume = 0;
			public byte OnOff = 0;
			public double SetTemp = 0;
		}
	}

	//##############################################################################################
	// LED dimmer
	//##############################################################################################
	public static class LedDimming
	{
		public Info info = new Info();
		public Device device = new Device();

		public static final class Level
		{
			public static final byte Min = 0x01;
			public static final byte Max = 0x0A;

			public static boolean CheckRange(byte value)
			{
				// Accepts 0x01 to 0x0A, so both 0 and 11 fail.
				return (value >= Min) && (value <= Max);
			}
		}

		public static final class COLOR
		{
			public static final byte Min = 0x01;
			public static final byte Max = 0x0A;

			public static boolean CheckRange(byte value)
			{
				return (value >= Min) && (value <= Max);
			}
		}

		public static class Info
		{
			public boolean Install = false;
			public byte Vender = 0;
			public byte FwVer_Year = 0;
			public byte FwVer_Month = 0;
			public byte FwVer_Day = 0;
			public byte FwVer_Number = 0;
			public byte ProtocolVer_Main = 0;
			public byte ProtocolVer_Sub = 0;
			public SUPPORT Support = new SUPPORT();

			public static class SUPPORT
			{
				public boolean OnOff = false;
				public boolean Level = false;
				public boolean Color = false;
				public boolean DC_Voltage = false;
				public boolean Sensor = false;
				public boolean Sensitivity = false;
				public boolean BoardDegree = false;
				public boolean AllControlType = false;
			}

			public String ToDebugString(byte index)
			{
				return "==========================\r\n"
						+ "LedDimming.Info [" + index + "]\r\n"
						+ "==========================\r\n"
						+ "Install     : " + Install + "\r\n"
						+ "Vender      : " + Vender + "\r\n"
						+ "FwVer       : " + FwVer_Year + "/" + FwVer_Month + "/" + FwVer_Day + " #" + FwVer_Number + "\r\n"
						+ "ProtocolVer : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
						+ "Support     : OnOff:" + Support.OnOff + ", Level:" + Support.Level + ", Color:" + Support.Color
						+ ", DC_Voltage:" + Support.DC_Voltage + ", Sensor:" + Support.Sensor + ", Sensitivity:" + Support.Sensitivity
						+ ", BoardDegree:" + Support.BoardDegree + ", AllControlType:" + Support.AllControlType + "\r\n"
						+ "==========================";
			}
		}

		public static class Device
		{
			public boolean OnOff = false;
			public byte Level = 0;
			public byte Color = 0;
			/**
			 * DC_Voltage and BoardDegree start at -1, which ToDebugString prints as -1.0 until a
			 * value is stored.
			 */
			public double DC_Voltage = -1;
			public boolean Sensor = false;
			public byte Sensitivity = 0;
			public double BoardDegree = -1;

			public String ToDebugString(byte index)
			{
				return "[LedDimming " + index + "] OnOff:" + OnOff + ", Level:" + Level + ", Color:" + Color
						+ ", DC_Voltage:" + DC_Voltage + ", Sensor:" + Sensor + ", Sensitivity:" + Sensitivity
						+ ", BoardDegree:" + BoardDegree;
			}
		}
	}

	//##############################################################################################
	// Lights (on/off)
	//##############################################################################################
	public static class Light
	{
		public int LightCount = 0;
		/**
		 * Fixed at eight slots whatever LightCount says; nothing here resizes it.
		 */
		public boolean[] OnOff = new boolean[8];
		public boolean Fault = false;
	}

	//##############################################################################################
	// Multi switch (lights, outlets, aircon control)
	//##############################################################################################
	public static class MultiSwitch
	{
		public Info info = new Info();
		/**
		 * Null until setBasicInfo runs, which must happen before setAirconInfo, since
		 * setAirconInfo writes into device and otherwise throws NullPointerException.
		 */
		public Device device = null;

		public void setBasicInfo(byte hLightCnt, byte hOutletCnt)
		{
			// Replaces the whole Device, so light and outlet states, hBatchOffStatus, ctrlReq and
			// any airconData start over.
			device = new Device(hLightCnt, hOutletCnt);
		}

		public void setAirconInfo(byte hAirconCtrlCnt, byte[] hAirconCtrlID)
		{
			device.airconData = new Device.AirconData(hAirconCtrlCnt);
			// Copies the first min(count, ID array length) IDs: count 3 with IDs {5, 6} gives {5,
			// 6, 0}. A negative count throws when the ID array is allocated.
			for (int i = 0; i < hAirconCtrlCnt && i < hAirconCtrlID.length; i++)
				device.airconData.hInsideID[i] = hAirconCtrlID[i];
		}

		public static final class BATCHOFF_STATUS
		{
			public static final byte Set = 0x01;
			public static final byte Clr = 0x02;

			public static boolean checkRange(byte value)
			{
				// Only 0x01 and 0x02 are valid; 0x00 fails.
				return (value == Set) || (value == Clr);
			}
		}

		public static final class OUTLET_STATUS
		{
			public static final byte On  = 0x01;
			public static final byte Off = 0x02;

			public static boolean checkRange(byte value)
			{
				return (value == On) || (value == Off);
			}
		}

		public static final class OUTLET_MODE
		{
			public static final byte Auto   = 0x01;
			public static final byte Always = 0x02;

			public static boolean checkRange(byte value)
			{
				return (value == Auto) || (value == Always);
			}
		}

		public static class Info
		{
			public boolean Install = false;
			public byte Vender = 0;
			public byte FwVer_Year = 0;
			public byte FwVer_Month = 0;
			public byte FwVer_Day = 0;
			public byte FwVer_Number = 0;
			public byte ProtocolVer_Main = 0;
			public byte ProtocolVer_Sub = 0;
			public SUPPORT Support = new SUPPORT();

			public static class SUPPORT
			{
				public byte hLightCnt = 0;
				public byte hOutletCnt = 0;
				public boolean bTimeSync = false;
				public boolean bV2CMDUsage = false;
				public boolean bDim = false;
				public byte hDimLevel = 0;
				public byte hDimEnabledCircuit = 0;
				public boolean bAirconCtrl = false;
				public byte hAirconCtrlCnt = 0;
				/**
				 * Empty until set; ToDebugString lists its IDs space-separated.
				 */
				public byte[] hAirconCtrlID = new byte[0];

				public String ToDebugString(byte index)
				{
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < hAirconCtrlID.length; i++) ids.append(hAirconCtrlID[i]).append(" ");
					return "==========================\r\n"
							+ "MultiSwitch.Info.Support [" + index + "]\r\n"
							+ "==========================\r\n"
							+ "hLightCnt          : " + hLightCnt + "\r\n"
							+ "hOutletCnt         : " + hOutletCnt + "\r\n"
							+ "bTimeSync          : " + bTimeSync + "\r\n"
							+ "bV2CMDUsage        : " + bV2CMDUsage + "\r\n"
							+ "bDim               : " + bDim + " (hDimLevel:" + hDimLevel + ", hDimEnabledCircuit:" + String.format("0x%02X", hDimEnabledCircuit) + ")\r\n"
							+ "bAirconCtrl        : " + bAirconCtrl + " (hAirconCtrlCnt:" + hAirconCtrlCnt + ", hAirconCtrlID:" + ids + ")\r\n"
							+ "==========================";
				}
			}

			public String ToDebugString(byte index)
			{
				return "==========================\r\n"
						+ "MultiSwitch.Info [" + index + "]\r\n"
						+ "==========================\r\n"
						+ "Install     : " + Install + "\r\n"
						+ "Vender      : " + Vender + "\r\n"
						+ "FwVer       : " + FwVer_Year + "/" + FwVer_Month + "/" + FwVer_Day + " #" + FwVer_Number + "\r\n"
						+ "ProtocolVer : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
						+ "==========================";
			}
		}

		public static class Device
		{
			public byte hLightCnt;
			public byte hOutletCnt;
			/**
			 * Starts at 0, which is neither BATCHOFF_STATUS code, so checkRange fails on it until
			 * a status is stored.
			 */
			public byte hBatchOffStatus = 0;
			public Light[] light;
			public Outlet[] outlet;
			/**
			 * Starts with control type 0x00 and no aircon request.
			 */
			public CtrlReq ctrlReq = new CtrlReq((byte)0x00);
			public AirconData airconData = null;

			public Device(byte hLightCnt, byte hOutletCnt)
			{
				this.hLightCnt = hLightCnt;
				this.hOutletCnt = hOutletCnt;
				// A negative count byte throws NegativeArraySizeException; otherwise each slot
				// gets a fresh Light and each outlet slot a fresh Outlet.
				light = new Light[hLightCnt];
				for (int i = 0; i < hLightCnt; i++) light[i] = new Light();
				outlet = new Outlet[hOutletCnt];
				for (int i = 0; i < hOutletCnt; i++) outlet[i] = new Outlet();
			}

			public static class Light
			{
				public boolean bPower = false;
				public boolean bDimUsage = false;
				public byte hDimLevel = 0;
			}

			public static class Outlet
			{
				/**
				 * Status 0 and Mode 0 are outside OUTLET_STATUS and OUTLET_MODE until set.
				 */
				public byte Status = 0;
				public byte Mode = 0;
				public double NowPw = 0;
				public double CutOffVal = 0;
			}

			/**
			 * These accessors index light directly, so an index at or above hLightCnt throws
			 * ArrayIndexOutOfBoundsException.
			 */
			public void setLightPower(byte index, boolean value) { light[index].bPower = value; }
			public boolean getLightPower(byte index) { return light[index].bPower; }
			public void setLightDimUsage(byte index, boolean value) { light[index].bDimUsage = value; }
			public boolean getLightDimUsage(byte index) { return light[index].bDimUsage; }
			public void setLightDimLevel(byte index, byte value) { light[index].hDimLevel = value; }
			public byte getLightDimLevel(byte index) { return light[index].hDimLevel; }

			public void setOutlet(byte index, byte Status, byte Mode, double NowPw, double CutOffVal)
			{
				// There is no bounds check here either, unlike getOutletStatus.
				outlet[index].Status = Status;
				outlet[index].Mode = Mode;
				outlet[index].NowPw = NowPw;
				outlet[index].CutOffVal = CutOffVal;
			}

			public Outlet getOutletStatus(byte index)
			{
				// Returns null for an out-of-range index instead of throwing.
				if (index < 0 || index >= outlet.length) return null;
				return outlet[index];
			}

			public String ToDebugString(byte index)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("==========================\r\n");
				sb.append("MultiSwitch.Device [").append(index).append("]\r\n");
				sb.append("==========================\r\n");
				sb.append("hLightCnt       : ").append(hLightCnt).append("\r\n");
				for (int i = 0; i < light.length; i++)
					sb.append("  Light[").append(i).append("] Power:").append(light[i].bPower)
					  .append(", DimUsage:").append(light[i].bDimUsage).append(", DimLevel:").append(light[i].hDimLevel).append("\r\n");
				sb.append("hBatchOffStatus : ").append(hBatchOffStatus).append("\r\n");
				sb.append("hOutletCnt      : ").append(hOutletCnt).append("\r\n");
				for (int i = 0; i < outlet.length; i++)
					sb.append("  Outlet[").append(i).append("] Status:").append(outlet[i].Status).append(", Mode:").append(outlet[i].Mode)
					  .append(", NowPw:").append(outlet[i].NowPw).append(", CutOffVal:").append(outlet[i].CutOffVal).append("\r\n");
				// The aircon line appears only after setAirconInfo has run.
				if (airconData != null)
					sb.append("Aircon          : Power:").append(airconData.hPower).append(", AirVol:").append(airconData.hAirVol)
					  .append(", Mode:").append(airconData.hMode).append(", Swing:").append(airconData.bAirSwing)
					  .append(", SetTemper:").append(airconData.hSetTemper).append(", CurrentTemper:").append(airconData.hCurrentTemper).append("\r\n");
				sb.append("==========================");
				return sb.toString();
			}

			public static class CtrlReq
			{
				public byte hCtrlType;
				public boolean bAircon = false;
				public byte hAirconCtrlOption = 0;
				public byte hAirconStatus = 0;
				public byte hSetTemper = 0;

				public CtrlReq(byte hCtrlType)
				{
					this.hCtrlType = hCtrlType;
				}

				public String ToDebugString(byte index)
				{
					return "[MultiSwitch " + index + " CtrlReq] hCtrlType:" + String.format("0x%02X", hCtrlType) + ", bAircon:" + bAircon
							+ ", hAirconCtrlOption:" + String.format("0x%02X", hAirconCtrlOption)
							+ ", hAirconStatus:" + String.format("0x%02X", hAirconStatus) + ", hSetTemper:" + hSetTemper;
				}
			}

			public static class AirconData
			{
				/**
				 * One inside-unit ID per controllable aircon, sized by the count given to the
				 * constructor.
				 */
				public byte[] hInsideID;
				public byte hPower = 0;
				public byte hAirVol = 0;
				public byte hMode = 0;
				public boolean bAirSwing = false;
				public byte hSetTemper = 0;
				public byte hCurrentTemper = 0;
				// Nothing in the switch protocol reports these, so they default to what lets ordinary traffic through.
				public boolean bSupportAirSwing = true;
				public boolean bSupportModeCooling = true;
				public boolean bSupportModeFan = true;
				public boolean bSupportModeHeating = true;
				public boolean bSupportModeDehumidify = true;
				public byte hMinCoolSetTemper = 16;
				public byte hMaxCoolSetTemper = 30;
				public byte hMinHeatSetTemper = 16;
				public byte hMaxHeatSetTemper = 30;

				public AirconData(byte hAirconCtrlCnt)
				{
					hInsideID = new byte[hAirconCtrlCnt];
				}

				public void conversionAirconStatus(SystemAircon.AirconUnitData unit)
				{
					// Copies only the six live state fields from a system aircon unit. hInsideID,
					// the support flags and the limits stay as they were.
					hPower = unit.hPower;
					hAirVol = unit.hAirVol;
					hMode = unit.hMode;
					bAirSwing = unit.bAirSwing;
					hSetTemper = unit.hSetTemper;
					hCurrentTemper = unit.hCurrentTemper;
				}

				public void setAirconStatus(AirconData prev)
				{
					if (prev == null) return;
					// Copies IDs up to the shorter of the two arrays, then every state, support
					// and limit field. A null prev leaves this object unchanged.
					System.arraycopy(prev.hInsideID, 0, hInsideID, 0, Math.min(prev.hInsideID.length, hInsideID.length));
					hPower = prev.hPower;
					hAirVol = prev.hAirVol;
					hMode = prev.hMode;
					bAirSwing = prev.bAirSwing;
					hSetTemper = prev.hSetTemper;
					hCurrentTemper = prev.hCurrentTemper;
					bSupportAirSwing = prev.bSupportAirSwing;
					bSupportModeCooling = prev.bSupportModeCooling;
					bSupportModeFan = prev.bSupportModeFan;
					bSupportModeHeating = prev.bSupportModeHeating;
					bSupportModeDehumidify = prev.bSupportModeDehumidify;
					hMinCoolSetTemper = prev.hMinCoolSetTemper;
					hMaxCoolSetTemper = prev.hMaxCoolSetTemper;
					hMinHeatSetTemper = prev.hMinHeatSetTemper;
					hMaxHeatSetTemper = prev.hMaxHeatSetTemper;
				}
			}
		}
	}

	//##############################################################################################
	// Air purifier
	//##############################################################################################
	public static class Purity
	{
		public Info info = new Info();
		/**
		 * Null until SetPurityCount, which fills every slot with a fresh PurityData.
		 */
		public PurityData[] purityData = null;

		public void SetPurityCount(byte count)
		{
			purityData = new PurityData[count];
			for (int i = 0; i < count; i++) purityData[i] = new PurityData();
		}

		public static final class Status
		{
			public static boolean CheckRange(byte value)
			{
				return (value >= 0x00) && (value <= 0x03);
			}
		}

		public static final class ONOFF
		{
			public static final byte On  = 0x01;
			public static final byte Off = 0x02;

			public static boolean CheckGetOnOff(byte value)
			{
				return (value == On) || (value == Off);
			}
		}

		public static final class MODE
		{
			public static final byte Auto   = 0x01;
			public static final byte Manual = 0x02;

			public static boolean CheckGetMode(byte value)
			{
				return (value == Auto) || (value == Manual);
			}
		}

		public static final class VOLUME
		{
			public static final byte Low  = 0x01;
			public static final byte High = 0x03;

			public static boolean CheckGetVolume(byte value)
			{
				// Accepts 0x01 to 0x03, so the unnamed middle code 0x02 passes too.
				return (value >= Low) && (value <= High);
			}
		}

		public static final class ADDSERVICE
		{
			public static final byte None   = 0x00;
			public static final byte Sleep  = 0x02;

			public static boolean CheckGetAddService(byte value)
			{
				// Accepts 0x00 to 0x02, so 0x01, which has no name here, also passes.
				return (value >= None) && (value <= Sleep);
			}
		}

		public static class Info
		{
			public byte Vendor = 0;
			public byte InsidePurityCount = 0;
			public byte PurityStatus = 0;
			public byte FwVer_Year = 0;
			public byte FwVer_Month = 0;
			public byte FwVer_Day = 0;
			public byte FwVer_Number = 0;
			public byte ProtocolVer_Main = 0;
			public byte ProtocolVer_Sub = 0;
			public SUPPORT Support = new SUPPORT();

			public static class SUPPORT
			{
				public boolean VolumeControl = false;
				public boolean ModeControl = false;
				public boolean AirSensing = false;
				public boolean NoWindFunc = false;
				public boolean SleepFunc = false;
			}

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "Purity.Info\r\n"
						+ "==========================\r\n"
						+ "Vendor            : " + Vendor + "\r\n"
						+ "InsidePurityCount : " + InsidePurityCount + "\r\n"
						+ "PurityStatus      : " + String.format("0x%02X", PurityStatus) + "\r\n"
						+ "FwVer             : " + FwVer_Year + "/" + FwVer_Month + "/" + FwVer_Day + " #" + FwVer_Number + "\r\n"
						+ "ProtocolVer       : V" + ProtocolVer_Main + "." + ProtocolVer_Sub + "\r\n"
						+ "Support           : Volume:" + Support.VolumeControl + ", Mode:" + Support.ModeControl + ", AirSensing:" + Support.AirSensing
						+ ", NoWind:" + Support.NoWindFunc + ", Sleep:" + Support.SleepFunc + "\r\n"
						+ "==========================";
			}
		}

		public static class PurityData
		{
			public byte Mode = 0;
			public byte Volume = 0;
			public byte OnOff = 0;
			public byte AddService = 0;
			/**
			 * Each unit owns its own ERV and air-sensing holders, created with all bytes at 0.
			 */
			public ErvData ervData = new ErvData();
			public AirSensingData airSensingData = new AirSensingData();

			public static class ErvData
			{
				public byte OnOff = 0;
				public byte Filter = 0;
				public byte Mode = 0;
				public byte Volume = 0;
			}

			public static class AirSensingData
			{
				public byte AirSense = 0;
				public byte Dust = 0;
				public byte FindDust = 0;
				public byte Co2 = 0;
				public byte Voc = 0;
				public byte Temp = 0;
				public byte Humidity = 0;
				public byte UltraFindDust = 0;
				/**
				 * Two-byte readings. ToDebugString prints the two bytes as signed decimals split
				 * by "/", not as one combined number.
				 */
				public byte[] dustValue = new byte[2];
				public byte[] fineDustValue = new byte[2];
				public byte[] co2Value = new byte[2];
			}

			public String ToDebugString(byte index)
			{
				return "[Purity " + index + "] Mode:" + Mode + ", Volume:" + Volume + ", OnOff:" + OnOff + ", AddService:" + AddService
						+ ", Erv(OnOff:" + ervData.OnOff + ", Filter:" + ervData.Filter + ", Mode:" + ervData.Mode + ", Volume:" + ervData.Volume + ")"
						+ ", Sense(AirSense:" + airSensingData.AirSense + ", Dust:" + airSensingData.Dust + ", FindDust:" + airSensingData.FindDust
						+ ", Co2:" + airSensingData.Co2 + ", Voc:" + airSensingData.Voc + ", Temp:" + airSensingData.Temp
						+ ", Humidity:" + airSensingData.Humidity + ", UltraFindDust:" + airSensingData.UltraFindDust + ")"
						+ ", dustValue:" + airSensingData.dustValue[0] + "/" + airSensingData.dustValue[1]
						+ ", fineDustValue:" + airSensingData.fineDustValue[0] + "/" + airSensingData.fineDustValue[1]
						+ ", co2Value:" + airSensingData.co2Value[0] + "/" + airSensingData.co2Value[1];
			}
		}

		public static class AllRoomData
		{
			public byte RoomCount;
			public PurityData[] Room;

			public AllRoomData(byte count)
			{
				RoomCount = count;
				Room = new PurityData[count];
				for (int i = 0; i < count; i++) Room[i] = new PurityData();
			}
		}

		public static class CtrlRoomData
		{
			public byte Control = 0;
		}
	}

	//##############################################################################################
	// Real-time meter
	//##############################################################################################
	public static class RealTimeMeter
	{
		/**
		 * Each meter kind gets its own METER, unsupported and 0 at start.
		 */
		public METER Elec = new METER();
		public METER Water = new METER();
		public METER HotWater = new METER();
		public METER Gas = new METER();
		public METER Calorie = new METER();

		/**
		 * Error counters kept apart from the METER objects; nHeatingErrorCnt is the one printed on
		 * the Calorie line.
		 */
		public int nElecErrorCnt = 0;
		public int nWaterErrorCnt = 0;
		public int nHotWaterErrorCnt = 0;
		public int nGasErrorCnt = 0;
		public int nHeatingErrorCnt = 0;

		public static class METER
		{
			public boolean Support = false;
			public double Now = 0;
			public double Acc = 0;

			public void Input(boolean Support, double Now, double Acc)
			{
				// Sets the support flag, the current value and the accumulated value together, so
				// one call replaces a meter's whole reading.
				this.Support = Support;
				this.Now = Now;
				this.Acc = Acc;
			}
		}

		public String ToDebugString()
		{
			return "==========================\r\n"
					+ "RealTimeMeter\r\n"
					+ "==========================\r\n"
					+ "Elec     : Support:" + Elec.Support + ", Now:" + Elec.Now + ", Acc:" + Elec.Acc + ", ErrorCnt:" + nElecErrorCnt + "\r\n"
					+ "Water    : Support:" + Water.Support + ", Now:" + Water.Now + ", Acc:" + Water.Acc + ", ErrorCnt:" + nWaterErrorCnt + "\r\n"
					+ "HotWater : Support:" + HotWater.Support + ", Now:" + HotWater.Now + ", Acc:" + HotWater.Acc + ", ErrorCnt:" + nHotWaterErrorCnt + "\r\n"
					+ "Gas      : Support:" + Gas.Support + ", Now:" + Gas.Now + ", Acc:" + Gas.Acc + ", ErrorCnt:" + nGasErrorCnt + "\r\n"
					+ "Calorie  : Support:" + Calorie.Support + ", Now:" + Calorie.Now + ", Acc:" + Calorie.Acc + ", ErrorCnt:" + nHeatingErrorCnt + "\r\n"
					+ "==========================";
		}
	}

	//##############################################################################################
	// System air conditioner
	//##############################################################################################
	public static class SystemAircon
	{
		public Info info = new Info();
		public Setting setting = new Setting();
		/**
		 * Empty until setInsideAirConditionerCnt replaces it with fresh units.
		 */
		public AirconUnitData[] Aircon = new AirconUnitData[0];

		public void setInsideAirConditionerCnt(byte count)
		{
			Aircon = new AirconUnitData[count];
			for (int i = 0; i < count; i++) Aircon[i] = new AirconUnitData();
		}

		public static final class POWER
		{
			public static final byte On  = 0x01;
			public static final byte Off = 0x02;

			public static boolean checkPowerRange(byte value)
			{
				// Only 0x01 and 0x02 pass; 0x00 fails.
				return (value == On) || (value == Off);
			}
		}

		public static final class AIRVOLUME
		{
			public static final byte Auto = 0x00;
			public static final byte High = 0x03;

			public static boolean checkAirVolRange(byte value)
			{
				// Accepts 0x00 to 0x03, although the codes between Auto and High have no names
				// here.
				return (value >= Auto) && (value <= High);
			}
		}

		public static final class MODE
		{
			public static final byte Cooling    = 0x01;
			public static final byte Fan        = 0x02;
			public static final byte Heating    = 0x03;
			public static final byte Dehumidify = 0x04;
			public static final byte Auto       = 0x05;

			public static boolean checkModeRange(byte value)
			{
				// Accepts 0x01 to 0x05; 0x00 fails.
				return (value >= Cooling) && (value <= Auto);
			}

			public static String ToDebugString(byte value)
			{
				switch (value)
				{
					case Cooling:    return "Cooling";
					case Fan:        return "Fan";
					case Heating:    return "Heating";
					case Dehumidify: return "Dehumidify";
					case Auto:       return "Auto";
				}
				// An unnamed code prints as, for example, "Unknown(0x07)".
				return "Unknown(" + String.format("0x%02X", value) + ")";
			}
		}

		// Status is the 2-bit link state: 0 outside count check, 1 inside count check, 2 inside status check, 3 link completed.
		public static final class Status
		{
			public static boolean checkRange(byte value)
			{
				return (value >= 0x00) && (value <= 0x03);
			}
		}

		public static class Info
		{
			public byte hVendor = 0;
			public byte hInsideAirconCnt = 0;
			public byte hAirconStatus = 0;
			public byte hFwVer_Year = 0;
			public byte hFwVer_Month = 0;
			public byte hFwVer_Day = 0;
			public byte hFwVer_No = 0;
			public byte hProtocolVer_Main = 0;
			public byte hProtocolVer_Sub = 0;
			public byte hOutsideAirconCnt = 0;
			public byte hFirtstOutAirconCnt = 0;
			public SUPPORT Support = new SUPPORT();

			public static class SUPPORT
			{
				public boolean bAirVolCtrl = false;
				public boolean bModeCtrl = false;
				public boolean bV2CMDUsage = false;
				public boolean bFCUInterlock = false;
				public boolean bChangeTemperRange = false;
				public boolean bCtrlOnResidualHeatRemoval = false;
				public boolean bModeCooling = false;
				public boolean bModeFan = false;
				public boolean bModeHeating = false;
				public boolean bModeDehumidify = false;
				public boolean bModeAuto = false;
				public boolean bAirSwing = false;
				// Only a V2 info reply carries the limits; these defaults stand until one does.
				public byte hMinCoolSetTemper = 16;
				public byte hMaxCoolSetTemper = 30;
				public byte hMinHeatSetTemper = 16;
				public byte hMaxHeatSetTemper = 30;

				public String ToDebugString()
				{
					return "==========================\r\n"
							+ "SystemAircon.Info.Support\r\n"
							+ "==========================\r\n"
							+ "bAirVolCtrl                : " + bAirVolCtrl + "\r\n"
							+ "bModeCtrl                  : " + bModeCtrl + "\r\n"
							+ "bV2CMDUsage                : " + bV2CMDUsage + "\r\n"
							+ "bFCUInterlock              : " + bFCUInterlock + "\r\n"
							+ "bChangeTemperRange         : " + bChangeTemperRange + "\r\n"
							+ "bCtrlOnResidualHeatRemoval : " + bCtrlOnResidualHeatRemoval + "\r\n"
							+ "Mode                       : Cooling:" + bModeCooling + ", Fan:" + bModeFan + ", Heating:" + bModeHeating
							+ ", Dehumidify:" + bModeDehumidify + ", Auto:" + bModeAuto + "\r\n"
							+ "bAirSwing                  : " + bAirSwing + "\r\n"
							+ "CoolSetTemper              : " + hMinCoolSetTemper + " ~ " + hMaxCoolSetTemper + "\r\n"
							+ "HeatSetTemper              : " + hMinHeatSetTemper + " ~ " + hMaxHeatSetTemper + "\r\n"
							+ "==========================";
				}
			}

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "SystemAircon.Info\r\n"
						+ "==========================\r\n"
						+ "hVendor             : " + hVendor + "\r\n"
						+ "hInsideAirconCnt    : " + hInsideAirconCnt + "\r\n"
						+ "hAirconStatus       : " + String.format("0x%02X", hAirconStatus) + "\r\n"
						+ "hFwVer              : " + hFwVer_Year + "/" + hFwVer_Month + "/" + hFwVer_Day + " #" + hFwVer_No + "\r\n"
						+ "hProtocolVer        : V" + hProtocolVer_Main + "." + hProtocolVer_Sub + "\r\n"
						+ "hOutsideAirconCnt   : " + hOutsideAirconCnt + "\r\n"
						+ "hFirtstOutAirconCnt : " + hFirtstOutAirconCnt + "\r\n"
						+ "==========================";
			}
		}

		public static class Setting
		{
			public byte hSettingStatus = 0;
			public byte hAirconSetting = 0;
			public byte hManufactureSetting = 0;
			public GroupInfo groupinfo = new GroupInfo();

			public static class GroupInfo
			{
				public byte hSettingStatus = 0;
				public byte hGroupCnt = 0;
				/**
				 * Empty until setGroupCnt, which also records the count in hGroupCnt.
				 */
				public GROUP[] group = new GROUP[0];

				public void setGroupCnt(byte count)
				{
					// Replaces the array with fresh GROUP entries; a negative count byte throws.
					hGroupCnt = count;
					group = new GROUP[count];
					for (int i = 0; i < count; i++) group[i] = new GROUP();
				}

				public static class GROUP
				{
					public byte hNo = 0;
					public byte hGroupValue01 = 0;
					public byte hGroupValue02 = 0;

					public String ToDebugString()
					{
						// hNo prints in decimal, and the two group values as unsigned hex.
						return "[Group] hNo:" + hNo + ", hGroupValue01:" + String.format("0x%02X", hGroupValue01)
								+ ", hGroupValue02:" + String.format("0x%02X", hGroupValue02);
					}
				}

				public String ToDebugString()
				{
					// Prints only the status and the count, not the groups, which have their own
					// ToDebugString.
					return "[GroupInfo] hSettingStatus:" + String.format("0x%02X", hSettingStatus) + ", hGroupCnt:" + hGroupCnt;
				}
			}

			public String ToDebugString()
			{
				return "==========================\r\n"
						+ "SystemAircon.Setting\r\n"
						+ "==========================\r\n"
						+ "hSettingStatus      : " + hSettingStatus + "\r\n"
						+ "hAirconSetting      : " + hAirconSetting + "\r\n"
						+ "hManufactureSetting : " + hManufactureSetting + "\r\n"
						+ "==========================";
			}
		}

		public static class AirconUnitData
		{
			public byte hInsideID = 0;
			public boolean bAirSwing = false;
			public boolean bOutAirconError = false;
			public byte hPower = 0;
			public byte hAirVol = 0;
			public byte hMode = 0;
			public boolean bInsideAirconError = false;
			public byte hSetTemper = 0;
			public byte hCurrentTemper = 0;
			public byte hErrorCode1 = 0;
			public byte hErrorCode2 = 0;

			public String ToDebugString()
			{
				// The mode goes through MODE.ToDebugString, so it prints by name, and the two
				// error codes print as unsigned hex.
				return "[Aircon " + hInsideID + "] Power:" + hPower + ", AirVol:" + hAirVol + ", Mode:" + MODE.ToDebugString(hMode)
						+ ", Swing:" + bAirSwing + ", SetTemper:" + hSetTemper + ", CurrentTemper:" + hCurrentTemper
						+ ", OutError:" + bOutAirconError + ", InsideError:" + bInsideAirconError
						+ ", ErrorCode:" + String.format("0x%02X 0x%02X", hErrorCode1, hErrorCode2);
			}
		}
	}

	//##############################################################################################
	// Ventilation
	//##############################################################################################
	public static class Venti
	{
		public boolean OnOff = false;
		public boolean Reservation = false;
		/**
		 * Defaults: Wind LOW, Sleep OFF, no extra control, heater NOT_SUPPORT.
		 */
		public byte Wind = WIND.LOW;
		public int Timer = 0;
		public byte Sleep = SLEEP.OFF;
		public byte EtcCtr = ETC_CTR.CTR_NONE;
		public byte HeaterStatus = HEATER.NOT_SUPPORT;
		public byte HeaterTimeRemaining = 0;
		public boolean ByPass = false;
		public boolean AutoDriving = false;
		public boolean BathRoom = false;
		public boolean InnerCycle = false;
		public boolean OutAirClean = false;
		public boolean AirCleanAuto = false;
		public boolean HDCAutoAirClean = false;
		/**
		 * The fault holder and both support holders start from byte 0x00, so every decoded flag
		 * starts false.
		 */
		public FAULT Fault = new FAULT((byte)0x00);
		public SUPPORT Support = new SUPPORT((byte)0x00);
		public SUPPORT2 Support2 = new SUPPORT2((byte)0x00);

		// LOW..HI are wind levels; AUTO and BYPASS only mark reservation slots (window-type devices).
		public static final class WIND
		{
			public static final byte LOW    = 0x01;
			public static final byte MID    = 0x02;
			public static final byte HI     = 0x03;
			public static final byte AUTO   = 0x04;
			public static final byte BYPASS = 0x05;

			public static boolean CheckRange(byte value)
			{
				// Only the wind levels LOW to HI pass, so AUTO and BYPASS fail this check.
				return (value >= LOW) && (value <= HI);
			}

			public static String ToDebugString(byte value)
			{
				switch (value)
				{
					case LOW:    return "LOW";
					case MID:    return "MID";
					case HI:     return "HI";
					case AUTO:   return "AUTO";
					case BYPASS: return "BYPASS";
				}
				// Unnamed codes print as bare hex, for example "0x07".
				return String.format("0x%02X", value);
			}
		}

		// A device without a heater reports D1 = 0x80, i.e. heater status 2.
		public static final class HEATER
		{
			public static final byte OFF         = 0x00;
			public static final byte ON          = 0x01;
			public static final byte NOT_SUPPORT = 0x02;

			public static boolean CheckRange(byte value)
			{
				return (value >= OFF) && (value <= NOT_SUPPORT);
			}

			public static String ToDebugString(byte value)
			{
				switch (value)
				{
					case OFF:         return "OFF";
					case ON:          return "ON";
					case NOT_SUPPORT: return "NOT_SUPPORT";
				}
				return String.format("0x%02X", value);
			}
		}

		public static final class SLEEP
		{
			public static final byte OFF = 0x00;
			public static final byte ON  = 0x01;

			public static boolean CheckRange(byte value)
			{
				return (value == OFF) || (value == ON);
			}
		}

		public static final class ETC_CTR
		{
			public static final byte CTR_NONE  = 0x00;
			public static final byte CTR_EXIST = 0x01;

			public static boolean CheckRange(byte value)
			{
				return (value == CTR_NONE) || (value == CTR_EXIST);
			}
		}

		public static class FAULT
		{
			public byte FaultByte;
			public boolean SafeMode;

			public FAULT(byte value)
			{
				FaultByte = value;
				// Only bit 6 is decoded: 0x40 or 0xC1 gives SafeMode true, and the other bits are
				// kept only in FaultByte.
				SafeMode = (value & 0x40) != 0;
			}
		}

		// Bit 0 marks a room controller (as the driver's VERSION reads it); the other bits follow the status reply's D2 layout.
		public static class SUPPORT
		{
			public byte SupportByte;
			public boolean RoomController;
			public boolean Heater;
			public boolean InnerCycle;
			public boolean OutAirClean;
			public boolean ByPass;
			public boolean AutoDriving;
			public boolean BathRoom;
			public boolean FilterReset;

			public SUPPORT(byte value)
			{
				SupportByte = value;
				// Example: 0x05 sets RoomController and InnerCycle, and 0x80 sets FilterReset
				// alone.
				RoomController = (value & 0x01) != 0;
				Heater         = (value & 0x02) != 0;
				InnerCycle     = (value & 0x04) != 0;
				OutAirClean    = (value & 0x08) != 0;
				ByPass         = (value & 0x10) != 0;
				AutoDriving    = (value & 0x20) != 0;
				BathRoom       = (value & 0x40) != 0;
				FilterReset    = (value & 0x80) != 0;
			}
		}

		public static class SUPPORT2
		{
			public byte SupportByte2;
			public boolean SleepMode;
			public boolean WindowVenti;
			public boolean Wind0Use;

			public SUPPORT2(byte value)
			{
				SupportByte2 = value;
				// Bits 0-2 are decoded; bits 3-7 are kept only in SupportByte2.
				SleepMode   = (value & 0x01) != 0;
				WindowVenti = (value & 0x02) != 0;
				Wind0Use    = (value & 0x04) != 0;
			}
		}
	}
}
