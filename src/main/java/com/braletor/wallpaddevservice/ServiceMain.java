/*
 * Runs the wallpad device service: it loads an XML lookup table of serial ports and device
 * drivers, then answers device-control requests. The table comes from a config file, or from a
 * built-in default chosen by model type and stored settings. onCreate prepares the settings
 * snapshot, MainHandler and deviceInitChecker. onStartCommand then calls load_config, whose SAX
 * handler starts a SerialHandler for each comport element and a controller for each driver element
 * the settings allow, before every port gets its start message. Requests are
 * "title;command;argument" strings that arrive through the binder's Control_Device or as
 * MainHandler messages, and Service_Control_Device routes them by title; a null controller field
 * means "not loaded".
 */
package com.braletor.wallpaddevservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.braletor.WallPadDataMgr.WallpadDeviceSet;
import com.braletor.commons.APIErrorCode;
import com.braletor.devicectr.WallPadInterface;
import com.braletor.wallpaddevservice.driver.AirQualitySensor_Controller;
import com.braletor.wallpaddevservice.driver.AllLightHDC_Controller;
import com.braletor.wallpaddevservice.driver.AllLight_Controller;
import com.braletor.wallpaddevservice.driver.BioRecognition_Controller;
import com.braletor.wallpaddevservice.driver.CookTopFinder_Controller;
import com.braletor.wallpaddevservice.driver.Cooktop_Controller;
import com.braletor.wallpaddevservice.driver.CurtainV1_Controller;
import com.braletor.wallpaddevservice.driver.CutOffConcent_Controller;
import com.braletor.wallpaddevservice.driver.DLock_Controller;
import com.braletor.wallpaddevservice.driver.DeviceCtrSHMem;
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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import kr.co.evnoto.v40ioctl.V40IF;
import kr.co.evnoto.wallpadsupport.Version;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Android Service that owns the ports and controllers. Most controller fields are static, so
 * within one process they outlive a single instance of the service and are only replaced when a
 * driver element is parsed again. onCreate must run before onStartCommand, because svcContext,
 * dataBaseLoader, MainHandler and deviceInitChecker are all created there and used while the table
 * is parsed; Android keeps that order for a started service.
 */
public class ServiceMain extends Service {
    /* Variable Define */
    private static final String TAG = "ServiceMain";

    public static final String CMD_NOTICALLEND = "NOTICALLEND";
    public static final String CMD_NOTICALLINCOME = "NOTICALLINCOME";
    public static final String CMD_REQCALLACP = "REQCALLACP";

    /**
     * Application context stored in onCreate. The static setting readers (GetZeroEnergyHouseInfo,
     * GetHDCSmartSwitch485Connection, GetGatewayUse, getLHGatewayUsage) open WallpadDeviceSet with
     * it, so they can only be used once onCreate has run.
     */
    public static Context svcContext;
    /**
     * Message codes handled by MainHandler. MainHandler is handed to every registered controller
     * through setMainHandler, so these codes mark requests that come back into
     * Service_Control_Device on the main thread rather than through the binder.
     */
    public static final int MSG_DEV_CTR = 2001;
    public static final int MSG_REMOCON_CTR = 2002;

    /**
     * Milliseconds Check_BootupStatus waits for each port's reply. The waits add up: with three
     * ports that all stay silent, one call takes about 9 seconds.
     */
    public final int WORKING_TIME_LIMITE = 3000;

    /**
     * Next free index in ComPort, so the live ports are 1 to Handlercnt - 1. onStartCommand resets
     * it to 0, the portmap element sets it to 1, and each comport that gets a SerialHandler
     * advances it by one. Every loop over the ports in this class uses it as the bound.
     */
    byte Handlercnt;
    /** Serial-communication handlers; the port loops start at index 1. */
    SerialHandler[] ComPort = new SerialHandler[CommonDefine.Max_Port];
    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the thread that
     * called onCreate, the service's main thread. It must exist before the table is parsed,
     * because SetRegistrationDevice gives it to each controller.
     */
    Handler MainHandler;
    /**
     * Built in Send_Start_MSG over the whole ComPort array, after every live port has been sent
     * its start message.
     */
    DeviceSuveillant WatcherT;
    /**
     * Created in onCreate. While the table is parsed, the driver branches of the SAX handler call
     * Add with driver titles, and onStartCommand calls SetAddEnd once parsing returns, so every
     * Add comes before SetAddEnd.
     */
    public static DeviceInitChecker deviceInitChecker;

    /**
     * Service_Control_Device returns the same text as a literal whenever a controller field is
     * null. PhoneNRemoconControl and DeviceDriverCtrl turn a null reply after their 3000 ms wait
     * into the text of RET_MSG_DEV_NO_RESPONSE.
     */
    public static final String RET_MSG_DEV_NOT_READY = "FAIL;-110";
    public static final String RET_MSG_DEV_NO_RESPONSE = "FAIL;-111";

    /**
     * Start stage shared by every instance in the process. onStartCommand will not reconfigure
     * once it is above 0, and the binder methods check it before they read ComPort.
     */
    static byte bootup = -1;
    public static int PSTNinitState;

    /**
     * Written by getHDCIntLightType from the light settings and read through Get_HDCIntLightType.
     * When it is true, the SAX handler skips the AllLightHDC_Driver element.
     */
    private static boolean mHDCIntLightType = false;
    /**
     * Settings snapshot built in onCreate. getHDCIntLightType and several driver branches read its
     * data.wallpadDeviceSet arrays (light info, batch switch info, site code) directly. Other
     * branches open a fresh WallpadDeviceSet each time and close it again.
     */
    public static DataBaseLoader dataBaseLoader = null;

    /* device controllers (static, shared across the service) */
    public static Ventilation_Controller ventilation_Controller;
    public static Knx_Ventilation_Controller knxVentilation_Controller;
    public static GasValve_Controller gasValve_Controller;
    public static ElectricRange_Controller electricRange_controller;

    public static HeatingFinder_Controller heatingFinder_Controller;
    public static HeatingV1_Controller heatingV1_Controller;
    public static HeatingV2_Controller heatingV2_Controller;

    public static InRoomDetectSensor_Controller inRoomDetectSensor_controller;
    public static LedDimming_Controller_KCC ledDimming_Controller_KCC;
    public static InterlayerNoise_Controller interlayerNoise_controller;

    /**
     * Two instances of one class: Curtain_LivingRoom_Driver builds the first with false and
     * Curtain_Room_Driver builds the second with true. Requests reach them by the titles
     * CURTAINLIVINGROOMCTRL and CURTAINROOMCTRL.
     */
    public static CurtainV1_Controller CurtainV1_LivingRoom_controller;
    public static CurtainV1_Controller CurtainV1_Room_controller;
    /**
     * Built from the SensorAP_Controller driver element and reached with the title
     * AIRQUALITYSENSOR.
     */
    public static AirQualitySensor_Controller airQualitySensor_Controller;
    public static AllLightHDC_Controller allLightHDC_Controller;
    public static AllLight_Controller allLight_Controller;
    public static BioRecognition_Controller bioRecognition_controller;
    public static Cooktop_Controller cooktop_Controller;
    public static CookTopFinder_Controller cooktopfinder_Controller;
    public static DLock_Controller dLock_Controller;
    public static DoorCam_UKS_Controller doorCamUKS_Controller;
    public static EnergyMeter_Controller energyMeter_Controller;
    public static FP_DLock_Controller fp_dLock_controller;
    public static IGW200D_Controller iGW200D_Controller;
    public static IGW300_Controller iGW300_Controller;
    public static IntLight_Controller intLight_Controller;
    public static KNX_Controller knx_Controller;
    public static KNX_LivingRoomLight_Controller knx_livingRoomLight_controller;
    public static Light_Controller light_Controller;
    public static Louver_Controller louver_controller;
    public static MultiSwitch_Controller multiSwitch_Controller;
    /**
     * Only the PhoneNRemotecon_Driver element sets this, and among the built-in tables only the
     * model 11120 table has that element. Service_Control_Device sends PHONENREMOCON requests to
     * PhoneNRemoconControl rather than to DeviceDriverCtrl.
     */
    public static PhoneNRemocon phonenremocon;
    public static Purity_Controller purity_controller;
    public static RealTimeMeter_Controller realTimeMeter_Controller;
    public static Sdb_Controller sdb_Controller;
    public static Sdb_LivingRoomLight_Controller sdb_LivingRoomLight_Controller;
    /**
     * Built from the SmartRfCam_Driver element when the RF door camera type matches, and reached
     * with the title SMARTKEY_RFDOOR.
     */
    public static SmartKeyRfDoor_Controller smartKeyRfDoor_Controller;
    public static SystemAircon_Controller systemAircon_controller;

    /**
     * Instance controllers follow the same null rule as the static ones above: null gives
     * FAIL;-110.
     */
	/// 에너지 모듈
    CutOffConcent_Controller cutOffConcent_Controller;
    EnergyModule_Controller energyModule_Controller;
    RfDoorCam_Controller rfDoorCam_Controller;
    /// 스마트 스위치
    SmartSwitchEvt_Controller smartSwitchEvt_Controller;
    SmartSwitchPol_Controller smartSwitchPol_Controller;

    /**
     * Read once when the service object is constructed. DefaultLoadConfigFile picks its table by
     * this value, and several driver branches accept or skip a controller by comparing it with
     * fixed model numbers, even when the table comes from a file.
     */
    private int mModelType = Version.getModelType();
    /**
     * Titles of the drivers handed to SetRegistrationDevice, in parse order. onCreate creates it
     * fresh, and PrintLoadDeviceList prints it after parsing.
     */
    private LinkedList<String> mLoadDeviceQueue;

    /**
     * Logs the titles numbered from 1, because n is advanced before it is printed. For example, a
     * queue holding GasValve_Driver and HeatingV1_Driver logs "1. GasValve_Driver" and then "2.
     * HeatingV1_Driver". If onCreate has not built the queue yet, it returns without logging.
     */
    private void PrintLoadDeviceList() {
        if (mLoadDeviceQueue == null) {
            return;
        }

        Log.i(TAG, "\r\n------------------------------");
        Log.i(TAG, "Print Load Device List");
        Log.i(TAG, "------------------------------");
        int n = 0;
        int len = mLoadDeviceQueue.size();
        while (n < len) {
            String string = mLoadDeviceQueue.get(n++);
            Log.i(TAG, n + ". " + string);
        }
        Log.i(TAG, "------------------------------\r\n");
    }

    /**
     * Static accessor, so code without a service reference can read the flag. The flag keeps its
     * last value for as long as the process lives.
     */
    public static boolean Get_HDCIntLightType() {
        return mHDCIntLightType;
    }

