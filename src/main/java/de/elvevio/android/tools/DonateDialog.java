/*
 * Builds a number-only input dialog whose title is the item's type name, and runs the donation in
 * the background when OK is pressed.
 */
package de.elvevio.android.tools;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Asks how much cash to donate together with an item and sends the donation. On success the item
 * leaves the cached inventory and the events are fetched at once.
 */
public class DonateDialog {

	public static void showDonateDlg(final BaseKickitoutActivity activity, final InventoryEntity entity) {
		final EditText amount = new EditText(activity);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The field starts at "0". The number input type allows no minus sign, so only zero or
		// positive amounts can be typed.
		amount.setText("0");
		new AlertDialog.Builder(activity)
				.setTitle(InventoryItemVisualizer.getName(activity, entity.getPhysicalEntityType()))
				.setView(amount)
				.setPositiveButton(android.R.string.ok, (d, which) -> {
					// The amount is read when OK is pressed, before the background task starts.
					final int cash = GUITools.parseIntSafe(amount.getText().toString());
					activity.executeInBackground(() -> {
						try {
							// Only a result greater than 0 counts as done. The item is removed
							// locally before the events are polled, so the refresh no longer shows
							// it.
							if (TeamCsvWebservice.getInstance().donate(LoginTokenProvider.get(), entity.getId(), cash) > 0) {
								CachedInventory.getInstance().removeLocally(entity);
								activity.pollAndHandleEventsNow();
							}
						} catch (ConnectivityException e) {
							// On a connection failure the inventory is left as it was and only the
							// warning is shown.
							activity.showConnectivityWarningUsingHandler(e.getCode());
						}
					});
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
