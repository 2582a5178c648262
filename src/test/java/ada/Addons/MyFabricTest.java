/*
 * Starts to the home screen with no update server answering. It then checks that the check time
 * was stored while the version stays 0, that no update fragment is shown, and that a fresh check
 * blocks nothing.
 */
package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.RootActivity;
import app.city.SettingsStore;
import harness.FreshRunner;

/**
 * The version check: the start's background update asks the update address, which
 * nothing serves here; with no answer nothing is read and nothing is blocked.
 */
@RunWith(FreshRunner.class)
public class MyFabricTest {

    @Test
    public void versionCheckWithoutAnAnswerBlocksNothing() {
        RootActivity a = startToHome(51.5, -0.12).get();

        // A time above 0 shows the check ran, even though no version came back.
        assertTrue("the start's update made the check", SettingsStore.getCodeTime(a) > 0);
        assertEquals("no version was read", 0, SettingsStore.getCodeVersion(a));
        assertNull("no update prompt", a.getFragmentManager().findFragmentByTag("xxx"));
        assertFalse("a check now blocks nothing either", MyFabric.checkForUpdate(a));
        assertFalse(MyFabric.updateAvailable);
    }
}
