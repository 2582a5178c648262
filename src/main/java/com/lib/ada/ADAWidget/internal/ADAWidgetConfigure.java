package com.lib.ada.ADAWidget.internal;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import res.Layouts;

import widget.WidgetConfig;

public abstract class ADAWidgetConfigure extends Activity {
	/**
	 * Set on every create and never cleared in this class, so it refers to the latest instance.
	 */
	static public Activity currentActivity = null;

	/**
	 * Called only when the launch intent has extras; its returned config is ignored.
	 */
	abstract public WidgetConfig onWidgetCreate(Bundle dataBundle);

	public RelativeLayout rootLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;

		// Set the view layout resource to use.
		setContentView(Layouts.ada_widget_configure);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			onWidgetCreate(extras);
			int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			// The host adds the widget only with an OK result that names its id.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
		} else
			finish();
	}

}
