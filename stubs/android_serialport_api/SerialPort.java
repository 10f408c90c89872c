// Stand-in for android_serialport_api.SerialPort, the wall-pad's UART (RS-485 tty).
// It connects over TCP to the peer that plays the bus, at host:port from the system property
// serialport.<device file name> (-Dserialport.ttyS3=127.0.0.1:7003 for /dev/ttyS3).
package android_serialport_api;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SerialPort {
    private static final String TAG = "SerialPort";

    private InputStream mFileInputStream;
    private OutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String peer = System.getProperty("serialport." + device.getName());
        // No peer plays this tty: fail as opening a missing device does.
        if (peer == null) {
            throw new IOException(device.getPath() + ": No such device");
        }
        int sep = peer.lastIndexOf(':');
        Socket socket = new Socket(peer.substring(0, sep), Integer.parseInt(peer.substring(sep + 1)));
        // A wire does not hold bytes back, so neither does the socket.
        socket.setTcpNoDelay(true);
        mFileInputStream = socket.getInputStream();
        mFileOutputStream = socket.getOutputStream();
        Log.i(TAG, "open " + device.getPath() + " (baudrate:" + baudrate + ", flags:" + flags + ") -> " + peer);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }
}
