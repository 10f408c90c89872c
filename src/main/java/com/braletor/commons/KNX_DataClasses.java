/*
 * Plain mutable data holders for device state: a master controller, energy meters with
 * LivingLight, BadLight and Concent entries, light switches, and a LivingEnergyMeter, each split
 * into an Info part and a Data part. Callers set the public fields directly. The only parsing is
 * VersionClass.setData, which checks a version block in a byte array and copies it. The per-device
 * arrays are sized by setLivingLight, setBadLight, setConcent, setLightSwitch and setLivLight, and
 * these must run before anyone indexes into them. The ToString methods build CRLF-terminated log
 * text, with Title and LINE framing the multi-line blocks, and the CheckRange helpers only test
 * whether a byte is an accepted value.
 */
package com.braletor.commons;

public class KNX_DataClasses {

    /**
     * Separator row shared by every multi-line block; it ends in CRLF, so headings and closing
     * lines each sit on their own row.
     */
    private static final String LINE = "----------------------------------------\r\n";

    /**
     * Frames a heading between two separator rows: Title("X") gives the dash row, then "[[ X ]] "
     * plus CRLF, then the dash row again; callers append their field lines and close with LINE.
     */
    private static String Title(String sTitle) {
        return LINE + "[[ " + sTitle + " ]] \r\n" + LINE;
    }

    // Batch-off values: a request carries 0..4, a reply the 2-bit status.
    public static class BATCHOFF_STATUS {
        public static final byte CLR = 0x01;
        public static final byte SET = 0x02;
        public static final byte CLR_LIGHT_RECOVER = 0x03;

        /**
         * Accepts exactly 0, CLR, SET and CLR_LIGHT_RECOVER, that is 0 to 3; any other byte
         * returns false, including raw values above 127, which Java reads as negative.
         */
        public static boolean CheckRange(byte Value) {
            return (Value == 0x00) || (Value == CLR) || (Value == SET) || (Value == CLR_LIGHT_RECOVER);
        }
    }

    // Light type nibble; a higher type supports everything a lower one does.
    public static class LIGHT_TYPE {
        public static final byte NO_INFO = 0x00;
        public static final byte TYPE_DIM = 0x02;
        public static final byte TYPE_DIMnCOLOR = 0x03;
    }

    // Version block: year, month, day, major, minor, commit, manufacturer, model type (8 bytes).
    public static class VersionClass {
        /**
         * Only the first six bytes of the block are stored; the manufacturer and model type bytes
         * are not kept.
         */
        private byte Release_Year;
        private byte Release_Month;
        private byte Release_Day;
        private byte Ver_Major;
        private byte Ver_Minor;
        private byte Ver_Commit;

        /**
         * Returns false and leaves every field unchanged when Data is null, shorter than Offset +
         * 8, or holds an out-of-range month or day. The length check needs all 8 bytes even though
         * only bytes 0 to 5 are stored. Example: a month byte of 13 fails the 1..12 test, and 0xC8
         * is -56 as a signed byte, so it fails too.
         */
        public boolean setData(byte[] Data, int Offset) {
            if (Data == null || Data.length < Offset + 8) return false;
            byte Month = Data[Offset + 1];
            byte Day = Data[Offset + 2];
            // Both checks run before any assignment, so a rejected block never leaves a
            // half-updated version. Day is checked only against 1..31 and not against the month,
            // so day 31 in month 2 passes.
            if (Month < 1 || Month > 12 || Day < 1 || Day > 31) return false;
            Release_Year = Data[Offset];
            Release_Month = Month;
            Release_Day = Day;
            Ver_Major = Data[Offset + 3];
            Ver_Minor = Data[Offset + 4];
            Ver_Commit = Data[Offset + 5];
            return true;
        }

        /**
         * Compares the six stored bytes one by one, and null gives false. It is a separate method
         * from Object.equals, so collections and == do not use it.
         */
        public boolean Equals(VersionClass Version) {
            return Version != null && Release_Year == Version.Release_Year && Release_Month == Version.Release_Month
                    && Release_Day == Version.Release_Day && Ver_Major == Version.Ver_Major
                    && Ver_Minor == Version.Ver_Minor && Ver_Commit == Version.Ver_Commit;
        }

