package com.braletor.wallpaddevservice;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start example: mvn -B -q test -Dtest=StartExample [-Dsettings=FILE] [-Drequests='T;C;A|…'] (see the README). */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        String file = System.getProperty("settings");
        String[] settings = file == null ? new String[0]
                : Files.readAllLines(Paths.get(file)).stream().filter(l -> l.contains("=")).toArray(String[]::new);
        WallPadHost host = new WallPadHost(System.getProperty("wallpad.model", "0"), settings);
        for (String r : System.getProperty("requests", "").split("\\|"))
            if (!r.isEmpty())
                System.out.println(r + " -> " + host.request(r));
        System.out.println("Check_BootupStatus: " + host.binder.Check_BootupStatus());
        System.out.println("Get_Devise_Info: " + host.binder.Get_Devise_Info());
        host.stop();
    }
}
