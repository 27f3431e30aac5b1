package de.elvevio.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.BeforeMatchActivity;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.view.ParticleView;
import java.util.HashMap;
import java.util.Map;

public class DialogTools {

	public static int DLG_THEME;

	public static void showTransferResultToast(final BaseKickitoutActivity activity, final ResultWithDetails result) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			GUITools.setTypefaceByTag(layout);
			TextView text = (TextView) layout.findViewById(R.id.text);

			// Details with no matching message, such as "level_too_low", leave this empty, so the
			// toast shows with no text.
			String message = "";
			if ( result.isOkay() ) {
				message = activity.getString(R.string.processing_transfer_buy_success);
			}
			else {
				switch ( result.getDetails() ) {
					case "not_on_transferlist" :
						message = activity.getString(R.string.processing_transfer_buy_not_on_transferlist);
						break;
					case "recently_sold" :
						message = activity.getString(R.string.processing_transfer_buy_recently_sold);
						break;
					case "already_bought" :
						message = activity.getString(R.string.processing_transfer_buy_already_bought);
						break;
					case "level_too_low" :
						break;
					case "same_ip" :
						message = activity.getString(R.string.processing_transfer_buy_same_ip);
						break;
					case "same_device" :
						message = activity.getString(R.string.processing_transfer_buy_same_device);
						break;
					case "not_enough_icu" :
						message = activity.getString(R.string.processing_transfer_buy_not_enough_icu);
						break;
					case "transfer_fee_mismatch" :
						message = activity.getString(R.string.processing_transfer_buy_fee_mismatch);
						break;
					case "transfer_error" :
					// "transfer_error" and any unknown detail both fall through to the generic
					// failure text.
					default:
						message = activity.getString(R.string.processing_transfer_buy_failure);
				}
			}
			text.setText(message);

