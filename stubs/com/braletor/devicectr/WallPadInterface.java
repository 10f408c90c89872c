// Stand-in for com.braletor.devicectr.WallPadInterface, the wall-pad board's I/O (door relay,
// door camera power, operation button and motion sensor inputs). It logs each call and keeps
// the door relay in the static field DoorLock, shared by every instance as the one board is,
// where the board's side (a test) reads it; the inputs read as 0.
package com.braletor.devicectr;

import android.util.Log;

public class WallPadInterface {
    private static final String TAG = "WallPadInterface";

    public static volatile boolean DoorLock = false;

    public void DoorLockControl(boolean open) {
        Log.i(TAG, "[DoorLockControl] open : " + open);
        DoorLock = open;
    }

    public int DoControl(int code, int arg) {
        Log.i(TAG, String.format("[DoControl] code : 0x%04X, arg : %d", code, arg));
        return 0;
    }

    public void ctrlDoorlockOpenStandbyMode(int code) {
        Log.i(TAG, "[ctrlDoorlockOpenStandbyMode] code : " + code);
    }

    public void cameraPowerControll(boolean on) {
        Log.i(TAG, "[cameraPowerControll] on : " + on);
    }
}
