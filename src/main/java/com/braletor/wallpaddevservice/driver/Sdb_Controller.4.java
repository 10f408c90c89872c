package com.braletor.wallpaddevservice.driver;
import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager {

    private Driver mDriver;
    /**
     * Index 14 selects the living-room meter. Every other index is an array position in
     * BadRoom_EnergyMeter. This field is static and not final, so changing it moves all of those
     * lookups.
     */
    public static byte EM_INDEX_LIVING = 14;

    /**
     * Holds the request for internal power control. A new instance has OnOff 0 and no reset
     * requested.
     */
    public class IntPowerControlClass {
        public byte OnOff;
        public boolean AccPw_Reset;

        public IntPowerControlClass() {
            this.OnOff = 0;
            this.AccPw_Reset = false;
        }

        /**
         * OnOff is accepted only as 0, 1 or 2. Other values are logged and rejected.
         */
        public boolean CheckRange() {
            if (this.OnOff == 0 || this.OnOff == 1 || this.OnOff == 2) {
                return true;
            }
            Log.w("Sdb_Driver", "[IntPowerControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + this.OnOff + ")");
            return false;
        }
    }

    public class ConcentControlClass {
        public byte OnOff;
        public boolean CutOffConcentAccPw_Reset;
        public boolean AlwaysConcentAccPw_Reset;
        public byte Mode;
        public boolean CutOffValSetting;

        public ConcentControlClass() {
            this.OnOff = 0;
            this.CutOffConcentAccPw_Reset = false;
            this.AlwaysConcentAccPw_Reset = false;
            this.Mode = 0;
            this.CutOffValSetting = false;
        }

        /**
         * OnOff is checked first, so an invalid Mode is reported only when OnOff is valid.
         */
        public boolean CheckRange() {
            if (this.OnOff == 0 || this.OnOff == 1 || this.OnOff == 2) {
                if (this.Mode == 0 || this.Mode == 1 || this.Mode == 2) {
                    return true;
                }
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + this.Mode + ")");
                return false;
            } else {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + this.OnOff + ")");
                return false;
            }
        }
    }

    /**
     * Resets accumulated power in three steps: internal power, then lights, then outlets. A failed
     * send is only logged and the next step still runs. False comes back only for a ReTryCount
     * outside 1..10, an EnergyMeterCount of zero or less, or an exception. Each failed attempt
     * waits 100 ms and each target is followed by 300 ms. With ReTryCount 10 and EnergyMeterCount
     * 3, steps 2 and 3 each have 4 targets, so the worst case is 1.3 s + 5.2 s + 5.2 s = 11.7 s.
     */
    private boolean AllAccPwReset(int ReTryCount) {
        String LOG_TAG = "[AllAccPwReset]";
        Log.i("Sdb_Driver", "============================================================");
        Log.i("Sdb_Driver", "[AllAccPwReset] - AllAccPwReset : " + ReTryCount);
        Log.i("Sdb_Driver", "============================================================");
        // Outside 1..10 the method returns before any command is sent.
        if (ReTryCount < 1 || ReTryCount > 10) {
            Log.w("Sdb_Driver", "[AllAccPwReset] Param : Out Of Range !!! (ReTryCount:" + ReTryCount + ")");
            Log.i("Sdb_Driver", "============================================================");
            return false;
        }
        // Success reflects the outcome of the last attempt of each retry loop
        boolean Success = true;
        Log.i("Sdb_Driver", LOG_TAG + "Step #1 : IntPowerCont");
        // Only AccPw_Reset is set, and OnOff keeps its constructor value of 0.
        IntPowerControlClass ipcc = new IntPowerControlClass();
        ipcc.AccPw_Reset = true;
        int Cnt;
        for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
            if (this.Send_Set_IntPowerCont((byte) -1, ipcc) != null) {
                Log.i("Sdb_Driver","          IntPowerCont Acc Reset OK !!!");
                Success = true;
                break;
            } else {
                Success = false;
                Log.i("Sdb_Driver","          IntPowerCont Acc Reset Fail Count (" + (Cnt + 1) + ")");
                this.Sleep(100);
            }
        }

        // Although the log says Fail Return, the method carries on with step 2.
        if (!Success) {
            Log.w("Sdb_Driver","          IntPowerCont Acc Reset Fail ...");
            Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
            Log.i("Sdb_Driver", "============================================================");
        }

        // The 300 ms pause separates each step and each meter from the next command.
        this.Sleep(300);
        Success = true;
        Log.i("Sdb_Driver", LOG_TAG + "Step #2 : Light");

        byte EnergyMeterCount;
        try {
            // The meter count comes from the energy controller info. It must already be filled in
            // before this runs.
            EnergyMeterCount = this.mDriver.Device.EnergyController.Info.EnergyMeterCount;
            if (EnergyMeterCount > 0) {
                for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                    // The living-room meter uses its fixed index and is reset before the numbered
                    // meters 0 to EnergyMeterCount - 1.
                    if (this.Send_Set_EnergyMeterLight(EM_INDEX_LIVING, (byte) -1, null, true) != null) {
                        Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset OK !!! (EmIndex:" + EM_INDEX_LIVING + ")");
                        Success = true;
                        break;
                    }
                    Success = false;
                    Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail Count !!! (EmIndex:" + EM_INDEX_LIVING + ", Count:" + (Cnt + 1) + ")");
                    this.Sleep(100);
                }

                if (!Success) {
                    Log.w("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail ...");
                    Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                    Log.i("Sdb_Driver", "============================================================");
                }

                this.Sleep(300);

                // EmIndex is a byte and is compared with a byte count, so the loop covers at most
                // 127 meters.
                for (byte EmIndex = 0; EmIndex < EnergyMeterCount; ++EmIndex) {
                    for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                        if (this.Send_Set_EnergyMeterLight(EmIndex, (byte) -1, null, true) != null) {
                            Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset OK !!! (EmIndex:" + EmIndex + ")");
                            Success = true;
                            break;
                        }

                        Success = false;
                        Log.i("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail Count !!! (EmIndex:" + EmIndex + ", Count:" + (Cnt + 1) + ")");
                        this.Sleep(100);
                    }

                    if (!Success) {
                        Log.w("Sdb_Driver","          EnergyMeter - Light Acc Reset Fail ...");
                        Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                        Log.i("Sdb_Driver", "============================================================");
                    }

                    this.Sleep(300);
                }
            } else {
                // A count of zero or less returns before step 3, so no outlet is reset and no
                // monitor total is cleared.
                Log.w("Sdb_Driver"," EnergyMeterCount Error (Count:" + EnergyMeterCount + ")");
                Log.i("Sdb_Driver", "============================================================");
                return false;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        } catch (Exception e) {
            Log.e("Sdb_Driver",LOG_TAG + " EnergyMeter - Light Acc Reset - Exception Error");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }

        // Success is reset per step, so one step's result never carries into the next.
        Success = true;
        Log.i("Sdb_Driver", LOG_TAG + "Step #3 : Concent");

        try {
            // One request object is reused for every meter and asks to reset both cut-off and
            // always-on outlet totals.
            ConcentControlClass ccc = new ConcentControlClass();
            ccc.CutOffConcentAccPw_Reset = true;
            ccc.AlwaysConcentAccPw_Reset = true;

            for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                if (this.Send_Set_EnergyMeterConcent(EM_INDEX_LIVING, (byte) -1, ccc) != null) {
                    Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset OK !!! (EmIndex:" + EM_INDEX_LIVING + ")");
                    Log.i("Sdb_Driver", "          EnergyMeter - Concent AccSave Init !!! (EmIndex:" + EM_INDEX_LIVING + ")");

                    // The local monitor totals are zeroed only after the meter accepted the reset.
                    // If every retry fails, they keep their old values.
                    for (byte b = 0; b < this.mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length; ++b) {
                        this.mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                        this.mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.AlwaysConcent.AccPw = 0;
                        Log.i("Sdb_Driver",  "[AllAccPwReset] LIV ConAcc_Monitor Em(" + EM_INDEX_LIVING + ") Cutoff[" + b + "] : 0 Added @@@");
                        Log.i("Sdb_Driver",  "[AllAccPwReset] LIV ConAcc_Monitor Em(" + EM_INDEX_LIVING + ") Always[" + b + "] : 0 Added @@@");
                    }
                    Success = true;
                    break;
                }

                Success = false;
                Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail Count !!! (EmIndex:" + EM_INDEX_LIVING + ", Count:" + (Cnt + 1) + ")");
                this.Sleep(100);
            }

            if (!Success) {
                Log.w("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail ...");
                Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                Log.i("Sdb_Driver", "============================================================");
            }

            this.Sleep(300);
            // EnergyMeterCount was read in step 2. Every path that skips that read has already
            // returned.
            for (byte EmIndex = 0; EmIndex < EnergyMeterCount; ++EmIndex) {
                for (Cnt = 0; Cnt < ReTryCount; ++Cnt) {
                    if (this.Send_Set_EnergyMeterConcent(EmIndex, (byte) -1, ccc) != null) {
                        Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset OK !!! (EmIndex:" + EmIndex + ")");
                        Log.i("Sdb_Driver", "          EnergyMeter - Concent AccSave Init !!! (EmIndex:" + EmIndex + ")");

                        // BadRoom_EnergyMeter must hold at least EnergyMeterCount entries. A
                        // shorter array throws here, which returns false after the earlier meters
                        // were already reset on the device.
                        for (byte b = 0; b < this.mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length; ++b) {
                            this.mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                            this.mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.AlwaysConcent.AccPw = 0;
                            Log.i("Sdb_Driver",  "[AllAccPwReset] BED ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : 0 Added @@@");
                            Log.i("Sdb_Driver",  "[AllAccPwReset] BED ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : 0 Added @@@");
                        }
                        Success = true;
                        break;
                    }

                    Success = false;
                    Log.i("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail Count !!! (EmIndex:" + EmIndex + ", Count:" + (Cnt + 1) + ")");
                    this.Sleep(100);
                }

                if (!Success) {
                    Log.w("Sdb_Driver","          EnergyMeter - Concent Acc Reset Fail ...");
                    Log.w("Sdb_Driver",LOG_TAG + " Fail Return");
                    Log.i("Sdb_Driver", "============================================================");
                }

                this.Sleep(300);
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        } catch (Exception e) {
            Log.e("Sdb_Driver",LOG_TAG + " EnergyMeter - Concent Acc Reset - Exception Error");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }

        Log.i("Sdb_Driver", "============================================================");
        return true;
    }

    /**
     * Sends the outing state taken from the alarm status: 3 and 6 become SET, and 5, 0 and any
     * other value become CLR. True is returned even when the device gives no reply; false comes
     * only from an exception.
     */
    private boolean Ctrl_OutingModeSync() {
        String LOG_TAG="[Ctrl_OutingModeSync]";
        try {
            Sdb_DataClasses.EnergyControllerClass.DataClass EnergyCont_Data = new Sdb_DataClasses.EnergyControllerClass.DataClass();

            // Alarm states not listed here fall through to CLR.
            switch (DB_GetAlarmStatus())
            {
                case 3:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
                    break;
                case 5:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
                    break;
                case 6:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.SET;
                    break;
                case 0:
                default:
                    EnergyCont_Data.OutingStatus = Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CLR;
                    break;
            }

            Sdb_DataClasses.EnergyControllerClass.DataClass Ret = this.Send_Set_EnergyCont(EnergyCont_Data);

            if (Ret != null)
            {
                // Set_OutingSync(false) and the variable update run only when the device returned
                // data.
                this.mDriver.Polling.Set_OutingSync(false);
                this.UpdateVariables(Ret);

                Log.i("Sdb_Driver",LOG_TAG + " Setting : OK (OutingStatus:" + Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.ToString(EnergyCont_Data.OutingStatus) + ")");
            }
            else
            {
                Log.i("Sdb_Driver",LOG_TAG + " Setting : Fail ... ");
            }

            return true;
        }
        catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }
        catch (Exception e)
        {
            Log.e("Sdb_Driver", LOG_TAG + " [Exception Error]");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
            return false;
        }
    }

    /**
     * Builds a ';'-separated report for one energy meter that starts with "SUCCESS;". It returns
     * "FAIL;-110" for a polling status of 0 or 1, a bad index, or any missing Info/Data entry. Any
     * partial string is discarded. "FAIL;-100000" means an exception was caught.
     */
    private String RefreshResult_EnergyMeter(byte EmIndex, boolean Use_LedLightExpData) {
        String Ret;
        String LogHead = "[RefreshResult_EnergyMeter] (" + EmIndex + ", " + Use_LedLightExpData + ")";
        this.DeviceLog(LogHead + " Start (EmIndex:" + EmIndex + ",  Use_LedLightExpData:" + Use_LedLightExpData + ")");
        if (this.mDriver.Polling.Status == 0 || this.mDriver.Polling.Status == 1) {
            Log.w("Sdb_Driver",LogHead + " mDriver.Polling.Status No Ready !!! (Status:" + this.mDriver.Polling.Status + ")");
            return "FAIL;-110";
        } else {
            try {
                if (this.mDriver == null) {
                    Log.w("Sdb_Driver",LogHead + " mDriver is null : Error");
                    return "FAIL;-110";
                } else if (!this.mDriver.Device.CheckEmIndex(EmIndex)) {
                    Log.w("Sdb_Driver",LogHead + " CheckEmIndex(" + EmIndex + ")  : Error");
                    return "FAIL;-110";
                } else {
                    Sdb_DataClasses.EnergyMeterClass.InfoClass infoClass;
                    Sdb_DataClasses.EnergyMeterClass.DataClass dataClass;

                    // The living room has its own object, while the other indices are positions in
                    // BadRoom_EnergyMeter.
                    if (EmIndex == EM_INDEX_LIVING) {
                        infoClass = this.mDriver.Device.LivingRoom_EnergyMeter.Info;
                        dataClass = this.mDriver.Device.LivingRoom_EnergyMeter.Data;
                    } else {
                        infoClass = this.mDriver.Device.BadRoom_EnergyMeter[EmIndex].Info;
                        dataClass = this.mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;
                    }

                    if (infoClass == null) {
                        Log.w("Sdb_Driver",LogHead + " Info is null : Error");
                        return "FAIL;-110";
                    } else if (dataClass == null) {
                        Log.w("Sdb_Driver",LogHead + " Data is null : Error");
                        return "FAIL;-110";
                    } else {
                        Ret = "SUCCESS;" + infoClass.Install + ";" + infoClass.Version.getStringData() + infoClass.LightCount + ";" + infoClass.ConcentCount + ";";
                        Ret = Ret + dataClass.CommFault + ";" + dataClass.AlmostSenFault + ";" + dataClass.WifiModuleFault + ";" + dataClass.TempSenFault + ";" + dataClass.LightBD_Temp + ";" + dataClass.LightBD_Volt + ";" + dataClass.LightElecNow + ";" + dataClass.LightElecAcc + ";";

                        // False gives the short light record of 9 fields per light. True adds
                        // version, support, code and channel fields. Callers must parse the layout
                        // that matches the flag they passed.
                        if (!Use_LedLightExpData) {
                            // LedLightExp must hold at least LightCount entries. A null entry,
                            // Info or Data aborts the whole report.
                            for (byte Cnt = 0; Cnt < infoClass.LightCount; ++Cnt) {
                                if (dataClass.LedLightExp[Cnt] == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt + "] is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt].Info == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt + "].Info is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt].Data == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt + "].Data is null : Error");
                                    return "FAIL;-110";
                                }

                                Ret = Ret + dataClass.LedLightExp[Cnt].Info.Install + ";" + dataClass.LedLightExp[Cnt].Info.Support.OnOff + ";" + dataClass.LedLightExp[Cnt].Info.Support.Dimming + ";" + dataClass.LedLightExp[Cnt].Info.Support.Color + ";" + dataClass.LedLightExp[Cnt].Info.Code.Usage + ";";
                                // Dimming and Color are reported divided by 10, so a stored
                                // Dimming of 80 appears as 8.
                                Ret = Ret + dataClass.LedLightExp[Cnt].Data.CommFault + ";" + dataClass.LedLightExp[Cnt].Data.OnOff + ";" + dataClass.LedLightExp[Cnt].Data.Dimming / 10 + ";" + dataClass.LedLightExp[Cnt].Data.Color / 10 + ";";
                            }
                        } else {
                            for (byte Cnt1 = 0; Cnt1 < infoClass.LightCount; ++Cnt1) {
                                if (dataClass.LedLightExp[Cnt1] == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt1 + "] is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt1].Info == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt1 + "].Info is null : Error");
                                    return "FAIL;-110";
                                }

                                if (dataClass.LedLightExp[Cnt1].Data == null) {
                                    Log.w("Sdb_Driver",LogHead + " LedLightExp[" + Cnt1 + "].Data is null : Error");
                                    return "FAIL;-110";
                                }

                                Ret = Ret + dataClass.LedLightExp[Cnt1].Info.Install + ";" + dataClass.LedLightExp[Cnt1].Info.Version.getStringData() + dataClass.LedLightExp[Cnt1].Info.Support.OnOff + ";" + dataClass.LedLightExp[Cnt1].Info.Support.Dimming + ";" + dataClass.LedLightExp[Cnt1].Info.Support.Color + ";" + dataClass.LedLightExp[Cnt1].Info.Support.VoltCheck + ";" + dataClass.LedLightExp[Cnt1].Info.Support.Sensor + ";" + dataClass.LedLightExp[Cnt1].Info.Support.SensorSensitAdjust + ";" + dataClass.LedLightExp[Cnt1].Info.Support.FullControl_12ea + ";" + dataClass.LedLightExp[Cnt1].Info.Support.SensorDetectionCount + ";" + dataClass.LedLightExp[Cnt1].Info.Code.Usage + ";" + dataClass.LedLightExp[Cnt1].Info.Code.Controller + ";" + dataClass.LedLightExp[Cnt1].Info.Code.Volume + ";" + dataClass.LedLightExp[Cnt1].Info.Code.LightVendor + ";";
                                Ret = Ret + dataClass.LedLightExp[Cnt1].Data.CommFault + ";" + dataClass.LedLightExp[Cnt1].Data.OnOff + ";" + dataClass.LedLightExp[Cnt1].Data.Dimming / 10 + ";" + dataClass.LedLightExp[Cnt1].Data.Color / 10 + ";" + dataClass.LedLightExp[Cnt1].Data.Channel_Count + ";" + dataClass.LedLightExp[Cnt1].Data.Channel1_InVolt + ";" + dataClass.LedLightExp[Cnt1].Data.Channel2_InVolt + ";" + dataClass.LedLightExp[Cnt1].Data.InTemp + ";";
                            }
                        }

                        // Concent must hold at least ConcentCount entries, checked the same way as
                        // the lights.
                        for (byte Cnt2 = 0; Cnt2 < infoClass.ConcentCount; ++Cnt2) {
                            if (dataClass.Concent[Cnt2] == null) {
                                Log.w("Sdb_Driver",LogHead + " Concent[" + Cnt2 + "] is null : Error");
                                return "FAIL;-110";
                            }

                            if (dataClass.Concent[Cnt2].Info == null) {
                                Log.w("Sdb_Driver",LogHead + " Concent[" + Cnt2 + "].Info is null : Error");
                                return "FAIL;-110";
                            }

                            if (dataClass.Concent[Cnt2].Data == null) {
                                Log.w("Sdb_Driver",LogHead + " Concent[" + Cnt2 + "].Data is null : Error");
                                return "FAIL;-110";
                            }

                            Ret = Ret + dataClass.Concent[Cnt2].Info.Install + ";" + dataClass.Concent[Cnt2].Info.Version.getStringData();
                            Ret = Ret + dataClass.Concent[Cnt2].Data.CommFault + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.Status + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.Mode + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.NowPw + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.AccPw + ";" + dataClass.Concent[Cnt2].Data.CutOffConcent.CutOffVal + ";" + dataClass.Concent[Cnt2].Data.AlwaysConcent.NowPw + ";" + dataClass.Concent[Cnt2].Data.AlwaysConcent.AccPw + ";";
                        }
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                Ret = "FAIL;-100000";
            } catch (Exception e) {
                Log.e("Sdb_Driver",LogHead + " [Exception Error]");
                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                Ret = "FAIL;-100000";
            }

            // Only reports that reach this point are written to the device log. The early
            // FAIL;-110 returns are logged as warnings only.
            this.DeviceLog(LogHead + " return : " + Ret);
            return Ret;
        }
    }

}
