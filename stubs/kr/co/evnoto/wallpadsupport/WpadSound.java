// Stand-in for kr.co.evnoto.wallpadsupport.WpadSound, the wall-pad's speaker: it logs what it would play.
package kr.co.evnoto.wallpadsupport;

import android.content.Context;
import android.util.Log;

public class WpadSound {
    private static final String TAG = "WpadSound";

    public WpadSound(Context context) {
    }

    public void Play(int sound) {
        Log.i(TAG, "[Play] sound : " + sound);
    }

    public void PlayMent(int ment) {
        Log.i(TAG, "[PlayMent] ment : " + ment);
    }
}
