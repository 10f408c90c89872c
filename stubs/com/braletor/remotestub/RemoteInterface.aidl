// Stand-in for com.braletor.remotestub.RemoteInterface, the binder interface of the PSTN
// phone-line program on the wall-pad (bound by the action "com.braletor.remotestub.RemoteInterface").
package com.braletor.remotestub;

import android.os.Bundle;

interface RemoteInterface {
    void sendMessage(int what, in Bundle data);
}
