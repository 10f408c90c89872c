/*
 * Runs the wall-pad host for model 11100 against one simulated energy bus on ttyS6. It checks the
 * ENERGYMETER, ENERGYMODULE, REALTIMEMETER and CUTOFFCONCENT titles through their request strings,
 * the frames BusPeer recorded and the broadcasts seen. setUp creates the peer before the host, and
 * tearDown stops both. The device function keeps light, relay, outlet and meter state in fields
 * that tests seed or flip to make the host see changes. Many checks poll with WallPadHost.await
 * until the expected answer, frame, state or broadcast appears.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.wallpaddevservice.driver.DriverInterOpAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EnergyTest {
    WallPadHost host;
    BusPeer bus;
    /**
     * lights[0] and lights[1] are room 1's two lights; lights[2] is the single light of any other
     * answered room.
     */
    final boolean[] lights = new boolean[3];
    /**
     * relay, heatErr and outlet2 control the relay bit, the meter error bit and whether outlet
     * 0x42 answers; acc and outletPw feed the module and outlet replies.
     */
    volatile boolean relay, heatErr, outlet2;
    volatile int acc = 100, outletPw = 50;

    /** Energy bus of model 11100 (com5): module 0x21, meter 0x31 (3 rooms, room 3 silent), outlets 0x41/0x42, real-time meter 0xD1. */
    byte[] device(byte[] f) {
        // ID and CMD are masked to unsigned values so that 0xD1 compares correctly with an int.
        int id = f[1] & 0xFF, cmd = f[3] & 0xFF;
        if (id == 0x21 && cmd == 0x01) return BusPeer.variable(f, 2, 1, 24, 5, 6, 1, 1, 0);
        if (id == 0x21 && cmd == 0x11) {
            // Byte 5 of 0x0F zeroes the accumulated value that later status replies report.
            if (f[5] == 0x0F) acc = 0;
            return BusPeer.variable(f, 2, 0x01, 0x2C, 0, acc, 0, 0, 0x80, 0, 0);
        }
        // && binds tighter than ||, so 0x41 always answers and 0x42 answers only once outlet2 is
        // set.
        if ((id == 0x41 || id == 0x42 && outlet2) && cmd == 0x01) return BusPeer.variable(f, 1, 1, 24, 5, 6, 1, 1, 0);
        if ((id == 0x41 || id == 0x42 && outlet2) && cmd == 0x11) return BusPeer.variable(f, 1, 0, outletPw, 0, 7, 0);
        if (id == 0xD1 && cmd == 0x02)
            return BusPeer.variable(f, heatErr ? 0x10 : 0, 5, 1, 0x00, 0x01, 0x23, 0x45, 0x00, 0x12, 0x34, 0x82, 0x83, 0x84, 0x85);
        if (id == 0xD1 && cmd == 0x03) return BusPeer.variable(f, 0);
        if (id != 0x31) return null;
        if (cmd == 0x21) return BusPeer.variable(f, 3, 0x1A, 0, 0, 0, 0, 0, 1, 24, 5, 6, 1, 1, 0);
        if (cmd == 0x02) {
            // When the low six bits of byte 5 are all set, the frame addresses every light, and
            // bit 7 (the sign) gives the new state: 0xBF turns all three on and 0x3F turns them
            // off.
            if ((f[5] & 0x3F) == 0x3F) lights[0] = lights[1] = lights[2] = f[5] < 0;
            return BusPeer.variable(f, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        int room = f[5];
        // Rooms above 2 get no reply, which makes the third room silent.
        if (room > 2) return null;
        // Bit 0x10 of byte 6 targets the relay; otherwise bits 0 and 1 pick the lights, and bit 7
        // is the value. For 0x82 in room 1, bit 1 is set and the byte is negative, so lights[1]
        // becomes true.
        if (cmd == 0x01 && (f[6] & 0x10) != 0) relay = f[6] < 0;
        else if (cmd == 0x01)
            for (int i = 0; i < 2; i++)
                if ((f[6] & (1 << i)) != 0) lights[room == 1 ? i : 2] = f[6] < 0;
        // Every other command for rooms up to 2, polls included, gets this 24-byte status. For
        // room 1 with the relay off and only lights[1] on, d[0] is 0xE0|1|0x10 = 0xF1 and d[1] is
        // 0x20|2 = 0x22.
        int[] d = new int[24];
        d[0] = 0xE0 | room | (room == 1 ? (relay ? 0x08 : 0x10) : 0);
        d[1] = room == 1 ? 0x20 | (lights[0] ? 1 : 0) | (lights[1] ? 2 : 0) : 0x10 | (lights[2] ? 1 : 0);
        return BusPeer.variable(f, d);
    }

    @Before
    public void setUp() throws Exception {
        // The peer comes first so that the ttyS6 address property is set before the host is
        // created.
        bus = new BusPeer(6, this::device);
        host = new WallPadHost("11100", "Energy_Devices_Info=1", "Energy_Module_Info=1", "RealTimeMetor_Info=1,1",
                "Idle_Power_Saving_Switch_Info=1", "BatchSW_Info=0,0", "DoorLock_Info=0,0");
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    boolean ready(String title, String expect) throws Exception {
        // Retries GetDeviceCount until the answer equals expect exactly.
        return WallPadHost.await(15000, () -> host.request(title + ";NOSINKCTRL;GetDeviceCount:0:0:0:0:0").equals(expect));
    }

    /**
     * status selects broadcasts with or without a STATUS extra; the first match in the list is
     * returned.
     */
    Intent intent(String action, boolean status) {
        for (Intent i : WallPadHost.broadcasts())
            if (action.equals(i.getAction()) && i.hasExtra("STATUS") == status)
                return i;
        return null;
    }

    boolean kind(int kind) {
        for (Intent i : WallPadHost.broadcasts())
            if ("WALLPAD_NOTIFY".equals(i.getAction()) && i.getIntExtra("KIND", 0) == kind)
                return true;
        return false;
    }

    /**
     * Narrows the frames carrying cmd at byte 3 to those addressed to id, compared as unsigned
     * values.
     */
    List<byte[]> frames(int id, int cmd) {
        List<byte[]> r = new ArrayList<>();
        for (byte[] f : bus.sent(3, cmd))
            if ((f[1] & 0xFF) == id) r.add(f);
        return r;
    }

    int sent(int id, int cmd) {
        return frames(id, cmd).size();
    }

    void notify(int kind) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WALLPAD_NOTIFY").putExtra("KIND", kind));
    }

    /** ENERGYMETER switches light 2 of room 1 on: frame 0x01 {room 1, 0x82, .., 0x04}, then the cache has it; the silent room 3 answers -110, nothing sent. */
    @Test
    public void energyMeterSwitchesLight() throws Exception {
        assertTrue(ready("ENERGYMETER", "SUCCESS;3;"));
        assertEquals("SUCCESS", host.request("ENERGYMETER;SINKCTRL;SetLightOnOff:0:1:1:0:0"));
        byte[] set = frames(0x31, 0x01).get(0);
        // Byte 5 is the room; byte 6 is 0x82, the bit of light 2 plus the on bit; byte 11 is 4.
        assertArrayEquals(new byte[]{1, (byte) 0x82, 0, 0, 0, 0, 4}, Arrays.copyOfRange(set, 5, 12));
        assertTrue(lights[1]);
        assertTrue(host.request("ENERGYMETER;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS;0;true;true;false;2;false;true;"));
        assertEquals("FAIL;-110", host.request("ENERGYMETER;SINKCTRL;SetLightOnOff:2:0:1:0:0"));
        assertEquals("FAIL;-110", host.request("ENERGYMETER;SINKCTRL;SetConcentOnOff:2:0:1:0:0"));
        assertEquals("FAIL;-110", host.request("ENERGYMETER;SINKCTRL;SetConcentCutoffMode:2:1:0:0:0"));
        assertEquals(1, sent(0x31, 0x01));
    }

    /** ENERGYMODULE Refresh reads circuit status (0x11 {0,0}) and answers board and circuit values. */
    @Test
    public void energyModuleRefreshReadsCircuits() throws Exception {
        assertTrue(ready("ENERGYMODULE", "SUCCESS;1;"));
        // Counts status reads before the SINKCTRL refresh, so the later check proves that refresh
        // sent at least one more.
        int n = sent(0x21, 0x11);
        assertEquals("SUCCESS;0;true;2;1;24;5;6;1;1;0;false;2;false;30.0;10.0;false;0.0;0.0;true;",
                host.request("ENERGYMODULE;SINKCTRL;Refresh:0:0:0:0:0"));
        assertTrue(sent(0x21, 0x11) > n);
    }

    /** REALTIMEMETER Refresh reads all meters (0x02 {0}): electricity supported, BCD values decoded. */
    @Test
    public void realTimeMeterRefreshReadsMeters() throws Exception {
        assertTrue(WallPadHost.await(15000, () -> host.request("REALTIMEMETER;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS;true;1234.0;123.45;false;0.0;0.0;false;0.0;0.0;false;0.0;0.0;false;0.0;0.0;",
                host.request("REALTIMEMETER;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals(0, frames(0xD1, 0x02).get(0)[5]);
    }

    /** CUTOFFCONCENT Refresh reads the outlet at 0x41 and answers its power and energy. */
    @Test
    public void cutOffConcentRefreshReadsOutlet() throws Exception {
        assertTrue(ready("CUTOFFCONCENT", "SUCCESS;1;"));
        // Raised after the count is ready, so both refreshes must show the newly read 80 as 8.0;
        // the NOSINKCTRL refresh is expected to return the same values.
        outletPw = 80;
        assertEquals("SUCCESS;0;true;1;1;24;5;6;1;1;0;false;1;false;8.0;0.7;false;", host.request("CUTOFFCONCENT;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS;0;true;1;1;24;5;6;1;1;0;false;1;false;8.0;0.7;false;", host.request("CUTOFFCONCENT;NOSINKCTRL;Refresh:0:0:0:0:0"));
    }

    /** Meter with a silent room: all-light on caches and notifies, 1051 sends all-off, 1050 syncs the relay and polling goes on, failures count per room. */
    @Test
    public void energyMeterAllLightRelayAndCounts() throws Exception {
        // relay starts opposite to the host's all-light flag, so the wait after 1050 passes only
        // once the host writes the relay to match it.
        boolean all = new DriverInterOpAPI(null).getAllLight();
        relay = !all;
        assertTrue(ready("ENERGYMETER", "SUCCESS;3;"));
        assertEquals("SUCCESS;0", host.request("ENERGYMETER;REGBRAC;EMTEST"));
        assertEquals("SUCCESS", host.request("ENERGYMETER;SINKCTRL;SetAllLightOnOff:1:0:0:0:0"));
        // 0xBF is the all-lights code with the on bit set.
        assertEquals(0xBF, frames(0x31, 0x02).get(0)[5] & 0xFF);
        assertTrue(WallPadHost.await(3000, () -> intent("EMTEST", false) != null));
        assertTrue(host.request("ENERGYMETER;NOSINKCTRL;Refresh:1:0:0:0:0").startsWith("SUCCESS;1;true;true;false;1;true;"));

        notify(1051);
        // The second 0x02 frame must arrive and switch lights[0] off.
        assertTrue(WallPadHost.await(8000, () -> sent(0x31, 0x02) == 2 && !lights[0]));
        assertEquals(0x3F, frames(0x31, 0x02).get(1)[5]);
        assertTrue(WallPadHost.await(8000, () -> host.request("ENERGYMETER;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS;0;true;true;false;2;false;false;")));

        notify(1050);
        assertTrue(WallPadHost.await(8000, () -> relay == all));
        int polls = sent(0x31, 0x11);
        // More than two further polls show that meter polling continues after the relay write.
        assertTrue(WallPadHost.await(8000, () -> sent(0x31, 0x11) > polls + 2));

        // The third TRDATA field is zero for index 0 and nonzero for index 2, whose room never
        // answers.
        assertEquals("0", host.request("ENERGYMETER;TRDATA;0").split(";")[2]);
        assertNotEquals("0", host.request("ENERGYMETER;TRDATA;2").split(";")[2]);
    }

    /** Module accumulated reset (0x11 {0x0F,0}) and index range; outlets: late outlet found, change notified. */
    @Test
    public void moduleResetAndOutletSearch() throws Exception {
        assertTrue(ready("ENERGYMODULE", "SUCCESS;1;"));
        assertEquals("SUCCESS", host.request("ENERGYMODULE;SINKCTRL;AccPwReset:0:0:0:0:0"));
        // After the reset the second value reads 0.0 while 30.0 stays.
        assertTrue(host.request("ENERGYMODULE;NOSINKCTRL;Refresh:0:0:0:0:0").contains(";30.0;0.0;false;"));
        // Index 1 is out of range for the single module and fails with -300.
        assertEquals("FAIL;-300", host.request("ENERGYMODULE;SINKCTRL;Refresh:1:0:0:0:0"));

        assertTrue(ready("CUTOFFCONCENT", "SUCCESS;1;"));
        assertEquals("FAIL;-300", host.request("CUTOFFCONCENT;NOSINKCTRL;Refresh:1:0:0:0:0"));
        assertEquals("SUCCESS;0", host.request("CUTOFFCONCENT;REGBRAC;COTEST"));
        // outlet2 lets 0x42 answer and outletPw changes the reading, so the count rises to 2 and a
        // COTEST broadcast with STATUS is expected.
        outlet2 = true;
        outletPw = 90;
        assertTrue(ready("CUTOFFCONCENT", "SUCCESS;2;"));
        assertTrue(WallPadHost.await(8000, () -> intent("COTEST", true) != null));
        assertTrue(host.request("CUTOFFCONCENT;NOSINKCTRL;Refresh:1:0:0:0:0").startsWith("SUCCESS;1;true;1;"));
    }

    /** Meter error (D1 bit 4) notifies 1090 after 3 polls; SetErrorRelease lets the next clean poll notify 1091; ElecAccSave stores. */
    @Test
    public void realTimeMeterErrorReleaseAndAccSave() throws Exception {
        assertTrue(WallPadHost.await(15000, () -> host.request("REALTIMEMETER;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS", host.request("REALTIMEMETER;NOSINKCTRL;ElecAccSave:0:0:0:0:0"));
        // Opens the status database directly to confirm the stored accumulated value, then closes
        // it.
        WallpadStatusData db = new WallpadStatusData(RuntimeEnvironment.getApplication());
        assertEquals(1234.0, db.Get_RealTimeMeter_ElecAcc(), 0.001);
        db.closeDB();

        // Sets the error bit in every 0xD1 reply until it is cleared again.
        heatErr = true;
        assertTrue(WallPadHost.await(15000, () -> kind(1090)));
        heatErr = false;
        int polls = sent(0xD1, 0x02);
        // Waits for at least one poll with the bit clear before asking for the release, which is
        // retried until it succeeds.
        assertTrue(WallPadHost.await(8000, () -> sent(0xD1, 0x02) > polls));
        assertTrue(WallPadHost.await(8000, () -> host.request("REALTIMEMETER;NOSINKCTRL;SetErrorRelease:0:0:0:0:0").equals("SUCCESS")));
        assertTrue(WallPadHost.await(8000, () -> kind(1091)));
    }
}