    /**
     * Decides the HDC internal-light flag from Get_Light_info. Only gateway use, together with a
     * first entry of 1 and a second entry of 0x10, gives true. A second entry of 0xF, any other
     * value, or a short or null array leaves false, because the flag is cleared before the checks.
     * Without gateway use the method returns before clearing, so the earlier value stays.
     */
    private void getHDCIntLightType() {
        if (!Version.getGatewayUsage()) {
            return;
        }

        mHDCIntLightType = false;
        try {
            int[] Get_Light_info = dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
            if (Get_Light_info == null) {
                return;
            }
            if (Get_Light_info.length < 2) {
                return;
            }
            if (Get_Light_info[0] != 1) {
                return;
            }

            if (Get_Light_info[1] == 0xF) {
                mHDCIntLightType = false;
            } else if (Get_Light_info[1] == 0x10) {
                mHDCIntLightType = true;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", TAG, e);
        } catch (Exception e) {
            Log.e(TAG, "[GetHDCIntLightType] Exception Error !!!");
            LogUtil.errorLogInfo("", TAG, e);
        }
    }

    /**
     * Gate for ServiceLog. It starts false, so ServiceLog messages are dropped while it stays that
     * way.
     */
    boolean logonoff = false;

    private void ServiceLog(String data) {
        if (logonoff == false) return;
        Log.i(TAG, APIErrorCode.GetLogPrefix() + data);
    }

    /**
     * Logs the KIND extra of each WALLPAD_NOTIFY broadcast, or 0 when the extra is absent.
     * onStartCommand sends one with KIND 1007, and this receiver gets it too, because onCreate
     * registered it.
     */
    private BroadcastReceiver mNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent inIntent) {
            int iKind = inIntent.getIntExtra("KIND", 0);
            Log.i(TAG, "Receive Notify BR WALLPAD_NOTIFY : " + iKind);
        }
    };

    /**
     * Builds the state that later steps depend on, in this order: the load queue, svcContext,
     * dataBaseLoader (which getHDCIntLightType reads straight away), stage 0, MainHandler, the
     * WALLPAD_NOTIFY receiver, and deviceInitChecker. No port or controller is created here; that
     * happens in onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mLoadDeviceQueue = new LinkedList<String>();
        Log.i(TAG, "[onCreate] START - WallPadDevService");
        String version;

        // The version name is only logged. If the lookup fails, null is logged instead and
        // onCreate carries on.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            version = null;
            Log.e(TAG, "[NameNotFoundException] onCreate()");
            LogUtil.errorLogInfo("", TAG, ex);
        }
        Log.i(TAG, "[onCreate] <><><><>  Applications   Version = [" + version + "] <><><><>");
        Version.LogOut();
        Log.i(TAG, "[onCreate] <><><><>  WallPadAPI     Version = [2022.10.11.01] <><><><>");

        // The application context lives as long as the process, which suits the static helpers
        // that keep using it.
        svcContext = this.getApplicationContext();

        dataBaseLoader = new DataBaseLoader(svcContext);
        // Must follow the creation of dataBaseLoader, because it reads dataBaseLoader.data. The
        // flag it sets is consulted later, when the SAX handler reaches AllLightHDC_Driver.
        getHDCIntLightType();
        //-----------------------
        // Add bootup flag
        bootup = 0;

        // Requests posted here run on the main thread and can hold it: a SINKCTRL request routed
        // through Service_Control_Device waits up to 3000 ms for its controller.
        MainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DEV_CTR:
                        //------------------------------------------------
                        // 장치 제어 Msg 처리
                        //------------------------------------------------
                        ServiceLog("Service Catch Control do Service Control");
                        // obj must be a complete "title;command;argument" string. The result of
                        // the call is discarded, so this path only carries out the control.
                        String request = (String) msg.obj;
                        Service_Control_Device(request, false);
                        break;
                    case MSG_REMOCON_CTR:
                        try {
                            // A non-String obj throws ClassCastException, which the catch below
                            // logs.
                            String value = (String) msg.obj;
                            String retMsg = Service_Control_Device(value, false);
                            String[] strArray = value.split(";");
                            // Reports the outcome to the phone module as a second request. For
                            // example, "GASVALVE;SINKCTRL;1" answered with "SUCCESS;0" becomes
                            // "PHONENREMOCON;RETREMOCON;GASVALVE:SUCCESS". PhoneNRemoconControl
                            // passes RETREMOCON on with its argument as text.
                            value = "PHONENREMOCON;RETREMOCON;"
                                    + strArray[0] + ":" + retMsg.split(";")[0];
                            Service_Control_Device(value, false);
                        } catch (RuntimeException e) {
                            LogUtil.errorLogInfo("", TAG, e);
                        } catch (Exception e) {
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        // Registered here and unregistered in onDestroy, so the receiver lives for the life of
        // this instance.
        IntentFilter NotifyFilter = new IntentFilter();
        NotifyFilter.addAction("WALLPAD_NOTIFY");
        registerReceiver(mNotifyBR, NotifyFilter);

        // Created after MainHandler and before onStartCommand runs; the SAX handler fills it, and
        // onStartCommand then calls SetAddEnd.
        ServiceMain.deviceInitChecker = new DeviceInitChecker();
    }

    /**
     * Resets the stage to -1. A later instance in the same process then passes the onStartCommand
     * check and loads the table again, and Get_Devise_Info answers DEVICE_NOT_READY in the
     * meantime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bootup = -1;
        if (mNotifyBR != null) {
            unregisterReceiver(mNotifyBR);
        }
    }

    /**
     * Binder handed out by onBind. For remote callers its methods run on a binder thread, and
     * Control_Device can hold that caller for up to 3000 ms on each SINKCTRL request while
     * Service_Control_Device waits on a controller.
     */
    DevCtrCMD.Stub mBinder = new DevCtrCMD.Stub() {
        @Override
        public void set_interval(int interval) {
        }

        @Override
        public String getDevInfo(String devid) throws RemoteException {
            return " ";
        }

        @Override
        public String Control_Device(String request) {
            return Service_Control_Device(request, true);
        }

        @Override
        public String Check_BootupStatus() throws RemoteException {
            // One reply slot is reused for every port. Each port's answer overwrites ds.retVal
            // before it is copied into ret.
            DeviceCtrSHMem ds = new DeviceCtrSHMem();
            // bootup is -1 before onCreate and after onDestroy, and 0 once onCreate has run.
            // Per-port values are gathered once the ports run (1, then 2 after Send_Start_MSG).
            String ret = String.format("%d;", bootup);
            // Ports are queried only from stage 1 on, when load_config has filled ComPort. Before
            // that, Handlercnt may still be 0.
            if (bootup >= 1) {
                Message lmsg;
                for (int i = 1; i < Handlercnt; i++) {
                    // Code 2010 goes to the port's own handler, with ds as the message object; the
                    // port's answer is read back from ds.retVal.
                    lmsg = ComPort[i].lhandler.obtainMessage();
                    lmsg.what = 2010;
                    // The message is sent while this thread holds ds's lock, and wait releases
                    // that lock. So a responder that synchronizes on ds before calling notify
                    // cannot notify before this thread is waiting. Without a reply, the wait ends
                    // after WORKING_TIME_LIMITE milliseconds and the loop moves on.
                    synchronized (ds) {
                        lmsg.obj = ds;
                        ComPort[i].lhandler.sendMessage(lmsg);

                        try {
                            ds.wait(WORKING_TIME_LIMITE);
                        } catch (InterruptedException e) {
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                    }
                    // The first port's value replaces the "bootup;" prefix rather than adding to
                    // it. Once the ports run the result holds only port values joined by ';', for
                    // example "A;B;C". In any other state it is just the bootup value, such as
                    // "0;".
                    if (i > 1)
                        ret += ";" + ds.retVal;
                    else
                        ret = ds.retVal;
                }
            }
            return ret;
        }

        @Override
        public String Get_Devise_Info() throws RemoteException {
            // Lists each port as its module name followed by the size of its DevHandler list, for
            // example "Ctrl_Module;5;Dgw_Module;1;". At stage 0 no port exists yet, so the result
            // is an empty string.
            String retStr = "";
            if (bootup < 0)
                return "DEVICE_NOT_READY"; // Return Fail:: in Booting up

            for (int i = 1; i < Handlercnt; i++) {
                retStr += ComPort[i].Module_Name + ";" + String.format("%d;", ComPort[i].DevHandler.size());
                for (int j = 0; j < ComPort[i].DevHandler.size(); j++) {
                }
            }
            return retStr;
        }

    };

    /**
     * Dispatches a device-control command ("title;command;argument") to the
     * driver controller the title refers to.
     *
     * @return the controller's result, or "FAIL;code" on error.
     */
    public String Service_Control_Device(String command, boolean flag) {
        String deviceTitle;

        // String.split drops trailing empty fields, so "LIGHT;SINKCTRL;" yields two fields and is
        // refused with FAIL;-300 below. Fields after the third are ignored, so
        // "LIGHT;SINKCTRL;1;9" sends the argument "1".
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
                // Titles are compared exactly, with case, in this order, and the first match
                // returns. Each controller title first checks its field, which is null when the
                // driver element was absent from the table or refused by the settings; a null
                // field gives FAIL;-110.
                if (deviceTitle.equals("PHONENREMOCON")) {
                    if (phonenremocon == null) return "FAIL;-110";
                    return PhoneNRemoconControl(cmd, arg);
                } else if (deviceTitle.equals("DEVIOCTR")) {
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
			// Logs the title for any failure during dispatch and reports FAIL;-100000. Typical
			// causes are a non-numeric TRDATA or RFDOORLOCKCMD argument, or a phone command
			// argument outside the byte range.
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

		// Reached only when no title matched.
		Log.w("ServiceMain", "[Service_Control_Device] Driver Not Found !!!");

	return "FAIL;-1";
    }

    /**
     * Linear search by module name over ports 1 to Handlercnt - 1, where the first match wins. Two
     * comports with the same module would therefore send every driver of that module to the
     * earlier port. A result of -1 makes the SAX handler skip the driver; that happens when the
     * module has no comport, or when its SerialHandler failed to build.
     */
    private int get_porthandler(String str) {
        for (int i = 1; i < this.Handlercnt; i++) {
            if (this.ComPort[i].Module_Name.equals(str)) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Posts code 2008 to each port's handler in index order, then builds WatcherT over the same
	 * array and sets stage 2. It runs after load_config, so only the ports created by this parse
	 * get the message.
	 */
	private void Send_Start_MSG() {
		for (int i = 1; i < Handlercnt; i++) {
			Message obtainMessage = ComPort[i].lhandler.obtainMessage();
			obtainMessage.what = 2008;
			ComPort[i].lhandler.sendMessage(obtainMessage);
		}

		WatcherT = new DeviceSuveillant(ComPort);

        bootup = (byte) 2;
	}

    // Addresses are hex strings whose first two characters are skipped before parsing.
    private void SetRegistrationDevice(DeviceManager deviceManager, String setAddrStart, String setAddrEnd, int pos, String DeviceTitle, String ModuleName, boolean DevID) {
        // Prepares and starts one controller: it parses the address range, binds the controller to
        // the port at index pos, names it, gives it MainHandler, and only then calls start(), so
        // those values are set beforehand. Example: "0x61" and "0x68" give startAddr 97 and
        // endAddr 104.
        try {
            deviceManager.startAddr = Integer.parseInt(setAddrStart.substring(2), 16);
            deviceManager.endAddr = Integer.parseInt(setAddrEnd.substring(2), 16);
		    deviceManager.set_handler(ComPort[pos]);
            deviceManager.Set_DevName(DeviceTitle);
		    deviceManager.setMainHandler(this.MainHandler);
            deviceManager.start();

            // After a 10 ms pause, a controller with DevID true is added to its port through
            // Set_DevHandler, and the returned value, narrowed to a byte, becomes its device ID.
            // GasValve, CookTop, HeatingV1 and HeatingV2 pass false and skip this step.
            try {
                Thread.sleep(10);
            } catch (RuntimeException e) {
                LogUtil.errorLogInfo("", "ServiceMain", e);
            } catch (Exception e) {
                LogUtil.errorLogInfo("", "ServiceMain", e);
            }

            if (DevID) {
                deviceManager.Set_DevID(this.ComPort[pos].Set_DevHandler(deviceManager).byteValue());
            }

            deviceManager.Set_ModuleName(ModuleName);
            Log.i("ServiceMain", "[" + DeviceTitle + "] SetRegistrationDevice OK !!!");
        } catch (RuntimeException e) {
            LogUtil.errorLogInfo("", "ServiceMain", e);
        } catch (Exception e) {
            Log.e("ServiceMain", "[Exception Error] SetRegistrationDevice - attsName:" + DeviceTitle);
            LogUtil.errorLogInfo("", "ServiceMain", e);
        }
    }

/**
 * Builds the default lookup-table XML configuration for the wallpad, choosing the variant
 * by model type and by site or device settings.
 */
    private byte[] DefaultLoadConfigFile()
    {

        String default_cfg;

        Log.i("ServiceMain","-----------------------------------");
        // Build.MODEL is logged under the ModelType label, but the branch below is chosen by
        // mModelType.
        Log.i("ServiceMain","[DefaultLoadConfigFile] ModelType = " + Build.MODEL);
        Log.i("ServiceMain","-----------------------------------");

        // Every table here has the same layout. Comport elements give name, baudrate, module,
        // type, timeout and option; driver elements give name, module, startaddr, endaddr and
        // option. SaxHandler reads only a comport's name, baudrate, module and timeout, and a
        // driver's name, module, startaddr and endaddr. Ports take indices 1, 2, 3 in the order
        // listed, and a driver name with no branch in SaxHandler is ignored.
        if(mModelType == 11100)
        {
            // Model 11100 has two tables that differ in where SmartSwitchPol_Controller sits.
            // Without the 485 connection setting, it shares SmartSwitch_Module on com4 with
            // SmartSwitchEvt_Controller. With the setting, it moves to SmartRfCam_Module on com6,
            // and both RF camera drivers and SmartSwitchEvt_Controller are left out.
            if (GetHDCSmartSwitch485Connection() == false)
            {
                // Six ports: com2 becomes ComPort[1] (Ctrl_Module), com3 ComPort[2], and so on to
                // com7 as ComPort[6], the only Event-type port here. Three drivers share
                // Ctrl_Module address 0x31 and the three heating drivers overlap within 0x21 to
                // 0x2F; each one is still accepted or refused on its own settings.
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com6\"    baudrate = \"9600\"    module =\"SmartRfCam_Module\"         type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com7\"    baudrate = \"38400\"   module =\"IntLight_Module\"           type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Ctrl_Module //
                                + "<driver name = \"AllLightHDC_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x11\"    endaddr = \"0x11\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Dgw_Module //
                                + "<driver name = \"IGW200D_Controller\"            module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                                // SmartSwitch_Module //
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchEvt_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // Energy_Module //
                                + "<driver name = \"EnergyModule_Driver\"           module =\"Energy_Module\"             startaddr = \"0x21\"    endaddr = \"0x24\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Energy_Module\"             startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"EnergyMeter_Driver\"            module =\"Energy_Module\"             startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CutOffConcent_Driver\"          module =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"

                                // SmartRfCam_Module //
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"SmartRfCam_Module\"         startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"SmartRfCam_Module\"         startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                                // IntLight_Module //
                                + "<driver name = \"IntLight_Driver\"               module =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else
            {
                // The port list matches the other 11100 table, so each module keeps its index.
                // com4 (SmartSwitch_Module) opens but has no driver in this variant.
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com6\"    baudrate = \"9600\"    module =\"SmartRfCam_Module\"         type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com7\"    baudrate = \"38400\"   module =\"IntLight_Module\"           type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Ctrl_Module //
                                + "<driver name = \"AllLightHDC_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x11\"    endaddr = \"0x11\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Dgw_Module //
                                + "<driver name = \"IGW200D_Controller\"            module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                                // Energy_Module //
                                + "<driver name = \"EnergyModule_Driver\"           module =\"Energy_Module\"             startaddr = \"0x21\"    endaddr = \"0x24\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Energy_Module\"             startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"EnergyMeter_Driver\"            module =\"Energy_Module\"             startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CutOffConcent_Driver\"          module =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"

                                // SmartRfCam_Module //
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartRfCam_Module\"           startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // IntLight_Module //
                                + "<driver name = \"IntLight_Driver\"               module =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
        }
        else if(mModelType == 21100  || mModelType == 21120  || mModelType == 11110)
        {
            // Models 21100, 21120 and 11110 use com2, com3 and com4. The zero energy house setting
            // switches com2 between a 9600 baud energy set and a 38400 baud table.
            if (GetZeroEnergyHouseInfo() == true)
            {
                // Here the energy drivers on Ctrl_Module1 pass their own GetZeroEnergyHouseInfo
                // check and then test their usage settings. BatchLight_Driver on com4 loads only
                // for batch switch type 21.
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "

                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"EnergyModule_Driver\"           module =\"Ctrl_Module1\"             startaddr = \"0x21\"    endaddr = \"0x24\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"             startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"EnergyMeter_Driver\"            module =\"Ctrl_Module1\"             startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // Port4 //
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module2\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else
            {
                // LivingEM_Driver and EnergyController_Driver have no branch in SaxHandler. With
                // this table, com2 therefore gets no controller and com4 carries only the cooking
                // and gas drivers.
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "

                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"38400\"    module =\"Ctrl_Module1\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"LivingEM_Driver\"                 module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"SmartSwitchPol_Controller\"       module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                // Port4 //
                                + "<driver name = \"EnergyController_Driver\"         module =\"Ctrl_Module2\"              startaddr = \"0x51\"    endaddr = \"0x51\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"                 module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"                 module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"                 module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
        }
        else if (mModelType == 11120)
        {
            // Model 11120: com1 is the 1200 baud Event port for the phone and remote module, with
            // an address range of 0x00 to 0xFF. Two LH ports carry the home devices and the
            // real-time meter. Among the built-in tables this is the only one that loads
            // phonenremocon.
            default_cfg =
                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com1\"    baudrate = \"1200\"    module =\"PhoneNRemotecon_Module\"    type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                            + "<comport name = \"comLH1\"  baudrate = \"9600\"    module =\"LH_Module1\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"comLH2\"  baudrate = \"9600\"    module =\"LH_Module2\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Com1 PhoneNRemotecon_Module //
                            + "<driver name = \"PhoneNRemotecon_Driver\"        module =\"PhoneNRemotecon_Module\"    startaddr = \"0x00\"    endaddr = \"0xFF\"    option = \"null\"  />"

                            // comLH1 LH_Module1 //
                            + "<driver name = \"BatchLight_Driver\"             module =\"LH_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                            + "<driver name = \"MultiSwitch_Driver\"            module =\"LH_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"            module =\"LH_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"CookTopFinder_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"          module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"              module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"              module =\"LH_Module1\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                            // comLH2 LH_Module2 //
                            + "<driver name = \"RealTimeMeter_Driver\"          module =\"LH_Module2\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";

        }
        else if(mModelType == 11130)
        {
            // Model 11130 opens com3 and com4 but lists no drivers, so its ports start with no
            // controller attached unless a config file supplies some.
            default_cfg =
                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";
        }
        else if (mModelType == 31100 || mModelType == 31500 || mModelType == 31170 || mModelType == 31570 || mModelType == 31630)
        {
            // The distribution panel type is read first, because it can replace the whole table
            // built below. The database is closed right after the read.
            WallpadDeviceSet wallpadDevSet = new WallpadDeviceSet(getApplicationContext());
            int Get_DistributionPanelType_Info = wallpadDevSet.Get_DistributionPannelType_Info();
            wallpadDevSet.closeDB();

            // Default for these models, with com4 at 38400 baud. Sdb_Driver and
            // Sdb_LivingRoomLight_Driver load only for panel type 1, so for any type other than 1
            // or 2 this table is used without them.
            default_cfg =

                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"38400\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com5\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com6\"    baudrate = \"38400\"   module =\"Ctrl_Module2\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module1\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                            + "<driver name = \"FP_DLock_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                            + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                            + "<driver name = \"SensorAP_Controller\"    \t\t  module =\"Ctrl_Module1\"         \t\t startaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                            + "<driver name = \"InRoomDetectSensor_Controller\"  module =\"Ctrl_Module1\"         \t startaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"

                            + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SmartSwitchEvt_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SystemAircon_Controller\"      module =\"SmartSwitch_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"

                            + "<driver name = \"Sdb_Driver\"      module =\"Energy_Module\"             startaddr = \"0x51\"    endaddr = \"0x51\"    option = \"null\"  />"

                            + "<driver name = \"IGW300_Controller\"             module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                            + "<driver name = \"SmartRfCam_Driver\"             module =\"SmartSwitch_Module\"         startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                            + "<driver name = \"RfDoorCam_Driver\"              module =\"SmartSwitch_Module\"         startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                            + "<driver name = \"Sdb_LivingRoomLight_Driver\"      module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";

            // Panel type 2 swaps in a KNX table. com4 runs at 57600 baud with KNX_Driver,
            // Knx_Ventilation_Driver takes the place of Ventilation_Driver, and the living room
            // light uses KNX_LivingRoomLight_Driver on Ctrl_Module2. Electric range, louver,
            // biometric and purity drivers are added.
            if (Get_DistributionPanelType_Info == 2)
            {
                default_cfg =

                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"               type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"SmartSwitch_Module\"        type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com4\"    baudrate = \"57600\"    module =\"Energy_Module\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"38400\"   module =\"Dgw_Module\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com6\"    baudrate = \"38400\"   module =\"Ctrl_Module2\"             type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Ctrl_Module1 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"ElectricRange_Controller\"      module =\"Ctrl_Module1\"               startaddr = \"0xE1\"    endaddr = \"0xE2\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module1\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"FP_DLock_Driver\"               module =\"Ctrl_Module1\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                                + "<driver name = \"Knx_Ventilation_Driver\"            module =\"Ctrl_Module1\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module1\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"SensorAP_Controller\"    \t\t  module =\"Ctrl_Module1\"         \t\t startaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                                + "<driver name = \"InRoomDetectSensor_Controller\"  module =\"Ctrl_Module1\"         \t startaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"
                                + "<driver name = \"Louver_Controller\"  \t\t\t\tmodule =\"Ctrl_Module1\"         \t startaddr = \"0x91\"    endaddr = \"0x91\"    option = \"null\"  />"

                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchEvt_Controller\"     module =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"

                                + "<driver name = \"KNX_Driver\"      module =\"Energy_Module\"             startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Energy_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"

                                + "<driver name = \"IGW300_Controller\"             module =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                                + "<driver name = \"SmartRfCam_Driver\"             module =\"SmartSwitch_Module\"         startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"SmartSwitch_Module\"         startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"BioRecognition_Driver\"         module =\"SmartSwitch_Module\"         startaddr = \"0xA5\"    endaddr = \"0xA5\"    option = \"null\"  />"
                                + "<driver name = \"Purity_Controller\"       \t  module =\"SmartSwitch_Module\"         startaddr = \"0x65\"    endaddr = \"0x65\"    option = \"null\"  />"
                                + "<driver name = \"KNX_LivingRoomLight_Driver\"      module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
        }
        else if (mModelType == 31120 || mModelType == 31520 || mModelType == 31660)
        {
            // Models 31120, 31520 and 31660: five ports, with IntLight_Module on com6 as a Polling
            // port and the curtain drivers on Ctrl_Module. Louver_Controller (0x91) and
            // Curtain_Room_Driver (0x91 to 0x9F) both cover address 0x91 on that port.
            // IntLight_Driver loads only with gateway use.
            default_cfg =

                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com2\"    baudrate = \"9600\"\t\t\tmodule =\"Ctrl_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com3\"    baudrate = \"9600\"\t\t\tmodule =\"SmartSwitch_Module\"\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"9600\"\t\t\tmodule =\"Energy_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com5\"    baudrate = \"38400\"\t\tmodule =\"Dgw_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com6\"    baudrate = \"38400\"\t\tmodule =\"IntLight_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Ctrl_Module //
                            + "<driver name = \"CookTopFinder_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"DLock_Driver\"\t\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                            + "<driver name = \"FP_DLock_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                            + "<driver name = \"SensorAP_Controller\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t\tstartaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                            + "<driver name = \"InRoomDetectSensor_Controller\"\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"
                            + "<driver name = \"Louver_Controller\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x91\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_LivingRoom_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x81\"    endaddr = \"0x8F\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_Room_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x9F\"    option = \"null\"  />"

                            // SmartSwitch_Module //
                            + "<driver name = \"SmartSwitchPol_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SmartSwitchEvt_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SystemAircon_Controller\"      \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                            + "<driver name = \"SmartRfCam_Driver\"             \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                            + "<driver name = \"RfDoorCam_Driver\"              \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Energy_Module //
                            + "<driver name = \"CutOffConcent_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"
                            + "<driver name = \"MultiSwitch_Driver\"            \t\t\tmodule =\"Energy_Module\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                            + "<driver name = \"RealTimeMeter_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\" />"

                            // Dgw_Module //
                            + "<driver name = \"IGW300_Controller\"             \t\t\tmodule =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                            // IntLight_Module //
                            + "<driver name = \"IntLight_Driver\"               \t\t\t\tmodule =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";
        }
        else if (mModelType == 31640)
        {
            // Model 31640 has the same ports and drivers as the 31120 table, plus
            // AllLightHDC_Driver first on Ctrl_Module. That driver is skipped when the HDC
            // internal light flag is true.
            default_cfg =

                    // Head //
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<lookup_tables> "
                            // Port Region //
                            + "<portmap>"
                            + "<comport name = \"com2\"    baudrate = \"9600\"\t\t\tmodule =\"Ctrl_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com3\"    baudrate = \"9600\"\t\t\tmodule =\"SmartSwitch_Module\"\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com4\"    baudrate = \"9600\"\t\t\tmodule =\"Energy_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com5\"    baudrate = \"38400\"\t\tmodule =\"Dgw_Module\"\t\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "<comport name = \"com6\"    baudrate = \"38400\"\t\tmodule =\"IntLight_Module\"\t\t\t\ttype = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                            + "</portmap>   "

                            // Driver Region //
                            + "<drivermap> "

                            // Ctrl_Module //
                            + "<driver name = \"AllLightHDC_Driver\"            module =\"Ctrl_Module\"               startaddr = \"0x11\"    endaddr = \"0x11\"    option = \"null\"  />"
                            + "<driver name = \"CookTopFinder_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"CookTop_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"GasValve_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                            + "<driver name = \"DLock_Driver\"\t\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                            + "<driver name = \"FP_DLock_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x48\"    endaddr = \"0x48\"    option = \"null\"  />"
                            + "<driver name = \"Ventilation_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                            + "<driver name = \"HeatingFinder_Driver\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV1_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                            + "<driver name = \"HeatingV2_Driver\"\t\t\t\t\t\t\tmodule =\"Ctrl_Module\"               startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                            + "<driver name = \"SensorAP_Controller\"\t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t\tstartaddr = \"0xB1\"    endaddr = \"0xB3\"    option = \"null\"  />"
                            + "<driver name = \"InRoomDetectSensor_Controller\"\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0xB7\"    endaddr = \"0xBE\"    option = \"null\"  />"
                            + "<driver name = \"Louver_Controller\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x91\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_LivingRoom_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x81\"    endaddr = \"0x8F\"    option = \"null\"  />"
                            + "<driver name = \"Curtain_Room_Driver\"  \t\t\t\t\t\tmodule =\"Ctrl_Module\"         \t \tstartaddr = \"0x91\"    endaddr = \"0x9F\"    option = \"null\"  />"

                            // SmartSwitch_Module //
                            + "<driver name = \"SmartSwitchPol_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SmartSwitchEvt_Controller\"     \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                            + "<driver name = \"SystemAircon_Controller\"      \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                            + "<driver name = \"SmartRfCam_Driver\"             \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                            + "<driver name = \"RfDoorCam_Driver\"              \t\t\tmodule =\"SmartSwitch_Module\"        startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Energy_Module //
                            + "<driver name = \"CutOffConcent_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"             startaddr = \"0x41\"    endaddr = \"0x42\"    option = \"null\"  />"
                            + "<driver name = \"MultiSwitch_Driver\"            \t\t\tmodule =\"Energy_Module\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                            + "<driver name = \"RealTimeMeter_Driver\"\t\t\t\t\tmodule =\"Energy_Module\"               startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\" />"

                            // Dgw_Module //
                            + "<driver name = \"IGW300_Controller\"             \t\t\tmodule =\"Dgw_Module\"                startaddr = \"0x01\"    endaddr = \"0x01\"    option = \"null\"  />"

                            // IntLight_Module //
                            + "<driver name = \"IntLight_Driver\"               \t\t\t\tmodule =\"IntLight_Module\"           startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"

                            // Tail //
                            + "</drivermap> "
                            + "</lookup_tables>";
        }
        else if (mModelType == 31590)
        {
            // Model 31590 chooses among three families in this order: Get_HeatOneDevice_Use
            // returning 81, then the LH gateway setting, then a general table.
            if (Get_HeatOneDevice_Use() == 81)
            {
                // The site code comes from the snapshot in dataBaseLoader. The three listed codes
                // get the second table, where the cooking and gas drivers move to Ctrl_Module2
                // alongside heating and ventilation, and the noise sensor is left out.
                String strSiteCode = dataBaseLoader.data.wallpadDeviceSet.Get_Site_Code;
                Log.i("ServiceMain", "[DefaultLoadConfigFile] strSiteCode [" + strSiteCode + "]");

                if (!strSiteCode.equals("31400001") && !strSiteCode.equals("02180010") && !strSiteCode.equals("02140005"))
                {
                    // Other sites: lighting, switches, cooking, gas, the noise sensor, the meter
                    // and dimming sit on com2 (Ctrl_Module1); heating and ventilation on com3; and
                    // the air conditioner, door cameras and smart switch on com5.
                    default_cfg =
                            // Head //
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                    + "<lookup_tables> "
                                    // Port Region //
                                    + "<portmap>"
                                    + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "</portmap>   "

                                    // Driver Region //
                                    + "<drivermap> "

                                    // Port2 //
                                    + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                    + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                    + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                    + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                    + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                    + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                    // Port3 //
                                    + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                    + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"

                                    // Port5 //
                                    + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                    + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                    + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                    + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"
                                    + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                    // Tail //
                                    + "</drivermap> "
                                    + "</lookup_tables>";
                    Log.i("ServiceMain", "Heating + Venti Control#2 : default_cfg = " + default_cfg);
                }
                else
                {
                    Log.w("ServiceMain", "[DefaultLoadConfigFile] Heating, Ventil and GasValve are connected same Ctrl channel!!!");
                    default_cfg =
                            // Head //
                            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                    + "<lookup_tables> "
                                    // Port Region //
                                    + "<portmap>"
                                    + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                    + "</portmap>   "

                                    // Driver Region //
                                    + "<drivermap> "

                                    // Port2 //
                                    + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                    + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                    + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                    + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                    + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                    // Port3 //
                                    + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                    + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"
                                    + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                    + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"

                                    // Port5 //
                                    + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                    + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                    + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                    + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"
                                    + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                    // Tail //
                                    + "</drivermap> "
                                    + "</lookup_tables>";
                    Log.i("ServiceMain", "Heating + Venti Control#1 : default_cfg = " + default_cfg);
                }
            }
            else if (getLHGatewayUsage())
            {
                // LH gateway table for 31590. It lists com1 for PhoneNRemotecon_Module but no
                // driver for it, so that port opens without a controller, and all home devices go
                // to comLH1.
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com1\"    baudrate = \"1200\"    module =\"PhoneNRemotecon_Module\"    type = \"Event\"    timeout = \"null\"    option = \"null\"    />"
                                + "<comport name = \"comLH1\"  baudrate = \"9600\"    module =\"LH_Module1\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"comLH2\"  baudrate = \"9600\"    module =\"LH_Module2\"                type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // comLH1 LH_Module1 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"LH_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"LH_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"LH_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"LH_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"LH_Module1\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"LH_Module1\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"LH_Module1\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // comLH2 LH_Module2 //
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"LH_Module2\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
                Log.i("ServiceMain", "default Control : default_cfg = " + default_cfg);
            }
            else
            {
                // General 31590 table. It is like the first site table, except that cooking, gas
                // and heating share com3 while ventilation stays on com2.
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
                Log.i("ServiceMain", "default Control : default_cfg = " + default_cfg);
            }
        }
        else
        {
            // Driver placement on the control ports depends on the heating device usage
            int HeatOneDevice_Use = Get_HeatOneDevice_Use();

            // Type 81 keeps lighting and switches on com2 and moves cooking, gas, ventilation and
            // heating to com3. Type 82 leaves ventilation on com2 and moves lighting and switches
            // to com3. Type 83 puts all of these on com3. Any other value, including the 0
            // returned when the setting is unused or unreadable, gets the last table.
            if (HeatOneDevice_Use == 81)
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"               startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else if (HeatOneDevice_Use == 82)
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module2\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module2\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else if (HeatOneDevice_Use == 83)
            {
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module2\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module2\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module2\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            else
            {
                // Fallback table; within this group it is the only one with DLock_Driver and
                // Curtain_LivingRoom_Driver, both on com2.
                default_cfg =
                        // Head //
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                                + "<lookup_tables> "
                                // Port Region //
                                + "<portmap>"
                                + "<comport name = \"com2\"    baudrate = \"9600\"    module =\"Ctrl_Module1\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com3\"    baudrate = \"9600\"    module =\"Ctrl_Module2\"              type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "<comport name = \"com5\"    baudrate = \"9600\"    module =\"Special_Module\"            type = \"Polling\"  timeout = \"100\"     option = \"null\"    />"
                                + "</portmap>   "

                                // Driver Region //
                                + "<drivermap> "

                                // Port2 //
                                + "<driver name = \"BatchLight_Driver\"             module =\"Ctrl_Module1\"              startaddr = \"0x15\"    endaddr = \"0x17\"    option = \"null\"  />"
                                + "<driver name = \"Light_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x16\"    endaddr = \"0x16\"    option = \"null\"  />"
                                + "<driver name = \"MultiSwitch_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x51\"    endaddr = \"0x58\"    option = \"null\"  />"
                                + "<driver name = \"Ventilation_Driver\"            module =\"Ctrl_Module1\"              startaddr = \"0x61\"    endaddr = \"0x68\"    option = \"null\"  />"
                                + "<driver name = \"RealTimeMeter_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xD1\"    endaddr = \"0xD1\"    option = \"null\"  />"
                                + "<driver name = \"InterlayerNoise_controller\"    module =\"Ctrl_Module1\"              startaddr = \"0xB4\"    endaddr = \"0xB6\"    option = \"null\"  />"
                                + "<driver name = \"LedDimmingKCC_Driver\"          module =\"Ctrl_Module1\"              startaddr = \"0xE1\"    endaddr = \"0xE8\"    option = \"null\"  />"
                                + "<driver name = \"DLock_Driver\"                  module =\"Ctrl_Module1\"              startaddr = \"0x41\"    endaddr = \"0x41\"    option = \"null\"  />"
                                + "<driver name = \"Curtain_LivingRoom_Driver\"  \t   module =\"Ctrl_Module1\"         \tstartaddr = \"0x81\"    endaddr = \"0x8F\"    option = \"null\"  />"

                                // Port5 //
                                + "<driver name = \"SystemAircon_Controller\"      module =\"Special_Module\"             startaddr = \"0x78\"    endaddr = \"0x78\"    option = \"null\"  />"
                                + "<driver name = \"SmartSwitchPol_Controller\"     module =\"Special_Module\"            startaddr = \"0xC1\"    endaddr = \"0xC1\"    option = \"null\"  />"
                                + "<driver name = \"RfDoorCam_Driver\"              module =\"Special_Module\"            startaddr = \"0xA1\"    endaddr = \"0xA1\"    option = \"null\"  />"
                                + "<driver name = \"SmartRfCam_Driver\"             module =\"Special_Module\"            startaddr = \"0xA2\"    endaddr = \"0xA2\"    option = \"null\"  />"
                                + "<driver name = \"DoorCam_UKS_Controller\"        module =\"Special_Module\"         \tstartaddr = \"0xA4\"    endaddr = \"0xA4\"    option = \"null\"  />"

                                // Port3 //
                                + "<driver name = \"CookTopFinder_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"CookTop_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"GasValve_Driver\"               module =\"Ctrl_Module2\"              startaddr = \"0x31\"    endaddr = \"0x31\"    option = \"null\"  />"
                                + "<driver name = \"HeatingFinder_Driver\"          module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x2F\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV1_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x21\"    endaddr = \"0x21\"    option = \"null\"  />"
                                + "<driver name = \"HeatingV2_Driver\"              module =\"Ctrl_Module2\"              startaddr = \"0x28\"    endaddr = \"0x28\"    option = \"null\"  />"

                                // Tail //
                                + "</drivermap> "
                                + "</lookup_tables>";
            }
            Log.i("ServiceMain", "default Control : default_cfg = " + default_cfg);
        }

        // Encoded with the platform default charset. The tables hold only ASCII text, so the bytes
        // match the utf-8 they declare.
        return default_cfg.getBytes();
    }

	/**
	 * Fills ComPort and the controllers by parsing the lookup table. The source is the file at
	 * CommonDefine.ConfigPath when it exists and reads without error, and otherwise the table from
	 * DefaultLoadConfigFile. Parsing runs through SaxHandler callbacks on this thread, so every
	 * port and driver is set up before the method returns. Parse errors are only logged, whatever
	 * was built before the error stays, and the result is true in all cases.
	 */
	private boolean load_config() {
		FileInputStream ConfigStream = null;
		byte[] loadbuf = null;
		boolean res_err;
		
		res_err = false;

		try {
			File configfilePath = new File(CommonDefine.ConfigPath);
			if(configfilePath.exists()) {
				try {
					ConfigStream = new FileInputStream(CommonDefine.ConfigPath);

					// The buffer is sized by available(), the byte count the stream reports it can
					// read without blocking.
					loadbuf = new byte[ConfigStream.available()];
					// a zero-length buffer makes read() return 0, so stop on anything but a positive count
					while (ConfigStream.read(loadbuf) > 0) {

					}
				} catch (RuntimeException e) {
					LogUtil.errorLogInfo("", TAG, e);
					res_err = true;
				} catch (Exception e) {
					LogUtil.errorLogInfo("", TAG, e);
					res_err = true;
				} finally {
					if(ConfigStream != null)
						ConfigStream.close();
				}
			}
			else
				res_err = true;
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
			res_err = true;
		} catch (Exception e) {
			Log.e(TAG, "[load_config] Exception Error");
			LogUtil.errorLogInfo("", TAG, e);
			res_err = true;
		}

		// Set when the file is missing or when opening or reading it fails.
		if(res_err)
		{
			Log.i(TAG, "[load_config] DefaultLoad ~~");
			// An existing empty file does not reach this line. Its zero-length buffer goes to the
			// parser, which fails, and the failure is only logged.
			loadbuf = DefaultLoadConfigFile();

			
		}
		
		if(loadbuf != null)
		{
			ServiceLog(String.format("byte len : %d", loadbuf.length));
			
			ServiceLog(loadbuf.toString());
		}

		try {
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    // Namespace awareness makes the reader fill localName, which SaxHandler matches on;
		    // without it, localName can be empty and no element would match.
		    spf.setNamespaceAware(true);
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    // do not resolve external entities; parsers that do not know these features keep their defaults
		    try {
		    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (Exception ignored) {
		    }
		    SaxHandler sh = new SaxHandler();
		     
		    xr.setContentHandler(sh);
		    
			ByteArrayInputStream is = new ByteArrayInputStream(loadbuf);
		    xr.parse(new InputSource(is));		    
		    
		} catch (RuntimeException e) {
			LogUtil.errorLogInfo("", TAG, e);
		} catch (Exception e){
		    ServiceLog("ServiceMain config file parse error : " + e);
		    LogUtil.errorLogInfo("", TAG, e);
		}
		
		
		return true;
	}
	
	
	
	/**
	 * Sets up ports and controllers once for each stage cycle. If the stage is already above 0, an
	 * earlier start has done the work and the call only returns START_STICKY. Otherwise it clears
	 * Handlercnt, parses the table, sets stage 1, closes deviceInitChecker's list, logs the loaded
	 * drivers, starts the ports (stage 2) and broadcasts WALLPAD_NOTIFY with KIND 1007.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "[onStartCommand] START");

        if(bootup > 0)
        {
            ServiceLog("Service Start Fail bootup over -1");
        	return START_STICKY;
        }
        
        // Reset so the parse fills ComPort from a known index; the portmap element then moves it
        // to 1.
        Handlercnt = 0;
        
        if(load_config() == false)
        {
			ServiceLog("Service Start Fail");
        	bootup = -1;
            return -1;
        }
        bootup = 1;
        
        // Called after the whole table has been parsed, so every Add from the driver branches
        // comes before it.
        deviceInitChecker.SetAddEnd();

        PrintLoadDeviceList();
        
        
        
        ServiceLog("Serial Port Service Service Starting");
		// Must follow load_config, because it loops over the ports that the parse created.
		Send_Start_MSG();
        
        
		ServiceLog("valve BR Start");
        Intent Valve_BR = new Intent();  //시작시 밸브 상태 알림
        Valve_BR.setAction("WALLPAD_NOTIFY");
        Valve_BR.putExtra("KIND", 1007);
        // Sent through the application context. mNotifyBR, registered in onCreate, receives it as
        // well.
        svcContext.sendBroadcast(Valve_BR);
        
        Log.i(TAG, "[onStartCommand] END");

		// If Android recreates the process after killing it, the static stage starts again at -1,
		// so the next onCreate and onStartCommand load the table again.
		return START_STICKY;  
	
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}


	/**
	 * Handles the commands every controller shares and reports whether it did. true means
	 * scp.retVal holds the reply and the caller returns it; false means the caller must handle cmd
	 * itself. REGBRAC and UNREGBRAC pass strArg to AddBR and RemoveBR, TRDATA asks for a
	 * transaction report by number, and SETLOGONOFF and GETLOGONOFF set or read both log switches.
	 */
	private boolean ProcDefaultCMD(DeviceCtrSHMem scp, String cmd, String strArg1, DeviceManager devmgr)
	{
		ServiceLog("Enter ProcDefaultCMD " + cmd);
		if(cmd == null)
		{
			Log.w(TAG, "[ProcDefaultCMD] Param - cmd is null !!!");
			return false;
		}
		
		if(devmgr == null)
		{
			Log.w(TAG, "[ProcDefaultCMD] Param - devmgr is null !!!");
			return false;
		}
		
		if(cmd.equals("REGBRAC"))
		{
			devmgr.AddBR(strArg1);
			scp.retVal = "SUCCESS;0";
			return true;
		}
		else if(cmd.equals("UNREGBRAC"))
		{
			devmgr.RemoveBR(strArg1);
			scp.retVal = "SUCCESS;0";
			return true;
		}
		else if(cmd.equals("TRDATA"))
		{
			// A non-numeric argument throws NumberFormatException out of this method, and
			// Service_Control_Device turns it into FAIL;-100000.
			scp.retVal = devmgr.GetTransactionReport(Integer.parseInt(strArg1));
			return true;
		}
		else if(cmd.equals("SETLOGONOFF"))
		{
			Log.i(TAG, "[" + devmgr.DeviceName + "] APICMD_SETLOGONOFF - " + strArg1);
			
			if(strArg1 == null)
			{
				Log.w(TAG, "[ProcDefaultCMD] APICMD_SETLOGONOFF - data is null !!!");
				return true;
			}
			
			try
			{
				// parseBoolean never throws and ignores case: "TRUE" or "true" turns both logs on,
				// while "1", "on" or any other text turns them off.
				if(java.lang.Boolean.parseBoolean(strArg1) == true)
				{
					devmgr.log_sw = true;
					devmgr.SerialLog = true;
				}
				else
				{
					devmgr.log_sw = false;
					devmgr.SerialLog = false;
				}
				
				scp.retVal = "SUCCESS;0";
			}
			catch(RuntimeException e){
				LogUtil.errorLogInfo("", TAG, e);
			}catch (Exception e)
			{
				Log.w(TAG, "[Exception Error] ProcDefaultCMD - APICMD_SETLOGONOFF");
				LogUtil.errorLogInfo("", TAG, e);
			}
			return true;
		}
		else if(cmd.equals("GETLOGONOFF"))
		{
			Log.i(TAG, "[" + devmgr.DeviceName + "]APICMD_GETLOGONOFF - " + devmgr.log_sw);
			// Example reply: "SUCCESS;true" when logging is on.
			scp.retVal = "SUCCESS;" + devmgr.log_sw;
			
			return true;
		}
		
		return false;
	}

	/**
	 * Drives the RF door lock directly through the board interface rather than through a
	 * controller. With gateway use it refuses with FAIL;-1010. Otherwise, platform type 30000 uses
	 * V40IF and any other platform uses WallPadInterface. Only commands ending in RFDOORLOCKCMD do
	 * anything; any other cmd returns SUCCESS;0 with no action.
	 */
	private String DeviceIOctr(String cmd, String StrArg)
	{
		
		ServiceLog("DeviceIOctr " + cmd);
		String retval = "SUCCESS;0";

		if(Version.getGatewayUsage())
			return "FAIL;-1010"; 

		if(Version.getPlatformType() == 30000) {
			if(cmd.endsWith("RFDOORLOCKCMD")) {
				try{
					Log.i(TAG, "[DeviceIOctr] - DoorLock : " + cmd + " / " + StrArg);
					
					V40IF ivc = new V40IF();
					ServiceLog("DeviceIOctr APICMD_RFDOORLOCKCTR " + cmd + " ; " + StrArg);
					// An argument of "1" means true and any other integer means false; a
					// non-integer is caught here and gives FAIL;-100000.
					ivc.DoorLockControl(Integer.parseInt(StrArg) == 1 ? true : false);
				}
				catch(RuntimeException e){
					LogUtil.errorLogInfo("", TAG, e);
					retval = "FAIL;-100000";
				}
				catch (Exception e)
				{
					LogUtil.errorLogInfo("", TAG, e);
					retval = "FAIL;-100000";
				}
			}
		}else {
			// On this path a non-integer argument is not caught locally. The catch in
			// Service_Control_Device returns FAIL;-100000 instead, so both platforms give the same
			// reply.
			WallPadInterface ivc = new WallPadInterface();
			if(cmd.endsWith("RFDOORLOCKCMD")) {
				ServiceLog("DeviceIOctr APICMD_RFDOORLOCKCTR " + cmd + " ; " + StrArg);
				ivc.DoorLockControl(Integer.parseInt(StrArg) == 1 ? true : false);
			}
		}
		
		
		return retval;
	}
	
	/**
	 * Sends one request to the phone and remote module's handler and waits up to 3000 ms for the
	 * reply. scp is created fresh for each call, so two concurrent requests never share a reply
	 * slot.
	 */
	private String PhoneNRemoconControl(String cmd, String strArg)
	{
		DeviceCtrSHMem scp = new DeviceCtrSHMem();
		
		// phonenremocon is non-null here, because Service_Control_Device checks it before calling.
		if(ProcDefaultCMD(scp, cmd, strArg, phonenremocon)  == true)
			return scp.retVal;
		
		synchronized (scp)
		{
			scp.cmd = cmd;
			scp.Setted = true;
			if(cmd != null)
			{
				// The listed commands carry strArg as text, and REQ_VER carries no payload. Any
				// other command carries strArg as one signed byte: "5" gives {5}, while "200"
				// throws NumberFormatException, which Service_Control_Device reports as
				// FAIL;-100000.
				if(cmd.equals("NOTICALLINCOME") || cmd.equals("ALLOWCONNECT") || cmd.equals("NOTIOUTGOINGACK") || cmd.equals("NOTINEIDONGHO") || cmd.equals("DOOROPENACK")
				|| cmd.equals("NOTICALLREJECT") || cmd.equals("RETREMOCON"))
				{
					scp.StrArg = strArg;
					
				}
				else if(cmd.equals("REQ_VER") || cmd.equals("ALLOWCONNECT"))
					scp.cmd_inst = null;
				else
					scp.cmd_inst = new byte[]{java.lang.Byte.parseByte(strArg)};
			}
			
			// Sent while this thread holds scp's lock; wait releases it. So a handler that
			// synchronizes on scp to set retVal and notify can only do so once this thread is
			// waiting.
			Message msg = phonenremocon.DevHandler.obtainMessage();
			msg.what = 2001;
			msg.obj = scp;
			phonenremocon.DevHandler.sendMessage(msg);
			
			try {
				scp.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// A null retVal after the wait becomes the same text as RET_MSG_DEV_NO_RESPONSE.
		if(scp.retVal == null)
			scp.retVal = "FAIL;-111";
		
		return scp.retVal;
	}
	
	/**
	 * Common path for every controller title. It rejects null arguments with FAIL;-300 and lets
	 * ProcDefaultCMD answer the shared commands. For the rest, SINKCTRL waits for the controller's
	 * reply, and NOSINKCTRL returns whatever devmgr.NoSinkCtrl gives, without waiting. Any other
	 * command returns DeviceManager.GetFailResult(-1).
	 */
	public String DeviceDriverCtrl(DeviceManager devmgr, String cmd, String strArg)
	{
		if(devmgr == null)
		{
			Log.w(TAG, "[DeviceDriverCtrl] Param Check - devmgr is null");
			return "FAIL;-300";
		}
		
		if(cmd == null)
		{
			Log.w(TAG, "[DeviceDriverCtrl] Param Check - cmd is null");
			return "FAIL;-300";
		}
		
		
		if(strArg == null)
		{
			Log.w(TAG, "[DeviceDriverCtrl] Param Check - data is null");
			return "FAIL;-300";
		}
		
		DeviceCtrSHMem scp = new DeviceCtrSHMem();
		
		if(ProcDefaultCMD(scp, cmd, strArg, devmgr) == true)
			return scp.retVal;
		
		if(cmd.equals("SINKCTRL"))
		{
			// Locking devmgr allows only one SINKCTRL per controller in flight from this method at
			// a time; a second caller waits for the first to finish. With no replies, two
			// concurrent calls to the same device therefore return after about 3 and 6 seconds.
			synchronized (devmgr)
			{
				synchronized (scp) 
				{
					scp.cmd = cmd;
					scp.Setted = true;
					scp.StrArg = strArg;
					
					// what 2001 goes to the controller's own DevHandler, not to MainHandler, even
					// though MSG_DEV_CTR has the same value.
					Message msg = devmgr.DevHandler.obtainMessage();
					msg.what = 2001;
					msg.obj = scp;
					devmgr.DevHandler.sendMessage(msg);
					try {
						scp.wait(3000);
					} catch (InterruptedException e) 
					{
						Log.e(TAG, "[DeviceDriverCtrl] InterruptedException");
						e.printStackTrace();
					}
				}
				
				if(scp.retVal == null)
					scp.retVal = "FAIL;-111";
				
				return scp.retVal;
			}
		}
		else if(cmd.equals("NOSINKCTRL"))
		{
			return devmgr.NoSinkCtrl(strArg);
		}

		return DeviceManager.GetFailResult(-1);
	}
	
	/**
	 * Opens the settings with svcContext, reads one flag and closes them; it needs onCreate to
	 * have run. Exceptions are not caught here. The flag decides between the zero energy tables
	 * and gates the energy drivers.
	 */
	public static boolean GetZeroEnergyHouseInfo()
	{
		Log.d(TAG, "GetZeroEnergyHouseInfo");
		
		WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
		
		boolean bval = wdb.GetZeroEnergyHouseInfo();
		wdb.closeDB();
		
		return bval;
	}
	
	/**
	 * Same open, read and close pattern; it chooses between the two model 11100 tables.
	 */
	public static boolean GetHDCSmartSwitch485Connection()
	{
		Log.d(TAG, "GetHDCSmartSwitch485Connection");
		
		WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
		
		boolean bval = wdb.GetHDCSmartSwitch485Connection();
		wdb.closeDB();
		
		return bval;
	}
	
	/**
	 * Reads the 게이트웨이 setting and returns true when its second entry contains 사용함; a null result
	 * gives false. The database is closed before the value is checked.
	 */
	public static boolean GetGatewayUse()
	{
		
		WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
		String[] val = wdb.GetSettingData("게이트웨이");

		wdb.closeDB();
		if(val != null)
		{
			
			// Matches when 사용함 appears anywhere; val must have at least two entries.
			if(val[1].indexOf("사용함") >= 0)
			{
				Log.d(TAG, "GetGatewayUse is use");
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Turns the 난방일체형 setting into 81, 82, 83 or 0. Its second entry is split on '_' after '(',
	 * ':' and ')' have all been replaced by '_'; piece 3 must equal 사용함 and piece 5 names the
	 * type. Example: "a(b:c)사용함(d:난방환기)" becomes "a_b_c_사용함_d_난방환기_", which splits into a, b, c,
	 * 사용함, d, 난방환기 (the trailing empty piece is dropped) and gives 81. Adjacent delimiters add
	 * empty pieces that shift these positions.
	 */
	public int Get_HeatOneDevice_Use()
	{
		try
		{
			WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
			
			String[] values = wdb.GetSettingData("난방일체형");
			wdb.closeDB();
			
			if(values != null)
			{
				String[] techvalue = values[1].replace('(', '_').replace(':', '_').replace(')', '_').split("_");
				
				if(techvalue[3].equals("사용함"))
				{
					String heatOnetype = techvalue[5];
					
					if(heatOnetype != null)
					{
						if(heatOnetype.equals("난방환기"))
						{
							Log.d(TAG, "난방일체형: 난방환기");
							return 81;
						}
						else if(heatOnetype.equals("난방조명"))
						{
							Log.d(TAG, "난방일체형: 난방조명");
							return 82;
						}
						else if(heatOnetype.equals("난방환기조명"))
						{
							Log.d(TAG, "난방일체형: 난방환기조명");
							return 83;
						}
						else
							Log.d(TAG, "난방일체형: 미정의");
					}
				}
				
			}
		}
		catch(RuntimeException e){
			// Too few pieces, or no second entry, throws and ends up here, giving 0 just like an
			// unused setting.
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e)
		{
			Log.e(TAG, "[Exception] Get_HeatOneDevice_Use()");
			LogUtil.errorLogInfo("", TAG, e);
		}

		return 0;
	}
	
	/**
	 * Returns false when opening or reading the setting throws.
	 */
	public boolean GetSubWpdUse()
	{
		boolean bval = false;
		try
		{
			WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
			
			bval = wdb.GetSubWpdUse();
			
			wdb.closeDB();
		}
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch (Exception e)
		{
			Log.e(TAG, "[GetSubWpdUse] - Exception !!!");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return bval;
	}
	 	
	
	/**
	 * Used by DefaultLoadConfigFile to pick the LH table for model 31590 when
	 * Get_HeatOneDevice_Use is not 81; it returns false on any exception.
	 */
	public static boolean getLHGatewayUsage()
	{
		boolean val = false;
		try
		{
			WallpadDeviceSet wdb = new WallpadDeviceSet(svcContext);
			
			val = wdb.Get_LH_Gateway_Use();
			wdb.closeDB();
		}
		catch(RuntimeException e){
			LogUtil.errorLogInfo("", TAG, e);
		}catch(Exception e)
		{
			Log.e(TAG, "[Exception] getLHGatewayUsage()");
			LogUtil.errorLogInfo("", TAG, e);
		}
		
		return val;
	}

	public int get_port(int index) {

		return 0;
	}

	/**
	 * Turns table elements into live objects as soon as the parser reaches them. portmap resets
	 * the port count, each comport starts a SerialHandler at the next index, and each driver finds
	 * its port by module name, checks the settings for that driver and registers the controller.
	 * Because drivers look up ports by module, the portmap must come before the drivermap.
	 */
	class SaxHandler extends DefaultHandler
	{
	    @Override
	    public void startElement ( String uri, String localName, String qName, Attributes attrs )
	    {	
	    	if ( localName.equals ( "portmap" ) )
	    	{
	    		// Index 0 is left empty, so ports start at 1.
	    		Handlercnt = 1;
	    	}
	    	else if ( localName.equals( "comport" ) )
	    	{
	    		SerialHandler	  port_h = null;

				 try {
				 	// A SerialHandler that fails to build is logged and skipped without using up
				 	// an index, so later ports move down one slot.
				 	port_h = new SerialHandler(attrs.getValue("name"), attrs.getValue("baudrate"), attrs.getValue("module"));
                 }catch ( RuntimeException re ) {
					LogUtil.errorLogInfo("", "ServiceMain", re);
				 	return;
				 } catch ( Exception e ){
					Log.e("ServiceMain", "[Exception Error] SaxHandler->startElement-> new SerialHandler");
					Log.e("ServiceMain", "[Exception Error] port : " + attrs.getValue("name"));
					LogUtil.errorLogInfo("", "ServiceMain", e);
					return;
				}

				// More comports than CommonDefine.Max_Port - 1 overflow the array here. The
				// exception stops the rest of the parse, and load_config logs it.
				ComPort[Handlercnt] = port_h;
				int wait;
				String timeoutstr = attrs.getValue("timeout");
				
				// A missing or "null" timeout gives 100. A non-numeric timeout throws and stops
				// the parse, leaving this port unstarted.
				if(timeoutstr == null || timeoutstr.equals("null"))
				{
					wait = 100;
				}
				else
				{
					wait = Integer.parseInt(timeoutstr);
				}
				
				ComPort[Handlercnt].setWaitTime(wait);

				// Each port starts as soon as its element is read, before any driver is attached
				// to it.
				ComPort[Handlercnt].start();
				Handlercnt++;
	    	}

	    	else if (localName.equals("driver")) 
	    	{
				DeviceManager device = null;
		    	ServiceLog("Enter driver Element : " + attrs.getValue("module"));
				String	module_name = attrs.getValue("module");
				// A driver whose module has no live port is dropped here without a log entry.
				int		port_index = get_porthandler(module_name);
				
				if ( port_index < 0 ) return;

				String		  driver_name = attrs.getValue("name");
				ServiceLog("Start [" + driver_name + "]");
				// Stays true unless the branch clears it; SetRegistrationDevice calls
				// Set_DevHandler and Set_DevID only when it is true.
				boolean haveClient = true;
				if ( driver_name.equals("PhoneNRemotecon_Driver"))
				{
					phonenremocon = new PhoneNRemocon();
					device = phonenremocon;
					haveClient = true;
				}
				else if (driver_name.equals("BatchLight_Driver"))
				{
					// BatchLight_Driver, SmartSwitchPol_Controller and SmartSwitchEvt_Controller
					// all test the second entry of Get_BatchSW_Info, so one reading enables at
					// most one of them. 21 gives AllLight_Controller, 22 (or 26 with gateway use)
					// gives SmartSwitchPol_Controller, and 25 gives SmartSwitchEvt_Controller.
					int[] SwitchDev = dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
                    if (SwitchDev[0] == 0)
                    {
                        return;
                    }
			    	
					if(SwitchDev[1] == 21)
					{
						allLight_Controller = new AllLight_Controller();
						device = allLight_Controller;
						deviceInitChecker.Add(driver_name);
					}
	                else
	                {
			    		return;
	                }
			    			
				}
				else if(driver_name.equals("Light_Driver"))
				{
					
					// Light_Driver takes light type 11 and MultiSwitch_Driver takes 12 or 19 from
					// the same Get_Light_info entry, so one reading never loads both.
					int Lightdevset[] = dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
					if(Lightdevset[0] == 0 )
					{
						return; 
					}
					if(Lightdevset[1] == 11)
					{
						light_Controller = new Light_Controller();
						device = light_Controller;
						deviceInitChecker.Add(driver_name);
					}
					else
					{
						return; 
					}
				}
				else if ( driver_name.equals("CookTopFinder_Driver"))
				{
					// There is no setting check: the finder loads whenever its element is in the
					// table.
					cooktopfinder_Controller = new CookTopFinder_Controller();
					device = cooktopfinder_Controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("GasValve_Driver"))
				{

					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					// The gas valve loads when the gas setting is non-zero or the cooktop outlet
					// is in use; it is skipped only when both are off.
					int Gasvalve_use = wallpadDeviceSet.Get_GAS_Info();
					boolean cookTopConcent = wallpadDeviceSet.Get_CookTopConcent_Use();
					
                    if (Gasvalve_use == 0 && !cookTopConcent)
                    {
                    	wallpadDeviceSet.closeDB();
                    	return;
                    }
                    else
                    {
                    	wallpadDeviceSet.closeDB();
                    	gasValve_Controller = new GasValve_Controller();
                        device = gasValve_Controller;
                        deviceInitChecker.Add(driver_name);
                    }					
					haveClient = false;
				}
				else if ( driver_name.equals("CookTop_Driver"))
				{						
					// Also loads without a check. CookTop, GasValve and CookTopFinder use address
					// 0x31 in every built-in table.
					cooktop_Controller = new Cooktop_Controller();
					device = cooktop_Controller;
					deviceInitChecker.Add(driver_name);
					haveClient = false;
				}
				else if(driver_name.equals("MultiSwitch_Driver"))
				{
					Log.i("ServiceMain","[ServiceMain] - MultiSwitch ENTER Loading");
					int Lightdevset[] = dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
					Log.i("ServiceMain","[ServiceMain] - MultiSwitch light info : " + Lightdevset[0] + " / " + Lightdevset[1]);

					if (Lightdevset[0] == 0) {
						return;
					}

					if(Lightdevset[1] == 12 || Lightdevset[1] == 19)
					{
						Log.i("ServiceMain","[ServiceMain] - MultiSwitch return pass 1");
						multiSwitch_Controller = new MultiSwitch_Controller();
						device = multiSwitch_Controller;
						deviceInitChecker.Add(driver_name);
					}
					else
					{
						return;
					}
				}
				else if ( driver_name.equals("DLock_Driver")) 
				{

					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					int DoorLockSet[] = wallpadDeviceSet.Get_DoorLock_Info();

					wallpadDeviceSet.closeDB();

                    // Door lock type 31 gives DLock_Controller here and type 33 gives
                    // FP_DLock_Controller in the next branch. Both branches read the same setting,
                    // so at most one of them loads.
                    if (DoorLockSet[0] == 0 || DoorLockSet[1] != 31)
                    {
                        return;
                    }

                    dLock_Controller = new DLock_Controller();
                    device =dLock_Controller;
				}
				else if ( driver_name.equals("FP_DLock_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					int DoorLockSet[] = wallpadDeviceSet.Get_DoorLock_Info();

					wallpadDeviceSet.closeDB();

					if (DoorLockSet[0] == 0 || DoorLockSet[1] != 33)
					{
						return;
					}

					fp_dLock_controller = new FP_DLock_Controller();
					device =fp_dLock_controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("Knx_Ventilation_Driver"))
				{
					// Uses the same enable flag as Ventilation_Driver; which of the two loads
					// depends on which element the table contains.
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int[] ventilation = wallpadDeviceSet.Get_Ventil_Info();

                    wallpadDeviceSet.closeDB();

                    if (ventilation[0] == 0)
                    {
                        return;
                    }
                    else
                    {
                        knxVentilation_Controller = new Knx_Ventilation_Controller();
                        device = knxVentilation_Controller;
                    }
				}
				else if (driver_name.equals("Ventilation_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					int[] ventilation = wallpadDeviceSet.Get_Ventil_Info();

					wallpadDeviceSet.closeDB();

					if (ventilation[0] == 0)
					{
						return;
					}
					else
					{
						ventilation_Controller = new Ventilation_Controller();
						device = ventilation_Controller;
					}
				}
				else if ( driver_name.equals("Purity_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int purity = wallpadDeviceSet.Get_Purity_Info();

                    wallpadDeviceSet.closeDB();

                    if (purity == 0)
                    {
                        return;
                    }
                    else
                    {
                        purity_controller = new Purity_Controller();
                        device = purity_controller;
                    }
				}
				else if ( driver_name.equals("Louver_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

                    int louver = wallpadDeviceSet.Get_Louver_Info();
                    wallpadDeviceSet.closeDB();

                    if (louver == 0)
                    {
                        return;
                    }
                    else
                    {
                        louver_controller = new Louver_Controller();
                        device = louver_controller;
                    }
				}
				else if ( driver_name.equals("SystemAircon_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int aircon_use = wallpadDeviceSet.Get_AirCON_Info();

                    wallpadDeviceSet.closeDB();

                    // Only the value 131 skips the air conditioner; any other value, 0 included,
                    // loads it.
                    if (aircon_use == 131)
                    {
                        return;
                    }
                    else
                    {								
                        systemAircon_controller = new SystemAircon_Controller();			
                        device = systemAircon_controller;
                    }
				}

				else if ( driver_name.equals("HeatingFinder_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					
					int HeatingFinder_use = wallpadDeviceSet.Get_Temper_Info();

                    wallpadDeviceSet.closeDB();

                    if (HeatingFinder_use == 0)
                    {
                        return;
                    }
                    else
                    {							
                        heatingFinder_Controller = new HeatingFinder_Controller();
                        device = heatingFinder_Controller;
                        deviceInitChecker.Add(driver_name);						
                    }
				}

				else if ( driver_name.equals("RfDoorCam_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();
					
					wallpadDeviceSet.closeDB();
					
					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						// RF door camera type 52 loads RfDoorCam_Controller. Other types leave
						// device null, so nothing registers. SmartRfCam_Driver and
						// DoorCam_UKS_Controller check the same setting for their own types.
						if (DoorCam_use[1] == 52 )
						{
						    rfDoorCam_Controller = new RfDoorCam_Controller();
							device = rfDoorCam_Controller ;
						}
					}
					haveClient = true;
				}
				else if ( driver_name.equals("RealTimeMeter_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());

					// With gateway use, the real-time meter also needs a non-zero energy device
					// setting. Both exit paths close the database first.
					if(Version.getGatewayUsage()){
						int energy_aps = wallpadDeviceSet.Get_Energy_Devices_Info();
						if (energy_aps == 0) {
							wallpadDeviceSet.closeDB();
							return;
						}
					}

					int[] rtMeter = wallpadDeviceSet.Get_RealTimeMetor_Info();
					
					wallpadDeviceSet.closeDB();
					
					if (rtMeter[0] == 0)
					{
						return;
					}
					else
					{
						realTimeMeter_Controller = new RealTimeMeter_Controller();
						device = realTimeMeter_Controller;
						deviceInitChecker.Add(driver_name);
					}

				}
				else if ( driver_name.equals("IGW200D_Controller"))
				{
					// These model checks apply even to a table loaded from a file: IGW200D loads
					// only on model 11100, and IGW300 only on the models listed below.
					if(mModelType != 11100){
						return;
					}
					iGW200D_Controller = new IGW200D_Controller();
					device = iGW200D_Controller;
				}
				else if ( driver_name.equals("IGW300_Controller"))
				{
					if (mModelType != 31100 && mModelType != 31500 && mModelType != 31170
						&& mModelType != 31570 && mModelType != 31120 && mModelType != 31520
						&&mModelType != 31640 && mModelType != 31660 && mModelType != 31630)
					{
						return;
					}
					iGW300_Controller = new IGW300_Controller();
					device = iGW300_Controller;
				}
				else if ( driver_name.equals("IntLight_Driver"))
				{
					// Loads only with gateway use, the same condition under which
					// getHDCIntLightType reads the light settings.
					if (!Version.getGatewayUsage()) {
						return;
					}
					intLight_Controller = new IntLight_Controller();
					device = intLight_Controller;
				}
				else if ( driver_name.equals("AllLightHDC_Driver"))
				{
					Log.d("ServiceMain", "-----------------ModelType : " + mModelType);
					// When the HDC internal light flag is true, this driver is skipped.
					if(Get_HDCIntLightType()){
						return;
					}

					allLightHDC_Controller = new AllLightHDC_Controller();
					device = allLightHDC_Controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("EnergyModule_Driver"))
				{
					// The energy module needs either the zero energy house setting or model 11100,
					// and also non-zero energy device and energy module settings.
					if (!GetZeroEnergyHouseInfo() && mModelType != 11100) {
						return;
					}
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int energy_aps = wallpadDeviceSet.Get_Energy_Devices_Info();
					int isUsed = wallpadDeviceSet.Get_Energy_Module_Info();

					wallpadDeviceSet.closeDB();
					if (energy_aps == 0) {
						return;
					}

					if (isUsed == 0) {
						return;
					}

					energyModule_Controller = new EnergyModule_Controller();
					device = energyModule_Controller;
					deviceInitChecker.Add(driver_name);
				}

				else if ( driver_name.equals("EnergyMeter_Driver"))
				{
					if (!GetZeroEnergyHouseInfo() && mModelType != 11100) {
						return;
					}
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int isUsed = wallpadDeviceSet.Get_Energy_Devices_Info();
					wallpadDeviceSet.closeDB();

					if (isUsed == 0) {
						return;
					}

					energyMeter_Controller = new EnergyMeter_Controller();
					device = energyMeter_Controller;
					deviceInitChecker.Add(driver_name);
				}

				else if ( driver_name.equals("CutOffConcent_Driver"))
				{
					// Loads only on the listed models, and only when both the energy device
					// setting and the idle power saving switch setting are non-zero.
					if ( mModelType!= 11100 && mModelType != 31120 && mModelType != 31520
					&& mModelType != 31640 && mModelType != 31660) {
						return;
					}
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int energy_aps = wallpadDeviceSet.Get_Energy_Devices_Info();
					int outlet_using = wallpadDeviceSet.Get_Idle_Power_Saving_Switch_Info();

					wallpadDeviceSet.closeDB();
					if (energy_aps == 0) {
						return;
					}

					if (outlet_using == 0) {
						return;
					}

					cutOffConcent_Controller = new CutOffConcent_Controller();
					device = cutOffConcent_Controller;
					deviceInitChecker.Add(driver_name);
				}
				else if ( driver_name.equals("SmartSwitchPol_Controller"))
				{
					int SwitchDev[] = dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
					// Unlike the BatchLight and SmartSwitchEvt branches, this one checks the array
					// for null and length before indexing it.
					if(SwitchDev == null)
						return;

					if(SwitchDev.length < 2)
						return;

					if(SwitchDev[0] == 0)
						return;

					if(Version.getGatewayUsage()){
						if(SwitchDev[1] != 26){
							return;
						}
					}else{
						if(SwitchDev[1] != 22){
							return;
						}
					}

					smartSwitchPol_Controller = new SmartSwitchPol_Controller();
					device = smartSwitchPol_Controller;
					deviceInitChecker.Add(driver_name);
				}
                else if ( driver_name.equals("SmartSwitchEvt_Controller"))
                {
                    int SwitchDev[] = dataBaseLoader.data.wallpadDeviceSet.Get_BatchSW_Info;
                    if (SwitchDev[0] == 0)
                    {
                        return;
                    }

                    if (SwitchDev[1] != 25)
                    {
                        return;
                    }

                    smartSwitchEvt_Controller = new SmartSwitchEvt_Controller();
                    device = smartSwitchEvt_Controller;
                }
				else if ( driver_name.equals("HeatingV1_Driver")) 
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int heating = wallpadDeviceSet.Get_Temper_Info();

					wallpadDeviceSet.closeDB();

					if (heating == 0)
					{
						return; 
					}
					else
					{
						heatingV1_Controller = new HeatingV1_Controller();
						device = heatingV1_Controller;
						deviceInitChecker.Add(driver_name);

					}
					haveClient = false;
				}
				else if ( driver_name.equals("HeatingV2_Driver"))
				{						
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int heating = wallpadDeviceSet.Get_Temper_Info();

					wallpadDeviceSet.closeDB();

					if(heating == 0)
					{
						return; 
					}
					else
					{
						heatingV2_Controller = new HeatingV2_Controller();
						device = heatingV2_Controller;
						deviceInitChecker.Add(driver_name);
					}
					haveClient = false;
				}
				else if (driver_name.equals("SmartRfCam_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();

					wallpadDeviceSet.closeDB();

					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						// Types 53, 56, 57, 58 and 59 give SmartKeyRfDoor_Controller, which is
						// reached by the title SMARTKEY_RFDOOR.
						if (DoorCam_use[1] == 53 || DoorCam_use[1] == 59 || DoorCam_use[1] == 56 || DoorCam_use[1] == 57 || DoorCam_use[1] == 58)
						{
							smartKeyRfDoor_Controller = new SmartKeyRfDoor_Controller();
							device = smartKeyRfDoor_Controller;
							deviceInitChecker.Add(driver_name);
						}
					}				

					
				}
				else if(driver_name.equals("FacialRecog_Driver")) // 설정만 확인하고 드라이버는 등록하지 않음
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();

					wallpadDeviceSet.closeDB();

					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						if (DoorCam_use[1] == 53 || DoorCam_use[1] == 59 || DoorCam_use[1] == 56 || DoorCam_use[1] == 57 || DoorCam_use[1] == 58)
						{

						}
					}				


				}
				else if (driver_name.equals("BioRecognition_Driver") ) // Biometrics
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int BioRecog_use = wallpadDeviceSet.Get_Biometics_Info();

					wallpadDeviceSet.closeDB();

					if (BioRecog_use == 0)
					{
						return;
					}
					else
					{
						bioRecognition_controller = new BioRecognition_Controller();
						device = bioRecognition_controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("Sdb_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					// Panel type 1 enables both Sdb drivers and type 2 enables both KNX drivers,
					// so the two families never load from the same reading.
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 1)// 배분반을 사용중이 아니다
					{
						return;
					}else
					{
						sdb_Controller = new Sdb_Controller();
						device = sdb_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("Sdb_LivingRoomLight_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 1)// 배분반을 사용중이 아니다
					{
						return;
					}else
					{
						sdb_LivingRoomLight_Controller = new Sdb_LivingRoomLight_Controller();
						device = sdb_LivingRoomLight_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("KNX_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 2)// KNX를 사용중이 아니다
					{
						return;
					}else
					{
						knx_Controller = new KNX_Controller();
						device = knx_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("KNX_LivingRoomLight_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int Mcu_use = wallpadDeviceSet.Get_DistributionPannelType_Info();

					wallpadDeviceSet.closeDB();

					if(Mcu_use != 2)// KNX를 사용중이 아니다
					{
						return;
					}else
					{
						knx_livingRoomLight_controller = new KNX_LivingRoomLight_Controller();
						device = knx_livingRoomLight_controller;
						deviceInitChecker.Add(driver_name);
					}
				}
				else if(driver_name.equals("DoorCam_UKS_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int[] DoorCam_use = wallpadDeviceSet.Get_RFDoorCAM_Info();

					wallpadDeviceSet.closeDB();

					if (DoorCam_use[0] == 0)
					{
						return;
					}
					else
					{
						if (DoorCam_use[1] == 54 )
						{
							doorCamUKS_Controller = new DoorCam_UKS_Controller();
							device = doorCamUKS_Controller;
							deviceInitChecker.Add(driver_name);
						}
					}
				}

				// KCC 전용, 디밍제어기
				else if(driver_name.equals("LedDimmingKCC_Driver"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					// Only a result of 2 loads the controller. The same test guards the noise
					// sensor, sensor AP, in-room sensor and electric range drivers below.
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("KCC디밍제어기");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						// 월패드에 사용 설정을 하지 않았다면...
						return;
					}else
					{
						ledDimming_Controller_KCC = new LedDimming_Controller_KCC();
						device = ledDimming_Controller_KCC;
						deviceInitChecker.Add(driver_name);
					}
				}


				else if(driver_name.equals("Curtain_LivingRoom_Driver"))
				{
					// Curtains load without a setting check. The constructor flag is false for the
					// living room instance and true for the room instance.
					CurtainV1_LivingRoom_controller = new CurtainV1_Controller(false);
					device = CurtainV1_LivingRoom_controller;
					deviceInitChecker.Add(driver_name);
				}

				else if(driver_name.equals("Curtain_Room_Driver"))
				{
					CurtainV1_Room_controller = new CurtainV1_Controller(true);
					device = CurtainV1_Room_controller;
					deviceInitChecker.Add(driver_name);
				}

				else if(driver_name.equals("InterlayerNoise_controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("층간소음센서");
					wallpadDeviceSet.closeDB();


					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{

						interlayerNoise_controller = new InterlayerNoise_Controller();
						device = interlayerNoise_controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				else if(driver_name.equals("SensorAP_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("센서AP");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{

						airQualitySensor_Controller = new AirQualitySensor_Controller();
						device = airQualitySensor_Controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				else if(driver_name.equals("InRoomDetectSensor_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("재실센서");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{
						inRoomDetectSensor_controller = new InRoomDetectSensor_Controller();
						device = inRoomDetectSensor_controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				else if(driver_name.equals("ElectricRange_Controller"))
				{
					WallpadDeviceSet wallpadDeviceSet = new WallpadDeviceSet(getApplicationContext());
					int useDeviceSeq = wallpadDeviceSet.GetDeviceSetted("전기레인지");
					wallpadDeviceSet.closeDB();

					if(useDeviceSeq != 2)
					{
						return;
					}
					else
					{
						electricRange_controller = new ElectricRange_Controller();
						device = electricRange_controller;
						deviceInitChecker.Add(driver_name);
					}
				}

				// Branches that refuse a driver have already returned. device is null here only
				// for names without a branch, or for a camera type that matched nothing, and then
				// nothing is registered.
				if (device != null)
				{
					// The attribute values are passed on unchecked; a missing startaddr or endaddr
					// fails inside SetRegistrationDevice.
					SetRegistrationDevice(device, attrs.getValue("startaddr"), attrs.getValue("endaddr"), port_index, driver_name, module_name, haveClient);
					// Added even when SetRegistrationDevice logged a failure, so the printed list
					// shows every driver that was attempted.
					mLoadDeviceQueue.add(driver_name);
				}
	    	}
	    }
		
		/**
		 * Only logs. All the work is done when elements start, so a driver element takes effect as
		 * soon as its opening tag is read.
		 */
		public void endElement(String uri, String localName, String qName) {
			
			
			ServiceLog("ServiceMain config file Parse endElements Call" + localName );
			
		}
	}
}
