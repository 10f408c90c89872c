/*
 * Robolectric tests that start a WallPadHost against a scripted BusPeer, send text requests of the
 * form "DEVICE;NOSINKCTRL|SINKCTRL;Cmd:params", and check the reply strings, the frames recorded
 * on the bus, broadcasts and stored data. Each test gives the bus one responder method (venti,
 * knx, purity, air or louver). The responder looks at a request frame and returns a reply built
 * with BusPeer.fixed or BusPeer.variable, or null for no answer. The fields below hold the
 * simulated device state between frames, and tearDown shuts both sides down after every test.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.wallpaddevservice.driver.Ventilation_Controller;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirTest {
    WallPadHost host;
    BusPeer bus;
    /**
     * Device state the responders read and change: vOn/vWind for the ventilator, kEtc for the KNX
     * window unit's extra bit, aqLate/aqInfo for a sensor that is silent at first, lv for the
     * louver status byte; volatile because the await conditions read what the responders write.
     */
    volatile boolean vOn, kEtc = true, aqLate;
    volatile int vWind = 1, lv = 1, aqInfo;
    /**
     * kOn is indexed by KNX unit 0..1 (address 0x61..0x62); pMode by purifier room number minus 1,
     * starting at 0x19 and becoming 0x1A once a room is set.
     */
    final boolean[] kOn = new boolean[2];
    final int[] pMode = {0x19, 0x19};

    @After
    public void tearDown() throws Exception {
        // Either may still be null if a test failed before creating it.
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    boolean sentAction(String action) {
        for (Intent i : WallPadHost.broadcasts())
            if (action.equals(i.getAction())) return true;
        return false;
    }

    /**
     * Splits a reply on ';', so r[0] is "SUCCESS" and the data fields start at r[1].
     */
    String[] fields(String r) throws Exception {
        return host.request(r).split(";");
    }

    /**
     * Answers only 10-byte frames to 0x61, reading the command at f[2]: 0x15 and 0x05 get fixed
     * replies, 0x01 takes on/off from f[5] and wind from f[6], 0x03 takes only the wind, and every
     * other command gets the current state; e.g. f[2]=0x01, f[5]=1, f[6]=1 gives vOn true, vWind 1
     * and a state reply of 1, 1.
     */
    byte[] venti(byte[] f) {
        if (f.length != 10 || (f[1] & 0xFF) != 0x61) return null;
        if (f[2] == 0x15) return BusPeer.fixed(f, 0x80, 0);
        if (f[2] == 0x05) return BusPeer.fixed(f, 0x80, 25, 3, 0, 1);
        if (f[2] == 0x01) { vOn = f[5] == 1; vWind = f[6]; }
        if (f[2] == 0x03) vWind = f[6];
        return BusPeer.fixed(f, 0x80, vOn ? 1 : 0, vWind, 0, 0);
    }

    /** Ventilator at 0x61: on/off frame and cached state, hourly schedule under VEN_RESERVE kept across a restart. */
    @Test
    public void ventilationSwitchesAndKeepsScheduleAcrossRestart() throws Exception {
        String[] set = {"Ventil_Info=1,30", "Light_info=0,0,0", "BatchSW_Info=0,0", "DoorLock_Info=0,0"};
        bus = new BusPeer(3, this::venti);
        host = new WallPadHost("0", set);
        // Polls for up to 15 s until the ventilator has been found and Refresh succeeds.
        assertTrue(WallPadHost.await(15000, () -> host.request("VENTILATION;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS", host.request("VENTILATION;SINKCTRL;SetOnOff:1:0:0:0:0"));
        // The command byte sits at index 2, as venti reads it, so this is the first on/off frame
        // sent.
        byte[] on = bus.sent(2, 0x01).get(0);
        assertEquals(1, on[5]);
        assertEquals(1, on[6]);
        assertTrue(host.request("VENTILATION;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS;true;false;1;"));
        assertTrue(WallPadHost.await(2000, () -> sentAction("VENTILCHANGEDforSVC")));
        // Builds 24 hourly slots cycling 0..3: the command suffix ":0:1:2:3:0...", the stored DB
        // form "0:1:2:3:...:" with a trailing colon, and the expected read reply
        // "SUCCESS;0;1;...;".
        StringBuilder slots = new StringBuilder(), stored = new StringBuilder(), read = new StringBuilder("SUCCESS;");
        for (int i = 0; i < 24; i++) {
            slots.append(':').append(i % 4);
            stored.append(i % 4).append(':');
            read.append(i % 4).append(';');
        }
        assertEquals("SUCCESS", host.request("VENTILATION;SINKCTRL;SetReservationSchedule" + slots));
        // Slot value the schedule holds for the current hour, e.g. at hour 14 it is 14 % 4 = 2.
        int slot = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) % 4;
        assertEquals("SUCCESS", host.request("VENTILATION;SINKCTRL;SetReservationOnOff:1:0:0:0:0"));
        // The last on/off frame after enabling the schedule must follow the current slot: slot 0
        // sends off with wind 1, any other slot sends on with wind equal to the slot, so hour 14
        // gives f[5]=1 and f[6]=2.
        byte[] last = bus.sent(2, 0x01).get(bus.sent(2, 0x01).size() - 1);
        assertEquals(slot == 0 ? 0 : 1, last[5]);
        assertEquals(slot == 0 ? 1 : slot, last[6]);
        // Host is stopped before reading VEN_RESERVE directly, then restarted with the same
        // settings so the schedule must come back from storage.
        host.stop();
        WallpadStatusData db = new WallpadStatusData(RuntimeEnvironment.getApplication());
        assertEquals(stored.toString(), db.GetWallPADData("VEN_RESERVE"));
        db.closeDB();
        host = new WallPadHost("0", set);
        assertTrue(WallPadHost.await(15000, () -> host.request("VENTILATION;NOSINKCTRL;GetReservationSchedule:0:0:0:0:0").equals(read.toString())));
    }

    /**
     * Maps address 0x61 to unit 0 and 0x62 to unit 1; other addresses or non-10-byte frames get no
     * reply. Until a 0x21 frame arrives, unit 1 adds 0x20 to its state byte; 0x21 clears that and
     * is acked with the low bit of f[4].
     */
    byte[] knx(byte[] f) {
        int i = (f[1] & 0xFF) - 0x61;
        if (f.length != 10 || i < 0 || i > 1) return null;
        if (f[2] == 0x15) return BusPeer.fixed(f, 0x80, i == 1 ? 0x02 : 0);
        if (f[2] == 0x05) return BusPeer.fixed(f, 0x80, 25, 3, 0, 1);
        if (f[2] == 0x21) { kEtc = false; return BusPeer.fixed(f, f[4] & 1); }
        if (f[2] == 0x01) kOn[i] = f[5] == 1;
        return BusPeer.fixed(f, 0x80, kOn[i] ? 1 : 0, 1 | (i == 1 && kEtc ? 0x20 : 0), 0, 0);
    }

    /** KNX ventilators 0x61/0x62: on/off to the chosen unit, and the window unit's control-clear acked to itself. */
    @Test
    public void knxVentilationSwitchesUnitAndClearsOwnDevice() throws Exception {
        bus = new BusPeer(3, this::knx);
        host = new WallPadHost("31100", "DistributionPannelType_Info=2", "Ventil_Info=1,30", "DoorLock_Info=0,0");
        // Up to 30 s for both KNX units to be counted.
        assertTrue(WallPadHost.await(30000, () -> host.request("KNXVENTILATION;NOSINKCTRL;GetDeviceCount:0:0:0:0:0").equals("SUCCESS;2;")));
        assertEquals("SUCCESS", host.request("KNXVENTILATION;SINKCTRL;SetOnOff:1:1:0:0:0"));
        byte[] on = bus.sent(2, 0x01).get(0);
        // The on frame must reach the second unit's address 0x62, not 0x61.
        assertEquals(0x62, on[1] & 0xFF);
        assertEquals(1, on[5]);
        assertTrue(WallPadHost.await(10000, () -> host.request("KNXVENTILATION;NOSINKCTRL;Refresh:1:0:0:0:0").startsWith("SUCCESS;true;")));
        assertTrue(host.request("KNXVENTILATION;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS;false;"));
        // At least one 0x21 frame was sent, and every one went to 0x62, the only unit reporting
        // 0x20.
        assertFalse(bus.sent(2, 0x21).isEmpty());
        for (byte[] f : bus.sent(2, 0x21))
            assertEquals(0x62, f[1] & 0xFF);
    }

    /**
     * Command at f[3]: 1 returns the info record, 18 sets room f[5] to mode 0x1A, and both 17 and
     * 18 answer with room, current mode and 0; f[5] is a room number 1..2, so it indexes pMode at
     * f[5]-1.
     */
    byte[] purity(byte[] f) {
        if ((f[1] & 0xFF) != 0x65) return null;
        if (f[3] == 1) return BusPeer.variable(f, 1, 2, 0x07, 0, 25, 3, 7, 1, 1, 0);
        if (f[3] == 18) pMode[f[5] - 1] = 0x1A;
        if (f[3] == 17 || f[3] == 18) return BusPeer.variable(f, 1, f[5], pMode[f[5] - 1], 0);
        return null;
    }

    /** Purifier at 0x65: room control frame and the room's cached state, plus the info record. */
    @Test
    public void puritySetsRoomAndReportsIt() throws Exception {
        bus = new BusPeer(4, this::purity);
        host = new WallPadHost("31100", "DistributionPannelType_Info=2", "Purity_Info=1", "DoorLock_Info=0,0");
        assertTrue(WallPadHost.await(15000, () -> host.request("PURITY;NOSINKCTRL;Refresh:100:0:0:0:0").startsWith("SUCCESS;1;2;true;true;true;")));
        // Room index 1 goes out as room number 2 in f[5], with the value 5 in f[6].
        assertEquals("SUCCESS", host.request("PURITY;SINKCTRL;SetEachRoomStatus:1:5:0:0:0"));
        byte[] set = bus.sent(3, 18).get(0);
        assertEquals(2, set[5]);
        assertEquals(5, set[6]);
        String[] r = fields("PURITY;NOSINKCTRL;Refresh:1:0:0:0:0");
        assertEquals("1;2;2;0", r[6] + ";" + r[7] + ";" + r[8] + ";" + r[9]);
        // Index 2 lies past the two rooms and is refused with FAIL;-300.
        assertEquals("FAIL;-300", host.request("PURITY;SINKCTRL;SetEachRoomStatus:2:5:0:0:0"));
    }

    /**
     * Address 0xB1 only, command at f[3]. With aqLate the first three info requests (counted in
     * aqInfo) go unanswered. The 0x11 reply's first byte is (f[5] << 2) | 3, so a sent LED value 1
     * comes back as 7. 0x09 echoes f[5].
     */
    byte[] air(byte[] f) {
        if ((f[1] & 0xFF) != 0xB1) return null;
        if (f[3] == 0x01) return aqLate && ++aqInfo <= 3 ? null : BusPeer.variable(f, 25, 3, 7, 1, 0x01, 0x07, 1, 0x1F);
        if (f[3] == 0x11) return BusPeer.variable(f, (f[5] << 2) | 3, 8, 1, 0, 50, 0, 40, 0, 30, 3, 0x20);
        if (f[3] == 0x09) return BusPeer.variable(f, f[5]);
        return null;
    }

    /** Air-quality sensor at 0xB1: LED control frame and cached state; levels handed to Ventilation graded 4-step. */
    @Test
    public void airQualitySetsLedAndFeedsVentilation() throws Exception {
        bus = new BusPeer(3, this::air);
        host = new WallPadHost("31100", "센서AP=2", "DoorLock_Info=0,0");
        assertTrue(WallPadHost.await(15000, () -> host.request("AIRQUALITYSENSOR;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS", host.request("AIRQUALITYSENSOR;SINKCTRL;ctrlLEDBrightness:1:0:0:0:0"));
        // Last 0x11 frame sent; byte 5 carries the LED value 1.
        byte[] led = bus.sent(3, 0x11).get(bus.sent(3, 0x11).size() - 1);
        assertEquals(1, led[5]);
        String[] r = fields("AIRQUALITYSENSOR;NOSINKCTRL;Refresh:0:0:0:0:0");
        assertEquals("false", r[17]);
        assertEquals("1", r[19]);
        assertEquals("22", r[23]);
        // The sensor reading must also land in Ventilation_Controller's static levels with these
        // graded values.
        assertEquals(20, Ventilation_Controller.hAirQualityPM2p5);
        assertEquals(3, Ventilation_Controller.hAirQualityPM10);
        assertEquals(35, Ventilation_Controller.hAirQualityCO2);
    }

    /** A sensor found only after the first search still loads its auto settings and runs the minute tick. */
    @Test
    public void airQualityLateFindStartsAutoFanTick() throws Exception {
        // Makes the sensor silent for its first three info requests, so it is found only after the
        // initial search.
        aqLate = true;
        bus = new BusPeer(3, this::air);
        host = new WallPadHost("31100", "센서AP=2", "DoorLock_Info=0,0");
        assertTrue(WallPadHost.await(20000, () -> host.request("AIRQUALITYSENSOR;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        // More than three info requests means a later probe found the sensor.
        assertTrue(aqInfo > 3);
        String[] r = fields("AIRQUALITYSENSOR;NOSINKCTRL;Refresh:0:0:0:0:0");
        assertEquals("true;true", r[17] + ";" + r[18]);
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // Waits until a minute-tick receiver is registered before sending the tick.
        assertTrue(WallPadHost.await(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(tick)));
        // The expected mode is 0 before minute 5 and 1 after; it is read both before and after the
        // broadcast so a run crossing minute 5 still passes.
        int before = Calendar.getInstance().get(Calendar.MINUTE) < 5 ? 0 : 1;
        RuntimeEnvironment.getApplication().sendBroadcast(tick);
        assertTrue(WallPadHost.await(5000, () -> !bus.sent(3, 0x09).isEmpty()));
        int after = Calendar.getInstance().get(Calendar.MINUTE) < 5 ? 0 : 1;
        int mode = bus.sent(3, 0x09).get(0)[5];
        assertTrue(mode == before || mode == after);
    }

    /**
     * Address 0x91 only: 0x01 returns the info record, 0x11 returns lv as the status byte; lv =
     * 0x82 sets the error bit with state 2.
     */
    byte[] louver(byte[] f) {
        if ((f[1] & 0xFF) != 0x91) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 1, 1, 1, 25, 3, 7, 1, 1, 0);
        if (f[3] == 0x11) return BusPeer.variable(f, lv, 0);
        return null;
    }

    /** Louver at 0x91: polled state cached, and a status with the error bit reported as error 1. */
    @Test
    public void louverReportsStateAndError() throws Exception {
        bus = new BusPeer(3, this::louver);
        host = new WallPadHost("31100", "DistributionPannelType_Info=2", "Louver_Info=1", "DoorLock_Info=0,0");
        assertTrue(WallPadHost.await(15000, () -> host.request("LOUVER;NOSINKCTRL;Refresh:0:0:0:0:0").equals("SUCCESS;1;0;")));
        lv = 0x82;
        // SINKCTRL Refresh reads the louver, so the new lv shows as state 2 with error 1.
        assertEquals("SUCCESS;2;1;", host.request("LOUVER;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals(0x91, bus.sent(3, 0x11).get(0)[1] & 0xFF);
    }
}
