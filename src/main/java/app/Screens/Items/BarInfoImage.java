/*
 * Draws a transparent info bar onto the canvas for the selected saved city: the temperature in its
 * level colour with a degree sign, today's weather icon, an optional flag glyph, the ellipsized
 * place name and the local time split into hour, colon, minutes and seconds. Sizes come from the
 * static viewWidth, viewHeight and scale, which loadDimensions or updateLayoutHeight fill from
 * ScreenScale, so they must be set before the first draw. onDraw chooses one of three layouts from
 * WeatherUtils flags. Only the wide layout reports the time's right edge to the BarInfo share
 * panel.
 */
package app.Screens.Items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ada.Addons.FontLoader;
import ada.drawable.DrawableCache;
import app.RootActivity;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.util.ScreenScale;
import app.util.WeatherUtils;

/**
 * Draws by hand in onDraw instead of showing a bitmap, so every position below is an absolute
 * canvas coordinate multiplied by scale.
 */
public class BarInfoImage extends AppCompatImageView
{
	/**
	 * Size settings.
	 */
	static int viewWidth;

	/**
	 * Static, so one value is shared by every instance; a later call to loadDimensions or
	 * updateLayoutHeight changes the layout of all bars.
	 */
	static int viewHeight;

	/**
	 * Factor from ScreenScale.getBaseScale(); every pixel constant in the draw methods is a size
	 * at scale 1, e.g. a 156 text size becomes 312 px at scale 2.
	 */
	static float scale;

	/** Temporary data. */
	Rect textBounds = new Rect();

	/**
	 * Reused by every drawing step, so each step sets align, colour, typeface and size again
	 * before measuring, because the previous step's settings are still in place.
	 */
	Paint paint = new Paint();

	public BarInfoImage(Context context)
	{
		super(context);
	}

