package com.braletor.wallpaddevservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.braletor.commons.APIErrorCode;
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
import java.util.LinkedList;
import kr.co.evnoto.wallpadsupport.Version;

public class ServiceMain extends Service {
    private static final String TAG = "ServiceMain";

    public static final String CMD_NOTICALLEND = "NOTICALLEND";
    public static final String CMD_NOTICALLINCOME = "NOTICALLINCOME";
    public static final String CMD_REQCALLACP = "REQCALLACP";

    public static Context svcContext;
    public static final int MSG_DEV_CTR = 2001;
    public static final int MSG_REMOCON_CTR = 2002;

    /**
     * This is a per-port timeout in milliseconds, used by Check_BootupStatus.
     */
    public final int WORKING_TIME_LIMITE = 3000;

    byte Handlercnt;
    SerialHandler[] ComPort = new SerialHandler[CommonDefine.Max_Port];
    Handler MainHandler;
    DeviceSuveillant WatcherT;
    public static DeviceInitChecker deviceInitChecker;

    /**
     * Failure replies use the "FAIL;<code>" shape, so splitting on ';' yields the status first and
     * the code second.
     */
    public static final String RET_MSG_DEV_NOT_READY = "FAIL;-110";
    public static final String RET_MSG_DEV_NO_RESPONSE = "FAIL;-111";

    static byte bootup = -1;
    public static int PSTNinitState;

    private static boolean mHDCIntLightType = false;
    public static DataBaseLoader dataBaseLoader = null;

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

    public static CurtainV1_Controller CurtainV1_LivingRoom_controller;
    public static CurtainV1_Controller CurtainV1_Room_controller;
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
    public static PhoneNRemocon phonenremocon;
    public static Purity_Controller purity_controller;
    public static RealTimeMeter_Controller realTimeMeter_Controller;
    public static Sdb_Controller sdb_Controller;
    public static Sdb_LivingRoomLight_Controller sdb_LivingRoomLight_Controller;
    public static SmartKeyRfDoor_Controller smartKeyRfDoor_Controller;
    public static SystemAircon_Controller systemAircon_controller;

    CutOffConcent_Controller cutOffConcent_Controller;
    EnergyModule_Controller energyModule_Controller;
    RfDoorCam_Controller rfDoorCam_Controller;
    SmartSwitchEvt_Controller smartSwitchEvt_Controller;
    SmartSwitchPol_Controller smartSwitchPol_Controller;

