// Stand-in for kr.co.evnoto.v40ioctl.V40IF, the "V40" board's ioctl (door relay, reboot).
// It logs each call and keeps what it was asked in the static fields below, shared by every
// instance as the one board is; it never reboots anything.
package kr.co.evnoto.v40ioctl;

import android.util.Log;

public class V40IF {
    private static final String TAG = "V40IF";

    public static volatile boolean DoorLock = false;
    // Seconds of the last reboot asked for, -1 while none was.
    public static volatile int RebootSeconds = -1;

    public V40IF() {
    }

    public void DoorLockControl(boolean open) {
        Log.i(TAG, "[DoorLockControl] open : " + open);
        DoorLock = open;
    }

    public void setV40Reboot(int seconds) {
        Log.w(TAG, "[setV40Reboot] reboot asked in " + seconds + " s (not rebooting)");
        RebootSeconds = seconds;
    }
}
