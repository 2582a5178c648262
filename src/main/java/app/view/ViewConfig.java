/*
 * Holds global view flags and values read from stored settings. enableAll turns every interaction
 * flag on and then calls refreshState, which sets the same flags apart from pitch and derives
 * landscape and orientation from the atmosphere and quality settings. Both return early with no
 * current activity, leaving the fields unchanged.
 */
package app.view;

import app.RootActivity;
import app.WeatherApp;
import app.city.SettingsStore;

public class ViewConfig {

	public static boolean panEnabled = false;

	public static boolean pitchEnabled = false;
	public static boolean tiltEnabled = false;
	public static boolean rollEnabled = false;
	public static boolean yawEnabled = false;
	public static boolean zoomEnabled = false	;
	public static boolean gestureEnabled = false;

	

	public static boolean landscape=false;
    public static int orientation;
    
	

	/**
	 * Used by CameraController to turn drag distance into rotation.
	 */
	static public float earthRadius = 6373;



	/**
	 * The World Settings which user can control
	 */
	public static void enableAll()
	{
		
		
		
		if (WeatherApp.activity() == null)
		{
			return;
		}
		
		pitchEnabled = true;
		rollEnabled=true;
		zoomEnabled=true;
		panEnabled = true;
		tiltEnabled = true;
		yawEnabled = true;		
		gestureEnabled = true;
		
		
		
		refreshState();
	}
	
	
	public static void refreshState()
	{
		
		RootActivity context = WeatherApp.activity();
		
		
		
		if (context == null)
		{
			return;
		}
		
		
		// Landscape is on only when the atmosphere setting is 0.
		if (SettingsStore.getAtmosphere(context)==0)
		{
			landscape = true;
		}
		else
		{
			landscape = false;
		}
		
		
		rollEnabled=true;
		zoomEnabled=true;
		
		
		panEnabled = true;
		tiltEnabled = true;
		yawEnabled = true;		
		gestureEnabled = true;
		
		
		// - Quality
		
		
		if (SettingsStore.getQuality(context)==2)
		{
			// Quality 2 maps to 0, 1 to 1 and 0 to 2; any other value leaves orientation as it
			// was.
			orientation=0;
		}
		
		if (SettingsStore.getQuality(context)==1)
		{
			orientation=1;
		}
		
		if (SettingsStore.getQuality(context)==0)
		{
			orientation=2;
		}
		
	}





}
