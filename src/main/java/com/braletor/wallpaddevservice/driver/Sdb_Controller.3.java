package com.braletor.wallpaddevservice.driver;
import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

/**
 * Handles control commands for this controller. Every path stores its result in CtrSHMem.retVal
 * and also returns it: "SUCCESS", or "FAIL;" plus a code. The codes are -110 (not ready), -2
 * (parse error), -1010 (unsupported), -111 (device send failed), -300 (index out of range),
 * -100000 (exception) and -1 (unknown or null command).
 */
public class Sdb_Controller extends DeviceManager {


    /******************************/
    // EnergyMeter_Sensor_Light ID
    /******************************/
    public static byte EM_SENSOR_LIGHT_ID = 5;

    /**************************************************************************************/
    /*       Command Functions                                                            */
    /**************************************************************************************/
    public class ConcentControlClass
    {
        /**
         * 0 is the default, so a new instance leaves on/off and mode unchanged unless a caller
         * sets them.
         */
        public byte OnOff = 0;	 // 1: Cut Off, 2: Connection, 0: NoChanges
        public boolean CutOffConcentAccPw_Reset = false;
        public boolean AlwaysConcentAccPw_Reset = false;
        public byte Mode = 0; 	 // 1: Always, 2: Range, 0: NoChanges

        public boolean CutOffValSetting = false; // 중단전력값설정

        /**
         * Accepts only 0, 1 or 2 for OnOff and Mode and logs the first bad value. The boolean
         * flags are not checked.
         */
        public boolean CheckRange()
        {
            if((OnOff != 0) && (OnOff != 1) && (OnOff != 2)) {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            if((Mode != 0) && (Mode != 1) && (Mode != 2)) {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + Mode + ")");
                return false;
            }

            return true;
        }
    }

    public class IntPowerControlClass
    {
        public byte OnOff = 0;	   // 1: ON, 2: OFF, 0: NoChanges
        public boolean AccPw_Reset = false;

        /**
         * Accepts only 0, 1 or 2 for OnOff. AccPw_Reset is not checked.
         */
        public boolean CheckRange()
        {
            if((OnOff != 0) && (OnOff != 1) && (OnOff != 2)) {
                Log.w("Sdb_Driver", "[IntPowerControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            return true;
        }
    }

    private Driver mDriver;
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem CtrSHMem)
    {
        CtrDevFormat ctrDev_param = null;
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + CtrSHMem.cmd);
        DeviceLog("StrArg : " + CtrSHMem.StrArg);

        // Polling status 0 or 1: controller not ready for commands yet
        if((mDriver.Polling.Status == 0) ||
           (mDriver.Polling.Status == 1))
        {
            Log.w("Sdb_Driver", "[do_ctrEmm] - Not Yet !!!");
            CtrSHMem.retVal = "FAIL;-110";
            return CtrSHMem.retVal;
        }
        // Later branches read fixed slots of param without a length check. SetLight and SetLight2
        // read param[0] to param[4].
        ctrDev_param = GetCtrDevParamParsing(CtrSHMem.StrArg, 5);
        // Any nonzero ret rejects the whole command before CmdStr is looked at.
        if(ctrDev_param.ret != 0) {
            Log.w("Sdb_Driver", "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctrDev_param.ret + ")");
            CtrSHMem.retVal = "FAIL;-2";
            return CtrSHMem.retVal;
        }

