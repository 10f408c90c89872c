// Stand-in for kr.co.evnoto.homeautomation.HomeAutomation_Emergency, the wall-pad apps' emergency
// broadcast: action HOME_AUTOMATION_EMERGENCY with extras ALARM_KIND and ALARM_TYPE.
package kr.co.evnoto.homeautomation;

import android.content.Context;
import android.content.Intent;

public class HomeAutomation_Emergency {
    public static class Alarm_Info {
        public int Alarm_Kind;
        public int Alarm_Type;
    }

    public HomeAutomation_Emergency(Context context) {
    }

    public Alarm_Info BR_Parsing(Intent intent) {
        if (!intent.hasExtra("ALARM_KIND") || !intent.hasExtra("ALARM_TYPE")) {
            return null;
        }
        Alarm_Info info = new Alarm_Info();
        info.Alarm_Kind = intent.getIntExtra("ALARM_KIND", 0);
        info.Alarm_Type = intent.getIntExtra("ALARM_TYPE", 0);
        return info;
    }
}
