/*
 * Robolectric tests of the AIRCON driver against a system aircon simulated at address 0x78. setUp
 * starts the bus and host and waits until the info Refresh reports two units; tearDown stops both.
 * aircon() keeps per-unit status, set temperature, current temperature and swing in the arrays,
 * plus group and setting records, so reads after a write reflect that write. frames and body pick
 * the sent 0x78 frames by command so tests can check the exact bodies the driver wrote.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.wallpaddevservice.driver.DriverInterOpAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AirconTest {
    WallPadHost host;
    BusPeer bus;
    /**
     * Index 0..1 is unit 1..2. setsAnswered counts how many more 0x33 writes get an answer;
     * MAX_VALUE means all of them.
     */
    final int[] status = {0x12, 0x12}, set = {24, 24}, cur = {26, 26};
    final boolean[] swing = new boolean[2];
    volatile byte[] groups = {0, 1, 1, 10, 20}, setting = {1, 2, 2};
    volatile int setsAnswered = Integer.MAX_VALUE;

    /**
     * Widens each signed byte to int for BusPeer.variable, so 0x91 goes in as -111.
     */
    static byte[] reply(byte[] req, byte[] d) {
        int[] v = new int[d.length];
        for (int i = 0; i < d.length; i++) v[i] = d[i];
        return BusPeer.variable(req, v);
    }

    /**
     * Four-byte unit record: unit number (plus 0x10 when swing is on), status, set and current
     * temperature; e.g. unit(1) with swing off is {2, 0x12, 24, 26}.
     */
    byte[] unit(int i) {
        return new byte[]{(byte) (i + 1 | (swing[i] ? 0x10 : 0)), (byte) status[i], (byte) set[i], (byte) cur[i]};
    }

    /** System aircon at 0x78 (model 0, com5): LG, 2 units, V2 commands, link completed (D4 bits 6-7). */
    byte[] aircon(byte[] f) {
        if ((f[1] & 0xFF) != 0x78) return null;
        // Body between the 5 header bytes and the last byte.
        byte[] b = Arrays.copyOfRange(f, 5, f.length - 1);
        switch (f[3]) {
            case 0x01: return BusPeer.variable(f, 2, 2, 0x83, 0xC0, 24, 5, 6, 1, 1, 0, 0);
            case 0x02: return BusPeer.variable(f, 0xB8, 1, 18, 30, 16, 30);
            // An empty body is a read and returns setting; otherwise it is a write, answered only
            // while setsAnswered, decremented after the test, is still above 0.
            case 0x33: return b.length == 0 ? reply(f, setting) : setsAnswered-- > 0 ? BusPeer.variable(f, 1, 2, 2) : null;
            case 0x41: return reply(f, groups);
            case 0x42: groups = b; return reply(f, b);
            case 0x11: return reply(f, unit(b[0] - 1));
            case 0x12:
                // 0x12 body is {unit, status, set}; the sign bit of set carries swing and the low
                // 7 bits the temperature.
                status[b[0] - 1] = b[1]; set[b[0] - 1] = b[2] & 0x7F; swing[b[0] - 1] = b[2] < 0;
                return reply(f, unit(b[0] - 1));
            case 0x13:
                // 0x13 body is {?, unit, status, set} with swing in the sign bit of the status
                // byte.
                status[b[1] - 1] = b[2] & 0x7F; swing[b[1] - 1] = b[2] < 0; set[b[1] - 1] = b[3];
                return reply(f, unit(b[1] - 1));
            case 0x22: case 0x23:
                // 0x22/0x23 apply their last body byte to both units, then fall through to 0x21 so
                // the reply is the full record: count 2 and both unit records.
                for (int i = 0; i < 2; i++) { status[i] = b[b.length - 1] & 0x7F; swing[i] = b[b.length - 1] < 0; }
            case 0x21: {
                byte[] all = new byte[9];
                all[0] = 2;
                System.arraycopy(unit(0), 0, all, 1, 4);
                System.arraycopy(unit(1), 0, all, 5, 4);
                return reply(f, all);
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        bus = new BusPeer(6, this::aircon);
        host = new WallPadHost("0", "AirCON_Info=135", "BatchSW_Info=0,0");
        // Up to 15 s for the info Refresh to report two units.
        assertTrue(WallPadHost.await(15000, () -> host.request("AIRCON;NOSINKCTRL;Refresh:100:0:0:0:0").startsWith("SUCCESS;2;2;3;")));
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    List<byte[]> frames(int cmd) {
        List<byte[]> r = new ArrayList<>();
        for (byte[] f : bus.sent(3, cmd))
            if ((f[1] & 0xFF) == 0x78) r.add(f);
        return r;
    }

    byte[] body(int cmd) {
        // Body of the last 0x78 frame with that command, sliced as aircon() slices it.
        byte[] f = frames(cmd).get(frames(cmd).size() - 1);
        return Arrays.copyOfRange(f, 5, f.length - 1);
    }

    /**
     * True once an ACTEST broadcast carries STATUS -1.
     */
    boolean changedAll() {
        for (Intent i : WallPadHost.broadcasts())
            if ("ACTEST".equals(i.getAction()) && i.getByteExtra("STATUS", (byte) 0) == -1)
                return true;
        return false;
    }

    /** A device that keeps reporting cooling only and answers the first two sets (at the start) but not the polling's:
     *  the polling goes on and checks the setting again only a minute later. */
    @Test
    public void settingSetUnansweredInPollingIsNotRetriedAtEachPoll() throws Exception {
        // Restarts with a setting record and only two answered writes before the wait.
        tearDown();
        setting = new byte[]{1, 1, 2};
        setsAnswered = 2;
        setUp();
        WallPadHost.await(4000, () -> false);
        // Exactly three 0x33 frames in 4 s: the two answered at start and a single unanswered one
        // from polling, not one per poll.
        assertEquals(3, bus.sent(2, 9).stream().filter(f -> f[3] == 0x33).count());
    }

    /** AIRCON sets unit 2 to on/mid/heating 22: frame 0x12 {2, 0x39, 22}, then the unit cache has it. */
    @Test
    public void setUnitStatus() throws Exception {
        // Index 1 goes out as unit 2 with 57 = 0x39 and set 22.
        assertEquals("SUCCESS", host.request("AIRCON;SINKCTRL;SetUnitDeviceStatus:1:57:22:0:0"));
        assertArrayEquals(new byte[]{2, 0x39, 22}, body(0x12));
        assertEquals("SUCCESS;1;2;1;3;2;false;22;26;false;false;0;0;", host.request("AIRCON;NOSINKCTRL;Refresh:1:0:0:0:0"));
    }

    /** Linked device is polled whole (0x21) and changes notified; wall-switch request via ctrlAircon; entire controls; FixRoom + Refresh:-1; the start-up group kept past the setting check, then two groups. */
    @Test
    public void pollingWallSwitchEntireAndGroups() throws Exception {
        assertEquals("SUCCESS;0", host.request("AIRCON;REGBRAC;ACTEST"));
        // Changing unit 1's current temperature makes the next whole poll differ, which should
        // raise the ACTEST broadcast.
        cur[0] = 27;
        assertTrue(WallPadHost.await(8000, this::changedAll));
        assertEquals("SUCCESS;1;2;2;0;1;1;10;20;", host.request("AIRCON;NOSINKCTRL;Refresh:110:0:0:0:0"));

        // 0x91 has the sign bit, so unit 1 gets swing on and status 0x11, shown as true;20;27 in
        // the Refresh below.
        new DriverInterOpAPI(host.controller.get().MainHandler).ctrlAircon(2001, (byte) 1, (byte) 0x14, (byte) 0x91, (byte) 20);
        assertTrue(WallPadHost.await(8000, () -> frames(0x13).size() == 1));
        assertArrayEquals(new byte[]{0x14, 1, (byte) 0x91, 20}, body(0x13));
        assertTrue(WallPadHost.await(3000, () -> host.request("AIRCON;NOSINKCTRL;Refresh:0:0:0:0:0").equals("SUCCESS;0;1;1;1;0;true;20;27;false;false;0;0;")));

        // 37 is sent as 0x25 in a one-byte 0x22 body.
        assertEquals("SUCCESS", host.request("AIRCON;SINKCTRL;SetEntireDeviceStatus:37:0:0:0:0"));
        assertArrayEquals(new byte[]{0x25}, body(0x22));
        assertEquals("SUCCESS;2;1;1;2;1;false;20;27;false;false;0;0;2;1;2;1;false;24;26;false;false;0;0;",
                host.request("AIRCON;NOSINKCTRL;Refresh:-1:0:0:0:0"));
        assertEquals("SUCCESS", host.request("AIRCON;SINKCTRL;SetEntireDeviceStatusV2:1:82:0:0:0"));
        assertArrayEquals(new byte[]{1, 0x52}, body(0x23));

        // After this, a SINKCTRL Refresh:-1 reads the device, so unit 2's new current temperature
        // 28 shows in the cached Refresh:1.
        assertEquals("SUCCESS;", host.request("AIRCON;SINKCTRL;SetPollingMode:3:0:0:0:0"));
        cur[1] = 28;
        assertEquals("SUCCESS;", host.request("AIRCON;SINKCTRL;Refresh:-1:0:0:0:0"));
        assertEquals("SUCCESS;1;2;2;5;0;false;24;28;false;false;0;0;", host.request("AIRCON;NOSINKCTRL;Refresh:1:0:0:0:0"));

        // The group body is sent unchanged; the cached group record must then list both groups.
        assertEquals("SUCCESS", host.request("AIRCON;SINKCTRL;SetGroupSettingStatus:0:2:1:10:20:2:11:21"));
        assertArrayEquals(new byte[]{0, 2, 1, 10, 20, 2, 11, 21}, body(0x42));
        assertTrue(WallPadHost.await(8000, () -> host.request("AIRCON;NOSINKCTRL;Refresh:110:0:0:0:0").equals("SUCCESS;1;2;2;0;2;1;10;20;2;11;21;")));
    }
}
