/*
 * Builds the information section of the settings screen: a header plus rows for version, privacy,
 * terms, site, maps and support, each filled from string resources looked up by name through
 * ResourceIds. InfoPanel has two constructors: one styles and fills every row of a LinearLayout,
 * and the other sets up only a clickable header in a RelativeLayout. refresh later rewrites the
 * rows held in the static layouts list, packing the shown rows into the lowest slots and hiding
 * what is left over. Row taps open a resource string through AdManager2.openSearchPage, and
 * ScrollHolder keeps static scroll state bound to the settings scroll view.
 */
package app.Screens;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import ada.Addons.AdManager;
import ada.Addons.AdManager2;
import app.RootActivity;
import app.ResourceIds;
import app.WeatherApp;
import app.util.ScreenScale;

import java.util.ArrayList;

/**
 * Static fields here are shared by every ScreenSettings instance and by InfoPanel, whose refresh
 * reads rows only through layouts.
 */
public class ScreenSettings extends BaseScreen
{
	/**
	 * Holds scroll state in static volatile fields, so one copy serves the whole process and a
	 * write on one thread is visible to reads on another.
	 */
	public static class ScrollHolder {
		static volatile ScrollView     scrollView;
		static volatile int            scrollCount;
		static volatile ArrayList<Object> scrollItems;
		static
		{
			// The static initializer runs once when ScrollHolder is first used, so scrollItems
			// starts as an empty list rather than null.
			scrollCount = 0;
			scrollItems = new ArrayList<>();
		}

		/**
		 * Call this only after the screen's view hierarchy holds the settingScroll view; if
		 * findViewById finds no view with that id, scrollView is set to null.
		 */
		public static void bindScroll (ScreenSettings sc)
		{
			int resid = ResourceIds.getIdResId("settingScroll");
			scrollView = (ScrollView) sc.findViewById (resid);

			return;
		}
		/**
		 * Always returns false, so any caller that checks it treats the scroll as unlocked.
		 */
		public static boolean isScrollLocked()
		{
			return false;
		}
		/**
		 * Returns the fixed factor 0.5 whatever the screen density.
		 */
		public static float getScale () { return 0.5f; }

	}

    /**
     * The capacity of 10 only reserves space; the list starts empty, so refresh needs the rows
     * added first. Slot 0 holds version, slot 1 privacy, and slot 2 onward the optional rows.
     */
    static volatile ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>(10);
    /**
     * Starts as null, and InfoPanel passes it to applyTextStyle exactly as it is.
     */
    Typeface typeface = null;
    /**
     * Static and volatile like layouts, so a single value is shared by all instances and seen
     * across threads.
     */
    static volatile boolean isNecessaryToRefresh;
    static volatile int activeIndex;



	/**
	 * A non-static inner class, so each panel is tied to a ScreenSettings instance and reads that
	 * instance's typeface field.
	 */
	public class InfoPanel
	{
        RelativeLayout header;
		/**
		 * In this form header stays null; only the RelativeLayout constructor sets it.
		 */
		public InfoPanel (final RootActivity activity, LinearLayout rootLayout)
		{
		    this.header = null;
			Resources res = activity.getResources();
			// Scale comes from WeatherApp.activity() rather than the activity parameter, although
			// the string resources below use the parameter.
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity ());
			RelativeLayout layout;
			TextView textView;
			// Header

			rootLayout.setBackgroundColor (0);
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("header_layout"));
			applyLayoutScale(layout, scale);

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_text"));
			applyTextStyle(textView, typeface, scale);
			// The settings_info text goes through stripColons and is then upper-cased for the
			// header.
			String info = res.getString(ResourceIds.getStringResId(activity, "settings_info"));
			textView.setText (stripColons(info)
						.toUpperCase());

            // Invisible placeholder row
            layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_empty"));
            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText ("");
            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText ("");
            if (!WeatherApp.isAdsEnabled(WeatherApp.activity ()) || !AdManager.hasBanner())
            {
                layout.setVisibility (View.GONE);
            }

            // The placeholder row stays in the layout but is drawn fully transparent; the red
            // background is never seen because alpha is 0.
            layout.setVisibility (View.VISIBLE);
            layout.setBackgroundColor (0xFFFF0000);
            layout.setAlpha(0.f);
            int height = 0;
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams ();
            // Writing height into the existing layout params object gives the placeholder zero
            // height, so it takes no vertical space.
            param.height = height;

            // Version
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_version"));
			applyLayoutScale(layout, scale);

            // An empty listener makes the version row clickable while a tap does nothing.
            layout.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			applyTextStyle(textView, typeface, scale);
			String version = res.getString(ResourceIds.getStringResId(activity, "settings_info_version"));
            textView.setText (stripColons(version));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			applyTextStyle(textView, typeface, scale);
            // The version text is a fixed literal; refresh writes the same literal, so both places
            // must change together.
            textView.setText ("0.3.7.334");

