package com.braletor.wallpaddevservice.driver;

import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.util.LogUtil;

/**
 * Parses energy meter and light switch replies into KNX_DataClasses objects and checks them
 * against the counts already stored in mDriver.Device. Every parser returns null on any rejected
 * reply. A changed count or missing Info object also resets the driver.
 */
public class KNX_Controller extends DeviceManager {

    /**
     * Index passed to GetConcentCount for the living meter's concent count.
     */
    public static byte EM_INDEX_LIVING = -1;

    private Driver mDriver;

    private KNX_DataClasses.EnergyMeterClass.DataClass LivingEnergyMeter_ReplyParsing(byte origialCmd, byte EmIndex, byte[] reply) {
        String strLogHeader = "[EnergyMeter_ReplyParsing:CMD" + String.format("%02X", origialCmd) + ", EmIndex:" + EmIndex + "] ";
        if (reply == null) {
            DeviceLog(strLogHeader + " Reply is null");
            return null;
        }

        // Six bytes is only a lower bound. Layout: D1, D2, D3, three bytes per light, one concent
        // count byte, then one byte per concent. For example, 2 lights and 1 concent need 3 + 6 +
        // 1 + 1 = 11 bytes. A shorter reply runs past the array end, and the RuntimeException
        // handler turns that into a null return.
        if (reply.length < 6) {
            Log.w("KNX_Driver", strLogHeader + " Reply.length  fail ... " + reply.length);
            return null;
        }

        try {
            KNX_DataClasses.EnergyMeterClass.DataClass result = new KNX_DataClasses.EnergyMeterClass.DataClass();
            byte ReplyEmIndex = 0;
            int index = 0;
            byte data;
            byte temp1;
            byte temp2;

            // D1 : EnergyMeter Num, Existence
            data = reply[index++];

            // Only bit 0 carries the meter number here, and it is compared with EmIndex directly,
            // without the +1 offset the other parsers use. So only EmIndex 0 or 1 can ever match.
            ReplyEmIndex = (byte) ((data & 0x01));
            if (EmIndex != ReplyEmIndex) {
                Log.w("KNX_Driver", strLogHeader + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EmIndex + ", ReplyEnergyID:" + ReplyEmIndex + ")");
                return null;
            }

            // Bit 7 set means the meter is reported as absent. The parse still goes on and fills
            // the remaining fields.
            if ((data & (byte) 0x80) != 0) {
                result.ExistEM = false;
            } else {
                result.ExistEM = true;
            }

            // D2 : General Status
            data = reply[index++];
            // Bit 0 is button fault, bit 6 is error display, and bit 7 is comm fault. The other
            // bits are ignored here.
            temp1 = (byte) (data & 0x40);
            temp2 = (byte) (data & 0x80);
            if ((byte) (data & 0x01) != 0) {
                result.Fault_Button = true;
            } else
            {
                result.Fault_Button = false;
            }
            if (temp1 != 0) {
                result.Fault_ErrorDisplay = true;
            } else {
                result.Fault_ErrorDisplay = false;
            }
            if (temp2 != 0) {
                result.CommFault = true;
            } else {
                result.CommFault = false;
            }

            // D3 : Number of light
            data = reply[index++];
            // Masked to 3 bits, so at most 7 living lights.
            byte NumOfLight = (byte) (data & 0x07);

            // The reply must match the light count already configured. On any difference the
            // driver is reset and this reply is discarded, not partly applied.
            if (NumOfLight != mDriver.Device.GetLivingLightCount()) {
                Log.w("KNX_Driver", strLogHeader + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLivingLightCount() + ", Now:" + NumOfLight + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Per light : status, dimming, color
            if (NumOfLight != 0) {
                // The result arrays are sized from the reply count. This is only reached after
                // that count has matched the stored one, so indices 0..NumOfLight-1 are valid.
                result.setLivingLight((byte) NumOfLight);

                for (byte i = 0; i < NumOfLight; i++) {
                    // A missing Info entry means the stored configuration does not cover this
                    // index. It is handled like a count change, with a reset and a null return.
                    KNX_DataClasses.EnergyMeterClass.LIV_LightClass.InfoClass LightInfo = mDriver.Device.GetLivingLightInfo(EmIndex, i);
                    if (LightInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetLightInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.LivingLight[i].Info = LightInfo;

                    // Light status
                    data = reply[index++];
                    // Bit 4 of the light status byte flags a per-light comm fault.
                    temp1 = (byte) (data & 0x10);

                    if (temp1 != 0) {
                        result.LivingLight[i].Data.CommFault = true;
                    } else {
                        result.LivingLight[i].Data.CommFault = false;
                    }

                    data = (byte) (data & 0x03);


                    // Only the low two bits 01 mean on. The values 00, 10 and 11 all map to off.
                    if (data == 0x01)
                        result.LivingLight[i].Data.OnOff = true;
                    else
                        result.LivingLight[i].Data.OnOff = false;

                    // Dimming
                    data = reply[index++];

                    // The no-info marker is checked before the range test, so it is stored as 0
                    // instead of rejecting the reply. The byte is signed, so the accepted range is
                    // 0..100. A value from 0x80 up reads as negative and is rejected.
                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Dimming - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.LivingLight[i].Data.Dimming = data;

                    // Color
                    data = reply[index++];
                    // Colour follows the same rule as dimming: the no-info marker becomes 0, and
                    // anything else must be 0..100.
                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Color - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.LivingLight[i].Data.Color = data;
                    result.LivingLight[i].Info.Install = true;
                }
            }
            // Concent count
            data = reply[index++];
            // The whole byte is the count, with no mask. It must equal the stored count before any
            // concent byte is read.
            byte ReplyConcentCount = data;
            // The living concent count is looked up under EM_INDEX_LIVING rather than EmIndex. The
            // concent info lookups below still use EmIndex.
            if (ReplyConcentCount != mDriver.Device.GetConcentCount(EM_INDEX_LIVING)) {
                Log.w("KNX_Driver", strLogHeader + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:" + mDriver.Device.GetConcentCount(EmIndex) + ", Now:" + ReplyConcentCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Concent status per concent
            if (ReplyConcentCount != 0) {
                result.setConcent(ReplyConcentCount);

                for (byte i = 0; i < ReplyConcentCount; i++) {
                    KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = mDriver.Device.GetConcentInfo(EmIndex, i);
                    if (ConcentInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetConcentInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.Concent[i].Info = ConcentInfo;

                    // Concent Status
                    data = reply[index++];

                    // Status
                    byte Status = (byte) ((data >> 0) & 0x07);
                    // Bits 0-2 hold the status, and only 1..4 are accepted. For example, byte 0x12
                    // gives Status 2 and Mode 1.
                    if ((Status != 1) && (Status != 2) && (Status != 3) && (Status != 4)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", Status) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Status = Status;

                    // Mode
                    byte Mode = (byte) ((data >> 4) & 0x03);
                    // Only modes 1 and 2 are accepted. Any other value rejects the whole reply
                    // without a reset.
                    if ((Mode != 1) && (Mode != 2)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Mode - Out Of Range !!! (Mode:" + String.format("0x%02X", Mode) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Mode = Mode;
                }
            }
            return result;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        } catch (Exception e) {
            Log.e("KNX_Driver", strLogHeader + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return null;
        }

        return null;
    }

    private KNX_DataClasses.EnergyMeterClass.DataClass BadEnergyMeter_ReplyParsing(byte origialCmd, byte EmIndex, byte[] reply) {
        String strLogHeader = "[EnergyMeter_ReplyParsing:CMD" + String.format("%02X", origialCmd) + ", EmIndex:" + EmIndex + "] ";
        if (reply == null) {
            DeviceLog(strLogHeader + " Reply is null");
            return null;
        }

        // Same layout and lower bound as the living parser. Any byte past the array end ends up as
        // a null return through the RuntimeException handler.
        if (reply.length < 6) {
            Log.w("KNX_Driver", strLogHeader + " Reply.length  fail ... " + reply.length);
            return null;
        }

        try {
            byte EMIndex = (byte) (EmIndex + 1);
            KNX_DataClasses.EnergyMeterClass.DataClass result = new KNX_DataClasses.EnergyMeterClass.DataClass();
            byte ReplyEMIndex;
            int index = 0;
            byte data;
            byte temp1;
            byte temp2;

            // D1 : EnergyMeter Num, Existence
            data = reply[index++];
            // The low nibble carries the meter number, which is 1-based on the wire. For example,
            // EmIndex 2 expects a nibble of 3.
            ReplyEMIndex = (byte) (data & 0x0F);
            if (EMIndex != ReplyEMIndex) {
                Log.w("KNX_Driver", strLogHeader + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EMIndex + ", ReplyEnergyID:" + ReplyEMIndex + ")");
                return null;
            }

            if ((data & (byte) 0x80) != 0) {
                result.ExistEM = false;
            } else {
                result.ExistEM = true;
            }

            // D2 : General Status
            data = reply[index++];
            // This reply adds two sensor faults in bits 1 and 2. Bits 0, 6 and 7 mean the same as
            // in the living reply.
            temp1 = (byte) (data & 0x02);
            temp2 = (byte) (data & 0x04);

            if ((byte) (data & 0x01) != 0) {
                result.Fault_Button = true;
            } else
            {
                result.Fault_Button = false;
            }

            if (temp1 != 0) {
                result.AlmostSenFault = true;
            } else {
                result.AlmostSenFault = false;
            }

            if (temp2 != 0) {
                result.TempSenFault = true;
            } else {
                result.TempSenFault = false;
            }

            temp1 = (byte) (data & 0x40);
            temp2 = (byte) (data & 0x80);

            if (temp1 != 0) {
                result.Fault_ErrorDisplay = true;
            } else {
                result.Fault_ErrorDisplay = false;
            }

            if (temp2 != 0) {
                result.CommFault = true;
            } else {
                result.CommFault = false;
            }

            // D3 : Number of light
            data = reply[index++];
            // Masked to 4 bits, so at most 15 lights.
            byte NumOfLight = (byte) (data & 0x0F);

            if (NumOfLight != mDriver.Device.GetBadLightCount(EmIndex)) {
                Log.w("KNX_Driver", strLogHeader + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetBadLightCount(EmIndex) + ", Now:" + NumOfLight + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Per light : status, dimming, color
            if (NumOfLight != 0) {
                result.setBadLight(NumOfLight);

                for (byte i = 0; i < NumOfLight; i++) {
                    KNX_DataClasses.EnergyMeterClass.BAD_LightClass.InfoClass LightInfo = mDriver.Device.GetBadLightInfo(EmIndex, i);
                    if (LightInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetLightInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.BadLight[i].Info = LightInfo;

                    // Light status
                    data = reply[index++];
                    temp1 = (byte) (data & 0x10);

                    if (temp1 != 0) {
                        result.BadLight[i].Data.CommFault = true;
                    } else {
                        result.BadLight[i].Data.CommFault = false;
                    }

                    data = (byte) (data & 0x03);


                    if (data == 0x01)
                        result.BadLight[i].Data.OnOff = true;
                    else
                        result.BadLight[i].Data.OnOff = false;

                    // Dimming
                    data = reply[index++];

                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Dimming - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.BadLight[i].Data.Dimming = data;

                    // Color
                    data = reply[index++];
                    if (CheckNoInfoValue(data)) {
                        data = 0;
                    } else if ((data > 100) || (data < 0)) {
                        Log.w("KNX_Driver", strLogHeader + "D" + (index + 1) + " : Light Color - Out Of Range !!! (data:" + data + ")");
                        return null;
                    }
                    result.BadLight[i].Data.Color = data;
                    result.BadLight[i].Info.Install = true;
                }
            }

            // Concent count
            data = reply[index++];
            byte ReplyConcentCount = data;
            // A count mismatch resets the driver, just like a light count change.
            if (ReplyConcentCount != mDriver.Device.GetConcentCount(EmIndex)) {
                Log.w("KNX_Driver", strLogHeader + "D4 ~ D5 : Dtected that the Count of Concent has Changed. (Old:" + mDriver.Device.GetConcentCount(EmIndex) + ", Now:" + ReplyConcentCount + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Concent status per concent
            if (ReplyConcentCount != 0) {
                result.setConcent(ReplyConcentCount);

                for (byte i = 0; i < ReplyConcentCount; i++) {
                    KNX_DataClasses.EnergyMeterClass.ConcentClass.InfoClass ConcentInfo = mDriver.Device.GetConcentInfo(EmIndex, i);
                    if (ConcentInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetConcentInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");
                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    result.Concent[i].Info = ConcentInfo;

                    // Concent Status
                    data = reply[index++];

                    // Status
                    byte Status = (byte) ((data >> 0) & 0x07);
                    if ((Status != 1) && (Status != 2) && (Status != 3) && (Status != 4)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Status - Out Of Range !!! (Status:" + String.format("0x%02X", Status) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Status = Status;

                    // Mode
                    byte Mode = (byte) ((data >> 4) & 0x03);
                    if ((Mode != 1) && (Mode != 2)) {
                        Log.w("KNX_Driver", strLogHeader + " D" + index + " : Concent Status : Mode - Out Of Range !!! (Mode:" + String.format("0x%02X", Mode) + ")");
                        return null;
                    }
                    result.Concent[i].Data.CutOffConcent.Mode = Mode;
                }
            }
            return result;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        } catch (Exception e) {
            Log.e("KNX_Driver", strLogHeader + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return null;
        }

        return null;
    }

    private KNX_DataClasses.LightSwithcClass.DataClass LightSwitch_ReplyParsing(byte OriginalCmd, byte EmIndex, byte[] Reply) {
        String strLogHeader = "[LightSwitch_ReplyParsing:CMD" + String.format("%02X", OriginalCmd) + ", EmIndex:" + EmIndex + "] ";
        if (Reply == null) {
            DeviceLog(strLogHeader + " Reply is null");
            return null;
        }

        // Layout: D1, D2, D3, then one status byte per switch. So 3 bytes is exact for zero
        // switches, and N switches need 3 + N bytes.
        if (Reply.length < 3) {
            Log.w("KNX_Driver", strLogHeader + " Reply.length  fail ... " + Reply.length);
            return null;
        }

        try {
            byte EMIndex = (byte) (EmIndex + 1);
            KNX_DataClasses.LightSwithcClass.DataClass tDataClass = new KNX_DataClasses.LightSwithcClass.DataClass();
            byte ReplyEMIndex;
            int Index = 0;
            byte Data;
            byte Temp1;
            byte Temp2;

            // D1 : EnergyMeter Num, Existence
            Data = Reply[Index++];
            // As in the energy meter reply, the low nibble is the 1-based meter number, so it is
            // compared with EmIndex + 1.
            ReplyEMIndex = (byte) (Data & 0x0F);
            if (EMIndex != ReplyEMIndex) {
                Log.w("KNX_Driver", strLogHeader + "D1 : EnergyMeter Req & Rsp ID different (RequestEnergyID:" + EMIndex + ", ReplyEnergyID:" + ReplyEMIndex + ")");
                return null;
            }


            if ((Data & (byte) 0x80) != 0) {
                tDataClass.ExistSwitch = false;
            } else {
                tDataClass.ExistSwitch = true;
            }

            // D2 : General Status
            Data = Reply[Index++];

            Temp1 = (byte) (Data & 0x40);
            Temp2 = (byte) (Data & 0x80);

            if ((byte) (Data & 0x01) != 0) {
                tDataClass.Fault_Button = true;
            } else {
                tDataClass.Fault_Button = false;
            }

            if (Temp1 != 0) {
                tDataClass.Fault_ErrorDisplay = true;
            } else {
                tDataClass.Fault_ErrorDisplay = false;
            }

            if (Temp2 != 0) {
                tDataClass.CommFault = true;
            } else {
                tDataClass.CommFault = false;
            }

            // D3 : Number of light
            Data = Reply[Index++];
            byte NumOfLight = (byte) (Data & 0x0F);

            // The switch count must match the configured one. Otherwise the driver is reset and
            // the reply is discarded.
            if (NumOfLight != mDriver.Device.GetLightSwitchCount(EmIndex)) {
                Log.w("KNX_Driver", strLogHeader + "D6 : Dtected that the Count of Light has Changed. (Old:" + mDriver.Device.GetLightSwitchCount(EmIndex) + ", Now:" + NumOfLight + ")");
                DriverResetBitCheck();
                DriverReset();
                return null;
            }

            // Per light switch status
            if (NumOfLight != 0) {
                tDataClass.setLightSwitch((byte) NumOfLight);

                for (byte i = 0; i < NumOfLight; i++) {
                    KNX_DataClasses.LightSwithcClass.Light_SwitchClass.InfoClass LightInfo = mDriver.Device.GetLightSwitchInfo(EmIndex, i);
                    if (LightInfo == null) {
                        Log.w("KNX_Driver", strLogHeader + " - GetLightInfo Error !!! (EmIndex:" + EmIndex + ", LightIndex:" + i + ")");

                        DriverResetBitCheck();
                        DriverReset();
                        return null;
                    }

                    tDataClass.LightSwitch[i].Info = LightInfo;

                    // Light status
                    Data = Reply[Index++];
                    // Switch status uses the same bit layout as the light status in the energy
                    // meter replies: bit 4 is comm fault, and low bits 01 mean on.
                    Temp1 = (byte) (Data & 0x10);

                    if (Temp1 != 0) {
                        tDataClass.LightSwitch[i].Data.CommFault = true;
                    } else {
                        tDataClass.LightSwitch[i].Data.CommFault = false;
                    }

                    Data = (byte) (Data & 0x03);


                    if (Data == 0x01)
                        tDataClass.LightSwitch[i].Data.OnOff = true;
                    else
                        tDataClass.LightSwitch[i].Data.OnOff = false;

                    tDataClass.LightSwitch[i].Info.Install = true;
                }// End of for
            }

            return tDataClass;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            return null;
        } catch (Exception e) {
            Log.e("KNX_Driver", strLogHeader + " - [Exception Error] ");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
        }

        return null;
    }
}
