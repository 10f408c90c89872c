/*
 * Drives a single LED dimming unit at bus address 0xE1 through the request/reply calls inherited
 * from DeviceManager. Each do_ctr poll first asks for the device-information reply until one
 * parses. It then moves to normal polling, where it either pushes the wanted dimming level with a
 * set-status request or reads status and arms a re-send when the reported level differs.
 * NoSinkCtrl and do_ctrEmm answer Refresh and SetDimmingLevel requests with semicolon-separated
 * result strings, and refuse them while the poller is still in its first phase. All paths share
 * one Driver instance, whose PollingList holds the phase, the wanted level and the pending-update
 * flag; a reboot flag in a status reply sends polling back to the first phase.
 */
package com.braletor.wallpaddevservice.driver;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braletor.commons.DataClasses;
import com.braletor.wallpaddevservice.ServiceMain;
import com.util.LogUtil;

/**
 * Uses DeviceManager's send/read, counters and change notification; only one device slot, index 0,
 * exists.
 */
public class LedDimming_Controller_KCC extends DeviceManager {
    private static final String TAG = "LedDimming_KCC";
    /**
     * The request address is this base plus the device index, and since index 0 is the only
     * accepted value every request goes to 0xE1.
     */
    private final byte DEVICE_ADDRESS = (byte) 0xE1;
    /**
     * Each Send_ method rejects any index other than 0 because of this limit, and the Driver array
     * holds exactly one entry.
     */
    private final byte MAX_DEVICE_COUNT = 1;
    /**
     * Used with a post-increment test in do_ctr: counts 0 through 3 pass, so the fifth First-phase
     * poll is the one that marks FirstTimeOut.
     */
    private final int MAX_SEARCH_COUNT = 3;

    //Driver
    private Driver mDriver = null;

    /**
     * Read only by mEndHandler.
     */
    private String mDeviceName = null;

