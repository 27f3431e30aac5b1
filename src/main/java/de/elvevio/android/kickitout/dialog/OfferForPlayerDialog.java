package de.elvevio.android.kickitout.dialog;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.tools.GUITools;

/**
 * Asks for the fee to offer for another team's player and sends the offer in the background.
 */
public class OfferForPlayerDialog {

	/**
	 * @param fee the amount shown first; 0 shows the player's transfer fee
	 */
	public static void show(final BaseKickitoutActivity activity, final Player player, long fee) {
		final EditText amount = new EditText(activity);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A fee of 0 or less shows the player's transfer fee.
		amount.setText(Long.toString(fee > 0 ? fee : player.getTransferFee()));
		new AlertDialog.Builder(activity)
				.setTitle(R.string.makeOffer)
				.setMessage(player.getFirstnameAbbrAndName())
				.setView(amount)
				.setPositiveButton(android.R.string.ok, (d, which) -> {
					// the offer goes out as a share of the transfer fee
					final double percentage = GUITools.parseIntSafe(amount.getText().toString()) / (double) player.getTransferFee();
					// The request runs off the UI thread.
					activity.executeInBackground(() -> activity.sendOfferForPlayer(player, percentage));
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
