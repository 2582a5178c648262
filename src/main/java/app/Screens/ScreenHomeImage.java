/*
 * Renders the home-screen weather banner into a bitmap owned by an image view. Attaching the view
 * sizes it and installs a blank ARGB_4444 bitmap. refresh then calls loadWeatherData, which fills
 * the static text fields for the selected city, and paints with one of three painters chosen by
 * WeatherUtils.isDeviceIdle and isLegacyDevice. drawBasic lays out a four-by-two text grid, while
 * drawFull and drawAlternate draw six framed parameter cells, a description and four indicator
 * bars, differing in the width they span. All values, the Paint and a scratch Rect are static, so
 * every instance shares them and loading must precede drawing.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.util.ScreenScale;
import app.util.WeatherUtils;
import app.Widget.Widgets.render.ColorPicker;

import ada.drawable.DrawableCache;
import ada.sun.LocalTimeConverter;
import ada.sun.geo.GeoPoint;
import ada.Addons.FontLoader;
import app.Screens.DetailedWeatherView.BarColors;

import com.weathernowapp.premium.R;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * An AppCompatImageView whose picture is a bitmap drawn in code; instances add no fields of their
 * own, and painting changes only the pixels of the bitmap returned by getDrawable.
 */
public class ScreenHomeImage extends android.support.v7.widget.AppCompatImageView
{
	/**
	 * Static display strings filled by loadWeatherData and read by the painters; "--" is the
	 * placeholder drawn before data arrives or when a lookup fails, and labels stay empty until
	 * the resources are read.
	 */
	static String sunsetValue = "--";
	static String uvValue = "--";
	static String magnetValue = "--";
	static String airValue = "--";
	/**
	 * Set true at the start of loadWeatherData, before its early returns, and checked at the top
	 * of every painter; volatile so a write on one thread is visible to a draw on another. Nothing
	 * in this class sets it back to false.
	 */
	static volatile boolean dataReady = false;
	/**
	 * Bitmap size in pixels, computed in onAttachedToWindow; the width follows the same idle and
	 * legacy checks that refresh uses to pick a painter, so the bitmap and the painter agree on
	 * width.
	 */
	static int viewWidth;
	static int viewHeight;
	/**
	 * Base scale read from ScreenScale on attach.
	 */
	static float scale;
	/**
	 * Weather description with HTML entities decoded; each painter wraps it with a StaticLayout.
	 */
	static String description = "";
	static String comfortLabel = "";
	static String comfortValue = "--";
	static String windLabel = "";
	static String windValue = "--";
	/**
	 * In idle mode this receives the lowercased, parenthesized speed unit label rather than a
	 * compass direction, and drawFull and drawAlternate draw it as the small suffix after
	 * windValue.
	 */
	static String windDirection = "--";
	/**
	 * Rotation in degrees for the wind arrow: the reported direction plus 180, so "90" gives 270.
	 * Reset to 0 on each idle-mode load before parsing.
	 */
	static int windAngle = 0;
	/**
	 * Tint for the wind arrow, applied with SRC_ATOP; it stays 0, which is fully transparent,
	 * unless the idle branch derives a Beaufort colour.
	 */
	static int windArrowColor = 0;
	static String visibilityLabel = "";
	static String visibilityValue = "--";
	/**
	 * visibilityUnit and pressureUnit are filled only in idle mode, where the cell painters draw
	 * value and unit at two text sizes; outside idle mode the unit is joined to the value string
	 * instead.
	 */
	static String visibilityUnit = "--";
	static String sunriseLabel = "";
	static String sunriseValue = "--";
	static String pressureLabel = "";
	static String pressureValue = "--";
	static String pressureUnit = "--";
	static String humidityLabel = "";
	static String humidityValue = "--";
	static String dewpointLabel = "";
	static String dewpointValue = "--";
	static String sunsetLabel = "";
	/**
	 * Scratch rectangle reused by every getTextBounds call; each measurement overwrites it, so a
	 * width that is needed later (width1, x, w1, w2) is copied out before the next measurement.
	 */
	static Rect textBounds = new Rect();
	/**
	 * One Paint shared by all instances and all painters; each drawing step sets size, typeface,
	 * colour and alignment before use, because the previous step leaves its own settings behind.
	 */
	static Paint paint = new Paint();