			ImageView infoIcon = (ImageView) layout.findViewById(R.id.infoIcon);
			infoIcon.setImageResource(R.drawable.ic_error_outline_white_24dp);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
		catch ( Exception e ) {
			Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
		}
	}

	public static void showTrophyDialog(
			final BaseKickitoutActivity activity,
			final int titleRessource,
			final String title,
			final Drawable drawable,
			long seconds) {
		final String[] TOP_LIST_TYPES = Settings.TOP_LIST_TYPES;
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.player_gained_trophy_dialog);
		dialog.setCanceledOnTouchOutside(true);

		ParticleView p = (ParticleView) dialog.findViewById(R.id.particle_view);
		// The alpha byte is forced to 0xFF so that a team color given without alpha still draws as
		// fully opaque confetti.
		p.setColor1(new RGB(activity.getTeam().get("color1")).toInt() | 0xFF000000);
		p.setColor2(new RGB(activity.getTeam().get("color2")).toInt() | 0xFF000000);
		p.confetti();

		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());

		// A resource id greater than zero takes priority over the literal title, so callers pass 0
		// to use the title string.
		if ( titleRessource > 0 )
			content.setText(activity.getString(titleRessource));
		else
			content.setText(title);

		ImageView image = (ImageView) dialog.findViewById(R.id.iconImage);
		image.setImageDrawable(drawable);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button timeoutButton = (Button) dialog.findViewById(R.id.buttonOk);
		timeoutButton.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				try {
					dialog.dismiss();
				}
				catch ( Exception e ) {
					Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
			}
		}));

		// Failures in show, for example when the activity is already gone, are swallowed so that
		// the caller is not interrupted.
		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	public static void showTutorialDialog(final BaseKickitoutActivity activity, int textRes) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.tutorial_dialog);
		dialog.setCanceledOnTouchOutside(true);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		// "$n" in the resource text is replaced with the team name before the text is parsed as
		// HTML, so the name can sit inside markup.
		content.setText(Html.fromHtml(activity.getResources().getString(textRes).replace("$n", activity.getTeam().getName())));
		GUITools.setTypefaceRegular(content, activity.getAssets());

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);

				try {
					dialog.dismiss();
					// Tutorial progress only advances when the OK button is pressed, and closing
					// the dialog by touching outside does not advance it.
					activity.getTutorialManager().doTutorialProgress();
				}
				catch ( Exception e ) {
					Log.w("DialogTools", "Exception during progress tutorialDialog: " + e.getLocalizedMessage());
				}
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	public static void showWarning(final Context activity, String message) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.warning_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());
		content.setText(message);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				try {
					dialog.dismiss();
				}
				catch ( Exception e ) {
					Log.w("DialogTools", "Exception during warning Dialog: " + e.getLocalizedMessage());
				}
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	public static void showWarningExt(
			final BaseKickitoutActivity activity,
			final String message,
			final String buttonText,
			final Class<? extends BaseKickitoutActivity> intentType) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.warning_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());
		content.setText(message);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		okButton.setText(buttonText);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(
				activity.createAnimatedClickListener(
						new Runnable() {
							@Override
							public void run() {
								try {
									// The target activity is started before this dialog is
									// dismissed, and the calling activity is left open.
									Intent intent = new Intent(activity, intentType);
									activity.startActivity(intent);
									dialog.dismiss();
								}
								catch ( Exception e ) {
									Log.w("DialogTools", "Exception during warning Dialog: " + e.getLocalizedMessage());
								}
							}
						}
				)
		);

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * onClickListenerYes must not be null, while onClickListenerNo may be null. Both callbacks run
	 * before the dialog is dismissed.
	 */
	public static void showYesNoDialog(final Activity activity, final String message, final View.OnClickListener onClickListenerYes, final View.OnClickListener onClickListenerNo) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.yes_no_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());
		content.setText(Html.fromHtml(message));

		Button yesbutton = (Button) dialog.findViewById(R.id.yesbutton);
		GUITools.setTypeface(yesbutton, activity.getAssets());
		yesbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				onClickListenerYes.onClick(view);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
				}
			}
		});

		Button nobutton = (Button) dialog.findViewById(R.id.nobutton);
		GUITools.setTypeface(nobutton, activity.getAssets());
		nobutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				if (onClickListenerNo != null) onClickListenerNo.onClick(view);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
				}
			}
		});
		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);
		// Unlike the other dialogs this show call is not guarded, so an exception here reaches the
		// caller.
		dialog.show();
	}

	/**
	 * This updates an open dialog in place, so callers can change factor without building a new
	 * dialog. Both "$c" and the fee field show the fee times factor, rounded to the nearest whole
	 * unit, so a fee of 1000 with factor 1.25 shows as 1250.
	 */
	public static void updateTransferlistDialogText(final Dialog dialog, final Player player, double factor, int textRes) {
		TextView content = (TextView) dialog.findViewById(R.id.text);
		String text = dialog.getContext().getResources().getString(textRes).replace("$n", player.getName())
				.replace("$c", GUITools.formatPrice(Math.round(player.getTransferFee() * factor)));
		GUITools.setTypefaceRegular(content, dialog.getContext().getAssets());
		content.setText(text);

		TextView fee = (TextView) dialog.findViewById(R.id.transferFee);
		GUITools.setTypefaceRegular(fee, dialog.getContext().getAssets());
		fee.setText(GUITools.formatPrice(Math.round(player.getTransferFee() * factor)));
	}

	public static void showInfoToast(final BaseKickitoutActivity activity, String message, String pet, String subtype) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) layout.findViewById(R.id.text);
			GUITools.setTypefaceRegular(text, activity.getAssets());
			GUITools.scaleViewAndChildren(text);

			ImageView infoIcon = (ImageView) layout.findViewById(R.id.infoIcon);
			// With no pet the icon is hidden and only the message is shown.
			if ( TextUtils.isEmpty(pet) ) {
				infoIcon.setVisibility(View.GONE);
			}
			else {
				// minimal inventory entry so the visualizer can draw the pet icon
				Map<String, String> map = new HashMap<>();
				map.put("pet", pet);
				map.put("subtype", subtype);
				map.put("name", pet);
				map.put("opt1", "0");
				map.put("opt2", "0");
				map.put("opt3", "0");
				map.put("opt4", "0");
				map.put("opt5", "0");
				map.put("count", "1");
				map.put("id", "0");
				new InventoryItemVisualizer(activity, new InventoryEntity(map))
						.fillWithInventoryEntity(text, infoIcon, null, null, null, false);
			}
			// The message is set after the visualizer has run, so it overwrites any text the
			// visualizer wrote into the same view.
			text.setText(message);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
		catch ( Exception e ) {
			Log.w("KiO", "could not show info toast for pet: " + pet + " because of exception " + e.getMessage());
		}
	}

	public static void showPlayerChangeToast(final BaseKickitoutActivity activity, final Player player, String change) {
		// A null player shows nothing, and this return also keeps the catch block from reading the
		// id of a null player.
		if ( player == null ) return;
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) layout.findViewById(R.id.text);
			GUITools.setTypeface(text, activity.getAssets());
			GUITools.scaleViewAndChildren(text);

			ImageView infoIcon = (ImageView) layout.findViewById(R.id.infoIcon);
			// goalkeepers wear the team colors swapped
			if ( "GOAL".equals(player.getPlayerPosition()) ) {
				infoIcon.setImageBitmap(FaceBitmapProducer.faceMini(activity, player.getId(), player.getFace(),
						activity.getTeam().get("color2"), activity.getTeam().get("color1")));
			}
			else {
				infoIcon.setImageBitmap(FaceBitmapProducer.faceMini(activity, player.getId(), player.getFace(),
						activity.getTeam().get("color1"), activity.getTeam().get("color2")));
			}
			// The change text is embedded as HTML bold, so markup inside change or the player name
			// is also interpreted.
			text.setText(Html.fromHtml(player.getName() + ": <b>" + change + "</b>"));

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			// Player change toasts use the long duration, while the other toasts here use the
			// short one.
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			Log.d("KiO", "toast: player change - " + player.getId());
			toast.show();
		}
		catch ( Exception e ) {
			Log.w("KiO", "could not show player change toast for player: " + player.getId() + " because of exception " + e.getMessage());
		}
	}

	/**
	 * An imageRes of 0 hides the image. The listener is optional and runs after the dialog has
	 * been dismissed.
	 */
	public static void showDialog(final Activity activity, int textRes, int imageRes, final View.OnClickListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.simple_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		content.setText(activity.getString(textRes));
		GUITools.setTypefaceRegular(content, activity.getAssets());

		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if ( imageRes == 0 ) {
			image.setVisibility(View.GONE);
		}
		else {
			image.setImageResource(imageRes);
			image.setVisibility(View.VISIBLE);
		}

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if ( listener != null ) listener.onClick(view);
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * Same as the resource version, except the message is parsed as HTML.
	 */
	public static void showDialog(final Activity activity, String message, int imageRes, final View.OnClickListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.simple_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		content.setText(Html.fromHtml(message));
		GUITools.setTypefaceRegular(content, activity.getAssets());

		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if ( imageRes == 0 ) {
			image.setVisibility(View.GONE);
		}
		else {
			image.setImageResource(imageRes);
			image.setVisibility(View.VISIBLE);
		}

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if ( listener != null ) listener.onClick(view);
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * Click listener for popup icons that either opens a web page or starts the activity for
	 * clazz, and it closes the owning dialog if there is one.
	 */
	public static class PopupIconClickListener implements View.OnClickListener {
		private BaseKickitoutActivity activity;
		private Class<?> clazz;
		private Context context;
		private Handler handler;
		private Dialog dlg;
		private boolean blocked = false;
		private String webUrl = "";

		public PopupIconClickListener(final Dialog dlg, final Handler handler, final BaseKickitoutActivity activity, Class<?> clazz) {
			this.clazz = clazz;
			this.dlg = dlg;
			this.handler = handler;
			this.activity = activity;
			// With no dialog the activity itself is the context, so both intents and the button
			// animation still have a valid context.
			this.context = dlg == null ? activity : dlg.getContext();
		}

		@Override
		public void onClick(final View view) {
			// Clicks are ignored until the second posted runnable clears this flag 1000 ms later,
			// so repeated taps within that window never queue a second navigation or a second
			// not-available dialog.
			if ( blocked ) return;
			blocked = true;
			GUITools.playButtonAnim(context, view);
			// The action runs 100 ms after the tap, which leaves the button animation started just
			// above time to play before the dialog closes or the activity changes.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The availability check runs first and wins, so a set web URL is never opened
					// while the target menu item is not available.
					if ( !isMenuItemAvailable(activity, clazz, null) )
						showNotAvailableDueToMissingItemDialog(activity, clazz);
					else if ( !TextUtils.isEmpty(webUrl) ) {
						// Here the dialog is closed before the browser intent starts, while the
						// plain activity branch below starts first and dismisses afterwards.
						if ( dlg != null )
							dlg.dismiss();
						Uri webpage = Uri.parse(webUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
						context.startActivity(intent);
					}
					else {
						// start new activity
						Intent intent = new Intent(context, clazz);
						context.startActivity(intent);
						// close dialog
						if ( dlg != null ) dlg.dismiss();
						// close current activity
						if ( !(activity instanceof MainMenuActivity) && !(activity instanceof BeforeMatchActivity) )
							activity.finish();
					}
				}
			}, 100);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					blocked = false;
				}
			}, 1000);
		}

		/**
		 * An empty or null URL keeps the click on the activity-launch path, because
		 * TextUtils.isEmpty treats both as unset.
		 */
		public void setWebUrl(final String webUrl) {
			this.webUrl = webUrl;
		}
	}

	// click handler that does nothing
	private static void clanDetailsClickNoOp(View v) { return; }
}
