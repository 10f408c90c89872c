package com.braletor.wallpaddevservice.driver;
import android.util.Log;

import com.braletor.WallPadDataMgr.WallpadConcentAccSaveData;
import com.braletor.commons.Sdb_DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;
import java.util.List;

/**
 * The class tracks the living room meter and the bedroom meters by EmIndex. It detects changes
 * between frames, keeps outlet accumulations across device resets, and restarts the driver when
 * the device layout changes.
 */
public class Sdb_Controller extends DeviceManager
{
    /**
     * This index selects the living room path. Every other accepted index is treated as a bedroom
     * array slot.
     */
    public static byte EM_INDEX_LIVING = 14;

    private static Sdb_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter;
    private static Sdb_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter;

    // Determines whether there is a value that is out of logic among the Concent information to be compared with the current value measured by the existing driver.
    private int CONCENT_ACC_STRANGE_OVER_VALUE;

    private Driver mDriver;


    // Executing a Set command for Concent Control
    public class ConcentControlClass
    {
        /**
         * Accepted values are 0x00 to 0x02. Anything else makes CheckRange fail.
         */
        public byte OnOff = 0x00;
        public boolean CutOffConcentAccPw_Reset = false;
        public boolean AlwaysConcentAccPw_Reset = false;

        /**
         * Mode uses the same 0x00 to 0x02 range as OnOff.
         */
        public byte Mode = 0x00;
        public boolean CutOffValSetting = false;

        /**
         * CheckRange stops at the first out-of-range field and logs it. The reset and
         * CutOffValSetting flags are not checked.
         */
        public boolean CheckRange()
        {
            // The trailing semicolon is an empty body, so in-range values pass and only the else
            // branch acts.
            if ((OnOff == 0x00) || (OnOff == 0x01) || (OnOff == 0x02));             // Ok.. normal Range
            else
            {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            if ((Mode == 0x00) || (Mode == 0x01) || (Mode == 0x02));                // Ok.. normal Range
            else
            {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + Mode + ")");
                return false;
            }

            return true;
        }
    }

