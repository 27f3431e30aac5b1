package de.elvevio.android.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.CountryImageViewAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.view.ParticleView;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

// Helpers that build the game's dialogs and toasts, wire up their click handlers and show them.
public class DialogTools {

	public static int DLG_THEME;

	private static MediaPlayer mediaPlayer;

	private static Collection<Integer> shownCoachCommentForMatches = new HashSet<Integer>();

	public static void showCoachComment(final BaseKickitoutActivity activity,
			final InventoryEntity coach, Match match,
			Team coachTeam) {
		// Coach comments are offered only for league matches that ended in a surprise or
		// sensation; any other match returns before the set of shown matches is touched.
		if (!match.hasSurpriseOrSensation() || !match.isLeague()) {
			return;
		}
		// The match id is recorded before the dialog is built, so each match gets at most one
		// coach comment per process, even if showing the dialog later fails. The set is static and
		// never cleared, so it grows by one id per qualifying match for as long as the process
		// lives.
		if(shownCoachCommentForMatches.contains(match.getId())) {
			return;
		}
		shownCoachCommentForMatches.add(match.getId());
		
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492925);
		dialog.setCanceledOnTouchOutside(true);
		TextView txt = (TextView) dialog.findViewById(2131297434);
		GUITools.setTypefaceRegular(txt, activity.getAssets());
		
		// show arrow
		ImageView btnUp = (ImageView) dialog.findViewById(2131296873);
		btnUp.setVisibility(View.VISIBLE);
				
