/*
 * Starts IEncryptorActivity under Robolectric and checks that its version view shows "1.0". It
 * also checks that the options menu is created and that the settings item is handled when
 * selected. The menu calls go straight to a RoboMenu.
 */
package com.braletor.wallpaddevservice;

import android.widget.TextView;

import kr.co.evnoto.iencryptor.IEncryptorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IEncryptorActivityTest {

    /** The encryptor screen starts, shows the package's versionName and offers the settings item. */
    @Test
    public void startsShowsVersionAndSettingsMenu() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        IEncryptorActivity activity = Robolectric.buildActivity(IEncryptorActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
