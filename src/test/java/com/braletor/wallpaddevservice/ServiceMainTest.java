package com.braletor.wallpaddevservice;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainTest {
    WallPadHost host;
    BusPeer bus;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
        if (bus != null) bus.close();
    }

    /** Light board at 0x16: status 0x00 and set 0x02 answer D1=0x80, D2=count, D3=on bits. */
    static byte[] light(byte[] f) {
        if (f[1] != 0x16) return null;
        if (f[2] == 0x02) return BusPeer.fixed(f, 0x80, 6, f[4], 0, 0);
        return BusPeer.fixed(f, 0x80, 6, 0, 0, 0);
    }

    boolean kind(int kind) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("WALLPAD_NOTIFY".equals(i.getAction()) && i.getIntExtra("KIND", 0) == kind)
                return true;
        return false;
    }

    @Test
    public void startsLoadsLightAndRoutesSinkCtrl() throws Exception {
        bus = new BusPeer(3, ServiceMainTest::light);
        host = new WallPadHost("0");
        assertTrue(kind(1007));
        assertTrue(WallPadHost.await(5000, () -> host.request("LIGHT;NOSINKCTRL;Refresh:0:0:0:0:0").startsWith("SUCCESS")));
        assertEquals("SUCCESS", host.request("LIGHT;SINKCTRL;SetLightOnOff:1:1:0:0:0"));
        byte[] set = bus.sent(2, 0x02).get(0);
        assertEquals(0x08, set[4]);
        assertEquals(1, set[5]);
        System.out.println(host.binder.Check_BootupStatus());
        System.out.println(host.binder.Get_Devise_Info());
        assertTrue(WallPadHost.await(15000, () -> kind(1100)));
    }
}
