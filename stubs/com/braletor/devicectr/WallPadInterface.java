// Stand-in for com.braletor.devicectr.WallPadInterface, the wall-pad board's I/O (door relay,
// door camera power, operation button and motion sensor inputs). It logs each call and keeps
// the board's lines in the static fields below, shared by every instance as the one board is;
// the board's side (a test) sets the inputs and reads the outputs there.
package com.braletor.devicectr;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WallPadInterface {
    private static final String TAG = "WallPadInterface";

    public static volatile boolean DoorLock = false;
    public static volatile int DoorlockOpenStandbyMode = 2;
    public static volatile boolean CameraPower = false;
    // DoControl lines by code: 0xF8xx are inputs (0xF801 button, 0xF804/0xF805 inner/outer
    // motion sensor) read back as set here; other codes are outputs that keep their last arg.
    public static final Map<Integer, Integer> Lines = new ConcurrentHashMap<>();

    public WallPadInterface() {
    }

    public void DoorLockControl(boolean open) {
        Log.i(TAG, "[DoorLockControl] open : " + open);
        DoorLock = open;
    }

    public int DoControl(int code, int arg) {
        Log.i(TAG, String.format("[DoControl] code : 0x%04X, arg : %d", code, arg));
        if ((code & 0xFF00) == 0xF800) {
            return Lines.getOrDefault(code, 0);
        }
        Lines.put(code, arg);
        return 0;
    }

    public void ctrlDoorlockOpenStandbyMode(int code) {
        Log.i(TAG, "[ctrlDoorlockOpenStandbyMode] code : " + code);
        DoorlockOpenStandbyMode = code;
    }

    public void cameraPowerControll(boolean on) {
        Log.i(TAG, "[cameraPowerControll] on : " + on);
        CameraPower = on;
    }
}
