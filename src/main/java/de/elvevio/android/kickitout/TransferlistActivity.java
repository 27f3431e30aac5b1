package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.elvevio.android.kickitout.adapter.TransferListAdapter;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.TransferlistEntry;
import de.elvevio.android.tools.DialogTools;

/**
 * The transfer list, searched with the parameters saved under the prefix "" and loaded page by
 * page. A row opens the player's details, the "show more" row loads the next page; buying is done
 * by the adapter. With the extra SHOW_DIALOG the search dialog opens at once.
 */
public class TransferlistActivity extends BaseKickitoutActivity implements PlayerlistUpdater, View.OnClickListener {

	/**
	 * The offset grows by this much with every page asked for.
	 */
	private static final int PAGE_SIZE = 20;

	private final PlayerSearchParams searchParams = new PlayerSearchParams();
	private TransferListAdapter adapter;
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transferlist);

		adapter = new TransferListAdapter(this, 0, 0, false);
		adapter.setDetailClickListener(this);
		setListAdapter(adapter);

		// Runs when the search changes. It saves the parameters, resets the offset and rows, and
		// loads the first page again.
		loadSearchParams("", searchParams, () -> {
			saveSearchParams("", searchParams);
			clear();
			loadNextPage();
		});
		bindAnimatedButton(R.id.button_search, () -> DialogTools.showScoutSearchDialog(this, searchParams));

		// The first page is requested before the search dialog may open on top.
		loadNextPage();
		if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {
			DialogTools.showScoutSearchDialog(this, searchParams);
		}
	}

	private void loadNextPage() {
		showView(R.id.list_progressBar);
		loadTransferlistAsync(searchParams, offset, PAGE_SIZE, this);
		// The offset grows when the request is issued, not when it returns. Pages start at 0, 20,
		// 40 and so on.
		offset += PAGE_SIZE;
	}

	/**
	 * A player row carries its player; the "show more" row carries none.
	 */
	@Override
	public void onClick(View v) {
		Player player = (Player) v.getTag(R.id.playerid);
		if (player == null) {
			loadNextPage();
			return;
		}
		Intent intent = new Intent(this, PlayerDetailActivity.class);
		intent.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_FOREIGN_PLAYER.name());
		intent.putExtra("playerId", player.getId());
		intent.putExtra("playerAuctionFactor", player.getAuctionFactor());
		startActivity(intent);
	}

	@Override
	public void addPlayer(TransferlistEntry player) {
		adapter.add(player);
	}

	@Override
	public void clear() {
		// The offset is reset together with the rows so that the next loadNextPage starts at 0.
		offset = 0;
		adapter.clear();
	}

	@Override
	public void notifyChanged() {
		// May be called off the UI thread, so the progress bar and adapter are touched only
		// through runOnUiThread.
		runOnUiThread(() -> {
			vanishView(R.id.list_progressBar);
			adapter.notifyDataSetChanged();
		});
	}

	@Override
	public void notifyThereIsMore(boolean rs, boolean isFirstPage) {
		adapter.setThereIsMore(rs);
	}
}