	public BarInfoImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BarInfoImage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Fills the shared static sizes; on a legacy device the width leaves out the icon height plus
	 * the button size, otherwise it is the full screen size.
	 */
	public static void loadDimensions()
	{
		// E.g. icon height 96 and button size 48 give 144, so a 1080 px legacy screen yields
		// viewWidth 936.
		int fullHeight = ScreenScale.getIconHeight() + ScreenScale.getButtonSize();

		if (WeatherUtils.isLegacyDevice())
		{
			viewWidth = ScreenScale.getScreenSize() - fullHeight;
			viewHeight = ScreenScale.getRowHeight();
			scale = ScreenScale.getBaseScale();
		}
		else
		{
			viewWidth = ScreenScale.getScreenSize();
			viewHeight = ScreenScale.getRowHeight();
			scale = ScreenScale.getBaseScale();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		updateLayoutHeight();
	}

	/**
	 * Resets the static sizes and sets this view's height to one row height when it joins a
	 * window.
	 */
	void updateLayoutHeight()
	{
		try
		{
			//Update setting
			viewWidth = ScreenScale.getScreenSize();
			viewHeight = ScreenScale.getRowHeight();
			scale = ScreenScale.getBaseScale();

			// The cast needs a RelativeLayout parent; any exception here, including missing
			// params, is swallowed and leaves the height unchanged.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.height = viewHeight;
			setLayoutParams(lp);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// When WeatherUtils.isDeviceIdle() is false the wide layout is drawn; otherwise the legacy
		// flag picks medium or small.
		if (!WeatherUtils.isDeviceIdle())
		{
			drawWideLayout(canvas);
		}
		else
		{
			if (WeatherUtils.isLegacyDevice())
			{
				drawMediumLayout(canvas);
			}
			else
			{
				drawSmallLayout(canvas);
			}
		}
	}

	/**
	 * Draws wide layout.
	 */
	void drawWideLayout(Canvas canvas)
	{
		// Everything runs inside one try block, so an exception stops drawing midway and leaves
		// whatever was already drawn on the canvas.
		try
		{
			//Check for system initialization
			RootActivity activity = WeatherApp.activity();

			if (activity == null)
			{
				return;
			}

			//Check for weather
			WeatherData weatherData = SavedCities.getSelectedCity(activity);

			if (weatherData == null)
			{
				return;
			}

			//Fonts
			FontLoader.getRegularFont(activity);
			Typeface fontLight = FontLoader.getLightFont(activity);
			Typeface fontThin = FontLoader.getThinFont(activity);
			Typeface fontMedium = FontLoader.getMediumFont(activity);

			canvas.drawColor(0x00000000);

			//Set painter
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			//Right limit for the place name
			float centralPosition = viewWidth / 2;

			//Draw temperature
			String temp = WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(activity, weatherData, true);

			// A blank temperature skips the number, the degree sign and the icon, so the place
			// name keeps the default limit of half the view width (integer division, e.g. 1081
			// gives 540).
			if (!WeatherUtils.isBlank(temp))
			{
				// The returned level is used directly as the ARGB paint colour for both the number
				// and the degree sign.
				int level = WeatherFormatter.TemperatureConverter.getTemperatureLevel(temp, activity);
				int levelColor = level;
				float rightX = 0;

				//Digits
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(levelColor);
				paint.setTypeface(fontThin);
				paint.setTextSize((int) (scale * 156.0));
				paint.getTextBounds(temp, 0, temp.length(), textBounds);

				// Right-aligned, so the number ends 25*scale from the right edge, with its
				// baseline at 252*scale.
				rightX = viewWidth - scale * 25;
				canvas.drawText(temp, rightX, scale * 252, paint);

				// Moves to the left ink edge of the number, e.g. viewWidth 1080, scale 1 and a 200
				// px wide number give 855; this becomes the place name's right limit.
				rightX -= textBounds.width(); //digit width
				centralPosition = rightX;

				//Degree sign
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(levelColor);
				paint.setTypeface(fontLight);
				paint.setTextSize((int) (scale * 72.0));

				String degree = "°";
				paint.getTextBounds(degree, 0, degree.length(), textBounds);

				float leftX = viewWidth - scale * 28; //degree position

				// Subtracting textBounds.left puts the sign's ink, not its text origin, at leftX;
				// it is raised to baseline 191 so it sits near the top of the larger digits.
				canvas.drawText(degree, leftX - textBounds.left, scale * 191, paint);

				//Weather icon
				String iconKey = WeatherUtils.getIconPrefix(activity) + WeatherFormatter2.ForecastFormatter.getTodayIconKey(weatherData, activity);
				Drawable iconDrawable = DrawableCache.loadResourceDrawable(activity, iconKey);

				if (iconDrawable != null)
				{
					float drawableWidth = scale * 273; //image width

					// Puts the icon 26*scale left of the number; with rightX 855 at scale 1 the
					// icon spans 556 to 829 and the name limit becomes 544.
					leftX = rightX - drawableWidth - scale * 26;
					float topY = scale * 114;
					float rightY = leftX + drawableWidth;
					float bottomY = topY + scale * 156; //image height

					centralPosition = leftX - scale * 12; //Recalculate central position

					// Casting to int truncates each edge before setBounds, which takes integer
					// pixels.
					iconDrawable.setBounds((int) leftX, (int) topY, (int) rightY, (int) bottomY);
					iconDrawable.draw(canvas);
				}
			}

			//Draw place name
			float leftX = scale * 12;

			//Draw flag
			if (SavedCities.isLocationCity(weatherData))
			{
				// Drawn only for a location city; leftX then moves past the glyph's ink width plus
				// 7*scale so the name starts after it.
				String bootStr = FontLoader.flagToString(true);

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(0xFFFFFFFF);
				paint.setTypeface(FontLoader.loadFont(activity));
				paint.setTextSize((int) (scale * 42.0));
				paint.getTextBounds(bootStr, 0, bootStr.length(), textBounds);

				canvas.drawText(bootStr, leftX - textBounds.left, scale * 114, paint);

				leftX += textBounds.width() + scale * 7;
			}

			//Draw text
			String placeName = weatherData.getDisplayName(activity);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFFFFFFF);
			paint.setTypeface(fontMedium);
			paint.setTextSize((int) (scale * 42.0));

			// A TextPaint copy with linear text, so the ellipsis width is measured with the same
			// typeface and size as the later drawText.
			TextPaint smallPaint = new TextPaint(paint);
			smallPaint.setLinearText(true);

			// Cuts the name with a trailing ellipsis to fit between leftX and the limit found
			// above, so it stays clear of the icon or the number.
			placeName = TextUtils.ellipsize(placeName, smallPaint, centralPosition - leftX, TextUtils.TruncateAt.END).toString();

			paint.getTextBounds(placeName, 0, placeName.length(), textBounds);
			canvas.drawText(placeName, leftX - textBounds.left, scale * 114, paint);

			//Draw local time
			String hourStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 0);
			// The indexes 0, 1 and 2 give the three separate strings drawn below, each measured
			// and placed at its own size.
			String minStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 1);
			String secStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 2);

