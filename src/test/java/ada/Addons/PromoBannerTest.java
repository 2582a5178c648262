package ada.Addons;

import static harness.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ResourceIds;
import app.RootActivity;
import harness.FreshRunner;

/**
 * The promo banner: the purchase overlay asks the server for a promo before it shows its
 * products; the weather stand-in answers "no banner", so the regular products are shown, with the
 * billing stand-in's (absent) prices.
 */
@RunWith(FreshRunner.class)
public class PromoBannerTest {

    @Test
    public void withNoBannerTheOverlayShowsTheRegularProducts() {
        RootActivity a = MyBillingManagerTest.purchaseOverlay(MyBillingManagerTest.offerPage());

        assertNull(PromoBanner.getBanner(a));
        assertEquals(View.GONE, view(a, "rr_pb").getVisibility());
        for (String row : new String[]{"run_item1", "run_item2", "run_item3"}) {
            View r = view(a, row);
            assertEquals(View.VISIBLE, r.getVisibility());
            assertEquals("Buy", text(r, "rr_button"));
            // With no price coming from billing, each row shows this fallback text.
            assertEquals("not found", text(r, "rr_price"));
        }
    }

    static String text(View row, String id) {
        // Looks the id up inside the row itself, because every product row holds its own rr_button
        // and rr_price.
        return ((TextView) row.findViewById(ResourceIds.getIdResId(row.getContext(), id))).getText().toString();
    }
}
