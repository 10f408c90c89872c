package com.braletor.wallpaddevservice.driver;

import android.os.CountDownTimer;
import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager {

    /**
     * 설비 현황 조회 및 제어 기능
     */
    public class Driver {


        private class DeviceList
        {
            /**
             * Sets how many room meters there are and rebuilds both the driver's meter array and
             * the shared static array at that size. A count of 0 or less is rejected and leaves
             * the old arrays in place. Since the parameter is a byte, the count can be at most
             * 127.
             */
            public boolean SetBadRoom_EnergyMeter(byte idx) {
                if (idx <= 0)
                {
                    return false;
                }

                // Each call replaces the arrays outright, so earlier meter data is dropped and
                // every Data_First flag goes back to true.
                this.BadRoom_Em_Count = idx;

                this.BadRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
                BadRoom_EnergyMeter_Data_First = new boolean[BadRoom_Em_Count];

                for (byte i=0; i < BadRoom_Em_Count; i++)
                {
                    this.BadRoom_EnergyMeter[i] = new Sdb_DataClasses.EnergyMeterClass();
                    BadRoom_EnergyMeter_Data_First[i] = true;
                }

                // The shared array is static in Sdb_Controller, so every Driver sees the array
                // built by the latest call here.
                ShareBadRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass[BadRoom_Em_Count];

                for (byte i=0; i< BadRoom_Em_Count; i++ ){
                    ShareBadRoom_EnergyMeter[i] = new Sdb_DataClasses.EnergyMeterClass();
                }


                return true;
            }

            public byte GetLightCount(byte EmIndex) {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetLightCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return 0;
                }

                // This read is outside the try block, so an exception here goes to the caller
                // instead of becoming a 0 return.
                if (EmIndex == EM_INDEX_LIVING)
                {
                    return LivingRoom_EnergyMeter.Info.LightCount;
                }

                try
                {
                    return BadRoom_EnergyMeter[EmIndex].Info.LightCount;
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetLightCount] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return 0;
            }
            public byte GetSensorLightCount(byte EmIndex) {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetSensorLightCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return 0;
                }

                try
                {
                    // The living-room meter has no sensor lights, so it always reports 0.
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        return 0;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Info.SensorLightCount;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetSensorLightCount] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return 0;
            }
            public byte GetConcentCount(byte EmIndex) {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetConcentCount] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return 0;
                }

                if (EmIndex == EM_INDEX_LIVING)
                {
                    return LivingRoom_EnergyMeter.Info.ConcentCount;
                }

                try
                {
                    return BadRoom_EnergyMeter[EmIndex].Info.ConcentCount;
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetConcentCount] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return 0;
            }


            /**
             * LightIndex is not checked. An index outside LedLightExp ends in the RuntimeException
             * catch and returns null, the same as a rejected EmIndex.
             */
            public Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass GetLightInfo(byte EmIndex, byte LightIndex)
            {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetLightInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return null;
                }

                try
                {
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        return LivingRoom_EnergyMeter.Data.LedLightExp[LightIndex].Info;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Data.LedLightExp[LightIndex].Info;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetLightInfo] Exception Error - (EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return null;
            }

            public Sdb_DataClasses.EnergyMeterClass.LedLightExpClass.InfoClass GetLightSensorInfo(byte EmIndex)
            {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetLightSensorInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return null;
                }

                try
                {
                    // Living Room EM 는 센서등이 없음
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        // This null means the same as the error returns, so a caller cannot tell
                        // "no sensor light" from a failure.
                        return null;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Data.LedSensorLight.Info;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetLightSensorInfo] Exception Error - (EmIndex:" + EmIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return null;
            }

            /**
             * ConcentIndex is not checked either. A bad index returns null through the catch.
             */
            public Sdb_DataClasses.EnergyMeterClass.ConcentClass.InfoClass GetConcentInfo(byte EmIndex, byte ConcentIndex)
            {
                if (CheckEmIndex(EmIndex) == false)
                {
                    Log.w("Sdb_Driver", "[GetConcentInfo] Param : EmIndex - Out Of Range !!! (EmIndex:" + EmIndex + ")");
                    return null;
                }

                try
                {
                    if (EmIndex == EM_INDEX_LIVING)
                    {
                        return LivingRoom_EnergyMeter.Data.Concent[ConcentIndex].Info;
                    }
                    else
                    {
                        return BadRoom_EnergyMeter[EmIndex].Data.Concent[ConcentIndex].Info;
                    }
                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[GetConcentInfo] Exception Error - (EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }

                return null;
            }

			

            /**
             * Index EM_INDEX_LIVING is always accepted, even when no room meters are set. Any
             * other index must be from 0 to BadRoom_Em_Count - 1. Until SetBadRoom_EnergyMeter has
             * run, the count is 0 and only the living-room index passes. As a result, the getters
             * below never index a null BadRoom_EnergyMeter.
             */
            public boolean CheckEmIndex(byte EmIndex)
            {
                boolean retVal = true;

                // EM_INDEX_LIVING (Living Room) 이 아니고, < 0
                if ((EmIndex != EM_INDEX_LIVING) && (EmIndex < 0))
                {
                    retVal = false;
                }
                else if (EmIndex != EM_INDEX_LIVING) //Living Room 은 허용
                {
                    // 설비 갯수 이상이면 제한
                    if (EmIndex >= BadRoom_Em_Count)
                    {
                        retVal = false;
                    }
                }

                return retVal;
            }
			

            public Sdb_DataClasses.EnergyControllerClass EnergyController = new Sdb_DataClasses.EnergyControllerClass();

            public Sdb_DataClasses.EnergyMeterClass LivingRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass();
            public boolean LivingRoom_EnergyMeter_Data_First = true;
            public Sdb_DataClasses.EnergyMeterClass[] BadRoom_EnergyMeter = null;
            public boolean[] BadRoom_EnergyMeter_Data_First;
            public byte BadRoom_Em_Count = 0;

            public Sdb_DataClasses.IntPowerControllerClass IntPowerController = new Sdb_DataClasses.IntPowerControllerClass();
            public Sdb_DataClasses.DcApuClass DcApu = new Sdb_DataClasses.DcApuClass();

            public boolean DcApu_ForceOff = false;
            public long DcApu_ForceOff_ReleaseTimeTick = 0;

            public long BatchOff_Clear_Time = 0;

            public Sdb_DataClasses.BathRoomSensorLightClass BathRoomSensorLight = null;

            /**
             * Building a DeviceList resets the static shared living-room meter and clears the
             * shared room array for all instances.
             */
            private DeviceList()
            {

                ShareLivingRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass();
                ShareBadRoom_EnergyMeter = null;

                // These are set after the field initialisers run, so the Data members start out
                // null.
                this.IntPowerController.Data = null;
                this.DcApu.Data = null;

            }

        }


        //Monitoring 진행 타이머 
        class ConcentAccVal_Monitoring{

            public ConcentAccVal_Monitoring() {
            }

            /**
             * This returns -1 for a count of 0 or less and 0 on success. Unlike the DeviceList
             * version, it does not touch the shared static arrays.
             */
            public int setBadRoom_EnergyMeter(byte idx) {
                if (idx <= 0)
                {
                    return -1;
                }

                this.BadRoom_Em_Count = idx;

                this.BadRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass[BadRoom_Em_Count];
                BadRoom_EnergyMeter_Data_First = new boolean[BadRoom_Em_Count];

                for (byte i=0; i < BadRoom_Em_Count; i++)
                {
                   this.BadRoom_EnergyMeter[i] = new Sdb_DataClasses.EnergyMeterClass();
                   BadRoom_EnergyMeter_Data_First[i] = true;
                }

                return 0;
            }

            /**
             * 이상신호 타이머 감지 갯수에 따라 이상신호 타이머 설정
             *
             * @param [in] TimerCount Concentrator 갯수
             */
            public void set_AccStrangeTimer(int TimerCount) {

                // Timers are created here but not started. isChecking_Pause must already have at
                // least TimerCount entries, because onFinish indexes it.
                this.AccStrangeTimer = new CountDownTimer[TimerCount];

                for (int i = 0; i < this.AccStrangeTimer.length; i++) {
                    //Timer init
                    final int nowIdx = i;
                    // This uses a fixed 10000 ms with 1 s ticks, not PauseWait_Tick. Android's
                    // CountDownTimer delivers callbacks through a Handler, so it must be built on
                    // a thread with a Looper.
                    mDriver.ConAcc_Monitor.AccStrangeTimer[nowIdx] = new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                        @Override
                        public void onFinish() {
                            // The only effect of finishing is to clear the pause flag. If the flag
                            // is already clear, nothing happens.
                            if ( mDriver.ConAcc_Monitor.isChecking_Pause[nowIdx] == false )
                            {
                                return;
                            }
                            mDriver.ConAcc_Monitor.isChecking_Pause[nowIdx] = false;
                        }
                    };
                }
            }

            /**
             * This starts the pause window for one index. A null array or an out-of-range nowIdx
             * is logged and swallowed.
             */
            public void Start_ConAccPauseTimer(int nowIdx) {

                //PauseWait_Tick 초 후 Pause 상태 해제
                try {

                    Log.i("Sdb_Driver", "AccStrangeTimer Len : " + AccStrangeTimer.length);
                    //Timer init
                    AccStrangeTimer[nowIdx] = new CountDownTimer(PauseWait_Tick * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {

                            if (isChecking_Pause[nowIdx] == false) {
                                return;
                            }

                            isChecking_Pause[nowIdx] = false;
                        }
                    };

                    // The new timer replaces the old array entry. start() then begins a full
                    // countdown, so each call restarts the window from zero.
                    AccStrangeTimer[nowIdx].cancel();
                    AccStrangeTimer[nowIdx].start();

                }
                catch (RuntimeException ex)
                {
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
                catch (Exception ex)
                {
                    Log.e("Sdb_Driver", "[Start_ConAccPauseTimer] Exception !!!");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ex);
                }
            }



            /**
             * Value in seconds, used by Start_ConAccPauseTimer.
             */
            int PauseWait_Tick = 10;					//10초 안에 2번 이상의 Touch신호가 발생하는 경우
            boolean[] isChecking_Pause = null;			//2회 이상 동일 신호 발생 가능성 여부		(Touch신호 A, B, C, D)

            CountDownTimer[] AccStrangeTimer = null;

            public Sdb_DataClasses.EnergyMeterClass LivingRoom_EnergyMeter = new Sdb_DataClasses.EnergyMeterClass();
            public boolean LivingRoom_EnergyMeter_Data_First = true;
            public Sdb_DataClasses.EnergyMeterClass[] BadRoom_EnergyMeter = null;
            public boolean[] BadRoom_EnergyMeter_Data_First;
            public byte BadRoom_Em_Count = 0;

        } //end ConcentAccVal

        //Polling 설정 정보
        private class PollingList
        {
            private final class STATUS
            {
                public static final byte First = 0;				//첫번째 상태
                public static final byte FirstTimeOut = 1;		//Timeout으로 인하여 First 상태가 Break 된 경우
                public static final byte Normal = 2;
            }

            private final class STATUS_SUB
            {
                public static final byte Normal = 0;
                public static final byte EM_Polling = 1;
                /**
                 * Values 2 to 9 are unused. AccPwReset is 10, so checks must compare to the named
                 * constant, not to a position.
                 */
                public static final byte AccPwReset = 10;
            }

            public byte Status = 0;
            public byte StatusSub = 0;
            public int SearchTryCount = 0;

            public long NowTimeSetTickCount = 0;
            public long InfoCheckTimeTickCount = 0;
            public long AccPwResetTimeTickCount = 0;
            public boolean SystemTimeSetted = false;

            public int AccPwReset_Day = 0;

            private boolean OutingSync = true;

            public boolean Get_OutingSync() {return this.OutingSync; }
            public void Set_OutingSync(boolean val) { this.OutingSync = val; }

            public void NowTimeSetTickCountReset()
            {
                this.NowTimeSetTickCount = 0;
            }

            /**
             * Only First, FirstTimeOut and Normal are stored. Any other value leaves Status
             * unchanged with no error.
             */
            public void SetStatus(byte Val)
            {
                switch (Val)
                {
                    case Driver.PollingList.STATUS.First:
                        this.Status = Val;
                        break;
                    case Driver.PollingList.STATUS.FirstTimeOut:
                        this.Status = Val;
                        break;
                    case Driver.PollingList.STATUS.Normal:

                        this.Status = Val;
                        break;
                }
            }

        }



        public ConcentAccVal_Monitoring ConAcc_Monitor = new ConcentAccVal_Monitoring();
    }

    /**
     * Fields are public static and not final. CheckRange and ToString compare against whatever
     * value they hold at call time.
     */
    public static class DEVICE_INDEX
    {
        /**
         * ALL is not accepted by CheckRange, because -1 is outside 0..15 and matches none of the
         * other constants.
         */
        public static byte ALL = -1;
        public static byte ENERGY_METER = 0;
        public static byte ENERGY_CONT = 16;
        public static byte INTPOWER_CONT = 32;
        public static byte DC_APU = 48;

        /**
         * Indexes 0 to 15 are energy meters. Only 16, 32 and 48 are valid beyond that.
         */
        public static boolean CheckRange(byte index)
        {
            if (index >= 0 && index <= 15) return true;
            if (index == ENERGY_CONT) return true;
            if (index == INTPOWER_CONT) return true;
            if (index == DC_APU) return true;
            return false;
        }

        /**
         * For example, 3 gives "ENERGY_METER #3", 32 gives "INTPOWER_CONT", and -1 gives
         * "UnDefined". The meter range is tested first, so a constant moved into 0..15 would print
         * as a meter.
         */
        public static String ToString(byte Val)
        {
            if (Val >= 0 && Val <= 15)
            {
                return "ENERGY_METER #" + Val;
            }
            else if (Val == ENERGY_CONT)
            {
                return "ENERGY_CONT";
            }
            else if (Val == INTPOWER_CONT)
            {
                return "INTPOWER_CONT";
            }
            else if (Val == DC_APU)
            {
                return "DC_APU";
            }
            else
            {
                return "UnDefined";
            }
        }
    };



    /**
     * This is static, so it is shared by every Sdb_Controller and rebuilt by each DeviceList
     * constructor and SetBadRoom_EnergyMeter call.
     */
    private static Sdb_DataClasses.EnergyMeterClass[] ShareBadRoom_EnergyMeter = null;
    private static Sdb_DataClasses.EnergyMeterClass ShareLivingRoom_EnergyMeter = null;


    /**
     * This is not final and falls inside the 0..15 meter range. CheckEmIndex sends index 14 to the
     * living-room meter, so a room meter in slot 14 is never reached by the getters.
     */
    public static byte EM_INDEX_LIVING = 14;

    private Driver mDriver;

}
