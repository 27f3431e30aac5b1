package de.elvevio.android.tools;

import android.app.AlertDialog;
import android.content.Context;

import de.elvevio.android.kickitout.model.Player;

/**
 * Shows the contract offer for one of our players and hands it to the listener when the user
 * accepts it.
 */
public class NegotiationDialog {

	public interface OnAcceptListener {
		void onAccept(Offer offer);
	}

	/**
	 * A player's contract offer.
	 */
	public static class Offer {
		private final int playerId;
		private final long id;

		/**
		 * Package-private, so only this class makes offers; listeners only read them.
		 */
		Offer(int playerId, long id) {
			this.playerId = playerId;
			this.id = id;
		}

		public int getPlayerId() {
			return playerId;
		}

		public long getId() {
			return id;
		}
	}

	/**
	 * The code knows no list of offers, so the offer is the player's pending one (id 0), which
	 * the server resolves from the player.
	 */
	public static void show(Context context, final OnAcceptListener listener, final Player player) {
		// The listener is called only on OK. Cancel closes the dialog without a call.
		new AlertDialog.Builder(context)
				.setMessage(player.getFirstnameAbbrAndName())
				.setPositiveButton(android.R.string.ok, (d, which) -> listener.onAccept(new Offer(player.getId(), 0)))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
