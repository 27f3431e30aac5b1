/*
 * Shows several top lists side by side, one TopListAdapter per type in Settings.TOP_LIST_TYPES,
 * each bound to the ListView at the same position in LISTVIEW_IDS. The adapters are created in
 * onCreateView. update() loads each list in the background and pushes it to its adapter on the UI
 * thread, and updateUI() attaches the adapters and redraws them. Tapping a team emblem in any list
 * opens TeamInfoFragment for that team.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.TopListAdapter;
import de.elvevio.android.transport.ConnectivityException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopListFragment extends BaseKickitoutFragment implements View.OnClickListener  {


	/**
	 * Keyed by top list type; filled in onCreateView and used by update() and updateUI().
	 */
	private Map<String,TopListAdapter> adapters = new HashMap<String,TopListAdapter>();

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return super.getDefaultViewModelCreationExtras();
	}

	public void onClick(View v) {
		if(v.getId()==R.id.teamEmblem) {
			// The team id is stored as an Integer tag on the emblem view. Without a tag the click
			// does nothing.
			Integer teamId = (Integer) v.getTag(2131296555);

			if(teamId!=null) {
				Bundle args = new Bundle();
				args.putInt("teamId",teamId);
				myActivity.activateFragment(TeamInfoFragment.class, args);
			}
		}

	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Each adapter sends its row clicks back to this fragment's onClick.
		for(String topList : Settings.TOP_LIST_TYPES) {
			TopListAdapter topListAdapter = new TopListAdapter(myActivity, R.layout.listitem_topteam);
			topListAdapter.setTopListType(topList);
			topListAdapter.setOnClickListener(this);
			adapters.put(topList, topListAdapter);
		}
		return setupLayout(inflater, R.layout.teamfragment_top100, container);
	}
	
	@Override
	protected void update() {
		// update toplists for each list type
		for(String topList : this.adapters.keySet()) {
			// One background task per list type, so lists fill independently. A connectivity error
			// shows the top-list error message for that type only.
			executeInBackground(() -> {
				try {
					List list = myActivity.getTopList(topList);
					myActivity.runOnUiThread(() -> {
						adapters.get(topList).setTopList(list);
						adapters.get(topList).notifyDataSetInvalidated();
					});
				} catch (ConnectivityException e) {
					showError(R.string.error_topList);
				}
			});
		}
		
		super.update();
	}
	
	/**
	 * Position matters: the ListView at index i displays Settings.TOP_LIST_TYPES[i]. The ids come
	 * in pairs of an O and a W variant.
	 */
	private static final int [] LISTVIEW_IDS = {
		R.id.topListMO, R.id.topListMW, 
		R.id.topListSO, R.id.topListSW, 
		R.id.topListKO, R.id.topListKW, 
		R.id.topListTO, R.id.topListTW, 
		R.id.topListDO, R.id.topListDW, 
		R.id.topListFO, R.id.topListFW, 
		R.id.topListTacticO, R.id.topListTacticW, 
		R.id.topListDivO, R.id.topListDivW, 
		R.id.topListAchO, R.id.topListAchW, 
		R.id.topListTopScorerO, R.id.topListTopScorerW,
		
	}; 
	
	@Override
	protected void updateUI() {
		int i = 0;
		// The ListView at index i gets the adapter for type i and marker offset i, so the third
		// view gets offset 2.
		for(int lv : LISTVIEW_IDS) {
			ListView topList = (ListView) getFragmentView().findViewById(lv);
			topList.setAdapter(this.adapters.get(Settings.TOP_LIST_TYPES[i]));
			this.adapters.get(Settings.TOP_LIST_TYPES[i]).setMarkerOffset(i);
			i++;
		}
		
		// Forces every list to redraw with whatever data its adapter currently holds.
		for(String topListType: this.adapters.keySet()) {
			adapters.get(topListType).notifyDataSetInvalidated();
		}
		
		super.updateUI();
	}
	
	

}
