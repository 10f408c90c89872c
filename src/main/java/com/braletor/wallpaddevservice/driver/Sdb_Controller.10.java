package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.Sdb_DataClasses;
import com.util.LogUtil;

public class Sdb_Controller extends DeviceManager
{
    /**
     * Stored in an SMPS Volt or Current when the reply carries the no-info byte pattern. It lies
     * below the accepted 0 to 250 range, so it cannot be taken for a measurement.
     */
    private static double NO_INFO_VALUE = -9999;

    private Driver mDriver;

    /**
     * Sub-device indexes: 0x00 to 0x0F are energy meters by number, and the other values each name
     * a single controller.
     */
    public static class DEVICE_INDEX
    {
        /**
         * As a signed byte 0xFF is -1, so ALL fails the >= 0x00 test. CheckRange therefore returns
         * false for it, and ToString gives "UnDefined".
         */
        public static byte ALL                  = (byte)0xFF;
        public static byte ENERGY_METER         = (byte)0x00;
        public static byte ENERGY_CONT          = (byte)0x10;
        public static byte INTPOWER_CONT        = (byte)0x20;
        public static byte DC_APU               = (byte)0x30;

        public static String ToString(byte bDevice)
        {
            if((bDevice >= 0x00) && bDevice <= 0x0F)
                return "ENERGY_METER #" + bDevice;
            else if(bDevice == ENERGY_CONT)
                return "ENERGY_CONT";
            else if(bDevice == INTPOWER_CONT)
                return "INTPOWER_CONT";
            else if(bDevice == DC_APU)
                return "DC_APU";
            return "UnDefined";
        }

        /**
         * Accepts exactly the indexes that ToString names, so keep the two in step when adding a
         * device.
         */
        public static boolean CheckRange(byte bDevice)
        {
            if((bDevice >= 0x00) && bDevice <= 0x0F)
                return true;
            else if(bDevice == ENERGY_CONT)
                return true;
            else if (bDevice == INTPOWER_CONT)
                return true;
            else if (bDevice == DC_APU)
                return true;

            return false;
        }
    }