            // Privacy
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_privacy"));
			applyLayoutScale(layout, scale);

			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Each listener fetches the activity and the link when tapped, not when the
					// panel is built. Any exception from the lookup or from openSearchPage is
					// caught and dropped, so a failed tap simply does nothing.
					try
					{
						final RootActivity actovity = WeatherApp.activity ();
						final Resources res = actovity.getResources ();
						final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_privacy"));
						AdManager2.openSearchPage (actovity, link);
					}
					catch (Exception e){}
                }});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			applyTextStyle(textView, typeface, scale);
            String string = res.getString(ResourceIds.getStringResId(activity, "info_privacy"));
            textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			applyTextStyle(textView, typeface, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "open"));
            textView.setText (stripColons(string));

            // Terms
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_term"));
			applyLayoutScale(layout, scale);

			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						final RootActivity actovity = WeatherApp.activity ();
						final Resources res = actovity.getResources ();
						final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_term"));
						AdManager2.openSearchPage (actovity, link);
					}
					catch (Exception e){}
				}});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			applyTextStyle(textView, typeface, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_term"));
			textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			applyTextStyle(textView, typeface, scale);
			// The terms row is shown only when settings_info_term is non-empty; for an empty value
			// the row is set GONE, and its listener and texts stay set but unseen.
			final String link = WeatherApp.activity ().getResources ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_term"));
			if (link != null && !link.equalsIgnoreCase (""))
			{
                string = res.getString(ResourceIds.getStringResId(activity, "open"));
                textView.setText (stripColons(string));
            }
			else
			{
                layout.setVisibility(View.GONE);
            }

			// Site
			layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_site"));
			applyLayoutScale(layout, scale);

			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
                    try
                    {
                        final Resources res = WeatherApp.activity ().getResources ();
                        final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
                        AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
                    }
                    catch (Exception e){}
				}
			});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			applyTextStyle(textView, typeface, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_site"));
			textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			applyTextStyle(textView, typeface, scale);
            // Unlike the labels, the site value is shown as it is, without stripColons; an empty
            // value hides the whole row.
            final String string_site_s = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
            if (string_site_s != null && !string_site_s.equalsIgnoreCase (""))
            {
                textView.setText (string_site_s);
            }
            else
            {
                layout.setVisibility(View.GONE);
            }

            // Maps
            layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_maps"));
            applyLayoutScale(layout, scale);

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            applyTextStyle(textView, typeface, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_maps"));
            textView.setText (stripColons(string));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            applyTextStyle(textView, typeface, scale);
            // The maps row gets no click listener; it only shows the settings_info_maps_value
            // text, or is hidden when that text is empty.
            string = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_maps_value"));
            if (string != null && !string.equalsIgnoreCase (""))
            {
                textView.setText (string);
            }
            else
            {
                layout.setVisibility (View.GONE);
            }

            // Support
            layout = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("item_layer_support"));
            applyLayoutScale(layout, scale);

            string = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
            // An empty support link hides the row, but the listener and texts below are still
            // attached, so showing it later needs no rebuilding.
            if (string == null || string.equalsIgnoreCase (""))
            {
                layout.setVisibility (View.GONE);
            }
			layout.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick (View v)
				{
					try
					{
						final Resources   res = WeatherApp.activity ().getResources ();
						final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
			            AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
					}
					catch (Exception e){}
				}
			});

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
			applyTextStyle(textView, typeface, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "info_support"));
			textView.setText (stripColons(string));

			textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
			applyTextStyle(textView, typeface, scale);
            string = res.getString(ResourceIds.getStringResId(activity, "open"));
			textView.setText (stripColons(string));
		}

		/**
		 * Builds only the header: it keeps the header layout in the header field and makes it
		 * clickable, and it fills no item rows.
		 */
		public InfoPanel (final RootActivity activity, RelativeLayout rootLayout)
		{
			Resources res = activity.getResources();
			float scale = ScreenScale.getScaledDensity(WeatherApp.activity ());
			// Header only

			rootLayout.setBackgroundColor (0);
			this.header = (RelativeLayout) rootLayout.findViewById(ResourceIds.getIdResId("header_layout"));
			applyLayoutScale(this.header, scale);

			TextView textView = (TextView) this.header.findViewById(ResourceIds.getIdResId("item_text"));
			applyTextStyle(textView, typeface, scale);
			String info = res.getString(ResourceIds.getStringResId(activity, "settings_info"));
			textView.setText (stripColons(info)
						.toUpperCase());

			this.header.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try
					{
						// A header tap forwards section 3 and the tapped view to onSectionClick;
						// any exception thrown there is dropped.
						onSectionClick (3, v);
					}
					catch (Exception e){}
				}});
		}

		/**
		 * Re-fills the rows in layouts without rescaling or restyling them, so it depends on rows
		 * styled earlier. Version and privacy always use slots 0 and 1; each optional row that is
		 * shown moves offset forward, and the next row takes the slot a hidden row leaves behind.
		 * A slot missing from layouts makes get throw IndexOutOfBoundsException.
		 */
		public void refresh ()
		{
			final RootActivity activity = WeatherApp.activity ();
			// With no current activity nothing is changed, because resources cannot be read.
			if (activity == null) { return; }
			final Resources res = activity.getResources ();
			// refresh uses no row ids and relies only on slot order, so layouts must hold the rows
			// as version, privacy, then the optional rows.
			RelativeLayout layout = layouts.get (0);
			layout.setBackgroundColor (0);
            layout.setVisibility (View.VISIBLE);
            TextView textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            final String string = res.getString(ResourceIds.getStringResId(activity, "settings_info_version"));
            textView.setText (stripColons(string));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText ("0.3.7.334");

            layout = layouts.get (1);
            layout.setBackgroundColor (0);
            layout.setVisibility (View.VISIBLE);

            layout.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        final RootActivity actovity = WeatherApp.activity ();
                        final Resources res = actovity.getResources ();
                        final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_privacy"));
                        AdManager2.openSearchPage (actovity, link);
                    }
                    catch (Exception e){}
                }});

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_privacy"))));
            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "open"))));

            // Index of the next row; hidden rows are skipped
            int offset = 2;
            layout = layouts.get (2);
            layout.setBackgroundColor (0);
            {
                layout.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            final RootActivity actovity = WeatherApp.activity ();
                            final Resources res = actovity.getResources ();
                            final String link = res.getString(ResourceIds.getStringResId(actovity, "settings_info_term"));
                            AdManager2.openSearchPage (actovity, link);
                        }
                        catch (Exception e){}
                    }});

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
                textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_term"))));

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
                final String string_term = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_term"));
                if (string_term != null && !string_term.equalsIgnoreCase (""))
                {
                    textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "open"))));
                    layout.setVisibility (View.VISIBLE);
                    // offset becomes 3 only when the terms row is shown; otherwise it stays 2 and
                    // the site row is written into the same slot the hidden terms row used.
                    offset = 3;
                }
                else
                {
                    layout.setVisibility(View.GONE);
                }
            }

            // Site
            layout = layouts.get (offset);
            layout.setBackgroundColor (0);
            {
                layout.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            final Resources res = WeatherApp.activity ().getResources ();
                            final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
                            AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
                        }
                        catch (Exception e){}
                    }
                });

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
                textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_site"))));

                textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
                final String string_site_s = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_site_value"));
                if (string_site_s != null && !string_site_s.equalsIgnoreCase (""))
                {
                    textView.setText (string_site_s);
                    layout.setVisibility (View.VISIBLE);
                    // Example: with no terms link but a site value, the site row fills slot 2 and
                    // offset moves to 3 for maps.
                    offset++;
                }
                else
                {
                    layout.setVisibility(View.GONE);
                }
            }

            // Maps
            layout = layouts.get (offset);
            layout.setBackgroundColor (0);

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_maps"))));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            final String string_maps = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_maps_value"));
            if (string_maps != null && !string_maps.equalsIgnoreCase (""))
            {
                textView.setText (string_maps);
                layout.setVisibility (View.VISIBLE);
                // offset advances only for a shown maps row, so an empty maps value lets support
                // reuse the same slot.
                offset++;
            }
            else
            {
                layout.setVisibility (View.GONE);
            }

            //Support
            layout = layouts.get (offset);
            // Support takes slot offset but does not advance it, so the trailing loop starts one
            // past support's slot.
            layout.setBackgroundColor (0);

            final String string_support_s = WeatherApp.activity ().getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
            if (string_support_s != null && !string_support_s.equalsIgnoreCase (""))
            {
                layout.setVisibility(View.VISIBLE);
            }
            else
            {
                layout.setVisibility(View.GONE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v)
                {
                    try
                    {
                        final Resources res = WeatherApp.activity ().getResources ();
                        final String link = res.getString(ResourceIds.getStringResId(WeatherApp.activity (), "settings_info_support"));
                        AdManager2.openSearchPage (WeatherApp.activity (), "http://" + link);
                    }
                    catch (Exception e){}
                }
            });

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_up"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "info_support"))));

            textView = (TextView) layout.findViewById(ResourceIds.getIdResId("item_down"));
            textView.setText (stripColons(res.getString(ResourceIds.getStringResId(activity, "open"))));

            // Slots left over after hidden rows were skipped keep no stale row
            for (int i = offset + 1; i <= 5 && i < layouts.size (); i++)
            {
                // Example: with terms, site and maps all empty, offset stays 2, support sits in
                // slot 2, and slots 3 to 5 are hidden. With all of them shown, offset is 5 and the
                // loop starts at 6, so it hides nothing.
                layouts.get (i).setVisibility (View.GONE);
            }
        }
	}

}
