package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.view.View;

import de.elvevio.android.kickitout.adapter.TableAdapter;
import de.elvevio.android.kickitout.model.TableEntry;

import java.util.List;

/**
 * The table of the tournament whose id comes in the extra "id". A row or emblem opens that team.
 */
public class TableActivity extends BaseKickitoutActivity implements View.OnClickListener {

	private TableAdapter adapter;
	private int tournamentId;
	private List<TableEntry> table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		// Without the extra, tournament 0 is asked for.
		tournamentId = getIntent().getIntExtra("id", 0);
		adapter = new TableAdapter(this, R.layout.listitem_table, this);
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Every clickable row and emblem must carry the team id under tag_teamid. A null tag
		// cannot be unboxed.
		showOtherTeam((Integer) v.getTag(R.id.tag_teamid));
	}

	@Override
	protected void update() {
		table = getTable(tournamentId);
		super.update();
	}

	@Override
	protected void updateUI() {
		// getTable gives null when the server could not be reached; the last table then stays.
		if (table != null) {
			adapter.setTable(table);
			adapter.notifyDataSetChanged();
		}
		super.updateUI();
	}
}