        /**
         * Semicolon-separated dump with a trailing semicolon, bytes in signed decimal: year 24,
         * month 3, day 15 and version 1.2.0 give "24;3;15;1;2;0;". Until setData succeeds, all six
         * values are 0.
         */
        public String getStringData() {
            return Release_Year + ";" + Release_Month + ";" + Release_Day + ";" + Ver_Major + ";" + Ver_Minor + ";" + Ver_Commit + ";";
        }

        /**
         * Spelled with a capital T, so it does not override Object.toString, and string
         * concatenation of the object itself does not call it. The text ends in CRLF, which lets
         * the Info blocks splice it between their own lines.
         */
        public String ToString() {
            return "Release : " + Release_Year + "." + Release_Month + "." + Release_Day
                    + ", Version : " + Ver_Major + "." + Ver_Minor + "." + Ver_Commit + "\r\n";
        }
    }

    /**
     * Capability flags shared by the LIV_Light, BAD_Light and Light_Switch info blocks; all three
     * start false.
     */
    public static class SupportClass {
        public boolean OnOff;
        public boolean Dimming;
        public boolean Color;
    }

    public static class MasterControllerClass {
        /**
         * Each instance creates its own Info and Data, so neither is null unless a caller replaces
         * it.
         */
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            public boolean Fault_KnxGwComm;
            public boolean Fault_KnxGwSet;
            public byte Liv_EnergyMeterCount;
            public byte Bad_EnergyMeterCount;
            public byte Light_SwitchCount;

            public String ToString() {
                return Title("MasterController.Info") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "Fault_KnxGwComm : " + Fault_KnxGwComm + "\r\n"
                        + "Fault_KnxGwSet : " + Fault_KnxGwSet + "\r\n"
                        + "Liv_EnergyMeterCount : " + Liv_EnergyMeterCount + "\r\n"
                        + "Bad_EnergyMeterCount : " + Bad_EnergyMeterCount + "\r\n"
                        + "Light_SwitchCount : " + Light_SwitchCount + "\r\n" + LINE;
            }
        }

        // A status of 0 means no info (in a request: leave unchanged).
        public static class DataClass {
            public boolean PowerFault_Status;
            public boolean Fault_KnxGwComm;
            public boolean Fault_KnxGwSet;
            public boolean Fault_EmComm;
            public boolean Fault_LightSwitchComm;
            /**
             * Meant to hold one of the OUTING_STATUS codes, but nothing here enforces that;
             * OUTING_STATUS.CheckRange does the test.
             */
            public byte OutingStatus;
            public byte BatchOffStatus;
            public byte AllConcentStatus;

            public static class OUTING_STATUS {
                public static final byte NO_INFO = 0x00;
                public static final byte CLR = 0x01;
                public static final byte SET = 0x02;

                public static boolean CheckRange(byte Value) {
                    return (Value == NO_INFO) || (Value == CLR) || (Value == SET);
                }

                /**
                 * Maps the three codes to names and any other byte to UNKNOWN with its signed
                 * value, so 5 gives "UNKNOWN(5)" and a bad code still logs without failing.
                 */
                public static String ToString(byte Value) {
                    if (Value == NO_INFO) return "NO_INFO";
                    if (Value == CLR) return "CLR";
                    if (Value == SET) return "SET";
                    return "UNKNOWN(" + Value + ")";
                }
            }

            public static class ALL_CONCENT_STATUS {
                public static boolean CheckRange(byte Value) {
                    // Accepts 0, 1 and 2 only; raw values 0x80 to 0xFF are negative as Java bytes
                    // and are rejected.
                    return Value >= 0 && Value <= 2;
                }
            }

