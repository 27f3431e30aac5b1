package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The ticket prices 0 to count - 1; the spinner position is the price.
 */
public class TicketPriceAdapter extends ArrayAdapter<String> {

	public TicketPriceAdapter(Context context, int resource, int count) {
		super(context, resource);
		// E.g. count 3 gives "0", "1", "2", so position and price match.
		for (int price = 0; price < count; price++) {
			add(Integer.toString(price));
		}
	}
}
