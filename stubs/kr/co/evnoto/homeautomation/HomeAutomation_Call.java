// Stand-in for kr.co.evnoto.homeautomation.HomeAutomation_Call, the wall-pad apps' call broadcast
// protocol: action HOME_AUTOMATION_CALL with extras DEVICE, TYPE_CALL, ID_DONG, ID_HO, and SENDER
// (the sending package, so that a sender does not take its own broadcast back).
package kr.co.evnoto.homeautomation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HomeAutomation_Call {
    private static final String TAG = "HomeAutomation_Call";
    public static final String BR_ACTION_NAME = "HOME_AUTOMATION_CALL";

    public static class Call_Info {
        public int Type_Device;
        public int Type_Call;
        public int ID_Dong;
        public int ID_Ho;
    }

    private Context mContext;

    public HomeAutomation_Call(Context context) {
        mContext = context;
    }

    public Call_Info BR_Parsing(Intent intent, String callerName) {
        if (!intent.hasExtra("DEVICE") || !intent.hasExtra("TYPE_CALL")) {
            return null;
        }
        if (mContext.getPackageName().equals(intent.getStringExtra("SENDER"))) {
            Log.d(TAG, "[BR_Parsing] " + callerName + " : own broadcast, skipped");
            return null;
        }
        Call_Info info = new Call_Info();
        info.Type_Device = intent.getIntExtra("DEVICE", 0);
        info.Type_Call = intent.getIntExtra("TYPE_CALL", 0);
        info.ID_Dong = intent.getIntExtra("ID_DONG", 0);
        info.ID_Ho = intent.getIntExtra("ID_HO", 0);
        Log.d(TAG, "[BR_Parsing] " + callerName + " : device " + info.Type_Device + ", call " + info.Type_Call
                + ", dong " + info.ID_Dong + ", ho " + info.ID_Ho);
        return info;
    }

    public void BR_Send(int device, int typeCall, int idDong, int idHo) {
        Log.d(TAG, "[BR_Send] device " + device + ", call " + typeCall + ", dong " + idDong + ", ho " + idHo);
        Intent intent = new Intent(BR_ACTION_NAME);
        intent.putExtra("DEVICE", device);
        intent.putExtra("TYPE_CALL", typeCall);
        intent.putExtra("ID_DONG", idDong);
        intent.putExtra("ID_HO", idHo);
        intent.putExtra("SENDER", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    public void setCallStaus(int status) {
        Log.d(TAG, "[setCallStaus] " + status);
    }
}
