/*
 * Runs the entrance devices (door locks, face recognizer, door cams and gateway boards) against
 * simulated serial buses under Robolectric. Each test opens a BusPeer on a tty number with a
 * handler that turns each frame the service writes into a reply, or into null for no reply. It
 * then starts a WallPadHost with setting strings and waits until the device answers a read
 * request. It sends text requests of the form TITLE;SINKCTRL or NOSINKCTRL;Command:a:b:c:d:e and
 * checks the replies, the frames written and the recorded broadcasts. The volatile fields are the
 * device state the handlers report, so a test changes what a device says on its next reply by
 * assigning one.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import com.braletor.devicectr.WallPadInterface;
import com.braletor.wallpaddevservice.driver.DriverInterOpAPI;

import kr.co.evnoto.v40ioctl.V40IF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EntranceTest {
    WallPadHost host;
    /**
     * Every peer opened through bus(), so tearDown closes them all, including in the test that
     * uses two buses.
     */
    final List<BusPeer> buses = new ArrayList<>();
    /**
     * reply starts at 1 so the U-Key door open succeeds until a test sets it to 0; door and
     * standby are shared by both lock handlers.
     */
    volatile int door, outing, status, reply = 1, standby;

    @After
    public void tearDown() throws Exception {
        // host is still null if a test failed before creating it.
        if (host != null) host.stop();
        for (BusPeer b : buses) b.close();
        // devioctrDrivesBoardDoorRelay and other tests set these properties; clearing them keeps
        // the platform and gateway choice from reaching the next test.
        System.clearProperty("wallpad.platform");
        System.clearProperty("wallpad.gateway");
    }

    /**
     * Opens a peer whose replies come from device and records it for tearDown.
     */
    BusPeer bus(int tty, java.util.function.Function<byte[], byte[]> device) throws Exception {
        BusPeer b = new BusPeer(tty, device);
        buses.add(b);
        return b;
    }

    /**
     * Scans every intent WallPadHost has recorded for a matching action and int extra; a missing
     * extra reads as 0, so value 0 would also match intents without it.
     */
    boolean broadcast(String action, String extra, int value) {
        for (Intent i : WallPadHost.broadcasts())
            if (action.equals(i.getAction()) && i.getIntExtra(extra, 0) == value)
                return true;
        return false;
    }

    boolean ready(String title, String refresh) throws Exception {
        // Polls for up to 8000 ms until a read-only request succeeds, which happens only once the
        // service has found the device; for example ready("DLOCK", "Refresh") sends
        // DLOCK;NOSINKCTRL;Refresh:0:0:0:0:0.
        return WallPadHost.await(8000, () -> host.request(title + ";NOSINKCTRL;" + refresh + ":0:0:0:0:0").startsWith("SUCCESS"));
    }

    /**
     * Callers pass idx 2 for fixed frames and 3 for variable frames, the positions where the
     * handlers below read the command byte.
     */
    static List<byte[]> sent(BusPeer b, int id, int idx, int cmd) {
        List<byte[]> r = b.sent(idx, cmd);
        // The cast makes ids above 0x7F match: 0xA5 is compared as the signed byte (byte) 0xA5.
        r.removeIf(f -> f[1] != (byte) id);
        return r;
    }

    static int[] data(byte[] f, int from, int n) {
        int[] d = new int[n];
        // Values stay signed bytes, so 0x98 comes back as -104 and callers compare against (byte)
        // 0x98.
        for (int i = 0; i < n; i++) d[i] = f[from + i];
        return d;
    }

    /** Door lock 0x41 (fixed): info with standby support, status door/outing, open sets door 1. */
    byte[] dlock(byte[] f) {
        // null means no reply, so frames for other ids on the same bus go unanswered.
        if (f[1] != 0x41) return null;
        // Fixed frames carry the command at byte 2 and data from byte 4; the info request 0x09 is
        // answered with 0x02 in the third data byte.
        if (f[2] == 0x09) return BusPeer.fixed(f, 0x80, 1, 0, 0x02, 0);
        // The open command's first data byte becomes the door value in every later status reply.
        if (f[2] == 0x02) door = f[4];
        return BusPeer.fixed(f, 0x80, door, 0, outing, 0);
    }

    /**
     * Lock on tty 3 with DoorLock_Info=1,31: the open writes 0x02 with data 1 and the refresh then
     * reads door 1, while the standby request is refused with -1010. Setting outing to 0x41 brings
     * a WALLPAD_NOTIFY of kind 1060 and a 0x01 frame carrying 0x41.
     */
    @Test
    public void dlockOpensDoorAndKeepsItsState() throws Exception {
        BusPeer b = bus(3, this::dlock);
        host = new WallPadHost("0", "DoorLock_Info=1,31", "Light_info=0,11,6");
        assertTrue(ready("DLOCK", "Refresh"));
        assertEquals("SUCCESS", host.request("DLOCK;SINKCTRL;SetDoorOpen:0:0:0:0:0"));
        assertEquals(1, sent(b, 0x41, 2, 0x02).get(0)[4]);
        assertEquals("SUCCESS;1;0;", host.request("DLOCK;NOSINKCTRL;Refresh:0:0:0:0:0"));
        // A DriverInterOpAPI built with a null handler still reads back door state 1.
        assertEquals(1, new DriverInterOpAPI(null).GetDoorLockStatus());
        assertEquals("FAIL;-1010", host.request("DLOCK;SINKCTRL;SetDoorOpenStandbyMode:1:5:0:0:0"));
        // From here the lock reports 0x41 as the outing byte in each status reply.
        outing = 0x41;
        assertTrue(WallPadHost.await(5000, () -> broadcast("WALLPAD_NOTIFY", "KIND", 1060)));
        assertTrue(WallPadHost.await(3000, () -> !sent(b, 0x41, 2, 0x01).isEmpty()));
        // Byte 7 is the fourth data byte of a fixed frame.
        assertEquals(0x41, sent(b, 0x41, 2, 0x01).get(0)[7]);
    }

    /** FP lock 0x48 (variable): info with standby support, 6-byte status, open sets door 1, standby 0x11 sets mode 2 on / 1 off. */
    byte[] fpLock(byte[] f) {
        if (f[1] != 0x48) return null;
        // Variable frames carry the length at byte 2, the command at byte 3 and data from byte 5.
        if (f[3] == 0x09) return BusPeer.variable(f, 0x80, 1, 0, 0x02, 0);
        if (f[3] == 0x02) door = f[5];
        // Data 1 maps to standby 2 (on) and any other value to 1 (off).
        if (f[3] == 0x11) standby = f[5] == 1 ? 2 : 1;
        // Door sits in the low bits and standby from bit 6; for example door 1 with standby 2
        // gives 1 | 2 << 6 = 0x81.
        return BusPeer.variable(f, 0x80, door | standby << 6, 0, 1, 0, 0);
    }

    /**
     * Same flow as the fixed lock but on platform 31100 with DoorLock_Info=1,33, where standby on
     * and off both succeed.
     */
    @Test
    public void fpDoorLockOpensDoorAndKeepsItsState() throws Exception {
        BusPeer b = bus(3, this::fpLock);
        host = new WallPadHost("31100", "DoorLock_Info=1,33");
        assertTrue(ready("FP_DLOCK", "Refresh"));
        assertEquals("SUCCESS", host.request("FP_DLOCK;SINKCTRL;SetDoorOpen:0:0:0:0:0"));
        assertEquals(1, sent(b, 0x48, 3, 0x02).get(0)[5]);
        assertEquals("SUCCESS;1;0;", host.request("FP_DLOCK;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals(1, new DriverInterOpAPI(null).GetDoorLockStatus());
        assertEquals("SUCCESS", host.request("FP_DLOCK;SINKCTRL;SetDoorOpenStandbyMode:1:5:0:0:0"));
        assertEquals("SUCCESS", host.request("FP_DLOCK;SINKCTRL;SetDoorOpenStandbyMode:0:0:0:0:0"));
    }

    /** Face recognizer 0xA5: detects face id 5:6 once armed; verify echoes the id, clear drops it. */
    byte[] face(byte[] f) {
        if (f[1] != (byte) 0xA5) return null;
        // 0x01 is the info request; 0x13 echoes back the two id bytes it was sent.
        if (f[3] == 0x01) return BusPeer.variable(f, 1, 0x01, 0, 24, 1, 1, 1, 1, 0);
        if (f[3] == 0x13) return BusPeer.variable(f, f[5], f[6], 0, 0);
        // 0x12 resets status to 0, so later replies stop reporting a face.
        if (f[3] == 0x12) { status = 0; return BusPeer.variable(f, 0); }
        return BusPeer.variable(f, status, 5, 6);
    }

    /**
     * Lock on tty 3 and camera on tty 4. Once the camera is polled with 0x11, status 1 reports
     * face 5:6. The service then writes the lock open (0x02, data 1), sends the id in a 0x13 and
     * sends 0x12 with data 1.
     */
    @Test
    public void faceRecognitionVerifiesThenOpensDoor() throws Exception {
        BusPeer lock = bus(3, this::fpLock);
        BusPeer cam = bus(4, this::face);
        host = new WallPadHost("31100", "DoorLock_Info=1,33", "Biometics_Info=1", "DistributionPannelType_Info=2", "BatchSW_Info=0,0", "AirCON_Info=131");
        assertTrue(ready("FP_DLOCK", "Refresh"));
        // Waits for the first 0x11 poll so the face appears only after the camera is being read.
        assertTrue(WallPadHost.await(5000, () -> !sent(cam, 0xA5, 3, 0x11).isEmpty()));
        status = 1;
        assertTrue(WallPadHost.await(5000, () -> !sent(lock, 0x48, 3, 0x02).isEmpty()));
        assertEquals(1, sent(lock, 0x48, 3, 0x02).get(0)[5]);
        assertArrayEquals(new int[]{5, 6}, data(sent(cam, 0xA5, 3, 0x13).get(0), 5, 2));
        assertTrue(WallPadHost.await(3000, () -> !sent(cam, 0xA5, 3, 0x12).isEmpty()));
        assertEquals(1, sent(cam, 0xA5, 3, 0x12).get(0)[5]);
    }

    /** RF door cam 0xA1 (fixed): status byte and card bytes; free-status clears the button. */
    volatile byte[] card = {0, 0, 0, 0};

    byte[] rfCam(byte[] f) {
        if (f[1] != (byte) 0xA1) return null;
        // Command 0x01 resets status to 0 before the reply, so a door call set by the test shows
        // in the replies only until the service sends 0x01.
        if (f[2] == 0x01) status = 0;
        return BusPeer.fixed(f, status, card[0], card[1], card[2], card[3]);
    }

    @Test
    public void rfDoorCamSwitchesCamUseAndKeepsWpadStatus() throws Exception {
        BusPeer b = bus(6, this::rfCam);
        host = new WallPadHost("0", "RFDoorCAM_Info=1,52", "BatchSW_Info=0,0", "AirCON_Info=131");
        assertTrue(ready("RFDOORCAM", "GetWpadStatus"));
        assertEquals("SUCCESS", host.request("RFDOORCAM;SINKCTRL;SetDoorCamUseOnOff:1:0:0:0:0"));
        // Takes the last 0x00 frame, the one written after the request, and expects 0x40 in its
        // first data byte; GetWpadStatus reports that byte as decimal 64.
        assertEquals(0x40, sent(b, 0xA1, 2, 0x00).get(sent(b, 0xA1, 2, 0x00).size() - 1)[4]);
        assertEquals("SUCCESS;64;", host.request("RFDOORCAM;NOSINKCTRL;GetWpadStatus:0:0:0:0:0"));
    }

    /**
     * Status 0x01 is a door call, broadcast as keycode 224, and the service answers it with a 0x01
     * frame. In register mode a non-zero card leads to a frame with 0x11 at byte 4. After
     * SetRegisterModeEnd the same card produces a WALLPAD_NOTIFY of kind 1060 instead.
     */
    @Test
    public void rfDoorCamDoorCallAndCardRegistration() throws Exception {
        BusPeer b = bus(6, this::rfCam);
        host = new WallPadHost("0", "RFDoorCAM_Info=1,52", "BatchSW_Info=0,0", "AirCON_Info=131");
        assertTrue(ready("RFDOORCAM", "GetWpadStatus"));
        status = 0x01;
        assertTrue(WallPadHost.await(5000, () -> broadcast("EVENT_DEVICE_CONTROL", "keycode", 224)));
        assertFalse(sent(b, 0xA1, 2, 0x01).isEmpty());
        assertEquals("SUCCESS", host.request("RFDOORCAM;SINKCTRL;SetRegisterModeStart:0:0:0:0:0"));
        card = new byte[]{1, 2, 3, 4};
        assertTrue(WallPadHost.await(5000, () -> b.frames.stream().anyMatch(f -> f[1] == (byte) 0xA1 && f[4] == 0x11)));
        card = new byte[]{0, 0, 0, 0};
        assertEquals("SUCCESS", host.request("RFDOORCAM;SINKCTRL;SetRegisterModeEnd:0:0:0:0:0"));
        card = new byte[]{1, 2, 3, 4};
        assertTrue(WallPadHost.await(5000, () -> broadcast("WALLPAD_NOTIFY", "KIND", 1060)));
    }

    /** Smart-key cam 0xA2 (variable): info with no options, status byte, LED mode echo. */
    byte[] smartCam(byte[] f) {
        if (f[1] != (byte) 0xA2) return null;
        // Info reply with zeros in the first two data bytes.
        if (f[3] == 0x01) return BusPeer.variable(f, 0, 0, 1, 24, 1, 1, 1, 1, 0);
        // 0x42 sets the LED mode and replies 1 followed by the requested mode.
        if (f[3] == 0x42) return BusPeer.variable(f, 1, f[5]);
        if (f[3] == 0x11) return BusPeer.variable(f, status, 0);
        return BusPeer.variable(f, 0);
    }

    @Test
    public void smartKeyCamSetsLedModeAndRefusesOutOfRangeModes() throws Exception {
        BusPeer b = bus(6, this::smartCam);
        host = new WallPadHost("0", "RFDoorCAM_Info=1,53", "BatchSW_Info=0,0", "AirCON_Info=131");
        assertTrue(ready("SMARTKEY_RFDOOR", "Refresh"));
        assertEquals("SUCCESS", host.request("SMARTKEY_RFDOOR;SINKCTRL;SetLEDmode:3:0:0:0:0"));
        assertEquals(3, sent(b, 0xA2, 3, 0x42).get(0)[5]);
        // Index 11 of the split refresh reply, where index 0 is SUCCESS, holds the LED mode.
        assertEquals("3", host.request("SMARTKEY_RFDOOR;NOSINKCTRL;Refresh:0:0:0:0:0").split(";")[11]);
        assertEquals("FAIL;-300", host.request("SMARTKEY_RFDOOR;SINKCTRL;SetLEDmode:9:0:0:0:0"));
        assertEquals("FAIL;-300", host.request("SMARTKEY_RFDOOR;SINKCTRL;SetRSSImode:5:0:0:0:0"));
        assertEquals("FAIL;-300", host.request("SMARTKEY_RFDOOR;SINKCTRL;SetCAMERAmode:7:0:0:0:0"));
        // Out-of-range modes fail with -300 before any write: the only 0x42 frame is the one for
        // mode 3, and no 0x43 or 0x45 frame exists.
        assertEquals(1, sent(b, 0xA2, 3, 0x42).size());
        assertTrue(sent(b, 0xA2, 3, 0x43).isEmpty() && sent(b, 0xA2, 3, 0x45).isEmpty());
        status = 0x01;
        assertTrue(WallPadHost.await(5000, () -> broadcast("EVENT_DEVICE_CONTROL", "keycode", 224)));
    }

    /** U-Key door cam 0xA4 (variable): info, empty status, door open answers reply (1 done, 0 failed), key reads unanswered. */
    byte[] ukeyCam(byte[] f) {
        // 0x15, the key read, is left unanswered.
        if (f[1] != (byte) 0xA4 || f[3] == 0x15) return null;
        if (f[3] == 0x01) return BusPeer.variable(f, 24, 1, 1, 1, 1, 0, 0, 0, 0);
        if (f[3] == 0x14) return BusPeer.variable(f, reply);
        return BusPeer.variable(f, 0);
    }

    /**
     * Waits for the first 0x11 poll instead of ready(). With reply 0 the door open fails with
     * -1000, and with 0x15 unanswered GetUKEY returns FAIL;-111.
     */
    @Test
    public void ukeyCamOpensDoorAndReportsRefusal() throws Exception {
        BusPeer b = bus(6, this::ukeyCam);
        host = new WallPadHost("0", "RFDoorCAM_Info=1,54", "BatchSW_Info=0,0", "AirCON_Info=131");
        assertTrue(WallPadHost.await(8000, () -> !sent(b, 0xA4, 3, 0x11).isEmpty()));
        assertEquals("SUCCESS", host.request("DCAM_UKS;SINKCTRL;DLockOPEN:0:0:0:0:0"));
        assertEquals(1, sent(b, 0xA4, 3, 0x14).get(0)[5]);
        reply = 0;
        assertEquals("FAIL;-1000", host.request("DCAM_UKS;SINKCTRL;DLockOPEN:0:0:0:0:0"));
        assertEquals("FAIL;-111", host.request("DCAM_UKS;SINKCTRL;GetUKEY:0:0:0:0:0"));
    }

    /** Gateway board 0x01 (variable): in/out settings, in/out read with tel input, echoes writes. */
    byte[] gateway(byte[] f) {
        if (f[1] != 0x01) return null;
        // 0x15 is answered with 33 zero data bytes.
        if (f[3] == 0x15) return BusPeer.variable(f, new int[33]);
        // 0x11 is the in/out read, with status in its third data byte.
        if (f[3] == 0x11) return BusPeer.variable(f, 0, 0, status, 0);
        if (f[3] == 0x31) return BusPeer.variable(f);
        // Any other command echoes bytes 5 through length-2 back; a 9-byte frame echoes bytes 5, 6
        // and 7.
        return BusPeer.variable(f, data(f, 5, f.length - 6));
    }

    /**
     * Platform 31100 with the board on tty 6 and no settings. SetWddrCont 2 writes 0x21 with data
     * 2, and ControlOutput 24 on leads to a 0x14 write with 1 and 0x98. Status 0x04 in the in/out
     * read is broadcast as keycode 224.
     */
    @Test
    public void igw300OpensDoorRelayAndReportsDoorCall() throws Exception {
        BusPeer b = bus(6, this::gateway);
        host = new WallPadHost("31100");
        assertTrue(ready("IGW300", "Refresh"));
        assertEquals("SUCCESS", host.request("IGW300;SINKCTRL;SetWddrCont:2:0:0:0:0"));
        assertEquals(2, sent(b, 0x01, 3, 0x21).get(0)[5]);
        assertEquals("SUCCESS", host.request("IGW300;NOSINKCTRL;ControlOutput:24:1:0:0:0"));
        assertTrue(WallPadHost.await(3000, () -> !sent(b, 0x01, 3, 0x14).isEmpty()));
        // (byte) 0x98 because data() returns signed values.
        assertArrayEquals(new int[]{1, (byte) 0x98}, data(sent(b, 0x01, 3, 0x14).get(0), 5, 2));
        status = 0x04;
        assertTrue(WallPadHost.await(5000, () -> broadcast("EVENT_DEVICE_CONTROL", "keycode", 224)));
    }

    /**
     * Platform 11100 with the board on tty 4. status is set before start, so the first in/out read
     * already carries 4, the third field of the refresh.
     */
    @Test
    public void igw200dOpensDoorRelayAndKeepsInOutState() throws Exception {
        BusPeer b = bus(4, this::gateway);
        status = 0x04;
        host = new WallPadHost("11100");
        assertTrue(ready("IGW200D", "Refresh"));
        assertEquals("SUCCESS", host.request("IGW200D;SINKCTRL;SetWddrCont:2:0:0:0:0"));
        assertEquals(2, sent(b, 0x01, 3, 0x21).get(0)[5]);
        assertEquals("SUCCESS;0;0;4;0", host.request("IGW200D;NOSINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS", host.request("IGW200D;SINKCTRL;SetWddrOpenDelayCont:5:0:0:0:0"));
        // Delay 5 is checked in bytes 11 and 12 of the 0x22 write.
        assertArrayEquals(new int[]{(byte) 0x8A, 0x0A}, data(sent(b, 0x01, 3, 0x22).get(0), 11, 2));
        assertEquals("SUCCESS", host.request("IGW200D;SINKCTRL;EnergyReset:0:0:0:0:0"));
        // EnergyReset writes exactly one 0x31 frame.
        assertEquals(1, sent(b, 0x01, 3, 0x31).size());
        // Output 25 is refused with -1, while output 24 goes on to the same 0x14 write as on
        // IGW300.
        assertEquals("FAIL;-1", host.request("IGW200D;NOSINKCTRL;ControlOutput:25:1:0:0:0"));
        assertEquals("SUCCESS", host.request("IGW200D;NOSINKCTRL;ControlOutput:24:1:0:0:0"));
        assertTrue(WallPadHost.await(3000, () -> !sent(b, 0x01, 3, 0x14).isEmpty()));
        assertArrayEquals(new int[]{1, (byte) 0x98}, data(sent(b, 0x01, 3, 0x14).get(0), 5, 2));
    }

    /**
     * No bus is used. RFDOORLOCKCMD drives WallPadInterface.DoorLock on the default platform and
     * V40IF.DoorLock once wallpad.platform is 30000. With wallpad.gateway true, the close is
     * refused with -1010 and the flag stays set.
     */
    @Test
    public void devioctrDrivesBoardDoorRelay() throws Exception {
        // Both flags are static and outlive earlier tests, so they are reset first.
        WallPadInterface.DoorLock = false;
        V40IF.DoorLock = false;
        host = new WallPadHost("0");
        assertEquals("SUCCESS;0", host.request("DEVIOCTR;RFDOORLOCKCMD;1"));
        assertTrue(WallPadInterface.DoorLock);
        assertEquals("SUCCESS;0", host.request("DEVIOCTR;RFDOORLOCKCMD;0"));
        assertFalse(WallPadInterface.DoorLock);
        System.setProperty("wallpad.platform", "30000");
        assertEquals("SUCCESS;0", host.request("DEVIOCTR;RFDOORLOCKCMD;1"));
        assertTrue(V40IF.DoorLock);
        System.setProperty("wallpad.gateway", "true");
        assertEquals("FAIL;-1010", host.request("DEVIOCTR;RFDOORLOCKCMD;0"));
        assertTrue(V40IF.DoorLock);
    }
}
