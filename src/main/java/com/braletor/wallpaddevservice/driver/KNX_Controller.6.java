package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;

/**
 * Builds and sends the set frames for energy meters, light switches and concents, and parses the
 * master controller status reply. Every send method returns null both when its parameters are
 * rejected and when the reply cannot be parsed.
 */
public class KNX_Controller extends DeviceManager{

    private Driver mDriver;

    /**
     * Nested Classes
     ***********************************************************************************************/
    public class ConcentControlClass{
        public byte OnOff = 0;

        public boolean CutOffConcentAccPw_Reset = false;
        public boolean AlwaysConcentAccPw_Reset = false;

        public byte Mode = 0;

        public boolean CutOffValSetting = false;

        /**
         * OnOff and Mode each accept only 0, 1 or 2. Anything else is logged and rejected before a
         * frame is built.
         */
        public boolean CheckRange(){
            if( (OnOff != 0) &&
                (OnOff != 1) &&
                (OnOff != 2) )
            {
                Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")");
                return false;
            }

            if( (Mode != 0) &&
                (Mode != 1) &&
                (Mode != 2) )
            {
                Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:"+Mode+")");
                return false;
            }

            return true;
        }
    }

    /** **********************************************************************************************
     * Set
     ***********************************************************************************************/
    // ------------------------------
    // Energy Meter
    // ------------------------------
    public static byte EM_INDEX_LIVING = -1;

    /**
     * Sends command 35 to the living meter. LightIndex -1 applies the value to every light; any
     * other index sets only that light and writes 0x00 for the rest. Type 0 writes
     * LightControl.OnOff into the first byte of each light, and Type 1 writes LightControl.Dimming
     * into the second. Concent bytes are always 0x00. The concent count comes from
     * GetConcentCount(EM_INDEX_LIVING) rather than from an EmIndex argument.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterLivingLight(byte LightIndex, LightControlClass LightControl, int Type){
        do{
            // Nothing is sent while GetReset() is true. This early return and the parameter checks
            // below do not call AddDoCount, so only actual exchanges are counted.
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterLivingLightAll]"+" Start");

            byte LightCount = (byte)mDriver.Device.GetLivingLightCount();
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EM_INDEX_LIVING);

            // Count When Fail Skip Check
            if(LightCount == 0){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterLivingLightAll]"+" GetLivingLightCount result = 0 .... ");
                return null;
            }

            if((LightIndex != -1) && (LightIndex >= LightCount)){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterLivingLightAll] Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
                return null;
            }

            if(LightControl == null){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterLivingLightAll]"+" Param : LightControl is null !!!");
                return null;
            }

            if(!LightControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLivingLightAll]" + " Param : LightControl.CheckRange() Error !!!");
                return null;
            }

            // Layout: meter number, 0x00, light count, 3 bytes per light, concent count, 1 byte
            // per concent. For 3 lights and 2 concents: 4 + 9 + 2 = 15 bytes.
            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];

            int x = 0;
            // The living meter is always addressed as number 1 in the first byte.
            ParamBytes[x++] = (byte)1;
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            if(Type == 0) {
                for (byte ii = 0; ii < LightCount; ii++) {
                    ParamBytes[x++] = (LightIndex == -1) ? LightControl.OnOff : (ii == LightIndex) ? LightControl.OnOff : 0x00;
                    ParamBytes[x++] = 0x00; // Dimming
                    ParamBytes[x++] = 0x00; // Reserved
                }
            }else if(Type == 1) {
                for (byte ii = 0; ii < LightCount; ii++) {
                    ParamBytes[x++] = 0x00; // Reserved
                    ParamBytes[x++] = (LightIndex == -1) ? LightControl.Dimming : (ii == LightIndex) ? LightControl.Dimming : 0x00;
                    ParamBytes[x++] = 0x00; // Reserved
                }
            } else {
                // Unknown type: one reserved byte per light
                for (byte ii = 0; ii < LightCount; ii++) {
                    ParamBytes[x++] = 0x00; // Reserved
                }
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                ParamBytes[x++] = 0x00; // Reserved
            }
            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)35, ParamBytes);
            // Reply parsing uses the same command 35 and meter number 1 as the request.
            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = LivingEnergyMeter_ReplyParsing((byte)35, (byte)1,RecvFrame);
            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterLivingLightAll]"+" Reply is null");
                this.AddDoCount(false);
                // The break leaves the do/while(false), so the failure falls through to the shared
                // return null after the failed exchange is counted.
                break; // Error Case
            }

            // Success Case
            AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    /**
     * Builds the same frame as the living version but sends it with command 36 to the meter chosen
     * by EmIndex. Only the OnOff byte of each light is written. EmIndex is checked by CheckEmIndex
     * before any count is read.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterBadLight(byte EmIndex, byte LightIndex, LightControlClass LightControl){
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterLight]"+" Start");

            if(!mDriver.Device.CheckEmIndex(EmIndex)){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]"+" Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
                return null;
            }

            byte LightCount = (byte)mDriver.Device.GetBadLightCount(EmIndex);
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EmIndex);

            // Count When Fail Skip Check
            if(LightCount == 0){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]" + " GetLightCount(" + EmIndex + ") result = 0 .... ");
                return null;
            }

            if((LightIndex != -1) && (LightIndex >= LightCount)){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]"+" Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
                return null;
            }

            if(LightControl == null){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]"+" Param : LedLightControl is null !!!");
                return null;
            }

            if(!LightControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterLight]" + " Param : LedLightControl.CheckRange() Error !!!");
                return null;
            }


            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];

            int x = 0;
            // Meter numbers in the frame are one-based: EmIndex 0 is sent as 1, and EmIndex 2 as
            // 3.
            ParamBytes[x++] = (byte)(EmIndex+1);
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                ParamBytes[x++] = (LightIndex == -1) ? LightControl.OnOff: (ii == LightIndex) ? LightControl.OnOff : 0x00;
                ParamBytes[x++] = 0x00;    // Dimming
                ParamBytes[x++] = 0x00;    // Reserved
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                ParamBytes[x++] = 0x00; // Reserved
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)36, ParamBytes);

            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = BadEnergyMeter_ReplyParsing((byte)36,EmIndex,RecvFrame);

            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterLight]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }
            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    // ------------------------------
    // Light Switch
    // ------------------------------
    private KNX_DataClasses.LightSwithcClass.DataClass Send_Set_LightSwitch(byte EmIndex, byte LightIndex, LightControlClass LightControl){
        // Sends command 37 to a light switch unit. Unlike the energy meter frames, each switch
        // takes one byte and there is no concent section.
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_LightSwitch]"+" Start");

            if(!mDriver.Device.CheckEmIndex(EmIndex)){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]"+" Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
                return null;
            }

            byte LightCount = (byte)mDriver.Device.GetLightSwitchCount(EmIndex);

            // Count When Fail Skip Check
            if(LightCount == 0){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]" + " GetLightSwitchCount(" + EmIndex + ") result = 0 .... ");
                return null;
            }

            if((LightIndex != -1) && (LightIndex >= LightCount)){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]"+" Param : LightIndex - Out Of Range !!! (LightIndex:"+LightIndex+", LightCount:"+LightCount+")");
                return null;
            }

            if(LightControl == null){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]"+" Param : LedLightControl is null !!!");
                return null;
            }

            if(!LightControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_LightSwitch]" + " Param : LedLightControl.CheckRange() Error !!!");
                return null;
            }

            // 3 header bytes plus one byte per switch, so 4 switches give 7 bytes.
            byte[] ParamBytes = new byte[(byte) (3 + (LightCount * 1))];
            int x = 0;
            ParamBytes[x++] = (byte)(EmIndex+1);
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                // With LightIndex -1 every switch gets the same OnOff value.
                if(LightIndex == -1){
                    ParamBytes[x++] = LightControl.OnOff;
                }else{
                    // When a single switch is targeted, the others are resent with their cached
                    // state. The cache in Light_Switch_Class[EmIndex] must therefore hold at least
                    // LightCount entries.
                    if(ii == LightIndex){
                        ParamBytes[x++] = LightControl.OnOff;
                    }else{
                        // Keep the current state of the other switches (1: on, 2: off)
                        byte LightStatus = (byte)((mDriver.Device.Light_Switch_Class[EmIndex].Data.LightSwitch[ii].Data.OnOff) ? 1 : 2);
                        ParamBytes[x++] = LightStatus;
                    }
                }
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)37, ParamBytes);

            KNX_DataClasses.LightSwithcClass.DataClass Result_Parsed = LightSwitch_ReplyParsing((byte)37,EmIndex,RecvFrame);

            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_LightSwitch]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }
            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    // ------------------------------
    // Concent
    // ------------------------------
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterLivingConcent(byte ConcentIndex, ConcentControlClass ConcentControl){
        // Sends command 35 like the living light method, but all light bytes are 0x00 and only
        // concent bytes carry values. Only the concent count must be non-zero. With no lights, the
        // light section is just the 0x00 count byte.
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterConcent]"+" Start");

            byte LightCount = (byte)mDriver.Device.GetLivingLightCount();
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EM_INDEX_LIVING);

            // Count When Fail Skip Check
            if(ConcentCount == 0){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]" + " GetConcentCount(" + 1+ ") result = 0 .... ");
                return null;
            }

            if((ConcentIndex != -1) && (ConcentIndex >= ConcentCount)){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent] Param : LightIndex - Out Of Range !!! (ConcentIndex:"+ConcentIndex+", ConcentCount:"+ConcentCount+")");
                return null;
            }

            if(ConcentControl == null){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]"+" Param : ConcentControl is null !!!");
                return null;
            }

            if(!ConcentControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " Param : ConcentControl.CheckRange() Error !!!");
                return null;
            }

            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];

            int x = 0;
            ParamBytes[x++] = (byte)1;
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                ParamBytes[x++] = 0x00; // OnOff
                ParamBytes[x++] = 0x00; // Dimming
                ParamBytes[x++] = 0x00; // Reserved
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                // The concent byte packs OnOff into bits 0-2 and Mode into bits 4-5. OnOff 1 with
                // Mode 2 gives 0x20 | 0x01 = 0x21. The value is the same for every concent; only
                // the index selection varies per iteration.
                byte ConcentStatus = (byte)(ConcentControl.OnOff & 0x07);
                int  ConcentMode   = (ConcentControl.Mode <<4) & 0x30;
                ConcentStatus = (byte)((byte)ConcentMode | (byte)ConcentStatus);
                // When a single ConcentIndex is given, the untargeted concents are sent as 0x00.
                ParamBytes[x++] = (byte)((ConcentIndex == -1) ?  ConcentStatus : (ConcentNo == ConcentIndex) ? ConcentStatus : 0x00);
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)35, ParamBytes);
            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = LivingEnergyMeter_ReplyParsing((byte)35, (byte)1,RecvFrame);
            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterConcent]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }

            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    /**
     * Concent counterpart of Send_Set_EnergyMeterBadLight. It sends command 36 to the meter chosen
     * by EmIndex, with all light bytes 0x00 and concent bytes packed as in the living version.
     */
    private KNX_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterConcent(byte EmIndex, byte ConcentIndex, ConcentControlClass ConcentControl){
        do{
            if(mDriver.GetReset()) return null;
            DeviceLog("[Send_Set_EnergyMeterConcent]"+" Start");

            if(!mDriver.Device.CheckEmIndex(EmIndex)){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " Param : EmIndex - Out Of Range !!! (EmIndex:"+EmIndex+")");
                return null;
            }

            byte LightCount = (byte)mDriver.Device.GetBadLightCount(EmIndex);
            byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EmIndex);

            // Count When Fail Skip Check
            if(ConcentCount == 0){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " GetConcentCount(" + EmIndex+ ") result = 0 .... ");
                return null;
            }

            if((ConcentIndex != -1) && (ConcentIndex >= ConcentCount)){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]"+" Param : LightIndex - Out Of Range !!! (ConcentIndex:"+ConcentIndex+", ConcentCount:"+ConcentCount+")");
                return null;
            }

            if(ConcentControl == null){
                Log.w("KNX_Driver","[Send_Set_EnergyMeterConcent]"+" Param : ConcentControl is null !!!");
                return null;
            }

            if(!ConcentControl.CheckRange()){
                Log.w("KNX_Driver", "[Send_Set_EnergyMeterConcent]" + " Param : ConcentControl.CheckRange() Error !!!");
                return null;
            }

            byte[] ParamBytes = new byte[(byte) (4 + (LightCount * 3) + (ConcentCount * 1))];
            int x = 0;
            ParamBytes[x++] = (byte)(EmIndex+1);
            ParamBytes[x++] = 0x00;
            ParamBytes[x++] = (byte)LightCount;
            for(byte ii =0; ii < LightCount; ii++){
                ParamBytes[x++] = 0x00; // OnOff
                ParamBytes[x++] = 0x00; // Dimming
                ParamBytes[x++] = 0x00; // Reserved
            }
            ParamBytes[x++] = (byte)ConcentCount;
            for(byte ConcentNo=0; ConcentNo < ConcentCount; ConcentNo++){
                byte ConcentStatus = (byte)(ConcentControl.OnOff & 0x07);
                int  ConcentMode   = (ConcentControl.Mode <<4) & 0x30;
                ConcentStatus = (byte)((byte)ConcentMode | (byte)ConcentStatus);
                ParamBytes[x++] = (byte)((ConcentIndex == -1) ?  ConcentStatus : (ConcentNo == ConcentIndex) ? ConcentStatus : 0x00);
            }

            // Frame 설정
            byte[] RecvFrame = SendNRead_Variable((byte)1, (byte)36, ParamBytes);

            KNX_DataClasses.EnergyMeterClass.DataClass Result_Parsed = BadEnergyMeter_ReplyParsing((byte)36,EmIndex,RecvFrame);
            if(Result_Parsed == null) {
                DeviceLog("[Send_Set_EnergyMeterConcent]"+" Reply is null");
                this.AddDoCount(false);
                break; // Error Case
            }
            // Success Case
            this.AddDoCount(true);
            return Result_Parsed;
        }while(false);
        return null;
    }

    /** **********************************************************************************************
     * Data Parsing
     ***********************************************************************************************/
    private KNX_DataClasses.MasterControllerClass.DataClass MasterCont_ReplyParsing(byte[] Reply_DataArr){
        // Parses the five-byte master controller status. Any unexpected bit or out-of-range field
        // rejects the whole reply with null. Bytes past the fifth are ignored.
        do{
            if(Reply_DataArr == null){
                DeviceLog("[MasterCont_ReplyParsing]"+" Reply is null");
                break;
            }

            int x = 0;
            // All five status bytes are read by fixed position, so shorter replies are rejected
            // before any index is used.
            if(Reply_DataArr.length < 5){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] Reply.length  fail #1 ... "+Reply_DataArr.length );
                break;
            }

            // D0
            byte RawData;
            boolean Fault_PowerFault = false;
            boolean Fault_KnxGwSet = false;
            boolean Fault_KnxGwComm = false;
            boolean Fault_EmComm = false;
            boolean Fault_LightSwitchComm = false;

            RawData = Reply_DataArr[x++];

            // D0.7 Reset
            if((RawData & (byte)0x80) != 0){
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","Master Controller [RESET] Detection ");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
                DriverReset();
                return null;
            }

            // A power fault is only flagged and logged; parsing continues.
            if((RawData & 0x01) != 0){
                Fault_PowerFault = true;
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","Master Controller [PowerFault] Detection ");
                Log.i("KNX_Driver","====================================================================");
                Log.i("KNX_Driver","====================================================================");
            }

            // D1
            RawData = Reply_DataArr[x++];
            // D1 bits 0, 1, 4 and 5 are independent fault flags. Bits 2 and 3 are not examined.
            if((RawData & 0x01) != 0){
                Fault_KnxGwSet = true;
            }

            if((RawData & 0x02) != 0){
                Fault_KnxGwComm = true;
            }

            if((RawData & 0x10) != 0){
                Fault_EmComm = true;
            }

            if((RawData & 0x20) != 0){
                Fault_LightSwitchComm = true;
            }

            // Bits 6 and 7 of D1 must be clear, otherwise the reply is rejected.
            if((RawData & (byte)0xC0) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D2 : Unused Bit Set !!! "+String.format("0x%02X" , RawData));
                break;
            }

            // D2
            byte RawData_OutingStatus = 0x00;

            RawData_OutingStatus = Reply_DataArr[x++];

            // The outing status uses the whole D2 byte without masking. After the range check, any
            // bit above bit 1 still rejects it.
            if(!KNX_DataClasses.MasterControllerClass.DataClass.OUTING_STATUS.CheckRange(RawData_OutingStatus)){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D3 : OUTING_STATUS Out Of Range !!! "+String.format("0x%02X" , RawData_OutingStatus));
                break;
            }

            // D2.7~2
            if((RawData_OutingStatus & (byte)0xFC) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D3 : Unused Bit Set !!! "+String.format("0x%02X" , RawData_OutingStatus));
                break;
            }

            // D3
            RawData = Reply_DataArr[x++];

            // Only the low two bits form the batch-off status. The range check runs on the masked
            // value, then the full byte is checked so that any higher bit still rejects the reply.
            byte BatchOffStatus =  (byte)(0x03 & RawData);

            if(!KNX_DataClasses.BATCHOFF_STATUS.CheckRange(BatchOffStatus)){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D4 : BATCHOFF_STATUS Out Of Range !!! "+ String.format("0x%02X" , BatchOffStatus));
                break;
            }

            // D3.7~2
            if((RawData & (byte)0xFC) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D4 : Unused Bit Set !!! "+String.format("0x%02X" , RawData));
                break;
            }

            // D4
            RawData = Reply_DataArr[x++];

            // Same rule as D3: the low two bits are the status and bits 2-7 must be zero.
            byte RawData_AllConcentStatus = (byte)(0x03 & RawData);

            if(!KNX_DataClasses.MasterControllerClass.DataClass.ALL_CONCENT_STATUS.CheckRange(RawData_AllConcentStatus)){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D5 : ALL_CONCENT_STATUS Out Of Range !!! "+ String.format("0x%02X" , RawData_AllConcentStatus));
                break;
            }

            // D4.7~2
            if((RawData & (byte)0xFC) != 0){
                Log.w("KNX_Driver","[MasterCont_ReplyParsing] D5 : Unused Bit Set !!! "+String.format("0x%02X" , RawData));
                break;
            }

            // The result is built only after every byte has passed, so a rejected reply never
            // yields a partially filled object.
            KNX_DataClasses.MasterControllerClass.DataClass ParsedData = new KNX_DataClasses.MasterControllerClass.DataClass();
            ParsedData.PowerFault_Status= Fault_PowerFault;
            ParsedData.Fault_KnxGwComm = Fault_KnxGwComm;
            ParsedData.Fault_KnxGwSet = Fault_KnxGwSet;
            ParsedData.Fault_EmComm = Fault_EmComm;
            ParsedData.Fault_LightSwitchComm = Fault_LightSwitchComm;
            ParsedData.OutingStatus = RawData_OutingStatus;
            ParsedData.BatchOffStatus = BatchOffStatus;
            ParsedData.AllConcentStatus = RawData_AllConcentStatus;
            return ParsedData;
        }while(false);
        return null;
    }

}
