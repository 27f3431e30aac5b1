package de.elvevio.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.CountryImageViewAdapter;
import de.elvevio.android.kickitout.adapter.DressBottomViewAdapter;
import de.elvevio.android.kickitout.adapter.DressTopViewAdapter;
import de.elvevio.android.kickitout.adapter.ResourceStringsAdapter;
import de.elvevio.android.kickitout.adapter.TransferListAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.DummyInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.SelectionInfo;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.view.ParticleView;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.transport.ImageDownloader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/*
 * Static helpers that build and show the game's dialogs.
 */
public class DialogTools {
	public static int DLG_THEME;
	public static Random rnd = new Random();


	private static MediaPlayer mediaPlayer;

	
	public static void showScoutsPlayerOfferList(final BaseKickitoutActivity act, final InventoryEntity scout) {
		final KioDialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_scout_list);
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> onScoutListClose(dlg, v));
		((ImageView)dlg.findViewById(R.id.scoutImage)).setImageDrawable(act.getBitmapDrawable("scout_"+scout.getSubtype()));
		((TextView)dlg.findViewById(R.id.txtCash)).setText(GUITools.formatPrice(act.getTeam().getCash()));
		((TextView)dlg.findViewById(R.id.txtIcu)).setText(GUITools.formatPrice(act.getIcu()));
		 
		ListView transferList = (ListView) dlg.findViewById(R.id.transferList);
		TransferListAdapter adapter = new TransferListAdapter(act, 0, 0, false);
		adapter.setAfterBuyListener(v -> onScoutAfterBuy(dlg, v));
		adapter.setDetailClickListener(v -> onScoutDetailClick(dlg, act, v));
		transferList.setAdapter(adapter); 
		
		// Offers load off the UI thread into the adapter while the dialog is already showing.
		act.executeInBackground(() -> loadScoutOffers(act, scout, adapter));
		
		dlg.show();
	}

	public static void showSearchTeamDialog(final Activity act, final OnStringChangeListener listener) {
		final KioDialog searchDialog = new KioDialog(act, DLG_THEME); 
		searchDialog.setContentView(R.layout.dlg_search_team);
		searchDialog.setCanceledOnTouchOutside(true);
		
		((TextView)searchDialog.findViewById(R.id.txtDialogHeadline)).setText(act.getResources().getText(R.string.lbl_team_name_header));
		
		((Button)searchDialog.findViewById(R.id.btnCancelSearchTeam)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(act, v);
				// Cancel, unlike OK, does not reach the listener.
				searchDialog.cancel();
			} 
		});
		((Button)searchDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(act, v);
				searchDialog.dismiss();
				// The dialog is dismissed before the listener gets the typed text, which may be
				// empty.
				listener.onChangeString(((EditText)searchDialog.findViewById(R.id.edtSearchTeamName)).getText().toString());
			}
		});
		searchDialog.show();
	}

	

	public static void showSecretaryDialog(final BaseKickitoutActivity act, final String title, final String text) {
		final Dialog dlg;
		dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_secretary);
		dlg.setCanceledOnTouchOutside(true);
		
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		dlg.findViewById(R.id.layout).startAnimation(a);
		 
		TextView tv = ((TextView)dlg.findViewById(R.id.txtText));
		// A non-empty title is put in bold and highlighted, then a line break, before the text;
		// both are read as HTML.
		tv.setText(Html.fromHtml((!TextUtils.isEmpty(title) ? "<b>" + GUITools.addFontTagHighlight(title) + "</b><br>" : "")+text));
		GUITools.setTypefaceRegular(tv, act.getAssets());
		
		Button btnOk = ((Button)dlg.findViewById(R.id.btnOk));
		GUITools.setTypeface(btnOk, act.getAssets());
		btnOk.setOnClickListener(v -> onSecretaryOkClick(act, dlg, v));
		// Failures from show() are swallowed here, so the secretary dialog may just not appear.
		try{
		dlg.show();
		}
		catch (Exception e) {
		}
	}

	/**
	 * shows the setup slot selection dialog
	 */
	public static KioDialog showSelectionDlg(final BaseKickitoutActivity act, final ISelectionStorage iStorage,
			final View.OnClickListener selectionListener) {
		
		final KioDialog dlg;
		
		dlg = new KioDialog(act, DLG_THEME);
		dlg.setContentView(R.layout.dlg_selection);
		dlg.setCanceledOnTouchOutside(true);
		
		View layout = dlg.findViewById(R.id.layout);
		 
		// dynamically add all stored slots
		ViewGroup group = (ViewGroup) dlg.findViewById(R.id.slotsGroup);
		
		// Owning an entity of type "Tactics Almanac" raises the slot count from 5 to 16 and turns
		// on the group colours and the headline image.
		boolean hasAlmanac = CachedInventory.getInstance().findInventoryEntityByType("Tactics Almanac")!=null;
		
		int numSlots;
		boolean doColors;
		
		// owning the tactics almanac unlocks more slots, coloured in groups
		if (hasAlmanac) {
			numSlots = 16;
			doColors = true;
			((ImageView)layout.findViewById(R.id.headlineView)).setVisibility(View.VISIBLE);
		}
		else {
			numSlots = 5;
			doColors = false;
			((ImageView)layout.findViewById(R.id.headlineView)).setVisibility(View.GONE);
		}
		
		for (int i=0; i<numSlots; i++) {
			
			final int slotIndex = i;
			
			View item = act.getLayoutInflater().inflate(R.layout.view_selection_slot_item, null); 
			GUITools.setTypefaceByTag(item);
			
			View btnSelect = item.findViewById(R.id.slotButton);
			// All three buttons share one listener and carry the slot index under R.id.isTag, so
			// the listener has to tell them apart by view id and read the slot from the tag.
			btnSelect.setTag(R.id.isTag, i);
			btnSelect.setOnClickListener(selectionListener);
			
			View btnClear = item.findViewById(R.id.clearButton);
			btnClear.setOnClickListener(selectionListener);
			btnClear.setTag(R.id.isTag, i);
			
			View btnCopy = item.findViewById(R.id.copyButton);
			btnCopy.setOnClickListener(selectionListener);
			btnCopy.setTag(R.id.isTag, i);
			
			Collection<SelectionInfo> infos = iStorage.loadSelectionInfo(i);
			// Clear and copy are made INVISIBLE rather than GONE so empty slots keep the same row
			// layout as filled ones.
			btnClear.setVisibility(infos.isEmpty() ? View.INVISIBLE : View.VISIBLE);
			
			btnCopy.setVisibility(infos.isEmpty() ? View.INVISIBLE : View.VISIBLE);

			TextView slotLabel = (TextView) item.findViewById(R.id.slotLabel);
			// The default label is a letter counted from 'A' by slot index, so slot 0 shows "A"
			// and slot 15 shows "P", unless a name was stored under SETUP_SLOT_ plus the index.
			final String slotName = act.getStringSetting("SETUP_SLOT_"+slotIndex, ""+((char)((int)'A'+slotIndex)));
			slotLabel.setText(" "+slotName+" ");
			if (doColors) {
				// With 16 slots and N colours, each colour covers 16/N consecutive slots; e.g. 4
				// colours give 4 slots each, so slot 9 takes colour 9/4 = 2. If N does not divide
				// 16 the last index can run past the array, and N above 16 makes the divisor zero.
				slotLabel.setTextColor(GUITools.SELECTION_SLOT_COLORS[slotIndex / (numSlots/GUITools.SELECTION_SLOT_COLORS.length)]);
			}
			
			slotLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The rename dialog starts from the name as it was when this slot was built,
					// not from a name set since, because slotName is captured once per loop pass.
					showRenameSetupSlotDialog(act, slotName.trim(), new OnStringChangeListener() {
						@Override
						public void onChangeString(String newSlotName) {
							if (newSlotName!=null && newSlotName.length()>0) {
								// Stored slot names are cut to at most 10 characters, so
								// "Counterattack" is saved as "Counteratt". Null or empty input
								// leaves the old name and setting untouched.
								newSlotName = newSlotName.substring(0, Math.min(newSlotName.length(), 10));
								act.setStringSetting("SETUP_SLOT_"+slotIndex, newSlotName);
								slotLabel.setText(" "+newSlotName+" ");
							}
						}
					});
				}
			});
			
			group.addView(item);
		}
		
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dlg.dismiss();
				}
				catch (Exception e) {}
			}
		});

		 
		GUITools.setTypefaceByTag(layout);
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		layout.startAnimation(a);
		// A failure to show is ignored and the dialog is still returned, so callers may get one
		// that never appeared.
		try {
			dlg.show();
		} catch (Exception e2) {
		}
		return dlg;
	
	}

	public static void showSetupSavedToast(final BaseKickitoutActivity act) {
		try { 
			View toastView = act.getLayoutInflater().inflate(R.layout.toast_icon, null);
			GUITools.setTypefaceByTag(toastView);
			((TextView)toastView.findViewById(R.id.txtText)).setText(R.string.toast_setup_saved);
			((ImageView)toastView.findViewById(R.id.image)).setImageResource(2131231820);

			Toast toast = new Toast(act);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastView);
			toast.show();
		} catch (Exception e) {
			// Toast errors are only logged; saving the setup does not depend on the toast.
			Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
		}
	}

	public static void showShopItemDetailDialog(final BaseKickitoutActivity activity, final ShopItem si) {
		final KioDialog dlg = new KioDialog(activity, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_shop_item_detail);
		dlg.setCanceledOnTouchOutside(true);
		
		final TextView shopItemName = (TextView)dlg.findViewById(R.id.shopItemName);
		ImageView shopItemImage = (ImageView)dlg.findViewById(R.id.shopItemImage);
		TextView shopItemDescription = (TextView)dlg.findViewById(R.id.txtText);
		dlg.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		GUITools.setTypefaceRegular(shopItemName, activity.getAssets());
		GUITools.setTypefaceRegular(shopItemDescription, activity.getAssets());
		
		GUITools.fillWithShopItem(activity, si, shopItemName, shopItemImage, shopItemDescription);

		
		Button btnBuy = ((Button)dlg.findViewById(R.id.btnBuy));
		TextView priceTxt = ((TextView)dlg.findViewById(R.id.txtPrice));
		
		// A positive cash price wins over an ICU price. If both are 0 neither branch runs and the
		// layout defaults stay on show.
		if (si.getPrice()>0) {
			//regular price
			dlg.findViewById(R.id.scoutPriceImg).setVisibility(View.GONE);
			dlg.findViewById(R.id.priceLabel).setVisibility(View.VISIBLE);
			priceTxt.setText(GUITools.formatPrice(si.getPrice()));
		}
		else if (si.getPriceICU()>0) {
			//ICUs
			dlg.findViewById(R.id.scoutPriceImg).setVisibility(View.VISIBLE);
			dlg.findViewById(R.id.priceLabel).setVisibility(View.GONE);
			priceTxt.setText(GUITools.formatPrice(si.getPriceICU()));
		}
		btnBuy.setEnabled(si.isAvailable());
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before buying so the progress dialog is not shown under it;
				// the ICU price is passed along with id and name.
				dlg.dismiss();
				doWithProgressDialog(activity, activity.getResources().getString(R.string.progress_buying_item), 
						() -> activity.buyShopItem(si.getId(), si.getName(), si.getPriceICU()));
			}
		});
		GUITools.playRoleInAnim(activity, dlg.findViewById(R.id.shopItemLayout));
		dlg.show();
	}

	
	public static void showStartScenarioDialog(final BaseKickitoutActivity act, final Scenario scn,
			final boolean enableStartBtn,
			final boolean hasActiveTeam) {
		final KioDialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_start_scenario);
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> onScenarioCloseClick(dlg, v));

		// Keeps the soft keyboard hidden when the dialog opens.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Owning an active team hides the whole options block.
		if (hasActiveTeam)	dlg.findViewById(R.id.optionsLayout).setVisibility(View.GONE);
				
		((ImageView)dlg.findViewById(R.id.scenario_image)).setImageResource(scn.getBgResId());
		((TextView)dlg.findViewById(R.id.txtDialogHeadline)).setText(scn.getStrResId());
		((TextView)dlg.findViewById(R.id.txtInfoMessage)).setText(
				act.getString("scenario_"+scn.getId()+"_descr")+
					" \u00b7 Highscore: "+act.getScenarioScore(scn.getId()));
		
		if (!scn.allowsColorsChoice()) {
			dlg.findViewById(R.id.shadowView).setVisibility(View.INVISIBLE);
		}
		else {
			SmallFBSpinner spTopColor = ((SmallFBSpinner)dlg.findViewById(R.id.spTopColor));
			spTopColor.setAdapter(new DressTopViewAdapter(act, android.R.layout.simple_spinner_item));
			// Dress colours start at a random spinner position, from 0 to count minus 1.
			spTopColor.setSelection(rnd.nextInt(spTopColor.getCount()));
			SmallFBSpinner spBottomColor = ((SmallFBSpinner)dlg.findViewById(R.id.spBottomColor));
			spBottomColor.setAdapter(new DressBottomViewAdapter(act, android.R.layout.simple_spinner_item));
			spBottomColor.setSelection(rnd.nextInt(spBottomColor.getCount()));
		}

		SmallFBSpinner spCountry = ((SmallFBSpinner)dlg.findViewById(R.id.spCountry));
		CountryImageViewAdapter countryAdapter = new CountryImageViewAdapter(act, android.R.layout.simple_spinner_item);
		countryAdapter.setCountries(Settings.TEAM_REGISTRATION_COUNTRIES);
		spCountry.setAdapter(countryAdapter);
		
		// The spinner starts on the device locale's country if it is in the registration list;
		// else it keeps its own first entry.
		String defaultCountry = act.getResources().getConfiguration().locale.getCountry().toLowerCase();
		int idx = Arrays.asList(countryAdapter.getCountries()).indexOf(defaultCountry);
		if (idx>=0) {
			spCountry.setSelection(idx);
		}

		if (!scn.allowsCountryChoice()) {
			dlg.findViewById(R.id.btnCountry).setVisibility(View.INVISIBLE);
			dlg.findViewById(R.id.spCountry).setVisibility(View.INVISIBLE);
		}
		
		if (!scn.allowsStartConditionsChoice()) {
			dlg.findViewById(R.id.btnStartCondition).setVisibility(View.INVISIBLE);
			dlg.findViewById(R.id.spStartCondition).setVisibility(View.INVISIBLE);
		}
		else {
			SmallFBSpinner spStartCondition = ((SmallFBSpinner)dlg.findViewById(R.id.spStartCondition));
			ResourceStringsAdapter startCondAdapter = new ResourceStringsAdapter(act, 0);
			startCondAdapter.setStringIds(new int[]{
					R.string.start_condition_none, R.string.start_conditin_adidas_boots, 
					R.string.start_condition_adidas_ball});
			spStartCondition.setAdapter(startCondAdapter);
		}
		
		
		final Button btnStartScenario = ((Button)dlg.findViewById(R.id.btnStartScenario));
		btnStartScenario.setEnabled(enableStartBtn);
		if (!enableStartBtn) {
			String[] levelStrs =  act.getResources().getStringArray(R.array.scenario_levels_strings); 
			// If the scenario sits at the last level, the disabled button shows that level's
			// label; otherwise the message view explains why starting is not allowed.
			if (scn.getLevel()==levelStrs.length-1) {
				btnStartScenario.setText(levelStrs[levelStrs.length-1]);
			}
			else {
				dlg.findViewById(R.id.messageView).setVisibility(View.VISIBLE);
			}
		}
		btnStartScenario.setOnClickListener(v -> onScenarioStartClick(dlg, act, btnStartScenario, scn, v));
		
		dlg.show();
	}
	
	
	
	
	
	
	
	public static void showSuccessDialog(final BaseKickitoutActivity act, final String txt, int imgId) {
		final KioDialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_success);
		
		View layout = dlg.findViewById(R.id.layout); 
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		layout.startAnimation(a);
		((ImageView)layout.findViewById(R.id.image)).setImageResource(imgId);
		
		((ImageView)layout.findViewById(R.id.image)).startAnimation(AnimationUtils.loadAnimation(act, R.anim.logo_rotate));
 
		final TextView tv = ((TextView)layout.findViewById(R.id.txtText));
		tv.setText(Html.fromHtml(txt));
		
		//put some particles
		ParticleView particles = ((ParticleView)layout.findViewById(R.id.particleView));
		// The alpha byte is forced to 0xff so the fireworks are never transparent even if the
		// stored team colour has no alpha.
		particles.setColor1(new RGB(act.getTeam().get("color1")).toInt() | 0xff000000);
		particles.setColor2(new RGB(act.getTeam().get("color2")).toInt() | 0xff000000);
		particles.fireworks();
		
		
		Button btnOk = ((Button)dlg.findViewById(R.id.btnOk));
		GUITools.setTypeface(btnOk, act.getAssets());
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(act, v);
				try {
					dlg.dismiss();
				}
				catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());
				}
			} 
		});
		// The player lives in a static field, so each success dialog with sound replaces the
		// reference held from the last one.
		if (act.withSound()) {
			mediaPlayer = MediaPlayer.create(act, R.raw.yay);
			mediaPlayer.start();
		}
		dlg.show();
	}

	public static void showSurprisePackContent(final BaseKickitoutActivity act, final String csvContent) {
		final Dialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_surprise_content);
		

		// group items of same type 
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		splitter.setString(csvContent);
		Map<String,Integer> countMap = new HashMap<>();
		while (splitter.hasNext()) {
			String item = splitter.next();
			if (!TextUtils.isEmpty(item)) {
				String[] itemParts = item.split(";");
				String type = itemParts[0]; 
				String subtype = itemParts[1];
				int amount = Integer.parseInt(itemParts[2]);
				
				
				// Counts are merged under the key type_subtype, so "ball;gold;2,ball;gold;3"
				// becomes one entry ball_gold with 5. Each non-empty item needs at least three ';'
				// parts and an integer amount, or the split and parse throw out of this method
				// before the dialog shows.
				if (countMap.containsKey(type+"_"+subtype)) {
					int oldVal = countMap.get(type+"_"+subtype);
					countMap.put(type+"_"+subtype, oldVal+amount);
				}
				else {
					countMap.put(type+"_"+subtype, amount);
				}
			}
		}

		// dynamically add all items
		ViewGroup group = (LinearLayout) dlg.findViewById(R.id.itemsGroup);
		// HashMap order is not kept, so items may appear in a different order than in the CSV.
		for (String itemKey : countMap.keySet()) { 
			// The key is split back on '_', so a type or subtype that itself holds '_' comes apart
			// into the wrong pieces; a missing second part gives an empty subtype.
			String[] itemKeyParts = itemKey.split("_");
			int amount = countMap.get(itemKey); 
			//create dummy
			InventoryEntity entity = DummyInventory.createDummy(itemKeyParts[0],
					itemKeyParts.length>1 ? itemKeyParts[1] : "", amount);
			InventoryEntityViewProvider viewProvider = new InventoryEntityViewProvider(act, entity, R.layout.view_item,
					0, 0L, null);
			View itemView = viewProvider.createView(act.getLayoutInflater());
			itemView.findViewById(R.id.txtCount).setVisibility(View.GONE);
			group.addView(itemView);
		}
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> onSurpriseCloseClick(dlg, v));
		
		dlg.show();
		
		// The particle setup runs after show(), once the dialog and its views are live.
		ParticleView particles = ((ParticleView)dlg.findViewById(R.id.particleView));
		// The team colours are forced fully opaque by setting the alpha byte, so a colour stored
		// without alpha still draws.
		particles.setColor1(new RGB(act.getTeam().get("color1")).toInt() | 0xff000000);
		particles.setColor2(new RGB(act.getTeam().get("color2")).toInt() | 0xff000000);
		particles.confetti();
		particles.setStartVY(-100);
	}
	
	
	public static void showSurveyInvitation(final BaseKickitoutActivity act) {
		showYesNoDialog(act,
				"Bitte nimm an einer kleinen Umfrage teil und bewerte das Spiel, um uns bei der Weiterentwicklung zu helfen! Vielen Dank im Voraus!", 
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						act.showUrl("https://kwiksurveys.com/s/YOUR_SURVEY_ID");
					}
				}, null);
	}
	
	public static void showTacticalSetup(final Activity act, final int idx) {
		final Dialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_tactical_setup_picture);
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> onTacticalCloseClick(dlg, v));
		ImageView image = (ImageView) dlg.findViewById(R.id.tacticalSetupImage);
		// The image starts with whatever the downloader already holds; the callback updates it
		// once loading ends.
		ImageDownloader downloader = new ImageDownloader(act, url -> onTacticalImageLoaded(act, image, url), idx);
		image.setImageDrawable(downloader.getDownloadedImage());
		dlg.show();
	}
	
	
	public static void showTeamnameSuggestions(final BaseKickitoutActivity act, final String names, final OnStringChangeListener l) {
		final Dialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_suggestions);
		
		View layout = dlg.findViewById(R.id.layout);
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		layout.startAnimation(a); 
		
		layout.findViewById(R.id.btnCloseSuggestions).setOnClickListener(act.createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				dlg.dismiss();
			}
		})); 
		ViewGroup namesGroup = (ViewGroup) layout.findViewById(R.id.namesGroup);
		
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		splitter.setString(names);
		int i=0;
		// An empty names string yields a single empty entry, which still adds one blank, clickable
		// row.
		while (splitter.hasNext()) {
			final String name = splitter.next();
			TextView tv = new TextView(dlg.getContext());
			GUITools.setTypefaceRegular(tv, act.getAssets());
			tv.setText(name);
			tv.setTextColor(GUITools.KIO_TEXTCOLOR_INT);
			tv.setOnClickListener(act.createAnimatedClickListener(new Runnable() {
				@Override
				public void run() {
					// The listener gets the name first and the dialog is dismissed after.
					l.onChangeString(name);
					dlg.dismiss();
				}
			}));
			namesGroup.addView(tv);
			
			// The check runs after the view is added and before the counter moves on, so at most 7
			// names are shown, from i = 0 to 6; later names are dropped.
			if (i>5) break;
			i++;
		}

		
		try {
			dlg.show();
		} catch (Exception e) {
		}
		
	}
}
