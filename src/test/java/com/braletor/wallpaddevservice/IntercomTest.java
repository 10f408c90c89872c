package com.braletor.wallpaddevservice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    WallPadHost host;
    BusPeer bus;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    /** A 10-byte sub-device frame from src to the wall-pad: 02 01 SRC CMD D4..D7 CHK 03, CHK = XOR of CMD..D7. */
    static byte[] frame(int src, int cmd, int... d) {
        byte[] f = {0x02, 0x01, (byte) src, (byte) cmd, 0, 0, 0, 0, 0, 0x03};
        for (int i = 0; i < d.length; i++) f[4 + i] = (byte) d[i];
        for (int i = 3; i < 8; i++) f[8] ^= f[i];
        return f;
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** Remote (0x07) answers a version request with maker 2, version 1.2. */
    static byte[] remote(byte[] f) {
        return f[1] == 0x07 && f[3] == 0x0E ? frame(7, 0x0F, 7, 2, 0, 0x12) : null;
    }

    /** The 10-byte frames sent to 7 with command cmd (frames written back to back may come in one read). */
    List<byte[]> sentTo7(int cmd) {
        List<byte[]> r = new ArrayList<>();
        for (byte[] f : bus.frames)
            for (int i = 0; i + 10 <= f.length; i += 10)
                if (f[i + 1] == 0x07 && (f[i + 3] & 0xFF) == cmd) r.add(Arrays.copyOfRange(f, i, i + 10));
        return r;
    }

    void start(Function<byte[], byte[]> device) throws Exception {
        bus = new BusPeer(2, device);
        host = new WallPadHost("11120", "RemoteCon_Info=1", "DoorLock_Info=1,31", "IPAddress=127.0.0.1");
    }

    /** Version request and its answer, then one naming an unknown maker (0); then CALLREMOCON, remote queries after
     *  noise, a failed remote door open. */
    @Test
    public void versionRequestThenRemoteCallQueriesAndDoorOpen() throws Exception {
        start(IntercomTest::remote);
        assertTrue(WallPadHost.await(8000, () -> !sentTo7(0x0E).isEmpty()));
        int before = sentTo7(0x0E).size();
        assertEquals("SUCCESS;0", host.request("PHONENREMOCON;REQUESTVERSION;7"));
        assertTrue(WallPadHost.await(3000, () -> sentTo7(0x0E).size() > before));
        assertTrue(WallPadHost.await(3000, () -> host.request("PHONENREMOCON;REQ_VER;0").contains(";7:코스텔:null:1.2;")));
        bus.setDevice(f -> f[3] == 0x0E ? frame(7, 0x0F, 7, 0, 0, 0x13) : null);
        assertEquals("SUCCESS;0", host.request("PHONENREMOCON;REQUESTVERSION;7"));
        assertTrue(WallPadHost.await(3000, () -> host.request("PHONENREMOCON;REQ_VER;0").contains(";7:null:null:1.3;")));

        assertEquals("SUCCESS;0", host.request("PHONENREMOCON;CALLREMOCON;0"));
        assertTrue(WallPadHost.await(3000, () -> !sentTo7(0xF3).isEmpty()));

        bus.setDevice(f -> f[3] == 0x0E ? join(new byte[]{0x55}, frame(7, 0x81), frame(7, 0xB1)) : null);
        assertEquals("SUCCESS;0", host.request("PHONENREMOCON;REQUESTVERSION;7"));
        assertTrue(WallPadHost.await(3000, () -> !sentTo7(0x82).isEmpty() && !sentTo7(0xB2).isEmpty()));
        assertEquals(0, sentTo7(0x82).get(0)[4]);

        assertEquals("SUCCESS;0", host.request("PHONENREMOCON;NOTIDOORMONITOR;1"));
        bus.setDevice(f -> f[3] == 0x0E ? frame(7, 0x08, 1) : null);
        assertEquals("SUCCESS;0", host.request("PHONENREMOCON;REQUESTVERSION;7"));
        assertTrue(WallPadHost.await(8000, () -> !sentTo7(0x09).isEmpty()));
        assertEquals(0, sentTo7(0x09).get(0)[4]);
    }

    /** Remote queries answered while the start-up version requests still hold the port: each reply keeps its own frame. */
    @Test
    public void queriesDuringStartupEachGetTheirReply() throws Exception {
        start(f -> f[3] != 0x0E ? null : f[1] == 0x02 ? frame(7, 0xB1) : f[1] == 0x03 ? frame(7, 0x0C, 7) : remote(f));
        assertTrue(WallPadHost.await(8000, () -> sentTo7(0xB2).size() == 1 && sentTo7(0x0D).size() == 1));
        assertEquals(1, sentTo7(0x0E).size());
    }
}
