/*
 * Shows the player search that a scout inventory item allows, along with the players the scout has
 * returned, on a tablet screen. update() takes the inventory, the scout entity, the scout list and
 * the ICU count from shared singletons and the activity, and updateUI() renders them. While the
 * scout's "opt1" time lies in the future, a countdown replaces the search form. A search saves the
 * form values under the "scout_" prefix, starts the scout search and refreshes one second later. A
 * single "ANONYMOUS" result gets its own panel with two buy buttons, each confirmed by a yes/no
 * dialog before buyPlayer is called.
 */
package de.elvevio.android.kickitout.tablet;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.PlayerPositionViewAdapter;
import de.elvevio.android.kickitout.adapter.PlayerSearchListAdapter;
import de.elvevio.android.kickitout.adapter.ProspectsAdapter;
import de.elvevio.android.kickitout.adapter.ResourceStringsAdapter;
import de.elvevio.android.kickitout.dialog.OfferForPlayerDialog;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.AnimatedClickListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.PlusMinusButtonListener;
import de.elvevio.android.tools.ShowAfterEndAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ScoutListFragment extends BaseKickitoutFragment implements OnClickListener {

	/**
	 * Starts with an empty list. updateUI replaces its contents with scoutList.
	 */
	private PlayerSearchListAdapter adapter;
	/**
	 * An immutable empty list until the first update(), so the cell-click loop and the size check
	 * in updateUI work before any data arrives.
	 */
	private List<Player> scoutList = Collections.emptyList();
	/**
	 * The detail panel. onCreateView sets it INVISIBLE, and fillPlayerDetails fills it and
	 * animates it in.
	 */
	private View fillview;
	/**
	 * Search criteria. They are restored from and saved to the activity under the "scout_" prefix,
	 * and the feet button changes them directly.
	 */
	private PlayerSearchParams params = new PlayerSearchParams();
	private ListView listView;
	private List<InventoryEntity> inventory;
	private InventoryEntity scout;
	/**
	 * Used by PlayerViewProvider and for the delayed refresh after a search starts, so posted work
	 * runs on the thread that created the fragment.
	 */
	private Handler handler = new Handler();
	private EditText etMinQ;
	private EditText etMaxQ;
	private EditText etMinAge;
	private EditText etMaxAge;
	private FBSpinner spinnerPos;
	private FBSpinner spinnerSpecialist;
	private FBSpinner spinnerProspects;
	/**
	 * Count of "ICU" inventory entities, taken in update(). updateUI compares it with the
	 * "opt1"/"opt2" counts of an anonymous player to enable the buy buttons.
	 */
	private int icu;

	/**
	 * Reuses the shared player view, then hides its image, status, team name and attribute detail
	 * rows for this screen.
	 */
	public void fillPlayerDetails(final Player player) {
		new PlayerViewProvider(myActivity, getTeam(), player, handler, true).fillView(fillview);
		fillview.findViewById(R.id.playerImage).setVisibility(GONE);
		fillview.findViewById(R.id.statusImage).setVisibility(GONE);
		fillview.findViewById(R.id.teamNameText).setVisibility(GONE);
		fillview.findViewById(R.id.attDetText).setVisibility(GONE);

		// An offer needs all three: a nonzero team id, fewer than 40 players in the squad, and
		// canBuy for this player.
		fillview.findViewById(R.id.offerButton).setVisibility(
				player.getTeamId() != 0 && MyPlayersHolder.getInstance().countPlayers() < 40 && canBuy(player) ? VISIBLE : GONE);
		fillview.findViewById(R.id.offerButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		// The button carries the Player object itself, which onClick reads back from the tag.
		fillview.findViewById(R.id.offerButton).setTag(R.id.selectedPlayerId, player);

		fillview.findViewById(R.id.crystalBallButton).setVisibility(
				CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball") != null && player.canImprove() ? VISIBLE : GONE);
		fillview.findViewById(R.id.crystalBallButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		fillview.findViewById(R.id.crystalBallButton).setTag(R.id.selectedPlayerId, player);

		Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.zoom_enter);
		// fillview was left INVISIBLE, so the zoom animation is given a listener that receives
		// fillview.
		anim.setAnimationListener(new ShowAfterEndAnimationListener(fillview));
		fillview.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Any id that is not a known button is treated as a
		// list cell.
		if (v.getId() == R.id.searchButton) {
			// A search runs only when a scout exists and its "opt1" is exactly "0". A past but
			// nonzero timestamp still blocks it, even though updateUI may show the form.
			if (scout == null || !"0".equals(scout.get("opt1")))
				return;
			try {
				// Any empty or non-numeric field ends the click silently. Fields parsed before the
				// failing one are already written into params, but nothing is saved or started.
				params.minQ = Integer.valueOf(etMinQ.getText().toString());
				params.maxQ = Integer.valueOf(etMaxQ.getText().toString());
				params.minAge = Integer.valueOf(etMinAge.getText().toString());
				params.maxAge = Integer.valueOf(etMaxAge.getText().toString());
				params.position = Settings.PLAYER_POSITIONS[spinnerPos.getSelection()];
				params.specialist = Settings.SPECIALIST_SEARCHPARAM.get(spinnerSpecialist.getSelection());
				ProspectsAdapter prospectsAdapter = (ProspectsAdapter) spinnerProspects.getAdapter();
				// The prospects adapter turns the selected row into the plus-sign count used by
				// the search.
				params.plussigns = prospectsAdapter.getPlusSigns(spinnerProspects.getSelection());
			} catch (NumberFormatException ex) {
				return;
			}

			// Saved before the search starts, so the next onCreateView restores these values even
			// if the search fails.
			myActivity.saveSearchParams("scout_", params);

			executeInBackground(new Runnable() {

				@Override
				public void run() {
					myActivity.startScoutSearch(params);
					// The fragment may have been detached while the search ran. getString would
					// then throw IllegalStateException, so the method stops quietly.
					if (!isAdded())
						return;
					String text = getString(R.string.scout_started);
					showIconAndTextEvent(R.drawable.quickbar_icon_search_player, text);
					// After one second, updateAsync refreshes the list and the scout timer.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							updateAsync();
						}
					}, 1000L);
				}
			});
		} else if (v.getId() == R.id.offerButton) {
			Player player = (Player) v.getTag(R.id.selectedPlayerId);
			// Checks again at click time that a scout is still in the inventory, since the button
			// was set up earlier.
			if (player != null && CachedInventory.getInstance().hasScout()) {
				OfferForPlayerDialog.show(myActivity, player, 0L);
			}
		} else if (v.getId() == R.id.crystalBallButton) {
			Player player = (Player) v.getTag(R.id.selectedPlayerId);
			if (player != null)
				askIfReallyActivateCrystalBall(player);
		} else {
			// a list cell was clicked: show the details of the first player with that id
			if (v.getTag(R.id.selectedPlayerId) != null) {
				// List cells are tagged with an Integer id, while the buttons above are tagged
				// with a Player.
				int playerId = (Integer) v.getTag(R.id.selectedPlayerId);
				for (Player p : scoutList)
					if (p.getId() == playerId) {
						fillPlayerDetails(p);
						break;
					}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the layout, restores the saved criteria and wires every control. Data comes later
		// through update()/updateUI().
		View view = setupLayout(inflater, R.layout.stab_scout_list, container);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new PlayerSearchListAdapter(myActivity, R.layout.cell_scoutedplayer, new ArrayList<Player>());
		adapter.setListener(this);
		listView.setAdapter(adapter);
		hideView(R.id.bidsButton);
		fillview = view.findViewById(R.id.fillview);
		fillview.setVisibility(INVISIBLE);
		vanishView(R.id.searchLayout);
		vanishView(R.id.progressLayout);
		// Loads the saved "scout_" criteria into params. allowAnyPosition is then always forced to
		// false, whatever was saved.
		myActivity.loadSearchParams("scout_", params, null);
		params.allowAnyPosition = false;

		etMinQ = (EditText) view.findViewById(R.id.textMinQ);
		etMaxQ = (EditText) view.findViewById(R.id.textMaxQ);
		etMinAge = (EditText) view.findViewById(R.id.textMinAge);
		etMaxAge = (EditText) view.findViewById(R.id.textMaxAge);
		spinnerPos = (FBSpinner) view.findViewById(R.id.positionSpinner);
		spinnerSpecialist = (FBSpinner) view.findViewById(R.id.specialistSpinner);
		spinnerProspects = (FBSpinner) view.findViewById(R.id.prospectsSpinner);

		view.findViewById(R.id.searchWarningText).setVisibility(GONE);

		// The adapter gets PLAYER_POSITIONS.length - 1 entries, so the last position in that array
		// is never offered.
		spinnerPos.setAdapter(new PlayerPositionViewAdapter(myActivity, android.R.layout.simple_spinner_item, Settings.PLAYER_POSITIONS.length - 1));
		spinnerPos.setSelection(Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(params.position));

		spinnerSpecialist.setAdapter(new ResourceStringsAdapter(myActivity, 0).setStringIds(Settings.SPECIALIST_STRING_RESIDS));
		int pos = Settings.SPECIALIST_SEARCHPARAM.indexOf(params.specialist);
		// If the saved specialist value is not in SPECIALIST_SEARCHPARAM, the spinner keeps its
		// default selection.
		if (pos >= 0)
			spinnerSpecialist.setSelection(pos);

		spinnerProspects.setAdapter(new ProspectsAdapter(myActivity, android.R.layout.simple_spinner_item));

		final ImageButton ib = (ImageButton) view.findViewById(R.id.feetImageButton);
		ib.setOnClickListener(new AnimatedButtonListener(myActivity, new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press cycles null → LEFT → RIGHT → BOTH → null, with the icon changing to
				// match.
				if (params.feet == null) {
					ib.setImageResource(R.drawable.ic_feet_left);
					params.feet = "LEFT";
				} else if ("LEFT".equals(params.feet)) {
					ib.setImageResource(R.drawable.ic_feet_right);
					params.feet = "RIGHT";
				} else if ("RIGHT".equals(params.feet)) {
					ib.setImageResource(R.drawable.ic_feet_both);
					params.feet = "BOTH";
				} else {
					ib.setImageResource(R.drawable.ic_feet_none);
					params.feet = null;
				}
			}
		}));
		vanishView(R.id.scoutedPlayerLayout);
		InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Fills the fields with the restored numbers, limits input to digits and hides the soft
		// keyboard for each field.
		etMinQ.setText(Integer.toString(params.minQ));
		etMinQ.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMaxQ.setText(Integer.toString(params.maxQ));
		etMaxQ.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMinAge.setText(Integer.toString(params.minAge));
		etMinAge.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMaxAge.setText(Integer.toString(params.maxAge));
		etMaxAge.setInputType(InputType.TYPE_CLASS_NUMBER);
		imm.hideSoftInputFromWindow(etMinQ.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMaxQ.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMinAge.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMaxAge.getWindowToken(), 0);

		// Each of the four fields gets a −1 and a +1 button that change its number in place.
		view.findViewById(R.id.btnMinQDec).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(-1, etMinQ)));
		view.findViewById(R.id.btnMinQInc).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(1, etMinQ)));
		view.findViewById(R.id.btnMaxQDec).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(-1, etMaxQ)));
		view.findViewById(R.id.btnMaxQInc).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(1, etMaxQ)));
		view.findViewById(R.id.btnMinAgeDec).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(-1, etMinAge)));
		view.findViewById(R.id.btnMinAgeInc).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(1, etMinAge)));
		view.findViewById(R.id.btnMaxAgeDec).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(-1, etMaxAge)));
		view.findViewById(R.id.btnMaxAgeInc).setOnClickListener(
				new AnimatedClickListener(myActivity, R.anim.icu_button_pushedanim, new PlusMinusButtonListener(1, etMaxAge)));

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					int num = Integer.parseInt(s.toString());
					if (num > 199)
						num = 199;
					if (num < 1)
						num = 1;
					Integer.toString(num);
				} catch (NumberFormatException e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		// A single watcher instance is shared by all four number fields.
		etMinQ.addTextChangedListener(textWatcher);
		etMaxQ.addTextChangedListener(textWatcher);
		etMinAge.addTextChangedListener(textWatcher);
		etMaxAge.addTextChangedListener(textWatcher);

		// The search button is registered last, after every field and spinner it reads has been
		// assigned.
		view.findViewById(R.id.searchButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		return view;
	}

	@Override
	protected void update() {
		// Gathers all the state that updateUI reads, so rendering works from one snapshot of the
		// inventory and scout list.
		inventory = CachedInventory.getInstance().getInventory();
		scout = CachedInventory.getInstance().findInventoryEntityByType("Scout");

		scoutList = myActivity.getScoutList();
		icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");
		super.update();

	}

	@Override
	protected void updateUI() {
		adapter.setPlayers(scoutList);
		ViewGroup container = (ViewGroup) getFragmentView().findViewById(R.id.LogoContainer);
		// Cleared first so repeated updates do not stack the Jet and Airport icons.
		container.removeAllViews();
		fillInventoryEntities(inventory, container, "Jet", this);
		fillInventoryEntities(inventory, container, "Airport", this);
		String template = getResources().getString(R.string.scout_returns_in);
		// With no scout, "0" is used, giving a stamp far in the past, so the countdown never
		// shows.
		String timestamp = scout != null ? scout.get("opt1") : "0";
		String icuFeature = scout != null ? scout.get("opt2") : null;
		long current = new Date().getTime();
		// Parsed with no guard, so a missing or non-numeric "opt1" on the scout throws here;
		// with no scout at all the search form stays hidden below.
		long stamp = Long.parseLong(timestamp);
		// Integer division truncates toward zero. A stamp 330000 ms ahead gives 5, and one 30000
		// ms ahead gives 0, which already counts as returned and shows the form.
		int minutes = (int) ((stamp - current) / 60000L);

		TextView tv = (TextView) getFragmentView().findViewById(R.id.timeText);
		tv.setVisibility(GONE);
		if (minutes > 0) {
			String text = template.replace("$m", Integer.toString(minutes));
			tv.setText(text);
			tv.setVisibility(VISIBLE);
			getFragmentView().findViewById(R.id.searchLayout).setVisibility(GONE);
		} else {
			// If both conditions hold, the squad-full text is set last and overwrites the ICU
			// info.
			if ("1".equals(icuFeature)) {
				tv.setText(Html.fromHtml(GUITools.addFontTagHighlight(getString(R.string.icu_feature_info))));
				tv.setVisibility(VISIBLE);
			}
			if (!MyPlayersHolder.getInstance().canHaveAnotherPlayer()) {
				tv.setText(R.string.squad_is_full);
				tv.setVisibility(VISIBLE);
			}
			// The form appears only when a scout exists, even after its timer has run out.
			getFragmentView().findViewById(R.id.searchLayout).setVisibility(scout != null ? VISIBLE : GONE);
		}

		// Hidden on every update and shown again only when the anonymous case below matches.
		vanishView(R.id.scoutedPlayerLayout);
		// Exactly one result whose "teamName" is "ANONYMOUS" switches to the panel filled from the
		// player's "opt1", "opt2" and "opt3" values.
		if (scoutList.size() == 1 && "ANONYMOUS".equals(scoutList.get(0).get("teamName"))) {
			showView(R.id.scoutedPlayerLayout);
			final Player p = scoutList.get(0);
			fillTextView(R.id.text_name, p.get("opt1"));
			fillTextView(R.id.textQ, p.get("opt2"));
			fillTextView(R.id.textPrice, GUITools.formatPrice(Long.parseLong(p.get("opt3"))));
			if ("0".equals(p.get("opt1"))) {
				vanishView(R.id.image_player);
			}
			// Enabled when the ICU count reaches "opt1". For example, icu 3 and "opt1" "5" leave
			// it disabled.
			getFragmentView().findViewById(R.id.btn_buy).setEnabled(icu >= Integer.parseInt(p.get("opt1")));
			getFragmentView().findViewById(R.id.btn_buy).setOnClickListener(myActivity.createAnimatedClickListener(new Runnable() {

				@Override
				public void run() {
					String question = getString(R.string.icu_transfer_question).replace("$n", p.getName())
							.replace("$f", p.get("opt1") + " " + getString(R.string.transfer_items_2));
					DialogTools.showYesNoDialog(myActivity, question, new OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogTools.doWithProgressDialog(myActivity, getString(R.string.please_wait), new Runnable() {

								@Override
								public void run() {
									try {
										// Sends the player id with "opt1" as the amount, and the
										// result toast is posted to the UI thread.
										final ResultWithDetails result = TransferCsvWebservice.getInstance().buyPlayer(LoginTokenProvider.get(), p.getId(),
												Long.parseLong(p.get("opt1")));

										getActivity().runOnUiThread(() -> DialogTools.showTransferResultToast((BaseKickitoutActivity) getActivity(), result));
									} catch (ConnectivityException e) {
										Log.e("KiO", "error buying player for ICU", e);
									}
								}
							});
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
			}));
			// Needs both the "opt2" ICU count and cash of at least "opt3". For example, icu 3,
			// "opt2" "2", "opt3" "100000" and cash 150000 enable it.
			getFragmentView().findViewById(R.id.btn_buyicu).setEnabled(icu >= Integer.parseInt(p.get("opt2")) && getTeam().getCash() >= Long.parseLong(p.get("opt3")));
			getFragmentView().findViewById(R.id.btn_buyicu).setOnClickListener(myActivity.createAnimatedClickListener(new Runnable() {

				@Override
				public void run() {
					// The question states the "opt3" price plus the "opt2" item count, but only
					// "opt2" is passed to buyPlayer.
					String question = getString(R.string.icu_transfer_question).replace("$n", p.getName()).replace("$f", GUITools.formatPrice(Long.parseLong(p.get("opt3"))) + " + " + p.get("opt2") + " "
							+ getString(R.string.transfer_items_2));
					DialogTools.showYesNoDialog(myActivity, question, new OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogTools.doWithProgressDialog(myActivity, getString(R.string.please_wait), new Runnable() {

								@Override
								public void run() {
									try {
										final ResultWithDetails result = TransferCsvWebservice.getInstance().buyPlayer(LoginTokenProvider.get(), p.getId(),
												Long.parseLong(p.get("opt2")));

										getActivity().runOnUiThread(() -> DialogTools.showTransferResultToast((BaseKickitoutActivity) getActivity(), result));
									} catch (ConnectivityException e) {
										Log.e("KiO", "error buying player for ICU", e);
									}
								}
							});
						}
					}, new OnClickListener() {

						// "No" adds no action of its own beyond what showYesNoDialog does.
						@Override
						public void onClick(View v) {
						}
					});
				}
			}));
		}
		// Runs after this screen's views are set, as the last step of each refresh.
		super.updateUI();
	}
}
