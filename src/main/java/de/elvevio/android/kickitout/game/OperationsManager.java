package de.elvevio.android.kickitout.game;

import android.content.Context;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.model.PlayerLookVariant;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.tools.OnStringChangeListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Operations on the looks of the own players (the hairdresser).
 */
public class OperationsManager {

	/**
	 * The most look variants asked from the server for one player.
	 */
	private static final int MAX_LOOK_VARIANTS = 24;

	private static final OperationsManager operations = new OperationsManager();

	/**
	 * Face to variant from every getHairs call so far, shared across players; it is its own lock.
	 */
	private final Map<String, Integer> variantByFace = new HashMap<String, Integer>();

	public static OperationsManager getOperations() {
		return operations;
	}

	/**
	 * The looks the player can get, as face feature string to look variant, in the server's
	 * order; null when they cannot be loaded.
	 */
	public LinkedHashMap<String, Integer> getHairs(Context context, int playerId) {
		LinkedHashMap<String, Integer> hairs = new LinkedHashMap<String, Integer>();
		try {
			for (PlayerLookVariant v : PlayerCsvWebservice.getInstance().getPlayerLookVariants(playerId, MAX_LOOK_VARIANTS)) {
				// A face listed twice keeps the later variant but its first position.
				hairs.put(v.getFace(), v.getVariant());
			}
		} catch (ConnectivityException e) {
			// Nothing is remembered when loading fails.
			return null;
		}
		synchronized (variantByFace) {
			variantByFace.putAll(hairs);
		}
		return hairs;
	}

	/**
	 * Hands the look variant to the listener, which has the hairdresser item used with it; then
	 * the players are reloaded on next access. A variant of -1 is the one of the face (as listed
	 * by getHairs); a null listener is the player detail screen's pending onStringFunction.
	 */
	public void changePlayerFace(BaseKickitoutActivity activity, MyPlayersHolder players, int variant,
			OnStringChangeListener listener, String face) {
		if (variant == -1) {
			Integer v;
			synchronized (variantByFace) {
				v = variantByFace.get(face);
			}
			// An unknown face does nothing: no listener call and no reload.
			if (v == null) return;
			variant = v;
		}
		// Without a listener the activity must be a PlayerDetailActivity, or the cast throws.
		if (listener == null) listener = ((PlayerDetailActivity) activity).onStringFunction;
		listener.onChangeString(Integer.toString(variant));
		// Marks the players stale so the next access reloads them.
		players.expire();
	}
}
