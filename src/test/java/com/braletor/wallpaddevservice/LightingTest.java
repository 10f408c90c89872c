/*
 * Robolectric tests for the LIGHT, AllLIGHT, ALLLIGHTHDC, INTLIGHT, MULTISW, LED_DIMMING and
 * curtain requests. Each test opens a BusPeer whose handler method answers the frames the service
 * writes, then starts a WallPadHost with store settings. It sends text requests and checks both
 * the reply strings and the frames recorded in BusPeer.frames. The handlers keep device state in
 * the fields state, level, flag and dim, which tests change mid-run to make the device report
 * something new. tearDown must run after every test because it stops the host, closes the peers
 * and resets process-wide settings.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LightingTest {
    WallPadHost host;
    BusPeer bus, bus2;
    /**
     * Read and written by both the handlers and the test thread; volatile makes a write on one
     * thread visible to reads on another.
     */
    volatile int state, level, flag;
    /**
     * Dim levels of the two multiV2 lights, written only by a 0x34 frame whose option bit 1 is
     * set.
     */
    final int[] dim = {0, 0};

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
        if (bus2 != null) bus2.close();
        // The intLight tests set this property before starting the host, and system properties
        // outlive a single test, so it is cleared here.
        System.clearProperty("wallpad.gateway");
        // ServiceMain.mHDCIntLightType is static and keeps its value between tests in one process,
        // so reflection writes it back to false.
        Field f = ServiceMain.class.getDeclaredField("mHDCIntLightType");
        f.setAccessible(true);
        f.set(null, false);
    }

    static int count(String action, int kind) {
        int n = 0;
        // A negative kind counts the action whatever its KIND; an intent without a KIND extra
        // reads as 0.
        for (Intent i : WallPadHost.broadcasts())
            if (action.equals(i.getAction()) && (kind < 0 || i.getIntExtra("KIND", 0) == kind))
                n++;
        return n;
    }

    static int kinds(int kind) {
        return count("WALLPAD_NOTIFY", kind);
    }

    static void notify(int kind) {
        // Sends the same WALLPAD_NOTIFY action that count reads back, so a test can trigger the
        // host's reaction to a kind, e.g. 1051 turning lights off.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WALLPAD_NOTIFY").putExtra("KIND", kind));
    }

    /** Frames sent to id with command cmd at index ci (2 fixed, 3 variable). */
    List<byte[]> sent(BusPeer b, int id, int ci, int cmd) {
        List<byte[]> r = new ArrayList<>();
        // Byte 1 is matched as the device id and byte ci as the command, both masked to unsigned
        // so ids such as 0xE1 compare with ints. Frames shorter than ci+1 are skipped. Example:
        // sent(bus, 0x51, 3, 0x12) keeps variable frames to 0x51 with 0x12 at index 3.
        for (byte[] f : b.frames)
            if (f.length > ci && (f[1] & 0xFF) == id && (f[ci] & 0xFF) == cmd)
                r.add(f);
        return r;
    }

    byte[] last(BusPeer b, int id, int ci, int cmd) {
        List<byte[]> r = sent(b, id, ci, cmd);
        // Gives null when no such frame went out, so a caller that indexes the result fails with a
        // NullPointerException.
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    boolean ok(String req) throws Exception {
        // Retries for up to 20 s, since a request made before the host has found its device does
        // not start with SUCCESS.
        return WallPadHost.await(20000, () -> host.request(req).startsWith("SUCCESS"));
    }

    /** Light board 0x16: D2 = on bits (state), D3 = count 6. */
    byte[] light(byte[] f) {
        // Frames to any other id get null, which leaves them unanswered.
        if (f[1] != 0x16) return null;
        if (f[2] == 0x21) return BusPeer.fixed(f, 0x80, 24, 5, 1, 0);
        // With D2 = 0xFF, D3 = 1 turns every light on and any other D3 turns all off. Otherwise D2
        // is a mask that is set when D3 is 1 and cleared when it is not. Example: state 0x05, D2
        // 0x02, D3 1 gives 0x07.
        if (f[2] == 0x02) state = (f[4] == (byte) 0xFF) ? (f[5] == 1 ? 0xFF : 0) : (f[5] == 1 ? state | f[4] : state & ~f[4]);
        // Every other command, and 0x02 after its update, gets the current bits in D2 and count 6
        // in D3.
        return BusPeer.fixed(f, 0x80, state, 6, 0, 0);
    }

    @Test
    public void lightKeepsCountFromStoreRejectsIndexAboveItAndTurnsAllOffOnKind1051() throws Exception {
        // All eight bits are on, so the refresh below shows how many of them the host uses.
        state = 0xFF;
        bus = new BusPeer(3, this::light);
        host = new WallPadHost("0", "Light_info=1,11,6");
        assertTrue(ok("LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // Nine slots are listed but only the first six are true, although the device reports all
        // eight bits on: the host stops at the count of six.
        assertEquals("SUCCESS;6;true;true;true;true;true;true;false;false;false;", host.request("LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // Light 7 lies above that count, so the request fails with -300 before any 0x02 frame
        // reaches the bus.
        assertEquals("FAIL;-300", host.request("LIGHT;SINKCTRL;SetLightOnOff:7:1:0:0:0"));
        assertTrue(sent(bus, 0x16, 2, 0x02).isEmpty());
        // Kind 1051 makes the host switch the lights off by itself; the await lasts until the
        // refresh shows six false slots.
        notify(1051);
        assertTrue(WallPadHost.await(10000, () -> host.request("LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS;6;false;false;false;false;false;false;")));
        byte[] off = last(bus, 0x16, 2, 0x02);
        // The off command uses the all-lights form: D2 0xFF with D3 0.
        assertEquals((byte) 0xFF, off[4]);
        assertEquals(0, off[5]);
    }

    /** All-light switch at id: D4 = state (bit 0 set = lights off); 0x01 frees the bits it names. */
    byte[] allLight(byte[] f, int id) {
        // Only the chosen id answers, so the tests can place the switch at 0x15 or at 0x17.
        if ((f[1] & 0xFF) != id) return null;
        if (f[2] == 0x21) return BusPeer.fixed(f, 0x80, 24, 5, 1, 0);
        // 0x04 replaces bit 0 with byte 7 and keeps the other bits; e.g. state 0x40 with byte 7 =
        // 1 gives 0x41.
        if (f[2] == 0x04) state = (state & ~1) | f[7];
        // 0x01 clears the bits named in byte 7; e.g. state 0x40 with byte 7 = 0x40 gives 0.
        if (f[2] == 0x01) state &= ~f[7];
        // The state goes back in D4, where bit 0 set means lights off.
        return BusPeer.fixed(f, 0x80, 0, 0, state, 0);
    }

    @Test
    public void allLightFindsSwitchAndSetsBatchOff() throws Exception {
        bus = new BusPeer(3, f -> allLight(f, 0x15));
        host = new WallPadHost("0", "BatchSW_Info=1,21", "Light_info=0");
        assertTrue(ok("AllLIGHT;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // With bit 0 clear (lights on), the host broadcasts kind 1050 once.
        assertTrue(WallPadHost.await(10000, () -> kinds(1050) == 1));
        assertEquals("SUCCESS", host.request("AllLIGHT;SINKCTRL;SetAllLightOnOff:0:0:0:0:0"));
        // SetAllLightOnOff with 0 goes out as 0x04 with byte 7 = 1, which sets bit 0 in the
        // handler.
        assertEquals(1, last(bus, 0x15, 2, 0x04)[7]);
        // The refresh now reports false, false and 21, the second BatchSW_Info value.
        assertEquals("SUCCESS;false;false;21;", host.request("AllLIGHT;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(WallPadHost.await(10000, () -> kinds(1051) == 1));
    }

    @Test
    public void allLightElevatorTypeCallsDownFreesAndSinksAndRejectsUnsupportedBits() throws Exception {
        bus = new BusPeer(3, f -> allLight(f, 0x17));
        host = new WallPadHost("0", "BatchSW_Info=1,21", "Light_info=0");
        assertTrue(ok("AllLIGHT;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // The switch only answers at 0x17, so the host first tries 0x15 and gets nothing; at least
        // three command-0 frames went there.
        assertTrue(sent(bus, 0x15, 2, 0).size() >= 3);
        assertTrue(WallPadHost.await(10000, () -> last(bus, 0x17, 2, 0x07) != null));
        // Once the switch is found at 0x17, the host sends 0x07 with byte 7 = 0 while no state bit
        // is set.
        assertEquals(0, last(bus, 0x17, 2, 0x07)[7]);
        state = 0x40;
        // With bit 0x40 reported, the host broadcasts kind 1069 and sends 0x01 naming 0x40, which
        // clears that bit again.
        assertTrue(WallPadHost.await(10000, () -> kinds(1069) == 1 && last(bus, 0x17, 2, 0x01) != null));
        assertEquals(0x40, last(bus, 0x17, 2, 0x01)[7]);
        notify(1003);
        // After kind 1003, the host repeats 0x07, now with byte 7 = 0x40.
        assertTrue(WallPadHost.await(10000, () -> last(bus, 0x17, 2, 0x07)[7] == 0x40));
        state = 0x02;
        // With only bit 1 set in D4, a SINKCTRL refresh fails with -111.
        assertEquals("FAIL;-111", host.request("AllLIGHT;SINKCTRL;Refresh:0:0:0:0:0"));
    }

    /** HDC all-light relay 0x11: D2 bit 0x20 set = off. */
    byte[] hdc(byte[] f) {
        if (f[1] != 0x11) return null;
        if (f[2] == 0x21) return BusPeer.fixed(f, 0x80, 24, 5, 1, 0);
        // Only an all-lights 0x02 (D2 0xFF) changes the state, taking D3, so state 1 means on and
        // any other value means off.
        if (f[2] == 0x02 && f[4] == (byte) 0xFF) state = f[5];
        // D2 is 0x01 for state 1 and 0x21 otherwise; the added 0x20 bit marks lights off.
        return BusPeer.fixed(f, 0x80, state == 1 ? 0x01 : 0x21, 0, 0, 0);
    }

    @Test
    public void allLightHdcSwitchesOnAndNotifies() throws Exception {
        bus = new BusPeer(3, this::hdc);
        host = new WallPadHost("11100");
        assertTrue(ok("ALLLIGHTHDC;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // AllLightControl with 1 goes out as 0x02 with D3 = 1, which sets state 1.
        assertEquals("SUCCESS", host.request("ALLLIGHTHDC;SINKCTRL;AllLightControl:1:0:0:0:0"));
        assertEquals(1, last(bus, 0x11, 2, 0x02)[5]);
        assertEquals("SUCCESS;true;", host.request("ALLLIGHTHDC;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(WallPadHost.await(10000, () -> kinds(1050) == 1));
        // The starting off reading produced no 1051, only the change to on produced a broadcast.
        assertEquals(0, kinds(1051));
    }

    @Test
    public void allLightHdcOn31640SkipsVersionAndNotifiesOnlyOnChange() throws Exception {
        // The relay starts on, so the first readings give kind 1050.
        state = 1;
        bus = new BusPeer(3, this::hdc);
        host = new WallPadHost("31640");
        assertTrue(ok("ALLLIGHTHDC;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(WallPadHost.await(10000, () -> kinds(1050) == 1));
        state = 0;
        // Switching the relay to off yields exactly one kind 1051.
        assertTrue(WallPadHost.await(10000, () -> kinds(1051) == 1));
        int polls = sent(bus, 0x11, 2, 0).size();
        // Waits for at least two more command-0 frames, so further polls see the same off state.
        assertTrue(WallPadHost.await(10000, () -> sent(bus, 0x11, 2, 0).size() > polls + 1));
        // Both counts stay at one, so the polls that repeated the same state broadcast nothing
        // new.
        assertEquals(1, kinds(1050));
        assertEquals(1, kinds(1051));
        // With first argument 31640, no 0x21 frame is ever sent to the relay.
        assertTrue(sent(bus, 0x11, 2, 0x21).isEmpty());
    }

    static byte[] il(int cmd, int p0) {
        // The reply layout is 02 01 A2 cmd p0 0 0 0 check 03, where check is cmd XOR p0; e.g.
        // il(0x8F, 0x21) carries 0xAE at index 8.
        byte[] r = {2, 1, (byte) 0xA2, (byte) cmd, (byte) p0, 0, 0, 0, 0, 3};
        r[8] = (byte) (r[3] ^ r[4]);
        return r;
    }

    /** Integrated light board (own framing 02 A2 01 CMD P0..P3 XOR 03): state = light bits. */
    byte[] intLight(byte[] f) {
        // Only 10-byte frames with A2 at index 1 and 01 at index 2 belong to this board.
        if (f.length != 10 || f[1] != (byte) 0xA2 || f[2] != 1) return null;
        int cmd = f[3] & 0xFF;
        // 0x81 asks for status; the 0x8F reply carries the light bits in P0.
        if (cmd == 0x81) return il(0x8F, state);
        // 0x10 switches all six lights: 0x3F when P0 is 1, otherwise 0. Commands 0x11 to 0x16 each
        // switch one bit, cmd minus 0x11; e.g. 0x12 with P0 1 sets bit 1.
        if (cmd == 0x10) state = f[4] == 1 ? 0x3F : 0;
        else if (cmd > 0x10 && cmd <= 0x16) state = f[4] == 1 ? state | 1 << (cmd - 0x11) : state & ~(1 << (cmd - 0x11));
        else return null;
        // Switch commands get a 0x1F acknowledgement with P0 0. Any other command, such as 0x40,
        // gets no reply through the null above.
        return il(0x1F, 0);
    }

    @Test
    public void intLightSwitchesLightOnItsOwnPort() throws Exception {
        System.setProperty("wallpad.gateway", "true");
        // The board listens on port 8, not on port 3 like the other boards here.
        bus = new BusPeer(8, this::intLight);
        host = new WallPadHost("11100", "Light_info=1,11,6");
        // At start the host sends both 0x40, whose P0 is 31, and the 0x81 status request to this
        // board.
        assertTrue(WallPadHost.await(10000, () -> last(bus, 0xA2, 3, 0x40) != null && last(bus, 0xA2, 3, 0x81) != null));
        assertEquals(31, last(bus, 0xA2, 3, 0x40)[4]);
        // LightControl with light 2 and value 1 becomes 0x12 (0x11 + 1) with P0 1, so light
        // numbers start at 1.
        assertEquals("SUCCESS;0", host.request("INTLIGHT;SINKCTRL;LightControl:2:1:0:0:0"));
        assertTrue(WallPadHost.await(5000, () -> last(bus, 0xA2, 3, 0x12) != null));
        byte[] on = last(bus, 0xA2, 3, 0x12);
        assertEquals(1, on[4]);
        // Index 8 holds command XOR P0, the same rule that il uses.
        assertEquals(on[3] ^ on[4], on[8]);
        // Only the second light is on, and this reply has no trailing semicolon, unlike the LIGHT
        // reply.
        assertTrue(WallPadHost.await(10000, () -> host.request("INTLIGHT;NOSINKCTRL;Refresh:0:0:0:0:0").equals("SUCCESS;6;false;true;false;false;false;false;false;false")));
        // A SINKCTRL Refresh is refused here with -1010, and light 7, beyond the six, with -10.
        assertEquals("FAIL;-1010", host.request("INTLIGHT;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("FAIL;-10", host.request("INTLIGHT;SINKCTRL;LightControl:7:1:0:0:0"));
    }

    @Test
    public void intLightHdcTypeUsesL6AsAllLightAndTurnsAllOffOnKind1051() throws Exception {
        System.setProperty("wallpad.gateway", "true");
        // Bits 0 and 5: L1 and L6 are on.
        state = 0x21;
        bus = new BusPeer(8, this::intLight);
        host = new WallPadHost("11100", "Light_info=1,16,6");
        // The ALLLIGHTHDC title is refused with -110 in this setup even though L6 acts as the
        // all-light.
        assertEquals("FAIL;-110", host.request("ALLLIGHTHDC;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(WallPadHost.await(10000, () -> kinds(1050) == 1));
        assertEquals(31, last(bus, 0xA2, 3, 0x40)[4]);
        // The count drops to 5 while the sixth slot still shows L6 on, so L6 is not counted as a
        // room light.
        assertEquals("SUCCESS;5;true;false;false;false;false;true;false;false", host.request("INTLIGHT;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // Clearing bit 5 turns L6 off and leaves L1 on.
        state = 0x01;
        // L6 going off broadcasts kind 1051, and the host sends 0x10 with P0 0. That clears every
        // bit, so the later refresh starts with false.
        assertTrue(WallPadHost.await(10000, () -> kinds(1051) == 1 && last(bus, 0xA2, 3, 0x10) != null));
        assertEquals(0, last(bus, 0xA2, 3, 0x10)[4]);
        assertTrue(WallPadHost.await(10000, () -> host.request("INTLIGHT;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS;5;false;")));
    }

    /** V1 multi-switch 0x51: 2 lights, no outlets; state = light pattern, level = batch-off status. */
    byte[] multiV1(byte[] f) {
        if (f[1] != 0x51) return null;
        // The device-info request (0x01) gets a fixed reply.
        if (f[3] == 0x01) return BusPeer.variable(f, 2, 0, 0x01, 24, 5, 6, 1, 1, 0);
        // In a 0x12 frame, bit 0 of byte 5 decides whether the bits in byte 6 are set or cleared;
        // e.g. state 0 with bytes 1 and 2 gives 2.
        if (f[3] == 0x12) state = (f[5] & 1) != 0 ? state | f[6] : state & ~f[6];
        // The pattern is masked to two lights before it is reported.
        return BusPeer.variable(f, 2, state & 3, 2, 0);
    }

    @Test
    public void multiSwitchSetsLightOnV1Device() throws Exception {
        bus = new BusPeer(3, this::multiV1);
        host = new WallPadHost("0", "Light_info=1,12");
        assertTrue(ok("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS;1;", host.request("MULTISW;NOSINKCTRL;GetDeviceCount:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("MULTISW;SINKCTRL;SetLightOnOff:0:1:1:0:0"));
        byte[] set = last(bus, 0x51, 3, 0x12);
        // The command reaches the bus as on with pattern 2, and zeros after it.
        assertArrayEquals(new byte[]{1, 2, 0, 0}, Arrays.copyOfRange(set, 5, 9));
        assertEquals("SUCCESS;0;true;1;24;5;6;1;1;0;2;0;false;false;0;0;false;2;false;false;0;true;false;0;2;0;",
                host.request("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // A V1 device takes no SetLightDimV2, so the request fails with -1010.
        assertEquals("FAIL;-1010", host.request("MULTISW;SINKCTRL;SetLightDimV2:0:0:3:0:0"));
    }

    /** V2 multi-switch 0x51 with dimming (10 levels) and one outlet (state bits 0-1 lights, level = outlet byte). */
    byte[] multiV2(byte[] f) {
        if (f[1] != 0x51) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 2, 1, 0x41, 24, 5, 6, 1, 2, 0);
        // The V2 info request (0x31) gets its reply here; without it the device would only answer
        // as V1.
        if (f[3] == 0x31) return BusPeer.variable(f, 1, 0, 10, 3);
        if (f[3] == 0x34) {
            // In the option byte, bit 0 selects on or off and bit 1 asks for dimming; the pattern
            // is cut to the two lights.
            int opt = f[5], pat = f[6] & 3;
            // A nonzero byte 7 replaces flag, and zero keeps the old value.
            if (f[7] != 0) flag = f[7];
            state = (opt & 1) != 0 ? state | pat : state & ~pat;
            // Only when bytes 8 and 9 are both 1 do the 0x30 bits of byte 10 replace level's upper
            // bits, keeping the low nibble. Example: level 0x21 with byte 10 = 0x10 gives 0x11.
            if (f[8] == 1 && f[9] == 1) level = (level & 0x0F) | (f[10] & 0x30);
            // Each light in the pattern takes its dim level from the second-to-last byte of the
            // frame.
            if ((opt & 2) != 0) for (int i = 0; i < 2; i++) if ((pat & 1 << i) != 0) dim[i] = f[f.length - 2];
        }
        return BusPeer.variable(f, 2, state, flag, 1, level, 0, 0, 0, 0, 3, dim[0], dim[1]);
    }

    @Test
    public void multiSwitchV2DimsAllLightsSetsOutletModeAndBatchOffOnKind1051() throws Exception {
        // Starting values: flag 2 and level 0x21.
        flag = 2;
        level = 0x21;
        bus = new BusPeer(3, this::multiV2);
        host = new WallPadHost("0", "Light_info=1,12");
        assertTrue(ok("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(WallPadHost.await(10000, () -> host.request("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0").endsWith(";2;1;1;2;0.0;0.0;")));
        assertEquals("SUCCESS", host.request("MULTISW;SINKCTRL;SetLightDimV2:0:-1:3:0:0"));
        byte[] set = last(bus, 0x51, 3, 0x34);
        // SetLightDimV2 with light -1 and level 3 sends option 3 (on plus dim) with pattern 0xFF
        // for every light. The handler masks that pattern to 3, so both lights end on at level 3.
        assertArrayEquals(new byte[]{3, (byte) 0xFF, 0, 0, 3}, Arrays.copyOfRange(set, 5, 10));
        assertTrue(host.request("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0").contains(";2;true;true;3;true;true;3;2;1;"));
        assertEquals("SUCCESS", host.request("MULTISW;SINKCTRL;SetConcentMode:0:0:1:0:0"));
        // SetConcentMode sends option 0 and pattern 0, leaving the lights as they were. Byte 7 = 0
        // keeps flag, and bytes 8 and 9 = 1 with byte 10 = 0x10 turn level 0x21 into 0x11.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 1, 0x10}, Arrays.copyOfRange(last(bus, 0x51, 3, 0x34), 5, 11));
        assertTrue(host.request("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0").endsWith(";1;1;1;0.0;0.0;"));
        notify(1051);
        assertTrue(WallPadHost.await(10000, () -> host.request("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0").contains(";true;3;1;1;")));
        // For kind 1051 the host sends 0x34 with byte 7 = 1, which sets flag to 1.
        assertEquals(1, last(bus, 0x51, 3, 0x34)[7]);
    }

    @Test
    public void multiSwitchV2IsFoundWhenItsV2InfoGoesUnanswered() throws Exception {
        // Drops every V2 info request, yet the device is still found and counted.
        bus = new BusPeer(3, f -> f[1] == 0x51 && f[3] == 0x31 ? null : multiV2(f));
        host = new WallPadHost("0", "Light_info=1,12");
        assertTrue(ok("MULTISW;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS;1;", host.request("MULTISW;NOSINKCTRL;GetDeviceCount:0:0:0:0:0"));
    }

    /** KCC LED dimmer 0xE1: level = dim level; flag = 1 makes the next reply report a reboot (level back to 1). */
    byte[] dimmer(byte[] f) {
        if ((f[1] & 0xFF) != 0xE1) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 24, 5, 6, 1, 1, 0, 1, 3, 0);
        // A 0x12 set takes the new level from byte 6.
        if (f[3] == 0x12) level = f[6];
        int onOff = flag == 1 ? 0x81 : 1;
        // Flag 1 makes one reply report 0x81 with level 1. Clearing flag afterwards keeps later
        // replies normal.
        if (flag == 1) level = 1;
        flag = 0;
        return BusPeer.variable(f, onOff, level, 1, 0xFF, 0xFF, 0xFF, 1, 0xFF, 0xFF);
    }

    @Test
    public void ledDimmingSetsLevel() throws Exception {
        level = 10;
        bus = new BusPeer(3, this::dimmer);
        host = new WallPadHost("0", "KCC디밍제어기=2", "Light_info=0");
        assertTrue(ok("LED_DIMMING;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("LED_DIMMING;SINKCTRL;SetDimmingLevel:0:5:0:0:0"));
        // SetDimmingLevel 5 sends bytes 1, 5 and three 0xFF.
        assertArrayEquals(new byte[]{1, 5, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, Arrays.copyOfRange(last(bus, 0xE1, 3, 0x12), 5, 10));
        assertEquals("SUCCESS;0;true;false;true;1;24;5;6;1;1;0;true;1;5;", host.request("LED_DIMMING;NOSINKCTRL;Refresh:0:0:0:0:0"));
    }

    @Test
    public void ledDimmingHoldsCommandedLevelAndReappliesItAfterReboot() throws Exception {
        level = 10;
        bus = new BusPeer(3, this::dimmer);
        host = new WallPadHost("0", "KCC디밍제어기=2", "Light_info=0");
        assertTrue(ok("LED_DIMMING;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("LED_DIMMING;SINKCTRL;SetDimmingLevel:0:5:0:0:0"));
        // Level 11 is refused with -300.
        assertEquals("FAIL;-300", host.request("LED_DIMMING;SINKCTRL;SetDimmingLevel:0:11:0:0:0"));
        int sets = sent(bus, 0xE1, 3, 0x12).size();
        // The device drifts to level 2, and the host resends 0x12 until the device is back at 5.
        level = 2;
        assertTrue(WallPadHost.await(10000, () -> sent(bus, 0xE1, 3, 0x12).size() > sets && level == 5));
        int infos = sent(bus, 0xE1, 3, 0x01).size();
        // The next reply reports a reboot with level 1. The host then sends a new info request and
        // sets level 5 again.
        flag = 1;
        assertTrue(WallPadHost.await(10000, () -> sent(bus, 0xE1, 3, 0x01).size() > infos && level == 5));
        assertEquals(5, last(bus, 0xE1, 3, 0x12)[6]);
    }

    /** Curtain at id: D2 = state; set (0x02) takes D1. */
    byte[] curtain(byte[] f, int id) {
        if ((f[1] & 0xFF) != id) return null;
        // A 0x02 frame sets the state from byte 4.
        if (f[2] == 0x02) state = f[4];
        // The state goes back in D2 and level in D5; the tests set level nonzero to make the
        // refresh fail.
        return BusPeer.fixed(f, 0, state, 0, 0, level);
    }

    @Test
    public void livingRoomCurtainOpens() throws Exception {
        bus = new BusPeer(3, f -> curtain(f, 0x81));
        host = new WallPadHost("0", "Light_info=0");
        assertTrue(ok("CURTAINLIVINGROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("CURTAINLIVINGROOMCTRL;SINKCTRL;setUnitCurtainStatus:0:1:0:0:0"));
        assertEquals(1, last(bus, 0x81, 2, 0x02)[4]);
        // -128 is 0x80 read as a signed byte, and 1 is the state just set.
        assertEquals("SUCCESS;0;true;-128;0;1;0;", host.request("CURTAINLIVINGROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
    }

    @Test
    public void roomCurtainUsesBase0x90OnItsModel() throws Exception {
        bus = new BusPeer(3, f -> curtain(f, 0x91));
        host = new WallPadHost("31120");
        assertTrue(ok("CURTAINROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("CURTAINROOMCTRL;SINKCTRL;setUnitCurtainStatus:0:2:0:0:0"));
        assertEquals(2, last(bus, 0x91, 2, 0x02)[4]);
        // Here the field is -112, which is 0x90 as a signed byte.
        assertEquals("SUCCESS;0;true;-112;0;2;0;", host.request("CURTAINROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // The host also probed 0x81, but loaded no living-room curtain, so that title gets -110.
        assertFalse(sent(bus, 0x81, 2, 0).isEmpty());
        assertEquals("FAIL;-110", host.request("CURTAINLIVINGROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
    }

    @Test
    public void curtainFoundLateNotifiesChangesAndRejectsErrorBits() throws Exception {
        // The curtain stays silent until more than four command-0 frames have reached 0x81, so the
        // host finds it only after repeated searches.
        bus = new BusPeer(3, f -> sent(bus, 0x81, 2, 0).size() > 4 ? curtain(f, 0x81) : null);
        host = new WallPadHost("0", "Light_info=0");
        // Registers CURTAIN_TEST as an action the host broadcasts on curtain changes.
        assertEquals("SUCCESS;0", host.request("CURTAINLIVINGROOMCTRL;REGBRAC;CURTAIN_TEST"));
        assertTrue(ok("CURTAINLIVINGROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // Finding the curtain produces one CURTAIN_TEST broadcast.
        assertTrue(WallPadHost.await(10000, () -> count("CURTAIN_TEST", -1) == 1));
        state = 3;
        // A state change to 3 brings another broadcast and shows up in the refresh.
        assertTrue(WallPadHost.await(10000, () -> count("CURTAIN_TEST", -1) >= 2
                && host.request("CURTAINLIVINGROOMCTRL;NOSINKCTRL;Refresh:0:0:0:0:0").equals("SUCCESS;0;true;-128;0;3;0;")));
        level = 0x02;
        // A nonzero D5 makes a SINKCTRL refresh fail with -111.
        assertEquals("FAIL;-111", host.request("CURTAINLIVINGROOMCTRL;SINKCTRL;Refresh:0:0:0:0:0"));
    }
}
