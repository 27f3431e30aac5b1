package de.elvevio.android.tools;

import android.app.AlertDialog;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.Inventory;
import de.elvevio.android.kickitout.model.InventoryEntity;

/**
 * A rookie contract: sign a rookie from the academy with it, or upgrade it with rookie points
 * when there are enough for its upgrade cost. Both run in the background and then call onChange.
 */
public class RookieContractDialog {

	/**
	 * @param rookiePoints the rookie points owned
	 * @param prestige the team's prestige, shown with the contract
	 */
	public static void showRookieContractDialog(final BaseKickitoutActivity activity, final InventoryEntity contract, int rookiePoints,
			final Runnable onChange, int prestige) {
		// A cost of 0 or less means no upgrade, so neither the upgrade text nor the "+cost" button
		// appears.
		int cost = Inventory.calcRookieContractUpgradeCost(contract.getSubtype(), false);
		// The placeholders $p and $r in the string become the rookie points and the prestige.
		String message = activity.getString(R.string.rookie_contract_info).replace("$p", Integer.toString(rookiePoints)).replace("$r", Integer.toString(prestige));
		if (cost > 0) message += " " + activity.getString(R.string.rookie_contract_upgrade).replace("$c", Integer.toString(cost));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(InventoryItemVisualizer.getName(activity, contract.getPhysicalEntityType(), contract.getSubtype()))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, (d, which) -> activity.executeInBackground(() -> {
					activity.activateInventoryEntity(contract, 0, true, "");
					// onChange runs on the background thread once activation has returned,
					// whatever its outcome.
					onChange.run();
				}))
				.setNegativeButton(android.R.string.cancel, null);
		// The upgrade is offered only when the points cover the cost, e.g. a cost of 50 needs at
		// least 50 points.
		if (cost > 0 && rookiePoints >= cost) {
			builder.setNeutralButton("+" + cost, (d, which) -> activity.executeInBackground(() -> {
				activity.activateInventoryEntity(contract, 0, false, "upgrade");
				onChange.run();
			}));
		}
		builder.show();
	}
}
