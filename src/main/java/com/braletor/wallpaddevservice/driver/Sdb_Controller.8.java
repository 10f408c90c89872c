package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;

/**
 * Builds and sends set commands to device ID 0x51 and decodes its replies; each sender returns
 * null or false without touching the serial line while the driver reports a reset.
 */
public class Sdb_Controller extends DeviceManager {
    private Sdb_Controller.Driver mDriver;
    public class IntPowerControlClass {
        /*
        OnOff       : (D0~D3) 0-Relay Off, 1-Relay On, 2-Relay Toggle
        AccPw_Reset : (D4)    Accumulation Power Reset : 0-Off, 1-On
        */
        public byte OnOff;
        public boolean AccPw_Reset;

        public IntPowerControlClass() {
            OnOff = 0;
            AccPw_Reset = false;
        }
        /**
         * OnOff is ORed into the control byte unmasked, so values outside 0..2 would spill into
         * the reset flag bit.
         */
        public boolean CheckRange() {
            if(OnOff != 0 && OnOff != 1 && OnOff != 2) {
                Log.w("Sdb_Driver", "[IntPowerControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")");
                return false;
            }
            return true;
        }
    }
    public class ConcentControlClass {
        /*
        OnOff                    : (D0~D1) 0-Relay Off, 1-Relay On, 2-Relay Toggle
        CutOffConcentAccPw_Reset : (D2)    0-Off, 1-On
        AlwaysConcentAccPw_Reset : (D3)    0-Off, 1-On
        */
        public byte OnOff;
        public boolean CutOffConcentAccPw_Reset;
        public boolean AlwaysConcentAccPw_Reset;

