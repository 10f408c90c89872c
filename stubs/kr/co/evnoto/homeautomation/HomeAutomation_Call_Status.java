// Stand-in for kr.co.evnoto.homeautomation.HomeAutomation_Call_Status, the wall-pad apps' call
// status broadcast: action HOME_AUTOMATION_CALL_STATUS with extras DEVICE and TYPE_CALL.
package kr.co.evnoto.homeautomation;

import android.content.Context;
import android.content.Intent;

public class HomeAutomation_Call_Status {
    public static class Call_Status {
        public int Type_Device;
        public int Type_Call;
    }

    public HomeAutomation_Call_Status(Context context) {
    }

    public Call_Status BR_Parsing(Intent intent) {
        if (!intent.hasExtra("DEVICE") || !intent.hasExtra("TYPE_CALL")) {
            return null;
        }
        Call_Status status = new Call_Status();
        status.Type_Device = intent.getIntExtra("DEVICE", 0);
        status.Type_Call = intent.getIntExtra("TYPE_CALL", 0);
        return status;
    }
}
