/*
 * Shows the stadium through StadiumViewProvider, with ticket price saving, an upgrade offer and a
 * running building site for "stadium". update() looks up the stadium and the building site in
 * CachedInventory and refreshes ShopHolder, and updateUI() fills the view and sets up the
 * accelerate button. onClick saves the two ticket price selections in the background, or opens the
 * shop dialog for the next stadium after the current one's subtype.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.ShopHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.ui.StadiumViewProvider;
import de.elvevio.android.kickitout.view.TinyFBSpinner;
import de.elvevio.android.tools.AccelerateBuildingSiteListener;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Tablet counterpart of StadiumActivity: the stadium with its ticket prices, the next stadium
 * from the shop, and a running stadium building site that can be sped up with cash.
 */
public class StadiumFragment extends BaseKickitoutFragment implements View.OnClickListener {

	/**
	 * Null when the inventory holds no stadium, which disables the upgrade click.
	 */
	private InventoryEntity stadium;
	/**
	 * Null while no building site for "stadium" runs, which hides the whole section.
	 */
	private InventoryEntity buildingSiteFor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_stadium, container);
		v.findViewById(R.id.buttonSaveTicketPrices).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		return v;
	}

	@Override
	public void onNotificationMessage(Message message) {
		if (myActivity != null && (message.what == EventType.NEW_ITEM || message.what == EventType.NEW_ITEM_EXT
				|| message.what == EventType.RELOAD_TEAM || message.what == EventType.RELOAD_INVENTORY))
			updateAsync();
		super.onNotificationMessage(message);
	}

	@Override
	protected void update() {
		stadium = CachedInventory.getInstance().findStadium();
		buildingSiteFor = CachedInventory.getInstance().findBuildingSiteFor("stadium");
		try {
			// Refreshes the shop so getNextStadium() in onClick sees current items; a connectivity
			// failure is ignored.
			ShopHolder.getInstance().update();
		} catch (ConnectivityException e) {
			// the next stadium is then looked up in the cached shop
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		// A new provider is built on every updateUI(), with this fragment as its listener.
		StadiumViewProvider provider = new StadiumViewProvider(getTeam());
		provider.setListener(this);
		provider.fillView(getFragmentView());

		if (buildingSiteFor != null) {
			showView(R.id.stadium_update_active);
			fillTextView(R.id.stadium_update_active_name, myActivity.getString(buildingSiteFor.getName()));
			fillTextView(R.id.stadium_update_active_time, getString(R.string.stadium_build_with_time)
					.replace("$t", GUITools.formatTimespan(myActivity, buildingSiteFor.getBuildingTime())));
			// the rule of StadiumActivity: 1,000,000 cash, a worker, and 6 hours or more left (or 0)
			View accelerate = getFragmentView().findViewById(R.id.button_accelerate);
			// 6 * 60 * 60 = 21600; for example a building time of 7200 disables the button, while
			// 0 or 30000 enables it when cash and a worker are present.
			accelerate.setEnabled(getTeam().getCash() >= 1000000 && buildingSiteFor.getInt("workers") > 0
					&& (buildingSiteFor.getBuildingTime() >= 6 * 60 * 60 || buildingSiteFor.getBuildingTime() == 0));
			// The listener is attached again on each updateUI() with the current building site;
			// its use callback runs the activation in the background, returns 1 at once and does
			// not run callback.
			accelerate.setOnClickListener(new AnimatedButtonListener(myActivity, new AccelerateBuildingSiteListener(
					(entity, time, icuCount, callback) -> {
						executeInBackground(() -> myActivity.activateInventoryEntity(entity, time, false, icuCount));
						return 1;
					}, buildingSiteFor, null, null)));
		} else {
			vanishView(R.id.stadium_update_active);
		}
		super.updateUI();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonSaveTicketPrices) {
			// Both spinner selections are read at click time and saved off the UI thread.
			int seat = ((TinyFBSpinner) getFragmentView().findViewById(R.id.ticket_price_seat_spinner)).getSelection();
			int stand = ((TinyFBSpinner) getFragmentView().findViewById(R.id.ticket_price_stand_spinner)).getSelection();
			executeInBackground(() -> myActivity.saveTicketPrices(seat, stand));
		} else if (v.getId() == R.id.buyUpgradeButton && stadium != null
				&& ShopHolder.getInstance().getNextStadium(stadium.getSubtype()) != null) {
			DialogTools.showShopItemDetailDialog(myActivity, ShopHolder.getInstance().getNextStadium(stadium.getSubtype()));
		}
	}
}
