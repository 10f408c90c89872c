/*
 * Robolectric tests for the presence-sensor and interlayer-noise requests. A BusPeer on port 3
 * answers through inroom or noise, whose replies depend on the volatile fields detect, mode,
 * packed, noiseAt and silent that the tests change while the host runs. Results are read from
 * request replies, from broadcast counts by KIND, from Robolectric log lines under tag
 * ServiceTest, from the app database and from bus.frames. The scenario test writes static
 * energy-meter fields on two Sdb controllers through reflection and reads the light commands it
 * causes only from the log.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.braletor.WallPadDataMgr.WallpadStatusData;
import com.braletor.commons.Sdb_DataClasses;
import com.braletor.wallpaddevservice.driver.Sdb_Controller;
import com.braletor.wallpaddevservice.driver.Sdb_LivingRoomLight_Controller;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RoomSensorTest {
    WallPadHost host;
    BusPeer bus, sdb, living;
    /**
     * Defaults: the sensor reports presence, packed is 0x35 and the noise sensor answers at 0xB4.
     */
    volatile int detect = 1, mode, packed = 0x35, noiseAt = 0xB4;
    volatile boolean silent;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        // Closes the peers this test opened; the others are still null.
        for (BusPeer b : new BusPeer[] {bus, sdb, living})
            if (b != null) b.close();
    }

    int count(int kind) {
        int n = 0;
        for (Intent i : WallPadHost.broadcasts())
            if ("WALLPAD_NOTIFY".equals(i.getAction()) && i.getIntExtra("KIND", 0) == kind) n++;
        return n;
    }

    int logged(String cmd) {
        int n = 0;
        // Counts ServiceTest log lines ending in "(cmd:<cmd>)". The scenario test uses this to see
        // commands sent to light drivers that have no answering device.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ServiceTest").toArray(new ShadowLog.LogItem[0]))
            if (l.msg.endsWith("(cmd:" + cmd + ")")) n++;
        return n;
    }

    /** Device-info requests (0x01) sent to the bus addresses from..to. */
    long infos(int from, int to) {
        // Addresses are masked to unsigned; e.g. infos(0xB7, 0xBE) counts info requests over eight
        // addresses.
        return bus.frames.stream().filter(f -> f.length > 3 && f[3] == 0x01 && (f[1] & 0xFF) >= from && (f[1] & 0xFF) <= to).count();
    }

    byte[] inroom(byte[] f) {
        // Only 0xB7 (index 0) and 0xB8 (index 1) answer, and neither does while silent is set.
        int i = (f[1] & 0xFF) - 0xB7;
        if (i < 0 || i > 1 || silent) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 25, 3, 7, 1, 1, 0, 1);
        // A poll (0x11) reports mode, detect, packed, 0 and 5.
        if (f[3] == 0x11) return BusPeer.variable(f, mode, detect, packed, 0, 5);
        // A setting frame (0x21) stores bytes 5 and 6 as mode and packed, then echoes them.
        if (f[3] == 0x21) { mode = f[5]; packed = f[6]; return BusPeer.variable(f, mode, packed); }
        return null;
    }

    /** Presence sensor at 0xB7: setting frame and the cached sensor state. */
    @Test
    public void inRoomSensorSetsAndReportsSetting() throws Exception {
        bus = new BusPeer(3, this::inroom);
        host = new WallPadHost("31100", "재실센서=2", "DoorLock_Info=0,0");
        assertTrue(WallPadHost.await(20000, () -> host.request("INROOM_DETECT_SENSOR;NOSINKCTRL;GetDeviceCount:0:0:0:0:0").equals("SUCCESS;2;")));
        assertEquals("SUCCESS", host.request("INROOM_DETECT_SENSOR;SINKCTRL;SetEachSensorSetting:0:1:10:2:1"));
        // The first 0x21 frame goes to 0xB7 because sensor index 0 was named.
        byte[] set = bus.sent(3, 0x21).get(0);
        assertEquals(0xB7, set[1] & 0xFF);
        // The arguments 1, 10, 2 and 1 leave as the bytes 1, 0x2A and 1.
        assertArrayEquals(new byte[] {1, 0x2A, 1}, new byte[] {set[5], set[6], set[7]});
        String[] r = host.request("INROOM_DETECT_SENSOR;NOSINKCTRL;Refresh:0:0:0:0:0").split(";");
        assertEquals("1;10;15", r[10] + ";" + r[13] + ";" + r[14]);
        // Index 2 is outside the two sensors, so the request fails with -300.
        assertEquals("FAIL;-300", host.request("INROOM_DETECT_SENSOR;SINKCTRL;Refresh:2:0:0:0:0"));
    }

    /** Presence sensors that answer only after the first search still get a TRDATA slot each. */
    @Test
    public void inRoomSensorsFoundLateHaveCounters() throws Exception {
        silent = true;
        bus = new BusPeer(3, this::inroom);
        host = new WallPadHost("31100", "재실센서=2", "DoorLock_Info=0,0");
        // At least 24 unanswered info requests across 0xB7 to 0xBE show that the search repeated
        // before any sensor spoke.
        assertTrue(WallPadHost.await(20000, () -> infos(0xB7, 0xBE) >= 24));
        silent = false;
        // TRDATA for sensor 1 succeeds only if it got a counter slot when it was found late.
        assertTrue(WallPadHost.await(20000, () -> host.request("INROOM_DETECT_SENSOR;TRDATA;1").startsWith("SUCCESS;")));
    }

    /** NORMAL1 scenario over the current half-day: no presence in living room and kitchen dims, turns off and restores the board's lights. */
    @Test
    public void inRoomScenarioDimsThenTurnsOffBoardLights() throws Exception {
        bus = new BusPeer(3, this::inroom);
        // Peers on ports 5 and 7 never answer, so light state comes only from the seeded static
        // fields.
        sdb = new BusPeer(5, f -> null);
        living = new BusPeer(7, f -> null);
        // The window starts at 00:00 of the current half-day and ends at the next one, so the
        // scenario is active now. Example: at 10 AM it runs from AM 00:00 to PM 00:00.
        boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        host = new WallPadHost("31100", "재실센서=2", "DistributionPannelType_Info=1", "DoorLock_Info=0,0",
                "InRoomDetect_Scenario_Normal1=true", "InRoomDetect_Scenario_Mode_Normal1=KIND-NORMAL1/START-" + (am ? "AM" : "PM") + ":00:00/END-"
                        + (am ? "PM" : "AM") + ":00:00/DATE-1:2:3:4:5:6:7/LOC-LIV;KIT;TBL/TIME1-0/TIME2-0/ACT1-DIM:30/ACT2-STAT:OFF");
        assertTrue(WallPadHost.await(20000, () -> host.request("INROOM_DETECT_SENSOR;NOSINKCTRL;GetDeviceCount:0:0:0:0:0").equals("SUCCESS;2;")));
        Sdb_DataClasses.LivingEnergyMeterClass liv = new Sdb_DataClasses.LivingEnergyMeterClass();
        liv.Data.setLedLight((byte) 1);
        liv.Data.LedLight[0].Info.Code.Usage = Sdb_DataClasses.LEDLIGHT_USAGE_CODE.LIVINGROOM;
        liv.Data.LedLight[0].Data.OnOff = true;
        liv.Data.LedLight[0].Data.Dimming = 80;
        Sdb_DataClasses.EnergyMeterClass kit = new Sdb_DataClasses.EnergyMeterClass();
        kit.Data.setLedLightExp((byte) 2);
        for (int i = 0; i < 2; i++) {
            kit.Data.LedLightExp[i].Info.Code.Usage = i == 0 ? Sdb_DataClasses.LEDLIGHT_USAGE_CODE.KITCHEN : Sdb_DataClasses.LEDLIGHT_USAGE_CODE.TABLE;
            kit.Data.LedLightExp[i].Data.OnOff = true;
            kit.Data.LedLightExp[i].Data.Dimming = (byte) (80 - 20 * i);
        }
        // Reflection writes the static meters, and the two broadcasts that follow make the service
        // read them.
        Field bed = Sdb_Controller.class.getDeclaredField("ShareBadRoom_EnergyMeter"), lr = Sdb_LivingRoomLight_Controller.class.getDeclaredField("ShareLivingRoom_EnergyMeter");
        bed.setAccessible(true);
        bed.set(null, new Sdb_DataClasses.EnergyMeterClass[] {kit});
        lr.setAccessible(true);
        lr.set(null, liv);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SDBLIVINGCHANGEDforSVC"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("SDBCHANGEDforSVC"));
        for (int i = 0; i < 2; i++) {
            String r = "INROOM_DETECT_SENSOR;NOSINKCTRL;Refresh:" + i + ":0:0:0:0";
            // For each sensor, field 11 of the refresh reads 1 while detect is 1.
            assertTrue(WallPadHost.await(10000, () -> host.request(r).split(";")[11].equals("1")));
        }
        // With no presence, the logged commands show the lights dimmed to 3 (DIM:30) and switched
        // off with index -1. They are then restored to 8 and 6, matching the seeded dimming of 80
        // and 60.
        detect = 0;
        assertTrue(WallPadHost.await(60000, () -> logged("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightDimming:0:0:3:0:0") >= 2));
        assertTrue(logged("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetLightDimming:0:3:0:0:0") > 0);
        assertTrue(logged("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetLightOnOff:-1:0:0:0:0") > 0);
        assertTrue(logged("SDB_LIVINGROOM_LIGHT;SINKCTRL;SetLightDimming:0:8:0:0:0") > 0);
        assertTrue(logged("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightDimming:0:1:3:0:0") > 0);
        assertTrue(logged("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightOnOff:0:-1:0:0:0") > 0);
        assertTrue(logged("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightDimming:0:0:8:0:0") > 0);
        assertTrue(logged("SMART_DISTRIBUTION_BD;SINKCTRL;SetLightDimming:0:1:6:0:0") > 0);
    }

    /** Device info: vendor 1, firmware 25-03-15 number 0, protocol 1.0. */
    byte[] noise(byte[] f) {
        if ((f[1] & 0xFF) != noiseAt) return null;
        // The device-info request (0x01) gets a reply; a poll (0x11) gets 1 unless silent is set.
        if (f[3] == 0x01) return BusPeer.variable(f, 0, 0, 1, 25, 3, 15, 0, 1, 0);
        if (f[3] == 0x11 && !silent) return BusPeer.variable(f, 1);
        return null;
    }

    /** Noise sensor at 0xB4: lasting noise alerts once per minute with one log row; a silent sensor goes COMMERROR with failures counted. */
    @Test
    public void interlayerNoiseAlertsOnceAndMarksCommError() throws Exception {
        bus = new BusPeer(3, this::noise);
        host = new WallPadHost("0", "층간소음센서=2", "Light_info=0,0,0", "BatchSW_Info=0,0", "DoorLock_Info=0,0");
        assertTrue(WallPadHost.await(20000, () -> count(1700) > 0));
        int polls = bus.sent(3, 0x11).size();
        // Waits for at least four more polls that still report noise; the broadcast count and the
        // single noise_log row show one alert only.
        assertTrue(WallPadHost.await(5000, () -> bus.sent(3, 0x11).size() > polls + 3));
        assertEquals(1, count(1700));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("wallpad.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "noise_log"));
        db.close();
        silent = true;
        // Once the sensor stops answering polls, kind 1703 is broadcast and the stored status
        // becomes COMMERROR.
        assertTrue(WallPadHost.await(15000, () -> count(1703) > 0));
        WallpadStatusData st = new WallpadStatusData(RuntimeEnvironment.getApplication());
        assertEquals("COMMERROR", st.Get_InterlayerSensor_Status());
        st.closeDB();
        // The third TRDATA field starts with a nonzero digit, so the failed polls were counted.
        assertTrue(host.request("INTERLAYER_NOISE_SENSOR;TRDATA;0").matches("SUCCESS;\\d+;[1-9].*"));
    }

    /** Noise sensor 1 (0xB5) that answers only after the first search: its polls count in its own TRDATA slot. */
    @Test
    public void interlayerNoiseFoundLateCountsInItsSlot() throws Exception {
        // Address 0 matches no probe, so no noise sensor answers at first.
        noiseAt = 0;
        bus = new BusPeer(3, this::noise);
        host = new WallPadHost("0", "층간소음센서=2", "Light_info=0,0,0", "BatchSW_Info=0,0", "DoorLock_Info=0,0");
        // At least 15 info requests over 0xB4 to 0xB6 pass before 0xB5 starts to answer.
        assertTrue(WallPadHost.await(20000, () -> infos(0xB4, 0xB6) >= 15));
        noiseAt = 0xB5;
        // The second TRDATA field for slot 1 becomes nonzero once that sensor's polls are counted.
        assertTrue(WallPadHost.await(10000, () -> host.request("INTERLAYER_NOISE_SENSOR;TRDATA;1").matches("SUCCESS;[1-9].*")));
    }
}
