/*
 * Shows the team's inventory as swipeable list pages, one per entry of Settings.INVENTORY_TYPES,
 * each with its own InventoryAdapter filtered to that type. update() reloads the inventory, the
 * academy entry and the rookie point count from CachedInventory. updateUI() pushes that data into
 * every adapter built so far, reopens the last chosen page and refreshes the empty-result text and
 * daily upkeep. Tapping an item opens a rookie contract, scout offer or detail dialog. The detail
 * dialog's use listener activates the item through InventoryEntityActivator and then refreshes the
 * data.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.InventoryAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.view.FixedTouchEventViewPager;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryEntityUseListener;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.tools.RookieContractDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryActivity extends BaseKickitoutActivity implements ViewPager.OnPageChangeListener {

	public static final String SETTING_LAST_INVENTORY_PAGE = "INVENTORY_FILTER";

	private InventoryPagerAdapter pagerAdapter;
	/**
	 * Maps each adapter built by instantiateItem to its page index, so updateUI can filter it
	 * again by the matching INVENTORY_TYPES entry.
	 */
	private Map<InventoryAdapter, Integer> adapters = new HashMap<>();
	private List<InventoryEntity> inventory;
	private FixedTouchEventViewPager pager;
	/**
	 * Returned by the detail dialog and run after each UI refresh so an open dialog can redraw
	 * with the new data.
	 */
	private Runnable updateDlgRunnable;
	private InventoryEntity academy;
	private int rookieTalents;
	private InventoryEntityActivator activator;

	private class InventoryPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		@Override
		public int getCount() {
			return Settings.INVENTORY_TYPES.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ListView itself, so an identity check is enough.
			return arg0==arg1;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page is built fresh: a list plus an adapter seeded with the current inventory
			// and filtered by the type at this position.
			ListView listView = new ListView(InventoryActivity.this);
			listView.setCacheColorHint(0x00000000);
			listView.setSelector(getResources().getDrawable(R.drawable.selectable_background_kngit));
			listView.setOnItemClickListener(InventoryActivity.this);

			InventoryAdapter adapter = new InventoryAdapter(InventoryActivity.this,
					R.layout.inventoryitemlistitem, new ArrayList<>());
			adapter.setInventoryEntities(inventory);
			applyInventoryFilter(adapter, Settings.INVENTORY_TYPES[position]);
			// Registering the adapter here is what lets updateUI reach this page later.
			adapters.put(adapter, position);
			listView.setAdapter(adapter);

			container.addView(listView);

			return listView;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title resource name comes from the lowercased type, so a type "Ticket" would
			// look up "inventoryfilter_ticket".
			return getString("inventoryfilter_"+ Settings.INVENTORY_TYPES[position].toLowerCase());
		}

	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
		// nothing
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// nothing
	}

	@Override
	public void onPageSelected(int position) {
		// Stores the selected tab so updateUI can reopen it.
		setIntSetting(SETTING_LAST_INVENTORY_PAGE, position);
	}

	protected void applyInventoryFilter(InventoryAdapter adapter, String filter) {
		adapter.setCurrentFilter(filter);
		adapter.setInventoryFilter(new InventoryItemVisualizer(null, null));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// we need to update the inventory afterwards
		InventoryEntity ie = (InventoryEntity) v.getTag(R.id.item_inventoryentity);
		if(ie!=null){
			// Rookie contracts open their own dialog only when an academy is owned and a team is
			// loaded. The dialog gets the rookie point count and the team prestige, and it
			// refreshes asynchronously when done.
			if("Rookie Contract".equals(ie.get("pet")) && academy != null && getTeam() != null){
				RookieContractDialog.showRookieContractDialog(this, ie, rookieTalents, () -> updateAsync(), getTeam().getPrestige());
			}
			else if(isKng() && "Scout".equals(ie.get("pet")) && ie.getOpt3() < 0)
				DialogTools.showScoutsPlayerOfferList(this, ie);
			else
				updateDlgRunnable = DialogTools.showInventoryDetailDialog(this, ie, listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		
		pagerAdapter = new InventoryPagerAdapter();

		pager = (FixedTouchEventViewPager) findViewById(R.id.inventory_pager);
		pager.setAdapter(pagerAdapter);

		PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.inventory_pager_tab);
		tabStrip.setTabIndicatorColorResource(R.color.kngITBlue);
		((ViewPager.LayoutParams)tabStrip.getLayoutParams()).isDecor = true;

		activator = new InventoryEntityActivator(this);
	}

	/**
	 * Activates the entity and, on a positive result, polls events, reloads the data and opens the
	 * tournament organizer for tournament tickets. The caller's callback runs on the UI thread
	 * whatever the result.
	 */
	private InventoryEntityUseListener listener = new InventoryEntityUseListener() {
		
		@Override
		public int use(InventoryEntity entity, int cost, String reason, Runnable callback) {
			activator.activate(entity, (e, ret) ->{
				if(ret > 0) {
					pollAndHandleEventsNow();
					update();
					runOnUiThread(() -> {
						if(e.getPhysicalEntityType().equals("Tournament Ticket")) {
							Intent itent = new Intent(InventoryActivity.this, OrganizeTournamentActivity.class);
							startActivity(itent);
						}
					});
				}
				runOnUiThread(callback);
			}, cost, reason);
			
			return 1;
		}
	};

	@Override
	protected void onNotificationMessage(Message message) {
		super.onNotificationMessage(message);
		// Any of these four events can change what the pages show, so the data is reloaded in the
		// background.
		if(message.what == EventType.NEW_ITEM || message.what == EventType.NEW_ITEM_EXT || message.what == EventType.RELOAD_TEAM || message.what == EventType.RELOAD_INVENTORY){
			updateAsync();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void update() {
		// All three fields are filled from the cache before super.update() runs.
		inventory = CachedInventory.getInstance().getInventory();
		academy = CachedInventory.getInstance().findInventoryEntityByType("Academy");
		rookieTalents = CachedInventory.getInstance().countInventoryEntityByType("Rookie Point");
		super.update();
	}

	@Override
	protected void updateUI() {
		// Reopens the page last saved by onPageSelected.
		pager.setCurrentItem(getIntSetting(SETTING_LAST_INVENTORY_PAGE));
		pager.addOnPageChangeListener(this);
		// Only adapters of pages already instantiated are refreshed; later pages get the current
		// inventory when they are built.
		for (InventoryAdapter a : adapters.keySet()) {
			a.setInventoryEntities(inventory);
			
			applyInventoryFilter(a, Settings.INVENTORY_TYPES[adapters.get(a)]);
			
			a.notifyDataSetChanged();
		}

		((TextView) findViewById(R.id.inventory_no_result)).setVisibility(inventory.size() == 0 ? View.VISIBLE : View.GONE);

		((TextView) findViewById(R.id.inventory_daily_upkeep)).setText(getString(R.string.games_dailyupkeep)+": "+ GUITools.formatPrice(CachedInventory.getInstance().calcTotalUpkeep()));
		// Lets an open detail dialog show the refreshed item data.
		if(updateDlgRunnable != null)
			runOnUiThread(updateDlgRunnable);
	}
}
