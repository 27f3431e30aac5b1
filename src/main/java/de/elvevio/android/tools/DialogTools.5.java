package de.elvevio.android.tools;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.MainMenuManager;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.DressBottomViewAdapter;
import de.elvevio.android.kickitout.adapter.DressTopViewAdapter;
import de.elvevio.android.kickitout.adapter.EmblemViewAdapter;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.KngCalendar;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.ui.TeamMessageViewProvider;
import de.elvevio.android.kickitout.view.ParticleView;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.transport.ImageDownloader;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that build and show the game's dialogs and toasts. Every dialog uses the shared
 * theme DLG_THEME, which has to be set before any of these are called.
 */
public class DialogTools {

	public static int DLG_THEME;

	/**
	 * Lets the player choose the kit colours and the emblem. The result goes to useHandler as two
	 * colour names and one combined emblem code.
	 */
	public static void showKitDesignDialog(final BaseKickitoutActivity activity, final OnKitChangeListener useHandler) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.kitdesign_dialog);
		GUITools.setTypefaceByTag(dialog.findViewById(R.id.layout_root));
		Button ok = (Button) dialog.findViewById(R.id.btn_kd_dialog_ok);
		GUITools.setTypeface(ok, activity.getAssets());

		// the emblem type holds the shape in its hundreds and the picture in the rest
		int emblemType = activity.getTeam().getEmblemType();
		// The emblem code keeps the shape in the hundreds and the picture below them. For example,
		// 307 gives shape 3 and picture 7.
		int shapeType = emblemType / 100;
		final EmblemViewAdapter emblemAdapter = new EmblemViewAdapter(activity, android.R.layout.simple_spinner_item,
				activity.getTeam().get("color1"), activity.getTeam().get("color2"), EmblemViewAdapter.Type.PICS,
				shapeType, activity.getTeam().getStars());
		final SmallFBSpinner spinnerEmblem = (SmallFBSpinner) dialog.findViewById(2131297384);
		spinnerEmblem.setAdapter(emblemAdapter);
		// The picture spinner's position is the remainder, so its positions must match picture
		// numbers 0 to 99.
		spinnerEmblem.setSelection(emblemType % 100);

		EmblemViewAdapter shapeAdapter = new EmblemViewAdapter(activity, android.R.layout.simple_spinner_item, "white",
				"gray", EmblemViewAdapter.Type.SHAPES, 0, activity.getTeam().getStars());
		final SmallFBSpinner spinnerEmblemForm = (SmallFBSpinner) dialog.findViewById(2131297385);
		spinnerEmblemForm.setAdapter(shapeAdapter);
		spinnerEmblemForm.setSelection(shapeType);
		spinnerEmblemForm.setOnSpinListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				emblemAdapter.setShapeType(spinnerEmblemForm.getSelection());
				// Shape 0 forces picture 0, so no picture is kept on that shape.
				if (spinnerEmblemForm.getSelection() == 0) {
					spinnerEmblem.setSelection(0);
				}
				emblemAdapter.notifyDataSetChanged();
				// Selecting the current position again redraws the picture with the new shape
				// after the adapter changed.
				spinnerEmblem.setSelection(spinnerEmblem.getSelection());
			}
		});

		final SmallFBSpinner colorTopSpinner = (SmallFBSpinner) dialog.findViewById(2131297381);
		// Each colour spin also updates the emblem preview, which is coloured with the kit
		// colours.
		colorTopSpinner.setOnSpinListener(v -> onKitColorTopSpin(emblemAdapter, colorTopSpinner,
				spinnerEmblem, spinnerEmblemForm, v));
		DressTopViewAdapter topAdapter = new DressTopViewAdapter(activity, android.R.layout.simple_spinner_item);
		colorTopSpinner.setAdapter(topAdapter);
		// The team's stored colour names are mapped to spinner positions through the adapters.
		// This assumes the adapter order matches Settings.COLORS, which turns positions back into
		// names on OK.
		colorTopSpinner.setSelection(topAdapter.getPosition(activity.getTeam().get("color1")));

		final SmallFBSpinner colorBottomSpinner = (SmallFBSpinner) dialog.findViewById(2131297380);
		colorBottomSpinner.setOnSpinListener(v -> onKitColorBottomSpin(emblemAdapter, colorBottomSpinner,
				spinnerEmblem, spinnerEmblemForm, v));
		DressBottomViewAdapter bottomAdapter = new DressBottomViewAdapter(activity, android.R.layout.simple_spinner_item);
		colorBottomSpinner.setAdapter(bottomAdapter);
		colorBottomSpinner.setSelection(bottomAdapter.getPosition(activity.getTeam().get("color2")));

		ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The handler is called before the dialog closes, so the change is
						// reported even if the animation or dismiss throws below.
						useHandler.onChangeKit(Settings.COLORS[colorTopSpinner.getSelection()],
								Settings.COLORS[colorBottomSpinner.getSelection()],
								spinnerEmblemForm.getSelection() * 100 + spinnerEmblem.getSelection());
						try {
							GUITools.playButtonAnim(activity, view);
							dialog.dismiss();
							// The cached emblem image for this team id is dropped so that a later
							// load does not show the old emblem.
							ImageDownloader.purgeEmblemImage(activity.getTeam().getId());
						} catch (Exception e) {
							Log.w("DialogTools", "Exception during kitdesign searchDialog: " + e.getLocalizedMessage());
						}
					}

				});

		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));
		dialog.show();

	}


	/**
	 * This only shows a dialog on the last day of the season. The next-day task is handed to the
	 * dialog's button. Both paths return false.
	 */
	public static boolean showLastDayOfSeasonNextDayDialog(BaseKickitoutActivity activity, Runnable task) {

		if (!KngCalendar.getInstance().isLastDayOfSeason(activity.getTeam().getDay())) {
			return false;
		}

		KioDialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.last_day_of_season_next_day_dialog);

		View nextDayButton = dialog.findViewById(2131296308);

		nextDayButton.setOnClickListener(v -> onNextDayClicked(dialog, task, v));

		dialog.show();

		return false;
	}

	public static void showLevelDialog(final BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_team_level);
		View root = dialog.findViewById(R.id.layout_root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		TextView infoText = dialog.findViewById(2131297483);
		// The level text is built as HTML. "$p" is replaced by the prestige still needed and "$l"
		// by the next level, that is the current level + 1.
		infoText.setText(Html.fromHtml(""
				+ GUITools.addBoldTag(activity.getString(R.string.prestige) + ": ")
				+ activity.getTeam().getPrestige()
				+ " - "
				+ GUITools.addBoldTag(activity.getString(R.string.level)
				+ ": ")
				+ activity.getTeam().calcLevel()
				+ "<br>" + activity.getString(R.string.leveldialog)
				.replace("$p", Integer.toString(activity.getTeam().calcPrestigeUntilNextLevel()))
				.replace("$l", Integer.toString(activity.getTeam().calcLevel() + 1))));


		ProgressBar progressLevel = dialog.findViewById(R.id.pb_level);
		// The maximum is 100, so the value is read as a percentage. For example, 40 fills two
		// fifths of the bar.
		progressLevel.setProgress(activity.getTeam().calcNextLevelProgress());
		progressLevel.setMax(100);

		Button ok = dialog.findViewById(2131296308);
		GUITools.setTypeface(ok, activity.getAssets());
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
			}
		});


		dialog.show();
	}

	/**
	 * This holds only the most recent level-up sound. Each level-up with sound on replaces it.
	 */
	private static MediaPlayer mediaPlayer;

	public static void showLevelUpDialog(final BaseKickitoutActivity activity, int level) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_team_level);
		dialog.setCanceledOnTouchOutside(true);

		ParticleView confetti = dialog.findViewById(R.id.pv_dialog_confetti);

		// confetti / firework magic
		int c = (new RGB(activity.getTeam().get("color1"))).toInt();
		// OR-ing in 0xFF000000 forces full alpha, so a colour without alpha bits is opaque. For
		// example, 0x00FF0000 becomes 0xFFFF0000, an opaque red.
		c = c | 0xFF000000;
		confetti.setColor1(c);
		int c2 = new RGB(activity.getTeam().get("color2")).toInt();
		c2 = c2 | 0xFF000000;
		confetti.setColor2(c2);

		confetti.confetti();

		TextView infoText = dialog.findViewById(2131297483);
		GUITools.setTypefaceRegular(infoText, activity.getAssets());
		infoText.setText(activity.getText(R.string.new_level_info)
				.toString()
				.replace("$l", Integer.toString(level)));

		ProgressBar progressLevel = dialog.findViewById(R.id.pb_level);
		// A level-up always shows a full bar.
		progressLevel.setProgress(100);
		progressLevel.setMax(100);

		View root = dialog.findViewById(R.id.layout_root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		Button ok = dialog.findViewById(2131296308);
		ok.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {

			@Override
			public void run() {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
			}
		}));

		// show() can throw once the activity's window is gone. The dialog is then dropped without
		// a message.
		try {
			dialog.show();
		} catch (Exception e) {
			//window has apparently closed
		}

		// The sound plays only when sound is enabled. It starts after show(), even if show()
		// failed.
		if (activity.withSound()) {
			mediaPlayer = MediaPlayer.create(activity, R.raw.pfiff_math_out);
			mediaPlayer.start();
		}
	}

	public static void showLoginDialog(final BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_login);
		View root = dialog.findViewById(R.id.layout_root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		Button login = dialog.findViewById(R.id.btn_login);

		login.setOnClickListener(new AnimatedButtonListener(activity,
				v -> onLoginButtonClicked(dialog, activity, v)));

		Button register = dialog.findViewById(R.id.btn_register);
		register.setOnClickListener(new AnimatedButtonListener(activity, v -> onRegisterButtonClicked(dialog, activity, v)));


		try {
			dialog.show();
		} catch (Exception e) {
			//window has apparently closed
		}
	}

	public static void showMainMenuPopup(final BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.menu_popup_window);
		dialog.setCanceledOnTouchOutside(true);
		View root = dialog.findViewById(R.id.layout_root);
		Animation animation;
		// The bottom slide-up is used only on the main menu when top-corner navigation is off.
		// Everywhere else the scale animation is used.
		if (activity instanceof MainMenuActivity && !activity.getBooleanSetting("TOP_CORNER_NAVIGATION")) {
			animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_slideup);
		} else {
			animation = AnimationUtils.loadAnimation(activity, R.anim.equipment_slide_scale);
		}


		root.startAnimation(animation);

		TextView popupMenuTitle = dialog.findViewById(R.id.popup_menu_title);

		dialog.findViewById(2131296872).setOnClickListener(v -> onPopupCloseClicked(activity, root, dialog, v));

		GUITools.setTypeface(popupMenuTitle, activity.getAssets());

		Handler handler = new Handler();
		MainMenuManager mainMenuManager = new MainMenuManager();

		TableRow currentRow;

		TableLayout grid = dialog.findViewById(R.id.popup_menu_table);
		grid.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentRow = new TableRow(grid.getContext());

		// init keeper
		View item = inflater
				.inflate(R.layout.menu_popup_window_item, null);

		ImageButton logic = item.findViewById(R.id.mpwi_button);
		TextView notification = item.findViewById(2131296516);

		int numPerRow = 0;
		int numRows = 0;
		// The grid holds four items per row and at most six full rows, so at most 24 entries are
		// shown. Later entries are cut off.
		for (PopupMenuEntry entry : mainMenuManager.getEntries()) {
			isMenuItemAvailable(activity, entry.getActivityClass(), entry.getExtra());
			item = inflater
					.inflate(R.layout.menu_popup_window_item, null);

			TextView v = item.findViewById(2131296516);
			if (v != null) {
				GUITools.setTypefaceRegular(v, activity.getAssets());
				v.setText(entry.getId());
			}

			logic = item.findViewById(R.id.mpwi_button);
			if (isMenuItemAvailable(activity, entry.getActivityClass(), entry.getExtra())) {
				// An entry that is not available still gets its click listener; only its icon
				// changes to the disabled one. Icons are decoded at 72x72.
				logic.setImageBitmap(BaseKickitoutActivity.decodeSampledBitmapFromResource(activity.getResources(), entry.getIconId(), 72, 72));
			} else {
				logic.setImageBitmap(BaseKickitoutActivity.decodeSampledBitmapFromResource(activity.getResources(), entry.getDisabledIconId(), 72, 72));
			}

			logic.setOnClickListener(new PopupIconClickListener(dialog, handler, activity, entry.getActivityClass()));
			currentRow.addView(item);
			numPerRow++;

			if (numPerRow >= 4) {
				grid.addView(currentRow);
				numPerRow = 0;
				currentRow = new TableRow(grid.getContext());
				// numRows counts only completed rows. The loop stops after the sixth one.
				numRows++;
				if (numRows > 5) // no more than six rows
				{
					break;
				}
			}
		}

		// The last row is added only when fewer than six full rows were made. After the break,
		// currentRow is a fresh empty row, so it is skipped.
		if (numRows <= 5) {
			grid.addView(currentRow);
		}

		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	public static void showMascotMoraleDialog(final BaseKickitoutActivity activity, final InventoryEntity mascot) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_mascot_morale);
		GUITools.setTypefaceByTag(dialog
				.findViewById(R.id.layout_root));
		ImageView image = (ImageView) dialog
				.findViewById(2131297076);
		InventoryItemVisualizer visualizer = new InventoryItemVisualizer(
				activity, mascot);
		visualizer.fillWithInventoryEntity(null, image, null, null, null, false);

		View ok = dialog.findViewById(2131296371);
		ok.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				activity.executeInBackground(new Runnable() {

					@Override
					public void run() {
						// Activation runs in the background, so the dialog closes at once without
						// waiting for it.
						activity.activateInventoryEntity(mascot, 0, false, "");
					}
				});
				dialog.dismiss();
			}
		}));

		final ProgressBar progress = (ProgressBar) dialog
				.findViewById(R.id.pb_mascot_morale_progress);
		// The bar counts up by one each second. The tick that reads 10 closes the dialog, about 11
		// seconds after it opens.
		progress.setMax(10);
		progress.setProgress(0);
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				int progressic = progress.getProgress();
				progress.setProgress(progressic + 1);
				// The value read before the increment is checked, so the dialog closes one tick
				// after the bar shows 10.
				if (progressic >= 10) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
					}
					return;
				}
				h.postDelayed(this, 1000);
			}
		}, 1000);

		dialog.show();
	}

	public static void showMessage(BaseKickitoutActivity activity, TeamMessage message) {
		// Tournament wins and championships both show the trophy dialog. Their message is
		// comma-separated: cup id, an ignored field, trophy name, balance, and an optional final
		// trophy name. If that last field is missing, the cup id is used as the trophy name.
		if ("TOURNAMENT_WINNER".equalsIgnoreCase(message.get("subject").trim())
				|| message.get("subject").trim().contains("$en:CHAMPIONSHIP")) {
			// show the trophy dialog
			final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			splitter.setString(message.get("message"));
			String cupId = splitter.next();
			int prize = 0;
			splitter.next();
			String trophyName = splitter.next();
			String balance = splitter.next();
			trophyName = splitter.hasNext() ? splitter.next() : cupId;
			GUITools.getLocalizedMessageSubject(activity, message.get("subject"));
			String theText = GUITools.getLocalizedMessageBody(activity, message.get("subject"), message.get("message"));
			// The prize is always 0 here. The balance must be a whole number, or Long.parseLong
			// throws NumberFormatException.
			showTrophyDialog(activity, prize, theText,
					activity.getTrophyDrawable(trophyName), Long.parseLong(balance));
			return;
		} else if ("PACK_PURCHASED".equals(message.get("subject"))) {
			final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			splitter.setString(message.get("message"));

			int packId = Integer.valueOf(splitter.next());
			String balance = splitter.next();
			showPackOpenedDialog(activity, packId, balance);

			// The queued event lets other listeners react to the purchase after the dialog is
			// shown.
			EventMessageQueue.getInstance().enqueue(EventType.PACK_PURCHASED);
			return;
		}

		// Any other subject is shown as a plain message view inside a dialog.
		final KioDialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.message_dialog);

		TeamMessageViewProvider tmvp = new TeamMessageViewProvider(activity, message, false);
		((ViewGroup) dialog.findViewById(R.id.message_view_layout)).addView(tmvp.createView(activity.getLayoutInflater()));

		dialog.show();

		// The OK listener is attached after show(). Both happen on the same thread, so no click
		// can arrive before it is set.
		dialog.findViewById(2131296308).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public static void showMoraleToast(BaseKickitoutActivity activity, int plusMinus, String message ) {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.morale_icon_toast,
					null);
			GUITools.setTypefaceByTag(layout);
			TextView moraleValue = (TextView) layout
					.findViewById(2131297483);
			// Only negative changes turn red. Zero keeps the layout's colour.
			if (plusMinus < 0) {
				moraleValue.setTextColor(GUITools.KIO_RED_INT);
			}
			// The "%+d" format always writes a sign: 3 gives "+3", -2 gives "-2" and 0 gives "+0".
			moraleValue.setText(String.format("%+d", plusMinus));

			TextView moraleText = (TextView) layout
					.findViewById(R.id.morale_icon_toast_text);
			moraleText.setText(message);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
		}
	}

	public static void showNewItemWithSubtypeToast(BaseKickitoutActivity activity, String pet, String subtype, String shortInfo) {
		Log.i("KiO", "new item: " + pet + ", subtype" + subtype);
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.new_icon_toast,
					null);
			GUITools.scaleViewAndChildren(layout);
			TextView moraleText = (TextView) layout
					.findViewById(R.id.icon_toast_title);
			GUITools.setTypeface(moraleText, activity.getAssets());
			ImageView icon = (ImageView) layout
					.findViewById(2131297076);

			// A throwaway entity is built with neutral values so the visualizer can draw the icon.
			// The count is 1, the id is 0 and every opt field is "0".
			Map<String, String> itemAttrs = new HashMap<>();
			itemAttrs.put("pet", pet);
			itemAttrs.put("name", pet);
			itemAttrs.put("subtype", subtype);
			itemAttrs.put("opt1", "0");
			itemAttrs.put("opt2", "0");
			itemAttrs.put("opt3", "0");
			itemAttrs.put("opt4", "0");
			itemAttrs.put("opt5", "0");
			itemAttrs.put("count", "1");
			itemAttrs.put("id", "0");
			InventoryEntity item = new InventoryEntity(itemAttrs);
			InventoryItemVisualizer visualizer = new InventoryItemVisualizer(
					activity, item);

			visualizer.fillWithInventoryEntity(moraleText, icon, null, null, null, false);
			// shortInfo overwrites whatever title the visualizer set.
			moraleText.setText(shortInfo);
			// A shortInfo of "1" (in any case) hides the title.
			moraleText.setVisibility("1".equalsIgnoreCase(shortInfo) ? View.GONE : View.VISIBLE);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show new item toast for pet: " + pet + " because of exception " + e.getMessage());
		}
	}

	public static void showNewPlayerDialog(final BaseKickitoutActivity activity, int playerId) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dlg_new_player);
		dialog.setCanceledOnTouchOutside(true);

		ParticleView confetti = dialog
				.findViewById(R.id.pv_dialog_confetti);

		// confetti / firework magic
		int c = (new RGB(activity.getTeam().get("color1"))).toInt();
		c = c | 0xFF000000;
		confetti.setColor1(c);
		int c2 = new RGB(activity.getTeam().get("color2")).toInt();
		c2 = c2 | 0xFF000000;
		confetti.setColor2(c2);

		confetti.confetti();
		confetti.setLifetime(20000);
		confetti.setRandomStartV(80);

		View root = dialog
				.findViewById(R.id.layout_root);
		GUITools.setTypefaceByTag(root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		// Only a player already in the cache is shown. Otherwise the close and action buttons get
		// no listeners, and the dialog can only be closed by touching outside it.
		Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
		if (player != null) {
			PlayerViewProvider tmvp = new PlayerViewProvider(
					activity, activity.getTeam(), player, new Handler(), false);
			tmvp.fillView(root);

			dialog.findViewById(2131296872)
					.setOnClickListener(v -> onNewPlayerCloseClicked(dialog, v));

			dialog.findViewById(R.id.ndp_action)
					.setOnClickListener(v -> onNewPlayerActionClicked(activity, player, dialog, v));
		}

		try {
			dialog.show();
		} catch (Exception e) {
			// window has apparently closed
		}
	}

	public static void showNewPlayerToast(BaseKickitoutActivity activity, int playerId) {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.new_icon_toast,
					null);
			TextView moraleText = (TextView) layout
					.findViewById(R.id.icon_toast_title);
			GUITools.setTypeface(moraleText, activity.getAssets());
			ImageView icon = (ImageView) layout
					.findViewById(2131297076);

			// A player missing from the cache gives null here. The resulting exception is caught
			// below, so no toast is shown.
			Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
			// Goalkeepers swap the team colours, so their face icon uses color2 first.
			if ("GOAL".equals(player.getPlayerPosition())) {
				icon.setImageBitmap(FaceBitmapProducer.faceMini(activity, playerId, player.getFace(),
						activity.getTeam().get("color2"),
						activity.getTeam().get("color1")));
			} else {
				icon.setImageBitmap(FaceBitmapProducer.faceMini(activity, playerId, player.getFace(),
						activity.getTeam().get("color1"),
						activity.getTeam().get("color2")));
			}
			moraleText.setVisibility(View.GONE);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			Log.d("KiO", "toast: new player - " + playerId);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show new player toast for player: " + playerId + " because of exception " + e.getMessage());
		}
	}

}
