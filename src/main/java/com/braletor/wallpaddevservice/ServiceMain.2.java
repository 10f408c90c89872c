package com.braletor.wallpaddevservice;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.braletor.wallpaddevservice.driver.AirQualitySensor_Controller;
import com.braletor.wallpaddevservice.driver.AllLightHDC_Controller;
import com.braletor.wallpaddevservice.driver.AllLight_Controller;
import com.braletor.wallpaddevservice.driver.CookTopFinder_Controller;
import com.braletor.wallpaddevservice.driver.Cooktop_Controller;
import com.braletor.wallpaddevservice.driver.CurtainV1_Controller;
import com.braletor.wallpaddevservice.driver.CutOffConcent_Controller;
import com.braletor.wallpaddevservice.driver.DLock_Controller;
import com.braletor.wallpaddevservice.driver.DeviceManager;
import com.braletor.wallpaddevservice.driver.DoorCam_UKS_Controller;
import com.braletor.wallpaddevservice.driver.ElectricRange_Controller;
import com.braletor.wallpaddevservice.driver.EnergyMeter_Controller;
import com.braletor.wallpaddevservice.driver.EnergyModule_Controller;
import com.braletor.wallpaddevservice.driver.FP_DLock_Controller;
import com.braletor.wallpaddevservice.driver.GasValve_Controller;
import com.braletor.wallpaddevservice.driver.HeatingFinder_Controller;
import com.braletor.wallpaddevservice.driver.HeatingV1_Controller;
import com.braletor.wallpaddevservice.driver.HeatingV2_Controller;
import com.braletor.wallpaddevservice.driver.IGW200D_Controller;
import com.braletor.wallpaddevservice.driver.IGW300_Controller;
import com.braletor.wallpaddevservice.driver.InRoomDetectSensor_Controller;
import com.braletor.wallpaddevservice.driver.IntLight_Controller;
import com.braletor.wallpaddevservice.driver.InterlayerNoise_Controller;
import com.braletor.wallpaddevservice.driver.KNX_Controller;
import com.braletor.wallpaddevservice.driver.KNX_LivingRoomLight_Controller;
import com.braletor.wallpaddevservice.driver.Knx_Ventilation_Controller;
import com.braletor.wallpaddevservice.driver.LedDimming_Controller_KCC;
import com.braletor.wallpaddevservice.driver.Light_Controller;
import com.braletor.wallpaddevservice.driver.Louver_Controller;
import com.braletor.wallpaddevservice.driver.MultiSwitch_Controller;
import com.braletor.wallpaddevservice.driver.PhoneNRemocon;
import com.braletor.wallpaddevservice.driver.Purity_Controller;
import com.braletor.wallpaddevservice.driver.RealTimeMeter_Controller;
import com.braletor.wallpaddevservice.driver.RfDoorCam_Controller;
import com.braletor.wallpaddevservice.driver.Sdb_Controller;
import com.braletor.wallpaddevservice.driver.Sdb_LivingRoomLight_Controller;
import com.braletor.wallpaddevservice.driver.SmartKeyRfDoor_Controller;
import com.braletor.wallpaddevservice.driver.SmartSwitchEvt_Controller;
import com.braletor.wallpaddevservice.driver.SmartSwitchPol_Controller;
import com.braletor.wallpaddevservice.driver.SystemAircon_Controller;
import com.braletor.wallpaddevservice.driver.Ventilation_Controller;
import com.util.LogUtil;

public class ServiceMain extends Service {
    /**
     * Starts at -1 and becomes 2 once Send_Start_MSG has run.
     */
    static byte bootup = -1;
    /**
     * Shared statics: each one stays null until its device is set up, and Service_Control_Device
     * answers FAIL;-110 for a null entry.
     */
    public static CurtainV1_Controller CurtainV1_LivingRoom_controller;
    public static CurtainV1_Controller CurtainV1_Room_controller;

    /* device controllers (static, shared across the service) */
    public static AirQualitySensor_Controller airQualitySensor_Controller;
    public static AllLightHDC_Controller allLightHDC_Controller;
    public static AllLight_Controller allLight_Controller;
    public static Cooktop_Controller cooktop_Controller;
    public static CookTopFinder_Controller cooktopfinder_Controller;
    public static DLock_Controller dLock_Controller;
    public static DoorCam_UKS_Controller doorCamUKS_Controller;
    public static ElectricRange_Controller electricRange_controller;