        /*
        Mode             : (D4~D5) 0-ON/OFF, 1-Timer, 2-Timer On Only
        CutOffValSetting : (D6)    0-Off, 1-On
        */
        public byte Mode;
        public boolean CutOffValSetting;
        public ConcentControlClass() {
            OnOff = 0;
            CutOffConcentAccPw_Reset = false;
            AlwaysConcentAccPw_Reset = false;
            Mode = 0;
            CutOffValSetting = false;
        }
        /**
         * Both fields are ORed unmasked into two-bit slots of the control byte; this check keeps
         * each within 0..2 so neither spills into a neighbouring bit.
         */
        public boolean CheckRange() {
            if(OnOff != 0 && OnOff != 1 && OnOff != 2) {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:"+OnOff+")");
                return false;
            }
            if(Mode != 0 && Mode != 1 && Mode != 2) {
                Log.w("Sdb_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:"+Mode+")");
                return false;
            }
            return true;
        }
    }
    private Sdb_DataClasses.EnergyMeterClass.DataClass Send_Set_EnergyMeterConcent(byte EmIndex, byte ConcentIndex, ConcentControlClass ConcentControl) {

        // A pending reset (set by DriverReset when a reply shows a device restart) suppresses
        // every send until it clears.
        if (mDriver.GetReset() == true) {
            return null;
        }

        DeviceLog("[Send_Set_EnergyMeterConcent]" + " Start");

        // EnergyMeter Index Out Of Range ?
        if (mDriver.Device.CheckEmIndex(EmIndex) == false) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : EmIndex - Out Of Range !!! (EmIndex:" +EmIndex+")");
            return null;
        }

        // Concent Non-Exist ?
        byte ConcentCount = (byte)mDriver.Device.GetConcentCount(EmIndex);
        if (ConcentCount == 0) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" GetConcentCount("+EmIndex+") result = 0 .... ");
            return null;
        }

        // Concent Index Not Use All Concent Command, Index Out Of Range ?
        if ( (ConcentIndex != -1) && (ConcentIndex >= ConcentCount) ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : LightIndex - Out Of Range !!! (ConcentIndex:" +ConcentIndex+", ConcentCount:"+ConcentCount+ ")");
            return null;
        }
        if (ConcentControl == null) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : ConcentControl is null !!!");
            return null;
        }
        if (ConcentControl.CheckRange() == false) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterConcent]" +" Param : ConcentControl.CheckRange() Error !!!");
            return null;
        }

        // Send Data 생성

        // (EmIndex + 1)(D0~D3) + ConcentCount(D4~D7)
        // [ConcentCount] : (ConcentIndex + 1, ControlInfo) ...

        byte SendConcentCount = 0;
        byte SendDataLen = 0;

        // All-Concent 명령일때
        if (ConcentIndex == -1) {
            SendConcentCount = (byte)(ConcentCount);
            // One header byte plus an (index, control) pair per concent, e.g. 4 concents give 1 +
            // 4 * 2 = 9 bytes.
            SendDataLen = (byte)(1 + SendConcentCount  * 2);
        } else { // Individual Concent 명령일때
            SendConcentCount = 1;
            SendDataLen = 3;
        }

        byte[] SendData = new byte[SendDataLen];

        // High nibble is the concent count and low nibble the one-based meter index, e.g. 3
        // concents on EmIndex 2 give 0x33.
        SendData[0] = (byte)((SendConcentCount << 4)  | ((EmIndex+1) << 0));

        int SdIndex = 1;
        byte ConcentIndexZeroBase = 0;

        // Concent numbers go out one-based, so zero-based index 0 is sent as 1.
        for (byte i = 0; i<SendConcentCount; i++) {

            // All-Concent 명령일때
            if (ConcentIndex == -1) {
                ConcentIndexZeroBase = i;
                SendData[SdIndex++] = (byte)((ConcentIndexZeroBase + 1));
            } else {
                ConcentIndexZeroBase = ConcentIndex;
                SendData[SdIndex++] = (byte)(ConcentIndexZeroBase + 1);
            }

            byte Control = 0;
            // Control byte: OnOff in D0~D1, the reset flags in D2 and D3, Mode in D4~D5,
            // CutOffValSetting in D6. For example, OnOff 1, Mode 1 and CutOffValSetting give 0x51.
            Control |= (byte)(ConcentControl.OnOff<<0);
            if (ConcentControl.CutOffConcentAccPw_Reset) {
                Control |= (byte)(1<<2);
            }
            if (ConcentControl.AlwaysConcentAccPw_Reset) {
                Control |= (byte)(1<<3);
            }
            Control |= (byte)( ConcentControl.Mode << 4);
            if (ConcentControl.CutOffValSetting) {
                Control |= (byte)(1<<6);
            }
            SendData[SdIndex++] = (byte)Control;
        }

        // Serial Send
        byte[] Reply = SendNRead_Variable(

                (byte)0x51       // Device ID
                , (byte)0x23     // CmdID
                , SendData);

        // The reply is decoded against the same command ID and meter index that were sent.
        Sdb_DataClasses.EnergyMeterClass.DataClass DecodedReply = EnergyMeter_ReplyParsing(
                                  (byte)0x23     // Command ID
                                , EmIndex
                                , Reply);

        // Reply Parsing & nullity Check
        if( (DecodedReply) == null) {
            DeviceLog("[Send_Set_EnergyMeterConcent]"+" Reply is null");
            // Every completed exchange is counted as a success or a failure.
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return DecodedReply;
    }

    private Sdb_DataClasses.IntPowerControllerClass.DataClass Send_Set_IntPowerCont(byte CircuitIndex, IntPowerControlClass IntPowerControl) {

        if (mDriver.GetReset() == true) {
            return null;
        }

        DeviceLog("[Send_Set_IntPowerCont]" + " Start");

        byte CircuitCount = mDriver.Device.IntPowerController.Info.CircuitCount;

        // Circuit Non-Exist ?
        if (CircuitCount == 0) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" + " CircuitCount is '0' !!!");
            return null;
        }

        // Circuit Index Not Use All Circuit Command, Index Out Of Range ?
        if ( (CircuitIndex != -1) && (CircuitIndex < 0 || CircuitIndex >= CircuitCount) ) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" +" Param : CircuitIndex - Out Of Range !!! (CircuitIndex:" +CircuitIndex+", CircuitCount:"+CircuitCount+ ")");
            return null;
        }
        if (IntPowerControl == null) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" +" Param : IntPowerControl is null !!!");
            return null;
        }
        if (IntPowerControl.CheckRange() == false) {
            Log.w("Sdb_Driver", "[Send_Set_IntPowerCont]" +" Param : IntPowerControl.CheckRange() Error !!!");
            return null;
        }

        // Send Data 생성
        // CircuitCount, [CircuitCount] : (CircuitIndex + 1, ControlInfo) ...

        byte SendCircuitCount = 0;
        byte SendDataLen = 0;

        // All-Circuit 명령일때
        if (CircuitIndex == -1) {
            SendCircuitCount = (byte)(CircuitCount);
            SendDataLen = (byte)(1 + SendCircuitCount  * 2);
        } else { // Individual Circuit 명령일때
            SendCircuitCount = 1;
            SendDataLen = 3;
        }

        byte[] SendData = new byte[SendDataLen];

        // Unlike the concent command, the first byte carries only the circuit count, with no meter
        // index.
        SendData[0] = SendCircuitCount;

        int SdIndex = 1;
        byte CircuitIndexZeroBase = 0;

        for (byte i = 0; i<SendCircuitCount; i++) {

            // All-Circuit 명령일때
            if (CircuitIndex == -1) {
                CircuitIndexZeroBase = i;
                SendData[SdIndex++] = (byte)((CircuitIndexZeroBase + 1));
            } else {
                CircuitIndexZeroBase = CircuitIndex;
                SendData[SdIndex++] = (byte)(CircuitIndexZeroBase + 1);
            }

            byte Control = 0;
            // OnOff takes D0~D3 and the accumulated-power reset takes D4, e.g. toggle (2) with
            // reset gives 0x12.
            Control |= (byte)(IntPowerControl.OnOff<<0);
            if (IntPowerControl.AccPw_Reset) {
                Control |= (byte)(1<<4);
            }
            SendData[SdIndex++] = (byte)Control;
        }

        // Serial Send
        byte[] Reply = SendNRead_Variable(

                (byte)0x51       // Device ID
                , (byte)0x24     // CmdID
                , SendData);

        Sdb_DataClasses.IntPowerControllerClass.DataClass DecodedReply = IntPowerController_ReplyParsing(Reply);

        // Reply Parsing & nullity Check
        if( (DecodedReply) == null) {
            DeviceLog("[Send_Set_IntPowerCont]"+" Reply is null");
            AddDoCount(false);
            return null;
        }

        AddDoCount(true);
        return DecodedReply;
    }

    private boolean Send_Set_EnergyMeterAllLightCtrl(boolean OnOff, byte Dimming, byte Color, boolean LightLimitControl) {

        if (mDriver.GetReset() == true) {
            return false;
        }

        DeviceLog("[Send_Set_EnergyMeterAllLightCtrl]" + " Start");

        // Dimming : -1 or 0~100
        if ( (Dimming != -1) && (Dimming < 0 || Dimming > 100) ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Dimming - Out of Range !!! (Dimming:" +Dimming+")");
            return false;
        }

        // Color : -1 or 0~100
        if ( (Color != -1) && (Color < 0 || Color > 100) ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Color - Out of Range !!! (Color:" +Color+")");
            return false;
        }

        // Send Data 생성
        // [AllLight(0x01-On, 0x02-Off, 0x10-LightLimitControl), Dimming, Color]

        byte[] SendData = new byte[3];

        if (OnOff == true) {

            // 0x01 means all lights on; with LightLimitControl this becomes 0x11.
            SendData[0] = 1;

            if (LightLimitControl) {
                SendData[0] |= (1 << 4);
            }
           SendData[1] = Dimming;
           SendData[2] = Color;

        } else  {
            // Off ignores the Dimming and Color arguments and sends 0xFF for both.
            SendData[0] = 2;
            SendData[1] = (byte)0xFF;
            SendData[2] = (byte)0xFF;
        }

        // Serial Send
        byte[] Reply = SendNRead_Variable(

                (byte)0x51       // Device ID
                , (byte)0x28     // CmdID
                , SendData);

        if( (Reply) == null) {
            DeviceLog("[Send_Set_EnergyMeterAllLightCtrl]"+" Reply is null");
            AddDoCount(false);
            return false;
        }

        // The device must echo the three request bytes exactly; any other length or any differing
        // byte fails the command.
        if( Reply.length != 3 ) {
            Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Reply.length  fail ... " + Reply.length);
            AddDoCount(false);
            return false;
        }

        // Reply Compare
        for( int i=0; i<3; i++ ) {
            if (SendData[i] != Reply[i]) {
                Log.w("Sdb_Driver", "[Send_Set_EnergyMeterAllLightCtrl] Reply Data Comp Error !!! (i:" +i+")");
                AddDoCount(false);
                return false;
            }
        }

        return true;
    }

    private Sdb_DataClasses.EnergyControllerClass.DataClass EnergyCont_ReplyParsing(byte[] reply) {
        if( (reply) == null) {
            DeviceLog("[EnergyCont_ReplyParsing]"+" Reply is null");
            return null;
        }

        // Only the first three bytes (D1~D3) are read; extra bytes are ignored.
        if( reply.length < 3 ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] Reply.length  fail #1 ... " + reply.length);
            return null;
        }

        // Decoded reply
        Sdb_DataClasses.EnergyControllerClass.DataClass DecodedReply = new Sdb_DataClasses.EnergyControllerClass.DataClass();

        byte Control = reply[0];

        // D1 bit fields
        byte BatchOffStatus = (byte)( (Control>>0) & (byte)0x03 );
        byte AllConcentStatus = (byte)( (Control>>2) & (byte)0x03);
        byte OutingStatus = (byte)( (Control>>4) & (byte)0x03);
        // Bit 6 is taken without a range check, since any value is a valid flag.
        boolean LightLimitControl = ( (Control & 0x40) != 0 );

        // Range Check & Print Out..
        if( Sdb_DataClasses.BATCHOFF_STATUS.CheckRange(BatchOffStatus) == false ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D1 : BATCHOFF_STATUS Out Of Range !!! " + String.format("0x%02X", BatchOffStatus));
            return null;
        }

        if( Sdb_DataClasses.EnergyControllerClass.DataClass.ALL_CONCENT_STATUS.CheckRange(AllConcentStatus) == false ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D1 : ALL_CONCENT_STATUS Out Of Range !!! " + String.format("0x%02X", AllConcentStatus));
            return null;
        }

        if( Sdb_DataClasses.EnergyControllerClass.DataClass.OUTING_STATUS.CheckRange(OutingStatus) == false ) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D1 : ALL_CONCENT_STATUS Out Of Range !!! " + String.format("0x%02X", OutingStatus));
            return null;
        }

        // D1 bit 7 : device reset detected
        byte RestartCause = (byte)( (Control>>7) & (byte)0x01 );
        if( RestartCause != 0 ) {
            Log.i("Sdb_Driver", "====================================================================");
            Log.i("Sdb_Driver", "====================================================================");
            Log.i("Sdb_Driver", "Energy Controller [RESET] Detection ");
            Log.i("Sdb_Driver", "====================================================================");
            Log.i("Sdb_Driver", "====================================================================");

            // The reply from a restarted device is discarded, and the reset flag makes the senders
            // stop until the driver has reinitialised.
            DriverReset();

            return null;
        }

        // Valid levels are 1..9 in the low nibble; the high nibble is checked separately below, so
        // 0x15 passes this check and is then rejected.
        byte LighLimitLevel = (byte)((reply[1]>>0) & 0x0F);
        if( LighLimitLevel <=0 || LighLimitLevel >9) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D2 : LighLimitLevel - Out Of Range !!! " + String.format("0x%02X", LighLimitLevel));
            return null;
        }

        if( (reply[1] & ~(0x0F)) != 0) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D2 : Unused Bit Set !!! " + String.format("0x%02X", reply[1]));
            return null;
        }

        // Only 1 and 2 are accepted in D3's low two bits, and the remaining bits must be zero.
        byte SmartPhoneLightControl = (byte)(3 & (reply[2]>>0) );

        if (SmartPhoneLightControl != 1 && SmartPhoneLightControl != 2) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D3 : SmartPhoneLightControl Out Of Range !!! " + String.format("0x%02X", SmartPhoneLightControl));
            return null;
        }

        if( (reply[2] & ~(3)) != 0) {
            Log.w("Sdb_Driver", "[EnergyCont_ReplyParsing] D3 : Unused Bit Set !!! " + String.format("0x%02X", reply[2]));
            return null;
        }

        // Decoded Reply Class Setting
        DecodedReply.BatchOffStatus = BatchOffStatus;
        DecodedReply.AllConcentStatus = AllConcentStatus;
        DecodedReply.OutingStatus = OutingStatus;
        DecodedReply.LightLimitControl = LightLimitControl;
        DecodedReply.LighLimitLevel = LighLimitLevel;
        DecodedReply.SmartPhoneLightControl = SmartPhoneLightControl;

        return DecodedReply;
    }
}