    //-------------------------------------------------
    // Init
    //-------------------------------------------------
    public LedDimming_Controller_KCC() {
        super();
        // Called with the slot count of one before the driver state is built.
        CommDataGeneration(MAX_DEVICE_COUNT);
        mDriver = new Driver();

        Log.i(TAG, "=========================================");
        Log.i(TAG, "LedDimming_Controller_KCC - create");
        Log.i(TAG, "=========================================");
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object; message 0 takes this controller's name off the init checker, and other
     * codes are ignored.
     */
    private Handler mEndHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ServiceMain.deviceInitChecker.Remove(mDeviceName);
                    break;
                }
            }
        }
    };

    @Override
    public void DeviceLog(String debugString) {
        // log_sw comes from the base class; when it is off, debug text is dropped, but the direct
        // Log.i and Log.w calls elsewhere still print.
        if (log_sw == false)
            return;
        Log.d(TAG, debugString);
    }

    //-------------------------------------------------
    // Control (Boot / Control / Index Search ...)
    //-------------------------------------------------
    @Override
    protected void do_boot() {
        // No boot step is needed, since the first-phase branch of do_ctr does the discovery work.
        return;
    }

    @Override
    protected void do_ctr() {
        DeviceLog("Polling ");

        // Both first-phase states keep asking for device information on each poll; FirstTimeOut
        // only stops the counting and the removal, it does not stop the retries.
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {

            if (mDriver.Polling.Status == Driver.PollingList.STATUS.First) {
                // Post-increment means the compare sees the old count, so with a limit of 3 the
                // timeout hits when the count reaches 4, on the fifth try, and the init checker is
                // released even though no reply came.
                if (mDriver.Polling.SearchTryCount++ > MAX_SEARCH_COUNT) {
                    mDriver.Polling.Status = Driver.PollingList.STATUS.FirstTimeOut;
                    Log.i(TAG, "--------------------------------------------------");
                    Log.i(TAG, "SearchDevice Fail... FirstTimeOut ");
                    Log.i(TAG, "--------------------------------------------------");
                    ServiceMain.deviceInitChecker.Remove(DeviceName);
                }
            }

            //------------------------------------------
            // Get Information ... first time
            //------------------------------------------
            DataClasses.LedDimming.Info useInfo = Send_GetDeviceInfo((byte) 0x00);

            if (useInfo != null) {
                mDriver.Device[0].info = useInfo;
                Log.i(TAG, useInfo.ToDebugString((byte) 0x00));

                // Status is written directly, not through SetStatus. SearchDeviceCount becomes 1
                // here, which is what opens index 0 to DeviceIndexRangeCheck, UpdateVariables and
                // RefreshResult.
                mDriver.Polling.Status = Driver.PollingList.STATUS.Normal;
                mDriver.Polling.SearchDeviceCount = 1;

                ServiceMain.deviceInitChecker.Remove(DeviceName);
            }

        } else if (mDriver.Polling.Status == Driver.PollingList.STATUS.Normal) {
            // Control Set Status
            if (mDriver.Polling.GetUpdate()) {
                DataClasses.LedDimming.Device useDevice = Send_SetStatus((byte) 0x00, (byte) mDriver.Polling.CtrlDimLevel);
                if (useDevice != null) {
                    if (useDevice.Level == mDriver.Polling.CtrlDimLevel)
                        mDriver.Polling.SetUpdate(false);
                    // With force false, the reply is stored only if on/off or level changed.
                    UpdateVariables((byte) 0x00, useDevice, false); // 0x00 : dimming 1ea
                }
                return;
            }

            // Get Status
            DataClasses.LedDimming.Device useDevice = Send_GetStatus((byte) 0x00);
            if (useDevice != null) {
                // Any mismatch arms the update flag, e.g. the device reports 3 while CtrlDimLevel
                // is 5, so the next poll sends 5 again; the poller keeps the device at the last
                // level asked for.
                if (useDevice.Level != mDriver.Polling.CtrlDimLevel) {
                    Log.i(TAG, "[Control Set] device.OnOff:" + useDevice.OnOff);
                    Log.i(TAG, "[Control Set] device.Level:" + useDevice.Level);
                    Log.i(TAG, "[Control Set] mDriver.Polling.CtrlDimLevel:" + mDriver.Polling.CtrlDimLevel);
                    mDriver.Polling.SetUpdate(true);
                }

                UpdateVariables((byte) 0x00, useDevice, false); // 0x00 : dimming 1ea
            }

        } else {    // 오류발생시 재시작
            // Any phase value other than the three known ones replaces the whole Driver, putting
            // polling back to First with zero counts and the level target back to Level.Max.
            mDriver = new Driver();
            return;
        }

        return;
    }

    @Override
    public String NoSinkCtrl(String cmdStr) {
        DeviceLog("[NoSinkCtrl] Start");

        // Commands are refused until the information reply has been accepted and the phase is
        // Normal.
        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[NoSinkCtrl] - Not Yet !!!");
            return "FAIL;-110"; // Not Ready
        }

        // Parse failures come back through ret; a null CmdStr with ret 0 is handled separately
        // below.
        DeviceManager.CtrDevFormat ctr = this.GetCtrDevParamParsing(cmdStr, 5);

        if (ctr.ret != 0) {
            Log.w(TAG, "[NoSinkCtrl] GetCtrDevParamParsing Error (ret:" + ctr.ret + ")");
            return "FAIL;-2"; // Parame Error
        }

        if (ctr.CmdStr == null) {
            return "FAIL;-1"; // Cmdstr Error
        }

        // Refresh here formats the stored copy only, without a bus request; RefreshResult does its
        // own readiness and index checks, so param[0] is not checked first.
        if (ctr.CmdStr.equals("Refresh")) {
            byte ndevidx = ctr.param[0];
            DeviceLog("[Refresh] Index : " + String.format("0x%02X", ndevidx));
            return RefreshResult(ndevidx);
        }

        // Only Refresh is handled on this path; SetDimmingLevel is accepted only through
        // do_ctrEmm.
        return "FAIL;-1"; // Cmd Not Exist....
    }

    /**
     * Follows the same readiness and parsing rules as NoSinkCtrl, but every result is also written
     * to devInfo.retVal before it is returned, and unknown or missing commands give UNKNOWNCMD
     * instead of FAIL;-1.
     */
    @Override
    protected String do_ctrEmm(DeviceCtrSHMem devInfo) {
        DeviceLog("[do_ctrEmm] Start");
        DeviceLog("cmd    : " + devInfo.cmd);
        DeviceLog("StrArg : " + devInfo.StrArg);

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            Log.w(TAG, "[do_ctrEmm] - Not Yet !!!");
            return (devInfo.retVal = "FAIL;-110"); // Not Ready
        }

        DeviceManager.CtrDevFormat ctr = this.GetCtrDevParamParsing(devInfo.StrArg, 5);

        if (ctr.ret != 0) {
            Log.w(TAG, "[do_ctrEmm] GetCtrDevParamParsing Error (ret:" + ctr.ret + ")");
            return (devInfo.retVal = "FAIL;-2"); // Parame Error
        }

        if (ctr.CmdStr == null) {
            return (devInfo.retVal = "UNKNOWNCMD"); // Cmdstr Error
        }

        // Unlike NoSinkCtrl, Refresh here asks the device for fresh status and formats only after
        // a reply; no reply gives FAIL;-111 and leaves the stored copy untouched.
        if (ctr.CmdStr.equals("Refresh")) {
            try {
                byte deviceIndex = ctr.param[0];

                if (DeviceIndexRangeCheck(deviceIndex) == false) {
                    Log.w(TAG, "[do_ctrEmm -> Refresh] Param : Index - Out Of Range !!! (Index:" + deviceIndex + ")");
                    return (devInfo.retVal = "FAIL;-300"); // Parame Error
                }

                // Get Status
                DataClasses.LedDimming.Device device = Send_GetStatus(deviceIndex);
                if (device != null) {
                    // Only on/off or level changes replace the stored copy, so other fields in the
                    // result may come from an older reply.
                    UpdateVariables(deviceIndex, device, false);
                    return (devInfo.retVal = RefreshResult(deviceIndex));
                } else {
                    // Device NoInstall
                    return (devInfo.retVal = "FAIL;-111"); // No Install
                }

            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
                return (devInfo.retVal = "FAIL;-100000"); // Undefine Error
            } catch (Exception e) {
                Log.e(TAG, "[Exception Error] do_ctrEmm -> Refresh");
                LogUtil.errorLogInfo("", TAG, e);
                return (devInfo.retVal = "FAIL;-100000"); // Undefine Error
            }
        }

        if (ctr.CmdStr.equals("SetDimmingLevel")) {
            try {
                byte deviceIndex = ctr.param[0];
                byte setLevel = ctr.param[1];

                if (DeviceIndexRangeCheck(deviceIndex) == false) {
                    Log.w(TAG, "[do_ctrEmm -> SetDimmingLevel] Param : Index - Out Of Range !!! (Index:" + deviceIndex + ")");
                    return (devInfo.retVal = "FAIL;-300"); // Parame Error
                }

                // info.Install is set true only when Send_GetDeviceInfo parses a reply, so this
                // blocks control of a slot whose information was never read.
                if (mDriver.Device[deviceIndex].info.Install == false) {
                    Log.w(TAG, "[do_ctrEmm -> SetDimmingLevel] Device [" + deviceIndex + "]  No Install !!!");
                    return (devInfo.retVal = "FAIL;-110"); // Device No Install
                }

                if (DataClasses.LedDimming.Level.CheckRange(setLevel) == false) {
                    Log.w(TAG, "[do_ctrEmm -> SetDimmingLevel] Param : Level - Out Of Range !!! (Level:" + setLevel + ")");
                    return (devInfo.retVal = "FAIL;-300"); // Parame Error
                }

                // Control Set Status
                mDriver.Polling.CtrlDimLevel = setLevel;
                DataClasses.LedDimming.Device device = Send_SetStatus(deviceIndex, setLevel);
                if (device != null) {
                    UpdateVariables(deviceIndex, device, false);
                    return (devInfo.retVal = "SUCCESS");
                } else {
                    // OnOff Error
                    return (devInfo.retVal = "FAIL;-111"); // No Install
                }

            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", TAG, e);
                return (devInfo.retVal = "FAIL;-100000"); // Undefine Error
            } catch (Exception e) {
                Log.e(TAG, "[Exception Error] do_ctrEmm -> SetOnOff");
                LogUtil.errorLogInfo("", TAG, e);
                return (devInfo.retVal = "FAIL;-100000"); // Undefine Error
            }
        }

        return (devInfo.retVal = "UNKNOWNCMD"); // Cmd Not Exist....
    }

    /**
     * Valid indices run from 0 up to SearchDeviceCount minus one: none before the first info reply
     * (count 0), and only 0 after it (count 1).
     */
    private boolean DeviceIndexRangeCheck(byte ndevidx) {

        try {
            if (ndevidx < 0)
                return false;

            if (ndevidx >= mDriver.Polling.SearchDeviceCount) {
                return false;
            }

            return true;
        } catch (RuntimeException e) {
            // A runtime error is logged and falls through to the final false.
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] DeviceIndexRangeCheck");
            LogUtil.errorLogInfo("", TAG, e);
            return false;
        }

        return false;
    }

    /**
     * Failure codes: -110 when not ready (first phase or missing stored data), -300 when the index
     * is out of range, and -100000 if building the text throws.
     */
    private String RefreshResult(byte ndevidx) {
        String strRet = "FAIL;-100000"; // Undefine Error

        DeviceLog("RefreshResult call : ");

        if (mDriver.Polling.Status == Driver.PollingList.STATUS.First || mDriver.Polling.Status == Driver.PollingList.STATUS.FirstTimeOut) {
            return "FAIL;-110"; // Not Ready
        }

        if (ndevidx < 0 || ndevidx >= mDriver.Polling.SearchDeviceCount) {
            return "FAIL;-300"; // Param Error
        }

        try {
            if (mDriver == null) return "FAIL;-110"; // Not Ready
            if (mDriver.Device == null) return "FAIL;-110"; // Not Ready
            if (mDriver.Device[ndevidx].info == null) return "FAIL;-110"; // Not Ready
            if (mDriver.Device[ndevidx].device == null) return "FAIL;-110"; // Not Ready

            DataClasses.LedDimming tmpRes = mDriver.Device[ndevidx];

            // built separately so a failure part-way keeps the error result
            String result = "SUCCESS;";
            // Format is SUCCESS;index;install; then, only when installed, color support; level
            // support; vender; firmware year; month; day; number; protocol main; sub; on/off;
            // color; level, each ended by ';'. An uninstalled slot 0 gives SUCCESS;0;false;.
            result += "" + (int) ndevidx + ";";
            result += tmpRes.info.Install + ";";
            if (tmpRes.info.Install == false)
                return result;
            result += tmpRes.info.Support.Color + ";";
            result += tmpRes.info.Support.Level + ";";
            // Byte fields are widened with (int), which keeps the sign, so a stored 0xFF prints as
            // -1.
            result += "" + (int) tmpRes.info.Vender + ";";
            result += "" + (int) tmpRes.info.FwVer_Year + ";";
            result += "" + (int) tmpRes.info.FwVer_Month + ";";
            result += "" + (int) tmpRes.info.FwVer_Day + ";";
            result += "" + (int) tmpRes.info.FwVer_Number + ";";
            result += "" + (int) tmpRes.info.ProtocolVer_Main + ";";
            result += "" + (int) tmpRes.info.ProtocolVer_Sub + ";";
            result += tmpRes.device.OnOff + ";";
            result += "" + (int) tmpRes.device.Color + ";";
            result += "" + (int) tmpRes.device.Level + ";";
            strRet = result;
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[Exception Error] RefreshResult");
            LogUtil.errorLogInfo("", TAG, e);
        }

        DeviceLog("RefreshResult return : " + strRet);
        return strRet;
    }

    //-------------------------------------------------
    // Driver Control (add cmd, reply read, update data ...)
    //-------------------------------------------------
    private DataClasses.LedDimming.Info Send_GetDeviceInfo(byte deviceIndex) {
        DeviceLog("[Send_GetDeviceInfo] Start");

        // Block : Parameter check ----------------
        if (deviceIndex < 0 || deviceIndex >= MAX_DEVICE_COUNT) {
            Log.w(TAG, "[Send_GetDeviceInfo] param [DeviceIdx] Out of Range!!! " + deviceIndex);
            return null;
        }

        byte accessAddress = (byte) (DEVICE_ADDRESS + deviceIndex);
        byte sendCommand = CMDList.Req.GetDeviceInfo;
        // The info request carries no payload.
        byte[] sendParam = null;

        byte[] readParam = SendNRead_Variable(accessAddress, sendCommand, sendParam);
        if (readParam == null) {
            DeviceLog("[Send_GetDeviceInfo] Reply is null");
            return null;
        }

        // The reply must be exactly nine bytes; any other length is treated as no device.
        if (readParam.length != 9) {
            Log.w(TAG, "[Send_GetDeviceInfo] Reply.length  fail ... " + readParam.length);
            return null;
        }

        // Block : Parameter range check for (Y/M/D): ----------------
        byte tmpvar1 = readParam[0];
        byte tmpvar2 = readParam[1];
        // Month must be 1 to 12 and day 1 to 31; byte 0 (year) and bytes 3 to 5 are taken without
        // range checks.
        if ((tmpvar2 < 1) || (tmpvar2 > 12)) {
            Log.w(TAG, "[Send_GetDeviceInfo] D2 : Build Date (Month) - Out of Range !!! " + ToByteString(tmpvar2));
            return null;
        }

        tmpvar2 = readParam[2];
        if ((tmpvar2 < 1) || (tmpvar2 > 31)) {
            Log.w(TAG, "[Send_GetDeviceInfo] D3 : Build Date (Day) - Out of Range !!! " + ToByteString(tmpvar2));
            return null;
        }

        tmpvar1 = readParam[3];
        tmpvar2 = readParam[4];

        tmpvar1 = readParam[6];
        // The vender byte must be 1, 2 or 3.
        if ((tmpvar1 < 1) || (tmpvar1 > 3)) {
            Log.w(TAG, "[Send_GetDeviceInfo] D7 : Vender - Out of Range !!! " + ToByteString(tmpvar1));
            return null;
        }

        tmpvar1 = readParam[7];

        //-------------------------------------------------------------
        // Data Parsing
        //-------------------------------------------------------------
        DataClasses.LedDimming.Info readSucDeviceInfo = new DataClasses.LedDimming.Info();

        // This is the only place Install is set true, and SetDimmingLevel depends on it.
        readSucDeviceInfo.Install = true;

        readSucDeviceInfo.FwVer_Year = readParam[0];
        readSucDeviceInfo.FwVer_Month = readParam[1];
        readSucDeviceInfo.FwVer_Day = readParam[2];
        readSucDeviceInfo.FwVer_Number = readParam[3];

        readSucDeviceInfo.ProtocolVer_Main = readParam[4];
        readSucDeviceInfo.ProtocolVer_Sub = readParam[5];

        readSucDeviceInfo.Vender = readParam[6];

        //-------------------------------------------------------------
        // Data Bits Parsing
        //-------------------------------------------------------------
        if ((readParam[7] & 0x01) != 0x00)
            readSucDeviceInfo.Support.OnOff = true;
        else
            readSucDeviceInfo.Support.OnOff = false;

        if ((readParam[7] & 0x02) != 0x00)
            readSucDeviceInfo.Support.Level = true;
        else
            readSucDeviceInfo.Support.Level = false;

        if ((readParam[7] & 0x04) != 0x00)
            readSucDeviceInfo.Support.Color = true;
        else
            readSucDeviceInfo.Support.Color = false;

        if ((readParam[7] & 0x08) != 0x00)
            readSucDeviceInfo.Support.DC_Voltage = true;
        else
            readSucDeviceInfo.Support.DC_Voltage = false;

        if ((readParam[7] & 0x10) != 0x00)
            readSucDeviceInfo.Support.Sensor = true;
        else
            readSucDeviceInfo.Support.Sensor = false;

        if ((readParam[7] & 0x20) != 0x00)
            readSucDeviceInfo.Support.Sensitivity = true;
        else
            readSucDeviceInfo.Support.Sensitivity = false;

        if ((readParam[7] & 0x40) != 0x00)
            readSucDeviceInfo.Support.BoardDegree = true;
        else
            readSucDeviceInfo.Support.BoardDegree = false;

        if ((readParam[7] & 0x80) != 0x00)
            readSucDeviceInfo.Support.AllControlType = true;
        else
            readSucDeviceInfo.Support.AllControlType = false;

        return readSucDeviceInfo;
    }

    private DataClasses.LedDimming.Device Send_GetStatus(byte deviceIndex) {
        DeviceLog("[Send_GetStatus] Start");

        // Block : Parameter check ----------------
        if (deviceIndex < 0 || deviceIndex >= MAX_DEVICE_COUNT) {
            Log.w(TAG, "[Send_GetStatus] param [DeviceIdx] Out of Range!!! " + deviceIndex);
            return null;
        }

        byte accessAddress = (byte) (DEVICE_ADDRESS + deviceIndex);
        byte sendCommand = CMDList.Req.GetStatus;
        byte[] sendParam = null;

        byte[] readParam = SendNRead_Variable(accessAddress, sendCommand, sendParam);
        // ReplyParsing also handles a null reply, so a missing answer and a malformed one take the
        // same branch.
        DataClasses.LedDimming.Device retDevice = ReplyParsing(readParam);
        if (retDevice == null) {
            DeviceLog("[Send_GetStatus] Reply is null");
            // A null caused by a reboot flag is counted with AddDoCount(true) and the flag is
            // cleared; any other failure uses AddDoCount(false); a success uses the two-argument
            // form with the index.
            if(mDriver.Polling.ReBootDetect == true) {
                mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);
            }
            else {
                AddDoCount(false);
            }
            return null;
        } else {
            AddDoCount(deviceIndex, true);
        }

        return retDevice;
    }

    /**
     * Sends a set-status request and parses the reply with the same nine-byte status layout as
     * Send_GetStatus, including the same reboot and counting handling.
     */
    private DataClasses.LedDimming.Device Send_SetStatus(byte deviceIndex, byte setDimming) {
        DeviceLog("[Send_SetStatus] Start");

        // Block : Parameter check ----------------
        if (deviceIndex < 0 || deviceIndex >= MAX_DEVICE_COUNT) {
            Log.w(TAG, "[Send_SetStatus] param [DeviceIdx] Out of Range!!! " + deviceIndex);
            return null;
        }

        if (DataClasses.LedDimming.Level.CheckRange(setDimming) == false) {
            Log.w(TAG, "[Send_SetStatus] param [Dimming] is error !!!");
            return null;
        }

        byte accessAddress = (byte) (DEVICE_ADDRESS + deviceIndex);
        byte sendCommand = CMDList.Req.SetStatus;

        // The payload is five bytes: the on flag 0x01, the level, then 0xFF for color and both
        // reserved bytes, so the on flag is always 0x01 for a set.
        byte param_OnOff = 0x01;
        byte param_Dimming = setDimming;
        byte param_Color = (byte) 0xFF;
        byte param_Reserved1 = (byte) 0xFF;
        byte param_Reserved2 = (byte) 0xFF;
        byte[] sendParam = {param_OnOff, param_Dimming, param_Color, param_Reserved1, param_Reserved2};

        byte[] readParam = SendNRead_Variable(accessAddress, sendCommand, sendParam);

        DataClasses.LedDimming.Device retDevice = ReplyParsing(readParam);
        if (retDevice == null) {
            DeviceLog("[Send_SetStatus] Reply is null");
            if(mDriver.Polling.ReBootDetect == true) {
                mDriver.Polling.ReBootDetect = false;
                AddDoCount(true);
            }
            else {
                AddDoCount(false);
            }
            return null;
        } else {
            AddDoCount(deviceIndex, true);
        }

        return retDevice;
    }

    /**
     * Parses the nine-byte status reply: on/off, level, color, voltage pair, sensor, sensitivity
     * and temperature pair. Any field out of range rejects the whole reply with null.
     */
    private DataClasses.LedDimming.Device ReplyParsing(byte[] readParam) {
        if (readParam == null) {
            DeviceLog("[ReplyParsing] Reply is null");
            return null;
        }

        if (readParam.length != 9) {
            Log.w(TAG, "[ReplyParsing] Reply.length  fail #1 ... " + readParam.length);
            return null;
        }

        // Block : Parameter range check for OnOff:  ----------------
        byte tmpvar1 = readParam[0];
        byte tmpvar2 = 0x00;

        // 0xFF in byte 0 skips the on/off check: onOff stays 0xFF, and neither branch below sets
        // OnOff, which leaves the new object's default.
        if (tmpvar1 != (byte) 0xFF) {
            tmpvar2 = (byte) (tmpvar1 & 0x80);
            // A set top bit means the device restarted: the phase goes back to First so the next
            // poll re-reads device information, and ReBootDetect tells the caller why null came
            // back. For example 0x81 is a reboot, 0x01 is on, 0x02 is off and 0x03 is rejected.
            // SearchTryCount is not reset, because Status is written directly.
            if (tmpvar2 == (byte) 0x80) {
                Log.i(TAG, "[ReplyParsing] Device ReBoot Detect!!!");
                mDriver.Polling.Status = Driver.PollingList.STATUS.First;
                mDriver.Polling.ReBootDetect = true;
                return null;
            }
            tmpvar2 = (byte) (tmpvar1 & 0x03);
            if ((tmpvar2 < (byte) 0x01) || (tmpvar2 > (byte) 0x02)) {
                Log.w(TAG, "[ReplyParsing] D1 (OnOff) : Out Of Range " + ToByteString(tmpvar1));
                return null;
            }
            tmpvar1 = tmpvar2;
        }
        byte onOff = tmpvar1;

        // Block : Parameter range check for Level:  ----------------
        tmpvar1 = readParam[1];
        if (DataClasses.LedDimming.Level.CheckRange(tmpvar1) == false) {
            Log.w(TAG, "[ReplyParsing] D2 (Level) : Out Of Range " + ToByteString(tmpvar1));
            return null;
        }

        // Block : Parameter range check for Color:  ----------------
        tmpvar1 = readParam[2];
        if (DataClasses.LedDimming.COLOR.CheckRange(tmpvar1) == false) {
            Log.w(TAG, "[ReplyParsing] D3 (Color) : Out Of Range " + ToByteString(tmpvar1));
            return null;
        }

        // Block : Voltage :  ----------------
        tmpvar1 = readParam[3];
        tmpvar2 = readParam[4];
        // -1 marks an absent reading when both bytes are 0xFF; otherwise the pair goes through the
        // inherited two-byte converter.
        double Voltage = -1f;
        if ((tmpvar1 != (byte) 0xFF) || (tmpvar2 != (byte) 0xFF))
            Voltage = Converter2ByteToDoubleP2(tmpvar1, tmpvar2);

        // Block : Parameter range check for Sensor:  ----------------
        tmpvar1 = readParam[5];
        // The sensor byte may be 0xFF, 1 or 2; 0xFF leaves Sensor at its default below.
        if ((tmpvar1 != (byte) 0xFF) && ((tmpvar1 < (byte) 0x01) || (tmpvar1 > (byte) 0x02))) {
            Log.w(TAG, "[ReplyParsing] D7 (SensorUse) : Out Of Range " + ToByteString(tmpvar1));
            return null;
        }

        // Block : Parameter range check for Sensitivity:  ----------------
        tmpvar1 = readParam[6];
        // Sensitivity is range-checked with the color rule.
        if (DataClasses.LedDimming.COLOR.CheckRange(tmpvar1) == false) {
            Log.w(TAG, "[ReplyParsing] D7 (Sensitivity) : Out Of Range " + ToByteString(tmpvar1));
            return null;
        }

        // Block : Board degree :  ----------------
        tmpvar1 = readParam[7];
        tmpvar2 = readParam[8];

        // As with voltage, -1 stands for both bytes being 0xFF; otherwise the pair goes through
        // the other two-byte converter.
        double Degree = -1f;
        if (tmpvar1 != (byte) 0xFF || tmpvar2 != (byte) 0xFF)
            Degree = Converter2ByteToDoubleP1(tmpvar1, tmpvar2);

        //-------------------------------------------------------------
        // Data Parsing
        //-------------------------------------------------------------
        DataClasses.LedDimming.Device readSucDeviceStatus = new DataClasses.LedDimming.Device();

        if (onOff == 0x01)
            readSucDeviceStatus.OnOff = true;
        else if (onOff == 0x02)
            readSucDeviceStatus.OnOff = false;
        // Level and color are stored raw, since they already passed their range checks above.
        readSucDeviceStatus.Level = readParam[1];
        readSucDeviceStatus.Color = readParam[2];
        readSucDeviceStatus.DC_Voltage = Voltage;
        if (readParam[5] == 0x01)
            readSucDeviceStatus.Sensor = true;
        else if (readParam[5] == 0x02)
            readSucDeviceStatus.Sensor = false;
        readSucDeviceStatus.Sensitivity = readParam[6];
        readSucDeviceStatus.BoardDegree = Degree;

        return readSucDeviceStatus;
    }

    /**
     * Replaces the stored device copy only when on/off or level differ, or when force is set;
     * changes in color, voltage, sensor or temperature alone are not stored. Every shown call
     * passes force false. Returns true when StatusChanged was raised.
     */
    private boolean UpdateVariables(byte ndevidx, DataClasses.LedDimming.Device tmpdata, boolean force) {
        if (ndevidx < 0)
            return false;
        if (ndevidx >= mDriver.Polling.SearchDeviceCount)
            return false;
        // With no stored copy there is nothing to compare against, so the new data is dropped.
        if (mDriver.Device[ndevidx].device == null)
            return false;

        DataClasses.LedDimming.Device preData = mDriver.Device[ndevidx].device;

        boolean findchangeData = false;

        if (preData.OnOff != tmpdata.OnOff) findchangeData = true;
        if (preData.Level != tmpdata.Level) findchangeData = true;

        if (findchangeData == false && force == false) return false;

        mDriver.Device[ndevidx].device = tmpdata;

        DeviceLog("UpdateVariables !!!! ***************************************");
        StatusChanged();
        DeviceLog(tmpdata.ToDebugString(ndevidx));
        return true;
    }


    //-------------------------------------------------
    // Command List
    //-------------------------------------------------
    public static class CMDList {

        /**
         * Command bytes passed to SendNRead_Variable for the device-info read, the status read and
         * the status set.
         */
        public static final class Req {
            public static final byte GetDeviceInfo = (byte) (0x01);
            public static final byte GetStatus = (byte) (0x11);
            public static final byte SetStatus = (byte) (0x12);
        }
    }

    //-------------------------------------------------
    // Driver Class
    //-------------------------------------------------
    public class Driver {
        private PollingList Polling;
        private DataClasses.LedDimming[] Device;

        public Driver() {
            Polling = new PollingList();
            // Each slot gets its own LedDimming object, so Device[i] itself is never null.
            Device = new DataClasses.LedDimming[MAX_DEVICE_COUNT];
            for (int i = 0; i < MAX_DEVICE_COUNT; i++)
                Device[i] = new DataClasses.LedDimming();
        }

        private class PollingList {
            /**
             * Phase values: First while searching, FirstTimeOut after the try limit, and Normal
             * once info has been read.
             */
            private final class STATUS {
                public static final byte First = (byte) 0x00;
                public static final byte FirstTimeOut = (byte) 0x01;
                public static final byte Normal = (byte) 0x02;
            }

            public byte CurrentAddress = 0;
            public byte Status = STATUS.First;
            /**
             * Stays 0 until the info reply is accepted, then becomes 1; every index check is
             * bounded by it.
             */
            public byte SearchDeviceCount = 0;
            public int SearchTryCount = 0;
            public boolean SearchEnd = false;

            /**
             * The wanted dimming level, starting at Level.Max; the Normal poll drives the device
             * toward it.
             */
            public byte CtrlDimLevel = DataClasses.LedDimming.Level.Max;
            /**
             * Set by ReplyParsing on a reboot flag and cleared by the sender that sees the
             * resulting null.
             */
            public boolean ReBootDetect = false;

            /**
             * Going to First also clears the address, the counts and the search flag; the other
             * two phases change only Status.
             */
            public void SetStatus(byte setStatus) {
                switch (setStatus) {
                    case STATUS.First:
                        Status = setStatus;
                        this.CurrentAddress = 0;
                        this.SearchDeviceCount = 0;
                        this.SearchTryCount = 0;
                        this.SearchEnd = false;
                        break;
                    case STATUS.FirstTimeOut:
                        Status = setStatus;
                        break;
                    case STATUS.Normal:
                        Status = setStatus;
                        break;
                }
            }

            /**
             * Pending-set flag: while true, each Normal poll sends CtrlDimLevel instead of reading
             * status.
             */
            private boolean Update = false;

            public void SetUpdate(boolean bUpdate) {
                Update = bUpdate;
            }

            public boolean GetUpdate() {
                return Update;
            }
        }
    }
}
