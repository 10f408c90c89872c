/*
 * Runs the gas valve, cooktop and electric range code against a simulated bus under Robolectric.
 * Each test starts a WallPadHost with a BusPeer whose handler answers as the device, then polls
 * text requests until the device is found. It checks the frames written and the WALLPAD_ALERT
 * broadcasts raised by faults. The volatile fields are read by the handlers on each frame, so
 * assigning one changes what the device reports next.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.wallpaddevservice.driver.DriverInterOpAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.braletor.wallpaddevservice.WallPadHost.await;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GasCookingTest {
    WallPadHost host;
    BusPeer bus;
    /**
     * gasState goes into D2 and starts at 1 until a close; fault goes into D5, err is circuit 1's
     * error byte and hole0 the range's hole 0 state.
     */
    volatile int gasState = 1, fault = 0, err = 0, hole0 = 1;
    /**
     * closeFails makes valve 0x32 ignore closes; silent makes the range stop answering altogether.
     */
    volatile boolean closeFails, silent;
    /**
     * Cooktop circuit states, indexed by circuit id minus 1.
     */
    final int[] circuit = {0, 0};

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    static boolean alert(int kind) {
        for (Intent i : WallPadHost.broadcasts())
            if ("WALLPAD_ALERT".equals(i.getAction()) && i.getIntExtra("KIND", 0) == kind)
                return true;
        return false;
    }

    /**
     * f[2] != 10 drops 10-byte variable frames, whose byte 2 is the length 10 rather than a
     * command.
     */
    int fixedSent(int id, int cmd) {
        int n = 0;
        for (byte[] f : bus.frames)
            if (f.length == 10 && f[2] != 10 && f[1] == id && f[2] == cmd) n++;
        return n;
    }

    /** Gas valves at 0x31..0x30+n (fixed frames): D1 0x80, D2 state, D5 fault; close (0x02) closes. */
    byte[] gas(byte[] f, int n) {
        // Answers only fixed frames to ids 0x31 through 0x30+n; n = 2 covers 0x31 and 0x32.
        if (f.length != 10 || f[2] == 10 || f[1] < 0x31 || f[1] > 0x30 + n) return null;
        if (f[2] == 2 && closeFails && f[1] == 0x32) return null;
        // gasState is shared, so one close makes every valve report closed.
        if (f[2] == 2) gasState = 0;
        return BusPeer.fixed(f, 0x80, gasState, 0, 0, fault);
    }

    /** Cooktop at 0x31 (variable frames) with two circuits, IDs 1 and 2, types 1 and 2. */
    byte[] cooktop(byte[] f) {
        // A variable frame is recognised by byte 2 equalling the frame length.
        if (f.length < 6 || f[1] != 0x31 || f[2] != f.length) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 0, 2, 0, 0, 24, 1, 2, 3, 1, 0, 1, 2);
        if (f[3] == 0x12) {
            // Data byte 1 is the circuit id (1 or 2), data byte 2 its new state.
            circuit[f[5] - 1] = f[6];
            return BusPeer.variable(f, f[5], f[6], 0);
        }
        // Status lists two circuits: count 2, then circuit 1 with its state and err, then circuit
        // 2 with its state and 0.
        if (f[3] == 0x21) return BusPeer.variable(f, 2, 1, circuit[0], err, 2, circuit[1], 0);
        return null;
    }

    /** Electric range at 0xE1 with two holes; hole 0 is on with timer-lower 0x90; 0x12 action 2 turns it off. */
    byte[] range(byte[] f) {
        if (f.length < 6 || f[1] != (byte) 0xE1 || silent) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 24, 1, 1, 1, 1, 0, 1, 0, 2, 1);
        // Action byte 2 in a 0x12 switches hole 0 to 2; every command but 0x01 gets this status
        // reply.
        if (f[3] == 0x12 && f[6] == 2) hole0 = 2;
        return BusPeer.variable(f, 2, 1, hole0, 0x15, 0, 0x90, 0, 1, 2, 0, 0, 0, 0);
    }

    /**
     * SetClose fails with -111 until the service has found the valve; Refresh is then polled for
     * up to 25 s. After the close, exactly one 0x02 is written; fault 0x04 raises alert kind 1 and
     * a 0x01 to 0x31.
     */
    @Test
    public void gasValveSwappedInClosesAndAlerts() throws Exception {
        bus = new BusPeer(4, f -> gas(f, 1));
        host = new WallPadHost("0", "GAS_Info=1");
        assertEquals("FAIL;-111", host.request("GASVALVE;SINKCTRL;SetClose:0:0:0:0:0"));
        assertTrue(await(25000, () -> host.request("GASVALVE;NOSINKCTRL;Refresh:0:0:0:0:0").equals("SUCCESS;1;0;")));
        assertEquals("SUCCESS", host.request("GASVALVE;SINKCTRL;SetClose:0:0:0:0:0"));
        assertEquals(1, fixedSent(0x31, 2));
        assertEquals("SUCCESS;0;0;", host.request("GASVALVE;NOSINKCTRL;Refresh:0:0:0:0:0"));
        fault = 0x04;
        assertTrue(await(10000, () -> alert(1) && fixedSent(0x31, 1) > 0));
    }

    /** DriverInterOpAPI's gas close (switches, remote) closes every valve; a failed close retries on its own valve. */
    @Test
    public void gasCloseAllAndRetriesStayOnFailedValve() throws Exception {
        bus = new BusPeer(4, f -> gas(f, 2));
        host = new WallPadHost("0", "GAS_Info=1");
        assertTrue(await(30000, () -> host.request("GASVALVE;NOSINKCTRL;GetDeviceCount:0:0:0:0:0").equals("SUCCESS;2;")));
        // Gas_SetClose(2001) on the host's MainHandler returns 0 and closes both valves once each.
        assertEquals(0, new DriverInterOpAPI(host.controller.get().MainHandler).Gas_SetClose(2001));
        assertTrue(await(10000, () -> fixedSent(0x31, 2) == 1 && fixedSent(0x32, 2) == 1));
        closeFails = true;
        assertEquals("FAIL;-111", host.request("GASVALVE;SINKCTRL;SetClose:1:0:0:0:0"));
        // With 0x32 not answering, its close count reaches 7 in all, counting the one from the
        // close-all, while 0x31 keeps exactly one.
        assertTrue(await(20000, () -> fixedSent(0x32, 2) == 7));
        assertEquals(1, fixedSent(0x31, 2));
    }

    /** With the five-detection setting each valve counts its own detections: a clean second valve doesn't reset them. */
    @Test
    public void fiveGasDetectionsOnOneValveAlertBesideACleanValve() throws Exception {
        fault = 0x04;
        bus = new BusPeer(4, f -> {
            byte[] r = gas(f, 2);
            // Valve 0x32 always reports fault 0, while 0x31 keeps reporting 0x04.
            return r != null && f[1] == 0x32 ? BusPeer.fixed(f, 0x80, gasState, 0, 0, 0) : r;
        });
        host = new WallPadHost("0", "GAS_Info=1", "GasDetect5Time=true");
        assertTrue(await(60000, () -> alert(1)));
    }

    /**
     * With CookTopConcent_Use=true the finder returns -110 until the cooktop is found, after which
     * it reports 20002. Closing circuit 2 stores state 2, seen in the refresh; err 1 raises alert
     * kind 1.
     */
    @Test
    public void cooktopSwappedInClosesCircuitAndAlerts() throws Exception {
        bus = new BusPeer(4, this::cooktop);
        host = new WallPadHost("0", "CookTopConcent_Use=true");
        assertTrue(await(8000, () -> host.request("COOKTOPFINDER;SINKCTRL;Refresh:0:0:0:0:0").equals("FAIL;-110")));
        assertEquals("FAIL;-111", host.request("COOKTOPCTRL;SINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(await(30000, () -> host.request("COOKTOPCTRL;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS;20002;", host.request("COOKTOPFINDER;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("COOKTOPCTRL;SINKCTRL;setUnitCircuitClose:0:2:0:0:0"));
        assertEquals("SUCCESS;0;true;0;2;24;1;2;3;1;0;1;2;1;1;0;0;2;2;1;0;", host.request("COOKTOPCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
        err = 1;
        assertTrue(await(10000, () -> alert(1)));
    }

    /**
     * Platform 31100 with the range on tty 3. One 0x12 turns hole 0 off, and SetTurnOff with 2
     * fails with -111 without a second 0x12. Field 2 of TRDATA stays 0 while the range answers and
     * changes once it goes silent.
     */
    @Test
    public void electricRangeTurnsOffHoleAndCountsSilentPolls() throws Exception {
        bus = new BusPeer(3, this::range);
        host = new WallPadHost("31100", "DistributionPannelType_Info=2", "전기레인지=2");
        assertTrue(await(40000, () -> host.request("ELECTRIC_RANGE;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS", host.request("ELECTRIC_RANGE;SINKCTRL;SetTurnOff:0:0:0:0:0"));
        assertEquals("SUCCESS;0;true;2;1;24;1;1;1;1;0;1;1;2;0;1;5;0;-112;0;1;2;0;0;0;0;0;0;",
                host.request("ELECTRIC_RANGE;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("FAIL;-111", host.request("ELECTRIC_RANGE;SINKCTRL;SetTurnOff:0:2:0:0:0"));
        assertEquals(1, bus.sent(3, 0x12).size());
        assertEquals("0", host.request("ELECTRIC_RANGE;TRDATA;0").split(";")[2]);
        silent = true;
        assertTrue(await(15000, () -> !host.request("ELECTRIC_RANGE;TRDATA;0").split(";")[2].equals("0")));
    }
}
