/*
 * Runs the two heating protocols against a simulated bus under Robolectric. The V1 handler answers
 * at id 0x21 and the V2 handler at 0x28. The tests check the finder's choice, room settings, the
 * rebuild after a firmware change and gateway reservations. Each test starts a WallPadHost with
 * setting strings and polls Refresh until the controller is found. It then checks replies, written
 * frames and, through reflection or the settings database, the state behind them.
 */
package com.braletor.wallpaddevservice;

import com.braletor.WallPadDataMgr.wallpaddbmgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.braletor.wallpaddevservice.WallPadHost.await;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HeatingTest {
    WallPadHost host;
    BusPeer bus;
    /**
     * on and set are the V1 room; mode, setRaw, fw and outTemp are V2 state; d2 and d3 are the
     * support bytes in the V2 info reply.
     */
    volatile int on = 0, set = 22, mode = 2, setRaw = 22, fw = 1, outTemp = 0, d2, d3;

    @After
    public void tearDown() throws Exception {
        // heatingV2GatewayKeepsReservationsAndOutsideTemp sets this property, and it would carry
        // into later tests.
        System.clearProperty("wallpad.gateway");
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    List<byte[]> sent(int id, int cmd) {
        List<byte[]> r = new CopyOnWriteArrayList<>();
        for (byte[] f : bus.frames)
            if (f.length >= 6 && f[2] == f.length && f[1] == id && f[3] == cmd) r.add(f);
        return r;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Heating V1 at 0x21 with one room: info 0x18, all rooms 0x12, room 0x10, set room 0x01, time 0x06. */
    byte[] v1(byte[] f) {
        if (f.length < 6 || f[1] != 0x21 || f[2] != f.length) return null;
        switch (f[3]) {
            case 0x18: return BusPeer.variable(f, 0x80, 1, 2, 3, 4, 5, 6, 7, 8);
            // on goes back into bit 1 of the room byte.
            case 0x12: return BusPeer.variable(f, 0x80, 0x01, 0, 0, on << 1);
            case 0x06: return BusPeer.variable(f, 0x80, f[5], f[6]);
            // 0x01 falls through to 0x10, so setting the room answers with the new status: on from
            // bit 1 of f[6] and the set temperature from f[7].
            case 0x01: on = f[6] >> 1; set = f[7];
            case 0x10: return BusPeer.variable(f, 0x80, 1, on << 1, 21, set, 0);
        }
        return null;
    }

    /** Heating V2 at 0x28 with three rooms (room 2 settable), support bits d2/d3, vendor 1, FW 13.5.30.fw. */
    byte[] v2(byte[] f) {
        if (f.length < 6 || f[1] != 0x28 || f[2] != f.length) return null;
        switch (f[3]) {
            case 0x01: return BusPeer.variable(f, 3, d2, d3, 5, 40, 1, 13, 5, 30, fw, 1, 0);
            case 0x21: case 0x22: return BusPeer.variable(f, 10, 30, 3, 2, 22, 0, 210, mode, setRaw, 0, 210, 2, 22, 0, 210);
            // Only room 2 accepts settings; the case falls through so the reply is 0x11's.
            case 0x12: if (f[5] == 2) { mode = f[6]; setRaw = f[7]; }
            case 0x11: return f[5] == 2 ? BusPeer.variable(f, 2, mode, setRaw, 0, 210, 0, 0, 0, 0, 0)
                    : BusPeer.variable(f, f[5], 2, 22, 0, 210, 0, 0, 0, 0, 0);
            // Stores the pushed outside temperature and falls through to answer as 0x41.
            case 0x42: outTemp = f[6];
            case 0x41: return BusPeer.variable(f, outTemp, 1, 0, 0);
        }
        return null;
    }

    /**
     * V1 found by probing: the finder gives -110 and control gives -111 until found, then 10001.
     * The set request carries room 1, on in bit 1 (2) and 25. SetSleep is UNKNOWNCMD for V1.
     */
    @Test
    public void heatingV1FoundSetsRoom() throws Exception {
        bus = new BusPeer(4, this::v1);
        host = new WallPadHost("0", "Temper_Info=1");
        assertTrue(await(8000, () -> host.request("HEATINGFINDER;SINKCTRL;Refresh:0:0:0:0:0").equals("FAIL;-110")));
        assertEquals("FAIL;-111", host.request("HEATINGV1;SINKCTRL;SetEachRoomStatus:0:1:25:0:0"));
        assertTrue(await(30000, () -> host.request("HEATINGV1;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS;10001;", host.request("HEATINGFINDER;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("HEATINGV1;SINKCTRL;SetEachRoomStatus:0:1:25:0:0"));
        byte[] req = sent(0x21, 0x01).get(0);
        assertEquals(1, req[5]);
        assertEquals(2, req[6]);
        assertEquals(25, req[7]);
        assertEquals("SUCCESS;0;true;false;25.0;21.0;", host.request("HEATINGV1;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("UNKNOWNCMD", host.request("HEATINGV1;SINKCTRL;SetSleep:0:0:0:0:0"));
    }

    /** V2 found by probing; a fixed room count of 2 survives the rebuild when the due info recheck sees new firmware. */
    @Test
    public void heatingV2FoundKeepsFixedRoomCount() throws Exception {
        d2 = 0x01;
        d3 = 0x01;
        bus = new BusPeer(4, this::v2);
        host = new WallPadHost("0", "Temper_Info=1", "Temper_FixRoomNumber=1,2");
        assertTrue(await(30000, () -> host.request("HEATINGV2;NOSINKCTRL;Refresh:100:0:0:0:0").startsWith("SUCCESS;2;1;13;5;30;1;")));
        assertEquals("SUCCESS;10002;", host.request("HEATINGFINDER;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("FAIL;-300", host.request("HEATINGV2;NOSINKCTRL;Refresh:101:0:0:0:0"));
        assertEquals("SUCCESS", host.request("HEATINGV2;SINKCTRL;SetEachRoomStatus:1:1:25:1:0"));
        // The third data byte of the room 2 request is 0x59, read back below as 25.5.
        assertEquals(0x59, sent(0x28, 0x12).get(0)[7]);
        assertEquals("SUCCESS;1;1;false;25.5;21.0;0;0;0;", host.request("HEATINGV2;NOSINKCTRL;Refresh:1:0:0:0:0"));
        fw = 2;
        // Reaches the V2 driver's polling object by reflection; setting InfoCheckTimeTickCount to
        // 1 makes the info recheck due.
        Object polling = field(field(ServiceMain.heatingV2_Controller, "mDriver"), "Polling");
        Field tick = polling.getClass().getDeclaredField("InfoCheckTimeTickCount");
        tick.setAccessible(true);
        tick.setLong(polling, 1);
        assertTrue(await(15000, () -> host.request("HEATINGV2;NOSINKCTRL;Refresh:100:0:0:0:0").startsWith("SUCCESS;2;1;13;5;30;2;")));
    }

    /** Gateway: the finder takes V2 from the settings; reservations live in HEAT_RESERVE; the outside temperature is pushed. */
    @Test
    public void heatingV2GatewayKeepsReservationsAndOutsideTemp() throws Exception {
        d2 = 0x08;
        d3 = 0x03;
        System.setProperty("wallpad.gateway", "true");
        Calendar c = Calendar.getInstance();
        // Builds WeatherVer from today's date; the 7 at its end is what Refresh:102 reports as
        // 7.0.
        String weather = String.format("%d.%d.%d.10:0:0:0:0:7", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        bus = new BusPeer(4, this::v2);
        host = new WallPadHost("0", "Temper_Info=1", "Energy_Devices_Info=1", "WeatherVer=" + weather, "HEAT_RESERVE=66051:0:0:0:0:0:0:0:");
        assertTrue(await(30000, () -> host.request("HEATINGV2;NOSINKCTRL;Refresh:102:0:0:0:0").equals("SUCCESS;1;7.0;")));
        assertEquals("SUCCESS;10002;", host.request("HEATINGFINDER;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // No V1 info request (0x21 command 0x18) was written, since the finder takes V2 from the
        // settings.
        assertTrue(sent(0x21, 0x18).isEmpty());
        assertTrue(await(5000, () -> host.request("HEATINGV2;NOSINKCTRL;Refresh:0:0:0:0:0").equals("SUCCESS;0;2;false;22.0;21.0;0;0;66051;")));
        assertEquals("SUCCESS", host.request("HEATINGV2;SINKCTRL;SetReservation:0:4:5:6:0"));
        // SetReservation writes no 0x12 frame; the change goes only to HEAT_RESERVE, read back
        // below through wallpaddbmgr.
        assertTrue(sent(0x28, 0x12).isEmpty());
        wallpaddbmgr db = new wallpaddbmgr(RuntimeEnvironment.getApplication());
        assertEquals("263430:0:0:0:0:0:0:0:", db.GetWallPADData("HEAT_RESERVE"));
        db.closeDB();
    }
}
