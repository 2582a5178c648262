/*
 * Checks ResourceIds.getStringResId against the resources Robolectric loads for the app: a known
 * name yields an id that the Context turns back into its text.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource chain: aapt's package, loaded by Robolectric, looked up by name as the code does. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void stringLookedUpByNameResolvesToItsText() {
        Context context = RuntimeEnvironment.getApplication();
        int id = ResourceIds.getStringResId(context, "app_name");
        assertEquals("Weather", context.getString(id));
        // A name with no string resource gives 0, not an exception.
        assertEquals(0, ResourceIds.getStringResId(context, "no_such_string"));
    }
}