        if(ctrDev_param.CmdStr != null)
        {
            if(ctrDev_param.CmdStr.equals("Refresh"))
            {
                Log.w("Sdb_Driver", "[do_ctrEmm] Refresh Sink Control  Not Support !!!");
                CtrSHMem.retVal = "FAIL;-1010";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("AllLightOnOff"))
            {
                // Polarity is inverted here: 0 sets the batch-off status and any other value
                // clears it.
                byte   ByteOnOff = ctrDev_param.param[0];
                DeviceLog("[do_ctrEmm] : AllLightOnOff"+
                        "(ByteOnOff:" + ByteOnOff + ")");

                Sdb_DataClasses.EnergyControllerClass.DataClass EC_Data = new Sdb_DataClasses.EnergyControllerClass.DataClass();
                if(ByteOnOff == 0){
                    EC_Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.SET;
                }else{
                    EC_Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.CLR;
                }

                Sdb_DataClasses.EnergyControllerClass.DataClass rev_EC_Data;
                // A null reply means the send failed. Cached state is updated only from a reply
                // the device returned.
                rev_EC_Data = Send_Set_EnergyCont(EC_Data);
                if( rev_EC_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(rev_EC_Data);
                    // Restarts the batch-off release timing only after the controller has accepted
                    // the new status.
                    mDriver.Alarm.BatchOff_ReleaseCheck.ResetReleaseTimeTick();
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLight"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   ByteOnOff	    = ctrDev_param.param[2];
                byte   Dimming		    = ctrDev_param.param[3];
                byte   Color            = ctrDev_param.param[4];
                DeviceLog("[do_ctrEmm] : SetLight"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color+ ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Only 1 maps to OnOff 1. Every other value, including 0, maps to 2.
                if(ByteOnOff == 1){
                    Light_Data.OnOff = 1;
                }else{
                    Light_Data.OnOff = 2;
                }

                // The byte cast wraps above 12. For example 5 becomes 50, but 13 becomes 130,
                // which is stored as -126.
                Light_Data.Dimming = (byte)(Dimming * 10); // 0~9 ==> 0~90
                Light_Data.Color   = (byte)(Color * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    // Only the meter at EmIndex is refreshed, from the data it sent back.
                    UpdateVariables(EmIndex, rev_EM_Data);
                }
                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLight2"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   ByteOnOff	    = ctrDev_param.param[2];
                byte   Dimming		    = ctrDev_param.param[3];
                byte   Color            = ctrDev_param.param[4];
                DeviceLog("[do_ctrEmm] : SetLight2"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color+ ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Unlike SetLight, the caller's byte is passed through unmapped, so values other
                // than 1 and 2 reach the light control unchanged.
                Light_Data.OnOff = ByteOnOff;

                Light_Data.Dimming = (byte)(Dimming * 10); // 0~9 ==> 0~90
                Light_Data.Color   = (byte)(Color * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetAllLightControl"))
            {
                byte   ByteOnOff      = ctrDev_param.param[0];
                byte   Dimming        = ctrDev_param.param[1];
                byte   Color          = ctrDev_param.param[2];
                byte   ByteColorControl = ctrDev_param.param[3];
                DeviceLog("[do_ctrEmm] : SetAllLightControl"+
                        "(ByteOnOff:" + ByteOnOff + ", Dimming:" + Dimming + ", Color:" + Color + ", ByteColorControl : " + ByteColorControl + ")");

                boolean OnOffFlag = false;

                // Only 1 turns the lights on. Any other value, including -1, sends off.
                if(ByteOnOff == 1){
                    OnOffFlag = true;
                }

                // -1 is passed through unscaled; scaling it would give -10. Other values are
                // multiplied by 10 the same way as in SetLight.
                if(Dimming != -1)  Dimming = (byte)(Dimming * 10); // 0~9 ==> 0~90
                if(Color != -1)    Color   = (byte)(Color * 10);

                // This send returns only success or failure, so no cached state is updated on this
                // path.
                if(Send_Set_EnergyMeterAllLightCtrl(OnOffFlag, Dimming, Color, (ByteColorControl == 1))){// 1 : Color Control On

                    CtrSHMem.retVal = "SUCCESS";
                    return CtrSHMem.retVal;

                }else{

                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }
            }
            else if(ctrDev_param.CmdStr.equals("SetLightOnOff"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   ByteOnOff	    = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetLightOnOff"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", ByteOnOff:" + ByteOnOff + ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Same mapping as SetLight: 1 gives OnOff 1, anything else gives 2. Dimming and
                // color are not set here.
                if(ByteOnOff == 1){
                    Light_Data.OnOff = 1;
                }else{
                    Light_Data.OnOff = 2;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLightDimming"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   Dimming		    = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetLightDimming"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", Dimming:" + Dimming + ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Only dimming is set, with the same x10 scaling and wrap above 12 as in SetLight.
                Light_Data.Dimming = (byte)(Dimming * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetLightColor"))
            {
                byte   EmIndex 		   	= ctrDev_param.param[0];
                byte   LightIndex  		= ctrDev_param.param[1];
                byte   Color    		= ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetLightColor"+
                        "(EmIndex:" + EmIndex + ", LightIndex:" + LightIndex + ", Color:" + Color+ ")");

                LedLightControlClass Light_Data = new LedLightControlClass();
                // Only color is set, with the same x10 scaling and wrap above 12 as in SetLight.
                Light_Data.Color   = (byte)(Color * 10);

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterLight(EmIndex, LightIndex, Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetConcentOnOff"))
            {
                byte   EmIndex 		   	 = ctrDev_param.param[0];
                byte   ConcentIndex  	 = ctrDev_param.param[1];
                byte   ByteOnOff         = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetConcentOnOff"+
                        "(EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ", ByteOnOff:" + ByteOnOff + ")");

                ConcentControlClass Concent_Data = new ConcentControlClass();
                // ByteOnOff 1 gives OnOff 1, which the field comment lists as Cut Off. Any other
                // value gives 2, listed as Connection.
                if(ByteOnOff == 1){
                    Concent_Data.OnOff = 1;
                }else{
                    Concent_Data.OnOff = 2;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterConcent(EmIndex, ConcentIndex, Concent_Data);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetConcentMode"))
            {
                byte   EmIndex 		   	 = ctrDev_param.param[0];
                byte   ConcentIndex  	 = ctrDev_param.param[1];
                byte   Mode	             = ctrDev_param.param[2];
                DeviceLog("[do_ctrEmm] : SetConcentMode" +
                          "(EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ", Mode:" + Mode + ")");
                //Mode 1=항상모드, 2 = 조건부(예약) 콘센트 모드 설정

                ConcentControlClass Concent_Data = new ConcentControlClass();

                // Only 1 selects mode 1. Every other value, including 0, selects mode 2, so "no
                // change" cannot be requested.
                if (Mode == 1){ //항상모드
                    Concent_Data.Mode = 1;
                }else{ //(예약)조건부모드
                    Concent_Data.Mode = 2;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterConcent(EmIndex, ConcentIndex, Concent_Data);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }
                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("SetConcentCutOff"))
            {
                byte   EmIndex 		   	 = ctrDev_param.param[0];
                byte   ConcentIndex  	 = ctrDev_param.param[1];
                DeviceLog("[do_ctrEmm] : SetConcentCutOff"+
                        "(EmIndex:" + EmIndex + ", ConcentIndex:" + ConcentIndex + ")");

                // Only CutOffValSetting is raised. OnOff and Mode stay 0, so on/off and mode are
                // untouched.
                ConcentControlClass Concent_Data = new ConcentControlClass();
                Concent_Data.CutOffValSetting = true;

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                rev_EM_Data = Send_Set_EnergyMeterConcent(EmIndex, ConcentIndex, Concent_Data);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EmIndex, rev_EM_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;

            }
            //-----------------------------------------------------------------------------------//
            // 특정회로 ON/OFF 제어
            //-----------------------------------------------------------------------------------//
            else if(ctrDev_param.CmdStr.equals("SetCircuitOnOff"))
            {
                byte   CircuitIndex 	= ctrDev_param.param[0];
                byte   ByteOnOff 	    = ctrDev_param.param[1];
                DeviceLog("[do_ctrEmm] : SetCircuitOnOff"+
                        "(CircuitIndex:" + CircuitIndex + ", ByteOnOff:" + ByteOnOff + ")");

                IntPowerControlClass Circuit_Data = new IntPowerControlClass();
                // ByteOnOff 1 gives OnOff 1 (ON in the field comment). Any other value gives 2
                // (OFF).
                if(ByteOnOff == 1){
                    Circuit_Data.OnOff = 1;
                }else{
                    Circuit_Data.OnOff = 2;
                }

                Sdb_DataClasses.IntPowerControllerClass.DataClass rev_PT_Data;
                rev_PT_Data = Send_Set_IntPowerCont(CircuitIndex, Circuit_Data);
                if( rev_PT_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    // The circuit reply updates shared state through a different UpdateVariables
                    // overload than the meter replies.
                    UpdateVariables(rev_PT_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else if(ctrDev_param.CmdStr.equals("SetChangePassword"))
            {
                DeviceLog("[do_ctrEmm] : SetChangePassword()");

                // These password commands take no parameters and report only true or false, so a
                // failure gives -111 with no detail.
                if( Send_SetAll_ChangePassword() == false){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else if(ctrDev_param.CmdStr.equals("SetInitPassword"))
            {
                DeviceLog("[do_ctrEmm] : SetInitPassword()");

                if( Send_SetAll_InitPassword() == false){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            else if(ctrDev_param.CmdStr.equals("Set_BathRoomSensorLight_OnOff"))
            {
                byte SensorIndex = ctrDev_param.param[0];
                byte ByteOnOff   = ctrDev_param.param[1];
                DeviceLog("[do_ctrEmm] : Set_BathRoomSensorLight_OnOff"+
                        "(SensorIndex" + SensorIndex + ", ByteOnOff:" + ByteOnOff + ")");

                // The bathroom sensor light data may not exist. The command is then reported as
                // not ready, with the same code as the polling check.
                if(mDriver.Device.BathRoomSensorLight == null) {
                    Log.w("Sdb_Driver", "[do_ctrEmm] : Set_BathRoomSensorLight_OnOff - BathRoomSensorLight is null !!!");
                    CtrSHMem.retVal = "FAIL;-110";
                    return CtrSHMem.retVal;
                }

                // SensorIndex is a signed byte, so stored values 128 to 255 arrive as negative
                // numbers and are rejected here along with values at or above Count.
                if((SensorIndex < 0) || (SensorIndex >= mDriver.Device.BathRoomSensorLight.Count))
                {
                    Log.w("Sdb_Driver", "[do_ctrEmm] : Set_BathRoomSensorLight_OnOff - SensorIndex Out Of Range !!! (SensorIndex:" + SensorIndex + ", Count:" + mDriver.Device.BathRoomSensorLight.Count + ")");
                    CtrSHMem.retVal = "FAIL;-300";
                    return CtrSHMem.retVal;
                }

                LedLightControlClass Light_Data = new LedLightControlClass();
                if(ByteOnOff == 1){
                    // This sets SensorUseOnOff, not OnOff: 1 gives 1 and any other value gives 2.
                    Light_Data.SensorUseOnOff = 1;
                }else{
                    Light_Data.SensorUseOnOff = 2;
                }

                byte EnergyIndex;
                // Status can still be shorter than Count or hold a null entry. The resulting
                // runtime exception is caught and reported as -100000 instead of escaping to the
                // caller.
                try {
                    EnergyIndex = mDriver.Device.BathRoomSensorLight.Status[SensorIndex].EnergyIndex;
                }
                catch (RuntimeException everything) {
                    LogUtil.errorLogInfo("", "Sdb_Driver", everything);
                    CtrSHMem.retVal = "FAIL;" + "-100000";
                    return CtrSHMem.retVal;
                }
                catch (Exception ee) {
                    Log.w("Sdb_Driver", "[do_ctrEmm] : Set_BathRoomSensorLight_OnOff - Get EmIndex  EXCEPTION Error !!!");
                    LogUtil.errorLogInfo("", "Sdb_Driver", ee);
                    CtrSHMem.retVal = "FAIL;" + "-100000";
                    return CtrSHMem.retVal;
                }

                Sdb_DataClasses.EnergyMeterClass.DataClass rev_EM_Data;
                // The meter is taken from the sensor's EnergyIndex, not from the caller, and the
                // light slot is fixed at EM_SENSOR_LIGHT_ID - 1.
                rev_EM_Data = Send_Set_EnergyMeterLight(EnergyIndex, (byte)(EM_SENSOR_LIGHT_ID - 1), Light_Data, false);
                if( rev_EM_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(EnergyIndex, rev_EM_Data);
                }

                // This runs only after a successful send and after UpdateVariables, so it works
                // from the meter data just returned.
                Update_BathRoomSensorLight();

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }
            //-----------------------------------------------------------------------------------//
            // 스마트폰 조명(컨트롤러 전체) LOCK제어
            //-----------------------------------------------------------------------------------//
            else if(ctrDev_param.CmdStr.equals("Set_SmartPhoneLightControl")) {
                byte ByteOnOff = ctrDev_param.param[0];

                DeviceLog("[do_ctrEmm] : Set_SmartPhoneLightControl"+ "(ByteOnOff:" + ByteOnOff + ")");

                Sdb_DataClasses.EnergyControllerClass.DataClass EC_Data = new Sdb_DataClasses.EnergyControllerClass.DataClass();
                // Polarity is the opposite of AllLightOnOff: 0 clears the flag and any other value
                // sets it.
                if(ByteOnOff == 0){ // OFF
                    EC_Data.SmartPhoneLightControl = Sdb_DataClasses.EnergyControllerClass.DataClass.SMARTPHONE_LIGHT_CTRL_STATUS.CLR;
                }else{             // ON
                    EC_Data.SmartPhoneLightControl = Sdb_DataClasses.EnergyControllerClass.DataClass.SMARTPHONE_LIGHT_CTRL_STATUS.SET;
                }

                Sdb_DataClasses.EnergyControllerClass.DataClass rev_EC_Data;
                rev_EC_Data = Send_Set_EnergyCont(EC_Data);
                if( rev_EC_Data == null){
                    CtrSHMem.retVal = "FAIL;-111";
                    return CtrSHMem.retVal;
                }else{
                    UpdateVariables(rev_EC_Data);
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else if(ctrDev_param.CmdStr.equals("Set_AccPwReset"))
            {
                DeviceLog("[do_ctrEmm] : Set_AccPwReset");
                // This is stricter than the entry check: only polling status 2 is accepted, and
                // statuses other than 0, 1 or 2 are also refused here.
                if( mDriver.Polling.Status == 2) {
                    // Nothing is sent from here. The polling loop is switched to sub-step 10, so
                    // SUCCESS means the request was queued, not that the reset finished.
                    mDriver.Polling.StatusSub = 10;
                }
                else {
                    CtrSHMem.retVal = "FAIL;-110";
                    return CtrSHMem.retVal;
                }

                CtrSHMem.retVal = "SUCCESS";
                return CtrSHMem.retVal;
            }

            else {
                // An unrecognised command name.
                CtrSHMem.retVal = "FAIL;-1";
                return CtrSHMem.retVal;
            }
        }
        // Reached only when parsing succeeded but produced no command name.
        CtrSHMem.retVal = "FAIL;-1";
        return CtrSHMem.retVal;
    }
}
