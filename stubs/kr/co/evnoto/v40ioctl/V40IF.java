// Stand-in for kr.co.evnoto.v40ioctl.V40IF, the "V40" board's ioctl (door relay, reboot).
// It logs each call and keeps the door relay in the static field DoorLock, shared by every
// instance as the one board is; it never reboots anything.
package kr.co.evnoto.v40ioctl;

import android.util.Log;

public class V40IF {
    private static final String TAG = "V40IF";

    public static volatile boolean DoorLock = false;

    public void DoorLockControl(boolean open) {
        Log.i(TAG, "[DoorLockControl] open : " + open);
        DoorLock = open;
    }

    public void setV40Reboot(int seconds) {
        Log.w(TAG, "[setV40Reboot] reboot asked in " + seconds + " s (not rebooting)");
    }
}
