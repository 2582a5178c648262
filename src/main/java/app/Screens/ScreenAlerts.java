/*
 * Shows the weather alerts of the selected city on a screen placed inside the activity's
 * "container" layout. get finds the screen by id and show and hide use it to avoid adding or
 * removing it twice. initViews wires the done button to the alerts-out transition and then calls
 * populate, which adds one inflated item per alert to alertsContainer.
 */
package app.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.WeatherData;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenAlerts extends BaseScreen {
	LinearLayout alertsContainer = null;
	public ScreenAlerts(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns null when there is no activity, no container, no screen by that id, or an Exception
	 * or OutOfMemoryError occurs during the lookup.
	 */
	public static ScreenAlerts get() {
		try {
			RootActivity r = WeatherApp.activity();
			if(r == null) {
				return null;
			}
			RelativeLayout container = (RelativeLayout)r.findViewById(ResourceIds.getIdResId("container"));
			if (container == null) {
				return null;
			}
			ScreenAlerts alerts = (ScreenAlerts) container.findViewById(ResourceIds.getIdResId("screen_alerts"));
			if (alerts != null) {
				return alerts;
			}
		} catch (Exception ex) {

		}catch(OutOfMemoryError e) {

		}
		return null;
	}

	/**
	 * A non-null result from get means the screen is already on display, so nothing more is added.
	 */
	public static void show() {
		ScreenAlerts alerts = get();
		if (alerts != null) {
			return;
		}
		BaseScreen.showScreen(ResourceIds.getLayoutResId("screen_alerts"), ResourceIds.getIdResId("container"), null, alerts);
	}

	public static void hide() {
		ScreenAlerts alerts = get();
		if (alerts == null) {
			return;
		}
		BaseScreen.hideScreen(null, alerts, true);
	}

	public ScreenAlerts(Context context) {
		super(context);
	}

	public ScreenAlerts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews() {
		try {
			Button alerts_done = (Button) findViewById(ResourceIds.getIdResId("alerts_done"));
			// Leaving goes through WeatherApp.showScreen with the alerts-out screen type, not
			// through hide directly.
			alerts_done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_ALERTS_OUT, true);
				}
			});
			alertsContainer = (LinearLayout) findViewById(ResourceIds.getIdResId("alerts_scrollview_root"));
			populate();
		} catch (Exception ex) {
		} catch (OutOfMemoryError e){

		}
	}

	/**
	 * Does nothing unless the screen is shown, a city is selected and that city has alerts. Each
	 * call appends items to alertsContainer without removing existing ones.
	 */
	public static void populate() {
		ScreenAlerts alerts = get();
		if (alerts==null)
		{
			return;
		}
		WeatherData city = SavedCities.getSelectedCity(WeatherApp.activity());
		if(city == null) {
			return;
		}
		if (!city.hasAlerts())
		{
			return;  // no alerts for the current selected city
		}
		ArrayList<HashMap<String,String>> lar = city.getAlerts();
		LayoutInflater inflater = LayoutInflater.from(WeatherApp.activity());
		// Each alert map becomes one item; a key missing from the map shows as the text "null"
		// after its label, since HashMap.get returns null and string concatenation prints it.
		for (HashMap<String,String> hm : lar) {
			LinearLayout v = (LinearLayout)inflater.inflate(ResourceIds.getLayoutResId("screen_alerts_item"), null,false);
			((TextView)v.findViewById(ResourceIds.getIdResId("alert_issued_by"))).setText("Issued By: " + hm.get("issued_by"));
			((TextView)v.findViewById(ResourceIds.getIdResId("alert_issuing_time"))).setText("Issuing Time: " + hm.get("issuing_time"));
			((TextView)v.findViewById(ResourceIds.getIdResId("alert_broadcast_time"))).setText("Broadcast Time: " + hm.get("broadcast_time"));
			((TextView)v.findViewById(ResourceIds.getIdResId("alert_valid_until"))).setText("Valid Until: " + hm.get("valid_until"));
			((TextView)v.findViewById(ResourceIds.getIdResId("alert_description"))).setText("Brief Description: " + hm.get("description"));
			((TextView)v.findViewById(ResourceIds.getIdResId("alert_message"))).setText("Detailed Description:\n" + hm.get("message"));
			alerts.alertsContainer.addView(v);
		}
	}
}
