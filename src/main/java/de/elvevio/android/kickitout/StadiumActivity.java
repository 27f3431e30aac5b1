/*
 * Shows the team's stadium: its view, ticket price spinners, enhancement icons and any running
 * building site with acceleration buttons. update() gathers inventory, stadium, building site,
 * summed decay, cash and the expansion flag from CachedInventory and ShopHolder. updateUI() then
 * builds views and binds buttons from those fields, so it depends on update() having run. Messages
 * about new items, team or inventory reloads trigger updateAsync to repeat that cycle. Changing a
 * price spinner starts a pulse animation on the save button once.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.elvevio.android.kickitout.adapter.TicketPriceAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.ShopHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.ui.StadiumViewProvider;
import de.elvevio.android.kickitout.view.TinyFBSpinner;
import de.elvevio.android.tools.AccelerateBuildingSiteListener;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryEntityUseListener;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.transport.ConnectivityException;

import java.util.List;

public class StadiumActivity extends BaseKickitoutActivity implements View.OnClickListener {
	
	private InventoryEntity stadium;
	/**
	 * The building site for "stadium", or null when none runs; null hides the active-build box.
	 */
	private InventoryEntity buildingSiteFor;
	/**
	 * Sum of seat and stand decay; the heal button is shown only when this is above 0.
	 */
	private int decay;
	private List<InventoryEntity> inventory;
	private boolean canExpandStadium;
	private TinyFBSpinner spinnerPriceSeat;
	private TinyFBSpinner spinnerPriceStand;
	/**
	 * Stays null until the first spinner change and then acts as a once-only flag for the pulse.
	 */
	private Animation saveButtonAnimation;
	/**
	 * Cash snapshot taken in update(), used to enable the accelerate button.
	 */
	private long availableCash;

	@Override
	protected void onNotificationMessage(Message message) {
		if (message.what == EventType.NEW_ITEM || message.what == EventType.NEW_ITEM_EXT ||
				message.what == EventType.RELOAD_TEAM || message.what == EventType.RELOAD_INVENTORY) {
			updateAsync();
		}
		super.onNotificationMessage(message);
	}

	@Override
	protected void update() {
		inventory = CachedInventory.getInstance().getInventory();
		stadium = CachedInventory.getInstance().findStadium();
		buildingSiteFor = CachedInventory.getInstance().findBuildingSiteFor("stadium");
		decay = CachedInventory.getInstance().findStadiumDecaySeats()+CachedInventory.getInstance().findStadiumDecayStands();
		availableCash = getTeam().getCash();
		// A connectivity failure is swallowed, so canExpandStadium keeps its previous value (false
		// at first) and super.update() still runs.
		try {
			ShopHolder.getInstance().update();
			canExpandStadium = ShopHolder.getInstance().canExpandStadium();
		} catch (ConnectivityException e) {
		}
		
		super.update();
	}
	
	@Override
	public void onClick(View v) {
		// Reacts only to the two spinners; once the animation exists it is not reloaded, so the
		// pulse starts on the first change only.
		if((v == spinnerPriceSeat || v == spinnerPriceStand) && saveButtonAnimation == null) {
	    	saveButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
	    	findViewById(R.id.buttonSaveTicketPrices).startAnimation(saveButtonAnimation);
		}
	}

	/**
	 * Clears the layout, then adds one icon per unit of count for each inventory entity whose
	 * physical type equals the given string exactly. For example, an entity with count 3 yields
	 * three icons. Each icon carries the entity id as a tag for the listener. The layout is hidden
	 * when no icon was added.
	 */
	public void fillStadiumEnhancements(int layoutId, String physicalEntityType,  View.OnClickListener listener) {
		ViewGroup layout = (ViewGroup) findViewById(layoutId);
		layout.removeAllViews();

		for(final InventoryEntity ie:inventory) {
			if(physicalEntityType.equals(ie.getPhysicalEntityType())) {
				for(int i=0;i<ie.getCount();i++) {
			    	ImageView image = new ImageView(this);
					image.setLayoutParams(new LinearLayout.LayoutParams(scale(40), scale(40)));
					GUITools.scaleViewAndChildren(image);
					InventoryItemVisualizer v = new InventoryItemVisualizer(this, ie);
					int drawableId = v.getDrawableResId();
					image.setImageResource(drawableId);
					image.setTag(R.id.tag_id_data_object, ie.getId());
					image.setOnClickListener(listener);
					layout.addView(image);
				}
			}
		}
		if(layout.getChildCount() == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stadium);

		spinnerPriceSeat = (TinyFBSpinner) findViewById(R.id.spinnerPriceSeat);
		spinnerPriceSeat.setOnSpinListener(this);
		// Selections are restored from CachedInventory after both adapters are attached.
		spinnerPriceSeat.setAdapter(new TicketPriceAdapter(this, android.R.layout.simple_spinner_item, 17));

		spinnerPriceStand = (TinyFBSpinner) findViewById(R.id.spinnerPriceStand);
		spinnerPriceStand.setOnSpinListener(this);
		spinnerPriceStand.setAdapter(new TicketPriceAdapter(this, android.R.layout.simple_spinner_item, 13));
		spinnerPriceSeat.setSelection(CachedInventory.getInstance().getTicketPriceSeat());
		spinnerPriceStand.setSelection(CachedInventory.getInstance().getTicketPriceStand());

	}

	@Override
	protected void updateUI() {

		updateStadium();

		bindAnimatedButton(R.id.button_shop,ShopActivity.class);
		bindAnimatedButton(R.id.button_lounge2,FriendlyLounges2Activity.class);
		bindAnimatedButton(R.id.button_cup_lounge, TournamentLoungeActivity.class);


		// Visible only with decay; enabled only with at least 1,000,000 cash, the same price the
		// heal dialog shows.
		findViewById(R.id.button_heal).setVisibility(decay>0?View.VISIBLE:View.GONE);
		findViewById(R.id.button_heal).setEnabled(team.getCash()>=1000000L);

		
		// Visible only when ShopHolder offers a next stadium for the current subtype; `stadium`
		// must be non-null here.
		findViewById(R.id.button_expand).setVisibility(ShopHolder.getInstance().getNextStadium(stadium.getSubtype())!=null?View.VISIBLE:View.GONE);
		
		// An opt1 value of 0 hides the discount-worker view.
		if(stadium.getInt("opt1")==0) {
			hideView(R.id.stadium_full_discount_worker);
		}

		bindAnimatedButton(R.id.button_expand,() ->
				DialogTools.showShopItemDetailDialog(StadiumActivity.this, ShopHolder.getInstance().getNextStadium(stadium.getSubtype())));
		
		// Inside a progress dialog, reads both spinner selections, saves them as ticket prices and
		// then finishes the activity.
		bindAnimatedButton(R.id.buttonSaveTicketPrices, () -> DialogTools.doWithProgressDialog(StadiumActivity.this, getResources().getString(R.string.loading_team), () -> {
            TinyFBSpinner spinnerPriceSeat = (TinyFBSpinner) findViewById(R.id.spinnerPriceSeat);
            TinyFBSpinner spinnerPriceStand = (TinyFBSpinner) findViewById(R.id.spinnerPriceStand);
            saveTicketPrices(spinnerPriceSeat.getSelection(), spinnerPriceStand.getSelection());
            finish();
        }));
		
		// Shows a yes/no dialog with the price in red. On yes, the stadium entity is activated
		// inside a progress dialog, and a refresh is then posted to the UI thread.
		bindAnimatedButton(R.id.button_heal,() -> {
            String description = getString(R.string.stadium_heal_desc) + " " + GUITools.addFontTagRed(GUITools.formatPrice(1000000L));

            DialogTools.showYesNoDialog(StadiumActivity.this, description, view -> DialogTools.doWithProgressDialog(StadiumActivity.this, getResources().getString(R.string.loading_team), () -> {
                StadiumActivity.this.activateInventoryEntity(stadium, 0L, false, "");
                StadiumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StadiumActivity.this.updateAsync();
                    }
                });
            }), null);
        });
		super.updateUI();
	}

	private void updateStadium() {

		StadiumViewProvider provider = new StadiumViewProvider(team);
		provider.setListener(this);
		provider.fillView(findViewById(R.id.stadium));
		
		// Reads the entity id tag set by fillStadiumEnhancements and shows that entity's details;
		// views without the tag are ignored.
		View.OnClickListener upgradeStadiumListener = view -> {

            Integer id = (Integer) view.getTag(R.id.tag_id_data_object);
            if (id != null) {
                InventoryEntity ie = CachedInventory.getInstance().getInventoryEntityById(id);
                DialogTools.showInventoryDetailDialog(StadiumActivity.this, ie, null);
            }

        };

		
		if(buildingSiteFor != null) {
			View activeBox = findViewById(R.id.stadium_update_active);
			GUITools.playFadeInAnim(this, activeBox);
			activeBox.setVisibility(View.VISIBLE);
			fillTextView(R.id.stadium_update_active_name, getString(buildingSiteFor.getName()));
			fillTextView(R.id.stadium_update_active_time, getResources().getString(R.string.stadium_build_with_time).replace("$t", GUITools.formatTimespan(this, buildingSiteFor.getBuildingTime())));

			// Enabled only with at least 1,000,000 cash, a building time of at least 21600 or
			// exactly 0, and more than 0 workers.
			findViewById(R.id.button_accelerate).setEnabled(availableCash >= 1000000 && (buildingSiteFor!=null && (buildingSiteFor.getBuildingTime()>=6*60*60||buildingSiteFor.getBuildingTime()==0) && buildingSiteFor.getInt("workers")>0));

			// Runs the activation in the background and returns 1 at once, without waiting for it.
			InventoryEntityUseListener useListener = (inventoryEntity, time, icuCount, runnable) -> {
                executeInBackground(() -> activateInventoryEntity(inventoryEntity, time, false, icuCount));
                return 1;
            };

            findViewById(R.id.button_accelerate).setOnClickListener(new AnimatedButtonListener(StadiumActivity.this, new AccelerateBuildingSiteListener(useListener, buildingSiteFor, null, null)));
			// The ICU cost is derived from the remaining hours and shown on the button. A click
			// listener is attached here only when enough ICU items are in stock.
			int icuCount = Settings.calcIcuAccelerationCost(buildingSiteFor.getBuildingTimeHours());
			fillTextView(R.id.stadium_update_active_button_accelerate_with_inventory_icu, Integer.toString(icuCount));
			int available = CachedInventory.getInstance().countInventoryEntityByType("ICU");
			if(available >= icuCount) {
				findViewById(R.id.stadium_update_active_button_accelerate_with_inventory_icu).setOnClickListener(new AnimatedButtonListener(
						StadiumActivity.this,
						new AccelerateBuildingSiteListener(useListener, buildingSiteFor, Integer.toString(icuCount), null)
				));
			}

		} else {
			vanishView(R.id.stadium_update_active);
		}

		// Type strings must match entity types exactly, including case and spaces, as in "Fan
		// Club".
		fillStadiumEnhancements(R.id.stadiumenhance_holder1_beerstand, "Beerstand", upgradeStadiumListener);
		fillStadiumEnhancements(R.id.stadiumenhance_holder2_sausagestand, "Sausagestand", upgradeStadiumListener);
		fillStadiumEnhancements(R.id.stadiumenhance_holder1_fanshop, "Fanshop", upgradeStadiumListener);
		fillStadiumEnhancements(R.id.stadiumenhance_holder2_fanclub, "Fan Club", upgradeStadiumListener);
		fillStadiumEnhancements(R.id.stadiumenhance_holder1_vipbox, "VIP Box", upgradeStadiumListener);
		fillStadiumEnhancements(R.id.stadiumenhance_holder2_restaurant, "Restaurant", upgradeStadiumListener);
	}
}
