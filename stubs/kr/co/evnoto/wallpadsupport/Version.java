// Stand-in for kr.co.evnoto.wallpadsupport.Version, the wall-pad's model and platform identity.
// It reads the system properties wallpad.model, wallpad.platform and wallpad.gateway on each call.
package kr.co.evnoto.wallpadsupport;

import android.util.Log;

public class Version {
    private static final String TAG = "Version";

    public static int getModelType() {
        return Integer.getInteger("wallpad.model", 0);
    }

    public static int getPlatformType() {
        return Integer.getInteger("wallpad.platform", 0);
    }

    public static boolean getGatewayUsage() {
        return Boolean.getBoolean("wallpad.gateway");
    }

    public static void LogOut() {
        Log.i(TAG, "ModelType : " + getModelType() + ", PlatformType : " + getPlatformType() + ", GatewayUsage : " + getGatewayUsage());
    }
}