            public String ToString() {
                // OutingStatus goes through the name lookup, while BatchOffStatus and
                // AllConcentStatus print as plain numbers.
                return Title("MasterController.Data") + "PowerFault_Status : " + PowerFault_Status + "\r\n"
                        + "Fault_KnxGwComm : " + Fault_KnxGwComm + "\r\n"
                        + "Fault_KnxGwSet : " + Fault_KnxGwSet + "\r\n"
                        + "Fault_EmComm : " + Fault_EmComm + "\r\n"
                        + "Fault_LightSwitchComm : " + Fault_LightSwitchComm + "\r\n"
                        + "OutingStatus : " + OUTING_STATUS.ToString(OutingStatus) + "\r\n"
                        + "BatchOffStatus : " + BatchOffStatus + "\r\n"
                        + "AllConcentStatus : " + AllConcentStatus + "\r\n" + LINE;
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
            public byte ConcentCount;
            public byte LightType_1;
            public byte LightType_2;
            public byte LightType_3;
            public byte LightType_4;
            public byte Linkage_Info;

            public String ToString(byte EmIndex) {
                // EmIndex only labels the heading so that meters can be told apart in the log;
                // nothing here checks it against an array.
                return Title("EnergyMeter.Info (EmIndex:" + EmIndex + ")") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "LightCount : " + LightCount + "\r\n"
                        + "ConcentCount : " + ConcentCount + "\r\n"
                        + "LightType : " + LightType_1 + ", " + LightType_2 + ", " + LightType_3 + ", " + LightType_4 + "\r\n"
                        + "Linkage_Info : " + Linkage_Info + "\r\n" + LINE;
            }
        }

        public static class LightDataClass {
            public boolean CommFault;
            public boolean OnOff;
            public byte Dimming;
            public byte Color;