    public static EnergyMeter_Controller energyMeter_Controller;
    public static FP_DLock_Controller fp_dLock_controller;
    public static GasValve_Controller gasValve_Controller;
    public static HeatingFinder_Controller heatingFinder_Controller;
    public static HeatingV1_Controller heatingV1_Controller;
    public static HeatingV2_Controller heatingV2_Controller;
    public static IGW200D_Controller iGW200D_Controller;
    public static IGW300_Controller iGW300_Controller;
    public static InRoomDetectSensor_Controller inRoomDetectSensor_controller;
    public static IntLight_Controller intLight_Controller;
    public static InterlayerNoise_Controller interlayerNoise_controller;
    public static KNX_Controller knx_Controller;
    public static KNX_LivingRoomLight_Controller knx_livingRoomLight_controller;
    public static Knx_Ventilation_Controller knxVentilation_Controller;
    public static LedDimming_Controller_KCC ledDimming_Controller_KCC;
    public static Light_Controller light_Controller;
    public static Louver_Controller louver_controller;

    public static MultiSwitch_Controller multiSwitch_Controller;
    public static PhoneNRemocon phonenremocon;
    public static Purity_Controller purity_controller;
    public static RealTimeMeter_Controller realTimeMeter_Controller;
    public static Sdb_Controller sdb_Controller;
    public static Sdb_LivingRoomLight_Controller sdb_LivingRoomLight_Controller;
    public static SmartKeyRfDoor_Controller smartKeyRfDoor_Controller;
    public static SystemAircon_Controller systemAircon_controller;
    public static Ventilation_Controller ventilation_Controller;

    /** Serial-communication handlers; the port loops start at index 1. */
    SerialHandler[] ComPort;
    /**
     * One more than the highest port index in use. Port loops run from 1 to Handlercnt - 1.
     */
    byte Handlercnt;
    Handler MainHandler;
    /**
     * Instance controllers follow the same null rule as the static ones above: null gives
     * FAIL;-110.
     */
    CutOffConcent_Controller cutOffConcent_Controller;
    EnergyModule_Controller energyModule_Controller;
    RfDoorCam_Controller rfDoorCam_Controller;
    SmartSwitchEvt_Controller smartSwitchEvt_Controller;
    SmartSwitchPol_Controller smartSwitchPol_Controller;
    /**
     * Created in Send_Start_MSG, so it stays null until the start messages have been sent.
     */
    DeviceSuveillant WatcherT;