    // Checking the values that change according to the data received from the EnergyMeter
    // Send the event value at the desired time based on this change value
    private boolean UpdateVariables(byte EmIndex, Sdb_DataClasses.EnergyMeterClass.DataClass Data)
    {
        // UpdateVariables returns true on a first frame, on any driver reset, or when a change was
        // detected. It returns false for null Data, a rejected EmIndex, or any exception.
        boolean isUpdate = false;
        boolean isFirst = false;

        // Null Data is rejected before the index check, so nothing is logged for it.
        if (Data == null) return false;

        // Any index accepted here other than EM_INDEX_LIVING is used directly to index the BadRoom
        // arrays.
        if (mDriver.Device.CheckEmIndex(EmIndex) == false)
        {
            Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
            return false;
        }
        try
        {
            // Device First
            if (EmIndex == EM_INDEX_LIVING)
            {
                // Like Updating
                if (mDriver.Device.LivingRoom_EnergyMeter_Data_First)
                {
                    // isFirst follows only the Device flag. The ConAcc_Monitor flag is cleared
                    // separately, so either block can run without the other.
                    isFirst = true;

                    mDriver.Device.LivingRoom_EnergyMeter_Data_First = false;
                    // The same Data object is also handed to ConAcc_Monitor below when both first
                    // flags are set together. The stored accumulations copied into the monitor
                    // then overwrite the AccPw values in Data and in the Device copy as well.
                    mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                }

                // EnergyMeter.Data[EmIndex]를 다시 읽어왔다...
                if (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter_Data_First)
                {
                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data = Data;						// First Update Data..
                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter_Data_First = false;

                    // Init ConAcc_Monitor..
                    boolean ConAccData_NULL = true;

                    //** 기존 저장되어있던 정보 가져오기..
                    WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                    List<WallpadConcentAccSaveData.ConcentAccDataClass> ConAccList = SaveData.Get_ConAccDataList();

                    if (ConAccList != null)
                    {
                        // 거실을 찾아주고..
                        for (int i = 0; i < ConAccList.size(); i++)
                        {
                            // Num 1 is the saved record for the living room.
                            if (ConAccList.get(i).Num == 1)
                            {

                                // Concent Count 와 불일치하면.. 이전 기록 모두 초기화 한다..
                                if (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent == null)
                                {
                                    Log.w("Sdb_Driver", "[UpdateVariables] Driver LIV Concent NULL !!!");
                                    // ConAccData_NULL stays true here, but the zero fill below is
                                    // skipped as well because Concent is null.
                                    break;
                                }

                                // On a count mismatch, UnRegisterAll drops the saved records of
                                // every room, not only this one. This room then falls to the zero
                                // fill below.
                                if (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length != ConAccList.get(i).ConcentCount)
                                {
                                    Log.w("Sdb_Driver", "[UpdateVariables] LIV Concent Count MisMatch !!! " + mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length + " <--> " + ConAccList.get(i).ConcentCount);

                                    // 이전 저장 기록이 있으면 UnRegister.....
                                    if (ConAccList.get(i).ConcentCount > 0)
                                    {
                                        Log.w("Sdb_Driver", "[UpdateVariables] LIV PreSave None --> UnRegister ALL !!! ");
                                        SaveData.UnRegisterAll();
                                    }

                                    break;
                                }

                                // 모두 복사...
                                ConAccData_NULL = false;

                                for (int b = 0; b < mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length; b++)
                                {
                                    // CutoffAcc and AlwaysAcc are indexed up to Concent.length.
                                    // That is only guarded by the ConcentCount equality check
                                    // above.
                                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.CutOffConcent.AccPw = ConAccList.get(i).CutoffAcc[b];
                                    mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.AlwaysConcent.AccPw = ConAccList.get(i).AlwaysAcc[b];

                                    Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : " + ConAccList.get(i).CutoffAcc[b] + " @@@");
                                    Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : " + ConAccList.get(i).AlwaysAcc[b] + " @@@");
                                }

                                break;
                            }
                        }
                    }
                    else Log.w("Sdb_Driver", "[UpdateVariables] LIV ConAccList NULL !!!");

                    // SaveData Close
                    SaveData.closeDB();

                    // Zeroing happens when the list is null, no record matches, or the counts
                    // differ. It never runs when Concent is null.
                    if (ConAccData_NULL && (mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent != null))
                    {
                        for (int b = 0; b < mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent.length; b++)
                        {
                            mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                            mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter.Data.Concent[b].Data.AlwaysConcent.AccPw = 0;

                            Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : 0 Added @@@");
                            Log.i("Sdb_Driver", "[UpdateVariables-init] LIV ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : 0 Added @@@");
                        }
                    }
                }

            }
            else
            {
                // Like Updating
                if (mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex])
                {
                    isFirst = true;

                    mDriver.Device.BadRoom_EnergyMeter_Data_First[EmIndex] = false;
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = Data;
                }

                // EnergyMeter.Data[EmIndex]를 다시 읽어왔다...
                if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter_Data_First[EmIndex])
                {
                    mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data = Data;						// First Update Data..
                    mDriver.ConAcc_Monitor.BadRoom_EnergyMeter_Data_First[EmIndex] = false;

                    // Init ConAcc_Monitor..
                    boolean ConAccData_NULL = true;

                    //** 기존 저장되어있던 정보 가져오기..
                    WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                    List<WallpadConcentAccSaveData.ConcentAccDataClass> ConAccList = SaveData.Get_ConAccDataList();

                    if (ConAccList != null)
                    {
                        // 해당 방을 찾아주고..
                        for (int i = 0; i < ConAccList.size(); i++)
                        {
                            // Bedroom records are matched by Num equal to EmIndex + 2, so EmIndex
                            // 0 looks for Num 2. The empty statement on a match falls through to
                            // the checks below.
                            if (ConAccList.get(i).Num == EmIndex + 2);
                            else continue;              //찾고자 하는 방이 아니다...

                            // Concent Count 와 불일치하면.. 이전 기록 모두 초기화 한다..
                            if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent == null)
                            {
                                Log.w("Sdb_Driver", "[UpdateVariables] Driver BED Concent NULL !!!");
                                break;
                            }

                            if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length != ConAccList.get(i).ConcentCount)
                            {
                                Log.w("Sdb_Driver", "[UpdateVariables] BED Concent Count MisMatch !!! " + mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length + " <--> " + ConAccList.get(i).ConcentCount);

                                // 이전 저장 기록이 있으면 UnRegister.....
                                if (ConAccList.get(i).ConcentCount > 0)
                                {
                                    Log.w("Sdb_Driver", "[UpdateVariables] BED PreSave None --> UnRegister ALL !!! ");
                                    SaveData.UnRegisterAll();
                                }

                                break;
                            }

                            // 모두 복사...
                            ConAccData_NULL = false;

                            for (int b = 0; b < mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length; b++)
                            {
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.CutOffConcent.AccPw = ConAccList.get(i).CutoffAcc[b];
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.AlwaysConcent.AccPw = ConAccList.get(i).AlwaysAcc[b];

                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : " + ConAccList.get(i).CutoffAcc[b] + " @@@");
                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : " + ConAccList.get(i).AlwaysAcc[b] + " @@@");
                            }

                            break;
                        }
                    }
                    else Log.w("Sdb_Driver", "[UpdateVariables] BED ConAccList NULL !!!");