            public String ToString(byte EmIndex, byte LightIndex) {
                // A single CRLF-terminated line, unlike the framed Info block, so many light
                // records can follow one another.
                return "[EnergyMeter.Light.Data (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")] CommFault : " + CommFault
                        + ", OnOff : " + OnOff + ", Dimming : " + Dimming + ", Color : " + Color + "\r\n";
            }
        }

        /**
         * Single-line formatter shared by the LIV_Light and BAD_Light info records, which differ
         * only by sTag. Support must not be null; both InfoClass types create one when they are
         * constructed.
         */
        private static String LightInfoString(String sTag, byte EmIndex, byte LightIndex, boolean Install, SupportClass Support) {
            return "[EnergyMeter." + sTag + ".Info (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")] Install : " + Install
                    + ", Support - OnOff : " + Support.OnOff + ", Dimming : " + Support.Dimming + ", Color : " + Support.Color + "\r\n";
        }

        public static class LIV_LightClass {
            public InfoClass Info = new InfoClass();
            public LightDataClass Data = new LightDataClass();

            public static class InfoClass {
                public boolean Install;
                public SupportClass Support = new SupportClass();

                public String ToString(byte EmIndex, byte LightIndex) {
                    return LightInfoString("LIV_Light", EmIndex, LightIndex, Install, Support);
                }
            }
        }

        public static class BAD_LightClass {
            public InfoClass Info = new InfoClass();
            public LightDataClass Data = new LightDataClass();

            public static class InfoClass {
                public boolean Install;
                public SupportClass Support = new SupportClass();

                public String ToString(byte EmIndex, byte LightIndex) {
                    return LightInfoString("BAD_Light", EmIndex, LightIndex, Install, Support);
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
                    // Version.ToString already ends in CRLF, so the whole record ends as one line
                    // without an extra line break.
                    return "[EnergyMeter.Concent.Info (EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")] Install : " + Install
                            + ", " + Version.ToString();
                }
            }

            public static class DataClass {
                public boolean CommFault;
                public ACC CutOffConcent = new ACC();
                public ACC AlwaysConcent = new ACC();

                /**
                 * One outlet reading; CutOffConcent and AlwaysConcent are two independent
                 * instances. NowPw and CutOffVal are doubles and AccPw is an int, each printed in
                 * Java's default number format.
                 */
                public static class ACC {
                    public byte Status;
                    public byte Mode;
                    public double NowPw;
                    public double CutOffVal;
                    public int AccPw;

                    /**
                     * Private, yet the enclosing DataClass.ToString can call it, because Java lets
                     * classes nested in one top-level class reach each other's private members.
                     */
                    private String ToString(String sTag) {
                        return sTag + " - Status : " + Status + ", Mode : " + Mode + ", NowPw : " + NowPw + ", CutOffVal : " + CutOffVal
                                + ", AccPw : " + AccPw + "\r\n";
                    }
                }

                public String ToString(byte EmIndex, byte ConcentIndex) {
                    // The heading line comes first, then one CRLF-terminated line for each ACC,
                    // cut-off before always-on.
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
            public boolean ExistEM;
            public boolean Fault_Button;
            public boolean Fault_ErrorDisplay;
            /**
             * LivingLight and BadLight start as empty arrays, so loops over them run zero times
             * before sizing; Concent stays null until setConcent runs.
             */
            public LIV_LightClass[] LivingLight = new LIV_LightClass[0];
            public BAD_LightClass[] BadLight = new BAD_LightClass[0];
            public ConcentClass[] Concent;

            /**
             * Replaces the array with nCount new lights and drops any state held in the old ones.
             * A byte count caps it at 127, and a negative count makes the allocation throw
             * NegativeArraySizeException. Every slot is filled, so no index below nCount is null.
             */
            public void setLivingLight(byte nCount) {
                LivingLight = new LIV_LightClass[nCount];
                for (int i = 0; i < nCount; i++) LivingLight[i] = new LIV_LightClass();
            }

            /**
             * Same replace-and-fill pattern as setLivingLight, applied to BadLight.
             */
            public void setBadLight(byte nCount) {
                BadLight = new BAD_LightClass[nCount];
                for (int i = 0; i < nCount; i++) BadLight[i] = new BAD_LightClass();
            }

            /**
             * Same pattern again; this is the only place Concent becomes non-null.
             */
            public void setConcent(byte nCount) {
                Concent = new ConcentClass[nCount];
                for (int i = 0; i < nCount; i++) Concent[i] = new ConcentClass();
            }
        }
    }

    public static class LightSwithcClass {
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            public byte LightCount;
            public byte LightType_1;
            public byte LightType_2;
            public byte LightType_3;
            public byte LightType_4;
            public byte Linkage_Info;

            public String ToString(byte SwitchIndex) {
                // Same layout as the energy meter info block but without ConcentCount; the four
                // LightType bytes share one line.
                return Title("LightSwitch.Info (SwitchIndex:" + SwitchIndex + ")") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "LightCount : " + LightCount + "\r\n"
                        + "LightType : " + LightType_1 + ", " + LightType_2 + ", " + LightType_3 + ", " + LightType_4 + "\r\n"
                        + "Linkage_Info : " + Linkage_Info + "\r\n" + LINE;
            }
        }

        /**
         * A per-light record inside a switch; unlike the energy meter light records, its InfoClass
         * has no formatter.
         */
        public static class Light_SwitchClass {
            public InfoClass Info = new InfoClass();
            public DataClass Data = new DataClass();

            public static class InfoClass {
                public boolean Install;
                public SupportClass Support = new SupportClass();
            }

            public static class DataClass {
                public boolean CommFault;
                public boolean OnOff;

                public String ToString(byte SwitchIndex, byte LightIndex) {
                    return "[LightSwitch.Light.Data (SwitchIndex:" + SwitchIndex + ", LightIndex:" + LightIndex + ")] CommFault : " + CommFault
                            + ", OnOff : " + OnOff + "\r\n";
                }
            }
        }

        public static class DataClass {
            public boolean CommFault;
            public boolean ExistSwitch;
            public boolean Fault_Button;
            public boolean Fault_ErrorDisplay;
            public Light_SwitchClass[] LightSwitch = new Light_SwitchClass[0];

            /**
             * Same replace-and-fill rule as the energy meter setters: previous entries are
             * dropped, and a negative count throws.
             */
            public void setLightSwitch(byte nCount) {
                LightSwitch = new Light_SwitchClass[nCount];
                for (int i = 0; i < nCount; i++) LightSwitch[i] = new Light_SwitchClass();
            }
        }
    }

    public static class LivingEnergyMeterClass {
        public InfoClass Info = new InfoClass();
        public DataClass Data = new DataClass();

        public static class InfoClass {
            public boolean Install;
            public VersionClass Version = new VersionClass();
            public byte FactorySet_Info;
            public byte ErrorDisplay_Status;
            public byte Linkage_Info;
            public byte DIMnCOLOR_Level;
            public byte LightCount;
            public byte LightType_1n2;
            public byte LightType_3n4;
            public byte LightType_Expand;
            public LightGroupClass LightGroup = new LightGroupClass();

            public static class LightGroupClass {
                /**
                 * Four usage flags, one per group; ToString reads indexes 0 to 3, so the array
                 * must keep at least four entries.
                 */
                public boolean[] Group_Use = new boolean[4];
            }

            public String ToString() {
                String sLog = Title("LivingEnergyMeter.Info") + "Install : " + Install + "\r\n" + Version.ToString()
                        + "FactorySet_Info : " + FactorySet_Info + "\r\n"
                        + "ErrorDisplay_Status : " + ErrorDisplay_Status + "\r\n"
                        + "Linkage_Info : " + Linkage_Info + "\r\n"
                        + "DIMnCOLOR_Level : " + DIMnCOLOR_Level + "\r\n"
                        + "LightCount : " + LightCount + "\r\n"
                        + "LightType_1n2 : " + LightType_1n2 + "\r\n"
                        + "LightType_3n4 : " + LightType_3n4 + "\r\n"
                        + "LightType_Expand : " + LightType_Expand + "\r\n";
                // If a caller sets LightGroup to null, the group line is left out and the block
                // still closes with LINE.
                if (LightGroup != null)
                    sLog += "LightGroup - Group_Use : " + LightGroup.Group_Use[0] + ", " + LightGroup.Group_Use[1] + ", "
                            + LightGroup.Group_Use[2] + ", " + LightGroup.Group_Use[3] + "\r\n";
                return sLog + LINE;
            }
        }

        public static class LightInfoClass {
            public boolean Install;
            /**
             * Defaults to NO_INFO, the same zero a byte field gets anyway, so a light that is
             * never filled in reports no type.
             */
            public byte Type = LIGHT_TYPE.NO_INFO;

            public String ToString(byte EmIndex, byte LightIndex) {
                return "[LivingEnergyMeter.Light.Info (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")] Install : " + Install
                        + ", Type : " + Type + "\r\n";
            }
        }

        public static class LightDataClass {
            public boolean OnOff;
            public byte Dimming;
            public byte Color;

            public String ToString(byte EmIndex, byte LightIndex) {
                return "[LivingEnergyMeter.Light.Data (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")] OnOff : " + OnOff
                        + ", Dimming : " + Dimming + ", Color : " + Color + "\r\n";
            }
        }

        public static class LIV_LightClass {
            public LightInfoClass Info = new LightInfoClass();
            public LightDataClass Data = new LightDataClass();
        }

        public static class DataClass {
            public byte DeviceInfo;
            public boolean Fault_Button;
            public boolean Fault_ErrorDisplay;
            public LIV_LightClass[] LIV_Lights = new LIV_LightClass[0];

            /**
             * Same replace-and-fill pattern; it must run before ToString can list any lights.
             */
            public void setLivLight(byte nCount) {
                LIV_Lights = new LIV_LightClass[nCount];
                for (int i = 0; i < nCount; i++) LIV_Lights[i] = new LIV_LightClass();
            }

            public String ToString() {
                String sLog = Title("LivingEnergyMeter.Data") + "DeviceInfo : " + DeviceInfo + "\r\n"
                        + "Fault_Button : " + Fault_Button + "\r\n"
                        + "Fault_ErrorDisplay : " + Fault_ErrorDisplay + "\r\n";
                // Numbers the lights from 1 although the array starts at 0. Each entry must be
                // non-null, which setLivLight guarantees, and an empty array adds no light lines.
                for (int i = 0; i < LIV_Lights.length; i++)
                    sLog += "Light #" + (i + 1) + " - Install : " + LIV_Lights[i].Info.Install + ", Type : " + LIV_Lights[i].Info.Type
                            + ", OnOff : " + LIV_Lights[i].Data.OnOff + ", Dimming : " + LIV_Lights[i].Data.Dimming
                            + ", Color : " + LIV_Lights[i].Data.Color + "\r\n";
                return sLog + LINE;
            }
        }
    }
}
