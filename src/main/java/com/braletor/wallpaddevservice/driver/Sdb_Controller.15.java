package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.WallPadSmartLightSystem.WallPadSmartLight;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager {
        private WallPadSmartLight wallPadSmartLight;
        private Driver mDriver;
        //==================================================
        //--- Alarm Kind	
        public static class ALARM_KIND {
                static public byte NONE	= 0;
                static public byte DCAPU = 1;
                static public byte ENERGYMETER = 2;
                static public byte LIGHT = 3; 
                static public byte ENERGYCONTROLLER = 4;
                                
                static public boolean CheckRange(byte nAlarmKind) {
                        if(nAlarmKind == NONE) return true;
                        if(nAlarmKind == DCAPU) return true;
                        if(nAlarmKind == ENERGYMETER) return true;
                        if(nAlarmKind == LIGHT) return true;
                        if(nAlarmKind == ENERGYCONTROLLER) return true;
                        return false;
                }
                
                static public String ToString(byte nAlarmKind) {
                        if(nAlarmKind == NONE) return "NONE";
                        if(nAlarmKind == DCAPU) return "DCAPU";
                        if(nAlarmKind == ENERGYMETER) return "ENERGYMETER";
                        if(nAlarmKind == LIGHT) return "LIGHT";
                        if(nAlarmKind == ENERGYCONTROLLER) return "ENERGYCONTROLLER";
                        return "UnDefind";
                }                
        }

        //--- Alarm Kind Get
        private byte DB_GetSdbAlarm(){
                if(wallPadSmartLight == null) return ALARM_KIND.NONE;
                WallPadSmartLight.AlarmClass lightAlarm = wallPadSmartLight.GetHeartBeatAlarmStatus();
                if(lightAlarm == null) return ALARM_KIND.NONE;
                    
                byte nRtn = ALARM_KIND.NONE;
                if(lightAlarm.GetAlarm().equals("normal")) nRtn = ALARM_KIND.NONE;
                else{
                        String sTmp = lightAlarm.GetAlarmDevice();
                        nRtn = ALARM_KIND.NONE;
                        // A non-normal alarm with a device name other than these three still
                        // yields NONE. This method never returns ENERGYCONTROLLER.
                        if(sTmp.equals("led_converter")) nRtn = ALARM_KIND.DCAPU;
                        else if(sTmp.equals("em")) nRtn = ALARM_KIND.ENERGYMETER;
                        else if(sTmp.equals("led_light")) nRtn = ALARM_KIND.LIGHT;                        
                }                

                return nRtn;
        }

        //--- Alarm Kind Set
        private boolean DB_SetSdbAlarm(byte nAlarmKind) {
                if(wallPadSmartLight == null) return false;                
                
                //--- Check Param
                if(!ALARM_KIND.CheckRange(nAlarmKind)) {
                        Log.w("Sdb_Driver", "[DB_SetSdbAlarm] Param : Out Of Range !!! (setAlarmKind:"+nAlarmKind+")");
                        return false;
                }
                
                boolean bSetNormal = false;
                // Code 7 is sent only together with bSetNormal true. The three alarm kinds map to
                // codes 0, 1 and 2.
                int nDevCode = 7;
                if(nAlarmKind == ALARM_KIND.NONE) {
                        bSetNormal = true;
                } else if(nAlarmKind == ALARM_KIND.DCAPU) {
                        bSetNormal = false;
                        nDevCode = 0;
                } else if(nAlarmKind == ALARM_KIND.ENERGYMETER) {
                        bSetNormal = false;
                        nDevCode = 1;
                } else if(nAlarmKind == ALARM_KIND.LIGHT) {
                        bSetNormal = false;
                        nDevCode = 2;
                } else {
                        //--- other kinds have no device code and are reported as normal
                        bSetNormal = true;
                }
                return wallPadSmartLight.SetHeartBeatAlarmStatus(bSetNormal, nDevCode);                        
        }        

        private static boolean bEMLightCtrlbyOrder = true;
        private boolean bEMResetRequied;
        private void checkSDB_EM_LightCtrlOption() {
                try
                {
                        WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(ServiceMain.svcContext);
                        int nLightCtrlOption = wallpadDeviceSet.getSDB_EM_Light_Option();
                        // The option value is read before the DB is closed, so the branches below
                        // need no DB access.
                        wallpadDeviceSet.closeDB();
                        
                        // Values other than 140, 141 and 142 leave both flags as they were.
                        // bEMLightCtrlbyOrder is static, so it is shared by every instance, while
                        // bEMResetRequied belongs to this instance.
                        if(nLightCtrlOption == 140) {
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] KITCHEN_EM_BATCH_CTRL");
                                bEMLightCtrlbyOrder = false;
                                bEMResetRequied = false; 
                        } else if(nLightCtrlOption == 141) {
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] KITCHEN_EM_ORDER_CTRL");
                                bEMLightCtrlbyOrder = true;
                                bEMResetRequied = false; 
                        } else if(nLightCtrlOption == 142) {
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] KITCHEN_EM_ORDER_CTRL_RESET");
                                bEMLightCtrlbyOrder = true;
                                bEMResetRequied = true;
                                Log.i("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] Set to KITCHEN_EM_ORDER_CTRL");
                        }
                }
                catch(RuntimeException e) {
                        LogUtil.errorLogInfo("","Sdb_Driver", e);    
                }
                catch(Exception e) {
                        Log.e("Sdb_Driver", "[checkSDB_EM_LightCtrlOption] Exception Error");
                        LogUtil.errorLogInfo("","Sdb_Driver", e);
                }
        }
        private void checkEMReset() {
                try
                {
                        // Only option 142 sets this flag, and it stays set until a reset is sent
                        // and option 141 is saved.
                        if(!bEMResetRequied) return;
                        
                        DeviceLog("[checkEMReset] Start");
                        byte nLow = 0, nHigh = 0;
                        // Only bedroom meters with at least 3 lights get their bit set. Indices 0
                        // to 7 go into nLow, 8 to 14 into nHigh, and meters from 15 on are never
                        // marked. Example: meters 0 and 9 qualify, so nLow gets BIT_ARRAY[0] and
                        // nHigh gets BIT_ARRAY[1].
                        for(int i=0; i<mDriver.Device.BadRoom_Em_Count; i++){
                                if(mDriver.Device.BadRoom_EnergyMeter[i].Info.LightCount < 3) continue;                                         
                                if(i >= 0 && i <= 7) nLow |= BIT_ARRAY[i];
                                else if(8 <= i && i <= 14) nHigh |= BIT_ARRAY[i-8];
                        }   
                        byte[] nResetData = {0x00, nLow, nHigh, 0x00};                                
                        if(sendDeviceReset(nResetData)) {
                                WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(ServiceMain.svcContext);
                                //--- after the reset, switch back to KITCHEN_EM_ORDER_CTRL
                                boolean bRtn = wallpadDeviceSet.setSDB_EM_Light_Option(141);
                                wallpadDeviceSet.closeDB();
                                // The flag is cleared only once the reset was sent and option 141
                                // was stored. If storing fails, the reset is sent again on the
                                // next call.
                                bEMResetRequied = bRtn? false:true;                                 
                        } else {
                                // A failed send keeps the flag set so the reset is retried on the
                                // next call.
                                bEMResetRequied = true;
                        }
                }
                catch(RuntimeException e) {
                        LogUtil.errorLogInfo("","Sdb_Driver", e);    
                }
                catch(Exception e) {
                        Log.e("Sdb_Driver", "[checkEMReset] Exception Error");
                        LogUtil.errorLogInfo("","Sdb_Driver", e);
                }
        }
                               
        //==================================================
        //--- Common Function   
        //--- 1Byte No Info 0xFF...
        private boolean CheckNoInfoValue(byte nValue){
                // 0xFF in every byte of a field means the device sent no value. In the multi-byte
                // forms all bytes must be 0xFF, so 0xFF,0xFE counts as a real value.
                if(nValue == (byte)0xFF) return true;
                else return false;
        }
        //--- 2Byte No Info 0xFFFF...
        private boolean CheckNoInfoValue(byte nValue_Low, byte nValue_High){
                if(nValue_Low == (byte)0xFF && nValue_High == (byte)0xFF) return true;
                else return false;
        }
        //--- 3Byte No Info 0xFFFFFF...
        private boolean CheckNoInfoValue(byte nValue_Low, byte nValue_Middle, byte nValue_High){
                if(nValue_Low == (byte)0xFF && nValue_Middle == (byte)0xFF && nValue_High == (byte)0xFF) return true;
                else return false;        
        }
                                
        public static class CMDList {
                 //=======================================================
                 // Comm Port Req
                 //=======================================================
                public static final class Req{
                         public static final byte GetInfo_EnergyCont            = 0x01;
                         public static final byte GetInfo_EnergyMeter           = 0x02;
                         public static final byte GetInfo_IntPowerCont          = 0x03;
                         public static final byte GetInfo_DcApu                  = 0x04;
                         public static final byte GetInfo_LedLight              = 0x05;
                         public static final byte GetInfo_Concent               = 0x06;
                         public static final byte SetAll_DeviceReset            = 0x07;
                         public static final byte SetAll_TimeSetting            = 0x08;
                         public static final byte SetAll_ChangePassword         = 0x0B;
                         public static final byte Get_EnergyCont                = 0x11;
                         public static final byte Get_EnergyMeter               = 0x12;
                         public static final byte Get_EnergyMeterLightExp       = 0x13;
                         public static final byte Get_IntPowerCont              = 0x14;
                         public static final byte Get_DcApu                      = 0x15;
                         public static final byte Set_EnergyCont                = 0x21;
                         public static final byte Set_EnergyMeterLight          = 0x22;
                         public static final byte Set_EnergyMeterConcent        = 0x23;
                         public static final byte Set_IntPowerCont              = 0x24;
                         public static final byte Set_DcApu                      = 0x25;
                         public static final byte Set_EnergyMeterLightMode      = 0x27;
                         public static final byte Set_EnergyMeterAllLightCtrl   = 0x28;
                         public static final byte GetComm_Transaction           = 0x31;
                }
        }
        //==================================================
        //=======================================================
        //--- Concent Power..
        public class ConcentControlClass{
                public byte OnOff = 0;
                public boolean CutOffConcentAccPw_Reset = false;
                public boolean AlwaysConcentAccPw_Reset = false;
                public byte Mode = 0;
                public boolean CutOffValSetting = false;
                
                public boolean CheckRange() {                                        
                        // OnOff and Mode accept only 0, 1 or 2. The reset and setting flags are
                        // not checked.
                        if(OnOff != 0 && OnOff != 1 && OnOff != 2){ Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")"); return false;} 
                        if(Mode != 0 && Mode != 1 && Mode != 2){ Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:"+Mode+")"); return false;}
                        return true;
                }
        }
        //=======================================================
        //--- Inteligent Power 
        public class IntPowerControlClass {
                public byte OnOff = 0;
                public boolean AccPw_Reset = false;

                public boolean CheckRange() {                        
                        // OnOff accepts only 0, 1 or 2.
                        if(OnOff != 0 && OnOff != 1 && OnOff != 2){ Log.w("Sdb_Driver", "[IntPowerControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")"); return false;} 
                        return true;
                }
        }
        //=======================================================
        //--- LED Light 
        public class LedLightControlClass{
                /**
                 * OnOff and SensorUseOnOff default to -1 and accept only -1, 1 or 2. Unlike the
                 * other control classes, 0 is rejected here.
                 */
                public byte OnOff = -1;
                public byte Dimming = -1;
                public byte Color = -1;
                public boolean DetectionCountReset = false;
                public byte SensorUseOnOff = -1;
                public byte SensorLevel = -1;
                
                public boolean CheckRange() {                        
                        //--- Change Range
                        if(OnOff != -1 && OnOff != 1 && OnOff != 2){ Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")"); return false;}
                        // Because byte is signed, (byte)0xFF is the same value as the -1 default,
                        // so an unset field passes. Other values must lie from 0 to 0x64 (100),
                        // and anything above 127 is negative and fails.
                        if(Dimming != (byte)0xFF && (Dimming < (byte)0x00 || Dimming > (byte)0x64)) {Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] Dimming - Out of Range !!! (Dimming:"+Dimming+")"); return false;}
                        if(Color != (byte)0xFF && (Color < (byte)0x00 || Color > (byte)0x64)) {Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] Color - Out of Range !!! (Color:"+Color+")"); return false;}
                        if(SensorUseOnOff != -1 && SensorUseOnOff != 1 && SensorUseOnOff != 2){ Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] SensorUseOnOff - Out of Range !!! (SensorUseOnOff:"+SensorUseOnOff+")"); return false;}
                        if(SensorLevel != (byte)0xFF && (SensorLevel < (byte)0x00 || SensorLevel > (byte)0x64)) {Log.w("Sdb_Driver", "[LedLightControlClass.CheckRange] SensorLevel - Out of Range !!! (SensorLevel:"+SensorLevel+")"); return false;}
                        return true;
                }
        }
        //=======================================================
        //--- Driver Class
        public class Driver{
                private boolean Reset;                
                private PollingList Polling;
                private AlarmList Alarm;
                private DeviceList Device; 
                
                private boolean GetReset(){ return Reset; }
                private void SetReset( boolean bReset ){ Reset = bReset; }
                 
                public ConcentAccVal_Monitoring ConAcc_Monitor;
                //--- constructor
                public Driver()
                {
                        // A new Driver starts in the reset state.
                        Reset = true;
                        Polling = new PollingList();                        
                        Device = new DeviceList();
                        Alarm = new AlarmList();
                        ConAcc_Monitor = new ConcentAccVal_Monitoring();
                }
                
                public class AlarmList{ 
                        public byte AlarmKind;  
                        public DcApuClass DcApu;  
                        public EnergyMeterClass LivingRoom_EnergyMeter;  
                        public byte BadRoom_Em_Count;
                        /**
                         * Stays null until setBadRoom_EnergyMeter succeeds. The count and the
                         * array are always set together there, so loops bounded by
                         * BadRoom_Em_Count stay in range.
                         */
                        public EnergyMeterClass[] BadRoom_EnergyMeter;
                        public AlarmSettingValueClass AlarmSettingValue;    
                        public ReleaseCheckClass BatchOff_ReleaseCheck;
                        
                        //--- constructor
                        public AlarmList(){
                                // Starts with no alarm. Bedroom meters stay absent until
                                // setBadRoom_EnergyMeter is called.
                                AlarmKind = ALARM_KIND.NONE;
                                DcApu = new DcApuClass();
                                LivingRoom_EnergyMeter = new EnergyMeterClass();
                                BadRoom_Em_Count = 0;
                                BadRoom_EnergyMeter = null;
                                AlarmSettingValue = new AlarmSettingValueClass();
                                // The batch-off release window is 30 seconds.
                                BatchOff_ReleaseCheck = new ReleaseCheckClass(30);                                
                        }
                        
                        public String ToString(){
                                String sLog = "================================================\r\n"
                                                        +"[[ Alarm Status List ]] \r\n"
                                                        +"================================================\r\n"                                                           
                                                        +"AlarmKind : " + ALARM_KIND.ToString(AlarmKind)+"\r\n";
                                // With no alarm only the header is logged and the per-device
                                // details are skipped.
                                if(AlarmKind == ALARM_KIND.NONE) return sLog + "================================================\r\n";
                                sLog += DcApu.ToString();
                                sLog += "----------------------------------------\r\n";
                                sLog += LivingRoom_EnergyMeter.ToString("LivingRoom EM - Alarm Status");
                                sLog += "----------------------------------------\r\n";
                                for(byte i=0;i<BadRoom_Em_Count; ++i) {
                                        sLog += BadRoom_EnergyMeter[i].ToString("BadRoom EM #"+(i+1)+" - Alarm Status");
                                        sLog += "----------------------------------------\r\n";
                                }                                                                
                                return sLog + "================================================\r\n";                          
                        }
                        
                        /**
                         * Checks run in a fixed order: DC-APU, living room board, living room
                         * lights, then each bedroom board followed by its lights, then the energy
                         * controller. The first fault found is the only kind returned, so when
                         * several exist the earlier one hides the rest.
                         */
                        public byte FaultCheck() {
                                int i=0;
                                
                                //--- DcApu Check
                                if(DcApu != null) {
                                    if(DcApu.FaultCheck()) return ALARM_KIND.DCAPU;
                                }
                                
                                //--- LivingRoom EnergyMeter Check
                                if(LivingRoom_EnergyMeter != null) {
                                        if(LivingRoom_EnergyMeter.Board.FaultCheck()) return ALARM_KIND.ENERGYMETER;
                                        if(LivingRoom_EnergyMeter.LightFaultCheck()) return ALARM_KIND.LIGHT;
                                }
                                
                                //--- BadRoom EnergyMeter Check
                                if(BadRoom_Em_Count > 0) {
                                        for(i=0; i<BadRoom_Em_Count; ++i) {
                                                //--- Board Check
                                                if(BadRoom_EnergyMeter[i].Board.FaultCheck())  return ALARM_KIND.ENERGYMETER;
                                                if(BadRoom_EnergyMeter[i].LightFaultCheck()) return ALARM_KIND.LIGHT;
                                        }
                                }

                                //--- EnergyController Check
                                if(ServiceMain.sdb_Controller.GetTransactionReport(0).contains("FAIL"))
                                {
                                    return ALARM_KIND.ENERGYCONTROLLER;
                                }
                                return ALARM_KIND.NONE;
                        }

                        public int setBadRoom_EnergyMeter(byte nCount){
                                // Counts of zero or less return -1 and keep the old array. Because
                                // the parameter is a byte, counts above 127 arrive negative and
                                // are rejected too.
                                if(nCount <= 0) return -1;
                                BadRoom_Em_Count = nCount;                                
                                // Every bedroom meter is replaced with a fresh object, so any
                                // earlier fault flags and light setup are lost.
                                BadRoom_EnergyMeter = new EnergyMeterClass[nCount];
                                for(int i=0; i<nCount; ++i) {
                                        BadRoom_EnergyMeter[i] = new EnergyMeterClass();
                                }
                                return 0;
                        }

                        private class EnergyMeterClass{          
                                private FaultClass Board;
                                public byte LightCount;
                                private FaultClass[]Light;       
                                /**
                                 * Null until setLight succeeds, like Light.
                                 */
                                private ReleaseCheckClass[]Light_ReleaseCheck;
                                
                                //--- constructor
                                public EnergyMeterClass(){
                                        Board = new FaultClass();
                                        LightCount = 0;
                                        Light = null;
                                }
                                
                                /**
                                 * Same rules as setBadRoom_EnergyMeter: a non-positive count
                                 * returns -1 and changes nothing. Each light gets its own 30
                                 * second release check.
                                 */
                                public int setLight(byte nCount){
                                        if(nCount <= 0) return -1;
                                        LightCount = nCount;
                                        Light = new FaultClass[nCount];
                                        Light_ReleaseCheck = new ReleaseCheckClass[nCount];
                                        for(int i=0; i<nCount; ++i) {
                                                Light[i] = new FaultClass();
                                                Light_ReleaseCheck[i] = new ReleaseCheckClass(30);
                                        }
                                        return 0;
                                }

                                public boolean LightFaultCheck(){
                                        if(Light == null) return false;
                                        // A mismatch between Light and LightCount is treated as no
                                        // fault rather than read out of range.
                                        if(Light.length != LightCount) return false;
                                        for(byte i=0; i<LightCount; ++i) {
                                                if(Light[i].FaultCheck()) return true;
                                        }
                                        return false;
                                }
                                
                                public String ToString( String sTag ){
                                        String sLog = "[[ "+sTag+" ]]\r\n";
                                        sLog += Board.ToString("Board")+"\r\n";
                                        sLog += "LightCount : "+LightCount+"\r\n";
                                        // With LightCount 0 no light lines are added.
                                        for(byte i=0;i<LightCount;++i)sLog += Light[i].ToString("Light "+(i+1));
                                        return sLog;
                                }
                        }
                
                        private class DcApuClass{
                                public byte SMPS_Count;
                                public SMPSClass[]SMPS;
                                public boolean DcApu_ForceOff;
                                
                                //--- constructor
                                public DcApuClass(){
                                        SMPS_Count = 0;
                                        DcApu_ForceOff = false;
                                        SMPS = null;
                                }
                            
                                /**
                                 * Same rules as setBadRoom_EnergyMeter: a non-positive count
                                 * returns -1 and leaves the SMPS array unchanged.
                                 */
                                public int setSMPS(byte nCount){
                                        if(nCount <= 0) return -1;
                                        SMPS_Count = nCount;
                                        SMPS = new SMPSClass[nCount];
                                        for(int i=0; i<nCount; ++i) {
                                                SMPS[i] = new SMPSClass();
                                        }
                                        return 0;
                                }
                                
                                public boolean FaultCheck(){
                                        // The SMPS count and array are checked before
                                        // DcApu_ForceOff, so a forced off reports no fault until
                                        // setSMPS has run with a positive count.
                                        if(SMPS_Count <= 0) return false;
                                        if(SMPS == null) return false;
                                        if(SMPS.length != SMPS_Count) return false;
                                        if(DcApu_ForceOff) return true;
                                        for(byte i=0; i<SMPS_Count; ++i) {
                                            if(SMPS[i].Volt == true) return true;
                                            if(SMPS[i].Overload == true) return true;
                                            if(SMPS[i].OverPower == true) return true;
                                        }
                                        return false;
                                }
                                
                                public String ToString(){                                        
                                        String sLog = "[[ DC-APU Alarm Status ]] \r\n"
                                                        +"DcApu_ForceOff : "+DcApu_ForceOff+"\r\n"
                                                        +"SMPS.length : "+SMPS.length+"\r\n";
                                        
                                        for(byte i=0; i<SMPS_Count; ++i) {
                                                sLog += "SMPS#"+(i+1)+" : ";
                                                if(SMPS[i].Volt == true) sLog += "Volt - O  , ";
                                                else sLog += "Volt -    , ";  
                                                if(SMPS[i].Overload == true) sLog += "Overload - O";
                                                else sLog += "Overload -  ";
                                                if(SMPS[i].OverPower == true) sLog += "OverPower - O";
                                                else sLog += "OverPower -  ";
                                                sLog += "\r\n";
                                        }
                                        return sLog;
                                }
                                    
                                public class SMPSClass{
                                        public boolean Volt = false;            //Fault
                                        public boolean Overload = false;        //Fault 
                                        /**
                                         * Overload_CheckTick and Overload_Current are not read by
                                         * FaultCheck. Only the three boolean flags count as
                                         * faults.
                                         */
                                        public long Overload_CheckTick = 0;
                                        public double Overload_Current = 0;
                                        public boolean OverPower = false;       //Fault                                                   
                                }  
                        }
                        
                        private class FaultClass{
                                public boolean Volt;         //Fault
                                public boolean Volt_Ch2;     //Fault
                                public boolean Temp;         //Fault
                                
                                /**
                                 * Any one of the three flags makes the board or light count as
                                 * faulted.
                                 */
                                public boolean FaultCheck(){
                                        if(Volt) return true;
                                        if(Volt_Ch2) return true;
                                        if(Temp) return true;
                                        return false;
                                }
                                
                                public String ToString(String sTag){                                        
                                        return "["+sTag+"] - Volt : "+((Volt==true)? "O":" ")+" , Volt_Ch2 : "+((Volt_Ch2==true)? "O":" ")+" , Temp : "+((Temp==true)? "O":" ")+"\r\n";
                                }
                        }
                        public class AlarmSettingValueClass{
                                public final double STANDARD_VOLT;
                                public double EmMaxVolt;
                                public double EmMinVolt;
                                public double EmTemp;
                                public double LightMaxVolt;
                                public double LightMinVolt;
                                public double LightTemp;
                                public double DcApu_PwTotal;
                                public double DcApu_PwCh1;
                                public double DcApu_PwCh2;
                                
                                public AlarmSettingValueClass(){
                                        // Thresholds sit around STANDARD_VOLT. Energy meters allow
                                        // 43 to 51 V, which is 5 V below and 3 V above 48. Lights
                                        // allow 41 to 50 V, which is 7 V below and 2 V above.
                                        // Units are V, ℃ and W, as ToString prints them.
                                        STANDARD_VOLT = 48.0;
                                        EmMaxVolt = 51.0;
                                        EmMinVolt = 43.0;
                                        EmTemp = 60;
                                        LightMaxVolt = 50.0;
                                        LightMinVolt = 41.0;
                                        LightTemp = 80;
                                        DcApu_PwTotal = 425.0;
                                        // Both per-channel DC-APU power limits start at 0; only
                                        // the 425 W total has a nonzero default.
                                        DcApu_PwCh1 = 0;
                                        DcApu_PwCh2 =0;                                    
                                }
                                
                                public String ToString(){
                                        return "----------------------------------------\r\n"
                                                + "[[ AlarmSettingValue ]] \r\n"
                                                + "----------------------------------------\r\n"
                                                + "EmMaxVolt : " + EmMaxVolt + " V\r\n"
                                                + "EmMinVolt : " + EmMinVolt + " V\r\n"
                                                + "EmTemp    : " + EmTemp + " ℃\r\n\r\n"
                                                + "LightMaxVolt : " + LightMaxVolt + " V\r\n"
                                                + "LightMinVolt : " + LightMinVolt + " V\r\n"
                                                + "LightTemp    : " + LightTemp + " ℃\r\n\r\n"
                                                + "DcApu_PwTotal : " + DcApu_PwTotal + " W\r\n"
                                                + "DcApu_PwCh1   : " + DcApu_PwCh1 + " W\r\n"
                                                + "DcApu_PwCh2   : " + DcApu_PwCh2 + " W\r\n"
                                                + "----------------------------------------\r\n";
                                }
                        }
                        public class ReleaseCheckClass{
                                private long CheckTimeTick;
                                private long ReleaseTimeTick;
                                private boolean Release;
                                
                                //--- Create (second)
                                public ReleaseCheckClass(long nCheckTimeSec){
                                        // Accepted range is 1 to 360 seconds; anything else falls
                                        // back to 60. Example: 30 gives CheckTimeTick 30000 ms.
                                        if( nCheckTimeSec <= 0 || nCheckTimeSec > 360 ){
                                                Log.w("Sdb_Driver", "[ReleaseCheckClass] Create : Param Out Of Range !!! (nCheckTimeSec : "+nCheckTimeSec+")");
                                                nCheckTimeSec = 60;
                                        }
                                        Release = false;
                                        ReleaseTimeTick = 0;
                                        CheckTimeTick = nCheckTimeSec * 1000;                                
                                }
                                
                                public boolean GetRelease(){
                                        //--- if false, Check Time 
                                        if( !Release ){
                                                long nCurTick = System.currentTimeMillis(); 
                                                // ReleaseTimeTick starts at 0, so GetRelease returns
                                                // true on its first call unless ResetReleaseTimeTick
                                                // ran first. Math.abs also releases when the clock
                                                // moves backward by more than the window. Example
                                                // with 30 s: a reset at t gives false at t+30000 and
                                                // true at t+30001.
                                                if( Math.abs(nCurTick - ReleaseTimeTick) > CheckTimeTick ) Release = true;
                                        }
                                        // Once Release becomes true it stays true until
                                        // ResetReleaseTimeTick clears it.
                                        return Release;
                                }
                                
                                public void ResetReleaseTimeTick(){
                                        ReleaseTimeTick = System.currentTimeMillis();
                                        Release = false;
                                }
                        }
                }       
        }
}