                    if (ConAccData_NULL)
                    {
                        if (mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent != null)
                        {
                            for (int b = 0; b < mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent.length; b++)
                            {
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.CutOffConcent.AccPw = 0;
                                mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex].Data.Concent[b].Data.AlwaysConcent.AccPw = 0;

                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Cutoff[" + b + "] : 0 Added @@@");
                                Log.i("Sdb_Driver", "[UpdateVariables-init] BED ConAcc_Monitor Em(" + EmIndex + ") Always[" + b + "] : 0 Added @@@");
                            }
                        }
                    }

                    // SaveData Close
                    SaveData.closeDB();
                }

            }

            // First Update !!!
            if (isFirst)
            {
                // The first frame for a meter returns before any comparison. No OldData is needed,
                // and the shared static references are not refreshed on this path.
                isUpdate = true;

                // check Alarm
                UpdateAlarm(EmIndex, Data);

                DeviceLog("[UpdateVariables.EnergyMeter.Data]" + " First Update !!!");
                StatusChanged(EmIndex);

                DeviceLog(Data.ToString(EmIndex, true));

                return true;
            }

            // Old Data Save...
            Sdb_DataClasses.EnergyMeterClass.DataClass OldData = null;

            // OldData is the last Data stored under isUpdate. Frames without changes never replace
            // it.
            if (EmIndex == EM_INDEX_LIVING) OldData = mDriver.Device.LivingRoom_EnergyMeter.Data;
            else OldData =  mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data;

            // These lines only log. A null array still reaches .length below, and the resulting
            // exception ends in the handler that returns false.
            if(Data.LedLightExp == null) Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]" + "NewData.LedLightExp is null!!");
            if(OldData.LedLightExp == null) Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]" + "OldData.LedLightExp is null!!");

            // LedLight Exphan Count Check..
            if (Data.LedLightExp.length != OldData.LedLightExp.length)
            {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - LedLight Count Change... (OLD:" + OldData.LedLightExp.length + " / NOW:" + Data.LedLightExp.length + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();

                // 전체 재시작...
                DriverReset();

                return true;
            }

            // Concent 갯수가 변경되었을때..
            // Concent Count Check - Ised Knock-Off Concent Exphan....
            if (((Data.Concent == null) && (OldData.Concent != null))
                    || ((Data.Concent != null) && (OldData.Concent == null)))
            {
                Log.w("Sdb_Driver", "*****************************************************");
                Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #1... (OLD:"
                        + ((OldData.Concent == null) ? ("null") : ("not null"))
                        + " / NOW:" + ((Data.Concent != null) ? ("not null") : ("null")) + ")");
                Log.w("Sdb_Driver", "*****************************************************");

                DriverResetBitCheck();

                // 전체 재시작...
                DriverReset();

                return true;
            }

            // Concent Count Check - Ised Knock-Off Concent Exphan....2222...
            if ((Data.Concent != null) && (OldData.Concent != null))
            {
                // A changed outlet count invalidates every stored accumulation, so the whole DB is
                // cleared before the driver restart.
                if (Data.Concent.length != OldData.Concent.length)
                {
                    Log.w("Sdb_Driver", "*****************************************************");
                    Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #2... (OLD:"
                            + OldData.Concent.length
                            + " / NOW:" + Data.Concent.length + ")");
                    Log.w("Sdb_Driver", "*****************************************************");

                    // UnRegister All
                    WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                    // A result of 0 is only logged. The reset and the return value are the same
                    // either way.
                    if (SaveData.UnRegisterAll() == 0)
                    {
                        Log.w("Sdb_Driver", "*****************************************************");
                        Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - Concent Count Change #2-2 ConAccDB INIT !!!");
                        Log.w("Sdb_Driver", "*****************************************************");
                    }
                    SaveData.closeDB();

                    DriverResetBitCheck();

                    // 전체 재시작...
                    DriverReset();

                    return true;
                }
            }

            // Check EnergyMeter Data
            if ((Data.CommFault != OldData.CommFault)
                    || (Data.AlmostSenFault != OldData.AlmostSenFault)
                    || (Data.WifiModuleFault != OldData.WifiModuleFault)
                    || (Data.TempSenFault != OldData.TempSenFault)
                    || (Data.LightBD_Temp != OldData.LightBD_Temp)
                    || (Data.LightBD_Volt != OldData.LightBD_Volt)
                    || (Data.LightElecNow != OldData.LightElecNow)
                    || (Data.LightElecAcc != OldData.LightElecAcc))
            {
                isUpdate = true;

            }

            if(isUpdate)
            {
                // Log Send..
                DeviceLog(Data.ToString(EmIndex, false));
            }

            // Check LedLight
            for (byte b = 0; b < Data.LedLightExp.length; b++)
            {
                boolean isLedLightUpdate = false;
                if (Data.LedLightExp[b].Data.CommFault != OldData.LedLightExp[b].Data.CommFault)
                {
                    isUpdate = true;
                    isLedLightUpdate = true;
                }

                if (Data.LedLightExp[b].Data.OnOff != OldData.LedLightExp[b].Data.OnOff)
                {
                    // Only an on/off change restarts that light's release timer. Dimming, colour
                    // or fault changes leave it running.
                    if (EmIndex == EM_INDEX_LIVING) mDriver.Alarm.LivingRoom_EnergyMeter.Light_ReleaseCheck[b].ResetReleaseTimeTick();
                    else mDriver.Alarm.BadRoom_EnergyMeter[EmIndex].Light_ReleaseCheck[b].ResetReleaseTimeTick();

                    isUpdate = true;
                    isLedLightUpdate = true;
                }
                if (Data.LedLightExp[b].Data.Dimming != OldData.LedLightExp[b].Data.Dimming)
                {
                    isUpdate = true;
                    isLedLightUpdate = true;
                }
                if (Data.LedLightExp[b].Data.Color != OldData.LedLightExp[b].Data.Color)
                {
                    isUpdate = true;
                    isLedLightUpdate = true;
                }

                if (isLedLightUpdate)
                {

                    // Log Send..
                    DeviceLog(Data.LedLightExp[b].Data.ToString(EmIndex, b));
                }
            }

            // Check Sensor Light..
            if (EmIndex != EM_INDEX_LIVING)
            {
                // Check Sensor Old Data LED_NOT_USE
                if (((Data.LedSensorLight != null) || (OldData.LedSensorLight != null))
                        && ((Data.LedSensorLight == null) || (OldData.LedSensorLight == null)))
                {
                    Log.w("Sdb_Driver", "*****************************************************");
                    Log.w("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]Warning !!!!  EM(" + EmIndex + ") - LedSensorLight Change...");
                    Log.w("Sdb_Driver", "*****************************************************");

                    DriverResetBitCheck();

                    // 전체 재시작...
                    DriverReset();

                }

                if (Data.LedSensorLight != null)
                {

                    // Check Sensor Light
                    boolean isLedSensorUpdate = false;
                    if (Data.LedSensorLight.Data.Location != OldData.LedSensorLight.Data.Location)
                    {
                        isUpdate = true;
                        isLedSensorUpdate = true;
                    }

                    if (Data.LedSensorLight.Data.UseOnOff != OldData.LedSensorLight.Data.UseOnOff)
                    {
                        isUpdate = true;
                        isLedSensorUpdate = true;
                    }

                    if (isLedSensorUpdate)
                    {
                        // Log Send..
                        DeviceLog(Data.LedSensorLight.Data.ToString(EmIndex, (byte) 4));
                    }

                }
            }

            // Check Concent DB Save
            byte ConAccMonIdx = 0;
            Sdb_DataClasses.EnergyMeterClass ConAccMonEm = null;
            if (EmIndex == EM_INDEX_LIVING)
            {
                ConAccMonIdx = 0;
                ConAccMonEm = mDriver.ConAcc_Monitor.LivingRoom_EnergyMeter;
            }
            else
            {
                // Pause slots are 0 for the living room and EmIndex + 1 for the others. Saved
                // records use Num 1 and EmIndex + 2 instead. For example, EmIndex 0 uses pause
                // slot 1 and record Num 2.
                ConAccMonIdx = (byte) (EmIndex + 1);
                ConAccMonEm = mDriver.ConAcc_Monitor.BadRoom_EnergyMeter[EmIndex];
            }


            if (((Data.Concent != null) && (OldData.Concent != null)))
            {
                // Both arrays have the same length here because of the count check above.
                for (byte b = 0; b < Data.Concent.length; b++)
                {
                    boolean isConcentUpdate = false;
                    if (Data.Concent[b].Data.CommFault != OldData.Concent[b].Data.CommFault)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.Status != OldData.Concent[b].Data.CutOffConcent.Status)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.Mode != OldData.Concent[b].Data.CutOffConcent.Mode)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.NowPw != OldData.Concent[b].Data.CutOffConcent.NowPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.AccPw != OldData.Concent[b].Data.CutOffConcent.AccPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.CutOffConcent.CutOffVal != OldData.Concent[b].Data.CutOffConcent.CutOffVal)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.AlwaysConcent.NowPw != OldData.Concent[b].Data.AlwaysConcent.NowPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (Data.Concent[b].Data.AlwaysConcent.AccPw != OldData.Concent[b].Data.AlwaysConcent.AccPw)
                    {
                        isUpdate = true;
                        isConcentUpdate = true;
                    }

                    if (isConcentUpdate)
                    {
                        // Log Send..
                        DeviceLog(Data.Concent[b].Data.ToString(EmIndex, b));
                    }

                    //** Concent DB Save
                    if (mDriver.ConAcc_Monitor.isChecking_Pause[ConAccMonIdx] == false)      // NOT Checking_Pause
                    {
                        // This is the out-of-range path. The previous values become the new
                        // baseline, with any of them still over the limit forced to 0. The
                        // baseline is saved to the DB, the device is told to reset both
                        // accumulators of this outlet, and checking is paused for this room. Data
                        // then shows the baseline.
                        if ((Data.Concent[b].Data.CutOffConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE)
                                || (Data.Concent[b].Data.AlwaysConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE))
                        {
                            //Concent Acc 전체를 보호한다..
                            if (OldData.Concent[b].Data.AlwaysConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE)
                                OldData.Concent[b].Data.AlwaysConcent.AccPw = 0;
                            if (OldData.Concent[b].Data.CutOffConcent.AccPw >= CONCENT_ACC_STRANGE_OVER_VALUE)
                                OldData.Concent[b].Data.CutOffConcent.AccPw = 0;

                            //Exphan ConAccMonEm... 저장된것(이전값 사용)
                            ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw = OldData.Concent[b].Data.AlwaysConcent.AccPw;
                            ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw = OldData.Concent[b].Data.CutOffConcent.AccPw;

                            //DB 저장
                            WallpadConcentAccSaveData SaveData = new WallpadConcentAccSaveData(ServiceMain.svcContext);
                            SaveData.Set_ConAccDbData(EmIndex, ConAccMonEm.Data);
                            SaveData.closeDB();

                            try
                            {
                                //**** ConAcc Init처리..
                                ConcentControlClass ConcentControl = new ConcentControlClass();

                                ConcentControl.CutOffConcentAccPw_Reset = true;
                                ConcentControl.AlwaysConcentAccPw_Reset = true;

                                Send_Set_EnergyMeterConcent(EmIndex, b, ConcentControl);
                            }
                            catch (RuntimeException e)
                            {
                                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                            }
                            catch (Exception e)
                            {
                                Log.e("Sdb_Driver","[UpdateVariables.EnergyMeter.Data] Emidx:" + EmIndex + " - Concent:" + b + " ACC STRANGE Init Exception !!!");
                                LogUtil.errorLogInfo("", "Sdb_Driver", e);
                            }

                            // ConAcc 검사 일시 중지 후 타이머 시작..
                            mDriver.ConAcc_Monitor.isChecking_Pause[ConAccMonIdx] = true;
                            mDriver.ConAcc_Monitor.Start_ConAccPauseTimer(ConAccMonIdx);

                            //DB 저장된 정보로 update(콘센트or에너지미터 상태표시되는 것에)..
                            Data.Concent[b].Data.CutOffConcent.AccPw = ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw;
                            Data.Concent[b].Data.AlwaysConcent.AccPw = ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw;
                        }
                        else
                        {
                            //누적값 더하기..
                            if ((ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw > 0)
                                    || (ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw > 0))
                            {
                                // In normal operation the device reports accumulation since its
                                // last reset, and the saved baseline is added on top. For example,
                                // a device value of 120 plus a baseline of 3000 is stored and
                                // shown as 3120.
                                Data.Concent[b].Data.CutOffConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw;
                                Data.Concent[b].Data.AlwaysConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw;
                            }
                        }

                    }
                    else if (ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw > 0
                            || ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw > 0)     //** Checking_Pause
                    {
                        //누적값 더하기..
                        Data.Concent[b].Data.CutOffConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.CutOffConcent.AccPw;
                        Data.Concent[b].Data.AlwaysConcent.AccPw += ConAccMonEm.Data.Concent[b].Data.AlwaysConcent.AccPw;
                    }
                }
            }

            // check Alarm
            UpdateAlarm(EmIndex, Data);

            //**** Update EnergyMeter
            if (isUpdate)
            {
                //** Update EnergyMeter Data
                if (EmIndex == EM_INDEX_LIVING)
                {
                    // Data is stored with the baseline already added to AccPw. It becomes OldData
                    // for the next frame.
                    mDriver.Device.LivingRoom_EnergyMeter.Data = Data;
                }
                else
                {
                    mDriver.Device.BadRoom_EnergyMeter[EmIndex].Data = Data;
                }

                // These are references to the Device objects, so later changes to Device are
                // visible through them. They stay null until the first non-first frame with a
                // change.
                ShareLivingRoom_EnergyMeter = mDriver.Device.LivingRoom_EnergyMeter;
                ShareBadRoom_EnergyMeter = mDriver.Device.BadRoom_EnergyMeter;

                //** Status Changed...
                StatusChanged(EmIndex);
            }
        }
        catch(RuntimeException e)
        {
            // Flags and data already changed earlier in this call are kept when an exception ends
            // it.
            isUpdate = false;
            LogUtil.errorLogInfo("","Sdb_Driver", e);
        }
        catch (Exception e) {
            isUpdate = false;
            Log.e("Sdb_Driver", "[UpdateVariables.EnergyMeter.Data]" + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }

        return isUpdate;
    }

}
