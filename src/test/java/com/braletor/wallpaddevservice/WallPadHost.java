package com.braletor.wallpaddevservice;

import android.content.Intent;
import android.os.Looper;


import com.braletor.WallPadDataMgr.wallpaddbmgr;
import com.braletor.wallpaddevservice.driver.DeviceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: does the host's part, as the wall-pad starts the service in a fresh process. */
public class WallPadHost {
    public final ServiceController<ServiceMain> controller;
    public final DevCtrCMD binder;

    /** settings: name=value lines for the store, as the wall-pad's settings app writes them. */
    public WallPadHost(String model, String... settings) throws Exception {
        if (Boolean.getBoolean("wallpad.log"))
            org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("wallpad.model", model);
        wallpaddbmgr db = new wallpaddbmgr(RuntimeEnvironment.getApplication());
        for (String s : settings) {
            int eq = s.indexOf('=');
            db.UpdateWallPADData(s.substring(0, eq), s.substring(eq + 1));
        }
        db.closeDB();
        for (Field f : ServiceMain.class.getDeclaredFields())
            if (Modifier.isStatic(f.getModifiers()) && DeviceManager.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        controller = Robolectric.buildService(ServiceMain.class).create().startCommand(0, 1);
        binder = DevCtrCMD.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    /** Runs the main looper (MainHandler, broadcasts) a task at a time until the condition holds or ms pass. */
    public static boolean await(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(20);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
            if (condition.call())
                return true;
        }
        return false;
    }

    /** A snapshot of every broadcast sent so far (drivers keep sending while a test reads it). */
    public static List<Intent> broadcasts() {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        synchronized (all) {
            return new ArrayList<>(all);
        }
    }

    public String request(String r) throws Exception {
        return binder.Control_Device(r);
    }

    /** Ends the service and its drivers' threads, as the end of the process does on the wall-pad (onDestroy stops none);
     *  controller.destroy() would first run the main queue, which a running scenario never lets drain. */
    public void stop() throws Exception {
        ServiceMain svc = controller.get();
        svc.onDestroy();
        for (Field f : ServiceMain.class.getDeclaredFields())
            if (DeviceManager.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                DeviceManager d = (DeviceManager) f.get(svc);
                if (d != null && d.DevHandler != null)
                    d.DevHandler.getLooper().quit();
            }
    }
}
