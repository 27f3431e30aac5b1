/*
 * Adapts a transfer list of players for a list view and lets the user buy a listed player. Every
 * entry is kept in a master list, and notifyDataSetChanged copies the entries that match the
 * current mode into a filtered list. getCount, getView and getItem all read that filtered list.
 * When more entries exist, one extra "show more" row is added at the end. A tap on a row's buy
 * button checks lock reasons, then shows a confirmation dialog, then runs the purchase behind a
 * progress dialog and refreshes the team state on success.
 */
package de.elvevio.android.kickitout.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.TransferlistEntry;
import de.elvevio.android.kickitout.view.QualityView;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.KioDialog;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferListAdapter extends ArrayAdapter<TransferlistEntry>
		implements android.view.View.OnClickListener {
	private BaseKickitoutActivity activity;
	private LayoutInflater layoutInflater;
	private int minQ = 0;
	private int maxQ = 100;
	private View.OnClickListener detailClickListener;
	/**
	 * Filtered view of masterTransferlistPart, rebuilt by each notifyDataSetChanged; it is the
	 * only list that rows and positions read.
	 */
	private List<TransferlistEntry> transferlistPart = new ArrayList<TransferlistEntry>();
	private boolean thereIsMore = false;
	private final boolean premium;
	private String mode = Settings.TRANSFERLIST_MODES[0];
	/**
	 * Every received entry before mode filtering; add, clear and setMasterTransferlistPart change
	 * it.
	 */
	private List<TransferlistEntry> masterTransferlistPart = new CopyOnWriteArrayList<>();
	private View.OnClickListener afterBuyListener;
	/**
	 * Made on the thread that builds the adapter and handed to the async face renderer.
	 */
	private Handler handler = new Handler();

	public TransferListAdapter(Context context, int resource,
			int textViewResourceId, boolean premium) {
		super(context, resource, textViewResourceId);
		// The context must be a BaseKickitoutActivity, or this cast throws ClassCastException.
		this.activity = (BaseKickitoutActivity) context;
		this.premium = premium;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Empties only the master list and then refilters, so the filtered list also ends up empty.
	 */
	public synchronized void clear() {
		this.masterTransferlistPart.clear();
		notifyDataSetChanged();
	}

	/**
	 * Synchronized on the adapter, so it shares a lock with add, clear and refiltering. The toast
	 * is posted with runOnUiThread. On success the bought player's position goes into GameState
	 * and the cached team is expired, so it is loaded again.
	 */
	private synchronized void buyPlayer(final Player player) {
		try {
			final ResultWithDetails result = TransferCsvWebservice.getInstance().buyPlayer(
					LoginTokenProvider.get(), player.getId(),
					player.getCurrentTransferFee());
			activity.runOnUiThread(() -> DialogTools.showTransferResultToast(activity, result));
			if (result.isOkay()) {
				GameState.getInstance().playersPosition = player
						.getPlayerPosition();
				MyTeamHolder.getInstance().expire();
			}
		} catch (ConnectivityException e) {
			Log.e("KiO","error buying player", e);
			activity.showConnectivityWarningUsingHandler(e.getCode());
		}

	}

	private void doBuyPlayer(final Player player) {
		// Runs buyPlayer inside a progress dialog that shows the buy-in-progress text.
		DialogTools.doWithProgressDialog(activity, activity.getResources().getString(R.string.buyplayer_progress), () -> buyPlayer(player));
	}

	@Override
	public int getCount() {
		// Adds one row for "show more" when thereIsMore is set, for example 5 filtered entries
		// give 6 rows.
		return transferlistPart.size() + ((thereIsMore) ? 1 : 0);
	}

	public int getMaxQ() {
		return maxQ;
	}

	public int getMinQ() {
		return minQ;
	}

	public String getMode() {
		return mode;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// Any index past the filtered entries is the "show more" row. It shares the detail
		// listener but has no player tag.
		if (index >= transferlistPart.size()) {
			View view = layoutInflater.inflate(R.layout.show_more, null);
			view.setOnClickListener(detailClickListener);
			return view;
		}

		View view = layoutInflater.inflate(R.layout.transferlistplayer, null);
		GUITools.setTypefaceByTag(view);
		GUITools.scaleViewAndChildren(view);

		// A TransferlistEntry is used directly as a Player here.
		Player player = transferlistPart.get(index);

		if (player == null
				|| player.getPlayerPosition() == null) {
			return view;
		}

		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView teamView = (TextView) view.findViewById(R.id.team);
		TextView priceView = (TextView) view.findViewById(R.id.price);
		ImageView priceIcon = (ImageView) view.findViewById(R.id.transferlist_price_icon);

		String nameString;
		String playerfirstname = player.get("firstname");
		// Builds text such as "Doe, J. (24)" followed by the short position. Without a first name
		// this becomes "Doe. (24)".
		if (playerfirstname != null && playerfirstname.length() > 0) {
			nameString = player.get("name") + ", "
					+ playerfirstname.substring(0, 1) + ". ("
					+ player.get("age") + ")";
		} else {
			nameString = player.get("name") + ". (" + player.get("age") + ")";
		}
		 // The short position label is looked up by the key "shortPos_" plus the lowercased
		 // position.
		 nameString += " " + activity.getString("shortPos_" + player.getPlayerPosition().toLowerCase());
		 String specialist = activity.getPlayerSpecialistAbbreviated(player);
		 if(!TextUtils.isEmpty(specialist)) {
		   nameString += " "+ GUITools.addFontTagHighlight(specialist);
		   }
		   nameView.setText(Html.fromHtml(nameString));
		   teamView.setText("");
		   if (player.get("teamName") != null &&
		   !"null".equals(player.get("teamName"))) {
			   teamView.setText(player.get("teamName"));
		   }
		
		   if (activity.isKng()) {
		   teamView.setText(teamView.getText() + " " +
		   activity.getString(R.string.team_mvv) + " " +
		   player.get("salary"));
		   ImageView contractImageView = (ImageView)view.findViewById(R.id.contract);
		   if (contractImageView != null) {
		   contractImageView
		   .setImageDrawable(activity.getDrawable("player_contract_" +
		   player.get("contractLength")));
		   }
		   }

		boolean auction = player.getAuctionFactor() > 0;

		// A positive fee is shown as an abbreviated price, with a red double-down arrow when the
		// auction factor is above zero. A fee of zero or below is shown negated next to the price
		// icon, so -50 reads "50".
		if (player.getCurrentTransferFee() > 0) {
			priceView.setText(Html
					.fromHtml(GUITools.formatPriceAbbr(player.getCurrentTransferFee())
							+ (auction ? GUITools.addFontTagRed("\u21CA") : "")));
			if (priceIcon != null) priceIcon.setVisibility(View.GONE);
		} else {
			priceView.setText(Integer.toString(-player.getCurrentTransferFee()));
			if (priceIcon != null) priceIcon.setVisibility(View.VISIBLE);
		}

		ImageView playerClassImageView = (ImageView) view.findViewById(R.id.playerclass);
		if (activity.isKng()) {
			if (playerClassImageView != null) {
				playerClassImageView.setVisibility(View.GONE);
			}
		}
		else {
			// Outside the Kng mode this view is used without a null check, so the layout must
			// contain it.
			playerClassImageView.setImageResource(activity.getResources()
					.getIdentifier("player_" + player.getPlayerClass(),"drawable","de.elvevio.android.kickitout"));
			playerClassImageView.setOnClickListener((view1) -> {
					String playerClass = player.getPlayerClass();
					String playerClassDescription =
							activity.getString("playerclass_" + playerClass);
					DialogTools.showPlayerClassInfoDialog(activity, playerClass, playerClassDescription);
					});
		}
		ImageView personalityImageView = ((ImageView) view.findViewById(R.id.attitude));
		if (personalityImageView != null) {
			personalityImageView.setImageDrawable(
			activity.getDrawable("personality_" +
			player.getPersonality().toLowerCase())
			);
		}
		GUITools.fillImageViewWithFeet((ImageView) view.findViewById(R.id.foot),
				player.getFoot());

		QualityView qview = (QualityView) view.findViewById(R.id.quality);
		qview.setQuality(player.getQuality());


		// the player's own team colors, or the user's team colors as fallback
		String faceColor, brush;
		// The literal string "null" counts as missing, the same as a real null.
		if (player.get("color1") != null &&
				!"null".equals(player.get("color1"))) {
			faceColor = player.get("color1");
			brush = player.get("color2");
		}
		else {
			faceColor = activity.getTeam().get("color1");
			brush = activity
					.getTeam().get("color2");
		}

		ImageView faceImageView = ((ImageView) view.findViewById(R.id.playerface));
		faceImageView.setTag(R.id.playerid, player.getId());
		// For goalkeepers the two colors are passed in swapped order.
		if ("GOAL".equals(player.getPlayerPosition())) {
			FaceBitmapProducer.fillFaceAsyncMini(getContext(), faceImageView, handler, player.getId(),
					player.getFace(), brush, faceColor);
		} else {
			FaceBitmapProducer.fillFaceAsyncMini(getContext(), faceImageView, handler, player.getId(),
					player.getFace(), faceColor, brush);
		}


		String countryCode = player.get("countryCode");
		// getIdentifier returns 0 when no drawable matches the country code, so the flag then
		// keeps its layout default.
		int resId = parent.getResources().getIdentifier(countryCode,
				"drawable", "de.elvevio.android.kickitout");
		if (resId > 0) {
			ImageView imageView = (ImageView) view.findViewById(R.id.flag);
			try {
				imageView.setImageResource(resId);
			} catch (OutOfMemoryError e) {
			}
			imageView.setMaxHeight(nameView.getHeight());
			imageView.setPadding(8, 3, 3, 3);
		}

		Set<Settings.BuyPlayerLockReason> lockReasons = activity.findBuyPlayerLockReasons(player);
		// Any lock reason disables the buy button. onClick checks the reasons again when the
		// button is tapped.
		boolean achievementLock = !lockReasons.isEmpty();

		Button buyButton = ((Button) view.findViewById(R.id.buy));
		buyButton.setTag(player);
		buyButton.setOnClickListener(this);
		buyButton.setEnabled(!achievementLock);

		// A player stronger than the team may buy gets the required level on the button. The
		// button stays enabled in this case.
		if (!achievementLock &&
				player.getQ() > activity.getTeam()
				.calcMaxPurchasablePlayerStrength() && !activity.isKng()) {
			int reqLevel = Settings.calcMinLevelForPurchaseOfPlayerStrength(
					player.getQ());
			String btnText = activity.getString(R.string.player_reqlevel) + " " + reqLevel;
			buyButton.setText(btnText);
		}

		// The player is stored under the playerid key so the detail listener can read it from the
		// row.
		view.setTag(R.id.playerid, player);
		view.setOnClickListener(detailClickListener);

		return view;
	}

	public boolean isPremium() {
		return premium;
	}

	public boolean isThereMore() {
		return thereIsMore;
	}

	@Override
	public synchronized void notifyDataSetChanged() {

		try {
			// re-populate filtered list
			transferlistPart.clear();
			for (TransferlistEntry tle : masterTransferlistPart) {
				if ("tlist_type_all".equals(mode) && tle.getIcuPrice() == 0
						|| ("tlist_type_auctions_only".equals(mode) && tle
								.getAuctionFactor() > 0)
						|| ("tlist_type_without_auctions".equals(mode) && tle
								.getAuctionFactor() == 0)
						|| ("tlist_type_premium".equals(mode) && tle
								.getIcuPrice() > 0)
				) {
					transferlistPart.add(tle);
				}
			}
			// Only after refiltering are observers told, so getCount sees the new size.
			super.notifyDataSetChanged();
		} catch (ConcurrentModificationException e) {
		}
	}

	@Override
	public void onClick(View clicked) {
		// findViewById returns the view itself when its own id matches, so only taps on the buy
		// button get past this check.
		Button button = (Button) clicked.findViewById(R.id.buy);
		if (clicked != button) return;

		GUITools.playButtonAnim(activity, clicked);
		// The player was attached as the tag in getView.
		final Player player = (Player)button.getTag();
		Set<Settings.BuyPlayerLockReason> lockReasons = activity.findBuyPlayerLockReasons(player);
		if (!lockReasons.isEmpty()) {
			String buyLockMessage = "";
			for (Settings.BuyPlayerLockReason blr : lockReasons) {
				// Each lock reason becomes the text key "warn_" plus the enum name in lower case.
				// The texts are joined with spaces into one warning.
				buyLockMessage += activity.getString("warn_" + blr.name().toLowerCase()) + " ";
			}
			DialogTools.showWarning(activity, buyLockMessage);
			return;
		}

		final Dialog dialog = new KioDialog(activity, DialogTools.DLG_THEME);
		dialog.setContentView(R.layout.buy_dialog);

		dialog.setCanceledOnTouchOutside(true);

		TextView messageView = (TextView) dialog
				.findViewById(R.id.message_text_view);
		GUITools.setTypefaceRegular(messageView, activity.getAssets());

		String offerMessage = activity.getResources().getString(R.string.buy_confirm);
		// The text placeholders are $n for the name and $f for the fee. $p and $c are always
		// filled with 0 in both branches.
		offerMessage = offerMessage.replace("$n", player.getName());

		// A negative fee is shown as its positive amount with the icu unit, for example -50
		// becomes "50" plus the icu label.
		if (player.getCurrentTransferFee() < 0) {
			offerMessage = offerMessage.replace(
				"$f",
				Integer.toString(-player.getCurrentTransferFee()) +
				" " + activity.getString(R.string.icu));
			offerMessage = offerMessage.replace("$p", Integer.toString(0));
			offerMessage = offerMessage.replace("$c", "0");
		}
		else {
			offerMessage = offerMessage
					.replace("$f", GUITools.formatPrice(player.getCurrentTransferFee()));
			offerMessage = offerMessage
					.replace("$p", Integer.toString(0));
			offerMessage = offerMessage.replace("$c",
					Long.toString(0L));
		}

		messageView.setText(offerMessage);

		final View messageBody = dialog.findViewById(R.id.message_body);
		GUITools.playRoleInAnim(activity, messageBody);

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		GUITools.setTypeface(cancelBtn, activity.getAssets());

		cancelBtn.setOnClickListener((v) -> {
			GUITools.playButtonAnim(activity, v);
			dialog.dismiss();
		});

		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		GUITools.setTypeface(okBtn, activity.getAssets());

		// The after-buy listener runs before the purchase starts, not after it finishes.
		okBtn.setOnClickListener((v) -> {
			GUITools.playButtonAnim(activity, v);
			dialog.dismiss();

			if (afterBuyListener != null) {
				afterBuyListener.onClick(v);
			}

			doBuyPlayer(player);
		});

		dialog.show();
	}

	public void setAfterBuyListener(View.OnClickListener afterBuyListener) {
		this.afterBuyListener = afterBuyListener;
	}

	public void setDetailClickListener(View.OnClickListener detailClickListener) {
		this.detailClickListener = detailClickListener;
	}

	@Override
	public synchronized void add(TransferlistEntry transferlistEntry) {
		masterTransferlistPart.add(transferlistEntry);
	}

	public synchronized void setMasterTransferlistPart(List<TransferlistEntry> sortedPlayerPool) {
		// A null argument keeps the current master list, but the list is still refiltered. The
		// adapter keeps the caller's list object itself.
		if(sortedPlayerPool != null) this.masterTransferlistPart = sortedPlayerPool;
		notifyDataSetChanged();
	}

	public void setMaxQ(int maxQ) {
		// Stores the bound and refilters with the current mode.
		this.maxQ = maxQ;
		notifyDataSetChanged();
	}

	public void setMinQ(int minQ) {
		this.minQ = minQ;
		notifyDataSetChanged();
	}

	public void setMode(String mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void setThereIsMore(boolean thereIsMore) {
		// Unlike the other setters, this one does not refresh. The extra row appears at the next
		// notifyDataSetChanged.
		this.thereIsMore = thereIsMore;
	}

	@Override
	public TransferlistEntry getItem(int position) {
		// The position must be below the filtered size. The "show more" row has no entry.
		return transferlistPart.get(position);
	}

}
