package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.ui.CoachActionViewProvider;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.tools.GUITools;

import java.util.Collections;
import java.util.List;

/**
 * The coach and all coach actions: an action is learned with a coach course, and a learned one
 * is used at once.
 */
public class CoachActivity extends BaseKickitoutActivity implements View.OnClickListener {

	private InventoryEntity coach;
	private List<CoachAction> coachActions = Collections.emptyList();
	private int courseCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach);
	}

	/**
	 * The learn button carries the action id under R.id.item_id, the use button under R.id.my_tag.
	 */
	@Override
	public void onClick(View v) {
		// If a view carried both tags, the learn action would win.
		final String learnAction = (String) v.getTag(R.id.item_id);
		final String useAction = (String) v.getTag(R.id.my_tag);
		executeInBackground(() -> {
			if (learnAction != null) {
				// Learning uses up a coach course, so the inventory is reloaded before the screen
				// is, keeping the course count right.
				activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType(GUITools.PET_COACH_COURSE),
						0, true, learnAction);
				CachedInventory.getInstance().updateInventoryFromServer();
			} else if (useAction != null) {
				activateCoachAction(useAction, 0, false);
			}
			// Runs even when neither tag is set, so any click reloads the screen.
			updateAsync();
		});
	}

	@Override
	protected void update() {
		coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");
		// The course count goes to every action view below.
		courseCount = CachedInventory.getInstance().countInventoryEntityByType(GUITools.PET_COACH_COURSE);
		coachActions = getAllCoachActions();
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup coachContainer = (ViewGroup) findViewById(R.id.coach_container);
		ViewGroup actionsContainer = (ViewGroup) findViewById(R.id.coach_actions_container);
		coachContainer.removeAllViews();
		actionsContainer.removeAllViews();
		// Without a coach no actions are listed, even if coachActions holds some.
		if (coach != null) {
			coachContainer.addView(new InventoryEntityViewProvider(this, coach, R.layout.item_inventory_entity_horizontal,
					0, 0, null).createView(getLayoutInflater()));
			for (CoachAction ca : coachActions) {
				// as on the main menu's tactics page, actions up to cost 1 may be used
				actionsContainer.addView(new CoachActionViewProvider(ca, false, true, coach, this, 1, 0, courseCount)
						.createView(getLayoutInflater()));
			}
		}
		super.updateUI();
	}
}
