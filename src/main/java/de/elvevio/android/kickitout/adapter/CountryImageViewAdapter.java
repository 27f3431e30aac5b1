package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.elvevio.android.kickitout.Settings;

/**
 * Country flags for the country spinners; the flag drawable is named by the country code. The
 * spinner position is the index into getCountries().
 */
public class CountryImageViewAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts with the full list, so the spinner works before setCountries.
	 */
	private String[] countries = Settings.COUNTRIES;

	public CountryImageViewAdapter(Context context, int resource) {
		this.context = context;
	}

	public String[] getCountries() {
		return countries;
	}

	public void setCountries(String[] countries) {
		// The array is kept as given, not copied.
		this.countries = countries;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return countries.length;
	}

	@Override
	public String getItem(int position) {
		return countries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view per row, so a code without a flag never shows another row's flag.
		ImageView view = new ImageView(context);
		int resId = context.getResources().getIdentifier(getItem(position), "drawable", "de.elvevio.android.kickitout");
		// 0: no flag for this code, the view stays empty
		if (resId > 0) {
			view.setImageResource(resId);
		}
		return view;
	}
}
