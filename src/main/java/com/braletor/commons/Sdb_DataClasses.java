/*
 * Holds device state as public mutable fields, grouped per device into nested Info classes
 * (install flag, firmware version, counts) and Data classes (live status, faults and readings),
 * plus constant sets and range checks for status values. VersionClass.setData is the only routine
 * that parses bytes; the other fields are assigned directly by callers. Arrays of lights,
 * circuits, SMPS entries and concents are allocated by setX methods from a byte count, and these
 * must be called before per-entry fields are filled. Each ToString builds CRLF-terminated text,
 * with most block-level methods framed by Title and LINE.
 */
package com.braletor.commons;

public class Sdb_DataClasses {

    /**
     * Dash rule ending in CRLF; Title puts it above and below each heading, and block ToString
     * methods append it as their last line.
     */
    private static final String LINE = "----------------------------------------\r\n";

    /**
     * Builds a three-line heading: Title("DcApu.Data") gives LINE, then "[[ DcApu.Data ]] " with a
     * trailing space and CRLF, then LINE again. A block that ends with LINE followed by a block
     * that starts with Title therefore shows two rules in a row.
     */
    private static String Title(String sTitle) {
        return LINE + "[[ " + sTitle + " ]] \r\n" + LINE;
    }

    // Wire values of the 2-bit batch-off field.
    public static class BATCHOFF_STATUS {
        public static final byte CLR = 0x01;
        public static final byte SET = 0x02;

        /**
         * Accepts only 0x01 and 0x02, so zero and anything from 0x03 up fail. For example,
         * CheckRange((byte) 3) returns false.
         */
        public static boolean CheckRange(byte Value) {
            return (Value == CLR) || (Value == SET);
        }
    }

    // Usage code of a light (5 bits, 0..0x0A) and location of a bathroom sensor light.
    public static class LEDLIGHT_USAGE_CODE {
        public static final byte NOT_DEFINE = 0x00;
        public static final byte LIVINGROOM = 0x01;
        public static final byte BEDROOM = 0x02;
        public static final byte KITCHEN = 0x03;
        public static final byte TABLE = 0x04;
        public static final byte HALLWAY = 0x05;
        public static final byte INDIRECT = 0x06;
        public static final byte SHARED_BATHROOM_SENSOR = 0x07;
        public static final byte COUPLE_BATHROOM_SENSOR = 0x08;
    }

    // Firmware version block: year, month, day, number from the start of the 7-byte block.
    public static class VersionClass {
        /**
         * Stored as the raw signed bytes read from the block, with no offset or scaling. A year
         * byte of 24 is stored and printed as 24.
         */
        public byte FwVer_Year;
        public byte FwVer_Month;
        public byte FwVer_Day;
        public byte FwVer_Number;

        /**
         * All checks run before any field is assigned, so a false return leaves the previous
         * version untouched. The method needs at least Offset+7 bytes but reads only
         * Offset..Offset+3. Example: bytes 24,5,17,3 at Offset 0 of a 7-byte array set 24.5.17 #3
         * and return true. With month 13, or with null Data, it returns false.
         */
        public boolean setData(byte[] Data, int Offset) {
            if (Data == null || Data.length < Offset + 7) return false;
            byte Month = Data[Offset + 1];
            byte Day = Data[Offset + 2];
            // Java bytes are signed, so any raw value of 0x80 or above reads as negative and is
            // rejected here, just like zero. The day is checked only against 1..31, not against
            // the month.
            if (Month < 1 || Month > 12 || Day < 1 || Day > 31) return false;
            FwVer_Year = Data[Offset];
            FwVer_Month = Month;
            FwVer_Day = Day;
            FwVer_Number = Data[Offset + 3];
            return true;
        }

        /**
         * Compares all four fields by value, and a null argument gives false. Because it is named
         * Equals rather than equals, it does not override Object.equals and has no effect on
         * hash-based collections.
         */
        public boolean Equals(VersionClass Version) {
            return Version != null && FwVer_Year == Version.FwVer_Year && FwVer_Month == Version.FwVer_Month
                    && FwVer_Day == Version.FwVer_Day && FwVer_Number == Version.FwVer_Number;
        }