    private int mModelType = Version.getModelType();
    private LinkedList<String> mLoadDeviceQueue;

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
            // n is incremented before printing, so entries are numbered from 1.
            String string = mLoadDeviceQueue.get(n++);
            Log.i(TAG, n + ". " + string);
        }
        Log.i(TAG, "------------------------------\r\n");
    }

    public static boolean Get_HDCIntLightType() {
        return mHDCIntLightType;
    }

    private void getHDCIntLightType() {
        // When gateway usage is off, the stored flag is left as it was and is not reset to false.
        if (!Version.getGatewayUsage()) {
            return;
        }

        // The flag is reset before any check, so every early return below leaves it false.
        mHDCIntLightType = false;
        try {
            int[] Get_Light_info = dataBaseLoader.data.wallpadDeviceSet.Get_Light_info;
            if (Get_Light_info == null) {
                return;
            }
            // At least two entries are needed, and entry 0 must equal 1, before entry 1 is
            // examined.
            if (Get_Light_info.length < 2) {
                return;
            }
            if (Get_Light_info[0] != 1) {
                return;
            }

            // Only 0x10 sets the flag. 0xF and any other value leave it false.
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

    boolean logonoff = false;

    private void ServiceLog(String data) {
        // Nothing is written unless logonoff is true.
        if (logonoff == false) return;
        Log.i(TAG, APIErrorCode.GetLogPrefix() + data);
    }

    private BroadcastReceiver mNotifyBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent inIntent) {
            int iKind = inIntent.getIntExtra("KIND", 0);
            Log.i(TAG, "Receive Notify BR WALLPAD_NOTIFY : " + iKind);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLoadDeviceQueue = new LinkedList<String>();
        Log.i(TAG, "[onCreate] START - WallPadDevService");
        String version;

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // The version is logged as "null" when the package lookup fails, and startup
            // continues.
            version = null;
            Log.e(TAG, "[NameNotFoundException] onCreate()");
            LogUtil.errorLogInfo("", TAG, ex);
        }
        Log.i(TAG, "[onCreate] <><><><>  Applications   Version = [" + version + "] <><><><>");
        Version.LogOut();
        Log.i(TAG, "[onCreate] <><><><>  WallPadAPI     Version = [2022.10.11.01] <><><><>");

        svcContext = this.getApplicationContext();

        // This must run before getHDCIntLightType, which reads dataBaseLoader.data. svcContext has
        // to be set first because it is passed in here.
        dataBaseLoader = new DataBaseLoader(svcContext);
        getHDCIntLightType();
        //-----------------------
        // Add bootup flag
        bootup = 0;

        // The no-argument Handler binds to the looper of the thread running onCreate, which for a
        // Service is the main thread. Both message kinds are therefore processed there, one at a
        // time.
        MainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DEV_CTR:
                        //------------------------------------------------
                        // 장치 제어 Msg 처리
                        //------------------------------------------------
                        ServiceLog("Service Catch Control do Service Control");
                        String request = (String) msg.obj;
                        // Requests posted to this handler pass false, while binder calls to
                        // Control_Device pass true.
                        Service_Control_Device(request, false);
                        break;
                    // The request is run and then a reply is sent back through PHONENREMOCON. The
                    // reply is the first field of the request and the first field of the result,
                    // joined by ':'. For example, request "LIGHT;ON" with result "SUCCESS;1" sends
                    // "PHONENREMOCON;RETREMOCON;LIGHT:SUCCESS".
                    case MSG_REMOCON_CTR:
                        try {
                            String value = (String) msg.obj;
                            String retMsg = Service_Control_Device(value, false);
                            String[] strArray = value.split(";");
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

        IntentFilter NotifyFilter = new IntentFilter();
        NotifyFilter.addAction("WALLPAD_NOTIFY");
        registerReceiver(mNotifyBR, NotifyFilter);

        ServiceMain.deviceInitChecker = new DeviceInitChecker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting bootup makes Get_Devise_Info report DEVICE_NOT_READY once the service is gone.
        bootup = -1;
        if (mNotifyBR != null) {
            unregisterReceiver(mNotifyBR);
        }
    }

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
            DeviceCtrSHMem ds = new DeviceCtrSHMem();
            // bootup is -1 before onCreate and after onDestroy, and 0 once onCreate has run.
            // Per-port values are gathered only when it equals 1.
            String ret = String.format("%d;", bootup);
            if (bootup == 1) {
                Message lmsg;
                // Ports are polled one at a time from index 1 up to Handlercnt - 1. Index 0 is
                // never queried.
                for (int i = 1; i < Handlercnt; i++) {
                    lmsg = ComPort[i].lhandler.obtainMessage();
                    lmsg.what = 2010;
                    // The message is sent while holding the monitor of ds. A handler thread that
                    // notifies on ds must first take that monitor, and it can only get it once
                    // wait() releases it. So a reply cannot arrive before the wait begins.
                    synchronized (ds) {
                        lmsg.obj = ds;
                        ComPort[i].lhandler.sendMessage(lmsg);

                        try {
                            // This wait is bounded at WORKING_TIME_LIMITE milliseconds per port.
                            // With three queried ports the call can block the binder thread for up
                            // to 9000 ms.
                            ds.wait(WORKING_TIME_LIMITE);
                        } catch (InterruptedException e) {
                            LogUtil.errorLogInfo("", TAG, e);
                        }
                    }
                    // The first port's value replaces the "bootup;" prefix rather than adding to
                    // it. When bootup is 1 the result holds only port values joined by ';', for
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
            String retStr = "";
            // Only a negative bootup counts as not ready. A value of 0 already lets the port
            // listing through.
            if (bootup < 0)
                return "DEVICE_NOT_READY"; // Return Fail:: in Booting up

            for (int i = 1; i < Handlercnt; i++) {
                // Each port adds "Module_Name;count;". Two ports holding 3 and 0 devices give
                // "A;3;B;0;", with a trailing ';'.
                retStr += ComPort[i].Module_Name + ";" + String.format("%d;", ComPort[i].DevHandler.size());
                for (int j = 0; j < ComPort[i].DevHandler.size(); j++) {
                }
            }
            return retStr;
        }

    };
}
