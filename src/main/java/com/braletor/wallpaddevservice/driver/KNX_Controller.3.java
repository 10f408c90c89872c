package com.braletor.wallpaddevservice.driver;
import android.util.Log;
import com.braletor.commons.KNX_DataClasses;
import com.util.LogUtil;

public class KNX_Controller extends DeviceManager {
    /**
     * Living-room results are always stored under this index, whatever index the command carried.
     * It is public, static and non-final, so any assignment changes where later living updates go.
     */
    public static byte EM_FIX_INDEX_LIVING = 1;

    private Driver mDriver;

    /**
     * Control request for one outlet. The byte fields use 0 as "-", and CheckRange guards their 0
     * to 2 range.
     */
    public class ConcentControlClass
    {
        public byte OnOff = 0;                              //콘센트 On/Off (0:-, 1:On, 2:Off)
        public boolean CutOffConcentAccPw_Reset = false;    //차단기 누적적산 전력 리셋 (false:Normal, true:Reset)
        public boolean AlwaysConcentAccPw_Reset = false;    //상시 콘센트 누적 적산 전력 리셋 (false:Normal, true:Reset)
        public byte Mode = 0;                               //콘센트제어모드(자동/수동) (0:-, 1:Manual, 2:Auto)
        public boolean CutOffValSetting = false;            //차단값(와트) 설정 (false:Normal, true:Setting)

        /**
         * Only the two byte fields can hold an out-of-range value; the boolean flags need no
         * check. Each byte field must be 0, 1 or 2.
         */
        public boolean CheckRange()
        {
            if((OnOff != 0) && (OnOff != 1) && (OnOff != 2))
            {
                Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] OnOff - Out of Range !!! (OnOff:" + OnOff + ")");
                return false;
            }

            if((Mode != 0) && (Mode != 1) && (Mode != 2))
            {
                Log.w("KNX_Driver", "[ConcentControlClass.CheckRange] Mode - Out of Range !!! (Mode:" + Mode + ")");
                return false;
            }

