package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.ui.ShopItemViewProvider;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;

import java.util.List;

/**
 * The shop items of one shop page; the buy button opens the item's detail dialog, where it is
 * bought.
 */
public class ShopItemAdapter extends ArrayAdapter<ShopItem> {
	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * 0 until setIcu is called, so ICU-priced items are shown against a balance of 0.
	 */
	private int icu;

	public ShopItemAdapter(BaseKickitoutActivity activity, int resource, List<ShopItem> shopItems) {
		super(activity, resource, shopItems);
		this.activity = activity;
		this.resource = resource;
	}

	public void setShopItems(List<ShopItem> shopItems) {
		// clear and addAll each notify the list while notifyOnChange keeps its default.
		clear();
		addAll(shopItems);
	}

	/**
	 * The ICU the team holds, for the items priced in ICU.
	 */
	public void setIcu(int icu) {
		this.icu = icu;
		// The rows show the ICU balance, so they are redrawn when it changes.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopItem shopItem = getItem(position);
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		// Each row gets its own listener that captures this row's item, so the dialog always opens
		// for the item clicked.
		new ShopItemViewProvider(activity, icu, shopItem,
				new AnimatedButtonListener(activity, v -> DialogTools.showShopItemDetailDialog(activity, shopItem))).fillView(view);
		return view;
	}
}
