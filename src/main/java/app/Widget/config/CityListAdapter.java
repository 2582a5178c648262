/*
 * Supplies the rows of the widget setup screen's city list. Each CityItem becomes a row with its
 * name and region in white, its country flag, and a marker glyph drawn in a loaded font. getView
 * reuses a recycled row when the list passes one and otherwise inflates the row layout. Layout and
 * view ids are looked up by name at runtime.
 */
package app.Widget.config;

import ada.Addons.FontLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ResourceIds;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CityItem> cities;

	public CityListAdapter(Context context, ArrayList<CityItem> cities) {
		this.context = context;
		this.cities = cities;
	}

	public int getCount() {
		return cities.size();
	}

	public Object getItem(int position) {
		return cities.get(position);
	}

	/**
	 * Every row reports id 0, so callers must identify rows by position.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		RelativeLayout itemView;

		// A null view means there is no recycled row to reuse; a reused row has its text and glyph
		// overwritten below, so no stale values survive.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			itemView = (RelativeLayout) inflater.inflate(ResourceIds.getLayoutResId(context, "app_widget_config_cityslistitem"), null);
		} else {
			itemView = (RelativeLayout) v;
		}

		TextView tn = (TextView) itemView.findViewById(ResourceIds.getIdResId(context, "widget_city_name"));
		tn.setTextColor(Color.parseColor("#ffffff"));

		TextView tc = (TextView) itemView.findViewById(ResourceIds.getIdResId(context, "widget_city_country"));
		tc.setTextColor(Color.parseColor("#ffffff"));

		tn.setText(cities.get(position).getName());
		tc.setText("" + cities.get(position).getRegion());

		// Заполним идентификатор флага
		ImageView imageView = itemView.findViewById(ResourceIds.getIdResId(context, "widget_city_icon"));
		// The row layout may lack the flag view, in which case the flag is skipped.
		if (imageView != null) {
			imageView.setImageDrawable(WeatherUtils.loadFlagDrawable(cities.get(position).getCountryCode(), context));
		}

		// Определяемое местоположение

		TextView tcl = (TextView) itemView.findViewById(ResourceIds.getIdResId(context, "widget_city_name_loc"));
		tcl.setTextColor(Color.parseColor("#ffffff"));
		tcl.setTypeface(FontLoader.loadFont(context));
		// isLocation() is unboxed here, so every item needs it set; populateCities sets it on each
		// item it builds.
		tcl.setText(FontLoader.flagToString(cities.get(position).isLocation().booleanValue()));

		return itemView;
	}

}