            return true;
        }
    }

    /**
     * Type codes shared by the refresh methods. The fields are static and non-final.
     */
    public static class EM_TYPE
    {
        public static byte BAD_ENERGY_METER = 1;
        public static byte LIGHT_SWITCH = 2;
        /**
         * Left without an initializer, so Java gives it 0, and CheckRange's lower bound of 0
         * admits it. The three types therefore cover 0 to 2.
         */
        public static byte LIVING_ENERGY_METER;

        public static boolean CheckRange(byte type)
        {
            // Same bounds as ToString below. Both must change together if a type is added above
            // LIGHT_SWITCH.
            return (type >= 0) && (type <= LIGHT_SWITCH);
        }

        /**
         * The label reports only the number, for example "ENERGY_METER TYPE #2". Out-of-range
         * values give "UnDefined".
         */
        public static String ToString(byte type)
        {
            if((type >= 0) && (type <= LIGHT_SWITCH))
            {
                return "ENERGY_METER TYPE #" + type;
            }
            return "UnDefined";
        }
    }

    /**
     * Every return stores the same string in data.retVal first, so a caller reading the
     * shared-memory object sees the result even without the return value. Codes used here: -110
     * polling not ready, -2 parameter parse error, -1 missing or unknown command, -1010 refresh
     * unsupported, -111 the send returned no data.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem data) {
        String ret = "FAIL;-10";
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + data.cmd);
        DeviceLog("StrArg : " + data.StrArg);

        // polling status 0 / 1 : not ready yet
        if((mDriver.Polling.Status == 0)
                || (mDriver.Polling.Status == 1))
        {
            Log.w("KNX_Driver", "[do_ctrEmm] - Not Yet !!!");
            ret = "FAIL;-110";
            data.retVal = ret;
            return ret;
        }
        
        // A nonzero ret stops here, before CmdStr or param is read.
        DeviceManager.CtrDevFormat CDFormat = GetCtrDevParamParsing(data.StrArg, 5);
        if(CDFormat.ret != 0)
        {
            Log.w("KNX_Driver", "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + CDFormat.ret + ")");
            {
                ret = "FAIL;-2";
                data.retVal = ret;
                return ret;
            }
        }

        // Gives the same -1 as an unrecognised command at the end.
        if(CDFormat.CmdStr == null)
        {
            ret = "FAIL;-1";
            data.retVal = ret;
            return ret;
        }

        //refresh to sink
        if(CDFormat.CmdStr.equals("Refresh"))
        {
            Log.w("KNX_Driver", "[do_ctrEmm] Refresh Sink Control  Not Support !!!");
            ret = "FAIL;-1010";
            data.retVal = ret;
            return ret;
        }

        //living light dimming control
        if(CDFormat.CmdStr.equals("SetLightDimming"))
        {
            byte index = CDFormat.param[0];
            byte dimming = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetLightDimming(LightIndex:" + index + ", Dimming:" + dimming + ")");

            LightControlClass control = new LightControlClass();
            control.Dimming = dimming;

            // Passes 1 where the on/off command passes 0 for the same call.
            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingLight(index, control, 1);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            // On success the reply is copied into local state. A null reply leaves the stored
            // state unchanged.
            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //all light on off control
        if(CDFormat.CmdStr.equals("AllLightOnOff"))
        {
            byte byteOnOff = CDFormat.param[0];
            DeviceLog("[do_ctrEmm] : AllLightOnOff(ByteOnOff:" + byteOnOff + ")");

            KNX_DataClasses.MasterControllerClass.DataClass send_data = new KNX_DataClasses.MasterControllerClass.DataClass();
            
            // 0 requests batch-off; any other value, not only 1, clears it with light recovery.
            if(byteOnOff == 0)
                send_data.BatchOffStatus = KNX_DataClasses.BATCHOFF_STATUS.SET;
            else
                send_data.BatchOffStatus = KNX_DataClasses.BATCHOFF_STATUS.CLR_LIGHT_RECOVER;

            KNX_DataClasses.MasterControllerClass.DataClass data_ret = Send_Set_MasterCont(send_data);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables(data_ret);  

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //living light on off control
        if(CDFormat.CmdStr.equals("SetLivingLightOnOff"))
        {
            byte index = CDFormat.param[0];
            byte byteOnOff = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetLivingLightOnOff(ByteOnOff:" + byteOnOff + ")");

            LightControlClass control = new LightControlClass();
            // Only 1 means On; 0 and every other value are sent as Off (2). The same mapping is
            // used by all on/off commands below.
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingLight(index, control, 0);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //light on off control
        if(CDFormat.CmdStr.equals("SetLightOnOff"))
        {
            byte em_index = CDFormat.param[0];
            byte index = CDFormat.param[1];
            byte byteOnOff = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetLightOnOff(EmIndex:" + em_index + ", LightIndex:" + index + ", ByteOnOff:" + byteOnOff + ")");

            LightControlClass control = new LightControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;

            // Reads three parameters where the living variant reads two. The extra first one
            // selects the meter, and the reply is stored under that same meter index.
            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterBadLight(em_index, index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_BadData(em_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //light switch on off control
        if(CDFormat.CmdStr.equals("SetLightSwitchOnOff"))
        {
            byte switch_index = CDFormat.param[0];
            byte lightswitch_index = CDFormat.param[1];
            byte byteOnOff = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetLightSwitchOnOff(EmIndex:" + switch_index + ", LightIndex:" + lightswitch_index + ", ByteOnOff:" + byteOnOff + ")");

            LightControlClass control = new LightControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;

            KNX_DataClasses.LightSwithcClass.DataClass data_ret = Send_Set_LightSwitch(switch_index, lightswitch_index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            // Stored by switch_index. lightswitch_index only selects the light inside the request.
            UpdateVariables_SwitchData(switch_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //living concent on off control
        if(CDFormat.CmdStr.equals("SetLivingConcentOnOff"))
        {
            byte index = CDFormat.param[0];
            byte byteOnOff = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetLivingConcentOnOff(ConcentIndex:" + index + ", ByteOnOff:" + byteOnOff + ")");

            ConcentControlClass control = new ConcentControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;
            // 0 is the "-" value, so this request carries only the on/off change and leaves the
            // control mode alone.
            control.Mode = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingConcent(index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //concent on off control
        if(CDFormat.CmdStr.equals("SetConcentOnOff"))
        {
            byte em_index = CDFormat.param[0];
            byte index = CDFormat.param[1];
            byte byteOnOff = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetConcentOnOff(EmIndex:" + em_index + ", ConcentIndex:" + index + ", ByteOnOff:" + byteOnOff + ")");

            ConcentControlClass control = new ConcentControlClass();
            if(byteOnOff == 1)
                control.OnOff = 1;
            else
                control.OnOff = 2;
            control.Mode = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterConcent(em_index, index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            // Concent replies for indexed meters go to the same per-meter store as light replies.
            UpdateVariables_BadData(em_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //living concent mode control
        if(CDFormat.CmdStr.equals("SetLivingConcentMode"))
        {
            byte index = CDFormat.param[0];
            byte byteMode = CDFormat.param[1];
            DeviceLog("[do_ctrEmm] : SetConcentMode(ConcentIndex:" + index + ", Mode:" + byteMode + ")");

            ConcentControlClass control = new ConcentControlClass();
            // Only 1 selects Manual; any other value is sent as Auto (2).
            if(byteMode == 1)
                control.Mode = 1;
            else
                control.Mode = 2;
            // 0 is the "-" value, so a mode change does not also switch the outlet.
            control.OnOff = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterLivingConcent(index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_LivingData(EM_FIX_INDEX_LIVING, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        //concent mode control
        if(CDFormat.CmdStr.equals("SetConcentMode"))
        {
            byte em_index = CDFormat.param[0];
            byte index = CDFormat.param[1];
            byte byteMode = CDFormat.param[2];
            DeviceLog("[do_ctrEmm] : SetConcentMode(EmIndex:" + em_index + ", ConcentIndex:" + index + ", Mode:" + byteMode + ")");

            ConcentControlClass control = new ConcentControlClass();
            if(byteMode == 1)
                control.Mode = 1;
            else
                control.Mode = 2;
            // As in the living variant, the mode request carries no on/off change.
            control.OnOff = 0;

            KNX_DataClasses.EnergyMeterClass.DataClass data_ret = Send_Set_EnergyMeterConcent(em_index, index, control);
            if(data_ret == null)
            {
                ret = "FAIL;-111";
                data.retVal = ret;
                return ret;
            }

            UpdateVariables_BadData(em_index, data_ret);

            ret = "SUCCESS";
            data.retVal = ret;
            return ret;
        }

        // Reached for any command name not matched above, compared case-sensitively.
        ret = "FAIL;-1";
        data.retVal = ret;
        return ret;
    }
    
    /**
     * Builds the ';'-separated status string for the living meter (type 0) or one indexed meter
     * (type 1). The string is made from the cached device records, without sending anything.
     */
    private String RefreshResult_EnergyMeter(byte EM_type, byte EM_Index)
    {
        String ret = "FAIL;-100000";
        String LogTag = "[RefreshResult_EnergyMeter] (" + EM_type + ")";
        KNX_DataClasses.EnergyMeterClass.InfoClass msg_info = null;
        KNX_DataClasses.EnergyMeterClass.DataClass msg_data = null;

        DeviceLog(LogTag + " Start (EmType:" + EM_type + ")");

        // polling status 0 / 1 : not ready yet
        if((mDriver.Polling.Status == 0)
                || (mDriver.Polling.Status == 1))
        {
            Log.w("KNX_Driver", LogTag + " mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            ret = "FAIL;-110";
            return ret;
        }

        try
        {
            // null check
            if(mDriver == null)
            {
                Log.w("KNX_Driver", LogTag + " mDriver is null : Error");
                ret = "FAIL;-110";
                return ret;
            }
            
            // The range check only bounds the type to 0 to 2. Which types this method actually
            // serves is decided by the branch below.
            if(!EM_TYPE.CheckRange(EM_type))
            {
                Log.w("KNX_Driver", LogTag + " CheckEmType(" + EM_type + ")  : Error");
                ret = "FAIL;-110";
                return ret;
            }

            // Type 0 (the living meter) reads the single living-room meter and ignores EM_Index.
            // Only type 1 indexes the BadRoom_EnergyMeter array.
            if(EM_type == EM_TYPE.LIVING_ENERGY_METER)
            {
                msg_info = mDriver.Device.LivingRoom_EnergyMeter.Info;
                msg_data = mDriver.Device.LivingRoom_EnergyMeter.Data;
            }
            else if(EM_type == EM_TYPE.BAD_ENERGY_METER)
            {
                // EM_Index is not range-checked here. An out-of-range value is caught below as a
                // RuntimeException.
                msg_info = mDriver.Device.BadRoom_EnergyMeter[EM_Index].Info;
                msg_data = mDriver.Device.BadRoom_EnergyMeter[EM_Index].Data;
            }

            // Also reached when the type is in range but not served here, for example
            // LIGHT_SWITCH.
            if(msg_info == null)
            {
                Log.w("KNX_Driver", LogTag + " Info is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            if(msg_data == null)
            {
                Log.w("KNX_Driver", LogTag + " Data is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            // The loops compare this byte against the byte counts. A count of zero or below
            // appends nothing for that group but still returns SUCCESS.
            byte i;

            //Build Result String
            ret = "SUCCESS;";

            //Info
            //   - [설치여부] Install
            ret += msg_info.Install + ";";

            //   - [Version] Version
            ret += msg_info.Version.getStringData();

            //   - [측정단위 수량] LightCount (byte)
            ret += msg_info.LightCount + ";";

            //   - [측정단위 타입] LightType_X (byte)
            ret += msg_info.LightType_1 + ";";
            ret += msg_info.LightType_2 + ";";
            ret += msg_info.LightType_3 + ";";
            ret += msg_info.LightType_4 + ";";

            //   - [콘센트 수량] ConcentCount (byte)
            ret += msg_info.ConcentCount + ";";

            //Data
            //   - [통신] CommFault
            ret += msg_data.CommFault + ";";

            //   - [환경감지센서] AlmostSenFault
            ret += msg_data.AlmostSenFault + ";";

            //   - [무선모듈] WifiModuleFault
            ret += msg_data.WifiModuleFault + ";";

            //   - [온도감지센서] TempSenFault
            ret += msg_data.TempSenFault + ";";
            
            // Any type other than the living one reads BadLight, which here can only be type 1.
            if(EM_type == EM_TYPE.LIVING_ENERGY_METER)
            {
                for(i=0;i<msg_info.LightCount; i++)
                {
                    //Living Light (구조 : 전등 고유정보 + 전등 상태정보)
                    if(msg_data.LivingLight[i] == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "] is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LivingLight[i].Info == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Info is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LivingLight[i].Data == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Data is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    //Info
                    //   - [설치여부] Install
                    ret += msg_data.LivingLight[i].Info.Install + ";";

                    //   - [제어 지원] Support
                    //      - OnOff
                    ret += msg_data.LivingLight[i].Info.Support.OnOff + ";";

                    //      - Dimming
                    ret += msg_data.LivingLight[i].Info.Support.Dimming + ";";

                    //      - Color
                    ret += msg_data.LivingLight[i].Info.Support.Color + ";";

                    //Data
                    //   - [전등 통신] CommFault
                    ret += msg_data.LivingLight[i].Data.CommFault + ";";

                    //    - [On/Off 현재센서] OnOff
                    ret += msg_data.LivingLight[i].Data.OnOff + ";";

                    //    - [Dimming 현재센서] Dimming
                    ret += msg_data.LivingLight[i].Data.Dimming + ";";

                    //    - [컬러링 현재센서] Color
                    ret += msg_data.LivingLight[i].Data.Color + ";";
                }
            }
            else
            {
                // BadLight uses the same 8-item layout as LivingLight, so the parser can handle
                // both meter kinds alike.
                for(i=0;i<msg_info.LightCount; i++)
                {
                    //Bad Light (구조 : 전등 고유정보 + 전등 상태정보)
                    if(msg_data.BadLight[i] == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "] is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.BadLight[i].Info == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Info is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.BadLight[i].Data == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Data is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    //Info
                    //   - [설치여부] Install
                    ret += msg_data.BadLight[i].Info.Install + ";";

                    //   - [제어 지원] Support
                    //      - OnOff
                    ret += msg_data.BadLight[i].Info.Support.OnOff + ";";

                    //      - Dimming
                    ret += msg_data.BadLight[i].Info.Support.Dimming + ";";

                    //      - Color
                    ret += msg_data.BadLight[i].Info.Support.Color + ";";

                    //Data
                    //   - [전등 통신] CommFault
                    ret += msg_data.BadLight[i].Data.CommFault + ";";

                    //    - [On/Off 현재센서] OnOff
                    ret += msg_data.BadLight[i].Data.OnOff + ";";

                    //    - [Dimming 현재센서] Dimming
                    ret += msg_data.BadLight[i].Data.Dimming + ";";

                    //    - [컬러링 현재센서] Color
                    ret += msg_data.BadLight[i].Data.Color + ";";
                }
            }

            // Runs for both meter types, with ConcentCount taken from the same Info record as
            // LightCount.
            for(i=0;i<msg_info.ConcentCount; i++)
            {
                //Concent (구조 : 콘센트 고유정보+콘센트 상태정보)
                if(msg_data.Concent[i] == null)
                {
                    Log.w("KNX_Driver", LogTag + " Concent[" + i + "] is null : Error");
                    ret = "FAIL;-110";
                    return ret;
                }

                if(msg_data.Concent[i].Info == null)
                {
                    Log.w("KNX_Driver", LogTag + " Concent[" + i + "].Info is null : Error");
                    ret = "FAIL;-110";
                    return ret;
                }

                if(msg_data.Concent[i].Data == null)
                {
                    Log.w("KNX_Driver", LogTag + " Concent[" + i + "].Data is null : Error");
                    ret = "FAIL;-110";
                    return ret;
                }

                //Info
                //   - [설치여부] Install
                ret += msg_data.Concent[i].Info.Install + ";";

                //   - [Version] Version
                ret += msg_data.Concent[i].Info.Version.getStringData();

                //Data
                //   - [콘센트 통신] CommFault
                ret += msg_data.Concent[i].Data.CommFault + ";";

                //   - [차단기상태] CutOffConcent
                //      - Status
                ret += msg_data.Concent[i].Data.CutOffConcent.Status + ";";

                //      - Mode (0:-, 1:Manual, 2:Auto)
                ret += msg_data.Concent[i].Data.CutOffConcent.Mode + ";";

                //      - NowPw
                ret += msg_data.Concent[i].Data.CutOffConcent.NowPw + ";";

                //      - AccPw
                ret += msg_data.Concent[i].Data.CutOffConcent.AccPw + ";";

                //      - CutOffVal
                ret += msg_data.Concent[i].Data.CutOffConcent.CutOffVal + ";";

                //   - [상시콘센트 사용전력량] AlwaysConcent
                //      - NowPw
                ret += msg_data.Concent[i].Data.AlwaysConcent.NowPw + ";";
                //      - AccPw
                ret += msg_data.Concent[i].Data.AlwaysConcent.AccPw + ";";
            }
        }
        catch (RuntimeException e)
        {
            // An EM_Index or index beyond the device array, a negative byte index, or a null
            // Version or Support reference lands here. The whole call then returns FAIL;-100000
            // rather than a partial string.
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", LogTag + " [Exception Error]");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }

        // Both the success string and any failure set in a catch are logged before returning.
        // Early returns inside the try skip this log.
        DeviceLog(LogTag + " return : " + ret);
        return ret;
    }
    
    /**
     * Builds the ';'-separated status string for one light switch, from the cached device records.
     */
    private String RefreshResult_LightSwitch(byte EM_type, byte index)
    {
        String ret = "FAIL;-100000";
        String LogTag = "[RefreshResult_LightSwitch] (" + EM_type + ")";
        KNX_DataClasses.LightSwithcClass.InfoClass msg_info = null;
        KNX_DataClasses.LightSwithcClass.DataClass msg_data = null;

        // Start line for this refresh, logged before the polling check so early failures still
        // leave a trace.
        DeviceLog(LogTag + " Start (EmType:" + EM_type + ")");

        // polling status 0 / 1 : not ready yet
        if((mDriver.Polling.Status == 0)
                || (mDriver.Polling.Status == 1))
        {
            Log.w("KNX_Driver", LogTag + " mDriver.Polling.Status No Ready !!! (Status:" + mDriver.Polling.Status + ")");
            ret = "FAIL;-110";
            return ret;
        }

        try
        {
            // null check
            if(mDriver == null)
            {
                Log.w("KNX_Driver", LogTag + " mDriver is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            if(!EM_TYPE.CheckRange(EM_type))
            {
                Log.w("KNX_Driver", LogTag + " CheckEmType(" + EM_type + ")  : Error");
                ret = "FAIL;-110";
                return ret;
            }

            // Only LIGHT_SWITCH selects a record. Types 0 and 1 pass CheckRange but leave msg_info
            // null, so they end with FAIL;-110 at the null check.
            if(EM_type == EM_TYPE.LIGHT_SWITCH)
            {
                // index is not range-checked here. An out-of-range value is caught below as a
                // RuntimeException.
                msg_info = mDriver.Device.Light_Switch_Class[index].Info;
                msg_data = mDriver.Device.Light_Switch_Class[index].Data;
            }

            if(msg_info == null)
            {
                Log.w("KNX_Driver", LogTag + " Info is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            if(msg_data == null)
            {
                Log.w("KNX_Driver", LogTag + " Data is null : Error");
                ret = "FAIL;-110";
                return ret;
            }

            byte i;

            //Build Result String
            ret = "SUCCESS;";

            //Info
            //   - [설치여부] Install
            ret += msg_info.Install + ";";

            //   - [Version] Version
            ret += msg_info.Version.getStringData();

            //   - [측정단위 수량] LightCount (byte)
            ret += msg_info.LightCount + ";";

            //   - [측정단위 타입] LightType_X (byte)
            ret += msg_info.LightType_1 + ";";
            ret += msg_info.LightType_2 + ";";
            ret += msg_info.LightType_3 + ";";
            ret += msg_info.LightType_4 + ";";

            //Data
            //   - [통신] CommFault
            ret += msg_data.CommFault + ";";

            // The same test as the selection above, so by here this is always true. The per-light
            // block uses 4 items, not the 8 used for meter lights.
            if(EM_type == EM_TYPE.LIGHT_SWITCH)
            {
                for(i=0;i<msg_info.LightCount; i++)
                {
                    //Light Switch (구조 : 전등 고유정보 + 전등 상태정보)
                    if(msg_data.LightSwitch[i] == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "] is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LightSwitch[i].Info == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Info is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    if(msg_data.LightSwitch[i].Data == null)
                    {
                        Log.w("KNX_Driver", LogTag + " LedLightExp[" + i + "].Data is null : Error");
                        ret = "FAIL;-110";
                        return ret;
                    }

                    //Info
                    //   - [설치여부] Install
                    ret += msg_data.LightSwitch[i].Info.Install + ";";

                    //   - [제어 지원] Support
                    //      - OnOff
                    ret += msg_data.LightSwitch[i].Info.Support.OnOff + ";";

                    //Data
                    //   - [전등 통신] CommFault
                    ret += msg_data.LightSwitch[i].Data.CommFault + ";";

                    //    - [On/Off 현재센서] OnOff
                    ret += msg_data.LightSwitch[i].Data.OnOff + ";";
                }
            }
        }
        catch (RuntimeException e)
        {
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }
        catch (Exception e)
        {
            Log.e("KNX_Driver", LogTag + " [Exception Error]");
            LogUtil.errorLogInfo("", "KNX_Driver", e);
            ret = "FAIL;-100000";
        }

        DeviceLog(LogTag + " return : " + ret);
        return ret;
    }
}
