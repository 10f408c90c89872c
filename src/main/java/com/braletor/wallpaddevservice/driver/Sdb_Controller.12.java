package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager {

    private Driver mDriver = null;

    private boolean UpdateVariables(Sdb_DataClasses.IntPowerControllerClass.DataClass rData) {
        if (rData == null) {
            return false;
        }

        boolean Update = false;
        // The first data is stored without checking the circuit count, and it always reports a
        // status change.
        if (mDriver.Device.IntPowerController.Data == null) {
            mDriver.Device.IntPowerController.Data = rData;
            DeviceLog("[" + "UpdateVariables.IntPowerController.Data" + "]" + " First Update !!!");

            StatusChanged(DEVICE_INDEX.INTPOWER_CONT);
            DeviceLog(rData.ToString());
            return true;

        } else {
            if (rData.CommFault != mDriver.Device.IntPowerController.Data.CommFault) {
                Update = true;
            }
            if (rData.AcApu != mDriver.Device.IntPowerController.Data.AcApu) {
                Update = true;
            }

            // Changes are accepted only when the circuit count matches both the stored data and
            // Info.CircuitCount. Otherwise the driver is reset and true is returned, and rData is
            // not stored.
            if (rData.Circuit.length == mDriver.Device.IntPowerController.Data.Circuit.length
                    && rData.Circuit.length == mDriver.Device.IntPowerController.Info.CircuitCount) {
                for (int i = 0; i < rData.Circuit.length; i++) {
                    if (rData.Circuit[i].Status != mDriver.Device.IntPowerController.Data.Circuit[i].Status) {
                        Update = true;
                        break;
                    }
                    if (rData.Circuit[i].NowPw != mDriver.Device.IntPowerController.Data.Circuit[i].NowPw) {
                        Update = true;
                        break;
                    }
                    if (rData.Circuit[i].AccPw != mDriver.Device.IntPowerController.Data.Circuit[i].AccPw) {
                        Update = true;
                        break;
                    }
                }

                if (Update) {

                    // The stored reference is replaced wholesale only when something differs.
                    // Otherwise the previous object is kept.
                    mDriver.Device.IntPowerController.Data = rData;
                    StatusChanged(DEVICE_INDEX.INTPOWER_CONT);
                    DeviceLog(rData.ToString());
                }
                return Update;

            } else {

                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.IntPowerController.Data" + "]" + " Warning !!!!  IntPowerController - Circuit Count Change... (OLD:" + mDriver.Device.IntPowerController.Data.Circuit.length + " / NOW:" + rData.Circuit.length + ")");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.IntPowerController.Data" + "]" + " Warning !!!!  IntPowerController - Circuit Count Change... (Info:" + (int) mDriver.Device.IntPowerController.Info.CircuitCount + " / NOW:" + rData.Circuit.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();
                DriverReset();
                return true;
            }
        }
    }

    private boolean UpdateVariables(Sdb_DataClasses.DcApuClass.DataClass rData) {
        if (rData == null) {
            return false;
        }

        boolean Update = false;
        if (mDriver.Device.DcApu.Data == null) {
            // On the first sample, alarms are evaluated before the data is stored.
            UpdateAlarm(rData);

            mDriver.Device.DcApu.Data = rData;
            DeviceLog("[" + "UpdateVariables.DcApu.Data" + "]" + " First Update !!!");

            StatusChanged(DEVICE_INDEX.DC_APU);
            DeviceLog(rData.ToString());
            return true;

        } else {
            if (rData.CommFault != mDriver.Device.DcApu.Data.CommFault) {
                Update = true;
            }
            if (rData.SMPS_Shared != mDriver.Device.DcApu.Data.SMPS_Shared) {
                Update = true;
            }
            if (rData.BatchOffStatus != mDriver.Device.DcApu.Data.BatchOffStatus) {
                Update = true;
            }
            // The SMPS count must match both the stored data and Info.SMPSCnt. A mismatch resets
            // the driver without running the force-off or alarm logic.
            if (rData.SMPS.length == mDriver.Device.DcApu.Data.SMPS.length
                    && rData.SMPS.length == mDriver.Device.DcApu.Info.SMPSCnt) {

                for (int i = 0; i < rData.SMPS.length; i++) {
                    if (rData.SMPS[i].OnOff != mDriver.Device.DcApu.Data.SMPS[i].OnOff) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Volt_Fault != mDriver.Device.DcApu.Data.SMPS[i].Volt_Fault) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Overload_Fault != mDriver.Device.DcApu.Data.SMPS[i].Overload_Fault) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Volt != mDriver.Device.DcApu.Data.SMPS[i].Volt) {
                        Update = true;
                        break;
                    }
                    if (rData.SMPS[i].Current != mDriver.Device.DcApu.Data.SMPS[i].Current) {
                        Update = true;
                        break;
                    }
                }
                
                // Force-off is armed only while batch-off is not SET and more than 5 s have passed
                // since BatchOff_Clear_Time. It then trips when every SMPS is off and none reports
                // a volt or overload fault. This reads EnergyController.Data, so that data must
                // already be present.
                if (mDriver.Device.DcApu_ForceOff == false) {
                    if (mDriver.Device.EnergyController.Data.BatchOffStatus != Sdb_DataClasses.BATCHOFF_STATUS.SET
                            && Math.abs(System.currentTimeMillis() - mDriver.Device.BatchOff_Clear_Time) > 5*1000) {
                        boolean bOnedayOn = false;
                        boolean bOnedayFault = false;
                        boolean bOnedayOver = false;

                        for (int i = 0; i < rData.SMPS.length; i++) {
                            if (rData.SMPS[i].OnOff == true)            bOnedayOn = true;
                            if (rData.SMPS[i].Volt_Fault == true)       bOnedayFault = true;
                            if (rData.SMPS[i].Overload_Fault == true)   bOnedayOver = true;
                        }
                        if (bOnedayOn == false && bOnedayFault == false && bOnedayOver == false) {
                            mDriver.Device.DcApu_ForceOff = true;
                            mDriver.Device.DcApu_ForceOff_ReleaseTimeTick = 0;

                            Log.i("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + " DcApu_ForceOff - [ENABLE]");
                        }
                    }
                } else {
                    // DcApu ForceOff 해제 - 킬때까지 유지 일정 시간 이후 다시 모니터링
                    boolean bOnedayOn = false;
                    for (int i = 0; i < rData.SMPS.length; i++) {
                        if (rData.SMPS[i].OnOff == true)            bOnedayOn = true;
                    }
                    
                    if (bOnedayOn) {
                        // A release tick of 0 means no release is pending. Force-off clears only
                        // after some SMPS has stayed on for more than 5 s, and any all-off sample
                        // restarts the wait.
                        if (mDriver.Device.DcApu_ForceOff_ReleaseTimeTick == 0) {
                            mDriver.Device.DcApu_ForceOff_ReleaseTimeTick = System.currentTimeMillis();
                        } else if (Math.abs(System.currentTimeMillis() - mDriver.Device.DcApu_ForceOff_ReleaseTimeTick) > 5*1000) {
                            mDriver.Device.DcApu_ForceOff = false;

                            Log.i("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + " DcApu_ForceOff - [DISABLE]");
                        }
                    } else {
                        mDriver.Device.DcApu_ForceOff_ReleaseTimeTick = 0;
                    }
                }

                // Alarms are evaluated on every poll, even when nothing changed, so the overload
                // timer keeps advancing. This runs after the force-off logic, so the alarm sees
                // this poll's DcApu_ForceOff.
                UpdateAlarm(rData);

                if (Update) {
                    mDriver.Device.DcApu.Data = rData;
                    StatusChanged(DEVICE_INDEX.DC_APU);
                    DeviceLog(rData.ToString());
                }
                return Update;

            } else {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + "Warning !!!!  DC-APU - SMPS Count Change... (OLD:" + mDriver.Device.DcApu.Data.SMPS.length + " / NOW:" + rData.SMPS.length + ")");
                Log.w("Sdb_Driver", "[" + "UpdateVariables.DcApu.Data" + "]" + "Warning !!!!  DC-APU - SMPS Count Change... (Info:" + (int) mDriver.Device.DcApu.Info.SMPSCnt + " / NOW:" + rData.SMPS.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();
                DriverReset();
                return true;
            }
        }
    }

    private boolean UpdateAlarm(Sdb_DataClasses.DcApuClass.DataClass rData) {
        if (rData == null) {
            return false;
        }

        if (rData.SMPS == null) {
            return false;
        }

        // While communication is faulted, alarm states are left exactly as they were.
        if (rData.CommFault) {
            return false;
        }

        try {
            // The alarm state is sized per SMPS. If the count differs, the driver is reset instead
            // of indexing past its arrays, and true is returned.
            if (mDriver.Alarm.DcApu.SMPS_Count != rData.SMPS.length) {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[" + "UpdateAlarm.DcApu" + "]" + "Warning !!!!  SMPS_Count Change !!! (Alarm SMPS_Count:" + (int) mDriver.Alarm.DcApu.SMPS_Count + ",  NewData SMPS_Count:" + rData.SMPS.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();
                DriverReset();

                return true;
            }

            // The force-off alarm is sent once when force-off begins. It is cleared silently when
            // force-off ends.
            if (mDriver.Alarm.DcApu.DcApu_ForceOff == false) {
                if (mDriver.Device.DcApu_ForceOff) {
                    mDriver.Alarm.DcApu.DcApu_ForceOff = true;

                    // Channel -1 marks a device-wide alarm rather than one tied to a single SMPS.
                    ServerAlarmSend(0, (byte) -1, (byte)0x00, 4, "DC-APU 강제차단");
                }
            } else {
                if (mDriver.Device.DcApu_ForceOff == false) {
                    mDriver.Alarm.DcApu.DcApu_ForceOff = false;
                }
            }


            // The byte index doubles as the channel number passed to ServerAlarmSend, so this only
            // counts correctly up to 127 SMPS.
            for (byte i = 0; i < rData.SMPS.length; i++) {
                if (mDriver.Alarm.DcApu.SMPS[i].Volt) {
                    if (rData.SMPS[i].Volt_Fault == false) {
                        mDriver.Alarm.DcApu.SMPS[i].Volt = false;
                    }
                } else {
                    // The voltage alarm is sent only on the rising edge. Clearing it sends
                    // nothing.
                    if (rData.SMPS[i].Volt_Fault) {
                        mDriver.Alarm.DcApu.SMPS[i].Volt = true;

                        ServerAlarmSend(0, i, (byte)0x00, 0, "전압 범위 이탈 - (전압:" + rData.SMPS[i].Volt + "V)");
                    }
                }


                if (mDriver.Alarm.DcApu.SMPS[i].Overload) {
                    if (rData.SMPS[i].Overload_Fault == false) {
                        mDriver.Alarm.DcApu.SMPS[i].Overload = false;
                        mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick = 0;
                    }
                } else {
                    if (rData.SMPS[i].Overload_Fault) {
                        if (mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick == 0) {
                            mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick = System.currentTimeMillis();
                            mDriver.Alarm.DcApu.SMPS[i].Overload_Current = rData.SMPS[i].Current;
                        } else if (Math.abs(System.currentTimeMillis() - mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick) > 40*1000) {
                            mDriver.Alarm.DcApu.SMPS[i].Overload = true;

                            ServerAlarmSend(0, i, (byte)0x00, 1, "과전류 - (전류:" + mDriver.Alarm.DcApu.SMPS[i].Overload_Current + "A)");
                        }
                    } else {
                        mDriver.Alarm.DcApu.SMPS[i].Overload_CheckTick = 0;
                    }
                }

                boolean bValidPower = true;
                // Power is only diagnosed when both volt and current are real readings, not the
                // NO_INFO_VALUE sentinel.
                if (rData.SMPS[i].Volt == NO_INFO_VALUE)   bValidPower = false;
                if (rData.SMPS[i].Current == NO_INFO_VALUE)   bValidPower = false;

                if (bValidPower) {
                    // 과전력 진단 - 전력치가 비정상이면 진단을 내리지 않음(전압, 전류 정상값 유지하고 있어야 함)
                    double dOverPowerCheck = 0;
                    double dValue = 0;

                    // Only index 0 uses the Ch1 limit. Every other SMPS index uses the Ch2 limit.
                    if (i == 0)
                        dOverPowerCheck = mDriver.Alarm.AlarmSettingValue.DcApu_PwCh1;
                    else
                        dOverPowerCheck = mDriver.Alarm.AlarmSettingValue.DcApu_PwCh2;

                    // 채널별 설정값이 없으면 전체 설정값 사용
                    if (dOverPowerCheck == 0)
                        dOverPowerCheck = mDriver.Alarm.AlarmSettingValue.DcApu_PwTotal;

                    // Power is rounded to one decimal before it is compared and reported, e.g.
                    // 12.3 V x 4.56 A = 56.088 -> 56.1 W.
                    dValue = Double.parseDouble(String.format("%.1f", rData.SMPS[i].Volt * rData.SMPS[i].Current));

                    // Hysteresis on one threshold: the alarm is raised at >= the limit and cleared
                    // below it. It is sent only on the rising transition.
                    if (mDriver.Alarm.DcApu.SMPS[i].OverPower) {
                        // 과전력 해제 진단
                        if (dValue < dOverPowerCheck)
                            mDriver.Alarm.DcApu.SMPS[i].OverPower = false;
                    } else {
                        // 과전력 진단
                        if (dValue >= dOverPowerCheck) {
                            mDriver.Alarm.DcApu.SMPS[i].OverPower = true;
                            ServerAlarmSend(0, i, (byte)0x00, 3,
                                "전력 범위 이탈 - (전력:" + dValue + "W) (" + rData.SMPS[i].Volt + "V x " + rData.SMPS[i].Current + " A)");
                        }
                    }


                }



            }

            return true;

        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        } catch (Exception e) {
            Log.e("Sdb_Driver", "[" + "UpdateAlarm.DcApu" + "]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }

    }


    /**
     * Indices 0..15 are energy meters. The other devices use high-nibble codes, so 0x00 is also
     * meter #0.
     */
    public static class DEVICE_INDEX {
        //최대 15개로 제한함
        public static byte ENERGY_METER = 0x00;

        public static byte ENERGY_CONT = 0x10;

        public static byte INTPOWER_CONT = 0x20;

        public static byte DC_APU = 0x30;

        /**
         * As a signed byte, 0xFF is -1, so CheckRange rejects ALL and ToString returns "UnDefined"
         * for it.
         */
        public static byte ALL = (byte) 0xFF;

        public static boolean CheckRange(byte rIndex) {
            if (rIndex >= 0 && rIndex <= 15) return true;
            if (rIndex == ENERGY_CONT) return true;
            if (rIndex == INTPOWER_CONT) return true;
            if (rIndex == DC_APU) return true;

            return false;
        }

        public static String ToString(byte rIndex) {
            if (rIndex >= 0 && rIndex <= 15) {
                return "ENERGY_METER #" + rIndex;
            }
            if (rIndex == ENERGY_CONT) {
                return "ENERGY_CONT";
            }
            if (rIndex == INTPOWER_CONT) {
                return "INTPOWER_CONT";
            }
            if (rIndex == DC_APU) {
                return "DC_APU";
            }
            return "UnDefined";
        }

    }

    /**
     * This is a sentinel for a missing reading. It is compared exactly against volt and current.
     */
    private static double NO_INFO_VALUE = -9999;

}
