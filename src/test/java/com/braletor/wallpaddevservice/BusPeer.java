package com.braletor.wallpaddevservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Test helper: plays one RS-485 bus on a local TCP port that the SerialPort stand-in connects to. */
public class BusPeer implements AutoCloseable {
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private volatile Function<byte[], byte[]> device;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    /** Listens for the port that opens /dev/ttyS{tty} (com{tty-1}); device answers each frame or returns null. */
    public BusPeer(int tty, Function<byte[], byte[]> device) throws Exception {
        this("serialport.ttyS" + tty, device);
    }

    public BusPeer(String property, Function<byte[], byte[]> device) throws Exception {
        this.device = device;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty(property, "127.0.0.1:" + server.getLocalPort());
        Thread t = new Thread(this::accept, "BusPeer-" + property);
        t.setDaemon(true);
        t.start();
    }

    public void setDevice(Function<byte[], byte[]> device) {
        this.device = device;
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            }
        } catch (Exception e) {
            // closed
        }
    }

    private void serve(Socket s) {
        try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] frame = Arrays.copyOf(buf, n);
                frames.add(frame);
                byte[] reply = device.apply(frame);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // closed
        }
    }

    /** The frames sent with command byte cmd at index idx (2 for fixed frames, 3 for variable ones). */
    public List<byte[]> sent(int idx, int cmd) {
        List<byte[]> r = new CopyOnWriteArrayList<>();
        for (byte[] f : frames)
            if (f.length > idx && (f[idx] & 0xFF) == cmd)
                r.add(f);
        return r;
    }

    /** CHK as DeviceManager.Check_Byte computes it over bytes 1..len-1. */
    public static byte check(byte[] f, int len) {
        byte sum = 0x02;
        for (int i = 1; i < len; i++)
            sum = (byte) ((sum ^ f[i]) + 1);
        return sum;
    }

    /** The reply to a fixed 10-byte request: its ID, CMD|0x80 and SEQ, with data d. */
    public static byte[] fixed(byte[] req, int... d) {
        byte[] r = new byte[10];
        r[0] = 0x02;
        r[1] = req[1];
        r[2] = (byte) (req[2] | 0x80);
        r[3] = req[3];
        for (int i = 0; i < d.length && i < 5; i++)
            r[4 + i] = (byte) d[i];
        r[9] = check(r, 9);
        return r;
    }

    /** The reply to a variable request: its ID, CMD|0x80 and SEQ, with data d. */
    public static byte[] variable(byte[] req, int... d) {
        byte[] r = new byte[6 + d.length];
        r[0] = 0x02;
        r[1] = req[1];
        r[2] = (byte) r.length;
        r[3] = (byte) (req[3] | 0x80);
        r[4] = req[4];
        for (int i = 0; i < d.length; i++)
            r[5 + i] = (byte) d[i];
        r[r.length - 1] = check(r, r.length - 1);
        return r;
    }

    @Override
    public void close() throws Exception {
        server.close();
        for (Socket s : clients)
            s.close();
    }
}
