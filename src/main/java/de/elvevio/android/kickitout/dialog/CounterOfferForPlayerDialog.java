package de.elvevio.android.kickitout.dialog;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.tools.GUITools;

/**
 * Answers another team's offer for one of our players with the fee we want instead.
 */
public class CounterOfferForPlayerDialog {

	/**
	 * @param price the player's market value, the fee first proposed
	 * @param minimumPrice the bid; the hint shows it and the market value
	 * @param maxBid the message's third field, the bidding team's id: not an amount, not shown; with the player and
	 *            the bid it finds the offer's message, whose id the counter-offer answers
	 */
	public static void show(final BaseKickitoutActivity activity, final int playerId, String playerName, int price, int minimumPrice, int maxBid,
			String teamName) {
		final EditText amount = new EditText(activity);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER);
		amount.setText(Integer.toString(price));
		new AlertDialog.Builder(activity)
				.setTitle(R.string.counteroffer)
				.setMessage(teamName + ": " + playerName + " (" + GUITools.formatPrice(minimumPrice) + " - " + GUITools.formatPrice(price) + ")")
				.setView(amount)
				.setPositiveButton(android.R.string.ok, (d, which) -> {
					// Read on the UI thread, before the background task starts.
					final long fee = GUITools.parseIntSafe(amount.getText().toString());
					// Searching the messages and sending the answer run off the UI thread.
					activity.executeInBackground(() -> {
						// Stays 0 when no message matches; with several matches the last one wins.
						long offerId = 0;
						// The trailing comma keeps player 17 with bid 5000 from team 3 from
						// matching a message that starts "17,5000,31,".
						for (TeamMessage m : MessagesHolder.getInstance().get())
							if ("OFFER".equalsIgnoreCase(m.get("subject").trim())
									&& m.get("message").startsWith(playerId + "," + minimumPrice + "," + maxBid + ","))
								offerId = m.getId();
						// The warning touches the UI, so it goes back to the UI thread.
						if (!activity.placeCounterOfferForPlayer(offerId, playerId, fee, 0, ""))
							activity.runOnUiThread(activity::showOfferWarning);
					});
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
