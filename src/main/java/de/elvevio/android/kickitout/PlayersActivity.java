/*
 * Shows the user's squad as swipeable pages, one list per entry of Settings.PLAYER_POSITIONS.
 * onCreate builds one PlayerListAdapter per position and stores it in a map keyed by position. The
 * pager adapter creates each page's ListView on demand from that map. update() fetches the players
 * through MyPlayersHolder, and updateUI() gives every adapter the same cached list together with
 * its position. Tapping a player opens PlayerDetailActivity with this screen's mode and the tapped
 * player's id.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.PlayerListAdapter;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.view.FixedTouchEventViewPager;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayersActivity extends BaseKickitoutActivity implements ViewPager.OnPageChangeListener {

	private FixedTouchEventViewPager pager;
	private PlayersPagerAdapter pagerAdapter;
	/**
	 * Taken from the intent action and passed on unchanged as the action of each detail intent.
	 */
	private PlayerDetailActivity.PlayerDetailMode mode = PlayerDetailActivity.PlayerDetailMode.PLM_VIEW;

	/**
	 * instantiateItem looks up each page's adapter here by its position string.
	 */
	private Map<String, PlayerListAdapter> adapters = new HashMap<String, PlayerListAdapter>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493115);
		if (getIntent().getAction() != null)
			mode = PlayerDetailActivity.PlayerDetailMode.valueOf(getIntent().getAction());

		pagerAdapter = new PlayersPagerAdapter();
		pager = (FixedTouchEventViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		PagerTabStrip pts = (PagerTabStrip) findViewById(R.id.pager_header);
		pts.setTabIndicatorColorResource(2131099771);
		((ViewPager.LayoutParams) pts.getLayoutParams()).isDecor = true;
		// Setup the list (create dummy)
		for (String pos : Settings.PLAYER_POSITIONS) {
			// Each adapter starts empty and gets its players in updateUI().
			PlayerListAdapter adapter = new PlayerListAdapter(this, 2131493117, new ArrayList<>());
			adapter.setPos(pos, null);
			adapter.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(PlayersActivity.this, PlayerDetailActivity.class);
					i.setAction(mode.name());
					// The row's playerId tag is read as an Integer, matching the int extra read by
					// PlayerDetailActivity.
					i.putExtra("playerId", (Integer) v.getTag(R.id.playerId));
					startActivity(i);
				}
			});
			adapters.put(pos, adapter);

			// Called once per position, so the pager's page count stays in step with the adapters
			// added so far.
			pagerAdapter.notifyDataSetChanged();
		}
		pager.addOnPageChangeListener(this);
		
		bindAnimatedButton(R.id.formationButton, SetupSquadActivity.class);
		bindAnimatedButton(2131296365, TransferlistActivity.class);
		
	}

	@Override
	protected void onNotificationMessage(Message m) {
		// Refreshes only once a team is loaded, and redraws from the cache without fetching again.
		if (m.what == EventType.REFRESH_PLAYERS && getTeam() != null) {
			Log.d("KiO", "refreshing player list");
			updateUI();
		}
		super.onNotificationMessage(m);
	}

	protected void update() {
		try {
			// The result is discarded. A connectivity failure shows a warning, but super.update()
			// still runs.
			MyPlayersHolder.getInstance().getPlayers();
		} catch (ConnectivityException e1) {
			showConnectivityWarningUsingHandler(e1.getCode());
		}
		super.update();
	};

	protected void updateUI() {
		for (String pos : Settings.PLAYER_POSITIONS){
			PlayerListAdapter adapter = adapters.get(pos);
			// Every adapter gets the full cached list, and the position set next is what tells the
			// adapters apart.
			adapter.setPlayers(MyPlayersHolder.getInstance().getCachedPlayers());
			adapter.setPos(pos, null);
			adapter.notifyDataSetInvalidated();
		}
		
		// Only in KNG is the personalities header shown and filled.
		if((isKng())){
			showView(R.id.kngPersonalitiesHeader);
			View persInfoLayout = findViewById(R.id.kngPersonalitiesHeader);
			fillPersonalitiesInfo(persInfoLayout);
		}
		super.updateUI();

	}
	
	/**
	 * Custom pager adapter
	 */
	private class PlayersPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getCount() {
			return Settings.PLAYER_POSITIONS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title key uses the first two characters of the position, upper-cased; a position
			// "abc" gives "playerposition_AB", and positions shorter than two characters would
			// throw.
			return getString("playerposition_" + Settings.PLAYER_POSITIONS[position].toUpperCase().substring(0, 2));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ListView is built each time a page is created; destroyItem removes it from the
			// pager again.
			ListView content = new ListView(PlayersActivity.this);
			content.setCacheColorHint(0);
			content.setSelector(getResources().getDrawable(2131231682));
			content.setOnItemClickListener(PlayersActivity.this);
			content.setAdapter(adapters.get(Settings.PLAYER_POSITIONS[position]));
			container.addView(content, 0);
			return content;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from the adapters.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int arg0) {
	}


}
