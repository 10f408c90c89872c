/*
 * Wraps native device calls from the loaded library so that each public method runs one open,
 * request and close cycle and turns the native int codes into a boolean, where any negative code
 * means failure. Nothing stays open between calls, so each wrapper can be called on its own in any
 * order. The wrappers combine codes in two ways: some skip the request when open fails and keep
 * the first failure, while others overwrite the code at each step. Exceptions are logged and leave
 * the last stored code in place.
 */
package kr.co.evnoto.gledeviceinterface;

import android.util.Log;

public class jni {
    //native method
    public native int open();
    public native int close();
    public native int requestLiveSignal();
    public native int requestRequestSignal();
    public native int requestEmergencyledOnOff(int on_off);
    public native int requestResetLightSwitch();
    public native int requestResetRF();
    public native int requestMuteOnOff(int on_off);
    public native int requestDTMFReadEnable();
    public native int requestDTMFReadDisable();
    public native int requestDTMFWrite(int dtmf);

    /**
     * Log tag for every exception message the wrappers write.
     */
    String TAG = "GLE_JNI";

    static {
        // Loads libgle.so when the class is initialised, before any native method can be bound; a
        // load failure is an Error thrown from class initialisation, so it never reaches the
        // wrappers' catch blocks.
        System.loadLibrary("gle");
    }

    public boolean sendLiveSignal() {
        // Starting at -1 means a throw from open() still reports failure.
        int rtn = -1;
        try {
            rtn = open();
            // The request is sent only after a successful open, and a failed open keeps its
            // negative code.
            if (rtn >= 0) {
                rtn = requestLiveSignal();
            }
            // close() runs even after a failed open or request, and its code replaces rtn only
            // when nothing failed before; for example, open 0, request -2 and close 0 give -2 and
            // false.
            int closeRtn = close();
            if (rtn >= 0) {
                rtn = closeRtn;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        // Zero and positive codes both count as success.
        return (rtn < 0) ? false : true;
    }

    public boolean sendResetSignal() {
        int rtn = -1;
        try {
            rtn = open();
            // Each call's code replaces the previous one, so the boolean follows close() unless an
            // exception stops the sequence earlier.
            rtn = requestRequestSignal();
            rtn = close();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

    public boolean setEmerLedOnOff(boolean onFlag) {
        int rtn = -1;
        try {
            rtn = open();
            // Maps the flag to the native argument 1 for on and 0 for off.
            if(onFlag == true) {
                rtn = requestEmergencyledOnOff(1);
            } else {
                rtn = requestEmergencyledOnOff(0);
            }
            rtn = close();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

    public boolean setResetILamp() {
        int rtn = -1;
        try {
            rtn = open();
            if (rtn >= 0) {
                // Uses the same guarded pattern as sendLiveSignal: request only after a good open,
                // always close, and keep the first failure.
                rtn = requestResetLightSwitch();
            }
            int closeRtn = close();
            if (rtn >= 0) {
                rtn = closeRtn;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

    public boolean setResetRF() {
        int rtn = -1;
        try {
            rtn = open();
            rtn = requestResetRF();
            rtn = close();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

    public boolean setMuteOnOff(boolean onFlag) {
        int rtn = -1;
        try {
            rtn = open();
            if(onFlag == true) {
                rtn = requestMuteOnOff(1);
            } else {
                rtn = requestMuteOnOff(0);
            }
            rtn = close();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

    public boolean setDTMFRead(boolean onFlag) {
        int rtn = -1;
        try {
            rtn = open();
            if(onFlag == true) {
                // Chooses between two separate native calls instead of passing the flag through.
                rtn = requestDTMFReadEnable();
            } else {
                rtn = requestDTMFReadDisable();
            }
            rtn = close();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

    public boolean setDTMFWrite(int dtmf) {
        int rtn = -1;
        try {
            rtn = open();
            // The dtmf value is passed to native code unchanged, with no range check on this side.
            rtn = requestDTMFWrite(dtmf);
            rtn = close();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception : "+e);
        } catch (Exception e) {
            Log.e(TAG, "exception : "+e);
        }

        return (rtn < 0) ? false : true;
    }

}
