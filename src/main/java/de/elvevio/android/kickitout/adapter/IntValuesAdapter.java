/*
 * Backs a spinner with an int array; getValue returns the number at a position, getItem its
 * decimal text, and each row is a new centered TextView.
 */
package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Whole numbers for the spinners; getItem gives the number as text.
 */
public class IntValuesAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * An empty array gives a count of 0 until setValues is called.
	 */
	private int[] values = new int[0];

	public IntValuesAdapter(Context context, int resource) {
		this.context = context;
	}

	/**
	 * Returns this so it can be chained after the constructor, and notifies so an attached spinner
	 * redraws with the new values.
	 */
	public IntValuesAdapter setValues(int[] values) {
		this.values = values;
		notifyDataSetChanged();
		return this;
	}

	public int getValue(int position) {
		return values[position];
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public String getItem(int position) {
		return Integer.toString(values[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(getItem(position));
		return view;
	}
}
