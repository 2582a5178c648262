/*
 * Shows a settings screen whose layout and three panes are found by resource name, keeps itself in
 * a static weak reference, then calls a hook subclasses can override.
 */
package com.lib.ada.ADAWallpaper.internal;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import app.ResourceIds;

public class ADAWallpaperSettings extends PreferenceActivity {

	/**
	 * Weak, so this static field does not keep a closed activity from being garbage collected.
	 */
	private static WeakReference<ADAWallpaperSettings> settingsRef;

	public static void setInstance(ADAWallpaperSettings instance) {
		settingsRef = new WeakReference<ADAWallpaperSettings>(instance);
	}

	public RelativeLayout layoutCenter;
	RelativeLayout layoutUp, layoutDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(ResourceIds.getLayoutResId(this, "ada_wallpaper"));
			setInstance(this);
			layoutUp = (RelativeLayout) findViewById(ResourceIds.getIdResId(this, "layoutUp"));
			layoutCenter = (RelativeLayout) findViewById(ResourceIds.getIdResId(this, "layoutCenter"));
			layoutDown = (RelativeLayout) findViewById(ResourceIds.getIdResId(this, "layoutDown"));
			// Runs only after all three panes are looked up.
			onLayoutsBound();
		} catch (Exception e) {
			// Any failure while loading the layout or panes closes the screen.
			finish();
		}
	}

	public void onLayoutsBound() {
	}

}
