package de.elvevio.android.tools;

import android.app.Dialog;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Closes the item dialog and sells the item back for its recycling cash. On success the item
 * leaves the cached inventory and the events (new cash) are fetched at once.
 */
public class RecycleRunnable implements Runnable {
	private final BaseKickitoutActivity activity;
	private final InventoryEntity entity;
	private final Dialog dialog;

	public RecycleRunnable(BaseKickitoutActivity activity, InventoryEntity entity, Dialog dialog) {
		this.activity = activity;
		this.entity = entity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// The dialog closes at once, before the server has answered.
		dialog.dismiss();
		// The cash is looked up on the calling thread and sent with the call.
		final int cash = Settings.findRecyclingCashForPet(entity.getPhysicalEntityType(), entity.getSubtype());
		activity.executeInBackground(() -> {
			try {
				// A result of 0 or less counts as refused: the item stays in the cached inventory
				// and no events are fetched.
				if (TeamCsvWebservice.getInstance().recycle(LoginTokenProvider.get(), entity.getId(), cash) > 0) {
					CachedInventory.getInstance().removeLocally(entity);
					activity.pollAndHandleEventsNow();
				}
			} catch (ConnectivityException e) {
				// A network failure only shows a warning and leaves the local inventory as it was.
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}
}
