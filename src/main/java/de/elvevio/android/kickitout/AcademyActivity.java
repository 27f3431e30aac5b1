/*
 * Shows the academy, the number of rookie points and one row per rookie contract, all read from
 * the cached inventory. update copies these into fields and then calls the base update; updateUI
 * rebuilds both containers from those fields. Tapping a contract opens the contract dialog with
 * the rookie points and the team prestige, and the dialog's callback reloads the screen through
 * updateAsync.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.tools.RookieContractDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The academy with its rookie points and rookie contracts; a contract opens the dialog to sign a
 * rookie with it or to upgrade it.
 */
public class AcademyActivity extends BaseKickitoutActivity {

	private InventoryEntity academy;
	private int rookiePoints;
	private List<InventoryEntity> contracts = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_academy);
	}

	@Override
	protected void update() {
		// Null when the inventory holds no entity of type Academy; updateUI then leaves the
		// academy container empty but still lists the contracts.
		academy = CachedInventory.getInstance().findInventoryEntityByType("Academy");
		rookiePoints = CachedInventory.getInstance().countInventoryEntityByType("Rookie Point");
		List<InventoryEntity> found = new ArrayList<>();
		for (InventoryEntity ie : CachedInventory.getInstance().getInventory()) {
			if ("Rookie Contract".equals(ie.getPhysicalEntityType())) {
				found.add(ie);
			}
		}
		// The matches are collected in a local list, which replaces the field in one step once it
		// is complete.
		contracts = found;
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup academyContainer = (ViewGroup) findViewById(R.id.academy_container);
		ViewGroup contractsContainer = (ViewGroup) findViewById(R.id.rookie_contracts_container);
		// Both containers are cleared first, so a repeated refresh does not add the same rows a
		// second time.
		academyContainer.removeAllViews();
		contractsContainer.removeAllViews();
		if (academy != null) {
			academyContainer.addView(new InventoryEntityViewProvider(this, academy,
					R.layout.item_inventory_entity_horizontal, 0, 0, null).createView(getLayoutInflater()));
		}
		// The $p placeholder in the string is replaced by the count, so 3 rookie points put 3 in
		// its place.
		fillTextView(R.id.rookie_points, getString(R.string.screen_academy_rookie_points).replace("$p",
				Integer.toString(rookiePoints)));
		for (final InventoryEntity contract : contracts) {
			View view = new InventoryEntityViewProvider(this, contract, R.layout.item_inventory_entity_horizontal,
					0, 0, null).createView(getLayoutInflater());
			// rookiePoints is read from the field when the button is tapped, so the dialog gets
			// the value of the latest update, not the value from when the row was built.
			bindAnimatedButton(view, () -> RookieContractDialog.showRookieContractDialog(this, contract,
					rookiePoints, () -> updateAsync(), team.getPrestige()));
			contractsContainer.addView(view);
		}
		super.updateUI();
	}
}
