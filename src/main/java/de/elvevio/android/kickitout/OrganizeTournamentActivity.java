/*
 * Hosts an OrganizeTournamentController on the dialog layout and wires its two callbacks.
 * Finishing opens TournamentActivity and closes this screen. Adding buddies opens BuddyActivity in
 * selection mode for a result. Only an RC_INVITE result with RESULT_OK makes the controller fill
 * in the invited buddies.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;

import de.elvevio.android.kickitout.ui.OrganizeTournamentController;

/**
 * Organizes a tournament with a tournament ticket; buddies are invited through the buddy list in
 * selection mode. Once the tournament exists, its screen opens.
 */
public class OrganizeTournamentActivity extends BaseKickitoutActivity {

	private OrganizeTournamentController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_create_tournament);

		controller = new OrganizeTournamentController(this, findViewById(R.id.layout_frame));
		controller.init();
		controller.setOnFinish(() -> {
			startActivity(new Intent(this, TournamentActivity.class));
			finish();
		});
		controller.setOnAddBuddies(() -> {
			Intent intent = new Intent(this, BuddyActivity.class);
			intent.putExtra(BuddyActivity.EXTRA_SELECTED_BUDDIES, true);
			startActivityForResult(intent, BuddyActivity.RC_INVITE);
		});
		controller.updateAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unrelated result leaves the invitations as they were.
		if (requestCode == BuddyActivity.RC_INVITE && resultCode == RESULT_OK) {
			controller.fillInvitedBuddies();
		}
	}
}
