// Stand-in for kr.co.evnoto.iencryptor.ukey.UKEY, the vendor's U-Key cipher. Its algorithm is not
// available here, so Encrypt says so and returns null.
package kr.co.evnoto.iencryptor.ukey;

import android.util.Log;

public class UKEY {
    private static final String TAG = "UKEY";

    public static byte[] Encrypt(byte[] data) {
        Log.w(TAG, "[Encrypt] U-Key cipher not available in this stand-in, returning null");
        return null;
    }
}
