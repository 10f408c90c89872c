/*
 * Drives the wall-pad host end to end against simulated distribution-board buses. Each test picks
 * a smart board (panel 1) or a KNX board (panel 2); start creates two BusPeer devices on ttyS5 and
 * ttyS7 and then a WallPadHost. Requests of the form "TITLE;SINKCTRL|NOSINKCTRL;Command:a:b:c:d:e"
 * are then checked against the returned strings and the frames the peers recorded. The device
 * functions run on BusPeer socket threads and keep the simulated hardware state in volatile fields
 * that the test thread seeds and reads. A pending notice frame rides on the next status reply to
 * provoke dial broadcasts, which are read back through WallPadHost.broadcasts.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.wallpaddevservice.driver.Sdb_LivingRoomLight_Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DistributionBoardTest {
    WallPadHost host;
    final List<BusPeer> buses = new ArrayList<>();
    /**
     * Simulated hardware state, written by the device functions on BusPeer threads and read or
     * seeded by the test thread, hence volatile. JUnit makes a fresh instance per test, so these
     * defaults start over in each test. dropOuting counts how many outing-bit writes the smart
     * board ignores before it accepts one.
     */
    volatile int ec = 0x01, light = 2, livOn = 2, livDim = 0, knxBatch = 1, knxOn = 2, kOn = 2, kDim = 0, kColor = 0, dropOuting = 1, wifi = 1, knxSwitches;
    /**
     * Unsolicited frame waiting to be appended to the next living-light status reply; withNotice
     * clears it after one use.
     */
    volatile byte[] notice;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        for (BusPeer b : buses) b.close();
    }

    /**
     * Builds a variable frame with its own ID and CMD instead of echoing a request: STX, ID, total
     * length, CMD, byte 4 left zero, data from byte 5 and the check byte last. For frame(0x3F,
     * 0xC2, 1, 1, 70, 0) the array is 10 bytes long, so byte 2 is 10 and the check covers bytes
     * 1..8.
     */
    static byte[] frame(int id, int cmd, int... d) {
        byte[] r = new byte[6 + d.length];
        r[0] = 0x02;
        r[1] = (byte) id;
        r[2] = (byte) r.length;
        r[3] = (byte) cmd;
        for (int i = 0; i < d.length; i++)
            r[5 + i] = (byte) d[i];
        r[r.length - 1] = BusPeer.check(r, r.length - 1);
        return r;
    }

    /**
     * Reads the notice once into a local before clearing it, so a notice set by the test at the
     * same moment is either sent now or kept for later. The reply and the notice then go out in
     * one socket write.
     */
    byte[] withNotice(byte[] reply) {
        byte[] n = notice;
        if (n == null) return reply;
        notice = null;
        byte[] r = new byte[reply.length + n.length];
        System.arraycopy(reply, 0, r, 0, reply.length);
        System.arraycopy(n, 0, r, reply.length, n.length);
        return r;
    }

    /** Smart board at 0x51: controller, meter 1 with one light, no living meter. */
    byte[] sdb(byte[] f) {
        // Only frames addressed to 0x51 are answered; any other frame gets null, so BusPeer writes
        // nothing back.
        if (f[1] != 0x51) return null;
        switch (f[3]) {
            case 0x21:
                // A write touching bits 0x30 is dropped without a reply while dropOuting is
                // positive. With the default of 1, the first such write is ignored and only its
                // retry is applied, which the batch-off test counts as two frames.
                if ((f[5] & 0x30) != 0 && dropOuting-- > 0) return null;
                // Merges only the requested bit groups into ec. With ec 0x01 and byte 5 0x20, this
                // step leaves ec alone and the 0x30 step below makes it 0x21.
                if ((f[5] & 0x03) != 0) ec = (ec & ~0x03) | (f[5] & 0x03);
                if ((f[5] & 0x30) != 0) ec = (ec & ~0x30) | (f[5] & 0x30);
            // The write case has no break: after updating ec it falls through and answers with the
            // same status reply as a read.
            case 0x11: return BusPeer.variable(f, ec, 1, 1);
            case 0x01: return BusPeer.variable(f, 1, 1, 1, 0, 0, 0, 0, 1, 0);
            // Index 1 gets a populated reply; any other index is echoed with 0x80 OR'd in and all
            // data zero.
            case 0x02: return f[5] == 1 ? BusPeer.variable(f, 1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0)
                    : BusPeer.variable(f, 0x80 | f[5], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            case 0x05: return BusPeer.variable(f, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0x01, 0, 0x20, 0, 0);
            // Byte 8 of the write becomes the light state, then control falls through to the
            // status reply that reports it; in the meter-light test byte 8 is 1.
            case 0x22: light = f[8];
            case 0x12: return BusPeer.variable(f, 1, 0xFF, 0xFF, 0xFF, 0xFF, 1, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
                    1, light, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        }
        return null;
    }

    /** Smart board's living-room light at 0x3F: one living light with dimming. */
    byte[] sdbLiving(byte[] f) {
        if (f[1] != 0x3F) return null;
        switch (f[3]) {
            case 0x01: return BusPeer.variable(f, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0);
            case 0x41: return BusPeer.variable(f, f[5], 0, 0, 0);
            case 0x45:
                // A zero in byte 5 leaves wifi unchanged, so the same command also reads back the
                // stored value.
                if (f[5] != 0) wifi = f[5];
                return BusPeer.variable(f, wifi);
            case 0x43: return BusPeer.variable(f, f[5]);
            case 0x21:
                // 0xFF, seen as -1 in the signed byte, means leave that value as it is. Otherwise
                // byte 9 sets the on state and byte 10 the dimming, before control falls through
                // to the status reply with any pending notice.
                if (f[9] != -1) livOn = f[9];
                if (f[10] != -1) livDim = f[10];
            case 0x11: return withNotice(BusPeer.variable(f, 0, 1, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01, 0x61, livOn, livDim, 0xFF));
        }
        return null;
    }

    /**
     * Fixed eight-value prefix that knxInfo puts ahead of each board-specific tail.
     */
    static final int[] KNX_VER = {1, 1, 1, 0, 0, 0, 1, 1};

    /**
     * Concatenates KNX_VER and tail, so knxInfo(0, 1, 1, 3) yields 12 values with the tail at
     * indices 8..11.
     */
    static int[] knxInfo(int... tail) {
        int[] r = new int[tail.length + 8];
        System.arraycopy(KNX_VER, 0, r, 0, 8);
        System.arraycopy(tail, 0, r, 8, tail.length);
        return r;
    }

    /** KNX master controller at 0x01: one living meter with one light (on/off, dimming) and one outlet, bedroom meter 1
     *  not installed, knxSwitches light switches of two lights each (the first on). */
    byte[] knx(byte[] f) {
        if (f[1] != 0x01) return null;
        switch (f[3]) {
            case 1: return BusPeer.variable(f, knxInfo(0, 1, 1, knxSwitches));
            // Byte 2 is the total frame length, so a 7-byte request (one data byte) gets the first
            // layout and any other length gets the second.
            case 3: return f[2] == 7 ? BusPeer.variable(f, 1, 1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0x02, 0, 0, 1)
                    : BusPeer.variable(f, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 3, 0, 0, 0);
            case 4: return BusPeer.variable(f, 0x81, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            case 5: return BusPeer.variable(f, f[5], 1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 2, 0, 0, 0);
            case 21: return BusPeer.variable(f, f[5], 0, 2, 1, 2);
            // Echoes the seven data bytes back, so the reply carries whatever time fields the host
            // sent; the batch test counts these frames.
            case 14: return BusPeer.variable(f, f[5], f[6], f[7], f[8], f[9], f[10], f[11]);
            // A nonzero byte 6 stores the batch state and falls through to the status reply, which
            // reports a stored 3 as 1.
            case 33: if (f[6] != 0) knxBatch = f[6];
            case 17: return BusPeer.variable(f, 0, 0, 1, knxBatch == 3 ? 1 : knxBatch, 1);
            // A nonzero byte 8 stores the living light state and falls through to the shared
            // status reply.
            case 35: if (f[8] != 0) knxOn = f[8];
            case 19: return BusPeer.variable(f, 1, 0, 1, knxOn, 0, 0, 1, 0x11);
        }
        return null;
    }

    /** KNX living-room light at 0x21: one light of the dimming type. */
    byte[] knxLiving(byte[] f) {
        if (f[1] != 0x21) return null;
        switch (f[3]) {
            case 0x01: return BusPeer.variable(f, knxInfo(0, 0, 0, 0, 1, 0x02, 0, 0));
            case 0x21: return BusPeer.variable(f, f[5], 0);
            case 0x23: return BusPeer.variable(f, f[5]);
            case 0x12:
                // A zero on-state keeps the previous one, while dimming and color always come from
                // bytes 8 and 9. Control then falls through to the status reply with any pending
                // notice.
                if (f[7] != 0) kOn = f[7];
                kDim = f[8];
                kColor = f[9];
            case 0x11: return withNotice(BusPeer.variable(f, 0, 1, kOn, kDim, kColor));
        }
        return null;
    }

    /**
     * Both peers are built before the host, so the ttyS5 and ttyS7 address properties are already
     * set when WallPadHost is created. bus(0) is the ttyS5 board and bus(1) the ttyS7 living
     * light. The panel type and a zeroed BatchSW_Info always lead the settings, with extra
     * appended after them.
     */
    void start(int panel, String... extra) throws Exception {
        if (panel == 1) {
            buses.add(new BusPeer(5, this::sdb));
            buses.add(new BusPeer(7, this::sdbLiving));
        } else {
            buses.add(new BusPeer(5, this::knx));
            buses.add(new BusPeer(7, this::knxLiving));
        }
        String[] s = new String[extra.length + 2];
        s[0] = "DistributionPannelType_Info=" + panel;
        s[1] = "BatchSW_Info=0,0";
        System.arraycopy(extra, 0, s, 2, extra.length);
        host = new WallPadHost("31100", s);
    }

    boolean ready(String title) throws Exception {
        // Polls a NOSINKCTRL Refresh until it answers with SUCCESS or the 20000 limit given to
        // await runs out.
        return WallPadHost.await(20000, () -> host.request(title + ";NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS"));
    }

    /**
     * Keeps overwriting r, so the latest matching broadcast wins; returns null if none matches.
     */
    static Intent last(String action) {
        Intent r = null;
        for (Intent i : WallPadHost.broadcasts())
            if (action.equals(i.getAction())) r = i;
        return r;
    }

    /**
     * Scans every broadcast so far, so a kind seen earlier in the test still counts; an intent
     * without KIND reads as 0.
     */
    static boolean kind(int kind) {
        for (Intent i : WallPadHost.broadcasts())
            if ("WALLPAD_NOTIFY".equals(i.getAction()) && i.getIntExtra("KIND", 0) == kind)
                return true;
        return false;
    }

    static void notify(int kind) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WALLPAD_NOTIFY").putExtra("KIND", kind));
    }

    BusPeer bus(int i) {
        return buses.get(i);
    }

    @Test
    public void smartBoardSwitchesMeterLight() throws Exception {
        start(1);
        assertTrue(ready("SMART_DISTRIBUTION_BD"));
        assertEquals("SUCCESS", host.request("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightOnOff:0:0:1:0:0"));
        byte[] set = bus(0).sent(3, 0x22).get(0);
        // Bytes 5..12 of the first 0x22 frame on the board bus carry the request; byte 8 is the 1
        // that sdb stores as the light state.
        assertArrayEquals(new byte[]{0x11, 0, 1, 1, -1, -1, 0, -1}, java.util.Arrays.copyOfRange(set, 5, 13));
        assertTrue(host.request("SMART_DISTRIBUTION_BD;NOSINKCTRL;Refresh:0:0:0:0:0").endsWith(";false;true;0;0;"));
    }

    @Test
    public void smartBoardBatchOffBroadcastsAndOutingSyncRetries() throws Exception {
        start(1, "AlarmStatus=3");
        assertTrue(ready("SMART_DISTRIBUTION_BD"));
        assertEquals("SUCCESS", host.request("SMART_DISTRIBUTION_BD;SINKCTRL;AllLightOnOff:0:0:0:0:0"));
        // After each all-light request, the matching WALLPAD_NOTIFY kind must appear within the
        // wait.
        assertTrue(WallPadHost.await(2000, () -> kind(1051)));
        assertEquals("SUCCESS", host.request("SMART_DISTRIBUTION_BD;SINKCTRL;AllLightOnOff:1:0:0:0:0"));
        assertTrue(WallPadHost.await(2000, () -> kind(1050)));
        assertEquals("FAIL;-111", host.request("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightOnOff:0:3:1:0:0"));
        notify(1049);
        // The 0x30 bits of ec only become 0x20 once the retried write gets through, because sdb
        // drops the first one.
        assertTrue(WallPadHost.await(10000, () -> (ec & 0x30) == 0x20));
        // Both the dropped write and its retry are counted, as BusPeer records each frame before
        // calling the device.
        assertEquals(2, bus(0).sent(3, 0x21).stream().filter(f -> (f[5] & 0x30) == 0x20).count());
    }

    @Test
    public void smartLivingLightDimsLivingLight() throws Exception {
        start(1);
        assertTrue(ready("SDB_LIVINGROOM_LIGHT"));
        assertEquals("SUCCESS", host.request("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetLight:0:1:5:-1:0"));
        byte[] set = bus(1).sent(3, 0x21).get(0);
        // The test expects level 5 to go out as 50 in byte 10 with byte 11 left 0xFF, and the
        // refresh to report 5 again.
        assertArrayEquals(new byte[]{1, 0, 1, 1, 1, 50, -1}, java.util.Arrays.copyOfRange(set, 5, 12));
        assertTrue(host.request("SDB_LIVINGROOM_LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0").endsWith(";false;true;5;0;"));
    }

    @Test
    public void smartLivingLightSharesStateAndAnnouncesDial() throws Exception {
        start(1);
        assertTrue(ready("SDB_LIVINGROOM_LIGHT"));
        // The controller's shared living-light data must already hold a light entry once the host
        // is ready.
        assertNotNull(Sdb_LivingRoomLight_Controller.Get_LivingEmData().Data.LedLight[0]);
        assertEquals("FAIL;-111", host.request("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetLightOnOff:1:1:0:0:0"));
        // The notice rides on the next status reply from 0x3F; the test expects its 70 to come out
        // as LEVEL 7 and DIAL 1.
        notice = frame(0x3F, 0xC2, 1, 1, 70, 0);
        assertTrue(WallPadHost.await(5000, () -> last("WALLPAD_DIAL") != null));
        Intent dial = last("WALLPAD_DIAL");
        assertEquals(7, dial.getByteExtra("LEVEL", (byte) -1));
        assertEquals(1, dial.getByteExtra("DIAL", (byte) -1));
    }

    @Test
    public void smartLivingLightSwitchesWifiModule() throws Exception {
        start(1);
        assertTrue(ready("SDB_LIVINGROOM_LIGHT"));
        assertEquals("SUCCESS", host.request("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetWifiModuleOnOff:0:0:0:0:0"));
        // Each set is followed by a NOSINKCTRL read, which must show the stored wifi value flip
        // from false to true.
        assertEquals("SUCCESS;false", host.request("SDB_LIVINGROOM_LIGHT;NOSINKCTRL;GetWifiModuleOnOff:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetWifiModuleOnOff:1:0:0:0:0"));
        assertEquals("SUCCESS;true", host.request("SDB_LIVINGROOM_LIGHT;NOSINKCTRL;GetWifiModuleOnOff:0:0:0:0:0"));
    }

    @Test
    public void knxBoardSwitchesLivingLight() throws Exception {
        // Set before start so that the version reply reports three switches.
        knxSwitches = 3;
        start(2);
        assertTrue(ready("KNX_DISTRIBUTION_BD"));
        assertEquals("SUCCESS", host.request("KNX_DISTRIBUTION_BD;SINKCTRL;SetLivingLightOnOff:0:1:0:0:0"));
        byte[] set = bus(0).sent(3, 35).get(0);
        // The first 35 frame must carry these eight data bytes, with the on state at byte 8 where
        // knx reads it.
        assertArrayEquals(new byte[]{1, 0, 1, 1, 0, 0, 1, 0}, java.util.Arrays.copyOfRange(set, 5, 13));
        String refresh = host.request("KNX_DISTRIBUTION_BD;NOSINKCTRL;Refresh:0:0:0:0:0");
        assertTrue(refresh, refresh.contains(";true;true;true;false;false;true;0;0;"));
        assertTrue(refresh, refresh.endsWith(";false;1;1;0.0;0;0.0;0.0;0;"));
        assertEquals("SUCCESS", host.request("KNX_DISTRIBUTION_BD;SINKCTRL;SetLivingConcentOnOff:0:2:0:0:0"));
        // The second 35 frame, sent for the outlet, carries index 2 at byte 12.
        assertEquals(2, bus(0).sent(3, 35).get(1)[12]);
        assertEquals("SUCCESS;1;1;1;0;0;3;2;2;2;", host.request("KNX_DISTRIBUTION_BD;NOSINKCTRL;GetEnergyMeterCount:0:0:0:0:0"));
        // Retries the switch-level refresh until it reports the expected switch states.
        assertTrue(WallPadHost.await(5000, () -> host.request("KNX_DISTRIBUTION_BD;NOSINKCTRL;Refresh:48:2:2:0:0")
                .endsWith(";2;0;0;0;0;false;true;false;false;true;true;false;false;false;")));
    }

    @Test
    public void knxBoardBatchOffAndTimeResend() throws Exception {
        start(2);
        assertTrue(ready("KNX_DISTRIBUTION_BD"));
        assertEquals("SUCCESS", host.request("KNX_DISTRIBUTION_BD;SINKCTRL;AllLightOnOff:0:0:0:0:0"));
        // Byte 6 of the batch-off frame is 2, which knx keeps as knxBatch.
        assertEquals(2, bus(0).sent(3, 33).get(0)[6]);
        assertTrue(WallPadHost.await(2000, () -> kind(1051)));
        assertEquals("SUCCESS", host.request("KNX_DISTRIBUTION_BD;SINKCTRL;AllLightOnOff:1:0:0:0:0"));
        assertTrue(WallPadHost.await(2000, () -> kind(1050)));
        // Counts the 14 frames before notify(1025), so the wait can prove at least one more is
        // sent afterwards.
        int times = bus(0).sent(3, 14).size();
        notify(1025);
        assertTrue(WallPadHost.await(5000, () -> bus(0).sent(3, 14).size() > times));
    }

    @Test
    public void knxLivingLightSetsLevels() throws Exception {
        start(2);
        assertTrue(ready("KNX_LIVINGROOM_LIGHT"));
        assertEquals("SUCCESS", host.request("KNX_LIVINGROOM_LIGHT;SINKCTRL;SetLight:0:1:5:3:0"));
        byte[] set = bus(1).sent(3, 0x12).get(0);
        assertArrayEquals(new byte[]{0, 1, 1, 5, 3}, java.util.Arrays.copyOfRange(set, 5, 10));
        assertTrue(host.request("KNX_LIVINGROOM_LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0").endsWith(";true;5;3;"));
    }

    @Test
    public void knxLivingLightRangeAndDial() throws Exception {
        start(2);
        assertTrue(ready("KNX_LIVINGROOM_LIGHT"));
        assertEquals("FAIL;-111", host.request("KNX_LIVINGROOM_LIGHT;SINKCTRL;SetLightDimming:0:11:0:0:0"));
        assertEquals("FAIL;-111", host.request("KNX_LIVINGROOM_LIGHT;SINKCTRL;SetLightOnOff:1:1:0:0:0"));
        // Neither rejected request reaches the bus.
        assertEquals(0, bus(1).sent(3, 0x12).size());
        // The notice is appended to the next 0x21 status reply; its 4 is expected back as LEVEL 4.
        notice = frame(0x21, 0xA2, 1, 1, 4, 0);
        assertTrue(WallPadHost.await(5000, () -> last("WALLPAD_DIAL") != null));
        assertEquals(4, last("WALLPAD_DIAL").getByteExtra("LEVEL", (byte) -1));
    }
}