    //***********************************************************************************************************************************
    //District IntPowerController ReplyParsing
    //***********************************************************************************************************************************
    private Sdb_DataClasses.IntPowerControllerClass.DataClass IntPowerController_ReplyParsing(byte[] Reply)
    {
        byte bIndex = 0;
        int nPos = 0;

        try {

            if (Reply == null) {
                DeviceLog("[" + "IntPowerController_ReplyParsing" + "]" + " Reply is null");
                return null;
            } else if (Reply.length < 1) {
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] Reply.length " + " fail ... " + Reply.length);
                return null;
            }


            Sdb_DataClasses.IntPowerControllerClass.DataClass Data = new Sdb_DataClasses.IntPowerControllerClass.DataClass();

            //***********************************************************************************************************************************
            //D1 Parsing Status
            //***********************************************************************************************************************************
            byte bCircuitCount = mDriver.Device.IntPowerController.Info.CircuitCount;
            // The low nibble of D1 is the circuit count, 0 to 15. The mask also drops the sign
            // extension from shifting a byte. A count other than the stored one resets the driver
            // and drops this reply, so later fields are only read against a known layout.
            byte bNewCircuitCount = (byte) ((Reply[nPos] >> 0) & 0x0F);            //GET REPLY DATA
            // Check Count Change
            if (bCircuitCount != bNewCircuitCount) {
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "]"
                        + "D" + (nPos + 1) + " : Dtected that the Count of CircuitCount has Changed. (Old:" + bCircuitCount + ", Now:" + bNewCircuitCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            //AC APU
            if ((Reply[0] & (0x01 << 4)) != 0)
                Data.AcApu = true;
            //Check the UnUsed Bit
            if (((Reply[0] & 0x60) != 0x00)) {
                // Bits 5 and 6 of D1 must be clear. Bit 4 (AC APU) and bit 7 (comm fault) are only
                // recorded and never reject the reply.
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] D1 : CircuitCount : Unused Bit Set !!! " + String.format("0x%02X", Reply[0]));
                return null;
            }

            //Check Comm Error Fault Check
            if ((Reply[0] & 0x80) != 0x00)
                Data.CommFault = true;

            //***********************************************************************************************************************************
            //Check the Packet Length
            //***********************************************************************************************************************************
            int nCalDataLength = (bCircuitCount * 0x06) + 0x01;
            // After D1 each circuit takes 6 bytes: 1 status, 2 now power and 3 accumulated power.
            // For example, 3 circuits need 19 bytes. By this point bCircuitCount equals the
            // reply's count, so any other length is rejected.
            if (Reply.length != nCalDataLength) {
                Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] Packet Length Error !!!"
                        + " (Reply.length:" + Reply.length + ", CalDataLength:" + nCalDataLength + ")");
                return null;
            }

            //Update Circuit Count
            if (!(bCircuitCount == 0x00)) {
                // With a count of zero the reply is D1 alone, and the returned data holds no
                // circuits.
                Data.setCircuit(bCircuitCount);
                nPos++;
                //***********************************************************************************************************************************
                //D2~(N-1) Parsing Status, NowPw, Acc_Pw
                //***********************************************************************************************************************************
                while (bIndex < bCircuitCount) {
                    //Check Status Fault
                    if (!((Reply[nPos] == 0x01) || (Reply[nPos] == 0x02) || (Reply[nPos] == 0x03))) {
                        // A status outside 1 to 3 rejects the whole reply, not just this circuit.
                        Log.w("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "] D" + (nPos + 1) + " : Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", Reply[nPos]) + ")");
                        return null;
                    } else
                        Data.Circuit[bIndex].Status = Reply[nPos];
                    // Java evaluates the Reply[nPos++] arguments below left to right, so the
                    // converters get the bytes in reply order. The length check above keeps every
                    // index in bounds.
                    nPos++;

                    //Now Power Parsing
                    Data.Circuit[bIndex].NowPw = Converter2ByteToInt(Reply[nPos++], Reply[nPos++]);

                    //Acc Power Parsing
                    Data.Circuit[bIndex].AccPw = Converter3ByteToInt(Reply[nPos++], Reply[nPos++], Reply[nPos++]);

                    bIndex++;
                }
            }
            return Data;
        }
        //If error occurs, processed here.
        catch (RuntimeException e) {
            // Index errors from replies shorter than the parsing expects land here. The method
            // then returns null, like any other rejection.
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }
        catch (Exception e) {
            Log.e("Sdb_Driver", "[" + "IntPowerController_ReplyParsing" + "]" + " - " + "[Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }

        return null;
    }

    //***********************************************************************************************************************************
    //District DC APU ReplyParsing
    //***********************************************************************************************************************************
    private Sdb_DataClasses.DcApuClass.DataClass DcApu_ReplyParsing(byte[] Reply)
    {
        byte bIndex = 0;
        int nPos = 0;
        double dbCheckRange = 0.0;

        try
        {
            if (Reply == null)
            {
                DeviceLog("[" + "DcApu_ReplyParsing" + "]" + " Reply is null");
                return null;
            }
            else if (Reply.length < 1)
            {
                Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] Reply.length " + " fail ... " + Reply.length);
                return null;
            }

            Sdb_DataClasses.DcApuClass.DataClass Data = new Sdb_DataClasses.DcApuClass.DataClass();

            //***********************************************************************************************************************************
            //D1 Parsing Status
            //***********************************************************************************************************************************
            byte bSMPS_Count = mDriver.Device.DcApu.Info.SMPSCnt;
            //Check Dc APU RCS is NoInstall
            if ((Reply[nPos] == 0x00) && (Reply.length == 0x01))
            {
                // A lone 0x00 byte means no DC APU. An empty data object is returned, not null,
                // and the stored SMPS count is not compared.
                Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "]" + " - " + "DC APU No Install !!!");
                return Data;
            }
            else
            {
                // Bits 0-1 of D1 hold the SMPS count, 0 to 3. A change from the stored count
                // resets the driver and drops the reply.
                byte bNewSMPS_Count = (byte)((Reply[nPos] >> 0) & 0x03);            //GET REPLY DATA
                // Check Count Change
                if (bSMPS_Count != bNewSMPS_Count)
                {
                    Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "]"
                            + "D" + (nPos + 1) + " : Dtected that the Count of SMPS_Count has Changed. (Old:" + bSMPS_Count + ", Now:" + bNewSMPS_Count + ")");
                    DriverResetBitCheck();
                    DriverReset();
                    return null;
                }

                // Bits 2-3 of D1: 1 means shared SMPS, 2 not shared, and 0 or 3 rejects the reply.
                byte bAPU_Status = (byte)((Reply[nPos] >> 2) & 0x03);
                switch (bAPU_Status)
                {
                    case 0x01:
                        Data.SMPS_Shared = true;
                        break;
                    case 0x02:
                        Data.SMPS_Shared = false;
                        break;
                    default:
                        Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D1 : APU Status : SMPS_Shared - Out Of Range !!! (SMPS_Shared:" + String.format("0x%02X", bAPU_Status) + ")");
                        return null;
                }

                // The field first holds the raw bits 4-5 for the switch, then is overwritten with
                // the matching BATCHOFF_STATUS constant. The raw values 0 and 3 reject the reply.
                Data.BatchOffStatus = (byte) ((Reply[nPos] >> 4) & 0x03);
                switch (Data.BatchOffStatus)
                {
                    case 0x01:
                        Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.CLR;
                        break;
                    case 0x02:
                        Data.BatchOffStatus = Sdb_DataClasses.BATCHOFF_STATUS.SET;
                        break;
                    default:
                        Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D1 : APU Status : BatchOffStatus - Out Of Range !!! (Data.BatchOffStatus:" + String.format("0x%02X", Data.BatchOffStatus) + ")");
                        return null;
                }

                //Check the UnUsed Bit
                if ((Reply[nPos] & (0x01 << 6)) != 0)
                {
                    Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D1 : APU Status : Unused Bit Set !!! " + String.format("0x%02X", Reply[nPos]));
                    return null;
                }

                //Check Comm Error Fault Check
                if ((Reply[nPos] & 0x80) != 0x00)
                {
                    // Bit 7 marks a comm fault. Both branches step past D1 to the first SMPS
                    // block.
                    nPos++;
                    Data.CommFault = true;
                }
                else
                    nPos++;
            }

            // Each SMPS takes 5 bytes: status, 2 bytes volt and 2 bytes current. For example, 2
            // SMPS read 11 bytes including D1. The length is not checked first. A short reply
            // throws an index error, caught below as null, and extra trailing bytes are ignored.
            if (!(bSMPS_Count == 0))
            {
                //***********************************************************************************************************************************
                //D2~N - Parsing Status, OnOff, Volt, Current
                //***********************************************************************************************************************************
                Data.setSMPS(bSMPS_Count);
                while (bIndex < bSMPS_Count)
                {
                    if ((Reply[nPos] & (0x01 << 0)) != 0)
                        Data.SMPS[bIndex].OnOff = true;
                    //Bits other than 0, 4 and 5 are unused
                    if (((Reply[nPos] & ~0x31) != 0x00)) {
                        Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D" + (nPos + 1) + " : SMPS[" + bIndex + "] Status : Unused Bit Set !!! " + String.format("0x%02X", Reply[nPos]));
                        return null;
                    }
                    //Volt Fault Bit Check
                    if ((Reply[nPos] & (0x01 << 4)) != 0)
                        Data.SMPS[bIndex].Volt_Fault = true;
                    //Over Current  Fault Bit Check
                    if ((Reply[nPos] & (0x01 << 5)) != 0)
                        Data.SMPS[bIndex].Overload_Fault = true;
                    nPos++;

                    //Volt
                    if (CheckNoInfoValue(Reply[nPos], Reply[nPos + 1]))
                        Data.SMPS[bIndex].Volt = NO_INFO_VALUE;
                    else
                    {
                        // Only reached when the bytes are not the no-info pattern. A converted
                        // value outside 0 to 250 inclusive rejects the whole reply.
                        dbCheckRange = Converter2ByteToDoubleP2(Reply[nPos], Reply[nPos + 1]);
                        if (!((dbCheckRange < 0.0) || dbCheckRange > 250.0))
                            Data.SMPS[bIndex].Volt = dbCheckRange;
                        else {
                            Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D" + (nPos + 2) + " : SMPS[" + bIndex + "] Volt : Out Of Range !!! (Volt:" + dbCheckRange + ")");
                            return null;
                        }
                    }
                    // Volt and current each take two bytes, whether or not they hold the no-info
                    // pattern.
                    nPos += 2;

                    //Current
                    if (CheckNoInfoValue(Reply[nPos], Reply[nPos + 1]))
                        Data.SMPS[bIndex].Current = NO_INFO_VALUE;
                    else
                    {
                        // Current uses the same no-info pattern and the same 0 to 250 bound as the
                        // voltage.
                        dbCheckRange = Converter2ByteToDoubleP2(Reply[nPos], Reply[nPos + 1]);
                        if (!((dbCheckRange < 0.0) || dbCheckRange > 250.0))
                            Data.SMPS[bIndex].Current = dbCheckRange;
                        else
                        {
                            Log.w("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "] D" + (nPos + 2) + " : SMPS[" + bIndex + "] Current : Out Of Range !!! (Current:" + dbCheckRange + ")");
                            return null;
                        }
                    }
                    nPos += 2;

                    bIndex++;
                }
            }

            return Data;
        }
        //If error occurs, processed here.
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }
        catch (Exception e)
        {
            Log.e("Sdb_Driver", "[" + "DcApu_ReplyParsing" + "]" + " - " + "[Exception Error] ");
            LogUtil.errorLogInfo("", "Sdb_Driver", e);
        }

        return null;
    }

    //UpdateVariables
    //***********************************************************************************************************************************
    //UpdateVariables - Current State Equal Old State Compare (Parm<NewInfo>) Function
    //***********************************************************************************************************************************
    private boolean UpdateVariables(Sdb_DataClasses.EnergyControllerClass.InfoClass ScanInfo)
    {
        // Returns true when the stored info was replaced or the driver was reset. The first block
        // lets only an already installed EnergyController through.
        boolean bUpdate = false;

        //SubDevice Version Check And Update Process
        if (ScanInfo == null)
            return bUpdate;
        //Install Check
        Sdb_DataClasses.EnergyControllerClass.InfoClass OldInfo = mDriver.Device.EnergyController.Info;
        if (!OldInfo.Install)
        {
            if(!ScanInfo.Install)
                return bUpdate;
            else
            {
                //EnergyMeter Count Check
                byte bMeterCount = ScanInfo.EnergyMeterCount;
                // EnergyMeterCount is a signed byte, so 0 and any value from 0x80 up are refused
                // on first install.
                if(bMeterCount <= 0x00)
                {
                    Log.w("Sdb_Driver", "[" + "UpdateVariables" + "."
                            + "EnergyController.Info" + "] First Update - EnergyMeterCount Error !!! (EnergyMeterCount:" + bMeterCount + ")");
                    return bUpdate;
                }
                //Device Info Update Process
                mDriver.Device.EnergyController.Info = ScanInfo;
                mDriver.Device.SetBadRoom_EnergyMeter(bMeterCount);
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "EnergyController.Info" + "]" + " First Update !!!");
                Log.i("Sdb_Driver", ScanInfo.ToString());
                // First install returns true without calling StatusChanged, unlike a later version
                // change.
                return true;
            }
        }
        // Once installed, the scanned Install flag is not looked at. Only Version and
        // EnergyMeterCount decide the result.
        if (!ScanInfo.Version.Equals(OldInfo.Version))
        {
            bUpdate = true;
            Log.w("Sdb_Driver", "-----------------------------------------------------");
            Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                    + "EnergyController.Info" + "]" + " Version Changed !!!");
            Log.i("Sdb_Driver", "[" + "OldInfo" + "." + "Version" + "]");
            Log.i("Sdb_Driver", OldInfo.Version.ToString());
            Log.i("Sdb_Driver", "[" + "NewInfo" + "." + "Version" + "]");
            Log.i("Sdb_Driver", ScanInfo.Version.ToString());
            Log.w("Sdb_Driver", "-----------------------------------------------------");
        }
        //Check EM Count
        if(ScanInfo.EnergyMeterCount != OldInfo.EnergyMeterCount)
        {
            Log.w("Sdb_Driver","*****************************************************");
            Log.w("Sdb_Driver","[" + "UpdateVariables" + "."
                    + "EnergyController.Info" + "]"
                    + " Warning !!!!  EnergyMeter Count Change... (OLD:" + OldInfo.EnergyMeterCount + " / NOW:" + ScanInfo.EnergyMeterCount + ")");
            Log.w("Sdb_Driver","*****************************************************");
            // A meter count change resets the driver and returns true without storing ScanInfo or
            // raising StatusChanged, even when the version also changed.
            DriverResetBitCheck();
            DriverReset();
            return true;
        }
        //Device Info Update Process
        if(bUpdate)
        {
            // The scanned object itself is stored, so later changes made through ScanInfo show in
            // the device state.
            mDriver.Device.EnergyController.Info = ScanInfo;
            StatusChanged(DEVICE_INDEX.ENERGY_CONT);
            Log.i("Sdb_Driver", ScanInfo.ToString());
        }
        return bUpdate;
    }

    //***********************************************************************************************************************************
    //UpdateVariables - Current State Equal Old State Compare (Parm<NewInfo>) Function
    //***********************************************************************************************************************************
    private boolean UpdateVariables(Sdb_DataClasses.IntPowerControllerClass.InfoClass ScanInfo)
    {
        boolean bUpdate = false;

        //SubDevice Version Check And Update Process
        if (ScanInfo == null)
            return bUpdate;
        //Install Check
        Sdb_DataClasses.IntPowerControllerClass.InfoClass OldInfo = mDriver.Device.IntPowerController.Info;
        // Until the first scan that reports Install, nothing is stored and false is returned.
        if (!OldInfo.Install)
        {
            if(!ScanInfo.Install)
                return bUpdate;
            else
            {
                //Device Info Update Process
                mDriver.Device.IntPowerController.Info = ScanInfo;
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "IntPowerController.Info" + "]" + " First Update !!!");
                Log.i("Sdb_Driver", ScanInfo.ToString());
                return true;
            }
        }
        else
        {
            if (!ScanInfo.Version.Equals(OldInfo.Version))
            {
                bUpdate = true;
                Log.w("Sdb_Driver", "-----------------------------------------------------");
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "IntPowerController.Info" + "]" + " Version Changed !!!");
                Log.i("Sdb_Driver", "[" + "OldInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", OldInfo.Version.ToString());
                Log.i("Sdb_Driver", "[" + "NewInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", ScanInfo.Version.ToString());
                Log.w("Sdb_Driver", "-----------------------------------------------------");
            }
            //Check CircuitCount Change
            if(ScanInfo.CircuitCount != OldInfo.CircuitCount)
            {
                // A circuit count change only replaces the info here.
                // IntPowerController_ReplyParsing checks each reply's count and length against
                // this stored count, so it sets the layout expected from then on.
                bUpdate = true;
                Log.w("Sdb_Driver","*****************************************************");
                Log.w("Sdb_Driver","[" + "UpdateVariables" + "."
                        + "IntPowerController.Info" + "]"
                        + " Warning !!!!  Circuit Count Change... (OLD:" + OldInfo.CircuitCount + " / NOW:" + ScanInfo.CircuitCount + ")");
                Log.w("Sdb_Driver","*****************************************************");
            }
        }
        //Device Info Update Process
        if(bUpdate)
        {
            mDriver.Device.IntPowerController.Info = ScanInfo;
            StatusChanged(DEVICE_INDEX.INTPOWER_CONT);
            Log.i("Sdb_Driver", ScanInfo.ToString());
        }

        return bUpdate;
    }

    //***********************************************************************************************************************************
    //UpdateVariables - Current State Equal Old State Compare (Parm<NewInfo>) Function
    //***********************************************************************************************************************************
    private boolean UpdateVariables(Sdb_DataClasses.DcApuClass.InfoClass ScanInfo)
    {
        boolean bUpdate = false;

        //SubDevice Version Check And Update Process
        if (ScanInfo == null)
            return bUpdate;
        //Install Check
        Sdb_DataClasses.DcApuClass.InfoClass OldInfo = mDriver.Device.DcApu.Info;
        // A first install stores the scan and returns true before the Version and SMPSCnt
        // comparisons below run.
        if (!OldInfo.Install)
        {
            if(!ScanInfo.Install)
                return bUpdate;
            else
            {
                //Device Info Update Process
                mDriver.Device.DcApu.Info = ScanInfo;
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "DcApu.Info" + "]" + " First Update !!!");
                Log.i("Sdb_Driver", ScanInfo.ToString());
                return true;
            }
        }
        else
        {
            if (!ScanInfo.Version.Equals(OldInfo.Version))
            {
                bUpdate = true;
                Log.w("Sdb_Driver", "-----------------------------------------------------");
                Log.i("Sdb_Driver", "[" + "UpdateVariables" + "."
                        + "DcApu.Info" + "]" + " Version Changed !!!");
                Log.i("Sdb_Driver", "[" + "OldInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", OldInfo.Version.ToString());
                Log.i("Sdb_Driver", "[" + "NewInfo" + "." + "Version" + "]");
                Log.i("Sdb_Driver", ScanInfo.Version.ToString());
                Log.w("Sdb_Driver", "-----------------------------------------------------");
            }
            //Check SMPS Count Change
            if(ScanInfo.SMPSCnt != OldInfo.SMPSCnt)
            {
                // The stored SMPSCnt is what DcApu_ReplyParsing checks each reply's count against,
                // so replacing it here changes the layout expected from then on.
                bUpdate = true;
                Log.w("Sdb_Driver","*****************************************************");
                Log.w("Sdb_Driver","[" + "UpdateVariables" + "."
                        + "DcApu.Info" + "]"
                        + " Warning !!!!  SMPS Count Change... (OLD:" + OldInfo.SMPSCnt + " / NOW:" + ScanInfo.SMPSCnt + ")");
                Log.w("Sdb_Driver","*****************************************************");
            }
        }
        //Device Info Update Process
        if(bUpdate)
        {
            mDriver.Device.DcApu.Info = ScanInfo;
            StatusChanged(DEVICE_INDEX.DC_APU);
            Log.i("Sdb_Driver", ScanInfo.ToString());
        }

        return bUpdate;
    }
}
