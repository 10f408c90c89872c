// Stand-in for kr.co.evnoto.homeautomation.HomeAutomation_Etc, the wall-pad apps' other broadcasts:
// action HOME_AUTOMATION_ETC with extra TYPE (0 lobby password in PASSWORD, 1 real-time meter
// request with its time in TIME, 2 real-time meter reply with five values in REALMETER).
package kr.co.evnoto.homeautomation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class HomeAutomation_Etc {
    private static final String TAG = "HomeAutomation_Etc";
    public static final String BR_ACTION_NAME = "HOME_AUTOMATION_ETC";

    private Context mContext;

    public HomeAutomation_Etc(Context context) {
        mContext = context;
    }

    public String BR_Parsing_Password(Intent intent) {
        return intent.getStringExtra("PASSWORD");
    }

    public byte[] BR_Parsing_RealMeter_request(Intent intent) {
        return intent.getByteArrayExtra("TIME");
    }

    public void BR_Send_RealMeterReply(double[] values) {
        Log.d(TAG, "[BR_Send_RealMeterReply] " + Arrays.toString(values));
        Intent intent = new Intent(BR_ACTION_NAME);
        intent.putExtra("TYPE", 2);
        intent.putExtra("REALMETER", values);
        mContext.sendBroadcast(intent);
    }
}
