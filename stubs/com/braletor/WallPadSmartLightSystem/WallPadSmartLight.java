// Stand-in for com.braletor.WallPadSmartLightSystem.WallPadSmartLight, the smart-lighting program
// on the wall-pad. It keeps the heartbeat alarm state and the alarm thresholds in its shared
// preferences "WallPadSmartLight" (thresholds as deviations; unset ones read as the driver's own
// defaults), and broadcasts each event it is asked to send as SMARTLIGHT_EVENT.
package com.braletor.WallPadSmartLightSystem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class WallPadSmartLight {
    private static final String TAG = "WallPadSmartLight";
    public static final String PREFS = "WallPadSmartLight";
    public static final String ACTION_EVENT = "com.braletor.WallPadSmartLightSystem.SMARTLIGHT_EVENT";

    private Context mContext;
    private SharedPreferences mPrefs;

    public WallPadSmartLight(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Device codes 0 (DC APU / LED converter), 1 (energy meter) and 2 (LED light).
    private static String DeviceName(int devCode) {
        switch (devCode) {
            case 0: return "led_converter";
            case 1: return "em";
            case 2: return "led_light";
            default: return "";
        }
    }

    public class AlarmClass {
        private String Alarm;
        private String AlarmDevice;

        AlarmClass(String alarm, String alarmDevice) {
            Alarm = alarm;
            AlarmDevice = alarmDevice;
        }

        public String GetAlarm() { return Alarm; }
        public String GetAlarmDevice() { return AlarmDevice; }
    }

    public class AlarmSettingValue {
        public double GetEM_MaxVolt() { return mPrefs.getFloat("EM_MaxVolt", 3.0f); }
        public double GetEM_MinVolt() { return mPrefs.getFloat("EM_MinVolt", 5.0f); }
        public double GetEM_Temperature() { return mPrefs.getFloat("EM_Temperature", 60.0f); }
        public double GetLED_MaxVolt() { return mPrefs.getFloat("LED_MaxVolt", 2.0f); }
        public double GetLED_MinVolt() { return mPrefs.getFloat("LED_MinVolt", 7.0f); }
        public double GetLED_Temperature() { return mPrefs.getFloat("LED_Temperature", 80.0f); }
        public double GetDCAPU_Total() { return mPrefs.getFloat("DCAPU_Total", 425.0f); }
        public double GetDCAPU_Each1() { return mPrefs.getFloat("DCAPU_Each1", 0.0f); }
        public double GetDCAPU_Each2() { return mPrefs.getFloat("DCAPU_Each2", 0.0f); }
    }

    public AlarmClass GetHeartBeatAlarmStatus() {
        return new AlarmClass(mPrefs.getString("Alarm", "normal"), mPrefs.getString("AlarmDevice", ""));
    }

    public boolean SetHeartBeatAlarmStatus(boolean setNormal, int devCode) {
        Log.i(TAG, "[SetHeartBeatAlarmStatus] setNormal : " + setNormal + ", devCode : " + devCode);
        return mPrefs.edit()
                .putString("Alarm", setNormal ? "normal" : "alarm")
                .putString("AlarmDevice", setNormal ? "" : DeviceName(devCode))
                .commit();
    }

    public AlarmSettingValue GetAlarmSettingValue() {
        return new AlarmSettingValue();
    }

    public boolean BR_SendSmartLightEvent(int eventType, int deviceType, String deviceIndex, int causeType, String causeDetail) {
        Log.i(TAG, "[BR_SendSmartLightEvent] event : " + eventType + ", device : " + DeviceName(deviceType) + " " + deviceIndex
                + ", cause : " + causeType + " " + causeDetail);
        Intent intent = new Intent(ACTION_EVENT);
        intent.putExtra("EVENT_TYPE", eventType);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("DEVICE", DeviceName(deviceType));
        intent.putExtra("DEVICE_INDEX", deviceIndex);
        intent.putExtra("CAUSE_TYPE", causeType);
        intent.putExtra("CAUSE_DETAIL", causeDetail);
        mContext.sendBroadcast(intent);
        return true;
    }
}