	/**
	 * The constructors only delegate; the bitmap and the layout height are set up later in
	 * onAttachedToWindow.
	 */
	public ScreenHomeImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScreenHomeImage(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ScreenHomeImage(Context context) 
	{
		super(context);
	}

	/**
	 * Redraws the banner into the view's existing bitmap. It needs onAttachedToWindow to have
	 * installed a BitmapDrawable; if the drawable is null or of another type the cast throws and
	 * the empty catch turns the call into a no-op. Data is reloaded before painting so the painter
	 * reads current fields.
	 */
	public static void refresh(ScreenHomeImage homeBannerImage)
	{
		try
		{
			Bitmap bitmap = ((BitmapDrawable)homeBannerImage.getDrawable()).getBitmap();

			// The Canvas wraps the bitmap itself, so every stroke changes the pixels the view
			// already holds; this needs a mutable bitmap, which Bitmap.createBitmap with a width,
			// height and config returns.
			Canvas canvas = new Canvas(bitmap);

			loadWeatherData();

			// The same two checks decide the data shape in loadWeatherData: outside idle mode
			// values carry their units inline for drawBasic, while idle mode stores split value
			// and unit fields and uppercase labels that only drawFull and drawAlternate use.
			if (!WeatherUtils.isDeviceIdle())
				homeBannerImage.drawBasic(canvas);
			else
			{
				if (WeatherUtils.isLegacyDevice())
					homeBannerImage.drawAlternate(canvas);
				else
					homeBannerImage.drawFull(canvas);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Sizes the view and gives it a fresh blank bitmap each time it is attached. Height always
	 * comes from the banner height; width is the full screen size except in one case, where the
	 * button size and icon height are subtracted to match the width drawAlternate paints.
	 */
	@Override
	protected void onAttachedToWindow()
	{   
		super.onAttachedToWindow();
		try
		{
			// The test reads not idle or not legacy; by De Morgan the reduced width applies
			// exactly when the device is both idle and legacy, the same case in which refresh
			// calls drawAlternate.
			if ((!WeatherUtils.isDeviceIdle())
				||
				(
					(!WeatherUtils.isLegacyDevice())
				)
			)
			{
				viewWidth = ScreenScale.getScreenSize();
			}
			else
			{
				viewWidth = ScreenScale.getScreenSize() - ScreenScale.getButtonSize() - ScreenScale.getIconHeight();
			}
			viewHeight = ScreenScale.getBannerHeight();
			scale = ScreenScale.getBaseScale();

			// The cast assumes the parent is a RelativeLayout; with any other parent it throws,
			// and the empty catch then skips the bitmap creation as well, leaving the view without
			// a BitmapDrawable for refresh.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
			layoutParams.height = viewHeight;
			setLayoutParams(layoutParams);

			// ARGB_4444 keeps an alpha channel, so the CLEAR step in each painter can make
			// unpainted areas transparent. createBitmap throws for a zero or negative size, which
			// the catch swallows.
			Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
			setImageBitmap(bitmap);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Label style for drawBasic: 10dp regular font in white with alpha 0x88, left aligned. All
	 * three style helpers reset alignment to LEFT because the idle painters can leave the shared
	 * paint centred.
	 */
	static void setSmallTextStyle(Paint paint)
	{
		paint.setTextSize(ScreenScale.dpToPx(10));
		paint.setTypeface(FontLoader.getRegularFont(WeatherApp.activity()));
		paint.setColor(Color.parseColor("#88ffffff"));
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Value style for drawBasic's grid: 20dp light font in opaque white, left aligned.
	 */
	static void setLargeTextStyle(Paint paint)
	{
		paint.setTextSize(ScreenScale.dpToPx(20));
		paint.setTypeface(FontLoader.getLightFont(WeatherApp.activity()));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Description style for drawBasic: 14dp regular white; drawBasic copies it into a TextPaint so
	 * the StaticLayout receives these settings.
	 */
	static void setMediumTextStyle(Paint paint)
	{
		paint.setTextSize(ScreenScale.dpToPx(14));
		paint.setTypeface(FontLoader.getRegularFont(WeatherApp.activity()));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Fills every static display field for the currently selected city. Fields are first reset to
	 * a label or "--", then each group is computed in its own try block, so a failure in one group
	 * keeps that group's placeholder without stopping the others. Returns early, with all fields
	 * unchanged, when there is no activity or no selected city.
	 */
	static public void loadWeatherData()
	{
		// Set before the null checks, so the painters still run when the fields hold their
		// defaults or values from a previous call.
		dataReady = true;
		RootActivity activity = WeatherApp.activity();
		if (activity == null)
		{
			return;
		}
		// A null city leaves every field as it was, including labels and values from an earlier
		// call.
		WeatherData weatherData = SavedCities.getSelectedCity (activity);
		if (weatherData == null)
		{
			return;
		}
		// Antialiasing and FILL stay on the shared paint for all later drawing; the red colour is
		// replaced by every painter before it draws text.
		paint.setAntiAlias (true);
		paint.setStyle (Paint.Style.FILL);
		paint.setColor (Color.RED);
		description = "--";

		// Labels are looked up by string key through ResourceIds; value fields are reset to "--"
		// here so a group whose try block fails shows the placeholder instead of a stale value.
		Resources resources = activity.getResources();
		comfortLabel = resources.getString(ResourceIds.getStringResId("key_comfort"));
		comfortValue = "--";
		windLabel = resources.getString(ResourceIds.getStringResId("key_Wind"));
		windDirection = "--";
		windValue = "--";
		visibilityLabel = resources.getString(ResourceIds.getStringResId("key_visibility"));
		visibilityUnit = "--";
		visibilityValue = "--";
		sunriseLabel = resources.getString(ResourceIds.getStringResId("key_sunrise"));
		sunriseValue = "--";
		pressureLabel = resources.getString(ResourceIds.getStringResId("key_pressure"));
		pressureUnit = "--";
		pressureValue = "--";
		humidityLabel = resources.getString(ResourceIds.getStringResId("key_humidity"));
		humidityValue = "--";
		dewpointLabel = resources.getString(ResourceIds.getStringResId("key_dewpoint"));
		dewpointValue = "--";
		sunsetLabel = resources.getString(ResourceIds.getStringResId("key_sunset"));
		sunsetValue = "--";

		String preferredTimeZone = null;
		String timeZone = null;
		String sunriseLocalTime = null;
		String sunsetLocalTime = null;
		// Sunrise and sunset are computed only when both coordinates exist; the time zone passed
		// to the converter is "GMT" followed by whatever text getLocalTimeOffset returns. Without
		// coordinates the times stay null, equalsIgnoreCase in the blocks below throws, and both
		// values remain "--".
		if (
				(weatherData.getLatitude() != null)
				&&
				(weatherData.getLongitude() != null)
			)
		{
			Calendar currentTime = Calendar.getInstance();
			long timestamp = currentTime.getTimeInMillis();
			String strUnixTimeStamp = String.valueOf(timestamp);
			timeZone = weatherData.getLocalTimeOffset(WeatherApp.activity());
			preferredTimeZone = "GMT" + timeZone;
			GeoPoint latlonPoint = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
			LocalTimeConverter localTimeConverter = new LocalTimeConverter(latlonPoint, preferredTimeZone);
			sunriseLocalTime = localTimeConverter.getSunrise(currentTime);
			sunsetLocalTime = localTimeConverter.getSunset(currentTime);
		}
		try
		{
			// Entities in the description are decoded by unescapeHtml4, so "&amp;" becomes "&"; if
			// this throws, description keeps the "--" set above.
			description = StringEscapeUtils.unescapeHtml4 (weatherData.getDescription());
		}
		catch (Exception ex)
		{
		}

		//update sunrise data
		try
		{
			String str = "--";
			if (weatherData != null)
			{
				str = WeatherFormatter.formatTime (sunriseLocalTime, false, timeZone, activity);
			}
			// A converter result of "99:99" is treated as no value and shown as "--"; any other
			// time is shown as formatTime returns it with the flag false.
			sunriseValue = "" + (sunriseLocalTime.equalsIgnoreCase("99:99") ? "--" : str);
		}
		catch (Exception exception)
		{
		}
		//update sunset data
		try
		{
			String str = "--";
			if (weatherData != null)
			{
				str = WeatherFormatter.formatTime(sunsetLocalTime, false, timeZone, activity);
			}
			sunsetValue = "" + (sunsetLocalTime.equalsIgnoreCase("99:99") ? "--" : str);
		}
		catch (Exception exception)
		{
		}

		try
		{
			String str = null;
			if (weatherData != null)
			{
				// The degree sign is added only to a real value: 21 becomes "21°", while "--" and
				// null pass through unchanged.
				str = WeatherFormatter2.ForecastFormatter.getTodayComfort(activity, weatherData, true);
			}
			if ((str != null) && (!str.equalsIgnoreCase("--")))
			{
				str += "\u00b0";
			}
			comfortValue = str;
		}
		catch (Exception exception)
		{
		}

		try
		{
			String str = null;
			if (weatherData != null)
			{
				// Same rule as comfort: a degree sign is appended unless the text is null or "--".
				str = WeatherFormatter2.ForecastFormatter.getTodayDewPoint(activity, weatherData, true);
			}
			if ((str != null) && (!str.equalsIgnoreCase("--")))
			{
				str += "\u00b0";
			}
			dewpointValue = str;
		}
		catch (Exception exception)
		{
		}

		// Speed, unit label and direction are read first; when the speed is "--" the direction is
		// blanked so no bare compass text appears. The label always gets the speed unit appended
		// after a space.
		try
		{
			String windSpeedUnit = null;
			String windSpeedText = null;
			String windDirectionText = null;

			if (weatherData != null)
			{
				windSpeedUnit = WeatherFormatter.WindFormatter.getSpeedUnitLabel(activity);
			}
			if (weatherData != null)
			{
				windSpeedText = WeatherFormatter2.getWindSpeedText(activity, weatherData);
			}
			if (weatherData != null)
			{
				windDirectionText = StringEscapeUtils.unescapeHtml4(WeatherFormatter2.getWindText(activity, weatherData));
			}
			windDirectionText = windDirectionText.toUpperCase();
			if (windSpeedText.equalsIgnoreCase("--"))
			{
				windDirectionText = "";
			}
			windLabel = resources.getString(ResourceIds.getStringResId("key_Wind")) + " " + windSpeedUnit;
			// Outside idle mode one combined string is built, speed, a space and the uppercased
			// direction, for drawBasic; a speed of "-" collapses the whole value to "--".
			if (!WeatherUtils.isDeviceIdle())
			{
				windValue = windSpeedText + " " + windDirectionText;
				if (windSpeedText.equalsIgnoreCase("-"))
				{
					windValue = "--";
				}
			}
			else
			{
				// Idle mode splits value and unit so the cell painters can size them differently;
				// the unit goes into windDirection, and the direction text is instead joined to
				// the uppercase label in the idle block at the end of this method.
				windDirection = WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(activity, false).toLowerCase();
				windValue = windSpeedText;
				if (windSpeedText.equalsIgnoreCase("-"))
				{
					windValue = "--";
					windDirection = "--";
				}
				windAngle = 0;
				windArrowColor = Color.TRANSPARENT;
				String windAngleText = weatherData.getWindDir();
				if ((windAngleText != null) && (!WeatherUtils.isBlank(windAngleText)))
				{
					// The arrow art is turned by the reported direction plus 180 degrees; "270"
					// gives 450, which Canvas.rotate draws the same as 90. A non-numeric direction
					// throws here and the catch below resets the wind texts.
					windAngle = Integer.parseInt(windAngleText) + 180;
				}
				// The Beaufort number is derived from the display string and clamped to 12 before
				// choosing the colour, so a value of 14 uses the colour for 12.
				int windSpeedBeaufort = WeatherFormatter.WindConverter.toBeaufort(windValue);
				windArrowColor = WeatherFormatter.WindFormatter.getWindSpeedColor(windSpeedBeaufort > 12 ? 12 : windSpeedBeaufort);
			}
		}
		catch (Exception exception)
		{
			// On any failure in this group the label loses its unit and both wind texts fall back
			// to "--"; windAngle and windArrowColor keep whatever was set before the failure.
			windLabel = resources.getString(ResourceIds.getStringResId("key_Wind"));
			windValue = "--";
			windDirection = "--";
		}

		//update pressure data
		try
		{
			String pressureStr = null;
			if (weatherData != null)
			{
				pressureStr = WeatherFormatter.formatPressure(weatherData, activity);
			}

			String pressureUnits = null;
			if (weatherData != null)
			{
				pressureUnits = WeatherFormatter.PressureConverter.getPressureUnitLabel(activity);
			}

			// When the default language is Russian and the unit label equals the torr label,
			// ignoring case, a shorter literal replaces it before it is used in the label and
			// suffix.
			String lang = Locale.getDefault().getLanguage();
			if(pressureUnits.equalsIgnoreCase(activity.getResources().getString(ResourceIds.getStringResId("key_torr"))) && lang.equalsIgnoreCase("ru"))
			{
				pressureUnits = "мм";
			}

			pressureValue = pressureStr;

			// The pressure label carries the unit in parentheses after a space; idle mode also
			// stores the lowercased unit for the small suffix in the pressure cell.
			pressureLabel = resources.getString(ResourceIds.getStringResId("key_pressure")) + " (" + pressureUnits + ")";

			if (WeatherUtils.isDeviceIdle())
			{
				pressureUnit = pressureUnits.toLowerCase();
			}

			// A "-" from the formatter is widened to "--", the placeholder the idle painters test
			// before drawing the value-and-unit group.
			if (pressureStr.equalsIgnoreCase("-"))
			{
				pressureValue = "--";
			}
		}
		catch (Exception exception)
		{
		}
		//update Humidity data
		try
		{
			String humidityStr = null;
			if (weatherData != null)
			{
				humidityStr = WeatherFormatter2.ForecastFormatter.getTodayHumidity(activity, weatherData);
			}
			if (humidityStr.equalsIgnoreCase("-"))
			{
				humidityValue = "--";
			}
			// A percent sign is appended only to real values, so "65" becomes "65%".
			if ((humidityStr != null) && (!humidityStr.equalsIgnoreCase("--")) && (!humidityStr.equalsIgnoreCase("-")))
			{
				humidityStr += "%";
			}
			humidityValue = humidityStr;
		}
		catch (Exception exception)
		{
		}
		//updatevisibility data
		try
		{
			String visibilityStr = null;
			if (weatherData != null)
			{
				visibilityStr = WeatherFormatter2.ForecastFormatter.getTodayVisibility(activity, weatherData);
			}

			// Outside idle mode the distance unit is appended after a space, while the
			// placeholders "--" and "-" stay bare; in idle mode the unit is kept in visibilityUnit
			// and the value stays bare for the two-size drawing.
			if (!WeatherUtils.isDeviceIdle())
			{
				if ((!visibilityStr.equalsIgnoreCase("--")) && (!visibilityStr.equalsIgnoreCase("-")))
				{
					visibilityStr += " " + WeatherFormatter.getDistanceUnitLabel(activity);
				}
			}
			else
			{
				visibilityUnit = WeatherFormatter.getDistanceUnitLabel(activity);
			}
			visibilityValue = visibilityStr;
		}
		catch (Exception exception)
		{
		}

		// Idle mode uppercases all six cell labels, replacing the unit-bearing wind and pressure
		// labels built above, and loads the three indicator values that only drawFull and
		// drawAlternate draw as bars.
		if (WeatherUtils.isDeviceIdle())
		{
			comfortLabel = resources.getString(R.string.key_comfort).toUpperCase();
			humidityLabel = resources.getString(R.string.key_humidity).toUpperCase();
			try
			{
				String windSpeedUnit = null;
				String windSpeedText = null;
				String windDirectionText = null;

				if (weatherData != null)
				{
					windSpeedUnit = WeatherFormatter.WindFormatter.getSpeedUnitLabel(activity);
				}
				if (weatherData != null)
				{
					windSpeedText = WeatherFormatter2.getWindSpeedText(activity, weatherData);
				}
				if (weatherData != null)
				{
					windDirectionText = StringEscapeUtils.unescapeHtml4(WeatherFormatter2.getWindText(activity, weatherData));
				}
				windDirectionText = windDirectionText.toUpperCase();
				// With a real speed the wind label becomes the uppercased label, a space and the
				// uppercased direction text; with "--" the label stands alone, and any failure
				// here also leaves it alone.
				if (windSpeedText.equalsIgnoreCase("--"))
				{
					windLabel = resources.getString(R.string.key_Wind).toUpperCase();
				}
				else
				{
					windLabel = resources.getString(R.string.key_Wind).toUpperCase() + " " + windDirectionText;
				}
			}
			catch (Exception exception)
			{
				windLabel = resources.getString(R.string.key_Wind).toUpperCase();
			}
			pressureLabel = resources.getString(R.string.key_pressure).toUpperCase();
			dewpointLabel = resources.getString(R.string.key_dewpoint).toUpperCase();
			visibilityLabel = resources.getString(R.string.key_visibility).toUpperCase();

			// These three values are loaded only in idle mode; outside it they keep their previous
			// contents, and drawBasic does not draw them.
			uvValue = weatherData == null ? "--" : WeatherFormatter2.getUvIndex(activity, weatherData);
			magnetValue = weatherData == null ? "--" : WeatherFormatter2.getGeomagnetic(activity, weatherData);
			airValue = weatherData == null ? "--" : WeatherFormatter2.getTodayDateLabel(activity, weatherData);
		}
	}

	/**
	 * Paints the idle-mode banner across the full screen width: background, six framed cells with
	 * icons, labels and values, a centred description, then four bars for the UV value, the magnet
	 * value, the air value and sunrise and sunset. Any exception ends the drawing at that point,
	 * keeping whatever was already drawn. It reads the static fields, so loadWeatherData must run
	 * first.
	 */
	void drawFull(Canvas canvas)
	{
		if (!dataReady)
		{
			return;
		}
		try
		{
			float w;
			int iconSize;
			float topY;

			//draw background image
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			RootActivity activity = WeatherApp.activity();
			if (activity == null)
			{
				return;
			}
			// The canvas state is saved here and restored at the end; each translate in between is
			// undone by a matching negative translate, so positions stay absolute.
			canvas.save();
			// The background is stretched to screen width by banner height and tinted with
			// MULTIPLY against opaque 0xff00ff00, which keeps only the green channel of each
			// pixel; the filter is cleared afterwards so the drawable object does not keep the
			// tint.
			Drawable drawable = DrawableCache.loadSystemResourceDrawable(activity, "___bg_d");
			if (drawable != null)
			{
				int iconWidth = 0;
				int iconHeight = 0;

				iconWidth = ScreenScale.getScreenSize();
				iconHeight = ScreenScale.getBannerHeight();
				drawable.setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);
				drawable.setBounds(0, 0, iconWidth, iconHeight);
				drawable.draw(canvas);
				drawable.clearColorFilter();
			}

			// rounded frames behind the six parameter cells
			int numberOfParameters = 6;
			// Six equal cells across the screen; getScreenSize is assigned to the int viewWidth in
			// onAttachedToWindow, so this is integer division: 1080 and 1081 both give 180. Each
			// frame is 41dp wide with ltop1 = (w - lw) / 2 as its inset within a cell, and its
			// height is lw times a fixed factor.
			w = ScreenScale.getScreenSize() / numberOfParameters;
			float lw = ScreenScale.dpToPx(41.0f);
			int lh = (int)(0.7096774f * lw);
			float ltop1 = (w - lw) / 2;
			float ltop = (ScreenScale.dpToPx(39.9f));

			{
				// Each of the six frames is filled with translucent black and then outlined with a
				// faint white stroke on the same rectangle; the left edge moves one cell width w
				// between frames.
				Paint fill = new Paint();
				Paint stroke = new Paint();
				RectF rectF = new RectF();
				int fillColor = Color.parseColor("#4c000000");
				int strokeColor = Color.parseColor("#1effffff");
				float strokeWidth = ScreenScale.dpToPx(0.4f);
				int radius = ScreenScale.dpToPx(3.66f);
				fill.setAntiAlias(true);
				fill.setStyle(Paint.Style.FILL);
				fill.setColor(fillColor);
				stroke.setAntiAlias(true);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(strokeWidth);
				stroke.setColor(strokeColor);
				float lleft = ltop1;
				float ltopy = ltop;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
			}

			float left;
			// Icons are 9.8dp squares at a fixed top; cell k's icon left edge is (w - iconSize) /
			// 2 + ltop1 + k * w. With w 180, iconSize 29 and ltop1 28.5, cell 0 starts at 75.5 +
			// 28.5 = 104.
			iconSize = ScreenScale.dpToPx(9.8f);
			topY = ScreenScale.dpToPx(41.8f);

			Drawable iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_comfort");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 0;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_humidity");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 1;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_wind");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 2;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			// The arrow is drawn over the wind icon's centre: the canvas moves to that centre,
			// rotates by windAngle, and the drawable is bounded around the origin so it spins in
			// place. iconSize / 2 is integer division, so a 29 px icon gets bounds -14 to 14.
			// Rotation and translation are undone in reverse order, and SRC_ATOP tints only the
			// arrow's opaque pixels.
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_wind_arrow");
			if (iconDrawable != null)
			{
				iconDrawable.setColorFilter(windArrowColor, PorterDuff.Mode.SRC_ATOP);
				float l = (w - iconSize) / 2 + (ltop1 + w * 2) + (iconSize / 2);
				float t = ((topY) + (iconSize / 2));
				canvas.translate(l, t);
				canvas.rotate(windAngle);
				iconDrawable.setBounds((int)(-iconSize / 2), (int)(-iconSize / 2), (int)(iconSize / 2), (int)(iconSize / 2));
				iconDrawable.draw(canvas);
				canvas.rotate(-windAngle);
				canvas.translate(-l, -t);
				iconDrawable.clearColorFilter();
			}
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_pressure");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 3;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_dewpoint");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 4;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_visible");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 5;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			// Labels are centred at ltop1 + w / 2 plus one cell width per column, in 4dp
			// half-transparent white; their order (comfort, humidity, wind, pressure, dewpoint,
			// visibility) must match the icon order above.
			float labelTextY = ScreenScale.dpToPx(56.6f);
			float labelTextX = ltop1 + w / 2;

			paint.setTextSize(ScreenScale.dpToPx(4.0f));
			paint.setTypeface(FontLoader.getRegularFont(activity));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(comfortLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(humidityLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(windLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(pressureLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(dewpointLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(visibilityLabel, labelTextX, labelTextY, paint);

			paint.setTextSize(ScreenScale.dpToPx(10.0f));
			paint.setTypeface(FontLoader.getLightFont(activity));
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);

			float valueSize1 = ScreenScale.dpToPx(10.0f);
			float valueSize2 = ScreenScale.dpToPx(6.0f);

			labelTextY = ScreenScale.dpToPx(67);
			labelTextX = ltop1 + w / 2;
			canvas.drawText(comfortValue, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(humidityValue, labelTextX, labelTextY, paint);
			labelTextX += w;
			// A value with a unit is drawn as one centred group: width1 is the value plus a
			// trailing "i" at 10dp, which leaves a small gap, and width2 the unit at 6dp. The
			// group's left edge is the cell centre minus half their sum, and the unit starts
			// width1 further right. With centre 390, width1 80 and width2 30, the value starts at
			// 335 and the unit at 415.
			if (windValue.equalsIgnoreCase("--"))
			{
				canvas.drawText(windValue, labelTextX, labelTextY, paint);
			}
			else
			{
				paint.getTextBounds(windValue + "i", 0, windValue.length() + 1, textBounds);
				float width1 = textBounds.width();
				paint.setTextSize(valueSize2);
				paint.getTextBounds(windDirection, 0, windDirection.length(), textBounds);
				float width2 = textBounds.width();
				float dw = (width1 + width2) / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(windDirection, labelTextX - dw + width1, labelTextY, paint);
				paint.setTextSize(valueSize1);
				canvas.drawText(windValue + " ", labelTextX - dw, labelTextY, paint);
				// Size and alignment go back to 10dp and CENTER so the next cell's plain value is
				// centred as before.
				paint.setTextAlign(Paint.Align.CENTER);
			}
			labelTextX += w;
			// Same value-plus-unit grouping as the wind cell, with pressureUnit as the small
			// suffix; the plain "--" is centred alone.
			if (pressureValue.equalsIgnoreCase("--"))
			{
				canvas.drawText(pressureValue, labelTextX, labelTextY, paint);
			}
			else
			{
				paint.getTextBounds(pressureValue + "i", 0, pressureValue.length() + 1, textBounds);
				float width1 = textBounds.width();
				paint.setTextSize(valueSize2);
				paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
				float width2 = textBounds.width();
				float dw = (width1 + width2) / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(pressureUnit, labelTextX - dw + width1, labelTextY, paint);
				paint.setTextSize(valueSize1);
				canvas.drawText(pressureValue + " ", labelTextX - dw, labelTextY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			labelTextX += w;
			canvas.drawText(dewpointValue, labelTextX, labelTextY, paint);
			labelTextX += w;
			// Same grouping again with visibilityUnit; the order of size changes matters, because
			// the unit must be measured at the small size and the value drawn at the large one.
			if (visibilityValue.equalsIgnoreCase("--"))
			{
				canvas.drawText(visibilityValue, labelTextX, labelTextY, paint);
			}
			else
			{
				paint.getTextBounds(visibilityValue + "i", 0, visibilityValue.length() + 1, textBounds);
				float width1 = textBounds.width();
				paint.setTextSize(valueSize2);
				paint.getTextBounds(visibilityUnit, 0, visibilityUnit.length(), textBounds);
				float width2 = textBounds.width();
				float dw = (width1 + width2) / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(visibilityUnit, labelTextX - dw + width1, labelTextY, paint);
				paint.setTextSize(valueSize1);
				canvas.drawText(visibilityValue + " ", labelTextX - dw, labelTextY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}


			paint.setTextSize(ScreenScale.dpToPx(7));
			paint.setTypeface(FontLoader.getRegularFont(activity));
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			TextPaint textPaint = new TextPaint(paint);
			int availableWidth = ScreenScale.getScreenSize();
			int y1 = ScreenScale.dpToPx(63);
			// The description wraps at the screen width less 52dp with centred lines; y1 then
			// steps up 8.5dp per extra line, from 63dp for one line through 54.5 and 46 to 37.5dp
			// for four or more.
			StaticLayout staticLayout = new StaticLayout(description, textPaint, availableWidth - ScreenScale.dpToPx(52), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
			int lineCount = staticLayout.getLineCount();

			// more lines move the description block upwards
			if (lineCount > 1)
			{
				y1 = ScreenScale.dpToPx(54.5f);
			}
			if (lineCount > 2)
			{
				y1 = ScreenScale.dpToPx(46.0f);
			}
			if (lineCount > 3)
			{
				y1 = ScreenScale.dpToPx(37.5f);
			}


			// StaticLayout reports the width it was given, so deltaX is half the 52dp margin, 78
			// px on a 1080 px screen where 52dp is 156 px; deltaY centres the block's height
			// within y1, using integer division.
			int h = staticLayout.getHeight();
			int layoutWidth = staticLayout.getWidth();

			float deltaX = (availableWidth - layoutWidth) / 2;
			float deltaY = (y1 - h) / 2;

			canvas.translate(deltaX, deltaY);
			staticLayout.draw(canvas);
			canvas.translate(-deltaX, -deltaY);


			Typeface regularFont = FontLoader.getRegularFont (activity);
			Typeface lightFont = FontLoader.getLightFont (activity);
			Typeface boldFont = FontLoader.getBoldFont (activity);
			// Bar geometry shared by the four indicators: 50dp bars, 0.6dp tall, centred on
			// barsTop + yy, with captions on the baseline barsTop. delta places the first bar at
			// uleft and the last ending uleft from the right edge: on 1080 px with uleft 20 and
			// barWidth 150, delta is (1080 - 40 - 600) / 3 + 150 ≈ 296.7, and the fourth bar spans
			// 910 to 1060.
			float yy = ScreenScale.dpToPx(5.8f);
			float barWidth = ScreenScale.dpToPx(50.0f);
			float halfBarWidth = barWidth / 2.0f;
			float halfBarHeight = ScreenScale.dpToPx(0.6f) / 2.0f;
			float markerSize = ScreenScale.dpToPx(6.2f);
			float halfMarkerWidth = markerSize / 2.0f;
			float halfMarkerHeight = ScreenScale.dpToPx(5.6f) / 2.0f;
			float uleft = ScreenScale.dpToPx(6.6f);
			int uv = 0;
			float barsTop = ScreenScale.dpToPx(77.8f);
			float delta = (ScreenScale.getScreenSize() - uleft - uleft - barWidth - barWidth - barWidth - barWidth) / 3.0f + barWidth;
			String st = uvValue;

			// Each bar drawable is bounded around the origin after translating to the bar's
			// centre, then the translation is undone.
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_uv_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}

			// Captions are placed so their visible left edge sits at uleft by subtracting
			// textBounds.left; the caption width x then places the value 2dp, or the placeholder
			// 1.2dp, to its right.
			String u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_UV")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(ScreenScale.dpToPx(4f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop, paint);
			int x = textBounds.width();

			// A blank value draws a grey "--"; otherwise spaces are removed and the text is parsed
			// as an integer, which throws for non-numeric text and ends the whole draw through the
			// outer catch.
			if (WeatherUtils.isBlank(st))
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(ScreenScale.dpToPx(4.4f));
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				canvas.drawText("--", uleft - textBounds.left + x + ScreenScale.dpToPx(1.2f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
			}
			else
			{
				u = st.replace(" ", "");
				uv = Integer.parseInt(u);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(ScreenScale.dpToPx(6.6f));
				int color = ColorPicker.ColorScale.getColor(u);
				paint.setColor(color);
				paint.getTextBounds(st, 0, st.length(), textBounds);
				canvas.drawText(st, uleft - textBounds.left + x + ScreenScale.dpToPx(2.0f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
				Drawable drawableUV = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(uv, true), activity);
				// The marker slides along the bar in proportion to the index, capped at 11. With
				// barWidth 150, markerSize 19, uleft 20 and a value of 5: 5 * 131 / 11 ≈ 59.5,
				// plus 20 and the 9.5 half-marker gives 89. A black rectangle the height of the
				// bar is drawn under the marker before the marker itself.
				float markerX = (uv > 11 ? 11 : uv) * (barWidth - markerSize) / 11.0f + uleft + halfMarkerWidth;

				if (drawableUV != null)
				{
					float t = barsTop + yy;
					canvas.translate(markerX, t);
					paint.setColor(Color.BLACK);
					int markerLeft = (int)(-halfMarkerWidth);
					int markerRight = (int)(halfMarkerWidth);
					canvas.drawRect(markerLeft, (int)(-halfBarHeight), markerRight, (int)(halfBarHeight), paint);
					drawableUV.setBounds(markerLeft, (int)(-halfMarkerHeight), markerRight, (int)(halfMarkerHeight));
					drawableUV.draw(canvas);
					canvas.translate(-markerX, -t);
				}

			}
			st = magnetValue;
			uleft += delta;
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_kp_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}

			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_magnet")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(ScreenScale.dpToPx(4f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop, paint);
			x = textBounds.width();
			// The magnet value is drawn only when it is not null, empty, "-" or "--"; any other
			// text must parse as an integer after spaces are removed.
			if ((st != null) && (!st.equalsIgnoreCase("")) && (!st.equalsIgnoreCase("-")) && (!st.equalsIgnoreCase("--")))
			{
				u = st.replace(" ", "");
				uv = Integer.parseInt(u);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(ScreenScale.dpToPx(6.6f));
				int color = BarColors.getKpColor(uv);
				paint.setColor(color);
				paint.getTextBounds(st, 0, st.length(), textBounds);
				canvas.drawText(st, uleft - textBounds.left + x + ScreenScale.dpToPx(2.0f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
				Drawable drawableKp = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(uv, true), activity);
				float kpHalfWidth = halfMarkerWidth * 1.2f;
				float kpHalfHeight = halfMarkerHeight * 1.2f;
				// The magnet scale caps at 9 and its marker is 1.2 times the UV marker; a value of
				// 4 with the numbers above gives 4 * 131 / 9 ≈ 58.2, plus 20 and the 11.4
				// half-width, about 89.6.
				float markerX = (uv > 9 ? 9 : uv) * (barWidth - markerSize) / 9.0f + uleft + kpHalfWidth;

				if (drawableKp != null)
				{
					float t = barsTop + yy;
					canvas.translate(markerX, t);
					paint.setColor(Color.BLACK);
					canvas.drawRect((int)(-halfMarkerWidth), (int)(-halfBarHeight), (int)(halfMarkerWidth), (int)(halfBarHeight), paint);
					drawableKp.setBounds((int)(-kpHalfWidth), (int)(-kpHalfHeight), (int)(kpHalfWidth), (int)(kpHalfHeight));
					drawableKp.draw(canvas);
					canvas.translate(-markerX, -t);
				}
			}
			else
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(ScreenScale.dpToPx(4.4f));
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				canvas.drawText("--", uleft - textBounds.left + x + ScreenScale.dpToPx(1.2f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
			}
			// The air bar follows the same caption, placeholder and parse steps as the UV bar, one
			// delta further right.
			st = airValue;
			uleft += delta;
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_air_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}
			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_air")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(ScreenScale.dpToPx(4f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop, paint);
			x = textBounds.width();
			if (WeatherUtils.isBlank(st))
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(ScreenScale.dpToPx(4.4f));
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				canvas.drawText("--", uleft - textBounds.left + x + ScreenScale.dpToPx(1.2f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
			}
			else
			{
				u = st.replace(" ", "");
				uv = Integer.parseInt(u);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(ScreenScale.dpToPx(6.6f));
				int color = BarColors.getUvColor(uv);
				paint.setColor(color);
				paint.getTextBounds(st, 0, st.length(), textBounds);
				canvas.drawText(st, uleft - textBounds.left + x + ScreenScale.dpToPx(2.0f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
				Drawable drawableAir = DrawableCache.loadSystemResourceDrawable(activity, "info_air_bar_beg_2");
				float airHalfWidth = halfMarkerWidth * 1.35f;
				float airHalfHeight = halfMarkerHeight * 1.35f;
				// The air value caps at 340, with a marker 1.35 times the base size over a black
				// backing 0.8 times the base width; 170 lands halfway along the travel: 170 * 131
				// / 340 = 65.5, plus uleft 20 and the 12.8 half-width.
				float markerX = (uv > 340 ? 340 : uv) * (barWidth - markerSize) / 340.0f + uleft + airHalfWidth;

				if (drawableAir != null)
				{
					float t = barsTop + yy;
					canvas.translate(markerX, t);
					paint.setColor(Color.BLACK);
					canvas.drawRect((int)(-halfMarkerWidth * 0.8f), (int)(-halfBarHeight), (int)(0.8f * halfMarkerWidth), (int)(halfBarHeight), paint);
					drawableAir.setBounds((int)(-airHalfWidth), (int)(-airHalfHeight), (int)(airHalfWidth), (int)(airHalfHeight));
					drawableAir.draw(canvas);
					canvas.translate(-markerX, -t);
				}
			}
			// After this third advance uleft is the left edge of the fourth slot, the sunrise and
			// sunset bar.
			uleft += delta;

			int sunRise = 0;
			// The city is read again because the small suffix texts and the day length are
			// computed here rather than stored by loadWeatherData; without a city the method
			// returns after the first three bars.
			WeatherData weatherData = SavedCities.getSelectedCity (activity);
			if (weatherData == null)
			{
				return;
			}
			String timeZone = null;
			String sunriseLocalTime = null;
			String sunsetLocalTime = null;
			if (
					(weatherData.getLatitude() != null)
					&&
					(weatherData.getLongitude() != null)
			)
			{
				Calendar currentTime = Calendar.getInstance();
				long timestamp = currentTime.getTimeInMillis();
				String strUnixTimeStamp = String.valueOf(timestamp);
				timeZone = weatherData.getLocalTimeOffset(WeatherApp.activity());
				String preferredTimeZone = "GMT" + timeZone;
				GeoPoint latlonPoint = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
				LocalTimeConverter localTimeConverter = new LocalTimeConverter(latlonPoint, preferredTimeZone);
				sunriseLocalTime = localTimeConverter.getSunrise(currentTime);
				sunsetLocalTime = localTimeConverter.getSunset(currentTime);
			}
			// string1 holds the sunrise time and strRiseAMPM the formatTime result with the flag
			// true, drawn small and bold after it. "99:99" blanks both and sets sunRise to -1,
			// which suppresses the day length; an exception, as with null times when coordinates
			// are missing, falls back to "--" and an empty suffix.
			String string1 = "--";
			String strRiseAMPM = "";
			try
			{
				string1 = weatherData == null ? "--" : WeatherFormatter.formatTime (sunriseLocalTime, false, timeZone, activity);
				strRiseAMPM = WeatherFormatter.formatTime (sunriseLocalTime, true, timeZone, activity);
				if (sunriseLocalTime.equalsIgnoreCase("99:99"))
				{
					string1 = "--";
					strRiseAMPM = "";
					sunRise = -1;
				}
			}
			catch (Exception exception)
			{
				string1 = "--";
				strRiseAMPM = "";
			}
			String string2 = "--";
			String strSetAMPM = "";
			try
			{
				string2 = weatherData == null ? "--" : WeatherFormatter.formatTime (sunsetLocalTime, false, timeZone, activity);
				strSetAMPM = WeatherFormatter.formatTime (sunsetLocalTime, true, timeZone, activity);
				if (sunsetLocalTime.equalsIgnoreCase("99:99"))
				{
					string2 = "--";
					strSetAMPM = "";
					sunRise = -1;
				}
			}
			catch (Exception exception)
			{
				string2 = "--";
				strSetAMPM = "";
			}

			// Day length is set time minus rise time in minutes, shown as hours, a colon and
			// two-digit minutes: rise "06:15" (375) and set "18:40" (1120) give 745 minutes,
			// "12:25"; 605 minutes gives "10:05". With sunRise at -1 the text is empty, and a
			// parse failure also leaves it empty.
			String timeDayLengthFormatted = "";
			try
			{
				String[] tokensRiseTime = sunriseLocalTime.split(":");
				String[] tokensSetTime = sunsetLocalTime.split(":");
				int riseHours = Integer.parseInt(tokensRiseTime[0]);
				int riseMinutes = Integer.parseInt(tokensRiseTime[1]);
				int setHours = Integer.parseInt(tokensSetTime[0]);
				int setMinutes = Integer.parseInt(tokensSetTime[1]);
				int riseTime = riseHours * 60 + riseMinutes;
				int setTime = setHours * 60 + setMinutes;
				int dayLength = setTime - riseTime;
				int timeDayLengthHours;
				int timeDayLengthMinutes;
				if (sunRise == -1)
				{
					timeDayLengthFormatted = "";
				}
				else
				{
					timeDayLengthHours = (int) (dayLength / 60);
					timeDayLengthMinutes = dayLength % 60;
					timeDayLengthFormatted = "" + timeDayLengthHours + ":" + (timeDayLengthMinutes < 10 ? "0" : "") + timeDayLengthMinutes;
				}
			}
			catch (Exception exception)
			{
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_susn_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}

			// The info_day_2 image is centred over the bar just below barsTop, with bounds from
			// -dayWidth to +dayWidth, so it spans twice the 21dp width, and a height that is a
			// fixed fraction of that width.
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_day_2");
			if (iconDrawable != null)
			{
				float dayWidth = ScreenScale.dpToPx(21);
				float dayHeight = 0.27046263f * dayWidth;
				float l = uleft + halfBarWidth;
				float t = barsTop + ScreenScale.dpToPx(1.3f);
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-dayWidth), (int)(-dayHeight), (int)(dayWidth), (int)(dayHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}
			// The sunrise caption is left-aligned at uleft and the sunset caption right-aligned to
			// the bar's end by subtracting textBounds.right, both 2.5dp above barsTop.
			paint.setTypeface(boldFont);
			paint.setTextSize(ScreenScale.dpToPx(3.3f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.setTextAlign(Paint.Align.LEFT);
			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_sunrise")).toUpperCase();
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop - ScreenScale.dpToPx(2.5f), paint);
			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_sunset")).toUpperCase();
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft + barWidth - textBounds.right, barsTop - ScreenScale.dpToPx(2.5f), paint);
			// yy is lowered only after the bars were drawn, so just the time texts use the new
			// value; the suffix baseline y1_ sits a further 1.7dp higher, raising the small
			// suffix. uv is reused from here on as a pixel text size, not an index.
			yy -= ScreenScale.dpToPx(1.4f);
			float y1_ = yy - ScreenScale.dpToPx(1.7f);
			int cH = ScreenScale.dpToPx(1.0f);
			uv = ScreenScale.dpToPx(4.5f);
			int uv2 = ScreenScale.dpToPx(2.0f);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(uv);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(string1, 0, string1.length(), textBounds);
			// The sunrise time starts at uleft, and its width w1 places the suffix cH (1dp) to its
			// right.
			canvas.drawText(string1, uleft - textBounds.left, barsTop + yy, paint);
			int w1 = textBounds.width();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(boldFont);
			paint.setTextSize(uv2);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(strRiseAMPM, 0, strRiseAMPM.length(), textBounds);
			canvas.drawText(strRiseAMPM, uleft - textBounds.left + w1 + cH, barsTop + y1_, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(regularFont);
			paint.setTextSize(uv);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(timeDayLengthFormatted, 0, timeDayLengthFormatted.length(), textBounds);
			// The day length is centred over the middle of the bar, between the two times.
			canvas.drawText(timeDayLengthFormatted, uleft + halfBarWidth, barsTop + yy, paint);
			int w2;
			// The sunset group is right-aligned: the suffix ends at the bar's right edge, and w2,
			// the suffix width plus the 1dp gap or 0 with no suffix, shifts the time left so it
			// ends just before the suffix.
			if (!strSetAMPM.equalsIgnoreCase(""))
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(boldFont);
				paint.setTextSize(uv2);
				paint.setColor(Color.parseColor("#FFFFFF"));
				paint.getTextBounds(strSetAMPM, 0, strSetAMPM.length(), textBounds);
				canvas.drawText(strSetAMPM, uleft + barWidth - textBounds.right, barsTop + y1_, paint);
				w2 = (int)(textBounds.width() + cH);
			}
			else
			{
				w2 = 0;
			}
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(uv);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(string2, 0, string2.length(), textBounds);
			canvas.drawText(string2, uleft + barWidth - textBounds.right - w2, barsTop + yy, paint);
			canvas.restore();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Paints the same layout as drawFull but confined to displayWidth, the screen width less the
	 * button size and icon height, which equals the bitmap width onAttachedToWindow allots when
	 * the device is idle and legacy. The cell width, the description's wrap width and offset, and
	 * the bar spacing all come from displayWidth; every other size and position matches drawFull.
	 */
	void drawAlternate(Canvas canvas)
	{
		if (!dataReady)
		{
			return;
		}
		try
		{
			float w;
			int iconSize;
			float topY;

			//draw background image
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			RootActivity activity = WeatherApp.activity();
			if (activity == null)
			{
				return;
			}
			canvas.save();
			// A 1080 px screen with 120 px buttons and 60 px icons leaves 900 px here, so nothing
			// is drawn past the narrower bitmap.
			int displayWidth = ScreenScale.getScreenSize() - ScreenScale.getButtonSize() - ScreenScale.getIconHeight();
			Drawable drawable = DrawableCache.loadSystemResourceDrawable(activity, "___bg_d");
			if (drawable != null)
			{
				int iconHeight = 0;

				iconHeight = ScreenScale.getBannerHeight();
				drawable.setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);
				drawable.setBounds(0, 0, displayWidth, iconHeight);
				drawable.draw(canvas);
			}

			// rounded frames behind the six parameter cells
			int numberOfParameters = 6;
			// With displayWidth 900, each cell is 150 px and, for a 123 px frame, ltop1 is (150 -
			// 123) / 2 = 13.5.
			w = displayWidth / numberOfParameters;
			float lw = ScreenScale.dpToPx(41.0f);
			int lh = (int)(0.7096774f * lw);
			float ltop1 = (w - lw) / 2;
			float ltop = (ScreenScale.dpToPx(39.9f));

			{
				Paint fill = new Paint();
				Paint stroke = new Paint();
				RectF rectF = new RectF();
				int fillColor = Color.parseColor("#4c000000");
				int strokeColor = Color.parseColor("#1effffff");
				float strokeWidth = ScreenScale.dpToPx(0.4f);
				int radius = ScreenScale.dpToPx(3.66f);
				fill.setAntiAlias(true);
				fill.setStyle(Paint.Style.FILL);
				fill.setColor(fillColor);
				stroke.setAntiAlias(true);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(strokeWidth);
				stroke.setColor(strokeColor);
				float lleft = ltop1;
				float ltopy = ltop;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
				lleft += w;
				rectF.set(lleft, ltopy, lleft + lw, ltopy + lh);
				canvas.drawRoundRect(rectF, radius, radius, fill);
				canvas.drawRoundRect(rectF, radius, radius, stroke);
			}

			float left;
			iconSize = ScreenScale.dpToPx(9.8f);
			topY = ScreenScale.dpToPx(41.8f);

			Drawable iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_comfort");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 0;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_humidity");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 1;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_wind");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 2;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			// The wind arrow uses the same translate, rotate, draw and undo sequence as drawFull,
			// centred on the third cell's icon.
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_wind_arrow");
			if (iconDrawable != null)
			{
				iconDrawable.setColorFilter(windArrowColor, PorterDuff.Mode.SRC_ATOP);
				float l = (w - iconSize) / 2 + (ltop1 + w * 2) + (iconSize / 2);
				float t = ((topY) + (iconSize / 2));
				canvas.translate(l, t);
				canvas.rotate(windAngle);
				iconDrawable.setBounds((int)(-iconSize / 2), (int)(-iconSize / 2), (int)(iconSize / 2), (int)(iconSize / 2));
				iconDrawable.draw(canvas);
				canvas.rotate(-windAngle);
				canvas.translate(-l, -t);
				iconDrawable.clearColorFilter();
			}
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_pressure");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 3;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_dewpoint");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 4;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "home_detailed_visible");
			if (iconDrawable != null)
			{
				left = ltop1 + w * 5;
				int l = (int) ((w - iconSize) / 2 + left);
				int t = (int) (topY);
				int r = (int) (l + iconSize);
				int b = (int) (t + iconSize);
				iconDrawable.setBounds(l, t, r, b);
				iconDrawable.draw(canvas);
			}

			float labelTextY = ScreenScale.dpToPx(56.6f);
			float labelTextX = ltop1 + w / 2;

			paint.setTextSize(ScreenScale.dpToPx(4.0f));
			paint.setTypeface(FontLoader.getRegularFont(activity));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(comfortLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(humidityLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(windLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(pressureLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(dewpointLabel, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(visibilityLabel, labelTextX, labelTextY, paint);

			paint.setTextSize(ScreenScale.dpToPx(10.0f));
			paint.setTypeface(FontLoader.getLightFont(activity));
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);

			float valueSize1 = ScreenScale.dpToPx(10.0f);
			float valueSize2 = ScreenScale.dpToPx(6.0f);

			labelTextY = ScreenScale.dpToPx(67);
			labelTextX = ltop1 + w / 2;
			canvas.drawText(comfortValue, labelTextX, labelTextY, paint);
			labelTextX += w;
			canvas.drawText(humidityValue, labelTextX, labelTextY, paint);
			labelTextX += w;
			// The wind, pressure and visibility cells use the value-plus-unit grouping, centred on
			// the narrower cells.
			if (windValue.equalsIgnoreCase("--"))
			{
				canvas.drawText(windValue, labelTextX, labelTextY, paint);
			}
			else
			{
				paint.getTextBounds(windValue + "i", 0, windValue.length() + 1, textBounds);
				float width1 = textBounds.width();
				paint.setTextSize(valueSize2);
				paint.getTextBounds(windDirection, 0, windDirection.length(), textBounds);
				float width2 = textBounds.width();
				float dw = (width1 + width2) / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(windDirection, labelTextX - dw + width1, labelTextY, paint);
				paint.setTextSize(valueSize1);
				canvas.drawText(windValue + " ", labelTextX - dw, labelTextY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			labelTextX += w;
			if (pressureValue.equalsIgnoreCase("--"))
			{
				canvas.drawText(pressureValue, labelTextX, labelTextY, paint);
			}
			else
			{
				paint.getTextBounds(pressureValue + "i", 0, pressureValue.length() + 1, textBounds);
				float width1 = textBounds.width();
				paint.setTextSize(valueSize2);
				paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
				float width2 = textBounds.width();
				float dw = (width1 + width2) / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(pressureUnit, labelTextX - dw + width1, labelTextY, paint);
				paint.setTextSize(valueSize1);
				canvas.drawText(pressureValue + " ", labelTextX - dw, labelTextY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			labelTextX += w;
			canvas.drawText(dewpointValue, labelTextX, labelTextY, paint);
			labelTextX += w;
			if (visibilityValue.equalsIgnoreCase("--"))
			{
				canvas.drawText(visibilityValue, labelTextX, labelTextY, paint);
			}
			else
			{
				paint.getTextBounds(visibilityValue + "i", 0, visibilityValue.length() + 1, textBounds);
				float width1 = textBounds.width();
				paint.setTextSize(valueSize2);
				paint.getTextBounds(visibilityUnit, 0, visibilityUnit.length(), textBounds);
				float width2 = textBounds.width();
				float dw = (width1 + width2) / 2;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(visibilityUnit, labelTextX - dw + width1, labelTextY, paint);
				paint.setTextSize(valueSize1);
				canvas.drawText(visibilityValue + " ", labelTextX - dw, labelTextY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}


			paint.setTextSize(ScreenScale.dpToPx(7));
			paint.setTypeface(FontLoader.getRegularFont(activity));
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			TextPaint textPaint = new TextPaint(paint);
			int y1 = ScreenScale.dpToPx(63);
			// The description wraps at displayWidth less 52dp, so its lines are shorter than in
			// drawFull while the y1 steps per line stay the same.
			StaticLayout staticLayout = new StaticLayout(description, textPaint, displayWidth - ScreenScale.dpToPx(52), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
			int lineCount = staticLayout.getLineCount();

			// more lines move the description block upwards
			if (lineCount > 1)
			{
				y1 = ScreenScale.dpToPx(54.5f);
			}
			if (lineCount > 2)
			{
				y1 = ScreenScale.dpToPx(46.0f);
			}
			if (lineCount > 3)
			{
				y1 = ScreenScale.dpToPx(37.5f);
			}


			int h = staticLayout.getHeight();
			int layoutWidth = staticLayout.getWidth();

			// deltaX again comes to half the 52dp margin, since the layout reports its given
			// width: (900 - 744) / 2 = 78 on a 3x screen.
			float deltaX = (displayWidth - layoutWidth) / 2;
			float deltaY = (y1 - h) / 2;

			canvas.translate(deltaX, deltaY);
			staticLayout.draw(canvas);
			canvas.translate(-deltaX, -deltaY);


			Typeface regularFont = FontLoader.getRegularFont (activity);
			Typeface lightFont = FontLoader.getLightFont (activity);
			Typeface boldFont = FontLoader.getBoldFont (activity);
			float yy = ScreenScale.dpToPx(5.8f);
			float barWidth = ScreenScale.dpToPx(50.0f);
			float halfBarWidth = barWidth / 2.0f;
			float halfBarHeight = ScreenScale.dpToPx(0.6f) / 2.0f;
			float markerSize = ScreenScale.dpToPx(6.2f);
			float halfMarkerWidth = markerSize / 2.0f;
			float halfMarkerHeight = ScreenScale.dpToPx(5.6f) / 2.0f;
			float uleft = ScreenScale.dpToPx(6.6f);
			int uv = 0;
			float barsTop = ScreenScale.dpToPx(77.8f);
			// With displayWidth 900, uleft 20 and barWidth 150, delta is (900 - 40 - 600) / 3 +
			// 150 ≈ 236.7, so the fourth bar spans 730 to 880, ending uleft from the right edge.
			float delta = (displayWidth - uleft - uleft - barWidth - barWidth - barWidth - barWidth) / 3.0f + barWidth;
			String st = uvValue;

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_uv_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}

			String u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_UV")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(ScreenScale.dpToPx(4f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop, paint);
			int x = textBounds.width();

			if (WeatherUtils.isBlank(st))
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(ScreenScale.dpToPx(4.4f));
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				canvas.drawText("--", uleft - textBounds.left + x + ScreenScale.dpToPx(1.2f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
			}
			else
			{
				u = st.replace(" ", "");
				uv = Integer.parseInt(u);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(ScreenScale.dpToPx(6.6f));
				int color = ColorPicker.ColorScale.getColor(u);
				paint.setColor(color);
				paint.getTextBounds(st, 0, st.length(), textBounds);
				canvas.drawText(st, uleft - textBounds.left + x + ScreenScale.dpToPx(2.0f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
				Drawable drawableUV = WeatherUtils.loadDrawable(BarColors.getUvResourceIdVariant(uv, true), activity);
				// Same UV marker formula as drawFull, capped at 11, measured from this narrower
				// layout's uleft.
				float markerX = (uv > 11 ? 11 : uv) * (barWidth - markerSize) / 11.0f + uleft + halfMarkerWidth;

				if (drawableUV != null)
				{
					float t = barsTop + yy;
					canvas.translate(markerX, t);
					paint.setColor(Color.BLACK);
					int markerLeft = (int)(-halfMarkerWidth);
					int markerRight = (int)(halfMarkerWidth);
					canvas.drawRect(markerLeft, (int)(-halfBarHeight), markerRight, (int)(halfBarHeight), paint);
					drawableUV.setBounds(markerLeft, (int)(-halfMarkerHeight), markerRight, (int)(halfMarkerHeight));
					drawableUV.draw(canvas);
					canvas.translate(-markerX, -t);
				}

			}
			st = magnetValue;
			uleft += delta;
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_kp_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}

			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_magnet")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(ScreenScale.dpToPx(4f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop, paint);
			x = textBounds.width();
			if ((st != null) && (!st.equalsIgnoreCase("")) && (!st.equalsIgnoreCase("-")) && (!st.equalsIgnoreCase("--")))
			{
				u = st.replace(" ", "");
				uv = Integer.parseInt(u);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(ScreenScale.dpToPx(6.6f));
				int color = BarColors.getKpColor(uv);
				paint.setColor(color);
				paint.getTextBounds(st, 0, st.length(), textBounds);
				canvas.drawText(st, uleft - textBounds.left + x + ScreenScale.dpToPx(2.0f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
				Drawable drawableKp = WeatherUtils.loadDrawable(BarColors.getKpResourceIdVariant(uv, true), activity);
				float kpHalfWidth = halfMarkerWidth * 1.2f;
				float kpHalfHeight = halfMarkerHeight * 1.2f;
				// Same magnet marker formula, capped at 9, with the 1.2 times larger marker.
				float markerX = (uv > 9 ? 9 : uv) * (barWidth - markerSize) / 9.0f + uleft + kpHalfWidth;

				if (drawableKp != null)
				{
					float t = barsTop + yy;
					canvas.translate(markerX, t);
					paint.setColor(Color.BLACK);
					canvas.drawRect((int)(-halfMarkerWidth), (int)(-halfBarHeight), (int)(halfMarkerWidth), (int)(halfBarHeight), paint);
					drawableKp.setBounds((int)(-kpHalfWidth), (int)(-kpHalfHeight), (int)(kpHalfWidth), (int)(kpHalfHeight));
					drawableKp.draw(canvas);
					canvas.translate(-markerX, -t);
				}
			}
			else
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(ScreenScale.dpToPx(4.4f));
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				canvas.drawText("--", uleft - textBounds.left + x + ScreenScale.dpToPx(1.2f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
			}
			st = airValue;
			uleft += delta;
			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_air_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}
			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_air")).toUpperCase();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(ScreenScale.dpToPx(4f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop, paint);
			x = textBounds.width();
			if (WeatherUtils.isBlank(st))
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(regularFont);
				paint.setTextSize(ScreenScale.dpToPx(4.4f));
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.getTextBounds("--", 0, "--".length(), textBounds);
				canvas.drawText("--", uleft - textBounds.left + x + ScreenScale.dpToPx(1.2f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
			}
			else
			{
				u = st.replace(" ", "");
				uv = Integer.parseInt(u);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(lightFont);
				paint.setTextSize(ScreenScale.dpToPx(6.6f));
				int color = BarColors.getUvColor(uv);
				paint.setColor(color);
				paint.getTextBounds(st, 0, st.length(), textBounds);
				canvas.drawText(st, uleft - textBounds.left + x + ScreenScale.dpToPx(2.0f), ScreenScale.dpToPx(0.0f) + barsTop, paint);
				Drawable drawableAir = DrawableCache.loadSystemResourceDrawable(activity, "info_air_bar_beg_2");
				float airHalfWidth = halfMarkerWidth * 1.35f;
				float airHalfHeight = halfMarkerHeight * 1.35f;
				// Same air marker formula, capped at 340, with the 1.35 times larger marker.
				float markerX = (uv > 340 ? 340 : uv) * (barWidth - markerSize) / 340.0f + uleft + airHalfWidth;

				if (drawableAir != null)
				{
					float t = barsTop + yy;
					canvas.translate(markerX, t);
					paint.setColor(Color.BLACK);
					canvas.drawRect((int)(-halfMarkerWidth * 0.8f), (int)(-halfBarHeight), (int)(0.8f * halfMarkerWidth), (int)(halfBarHeight), paint);
					drawableAir.setBounds((int)(-airHalfWidth), (int)(-airHalfHeight), (int)(airHalfWidth), (int)(airHalfHeight));
					drawableAir.draw(canvas);
					canvas.translate(-markerX, -t);
				}
			}
			uleft += delta;

			int sunRise = 0;
			// Without a selected city the method returns after the first three bars, as in
			// drawFull.
			WeatherData weatherData = SavedCities.getSelectedCity (activity);
			if (weatherData == null)
			{
				return;
			}
			String timeZone = null;
			String sunriseLocalTime = null;
			String sunsetLocalTime = null;
			if (
					(weatherData.getLatitude() != null)
					&&
					(weatherData.getLongitude() != null)
					)
			{
				Calendar currentTime = Calendar.getInstance();
				long timestamp = currentTime.getTimeInMillis();
				String strUnixTimeStamp = String.valueOf(timestamp);
				timeZone = weatherData.getLocalTimeOffset(WeatherApp.activity());
				String preferredTimeZone = "GMT" + timeZone;
				GeoPoint latlonPoint = new GeoPoint(weatherData.getLatitude(), weatherData.getLongitude());
				LocalTimeConverter localTimeConverter = new LocalTimeConverter(latlonPoint, preferredTimeZone);
				sunriseLocalTime = localTimeConverter.getSunrise(currentTime);
				sunsetLocalTime = localTimeConverter.getSunset(currentTime);
			}
			String string1 = "--";
			String strRiseAMPM = "";
			try
			{
				string1 = weatherData == null ? "--" : WeatherFormatter.formatTime (sunriseLocalTime, false, timeZone, activity);
				strRiseAMPM = WeatherFormatter.formatTime (sunriseLocalTime, true, timeZone, activity);
				if (sunriseLocalTime.equalsIgnoreCase("99:99"))
				{
					string1 = "--";
					strRiseAMPM = "";
					sunRise = -1;
				}
				else
				{
					// Here sunRise is set back to 0 for a valid sunrise and on failure; only a
					// "99:99" in either block leaves it at -1 for the day length step.
					sunRise = 0;
				}
			}
			catch (Exception exception)
			{
				string1 = "--";
				strRiseAMPM = "";
				sunRise = 0;
			}
			String string2 = "--";
			String strSetAMPM = "";
			try
			{
				string2 = weatherData == null ? "--" : WeatherFormatter.formatTime (sunsetLocalTime, false, timeZone, activity);
				strSetAMPM = WeatherFormatter.formatTime (sunsetLocalTime, true, timeZone, activity);
				if (sunsetLocalTime.equalsIgnoreCase("99:99"))
				{
					string2 = "--";
					strSetAMPM = "";
					sunRise = -1;
				}
			}
			catch (Exception exception)
			{
				string2 = "--";
				strSetAMPM = "";
			}

			String timeDayLengthFormatted = "";
			try
			{
				String[] tokensRiseTime = sunriseLocalTime.split(":");
				String[] tokensSetTime = sunsetLocalTime.split(":");
				int riseHours = Integer.parseInt(tokensRiseTime[0]);
				int riseMinutes = Integer.parseInt(tokensRiseTime[1]);
				int setHours = Integer.parseInt(tokensSetTime[0]);
				int setMinutes = Integer.parseInt(tokensSetTime[1]);
				int riseTime = riseHours * 60 + riseMinutes;
				int setTime = setHours * 60 + setMinutes;
				// Same minute arithmetic as drawFull: 375 and 1120 give 745 minutes, shown as
				// "12:25".
				int dayLength = setTime - riseTime;
				int timeDayLengthHours;
				int timeDayLengthMinutes;
				if (sunRise == -1)
				{
					timeDayLengthFormatted = "";
				}
				else
				{
					timeDayLengthHours = (int) (dayLength / 60);
					timeDayLengthMinutes = dayLength % 60;
					timeDayLengthFormatted = "" + timeDayLengthHours + ":" + (timeDayLengthMinutes < 10 ? "0" : "") + timeDayLengthMinutes;
				}
			}
			catch (Exception exception)
			{
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_susn_bar");
			if (iconDrawable != null)
			{
				float l = uleft + halfBarWidth;
				float t = barsTop + yy;
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-halfBarWidth), (int)(-halfBarHeight), (int)(halfBarWidth), (int)(halfBarHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}

			iconDrawable = DrawableCache.loadSystemResourceDrawable(activity, "info_day_2");
			if (iconDrawable != null)
			{
				float dayWidth = ScreenScale.dpToPx(21);
				float dayHeight = 0.27046263f * dayWidth;
				float l = uleft + halfBarWidth;
				float t = barsTop + ScreenScale.dpToPx(1.3f);
				canvas.translate(l, t);
				iconDrawable.setBounds((int)(-dayWidth), (int)(-dayHeight), (int)(dayWidth), (int)(dayHeight));
				iconDrawable.draw(canvas);
				canvas.translate(-l, -t);
			}
			paint.setTypeface(boldFont);
			paint.setTextSize(ScreenScale.dpToPx(3.3f));
			paint.setColor(Color.parseColor("#7fffffff"));
			paint.setTextAlign(Paint.Align.LEFT);
			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_sunrise")).toUpperCase();
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft - textBounds.left, barsTop - ScreenScale.dpToPx(2.5f), paint);
			u = activity.getResources().getString(ResourceIds.getStringResId(activity, "key_sunset")).toUpperCase();
			paint.getTextBounds(u, 0, u.length(), textBounds);
			canvas.drawText(u, uleft + barWidth - textBounds.right, barsTop - ScreenScale.dpToPx(2.5f), paint);
			yy -= ScreenScale.dpToPx(1.4f);
			float y1_ = yy - ScreenScale.dpToPx(1.7f);
			int cH = ScreenScale.dpToPx(1.0f);
			uv = ScreenScale.dpToPx(4.5f);
			int uv2 = ScreenScale.dpToPx(2.0f);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(uv);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(string1, 0, string1.length(), textBounds);
			canvas.drawText(string1, uleft - textBounds.left, barsTop + yy, paint);
			int w1 = textBounds.width();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(boldFont);
			paint.setTextSize(uv2);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(strRiseAMPM, 0, strRiseAMPM.length(), textBounds);
			canvas.drawText(strRiseAMPM, uleft - textBounds.left + w1 + cH, barsTop + y1_, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(regularFont);
			paint.setTextSize(uv);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(timeDayLengthFormatted, 0, timeDayLengthFormatted.length(), textBounds);
			// The day length is centred over the fourth bar; the sunset group below is
			// right-aligned to the bar's end with the same w2 offset rule.
			canvas.drawText(timeDayLengthFormatted, uleft + halfBarWidth, barsTop + yy, paint);
			int w2;
			if (!strSetAMPM.equalsIgnoreCase(""))
			{
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(boldFont);
				paint.setTextSize(uv2);
				paint.setColor(Color.parseColor("#FFFFFF"));
				paint.getTextBounds(strSetAMPM, 0, strSetAMPM.length(), textBounds);
				canvas.drawText(strSetAMPM, uleft + barWidth - textBounds.right, barsTop + y1_, paint);
				w2 = (int)(textBounds.width() + cH);
			}
			else
			{
				w2 = 0;
			}
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(regularFont);
			paint.setTextSize(uv);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.getTextBounds(string2, 0, string2.length(), textBounds);
			canvas.drawText(string2, uleft + barWidth - textBounds.right - w2, barsTop + yy, paint);
			canvas.restore();
		}
		catch (Exception ex)
		{
		}
	}


	/**
	 * Paints the non-idle banner: background at full screen width, a four-column, two-row grid of
	 * labels with values beneath, and the description centred above. It draws no icons, frames or
	 * bars, and reads the combined value strings that loadWeatherData builds outside idle mode.
	 */
	void drawBasic(Canvas canvas)
	{
		if (!dataReady)
		{
			return;
		}
		try
		{
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			RootActivity activity = WeatherApp.activity();
			if (activity == null)
			{
				return;
			}
			Drawable drawable = DrawableCache.loadSystemResourceDrawable(activity, "___bg_d");
			canvas.save();
			if (drawable != null)
			{
				int iconWidth = 0;
				int iconHeight = 0;

				iconWidth = ScreenScale.getScreenSize();
				iconHeight = ScreenScale.getBannerHeight();
				drawable.setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);
				drawable.setBounds(0, 0, iconWidth, iconHeight);
				drawable.draw(canvas);
			}
			// Columns start at 18dp and step 91dp (18, 109, 200 and 291dp); label baselines are at
			// 78dp and 113dp, and each value sits 19dp below its label, at 97dp and 132dp.
			int columnStep = ScreenScale.dpToPx(91);
			int column1 = ScreenScale.dpToPx(18);
			int column2 = column1 + columnStep;
			int column3 = column2 + columnStep;
			int column4 = column3 + columnStep;
			int rowStep = ScreenScale.dpToPx(19);
			int row1 = ScreenScale.dpToPx(78);
			int row2 = ScreenScale.dpToPx(113);
			int row3 = row1 + rowStep;
			int row4 = row2 + rowStep;

			// Top row: comfort, wind, visibility, sunrise; bottom row: pressure, humidity,
			// dewpoint, sunset. Labels and top-row values subtract textBounds.left so the glyphs'
			// visible left edge lines up with the column.
			setSmallTextStyle(paint);
			paint.getTextBounds(comfortLabel, 0, comfortLabel.length(), textBounds);
			canvas.drawText(comfortLabel, column1 - textBounds.left, row1, paint);
			paint.getTextBounds(windLabel, 0, windLabel.length(), textBounds);
			canvas.drawText(windLabel, column2 - textBounds.left, row1, paint);
			paint.getTextBounds(visibilityLabel, 0, visibilityLabel.length(), textBounds);
			canvas.drawText(visibilityLabel, column3 - textBounds.left, row1, paint);
			paint.getTextBounds(sunriseLabel, 0, sunriseLabel.length(), textBounds);
			canvas.drawText(sunriseLabel, column4 - textBounds.left, row1, paint);
			paint.getTextBounds(pressureLabel, 0, pressureLabel.length(), textBounds);
			canvas.drawText(pressureLabel, column1 - textBounds.left, row2, paint);
			paint.getTextBounds(humidityLabel, 0, humidityLabel.length(), textBounds);
			canvas.drawText(humidityLabel, column2 - textBounds.left, row2, paint);
			paint.getTextBounds(dewpointLabel, 0, dewpointLabel.length(), textBounds);
			canvas.drawText(dewpointLabel, column3 - textBounds.left, row2, paint);
			paint.getTextBounds(sunsetLabel, 0, sunsetLabel.length(), textBounds);
			canvas.drawText(sunsetLabel, column4 - textBounds.left, row2, paint);

			setLargeTextStyle(paint);
			paint.getTextBounds(comfortValue, 0, comfortValue.length(), textBounds);
			canvas.drawText(comfortValue, column1 - textBounds.left, row3, paint);
			paint.getTextBounds(windValue, 0, windValue.length(), textBounds);
			canvas.drawText(windValue, column2 - textBounds.left, row3, paint);
			paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
			canvas.drawText(visibilityValue, column3 - textBounds.left, row3, paint);
			paint.getTextBounds(sunriseValue, 0, sunriseValue.length(), textBounds);
			canvas.drawText(sunriseValue, column4 - textBounds.left, row3, paint);
			paint.getTextBounds(pressureValue, 0, pressureValue.length(), textBounds);
			canvas.drawText(pressureValue, column1, row4, paint);
			paint.getTextBounds(humidityValue, 0, humidityValue.length(), textBounds);
			canvas.drawText(humidityValue, column2, row4, paint);
			paint.getTextBounds(dewpointValue, 0, dewpointValue.length(), textBounds);
			canvas.drawText(dewpointValue, column3, row4, paint);
			paint.getTextBounds(sunsetValue, 0, sunsetValue.length(), textBounds);
			canvas.drawText(sunsetValue, column4, row4, paint);

			setMediumTextStyle(paint);
			TextPaint textPaint = new TextPaint(paint);
			int availableWidth = ScreenScale.getScreenSize();
			// The description uses 99dp for one line and steps up 16.5dp per extra line to 49.5dp
			// for four or more, with the same 52dp wrap margin and centring arithmetic as the idle
			// painters.
			int y1 = ScreenScale.dpToPx(99);
			StaticLayout staticLayout = new StaticLayout(description, textPaint, availableWidth - ScreenScale.dpToPx(52), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
			int lineCount = staticLayout.getLineCount();

			// more lines move the description block upwards
			if (lineCount > 1)
			{
				y1 = ScreenScale.dpToPx(82.5f);
			}
			if (lineCount > 2)
			{
				y1 = ScreenScale.dpToPx(66.0f);
			}
			if (lineCount > 3)
			{
				y1 = ScreenScale.dpToPx(49.5f);
			}

			int h = staticLayout.getHeight();
			int w = staticLayout.getWidth();


			// The inner save and restore undo the translation; the final restore matches the save
			// made before the background was drawn.
			canvas.save();
			canvas.translate((availableWidth - w) / 2, (y1 - h) / 2);
			staticLayout.draw(canvas);
			canvas.restore();

			canvas.restore();
		}
		catch (Exception ex)
		{
		}
	}
}
