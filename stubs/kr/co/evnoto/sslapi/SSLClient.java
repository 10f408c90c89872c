// Stand-in for kr.co.evnoto.sslapi.SSLClient, the SSL client to the apartment-complex server:
// it hands on to javax.net.ssl.SSLSocketFactory (the default one); no socket if connecting fails.
package kr.co.evnoto.sslapi;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class SSLClient {
    private static final String TAG = "SSLClient";

    private Socket mSocket = null;

    public SSLClient(String host, int port) {
        try {
            mSocket = SSLSocketFactory.getDefault().createSocket(host, port);
        } catch (IOException e) {
            Log.e(TAG, "[SSLClient] connect " + host + ":" + port + " failed", e);
        }
    }

    public Socket getSocket() {
        return mSocket;
    }
}
