/*
 * Robolectric tests of service start-up and request routing. startLight opens a light board on
 * port 3 and silent peers on ports 4 and 6, then starts a WallPadHost with LIGHT_ONLY and waits
 * for a successful refresh. The tests then check boot broadcasts, binder reports, routing error
 * codes and the commands every title takes. The last test builds DataBaseLoader directly from
 * values written through wallpaddbmgr.
 */
package com.braletor.wallpaddevservice;

import android.app.Service;
import android.content.Intent;

import com.braletor.WallPadDataMgr.wallpaddbmgr;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainTest {
    static final String[] LIGHT_ONLY = {"AirCON_Info=131", "BatchSW_Info=0,0"};
    static final String REFRESH = "LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0";
    WallPadHost host;
    BusPeer bus, special, ctrl2;
    int lights;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
        if (special != null) special.close();
        if (ctrl2 != null) ctrl2.close();
    }

    /** Light board at 0x16: answers D1=0x80, D2=on bits, D3=count 6; SetLightOnOff (0x02) sets or clears the D1 bits as D2 says. */
    byte[] light(byte[] f) {
        if (f[1] != 0x16) return null;
        // The & binds before |, so D2 is first masked to 0..255; e.g. lights 0x08 with D2 0x04 and
        // D3 1 gives 0x0C.
        if (f[2] == 0x02) lights = f[5] == 1 ? lights | f[4] & 0xFF : lights & ~(f[4] & 0xFF);
        return BusPeer.fixed(f, 0x80, lights, 6, 0, 0);
    }

    int sent(String action, int kind) {
        int n = 0;
        for (Intent i : WallPadHost.broadcasts())
            if (action.equals(i.getAction()) && (kind == 0 || i.getIntExtra("KIND", 0) == kind))
                n++;
        return n;
    }

    void startLight() throws Exception {
        bus = new BusPeer(3, this::light);
        ctrl2 = new BusPeer(4, f -> null);
        special = new BusPeer(6, f -> null);
        host = new WallPadHost("0", LIGHT_ONLY);
        // Waits up to 5 s for the board to be found.
        assertTrue(WallPadHost.await(5000, () -> host.request(REFRESH).startsWith("SUCCESS")));
    }

    /** The start; the Special_Module port, its drivers all skipped, reports its module name. */
    @Test
    public void startsLoadsLightAndRoutesSinkCtrl() throws Exception {
        startLight();
        // Start-up broadcasts kind 1007 once.
        assertEquals(1, sent("WALLPAD_NOTIFY", 1007));
        assertEquals("SUCCESS", host.request("LIGHT;SINKCTRL;SetLightOnOff:1:1:0:0:0"));
        // SetLightOnOff for light 1 goes out as 0x02 with D2 0x08 and D3 1.
        byte[] set = bus.sent(2, 0x02).get(0);
        assertEquals(0x08, set[4]);
        assertEquals(1, set[5]);
        assertTrue(WallPadHost.await(5000, () -> "Light_Driver1;Curtain_LivingRoom_Driver=1;CookTopFinder_Driver1;Special_Module"
                .equals(host.binder.Check_BootupStatus())));
        // The reply lists each module name followed by its number, Special_Module with 0.
        assertEquals("Ctrl_Module1;2;Ctrl_Module2;1;Special_Module;0;", host.binder.Get_Devise_Info());
        assertTrue(WallPadHost.await(30000, () -> sent("WALLPAD_NOTIFY", 1100) == 1));
    }

    /** Routing rules, and the commands every driver takes (ProcDefaultCMD). */
    @Test
    public void routesByTitleAndTakesDefaultCommands() throws Exception {
        startLight();
        // A request with no command part gets -300, an unknown title -1, and a title with no
        // loaded driver -110.
        assertEquals("FAIL;-300", host.request("LIGHT;SINKCTRL"));
        assertEquals("FAIL;-1", host.request("LIGHTS;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("FAIL;-110", host.request("AIRCON;SINKCTRL;Refresh:0:0:0:0:0"));
        assertEquals("SUCCESS;0", host.request("LIGHT;REGBRAC;LIGHT_CHANGED"));
        assertEquals("SUCCESS", host.request("LIGHT;SINKCTRL;SetLightOnOff:2:1:0:0:0"));
        // While LIGHT_CHANGED is registered, a control broadcasts it once. After unregistering,
        // the next control adds nothing.
        assertEquals(1, sent("LIGHT_CHANGED", 0));
        assertEquals("SUCCESS;0", host.request("LIGHT;UNREGBRAC;LIGHT_CHANGED"));
        assertEquals("SUCCESS", host.request("LIGHT;SINKCTRL;SetLightOnOff:2:0:0:0:0"));
        assertEquals(1, sent("LIGHT_CHANGED", 0));
        String[] tr = host.request("LIGHT;TRDATA;0").split(";");
        // TRDATA for board 0 splits into 106 fields with field 6 equal to 1; board 1 does not
        // exist and gets -300.
        assertEquals(106, tr.length);
        assertEquals("SUCCESS", tr[0]);
        assertEquals("1", tr[6]);
        assertEquals("FAIL;-300", host.request("LIGHT;TRDATA;1"));
        assertEquals("SUCCESS;0", host.request("LIGHT;SETLOGONOFF;true"));
        assertEquals("SUCCESS;true", host.request("LIGHT;GETLOGONOFF;0"));
        assertEquals("SUCCESS;0", host.request("LIGHT;SETLOGONOFF;false"));
        assertEquals("SUCCESS;false", host.request("LIGHT;GETLOGONOFF;0"));
        bus.setDevice(f -> null);
        // Once the board stops answering, a SINKCTRL refresh fails with -111.
        assertEquals("FAIL;-111", host.request("LIGHT;SINKCTRL;Refresh:0:0:0:0:0"));
    }

    /** A second start command answers as the first and leaves the running service as it was. */
    @Test
    public void secondStartKeepsServiceAnswering() throws Exception {
        startLight();
        String devices = host.binder.Get_Devise_Info();
        // A second onStartCommand, with start id 2, still returns START_STICKY.
        assertEquals(Service.START_STICKY, host.controller.get().onStartCommand(new Intent(), 0, 2));
        assertEquals(devices, host.binder.Get_Devise_Info());
        // Kind 1007 is still counted once, so the second start does not repeat the boot broadcast.
        assertEquals(1, sent("WALLPAD_NOTIFY", 1007));
        assertEquals("SUCCESS", host.request("LIGHT;SINKCTRL;SetLightOnOff:1:1:0:0:0"));
        assertTrue(host.request(REFRESH).startsWith("SUCCESS;6;true;"));
    }

    /** DataBaseLoader's zero-energy-house light override and its site-code default for an empty value. */
    @Test
    public void dataBaseLoaderOverridesLightInfoAndDefaultsSiteCode() {
        wallpaddbmgr db = new wallpaddbmgr(RuntimeEnvironment.getApplication());
        db.UpdateWallPADData("Light_info", "1,12,4");
        db.UpdateWallPADData("ZeroEnergyHouseInfo", "true");
        db.UpdateWallPADData("site_code", "");
        DataBaseLoader.Data.WallpadDeviceSet set = new DataBaseLoader(RuntimeEnvironment.getApplication()).data.wallpadDeviceSet;
        // With ZeroEnergyHouseInfo true, the stored 1,12,4 is read as 1,17,2, and the empty site
        // code becomes 12345678.
        assertArrayEquals(new int[]{1, 17, 2}, set.Get_Light_info);
        assertTrue(set.Get_ZeroEnergyHouse);
        assertEquals("12345678", set.Get_Site_Code);
        db.UpdateWallPADData("ZeroEnergyHouseInfo", "false");
        db.UpdateWallPADData("site_code", "31400001");
        db.closeDB();
        set = new DataBaseLoader(RuntimeEnvironment.getApplication()).data.wallpadDeviceSet;
        // With ZeroEnergyHouseInfo false, the stored light values and site code come back
        // unchanged.
        assertArrayEquals(new int[]{1, 12, 4}, set.Get_Light_info);
        assertEquals("31400001", set.Get_Site_Code);
    }
}