        public String getStringData() {
            // Each value is followed by a semicolon, trailing one included. Version 24.5.17 #3
            // gives "24;5;17;3;".
            return FwVer_Year + ";" + FwVer_Month + ";" + FwVer_Day + ";" + FwVer_Number + ";";
        }

        public String ToString() {
            // Returns one line such as "FwVer : 24.5.17 #3" plus CRLF, with no Title, so the Info
            // blocks embed it in their own text. Like every ToString here, it does not override
            // Object.toString and must be called by name.
            return "FwVer : " + FwVer_Year + "." + FwVer_Month + "." + FwVer_Day + " #" + FwVer_Number + "\r\n";
        }
    }

    public static class BathRoomSensorLightClass {
        /**
         * Count, not Status.length, bounds the ToString loop. Status stays null until setStatus is
         * called, so Count must never exceed the array size or ToString throws.
         */
        public byte Count;
        public StatusClass[] Status;

        public static class StatusClass {
            public byte EnergyIndex;
            public byte Usage;
            public boolean UseOnOff;
        }

        /**
         * Replaces the whole array with nCount fresh entries and drops any earlier ones. It does
         * not set Count; the caller sets that separately. nCount is a signed byte, so a value
         * above 127 arrives negative and array creation throws NegativeArraySizeException, while
         * zero gives an empty array.
         */
        public void setStatus(byte nCount) {
            Status = new StatusClass[nCount];
            for (int i = 0; i < nCount; i++) Status[i] = new StatusClass();
        }

        public String ToString() {
            String sLog = Title("BathRoomSensorLight") + "Count : " + Count + "\r\n";
            // The log numbers sensors from 1, so Status[0] is printed as "Sensor #1".
            for (int i = 0; i < Count; i++)
                sLog += "Sensor #" + (i + 1) + " - EnergyIndex : " + Status[i].EnergyIndex + ", Usage : " + Status[i].Usage
                        + ", UseOnOff : " + Status[i].UseOnOff + "\r\n";
            return sLog + LINE;
        }
    }

    public static class EnergyControllerClass {
        /**
         * Info and Data are created eagerly, so a new instance never has them null.
         */
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            /**
             * Only a reported count; nothing in this class allocates per-meter objects from it.
             */
            public byte EnergyMeterCount;

            public String ToString() {
                return Title("EnergyController.Info") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "EnergyMeterCount : " + EnergyMeterCount + "\r\n" + LINE;
            }
        }

        // A status of 0 means no info (in a request: leave unchanged).
        public static class DataClass {
            public byte BatchOffStatus;
            public byte AllConcentStatus;
            public byte OutingStatus;
            public boolean LightLimitControl;
            public byte LighLimitLevel;
            public byte SmartPhoneLightControl;

            public static class ALL_CONCENT_STATUS {
                public static boolean CheckRange(byte Value) {
                    // Inclusive range 0..2, so zero (no info) passes. Negative values and 3 and
                    // above fail.
                    return Value >= 0 && Value <= 2;
                }
            }

            public static class OUTING_STATUS {
                public static final byte NO_INFO = 0x00;
                public static final byte CLR = 0x01;
                public static final byte SET = 0x02;

                public static boolean CheckRange(byte Value) {
                    // Unlike BATCHOFF_STATUS.CheckRange, zero is accepted here as NO_INFO.
                    return (Value == NO_INFO) || (Value == CLR) || (Value == SET);
                }

                /**
                 * Known values map to their names; any other value falls back to its signed
                 * decimal. For example, 0x05 gives "UNKNOWN(5)" and 0xFF gives "UNKNOWN(-1)".
                 * LivingEnergyMeterClass also uses this to print its outing status.
                 */
                public static String ToString(byte Value) {
                    if (Value == NO_INFO) return "NO_INFO";
                    if (Value == CLR) return "CLR";
                    if (Value == SET) return "SET";
                    return "UNKNOWN(" + Value + ")";
                }
            }

