/*
 * Supplies per-device tuning constants, each picked by two WeatherUtils checks: idle devices get
 * lower values, split again by legacy status, and other devices get higher ones. Every getter
 * except getFriction returns the same number in both idle branches. In the camera code shown,
 * getFriction sets the default zoom goal and the min and max steps bound pinch zoom.
 */
package app.view;

import app.util.WeatherUtils;

public class DeviceTuning {

	/**
	 * Idle legacy devices get 0.56, other idle devices 0.632, the rest 0.658.
	 */
	public static float getFriction()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
				return 0.56f;
			}
			else
			{
				return  0.632f;
			}
		}
		else
		{
			return  0.658f;
		}
	
	}
	
	/**
	 * Lower bound for the pinch zoom goal: 0.3 when idle, else 0.5.
	 */
	public static float getMinStep()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
				return 0.3f;
		
				
			}
			else
			{
				return 0.3f;
			
			}
			
		}
		else
		{
			return 0.5f;
		}
	
	}
	
	/**
	 * Upper bound for pinch zoom; pinching well past it can trigger the overzoom handoff.
	 */
	public static float getMaxStep()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
		
				
				return 1.2f;
			}
			else
			{
				return  1.2f;
			
			}
			
		}
		else
		{
			return  2.4f;
		}
	
	}
	
	public static float getSpinRate()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
		

				
				return 1.1f;
			}
			else
			{
				return 1.1f;
			
			}
			
		}
		else
		{
			return 2.2f;
		}
	
	}
	
	public static float getZoomRate()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{

				return 1.2f;
				
			}
			else
			{

				return  1.2f;
			}
			
		}
		else
		{
			 return  2.4f;
		}
	
	}
	
	public static float getFlingSpeed()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{

				return 1.8f;
				
			}
			else
			{
				return 1.8f;
			}
			
		}
		else
		{
			return 3.6f;
		}
	
	}
	
	public static float getOverzoomLimit()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
		
				return 3.0f;

				
			}
			else
			{

				return 3.0f;
			}
			
		}
		else
		{

			return 3.9f;
		}
	
	}
	
	
	
	public static float getDefaultPitch()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{		
				return 2.5f;
			}
			else
			{
				return 2.5f;
			}
			
		}
		else
		{
			
			return 4.3f;
			
		}
	}
	
	public static float getDefaultRoll()
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
				return 1.0f;
			}
			else
			{		
				return 1.0f;
				
			}
			
		}
		else
		{
			return 2.0f;
		}
	}
	
	
	/**
	 * Default pitch plus 1.5 minus the zoom factor in every branch: at zoom 1.0 an idle device
	 * gets 3.0, another gets 4.8.
	 */
	public static float getAdjustedPitch(float zoomFactor)
	{
		if (WeatherUtils.isDeviceIdle())
		{
			if (WeatherUtils.isLegacyDevice())
			{
				return getDefaultPitch() + 1.5f - (zoomFactor * 1.0f);
			}
			else
			{
				return getDefaultPitch() + 1.5f - (zoomFactor * 1.0f);
			}
			
		}
		else
		{
			return getDefaultPitch() + 1.5f - (zoomFactor * 1.0f);
		}
			
	
	}
	
}
