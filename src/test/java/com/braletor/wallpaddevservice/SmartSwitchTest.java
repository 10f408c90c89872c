/*
 * Robolectric scenarios for the service's smart-switch jobs: each test starts the service through
 * WallPadHost, with BusPeer objects playing the devices on numbered bus ports and the handler
 * methods below deciding each reply. The test then drives the service with request strings and
 * checks three things: the replies, the frames each peer received (looked up by byte position and
 * value), and WALLPAD_NOTIFY broadcasts counted by KIND. The volatile fields and the queue are
 * written by the test and read by the handlers, so changing one mid-test changes the device's next
 * answer.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.wallpaddevservice.driver.Ventilation_Controller;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmartSwitchTest {
    /**
     * Polled until it starts with SUCCESS, which tests use as the sign that the switch is
     * connected.
     */
    static final String POL_REFRESH = "SMARTSW_POL;NOSINKCTRL;Refresh:0:0:0:0:0";
    WallPadHost host;
    BusPeer ctrl, sw;
    /**
     * lights is the light board's on-bitmask; batch is the byte the polled switch reports,
     * starting at 2; req is the request bits it reports until acknowledged; info3 goes into its
     * board info.
     */
    volatile int lights, batch = 2, req, info3;
    /**
     * reboot makes the next polled-switch reply a one-off 0x82; allOn is the all-light unit's
     * state.
     */
    volatile boolean reboot, allOn = true;
    /**
     * Concurrent because the test adds while the switch handler polls; evtSwitch sends at most one
     * queued frame per wall-pad frame.
     */
    final Queue<byte[]> fromSwitch = new ConcurrentLinkedQueue<>();

    @After
    public void tearDown() throws Exception {
        // Each may be null when a test did not create it; the air-quality test, for one, has no
        // ctrl.
        if (host != null) host.stop();
        if (ctrl != null) ctrl.close();
        if (sw != null) sw.close();
    }

    /** Model-0 light board at 0x16, as in ServiceMainTest. */
    byte[] light(byte[] f) {
        // Null means no reply, so frames for other addresses get none.
        if (f[1] != 0x16) return null;
        // Byte 4 is a bit mask that byte 5 equal to 1 sets and any other value clears; & binds
        // before |, so lights 0 with 0x01 on gives 1.
        if (f[2] == 0x02) lights = f[5] == 1 ? lights | f[4] & 0xFF : lights & ~(f[4] & 0xFF);
        // Every 0x16 frame, the set included, is answered with the mask as it is now.
        return BusPeer.fixed(f, 0x80, lights, 6, 0, 0);
    }

    /** Polled switch 0xC1: board info (1 light; time-less, batch/outing/gas/elevator; D3 info3), status with requests req, 0x82 once on reboot. */
    byte[] pol(byte[] f) {
        // The & 0xFF is needed because 0xC1 as a signed byte is negative.
        if (f.length < 6 || (f[1] & 0xFF) != 0xC1) return null;
        if (reboot) {
            reboot = false;
            byte[] r = BusPeer.variable(f);
            r[3] = (byte) 0x82;
            // Byte 5 is computed again after r[3] is changed, so it matches the altered frame.
            r[5] = BusPeer.check(r, 5);
            return r;
        }
        if (f[3] == 0x01) return BusPeer.variable(f, 1, 0xF0, info3, 24, 1, 1, 1, 1, 0);
        // A zero byte 15 leaves batch alone; the first test expects 0x01 there after
        // SetAllLightOnOff.
        if (f[3] == 0x13 && f[15] != 0) batch = f[15];
        // A 0x12 frame clears the requests, so they are reported until the wall-pad acknowledges
        // them.
        if (f[3] == 0x12) req = 0;
        // req is read once so every field agrees even if the test changes it meanwhile; with req
        // 0x10 the last byte is 0x10 | 2 = 0x12.
        int c = req;
        return BusPeer.variable(f, c, c, c, batch, 1, c | 2);
    }

    /** Model-11100 Ctrl_Module: all-light unit 0x11 (status/set/version) and gas valve 0x31 (status, close). */
    byte[] hdcAndGas(byte[] f) {
        if (f.length != 10) return null;
        if (f[1] == 0x11) {
            if (f[2] == 0x21) return BusPeer.fixed(f, 0x80, 24, 1, 1, 0);
            if (f[2] == 0x02) allOn = f[5] == 1;
            // 0x01 is reported when on and 0x21 when off.
            return BusPeer.fixed(f, 0x80, allOn ? 0x01 : 0x21, 0, 0, 0);
        }
        if (f[1] != 0x31) return null;
        // A 0x02 frame is answered 0 and any other frame 1.
        return BusPeer.fixed(f, 0x80, f[2] == 0x02 ? 0 : 1, 0, 0, 0);
    }

    /**
     * Builds a 20-byte switch frame: data starts at index 4 and the check byte sits at 19, so more
     * than 15 data bytes would run into it.
     */
    static byte[] evt(int cmd, int seq, int... d) {
        byte[] r = new byte[20];
        r[0] = 0x02;
        r[1] = (byte) 0xC1;
        r[2] = (byte) cmd;
        r[3] = (byte) seq;
        for (int i = 0; i < d.length; i++)
            r[4 + i] = (byte) d[i];
        r[19] = BusPeer.check(r, 19);
        return r;
    }

    /** Event switch 0xC1: answers status sink/changed (0x11/0x12) and sends its queued requests after any wall-pad frame. */
    byte[] evtSwitch(byte[] f) {
        if ((f[1] & 0xFF) != 0xC1) return null;
        // Commands 0x11 and 0x12 are answered with the high bit set (0x11 gives 0x91) and the same
        // sequence byte; other frames start empty.
        byte[] r = f[2] == 0x11 || f[2] == 0x12 ? evt(f[2] | 0x80, f[3]) : new byte[0];
        byte[] q = fromSwitch.poll();
        if (q != null) {
            // A 20-byte answer grows to 40 with the queued frame after it.
            r = Arrays.copyOf(r, r.length + 20);
            System.arraycopy(q, 0, r, r.length - 20, 20);
        }
        return r.length == 0 ? null : r;
    }

    /**
     * The count is cumulative over the test, because broadcasts() returns every broadcast so far;
     * an intent without KIND counts as kind 0.
     */
    int sent(int kind) {
        int n = 0;
        for (Intent i : WallPadHost.broadcasts())
            if ("WALLPAD_NOTIFY".equals(i.getAction()) && i.getIntExtra("KIND", 0) == kind)
                n++;
        return n;
    }

    /**
     * The length check skips frames too short to hold position at.
     */
    boolean any(BusPeer bus, int idx, int cmd, int at, int value) {
        for (byte[] f : bus.sent(idx, cmd))
            if (f.length > at && f[at] == (byte) value) return true;
        return false;
    }

    /**
     * Takes byte 9 of the last 0x12 frame whose byte 4 has bit 0x02 set, or -1 when none has.
     */
    int lastBatchOff() {
        int v = -1;
        for (byte[] f : sw.sent(2, 0x12))
            if ((f[4] & 0x02) != 0) v = f[9];
        return v;
    }

    /**
     * Waits for n more 0x11 polls past the current count, so a check made afterwards has seen a
     * quiet stretch.
     */
    boolean pollsAfter(int n) throws Exception {
        int polls = sw.sent(3, 0x11).size();
        return WallPadHost.await(5000, () -> sw.sent(3, 0x11).size() >= polls + n);
    }

    /** SMARTSW_POL job: Refresh and direct batch-off reach the switch; its elevator/gas/outing/light requests reach their titles through MainHandler. */
    @Test
    public void pollSwitchControlsAndForwardsItsRequests() throws Exception {
        info3 = 0x01;
        ctrl = new BusPeer(3, this::light);
        sw = new BusPeer(6, this::pol);
        host = new WallPadHost("0", "AirCON_Info=131", "BatchSW_Info=1,22,1,2");
        // Refresh fails until the switch has answered, so it is retried inside await.
        assertTrue(WallPadHost.await(8000, () -> host.request(POL_REFRESH).startsWith("SUCCESS")));
        assertEquals("SUCCESS;true;", host.request("SMARTSW_POL;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("SMARTSW_POL;SINKCTRL;SetAllLightOnOff:0:0:0:0:0"));
        assertTrue(any(sw, 3, 0x13, 15, 0x01));
        // The same refresh that answered true before SetAllLightOnOff now answers false.
        assertEquals("SUCCESS;false;", host.request(POL_REFRESH));
        assertTrue(WallPadHost.await(3000, () -> sent(1051) == 1));
        assertEquals("UNKNOWNCMD", host.request("SMARTSW_POL;SINKCTRL;Dim:0:0:0:0:0"));
        // A nonzero req makes the switch report requests; the light board must then receive a set
        // with byte 5 equal to 1.
        req = 0x10;
        assertTrue(WallPadHost.await(5000, () -> sent(1069) == 1 && sent(1062) == 1 && any(ctrl, 2, 0x02, 5, 1)));
        // The first acknowledgement must carry exactly these bytes at 5 and 6.
        byte[] ack = sw.sent(3, 0x12).get(0);
        assertEquals(4, ack[5]);
        assertEquals((byte) 0xE8, ack[6]);
        assertEquals(0, sent(1068));
        assertTrue(WallPadHost.await(5000, () -> any(sw, 3, 0x13, 17, 0x01)));
    }

    /** Air quality goes out at connect and on the sensor's change only, with the sensor's levels, and not to a switch without the feature. */
    @Test
    public void pollSwitchPushesAirQualityOnChangeOnly() throws Exception {
        Ventilation_Controller.hAirQualityPM10 = 5;
        Ventilation_Controller.hAirQualityPM2p5 = 18;
        Ventilation_Controller.hAirQualityCO2 = -1;
        // Bit 0x20 in info3 is the air-quality feature; clearing it below stops the pushes.
        info3 = 0x20;
        sw = new BusPeer(6, this::pol);
        host = new WallPadHost("0", "AirCON_Info=131", "BatchSW_Info=1,22");
        assertTrue(WallPadHost.await(8000, () -> sw.sent(3, 0x26).size() == 1));
        assertArrayEquals(new byte[]{0x0F, 4, 4, 0, 0x1D, 1, 1, 0x1D, 0, 1, 0x1D, 0, 1, 0x1D},
                Arrays.copyOfRange(sw.sent(3, 0x26).get(0), 5, 19));
        assertEquals("FAIL;-1010", host.request("SMARTSW_POL;SINKCTRL;SetAllLightOnOff:1:0:0:0:0"));
        // Three more polls with no new 0x26 frame show that nothing is repeated while the levels
        // stay the same.
        assertTrue(pollsAfter(3));
        assertEquals(1, sw.sent(3, 0x26).size());
        Ventilation_Controller.hAirQualityPM10 = 2;
        Ventilation_Controller.hAirQualityPM2p5 = 21;
        Ventilation_Controller.hAirQualityCO2 = 36;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("AIRQUALITYCHANGEDForSVC"));
        assertTrue(WallPadHost.await(5000, () -> sw.sent(3, 0x26).size() == 2));
        assertEquals(1, sw.sent(3, 0x26).get(1)[7]);
        assertEquals(4, sw.sent(3, 0x26).get(1)[10]);
        assertEquals(3, sw.sent(3, 0x26).get(1)[16]);
        // The reboot makes the service read the board info again, which is the second 0x01 frame,
        // and so see the switch without the feature.
        info3 = 0;
        reboot = true;
        assertTrue(WallPadHost.await(8000, () -> sw.sent(3, 0x01).size() == 2 && host.request(POL_REFRESH).startsWith("SUCCESS")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("AIRQUALITYCHANGEDForSVC"));
        assertTrue(pollsAfter(3));
        assertEquals(2, sw.sent(3, 0x26).size());
    }

    /** On model 11100 with the switch on the SmartRfCam port, its reboot reply (0x82) is taken and the board info read again. */
    @Test
    public void pollSwitchOnRfCamPortRereadsAfterReboot() throws Exception {
        // Port 7 with model 11100 and HDCSmartSwitch485Connection set.
        sw = new BusPeer(7, this::pol);
        host = new WallPadHost("11100", "HDCSmartSwitch485Connection=true", "BatchSW_Info=1,22");
        assertTrue(WallPadHost.await(8000, () -> host.request(POL_REFRESH).startsWith("SUCCESS")));
        reboot = true;
        assertTrue(WallPadHost.await(8000, () -> sw.sent(3, 0x01).size() == 2 && host.request(POL_REFRESH).startsWith("SUCCESS")));
    }

    /** SMARTSW_EVT job: batch-off and gas-close requests reach ALLLIGHTHDC/GASVALVE frames, the new state goes back; a down call is announced as down. */
    @Test
    public void eventSwitchForwardsItsRequests() throws Exception {
        ctrl = new BusPeer(3, this::hdcAndGas);
        sw = new BusPeer(5, this::evtSwitch);
        host = new WallPadHost("11100", "BatchSW_Info=1,25", "GAS_Info=1");
        // The first 0x12 frame to the event switch shows that the job is running.
        assertTrue(WallPadHost.await(8000, () -> !sw.sent(2, 0x12).isEmpty()));
        assertEquals("FAIL;-2", host.request("SMARTSW_EVT;SINKCTRL;LightControl:1:1:0:0:0"));
        assertEquals("FAIL;-1", host.request("SMARTSW_EVT;SINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(WallPadHost.await(20000, () -> host.request("GASVALVE;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertTrue(WallPadHost.await(5000, () -> lastBatchOff() == 0));
        // Two queued frames with sequences 0x21 and 0x22, each sent after the next wall-pad frame.
        fromSwitch.add(evt(0x81, 0x21, 1, 1, -1, -1));
        fromSwitch.add(evt(0x82, 0x22, 1));
        assertTrue(WallPadHost.await(10000, () -> any(ctrl, 2, 0x02, 1, 0x11) && any(ctrl, 2, 0x02, 1, 0x31) && sent(1069) == 1));
        byte[] rsp = sw.sent(2, 0x01).get(0);
        // The response repeats the first event's sequence and data bytes.
        assertArrayEquals(new byte[]{0x21, 1, 1, -1, -1}, Arrays.copyOfRange(rsp, 3, 8));
        assertEquals(1, sw.sent(2, 0x02).get(0)[4]);
        assertEquals(0, sent(1068));
        // After the events are handled, the reported batch-off value changes from 0 to 1.
        assertTrue(WallPadHost.await(5000, () -> lastBatchOff() == 1));
    }
}