            public static class SMARTPHONE_LIGHT_CTRL_STATUS {
                public static final byte CLR = 0x01;
                public static final byte SET = 0x02;
            }

            /**
             * Only OutingStatus is printed as a name; the other status bytes are printed as raw
             * numbers.
             */
            public String ToString() {
                return Title("EnergyController.Data") + "BatchOffStatus : " + BatchOffStatus + "\r\n"
                        + "AllConcentStatus : " + AllConcentStatus + "\r\n"
                        + "OutingStatus : " + OUTING_STATUS.ToString(OutingStatus) + "\r\n"
                        + "LightLimitControl : " + LightLimitControl + "\r\n"
                        + "LighLimitLevel : " + LighLimitLevel + "\r\n"
                        + "SmartPhoneLightControl : " + SmartPhoneLightControl + "\r\n" + LINE;
            }
        }
    }

    public static class IntPowerControllerClass {
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            public byte CircuitCount;

            public String ToString() {
                return Title("IntPowerController.Info") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "CircuitCount : " + CircuitCount + "\r\n" + LINE;
            }
        }

        public static class DataClass {
            public boolean CommFault;
            public boolean AcApu;
            /**
             * Starts as an empty array, so ToString works before setCircuit. Its length is not
             * tied to Info.CircuitCount.
             */
            public CircuitClass[] Circuit = new CircuitClass[0];

            public static class CircuitClass {
                public byte Status;
                public int NowPw;
                public int AccPw;
            }

            /**
             * Same rules as setStatus: it replaces every entry, and a signed byte above 127 throws
             * NegativeArraySizeException.
             */
            public void setCircuit(byte nCount) {
                Circuit = new CircuitClass[nCount];
                for (int i = 0; i < nCount; i++) Circuit[i] = new CircuitClass();
            }

            public String ToString() {
                String sLog = Title("IntPowerController.Data") + "CommFault : " + CommFault + "\r\n" + "AcApu : " + AcApu + "\r\n";
                // Iterates Circuit.length, so an empty or freshly resized array is always printed
                // in full.
                for (int i = 0; i < Circuit.length; i++)
                    sLog += "Circuit #" + (i + 1) + " - Status : " + Circuit[i].Status + ", NowPw : " + Circuit[i].NowPw
                            + ", AccPw : " + Circuit[i].AccPw + "\r\n";
                return sLog + LINE;
            }
        }
    }

    public static class DcApuClass {
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            /**
             * Kept independent of Data.SMPS. setSMPS must be called with the wanted count to
             * allocate matching entries.
             */
            public byte SMPSCnt;
            public byte hModelType;
            public boolean bSMPS_01_VoltMeasurable;
            public boolean bSMPS_01_CurrentMeasurable;
            public boolean bSMPS_02_VoltMeasurable;
            public boolean bSMPS_02_CurrentMeasurable;
            public boolean bLumpSumLightsOffStatusLink;
            public boolean bSMPFaultVoltageCriteriaUsage;
            public boolean bSMPFaultCurrentCriteriaUsage;
            public boolean bForceBlockingNotiUsage;
            public boolean bTempRangeErrorNotiUsage;
            public boolean bFETBreakageNotiUsage;

            public String ToString() {
                return Title("DcApu.Info") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "SMPSCnt : " + SMPSCnt + "\r\n"
                        + "hModelType : " + hModelType + "\r\n"
                        + "bSMPS_01_VoltMeasurable : " + bSMPS_01_VoltMeasurable + "\r\n"
                        + "bSMPS_01_CurrentMeasurable : " + bSMPS_01_CurrentMeasurable + "\r\n"
                        + "bSMPS_02_VoltMeasurable : " + bSMPS_02_VoltMeasurable + "\r\n"
                        + "bSMPS_02_CurrentMeasurable : " + bSMPS_02_CurrentMeasurable + "\r\n"
                        + "bLumpSumLightsOffStatusLink : " + bLumpSumLightsOffStatusLink + "\r\n"
                        + "bSMPFaultVoltageCriteriaUsage : " + bSMPFaultVoltageCriteriaUsage + "\r\n"
                        + "bSMPFaultCurrentCriteriaUsage : " + bSMPFaultCurrentCriteriaUsage + "\r\n"
                        + "bForceBlockingNotiUsage : " + bForceBlockingNotiUsage + "\r\n"
                        + "bTempRangeErrorNotiUsage : " + bTempRangeErrorNotiUsage + "\r\n"
                        + "bFETBreakageNotiUsage : " + bFETBreakageNotiUsage + "\r\n" + LINE;
            }
        }

        public static class DataClass {
            public boolean CommFault;
            public boolean SMPS_Shared;
            public byte BatchOffStatus;
            /**
             * Starts empty so ToString prints no SMPS lines before setSMPS.
             */
            public SMPSClass[] SMPS = new SMPSClass[0];

            public static class SMPSClass {
                public boolean OnOff;
                public boolean Volt_Fault;
                public boolean Overload_Fault;
                public double Volt;
                public double Current;
            }

            /**
             * Same replace-all rule and signed-count limit as the other setX methods.
             */
            public void setSMPS(byte nCount) {
                SMPS = new SMPSClass[nCount];
                for (int i = 0; i < nCount; i++) SMPS[i] = new SMPSClass();
            }

            public String ToString() {
                String sLog = Title("DcApu.Data") + "CommFault : " + CommFault + "\r\n" + "SMPS_Shared : " + SMPS_Shared + "\r\n"
                        + "BatchOffStatus : " + BatchOffStatus + "\r\n";
                for (int i = 0; i < SMPS.length; i++)
                    sLog += "SMPS #" + (i + 1) + " - OnOff : " + SMPS[i].OnOff + ", Volt_Fault : " + SMPS[i].Volt_Fault
                            + ", Overload_Fault : " + SMPS[i].Overload_Fault + ", Volt : " + SMPS[i].Volt + ", Current : " + SMPS[i].Current + "\r\n";
                return sLog + LINE;
            }
        }
    }

    public static class EnergyMeterClass {
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            public byte LightCount;
            public byte SensorLightCount;
            public byte ConcentCount;

            /**
             * EmIndex only labels the heading, because the meter object does not store its own
             * index.
             */
            public String ToString(byte EmIndex) {
                return Title("EnergyMeter.Info (EmIndex:" + EmIndex + ")") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "LightCount : " + LightCount + "\r\n"
                        + "SensorLightCount : " + SensorLightCount + "\r\n"
                        + "ConcentCount : " + ConcentCount + "\r\n" + LINE;
            }
        }

        /**
         * Capability flags shared by the LedLight and LedLightExp info classes, so both describe
         * support the same way.
         */
        public static class SupportClass {
            public boolean OnOff;
            public boolean Dimming;
            public boolean Color;
            public boolean VoltCheck;
            public boolean Sensor;
            public boolean SensorSensitAdjust;
            public boolean BoardTemp;
            public boolean FullControl_12ea;
            public boolean SensorDetectionCount;
        }

        public static class CodeClass {
            public byte Usage;
            public byte Controller;
            public byte Volume;
            public byte LightVendor;
        }

        /**
         * Has no instance fields, only the nested InfoClass. LivingEnergyMeterClass.LedLightClass
         * pairs that InfoClass with the LedLightExp data layout.
         */
        public static class LedLightClass {
            public static class InfoClass {
                public boolean Install;
                public SupportClass Support = new SupportClass();
                public CodeClass Code = new CodeClass();

                /**
                 * Prints only the OnOff, Dimming and Color support flags and the Usage code. The
                 * remaining SupportClass and CodeClass fields are left out of this text.
                 */
                public String ToString(byte EmIndex, byte LightIndex) {
                    return Title("EnergyMeter.LedLight.Info (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")")
                            + "Install : " + Install + "\r\n"
                            + "Support - OnOff : " + Support.OnOff + ", Dimming : " + Support.Dimming + ", Color : " + Support.Color + "\r\n"
                            + "Code - Usage : " + Code.Usage + "\r\n" + LINE;
                }
            }
        }

        public static class LedLightExpClass {
            public InfoClass Info = new InfoClass();
            public DataClass Data = new DataClass();

            public static class InfoClass {
                public boolean Install;
                public VersionClass Version = new VersionClass();
                public SupportClass Support = new SupportClass();
                public CodeClass Code = new CodeClass();

                public String ToString(byte EmIndex, byte LightIndex) {
                    return Title("EnergyMeter.LedLightExp.Info (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")")
                            + "Install : " + Install + "\r\n" + Version.ToString()
                            + "Support - OnOff : " + Support.OnOff + ", Dimming : " + Support.Dimming + ", Color : " + Support.Color
                            + ", VoltCheck : " + Support.VoltCheck + ", Sensor : " + Support.Sensor + ", SensorSensitAdjust : " + Support.SensorSensitAdjust
                            + ", BoardTemp : " + Support.BoardTemp + ", FullControl_12ea : " + Support.FullControl_12ea
                            + ", SensorDetectionCount : " + Support.SensorDetectionCount + "\r\n"
                            + "Code - Usage : " + Code.Usage + ", Controller : " + Code.Controller + ", Volume : " + Code.Volume
                            + ", LightVendor : " + Code.LightVendor + "\r\n" + LINE;
                }
            }

            public static class DataClass {
                public boolean CommFault;
                public boolean OnOff;
                public byte Dimming;
                public byte Color;
                public byte Channel_Count;
                public double Channel1_InVolt;
                public double Channel2_InVolt;
                public double InTemp;

                /**
                 * Returns a single line with no Title or LINE, so these lines stack inside
                 * EnergyMeter DataClass.ToString. The bracket label reads LedLight, not
                 * LedLightExp.
                 */
                public String ToString(byte EmIndex, byte LightIndex) {
                    return "[EnergyMeter.LedLight.Data (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")] CommFault : " + CommFault
                            + ", OnOff : " + OnOff + ", Dimming : " + Dimming + ", Color : " + Color + ", Channel_Count : " + Channel_Count
                            + ", Channel1_InVolt : " + Channel1_InVolt + ", Channel2_InVolt : " + Channel2_InVolt + ", InTemp : " + InTemp + "\r\n";
                }
            }
        }

        public static class LedSensorLightClass {
            /**
             * Reuses LedLightExpClass.InfoClass, so a sensor light carries the same version,
             * support flags and codes as an extended light.
             */
            public LedLightExpClass.InfoClass Info = new LedLightExpClass.InfoClass();
            public DataClass Data = new DataClass();

            public static class DataClass {
                public boolean CommFault;
                public boolean UseOnOff;
                public byte Location;
                public byte DetectionCount;
                public byte Level;

                public String ToString(byte EmIndex, byte LightIndex) {
                    return "[EnergyMeter.LedSensorLight.Data (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")] CommFault : " + CommFault
                            + ", UseOnOff : " + UseOnOff + ", Location : " + Location + ", DetectionCount : " + DetectionCount
                            + ", Level : " + Level + "\r\n";
                }
            }
        }

        public static class ConcentClass {
            public InfoClass Info = new InfoClass();
            public DataClass Data = new DataClass();

            public static class InfoClass {
                public boolean Install;
                public VersionClass Version = new VersionClass();

                public String ToString(byte EmIndex, byte ConcentIndex) {
                    return Title("EnergyMeter.Concent.Info (EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")")
                            + "Install : " + Install + "\r\n" + Version.ToString() + LINE;
                }
            }

            public static class DataClass {
                public boolean CommFault;
                /**
                 * Both outlets share the ACC layout and are distinguished only by the tag passed
                 * to ACC.ToString.
                 */
                public ACC CutOffConcent = new ACC();
                public ACC AlwaysConcent = new ACC();

                public static class ACC {
                    public byte Status;
                    public byte Mode;
                    public double NowPw;
                    public double CutOffVal;
                    public int AccPw;

                    /**
                     * Private, yet DataClass.ToString can call it because Java lets an enclosing
                     * class reach private members of its nested classes.
                     */
                    private String ToString(String sTag) {
                        return sTag + " - Status : " + Status + ", Mode : " + Mode + ", NowPw : " + NowPw + ", CutOffVal : " + CutOffVal
                                + ", AccPw : " + AccPw + "\r\n";
                    }
                }

                /**
                 * Has no Title, unlike InfoClass.ToString. The CommFault line is followed by one
                 * line per ACC, cut-off outlet first.
                 */
                public String ToString(byte EmIndex, byte ConcentIndex) {
                    return "[EnergyMeter.Concent.Data (EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")] CommFault : " + CommFault + "\r\n"
                            + CutOffConcent.ToString("CutOffConcent") + AlwaysConcent.ToString("AlwaysConcent");
                }
            }
        }

        public static class DataClass {
            public boolean CommFault;
            public boolean AlmostSenFault;
            public boolean WifiModuleFault;
            public boolean TempSenFault;
            public double LightBD_Temp;
            public double LightBD_Volt;
            public double LightElecNow;
            public int LightElecAcc;
            /**
             * LedLightExp starts as an empty array, while LedSensorLight and Concent start null.
             * LedSensorLight has no setter here and must be assigned directly.
             */
            public LedLightExpClass[] LedLightExp = new LedLightExpClass[0];
            public LedSensorLightClass LedSensorLight;
            public ConcentClass[] Concent;

            /**
             * Replaces every entry with a new LedLightExpClass holding fresh Info and Data; a
             * signed count above 127 throws.
             */
            public void setLedLightExp(byte nCount) {
                LedLightExp = new LedLightExpClass[nCount];
                for (int i = 0; i < nCount; i++) LedLightExp[i] = new LedLightExpClass();
            }

            /**
             * Until this runs, Concent is null, which is why ToString checks it before looping.
             */
            public void setConcent(byte nCount) {
                Concent = new ConcentClass[nCount];
                for (int i = 0; i < nCount; i++) Concent[i] = new ConcentClass();
            }

            // bAll adds the lights, the sensor light and the concents.
            public String ToString(byte EmIndex, boolean bAll) {
                String sLog = Title("EnergyMeter.Data (EmIndex:" + EmIndex + ")") + "CommFault : " + CommFault + "\r\n"
                        + "AlmostSenFault : " + AlmostSenFault + "\r\n"
                        + "WifiModuleFault : " + WifiModuleFault + "\r\n"
                        + "TempSenFault : " + TempSenFault + "\r\n"
                        + "LightBD_Temp : " + LightBD_Temp + "\r\n"
                        + "LightBD_Volt : " + LightBD_Volt + "\r\n"
                        + "LightElecNow : " + LightElecNow + "\r\n"
                        + "LightElecAcc : " + LightElecAcc + "\r\n";
                if (bAll) {
                    // The loop counter is a byte to match the LightIndex parameter. Indices are
                    // zero-based here, unlike the one-based "#n" numbering in other logs.
                    for (byte i = 0; i < LedLightExp.length; i++) sLog += LedLightExp[i].Data.ToString(EmIndex, i);
                    // The sensor light is always logged with a fixed LightIndex of 4, whatever the
                    // length of LedLightExp.
                    if (LedSensorLight != null) sLog += LedSensorLight.Data.ToString(EmIndex, (byte) 4);
                    // This null check is needed because Concent has no initializer, while
                    // LedLightExp is never null unless reassigned.
                    if (Concent != null)
                        for (byte i = 0; i < Concent.length; i++) sLog += Concent[i].Data.ToString(EmIndex, i);
                }
                return sLog + LINE;
            }
        }
    }

    public static class LivingEnergyMeterClass {
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            public byte LightCount;
            public boolean bHallwayLight2GroupSupport;
            public boolean bHallwayLight2GroupSet;
            /**
             * Created eagerly, so the null check in ToString matters only if a caller sets it to
             * null.
             */
            public LightGroupClass LightGroup = new LightGroupClass();

            public static class LightGroupClass {
                public boolean Group_Indirect;
                public boolean Group_Hallway;
                public boolean Exist_Indirect;
                public boolean Exist_Hallway;
            }

            public String ToString() {
                String sLog = Title("LivingEnergyMeter.Info") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "LightCount : " + LightCount + "\r\n"
                        + "bHallwayLight2GroupSupport : " + bHallwayLight2GroupSupport + "\r\n"
                        + "bHallwayLight2GroupSet : " + bHallwayLight2GroupSet + "\r\n";
                if (LightGroup != null)
                    sLog += "LightGroup - Group_Indirect : " + LightGroup.Group_Indirect + ", Group_Hallway : " + LightGroup.Group_Hallway
                            + ", Exist_Indirect : " + LightGroup.Exist_Indirect + ", Exist_Hallway : " + LightGroup.Exist_Hallway + "\r\n";
                return sLog + LINE;
            }
        }

        public static class LedLightClass {
            /**
             * Pairs the basic LED info layout with the extended LED data layout from
             * EnergyMeterClass.
             */
            public EnergyMeterClass.LedLightClass.InfoClass Info = new EnergyMeterClass.LedLightClass.InfoClass();
            public EnergyMeterClass.LedLightExpClass.DataClass Data = new EnergyMeterClass.LedLightExpClass.DataClass();
        }

        public static class DataClass {
            /**
             * Printed through OUTING_STATUS.ToString, so its codes share the energy controller's
             * NO_INFO, CLR and SET names.
             */
            public byte OutingStatus;
            public byte LightMode;
            public boolean LightLimitControl;
            public double LightElecNow;
            public int LightElecAcc;
            /**
             * Null until setLedLight is called; ToString guards for this.
             */
            public LedLightClass[] LedLight;

            /**
             * Same replace-all behaviour and signed-count limit as the other setX methods.
             */
            public void setLedLight(byte nCount) {
                LedLight = new LedLightClass[nCount];
                for (int i = 0; i < nCount; i++) LedLight[i] = new LedLightClass();
            }

            public String ToString() {
                String sLog = Title("LivingEnergyMeter.Data")
                        + "OutingStatus : " + EnergyControllerClass.DataClass.OUTING_STATUS.ToString(OutingStatus) + "\r\n"
                        + "LightMode : " + LightMode + "\r\n"
                        + "LightLimitControl : " + LightLimitControl + "\r\n"
                        + "LightElecNow : " + LightElecNow + "\r\n"
                        + "LightElecAcc : " + LightElecAcc + "\r\n";
                // Prints only CommFault, OnOff, Dimming and Color from each Data. The channel
                // voltage and temperature readings are not printed.
                if (LedLight != null)
                    for (int i = 0; i < LedLight.length; i++)
                        sLog += "LedLight #" + (i + 1) + " - CommFault : " + LedLight[i].Data.CommFault + ", OnOff : " + LedLight[i].Data.OnOff
                                + ", Dimming : " + LedLight[i].Data.Dimming + ", Color : " + LedLight[i].Data.Color + "\r\n";
                return sLog + LINE;
            }
        }

        /**
         * Same fields as ConcentRegisterClass but a separate type, so light and concent
         * registration state cannot be mixed up. It has no methods.
         */
        public static class LightRegisterClass {
            public boolean Registering;
            public byte Regi_Count;
            public int RemainingTime;
        }

        public static class ConcentRegisterClass {
            public boolean Registering;
            public byte Regi_Count;
            public int RemainingTime;
        }
    }
}
