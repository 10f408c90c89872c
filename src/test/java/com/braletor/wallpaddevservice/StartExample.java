/*
 * Starts the service for a model and settings file given as system properties, then waits for the
 * KIND 1100 notify broadcast. It then runs each '|'-separated request: a NOTIFY:K entry is
 * broadcast as a notify of kind K, and anything else is sent to the service, with its reply
 * printed. Last, it prints the binder's status, then every broadcast, and stops the host.
 */
package com.braletor.wallpaddevservice;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start example: mvn -B -q test -Dtest=StartExample [-Dsettings=FILE] [-Drequests='T;C;A|NOTIFY:K|…'] [-Dwait=MS] (see the README). */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        String file = System.getProperty("settings");
        // Lines without '=' are dropped, so they never reach WallPadHost, which splits each line
        // at '='.
        String[] settings = file == null ? new String[0]
                : Files.readAllLines(Paths.get(file)).stream().filter(l -> l.contains("=")).toArray(String[]::new);
        WallPadHost host = new WallPadHost(System.getProperty("wallpad.model", "0"), settings);
        boolean ready = WallPadHost.await(Long.getLong("wait", 10000), () -> WallPadHost.broadcasts().stream().anyMatch(
                i -> "WALLPAD_NOTIFY".equals(i.getAction()) && i.getIntExtra("KIND", 0) == 1100));
        System.out.println(ready ? "KIND 1100: every driver has reported" : "no KIND 1100 within -Dwait ms");
        // An unset property splits into one empty string, which the isEmpty check skips.
        for (String r : System.getProperty("requests", "").split("\\|")) {
            if (r.startsWith("NOTIFY:")) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("WALLPAD_NOTIFY").putExtra("KIND", Integer.parseInt(r.substring(7))));
                System.out.println(r + " -> sent");
            } else if (!r.isEmpty())
                System.out.println(r + " -> " + host.request(r));
            // A condition that is never true just runs the main looper for about a second between
            // requests.
            WallPadHost.await(1000, () -> false);
        }
        System.out.println("Check_BootupStatus: " + host.binder.Check_BootupStatus());
        System.out.println("Get_Devise_Info: " + host.binder.Get_Devise_Info());
        for (Intent i : WallPadHost.broadcasts())
            System.out.println("broadcast " + i.getAction() + " " + (i.getExtras() == null ? "{}" : i.getExtras()));
        host.stop();
    }
}
