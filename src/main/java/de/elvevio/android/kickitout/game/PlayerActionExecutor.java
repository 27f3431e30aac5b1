package de.elvevio.android.kickitout.game;

import android.os.Handler;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Runs actions on one of the own players in the background. Each reports through its success
 * handler (message what = the server's result) or its failure handler; a failure handler may be
 * null. On a connection problem the activity shows its warning instead.
 */
public class PlayerActionExecutor {

	private interface Action {
		/** the server's result, success when positive (or, with zeroIsSuccess, not negative) */
		int run();
	}

	private final BaseKickitoutActivity activity;
	private final Player player;

	public PlayerActionExecutor(BaseKickitoutActivity activity, Player player) {
		this.activity = activity;
		this.player = player;
	}

	private void execute(final Action action, final boolean zeroIsSuccess, final Handler success, final Handler failure) {
		activity.executeInBackground(() -> {
			try {
				int result = action.run();
				// With zeroIsSuccess a result of 0 succeeds; otherwise 0 is a failure.
				if (result > 0 || (zeroIsSuccess && result == 0)) {
					// Expired before the success message, so the handler's screen reloads the
					// changed players.
					MyPlayersHolder.getInstance().expire();
					// success must not be null.
					success.sendEmptyMessage(result);
				} else if (failure != null) {
					// A failure without a failure handler goes unreported.
					failure.sendEmptyMessage(result);
				}
			} catch (ConnectivityException e) {
				// Caught here so the background task ends quietly; neither handler gets a message.
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	/**
	 * Offers the player for the fee; an auction percentage of 0 is a plain sale, and a fee of 0
	 * takes him off the list.
	 */
	public void putPlayerOnTransferlistAsync(Handler success, Handler failure, final long fee, final int auction) {
		// Zero counts as success for offers.
		execute(() -> TransferCsvWebservice.getInstance().offerPlayer(LoginTokenProvider.get(), player.getId(), fee, auction),
				true, success, failure);
	}

	/** releases the player */
	public void removePlayerAsync(Handler success, Handler failure) {
		execute(() -> PlayerCsvWebservice.getInstance().setFreePlayer(LoginTokenProvider.get(), player.getId()),
				false, success, failure);
	}

	public void setPlayerSellableStatusAsync(Handler success, Handler failure, final boolean notForSale) {
		// The boolean reply becomes 1 or 0, so false reaches the failure handler.
		execute(() -> PlayerCsvWebservice.getInstance().playerNotForSale(LoginTokenProvider.get(), player.getId(), notForSale) ? 1 : 0,
				false, success, failure);
	}

	/**
	 * Trains the player with the minigame's result; the server updates his quality and health in
	 * place. A failed training (result 0 or below) means he got injured.
	 */
	public void training(final int type, final boolean socks, final int beerCount, Handler success, Handler failure) {
		// The player object itself is handed over, so his values change in place.
		execute(() -> TeamCsvWebservice.getInstance().training(LoginTokenProvider.get(), player, type, socks, beerCount),
				false, success, failure);
	}
}