    /**
     * Dispatches a device-control command ("title;command;argument") to the
     * driver controller the title refers to.
     *
     * @return the controller's result, or "FAIL;code" on error.
     */
    public String Service_Control_Device(String command, boolean flag) {
        String deviceTitle;

        // String.split drops trailing empty fields, so "LIGHT;ON;" yields only two elements and is
        // rejected with FAIL;-300. Fields after the third are ignored.
        String[] cmdList = command.split(";");
        try {
            if (cmdList == null) {
                Log.w("ServiceMain", "[Service_Control_Device] cmdlist is null !!!");
                return "FAIL;-300";
            } else if (cmdList.length < 3) {
                Log.w("ServiceMain", "[Service_Control_Device] cmdlist.length Not Match !!! (len:" + cmdList.length + ")");
                return "FAIL;-300";
            } else {
                deviceTitle = cmdList[0]; // device name
                String cmd = cmdList[1]; // 명령어
                String arg = cmdList[2]; // 명령어 뒤 변수값
                ServiceLog("DRIVER_TITLE : " + deviceTitle + "  /  CMD : " + cmd);
                // Titles must match exactly, including case: "AllLIGHT" and "ALLLIGHTHDC" are
                // different entries. A null controller means that device was never set up, so the
                // caller gets FAIL;-110 and no call is made.
                if (deviceTitle.equals("PHONENREMOCON")) {
                    if (phonenremocon == null) return "FAIL;-110";
                    // This device goes to its own handler instead of DeviceDriverCtrl.
                    return PhoneNRemoconControl(cmd, arg);
                } else if (deviceTitle.equals("DEVIOCTR")) {
                    // No controller to check here, so this title never returns FAIL;-110.
                    return DeviceIOctr(cmd, arg);
                } else if (deviceTitle.equals("RFDOORCAM")) {
                    if (rfDoorCam_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(rfDoorCam_Controller, cmd, arg);
                } else if (deviceTitle.equals("MULTISW")) {
                    if (multiSwitch_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(multiSwitch_Controller, cmd, arg);
                } else if (deviceTitle.equals("GASVALVE")) {
                    if (gasValve_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(gasValve_Controller, cmd, arg);
                } else if (deviceTitle.equals("VENTILATION")) {
                    if (ventilation_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(ventilation_Controller, cmd, arg);
                } else if (deviceTitle.equals("KNXVENTILATION")) {
                    if (knxVentilation_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(knxVentilation_Controller, cmd, arg);
                } else if (deviceTitle.equals("LOUVER")) {
                    if (louver_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(louver_controller, cmd, arg);
                } else if (deviceTitle.equals("PURITY")) {
                    if (purity_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(purity_controller, cmd, arg);
                } else if (deviceTitle.equals("AIRCON")) {
                    if (systemAircon_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(systemAircon_controller, cmd, arg);
                } else if (deviceTitle.equals("LIGHT")) {
                    if (light_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(light_Controller, cmd, arg);
                } else if (deviceTitle.equals("AllLIGHT")) {
                    if (allLight_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(allLight_Controller, cmd, arg);

                } else if (deviceTitle.equals("IGW200D")) {
                    if (iGW200D_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(iGW200D_Controller, cmd, arg);

                } else if (deviceTitle.equals("IGW300")) {
                    if (iGW300_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(iGW300_Controller, cmd, arg);

                } else if (deviceTitle.equals("INTLIGHT")) {
                    if (intLight_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(intLight_Controller, cmd, arg);

                } else if (deviceTitle.equals("ALLLIGHTHDC")) {
                    if (allLightHDC_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(allLightHDC_Controller, cmd, arg);

				} else if (deviceTitle.equals("ENERGYMODULE")) {
					if (energyModule_Controller == null) return "FAIL;-110";
					return DeviceDriverCtrl(energyModule_Controller, cmd, arg);
                } else if (deviceTitle.equals("ENERGYMETER")) {
                    if (energyMeter_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(energyMeter_Controller, cmd, arg);
                } else if (deviceTitle.equals("CUTOFFCONCENT")) {
                    if (cutOffConcent_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(cutOffConcent_Controller, cmd, arg);
                } else if (deviceTitle.equals("SMARTSW_POL")) {
                    if (smartSwitchPol_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(smartSwitchPol_Controller, cmd, arg);
                } else if (deviceTitle.equals("SMARTSW_EVT")) {
                    if (smartSwitchEvt_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(smartSwitchEvt_Controller, cmd, arg);

                } else if (deviceTitle.equals("HEATINGV1")) {
                    if (heatingV1_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(heatingV1_Controller, cmd, arg);

                } else if (deviceTitle.equals("HEATINGV2")) {
                    if (heatingV2_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(heatingV2_Controller, cmd, arg);

                } else if (deviceTitle.equals("HEATINGFINDER")) {
                    if (heatingFinder_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(heatingFinder_Controller, cmd, arg);

                } else if (deviceTitle.equals("SMARTKEY_RFDOOR")) {
                    if (smartKeyRfDoor_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(smartKeyRfDoor_Controller, cmd, arg);

                } else if (deviceTitle.equals("DLOCK")) {
                    if (dLock_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(dLock_Controller, cmd, arg);

                } else if (deviceTitle.equals("FP_DLOCK")) {
                    if (fp_dLock_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(fp_dLock_controller, cmd, arg);

                } else if (deviceTitle.equals("SMART_DISTRIBUTION_BD")) {
                    if (sdb_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(sdb_Controller, cmd, arg);

                } else if (deviceTitle.equals("KNX_DISTRIBUTION_BD")) {
                    if (knx_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(knx_Controller, cmd, arg);

                } else if (deviceTitle.equals("KNX_LIVINGROOM_LIGHT")) {
                    if (knx_livingRoomLight_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(knx_livingRoomLight_controller, cmd, arg);

                } else if (deviceTitle.equals("SDB_LIVINGROOM_LIGHT")) {
                    if (sdb_LivingRoomLight_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(sdb_LivingRoomLight_Controller, cmd, arg);

                } else if (deviceTitle.equals("REALTIMEMETER")) {
                    if (realTimeMeter_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(realTimeMeter_Controller, cmd, arg);

                } else if (deviceTitle.equals("DCAM_UKS")) {
                    if (doorCamUKS_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(doorCamUKS_Controller, cmd, arg);

                } else if (deviceTitle.equals("LED_DIMMING")) {
                    if (ledDimming_Controller_KCC == null) return "FAIL;-110";
                    return DeviceDriverCtrl(ledDimming_Controller_KCC, cmd, arg);

                } else if (deviceTitle.equals("INTERLAYER_NOISE_SENSOR")) {
                    if (interlayerNoise_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(interlayerNoise_controller, cmd, arg);

                } else if (deviceTitle.equals("AIRQUALITYSENSOR")) {
                    if (airQualitySensor_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(airQualitySensor_Controller, cmd, arg);

                } else if (deviceTitle.equals("INROOM_DETECT_SENSOR")) {
                    if (inRoomDetectSensor_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(inRoomDetectSensor_controller, cmd, arg);

                } else if (deviceTitle.equals("ELECTRIC_RANGE")) {
                    if (electricRange_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(electricRange_controller, cmd, arg);

                } else if (deviceTitle.equals("COOKTOPFINDER")) {
                    if (cooktopfinder_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(cooktopfinder_Controller, cmd, arg);

                } else if (deviceTitle.equals("COOKTOPCTRL")) {
                    if (cooktop_Controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(cooktop_Controller, cmd, arg);

                } else if (deviceTitle.equals("CURTAINLIVINGROOMCTRL")) {
                    if (CurtainV1_LivingRoom_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(CurtainV1_LivingRoom_controller, cmd, arg);

                } else if (deviceTitle.equals("CURTAINROOMCTRL")) {
                    if (CurtainV1_Room_controller == null) return "FAIL;-110";
                    return DeviceDriverCtrl(CurtainV1_Room_controller, cmd, arg);

                }
            }
        } catch (RuntimeException e) {
			// Any exception caught here was thrown after the length check passed, so cmdList has
			// at least three elements and cmdList[0] can be read.
			if (cmdList != null) {
				deviceTitle = cmdList[0];
				if (deviceTitle != null) {
					Log.e("ServiceMain", "[Service_Control_Device] Exception Error - cmdlist[0] = " + deviceTitle);
				}
			}
            LogUtil.errorLogInfo("", "ServiceMain", e);
            return "FAIL;-100000";
        } catch (Exception e) {
			Log.e("ServiceMain", "[Service_Control_Device] Exception Error !!!");
			if (cmdList != null) {
				deviceTitle = cmdList[0];
				if (deviceTitle != null) {
					Log.e("ServiceMain", "[Service_Control_Device] Exception Error - cmdlist[0] = " + deviceTitle);
				}
			}
            LogUtil.errorLogInfo("", "ServiceMain", e);
            return "FAIL;-100000";
        }

		// Only reached when no title matched, because every matching branch returns.
		Log.w("ServiceMain", "[Service_Control_Device] Driver Not Found !!!");

	return "FAIL;-1";
    }

    /**
     * Returns the first port at index 1 or above whose Module_Name equals str exactly, or -1 if
     * there is none. Slot 0 is never searched.
     */
    private int get_porthandler(String str) {
        for (int i = 1; i < this.Handlercnt; i++) {
            if (this.ComPort[i].Module_Name.equals(str)) {
                return i;
            }
        }
        return -1;
    }

	private void Send_Start_MSG() {
		// Each port from index 1 to Handlercnt - 1 is sent message code 2008. Slot 0 is skipped,
		// as in get_porthandler.
		for (int i = 1; i < Handlercnt; i++) {
			Message obtainMessage = ComPort[i].lhandler.obtainMessage();
			obtainMessage.what = 2008;
			ComPort[i].lhandler.sendMessage(obtainMessage);
		}

		// The watcher gets the port array only after every start message has been queued. Each
		// call replaces any earlier watcher reference.
		WatcherT = new DeviceSuveillant(ComPort);

        // bootup stays at -1 until this point, so the value 2 means the start messages have gone
        // out.
        bootup = (byte) 2;
	}

    // Addresses are hex strings whose first two characters are skipped before parsing.
    private void SetRegistrationDevice(DeviceManager deviceManager, String setAddrStart, String setAddrEnd, int pos, String DeviceTitle, String ModuleName, boolean DevID) {
        try {
            // For example, "0x3F" becomes "3F", which parses to 63. Text shorter than two
            // characters, or text that is not hex, throws. The outer catch then logs it and the
            // rest of the registration is skipped.
            deviceManager.startAddr = Integer.parseInt(setAddrStart.substring(2), 16);
            deviceManager.endAddr = Integer.parseInt(setAddrEnd.substring(2), 16);
		    // The port handler and the main handler are set before start(), so the thread already
		    // has both when it begins running. An out-of-range pos throws here, and nothing after
		    // this line runs.
		    deviceManager.set_handler(ComPort[pos]);
            deviceManager.Set_DevName(DeviceTitle);
		    deviceManager.setMainHandler(this.MainHandler);
            deviceManager.start();

            // Pauses 10 ms after start() before the port registers the device. An interrupted
            // sleep is logged, and registration carries on.
            try {
                Thread.sleep(10);
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", "ServiceMain", e);
            } catch (Exception e) {
                LogUtil.errorLogInfo("", "ServiceMain", e);
            }

            if (DevID) {
                // byteValue() narrows the returned ID to a byte, so only its low 8 bits are kept:
                // 300 becomes 44. When DevID is false, no ID is requested from the port.
                deviceManager.Set_DevID(this.ComPort[pos].Set_DevHandler(deviceManager).byteValue());
            }

            // The module name is set only after the thread has started. It is also never set if
            // any earlier step threw.
            deviceManager.Set_ModuleName(ModuleName);
            Log.i("ServiceMain", "[" + DeviceTitle + "] SetRegistrationDevice OK !!!");
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "ServiceMain", e);
        } catch (Exception e) {
            Log.e("ServiceMain", "[Exception Error] SetRegistrationDevice - attsName:" + DeviceTitle);
            LogUtil.errorLogInfo("", "ServiceMain", e);
        }
    }
}