		// cheer up
		View btnCheerup = dialog.findViewById(2131296879);
		btnCheerup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.executeInBackground(new Runnable() {
					
					@Override
					public void run() {
						// The three choices differ only in the action string passed to
						// activateInventoryEntity; the call runs through executeInBackground so
						// the click handler can dismiss the dialog at once.
						activity.activateInventoryEntity(coach, 0L, false, "interview_add_prestige");
						
					}
				});
				dialog.dismiss();
			}
		});
		
		// motivate
		View btnMotivate = dialog.findViewById(2131296878);
		btnMotivate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.executeInBackground(new Runnable() {
					
					@Override
					public void run() {
						activity.activateInventoryEntity(coach, 0L, false, "interview_add_morale");
					}
				});
				dialog.dismiss();
			}
		});
		
		// pressure
		View btnPressure = dialog.findViewById(2131296877);
		btnPressure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.executeInBackground(new Runnable() {
					
					@Override
					public void run() {
						activity.activateInventoryEntity(coach, 0L, false, "interview_add_cap");
						
					}
				});
				dialog.dismiss();
			}
		});
		
		// A failure in show() is swallowed, so the comment is silently skipped; the match id is
		// already in the set, so it will not be offered again.
		try {
			dialog.show();
		}
		catch(Exception e) {
		}
	}

	public static void showCountryChangeDialog(Activity activity,
			final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492957);
		GUITools.setTypefaceByTag(dialog.findViewById(2131297115));

		final SmallFBSpinner spSearch = (SmallFBSpinner) dialog
				.findViewById(2131297382);
		CountryImageViewAdapter adapter = new CountryImageViewAdapter(activity,
				android.R.layout.simple_spinner_item);
		spSearch.setAdapter(adapter);

		Button btnSearch = (Button) dialog.findViewById(2131296340);
		// The confirm handler receives the spinner, the listener and the dialog, so reading the
		// chosen country and dismissing are done in onCountryChangeConfirmed.
		btnSearch.setOnClickListener((v) -> onCountryChangeConfirmed(spSearch, listener, activity, dialog, v));
		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));
		dialog.show();
	}

	public static void showCreditsDialog(BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492926);
		dialog.setCanceledOnTouchOutside(true);
		// init particle view
		ParticleView particleView = (ParticleView) dialog
				.findViewById(2131297249);
		int color1 = new RGB(activity.getTeam().get("color1")).toInt();
		// The team colour is ORed with 0xff000000 to force full opacity, because the RGB value
		// carries no alpha; for example 0x3366cc becomes 0xff3366cc.
		particleView.setColor1(0xff000000 | color1);
		int color2 = new RGB(activity.getTeam().get("color2")).toInt();
		particleView.setColor2(0xff000000 | color2);
		particleView.confetti();

		TextView tv = (TextView) dialog.findViewById(2131297491);
		GUITools.setTypefaceBoard(tv, activity.getAssets());
		Button btnOK = (Button) dialog.findViewById(2131296308);
		// createAnimatedClickListener wraps the runnable so the button animation plays before the
		// dialog is dismissed.
		btnOK.setOnClickListener(activity.createAnimatedClickListener(() -> dismissCreditsDialog(dialog)));
		dialog.show();
	}

	public static void showDialog(Activity activity, int msgResId,
			int imageResId) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492971);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(2131297483);
		tv.setText(activity.getString(msgResId));
		GUITools.setTypefaceRegular(tv, activity.getAssets());
		ImageView iv = (ImageView) dialog.findViewById(2131296949);
		// An imageResId of 0 means no image, and the image view is hidden instead of being given
		// resource 0.
		if (imageResId == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(imageResId);
			iv.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dialog.findViewById(2131297115).startAnimation(anim);
		Button btnOK = (Button) dialog.findViewById(2131296308);
		GUITools.setTypeface(btnOK, activity.getAssets());
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				// Dismiss can throw if the activity has gone away meanwhile; it is logged and
				// ignored so the click cannot crash the app.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: "
							+ e.getLocalizedMessage());
				}
			}
		});
		// Showing can fail when the activity is finishing, and the dialog is then dropped without
		// notice.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	public static void showDialogWithWildcard(final Activity activity,
			int msgResId, int imageResId, int neededCash, String currencyName) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492971);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(2131297483);
		GUITools.setTypefaceRegular(tv, activity.getAssets());
		// The message template has two placeholders: $1 becomes the needed cash and $2 the
		// currency name, for example "$1 $2" with 500 and "coins" gives "500 coins". A null
		// currencyName would make replace throw.
		tv.setText(activity
				.getString(msgResId)
				.replace("$1", Integer.toString(neededCash))
				.replace("$2", currencyName));
		ImageView iv = (ImageView) dialog.findViewById(2131296949);
		if (imageResId == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(imageResId);
			iv.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dialog.findViewById(2131297115).startAnimation(anim);
		Button btnOK = (Button) dialog.findViewById(2131296308);
		GUITools.setTypeface(btnOK, activity.getAssets());

		btnOK.setOnClickListener(view -> onWildcardDialogOk(activity, dialog, view));

		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other dialogs this one does not set cancel on touch outside; it closes through
	 * the OK button or autoCloseDialog.
	 */
	public static void showEmblemSuccessDialog(final BaseKickitoutActivity activity, String headline, int width, String foreground, String background, int emblemType) {
		final KioDialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492930);
		View root = dialog.findViewById(2131297115);
		Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		root.startAnimation(anim);

		EmblemView emblem = (EmblemView) root.findViewById(2131296960);
		emblem.loadEmblem(width, foreground, background, emblemType);
		emblem.startAnimation(AnimationUtils.loadAnimation(activity, 2130772018));

		TextView tv = (TextView) root.findViewById(2131297483);
		tv.setText(Html.fromHtml(headline));

		ParticleView particleView = (ParticleView) root.findViewById(2131297249);
		int color1 = new RGB(activity.getTeam().get("color1")).toInt();
		particleView.setColor1(0xff000000 | color1);
		int color2 = new RGB(activity.getTeam().get("color2")).toInt();
		particleView.setColor2(0xff000000 | color2);
		particleView.fireworks();

		Button btnOK = (Button) dialog.findViewById(2131296308);
		GUITools.setTypeface(btnOK, activity.getAssets());
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools",
							"Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
				;
			}
		});
		// The player is kept in a static field, so a second success dialog replaces the reference
		// without releasing the first player.
		if (activity.withSound()) {
			mediaPlayer = MediaPlayer.create(activity, 2131623942);
			mediaPlayer.start();
		}
		dialog.show();
		// autoCloseDialog is called after show(), so the dialog is already on screen when the
		// automatic close is set up.
		autoCloseDialog(activity, dialog, root);
	}

	public static void showExitDialog(Activity activity, String msg,
			android.view.View.OnClickListener toApp,
			android.view.View.OnClickListener toWeb) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492931);
		dialog.setCanceledOnTouchOutside(true);
		GUITools.setTypefaceByTag(dialog.findViewById(2131297115));
		Button btnOK = (Button) dialog.findViewById(2131296304);
		GUITools.setTypeface(btnOK, activity.getAssets());
		// The play, web and close buttons each go through their own handler, which gets the dialog
		// so it can dismiss it and run the matching listener.
		btnOK.setOnClickListener(v -> onExitDialogPlay(activity, toApp, dialog, v));

		Button btnWeb = (Button) dialog.findViewById(2131296284);
		GUITools.setTypeface(btnWeb, activity.getAssets());
		btnWeb.setOnClickListener(v -> onExitDialogWeb(activity, toWeb, dialog, v));
		
		
		View btnExit = dialog.findViewById(2131296872);
		btnExit.setOnClickListener(view -> onExitDialogClose(activity, dialog, view));

		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dialog.findViewById(2131297115).startAnimation(anim);
		dialog.show();
	}

	public static void showFireworksToast(BaseKickitoutActivity activity) {
		// Any failure while building or showing the fireworks toast is logged and the toast is
		// skipped; sound is started only after the toast is shown.
		try {
			ParticleView particleView = new ParticleView(activity);
			int color1 = new RGB(activity.getTeam().get("color1"))
					.toInt();
			particleView.setColor1(0xff000000 | color1);
			int color2 = new RGB(activity.getTeam().get("color2"))
					.toInt();
			particleView.setColor2(0xff000000 | color2);
			particleView.fireworks();

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(particleView);
			toast.show();
			if (activity.withSound()) {
				// This MediaPlayer is not stored anywhere, unlike the one in
				// showEmblemSuccessDialog, so nothing here can stop or release it.
				MediaPlayer.create(activity, 2131623942).start();
			}
		} catch (Exception e) {
			Log.w("KiO", "could not show fireworks toast, exception ", e);
		}
	}

	@SuppressLint("DefaultLocale")
	public static void showFormationTrainingToast(BaseKickitoutActivity activity, int value, String tactic) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(2131493168, null);
			GUITools.setTypefaceByTag(layout);
			TextView text = (TextView) layout.findViewById(2131297483);
			// The text reads as tactic, arrow, percent, for example "4-4-2 → 75%". The
			// DefaultLocale suppression means %d is formatted with the default locale.
			text.setText(String.format("%s \u2192 %d%%", tactic, value));
			ImageView icon = (ImageView) layout.findViewById(2131297076);
			icon.setImageResource(2131231032);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception "
					+ e.getMessage());
		}
	}

	public static void showFoundBuddyDialog(Activity activity,
			final Team newFriend,
			final OnLongChangeListener foundClickListener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492975);
		dialog.setCanceledOnTouchOutside(true);

		TextView tv = (TextView) dialog.findViewById(2131297483);
		tv.setText(activity.getResources().getString(2131690810)
				.replace("$n", newFriend.getName()));

		// The result of this lookup is not used.
		dialog.findViewById(2131297114);

		// dismiss only
		Button btnOk = (Button) dialog.findViewById(2131296307);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				dialog.dismiss();
			}
		});

		// dismiss and notify the listener
		btnOk = (Button) dialog.findViewById(2131296375);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				dialog.dismiss();
				// The dialog is dismissed before the listener is called, so the listener gets the
				// friend's id after the dialog is gone.
				foundClickListener.onChangeLong(newFriend.getId());
			}
		});

		// show
		dialog.show();
	}

	public static void showIconTextToast(BaseKickitoutActivity activity,
			Drawable icon, String text) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(2131493168,
					null);
			TextView t = (TextView) layout.findViewById(2131297483);
			t.setText(text);
			ImageView iv = (ImageView) layout.findViewById(2131297076);
			iv.setImageDrawable(icon);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception "
					+ e.getMessage());
		}

	}

	public static void showIconToast(BaseKickitoutActivity activity,
			Drawable icon) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(2131493168,
					null);
			TextView t = (TextView) layout.findViewById(2131297483);
			t.setVisibility(View.GONE);
			ImageView iv = (ImageView) layout.findViewById(2131297076);
			iv.setImageDrawable(icon);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception "
					+ e.getMessage());
		}

	}

	public static void showInfoToast(BaseKickitoutActivity activity,
			String headline, String text) {
		// Passing null as the fourth argument gives the plain info toast without the extra option
		// of the longer overload.
		showInfoToast(activity, headline, text, null);
	}

	/**
	 * 
	 * @param activity
	 * @param entity the entity to show
	 * @param invListener the listener to be called when the entity is used or accelerated
	 * @return the runnable, that refreshes the details dialog
	 */
	public static Runnable showInventoryDetailDialog(BaseKickitoutActivity activity, InventoryEntity entity, InventoryEntityUseListener invListener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		// Building sites get their own layout. Views that exist in only one layout (recycle,
		// donate, active) are checked for null before use.
		if (entity.getPhysicalEntityType().equals("Building Site")) {
			dialog.setContentView(2131492917);
		} else {
			dialog.setContentView(2131492933);
		}
		dialog.setCanceledOnTouchOutside(true);
		GUITools.setTypefaceByTag(dialog
				.findViewById(2131297115));
		TextView name = (TextView) dialog.findViewById(2131297434);
		ImageView image = (ImageView) dialog.findViewById(2131296427);
		TextView descr = (TextView) dialog.findViewById(2131297483);

		// recycling
		View btnRecycle = dialog.findViewById(2131296331);
		if (btnRecycle != null) {
			int recyclePrice = Settings.findRecyclingCashForPet(
					entity.getPhysicalEntityType(), entity.getSubtype());
			// The recycle button appears only when the recycling price is positive; with a price
			// of 0 it stays hidden and gets no listener.
			btnRecycle.setVisibility(recyclePrice > 0 ? View.VISIBLE : View.GONE);
			if (recyclePrice > 0)
				btnRecycle.setOnClickListener(activity.createAnimatedClickListener(new RecycleRunnable(activity, entity, dialog)));
		}

		// donate
		if (dialog.findViewById(2131296285) != null) {

			if (Settings.mayDonatePet(entity.getPhysicalEntityType())) {
				dialog.findViewById(2131296285)
						.setVisibility(View.VISIBLE);
				dialog.findViewById(2131296285)
						.setOnClickListener(activity.createAnimatedClickListener(() -> onDonateInventoryEntity(dialog,
								activity, entity)));
			} else {
				dialog.findViewById(2131296285)
						.setVisibility(View.GONE);
			}
		}

		// button close
		dialog.findViewById(2131296872).setOnClickListener(view -> onInventoryDetailClose(dialog, view));

		// progress bar
		final FBSpinner progressBar = (FBSpinner) dialog
				.findViewById(2131297388);

		// active button
		View btnActive = dialog.findViewById(2131296371);
		if (btnActive != null) {
			btnActive.setOnClickListener(view -> onInventoryEntityUse(invListener, entity, dialog, view));
			if(btnActive instanceof TextView) {
				GUITools.setTypeface((TextView) btnActive, activity.getAssets());
			}
		}
		
		// show item info
		GUITools.setTypefaceRegular(name, activity.getAssets());
		GUITools.setTypefaceRegular(descr, activity.getAssets());

		int id = entity.getId();

		View btnAccelerate1m = dialog.findViewById(2131296260);

		// runnable that refreshes the dialog's views
		final Runnable run = () -> refreshInventoryDetail(id, dialog, activity, name, image, descr, btnActive,
				progressBar, btnAccelerate1m);
		run.run();

		if (entity.getPhysicalEntityType().equals("Building Site")) {
			// Speeding up with cash is wired only when the team has at least 1,000,000; otherwise
			// the button keeps no listener. btnAccelerate1m is used without a null check, so the
			// building-site layout must contain it.
			if(activity.getTeam().getCash() >= 1000000L) {
				btnAccelerate1m.setOnClickListener(
						new AnimatedButtonListener(dialog.getContext(), new AccelerateBuildingSiteListener(invListener, entity, null, null)));
			}
			
			// The ICU cost depends on the building time in hours. The label always shows the cost,
			// but the button is wired only when the cached inventory holds at least that many ICU
			// entities.
			int iccusNeeded = Settings.calcIcuAccelerationCost(entity.getBuildingTimeHours());
			((Button)dialog.findViewById(2131296261)).setText(Integer.toString(iccusNeeded));
			if (CachedInventory.getInstance().countInventoryEntityByType("ICU") >= iccusNeeded) {
				dialog.findViewById(2131296261).setOnClickListener(
						new AnimatedButtonListener(dialog.getContext(), new AccelerateBuildingSiteListener(invListener, entity, Integer.toString(iccusNeeded), null)));
			}
		}

		// animation
		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));

		// show it
		dialog.show();
		// The caller owns this runnable and decides when to refresh the dialog.
		return run;
	}

	public static void showJoinLeaguesDialog(BaseKickitoutActivity activity, List<League> leagues) {
		
		// A null list shows nothing, while an empty list shows the dialog with its empty-state
		// view visible.
		if (leagues == null) {
			return;
		}
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492935);
		dialog.setCanceledOnTouchOutside(true);

		View dview = dialog.findViewById(2131297115);
		GUITools.setTypefaceByTag(dview);
		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dview.startAnimation(anim);
		
		if (leagues.size() == 0) {
			dialog.findViewById(2131296642).setVisibility(
					View.VISIBLE);
		} else {
			dialog.findViewById(2131296642).setVisibility(View.GONE);
		}

		ViewGroup buttons = (ViewGroup) dialog
				.findViewById(2131296885);
		LayoutInflater inflater = activity.getLayoutInflater();
		// Each league gets its own inflated row. fillLeagueInfos receives the dialog so a row's
		// action can close it.
		for (final League league : leagues) {
			View v = inflater.inflate(2131493068, null);
			GUITools.setTypefaceByTag(v);
			fillLeagueInfos(activity, league, v, dialog);
			buttons.addView(v);
		}
		// close
		dialog.findViewById(2131296872).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}
		;
	}

	public static void showKioNewsDialog(BaseKickitoutActivity activity, KioNews news) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492936);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(2131297491);
		tv.setText(news.getTitle());
		WebView wv = (WebView) dialog.findViewById(2131296927);
		String content = news.getContent() + "<br/><small>"
				+ GUITools.formatDate(news.getDate(), activity.getResources().getConfiguration().locale)
				+ "</small>";
		// The HTML is loaded with an empty base URL and UTF-8 encoding; the news date is added in
		// small text, formatted for the device locale.
		wv.loadDataWithBaseURL("", content, "text/html", "utf-8", "");

		// close
		View v = dialog.findViewById(2131296872);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// fonts
		GUITools.setTypefaceRegular(tv, activity.getAssets());

		// animate
		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));

		dialog.show();

		// The news is marked as read under the key "read_news_" plus its id as soon as the dialog
		// is shown, not when it is closed.
		activity.setBooleanSetting("read_news_" + news.getId(), true);
	}

}
