/*
 * A selectable list row with a label, a radio button, an image and a background. The constructor
 * only stores data, bind() later attaches the row to an inflated layout, and setSelected, setText
 * and setItemBackground change those views afterwards. So bind must run before any of them,
 * because the view fields stay null until it does.
 */
package app.Screens;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.FontLoader;
import ada.log.Logger;
import app.AppConstants;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.util.ScreenScale;
import app.util.WeatherUtils;

public class ListItem {
	final int noValue=-1;
	final int selectedTextColor=AppConstants.colorIosBlue;
	/**
	 * Semi-transparent white, painted behind the row when setItemBackground marks it selected.
	 */
	final int backgroundColor=Color.parseColor("#44ffffff");
	final int defaultIndex=0;
	SpannableStringBuilder text=null;
	int position=-1;
	/**
	 * Up to three image resource ids from the constructor; only the first is applied, in bind, and
	 * slots with no value stay 0.
	 */
	int[] colors=new int[]{0,0,0};
	TextView titleView=null;
	RadioButton radioButton=null;
	ImageView[] images=new ImageView[]{null,null,null};
	FrameLayout background=null;

	/**
	 * Copies only as many entries as res holds, up to three; e.g. a one-element res fills
	 * colors[0] and leaves the other two at 0, and a null res leaves all three at 0.
	 */
	public ListItem(int pos,CharSequence name,int[] res) {
		position=pos;
		text=new SpannableStringBuilder(name);
		if(res!=null) {
			if (res.length > 0) {
				colors[0] = res[0];
			}
			if (res.length > 1) {
				colors[1] = res[1];
			}
			if (res.length > 2) {
				colors[2] = res[2];
			}
		}
	}

	public int getPosition() { return position; }

	/**
	 * Selected rows get accent-colored text and a checked radio button; all other rows get white
	 * text and an unchecked one.
	 */
	public void setSelected(boolean selected) {
		titleView.setTextColor(selected ? selectedTextColor: Color.WHITE);
		radioButton.setChecked(selected);
	}

	/**
	 * Resets the row to unselected and makes the radio button non-clickable, so it only shows what
	 * setSelected sets. Any failure while applying the font or scale is logged and swallowed, and
	 * the row stays bound.
	 */
	public void bind(RelativeLayout layout) {
		background=(FrameLayout)layout.findViewById(ResourceIds.getIdResId("bg"));
		titleView=(TextView)layout.findViewById(ResourceIds.getIdResId("text"));
		titleView.setText(text);
		titleView.setTextColor(Color.WHITE);
		radioButton =(RadioButton)layout.findViewById(ResourceIds.getIdResId("radioButton"));
		radioButton.setChecked(false);
		radioButton.setText("");
		radioButton.setClickable(false);
		images[0]=(ImageView)layout.findViewById(ResourceIds.getIdResId("image1"));
		if(colors!=null && colors.length>0) {
			images[0].setImageResource(colors[0]);
		}

		try {
			RootActivity activity= WeatherApp.activity();
			Typeface font= FontLoader.getRegularFont(activity);
			float scale= ScreenScale.getScaledDensity(activity);
			ScreenScale.applyFontAndScale(titleView,font,scale);
			ScreenScale.scaleRelativeLayout(layout, scale);
			ScreenScale.scaleImageView(images[0],scale);
			RelativeLayout.LayoutParams pb= (RelativeLayout.LayoutParams) radioButton.getLayoutParams();
			// The radio button width is forced to 20dp in pixels only on idle devices; otherwise
			// its params are left unchanged.
			if(!WeatherUtils.isDeviceIdle()) {

			}
			else {
				if(WeatherUtils.isLegacyDevice()) {
					pb.width=ScreenScale.dpToPx(20.0f);
				}
				else {
					pb.width=ScreenScale.dpToPx(20.0f);
				}
			}
		}
		catch(Exception e) {
			Logger.logError("e:"+e.getMessage());
		}
	}

	/**
	 * Finds the item by index in the current ScreenSettingsContext, so that item must already be
	 * bound. An unselected row gets color 0, which is fully transparent.
	 */
	static void setItemBackground(boolean selected,int index) {
		ListItem item= ScreenSettingsContext.get().getItem(index);
		item.background.setBackgroundColor(selected ? item.backgroundColor : item.defaultIndex);
	}

	/**
	 * Both overloads copy the text into a new builder and push it to the bound title view.
	 */
	public void setText(SpannableStringBuilder name) {
		text=new SpannableStringBuilder(name);
		titleView.setText(text);
	}

	public void setText(String name) {
		text=new SpannableStringBuilder(name);
		titleView.setText(text);
	}

	public SpannableStringBuilder getText() {
		return text;
	}
}