			// The hour uses the thin font at 156*scale; the colon, minutes and seconds use the
			// light font at 60, 60 and 36.
			float textSize1 = scale * 156;
			float textSize2 = scale * 60;
			float textSize3 = scale * 60;
			float textSize4 = scale * 36;

			Rect bounds1 = new Rect();
			Rect bounds2 = new Rect();
			Rect bounds3 = new Rect();
			Rect bounds4 = new Rect();

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFFFFFFF);

			paint.setTypeface(fontThin);
			paint.setTextSize(textSize1);
			paint.getTextBounds(hourStr, 0, hourStr.length(), bounds1);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize2);
			paint.getTextBounds(":", 0, ":".length(), bounds2);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize3);
			paint.getTextBounds(minStr, 0, minStr.length(), bounds3);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize4);
			paint.getTextBounds(secStr, 0, secStr.length(), bounds4);

			//Time elements position
			int elementHeight1 = (int) (scale * 180); //text size 1

			// At scale 1, elementHeight1 is 180 and the gap after the hour is (int) 21.6 = 21.
			int overlap = (int) (elementHeight1 * 0.12); //spacing after the hour
			leftX = scale * 12;

			// Baselines at scale 1: 252 for the hour, 180 for the colon, 183 for the minutes and
			// 166 for the seconds, so the smaller parts sit higher, level with the hour's upper
			// part.
			int bottom1 = (int) (scale * 140 + elementHeight1 * 0.625); //bottom for digits
			int bottom2 = (int) (scale * 140 + elementHeight1 * 0.225); //bottom for ':'
			int bottom3 = (int) (scale * 140 + elementHeight1 * 0.243); //bottom for minutes
			int bottom4 = (int) (scale * 140 + elementHeight1 * 0.145); //bottom for seconds

			int minSpacing = (int) (elementHeight1 * 0.08);
			float rightX = leftX;

			Paint rectPaint = new Paint();

			//Hour
			Rect rect1 = new Rect((int) leftX, (int) bottom1, (int) (rightX + bounds1.width()), (int) (bottom1 - bounds1.height()));
			// Rect takes (left, top, right, bottom), so the baseline is stored in top; only left
			// and top are read when drawing.
			rightX = leftX + bounds1.width() + overlap;

			//:
			leftX = rightX;
			Rect rect2 = new Rect((int) leftX, (int) bottom2, (int) (rightX + bounds2.width()), (int) (bottom2 - bounds2.height()));
			// The colon is followed by (int) (180 * 0.09) = 16 px at scale 1; after the minutes
			// the gap is minSpacing, (int) 14.4 = 14.
			rightX = leftX + bounds2.width() + (int) (elementHeight1 * 0.09);

			//Minutes
			leftX = rightX;
			Rect rect3 = new Rect((int) leftX, (int) bottom3, (int) (rightX + bounds3.width()), (int) (bottom3 - bounds3.height()));
			rightX = leftX + bounds3.width() + minSpacing;

			//Seconds
			leftX = rightX;
			Rect rect4 = new Rect((int) leftX, (int) bottom4, (int) (rightX + bounds4.width()), (int) (bottom4 - bounds4.height()));

			//Draw time texts
			int width = rect4.left + bounds4.width();

			paint.setTypeface(fontThin);
			paint.setTextSize(textSize1);
			// Each part is drawn at its rect's left minus its bounds.left, so the ink starts
			// exactly where the chain of widths and gaps placed it.
			canvas.drawText(hourStr, rect1.left - bounds1.left, rect1.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize2);
			canvas.drawText(":", rect2.left - bounds2.left, rect2.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize3);
			canvas.drawText(minStr, rect3.left - bounds3.left, rect3.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize4);
			// After the seconds are drawn, their ink right edge is handed to BarInfo's share panel
			// as the width the time occupies.
			canvas.drawText(secStr, rect4.left - bounds4.left, rect4.top, paint);

			//Report the right edge of the time text
			BarInfo.getSharePanel().updateLayout(rect4.left - bounds4.left + bounds4.width());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws small layout.
	 */
	void drawSmallLayout(Canvas canvas)
	{
		// Same steps as the wide layout at smaller sizes, with the light font for the name and no
		// report to the share panel.
		try
		{
			//Check for system initialization
			RootActivity activity = WeatherApp.activity();

			if (activity == null)
			{
				return;
			}

			//Check for weather
			WeatherData weatherData = SavedCities.getSelectedCity(activity);

			if (weatherData == null)
			{
				return;
			}

			//Fonts
			Typeface fontLight = FontLoader.getLightFont(activity);
			Typeface fontThin = FontLoader.getThinFont(activity);

			canvas.drawColor(0x00000000);

			//Set painter
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			//Right limit for the place name
			float centralPosition = viewWidth / 2;

			//Draw temperature
			String temp = WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(activity, weatherData, true);

			// Here the number ends 16*scale from the right edge at baseline 98, and the degree
			// sign is thin at 36*scale.
			if (!WeatherUtils.isBlank(temp))
			{
				int level = WeatherFormatter.TemperatureConverter.getTemperatureLevel(temp, activity);
				int levelColor = level;
				float rightX = 0;

				//Digits
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(levelColor);
				paint.setTypeface(fontThin);
				paint.setTextSize((int) (scale * 72.0));
				paint.getTextBounds(temp, 0, temp.length(), textBounds);

				rightX = viewWidth - scale * 16;
				canvas.drawText(temp, rightX, scale * 98, paint);

				rightX -= textBounds.width(); //digit width
				centralPosition = rightX;

				//Degree sign
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(levelColor);
				paint.setTypeface(fontThin);
				paint.setTextSize((int) (scale * 36.0));

				String degree = "°";
				paint.getTextBounds(degree, 0, degree.length(), textBounds);

				float leftX = viewWidth - scale * 13; //degree position

				canvas.drawText(degree, leftX - textBounds.left, scale * 72, paint);

				//Weather icon
				String iconKey = WeatherUtils.getIconPrefix(activity) + WeatherFormatter2.ForecastFormatter.getTodayIconKey(weatherData, activity);
				Drawable iconDrawable = DrawableCache.loadResourceDrawable(activity, iconKey);

				if (iconDrawable != null)
				{
					// The icon is 163*scale wide and placed 33*scale left of the number.
					float drawableWidth = scale * 163; //image width

					leftX = rightX - drawableWidth - scale * 33;
					float topY = scale * 27;
					float rightY = leftX + drawableWidth;
					// Height keeps a 420:240 ratio of the width, e.g. 163 * 240 / 420 = 93.1 px at
					// scale 1.
					float bottomY = topY + 240 * drawableWidth / 420; //image height

					centralPosition = leftX - scale * 12; //Recalculate central position

					iconDrawable.setBounds((int) leftX, (int) topY, (int) rightY, (int) bottomY);
					iconDrawable.draw(canvas);
				}
			}

			//Draw place name
			float leftX = scale * 10;

			//Draw flag
			if (SavedCities.isLocationCity(weatherData))
			{
				String bootStr = FontLoader.flagToString(true);

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(0xFFFFFFFF);
				paint.setTypeface(FontLoader.loadFont(activity));
				paint.setTextSize((int) (scale * 24.0));
				paint.getTextBounds(bootStr, 0, bootStr.length(), textBounds);

				canvas.drawText(bootStr, leftX - textBounds.left, scale * 27, paint);

				leftX += textBounds.width() + scale * 7;
			}

			//Draw text
			String placeName = weatherData.getDisplayName(activity);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFFFFFFF);
			paint.setTypeface(fontLight);
			paint.setTextSize((int) (scale * 24.0));

			TextPaint smallPaint = new TextPaint(paint);
			smallPaint.setLinearText(true);

			// The name and the flag share baseline 27*scale, so the top row is limited by the icon
			// or the number, as in the wide layout.
			placeName = TextUtils.ellipsize(placeName, smallPaint, centralPosition - leftX, TextUtils.TruncateAt.END).toString();

			paint.getTextBounds(placeName, 0, placeName.length(), textBounds);
			canvas.drawText(placeName, leftX - textBounds.left, scale * 27, paint);

			//Draw local time
			String hourStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 0);
			String minStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 1);
			String secStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 2);

			float textSize1 = scale * 72;
			float textSize2 = scale * 24;
			float textSize3 = scale * 36;
			float textSize4 = scale * 20;

			Rect bounds1 = new Rect();
			Rect bounds2 = new Rect();
			Rect bounds3 = new Rect();
			Rect bounds4 = new Rect();

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFFFFFFF);

			paint.setTypeface(fontThin);
			paint.setTextSize(textSize1);
			paint.getTextBounds(hourStr, 0, hourStr.length(), bounds1);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize2);
			paint.getTextBounds(":", 0, ":".length(), bounds2);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize3);
			paint.getTextBounds(minStr, 0, minStr.length(), bounds3);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize4);
			paint.getTextBounds(secStr, 0, secStr.length(), bounds4);

			//Time element positions
			int elementHeight = (int) (scale * 83);
			// At scale 1, elementHeight is 83, which gives baselines 97, 66, 72 and 60 for hour,
			// colon, minutes and seconds.
			int bottom1 = (int) (scale * 46 + elementHeight * 0.625);
			int bottom2 = (int) (scale * 46 + elementHeight * 0.245);
			int bottom3 = (int) (scale * 46 + elementHeight * 0.315);
			int bottom4 = (int) (scale * 46 + elementHeight * 0.180);

			// At scale 1 the gap after the hour is (int) 6.64 = 6, and the gaps after the colon
			// and the minutes are (int) 9.13 = 9.
			int spacing1 = (int) (elementHeight * 0.08);
			int spacing2 = (int) (elementHeight * 0.11);

			leftX = scale * 10;

			float rightX = leftX;

			//Hour
			Rect rect1 = new Rect((int) leftX, bottom1, (int) (rightX + bounds1.width()), (int) (bottom1 - bounds1.height()));
			// Each part's left edge is the previous left plus its ink width plus a gap, so a wider
			// hour string pushes every later part right.
			rightX = leftX + bounds1.width() + spacing1;

			//:
			leftX = rightX;
			Rect rect2 = new Rect((int) leftX, bottom2, (int) (rightX + bounds2.width()), (int) (bottom2 - bounds2.height()));
			rightX = leftX + bounds2.width() + spacing2;

			//Minutes
			leftX = rightX;
			Rect rect3 = new Rect((int) leftX, bottom3, (int) (rightX + bounds3.width()), (int) (bottom3 - bounds3.height()));
			rightX = leftX + bounds3.width() + spacing2;

			//Seconds
			leftX = rightX;
			Rect rect4 = new Rect((int) leftX, bottom4, (int) (rightX + bounds4.width()), (int) (bottom4 - bounds4.height()));

			//Draw time texts
			paint.setTypeface(fontThin);
			paint.setTextSize(textSize1);
			// Drawn in the same order as the wide layout; the paint is reset for each part because
			// the measuring steps left it at the seconds size.
			canvas.drawText(hourStr, rect1.left - bounds1.left, rect1.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize2);
			canvas.drawText(":", rect2.left - bounds2.left, rect2.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize3);
			canvas.drawText(minStr, rect3.left - bounds3.left, rect3.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize4);
			canvas.drawText(secStr, rect4.left - bounds4.left, rect4.top, paint);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws medium layout.
	 */
	void drawMediumLayout(Canvas canvas)
	{
		// Uses the same coordinates, sizes and fonts as drawSmallLayout; onDraw calls it instead
		// of that method when WeatherUtils.isLegacyDevice() is true.
		try
		{
			//Check for system initialization
			RootActivity activity = WeatherApp.activity();

			if (activity == null)
			{
				return;
			}

			//Check for weather
			WeatherData weatherData = SavedCities.getSelectedCity(activity);

			if (weatherData == null)
			{
				return;
			}

			//Fonts
			Typeface fontLight = FontLoader.getLightFont(activity);
			Typeface fontThin = FontLoader.getThinFont(activity);

			canvas.drawColor(0x00000000);

			//Set painter
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			//Right limit for the place name
			float centralPosition = viewWidth / 2;

			//Draw temperature
			String temp = WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(activity, weatherData, true);

			if (!WeatherUtils.isBlank(temp))
			{
				int level = WeatherFormatter.TemperatureConverter.getTemperatureLevel(temp, activity);
				int levelColor = level;
				float rightX = 0;

				//Digits
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(levelColor);
				paint.setTypeface(fontThin);
				paint.setTextSize((int) (scale * 72.0));
				paint.getTextBounds(temp, 0, temp.length(), textBounds);

				// On a legacy device loadDimensions narrows viewWidth, so this right-aligned
				// number moves left by the icon height plus the button size until
				// updateLayoutHeight resets the width.
				rightX = viewWidth - scale * 16;
				canvas.drawText(temp, rightX, scale * 98, paint);

				rightX -= textBounds.width();
				centralPosition = rightX;

				//Degree sign
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(levelColor);
				paint.setTypeface(fontThin);
				paint.setTextSize((int) (scale * 36.0));

				String degree = "°";
				paint.getTextBounds(degree, 0, degree.length(), textBounds);

				float leftX = viewWidth - scale * 13; //degree position

				canvas.drawText(degree, leftX - textBounds.left, scale * 72, paint);

				//Weather icon
				String iconKey = WeatherUtils.getIconPrefix(activity) + WeatherFormatter2.ForecastFormatter.getTodayIconKey(weatherData, activity);
				Drawable iconDrawable = DrawableCache.loadResourceDrawable(activity, iconKey);

				if (iconDrawable != null)
				{
					float drawableWidth = scale * 163; //image width

					leftX = rightX - drawableWidth - scale * 33;
					float topY = scale * 27;
					float rightY = leftX + drawableWidth;
					// The icon keeps the same 420:240 aspect ratio as in the small layout.
					float bottomY = topY + 240 * drawableWidth / 420; //image height

					centralPosition = leftX - scale * 12; //Recalculate central position

					iconDrawable.setBounds((int) leftX, (int) topY, (int) rightY, (int) bottomY);
					iconDrawable.draw(canvas);
				}
			}

			//Draw place name
			float leftX = scale * 10;

			//Draw flag
			if (SavedCities.isLocationCity(weatherData))
			{
				String bootStr = FontLoader.flagToString(true);

				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(0xFFFFFFFF);
				paint.setTypeface(FontLoader.loadFont(activity));
				paint.setTextSize((int) (scale * 24.0));
				paint.getTextBounds(bootStr, 0, bootStr.length(), textBounds);

				canvas.drawText(bootStr, leftX - textBounds.left, scale * 27, paint);

				leftX += textBounds.width() + scale * 7;
			}

			//Draw text
			String placeName = weatherData.getDisplayName(activity);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFFFFFFF);
			paint.setTypeface(fontLight);
			paint.setTextSize((int) (scale * 24.0));

			TextPaint smallPaint = new TextPaint(paint);
			smallPaint.setLinearText(true);

			placeName = TextUtils.ellipsize(placeName, smallPaint, centralPosition - leftX, TextUtils.TruncateAt.END).toString();

			paint.getTextBounds(placeName, 0, placeName.length(), textBounds);
			canvas.drawText(placeName, leftX - textBounds.left, scale * 27, paint);

			//Draw local time
			String hourStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 0);
			String minStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 1);
			String secStr = WeatherFormatter2.formatCurrentTime(WeatherApp.activity(), weatherData, 2);

			float textSize1 = scale * 72;
			float textSize2 = scale * 24;
			float textSize3 = scale * 36;
			float textSize4 = scale * 20;

			Rect bounds1 = new Rect();
			Rect bounds2 = new Rect();
			Rect bounds3 = new Rect();
			Rect bounds4 = new Rect();

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFFFFFFF);

			paint.setTypeface(fontThin);
			paint.setTextSize(textSize1);
			paint.getTextBounds(hourStr, 0, hourStr.length(), bounds1);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize2);
			paint.getTextBounds(":", 0, ":".length(), bounds2);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize3);
			paint.getTextBounds(minStr, 0, minStr.length(), bounds3);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize4);
			paint.getTextBounds(secStr, 0, secStr.length(), bounds4);

			//Time element positions
			int elementHeight = (int) (scale * 83);
			// Baselines start from 46*scale, so at scale 1 they are 97, 66, 72 and 60.
			int bottom1 = (int) (scale * 46 + elementHeight * 0.625);
			int bottom2 = (int) (scale * 46 + elementHeight * 0.245);
			int bottom3 = (int) (scale * 46 + elementHeight * 0.315);
			int bottom4 = (int) (scale * 46 + elementHeight * 0.180);

			int spacing1 = (int) (elementHeight * 0.08);
			int spacing2 = (int) (elementHeight * 0.11);

			leftX = scale * 10;

			float rightX = leftX;

			//Hour
			Rect rect1 = new Rect((int) leftX, bottom1, (int) (rightX + bounds1.width()), (int) (bottom1 - bounds1.height()));
			rightX = leftX + bounds1.width() + spacing1;

			//:
			leftX = rightX;
			Rect rect2 = new Rect((int) leftX, bottom2, (int) (rightX + bounds2.width()), (int) (bottom2 - bounds2.height()));
			rightX = leftX + bounds2.width() + spacing2;

			//Minutes
			leftX = rightX;
			Rect rect3 = new Rect((int) leftX, bottom3, (int) (rightX + bounds3.width()), (int) (bottom3 - bounds3.height()));
			rightX = leftX + bounds3.width() + spacing2;

			//Seconds
			leftX = rightX;
			Rect rect4 = new Rect((int) leftX, bottom4, (int) (rightX + bounds4.width()), (int) (bottom4 - bounds4.height()));

			//Draw time texts
			paint.setTypeface(fontThin);
			paint.setTextSize(textSize1);
			canvas.drawText(hourStr, rect1.left - bounds1.left, rect1.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize2);
			canvas.drawText(":", rect2.left - bounds2.left, rect2.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize3);
			canvas.drawText(minStr, rect3.left - bounds3.left, rect3.top, paint);

			paint.setTypeface(fontLight);
			paint.setTextSize(textSize4);
			// Any exception in this method is caught below and ignored, so a failed draw leaves
			// the bar partly drawn.
			canvas.drawText(secStr, rect4.left - bounds4.left, rect4.top, paint);
		}
		catch (Exception e)
		{
		}
	}
}
