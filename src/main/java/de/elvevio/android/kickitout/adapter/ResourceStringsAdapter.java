/*
 * Turns an array of string resource ids into spinner entries. getItem resolves the id through the
 * context, getItemId returns the raw id, and getView wraps the text in a new centred TextView.
 */
package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * String resources for the spinners, given by id; the spinner position is the index into the
 * ids.
 */
public class ResourceStringsAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Empty until setStringIds is called, so the count is 0 and no row is asked for.
	 */
	private int[] stringIds = new int[0];

	public ResourceStringsAdapter(Context context, int resource) {
		this.context = context;
	}

	/**
	 * Returns the adapter, so the call can be chained after the constructor.
	 */
	public ResourceStringsAdapter setStringIds(int[] stringIds) {
		this.stringIds = stringIds;
		notifyDataSetChanged();
		return this;
	}

	@Override
	public int getCount() {
		return stringIds.length;
	}

	@Override
	public String getItem(int position) {
		return context.getString(stringIds[position]);
	}

	@Override
	public long getItemId(int position) {
		return stringIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(getItem(position));
		return view;
	}
}
