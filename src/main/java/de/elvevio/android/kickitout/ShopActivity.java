/*
 * Shows the shop as swipeable list pages, one per name in `pages`, which is chosen once in
 * onCreate by whether the scenario allows ICU. Each page's ListView is built on demand by
 * `ShopPagerAdapter`. Its adapter's data is fetched on a background thread, and the adapter is
 * configured and attached on the main thread through `handler`. It is then recorded in `adapters`
 * under the page name. RELOAD_SHOP messages and payment-info callbacks reach pages only through
 * that map. `update()` reads debt and ICU count from CachedInventory, and `updateUI()` shows cash,
 * prestige and ICU count and jumps to the last stored page.
 */
package de.elvevio.android.kickitout;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.PacksAdapter;
import de.elvevio.android.kickitout.adapter.ShopItemAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.ShopHolder;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.view.FixedTouchEventViewPager;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopActivity extends BaseKickitoutActivity implements
		ViewPager.OnPageChangeListener, BasePaymentManager.OnUpdatePaymentInfoListener {

	private static final String SETTING_LAST_SHOP_PAGE = "last_shop_page";
	private FixedTouchEventViewPager pager;
	private ShopPagerAdapter pagerAdapter;
	private Handler handler = new Handler();
	private boolean hasDebt;
	/**
	 * Filled only once a page's background load succeeds, keyed by page name, so pages never
	 * instantiated or whose load failed are skipped by RELOAD_SHOP and onUpdatePaymentInfo.
	 */
	private Map<String, ArrayAdapter> adapters = new HashMap<>();
	private int icu = 0;
	private String pages[];
	private List<Extension> yourExtensions;

	/**
	 * When the scenario allows ICU, hands the adapter `extensionInfos`, `yourExtensions` and the
	 * payment manager, and tells the payment manager which extensions are available. Otherwise it
	 * sets two empty lists, so the packs page lists nothing. Both extension fields are assigned by
	 * the background task in instantiateItem.
	 */
	private void configurePacksAdapter(PacksAdapter adapter) {
		if (currentScenarioAllowsIcu()) {
			adapter.setExtensions(extensionInfos, yourExtensions);
			adapter.setPaymentManager(paymentManager);
			Log.d("KiO", "extension count " + extensionInfos.size());
			paymentManager.setAvailableExtensionsIds(extensionInfos);
		} else {
			adapter.setExtensions(Collections.emptyList(), Collections.emptyList());
		}
	}

	/**
	 * Filters the full shop list down to this page's items and passes the `icu` value as it stands
	 * at call time.
	 */
	private void configureShopItemAdapter(ShopItemAdapter adapter, List<ShopItem> shopItems, String page) {
		adapter.setShopItems(filterShopItems(shopItems, page));
		adapter.setIcu(icu);
	}

	/**
	 * Only a page named "packs", in any letter case, gets a PacksAdapter; every other page gets a
	 * ShopItemAdapter that starts empty and is filled after the background load.
	 */
	private ArrayAdapter createAdapter(String page) {
		if ("packs".equalsIgnoreCase(page)) {
			return new PacksAdapter(ShopActivity.this,R.layout.shop_item_pack);
		}
		return new ShopItemAdapter(ShopActivity.this,R.layout.shop_item, new ArrayList<>());
	}

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		// Must be set before setAdapter, because the pager adapter's count and titles read this
		// array.
		pages = currentScenarioAllowsIcu()?Settings.SHOP_PAGES:Settings.SHOP_PAGES_NON_PREMIUM;
		
		pagerAdapter = new ShopPagerAdapter();
		pager = (FixedTouchEventViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		// Registered so onPageSelected can persist the selected page.
		pager.setOnPageChangeListener(this);

		PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
		tabStrip.setTabIndicatorColorResource(R.color.KIO_BACKGROUND_POPUP);

		// mark the tab strip as a decor view of the pager
		((ViewPager.LayoutParams) tabStrip.getLayoutParams()).isDecor = true;
		
		bindActivity(findViewById(R.id.button_friendly_match),
				PromotionActivity.class);

		// The payment manager is prepared, and this activity registered for its callbacks, only
		// when isKng() is false.
		if (!isKng()) {
			paymentManager.prepare();
			paymentManager.setOnUpdatePaymentInfoListener(this);
		}
	}

	/**
	 * Each page is a fresh ListView returned as its own key, which isViewFromObject checks by
	 * identity. saveState returns null and restoreState does nothing, so no page state is kept
	 * across a state save.
	 */
	private class ShopPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Builds a string key from the page name, e.g. "Packs" gives "inventoryfilter_packs".
			return getString("inventoryfilter_" + pages[position].toLowerCase());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView view = new ListView(ShopActivity.this);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setSelector(getResources().getDrawable(
					R.drawable.listview_selector_transparent));

			// Created synchronously, so the list shows nothing until the posted runnable below
			// attaches it.
			final ArrayAdapter adapter = ShopActivity.this.createAdapter(pages[position]);

			// The shop items and, unless isKng(), the extension fields are loaded off the main
			// thread; the extension fields are read later by configurePacksAdapter.
			executeInBackground(() -> {
                try {
                    List shopItems = ShopHolder.getInstance().get();
                    if (!ShopActivity.this.isKng()) {
                        ShopActivity.this.extensionInfos = ShopActivity.this.getExtensionInfos();
                        ShopActivity.this.yourExtensions = ShopActivity.this.getYourExtensions();
                    }
                    // Configuration, setAdapter and registration in `adapters` are posted to the
                    // main thread, so the view is only touched there.
                    ShopActivity.this.handler.post(() -> {
                        if (adapter instanceof ShopItemAdapter) {
                            ShopActivity.this.configureShopItemAdapter((ShopItemAdapter)adapter, shopItems, ShopActivity.this.pages[position]);
                        } else if (adapter instanceof PacksAdapter) {
                            ShopActivity.this.configurePacksAdapter((PacksAdapter)adapter);
                        }

                        view.setAdapter(adapter);
                        ShopActivity.this.adapters.put(ShopActivity.this.pages[position], adapter);
                    });
                } catch (ConnectivityException e) {
                    // On a connectivity failure a warning with the exception's code is shown, and
                    // the page stays empty and unregistered.
                    ShopActivity.this.showConnectivityWarningUsingHandler(e.getCode());
                }

            });
			
			// Returns the view itself as the page key, matching isViewFromObject.
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	@Override
	protected void onNotificationMessage(Message message) {
		// Refreshes the header at once, then reloads shop items and the ICU count in the
		// background and reconfigures each registered adapter on the main thread. The ICU text
		// view is rewritten once per registered page.
		if (message.what == EventType.RELOAD_SHOP) {
			updateUI();
			Log.d("KiO", "reloading shop...");
			hideTutorialOverlay();
			executeInBackground(() -> {

                try {
                    List shopItems = ShopHolder.getInstance().get();
                    ShopActivity.this.icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");

                    for(String page:ShopActivity.this.pages) {
                        ArrayAdapter adapter = (ArrayAdapter)ShopActivity.this.adapters.get(page);
                        if(adapter != null) {
                            ShopActivity.this.handler.post(() -> {
                                if(adapter instanceof ShopItemAdapter) {
                                    ShopActivity.this.configureShopItemAdapter((ShopItemAdapter)adapter, shopItems, page);
                                } else if(adapter instanceof PacksAdapter) {
                                    ShopActivity.this.configurePacksAdapter((PacksAdapter)adapter);
                                }

                                ShopActivity.this.fillTextView(R.id.inventory_icu_count, Integer.toString(ShopActivity.this.icu));
                            });
                        }
                    }
                } catch (ConnectivityException e) {
                    ShopActivity.this.showConnectivityWarningUsingHandler(e.getCode());
                }

            });
		}

		// RELOAD_INVENTORY and NEW_ITEM_EXT both trigger updateAsync.
		if (message.what == EventType.RELOAD_INVENTORY) {
			updateAsync();
		}
		
		if (message.what == EventType.NEW_ITEM_EXT) {
			updateAsync();
		}
		
		super.onNotificationMessage(message);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	// store the selected page in shared preferences so the pages will start with this
	// page the next time
	public void onPageSelected(int page) {
		// Saves the index that updateUI reads back.
		setIntSetting(SETTING_LAST_SHOP_PAGE, page);
	}

	@Override
	public void onUpdatePaymentInfo() {
		// Only pack pages are refreshed, since their display depends on payment info.
		for (String page : pages) {
			ArrayAdapter adapter = adapters.get(page);
			if (adapter instanceof PacksAdapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void update() {
		// Called before the debt and ICU lookups, which read the same CachedInventory instance.
		CachedInventory.getInstance().getInventory();
		hasDebt = CachedInventory.getInstance().hasDebt();
		icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");
		super.update();
	}

	@Override
	public void updateUI() {
		
		// update cash
		TextView cash = (TextView) findViewById(R.id.inventory_cash);
		cash.setText(GUITools.formatPrice((team.getCash())));
		// Debt turns the cash red and shows the debt overlay; otherwise the highlight colour is
		// used and the overlay removed.
		if (hasDebt) {
			cash.setTextColor(GUITools.KIO_RED_INT);
			showView(R.id.overlay_debt);
		} else {
			cash.setTextColor(GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT);
			vanishView(R.id.overlay_debt);
		}

		TextView prestige = (TextView) findViewById(R.id.inventory_prestige);
		prestige.setText(Integer.toString(team.getPrestige()));
		
		fillTextView(R.id.inventory_icu_count, Integer.toString(icu));

		// Jumps to the stored page on every updateUI, defaulting to index 3 when nothing is
		// stored.
		pager.setCurrentItem(getIntSettingDefault(SETTING_LAST_SHOP_PAGE, 3));

		super.updateUI();
	}
}
